/*
 * Shows a non-cancellable dialog for recording a follow-up on one record, loading that record's
 * current details from the server before the form can be used. onCreateDialog binds the views,
 * sends a "Fetch" request through JSON_DATA and fills the static defaults. The reply arrives in
 * getArray, which fills the form, builds the conversion and assign-to spinners and only then
 * attaches the field listeners. Save opens a confirmation, then sends an "Upload" or "Custom"
 * request built from the form; its reply closes the dialog and reports RESULT_OK to the target
 * fragment. The fields gv_ja_data, gv_ja_conversion and follow carry state between the fetch
 * reply, the listeners and the save request.
 */
package com.branovex.client;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.branovex.client.Library.CustomDatePicker;
import com.branovex.client.Library.DatabaseOperations;
import com.branovex.client.Library.JSON_DATA;
import com.branovex.client.Library.TextFilter;
import com.branovex.client.util.JSONParser;
import com.branovex.client.util.notification_generator;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements JSONParser so that each JSON_DATA connection can pass its reply back to getArray. The
 * caller must set a target fragment before showing the dialog, because both Cancel and a finished
 * save report through getTargetFragment().
 */
public class fragment_followup extends DialogFragment implements JSONParser {

    /**
     * These request subtypes are also what getArray compares against element 0 of a reply, and
     * that is how it tells a fetch reply from a save reply.
     */
    static final String FETCH="Fetch";
    static final String UPLOAD="Upload";
    /**
     * Keys for the argument bundle. CALL also serves as the "Call" prefix on each row of the phone
     * popup, so the key and that label share one string.
     */
    static final String ID="ID", CODE="Code", NAME="Name", TYPE="Type", DATE="Date", OID="OrderID", MID="MID", CALL="Call";
    TextInputLayout gv_til_name, gv_til_type, gv_til_comment, gv_til_date, gv_til_time, gv_til_lcomment, gv_til_ldate;
    TextView gv_tv_action, gv_tv_status, gv_tv_conversion, gv_tv_load,gv_tv_assign_to;
    RadioButton gv_rb_followup, gv_rb_edit;
    Calendar gv_calendar;
    ProgressBar gv_pb_load;
    ProgressDialog gv_pb_dialog;
    ImageButton gv_call;
    JSON_DATA gv_conn;
    SharedPreferences gv_prefs;
    JSONArray gv_ja_data, gv_ja_conversion
            , gv_ja_assign_to;
    Spinner gv_sp_status, gv_sp_conversion, gv_sp_assign_to;
    /**
     * Holds 1 while the chosen status keeps a next date and time, and 0 when the status listener
     * hides them. It is sent as Follow whenever the close checkbox is hidden, and it decides
     * whether the confirmation text names a date.
     */
    int follow = 1;
    LinearLayout gv_ll_load;
    ScrollView gv_sv_data;
    String gv_title="Followup";
    /**
     * Copied from the TYPE argument in onCreateDialog; the value "Custom" changes the type field,
     * the last-date hint and, together with mode, the save path.
     */
    String type="";
    /**
     * Holds the CALL argument. It is false for instances built by the first factory, because
     * Bundle.getBoolean returns false when the key is absent.
     */
    Boolean mode=false;
    AlertDialog gv_dialog;
    CheckBox gv_checkBox_close_followup;
    /**
     * Math.random() lies in [0,1), so scaling by 100 and rounding up gives 1 to 100, or 0 only if
     * random returns exactly 0. The value is sent as Random with every request.
     */
    int gv_random= (int)Math.ceil(Math.random()*100), gv_position;
    notification_generator gv_notify = new notification_generator();
    /**
     * Field initializers run in declaration order, so gv_notify and gv_random are both set before
     * this call; the result is sent as notify_type.
     */
    int gv_notify_data = gv_notify.notification(gv_random);

    /**
     * Factory for the regular follow-up. It stores ID and OrderID, which the fetch and upload
     * requests read back, and leaves CALL unset, so mode ends up false.
     */
    static fragment_followup newInstance(String lv_id, String lv_code, String lv_name, String lv_type, String lv_date, String oid) {
        fragment_followup frag = new fragment_followup();
        Bundle args = new Bundle();
        args.putString(ID, lv_id);
        args.putString(CODE, lv_code);
        args.putString(NAME, lv_name);
        args.putString(TYPE, lv_type);
        args.putString(DATE, lv_date);
        args.putString(OID, oid);
        frag.setArguments(args);
        return frag;
    }

    /**
     * Factory for the custom path. It stores MID, which only the "Custom" save sends, and the CALL
     * flag; it does not store ID or OrderID.
     */
    static fragment_followup newInstance(String lv_mid, String lv_code, String lv_name, String lv_type, String lv_date, boolean mode){
        fragment_followup frag=new fragment_followup();
        Bundle args=new Bundle();
        args.putString(MID, lv_mid);
        args.putString(CODE, lv_code);
        args.putString(NAME, lv_name);
        args.putString(TYPE, lv_type);
        args.putString(DATE,lv_date);
        args.putBoolean(CALL,mode);
        frag.setArguments(args);
        return frag;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The view is inflated without a parent because the AlertDialog builder takes it as its
        // content.
        View rootView = getActivity().getLayoutInflater().inflate(R.layout.fragment_followup, null);
        // The arguments are read before initialize_element and call_server because set_defaults,
        // the fetch request and the fetch reply all test type and mode.
        type=getArguments().getString(TYPE);
        mode=getArguments().getBoolean(CALL);
        initialize_element(rootView);
        // The fetch is sent before set_defaults fills the status spinner. The conversion lookup at
        // the start of call_server still works, because gv_ja_conversion is the empty array from
        // initialize_element, so its loop never reads the still-empty conversion spinner.
        call_server(FETCH);
        set_defaults();
        AlertDialog.Builder lv_builder = new AlertDialog.Builder(getActivity());
        lv_builder.setTitle(gv_title);
        // Back presses and outside touches do not close the dialog, so it ends only through Cancel
        // or a finished save, and both of these notify the target fragment.
        lv_builder.setCancelable(false);
        lv_builder.setView(rootView);
        // The builder's listener is left empty. The real handler is attached after show(), so a
        // tap on Save opens a confirmation and does not dismiss the dialog the way a builder
        // button does by default.
        lv_builder.setPositiveButton("Save", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        lv_builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Result code 0 equals Activity.RESULT_CANCELED, and the host activity's own
                // intent is passed as the data.
                getTargetFragment().onActivityResult(getTargetRequestCode(), 0, getActivity().getIntent());
            }
        });
        gv_dialog = lv_builder.create();
        gv_dialog.show();
        // getButton returns the button only once the dialog has been shown, which is why this
        // listener comes after show(). Replacing the listener keeps the dialog open while the
        // confirmation and the request run.
        gv_dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder lv_alert = new AlertDialog.Builder(getActivity());
                lv_alert.setTitle("Follow up");
                // Builds text such as "Proceed followup with <status> - <comment> on <date> -
                // <time>". The comment part is dropped when the comment is blank, and the date
                // part is dropped when follow is 0.
                String msg = "Proceed ";
                if (gv_rb_edit.isChecked()) {
                    msg += "edit";
                } else {
                    msg += "followup";
                }
                // Reads the status spinner that set_defaults filled from the local database.
                msg += " with " + gv_sp_status.getSelectedItem().toString();
                if(!gv_til_comment.getEditText().getText().toString().trim().equals("")){
                    msg += " - " + gv_til_comment.getEditText().getText().toString().trim();
                }
                if (follow == 1) {
                    msg += " on " + gv_til_date.getEditText().getText().toString().trim()
                            + " - " + gv_til_time.getEditText().getText().toString().trim();
                }
                lv_alert.setMessage(msg);
                lv_alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                lv_alert.setPositiveButton("Save", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The custom request needs both type "Custom" and mode true, the same test
                        // that locked the Edit radio and hid the call button in set_defaults. Any
                        // other combination goes through the regular upload.
                        if (type.equals("Custom") && mode) {
                            call_server("Custom");
                        } else {
                            call_server(UPLOAD);
                        }
                    }
                });
                lv_alert.create().show();
            }
        });
        return gv_dialog;
    }

    /**
     * Builds one request object from the shared preferences and, for saves, from the form. It
     * hands the object to a new JSON_DATA connection and swaps the form for the loading views. A
     * subtype other than the three known ones sends only the common fields. A JSONException stops
     * the method before anything is sent or shown.
     */
    private void call_server(String subtype){
        try {
            int subtype_code = 0;
            int conversion_id = 0;
            // Turns the selected conversion label back into its id by scanning the [id, label]
            // pairs. There is no break, so the last matching pair wins, and 0 is sent when nothing
            // matches. Example: with pairs [3,"A"] and [5,"B"] and "B" selected, the id is 5.
            for (int lv_i = 0; lv_i < gv_ja_conversion.length(); lv_i++) {
                JSONArray lv_curr = gv_ja_conversion.getJSONArray(lv_i);
                if (lv_curr.getString(1).equals(gv_sp_conversion.getSelectedItem().toString())) {
                    conversion_id = lv_curr.getInt(0);
                }
            }
            // A new connection is made for each request, and its delegate is set to this fragment
            // so that the reply reaches getArray.
            gv_conn = new JSON_DATA(getActivity());
            gv_conn.delegate = this;
            JSONObject lv_jo_send = new JSONObject();
            // Random and notify_type are fixed when the fragment is built, so every request from
            // one dialog carries the same pair.
            lv_jo_send.put("Random", "" + gv_random);
            lv_jo_send.put("notify_type", "" + gv_notify_data);
            // AID and Branch fall back to "0" when the preferences do not hold them.
            lv_jo_send.put("AID", gv_prefs.getString("AID", "0"));
            lv_jo_send.put("Branch", gv_prefs.getString("Branch", "0"));
            lv_jo_send.put("Type", "Followup");
            lv_jo_send.put("SubType", subtype);
            // 0 = upload, 1 = fetch, 2 = custom upload
            switch(subtype){
                case FETCH:
                    subtype_code=1;
                    break;
                case UPLOAD:
                    subtype_code=0;
                    break;
                case "Custom":
                    subtype_code=2;
                    break;
                default:
                    subtype_code=-1;
            }
            // Cases 0 and 2 send the same form fields. They differ only in that the upload carries
            // ID and OrderID, while the custom save carries MID.
            switch(subtype_code){
                case 0:
                    // If neither radio button is checked, Action is left out of the request.
                    if (gv_rb_followup.isChecked()) {
                        lv_jo_send.put("Action", "1");
                    } else if (gv_rb_edit.isChecked()) {
                        lv_jo_send.put("Action", "0");
                    }
                    lv_jo_send.put("ID", getArguments().getString(ID));
                    lv_jo_send.put("Code", getArguments().getString(CODE));
                    lv_jo_send.put("FType", gv_til_type.getEditText().getText());
                    lv_jo_send.put("OrderID", getArguments().getString(OID));
                    // The close checkbox is shown only when element 8 of the fetch reply is "1".
                    // While it is hidden, Follow comes from the status choice. While it is shown,
                    // ticking it sends "0" and leaving it unticked sends "1", whatever the status
                    // is.
                    if(gv_checkBox_close_followup.getVisibility()== View.GONE){
                        lv_jo_send.put("Follow", follow);
                    } else if(gv_checkBox_close_followup.getVisibility()== View.VISIBLE){
                        if(gv_checkBox_close_followup.isChecked()){
                            lv_jo_send.put("Follow", "0");
                        } else {
                            lv_jo_send.put("Follow", "1");
                        }
                    }
                    lv_jo_send.put("Status", gv_sp_status.getSelectedItem().toString());
                    lv_jo_send.put("FDate", gv_til_date.getEditText().getText().toString());
                    lv_jo_send.put("FTime", gv_til_time.getEditText().getText().toString());
                    lv_jo_send.put("Comment", gv_til_comment.getEditText().getText().toString());
                    // The assign-to spinner is visible only when element 9 of the fetch reply is
                    // "1"; otherwise the logged-in user's ECode is sent. A visible entry "12 -
                    // Name" is cut at its first hyphen and trimmed, giving "12".
                    if(gv_sp_assign_to.getVisibility()==View.GONE){
                        lv_jo_send.put("ECode", gv_prefs.getString("ECode","0"));
                    } else if(gv_sp_assign_to.getVisibility()==View.VISIBLE){
                        lv_jo_send.put("ECode", gv_sp_assign_to.getSelectedItem().toString().split("-")[0].trim());
                    }
                    lv_jo_send.put("Conversion", conversion_id);
                    // Only the progress title and text depend on the subtype; the shared "Please
                    // Wait" message is set once after the switch.
                    gv_tv_load.setText("Saving Follow up");
                    gv_pb_dialog.setTitle("Saving Follow up");
                    break;
                case 1:
                    // A fetch for a custom entry in call mode is marked with FType "Custom", using
                    // the same condition that chooses the custom save.
                    if (type.equals("Custom") && mode){
                        lv_jo_send.put("FType","Custom");
                    }
                    lv_jo_send.put("ID", getArguments().getString(ID));
                    gv_tv_load.setText("Fetching Details");
                    gv_pb_dialog.setTitle("Fetching Details");
                    break;
                case 2:
                    lv_jo_send.put("MID", getArguments().getString(MID));
                    if (gv_rb_followup.isChecked()) {
                        lv_jo_send.put("Action", "1");
                    } else if (gv_rb_edit.isChecked()) {
                        lv_jo_send.put("Action", "0");
                    }
                    lv_jo_send.put("Code", getArguments().getString(CODE));
                    lv_jo_send.put("FType", gv_til_type.getEditText().getText());
                    if(gv_checkBox_close_followup.getVisibility()== View.GONE){
                        lv_jo_send.put("Follow", follow);
                    } else if(gv_checkBox_close_followup.getVisibility()== View.VISIBLE){
                        if(gv_checkBox_close_followup.isChecked()){
                            lv_jo_send.put("Follow", "0");
                        } else {
                            lv_jo_send.put("Follow", "1");
                        }
                    }
                    lv_jo_send.put("Status", gv_sp_status.getSelectedItem().toString());
                    lv_jo_send.put("FDate", gv_til_date.getEditText().getText().toString());
                    lv_jo_send.put("FTime", gv_til_time.getEditText().getText().toString());
                    lv_jo_send.put("Comment", gv_til_comment.getEditText().getText().toString());
                    if(gv_sp_assign_to.getVisibility()==View.GONE){
                        lv_jo_send.put("ECode", gv_prefs.getString("ECode","0"));
                    } else if(gv_sp_assign_to.getVisibility()==View.VISIBLE){
                        lv_jo_send.put("ECode", gv_sp_assign_to.getSelectedItem().toString().split("-")[0].trim());
                    }
                    lv_jo_send.put("Conversion", conversion_id);
                    gv_tv_load.setText("Saving Follow up");
                    gv_pb_dialog.setTitle("Saving Follow up");
                    break;
            }
            gv_pb_dialog.setMessage("Please Wait");
            // The request is started before the form is hidden and the progress dialog appears.
            // The progress dialog cannot be cancelled, so the user waits until getArray dismisses
            // it.
            gv_conn.execute(lv_jo_send);
            gv_sv_data.setVisibility(View.GONE);
            gv_ll_load.setVisibility(View.VISIBLE);
            gv_pb_load.setVisibility(View.VISIBLE);
            gv_pb_dialog.show();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Called only from the fetch branch of getArray, so the date and time fields, the status rules
     * and the call button get their listeners only after details have loaded.
     */
    private void field_listeners(){
        // The date and time fields get their values through CustomDatePicker listeners.
        // set_defaults gave both fields InputType TYPE_NULL, so no soft keyboard edits them
        // directly.
        new CustomDatePicker().dateListener(gv_til_date.getEditText(), getActivity(), false, true, false);
        new CustomDatePicker().timeListener(gv_til_time.getEditText(), getActivity());
        gv_sp_status.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The rules follow the status's position in the list loaded from the local
                // database, not its label, so a different stored order changes which statuses keep
                // a date. Any position above 9 only resets follow to 1 and leaves the fields as
                // the previous choice set them.
                switch (position) {
                    case 0:
                    case 1:
                    case 2:
                    case 8:
                        gv_til_comment.setVisibility(View.VISIBLE);
                        gv_til_date.setVisibility(View.VISIBLE);
                        gv_til_time.setVisibility(View.VISIBLE);
                        gv_tv_conversion.setVisibility(View.VISIBLE);
                        gv_sp_conversion.setVisibility(View.VISIBLE);
                        gv_sp_status.requestFocus();
                        follow = 1;
                        break;
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                    case 9:
                        gv_til_comment.setVisibility(View.VISIBLE);
                        gv_til_date.setVisibility(View.GONE);
                        gv_til_time.setVisibility(View.GONE);
                        gv_tv_conversion.setVisibility(View.GONE);
                        gv_sp_conversion.setVisibility(View.GONE);
                        follow = 0;
                        break;
                    default:
                        follow = 1;
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // A JSONException from populate_popup is only printed, so the popup simply does not open,
        // for example while gv_ja_data is still the empty array from initialize_element.
        gv_call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    populate_popup();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Offers up to four numbers, taken from elements 4 to 7 of the fetch reply, as rows "Call
     * <number>". Blank entries and "0" are left out, so the list can be empty and the dialog then
     * shows no rows.
     */
    private void populate_popup() throws JSONException {
        final Dialog lv_dialog = new Dialog(getActivity());
        lv_dialog.setContentView(R.layout.view_popup_listview);
        lv_dialog.setCancelable(true);
        lv_dialog.setTitle("Followup Action");
        ListView lv_listView=(ListView) lv_dialog.findViewById(R.id.listview);
        final List<String> list=new ArrayList<>();
        if(gv_ja_data.getString(4).trim().length()>0 && !gv_ja_data.getString(4).trim().equals("0")){
            list.add(CALL+" "+gv_ja_data.getString(4));
        }
        if(gv_ja_data.getString(5).trim().length()>0 && !gv_ja_data.getString(5).trim().equals("0")){
            list.add(CALL+" "+gv_ja_data.getString(5));
        }
        if(gv_ja_data.getString(6).trim().length()>0 && !gv_ja_data.getString(6).trim().equals("0")){
            list.add(CALL+" "+gv_ja_data.getString(6));
        }
        if(gv_ja_data.getString(7).trim().length()>0 && !gv_ja_data.getString(7).trim().equals("0")){
            list.add(CALL+" "+gv_ja_data.getString(7));
        }
        lv_listView.setAdapter(new ArrayAdapter(getActivity(),android.R.layout.simple_list_item_1,list));
        lv_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Splits the row on spaces and keeps the second word. For example "Call 12345"
                // gives "12345", and only the part before any further space is dialled.
                String lv_mobile=list.get(position).split(" ")[1];
                if(lv_mobile.equals("") || lv_mobile.equals("0")){
                    Toast.makeText(getActivity(), "Invalid Mobile Number", Toast.LENGTH_SHORT).show();
                }else {
                    // ACTION_CALL places the call directly and needs the CALL_PHONE permission at
                    // run time. Without it, the code only requests the permission with request
                    // code 13 and places no call, so the user must tap again after granting it.
                    if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                        String uri = "tel:" + lv_mobile.trim();
                        Intent intent = new Intent(Intent.ACTION_CALL);
                        intent.setData(Uri.parse(uri));
                        startActivity(intent);
                    } else {
                        ActivityCompat.requestPermissions(getActivity(),
                                new String[]{Manifest.permission.CALL_PHONE}, 13);
                    }
                }
                // The popup closes after every tap, whether a call started, a permission was
                // requested or the number was rejected.
                lv_dialog.cancel();
            }
        });
        lv_dialog.show();
    }

    /**
     * Sets the hints, locks the read-only fields and fills the status spinner from the local
     * database. It runs after the fetch is sent, but the status spinner is filled here before the
     * reply attaches its listener.
     */
    private void set_defaults() {
        gv_til_name.setHint("Name");
        gv_til_name.getEditText().setEnabled(false);
        gv_til_name.getEditText().setTextColor(Color.BLACK);
        gv_til_type.setHint("Type");
        gv_til_type.getEditText().setTextColor(Color.BLACK);
        gv_til_type.getEditText().setEnabled(false);
        // Both branches show the same read-only date field; only its hint differs.
        if(type.equals("Custom")) {
            gv_til_ldate.setHint("Current Date");
            gv_til_ldate.setVisibility(View.VISIBLE);
            gv_til_ldate.getEditText().setTextColor(Color.BLACK);
            gv_til_ldate.getEditText().setEnabled(false);
        }else{
            gv_til_ldate.setVisibility(View.VISIBLE);
            gv_til_ldate.setHint("Last Date");
            gv_til_ldate.getEditText().setTextColor(Color.BLACK);
            gv_til_ldate.getEditText().setEnabled(false);
        }
        gv_til_lcomment.setHint("Last Comment");
        gv_til_lcomment.getEditText().setTextColor(Color.BLACK);
        gv_til_lcomment.getEditText().setEnabled(false);
        gv_til_comment.setHint("Comment");
        gv_til_date.setHint("Date");
        gv_til_date.getEditText().setInputType(InputType.TYPE_NULL);
        // The default date comes from gv_calendar, fixed when initialize_element ran, in
        // dd-MM-yyyy form. The time starts at the fixed value "11:00".
        get_date(gv_til_date);
        gv_til_time.setHint("Time");
        gv_til_time.getEditText().setInputType(InputType.TYPE_NULL);
        gv_til_time.getEditText().setText("11:00");
        gv_tv_action.setText("Action");
        gv_tv_status.setText("Status");
        gv_tv_conversion.setText("Conversion");
        gv_rb_followup.setText("Followup");
        // In custom call mode the Edit radio cannot be tapped and the phone button is hidden,
        // matching the path that sends the "Custom" request.
        if(type.equals("Custom") && mode) {
            gv_rb_edit.setClickable(false);
            gv_call.setVisibility(View.GONE);
        }
        gv_rb_edit.setText("Edit");
        gv_tv_assign_to.setText("Assign To");
        // Statuses come from column 0 of getFollStatus in cursor order, and the position rules in
        // field_listeners depend on that order. An empty cursor leaves the spinner empty.
        DatabaseOperations lv_dop = new DatabaseOperations(getActivity());
        Cursor lv_cursor =lv_dop.getFollStatus( lv_dop);
        List<String> lv_data = new ArrayList<>();
        if (lv_cursor.moveToFirst()) {
            do {
                lv_data.add(lv_cursor.getString(0));
            } while (lv_cursor.moveToNext());
        }
        // The cursor and the database helper are closed once the strings are copied, so the
        // adapter holds only the plain list.
        lv_cursor.close();
        lv_dop.close();
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, lv_data);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        gv_sp_status.setAdapter(adapter);
    }

    /**
     * Binds the views and creates the non-view state. It must run before call_server and
     * set_defaults, which read these fields.
     */
    private void initialize_element(View rootView) {
        // One progress dialog is reused for every request; call_server sets its title and shows
        // it, and getArray dismisses it.
        gv_pb_dialog = new ProgressDialog(getActivity());
        gv_pb_dialog.setCancelable(false);
        gv_til_name = (TextInputLayout) rootView.findViewById(R.id.til_name);
        gv_til_type = (TextInputLayout) rootView.findViewById(R.id.til_type);
        gv_til_ldate = (TextInputLayout) rootView.findViewById(R.id.til_ldate);
        gv_til_lcomment = (TextInputLayout) rootView.findViewById(R.id.til_lcomment);
        gv_til_comment = (TextInputLayout) rootView.findViewById(R.id.til_comment);
        TextFilter.textfilter(gv_til_comment.getEditText(), true, true, 1000, false, true, ",.!?/+-_*&%#@()='\"");
        gv_til_date = (TextInputLayout) rootView.findViewById(R.id.til_date);
        gv_til_time = (TextInputLayout) rootView.findViewById(R.id.til_time);
        gv_tv_action = (TextView) rootView.findViewById(R.id.tv_action);
        gv_tv_status = (TextView) rootView.findViewById(R.id.tv_status);
        gv_tv_conversion = (TextView) rootView.findViewById(R.id.tv_conversion);
        gv_tv_load = (TextView) rootView.findViewById(R.id.tv_load);
        gv_tv_assign_to=(TextView) rootView.findViewById(R.id.tv_assign_to);
        gv_rb_followup = (RadioButton) rootView.findViewById(R.id.rb_followup);
        gv_rb_edit = (RadioButton) rootView.findViewById(R.id.rb_edit);
        gv_sp_status = (Spinner) rootView.findViewById(R.id.sp_status);
        gv_sp_conversion = (Spinner) rootView.findViewById(R.id.sp_conversion);
        gv_sp_assign_to=(Spinner) rootView.findViewById(R.id.sp_assign_to);
        gv_sv_data = (ScrollView) rootView.findViewById(R.id.sv_data);
        gv_ll_load = (LinearLayout) rootView.findViewById(R.id.ll_progress);
        gv_pb_load = (ProgressBar) rootView.findViewById(R.id.pb_load);
        gv_calendar = Calendar.getInstance();
        gv_call = (ImageButton) rootView.findViewById(R.id.ib_call);
        // call_server reads AID, Branch and ECode from this preferences file.
        gv_prefs = getActivity().getSharedPreferences("client_waev_login", getActivity().MODE_PRIVATE);
        // The arrays start empty, not null, so the first call_server conversion loop and an early
        // tap on the call button can run before any reply arrives.
        gv_ja_conversion = new JSONArray();
        gv_ja_data = new JSONArray();
        gv_ja_assign_to=new JSONArray();
        gv_checkBox_close_followup=(CheckBox)rootView.findViewById(R.id.checkbox_close_followup);
    }

    /**
     * Handles every reply. Element 0 is either "404" or the subtype of the request. The progress
     * dialog is dismissed first, whatever kind of reply this is.
     */
    @Override
    public void getArray(JSONArray jsonArray) {
        try {
            if(gv_pb_dialog.isShowing()){
               gv_pb_dialog.dismiss();
            }
            if (!jsonArray.getString(0).equals("404")) {
                gv_ll_load.setVisibility(View.GONE);
                if(jsonArray.getString(0).equals(FETCH)) {
                    gv_sv_data.setVisibility(View.VISIBLE);
                    // The whole fetch reply is kept in gv_ja_data for populate_popup. Besides the
                    // phone numbers in elements 4 to 7, it holds the last comment (1), the
                    // conversion id (2) and list (3), the close flag (8), the assign flag (9), the
                    // assign list (10), the assigned code (11) and the type (12).
                    gv_ja_data = jsonArray;
                    gv_til_name.getEditText().setText(getArguments().getString(CODE, "") + " - " + getArguments().getString(NAME, ""));
                    gv_til_ldate.getEditText().setText(getArguments().getString(DATE, ""));
                    // The previous date must be in the form "dd MMM, yyyy". Today is formatted and
                    // parsed again so that both dates fall at midnight and are compared by day
                    // only. A ParseException jumps to the catch and skips the remaining setup,
                    // including field_listeners.
                    SimpleDateFormat sdf = new SimpleDateFormat("dd MMM, yyyy", Locale.ENGLISH);
                    Log.e("date", getArguments().getString(DATE));
                    Date frm = sdf.parse(getArguments().getString(DATE));
                    Date curr = sdf.parse(sdf.format(new Date()));
                    // A last date later than today forces Edit and locks Followup; today or any
                    // earlier date checks Followup and leaves it tappable.
                    if (frm.compareTo(curr) > 0) {
                        gv_rb_edit.setChecked(true);
                        gv_rb_followup.setClickable(false);
                    } else {
                        gv_rb_followup.setChecked(true);
                        gv_rb_followup.setClickable(true);
                    }
                    // The last comment is hidden when it is blank or when the dialog is in call
                    // mode.
                    if (jsonArray.getString(1).trim().equals("") || mode) {
                        gv_til_lcomment.setVisibility(View.GONE);
                    } else {
                        gv_til_lcomment.getEditText().setText(jsonArray.getString(1));
                        gv_til_lcomment.setVisibility(View.VISIBLE);
                    }
                    if(jsonArray.getString(8).equals("1")){
                        gv_checkBox_close_followup.setVisibility(View.VISIBLE);
                    }else{
                        gv_checkBox_close_followup.setVisibility(View.GONE);
                    }
                    if(jsonArray.getString(9).equals("1")){
                        gv_tv_assign_to.setVisibility(View.VISIBLE);
                        gv_sp_assign_to.setVisibility(View.VISIBLE);
                    }else{
                        gv_tv_assign_to.setVisibility(View.GONE);
                        gv_sp_assign_to.setVisibility(View.GONE);
                    }
                    Log.e("Array",jsonArray.getString(11));
                    // A blank assigned code becomes 0, so prepare_assign_to selects the first
                    // entry unless some entry's code is 0.
                    if(jsonArray.getString(11).trim().equals("")){
                        prepare_assign_to(0,jsonArray.getJSONArray(10));
                    }else{
                        prepare_assign_to(jsonArray.getInt(11),jsonArray.getJSONArray(10));
                    }
                    if(type.equals("Custom")){
                        gv_til_type.getEditText().setText("Custom");
                    }else {
                        gv_til_type.getEditText().setText(jsonArray.getString(12));
                    }
                    // An empty conversion id is replaced by 0 inside the array itself, so getInt
                    // on the next line does not throw. gv_ja_data sees the change as well, since
                    // it is the same object.
                    if(jsonArray.getString(2).equals("")){
                        jsonArray.put(2,0);
                    }
                    prepare_conversion(jsonArray.getInt(2),jsonArray.getJSONArray(3));
                    field_listeners();
                } else if(jsonArray.getString(0).equals(UPLOAD)){
                    // Upload and Custom replies are handled the same way: element 2 is shown as a
                    // toast, the dialog closes and the target fragment is told RESULT_OK.
                    Toast.makeText(getActivity(), jsonArray.getString(2), Toast.LENGTH_SHORT).show();
                    gv_dialog.cancel();
                    getTargetFragment().onActivityResult(getTargetRequestCode(),Activity.RESULT_OK,getActivity().getIntent());
                } else if(jsonArray.getString(0).equals("Custom")){
                    Toast.makeText(getActivity(), jsonArray.getString(2), Toast.LENGTH_SHORT).show();
                    gv_dialog.cancel();
                    getTargetFragment().onActivityResult(getTargetRequestCode(),Activity.RESULT_OK,getActivity().getIntent());
                }
            } else {
                // On "404" the loading area stays visible with its text changed to the offline
                // message, and the form stays hidden, so only Cancel remains.
                gv_ll_load.setVisibility(View.VISIBLE);
                gv_sv_data.setVisibility(View.GONE);
                gv_pb_load.setVisibility(View.GONE);
                gv_tv_load.setVisibility(View.VISIBLE);
                gv_tv_load.setText("No internet connection");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces gv_ja_conversion with the reply's [id, label] pairs, which call_server later scans
     * to turn the selected label back into an id. The spinner preselects the last pair whose id
     * equals lv_id, or position 0 when none does. Example: lv_id 5 with pairs [3,"A"] and [5,"B"]
     * selects position 1.
     */
    private void prepare_conversion(int lv_id, JSONArray lv_jsonArray) throws JSONException {
        gv_sp_conversion.setAdapter(null);
        List<String> lv_conversion=new ArrayList<>();
        gv_ja_conversion=lv_jsonArray;
        int lv_i;
        int lv_curr_conversion=0;
        for(lv_i=0;lv_i<lv_jsonArray.length();lv_i++){
            JSONArray lv_curr=lv_jsonArray.getJSONArray(lv_i);
            lv_conversion.add(lv_curr.getString(1));
            if(lv_curr.getInt(0)==lv_id)
                lv_curr_conversion=lv_i;
        }
        ArrayAdapter<String> conversion_adapter=new ArrayAdapter<>(getActivity(),android.R.layout.simple_spinner_item,
                lv_conversion);
        conversion_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        gv_sp_conversion.setAdapter(conversion_adapter);
        gv_sp_conversion.setSelection(lv_curr_conversion);
    }

    /**
     * Reads each entry at positions 1 and 2 and shows it as "code - name", the form that
     * call_server cuts back to the code. It preselects the last entry whose code, read as an int,
     * equals lv_code, or otherwise the first entry. A code that is not numeric makes getInt throw,
     * and getArray catches that.
     */
    private void prepare_assign_to(int lv_code, JSONArray lv_jsonArray) throws JSONException {
        gv_sp_assign_to.setAdapter(null);
        List<String> lv_assign_to=new ArrayList<>();
        gv_ja_assign_to=lv_jsonArray;
        int lv_i;
        int lv_curr_assign_to=0;
        for(lv_i=0;lv_i<lv_jsonArray.length();lv_i++){
            JSONArray lv_curr=lv_jsonArray.getJSONArray(lv_i);
            lv_assign_to.add(lv_curr.getString(1)+" - "+lv_curr.getString(2));
            if(lv_curr.getInt(1)==lv_code)
                lv_curr_assign_to=lv_i;
        }
        ArrayAdapter<String> assign_to_adapter=new ArrayAdapter<>(getActivity(),android.R.layout.simple_spinner_item,
                lv_assign_to);
        assign_to_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        gv_sp_assign_to.setAdapter(assign_to_adapter);
        gv_sp_assign_to.setSelection(lv_curr_assign_to);
    }

    /**
     * Writes the date held in gv_calendar, set when initialize_element ran, into the field as
     * dd-MM-yyyy and clears the field's error state.
     */
    void get_date(TextInputLayout label) {
        String myFormat = "dd-MM-yyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.ENGLISH);
        label.getEditText().setText(sdf.format(gv_calendar.getTime()));
        label.setErrorEnabled(false);
    }

    /**
     * Writes the time held in gv_calendar into a plain EditText in 24-hour HH:mm form.
     */
    void get_time(EditText label) {
        String myFormat = "HH:mm";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.ENGLISH);
        label.setText(sdf.format(gv_calendar.getTime()));
    }
}
