/*
 * Lets the user choose a yogurt maker by swiping a pager of Maker cards, and keeps three text tabs
 * underlined and coloured in step with the pager. onCreate reads the milk type from the launching
 * intent and builds either three cards ("Dairy Milk") or two, hiding the traditional tab.
 * onPostResume registers a receiver for countdown broadcasts and reads the stored end time from
 * the "nps_pref" preferences to restart BroadcastService or show the time-up banner. The receiver
 * then writes each countdown string into the banner. Tapping the banner opens AddtimerActivity
 * while time remains, or BuddyScreenActivity once it has run out.
 */
package com.eldetec.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.eldetec.R;
import com.eldetec.adapter.MyMakerPagerAdapter;
import com.eldetec.model.Maker;
import com.eldetec.services.BroadcastService;
import com.eldetec.utils.Utility;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The suppression covers the deprecated framework calls used throughout, such as
 * Resources.getColor(int), ViewPager.setOnPageChangeListener and Display.getMetrics.
 */
@SuppressWarnings("deprecation")
public class YogurtMakerChooseActivity extends FragmentActivity {

    public static final int LOOPS = 1000;
    /**
     * The qualified reference to PAGES before its declaration compiles because both are
     * compile-time constants, so this evaluates to 5 * 1000 / 2 = 2500.
     */
    public static final int FIRST_PAGE = YogurtMakerChooseActivity.PAGES * YogurtMakerChooseActivity.LOOPS / 2;
    public static final int PAGES = 5;
    public MyMakerPagerAdapter adapter;
    public ViewPager pager;
    ImageView back;
    TextView timer, tap;
    SharedPreferences sharedPreferences;
    LinearLayout timerlayout;
    /**
     * Loaded from preferences in onCreate, except milk, which comes from the launching intent;
     * starter and maker are forwarded as extras when the timer banner is tapped.
     */
    String id, device_token, email, maker, milk, starter, realtime, milkg;
    List<Maker> list;
    TextView title;
    TextView traditional, flask, electrical;
    CountDownTimer countDownTimer;
    long time;
    /**
     * Read from the "pos" preference, but the banner tap forwards the local pos taken from the
     * intent instead.
     */
    int poss;
    /**
     * Remaining milliseconds from the latest startTimer tick; onPostResume resets it to 0, and the
     * banner tap sends it to AddtimerActivity as the "timer" extra.
     */
    long timeforNextActivity;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yogurtmaker_choose);


        back = findViewById(R.id.back_img2);
        title = findViewById(R.id.textView3);
        traditional = findViewById(R.id.traditional);
        flask = findViewById(R.id.flask);
        electrical = findViewById(R.id.electrical);
        // Electrical is the first card and the pager starts at item 0, so it begins as the
        // underlined, highlighted tab.
        SpannableString content = new SpannableString("ELECTRICAL");
        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
        electrical.setText(content);
        electrical.setTextColor(getResources().getColor(R.color.bluebtn));
        pager = findViewById(R.id.viewpager_maker);
        tap = findViewById(R.id.tap);
        timerlayout = findViewById(R.id.timerlayout);
        timer = findViewById(R.id.timer);
        milk = getIntent().getStringExtra("milk");
        getIntent().getStringExtra("name");
        getIntent().getIntExtra("starter", 0);
        String starter_name = getIntent().getStringExtra("title");
        // Declared final so the banner click listener below can capture it.
        final int pos = getIntent().getIntExtra("pos", 0);
        title.setText(starter_name);
        // Mode 0 is Context.MODE_PRIVATE; the same "nps_pref" file is read again at click time and
        // on resume.
        sharedPreferences = getApplicationContext().getSharedPreferences("nps_pref", 0);
        id=sharedPreferences.getString("id", "");
        device_token=sharedPreferences.getString("device_token", "");
        email = sharedPreferences.getString("email", "");
        realtime = sharedPreferences.getString("time", "");
        milkg = sharedPreferences.getString("milk", "");
        starter = sharedPreferences.getString("starter", "");
        maker = sharedPreferences.getString("maker", "");
        poss = sharedPreferences.getInt("pos", 0);

        list = new ArrayList<>();
        // The "milk" extra is required; a launch without it makes equalsIgnoreCase throw. The card
        // order here fixes the page index each tab maps to: 0 electrical, 1 flask, 2 traditional.
        if (milk.equalsIgnoreCase("Dairy Milk")) {
            list.add(new Maker("Electrical yogurt maker", R.drawable.electrical, "Best for speedy cultivation and recultivation", "Electrical maker"));
            list.add(new Maker("Flask with hot water", R.drawable.flask, "Ideal for cultivation and recultivation in an authentic way", "Flask jar"));
            list.add(new Maker("Traditional Method", R.drawable.traditional, "Just wrap the jar with thick towels and place at hot spot.", "Traditional jar"));
        } else {
            list.add(new Maker("Electrical yogurt maker", R.drawable.electrical, "Best for speedy cultivation and recultivation", "Electrical maker"));
            list.add(new Maker("Flask with hot water", R.drawable.flask, "Ideal for cultivation and recultivation in an authentic way", "Flask jar"));
            // Only two cards exist for non-dairy milk, so the traditional tab is removed from the
            // layout rather than left pointing at a page that does not exist.
            traditional.setVisibility(View.GONE);
            SpannableString content1 = new SpannableString("ELECTRICAL");
            content1.setSpan(new UnderlineSpan(), 0, content1.length(), 0);
            electrical.setText(content1);
            electrical.setTextColor(getResources().getColor(R.color.bluebtn));

        }

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Integer division first, then doubling: a 1080-pixel-wide screen gives 1080 / 4 = 270,
        // times 2 = 540, and the negative margin of -540 pulls neighbouring cards into view beside
        // the current one.
        int pageMargin = ((metrics.widthPixels / 4) * 2);

        pager.setPageMargin(-pageMargin);

        adapter = new MyMakerPagerAdapter(this, getSupportFragmentManager(), list);

        pager.setAdapter(adapter);
        // The adapter doubles as the page transformer, so it also controls how each card is drawn
        // as it scrolls; false keeps the normal drawing order.
        pager.setPageTransformer(false, adapter);
        pager.setCurrentItem(0);
        // With at most three cards, a limit of three on each side keeps every card alive and
        // avoids rebuilding them while swiping.
        pager.setOffscreenPageLimit(3);

        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        timerlayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Preferences are read again at tap time so the end time and flag reflect what the
                // countdown service has written since onCreate.
                sharedPreferences = getApplicationContext().getSharedPreferences("nps_pref", 0);
                Long timerValue = sharedPreferences.getLong(Utility.timeCountdown, 0);
                boolean isTimerOn = sharedPreferences.getBoolean("timesup", false);

                // Only reacts when an end time is stored and the "timesup" flag is set; otherwise
                // the tap does nothing.
                if (timerValue > 0 && isTimerOn) {
                    // The stored countdown value is an absolute end time in epoch milliseconds, so
                    // subtracting the current time gives what is left; zero or below means the
                    // timer has expired.
                    Long timeleft = timerValue - new Date().getTime();
                    Log.e("TAG", "onPostResume: " + timeleft / 1000);
                    if (timeleft > 0) {
                        Intent i = new Intent(YogurtMakerChooseActivity.this, AddtimerActivity.class);
                        i.putExtra("id",sharedPreferences.getString("id", ""));
                        i.putExtra("device_token",sharedPreferences.getString("device_token", ""));
                        i.putExtra("email",sharedPreferences.getString("email", ""));
                        i.putExtra("timer", timeforNextActivity);
                        i.putExtra("milk", milk);
                        i.putExtra("starter", starter);
                        i.putExtra("maker", maker);
                        i.putExtra("pos", pos);
                        i.putExtra("count", 6);
                        startActivity(i);
                        overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
                    } else {

                        // commit writes synchronously, so the cleared flag is on disk before the
                        // new task starts and this activity finishes.
                        sharedPreferences.edit().putBoolean("timesup", false).commit();
                        Intent i = new Intent(YogurtMakerChooseActivity.this, BuddyScreenActivity.class);
                        i.putExtra("id",sharedPreferences.getString("id", ""));
                        i.putExtra("device_token",sharedPreferences.getString("device_token", ""));
                        i.putExtra("email",sharedPreferences.getString("email", ""));
                        i.putExtra("timer", 0);
                        i.putExtra("milk", milk);
                        i.putExtra("starter", starter);
                        i.putExtra("maker", maker);
                        i.putExtra("pos", pos);
                        i.putExtra("count", 6);
                        i.putExtra("isSecondTimer", true);
                        // NEW_TASK together with CLEAR_TASK discards the existing back stack,
                        // making the buddy screen the new root; finish then ends this instance as
                        // well.
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(i);


                        finish();
                    }
                }
            }
        });
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                // onPageScrolled fires continuously while dragging and reports the leftmost
                // visible page, so the tabs switch as soon as the next card reaches that position
                // rather than when the swipe settles.
                if (milk.equalsIgnoreCase("Dairy Milk")) {
                    switch (position) {
                        case 0:
                            SpannableString content = new SpannableString("ELECTRICAL");
                            content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
                            electrical.setText(content);
                            electrical.setTextColor(getResources().getColor(R.color.bluebtn));
                            flask.setText("HOT FLASK");
                            flask.setTextColor(getResources().getColor(android.R.color.darker_gray));
                            traditional.setText("TRADITIONAL");
                            traditional.setTextColor(getResources().getColor(android.R.color.darker_gray));
                            break;
                        case 1:
                            SpannableString content1 = new SpannableString("HOT FLASK");
                            content1.setSpan(new UnderlineSpan(), 0, content1.length(), 0);
                            flask.setText(content1);
                            flask.setTextColor(getResources().getColor(R.color.bluebtn));
                            traditional.setText("TRADITIONAL");
                            traditional.setTextColor(getResources().getColor(android.R.color.darker_gray));
                            electrical.setText("ELECTRICAL");
                            electrical.setTextColor(getResources().getColor(android.R.color.darker_gray));
                            break;
                        case 2:
                            SpannableString content2 = new SpannableString("TRADITIONAL");
                            content2.setSpan(new UnderlineSpan(), 0, content2.length(), 0);
                            traditional.setText(content2);
                            traditional.setTextColor(getResources().getColor(R.color.bluebtn));
                            flask.setText("HOT FLASK");
                            flask.setTextColor(getResources().getColor(android.R.color.darker_gray));
                            electrical.setText("ELECTRICAL");
                            electrical.setTextColor(getResources().getColor(android.R.color.darker_gray));
                            break;
                    }
                } else {
                    // Without a case 2 this branch only ever highlights electrical or flask,
                    // matching the two-card list.
                    switch (position) {
                        case 0:
                            SpannableString content = new SpannableString("ELECTRICAL");
                            content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
                            electrical.setText(content);
                            electrical.setTextColor(getResources().getColor(R.color.bluebtn));
                            flask.setText("HOT FLASK");
                            flask.setTextColor(getResources().getColor(android.R.color.darker_gray));
                            traditional.setText("TRADITIONAL");
                            traditional.setTextColor(getResources().getColor(android.R.color.darker_gray));
                            break;
                        case 1:
                            SpannableString content1 = new SpannableString("HOT FLASK");
                            content1.setSpan(new UnderlineSpan(), 0, content1.length(), 0);
                            flask.setText(content1);
                            flask.setTextColor(getResources().getColor(R.color.bluebtn));
                            traditional.setText("TRADITIONAL");
                            traditional.setTextColor(getResources().getColor(android.R.color.darker_gray));
                            electrical.setText("ELECTRICAL");
                            electrical.setTextColor(getResources().getColor(android.R.color.darker_gray));
                            break;

                    }
                }

            }

            // Tab highlighting is handled in onPageScrolled, so nothing is needed when a page
            // settles.
            @Override
            public void onPageSelected(int position) {


            }

            @Override
            public void onPageScrollStateChanged(int state) {


            }
        });
        // One listener serves all three tabs; it moves the pager and also restyles the tabs
        // directly, so the highlight updates even before any scroll callback arrives.
        View.OnClickListener listener = new View.OnClickListener() {
            public void onClick(View v) {

                // Compares view identity; any view that is neither the traditional nor the flask
                // tab falls through to the electrical branch.
                if (v == findViewById(R.id.traditional)) {
                    // Only the dairy list has a third card, so the pager moves to index 2 only in
                    // that case.
                    if (milk.equalsIgnoreCase("Dairy Milk")) {
                        pager.setCurrentItem(2);
                    }
                    SpannableString content2 = new SpannableString("TRADITIONAL");
                    content2.setSpan(new UnderlineSpan(), 0, content2.length(), 0);
                    traditional.setText(content2);
                    traditional.setTextColor(getResources().getColor(R.color.bluebtn));
                    flask.setText("HOT FLASK");
                    flask.setTextColor(getResources().getColor(android.R.color.darker_gray));
                    electrical.setText("ELECTRICAL");
                    electrical.setTextColor(getResources().getColor(android.R.color.darker_gray));

                } else if (v == findViewById(R.id.flask)) {
                    pager.setCurrentItem(1);
                    SpannableString content1 = new SpannableString("HOT FLASK");
                    content1.setSpan(new UnderlineSpan(), 0, content1.length(), 0);
                    flask.setText(content1);
                    flask.setTextColor(getResources().getColor(R.color.bluebtn));
                    if (milk.equalsIgnoreCase("Dairy Milk")) {
                        traditional.setText("TRADITIONAL");
                        traditional.setTextColor(getResources().getColor(android.R.color.darker_gray));
                        pager.setCurrentItem(1);
                    }
                    electrical.setText("ELECTRICAL");
                    electrical.setTextColor(getResources().getColor(android.R.color.darker_gray));
                } else {
                    pager.setCurrentItem(0);
                    SpannableString content = new SpannableString("ELECTRICAL");
                    content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
                    electrical.setText(content);
                    electrical.setTextColor(getResources().getColor(R.color.bluebtn));
                    flask.setText("HOT FLASK");
                    flask.setTextColor(getResources().getColor(android.R.color.darker_gray));
                    if (milk.equalsIgnoreCase("Dairy Milk")) {
                        traditional.setText("TRADITIONAL");
                        traditional.setTextColor(getResources().getColor(android.R.color.darker_gray));
                        pager.setCurrentItem(0);
                    }
                }
            }
        };
        traditional.setOnClickListener(listener);
        flask.setOnClickListener(listener);
        electrical.setOnClickListener(listener);

    }

    @Override
    protected void onPostResume() {
        super.onPostResume();

        // Cleared on every resume, so until startTimer ticks again the banner tap forwards 0 as
        // the remaining time.
        timeforNextActivity = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From API 26 the flags overload is used, registering the receiver as exported; older
            // versions use the two-argument form. The action string must match the one the
            // countdown service broadcasts.
            registerReceiver(br, new IntentFilter("com.eldetec.services.countdown_br"), Context.RECEIVER_EXPORTED);
        } else {
            registerReceiver(br, new IntentFilter("com.eldetec.services.countdown_br"));
        }
        Boolean timerState = sharedPreferences.getBoolean(Utility.timeCountdownOn, false); //timer on/off

        if (timerState) {
            // Absolute end time in milliseconds, with 0 meaning no countdown has been stored.
            Long timerValue = sharedPreferences.getLong(Utility.timeCountdown, 0); //running timer
            if (timerValue > 0) {
                Long timeLeft = timerValue - new Date().getTime();
                Log.e("TAG", "onPostResume: "+timeLeft/1000 );
                if (timeLeft > 0) {
                    Log.e("TAG", "onPostResume: start" );
                    // the service broadcasts the remaining countdown back to this screen
                    Intent intent = new Intent(this, BroadcastService.class);
                    // The service takes whole seconds as an int; toIntExact throws
                    // ArithmeticException instead of wrapping if the seconds exceed the int range.
                    // For example, 90,500 ms left becomes 90.
                    intent.putExtra("time", Math.toIntExact(timeLeft / 1000));
                    startService(intent);
                } else {
                    // The countdown has expired while the screen was away, so the on/off flag is
                    // turned off before the banner is chosen.
                    sharedPreferences.edit().putBoolean(Utility.timeCountdownOn, false).commit();
                    sharedPreferences.edit().putLong(Utility.timeCountdown, 0);
                    // The "timesup" flag decides between showing the time-up message with the tap
                    // hint and hiding the banner entirely.
                    if(sharedPreferences.getBoolean("timesup", false)) {
                        timer.setText("Time is up - check the pot");
                        timer.setTextSize(18);
                        tap.setVisibility(View.VISIBLE);
                        timerlayout.setVisibility(View.VISIBLE);
                    }else{
                        tap.setVisibility(View.GONE);
                        timerlayout.setVisibility(View.GONE);
                    }
                }
            } else {
                // The timer is flagged on but has no end time, so only the "timesup" flag decides
                // what is shown.
                if(sharedPreferences.getBoolean("timesup", false)) {
                    timer.setText("Time is up - check the pot");
                    timer.setTextSize(18);
                    tap.setVisibility(View.VISIBLE);
                    timerlayout.setVisibility(View.VISIBLE);

                }else{
                    tap.setVisibility(View.GONE);
                    timerlayout.setVisibility(View.GONE);
                }
            }
        } else {
            // With no countdown running, the banner and its tap hint stay hidden.
            timerlayout.setVisibility(View.GONE);
            tap.setVisibility(View.GONE);

        }

        System.out.println("resume called");
    }

    /**
     * Receives the countdown broadcasts the service sends while this screen is registered; intents
     * without extras are ignored.
     */
    private BroadcastReceiver br = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                // A missing "time" extra also defaults to 0, so such a broadcast is treated as a
                // finished countdown.
                long worker = intent.getLongExtra("time", 0);
                timerlayout.setVisibility(View.VISIBLE);
                String cd = intent.getStringExtra("countdown");
                // The service sends the display text ready-made in "countdown"; this screen does
                // not format it.
                timer.setText(cd);
                // A zero remaining time replaces the countdown text with the time-up message,
                // enlarges it and shows the tap hint, which the banner tap then acts on.
                if (worker == 0) {
                    timer.setText("Time is up - check the pot");
                    timer.setTextSize(18);
                    tap.setVisibility(View.VISIBLE);
                    timerlayout.setVisibility(View.VISIBLE);
                }
            }
        }
    };

    @Override
    protected void onStop() {
        super.onStop();
        // Paired with the registration in onPostResume, so broadcasts stop reaching these views
        // once the screen is no longer visible.
        unregisterReceiver(br);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Runs a local countdown that ticks once per second, writing the remaining time into the given
     * view and recording it in timeforNextActivity for the banner tap and getTimer.
     */
    private void startTimer(long millis, TextView timerText) {
        countDownTimer = new CountDownTimer(millis, 1000) {
            @SuppressLint("SetTextI18n")
            public void onTick(long millisUntilFinished) {
                long millis = millisUntilFinished;
                timeforNextActivity = millis;
                // Each field subtracts the larger units already counted: 3,725,000 ms gives 1
                // hour, 62 - 60 = 2 minutes and 3725 - 3720 = 5 seconds, shown as "01:02:05 hrs".
                String hms = String.format("%02d:%02d:%02d",
                        TimeUnit.MILLISECONDS.toHours(millis),
                        TimeUnit.MILLISECONDS.toMinutes(millis) -
                                TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millis)),
                        TimeUnit.MILLISECONDS.toSeconds(millis) -
                                TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis)));
                timerText.setText(hms + " hrs");
            }

            @SuppressLint("SetTextI18n")
            public void onFinish() {
                // The last tick may land just above zero, so onFinish sets the final text rather
                // than relying on a tick showing 00:00:00.
                timerText.setText("TIME'S UP!!");
            }
        }.start();

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Plays the reverse of the forward slide used when opening AddtimerActivity, so leaving
        // this screen slides it out to the right.
        overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
    }

    /**
     * Returns the remaining milliseconds from the latest local tick, or 0 after a resume until
     * startTimer ticks again.
     */
    public long getTimer() {
        return timeforNextActivity;
    }
}
