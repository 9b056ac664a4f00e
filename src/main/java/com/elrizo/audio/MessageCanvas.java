/*
 * Shows three centred lines of black text on a red screen. When the second line is exactly
 * "expired" it also offers Close, which ends the MIDlet, and About, which shows a short alert.
 * create builds a new instance each call and resets the static expired flag, which paint reads to
 * add the two commands and draw an Options label. The static midlet and display fields are read in
 * commandAction and have to be set before either command is chosen.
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

/**
 * Shows three lines of text; for an "expired" message it also offers
 * Close and About commands.
 */
public final class MessageCanvas extends Canvas implements CommandListener {

    public static MessageCanvas instance;

    String line1 = null;

    String line2 = null;

    String line3 = null;

    public static AirChordPlayer midlet = null;

    public static Display display = null;

    /**
     * Static, so it reflects only the most recent create call.
     */
    private static boolean expired = false;

    private static Command closeCommand = new Command("Close", Command.ITEM, 1);

    private static Command aboutCommand = new Command("About", Command.ITEM, 1);

    private MessageCanvas(String line1, String line2, String line3) {
        this.line1 = line1;
        this.line2 = line2;
        this.line3 = line3;
        setCommandListener(this);
    }

    public final void paint(Graphics g) {
        int width = getWidth();
        int height = getHeight();
        g.setColor(255, 0, 0);
        g.fillRect(0, 0, width, height);
        g.setGrayScale(0);
        g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_MEDIUM));
        // Lines sit at one quarter, one half and three quarters of the height, each centred
        // horizontally.
        g.drawString(line1, width / 2, height / 4, Graphics.HCENTER | Graphics.TOP);
        g.drawString(line2, width / 2, height / 2, Graphics.HCENTER | Graphics.TOP);
        g.drawString(line3, width / 2, height / 2 + height / 4, Graphics.HCENTER | Graphics.TOP);
         if(expired) {
            // Runs on every paint, but MIDP ignores adding a command that is already on the
            // screen, so each command appears once.
            addCommand(closeCommand);
    addCommand(aboutCommand);
    g.drawString("Options", 10, height - 30, Graphics.LEFT | Graphics.TOP);
         }
        
    }

    /**
     * Creates a fresh message screen, replacing any previous one.
     */
    public static Canvas create(String line1, String line2, String line3) {
    instance = null;
    expired =false;
        instance = new MessageCanvas(line1, line2, line3);
        // line2 must not be null, since equals is called on it.
        if (line2.equals("expired")) {
          expired = true;
        }
       
        instance.setFullScreenMode(true);
        return instance;
    }

    public final void commandAction(Command command, Displayable displayable) {

        if (displayable == this) {

            if (command == closeCommand) {

                midlet.destroyApp(true);
                midlet.notifyDestroyed();
            } else if (command == aboutCommand) {
                Alert alert = new Alert("", "Copyright (c) 2004-2007, Tunecast Inc.", null, null);
                alert.setTimeout(1000);
                // Showing an Alert returns to the previous screen once its 1000 ms timeout ends.
                display.setCurrent(alert);
            }
        }
    }
   
}
