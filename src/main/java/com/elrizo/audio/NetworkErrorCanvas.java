/*
 * Shows a network error screen, or an activation failure screen when the static activationFailed
 * flag is set, and routes Back to a different screen in each case. It is a lazily created
 * singleton. Its static display, midlet and activationFailed fields are set from outside before it
 * is shown.
 */
package com.elrizo.audio;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class NetworkErrorCanvas extends Canvas implements CommandListener {

	// UI Components
	public static Display display;

	// Singleton instance
	public static NetworkErrorCanvas instance;

	// Commands
	private Command backCommand  = new Command("Back", Command.ITEM, 1);
	private Command closeCommand = new Command("Close", Command.ITEM, 1);
	private Command aboutCommand = new Command("About", Command.ITEM, 1);
	
	/**
	 * Read on every paint and on Back. When true, paint draws the activation message and Back
	 * opens the about screen. When false, Back clears the lists and returns to the menu.
	 */
	public static boolean activationFailed = false;
	public static AirChordPlayer midlet   = null;

	private NetworkErrorCanvas(AirChordPlayer midlet) {
		super();
		this.midlet = midlet; 
		
		addCommand(backCommand);
		addCommand(closeCommand);
		setCommandListener(this);
		setFullScreenMode(true);
	}

	public final void paint(Graphics page) 
	{
		// co-ordinates
		int width  = getWidth();
		int height = getHeight();

		// Fill the background
		page.setColor(0x808080);
		page.fillRect(0, 0, width, height);

		page.setGrayScale(0);
		page.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_MEDIUM));
		// Draw the text in black
		page.drawString("Network Error", width / 2, height / 2, Graphics.TOP | Graphics.HCENTER);
		
		if (activationFailed)
		{	
			// Called on each repaint while the flag is set; MIDP ignores adding a command that is
			// already present, so About appears once.
			addCommand(aboutCommand);
			// The second fill covers the "Network Error" text drawn above, so only the activation
			// message remains.
			page.setColor(0x808080);
			page.fillRect(0, 0, width, height);
			
			page.setGrayScale(0);
			// Draw the text in black
			page.drawString("Activation failed", width / 2, height / 3, Graphics.TOP | Graphics.HCENTER);
			page.drawString("Please try again", width / 2, 2 * height / 3, Graphics.TOP | Graphics.HCENTER);
				
		}
		
		page.drawString("Options", 10,  height - 30, Graphics.TOP | Graphics.LEFT);
		
	}
	
	public static Canvas getInstance() {
		if (instance == null)
			instance = new NetworkErrorCanvas(midlet);
		
		return instance;
	}

	public final void commandAction(Command command,
			Displayable displayable) {

		// Commands for this canvas
		if (displayable == this) {
			if (command == backCommand) 
			{
				if (activationFailed)
					display.setCurrent(AboutCanvas.getInstance());
				else
				{
					AirChordPlayer.clearLists();
					// Uses the menu's instance field directly, so the menu must already exist.
					display.setCurrent(MenuCanvas2.instance);
				}
				
				return;
			}

			if (command == closeCommand) {
				// destroyApp runs cleanup before notifyDestroyed reports the MIDlet as ended.
				midlet.destroyApp(true);
				midlet.notifyDestroyed();
			}
			
			if (command == aboutCommand)
			{
				Alert alert = new Alert("", "Copyright (c) 2004-2007, Melodix Inc.", null, null);
				alert.setTimeout(1000);
				display.setCurrent(alert);
			}
		}

	}

}
