/*
 * Home screen that links to the other screens, shows a collapsible panel of social links, and
 * shows a countdown banner fed by a background service. User details, recipe choices and timer
 * state are kept in the "nps_pref" shared preferences; onCreate and onPostResume read them and
 * pass them on as intent extras. The broadcast receiver `br` is registered in onPostResume and
 * removed in onStop, and it updates the banner text from the service's broadcasts. If the activity
 * was started with any extras, onPostResume forwards the stored values to BuddyScreenActivity and
 * finishes instead of showing the banner. The `status` field records whether the social panel is
 * open, and expand and collapse animate the panel between its two states.
 */
package com.eldetec.activity;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.eldetec.R;
import com.eldetec.services.BroadcastService;
import com.eldetec.utils.ApiClient;
import com.eldetec.utils.Utility;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as the click listener only for the five social link rows, which onCreate registers with
 * `this`; every other view gets its own anonymous listener.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener {
    LinearLayout twitter, youtube, pinterest, facebook, instagram, socials_account_layout, timerlayout, footer;
    ImageView image, social_close, menu, social_open;
    RelativeLayout social;
    TextView lets_connect, see_overview, letsmakeit, tv_des, timer, tap;
    ScrollView nestedScrollView;
   public static CountDownTimer countDownTimer;
   /**
    * Read in onDestroy, where a non-zero value sets the "status" preference to true.
    */
   long millisUntilFinished;
    /**
     * Set to the remaining milliseconds on each startTimer tick and reset to 0 in onPostResume. It
     * is passed to AddtimerActivity as the "timer" extra.
     */
    long timeforNextActivity;
    /**
     * Loaded from preferences with "" as the default (pos defaults to 0), reloaded in
     * onPostResume, and forwarded unchanged as extras to the next screen.
     */
    String id, device_token, email, realtime, milk, starter, maker;
    int pos;
    ConstraintLayout cl_more;
    SharedPreferences sharedPreferences;
    /**
     * Message codes for mHandler. LOAD_QUESTION_SUCCESS is accepted but does nothing.
     */
    final private int SHOW_PROG_DIALOG = 0;
    final private int HIDE_PROG_DIALOG = 1;
    final private int LOAD_QUESTION_SUCCESS = 2;
    /**
     * Read only when showProgDialog builds the dialog, so it must be set before the
     * SHOW_PROG_DIALOG message is handled.
     */
    private String progress_dialog_msg = "";
    private ProgressDialog progress_dialog;
    /**
     * 0 means the social panel is closed and 1 means it is open. The shared toggle listeners read
     * it to choose between opendrop and closedrop.
     */
    int status = 0;
    /**
     * Holds the Utility.timeCountdownOn preference as read in the timer-off branch of
     * onPostResume.
     */
    Boolean firstTimerStatus = false;

    /**
     * Request code passed with the POST_NOTIFICATIONS request.
     */
    private int PERMISSION_REQUEST_CODE = 101;

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        cl_more = findViewById(R.id.cl_more);
        youtube = findViewById(R.id.youtube);
        facebook = findViewById(R.id.facebook);
        instagram = findViewById(R.id.instagram);
        twitter = findViewById(R.id.twitter);
        tv_des = findViewById(R.id.tv_des);
        pinterest = findViewById(R.id.pinterest);
        social = findViewById(R.id.social);
        image = findViewById(R.id.img);
        lets_connect = findViewById(R.id.lets_connect);
        social_close = findViewById(R.id.close_social);
        social_open = findViewById(R.id.open_social);
        see_overview = findViewById(R.id.see_overview);
        socials_account_layout = findViewById(R.id.social_account_layout);
        menu = findViewById(R.id.menu);
        letsmakeit = findViewById(R.id.lets_makeit);
        nestedScrollView = findViewById(R.id.nested);
         // footer is bound to the same view id as pinterest. opendrop requests focus on it after
         // scrolling.
         footer = findViewById(R.id.pinterest);
        timerlayout = findViewById(R.id.timerlayout);
        timer = findViewById(R.id.timer);
        tap = findViewById(R.id.tap);

        sharedPreferences = getApplicationContext().getSharedPreferences("nps_pref", 0); // 0 - for private mode


        // A missing key gives "" (or 0 for pos), and those defaults are forwarded as they are.
        id = sharedPreferences.getString("id", "");
        device_token = sharedPreferences.getString("device_token", "");
        email = sharedPreferences.getString("email", "");
        realtime = sharedPreferences.getString("time", "");
        milk = sharedPreferences.getString("milk", "");
        starter = sharedPreferences.getString("starter", "");
        maker = sharedPreferences.getString("maker", "");
        pos = sharedPreferences.getInt("pos", 0);


        youtube.setOnClickListener(this);
        facebook.setOnClickListener(this);
        instagram.setOnClickListener(this);
        twitter.setOnClickListener(this);
        pinterest.setOnClickListener(this);

        System.out.println("oncreate called");
        // Logs every extra key and value of the launch intent, writing "NULL" for null values.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            for (String key : bundle.keySet()) {

                Log.e("TAG", key + " : " + (bundle.get(key) != null ? bundle.get(key) : "NULL"));
            }
        }

        // Below API 33 checkPermission always returns true, so a request is made only on API 33
        // and above when the permission has not been granted.
        if (!checkPermission()) {
            requestPermission();
        }

        letsmakeit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, LetsMakeitFirstActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
            }
        });

        see_overview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, OverviewActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
            }
        });

        menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, MenuActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
            }
        });
        // social, image and lets_connect all toggle the panel using `status`, while social_open
        // and social_close always force one direction.
        social.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (status < 1) {

                    opendrop();
                } else {
                    closedrop();

                }
            }
        });

        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (status < 1) {

                    opendrop();
                } else {
                    closedrop();

                }
            }
        });

        lets_connect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (status < 1) {

                    opendrop();
                } else {
                    closedrop();

                }


            }
        });


        social_open.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                opendrop();
            }
        });

        social_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closedrop();
            }
        });

        // Acts only when a countdown ending time has been stored and "timesup" is true. While time
        // remains it opens AddtimerActivity, and once time has run out it resets the flow to
        // BuddyScreenActivity.
        timerlayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Utility.timeCountdown holds an absolute ending time in epoch milliseconds, and 0
                // means no timer is stored.
                Long endingTime = sharedPreferences.getLong(Utility.timeCountdown, 0);

                if (endingTime > 0) {
                    if(sharedPreferences.getBoolean("timesup",false))
                    {

                    // Example: with an ending time of 5,000,000 and a current time of 4,970,000,
                    // 30,000 ms remain, so AddtimerActivity opens with count 6.
                    Long getRemainingTime = endingTime - new Date().getTime();
                    Log.e("TAG", "onPostResume: " + getRemainingTime / 1000);
                    if (getRemainingTime > 0) {
                        Intent intent = new Intent(MainActivity.this, AddtimerActivity.class);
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
                        // commit writes to storage synchronously, so "timesup" is already false
                        // when BuddyScreenActivity reads preferences.
                        sharedPreferences.edit().putBoolean("timesup", false).commit();

                        Intent intent = new Intent(MainActivity.this, BuddyScreenActivity.class);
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
                        // CLEAR_TASK together with NEW_TASK clears the existing task, so
                        // BuddyScreenActivity starts as the only activity. finish also ends this
                        // instance at once.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        finish();
                    }
                }
                }
            }
        });


    }

    /**
     * Sends the request only on API 33 (TIRAMISU) and above, where POST_NOTIFICATIONS is a runtime
     * permission.
     */
    private void requestPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {

            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.POST_NOTIFICATIONS}, PERMISSION_REQUEST_CODE);

        }
    }

    /**
     * Returns true on any API below 33, because there the permission does not have to be granted
     * at runtime.
     */
    private boolean checkPermission() {
        return (Build.VERSION.SDK_INT < 33 || ContextCompat.checkSelfPermission(this,
                Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED);
    }

    private static final String CHANNEL_ID = "complete";

    /**
     * Shows an alert that cannot be dismissed by tapping outside or pressing back; only its OK
     * button closes it.
     */
    private void notifyNotification() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle("Yogurt App");
        alertDialog.setCancelable(false);
        alertDialog.setMessage("Action has been already taken.");

        alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();


            }
        });
        alertDialog.show();
    }

    /**
     * Logs each extra of the given intent and logs nothing when the intent has no extras.
     */
    public static void intentToString(Intent intent) {
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            for (String key : bundle.keySet()) {

                Log.e("TAG", key + " : " + (bundle.get(key) != null ? bundle.get(key) : "NULL"));
            }
        }
    }


    @Override
    protected void onPostResume() {

        super.onPostResume();

        Intent intent = getIntent();
        // Any extras trigger the redirect, whatever their keys. The title, body and startTimer
        // values are only logged.
        if (intent.getExtras() != null) {

            String title = intent.getExtras().getString("title");
            String title1 = intent.getExtras().getString("title1");

            String body = intent.getExtras().getString("body");
            String body1 = intent.getExtras().getString("body1");

            Log.e("TAG", "onPostResume: title: " + title + " Body " + body);
            Log.e("TAG", "onPostResume: title: " + title1 + " Body " + body1);
            Log.e("TAG", "onPostResume: new key : " + intent.getExtras().getBundle("startTimer"));
            Log.e("TAG", "init: Notification::" + intent.getExtras().getString("startTimer"));


            // Re-reads preferences so the forwarded values include anything changed after
            // onCreate.
            sharedPreferences = getApplicationContext().getSharedPreferences("nps_pref", 0); // 0 - for private mode

            id = sharedPreferences.getString("id", "");
            device_token = sharedPreferences.getString("device_token", "");
            email = sharedPreferences.getString("email", "");
            realtime = sharedPreferences.getString("time", "");
            milk = sharedPreferences.getString("milk", "");
            starter = sharedPreferences.getString("starter", "");
            maker = sharedPreferences.getString("maker", "");
            pos = sharedPreferences.getInt("pos", 0);

            Intent intent1 = new Intent(MainActivity.this, BuddyScreenActivity.class);
            intent1.putExtra("id", id);
            intent1.putExtra("device_token", device_token);
            intent1.putExtra("email", email);
            intent1.putExtra("timer", 0);
            intent1.putExtra("milk", milk);
            intent1.putExtra("starter", starter);
            intent1.putExtra("maker", maker);
            intent1.putExtra("pos", pos);
            intent1.putExtra("count", 6);
            intent1.putExtra("isSecondTimer", true);


            startActivity(intent1);
            // Finishing right after starting the next screen removes this screen from the back
            // stack.
            finish();

        } else {
            // The receiver registered here is removed in onStop, so each resume and stop form a
            // matching pair. The three-argument form with the export flag is used on API 26 and
            // above, and the two-argument form below that.
            timeforNextActivity = 0;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                registerReceiver(br, new IntentFilter("com.eldetec.services.countdown_br"), Context.RECEIVER_EXPORTED);
            } else {
                registerReceiver(br, new IntentFilter("com.eldetec.services.countdown_br"));
            }

            firstTimerStatus = sharedPreferences.getBoolean(Utility.timeCountdownOn, false);
            // Runs only when a countdown was marked as on. Otherwise both banner views are hidden.
            if (firstTimerStatus) {

                Long endingTime = sharedPreferences.getLong(Utility.timeCountdown, 0L);

                if (endingTime > 0) {
                    // Remaining milliseconds. Example: an ending time of 1,090,500 at a current
                    // time of 1,000,000 gives 90,500 ms, which integer division turns into 90
                    // seconds for the service. Math.toIntExact throws ArithmeticException if the
                    // seconds value does not fit in an int.
                    Long getRemainingTime = endingTime - new Date().getTime();
                    Log.e("TAG", "onPostResume: " + getRemainingTime / 1000);
                    if (getRemainingTime > 0) {
                        Log.e("TAG", "onPostResume: start");
                        Intent intent1 = new Intent(MainActivity.this, BroadcastService.class);

                        intent1.putExtra("time", Math.toIntExact(getRemainingTime / 1000));

                        startService(intent1);
                    } else {


                        // The timer has expired, so the on flag is cleared with a synchronous
                        // commit.
                        sharedPreferences.edit().putBoolean(Utility.timeCountdownOn, false).commit();
                        sharedPreferences.edit().putLong(Utility.timeCountdown, 0l);
                        // Whether the "time is up" banner shows depends only on the "timesup"
                        // flag, not on the expired timer.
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

                    // The timer is flagged on but has no stored ending time, so again only
                    // "timesup" decides whether the banner shows.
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
    }

    @Override
    protected void onStart() {
        super.onStart();

        System.out.println("start called");
    }


    /**
     * Swaps the open and close icons, animates the panel shut, and marks it closed so the next
     * toggle opens it.
     */
    private void closedrop() {
        social_open.setVisibility(View.VISIBLE);
        social_close.setVisibility(View.GONE);
        collapse(socials_account_layout);
        status = 0;
    }

    /**
     * Shows the close icon, animates the panel open, and marks it open. The scroll to the bottom
     * is posted to run 300 ms later.
     */
    private void opendrop() {
        social_open.setVisibility(View.GONE);
        social_close.setVisibility(View.VISIBLE);
        expand(socials_account_layout);
        // A Handler built with no Looper argument uses the calling thread's Looper, which here is
        // the main thread, so the delayed scroll runs on the UI thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                nestedScrollView.scrollTo(0, nestedScrollView.getBottom());
                nestedScrollView.setScrollY(nestedScrollView.getMaxScrollAmount());
                footer.requestFocus();
            }
        }, 300);

        status = 1;
    }


    @Override
    public void onClick(View v) {
        if (v == youtube) {
            String url = "https://www.youtube.com/channel/UC6zTN7MU57uspzOXa18s7Ew/videos";
            openLink(url);

        } else if (v == facebook) {
            String url = "https://www.facebook.com/EldeTec/";
            openLink(url);
        } else if (v == instagram) {
            openLink("https://www.instagram.com/eldetec/");
        } else if (v == twitter) {

            String url = "https://twitter.com/EldeTec/";
            openLink(url);

        } else {
            String url = "https://www.pinterest.co.uk/eldetec/";
            openLink(url);

        }
    }

    /**
     * Asks the system to open the URL with whatever app handles ACTION_VIEW. startActivity throws
     * ActivityNotFoundException if no app can handle it.
     */
    private void openLink(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);

        intent.setData(Uri.parse(url));


        startActivity(intent);
    }


    /**
     * Measures the view at its parent's exact width with unlimited height to find its full content
     * height. It then grows the view from 1 px to that height over time. The duration is the
     * height in dp taken as milliseconds: 300 px at density 2.0 gives 150 ms.
     */
    public static void expand(final View v) {

        v.measure(View.MeasureSpec.makeMeasureSpec(((View) v.getParent()).getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        final int targetHeight = v.getMeasuredHeight();


        // The height is set to 1 before the view becomes visible, so the first frame shows the
        // panel almost closed instead of at full size.
        v.getLayoutParams().height = 1;
        v.setVisibility(View.VISIBLE);
        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {

                // On the last frame the height switches to WRAP_CONTENT, so the open panel can
                // resize when its content changes. Before that, for example, a 200 px target at
                // 0.5 is drawn at 100 px.
                v.getLayoutParams().height = interpolatedTime == 1
                        ? ViewGroup.LayoutParams.WRAP_CONTENT
                        : (int) (targetHeight * interpolatedTime);
                v.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                // Tells the animation system that this animation changes the view's layout bounds.
                return true;
            }
        };


        a.setDuration((int) (targetHeight / v.getContext().getResources().getDisplayMetrics().density));
        v.startAnimation(a);
    }

    /**
     * Shrinks the view from its current measured height down to 0 and then hides it with GONE. The
     * view must already have been measured, or the initial height is 0 and the animation lasts 0
     * ms.
     */
    public static void collapse(final View v) {
        final int initialHeight = v.getMeasuredHeight();

        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                if (interpolatedTime == 1) {
                    v.setVisibility(View.GONE);
                } else {
                    // Example: an initial height of 400 px at interpolated time 0.25 gives 400 -
                    // 100 = 300 px.
                    v.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
                    v.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        // Collapse speed of 1dp/ms
        a.setDuration((int) (initialHeight / v.getContext().getResources().getDisplayMetrics().density));
        v.startAnimation(a);
    }

    /**
     * Returns a countdown that has already started, lasting `difference` ms and ticking once per
     * second. Each tick stores the remaining time and shows it as hh:mm:ss. When it finishes it
     * opens NotificationReminderActivity and ends this screen.
     */
    private CountDownTimer startTimer(int difference, final TextView timer) {
        return new CountDownTimer(difference, 1000) {
            @Override
            public void onTick(long milliseconds) {
                timeforNextActivity = milliseconds;
                // Example: 3,725,000 ms gives 1 hour, 62 - 60 = 2 minutes and 3725 - 3720 = 5
                // seconds, which is shown as "01:02:05 hrs".
                String hms = String.format("%02d:%02d:%02d", TimeUnit.MILLISECONDS.toHours(milliseconds),
                        TimeUnit.MILLISECONDS.toMinutes(milliseconds) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(milliseconds)),
                        TimeUnit.MILLISECONDS.toSeconds(milliseconds) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(milliseconds)));

                timer.setText(hms + " hrs");
            }

            @Override
            public void onFinish() {
                timer.setText("TIME'S UP!!");
                Intent intent1 = new Intent(MainActivity.this, NotificationReminderActivity.class);
                intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent1);
                finish();
            }
        }.start();
    }

    /**
     * Builds a new dialog on every call and replaces the reference to any earlier one. Exceptions
     * thrown while showing it are printed and then ignored.
     */
    private void showProgDialog() {
        progress_dialog = null;
        try {
            progress_dialog = new ProgressDialog(this, ProgressDialog.THEME_HOLO_LIGHT);
            progress_dialog.setMessage(progress_dialog_msg);
            progress_dialog.setCancelable(false);
            progress_dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void hideProgDialog() {
        try {
            // Does nothing if no dialog was created or the dialog is already hidden.
            if (progress_dialog != null && progress_dialog.isShowing()) {
                progress_dialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Built when the activity is constructed, on the main thread, so dialog work runs on the UI
     * thread. Returning false lets Handler's own handleMessage also run, and that method does
     * nothing by default.
     */
    Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {

                case SHOW_PROG_DIALOG:
                    showProgDialog();
                    break;

                case HIDE_PROG_DIALOG:
                    hideProgDialog();
                    break;
                case LOAD_QUESTION_SUCCESS:
                    break;
            }
            return false;
        }
    });

    /**
     * Sends the stored id to the status endpoint and adjusts the banner, BroadcastService and the
     * timer preferences from the reply. The SHOW message is queued rather than handled at once, so
     * progress_dialog_msg is already "loading..." when the dialog is built.
     */
    private void checkTimerApi() {
        mHandler.sendEmptyMessage(SHOW_PROG_DIALOG);
        progress_dialog_msg = "loading...";
        ApiClient.getApiInterface().getStatus("yogurt/?id=" + id).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                mHandler.sendEmptyMessage(HIDE_PROG_DIALOG);

                JSONObject jsonObjectRaw = null,
                        jsonObjectDetail = null;

                try {
                    // The reply is expected to be JSON with a boolean "status" and, when that is
                    // true, a "details.time" value in seconds. If the body is missing or cannot be
                    // parsed, the error is caught by the handlers below.
                    jsonObjectRaw = new JSONObject(response.body());
                    if (jsonObjectRaw.getBoolean("status")) {
                        timerlayout.setVisibility(View.VISIBLE);
                        tap.setVisibility(View.GONE);
                        jsonObjectDetail = jsonObjectRaw.getJSONObject("details");
                        int timeInSeconds = jsonObjectDetail.getInt("time");

                        // In both branches the running service is stopped and restarted with the
                        // server's remaining seconds, and the receiver is registered. A true
                        // "status" preference, which onDestroy sets, is also cleared here.
                        if (sharedPreferences.getBoolean("status", false)) {
                            MainActivity.this.stopService(new Intent(MainActivity.this, BroadcastService.class));
                            Intent intent = new Intent(MainActivity.this, BroadcastService.class);
                            intent.putExtra("time", timeInSeconds);
                            MainActivity.this.startService(intent);


                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                registerReceiver(br, new IntentFilter("com.eldetec.services.countdown_br"), Context.RECEIVER_EXPORTED);
                            } else {
                                registerReceiver(br, new IntentFilter("com.eldetec.services.countdown_br"));
                            }
                            sharedPreferences.edit().putBoolean("status", false).commit();
                        } else {
                            MainActivity.this.stopService(new Intent(MainActivity.this, BroadcastService.class));
                            Intent intent = new Intent(MainActivity.this, BroadcastService.class);
                            intent.putExtra("time", timeInSeconds);
                            MainActivity.this.startService(intent);

                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                registerReceiver(br, new IntentFilter("com.eldetec.services.countdown_br"), Context.RECEIVER_EXPORTED);
                            } else {
                                registerReceiver(br, new IntentFilter("com.eldetec.services.countdown_br"));
                            }
                        }
                    } else {

                        // The server reports no running timer. The service is stopped and the
                        // banner is shown with its tap hint, then hidden again if the stored flags
                        // say the timer was stopped or the current process has ended.
                        if (sharedPreferences.getBoolean("status", false)) {
                            MainActivity.this.stopService(new Intent(MainActivity.this, BroadcastService.class));

                            timerlayout.setVisibility(View.VISIBLE);
                            tap.setVisibility(View.VISIBLE);

                            sharedPreferences.edit().putBoolean("status", false).commit();

                            // if time is stopped

                            if (sharedPreferences.getBoolean("fullystopped", false)) {
                                timerlayout.setVisibility(View.GONE);
                                tap.setVisibility(View.GONE);

                            }


                            // count says which process is current. The banner is hidden only when
                            // that same process is marked as ended.
                            if (sharedPreferences.getBoolean("process1end", false) && sharedPreferences.getInt("count", 0) == 1) {
                                timerlayout.setVisibility(View.GONE);
                                tap.setVisibility(View.GONE);
                            }

                            if (sharedPreferences.getBoolean("process2end", false) && sharedPreferences.getInt("count", 0) == 2) {
                                timerlayout.setVisibility(View.GONE);
                                tap.setVisibility(View.GONE);

                            }


                            // These reads default to true, so a missing start key still marks its
                            // process as ended and sets "timerend" and "timesup". In this branch
                            // the end flags are written after the hide checks above, so those
                            // checks saw the earlier values.
                            if (sharedPreferences.getBoolean("startprocess2", true)) {
                                sharedPreferences.edit().putBoolean("process2end", true).commit();
                                sharedPreferences.edit().putBoolean("timerend", true).commit();
                                sharedPreferences.edit().putBoolean("timesup", true).commit();

                            }
                            if (sharedPreferences.getBoolean("startprocess1", true)) {
                                sharedPreferences.edit().putBoolean("process1end", true).commit();
                                sharedPreferences.edit().putBoolean("timerend", true).commit();
                                sharedPreferences.edit().putBoolean("timesup", true).commit();

                            }
                        } else {

                            MainActivity.this.stopService(new Intent(MainActivity.this, BroadcastService.class));

                            timerlayout.setVisibility(View.VISIBLE);
                            tap.setVisibility(View.VISIBLE);

                            // Here the end flags are written before the hide checks below, so
                            // those checks see the values just committed.
                            if (sharedPreferences.getBoolean("startprocess2", true)) {
                                sharedPreferences.edit().putBoolean("process2end", true).commit();
                                sharedPreferences.edit().putBoolean("timerend", true).commit();
                                sharedPreferences.edit().putBoolean("timesup", true).commit();
                            }
                            if (sharedPreferences.getBoolean("startprocess1", true)) {
                                sharedPreferences.edit().putBoolean("process1end", true).commit();
                                sharedPreferences.edit().putBoolean("timerend", true).commit();
                                sharedPreferences.edit().putBoolean("timesup", true).commit();

                            }

                            // if time is stopped

                            if (sharedPreferences.getBoolean("fullystopped", false)) {
                                timerlayout.setVisibility(View.GONE);
                                tap.setVisibility(View.GONE);

                            }

                            if (sharedPreferences.getBoolean("process1end", false) && sharedPreferences.getInt("count", 0) == 1) {
                                timerlayout.setVisibility(View.GONE);
                                tap.setVisibility(View.GONE);
                            }

                            if (sharedPreferences.getBoolean("process2end", false) && sharedPreferences.getInt("count", 0) == 2) {
                                timerlayout.setVisibility(View.GONE);
                                tap.setVisibility(View.GONE);

                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                mHandler.sendEmptyMessage(HIDE_PROG_DIALOG);
                Log.e("TAG", "onFailure: " + t.getLocalizedMessage());
                Toast.makeText(MainActivity.this, "" + t.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Updates the banner from BroadcastService countdown broadcasts. "countdown" holds the text to
     * show, and a "time" of 0 means the countdown has finished.
     */
    private BroadcastReceiver br = new BroadcastReceiver() {

        @Override
        public void onReceive(Context c, Intent intent) {
            if (intent.getExtras() != null) {

                // getLongExtra returns 0 when "time" is absent, so any broadcast that has extras
                // but no "time" is treated as time being up.
                long ms = intent.getLongExtra("time", 0);


                Log.e("TAG", "onReceive: timerlayout visible");
                timerlayout.setVisibility(View.VISIBLE);


                String received = intent.getStringExtra("countdown");
                timer.setText(received);
                if (ms == 0) {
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
        try {
            unregisterReceiver(br);
            System.out.println("stop called");
        } catch (Exception ignored) {

        }
    }

    @Override
    protected void onDestroy() {


        super.onDestroy();

        System.out.println("destroy called");

        if (millisUntilFinished != 0) {
            SharedPreferences sharedPref = this.getSharedPreferences("nps_pref", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putBoolean("status", true);
            editor.commit();
        }
        stopService(new Intent(MainActivity.this, BroadcastService.class));

        System.out.println("status true called");
    }

}
