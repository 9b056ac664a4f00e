/*
 * Stand-in for the phone's media API (JSR-135): the video control that
 * MicroEmulator lacks, with the members TuneDeck calls.
 */
package javax.microedition.media.control;

import javax.microedition.media.MediaException;

/**
 * Unlike JSR-135, extends Control, not GUIControl; no getSnapshot.
 */
public interface VideoControl extends javax.microedition.media.Control {

    int USE_DIRECT_VIDEO = 1;

    Object initDisplayMode(int mode, Object arg);

    int getSourceWidth();

    int getSourceHeight();

    void setDisplayLocation(int x, int y);

    void setDisplaySize(int width, int height) throws MediaException;

    void setVisible(boolean visible);
}
