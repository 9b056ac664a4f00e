/*
 * Canvas that declares Back, Play, Pause and Close commands and two lock objects, but its key,
 * thread, paint and command handlers are all empty. None of the commands is added to the canvas,
 * so it paints nothing and ignores keys and commands.
 */
package com.elrizo.audio;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

public final class MenuCanvas extends Canvas implements Runnable, CommandListener
{
	private final Object LOCK_1 = new Object();
	private final Object LOCK_2 = new Object();

	private Command backCommand = new Command("Back", Command.ITEM, 1);
	private Command playCommand = new Command("Play", Command.ITEM, 1);
	private Command pauseCommand = new Command("Pause",Command.ITEM, 1);
	private Command closeCommand = new Command("Close",Command.ITEM, 1);

	protected void keyPressed(int keyCode) {

	}

	public void run() {
	    
	}

   	public void paint(Graphics g){
	    
   	}

	public void commandAction(Command cmd, Displayable disp) {
	}
}
