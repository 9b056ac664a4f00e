package com.elrizo.audio;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.After;
import org.junit.Test;

/** Job 4: an audio channel's stream, played chunk after chunk. */
public class AudioChannelsTest {

    @After
    public void stop() {
        Phone.stop();
    }

    @Test
    public void playsTheStreamChunkAfterChunkAndBackReturnsToTheStreams() throws Exception {
        Phone.start(new Catalogue().text("account", "alice")
                .file("audio/Pop/Sunrise.mp3", Catalogue.mp3("Sunrise", "Sol", 3500)).folder);
        Phone.openMainMenu();
        Phone.command("Next");
        Phone.await(MenuCanvas2.class);
        Phone.command("Next");
        Phone.awaitList("airChordHomeList");
        Phone.command("Next");
        Phone.awaitList("airChordVideoList");
        assertEquals("Sunrise", AccountCanvas.currentList.getString(0));
        Phone.key(Canvas.FIRE);

        StreamPlayerCanvas player = (StreamPlayerCanvas) Phone.await(StreamPlayerCanvas.class);
        Phone.awaitField(player, "activePlayerName", "player1");
        assertEquals("Sunrise  Sol", player.infoText);
        Phone.key(Canvas.RIGHT);
        assertEquals(60, Phone.field(player, "volumeLevel"));
        Phone.awaitField(player, "activePlayerName", "player2");
        Phone.awaitField(player, "playThread", null);
        Phone.await(player);
        assertEquals("Back;Close;", Phone.commands(player));
        Phone.command("Back");
        Phone.awaitList("airChordVideoList");
    }
}
