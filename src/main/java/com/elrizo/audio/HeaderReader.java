package com.elrizo.audio;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

/**
 * Reads the ID3v2 tag (versions 2.3 and 2.4) at the start of an mp3 and
 * keeps its title (TIT2) and artist (TPE1) in <code>TrackInfo</code>.
 */
public final class HeaderReader {

    /** Text encodings by the encoding byte of a text frame. */
    private static final String[] encodings = { "ISO-8859-1", "UTF-16", "UTF-16BE", "UTF-8" };

    private DataInputStream input;

    public HeaderReader(InputStream stream) {
        input = new DataInputStream(stream);
    }

    /**
     * Reads the tag; data with no tag leaves no title and no artist.
     */
    public final void parse() throws IOException {
        // Both fields are cleared first, so data with no tag, or a tag without these frames, never
        // keeps the previous file's title or artist.
        TrackInfo.title = "";
        TrackInfo.artist = "";

        byte[] header = new byte[10];
        input.readFully(header);
        if (header[0] != 'I' || header[1] != 'D' || header[2] != '3') {
            return;
        }
        // The major version byte decides how frame sizes are read: 4 means sync-safe, any other
        // value means plain 32-bit.
        int version = header[3];
        // The tag size leaves out this 10-byte header. Sync-safe sizes keep 7 bits per byte: 00 00
        // 02 01 gives 2*128+1 = 257.
        int size = syncSafe(header, 6);
        byte[] tag = new byte[size];
        input.readFully(tag);

        int pos = 0;
        if ((header[5] & 0x40) != 0) {
            /* skip the extended header: its size is sync-safe and whole in 2.4, plain and after the size in 2.3 */
            pos = (version == 4) ? syncSafe(tag, 0)
                    : 4 + ((tag[0] & 0xFF) << 24 | (tag[1] & 0xFF) << 16 | (tag[2] & 0xFF) << 8 | (tag[3] & 0xFF));
        }
        // A zero byte where a frame id would start is padding and ends the loop. So do fewer than
        // 10 bytes left for a frame header.
        while (pos + 10 <= size && tag[pos] != 0) {
            String id = new String(tag, pos, 4, "ISO-8859-1");
            int frameSize = (version == 4) ? syncSafe(tag, pos + 4)
                    : (tag[pos + 4] & 0xFF) << 24 | (tag[pos + 5] & 0xFF) << 16
                    | (tag[pos + 6] & 0xFF) << 8 | (tag[pos + 7] & 0xFF);
            pos += 10;
            // A zero, negative or overrunning size ends parsing, so no read ever goes past the
            // tag.
            if (frameSize <= 0 || pos + frameSize > size) {
                break;
            }
            if (id.equals("TIT2")) {
                TrackInfo.title = text(tag, pos, frameSize);
            } else if (id.equals("TPE1")) {
                TrackInfo.artist = text(tag, pos, frameSize);
            }
            pos += frameSize;
        }
    }

    /**
     * Each byte adds 7 bits, so the largest value is 2^28-1.
     */
    private static int syncSafe(byte[] b, int offset) {
        return (b[offset] & 0x7F) << 21 | (b[offset + 1] & 0x7F) << 14
                | (b[offset + 2] & 0x7F) << 7 | (b[offset + 3] & 0x7F);
    }

    private static String text(byte[] b, int offset, int length) throws UnsupportedEncodingException {
        // The frame's first byte is its encoding; masking with 3 keeps the index inside the four
        // encodings. Text after the first NUL is dropped.
        String s = new String(b, offset + 1, length - 1, encodings[b[offset] & 3]);
        int end = s.indexOf('\0');
        return (end == -1) ? s : s.substring(0, end);
    }
}
