/*
 * Stand-in for the phone's media API (JSR-135): the metadata control that
 * MicroEmulator lacks, with the members TuneDeck calls.
 */
package javax.microedition.media.control;

/**
 * No AUTHOR_KEY, TITLE_KEY or other key constants.
 */
public interface MetaDataControl extends javax.microedition.media.Control {

    String[] getKeys();

    String getKeyValue(String key);
}
