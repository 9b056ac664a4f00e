package com.elrizo.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.Arrays;

import javax.microedition.lcdui.Canvas;

import org.junit.After;
import org.junit.Test;

import tunedeck.server.TuneDeckServer;

/** A video channel's video, over a socket and on an rtsp phone. */
public class VideoChannelsTest {

    /**
     * Read and cleared by the server subclass: the next serve call returns the port of a socket
     * already closed.
     */
    static boolean failNextAddress = false;

    /** Bytes of the next stream sent: all (0), the first ones (above 0), or all but the last ones (below 0). */
    static int cut = 0;

    @After
    public void stop() {
        System.clearProperty("tunedeck.protocols");
        Phone.stop();
    }

    @Test
    public void showsFramesPlaysClipsAndFallsBackToTheSecondRtspAddress() throws Exception {
        Catalogue data = new Catalogue().text("account", "alice").video("video/News/Morning")
                .file("video/News/Night/01.amr", new byte[40000]).file("video/News/Night/02.amr", new byte[2000])
                .file("video/News/Night/03.png", Catalogue.png()).file("video/News/Night/04.amr", new byte[2000]);
        Phone.start(new TuneDeckServer(data.folder) {
            protected String serve(byte[] content) throws IOException {
                if (failNextAddress) {
                    failNextAddress = false;
                    ServerSocket closed = new ServerSocket(0);
                    closed.close();
                    return "127.0.0.1:" + closed.getLocalPort();
                }
                if (cut != 0) {
                    // With cut 3 only bytes 0 to 2 go out; with cut -2 the last two are dropped,
                    // which for a video stream is its closing "\r\n".
                    content = Arrays.copyOf(content, cut > 0 ? cut : content.length + cut);
                    cut = 0;
                }
                return super.serve(content);
            }
        });
        Phone.openMainMenu();
        Phone.command("Next");
        Phone.await(MenuCanvas2.class);
        Phone.key(Canvas.DOWN);
        Phone.command("Next");
        Phone.awaitList("videoChannelsList");
        Phone.command("Next");
        Phone.awaitList("videoSongsList");
        Phone.command("Next");

        StreamCanvas screen = (StreamCanvas) Phone.await(StreamCanvas.class);
        Phone.awaitField(screen, "commandsAdded", Boolean.FALSE);
        Phone.awaitField(screen, "socket", null);
        assertEquals(Boolean.TRUE, Phone.field(screen, "videoReady"));
        assertNotNull(Phone.field(screen, "frameImage"));
        assertEquals(3, Phone.field(screen, "streamIndex"));
        Phone.command("Back");
        Phone.awaitList("videoSongsList");

        // a stream that ends before its end mark, or within the first clip's length: the worker ends
        cut = -2;
        Phone.command("Next");
        workerEndsAndBackReturns();
        cut = 3;
        Phone.command("Next");
        workerEndsAndBackReturns();

        // Back while a clip plays ends the worker, which waited for the clip's end
        Phone.key(Canvas.DOWN);
        Phone.command("Next");
        StreamCanvas night = (StreamCanvas) Phone.await(StreamCanvas.class);
        Phone.awaitField(night, "isAudioClip", Boolean.TRUE);
        Phone.await(night);
        Thread worker = (Thread) Phone.field(night, "worker");
        Phone.command("Back");
        Phone.awaitList("videoSongsList");
        // Three seconds is well short of that clip's 10 s, so a worker still alive here waits on
        // the clip.
        worker.join(3000);
        assertFalse("the worker waits for a closed clip", worker.isAlive());
        // UP brings the selection back to Morning for the rtsp play.
        Phone.key(Canvas.UP);

        System.setProperty("tunedeck.protocols", "http,rtsp");
        failNextAddress = true;
        Phone.await(AccountCanvas.instance);
        Phone.command("Play [High]");
        StreamCanvas rtsp = (StreamCanvas) Phone.await(StreamCanvas.class);
        Phone.awaitField(rtsp, "showingChannel", Boolean.TRUE);
        assertFalse(failNextAddress);
        assertEquals(Boolean.FALSE, Phone.field(rtsp, "hasError"));
        assertNotNull(Phone.field(StreamCanvas.class, "mediaPlayer"));
    }

    /** The worker ends; after its warning, if any, Back returns to the videos. */
    private static void workerEndsAndBackReturns() throws Exception {
        StreamCanvas screen = (StreamCanvas) Phone.await(StreamCanvas.class);
        Thread worker = (Thread) Phone.field(screen, "worker");
        worker.join(5000);
        assertFalse("the worker still reads the ended stream", worker.isAlive());
        Thread.sleep(1200);
        Phone.await(screen);
        Phone.command("Back");
        Phone.awaitList("videoSongsList");
    }
}
