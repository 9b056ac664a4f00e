package com.elrizo.audio;

import static org.junit.Assert.assertEquals;

import java.io.File;

import javax.microedition.lcdui.Canvas;

import org.junit.After;
import org.junit.Test;

/** Before a list: the server's upgrade message or banner shows before a list. */
public class ServerMessageTest {

    @After
    public void stop() {
        Phone.stop();
    }

    @Test
    public void upgradeMessageOrBannerShowsBeforeTheList() throws Exception {
        Catalogue data = new Catalogue().text("account", "alice").text("version", "j3.0.0")
                .text("upgrade", "Please upgrade\nto TuneDeck 3\nnow\n").file("audio/Pop/Sunrise.mp3", new byte[10])
                .file("banner.png", Catalogue.png()).video("video/News/Morning");
        Phone.start(data.folder);
        Phone.openMainMenu();
        Phone.command("Next");
        Phone.await(MenuCanvas2.class);
        Phone.command("Next");
        MessageCanvas message = (MessageCanvas) Phone.await(MessageCanvas.class);
        assertEquals("to TuneDeck 3", message.line2);
        Phone.awaitList("airChordHomeList");
        assertEquals("Pop", AccountCanvas.currentList.getString(0));

        // Without a version file, the next top-level reply is led by "image*" and the banner's
        // address, since banner.png is there, so the image screen comes before the video channels.
        new File(data.folder, "version").delete();
        Phone.command("Back");
        Phone.await(MenuCanvas2.instance);
        // DOWN moves to the entry that opens the video channels.
        Phone.key(Canvas.DOWN);
        Phone.command("Next");
        Phone.await(ImageCanvas.class);
        Phone.awaitList("videoChannelsList");
        assertEquals("News", AccountCanvas.currentList.getString(0));
    }
}
