package com.evmevik.smemoFree;

import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * Key material for this build. None of it is the shipped app's: every value is the first 16
 * bytes of SHA-256 over a fixed label (and the user key or password), written as lower-case hex
 * byte tokens separated by single spaces, the form MZCrypto takes.
 */
public class SecureConstants {
    private static final Charset UTF8 = Charset.forName("UTF-8");

    public SecureConstants() {
    }

    /**
     * Login token for ldata: ltoken + "." + deviceToken + ".smemo.token" (a null part reads "null").
     */
    public String getToken(String ltoken, String deviceToken) {
        return ltoken + "." + deviceToken + ".smemo.token";
    }

    /**
     * "" (or null) gives the app-wide key, a user key gives that user's sync key.
     */
    public String getAESKey(String userKey) {
        if (userKey == null || userKey.isEmpty()) {
            return derive("smemo.app.key", new byte[0]);
        }
        return derive("smemo.user.key:", userKey.getBytes(UTF8));
    }

    /**
     * Empty (or null) gives the default IV, password bytes give that password's IV.
     */
    public String getIv(byte[] seed) {
        if (seed == null || seed.length == 0) {
            return derive("smemo.default.iv", new byte[0]);
        }
        return derive("smemo.memo.iv:", seed);
    }

    private static String derive(String label, byte[] data) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            md.update(label.getBytes(UTF8));
            md.update(data);
            byte[] digest = md.digest();
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < 16; i++) {
                if (i > 0) sb.append(' ');
                sb.append(String.format("%02x", digest[i] & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
