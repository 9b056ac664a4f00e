/*
 * Opens the account's video folder Holiday from My Videos. It checks the stream screen once
 * playing has finished: no commands added, socket null, video ready and streamIndex 3. The folder
 * is then removed, and Next must show AccountErrorCanvas, whose Back leads to the main menu and
 * not to the submenu.
 */
package com.elrizo.audio;

import static org.junit.Assert.assertEquals;

import java.io.File;

import javax.microedition.lcdui.Canvas;

import org.junit.After;
import org.junit.Test;

/** My Videos: the account's own videos. */
public class MyVideosTest {

    @After
    public void stop() {
        Phone.stop();
    }

    @Test
    public void playsTheAccountsVideoOrShowsNoVideos() throws Exception {
        Catalogue data = new Catalogue().text("account", "alice").video("user/alice/video/Holiday");
        Phone.start(data.folder);
        Phone.openMainMenu();
        Phone.key(Canvas.DOWN);
        Phone.command("Next");
        Phone.await(MenuCanvas2.class);
        Phone.key(Canvas.DOWN);
        Phone.command("Next");
        Phone.awaitList("myVideoClipsList");
        assertEquals("Holiday", AccountCanvas.currentList.getString(0));
        Phone.command("Next");

        StreamCanvas screen = (StreamCanvas) Phone.await(StreamCanvas.class);
        Phone.awaitField(screen, "commandsAdded", Boolean.FALSE);
        Phone.awaitField(screen, "socket", null);
        assertEquals(Boolean.TRUE, Phone.field(screen, "videoReady"));
        assertEquals(3, Phone.field(screen, "streamIndex"));
        Phone.command("Back");
        Phone.awaitList("myVideoClipsList");
        Phone.command("Back");
        Phone.await(MenuCanvas2.instance);

        // The files go first, because File.delete does not remove a directory that still holds
        // files.
        for (File file : new File(data.folder, "user/alice/video/Holiday").listFiles()) {
            file.delete();
        }
        new File(data.folder, "user/alice/video/Holiday").delete();
        Phone.command("Next");
        Phone.await(AccountErrorCanvas.getInstance());
        Phone.command("Back");
        Phone.await(MainMenuCanvas.instance);
    }
}
