/*
 * Stand-in for the phone's media API (JSR-135): replaces MicroEmulator's
 * PlayerListener, which lacks SIZE_CHANGED. The values are the API's.
 */
package javax.microedition.media;

/**
 * Lacks JSR-135's STOPPED_AT_TIME, recording and buffering events.
 */
public interface PlayerListener {

    String STARTED = "started";
    String STOPPED = "stopped";
    String END_OF_MEDIA = "endOfMedia";
    String DURATION_UPDATED = "durationUpdated";
    String DEVICE_UNAVAILABLE = "deviceUnavailable";
    String DEVICE_AVAILABLE = "deviceAvailable";
    String VOLUME_CHANGED = "volumeChanged";
    String SIZE_CHANGED = "sizeChanged";
    String ERROR = "error";
    String CLOSED = "closed";

    void playerUpdate(Player player, String event, Object eventData);
}
