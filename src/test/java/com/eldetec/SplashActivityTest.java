/*
 * Tests the launch path: SplashActivity forwards to MainActivity and finishes, whether it was
 * started by the launcher or by a notification tap. The first test also checks that Robolectric
 * runs the app's BaseApp application and that home shows its overview button. The second test puts
 * notification extras on the splash intent and follows them through MainActivity. There, the
 * extras make MainActivity open BuddyScreenActivity and finish itself.
 */
package com.eldetec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.eldetec.activity.BaseApp;
import com.eldetec.activity.BuddyScreenActivity;
import com.eldetec.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void launcherOpensHome() {
        // Robolectric creates the application class the manifest declares, so this is BaseApp.
        assertTrue(RuntimeEnvironment.getApplication() instanceof BaseApp);
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), SplashActivity.class);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        Intent home = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // SplashActivity finishes as soon as it has started home, leaving no splash screen on the
        // back stack.
        assertTrue(splash.isFinishing());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, home).setup().get();
        // Built from the forwarded intent, home shows its overview button.
        assertEquals("See Overview", ((TextView) main.findViewById(R.id.see_overview)).getText().toString());
    }

    @Test
    public void notificationExtrasReachBuddyScreen() {
        // The same extras that a notification tap carries.
        Intent tap = new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class)
                .putExtra("title", "Yogurt").putExtra("notification_counter", "First Timer");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, tap).setup().get();
        Intent home = shadowOf(splash).getNextStartedActivity();
        // Splash copies every extra onto the intent for home.
        assertEquals("Yogurt", home.getStringExtra("title"));
        assertEquals("First Timer", home.getStringExtra("notification_counter"));

        MainActivity main = Robolectric.buildActivity(MainActivity.class, home).setup().get();
        // With these extras, home goes straight to BuddyScreenActivity.
        Intent buddy = shadowOf(main).getNextStartedActivity();
        assertEquals(BuddyScreenActivity.class.getName(), buddy.getComponent().getClassName());
        assertTrue(main.isFinishing());
    }
}
