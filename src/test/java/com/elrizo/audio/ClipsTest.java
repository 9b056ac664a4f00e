/*
 * Runs the clips section end to end. A song is paused and resumed, and its player state is checked
 * after each step. A video clip is then opened and counted until it has ended twice while still
 * started, which shows that it restarts itself. openSongs is shared with ClipDownloadErrorTest for
 * the way down to the songs list.
 */
package com.elrizo.audio;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

import org.junit.After;
import org.junit.Test;

/** Clips: audio clips and video clips, downloaded and played. */
public class ClipsTest {

    /**
     * Static, so awaitField can poll it through ClipsTest.class while the player's listener raises
     * it.
     */
    static int ends = 0;

    @After
    public void stop() {
        Phone.stop();
    }

    /** Opens the clips section and its audio clips down to the songs of English, Ann. */
    static void openSongs() throws Exception {
        Phone.openMainMenu();
        // As MainMenuTest shows, UP from the starting selection moves to item 3, whose submenu
        // leads to the clips lists.
        Phone.key(Canvas.UP);
        Phone.command("Next");
        Phone.await(MenuCanvas2.class);
        Phone.command("Next");
        Phone.awaitList("airChordList");
        Phone.command("Next");
        Phone.awaitList("categoriesList");
        assertEquals("Ann", AccountCanvas.currentList.getString(0));
        Phone.command("Next");
        Phone.awaitList("songsList");
    }

    @Test
    public void downloadsAndPlaysASongAndLoopsAVideoClip() throws Exception {
        Phone.start(new Catalogue().text("account", "alice")
                .file("clips/English/Ann/Rain.mp3", Catalogue.mp3("Rain", "Ann", 1000))
                .file("videoclips/Teaser.3gp", new byte[800]).folder);
        openSongs();
        assertEquals("Rain", AccountCanvas.currentList.getString(0));
        Phone.command("Next");
        PlayerCanvas songPlayer = (PlayerCanvas) Phone.await(PlayerCanvas.class);
        Phone.awaitCommands(songPlayer, "Back;Close;Pause;");
        Player song = (Player) Phone.field(songPlayer, "player");
        Phone.command("Pause");
        // Pause leaves the player prefetched and not closed, which lets Play bring it back to
        // STARTED.
        assertEquals(Player.PREFETCHED, song.getState());
        Phone.command("Play");
        assertEquals(Player.STARTED, song.getState());
        Phone.command("Back");
        Phone.awaitList("songsList");

        Phone.command("Back");
        Phone.awaitList("categoriesList");
        Phone.command("Back");
        Phone.awaitList("airChordList");
        Phone.command("Back");
        Phone.await(MenuCanvas2.instance);
        Phone.key(Canvas.DOWN);
        Phone.command("Next");
        Phone.awaitList("videoClipsList");
        assertEquals("Teaser", AccountCanvas.currentList.getString(0));
        Phone.command("Next");
        VideoPlayerCanvas videoPlayer = (VideoPlayerCanvas) Phone.await(VideoPlayerCanvas.class);
        Phone.awaitField(videoPlayer, "ready", Boolean.TRUE);
        Player video = (Player) Phone.field(VideoPlayerCanvas.class, "player");
        video.addPlayerListener(new PlayerListener() {
            public void playerUpdate(Player player, String event, Object data) {
                ends += event == PlayerListener.END_OF_MEDIA ? 1 : 0;
            }
        });
        // The player is still STARTED after two ends of media, so it must have restarted the clip
        // after the first end.
        Phone.awaitField(ClipsTest.class, "ends", Integer.valueOf(2));
        assertEquals(Player.STARTED, video.getState());
        Phone.command("Back");
        Phone.awaitList("videoClipsList");
    }
}
