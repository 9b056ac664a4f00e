/*
 * Full-screen canvas whose paint, key, command and player callbacks all return at once, so showing
 * it makes input have no effect. The constructor keeps neither argument, and its only lasting
 * effect is switching to full-screen mode; the Runnable, CommandListener and PlayerListener
 * methods do nothing when called.
 */
package com.elrizo.audio;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

/**
 * Full-screen canvas that draws nothing and ignores all input.
 */
public final class BlankCanvas extends Canvas implements Runnable, CommandListener, PlayerListener {

    public BlankCanvas(AirChordPlayer midlet, Display display) {

        new Command("Back", Command.ITEM, 1);
        new Command("Close", Command.ITEM, 1);
        getWidth();
        getHeight();
        setFullScreenMode(true);



    }

    public final void run() {
    }

    public final void paint(Graphics g) {
    }

    public final void commandAction(Command command, Displayable displayable) {
    }

    public final void playerUpdate(Player player, String event, Object eventData) {
    }

    protected final void keyPressed(int key) {
    }
}
