/*
 * Downloads a 3GPP clip over HTTP into memory, builds a media player from the bytes and plays it
 * on this full-screen canvas, showing download progress while loading. open stores the URL and
 * starts a thread that runs run. run releases any previous player, calls download, then realizes,
 * sizes, prefetches and starts the new player, and finally restores the commands. The player is a
 * static field shared with the static helpers releasePlayer and stopPlayer. Back and Close set
 * stopRequested and release the player, playerUpdate restarts the clip at end of media so it
 * loops, and the Left and Right keys change the volume.
 */
package com.elrizo.audio;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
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

public final class VideoPlayerCanvas extends Canvas implements Runnable, CommandListener, PlayerListener
{
	private Display display;
 	private String url = null;
	/**
	 * Static, so one player is shared by every instance and by the static helpers; null means no
	 * clip is loaded.
	 */
	private static Player player = null;
	private VideoControl videoControl;
	/**
	 * Guards replacement of the thread in open, resume and cancel, and release of the player in
	 * release and cancel.
	 */
	private Object lock = new Object();

	private Command backCommand = new Command("Back", Command.ITEM, 1);
	private Command playCommand = new Command("Play", Command.ITEM, 1);
	/**
	 * In MIDP a lower priority value means more important, so with 10 against 1 Pause ranks below
	 * the other commands.
	 */
	private Command pauseCommand = new Command("Pause",Command.ITEM, 10);
	private Command closeCommand = new Command("Close",Command.ITEM, 1);


	/**
	 * Captured in the constructor and used by run as upper bounds for the video display size.
	 */
	private int canvasWidth,canvasHeight;
	private Image icon = null;

	private Thread thread = null;

	private VolumeControl volumeControl;
	/**
	 * Last volume level read from the VolumeControl; it is reapplied each time the clip loops.
	 */
	private int volume;

	private boolean loading = false;
	/**
	 * Size from the last paint, used as the repaint region; both are zero until the first paint.
	 */
	private int width = 0;
	private int height = 0;

	/**
	 * Becomes true once the player is prefetched; paint then covers the logo view and shows only
	 * the clip and Options labels.
	 */
	private boolean ready = false;
	/**
	 * Set by Back, Close and cancel. run checks it so that playback is not started and cancel is
	 * called at the end.
	 */
	private boolean stopRequested = false;
	private String progressText = null;

	private String clipName = null;

	private AirChordPlayer midlet = null;
	private static Image background = null;

	public VideoPlayerCanvas(AirChordPlayer _midlet,Display _display)
	{
		midlet = _midlet;
		display = _display;
		// Read before setFullScreenMode is called at the end of the constructor, so these hold the
		// normal-mode canvas size.
		canvasWidth = this.getWidth();
		canvasHeight = this.getHeight();

		icon = AirChordPlayer.getLogoImage();
		if (icon == null)
		{
			try 
			{
				icon = Image.createImage("/icons/drums_001.png");
		
			} catch (Exception e) 
			{
				icon = null;
			}
		
		}
		initListener();
		this.setFullScreenMode(true);
	}

	public void paint(Graphics g)
	{

		width = getWidth();
		height = getHeight();
		g.setColor(255, 128, 0);
		g.fillRect(0,0,width,height);

		background = AirChordPlayer.getBackgroundImage();
		if(background != null)
			g.drawImage(background, width/2, height/2, Graphics.VCENTER | Graphics.HCENTER);
		g.setColor(255, 255, 255);
		g.drawLine(0, height/2, width, height/2);
		g.drawLine(0, height/2 - 5, width, height/2 - 5);
		g.drawLine(0, height/2 - 10, width, height/2 - 10);
		// The top of the icon is placed at (height - iconHeight) / 2 so that it is vertically
		// centred; a 320-pixel canvas with a 40-pixel icon gives y=140.
		g.drawImage(icon, width/2, (height-icon.getHeight())/2, Graphics.TOP | Graphics.HCENTER);
		g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN,
		Font.SIZE_MEDIUM));
		if(clipName != null)
		{
			g.drawString(clipName, width/2, height/8, Graphics.TOP | Graphics.HCENTER);
		}
		// Once the clip is ready, the background is redrawn over the logo, lines and title,
		// leaving only the clip and Options labels near the bottom.
		if(ready == true)
		{
			g.setColor(255, 128, 0);
			g.fillRect(0,0,width,height);
			
			if(background != null)
				g.drawImage(background, width/2, height/2, Graphics.VCENTER | Graphics.HCENTER);
			g.setColor(255, 255, 255);
			g.drawString("Clip: " + clipName, 10,height-60,Graphics.TOP | Graphics.LEFT);
			g.drawString("Options", 10, height-30,Graphics.TOP | Graphics.LEFT);
		}

		g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN,
				Font.SIZE_SMALL));
		if(loading)
		{
			g.setColor(255, 0, 0);

			// Progress text is drawn in red, one third of the height below the middle.
			g.drawString(progressText, width/2,height/2 + height/3 - 5,Graphics.TOP | Graphics.HCENTER);
		}
	}

	private void initListener()
	{
		setCommandListener(this);
	}

	/**
	 * A started player is stopped and then closed, while players in the prefetched, realized or
	 * unrealized state are only closed. The field is cleared whatever the state, so later calls do
	 * nothing.
	 */
	private static void releasePlayer() throws MediaException 
   	{
		if (player!=null) 
		{
	   		if(player.getState() == Player.STARTED){
	    		player.stop();
	    		player.close();
			}else if(player.getState() == Player.PREFETCHED || player.getState() == Player.REALIZED || player.getState() == Player.UNREALIZED){
	    		player.close();
			}
			player = null;
		}
   	}

	/* (non-Javadoc)
	 * @see java.lang.Runnable#run()
	 */
	public void run() 
	{
	   

		try 
		{
			// Resets the flags and removes Back, Pause and Close while the clip downloads. The
			// early return below happens only when download failed, and download's error handling
			// adds Back and Close itself.
			stopRequested = false;
			ready = false;
			removeCommand(backCommand);
			removeCommand(pauseCommand);
			removeCommand(closeCommand);
			releasePlayer();

			download();
			if (player == null)
				return;
			// Registers this canvas so that END_OF_MEDIA restarts the clip.
			player.addPlayerListener(this);

			player.realize();

			// get video control
			videoControl = (VideoControl)player.getControl("VideoControl");
			if (videoControl != null)
			{
				// The player draws the video directly onto this canvas. The locals shadow the
				// width and height fields. Each axis is clamped to the canvas separately: a
				// 320x240 clip on a 176x208 canvas is shown at 176x208, while a 128x96 clip stays
				// 128x96.
				videoControl.initDisplayMode(VideoControl.USE_DIRECT_VIDEO,this);
				// get video size
				int width = videoControl.getSourceWidth();
				int height = videoControl.getSourceHeight();
				// adjust
				if (width>canvasWidth)
					width = canvasWidth;
				if (height>canvasHeight)
					height = canvasHeight;	
				videoControl.setDisplaySize(width, height);
				videoControl.setVisible (true);
			}
			
			player.prefetch();
			
			// get volume control
			volumeControl = (VolumeControl)player.getControl("VolumeControl");
			if (volumeControl != null)
				volume = volumeControl.getLevel();

			// ready to play
			ready = true;
			// Uses the width and height fields from the last paint, because the video-size locals
			// are out of scope here.
			repaint(0, 0, width, height);
			// If Back or Close arrived during loading, the player is prepared but never started.
			if (!stopRequested)
				player.start();
			// Pause and Play are offered only when there is no VideoControl, and commandAction
			// accepts them only in that case.
			if (videoControl == null)
				addCommand(pauseCommand);

		} catch (Exception e) 
		{
			// On any failure the player is freed, Back and Close are restored, and a warning alert
			// is shown for one second.
			try 
			{
				releasePlayer();
			} catch (Exception e1) 
			{
			}
			addCommand(backCommand);
			addCommand(closeCommand);
			loading = false;
			repaint(0, 0, width, height);
			Alert alert = new Alert("Warning", "player error", null,null);

			alert.setTimeout(1000);
			display.setCurrent(alert);
		}

		catch (OutOfMemoryError oome) 
		{
			// Running out of memory during realize or prefetch gets the same recovery with a
			// different message.
			try 
			{
				releasePlayer();
			} catch (Exception e1) 
			{
			}

			addCommand(backCommand);
			addCommand(closeCommand);
			loading = false;
			repaint(0, 0, width, height);
			Alert alert = new Alert("Warning",	"out of memory", null, null);

			alert.setTimeout(1000);
			display.setCurrent(alert);
		} 
		// Reached after success or after either handler. In MIDP, adding a command that is already
		// on the screen does nothing.
		addCommand(backCommand);
		addCommand(closeCommand);
		// A stop requested while loading triggers cancel, which releases the player and clears the
		// thread reference.
		if(stopRequested)
		{
			this.cancel();
		}
		

	}

	public void commandAction(Command cmd, Displayable disp) {
		if(disp==this)
	    {
	    	
		    if(cmd== backCommand)
			{
				stopRequested = true;
				try 
			   	{
					releasePlayer();
				} catch (Exception e) 
				{
				}

			   	// Back chooses its destination from two AirChordPlayer flags. With neither flag
			   	// set, it shows the account screen configured for video clips. With only
			   	// isPlayingVideo set, it clears that flag and shows the video songs list. With
			   	// only isAudioMode set, it clears that flag and shows the video clips list. With
			   	// both set, it only releases the player.
			   	if ((!AirChordPlayer.isAudioMode) && (!AirChordPlayer.isPlayingVideo)) {
					AccountCanvas.setLoggedIn(true);
					AccountCanvas.setCurrentList(AirChordPlayer.videoClipsList);
					AccountCanvas.setAccountType("VideoAccount");
					display.setCurrent(AccountCanvas.getInstance());
				}
			    if ((!AirChordPlayer.isAudioMode) && (AirChordPlayer.isPlayingVideo)) {
					AirChordPlayer.isPlayingVideo = false;
					display.setCurrent(AirChordPlayer.myVideoSongsList);
				    return;
				}
			    if ((AirChordPlayer.isAudioMode) && (!AirChordPlayer.isPlayingVideo)) {
					AirChordPlayer.isAudioMode = false;
					display.setCurrent(AirChordPlayer.myVideoClipsList);
				    return;
				} 
				return;
			}
		    else if (cmd== closeCommand)
		    {
				// Close releases the player before exiting through the midlet.
				stopRequested = true;
			   	try 
				{
					releasePlayer();
				} catch (Exception e) 
				{
				}
				midlet.exitApp();
		    	return;
		    }
		    else if((videoControl==null) && (cmd==pauseCommand))
		    {
				removeCommand(pauseCommand);
				addCommand(playCommand);
				stopPlayer();
		    }
			else if((videoControl==null) && (cmd==playCommand))
			{
				resume();
		        removeCommand(playCommand);	        
			    addCommand(pauseCommand);	

			}
	    }
	}

	public void cancel() {

		try
		{
			// Marks the stop, releases the player and clears the thread reference under the lock.
			// notify wakes one thread waiting on the lock, if there is one.
			stopRequested = true;
			synchronized (lock) 
			{
				try 
				{
					releasePlayer();
				} catch (Exception e) 
				{
				}
		
				if (thread != null) 
				{
					thread = null;
					lock.notify();
				}
			}
		}catch(Exception e)
		{
			
		}
	}

	private static void stopPlayer() {
		
		// Stops the player without closing it, so it can be restarted; any MediaException is
		// ignored.
		if (player!=null) {
			try {
				player.stop();
			} catch (MediaException e) {
			}
		}
	}

	/* (non-Javadoc)
	 * @see javax.microedition.media.PlayerListener#playerUpdate(javax.microedition.media.Player, java.lang.String, java.lang.Object)
	 */
	public void playerUpdate(Player p, String event, Object data) 
	{
			// At end of media the static player is rewound to zero, the saved volume is reapplied
			// and playback restarts, so the clip loops until it is stopped.
			if (event == PlayerListener.END_OF_MEDIA) 
			{
				try 
				{
					
					player.setMediaTime(0);
					volumeControl = (VolumeControl)player.getControl("VolumeControl");
					if (volumeControl != null)
						volume = volumeControl.setLevel(volume);
					player.start();
				} catch (MediaException e) 
				{
					// ignore
				}
			}
	}

	public void open(String url) 
	{
	
		// Stores the URL and starts a new thread running run. The previous thread reference is
		// replaced without being stopped or joined.
		this.url = url;
		synchronized (lock) 
		{
			if (thread != null) 
			{
				thread = null;
			}
			thread = new Thread(this);
			thread.start();
		}
	}
 
	public void release() 
	{
		synchronized (lock) 
		{
			// Unlike releasePlayer, this closes the player whatever its state.
			stopPlayer();
			if (player!=null) 
			{
				player.close();
				player = null;
			}
		}
	}
 
	private void resume() 
	{
		if (url==null)
			return;
		
		// A live player simply restarts from where it stopped. When the player has been freed, the
		// whole download-and-play sequence runs again on a new thread. The nested call to release
		// re-enters the same lock, which Java monitors allow.
		if (player!=null) 
		{
			try 
			{
				player.start();
			} catch (MediaException e) 
			{
			}
		} else 
		{
			synchronized (lock)
			{
				release();

				if (thread != null) 
				{
					thread = null;
				}
				thread = new Thread(this);
				thread.start();
			}
		}
	}

	protected void keyPressed(int keyCode) {
		// The Left and Right game actions change the volume by 10 on the 0 to 100 level scale.
		switch (getGameAction(keyCode)) {
			case LEFT	:	adjustVolume(-10);break;
			case RIGHT	: 	adjustVolume(10);break;

		}
	}
 
	/**
	 * @param steps
	 */
	private void adjustVolume(int steps) 
	{
	   
		if (player!=null) {
			volumeControl = (VolumeControl)player.getControl("VolumeControl");
			if (volumeControl != null){
				// Stores the level that setLevel actually returns, which MMAPI clamps to 0 to 100;
				// for example, 95 plus 10 stores 100.
				volume = volumeControl.getLevel();
				volume += steps;
				volume = volumeControl.setLevel(volume);
			}
		}
	}

	private void download() 
	{
		// Reads the whole response into memory one byte at a time and updates the progress text
		// each time the byte count reaches the next whole percent of the content length.
		loading = true;
		ready = false;
		progressText = "downloading...0%";
		repaint(0, 0, width, height);
 	    HttpConnection h = null;
 	    InputStream is = null;
 	    ByteArrayOutputStream bout = null;
	    try 
	    {
	        h = (HttpConnection) Connector.open(url);
	        is = h.openInputStream();
	        bout = new ByteArrayOutputStream();
	        int ch;
	        // With len 5000, updates happen at 50 bytes for 1%, 100 bytes for 2%, and so on. When
	        // getLength returns -1, the target is never positive, so the text stays at 0%.
	        long len = h.getLength();
	        int percent = 1;
			while ((ch = is.read()) != -1) 
			{
				bout.write(ch);
				if (bout.size() == ((percent*len)/100)) 
				{
					progressText = "downloading..." + percent + "%";
					
					// Progress updates repaint only the lower half of the canvas.
					repaint(0, height/2, width, height);						
					percent++;
				}
			}

			// loading is cleared before the player is built from the complete in-memory bytes as
			// video/3gpp, so paint stops showing progress.
			loading = false;
			player = Manager.createPlayer( new ByteArrayInputStream(bout.toByteArray()),"video/3gpp");
			is.close();
			h.close();
		} 
		catch (Exception e) 
		{
			// On failure this waits 800 ms, drops any player, restores Back and Close and shows a
			// one-second warning. player stays null, so run returns early.
			try 
			{
				Thread.sleep(800);
			} catch (Exception e1) 
			{
			}
			if (player!=null) 
			{
				player.close();
				player = null;
			}
			addCommand(backCommand);
			addCommand(closeCommand);
			loading = false;
			repaint(0, 0, width, height);
			Alert alert = new Alert("Warning", "player error", null,null);

			alert.setTimeout(1000);
			display.setCurrent(alert);
		}
		catch(OutOfMemoryError oome)
		{
			try 
			{
				Thread.sleep(800);
			} catch (Exception e1) 
			{
			}
			if (player!=null) 
			{
				player.close();
				player = null;
			}

			addCommand(backCommand);
			addCommand(closeCommand);
			loading = false;
			repaint(0, 0, width, height);

			Alert alert = new Alert("Warning", "out of memory", null, null);

			alert.setTimeout(1000);
			display.setCurrent(alert);
		}
		finally
		{
			// Closes the stream and connection on every path, and ignores any exception from
			// closing.
			try 
			{
				if (is != null)
					is.close();
				if (h != null)
					h.close();
			} catch (Exception e) 
			{
			}
		}
	}

	public void setClipName(String name)
	{
		// The name is drawn at the top of the logo view and in the "Clip:" label once the clip is
		// ready; a change appears at the next repaint.
		clipName = name;
	}
	
}
