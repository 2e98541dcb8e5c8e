package com.selrirex.allconnect.devicemanager.internal.dnssd;

import java.nio.charset.Charset;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The TXT record of a resolved service: length-prefixed "key=value" strings (RFC 6763 section 6).
 * Keys compare without letter case.
 */
public class TXTRecord {
    private static final Charset UTF8 = Charset.forName("UTF-8");
    private final Map<String, byte[]> entries = new LinkedHashMap<String, byte[]>();

    public TXTRecord(byte[] rawData) {
        int pos = 0;
        while (rawData != null && pos < rawData.length) {
            int len = rawData[pos++] & 0xFF;
            if (len == 0) {
                continue;
            }
            len = Math.min(len, rawData.length - pos);
            int eq = pos;
            while (eq < pos + len && rawData[eq] != '=') {
                eq++;
            }
            String key = new String(rawData, pos, eq - pos, UTF8).toLowerCase();
            byte[] value = null;
            if (eq < pos + len) {
                value = new byte[pos + len - eq - 1];
                System.arraycopy(rawData, eq + 1, value, 0, value.length);
            }
            // The first occurrence of a key wins.
            if (!key.isEmpty() && !entries.containsKey(key)) {
                entries.put(key, value);
            }
            pos += len;
        }
    }

    public boolean contains(String key) {
        return key != null && entries.containsKey(key.toLowerCase());
    }

    /**
     * @return the value of the key, "" for a key without a value, null for a missing key.
     */
    public String getValueAsString(String key) {
        if (!contains(key)) {
            return null;
        }
        byte[] value = entries.get(key.toLowerCase());
        return value == null ? "" : new String(value, UTF8);
    }
}
