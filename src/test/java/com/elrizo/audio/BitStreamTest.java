package com.elrizo.audio;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.Test;

public class BitStreamTest {

    /** An MPEG-1 Layer III frame, 128 kbit/s at 48 kHz: 384 bytes, 385 with padding. */
    private static byte[] frame(boolean padded, int firstWord) {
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

    @Test
    public void readsFrameAfterFrameFromTheFirstHeaderOnAndStopsAtTheEnd() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[] { 0x00, 0x11, 0x22, 0x33, 0x44 });
        out.write(frame(true, 0xABCD));
        out.write(frame(false, 0x1234));
        BitStream stream = new BitStream(new ByteArrayInputStream(out.toByteArray()));

        assertEquals(0xFFFB9640, stream.getFrame().header);
        assertEquals(0xABCD, BitStream.readBits(16));
        for (int i = 2; i < 380; i++) {
            BitStream.readBits(8);
        }
        assertEquals(0x5A, BitStream.readBits(8));

        assertEquals(0xFFFB9440, stream.getFrame().header);
        assertEquals(0x1234, BitStream.readBits(16));

        assertEquals(-1, stream.getFrame().header);
    }
}
