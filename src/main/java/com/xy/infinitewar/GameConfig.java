/*
 * Holds fixed build settings in one static map that getConfig returns live and mutable; at class
 * load the PaymentConfig entries are merged in last, so a key found in both keeps the payment
 * value.
 */
package com.xy.infinitewar;

import java.util.HashMap;
import java.util.Map;

public class GameConfig {

    protected static Map<String, Object> config = new HashMap<String, Object>() {{
        put("packageName", "com.tencent.tmgp.sytkom");
        put("lcClassName", "kom");
        put("debuggable", false);
        put("flavor", "yyb");
        put("useLocalCfg", false);
        put("radom", "20200401113614");
        put("versionCode", 73);
        put("appName", "兽王争霸");
        put("isPortrait", false);

        putAll(PaymentConfig.params);
    }};

    public static Map<String, Object> getConfig() {
        return config;
    }
}
