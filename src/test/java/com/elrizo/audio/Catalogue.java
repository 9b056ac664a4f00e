/*
 * Builds a temporary data folder for a test server, plus the byte content put into it: files,
 * UTF-8 texts, mp3s with an ID3v2.3 tag, video folders and small PNGs. file, text and video return
 * the catalogue, so calls chain. folder is then passed to Phone.start or to a server.
 */
package com.elrizo.audio;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

/**
 * A test's own data folder for the server stand-in.
 */
final class Catalogue {

    final File folder;

    Catalogue() throws Exception {
        folder = Files.createTempDirectory("tunedeck-data").toFile();
    }

    Catalogue file(String path, byte[] content) throws Exception {
        File file = new File(folder, path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content);
        return this;
    }

    Catalogue text(String path, String content) throws Exception {
        return file(path, content.getBytes("UTF-8"));
    }

    /** An mp3 of the given size whose ID3v2.3 tag names title and artist. */
    static byte[] mp3(String title, String artist, int size) throws Exception {
        ByteArrayOutputStream frames = new ByteArrayOutputStream();
        String[][] texts = { { "TIT2", title }, { "TPE1", artist } };
        for (int i = 0; i < texts.length; i++) {
            // n counts the encoding byte plus the text. The seven bytes after the id are the size,
            // of which only the low byte is set, then two flag bytes and encoding 0, which is
            // ISO-8859-1.
            int n = texts[i][1].length() + 1;
            frames.write(texts[i][0].getBytes("ISO-8859-1"));
            frames.write(new byte[] { 0, 0, 0, (byte) n, 0, 0, 0 });
            frames.write(texts[i][1].getBytes("ISO-8859-1"));
        }
        ByteArrayOutputStream mp3 = new ByteArrayOutputStream();
        // The tag size goes into the last sync-safe byte only, so the frames must stay under 128
        // bytes. For example, "Sunrise" and "Sol" give 18 + 14 = 32. The zero bytes written after
        // the tag pad the file to size.
        mp3.write(new byte[] { 'I', 'D', '3', 3, 0, 0, 0, 0, 0, (byte) frames.size() });
        mp3.write(frames.toByteArray());
        mp3.write(new byte[size - mp3.size()]);
        return mp3.toByteArray();
    }

    /** A video folder: two AMR clips, two PNG frames, a third clip and a frame. */
    Catalogue video(String path) throws Exception {
        return file(path + "/01.amr", new byte[2000]).file(path + "/02.amr", new byte[2000])
                .file(path + "/03.png", png()).file(path + "/04.png", png())
                .file(path + "/05.amr", new byte[2000]).file(path + "/06.png", png());
    }

    static byte[] png() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(8, 6, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }
}
