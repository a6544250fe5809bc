/*
 * Drives the app's timer screens under Robolectric against a YogurtBackend and checks four effects
 * of each action: the form fields the backend records, the values written to the shared
 * preferences, whether BroadcastService is started or stopped, and which screen opens next. Each
 * test gets its own server in setUp, which is stopped in tearDown. The helpers walk
 * StartProcessActivity to its timer step, fill the email dialog, start a timer and cancel one. The
 * start and cancel helpers poll the timeCountdownOn preference instead of reading it straight
 * after a click. The countdown test moves the service's clock by idling the main looper, while the
 * reminder, buddy and cool-down tests seed the stored choices and count directly.
 */
package com.eldetec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.appcompat.app.AlertDialog;

import com.eldetec.activity.AddtimerActivity;
import com.eldetec.activity.BuddyScreenActivity;
import com.eldetec.activity.CoolItDownActivity;
import com.eldetec.activity.MainActivity;
import com.eldetec.activity.NotificationReminderActivity;
import com.eldetec.activity.StartProcessActivity;
import com.eldetec.activity.StartTimerActivity;
import com.eldetec.services.BroadcastService;
import com.eldetec.utils.Utility;

import backend.YogurtBackend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class TimerScreensTest {
    /**
     * A new server for each test; its records map holds each timer the app posted, keyed by the id
     * that the app then keeps under "id".
     */
    private YogurtBackend backend;
    private Application app;
    /**
     * The preference file the screens write to; the tests both seed it and read back what the
     * screens stored.
     */
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        backend = TestHost.backend();
        app = RuntimeEnvironment.getApplication();
        prefs = app.getSharedPreferences("nps_pref", Context.MODE_PRIVATE);
    }

    @After
    public void tearDown() {
        // Shuts each test's server, so no records carry over from one test to the next.
        backend.stop();
    }

    /**
     * Opens the process screen with choices for a 6-hour run and a time2 of 3, then clicks through
     * to the step titled Start Timer; the title check makes a changed step count fail here rather
     * than in the callers.
     */
    private StartProcessActivity processOnStep6() {
        Intent intent = new Intent(app, StartProcessActivity.class).putExtra("milk", "Dairy Milk")
                .putExtra("starter", "Yogurt Starter").putExtra("maker", "Flask jar")
                .putExtra("time", 6).putExtra("time2", 3).putExtra("pos", 0);
        StartProcessActivity activity = Robolectric.buildActivity(StartProcessActivity.class, intent).setup().get();
        TestHost.playerReady(activity.findViewById(R.id.youtube_player_view));
        // The first step has its own next button, and steps 3 to 6 then take one press of next1
        // each, four presses in all.
        activity.findViewById(R.id.next_first1).performClick();
        for (int step = 3; step <= 6; step++) {
            activity.findViewById(R.id.next1).performClick();
        }
        assertEquals("Start Timer", ((TextView) activity.findViewById(R.id.txt_title)).getText().toString());
        return activity;
    }

    /**
     * Fills both email fields of the newest dialog and presses continue; the dialog is returned so
     * callers can read field errors or whether it is still showing.
     */
    private static AlertDialog submitEmail(String email, String again) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.email)).setText(email);
        ((EditText) dialog.findViewById(R.id.re_email)).setText(again);
        dialog.findViewById(R.id.contin).performClick();
        return dialog;
    }

    /** Presses start, gives the address twice and returns the backend's record of the started timer. */
    private Map<String, String> startTimer(View start, String email) throws InterruptedException {
        start.performClick();
        submitEmail(email, email);
        // The countdown flag is only checked once it turns true, so the helper polls it; the
        // stored id then keys the backend record, and an empty id would find none and give null.
        TestHost.waitFor(() -> prefs.getBoolean(Utility.timeCountdownOn, false));
        return backend.records.get(prefs.getString("id", ""));
    }

    /** Presses the running timer's button, confirms the cancel and waits for the countdown to stop. */
    private void cancelTimer(View button) throws InterruptedException {
        button.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Callers read the record's end right after this, so the helper waits for the flag to
        // clear first.
        TestHost.waitFor(() -> !prefs.getBoolean(Utility.timeCountdownOn, false));
    }

    @Test
    public void firstTimerStartsThroughBackendAndCancels() throws Exception {
        StartProcessActivity activity = processOnStep6();
        Map<String, String> record = startTimer(activity.findViewById(R.id.start_timer), "Cook@Mail.Example.co.uk");
        // The backend keeps posted form fields as strings, so the hours come back as "6".
        assertEquals("6", record.get("time"));
        assertEquals("Dairy Milk", record.get("milk"));
        assertEquals("Yogurt Starter", record.get("starter"));
        assertEquals("Flask jar", record.get("maker"));
        assertEquals("Cook@Mail.Example.co.uk", record.get("email"));
        long end = prefs.getLong(Utility.timeCountdown, 0);
        // The stored end should lie about six hours ahead, 6 × 3,600,000 = 21,600,000 ms, with one
        // minute of slack for the time the test takes.
        assertTrue(Math.abs(end - System.currentTimeMillis() - 6 * 3600_000L) < 60_000);
        // The time2 extra of 3 is stored as the second timer's limit.
        assertEquals(3, prefs.getInt(Utility.secondTimerLimit, 0));
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(BroadcastService.class.getName(), service.getComponent().getClassName());
        // The service is given seconds, not hours: 6 × 3600 = 21600.
        assertEquals(21600, service.getIntExtra("time", 0));

        cancelTimer(activity.findViewById(R.id.start_timer));
        // The cancel leaves the record in place, with its end set to "0", the value the backend
        // writes for a time of 0.
        assertEquals("0", backend.records.get(record.get("id")).get("end"));
        // The id is still in the preferences after the cancel, and the countdown end is reset to
        // 0.
        assertEquals(record.get("id"), prefs.getString("id", ""));
        assertEquals(0, prefs.getLong(Utility.timeCountdown, -1));
        assertEquals(BroadcastService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void badOrUnmatchedEmailSendsNothing() throws Exception {
        StartProcessActivity activity = processOnStep6();
        activity.findViewById(R.id.start_timer).performClick();
        AlertDialog dialog = submitEmail("not-an-address", "not-an-address");
        // A malformed address is rejected on the first field with the app's own error text.
        assertEquals("Invalid email id", ((EditText) dialog.findViewById(R.id.email)).getError().toString());
        submitEmail("cook@example.com", "chef@example.com");
        // Two valid but different addresses fail on the repeat field instead, and the dialog stays
        // open.
        assertEquals("Email doesn't matched", ((EditText) dialog.findViewById(R.id.re_email)).getError().toString());
        assertTrue(dialog.isShowing());
        // Leaves time for any request to arrive, so the empty records show that nothing was sent.
        Thread.sleep(300);
        assertTrue(backend.records.isEmpty());

        ((CheckBox) dialog.findViewById(R.id.checkbox)).setChecked(true);
        // With the checkbox ticked, continue succeeds even though the fields still hold the
        // mismatched pair, and the record's email is empty.
        dialog.findViewById(R.id.contin).performClick();
        TestHost.waitFor(() -> prefs.getBoolean(Utility.timeCountdownOn, false));
        assertEquals("", backend.records.get(prefs.getString("id", "")).get("email"));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void countdownBroadcastsEachSecondThenEnds() throws Exception {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        List<String> texts = new ArrayList<>();
        List<Long> millis = new ArrayList<>();
        // Collects every countdown broadcast: the formatted text, and the remaining milliseconds
        // or -1 if that extra is absent.
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                texts.add(intent.getStringExtra("countdown"));
                millis.add(intent.getLongExtra("time", -1));
            }
        }, new IntentFilter(BroadcastService.COUNTDOWN_BR), Context.RECEIVER_EXPORTED);

        // Here the time extra of 3 means three seconds, the same unit as the 21600 the screens
        // send for six hours.
        ServiceController<BroadcastService> controller = Robolectric.buildService(BroadcastService.class,
                new Intent(app, BroadcastService.class).putExtra("time", 3));
        controller.create().startCommand(0, 1);
        // Starting a command puts the service in the foreground under notification id 1.
        assertEquals(1, shadowOf(controller.get()).getLastForegroundNotificationId());
        // Idling without moving the clock delivers only the first tick, which still shows the full
        // three seconds.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("00:00:03", texts.get(0));
        TextView timer = home.findViewById(R.id.timer);
        assertEquals("00:00:03", timer.getText().toString());
        assertEquals(View.VISIBLE, home.findViewById(R.id.timerlayout).getVisibility());

        // One second later the text shows two seconds left, and the last millis value lies in
        // (1000, 2000].
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("00:00:02", timer.getText().toString());
        assertTrue(millis.get(millis.size() - 1) > 1000 && millis.get(millis.size() - 1) <= 2000);

        // A second start command of 4 seconds restarts the count: 3 seconds later timesup is still
        // false, and 2 more seconds bring the final 0.
        controller.withIntent(new Intent(app, BroadcastService.class).putExtra("time", 4)).startCommand(0, 2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertFalse(prefs.getBoolean("timesup", false));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The last broadcast carries 0 ms; the home screen then shows its time-up text and tap
        // prompt, and the end flags are set with count 0.
        assertEquals(0L, (long) millis.get(millis.size() - 1));
        assertEquals("Time is up - check the pot", timer.getText().toString());
        assertEquals(View.VISIBLE, home.findViewById(R.id.tap).getVisibility());
        assertTrue(prefs.getBoolean("timesup", false));
        assertTrue(prefs.getBoolean("timerend", false));
        assertTrue(prefs.getBoolean("process1end", false));
        assertEquals(0, prefs.getInt("count", -1));

        // After the end, a call with a null intent returns START_NOT_STICKY and leaves the service
        // stopped by itself.
        assertEquals(Service.START_NOT_STICKY, controller.get().onStartCommand(null, 0, 3));
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
    }

    /**
     * Seeds the choices that the later screens read, with the hours as a string; commit writes
     * them before the next screen is built.
     */
    private void storeChoices(String hours) {
        prefs.edit().putString("time", hours).putString("milk", "Dairy Milk").putString("starter", "Yogurt Starter")
                .putString("maker", "Flask jar").putInt("pos", 0).commit();
    }

    @Test
    public void timeUpScreenFollowsTheStoredCount() {
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Every media source reports a 500 ms length, and the shadow of each created player is
        // collected so its state can be followed.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        storeChoices("6");
        ActivityController<NotificationReminderActivity> shown = Robolectric.buildActivity(NotificationReminderActivity.class).setup();
        NotificationReminderActivity reminder = shown.get();
        // With count unset, the reminder starts exactly one player, and its add-time button opens
        // AddtimerActivity with time 6 and count 6.
        assertEquals(1, players.size());
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
        reminder.findViewById(R.id.add_time).performClick();
        Intent addTime = shadowOf(reminder).getNextStartedActivity();
        assertEquals(AddtimerActivity.class.getName(), addTime.getComponent().getClassName());
        assertEquals(6, addTime.getIntExtra("time", 0));
        assertEquals(6, addTime.getIntExtra("count", 0));
        shown.destroy();
        // Destroying the screen takes its player to END.
        assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
        reminder = Robolectric.buildActivity(NotificationReminderActivity.class).setup().get();
        reminder.findViewById(R.id.next).performClick();
        assertEquals(CoolItDownActivity.class.getName(), shadowOf(reminder).getNextStartedActivity().getComponent().getClassName());

        // A count of 1 relabels the same button FAQ, and it then opens a VIEW intent instead.
        prefs.edit().putInt("count", 1).commit();
        reminder = Robolectric.buildActivity(NotificationReminderActivity.class).setup().get();
        TextView faq = reminder.findViewById(R.id.add_time);
        assertEquals("FAQ", faq.getText().toString());
        faq.performClick();
        assertEquals(Intent.ACTION_VIEW, shadowOf(reminder).getNextStartedActivity().getAction());

        // A count of 2 shows a dialog at once; confirming it opens MainActivity and raises the
        // count to 3.
        prefs.edit().putInt("count", 2).commit();
        reminder = Robolectric.buildActivity(NotificationReminderActivity.class).setup().get();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MainActivity.class.getName(), shadowOf(reminder).getNextStartedActivity().getComponent().getClassName());
        assertEquals(3, prefs.getInt("count", 0));
    }

    @Test
    public void addTimeStartsAndCancelsThroughBackend() throws Exception {
        // Opens add-time directly with extras for a 2-hour vegan run, and the flipper starts on
        // child 5, the timer step.
        Intent intent = new Intent(app, AddtimerActivity.class).putExtra("time", 2).putExtra("milk", "Vegan Milk")
                .putExtra("starter", "Vegan Starter").putExtra("maker", "Electrical maker").putExtra("pos", 10)
                .putExtra("count", 6);
        ActivityController<AddtimerActivity> controller = Robolectric.buildActivity(AddtimerActivity.class, intent).setup();
        AddtimerActivity activity = controller.get();
        assertEquals("Start Timer", ((TextView) activity.findViewById(R.id.txt_title)).getText().toString());
        assertEquals(5, ((ViewFlipper) activity.findViewById(R.id.flipper)).getDisplayedChild());
        String id = startTimer(activity.findViewById(R.id.start_timer), "cook+1@example-2.com").get("id");
        assertEquals("2", backend.records.get(id).get("time"));
        // 2 hours × 3600 gives the service 7200 seconds.
        assertEquals(7200, shadowOf(app).getNextStartedService().getIntExtra("time", 0));

        cancelTimer(activity.findViewById(R.id.start_timer));
        assertEquals("0", backend.records.get(id).get("end"));
        // After the cancel, the button's label is back to Start Timer.
        assertEquals("Start Timer", ((TextView) activity.findViewById(R.id.start_timer)).getText().toString());
        int count = prefs.getInt("count", 0);
        // Recreating the screen leaves the stored count unchanged.
        controller.recreate();
        assertEquals(count, prefs.getInt("count", 0));
    }

    @Test
    public void secondTimerFromBuddyScreen() throws Exception {
        storeChoices("6");
        // Seeds a limit of 3 and a countdown end of 1 ms; add-time then asks for a second timer
        // and leaves that end as it was.
        prefs.edit().putInt(Utility.secondTimerLimit, 3).putLong(Utility.timeCountdown, 1L).commit();
        BuddyScreenActivity buddy = Robolectric.buildActivity(BuddyScreenActivity.class).setup().get();
        buddy.findViewById(R.id.tv_add_time).performClick();
        Intent second = shadowOf(buddy).getNextStartedActivity();
        assertTrue(second.getBooleanExtra("isSecondTimer", false));
        assertEquals(6, second.getIntExtra("count", 0));
        assertEquals(1L, prefs.getLong(Utility.timeCountdown, 0));

        StartTimerActivity timer = Robolectric.buildActivity(StartTimerActivity.class, second).setup().get();
        // The second timer shows the 3-hour limit, not the stored 6 hours.
        assertEquals("3:00:00 hrs", ((TextView) timer.findViewById(R.id.time)).getText().toString());
        Map<String, String> record = startTimer(timer.findViewById(R.id.stop_timer), "cook@example.com");
        String id = record.get("id");
        // The record names the timer through notification_counter, and the service gets 3 × 3600 =
        // 10800 seconds.
        assertEquals("Second Timer", record.get("notification_counter"));
        assertEquals("3", record.get("time"));
        assertEquals(10800, shadowOf(app).getNextStartedService().getIntExtra("time", 0));

        // A new screen built from the same intent cancels the running second timer.
        timer = Robolectric.buildActivity(StartTimerActivity.class, second).setup().get();
        cancelTimer(timer.findViewById(R.id.stop_timer));
        assertEquals("0", backend.records.get(id).get("end"));

        // A broadcast with a time of 0 is sent by hand; the open screen goes back to its start
        // step with the 3-hour text and then opens MainActivity.
        app.sendBroadcast(new Intent(BroadcastService.COUNTDOWN_BR)
                .putExtra("countdown", "time is up, check the pot tap here").putExtra("time", Long.valueOf(0L)));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Start Timer", ((TextView) timer.findViewById(R.id.txt_title)).getText().toString());
        assertTrue(((TextView) timer.findViewById(R.id.first_text)).getText().toString().contains("usually takes 3 hours"));
        assertEquals("3:00:00 hrs", ((TextView) timer.findViewById(R.id.time)).getText().toString());
        assertEquals(MainActivity.class.getName(), shadowOf(timer).getNextStartedActivity().getComponent().getClassName());

        // Next on the buddy screen starts a new run with count 7 and clears the second-timer limit
        // to 0.
        buddy.findViewById(R.id.next1).performClick();
        Intent fresh = shadowOf(buddy).getNextStartedActivity();
        assertEquals(7, fresh.getIntExtra("count", 0));
        assertEquals(0, prefs.getInt(Utility.secondTimerLimit, -1));
        // Reseeds the six-hour choices; after back1 the new screen shows 6:00:00 hrs, and its
        // start records a First Timer of 6 hours.
        storeChoices("6");
        timer = Robolectric.buildActivity(StartTimerActivity.class, fresh).setup().get();
        timer.findViewById(R.id.back1).performClick();
        assertEquals("6:00:00 hrs", ((TextView) timer.findViewById(R.id.time)).getText().toString());
        Map<String, String> first = startTimer(timer.findViewById(R.id.stop_timer), "cook@mail.example.com");
        assertEquals("First Timer", first.get("notification_counter"));
        assertEquals("6", first.get("time"));
        // Back on the buddy screen leads to MainActivity.
        buddy.onBackPressed();
        assertEquals(MainActivity.class.getName(), shadowOf(buddy).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void coolItDownMovesTheCountOnce() {
        // Pressing lets_enjoy raises the count by one and goes home; tearing the screen down
        // afterwards does not raise it again.
        ActivityController<CoolItDownActivity> controller = Robolectric.buildActivity(CoolItDownActivity.class).setup();
        controller.get().findViewById(R.id.lets_enjoy).performClick();
        assertEquals(1, prefs.getInt("count", 0));
        assertEquals(MainActivity.class.getName(), shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
        controller.pause().stop().destroy();
        assertEquals(1, prefs.getInt("count", 0));

        // A screen that is recreated and torn down without the button being pressed still adds
        // one, so the count reaches 2.
        Robolectric.buildActivity(CoolItDownActivity.class).setup().recreate().pause().stop().destroy();
        assertEquals(2, prefs.getInt("count", 0));
    }

    @Test
    public void unreachableBackendToastsAndStoresNothing() throws Exception {
        // The server is shut before any request, so the start fails: a toast appears, and no flag,
        // id or service is left behind.
        backend.stop();
        StartProcessActivity activity = processOnStep6();
        activity.findViewById(R.id.start_timer).performClick();
        submitEmail("cook@example.com", "cook@example.com");
        // Polls for the toast because the failure is not yet reported when the click returns.
        TestHost.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertFalse(prefs.getBoolean(Utility.timeCountdownOn, false));
        assertEquals("", prefs.getString("id", ""));
        assertEquals(null, shadowOf(app).getNextStartedService());
    }
}
