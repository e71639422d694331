/*
 * Builds the drawer from the extras the launching screen passes (Username, LOGO, and Menu and
 * BranchList as JSON strings), then routes each menu tap through open_menu. List Types go through
 * connectServer and come back in getArray, which opens an activity_child or a fragment_list;
 * gv_type remembers the last Type so onActivityResult can reload it. A branch change is written to
 * the preferences file that connectServer reads AID and Branch from, and MainActivity is
 * restarted.
 */
package com.branovex.client;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.branovex.client.Library.JSON_DATA;
import com.branovex.client.Library.sync_jd_service;
import com.branovex.client.util.JSONParser;
import com.branovex.client.util.notification_generator;
import com.branovex.lazy_load.ImageLoader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * The main screen. The side menu holds the entries that GetStaticData sent (rows of title and
 * Type), the branch list (rows of id and name), the user name and the logo. Choosing another branch
 * stores it and loads the static data of that branch again through MainActivity. Its content_base
 * container holds the screens that have no Type of activity_child, and the lists of records. It
 * starts the background parts: the member list for offline attendance, the push registration and
 * the reading of enquiry leads from SMS.
 */
public class base extends AppCompatActivity implements JSONParser {
    DrawerLayout gv_drawer;
    ListView gv_lv_menu;
    Spinner gv_sp_branch;
    JSONArray gv_menu, gv_branch_list;
    SharedPreferences gv_prefs;
    /**
     * Empty until a menu entry is opened; it names the list that onActivityResult asks for again.
     */
    String gv_type = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base);
        gv_prefs = getSharedPreferences("client_waev_login", Context.MODE_PRIVATE);
        gv_drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        gv_lv_menu = (ListView) findViewById(R.id.lv_menu);
        gv_sp_branch = (Spinner) findViewById(R.id.sp_branch);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The launching intent must carry these extras; with none, getExtras returns null and the
        // next line throws.
        Bundle lv_extras = getIntent().getExtras();
        ((TextView) findViewById(R.id.tv_username)).setText(lv_extras.getString("Username"));
        new ImageLoader(getApplicationContext()).DisplayImage(lv_extras.getString("LOGO"), (ImageView) findViewById(R.id.iv_logo));
        try {
            // Menu rows are [title, Type] and branch rows [id, name]; a malformed array jumps to
            // the catch, leaving only the adapters already set.
            gv_menu = new JSONArray(lv_extras.getString("Menu"));
            gv_branch_list = new JSONArray(lv_extras.getString("BranchList"));
            ArrayList<String> lv_titles = new ArrayList<>();
            for (int i = 0; i < gv_menu.length(); i++) {
                lv_titles.add(gv_menu.getJSONArray(i).getString(0));
            }
            gv_lv_menu.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, lv_titles));
            ArrayList<String> lv_branches = new ArrayList<>();
            // Stays 0 when the stored branch id matches no row, so the first branch is shown.
            int lv_selected = 0;
            for (int i = 0; i < gv_branch_list.length(); i++) {
                lv_branches.add(gv_branch_list.getJSONArray(i).getString(1));
                // Compared as strings: getString turns a numeric id such as 3 into "3", which
                // matches the stored text.
                if (gv_branch_list.getJSONArray(i).getString(0).equals(gv_prefs.getString("Branch", "0"))) {
                    lv_selected = i;
                }
            }
            ArrayAdapter<String> lv_adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, lv_branches);
            lv_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            gv_sp_branch.setAdapter(lv_adapter);
            gv_sp_branch.setSelection(lv_selected);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        gv_sp_branch.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                try {
                    String lv_branch = gv_branch_list.getJSONArray(position).getString(0);
                    // Picking the branch already stored does nothing, so only a real change saves
                    // the id and restarts MainActivity; finish drops this screen so the reloaded
                    // one replaces it.
                    if (!lv_branch.equals(gv_prefs.getString("Branch", "0"))) {
                        // apply writes to disk later but updates the in-memory value at once, so
                        // MainActivity already reads the new branch.
                        gv_prefs.edit().putString("Branch", lv_branch).apply();
                        startActivity(new Intent(base.this, MainActivity.class));
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        gv_lv_menu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // Column 1 of the tapped row is its Type; the title in column 0 is only
                    // displayed.
                    open_menu(gv_menu.getJSONArray(position).getString(1));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        // The member sync runs on every creation; push registration only on the first, as a
        // recreated activity gets a non-null saved state.
        startService(new Intent(this, Sync_Member.class));
        if (savedInstanceState == null) {
            startService(new Intent(this, RegistrationIntentService.class));
        }
        // The enquiry leads in the SMS inbox are read when the club takes them (GetStaticData's flag).
        if (gv_prefs.getString(MainActivity.JUST_DL_FLAG, "0").equals("1")) {
            startService(new Intent(this, sync_jd_service.class).putExtra("Type", "Sync"));
        }
        // Opened without animation, so the screen starts with the menu showing.
        gv_drawer.openDrawer(GravityCompat.START, false);
    }

    /**
     * Opens the screen of one menu entry by its Type: attendance, the reports and the reminder
     * groups here, a list of records for the Types whose form edits a record, and any other Type
     * in activity_child.
     */
    void open_menu(String type) {
        gv_drawer.closeDrawer(GravityCompat.START);
        gv_type = type;
        switch (type) {
            case "Attendance":
                startActivity(new Intent(this, AttendanceActivity.class));
                break;
            case "Reports":
                show_fragment(Reports.newInstance("", ""), type);
                break;
            case "ReminderGroup":
                show_fragment(ReminderGroup.newInstance(), type);
                break;
            case "Overview":
            case "ExpenseList":
            case "SalaryList":
            case "IncomeList":
            case "BatchList":
            case "PackageList":
            case "Branch_List":
            case "Additional_Payment":
            case "Assessment":
            case "Workshift":
            case "Contacts":
            case "Target":
                // These Types are fetched first; the reply, not the tap, decides where they open.
                connectServer(type);
                break;
            default:
                // Any Type not named above opens activity_child, with the Type passed as both Type
                // and Tag.
                Intent lv_intent = new Intent(this, activity_child.class);
                lv_intent.putExtra("Type", type);
                lv_intent.putExtra("Tag", type);
                startActivity(lv_intent);
                break;
        }
    }

    void show_fragment(Fragment fragment, String tag) {
        // replace swaps out whatever fragment holds fl_base_layout, tagged with the Type; the
        // title shows underscores as spaces, so Branch_List reads Branch List.
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_base_layout, fragment, tag).commit();
        setTitle(tag.replace("_", " "));
    }

    /** Asks the server for the records of a list Type. */
    void connectServer(String type) {
        // The random value and the notify value derived from it travel as strings, as in the other
        // requests.
        int lv_random = (int) Math.ceil(Math.random() * 100);
        JSONObject lv_jo_send = new JSONObject();
        try {
            lv_jo_send.put("Random", "" + lv_random);
            lv_jo_send.put("notify_type", "" + new notification_generator().notification(lv_random));
            lv_jo_send.put("AID", gv_prefs.getString("AID", "0"));
            lv_jo_send.put("Branch", gv_prefs.getString("Branch", "0"));
            lv_jo_send.put("Type", "List");
            // The list Type goes as SubType under the fixed Type "List"; getArray reads the list's
            // Type from slot 0 of the reply.
            lv_jo_send.put("SubType", type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSON_DATA lv_conn = new JSON_DATA(this);
        lv_conn.delegate = this;
        lv_conn.execute(lv_jo_send);
    }

    /**
     * Reply: [Type, rows]. The members and enquiries open in activity_child, the other lists here.
     */
    @Override
    public void getArray(JSONArray jsonArray) {
        try {
            if (jsonArray.getString(0).equals("404")) {
                Toast.makeText(this, "No Internet Connection", Toast.LENGTH_SHORT).show();
                return;
            }
            // Slot 0 names the list and slot 1 holds its rows; the date is today as dd-MM-yyyy in
            // English digits.
            String lv_type = jsonArray.getString(0);
            String lv_date = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH).format(new Date());
            // Overview rows open activity_child with rows and date as extras; every other list
            // replaces the container with a fragment_list at index 0.
            if (lv_type.equals("Overview")) {
                Intent lv_intent = new Intent(this, activity_child.class);
                lv_intent.putExtra("Type", lv_type);
                lv_intent.putExtra("Tag", lv_type);
                lv_intent.putExtra("Data", jsonArray.getJSONArray(1).toString());
                lv_intent.putExtra("Date", lv_date);
                startActivity(lv_intent);
            } else {
                show_fragment(fragment_list.newInstance(0, jsonArray.getJSONArray(1).toString(), lv_type, lv_date), lv_type);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /** A form opened from a list is done: the list is loaded again. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result code reloads, a cancelled form too, and only the most recently opened Type is
        // reloaded.
        if (requestCode == fragment_list.REQUEST_FORM) {
            connectServer(gv_type);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home button is the up arrow enabled in onCreate; here it opens the drawer instead of
        // going up.
        if (item.getItemId() == android.R.id.home) {
            gv_drawer.openDrawer(GravityCompat.START);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
