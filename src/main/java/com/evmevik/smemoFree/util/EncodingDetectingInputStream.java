/*
 * Reads a byte order mark at the start of a stream and reports its charset, leaving the stream
 * positioned just after the mark. The static block builds a fixed table of BOM byte sequences and
 * the longest BOM length. The constructor reads that many bytes and compares them with each BOM,
 * then pushes back every byte that was not part of the matched BOM. getCharset returns null when
 * nothing matched.
 */
package com.evmevik.smemoFree.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * 특정 인코딩에 대한 BOM을 감지하는 구현
 */
public class EncodingDetectingInputStream extends PushbackInputStream {
    private static final Map<Charset, int[]> charsetBoms;
    /**
     * Sizes both the pushback buffer and the probe buffer, so every byte read in the constructor
     * can be pushed back.
     */
    private static final int maxBomLength;

    static {
        Map<Charset, int[]> tempCharset = new HashMap<Charset, int[]>();
        tempCharset.put(Charset.forName("UTF-16BE"), new int[]{0xFE, 0xFF});
        tempCharset.put(Charset.forName("UTF-16LE"), new int[]{0xFF, 0xFE});
        tempCharset.put(Charset.forName("UTF-32LE"), new int[]{0xFF, 0xFE, 0x00, 0x00});
        tempCharset.put(Charset.forName("UTF-32BE"), new int[]{0x00, 0x00, 0xFE, 0xFF});
        tempCharset.put(Charset.forName("UTF-8"), new int[]{0xEF, 0xBB, 0xBF});
        charsetBoms = Collections.unmodifiableMap(tempCharset);

        int maxBom = 0;
        for (int[] bom : charsetBoms.values()) {
            maxBom = Math.max(maxBom, bom.length);
        }
        maxBomLength = maxBom;
    }

    private Charset detectedCharset;

    public EncodingDetectingInputStream(InputStream in) throws IOException {
        super(in, maxBomLength);
        int[] buf = new int[maxBomLength];
        // 스트림에서 읽지 못한 자리는 -1로 남겨 되돌리지 않는다
        Arrays.fill(buf, -1);
        for (int i = 0; i < maxBomLength; i++) {
            int r = read();
            if (r == -1) {
                break;
            }
            buf[i] = r;
        }

        // If more than one BOM matches the read bytes, the charset kept is the last match in the
        // map's iteration order.
        int matchedLen = 0;
        for (Charset charset : charsetBoms.keySet()) {
            int[] charsetBom = charsetBoms.get(charset);
            if (prefixMatches(charsetBom, buf)) {
                detectedCharset = charset;
                matchedLen = charsetBom.length;
            }
        }

        // Bytes are unread from the end toward the front because pushback is LIFO, which restores
        // the original order. For example, EF BB BF 41 matches UTF-8 with length 3, so only 0x41
        // is pushed back and the next read() returns it. For a two-byte stream 41 42 nothing
        // matches, the -1 slots are skipped, and 42 then 41 are pushed back.
        for (int i = maxBomLength - 1; i >= matchedLen; i--) {
            if (buf[i] != -1) unread(buf[i]);
        }
    }

    /**
     * BOM values are never -1, so positions the stream could not fill make longer BOMs fail to
     * match on short streams.
     */
    private static boolean prefixMatches(int[] prefix, int[] buf) {
        for (int i = 0; i < prefix.length; i++) {
            if (prefix[i] != buf[i]) return false;
        }
        return true;
    }

    public Charset getCharset() {
        return detectedCharset;
    }
}
