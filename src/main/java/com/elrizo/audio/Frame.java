package com.elrizo.audio;

import java.io.IOException;

/**
 * One frame of an MPEG audio stream: finds the frame header, works out the
 * frame length from it and loads the frame data for <code>BitStream.readBits</code>.
 */
public final class Frame {

    /** Bitrates in kbit/s by bitrate index: MPEG-1 layers I, II, III, then MPEG-2/2.5 layer I, layers II and III. */
    private static final int[][] bitrates = {
            { 0, 32, 64, 96, 128, 160, 192, 224, 256, 288, 320, 352, 384, 416, 448, 0 },
            { 0, 32, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320, 384, 0 },
            { 0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320, 0 },
            { 0, 32, 48, 56, 64, 80, 96, 112, 128, 144, 160, 176, 192, 224, 256, 0 },
            { 0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160, 0 } };

    /** Sample rates in Hz: MPEG-1, MPEG-2, MPEG-2.5. */
    private static final int[][] sampleRates = {
            { 44100, 48000, 32000 }, { 22050, 24000, 16000 }, { 11025, 12000, 8000 } };

    /** Header of the current frame, or -1 when the stream holds no more frames. */
    int header = -1;

    /** The stream whose first frame has been found. */
    private BitStream stream = null;

    /**
     * Finds the next frame of the stream and loads its data. The first frame of a
     * stream is found by its sync word and sets the header mask that the
     * following frames must match.
     */
    final void parse(BitStream bitStream) throws IOException {
        boolean first = (bitStream != stream);

        header = bitStream.findSync(first ? (byte) 0 : (byte) 1);
        if (header == -1) {
            return;
        }
        if (first) {
            stream = bitStream;
            BitStream.setHeaderMask(header & 0xFFF80CC0);
        }
        /* the four header bytes have been read already. */
        BitStream.loadBytes(frameLength(header) - 4);
        BitStream.unpackWords();
    }

    /**
     * Length of a frame in bytes, header included.
     */
    static int frameLength(int header) {
        int version = (header >>> 19) & 3;
        int layer = 4 - ((header >>> 17) & 3);
        boolean mpeg1 = (version == 3);
        int table = mpeg1 ? layer - 1 : (layer == 1 ? 3 : 4);
        int bitrate = bitrates[ table ][ (header >>> 12) & 0xF ] * 1000;
        int sampleRate = sampleRates[ mpeg1 ? 0 : (version == 2 ? 1 : 2) ][ (header >>> 10) & 3 ];
        int padding = (header >>> 9) & 1;

        if (layer == 1) {
            return (12 * bitrate / sampleRate + padding) * 4;
        }
        if (layer == 3 && !mpeg1) {
            return 72 * bitrate / sampleRate + padding;
        }
        return 144 * bitrate / sampleRate + padding;
    }
}
