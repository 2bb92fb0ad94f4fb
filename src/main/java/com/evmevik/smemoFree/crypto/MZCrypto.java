/*
 * Wraps AES/CBC/PKCS5Padding encryption and decryption through the Bouncy Castle provider, with
 * hex, Base64, little-endian integer and SHA-256 helpers for building and showing keys and data.
 * The getEncBufferData and getDecBufferData overloads are the entry points: the String forms join
 * the first 16 whitespace-separated hex tokens of a key string into raw key bytes, then all forms
 * call encrypt or decrypt. Failures inside those calls are logged and turned into a null result.
 * With no IV given, encrypt and decrypt fall back to the same fixed built-in IV, so a null IV on
 * both sides matches. All methods are static and keep no state.
 */
package com.evmevik.smemoFree.crypto;

import android.util.Base64;

import com.evmevik.smemoFree.debug.Log;

import java.security.MessageDigest;
import java.security.Security;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class MZCrypto {
    private static final boolean DEBUG = false;

    /**
     * Raw-key decrypt: the key and IV bytes go straight to decrypt, and any exception, such as a
     * wrong key, bad padding or null input, is logged and gives null.
     */
    public static byte[] getDecBufferData(byte[] bArr, byte[] bArr2, byte[] bArr3) {
        byte[] bArr5 = null;
        try {
            bArr5 = decrypt(bArr, bArr2, bArr3);
            return bArr5;
        } catch (Exception e) {
            Log.exception(e);
            return bArr5;
        }
    }

    public static byte[] getEncBufferData(byte[] bArr, String str) {
        return getEncBufferData(bArr, str, null);
    }

    public static byte[] getEncBufferData(byte[] bArr, String str, byte[] bArr2) {
        String str2 = "";
        // The first 16 whitespace-separated hex tokens form the key
        String[] split = str.split("\\s");
        // At least 16 tokens are needed; fewer throw ArrayIndexOutOfBoundsException here, before
        // the try, so the caller sees it. With two-digit tokens such as "0a 1b ..." the joined
        // string is 32 hex digits, a 16-byte AES-128 key.
        for (int i = 0; i < 16; i++) {
            str2 = str2 + split[i];
        }
        String byteArrayToHex = byteArrayToHex(bArr);
        try {
            // byteArrayToHex returns null for both null and empty input, so both cases encrypt an
            // empty array, which PKCS5 padding still turns into one 16-byte block.
            if (byteArrayToHex == null) {
                byte[] encrypt = encrypt(new byte[0], hexToByteArray(str2), bArr2);
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append(bArr == null ? "" : Integer.valueOf(bArr.length));
                stringBuilder.append(" / ");
                stringBuilder.append(byteArrayToHex == null ? "" : Integer.valueOf(byteArrayToHex.length() / 2));
                stringBuilder.append(" / ");
                stringBuilder.append(encrypt.length);
                // Logs input length / byte count of the hex form / ciphertext length; the middle
                // field is blank on this branch.
                Log.d("EncryptByte Length", stringBuilder.toString());
                return encrypt;
            } else {
                // The hex round trip gives the same bytes back. Output is the input length rounded
                // up to the next multiple of 16, with a full extra block when already aligned: 20
                // bytes give 32, and 16 bytes also give 32.
                byte[] encrypt2 = encrypt(hexToByteArray(byteArrayToHex), hexToByteArray(str2), bArr2);
                StringBuilder stringBuilder2 = new StringBuilder();
                stringBuilder2.append(bArr == null ? "" : Integer.valueOf(bArr.length));
                stringBuilder2.append(" / ");
                stringBuilder2.append(byteArrayToHex == null ? "" : Integer.valueOf(byteArrayToHex.length() / 2));
                stringBuilder2.append(" / ");
                stringBuilder2.append(encrypt2.length);
                Log.d("EncryptByte Length", stringBuilder2.toString());
                return encrypt2;
            }
        } catch (Exception e) {
            Log.exception(e);
            byte[] bArr3 = null;
            return bArr3;
        }
    }

    public static byte[] getDecBufferData(byte[] bArr, String str) {
        return getDecBufferData(bArr, str, null);
    }

    /**
     * Unlike the encrypt overloads, the input bytes go to decrypt unchanged. A key string that is
     * not valid hex makes hexToByteArray return null, SecretKeySpec rejects it, and the result is
     * null.
     */
    public static byte[] getDecBufferData(byte[] bArr, String str, byte[] bArr2) {
        byte[] decrypt;
        String str2 = "";
        String[] split = str.split("\\s");
        // Same 16-token key rule as the encrypt overload, also thrown before the try.
        for (int i = 0; i < 16; i++) {
            str2 = str2 + split[i];
        }
        byte[] bArr3 = null;
        try {
            decrypt = decrypt(bArr, hexToByteArray(str2), bArr2);
            bArr3 = decrypt;
        } catch (Exception e) {
            decrypt=bArr3;
            Log.exception(e);
        }
        return decrypt;
    }

    /**
     * Raw-key counterpart of the String overload, with the same empty-input handling, length
     * logging and null on failure. The key bytes are used as given, so they must be 16, 24 or 32
     * bytes for AES.
     */
    public static byte[] getEncBufferData(byte[] bArr, byte[] bArr2, byte[] bArr3) {
        byte[] bArr4;
        byte[] encrypt;
        String byteArrayToHex = byteArrayToHex(bArr);
        try {
            if (byteArrayToHex == null) {
                byte[] encrypt2 = encrypt(new byte[0], bArr2, bArr3);
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append(bArr == null ? "" : Integer.valueOf(bArr.length));
                stringBuilder.append(" / ");
                stringBuilder.append(byteArrayToHex == null ? "" : Integer.valueOf(byteArrayToHex.length() / 2));
                stringBuilder.append(" / ");
                stringBuilder.append(encrypt2.length);
                Log.d("EncryptByte Length", stringBuilder.toString());
                encrypt = encrypt2;
            } else {
                encrypt = encrypt(hexToByteArray(byteArrayToHex), bArr2, bArr3);
                StringBuilder stringBuilder2 = new StringBuilder();
                stringBuilder2.append(bArr == null ? "" : Integer.valueOf(bArr.length));
                stringBuilder2.append(" / ");
                stringBuilder2.append(byteArrayToHex == null ? "" : Integer.valueOf((byteArrayToHex.length() / 2)));
                stringBuilder2.append(" / ");
                stringBuilder2.append(encrypt.length);
                Log.d("EncryptByte Length", stringBuilder2.toString());
            }
            bArr4 = encrypt;
            return bArr4;
        } catch (Exception e) {
            Log.exception(e);
            return null;
        }
    }

    /**
     * Writes two lowercase digits per byte. Byte -1 masks to 255 and gives "ff"; byte 5 gives "5",
     * which becomes "05" by keeping the last two characters. Returns null, not "", for null or
     * empty input, and the encrypt overloads test for that null.
     */
    public static String byteArrayToHex(byte[] bArr) {
        if (bArr == null || bArr.length == 0) {
            return null;
        }
        StringBuffer stringBuffer = new StringBuffer(bArr.length * 2);
        for (byte b : bArr) {
            String toHexString = Integer.toHexString(b & 255);
            String str = "0" + toHexString;
            stringBuffer.append(str.substring(str.length() - 2));
        }
        return stringBuffer.toString();
    }

    /**
     * Reads 1 to 4 bytes little-endian, first byte least significant: {0x01, 0x02} gives 0x0201 =
     * 513. Any other length, including 0, gives 0. Four bytes whose last byte is 0x80 or more give
     * a negative int.
     */
    public static int byteArrayToInt(byte[] bArr) {
        switch (bArr.length) {
            case 1:
                return bArr[0] & 255;
            case 2:
                return (bArr[0] & 255) | ((bArr[1] & 255) << 8);
            case 3:
                return ((bArr[0] & 255) | ((bArr[1] & 255) << 8)) | ((bArr[2] & 255) << 16);
            case 4:
                return (((bArr[0] & 255) | ((bArr[1] & 255) << 8)) | ((bArr[2] & 255) << 16)) | ((bArr[3] & 255) << 24);
            default:
                return 0;
        }
    }

    /**
     * The key length picks AES-128, 192 or 256, and the IV must be 16 bytes. A wrong key or IV
     * typically ends in a BadPaddingException from doFinal.
     */
    public static byte[] decrypt(byte[] bArr, byte[] bArr2, byte[] bArr3) throws Exception {
        IvParameterSpec ivParameterSpec;
        // Registering on every call does no harm, because addProvider does nothing and returns -1
        // when a provider of that name is already installed.
        Security.addProvider(new BouncyCastleProvider());
        int length = bArr.length;
        if (bArr3 != null) {
            ivParameterSpec = new IvParameterSpec(bArr3);
        } else {
            // This is the same fixed IV that encrypt uses; the two must match for a null IV to
            // round-trip.
            byte[] bytes = ")#$@$%!@!$#@$*&d".getBytes("UTF-8");
            ivParameterSpec = new IvParameterSpec(bytes);
        }
        SecretKeySpec secretKeySpec = new SecretKeySpec(bArr2, "AES");
        Cipher instance = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // 2 is Cipher.DECRYPT_MODE.
        instance.init(2, secretKeySpec, ivParameterSpec);
        return instance.doFinal(bArr);
    }

    /**
     * Output length is always a multiple of 16, and at least 16 even for empty input.
     */
    public static byte[] encrypt(byte[] bArr, byte[] bArr2, byte[] bArr3) throws Exception {
        IvParameterSpec ivParameterSpec;
        Security.addProvider(new BouncyCastleProvider());
        if (bArr3 != null) {
            ivParameterSpec = new IvParameterSpec(bArr3);
        } else {
            ivParameterSpec = new IvParameterSpec(")#$@$%!@!$#@$*&d".getBytes("UTF-8"));
        }
        SecretKeySpec secretKeySpec = new SecretKeySpec(bArr2, "AES");
        Cipher instance = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // 1 is Cipher.ENCRYPT_MODE.
        instance.init(1, secretKeySpec, ivParameterSpec);
        return instance.doFinal(bArr);
    }

    /**
     * Parses hex into a long bit pattern, so "FFFFFFFFFFFFFFFF" gives -1 instead of overflowing,
     * and "1FF" gives 1*256 + 15*16 + 15 = 511.
     */
    public static final long fromUnsignedHex(String str) {
        int length = str.length();
        if (length == 0) {
            throw new NumberFormatException("For input string: \"\"");
        }
        long j = 0;
        // Only the last 16 hex digits are used
        for (int max = Math.max(0, length - 16); max < length; max++) {
            char charAt = str.charAt(max);
            if (charAt >= '0' && charAt <= '9') {
                // Subtracting 48, 55 and 87 maps '0', 'A' and 'a' to 0, 10 and 10.
                j = (j << 4) | ((long) (charAt - 48));
            } else if (charAt >= 'A' && charAt <= 'F') {
                j = (j << 4) | ((long) (charAt - 55));
            } else if (charAt < 'a' || charAt > 'f') {
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append("For input string: \"");
                stringBuilder.append(str);
                stringBuilder.append("\"");
                throw new NumberFormatException(stringBuilder.toString());
            } else {
                j = (j << 4) | ((long) (charAt - 87));
            }
        }
        return j;
    }

    public static String getBase64Decode(String str) {
        // Flag 8 is Base64.URL_SAFE, which expects '-' and '_' in place of '+' and '/'. The
        // decoded bytes come back as hex, or null if they are empty.
        byte[] decode = Base64.decode(str, 8);
        return byteArrayToHex(decode);
    }

    public static String getBase64Encode(byte[] bArr) {
        // Without NO_WRAP the encoder breaks long output into lines, so both line-break forms are
        // stripped to give one unbroken URL-safe string.
        return Base64.encodeToString(bArr, 8).replace("\r\n", "").replace("\n", "");
    }

    /**
     * Reads two hex digits per byte, and an odd trailing digit is dropped: "abc" gives {0xab}. Any
     * pair that fails to parse makes the whole result null, and so does null or empty input.
     */
    public static byte[] hexToByteArray(String str) {
        if (str == null || str.length() == 0) {
            return null;
        }
        int length = str.length() / 2;
        byte[] bArr = new byte[length];
        for (int i = 0; i < length; i++) {
            try {
                bArr[i] = (byte) Integer.parseInt(str.substring(i * 2, (i * 2) + 2), 16);
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return bArr;
    }

    /**
     * The bytes are read little-endian, so "0102" gives 513, not 258.
     */
    public static int hexToInt(String str) {
        return byteArrayToInt(hexToByteArray(str));
    }

    /**
     * Hashes the UTF-8 bytes of the string and returns the 32-byte digest as 64 lowercase hex
     * digits. Checked exceptions are rethrown unchecked.
     */
    public static String makeSha256Key(String str) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(str.getBytes("UTF-8"));
            StringBuffer stringBuffer = new StringBuffer();
            for (int i = 0; i < digest.length; i++) {
                String toHexString = Integer.toHexString(digest[i] & 255);
                // Pads single-digit values so that each byte takes exactly two characters.
                if (toHexString.length() == 1) {
                    stringBuffer.append('0');
                }
                stringBuffer.append(toHexString);
            }
            return stringBuffer.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Reverses in place and returns the same array, so the caller's array changes too: {1,2,3}
     * becomes {3,2,1}.
     */
    public static byte[] reverse(byte[] bArr) {
        if (bArr == null) {
            return null;
        }
        int length = bArr.length - 1;
        int i = 0;
        while (length > i) {
            byte b = bArr[length];
            bArr[length] = bArr[i];
            bArr[i] = b;
            length--;
            i++;
        }
        return bArr;
    }
}
