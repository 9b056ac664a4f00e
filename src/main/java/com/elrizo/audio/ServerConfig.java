/*
 * Holds static application settings and saves and restores the user's session token and login as
 * encrypted records. It also returns the relative servlet paths and the fixed base URL used for
 * server requests. The static cipher must be assigned before loadUser or saveRecords, which use it
 * for every record. saveRecords writes three records in a fixed order into a freshly created
 * store, and loadUser reads them back by ids 1, 2 and 3, relying on that order. Four path builders
 * check the media Manager's supported protocols to set their r flag.
 */
package com.elrizo.audio;

import javax.microedition.lcdui.Display;
import javax.microedition.media.Manager;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * Application settings, stored user credentials and server request paths.
 */
public final class ServerConfig {

    public static String version = "j2.0.0",
            userId = null, appName = "Tunecast",
            copyright = "Copyright 2004-07";

    public static AesCipher cipher;

    /**
     * Reads vendor and copyright from the application properties.
     */
    public static boolean init(MIDlet midlet) {
        if (version == null) {
            version = "";
        }
        // A missing property leaves the default in place.
        if (midlet.getAppProperty("MIDlet-Vendor") != null) {
            appName = midlet.getAppProperty("MIDlet-Vendor");
        }
        if (midlet.getAppProperty("airChord.copyright") != null) {
            copyright = midlet.getAppProperty("airChord.copyright");
        }
        Display.getDisplay(midlet);

        return true;

    }

    /**
     * Loads the stored session token, user login and user id from the record store.
     */
    public static String loadUser() {

        RecordStore rs = null;
        try {
            // Opening with create set to false throws if no store exists; the catch then calls
            // close on a null reference, which throws again and is swallowed, leaving the user
            // fields unchanged.
            rs = RecordStore.openRecordStore("airchord-user125", false);
            int numRecords = rs.getNumRecords();
            // Records are read by fixed ids; if only ids 1 and 2 exist, sessionToken and userLogin
            // are set, then reading id 3 throws and userId stays unchanged.
            if (numRecords > 0) {

                byte b[] = null;

                b = new byte[rs.getRecordSize(1)];

                rs.getRecord(1, b, 0);
                AirChordPlayer.sessionToken = cipher.decryptToString(b);
                b = new byte[rs.getRecordSize(2)];
                rs.getRecord(2, b, 0);
                AirChordPlayer.userLogin = cipher.decryptToString(b);
                b = new byte[rs.getRecordSize(3)];
                rs.getRecord(3, b, 0);
                // record 3 holds the version; the user id is the login
                userId = AirChordPlayer.userLogin;

            }
            rs.closeRecordStore();
        } catch (Exception e) {
            try {
                rs.closeRecordStore();
            } catch (Exception e2) {
            }
        }
        // Returns AirChordPlayer.userLogin whether or not loading worked, so it may be null or an
        // earlier value.
        return AirChordPlayer.userLogin;
    }

    /**
     * Stores the encrypted key code, user login and version in the record store,
     * replacing the ones stored before.
     */
    public static void saveRecords(String keyCode, String userLogin) {

        RecordStore rs = null;
        try {
            try {
                // Deleting the whole store first makes the new records get ids 1, 2 and 3 again;
                // the failure when no store exists is ignored.
                RecordStore.deleteRecordStore("airchord-user125");
            } catch (Exception e) {
            }
            rs = RecordStore.openRecordStore("airchord-user125", true);

            // encryptText returns an empty array for a null or empty string, which is stored as an
            // empty record and later decrypts to an empty string.
            byte[] b = cipher.encryptText(keyCode);
            rs.addRecord(b, 0, b.length);
            b = cipher.encryptText(userLogin);
            rs.addRecord(b, 0, b.length);
            // The stored version is this fixed string, not the version field.
            b = cipher.encryptText("1.2.5");
            rs.addRecord(b, 0, b.length);


            rs.closeRecordStore();
        } catch (Exception e) {
            // A failure part way through leaves the records added so far; rs is null if the open
            // failed, and that close error is swallowed.
            try {
                rs.closeRecordStore();
            } catch (Exception e2) {
            }
        }

    }

    public static String getVersion() {
        return version;
    }

    public static String getUserId() {
        return userId;
    }

    public static String getBaseUrl() {
        return "http://www.tunecast.example/";
    }

    public static String getUserPath() {
        return "user/YOUR_USER_PATH_ID/";
    }

    public static String getClipRequest() {

        return "servlet/RequestCLdply?sid=YOUR_SERVICE_ID&clip=";
    }

    public static String getMusicVideoRequest() {

        return "servlet/RequestMVSAdply?sid=YOUR_SERVICE_ID&user=";
    }

    public static String getMultiStreamRequest() {

        return "servlet/RequestMSAdply?sid=YOUR_SERVICE_ID&user=";

    }

    /**
     * The r parameter tells whether the device supports rtsp
     * (also true when no protocols are reported).
     */
    public static String getVideoStreamRequest() {

        // rtsp starts true, turns false after each entry that does not match, and stops at an
        // exact "rtsp": ["http", "rtsp"] gives true, ["http", "file"] gives false, and an empty
        // list gives true.
        String protocols[] = Manager.getSupportedProtocols(null);
        boolean rtsp = true;
        for (int i = 0; i < protocols.length; i++) {
            if (protocols[i].equals("rtsp")) {
                rtsp = true;
                break;
            }
            rtsp = false;
        }
        // Differs from getStreamRequest only by the extra id=2 and the servlet name; the same
        // protocol check is repeated in four builders.
        return "servlet/RequestVSLdply?r=" + rtsp + "&id=2&sid=YOUR_SERVICE_ID&stream=";


    }

    public static String getVideoStreamLangRequest() {

        return "servlet/RequestVSAdply?sid=YOUR_SERVICE_ID&lang=";

    }

    public static String getVideoRequest() {

        return "servlet/RequestVAdply?sid=YOUR_SERVICE_ID&user=";

    }

    public static String getStreamRequest() {

        String protocols[] = Manager.getSupportedProtocols(null);
        boolean rtsp = true;
        for (int i = 0; i < protocols.length; i++) {
            if (protocols[i].equals("rtsp")) {
                rtsp = true;
                break;
            }
            rtsp = false;
        }
        return "servlet/RequestSLdply?r=" + rtsp + "&sid=YOUR_SERVICE_ID&stream=";


    }

    public static String getStreamLangRequest() {

        return "servlet/RequestSAdply?sid=YOUR_SERVICE_ID&lang=";

    }

    public static String getJuiceUpRequest() {

        return "servlet/Request3Adply?mdlt=JuiceUp&key=";
    }

    public static String getVideoConnectionUrl() {

        return "servlet/VideoStreamConnection?sid=YOUR_SERVICE_ID&user=";

    }

    public static String getUserVideoChannelUrl() {

        return "servlet/RequestUVC?user=";
    }

    public static String getStreamConnectionUrl() {

        return "servlet/StreamConnection?sid=YOUR_SERVICE_ID&user=";
    }

    public static String getUserAudioAccountUrl() {

        return "servlet/RequestUAC?user=";
    }

    public static String getSongsRequest() {

        return "servlet/RequestSdply?sid=YOUR_SERVICE_ID&lang=";
    }

    public static String getSongLangRequest() {

        return "servlet/RequestSTdply?sid=YOUR_SERVICE_ID&songlang=";

    }

    public static String getUserRequest() {

        return "servlet/RequestLdply?sid=YOUR_SERVICE_ID&user=";
    }

    public static String getSuccessToken() {

        return "successp";
    }

    public static String getUserVideoChannelLocation() {

        String protocols[] = Manager.getSupportedProtocols(null);
        boolean rtsp = true;
        for (int i = 0; i < protocols.length; i++) {
            if (protocols[i].equals("rtsp")) {
                rtsp = true;
                break;
            }
            rtsp = false;
        }
        return "servlet/RequestUVCL?r=" + rtsp + "&id=2&sid=YOUR_SERVICE_ID&channel=";

    }

    public static String getUserAudioChannelLocation() {

        String protocols[] = Manager.getSupportedProtocols(null);
        boolean rtsp = true;
        for (int i = 0; i < protocols.length; i++) {
            if (protocols[i].equals("rtsp")) {
                rtsp = true;
                break;
            }
            rtsp = false;
        }
        return "servlet/RequestUACL?r=" + rtsp + "&sid=YOUR_SERVICE_ID&channel=";

    }
}
