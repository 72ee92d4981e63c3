/*
 * Payment parameters that GameConfig merges into its shared config map at class load.
 */
package com.xy.infinitewar;

import java.util.HashMap;
import java.util.Map;

public final class PaymentConfig {

    public final static Map<String, Object> params = new HashMap<String, Object>() {{
        put("zoneId", "1");
        put("midasAppKey", "YOUR_MIDAS_APP_KEY");
    }};
}
