/*
 * Base screen that sets a given layout, shows the action bar, and puts a thirty-second countdown
 * into the action bar through the break_timer menu item. After the layout is set, inflating the
 * options menu fetches the item's TextView and starts a CountDownTimer that rewrites it every
 * second until it shows a finished message.
 */
package com.eldetec.activity;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.MenuItemCompat;

import com.eldetec.R;

import java.util.concurrent.TimeUnit;

public class BaseActivity extends AppCompatActivity {
    boolean status;

    /**
     * An overload rather than the framework's onCreate, so the layout is set and the action bar
     * shown only when a caller invokes it with a layout id.
     */
    protected void onCreate(Bundle savedInstanceState, int layout) {
        super.onCreate(savedInstanceState);
        setContentView(layout);
        status = true;
        getSupportActionBar().show();
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.break_timer, menu);
        MenuItem item = menu.findItem(R.id.break_timer);
        TextView timer = (TextView) MenuItemCompat.getActionView(item);
        timer.setPadding(10, 0, 10, 0);
        startTimer(30000, timer);
        return true;
    }

    private void startTimer(int milliseconds, final TextView timer) {
        new CountDownTimer(milliseconds, 1000) {
            public void onTick(long millisUntilFinished) {
                // Shows whole hours, then the minutes and seconds left over after those are
                // removed; at 25000 ms this gives 0, 0 and 25, shown as 00:00:25 hrs.
                timer.setText(String.format("%02d:%02d:%02d", TimeUnit.MILLISECONDS.toHours(millisUntilFinished), TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millisUntilFinished)), TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished))) + " hrs");
            }

            public void onFinish() {
                timer.setText("TIME'S UP!!");
            }
        }.start();
    }
}
