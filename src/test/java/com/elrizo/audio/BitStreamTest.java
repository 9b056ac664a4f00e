/*
 * Feeds BitStream five junk bytes followed by two MPEG-1 Layer III frames, one padded and one not.
 * It checks that getFrame finds each header in turn, that readBits returns the data after the
 * header, and that a third getFrame gives -1. The same bytes are also read through a stream that
 * returns at most 100 bytes per read. BufferedStreamReader's pushBack is checked on its own.
 */
package com.elrizo.audio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import org.junit.Test;

public class BitStreamTest {

    /** An MPEG-1 Layer III frame, 128 kbit/s at 48 kHz: 384 bytes, 385 with padding. */
    private static byte[] frame(boolean padded, int firstWord) {
        // FB marks MPEG-1 Layer III, and 0x94 gives bitrate index 9 (128 kbit/s) and rate index 1
        // (48 kHz), so Frame.frameLength gives 144 * 128000 / 48000 = 384. 0x96 also sets the
        // padding bit, giving 385.
        byte[] f = new byte[padded ? 385 : 384];
        f[0] = (byte) 0xFF;
        f[1] = (byte) 0xFB;
        f[2] = (byte) (padded ? 0x96 : 0x94);
        f[3] = (byte) 0x40;
        f[4] = (byte) (firstWord >>> 8);
        f[5] = (byte) firstWord;
        f[f.length - 1] = (byte) 0x5A;
        return f;
    }

    private static byte[] stream() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[] { 0x00, 0x11, 0x22, 0x33, 0x44 });
        out.write(frame(true, 0xABCD));
        out.write(frame(false, 0x1234));
        return out.toByteArray();
    }

    @Test
    public void readsFrameAfterFrameFromTheFirstHeaderOnAndStopsAtTheEnd() throws Exception {
        readsBothFrames(new ByteArrayInputStream(stream()));
    }

    /** A network stream hands a frame over in several reads. */
    @Test
    public void readsAFrameThatArrivesInPieces() throws Exception {
        readsBothFrames(new ByteArrayInputStream(stream()) {
            public synchronized int read(byte[] b, int off, int len) {
                return super.read(b, off, Math.min(len, 100));
            }
        });
    }

    /** The bytes pushed back, all four, come before the stream's. */
    @Test
    public void readsPushedBackBytesFirst() throws Exception {
        BufferedStreamReader reader = new BufferedStreamReader(new ByteArrayInputStream(new byte[] { 1, 2, 3, 4, 5, 6 }), 16);
        byte[] header = new byte[4];
        reader.read(header, 0, 4);
        reader.pushBack(header, 0);
        byte[] all = new byte[6];
        assertEquals(6, reader.read(all, 0, 6));
        assertArrayEquals(new byte[] { 1, 2, 3, 4, 5, 6 }, all);
    }

    private static void readsBothFrames(InputStream in) throws Exception {
        BitStream stream = new BitStream(in);

        assertEquals(0xFFFB9640, stream.getFrame().header);
        assertEquals(0xABCD, BitStream.readBits(16));
        // Together with the two bytes of readBits(16), these 378 reads consume data bytes 0 to
        // 379, so the next byte is data byte 380. That is the last byte of the padded frame: 385
        // minus the 4 header bytes leaves 381 data bytes.
        for (int i = 2; i < 380; i++) {
            BitStream.readBits(8);
        }
        assertEquals(0x5A, BitStream.readBits(8));

        assertEquals(0xFFFB9440, stream.getFrame().header);
        assertEquals(0x1234, BitStream.readBits(16));

        // Only two data bytes of the second frame were read, yet the next getFrame still reports
        // the end of the stream.
        assertEquals(-1, stream.getFrame().header);
    }
}
