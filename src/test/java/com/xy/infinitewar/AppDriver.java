package com.xy.infinitewar;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Starts the app as a phone's launcher does and plays it as a phone's user would: answers the
 * permission dialog, follows each activity that opens, runs the clock and taps the screen. The
 * start command and the tests share it; with print set, each screen reached is printed.
 */
public class AppDriver {
    public final List<String> screens = new ArrayList<>();
    public ActivityController<? extends Activity> controller;
    public Activity current;
    private final boolean print;

    public AppDriver(boolean print) {
        this.print = print;
        freshProcess();
        // the media player stand-in needs a length; a long one keeps its looping end events few
        ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(600000, 0));
    }

    /**
     * A launch starts a fresh process: no preferences cached, no ad loaded, the player's statics
     * (level, exp, cards...) at their start values (tests share one JVM).
     */
    public static void freshProcess() {
        clearStatic(GamePrefs.class, "prefs");
        clearStatic(com.droidfun.sdk.Sdk.class, "instance");
        com.xy.kom.scene.GiftBagPopup.showing = false;
        for (java.lang.reflect.Field field : com.xy.kom.unit.PlayerState.class.getDeclaredFields()) {
            if (java.lang.reflect.Modifier.isStatic(field.getModifiers()) && !field.isSynthetic()) {
                try {
                    field.setAccessible(true);
                    if (field.get(null) instanceof com.xy.kom.match.XorCounter) {
                        ((com.xy.kom.match.XorCounter) field.get(null)).set(0);
                    } else {
                        field.set(null, field.getType() == int.class ? 0 : field.getType() == String.class ? "Player" : null);
                    }
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }

    private static void clearStatic(Class<?> owner, String name) {
        try {
            java.lang.reflect.Field field = owner.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private void reached(String screen) {
        screens.add(screen);
        if (print) {
            System.out.println(screen);
        }
    }

    /** Opens the activity that the phone's launcher opens for this app. */
    public Activity launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        return open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    @SuppressWarnings("unchecked")
    public Activity open(Intent intent) throws Exception {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        controller = Robolectric.buildActivity(type, intent).setup();
        controller.windowFocusChanged(true);
        current = controller.get();
        reached("activity: " + type.getSimpleName());
        return current;
    }

    /** Answers the last permission dialog, granting what it asked. */
    public void answerPermissions() {
        ShadowActivity.PermissionsRequest request = shadowOf(current).getLastRequestedPermission();
        shadowOf(current.getApplication()).grantPermissions(request.requestedPermissions);
        int[] grants = new int[request.requestedPermissions.length];
        Arrays.fill(grants, PackageManager.PERMISSION_GRANTED);
        current.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, grants);
    }

    /** Runs the clock for the given time, in steps of one engine tick. */
    public void run(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Follows the app's activities as each opens the next, until one opens no other. */
    public void followActivities() throws Exception {
        for (Intent next; ; ) {
            run(2500);
            do {
                next = shadowOf(current).getNextStartedActivity();
                if (next == null) {
                    return;
                }
            } while (next.getComponent() == null); // the permission dialog, answered on its own
            open(next);
        }
    }

    /** The scene the game shows, or null outside the game. */
    public Object scene() {
        return current instanceof GameActivity ? ((GameActivity) current).getEngine().getScene() : null;
    }

    /**
     * Runs the game's clock until it shows a scene of the given type, noting each scene passed.
     * The game loads on its own thread, so the clock waits for it in real time too.
     */
    public Object runUntil(Class<?> sceneType, long timeoutMillis) throws Exception {
        Object shown = null;
        long end = System.currentTimeMillis() + timeoutMillis;
        while (System.currentTimeMillis() < end) {
            Object scene = scene();
            if (scene != shown) {
                shown = scene;
                reached("scene: " + scene.getClass().getSimpleName());
            }
            if (sceneType.isInstance(scene)) {
                return scene;
            }
            run(100);
            Thread.sleep(10);
        }
        throw new AssertionError("no " + sceneType.getSimpleName() + " after " + screens);
    }

    /** Reads a field of the game's objects that the screen shows but the code keeps to itself. */
    @SuppressWarnings("unchecked")
    public static <T> T field(Object owner, String name) throws Exception {
        for (Class<?> type = owner.getClass(); ; type = type.getSuperclass()) {
            try {
                java.lang.reflect.Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return (T) field.get(owner);
            } catch (NoSuchFieldException e) {
                if (type.getSuperclass() == null) {
                    throw e;
                }
            }
        }
    }

    /** Taps the middle of a shape (a button, a card), wherever its parents and the camera put it. */
    public void tap(org.anddev.andengine.entity.shape.RectangularShape shape) {
        float x = shape.getWidth() / 2, y = shape.getHeight() / 2;
        for (org.anddev.andengine.entity.IEntity e = shape; e != null; e = e.getParent()) {
            x += e.getX();
            y += e.getY();
        }
        org.anddev.andengine.engine.camera.Camera camera = ((GameActivity) current).getEngine().getCamera();
        tap(x - camera.getCenterX() + 400, y - camera.getCenterY() + 240);
    }

    /** Taps the game's screen at a point of its 800 x 480 camera, and lets the engine take it. */
    public void tap(float x, float y) {
        View view = current.getWindow().getDecorView().findViewById(android.R.id.content);
        float px = x * view.getWidth() / 800f, py = y * view.getHeight() / 480f;
        long now = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(now, now, action, px, py, 0);
            view.dispatchTouchEvent(event);
            run(50);
        }
    }

    /** Runs the main looper until the condition holds; servers answer on their own threads. */
    public static void await(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; !condition.getAsBoolean(); Thread.sleep(20)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }
}
