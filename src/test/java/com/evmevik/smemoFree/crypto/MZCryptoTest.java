/*
 * Checks that MZCrypto's buffer encryption and decryption, given the same space-separated hex key
 * and a 16-byte IV from hexToByteArray, give back the exact UTF-8 bytes of mixed Latin and Korean
 * text.
 */
package com.evmevik.smemoFree.crypto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MZCryptoTest {
    /**
     * The key is passed as space-separated hex tokens rather than as raw bytes.
     */
    private static final String KEY = "00 11 22 33 44 55 66 77 88 99 aa bb cc dd ee ff";

    @Test
    public void aesRoundTripWithKeyTokensAndIv() {
        byte[] plain = "memo text, 메모".getBytes(StandardCharsets.UTF_8);
        byte[] iv = MZCrypto.hexToByteArray("0102030405060708090a0b0c0d0e0f10");

        byte[] sealed = MZCrypto.getEncBufferData(plain, KEY, iv);

        // Only the first plain.length bytes are compared, because the sealed buffer can be longer
        // than the input; this shows encryption actually changed the bytes.
        assertFalse(Arrays.equals(plain, Arrays.copyOf(sealed, plain.length)));
        assertArrayEquals(plain, MZCrypto.getDecBufferData(sealed, KEY, iv));
    }
}
