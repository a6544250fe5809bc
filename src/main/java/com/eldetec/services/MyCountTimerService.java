/*
 * Runs a fixed 100-second countdown on the main thread each time the service is started, logging
 * the time left every second. When it finishes it shows a toast, opens
 * NotificationReminderActivity in a new task and stops itself. The timer and the latest instance
 * are kept in static fields, and the toast uses that instance as its context. When the app's task
 * is removed, the service stores under "status" in nps_pref whether either activity's static timer
 * is set, then stops.
 */
package com.eldetec.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.eldetec.activity.MainActivity;
import com.eldetec.activity.NotificationReminderActivity;
import com.eldetec.activity.StartProcessActivity;

import java.util.concurrent.TimeUnit;

public class MyCountTimerService extends Service {
    /**
     * Static, so the latest timer outlives the instance that made it; each start cancels the
     * previous one.
     */
    public static CountDownTimer countDownTimer;
    /**
     * Set to the newest instance by the constructor.
     */
    public static Service myService;
    public static final String TAG="MyTag";
    boolean posted;

    public MyCountTimerService() {
        myService = this;

    }
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Every start command restarts the countdown at 100000 ms, that is 100 seconds; the intent
        // itself is not read.
        startTimer(100000,"title");
        // After the process is killed the system may recreate the service and call this again,
        // which starts a fresh 100-second countdown.
        return Service.START_STICKY;
    }

    private void startTimer(final int milliseconds, String title) {

        // The timer is created on the main looper, so its callbacks and the toast run on the main
        // thread. posted stores whether post queued the Runnable.
        posted = new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // A new start replaces the timer that is still running.
                if (countDownTimer != null)
                    countDownTimer.cancel();
                countDownTimer = new CountDownTimer(milliseconds, 1000) {
            @Override
            public void onTick(long timeLeft) {
                // At the first tick 100000 ms formats as 00:01:40.
                String hms = String.format("%02d:%02d:%02d", TimeUnit.MILLISECONDS.toHours(timeLeft),
                        TimeUnit.MILLISECONDS.toMinutes(timeLeft) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(timeLeft)),
                        TimeUnit.MILLISECONDS.toSeconds(timeLeft) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(timeLeft)));
                Log.d(TAG, hms);
            }
            @Override
            public void onFinish() {
                Toast.makeText(myService, "Yogurt completed please check " + title , Toast.LENGTH_SHORT).show();
                // Starting an activity from a service context needs FLAG_ACTIVITY_NEW_TASK.
                Intent intent = new Intent(getApplicationContext(),NotificationReminderActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getApplicationContext().startActivity(intent);
                stopSelf();
                Log.d(TAG,title + " completed");
            }
        }.start();
            }
        });

    }

    @Override
    public void onTaskRemoved(Intent rootIntent){
        // Records whether a countdown was held in either activity at the moment the task was
        // removed.
        if(MainActivity.countDownTimer != null || StartProcessActivity.countDownTimer != null)
        {


            SharedPreferences mpSharedPref = getSharedPreferences("nps_pref", Context.MODE_PRIVATE);
            SharedPreferences.Editor mpEditor =  mpSharedPref.edit();
            mpEditor.putBoolean("status", true);
            mpEditor.commit();
        }
        else {
            SharedPreferences mpSharedPref = getSharedPreferences("nps_pref", Context.MODE_PRIVATE);
            SharedPreferences.Editor mpEditor =  mpSharedPref.edit();
            mpEditor.putBoolean("status", false);
            mpEditor.commit();
        }
            System.out.println("onTaskRemoved called");

            Log.d(TAG, "App killed app killed");
        super.onTaskRemoved(rootIntent);
            Log.d(TAG, "App killed app killed");

            // The service ends with the task; onDestroy then cancels the timer.
            stopSelf();

    }

    @Override
    public void onDestroy() {
        if (countDownTimer != null)
            countDownTimer.cancel();
        super.onDestroy();
    }

    @Override
    public boolean stopService(Intent name) {
        countDownTimer.cancel();
        return super.stopService(name);
    }


}
