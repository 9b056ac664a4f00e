/*
 * Plays a media stream on a full-screen canvas, using a worker thread that startStream launches.
 * For a plain address, the worker opens a TCP socket and reads length-prefixed items: two AMR
 * audio clips up front, then a mix of image frames and further clips. It keeps the clips in a ring
 * of four buffers and builds a new Player for the next clip each time playerUpdate reports end of
 * media. For an rtsp address, it gives the locator to a Player with direct video on this canvas
 * and tries the fallback address if that fails. The worker, the player's callbacks, paint and
 * commandAction all share the same fields; Back and Close end the worker by closing the socket or
 * clearing running.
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
import javax.microedition.media.control.VideoControl;
import javax.microedition.media.control.VolumeControl;

/**
 * StreamCanvas - J2ME canvas for streaming audio and video playback.
 */
public final class StreamCanvas extends Canvas implements Runnable,CommandListener,PlayerListener
{

    /**
     * Static, so every instance shares one player; releasePlayer, cleanup and the worker all close
     * it and set it to null.
     */
    private static Player mediaPlayer = null;
    private Display display = null;
    private String streamUrl=null;
    /**
     * Address tried by startPlayback when the rtsp address fails; Back resets it to null, so later
     * playback has no fallback until setFallbackUrl is called again.
     */
    private String backupUrl = null;
    private Command backCommand= new Command("Back",Command.ITEM,1);         
    private Command closeCommand= new Command("Close",Command.ITEM,1);
    private VolumeControl volumeControl = null;
    private int volumeLevel = 0;
    private VideoControl videoControl;
    /**
     * True means Back and Close are not yet attached; each site that adds them then sets it false,
     * so they are added once per run, and run removes them and sets it true again.
     */
    private boolean commandsAdded = true;
    private boolean videoReady = false;
    /**
     * Set per item in the frame loop: true when the item began with a line feed, so its bytes are
     * an AMR clip and not an image.
     */
    private boolean isAudioClip = false;
    /**
     * Taken from the last paint; run and startPlayback use them, and before the first paint both
     * are 0.
     */
    private int width = 0;
    private int height = 0;
    private String statusText="";
    private Image logoImage= null;
    /**
     * stream1 to stream4 form a ring of buffered AMR clips: index in run picks the slot to fill
     * and streamIndex picks the slot to play next.
     */
    private InputStream stream1= null;
    private InputStream stream2= null;
    private InputStream stream3= null;
    private InputStream stream4= null;

    private SocketConnection socket = null;
    private InputStream socketInput= null;
    private Thread worker= null;
    /**
     * Written by playerUpdate on the player's event thread and polled by the worker, hence
     * volatile; it triggers the switch to the next clip.
     */
    private volatile boolean endOfMedia= false;
    /**
     * Slot (1 to 4) of the clip to play next; it wraps from 4 back to 1.
     */
    private int streamIndex = 1;
    private Image frameImage= null;
    private AirChordPlayer parent = null;
    private String channelName = null;
    private static Image backgroundImage = null;
    private boolean volumeApplied = false;
    /**
     * Set when building or starting the next clip's player fails; while set, the frame loop does
     * not switch clips, and the next received audio clip clears it.
     */
    private boolean hasError = false;
    private boolean isRtsp = false;
    /**
     * Keeps the rtsp branch of run alive; Back clears it.
     */
    private boolean running = false;
    /**
     * Set by startPlayback just before start, so paint draws the rtsp channel screen.
     */
    private boolean showingChannel = false;
    /**
     * Constructor: sets up the screen in full screen mode
     */
    public StreamCanvas(AirChordPlayer parent,Display disp)
    {
    	this.parent = parent;
	    this.display=disp;
	    // Registers this canvas as its own command listener before Back and Close are ever added.
	    initUi();
	    setFullScreenMode(true);
    }

	/**
	 * Draws canvas
	 */
		 
  	public final void paint(Graphics g)
  	{  		
  		// Cached here because run and startPlayback position and repaint from these values.
  		width=getWidth();
        height=getHeight();
        Font font = Font.getFont( Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);

  		// Loading screen, shown until the first image frame starts playback.
  		if(!videoReady)
  		{
  			g.setColor(255, 128, 0);
  			g.fillRect(0,0,width,height);
  			backgroundImage= AirChordPlayer.getBackgroundImage();
  			if(backgroundImage!=null)
  				g.drawImage(backgroundImage,width/2,height/2,Graphics.HCENTER|Graphics.VCENTER);
  			g.setColor(255, 255,255);
  			g.drawLine(0,height/2,width,height/2);
  			g.drawLine(0,height/2-5,width,height/2-5);
			g.drawLine(0,height/2-10,width,height/2-10);

  			// Top edge at (height - logo height) / 2 vertically centres the logo, because the
  			// anchor is TOP.
  			g.drawImage(logoImage,width/2,(height-logoImage.getHeight())/2,Graphics.TOP|Graphics.HCENTER);
  			g.setFont(font);
            if(channelName!=null)
            	g.drawString(channelName,width/2,height/8,Graphics.TOP|Graphics.HCENTER);
            
 			// commandsAdded is false once Back and Close are attached, so the Options label
 			// appears only then.
 			if(!commandsAdded)
 				g.drawString("Options",10,height-30,Graphics.TOP|Graphics.LEFT);

  			g.setColor(255, 0,0);
  			g.setFont(Font.getFont( Font.FACE_MONOSPACE, Font.STYLE_PLAIN,Font.SIZE_SMALL));
  			// Status and buffering text is drawn only before the commands are attached; after that
  			// the loading screen shows just the Options label.
  			if(commandsAdded)
  				g.drawString(statusText,width/2,height/2+height/3-5,Graphics.TOP|Graphics.HCENTER);
  		}

  		g.setFont(font);
  		// rtsp screen: drawn over the loading screen; it shows the error text only when hasError
  		// is set.
  		if(showingChannel)
  		{
  			g.setColor(255, 128, 0);
  			g.fillRect(0,0,width,height);
  			backgroundImage= AirChordPlayer.getBackgroundImage();
  			if(backgroundImage!=null)
  				g.drawImage(backgroundImage,width/2,height/2,Graphics.HCENTER|Graphics.VCENTER);
  			g.setColor(255, 255,255);
  			if(hasError)
  				g.drawString(statusText,width/2,height/2,Graphics.TOP|Graphics.HCENTER);
  			g.drawString("Channel: "+channelName,10,height-60,Graphics.TOP|Graphics.LEFT);
  			g.drawString("Options",10,height-30,Graphics.TOP|Graphics.LEFT);

  		}
  		
  		// Covers the whole screen and centres the last decoded frame over the background.
  		if(videoReady)
        {
        	g.setColor(255, 128, 0);
  			g.fillRect(0,0,width,height);
  			backgroundImage= AirChordPlayer.getBackgroundImage();
  			if(backgroundImage!=null)
  				g.drawImage(backgroundImage,width/2,height/2,Graphics.HCENTER|Graphics.VCENTER);
  			
        	// frameImage stays null when a frame failed to decode; the exception from getHeight is
        	// swallowed and only the background and label are drawn.
        	try{
        		int frameHeight=frameImage.getHeight();
        		int frameWidth=frameImage.getWidth();
        		g.drawImage(frameImage,(width-frameWidth)/2,(height-frameHeight)/2,Graphics.LEFT|Graphics.TOP);
        	  }
        	  catch(Exception ex){}

        	g.setColor(255, 255, 255);
            g.drawString("Options",10,height-30,Graphics.TOP|Graphics.LEFT);
        }
  		
  	}

   	/**
	 * Initializes the gui application
	 */
	
 	private void initUi()
  	{
 		statusText="please wait...";
		// Falls back to the bundled icon when the main class supplies no logo.
		logoImage= AirChordPlayer.getLogoImage();
		if(logoImage==null)
		{
			try{
				logoImage=Image.createImage("/icons/drums_001.png");
			}
			catch(Exception ex)
			{
				logoImage=null;
			}
		}
	    this.setCommandListener(this); 
  	}

  	/**
	 * Closes and deletes media player
	 * @throws MediaException 
	 */
	
  	private void releasePlayer()  throws MediaException
  	{
  		//Release the player and drop the buffered streams
  		if(mediaPlayer!=null)
		{
  			// A started player is stopped before it is closed; a player in any other listed state
  			// is just closed.
  			if(mediaPlayer.getState()==Player.STARTED)
			{
  				mediaPlayer.stop();
  				mediaPlayer.close();
		    }
  			else if(mediaPlayer.getState()==Player.PREFETCHED || mediaPlayer.getState()==Player.REALIZED || mediaPlayer.getState()==Player.UNREALIZED)
  			{
  				mediaPlayer.close();
  			}
  			// The reference is cleared even when the player was already closed, so later code sees
  			// no player.
  			mediaPlayer=null;
		}
		// The clip buffers are only dropped, not closed; closing a ByteArrayInputStream has no
		// effect, so this is enough to free them.
		if(stream1!=null)
		{
			stream1=null;
		}
		if(stream2!=null)
		{
			stream2=null;
		}
		
		if(stream3!=null)
		{
			stream3=null;
		}
		
		if(stream4!=null)
		{
			stream4=null;
		}
		
  	}

  	/**
  	 * Reads the next byte of the stream; its end, before the end mark, is a connection error.
  	 */
  	private int readByte() throws IOException
  	{
  		// Used for every read after the first byte of an item, so a connection that ends mid-item
  		// raises an error instead of adding -1 to the data.
  		int data = socketInput.read();
  		if(data == -1)
  			throw new IOException("end of stream");
  		return data;
  	}

  	/**
  	 * Stream a video clip
  	 */
  	
  	public final void run()
	{
     // Slot that the next received audio clip is stored in; it is set to 3 once the first two
     // clips fill slots 1 and 2.
     int index=0;
 	 statusText="please wait...";
 	 stream1=null;
	 stream2=null;
	 stream3=null;
	 stream4=null;
	 mediaPlayer=null;
     commandsAdded=true;
     streamIndex=1;
     // Removing the commands matches commandsAdded being reset to true, so a new run attaches them
     // again exactly once.
     removeCommand(backCommand);
     removeCommand(closeCommand);
     videoReady=false;
     volumeApplied=false;
     running = false;
     showingChannel = false;
 	 repaint(0,0,width,height);

 	 //Regular socket stream:
 	 if(!isRtsp)
 	 { try
      {
          // Plain addresses are host:port text that is prefixed with the socket scheme.
          socket = (SocketConnection)Connector.open("socket://"+streamUrl);

          if(socket!=null)
              socketInput = socket.openInputStream();

          String lengthStr = "";
          int data = 0;
          ByteArrayOutputStream buffer = new ByteArrayOutputStream();
          int counter = 0;
          int ratio =1;
          int size =0;

           try
           {

               //Length of the first clip, terminated by a line feed
               StringBuffer bufstr = new StringBuffer();
               //Check if an empty connection is returned
               if (  (data = socketInput.read()) == 0x0d ) //"\r"
               {
            	   repaint(0,0,width,height);
            	   try{
            		   Thread.sleep(800);
            	   }catch(Exception ex){}
            	   try{
                	   releasePlayer();
                   }catch(Exception ex){}

            	   try{
 	      				if(socketInput!=null)
 	      				{
 	      					socketInput.close();
 	      					socketInput=null;
 	      				}
 	      			}catch(Exception ex) {}

	      			try {
	      				if(socket!=null)
 	      				{
	      					socket.close();
 	      					socket=null;
 	      				}
	      			}catch(Exception ex) {}

	      			// Back and Close are attached here so the user can leave the warning screen.
	      			if(commandsAdded)
	      			{
		      			addCommand(backCommand);
		      			addCommand(closeCommand);
	      			}
	      			commandsAdded=false;
	      			//Alert warning message
	      			Alert stopMsg = new Alert("Warning",
	   	                   "Stream not available. Disconnected.",null,null);
		  			stopMsg.setTimeout(1000);// time in ms
		  			display.setCurrent(stopMsg);
		  			// Returning here skips the closing steps at the end of the socket branch,
		  			// which is fine because both were already closed above.
		  			return;
               }
               else
               	   bufstr.append((char)data);

	                   //Read length until line feed
	                   while ( (data = readByte()) != 0x0a)  //"\n"
	               {
	                   bufstr.append((char)data);
	               }
            	   
	               lengthStr= bufstr.toString();

	               //Reads the first clip
	               counter=0;
	               // A non-numeric length throws NumberFormatException, which the catch below
	               // handles as a disconnect.
	               size=Integer.parseInt(lengthStr);
	               while(counter!=size)
	               { buffer.write(readByte());
	                   counter++;
	                   // Progress moves 1% for each 1/50 of the clip; for size 1000 the thresholds
	                   // are 20, 40 … 1000 bytes, showing 1% to 50%.
	                   if(buffer.size()==(ratio*size/50))
	                   {
	                       statusText="buffering..."+ratio+"%";
	                       repaint(0,height/2,width,height);
	                         ratio++;
	                   }
	                   if(counter>=size)
	                       break;
	               }

	               if(stream1!=null)
	            	   stream1=null;

	               //Keep the first clip
	               stream1 = new ByteArrayInputStream(buffer.toByteArray());

	             //Reads the second clip
	               StringBuffer buf2 = new StringBuffer();
	               buffer = new ByteArrayOutputStream();
	               counter = 0;
	                  while ( (data = readByte()) != 0x0a)
	               {
	                  buf2.append((char)data);
	               }
	               lengthStr= buf2.toString();
	               size=Integer.parseInt(lengthStr);
	               int ratio1=1;
	               // For a size of at least 50, all 50 thresholds are hit and ratio ends at 51;
	               // cutting it to 50 makes the second clip show 51% to 100%.
	               ratio=ratio-1;
	               //Loads the second clip, continuing the buffering percentage
	               while(counter!=size)
	               {  buffer.write(readByte());
	                   counter++;
	                   if(buffer.size()==(ratio1*size/50))
	                   {
	                       statusText="buffering..."+(ratio1+ratio)+"%";
	                       repaint(0,height/2,width,height);
	                       ratio1++;
	                   }
	                   if(counter>=size)
	                       break;
	               }

	               if(stream2!=null)
	            	   stream2=null;
	               
	               //Keep the second clip
	               stream2 = new ByteArrayInputStream(buffer.toByteArray());

	               //Prepares the first clip in the media player
	               index=3;
	      	        statusText="starting video";
	      	  		repaint(0,height/2,width,height);
			  		// The first clip is only prepared here; it starts when the first image frame
			  		// arrives.
			  		mediaPlayer=Manager.createPlayer(stream1,"audio/amr");
			        mediaPlayer.realize();
			        mediaPlayer.prefetch();
           }
           catch (Exception e)
           {
                // After this handler, control still reaches the frame loop; with socketInput null,
                // the first read throws and the loop's handler breaks out.
                if(mediaPlayer!=null)
                {
                    mediaPlayer.close();
                    mediaPlayer=null;
                }
                try{
     				if(socketInput!=null)
     				{
     					socketInput.close();
     					socketInput=null;
     				}
     			}catch(Exception ex) {}

     			try {
     				if(socket!=null)
 					{
     					socket.close();
     					socket=null;
 					}
     			}catch(Exception ex) {}

     			if(commandsAdded)
     			{
	      			addCommand(backCommand);
	      			addCommand(closeCommand);
      			}
      			commandsAdded=false;
      			//Alert warning
      			Alert stopMsg = new Alert("Warning",
                       "disconnected",null,null);
      			stopMsg.setTimeout(1000);// time in ms
      			display.setCurrent(stopMsg);
           }
           catch(OutOfMemoryError on)
           {
                if(mediaPlayer!=null)
                {
                    mediaPlayer.close();
                    mediaPlayer=null;
                }
                try{
     				if(socketInput!=null)
     				{
     					socketInput.close();
     					socketInput=null;
     				}
     			}catch(Exception ex) {}

     			try {
     				if(socket!=null)
 					{
     					socket.close();
     					socket=null;
 					}
     			}catch(Exception ex) {}

     			if(commandsAdded)
     			{
	      			addCommand(backCommand);
	      			addCommand(closeCommand);
      			}
      			commandsAdded=false;
      			//Alert warning
      			Alert stopMsg = new Alert("Warning",
                       "Out of Memory",null,null);
      			stopMsg.setTimeout(1000);// time in ms
      			display.setCurrent(stopMsg);
           }

			        // Each item is an optional leading line feed (which marks an audio clip), then
			        // a decimal length, a line feed, and that many bytes.
			        while(true)
			        {
			            //Reads the following frames and clips
			        	isAudioClip=false;
			        	buffer = new ByteArrayOutputStream();

			            counter=0;
			            try
			            {
			                StringBuffer buf2 = new StringBuffer();
			                //A leading line feed marks an audio clip instead of an image frame
			                if ( (data = socketInput.read()) == 0x0a)
			                {
			                	isAudioClip = true;
			                }
			                else
			                	{
			                    isAudioClip=false;
			                    buf2.append((char)data);
			                    }

			                //Read frame length information
			                while ( (data = readByte()) != 0x0a)
			                {
			                    buf2.append((char)data);
			                }
			                lengthStr= buf2.toString();
			                size=Integer.parseInt(lengthStr);
			                // Reads exactly size bytes; unlike the first two clips, no buffering
			                // progress is shown.
			                while(counter!=size)
			                {
			                    data = readByte();
			                    buffer.write(data);
			                    counter++;
			                }

			                //Load the data into the image
			                if(!isAudioClip)
			                {
			                if(frameImage!=null)
			                   frameImage=null;
			                try{
			                	// Decoding failures are ignored and frameImage stays null, so
			                	// paint shows no frame.
			                	frameImage = Image.createImage(buffer.toByteArray(),0,buffer.size());
			                  }
			                catch(Exception ex){}

			                    //Start playback on the first frame
			                    if(!videoReady)
			                    {
			                        mediaPlayer.addPlayerListener(this);
			                        if(!volumeApplied)
			                        {
			                        	mediaPlayer.start();
			                            streamIndex=2;
			                            // The player's own starting volume is saved, so each later
			                            // player is set to the same level.
			                            volumeControl =
			                            (VolumeControl)mediaPlayer.getControl("VolumeControl");
			                            if (volumeControl != null)
			                            {    
		                                	volumeLevel = volumeControl.getLevel();
			                            }
		                            }
			                        else
			                        {
			                        	streamIndex=2;
		                            	volumeControl =
		                            	(VolumeControl)mediaPlayer.getControl("VolumeControl");
			                            if (volumeControl!= null)
			                            {      
			                                volumeLevel = volumeControl.setLevel(volumeLevel);
			                            }
			                            mediaPlayer.start();
		                        	}
			                        videoReady=true;
			                    }
			                    // Short pause before the redraw between frames.
			                    Thread.sleep(20);
			                    //redraw the screen
			                    repaint(0,0,width,height);
			                }
			                if(commandsAdded)
			                {
				      			addCommand(backCommand);
				      			addCommand(closeCommand);
			      			}
			      			commandsAdded=false;
			            }
			            catch (Exception e) {

			                if(mediaPlayer!=null)
			                {
			                    mediaPlayer.close();
			                    mediaPlayer=null;
			                }
			                try{
			     				if(socketInput!=null)
			     				{
			     					socketInput.close();
			     					socketInput=null;
			     				}
			     			}catch(Exception ex) {}

			     			try {
			     				if(socket!=null)
			 					{
			     					socket.close();
			     					socket=null;
			 					}
			     			}catch(Exception ex) {}

			     			if(commandsAdded)
			     			{
				      			addCommand(backCommand);
				      			addCommand(closeCommand);
			      			}
			      			commandsAdded=false;
			                break;
			            }catch(OutOfMemoryError on)
				        {
			            	if(mediaPlayer!=null)
			                {
			                    mediaPlayer.close();
			                    mediaPlayer=null;
			                }
			                try{
			     				if(socketInput!=null)
			     				{
			     					socketInput.close();
			     					socketInput=null;
			     				}
			     			}catch(Exception ex) {}

			     			try {
			     				if(socket!=null)
			 					{
			     					socket.close();
			     					socket=null;
			 					}
			     			}catch(Exception ex) {}

			     			if(commandsAdded)
			     			{
				      			addCommand(backCommand);
				      			addCommand(closeCommand);
			      			}
			      			commandsAdded=false;
			      			//Alert warning
			      			Alert stopMsg = new Alert("Warning",
		      	                   "Out of Memory",null,null);
			      			stopMsg.setTimeout(1000);// time in ms
			      			display.setCurrent(stopMsg);
			      			break;
				         }
			        	// Runs after each item: once the current clip has ended, the next slot is
			        	// played, unless an earlier switch failed.
			        	if(endOfMedia && videoReady && !hasError)
			        	{
			        		// The finished player is closed before the next one is built.
			        		if(mediaPlayer!=null)
			                {
			                    mediaPlayer.close();
			                    mediaPlayer=null;
			                }

			                try
			                {
			                        // Ring advance, e.g. streamIndex 3 plays stream3 and becomes
			                        // 4; after slot 4 it wraps to 1. An empty slot leaves
			                        // mediaPlayer null and the index unchanged.
			                        if(streamIndex ==1)
			                        {
			                            if(stream1!=null)
			                            {
			                                mediaPlayer = Manager.createPlayer(stream1, "audio/amr");
			                                streamIndex=2;
			                        }
			                        }
			                        else if(streamIndex ==2)
			                        {
			                            if(stream2!=null)
			                            {
			                                mediaPlayer = Manager.createPlayer(stream2,"audio/amr");
			                                streamIndex=3;
			                            }
			                        }
			                        else if(streamIndex ==3)
			                        {
			                            if(stream3!=null)
			                            {
			                                mediaPlayer = Manager.createPlayer(stream3,"audio/amr");
			                                streamIndex=4;
			                        }
			                }
			                else if(streamIndex==4)
			                {
			                    if(stream4!=null)
			                    {
			                        mediaPlayer = Manager.createPlayer(stream4,"audio/amr");
				                    streamIndex=1;
			                    }
			                }
			                    

			                }
			                catch(Exception e)
			                {
			                    // On failure the index still advances, so the failing slot is
			                    // skipped on the next attempt.
			                    if(streamIndex==4)
			                        streamIndex=1;
			                    else
			                    {
			                        if(streamIndex<4)
			                            streamIndex++;
			                    }
			                    hasError=true;
			                }
			                if(!hasError)
			                {
				                try{
				                   
				                    // A null player (empty slot) makes realize throw, which sets
				                    // hasError and leaves endOfMedia true.
				                    mediaPlayer.realize();
				                    mediaPlayer.addPlayerListener(this);
	                                volumeControl =
	                                (VolumeControl)mediaPlayer.getControl("VolumeControl");
	                                if (volumeControl!= null)
	                                {      
	                                // Carries the saved level over; setLevel returns the level
	                                // actually set, which is stored back.
	                                volumeLevel = volumeControl.setLevel(volumeLevel);
	                                }
				         			mediaPlayer.prefetch();
				         			Thread.sleep(20);
				         			mediaPlayer.start();
				         			// Cleared only after start succeeds, so the next end-of-media
				         			// event triggers the next switch.
				         			endOfMedia = false;

				         		} 
				         		catch(Exception e)
				         		{
				          			// endOfMedia stays true, so once an audio clip clears hasError
				          			// the switch is tried again.
				          			hasError=true;
				                    endOfMedia=true;
				         		}
            			    	catch(OutOfMemoryError on)
				                {
            			    		if(mediaPlayer!=null)
            			    		{
            			    			mediaPlayer.close();
            			                mediaPlayer=null;
									}
            			    		try{
            			     				if(socketInput!=null)
            			     				{
            			     					socketInput.close();
            			     					socketInput=null;
            			     				}
            			     			}catch(Exception ex) {}

            			     			try {
            			     				if(socket!=null)
            			 					{
            			     					socket.close();
            			     					socket=null;
            			 					}
            			     			}catch(Exception ex) {}

            			     			if(commandsAdded)
            			     			{
            				      			addCommand(backCommand);
            				      			addCommand(closeCommand);
            			      			}
            			      			commandsAdded=false;
            			      			//Alert warning
            			      			Alert stopMsg = new Alert("Warning",
            		      	                   "Out of Memory",null,null);
            			      			stopMsg.setTimeout(1000);// time in ms
            			      			display.setCurrent(stopMsg);
            				    	 }
				         		
			                }
			        	}

                        // Stores the clip and then blocks until the playing clip ends, so reading
                        // stays one clip ahead of playback.
                        if(isAudioClip)
                        {
                        
                            // A new clip is available, so switching may be retried.
                            hasError=false;

                            // Slots fill in the order 3, 4, 1, 2, 3 … after the first two clips,
                            // one step ahead of streamIndex.
                            if(index ==1)
			                {
                                if(stream1!=null)
				            	   stream1=null;
			        			stream1 = new ByteArrayInputStream(buffer.toByteArray());
			                	index=2;
                            }
			                else if(index ==2)
			                {
                                if(stream2!=null)
				            	   stream2=null;
			        			stream2 = new ByteArrayInputStream(buffer.toByteArray());
			                	index=3;
                            }
			                else if(index ==3)
			                {
			                    if(stream3!=null)
				            	   stream3=null;
			        			stream3 = new ByteArrayInputStream(buffer.toByteArray());
			                	index=4;
			                }
			                else if(index ==4)
			                {
			                   if(stream4!=null)
				            	   stream4=null;
			        			stream4 = new ByteArrayInputStream(buffer.toByteArray());
			                	index=1;
			                }
			                
			               	// Back and Close set socketInput to null, which also ends this wait.
			               	while(!endOfMedia && socketInput != null) // Back and Close close the stream
			                {
			                	Thread.sleep(50);
			                }
		                	// Same switch as above but without checking for empty slots; a failure
		                	// advances streamIndex and sets hasError.
		                	if(endOfMedia)
			                {
			                	if(mediaPlayer!=null) {
	
		                        mediaPlayer.close();
			                    mediaPlayer=null;
			                    }

			                    try {

			                        if(streamIndex ==1)
			                        {
			                            mediaPlayer = Manager.createPlayer(stream1,"audio/amr");
			                            streamIndex=2;
			                        }
			                        else if(streamIndex ==2)
			                        {
			                            mediaPlayer = Manager.createPlayer(stream2,"audio/amr");
			                            streamIndex=3;
			                        }
			                        else if(streamIndex ==3)
			                        {
			                            mediaPlayer = Manager.createPlayer(stream3,"audio/amr");
			                            streamIndex=4;
			                        }
			                        else if(streamIndex ==4)
			                        {

			                            mediaPlayer = Manager.createPlayer(stream4,"audio/amr");
			                            streamIndex=1;
			                        }
			                    }
			                    catch(Exception e)
			                    {
			                        if(streamIndex==4)
			                            streamIndex=1;
			                        else
			                        {
			                            if(streamIndex<4)
			                                streamIndex++;
			                        }

			                        hasError=true;
			                    }
			                    if(!hasError)
			                    {
			                    	try{
			                       
			                        // The prepare and start sequence matches the one above,
			                        // carrying the volume over to the new player.
			                        mediaPlayer.realize();
			                        mediaPlayer.addPlayerListener(this);
		                            volumeControl =
		                            (VolumeControl)mediaPlayer.getControl("VolumeControl");
		                            if (volumeControl != null)
		                            {      
		                                volumeLevel = volumeControl.setLevel(volumeLevel);
			                        }
									mediaPlayer.prefetch();
					         		Thread.sleep(20);
					         		mediaPlayer.start();
					         		endOfMedia=false;

					         		}catch(Exception e)  
					         		{
					         			// Leaves endOfMedia true for the retry that follows the
					         			// next audio clip.
					         			hasError=true;
					                    endOfMedia=true;
			                     	}
			                   	    catch(OutOfMemoryError on)
				                    {
	                			   	    if(mediaPlayer!=null) {

	                	                 mediaPlayer.close();
     			                         mediaPlayer=null;
	                                    }
	                                    try{
	         			     				if(socketInput!=null)
	         			     				{
	         			     					socketInput.close();
	         			     					socketInput=null;
	         			     				}
	         			     			}catch(Exception ex) {}

	         			     			try {
	         			     				if(socket!=null)
	         			 					{
	         			     					socket.close();
	         			     					socket=null;
	         			 					}
	         			     			}catch(Exception ex) {}

	         			     			if(commandsAdded)
	         			     			{
	         				      			addCommand(backCommand);
	         				      			addCommand(closeCommand);
	         			      			 }
	         			      			commandsAdded=false;
	         			      			//Alert warning
	         			      			Alert stopMsg = new Alert("Warning",
	         		      	                   "Out of Memory",null,null);
	         			      			stopMsg.setTimeout(1000);// time in ms
	         			      			display.setCurrent(stopMsg);
	           						}
                           }
		               }

		                isAudioClip=false;
                       }
                    
			                // Attaches Back and Close after the first item, once per run.
			                if(commandsAdded)
			                {
				      			addCommand(backCommand);
				      			addCommand(closeCommand);
			      			}
			      			commandsAdded=false;
			        }
         }
         catch (Exception e)   {
    		    	//Alert warning message
    		    	try{
    		    		Thread.sleep(800);
    		    	}catch(Exception ex){}
    		    	   if(commandsAdded)
      		    	   {
	    		    	    addCommand(backCommand);
		      				addCommand(closeCommand);
      		    	   }
      		    	   commandsAdded=false;
	      			   
	      			   //Alert message
	  		           Alert stopMsg = new Alert("Warning",
	   	                    "Connection Error",null,null);
	  		           stopMsg.setTimeout(1000);  // time in ms
	  		           display.setCurrent(stopMsg);
	  		           repaint(0,0,width,height);

         }

         // Final close for every path out of the socket branch except the early return.
         try{
 			    if(socketInput!=null)
 			    {
 				    socketInput.close();
 				    socketInput=null;
 			    }
 		      }catch(Exception ex) {}

 		     try {
 			    if(socket!=null)
 					{
 				      socket.close();
 					  socket=null;
 						 }
 	  		}catch(Exception ex) {}
	}
 	else
 	{
 		//Streams rtsp without a regular socket connection.
 			running = true;
 			startPlayback();
 			// Polls running every 20 ms; only Back clears it, while Close exits the application.
 			while(running)
 			{ 				
		        try { Thread.sleep(20); }
		        catch (Exception e) 
		        {
	        		//Warning
	        		Alert stopMsg = new Alert("Warning",
           	                   "Error",null,null);
	      			stopMsg.setTimeout(1000);// time in ms
	      			display.setCurrent(stopMsg);
		        }

  			}
  	 		
 	}
	}

  	/**
  	 * Only commands fired on this canvas are handled.
  	 */
  	public final void commandAction(Command com, Displayable d)
  	{
  	    if (d == this)
  	    {
  	            if (com == backCommand)
  	            {
  	            	  // Stops the rtsp loop and drops the fallback, so the next stream starts
  	            	  // without one.
  	            	  running = false;
  	            	  backupUrl = null;
  	            	  //Exits the video Clip play screen
  	            	  try{
              		
  	            		     // If releasing fails, cleanup repeats the whole teardown; its own
  	            		     // failures are ignored.
  	            		     releasePlayer();
                      } catch(Exception ex){
  	            		      try{
  	            		    	     cleanup();
  	            		      }catch(Exception ex1){}
  	            	  }
  	            	  try{
     					      // Closing the input makes a blocked read in the worker fail, which
     					      // ends the frame loop.
     					      if(socketInput!=null)
     					      {
     						      socketInput.close();
     						      socketInput=null;
     					      }
 			          }catch(Exception ex)
  	            	  {
 			        	   try{
  	            		     cleanup();
  	            		   }catch(Exception ex1){} 
 			          }

  	            	  try {
  		  				 if(socket!=null)
  		  				 {
  		  					    socket.close();
  		  					    socket=null;
  		  				 }
            	      }catch(Exception ex) 
            	      {
            	    	 try{
  	            		     cleanup();
  	            		   }catch(Exception ex1){}  
            	      }

  	            	// Returns to the account list; in audio mode it also resets that flag and
  	            	// switches to the user's clip list.
  	            	if(!AirChordPlayer.isAudioMode)
	                  {
	  	            	  AccountCanvas.setLoggedIn(true);
	  	            	  AccountCanvas.setCurrentList(AirChordPlayer.videoSongsList);
	  	            	  AccountCanvas.setAccountType("VideoStreamAccount");
	  	            	  display.setCurrent(AccountCanvas.getInstance());
	                  }
	                  else
	                  {
	                	  AirChordPlayer.isAudioMode = false;
	                	  AccountCanvas.setLoggedIn(true);
	                	  AccountCanvas.setCurrentList(AirChordPlayer.myVideoClipsList);
	                	  AccountCanvas.setAccountType("UserVideoAccount");
		  	              display.setCurrent(AccountCanvas.getInstance());
	                  }
  	            }
  	            else if (com == closeCommand)
  	            {
  	    
  	            	  try{
              		
  	            		     releasePlayer();
                      } catch(Exception ex){
  	            		      try{
  	            		    	     cleanup();
  	            		      }catch(Exception ex1){}
  	            	  }
  	            	  try{
     					     if(socketInput!=null)
     					     {
     						     socketInput.close();
     						     socketInput=null;
     					     }
 			          }catch(Exception ex)
  	            	  {
 			        	   try{
  	            		     cleanup();
  	            		   }catch(Exception ex1){} 
 			          }

  	            	  try {
  		  				 if(socket!=null)
  		  				 {
  		  					    socket.close();
  		  					    socket=null;
  		  				 }
            	      }catch(Exception ex) 
            	      {
            	    	 try{
  	            		     cleanup();
  	            		   }catch(Exception ex1){}  
            	      }
  	                  // Close tears down the same resources as Back, then exits instead of
  	                  // navigating.
  	                  parent.exitApp();
  	            }
  	    }
  	}

  	/**
	 * Cleans up the media player resources.
	 */
  	public final void cleanup()
  	{

  			     // Stops before closing; stop failures are ignored so the close still happens.
  			     if(mediaPlayer!=null)
  			     {
  				   try{
  					     mediaPlayer.stop();
  				     }
  			   	     catch(MediaException e)
  			   	     { }
  			      }
  			      if(mediaPlayer !=null)
  			      {
  			        mediaPlayer.close();
  			        mediaPlayer=null;
  			      }
                  // The player is already null here, so releasePlayer only drops the buffered
                  // clips.
                  try{
  	            		     releasePlayer();
                 } catch(Exception ex){}
                 try{
				     if(socketInput!=null)
				     {
					     socketInput.close();
					     socketInput=null;
				     }
		          }catch(IOException ex)
		          {

		          }catch(Exception ex){}
		          try {
			  				 if(socket!=null)
			  				 {
			  					socket.close();
			  					socket=null;
			  				 }
       	         }catch(IOException ex) {

       	         }catch(Exception e) {}

  		  		// Dropping the reference does not stop the thread; it ends when the socket closes
  		  		// or running is cleared.
  		  		if(worker!=null)
  		  			worker=null;
  	}

  	/**
  	 * Same teardown as cleanup, except the buffered clips are kept.
  	 */
  	private void stopResources() 
  	{

        if(mediaPlayer!=null)
  			     {
  				   try{
  					     mediaPlayer.stop();
  				     }
  				     catch(MediaException e)
  			   		 { }
  			     }
  			     if(mediaPlayer !=null)
  			     {
  			        mediaPlayer.close();
  			        mediaPlayer=null;
  			     }

                 try{
				     if(socketInput!=null)
				     {
					     socketInput.close();
					     socketInput=null;
				     }
		         }catch(Exception ex){}

		         try {
					 if(socket!=null)
					 {
						socket.close();
						socket=null;
					 }
        	     }catch(Exception e) {}
        	     
  		  		if(worker!=null)
  		  			worker=null;
   }

  	/**
  	 * Streams audio/video clip on a new thread.
  	 * @param file
  	 */
  	public final void startStream(String file)
  	{
  		// A locator starting with "rtsp" goes to the Player; anything else is read as a socket
  		// address.
  		isRtsp=false;
  		running = false;
	    streamUrl=file;

	    if(file.startsWith("rtsp"))
	    {
	    	isRtsp=true;
	    }

	    
  		if(worker!=null)
		worker=null;
  		// Each call starts a new worker on this canvas's run method.
  		worker = new Thread(this);
  		worker.start();
  	}


  /**
   * Adjusts the media player volume level
   */
  	protected final void keyPressed(int keyCode)
  	{
  		// Game actions map keys to directions, so LEFT and RIGHT cover both arrow keys and their
  		// equivalents.
  		int action = getGameAction(keyCode);

  		if ((action == LEFT))
  		{
  			adjustVolume(-10);
  		} else
  		{
  			if ((action == RIGHT))
  			{				
  				adjustVolume(10);
  			}
  		}
  	}
  	
  	/**
  	 * Adjusts the media players volume level
  	 * @param level
  	 */
  	private void adjustVolume(int level)
  	{
  		VolumeControl volControl;
  		// Volume changes only while a player is playing; other key presses are ignored.
  		if ((mediaPlayer != null) && (mediaPlayer.getState() == Player.STARTED))
  		{
  			volControl = (VolumeControl) mediaPlayer.getControl("VolumeControl");
  			if (volControl != null)
  			{     
  				volumeLevel = volControl.getLevel();   
  				volumeLevel += level;
  				// setLevel clamps to 0–100 and returns the applied level, e.g. 95 + 10 asks for
  				// 105 and stores 100.
  				volumeLevel = volControl.setLevel(volumeLevel);
  			}
  		}
  	}
  	
  	/**
  	 * Stops playing and closes audio clip.
  	 */
  	public final void shutdown()
  	{
  		stopResources();
  		if (mediaPlayer != null)
  		{
  			mediaPlayer.close();
  			mediaPlayer = null;
  		}
  	}

  	
  	public final void playerUpdate(Player player, String event, Object eventData)
  	{
  		// Progress alerts are shown only for rtsp playback.
  		if(isRtsp)
  		{
  			if (event == PlayerListener.SIZE_CHANGED)
	  		{
  				showMessage(" buffering "); //Buffering
  				
	  		} else if (event == PlayerListener.STARTED)
	  		{
	  			showMessage(" starting video "); //Media playing
	  		}
  		}
  		// Handled for both modes; the socket worker polls this flag to chain the next clip.
  		if (event == PlayerListener.END_OF_MEDIA)
  		{
  			endOfMedia = true;
  		}
  	}

  	/**
	 * Closes all streams.
	 */
  	
 	public final void closeStream()
 	{
 		// Each close is attempted separately, so one failure does not stop the others.
 		try{
			     releasePlayer();

	    }catch(Exception ex) {}
		
  		try{
		     if(socketInput!=null)
		      {
			     socketInput.close();
			     socketInput=null;
		      }
   	      }catch(Exception ex) {}
 	      try {
	  		   if(socket!=null)
	  		   {
		 		  socket.close();
		 		  socket=null;
	  		   }
 	      }catch(Exception ex) {}

 	}

 	/**
	 * Sets the channel name shown on screen.
	 */
 	public final void setChannelName(String channel)
  	{
	    // Shown by paint on both the loading screen and the rtsp screen.
	    channelName=channel;
  	}

	/**
	 * Displays a message using an "Alert"
	 * @param message is the message to display.
	 */
 	private void showMessage(String message)
  	{
	    
 		
		// The alert replaces the canvas for one second, after which the display returns to the
		// previous screen.
		Alert stopMsg = new Alert("Message",
	              message,null,null);
		stopMsg.setTimeout(1000);// time in ms
		display.setCurrent(stopMsg);
		
  	}

	/**
	 * Prepares and starts the rtsp player, falling back to the backup address
	 */
 	private void startPlayback()
  	{
  		hasError = false;
  		int frameWidth=0;
  		int frameHeight=0;
  		 // Checks whether the device lists rtsp, to choose the error message if playback fails.
  		 String[] protocols = Manager.getSupportedProtocols(null);
  		 boolean hasRtsp =true;

  		 // Ends true only if "rtsp" is listed or the list is empty; for {"http","rtsp"} the first
  		 // entry sets false and the second sets true.
  		 for (int p=0; p<protocols.length; p++) {
  		     if (protocols[p].equals("rtsp")) {
  		    	 hasRtsp =true;
  		         break;
  		     }
  		     hasRtsp =false;
  		 }
      try
      {
	      // Any failure from here to start drops to the fallback attempt with backupUrl.
	      mediaPlayer = Manager.createPlayer(streamUrl); //throws IOException, MediaException
	      mediaPlayer.addPlayerListener(this);
	      mediaPlayer.realize();
	      
		  videoControl = (VideoControl) mediaPlayer.getControl("VideoControl");

		  if (videoControl!= null)
		  {
		      // Video is drawn directly on this canvas, above whatever paint draws.
		      videoControl.initDisplayMode(VideoControl.USE_DIRECT_VIDEO,this);
  		      int sourceWidth=videoControl.getSourceWidth();
		      int sourceHeight=videoControl.getSourceHeight();
		      
	  		  // Example: width 320 and source width 176 give frameWidth 72, so x is 36; at width
	  		  // 240 a 176 source gives 32, so x is 8; 3gp addresses are placed at the corner.
	  		  if(width>=240) //Centers video in the screen
	  		  {
	  			if((width>sourceWidth))
	  				frameWidth=(width-sourceWidth)/2;
	  			if((height>sourceHeight))
	  				frameHeight=(height-sourceHeight)/2;
	  			
	  			if(!streamUrl.endsWith("3gp"))
	  			{
	  				if(width==240)
	  					videoControl.setDisplayLocation(frameWidth/4,frameHeight/4);
	  				else videoControl.setDisplayLocation(frameWidth/2,frameHeight/2);
	  			}
	  			else videoControl.setDisplayLocation(0,0);
	  		  }
	  		  else videoControl.setDisplayLocation(0,0);
		      videoControl.setVisible(true);
		  }
		      
          // The player's initial level is remembered for adjustVolume.
          volumeControl =
              (VolumeControl)mediaPlayer.getControl("VolumeControl");
          if (volumeControl != null)
          {       
              volumeLevel = volumeControl.getLevel();
          }

          if(commandsAdded)
          {          			
	            addCommand(backCommand);
	            addCommand(closeCommand);		      
          }
          commandsAdded=false;
          // Set before start, so paint shows the channel screen behind the video.
          showingChannel = true;
          repaint(0,0,width,height);
          mediaPlayer.start();	    
          
      }
      catch (Exception e)
      {
    	  // Waits before retrying; a null backupUrl makes createPlayer throw, which leads straight
    	  // to the error handling below.
    	  try{
      		Thread.sleep(800);
      	  }catch(Exception ex){}
      	  if(mediaPlayer!=null)
      	  {
      			mediaPlayer.close();
			    mediaPlayer=null;
      	  }
      	  try {
		      // Same setup as above, using the fallback address.
		      mediaPlayer = Manager.createPlayer(backupUrl); //throws IOException, MediaException
		      mediaPlayer.addPlayerListener(this);
		      mediaPlayer.realize();
		      
			  videoControl = (VideoControl) mediaPlayer.getControl("VideoControl");

			  if (videoControl!= null)
			  {
			      videoControl.initDisplayMode(VideoControl.USE_DIRECT_VIDEO,this);
			      
	  		      int sourceWidth=videoControl.getSourceWidth();
			      int sourceHeight=videoControl.getSourceHeight();
			      
		  		  if(width>=240) //Centers video in the screen
		  		  {
		  			if((width>sourceWidth))
		  				frameWidth=(width-sourceWidth)/2;
		  			if((height>sourceHeight))
		  				frameHeight=(height-sourceHeight)/2;
		  			
		  			if(!backupUrl.endsWith("3gp"))
		  			{
		  				if(width==240)
		  					videoControl.setDisplayLocation(frameWidth/4,frameHeight/4);
		  				else videoControl.setDisplayLocation(frameWidth/2,frameHeight/2);
		  			}
		  			else videoControl.setDisplayLocation(0,0);
		  		  }
		  		  else videoControl.setDisplayLocation(0,0);
			      videoControl.setVisible(true);
			  }
			      
	          volumeControl =
	              (VolumeControl)mediaPlayer.getControl("VolumeControl");
	          if (volumeControl != null)
	          {                		
	              volumeLevel = volumeControl.getLevel();
	          }
	          if(commandsAdded)
	          { 
		            addCommand(backCommand);
		            addCommand(closeCommand);		      
	          }
	          commandsAdded=false;
	          showingChannel = true;
	          repaint(0,0,width,height);
	          mediaPlayer.start();    

			} catch (Exception e1) 
  	       	  {
				  	    try {
      		    		   Thread.sleep(800);
      	  				} catch(Exception ex){}
      	  				if(mediaPlayer!=null)
      	  				{
      			   		   mediaPlayer.close();
      			           mediaPlayer=null;
      	  				}

						if(commandsAdded)
						{
							addCommand(backCommand);
							addCommand(closeCommand);
					    }
						commandsAdded=false;
						
						// With no fallback, the alert says whether rtsp is missing on the device
						// or the connection failed.
						if(backupUrl==null)
						{    Alert stopMsg = null;
							 if(!hasRtsp)
							 {
								 stopMsg = new Alert("Warning",
										  "Not supported by phone",null,null);
							 }
							 else
							 stopMsg = new Alert("Warning",
					               "Connection Error",null,null);
							 stopMsg.setTimeout(1000);// time in ms
							 display.setCurrent(stopMsg);
						}
						
						else {
							// When a fallback was set, the error shows on the canvas through
							// statusText and hasError instead of an alert.
							if(!hasRtsp)
							 {
								 statusText = "not supported";
							 }
							else
							 statusText = "connection error";
							hasError = true;									
							repaint(0,0,width,height);
						}
				  }
  	       
      } 
  	}

  	/**
	 * Sets the address tried when the main stream fails
	 */
 	
 	public final void setFallbackUrl(String url)
 	{
 		// Read by startPlayback only after the main address fails.
 		this.backupUrl = url;
 	}
 	public final void clearFallbackUrl()
 	{
 		backupUrl = null;
 	}
}
