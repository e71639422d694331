package com.branovex.client;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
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

import com.branovex.lazy_load.ImageLoader;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;

/**
 * The main screen. The side menu holds the entries that GetStaticData sent (rows of title and
 * Type), the branch list (rows of id and name), the user name and the logo. Choosing another branch
 * stores it and loads the static data of that branch again through MainActivity.
 */
public class base extends AppCompatActivity {
    DrawerLayout gv_drawer;
    ListView gv_lv_menu;
    Spinner gv_sp_branch;
    JSONArray gv_menu, gv_branch_list;
    SharedPreferences gv_prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base);
        gv_prefs = getSharedPreferences("client_waev_login", Context.MODE_PRIVATE);
        gv_drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        gv_lv_menu = (ListView) findViewById(R.id.lv_menu);
        gv_sp_branch = (Spinner) findViewById(R.id.sp_branch);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Bundle lv_extras = getIntent().getExtras();
        ((TextView) findViewById(R.id.tv_username)).setText(lv_extras.getString("Username"));
        new ImageLoader(getApplicationContext()).DisplayImage(lv_extras.getString("LOGO"), (ImageView) findViewById(R.id.iv_logo));
        try {
            gv_menu = new JSONArray(lv_extras.getString("Menu"));
            gv_branch_list = new JSONArray(lv_extras.getString("BranchList"));
            ArrayList<String> lv_titles = new ArrayList<>();
            for (int i = 0; i < gv_menu.length(); i++) {
                lv_titles.add(gv_menu.getJSONArray(i).getString(0));
            }
            gv_lv_menu.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, lv_titles));
            ArrayList<String> lv_branches = new ArrayList<>();
            int lv_selected = 0;
            for (int i = 0; i < gv_branch_list.length(); i++) {
                lv_branches.add(gv_branch_list.getJSONArray(i).getString(1));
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
                    if (!lv_branch.equals(gv_prefs.getString("Branch", "0"))) {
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
                    open_menu(gv_menu.getJSONArray(position).getString(1));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        startService(new Intent(this, Sync_Member.class));
        gv_drawer.openDrawer(GravityCompat.START, false);
    }

    /**
     * Opens the screen of one menu entry by its Type.
     */
    void open_menu(String type) {
        gv_drawer.closeDrawer(GravityCompat.START);
        if (type.equals("Attendance")) {
            startActivity(new Intent(this, AttendanceActivity.class));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            gv_drawer.openDrawer(GravityCompat.START);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
