/*
 * Shows a grey error screen for a failed account access or an empty audio list, with Back
 * returning to the menu and Close quitting. It is a lazily created singleton. The static display
 * and midlet fields must be set from outside before it is shown or a command is chosen.
 */
package com.elrizo.audio;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class AccountErrorCanvas2 extends Canvas implements CommandListener {

	// UI Components
	public static Display display;

	// Singleton instance
	public static AccountErrorCanvas2 instance;

	// Commands
	private Command backCommand = new Command("Back", Command.ITEM, 1);
	private Command closeCommand = new Command("Close", Command.ITEM, 1);
	
	public static AirChordPlayer midlet = null;

	private AccountErrorCanvas2(AirChordPlayer midlet) {
		super();
		this.midlet = midlet; 
		
		addCommand(backCommand);
		addCommand(closeCommand);

		setCommandListener(this);
	}

	public final void paint(Graphics page) {
		// co-ordinates
		int width = getWidth();
		int height = getHeight();

		// Fill the background
		page.setColor(0x808080);
		page.fillRect(0, 0, width, height);

		page.setGrayScale(0);
		page.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_MEDIUM));

		// Draw the text in black
		page.drawString("Account Access Error", width / 2, height / 3, Graphics.TOP | Graphics.HCENTER);
		page.drawString("or no Audios", width / 2, 2 * height / 3, Graphics.TOP | Graphics.HCENTER);
		
		page.drawString("Options", 10,  height - 30, Graphics.TOP | Graphics.LEFT);
		
	}
	
	public static Canvas getInstance() {
		if (instance == null)
			instance = new AccountErrorCanvas2(midlet);
		
		// Applied on every call rather than once in the constructor, so each fetch puts the canvas
		// back into full-screen mode.
		instance.setFullScreenMode(true);
		return instance;
	}

	public final void commandAction(Command command,
			Displayable displayable) {

		// Commands for this canvas
		if (displayable == this) {
			if (command == backCommand) {
				// Uses the menu's instance field directly instead of a getInstance call, so the
				// menu must already have been created.
				display.setCurrent(MenuCanvas2.instance);
				return;
			}

			if (command == closeCommand) {
				// destroyApp runs cleanup before notifyDestroyed reports the MIDlet as ended.
				midlet.destroyApp(true);
				midlet.notifyDestroyed();
			}
		}

	}

}
