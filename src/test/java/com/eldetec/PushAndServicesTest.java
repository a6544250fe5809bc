/*
 * Robolectric tests for the push message service, the countdown service and BaseActivity's break
 * timer. A push message must post a notification whose tap intent runs through SplashActivity and
 * MainActivity to BuddyScreenActivity. A new token must be stored in the "nps_pref" preferences,
 * which this class reads directly. The countdown service is checked by advancing the main looper's
 * clock: it must fire after about 100 seconds, reset "status" when its task is removed, and do
 * nothing once destroyed.
 */
package com.eldetec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import com.eldetec.activity.BaseActivity;
import com.eldetec.activity.BuddyScreenActivity;
import com.eldetec.activity.MainActivity;
import com.eldetec.activity.NotificationReminderActivity;
import com.eldetec.services.MyCountTimerService;
import com.eldetec.services.MyFirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PushAndServicesTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The preferences file shared with the services and screens.
     */
    private final SharedPreferences prefs = app.getSharedPreferences("nps_pref", Context.MODE_PRIVATE);

    @Test
    public void pushMessageNotifiesAndLeadsToBuddyScreen() {
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        Bundle payload = new Bundle();
        // With "gcm.n.e" set, the "gcm.n." keys form the message's notification part and the other
        // keys form its data.
        payload.putString("gcm.n.e", "1");
        payload.putString("gcm.n.title", "Timer");
        payload.putString("gcm.n.body", "Done");
        payload.putString("title", "Yogurt ready");
        payload.putString("body", "Check the pot");
        payload.putString("notification_counter", "First Timer");
        service.onMessageReceived(new RemoteMessage(payload));

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is posted under id 0.
        Notification notification = shadowOf(manager).getNotification(0);
        assertEquals("complete", notification.getChannelId());
        // The shown title is fixed, not taken from the payload.
        assertEquals("Check it Now", shadowOf(notification).getContentTitle().toString());
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), tap.getComponent().getClassName());
        // The notification part arrives as "title" and "body", and the data part as "title1" and
        // "body1".
        assertEquals("Timer", tap.getStringExtra("title"));
        assertEquals("Done", tap.getStringExtra("body"));
        assertEquals("Yogurt ready", tap.getStringExtra("title1"));
        assertEquals("Check the pot", tap.getStringExtra("body1"));
        assertEquals("First Timer", tap.getStringExtra("notification_counter"));

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, tap).setup().get();
        // The tap intent is replayed through both screens, and MainActivity then opens
        // BuddyScreenActivity.
        MainActivity home = Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        assertEquals(BuddyScreenActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        Bundle dataOnly = new Bundle();
        dataOnly.putString("title", "Second check");
        // A data-only message reposts id 0; "title1" is filled and "title" stays null.
        service.onMessageReceived(new RemoteMessage(dataOnly));
        tap = shadowOf(shadowOf(manager).getNotification(0).contentIntent).getSavedIntent();
        assertEquals("Second check", tap.getStringExtra("title1"));
        assertEquals(null, tap.getStringExtra("title"));

        service.onNewToken("token-1");
        // The new token is stored under "device_token".
        assertEquals("token-1", prefs.getString("device_token", ""));
    }

    @Test
    public void countTimerServiceOpensReminderAfter100Seconds() {
        ServiceController<MyCountTimerService> controller = Robolectric.buildService(MyCountTimerService.class);
        controller.create().startCommand(0, 1);
        // At 99 seconds nothing has started, and at 101 seconds the reminder has opened, so the
        // delay falls in between.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(99));
        assertEquals(null, shadowOf(app).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("Yogurt completed please check title", ShadowToast.getTextOfLatestToast());
        Intent reminder = shadowOf(app).getNextStartedActivity();
        assertEquals(NotificationReminderActivity.class.getName(), reminder.getComponent().getClassName());
        // After firing, the service stops itself.
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());

        prefs.edit().putBoolean("status", true).commit();
        // Removing the task clears the "status" flag.
        controller.get().onTaskRemoved(new Intent());
        assertFalse(prefs.getBoolean("status", true));

        // Destroyed before its delay runs out, the service starts nothing afterwards.
        Robolectric.buildService(MyCountTimerService.class).create().startCommand(0, 1).destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(101));
        assertEquals(null, shadowOf(app).getNextStartedActivity());
    }

    /** A screen built on BaseActivity, as the app's screens would build one. */
    public static class TimerScreen extends BaseActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // Passes the layout to BaseActivity's two-argument onCreate rather than setting it
            // here.
            onCreate(savedInstanceState, R.layout.activity_buddy_screen);
        }
    }

    @Test
    public void baseActivityShowsActionBarWithBreakTimer() {
        TimerScreen screen = Robolectric.buildActivity(TimerScreen.class).setup().get();
        assertTrue(screen.getSupportActionBar().isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The timer text has no id to look it up by, so it is found by its " hrs" suffix.
        TextView breakTimer = (TextView) TestHost.findView(screen.getWindow().getDecorView(),
                view -> view instanceof TextView && ((TextView) view).getText().toString().endsWith(" hrs"));
        // One second after start it reads 29 seconds, so the break timer counts down from 30.
        assertEquals("00:00:29 hrs", breakTimer.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        // When the count reaches zero, the text switches to the time's-up message.
        assertEquals("TIME'S UP!!", breakTimer.getText().toString());
    }
}
