// Stand-in for the vendor "deamon" SDK started with the application: it does nothing here.
package android.deamon.sdk;

import android.content.Context;

public class Sdk {
    public static void init(Context context) {
    }
}
