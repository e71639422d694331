/*
 * A started service that refreshes the local member list from a request built from the stored AID
 * and branch. onStartCommand deletes the member sync data, shows a toast and sends a
 * Member/Sync_Member request through JSON_DATA; the reply arrives in getArray. Unless the reply's
 * first element is "404", its second element holds rows of code, name and to_date that replace the
 * member table. The DatabaseOperations created in onStartCommand is reused in getArray, so that
 * call must come first, and the service stops itself once the reply is handled.
 */
package com.branovex.client;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;
import android.widget.Toast;

import com.branovex.client.Library.DatabaseOperations;
import com.branovex.client.Library.JSON_DATA;
import com.branovex.client.util.JSONParser;
import com.branovex.client.util.notification_generator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Sync_Member extends Service implements JSONParser{
    DatabaseOperations gv_dop;
    SharedPreferences gv_sharedPreferences;
    String gv_sync_member = "", gv_aid = "";
    JSONArray gv_json_sync = new JSONArray();
    int gv_random;
    notification_generator gv_notify;
    int gv_notify_data;

    public Sync_Member(){
        // Math.random() lies in [0, 1), so after ceil the value is 1 to 100, or 0 only if the draw
        // is exactly 0.
        gv_random = (int) Math.ceil((Math.random() *100));
        gv_notify = new notification_generator();
        gv_notify_data = gv_notify.notification(gv_random);
    }
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.e("Sync_Member","in sync member");
        gv_sharedPreferences = this.getSharedPreferences("client_waev_login", MODE_PRIVATE);
        gv_aid = gv_sharedPreferences.getString("AID","0");

        gv_dop = new DatabaseOperations(getBaseContext());
        gv_dop.delete_member_sync(gv_dop);
        Toast.makeText(getBaseContext(),"Syncing Member",Toast.LENGTH_LONG).show();
        connectServer();

        // The start mode is whatever the base Service returns.
        return super.onStartCommand(intent,flags,startId);
    }

    private void connectServer(){
        JSON_DATA con = new JSON_DATA(getApplicationContext());
        con.delegate = this;

        JSONObject lv_jo_send = new JSONObject();
        try {
            lv_jo_send.put("Random",gv_random+"");
            lv_jo_send.put("notify_type",gv_notify_data+"");
            lv_jo_send.put("AID",gv_aid);
            lv_jo_send.put("Type","Member");
            lv_jo_send.put("Branch",gv_sharedPreferences.getString("Branch","0"));
            lv_jo_send.put("SubType","Sync_Member");
            Log.e("Sync_Member",lv_jo_send.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        con.execute(lv_jo_send);
    }

    @Override
    public void getArray(JSONArray jsonArray) {
        Log.e("Sync_Member","in get array");
        try {
            // A reply headed "404" writes nothing and leaves the member table as it was.
            if(!jsonArray.getString(0).equals("404")) {
                gv_json_sync = jsonArray.getJSONArray(1);
                String code,name,to_date;
                SQLiteDatabase SQ = gv_dop.getWritableDatabase();
                // Clearing the table first means it holds only the rows of this reply.
                SQ.execSQL("delete from member");
                SQ.close();
                for (int i = 0; i < gv_json_sync.length(); i++) {
                    code = gv_json_sync.getJSONArray(i).getString(0);
                    name = gv_json_sync.getJSONArray(i).getString(1);
                    to_date = gv_json_sync.getJSONArray(i).getString(2);
                    gv_dop.put_member_sync(gv_dop, code, name, to_date);
                }
            }

        } catch (JSONException e) {
            // A JSONException in the middle of the loop leaves the rows inserted so far, and
            // stopSelf below still runs.
            e.printStackTrace();
        }
        // The sync is done once its reply is handled.
        stopSelf();
    }
}
