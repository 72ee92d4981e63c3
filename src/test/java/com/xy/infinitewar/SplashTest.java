/*
 * Checks that the splash activity shows the logo as its window background and asks for three
 * permissions under one request code. It must ignore an answer carrying any other code, and
 * exactly two seconds after its own answer it finishes and starts GameOpenActivity, which in turn
 * starts GameActivity and finishes. The helpers read started intents off the activity's
 * Robolectric shadow and advance the paused main looper, so the delayed launch can be timed to the
 * millisecond.
 */
package com.xy.infinitewar;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.tencent.tmgp.sytkom.R;

import cn.cmgame.billing.api.GameOpenActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {
    /**
     * The exact permissions, in order, that the splash must request; the same array is handed back
     * in the answers below.
     */
    private static final String[] ASKED = {"android.permission.READ_PHONE_STATE",
            "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.ACCESS_FINE_LOCATION"};

    /** The next activity the app opened, past the permission dialog. */
    private static Intent nextActivity(android.app.Activity activity) {
        Intent next;
        // Intents with no component are skipped; the loop stops at the first explicit intent, or
        // at null once none are left.
        do {
            next = shadowOf(activity).getNextStartedActivity();
        } while (next != null && next.getComponent() == null);
        return next;
    }

    /**
     * Runs every task the main looper has posted within the given span of its clock, so posted
     * delays pass without waiting on the wall clock.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void splashAsksThePermissionsThenOpensTheGameTwoSecondsAfterTheAnswer() {
        // setup() takes the activity through create, start and resume, so the permission request
        // made on start-up is already recorded by the shadow.
        StartActivity splash = Robolectric.buildActivity(StartActivity.class).setup().get();
        assertEquals(R.drawable.logo, shadowOf(splash.getWindow().getDecorView().getBackground()).getCreatedFromResId());
        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        // 0x400 is 1024, and the answer below under code 1 differs from it on purpose.
        assertEquals(0x400, request.requestCode);
        assertArrayEquals(ASKED, request.requestedPermissions);

        // an answer to another request is not this one's
        splash.onRequestPermissionsResult(1, ASKED, new int[3]);
        // That answer grants all three, since new int[3] is all zeros (PERMISSION_GRANTED), yet
        // carries code 1; three seconds is past the two-second delay, so a wrongly accepted answer
        // would already have finished the splash.
        idle(3000);
        assertFalse(splash.isFinishing());
        assertNull(nextActivity(splash));

        // everything refused still goes on
        int denied = PackageManager.PERMISSION_DENIED;
        splash.onRequestPermissionsResult(0x400, ASKED, new int[]{denied, denied, denied});
        // At 1999 ms the splash still runs; one more millisecond reaches exactly 2000 and the
        // posted launch fires, which pins the delay to the time of the answer.
        idle(1999);
        assertFalse(splash.isFinishing());
        idle(1);
        assertTrue(splash.isFinishing());
        Intent open = nextActivity(splash);
        assertEquals(GameOpenActivity.class.getName(), open.getComponent().getClassName());

        // Built from the splash's own intent so GameOpenActivity gets what the splash passed; its
        // setup alone must start GameActivity and finish itself.
        GameOpenActivity carrier = Robolectric.buildActivity(GameOpenActivity.class, open).setup().get();
        assertEquals(GameActivity.class.getName(), nextActivity(carrier).getComponent().getClassName());
        assertTrue(carrier.isFinishing());
    }
}
