/*
 * Presents three milk choices, each opening StarterChooseActivity with the chosen milk, and
 * mirrors a countdown whose end time is kept in the "nps_pref" shared preferences. Each
 * onPostResume registers a receiver for the "com.eldetec.services.countdown_br" broadcast and, if
 * the stored end time is still ahead, starts BroadcastService with the seconds left; the receiver
 * then fills the timer row. Once the end time has passed and "timesup" is set, the row shows a
 * time-up message. Tapping the row then moves on to BuddyScreenActivity, or to AddtimerActivity
 * while time remains. onStop unregisters the receiver that onPostResume registered.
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
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;

import java.util.Date;
import java.util.concurrent.TimeUnit;

public class LetsMakeitFirstActivity extends AppCompatActivity {

    TextView dairymilk, veganmilk, othermilk, timer, tap;
    ImageView back;
    LinearLayout timerlayout;
    String id, device_token, email, realtime, milk, starter, maker;
    /**
     * Milliseconds handed on as the "time" or "timer" extra. Reset to 0 at each onPostResume and
     * overwritten on each tick of startTimer.
     */
    long timeforNextActivity;
    CountDownTimer countDownTimer;
    SharedPreferences sharedPreferences;
    int pos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lets_makeit_first);
        back = findViewById(R.id.backactivity);
        dairymilk = findViewById(R.id.dairy_milk);
        veganmilk = findViewById(R.id.vegan_milk);
        othermilk = findViewById(R.id.other_milk);
        timerlayout = findViewById(R.id.timerlayout);
        timer = findViewById(R.id.timer);
        tap = findViewById(R.id.tap);
        YouTubePlayerView youTubePlayerView = findViewById(R.id.youtube_player_view);
        getLifecycle().addObserver(youTubePlayerView);
        youTubePlayerView.addYouTubePlayerListener(new AbstractYouTubePlayerListener() {
            @Override
            public void onReady(YouTubePlayer youTubePlayer) {
                youTubePlayer.mute();
                youTubePlayer.setLoop(true);
            }
        });
        // The saved values are read once here, so the extras built by the click handlers below
        // carry the values from creation time, not later changes.
        sharedPreferences = getApplicationContext().getSharedPreferences("nps_pref", Context.MODE_PRIVATE);
        id = sharedPreferences.getString("id", "");
        device_token = sharedPreferences.getString("device_token", "");
        email = sharedPreferences.getString("email", "");
        realtime = sharedPreferences.getString("time", "");
        milk = sharedPreferences.getString("milk", "");
        starter = sharedPreferences.getString("starter", "");
        maker = sharedPreferences.getString("maker", "");
        // Defaults to 0 when no position was saved.
        pos = sharedPreferences.getInt("pos", 0);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        timerlayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The stored value is an absolute end time in epoch milliseconds, since it is
                // compared with new Date().getTime(). A tap does nothing unless this is positive
                // and "timesup" is true.
                Long time = sharedPreferences.getLong(Utility.timeCountdown, 0);
                if (time > 0) {
                    if (sharedPreferences.getBoolean("timesup", false)) {
                        // Example: an end time of 1,000,000 with now at 940,000 leaves 60,000 ms,
                        // so AddtimerActivity opens. With now at 1,000,500, left is -500, so the
                        // flow continues to BuddyScreenActivity.
                        Long left = time - new Date().getTime();
                        Log.e("TAG", "onPostResume: " + left / 1000);
                        if (left > 0) {
                            Intent intent = new Intent(LetsMakeitFirstActivity.this, AddtimerActivity.class);
                            intent.putExtra("id", id);
                            intent.putExtra("device_token", device_token);
                            intent.putExtra("email", email);
                            intent.putExtra("timer", timeforNextActivity);
                            intent.putExtra("milk", milk);
                            intent.putExtra("starter", starter);
                            intent.putExtra("maker", maker);
                            intent.putExtra("pos", pos);
                            intent.putExtra("count", 6);
                            startActivity(intent);
                            overridePendingTransition(R.anim.slide_in_from_right,
                                    R.anim.slide_out_to_left);
                        } else {
                            // The flag is cleared before leaving so the time-up row is not shown
                            // again. commit writes it synchronously, before the next screen
                            // starts.
                            sharedPreferences.edit().putBoolean("timesup", false).commit();
                            Intent intent = new Intent(LetsMakeitFirstActivity.this, BuddyScreenActivity.class);
                            intent.putExtra("id", id);
                            intent.putExtra("device_token", device_token);
                            intent.putExtra("email", email);
                            intent.putExtra("timer", 0);
                            intent.putExtra("milk", milk);
                            intent.putExtra("starter", starter);
                            intent.putExtra("maker", maker);
                            intent.putExtra("pos", pos);
                            intent.putExtra("count", 6);
                            intent.putExtra("isSecondTimer", true);
                            // Together these flags discard the current task and start
                            // BuddyScreenActivity as the root of a new one, so Back cannot return
                            // to this screen; finish() also closes this instance.
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                            LetsMakeitFirstActivity.this.finish();
                        }
                    }
                }
            }
        });
        dairymilk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(LetsMakeitFirstActivity.this, StarterChooseActivity.class);
                // "milk" is a fixed label while "milkfull" is whatever text the view shows. Both
                // are sent with request code 1, like the other two choices.
                intent.putExtra("milk", "Dairy Milk");
                intent.putExtra("milkfull", dairymilk.getText().toString());
                intent.putExtra("time", timeforNextActivity);
                startActivityForResult(intent, 1);
                overridePendingTransition(R.anim.slide_in_from_right,
                        R.anim.slide_out_to_left);
            }
        });

        veganmilk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(LetsMakeitFirstActivity.this, StarterChooseActivity.class);
                intent.putExtra("milk", "Vegan Milk");
                intent.putExtra("milkfull", veganmilk.getText().toString());
                intent.putExtra("time", timeforNextActivity);
                startActivityForResult(intent, 1);
                overridePendingTransition(R.anim.slide_in_from_right,
                        R.anim.slide_out_to_left);
            }
        });

        othermilk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(LetsMakeitFirstActivity.this, StarterChooseActivity.class);
                intent.putExtra("milk", "Other Milk");
                intent.putExtra("milkfull", othermilk.getText().toString());
                intent.putExtra("time", timeforNextActivity);
                startActivityForResult(intent, 1);
                overridePendingTransition(R.anim.slide_in_from_right,
                        R.anim.slide_out_to_left);
            }
        });


    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // Cleared on every resume, so choices made before startTimer ticks pass 0 as "time".
        this.timeforNextActivity = 0;
        Boolean isSyn = false;
        // The overload taking an export flag exists from API 26 on; older devices use the
        // two-argument form. The registration is undone in onStop.
        if (android.os.Build.VERSION.SDK_INT >= 26) {
            registerReceiver(br, new IntentFilter("com.eldetec.services.countdown_br"), Context.RECEIVER_EXPORTED);
        } else {
            registerReceiver(br, new IntentFilter("com.eldetec.services.countdown_br"));
        }
        // With the countdown flag off, the timer row and tap hint stay hidden whatever else is
        // stored.
        if (sharedPreferences.getBoolean(Utility.timeCountdownOn, false)) {
            Long time = sharedPreferences.getLong(Utility.timeCountdown, 0);
            if (time > 0) {
                Long left = time - new Date().getTime();
                Log.e("TAG", "onPostResume: " + left / 1000);
                if (left > 0) {
                    Log.e("TAG", "onPostResume: start");
                    Intent intent = new Intent(this, BroadcastService.class);
                    // Dividing truncates to whole seconds: for example 90,700 ms left becomes 90.
                    // Math.toIntExact throws ArithmeticException if the seconds do not fit in an
                    // int.
                    intent.putExtra("time", Math.toIntExact(left / 1000));
                    startService(intent);
                } else {
                    // The end time has already passed, so the countdown is marked off here and the
                    // service is not started.
                    sharedPreferences.edit().putBoolean(Utility.timeCountdownOn, false).commit();
                    sharedPreferences.edit().putLong(Utility.timeCountdown, 0);
                    // Whether the expired countdown shows the time-up row depends only on the
                    // separate "timesup" flag.
                    if (sharedPreferences.getBoolean("timesup", false)) {
                        timer.setText("Time is up - check the pot");
                        timer.setTextSize(18);
                        tap.setVisibility(View.VISIBLE);
                        timerlayout.setVisibility(View.VISIBLE);
                    } else {
                        tap.setVisibility(View.GONE);
                        timerlayout.setVisibility(View.GONE);
                    }

                }
            } else {
                // A positive end time is required to start the service. With none stored, the row
                // depends on "timesup" alone, the same as the expired case.
                if (sharedPreferences.getBoolean("timesup", false)) {
                    timer.setText("Time is up - check the pot");
                    timer.setTextSize(18);
                    tap.setVisibility(View.VISIBLE);
                    timerlayout.setVisibility(View.VISIBLE);
                } else {
                    tap.setVisibility(View.GONE);
                    timerlayout.setVisibility(View.GONE);
                }
            }
        } else {
            timerlayout.setVisibility(View.GONE);
            tap.setVisibility(View.GONE);
        }
        System.out.println("resume called");
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pairs with the registration in onPostResume, so the receiver is active only between
        // resume and stop.
        unregisterReceiver(br);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Counts timeRemaining milliseconds down in one-second ticks and writes the remainder as
     * HH:MM:SS into timerView. Example: 3,725,000 ms gives 1 hour, 62 − 60 = 2 minutes and 3,725 −
     * 3,720 = 5 seconds, shown as "01:02:05 hrs". Hours are not wrapped at 24.
     */
    private void startTimer(long timeRemaining, final TextView timerView) {
        countDownTimer = new CountDownTimer(timeRemaining, 1000) {
            public void onTick(long millisUntilFinished) {
                // Keeps the latest remainder so the milk click handlers can pass it on.
                timeforNextActivity = millisUntilFinished;
                String hms = String.format("%02d:%02d:%02d",
                        TimeUnit.MILLISECONDS.toHours(millisUntilFinished),
                        TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)
                                - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millisUntilFinished)),
                        TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished)
                                - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)));
                timerView.setText(hms + " hrs");

            }

            // Runs once the full duration has elapsed, replacing the last tick's text.
            public void onFinish() {
                timerView.setText("TIME'S UP!!");
            }

        };

        countDownTimer.start();

    }

    @Override
    public void onBackPressed() {
        // The slide animations run in the reverse direction of the forward transitions.
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_from_left,
                R.anim.slide_out_to_right);
    }

    /**
     * Handles countdown broadcasts that carry extras. "time" is read as a long that defaults to 0,
     * and "countdown" as a preformatted string that is shown as is. Any such broadcast makes the
     * timer row visible.
     */
    private BroadcastReceiver br = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getExtras() != null) {
                long timeReal = intent.getLongExtra("time", 0);
                Log.e("TAG", "onReceive: timerlayout visible");
                timerlayout.setVisibility(View.VISIBLE);
                String hms = intent.getStringExtra("countdown");

                timer.setText(hms);
                // A zero or missing "time" switches to the same time-up text, size and tap hint
                // that onPostResume uses, overriding the countdown string just set.
                if (timeReal == 0) {
                    timer.setText("Time is up - check the pot");
                    timer.setTextSize(18);
                    tap.setVisibility(View.VISIBLE);
                    timerlayout.setVisibility(View.VISIBLE);

                }
            }
        }
    };
}
