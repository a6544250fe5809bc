/*
 * Guides the user through seven preparation steps. The step number lives in count, the ViewFlipper
 * page sits at count - 1, and the texts, progress bar, buttons and embedded video are kept in step
 * by changeStep together with the per-step switches inside the player's onReady listener. Step six
 * starts or cancels an incubation countdown: startTimerApi posts the recipe to the server, then
 * either starts BroadcastService with the duration in seconds and stores the end time in shared
 * preferences, or stops the service and clears that state. While the activity is resumed, a
 * receiver shows the service's countdown broadcasts and opens BuddyScreenActivity when they report
 * zero. onPostResume restarts the service from the stored end time whenever that end time is still
 * ahead.
 */
package com.eldetec.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.eldetec.R;
import com.eldetec.model.StartProcessModel;
import com.eldetec.services.BroadcastService;
import com.eldetec.utils.ApiClient;
import com.eldetec.utils.Utility;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;

import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class StartProcessActivity extends AppCompatActivity {

    TextView first_text, second_text, timerr, timer, start_timer, tap;
    TextView first_next, next, back, lets_makeit, contact_us, title, order_starter, progress_text;
    ViewFlipper flipper;
    /**
     * Drawable ids for the seven flipper pages, one per step. onCreate chooses them from milk, pos
     * and maker, and the id at index i is shown at step i + 1.
     */
    int[] images;
    ImageView image;
    ProgressBar progressBar;
    /**
     * Current step, from 1 to 7. Each navigation click changes it by one before acting, and the
     * value 8, reached from step 7, leaves for MainActivity. It must stay equal to the flipper's
     * displayed child plus one, because the click handlers move both together and never read the
     * flipper back.
     */
    int count = 1;
    ImageView backActivity;
    YouTubePlayerView youTubePlayerView;
    /**
     * Remaining milliseconds last reported by each local CountDownTimer overload.
     * timeforNextActivity is zeroed on every resume, and it is the value the timer strip click
     * forwards to AddtimerActivity.
     */
    long timeforNextActivity, timeforBackActivity;
    /**
     * Opened in onCreate on the "nps_pref" file. It holds the server id, device token, email and
     * the countdown state that this screen reads and writes: the Utility.timeCountdown end time in
     * epoch milliseconds and the Utility.timeCountdownOn flag.
     */
    SharedPreferences sharedPreferences;
    String milk;
    String starter;
    String maker;
    /**
     * Comes from the intent. onCreate compares it with 10 to pick the fourth step's image, it is
     * forwarded to the next screens, and it is stored after a successful request.
     */
    int pos;
    /**
     * time is the incubation length in whole hours. time2 is saved as Utility.secondTimerLimit
     * when a countdown starts. Both default to 0 when the intent lacks them.
     */
    int time, time2;
    String makertype;
    /**
     * Email sent with the request. The dialog sets it from its first field, and the cancel path
     * resets it to an empty string before asking.
     */
    String mail = "", remail;
    EditText email, re_email;
    /**
     * Cached copy of Utility.timeCountdownOn. Every use first re-reads it from preferences, so the
     * preference decides, not an older value held here.
     */
    boolean status = false;
    LinearLayout timerlayout;
    /**
     * Last "time" value received from a countdown broadcast. A nonzero value makes a new countdown
     * start stop the running service first.
     */
    long counter;
    int startStep;
    private ProgressDialog progress_dialog;
    /**
     * what-codes for mHandler. Its callback acts on SHOW_PROG_DIALOG and HIDE_PROG_DIALOG.
     */
    private final int SHOW_PROG_DIALOG = 0;
    private final int HIDE_PROG_DIALOG = 1;
    private final int LOAD_QUESTION_SUCCESS = 2;
    private String progress_dialog_msg = "";
    /**
     * Read from the "timer" extra in onCreate; 0 when the extra is absent.
     */
    long timer1;
    /**
     * Static, so every instance of this activity shares it. The Let's Enjoy exit cancels it when
     * it is set.
     */
    public static CountDownTimer countDownTimer;
    /**
     * Holds the timer started by startTimer(long, TextView).
     */
    CountDownTimer countDownTimer2;

    /**
     * Binds the views, reads the recipe extras, builds one flipper page per step and wires the
     * timer controls. Step navigation is wired only later, once the YouTube player is ready,
     * because those listeners need the player instance.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start_process);


        first_next = findViewById(R.id.next_first1);
        next = findViewById(R.id.next1);
        back = findViewById(R.id.back1);
        lets_makeit = findViewById(R.id.lets_makeit1);
        backActivity = findViewById(R.id.backactivity1);
        first_text = findViewById(R.id.first_text);
        second_text = findViewById(R.id.second_text);
        progressBar = findViewById(R.id.progress_limit_process);
        title = findViewById(R.id.txt_title);
        flipper = findViewById(R.id.flipper);
        timer = findViewById(R.id.time);
        start_timer = findViewById(R.id.start_timer);
        tap = findViewById(R.id.tap);
        timerlayout = findViewById(R.id.timerlayout);
        timerr = findViewById(R.id.timerr);

        timer1 = getIntent().getLongExtra("timer", 0);
        youTubePlayerView = findViewById(R.id.youtube_player_view);
        // Registers the player view as a lifecycle observer, so it receives this activity's
        // lifecycle events without manual forwarding.
        getLifecycle().addObserver(youTubePlayerView);

        sharedPreferences = getApplicationContext().getSharedPreferences("nps_pref", 0); // 0 - for private mode

        // Tapping the countdown strip acts only while an end time is stored and "timesup" is set;
        // startTimerApi sets "timesup" when a countdown starts. With time left it opens
        // AddtimerActivity as step 6. Once the end time has passed it clears "timesup" and
        // restarts the task at BuddyScreenActivity.
        timerlayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Long time = sharedPreferences.getLong(Utility.timeCountdown, 0);
                if (time > 0 && sharedPreferences.getBoolean("timesup",false)) {
                    // Milliseconds until the stored end time. For example, an end time 90,000 ms
                    // ahead gives remain 90000 and logs 90.
                    Long remain = time - new Date().getTime();
                    Log.e("TAG", "onPostResume: " + (remain / (1000)));
                    if (remain > 0) {
                        Intent intent = new Intent(StartProcessActivity.this, AddtimerActivity.class);
                        intent.putExtra("id", sharedPreferences.getString("id", ""));
                        intent.putExtra("device_token", sharedPreferences.getString("device_token", ""));
                        intent.putExtra("email", sharedPreferences.getString("email", ""));
                        // onPostResume resets timeforNextActivity to 0, and only the ticking of
                        // the startTimer(long, TextView) countdown changes it after that.
                        intent.putExtra("timer", timeforNextActivity);
                        intent.putExtra("milk", milk);
                        intent.putExtra("starter", starter);
                        intent.putExtra("maker", maker);
                        intent.putExtra("pos", pos);
                        intent.putExtra("count", 6);
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
                    } else {
                        sharedPreferences.edit().putBoolean("timesup",false).commit();
                        Intent intent = new Intent(StartProcessActivity.this, BuddyScreenActivity.class);
                        intent.putExtra("id", sharedPreferences.getString("id", ""));
                        intent.putExtra("device_token", sharedPreferences.getString("device_token", ""));
                        intent.putExtra("email", sharedPreferences.getString("email", ""));
                        intent.putExtra("timer", 0);
                        intent.putExtra("milk", milk);
                        intent.putExtra("starter", starter);
                        intent.putExtra("maker", maker);
                        intent.putExtra("pos", pos);
                        intent.putExtra("count", 6);
                        intent.putExtra("isSecondTimer",true);
                        // Clearing the task and finishing leaves BuddyScreenActivity as the only
                        // screen, opened with timer 0 and isSecondTimer true.
                        startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                        finish();
                    }
                }
            }
        });

        // The start button both starts and cancels. If a countdown is already on, it asks for
        // confirmation and then calls startTimerApi, which still sees the flag set and sends the
        // cancel request. Otherwise the email dialog collects an address first.
        start_timer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                status = sharedPreferences.getBoolean(Utility.timeCountdownOn, false);
                if (status) {
                    // The cancel request therefore carries an empty email, not the address used
                    // for the last start.
                    mail = "";
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(StartProcessActivity.this);
                    alertDialogBuilder.setTitle("Yogurt App");
                    alertDialogBuilder.setCancelable(false);
                    alertDialogBuilder.setMessage("Do you want to cancel current timer?");
                    alertDialogBuilder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel(); // Closes the dialog
                        }
                    });

                    // YES sends the cancel request; NO only closes the dialog, and the countdown
                    // keeps running.
                    alertDialogBuilder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            startTimerApi();
                        }
                    });

                    alertDialogBuilder.show();
                } else {
                    showDialog(view);
                }

            }
        });

        // milk and maker are dereferenced without null checks below and in changeStep, so callers
        // must supply them. starter is dereferenced when step 4 is shown.
        milk = getIntent().getStringExtra("milk");
        starter = getIntent().getStringExtra("starter");
        maker = getIntent().getStringExtra("maker");
        makertype = getIntent().getStringExtra("makertype");
        // time is whole hours. startTimerApi later converts it to seconds for the service and to
        // milliseconds for the stored end time.
        time = getIntent().getIntExtra("time", 0);
        time2 = getIntent().getIntExtra("time2", 0);
        pos = getIntent().getIntExtra("pos", 0);
        // startStep is the step to open at. 0 leaves count at its initial 1.
        startStep = getIntent().getIntExtra("count", 0);
        // Picks the seven page images. The milk type fixes the second and third images, and pos
        // (below, equal to or above 10) fixes the fourth. For the fifth, dairy milk with
        // "Traditional jar" gets fifth_p, while every other maker and all non-dairy milk get
        // fifth_pfe. For example, Dairy Milk with pos 10 and Flask jar gives fourth_pvegan and
        // fifth_pfe.
        if (milk.equalsIgnoreCase("Dairy Milk")) {
            if (pos < 10) {
                if (maker.equalsIgnoreCase("Traditional jar")) {
                    images = new int[]{R.drawable.first_p, R.drawable.second_p, R.drawable.third_p, R.drawable.fourth_p, R.drawable.fifth_p, R.drawable.sixth_p, R.drawable.seventh_p};
                } else if (maker.equalsIgnoreCase("Flask jar")) {
                    images = new int[]{R.drawable.first_p, R.drawable.second_p, R.drawable.third_p, R.drawable.fourth_p, R.drawable.fifth_pfe, R.drawable.sixth_p, R.drawable.seventh_p};
                } else {
                    images = new int[]{R.drawable.first_p, R.drawable.second_p, R.drawable.third_p, R.drawable.fourth_p, R.drawable.fifth_pfe, R.drawable.sixth_p, R.drawable.seventh_p};
                }
            } else if (pos == 10) {
                if (maker.equalsIgnoreCase("Traditional jar")) {
                    images = new int[]{R.drawable.first_p, R.drawable.second_p, R.drawable.third_p, R.drawable.fourth_pvegan, R.drawable.fifth_p, R.drawable.sixth_p, R.drawable.seventh_p};
                } else if (maker.equalsIgnoreCase("Flask jar")) {
                    images = new int[]{R.drawable.first_p, R.drawable.second_p, R.drawable.third_p, R.drawable.fourth_pvegan, R.drawable.fifth_pfe, R.drawable.sixth_p, R.drawable.seventh_p};
                } else {
                    images = new int[]{R.drawable.first_p, R.drawable.second_p, R.drawable.third_p, R.drawable.fourth_pvegan, R.drawable.fifth_pfe, R.drawable.sixth_p, R.drawable.seventh_p};
                }
            } else {
                if (maker.equalsIgnoreCase("Traditional jar")) {
                    images = new int[]{R.drawable.first_p, R.drawable.second_p, R.drawable.third_p, R.drawable.fourth_pready, R.drawable.fifth_p, R.drawable.sixth_p, R.drawable.seventh_p};
                } else if (maker.equalsIgnoreCase("Flask jar")) {
                    images = new int[]{R.drawable.first_p, R.drawable.second_p, R.drawable.third_p, R.drawable.fourth_pready, R.drawable.fifth_pfe, R.drawable.sixth_p, R.drawable.seventh_p};
                } else {
                    images = new int[]{R.drawable.first_p, R.drawable.second_p, R.drawable.third_p, R.drawable.fourth_pready, R.drawable.fifth_pfe, R.drawable.sixth_p, R.drawable.seventh_p};
                }
            }
        } else {
            if (pos < 10) {
                if (maker.equalsIgnoreCase("Flask jar")) {
                    images = new int[]{R.drawable.first_p, R.drawable.second, R.drawable.third_pvm, R.drawable.fourth_p, R.drawable.fifth_pfe, R.drawable.sixth_p, R.drawable.seventh_p};

                } else {
                    images = new int[]{R.drawable.first_p, R.drawable.second, R.drawable.third_pvm, R.drawable.fourth_p, R.drawable.fifth_pfe, R.drawable.sixth_p, R.drawable.seventh_p};
                }
            } else if (pos == 10) {
                if (maker.equalsIgnoreCase("Flask jar")) {
                    images = new int[]{R.drawable.first_p, R.drawable.second, R.drawable.third_pvm, R.drawable.fourth_pvegan, R.drawable.fifth_pfe, R.drawable.sixth_p, R.drawable.seventh_p};

                } else {
                    images = new int[]{R.drawable.first_p, R.drawable.second, R.drawable.third_pvm, R.drawable.fourth_pvegan, R.drawable.fifth_pfe, R.drawable.sixth_p, R.drawable.seventh_p};
                }
            } else {
                if (maker.equalsIgnoreCase("Flask jar")) {
                    images = new int[]{R.drawable.first_p, R.drawable.second, R.drawable.third_pvm, R.drawable.fourth_pready, R.drawable.fifth_pfe, R.drawable.sixth_p, R.drawable.seventh_p};

                } else {
                    images = new int[]{R.drawable.first_p, R.drawable.second, R.drawable.third_pvm, R.drawable.fourth_pready, R.drawable.fifth_pfe, R.drawable.sixth_p, R.drawable.seventh_p};
                }
            }
        }
        // Adds one ImageView per id in array order, so flipper child i is step i + 1.
        // setDisplayedChild(count - 1) and the showNext/showPrevious calls rely on this order.
        for (int image : images) {
            ImageView imageView = new ImageView(this);
            imageView.setBackgroundResource(image);
            flipper.addView(imageView);
        }
        // onBackPressed already applies the left-to-right slide, and it is applied once more here
        // after that call.
        backActivity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StartProcessActivity.this.onBackPressed();
                overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
            }
        });

        // All step navigation lives in onReady because every step change needs the YouTubePlayer
        // passed in here. Until the player reports ready, this class sets no listeners on
        // first_next, next or back.
        youTubePlayerView.addYouTubePlayerListener(new AbstractYouTubePlayerListener() {
            @Override
            public void onReady(YouTubePlayer youTubePlayer) {
                super.onReady(youTubePlayer);
                // A nonzero "count" extra jumps straight to that step. The flipper is positioned
                // with setDisplayedChild rather than animated, and the top back arrow is hidden
                // for every resumed step. A value outside 1 to 7 sets count without matching any
                // case.
                if (startStep != 0) {
                    count = startStep;


                    // Steps 2 and 5, and step 3 for dairy milk, load their video by id from string
                    // resources at 0 seconds and play it muted. The other steps hide the player
                    // and pause it.
                    switch (count) {
                        case 1:
                            youTubePlayerView.setVisibility(View.GONE);
                            youTubePlayer.pause();
                            changeStep(count);
                            flipper.setDisplayedChild(count - 1);
                            backActivity.setVisibility(View.GONE);
                            break;
                        case 2:
                            youTubePlayerView.setVisibility(View.VISIBLE);
                            youTubePlayer.loadVideo(getString(R.string.Boiling_of_the_milk_id), 0);
                            youTubePlayer.play();
                            youTubePlayer.mute();
                            changeStep(count);
                            flipper.setDisplayedChild(count - 1);
                            backActivity.setVisibility(View.GONE);
                            break;
                        case 3:
                            if (milk.equalsIgnoreCase("Dairy Milk")) {

                                youTubePlayerView.setVisibility(View.VISIBLE);
                                youTubePlayer.loadVideo(getString(R.string.Milk_fermentation_explained_id), 0);
                                youTubePlayer.play();
                                youTubePlayer.mute();
                                changeStep(count);
                                flipper.setDisplayedChild(count - 1);
                                backActivity.setVisibility(View.GONE);
                            } else {
                                youTubePlayerView.setVisibility(View.GONE);
                                youTubePlayer.pause();
                                changeStep(count);
                                flipper.setDisplayedChild(count - 1);
                                backActivity.setVisibility(View.GONE);

                            }
                            break;
                        case 4:
                            youTubePlayerView.setVisibility(View.GONE);
                            youTubePlayer.pause();
                            changeStep(count);
                            flipper.setDisplayedChild(count - 1);
                            backActivity.setVisibility(View.GONE);
                            break;
                        case 5:
                            youTubePlayerView.setVisibility(View.VISIBLE);
                            youTubePlayer.loadVideo(getString(R.string.Incubation_times_id), 0);
                            youTubePlayer.play();
                            youTubePlayer.mute();
                            changeStep(count);
                            flipper.setDisplayedChild(count - 1);
                            backActivity.setVisibility(View.GONE);
                            break;
                        case 6:
                            youTubePlayerView.setVisibility(View.GONE);
                            youTubePlayer.pause();
                            changeStep(count);
                            flipper.setDisplayedChild(count - 1);
                            backActivity.setVisibility(View.GONE);
                            break;
                        case 7:
                            youTubePlayerView.setVisibility(View.GONE);
                            youTubePlayer.pause();
                            changeStep(count);
                            flipper.setDisplayedChild(count - 1);
                            backActivity.setVisibility(View.GONE);

                            break;
                    }

                }
                // first_next is visible only on step 1, so this normally moves from 1 to 2. The
                // flipper advances before the switch, so the page and the texts change in the same
                // click.
                first_next.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        flipper.setInAnimation(StartProcessActivity.this, R.anim.slide_in_left);
                        flipper.setOutAnimation(StartProcessActivity.this, R.anim.slide_out_left);
                        count = count + 1;
                        flipper.showNext();
                        switch (count) {
                            case 1:

                                youTubePlayerView.setVisibility(View.GONE);
                                youTubePlayer.pause();
                                youTubePlayer.mute();
                                changeStep(count);
                                break;
                            case 2:
                                youTubePlayerView.setVisibility(View.VISIBLE);
                                youTubePlayer.loadVideo(getString(R.string.Boiling_of_the_milk_id), 0);
                                youTubePlayer.play();
                                youTubePlayer.mute();
                                changeStep(count);
                                break;
                            case 3:
                                if (milk.equalsIgnoreCase("Dairy Milk")) {

                                    youTubePlayerView.setVisibility(View.VISIBLE);
                                    youTubePlayer.loadVideo(getString(R.string.Milk_fermentation_explained_id), 0);
                                    youTubePlayer.play();
                                    youTubePlayer.mute();
                                    changeStep(count);
                                } else {
                                    youTubePlayerView.setVisibility(View.GONE);
                                    youTubePlayer.pause();
                                    youTubePlayer.mute();
                                    changeStep(count);
                                }

                                break;
                            case 4:
                                youTubePlayerView.setVisibility(View.GONE);
                                youTubePlayer.pause();
                                youTubePlayer.mute();
                                changeStep(count);
                                break;
                            case 5:
                                youTubePlayerView.setVisibility(View.VISIBLE);
                                youTubePlayer.loadVideo(getString(R.string.Incubation_times_id), 0);
                                youTubePlayer.play();
                                youTubePlayer.mute();
                                changeStep(count);
                                break;
                            case 6:
                                youTubePlayerView.setVisibility(View.GONE);
                                youTubePlayer.pause();
                                youTubePlayer.mute();
                                changeStep(count);
                                break;
                            case 7:
                                youTubePlayerView.setVisibility(View.GONE);
                                youTubePlayer.pause();
                                youTubePlayer.mute();
                                changeStep(count);
                                break;


                        }
                    }
                });

                // next is visible on steps 2 to 7. count is raised before the range check, so from
                // step 7 it becomes 8 and leaves instead of showing another page.
                next.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        count = count + 1;

                        // Checked before showNext because ViewFlipper wraps from its last child
                        // back to the first. Going to MainActivity with a cleared task ends the
                        // walkthrough, and the shared static timer is cancelled if one is set.
                        if (count == 8) {
                            Intent intent = new Intent(StartProcessActivity.this, MainActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                            if(countDownTimer != null){
                                countDownTimer.cancel();
                            }
                            StartProcessActivity.this.finish();
                            overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
                        } else {
                            flipper.setInAnimation(StartProcessActivity.this, R.anim.slide_in_left);
                            flipper.setOutAnimation(StartProcessActivity.this, R.anim.slide_out_left);
                            // Page and count move together here, keeping displayed child equal to
                            // count - 1 for steps 2 to 7.
                            flipper.showNext();
                            switch (count) {
                                case 1:

                                    youTubePlayerView.setVisibility(View.GONE);
                                    youTubePlayer.pause();
                                    changeStep(count);
                                    break;
                                case 2:
                                    youTubePlayerView.setVisibility(View.VISIBLE);
                                    youTubePlayer.loadVideo(getString(R.string.Boiling_of_the_milk_id), 0);
                                    youTubePlayer.play();
                                    youTubePlayer.mute();
                                    changeStep(count);
                                    break;
                                case 3:
                                    if (milk.equalsIgnoreCase("Dairy Milk")) {

                                        youTubePlayerView.setVisibility(View.VISIBLE);
                                        youTubePlayer.loadVideo(getString(R.string.Milk_fermentation_explained_id), 0);
                                        youTubePlayer.play();
                                        youTubePlayer.mute();
                                        changeStep(count);
                                    } else {
                                        youTubePlayerView.setVisibility(View.GONE);
                                        youTubePlayer.pause();
                                        changeStep(count);
                                    }

                                    break;
                                case 4:
                                    youTubePlayerView.setVisibility(View.GONE);
                                    youTubePlayer.pause();
                                    changeStep(count);
                                    break;
                                case 5:
                                    youTubePlayerView.setVisibility(View.VISIBLE);
                                    youTubePlayer.loadVideo(getString(R.string.Incubation_times_id), 0);
                                    youTubePlayer.play();
                                    youTubePlayer.mute();
                                    changeStep(count);
                                    break;
                                case 6:
                                    youTubePlayerView.setVisibility(View.GONE);
                                    youTubePlayer.pause();
                                    changeStep(count);
                                    break;
                                case 7:
                                    youTubePlayerView.setVisibility(View.GONE);
                                    youTubePlayer.pause();
                                    changeStep(count);
                                    break;


                            }
                        }
                    }
                });
                // back is invisible on step 1, so in practice this moves down one step from 2
                // through 7. It follows the same per-step switch as next, but with right-sliding
                // animations and showPrevious.
                back.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        flipper.setInAnimation(StartProcessActivity.this, R.anim.slide_in_right);
                        flipper.setOutAnimation(StartProcessActivity.this, R.anim.slide_out_right);
                        count = count - 1;
                        flipper.showPrevious();
                        switch (count) {
                            case 1:

                                youTubePlayerView.setVisibility(View.GONE);
                                youTubePlayer.pause();
                                changeStep(count);
                                break;
                            case 2:
                                youTubePlayerView.setVisibility(View.VISIBLE);
                                youTubePlayer.loadVideo(getString(R.string.Boiling_of_the_milk_id), 0);
                                youTubePlayer.play();
                                youTubePlayer.mute();
                                changeStep(count);
                                break;
                            case 3:
                                if (milk.equalsIgnoreCase("Dairy Milk")) {

                                    youTubePlayerView.setVisibility(View.VISIBLE);
                                    youTubePlayer.loadVideo(getString(R.string.Milk_fermentation_explained_id), 0);
                                    youTubePlayer.play();
                                    youTubePlayer.mute();
                                    changeStep(count);
                                } else {
                                    youTubePlayerView.setVisibility(View.GONE);
                                    youTubePlayer.pause();
                                    changeStep(count);
                                }

                                break;
                            case 4:
                                youTubePlayerView.setVisibility(View.GONE);
                                youTubePlayer.pause();
                                changeStep(count);
                                break;
                            case 5:
                                youTubePlayerView.setVisibility(View.VISIBLE);
                                youTubePlayer.loadVideo(getString(R.string.Incubation_times_id), 0);
                                youTubePlayer.play();
                                changeStep(count);
                                youTubePlayer.mute();
                                break;
                            case 6:
                                youTubePlayerView.setVisibility(View.GONE);
                                youTubePlayer.pause();
                                changeStep(count);
                                break;
                            case 7:
                                youTubePlayerView.setVisibility(View.GONE);
                                youTubePlayer.pause();
                                changeStep(count);
                                break;


                        }
                    }
                });

            }

        });


    }

    /**
     * Runs on every return to the foreground. It registers the countdown receiver, then compares
     * the stored countdown with the clock.
     */
    @Override
    protected void onPostResume() {
        super.onPostResume();
        // After this reset, the timer strip click forwards 0 unless the local countdown ticks
        // again.
        timeforNextActivity = 0;
        // From API 26 the three-argument registerReceiver is used with RECEIVER_NOT_EXPORTED;
        // older versions use the two-argument form. onStop unregisters the receiver, so broadcasts
        // reach this screen only between the two callbacks.
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            registerReceiver(br, new IntentFilter("com.eldetec.services.countdown_br"), Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(br, new IntentFilter("com.eldetec.services.countdown_br"));
        }
        if (sharedPreferences.getBoolean(Utility.timeCountdownOn, false)) {

            Long time = sharedPreferences.getLong(Utility.timeCountdown, 0);

            if (time > 0) {
                Long remain = time - new Date().getTime();

                Log.e("TAG", "onPostResume: " + (remain / (1000)));

                // With time left, the service is restarted with the remaining whole seconds. For
                // example, an end time 7,200,999 ms ahead sends 7200. Math.toIntExact throws
                // ArithmeticException if the seconds exceed the int range.
                if (remain > 0) {
                    Log.e("TAG", "onPostResume: start");
                    Intent intent = new Intent(StartProcessActivity.this, BroadcastService.class);
                    intent.putExtra("time", Math.toIntExact(remain/1000));
                    if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                        startForegroundService(intent);
                    } else {
                        startService(intent);
                    }
                } else {
                    // An end time that has already passed clears both countdown preferences. The
                    // strip's visibility is left as it was.
                    sharedPreferences.edit().putBoolean(Utility.timeCountdownOn, false).commit();
                    sharedPreferences.edit().putLong(Utility.timeCountdown, 0).commit();
                }
            } else {
                // Flag on but no end time stored: the strip and its hint are shown.
                timerlayout.setVisibility(View.VISIBLE);
                tap.setVisibility(View.VISIBLE);
            }

        } else {
            // No countdown on: the strip and its hint are hidden.
            timerlayout.setVisibility(View.GONE);
            tap.setVisibility(View.GONE);

        }

        System.out.println("resume called");

    }

    /**
     * Pairs with the registration in onPostResume. Unregistering a receiver that is not registered
     * throws IllegalArgumentException.
     */
    @Override
    protected void onStop() {
        super.onStop();
        unregisterReceiver(br);

    }

    /**
     * Builds a fresh non-cancelable dialog with the current progress_dialog_msg each time. Any
     * exception while showing it is printed rather than thrown.
     */
    private void showProgDialog() {

        progress_dialog = null;

        try {
            progress_dialog = new ProgressDialog(StartProcessActivity.this, ProgressDialog.THEME_HOLO_LIGHT);
            progress_dialog.setMessage(progress_dialog_msg);
            progress_dialog.setCancelable(false);
            progress_dialog.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Dismisses only a dialog that exists and is showing, so an extra hide message does no harm.
     */
    private void hideProgDialog() {
        try {
            if (progress_dialog != null && progress_dialog.isShowing()) {
                progress_dialog.dismiss();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Showing and hiding the dialog both go through this handler. It is created along with the
     * activity on the main thread, so each message runs on that thread after the current call
     * returns. Returning false lets the Handler's own handleMessage run as well.
     */
    Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case SHOW_PROG_DIALOG:
                    showProgDialog();
                    break;
                case HIDE_PROG_DIALOG:
                    hideProgDialog();
                    break;

            }
            return false;
        }
    });


    /**
     * Posts the current recipe to the server. On a successful response it either starts or cancels
     * the countdown, depending on Utility.timeCountdownOn at that moment. It is called from the
     * cancel confirmation and from the email dialog.
     */
    private void startTimerApi() {
        // The show message is handled only after this method returns, so the message assigned on
        // the next line is already in place when the dialog is built.
        mHandler.sendEmptyMessage(SHOW_PROG_DIALOG);
        progress_dialog_msg = "loading...";
        HashMap<String, String> stringStringHashMap = new HashMap<>();
        stringStringHashMap.put("id", sharedPreferences.getString("id", ""));
        stringStringHashMap.put("device_token", sharedPreferences.getString("device_token", ""));
        stringStringHashMap.put("email", mail);
        stringStringHashMap.put("notification_counter", "First Timer");
        status = sharedPreferences.getBoolean(Utility.timeCountdownOn, false);
        // With a countdown on, the request is a cancel: time 0 and empty milk, starter and maker.
        // Otherwise it carries time in hours and the recipe.
        if (status) {
            stringStringHashMap.put("time", String.valueOf(0));
            stringStringHashMap.put("milk", "");
            stringStringHashMap.put("starter", "");
            stringStringHashMap.put("maker", "");
        } else {
            stringStringHashMap.put("time", String.valueOf(time));
            stringStringHashMap.put("milk", milk);
            stringStringHashMap.put("starter", starter);
            stringStringHashMap.put("maker", maker);
        }

        // Asynchronous. The callbacks run later, and the success branch reads the flag from
        // preferences again.
        ApiClient.getApiInterface().startProcess("yogurt/", stringStringHashMap).enqueue(new Callback<StartProcessModel>() {
            @Override
            public void onResponse(Call<StartProcessModel> call, Response<StartProcessModel> response) {
                // The dialog is hidden first, whatever the response holds.
                mHandler.sendEmptyMessage(HIDE_PROG_DIALOG);
                try {

                    // A null body makes getId throw. The catch below turns that into a toast, and
                    // no preference is written.
                    String id = String.valueOf(response.body().getId());
                    // Stores the server id and the recipe; the strip click later forwards the id,
                    // token and email to the next screens.
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString("id", id);
                    editor.putString("device_token", sharedPreferences.getString("device_token", ""));
                    editor.putString("email", mail);
                    editor.putString("time", String.valueOf(time));
                    editor.putString("milk", milk);
                    editor.putString("starter", starter);
                    editor.putString("maker", maker);
                    editor.putInt("pos", pos);
                    editor.commit();
                    status = sharedPreferences.getBoolean(Utility.timeCountdownOn, false);
                    if (status) {
                        // Cancel branch: stops the service, clears the end time, the flag and the
                        // second timer limit, and restores step 6's idle texts and button label.
                        stopService(new Intent(StartProcessActivity.this, BroadcastService.class));
                        sharedPreferences.edit().putLong(Utility.timeCountdown, 0).commit();
                        sharedPreferences.edit().putBoolean(Utility.timeCountdownOn, false).commit();
                        sharedPreferences.edit().putInt(Utility.secondTimerLimit, 0).commit();

                        timerlayout.setVisibility(View.GONE);
                        title.setText("Start Timer");
                        // Same wording as changeStep's step 6, rebuilt from the same time value.
                        first_text.setText("The combination you have set usually takes " + time + " hours and 2 checks out steps. Please carefully check the mix after the notification and add more time if not set.");
                        second_text.setText("The incubation time depends on the milk used and the temperature of incubation. Please keep an eye on the mix and adjust accordingly if this is needed.");
                        second_text.setVisibility(View.VISIBLE);
                        timer.setText(time + ":00:00" + " hrs");
                        start_timer.setText("Start Timer");
                        // A finished earlier process also resets the stored "count" to 0. Both
                        // checks run, so either flag triggers the reset.
                        if (sharedPreferences.getBoolean("process1end", false)) {
                            sharedPreferences.edit().putBoolean("process1end", false).commit();
                            sharedPreferences.edit().putInt("count", 0).commit();
                        }
                        if (sharedPreferences.getBoolean("process2end", false)) {
                            sharedPreferences.edit().putBoolean("process2end", false).commit();
                            sharedPreferences.edit().putInt("count", 0).commit();
                        }
                        // Cancel leaves startprocess1 and startprocess2 false, fullystopped true,
                        // and timerend and timesup false.
                        sharedPreferences.edit().putBoolean("startprocess1", false).commit();
                        sharedPreferences.edit().putBoolean("startprocess2", false).commit();
                        sharedPreferences.edit().putBoolean("fullystopped", true).commit();
                        sharedPreferences.edit().putBoolean("timerend", false).commit();
                        sharedPreferences.edit().putBoolean("timesup",false).commit();

                    } else {
                        // counter is nonzero only once a broadcast has reported time left. In that
                        // case the old service is stopped before the new one starts.
                        if (counter != 0) {

                            stopService(new Intent(StartProcessActivity.this, BroadcastService.class));
                            sharedPreferences.edit().putLong(Utility.timeCountdown, 0).commit();
                            sharedPreferences.edit().putBoolean(Utility.timeCountdownOn, false).commit();
                        }
                        Intent intent = new Intent(StartProcessActivity.this, BroadcastService.class);
                        // The service gets seconds, while the preference gets an absolute end time
                        // in epoch milliseconds. For time 8 that is 28800 seconds and now plus
                        // 28,800,000 ms. onPostResume and the strip click compare this end time
                        // with the clock.
                        intent.putExtra("time", time * 60 * 60);
                        Long currentTime = (new Date().getTime() + (time * 60 * 60 * 1000));
                        Log.e("TAG", "onResponse: " + time + "  " + time * 60 * 60 + " current time :" + new Date().getTime() + " endtime " + currentTime);
                        sharedPreferences.edit().putLong(Utility.timeCountdown, currentTime).commit();
                        sharedPreferences.edit().putBoolean(Utility.timeCountdownOn, true).commit();
                        // time2 is stored under Utility.secondTimerLimit; the cancel branch resets
                        // it to 0.
                        sharedPreferences.edit().putInt(Utility.secondTimerLimit, time2).commit();

                        // From API 26 startForegroundService is used, which requires the service
                        // to call startForeground shortly after it starts.
                        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                            startForegroundService(intent);
                        } else {
                            startService(intent);
                        }
                        // The same button now reads Stop. Its click handler decides by the
                        // preference flag, not by this text.
                        start_timer.setText("Stop");
                        if (sharedPreferences.getBoolean("process1end", false)) {
                            sharedPreferences.edit().putBoolean("process1end", false).commit();
                            sharedPreferences.edit().putInt("count", 0).commit();
                        }
                        if (sharedPreferences.getBoolean("process2end", false)) {
                            sharedPreferences.edit().putBoolean("process2end", false).commit();
                            sharedPreferences.edit().putInt("count", 0).commit();
                        }
                        // Start sets startprocess1 and timesup true, and clears startprocess2,
                        // fullystopped, timerend and letsenjoypressed.
                        sharedPreferences.edit().putBoolean("startprocess1", true).commit();
                        sharedPreferences.edit().putBoolean("startprocess2", false).commit();
                        sharedPreferences.edit().putBoolean("fullystopped", false).commit();
                        sharedPreferences.edit().putBoolean("timerend", false).commit();
                        sharedPreferences.edit().putBoolean("timesup",true).commit();
                        sharedPreferences.edit().putBoolean("letsenjoypressed", false).commit();
                    }

                } catch (Exception e) {
                    // Any exception while handling the response, a missing body included, shows
                    // its message in a short toast.
                    Toast.makeText(StartProcessActivity.this, "" + e.getMessage(), Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<StartProcessModel> call, Throwable t) {
                // Network or conversion failure: the dialog is hidden and the error shows in a
                // long toast, with no preference changes.
                mHandler.sendEmptyMessage(HIDE_PROG_DIALOG);
                Toast.makeText(StartProcessActivity.this, "" + t.getLocalizedMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Applies the texts, progress and button visibility for step count; the caller handles the
     * flipper page and the video. Progress is count times 10, animated on API 24 and above. Counts
     * outside 1 to 7 change nothing.
     */
    private void changeStep(int count) {
        switch (count) {
            case 1:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    progressBar.setProgress(10, true);
                } else {
                    progressBar.setProgress(10);
                }
                // Step 1 shows only first_next, with back and next invisible, so the back handler
                // is never reached from step 1.
                title.setText("Sanitising");
                first_text.setText("Pour hot water over containers for sanitisation");
                second_text.setText("");
                second_text.setVisibility(View.GONE);
                timer.setVisibility(View.GONE);
                lets_makeit.setVisibility(View.INVISIBLE);
                back.setVisibility(View.INVISIBLE);
                next.setVisibility(View.INVISIBLE);
                first_next.setVisibility(View.VISIBLE);
                timer.setVisibility(View.GONE);
                start_timer.setVisibility(View.GONE);
                break;
            case 2:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    progressBar.setProgress(20, true);
                } else {
                    progressBar.setProgress(20);
                }
                // Steps 2 and 3 use one wording for "Dairy Milk" and another for any other milk,
                // matched ignoring case.
                if (milk.equalsIgnoreCase("Dairy Milk")) {
                    title.setText("Boil the milk");
                    first_text.setText("Boil the milk first");
                    second_text.setVisibility(View.GONE);
                } else {
                    title.setText("Prepare the milk");
                    first_text.setText("Slightly Warm the Vegan Milk.\nAlways Boil the Dairy Milk and then cool it down to Lukewarm");
                    second_text.setText("");
                    second_text.setVisibility(View.GONE);
                }
                lets_makeit.setVisibility(View.INVISIBLE);
                back.setVisibility(View.VISIBLE);
                next.setVisibility(View.VISIBLE);
                next.setText("Next");
                timer.setVisibility(View.GONE);
                first_next.setVisibility(View.INVISIBLE);
                start_timer.setVisibility(View.GONE);
                break;
            case 3:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    progressBar.setProgress(30, true);
                } else {
                    progressBar.setProgress(30);
                }

                if (milk.equalsIgnoreCase("Dairy Milk")) {
                    title.setText("Cool it down");
                    first_text.setText("Cool down the milk to lukewarm in order to start the fermentation.");
                    second_text.setText("Just touch the container with the milk and if you feel it ‘’warm’’ this means that the temperature is ideal.");
                    second_text.setVisibility(View.VISIBLE);
                } else {
                    title.setText("Add Sugar");
                    first_text.setText("Add a teaspoon of sugar");
                    second_text.setVisibility(View.GONE);
                }
                lets_makeit.setVisibility(View.INVISIBLE);
                timer.setVisibility(View.GONE);
                back.setVisibility(View.VISIBLE);
                next.setVisibility(View.VISIBLE);
                next.setText("Next");
                first_next.setVisibility(View.INVISIBLE);
                start_timer.setVisibility(View.GONE);
                break;
            case 4:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    progressBar.setProgress(40, true);
                } else {
                    progressBar.setProgress(40);
                }

                // Step 4 follows the starter: "Ready Starter" and "Vegan Starter" have their own
                // texts, and any other value gets the bacteria text.
                if (starter.equalsIgnoreCase("Ready Starter")) {
                    title.setText("Introduce ready yogurt and kefir");
                    first_text.setText("Reculture with ready yogurt and kefir as you mix ready yogurt or kefir with milk and incubate.");
                } else if (starter.equalsIgnoreCase("Vegan Starter")) {
                    title.setText("Introduce  Capsules");
                    first_text.setText("Open the capsule and empty its contents into the milk\n");
                } else {
                    title.setText("Introduce the bacteria");
                    first_text.setText("Introduce the bacteria with the help of starter, into the milk and stir gently.");
                }

                second_text.setText("");
                second_text.setVisibility(View.GONE);
                lets_makeit.setVisibility(View.INVISIBLE);
                timer.setVisibility(View.GONE);
                back.setVisibility(View.VISIBLE);
                next.setVisibility(View.VISIBLE);
                next.setText("Next");
                first_next.setVisibility(View.INVISIBLE);
                start_timer.setVisibility(View.GONE);
                break;
            case 5:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    progressBar.setProgress(50, true);
                } else {
                    progressBar.setProgress(50);
                }
                title.setText("Incubate");


                // Only "Traditional jar" gets the towel-wrapping text; every other maker gets the
                // yogurt maker text.
                if (maker.equalsIgnoreCase("Traditional jar")) {
                    first_text.setText("Transfer the mix to the jar, then wrap the jar with thick towels and allow enough time to sit in a warm and protected place without bothering it during the incubation.");
                } else {
                    first_text.setText("Transfer the milk to the yogurt maker. Allow the milk to sit in the warm and protected place, without bothering it during the incubation.");
                }

                second_text.setText("");
                second_text.setVisibility(View.GONE);
                timer.setVisibility(View.GONE);
                lets_makeit.setVisibility(View.INVISIBLE);
                back.setVisibility(View.VISIBLE);
                next.setVisibility(View.VISIBLE);
                next.setText("Next");
                first_next.setVisibility(View.INVISIBLE);
                start_timer.setVisibility(View.GONE);
                break;

            case 6:
                // Step 6 shows the planned duration as whole hours, so time 8 gives 8:00:00 hrs,
                // along with the start button. The strip is hidden because this step shows the
                // countdown in the timer text instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    progressBar.setProgress(60, true);
                } else {
                    progressBar.setProgress(60);
                }
                title.setText("Start Timer");
                first_text.setText("The combination you have set usually takes " + time + " hours and 2 checks out steps. Please carefully check the mix after the notification and add more time if not set.");
                second_text.setText("The incubation time depends on the milk used and the temperature of incubation. Please keep an eye on the mix and adjust accordingly if this is needed.");
                second_text.setVisibility(View.VISIBLE);
                timer.setVisibility(View.VISIBLE);
                timer.setText(time + ":00:00" + " hrs");
                back.setVisibility(View.VISIBLE);
                next.setVisibility(View.VISIBLE);
                next.setText("Next");
                first_next.setVisibility(View.INVISIBLE);
                start_timer.setVisibility(View.VISIBLE);

                timerlayout.setVisibility(View.GONE);
                break;

            case 7:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    progressBar.setProgress(70, true);
                } else {
                    progressBar.setProgress(70);
                }

                title.setText("Refrigeration");
                first_text.setText("Cool it down and enjoy");
                second_text.setText(" Enjoy");
                second_text.setVisibility(View.GONE);
                timer.setVisibility(View.GONE);
                back.setVisibility(View.VISIBLE);
                next.setVisibility(View.VISIBLE);
                // On step 7 next reads Let's Enjoy, and pressing it reaches count 8, which exits
                // to MainActivity.
                next.setText("Let's Enjoy");
                first_next.setVisibility(View.INVISIBLE);
                lets_makeit.setVisibility(View.INVISIBLE);
                start_timer.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Receives the countdown broadcasts while registered. It reads the "time" long extra and the
     * preformatted "countdown" string, and copies that string into both the strip and the step 6
     * timer.
     */
    BroadcastReceiver br = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("TAG", "onReceive:.......................... ");
            // Broadcasts without extras are ignored.
            if (intent.getExtras() != null) {


                // getLongExtra returns 0 when "time" is absent or not stored as a long, and 0
                // takes the finished branch below.
                long millisUntilFinished = intent.getLongExtra("time", 0);
                // On step 6 the countdown already shows in timer, so the strip is hidden; on every
                // other step it is shown.
                if (count == 6) {
                    timerlayout.setVisibility(View.GONE);
                } else {
                    timerlayout.setVisibility(View.VISIBLE);

                }
                counter = intent.getLongExtra("time", 0);
                String remainText = intent.getStringExtra("countdown");
                timerr.setText(remainText);
                timer.setText(remainText);
                status = sharedPreferences.getBoolean(Utility.timeCountdownOn, false);
                if (status) {
                    timer.setText(remainText);
                }
                // Zero means the countdown finished. Step 6's idle texts are restored and
                // BuddyScreenActivity starts in a cleared task. No preference is changed here.
                if (millisUntilFinished == 0) {
                    title.setText("Start Timer");
                    first_text.setText("The combination you have set usually takes " + time + " hours and 2 checks out steps. Please carefully check the mix after the notification and add more time if not set.");
                    second_text.setText("The incubation time depends on the milk used and the temperature of incubation. Please keep an eye on the mix and adjust accordingly if this is needed.");
                    second_text.setVisibility(View.VISIBLE);
                    timer.setVisibility(View.VISIBLE);
                    timer.setText(time + ":00:00" + " hrs");
                    back.setVisibility(View.VISIBLE);
                    next.setVisibility(View.VISIBLE);
                    next.setText("Next");
                    first_next.setVisibility(View.INVISIBLE);
                    start_timer.setVisibility(View.VISIBLE);
                    timerlayout.setVisibility(View.GONE);
                    start_timer.setText("Start Timer");
                    Intent intent1 = new Intent(StartProcessActivity.this, BuddyScreenActivity.class);
                    startActivity(intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                }
            }

        }
    };

    /**
     * Starts a one-second countdown of timer1 milliseconds that writes hh:mm:ss into timer and
     * keeps the remainder in timeforBackActivity. The parameter hides the field of the same name.
     * Returns the timer already started.
     */
    private CountDownTimer startTimer(int timer1) {
        return new CountDownTimer(timer1, 1000) {

            public void onTick(long millisUntilFinished) {
                timeforBackActivity = millisUntilFinished;
                // Hours are not capped, and minutes and seconds take the remainders. For example,
                // 5,025,000 ms gives 1 hour, 83 - 60 = 23 minutes and 5025 - 4980 = 45 seconds,
                // shown as 01:23:45 hrs.
                String text = String.format("%02d:%02d:%02d",
                        TimeUnit.MILLISECONDS.toHours(millisUntilFinished),
                        TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millisUntilFinished)),
                        TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)));

                timer.setText(text + " hrs");
            }

            // When the countdown ends, this screen is replaced by NotificationReminderActivity.
            // CLEAR_TOP removes any activities above an existing instance of it.
            public void onFinish() {
                timer.setText("TIME'S UP!!");
                Intent intent = new Intent(StartProcessActivity.this, NotificationReminderActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        }.start();

    }


    /**
     * Same countdown and format as above, but written into the given TextView. It stores the
     * remainder in timeforNextActivity, keeps the timer in countDownTimer2, and at the end only
     * shows TIME'S UP!!.
     */
    private void startTimer(long timerL, TextView timerText) {
        countDownTimer2 = new CountDownTimer(timerL, 1000) {

            public void onTick(long millisUntilFinished) {
                timeforNextActivity = millisUntilFinished;
                String text = String.format("%02d:%02d:%02d",
                        TimeUnit.MILLISECONDS.toHours(millisUntilFinished),
                        TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millisUntilFinished)),
                        TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)));

                timerText.setText(text + " hrs");
            }

            public void onFinish() {
                timerText.setText("TIME'S UP!!");
            }
        }.start();

    }

    /**
     * Adds the right-sliding exit animation to every back press, the top arrow's included.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
    }

    /**
     * Asks for an email before a countdown starts. Continue calls startTimerApi and closes the
     * dialog, while a validation error keeps it open. The close icon dismisses it without sending
     * any request.
     */
    private void showDialog(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(StartProcessActivity.this);
        ViewGroup viewGroup = findViewById(android.R.id.content);

        // The content view is passed only so the inflated root gets layout params. With
        // attachToRoot false, the dialog itself adds the view.
        View dialogView = LayoutInflater.from(view.getContext()).inflate(R.layout.custom_dialog, viewGroup, false);
        builder.setView(dialogView);
        builder.setCancelable(false);
        AlertDialog alertDialog = builder.create();
        ImageView close = dialogView.findViewById(R.id.close);
        email = dialogView.findViewById(R.id.email);
        re_email = dialogView.findViewById(R.id.re_email);
        TextView cont = dialogView.findViewById(R.id.contin);
        CheckBox checkBox = dialogView.findViewById(R.id.checkbox);
        // Checking the box clears and disables both fields, so Continue then sends an empty email.
        // Unchecking only re-enables them.
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

                if (b) {
                    email.setText("");
                    email.setEnabled(false);
                    re_email.setText("");
                    re_email.setEnabled(false);
                } else {
                    email.setEnabled(true);
                    re_email.setEnabled(true);
                }
            }


        });
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                alertDialog.dismiss();
            }
        });

        cont.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both fields are read on every press, whichever branch follows.
                mail = email.getText().toString();
                remail = re_email.getText().toString();
                if (!checkBox.isChecked()) {
                    if (Patterns.EMAIL_ADDRESS.matcher(mail).matches()) {
                        if (mail.equals(remail)) {
                            if ((sharedPreferences.getString("device_token", "")) != null) {
                                startTimerApi();
                            } else {
                                Toast.makeText(StartProcessActivity.this, "Wait something went wrong", Toast.LENGTH_SHORT).show();
                            }
                            // The dialog closes as soon as the request is sent, before any
                            // response arrives.
                            alertDialog.dismiss();
                        } else {
                            re_email.setError("Email doesn't matched");
                            re_email.setFocusable(true);
                        }
                    } else {
                        email.setError("Invalid email id");
                        email.setFocusable(true);
                    }
                } else {
                    // Checked: no validation is done. mail was read from the cleared field, so the
                    // request carries an empty email.
                    if ((sharedPreferences.getString("device_token", "")) != null) {
                        startTimerApi();
                    } else {
                        Toast.makeText(StartProcessActivity.this, "Wait something went wrong", Toast.LENGTH_SHORT).show();
                    }
                    alertDialog.dismiss();
                }

            }

        });


        alertDialog.show();

    }

}
