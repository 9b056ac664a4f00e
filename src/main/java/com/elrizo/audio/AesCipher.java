/*
 * Encrypts and decrypts bytes with one Bouncy Castle block cipher built from a DES engine in CBC
 * mode with padding. It is keyed by the default-charset bytes of the constructor's string. The
 * public text methods convert between strings and bytes, the synchronized byte methods
 * re-initialise the shared cipher for the needed direction, and doCipher pushes the data through
 * and trims the result. Init and processing use the same cipher object, so each pair must run as
 * one synchronized step. Null or empty input returns an empty result without touching the cipher.
 */
package com.elrizo.audio;

/**
 * Utility class for symmetric encryption and decryption
 * with a key given at construction.
 */
public final class AesCipher {

    private org.bouncycastle.crypto.BufferedBlockCipher cipher;
    private org.bouncycastle.crypto.params.KeyParameter key;

    private AesCipher(byte[] keyBytes) {
        cipher = new org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher(new org.bouncycastle.crypto.modes.CBCBlockCipher(new org.bouncycastle.crypto.engines.DESEngine()));
        key = new org.bouncycastle.crypto.params.KeyParameter(keyBytes);
    }

    /**
     * Create a cipher instance with the
     * supplied key.
     */
    public AesCipher(String keyString) {
        this(keyString.getBytes());
    }

    private byte[] doCipher(byte[] inBytes)
            throws org.bouncycastle.crypto.CryptoException {

        // getOutputSize is only an upper bound: decrypting one 8-byte block reserves 8 bytes, but
        // once padding is removed doFinal may report only 5 written.
        int len = cipher.getOutputSize(inBytes.length);
        byte[] tmp = new byte[len];

        // process bytes:
        int written = cipher.processBytes(inBytes, 0, inBytes.length, tmp, 0);
        written += cipher.doFinal(tmp, written);

        // chop off excess:
        if (written < len) {
            byte[] out = new byte[written];
            System.arraycopy(tmp, 0, out, 0, written);
            return out;
        } else {
            return tmp;
        }
    }

    private synchronized byte[] encryptBytes(byte[] plainBytes)
            throws org.bouncycastle.crypto.CryptoException {

        if (plainBytes == null || plainBytes.length == 0) {
            return new byte[0];
        }
        cipher.init(true, key);

        return doCipher(plainBytes);
    }

    /**
     * Encrypts given plain text with contained key.
     */
    public final byte[] encryptText(String plainText)
            throws org.bouncycastle.crypto.CryptoException {

        if (plainText == null || plainText.length() == 0) {
            return new byte[0];
        }
        return encryptBytes(plainText.getBytes());
    }

    private synchronized byte[] decryptBytes(byte[] cipherBytes)
            throws org.bouncycastle.crypto.CryptoException {

        if (cipherBytes == null || cipherBytes.length == 0) {
            return new byte[0];
        }

        cipher.init(false, key);

        return doCipher(cipherBytes);
    }

    /**
     * Decrypts given encrypted message with contained key.
     */
    public final String decryptToString(byte[] cipherBytes)
            throws org.bouncycastle.crypto.CryptoException {

        if (cipherBytes == null || cipherBytes.length == 0) {
            return "";
        }
        return new String(decryptBytes(cipherBytes));
    }
}
