/*
 * Runs a MIDP media client: the MIDlet builds lists, forms and player screens, shows them through
 * one shared Display, and turns user commands into screen changes or background HTTP fetches. Most
 * state is static and public, so other screen classes and the ScreenNavigator can read and fill
 * the same lists, players, login and server settings. Each request method joins baseUrl, a path
 * from ServerConfig and query values into a URL, shows a waiting canvas, and starts a
 * ResponseFetcher thread, handing it a tag string and the shared requestListener. The constructor
 * must run before startApp, and startApp must load baseUrl and appVersion before any request
 * method is used. commandAction routes each command by the screen it came from.
 */
package com.elrizo.audio;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

/**
 * Registered as the CommandListener of each list and form that this class gives commands to, so
 * every command pressed on those screens arrives in commandAction.
 */
public class AirChordPlayer extends MIDlet implements CommandListener {
   
    // UI Components
    private Command closeCommand = new Command("Close", Command.EXIT, 1);
    /**
     * commandAction compares commands by identity, so the same instances must be the ones added to
     * the screens; all share priority 1, and only their type (EXIT, ITEM or BACK) tells the device
     * where to place them.
     */
    private Command playCommand = new Command("Play", Command.ITEM, 1);
    private Command backCommand = new Command("Back", Command.BACK, 1);
    private Command nextCommand = new Command("Next", Command.ITEM, 1);
    private Command deleteCommand = new Command("Delete", Command.ITEM, 1);
    private Command saveCommand = new Command("Save", Command.ITEM, 1);
    private Command streamCommand = new Command("Stream", Command.ITEM, 1);
    private Command helpCommand = new Command("Help", Command.ITEM, 1);
    private Command openCommand = new Command("Open...", Command.ITEM, 1);                     
    /**
     * Set once in the constructor; it is static so the static request methods and the canvas
     * classes can switch screens without a MIDlet instance.
     */
    private static Display display;

    // Lists
    public static List airChordList = null;
    /**
     * The lists are public and static so other classes can fill them with server data. destroyApp
     * drops them, while clearLists empties some of them in place and keeps the objects.
     */
    public static List categoriesList = null;
    public static List songsList = null;
    public static List audioStreamsList = null;
    public static List myClipsList = null;
    public static List myAudiosList = null;
    public static List myAudioClipsList = null;
    public static List videoClipsList = null;
    public static List myVideosList = null;
    public static List myVideoClipsList = null;
    public static List myVideoSongsList = null;
    public static List audioResultList = null;
    public static List searchResultList = null;
    public static List videoSongsList = null;
    public static List airChordHomeList = null;
    public static List videoChannelsList = null;
    /**
     * Built by the constructor through createSubscribeForm.
     */
    public static Form subscribeForm = null;

    // Video and Audio Players
    public static PlayerCanvas audioPlayer = null;
    /**
     * Players and player screens are created lazily in commandAction on first use and then reused,
     * each one stopped or released before it takes new content.
     */
    public static StreamPlayerCanvas streamPlayer = null;
    
    /**
     * Screen for saved audio clips, created on demand in commandAction or by
     * ensureSavedAudioScreen.
     */
    public static MenuCanvas savedAudioScreen = null;
    
    public static VideoPlayerCanvas videoPlayerScreen = null;
    public static BlankCanvas savedVideoScreen = null;
    public static StreamCanvas videoStreamScreen = null;

    /**
     * Cache for getLogoImage; it stays null while loading fails.
     */
    private static Image logoImage = null;

    // Network    
    private static String baseUrl = null;   
    /**
     * Holds only the most recent fetcher. Replacing or clearing this reference does not stop an
     * earlier thread that is still running.
     */
    private static Thread requestThread = null;
    /**
     * Created in the constructor with the display and passed to every ResponseFetcher together
     * with the tag that names the request.
     */
    public static ScreenNavigator requestListener = null;    
    /**
     * Index of the item last picked in commandAction, read again right away to fetch that item's
     * text; it starts at -1.
     */
    int selectedIndex=-1;

    // Main App
    public static String lastSelection=null;
    /**
     * Built lazily by createAccountForm. It shares loginIdField and passwordField with
     * accountVideoForm, so the fields point at whichever form was built or re-pointed last.
     */
    public static Form accountForm; 
    public static Form accountVideoForm;                  
    /**
     * These flags are set in commandAction before each player screen is shown, for example true
     * and false for an account clip and false and true for a saved clip.
     */
    public static boolean isAudioMode = false;       
    public static boolean isPlayingAudio = false;
    public static boolean isPlayingVideo = false;
    public static Form helpForm = null;
       
    /**
     * Loaded in startApp from ServerConfig.loadUser; null sends the user to the about screen. It
     * is appended to most request URLs and must equal the login typed on the account forms.
     */
    public static String userLogin=null;
    /**
     * Cleared together with userLogin in destroyApp.
     */
    public static String sessionToken=null;
    
    /**
     * Read from ServerConfig at the end of startApp and sent as the version query value.
     */
    private static String appVersion=null;   
    /**
     * Built from ServerConfig.getSuccessToken once init succeeds, and stored in
     * ServerConfig.cipher too; being non-null also marks that startApp has already done its setup.
     */
    public AesCipher session=null;
    /**
     * Cache for getBackgroundImage; it stays null while loading fails.
     */
    private static Image backgroundImage = null;
        
    /**
     * Re-pointed by createAccountForm and createAccountVideoForm to the items of that form; the
     * play, save and stream branches build clip URLs from its text.
     */
    private TextField loginIdField;
    private TextField passwordField;

    /**
     * Runs before startApp. It hands the shared display and this MIDlet to the canvas classes
     * through their static fields so they can switch screens and call back into the MIDlet.
     */
    public AirChordPlayer() {
    
       display=Display.getDisplay(this);
       requestListener = new ScreenNavigator(display);     
       NetworkErrorCanvas.display = display;
       NetworkErrorCanvas.midlet = this;
       
       AboutCanvas.display = display;
       AccountErrorCanvas2.display = display;
       AccountErrorCanvas.display = display;
       
       AboutCanvas.midlet = this;
       AccountErrorCanvas2.midlet = this;
       AccountErrorCanvas.midlet = this;
                               
       // Needs no server settings, so the subscribe form exists before startApp has loaded any.
       createSubscribeForm();                                                         
    }
 
    /**
     * Does its one-time setup only while session is null, so a resume after pauseApp keeps the
     * existing screens and the players it left stopped.
     */
    public void startApp() {
       
       if (session != null) {
          // resumed after pauseApp: the screens and lists are kept
          return;
       }
       try {
          // When init returns false, nothing below runs: session stays null, the current screen is
          // kept, and the next startApp call tries the whole setup again.
          if(ServerConfig.init(this)) {                   
             session = new AesCipher(ServerConfig.getSuccessToken());
             ServerConfig.cipher = session;
                                                           	
             // The splash stays up for the 850 ms sleep, which blocks the calling thread before
             // the next screen is chosen.
             display.setCurrent(SplashCanvas.getInstance());
             
             Thread.sleep(850);                        
         
             userLogin = ServerConfig.loadUser();     
                                    
             // With no stored login only the about screen is prepared; the lists are not built
             // here, and AccountCanvas is given the display and MIDlet for the account flow.
             if (userLogin == null) {
                Canvas c = AboutCanvas.getInstance();                
                AccountCanvas.display = display;
                AccountCanvas.midlet = this;
                display.setCurrent(c);                
             }
             else {
                // The commands are added right after the guarded creation; since this block runs
                // once per session, each command is added to the list only once.
                if(airChordList == null)
                  airChordList = new List("TuneDeck", List.IMPLICIT);
                airChordList.addCommand(backCommand);                  
                airChordList.addCommand(nextCommand);
                airChordList.setCommandListener(this);
                  
                // The lists are built before the main menu appears, so commandAction can compare
                // incoming screens against objects that already exist.
                createAirChordHomeList();                                  
                createMyAudioClipsList();
                createMyClipsList();
                createVideoClipsList();
                createMyVideoClipsList();
                createMyVideoSongsList();
                createVideoChannelsList();
                  
                // the device home screen
                Displayable d = MainMenuCanvas.getInstance(display,this);             
                display.setCurrent(d);

                // Clean up splash screen
                SplashCanvas.instance = null;
                  
                AccountCanvas.display = display;
                AccountCanvas.midlet = this;
                  
                MessageCanvas.display = display;
                MessageCanvas.midlet = this;                  
             } 
                            
             // Read after both branches, so baseUrl and appVersion are set whether or not a user
             // is stored; until then they are null and the request methods cannot build usable
             // URLs.
             appVersion = ServerConfig.getVersion(); 	
             baseUrl = ServerConfig.getBaseUrl();
          }
       }catch (Exception e) {
          // Any exception from the setup, including an interrupted sleep, ends at this generic
          // alert, and session may already be set.
          Alert alert = new Alert("Warning", "Error", null, null);
          display.setCurrent(alert);
       }                  
    }
    
    /**
     * Stops or releases each player that exists but keeps the objects, which is what lets startApp
     * return early on resume. Failures from the two stream screens are caught, so the remaining
     * steps still run.
     */
    public void pauseApp() {
       if (audioPlayer != null) {
           audioPlayer.stopPlayback();
       }
       if (streamPlayer != null) {
           try {
               streamPlayer.release();
           } catch (Exception e) {
            // Silent catch
           }
       }
       if (videoPlayerScreen != null) {
           videoPlayerScreen.cancel();
       }
       if (videoStreamScreen != null) {
           try {
               videoStreamScreen.cleanup();
           } catch (Exception e) {
           }
       }    
    }
    
    /**
     * Stops the players and drops the lists, forms, players, canvas singletons, login and cipher
     * so they can be collected. The null checks before each assignment change nothing; the field
     * ends up null either way.
     */
    public void destroyApp(boolean unconditional) {
       if (airChordList != null) {
          airChordList = null;
       }     
       if (categoriesList != null) {
           categoriesList = null;
       }
       if (songsList != null) {
           songsList = null;
       }
       if (myAudiosList != null) {
           myAudiosList = null;
       }
       if (myAudioClipsList != null) {
           myAudioClipsList = null;
       }
       if (videoClipsList != null) {
           videoClipsList = null;
       }
       if (airChordHomeList != null) {
           airChordHomeList = null;
       }  
       if (audioStreamsList != null) {
           audioStreamsList = null;
       }
       if (myClipsList != null) {
           myClipsList = null;
       }
       if (myVideosList != null) {
           myVideosList = null;
       }
       if (myVideoClipsList != null) {
           myVideoClipsList = null;
       }
       if (subscribeForm != null) {
           subscribeForm = null;
       }
       if (myVideoSongsList != null) {
           myVideoSongsList = null;
       }
       if (audioResultList != null) {
           audioResultList = null;
       }
       if (searchResultList != null) {
           searchResultList = null;
       }
       if (videoChannelsList != null) {
           videoChannelsList = null;
       }
       if (videoSongsList != null) {
           videoSongsList = null;
       }

       // Playback is stopped before the reference is dropped, since a player that still holds the
       // device would keep running after the MIDlet ends.
       if (audioPlayer != null) {
          audioPlayer.stopPlayback();
          audioPlayer = null;
       }    
       // If release throws, closeStreams is tried as a fallback; the reference is cleared in both
       // cases.
       if (streamPlayer != null) {
           try {
               streamPlayer.release();
           } catch (Exception e) {
               streamPlayer.closeStreams(); 
           } 
           streamPlayer = null;
        }
       if (savedAudioScreen != null) {
          savedAudioScreen = null;
       }
       if (savedVideoScreen != null) {
           savedVideoScreen = null;
        }
        // cancel is called before the reference is dropped, matching what pauseApp does for this
        // screen.
        if (videoPlayerScreen != null) {
           videoPlayerScreen.cancel();
           videoPlayerScreen = null;
        }
        // Same fallback as the stream player: closeStream only runs when cleanup throws.
        if (videoStreamScreen != null) {
           try {
              videoStreamScreen.cleanup();
           } catch (Exception e) {
              videoStreamScreen.closeStream();
           }
           videoStreamScreen = null;
        }
       // The canvas classes keep their singletons in static fields that would otherwise stay
       // reachable; clearing them here lets those canvases be collected.
       if (ReceivingCanvas.instance != null) {
           ReceivingCanvas.instance = null;
        }
       if (NetworkErrorCanvas.instance != null) {
          NetworkErrorCanvas.instance = null;
       }
       if (MainMenuCanvas.instance != null) {
           MainMenuCanvas.instance = null;
       }
       if (LocatingCanvas.instance != null) {
           LocatingCanvas.instance = null;
       }
       if (AboutCanvas.instance != null) {
           AboutCanvas.instance = null;
       }
       if (AccountErrorCanvas2.instance != null) {
           AccountErrorCanvas2.instance = null;
       }
       if (AccountErrorCanvas.instance != null) {
           AccountErrorCanvas.instance = null;
       }    
       if (MenuCanvas2.instance != null) {
           MenuCanvas2.instance = null;
       }
       if (AccountCanvas.instance != null) {
           AccountCanvas.instance = null;
       }
       if (accountForm != null) {
           accountForm = null;
       }
       if (accountVideoForm != null) {
           accountVideoForm = null;
       }
       if (helpForm != null) {
           helpForm = null;
       }
       // Only the reference is dropped; a fetch thread that is still running goes on until it
       // finishes.
       if (requestThread != null) {
          requestThread = null;
       }
       if (session != null) {
          session = null;
       }
       
       userLogin = null;
       sessionToken = null;
       // Asks for a collection once all these references are gone.
       System.gc();
       // In MIDP, passing null to setCurrent asks the device to move the application to the
       // background.
       display.setCurrent(null);        
    }
    
    /**
     * Shows the receiving canvas, then starts a fetch tagged "main". With userLogin "ana" and
     * appVersion "2" the URL ends in ana&version=2&msg= followed by the id from ServerConfig.
     * Errors from building or starting the thread are swallowed, so the receiving canvas stays up.
     */
    public static void requestVersionCheck() throws Exception {      
       display.setCurrent(ReceivingCanvas.getInstance());
       try {
          if(requestThread != null)
             requestThread = null;
          requestThread = new ResponseFetcher(baseUrl +
                                              ServerConfig.getUserRequest() +		
                                              userLogin + "&version=" +	
                                              appVersion + "&msg=" +
                                              ServerConfig.getUserId(), 
                                              "main", requestListener);
          requestThread.start(); 
       } catch(Exception ex) {
       }
    }        
    
    /**
     * Works in two stages. Close, Open and Back are first handled for any screen; then a chain
     * keyed on the Displayable handles commands for that screen. Back first sets the main menu,
     * and screens whose own branch also handles Back set their own parent afterwards, which
     * replaces the main menu as the screen to show.
     */
    public void commandAction(Command c, Displayable d) {
    
       if (c == closeCommand) {
           destroyApp(true);
           notifyDestroyed();
       }
       else if (c == openCommand) {
          try {
             // Asks the platform to open the subscription page outside the MIDlet; any failure is
             // ignored and the form stays shown.
             platformRequest("http://subscribe.tunedeck.example");
          } catch(Exception ex) {  
          }
       }
       else if (c == backCommand) {
          display.setCurrent(MainMenuCanvas.getInstance(display, this));     
       }

       if (d == airChordList) {
       }
       else if (d == categoriesList) {
       }      
       else if (d == songsList) {                           
       }       
       else if (d == airChordHomeList) {
       }
       else if (d == audioStreamsList) {
       }
       /** My Clips Console: Offline Player **/
       else if(d == myClipsList) {             	          
          // Back from the saved clips goes to myAudiosList, replacing the main menu chosen above.
          if ( c == backCommand) {	      
             display.setCurrent(myAudiosList);	        
          } else if (c == List.SELECT_COMMAND || c == playCommand) {
             // SELECT comes from the implicit list and Play from the menu; both read the text of
             // the highlighted item.
             selectedIndex = myClipsList.getSelectedIndex(); 
             String name = myClipsList.getString(selectedIndex);
             String fname = null;
             
             if (savedAudioScreen == null) {
                savedAudioScreen = new MenuCanvas();
             }
             
             // Marks a saved-clip playback, the opposite flag values of the account-clip branch.
             isAudioMode = false;
             isPlayingAudio = true;
             
             display.setCurrent(savedAudioScreen);
               
          } else  if (c == deleteCommand) {                   
             // Delete shows the saved-audio screen just as Play does.
             selectedIndex = myClipsList.getSelectedIndex(); 
             String songName = myClipsList.getString(selectedIndex);
                                       
             if(savedAudioScreen == null) {
                savedAudioScreen = new MenuCanvas();
             }
             display.setCurrent(savedAudioScreen); 
          }               
       }
       /** My Audios Children: Account, Saved Clips **/  
       else if(d == myAudiosList) {             	          
          if ( c == backCommand) {	      
             // Back goes to whatever MenuCanvas2 currently holds in its static instance.
             display.setCurrent(MenuCanvas2.instance);	        
          } else if (c == List.SELECT_COMMAND || c == nextCommand) {           
              // Called before the entry is checked so that loginIdField and passwordField point at
              // accountForm; the clip branches read them later.
              createAccountForm();
              
              selectedIndex = myAudiosList.getSelectedIndex(); 
              String entry = myAudiosList.getString(selectedIndex); 
                                                                      
              // Matches the item text against the strings appended in createMyAudiosList; if
              // either side's text changes, the selection leads nowhere.
              if(entry.equals("Saved Clips")) {
                 ensureSavedAudioScreen();
                 display.setCurrent(savedAudioScreen);
                 return;
              } else if(entry.equals("My TuneClub")) {
                 display.setCurrent(accountForm); 
                 return;  
              }                                
          }                                        
       } 
       /** Match the login and request the account's audio clips **/
       else if(d == accountForm) {      
          if ( c == backCommand) {	      
             display.setCurrent(myAudiosList);	        
          } else if (c == List.SELECT_COMMAND || c == nextCommand) {
              // The typed login must equal the stored userLogin exactly, since equals is case
              // sensitive; on a mismatch an error canvas is shown and no request is sent.
              if(userLogin.equals(loginIdField.getString()) == false) {
                 display.setCurrent(AccountErrorCanvas2.getInstance());
                 return;
              }
              
              // A new empty clip list is built before the fetch, so the reply fills a list with no
              // entries left from an earlier account.
              createMyAudioClipsList();
              String password = passwordField.getString();
              
              display.setCurrent(ReceivingCanvas.getInstance());
              try {                        
                 if(requestThread != null)
                    requestThread = null;
                 // Fetch tagged "userAccount", sending the typed login and password as query
                 // values; with login "ana" and password "pw" the URL ends in ana&password=pw.
                 requestThread = new ResponseFetcher(baseUrl +
                                                     ServerConfig.getUserAudioAccountUrl() +
                                                     loginIdField.getString() + "&password=" + 
                                                     passwordField.getString(),
                                                     "userAccount", requestListener);
                 requestThread.start();                                             
              } catch(Exception ex) {
              }                                                                            
          }                        
       }
       /** Saved Audio Clips of the User Account **/       
       else if(d == myAudioClipsList) {             	          
          if ( c == backCommand) {	      
             display.setCurrent(myAudiosList);	        
          } else if (c == List.SELECT_COMMAND || c == playCommand) {
             selectedIndex = myAudioClipsList.getSelectedIndex(); 
             String audioName = myAudioClipsList.getString(selectedIndex);
             
             // On first use a PlayerCanvas is built; after that the same one is reused, and its
             // current playback is stopped before the new URL is set.
             if(audioPlayer == null) {
                audioPlayer = new PlayerCanvas(this,display);
             } else {
                audioPlayer.stopPlayback();
             }
             
             isAudioMode = true;
             isPlayingAudio = false;
             
             audioPlayer.setSongTitle(audioName);
             // Clip URLs follow one pattern: with login "ana" and clip "intro" this gives baseUrl,
             // the user path from ServerConfig, then ana/ana-intro.mp3.
             audioPlayer.setUrl(baseUrl + 
                                ServerConfig.getUserPath() + 
                                loginIdField.getString() + 
                                "/" + loginIdField.getString() +
                                "-" + audioName + ".mp3");            
             audioPlayer.play();
                          
             display.setCurrent(audioPlayer);
          } else  if (c == saveCommand) {                   
             selectedIndex = myAudioClipsList.getSelectedIndex(); 
             String audioName = myAudioClipsList.getString(selectedIndex);
                        
             // Save shares the lazy MenuCanvas creation with the other saved-audio branches.
             if(savedAudioScreen == null) {
                savedAudioScreen = new MenuCanvas();
             }
             
             String fname;
             fname = baseUrl + 
                 ServerConfig.getUserPath() + 
                 loginIdField.getString() + 
                 "/" + loginIdField.getString() +
                 "-" + audioName + ".mp3"; 
             display.setCurrent(savedAudioScreen);            
          } else if(c == streamCommand) {
             selectedIndex = myAudioClipsList.getSelectedIndex(); 
             String trackName = myAudioClipsList.getString(selectedIndex);
             
             // An existing stream player is stopped with stopAndWait before a new connection is
             // requested; LocatingCanvas shows while the "streamConnection" fetch for the chosen
             // song runs.
             if(streamPlayer == null) {
                streamPlayer = new StreamPlayerCanvas(this,display); 
             } else {
                streamPlayer.stopAndWait();
             }
             isAudioMode = true;
             display.setCurrent(LocatingCanvas.getInstance());
             try {                        
                 if(requestThread != null)
                    requestThread = null;
                 requestThread = new ResponseFetcher(baseUrl +
                                                     ServerConfig.getStreamConnectionUrl() +
                                                     loginIdField.getString() + "&song=" + 
                                                     trackName,
                                                     "streamConnection", requestListener);
                 requestThread.start();                                             
              } catch(Exception ex) {
              }   
          }                                                   
       } 
       /** Video Clips Console **/
       else if(d == videoClipsList) {                   
       }
       /** My Videos: Saved Clips and account **/
       else if(d == myVideosList) {             	          
          if ( c == backCommand) {	      
             // Back goes to whatever MenuCanvas2 currently holds in its static instance.
             display.setCurrent(MenuCanvas2.instance);	        
          } else if (c == List.SELECT_COMMAND || c == nextCommand) {           
              // Re-points the shared login and password fields at accountVideoForm before the
              // entry is checked.
              createAccountVideoForm();
              
              selectedIndex = myVideosList.getSelectedIndex(); 
              String entry = myVideosList.getString(selectedIndex); 
                                                                      
              // Matches the text appended in createMyVideosList; the two must stay identical.
              if(entry.equals("Saved Clips")) {
                 ensureSavedVideoScreen();
                 display.setCurrent(savedVideoScreen);
                 return;
              } else if(entry.equals("My TuneClub")) {
                 display.setCurrent(accountVideoForm); 
                 return;  
              }                                
          }           
       } 
       // Account for My Clips: Video Channel
       else if(d == accountVideoForm) {
          if ( c == backCommand) {	      
             display.setCurrent(myVideosList);	        
          } else if (c == List.SELECT_COMMAND || c == nextCommand) {
              // Same exact login check as the audio account, but the failure screen is
              // AccountErrorCanvas.
              if(userLogin.equals(loginIdField.getString()) == false) {
                 display.setCurrent(AccountErrorCanvas.getInstance());
                 return;
              }
              
              // Starts the video account with a new empty clip list before the "userVideoAccount"
              // fetch fills it.
              createMyVideoClipsList();
                                       
              display.setCurrent(ReceivingCanvas.getInstance());
              try {                        
                 if(requestThread != null)
                    requestThread = null;
                 requestThread = new ResponseFetcher(baseUrl +
                                                     ServerConfig.getUserVideoChannelUrl() +
                                                     loginIdField.getString() + "&password=" + 
                                                     passwordField.getString(),
                                                     "userVideoAccount", requestListener);
                 requestThread.start();                                             
              } catch(Exception ex) {
              }                                                                            
          }          
       }
       else if(d == myVideoClipsList) {             	          
          if ( c == backCommand) {	      
             display.setCurrent(myVideosList);	        
          } else if (c == List.SELECT_COMMAND || c == playCommand) {
             selectedIndex = myVideoClipsList.getSelectedIndex(); 
             String videoName = myVideoClipsList.getString(selectedIndex);
             
             // On first use a VideoPlayerCanvas is built; after that it is reused, and release is
             // called on it before the next clip is opened.
             if(videoPlayerScreen == null) {
                videoPlayerScreen = new VideoPlayerCanvas(this,display);
             } else {
                videoPlayerScreen.release();
             }
             
             isAudioMode = true;
             isPlayingVideo = false;
             videoPlayerScreen.setClipName(videoName);
             
             // Same pattern as the audio URL but with the 3gp extension, for example
             // ana/ana-intro.3gp after the user path.
             String url = baseUrl + 
                          ServerConfig.getUserPath() + 
                          loginIdField.getString() + 
                          "/" + loginIdField.getString() +
                          "-" + videoName + ".3gp";
                           
             videoPlayerScreen.open(url);                                               
             display.setCurrent(videoPlayerScreen);    
          } else  if (c == saveCommand) {                   
             selectedIndex = myVideoClipsList.getSelectedIndex(); 
             String videoName = myVideoClipsList.getString(selectedIndex); 
             
             // Save shares the lazy BlankCanvas creation with the saved-video branches.
             if(savedVideoScreen == null) {
                savedVideoScreen = new BlankCanvas(this,display);
             }
             
             String fname;
             
             fname = baseUrl + 
                 ServerConfig.getUserPath() + 
                 loginIdField.getString() + 
                 "/" + loginIdField.getString() +
                 "-" + videoName + ".3gp"; 
             display.setCurrent(savedVideoScreen);            
          } else if(c == streamCommand) {
             selectedIndex = myVideoClipsList.getSelectedIndex(); 
             String trackName = myVideoClipsList.getString(selectedIndex);
             
             // An existing stream screen is shut down before a new "videoStreamConnection" fetch
             // is started for the chosen clip.
             if(videoStreamScreen == null) {
                videoStreamScreen = new StreamCanvas(this,display); 
             } else {
                videoStreamScreen.shutdown();
             }
             
             isAudioMode = true;
             display.setCurrent(LocatingCanvas.getInstance());
             try {                        
                 if(requestThread != null)
                    requestThread = null;
                 requestThread = new ResponseFetcher(baseUrl +
                                                     ServerConfig.getVideoConnectionUrl() +
                                                     loginIdField.getString() + "&clip=" + 
                                                     trackName,
                                                     "videoStreamConnection", requestListener);
                 requestThread.start();                                             
              } catch(Exception ex) {
              }   
          }           
       }
       /** My Clips Console: Video Channel **/
       else if(d == myVideoSongsList) {             	          
          if ( c == backCommand) {	      
             display.setCurrent(myVideosList);	        
          } else if (c == List.SELECT_COMMAND || c == playCommand) {
             selectedIndex = myVideoSongsList.getSelectedIndex(); 
             String name = myVideoSongsList.getString(selectedIndex);
             String fname = null;
             
             if (savedVideoScreen == null) {
                savedVideoScreen = new BlankCanvas(this,display);
             }
             
             // Marks a saved-video playback before the saved-video screen is shown.
             isPlayingVideo = true;
             isAudioMode = false;
             
             display.setCurrent(savedVideoScreen);
               
          } else  if (c == deleteCommand) {                   
             selectedIndex = myVideoSongsList.getSelectedIndex(); 
             String songName = myVideoSongsList.getString(selectedIndex);
                                       
             // Delete shows the saved-video screen just as Play does.
             if(savedVideoScreen == null) {
                savedVideoScreen = new BlankCanvas(this,display);
             }
             display.setCurrent(savedVideoScreen); 
          }            
       }
       else if(d == videoChannelsList) {                   
       }
       else if (d == videoSongsList) {      
       }       
       /** Account activation **/
       else if(d == helpForm ) {
            // Next sends the same activation fetch as createActivationRequest: the URL holds only
            // baseUrl and the activation path.
            if(c == nextCommand) {
               display.setCurrent(ReceivingCanvas.getInstance());
               try {                        
                  if(requestThread != null)
                     requestThread = null;
                  requestThread = new ResponseFetcher(baseUrl +
                                                      ServerConfig.getJuiceUpRequest(), 
                                                      "activation", requestListener);
                  requestThread.start();
                                             
               } catch(Exception ex) {
               }  	                   	       	                                                     
            } else if(c == helpCommand) {
               // With a FOREVER timeout the alert stays until the user dismisses it.
               Alert alert = new Alert("TuneDeck Help Menu");
               alert.setString("Activation Code: The Activation Code generated for the account when you create account with us. \n\n" +
                               "User ID: This is your TuneClub account login ID. The login ID is case sensitive. \n\n" +
                               "The phone's network should be data enabled for the player to work. \n\n" +
                               "www.tunedeck.example \n" +
                               "Email: support@tunedeck.example \n" +
                               "Copyright (c) 2004-2007 TuneDeck Inc. \n" +
                               "All rights reserved. \n" +
                               "Use is subject to license terms. \n\n");
               alert.setTimeout(Alert.FOREVER);
               display.setCurrent(alert);
            } else if(c == closeCommand) {
               // Close here runs the same shutdown path as exitApp.
               destroyApp(true);
               notifyDestroyed();
            }           
        }           
    }
    
    /**
     * Each call replaces the list with a new, empty implicit one; no commands or listener are
     * attached here.
     */
    public static void createSongsList() {
        if(songsList != null)
           songsList = null;
        songsList = new List("songs", List.IMPLICIT);
    }                
    
    /**
     * Replaces the list with a new, empty one, with no commands or listener attached.
     */
    public static void createCategoriesList() {	        
        if(categoriesList != null)
           categoriesList = null;
        categoriesList = new List("categories", List.IMPLICIT);        
    }       
    
    /**
     * Starts a "stream" fetch; the language value goes right after the ServerConfig path, so lang
     * "en" gives en&user= followed by the login and the id.
     */
    public static void requestAudioStream(String lang) throws Exception {      
       display.setCurrent(ReceivingCanvas.getInstance());
       try {
          if(requestThread != null)
             requestThread = null;
          requestThread = new ResponseFetcher(baseUrl + 
                                              ServerConfig.getStreamLangRequest() +
                                              lang + "&user=" +
                                              userLogin + "&msg=" + 
                                              ServerConfig.getUserId(),
                                              "stream", requestListener);
          requestThread.start();
       } catch(Exception ex) {
       }         
    }   
    
    /**
     * Creates the saved-audio screen only when none exists, the same check commandAction makes
     * inline.
     */
    public final void ensureSavedAudioScreen() {
        if(savedAudioScreen == null) {
            savedAudioScreen = new MenuCanvas(); 
        } 	   
    }
    
    /**
     * Each call builds a new list, so the myClipsList branch of commandAction, which compares
     * against the current field, only matches the newest list; it carries Back, Play and Delete.
     */
    public final void createMyClipsList() {
       if(myClipsList != null)
          myClipsList = null;
       myClipsList = new List("My Clips", List.IMPLICIT);
       myClipsList.addCommand(backCommand);	            	      
       myClipsList.addCommand(playCommand);
       myClipsList.addCommand(deleteCommand);    
       myClipsList.setCommandListener(this);
    }                    

    /**
     * Loads the logo from the application resources on first call. On failure it returns null and
     * tries again on the next call.
     */
    public static Image getLogoImage() {
        if(logoImage == null) {
            try {
                logoImage = Image.createImage("/icons/logo.gif");
            } catch(Exception ex) {
                logoImage = null;
            }
        }
        return logoImage;
    }       
    
    /**
     * Starts a "streamLocation" fetch for the given file while LocatingCanvas is shown.
     */
    public static void requestAudioStreamLocation(String file) throws Exception { 
       display.setCurrent(LocatingCanvas.getInstance());
       try {
          if(requestThread != null)
             requestThread = null;
          requestThread = new ResponseFetcher(baseUrl+
                                              ServerConfig.getStreamRequest()+
                                              file+"&user="+
                                              userLogin+
                                              "&msg="+ 
                                              ServerConfig.getUserId(),
                                              "streamLocation", requestListener);
          requestThread.start();
       } catch(Exception ex) {
       } 	  
    } 
    
    /**
     * The two entries are matched by text in commandAction, so their wording and order define
     * where Next leads.
     */
    public final void createMyAudiosList() {
       if(myAudiosList != null)
          myAudiosList = null;
       
       myAudiosList = new List("My Audios", List.IMPLICIT);
       myAudiosList.append("Saved Clips", null);
       myAudiosList.append("My TuneClub", null);

       myAudiosList.addCommand(backCommand);
       myAudiosList.addCommand(nextCommand);
       myAudiosList.setCommandListener(this);
    }  
    
    /**
     * Builds the form only once, with 15-character fields and the password field masked. Every
     * call re-points the shared fields with get(0) and get(1), which depends on the login field
     * being appended first.
     */
    public final void createAccountForm() {
        if(accountForm == null) {
           accountForm = new Form("TuneDeck"); 
           loginIdField = new TextField("Login ID", "", 15, TextField.ANY);
           accountForm.append(loginIdField);          
           passwordField = new TextField("Password", "", 15, TextField.PASSWORD);
           accountForm.append(passwordField);
           accountForm.addCommand(backCommand);
           accountForm.addCommand(nextCommand);
           accountForm.setCommandListener(this); 
        }        
        loginIdField = (TextField) accountForm.get(0);
        passwordField = (TextField) accountForm.get(1);
    }
    
    /**
     * A new list each call, carrying Back, Play, Save and Stream, which the myAudioClipsList
     * branch handles.
     */
    public final void createMyAudioClipsList() {
       if(myAudioClipsList != null)
          myAudioClipsList = null;
       myAudioClipsList = new List("My Clips", List.IMPLICIT);
       myAudioClipsList.addCommand(backCommand);	            	      
       myAudioClipsList.addCommand(playCommand);
       myAudioClipsList.addCommand(saveCommand);            
       myAudioClipsList.addCommand(streamCommand);
       myAudioClipsList.setCommandListener(this);
    }
    
    /**
     * Empties the items of several lists but keeps the list objects with their commands and
     * listeners, then drops the player and screen references so the play branches build new ones
     * on next use.
     */
    public static void clearLists() {
    	
        int size;
    	
        if(myClipsList != null) {
            // Deleting from the last index down keeps each index valid while the list shrinks: for
            // size 3 it deletes 2, then 1, then 0.
            if((size = myClipsList.size()) > 0) {
               for(int i=(size-1); i>= 0; i--)
                  myClipsList.delete(i);
            }                          
        }
        if(myVideoSongsList != null) {
            if((size = myVideoSongsList.size()) > 0) {
               for(int i=(size-1); i>= 0; i--)
                  myVideoSongsList.delete(i);
            }                          
        }    	
        if(airChordList != null) {	            
            if((size = airChordList.size()) > 0) {
               for (int i=(size-1); i >= 0; i--) {
                  airChordList.delete(i);
               }
            }							  			 	    	 		
        }
        if(myAudioClipsList != null) {
            if((size = myAudioClipsList.size()) > 0) {
               for(int i=(size-1); i>= 0; i--)
                  myAudioClipsList.delete(i);
            }            
        }
        if(airChordHomeList != null) {
            if((size = airChordHomeList.size()) > 0) {
               for(int i=(size-1); i>= 0; i--)
                   airChordHomeList.delete(i);
            }            
        }
        if(audioStreamsList != null) {
            if((size = audioStreamsList.size()) > 0) {
               for(int i=(size-1); i>= 0; i--)
                  audioStreamsList.delete(i);
            }            
        }
        if(videoClipsList != null) {
            if((size = videoClipsList.size()) > 0) {
               for(int i=(size-1); i>= 0; i--)
                  videoClipsList.delete(i);
            }            
        }    	
        if(myVideoClipsList != null) {
            if((size = myVideoClipsList.size()) > 0) {
               for(int i=(size-1); i>= 0; i--)
                   myVideoClipsList.delete(i);
            }            
        }
        if(videoChannelsList != null) {
            if((size = videoChannelsList.size()) > 0) {
               for(int i=(size-1); i>= 0; i--) {
                  videoChannelsList.delete(i);
               }
            }            
        }
        if(videoSongsList != null) {
            if((size = videoSongsList.size()) > 0) {
               for(int i=(size-1); i>= 0; i--)
               videoSongsList.delete(i);
            }            
        }
        // clean up players
 	    
        if(audioPlayer != null) {
           audioPlayer = null;            
        }

        if(streamPlayer != null) {
           streamPlayer = null;
        } 	              
        if(savedAudioScreen != null) {
           savedAudioScreen = null;
        }
        if(videoPlayerScreen != null) {
           videoPlayerScreen = null;            
        }
        if(savedVideoScreen != null) {
           savedVideoScreen = null;
        }
        if(videoStreamScreen != null) {
           videoStreamScreen = null;
        }
        // clean up canvas screens
        if(AccountCanvas.instance != null) {
           // Only the AccountCanvas singleton is cleared here; the other canvases keep theirs.
           AccountCanvas.instance = null;
        }  
        // Clean up memory 	    		  
        System.gc();
    }
    
    /**
     * Starts a "video" fetch with the stored login, app version and id while the receiving canvas
     * is shown.
     */
    public static void requestVideo() {

        display.setCurrent(ReceivingCanvas.getInstance());
        try {
            if(requestThread != null)
               requestThread = null;
            requestThread = new ResponseFetcher(baseUrl + ServerConfig.getVideoRequest() +
                                                userLogin + "&version=" +	
                                                appVersion + "&msg=" + 
                                                ServerConfig.getUserId(), "video", requestListener);
            requestThread.start();        	
        } catch(Exception ex) {
        }    	       
    } 
    
    /**
     * A new list carrying Back and Play.
     */
    public final void createVideoClipsList() {
        if(videoClipsList != null)
           videoClipsList = null;
        videoClipsList = new List("Video Clips", List.IMPLICIT);
        videoClipsList.addCommand(backCommand);	            	      
        videoClipsList.addCommand(playCommand);            
        videoClipsList.setCommandListener(this);
    }    
    
    /**
     * The two entries are matched by text in the myVideosList branch of commandAction.
     */
    public final void createMyVideosList() {
       if(myVideosList != null)
          myVideosList = null;
       
       myVideosList = new List("My Videos", List.IMPLICIT);
       myVideosList.append("Saved Clips", null);
       myVideosList.append("My TuneClub", null);

       myVideosList.addCommand(backCommand);
       myVideosList.addCommand(nextCommand);
       myVideosList.setCommandListener(this);
    }      
    
    /**
     * A form separate from accountForm, but it re-points the same shared fields, so the clip URLs
     * use whichever account form was prepared last.
     */
    public final void createAccountVideoForm() {
        if(accountVideoForm == null) {
           accountVideoForm = new Form("TuneDeck"); 
           loginIdField = new TextField("Login ID", "", 15, TextField.ANY);
           accountVideoForm.append(loginIdField);          
           passwordField = new TextField("Password", "", 15, TextField.PASSWORD);
           accountVideoForm.append(passwordField);
           accountVideoForm.addCommand(backCommand);
           accountVideoForm.addCommand(nextCommand);
           accountVideoForm.setCommandListener(this);                           
        }
        loginIdField = (TextField) accountVideoForm.get(0);
        passwordField = (TextField) accountVideoForm.get(1);
    }
    
    /**
     * A new list carrying Back, Play, Save and Stream, handled by the myVideoClipsList branch.
     */
    public final void createMyVideoClipsList() {
        if(myVideoClipsList != null)
          myVideoClipsList = null;
        myVideoClipsList = new List("My Clips", List.IMPLICIT);
        myVideoClipsList.addCommand(backCommand);	            	      
        myVideoClipsList.addCommand(playCommand);
        myVideoClipsList.addCommand(saveCommand);            
        myVideoClipsList.addCommand(streamCommand);
        myVideoClipsList.setCommandListener(this);
    }
    
    /**
     * Creates the saved-video screen only when none exists, the same check commandAction makes
     * inline.
     */
    public final void ensureSavedVideoScreen() {
        if(savedVideoScreen == null) {
           savedVideoScreen = new BlankCanvas(this,display);
        } 	
    }
    
    /**
     * A new list carrying Back, Play and Delete.
     */
    public final void createMyVideoSongsList() {
        if(myVideoSongsList!= null)
           myVideoSongsList = null;
        myVideoSongsList = new List("My Clips", List.IMPLICIT);
        myVideoSongsList.addCommand(backCommand);	            	      
        myVideoSongsList.addCommand(playCommand);
        myVideoSongsList.addCommand(deleteCommand);            
        myVideoSongsList.setCommandListener(this);
    }            
    
    /**
     * Starts a "videostream" fetch for the given language, laid out like requestAudioStream.
     */
    public static void requestVideoStream(String lang) throws Exception {
       display.setCurrent(ReceivingCanvas.getInstance());
       try {
          if(requestThread != null)
             requestThread = null;
          requestThread = new ResponseFetcher(baseUrl +
                                              ServerConfig.getVideoStreamLangRequest() +
                                              lang + "&user=" +
                                              userLogin + "&msg=" + 
                                              ServerConfig.getUserId(),
                                              "videostream", requestListener);
          requestThread.start();        	
       } catch(Exception ex) {
       } 
    }    
    
    /**
     * Replaces the list with a new, empty one, with no commands or listener attached.
     */
    public static void createVideoSongsList() {
        if(videoSongsList != null)
           videoSongsList = null;
        videoSongsList = new List("TuneDeck", List.IMPLICIT);
    }
    
    /**
     * The channel number is appended last as ch, so popsong 3 ends the URL in &ch=3.
     */
    public static void requestVideoStreamLocation(String clip, int popsong) throws Exception {
       display.setCurrent(LocatingCanvas.getInstance());
       try {
          if(requestThread != null)
             requestThread = null;
          requestThread = new ResponseFetcher(baseUrl+ServerConfig.getVideoStreamRequest()+
                                              clip+"&user="+
                                              userLogin+"&msg="+ 
                                              ServerConfig.getUserId()+"&ch="+popsong,
                                              "videoStreamLocation", requestListener);
          requestThread.start();
       } catch(Exception ex) {
       } 
    }  
    
    /**
     * Starts a "mainstream" fetch with the stored login, app version and id.
     */
    public static void requestMainStream() throws Exception { 
       display.setCurrent(ReceivingCanvas.getInstance());
       try {
          if(requestThread != null)
             requestThread = null;
          requestThread = new ResponseFetcher(baseUrl + ServerConfig.getMultiStreamRequest() +		
                                              userLogin + "&version=" +	
                                              appVersion + "&msg=" +
                                              ServerConfig.getUserId(), 
                                              "mainstream", requestListener);
          requestThread.start();        	
       } catch(Exception ex) {
       }    
    } 
    
    /**
     * A new list carrying Back and Next.
     */
    public final void createAirChordHomeList() {
        if(airChordHomeList != null)
           airChordHomeList = null;
        airChordHomeList = new List("TuneDeck", List.IMPLICIT);
        airChordHomeList.addCommand(backCommand);
        airChordHomeList.addCommand(nextCommand);
        airChordHomeList.setCommandListener(this);
    }	  
    
    /**
     * Replaces the list with a new, empty one, with no commands or listener attached.
     */
    public static void createAudioStreamsList() {
        if(audioStreamsList != null)
           audioStreamsList = null;
        audioStreamsList = new List("TuneDeck", List.IMPLICIT);
    }	 

    /**
     * A new list carrying Back and Next.
     */
    public final void createVideoChannelsList() {
        if(videoChannelsList != null)
           videoChannelsList = null;
        videoChannelsList = new List("TuneDeck", List.IMPLICIT);
        videoChannelsList.addCommand(backCommand);
        videoChannelsList.addCommand(nextCommand);
        videoChannelsList.setCommandListener(this);    	
    }
    
    /**
     * Starts a "mainvideostream" fetch with the stored login, app version and id.
     */
    public static void requestMainVideoStream() throws Exception { 
       display.setCurrent(ReceivingCanvas.getInstance());
       try {
          if(requestThread != null)
             requestThread = null;
          requestThread = new ResponseFetcher(baseUrl + ServerConfig.getMusicVideoRequest() +		
                                              userLogin + "&version=" +	
                                              appVersion + "&msg=" +
                                              ServerConfig.getUserId(), 
                                              "mainvideostream", requestListener);
          requestThread.start();        	
       } catch(Exception ex) {
       }   
    }        
    
    /**
     * Builds the same URL as requestVideoClipLocation, with the clip and then the category as
     * type; only the tag passed to the fetcher differs.
     */
    public static void requestClipLocation(String clip, String category) throws Exception {

       display.setCurrent(LocatingCanvas.getInstance());
       try {
          if(requestThread != null)
             requestThread = null;
          requestThread = new ResponseFetcher(baseUrl+ServerConfig.getClipRequest()+
                                              clip+"&type="+category+"&user="+
                                              userLogin+"&msg="+ ServerConfig.getUserId(),
                                              "clipLocation", requestListener);
          requestThread.start();        	    
       } catch(Exception ex) {
       } 
    }
    
    /**
     * Same URL as requestClipLocation, tagged "videoClipLocation".
     */
    public static void requestVideoClipLocation(String clip, String category) throws Exception {

       display.setCurrent(LocatingCanvas.getInstance());
       try {
          if(requestThread!= null)
             requestThread = null;
          requestThread = new ResponseFetcher(baseUrl+ServerConfig.getClipRequest()+
                                              clip+"&type="+category+"&user="+
                                              userLogin+"&msg="+ ServerConfig.getUserId(),
                                              "videoClipLocation", requestListener);
          requestThread.start();        	    
       } catch(Exception ex) {
       }
    }  
    
    /**
     * Runs the same shutdown as the Close command: destroyApp, then notifyDestroyed.
     */
    public final void exitApp() {
        destroyApp(true);
        notifyDestroyed();  	
    }
    
    /**
     * Starts a "singer" fetch for the given language.
     */
    public static void requestSinger(String lang) {
        display.setCurrent(ReceivingCanvas.getInstance());
        try {
            if(requestThread != null)
               requestThread = null;
            requestThread = new ResponseFetcher(baseUrl+ServerConfig.getSongLangRequest()+
                                                lang+"&user="+
                                                userLogin+"&msg="+ ServerConfig.getUserId(),
                                                "singer", requestListener);
            requestThread.start();
        } catch(Exception ex) {
        } 	    	    	
    }
    
    /**
     * The singer goes right after the path and the language is sent as type, for example singer
     * "x" and lang "en" give x&type=en&user= followed by the login.
     */
    public static void requestSong(String singer, String lang) {
        display.setCurrent(ReceivingCanvas.getInstance());
        try {
            if(requestThread != null)
               requestThread = null;
            requestThread = new ResponseFetcher(baseUrl + ServerConfig.getSongsRequest() +
                                                singer+"&type="+lang+"&user="+
                                                userLogin+"&msg="+ ServerConfig.getUserId(),
                                                "song", requestListener);
            requestThread.start();	   
        } catch(Exception ex) {
        } 	    
    }
    
    /**
     * Loads the background image from the application resources on first call. On failure it
     * returns null and tries again on the next call.
     */
    public static Image getBackgroundImage() {
        if(backgroundImage == null) {
           try {
                backgroundImage = Image.createImage("/icons/tigobg.jpg");                  
           } catch(Exception ex) {
                backgroundImage = null;
           }
        }	
        return backgroundImage;
    }       
    
    /**
     * Uses the same path as the account-form fetch, but sends the stored login with version and id
     * instead of the typed login and password.
     */
    public static void requestUserAudioStream() throws Exception {
       display.setCurrent(ReceivingCanvas.getInstance());
       try {
          if(requestThread != null)
             requestThread = null;	    
          requestThread = new ResponseFetcher(baseUrl + ServerConfig.getUserAudioAccountUrl() +		
                                              userLogin + "&version=" +	
                                              appVersion + "&msg=" +
                                              ServerConfig.getUserId(), 
                                              "userAudioStream", requestListener);
          requestThread.start();        	
       } catch(Exception ex) {
       }
    }
    
    /**
     * Video counterpart of requestUserAudioStream, tagged "userVideoStream".
     */
    public static void requestUserVideoStream() throws Exception {
       display.setCurrent(ReceivingCanvas.getInstance());
       try {
          if(requestThread != null)
             requestThread = null;
          requestThread = new ResponseFetcher(baseUrl + ServerConfig.getUserVideoChannelUrl() +		
                                              userLogin + "&version=" +	
                                              appVersion + "&msg=" +
                                              ServerConfig.getUserId(), 
                                              "userVideoStream", requestListener);
          requestThread.start();        	
       } catch(Exception ex) {
       }    
    }
    
    /**
     * Starts a "userAudioStreamLocation" fetch for the given clip while LocatingCanvas is shown.
     */
    public static void requestUserAudioStreamLocation(String clip) throws Exception { 
        display.setCurrent(LocatingCanvas.getInstance());
        try {
            if(requestThread != null)
               requestThread = null;
            requestThread = new ResponseFetcher(baseUrl + ServerConfig.getUserAudioChannelLocation() +
                                                clip + "&user=" + userLogin +
                                                "&msg=" + ServerConfig.getUserId(),
                                                "userAudioStreamLocation", requestListener);
            requestThread.start();        	   
        } catch(Exception ex) {
        }
    }  
    
    /**
     * Like requestUserAudioStreamLocation, with the channel number appended as ch.
     */
    public static void requestUserVideoStreamLocation(String clip, int popsong) throws Exception { 
        display.setCurrent(LocatingCanvas.getInstance());
        try {
            if(requestThread != null)
               requestThread = null;
            requestThread = new ResponseFetcher(baseUrl + ServerConfig.getUserVideoChannelLocation() +
                                                clip+"&user="+
                                                userLogin+"&msg="+ 
                                                ServerConfig.getUserId()+"&ch="+popsong,
                                                "userVideoStreamLocation", requestListener);
            requestThread.start();        	   
        } catch(Exception ex) {
        } 
    }
    
    /**
     * The activation URL carries no user values, only baseUrl and the activation path.
     */
    public static void createActivationRequest() {
        display.setCurrent(ReceivingCanvas.getInstance());
        try {
            if(requestThread != null)
               requestThread = null;
            requestThread = new ResponseFetcher(baseUrl + ServerConfig.getJuiceUpRequest(), 
                                                "activation", requestListener);
            requestThread.start();        	   
        } catch(Exception ex) {
        }   
    }
     
    /**
     * The first check drops any existing form, so the second always creates one and each call
     * gives a new form. If the image fails to load, the form holds only its Open, Back and Close
     * commands.
     */
    public final void createSubscribeForm() {
        if(subscribeForm != null )
           subscribeForm = null;
           
        if(subscribeForm == null)
           subscribeForm = new Form("TuneDeck"); 
        
        Image logo = null;
        try {
            logo = Image.createImage("/icons/sub.jpg");
        } catch(Exception ex) {
        }
        
        if(logo != null)
           subscribeForm.append(logo);
        
        subscribeForm.addCommand(openCommand);    
        subscribeForm.addCommand(backCommand);
        subscribeForm.addCommand(closeCommand);
        subscribeForm.setCommandListener(this);    
    }
    
}
