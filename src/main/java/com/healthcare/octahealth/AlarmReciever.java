/*
 * Turns a broadcast alarm into a visible notification. onReceive takes the "title" and "text"
 * extras from the incoming intent and passes them to sendNotification. sendNotification builds a
 * high-priority notification that opens MainActivity when tapped. Each call takes a notification
 * id from a counter kept in shared preferences, so repeated alarms stack instead of overwriting
 * one another.
 */
package com.healthcare.octahealth;

import android.annotation.SuppressLint;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

public class AlarmReciever extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.e("TAG","Alarm received");
        sendNotification(context,intent.getStringExtra("title"),intent.getStringExtra("text"));
    }

    @SuppressLint("UnspecifiedImmutableFlag")
    public static void sendNotification(Context mcontext,String title, String messageBody) {

        Intent intent = new Intent(mcontext, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 with FLAG_UPDATE_CURRENT means every notification reuses one
        // PendingIntent, and a later call updates it rather than adding a new one.
        PendingIntent pendingIntent = PendingIntent.getActivity(mcontext, 0 /* Request code */, intent,PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationManager notificationManager = (NotificationManager) mcontext.getSystemService(Context.NOTIFICATION_SERVICE);

        Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        // Channels exist only from Android O onward. The id "notify" must match the one given to
        // the builder below, or the notification is not shown on those versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel mChannel = new NotificationChannel("notify", "Rewards Notifications", NotificationManager.IMPORTANCE_HIGH);
            // Configure the notification channel.
            mChannel.setDescription("Channel description");
            mChannel.enableLights(true);
            mChannel.setLightColor(Color.GREEN);
            mChannel.setVibrationPattern(new long[]{0, 100, 0, 100});
            mChannel.enableVibration(true);
            notificationManager.createNotificationChannel(mChannel);
        }

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(mcontext,"notify")
                .setContentTitle(title)
                .setContentText(messageBody)
                .setSmallIcon(R.drawable.icon)
                .setSound(alarmSound)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(messageBody))
                .setContentIntent(pendingIntent).setPriority(NotificationCompat.PRIORITY_HIGH);
        int mnum=0;

        // Each notification gets its own id from a stored counter so earlier ones are not replaced
        SharedPreferences prefs = mcontext.getSharedPreferences("MyPrefs",
                Context.MODE_PRIVATE);
        // Trace of the counter: on the first call the key is missing, so 0 is stored and id 0 is
        // used. The next call reads 0, stores 1 and posts with id 1, then 2, and so on.
        if(prefs.contains("newnum")) {

             mnum = prefs.getInt("newnum", 0);
             mnum++;
             SharedPreferences.Editor editor1 = prefs.edit();
             editor1.putInt("newnum", mnum);
             editor1.apply();

        }
        else {
            SharedPreferences.Editor editor1 = prefs.edit();
            editor1.putInt("newnum", 0);
            editor1.apply();
        }
        notificationManager.notify(mnum /* ID of notification */, notificationBuilder.build());

    }
}
