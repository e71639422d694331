/*
 * Shows a dialog for marking a reminder done, built from the id, message, time and code passed to
 * newInstance. The dialog shows the completion section with the message read-only, date and time
 * pickers and a filtered comment field. Submit posts a Reminder/inserted_completed request through
 * JSON_DATA, and getArray reads the reply's status. A "1" shows the server message, reports
 * RESULT_OK to the target fragment and closes. A "0" shows the message and keeps the dialog open.
 * Cancel reports RESULT_CANCELED to the target fragment and closes.
 */
package com.branovex.client;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.branovex.client.Library.CustomDatePicker;
import com.branovex.client.Library.JSON_DATA;
import com.branovex.client.Library.TextFilter;
import com.branovex.client.util.JSONParser;
import com.branovex.client.util.notification_generator;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CompletedReminder extends DialogFragment implements JSONParser {

    private TextInputLayout gv_til_comment, gv_til_message, gv_til_date, gv_til_time;
    private ProgressDialog gv_progressDialog;

    private LinearLayout ll_completed, ll_assign;

    /**
     * Filled from the arguments in onCreate and sent unchanged with the request. time, when
     * non-empty, only seeds the time field.
     */
    private String id = "", msg = "", time = "", code = "";

    public static final String ID = "id";
    public static final String MSG = "msg";
    public static final String TIME = "time";
    public static final String CODE = "code";



    public static CompletedReminder newInstance(String id, String msg, String time, String code) {
        CompletedReminder frag = new CompletedReminder();
        Bundle bundle = new Bundle();
        bundle.putString(ID, id);
        bundle.putString(MSG, msg);
        bundle.putString(TIME, time);
        bundle.putString(CODE, code);
        frag.setArguments(bundle);
        return frag;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Expects arguments set by newInstance. A missing key yields "" through the default.
        id = getArguments().getString(ID,"");
        msg = getArguments().getString(MSG,"");
        time = getArguments().getString(TIME,"");
        code = getArguments().getString(CODE,"");
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The layout holds both an assign section and a complete section. setDefaults shows only
        // the latter.
        View rootView = getActivity().getLayoutInflater().inflate(R.layout.fragment_scheduler, null);

        initialize(rootView);
        setDefaults();

        // Build the dialog.
        AlertDialog.Builder lv_builder = new AlertDialog.Builder(getActivity());
        lv_builder.setView(rootView);
        lv_builder.setTitle("Complete Reminder");
        // Null listeners still create the buttons. Their real handlers are attached after show()
        // so that Submit does not close the dialog before the reply arrives.
        lv_builder.setPositiveButton("Submit", null);
        lv_builder.setNegativeButton("Cancel", null);

        AlertDialog lv_dialog = lv_builder.create();
        lv_dialog.show();
        // getButton returns the buttons only once the dialog has been shown, so this call must
        // come after show().
        dialogListeners(lv_dialog);
        return lv_dialog;
    }

    private void setDefaults(){
        ll_assign.setVisibility(View.GONE);
        ll_completed.setVisibility(View.VISIBLE);

        gv_til_message.getEditText().setText(msg);
        gv_til_message.getEditText().setEnabled(false);
        // The message can't be edited, and its text is set to black while disabled.
        gv_til_message.getEditText().setTextColor(Color.BLACK);
        gv_til_date.getEditText().setInputType(InputType.TYPE_NULL);
        new CustomDatePicker().updateDateLabel(gv_til_date.getEditText(), Calendar.getInstance(), false, false, true, getActivity());
        new CustomDatePicker().dateListener(gv_til_date.getEditText(), getActivity(), false, false, false);

        gv_til_time.getEditText().setInputType(InputType.TYPE_NULL);
        // An empty time passed in falls back to the current time. Otherwise the given time is
        // shown and can still be changed through timeListener.
        if(time.isEmpty())
            new CustomDatePicker().updateTimeLabel(gv_til_time.getEditText(), Calendar.getInstance());
        else
            gv_til_time.getEditText().setText(time);
        new CustomDatePicker().timeListener(gv_til_time.getEditText(), getActivity());

        TextFilter.textfilter(gv_til_comment.getEditText(), true, true, 100, false, true, "");

        gv_til_message.getEditText().requestFocus();
    }

    private void initialize(View view){

        ll_completed = (LinearLayout)view.findViewById(R.id.ll_complete);
        ll_assign = (LinearLayout)view.findViewById(R.id.ll_assign_reminder);

        gv_til_message = (TextInputLayout)view.findViewById(R.id.til_message_complete);
        gv_til_date = (TextInputLayout)view.findViewById(R.id.til_date_complete);
        gv_til_time = (TextInputLayout)view.findViewById(R.id.til_time_complete);
        gv_til_comment = (TextInputLayout) view.findViewById(R.id.til_comment_complete);
        gv_progressDialog = new ProgressDialog(getActivity());
    }

    private void dialogListeners(final AlertDialog dialog){
        // positive button click
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                connectServer();
            }
        });

        // negative button click
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // make a call to the listener
                getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_CANCELED, new Intent());
                dismiss();
            }
        });
    }

    private void connectServer(){
        gv_progressDialog.setCancelable(false);
        gv_progressDialog.setTitle("Saving");
        gv_progressDialog.setMessage("Please wait...");

        JSON_DATA con = new JSON_DATA(getActivity());
        con.delegate = this;


        // session for notification handler
        int random = (int) Math.ceil(Math.random() * 100);
        notification_generator notify = new notification_generator();
        int notify_data = notify.notification(random);

        SharedPreferences prf = getActivity().getSharedPreferences("client_waev_login",
                Context.MODE_PRIVATE);
        JSONObject jsonObject = new JSONObject();
        try {

            jsonObject.put("Random", "" + random);
            jsonObject.put("notify_type", "" + notify_data);
            jsonObject.put("AID", prf.getString("AID", "0"));
            jsonObject.put("Branch", prf.getString("Branch", "0"));
            jsonObject.put("Type", "Reminder");
            jsonObject.put("SubType", "inserted_completed");
            jsonObject.put("Code", code);
            jsonObject.put("ID", id);
            // Date, time and comment are read as shown in their fields at the moment Submit is
            // tapped.
            jsonObject.put("SDate", gv_til_date.getEditText().getText().toString());
            jsonObject.put("STime", gv_til_time.getEditText().getText().toString());
            jsonObject.put("Comment", gv_til_comment.getEditText().getText().toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The request starts before the progress dialog shows. getArray dismisses it only if it is
        // showing.
        con.execute(jsonObject);
        gv_progressDialog.show();
    }

    @Override
    public void getArray(JSONArray jsonArray) {
        // if progress dialog is showing dismiss it...
        if(gv_progressDialog.isShowing()) gv_progressDialog.dismiss();



        try {

            // A "404" reply is ignored here, as is any status other than "0" or "1". Both leave
            // the dialog open.
            if(!jsonArray.getString(0).equals("404")){

                // This local shadows the reminder code field. It stays -1 for any unrecognised
                // status, so neither case below runs.
                int code = -1;
                switch (jsonArray.getString(0)){

                    case "0":
                    case "1":
                        code = Integer.parseInt(jsonArray.getString(0));
                        break;
                }

                switch (code){

                    // completed and server response message...
                    case 1:
                        Toast.makeText(getActivity(), jsonArray.getString(1), Toast.LENGTH_SHORT).show();




                        // make a call to the listener
                        getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, new Intent());
                        dismiss();
                        break;

                    // invalid input and server response message...
                    case 0:
                        // The message at index 1 is shown and the dialog stays open so the entry
                        // can be corrected and submitted again.
                        Toast.makeText(getActivity(), jsonArray.getString(1), Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }


    }
}
