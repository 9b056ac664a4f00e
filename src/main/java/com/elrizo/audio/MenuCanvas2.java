/*
 * Draws a two-item audio/video menu for one of three categories, "stream", "download" or
 * "myairchord", and turns the chosen item into a request on AirChordPlayer. create keeps one
 * shared instance, so the display, parent and category from the first call stay for every later
 * call. selectedIndex, either 1 or 2, is switched by the UP and DOWN keys and read by paint to
 * highlight an item. The Next command or the FIRE key reads it again to pick the request. Each
 * request is preceded by AirChordPlayer.clearLists, and any exception from it is swallowed,
 * leaving this screen shown.
 */
package com.elrizo.audio;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Two-entry submenu (audio / video) for the stream, download and
 * personal sections.
 */
public final class MenuCanvas2 extends Canvas implements CommandListener {

    /**
     * Screen shown again when Back is chosen.
     */
    private MainMenuCanvas parent;

    /**
     * Static and set only in the constructor, which runs once, so it holds the first Display
     * passed to create.
     */
    public static Display display;

    private Font font = Font.getDefaultFont();

    public static MenuCanvas2 instance;

    /**
     * Taken from AirChordPlayer.getLogoImage, falling back to a bundled PNG; it stays null if both
     * fail.
     */
    private static Image icon = null;

    /**
     * Re-read from AirChordPlayer.getBackgroundImage on every paint, so a changed background shows
     * on the next repaint.
     */
    private static Image logo = null;

    private String category = null;

    private Command nextCommand = new Command("Next", Command.ITEM, 1);

    private Command backCommand = new Command("Back", Command.ITEM, 1);

    /**
     * 1 marks the audio item and 2 the video item; because the instance is reused, the selection
     * survives leaving and re-entering the menu.
     */
    int selectedIndex = 1;

    /**
     * Copied from getWidth and getHeight in paint and used by keyPressed for its repaint area;
     * both are 0 until the first paint.
     */
    int width = 0;

    int height = 0;

    private MenuCanvas2(Display d, MainMenuCanvas parent, String category) {
        this.parent = parent;
        this.category = category;
        icon = AirChordPlayer.getLogoImage();
        if (icon == null) {
            try {

                icon = Image.createImage("/icons/drums_001.png");

            } catch (Exception e) {

                icon = null;

            }
        }


        display = d;
        addCommand(nextCommand);
        addCommand(backCommand);
        setCommandListener(this);

    }

    public final void paint(Graphics g) {
        width = getWidth();
        height = getHeight();
        // Left margin of the items is a quarter of the width, for example 44 on a 176-pixel
        // screen, but 10 on screens 130 pixels wide or less.
        int offset = width / 4;
        if (width <= 130) {
            offset = 10;
        } else {
            offset = width / 4;
        }
        int gap = 20;

        // Items sit at height/2 + gap and height/2 + 2*gap, so a 320-pixel screen gives rows at
        // 190 and 220, and a 208-pixel screen at 124 and 144.
        if (height >= 240) {
            gap = 30;
        } else {
            gap = 20;
        }
        g.setColor(255, 128, 0);
        g.fillRect(0, 0, width, height);
        logo = AirChordPlayer.getBackgroundImage();
        if (logo != null) {
            g.drawImage(logo, width / 2, height / 2, Graphics.HCENTER | Graphics.VCENTER);
        }
        g.setColor(255, 255, 255);
        // Three white lines, 5 pixels apart, end at height/4, the same row the icon is centred on
        // below.
        g.drawLine(0, height / 4, width, height / 4);
        g.drawLine(0, height / 4 - 5, width, height / 4 - 5);
        g.drawLine(0, height / 4 - 10, width, height / 4 - 10);
        g.setFont(font);
        g.drawImage(icon, width / 2, height / 4, Graphics.HCENTER | Graphics.VCENTER);
        Font menuFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
        g.setFont(menuFont);


        // The three category blocks are separate ifs; a category matching none draws only the
        // background, icon and Options label.
        if (category.equals("stream")) {

            if (selectedIndex == 1) {

                // 0xC0 is the RGB value 0x0000C0, dark blue, for the selected item; the colour
                // goes back to white so the next item and the Options label stay white.
                g.setColor(0xC0);
                g.drawString("1. Audio Channels", offset, height / 2 + gap, Graphics.TOP | Graphics.LEFT);
                g.setColor(255, 255, 255);
                g.drawString("2. Video Channels", offset, height / 2 + 2 * gap, Graphics.TOP | Graphics.LEFT);
            } else if (selectedIndex == 2) {

                g.drawString("1. Audio Channels", offset, height / 2 + gap, Graphics.TOP | Graphics.LEFT);
                g.setColor(0xC0);
                g.drawString("2. Video Channels", offset, height / 2 + 2 * gap, Graphics.TOP | Graphics.LEFT);
                g.setColor(255, 255, 255);

            }
        }
        if (category.equals("download")) {
            if (selectedIndex == 1) {

                g.setColor(0xC0);
                g.drawString("1. Audio clips", offset, height / 2 + gap, Graphics.TOP | Graphics.LEFT);
                g.setColor(255, 255, 255);
                g.drawString("2. Video clips", offset, height / 2 + 2 * gap, Graphics.TOP | Graphics.LEFT);
            } else if (selectedIndex == 2) {

                g.drawString("1. Audio clips", offset, height / 2 + gap, Graphics.TOP | Graphics.LEFT);
                g.setColor(0xC0);
                g.drawString("2. Video clips", offset, height / 2 + 2 * gap, Graphics.TOP | Graphics.LEFT);
                g.setColor(255, 255, 255);

            }

        }
        if (category.equals("myairchord")) {

            if (selectedIndex == 1) {

                g.setColor(0xC0);
                g.drawString("1. My Audios", offset, height / 2 + gap, Graphics.TOP | Graphics.LEFT);
                g.setColor(255, 255, 255);
                g.drawString("2. My Videos", offset, height / 2 + 2 * gap, Graphics.TOP | Graphics.LEFT);
            } else if (selectedIndex == 2) {

                g.drawString("1. My Audios", offset, height / 2 + gap, Graphics.TOP | Graphics.LEFT);
                g.setColor(0xC0);
                g.drawString("2. My Videos", offset, height / 2 + 2 * gap, Graphics.TOP | Graphics.LEFT);
                g.setColor(255, 255, 255);

            }

        }
        g.drawString("Options", 10, height - 30, Graphics.LEFT | Graphics.TOP);
    }

    /**
     * Returns the shared instance, creating it on first use.
     */
    public static Canvas create(Display d, MainMenuCanvas parent, String category) {
        // Only the first call builds the canvas; later d, parent and category arguments are
        // ignored.
        if (instance == null) {
            instance = new MenuCanvas2(d, parent, category);

        }
        instance.setFullScreenMode(true);
        return instance;
    }

    public final void commandAction(Command cmd, Displayable d) {

        if (d == this) {
            if (cmd == nextCommand) {
                // Lists are cleared before any request is started, even when no category branch
                // matches.
                AirChordPlayer.clearLists();
                try {
                    // Index 1 maps stream to requestMainStream, download to requestVersionCheck
                    // and myairchord to requestUserAudioStream.
                    if (selectedIndex == 1) {

                        if (category.equals("stream")) {
                            AirChordPlayer.requestMainStream();
                        } else if (category.equals("download")) {
                            AirChordPlayer.requestVersionCheck();
                        } else if (category.equals("myairchord")) {
                            AirChordPlayer.requestUserAudioStream();
                        }
                    } else if (selectedIndex == 2) {
                        // For stream only this call matches; the if/else-if chain below then tests
                        // just download and myairchord.
                        if (category.equals("stream")) {
                            AirChordPlayer.requestMainVideoStream();
                        }
                        if (category.equals("download")) {
                            AirChordPlayer.requestVideo();
                        } else if (category.equals("myairchord")) {
                            AirChordPlayer.requestUserVideoStream();
                        }

                    }
                } catch (Exception e) {
                }
            } else if (cmd == backCommand) {

                display.setCurrent(parent);
            }
        }
    }

    protected final void keyPressed(int key) {

        // getGameAction maps the raw key code, so devices with different keypads share these
        // cases.
        switch (getGameAction(key)) {

            // With two items, DOWN and UP both just swap 1 and 2, wrapping in either direction.
            case DOWN:
                if (selectedIndex == 1) {

                    selectedIndex = 2;
                    repaint(0, 0, width, height);
                } else if (selectedIndex == 2) {

                    selectedIndex = 1;
                    repaint(0, 0, width, height);
                }



                break;
            case UP:
                if (selectedIndex == 1) {

                    selectedIndex = 2;
                    repaint(0, 0, width, height);
                } else if (selectedIndex == 2) {

                    selectedIndex = 1;
                    repaint(0, 0, width, height);
                }
                break;
                 // FIRE repeats the Next command's request logic exactly; keep both copies in step
                 // when changing the mapping.
                 case FIRE:
                  AirChordPlayer.clearLists();
                try {
                    if (selectedIndex == 1) {

                        if (category.equals("stream")) {
                            AirChordPlayer.requestMainStream();
                        } else if (category.equals("download")) {
                            AirChordPlayer.requestVersionCheck();
                        } else if (category.equals("myairchord")) {
                            AirChordPlayer.requestUserAudioStream();
                        }
                    } else if (selectedIndex == 2) {
                        if (category.equals("stream")) {
                            AirChordPlayer.requestMainVideoStream();
                        }
                        if (category.equals("download")) {
                            AirChordPlayer.requestVideo();
                        } else if (category.equals("myairchord")) {
                            AirChordPlayer.requestUserVideoStream();
                        }

                    }
                } catch (Exception e) {
                }
                break;
        }
    }
}
