package com.xy.infinitewar;

import java.util.HashMap;
import java.util.Map;

public final class ApiConfig {

    /**
     * When this system property is set (e.g. "http://127.0.0.1:8080"), it takes the place of the
     * scheme and host of every server address; the path and query stay.
     */
    private static final String SERVER_PROPERTY = "kom.server";

    /**
     * Headers of the player store's REST calls.
     */
    public static Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("X-AVOSCloud-Application-Id", "YOUR_APP_ID");
        headers.put("X-AVOSCloud-Application-Key", "YOUR_APP_KEY");
        return headers;
    }

    public static String url(String address) {
        String server = System.getProperty(SERVER_PROPERTY);
        if (server == null || server.isEmpty()) {
            return address;
        }
        int path = address.indexOf('/', address.indexOf("://") + 3);
        return path < 0 ? server : server + address.substring(path);
    }
}
