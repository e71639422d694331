/*
 * Decides where the app starts. With no saved login it opens the login screen. With a saved login
 * it sends one GetStaticData request that tells the server which lookup tables already have local
 * rows. It then stores the returned tables in the local database and the branch and flags in
 * preferences, and opens the base screen with the menu, branch list, username and logo. A "404"
 * reply instead marks the app as not connected and opens AttendanceActivity.
 */
package com.branovex.client;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.branovex.client.Library.DatabaseOperations;
import com.branovex.client.Library.JSON_DATA;
import com.branovex.client.util.JSONParser;
import com.branovex.client.util.notification_generator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity implements JSONParser{

    Context CTX = this;
    SharedPreferences prefs;
    JSON_DATA conn;
    SharedPreferences.Editor editor;
    LinearLayout loadLayout;
    Intent syncIntent;
    private static final int MY_PERMISSIONS_REQUEST = 1;
    private static final int MY_PERMISSIONS_REQUEST_CALL_PHONE = 11;
    private static final int REQUEST_PERMISSION_SETTING = 2;
    int random;
    int notifyData;
    String aid = "";
    String login = "";
    String justDlFlag = "";
    boolean notification = false;
    public static final String JUST_DL_FLAG = "JustDl_Flag";

    /**
     * random and its notifyData are fixed once per instance, in the constructor, and sent with the
     * static data request.
     */
    public MainActivity() {
        random = (int) Math.ceil(Math.random() * 100);
        notification_generator notify = new notification_generator();
        notifyData = notify.notification(random);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        checkAppPermission();

        // MyGcmListenerService puts a "notification" extra on the intent it builds. Clearing the
        // shared event list here makes the next notification count from one, and the flag is
        // passed on to base.
        if (getIntent().hasExtra("notification")) {
            notification = true;
            Log.e("MainActivity", "gv_notification : " + notification);
            // reset_notification only replaces the static list, so a plain instance is enough and
            // the service itself is not started.
            MyGcmListenerService reset = new MyGcmListenerService();
            reset.reset_notification(true);
        }

        prefs = getSharedPreferences("client_waev_login", MODE_PRIVATE);
        // Missing keys read as "No" and "0", so a fresh install goes to the login screen. A stored
        // value other than "No" or "Yes" leaves only the loading layout visible.
        login = prefs.getString("Login", "No");
        aid = prefs.getString("AID", "0");
        loadLayout = (LinearLayout) findViewById(R.id.ll_pb_load);
        loadLayout.setVisibility(View.VISIBLE);

        if (login.equals("No")) {
            Intent intent = new Intent(MainActivity.this, login.class);
            startActivity(intent);
            finish();
        } else if (login.equals("Yes")) {
            Log.i("AID", aid);
            static_data_receive();
        }
    }

    private void checkAppPermission() {
        // The permission request is asynchronous and its result is not awaited, so startup
        // continues at once.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_SMS)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_SMS}, MY_PERMISSIONS_REQUEST);
        }
    }

    /**
     * Each flag is 1 when the matching local query returns any row and 0 otherwise. For example,
     * stored states but no blood rows send State 1 and Blood 0.
     */
    public void static_data_receive() {
        DatabaseOperations db = new DatabaseOperations(CTX);
        Cursor cr1 = db.getAuthAll(db);
        Cursor cr2 = db.getInformationState(db);
        Cursor cr3 = db.getInformationPackageCategory(db);
        Cursor cr4 = db.getInformationBlood(db);
        Cursor cr6 = db.getAddPay(db);
        Cursor cr7 = db.getFollStatus(db);
        Cursor cr8 = db.getTab(db);
        int auth = 0;
        int stateid = 0;
        int pcvid = 0;
        int blid = 0;
        int add_pay = 0;
        int fol_status = 0;
        int tab_show = 0;
        if (cr1.getCount() > 0) {
            auth = 1;
        }
        if (cr2.getCount() > 0) {
            stateid = 1;
        }
        if (cr3.getCount() > 0) {
            pcvid = 1;
        }
        if (cr4.getCount() > 0) {
            blid = 1;
        }
        if (cr6.getCount() > 0) {
            add_pay = 1;
        }
        if (cr7.getCount() > 0) {
            fol_status = 1;
        }
        if (cr8.getCount() > 0) {
            tab_show = 1;
        }
        // All cursors are closed before the database they came from.
        for (Cursor lv_cursor : new Cursor[]{cr1, cr2, cr3, cr4, cr6, cr7, cr8}) lv_cursor.close();
        db.close();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("Random", "" + random);
            jsonObject.put("notify_type", "" + notifyData);
            jsonObject.put("AID",aid);
            jsonObject.put("Branch", prefs.getString("Branch","0"));
            jsonObject.put("Type", "GetStaticData");
            jsonObject.put("Auth", auth);
            jsonObject.put("State", stateid);
            jsonObject.put("PC", pcvid);
            jsonObject.put("Blood", blid);
            jsonObject.put("Add_Pay", add_pay);
            jsonObject.put("Fol_Status", fol_status);
            jsonObject.put("Tab_Show", tab_show);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The reply arrives in getArray because this activity is set as the delegate.
        conn = new JSON_DATA(MainActivity.this);
        conn.delegate = this;
        conn.execute(jsonObject);
    }

    @Override
    public void getArray(JSONArray value) {
        try {
            // The editor is opened before the "404" check so the not-connected path can also write
            // its flag.
            editor = getSharedPreferences("client_waev_login", MODE_PRIVATE).edit();
            // On success, element 0 is the state array, whose text is never the string "404".
            if (!value.getString(0).equals("404")) {
                editor = getSharedPreferences("client_waev_login", MODE_PRIVATE).edit();
                JSONArray side_menu = new JSONArray();
                JSONArray data = new JSONArray();
                // Reply layout by index: 0 states, 1 blood, 2 package categories, 3 side menu, 4
                // branch list, 6 auth, 7 add-pay, 8 follow status, 9 tab, 10 just-download flag,
                // 11 username, 12 logo, 13 ECode, 14 Subs.
                JSONArray stat = (JSONArray) value.get(0);
                JSONArray blo = (JSONArray) value.get(1);
                JSONArray packg = (JSONArray) value.get(2);
                JSONArray auth = (JSONArray) value.get(6);
                JSONArray add_pay = (JSONArray) value.get(7);
                JSONArray fols_status = (JSONArray) value.get(8);
                JSONArray tab_show = (JSONArray) value.get(9);
                justDlFlag = value.getString(10);

                Log.e("JD_FLAG", justDlFlag);

                DatabaseOperations db = new DatabaseOperations(CTX);

                // Empty arrays are skipped, so a table the server sends nothing for keeps its
                // local rows.
                if (stat.length() > 0) {
                    db.putState(db, stat);
                }
                if (blo.length() > 0) {
                    db.putBlood(db, blo);
                }
                if (packg.length() > 0) {
                    db.putPC(db, packg);
                }

                if (auth.length() > 0) {
                    db.putauth(db, auth);
                }
                if (add_pay.length() > 0) {
                    db.putAddPay(db, add_pay);
                }
                if (fols_status.length() > 0) {
                    db.putFollStatus(db, fols_status);
                }
                if (tab_show.length() > 0) {
                    db.puttab(db, tab_show);
                }

                db.close();

                side_menu = (JSONArray) value.get(3);
                JSONArray branchList = (JSONArray) value.get(4);

                // The stored branch is the first cell of the branch list's first row. An empty
                // list throws JSONException, which is only printed, so no screen is opened.
                editor.putString("Branch", value.getJSONArray(4).getJSONArray(0).getString(0));
                editor.putString("Internet", "Connected");
                editor.putString("ECode", value.getString(13));
                editor.putString("Subs", value.getString(14));
                editor.putString(JUST_DL_FLAG, justDlFlag);
                editor.apply();
                Intent intent = new Intent(MainActivity.this, base.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                Bundle b = new Bundle();
                b.putString("Menu", side_menu.toString());
                b.putString("BranchList", branchList.toString());
                b.putString("Username", value.getString(11));
                b.putString("LOGO", value.getString(12));
                b.putBoolean("Notification", notification);
                intent.putExtras(b);
                startActivity(intent);
                finish();
            } else {
                // Reached for a "404" reply; finishing the activity means Back does not return
                // here.
                editor.putString("Internet", "NotConnected");
                editor.apply();
                Intent i = new Intent(MainActivity.this, AttendanceActivity.class);
                startActivity(i);
                finish();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
