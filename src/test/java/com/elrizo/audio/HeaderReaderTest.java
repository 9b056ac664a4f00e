/*
 * Builds ID3v2 tags byte by byte, runs HeaderReader.parse on them, and checks the title and artist
 * left in TrackInfo. The tests cover a 2.3 tag with plain sizes in ISO-8859-1 and UTF-16, and a
 * 2.4 tag with sync-safe sizes, a leading unrelated frame, UTF-8 and UTF-16BE. A last test parses
 * data without a tag after a tagged read.
 */
package com.elrizo.audio;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.Test;

public class HeaderReaderTest {

    /**
     * Sync-safe sizes carry 7 bits per byte. For example, the 201-byte TXXX frame is written as 0,
     * 0, 1, 0x49, because 201 = 128 + 73.
     */
    private static byte[] size(int n, boolean syncSafe) {
        return syncSafe
                ? new byte[] { (byte) (n >> 21 & 0x7F), (byte) (n >> 14 & 0x7F), (byte) (n >> 7 & 0x7F), (byte) (n & 0x7F) }
                : new byte[] { (byte) (n >> 24), (byte) (n >> 16), (byte) (n >> 8), (byte) n };
    }

    private static void frame(ByteArrayOutputStream tag, String id, int encoding, byte[] text, int version) throws Exception {
        tag.write(id.getBytes("ISO-8859-1"));
        // The size counts the encoding byte, and the two zero bytes before it are the frame flags.
        tag.write(size(text.length + 1, version == 4));
        tag.write(new byte[] { 0, 0, (byte) encoding });
        tag.write(text);
    }

    private static void parse(int version, ByteArrayOutputStream frames) throws Exception {
        ByteArrayOutputStream mp3 = new ByteArrayOutputStream();
        mp3.write(new byte[] { 'I', 'D', '3', (byte) version, 0, 0 });
        // The tag size also covers 20 zero bytes after the frames. A zero id byte ends
        // HeaderReader's frame loop there, and the MPEG header follows the tag.
        mp3.write(size(frames.size() + 20, true));
        mp3.write(frames.toByteArray());
        mp3.write(new byte[20]);
        mp3.write(new byte[] { (byte) 0xFF, (byte) 0xFB, (byte) 0x94, 0x40 });
        new HeaderReader(new ByteArrayInputStream(mp3.toByteArray())).parse();
    }

    @Test
    public void readsTitleAndArtistOfA23Tag() throws Exception {
        ByteArrayOutputStream frames = new ByteArrayOutputStream();
        frame(frames, "TIT2", 0, "Caf\u00e9 Song\0".getBytes("ISO-8859-1"), 3);
        frame(frames, "TPE1", 1, "The Band".getBytes("UTF-16"), 3);
        parse(3, frames);
        assertEquals("Caf\u00e9 Song", TrackInfo.getTitle());
        assertEquals("The Band", TrackInfo.getArtist());
    }

    @Test
    public void readsSyncSafeFrameSizesOfA24Tag() throws Exception {
        ByteArrayOutputStream frames = new ByteArrayOutputStream();
        frame(frames, "TXXX", 0, new byte[200], 4);
        frame(frames, "TPE1", 3, "Jos\u00e9".getBytes("UTF-8"), 4);
        frame(frames, "TIT2", 2, "Night".getBytes("UTF-16BE"), 4);
        parse(4, frames);
        assertEquals("Night", TrackInfo.getTitle());
        assertEquals("Jos\u00e9", TrackInfo.getArtist());
    }

    @Test
    public void dataWithNoTagGivesNoTitleAndNoArtist() throws Exception {
        ByteArrayOutputStream frames = new ByteArrayOutputStream();
        frame(frames, "TIT2", 0, "Old".getBytes("ISO-8859-1"), 3);
        parse(3, frames);
        byte[] mp3 = new byte[64];
        // Without "ID3" at the start, parse returns after resetting both strings, so the "Old"
        // title from the previous parse must be gone.
        mp3[0] = (byte) 0xFF;
        mp3[1] = (byte) 0xFB;
        new HeaderReader(new ByteArrayInputStream(mp3)).parse();
        assertEquals("", TrackInfo.getTitle());
        assertEquals("", TrackInfo.getArtist());
    }
}
