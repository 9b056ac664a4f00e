/*
 * Fetches the text body of one HTTP URL on its own thread and passes it to one ScreenNavigator
 * callback picked by the type string. The constructor replaces spaces in the URL with plus signs.
 * run then calls fetch and walks a fixed if/else chain of type names, so an unknown type drops the
 * result. Callbacks run on this fetcher thread. Any exception or OutOfMemoryError from the fetch
 * or the callback is caught and discarded, so a failure ends the thread with no callback or
 * notice.
 */
package com.elrizo.audio;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * Fetches a URL on its own thread and hands the response to the
 * listener method chosen by the request type.
 */
public final class ResponseFetcher extends Thread implements Runnable {

    /**
     * Holds the body from the last run; empty until then.
     */
    String result = "";

    String url = "";

    String type = "";

    ScreenNavigator listener = null;

    public ResponseFetcher(String url, String type, ScreenNavigator listener) {
        this.type = type;
        // Only spaces are encoded: "lang=hip hop" becomes "lang=hip+hop", and other characters are
        // sent unchanged.
        this.url = url.replace(' ', '+');
        this.listener = listener;
    }

    public final void run() {
        try {
            result = fetch(url);
            if (result == null) {
                return;
            } else if (type.equals("song")) {
                listener.showSongAccount(result);
            } else if (type.equals("singer")) {
                listener.showSongTypeAccount(result);
            } else if (type.equals("main")) {
                listener.showMainAccount(result);
            } else if (type.equals("stream")) {
                listener.showStreamAccount(result);
            } else if (type.equals("streamLocation")) {
                listener.showSongItem(result);
            } else if (type.equals("userAccount")) {
                listener.showAccountList(result);
            } else if (type.equals("video")) {
                listener.showVideoAccount(result);
            } else if (type.equals("userVideoAccount")) {
                listener.showUserVideoList(result);
            } else if (type.equals("videostream")) {
                listener.showVideoStreamAccount(result);
            } else if (type.equals("videoStreamLocation")) {
                listener.showVideoStreamLocation(result);
            } else if (type.equals("activation")) {
                listener.login(result);
            } else if (type.equals("streamConnection")) {
                listener.showStreamConnection(result);
            } else if (type.equals("videoStreamConnection")) {
                listener.showVideoStreamConnection(result);
            } else if (type.equals("mainstream")) {
                listener.showMainStreamAccount(result);
            } else if (type.equals("mainvideostream")) {
                listener.showMainVideoStreamAccount(result);
            } else if (type.equals("clipLocation")) {
                listener.showClipLocation(result);
            } else if (type.equals("videoClipLocation")) {
                listener.showVideoClipLocation(result);
            } else if (type.equals("userAudioAccountLocation")) {
                listener.showUserAudioAccountLocation(result);
            } else if (type.equals("userAudioStream")) {
                listener.showUserAccount(result);
            } else if (type.equals("userVideoStream")) {
                listener.showUserVideoAccount(result);
            } else if (type.equals("userAudioStreamLocation")) {
                listener.showUserAudioStreamLocation(result);
            } else if (type.equals("userVideoStreamLocation")) {
                listener.showUserVideoStreamLocation(result);
            }
        } catch (java.io.IOException e) {
        } catch (Exception e) {
        } catch (OutOfMemoryError ome) {
        }

    }

    /**
     * Reads the whole response body as characters; errors yield what was read so far.
     */
    private static String fetch(String urlString) throws Exception {
        HttpConnection conn = null;
        DataInputStream dis = null;
        StringBuffer sb = new StringBuffer(50);

        try {
            conn = (HttpConnection) Connector.open(urlString);

            dis = new DataInputStream(conn.openInputStream());
            // getLength is -1 when the server sends no length, and then the stream is read until
            // its end.
            long in_len = conn.getLength();
            if (in_len != -1) {

                int ch;
                // With a known length the loop always runs in_len times; reads past an early end
                // return -1 and append nothing.
                for (int i = 0; i < in_len; i++) {
                    if ((ch = dis.read()) != -1) {
                        // Each byte becomes one char with no charset decoding, so byte 0xE9
                        // becomes U+00E9 and a two-byte UTF-8 character turns into two chars.
                        sb.append((char) ch);
                    }
                }

            } else {

                int ch;
                while ((ch = dis.read()) != -1) {
                    sb.append((char) ch);
                }

            }


        } catch (Exception e) {
        } finally {
            try {
                // The stream is closed before its connection, and a failing close is ignored.
                if (dis != null) {
                    dis.close();
                }
                if (conn != null) {
                    conn.close();
                }

            } catch (IOException ignored) {
            }

            System.gc();

        }
        // Never null: a failed or empty response gives an empty string, or the text read before
        // the failure.
        return sb.toString();

    }
}
