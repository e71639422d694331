/*
 * Handles a connectivity broadcast by storing the connection state in the shared "Internet"
 * preference. When connected, it starts attendance_service and just_dial_service; otherwise it
 * stops both.
 */
package com.branovex.client.Library;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.NetworkInfo;
import android.util.Log;

import com.branovex.client.util.notification_generator;

public class boot_broadcast_receiver extends BroadcastReceiver {

    // Shared preference
    public static final String MY_PREFS_NAME = "MyPrefsFile";
    JSON_DATA gv_conn;
    Context gv_context;
    SharedPreferences prefs;
    DatabaseOperations gv_dop;
    
    Intent gv_intent;
    Intent gv_intent_jd;
    int gv_random = (int) Math.ceil(Math.random() * 100);
    notification_generator gv_notify = new notification_generator();
    int gv_notify_data = gv_notify.notification(gv_random);
    
    @Override
    public void onReceive(Context context, Intent intent) {
        prefs = context.getSharedPreferences(
                "client_waev_login", Context.MODE_PRIVATE);
        gv_intent = new Intent(context, attendance_service.class);
        gv_intent_jd = new Intent(context, just_dial_service.class);
        // The state comes from the broadcast's EXTRA_NETWORK_INFO extra, not from a fresh
        // ConnectivityManager query.
        NetworkInfo currentNetworkInfo = (NetworkInfo) intent.getParcelableExtra(android.net.ConnectivityManager.EXTRA_NETWORK_INFO);

        SharedPreferences.Editor prefsEditor = prefs.edit();
        // A broadcast without the network's state counts as no connection.
        if(currentNetworkInfo != null && currentNetworkInfo.isConnected()){
            Log.d("Internet Broadcast", "Connected");
            prefsEditor.putString("Internet","Connected");
            // commit() writes synchronously, so the state is stored before either service is
            // started.
            prefsEditor.commit();
            context.startService(gv_intent);
            context.startService(gv_intent_jd);

        }
        else
        {   Log.d("Internet Broadcast", "DisConnected");
            prefsEditor.putString("Internet","NotConnected");
            prefsEditor.commit();
            // Stopping a service that is not running has no effect.
            context.stopService(gv_intent);
            context.stopService(gv_intent_jd);
        }
    }
}
