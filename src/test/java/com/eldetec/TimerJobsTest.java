package com.eldetec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.eldetec.activity.StartProcessActivity;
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
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class TimerJobsTest {
    private YogurtBackend backend;
    private Application app;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        backend = TestHost.backend();
        app = RuntimeEnvironment.getApplication();
        prefs = app.getSharedPreferences("nps_pref", Context.MODE_PRIVATE);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    private StartProcessActivity processOnStep6() {
        Intent intent = new Intent(app, StartProcessActivity.class).putExtra("milk", "Dairy Milk")
                .putExtra("starter", "Yogurt Starter").putExtra("maker", "Flask jar")
                .putExtra("time", 6).putExtra("time2", 3).putExtra("pos", 0);
        StartProcessActivity activity = Robolectric.buildActivity(StartProcessActivity.class, intent).setup().get();
        TestHost.playerReady(activity.findViewById(R.id.youtube_player_view));
        activity.findViewById(R.id.next_first1).performClick();
        for (int step = 3; step <= 6; step++) {
            activity.findViewById(R.id.next1).performClick();
        }
        assertEquals("Start Timer", ((TextView) activity.findViewById(R.id.txt_title)).getText().toString());
        return activity;
    }

    private static AlertDialog submitEmail(String email, String again) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.email)).setText(email);
        ((EditText) dialog.findViewById(R.id.re_email)).setText(again);
        dialog.findViewById(R.id.contin).performClick();
        return dialog;
    }

    @Test
    public void firstTimerStartsThroughBackendAndCancels() throws Exception {
        StartProcessActivity activity = processOnStep6();
        activity.findViewById(R.id.start_timer).performClick();
        submitEmail("cook@example.com", "cook@example.com");
        TestHost.waitFor(() -> prefs.getBoolean(Utility.timeCountdownOn, false));

        Map<String, String> record = backend.records.get(prefs.getString("id", ""));
        assertEquals("6", record.get("time"));
        assertEquals("Dairy Milk", record.get("milk"));
        assertEquals("Yogurt Starter", record.get("starter"));
        assertEquals("Flask jar", record.get("maker"));
        assertEquals("cook@example.com", record.get("email"));
        long end = prefs.getLong(Utility.timeCountdown, 0);
        assertTrue(Math.abs(end - System.currentTimeMillis() - 6 * 3600_000L) < 60_000);
        assertEquals(3, prefs.getInt(Utility.secondTimerLimit, 0));
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(BroadcastService.class.getName(), service.getComponent().getClassName());
        assertEquals(21600, service.getIntExtra("time", 0));

        activity.findViewById(R.id.start_timer).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestHost.waitFor(() -> !prefs.getBoolean(Utility.timeCountdownOn, false));
        assertEquals("0", backend.records.get(record.get("id")).get("end"));
        assertEquals(record.get("id"), prefs.getString("id", ""));
        assertEquals(0, prefs.getLong(Utility.timeCountdown, -1));
        assertEquals(BroadcastService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void badOrUnmatchedEmailSendsNothing() throws Exception {
        StartProcessActivity activity = processOnStep6();
        activity.findViewById(R.id.start_timer).performClick();
        AlertDialog dialog = submitEmail("not-an-address", "not-an-address");
        assertEquals("Invalid email id", ((EditText) dialog.findViewById(R.id.email)).getError().toString());
        submitEmail("cook@example.com", "chef@example.com");
        assertEquals("Email doesn't matched", ((EditText) dialog.findViewById(R.id.re_email)).getError().toString());
        assertTrue(dialog.isShowing());
        Thread.sleep(300);
        assertTrue(backend.records.isEmpty());

        ((CheckBox) dialog.findViewById(R.id.checkbox)).setChecked(true);
        dialog.findViewById(R.id.contin).performClick();
        TestHost.waitFor(() -> prefs.getBoolean(Utility.timeCountdownOn, false));
        assertEquals("", backend.records.get(prefs.getString("id", "")).get("email"));
        assertFalse(dialog.isShowing());
    }
}
