package com.elrizo.audio;

import java.io.IOException;
import java.io.InputStream;

/**
 * The <code>BitStream</code> class is responsible for parsing an MPEG audio
 * bitstream.
 * 
 */

public final class BitStream {

    /** Buffered input stream for reading in the mp3 bitstream. */
    private static BufferedStreamReader reader = null;

    /** Maximum allowed frame size. */
    private static final int FRAME_SIZE = 1732;

    /**
     * Container for 4-byte words unpacked from the current frame of MPEG
     * audio data.
     */
    private static final int[] words = new int[ FRAME_SIZE / 4 ];

    /**
     * The number of bytes currently in the byte array used to read the current
     * frame from an input stream.
     */
    private static int length = 0;

    /**
     * Buffer for storing the MPEG audio data as it is read from the apps input
     * stream.
     */
    private static final byte[] rawBytes = new byte[ FRAME_SIZE ];

    /**
     * A pointer to the next word in <code>words</code> to give to a decoder
     * for processing.
     */
    private static int wordIndex = 0;

    /**
     * Pointer to the next bit in the current word for processing by a decoder.
     */
    private static int bitOffset = 0;

    /** Bit mask based mpeg-header used during bit stream sync. */
    private static int headerMask;

    /** True if mpeg data being parsed is mono. Otherwise, false. */
    private static boolean mono;

    /** Frame object which contains parsed frame data. */
    private static final Frame frame = new Frame();

    private static final int[] bitMasks = { 0x0, 0x0001, 0x0003, 0x0007,
            0x000F, 0x001F, 0x003F, 0x007F, 0x00FF, 0x01FF, 0x03FF, 0x07FF,
            0x0FFF, 0x1FFF, 0x3FFF, 0x7FFF, 0xFFFF, 0x1FFFF };

    private final static byte[] headerBytes = new byte[ 4 ];

    static int readCount;

    static boolean validHeader;

    static int tmpBits, tmpValue;

    static int headerWord;

    static int wordCount;

    static int byteIndex;

    static byte byte0, byte1, byte2, byte3;

    /**
     * Constructs a BitStream to read from an InputStream.
     * 
     * @param inputStream InputStream to read data from.
     */

    public BitStream( InputStream inputStream ) {
        reader = new BufferedStreamReader( inputStream, 512 );
        reset();
    }

    /**
     * Peeks at the next header in the input stream. The four bytes of a header
     * are pushed back onto the reader.
     * 
     * @param control Indicator of the type of sync to be performed. If this is
     *        0, only the sync word is checked. Otherwise, the header must also
     *        match the stored header mask and channel mode.
     * @return True if the next four bytes form a valid header, or if fewer
     *         than four bytes could be read.
     * @exception java.io.IOException Thrown if an IOException occurs during the
     *            find.
     */

    public final boolean readHeader(int control) throws IOException {
        // End of stream or a short read returns true. A short read's bytes are not pushed back.
        if ((readCount = reader.read(headerBytes, 0, 4)) <= 0) {
            return true;
        }

        if (readCount != 4) {
            return (true);
        }
        // The header stays in the stream, so the next frame read starts at it.
        reader.pushBack(headerBytes, 0);

        // Masking each shifted byte undoes the sign extension of Java's signed byte, so 0xFF
        // contributes 0xFF and not a run of ones in the upper bits.
        headerWord = headerBytes[ 0 ] << 24 & 0xff000000
                | headerBytes[ 1 ] << 16 & 0x00ff0000
                | headerBytes[ 2 ] << 8 & 0x0000ff00
                | headerBytes[ 3 ] << 0 & 0x000000ff;

        return isValidHeader(headerWord, control, headerMask);
    }

    private static boolean isValidHeader(int header, int control, int mask) {
        /*
         * For the initial sync (control == 0) only the sync word is checked.
         * Otherwise, the header must match the stored header mask and the
         * stored channel mode.
         */

        if (control == 0) {
            // The initial sync needs only the top 11 bits set, e.g. 0xFFFB0000 & 0xFFE00000 ==
            // 0xFFE00000. Later syncs compare the sync, version and sampling-rate bits (mask
            // 0xFFF80C00) with the stored header. Channel-mode bits 7-6 equal to 11 must agree
            // with the stored mono flag.
            validHeader = ((header & 0xFFE00000) == 0xFFE00000);
        } else {
            // layer check? Stereo mode check?
            validHeader = ((header & 0xFFF80C00) == mask)
                    && (((header & 0xC0) == 0xC0) == mono);
        }

        /* This checks for reserved sampling rates. */
        if (validHeader) {
            validHeader = ((header >>> 10) & 3) != 3;
        }

        /* This checks for the reserved layer. */
        if (validHeader) {
            validHeader = ((header >>> 17) & 3) != 0;
        }

        /* This checks for the reserved version. */
        if (validHeader) {
            validHeader = ((header >>> 19) & 3) != 1;
        }

        return (validHeader);
    }

    /**
     * Read bits from the bitstream.
     * 
     * @param n Number of bits to read.
     * @return The bits requested, right justified. If <code>n</code> is zero,
     *         zero is returned.
     */

    public static int readBits(int n) {

        // n must be 0..17, the range of bitMasks. Example: bitOffset 28 and n 8 give tmpBits 36.
        // The low half of this word and the high half of the next form one int, which is shifted
        // right by 48 - 36 = 12 and masked. bitOffset becomes 4.
        tmpBits = bitOffset + n;

        if (tmpBits <= 32) {

            // Shifts bind tighter than &, so this is (word >>> (32 - tmpBits)) & mask. For n 0,
            // bitMasks[0] makes the result 0 even when the shift count is 32, which Java treats as
            // 0.
            tmpValue = words[ wordIndex ] >>> 32 - tmpBits & bitMasks[ n ];
            // Ending exactly on a word boundary moves to the next word, so the next read starts at
            // bit 0.
            if ((bitOffset += n) == 32) {
                bitOffset = 0;
                wordIndex++;
            }
            return tmpValue;
        }

        /* Combine words to form a value that can be shifted. */

        /* first word. */
        tmpValue = (words[ wordIndex++ ] & 0xFFFF) << 16 & 0xFFFF0000;
        /* second word. */
        tmpValue |= words[ wordIndex ] >>> 16 & 0xFFFF;
        tmpValue >>>= 48 - tmpBits;
        tmpValue &= bitMasks[ n ];
        bitOffset = tmpBits - 32;
        return tmpValue;
    }

    /**
     * Obtain the next frame's parsed contents. This updates the shared frame
     * object's contents to reflect the new frame.
     * 
     * @return Frame reference with updated content.
     * @throws IOException
     */

    public final Frame getFrame() throws IOException {
        frame.parse(this);

        return (frame);
    }

    /**
     * Pushes the loaded raw frame bytes back onto the reader when they have
     * not been unpacked yet.
     */

    public static void refillBuffer() throws IOException {

        // Both at -1 means bytes were loaded but never unpacked. Only then, and only if some bytes
        // arrived, are they returned to the reader.
        if ((wordIndex == -1) && (bitOffset == -1)) {
            if (length > 0)
                reader.pushBack(rawBytes, 0);

        }
    }

    /**
     * Re-initializes the buffer of bits.
     */

    private static void reset() {
        // -1 marks "nothing unpacked". length -1 keeps refillBuffer from pushing anything back.
        bitOffset = -1;
        wordIndex = -1;
        length = -1;

    }

    /**
     * Both initializes the header mask and toggles the "mono" boolean.
     * 
     * @param mask First header of the audio stream.
     */

    static void setHeaderMask(int mask) {
        // The channel-mode bits are cleared from the mask so later header checks ignore them. Mode
        // 11 is tracked separately as mono.
        headerMask = mask & ~(0xc0);
        mono = ((mask & 0xc0) == 0xC0);
    }

    /**
     * Scans the input stream byte by byte until a valid header is found.
     * 
     * @param control Indicator of the type of sync to be performed.
     * @return Valid header if found. Otherwise, -1 is returned if there are no
     *         more headers to be read.
     * @exception java.io.IOException Thrown if there is an I/O error during the
     *            locate operation.
     */

    final int findSync(byte control) throws IOException {
        int header;

        /* read a three bytes in to start off our search. */
        if (reader.read(headerBytes, 0, 3) != 3) {
            return (-1);
        }

        // Slides a four-byte window one byte per step. The left shift drops the oldest byte off
        // the 32-bit int. Returns -1 if the stream ends first.
        header = headerBytes[ 0 ] << 16 & 0xff0000 | headerBytes[ 1 ] << 8
                & 0xff00 | headerBytes[ 2 ] << 0 & 0xff;

        do {
            header <<= 8;
            if (reader.read(headerBytes, 3, 1) != 1) {
                return (-1);
            }

            header |= headerBytes[ 3 ] & 0xFF;
        } while (!isValidHeader(header, control, headerMask));

        return (header);
    }

    /**
     * Loads the designated number of bytes from the input stream.
     * 
     * @param n Number of bytes to load.
     * @exception java.io.IOException Thrown during a read operation.
     */

    static void loadBytes(int n) throws IOException {

        if (n >= 0) {
            /* read the frame into the byte array. */
            length = 0;

            /* Start off the conversion. */
            bitOffset = -1;
            wordIndex = -1;

            // Loops because one read may return fewer bytes than asked. It stops early at end of
            // stream, leaving length below n. n must not exceed FRAME_SIZE (1732), the size of
            // rawBytes. A negative n changes nothing.
            while (length < n && (readCount = reader.read(rawBytes, length, n - length)) > 0) {
                length += readCount;
            }
        }
    }

    /**
     * Converts bytes into words of data. This data is retrieved by the
     * {@link #readBits(int n)} method.
     */

    static void unpackWords() {
        // A trailing partial word is padded with zero bytes, e.g. length 6 gives two words, the
        // second holding bytes 4 and 5 then 00 00. words has 433 entries, enough for 1732 bytes.
        byteIndex = wordCount = 0;

        while (byteIndex < length) {
            byte0 = rawBytes[ byteIndex ];
            if (byteIndex + 3 < length) {
                byte3 = rawBytes[ byteIndex + 3 ];
                byte2 = rawBytes[ byteIndex + 2 ];
                byte1 = rawBytes[ byteIndex + 1 ];
            } else if (byteIndex + 2 < length) {
                byte3 = 0;
                byte2 = rawBytes[ byteIndex + 2 ];
                byte1 = rawBytes[ byteIndex + 1 ];
            } else if (byteIndex + 1 < length) {
                byte2 = byte3 = 0;
                byte1 = rawBytes[ byteIndex + 1 ];
            } else {
                byte1 = byte2 = byte3 = 0;
            }
            words[ wordCount++ ] = byte0 << 24 & 0xff000000 | byte1 << 16
                    & 0xff0000 | byte2 << 8 & 0x00ff00 | byte3 & 0xFF;
            byteIndex += 4;
        }

        /*
         * After the data has been unpacked, set the bit offset and word index to
         * the beginning of the new data.
         */

        bitOffset = wordIndex = 0;
    }
}
