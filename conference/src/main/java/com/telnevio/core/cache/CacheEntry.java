package com.telnevio.core.cache;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;

/**
 * One stored value with its lifetime: "&lt;save millis&gt;-&lt;lifetime seconds&gt; " followed by the
 * Java-serialized object.
 */
final class CacheEntry {

    private CacheEntry() {
    }

    /**
     * Lifetime in seconds. Callers pass 100 years as an int product that overflows to a negative
     * number, so the int is read unsigned (giving back the 100 years); 0 means no expiry.
     */
    static long lifetimeSeconds(int saveTime) {
        return Integer.toUnsignedLong(saveTime);
    }

    static byte[] encode(Serializable value, int saveTime, long now) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write((now + "-" + lifetimeSeconds(saveTime) + " ").getBytes(StandardCharsets.US_ASCII));
        ObjectOutputStream oos = new ObjectOutputStream(out);
        oos.writeObject(value);
        oos.flush();
        return out.toByteArray();
    }

    /** True when the entry's lifetime has run out at now. */
    static boolean isExpired(byte[] data, long now) {
        int space = indexOfSpace(data);
        if (space < 0) {
            return true;
        }
        String[] head = new String(data, 0, space, StandardCharsets.US_ASCII).split("-");
        if (head.length != 2) {
            return true;
        }
        long saved = Long.parseLong(head[0]);
        long lifetime = Long.parseLong(head[1]);
        return lifetime > 0 && now > saved + lifetime * 1000L;
    }

    static Object decode(byte[] data) throws Exception {
        int space = indexOfSpace(data);
        ByteArrayInputStream in = new ByteArrayInputStream(data, space + 1, data.length - space - 1);
        try (ObjectInputStream ois = new ObjectInputStream(in)) {
            return ois.readObject();
        }
    }

    private static int indexOfSpace(byte[] data) {
        for (int i = 0; i < data.length && i < 64; i++) {
            if (data[i] == ' ') {
                return i;
            }
        }
        return -1;
    }
}
