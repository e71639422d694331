/*
 * Shows a one-field dialog for a group name, posts it as a Reminder save_group request through
 * JSON_DATA, and reports back to the target fragment through onActivityResult. The caller must set
 * a target fragment before showing it, since both Cancel and a successful save call it. A progress
 * dialog stands between connectServer and getArray, and only a status of "1" closes the form.
 */
package com.branovex.client;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.branovex.client.Library.JSON_DATA;
import com.branovex.client.Library.TextFilter;
import com.branovex.client.util.JSONParser;
import com.branovex.client.util.notification_generator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Creates a reminder group on the server. The target fragment gets RESULT_OK with the new name as
 * the extra "Group", or RESULT_CANCELED.
 */
public class fragment_group_scheduler extends DialogFragment implements JSONParser {
    EditText gv_et_group;
    AlertDialog gv_dialog;
    ProgressDialog gv_pdialog;

    public static fragment_group_scheduler newInstance() {
        return new fragment_group_scheduler();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        gv_et_group = new EditText(getActivity());
        gv_et_group.setHint("Group Name");
        // Arguments: letters, spaces and digits, at most 50 characters, no email characters and no
        // extras.
        TextFilter.textfilter(gv_et_group, true, true, 50, false, true, "");
        gv_pdialog = new ProgressDialog(getActivity());
        // Not cancelable, so the user waits for the reply; it also covers the form, so the name
        // read again on success is the one that was sent.
        gv_pdialog.setCancelable(false);
        gv_pdialog.setMessage("Please wait...");
        // The positive button gets a null listener here, replaced once the dialog is shown,
        // because the builder's buttons close the dialog on every click.
        gv_dialog = new AlertDialog.Builder(getActivity()).setTitle("Create Group").setView(gv_et_group)
                .setPositiveButton("Create", null)
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel closes the dialog itself and tells the target with an empty
                        // intent.
                        getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_CANCELED, new Intent());
                    }
                }).create();
        gv_dialog.show();
        // Set after show so that an empty name keeps the dialog open.
        gv_dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed, so a name of only spaces counts as empty; nothing is sent and the
                // dialog stays.
                if (gv_et_group.getText().toString().trim().isEmpty()) {
                    gv_et_group.setError("Required");
                } else {
                    connectServer();
                }
            }
        });
        return gv_dialog;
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
            lv_jo_send.put("Type", "Reminder");
            lv_jo_send.put("SubType", "save_group");
            // The trimmed name is sent, the same text that goes back as Group.
            lv_jo_send.put("Name", gv_et_group.getText().toString().trim());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSON_DATA lv_conn = new JSON_DATA(getActivity());
        lv_conn.delegate = this;
        lv_conn.execute(lv_jo_send);
        // Shown after execute; the reply arrives through getArray on the main thread, which
        // dismisses it first.
        gv_pdialog.show();
    }

    /** Reply: ["save_group", status, message]; "1" is created, "0" refused (the name is taken). */
    @Override
    public void getArray(JSONArray jsonArray) {
        if (gv_pdialog.isShowing()) gv_pdialog.dismiss();
        try {
            if (jsonArray.getString(0).equals("404")) {
                // With no connection the form stays open and Create can be pressed again.
                Toast.makeText(getActivity(), "No Internet Connection", Toast.LENGTH_SHORT).show();
            } else if (jsonArray.getString(1).equals("1")) {
                Toast.makeText(getActivity(), jsonArray.getString(2), Toast.LENGTH_SHORT).show();
                Intent lv_intent = new Intent();
                lv_intent.putExtra("Group", gv_et_group.getText().toString().trim());
                // The result is sent before dismiss, so the target has the new name before this
                // dialog closes.
                getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, lv_intent);
                dismiss();
            } else {
                // A refused name leaves the form and its text open for another try, with the
                // server's message shown.
                Toast.makeText(getActivity(), jsonArray.getString(2), Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
