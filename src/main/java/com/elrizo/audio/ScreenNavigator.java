/*
 * Turns pipe-delimited server replies into screen changes. Each show method checks the reply and
 * splits it on '|'. It then either fills one of the shared lists held as static fields on
 * AirChordPlayer, or takes the first field as a URL and starts a player or stream screen.
 * Too-short replies, or replies with no '|', are sent to a network or account error canvas
 * instead. Some channel replies may start with an "upgrade" or "image" prefix. parseUpgrade or
 * loadImage consumes the prefix, shows a message or picture for three seconds, and returns the
 * remaining text for parsing.
 */
package com.elrizo.audio;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

public final class ScreenNavigator {
	
  /**
   * Display through which every method here switches screens; assigned by the constructor.
   */
  public Display display;

  public ScreenNavigator(Display disp){
     this.display = disp;
  }
 
   public final void showSongAccount(String reply1) {
    
  	// Rejects replies of two characters or fewer and ones without a '|', so the shortest accepted
  	// reply has three characters, such as "ab|".
  	if(reply1.length() <= 2 || reply1.indexOf('|') == -1){
	  	display.setCurrent(NetworkErrorCanvas.getInstance());
	  	return;
  	}

	if(!reply1.equals("")){
		String temp1 = reply1;
		int index = reply1.indexOf('|');
		String sub = null;
		// Items are each followed by '|'. Trace for "a|b|c|": the first pipe at 1 is not the last,
		// so "a" is appended and the reply becomes "b|c|". Then "b" is appended. In "c|" the first
		// pipe is also the last, so "c" is appended and the loop ends. Items are only appended
		// here; entries already in songsList stay.
		while(reply1.length() != 0){
			if(index == reply1.lastIndexOf('|')){
				sub = temp1.substring(0,index);
			    AirChordPlayer.songsList.append(sub, null);
			    break;
			}
			sub = temp1.substring(0,index);
			AirChordPlayer.songsList.append(sub, null);
			// temp1 and reply1 are kept equal so the next substring is taken from the same
			// remainder that index is measured on.
			temp1 = reply1 = reply1.substring(index+1);
			index = reply1.indexOf('|');
		}

	  	// The account canvas is marked logged in and told which list and account type to show
	  	// before it is made current.
	  	AccountCanvas.setLoggedIn(true);
	    AccountCanvas.setCurrentList(AirChordPlayer.songsList);
	    AccountCanvas.setAccountType("SongAccount");
		display.setCurrent(AccountCanvas.getInstance());
	}
 }
  
   public final void showSongTypeAccount(String reply) {
	    
	  	if(reply.length() <= 2 || reply.indexOf('|') == -1){
		  	display.setCurrent(NetworkErrorCanvas.getInstance());
		  	return;
	  	}

		if(!reply.equals("")){
		    String temp1  = reply;
 			int    index   = reply.indexOf('|');
 			String item    = "";
            // Same split as showSongAccount, filling categoriesList and tagging the canvas
            // "SongTypeAccount".
            while(reply.length() != 0){
     		    if(index == reply.lastIndexOf('|')){
     			    item = temp1.substring(0,index);
      			    AirChordPlayer.categoriesList.append(item, null);
      			    break;
     		    }
				item = temp1.substring(0,index);
				AirChordPlayer.categoriesList.append(item, null);
				temp1   = reply = reply.substring(index+1);
				index   = reply.indexOf('|');
  			}

  		  	AccountCanvas.setLoggedIn(true);
 		    AccountCanvas.setCurrentList(AirChordPlayer.categoriesList);
 		    AccountCanvas.setAccountType("SongTypeAccount");
 			display.setCurrent(AccountCanvas.getInstance());
 		}
  }

  public final void showMainAccount(String reply1) {
	    
	  	// Only the length is checked here; the '|' check happens inside the loop, after any prefix
	  	// has been removed.
	  	if(reply1.length() <= 2){
		  	display.setCurrent(NetworkErrorCanvas.getInstance());
		  	return;
	  	}

		if(!reply1.equals("")){
			int index = 0;
			// false while the remainder after an upgrade or image prefix still has to be taken over
			boolean first = true;
			String piped = null;
			// "upgrade*t*b*c*rest" shows a message first and "image*url*rest" shows a downloaded
			// picture first. Each helper returns rest, which the loop then takes over as the list
			// text.
			if(reply1.startsWith("upgrade")){
				piped = parseUpgrade(reply1);
				first = false;
			} else if(reply1.startsWith("image")){
				piped = loadImage(reply1);		
				first = false;
			}
			while(true){
				if(!first){
					reply1 = piped;
					first = true;
				}
				index = reply1.indexOf('|');
				// An empty remainder, such as a prefix with nothing after it, ends the loop with
				// no items added, and the account canvas is still shown. A non-empty remainder
				// without any '|' goes to the network error screen.
				if(reply1.length() != 0){
					if(index == -1){
						display.setCurrent(NetworkErrorCanvas.getInstance());
						return;
					}
					if(index == reply1.lastIndexOf('|')){
						String sub;
						sub = reply1.substring(0,index);
						AirChordPlayer.airChordList.append(sub, null);
						break;
					}
					String sub = reply1.substring(0,index);
					AirChordPlayer.airChordList.append(sub, null);
					reply1 = reply1.substring(index+1);
				} else {
					break;
				}
			}
		  	AccountCanvas.setLoggedIn(true);
		    AccountCanvas.setCurrentList(AirChordPlayer.airChordList);
		    AccountCanvas.setAccountType("MainAccount");
			display.setCurrent(AccountCanvas.getInstance());
		}
 }
  
   public final void showStreamAccount(String reply) {
	    
	  	if(reply.length() <= 2 || reply.indexOf('|') == -1){
		  	display.setCurrent(NetworkErrorCanvas.getInstance());
		  	return;
	  	}

		if(!reply.equals("")){
		    String temp1  = reply;
 			int    index   = reply.indexOf('|');
 			String item    = "";
            // Same split as showSongAccount, into audioStreamsList with type "StreamAccount".
            while(reply.length() != 0){
     		    if(index == reply.lastIndexOf('|')){
     			    item = temp1.substring(0,index);
      			    AirChordPlayer.audioStreamsList.append(item, null);
      			    break;
     		    }
				item = temp1.substring(0,index);
				AirChordPlayer.audioStreamsList.append(item, null);
				temp1   = reply = reply.substring(index+1);
				index   = reply.indexOf('|');
  			}

  		  	AccountCanvas.setLoggedIn(true);
 		    AccountCanvas.setCurrentList(AirChordPlayer.audioStreamsList);
 		    AccountCanvas.setAccountType("StreamAccount");
 			display.setCurrent(AccountCanvas.getInstance());
 		}
  }

   public final void showSongItem(String responseString) {
 	  	if(responseString.length() <= 2 || responseString.indexOf('|') == -1){
		  	display.setCurrent(NetworkErrorCanvas.getInstance());
		  	return;
	  	}

		if(!responseString.equals("")){
			String sub;
			// Only the text before the first '|' is used, as the stream URL, and anything after it
			// is ignored. The URL is kept in lastSelection before the player is given it, started
			// and shown.
			int index = responseString.indexOf('|');
			
			sub = responseString.substring(0,index);
			AirChordPlayer.lastSelection = sub;
            AirChordPlayer.streamPlayer.setUrl(AirChordPlayer.lastSelection);
            AirChordPlayer.streamPlayer.startPlayback();
            display.setCurrent(AirChordPlayer.streamPlayer);
		}
  }

   public final void showAccountList(String responseString){

 	  	// Bad replies here go to AccountErrorCanvas2 instead of the network error screen.
 	  	if(responseString.length() <= 2 || responseString.indexOf('|') == -1){
		  	display.setCurrent(AccountErrorCanvas2.getInstance());
		  	return;
	  	}

		if(!responseString.equals("")){
		    String temp1 = responseString;
 			int index = responseString.indexOf('|');
        	String sub = "";
            // Same split, into myAudioClipsList. Unlike the account methods, the list itself is
            // shown, and the logged-in state and account type are left untouched.
            while(responseString.length() != 0){
     		    if(index == responseString.lastIndexOf('|')){
     			    sub = temp1.substring(0,index);
      			    AirChordPlayer.myAudioClipsList.append(sub, null);
      			    break;
     		    }
 			sub = temp1.substring(0,index);
 			AirChordPlayer.myAudioClipsList.append(sub, null);
 			temp1 = responseString = responseString.substring(index+1);
 			index = responseString.indexOf('|');
     			}
 			display.setCurrent(AirChordPlayer.myAudioClipsList);
 		}
  }

   public final void showVideoAccount(String reply1) {
	    
	  	if(reply1.length() <= 2){
		  	display.setCurrent(NetworkErrorCanvas.getInstance());
		  	return;
	  	}

		if(!reply1.equals("")){
			int index = 0;
			String piped = null;
			// Unlike showMainAccount, the remainder returned by the prefix helper replaces reply1
			// directly, so no loop flag is needed.
			if(reply1.startsWith("upgrade")){
				piped = parseUpgrade(reply1);
				reply1 = piped;
			} else if(reply1.startsWith("image")){
				piped = loadImage(reply1);		
				reply1 = piped;
			}
			
			index = reply1.indexOf('|');
			// Checked once only: an empty remainder skips the loop and shows the canvas with no
			// new items, while text without any '|' goes to the error screen.
			if(index == -1 && reply1.length() != 0){
				display.setCurrent(NetworkErrorCanvas.getInstance());
				return;
			}
			while(reply1.length() != 0){
				if(index == reply1.lastIndexOf('|')){
					String sub;
					sub = reply1.substring(0,index);
					AirChordPlayer.videoClipsList.append(sub, null);
					break;
				}
				String sub = reply1.substring(0,index);
				AirChordPlayer.videoClipsList.append(sub, null);
				reply1 = reply1.substring(index+1);
				index = reply1.indexOf('|');
			}

		  	AccountCanvas.setLoggedIn(true);
		    AccountCanvas.setCurrentList(AirChordPlayer.videoClipsList);
		    AccountCanvas.setAccountType("VideoAccount");
			display.setCurrent(AccountCanvas.getInstance());
		}
 }

   
   public final void showUserVideoList(String responseString){
 	  	// Bad replies go to AccountErrorCanvas. Items go into myVideoClipsList, which is shown
 	  	// directly, as in showAccountList.
 	  	if(responseString.length() <= 2 || responseString.indexOf('|') == -1){
		  	display.setCurrent(AccountErrorCanvas.getInstance());
		  	return;
	  	}


		if(!responseString.equals("")){
		    String temp1 = responseString;
			int index = responseString.indexOf('|');
			String sub = "";
            while(responseString.length() != 0){
		    if(index == responseString.lastIndexOf('|')){
			    sub = temp1.substring(0,index);
			    AirChordPlayer.myVideoClipsList.append(sub, null);
			    break;
		    }

			sub = temp1.substring(0,index);
			AirChordPlayer.myVideoClipsList.append(sub, null);
			temp1 = responseString = responseString.substring(index+1);
			index = responseString.indexOf('|');
		}
			display.setCurrent(AirChordPlayer.myVideoClipsList);
		}
 } 

   public final void showVideoStreamAccount(String reply) {
	    
	  	if(reply.length() <= 2 || reply.indexOf('|') == -1){
		  	display.setCurrent(NetworkErrorCanvas.getInstance());
		  	return;
	  	}

		if(!reply.equals("")){
			int index;
			String temp1 = reply;
			index = reply.indexOf('|');
			String sub = "";

            // Same split as showSongAccount, into videoSongsList with type "VideoStreamAccount".
            while(reply.length() != 0){
		    if(index == reply.lastIndexOf('|')){
			    sub = temp1.substring(0,index);
			    AirChordPlayer.videoSongsList.append(sub, null);
			    break;
		    }

			sub = temp1.substring(0,index);
			AirChordPlayer.videoSongsList.append(sub, null);
			temp1 = reply = reply.substring(index+1);
			index = reply.indexOf('|');
		}
	  	AccountCanvas.setLoggedIn(true);
	    AccountCanvas.setCurrentList(AirChordPlayer.videoSongsList);
	    AccountCanvas.setAccountType("VideoStreamAccount");
		display.setCurrent(AccountCanvas.getInstance());
		}
  }

     public final void showVideoStreamLocation(String reply){
	  	System.out.println(reply);
	  	if(reply.length() <= 2 || reply.indexOf('|') == -1){
		  	display.setCurrent(NetworkErrorCanvas.getInstance());
		  	return;
	  	}

		if(!reply.equals("")){
			int index = reply.indexOf('|');
			String sub = reply.substring(0,index);
			AirChordPlayer.lastSelection = sub;
            // The running stream is closed before any fallback is set or the new URL is started.
            AirChordPlayer.videoStreamScreen.closeStream();

			// A second field becomes the fallback URL only when the reply has more than one '|'.
			// For "u|f|" the first pipe is at 1 and the last at 3, so afterUrl is "f|" and "f" is
			// set. The fallback is set before startStream is called.
			if(index != reply.lastIndexOf('|')){
				String afterUrl = reply.substring(index+1);
				index = afterUrl.indexOf('|');
				sub = afterUrl.substring(0,index);
				AirChordPlayer.videoStreamScreen.setFallbackUrl(sub);
			}
            AirChordPlayer.videoStreamScreen.startStream(AirChordPlayer.lastSelection);
            display.setCurrent(AirChordPlayer.videoStreamScreen);
		}
	  
  }
    public final void login(String responseString){
 	  	if(responseString.length() <= 2 || responseString.indexOf('|') == -1){
 	  		// activationFailed is raised on a bad reply and cleared further down on success.
 	  		NetworkErrorCanvas.activationFailed = true;
		  	display.setCurrent(NetworkErrorCanvas.getInstance());
		  	return;
	  	}

		if(!responseString.equals("")){
			String sub;
			int index = responseString.indexOf('|');
			sub = "";
			
			// The first field is the user login, stored in both AirChordPlayer and AccountCanvas.
			sub = responseString.substring(0,index);
			AirChordPlayer.userLogin = sub;
			AccountCanvas.userId = sub;

			// With only one '|', sessionToken keeps whatever value it held before, and that value
			// is what gets saved below.
			if(index != responseString.lastIndexOf('|')){
				
				String afterLogin = responseString.substring(index+1);
				index = afterLogin.indexOf('|');
				sub = afterLogin.substring(0,index);
				AirChordPlayer.sessionToken = sub;
			}
		
			// Remember this login
			NetworkErrorCanvas.activationFailed = false;
			// Arguments go token first, then login.
			ServerConfig.saveRecords(AirChordPlayer.sessionToken, AirChordPlayer.userLogin);
				
			display.setCurrent(AccountCanvas.getInstance());
		}
  }
    public final void showStreamConnection(String responseString){
 	  	// Same URL handling as showSongItem, but a bad reply goes to AccountErrorCanvas2.
 	  	if(responseString.length() <= 2 || responseString.indexOf('|') == -1){
		  	display.setCurrent(AccountErrorCanvas2.getInstance());
		  	return;
	  	}

		if(!responseString.equals("")){
			String sub;
			int index = responseString.indexOf('|');
			
			sub = responseString.substring(0,index);
			AirChordPlayer.lastSelection = sub;
            AirChordPlayer.streamPlayer.setUrl(AirChordPlayer.lastSelection);
            AirChordPlayer.streamPlayer.startPlayback();
            display.setCurrent(AirChordPlayer.streamPlayer);
		}
  }

    public final void showVideoStreamConnection(String responseString){
 	  	// Takes the first field as the video stream URL. Unlike showVideoStreamLocation, it
 	  	// neither closes the current stream nor sets a fallback, and bad replies go to
 	  	// AccountErrorCanvas.
 	  	if(responseString.length() <= 2 || responseString.indexOf('|') == -1){
		  	display.setCurrent(AccountErrorCanvas.getInstance());
		  	return;
	  	}

		if(!responseString.equals("")){
			String sub;
			int index = responseString.indexOf('|');
			sub = responseString.substring(0,index);
			AirChordPlayer.lastSelection = sub;
            AirChordPlayer.videoStreamScreen.startStream(AirChordPlayer.lastSelection);
            display.setCurrent(AirChordPlayer.videoStreamScreen);
		}
  }

     public final void showMainStreamAccount(String reply) {
	    
	  	// Same prefix handling and loop as showMainAccount, filling airChordHomeList with type
	  	// "MainStreamAccount".
	  	if(reply.length() <= 2){
		  	display.setCurrent(NetworkErrorCanvas.getInstance());
		  	return;
	  	}

		if(!reply.equals("")){
			int index = 0;
			// false while the remainder after an upgrade or image prefix still has to be taken over
			boolean first = true;
			String piped = null;
			if(reply.startsWith("upgrade")){
				piped = parseUpgrade(reply);
				first = false;
			} else if(reply.startsWith("image")){
				piped = loadImage(reply);		
				first = false;
			}
			while(true){
				if(!first){
					reply = piped;
					first = true;
				}
				index = reply.indexOf('|');
				if(reply.length() != 0){
					if(index == -1){
						display.setCurrent(NetworkErrorCanvas.getInstance());
						return;
					}
					if(index == reply.lastIndexOf('|')){
						String sub;
						sub = reply.substring(0,index);
						AirChordPlayer.airChordHomeList.append(sub, null);
						break;
					}
					 
					String sub = reply.substring(0,index);
					AirChordPlayer.airChordHomeList.append(sub, null);
					reply = reply.substring(index+1);
				} else {
					break;
				}
			}

		  	AccountCanvas.setLoggedIn(true);
		    AccountCanvas.setCurrentList(AirChordPlayer.airChordHomeList);
		    AccountCanvas.setAccountType("MainStreamAccount");
			display.setCurrent(AccountCanvas.getInstance());
		}
 }

      public final void showMainVideoStreamAccount(String reply) {
	    
	  	// Same prefix handling and loop as showMainAccount, filling videoChannelsList with type
	  	// "MainVideoStreamAccount".
	  	if(reply.length() <= 2){
		  	display.setCurrent(NetworkErrorCanvas.getInstance());
		  	return;
	  	}

		if(!reply.equals("")){
			int index = 0;
			// false while the remainder after an upgrade or image prefix still has to be taken over
			boolean first = true;
			String piped = null;
			if(reply.startsWith("upgrade")){
				piped = parseUpgrade(reply);
				first = false;
			} else if(reply.startsWith("image")){
				piped = loadImage(reply);		
				first = false;
			}
			while(true){
				if(!first){
					reply = piped;
					first = true;
				}
				index = reply.indexOf('|');
				if(reply.length() != 0){
					if(index == -1){
						display.setCurrent(NetworkErrorCanvas.getInstance());
						return;
					}
					if(index == reply.lastIndexOf('|')){
						String sub;
						sub = reply.substring(0,index);
						AirChordPlayer.videoChannelsList.append(sub, null);
						break;
					}
					 
					String sub = reply.substring(0,index);
					AirChordPlayer.videoChannelsList.append(sub, null);
					reply = reply.substring(index+1);
				} else {
					break;
				}
			}

		  	AccountCanvas.setLoggedIn(true);
		    AccountCanvas.setCurrentList(AirChordPlayer.videoChannelsList);
		    AccountCanvas.setAccountType("MainVideoStreamAccount");
			display.setCurrent(AccountCanvas.getInstance());
		}
 }

     public final void showClipLocation(String reply) {
	  	if(reply.length() <= 2 || reply.indexOf('|') == -1){
		  	display.setCurrent(NetworkErrorCanvas.getInstance());
		  	return;
	  	}

		if(!reply.equals("")){
			// The first field is the clip URL; audioPlayer is given the URL before play is called,
			// and only then made current.
			int index = reply.indexOf('|');
			String url = reply.substring(0,index);
			AirChordPlayer.audioPlayer.setUrl(url);
			AirChordPlayer.audioPlayer.play();
			display.setCurrent(AirChordPlayer.audioPlayer);
		}
  }

     public final void showVideoClipLocation(String reply) {
	  	if(reply.length() <= 2 || reply.indexOf('|') == -1){
		  	display.setCurrent(NetworkErrorCanvas.getInstance());
		  	return;
	  	}

		if(!reply.equals("")){
			// The first field is passed to videoPlayerScreen.open before that screen is shown.
			int index = reply.indexOf('|');
			String url = reply.substring(0,index);
			AirChordPlayer.videoPlayerScreen.open(url);
			display.setCurrent(AirChordPlayer.videoPlayerScreen);
		}
  }

	public final void showUserAudioAccountLocation(String reply) {
	   	// Same as showClipLocation, except that bad replies go to AccountErrorCanvas2.
	   	if(reply.length() <= 2 || reply.indexOf('|') == -1){
	  	display.setCurrent(AccountErrorCanvas2.getInstance());
	  	return;
	
	}

	if(!reply.equals("")){
	  		int index = reply.indexOf('|');
	  		String url = reply.substring(0,index);
	  		AirChordPlayer.audioPlayer.setUrl(url);
	  		AirChordPlayer.audioPlayer.play();
	  		display.setCurrent(AirChordPlayer.audioPlayer);
		}
}

   public final void showUserAccount(String responseString) {
    
  	if(responseString.length() <= 2 || responseString.indexOf('|') == -1){
	  	display.setCurrent(AccountErrorCanvas2.getInstance());
	  	return;
	}

	if(!responseString.equals("")){
	    String temp1 = responseString;
		int index = responseString.indexOf('|');
		String sub = "";
		// Same split into myAudioClipsList as showAccountList, but shown through AccountCanvas
		// with type "UserAccount" and the logged-in flag set.
		while(responseString.length() != 0){

			if(index == responseString.lastIndexOf('|')){
				sub = temp1.substring(0,index);
				AirChordPlayer.myAudioClipsList.append(sub, null);
				break;
			}

			sub = temp1.substring(0,index);
			AirChordPlayer.myAudioClipsList.append(sub, null);
			temp1 = responseString = responseString.substring(index+1);
			index = responseString.indexOf('|');
		}
	  	AccountCanvas.setLoggedIn(true);
	    AccountCanvas.setCurrentList(AirChordPlayer.myAudioClipsList);
	    AccountCanvas.setAccountType("UserAccount");
		display.setCurrent(AccountCanvas.getInstance());
	}
 }

   public final void showUserVideoAccount(String reply1) {
		if(reply1.length() <= 2 || reply1.indexOf('|') == -1){
	  	display.setCurrent(AccountErrorCanvas.getInstance());
	  	return;
		}

		if(!reply1.equals("")){
		    String temp1 = reply1;
			int index = reply1.indexOf('|');
			String sub = "";
            // Same split into myVideoClipsList, shown through AccountCanvas as "UserVideoAccount";
            // bad replies go to AccountErrorCanvas.
            while(reply1.length() != 0){
		    if(index == reply1.lastIndexOf('|')){
			    sub = temp1.substring(0,index);
			    AirChordPlayer.myVideoClipsList.append(sub, null);
			    break;
		    }

			sub = temp1.substring(0,index);
			AirChordPlayer.myVideoClipsList.append(sub, null);
			temp1 = reply1 = reply1.substring(index+1);
			index = reply1.indexOf('|');
		}
		  	AccountCanvas.setLoggedIn(true);
		    AccountCanvas.setCurrentList(AirChordPlayer.myVideoClipsList);
		    AccountCanvas.setAccountType("UserVideoAccount");
			display.setCurrent(AccountCanvas.getInstance());
			}
 }

	public final void showUserAudioStreamLocation(String reply) {
	 	if(reply.length() <= 2 || reply.indexOf('|') == -1){
		  	display.setCurrent(NetworkErrorCanvas.getInstance());
		  	return;
	  	}

		if(!reply.equals("")){
			int index;
			index = reply.indexOf('|');
			String sub;
			sub = reply.substring(0,index);
			AirChordPlayer.lastSelection = sub;
	        // Same as showSongItem: the first field becomes lastSelection and is played by
	        // streamPlayer.
	        AirChordPlayer.streamPlayer.setUrl(AirChordPlayer.lastSelection);
	        AirChordPlayer.streamPlayer.startPlayback();
	        display.setCurrent(AirChordPlayer.streamPlayer);
		}
 }

	public final void showUserVideoStreamLocation(String reply) {
	  	if(reply.length() <= 2 || reply.indexOf('|') == -1){
		  	display.setCurrent(NetworkErrorCanvas.getInstance());
		  	return;
	  	}

		if(!reply.equals("")){
			int index;
			index = reply.indexOf('|');
			String sub;
			sub = reply.substring(0,index);
			AirChordPlayer.lastSelection = sub;
	        // Same steps as showVideoStreamLocation: close the stream, take an optional fallback
	        // from the second field, then start the first URL.
	        AirChordPlayer.videoStreamScreen.closeStream();
	        if(index != reply.lastIndexOf('|')){
		        String afterUrl = reply.substring(index+1);
		        index = afterUrl.indexOf('|');
		        sub = afterUrl.substring(0,index);
		        AirChordPlayer.videoStreamScreen.setFallbackUrl(sub);
	        }
	        AirChordPlayer.videoStreamScreen.startStream(AirChordPlayer.lastSelection);
	        display.setCurrent(AirChordPlayer.videoStreamScreen);
		}
 }

  private String parseUpgrade(String reply1){
	  String afterFirst = "";
	  String[] msg = new String[3];
	  String rest = "";
	  String temp = null;
	  // Expects "upgrade*a*b*c*rest". Text before the first '*' is skipped, the next three
	  // '*'-terminated fields become the message parts, and the text after the fourth '*' is
	  // returned. Trace: "upgrade*T*B*C*x|y|" yields "T", "B" and "C" and returns "x|y|".
	  int location = reply1.indexOf('*');
	  temp = reply1.substring(location + 1);
	  location = temp.indexOf('*');
	  msg[0] = temp.substring(0, location);
	  afterFirst = temp.substring(location+1);
	  location = afterFirst.indexOf('*');
	  msg[1] = afterFirst.substring(0, location);
	  rest = afterFirst.substring(location+1);
	  location = rest.indexOf('*');
	  msg[2] = rest.substring(0, location);
	  rest = rest.substring(location+1);
	  
	  // The message canvas is made current, then this thread waits 3000 ms before the caller goes
	  // on to show its list.
	  display.setCurrent(MessageCanvas.create(msg[0], msg[1], msg[2]));
	  try{
		  Thread.sleep(3000);
	  } catch(Exception e){
		  //Ignore
	  }
	  return rest;
  }
  
  private String loadImage(String reply1){
	  String rest = "";
	  String temp = null;
	  String URL = "";
	  // Expects "image*url*rest". The field between the first and second '*' is the image URL, and
	  // what follows the second '*' is returned to the caller as the list text.
	  int location = reply1.indexOf('*');
	  temp = reply1.substring(location + 1);
	  location = temp.indexOf('*');
	  URL = temp.substring(0, location);
	  rest = temp.substring(location+1);
	  //Load image over network
	  HttpConnection httpCon = null;
      InputStream is = null;
      ByteArrayOutputStream baos = null; 
      int ch = 0;
      Image img = null;
      try {
	   httpCon = (HttpConnection) Connector.open(URL);
       is = httpCon.openInputStream();
       baos = new ByteArrayOutputStream();
       // Reads the response one byte at a time into memory, then decodes the whole buffer as one
       // image.
       while ((ch = is.read()) != -1) {
     	  baos.write(ch);
	   }
       img = Image.createImage(baos.toByteArray(),0,baos.size());
      } catch (Exception e) {
		  //do nothing just return 
		  return rest;
      }finally{
    	  // Each close has its own try, so a failure closing one resource does not skip the
    	  // others.
    	  try{
    	  if (httpCon != null) {
      	      httpCon.close();
    	  }
    	  } catch (Exception e) {
		     
		      }
        try{
        	if(is != null){
        		is.close();
        	}
        } catch (Exception e) {}
        try{
        	baos.close();
        } catch (Exception e) {}
      
      } 
      // Reached only when the download and decode succeeded; on any exception the catch has
      // already returned rest without showing a picture. The picture is then left for 3000 ms
      // before the caller continues.
      display.setCurrent(ImageCanvas.create(img));
      try{
    	   Thread.sleep(3000);
      } catch(Exception e){
   	  //Ignore
     }
	  return rest;
  }

}
