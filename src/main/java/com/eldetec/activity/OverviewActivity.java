/*
 * Walks the user through a seven-step picture guide and shows a running incubation countdown.
 * onCreate reads saved values from the "nps_pref" preferences, fills the ViewFlipper with seven
 * images and wires the buttons. The first-next, next and back buttons move the flipper and the
 * shared count field together, and changeStep then redraws the labels, progress bar and button
 * visibility for that count. On each resume the stored countdown end time is checked; if time
 * remains, BroadcastService is started with the seconds left. The receiver br, registered on
 * resume and removed in onStop, updates the timer row from the service's broadcasts, and tapping
 * that row opens a timer screen or a buddy screen depending on whether time remains.
 */
package com.eldetec.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.appcompat.app.AppCompatActivity;

import com.eldetec.R;
import com.eldetec.services.BroadcastService;
import com.eldetec.utils.Utility;

import java.util.Date;
import java.util.concurrent.TimeUnit;

public class OverviewActivity extends AppCompatActivity {
    ImageView backActivity;
    ImageView image;
    ViewFlipper flipper;
    TextView next;
    TextView back;
    LinearLayout timerlayout;
    TextView timer;
    TextView progress_text;
    TextView first_text;
    TextView lets_makeit;
    TextView second_text;
    TextView contact_us;
    TextView order_starter;
    TextView first_next;
    ProgressBar progressBar;
    /**
     * Current step, from 1 to 7, kept in step with the flipper page. The button visibility set in
     * changeStep keeps it in that range, because the forward buttons are hidden on step 7 and back
     * is hidden on step 1.
     */
    int count = 1;
    /**
     * Remaining milliseconds handed to the next screens. It is reset to 0 on every resume and is
     * only updated by the countdown in startTimer.
     */
    long timeforNextActivity;
    TextView tap;
    TextView anothertext;
    SharedPreferences sharedPreferences;
    String id, device_token, email, realtime, milk, starter, maker;
    int pos;

    CountDownTimer countDownTimer;
    /**
     * Copy of the stored timeCountdownOn flag, read again on each resume.
     */
    Boolean firstTimerStatus = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_overview);

        first_next = findViewById(R.id.next_first);
        next = findViewById(R.id.next);
        back = findViewById(R.id.back);
        lets_makeit = findViewById(R.id.lets_makeit);
        backActivity = findViewById(R.id.backactivity);
        progress_text = findViewById(R.id.progress_text);
        first_text = findViewById(R.id.first_text);
        second_text = findViewById(R.id.second_text);
        contact_us = findViewById(R.id.contact_us);
        order_starter = findViewById(R.id.order_starter);
        progressBar = findViewById(R.id.progress_limit);
        tap = findViewById(R.id.tap);
        anothertext = findViewById(R.id.another_text);


        // Mode 0 keeps the preferences private to the app. Each value read below falls back to an
        // empty string or 0 when its key is absent.
        sharedPreferences = getApplicationContext().getSharedPreferences("nps_pref", 0);
        id = sharedPreferences.getString("id", "");
        device_token = sharedPreferences.getString("device_token", "");
        email = sharedPreferences.getString("email", "");
        realtime = sharedPreferences.getString("time", "");
        milk = sharedPreferences.getString("milk", "");
        starter = sharedPreferences.getString("starter", "");
        maker = sharedPreferences.getString("maker", "");
        pos = sharedPreferences.getInt("pos", 0);

        flipper = findViewById(R.id.flipper);

        // Seven images, one per step, added in order so that flipper page n-1 matches step n.
        int[] untitled = {R.drawable.first, R.drawable.second,
                R.drawable.third, R.drawable.four, R.drawable.five,
                R.drawable.six, R.drawable.seven};
        timerlayout = findViewById(R.id.timerlayout);
        timer = findViewById(R.id.timer);

        for (int image : untitled) {
            ImageView imageView = new ImageView(this);
            imageView.setBackgroundResource(image);
            flipper.addView(imageView);
        }

        timerlayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The stored value is an absolute end time in epoch milliseconds, so subtracting
                // the current time gives what remains. The row only reacts when an end time exists
                // and the "timesup" flag is set.
                Long getTimeCountdown = sharedPreferences.getLong(Utility.timeCountdown, 0);
                if (getTimeCountdown > 0 && sharedPreferences.getBoolean("timesup", false)) {
                    long mil = getTimeCountdown - new Date().getTime();
                    Log.e("TAG", "onPostResume: " + (mil / 1000));

                    // Time is still left, so the timer screen opens with the saved recipe values
                    // and step 6.
                    if (mil > 0) {

                        Intent i = new Intent(OverviewActivity.this, AddtimerActivity.class);
                        i.putExtra("id", id);
                        i.putExtra("device_token", device_token);
                        i.putExtra("email", email);
                        i.putExtra("timer", timeforNextActivity);
                        i.putExtra("milk", milk);
                        i.putExtra("starter", starter);
                        i.putExtra("maker", maker);
                        i.putExtra("pos", pos);
                        i.putExtra("count", 6);
                        startActivity(i);
                        overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
                    } else {
                        // Time has run out. The flag is cleared first so that a later tap does not
                        // repeat this branch. The buddy screen then opens as the root of a new
                        // task with the back stack cleared, and this screen closes.
                        sharedPreferences.edit().putBoolean("timesup", false).commit();

                        Intent i = new Intent(OverviewActivity.this, BuddyScreenActivity.class);
                        i.putExtra("id", id);
                        i.putExtra("device_token", device_token);
                        i.putExtra("email", email);
                        i.putExtra("timer", 0);
                        i.putExtra("milk", milk);
                        i.putExtra("starter", starter);
                        i.putExtra("maker", maker);
                        i.putExtra("pos", pos);
                        i.putExtra("count", 6);
                        i.putExtra("isSecondTimer", true);
                        startActivity(i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                        finish();
                    }

                }

            }
        });
        // The back arrow behaves like the system back key, which also sets the slide-out
        // animation.
        backActivity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
                overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
            }
        });
        first_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The animations are set before showNext so that this transition slides left; back
                // sets the opposite pair.
                flipper.setInAnimation(OverviewActivity.this, R.anim.slide_in_left);
                flipper.setOutAnimation(OverviewActivity.this, R.anim.slide_out_left);
                // The count changes before changeStep runs, so the labels match the page now
                // shown.
                count++;
                flipper.showNext();
                changeStep(count);
            }
        });
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                flipper.setInAnimation(OverviewActivity.this, R.anim.slide_in_left);
                flipper.setOutAnimation(OverviewActivity.this, R.anim.slide_out_left);
                count++;
                flipper.showNext();
                changeStep(count);
            }
        });
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                flipper.setInAnimation(OverviewActivity.this, R.anim.slide_in_right);
                flipper.setOutAnimation(OverviewActivity.this, R.anim.slide_out_right);
                count--;
                flipper.showPrevious();
                changeStep(count);
            }
        });
        lets_makeit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(OverviewActivity.this, LetsMakeitFirstActivity.class);
                i.putExtra("time", timeforNextActivity);
                // Started for a result with request code 1, passing the remaining time.
                startActivityForResult(i, 1);
                overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
            }
        });
        contact_us.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens an external web page in whichever app handles ACTION_VIEW for it.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.vendor-site.example/contact"));
                startActivity(browserIntent);
            }
        });
        order_starter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same as the contact button, but for the shop page.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.shop-site.example/"));
                startActivity(browserIntent);
            }
        });
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // Cleared on every resume, so screens opened before a new countdown tick receive 0.
        timeforNextActivity = 0;

        // br updates the countdown row from BroadcastService broadcasts while this screen is
        // shown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            registerReceiver(br, new IntentFilter("com.eldetec.services.countdown_br"), Context.RECEIVER_EXPORTED);
        else
            registerReceiver(br, new IntentFilter("com.eldetec.services.countdown_br"));


        // A countdown is only resumed when it is flagged as running; otherwise the timer row and
        // the tap hint are hidden.
        firstTimerStatus = sharedPreferences.getBoolean(Utility.timeCountdownOn, false);
        if (firstTimerStatus) {

            Long getTimeCountdown = sharedPreferences.getLong(Utility.timeCountdown, 0);
            if (getTimeCountdown > 0) {
                // Example: an end time 90,000 ms from now gives mil = 90000, so the service is
                // started with 90 seconds.
                long mil = getTimeCountdown - new Date().getTime();
                Log.e("TAG", "onPostResume: " + (mil / 1000));

                if (mil > 0) {

                    Log.e("TAG", "onPostResume: start");
                    Intent intent = new Intent(OverviewActivity.this, BroadcastService.class);
                    // Math.toIntExact throws ArithmeticException if the seconds left exceed the
                    // int range.
                    intent.putExtra("time", Math.toIntExact(mil / 1000));
                    startService(intent);

                } else {
                    // The end time has already passed, so the running flag is cleared and
                    // committed at once.
                    sharedPreferences.edit().putBoolean(Utility.timeCountdownOn, false).commit();
                    sharedPreferences.edit().putLong(Utility.timeCountdown, 0);
                }


            } else {
                timerlayout.setVisibility(View.GONE);
                tap.setVisibility(View.GONE);
            }
        } else {
            timerlayout.setVisibility(View.GONE);
            tap.setVisibility(View.GONE);
        }
        System.out.println("resume called");
    }

    /**
     * The receiver registered on resume is removed when the activity stops.
     */
    @Override
    protected void onStop() {
        super.onStop();
        unregisterReceiver(br);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Redraws the step header for count. It sets the label to "n/7" and the progress to n×10,
     * animated on API 24 and later, and it chooses the headline words and which buttons show. Step
     * 1 shows only the first-next button, steps 2 to 6 show back and next, and step 7 shows only
     * the lets-make-it button. A count outside 1 to 7 matches no case and changes nothing.
     */
    private void changeStep(int count) {
        switch (count) {
            case 1:
                progress_text.setText("1/7");

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    progressBar.setProgress(10, true);
                } else {
                    progressBar.setProgress(10);
                }

                first_text.setText("Select");
                second_text.setText(" Milk");
                second_text.setVisibility(View.VISIBLE);
                anothertext.setVisibility(View.GONE);
                lets_makeit.setVisibility(View.INVISIBLE);
                back.setVisibility(View.INVISIBLE);
                next.setVisibility(View.INVISIBLE);
                first_next.setVisibility(View.VISIBLE);
                break;
            case 2:
                progress_text.setText("2/7");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    progressBar.setProgress(20, true);
                } else {
                    progressBar.setProgress(20);
                }

                first_text.setText("Prepare the");
                second_text.setText(" Milk");
                second_text.setVisibility(View.VISIBLE);
                anothertext.setVisibility(View.GONE);
                lets_makeit.setVisibility(View.INVISIBLE);
                back.setVisibility(View.VISIBLE);
                next.setVisibility(View.VISIBLE);
                first_next.setVisibility(View.INVISIBLE);
                break;
            case 3:
                progress_text.setText("3/7");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    progressBar.setProgress(30, true);
                } else {
                    progressBar.setProgress(30);
                }
                first_text.setText("Choose");
                second_text.setText(" Starter");
                second_text.setVisibility(View.VISIBLE);
                anothertext.setVisibility(View.GONE);
                lets_makeit.setVisibility(View.INVISIBLE);
                back.setVisibility(View.VISIBLE);
                next.setVisibility(View.VISIBLE);
                first_next.setVisibility(View.INVISIBLE);
                break;
            case 4:
                progress_text.setText("4/7");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    progressBar.setProgress(40, true);
                } else {
                    progressBar.setProgress(40);
                }
                first_text.setText("");
                second_text.setText("Mix");
                second_text.setVisibility(View.VISIBLE);
                anothertext.setVisibility(View.GONE);
                lets_makeit.setVisibility(View.INVISIBLE);
                back.setVisibility(View.VISIBLE);
                next.setVisibility(View.VISIBLE);
                first_next.setVisibility(View.INVISIBLE);
                break;
            case 5:
                progress_text.setText("5/7");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    progressBar.setProgress(50, true);
                } else {
                    progressBar.setProgress(50);
                }
                first_text.setText("Select");
                second_text.setText(" Yogurt Maker");
                second_text.setVisibility(View.VISIBLE);
                anothertext.setVisibility(View.GONE);
                lets_makeit.setVisibility(View.INVISIBLE);
                back.setVisibility(View.VISIBLE);
                next.setVisibility(View.VISIBLE);
                first_next.setVisibility(View.INVISIBLE);
                break;
            case 6:
                progress_text.setText("6/7");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    progressBar.setProgress(60, true);
                } else {
                    progressBar.setProgress(60);
                }
                first_text.setText("Incubate in 1  or 2 steps &");
                second_text.setText(" get notification");
                // Step 6 hides the second text and shows the extra text view instead; every other
                // step does the reverse.
                second_text.setVisibility(View.GONE);
                anothertext.setVisibility(View.VISIBLE);
                lets_makeit.setVisibility(View.INVISIBLE);
                back.setVisibility(View.VISIBLE);
                next.setVisibility(View.VISIBLE);
                first_next.setVisibility(View.INVISIBLE);
                break;
            case 7:
                progress_text.setText("7/7");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    progressBar.setProgress(70, true);
                } else {
                    progressBar.setProgress(70);
                }
                first_text.setText("Cool it Down &");
                second_text.setText(" Enjoy");
                second_text.setVisibility(View.VISIBLE);
                anothertext.setVisibility(View.GONE);
                lets_makeit.setVisibility(View.VISIBLE);
                back.setVisibility(View.INVISIBLE);
                next.setVisibility(View.INVISIBLE);
                first_next.setVisibility(View.INVISIBLE);
                break;
        }
    }

    /**
     * Runs a countdown of time milliseconds that ticks every second. Each tick stores the
     * remaining time for the next screens and writes it into the given TextView as hours, minutes
     * and seconds.
     */
    private void startTimer(long time, TextView timer) {

        countDownTimer = new CountDownTimer(time, 1000l) {
            @Override
            public void onTick(long millisUntilFinished) {
                timeforNextActivity = millisUntilFinished;

                // Each field subtracts the larger units. For example, 3,725,000 ms gives 1 hour,
                // 62 − 60 = 2 minutes and 3725 − 3720 = 5 seconds, shown as "01:02:05 hrs".
                String hms = String.format("%02d:%02d:%02d",
                        TimeUnit.MILLISECONDS.toHours(millisUntilFinished),
                        TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) -
                                TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millisUntilFinished)),
                        TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) -
                                TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)));

                timer.setText(hms + " hrs");
            }

            @Override
            public void onFinish() {
                timer.setText("TIME'S UP!!");
            }
        }.start();
    }

    /**
     * Shows the timer row on each broadcast that carries extras, using the preformatted
     * "countdown" text. A "time" of 0, which is also the value used when that extra is missing,
     * replaces the text with the time-up message in a smaller size and reveals the tap hint so the
     * row can be tapped.
     */
    private BroadcastReceiver br = new BroadcastReceiver() {
        @Override
        public void onReceive(Context arg0, Intent intent) {

            if (intent.getExtras() != null) {
                long millisUntilFinished = intent.getLongExtra("time", 0);
                timerlayout.setVisibility(View.VISIBLE);
                String timerText = intent.getStringExtra("countdown");
                timer.setText(timerText);
                if (millisUntilFinished == 0) {
                    timer.setText("Time is up - check the pot");
                    timer.setTextSize(18);
                    tap.setVisibility(View.VISIBLE);
                }

            }

        }
    };

    /**
     * Plays the slide-right exit animation after finishing, matching the back arrow.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
    }
}
