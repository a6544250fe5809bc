/*
 * Receives Firebase Cloud Messaging messages and registration tokens. Each message's notification
 * and data parts are logged, and every message handled here posts the same fixed-text,
 * high-priority notification whose tap opens SplashActivity with the message fields as extras. A
 * refreshed token is stored in nps_pref under device_token.
 */
package com.eldetec.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.eldetec.R;
import com.eldetec.SplashActivity;

import java.util.HashMap;
import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {


    /**
     * Channel created once on first use and reused for every later notification.
     */
    private static final String CHANNEL_ID = "complete";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        // A data-only message has no notification part.
        if (remoteMessage.getNotification() != null) {
            Log.e("Constraints", "onMessageReceived: "+ remoteMessage.getNotification().getBody()  );
            Log.e("Constraints", "onMessageReceived: "+ remoteMessage.getNotification().getTitle()  );
        }

        // Starts empty so createNotification still gets a map if the data is null.
        Map<String, String> params = new HashMap<>();
        if(remoteMessage.getData()!=null) {
            params = remoteMessage.getData();
            for (String key : params.keySet()) {
                Log.e("FIREBASE DATA", "FIRE " + key + " = " + params.get(key));
            }
        }
        if(remoteMessage.getNotification()!=null){
            Log.e("FIREBASE", "FIRE1 "+ remoteMessage.getNotification().getTitle());
            Log.e("FIREBASE", "FIRE1 "+ remoteMessage.getNotification().getBody());
            Log.e("FIREBASE", "FIRE1 "+ remoteMessage.getNotification().getTag());



        }
        // Posted before the payload checks below, so the notification appears for every message
        // received here, whatever its content.
        createNotification(remoteMessage,params);
        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.d("Constraints", "Message data payload: " + remoteMessage.getData().toString());
            // The title, body and data values are only logged; nothing below changes the
            // notification already posted.
            Map<String, String> data = remoteMessage.getData();
            String messageTitle = data.get("title");
            Log.d("Constraints", "Message data payloadt: " + messageTitle);
            String messageBody = data.get("body");
            Log.d("Constraints", "Message data payloadb: " + messageBody);
            String messageData = remoteMessage.getData().get("data");
            Log.d("Constraints", "Message data payloadd: " + messageData);
        }



        RemoteMessage.Notification notification = remoteMessage.getNotification();
        if (notification != null) {
            Log.d("Constraints", "Message Notification title: " + notification.getTitle());
            Log.d("Constraints", "Message Notification Body: " + notification.getBody());
            Log.d("Constraints", "Message Notification click_action: " + notification.getClickAction());
            Log.d("Constraints", "Message Notification click_action: " + notification.getSound());
            Log.d("Constraints", "Message Notification click_action: " + notification.getIcon());
        }
    }

    @Override
    public void onNewToken(String s) {
        Log.e("Constraints", "Refreshed token");
        // Stored with commit, so the token is written before this callback returns and is
        // available to readers of nps_pref.
        SharedPreferences devicetoken = getApplicationContext().getSharedPreferences("nps_pref", MODE_PRIVATE);
        SharedPreferences.Editor deviceinfo = devicetoken.edit();
        deviceinfo.putString("device_token", s);
        deviceinfo.commit();
    }


    /**
     * The notification's visible text is fixed. Message title and body, and the data keys title,
     * body and notification_counter, travel only as intent extras. Absent data keys, and the title
     * and body of a data-only message, become null extras.
     */
    public void createNotification(RemoteMessage aMessage,Map<String,String> params) {

        // A fixed ID of 0 means each new notification replaces the one still shown instead of
        // stacking.
        final int NOTIFY_ID = 0; // ID of notification
        String id = CHANNEL_ID;
        String title;
        String description;

        String appname = getString(R.string.app_name);
        title = aMessage.getNotification() != null ? aMessage.getNotification().getTitle() : null;
        description = aMessage.getNotification() != null ? aMessage.getNotification().getBody() : null;
        String titlef = params.get("title");
        String descriptionf = params.get("body");
        String notf_counter = params.get("notification_counter");


        Log.e("Constraints","createNotification: "+title+" body : "+description);

        NotificationManager notificationManager = (NotificationManager)
                getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Looked up first so an existing channel, with any settings the user changed, is kept;
            // only a missing channel is created with high importance and vibration.
            NotificationChannel mChannel = notificationManager.getNotificationChannel(id);
            if (mChannel == null) {
                mChannel = new NotificationChannel(id, appname, NotificationManager.IMPORTANCE_HIGH);
                mChannel.enableVibration(true);
                mChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
                notificationManager.createNotificationChannel(mChannel);

            }
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, id);


        Intent intent;
        intent = new Intent(this, SplashActivity.class);
        // title and body carry the notification part, title1 and body1 the data values of the same
        // names.
        intent.putExtra("title", title);
        intent.putExtra("title1", titlef);
        intent.putExtra("notification_counter", notf_counter);
        intent.putExtra("body", description);
        intent.putExtra("body1", descriptionf);


        // NEW_TASK is needed to start an activity from a service; CLEAR_TOP removes activities
        // above an existing SplashActivity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Request code 0 with FLAG_UPDATE_CURRENT makes every message reuse one PendingIntent and
        // overwrite its extras with the latest message's values.
        PendingIntent pIntent = PendingIntent.getActivity(this, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);


        // setPriority(1) is PRIORITY_HIGH, which applies below Android O; from O the channel's
        // importance decides, and setVibrate replaces the vibration that DEFAULT_ALL would give.
        builder.setContentTitle("Check it Now").setSmallIcon(R.mipmap.ic_launcher).setLargeIcon(BitmapFactory.decodeResource(this.getResources(),
                        R.mipmap.ic_launcher))
                .setColor(getResources().getColor(R.color.colorAccent))
                .setContentText("It should be done now, Please check it carefully and if not ready allow some more as you set up the timer for the next step")
                .setDefaults(Notification.DEFAULT_ALL)
                .setAutoCancel(true)
                .setContentIntent(pIntent)
                .setStyle(new NotificationCompat.BigTextStyle().bigText("It should be done now, Please check it carefully and if not ready allow some more as you set up the timer for the next step"))
                .setVibrate(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400})
                .setPriority(1);
        notificationManager.notify(NOTIFY_ID, builder.build());

    }
}
