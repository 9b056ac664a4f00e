package com.elrizo.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import java.io.IOException;
import java.net.ServerSocket;

import javax.microedition.lcdui.Canvas;

import org.junit.After;
import org.junit.Test;

import tunedeck.server.TuneDeckServer;

/** Job 5: a video channel's video, over a socket and on an rtsp phone. */
public class VideoChannelsTest {

    static boolean failNextAddress = false;

    @After
    public void stop() {
        System.clearProperty("tunedeck.protocols");
        Phone.stop();
    }

    @Test
    public void showsFramesPlaysClipsAndFallsBackToTheSecondRtspAddress() throws Exception {
        Catalogue data = new Catalogue().text("account", "alice").video("video/News/Morning");
        Phone.start(new TuneDeckServer(data.folder) {
            protected String serve(byte[] content) throws IOException {
                if (failNextAddress) {
                    failNextAddress = false;
                    ServerSocket closed = new ServerSocket(0);
                    closed.close();
                    return "127.0.0.1:" + closed.getLocalPort();
                }
                return super.serve(content);
            }
        });
        Phone.openMainMenu();
        Phone.command("Next");
        Phone.await(MenuCanvas2.class);
        Phone.key(Canvas.DOWN);
        Phone.command("Next");
        Phone.awaitList("airChordSubsList");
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
}
