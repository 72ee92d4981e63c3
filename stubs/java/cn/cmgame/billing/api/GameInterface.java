// Stand-in for China Mobile's game billing SDK: billing answers unpaid.
package cn.cmgame.billing.api;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * The result is posted to the main looper: 1 is paid, 2 unpaid. Only a test's call to
 * setNextPayPaid makes one billing answer paid.
 */
public class GameInterface {
    public interface IPayCallback {
        void onResult(int resultCode, String payCode, Object extra);
    }

    private static boolean nextPayPaid;

    public static void initializeApp(Activity activity) {
    }

    public static void doBilling(Activity activity, boolean showDialog, boolean repeatable, final String payCode,
                                 String cpParam, final IPayCallback callback) {
        final int resultCode;
        synchronized (GameInterface.class) {
            resultCode = nextPayPaid ? 1 : 2;
            nextPayPaid = false;
        }
        new Handler(Looper.getMainLooper()).post(() -> callback.onResult(resultCode, payCode, null));
    }

    /** For tests: the next doBilling answers paid. */
    public static synchronized void setNextPayPaid() {
        nextPayPaid = true;
    }
}
