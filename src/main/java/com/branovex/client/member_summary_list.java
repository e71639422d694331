/*
 * Loads one tab's rows from the server and maps a tapped row to a screen or dialog. with_args
 * fills the arguments for this class and its subclasses; connectServer sends the tab's Type and
 * Title, and getArray shows each row through row_text, which a subclass can override as it can
 * open_row. Dialogs shown from a row target this fragment, so a result with RESULT_OK reloads the
 * rows.
 */
package com.branovex.client;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ProgressBar;

import com.branovex.client.Library.JSON_DATA;
import com.branovex.client.util.JSONParser;
import com.branovex.client.util.notification_generator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * One tab of the member summary: the member's rows for the tab's title (Package, Followup, Order,
 * Attendance, Assessment, Diet, Workout) from the server, each [id, text, …]. An Assessment row
 * ([id, text, member id]) opens the assessment to update it, an Order row ([id, text, invoice
 * no]) its order summary, a Followup row ([id, text, date, type]) its follow-up, and a Diet or
 * Workout row ([id, text, message, time]) marks that reminder completed.
 */
public class member_summary_list extends Fragment implements JSONParser {
    GridView gv_list;
    ProgressBar gv_progressbar;
    /**
     * Rows are held as JSON arrays; the adapter lists them in the same order, so a tapped position
     * indexes this array.
     */
    JSONArray gv_rows = new JSONArray();

    public static member_summary_list newInstance(int position, String title, String type, String code, String name) {
        return with_args(new member_summary_list(), position, title, type, code, name);
    }

    /**
     * The generic type lets a subclass factory return its own class without a cast.
     */
    static <T extends Fragment> T with_args(T fragment, int position, String title, String type, String code, String name) {
        Bundle args = new Bundle();
        args.putInt("Position", position);
        args.putString("Title", title);
        args.putString("Type", type);
        args.putString("Code", code);
        args.putString("Name", name);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View lv_rootview = inflater.inflate(R.layout.fragment_list, container, false);
        gv_list = (GridView) lv_rootview.findViewById(R.id.gv_View);
        gv_progressbar = (ProgressBar) lv_rootview.findViewById(R.id.pb_frag_list);
        gv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                open_row(gv_rows.optJSONArray(position));
            }
        });
        // Rows are requested on every view creation.
        connectServer();
        return lv_rootview;
    }

    void connectServer() {
        int lv_random = (int) Math.ceil(Math.random() * 100);
        SharedPreferences lv_prefs = getActivity().getSharedPreferences("client_waev_login", Context.MODE_PRIVATE);
        JSONObject lv_jo_send = new JSONObject();
        try {
            lv_jo_send.put("Random", "" + lv_random);
            lv_jo_send.put("notify_type", "" + new notification_generator().notification(lv_random));
            lv_jo_send.put("AID", lv_prefs.getString("AID", "0"));
            lv_jo_send.put("Branch", lv_prefs.getString("Branch", "0"));
            // The tab's Title is sent as SubType, so the server returns the rows for that tab.
            lv_jo_send.put("Type", getArguments().getString("Type"));
            lv_jo_send.put("SubType", getArguments().getString("Title"));
            lv_jo_send.put("Code", getArguments().getString("Code"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSON_DATA lv_conn = new JSON_DATA(getActivity());
        lv_conn.delegate = this;
        lv_conn.execute(lv_jo_send);
        // The list stays hidden behind the progress bar until getArray answers.
        gv_list.setVisibility(View.GONE);
        gv_progressbar.setVisibility(View.VISIBLE);
    }

    /** Reply: [title, rows]. */
    @Override
    public void getArray(JSONArray jsonArray) {
        // The list is shown again for every reply, a "404" or a bad one included.
        gv_progressbar.setVisibility(View.GONE);
        gv_list.setVisibility(View.VISIBLE);
        try {
            // A "404" keeps the rows and adapter from before.
            if (!jsonArray.getString(0).equals("404")) {
                gv_rows = jsonArray.getJSONArray(1);
                ArrayList<String> lv_texts = new ArrayList<>();
                for (int i = 0; i < gv_rows.length(); i++) {
                    lv_texts.add(row_text(gv_rows.getJSONArray(i)));
                }
                gv_list.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, lv_texts));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * By default a row shows only its text at index 1.
     */
    String row_text(JSONArray row) {
        return row.optString(1);
    }

    void open_row(JSONArray row) {
        Intent lv_intent = new Intent(getActivity(), activity_child.class);
        // Titles with no case here, Package and Attendance among them, open nothing when tapped.
        switch (getArguments().getString("Title")) {
            case "Assessment":
                lv_intent.putExtra("Type", "Assess");
                lv_intent.putExtra("Action", "Update");
                lv_intent.putExtra("ASSESS_ID", row.optString(0));
                lv_intent.putExtra("MID", row.optString(2));
                lv_intent.putExtra("CODE", getArguments().getString("Code"));
                lv_intent.putExtra("NAME", getArguments().getString("Name"));
                break;
            case "Order":
                lv_intent.putExtra("Type", "Order_Summary");
                lv_intent.putExtra("Id", row.optString(0));
                lv_intent.putExtra("Invoice", row.optString(2));
                break;
            case "Followup":
                // The row's type at index 3 is passed before its date at index 2, in the order the
                // follow-up takes them.
                show_dialog(fragment_followup.newInstance(row.optString(0), getArguments().getString("Code"),
                        getArguments().getString("Name"), row.optString(3), row.optString(2), ""), "Follow_up");
                return;
            case "Diet":
            case "Workout":
                show_dialog(CompletedReminder.newInstance(row.optString(0), row.optString(2), row.optString(3),
                        getArguments().getString("Code")), "Complete_Reminder");
                return;
            default:
                return;
        }
        // Only the Assessment and Order cases reach this line; the dialog cases return before it.
        startActivity(lv_intent);
    }

    /** The follow-up of a Followup row, or the completion of a Diet or Workout reminder. */
    void show_dialog(DialogFragment dialog, String tag) {
        // Request code 1 is not checked in onActivityResult; only the result code is.
        dialog.setTargetFragment(this, 1);
        dialog.show(getFragmentManager(), tag);
    }

    /** A follow-up saved or a reminder completed: the rows are loaded again. */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Anything other than RESULT_OK leaves the rows as they are.
        if (resultCode == Activity.RESULT_OK) connectServer();
    }
}
