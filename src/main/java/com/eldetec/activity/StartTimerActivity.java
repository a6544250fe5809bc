/*
 * Walks the user through seven yogurt-making steps, one flipper picture and one set of texts per
 * step, and runs the step-six incubation timer through a server request and a background service.
 * onCreate picks the seven pictures from the milk, maker and pos extras, and the forward and back
 * buttons move the flipper and redraw the step through changeStep, with the step number held in
 * count. The timer button leads to startTimerApi, whose request and response handling depend on
 * whether the countdown flag in the "nps_pref" preferences is on. A successful response either
 * starts BroadcastService with a stored end time or stops it and clears the timer keys. The
 * receiver, registered from onPostResume to onStop, shows countdown broadcasts and resets the same
 * keys when the remaining time reaches zero.
 */
package com.eldetec.activity;

import android.annotation.SuppressLint;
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
import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class StartTimerActivity extends AppCompatActivity {
    ViewFlipper flipper;
    TextView first_next,next,back,lets_makeit,first_text,second_text,title,timer,stop_timer;
    ImageView backActivity;
    ProgressBar progressBar;
    /**
     * count is the current step, 1 to 7, and always equals the displayed flipper child plus one.
     * It reaches 8 only from Next on step seven, which leaves the screen. time is the first
     * timer's length in hours, parsed once in onCreate.
     */
    int count=1,time;
    String milk,starter,maker,makertype;
    EditText email,re_email;
        long timer1,timeforNextActivity;
        /**
         * pos only chooses the fourth picture: below 10, exactly 10 and above 10 each give a
         * different one. time2 is the second timer's length in hours, read from
         * Utility.secondTimerLimit in onCreate.
         */
        int pos,time2;
    /**
     * isSecondTimer comes from the intent and switches step six, the request label and the hours
     * sent between time and time2. status caches the Utility.timeCountdownOn flag and is re-read
     * from preferences right before each place that tests it.
     */
    boolean isSecondTimer=false,status=false;
    private ProgressDialog progress_dialog;
    /**
     * SHOW_PROG_DIALOG and HIDE_PROG_DIALOG are the message codes mHandler switches on.
     */
    final private int SHOW_PROG_DIALOG = 0;
    final private int HIDE_PROG_DIALOG = 1;
    final private int LOAD_QUESTION_SUCCESS=2;
    /**
     * Read when showProgDialog builds the dialog, not when the show message is sent.
     */
    private String progress_dialog_msg = "";
    /**
     * Holds the "nps_pref" file, whose keys carry the timer state past the life of this activity
     * instance.
     */
    SharedPreferences sharedPreferences;

    /**
     * Listens for countdown broadcasts: "countdown" carries the text for the timer view and "time"
     * the remaining milliseconds. Zero remaining means the countdown is over, which resets the
     * screen and the stored timer keys and opens MainActivity. A broadcast that has extras but no
     * "time" extra also reads as 0 and takes the reset path.
     */
    private BroadcastReceiver br = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts with no extras at all change nothing.
            if (intent.getExtras() != null) {
               long millisUntilFinished= intent.getLongExtra("time",0);
                String countdownText=intent.getStringExtra("countdown");
                timer.setText(countdownText);
                status=sharedPreferences.getBoolean(Utility.timeCountdownOn,false);
                if (status)
                    timer.setText(countdownText);
              // Puts step six back into its "Start Timer" look with time hours, then stops the
              // service and clears the end time, the countdown flag and the second timer limit.
              if (millisUntilFinished==0){
                        title.setText("Start Timer");
                        first_text.setText("The combination you have set usually takes "+time+
                                " hours and 2 checks out steps. Please carefully check the mix after the notification and add more time if not set.");
                        second_text.setText("The incubation time depends on the milk used and the temperature of " +
                                "incubation. Please keep an eye on the mix and adjust accordingly if this is needed.");
                        second_text.setVisibility(View.VISIBLE);
                        timer.setVisibility(View.VISIBLE);
                        timer.setText(time+":00:00 hrs");
                        back.setVisibility(View.VISIBLE);
                        next.setVisibility(View.VISIBLE);
                        next.setText("Next");
                        first_next.setVisibility(View.INVISIBLE);
                        stop_timer.setVisibility(View.VISIBLE);
                        stop_timer.setText("Start Timer");
                        stopService(new Intent(StartTimerActivity.this,BroadcastService.class));
                  // Each edit commits on its own and synchronously, so any later read in this
                  // method already sees the new value.
                  sharedPreferences.edit().putLong(Utility.timeCountdown,0).commit();
                  sharedPreferences.edit().putBoolean(Utility.timeCountdownOn, false).commit();
                  sharedPreferences.edit().putInt(Utility.secondTimerLimit,0).commit();
                  // The stored step count is set back to 0 only when a process end flag was set,
                  // and that flag is cleared with it; otherwise count keeps its stored value.
                  if (sharedPreferences.getBoolean("process1end",false)) {
                      sharedPreferences.edit().putBoolean("process1end", false).commit();
                      sharedPreferences.edit().putInt("count", 0).commit();
                  }
                  if (sharedPreferences.getBoolean("process2end",false)){
                      sharedPreferences.edit().putBoolean("process2end", false).commit();
                      sharedPreferences.edit().putInt("count", 0).commit();
                  }
                  // Marks neither process as started and the run as fully stopped, the same end
                  // state that the cancel path of startTimerApi writes.
                  sharedPreferences.edit().putBoolean("startprocess1", false).commit();
                  sharedPreferences.edit().putBoolean("startprocess2", false).commit();
                  sharedPreferences.edit().putBoolean("fullystopped", true).commit();
                  sharedPreferences.edit().putBoolean("timerend", false).commit();
                  sharedPreferences.edit().putBoolean("timesup", false).commit();
                  startActivity(new Intent(StartTimerActivity.this,MainActivity.class));
              }
            }
        }
    };
    /**
     * Seven drawable ids, one per step in step order, filled in onCreate before the flipper is
     * built.
     */
    int[] images;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start_timer);
        first_next=findViewById(R.id.next_first1);
        next=findViewById(R.id.next1);
        back=findViewById(R.id.back1);
        lets_makeit=findViewById(R.id.lets_makeit1);
        backActivity=findViewById(R.id.backactivity1);
        first_text=findViewById(R.id.first_text);
        second_text=findViewById(R.id.second_text);
        progressBar=findViewById(R.id.progress_limit_process);
        title=findViewById(R.id.txt_title);
        flipper=findViewById(R.id.flipper);
        timer=findViewById(R.id.time);
        stop_timer=findViewById(R.id.stop_timer);
        // Must be set before the listeners and the step code below, since they all read from it.
        sharedPreferences = getApplicationContext().getSharedPreferences("nps_pref", Context.MODE_PRIVATE);
        // The button reads the live countdown flag rather than any cached state. With no countdown
        // running it opens the email dialog, which goes on to start a timer.
        stop_timer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                status=sharedPreferences.getBoolean(Utility.timeCountdownOn,false);

                // While a countdown runs, a positive time2 still leads to the email dialog; a
                // time2 of 0 leads instead to a confirmation whose YES sends the cancel request.
                if (status){
                    if (time2>0)
                    showDialog(view);
                    else{
                        // Cleared so the cancel request carries an empty email instead of one
                        // typed into an earlier dialog.
                        mail="";
                        AlertDialog.Builder builder = new AlertDialog.Builder(StartTimerActivity.this);
                        builder.setTitle("Yogurt App");
                        builder.setCancelable(false);
                        builder.setMessage("Do you want to cancel current timer?");
                        builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });
                        builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {
                                // The countdown flag is still on here, so startTimerApi sends time
                                // 0 with empty fields and its response stops the service.
                                startTimerApi();
                            }
                        });

                        builder.show();

                    }
                }else
                    showDialog(view);
            }
        });
        // milk and maker are compared with equalsIgnoreCase below and starter in step four, so
        // each must be present or a NullPointerException is thrown. A missing pos reads as 0 and
        // gives the fourth picture used below 10.
        milk=getIntent().getStringExtra("milk");
        starter=getIntent().getStringExtra("starter");
        maker=getIntent().getStringExtra("maker");
        makertype=getIntent().getStringExtra("makertype");
        pos=getIntent().getIntExtra("pos",0);
        isSecondTimer=getIntent().getBooleanExtra("isSecondTimer",false);
        // A non-zero count from the intent reopens the screen at that step further down.
        int getcount = getIntent().getIntExtra("count",0);
        // The stored time is the hours string that the last started timer wrote, and a first
        // timer started here runs for as long. Before any timer it reads 0. A non-numeric value
        // makes parseInt throw NumberFormatException.
        time=Integer.parseInt(sharedPreferences.getString("time","0"));
        // Reads 0 until a first timer has stored a second timer limit, and after a second timer
        // has started.
        time2=sharedPreferences.getInt(Utility.secondTimerLimit,0);
        // Dairy milk uses second_p and third_p for pictures two and three, other milk uses second
        // and third_pvm. fifth_p appears only for dairy milk with a "Traditional jar"; every other
        // case uses fifth_pfe. Example: Dairy Milk, Flask jar, pos 12 gives first_p, second_p,
        // third_p, fourth_pready, fifth_pfe, sixth_p, seventh_p.
        if (milk.equalsIgnoreCase("Dairy Milk")){
            if (pos<10){
                if (maker.equalsIgnoreCase("Traditional jar")){
                    images = new int[]{R.drawable.first_p, R.drawable.second_p, R.drawable.third_p,
                            R.drawable.fourth_p, R.drawable.fifth_p, R.drawable.sixth_p, R.drawable.seventh_p};
                }
                  else  if (maker.equalsIgnoreCase("Flask jar")){
                        images = new int[]{R.drawable.first_p, R.drawable.second_p, R.drawable.third_p,
                                R.drawable.fourth_p, R.drawable.fifth_pfe, R.drawable.sixth_p, R.drawable.seventh_p};
                    }
                    else {
                        images = new int[]{R.drawable.first_p, R.drawable.second_p, R.drawable.third_p,
                                R.drawable.fourth_p, R.drawable.fifth_pfe, R.drawable.sixth_p, R.drawable.seventh_p};
                    }
            }else {
                // pos equal to 10 gives fourth_pvegan; any pos above 10 falls to the next branch
                // and gives fourth_pready.
                if (pos==10){
                    if (maker.equalsIgnoreCase("Traditional jar")){
                        images = new int[]{R.drawable.first_p, R.drawable.second_p, R.drawable.third_p,
                                R.drawable.fourth_pvegan, R.drawable.fifth_p, R.drawable.sixth_p, R.drawable.seventh_p};
                    }
                    else  if (maker.equalsIgnoreCase("Flask jar")){
                        images = new int[]{R.drawable.first_p, R.drawable.second_p, R.drawable.third_p,
                                R.drawable.fourth_pvegan, R.drawable.fifth_pfe, R.drawable.sixth_p, R.drawable.seventh_p};
                    }
                    else {
                        images = new int[]{R.drawable.first_p, R.drawable.second_p, R.drawable.third_p,
                                R.drawable.fourth_pvegan, R.drawable.fifth_pfe, R.drawable.sixth_p, R.drawable.seventh_p};
                    }
            }else {
                if (maker.equalsIgnoreCase("Traditional jar")){
                    images = new int[]{R.drawable.first_p, R.drawable.second_p, R.drawable.third_p,
                            R.drawable.fourth_pready, R.drawable.fifth_p, R.drawable.sixth_p, R.drawable.seventh_p};
                }
                else  if (maker.equalsIgnoreCase("Flask jar")){
                    images = new int[]{R.drawable.first_p, R.drawable.second_p, R.drawable.third_p,
                            R.drawable.fourth_pready, R.drawable.fifth_pfe, R.drawable.sixth_p, R.drawable.seventh_p};
                }
                else {
                    images = new int[]{R.drawable.first_p, R.drawable.second_p, R.drawable.third_p,
                            R.drawable.fourth_pready, R.drawable.fifth_pfe, R.drawable.sixth_p, R.drawable.seventh_p};
                }
            }


            }

        }else{
            // For milk other than dairy, both maker branches build the same array, so maker makes
            // no difference to the pictures here; only pos changes the fourth one.
            if (pos<10){
                if (maker.equalsIgnoreCase("Flask jar")){
                    images = new int[]{R.drawable.first_p, R.drawable.second, R.drawable.third_pvm,
                            R.drawable.fourth_p, R.drawable.fifth_pfe, R.drawable.sixth_p, R.drawable.seventh_p};
                }
                else {
                    images = new int[]{R.drawable.first_p, R.drawable.second, R.drawable.third_pvm,
                            R.drawable.fourth_p, R.drawable.fifth_pfe, R.drawable.sixth_p, R.drawable.seventh_p};
                }

            }else {
                if (pos==10){
                    if (maker.equalsIgnoreCase("Flask jar")){
                        images = new int[]{R.drawable.first_p, R.drawable.second, R.drawable.third_pvm,
                                R.drawable.fourth_pvegan, R.drawable.fifth_pfe, R.drawable.sixth_p, R.drawable.seventh_p};
                    }
                    else {
                        images = new int[]{R.drawable.first_p, R.drawable.second, R.drawable.third_pvm,
                                R.drawable.fourth_pvegan, R.drawable.fifth_pfe, R.drawable.sixth_p, R.drawable.seventh_p};
                    }
                }else {
                    if (maker.equalsIgnoreCase("Flask jar")){
                        images = new int[]{R.drawable.first_p, R.drawable.second, R.drawable.third_pvm,
                                R.drawable.fourth_pready, R.drawable.fifth_pfe, R.drawable.sixth_p, R.drawable.seventh_p};
                    }
                    else {
                        images = new int[]{R.drawable.first_p, R.drawable.second, R.drawable.third_pvm,
                                R.drawable.fourth_pready, R.drawable.fifth_pfe, R.drawable.sixth_p, R.drawable.seventh_p};
                    }
                }
            }

        }
        // Pictures are added in array order, so flipper child i shows step i plus one;
        // setDisplayedChild and the next and back buttons rely on that order.
        for(int image: images){
            ImageView imageView = new ImageView(this);
            imageView.setBackgroundResource(image);
            flipper.addView(imageView);
        }
        // Jumps straight to the stored step without animation and draws its texts; getcount 6
        // shows child 5, the timer step. With getcount 0 changeStep is not called here, so step
        // one shows whatever the layout itself sets.
        if (getcount!=0){
            count=getcount;
            changeStep(getcount);
            flipper.setDisplayedChild(count-1);
        }

        // The arrow in the header behaves exactly like the system back action.
        backActivity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        // Visible only on step one, so this always moves from step one to step two.
        first_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                flipper.setInAnimation(StartTimerActivity.this,R.anim.slide_in_left);
                flipper.setOutAnimation(StartTimerActivity.this,R.anim.slide_out_left);
                count++;
                flipper.showNext();
                changeStep(count);
            }
        });
        // Next on step seven, labelled "Let's Enjoy", makes count 8, clears the task back to
        // MainActivity and finishes; any other step slides to the next picture and redraws.
        // Animations are set on each click because back uses the opposite direction.
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                count++;
                if (count==8){
                    Intent intent=new Intent(StartTimerActivity.this,MainActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    finish();
                    overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
                }
                else {
                    flipper.setInAnimation(StartTimerActivity.this,R.anim.slide_in_left);
                    flipper.setOutAnimation(StartTimerActivity.this,R.anim.slide_out_left);
                    flipper.showNext();
                    changeStep(count);
                }

            }
        });
        // changeStep hides this button on step one, so it cannot take count below 1.
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                flipper.setInAnimation(StartTimerActivity.this,R.anim.slide_in_right);
                flipper.setOutAnimation(StartTimerActivity.this,R.anim.slide_out_right);
                count--;
                flipper.showPrevious();
                changeStep(count);
            }
        });
        // changeStep hides this view on every step; its click returns to MainActivity with
        // CLEAR_TOP and finishes this screen.
        lets_makeit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(StartTimerActivity.this, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
                overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
            }
        });
    }
    /**
     * mail is the email sent by startTimerApi and saved on success; it is empty after the cancel
     * confirmation or when the checkbox skips the address. remail is only compared with it.
     */
    String mail="";
    String remail;
    /**
     * Builds the email dialog from custom_dialog. It cannot be cancelled from outside, so only the
     * close icon or a successful continue dismisses it.
     */
    private void showDialog(View viewI) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(StartTimerActivity.this);
        ViewGroup viewGroup = findViewById(android.R.id.content);
        View dialogView = LayoutInflater.from(viewI.getContext()).inflate(R.layout.custom_dialog, viewGroup, false);
        dialog.setView(dialogView);
        dialog.setCancelable(false);
        final AlertDialog alertDialog = dialog.create();


        ImageView close = dialogView.findViewById(R.id.close);
        email = dialogView.findViewById(R.id.email);
        re_email = dialogView.findViewById(R.id.re_email);
        TextView contin = dialogView.findViewById(R.id.contin);
        CheckBox checkBox = dialogView.findViewById(R.id.checkbox);
        // Ticking the box empties and disables both fields, so the continue handler then reads
        // mail as empty text.
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b){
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
            public void onClick(View view) {
                alertDialog.dismiss();

            }
        });
        // Without the box ticked, the address must match Patterns.EMAIL_ADDRESS and equal the
        // second entry exactly, letter case included; a failure sets an error on the field and
        // leaves the dialog open. Only a passing check, or a ticked box, sends the request and
        // closes the dialog.
        contin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                mail = email.getText().toString();
                remail = re_email.getText().toString();
                if (!checkBox.isChecked()) {

                    if (Patterns.EMAIL_ADDRESS.matcher(mail).matches()) {
                        if (mail.equals(remail)) {
                            if(sharedPreferences.getString("device_token","")!=null){
                                startTimerApi();
                            }else{
                                Toast.makeText(StartTimerActivity.this,"Wait something went wrong",Toast.LENGTH_SHORT).show();
                            }
                            alertDialog.dismiss();
                        } else {
                            re_email.setError("Email doesn't matched");
                            re_email.setFocusable(true);
                        }

                    } else {
                       email.setError("Invalid email id");
                       email.setFocusable(true);
                    }
                } else{
                    if(sharedPreferences.getString("device_token","")!=null){
                        startTimerApi();
                    }else{
                        Toast.makeText(StartTimerActivity.this,"Wait something went wrong",Toast.LENGTH_SHORT).show();
                    }
                    alertDialog.dismiss();

                }
            }
        });
        alertDialog.show();

    }

    /**
     * Registers on every post-resume and unregisters in onStop, so countdown broadcasts reach this
     * screen only while it is visible; a zero-time broadcast sent while stopped never runs the
     * reset in br.
     */
    @Override
    protected void onPostResume() {
        super.onPostResume();
        // API 26 and above use the overload that takes receiver flags, passing the not-exported
        // flag; older versions use the plain overload.
        if (Build.VERSION.SDK_INT >= 26) {
            registerReceiver(br, new IntentFilter("com.eldetec.services.countdown_br"),Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(br, new IntentFilter("com.eldetec.services.countdown_br"));
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        unregisterReceiver(br);
    }


    /**
     * Sets the progress bar to ten times the step, animated on API 24 and later, then the title,
     * texts and button visibility for that step. Step 3 gives 30 and step 7 gives 70; any value
     * outside 1 to 7 changes nothing.
     */
    private void changeStep(int setCurrentStep){
        switch (setCurrentStep){
            case 1://Sanitising
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    progressBar.setProgress(10, true);

                }
                else
                    progressBar.setProgress(10);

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
                stop_timer.setVisibility(View.GONE);
                break;
            case 2://WarmMilk
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    progressBar.setProgress(20, true);
                }
                else
                    progressBar.setProgress(20);
                // Dairy milk is boiled, any other milk only warmed.
                if (milk.equalsIgnoreCase("Dairy Milk")){
                    title.setText("Boil the milk");
                    first_text.setText("Boil the milk first");
                    second_text.setVisibility(View.GONE);
                }
                else {
                    title.setText("Warm the milk");
                    first_text.setText("Slightly Warm the milk (This should not be heated too much)");
                    second_text.setText("");
                    second_text.setVisibility(View.GONE);
                }

                lets_makeit.setVisibility(View.INVISIBLE);

                back.setVisibility(View.VISIBLE);
                next.setVisibility(View.VISIBLE);
                timer.setVisibility(View.GONE);
                next.setText("Next");
                first_next.setVisibility(View.INVISIBLE);
                stop_timer.setVisibility(View.GONE);
                break;
            case 3://ColddownMIlk
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    progressBar.setProgress(30, true);
                }
                else
                    progressBar.setProgress(30);

                // Dairy milk gets the cooling step with its touch test; other milk gets the sugar
                // step instead.
                if (milk.equalsIgnoreCase("Dairy Milk")){
                    title.setText("Cool it down");
                    first_text.setText("Cool down the milk to lukewarm in order to start the fermentation.");
                    second_text.setText("Just touch the container with the milk and if you feel it \u2018\u2019warm\u2019\u2019 this means that the temperature is ideal.");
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
                stop_timer.setVisibility(View.GONE);
                break;
            case 4://Recultaure:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    progressBar.setProgress(40, true);
                }
                else
                    progressBar.setProgress(40);
                // Any starter other than the two named values gets the generic bacteria text.
                if (starter.equalsIgnoreCase("Ready Starter")){
                    title.setText("Introduce ready yogurt and kefir");
                    first_text.setText("Reculture with ready yogurt and kefir as you mix ready yogurt or kefir with milk and incubate.");
                }else if (starter.equalsIgnoreCase("Vegan Starter")){
                    title.setText("Introduce  Capsules");
                    first_text.setText("Open the capsule and empty its contents into the milk\n" );

                }else{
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
                stop_timer.setVisibility(View.GONE);
                break;
            case 5://Incubate
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    progressBar.setProgress(50, true);
                }
                else
                    progressBar.setProgress(50);
                title.setText("Incubate");
                first_text.setText("Transfer the milk to the yogurt maker. Allow the milk to sit in the warm and protected " +
                        "place, without bothering it during the incubation.");
                second_text.setText("");
                second_text.setVisibility(View.GONE);
                timer.setVisibility(View.GONE);
                lets_makeit.setVisibility(View.INVISIBLE);
                back.setVisibility(View.VISIBLE);
                next.setVisibility(View.VISIBLE);
                next.setText("Next");
                first_next.setVisibility(View.INVISIBLE);
                stop_timer.setVisibility(View.GONE);
                break;
            case 6://Time To Cheakout
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    progressBar.setProgress(60, true);
                }
                else
                    progressBar.setProgress(60);
                // The heading text quotes time. The timer shows time2 hours for the second timer
                // and time hours for the first.
                title.setText("Current Timer");
                // A second timer shows time2 hours on the timer view while its text still quotes
                // time.
                if (isSecondTimer){
                    second_text.setVisibility(View.VISIBLE);
                    first_next.setVisibility(View.VISIBLE);
                    first_text.setText("The combination you have set usually takes "+time +
                            " hours and 2 checks out steps. Please carefully check the mix after the notification and add more time if not set.");
                    second_text.setText("The incubation time depends on the milk used and the temperature of " +
                            "incubation. Please keep an eye on the mix and adjust accordingly if this is needed.");
                    timer.setVisibility(View.VISIBLE);
                    timer.setText(time2+":00:00 hrs");
                    back.setVisibility(View.VISIBLE);
                    next.setVisibility(View.VISIBLE);
                    next.setText("Next");
                    first_next.setVisibility(View.INVISIBLE);
                    stop_timer.setVisibility(View.VISIBLE);
                    stop_timer.setText("Start Timer");

                }else{
                    // The stored count chooses the text: 0 gives the first-run wording, 1 the
                    // longer-incubation wording, and any other value leaves the previous texts in
                    // place.
                    if (sharedPreferences.getInt("count",0)==0){
                        first_text.setText("The combination you have set usually takes "+time +
                                " hours and 2 checks out steps. Please carefully check the mix after the notification and add more time if not set.");
                        second_text.setText("The incubation time depends on the milk used and the temperature of " +
                                "incubation. Please keep an eye on the mix and adjust accordingly if this is needed.");
                    }else if (sharedPreferences.getInt("count",0)==1){
                        first_text.setText("Allow more time and incubate longer until the next notification.");
                        second_text.setText("Keep an eye on the mix and refrigerate if the texture and flavour are as expected.\n");

                    }

                    second_text.setVisibility(View.VISIBLE);
                    timer.setVisibility(View.VISIBLE);
                    timer.setText(time+":00:00 hrs");
                    back.setVisibility(View.VISIBLE);
                    next.setVisibility(View.VISIBLE);
                    next.setText("Next");
                    first_next.setVisibility(View.INVISIBLE);
                    stop_timer.setVisibility(View.VISIBLE);
                    stop_timer.setText("Start Timer");

                }

                break;
            // Last step: next is relabelled "Let's Enjoy", and pressing it takes count to 8 and
            // leaves the screen.
            case 7://Cold
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    progressBar.setProgress(70, true);
                }
                else
                    progressBar.setProgress(70);
                title.setText("Refrigeration");
                first_text.setText("Cool it down and enjoy");
                second_text.setText(" Enjoy");
                second_text.setVisibility(View.GONE);
                timer.setVisibility(View.GONE);
                back.setVisibility(View.VISIBLE);
                next.setVisibility(View.VISIBLE);
                next.setText("Let's Enjoy");
                first_next.setVisibility(View.INVISIBLE);
                lets_makeit.setVisibility(View.INVISIBLE);
                stop_timer.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }
    private void startTimer(long milis, final TextView textView){

        new CountDownTimer(milis,1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                timeforNextActivity=millisUntilFinished;
                @SuppressLint("DefaultLocale") String hms = String.format("%02d:%02d:%02d",
                        TimeUnit.MILLISECONDS.toHours(millisUntilFinished),
                        TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)-TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millisUntilFinished)),
                        TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished)-TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)));
                textView.setText(hms+" hrs");

            }

            @Override
            public void onFinish() {
                textView.setText("TIME'S UP!!");

            }
        }.start();

    }
    /**
     * Drops the earlier reference, then builds and shows a non-cancelable dialog with the current
     * progress_dialog_msg. If construction throws, the field stays null and hideProgDialog does
     * nothing.
     */
    private void showProgDialog() {
        progress_dialog = null;
        try {
            progress_dialog = new ProgressDialog(this, 3);
            progress_dialog.setMessage(progress_dialog_msg);
            progress_dialog.setCancelable(false);
            progress_dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Dismisses only a dialog that exists and is showing; exceptions are printed rather than
     * thrown.
     */
    private void hideProgDialog() {
        try {
            if (progress_dialog != null) {
                if (progress_dialog.isShowing()) {
                    progress_dialog.dismiss();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Built with the no-looper constructor while the activity is created on the main thread, so
     * show and hide requests run there one after another in the order they were sent.
     */
    @SuppressLint("HandlerLeak")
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
     * Does not call super; it opens MainActivity in a fresh cleared task, which removes this
     * activity with the rest of the old task.
     */
    @Override
    public void onBackPressed() {
        startActivity(new Intent(StartTimerActivity.this, MainActivity.class).
                addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK).
                addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);

    }
    /**
     * Sends one start-process request. With the countdown flag on it is a cancel request with time
     * "0" and empty milk, starter and maker; otherwise it carries the hours for the current timer
     * and the three choices. The response handler decides between starting and stopping the
     * service on that same flag.
     */
    private void startTimerApi(){
        // The message is handled only after this method returns on the main thread, so the text
        // assigned on the next line is already in place when the dialog is built.
        mHandler.sendEmptyMessage(SHOW_PROG_DIALOG);
        progress_dialog_msg = "loading...";
        HashMap<String, String> map = new HashMap<>();
        map.put("id",sharedPreferences.getString("id",""));
        map.put("device_token",sharedPreferences.getString("device_token",""));
        map.put("email", mail);
        // Labels the request as the first or second timer from the intent extra.
        if (isSecondTimer) {
            map.put("notification_counter", "Second Timer");
        }
        else{
            map.put("notification_counter", "First Timer");
        }

        status=sharedPreferences.getBoolean(Utility.timeCountdownOn,false);
        if (status) {
            map.put("time", String.valueOf(0));
            map.put("milk", "");
            map.put("starter", "");
            map.put("maker", "");
        }
        else {
            if (isSecondTimer) {
                map.put("time", String.valueOf(time2));
            }
            else {
                map.put("time", String.valueOf(time));
            }
            map.put("milk", milk);
            map.put("starter", starter);
            map.put("maker", maker);
        }
        // Sent with enqueue, so this method returns at once; both callbacks hide the progress
        // dialog before anything else.
        Call<StartProcessModel> call = ApiClient.getApiInterface().startProcess("yogurt/",map);
        call.enqueue(new Callback<StartProcessModel>() {
            @Override
            public void onResponse(Call<StartProcessModel> call, Response<StartProcessModel> response) {

                mHandler.sendEmptyMessage(HIDE_PROG_DIALOG);
                try {
                   // A missing body, as for an error status, throws when getId is called and ends
                   // in the catch below as a toast.
                   StartProcessModel startProcessModel=response.body();
                   String id=String.valueOf(startProcessModel.getId());
                   // Saves the returned id with the token, email, hours and choices in a single
                   // commit. On a cancel request the saved milk, starter and maker are the fields,
                   // not the empty values that were sent.
                   SharedPreferences.Editor editor = sharedPreferences.edit();
                   editor .putString("id",id);
                    editor.putString("device_token",sharedPreferences.getString("device_token",""));
                   editor.putString("email", mail);
                    // The hours saved here are what onCreate parses when the screen reopens.
                    if (isSecondTimer)
                    editor.putString("time", String.valueOf(time2));
                    else
                        editor.putString("time", String.valueOf(time));
                   editor.putString("milk", milk);
                   editor.putString("starter", starter);
                   editor.putString("maker", maker);
                   editor.putInt("pos", pos);
                   editor .commit();
                    // Nothing between the request and here changes the flag, so this branch
                    // matches the kind of request that was sent.
                    status=sharedPreferences.getBoolean(Utility.timeCountdownOn,false);
                    // Cancel succeeded: stop the service, clear the end time and flag, show the
                    // matching "Start Timer" texts, and write the same stopped state as the
                    // receiver's reset.
                    if (status) {
                        sharedPreferences.edit().putInt(Utility.secondTimerLimit,0).commit();
                        stopService(new Intent(StartTimerActivity.this,BroadcastService.class));
                        sharedPreferences.edit().putLong(Utility.timeCountdown,0).commit();
                        sharedPreferences.edit().putBoolean(Utility.timeCountdownOn, false).commit();
                        if (isSecondTimer) {
                            title.setText("Start Timer");
                            first_text.setText("The combination you have set usually takes "+time2 +
                                    " hours and 2 checks out steps. Please carefully check the mix after the notification and add more time if not set.");
                            second_text.setText("The incubation time depends on the milk used and the temperature of " +
                                    "incubation. Please keep an eye on the mix and adjust accordingly if this is needed.");
                            second_text.setVisibility(View.VISIBLE);
                            timer.setText(time2+":00:00 hrs");
                            stop_timer.setText("Start Timer");
                        }
                        else {
                            title.setText("Start Timer");
                            first_text.setText("The combination you have set usually takes "+time +
                                    " hours and 2 checks out steps. Please carefully check the mix after the notification and add more time if not set.");
                            second_text .setText("The incubation time depends on the milk used and the temperature of " +
                                    "incubation. Please keep an eye on the mix and adjust accordingly if this is needed.");
                            second_text.setVisibility(View.VISIBLE);
                            timer.setText(time+":00:00 hrs");
                            stop_timer.setText("Start Timer");
                        }

                        if (sharedPreferences.getBoolean("process1end",false)) {
                            sharedPreferences.edit().putBoolean("process1end", false).commit();
                            sharedPreferences.edit().putInt("count", 0).commit();
                        }
                        if (sharedPreferences.getBoolean("process2end",false)){
                            sharedPreferences.edit().putBoolean("process2end", false).commit();
                            sharedPreferences.edit().putInt("count", 0).commit();
                        }
                        sharedPreferences.edit().putBoolean("startprocess1", false).commit();
                        sharedPreferences.edit().putBoolean("startprocess2", false).commit();
                        sharedPreferences.edit().putBoolean("fullystopped", true).commit();
                        sharedPreferences.edit().putBoolean("timerend", false).commit();
                        sharedPreferences.edit().putBoolean("timesup", false).commit();
                    }
                    else {
                        // Start succeeded: the service gets the length in seconds and preferences
                        // get the end time in milliseconds. The products use int arithmetic, so
                        // they stay exact only up to 596 hours.
                        if (isSecondTimer) {

                            // time2 of 3 gives 10,800 seconds and an end time 10,800,000 ms after
                            // now. Zeroing secondTimerLimit makes a reopened screen read time2 as
                            // 0, so its timer button then offers the cancel confirmation.
                            Intent intent = new Intent(StartTimerActivity.this, BroadcastService.class);
                            intent.putExtra("time", time2 * 60*60);
                            Long currentTime=new Date().getTime();
                            Long endTime = currentTime + time2  * 60*60 * 1000;
                            Log.e("TAG", "onResponse: "+time2+"  "+time2  * 60*60+" current time :"+currentTime+" endtime "+endTime );
                            sharedPreferences.edit().putLong(Utility.timeCountdown, endTime).commit();
                            sharedPreferences.edit().putBoolean(Utility.timeCountdownOn, true).commit();
                            sharedPreferences.edit().putInt(Utility.secondTimerLimit,0).commit();
                            startService(intent);

                        }
                        else {
                            // time of 8 gives 28,800 seconds and an end time 28,800,000 ms after
                            // now. The limit stored here is the time2 this screen read in
                            // onCreate.
                            Intent intent = new Intent(StartTimerActivity.this, BroadcastService.class);
                            intent.putExtra("time", time * 60*60);
                            Long currentTime=new Date().getTime();
                            Long endTime = currentTime + time * 60*60 * 1000;
                            Log.e("TAG", "onResponse: "+time+"  "+time  * 60*60+" current time :"+currentTime+" endtime "+endTime );
                            sharedPreferences.edit().putLong(Utility.timeCountdown, endTime).commit();
                            sharedPreferences.edit().putBoolean(Utility.timeCountdownOn, true).commit();
                            sharedPreferences.edit().putInt(Utility.secondTimerLimit,time2).commit();
                            startService(intent);

                        }
                        // The button now stops the run. The flags mark process one as started and
                        // the run as not stopped, and any ended process resets the step count to
                        // 0.
                        stop_timer.setText("Stop");
                        if (sharedPreferences.getBoolean("process1end",false)) {
                            sharedPreferences.edit().putBoolean("process1end", false).commit();
                            sharedPreferences.edit().putInt("count", 0).commit();
                        }
                        if (sharedPreferences.getBoolean("process2end",false)){
                            sharedPreferences.edit().putBoolean("process2end", false).commit();
                            sharedPreferences.edit().putInt("count", 0).commit();
                        }
                        sharedPreferences.edit().putBoolean("startprocess1", true).commit();
                        sharedPreferences.edit().putBoolean("startprocess2", false).commit();
                        sharedPreferences.edit().putBoolean("fullystopped", false).commit();
                        sharedPreferences.edit().putBoolean("timerend", false).commit();
                        sharedPreferences.edit().putBoolean("timesup", false).commit();
                        sharedPreferences.edit().putBoolean("letsenjoypressed", false).commit();
                    }
                }catch (Exception e){
                    Toast.makeText(StartTimerActivity.this,""+e.getMessage(),Toast.LENGTH_SHORT).show();
                   e.printStackTrace();
                }
            }
            // A network or conversion failure leaves every preference unchanged and shows the
            // error text in a toast.
            @Override
            public void onFailure(Call<StartProcessModel> call, Throwable t) {
                mHandler.sendEmptyMessage(HIDE_PROG_DIALOG);
                Toast.makeText(StartTimerActivity.this,""+t.getLocalizedMessage(),Toast.LENGTH_LONG).show();
            }
        });

    }
}
