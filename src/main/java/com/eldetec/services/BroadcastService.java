/*
 * Runs a countdown as a foreground service and reports its progress by broadcast. Each start
 * command reads a duration in seconds from the "time" extra, posts an ongoing notification that
 * opens SplashActivity, and replaces any running CountDownTimer with a new one. Every tick
 * broadcasts COUNTDOWN_BR with the time left as an hh:mm:ss string and as milliseconds. The finish
 * broadcasts a fixed message with zero time, then writes end flags to the nps_pref preferences.
 * onDestroy cancels the timer and clears the running flag that isServiceRunning reports.
 */
package com.eldetec.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.eldetec.R;
import com.eldetec.SplashActivity;

import java.util.concurrent.TimeUnit;

public class BroadcastService extends Service  {
    private static final String TAG = "BroadcastService";
    /**
     * Set true on every tick and set false in onDestroy and stopService; isServiceRunning returns
     * it.
     */
    private boolean mrunning;
    private static final String CHANNEL_ID = "ForegroundServiceChannel";
    public static final String COUNTDOWN_BR = "com.eldetec.services.countdown_br";
    /**
     * One Intent object is reused for every broadcast, and both extras are overwritten before each
     * send, so receivers always see the values of that send.
     */
    Intent broadcastIntent = new Intent(COUNTDOWN_BR);
    CountDownTimer countDownTimer = null;
    public void onCreate() {
        super.onCreate();


    }

    @Override
    public void onDestroy() {
        if (countDownTimer != null)
            countDownTimer.cancel();
        mrunning = false;
        Log.i(TAG, "Timer cancelled");
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Called on every start command; below Android O notifications need no channel, so nothing is
     * created there.
     */
    private void createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel serviceChannel = new NotificationChannel(
                    CHANNEL_ID,
                    "Foreground Service Channel",
                    NotificationManager.IMPORTANCE_DEFAULT
            );
            NotificationManager manager = getSystemService(NotificationManager.class);
            if (manager != null) {
                manager.createNotificationChannel(serviceChannel);
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A sticky restart after the process was killed brings no intent and so no duration. The
        // service stops, and the next screen that resumes starts it again with the time left.
        if (intent == null) {
            stopSelf();
            return START_NOT_STICKY;
        }
        // Tapping the ongoing notification opens SplashActivity; request code 0 with
        // FLAG_UPDATE_CURRENT makes repeated starts reuse one PendingIntent.
        Intent notificationIntent = new Intent(this, SplashActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(this,
                0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT
                        | PendingIntent.FLAG_MUTABLE);
        createNotificationChannel();
        Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle("CountDown Service")
                .setContentText("")
                .setContentIntent(pendingIntent)
                .setOngoing(true)
                .build();

        // From API 34 startForeground must name a foreground service type, here data sync.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE ) {
            startForeground(1, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC);
        } else {
            startForeground(1, notification);
        }


        startForeground(1, notification);

        // The duration is in seconds; a missing extra gives 0, and a zero-length CountDownTimer
        // finishes at once, so the end broadcast and flags follow right away.
        int time = intent.getIntExtra("time", 0);
        Log.e(TAG, "onStartCommand: "+time );

        // Captured by the timer's onFinish, which writes the end flags to these preferences.
        SharedPreferences preferences = getApplicationContext().getSharedPreferences("nps_pref", Context.MODE_PRIVATE);

        Log.i(TAG, "Starting timer...");

         // A new start replaces the countdown that is still running. This ticks once per
         // second. A duration of 90 seconds becomes 90000 ms.
         if (countDownTimer != null)
             countDownTimer.cancel();
         countDownTimer = new CountDownTimer(time * 1000, 1000L) {


            @Override
            public void onTick(long timeLeft) {

                mrunning = true;
                Log.i(TAG, "Countdown seconds remaining: " + (timeLeft / 1000));
                // For timeLeft 3725000 ms the hours are 1, the minutes 62 − 60 = 2 and the seconds
                // 3725 − 3720 = 5, giving 01:02:05.
                String hms = String.format("%02d:%02d:%02d", TimeUnit.MILLISECONDS.toHours(timeLeft),
                        TimeUnit.MILLISECONDS.toMinutes(timeLeft) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(timeLeft)),
                        TimeUnit.MILLISECONDS.toSeconds(timeLeft) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(timeLeft)));
                broadcastIntent.putExtra("countdown",hms);
                // Receivers get the raw milliseconds next to the formatted text.
                broadcastIntent.putExtra("time", timeLeft);
                sendBroadcast(broadcastIntent);

            }

            @Override
            public void onFinish() {
                broadcastIntent.putExtra("countdown","time is up, check the pot tap here");
                // Sent as a long so receivers read the same type as on ticks.
                broadcastIntent.putExtra("time",Long.valueOf(0L));
                sendBroadcast(broadcastIntent);
                SharedPreferences.Editor counter = preferences.edit();
                counter.putBoolean("timerend",true);
                counter.putBoolean("timesup",true);

                // A startprocess flag that was never stored counts as true, so its end flag is
                // written too.
                if(preferences.getBoolean("startprocess2",true))
                {
                    counter.putBoolean("process2end",true);
                }
                if(preferences.getBoolean("startprocess1",true)) {
                    counter.putBoolean("process1end",true);
                    // The count is reset only together with the process1 end flag.
                    counter.putInt("count",0);
                }
                // commit writes synchronously, so the flags are stored before onFinish returns.
                counter.commit();
                Log.i(TAG, "Timer finished");

            }
        };
        countDownTimer.start();

        // The default result asks the system to restart the service after it is killed; that
        // restart brings the null intent handled at the top.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public boolean stopService(Intent name) {
        countDownTimer.cancel();
        mrunning = false;
        return super.stopService(name);
    }

    public boolean isServiceRunning() {
        return mrunning;
    }




}
