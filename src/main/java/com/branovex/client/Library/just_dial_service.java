/*
 * Each start reads the pending JustDial rows from the local database, posts them in one request
 * through JSON_DATA, and lets getArray mark the ids the server echoes before stopping. gv_dop is
 * opened in onStartCommand and used again in getArray, so a reply follows a start; with no rows
 * nothing is sent.
 */
package com.branovex.client.Library;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.IBinder;
import android.util.Log;

import com.branovex.client.util.JSONParser;
import com.branovex.client.util.notification_generator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uploads the JustDial messages stored by sync_jd_service that are not uploaded yet, then marks
 * each one the server answers for as uploaded and stops.
 */
public class just_dial_service extends Service implements JSONParser {
    DatabaseOperations gv_dop;
    /**
     * Math.random is in [0,1), so this ceiling is 1 to 100, or 0 only when random returns exactly
     * 0; it and the notify value go with the request.
     */
    int gv_random = (int) Math.ceil(Math.random() * 100);
    int gv_notify_data = new notification_generator().notification(gv_random);

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        gv_dop = new DatabaseOperations(getBaseContext());
        Cursor lv_cursor = gv_dop.get_msg_just_dial(gv_dop, true);
        JSONArray lv_messages = new JSONArray();
        while (lv_cursor.moveToNext()) {
            lv_messages.put(new JSONArray().put(lv_cursor.getString(0)).put(lv_cursor.getString(1)).put(lv_cursor.getString(2)));
        }
        lv_cursor.close();
        // No pending rows: stop at once, with no request and no reply.
        if (lv_messages.length() == 0) {
            stopSelf();
            return START_NOT_STICKY;
        }
        SharedPreferences lv_prefs = getSharedPreferences("client_waev_login", Context.MODE_PRIVATE);
        JSONObject lv_jo_send = new JSONObject();
        try {
            lv_jo_send.put("Random", "" + gv_random);
            lv_jo_send.put("notify_type", "" + gv_notify_data);
            lv_jo_send.put("AID", lv_prefs.getString("AID", "0"));
            lv_jo_send.put("Branch", lv_prefs.getString("Branch", "0"));
            lv_jo_send.put("Type", "JustDial_new_message");
            // Rows of [message, date, local id], sent as one JSON string.
            lv_jo_send.put("Value", lv_messages.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSON_DATA lv_conn = new JSON_DATA(getBaseContext());
        lv_conn.delegate = this;
        lv_conn.execute(lv_jo_send);
        // Not sticky: if the process dies while the request is out, the system does not restart
        // the service, and the rows stay pending.
        return START_NOT_STICKY;
    }

    /**
     * The reply holds [local id] for each message stored; "404" leaves them for the next start.
     */
    @Override
    public void getArray(JSONArray jsonArray) {
        try {
            // An empty reply makes getString(0) throw, which is logged and still ends in stopSelf.
            if (!jsonArray.getString(0).equals("404")) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    // Rows are marked one by one, so if a later entry is not an array, the earlier
                    // ones stay marked and the rest pending.
                    gv_dop.update_msg_just_dial_is_upload(gv_dop, jsonArray.getJSONArray(i).getString(0), "1");
                }
            }
        } catch (JSONException e) {
            Log.e("just_dial_service", e.toString());
        }
        stopSelf();
    }
}
