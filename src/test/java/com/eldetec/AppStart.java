/*
 * Starts the app as the launcher would and prints what the user would see first. It runs a local
 * YogurtBackend and points the app at it through the eldetec.baseurl property. It builds
 * SplashActivity with a launcher intent and then builds the screen that SplashActivity started.
 * Finally it prints the backend address, the screen's class and every visible non-empty text on
 * it.
 */
package com.eldetec;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import backend.YogurtBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The README's start command: launches the app in its host, Robolectric, as the launcher does,
 * with the backend stand-in on this machine, and prints the screen that opens.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        // Port 0 lets the backend take any free port, which port() then reports.
        YogurtBackend backend = new YogurtBackend(0);
        // Set before any activity is built, because ApiClient reads this property each time it
        // creates its interface.
        System.setProperty("eldetec.baseurl", "http://127.0.0.1:" + backend.port() + "/");
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), SplashActivity.class);
        Activity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        // SplashActivity starts its target and finishes inside onCreate, so this is the screen
        // that opens next.
        Intent next = shadowOf(splash).getNextStartedActivity();
        // The class is loaded by the name in the intent, so whatever SplashActivity targets is
        // built, with that intent's extras.
        Activity screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                .asSubclass(Activity.class), next).setup().get();
        System.out.println("Backend stand-in: " + System.getProperty("eldetec.baseurl"));
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        print(screen.getWindow().getDecorView());
        backend.stop();
    }

    private static void print(View view) {
        // A hidden or gone view is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Depth-first, so texts print in the order the children appear in the layout.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  [" + ((TextView) view).getText() + "]");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
