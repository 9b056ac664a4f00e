package com.elrizo.audio;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

public final class ScreenNavigator {
	
  public Display display;

  public ScreenNavigator(Display disp){
     this.display = disp;
  }
 
   public final void showSongAccount(String reply1) {
    
  	if(reply1.length() <= 2 || reply1.indexOf('|') == -1){
	  	display.setCurrent(NetworkErrorCanvas.getInstance());
	  	return;
  	}

	if(!reply1.equals("")){
		String temp1 = reply1;
		int index = reply1.indexOf('|');
		String sub = null;
		while(reply1.length() != 0){
			if(index == reply1.lastIndexOf('|')){
				sub = temp1.substring(0,index);
			    AirChordPlayer.songsList.append(sub, null);
			    break;
			}
			sub = temp1.substring(0,index);
			AirChordPlayer.songsList.append(sub, null);
			temp1 = reply1 = reply1.substring(index+1);
			index = reply1.indexOf('|');
		}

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
	    
	  	if(reply1.length() <= 2){
		  	display.setCurrent(NetworkErrorCanvas.getInstance());
		  	return;
	  	}

		if(!reply1.equals("")){
			int index = 0;
			// false while the remainder after an upgrade or image prefix still has to be taken over
			boolean first = true;
			String piped = null;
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
            while(reply.length() != 0){
     		    if(index == reply.lastIndexOf('|')){
     			    item = temp1.substring(0,index);
      			    AirChordPlayer.airChordVideoList.append(item, null);
      			    break;
     		    }
				item = temp1.substring(0,index);
				AirChordPlayer.airChordVideoList.append(item, null);
				temp1   = reply = reply.substring(index+1);
				index   = reply.indexOf('|');
  			}

  		  	AccountCanvas.setLoggedIn(true);
 		    AccountCanvas.setCurrentList(AirChordPlayer.airChordVideoList);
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
			int index = responseString.indexOf('|');
			
			sub = responseString.substring(0,index);
			AirChordPlayer.lastSelection = sub;
            AirChordPlayer.streamPlayer.setUrl(AirChordPlayer.lastSelection);
            AirChordPlayer.streamPlayer.startPlayback();
            display.setCurrent(AirChordPlayer.streamPlayer);
		}
  }

   public final void showAccountList(String responseString){

 	  	if(responseString.length() <= 2 || responseString.indexOf('|') == -1){
		  	display.setCurrent(AccountErrorCanvas2.getInstance());
		  	return;
	  	}

		if(!responseString.equals("")){
		    String temp1 = responseString;
 			int index = responseString.indexOf('|');
        	String sub = "";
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
			if(reply1.startsWith("upgrade")){
				piped = parseUpgrade(reply1);
				reply1 = piped;
			} else if(reply1.startsWith("image")){
				piped = loadImage(reply1);		
				reply1 = piped;
			}
			
			index = reply1.indexOf('|');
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

     public final void showSearchResults(String newsList){
	  	System.out.println(newsList);
	  	if(newsList.length() <= 2 || newsList.indexOf('|') == -1){
		  	display.setCurrent(NetworkErrorCanvas.getInstance());
		  	return;
	  	}

		if(!newsList.equals("")){
			int index = newsList.indexOf('|');
			String sub = newsList.substring(0,index);
			AirChordPlayer.lastSelection = sub;
            AirChordPlayer.videoStreamScreen.closeStream();

			if(index != newsList.lastIndexOf('|')){
				String thumbnailURL = newsList.substring(index+1);
				index = thumbnailURL.indexOf('|');
				sub = thumbnailURL.substring(0,index);
				AirChordPlayer.videoStreamScreen.setFallbackUrl(sub);
			}
            AirChordPlayer.videoStreamScreen.startStream(AirChordPlayer.lastSelection);
            display.setCurrent(AirChordPlayer.videoStreamScreen);
		}
	  
  }
    public final void login(String responseString){
 	  	if(responseString.length() <= 2 || responseString.indexOf('|') == -1){
 	  		NetworkErrorCanvas.activationFailed = true;
		  	display.setCurrent(NetworkErrorCanvas.getInstance());
		  	return;
	  	}

		if(!responseString.equals("")){
			String sub;
			int index = responseString.indexOf('|');
			sub = "";
			
			sub = responseString.substring(0,index);
			AirChordPlayer.userLogin = sub;
			AccountCanvas.userId = sub;

			if(index != responseString.lastIndexOf('|')){
				
				String afterLogin = responseString.substring(index+1);
				index = afterLogin.indexOf('|');
				sub = afterLogin.substring(0,index);
				AirChordPlayer.sessionToken = sub;
			}
		
			// Remember this login
			NetworkErrorCanvas.activationFailed = false;
			ServerConfig.saveRecords(AirChordPlayer.sessionToken, AirChordPlayer.userLogin);
				
			display.setCurrent(AccountCanvas.getInstance());
		}
  }
    public final void showAlbumItem(String responseString){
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

    public final void showArtistItem(String responseString){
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
						AirChordPlayer.airChordSubsList.append(sub, null);
						break;
					}
					 
					String sub = reply.substring(0,index);
					AirChordPlayer.airChordSubsList.append(sub, null);
					reply = reply.substring(index+1);
				} else {
					break;
				}
			}

		  	AccountCanvas.setLoggedIn(true);
		    AccountCanvas.setCurrentList(AirChordPlayer.airChordSubsList);
		    AccountCanvas.setAccountType("MainVideoStreamAccount");
			display.setCurrent(AccountCanvas.getInstance());
		}
 }

     public final void showPlayback(String performance) {
	  	if(performance.length() <= 2 || performance.indexOf('|') == -1){
		  	display.setCurrent(NetworkErrorCanvas.getInstance());
		  	return;
	  	}

		if(!performance.equals("")){
			int index = performance.indexOf('|');
			String url = performance.substring(0,index);
			AirChordPlayer.audioPlayer.setUrl(url);
			AirChordPlayer.audioPlayer.play();
			display.setCurrent(AirChordPlayer.audioPlayer);
		}
  }

     public final void showDetail(String arg1) {
	  	if(arg1.length() <= 2 || arg1.indexOf('|') == -1){
		  	display.setCurrent(NetworkErrorCanvas.getInstance());
		  	return;
	  	}

		if(!arg1.equals("")){
			int index = arg1.indexOf('|');
			String url = arg1.substring(0,index);
			AirChordPlayer.videoPlayerScreen.open(url);
			display.setCurrent(AirChordPlayer.videoPlayerScreen);
		}
  }

	public final void showPlaybackMenu(String resource) {
	   	if(resource.length() <= 2 || resource.indexOf('|') == -1){
	  	display.setCurrent(AccountErrorCanvas2.getInstance());
	  	return;
	
	}

	if(!resource.equals("")){
	  		int index = resource.indexOf('|');
	  		String url = resource.substring(0,index);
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

	public final void showAlbumDetail(String reply) {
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
	        AirChordPlayer.streamPlayer.setUrl(AirChordPlayer.lastSelection);
	        AirChordPlayer.streamPlayer.startPlayback();
	        display.setCurrent(AirChordPlayer.streamPlayer);
		}
 }

	public final void showSearchPage(String resp) {
	  	if(resp.length() <= 2 || resp.indexOf('|') == -1){
		  	display.setCurrent(NetworkErrorCanvas.getInstance());
		  	return;
	  	}

		if(!resp.equals("")){
			int index;
			index = resp.indexOf('|');
			String sub;
			sub = resp.substring(0,index);
			AirChordPlayer.lastSelection = sub;
	        AirChordPlayer.videoStreamScreen.closeStream();
	        if(index != resp.lastIndexOf('|')){
		        String thumbnailURL = resp.substring(index+1);
		        index = thumbnailURL.indexOf('|');
		        sub = thumbnailURL.substring(0,index);
		        AirChordPlayer.videoStreamScreen.setFallbackUrl(sub);
	        }
	        AirChordPlayer.videoStreamScreen.startStream(AirChordPlayer.lastSelection);
	        display.setCurrent(AirChordPlayer.videoStreamScreen);
		}
 }

  private String parseUpgrade(String reply1){
	  String srv = "";
	  String[] msg = new String[3];
	  String session = "";
	  String temp = null;
	  int location = reply1.indexOf('*');
	  temp = reply1.substring(location + 1);
	  location = temp.indexOf('*');
	  msg[0] = temp.substring(0, location);
	  srv = temp.substring(location+1);
	  location = srv.indexOf('*');
	  msg[1] = srv.substring(0, location);
	  session = srv.substring(location+1);
	  location = session.indexOf('*');
	  msg[2] = session.substring(0, location);
	  session = session.substring(location+1);
	  
	  display.setCurrent(MessageCanvas.create(msg[0], msg[1], msg[2]));
	  try{
		  Thread.sleep(3000);
	  } catch(Exception e){
		  //Ignore
	  }
	  return session;
  }
  
  private String loadImage(String reply1){
	  String session = "";
	  String temp = null;
	  String URL = "";
	  int location = reply1.indexOf('*');
	  temp = reply1.substring(location + 1);
	  location = temp.indexOf('*');
	  URL = temp.substring(0, location);
	  session = temp.substring(location+1);
	  //Load image over network
	  HttpConnection httpCon = null;
      InputStream is = null;
      ByteArrayOutputStream bais = null; 
      int ch = 0;
      Image img = null;
      try {
	   httpCon = (HttpConnection) Connector.open(URL);
       is = httpCon.openInputStream();
       bais = new ByteArrayOutputStream();
       while ((ch = is.read()) != -1) {
     	  bais.write(ch);
	   }
       img = Image.createImage(bais.toByteArray(),0,bais.size());
      } catch (Exception e) {
		  //do nothing just return 
		  return session;
      }finally{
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
        	bais.close();
        } catch (Exception e) {}
      
      } 
      display.setCurrent(ImageCanvas.create(img));
      try{
    	   Thread.sleep(3000);
      } catch(Exception e){
   	  //Ignore
     }
	  return session;
  }

}
