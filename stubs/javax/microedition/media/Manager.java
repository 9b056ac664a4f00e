/*
 * Stand-in for the phone's media engine (JSR-135 Manager), a device: replaces MicroEmulator's
 * Manager, which plays only WAV and MIDI. It makes players over the bytes they are given
 * (see BytePlayer): no decoding and no sound.
 */
package javax.microedition.media;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.util.Arrays;

public final class Manager {

    private Manager() {
    }

    /**
     * The protocols of the phone stood in for: http alone, or the comma-separated list in the
     * system property tunedeck.protocols (http,rtsp for a phone that plays rtsp).
     */
    public static String[] getSupportedProtocols(String contentType) {
        return System.getProperty("tunedeck.protocols", "http").split(",");
    }

    public static Player createPlayer(InputStream stream, String type) throws IOException, MediaException {
        return new BytePlayer(readAll(stream), type);
    }

    /**
     * A player over what the locator serves. For rtsp://host:port/... it reads the bytes that
     * host:port sends until it closes. A protocol the phone does not report, or an address that
     * can't be reached, throws MediaException.
     */
    public static Player createPlayer(String locator) throws IOException, MediaException {
        if (locator == null) {
            throw new IllegalArgumentException("no locator");
        }
        String protocol = locator.substring(0, Math.max(0, locator.indexOf("://")));
        if (!Arrays.asList(getSupportedProtocols(null)).contains(protocol)) {
            throw new MediaException("protocol not supported: " + protocol);
        }
        try {
            if (protocol.equals("rtsp")) {
                String address = locator.substring(7) + "/";
                address = address.substring(0, address.indexOf('/'));
                Socket socket = new Socket();
                socket.connect(new InetSocketAddress(address.substring(0, address.lastIndexOf(':')),
                        Integer.parseInt(address.substring(address.lastIndexOf(':') + 1))), 5000);
                try {
                    return new BytePlayer(readAll(socket.getInputStream()), "video/3gpp");
                } finally {
                    socket.close();
                }
            }
            return new BytePlayer(readAll(new URL(locator).openStream()), "application/octet-stream");
        } catch (IOException e) {
            throw new MediaException("can't reach " + locator + ": " + e.getMessage());
        }
    }

    private static byte[] readAll(InputStream stream) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = stream.read(buffer)) != -1;) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
