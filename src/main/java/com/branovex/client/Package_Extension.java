/*
 * Collects an extension of some number of days for one order item in a dialog and submits it to
 * the server. newInstance stores the action, start date and order IDs as arguments, and
 * onCreateDialog reads them, builds the form and fills in the start date. Typing a day count
 * recomputes the end date. Save validates, asks for confirmation, then connectServer sends a JSON
 * request through JSON_DATA, which replies via getArray. A successful reply passes RESULT_OK to
 * the target fragment and closes the dialog, while Cancel reports result code 0.
 */
package com.branovex.client;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.branovex.client.Library.CustomDatePicker;
import com.branovex.client.Library.JSON_DATA;
import com.branovex.client.Library.TextFilter;
import com.branovex.client.util.JSONParser;
import com.branovex.client.util.notification_generator;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Package_Extension extends DialogFragment implements JSONParser {
    public static final String FETCH = "Fetch";
    public static final String UPDATE = "Update";
    public static final String SAVE = "Save";
    public static final String ADD = "Add";
    public static final String ID = "ID";
    public static final String ACTION = "Action";
    public static final String PC = "PC";
    public static final String DATE = "DATE";
    public static final String ORDER_ID="ORDER_ID";
    public static final String ORDER_ITEM_ID="ORDER_ITEM_ID";
    /**
     * type holds the ACTION argument; the confirmation text treats only "Add" as a save and any
     * other value as an update.
     */
    String id="",type="";
    TextInputLayout gv_til_comment,gv_til_days,gv_til_upto_date,gv_til_to_date;
    String gv_title="Extension Package";
    LinearLayout gv_ll_layout;
    AlertDialog gv_dialog;
    ProgressDialog gv_pdialog;
    ProgressBar gv_pb_load;

    String pc;
    private String gv_order_id,gv_order_item_id;

    public Package_Extension() {
        // Required empty public constructor
    }
    /**
     * The date should be in dd-MM-yyyy form, since calculation parses the start-date field with
     * that pattern.
     */
    public static Package_Extension newInstance(String action, String date, String order_id, String order_item_id) {
        Package_Extension fragment = new Package_Extension();
        Bundle args = new Bundle();
        args.putString(ACTION, action);
        args.putString(DATE, date);
        args.putString(ORDER_ID,order_id);
        args.putString(ORDER_ITEM_ID,order_item_id);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Inflated with a null parent because the dialog provides its own container through
        // setView.
        View view = getActivity().getLayoutInflater().inflate(R.layout.fragment_package_extension, null);
        initialize(view);
        final Calendar myCalender = Calendar.getInstance();
        CustomDatePicker cdp = new CustomDatePicker();
        cdp.dateListener(gv_til_to_date.getEditText(), getActivity(), false, true, false);
        // set_defaults runs later and sets this same field's text to the DATE argument, so that
        // argument is the text the form opens with.
        cdp.updateDateLabel(gv_til_to_date.getEditText(), myCalender, false, false, false, getActivity());

        gv_til_to_date.getEditText().setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {

            }
        });
        // Arguments are expected from newInstance; without them getArguments returns null and
        // these reads throw.
        type = getArguments().getString(ACTION);
        gv_order_id=getArguments().getString(ORDER_ID);
        gv_order_item_id=getArguments().getString(ORDER_ITEM_ID);
        // Depends on initialize having already stored the field references.
        set_defaults();

        AlertDialog.Builder lv_builder = new AlertDialog.Builder(getActivity());
        lv_builder.setTitle(gv_title);
        lv_builder.setCancelable(false);

        lv_builder.setView(view);

        // Left empty here because the real handler is attached to the button after the dialog is
        // shown.
        lv_builder.setPositiveButton("Save", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

            }
        });
        lv_builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

                // Result code 0 matches Activity.RESULT_CANCELED; a target fragment must have been
                // set, or getTargetFragment returns null.
                getTargetFragment().onActivityResult(getTargetRequestCode(), 0, getActivity().getIntent());
            }
        });
        gv_dialog = lv_builder.create();
        gv_dialog.show();

        // Replacing the positive button's listener after show stops AlertDialog from closing on
        // click, so the form stays open through validation, confirmation and the server round
        // trip. getButton returns the button only once the dialog has been shown.
        gv_dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (validate()) {
                    AlertDialog.Builder lv_alert = new AlertDialog.Builder(getActivity());
                    lv_alert.setTitle("");
                    String lv_msg;
                    lv_msg = type.equals("Add") ? "Do you want to save this details?" : "Do you want to update this details?";
                    lv_alert.setMessage(lv_msg);
                    lv_alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    lv_alert.setPositiveButton("Save", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {

                            // The form dialog stays open here; getArray closes it only on a
                            // successful reply.
                            connectServer(SAVE);
                        }
                    });
                    AlertDialog alert = lv_alert.create();
                    alert.show();

                }
            }
        });

        return gv_dialog;
    }

    private void set_defaults() {

        gv_til_to_date.getEditText().setText(getArguments().getString(DATE));
        gv_til_days.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Runs after every edit of the days field, so the end date follows each keystroke.
                calculation();

            }
        });
    }

    /**
     * Parses the start-date field as dd-MM-yyyy, adds the day count with Calendar, and writes the
     * result to the end-date field. Calendar rolls over month and year boundaries, so day 30 of a
     * 31-day month plus 5 days gives day 4 of the next month. If parsing fails, calendar keeps the
     * current time, so the end date is counted from today.
     */
    private void calculation() {

        Log.e("dude","dude");
        String fdate = gv_til_to_date.getEditText().getText().toString(),tdate;
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
        Log.e("dude","dudeee");
        Date date = new Date();
        Date from_date;
        Log.e("dude","dude22");
        Calendar calendar = Calendar.getInstance();

        // An empty day count leaves the end-date field as it was.
        if (!gv_til_days.getEditText().getText().toString().equals("")) {
            int duration = Integer.parseInt(gv_til_days.getEditText().getText().toString());
            Log.e("Duration",String.valueOf(duration));
            try {

                from_date = sdf.parse(fdate);
                Log.e("fdate",fdate);
                calendar.setTime(from_date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            Log.e("days","days");

            calendar.add(Calendar.DATE, duration);
            Log.e("fff", "5");
            Log.e("hhh", String.valueOf(duration));
            tdate = sdf.format(calendar.getTime());

            gv_til_upto_date.getEditText().setText(tdate);
        }
    }


    /**
     * Builds the request with a random number, the notification value derived from it, the stored
     * AID and Branch (each defaulting to "0"), and fixed Type and SubType values. Math.random()
     * times 100 rounded up gives 0 to 100; for example 0.374 gives 37.4, which becomes 38.
     */
    public void connectServer(String Action){

        // Each call creates a new progress dialog in place of the one from initialize, so getArray
        // dismisses the one shown for the latest request.
        gv_pdialog = new ProgressDialog(getContext());
        gv_pdialog.setMessage("Please Wait...");
        gv_pdialog.setCancelable(false);
        JSON_DATA con = new JSON_DATA(getActivity());
        con.delegate = this;
        int random = (int) Math.ceil(Math.random() * 100);
        notification_generator notify = new notification_generator();
        int notify_data = notify.notification(random);

        SharedPreferences prf = getActivity().getSharedPreferences("client_waev_login", getActivity().MODE_PRIVATE);
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("Random", "" + random);

            jsonObject.put("notify_type", "" + notify_data);

            jsonObject.put("AID", prf.getString("AID", "0"));
            jsonObject.put("Branch", prf.getString("Branch", "0"));
            jsonObject.put("Type", "Order");
            jsonObject.put("SubType", "Package_Extension");

            // Only the "Save" action adds the form fields and title; any other action sends just
            // the common keys.
            if (Action.equals("Save")) {
                jsonObject.put("OID",gv_order_id);
                jsonObject.put("Order_item_ID",gv_order_item_id);
                jsonObject.put("From",gv_til_to_date.getEditText().getText().toString());
                jsonObject.put("To",gv_til_upto_date.getEditText().getText().toString());
                jsonObject.put("Days",gv_til_days.getEditText().getText().toString());
                jsonObject.put("Comment",gv_til_comment.getEditText().getText().toString());
                Log.e("jsonArray",jsonObject.toString());
                gv_pdialog.setTitle("Saving details"); }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The request is still sent after a JSONException, carrying whichever keys were added
        // before it.
        con.execute(jsonObject);
        gv_pdialog.show();
    }
    /**
     * Looks up the form fields and applies TextFilter input rules to the comment and days fields;
     * this must run before set_defaults or calculation touch those fields.
     */
    private void initialize(View view){
        gv_ll_layout = (LinearLayout) view.findViewById(R.id.ll_layout);
        gv_pdialog = new ProgressDialog(getActivity());
        gv_pb_load = (ProgressBar) view.findViewById(R.id.pb_load);
        gv_pdialog.setCancelable(false);

        gv_til_comment=(TextInputLayout)view.findViewById(R.id.til_comment);
        TextFilter.textfilter(gv_til_comment.getEditText(),true,true,100,false,true,"@&*()_-=+");

        gv_til_days=(TextInputLayout)view.findViewById(R.id.til_days);
        TextFilter.textfilter(gv_til_days.getEditText(),false,false,3,false,true,"");

        gv_til_upto_date=(TextInputLayout)view.findViewById(R.id.til_upto_date);
        gv_til_to_date=(TextInputLayout)view.findViewById(R.id.til_to_date);
    }


    /**
     * Only the day count is required; the comment may be left empty.
     */
    private boolean validate() {

        boolean flag = true;
        if (gv_til_days.getEditText().getText().toString().equals("")) {
            Toast.makeText(getActivity(), "Please enter days", Toast.LENGTH_LONG).show();
            flag = false;
        }

        return flag;
    }

    @Override
    public void getArray(JSONArray lv_jsonArray) {

                JSONArray array=lv_jsonArray;

        // Dismissed before parsing, so the spinner clears even if reading the array throws.
        if (gv_pdialog.isShowing()) gv_pdialog.dismiss();
        try {
            if (!array.getString(0).equals("404")) {

                Log.e("String", array.toString());
                switch (array.getString(0)) {

                    case "Save":
                        if (array.getString(1).equals("1")) {

                            Log.e("String", array.getString(1).toString());
                             Toast.makeText(getActivity(),array.getString(2), Toast.LENGTH_LONG).show();
                            // The target fragment is told first, then the form dialog is closed.
                            getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, getActivity().getIntent());
                            gv_dialog.dismiss();
                        }
                        else if(array.getString(1).equals("0"))
                            Toast.makeText(getActivity(),array.getString(2), Toast.LENGTH_LONG).show();
                        break;
                }

            } else {
                Toast.makeText(getActivity(), "No Internet Connection", Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
