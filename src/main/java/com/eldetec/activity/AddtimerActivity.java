/*
 * Runs a seven-step yogurt-making guide where a step counter, count, picks the image shown in a
 * ViewFlipper and, through changeStep, the title, texts, progress and buttons for that step. Step
 * 6 starts or cancels an incubation timer: startTimerApi posts the choice to the server, then
 * writes the end time and flags into the "nps_pref" preferences and starts or stops
 * BroadcastService. While the screen is resumed, the receiver br takes countdown ticks from that
 * service and updates the clock. onPostResume restarts the service from the stored end time, and
 * onDestroy advances a stored "count".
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

import java.util.Date;
import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AddtimerActivity extends AppCompatActivity {
    ViewFlipper flipper;
    TextView next, back,start_timer, first_next, lets_makeit;
    ImageView backActivity;
    /**
     * Seven drawable ids, one per step; index i is shown when count is i + 1.
     */
    int[] images;
    TextView first_text, second_text;
    ProgressBar progressBar;
    TextView title;
    TextView timer;
    String milk, starter, maker,makertype;
    /**
     * time is the incubation length in whole hours, read from the "time" extra; it fills the
     * step-6 text, the clock label and the countdown length.
     */
    int time,time2;
    SharedPreferences sharedPreferences;
    /**
     * count is the current step, 1 to 7 from the buttons; 8 means leave. pos comes from the "pos"
     * extra and picks the fourth image: below 10, exactly 10, or above 10.
     */
    int count = 1,pos;
    EditText email, re_email;
    /**
     * mail keeps "" until the email dialog's Continue reads the field. If the box is ticked, the
     * field has been cleared, so "" is sent.
     */
    String mail = "", remail;
    private ProgressDialog progress_dialog;
    /**
     * Message codes for mHandler, so the progress dialog is shown and hidden from the main
     * thread's message queue.
     */
    private final int SHOW_PROG_DIALOG = 0;
    private final int HIDE_PROG_DIALOG = 1;
    private final int LOAD_QUESTION_SUCCESS = 2;
    private String progress_dialog_msg = "";
    /**
     * The last "time" extra received by br; it stays 0 until a tick arrives while this screen is
     * registered.
     */
    long counter;
    /**
     * A cached copy of the countdown-on flag; every user re-reads it from preferences first, so it
     * never relies on an old value.
     */
    boolean status=false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addtimer);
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
        start_timer=findViewById(R.id.start_timer);
        // The same preferences file carries the timer state between this screen, its later runs
        // and the countdown service's launches.
        sharedPreferences = getApplicationContext().getSharedPreferences("nps_pref", MODE_PRIVATE);
        // Start button: with a countdown running, it asks before cancelling. Without one, it first
        // collects an email in showDialog, which then calls startTimerApi.
        start_timer.setOnClickListener(v->{
            status= sharedPreferences.getBoolean(Utility.timeCountdownOn, false);

            if (status)
            {
                AlertDialog.Builder builder = new AlertDialog.Builder(AddtimerActivity.this);
                builder.setTitle("Yogurt App");
                builder.setCancelable(false);
                builder.setMessage("Do you want to cancel current timer?");
                builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

                // YES calls startTimerApi while the countdown-on flag is still set, so it sends
                // the cancel request and takes the stop branch of the response.
                builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        startTimerApi();
                    }
                });
                builder.show();
            }
            else{
                showDialog(v);
            }
        });
        // milk and maker are dereferenced right below and starter in changeStep, so the launching
        // screen must supply all three; a missing extra throws NullPointerException here or on
        // step 4.
        milk = getIntent().getStringExtra("milk");
        starter = getIntent().getStringExtra("starter");
        maker = getIntent().getStringExtra("maker");
        makertype = getIntent().getStringExtra("makertype");
        time = getIntent().getIntExtra("time",0);
        pos = getIntent().getIntExtra("pos",0);
        // A non-zero "count" extra reopens the guide at that step; 0 starts at the first image.
        int getcount = getIntent().getIntExtra("count", 0);
        // Only three slots vary: non-dairy milk uses second and third_pvm at indexes 1 and 2. pos
        // sets index 3, and "Traditional jar" with dairy milk keeps fifth_p at index 4 while every
        // other case gets fifth_pfe. Example: "Dairy Milk", pos 10, "Flask jar" gives
        // fourth_pvegan and fifth_pfe.
        if (milk.equalsIgnoreCase("Dairy Milk"))
        {
            if (pos<10) {
                if (maker.equalsIgnoreCase("Traditional jar")) {
                    images = new int[]{R.drawable.first_p, R.drawable.second_p, R.drawable.third_p, R.drawable.fourth_p, R.drawable.fifth_p, R.drawable.sixth_p, R.drawable.seventh_p};
                } else if (maker.equalsIgnoreCase("Flask jar")) {
                    images = new int[]{R.drawable.first_p, R.drawable.second_p, R.drawable.third_p, R.drawable.fourth_p, R.drawable.fifth_pfe, R.drawable.sixth_p, R.drawable.seventh_p};
                } else {
                    images = new int[]{R.drawable.first_p, R.drawable.second_p, R.drawable.third_p, R.drawable.fourth_p, R.drawable.fifth_pfe, R.drawable.sixth_p, R.drawable.seventh_p};
                }
            }
            else if (pos==10){

                if (maker.equalsIgnoreCase("Traditional jar")) {
                    images = new int[]{R.drawable.first_p, R.drawable.second_p, R.drawable.third_p, R.drawable.fourth_pvegan, R.drawable.fifth_p, R.drawable.sixth_p, R.drawable.seventh_p};
                } else if (maker.equalsIgnoreCase("Flask jar")) {
                    images = new int[]{R.drawable.first_p, R.drawable.second_p, R.drawable.third_p, R.drawable.fourth_pvegan, R.drawable.fifth_pfe, R.drawable.sixth_p, R.drawable.seventh_p};
                } else {
                    images = new int[]{R.drawable.first_p, R.drawable.second_p, R.drawable.third_p, R.drawable.fourth_pvegan, R.drawable.fifth_pfe, R.drawable.sixth_p, R.drawable.seventh_p};
                }

            }
                else
            {
                if (maker.equalsIgnoreCase("Traditional jar")) {
                    images = new int[]{R.drawable.first_p, R.drawable.second_p, R.drawable.third_p, R.drawable.fourth_pready, R.drawable.fifth_p, R.drawable.sixth_p, R.drawable.seventh_p};
                } else if (maker.equalsIgnoreCase("Flask jar")) {
                    images = new int[]{R.drawable.first_p, R.drawable.second_p, R.drawable.third_p, R.drawable.fourth_pready, R.drawable.fifth_pfe, R.drawable.sixth_p, R.drawable.seventh_p};
                } else {
                    images = new int[]{R.drawable.first_p, R.drawable.second_p, R.drawable.third_p, R.drawable.fourth_pready, R.drawable.fifth_pfe, R.drawable.sixth_p, R.drawable.seventh_p};
                }
            }
        } else {
            // For non-dairy milk, both maker branches build the same array, so only pos changes
            // the result here.
            if (pos<10)
            {
                if (maker.equalsIgnoreCase("Flask jar")) {
                    images = new int[]{R.drawable.first_p, R.drawable.second, R.drawable.third_pvm, R.drawable.fourth_p, R.drawable.fifth_pfe, R.drawable.sixth_p, R.drawable.seventh_p};
                } else {
                    images = new int[]{R.drawable.first_p, R.drawable.second, R.drawable.third_pvm, R.drawable.fourth_p, R.drawable.fifth_pfe, R.drawable.sixth_p, R.drawable.seventh_p};
                }
            }
            else if (pos==10)
            {
                if (maker.equalsIgnoreCase("Flask jar")) {
                    images = new int[]{R.drawable.first_p, R.drawable.second, R.drawable.third_pvm, R.drawable.fourth_pvegan, R.drawable.fifth_pfe, R.drawable.sixth_p, R.drawable.seventh_p};
                } else
                {
                    images = new int[]{R.drawable.first_p, R.drawable.second, R.drawable.third_pvm, R.drawable.fourth_pvegan, R.drawable.fifth_pfe, R.drawable.sixth_p, R.drawable.seventh_p};
                }
            }
            else {
                if (maker.equalsIgnoreCase("Flask jar")) {
                    images = new int[]{R.drawable.first_p, R.drawable.second, R.drawable.third_pvm, R.drawable.fourth_pready, R.drawable.fifth_pfe, R.drawable.sixth_p, R.drawable.seventh_p};
                } else {
                    images = new int[]{R.drawable.first_p, R.drawable.second, R.drawable.third_pvm, R.drawable.fourth_pready, R.drawable.fifth_pfe, R.drawable.sixth_p, R.drawable.seventh_p};
                }
            }
        }
        // Views are added in array order, so flipper child index equals count - 1, which the
        // resume logic and the next and back buttons rely on.
        for (int image : images) {
            ImageView imageView = new ImageView(this);
            imageView.setBackgroundResource(image);
            flipper.addView(imageView);
        }
        // Example: getcount 6 sets count to 6, fills the Start Timer texts and shows child 5. When
        // it is 0, changeStep is not called, so the views keep whatever they held before.
        if (getcount !=0)
        {
            count= getcount;
            changeStep(getcount);
            flipper.setDisplayedChild(count-1);
        }
        backActivity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
                overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
            }
        });
        // The first-step button is the only forward control that changeStep shows on step 1; it
        // moves to step 2.
        first_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                flipper.setInAnimation(AddtimerActivity.this, R.anim.slide_in_left);
                flipper.setOutAnimation(AddtimerActivity.this, R.anim.slide_out_left);
                count++;
                flipper.showNext();
                changeStep(count);
            }
        });

        // count is raised before the check, so pressing "Let's Enjoy" on step 7 makes it 8 and
        // leaves the guide instead of flipping.
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                count++;
                if (count == 8) {
                    Intent intent = new Intent(AddtimerActivity.this, MainActivity.class);
                    // NEW_TASK together with CLEAR_TASK drops every activity in the task, so Back
                    // from MainActivity cannot return into the guide.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    finish();
                    overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
                } else {
                    // Each case from 1 to 7 calls changeStep with the new count; the dairy test in
                    // case 3 picks the same call either way.
                    flipper.setInAnimation(AddtimerActivity.this, R.anim.slide_in_left);
                    flipper.setOutAnimation(AddtimerActivity.this, R.anim.slide_out_left);
                    flipper.showNext();
                    switch (count) {
                        case 1:
                            changeStep(count);
                            break;
                        case 2:
                            changeStep(count);
                            break;
                        case 3:
                            if (milk.equalsIgnoreCase("Dairy Milk"))
                                changeStep(count);
                            else
                                changeStep(count);
                            break;
                        case 4:
                            changeStep(count);
                            break;
                        case 5:
                            changeStep(count);
                            break;
                        case 6:
                            changeStep(count);
                            break;
                        case 7:
                            changeStep(count);
                            break;
                    }
                }
            }
        });
        // changeStep hides this button on step 1, so from the UI count does not go below 1.
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                flipper.setInAnimation(AddtimerActivity.this, R.anim.slide_in_right);
                flipper.setOutAnimation(AddtimerActivity.this, R.anim.slide_out_right);
                count--;
                flipper.showPrevious();
                changeStep(count);
            }
        });
    }

    /**
     * Sends the start-or-cancel request and applies its result. The countdown-on flag, read once
     * when building the request and again in the response, decides which one it is.
     */
    private void startTimerApi() {
        mHandler.sendEmptyMessage(SHOW_PROG_DIALOG);
        // The message is set after queuing SHOW_PROG_DIALOG, which is fine: the handler runs only
        // after this main-thread call returns, by which time the text is "loading...".
        progress_dialog_msg = "loading...";
        // id and device_token are whatever an earlier response or other code stored; both default
        // to "" when absent.
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("id", sharedPreferences.getString("id", ""));
        hashMap.put("device_token", sharedPreferences.getString("device_token",""));
        hashMap.put("email", mail);
        hashMap.put("notification_counter", "First Timer");
        status= sharedPreferences.getBoolean(Utility.timeCountdownOn, false);
        // With a countdown running, the request carries time 0 and empty milk, starter and maker;
        // otherwise it carries this screen's selection.
        if (status)
        {
            hashMap.put("time", String.valueOf(0));
            hashMap.put("milk", "");
            hashMap.put("starter", "");
            hashMap.put("maker", "");
        } else
            {
                hashMap.put("time", String.valueOf(time));
                hashMap.put("milk", milk);
                hashMap.put("starter", starter);
                hashMap.put("maker", maker);
            }
        ApiClient.getApiInterface().startProcess("yogurt/", hashMap).enqueue(new Callback<StartProcessModel>() {
            @Override
            public void onResponse(Call<StartProcessModel> call, Response<StartProcessModel> response) {
                mHandler.sendEmptyMessage(HIDE_PROG_DIALOG);
                try {
                    // The previous stored hours are read before the editor below overwrites
                    // "time", so the cancel branch can show the old value.
                    String storedTime= sharedPreferences.getString("time","");
                    // A null body throws here; the catch below then shows a toast and nothing else
                    // is stored.
                    String id = String.valueOf(response.body().getId());
                    // The server's id and the current selection are saved in one commit, on both
                    // branches, before the flag is read again.
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString("id",id);
                    editor.putString("device_token",sharedPreferences.getString("device_token",""));
                    editor.putString("email",mail);
                    editor.putString("time",String.valueOf(time));
                    editor.putString("milk",milk);
                    editor.putString("starter",starter);
                    editor.putString("maker",maker);
                    editor.putInt("pos",pos);
                    editor.commit();

                    // Unless the flag changed during the request, this matches the value used to
                    // build it.
                    status = sharedPreferences.getBoolean(Utility.timeCountdownOn, false);
                    if (status)
                    {

                        // Cancel branch: the end time, running flag and second limit are reset
                        // first, so onPostResume will not restart the countdown.
                        sharedPreferences.edit().putLong(Utility.timeCountdown, 0).commit();
                        sharedPreferences.edit().putBoolean(Utility.timeCountdownOn, false).commit();
                        sharedPreferences.edit().putInt(Utility.secondTimerLimit,0).commit();
                        // The texts match changeStep case 6, but the clock shows the earlier
                        // stored hours, not time. Example: storedTime "6" gives "6:00:00 hrs".
                        title.setText("Start Timer");
                        first_text.setText("The combination you have set usually takes "+time+" hours and 2 checks out steps. Please carefully check the mix after the notification and add more time if not set.");
                        second_text.setText("The incubation time depends on the milk used and the temperature of incubation. Please keep an eye on the mix and adjust accordingly if this is needed.");
                        second_text.setVisibility(View.VISIBLE);
                        // An empty storedTime means no hours were stored before, so the clock shows zero.
                        if (storedTime.equals(""))
                        {
                            timer.setText("00:00:00"+" hrs");
                        }
                        else
                            timer.setText(storedTime+":00:00"+" hrs");
                        start_timer.setText("Start Timer");
                        // A finished run leaves a stored process end flag; clearing it also resets
                        // the stored "count" to 0.
                        if ( sharedPreferences.getBoolean("process1end",false))
                        {
                            sharedPreferences.edit().putBoolean("process1end",false).commit();
                            sharedPreferences.edit().putInt("count",0).commit();
                        }
                        if ( sharedPreferences.getBoolean("process2end",false)) {
                            sharedPreferences.edit().putBoolean("process2end", false).commit();
                            sharedPreferences.edit().putInt("count", 0).commit();
                        }

                        sharedPreferences.edit().putBoolean("startprocess1",false).commit();
                        sharedPreferences.edit().putBoolean("startprocess2",false).commit();

                        // fullystopped true and both startprocess flags false mark no timer
                        // running for readers of these keys.
                        sharedPreferences.edit().putBoolean("fullystopped",true).commit();
                        sharedPreferences.edit().putBoolean("timerend",false).commit();
                        sharedPreferences.edit().putBoolean("timesup",false).commit();
                        // The service is stopped after the preferences are written, so the stored
                        // state already says stopped.
                        stopService(new Intent(getApplicationContext(), BroadcastService.class));


                    } else  {
                        // A non-zero counter means br has received ticks from a running service,
                        // so it is stopped and its state cleared before the new run starts.
                        if (counter != 0)
                        {
                            stopService(new Intent(getApplicationContext(), BroadcastService.class));
                            sharedPreferences.edit().putLong(Utility.timeCountdown, 0).commit();
                            sharedPreferences.edit().putBoolean(Utility.timeCountdownOn, false).commit();
                        }
                            Intent intent2 = new Intent(AddtimerActivity.this, BroadcastService.class);
                            // The service receives the length in seconds; example: time 8 gives
                            // 28,800.
                            intent2.putExtra("time", time * 60 * 60);
                            // The stored end time is absolute epoch milliseconds, which lets
                            // onPostResume recompute what is left after any gap. The product is
                            // int arithmetic, exact while time is at most 596 hours. Example: time
                            // 8 adds 28,800,000 ms.
                            Long end_time = new Date().getTime() + (time * 60 * 60 * 1000);
                            Log.e("TAG", "onResponse: " + time +"  " + time * 60 * 60+" current time :"+new Date().getTime()+" endtime "+end_time);
                            sharedPreferences.edit().putLong(Utility.timeCountdown, end_time).commit();
                            sharedPreferences.edit().putBoolean(Utility.timeCountdownOn, true).commit();
                            sharedPreferences.edit().putInt(Utility.secondTimerLimit, time2).commit();
                            // From Android 8.0 a service started while the app may be in the
                            // background has to be started with startForegroundService.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                startForegroundService(intent2);
                            } else {
                                startService(intent2);
                            }
                            start_timer.setText("Stop");
                            if ( sharedPreferences.getBoolean("process1end",false))
                            {
                                sharedPreferences.edit().putBoolean("process1end",false).commit();
                                sharedPreferences.edit().putInt("count",0).commit();
                            }
                            if ( sharedPreferences.getBoolean("process2end",false)) {
                                sharedPreferences.edit().putBoolean("process2end", false).commit();
                                sharedPreferences.edit().putInt("count", 0).commit();
                            }

                            // startprocess1 true with startprocess2 false marks the first timer as
                            // running; onDestroy reads startprocess2.
                            sharedPreferences.edit().putBoolean("startprocess1",true).commit();
                            sharedPreferences.edit().putBoolean("startprocess2",false).commit();

                            sharedPreferences.edit().putBoolean("fullystopped",false).commit();
                            sharedPreferences.edit().putBoolean("timerend",false).commit();
                            sharedPreferences.edit().putBoolean("timesup",true).commit();
                            // Clearing letsenjoypressed makes the next onDestroy advance the
                            // stored "count" instead of just consuming the flag.
                            sharedPreferences.edit().putBoolean("letsenjoypressed",false).commit();


                    }
                }
                catch (Exception e)
                {
                    // Any exception in the response handling ends here; the progress dialog was
                    // already hidden at the top.
                    Toast.makeText(AddtimerActivity.this, ""+e.getMessage(), Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<StartProcessModel> call, Throwable t) {
                // On a network failure, no preference is changed, so the timer state stays as it
                // was before the request.
                mHandler.sendEmptyMessage(HIDE_PROG_DIALOG);
                Toast.makeText(AddtimerActivity.this, ""+t.getLocalizedMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Registers br each time the screen resumes (onStop unregisters it), then restarts the service
     * if the stored end time is still ahead.
     */
    @Override
    protected void onPostResume() {
        super.onPostResume();
        Boolean flag = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The three-argument registerReceiver with a flags value exists from API 26, hence the
            // version split.
            registerReceiver(br, new IntentFilter("com.eldetec.services.countdown_br"),Context.RECEIVER_EXPORTED);
        }
        else{
            registerReceiver(br, new IntentFilter("com.eldetec.services.countdown_br"));
        }
        flag = sharedPreferences.getBoolean(Utility.timeCountdownOn, false);
        if (flag)
        {
            Long endtime = sharedPreferences.getLong(Utility.timeCountdown, 0);
            if (endtime > 0 ){
                // Example: an end time 30 minutes ahead leaves 1,800,000 ms, so the service is
                // restarted with 1,800 seconds.
                Long leftTimeInMilliseconds = endtime - new Date().getTime();
                Log.e("TAG", "onPostResume: "+leftTimeInMilliseconds/1000 );
                if (leftTimeInMilliseconds > 0) {
                    Log.e("TAG", "onPostResume: start" );
                    start_timer.setText("Stop Timer");
                    Intent intent2 = new Intent(getApplicationContext(), BroadcastService.class);
                    // Math.toIntExact throws ArithmeticException if the seconds do not fit in an
                    // int; a value from the int-based end time above fits.
                    intent2.putExtra("time", Math.toIntExact(leftTimeInMilliseconds/1000));
                    startService(intent2);
                }
                else{
                    // An end time already passed clears both keys, so the button keeps its stopped
                    // label and no service starts.
                    sharedPreferences.edit().putBoolean(Utility.timeCountdownOn, false).commit();
                    sharedPreferences.edit().putLong(Utility.timeCountdown, 0).commit();
                }
            }
        }

    }


    /**
     * Pairs with registerReceiver in onPostResume; ticks that arrive while stopped are not
     * delivered to br.
     */
    @Override
    protected void onStop() {
        super.onStop();
        unregisterReceiver(br);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A rotation recreates the screen without the user leaving it, so nothing changes then.
        if (isChangingConfigurations()) {
            return;
        }
        // Each other destroy advances the stored "count" from 0 to 1, from 1 to 2, and from any
        // other value to 3. The exception is when "letsenjoypressed" is set; then that flag is
        // consumed and count is left unchanged.
        if (sharedPreferences.getBoolean("startprocess2",false))
        {
            // Once the second process has started, the first process's end flag is cleared.
            sharedPreferences.edit().putBoolean("process1end",false).commit();
        }
        if (!sharedPreferences.getBoolean("letsenjoypressed",false)) {
            if (sharedPreferences.getInt("count", 0) == 0) {
                sharedPreferences.edit().putInt("count", 1).commit();
            } else if (sharedPreferences.getInt("count", 0) == 1) {
                sharedPreferences.edit().putInt("count", 2).commit();
            } else {
                sharedPreferences.edit().putInt("count", 3).commit();
            }
        }
        else
            {
            sharedPreferences.edit().putBoolean("letsenjoypressed",false).commit();
        }
    }

    // Receives countdown ticks from BroadcastService; a time of 0 means the countdown has finished
    private BroadcastReceiver br = new BroadcastReceiver() {
        // Handles one tick: it records the raw seconds, shows the formatted "countdown" string
        // only while the running flag is set, and resets the screen when the count reaches 0.
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getExtras() != null) {
                long millisUntilFinished = intent.getLongExtra("time", 0);
                // Stored so startTimerApi can tell a service is already counting and stop it
                // before starting another.
                counter = intent.getLongExtra("time",0);
                String leftTimeInHours = intent.getStringExtra("countdown");
                status= sharedPreferences.getBoolean(Utility.timeCountdownOn, false);
                if (status)
                    timer.setText(leftTimeInHours);

                // The reset copies changeStep case 6 without moving the progress bar, then opens
                // BuddyScreenActivity with flags that clear the task.
                if (millisUntilFinished == 0) {
                    title.setText("Start Timer");
                    first_text.setText("The combination you have set usually takes "+time+" hours and 2 checks out steps. Please carefully check the mix after the notification and add more time if not set.");
                    second_text.setText("The incubation time depends on the milk used and the temperature of incubation. Please keep an eye on the mix and adjust accordingly if this is needed.");
                    second_text.setVisibility(View.VISIBLE);
                    timer.setVisibility(View.VISIBLE);
                    timer.setText(time + ":00:00"+" hrs");
                    back.setVisibility(View.VISIBLE);
                    next.setVisibility(View.VISIBLE);
                    next.setText("Next");
                    first_next.setVisibility(View.INVISIBLE);
                    start_timer.setVisibility(View.VISIBLE);
                    start_timer.setText("Start Timer");
                    Intent intent1 = new Intent(AddtimerActivity.this,BuddyScreenActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent1);
                }
            }
        }
    };

    /**
     * The Handler is built on the main thread, so show and hide run on its looper whatever thread
     * sends the message.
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

            // Returning false lets the message fall through to Handler.handleMessage as well.
            return false;
        }
    });

    /**
     * Sets the screen for one step. Progress is count times 10, animated on API 24 and above.
     * Values outside 1 to 7 change nothing.
     */
    private void changeStep(int count) {
        switch (count) {
            case 1:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    progressBar.setProgress(10, true);
                } else {
                    progressBar.setProgress(10);
                }
                title.setText("Sanitising");
                first_text.setText("Pour hot water over containers for sanitisation");
                second_text.setText("");
                second_text.setVisibility(View.GONE);
                timer.setVisibility(View.GONE);
                // On step 1, only first_next is shown among the navigation buttons, so Back cannot
                // take count to 0.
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

                // The test ignores case, so "dairy milk" also counts as dairy milk.
                if (milk.equalsIgnoreCase("Dairy Milk"))
                {   title.setText("Boil the milk");
                    first_text.setText("Boil the milk first");
                    second_text.setVisibility(View.GONE);
                }else {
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
                if (milk.equalsIgnoreCase("Dairy Milk"))
                {
                    title.setText("Cool it down");
                    first_text.setText("Cool down the milk to lukewarm in order to start the fermentation.");
                    second_text.setText("Just touch the container with the milk and if you feel it ‘’warm’’ this means that the temperature is ideal.");
                    second_text.setVisibility(View.VISIBLE);
                }
                else {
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
                // Any starter other than the two named ones, including "", falls to the generic
                // bacteria text.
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
                // Only "Traditional jar", ignoring case, gets the jar-and-towels text; every other
                // maker gets the yogurt-maker text.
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
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    progressBar.setProgress(60, true);
                } else {
                    progressBar.setProgress(60);
                }
                // The only step that shows the clock and the Start button; the clock shows time as
                // whole hours, for example 8 gives "8:00:00 hrs".
                title.setText("Start Timer");
                first_text.setText("The combination you have set usually takes "+time+" hours and 2 checks out steps. Please carefully check the mix after the notification and add more time if not set.");
                second_text.setText("The incubation time depends on the milk used and the temperature of incubation. Please keep an eye on the mix and adjust accordingly if this is needed.");
                second_text.setVisibility(View.VISIBLE);
                timer.setVisibility(View.VISIBLE);
                timer.setText(time+":00:00"+" hrs");
                back.setVisibility(View.VISIBLE);
                next.setVisibility(View.VISIBLE);
                next.setText("Next");
                first_next.setVisibility(View.INVISIBLE);
                start_timer.setVisibility(View.VISIBLE);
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
                // This label marks the last step; the next press raises count to 8 and leaves.
                next.setText("Let's Enjoy");
                first_next.setVisibility(View.INVISIBLE);
                lets_makeit.setVisibility(View.INVISIBLE);
                start_timer.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Each call makes a new dialog and replaces the reference, so hideProgDialog can only dismiss
     * the latest one. Failures to show, for example with no usable window, are printed, not
     * thrown.
     */
    private void showProgDialog() {
        try {
            progress_dialog = null;
            progress_dialog = new ProgressDialog(this, ProgressDialog.THEME_HOLO_LIGHT);
            progress_dialog.setMessage(progress_dialog_msg);
            progress_dialog.setCancelable(false);
            progress_dialog.show();
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * It dismisses only a dialog that is showing, so a hide with nothing shown does nothing.
     */
    private void hideProgDialog() {
        try {
            if (progress_dialog != null && progress_dialog.isShowing()) {
                progress_dialog.dismiss();
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Builds the email dialog. Continue starts the timer request after validation, or with no
     * email when the box is ticked. Validation errors keep the dialog open.
     */
    private void showDialog(View view) {
        androidx.appcompat.app.AlertDialog.Builder dialog = new androidx.appcompat.app.AlertDialog.Builder(this);
        ViewGroup viewGroup ;
        viewGroup = findViewById(android.R.id.content);
        // Inflating against the content root with attach false applies the root's layout params
        // without adding the view to it; setView attaches it.
        View view1 = LayoutInflater.from(view.getContext()).inflate(R.layout.custom_dialog, viewGroup, false);
        dialog.setView(view1);
        dialog.setCancelable(false);
        final AlertDialog alertDialog = dialog.create();
        ImageView close = view1.findViewById(R.id.close);
        email = view1.findViewById(R.id.email);
        re_email = view1.findViewById(R.id.re_email);
        TextView cont = view1.findViewById(R.id.contin);
        final CheckBox checkBox = view1.findViewById(R.id.checkbox);
        // Ticking clears and disables both fields, so mail is read as "" on Continue. Unticking
        // re-enables them but does not restore the text.
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b)
                {
                    email.setText("");
                    email.setEnabled(false);
                    re_email.setText("");
                    re_email.setEnabled(false);
                }
                else
                    {
                    email.setEnabled(true);
                    re_email.setEnabled(true);
                }
            }
        });
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        cont.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fields are read before the checkbox test, so mail is set on both branches.
                mail = email.getText().toString();
                remail = re_email.getText().toString();
                if (!checkBox.isChecked()) {
                    if (Patterns.EMAIL_ADDRESS.matcher(mail).matches()) {
                        if (mail.equals(remail)) {
                            if ( sharedPreferences.getString("device_token","")!=null)
                            {
                                startTimerApi();
                            }
                            else {
                                Toast.makeText(AddtimerActivity.this, "Wait something went wrong", Toast.LENGTH_SHORT).show();
                            }
                            // The dialog closes once the request is sent; the request's progress
                            // dialog then shows in its place.
                            alertDialog.dismiss();
                        } else {
                            // On a mismatch or an invalid address, only an error is set and the
                            // dialog stays open for another try.
                            re_email.setError("Email doesn't matched");
                            re_email.setFocusable(true);
                        }
                    } else {
                        email.setError("Invalid email id");
                        email.setFocusable(true);
                    }

                }else {
                    // Ticked path: no address checks, and the request goes out with mail as "".
                    if ( sharedPreferences.getString("device_token","")!=null)
                    {
                        startTimerApi();
                    }
                    else {
                        Toast.makeText(AddtimerActivity.this, "Wait something went wrong", Toast.LENGTH_SHORT).show();
                    }
                    alertDialog.dismiss();
                }

            }
        });
        alertDialog.show();
    }

}
