/*
 * Serves a zero-byte Rain.mp3 in the clips folder, opens it from the songs list and checks that
 * the player's thread ends and only Back is left, which leads back to the songs list.
 */
package com.elrizo.audio;

import org.junit.After;
import org.junit.Test;

/** The clips' error path: a song that the server answers with an empty body. */
public class ClipDownloadErrorTest {

    @After
    public void stop() {
        Phone.stop();
    }

    @Test
    public void emptySongLeavesThePlayerWithBackOnly() throws Exception {
        Phone.start(new Catalogue().text("account", "alice").file("clips/English/Ann/Rain.mp3", new byte[0]).folder);
        ClipsTest.openSongs();
        Phone.command("Next");
        PlayerCanvas songPlayer = (PlayerCanvas) Phone.await(PlayerCanvas.class);
        Phone.awaitField(songPlayer, "playerThread", null);
        Phone.awaitCommands(songPlayer, "Back;");
        Phone.command("Back");
        Phone.awaitList("songsList");
    }
}
