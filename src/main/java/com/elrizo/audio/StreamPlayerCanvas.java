/*
 * Plays an audio stream on a full-screen canvas, either by handing an rtsp URL to a single MMAPI
 * Player or by reading length-prefixed mp3 chunks from a plain socket on a background thread. In
 * socket mode run() buffers each chunk in memory, keeps it in a three-slot ring of byte streams
 * and alternates two Players, so one chunk plays while the next is prefetched and a third
 * downloads. playerUpdate() flags each chunk's end through endOfMedia, which run() polls before
 * switching players. setUrl() must precede startPlayback(); stopping goes through stopRequested,
 * playThread and waits on lock, which run() notifies as it exits.
 */
package com.elrizo.audio;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.SocketConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

/**
 * Canvas that plays an mp3 stream received over a socket in chunks,
 * alternating between two players.
 * If a stream starts with rtsp, then MMAPI RTSP below is used.
*/


public final class StreamPlayerCanvas extends Canvas
                    implements Runnable, CommandListener, PlayerListener {
  
    /**
     * The two players take turns: activePlayerName names the one that is playing, while the other
     * is null or holds the next chunk, realized and prefetched. Each is closed and set to null
     * once its partner has been started.
     */
    private Player firstPlayer;
    private Player secondPlayer;
    /**
     * Set in startPlayback() and cleared under lock by run() on its way out or by release(); a
     * non-null value tells stopAndWait(), release() and the command handler that a wait on lock
     * will be answered by a notify.
     */
    private Thread playThread; 
    // make lock object to synchronize but not against 'this', so that
    // other synchronized methods aren't blocked.
    private Object lock = new Object(); 
    /**
     * Set by the commands, stopAndWait(), release() and each error path of the socket mode; the
     * RTSP polling loop, the second-chunk download loop and the end of each main-loop turn check
     * it. Only startPlayback() clears it.
     */
    private boolean stopRequested;
    /**
     * Step of the 15-call animation cycle in statusForPosition(): 0 to 4 give frame "1", 5 to 9
     * frame "2", 10 to 14 frame "3". It is never reset, so the animation carries on across chunks
     * and across restarts.
     */
    private int statusCounter = 0;
    
    /**
     * Copied from getWidth() and getHeight() in paint() and reused by run() for its repaint
     * regions, so they stay 0 until the first paint.
     */
    private int canvasWidth = 0;
    private int canvasHeight = 0;
    /**
     * Static, so the icon loaded by one instance is shared; initResources() prefers the logo from
     * AirChordPlayer and falls back to a bundled resource.
     */
    private static Image drumsIcon = null;
    private static Image backgroundImage = null;
    
    // the streaming socket
    SocketConnection socket = null;
    // the input stream where sound comes from socket
    InputStream socketInput = null;
    // flags
    boolean initialLoad = true;
    
    /**
     * Only ever set to -1, so statusForPosition() uses it to skip a media time of -1, the value
     * MMAPI reports as TIME_UNKNOWN.
     */
    private long lastPosition = -1;
    private long mediaTime = -1;
    
    /**
     * "" before the first start, then "player1" or "player2"; run() compares it to choose which
     * player to wait on and which one to prepare.
     */
    private String activePlayerName = "";  
    
    private Display display;
    
   /**
    * Both commands are removed when run() starts and added back at the moment initialLoad is first
    * cleared, so they appear only after buffering ends or fails.
    */
   private Command backCommand = new Command("Back", Command.ITEM, 1);
   private Command closeCommand = new Command("Close", Command.ITEM, 1);
       
   private String streamUrl;
   /**
    * Either a message such as "buffering...42%" or "Connection error", or one of "1", "2", "3",
    * which paint() draws as an animation frame instead of text.
    */
   private String statusText;

   /**
    * True until the first chunk's player is started; that start is also where the default volume
    * is read into volumeLevel.
    */
   private boolean firstStart = true;
   private VolumeControl volumeControl;
   /**
    * Volume shared by both players: read from the first player at startup, changed by
    * adjustVolume() and applied to each player just before it starts. It holds what setLevel()
    * returned, which MMAPI clamps to 0 to 100.
    */
   private int volumeLevel;

   
   /**
    * Ring of three in-memory chunks that run() fills in turn, so the chunk playing, the chunk
    * prefetched and the newest download each have their own stream.
    */
   private InputStream streamOne = null;
   private InputStream streamTwo = null;
   private InputStream streamThree = null;
   private InputStream streamFour = null;
   /**
    * Second copy of the first chunk, read only by HeaderReader and dropped right after, so parsing
    * does not consume streamOne.
    */
   private InputStream headerStream = null;
   
   /**
    * Written by playerUpdate() when a socket-mode player reaches END_OF_MEDIA and by run() after
    * switching players; volatile so the polling loop in run() sees the listener's write.
    */
   private volatile boolean endOfMedia = false;  
   
    byte[] bufferOne = null;
    byte[] bufferTwo = null;
    byte[] bufferThree = null;
   
   /**
    * Owning MIDlet; used here only for exitApp() on Close.
    */
   AirChordPlayer midlet = null;
   private String titleText = null;
   /**
    * Title and artist from the first chunk's header, separated by two spaces; null until then, and
    * paint() hides it while initialLoad is set or when it starts with "forbidden".
    */
   public  String infoText = null;
   
   /**
    * isRtsp is fixed by setUrl() and selects the path taken in run(), in the lock waits and in
    * playerUpdate(); rtspActive keeps the RTSP polling loop in run() going.
    */
   private boolean isRtsp = false;
   private boolean rtspActive = false;
  
  /**
   * Loads the icon, registers this canvas as its own command listener and switches to full-screen
   * mode; setUrl() and setTitleText() still have to be called before startPlayback().
   */
  public StreamPlayerCanvas(AirChordPlayer airChordPlayer, 
          Display display ){

      this.midlet = airChordPlayer;
      this.display = display;
      this.initResources();
      this.setFullScreenMode(true);
      

  }
  
   /**
    * Only the icon is prepared here; the background image is fetched again on every paint(). A
    * failed resource load leaves drumsIcon null.
    */
   private void initResources(){
       
        drumsIcon = AirChordPlayer.getLogoImage();
       if( drumsIcon == null){
          try{
            drumsIcon = Image.createImage( "/icons/drums_001.png");
          }catch(Exception ex2){
              drumsIcon = null;
          }
        }
       
      
        this.setCommandListener(this);
      
   }
  
  
  
    /**
     * Back and Close share one teardown: flag the stop, release players and socket, wait for a
     * socket-mode play thread to finish, close anything left, then either return to AccountCanvas
     * for Back or exit the MIDlet for Close. Commands arriving for any other displayable are
     * ignored.
     */
    public final void commandAction(Command comm, Displayable disp){
    
      if( disp == this){
        if( comm == backCommand){

             // Set first so the play thread's loops see the stop before its players and socket
             // disappear under it.
             stopRequested = true;    
             try{

                 // If releasing fails part way, release() stops and closes whatever is left and
                 // also waits for a socket-mode play thread.
                 this.releasePlayers();
                        
             }catch(Exception ex4a){
                  try{
                    this.release();
                  }catch(Exception ex4b){
                    }
             }    
              
             // a play thread blocked on a stalled server ends when its socket closes
             this.closeStreams();
            // Only socket mode waits here, since the RTSP thread just polls stopRequested.
            // Checking playThread while holding lock keeps the notify from being missed, because
            // run() clears it and notifies in one synchronized block.
            if(!isRtsp){
              synchronized(lock) {
                  if (playThread != null) {
                      try{
                          lock.wait();
                      }catch(Exception ex5){
                        }
                  }
              } //synchronized
            }
             // Skipped when closeStreams() or run() has already closed and cleared these.
             try{
                 if( socketInput != null){
                      socketInput.close();
                      socketInput = null;
                 }
             }catch(Exception ex5a){
                 try{
                    this.release();
                  }catch(Exception ex6b){
                    }
                }
            try{
                 if( socket != null){
                     socket.close();
                     socket = null;
                 }
             }catch(Exception ex5b){
                 try{
                    this.release();
                  }catch(Exception ex6b){
                    }
                }
            // Which list AccountCanvas shows depends on AirChordPlayer.isAudioMode: the stream
            // list with StreamAccount when it is false, the user's clips with UserAccount when it
            // is true, and in that case the flag is cleared on the way back.
            if( !AirChordPlayer.isAudioMode ){
                AccountCanvas.setLoggedIn(true);
                AccountCanvas.setCurrentList( AirChordPlayer.audioStreamsList);
                AccountCanvas.setAccountType("StreamAccount");   
                display.setCurrent( AccountCanvas.getInstance() );
            }
            else{
                AirChordPlayer.isAudioMode = false;
                AccountCanvas.setLoggedIn(true);
                AccountCanvas.setCurrentList( AirChordPlayer.myAudioClipsList);
                AccountCanvas.setAccountType("UserAccount");   
                display.setCurrent( AccountCanvas.getInstance() );
            }
            
            
        }else if( comm == closeCommand){
            
              // Same teardown as Back, but ending in exitApp() instead of returning to
              // AccountCanvas.
              stopRequested = true;    
              try{

                  this.releasePlayers();
                        
              }catch(Exception ex4a){
                  try{
                    this.release();
                  }catch(Exception ex4b){
                    }
              }    
              
             // a play thread blocked on a stalled server ends when its socket closes
             this.closeStreams();
             if(!isRtsp){
              synchronized(lock) {
                  if (playThread != null) {
                      try{
                          lock.wait();
                      }catch(Exception ex5){
                        }
                  }
              } // synchronized
             }
             try{
                 if( socketInput != null){
                      socketInput.close();
                      socketInput = null;
                 }
             }catch(Exception ex5a){
                 try{
                    this.release();
                  }catch(Exception ex6b){
                    }
                }
            try{
                 if( socket != null){
                     socket.close();
                     socket = null;
                 }
             }catch(Exception ex5b){
                 try{
                    this.release();
                  }catch(Exception ex6b){
                    }
                }
           
             midlet.exitApp();
        }
      }
      

   }//end command action
  
   
    /**
     * @param url The url to set.
     */
    public final void setUrl(String url) {
        this.isRtsp = false;
        this.rtspActive = false;
        this.streamUrl = url;
        if( url.startsWith("rtsp")){
            isRtsp = true;
        }
    }
    
    /**
     * Stops any running play thread and waits for it, then starts a fresh run() on a new thread.
     * All of this happens while holding lock, so two calls cannot interleave; the wait inside
     * stopAndWait() releases the lock, letting the old thread reach its notify.
     */
    public final void startPlayback() {
   
      synchronized(lock) {
            stopAndWait();
            stopRequested = false;
            // Shown by paint() while initialLoad is true, until run() replaces it.
            statusText = "buffering...";
            playThread = new Thread(this);
            playThread.start();
    
      } // synchronized
    }

    /**
     * Returns once the current play thread has notified lock on its way out, or at once when none
     * is running. It closes nothing itself, so a play thread blocked in a socket read keeps the
     * caller waiting until data or an error arrives.
     */
    public final void stopAndWait() {
      synchronized(this.lock) {
            try {
              this.stopRequested = true;
              if (playThread != null) {
                this.lock.wait();
              }
            }catch(java.lang.InterruptedException ex1) {
            } 
        } 
    }

    /**
     * Redraws the whole screen each time: orange fill, background image, three white lines, icon
     * and title, then the parts that depend on initialLoad and statusText.
     */
    public final void paint(Graphics g){
        canvasWidth = this.getWidth();
        canvasHeight = this.getHeight();
        g.setColor(255,128,0);
        g.fillRect(0,0,canvasWidth,canvasHeight);
        
         
        // Fetched on every paint; a null image leaves the plain orange fill.
        backgroundImage  = AirChordPlayer.getBackgroundImage();
        if( backgroundImage != null){
            g.drawImage( backgroundImage, canvasWidth/2,     
                        canvasHeight/2, Graphics.VCENTER | Graphics.HCENTER );
            
            
        }
        
         g.setColor(255,255,255);
         g.drawLine( 0,        canvasHeight/2,   canvasWidth,  canvasHeight/2);
         g.drawLine( 0,        canvasHeight/2 - 5,   canvasWidth,  canvasHeight/2-5);
         g.drawLine( 0,        canvasHeight/2 -10,   canvasWidth,  canvasHeight/2-10);
        
         // The icon's top edge goes at (height - iconHeight) / 2, which centres it vertically; for
         // a 320 px screen and a 64 px icon that is y = 128.
         g.drawImage(drumsIcon,  canvasWidth/2,  (canvasHeight- drumsIcon.getHeight())/2, Graphics.TOP | Graphics.HCENTER);        
        
        Font font = Font.getFont( Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_MEDIUM );
        g.setFont(font);
        g.drawString( titleText, canvasWidth/2, canvasHeight/8, Graphics.TOP | Graphics.HCENTER);     
        
        Font smallFont = Font.getFont( Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL );
        g.setFont(smallFont);
        
        // The info line sits 20 px below the title, or 25 px on screens at least 240 px high.
        int offset = 20;
        if( this.canvasHeight >= 240 ){
            offset = 25;
        }
        
        // Track info is drawn only after buffering, and never when the text starts with
        // "forbidden".
        if( !this.initialLoad && infoText != null && !infoText.startsWith("forbidden")){
            g.drawString(infoText, canvasWidth/2, canvasHeight/8 + offset , Graphics.TOP | Graphics.HCENTER);
        }

        if( !this.initialLoad ){
           g.setFont(font);
           // The Options label appears together with the Back and Close commands, which run() adds
           // when it clears initialLoad.
           g.drawString( "Options",  10, canvasHeight - 30, Graphics.LEFT |Graphics.TOP);
        }
        

       
        g.setFont(smallFont);
        // During buffering statusText is a plain message, drawn in red just above the bar area.
        if( this.initialLoad ){
            g.setColor(255,0,0);
            g.drawString( statusText, canvasWidth/2, canvasHeight/2 + canvasHeight/3 - 5 , Graphics.TOP | Graphics.HCENTER );
        }
         g.setColor(255,0,0);
        // Frames "1", "2" and "3" each draw seven red bars canvasWidth/30 wide, spaced one bar
        // width apart from canvasWidth/4 + canvasWidth/30. Every bar ends 12 px below
        // canvasHeight/2 + canvasHeight/3, so only the heights change: frame "1" is 10, 8, 6, 4,
        // 6, 8, 10. On a 240 px wide screen the bars are 8 px wide at x = 68, 84, up to 164.
        if( this.statusText.equals("1")){
            g.fillRect( canvasWidth/4 +  canvasWidth/30, canvasHeight/2 + canvasHeight/3+2, canvasWidth/30 , 10);
            g.fillRect( canvasWidth/4 +  3*canvasWidth/30, canvasHeight/2 + canvasHeight/3+4, canvasWidth/30 , 8);
            g.fillRect( canvasWidth/4 +  5*canvasWidth/30, canvasHeight/2 + canvasHeight/3+6, canvasWidth/30 , 6);
            g.fillRect( canvasWidth/4 +  7*canvasWidth/30, canvasHeight/2 + canvasHeight/3+8, canvasWidth/30 , 4);
            g.fillRect( canvasWidth/4 +  9*canvasWidth/30, canvasHeight/2 + canvasHeight/3+6, canvasWidth/30 , 6);
            g.fillRect( canvasWidth/4 +  11*canvasWidth/30, canvasHeight/2 + canvasHeight/3+4, canvasWidth/30 , 8);
            g.fillRect( canvasWidth/4 +  13*canvasWidth/30, canvasHeight/2 + canvasHeight/3+2, canvasWidth/30 , 10);
      }else if( this.statusText.equals("2")){
            // Frame "2" moves the shortest bar one place right: heights 8, 10, 8, 6, 4, 6, 8.
            g.fillRect( canvasWidth/4+ canvasWidth/30, canvasHeight/2 + canvasHeight/3+4, canvasWidth/30 , 8);
            g.fillRect( canvasWidth/4 +  3*canvasWidth/30, canvasHeight/2 + canvasHeight/3+2, canvasWidth/30 , 10);
            g.fillRect( canvasWidth/4 +  5*canvasWidth/30, canvasHeight/2 + canvasHeight/3+4, canvasWidth/30 , 8);
            g.fillRect( canvasWidth/4 +  7*canvasWidth/30, canvasHeight/2 + canvasHeight/3+6, canvasWidth/30 , 6);
            g.fillRect( canvasWidth/4 +  9*canvasWidth/30, canvasHeight/2 + canvasHeight/3+8, canvasWidth/30 , 4);
            g.fillRect( canvasWidth/4 +  11*canvasWidth/30, canvasHeight/2 + canvasHeight/3+6, canvasWidth/30 , 6);
            g.fillRect( canvasWidth/4 +  13*canvasWidth/30, canvasHeight/2 + canvasHeight/3+4, canvasWidth/30 , 8);
      }else if( this.statusText.equals("3")){
 
            // Frame "3" moves the shortest bar one place left of centre: heights 8, 6, 4, 6, 8,
            // 10, 8.
            g.fillRect( canvasWidth/4 +  canvasWidth/30 , canvasHeight/2 + canvasHeight/3+4 , canvasWidth/30 , 8);
            g.fillRect( canvasWidth/4 +  3*canvasWidth/30, canvasHeight/2 + canvasHeight/3+6, canvasWidth/30 , 6);
            g.fillRect( canvasWidth/4 +  5*canvasWidth/30, canvasHeight/2 + canvasHeight/3+8, canvasWidth/30 , 4);
            g.fillRect( canvasWidth/4 +  7*canvasWidth/30, canvasHeight/2 + canvasHeight/3+6, canvasWidth/30 , 6);           g.fillRect( canvasWidth/4 +  9*canvasWidth/30, canvasHeight/2 + canvasHeight/3+4, canvasWidth/30 , 8);
            g.fillRect( canvasWidth/4 +  11*canvasWidth/30, canvasHeight/2 + canvasHeight/3+2, canvasWidth/30 , 10);
            g.fillRect( canvasWidth/4 +  13*canvasWidth/30, canvasHeight/2 + canvasHeight/3+4, canvasWidth/30 , 8);
      }
      
      // After buffering, a status starting with "buff" is the text playerUpdate() sets at the end
      // of a chunk; no bars match it, so the text takes their place.
      if( statusText.startsWith("buff") && !this.initialLoad){
            g.drawString(statusText,  canvasWidth/2, canvasHeight/2 + canvasHeight/3, Graphics.TOP | Graphics.HCENTER);
     }
    
    }

    /**
     * Body of the play thread. In RTSP mode it starts the stream and idles until stopRequested; in
     * socket mode it downloads the first chunk and reads track info from it, then loops: download
     * the next chunk, wait for the playing chunk to end, start the prefetched player, build and
     * prefetch a player for the new chunk. On the way out it closes players and socket, clears
     * playThread and notifies lock.
     */
    public final void run() {

      streamOne = null;
      streamTwo = null;
      streamThree = null;
      streamFour = null;
      firstPlayer = null;
      secondPlayer = null;
      
      // Removed so Back and Close are offered only once buffering has ended or failed.
      this.removeCommand(backCommand);
      this.removeCommand(closeCommand);
      
      // Per-run state is reset here because the same canvas can be started again after a stop.
      initialLoad = true;
      int index=0;
      // nextPlayerIndex names the ring slot the next player is built from; index, set to 2 before
      // the loop, names the slot that receives the next download.
      int nextPlayerIndex = 1;
      firstStart = true;
      this.activePlayerName = "";
      infoText = null;
      rtspActive = false;
      
      //check status in the screen
      this.repaint(0,0, canvasWidth, canvasHeight );
         
      if( isRtsp){
          this.rtspActive = true;
          startRtsp();
          
          // rtspActive is cleared only by setUrl() and at the top of run(), so in practice this
          // loop ends once stopRequested is set.
          while( rtspActive && !stopRequested ){
              //give some time to execute another thread
              try{
                 Thread.sleep( 20 );
              }catch(Exception ex){
                  // An interrupted sleep shows a one-second alert and the loop carries on.
                  Alert error = new Alert( "Warning","Error", null, null);
                  error.setTimeout(1000);
                  display.setCurrent( error);
              }
          }
      }else{
            try{
               // A failure to open the socket or its input stream skips the inner catches and
               // reaches the outer catch, which reports "Connection Error".
               socket = (SocketConnection) 
                Connector.open(  "socket://"+ this.streamUrl );
              if( socket != null){
                 socketInput = socket.openInputStream(); 
              }
              
              // percent counts progress steps across the first two chunks: 60 steps for the first
              // and 40 for the second.
              int read=0;
              int contentLength=0;
              int cnt = 0;
              int percent = 1;
              
              
                // first download
                // get header: size of content header
              ByteArrayOutputStream baos = new ByteArrayOutputStream();
              // Each chunk arrives as its byte count in ASCII digits and a '\n', followed by that
              // many bytes of mp3 data.
              StringBuffer line = new StringBuffer();
              try{ 
                 // This first byte is read directly rather than through readByte(), so an end of
                 // stream here is appended like a digit and left to the readByte() call below to
                 // report.
                 if ((read=socketInput.read()) == '\r'){
                         //no data available, disconnect
                        
                          try{
                               Thread.sleep(800);
                          }catch(Exception ex8){
                            }

                          stopRequested = true;    
                         try{

                            this.releasePlayers();
                        
                         }catch(Exception ex4a){
                            }    
                          try{
                                if( socketInput != null){
                                    socketInput.close();
                                    socketInput = null;
                                }
                            }catch(Exception ex5a){
                            }
                           try{
                                if( socket != null){
                                    socket.close();
                                    socket = null;
                                }
                            }catch(Exception ex5b){
                            }
                         if( initialLoad ){
                           this.addCommand( backCommand );
                           this.addCommand( closeCommand );
                         }
                      initialLoad = false;
                      statusText = "";
                      this.repaint(0, 0, canvasWidth, canvasHeight );
                      Alert error = new Alert( "Warning","Stream not available. Disconnected.", null, null);
                      error.setTimeout(1000);
                      display.setCurrent( error);
                      // Early return, so the shared cleanup at the end of run() is skipped;
                      // playThread is cleared and lock notified here instead.
                      synchronized(lock) {
                        playThread = null;
                        lock.notify(); // wake up threads waiting in stopAndWait()
                      }
                      return;
                  } else {
                    line.append((char)read);
                  }

                  // Digits are collected after the first one up to the '\n', which is dropped. Any
                  // other character, such as a '\r' before the '\n', makes parseInt() throw, which
                  // ends in the "disconnected" branch.
                  while ((read=readByte()) != '\n'){
                        line.append((char)read);
                  }
                
            
                contentLength = Integer.parseInt( line.toString() );
            
                 // The first chunk is read to its full length without checking stopRequested; a
                 // stop from elsewhere reaches it only through the socket being closed. A length
                 // of 0 skips the loop and yields an empty chunk.
                 while (cnt != contentLength ){
                
                
                    baos.write( readByte() );
                    cnt = cnt + 1;
                    // Each 1/60 of the chunk counts as one percent: with 6000 bytes the text
                    // changes at 100, 200 and so on up to 6000 bytes, showing 1% to 60% and
                    // leaving percent at 61. Under 60 bytes the first target rounds to 0, which
                    // the size never equals, so no percentage is shown.
                    if( baos.size() == (percent*contentLength/60) ){
                        statusText = "buffering..." + percent + "%"; 
                        this.repaint(0, canvasHeight/2, canvasWidth, canvasHeight );
                        percent = percent +1;
                    }

                  if (cnt >= contentLength){
                        break;
                  }
                } // while
      
            if( this.streamOne != null){
                streamOne = null;
            }
            // This chunk fills ring slot 1, from which the first player is later built.
            streamOne  = new ByteArrayInputStream(baos.toByteArray());
            
           // download a copy for header to get other info
             if( headerStream != null){
                headerStream = null;
            }
           // toByteArray() returns a fresh copy each time, so at this point the chunk is in memory
           // three times: in baos, behind streamOne and here.
           headerStream = new ByteArrayInputStream(baos.toByteArray());
          
          //get info from the header
          HeaderReader reader = null;
          // Header parsing is best effort: any failure leaves infoText null or holding only the
          // title, and playback goes on.
          try{
              reader = new HeaderReader(headerStream);
             reader.parse();
           
              infoText = TrackInfo.getTitle();
              infoText = infoText + "  ";
              infoText = infoText + TrackInfo.getArtist();
          }catch( Exception exinfo){
          }
          headerStream = null;
                 
        
            //next download for playback
         }//   try
     
        catch( IOException ioe ){
            // connection error
           stopRequested = true;    
           try{

              this.releasePlayers();
                        
           }catch(Exception ex9){
            }    
            try{
               if( socketInput != null){
                    socketInput.close();
                    socketInput = null;
                }
            }catch(Exception ex9a){
            }
            try{
              if( socket != null){
                    socket.close();
                    socket = null;
                }
            }catch(Exception ex9b){
            }
           if( initialLoad ){
               this.addCommand( backCommand );
               this.addCommand( closeCommand );
           }
           initialLoad = false;
           // An IOException here, including readByte()'s end of stream, is reported as a
           // connection error; other exceptions fall to the next catch.
           statusText = "Connection error";
           this.repaint(0, 0, canvasWidth, canvasHeight );
           synchronized(lock) {
             playThread = null;
             lock.notify(); // wake up threads waiting in stopAndWait()
           } 
           return;
        }catch( Exception ex10 ){
           // Any other failure in the first chunk, such as a null socketInput or an unparsable
           // length line, ends as "disconnected".
           stopRequested = true;    
           try{
              this.releasePlayers();
                        
           }catch(Exception ex11){
             }    
            try{
               if( socketInput != null){
                    socketInput.close();
                    socketInput = null;
                }
            }catch(Exception ex9a){
            }
            try{
              if( socket != null){
                    socket.close();
                    socket = null;
                }
            }catch(Exception ex9b){
            }
           if( initialLoad ){
              this.addCommand( backCommand );
              this.addCommand( closeCommand );
           }
           initialLoad = false;
           statusText = "disconnected";
           this.repaint(0, 0, canvasWidth, canvasHeight );
           synchronized(lock) {
             playThread = null;
             lock.notify(); // wake up threads waiting in stopAndWait()
           } 
           return;
        }catch( OutOfMemoryError ex10){
               // The first chunk is held whole in memory, so a chunk too large for the heap lands
               // here and is reported with an alert.
               stopRequested = true;    
               try{

                  this.releasePlayers();
                        
               }catch(Exception ex11){
                }    
              
               try{
               if( socketInput != null){
                    socketInput.close();
                    socketInput = null;
                }
               }catch(Exception ex9a){
               }
               try{
                   if( socket != null){
                        socket.close();
                        socket = null;
                    }
               }catch(Exception ex9b){
               }
           
           if( initialLoad ){
              this.addCommand( backCommand );
              this.addCommand( closeCommand );
           }
           initialLoad = false;
           statusText = "";
           this.repaint(0, 0, canvasWidth, canvasHeight );
           Alert error = new Alert( "Warning","Out of Memory",  null, null);
           error.setTimeout(1000);
           display.setCurrent( error);
           synchronized(lock) {
             playThread = null;
             lock.notify(); // wake up threads waiting in stopAndWait()
           } 
           return;
        }
        
      // The first download filled streamOne, so the loop's downloads start at slot 2.
      index = 2;
      this.repaint(0, 0, canvasWidth, canvasHeight );
      
      // Each turn downloads one chunk while the current player plays. Traced from the start: turn
      // 1 stores chunk 2 in streamTwo, starts player1 on streamOne and prefetches player2 on
      // streamTwo; turn 2 stores chunk 3 in streamThree, waits for chunk 1 to end, starts player2
      // and prefetches player1 on streamThree; turn 3 stores chunk 4 in streamOne, and so on. The
      // loop ends only through a break.
      while( true) {
            //following requests for content
       
            //first get the content header
        contentLength=0;
        cnt = 0;
        read =0;
        baos = new ByteArrayOutputStream();
        try{
            line = new StringBuffer();
            // Same header rules as the first chunk, but a '\r' here breaks out to the shared
            // cleanup after the loop instead of returning.
            if ((read=socketInput.read()) == '\r'){
                //disconnect
                
                            try{
                               Thread.sleep(800);
                            }catch(Exception ex11){
                            }

                          stopRequested = true;    
                         try{
                            this.releasePlayers();
                         }catch(Exception ex12){
                            }    
                          try{
                                if( socketInput != null){
                                    socketInput.close();
                                    socketInput = null;
                                }
                            }catch(Exception ex13a){
                            }
                           try{
                                if( socket != null){
                                    socket.close();
                                    socket = null;
                                }
                            }catch(Exception ex13b){
                            }
                         if( initialLoad ){
                              this.addCommand( backCommand );
                              this.addCommand( closeCommand );
                        }
                       
                        initialLoad = false;
                        statusText = "";
                        this.repaint(0, 0, canvasWidth, canvasHeight );
                        Alert error = new Alert( "Warning","Stream not available. Disconnected.", null, null);
                        error.setTimeout(1000);
                        display.setCurrent( error);
                        
                        break;
            } else {
                line.append((char)read);
            }
          
            while ((read=readByte()) != '\n'){
                line.append((char)read);
            }
            
            contentLength = Integer.parseInt( line.toString() );
            
            int percent2 = 1;
            // percent was left one past its last value; stepping it back lets the second chunk
            // continue from there. With the first chunk finished at 60%, a 4000-byte second chunk
            // shows 61% at 100 bytes up to 100% at 4000 bytes.
            percent = percent - 1;
            // Unlike the first chunk, this download also stops on stopRequested, leaving a partial
            // chunk; the turn then goes on to its stop check at the end.
            while (cnt != contentLength  && !this.stopRequested ){
                baos.write( readByte() );
                cnt = cnt + 1;
                // Percentages are shown only for the loop's first chunk; after it initialLoad is
                // false and later downloads run silently.
                if( initialLoad && baos.size() == (percent2*contentLength/40) ){
                      statusText = "buffering..." + (percent+ percent2) + "%"; 
                      this.repaint(0, canvasHeight/2, canvasWidth, canvasHeight );
                      percent2 = percent2 +1;
                }
                if (cnt >= contentLength){
                    break;
                }
            } // while
           
           }   // try   
           catch( IOException ioe ){
               // connection error
                stopRequested = true;    
                try{
                    this.releasePlayers();
                        
                }catch(Exception ex13){
                }    
                try{
                    if( socketInput != null){
                        socketInput.close();
                         socketInput = null;
                    }
                }catch(Exception ex14a){
                }
                try{
                     if( socket != null){
                          socket.close();
                          socket = null;
                     }
                }catch(Exception ex14b){
                }
               if( initialLoad ){
                      this.addCommand( backCommand );
                      this.addCommand( closeCommand );
               }
               initialLoad = false;
               statusText = "Connection error";
               this.repaint(0, 0, canvasWidth, canvasHeight );
               break;
            }catch(Exception ex15){
                stopRequested = true;    
                try{
                   this.releasePlayers();
                }catch(Exception ex16){
                }    
                try{
               if( socketInput != null){
                    socketInput.close();
                     socketInput = null;
                }
                }catch(Exception ex17a){
                }
               try{
                   if( socket != null){
                        socket.close();
                        socket = null;
                    }
               }catch(Exception ex17b){
                }
               if( initialLoad ){
                      this.addCommand( backCommand );
                      this.addCommand( closeCommand );
               }
               initialLoad = false;
               statusText = "disconnected";
               this.repaint(0, 0, canvasWidth, canvasHeight );
               break;       
            }catch( OutOfMemoryError ex20){
               stopRequested = true;    
               try{
                  this.releasePlayers();
               }catch(Exception ex21){
                }    
              try{
               if( socketInput != null){
                    socketInput.close();
                     socketInput = null;
                }
                }catch(Exception ex22a){
                }
               try{
                   if( socket != null){
                        socket.close();
                        socket = null;
                    }
               }catch(Exception ex22b){
                }
               if( initialLoad ){
                      this.addCommand( backCommand );
                      this.addCommand( closeCommand );
               }
               initialLoad = false;
               statusText = "";
               this.repaint(0, 0, canvasWidth, canvasHeight );
               break;       
             }
        
          
            // After the second chunk buffering is over: the commands appear and statusText becomes
            // frame "1" of the animation.
            if( initialLoad ){
                
                this.addCommand( backCommand );
                this.addCommand( closeCommand );
                statusText = "1";
                this.repaint(0, 0, canvasWidth, canvasHeight );
                 
            }
            initialLoad=false;
        
        
            //buffer next buffer to be read
            if( index == 1 ){
              // index moves 2, 3, 1, 2 and so on, so each download overwrites the slot filled
              // three turns earlier, whose player was closed in the turn before.
              if( streamOne != null){
                streamOne = null;
              }
              streamOne = new ByteArrayInputStream(baos.toByteArray());
              index = 2;
            }else if( index ==2){ 
              if( streamTwo != null){
                streamTwo = null;
              }
              streamTwo = new ByteArrayInputStream(baos.toByteArray());
             index = 3;
            }else if( index == 3){
                if( streamThree != null){
                    streamThree = null;
                }
                streamThree = new ByteArrayInputStream(baos.toByteArray());
                index = 1;
            }
            
            lastPosition = -1;
            mediaTime = 0;    

            try{  
                 // On turn 1 activePlayerName is still "", so neither branch runs and nothing is
                 // waited for.
                 if( firstPlayer != null && ( activePlayerName.equals("player1") ) ){
                    // Polls every 20 ms until playerUpdate() reports END_OF_MEDIA, advancing the
                    // level animation from the media time. If the players are closed or cleared
                    // from another thread meanwhile, the next poll throws and the catch below ends
                    // the loop as "disconnected".
                    while( !endOfMedia ){

                        mediaTime = firstPlayer.getMediaTime();
                        statusText = statusForPosition( mediaTime);   
                        this.repaint(0, canvasHeight/2 + canvasHeight/3 , canvasWidth, canvasHeight );
                        Thread.sleep( 20 );
                   }//while not end of media

                   // The waiting player gets volumeLevel just before it starts, so a change made
                   // with LEFT or RIGHT carries over to the next chunk.
                   volumeControl = (VolumeControl) secondPlayer.getControl("VolumeControl");
                   if( volumeControl != null){
                        volumeLevel = volumeControl.setLevel(volumeLevel);
                   }
                    secondPlayer.start();
                    activePlayerName = "player2";   

                    // endOfMedia is cleared only after the next player has started; the finished
                    // player is then closed and dropped, and a collection is requested.
                    endOfMedia = false;

                   //second player started
                   //clean up
                    firstPlayer.close();
                    firstPlayer = null;
                    System.gc();   
                }else if(  secondPlayer != null && ( activePlayerName.equals("player2" )) ){
                                  
                    // Mirror of the branch above with the two players' roles swapped.
                    while( !endOfMedia ){
                      mediaTime = secondPlayer.getMediaTime();
                      statusText = statusForPosition( mediaTime);   
                      this.repaint( 0, canvasHeight/2 + canvasHeight/3, canvasWidth, canvasHeight );
                      Thread.sleep( 20 );
                    }//not end of media

                    volumeControl = (VolumeControl) firstPlayer.getControl("VolumeControl");
                    if( volumeControl != null){
                        volumeLevel = volumeControl.setLevel( volumeLevel);
                    }

                
                    firstPlayer.start();
                    activePlayerName = "player1";   
                    endOfMedia = false;
                           
                    //first player started
                    //clean up and prepare next
                    secondPlayer.close();
                    secondPlayer = null;
                    System.gc();
      
                }
            }  catch( Exception exInitial ){
                  // Failures while waiting or switching players end playback with a "disconnected"
                  // status.
                  try{
                   this.releasePlayers();
                  } catch( Exception ex24){
                    }
                stopRequested = true;    
                try{
                  if( socketInput != null){
                      socketInput.close();
                      socketInput = null;
                  }
                }catch(Exception ex25a){
                }
                try{
                  if( socket != null){
                      socket.close();
                      socket = null;
                  }
                }catch(Exception ex25b){
                }
                if( initialLoad ){
                   this.addCommand( backCommand );
                   this.addCommand( closeCommand );
                }
                initialLoad = false;
                statusText = "disconnected";
                this.repaint(0, 0, canvasWidth, canvasHeight );
                break;
              }catch( OutOfMemoryError ex30){
                stopRequested = true;    
                try{
                    this.releasePlayers();
                }catch(Exception ex31){
                 }    
                try{
                    if( socketInput != null){
                        socketInput.close();
                        socketInput = null;
                    }
                }catch(Exception ex32a){
                }
                try{
                   if( socket != null){
                        socket.close();
                        socket = null;
                   }
                }catch(Exception ex32b){
                }
                if( initialLoad ){
                       this.addCommand( backCommand );
                       this.addCommand( closeCommand );
                }
                initialLoad = false;
                statusText = "";
                this.repaint(0, 0, canvasWidth, canvasHeight );
                Alert error = new Alert( "Warning","Out of Memory",  
                null, null);
                error.setTimeout(1000);
                display.setCurrent( error);
                break;
            }

            try{   
               // nextPlayerIndex walks the ring 1, 2, 3, 1 like index. The new player takes
               // whichever field is free; as traced above, after turn 1 exactly one is free, the
               // one closed while switching.
               if( nextPlayerIndex == 1){
                  if( firstPlayer == null){
                       // Manager.createPlayer() with an InputStream needs the content type, here
                       // fixed to audio/mpeg.
                       firstPlayer = Manager.createPlayer( this.streamOne, "audio/mpeg");
                  }else if( secondPlayer == null){
                        secondPlayer =Manager.createPlayer( this.streamOne, "audio/mpeg");
                  }
                  nextPlayerIndex = 2;
               }else if( nextPlayerIndex ==2){ 
                  if( firstPlayer == null){
                      firstPlayer = Manager.createPlayer( this.streamTwo, "audio/mpeg");
                  }else if( secondPlayer == null){
                      secondPlayer = Manager.createPlayer( this.streamTwo, "audio/mpeg");
                  }
                  nextPlayerIndex = 3;
               }else if( nextPlayerIndex == 3){
                  if( firstPlayer == null){
                          firstPlayer = Manager.createPlayer( this.streamThree, "audio/mpeg");
                  }else if( secondPlayer == null){ 
                     secondPlayer = Manager.createPlayer( this.streamThree, "audio/mpeg");
                  }
                  nextPlayerIndex = 1;
               }
            }catch( Exception ex17){
                    try{
                        this.releasePlayers();
                    } catch( Exception ex30){
                     }
                    stopRequested = true;    
                    try{
                       if( socketInput != null){
                              socketInput.close();
                              socketInput = null;
                            }
                    }catch(Exception ex31a){
                    }
                    try{
                      if( socket != null){
                          socket.close();
                          socket = null;
                      }
                    }catch(Exception ex31b){
                    }
                    if( initialLoad ){
                        this.addCommand( backCommand );
                        this.addCommand( closeCommand );
                    }
                    initialLoad = false;
                    statusText = "disconnected";
                    this.repaint( 0, 0 , canvasWidth, canvasHeight );
                    break;
            }catch( OutOfMemoryError ex30){
                    stopRequested = true;    
                    try{
                        this.releasePlayers();
                    }catch(Exception ex31){
                     }    
                    try{
                        if( socketInput != null){
                            socketInput.close();
                            socketInput = null;
                        }
                    }catch(Exception ex32a){
                    }
                    try{
                        if( socket != null){
                            socket.close();
                            socket = null;
                        }
                    }catch(Exception ex32b){
                    }
                    if( initialLoad ){
                           this.addCommand( backCommand );
                           this.addCommand( closeCommand );
                    }
                    initialLoad = false;
                    statusText = "";
                    this.repaint(0, 0, canvasWidth, canvasHeight );
                    Alert error = new Alert( "Warning","Out of Memory",  
                    null, null);
                    error.setTimeout(1000);
                    display.setCurrent( error);
                    break;
            }
                  
                  //realize first player
                try{  
                    // A player that is not the one playing is given this canvas as listener,
                    // realized and prefetched, so it can start without delay when the other ends;
                    // on later turns this branch prepares player1 while player2 plays.
                    if( firstPlayer != null && (!activePlayerName.equals("player1" ))){
                        firstPlayer.addPlayerListener( this );
                        firstPlayer.realize();
                        firstPlayer.prefetch();
                        // Only on turn 1: player1 starts at once with the device's default volume,
                        // which becomes volumeLevel, and player2 is built from the next ring slot
                        // and prefetched in the same turn, so two chunks are ready before the loop
                        // first waits.
                        if( this.firstStart ){
                            volumeControl = (VolumeControl) firstPlayer.getControl("VolumeControl");
                            if( volumeControl != null){
                                volumeLevel = volumeControl.getLevel();
                            }
                            firstPlayer.start();
                            firstStart = false;   
                            endOfMedia = false;
                            activePlayerName = "player1";
                              
                            //realize second player to prepare for playback
                            //but do not start yet
                            
                            if( nextPlayerIndex == 1){
                                if( secondPlayer == null){
                                    secondPlayer =Manager.createPlayer( this.streamOne, "audio/mpeg");
                                }
                                nextPlayerIndex = 2;
                            }else if( nextPlayerIndex ==2){ 
                                if( secondPlayer == null){
                                    secondPlayer = Manager.createPlayer( this.streamTwo, "audio/mpeg");
                                }
                                nextPlayerIndex = 3;
                            }else if( nextPlayerIndex == 3){
                                if( secondPlayer == null){ 
                                    secondPlayer = Manager.createPlayer( this.streamThree, "audio/mpeg");
                                }
                                 nextPlayerIndex = 1;
                            }
                               
                            secondPlayer.addPlayerListener( this );
                            secondPlayer.realize();
                            secondPlayer.prefetch();
                              
                           
                        }
                    } else if(secondPlayer != null && ( !activePlayerName.equals( "player2")) ){              
                        // On later turns this branch prepares player2 while player1 plays.
                        secondPlayer.addPlayerListener( this );
                        secondPlayer.realize();
                        secondPlayer.prefetch();
                    }               
               }catch( Exception exSec){
                    stopRequested = true;    
                    try{
                        this.releasePlayers();
                    }catch(Exception ex33){
                       }    
                     try{
                       if( socketInput != null){
                                socketInput.close();
                                socketInput = null;
                        }
                    }catch(Exception ex35a){
                    }
                    try{
                        if( socket != null){
                            socket.close();
                            socket = null;
                        }
                    }catch(Exception ex35b){
                    }
                    if( initialLoad ){
                        this.addCommand( backCommand );
                        this.addCommand( closeCommand );
                    }
                    initialLoad = false;
                    statusText = "disconnected";
                    this.repaint(0, 0, canvasWidth, canvasHeight );
                    break;
               }catch(OutOfMemoryError ex16){
                 stopRequested = true;    
                 try{
                         this.releasePlayers();
                 }catch(Exception ex17){
                  }    
                 try{
                     if( socketInput != null){
                           socketInput.close();
                           socketInput = null;
                       }
                 }catch(Exception ex18a){
                 }
                 try{
                      if( socket != null){
                          socket.close();
                          socket = null;
                     }
                  }catch(Exception ex18b){
                  }
                if( initialLoad ){
                        this.addCommand( backCommand );
                        this.addCommand( closeCommand );
                }
               initialLoad = false;
               statusText = "";
               this.repaint(0, 0, canvasWidth, canvasHeight );
               Alert error = new Alert( "Warning","Out of Memory",  
               null, null);
               error.setTimeout(1000);
               display.setCurrent( error);
               break;
              }
            
              if( initialLoad ){
                  this.addCommand( backCommand );
                  this.addCommand( closeCommand );
              }
              initialLoad=false;
              // Apart from the download above, the loop checks for a stop only here, at the end of
              // a full turn.
              if( stopRequested ){
                  break;
              }
              // Adds back the step taken off at the top of the turn, so percent stays where the
              // second chunk left it.
              percent = percent + 1;
        }//while big
      }catch(Exception exConnection){
          // Reached when opening the socket or its input stream fails, or when a step outside the
          // inner try blocks throws.
          statusText = "Connection Error";
          try{
              Thread.sleep(800);
          }catch(Exception ex40){
          }
          stopRequested = true;
          try{
              this.releasePlayers();
          }catch(Exception ex41){
          }
          try{
              if( socketInput != null){
                  socketInput.close();
                  socketInput = null;
              }
          }catch(Exception ex42a){
          }
          try{
              if( socket != null){
                  socket.close();
                  socket = null;
              }
          }catch(Exception ex42b){
          }
          if( initialLoad ){
              this.addCommand( backCommand );
              this.addCommand( closeCommand );
          }
          initialLoad = false;
          this.repaint(0, 0, canvasWidth, canvasHeight );
      }

      // Shared cleanup after the loop breaks or the outer catch runs; the early returns in the
      // first-chunk code skip it.
      try{
          this.releasePlayers();
      }catch(Exception ex){
       }    
      try{
               if( socketInput != null){
                    socketInput.close();
                    socketInput = null;
               }
          }catch(Exception ex21a){
          }
          try{
               if( socket != null){
                   socket.close();
                    socket = null;
                }
          }catch(Exception ex21b){
          }
     }//else not rtsp
    
        // Both RTSP and socket mode finish here: clearing playThread and notifying in one block on
        // lock is what lets stopAndWait(), release() and the command handler stop waiting.
        synchronized(lock) {
            playThread = null;
            lock.notify(); // wake up threads waiting in stopAndWait()
        } 
   } // run


 /**
  * LEFT and RIGHT game actions change the volume by 10 steps; other keys are ignored.
  */
 protected final void keyPressed(int keyCode){
        int act = getGameAction(keyCode);
        switch(act){
            case LEFT:
                    this.adjustVolume( -10 );
                    break;
            case RIGHT:
                    this.adjustVolume( +10 );
                    break;
         }
  }

 /**
  * Each player's own level is read, shifted and written back, so both players move by the same
  * step. volumeLevel keeps the level setLevel() returned, which MMAPI clamps to 0 to 100: at 95,
  * +10 gives 100.
  */
 private void adjustVolume( int increment ){
        if( firstPlayer!= null){
             volumeControl = (VolumeControl) firstPlayer.getControl("VolumeControl");
              if( volumeControl != null){
                     volumeLevel = volumeControl.getLevel();
                     volumeLevel = volumeLevel + increment;
                     volumeLevel = volumeControl.setLevel(volumeLevel);
              }
        }
        if( secondPlayer!= null){
             volumeControl = (VolumeControl) secondPlayer.getControl("VolumeControl");
              if( volumeControl != null){
                     volumeLevel = volumeControl.getLevel();
                     volumeLevel = volumeLevel + increment;
                     volumeLevel = volumeControl.setLevel(volumeLevel);
              }
        }
   }
 
    /**
     * Maps each poll of the playing player to an animation frame for paint(). Every call that gets
     * past the two early returns advances statusCounter one step, so with the 20 ms polling in
     * run() each frame lasts five polls.
     */
    private String statusForPosition( long position ){
    
       String text = "";
       String text1 = "1";
       String text2 = "2";
       String text3 = "3";
       
       
       // lastPosition is only ever -1, so this returns "" for an unknown media time; a position of
       // 0, before playback has moved, also gives "" and draws no bars.
       if(this.lastPosition == position ){
           return text;
       }
       if( position == 0){
         return text;
       }
     
       if( (statusCounter ==  0) || ( statusCounter == 1) || (statusCounter == 2) ||
           (statusCounter == 3) ||( statusCounter == 4) 
         ) {
              text = text1;
              statusCounter  = statusCounter + 1;
        }else if( (statusCounter ==  5) || ( statusCounter == 6) || (statusCounter == 7) ||
                ( statusCounter == 8) ||( statusCounter == 9) 
            ){
             text = text2;
             statusCounter  = statusCounter + 1;
        }else if( (statusCounter ==  10) || ( statusCounter == 11) || (statusCounter == 12) ||
                ( statusCounter == 13) ||( statusCounter == 14) 
            ){
              text = text3;
              // Wraps from 14 back to 0 to restart the cycle.
              statusCounter = (statusCounter == 14) ? 0 : statusCounter + 1;
        }
       return text;
    }
      

    /**
     * Stops the players if started and closes them, then drops every stream and buffer reference;
     * a player already CLOSED is only set to null. A MediaException from stop() leaves the
     * remaining fields as they were; callers either ignore it or fall back to release().
     */
    private void releasePlayers() throws MediaException{ 
        
      if( firstPlayer != null){
           if( firstPlayer.getState() == Player.STARTED){
               firstPlayer.stop();
               firstPlayer.close();
           }else if( firstPlayer.getState() == Player.PREFETCHED || firstPlayer.getState() == Player.REALIZED || firstPlayer.getState() == Player.UNREALIZED){
               firstPlayer.close();
           }
           firstPlayer = null;
      }
      
      if( secondPlayer != null){
            if( secondPlayer.getState() == Player.STARTED){
              secondPlayer.stop();
              secondPlayer.close();
            }else if( secondPlayer.getState() == Player.PREFETCHED || secondPlayer.getState() == Player.REALIZED || secondPlayer.getState() == Player.UNREALIZED){
              secondPlayer.close();
            }
          secondPlayer = null;
      }
      
      if(streamOne != null){
         streamOne = null;
      }
      if( streamTwo != null){
         streamTwo = null;
      }
      if(streamThree != null){
          streamThree = null;
      }  
      if(streamFour != null){
          streamFour = null;
      }  
      
      if(bufferOne != null){
         bufferOne = null;
      }
      if( bufferTwo != null){
         bufferTwo = null;
      }
      if(bufferThree != null){
          bufferThree = null;
      }  
    
    }
    
    /**
     * Stops and closes both players, in socket mode closes the socket and waits for the play
     * thread to leave run(), then clears streams, buffers and connection and notifies lock. The
     * wait on lock releases the monitor, so the play thread can enter its final synchronized
     * block.
     */
    public final void release() {
        stopRequested = true;    
      synchronized(lock) {
        
              if( firstPlayer != null){
                  try {
                    firstPlayer.stop();
                } catch (MediaException e) {
                    /* ignore */
                }
                firstPlayer.close();
                firstPlayer = null;
              }
              if( secondPlayer != null){
                try {
                     secondPlayer.stop();
                } catch (MediaException e) {
                    /* ignore */
                }
                secondPlayer.close();
                secondPlayer = null;
              }
              
           
               
           
            // Closing the socket first makes a blocked read in the play thread fail, so it can
            // reach the notify this wait depends on.
            if (!isRtsp && playThread != null) {
                 this.closeStreams();
                 try{
                    lock.wait();
                 }catch(Exception ex19){
                 }
            }
           
            
            if(streamOne != null){
                streamOne = null;
            }
            if( streamTwo != null){
                streamTwo = null;
            }
            if(streamThree != null){
               streamThree = null;
            }  
            if(streamFour != null){
                streamFour = null;
            }  
      
            if(bufferOne != null){
                bufferOne = null;
            }
            if( bufferTwo != null){
                bufferTwo = null;
            }
            if(bufferThree != null){
               bufferThree = null;
            }          
           
            try{
                if( socketInput != null){
                      socketInput.close();
                      socketInput = null;
              }
            }catch(java.io.IOException ex3b){
            }
            catch( Exception ex4){
            }
           
            try{
                 if( socket != null){
                      socket.close();
                      socket = null;
                 }
            }catch(java.io.IOException ex7b){
            }
            catch( Exception ex8){
            }
           
            // Cleared here as well, so waiters that arrive later do not wait for a thread this
            // call has already waited on.
            playThread = null;
            lock.notify(); // wake up threads waiting in stopAndWait()
      }// synchronized 
    }  
    
    /**
     * Reads the next byte of the stream; its end, before the end mark, is a connection error.
     */
    private int readByte() throws IOException{
        int read = socketInput.read();
        if( read == -1){
            throw new IOException("end of stream");
        }
        return read;
    }

    /**
     * Releases the players, then closes and clears the input stream and socket, ignoring any
     * failure. The command handler and release() call it to unblock the play thread before waiting
     * for it.
     */
    public final void closeStreams(){
        try{
        
           this.releasePlayers();
                        
        }catch(Exception ex4a){
        }    
        
        
        try{
                 if( socketInput != null){
                      socketInput.close();
                      socketInput = null;
                 }
          }catch(Exception ex5a){
          }
         try{
                 if( socket != null){
                      socket.close();
                      socket = null;
                 }
         }catch(Exception ex5b){
         }
          
    }
       
    /**
     * In RTSP mode player events only raise short alerts; in socket mode END_OF_MEDIA is the
     * signal run() waits for to switch players. Other events are ignored.
     */
    public final void playerUpdate(Player p, String event, Object eventData){  
          if( isRtsp){
              if( event == PlayerListener.SIZE_CHANGED ){
                   this.showMessage(" buffering ");
              } else if( event == PlayerListener.STARTED ){
                   this.showMessage(" starting audio ");
              }
          }else{
              // The "buffering..." text stays on screen until run() polls the next player and
              // replaces it with animation frames.
              if( event == PlayerListener.END_OF_MEDIA ){ 
                  endOfMedia = true;
                  statusText = "buffering...";
                  this.repaint(0, 0, canvasWidth, canvasHeight );
              }
          }
      
     }  
     
    /**
     * Must be non-null by the time paint() runs, as drawString() is given it directly.
     */
    public final void setTitleText( String title){
        this.titleText = title;
    }
            
    /**
     * Shows a one-second alert; when it times out the display returns to the screen that was
     * current before.
     */
    private void showMessage(String msg){

        Alert alert = new Alert("Message", msg, null, null);
        alert.setTimeout(1000);
        display.setCurrent(alert);
         
    }
      
    /**
     * Plays an rtsp URL through one MMAPI player and adds the commands whether it starts or fails.
     * The protocol check only chooses the wording of the failure alert; playback is attempted even
     * when rtsp is not listed.
     */
    private void startRtsp(){
        // stays true when the phone reports no protocols at all
        boolean supported = true;
        // Passing null asks for every protocol the device supports, across all content types.
        String[] types = Manager.getSupportedProtocols(null);
        int i;
        for (i=0;i<types.length;i++) {
            if (types[i].equals("rtsp")) {
                    supported = true;
                    break;
            }
            supported = false;
        } 
       
       
        try{
	     // The player fetches and streams the URL itself; run() only keeps the thread alive until
	     // stopRequested.
	     firstPlayer = Manager.createPlayer(this.streamUrl);
             
             firstPlayer.addPlayerListener( this );
	     firstPlayer.realize();
             // The default volume becomes volumeLevel, so LEFT and RIGHT start from it.
             volumeControl = (VolumeControl) firstPlayer.getControl("VolumeControl");
             if( volumeControl != null){
                 volumeLevel = volumeControl.getLevel();
             }
             if( initialLoad ){
                this.addCommand( backCommand );
                this.addCommand( closeCommand );
             
             }
             initialLoad = false;
             statusText = "";
             this.repaint(0, 0, canvasWidth, canvasHeight );
            
             firstPlayer.start();
             
             
       }catch(Exception ex1){
             try{
                  Thread.sleep(800);
              }catch(Exception ex6){
                }
            // Closing here means a failed start leaves no player behind for later cleanup.
            if( firstPlayer != null){
                firstPlayer.close();
                firstPlayer = null;
            }
            
            if( initialLoad ){
                this.addCommand( backCommand );
                this.addCommand( closeCommand );
            }
           initialLoad = false;
           statusText = "";
           this.repaint(0, 0, canvasWidth, canvasHeight );
           Alert alert = null;
           // "Not supported by phone" is shown only when the device listed protocols and rtsp was
           // not among them.
           if( !supported){ 
                alert = new Alert("Warning", "Not supported by phone", null, null);
           }else{ 
             alert = new Alert("Warning", "Connection Error", null, null);
           }
           alert.setTimeout(1000);
           display.setCurrent(alert);
    }       
  }

}
