/*
 * Shows a non-cancelable dialog that assigns a reminder group to one member over a from-to date
 * range. On creation it fills the read-only member name and both date fields, then asks the server
 * for the group list. getArray fills the spinner from that reply; when no groups exist, it
 * replaces this dialog with a FragmentScheduler in "Add" mode. Submit runs validate and, if
 * validate passes, sends the assignment. A success reply or Cancel is reported to the target
 * fragment through onActivityResult with the target request code, so the caller must set a target
 * fragment before showing the dialog.
 */
package com.branovex.client;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.branovex.client.Library.CustomDatePicker;
import com.branovex.client.Library.JSON_DATA;
import com.branovex.client.util.JSONParser;
import com.branovex.client.util.notification_generator;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentSchedulerAssign extends DialogFragment implements JSONParser {

    /**
     * These action names are sent to the server as SubType and come back as the first element of
     * its reply, which getArray switches on.
     */
    private static final String FETCH_GROUP = "list_group";
    private static final String ASSIGN_REMINDER = "assign_reminder";
    /**
     * Argument keys under which newInstance stores the member id and name for onCreate to read
     * back.
     */
    private static final String MID = "mid";
    private static final String NAME = "name";
    LinearLayout addReminderLayout;
    LinearLayout assignReminderLayout;
    TextInputLayout memberNameLayout;
    TextInputLayout fromDateLayout;
    TextInputLayout toDateLayout;
    Spinner groupSpinner;
    /**
     * Filled from the arguments in onCreate; the id falls back to "0" and the name to empty text
     * when the key is absent.
     */
    String memberId = "";
    String memberName = "";
    ProgressDialog progressDialog;


    /**
     * The id and name go into the arguments bundle, so they are restored if the fragment is
     * recreated, which plain fields would not be.
     */
    public static FragmentSchedulerAssign newInstance
            (String id, String name) {
        FragmentSchedulerAssign frag = new FragmentSchedulerAssign();
        Bundle bundle = new Bundle();
        bundle.putString(MID, id);
        bundle.putString(NAME, name);
        frag.setArguments(bundle);
        return frag;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        memberId = getArguments().getString(MID, "0");
        memberName = getArguments().getString(NAME, "");
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final View rootView = getActivity().getLayoutInflater().inflate(R.layout.fragment_scheduler, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(rootView);
        // The buttons get null listeners here so a click does not auto-dismiss the dialog;
        // dialogListener replaces them later, which lets Submit keep the dialog open when
        // validation fails.
        builder.setPositiveButton("Submit", null);
        builder.setNegativeButton("Cancel", null);
        builder.setCancelable(false);
        builder.setTitle("Assign Reminder");
        // initialize must run first because setDefault and fieldListeners both read the views it
        // looks up.
        initialize(rootView);
        setDefault();
        fieldListeners();
        final AlertDialog dialog = builder.create();
        dialog.setCancelable(false);
        // The dialog has to be shown before dialogListener runs, because getButton returns null
        // until then.
        dialog.show();
        dialogListener(dialog);
        // The group list request starts as soon as the dialog appears, and the progress dialog
        // covers it until getArray dismisses it.
        connectServer(FETCH_GROUP);
        return dialog;
    }

    private void initialize(View view) {
        addReminderLayout = (LinearLayout) view.findViewById(R.id.ll_add_reminder);
        assignReminderLayout = (LinearLayout) view.findViewById(R.id.ll_assign_reminder);
        memberNameLayout = (TextInputLayout) view.findViewById(R.id.til_member_name);
        fromDateLayout = (TextInputLayout) view.findViewById(R.id.til_from_date);
        toDateLayout = (TextInputLayout) view.findViewById(R.id.til_to_date);
        groupSpinner = (Spinner) view.findViewById(R.id.sp_assign_group);
        // Shared by both requests: connectServer shows it and getArray dismisses it.
        progressDialog = new ProgressDialog(getActivity());
    }

    private void setDefault() {
        assignReminderLayout.setVisibility(View.VISIBLE);
        addReminderLayout.setVisibility(View.GONE);

        // TYPE_NULL keeps the soft keyboard from opening, so the date text changes only through
        // the CustomDatePicker listeners attached below.
        fromDateLayout.getEditText().setInputType(InputType.TYPE_NULL);
        toDateLayout.getEditText().setInputType(InputType.TYPE_NULL);

        new CustomDatePicker().dateListener(fromDateLayout.getEditText(), getActivity(), false, false, false);
        new CustomDatePicker().dateListener(toDateLayout.getEditText(), getActivity(), false, false, false);

        new CustomDatePicker().updateDateLabel(fromDateLayout.getEditText(), Calendar.getInstance(), false, false, true, getActivity());
        new CustomDatePicker().updateDateLabel(toDateLayout.getEditText(), Calendar.getInstance(), false, false, true, getActivity());

        // Disabled so the member cannot be changed here; black text keeps the name from showing
        // greyed out.
        memberNameLayout.getEditText().setEnabled(false);
        memberNameLayout.getEditText().setTextColor(Color.BLACK);
        memberNameLayout.getEditText().setText(memberName);

    }

    private void fieldListeners() {
        groupSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    private void dialogListener(final AlertDialog dialog) {
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reports RESULT_CANCELED with an empty Intent, which needs a target fragment set
                // by the caller.
                getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_CANCELED, new Intent());
                dismiss();
            }
        });

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // A ParseException from validate, caused by an empty or unparsable date, is
                    // only printed, so the dialog stays open and nothing is sent.
                    if (validate()) {
                        connectServer(ASSIGN_REMINDER);
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Returns true only when a group is chosen, both fields are non-empty and the from date is not
     * after the to date.
     * A from date later than the to date puts "Invalid" on the to field.
     */
    private boolean validate() throws ParseException {
        boolean valid = false;

        // Day-month-year with no fixed digit counts, so one-digit and two-digit days and months
        // both parse.
        SimpleDateFormat sdf = new SimpleDateFormat("d-M-y", Locale.ENGLISH);

        // Parsing runs before the emptiness checks below, so an empty field throws ParseException
        // here instead of making validate return false. Equal dates compare as 0 and are accepted.
        if (sdf.parse(fromDateLayout.getEditText().getText().toString()).compareTo(sdf.parse(toDateLayout.getEditText().getText().toString())) > 0) {
            toDateLayout.setError("Invalid");
        } else {
            // Clears an earlier "Invalid" error once the range is corrected.
            toDateLayout.setErrorEnabled(false);
        }

        // The spinner stays empty until the group reply arrives, hence the null check;
        // connectServer depends on it before calling toString on the selection.
        if (groupSpinner.getSelectedItem() != null && fromDateLayout.getEditText().getText().toString().length() > 0
                && toDateLayout.getEditText().getText().toString().length() > 0
                && sdf.parse(fromDateLayout.getEditText().getText().toString()).compareTo(sdf.parse(toDateLayout.getEditText().getText().toString())) <=0) {
            valid = true;
        }

        return valid;
    }

    private void connectServer(final String action) {
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Please wait...");
        final JSON_DATA jsonData;
        jsonData = new JSON_DATA(getActivity());
        jsonData.delegate = this;
        // Math.random lies in [0,1), so random is an integer from 0 to 100, and 0 only when
        // Math.random returns exactly 0.0. It and the notifyData derived from it go out with every
        // request.
        int random = (int) Math.ceil(Math.random() * 100);
        notification_generator notification = new notification_generator();
        int notifyData = notification.notification(random);
        // AID and Branch come from the login preferences and default to "0" when absent.
        SharedPreferences sp = getActivity().getSharedPreferences("client_waev_login", getActivity().MODE_PRIVATE);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("Random", "" + random);
            jsonObject.put("notify_type", "" + notifyData);
            jsonObject.put("AID", sp.getString("AID", "0"));
            jsonObject.put("Branch", sp.getString("Branch", "0"));
            jsonObject.put("Type", "Reminder");

            // Only these two actions add a SubType and their own fields; each adds its own
            // progress title.
            if (action.equals(FETCH_GROUP)) {
                jsonObject.put("SubType", FETCH_GROUP);
                progressDialog.setTitle("Fetching Details");
            }

            if (action.equals(ASSIGN_REMINDER)) {
                jsonObject.put("SubType", ASSIGN_REMINDER);
                jsonObject.put("MID", memberId);
                jsonObject.put("Group", groupSpinner.getSelectedItem().toString());
                // The dates are sent as the text shown in the fields, in the same form that
                // validate parsed.
                jsonObject.put("FromDate", fromDateLayout.getEditText().getText().toString());
                jsonObject.put("ToDate", toDateLayout.getEditText().getText().toString());
                progressDialog.setTitle("Assigning Reminder");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The request starts before the progress dialog is shown. The reply comes back through
        // getArray because this fragment is set as the delegate.
        jsonData.execute(jsonObject);
        progressDialog.show();
    }

    @Override
    public void getArray(JSONArray jsonArray) {
        // Dismissed first for every reply, so a "404" or a JSONException does not leave the
        // progress dialog open.
        progressDialog.dismiss();
        try {
            // A first element of "404" leads to nothing further; otherwise that element repeats
            // the SubType that was sent.
            if (!jsonArray.getString(0).equals("404")) {

                switch (jsonArray.getString(0)) {
                    case FETCH_GROUP: {
                        // Element 1 is a list of rows, and the first cell of each row is a group
                        // name; for example [["A"],["B"]] gives spinner entries A and B.
                        if(jsonArray.getJSONArray(1).length()>0) {
                            ArrayList<String> list1 = new ArrayList<String>();
                            for (int k = 0; k < jsonArray.getJSONArray(1).length(); k++) {
                                list1.add(jsonArray.getJSONArray(1).getJSONArray(k).getString(0));
                            }
                            ArrayAdapter<String> dataAdapter1 = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, list1);
                            dataAdapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                            groupSpinner.setAdapter(dataAdapter1);
                        }else{
                            // No groups exist yet, so this dialog closes and the add-reminder
                            // dialog opens in its place.
                            dismiss();
                            Toast.makeText(getActivity(),"Create Reminder and Reminder Group", Toast.LENGTH_SHORT).show();
                            DialogFragment dialogFragment = FragmentScheduler.newInstance("Add", "");
                            // Shown where this dialog lives, for this dialog's target, since this
                            // dialog and its own children are gone.
                            dialogFragment.setTargetFragment(getTargetFragment(), getTargetRequestCode());
                            dialogFragment.show(getFragmentManager().beginTransaction(), "Reminder");
                            dialogFragment.setCancelable(false);
                        }
                        break;
                    }
                    case ASSIGN_REMINDER: {
                        // Element 1 is a status and element 2 a message. "0" and "2" only show the
                        // message and keep the dialog open for another try; "1" also reports
                        // RESULT_OK to the target and closes the dialog.
                        if (jsonArray.getString(1).equals("0") || jsonArray.getString(1).equals("2")) {
                            Toast.makeText(getActivity(), jsonArray.getString(2), Toast.LENGTH_LONG).show();
                        }
                        if (jsonArray.getString(1).equals("1")) {
                            Toast.makeText(getActivity(), jsonArray.getString(2), Toast.LENGTH_LONG).show();
                            getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, new Intent());
                            dismiss();
                        }
                        break;
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
