package com.elrizo.audio;

import static org.junit.Assert.assertEquals;

import java.io.File;

import javax.microedition.lcdui.Canvas;

import org.junit.After;
import org.junit.Test;

/** Job 6: the account's own audio clips. */
public class MyAudiosTest {

    @After
    public void stop() {
        Phone.stop();
    }

    @Test
    public void playsTheAccountsClipOrShowsNoAudios() throws Exception {
        Catalogue data = new Catalogue().text("account", "alice")
                .file("user/alice/audio/Demo.mp3", Catalogue.mp3("Demo", "Alice", 1500));
        Phone.start(data.folder);
        Phone.openMainMenu();
        Phone.key(Canvas.DOWN);
        Phone.command("Next");
        Phone.await(MenuCanvas2.class);
        Phone.command("Next");
        Phone.awaitList("myAudioClipsList");
        assertEquals("Demo", AccountCanvas.currentList.getString(0));
        Phone.command("Next");

        StreamPlayerCanvas player = (StreamPlayerCanvas) Phone.await(StreamPlayerCanvas.class);
        Phone.awaitField(player, "activePlayerName", "player1");
        assertEquals("Demo  Alice", player.infoText);
        Phone.awaitField(player, "playThread", null);
        Phone.await(player);
        Phone.command("Back");
        Phone.awaitList("myAudioClipsList");
        Phone.command("Back");
        Phone.await(MenuCanvas2.instance);

        new File(data.folder, "user/alice/audio/Demo.mp3").delete();
        Phone.command("Next");
        Phone.await(AccountErrorCanvas2.getInstance());
        Phone.command("Back");
        Phone.await(MenuCanvas2.instance);
    }
}
