/*
 * Uploads attendance rows not yet sent to the server, then marks each row the server acknowledges
 * as uploaded. Each start cancels any pending retry and posts a runnable on the main thread. The
 * runnable re-checks connectivity, stores the result in the shared "Internet" preference, and then
 * either builds and sends the upload or stops the service. The server's reply arrives in getArray,
 * which either flags the returned rows and stops the service or posts the same runnable again
 * after 30 seconds; onDestroy removes that pending retry.
 */
package com.branovex.client.Library;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.branovex.client.util.JSONParser;
import com.branovex.client.util.notification_generator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class attendance_service extends Service implements JSONParser {

    Handler gv_handler;
    Context gv_context;
    Runnable gv_runnable;
    SharedPreferences gv_sharedPreferences;
    int gv_check = 0;
    String gv_text = "";
    String gv_aid = "";
    JSON_DATA gv_conn;   // Connection to server
    JSONArray gv_ja_attendance_data; //  Array to Store Attendance Data
    DatabaseOperations gv_dop;
    /**
     * Holds 1 to 100 (0 only if Math.random returns exactly 0) and is sent with each upload, along
     * with gv_notify_data, which is computed from it at construction.
     */
    int gv_random = (int) Math.ceil(Math.random() * 100);
    notification_generator gv_notify = new notification_generator();
    int gv_notify_data = gv_notify.notification(gv_random);

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.e("Att_Service", "Start");
        // The broadcast receiver writes the "Internet" state to this same file, which also holds
        // "AID" and "Branch".
        gv_sharedPreferences = getSharedPreferences("client_waev_login", Context.MODE_PRIVATE);
        gv_dop = new DatabaseOperations(getBaseContext());
        // A retry still pending from an earlier start gives way to this start's run.
        if (gv_handler != null) gv_handler.removeCallbacks(gv_runnable);
        gv_handler = new Handler();
        gv_context = getBaseContext();
        Log.e("Att_Service", "Starting runnable");
        gv_runnable = new Runnable() {
            @Override
            public void run() {
                check_internet();
                Log.e("Att_Service", "Status : " + gv_text);
                // check_internet has just stored one of the two values, so one branch always runs.
                if (gv_sharedPreferences.getString("Internet", "Connected").equals("Connected")) {
                    Log.e("Att_Service", "Commencing Data Launch...");
                    att_upload();
                } else if (gv_sharedPreferences.getString("Internet", "Connected").equals("NotConnected")) {
                    Log.e("Att_Service", "No Connection stopping service...");
                    stopSelf();
                }
            }
        };
        // This is read before the runnable runs, so the status the runnable logs comes from before
        // its own connectivity check.
        gv_text = gv_sharedPreferences.getString("Internet", "NotConnected");
        gv_aid = gv_sharedPreferences.getString("AID", "0");
        gv_handler.post(gv_runnable);
        // The base Service default asks for a sticky restart, so the system may start the service
        // again after killing it.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * apply() updates the in-memory preferences at once, so the runnable's read right after this
     * call sees the new value.
     */
    private void check_internet() {
        SharedPreferences.Editor prefsEditor = gv_sharedPreferences.edit();
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        if ((cm.getActiveNetworkInfo() != null) && (cm.getActiveNetworkInfo().isConnected())) {
            Log.e("Att_Service", "Hurray Connected");
            prefsEditor.putString("Internet", "Connected");
            prefsEditor.apply();
        } else {
            prefsEditor.putString("Internet", "NotConnected");
            prefsEditor.apply();
            Log.e("Att_Service", "No Network Found");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A pending retry does not outlive the service.
        if (gv_handler != null) gv_handler.removeCallbacks(gv_runnable);
        Log.e("Att_Service", "Service Destroyed");
    }

    public void att_upload() {
        // Each row becomes a four-string array in cursor column order, and all rows go into one
        // array, which is sent as a string under "Value".
        Cursor lv_cursor = gv_dop.getAttendance(gv_dop, "", true);
        gv_ja_attendance_data = new JSONArray();
        JSONObject lv_jo_send = new JSONObject();
        if (lv_cursor.getCount() > 0) {
            lv_cursor.moveToFirst();
            do {
                JSONArray lv_ja_data = new JSONArray();
                lv_ja_data.put(lv_cursor.getString(0));
                lv_ja_data.put(lv_cursor.getString(1));
                lv_ja_data.put(lv_cursor.getString(2));
                lv_ja_data.put(lv_cursor.getString(3));
                gv_ja_attendance_data.put(lv_ja_data);
            }
            while (lv_cursor.moveToNext());
        } else {
            Log.e("Att_Service", "No Data Found");
            // With nothing to send, the pending retry is dropped and the service is asked to stop;
            // execution still continues to the close calls below.
            gv_handler.removeCallbacks(gv_runnable);
            stopSelf();
        }
        lv_cursor.close();
        gv_dop.close();
        // isNull(0) is true for an empty array, so no request is made when the cursor had no rows.
        if (!gv_ja_attendance_data.isNull(0)) {
            try {
                lv_jo_send.put("Random", "" + gv_random);
                lv_jo_send.put("notify_type", "" + gv_notify_data);
                lv_jo_send.put("AID", gv_aid);
                lv_jo_send.put("Type", "Attendance_Upload");
                lv_jo_send.put("Branch", gv_sharedPreferences.getString("Branch", "0"));
                lv_jo_send.put("Value", gv_ja_attendance_data.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Log.e("Attendance_service", gv_ja_attendance_data.toString());
            // This service is the task's delegate, the JSONParser whose getArray receives the
            // reply.
            gv_conn = new JSON_DATA(gv_context);
            gv_conn.delegate = this;
            gv_conn.execute(lv_jo_send);
        }
    }

    @Override
    public void getArray(JSONArray jsonArray) {
        Log.e("Att_Service", jsonArray.toString());
        try {
            if (!jsonArray.get(0).equals("404")) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONArray lv_cast = new JSONArray();
                    lv_cast = jsonArray.getJSONArray(i);
                    gv_dop.update_attendance_is_upload(gv_dop, lv_cast.getString(0), "1");
                    Log.e("Att_Service", "Result Received");
                }
                stopSelf();
            } else {
                gv_handler.postDelayed(gv_runnable,30000);
                Log.e("Att_Service", "Scan Commence within 30 Sec again");
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }
}
