/*
 * Shows an about screen and handles its three commands: Next starts an activation request, Help
 * opens a modal help alert, and Close shuts the MIDlet down. The canvas is a lazily created
 * singleton. The static display and midlet fields are assigned from outside. Both must be set
 * before getInstance is first called and before any command fires, because the constructor
 * receives the static midlet and commandAction uses both fields.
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
import javax.microedition.lcdui.Image;

public final class AboutCanvas extends Canvas implements CommandListener {

	// UI Components
	public static Display display;

	// Singleton instance
	public static AboutCanvas instance;

	/**
	 * Reloaded from the player's background image on every paint, so a changed background shows on
	 * the next repaint.
	 */
	private static Image artImage         = null;
	// Commands
	private Command nextCommand           = new Command("Next", Command.ITEM, 1);
	private Command closeCommand          = new Command("Close", Command.ITEM, 1);
	private Command helpCommand           = new Command("Help", Command.ITEM, 1);
	  
	public static AirChordPlayer midlet   = null;

	/**
	 * Private, so instances come only from getInstance; the assignment writes the shared static
	 * field, not a per-instance one.
	 */
	private AboutCanvas(AirChordPlayer midlet) {
		super();
		this.midlet = midlet; 
		
		addCommand(nextCommand);
		addCommand(helpCommand);
		addCommand(closeCommand);
		setCommandListener(this);
		setFullScreenMode(true);
	}

	public final void paint(Graphics page) {
		// co-ordinates
		int width  = getWidth();
		int height = getHeight();

		// Fill the background
		page.setColor(255, 128, 0);
		page.fillRect(0, 0, width, height);

		// The background image may be null, in which case only the orange fill is visible behind
		// the text.
		artImage = AirChordPlayer.getBackgroundImage();
		
		if(artImage!= null)
			page.drawImage(artImage, width / 2, height/ 2, Graphics.HCENTER| Graphics.VCENTER);
		
		page.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_MEDIUM));
		page.setGrayScale(255);
		// Fill the text with white
		page.drawString("JuiceUp", 10,  30, Graphics.TOP| Graphics.LEFT);
		// Body lines are spaced 25 pixels apart around the vertical centre; on a 320-pixel-high
		// screen they fall at y 110, 135, 160, 185 and 210.
		page.drawString("www.melodix.example", 10, height / 2 - 50, Graphics.TOP| Graphics.LEFT);
		page.drawString("copyright(c) Melodix Inc.", 10,  height / 2  - 25, Graphics.TOP| Graphics.LEFT);
		page.drawString("All rights reserved.", 10,  height / 2, Graphics.TOP| Graphics.LEFT);
		page.drawString("Use is subject to", 10,  height / 2 + 25, Graphics.TOP| Graphics.LEFT);
		page.drawString("license terms.", 10,  height / 2 + 50, Graphics.TOP| Graphics.LEFT);
		
		page.setGrayScale(255);
		page.drawString("Options", 10, height - 30, Graphics.TOP| Graphics.LEFT);
		
	}
	
	/**
	 * Builds the instance on the first call with whatever midlet is set at that moment; later
	 * calls return the same object.
	 */
	public static Canvas getInstance() {
		if (instance == null)
			instance = new AboutCanvas(midlet);

		return instance;
	}

	public final void commandAction(Command command,
			Displayable displayable) {

		// Commands for this canvas
		if (displayable == this) {
			if (command == nextCommand) {
				// Activation is handed to the MIDlet class; the return keeps the Help and Close
				// checks from running.
				AirChordPlayer.createActivationRequest();
				
				return;
			}
			
			if(command == helpCommand){
				Alert dialog = new Alert("Melodix Help Menu");
				dialog.setString("Activation Code: The Activation Code is " +
						"generated for the account when you create account " +
						"with us. \n\nUser ID: This is your JuiceUp account " +
						"login ID. The login ID is case sensitive. \n\nThe " +
						"phone's network should be data enabled for the " +
						"player to work. \n\nwww.melodix.example \nEmail: " +
						"support@melodix.example \nCopyright (c) 2004-2007 " +
						"Melodix Inc. \nAll rights reserved. \nUse is " +
						"subject to license terms. \n\n");
				// FOREVER keeps the help alert up until the user dismisses it, after which the
				// display goes back to this canvas.
				dialog.setTimeout(Alert.FOREVER);
				display.setCurrent(dialog);
				return;
			}
			
			if (command == closeCommand) {
				// destroyApp runs the MIDlet's cleanup first; notifyDestroyed then tells the
				// platform the MIDlet has ended.
				midlet.destroyApp(true);
				midlet.notifyDestroyed();
			}
		}

	}

}
