/*
 * Encrypts a short text with the key from getSuccessToken, checks that the sealed bytes differ
 * from the plain text, and checks that a second cipher with the same key decrypts them back.
 */
package com.elrizo.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class AesCipherTest {

    @Test
    public void decryptsWhatItEncryptsWithTheStoredLoginKey() throws Exception {
        AesCipher cipher = new AesCipher(ServerConfig.getSuccessToken());
        byte[] sealed = cipher.encryptText("alice-01");
        assertFalse("alice-01".equals(new String(sealed, "ISO-8859-1")));
        assertEquals("alice-01", new AesCipher(ServerConfig.getSuccessToken()).decryptToString(sealed));
    }
}
