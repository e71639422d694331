/*
 * Shows a form for one branch record, sends it to a server as a JSON request and fills the form
 * back from the server's reply. newInstance stores an action ("Add" or "Update") and a record id
 * in the fragment arguments. onCreateView finds every field, wires the two tax checkboxes to show
 * or hide their amount boxes and, for "Update", requests the stored record with a Fetch. The Save
 * menu item runs validate, asks for confirmation and calls connectServer with Save or Update,
 * while Cancel empties the form. connectServer hands the request to JSON_DATA with this fragment
 * as delegate, and getArray reads the reply array by fixed positions and dismisses the progress
 * dialog that connectServer opened.
 */
package com.branovex.client;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.branovex.client.Library.JSON_DATA;
import com.branovex.client.Library.TextFilter;
import com.branovex.client.util.JSONParser;
import com.branovex.client.util.notification_generator;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementing JSONParser lets this fragment be the delegate of JSON_DATA, so every reply to
 * connectServer comes back through getArray on the same instance.
 */
public class Branch_list extends Fragment implements JSONParser {

    /**
     * Each TextInputLayout wraps the EditText that validate checks, connectServer reads and
     * getArray writes. All of them are assigned in initialize, so none may be touched before
     * onCreateView has run.
     */
    TextInputLayout gv_til_branch;
    TextInputLayout gv_til_branch_code;
    TextInputLayout gv_til_contact_person;
    TextInputLayout gv_til_addr1;
    TextInputLayout gv_til_addr2;
    TextInputLayout gv_til_addr3;
    TextInputLayout gv_til_mobile;
    TextInputLayout gv_til_phone;
    TextInputLayout gv_til_email;
    TextInputLayout gv_til_city;
    TextInputLayout gv_til_pincode;
    TextInputLayout gv_til_facebook_id;
    TextInputLayout gv_til_tax1,
            gv_til_tax2,
            gv_til_tax3,
            gv_til_terms_condition1,
            gv_til_terms_condition2,
            gv_til_terms_condition3,
            gv_til_terms_condition4,
            gv_til_terms_condition5,
            gv_til_terms_condition6,
            gv_til_terms_condition7,
            gv_til_terms_condition8,
            gv_til_terms_condition9,
            gv_til_terms_condition10, gv_til_casual_leave, gv_til_paid_leave, gv_til_total_leave, gv_til_late_allowed, gv_til_overtime_charges;
    TextInputLayout gv_til_pan, gv_til_service_tax,
            gv_til_bank_name, gv_til_bank_account_no,
            gv_til_branchh, gv_til_ifsc;

    /**
     * Hold the last "Y" or "N" that connectServer wrote for the TDS and professional-tax flags;
     * they are reassigned on every Save or Update request.
     */
    String checked;
    String not_checked;
    TextView gv_tv_contact_details,
            gv_tv_invoice_details,
            gv_tv_bank_details, gv_tv_emp_att_setting, gv_tv_buffer_time, gv_tv_late_penality;
    CheckBox gv_checkbox_tds,gv_checkbox_Professional_tax;
    EditText  gv_et_tds;
    EditText  gv_et_prof_tax;
    Spinner gv_sp_buffer_time, gv_sp_late_penality;
    LinearLayout gv_ll_layout;

    /**
     * Both are filled from the fragment arguments in onCreateView. id is sent as "id" on Update
     * and as "ID" on Fetch, and type decides whether the screen fetches a record and which
     * confirmation text Save shows.
     */
    String id = "";
    String type = "";

    /**
     * Created anew by each connectServer call and dismissed first thing in getArray, so getArray
     * relies on a request having been started.
     */
    ProgressDialog gv_pdialog;

    /**
     * ACTION and ID are the argument keys written by newInstance. ADD and UPDATE are the values
     * expected under ACTION, and SAVE, UPDATE and FETCH are both the SubType sent to the server
     * and the first element matched in the reply.
     */
    public static final String ACTION = "Action";
    public static final String ID = "ID";
    public static final String ADD = "Add";
    public static final String UPDATE = "Update";
    public static final String SAVE = "Save";


    /**
     * Sent as SubType when loading an existing record; getArray's Fetch case fills the form from
     * the reply.
     */
    public static final String FETCH = "Fetch";
    /**
     * connectServer declares its own Action parameter, which shadows this field inside that
     * method.
     */
    String Action;

    public Branch_list() {
        // Required empty public constructor
    }

    /**
     * param1 goes under ACTION and param2 under ID. For example, newInstance("Update", "12")
     * builds a screen that fetches record "12" as soon as its view is created. onCreateView reads
     * both arguments, so the screen must be built this way and not with the bare constructor.
     */
    public static Branch_list newInstance(String param1, String param2) {
        Branch_list fragment = new Branch_list();
        Bundle args = new Bundle();
        args.putString(ACTION, param1);
        args.putString(ID, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment's container attaches the returned view
        // itself.
        View view = inflater.inflate(R.layout.fragment_branch, container, false);

        // initialize must run before fill_listener and before any fetch, because both the
        // listeners and getArray use the fields it assigns.
        initialize(view);
        setHasOptionsMenu(true);
        fill_listener();
        // Calling equals on type below requires the ACTION argument to be present; a missing
        // argument gives null here.
        type = getArguments().getString(ACTION);
        id = getArguments().getString(ID);

        // Only "Update" loads data. "Add" or any other action leaves the form empty for a new
        // record.
        if (type.equals(UPDATE)) {
            connectServer(FETCH);
        }

        return view;
    }

    /**
     * Ties each tax checkbox to its amount box. The listener also fires when code calls
     * setChecked, so clearForm and the Fetch case in getArray show or hide the boxes through it.
     */
    private void fill_listener() {

        gv_checkbox_tds.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // GONE hides the box and takes it out of the layout but keeps its text, and
                // connectServer sends that text whether or not the box is visible.
                if (isChecked) {
                    gv_et_tds.setVisibility(View.VISIBLE);
                } else {
                    gv_et_tds.setVisibility(View.GONE);
                }
            }
        });
        gv_checkbox_Professional_tax.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (isChecked) {
                    gv_et_prof_tax.setVisibility(View.VISIBLE);
                } else {
                    gv_et_prof_tax.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Looks up every view of R.layout.fragment_branch into the fields and passes each text field's
     * EditText to TextFilter.textfilter with its own arguments. A field's accepted input is
     * therefore set here, next to its lookup.
     */
    private void initialize(View view) {

        // getEditText is dereferenced straight away, so each TextInputLayout in the layout must
        // contain an EditText.
        gv_til_branch_code = (TextInputLayout) view.findViewById(R.id.til_branch_code);
        TextFilter.textfilter(gv_til_branch_code.getEditText(), false, false, 5,
                false, true, "ABCDEFGHIJKLMNOPQRSTUVWXYZ");
        gv_til_branch = (TextInputLayout) view.findViewById(R.id.til_branch);
        TextFilter.textfilter(gv_til_branch.getEditText(), true, true, 50,
                false, true, "");


        gv_tv_contact_details = (TextView) view.findViewById(R.id.tv_contact_details);
        gv_til_contact_person = (TextInputLayout) view.findViewById(R.id.til_contact_person);
        TextFilter.textfilter(gv_til_contact_person.getEditText(), true, true, 50,
                false, false, "");
        gv_til_addr1 = (TextInputLayout) view.findViewById(R.id.til_addr1);
        TextFilter.textfilter(gv_til_addr1.getEditText(), true, true, 50,
                false, true, ",.-");
        gv_til_addr2 = (TextInputLayout) view.findViewById(R.id.til_addr2);
        TextFilter.textfilter(gv_til_addr2.getEditText(), true, true, 50,
                false, true, ",.-");
        gv_til_addr3 = (TextInputLayout) view.findViewById(R.id.til_addr3);
        TextFilter.textfilter(gv_til_addr3.getEditText(), true, true, 50,
                false, true, ",.-");
        gv_til_mobile = (TextInputLayout) view.findViewById(R.id.til_mobile);
        TextFilter.textfilter(gv_til_mobile.getEditText(), false, false, 10,
                false, false, "");
        gv_til_phone = (TextInputLayout) view.findViewById(R.id.til_phone);
        TextFilter.textfilter(gv_til_phone.getEditText(), false, false, 12,
                false, false, "");
        gv_til_email = (TextInputLayout) view.findViewById(R.id.til_email);
        TextFilter.textfilter(gv_til_email.getEditText(), false, false, 50,
                true, false, "");
        gv_til_city = (TextInputLayout) view.findViewById(R.id.til_city);
        TextFilter.textfilter(gv_til_city.getEditText(), true, false, 50,
                false, false, "");
        gv_til_pan = (TextInputLayout) view.findViewById(R.id.til_pan);
        TextFilter.textfilter(gv_til_pan.getEditText(), false, false, 10,
                false, true, "ABCDEFGHIJKLMNOPQRSTUVWXYZ");
        gv_til_service_tax = (TextInputLayout) view.findViewById(R.id.til_service_tax);
        TextFilter.textfilter(gv_til_service_tax.getEditText(), false, false, 15,
                false, true, "ABCDEFGHIJKLMNOPQRSTUVWXYZ");
        gv_til_pincode = (TextInputLayout) view.findViewById(R.id.til_pincode);
        TextFilter.textfilter(gv_til_pincode.getEditText(), false, false, 6,
                false, true, "");
        gv_til_facebook_id = (TextInputLayout) view.findViewById(R.id.til_facebook_id);
        TextFilter.textfilter(gv_til_facebook_id.getEditText(), true, true, 50,
                true, true, ". / ,");

        gv_tv_invoice_details = (TextView) view.findViewById(R.id.tv_invoice_details);
        gv_til_tax1 = (TextInputLayout) view.findViewById(R.id.til_tax1);
        TextFilter.textfilter(gv_til_tax1.getEditText(), false, false, 50,
                false, true, ".");
        gv_til_tax2 = (TextInputLayout) view.findViewById(R.id.til_tax2);
        TextFilter.textfilter(gv_til_tax2.getEditText(), false, false, 50,
                false, true, ".");
        gv_til_tax3 = (TextInputLayout) view.findViewById(R.id.til_tax3);
        TextFilter.textfilter(gv_til_tax3.getEditText(), false, false, 50,
                false, true, ".");
        gv_til_terms_condition1 = (TextInputLayout) view.findViewById(R.id.til_terms_condition1);
        TextFilter.textfilter(gv_til_terms_condition1.getEditText(), true, true, 100,
                false, true, "@ # $ %,.");
        gv_til_terms_condition2 = (TextInputLayout) view.findViewById(R.id.til_terms_condition2);
        TextFilter.textfilter(gv_til_terms_condition2.getEditText(), true, true, 100,
                false, true, "@ # $ %,.");
        gv_til_terms_condition3 = (TextInputLayout) view.findViewById(R.id.til_terms_condition3);
        TextFilter.textfilter(gv_til_terms_condition3.getEditText(), true, true, 100,
                false, true, "@ # $ %,.");
        gv_til_terms_condition4 = (TextInputLayout) view.findViewById(R.id.til_terms_condition4);
        TextFilter.textfilter(gv_til_terms_condition4.getEditText(), true, true, 100,
                false, true, "@ # $ %,.");
        gv_til_terms_condition5 = (TextInputLayout) view.findViewById(R.id.til_terms_condition5);
        TextFilter.textfilter(gv_til_terms_condition5.getEditText(), true, true, 100,
                false, true, "@ # $ %,.");
        gv_til_terms_condition6 = (TextInputLayout) view.findViewById(R.id.til_terms_condition6);
        TextFilter.textfilter(gv_til_terms_condition6.getEditText(), true, true, 100,
                false, true, "@ # $ %,.");
        gv_til_terms_condition7 = (TextInputLayout) view.findViewById(R.id.til_terms_condition7);
        TextFilter.textfilter(gv_til_terms_condition7.getEditText(), true, true, 100,
                false, true, "@ # $ %,.");
        gv_til_terms_condition8 = (TextInputLayout) view.findViewById(R.id.til_terms_condition8);
        TextFilter.textfilter(gv_til_terms_condition8.getEditText(), true, true, 100,
                false, true, "@ # $ %,.");
        gv_til_terms_condition9 = (TextInputLayout) view.findViewById(R.id.til_terms_condition9);
        TextFilter.textfilter(gv_til_terms_condition9.getEditText(), true, true, 100,
                false, true, "@ # $ %,.");
        gv_til_terms_condition10 = (TextInputLayout) view.findViewById(R.id.til_terms_condition10);
        TextFilter.textfilter(gv_til_terms_condition10.getEditText(), true, true, 100,
                false, true, "@ # $ %,.");


        gv_tv_bank_details = (TextView) view.findViewById(R.id.tv_bank_details);
        gv_til_bank_name = (TextInputLayout) view.findViewById(R.id.til_bank_name);
        TextFilter.textfilter(gv_til_bank_name.getEditText(), true, true, 50,
                false, false, "");
        gv_til_bank_account_no = (TextInputLayout) view.findViewById(R.id.til_bank_account_no);
        TextFilter.textfilter(gv_til_bank_account_no.getEditText(), false, false, 50,
                false, true, "");
        gv_til_branchh = (TextInputLayout) view.findViewById(R.id.til_branchh);
        TextFilter.textfilter(gv_til_branchh.getEditText(), true, true, 50,
                false, true, "");

        gv_til_ifsc = (TextInputLayout) view.findViewById(R.id.til_ifsc);
        TextFilter.textfilter(gv_til_ifsc.getEditText(), false, false, 11,
                false, true, "ABCDEFGHIJKLMNOPQRSTUVWXYZ");

        gv_tv_emp_att_setting = (TextView) view.findViewById(R.id.tv_emp_att_setting);
        gv_til_total_leave = (TextInputLayout) view.findViewById(R.id.til_total_leave);
        TextFilter.textfilter(gv_til_total_leave.getEditText(), false, false, 10,
                false, true, "");
        // The paid-leave and late-allowed lookups sit at the end of the two lines that follow,
        // after the previous textfilter call, and are easy to miss when editing this block.
        gv_til_casual_leave = (TextInputLayout) view.findViewById(R.id.til_casual_leave);
        TextFilter.textfilter(gv_til_casual_leave.getEditText(), false, false, 10,
                false, true, "");        gv_til_paid_leave = (TextInputLayout) view.findViewById(R.id.til_paid_leave);
        TextFilter.textfilter(gv_til_paid_leave.getEditText(), false, false, 10,
                false, true, "");        gv_til_late_allowed = (TextInputLayout) view.findViewById(R.id.til_late_allowed);
        TextFilter.textfilter(gv_til_late_allowed.getEditText(), false, false, 50,
                false, true, "");

        // The two spinners get no TextFilter. Their entries are matched by text against the string
        // arrays in R.array when getArray restores a record.
        gv_tv_buffer_time = (TextView) view.findViewById(R.id.tv_buffer_time);
        gv_tv_late_penality = (TextView) view.findViewById(R.id.tv_late_penality);
        gv_til_overtime_charges = (TextInputLayout) view.findViewById(R.id.til_overtime_charges);
        TextFilter.textfilter(gv_til_overtime_charges.getEditText(), false, false, 50,
                false, true, "");

        // Listeners for these checkboxes are attached in fill_listener, which runs after this
        // method.
        gv_checkbox_tds = (CheckBox) view.findViewById(R.id.checkbox_tds);
         gv_checkbox_Professional_tax = (CheckBox) view.findViewById(R.id.checkbox_Professional_tax);
        gv_et_tds = (EditText) view.findViewById(R.id.et_tds);
        TextFilter.textfilter(gv_et_tds, false, false, 10,
                false, true, "");
        gv_et_prof_tax = (EditText) view.findViewById(R.id.et_prof_tax);
        TextFilter.textfilter(gv_et_prof_tax, false, false, 10,
                false, true, "");
        gv_sp_buffer_time = (Spinner) view.findViewById(R.id.sp_buffer_time);
        gv_sp_late_penality = (Spinner) view.findViewById(R.id.sp_late_penality);

        // Root container that the Cancel action passes to clearForm.
        gv_ll_layout = (LinearLayout) view.findViewById(R.id.ll_layout);

    }

    /**
     * Walks the whole view tree and empties every enabled EditText held by a TextInputLayout. A bare
     * EditText such as the TDS amount field is not a TextInputLayout and keeps its text. Spinner
     * selections are left unchanged.
     */
    private void clearForm(ViewGroup group) {
        int count = group.getChildCount();
        for (int i = 0; i < count; i++) {
            View view = group.getChildAt(i);
            // The code of a loaded branch, which cannot be edited, keeps its text.
            if (view instanceof TextInputLayout && ((TextInputLayout) view).getEditText().isEnabled()) {
                ((TextInputLayout) view).getEditText().setText("");
            }
            // These checks run for every child visited, but only the first call changes anything.
            // Unchecking triggers the fill_listener handlers, which hide the TDS and
            // professional-tax amount boxes while keeping their text.
            if (gv_checkbox_tds.isChecked()) {
                gv_checkbox_tds.setChecked(false);
            }
            if (gv_checkbox_Professional_tax.isChecked()) {
                gv_checkbox_Professional_tax.setChecked(false);
            }
            // Recursion reaches fields nested at any depth, since a TextInputLayout is itself a
            // ViewGroup and sections can be nested layouts.
            if (view instanceof ViewGroup && (((ViewGroup) view).getChildCount() > 0))
                clearForm(((ViewGroup) view));
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The inflated menu supplies menu_save and menu_cancel, which onOptionsItemSelected
        // handles.
        inflater.inflate(R.menu.menu_form_save_cancel, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }

    /**
     * YES closes the host activity without sending anything, and NO only dismisses the dialog.
     * Unlike the Cancel menu item, this path never calls clearForm.
     */
    public void onBackPressed() {

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder.setMessage("Discard changes?");
        alertDialogBuilder.setPositiveButton("YES", new
                DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1) {
                        getActivity().finish();
                    }
                });

        alertDialogBuilder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }


    /**
     * Builds one JSON request with common keys (Random, notify_type, AID, Branch, Type) plus keys
     * chosen by Action. Save and Update send every form value, and Fetch sends only the record id.
     * It then shows the progress dialog and starts JSON_DATA, and getArray receives the reply.
     */
    public void connectServer(String Action) {
        // A new dialog is built per request. Its title is set per action below, and it is shown
        // only after the request object is complete.
        gv_pdialog = new ProgressDialog(getActivity());
        gv_pdialog.setMessage("Please Wait...");
        gv_pdialog.setCancelable(false);

        JSON_DATA con = new JSON_DATA(getActivity());
        con.delegate = this;
        // Math.random() is in [0, 1), so this gives 0 to 100, with 0 only when Math.random()
        // returns exactly 0. For example, 0.423 * 100 = 42.3 rounds up to 43.
        int random = (int) Math.ceil(Math.random() * 100);
        notification_generator notify = new notification_generator();
        int notify_data = notify.notification(random);
        // AID and Branch come from the "client_waev_login" preferences and default to "0" when
        // absent.
        SharedPreferences prf = getActivity().getSharedPreferences("client_waev_login", Context.MODE_PRIVATE);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("Random", "" + random);
            jsonObject.put("notify_type", "" + notify_data);
            jsonObject.put("AID", prf.getString("AID", "0"));
            jsonObject.put("Branch", prf.getString("Branch", "0"));
            jsonObject.put("Type", "Branch");


            // Save and Update send the same field set; the only difference is the extra "id" key
            // added further down for Update.
            if (Action.equals(SAVE) || Action.equals(UPDATE)) {
                jsonObject.put("SubType", Action);
                // The branch code is sent on Update too. The field is disabled after a Fetch but
                // still holds the fetched text.
                jsonObject.put("bcode", gv_til_branch_code.getEditText().getText().toString());
                Log.e("bcode", gv_til_branch_code.getEditText().getText().toString());
                jsonObject.put("name", gv_til_branch.getEditText().getText().toString());

                jsonObject.put("c_person", gv_til_contact_person.getEditText().getText().toString());
                jsonObject.put("add1", gv_til_addr1.getEditText().getText().toString());
                jsonObject.put("add2", gv_til_addr2.getEditText().getText().toString());
                jsonObject.put("add3", gv_til_addr3.getEditText().getText().toString());
                jsonObject.put("mobile", gv_til_mobile.getEditText().getText().toString());
                jsonObject.put("phone", gv_til_phone.getEditText().getText().toString());
                jsonObject.put("email", gv_til_email.getEditText().getText().toString());
                jsonObject.put("city", gv_til_city.getEditText().getText().toString());
                jsonObject.put("pincode", gv_til_pincode.getEditText().getText().toString());
                jsonObject.put("pan", gv_til_pan.getEditText().getText().toString());
                jsonObject.put("str_no", gv_til_service_tax.getEditText().getText().toString());
                jsonObject.put("fbid", gv_til_facebook_id.getEditText().getText().toString());
                jsonObject.put("tax1", gv_til_tax1.getEditText().getText().toString());
                jsonObject.put("tax2", gv_til_tax2.getEditText().getText().toString());
                jsonObject.put("tax3", gv_til_tax3.getEditText().getText().toString());
                jsonObject.put("term1", gv_til_terms_condition1.getEditText().getText().toString());
                jsonObject.put("term2", gv_til_terms_condition2.getEditText().getText().toString());
                jsonObject.put("term3", gv_til_terms_condition3.getEditText().getText().toString());
                jsonObject.put("term4", gv_til_terms_condition4.getEditText().getText().toString());
                jsonObject.put("term5", gv_til_terms_condition5.getEditText().getText().toString());
                jsonObject.put("term6", gv_til_terms_condition6.getEditText().getText().toString());
                jsonObject.put("term7", gv_til_terms_condition7.getEditText().getText().toString());
                jsonObject.put("term8", gv_til_terms_condition8.getEditText().getText().toString());
                jsonObject.put("term9", gv_til_terms_condition9.getEditText().getText().toString());
                jsonObject.put("term10", gv_til_terms_condition10.getEditText().getText().toString());


                jsonObject.put("bank_name", gv_til_bank_name.getEditText().getText().toString());
                jsonObject.put("bank_account", gv_til_bank_account_no.getEditText().getText().toString());
                // JSONObject keys are case-sensitive, so this lower-case "branch" (the bank branch
                // field) does not overwrite the upper-case "Branch" taken from preferences above.
                jsonObject.put("branch", gv_til_branchh.getEditText().getText().toString());
                jsonObject.put("ifsc", gv_til_ifsc.getEditText().getText().toString());

                jsonObject.put("total_leave", gv_til_total_leave.getEditText().getText().toString());
                jsonObject.put("casual_leave", gv_til_casual_leave.getEditText().getText().toString());
                jsonObject.put("paid_leave", gv_til_paid_leave.getEditText().getText().toString());
                jsonObject.put("allowed_late", gv_til_late_allowed.getEditText().getText().toString());
                String lv_buffer_time;

                // The placeholder "Select" is sent as "0", and any other entry is sent as its own
                // text. getArray maps a value it cannot find back to the first entry.
                // getSelectedItem needs the spinner to have entries, or toString is called on
                // null.
                if (gv_sp_buffer_time.getSelectedItem().toString().equals("Select")) {
                    lv_buffer_time = "0";

                } else lv_buffer_time = gv_sp_buffer_time.getSelectedItem().toString();
                jsonObject.put("buffertime_empattd", lv_buffer_time);


                String lv_late_penality;
                if (gv_sp_late_penality.getSelectedItem().toString().equals("Select")) {
                    lv_late_penality = "0";

                } else lv_late_penality = gv_sp_late_penality.getSelectedItem().toString();
                // Key names are sent exactly as written, including the space in "late penality"
                // and "overtime charges".
                jsonObject.put("late penality", lv_late_penality);

                jsonObject.put("overtime charges", gv_til_overtime_charges.getEditText().getText().toString());

                // The flag is sent as "Y" or "N" from the checkbox state.
                if (gv_checkbox_tds.isChecked()) {
                    checked = "Y";
                    jsonObject.put("tds_yesno", checked);
                } else {
                    not_checked = "N";
                    jsonObject.put("tds_yesno", not_checked);
                }
                // The amount text is sent regardless of the checkbox, so a hidden box still sends
                // whatever it holds.
                jsonObject.put("tds", gv_et_tds.getText().toString());

                if (gv_checkbox_Professional_tax.isChecked()) {
                    checked = "Y";
                    jsonObject.put("professionaltax_yesno", checked);
                } else {
                    not_checked = "N";
                    jsonObject.put("professionaltax_yesno", not_checked);
                }
                jsonObject.put("prof_tax", gv_et_prof_tax.getText().toString());

                // Only Update identifies the record, under lower-case "id"; Fetch uses upper-case
                // "ID".
                if (Action.equals(UPDATE)) {
                    jsonObject.put("id", id);
                }
                gv_pdialog.setTitle("Saving Details");
            } else if (Action.equals(FETCH)) {
                jsonObject.put("ID", id);
                jsonObject.put("SubType", Action);
                gv_pdialog.setTitle("Fetching Required Details");
                // The code field is disabled before the reply arrives. This locks the code of a
                // loaded branch and makes clearForm skip it.
                gv_til_branch_code.getEditText().setEnabled(false);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The dialog is shown before execute, and getArray dismisses it when the reply comes back.
        gv_pdialog.show();
        con.execute(jsonObject);
    }

    /**
     * Handles the Save and Cancel items. Both hide the soft keyboard and open a confirmation
     * dialog, and the method always returns the superclass result.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // This local id is the menu item id and hides the branch id field for the rest of the
        // method.
        int id = item.getItemId();

        switch (id) {
            case R.id.menu_save:

                // When validate fails nothing else happens; validate has already put its error
                // messages on the fields.
                if (validate()) {

                    // getCurrentFocus can be null when no view has focus, and the keyboard is
                    // hidden only when one does.
                    View view = getActivity().getCurrentFocus();
                    if (view != null) {
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                    String lv_msg;
                    // type "Add" asks to save, and any other type, including "Update", asks to
                    // update.
                    if (type.equals(ADD)) {
                        lv_msg = "Do you want to save this details?";
                    } else {
                        lv_msg = "Do you want to update this details?";

                    }

                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
                    alertDialogBuilder.setMessage(lv_msg);
                    alertDialogBuilder.setPositiveButton("Yes", new
                            DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // Only type "Update" sends SubType Update with the record id;
                                    // every other type sends Save, so "Add" maps to Save.
                                    if (type.equals(UPDATE)) {
                                        connectServer(UPDATE);
                                    } else {
                                        connectServer(SAVE);
                                    }
                                }
                            });

                    alertDialogBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                    AlertDialog alertDialog = alertDialogBuilder.create();
                    alertDialog.show();

                }

                break;

            case R.id.menu_cancel:
                // Cancel skips validation and goes straight to the discard question.
                View view = getActivity().getCurrentFocus();
                if (view != null) {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
                alertDialogBuilder.setMessage("Discard changes?");
                alertDialogBuilder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        // Confirming Cancel empties the editable fields and unchecks both tax
                        // boxes but keeps the screen open. Spinner choices and the disabled code
                        // field stay as they are.
                        clearForm(gv_ll_layout);
                    }
                });

                alertDialogBuilder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();
                break;


        }

        return super.onOptionsItemSelected(item);
    }


    //validations
    private boolean validate() {


        // flag is cleared on any failure but checking goes on, so every invalid field shows its
        // error in one pass. Fields that pass have their earlier error removed.
        boolean flag = true;

        // Only an exact empty string fails, so a value of spaces passes this check.
        if (gv_til_branch_code.getEditText().getText().toString().equals("")) {
            gv_til_branch_code.setError("Please Enter Code");
            flag = false;
        } else
            gv_til_branch_code.setErrorEnabled(false);

        if (gv_til_branch.getEditText().getText().toString().equals("")) {
            gv_til_branch.setError("Please Enter Branch");
            flag = false;
        } else
            gv_til_branch.setErrorEnabled(false);

        if (gv_til_contact_person.getEditText().getText().toString().equals("")) {
            gv_til_contact_person.setError("Please Enter Contact Person");
            flag = false;
        } else
            gv_til_contact_person.setErrorEnabled(false);

        if (gv_til_addr1.getEditText().getText().toString().equals("")) {
            gv_til_addr1.setError("Please Enter Address");
            flag = false;
        } else
            gv_til_addr1.setErrorEnabled(false);

        // Mobile is required. It must be exactly 10 characters and match the pattern below.
        if (gv_til_mobile.getEditText().getText().toString().length() == 0) {

            gv_til_mobile.setError("Enter mobile number");
            flag = false;
        } else if (gv_til_mobile.getEditText().getText().length() < 10 || gv_til_mobile.getEditText().getText().length() > 10 || !gv_til_mobile.getEditText().getText().toString().matches("([7-9]{1})([0-9]{9})$")) {
            gv_til_mobile.setError("Enter valid mobile number");
            // Email's requestFocus runs after this one, so when both are invalid the email field
            // ends up with focus.
            gv_til_mobile.requestFocus();
            flag = false;
        } else
            gv_til_mobile.setErrorEnabled(false);

        // An empty email gets the "Please Enter" message, and a non-empty one is checked with
        // TextFilter.isValidEmail.
        if (gv_til_email.getEditText().getText().toString().equals("")) {
            gv_til_email.setError("Please Enter Email id");
            flag = false;
        } else {
            if (!TextFilter.isValidEmail(gv_til_email.getEditText().getText())) {
                gv_til_email.setError("Enter valid email id");
                gv_til_email.requestFocus();
                flag = false;
            } else
                gv_til_email.setErrorEnabled(false);
        }

        // Only emptiness is checked for the pincode.
        if (gv_til_pincode.getEditText().getText().toString().equals("")) {
            gv_til_pincode.setError("Please Enter Pincode");
            flag = false;
        } else
            gv_til_pincode.setErrorEnabled(false);

        // Terms 1 to 4 are required. Terms 5 to 10 are not checked, so they may be empty.
        if (gv_til_terms_condition1.getEditText().getText().toString().equals("")) {
            gv_til_terms_condition1.setError("Please Enter Terms & Condition 1");
            flag = false;
        } else
            gv_til_terms_condition1.setErrorEnabled(false);

        if (gv_til_terms_condition2.getEditText().getText().toString().equals("")) {
            gv_til_terms_condition2.setError("Please Enter Terms & Condition 2");
            flag = false;
        } else
            gv_til_terms_condition2.setErrorEnabled(false);

        if (gv_til_terms_condition3.getEditText().getText().toString().equals("")) {
            gv_til_terms_condition3.setError("Please Enter Terms & Condition 3");
            flag = false;
        } else
            gv_til_terms_condition3.setErrorEnabled(false);
        if (gv_til_terms_condition4.getEditText().getText().toString().equals("")) {
            gv_til_terms_condition4.setError("Please Enter Terms & Condition 4");
            flag = false;
        } else
            gv_til_terms_condition4.setErrorEnabled(false);

        // Phone is optional and checked only when filled in: fewer than 7 characters fails, for
        // example "12345", and so does "000000000000", which is twelve zeros.
        if (!gv_til_phone.getEditText().getText().toString().isEmpty()) {
            if (gv_til_phone.getEditText().getText().toString().length() < 7 ||
                    gv_til_phone.getEditText().getText().toString().matches("([0]{12})")) {
                gv_til_phone.setError("Please Enter valid number");
                flag = false;
            } else
                gv_til_phone.setErrorEnabled(false);
        } else {
            // An empty phone clears any earlier error instead of leaving it shown.
            gv_til_phone.setError("");
            gv_til_phone.setErrorEnabled(false);
        }

        return flag;
    }

    /**
     * Reply handler for connectServer. Element 0 is "404" for the no-connection case, or otherwise
     * the SubType that was sent. Save and Update read a status at index 1 and a message at index
     * 2, while Fetch reads the record by position.
     */
    @Override
    public void getArray(JSONArray jsonArray) {
        // The dialog is dismissed before parsing, so it closes even when a JSONException is thrown
        // below.
        gv_pdialog.dismiss();
        try {
            if (!jsonArray.getString(0).equals("404")) {

                // The string switch reuses the SAVE, UPDATE and FETCH constants. Any other
                // element-0 value falls through with no message.
                switch (jsonArray.getString(0)) {

                    case SAVE:
                        // Status "1" or "2" shows the server's message and closes the screen. "0"
                        // shows the message but keeps the form for correction, and any other
                        // status does nothing.
                        if (jsonArray.getString(1).equals("1") || jsonArray.getString(1).equals("2")) {
                            Toast.makeText(getActivity(), jsonArray.getString(2), Toast.LENGTH_LONG).show();
                            getActivity().finish();
                        } else if (jsonArray.getString(1).equals("0")) {
                            Toast.makeText(getActivity(), jsonArray.getString(2), Toast.LENGTH_LONG).show();

                        }
                        break;
                    case UPDATE:
                        if (jsonArray.getString(1).equals("1") || jsonArray.getString(1).equals("2")) {
                            Toast.makeText(getActivity(), jsonArray.getString(2), Toast.LENGTH_LONG).show();
                            getActivity().finish();
                        } else if (jsonArray.getString(1).equals("0")) {
                            Toast.makeText(getActivity(), jsonArray.getString(2), Toast.LENGTH_LONG).show();

                        }
                        break;
                    case FETCH:
                        // Indices 1 to 27 map in order to the code, name, contact, address, phone,
                        // email, city, pincode, PAN, service tax, Facebook id, three taxes and ten
                        // terms. Setting the code text works even though the field is disabled.
                        gv_til_branch_code.getEditText().setText(jsonArray.getString(1));
                        gv_til_branch.getEditText().setText(jsonArray.getString(2));
                        gv_til_contact_person.getEditText().setText(jsonArray.getString(3));
                        gv_til_addr1.getEditText().setText(jsonArray.getString(4));
                        gv_til_addr2.getEditText().setText(jsonArray.getString(5));
                        gv_til_addr3.getEditText().setText(jsonArray.getString(6));
                        gv_til_mobile.getEditText().setText(jsonArray.getString(7));
                        gv_til_phone.getEditText().setText(jsonArray.getString(8));
                        gv_til_email.getEditText().setText(jsonArray.getString(9));
                        gv_til_city.getEditText().setText(jsonArray.getString(10));
                        gv_til_pincode.getEditText().setText(jsonArray.getString(11));
                        gv_til_pan.getEditText().setText(jsonArray.getString(12));
                        gv_til_service_tax.getEditText().setText(jsonArray.getString(13));
                        gv_til_facebook_id.getEditText().setText(jsonArray.getString(14));
                        gv_til_tax1.getEditText().setText(jsonArray.getString(15));
                        gv_til_tax2.getEditText().setText(jsonArray.getString(16));
                        gv_til_tax3.getEditText().setText(jsonArray.getString(17));
                        gv_til_terms_condition1.getEditText().setText(jsonArray.getString(18));
                        gv_til_terms_condition2.getEditText().setText(jsonArray.getString(19));
                        gv_til_terms_condition3.getEditText().setText(jsonArray.getString(20));
                        gv_til_terms_condition4.getEditText().setText(jsonArray.getString(21));
                        gv_til_terms_condition5.getEditText().setText(jsonArray.getString(22));
                        gv_til_terms_condition6.getEditText().setText(jsonArray.getString(23));
                        gv_til_terms_condition7.getEditText().setText(jsonArray.getString(24));
                        gv_til_terms_condition8.getEditText().setText(jsonArray.getString(25));
                        gv_til_terms_condition9.getEditText().setText(jsonArray.getString(26));
                        gv_til_terms_condition10.getEditText().setText(jsonArray.getString(27));
                        // Positions 28 to 37 are not read by this method, so bank name starts at
                        // index 38 and the leave counts follow at 42 to 45.
                        gv_til_bank_name.getEditText().setText(jsonArray.getString(38));
                        gv_til_bank_account_no.getEditText().setText(jsonArray.getString(39));
                        gv_til_branchh.getEditText().setText(jsonArray.getString(40));
                        gv_til_ifsc.getEditText().setText(jsonArray.getString(41));

                        gv_til_total_leave.getEditText().setText(jsonArray.getString(42));
                        gv_til_casual_leave.getEditText().setText(jsonArray.getString(43));
                        gv_til_paid_leave.getEditText().setText(jsonArray.getString(44));
                        gv_til_late_allowed.getEditText().setText(jsonArray.getString(45));

                        Resources res = getResources();

                        // The spinner is positioned by finding the fetched text in the same string
                        // array that backs it. A value not in branch_list_buffer_time ("0", saved
                        // for "Select") selects the first entry, "Select".
                        ArrayList<String> lv_source = new ArrayList<String>(Arrays.asList(res.getStringArray(R.array.branch_list_buffer_time)));
                        gv_sp_buffer_time.setSelection(Math.max(0, lv_source.indexOf(jsonArray.getString(46))));

                        // The late-penalty spinner follows the same rule against its own array.
                        // For example, a fetched "0" is not in the list, indexOf gives -1 and
                        // Math.max turns that into 0.
                        ArrayList<String> lv_source1 = new ArrayList<String>(Arrays.asList(res.getStringArray(R.array.branch_list_late_penality)));
                        gv_sp_late_penality.setSelection(Math.max(0, lv_source1.indexOf(jsonArray.getString(47))));


                        // Index 48 is overtime charges, matching the "overtime charges" key sent
                        // on Save.
                        gv_til_overtime_charges.getEditText().setText(jsonArray.getString(48));

                        // The checkbox is only ever checked here, never unchecked. Checking it
                        // fires the listener from fill_listener and shows the TDS amount box.
                        if(jsonArray.getString(49).equals("Y")){
                            gv_checkbox_tds.setChecked(true);
                        }
                        // The amount is filled even when the flag is not "Y", in which case its
                        // box stays hidden.
                        gv_et_tds.setText(jsonArray.getString(50));
                        if(jsonArray.getString(51).equals("Y")){
                            gv_checkbox_Professional_tax.setChecked(true);
                        }
                        gv_et_prof_tax.setText(jsonArray.getString(52));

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
