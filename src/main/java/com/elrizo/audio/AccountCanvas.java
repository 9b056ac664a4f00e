/*
 * Shows a full-screen account canvas that works in one of two modes. Before login it shows a login
 * hint screen. After login it shows a scrolling, numbered list of the entries in currentList, each
 * with an audio or video icon. Next or the fire key, and Back, are dispatched on the accountType
 * string. They drill down into a child list through AirChordPlayer, step back to a saved parent
 * list, or hand a chosen title to a player canvas and request its location. Static state is set
 * from outside through the setters and public fields: the login flag, the account type, the
 * current list, midlet and display. A logged-in paint dereferences accountType and currentList, so
 * both must be set before it.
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
import javax.microedition.lcdui.List;
import javax.microedition.media.Manager;

/**
 * Account main screen
 */
public final class AccountCanvas extends Canvas implements CommandListener {
    /**
     * Shared with every screen opened from here. getInstance passes this value to the constructor,
     * so it must be assigned before the first getInstance call.
     */
    public static AirChordPlayer midlet;
    /**
     * Never assigned in this class. It is used to switch screens and is handed to each player
     * canvas this class creates, so it must be set before any command or fire key is handled.
     */
    public static Display display;
    /**
     * Singleton created lazily by getInstance.
     */
    public static AccountCanvas instance;

    /**
     * Commands are not fixed. paint adds and removes them on each repaint, depending on the login
     * state and the account type.
     */
    private Command closeCommand = new Command("Close", Command.ITEM, 1);
    private Command nextCommand = new Command("Next", Command.ITEM, 1);
    private Command backCommand = new Command("Back", Command.ITEM, 1);
    private Command menuCommand = new Command("Menu", Command.ITEM, 1);
    /**
     * Low, Medium and High pass quality values 1, 2 and 3 to requestVideoStreamLocation, while
     * Next and fire on a video stream pass 0.
     */
    private Command playLowCommand = new Command("Play [Low]", Command.ITEM, 1);
    private Command playMediumCommand = new Command("Play [Medium]", Command.ITEM, 1);
    private Command playHighCommand = new Command("Play [High]", Command.ITEM, 1);

    /**
     * Chooses the layout in paint, and whether Close destroys the midlet or calls exitApp.
     */
    private static boolean loggedIn = false;

    /**
     * The list being drawn and navigated. Entries are read with selectedIndex-1 because selection
     * is 1-based.
     */
    public static List currentList = null;
    /**
     * Parent lists saved when drilling down, so that Back can make them current again.
     */
    public static List songList = null;
    public static List typeList = null;
    /**
     * Set from the two cached icons on every logged-in paint.
     */
    private static Image icon = null;
    private static Image audioIcon = null;
    private static Image videoIcon = null;
    private static Image logo = null;
    /**
     * One-based selection, kept in 1..currentList.size() by the wrapping in keyPressed. It is
     * reset to 1 whenever a new level is entered.
     */
    private int selectedIndex = 1;
    private int width = 0;
    private int height = 0;
    /**
     * Pixel height of one row, raised by paint on taller screens.
     */
    private int rowHeight = 20;
    /**
     * The number shown for the row being drawn. It is also the 1-based position of that row in
     * currentList.
     */
    private int itemIndex = 0;
    /**
     * Names the current level of the hierarchy. Back rewrites it to the parent level, and it
     * selects the icon, the command set and the Next/fire action.
     */
    private static String accountType = null;
    /**
     * Name chosen at a top level and kept, so that the song level can pass it to requestSong
     * together with the song title.
     */
    private String selectedName = null;
    /**
     * Selections remembered when drilling down. Back restores the matching one as selectedIndex.
     */
    private int savedSongIndex = 1;
    private int savedTypeIndex = 1;

    public static String userId = null;

    /**
     * Private, so instances come only from getInstance.
     */
    private AccountCanvas(AirChordPlayer midlet) {
        super();
        // The field is static, so this writes the shared midlet reference rather than a
        // per-instance copy.
        this.midlet = midlet;

        // Full-screen mode gives paint the whole display, which matters because every row position
        // is computed from getHeight.
        setCommandListener(this);
        setFullScreenMode(true);
    }

    /**
     * Redraws the whole screen, and also rebuilds the command set on each call. Width and height
     * are cached in fields, because repaint calls elsewhere use them as the dirty region.
     */
    public void paint(Graphics g) {
        int rIndex = 0;
        width = getWidth();
        height = getHeight();

        // Orange background, then black for the login text.
        g.setColor(255, 128, 0);
        g.fillRect(0, 0, width, height);
        g.setGrayScale(0);

        // Row metrics scale with screen height. For example, height 320 gives rowHeight 30 and 6
        // lines, height 400 gives 40 and 6 lines, and height 160 keeps 20 and 5 lines.
        int numberOfLines = 5;
        if (height >= 240) rowHeight = 30;
        if (height >  340) rowHeight = 40;
        if (height >= 176) numberOfLines = 6;

        // The icons load only once the user is logged in. A load failure leaves the icon null, and
        // the load is tried again on the next paint.
        if (loggedIn) {
            if (audioIcon == null) {
                try {
                    audioIcon = Image.createImage("/icons/audio.jpg");
                } catch (Exception e) {
                    audioIcon = null;
                }
            }
            if (videoIcon == null) {
                try {
                    videoIcon = Image.createImage("/icons/video.jpg");
                } catch (Exception e) {
                    videoIcon = null;
                }
            }
        }

        // Login screen: Next and Back are swapped for Menu and Close. The five text lines sit at
        // sixths of the height, for example at y = 50, 100, ..., 250 for a height of 300.
        if (!loggedIn) {
            g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_MEDIUM));
            removeCommand(nextCommand);
            removeCommand(backCommand);
            addCommand(menuCommand);
            addCommand(closeCommand);
            g.drawString("Your MediaHub Account", 10, 1*height/6, Graphics.TOP|Graphics.LEFT);
            g.drawString("User ID: " + userId, 10, 2*height/6, Graphics.TOP|Graphics.LEFT);
            g.drawString("Password: YOUR_PASSWORD", 10, 3*height/6, Graphics.TOP|Graphics.LEFT);
            g.drawString("Login to MediaHub account", 10, 4*height/6, Graphics.TOP|Graphics.LEFT);
            g.drawString("at www.sounddeck.example", 10, 5*height/6, Graphics.TOP|Graphics.LEFT);
        } else if (loggedIn) {
            // The video icon is used for the four video account types, and the audio icon for
            // every other type.
            icon = ((accountType.equals("VideoAccount")) || (accountType.equals("MainVideoStreamAccount")) ||
                    (accountType.equals("VideoStreamAccount")) || (accountType.equals("UserVideoAccount"))) ?
                    videoIcon : audioIcon;

            // White is set first, so the list text is drawn in white over the background and
            // optional logo.
            g.setGrayScale(255);
            logo = AirChordPlayer.getBackgroundImage();
            if (logo != null)
                g.drawImage(logo, width/2, height/2, Graphics.HCENTER|Graphics.VCENTER);
            g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_MEDIUM));

            if (accountType.equals("VideoStreamAccount")) {
                // the play commands are offered only when the device supports RTSP
                boolean rtspSupported = true;
                // The protocol scan stops at the first "rtsp". Each non-matching entry before it
                // clears the flag.
                String protocols[] = Manager.getSupportedProtocols(null);
                for (int i = 0; i < protocols.length; i++) {
                    if (protocols[i].equals("rtsp")) {
                        rtspSupported = true;
                        break;
                    } else
                        rtspSupported = false;
                }
                // Back and Close are removed and re-added so that they are added after Play
                // [High].
                if (rtspSupported == true) {
                    removeCommand(nextCommand);
                    removeCommand(backCommand);
                    removeCommand(closeCommand);
                    addCommand(playHighCommand);
                    addCommand(backCommand);
                    addCommand(closeCommand);
                }
            } else if (accountType.equals("UserVideoAccount")) {
                boolean rtspSupported = true;
                String protocols[] = Manager.getSupportedProtocols(null);
                for (int i = 0; i < protocols.length; i++) {
                    if (protocols[i].equals("rtsp")) {
                        rtspSupported = true;
                        break;
                    } else
                        rtspSupported = false;
                }
                if (rtspSupported == true) {
                    removeCommand(nextCommand);
                    removeCommand(backCommand);
                    removeCommand(closeCommand);
                    addCommand(playHighCommand);
                    addCommand(backCommand);
                    addCommand(closeCommand);
                } else {
                    removeCommand(playLowCommand);
                    removeCommand(playMediumCommand);
                    removeCommand(playHighCommand);
                    removeCommand(backCommand);
                    removeCommand(closeCommand);
                    addCommand(nextCommand);
                    addCommand(backCommand);
                    addCommand(closeCommand);
                }
            } else {
                // The play commands are removed here because they may remain from an earlier visit
                // to a stream level.
                removeCommand(playLowCommand);
                removeCommand(playMediumCommand);
                removeCommand(playHighCommand);
                removeCommand(backCommand);
                removeCommand(closeCommand);
                addCommand(nextCommand);
                addCommand(backCommand);
                addCommand(closeCommand);
            }

            // The first row is drawn at yPos+rowHeight. For example, height 320 gives 40+30 = 70,
            // and height 200 gives 15+20 = 35.
            int yPos = 40;
            if (height <= 240) yPos = 15;

            /** display menu options */
            itemIndex = 1;
            // When the list holds more entries than fit, two nested triangles, 16 and 14 pixels
            // wide, form a down arrow 20 pixels above the bottom.
            if (currentList.size() > numberOfLines) {
                g.drawLine(width/2-8, height-20, width/2+8, height-20);
                g.drawLine(width/2-8, height-20, width/2, height-15);
                g.drawLine(width/2+8, height-20, width/2, height-15);
                g.drawLine(width/2-7, height-19, width/2+7, height-19);
                g.drawLine(width/2-7, height-19, width/2, height-14);
                g.drawLine(width/2+7, height-19, width/2, height-14);
            }
            // First page: rows 1 through min(size, numberOfLines) are drawn while the selection is
            // still on that page.
            if (selectedIndex <= numberOfLines) {
                while ((itemIndex <= currentList.size()) && (itemIndex <= numberOfLines)) {
                    String listName = null;
                    // setColor(192) is RGB 0x0000C0, a blue, for the selected row. On narrow
                    // screens a long name is drawn alone at x=5, with no number or icon. For
                    // example, a 20-character name at width 128 is drawn alone.
                    if (itemIndex == selectedIndex) {
                        g.setColor(192);
                        listName = currentList.getString(itemIndex-1);
                        if ((listName.length() > 18) && (width <= 130)) {
                            g.drawString(currentList.getString(itemIndex-1), 5, yPos+rowHeight, Graphics.TOP|Graphics.LEFT);
                        } else if ((listName.length() > 24) && (width <= 176)) {
                            g.drawString(currentList.getString(itemIndex-1), 5, yPos+rowHeight, Graphics.TOP|Graphics.LEFT);
                        } else {
                            // One-digit numbers start at x=5 and two-digit numbers at x=2. The
                            // icon is drawn at 37 and the name at 57.
                            if (itemIndex < 10)
                                g.drawString(String.valueOf(itemIndex) + ".  ", 5, yPos+rowHeight, Graphics.TOP|Graphics.LEFT);
                            else
                                g.drawString(String.valueOf(itemIndex) + ".  ", 2, yPos+rowHeight, Graphics.TOP|Graphics.LEFT);
                            g.drawImage(icon, 37, yPos+rowHeight+2, Graphics.TOP|Graphics.LEFT);
                            g.drawString(currentList.getString(itemIndex-1), 57, yPos+rowHeight, Graphics.TOP|Graphics.LEFT);
                        }
                        // White is restored so that the rows after the selected one are not drawn
                        // in blue.
                        g.setGrayScale(255);
                    } else {
                        if (itemIndex < 10)
                            g.drawString(String.valueOf(itemIndex) + ".  ", 5, yPos+rowHeight, Graphics.TOP|Graphics.LEFT);
                        else
                            g.drawString(String.valueOf(itemIndex) + ".  ", 2, yPos+rowHeight, Graphics.TOP|Graphics.LEFT);
                        g.drawImage(icon, 37, yPos+rowHeight+2, Graphics.TOP|Graphics.LEFT);
                        g.drawString(currentList.getString(itemIndex-1), 57, yPos+rowHeight, Graphics.TOP|Graphics.LEFT);
                    }
                    yPos = yPos+rowHeight;
                    itemIndex++;
                }
            }
            // Scrolled page: the window ends on the selection, so the selected row is always the
            // last row. For example, selectedIndex 8 with 6 lines draws items 3 to 8. rIndex
            // counts the rows drawn.
            if (selectedIndex > numberOfLines) {
                itemIndex = selectedIndex-numberOfLines+1;
                rIndex = 1;
                while ((itemIndex <= currentList.size()) && (rIndex <= numberOfLines)) {
                    String listName = null;
                    if (itemIndex == selectedIndex) {
                        g.setColor(192);
                        listName = currentList.getString(itemIndex-1);
                        if ((listName.length() > 18) && (width <= 130)) {
                            g.drawString(currentList.getString(itemIndex-1), 5, yPos+rowHeight, Graphics.TOP|Graphics.LEFT);
                        } else if ((listName.length() > 24) && (width <= 176)) {
                            g.drawString(currentList.getString(itemIndex-1), 5, yPos+rowHeight, Graphics.TOP|Graphics.LEFT);
                        } else {
                            if (itemIndex < 10)
                                g.drawString(String.valueOf(itemIndex) + ".  ", 5, yPos+rowHeight, Graphics.TOP|Graphics.LEFT);
                            else
                                g.drawString(String.valueOf(itemIndex) + ".  ", 2, yPos+rowHeight, Graphics.TOP|Graphics.LEFT);
                            g.drawImage(icon, 37, yPos+rowHeight+2, Graphics.TOP|Graphics.LEFT);
                            g.drawString(currentList.getString(itemIndex-1), 57, yPos+rowHeight, Graphics.TOP|Graphics.LEFT);
                        }
                        g.setGrayScale(255);
                    } else {
                        if (itemIndex < 10)
                            g.drawString(String.valueOf(itemIndex) + ".  ", 5, yPos+rowHeight, Graphics.TOP|Graphics.LEFT);
                        else
                            g.drawString(String.valueOf(itemIndex) + ".  ", 2, yPos+rowHeight, Graphics.TOP|Graphics.LEFT);
                        g.drawImage(icon, 37, yPos+rowHeight+2, Graphics.TOP|Graphics.LEFT);
                        g.drawString(currentList.getString(itemIndex-1), 57, yPos+rowHeight, Graphics.TOP|Graphics.LEFT);
                    }
                    yPos = yPos+rowHeight;
                    itemIndex++;
                    rIndex++;
                }
            }
        }

        // The label is drawn in both modes, 30 pixels above the bottom.
        g.setGrayScale(255);
        g.drawString("Options", 10, height-30, Graphics.TOP|Graphics.LEFT);
    }

    /**
     * Lazily builds the single canvas from the static midlet field.
     */
    public static Canvas getInstance() {
        if(instance == null)
            instance = new AccountCanvas(midlet);
        return instance;
    }

    /**
     * Only commands whose source is this canvas are handled. Events from any other displayable
     * fall through with no action.
     */
    public void commandAction(Command c, Displayable s) {
        if (s == this) {
            // Before login, Close destroys and ends the midlet directly. After login it goes
            // through exitApp.
            if (c == closeCommand) {
                if (!loggedIn) {
                    midlet.destroyApp(true);
                    midlet.notifyDestroyed();
                } else {
                    midlet.exitApp();
                }
            } else if (c == backCommand) {
                // Top-level types return to MenuCanvas2 and reset the selection. Nested types stay
                // on this canvas and step up one level.
                if (accountType.equals("VideoAccount")) {
                    display.setCurrent(MenuCanvas2.instance);
                    selectedIndex = 1;
                } else if (accountType.equals("MainAccount")) {
                    display.setCurrent(MenuCanvas2.instance);
                    selectedIndex = 1;
                } else if (accountType.equals("MainStreamAccount")) {
                    display.setCurrent(MenuCanvas2.instance);
                    selectedIndex = 1;
                } else if (accountType.equals("MainVideoStreamAccount")) {
                    display.setCurrent(MenuCanvas2.instance);
                    selectedIndex = 1;
                } else if (accountType.equals("UserAccount")) {
                    display.setCurrent(MenuCanvas2.instance);
                    selectedIndex = 1;
                } else if (accountType.equals("UserVideoAccount")) {
                    display.setCurrent(MenuCanvas2.instance);
                    selectedIndex = 1;
                } else if (accountType.equals("SongTypeAccount")) {
                    // For example, Back from SongTypeAccount restores typeList and the category
                    // index saved when it was entered, then becomes MainAccount again.
                    selectedIndex = savedTypeIndex;
                    accountType = "MainAccount";
                    currentList = typeList;
                    repaint(0, 0, width, height);
                } else if (accountType.equals("SongAccount")) {
                    // Back from the song level restores songList and the saved index.
                    selectedIndex = savedSongIndex;
                    accountType = "SongTypeAccount";
                    currentList = songList;
                    repaint(0, 0, width, height);
                } else if (accountType.equals("StreamAccount")) {
                    selectedIndex = savedSongIndex;
                    accountType = "MainStreamAccount";
                    currentList = songList;
                    repaint(0, 0, width, height);
                } else if (accountType.equals("VideoStreamAccount")) {
                    selectedIndex = savedSongIndex;
                    accountType = "MainVideoStreamAccount";
                    currentList = songList;
                    repaint(0, 0, width, height);
                }
            } else if (c == nextCommand) {
                // The existing video player is reused after release, or created once. Its clip
                // name is set before the location request.
                if (accountType.equals("VideoAccount")) {
                    savedSongIndex = selectedIndex;
                    String tempSong = currentList.getString(selectedIndex-1);
                    if (AirChordPlayer.videoPlayerScreen == null)
                        AirChordPlayer.videoPlayerScreen = new VideoPlayerCanvas(midlet, display);
                    else
                        AirChordPlayer.videoPlayerScreen.release();

                    AirChordPlayer.isAudioMode = false;
                    AirChordPlayer.isPlayingVideo = false;
                    AirChordPlayer.videoPlayerScreen.setClipName(tempSong);
                    try {
                        AirChordPlayer.requestVideoClipLocation(tempSong, "video");
                    } catch (Exception e) {
                    }
                } else if (accountType.equals("MainAccount")) {
                    // The name is read before selectedIndex is reset to 1, because getString uses
                    // selectedIndex-1. Reading it after the reset would always give the first
                    // entry.
                    savedTypeIndex = selectedIndex;
                    typeList = currentList;
                    AirChordPlayer.createCategoriesList();
                    selectedName = currentList.getString(selectedIndex-1);
                    selectedIndex = 1;
                    AirChordPlayer.requestSinger(selectedName);
                } else if (accountType.equals("SongTypeAccount")) {
                    // The parent's selectedName is sent together with the chosen entry.
                    savedSongIndex = selectedIndex;
                    songList = currentList;
                    AirChordPlayer.createSongsList();
                    final String tempSong = currentList.getString(selectedIndex-1);
                    selectedIndex = 1;
                    AirChordPlayer.requestSong(selectedName, tempSong);
                } else if (accountType.equals("SongAccount")) {
                    final String tempSong = currentList.getString(selectedIndex-1);
                    // An existing audio player is stopped and reused rather than recreated.
                    if (AirChordPlayer.audioPlayer == null)
                        AirChordPlayer.audioPlayer = new PlayerCanvas(midlet, display);
                    else
                        AirChordPlayer.audioPlayer.stopPlayback();
                    AirChordPlayer.audioPlayer.setSongTitle(tempSong);

                    AirChordPlayer.isAudioMode = false;
                    AirChordPlayer.isPlayingAudio = false;
                    try {
                        AirChordPlayer.requestClipLocation(tempSong, "song");
                    } catch (Exception e) {
                    }
                } else if (accountType.equals("MainStreamAccount")) {
                    // The list and index are saved for Back, then the selected stream name is
                    // requested.
                    savedSongIndex = selectedIndex;
                    songList = currentList;
                    AirChordPlayer.createAudioStreamsList();
                    selectedName = currentList.getString(selectedIndex-1);
                    selectedIndex = 1;
                    try {
                        AirChordPlayer.requestAudioStream(selectedName);
                    } catch (Exception e) {
                    }
                } else if (accountType.equals("StreamAccount")) {
                    final String tempSong = currentList.getString(selectedIndex-1);
                    // A new stream player is always built. Any previous one is dropped by
                    // replacing the reference.
                    if (AirChordPlayer.streamPlayer == null)
                        AirChordPlayer.streamPlayer = new StreamPlayerCanvas(midlet, display);
                    else {
                        AirChordPlayer.streamPlayer = null;
                        AirChordPlayer.streamPlayer = new StreamPlayerCanvas(midlet, display);
                    }
                    AirChordPlayer.streamPlayer.setTitleText(tempSong);

                    AirChordPlayer.isAudioMode = false;
                    try {
                        AirChordPlayer.requestAudioStreamLocation(tempSong);
                    } catch (Exception e) {
                    }
                } else if (accountType.equals("MainVideoStreamAccount")) {
                    // The name comes from videoChannelsList, not currentList, so selectedIndex
                    // must line up with that list's order.
                    savedSongIndex = selectedIndex;
                    songList = currentList;
                    AirChordPlayer.createVideoSongsList();
                    selectedName = AirChordPlayer.videoChannelsList.getString(selectedIndex-1);
                    selectedIndex = 1;
                    try {
                        AirChordPlayer.requestVideoStream(selectedName);
                    } catch (Exception e) {
                    }
                } else if (accountType.equals("VideoStreamAccount")) {
                    // The title is read from videoSongsList, and quality 0 is requested.
                    final String tempSong = AirChordPlayer.videoSongsList.getString(selectedIndex-1);
                    if (AirChordPlayer.videoStreamScreen == null)
                        AirChordPlayer.videoStreamScreen = new StreamCanvas(midlet, display);
                    else {
                        AirChordPlayer.videoStreamScreen = null;
                        AirChordPlayer.videoStreamScreen = new StreamCanvas(midlet, display);
                    }

                    AirChordPlayer.isAudioMode = false;
                    AirChordPlayer.videoStreamScreen.setChannelName(tempSong);
                    try {
                        AirChordPlayer.requestVideoStreamLocation(tempSong, 0);
                    } catch (Exception e) {
                    }
                } else if (accountType.equals("UserAccount")) {
                    // Unlike the non-user levels, which set isAudioMode false, this branch sets it
                    // true.
                    savedSongIndex = selectedIndex;
                    final String tempSong = currentList.getString(selectedIndex-1);
                    if (AirChordPlayer.streamPlayer == null)
                        AirChordPlayer.streamPlayer = new StreamPlayerCanvas(midlet, display);
                    else {
                        AirChordPlayer.streamPlayer = null;
                        AirChordPlayer.streamPlayer = new StreamPlayerCanvas(midlet, display);
                    }
                    AirChordPlayer.streamPlayer.setTitleText(tempSong);

                    AirChordPlayer.isAudioMode = true;
                    try {
                        AirChordPlayer.requestUserAudioStreamLocation(tempSong);
                    } catch (Exception e) {
                    }
                } else if (accountType.equals("UserVideoAccount")) {
                    // Same as the video stream branch, but it uses currentList, sets isAudioMode
                    // true and calls the user-stream request.
                    savedSongIndex = selectedIndex;
                    final String tempSong = currentList.getString(selectedIndex-1);
                    if (AirChordPlayer.videoStreamScreen == null)
                        AirChordPlayer.videoStreamScreen = new StreamCanvas(midlet, display);
                    else {
                        AirChordPlayer.videoStreamScreen = null;
                        AirChordPlayer.videoStreamScreen = new StreamCanvas(midlet, display);
                    }

                    AirChordPlayer.isAudioMode = true;
                    AirChordPlayer.videoStreamScreen.setChannelName(tempSong);
                    try {
                        AirChordPlayer.requestUserVideoStreamLocation(tempSong, 0);
                    } catch (Exception e) {
                    }
                }
            } else if (c == menuCommand) {
                // Creates the shared list if needed and attaches Back and Next, with this canvas
                // as its listener. The midlet then rebuilds its lists before MessageCanvas gets
                // the display and midlet and MainMenuCanvas becomes current.
                if (AirChordPlayer.airChordList == null)
                    AirChordPlayer.airChordList = new List("SoundDeck", List.IMPLICIT);

                AirChordPlayer.airChordList.addCommand(backCommand);
                AirChordPlayer.airChordList.addCommand(nextCommand);
                AirChordPlayer.airChordList.setCommandListener(this);
                midlet.createAirChordHomeList();
                midlet.createMyAudioClipsList();
                midlet.createMyClipsList();
                midlet.createVideoClipsList();
                midlet.createMyVideoClipsList();
                midlet.createMyVideoSongsList();
                midlet.createVideoChannelsList();

                // The splash singleton is cleared, so a later getInstance on it would build a new
                // one.
                SplashCanvas.instance = null;
                MessageCanvas.display = display;
                MessageCanvas.midlet = midlet;
                display.setCurrent(MainMenuCanvas.getInstance(display, midlet));
            } else if (c == playLowCommand) {
                // Each play command reads the title from videoSongsList at the current selection
                // and always builds a new StreamCanvas.
                final String tempSong = AirChordPlayer.videoSongsList.getString(selectedIndex-1);
                if (AirChordPlayer.videoStreamScreen == null)
                    AirChordPlayer.videoStreamScreen = new StreamCanvas(midlet, display);
                else {
                    AirChordPlayer.videoStreamScreen = null;
                    AirChordPlayer.videoStreamScreen = new StreamCanvas(midlet, display);
                }

                AirChordPlayer.isAudioMode = false;
                AirChordPlayer.videoStreamScreen.setChannelName(tempSong);
                try {
                    AirChordPlayer.requestVideoStreamLocation(tempSong, 1);
                } catch (Exception e) {
                }
            } else if (c == playMediumCommand) {
                final String tempSong = AirChordPlayer.videoSongsList.getString(selectedIndex-1);
                if (AirChordPlayer.videoStreamScreen == null)
                    AirChordPlayer.videoStreamScreen = new StreamCanvas(midlet, display);
                else {
                    AirChordPlayer.videoStreamScreen = null;
                    AirChordPlayer.videoStreamScreen = new StreamCanvas(midlet, display);
                }

                AirChordPlayer.isAudioMode = false;
                AirChordPlayer.videoStreamScreen.setChannelName(tempSong);
                try {
                    AirChordPlayer.requestVideoStreamLocation(tempSong, 2);
                } catch (Exception e) {
                }
            } else if (c == playHighCommand) {
                final String tempSong = AirChordPlayer.videoSongsList.getString(selectedIndex-1);
                if (AirChordPlayer.videoStreamScreen == null)
                    AirChordPlayer.videoStreamScreen = new StreamCanvas(midlet, display);
                else {
                    AirChordPlayer.videoStreamScreen = null;
                    AirChordPlayer.videoStreamScreen = new StreamCanvas(midlet, display);
                }

                AirChordPlayer.isAudioMode = false;
                AirChordPlayer.videoStreamScreen.setChannelName(tempSong);
                try {
                    AirChordPlayer.requestVideoStreamLocation(tempSong, 3);
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Takes effect on the next paint and the next Close.
     */
    public static void setLoggedIn(boolean loggedIn) {
        AccountCanvas.loggedIn = loggedIn;
    }

    /**
     * selectedIndex is not reset here, so callers must keep it within the new list's size.
     */
    public static void setCurrentList(List currentList) {
        AccountCanvas.currentList = currentList;
    }

    /**
     * Game actions are used so that keypad and joystick keys map alike. UP and DOWN wrap: with 7
     * entries, UP from 1 goes to 7 and DOWN from 7 goes to 1. The repaint region uses the size
     * cached by the last paint.
     */
    protected void keyPressed(int keyCode) {
        int action = getGameAction(keyCode);
        switch( action ) {
            case UP:
            {
                selectedIndex = (selectedIndex == 1) ? currentList.size() : selectedIndex-1;
                repaint(0, 0, width, height);
            } break;
            case DOWN:
            {
                selectedIndex = (selectedIndex == currentList.size()) ? 1 : selectedIndex+1;
                repaint(0, 0, width, height);
            } break;
            // FIRE repeats the Next branches of commandAction case by case, so any change to one
            // must be made in both.
            case FIRE:
            {
                if (accountType.equals("VideoAccount")) {
                    savedSongIndex = selectedIndex;
                    String tempSong = currentList.getString(selectedIndex-1);
                    if (AirChordPlayer.videoPlayerScreen == null)
                        AirChordPlayer.videoPlayerScreen = new VideoPlayerCanvas(midlet, display);
                    else
                        AirChordPlayer.videoPlayerScreen.release();

                    AirChordPlayer.isAudioMode = false;
                    AirChordPlayer.isPlayingVideo = false;
                    AirChordPlayer.videoPlayerScreen.setClipName(tempSong);
                    try {
                        AirChordPlayer.requestVideoClipLocation(tempSong, "video");
                    } catch (Exception e) {
                    }
                } else if (accountType.equals("MainAccount")) {
                    // As with Next, the name is captured before the selection resets, and the
                    // index is saved for Back.
                    savedTypeIndex = selectedIndex;
                    typeList = currentList;
                    AirChordPlayer.createCategoriesList();
                    selectedName = currentList.getString(selectedIndex-1);
                    selectedIndex = 1;
                    AirChordPlayer.requestSinger(selectedName);
                } else if (accountType.equals("SongTypeAccount")) {
                    savedSongIndex = selectedIndex;
                    songList = currentList;
                    AirChordPlayer.createSongsList();
                    final String tempSong = currentList.getString(selectedIndex-1);
                    selectedIndex = 1;
                    AirChordPlayer.requestSong(selectedName, tempSong);
                } else if (accountType.equals("SongAccount")) {
                    final String tempSong = currentList.getString(selectedIndex-1);
                    if (AirChordPlayer.audioPlayer == null)
                        AirChordPlayer.audioPlayer = new PlayerCanvas(midlet, display);
                    else
                        AirChordPlayer.audioPlayer.stopPlayback();

                    AirChordPlayer.audioPlayer.setSongTitle(tempSong);
                    AirChordPlayer.isAudioMode = false;
                    AirChordPlayer.isPlayingAudio = false;
                    try {
                        AirChordPlayer.requestClipLocation(tempSong, "song");
                    } catch (Exception e) {
                    }
                } else if (accountType.equals("MainStreamAccount")) {
                    // Saves the stream list and index, then requests the selected stream.
                    savedSongIndex = selectedIndex;
                    songList = currentList;
                    AirChordPlayer.createAudioStreamsList();
                    selectedName = currentList.getString(selectedIndex-1);
                    selectedIndex = 1;
                    try {
                        AirChordPlayer.requestAudioStream(selectedName);
                    } catch (Exception e) {
                    }
                } else if (accountType.equals("StreamAccount")) {
                    final String tempSong = currentList.getString(selectedIndex-1);
                    if (AirChordPlayer.streamPlayer == null)
                        AirChordPlayer.streamPlayer = new StreamPlayerCanvas(midlet, display);
                    else {
                        AirChordPlayer.streamPlayer = null;
                        AirChordPlayer.streamPlayer = new StreamPlayerCanvas(midlet, display);
                    }
                    AirChordPlayer.streamPlayer.setTitleText(tempSong);

                    AirChordPlayer.isAudioMode = false;
                    try {
                        AirChordPlayer.requestAudioStreamLocation(tempSong);
                    } catch (Exception e) {
                    }
                } else if (accountType.equals("MainVideoStreamAccount")) {
                    // Reads from videoChannelsList, so selectedIndex must match that list's order.
                    savedSongIndex = selectedIndex;
                    songList = currentList;
                    AirChordPlayer.createVideoSongsList();
                    selectedName = AirChordPlayer.videoChannelsList.getString(selectedIndex-1);
                    selectedIndex = 1;
                    try {
                        AirChordPlayer.requestVideoStream(selectedName);
                    } catch (Exception e) {
                    }
                } else if (accountType.equals("VideoStreamAccount")) {
                    // Quality 0, the same value Next passes for this level.
                    final String tempSong = AirChordPlayer.videoSongsList.getString(selectedIndex-1);
                    if (AirChordPlayer.videoStreamScreen == null)
                        AirChordPlayer.videoStreamScreen = new StreamCanvas(midlet, display);
                    else {
                        AirChordPlayer.videoStreamScreen = null;
                        AirChordPlayer.videoStreamScreen = new StreamCanvas(midlet, display);
                    }

                    AirChordPlayer.isAudioMode = false;
                    AirChordPlayer.videoStreamScreen.setChannelName(tempSong);
                    try {
                        AirChordPlayer.requestVideoStreamLocation(tempSong, 0);
                    } catch (Exception e) {
                    }
                } else if (accountType.equals("UserAccount")) {
                    // Sets isAudioMode true for user audio streams.
                    savedSongIndex = selectedIndex;
                    final String tempSong = currentList.getString(selectedIndex-1);
                    if (AirChordPlayer.streamPlayer == null)
                        AirChordPlayer.streamPlayer = new StreamPlayerCanvas(midlet, display);
                    else {
                        AirChordPlayer.streamPlayer = null;
                        AirChordPlayer.streamPlayer = new StreamPlayerCanvas(midlet, display);
                    }
                    AirChordPlayer.streamPlayer.setTitleText(tempSong);

                    AirChordPlayer.isAudioMode = true;
                    try {
                        AirChordPlayer.requestUserAudioStreamLocation(tempSong);
                    } catch (Exception e) {
                    }
                } else if (accountType.equals("UserVideoAccount")) {
                    // Sets isAudioMode true and requests the user video stream at quality 0.
                    savedSongIndex = selectedIndex;
                    final String tempSong = currentList.getString(selectedIndex-1);
                    if (AirChordPlayer.videoStreamScreen == null)
                        AirChordPlayer.videoStreamScreen = new StreamCanvas(midlet, display);
                    else {
                        AirChordPlayer.videoStreamScreen = null;
                        AirChordPlayer.videoStreamScreen = new StreamCanvas(midlet, display);
                    }

                    AirChordPlayer.isAudioMode = true;
                    AirChordPlayer.videoStreamScreen.setChannelName(tempSong);
                    try {
                        AirChordPlayer.requestUserVideoStreamLocation(tempSong, 0);
                    } catch (Exception e) {
                    }
                }
            } break;
        }
    }

    /**
     * Sets the level used by paint and by every dispatch. A null value would make the next
     * logged-in paint throw.
     */
    public static void setAccountType(final String type) {
        accountType = type;
    }

}
