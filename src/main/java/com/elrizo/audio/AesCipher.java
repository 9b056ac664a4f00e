package com.elrizo.audio;

/**
 * Utility class for symmetric encryption and decryption
 * with a key given at construction.
 */
public final class AesCipher {

    private org.bouncycastle.crypto.g cipher;
    private org.bouncycastle.crypto.params.b key;

    private AesCipher(byte[] keyBytes) {
        cipher = new org.bouncycastle.crypto.modes.b(new org.bouncycastle.crypto.modes.a(new org.bouncycastle.crypto.engines.a()));
        key = new org.bouncycastle.crypto.params.b(keyBytes);
    }

    /**
     * Create a cipher instance with the
     * supplied key.
     */
    public AesCipher(String keyString) {
        this(keyString.getBytes());
    }

    private byte[] doCipher(byte[] inBytes)
            throws org.bouncycastle.crypto.a {

        int len = cipher.a(inBytes.length);
        byte[] tmp = new byte[len];

        // process bytes:
        int prob = cipher.a(inBytes, 0, inBytes.length, tmp, 0);
        prob += cipher.a(tmp, prob);

        // chop off excess:
        if (prob < len) {
            byte[] out = new byte[prob];
            System.arraycopy(tmp, 0, out, 0, prob);
            return out;
        } else {
            return tmp;
        }
    }

    private synchronized byte[] encryptBytes(byte[] plainBytes)
            throws org.bouncycastle.crypto.a {

        if (plainBytes == null || plainBytes.length == 0) {
            return new byte[0];
        }
        cipher.a(true, key);

        return doCipher(plainBytes);
    }

    /**
     * Encrypts given plain text with contained key.
     */
    public final byte[] encryptText(String plainText)
            throws org.bouncycastle.crypto.a {

        if (plainText == null || plainText.length() == 0) {
            return new byte[0];
        }
        return encryptBytes(plainText.getBytes());
    }

    private synchronized byte[] decryptBytes(byte[] cipherBytes)
            throws org.bouncycastle.crypto.a {

        if (cipherBytes == null || cipherBytes.length == 0) {
            return new byte[0];
        }

        cipher.a(false, key);

        return doCipher(cipherBytes);
    }

    /**
     * Decrypts given encrypted message with contained key.
     */
    public final String decryptToString(byte[] cipherBytes)
            throws org.bouncycastle.crypto.a {

        if (cipherBytes == null || cipherBytes.length == 0) {
            return "";
        }
        return new String(decryptBytes(cipherBytes));
    }
}
