/*
 * Closing screen that moves a stored visit count forward once per stay and returns either to the
 * main screen or to an external contact page. The count steps 0 to 1, 1 to 2, and any other value
 * to 3; it is bumped either by the enjoy button or, when the screen is left another way, in
 * onDestroy. The letsenjoypressed flag passed between those two places keeps one stay from
 * counting twice.
 */
package com.eldetec.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.eldetec.R;

public class CoolItDownActivity extends AppCompatActivity {
    ImageView back;
    TextView contact;
    TextView lets_enjoy;
    SharedPreferences sharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cool_it_down);
        this.lets_enjoy = findViewById(R.id.lets_enjoy);
        this.back = findViewById(R.id.back);
        this.contact = findViewById(R.id.contact);
        this.back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                CoolItDownActivity.this.onBackPressed();
            }
        });
        this.sharedPreferences = getSharedPreferences("nps_pref", 0);
        this.lets_enjoy.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Same step as in onDestroy: 0 becomes 1, 1 becomes 2, and 2, 3 or any other
                // stored value, negatives included, becomes 3, so the count never goes past 3.
                if (CoolItDownActivity.this.sharedPreferences.getInt("count", 0) == 0) {
                    CoolItDownActivity.this.sharedPreferences.edit().putInt("count", 1).commit();
                } else if (CoolItDownActivity.this.sharedPreferences.getInt("count", 0) == 1) {
                    CoolItDownActivity.this.sharedPreferences.edit().putInt("count", 2).commit();
                } else {
                    CoolItDownActivity.this.sharedPreferences.edit().putInt("count", 3).commit();
                }
                if (CoolItDownActivity.this.sharedPreferences.getBoolean("startprocess2", false)) {
                    CoolItDownActivity.this.sharedPreferences.edit().putBoolean("process1end", false).commit();
                }
                // Set before finish so that onDestroy sees it and skips its own bump: with count 1
                // the button stores 2, then onDestroy clears the flag and leaves 2.
                CoolItDownActivity.this.sharedPreferences.edit().putBoolean("letsenjoypressed", true).commit();
                Intent intent = new Intent(CoolItDownActivity.this, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                CoolItDownActivity.this.startActivity(intent);
                // Finishing here removes this screen, so onDestroy runs for it with the flag above
                // already set.
                CoolItDownActivity.this.finish();
                CoolItDownActivity.this.overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
            }
        });
        this.contact.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://www.company.example/contact"));
                CoolItDownActivity.this.startActivity(intent);
            }
        });
    }

    public void onBackPressed() {
        super.onBackPressed();
        // The slide runs left to right, the reverse of the forward transitions used when opening
        // screens, after super has finished this one.
        overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A rotation recreates the screen without the user leaving it, so nothing changes then.
        if (isChangingConfigurations()) {
            return;
        }
        // Reached after the enjoy button only to reset its flag, leaving count as the button set
        // it; any other exit, such as back or the back arrow, bumps count here instead, so leaving
        // from 1 by back stores 2.
        if (this.sharedPreferences.getBoolean("letsenjoypressed", false)) {
            this.sharedPreferences.edit().putBoolean("letsenjoypressed", false).commit();
        } else if (this.sharedPreferences.getInt("count", 0) == 0) {
            this.sharedPreferences.edit().putInt("count", 1).commit();
        } else if (this.sharedPreferences.getInt("count", 0) == 1) {
            this.sharedPreferences.edit().putInt("count", 2).commit();
        } else {
            this.sharedPreferences.edit().putInt("count", 3).commit();
        }
        System.out.println("coolit destroy called");
    }
}
