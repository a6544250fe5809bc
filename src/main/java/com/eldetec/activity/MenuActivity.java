/*
 * Drives the menu screen: link rows open web pages or a share chooser, two arrow icons trade
 * places while the social links panel animates open or shut, and a timer banner reflects a
 * countdown stored in the "nps_pref" preferences. onPostResume registers br for the countdown
 * broadcast and, while the stored end time is still ahead, starts BroadcastService with the
 * remaining seconds; each broadcast then rewrites the banner. onStop unregisters br, so
 * registration pairs with one visible cycle. Tapping the banner after "timesup" is set goes to
 * AddtimerActivity while time remains, or to BuddyScreenActivity in a fresh task once it has
 * passed.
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
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.eldetec.R;
import com.eldetec.services.BroadcastService;
import com.eldetec.utils.Utility;

import java.util.Date;
import java.util.concurrent.TimeUnit;

/**
 * Menu screen. It opens external links, folds the social links panel in and out, and shows the
 * countdown that BroadcastService sends on the "com.eldetec.services.countdown_br" action.
 */
public class MenuActivity extends AppCompatActivity implements View.OnClickListener {
    ImageView close_menu, social_close, social_open;
    LinearLayout socials_account_layout;
    /**
     * Link rows; each gets this activity as its click listener and is matched by reference in
     * onClick.
     */
    LinearLayout about_natural_probiotic, youtube, facebook, instagram,
            twitter, pinterest, faq, community, share, contactus, shop, product_atglance, blog, forum;
    TextView appVersion;

    SharedPreferences sharedPreferences;
    LinearLayout timerlayout;
    TextView timer, tap;
    /**
     * Copy of the Utility.timeCountdownOn flag, reread on every onPostResume.
     */
    Boolean firstTimerStatus = false;
    /**
     * Handles BroadcastService ticks: any intent with extras shows the banner with its "countdown"
     * string, and a "time" of 0, which is also the default when that extra is absent, swaps the
     * text for the time-is-up message and reveals the tap hint.
     */
    private BroadcastReceiver br = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getExtras() != null) {
                long millisUntilFinished = intent.getLongExtra("time", 0);
                timerlayout.setVisibility(View.VISIBLE);
                String time = intent.getStringExtra("countdown");
                timer.setText(time);
                if (millisUntilFinished == 0) {
                    timer.setText("Time is up - check the pot");
                    timer.setTextSize(18);
                    tap.setVisibility(View.VISIBLE);
                    timerlayout.setVisibility(View.VISIBLE);
                }
            }

        }
    };
    /**
     * Remaining milliseconds sent to AddtimerActivity as "timer"; onPostResume resets it to 0 and
     * only startTimer's onTick sets it otherwise.
     */
    long timeforNextActivity;
    /**
     * Snapshot of session values read once in onCreate; missing strings become "" and pos becomes
     * 0, and most are forwarded as extras to the timer screens.
     */
    String id, device_token, email, realtime, starter, milk, maker;
    int pos;

    @Override
    protected void onStop() {
        super.onStop();
        // br is registered in onPostResume and unregistered here.
        unregisterReceiver(br);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu);

        close_menu = findViewById(R.id.close_menu);
        social_close = findViewById(R.id.close_social);
        social_open = findViewById(R.id.open_social);
        socials_account_layout = findViewById(R.id.social_account_layout);

        about_natural_probiotic = findViewById(R.id.about);
        youtube = findViewById(R.id.youtube);
        facebook = findViewById(R.id.facebook);
        instagram = findViewById(R.id.instagram);
        twitter = findViewById(R.id.twitter);
        pinterest = findViewById(R.id.pinterest);
        faq = findViewById(R.id.faq);

        appVersion = findViewById(R.id.tv_app_version);

        community = findViewById(R.id.community);

        share = findViewById(R.id.share);
        contactus = findViewById(R.id.contact);
        shop = findViewById(R.id.shop);
        product_atglance = findViewById(R.id.product);

        blog = findViewById(R.id.blog);
        forum = findViewById(R.id.forum);
        timerlayout = findViewById(R.id.timerlayout);
        timer = findViewById(R.id.timer);
        tap = findViewById(R.id.tap);
        // Application-wide preferences file, the same one NotificationReminderActivity reads, so
        // values written by other screens appear here.
        sharedPreferences = getApplicationContext().getSharedPreferences("nps_pref", Context.MODE_PRIVATE);
        id = sharedPreferences.getString("id", "");
        device_token = sharedPreferences.getString("device_token", "");
        email = sharedPreferences.getString("email", "");
        realtime = sharedPreferences.getString("time", "");
        milk = sharedPreferences.getString("milk", "");
        starter = sharedPreferences.getString("starter", "");
        maker = sharedPreferences.getString("maker", "");
        pos = sharedPreferences.getInt("pos", 0);

        about_natural_probiotic.setOnClickListener(MenuActivity.this);
        youtube.setOnClickListener(MenuActivity.this);
        facebook.setOnClickListener(MenuActivity.this);
        instagram.setOnClickListener(MenuActivity.this);
        twitter.setOnClickListener(MenuActivity.this);
        pinterest.setOnClickListener(MenuActivity.this);
        faq.setOnClickListener(MenuActivity.this);

        community.setOnClickListener(MenuActivity.this);

        share.setOnClickListener(MenuActivity.this);
        contactus.setOnClickListener(MenuActivity.this);
        shop.setOnClickListener(MenuActivity.this);
        product_atglance.setOnClickListener(MenuActivity.this);

        blog.setOnClickListener(MenuActivity.this);
        forum.setOnClickListener(MenuActivity.this);

        try {
            appVersion.setText("v1.6");

        } catch (Exception e) {
            e.printStackTrace();
        }


        close_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
                // onBackPressed has already applied this same slide pair, so it is set twice in a
                // row.
                overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
            }
        });

        social_open.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Exactly one of the two icons stays visible, so the panel can only be opened
                // while shut and closed while open.
                social_open.setVisibility(View.GONE);
                social_close.setVisibility(View.VISIBLE);
                expand(socials_account_layout);
            }
        });

        social_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                social_open.setVisibility(View.VISIBLE);
                social_close.setVisibility(View.GONE);
                collapse(socials_account_layout);
            }
        });
        timerlayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The banner reacts only when an end time is stored and "timesup" is true; in
                // every other case the tap does nothing.
                Long timerendtime =  sharedPreferences.getLong(Utility.timeCountdown, 0L);
                if (timerendtime > 0L && sharedPreferences.getBoolean("timesup",false)) {

                    Long currentTime = new Date().getTime();
                    // Example: end 1,000,000 ms and now 940,000 ms give diffMilli 60,000, logged
                    // as 60 seconds; a positive gap opens AddtimerActivity.
                    Long diffMilli = timerendtime - currentTime;
                    Log.e("TAG", "onPostResume: " + (diffMilli / 1000));
                    if (diffMilli > 0L) {
                        Intent intent = new Intent(MenuActivity.this, AddtimerActivity.class);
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
                        overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
                    } else {
                        // commit writes synchronously, so the flag is already false on disk before
                        // the next screen starts.
                        sharedPreferences.edit().putBoolean("timesup", false).commit();
                        Intent intent = new Intent(MenuActivity.this, BuddyScreenActivity.class);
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
                        // Clearing the task leaves BuddyScreenActivity alone in a new task; finish
                        // then ends this activity too.
                        startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                        finish();
                    }
                }

            }
        });

    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        timeforNextActivity = 0;

        // From API 26 the three-argument registerReceiver with RECEIVER_EXPORTED is used; older
        // releases take the two-argument form.
        if(Build.VERSION.SDK_INT >= 26)
        {
            registerReceiver(br, new IntentFilter("com.eldetec.services.countdown_br"),RECEIVER_EXPORTED);
        }else
        {
            registerReceiver(br, new IntentFilter("com.eldetec.services.countdown_br"));
        }

        // Three outcomes: flag off hides the banner; flag on with an end time still ahead restarts
        // the service; flag on with no end time or a passed one shows the time-is-up text if
        // "timesup" is set, else hides the banner.
        firstTimerStatus = sharedPreferences.getBoolean(Utility.timeCountdownOn,false);
        if (firstTimerStatus) {
            Long timetoupdate =  sharedPreferences.getLong(Utility.timeCountdown, 0L);

            if(timetoupdate > 0L) {
                Long currentTime = new Date().getTime();
                Long diffMilli = timetoupdate - currentTime;
                Log.e("TAG", "onPostResume: " + (diffMilli / 1000));
                if(diffMilli > 0L) {
                    Log.e("TAG", "onPostResume: start");
                    Intent intent = new Intent(this, BroadcastService.class);
                    // Whole seconds are sent, e.g. diffMilli 125,400 becomes 125; Math.toIntExact
                    // throws ArithmeticException if the seconds exceed the int range.
                    intent.putExtra("time", Math.toIntExact(diffMilli/1000));
                    startService(intent);
                }else{
                    // Once expired the on flag is cleared with commit, so later resumes take the
                    // hidden-banner branch.
                    sharedPreferences.edit().putBoolean(Utility.timeCountdownOn,false).commit();
                    sharedPreferences.edit().putLong(Utility.timeCountdown,0L);
                    if(sharedPreferences.getBoolean("timesup",false)) {
                        timer.setText("Time is up - check the pot");
                        timer.setTextSize(18);
                        tap.setVisibility(View.VISIBLE);
                        timerlayout.setVisibility(View.VISIBLE);
                    }else {
                        tap.setVisibility(View.GONE);
                        timerlayout.setVisibility(View.GONE);
                    }
                }


            }else {
                if(sharedPreferences.getBoolean("timesup",false)) {
                    timer.setText("Time is up - check the pot");
                    timer.setTextSize(18);
                    tap.setVisibility(View.VISIBLE);
                    timerlayout.setVisibility(View.VISIBLE);
                }else {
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


    /**
     * Measures the view at its parent's exact width with unbounded height to learn its full
     * height, starts it at 1 px and visible, then grows the height in step with the interpolated
     * time; at 1 it switches to WRAP_CONTENT so later content changes still resize it. The parent
     * must already be laid out, since its width is read.
     */
    public static void expand(final View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(((View) v.getParent()).getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        final int targetHeight = v.getMeasuredHeight();

        v.getLayoutParams().height = 1;
        v.setVisibility(View.VISIBLE);
        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                v.getLayoutParams().height = interpolatedTime == 1
                        ? ViewGroup.LayoutParams.WRAP_CONTENT
                        : (int) (targetHeight * interpolatedTime);
                v.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        // Duration is the height in dp used as milliseconds: 480 px at density 3.0 gives 160 ms.
        a.setDuration((int) (targetHeight / v.getContext().getResources().getDisplayMetrics().density));
        v.startAnimation(a);
    }

    /**
     * Shrinks from the last measured height toward 0 and sets GONE when interpolated time reaches
     * 1; the layout height stays at its last shrunk value, and expand remeasures before reopening.
     */
    public static void collapse(final View v) {
        final int initialHeight = v.getMeasuredHeight();
        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {

                if (interpolatedTime == 1) {
                    v.setVisibility(View.GONE);
                } else {
                    v.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
                    v.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };


        // Same timing rule as expand: height in px divided by density gives the duration in ms.
        a.setDuration((int) (initialHeight / v.getContext().getResources().getDisplayMetrics().density));
        v.startAnimation(a);
    }

    /**
     * Dispatches by comparing the clicked view with each row field; faq and community are
     * registered as listeners but match no branch here.
     */
    @Override
    public void onClick(View v) {

        if (v == youtube) {
            // for external link........
            String url = "https://www.youtube.com/channel/EXAMPLE_CHANNEL_ID/videos";
            openLink(url);


        } else if (v == facebook) {
            // for external link........
            String url = "https://www.facebook.com/ExampleBrand/";
            openLink(url);

        } else if (v == instagram) {
            // for external link........
            String url = "https://www.instagram.com/examplebrand/";
            openLink(url);

        } else if (v == twitter) {
            // for external link........
            String url = "https://twitter.com/ExampleBrand/";
            openLink(url);

        } else if (v == pinterest) {
            // for external link........
            String url = "https://www.pinterest.co.uk/examplebrand/";
            openLink(url);

        } else if (v == contactus) {
            //for external link.........
            String url = "https://www.brand-site.example/contact";
            openLink(url);

        } else if (v == shop) {
            String url = "https://www.brand-shop.example/";
            openLink(url);

        } else if (v == product_atglance) {
            //for external link...........
            String url = "https://www.brand-site.example/single-post/Brand-Products";
            openLink(url);

        } else if (v == blog) {
            //for external link........
            String url = "https://www.brand-site.example/blog";
            openLink(url);

        } else if (v == forum) {
            String url = "https://forum.brand-site.example/";
            openLink(url);

        } else if (v == share) {
            //for share intent......
            try {
                // Plain-text send intent carrying the store link, shown through a chooser; any
                // exception while starting it is ignored.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");

                String shareBody = "\nLet me recommend you this application.\n\nhttps://play.google.com/store/apps/details?id=com.eldetec\n\n";

                intent.putExtra(Intent.EXTRA_SUBJECT, "ExampleBrand");
                intent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(intent, "choose one"));
            } catch (Exception ignored) {

            }
        } else if (v == about_natural_probiotic) {
            String url = "https://www.brand-site.example/";
            openLink(url);
        }

    }


    /**
     * Hands the URL to whichever app handles ACTION_VIEW for the parsed URI.
     */
    private void openLink(String link) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(link));
        startActivity(intent);
    }

    /**
     * Counts down the given milliseconds with a tick each second, storing the remainder in
     * timeforNextActivity and showing hh:mm:ss; e.g. 3,725,000 ms gives 1 hour, 62 − 60 = 2
     * minutes and 3725 − 3720 = 5 seconds, shown as "01:02:05 hrs".
     */
    private void startTimer(long timerminute, final TextView timer) {
        new CountDownTimer(timerminute, 1000) {

            public void onTick(long millisUntilFinished) {

                timeforNextActivity = millisUntilFinished;
                // Minutes and seconds subtract the whole hours and minutes already counted, so
                // each field stays below 60.
                String countdown = String.format("%02d:%02d:%02d",
                        TimeUnit.MILLISECONDS.toHours(millisUntilFinished),
                        TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) -
                                TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millisUntilFinished)),
                        TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) -
                                TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished))
                                );
                timer.setText(countdown + " hrs");

            }

            public void onFinish() {
                timer.setText("TIME'S UP!!");
            }
        }.start();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Slides back in the direction opposite to the forward transitions.
        overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);

    }
}
