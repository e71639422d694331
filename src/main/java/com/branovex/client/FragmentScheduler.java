/*
 * Shows a modal dialog for adding or editing a reminder (message, days, time, Diet/Workout type
 * and group) and sends it to the server. newInstance packs the action and reminder values into
 * arguments, onCreate copies them into fields, and onCreateDialog builds the views, fills
 * defaults, installs listeners and requests the group list. Each server request goes through
 * connectServer, and every reply comes back through getArray, which branches on the reply's first
 * element. Picking the create-group entry opens a child group dialog, whose result returns through
 * onActivityResult and triggers a fresh group fetch.
 */
package com.branovex.client;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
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
import com.branovex.client.Library.MultiSpinner;
import com.branovex.client.Library.TextFilter;
import com.branovex.client.util.JSONParser;
import com.branovex.client.util.notification_generator;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements JSONParser so that JSON_DATA, given this fragment as its delegate, can hand server
 * replies back to getArray.
 */
public class FragmentScheduler extends DialogFragment implements JSONParser {
    public static final String ALL_DAYS = "All Days";
    /**
     * Label for the extra entry appended after the fetched groups; selecting it starts group
     * creation instead of choosing a group.
     */
    public static final String CREATE_GROUP = "+ Create new group";
    /**
     * Each of these three values is sent as SubType and is also matched against the first element
     * of the reply in getArray.
     */
    public static final String FETCH_GROUP = "list_group";
    public static final String SAVE_REMINDER = "save_reminder";
    public static final String UPDATE_REMINDER = "update_reminder";

    /**
     * Argument bundle keys; ACTION holds ADD or UPDATE and decides which fields onCreate restores
     * and which request Submit sends.
     */
    public static final String ACTION = "Action";
    public static final String ID = "id";
    public static final String MSG = "Message";
    public static final String DAY = "Day";
    public static final String TIME = "Time";
    public static final String TYPE = "Type";
    public static final String GROUP = "Group";
    public static final String SELECT_DAYS = "Select Days";
    public static final String ADD = "Add";
    public static final String UPDATE = "Update";

    /**
     * Request code for the child group dialog; onActivityResult only reacts to this code.
     */
    static final int START_GROUP = 11;
    ProgressDialog gv_progressDialog;

    LinearLayout gv_ll_add_reminder, gv_ll_assign_reminder;
    MultiSpinner gv_sp_days;
    Spinner gv_sp_type, gv_sp_group;
    TextInputLayout gv_til_message, gv_til_time;

    /**
     * Group rows from the last fetch; an empty array means no group exists, so cancelling group
     * creation closes this dialog.
     */
    JSONArray gv_ja_group = new JSONArray();
    /**
     * Restored from arguments in onCreate; gv_group is also replaced by a newly created group name
     * so it can be preselected after refetching.
     */
    String gv_group = "", gv_id = "", gv_msg = "", gv_day = "", gv_time = "", gv_type = "";

    /**
     * Builds an add dialog; gp_group, if non-empty, is preselected once the group list arrives.
     */
    public static FragmentScheduler newInstance(String gp_action, String gp_group) {
        FragmentScheduler frag = new FragmentScheduler();

        Bundle bundle = new Bundle();
        bundle.putString(ACTION, gp_action);
        bundle.putString(GROUP, gp_group);

        frag.setArguments(bundle);
        return frag;
    }

    /**
     * Builds an edit dialog from a positional reminder row: index 0 id, 1 message, 2 day, 3 time,
     * 4 type, 5 group; getString throws JSONException if the row is shorter.
     */
    public static FragmentScheduler newInstance(String gp_action, JSONArray gp_ja) throws JSONException {
        FragmentScheduler frag = new FragmentScheduler();

        Bundle bundle = new Bundle();
        bundle.putString(ACTION, gp_action);
        bundle.putString(ID, gp_ja.getString(0));
        bundle.putString(MSG, gp_ja.getString(1));
        bundle.putString(DAY, gp_ja.getString(2));
        bundle.putString(TIME, gp_ja.getString(3));
        bundle.putString(TYPE, gp_ja.getString(4));
        bundle.putString(GROUP, gp_ja.getString(5));

        frag.setArguments(bundle);
        return frag;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Actions other than ADD or UPDATE leave every field as an empty string.
        if (getArguments().getString(ACTION, "").equals(ADD)) {
            gv_group = getArguments().getString(GROUP, "");
        } else if (getArguments().getString(ACTION, "").equals(UPDATE)) {
            gv_id = getArguments().getString(ID, "");
            gv_msg = getArguments().getString(MSG, "");
            gv_day = getArguments().getString(DAY, "");
            gv_time = getArguments().getString(TIME, "");
            gv_type = getArguments().getString(TYPE, "");
            gv_group = getArguments().getString(GROUP, "");
        }
    }

    @NonNull
    @Override
    public android.app.Dialog onCreateDialog(Bundle savedInstanceState) {
        // Inflated with no parent because the AlertDialog supplies the container through setView.
        View rootView = getActivity().getLayoutInflater().inflate(R.layout.fragment_scheduler, null);
        AlertDialog.Builder lv_builder = new AlertDialog.Builder(getActivity());
        lv_builder.setView(rootView);
        // Listeners are null here and set in dialogListener after show, so a failed validation
        // does not let the default handler close the dialog.
        lv_builder.setPositiveButton("Submit", null);
        lv_builder.setNegativeButton("Cancel", null);
        lv_builder.setCancelable(false);
        lv_builder.setTitle("Add Reminder");
        // initialize must run first because setDefault and fieldListeners use the views and the
        // progress dialog it creates.
        initialize(rootView);
        setDefault();
        fieldListeners();
        AlertDialog lv_dialog = lv_builder.create();
        lv_dialog.setCancelable(false);
        // Shown before dialogListener because AlertDialog buttons exist only after the dialog is
        // shown.
        lv_dialog.show();
        dialogListener(lv_dialog);
        // The group spinner stays empty until this request's reply reaches getArray.
        connectServer(FETCH_GROUP);
        return lv_dialog;
    }

    private void dialogListener(AlertDialog lv_dialog) {
        lv_dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (validate()) {
                    // Submit sends a request only for ADD or UPDATE; any other action makes the
                    // button do nothing.
                    if (getArguments().getString(ACTION, "").equals(ADD)) {
                        connectServer(SAVE_REMINDER);
                    }
                    if (getArguments().getString(ACTION, "").equals(UPDATE)) {
                        connectServer(UPDATE_REMINDER);
                    }
                }
            }
        });
        lv_dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Shows a toast when no day is chosen and marks the message field as required when empty;
     * returns false if either check fails, so both problems are reported in one click.
     */
    private boolean validate() {
        boolean lv_check = true;
        if (gv_sp_days.getSelectedItem().toString().equals(SELECT_DAYS))
            Toast.makeText(getActivity(), SELECT_DAYS, Toast.LENGTH_LONG).show();
        if (gv_til_message.getEditText().getText().toString().length() == 0) {
            gv_til_message.setError("Required");
        }
        if (gv_sp_days.getSelectedItem().toString().equals(SELECT_DAYS)
                || gv_til_message.getEditText().getText().toString().length() <= 0)
            lv_check = false;
        return lv_check;
    }

    private void connectServer(String gp_action) {
        gv_progressDialog.setCancelable(false);
        gv_progressDialog.setMessage("Please wait...");
        // Math.random is in [0,1), so ceil of it times 100 gives 1 to 100, or 0 only when random
        // returns exactly 0; the same number is passed to notification_generator and sent as
        // Random.
        int rd = (int) Math.ceil(Math.random() * 100);
        notification_generator notify = new notification_generator();
        int notify_data = notify.notification(rd);

        // AID and Branch come from this preferences file and fall back to "0" when absent.
        SharedPreferences client_waev_login = getActivity().getSharedPreferences("client_waev_login", Context.MODE_PRIVATE);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("Random", "" + rd);
            jsonObject.put("notify_type", "" + notify_data);
            jsonObject.put("AID", client_waev_login.getString("AID", "0"));
            jsonObject.put("Branch", client_waev_login.getString("Branch", "0"));
            jsonObject.put("Type", "Reminder");
            // Only FETCH_GROUP, SAVE_REMINDER and UPDATE_REMINDER add a SubType; any other value
            // sends just the common fields.
            if (gp_action.equals(FETCH_GROUP)) {
                jsonObject.put("SubType", FETCH_GROUP);
                gv_progressDialog.setTitle("Fetching Details");
            } else if (gp_action.equals(SAVE_REMINDER)) {
                jsonObject.put("SubType", SAVE_REMINDER);
                jsonObject.put("Message", gv_til_message.getEditText().getText().toString());
                jsonObject.put("Day", gv_sp_days.getSelectedItem().toString());
                jsonObject.put("RTime", gv_til_time.getEditText().getText().toString());
                jsonObject.put("Group", gv_sp_group.getSelectedItem().toString());
                jsonObject.put("RType", gv_sp_type.getSelectedItem().toString());
                gv_progressDialog.setTitle("Saving " + gv_sp_type.getSelectedItem().toString());
            } else if (gp_action.equals(UPDATE_REMINDER)) {
                // Same payload as a save plus ID, which identifies the reminder being edited and
                // comes from the arguments.
                jsonObject.put("SubType", UPDATE_REMINDER);
                jsonObject.put("ID", gv_id);
                jsonObject.put("Message", gv_til_message.getEditText().getText().toString());
                jsonObject.put("Day", gv_sp_days.getSelectedItem().toString());
                jsonObject.put("RTime", gv_til_time.getEditText().getText().toString());
                jsonObject.put("Group", gv_sp_group.getSelectedItem().toString());
                jsonObject.put("RType", gv_sp_type.getSelectedItem().toString());
                gv_progressDialog.setTitle("Updating " + gv_sp_type.getSelectedItem().toString());
            }
        } catch (JSONException je) {
            je.printStackTrace();
        }
        // The progress dialog stays up until getArray dismisses it on the reply.
        gv_progressDialog.show();
        JSON_DATA con = new JSON_DATA(getActivity());
        // Registers this fragment so the reply is delivered to getArray.
        con.delegate = this;
        con.execute(jsonObject);
    }

    private void initialize(View rootView) {
        gv_progressDialog = new ProgressDialog(getActivity());
        gv_ll_add_reminder = (LinearLayout) rootView.findViewById(R.id.ll_add_reminder);
        gv_ll_assign_reminder = (LinearLayout) rootView.findViewById(R.id.ll_assign_reminder);
        gv_sp_days = (MultiSpinner) rootView.findViewById(R.id.spm_day);
        gv_sp_type = (Spinner) rootView.findViewById(R.id.sp_type);
        gv_sp_group = (Spinner) rootView.findViewById(R.id.sp_group);
        gv_til_message = (TextInputLayout) rootView.findViewById(R.id.til_message);
        gv_til_time = (TextInputLayout) rootView.findViewById(R.id.til_et_time);
    }

    private void setDefault() {
        // The add section is shown and the assign section hidden in both add and edit mode.
        gv_ll_add_reminder.setVisibility(View.VISIBLE);
        gv_ll_assign_reminder.setVisibility(View.GONE);
        TextFilter.textfilter(gv_til_message.getEditText(), true, true, 500, false, true, ",./'\"!+=-)(*&%@;:");
        List<String> lv_day = new ArrayList<>();
        lv_day.add("Sunday");
        lv_day.add("Monday");
        lv_day.add("Tuesday");
        lv_day.add("Wednesday");
        lv_day.add("Thursday");
        lv_day.add("Friday");
        lv_day.add("Saturday");
        // The empty listener means the day choice is read only at submit time, through
        // getSelectedItem, which validate compares with the SELECT_DAYS prompt.
        gv_sp_days.setItems(lv_day, ALL_DAYS, SELECT_DAYS,
                new MultiSpinner.MultiSpinnerListener() {
                    @Override
                    public void onItemsSelected(boolean[] selected, String tmp_sp_days) {
                    }
                });
        List<String> lv_type = new ArrayList<>();
        lv_type.add("Diet");
        lv_type.add("Workout");
        ArrayAdapter<String> lv_adapter_type = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, lv_type);
        lv_adapter_type.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        gv_sp_type.setAdapter(lv_adapter_type);
        new CustomDatePicker().timeListener(gv_til_time.getEditText(), getActivity());
        // Time is chosen through the picker, not typed
        gv_til_time.getEditText().setInputType(InputType.TYPE_NULL);
        // In edit mode the stored values are prefilled, and days and group are locked, so only the
        // message, time and type can change.
        if (getArguments().getString(ACTION, "").equals(UPDATE)) {
            gv_til_message.getEditText().setText(gv_msg);
            gv_til_time.getEditText().setText(gv_time);
            gv_sp_type.setSelection(lv_type.indexOf(gv_type));
            gv_sp_days.setSelection(lv_day.indexOf(gv_day));
            gv_sp_days.setEnabled(false);
            gv_sp_group.setEnabled(false);
        }
    }

    private void fieldListeners() {
        gv_sp_group.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // Fires for every selection, including the one made when the adapter is set; if no
                // groups were fetched, the create entry is the only item, so this prompt appears
                // as soon as the list loads.
                if (gv_sp_group.getSelectedItem().toString().equals(CREATE_GROUP)) {
                    AlertDialog.Builder lv_builder = new AlertDialog.Builder(getActivity());
                    lv_builder.setTitle("Create Group");
                    if (gv_ja_group.length() > 0)
                        lv_builder.setMessage("Continue creating new group?");
                    else if (gv_ja_group.length() == 0)
                        lv_builder.setMessage("No group found!!\nContinue creating new group?");
                    lv_builder.setCancelable(false);
                    // Continue opens the child group dialog; its result arrives in
                    // onActivityResult.
                    lv_builder.setPositiveButton("Continue", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int myid) {
                            openDialog();
                        }
                    });
                    lv_builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int myid) {
                            // Cancelling returns to the first real group, or closes this dialog
                            // when no group exists, because a reminder needs a group.
                            if (gv_ja_group.length() > 0) {
                                gv_sp_group.setSelection(0);
                            } else {
                                Toast.makeText(getActivity(), "To create reminder group is required.", Toast.LENGTH_LONG).show();
                                dismiss();
                            }
                        }
                    });
                    lv_builder.create().show();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    private void openDialog() {
        // The target fragment and START_GROUP request code let the child report back through this
        // fragment's onActivityResult.
        android.support.v4.app.DialogFragment lv_s_f = fragment_group_scheduler.newInstance();
        lv_s_f.setTargetFragment(this, START_GROUP);
        lv_s_f.show(getChildFragmentManager().beginTransaction(), "Reminder");
        lv_s_f.setCancelable(false);
    }

    @Override
    public void getArray(JSONArray jsonArray) {
        // The progress dialog is dismissed for every reply, including "404" and unparsable ones.
        gv_progressDialog.dismiss();
        try {
            // A reply whose first element is "404" changes nothing else.
            if (!jsonArray.getString(0).equals("404")) {
                switch (jsonArray.getString(0)) {
                    case FETCH_GROUP:
                        // Element 1 is the list of group rows; the first value of each row is used
                        // as the group name.
                        gv_ja_group = jsonArray.getJSONArray(1);
                        ArrayList<String> lv_group = new ArrayList<>();
                        for (int lv_i = 0; lv_i < jsonArray.getJSONArray(1).length(); lv_i++) {
                            lv_group.add(jsonArray.getJSONArray(1).getJSONArray(lv_i).getString(0));
                        }
                        // The create entry is appended last, so position 0 is the first real group
                        // whenever any group exists, which the cancel paths rely on.
                        lv_group.add(CREATE_GROUP);
                        ArrayAdapter<String> lv_adapter_group = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, lv_group);
                        lv_adapter_group.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        gv_sp_group.setAdapter(lv_adapter_group);
                        // gv_group holds the group from the arguments or a newly created group
                        // name, and that entry is preselected after each fetch.
                        if (gv_group.length() > 0) {
                            gv_sp_group.setSelection(lv_group.indexOf(gv_group));
                        }
                        break;
                    case SAVE_REMINDER:
                    case UPDATE_REMINDER:
                        // For save and update replies, element 1 is a status and element 2 a
                        // message shown to the user. With "0" the message is shown and the dialog
                        // stays open for correction. With "1" the target fragment is sent
                        // RESULT_OK and the dialog closes.
                        if (jsonArray.getString(1).equals("0")) {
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
        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int gp_request_code, int gp_result_code, Intent gp_intent) {
        switch (gp_request_code) {
            case START_GROUP:
                if (gp_result_code == Activity.RESULT_OK) {
                    // The child returns the new group's name under the GROUP key; refetching adds
                    // it to the spinner, and the FETCH_GROUP branch of getArray then selects it.
                    gv_group = gp_intent.getStringExtra(GROUP);
                    connectServer(FETCH_GROUP);
                } else if (gp_result_code == Activity.RESULT_CANCELED) {
                    // After a cancelled creation, this follows the same rule as the cancel button:
                    // go back to the first group if one exists, otherwise close.
                    gv_group = "";
                    if (gv_ja_group.length() > 0) {
                        gv_sp_group.setSelection(0);
                    } else {
                        Toast.makeText(getActivity(), "To create reminder group is required.", Toast.LENGTH_LONG).show();
                        dismiss();
                    }
                }
                break;

        }
        // Other request codes are passed to the superclass without handling here.
        super.onActivityResult(gp_request_code, gp_result_code, gp_intent);
    }
}
