/*
 * Shows a reminder screen that plays a sound once on open and picks its content from the stored
 * "count": at 1 the first button becomes an FAQ web link with refrigeration text, at 2 a
 * non-cancelable dialog returns to MainActivity, and otherwise the button opens AddtimerActivity
 * with the stored session values. The next button moves on to CoolItDownActivity. Back presses are
 * ignored, the sound player is released in onDestroy, and a Handler routes show and hide messages
 * to a progress dialog.
 */
package com.eldetec.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.eldetec.R;

public class NotificationReminderActivity extends AppCompatActivity {
    TextView add_time, next,secondtxt;
    String id, device_token, email, time, starter, milk, maker;
    String timeforNextActivity;
    SharedPreferences sharedPreferences;
    int pos;
    MediaPlayer mp;

    /**
     * Message codes for mHandler; only the first two have a case, so LOAD_QUESTION_SUCCESS is
     * ignored.
     */
    private final int SHOW_PROG_DIALOG = 0;
    private final int HIDE_PROG_DIALOG = 1;
    private final int LOAD_QUESTION_SUCCESS = 2;
    private ProgressDialog progress_dialog;
    private String progress_dialog_msg = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_reminder);

        add_time = findViewById(R.id.add_time);
        next = findViewById(R.id.next);
        secondtxt = findViewById(R.id.second_text);

        // create() returns a player that is already prepared, so start() can follow without
        // prepare(). onDestroy releases it.
        mp=MediaPlayer.create(this,R.raw.mysound);
        mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mp.setLooping(false);
        mp.start();

        sharedPreferences = getApplicationContext().getSharedPreferences("nps_pref", Context.MODE_PRIVATE);
        id = sharedPreferences.getString("id", "");
        device_token = sharedPreferences.getString("device_token", "");
        email = sharedPreferences.getString("email", "");
        time = sharedPreferences.getString("time", "");
        milk = sharedPreferences.getString("milk", "");
        starter = sharedPreferences.getString("starter", "");
        maker = sharedPreferences.getString("maker", "");
        pos = sharedPreferences.getInt("pos", 0);
        // count is read from the shared "nps_pref" file; any value other than 1 or 2 leaves the
        // default layout.
        if (sharedPreferences.getInt("count", 0) == 1) {
            add_time.setText("FAQ");
            secondtxt.setText("Please carefully check the texture and flavour and refrigerate to stop the fermentation process.");
        } else if (sharedPreferences.getInt("count", 0) == 2) {
            openPopup();
        }

        add_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // count is reread on each click instead of cached, so a value written since
                // onCreate takes effect.
                if (sharedPreferences.getInt("count", 0) == 1) {

                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("https://www.brand-site.example/"));
                    startActivity(intent);

                } else {
                    Intent intent = new Intent(NotificationReminderActivity.this, AddtimerActivity.class);
                    intent.putExtra("id", id);
                    intent.putExtra("device_token", device_token);
                    intent.putExtra("email", email);
                    // parseInt needs the stored "time" string to be a decimal integer; the ""
                    // default would throw NumberFormatException.
                    intent.putExtra("time", Integer.parseInt(time));
                    intent.putExtra("milk", milk);
                    intent.putExtra("starter", starter);
                    intent.putExtra("maker", maker);
                    intent.putExtra("pos", pos);
                    intent.putExtra("count", 6);
                    startActivity(intent);
                    finish();
                    overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);

                }
            }
        });

        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(NotificationReminderActivity.this,CoolItDownActivity.class);
                startActivity(intent);
                finish();
                overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
            }
        });


    }
    /**
     * Built during activity construction, so it runs on the main thread; returning false lets
     * Handler.handleMessage run too, which does nothing by default.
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
     * The dialog closes only through OK, which restarts the task at MainActivity and moves count
     * from 2 to 3, so a later visit falls to the default branch instead of showing the dialog
     * again.
     */
    private void openPopup() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(NotificationReminderActivity.this);
        alertDialogBuilder.setTitle("Yogurt App");
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setMessage("Action has been already taken.");
        alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent_main = new Intent(NotificationReminderActivity.this, MainActivity.class);
                intent_main.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent_main);
                finish();
                overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
                if (sharedPreferences.getInt("count", 0) == 2) {
                    // commit writes synchronously before the dialog is cancelled.
                    sharedPreferences.edit().putInt("count", 3).commit();
                }
                dialog.cancel();
            }
        });
        alertDialogBuilder.show();
    }

    // Back navigation is disabled on this screen.
    @Override
    public void onBackPressed() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with MediaPlayer.create in onCreate, freeing the player's native resources.
        mp.release();
        System.out.println("Notidestroy called");
        System.out.println("status true called");
    }

    private void showProgDialog() {
        // Cleared first so a failed construction leaves null, which hideProgDialog checks before
        // dismissing.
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
            if (null != progress_dialog && progress_dialog.isShowing()) {
                progress_dialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
