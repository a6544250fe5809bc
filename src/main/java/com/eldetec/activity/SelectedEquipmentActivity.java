/*
 * Shows the milk, starter and maker chosen for one batch, turns that choice into two timing
 * values, and hands them to StartProcessActivity from either of two buttons. The countdown itself
 * runs outside the activity. Its end time and its on and timesup flags sit in the "nps_pref"
 * SharedPreferences, BroadcastService is restarted with the seconds left, and its broadcasts reach
 * the receiver field. onCreate binds views and listeners, onPostResume registers the receiver and
 * rebuilds the timer panel, and onStop unregisters it. Tapping the panel opens AddtimerActivity
 * while time remains, or BuddyScreenActivity once it has passed.
 */
package com.eldetec.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.eldetec.R;
import com.eldetec.services.BroadcastService;
import com.eldetec.utils.Utility;

import java.util.Date;
import java.util.concurrent.TimeUnit;

public class SelectedEquipmentActivity extends AppCompatActivity {
    /**
     * Labels for the three chosen items, plus the two buttons that both open StartProcessActivity.
     * start_process2 differs only in also sending the "timer" extra.
     */
    TextView milkType, starterType, makerType,
            start_process, start_process2;
    /**
     * back is the arrow that leads to onBackPressed. img_starter and img_maker take resource ids
     * passed in the launching intent.
     */
    ImageView img_milk, img_starter, img_maker, back;
    TextView title;
    /**
     * Remaining countdown in milliseconds, passed on as the "timer" extra. onPostResume resets it
     * to 0 and only startTimer's onTick raises it again, so without a ticking CountDownTimer the
     * extra is 0.
     */
    long timeforNextActivity;
/**
 * Account values read from preferences in onCreate, defaulting to an empty string. They are
 * forwarded unchanged when the timer panel is tapped.
 */
String id,device_token,email;
/**
 * Set only by startTimer, which keeps its CountDownTimer here while it ticks.
 */
CountDownTimer countDownTimer;
/**
 * Batch choices read from preferences in onCreate. The click listeners do not see these fields:
 * onCreate declares locals with the same names, filled from the intent, and the anonymous
 * listeners capture those locals instead.
 */
String milk,starter,makerr,realtime;
/**
 * Read from the "pos" preference, default 0. onCreate's listeners use a local pos from the intent
 * extra of the same name instead.
 */
int pos;
/**
 * timer shows either the countdown text or the time-is-up message. tap is made visible only
 * together with that message.
 */
TextView timer,tap;
LinearLayout timerlayout;
/**
 * Opened in onCreate on the "nps_pref" file. It holds the countdown end time and flags that
 * onPostResume and the timer panel read.
 */
SharedPreferences sharedPreferences;
    /**
     * Receives countdown broadcasts on the "com.eldetec.services.countdown_br" action, which
     * is registered in onPostResume. The receiver shows the text it is sent and switches to the
     * time-is-up view when the remaining time reaches zero.
     */
    private BroadcastReceiver br = new BroadcastReceiver() {

        // Each broadcast makes the panel visible and copies its "countdown" text in, then replaces
        // that text when the "time" extra is zero. An intent that lacks "time" reads as zero, so
        // it also shows the time-is-up state. A broadcast with no extras at all is ignored.
        @Override
        public void onReceive(Context context, Intent intent) {
            // getExtras returns null when the intent carries no extras, so this check leaves the
            // views untouched for an empty broadcast.
            Bundle bundle = intent.getExtras();

            if (bundle != null) {
                // Boxed Long from a primitive default. The == 0 comparison below unboxes it, so it
                // compares values, not references.
                Long time = intent.getLongExtra("time", 0);
                timerlayout.setVisibility(View.VISIBLE);
                String countdownText = intent.getStringExtra("countdown");
                timer.setText(countdownText);
                // Example: a broadcast with time 3 leaves its countdown text shown. The one with
                // time 0 swaps in the fixed message, sets the text size to 18 and reveals the tap
                // hint.
                if (time == 0) {


                    timer.setText("Time is up - check the pot");
                    timer.setTextSize(18);
                    tap.setVisibility(View.VISIBLE);
                    timerlayout.setVisibility(View.VISIBLE);
                }


            }
        }
    };

    /**
     * Runs once per instance. It binds views, loads stored account and batch values, fills the
     * labels from intent extras and attaches four click listeners. The timer panel's visible state
     * is built later, in onPostResume.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selected_equipment);

        milkType = findViewById(R.id.milktype);
        starterType = findViewById(R.id.starterType);
        makerType = findViewById(R.id.makertype);
        img_milk = findViewById(R.id.img_milk);
        img_starter = findViewById(R.id.img_starter);
        img_maker = findViewById(R.id.img_maker);
        back = findViewById(R.id.back_img3);
        title = findViewById(R.id.textView4);
        start_process = findViewById(R.id.start_process);
        start_process2 = findViewById(R.id.start_process2);
        timerlayout = findViewById(R.id.timerlayout);
        timer = findViewById(R.id.timer);
        tap = findViewById(R.id.tap);

        // Mode 0 is Context.MODE_PRIVATE. The application context is used to open the file by
        // name.
        sharedPreferences = getApplicationContext().getSharedPreferences("nps_pref", 0);
        id = sharedPreferences.getString("id", "");
        device_token = sharedPreferences.getString("device_token", "");
        email = sharedPreferences.getString("email", "");
        // realtime, milk, starter, makerr and pos fields take stored values; getString falls back
        // to "" and getInt to 0 when a key is absent.
        realtime = sharedPreferences.getString("time", "");
        milk = sharedPreferences.getString("milk", "");
        starter = sharedPreferences.getString("starter", "");
        makerr = sharedPreferences.getString("maker", "");
        pos = sharedPreferences.getInt("pos", 0);
        // Labels and table keys come from the intent, not from preferences. "milktype" is both the
        // milk label and the milk match in getTime and getTime2. "startertype" is the switch key
        // and "makertype" is the jar comparison. "starter" is only a label, and "maker" is a label
        // that the timer panel also forwards.
        String titless = getIntent().getStringExtra("title");
        String milk = getIntent().getStringExtra("milktype");
        String starter = getIntent().getStringExtra("starter");
        String strTittle = getIntent().getStringExtra("startertype");
        String maker = getIntent().getStringExtra("maker");
        String maker2 = getIntent().getStringExtra("makertype");
        int milkimg = getIntent().getIntExtra("", 0);
        int starterimg = getIntent().getIntExtra("starterimg", 0);
        int makerimg = getIntent().getIntExtra("makerimg", 0);
        // Shadows the pos field. The listeners capture this local, so the "pos" they forward is
        // the intent value, defaulting to 0.
        int pos = getIntent().getIntExtra("pos", 0);

        // Labels come straight from the intent extras. Only the starter and maker images are set,
        // from the "starterimg" and "makerimg" resource ids.
        title.setText(titless);
        milkType.setText(milk);
        starterType.setText(starter);
        makerType.setText(maker);
        img_starter.setImageResource(starterimg);
        img_maker.setImageResource(makerimg);
        // The back arrow goes through onBackPressed, so it gets the same reverse slide animation
        // as the system back key.
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // A tap acts only when a countdown end time is stored and the "timesup" flag is set;
        // otherwise nothing happens.
        timerlayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Stored end time in epoch milliseconds, compared against Date.getTime. 0 means no
                // end time was saved.
                Long saved = sharedPreferences.getLong(Utility.timeCountdown, 0);
                if (saved > 0) {
                    Boolean timesup = sharedPreferences.getBoolean("timesup", false);
                    if(timesup) {
                        Date today = new Date();
                        // Milliseconds left until the end time, negative once it has passed.
                        // Example: saved 1,000,090,000 with now 1,000,000,000 gives 90,000, which
                        // is logged as 90 and leads to AddtimerActivity.
                        Long diff = saved - today.getTime();
                        Log.e("TAG", "onPostResume: " + (diff / 1000));
                        if (diff > 0) {
                            Intent intent = new Intent(SelectedEquipmentActivity.this, AddtimerActivity.class);
                            intent.putExtra("id", id);
                            intent.putExtra("device_token", device_token);
                            intent.putExtra("email", email);
                            // timeforNextActivity is 0 unless startTimer is ticking, since
                            // onPostResume resets it.
                            intent.putExtra("timer", timeforNextActivity);
                            intent.putExtra("milk", milk);
                            intent.putExtra("starter", starter);
                            // maker is the onCreate local from the "maker" extra, the display
                            // label. The StartProcessActivity buttons send the "makertype" value
                            // instead.
                            intent.putExtra("maker", maker);
                            intent.putExtra("pos", pos);
                            // count is a fixed 6 on both paths.
                            intent.putExtra("count", 6);
                            startActivity(intent);
                            overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
                        } else {
                            // Clears the flag before leaving, so a later resume no longer shows
                            // the time-is-up message. commit writes it synchronously before the
                            // new task starts.
                            sharedPreferences.edit().putBoolean("timesup", false).commit();
                            Intent intent = new Intent(SelectedEquipmentActivity.this, BuddyScreenActivity.class);
                            intent.putExtra("id", id);
                            intent.putExtra("device_token", device_token);
                            intent.putExtra("email", email);
                            intent.putExtra("timer", 0);
                            intent.putExtra("milk", milk);
                            intent.putExtra("starter", starter);
                            intent.putExtra("maker", maker);
                            intent.putExtra("pos", pos);
                            intent.putExtra("count", 6);
                            // Only this path sets isSecondTimer, and it always pairs it with timer
                            // 0.
                            intent.putExtra("isSecondTimer", true);

                            // CLEAR_TASK takes effect only together with NEW_TASK. Combined, they
                            // remove the current task's activities and make BuddyScreenActivity
                            // the root of a fresh task.
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                            startActivity(intent);
                            finish();

                        }
                    }
                }
            }
        });
        // Sends the milk, starter type, maker type, both table times and pos to
        // StartProcessActivity, and waits for a result.
        start_process.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(SelectedEquipmentActivity.this, StartProcessActivity.class);
                i.putExtra("milk", milk);
                // The starter extra is the "startertype" value used as the switch key, not the
                // "starter" display label.
                i.putExtra("starter",strTittle );
                i.putExtra("maker", maker2);
                // Both times are computed at click time from the captured intent values, which
                // never change after onCreate.
                i.putExtra("time", getTime());
                i.putExtra("time2", getTime2());
                i.putExtra("pos", pos);

                // Request code 1 is also used by start_process2, so results from both buttons
                // arrive under the same code.
                startActivityForResult(i, 1);
                overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
            }

            // Looks up the first time from milk, starter type and maker type. Milk is matched
            // case-insensitively against two names, and any other milk falls to the last branch.
            // The starter type must equal a case label exactly, since a String switch is
            // case-sensitive, or the result stays 0. The maker is matched case-insensitively, and
            // any other maker keeps the case default. milk and strTittle must be non-null, or
            // equalsIgnoreCase or the switch throws NullPointerException.
            private int getTime() {
                int time = 0;
                // Example: Dairy Milk with Yogurt, Ready or Kefir Starter gives 12 for Traditional
                // jar, 6 for Flask jar and 4 for any other maker. Vegan Starter gives 24, 16 and
                // 12.
                if (milk.equalsIgnoreCase("Dairy Milk")) {
                    switch (strTittle) {
                        case "Yogurt Starter": {
                            time = 4; //default
                            if (maker2.equalsIgnoreCase("Traditional jar"))
                                time = 12;
                            else if (maker2.equalsIgnoreCase("Flask jar"))
                                time = 6;

                            break;
                        }
                        case "Vegan Starter": {
                            time = 12; //default
                            if (maker2.equalsIgnoreCase("Traditional jar"))
                                time = 24;
                            else if (maker2.equalsIgnoreCase("Flask jar"))
                                time = 16;
                            break;
                        }
                        case "Ready Starter": {
                            time = 4; //default
                            if (maker2.equalsIgnoreCase("Traditional jar"))
                                time = 12;
                            else if (maker2.equalsIgnoreCase("Flask jar"))
                                time = 6;
                            break;
                        }
                        case "Kefir Starter": {
                            time = 4; //default
                            if (maker2.equalsIgnoreCase("Traditional jar"))
                                time = 12;
                            else if (maker2.equalsIgnoreCase("Flask jar"))
                                time = 6;
                            break;
                        }
                    }
                } else if (milk.equalsIgnoreCase("Vegan Milk")) {
                    switch (strTittle) {
                        case "Yogurt Starter": {
                            time = 4; //default

                            if (maker2.equalsIgnoreCase("Traditional jar"))
                                time = 4;
                            else if (maker2.equalsIgnoreCase("Flask jar"))
                                time = 6;
                            break;
                        }
                        case "Vegan Starter": {
                            time = 12; //default
                            if (maker2.equalsIgnoreCase("Traditional jar"))
                                time = 12;
                            else if (maker2.equalsIgnoreCase("Flask jar"))
                                time = 16;
                            break;
                        }
                        case "Ready Starter": {
                            time = 4; //default
                            if (maker2.equalsIgnoreCase("Traditional jar"))
                                time = 4;
                            else if (maker2.equalsIgnoreCase("Flask jar"))
                                time = 6;
                            break;
                        }
                        case "Kefir Starter": {
                            time = 4; //default
                            if (maker2.equalsIgnoreCase("Traditional jar"))
                                time = 4;
                            else if (maker2.equalsIgnoreCase("Flask jar"))
                                time = 6;
                            break;
                        }
                    }
                } else {
                    switch (strTittle) {
                        case "Yogurt Starter": {
                            time = 8; //default
                            if (maker2.equalsIgnoreCase("Traditional jar"))
                                time = 8;
                            else if (maker2.equalsIgnoreCase("Flask jar"))
                                time = 8;
                            break;
                        }
                        case "Vegan Starter": {
                            time = 12; //default
                            if (maker2.equalsIgnoreCase("Traditional jar"))
                                time = 12;
                            else if (maker2.equalsIgnoreCase("Flask jar"))
                                time = 24;
                            break;
                        }
                        case "Ready Starter": {
                            time = 8; //default
                            if (maker2.equalsIgnoreCase("Traditional jar"))
                                time = 8;
                            else if (maker2.equalsIgnoreCase("Flask jar"))
                                time = 8;
                            break;
                        }
                        case "Kefir Starter": {
                            time = 8; //default
                            if (maker2.equalsIgnoreCase("Traditional jar"))
                                time = 8;
                            else if (maker2.equalsIgnoreCase("Flask jar"))
                                time = 8;
                            break;
                        }
                    }
                }

                // 0 is returned when the starter type matches no case label.
                return time;
            }


            // Second time, chosen by the same milk, starter and maker rules as getTime but from
            // its own table. It also returns 0 for an unknown starter type and has the same
            // non-null preconditions.
            private int getTime2() {
                int time = 0;

                // Example: Dairy Milk with Yogurt, Ready or Kefir Starter gives 12 for Traditional
                // jar, 3 for Flask jar and 2 otherwise. Vegan Starter gives 24, 8 and 6.
                if (milk.equalsIgnoreCase("Dairy Milk")) {
                    switch (strTittle) {
                        case "Yogurt Starter": {
                            time = 2; //default
                            if (maker2.equalsIgnoreCase("Traditional jar"))
                                time = 12;
                            else if (maker2.equalsIgnoreCase("Flask jar"))
                                time = 3;
                            break;
                        }
                        case "Vegan Starter": {
                            time = 6; //default
                            if (maker2.equalsIgnoreCase("Traditional jar"))
                                time = 24;
                            else if (maker2.equalsIgnoreCase("Flask jar"))
                                time = 8;
                            break;
                        }
                        case "Ready Starter": {
                            time = 2; //default
                            if (maker2.equalsIgnoreCase("Traditional jar"))
                                time = 12;
                            else if (maker2.equalsIgnoreCase("Flask jar"))
                                time = 3;
                            break;
                        }
                        case "Kefir Starter": {
                            time = 2; //default
                            if (maker2.equalsIgnoreCase("Traditional jar"))
                                time = 12;
                            else if (maker2.equalsIgnoreCase("Flask jar"))
                                time = 3;
                            break;
                        }
                    }
                } else if (milk.equalsIgnoreCase("Vegan Milk")) {
                    switch (strTittle) {
                        case "Yogurt Starter": {
                            time = 2; //default
                            if (maker2.equalsIgnoreCase("Traditional jar"))
                                time = 2;
                            else if (maker2.equalsIgnoreCase("Flask jar"))
                                time = 3;
                            break;
                        }
                        case "Vegan Starter": {
                            time = 8; //default
                            if (maker2.equalsIgnoreCase("Traditional jar"))
                                time = 8;
                            else if (maker2.equalsIgnoreCase("Flask jar"))
                                time = 8;
                            break;
                        }
                        case "Ready Starter": {
                            time = 2; //default
                            if (maker2.equalsIgnoreCase("Traditional jar"))
                                time = 2;
                            else if (maker2.equalsIgnoreCase("Flask jar"))
                                time = 3;
                            break;
                        }
                        case "Kefir Starter": {
                            time = 2; //default
                            if (maker2.equalsIgnoreCase("Traditional jar"))
                                time = 2;
                            else if (maker2.equalsIgnoreCase("Flask jar"))
                                time = 3;
                            break;
                        }
                    }
                } else {
                    switch (strTittle) {
                        case "Yogurt Starter": {
                            time = 8; //default
                            if (maker2.equalsIgnoreCase("Traditional jar"))
                                time = 8;
                            else if (maker2.equalsIgnoreCase("Flask jar"))
                                time = 8;
                            break;
                        }
                        case "Vegan Starter": {
                            time = 12; //default
                            if (maker2.equalsIgnoreCase("Traditional jar"))
                                time = 12;
                            else if (maker2.equalsIgnoreCase("Flask jar"))
                                time = 12;
                            break;
                        }
                        case "Ready Starter": {
                            time = 8; //default
                            if (maker2.equalsIgnoreCase("Traditional jar"))
                                time = 8;
                            else if (maker2.equalsIgnoreCase("Flask jar"))
                                time = 8;
                            break;
                        }
                        case "Kefir Starter": {
                            time = 8; //default
                            if (maker2.equalsIgnoreCase("Traditional jar"))
                                time = 8;
                            else if (maker2.equalsIgnoreCase("Flask jar"))
                                time = 8;
                            break;
                        }
                    }
                }

                return time;
            }
        });

        // Sends the same extras as start_process, plus "timer", the remaining countdown in
        // milliseconds from timeforNextActivity.
        start_process2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(SelectedEquipmentActivity.this, StartProcessActivity.class);
                i.putExtra("milk", milk);
                i.putExtra("starter",strTittle );
                i.putExtra("maker", maker2);
                i.putExtra("time", getTime());
                i.putExtra("time2", getTime2());
                i.putExtra("pos", pos);
                i.putExtra("timer", timeforNextActivity);
                startActivityForResult(i, 1);
                overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
            }

            // Same table and rules as getTime in the start_process listener, value for value. A
            // timing change has to be made in both listeners for the two buttons to keep sending
            // equal times.
            private int getTime() {
                int time = 0;
                if (milk.equalsIgnoreCase("Dairy Milk")) {
                    switch (strTittle) {
                        case "Yogurt Starter": {
                            time = 4; //default
                            if (maker2.equalsIgnoreCase("Traditional jar"))
                                time = 12;
                            else if (maker2.equalsIgnoreCase("Flask jar"))
                                time = 6;

                            break;
                        }
                        case "Vegan Starter": {
                            time = 12; //default
                            if (maker2.equalsIgnoreCase("Traditional jar"))
                                time = 24;
                            else if (maker2.equalsIgnoreCase("Flask jar"))
                                time = 16;
                            break;
                        }
                        case "Ready Starter": {
                            time = 4; //default
                            if (maker2.equalsIgnoreCase("Traditional jar"))
                                time = 12;
                            else if (maker2.equalsIgnoreCase("Flask jar"))
                                time = 6;
                            break;
                        }
                        case "Kefir Starter": {
                            time = 4; //default
                            if (maker2.equalsIgnoreCase("Traditional jar"))
                                time = 12;
                            else if (maker2.equalsIgnoreCase("Flask jar"))
                                time = 6;
                            break;
                        }
                    }
                } else if (milk.equalsIgnoreCase("Vegan Milk")) {
                    switch (strTittle) {
                        case "Yogurt Starter": {
                            time = 4; //default

                            if (maker2.equalsIgnoreCase("Traditional jar"))
                                time = 4;
                            else if (maker2.equalsIgnoreCase("Flask jar"))
                                time = 6;
                            break;
                        }
                        case "Vegan Starter": {
                            time = 12; //default
                            if (maker2.equalsIgnoreCase("Traditional jar"))
                                time = 12;
                            else if (maker2.equalsIgnoreCase("Flask jar"))
                                time = 16;
                            break;
                        }
                        case "Ready Starter": {
                            time = 4; //default
                            if (maker2.equalsIgnoreCase("Traditional jar"))
                                time = 4;
                            else if (maker2.equalsIgnoreCase("Flask jar"))
                                time = 6;
                            break;
                        }
                        case "Kefir Starter": {
                            time = 4; //default
                            if (maker2.equalsIgnoreCase("Traditional jar"))
                                time = 4;
                            else if (maker2.equalsIgnoreCase("Flask jar"))
                                time = 6;
                            break;
                        }
                    }
                } else {
                    switch (strTittle) {
                        case "Yogurt Starter": {
                            time = 8; //default
                            if (maker2.equalsIgnoreCase("Traditional jar"))
                                time = 8;
                            else if (maker2.equalsIgnoreCase("Flask jar"))
                                time = 8;
                            break;
                        }
                        case "Vegan Starter": {
                            time = 12; //default
                            if (maker2.equalsIgnoreCase("Traditional jar"))
                                time = 12;
                            else if (maker2.equalsIgnoreCase("Flask jar"))
                                time = 24;
                            break;
                        }
                        case "Ready Starter": {
                            time = 8; //default
                            if (maker2.equalsIgnoreCase("Traditional jar"))
                                time = 8;
                            else if (maker2.equalsIgnoreCase("Flask jar"))
                                time = 8;
                            break;
                        }
                        case "Kefir Starter": {
                            time = 8; //default
                            if (maker2.equalsIgnoreCase("Traditional jar"))
                                time = 8;
                            else if (maker2.equalsIgnoreCase("Flask jar"))
                                time = 8;
                            break;
                        }
                    }
                }

                return time;
            }


            // Same table as the start_process listener's getTime2, value for value, so edit both
            // together.
            private int getTime2() {
                int time = 0;

                if (milk.equalsIgnoreCase("Dairy Milk")) {
                    switch (strTittle) {
                        case "Yogurt Starter": {
                            time = 2; //default
                            if (maker2.equalsIgnoreCase("Traditional jar"))
                                time = 12;
                            else if (maker2.equalsIgnoreCase("Flask jar"))
                                time = 3;
                            break;
                        }
                        case "Vegan Starter": {
                            time = 6; //default
                            if (maker2.equalsIgnoreCase("Traditional jar"))
                                time = 24;
                            else if (maker2.equalsIgnoreCase("Flask jar"))
                                time = 8;
                            break;
                        }
                        case "Ready Starter": {
                            time = 2; //default
                            if (maker2.equalsIgnoreCase("Traditional jar"))
                                time = 12;
                            else if (maker2.equalsIgnoreCase("Flask jar"))
                                time = 3;
                            break;
                        }
                        case "Kefir Starter": {
                            time = 2; //default
                            if (maker2.equalsIgnoreCase("Traditional jar"))
                                time = 12;
                            else if (maker2.equalsIgnoreCase("Flask jar"))
                                time = 3;
                            break;
                        }
                    }
                } else if (milk.equalsIgnoreCase("Vegan Milk")) {
                    switch (strTittle) {
                        case "Yogurt Starter": {
                            time = 2; //default
                            if (maker2.equalsIgnoreCase("Traditional jar"))
                                time = 2;
                            else if (maker2.equalsIgnoreCase("Flask jar"))
                                time = 3;
                            break;
                        }
                        case "Vegan Starter": {
                            time = 8; //default
                            if (maker2.equalsIgnoreCase("Traditional jar"))
                                time = 8;
                            else if (maker2.equalsIgnoreCase("Flask jar"))
                                time = 8;
                            break;
                        }
                        case "Ready Starter": {
                            time = 2; //default
                            if (maker2.equalsIgnoreCase("Traditional jar"))
                                time = 2;
                            else if (maker2.equalsIgnoreCase("Flask jar"))
                                time = 3;
                            break;
                        }
                        case "Kefir Starter": {
                            time = 2; //default
                            if (maker2.equalsIgnoreCase("Traditional jar"))
                                time = 2;
                            else if (maker2.equalsIgnoreCase("Flask jar"))
                                time = 3;
                            break;
                        }
                    }
                } else {
                    switch (strTittle) {
                        case "Yogurt Starter": {
                            time = 8; //default
                            if (maker2.equalsIgnoreCase("Traditional jar"))
                                time = 8;
                            else if (maker2.equalsIgnoreCase("Flask jar"))
                                time = 8;
                            break;
                        }
                        case "Vegan Starter": {
                            time = 12; //default
                            if (maker2.equalsIgnoreCase("Traditional jar"))
                                time = 12;
                            else if (maker2.equalsIgnoreCase("Flask jar"))
                                time = 12;
                            break;
                        }
                        case "Ready Starter": {
                            time = 8; //default
                            if (maker2.equalsIgnoreCase("Traditional jar"))
                                time = 8;
                            else if (maker2.equalsIgnoreCase("Flask jar"))
                                time = 8;
                            break;
                        }
                        case "Kefir Starter": {
                            time = 8; //default
                            if (maker2.equalsIgnoreCase("Traditional jar"))
                                time = 8;
                            else if (maker2.equalsIgnoreCase("Flask jar"))
                                time = 8;
                            break;
                        }
                    }
                }

                return time;
            }
        });
    }

    /**
     * Runs on every return to the screen. It rebuilds the timer panel from the stored countdown
     * state and, while time remains, restarts BroadcastService with the seconds still left.
     */
    @Override
    protected void onPostResume() {
        super.onPostResume();

        // Resets the remaining time forwarded by start_process2 and the timer panel, because no
        // CountDownTimer is started here.
        timeforNextActivity=0;

        Boolean running = false;
        // On API 26 and later the receiver is registered with the RECEIVER_EXPORTED flag, and
        // older versions use the two-argument form. Only intents with this exact action reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            registerReceiver(br, new IntentFilter("com.eldetec.services.countdown_br"), Context.RECEIVER_EXPORTED);
        } else {
            registerReceiver(br, new IntentFilter("com.eldetec.services.countdown_br"));
        }
        // Three cases follow. Countdown on with the end time still ahead restarts the service.
        // Countdown on with the end time passed or missing shows or hides the panel. Countdown off
        // hides it.
        Boolean countdownon = sharedPreferences.getBoolean(Utility.timeCountdownOn,false);
        if(countdownon){
            Long saved = sharedPreferences.getLong(Utility.timeCountdown,0);
            // A zero end time with the on flag set goes to the else branch, which decides the
            // panel from the "timesup" flag alone.
            if(saved>0){
                Date today = new Date();
                // Example: an end time 3,600,000 ms ahead gives diff 3,600,000, which is logged as
                // 3600 and sent to the service as time 3600.
                Long diff = saved-today.getTime();
                Log.e("TAG", "onPostResume: "+(diff/1000));
                if(diff>0){
                    Log.e("TAG", "onPostResume: start" );
                    Intent in = new Intent(this,BroadcastService.class);
                    // The service takes whole seconds as an int. The division drops leftover
                    // milliseconds, and Math.toIntExact throws ArithmeticException only for a
                    // value beyond int range.
                    in.putExtra("time",Math.toIntExact(diff/1000));
                    startService(in);
                }else{
                    // The end time has passed, so the on flag is committed as false. Later resumes
                    // then take the countdown-off branch and hide the panel.
                    sharedPreferences.edit().putBoolean(Utility.timeCountdownOn,false).commit();
                    sharedPreferences.edit().putLong(Utility.timeCountdown,0);
                    // "timesup" chooses between the fixed time-is-up message with the tap hint and
                    // a hidden panel.
                    Boolean timesup = sharedPreferences.getBoolean("timesup",false);
                    if(timesup) {
                        timer.setText("Time is up - check the pot");
                        timer.setTextSize(18);
                        tap.setVisibility(View.VISIBLE);
                        timerlayout.setVisibility(View.VISIBLE);
                    }else{
                        tap.setVisibility(View.GONE);
                        timerlayout.setVisibility(View.GONE);
                    }

                }
            }else{
                // Same display choice as the passed-end-time branch, without changing any stored
                // flag.
                Boolean timesup = sharedPreferences.getBoolean("timesup",false);
                if(timesup){
                    timer.setText("Time is up - check the pot");
                    timer.setTextSize(18);
                    tap.setVisibility(View.VISIBLE);
                    timerlayout.setVisibility(View.VISIBLE);
                }else{
                    tap.setVisibility(View.GONE);
                    timerlayout.setVisibility(View.GONE);
                }
            }
        }else{
            // With no countdown the panel and tap hint start hidden. A later broadcast can still
            // show the panel, because onReceive sets it visible.
            timerlayout.setVisibility(View.GONE);
            tap.setVisibility(View.GONE);
        }
        System.out.println("resume called");
    }

    /**
     * Pairs with the registration in onPostResume. After this, broadcasts stop reaching the panel
     * until the screen resumes again.
     */
    @Override
    protected void onStop() {
        super.onStop();
        unregisterReceiver(br);
    }

    /**
     * Only defers to the superclass; the receiver has already been released in onStop.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    /**
     * Starts a CountDownTimer of time milliseconds that ticks each second. Each tick writes
     * hh:mm:ss into the given view and copies the remaining milliseconds into timeforNextActivity.
     */
    private void startTimer(long time, final TextView timer) {
        countDownTimer = new CountDownTimer(time,1000) {
            public void onTick(long millisUntilFinished) {
                timeforNextActivity = millisUntilFinished;
                // Hours come first, then minutes and seconds minus the whole hours and minutes
                // already counted. Example: 3,725,000 ms gives 1 hour, 62 - 60 = 2 minutes and
                // 3725 - 3720 = 5 seconds, shown as "01:02:05 hrs".
                String hms = String.format("%02d:%02d:%02d", TimeUnit.MILLISECONDS.toHours(millisUntilFinished),
                        TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millisUntilFinished)), TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished)
                                - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)));

                timer.setText(hms + " hrs");
            }
            // At zero the text changes and the activity closes itself.
            public void onFinish() {
                timer.setText("TIME'S UP!!");
                finish();
            }
        }.start();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Reverse slide, mirroring the right-to-left slide used when this screen opens the next
        // ones.
        overridePendingTransition(R.anim.slide_in_from_left,
                R.anim.slide_out_to_right);
    }
}
