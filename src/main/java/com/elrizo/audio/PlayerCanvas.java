/*
 * Downloads an audio file over HTTP into memory, plays it in a loop, and paints its metadata above
 * a small animated bar display. play starts a worker thread whose run method downloads through
 * downloadAndPrepare, reads metadata and starts the player. It then polls media time to drive the
 * animation until stopRequested is set. stopPlayback sets that flag and blocks on threadLock until
 * run clears playerThread and notifies, so a new worker only starts after the old one has ended.
 * Pause and resume go through pauseLock: the worker waits on it while paused, and play notifies
 * it.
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
import javax.microedition.media.control.MetaDataControl;
import javax.microedition.media.control.VolumeControl;

public final class PlayerCanvas extends Canvas implements Runnable, CommandListener
{
	private Player player;
	private Thread playerThread;
	/**
	 * Guards playerThread; run notifies on it after clearing playerThread so a waiting
	 * stopPlayback can return.
	 */
	private Object threadLock = new Object();
	/**
	 * The worker waits on this lock while paused; play and stopPlayback notify it to wake the
	 * worker.
	 */
	private Object pauseLock = new Object();
	private boolean stopRequested;
	private boolean paused;
	/**
	 * Runs from 0 to 14 in statusForTime, five steps per animation frame.
	 */
	private int animationStep = 0;
	/**
	 * Cached by paint and used for the worker thread's repaint regions; both stay 0 until the
	 * first paint.
	 */
	private int width  = 0;
	private int height = 0;
	private static Image drumIcon = null;
	private static Image artImage = null;
	private Display display;
	/**
	 * Last media time seen by statusForTime; an unchanged time yields an empty status, so no bars
	 * are drawn while playback is stopped.
	 */
	private long lastMediaTime = 0;
	/**
	 * While true, paint shows the download status and hides the Options label.
	 */
	private boolean loading = false;
	private int progress = 0;
	
	private String title  = "";
	private String author = null;
	private String artist = null;
	private String album  = null;
	private AirChordPlayer midlet = null;
	
	// Commands
	private Command backCommand = new Command("Back", Command.ITEM, 1);
	private Command playCommand = new Command("Play", Command.ITEM, 1);
	private Command pauseCommand = new Command("Pause", Command.ITEM, 10);
	private Command closeCommand = new Command("Close", Command.ITEM, 1);

	private String url;
	/**
	 * Holds either a download message, one of "1", "2" or "3" selecting the animation frame, or an
	 * empty string when media time has not moved.
	 */
	private String status;
	
	public PlayerCanvas(AirChordPlayer midlet, Display display)
	{
		super();
		this.display = display;
		this.midlet = midlet;
		initialize();
		
		setFullScreenMode(true);
	}
	
	private void initialize() 
	{
		// The player's logo is preferred; the bundled drum icon resource is the fallback.
		drumIcon = AirChordPlayer.getLogoImage();

		if(drumIcon == null) {
			try {
				drumIcon = Image.createImage("/icons/drums_001.png");
			} catch (Exception e) {
				drumIcon = null;
			}
		}
	
		setCommandListener(this);
	}
	
	public final void commandAction(Command command,
			Displayable displayable) {

		// Commands for this canvas
		if (displayable == this) {
			if (command == backCommand) 
			{
				// Blocks until any worker thread has ended, so the player is not closed while the
				// worker is still polling it.
				stopPlayback();

				if (player != null) 
				{
					player.close();
					player = null;
				}
				
				// The two static flags choose the screen to return to. With neither set, the song
				// account list opens. With only isPlayingAudio set, the clips list opens and that
				// flag is cleared. With only isAudioMode set, the audio clips list opens and that
				// flag is cleared. When both are set, the display stays on this canvas.
				if(!AirChordPlayer.isAudioMode && !AirChordPlayer.isPlayingAudio) {
					AccountCanvas.setLoggedIn(true);
					AccountCanvas.setCurrentList(AirChordPlayer.songsList);
					AccountCanvas.setAccountType("SongAccount");
					display.setCurrent(AccountCanvas.getInstance());
				} else if(!AirChordPlayer.isAudioMode && AirChordPlayer.isPlayingAudio) {
					AirChordPlayer.isPlayingAudio = false;
					display.setCurrent(AirChordPlayer.myClipsList);
				} else if(AirChordPlayer.isAudioMode && !AirChordPlayer.isPlayingAudio) {
					AirChordPlayer.isAudioMode = false;
					display.setCurrent(AirChordPlayer.myAudioClipsList);
				}
				
				return;
			}
			
			if (command == playCommand) {
				play();
				// Play is swapped for Pause so only the action that applies is offered; Pause does
				// the reverse.
				removeCommand(playCommand);
				addCommand(pauseCommand);
				return;
			}
			
			if (command == pauseCommand) {
				pause();
				removeCommand(pauseCommand);
				addCommand(playCommand);
				return;
			}
			
			if (command == closeCommand) {
				stopPlayback();

				if (player != null) 
				{
					player.close();
					player = null;
				}
				
				midlet.exitApp();
			}
		}
	}

	public final void setUrl(String url) {
		this.url = url;
	}

	public final void play() 
	{
		if (url == null)
			return;

		// An existing player means a resume: the paused worker is woken and the player restarted
		// without downloading again.
		if (player != null) 
		{
			synchronized (pauseLock) 
			{
				paused = false;
				pauseLock.notify();
			}

			try 
			{
				player.start();
			} catch (MediaException ignored) {}
			return;
		}

		synchronized (threadLock) 
		{
			// Any previous worker is ended before a new one starts. Nesting the same lock is
			// allowed, and wait releases it fully, so the old worker can still notify.
			stopPlayback();

			stopRequested = false;

			paused = false;
			status = "downloading...";

			playerThread = new Thread(this);
			playerThread.start();
		}
	}

	public final void stopPlayback() 
	{
		synchronized (threadLock) 
		{
			try 
			{
				// Set before the notify so a worker woken from its pause wait sees the flag and
				// leaves its loop.
				stopRequested = true;

				synchronized (pauseLock) {
					pauseLock.notify();
				}

				if (playerThread != null) 
				{
					// Waits with no timeout; both exit paths of run clear playerThread and notify
					// on this lock.
					threadLock.wait();
				}
			} 
			catch (InterruptedException ignored) {}
		}
	}

	private void pause() 
	{
		try 
		{
			if (player != null) 
			{
				// Stopping the player freezes media time, and the worker then blocks on pauseLock
				// at its next pause check.
				player.stop();
				paused = true;
			}
		} catch (MediaException ignored) {}
	}

	private void downloadAndPrepare() 
	{
		loading = false;
		progress = 0;
		HttpConnection connection = null;
		InputStream inputStream = null;
		ByteArrayOutputStream outStream = null;
		// The next whole percentage to report during the download.
		int percentRead = 1;
		loading = true;
		
		album = null;
		author = null;
		artist = null;
		
		// A full repaint with loading set hides Options and shows the status line.
		repaint(0, 0, width, height);
		
		try 
		{
			connection = (HttpConnection) Connector.open(url);
			inputStream = connection.openInputStream();
			outStream = new ByteArrayOutputStream();
			long length = connection.getLength();
			
			// an unknown length (-1) is read to the end of the stream
			if (length == 0)
			{
				// An empty body ends without a player, so run offers Back only and exits.
				try {
					inputStream.close();
					connection.close();
				} catch (Exception ignored) {}
				return;
			}

			int data;

			// The whole file is buffered in memory byte by byte before playback, which is why
			// OutOfMemoryError is handled below.
			while ((data = inputStream.read()) != -1) 
			{
				outStream.write(data);
				// Fires when the buffered size reaches the next whole percent; with a length of
				// 2000 the status reads 1% at 20 bytes, 2% at 40 bytes and so on.
				if (outStream.size() == (percentRead * length) / 100) 
				{
					status = "downloading..." + percentRead + "%";
					// Only the lower half, where the status line is drawn, is repainted.
					repaint(0, height/2, width, height);
					percentRead++;
				}
			}
			
			// Cleared before the player is built so the next paint shows Options instead of the
			// download status.
			loading = false;
			ByteArrayInputStream byteStream = new ByteArrayInputStream(outStream.toByteArray());

			// The URL suffix picks the MIME type. A URL ending in none of these four creates no
			// player, so setLoopCount throws and the Exception branch below runs.
			if((url.endsWith(".mp3")))
				player = Manager.createPlayer(byteStream, "audio/mpeg");
			
			if((url.endsWith(".amr")))
				player = Manager.createPlayer(byteStream, "audio/amr");

			if((url.endsWith(".wav")))
				player = Manager.createPlayer(byteStream, "audio/x-wav");

			if((url.endsWith(".aac")))
				player = Manager.createPlayer(byteStream, "audio/aac");

			// A loop count of -1 makes the player repeat indefinitely.
			player.setLoopCount(-1);

			try {
				inputStream.close();
				connection.close();
			} catch (Exception ignored) {}

			return;
		}
		
		catch (Exception e)
		{
			try {
				Thread.sleep(800);
			} catch (Exception ignored) {}
			
			if (player != null) 
			{
				player.close();
				player = null;
			}

			// Back and Close are restored so the user can leave; the alert shows for one second
			// and then returns to this canvas.
			addCommand(backCommand);
			addCommand(closeCommand);
			loading = false;
			repaint(0, 0, width, height);

			Alert alert = new Alert("Warning", "Error", null, null);
			alert.setTimeout(1000);
			display.setCurrent(alert);
			
			return;
		}

		catch (OutOfMemoryError e)
		{
			// OutOfMemoryError is not an Exception, so it needs its own handler; the cleanup is
			// the same apart from the message.
			try {
				Thread.sleep(800);
			} catch (Exception ignored) {}
			
			if (player != null) 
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
			
			return;
		}
	}

	public final void paint(Graphics g) 
	{
		// Cached here because the worker thread uses these values for its repaint regions.
		width = getWidth();
		height = getHeight();
		
		g.setColor(255, 128, 0);
		g.fillRect(0, 0, width, height);
		artImage = AirChordPlayer.getBackgroundImage();
		
		if(artImage != null)
			g.drawImage(artImage, width / 2, height / 2, Graphics.HCENTER | Graphics.VCENTER);

		g.setColor(255, 255, 255);
		g.drawLine(0, ((height) / 2), width, ((height) / 2));
		g.drawLine(0, ((height) / 2) - 5, width, ((height) / 2) - 5);
		g.drawLine(0, ((height) / 2) - 10, width, ((height) / 2) - 10);
		g.drawImage(drumIcon, width / 2,  ((height - drumIcon.getHeight()) / 2), Graphics.TOP | Graphics.HCENTER);
		
		Font font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
		g.setFont(font);
		// The title sits at one eighth of the height, and the metadata lines follow below it.
		g.drawString(title, width / 2, (height / 8), Graphics.TOP | Graphics.HCENTER);

		Font smallFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		g.setFont(smallFont);
		int offSet = 20;
		
		// On a 320-pixel screen with all three fields present, the author line is at y 65, the
		// artist at 85 and the album at 105. A missing field moves the later lines up by 20
		// pixels.
		if(height >= 240)
			offSet = 25;
		
		if(author != null)
		{
			g.drawString("Author: " + author, width / 2, (height / 8) + offSet, Graphics.TOP | Graphics.HCENTER);
			offSet += 20;
		}
		
		if(artist != null)
		{
			g.drawString("Artist: " + artist, width / 2, (height / 8) + offSet, Graphics.TOP | Graphics.HCENTER);
			offSet += 20;
		}
		
		if(album != null)
			g.drawString("Album: " + album, width / 2, (height / 8) + offSet, Graphics.TOP | Graphics.HCENTER);
		
		if(!loading)
		{
			g.setFont(font);
			g.drawString("Options", 10, height - 30, Graphics.TOP | Graphics.LEFT);
		}
		
		g.setFont(smallFont);
		
		// Print the download status
		g.setColor(255,0,0);
		
		// The status text is drawn only during download; after that, status holds the animation
		// frame code instead.
		if(loading)
			g.drawString(status, width / 2, (height / 2) + (height / 3) - 5, Graphics.TOP | Graphics.HCENTER);

		g.setColor(255, 0, 0);
		
		// draw the animation objects for play mode
		if(status.equals("1"))
		{
			// Seven bars, each a thirtieth of the width wide, start a quarter of the way across at
			// odd thirtieths. With a width of 240 they are 8 pixels wide at x 68, 84, 100 … 164.
			// The y offset plus the height is 12 for every bar, so the bottoms line up and only
			// the tops move.
			g.fillRect((width / 4) + (width / 30), (height / 2) + (height / 3) + 2, (width / 30), 10);
			g.fillRect((width / 4) + (3 * width / 30), (height / 2) + (height / 3) + 4, (width / 30), 8);
			g.fillRect((width / 4) + (5 * width / 30), (height / 2) + (height / 3) + 6, (width / 30), 6);
			g.fillRect((width / 4) + (7 * width / 30), (height / 2) + (height / 3) + 8, (width / 30), 4);
			g.fillRect((width / 4) + (9 * width / 30), (height / 2) + (height / 3) + 6, (width / 30), 6);
			g.fillRect((width / 4) + (11 * width / 30), (height / 2) + (height / 3) + 4, (width / 30), 8);
			g.fillRect((width / 4) + (13 * width / 30), (height / 2) + (height / 3) + 2, (width / 30), 10);
		}
		// draw the animation object for play mode
		else if(status.equals("2"))
		{
			// Frame 1 has heights 10,8,6,4,6,8,10. Frame 2 has 8,10,8,6,4,6,8, and frame 3 has
			// 8,6,4,6,8,10,8, so cycling through them shifts the dip sideways.
			g.fillRect((width / 4) + (width / 30), (height / 2) + (height / 3) + 4, (width / 30), 8);
			g.fillRect((width / 4) + (3 * width / 30), (height / 2) + (height / 3) + 2, (width / 30), 10);
			g.fillRect((width / 4) + (5 * width / 30), (height / 2) + (height / 3) + 4, (width / 30), 8);
			g.fillRect((width / 4) + (7 * width / 30), (height / 2) + (height / 3) + 6, (width / 30), 6);
			g.fillRect((width / 4) + (9 * width / 30), (height / 2) + (height / 3) + 8, (width / 30), 4);
			g.fillRect((width / 4) + (11 * width / 30), (height / 2) + (height / 3) + 6, (width / 30), 6);
			g.fillRect((width / 4) + (13 * width / 30), (height / 2) + (height / 3) + 4, (width / 30), 8);
		}
		// draw the animation object for play mode
		else if(status.equals("3"))
		{
			g.fillRect((width / 4) + (width / 30), (height / 2) + (height / 3) + 4, (width / 30), 8);
			g.fillRect((width / 4) + (3 * width / 30), (height / 2) + (height / 3) + 6, (width / 30), 6);
			g.fillRect((width / 4) + (5 * width / 30), (height / 2) + (height / 3) + 8, (width / 30), 4);
			g.fillRect((width / 4) + (7 * width / 30), (height / 2) + (height / 3) + 6, (width / 30), 6);
			g.fillRect((width / 4) + (9 * width / 30), (height / 2) + (height / 3) + 4, (width / 30), 8);
			g.fillRect((width / 4) + (11 * width / 30), (height / 2) + (height / 3) + 2, (width / 30), 10);
			g.fillRect((width / 4) + (13 * width / 30), (height / 2) + (height / 3) + 4, (width / 30), 8);
		}
	}

	public final void run() 
	{
		// All commands are removed during the download, so none can be chosen until preparation
		// ends or fails.
		removeCommand(backCommand);
		removeCommand(pauseCommand);
		removeCommand(playCommand);
		removeCommand(closeCommand);
		
		try {
			downloadAndPrepare();
		} catch (Exception ignored) {}
		
		// Reset so the first poll compares against 0; a player still at time 0 draws no bars.
		lastMediaTime = 0;

		// Exit from the thread if the player has not been created
		if (player == null) 
		{
			// With no player, the download failed or the body was empty. Only Back is offered,
			// playerThread is cleared, and any stopPlayback caller is woken.
			addCommand(backCommand);

			synchronized (threadLock) 
			{
				playerThread = null;
				threadLock.notify();
			}
			
			return;
		}

		// Load the metadata and start playback
		try 
		{
			// The player must be realized and prefetched before its controls are read;
			// MetaDataControl may be absent, giving null.
			player.realize();
			player.prefetch();
			author = null;
			MetaDataControl md = (MetaDataControl) player.getControl("MetaDataControl");

			if (md != null) 
			{
				String[] keys = md.getKeys();

				for (int j = 0; j < keys.length; j++) 
				{
					// Keys match by their lower-case name or by the capitalised prefix. When
					// several keys match the same field, the last one wins, and a title from
					// setSongTitle stays if no key matches.
					if ((keys[j].equals("title")) ||(keys[j].equals("Title")) ||(keys[j].startsWith("Title")))
						title = md.getKeyValue(keys[j]);

					else if ((keys[j].equals("author")) || (keys[j].equals("Author")) || (keys[j].startsWith("Author")))
						author = md.getKeyValue(keys[j]);
					
					else if ((keys[j].equals("artist")) || (keys[j].equals("Artist")) || (keys[j].startsWith("Artist")))
						artist = md.getKeyValue(keys[j]);
					
					else if ((keys[j].equals("album")) || (keys[j].equals("Album")) || (keys[j].startsWith("Album")))
						album = md.getKeyValue(keys[j]);
				}
			}

			repaint(0, 0, width, height);
			player.start();
			
		} 
		catch (Exception e)
		{
			// Enable the close and back commands
			addCommand(backCommand);
			addCommand(closeCommand);
			loading = false;
			repaint(0, 0, width, height);
			// Setting stopRequested skips the polling loop below, so run goes straight to
			// releasing the thread and notifying.
			stopRequested = true;
			
			if (player != null) 
			{
				player.close();
				player = null;
			}

			Alert alert = new Alert("Warning", "error", null, null);
			alert.setTimeout(1000);
			display.setCurrent(alert);
		}
		catch (OutOfMemoryError e)
		{
			// Enable the close and back commands
			addCommand(backCommand);
			addCommand(closeCommand);
			loading = false;
			repaint(0, 0, width, height);
			stopRequested = true;
			
			if (player != null) 
			{
				player.close();
				player = null;
			}

			Alert alert = new Alert("Warning", "Out of Memory", null, null);
			alert.setTimeout(1000);
			display.setCurrent(alert);
		}
		
		// Added after both success and failure; after a failure stopRequested is already true, so
		// the loop does not run.
		addCommand(backCommand);
		addCommand(pauseCommand);
		addCommand(closeCommand);

		while (!stopRequested) 
		{
			try 
			{
				// Polls media time about every 50 ms; the catch also swallows an interrupted
				// sleep.
				status = statusForTime(player.getMediaTime());
				repaint(0, 0, width, height);
				Thread.sleep(50);
			} catch (Exception ignored) {}

			synchronized (pauseLock) 
			{
				// paused is checked under pauseLock, the same lock play holds while clearing it
				// and notifying, so a resume cannot slip in between the check and the wait.
				if (paused)
					try {
						pauseLock.wait();
					} catch (InterruptedException ignored) {}
			}
		}

		System.gc();

		if (player != null) 
		{
			player.close();
			player = null;
		}

		synchronized (threadLock) 
		{
			playerThread = null;
			threadLock.notify();
		}
	}

	protected final void keyPressed(int keyCode) 
	{
		switch (getGameAction(keyCode)) 
		{
		case Canvas.LEFT:
			// Left and right game keys change the volume by 10; VolumeControl clamps the level to
			// the range 0 to 100.
			adjustVolume(-10);
			break;

		case Canvas.RIGHT:
			adjustVolume(+10);
			break;
		}
	}
	
	private void adjustVolume(int amount) 
	{
		if (player != null) 
		{
			VolumeControl vc = (VolumeControl) player.getControl("VolumeControl");
			
			if (vc != null) 
			{
				int currentLevel = vc.getLevel();
				vc.setLevel(currentLevel + amount);
			}
		}
	}
	
	/**
	 * Steps 0 to 4 return "1", steps 5 to 9 return "2", steps 10 to 14 return "3", and step 14
	 * wraps back to 0. An unchanged media time returns an empty string without advancing the step.
	 */
	private String statusForTime(long mediaTime) 
	{
		String returnVal = "";
		String stage1 = "1", stage2 = "2", stage3 = "3";
		
		// Don't update if the time is the same
		if (lastMediaTime == mediaTime)
			return returnVal;

		lastMediaTime = mediaTime;

		if((animationStep == 0) || (animationStep == 1) || (animationStep == 2) || (animationStep == 3) || (animationStep == 4))
		{
			returnVal = stage1;
			animationStep = animationStep + 1;
		}
		else if((animationStep == 5) || (animationStep == 6) || (animationStep == 7) || (animationStep == 8) || (animationStep == 9))
		{
			returnVal = stage2;
			animationStep = animationStep + 1;
		}
		else if((animationStep == 10) || (animationStep == 11) || (animationStep == 12) || (animationStep == 13) || (animationStep == 14))
		{
			returnVal = stage3;
			animationStep = (animationStep == 14) ? 0 : animationStep + 1;
		}
		
		return returnVal;
	}
	
	public final void setSongTitle(String songTitle)
	{
		// Shown until a title key in the metadata replaces it.
		title = songTitle;
	}
}
