package com.elrizo.audio;

/**
 * Title and artist of the track whose tag <code>HeaderReader</code> read last.
 */
public final class TrackInfo {

    static String title = "";

    static String artist = "";

    private TrackInfo() {
    }

    public static String getTitle() {
        return title;
    }

    public static String getArtist() {
        return artist;
    }
}
