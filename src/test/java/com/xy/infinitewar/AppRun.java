/*
 * Runs the whole app once, end to end, as a single Robolectric test. It starts the servers, prints
 * the kom.server system property, launches through AppDriver with printing on, and waits up to two
 * minutes for the cover scene. It then prints the position of every ComposedAnimatedButton field
 * on the cover, marking hidden ones.
 */
package com.xy.infinitewar;

import com.melverio.andplugin.ComposedAnimatedButton;
import com.xy.kom.scene.CoverScene;
import com.xy.kom.server.Servers;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The start command (README): starts the stand-in servers, then the app against them, and prints each screen it reaches. */
@RunWith(RobolectricTestRunner.class)
public class AppRun {
    @Test
    public void start() throws Exception {
        Servers.start();
        System.out.println("servers: " + System.getProperty("kom.server"));
        AppDriver app = new AppDriver(true);
        app.launch();
        app.answerPermissions();
        app.followActivities();
        CoverScene cover = (CoverScene) app.runUntil(CoverScene.class, 120000);
        // getDeclaredFields covers one class at a time, so the loop climbs the class chain to
        // include buttons declared in superclasses.
        for (Class<?> type = cover.getClass(); type != Object.class; type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                if (ComposedAnimatedButton.class.isAssignableFrom(field.getType())) {
                    ComposedAnimatedButton button = AppDriver.field(cover, field.getName());
                    System.out.println("  button " + field.getName() + " at (" + button.getX() + ", " + button.getY()
                            + ")" + (button.isVisible() ? "" : ", hidden"));
                }
            }
        }
    }
}
