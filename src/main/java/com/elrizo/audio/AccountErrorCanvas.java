/*
 * Shows a full-screen grey error screen saying that account access failed or that there are no
 * videos, and offers Back and Close commands. getInstance lazily builds one shared instance from
 * the static midlet field, so that field must be set before the first call. Every call to
 * getInstance switches the canvas to full-screen mode. commandAction handles only events from this
 * canvas: Back shows the main menu instance through the static display, which must already be
 * assigned, and Close destroys the application through the midlet.
 */
package com.elrizo.audio;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class AccountErrorCanvas extends Canvas implements CommandListener {

	public static AccountErrorCanvas instance;

	public static AirChordPlayer midlet = null;

	public static Display display = null;
	private Command backCommand = new Command("Back", Command.ITEM, 1);
	private Command closeCommand = new Command("Close",Command.ITEM, 1);

	private AccountErrorCanvas(AirChordPlayer midlet) {
		this.midlet = midlet;
		addCommand(backCommand);
		addCommand(closeCommand);
		setCommandListener(this);
	}

	public void paint(Graphics g)
	{
		int w = getWidth();
		int h = getHeight();

		g.setColor(0x808080);
		g.fillRect(0, 0, w, h);
		g.setGrayScale(0);
		g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN,
		Font.SIZE_MEDIUM));
		// The two text lines are centred horizontally at one third and two thirds of the height.
		// On a 240x320 screen they sit at y=106 and y=213, and the Options label sits 30 pixels
		// above the bottom edge.
		g.drawString("Account Access Error", w/2, h/3, Graphics.TOP | Graphics.HCENTER);
		g.drawString("or no Videos", w/2, 2*h/3, Graphics.TOP | Graphics.HCENTER);
		g.drawString("Options", 10, h-30,Graphics.TOP | Graphics.LEFT);
	}

	public static Canvas getInstance() {
	
		if (instance == null) {
			instance = new AccountErrorCanvas(midlet);
		}
		// Set full screen mode
		instance.setFullScreenMode(true);
		return instance;
	}
		/**
		 * commandAction(cmd, disp): Handle the various events from the different
		 *                           screens.
		 */
	public void commandAction(Command cmd, Displayable disp) {
		if ( disp == this )
		{
			if ( cmd == backCommand ) {
				display.setCurrent( MainMenuCanvas.instance );
			} else if ( cmd == closeCommand ) {
				midlet.destroyApp(true);
				midlet.notifyDestroyed();
			}
		}
	}
}
