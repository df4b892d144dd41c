package com.zaltetix.megastarmillionaire.analytics;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Builds a URL query string from a map.
 */
public class MapQuery {

    /**
     * Gives "k1=v1&k2=v2", each key and value URL-encoded as UTF-8; a null value is sent empty.
     */
    public static String urlEncodeUTF8(Map<String, String> map) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            if (sb.length() > 0) {
                sb.append("&");
            }
            sb.append(urlEncodeUTF8(entry.getKey())).append("=").append(urlEncodeUTF8(entry.getValue()));
        }
        return sb.toString();
    }

    private static String urlEncodeUTF8(String s) {
        try {
            return s == null ? "" : URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
