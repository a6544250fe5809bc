/*
 * Screen that offers two ways into the timer screen, both carrying the same user and recipe values
 * read once from the nps_pref preferences. The next button first clears the stored countdown, its
 * running flag and the second-timer limit, then opens StartTimerActivity with count 7. The
 * add-time button opens it without clearing anything, marked as a second timer with count 6. Back
 * returns to MainActivity as the root of a fresh task.
 */
package com.eldetec.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.eldetec.R;
import com.eldetec.utils.Utility;

public class BuddyScreenActivity extends AppCompatActivity {
    TextView addtimer;
    String device_token;
    String email;
    String id;
    String maker;
    String milk;
    TextView next;
    int pos;
    String realtime;
    SharedPreferences sharedPreferences;
    String starter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buddy_screen);
        this.addtimer = findViewById(R.id.tv_add_time);
        this.next = findViewById(R.id.next1);
        // Mode 0 is private; each string read below falls back to an empty string and pos to 0
        // when its key is absent, and the values are not re-read if the preferences change while
        // this screen is open.
        this.sharedPreferences = getApplicationContext().getSharedPreferences("nps_pref", 0);
        this.id = this.sharedPreferences.getString("id", "");
        this.device_token = this.sharedPreferences.getString("device_token", "");
        this.email = this.sharedPreferences.getString("email", "");
        this.realtime = this.sharedPreferences.getString("time", "");
        this.milk = this.sharedPreferences.getString("milk", "");
        this.starter = this.sharedPreferences.getString("starter", "");
        this.maker = this.sharedPreferences.getString("maker", "");
        this.pos = this.sharedPreferences.getInt("pos", 0);
        this.next.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Zeroes the stored countdown, turns its running flag off and zeroes the
                // second-timer limit before launch; each commit writes synchronously, so all three
                // are stored before StartTimerActivity starts.
                BuddyScreenActivity.this.sharedPreferences.edit().putLong(Utility.timeCountdown, 0).commit();
                BuddyScreenActivity.this.sharedPreferences.edit().putBoolean(Utility.timeCountdownOn, false).commit();
                BuddyScreenActivity.this.sharedPreferences.edit().putInt(Utility.secondTimerLimit, 0).commit();
                Intent intent = new Intent(BuddyScreenActivity.this, StartTimerActivity.class);
                intent.putExtra("id", BuddyScreenActivity.this.id);
                intent.putExtra("device_token", BuddyScreenActivity.this.device_token);
                intent.putExtra("email", BuddyScreenActivity.this.email);
                intent.putExtra("timer", 0);
                intent.putExtra("milk", BuddyScreenActivity.this.milk);
                intent.putExtra("starter", BuddyScreenActivity.this.starter);
                intent.putExtra("maker", BuddyScreenActivity.this.maker);
                intent.putExtra("pos", BuddyScreenActivity.this.pos);
                intent.putExtra("count", 7);
                BuddyScreenActivity.this.startActivity(intent);
                BuddyScreenActivity.this.overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
            }
        });
        this.addtimer.setOnClickListener(new View.OnClickListener() {
            // Unlike next, this path leaves the stored countdown keys as they are and adds the
            // isSecondTimer extra.
            public void onClick(View view) {
                Intent intent = new Intent(BuddyScreenActivity.this, StartTimerActivity.class);
                intent.putExtra("id", BuddyScreenActivity.this.id);
                intent.putExtra("isSecondTimer", true);
                intent.putExtra("device_token", BuddyScreenActivity.this.device_token);
                intent.putExtra("email", BuddyScreenActivity.this.email);
                intent.putExtra("timer", 0);
                intent.putExtra("milk", BuddyScreenActivity.this.milk);
                intent.putExtra("starter", BuddyScreenActivity.this.starter);
                intent.putExtra("maker", BuddyScreenActivity.this.maker);
                intent.putExtra("pos", BuddyScreenActivity.this.pos);
                intent.putExtra("count", 6);
                BuddyScreenActivity.this.startActivity(intent);
                BuddyScreenActivity.this.overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
            }
        });
    }

    public void onBackPressed() {
        // super is not called, so the screen does not finish itself; the clear-task flag together
        // with new-task empties the task MainActivity is started into before MainActivity becomes
        // its root.
        startActivity(new Intent(this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
