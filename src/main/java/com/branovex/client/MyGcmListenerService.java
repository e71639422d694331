/*
 * Turns each incoming GCM message into one grouped notification. The "msg" text of every message
 * is appended to the static events list, which MainActivity also empties through
 * reset_notification. A message of type "Clear" cancels the notification and empties the list. Any
 * other type rebuilds the notification from the list, with a count, the newest five messages and a
 * tap intent that opens MainActivity.
 */
package com.branovex.client;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GcmListenerService;

import java.util.ArrayList;

public class MyGcmListenerService extends GcmListenerService {
    private static final String TAG = "MyGcmListenerService";
    /**
     * Static, so it outlives service instances and keeps growing until a "Clear" message or a
     * launch from the notification resets it.
     */
    public static ArrayList<String> events = new ArrayList<>();

    @Override
    public void onMessageReceived(String from, Bundle data) {
        Log.d(TAG, "From: " + from);
        Log.d(TAG, "data: " + data.toString());

        if (from.startsWith("/topics/")) {
            // message received from some topic.
        }

        sendNotification(data);
    }

    /**
     * Replaces the list rather than clearing it in place; false leaves the list untouched.
     */
    public void reset_notification(boolean reset){
        if(reset)
            events = new ArrayList<>();
    }

    private void sendNotification(Bundle data) {
        String message = data.getString("msg");
        final NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Added before the type check, so a Clear message's text is appended too and is dropped by
        // the reset just after.
        events.add(message);
        if(data.getString("type").equals("Clear")){
            // The fixed id 110 makes each notify call replace the previous notification instead of
            // adding another.
            notificationManager.cancel(110);
            reset_notification(true);
        }else{
            int eventCount = events.size();
            String multiEvent = "";
            if(eventCount > 1 ){
                multiEvent = eventCount + " new notifications";
            }else{
                multiEvent = eventCount + " new notification";
            }
            Intent intent = new Intent(this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            Bundle b = new Bundle();
            // MainActivity checks for this extra to reset the list when it is opened from the
            // notification.
            b.putString("notification", "1");
            intent.putExtras(b);
            // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and refreshes its
            // extras.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);

            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                    .setTicker(multiEvent)
                    .setSmallIcon(getNotificationIcon())
                    .setAutoCancel(true)
                    .setContentTitle("WAEV")
                    .setContentText(multiEvent)
                    .setPriority(Notification.PRIORITY_MAX)
                    .setVibrate(new long[]{500, 1000, 500, 0, 0})
                    .setColor(android.graphics.Color.BLACK)
                    .setContentIntent(pendingIntent);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                notificationBuilder.setCategory(Notification.CATEGORY_MESSAGE)
                        .setVisibility(Notification.VISIBILITY_PUBLIC);
            }

            NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle(notificationBuilder);

            // Sound is set only when this is the first pending event; later updates are built
            // without it.
            if(events.size() == 1){
                notificationBuilder.setSound(defaultSoundUri);
            }

            int limiter;

            limiter = 0;
            // limiter keeps at most five lines. With 7 events, limiter is 2, and the loop adds
            // indices 6 down to 2, newest first.
            if (events.size() > 5) {
                limiter = events.size() - 5;
            }

            for (int i = events.size() - 1; i >=  limiter; i--) {
                inboxStyle.addLine(events.get(i));
            }

            inboxStyle.setBigContentTitle("WAEV");
            inboxStyle.setSummaryText(multiEvent);

            Notification notification = inboxStyle.build();

            notificationManager.notify(110, notification);
        }
    }

    private int getNotificationIcon() {
        // Lollipop and later use ic_logo; earlier versions use the launcher icon.
        boolean useWhiteIcon = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
        return useWhiteIcon ? R.mipmap.ic_logo : R.mipmap.ic_launcher;
    }
}
