package com.elrizo.audio;

import java.io.IOException;
import java.io.InputStream;

/**
 * Input stream reader with a small pushback buffer that is drained
 * before the underlying stream is read.
 */
public final class BufferedStreamReader {

    private byte[] buffer;

    private int position;

    private int savedPosition;

    private int outPosition;

    private int count;

    private InputStream input;

    public BufferedStreamReader(InputStream is, int bufferSize) {
        super();
        input = is;
        buffer = new byte[bufferSize];
        // Starting at the end means nothing is pending until pushBack is called.
        position = buffer.length;

    }

    /**
     * Reads up to maxBytes, first from pushed-back bytes, then from the stream.
     */
    public final int read(byte[] targetBuffer, int offset, int maxBytes)
            throws IOException {

        count = buffer.length - position;
        if (count > 0) {
            if (maxBytes < count) {
                count = maxBytes;
            }


            // Three bytes are copied one by one and any other count goes through arraycopy; the
            // result is the same.
            if (count == 3) {

                savedPosition = this.position;
                outPosition = offset;
                targetBuffer[outPosition++] = buffer[savedPosition++];
                targetBuffer[outPosition++] = buffer[savedPosition++];
                targetBuffer[outPosition] = buffer[savedPosition];

            } else {

                System.arraycopy(buffer, this.position, targetBuffer, offset, count);
            }




            this.position += count;
            offset += count;
            maxBytes -= count;
        }

        if (maxBytes > 0) {



            // At end of stream, pushed-back bytes already copied are still returned. It returns -1
            // only when there were none.
            if ((maxBytes = input.read(targetBuffer, offset, maxBytes)) == -1) {

                return count == 0 ? -1 : count;


            }
            return count + maxBytes;
        }

        return count;
    }

    /**
     * Pushes four bytes back so the next read returns them first.
     */
    public final void pushBack(byte[] sourceBuffer, int offset) {

        // Needs position >= 4, meaning at least four free slots before the pending bytes.
        // Otherwise the index goes negative.
        savedPosition = position -= 4;
        buffer[savedPosition++] = sourceBuffer[offset++];
        buffer[savedPosition++] = sourceBuffer[offset++];
        buffer[savedPosition++] = sourceBuffer[offset++];
        buffer[savedPosition] = sourceBuffer[offset];
    }
}
