package com.elrizo.audio;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;

/** A returning start: the next start reads the stored login and goes straight to the main menu. */
public class ReturningStartTest {

    /**
     * Ends the first start after activation; the launch below must find the login stored by that
     * start.
     */
    @After
    public void stop() {
        Phone.stop();
    }

    @Test
    public void nextStartOpensTheMainMenuAndListsLoad() throws Exception {
        Catalogue data = new Catalogue().text("account", "alice").file("audio/Pop/Sunrise.mp3", new byte[10]);
        Phone.start(data.folder);
        Phone.openMainMenu();
        Phone.command("Close");

        Phone.launch();
        Phone.await(MainMenuCanvas.class);
        assertEquals("alice", AirChordPlayer.userLogin);
        assertEquals("alice", ServerConfig.getUserId());
        Phone.command("Next");
        Phone.await(MenuCanvas2.class);
        Phone.command("Next");
        Phone.awaitList("airChordHomeList");
        // Pop is the catalogue's only audio channel folder.
        assertEquals("Pop", AccountCanvas.currentList.getString(0));
    }
}
