/*
 * Shows a swiping carousel of thirteen culture starters with four category tabs (yogurt, kefir,
 * vegan, ready starters), a muted YouTube video that follows the selected starter, and a banner
 * for a running countdown. onCreate builds the views, reads saved session values, fills the
 * starter list and adapter, and waits for the player to report ready. Only then does it wire the
 * page listener and tab clicks, which keep the page, the tab highlight and the video in step.
 * Countdown state lives in the "nps_pref" SharedPreferences. onPostResume reads it and either
 * restarts BroadcastService with the remaining seconds or shows the time-up banner, and the
 * receiver br keeps the banner current from the service's broadcasts until onStop. Tapping the
 * banner in the time-up state goes on to the add-timer screen while time remains, or to the buddy
 * screen once it has run out.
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
import com.eldetec.adapter.MyPagerAdapter;
import com.eldetec.model.Starter;
import com.eldetec.services.BroadcastService;
import com.eldetec.utils.Utility;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Extends FragmentActivity so getSupportFragmentManager can supply the fragment manager that
 * MyPagerAdapter needs.
 */
public class StarterChooseActivity extends FragmentActivity {
    ImageView back;
    /**
     * The four tab labels. The selected tab is shown as underlined text in the bluebtn colour and
     * the others as plain darker_gray text, and every page or tab change rewrites all four so only
     * one stays highlighted.
     */
    TextView yogurt, kefir,vegan,ready_starters,shop;
    /**
     * The starter carousel. A page index equals an index into list, so index 8 is the "Kefir"
     * entry.
     */
    public ViewPager pager;
    /**
     * Session values read from preferences in onCreate and forwarded unchanged as extras when the
     * banner is tapped. Each one is an empty string when its key is missing.
     */
    String device_token, id,email,realtime,milk,starter,maker;
    /**
     * Read from the "pos" preference with a default of 0, and passed on as the "pos" extra.
     */
    int pos;
    SharedPreferences sharedPreferences;
    LinearLayout timerlayout;
    /**
     * timer shows the countdown text or the time-up message. tap is shown only in the time-up
     * state and hidden whenever the banner is hidden.
     */
    TextView timer,tap;
    /**
     * Assigned only by startTimer.
     */
    CountDownTimer countDownTimer;
    /**
     * Milliseconds left, as last reported by startTimer's onTick. It is reset to 0 on every
     * resume, and is sent as the "timer" extra to AddtimerActivity.
     */
    long timeforNextActivity;
    /**
     * Added as a lifecycle observer in onCreate, so the player follows this activity's lifecycle.
     */
    YouTubePlayerView youTubePlayerView;

    /**
     * PAGES and LOOPS give FIRST_PAGE = 5 * 1000 / 2 = 2500. The pager here starts at index 0 and
     * has 13 entries.
     */
    public static final int PAGES = 5;
    public static final int LOOPS = 1000;
    public static final int FIRST_PAGE = PAGES * LOOPS / 2;
    /**
     * Serves both as the pager's adapter and as its page transformer.
     */
    public MyPagerAdapter adapter;
    /**
     * Starter entries in pager order. Indices are fixed by the order of the add calls in onCreate.
     */
    List<Starter> list;
    /**
     * Static, so it is shared by every instance of this activity. Each onCreate overwrites it with
     * the intent's "milk" extra, or null when there is none.
     */
    private static String milktype;
    /**
     * Updates the countdown banner from broadcasts on the "com.eldetec.services.countdown_br"
     * action. Broadcasts with no extras are ignored.
     */
    private BroadcastReceiver br = new BroadcastReceiver() {
        // Runs on the main thread for each matching broadcast while registered, between
        // onPostResume and onStop.
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getExtras() != null) {
                // A broadcast that has extras but no "time" key reads as 0 and goes straight to
                // the time-up state.
                long millisUntilFinished = intent.getLongExtra("time", 0);
                // Any broadcast with extras makes the banner visible, even if onPostResume had
                // hidden it.
                timerlayout.setVisibility(View.VISIBLE);
                String countdowntext=intent.getStringExtra("countdown");

                // Shows the service's preformatted text as is.
                timer.setText(countdowntext);
                // Zero means the countdown has ended. The message replaces the countdown text, the
                // size grows to 18sp and the tap hint appears.
                if (millisUntilFinished == 0) {
                    timer.setText("Time is up - check the pot");
                    timer.setTextSize(18);
                   tap.setVisibility(View.VISIBLE);
                    timerlayout.setVisibility(View.VISIBLE);

                }
            }
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // The tab labels start in the yogurt-selected state, matching page 0, which is the first
        // item the pager shows.
        setContentView(R.layout.activity_starter_choose);
        back = findViewById(R.id.back_img);
        yogurt = findViewById(R.id.yogurt);
        SpannableString content = new SpannableString("YOGURT");
        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
        yogurt.setText(content);
        yogurt.setTextColor(getResources().getColor(R.color.bluebtn));
        kefir = findViewById(R.id.kefir);
        vegan = findViewById(R.id.vegan);
        ready_starters=findViewById(R.id.ready_starters);
        shop=findViewById(R.id.shop);
        tap=findViewById(R.id.tap);
        pager = findViewById(R.id.viewpager);
        timerlayout = findViewById(R.id.timerlayout);
        timer = findViewById(R.id.timer);

        youTubePlayerView = findViewById(R.id.youtube_player_view1);
        // With the player as an observer, it responds to this activity's lifecycle events without
        // explicit calls in onPause or onDestroy.
        getLifecycle().addObserver(youTubePlayerView);

        // Every saved value used by this screen, including the countdown keys read on resume and
        // on banner tap, comes from this one preferences file.
        sharedPreferences = getApplicationContext().getSharedPreferences("nps_pref", MODE_PRIVATE);
        id = sharedPreferences.getString("id", "");
        device_token = sharedPreferences.getString("device_token", "");
        email = sharedPreferences.getString("email", "");
        realtime = sharedPreferences.getString("time", "");
        milk = sharedPreferences.getString("milk", "");
        starter = sharedPreferences.getString("starter", "");
        maker = sharedPreferences.getString("maker", "");
        pos = sharedPreferences.getInt("pos", 0);
        // Taken from the launching intent, not from preferences, unlike the "milk" value read just
        // above.
        milktype=getIntent().getStringExtra("milk");

        // Opens the shop page with an ACTION_VIEW intent. startActivity throws
        // ActivityNotFoundException if no installed app can handle it.
        shop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://www.starter-shop.example/"));
                startActivity(intent);
            }
        });
        // Acts only in the time-up state. That needs a stored end time above zero and the
        // "timesup" flag set. Otherwise the tap does nothing, including while a countdown is still
        // running.
        timerlayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The stored end of the countdown as epoch milliseconds, or 0 when none is saved.
                Long time=sharedPreferences.getLong(Utility.timeCountdown, 0);
                if(time>0 && sharedPreferences.getBoolean("timesup", false)) {
                    // Milliseconds left until the end time. For example, an end time 90,500 ms
                    // after now gives diff 90,500, and the log shows 90.
                    Long diff = time-(new Date().getTime());
                    Log.e("TAG", "onPostResume: " + diff / 1000);
                    if (diff > 0) {
                        // Time still remains, so the user goes to the add-timer screen. This
                        // activity stays on the back stack.
                        Intent intent = new Intent(StarterChooseActivity.this, AddtimerActivity.class);
                        intent.putExtra("id", id);
                        intent.putExtra("device_token", device_token);
                        intent.putExtra("email", email);
                        // Carries the last value recorded by onTick, which is 0 unless startTimer
                        // has ticked since the last resume.
                        intent.putExtra("timer", timeforNextActivity);
                        intent.putExtra("milk", milk);
                        intent.putExtra("starter", starter);
                        intent.putExtra("maker", maker);
                        intent.putExtra("pos", pos);
                        // count 6 is sent on both branches.
                        intent.putExtra("count", 6);
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
                    } else {
                        //timer completed
                        sharedPreferences.edit().putBoolean("timesup", false).commit();
                        // The flag was cleared with commit, which writes synchronously, so the
                        // next resume or banner tap already sees it as false.
                        Intent intent = new Intent(StarterChooseActivity.this, BuddyScreenActivity.class);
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
                        // CLEAR_TASK together with NEW_TASK clears every activity in the task
                        // before BuddyScreenActivity starts, so Back cannot return here.
                        startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).
                                addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK).
                                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                        // Ends this instance explicitly as well, in step with the task being
                        // cleared.
                        finish();

                    }

                }
            }
        });
        // List order fixes the pager indices: 0-7 are yogurt, 8-9 kefir, 10 vegan, 11-12 ready
        // starters. The switch in onPageSelected and the tab jumps to 0, 8, 10 and 11 depend on
        // this order, so reordering or inserting entries means updating them too.
        list=new ArrayList<Starter>();
        // Each Starter gets a display name, a drawable and a category label. The labels group the
        // entries the same way the tab highlights do.
        list.add(new Starter("Pure Acidophilus",R.drawable.pure_acidofilus,"Yogurt Starter"));
        list.add(new Starter("Acidophilus",R.drawable.acidophilus,"Yogurt Starter"));
        list.add(new Starter("Balkan Style",R.drawable.balkan,"Yogurt Starter"));
        list.add(new Starter("Authentic Bulgarian",R.drawable.authentic_bulgarian,"Yogurt Starter"));
        list.add(new Starter("Bifido",R.drawable.bifido,"Yogurt Starter"));
        list.add(new Starter("Nordic",R.drawable.nordic,"Yogurt Starter"));
        list.add(new Starter("L.Salivarius & L.Reuteri",R.drawable.salivarius,"Yogurt Starter"));
        list.add(new Starter("L.Rhamnosus and L.Gasseri",R.drawable.rhamnosus,"Yogurt Starter"));
        list.add(new Starter("Kefir",R.drawable.kefir,"Kefir Starter"));
        list.add(new Starter("Mild Kefir",R.drawable.mild_kefir,"Kefir Starter"));
        list.add(new Starter("Juice Extracted Cultures",R.drawable.juice_extracted_bio_culturals,"Vegan Starter"));
        list.add(new Starter("Yogurt Ready Starter",R.drawable.ready,"Ready Starter"));
        list.add(new Starter("Kefir Ready Starter",R.drawable.kefir_ready_starter,"Ready Starter"));
        // Fills metrics with the default display's size in pixels. Only widthPixels is used.
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // negative margin lets the neighbouring pages show beside the current one
        int pageMargin = metrics.widthPixels / 4*2;
        // With widthPixels 1080: 1080 / 4 = 270, then 270 * 2 = 540, so the margin is -540.
        // Integer division comes first, so a width of 1081 also gives 540.
        pager.setPageMargin(-pageMargin);

        adapter = new MyPagerAdapter(this,getSupportFragmentManager(),list);
        pager.setAdapter(adapter);
        // false keeps the normal drawing order of pages while the adapter transforms each page as
        // it scrolls.
        pager.setPageTransformer(false, adapter);
        // Starts on Pure Acidophilus, which matches the video loaded in onReady and the initial
        // yogurt tab state.
        pager.setCurrentItem(0);
        // Keeps up to three pages on each side of the current one alive, so nearby pages are not
        // rebuilt during short swipes.
        pager.setOffscreenPageLimit(3);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Goes through the override below, so the back arrow uses the same reverse slide
                // animation as the system Back key.
                onBackPressed();
            }
        });

        // Everything in onReady runs only after the player is ready. Until then the tabs have no
        // click handlers, and swiping pages changes neither the video nor the tab labels.
        youTubePlayerView
                .addYouTubePlayerListener(new AbstractYouTubePlayerListener() {
                    @Override
                    public void onReady(final YouTubePlayer youTubePlayer) {

                        // Loads the video for page 0 muted from the start. youTubePlayer is final
                        // so the listeners created below can keep using it.
                        youTubePlayerView.setVisibility(View.VISIBLE);
                        youTubePlayer.loadVideo(getString(R.string.pure_acidophilus_id), 0f);
                        youTubePlayer.mute();
                        youTubePlayer.play();

                        // Page changes are handled in onPageSelected, once per new page, keyed on
                        // the position passed by the pager. onPageScrolled and
                        // onPageScrollStateChanged are left empty.
                        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                            // Called once per newly selected page. It is also called when
                            // setCurrentItem moves to a different page, which happens when a tab
                            // is clicked.
                            @Override
                            public void onPageSelected(int i) {
                                // Each case loads that starter's video and highlights its
                                // category. A position outside 0 to 12 matches no case and changes
                                // nothing.
                                switch (i) {
                                    // Pure Acidophilus, the first yogurt page and the one the
                                    // yogurt tab jumps to.
                                    case 0: {
                                        // Each video case sets the player visible again, because
                                        // cases 11 and 12 hide it. Swiping from page 11 back to
                                        // page 10 depends on this.
                                        youTubePlayerView.setVisibility(View.VISIBLE);
                                        youTubePlayer.loadVideo(
                                                getString(R.string.pure_acidophilus_id), 0f);
                                        youTubePlayer.play();
                                        youTubePlayer.mute();
                                        SpannableString content = new SpannableString("YOGURT");
                                        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
                                        yogurt.setText(content);
                                        yogurt.setTextColor(getResources().getColor(R.color.bluebtn));
                                        vegan.setText("VEGAN");
                                        vegan.setTextColor(getResources().getColor(android.R.color.darker_gray));
                                        kefir.setText("KEFIR");
                                        kefir.setTextColor(getResources().getColor(android.R.color.darker_gray));
                                        ready_starters.setText("READY STARTERS");
                                        ready_starters.setTextColor(getResources().getColor(android.R.color.darker_gray));

                                        break;
                                    }
                                    // Acidophilus, yogurt category.
                                    case 1: {
                                        youTubePlayerView.setVisibility(View.VISIBLE);
                                        youTubePlayer.loadVideo(getString(R.string.acidophilus_id), 0f);
                                        youTubePlayer.play();
                                        youTubePlayer.mute();
                                        SpannableString content = new SpannableString("YOGURT");
                                        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
                                        yogurt.setText(content);
                                        yogurt.setTextColor(getResources().getColor(R.color.bluebtn));
                                        vegan.setText("VEGAN");
                                        vegan.setTextColor(getResources().getColor(android.R.color.darker_gray));
                                        kefir.setText("KEFIR");
                                        kefir.setTextColor(getResources().getColor(android.R.color.darker_gray));
                                        ready_starters.setText("READY STARTERS");
                                        ready_starters.setTextColor(getResources().getColor(android.R.color.darker_gray));


                                        break;
                                    }
                                    // Balkan Style, yogurt category.
                                    case 2: {
                                        youTubePlayerView.setVisibility(View.VISIBLE);
                                        youTubePlayer.loadVideo(getString(R.string.balkan_style_id), 0f);
                                        youTubePlayer.play();
                                        youTubePlayer.mute();
                                        SpannableString content = new SpannableString("YOGURT");
                                        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
                                        yogurt.setText(content);
                                        yogurt.setTextColor(getResources().getColor(R.color.bluebtn));
                                        vegan.setText("VEGAN");
                                        vegan.setTextColor(getResources().getColor(android.R.color.darker_gray));
                                        kefir.setText("KEFIR");
                                        kefir.setTextColor(getResources().getColor(android.R.color.darker_gray));
                                        ready_starters.setText("READY STARTERS");
                                        ready_starters.setTextColor(getResources().getColor(android.R.color.darker_gray));

                                        break;
                                    }
                                    // Authentic Bulgarian, yogurt category.
                                    case 3: {
                                        youTubePlayerView.setVisibility(View.VISIBLE);
                                        youTubePlayer.loadVideo(getString(R.string.authentic_bulgarian_id), 0f);
                                        youTubePlayer.play();
                                        youTubePlayer.mute();
                                        SpannableString content = new SpannableString("YOGURT");
                                        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
                                        yogurt.setText(content);
                                        yogurt.setTextColor(getResources().getColor(R.color.bluebtn));
                                        vegan.setText("VEGAN");
                                        vegan.setTextColor(getResources().getColor(android.R.color.darker_gray));
                                        kefir.setText("KEFIR");
                                        kefir.setTextColor(getResources().getColor(android.R.color.darker_gray));
                                        ready_starters.setText("READY STARTERS");
                                        ready_starters.setTextColor(getResources().getColor(android.R.color.darker_gray));


                                        break;
                                    }
                                    // Bifido, yogurt category.
                                    case 4: {
                                        youTubePlayerView.setVisibility(View.VISIBLE);
                                        youTubePlayer.loadVideo(getString(R.string.bifido_id), 0f);
                                        youTubePlayer.play();
                                        youTubePlayer.mute();
                                        SpannableString content = new SpannableString("YOGURT");
                                        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
                                        yogurt.setText(content);
                                        yogurt.setTextColor(getResources().getColor(R.color.bluebtn));
                                        vegan.setText("VEGAN");
                                        vegan.setTextColor(getResources().getColor(android.R.color.darker_gray));
                                        kefir.setText("KEFIR");
                                        kefir.setTextColor(getResources().getColor(android.R.color.darker_gray));
                                        ready_starters.setText("READY STARTERS");
                                        ready_starters.setTextColor(getResources().getColor(android.R.color.darker_gray));

                                        break;
                                    }
                                    // Nordic, yogurt category.
                                    case 5: {
                                        youTubePlayerView.setVisibility(View.VISIBLE);
                                        youTubePlayer.loadVideo(getString(R.string.nordic_id), 0f);
                                        youTubePlayer.play();
                                        youTubePlayer.mute();
                                        SpannableString content = new SpannableString("YOGURT");
                                        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
                                        yogurt.setText(content);
                                        yogurt.setTextColor(getResources().getColor(R.color.bluebtn));
                                        vegan.setText("VEGAN");
                                        vegan.setTextColor(getResources().getColor(android.R.color.darker_gray));
                                        kefir.setText("KEFIR");
                                        kefir.setTextColor(getResources().getColor(android.R.color.darker_gray));
                                        ready_starters.setText("READY STARTERS");
                                        ready_starters.setTextColor(getResources().getColor(android.R.color.darker_gray));

                                        break;
                                    }
                                    // L.Salivarius & L.Reuteri, yogurt category.
                                    case 6: {
                                        youTubePlayerView.setVisibility(View.VISIBLE);
                                        youTubePlayer.loadVideo(getString(R.string.l_salivarius_id), 0f);
                                        youTubePlayer.play();
                                        youTubePlayer.mute();
                                        SpannableString content = new SpannableString("YOGURT");
                                        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
                                        yogurt.setText(content);
                                        yogurt.setTextColor(getResources().getColor(R.color.bluebtn));
                                        vegan.setText("VEGAN");
                                        vegan.setTextColor(getResources().getColor(android.R.color.darker_gray));
                                        kefir.setText("KEFIR");
                                        kefir.setTextColor(getResources().getColor(android.R.color.darker_gray));
                                        ready_starters.setText("READY STARTERS");
                                        ready_starters.setTextColor(getResources().getColor(android.R.color.darker_gray));

                                        break;
                                    }
                                    // L.Rhamnosus and L.Gasseri, the last yogurt page. Swiping on
                                    // from here moves the highlight to kefir.
                                    case 7: {
                                        youTubePlayerView.setVisibility(View.VISIBLE);
                                        youTubePlayer.loadVideo(getString(R.string.rhamnosus_id), 0f);
                                        youTubePlayer.play();
                                        youTubePlayer.mute();
                                        SpannableString content = new SpannableString("YOGURT");
                                        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
                                        yogurt.setText(content);
                                        yogurt.setTextColor(getResources().getColor(R.color.bluebtn));
                                        vegan.setText("VEGAN");
                                        vegan.setTextColor(getResources().getColor(android.R.color.darker_gray));
                                        kefir.setText("KEFIR");
                                        kefir.setTextColor(getResources().getColor(android.R.color.darker_gray));
                                        ready_starters.setText("READY STARTERS");
                                        ready_starters.setTextColor(getResources().getColor(android.R.color.darker_gray));

                                        break;
                                    }
                                    // Kefir, the first kefir page and the kefir tab's target.
                                    case 8: {
                                        youTubePlayerView.setVisibility(View.VISIBLE);
                                        youTubePlayer.loadVideo(getString(R.string.kefir_id), 0f);
                                        youTubePlayer.play();
                                        youTubePlayer.mute();
                                        SpannableString content = new SpannableString("KEFIR");
                                        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
                                        kefir.setText(content);
                                        kefir.setTextColor(getResources().getColor(R.color.bluebtn));
                                        vegan.setText("VEGAN");
                                        vegan.setTextColor(getResources().getColor(android.R.color.darker_gray));
                                        yogurt.setText("YOGURT");
                                        yogurt.setTextColor(getResources().getColor(android.R.color.darker_gray));
                                        ready_starters.setText("READY STARTERS");
                                        ready_starters.setTextColor(getResources().getColor(android.R.color.darker_gray));

                                        break;
                                    }
                                    // Mild Kefir keeps the kefir highlight.
                                    case 9: {
                                        youTubePlayerView.setVisibility(View.VISIBLE);
                                        youTubePlayer.loadVideo(getString(R.string.mild_kefir_id), 0f);
                                        youTubePlayer.play();
                                        youTubePlayer.mute();
                                        SpannableString content = new SpannableString("KEFIR");
                                        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
                                        kefir.setText(content);
                                        kefir.setTextColor(getResources().getColor(R.color.bluebtn));
                                        vegan.setText("VEGAN");
                                        vegan.setTextColor(getResources().getColor(android.R.color.darker_gray));
                                        yogurt.setText("YOGURT");
                                        yogurt.setTextColor(getResources().getColor(android.R.color.darker_gray));
                                        ready_starters.setText("READY STARTERS");
                                        ready_starters.setTextColor(getResources().getColor(android.R.color.darker_gray));

                                        break;
                                    }
                                    // Juice Extracted Cultures, the only vegan page and the vegan
                                    // tab's target.
                                    case 10: {
                                        youTubePlayerView.setVisibility(View.VISIBLE);
                                        youTubePlayer.loadVideo(getString(R.string.juice_extracted_id), 0f);
                                        youTubePlayer.play();
                                        youTubePlayer.mute();
                                        SpannableString content = new SpannableString("VEGAN");
                                        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
                                        vegan.setText(content);
                                        vegan.setTextColor(getResources().getColor(R.color.bluebtn));
                                        yogurt.setText("YOGURT");
                                        yogurt.setTextColor(getResources().getColor(android.R.color.darker_gray));
                                        kefir.setText("KEFIR");
                                        kefir.setTextColor(getResources().getColor(android.R.color.darker_gray));
                                        ready_starters.setText("READY STARTERS");
                                        ready_starters.setTextColor(getResources().getColor(android.R.color.darker_gray));

                                        break;
                                    }
                                    case 11:{
                                        //ready yogurt starter
                                        youTubePlayer.pause();
                                        youTubePlayerView.setVisibility(View.GONE);
                                        SpannableString content = new SpannableString("READY STARTERS");
                                        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
                                        ready_starters.setText(content);
                                        ready_starters.setTextColor(getResources().getColor(R.color.bluebtn));
                                        vegan.setText("VEGAN");
                                        vegan.setTextColor(getResources().getColor(android.R.color.darker_gray));
                                        kefir.setText("KEFIR");
                                        kefir.setTextColor(getResources().getColor(android.R.color.darker_gray));
                                        yogurt.setText("YOGURT");
                                        yogurt.setTextColor(getResources().getColor(android.R.color.darker_gray));
                                        break;
                                    }
                                    // Kefir Ready Starter is handled exactly like page 11.
                                    case 12:{

                                        youTubePlayer.pause();
                                        youTubePlayerView.setVisibility(View.GONE);
                                        SpannableString content = new SpannableString("READY STARTERS");
                                        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
                                        ready_starters.setText(content);
                                        ready_starters.setTextColor(getResources().getColor(R.color.bluebtn));
                                        vegan.setText("VEGAN");
                                        vegan.setTextColor(getResources().getColor(android.R.color.darker_gray));
                                        kefir.setText("KEFIR");
                                        kefir.setTextColor(getResources().getColor(android.R.color.darker_gray));
                                        yogurt.setText("YOGURT");
                                        yogurt.setTextColor(getResources().getColor(android.R.color.darker_gray));
                                        break;
                                    }


                                }
                            }

                            // Left empty because the page-driven updates happen in onPageSelected.
                            @Override
                            public void onPageScrolled(int i, float v, int i1) {

                            }

                            @Override
                            public void onPageScrollStateChanged(int i) {

                            }
                        });

                        //Yogurt
                        yogurt.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The explicit updates below still run when the pager is already
                                // on page 0, because the pager calls onPageSelected only when the
                                // position actually changes.
                                pager.setCurrentItem(0);
                                youTubePlayerView.setVisibility(View.VISIBLE);
                                youTubePlayer.loadVideo(getString(R.string.pure_acidophilus_id), 0f);
                                youTubePlayer.play();
                                youTubePlayer.mute();
                                SpannableString content = new SpannableString("YOGURT");
                                content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
                                yogurt.setText(content);
                                yogurt.setTextColor(getResources().getColor(R.color.bluebtn));
                                vegan.setText("VEGAN");
                                vegan.setTextColor(getResources().getColor(android.R.color.darker_gray));
                                kefir.setText("KEFIR");
                                kefir.setTextColor(getResources().getColor(android.R.color.darker_gray));
                                ready_starters.setText("READY STARTERS");
                                ready_starters.setTextColor(getResources().getColor(android.R.color.darker_gray));

                            }
                        });

                        //kefir
                        kefir.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The video is loaded before the jump. When the page really
                                // changes, case 8 in onPageSelected then repeats the same load and
                                // label updates.
                                youTubePlayerView.setVisibility(View.VISIBLE);
                                youTubePlayer.loadVideo(getString(R.string.kefir_id), 0f);
                                youTubePlayer.play();
                                youTubePlayer.mute();
                                // Page 8 is the first kefir entry. Mild Kefir at 9 is reached only
                                // by swiping.
                                pager.setCurrentItem(8);
                                SpannableString content = new SpannableString("KEFIR");
                                content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
                                kefir.setText(content);
                                kefir.setTextColor(getResources().getColor(R.color.bluebtn));
                                vegan.setText("VEGAN");
                                vegan.setTextColor(getResources().getColor(android.R.color.darker_gray));
                                yogurt.setText("YOGURT");
                                yogurt.setTextColor(getResources().getColor(android.R.color.darker_gray));
                                ready_starters.setText("READY STARTERS");
                                ready_starters.setTextColor(getResources().getColor(android.R.color.darker_gray));

                            }
                        });

                        //vegan
                        vegan.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Same sequence as the kefir tab, with page 10.
                                youTubePlayerView.setVisibility(View.VISIBLE);
                                youTubePlayer.loadVideo(getString(R.string.juice_extracted_id), 0f);
                                youTubePlayer.play();
                                youTubePlayer.mute();
                                pager.setCurrentItem(10);
                                SpannableString content = new SpannableString("VEGAN");
                                content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
                                vegan.setText(content);
                                vegan.setTextColor(getResources().getColor(R.color.bluebtn));
                                kefir.setText("KEFIR");
                                kefir.setTextColor(getResources().getColor(android.R.color.darker_gray));
                                yogurt.setText("YOGURT");
                                yogurt.setTextColor(getResources().getColor(android.R.color.darker_gray));
                                ready_starters.setText("READY STARTERS");
                                ready_starters.setTextColor(getResources().getColor(android.R.color.darker_gray));

                            }
                        });

                        //ready starters

                        ready_starters.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                // Hidden and paused before the jump to 11, matching what case 11
                                // does once the page changes.
                                youTubePlayerView.setVisibility(View.GONE);
                                youTubePlayer.pause();
                                pager.setCurrentItem(11);
                                SpannableString content = new SpannableString("READY STARTERS");
                                content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
                                ready_starters.setText(content);
                                ready_starters.setTextColor(getResources().getColor(R.color.bluebtn));
                                vegan.setText("VEGAN");
                                vegan.setTextColor(getResources().getColor(android.R.color.darker_gray));
                                kefir.setText("KEFIR");
                                kefir.setTextColor(getResources().getColor(android.R.color.darker_gray));
                                yogurt.setText("YOGURT");
                                yogurt.setTextColor(getResources().getColor(android.R.color.darker_gray));
                            }
                        });
                    }
                });

    }

    /**
     * Runs on every resume. It registers the countdown receiver and rebuilds the banner from the
     * saved countdown state. The receiver is unregistered in onStop, so it updates the banner
     * while the activity is shown.
     */
    @Override
    protected void onPostResume() {
        super.onPostResume();
        // Cleared on every resume, so a banner tap sends "timer" 0 unless startTimer has ticked
        // since.
        timeforNextActivity=0;
        Boolean timerSet = false;

        // API 26 and above use the registerReceiver overload that takes a flags argument. Older
        // versions use the two-argument form. Both listen on the same action string that br
        // handles.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            registerReceiver(br, new IntentFilter(
                            "com.eldetec.services.countdown_br"), RECEIVER_EXPORTED);
        }
        else{
            registerReceiver(br, new IntentFilter(
                    "com.eldetec.services.countdown_br"));
        }

        // When the countdown flag is off, the banner and tap hint are hidden no matter what other
        // countdown keys hold.
        Boolean isTimeOn=sharedPreferences.getBoolean(Utility.timeCountdownOn, false);
        if(isTimeOn) {
            // The countdown's end as epoch milliseconds, with 0 meaning none is stored.
            Long time=sharedPreferences.getLong(Utility.timeCountdown, 0);
            if(time>0){
                // For example, an end time 5,400,000 ms after now gives diff 5,400,000, and 5,400
                // seconds are sent to the service below.
                Long diff = time-(new Date().getTime());
                Log.e("TAG", "onPostResume: " + diff / 1000);
                if(diff>0) {
                    Log.e("TAG", "onPostResume: start");
                    Intent i = new Intent(this, BroadcastService.class);
                    // Whole seconds, with the remainder dropped, so 5,400,999 ms becomes 5400.
                    // toIntExact throws ArithmeticException if the seconds do not fit in an int.
                    int value = Math.toIntExact(diff / 1000);
                    i.putExtra("time", value);
                    // The banner is not shown here. It appears when br receives the service's
                    // first broadcast with extras.
                    startService(i);
                }else{
                    // The end time has passed. The countdown flag is cleared synchronously with
                    // commit, so the next resume takes the first branch and hides the banner.
                    sharedPreferences.edit().putBoolean(Utility.timeCountdownOn, false).commit();
                    sharedPreferences.edit().putLong(Utility.timeCountdown, 0);
                    // Once the end time has passed, "timesup" alone decides between the time-up
                    // banner and hiding it.
                    if(sharedPreferences.getBoolean("timesup",false)){
                        timer.setText("Time is up - check the pot");
                        timer.setTextSize(18);
                        tap.setVisibility(View.VISIBLE);
                        timerlayout.setVisibility(View.VISIBLE);
                    }else{
                        tap.setVisibility(View.GONE);
                        timerlayout.setVisibility(View.GONE);
                    }
                }

            }else {
                // The flag is on but no end time is stored, and "timesup" decides the banner in
                // the same way.
                if(sharedPreferences.getBoolean("timesup",false)){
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
            // No countdown is active, so both the banner and the tap hint are hidden.
            timerlayout.setVisibility(View.GONE);
            tap.setVisibility(View.GONE);
        }


        System.out.println("resume called");
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pairs with the registration in onPostResume, so one registration is live at a time.
        unregisterReceiver(br);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Counts down locally from time milliseconds, firing every 1000 ms and writing into the given
     * TextView. Each call replaces countDownTimer with a new timer, and each onTick also updates
     * timeforNextActivity.
     */
    private void startTimer(long time,final TextView timerText) {
        countDownTimer=new CountDownTimer(time, 1000) {
            @Override
            public void onTick(long seconds) {
                // The parameter holds milliseconds until finish, as CountDownTimer passes it. That
                // value is what the banner tap sends on as "timer".
                timeforNextActivity=seconds;
                // Splits milliseconds into hours, the minutes left after whole hours, and the
                // seconds left after whole minutes. For example, 3,723,000 ms gives 1 hour, 62 -
                // 60 = 2 minutes and 3723 - 3720 = 3 seconds, shown as "01:02:03 hrs".
                String timer = String.format(
                        "%02d:%02d:%02d",
                        TimeUnit.MILLISECONDS.toHours(seconds),
                        TimeUnit.MILLISECONDS.toMinutes(seconds)
                                - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS
                                .toHours(seconds)),
                        TimeUnit.MILLISECONDS.toSeconds(seconds)
                                - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS
                                .toMinutes(seconds)));
                timerText.setText(timer + " hrs");
            }

            @Override
            public void onFinish() {
                // Replaces the last tick's text once the full time has elapsed.
                timerText.setText("TIME'S UP!!");
            }
        }
                .start();
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed comes first, and the reverse slide set after it is the mirror of the
        // slide_in_from_right used when opening AddtimerActivity.
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);

    }

    /**
     * Gives the same millisecond value that a banner tap would pass as the "timer" extra.
     */
    public long getTimer() {

        return timeforNextActivity;
    }


}
