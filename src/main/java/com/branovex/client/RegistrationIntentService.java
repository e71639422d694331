/*
 * Fetches a GCM registration token on a worker thread, reports it to the server together with the
 * state of local tables, and subscribes it to the topic list. sendRegistrationToServer opens the
 * database and login preferences into fields. getArray later uses them to store the reply's tables
 * and then closes the database, so a reply can only be handled after a send. The
 * SENT_TOKEN_TO_SERVER flag in default preferences is set true after the send is started and
 * topics are subscribed. It is set false if any step throws or the reply carries the failure
 * marker, and REGISTRATION_COMPLETE is broadcast locally either way.
 */
package com.branovex.client;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.android.gms.gcm.GcmPubSub;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;
import com.branovex.client.Library.DatabaseOperations;
import com.branovex.client.Library.JSON_DATA;
import com.branovex.client.util.JSONParser;
import com.branovex.client.util.notification_generator;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegistrationIntentService extends IntentService implements JSONParser {

    private static final String TAG = "RegIntentService";
    private static final String[] TOPICS = {"global"};
    private static final String TYPE = "Service";
    private static final String SUB_TYPE = "Start";

    SharedPreferences shared_prefrences;
    DatabaseOperations gv_dop;

    public RegistrationIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        SharedPreferences sharedPreferences =
                PreferenceManager.getDefaultSharedPreferences(this);

        try {
            InstanceID instanceID = InstanceID.getInstance(this);
            String token = instanceID.getToken("YOUR_GCM_SENDER_ID",
                    GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);

            Log.e(TAG, "GCM Registration Token received");
            sendRegistrationToServer(token);
            subscribeTopics(token);
            // Set as soon as the request is queued, before any reply; getArray may turn it back to
            // false.
            sharedPreferences.edit().putBoolean(QuickstartPreferences.SENT_TOKEN_TO_SERVER, true).apply();
        } catch (Exception e) {
            Log.d(TAG, "Failed to complete token refresh", e);
            sharedPreferences.edit().putBoolean(QuickstartPreferences.SENT_TOKEN_TO_SERVER, false).apply();
        }
        // Broadcast on success and failure alike, so a listener can read the flag and move on.
        Intent registrationComplete = new Intent(QuickstartPreferences.REGISTRATION_COMPLETE);
        LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);
    }

    private void sendRegistrationToServer(String token)
    {
        gv_dop = new DatabaseOperations(getBaseContext());

        int gv_random = (int) (Math.ceil(Math.random() * 100));
        notification_generator notify = new notification_generator();
        int gv_notify_data = notify.notification(gv_random);
        shared_prefrences = getSharedPreferences("client_waev_login", Context.MODE_PRIVATE);

        // Count_NT carries the real row count, while every other table below is reduced to 1 if it
        // has rows and 0 if empty; for example, a blood table with 3 rows sends Blood=1.
        int lv_count_nt = rows(gv_dop.getInformationNT(gv_dop));
        int lv_auth = 0;
        if(rows(gv_dop.getAuthAll(gv_dop))>0){lv_auth=1;}
        int lv_blood = 0;
        if(rows(gv_dop.getInformationBlood(gv_dop)) > 0){lv_blood=1;}
        int lv_state = 0;
        if(rows(gv_dop.getInformationState(gv_dop)) > 0 ){lv_state=1;}
        int lv_pc = 0;
        if(rows(gv_dop.getInformationPackageCategory(gv_dop))>0){lv_pc=1;}
        int lv_add_pay = 0;
        if(rows(gv_dop.getAddPay(gv_dop))>0){lv_add_pay=1;}
        int lv_foll_status = 0;
        if(rows(gv_dop.getFollStatus(gv_dop))>0){lv_foll_status=1;}
        int lv_tab_show = 0;
        if(rows(gv_dop.getTab(gv_dop))>0){lv_tab_show=1;}

        JSONObject json_request = new JSONObject();
        try {
            json_request.put("Random", gv_random+"");
            json_request.put("notify_type", gv_notify_data+"");
            json_request.put("AID", shared_prefrences.getString("AID", "0"));
            json_request.put("Branch", shared_prefrences.getString("Branch", "0"));
            json_request.put("Type", TYPE);
            json_request.put("SubType", SUB_TYPE);
            json_request.put("ECode", shared_prefrences.getString("ECode", "0"));
            json_request.put("Token", token);
            json_request.put("Count_NT", lv_count_nt);
            json_request.put("Auth", lv_auth);
            json_request.put("Blood", lv_blood);
            json_request.put("State", lv_state);
            json_request.put("PC", lv_pc);
            json_request.put("Add_Pay", lv_add_pay);
            json_request.put("Foll_Status", lv_foll_status);
            json_request.put("Tab_Show", lv_tab_show);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        SharedPreferences.Editor pref_edit = shared_prefrences.edit();
        // The token is also kept in the login preferences, separate from the default preferences
        // that hold the sent flag.
        pref_edit.putString("GCM_TOKEN", token);
        pref_edit.apply();

        JSON_DATA conn = new JSON_DATA(getApplicationContext());
        // The reply comes back through getArray, which needs gv_dop and shared_prefrences as set
        // above.
        conn.delegate = this;
        conn.execute(json_request);
    }

    /** The row count of a table's cursor, which is closed once counted. */
    private int rows(Cursor cursor) {
        int lv_count = cursor.getCount();
        cursor.close();
        return lv_count;
    }

    private void subscribeTopics(String token) throws IOException {
        GcmPubSub pubSub = GcmPubSub.getInstance(this);
        // Each topic is prefixed with "/topics/"; an IOException stops the loop and reaches the
        // catch in onHandleIntent.
        for (String topic : TOPICS) {
            pubSub.subscribe(token, "/topics/" + topic, null);
        }
    }


    @Override
    public void getArray(JSONArray jsonArray) {
        try {
            if(!jsonArray.getString(0).equals("404"))
            {
                // Element 0 is an array: a first string of "1" means NT rows follow at its index
                // 1, and its index 2 holds the mute setting stored next.
                if (jsonArray.getJSONArray(0).getString(0).equals("1"))
                {
                    Log.e(TAG, jsonArray.getJSONArray(0).getString(0));
                    Log.e(TAG, jsonArray.getJSONArray(0).getJSONArray(1).toString());
                    gv_dop.putNT(gv_dop, jsonArray.getJSONArray(0).getJSONArray(1));
                }

                SharedPreferences.Editor pref_edit = shared_prefrences.edit();
                pref_edit.putString("Notification_Mute",jsonArray.getJSONArray(0).getString(2));
                pref_edit.apply();


                // Elements 1 to 6 fill the auth, blood, state, package category, additional pay
                // and follow status tables, each only when non-empty, so an empty list never calls
                // its put method.
                if (jsonArray.getJSONArray(1).length()>0) { gv_dop.putauth(gv_dop, jsonArray.getJSONArray(1)); }
                if (jsonArray.getJSONArray(2).length()>0) { gv_dop.putBlood(gv_dop, jsonArray.getJSONArray(2)); }
                if (jsonArray.getJSONArray(3).length()>0) { gv_dop.putState(gv_dop, jsonArray.getJSONArray(3)); }
                if (jsonArray.getJSONArray(4).length()>0) { gv_dop.putPC(gv_dop, jsonArray.getJSONArray(4)); }
                if (jsonArray.getJSONArray(5).length()>0) { gv_dop.putAddPay(gv_dop, jsonArray.getJSONArray(5)); }
                if (jsonArray.getJSONArray(6).length()>0) { gv_dop.putFollStatus(gv_dop, jsonArray.getJSONArray(6)); }
            }
            else
                // The token did not reach the server after all.
                PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean(QuickstartPreferences.SENT_TOKEN_TO_SERVER, false).apply();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Outside the try, so the database opened in sendRegistrationToServer is closed even when
        // parsing the reply fails.
        gv_dop.close();
    }
}
