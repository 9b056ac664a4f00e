package com.elrizo.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;

import org.junit.After;
import org.junit.Test;

import tunedeck.server.TuneDeckServer;

/** An audio channel's stream, played chunk after chunk. */
public class AudioChannelsTest {

    /** Bytes of the next stream sent: all (0), the first ones (above 0), or all but the last ones (below 0). */
    static int cut = 0;

    /** Whether the next stream stops sending after its cut and keeps the connection open. */
    static boolean stall = false;

    @After
    public void stop() {
        System.clearProperty("tunedeck.protocols");
        Phone.stop();
    }

    @Test
    public void playsTheStreamChunkAfterChunkAndBackReturnsToTheStreams() throws Exception {
        Phone.start(new TuneDeckServer(new Catalogue().text("account", "alice")
                .file("audio/Pop/Sunrise.mp3", Catalogue.mp3("Sunrise", "Sol", 3500)).folder) {
            // Each flag shapes only the next stream and is reset at once, so later streams are
            // served whole.
            protected String serve(byte[] content) throws IOException {
                if (cut != 0) {
                    // A positive cut keeps the first cut bytes; a negative one drops the last
                    // ones, e.g. -1 sends 3499 of 3500 bytes.
                    content = Arrays.copyOf(content, cut > 0 ? cut : content.length + cut);
                    cut = 0;
                }
                if (stall) {
                    stall = false;
                    // A stalled stream comes from its own loopback port, whose address replaces
                    // what super.serve returns.
                    return stalled(content);
                }
                return super.serve(content);
            }
        });
        Phone.openMainMenu();
        Phone.command("Next");
        Phone.await(MenuCanvas2.class);
        Phone.command("Next");
        Phone.awaitList("airChordHomeList");
        Phone.command("Next");
        Phone.awaitList("audioStreamsList");
        assertEquals("Sunrise", AccountCanvas.currentList.getString(0));
        Phone.key(Canvas.FIRE);

        StreamPlayerCanvas player = (StreamPlayerCanvas) Phone.await(StreamPlayerCanvas.class);
        Phone.awaitField(player, "activePlayerName", "player1");
        // The info line is the tag's title and artist, two spaces apart.
        assertEquals("Sunrise  Sol", player.infoText);
        Phone.key(Canvas.RIGHT);
        assertEquals(60, Phone.field(player, "volumeLevel"));
        // Playback moves from player1 to player2 before the play thread ends at the stream's end.
        Phone.awaitField(player, "activePlayerName", "player2");
        Phone.awaitField(player, "playThread", null);
        Phone.await(player);
        // Once playback is over, only Back and Close are offered.
        assertEquals("Back;Close;", Phone.commands(player));
        Phone.command("Back");
        Phone.awaitList("audioStreamsList");

        // a stream that ends before its end mark, or within the first chunk's length: the play thread ends
        cut = -1;
        playUntilThePlayThreadEnds();
        cut = 3;
        playUntilThePlayThreadEnds();

        // Back while the server stalls in the third chunk returns at once
        cut = 2600;
        stall = true;
        Phone.key(Canvas.FIRE);
        player = (StreamPlayerCanvas) Phone.await(StreamPlayerCanvas.class);
        Phone.awaitCommands(player, "Back;Close;");
        // Back runs on its own thread, so a Back that blocked would fail the assert rather than
        // hang the test.
        Thread back = new Thread() {
            public void run() {
                try {
                    Phone.command("Back");
                } catch (Exception e) {
                }
            }
        };
        back.start();
        back.join(5000);
        assertFalse("Back waits for the stalled stream", back.isAlive());
        Phone.awaitList("audioStreamsList");

        // on a phone that plays rtsp, Back ends the play thread
        System.setProperty("tunedeck.protocols", "http,rtsp");
        Phone.key(Canvas.FIRE);
        Phone.await(Alert.class); // " starting audio ", for a second
        player = (StreamPlayerCanvas) Phone.await(StreamPlayerCanvas.class);
        Phone.awaitCommands(player, "Back;Close;");
        Phone.command("Back");
        Phone.awaitList("audioStreamsList");
        Phone.awaitField(player, "playThread", null);
    }

    /**
     * Plays the first stream, waits for its play thread to end by itself, then returns to the
     * list.
     */
    private static void playUntilThePlayThreadEnds() throws Exception {
        Phone.key(Canvas.FIRE);
        StreamPlayerCanvas player = (StreamPlayerCanvas) Phone.await(StreamPlayerCanvas.class);
        Phone.awaitField(player, "playThread", null);
        Phone.await(player);
        Phone.command("Back");
        Phone.awaitList("audioStreamsList");
    }

    /** Opens a loopback port that sends the content to the client and then sends nothing more. */
    private static String stalled(final byte[] content) throws IOException {
        // Port 0 picks a free port; the backlog is 1, since only the player connects.
        final ServerSocket listener = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        Thread sender = new Thread() {
            public void run() {
                try {
                    Socket socket = listener.accept();
                    socket.getOutputStream().write(content);
                    // The sleep keeps the connection open without sending, which is the stall.
                    Thread.sleep(20000);
                    socket.close();
                    listener.close();
                } catch (Exception e) {
                }
            }
        };
        // A daemon thread, so the sleeping sender never keeps the JVM alive.
        sender.setDaemon(true);
        sender.start();
        return "127.0.0.1:" + listener.getLocalPort();
    }
}
