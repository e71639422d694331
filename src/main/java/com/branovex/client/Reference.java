/*
 * Drives a form for entering up to ten referrals, each a name and a mobile number, for a member
 * picked from a spinner, and talks to a server through JSON_DATA requests. onCreateView looks up
 * the views, attaches mobile listeners, then sends a Fetch request whose member_list reply fills
 * the spinner and gv_ja_member. While the user types, each complete mobile that differs from the
 * other nine rows is sent as a CheckMobile request, and a Mobile reply marks or clears that row.
 * Save runs validate, asks for confirmation, then posts every row that has a mobile along with the
 * chosen member's ID. getArray is the single reply handler, branching on the first element of the
 * reply array.
 */
package com.branovex.client;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.branovex.client.Library.JSON_DATA;
import com.branovex.client.Library.TextFilter;
import com.branovex.client.util.JSONParser;
import com.branovex.client.util.notification_generator;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is its own delegate for every JSON_DATA request it creates, and getArray below is
 * where replies tagged Save, Mobile or member_list are handled.
 */
public class Reference extends Fragment implements JSONParser {
    /**
     * FETCH, SAVE and UPDATE are the action strings that connectServer branches on, and SAVE and
     * UPDATE are also sent as the request's SubType. The Save reply tag that getArray matches is
     * the same text as SAVE.
     */
    public static final String FETCH="Fetch";
    public static final String SAVE="Save";
    public static final String UPDATE="Update";
    public static final String ID="ID";
    public static final String ACTION="Action";
    public static final String ADD="Add";
    /**
     * Fields and Components
     */

    LinearLayout ll_layout;
    TextView gv_tv_inquiry_no1,gv_tv_inquiry_no2,gv_tv_inquiry_no3,gv_tv_inquiry_no4,gv_tv_inquiry_no5,gv_tv_inquiry_no6,gv_tv_inquiry_no7,gv_tv_inquiry_no8,gv_tv_inquiry_no9,gv_tv_inquiry_no10;
    /**
     * The number in each name is the row number, from 1 to 10. Row k's mobile sends Position k in
     * its CheckMobile request, and a Mobile reply naming position k is routed back to
     * gv_til_mobilek. Row k's name and mobile sit at index k-1 of the parallel arrays built in
     * connectServer.
     */
    TextInputLayout gv_til_name1,gv_til_mobile1,gv_til_name2,gv_til_mobile2,gv_til_name3,gv_til_mobile3,gv_til_name4,gv_til_mobile4,
            gv_til_name5,gv_til_mobile5,gv_til_name6,gv_til_mobile6,gv_til_name7,gv_til_mobile7,gv_til_name8,gv_til_mobile8,
            gv_til_name9,gv_til_mobile9,gv_til_name10,gv_til_mobile10;
    /**
     * Spinner positions line up with the indexes of gv_ja_member, because both are filled from the
     * same member_list reply in getArray. connectServer relies on this when it reads the selected
     * member's ID.
     */
    Spinner gv_sp_member;
    /**
     * Variables
     */
    int random = (int) Math.ceil((Math.random() * 100));
    notification_generator notify = new notification_generator();
    /**
     * Computed once, when the fragment object is built, from the same random value and sent as
     * notify_type with each CheckMobile request. connectServer computes fresh local copies for
     * each request instead.
     */
    int notify_data = notify.notification(random);

    /**
     * Filled in onCreateView from the "ID" and "Action" arguments that newInstance stores.
     */
    String id = "";
    String type = "";

    /**
     * A single dialog is reused for all server calls. connectServer sets its title and shows it,
     * and getArray dismisses it when any reply arrives, so it may also be dismissed by CheckMobile
     * replies.
     */
    ProgressDialog gv_pdialog;
    /**
     * Each CheckMobile request gets a new JSON_DATA, created just before its execute call.
     */
    JSON_DATA gv_conn;
    /**
     * Assigned at the end of initialize. check_mobile reads it while building request bodies, so
     * initialize must run before field_listeners.
     */
    SharedPreferences gv_prefs;
    String gv_aid = "0";
    /**
     * Starts as an empty array and is replaced by the member_list reply. Each entry is itself an
     * array: element 0 is the ID that connectServer sends as MID, and element 1 is the label shown
     * in the spinner.
     */
    JSONArray gv_ja_member = new JSONArray();

    /**
     * Accessory Field and components
     */

    String mid;
    String Action;
    /**
     * newInstance is the only shown path that sets the arguments onCreateView reads.
     */
    public Reference() {
        // Required empty public constructor
    }

    /**
     * Packs the action and the ID into the fragment's arguments bundle. onCreateView later reads
     * them back under the same keys.
     */
    public static Reference newInstance(String Action,String AID) {
        Reference fragment = new Reference();
        Bundle args = new Bundle();
        // The keys "Action" and "ID" are the literals that onCreateView reads, and they equal the
        // values of the ACTION and ID constants.
        args.putString("Action",Action);
        args.putString("ID",AID);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated layout must contain every id looked up in initialize, because each
        // findViewById result is used with no null check.
        View view = inflater.inflate(R.layout.fragment_reference, container, false);
        // initialize has to come first. Both field_listeners and connectServer use the fields it
        // assigns: the mobile layouts, gv_prefs and gv_pdialog.
        initialize(view);
        // Attaches the focus and text listeners to all ten mobile fields. They are wired once per
        // view creation.
        field_listeners();

        // Without this call, the framework does not call onCreateOptionsMenu for this fragment, so
        // the save and cancel menu items would not appear.
        setHasOptionsMenu(true);
        // getArguments() returns null when the fragment was not given a bundle. This line
        // therefore expects the fragment to have been built through newInstance.
        type = getArguments().getString("Action");
        id = getArguments().getString("ID");
        // Sends the member_list request right away. The spinner stays empty until the reply
        // reaches getArray, and until then validate refuses to save.
        connectServer(FETCH);
        return view;
    }

    /**
     * Calls check_mobile once for each row, passing the row number that will later be sent as
     * Position and matched by the switch in the text watcher.
     */
    private void field_listeners() {
        check_mobile(gv_til_mobile1, 1);
        check_mobile(gv_til_mobile2, 2);
        check_mobile(gv_til_mobile3, 3);
        check_mobile(gv_til_mobile4, 4);
        check_mobile(gv_til_mobile5, 5);
        check_mobile(gv_til_mobile6, 6);
        check_mobile(gv_til_mobile7, 7);
        check_mobile(gv_til_mobile8, 8);
        check_mobile(gv_til_mobile9, 9);
        check_mobile(gv_til_mobile10, 10);
    }

    /**
     * Attaches two listeners to one mobile field. The focus listener only shows or clears a format
     * error. The text watcher checks the number against the other nine rows and, when it is
     * unique, asks the server about it. position must be in 1..10; any other value matches no case
     * in the watcher, so no check or request is made.
     */
    private void check_mobile(final TextInputLayout til, final int position) {
        // One JSON object per mobile field, captured by its watcher and reused for every request
        // that field sends. The later puts overwrite the Type, Mobile and Position keys, so each
        // request carries the current value.
        final JSONObject lv_jo_send = new JSONObject();
        gv_conn = new JSON_DATA(getActivity());
        gv_conn.delegate = Reference.this;
        try {
            // Random and notify_type come from the instance fields, so every CheckMobile request
            // from this fragment instance sends the same pair.
            lv_jo_send.put("Random", "" + random);
            lv_jo_send.put("notify_type", "" + notify_data);
            // The AID and Branch stored in preferences are read once here, when the listeners are
            // attached. If the preferences have no such keys, "0" is sent.
            lv_jo_send.put("AID", gv_prefs.getString("AID", "0"));
            lv_jo_send.put("Branch", gv_prefs.getString("Branch", "0"));
            // getEditText() is used without a null check, so the layout must wrap an EditText.
            til.getEditText().setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    // Validation happens only when the field loses focus. Gaining focus changes
                    // nothing.
                    if (!hasFocus) {
                        // An empty string never matches the pattern, so this branch is taken
                        // exactly when the field is empty. Leaving a mobile blank therefore shows
                        // no error.
                        if (!til.getEditText().getText().toString().matches("([7-9]{1})([0-9]{9})$") && til.getEditText().getText().toString().length() == 0) {
                            til.setError("");
                            til.setErrorEnabled(false);
                        }
                        else if (!til.getEditText().getText().toString().matches("([7-9]{1})([0-9]{9})$")){
                            til.setError("Invalid Mobile");
                            til.setErrorEnabled(true);
                        } else {
                            til.setError("");
                            til.setErrorEnabled(false);
                        }
                    }
                }
            });
            // Only afterTextChanged does any work. It runs on every edit, including setText("")
            // from clearForm, where the empty text does not match the pattern and nothing happens.
            til.getEditText().addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // position was fixed when check_mobile was called, so each watcher only ever
                    // runs its own case. All ten cases follow the same steps, each with its own
                    // field compared against the other nine.
                    switch (position) {
                        case 1: {
                            // Nothing happens until the text is a full valid number. For example,
                            // "98765" leaves the field's error state as it was, and only the tenth
                            // digit, giving "9876543210", runs the check below.
                            if (s.toString().matches("([7-9]{1})([0-9]{9})$")) {
                                // String equality against each of the other nine mobiles, empty
                                // ones included. A valid number can never equal an empty field, so
                                // only another row holding the same full number makes this test
                                // fail.
                                if (!gv_til_mobile1.getEditText().getText().toString().equals(gv_til_mobile2.getEditText().getText().toString()) && !gv_til_mobile1.getEditText().getText().toString().equals(gv_til_mobile3.getEditText().getText().toString())
                                        && !gv_til_mobile1.getEditText().getText().toString().equals(gv_til_mobile4.getEditText().getText().toString()) && !gv_til_mobile1.getEditText().getText().toString().equals(gv_til_mobile5.getEditText().getText().toString())
                                        && !gv_til_mobile1.getEditText().getText().toString().equals(gv_til_mobile6.getEditText().getText().toString()) && !gv_til_mobile1.getEditText().getText().toString().equals(gv_til_mobile7.getEditText().getText().toString())
                                        && !gv_til_mobile1.getEditText().getText().toString().equals(gv_til_mobile8.getEditText().getText().toString()) && !gv_til_mobile1.getEditText().getText().toString().equals(gv_til_mobile9.getEditText().getText().toString())
                                        && !gv_til_mobile1.getEditText().getText().toString().equals(gv_til_mobile10.getEditText().getText().toString())) {
                                    // A fresh connection object for this request, with this
                                    // fragment as the delegate that receives the reply.
                                    gv_conn = new JSON_DATA(getActivity());
                                    gv_conn.delegate = Reference.this;
                                    try {
                                        // Type CheckMobile, the current text and the row number
                                        // are added on top of the four base keys set when the
                                        // listener was attached.
                                        lv_jo_send.put("Type", "CheckMobile");
                                        lv_jo_send.put("Mobile", gv_til_mobile1.getEditText().getText().toString());
                                        // The server is expected to echo this row number as
                                        // element 1 of a Mobile reply. getArray maps "1".."10"
                                        // back to rows 1 to 10.
                                        lv_jo_send.put("Position", position);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    // The request goes out even if an earlier one from this row
                                    // has not been answered yet, so replies may arrive in any
                                    // order.
                                    gv_conn.execute(lv_jo_send);
                                    Log.e("Duplicate", lv_jo_send.toString());
                                    // The local duplicate test passed, so any earlier mark on this
                                    // field is cleared now. A server reply saying the number is
                                    // already used sets the error again.
                                    gv_til_mobile1.setError("");
                                    gv_til_mobile1.setErrorEnabled(false);
                                } else {
                                    Log.d("Mp", gv_til_mobile1.toString());
                                    Log.d("Mp1", gv_til_mobile2.toString());
                                    // No request is sent for a number that repeats another row.
                                    // Only this row is marked, and the row it matches keeps its
                                    // own state.
                                    gv_til_mobile1.setError("Duplicate");
                                    gv_til_mobile1.setErrorEnabled(true);
                                }
                            }
                            break;
                        }
                        case 2: {
                            // Same steps as row 1, for row 2: the number is compared with rows 1
                            // and 3 to 10, and Position 2 is sent.
                            if (s.toString().matches("([7-9]{1})([0-9]{9})$")) {
                                if (!gv_til_mobile2.getEditText().getText().toString().equals(gv_til_mobile1.getEditText().getText().toString()) && !gv_til_mobile2.getEditText().getText().toString().equals(gv_til_mobile3.getEditText().getText().toString())
                                        && !gv_til_mobile2.getEditText().getText().toString().equals(gv_til_mobile4.getEditText().getText().toString()) && !gv_til_mobile2.getEditText().getText().toString().equals(gv_til_mobile5.getEditText().getText().toString())
                                        && !gv_til_mobile2.getEditText().getText().toString().equals(gv_til_mobile6.getEditText().getText().toString()) && !gv_til_mobile2.getEditText().getText().toString().equals(gv_til_mobile7.getEditText().getText().toString())
                                        && !gv_til_mobile2.getEditText().getText().toString().equals(gv_til_mobile8.getEditText().getText().toString()) && !gv_til_mobile2.getEditText().getText().toString().equals(gv_til_mobile9.getEditText().getText().toString())
                                        && !gv_til_mobile2.getEditText().getText().toString().equals(gv_til_mobile10.getEditText().getText().toString())) {
                                    gv_conn = new JSON_DATA(getActivity());
                                    gv_conn.delegate = Reference.this;
                                    try {
                                        lv_jo_send.put("Type", "CheckMobile");
                                        lv_jo_send.put("Mobile", gv_til_mobile2.getEditText().getText().toString());
                                        lv_jo_send.put("Position", position);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    gv_conn.execute(lv_jo_send);
                                    Log.e("Duplicate", lv_jo_send.toString());
                                    gv_til_mobile2.setError("");
                                    gv_til_mobile2.setErrorEnabled(false);
                                } else {
                                    Log.d("Mp", gv_til_mobile2.toString());
                                    Log.d("Mp1", gv_til_mobile1.toString());
                                    gv_til_mobile2.setError("Duplicate");
                                    gv_til_mobile2.setErrorEnabled(true);
                                }
                            }
                            break;
                        }
                        case 3: {
                            // Row 3 follows the same pattern, compared with every other row, and
                            // sends Position 3.
                            if (s.toString().matches("([7-9]{1})([0-9]{9})$")) {
                                if (!gv_til_mobile3.getEditText().getText().toString().equals(gv_til_mobile1.getEditText().getText().toString()) && !gv_til_mobile3.getEditText().getText().toString().equals(gv_til_mobile2.getEditText().getText().toString())
                                        && !gv_til_mobile3.getEditText().getText().toString().equals(gv_til_mobile4.getEditText().getText().toString()) && !gv_til_mobile3.getEditText().getText().toString().equals(gv_til_mobile5.getEditText().getText().toString())
                                        && !gv_til_mobile3.getEditText().getText().toString().equals(gv_til_mobile6.getEditText().getText().toString()) && !gv_til_mobile3.getEditText().getText().toString().equals(gv_til_mobile7.getEditText().getText().toString())
                                        && !gv_til_mobile3.getEditText().getText().toString().equals(gv_til_mobile8.getEditText().getText().toString()) && !gv_til_mobile3.getEditText().getText().toString().equals(gv_til_mobile9.getEditText().getText().toString())
                                        && !gv_til_mobile3.getEditText().getText().toString().equals(gv_til_mobile10.getEditText().getText().toString())) {
                                    gv_conn = new JSON_DATA(getActivity());
                                    gv_conn.delegate = Reference.this;
                                    try {
                                        lv_jo_send.put("Type", "CheckMobile");
                                        lv_jo_send.put("Mobile", gv_til_mobile3.getEditText().getText().toString());
                                        lv_jo_send.put("Position", position);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    gv_conn.execute(lv_jo_send);
                                    Log.e("Duplicate", lv_jo_send.toString());
                                    gv_til_mobile3.setError("");
                                    gv_til_mobile3.setErrorEnabled(false);
                                } else {
                                    Log.d("Mp", gv_til_mobile3.toString());
                                    Log.d("Mp1", gv_til_mobile1.toString());
                                    gv_til_mobile3.setError("Duplicate");
                                    gv_til_mobile3.setErrorEnabled(true);
                                }
                            }
                            break;
                        }
                        case 4: {
                            // Row 4 is compared with the other nine rows. The order of the tests
                            // differs from row 1, but the same set of fields is checked.
                            if (s.toString().matches("([7-9]{1})([0-9]{9})$")) {
                                if (!gv_til_mobile4.getEditText().getText().toString().equals(gv_til_mobile1.getEditText().getText().toString()) && !gv_til_mobile4.getEditText().getText().toString().equals(gv_til_mobile3.getEditText().getText().toString())
                                        && !gv_til_mobile4.getEditText().getText().toString().equals(gv_til_mobile2.getEditText().getText().toString()) && !gv_til_mobile4.getEditText().getText().toString().equals(gv_til_mobile5.getEditText().getText().toString())
                                        && !gv_til_mobile4.getEditText().getText().toString().equals(gv_til_mobile6.getEditText().getText().toString()) && !gv_til_mobile4.getEditText().getText().toString().equals(gv_til_mobile7.getEditText().getText().toString())
                                        && !gv_til_mobile4.getEditText().getText().toString().equals(gv_til_mobile8.getEditText().getText().toString()) && !gv_til_mobile4.getEditText().getText().toString().equals(gv_til_mobile9.getEditText().getText().toString())
                                        && !gv_til_mobile4.getEditText().getText().toString().equals(gv_til_mobile10.getEditText().getText().toString())) {
                                    gv_conn = new JSON_DATA(getActivity());
                                    gv_conn.delegate = Reference.this;
                                    try {
                                        lv_jo_send.put("Type", "CheckMobile");
                                        lv_jo_send.put("Mobile", gv_til_mobile4.getEditText().getText().toString());
                                        lv_jo_send.put("Position", position);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    gv_conn.execute(lv_jo_send);
                                    Log.e("Duplicate", lv_jo_send.toString());
                                    gv_til_mobile4.setError("");
                                    gv_til_mobile4.setErrorEnabled(false);
                                } else {
                                    Log.d("Mp", gv_til_mobile4.toString());
                                    Log.d("Mp1", gv_til_mobile1.toString());
                                    gv_til_mobile4.setError("Duplicate");
                                    gv_til_mobile4.setErrorEnabled(true);
                                }
                            }
                            break;
                        }
                        case 5: {
                            // Row 5: the same check against the other nine rows, sending Position
                            // 5.
                            if (s.toString().matches("([7-9]{1})([0-9]{9})$")) {
                                if (!gv_til_mobile5.getEditText().getText().toString().equals(gv_til_mobile1.getEditText().getText().toString()) && !gv_til_mobile5.getEditText().getText().toString().equals(gv_til_mobile3.getEditText().getText().toString())
                                        && !gv_til_mobile5.getEditText().getText().toString().equals(gv_til_mobile4.getEditText().getText().toString()) && !gv_til_mobile5.getEditText().getText().toString().equals(gv_til_mobile2.getEditText().getText().toString())
                                        && !gv_til_mobile5.getEditText().getText().toString().equals(gv_til_mobile6.getEditText().getText().toString()) && !gv_til_mobile5.getEditText().getText().toString().equals(gv_til_mobile7.getEditText().getText().toString())
                                        && !gv_til_mobile5.getEditText().getText().toString().equals(gv_til_mobile8.getEditText().getText().toString()) && !gv_til_mobile5.getEditText().getText().toString().equals(gv_til_mobile9.getEditText().getText().toString())
                                        && !gv_til_mobile5.getEditText().getText().toString().equals(gv_til_mobile10.getEditText().getText().toString())) {
                                    gv_conn = new JSON_DATA(getActivity());
                                    gv_conn.delegate = Reference.this;
                                    try {
                                        lv_jo_send.put("Type", "CheckMobile");
                                        lv_jo_send.put("Mobile", gv_til_mobile5.getEditText().getText().toString());
                                        lv_jo_send.put("Position", position);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    gv_conn.execute(lv_jo_send);
                                    Log.e("Duplicate", lv_jo_send.toString());
                                    gv_til_mobile5.setError("");
                                    gv_til_mobile5.setErrorEnabled(false);
                                } else {
                                    Log.d("Mp", gv_til_mobile5.toString());
                                    Log.d("Mp1", gv_til_mobile1.toString());
                                    gv_til_mobile5.setError("Duplicate");
                                    gv_til_mobile5.setErrorEnabled(true);
                                }
                            }
                            break;
                        }
                        case 6: {
                            // Row 6: the same check against the other nine rows, sending Position
                            // 6.
                            if (s.toString().matches("([7-9]{1})([0-9]{9})$")) {
                                if (!gv_til_mobile6.getEditText().getText().toString().equals(gv_til_mobile1.getEditText().getText().toString()) && !gv_til_mobile6.getEditText().getText().toString().equals(gv_til_mobile3.getEditText().getText().toString())
                                        && !gv_til_mobile6.getEditText().getText().toString().equals(gv_til_mobile4.getEditText().getText().toString()) && !gv_til_mobile6.getEditText().getText().toString().equals(gv_til_mobile5.getEditText().getText().toString())
                                        && !gv_til_mobile6.getEditText().getText().toString().equals(gv_til_mobile2.getEditText().getText().toString()) && !gv_til_mobile6.getEditText().getText().toString().equals(gv_til_mobile7.getEditText().getText().toString())
                                        && !gv_til_mobile6.getEditText().getText().toString().equals(gv_til_mobile8.getEditText().getText().toString()) && !gv_til_mobile6.getEditText().getText().toString().equals(gv_til_mobile9.getEditText().getText().toString())
                                        && !gv_til_mobile6.getEditText().getText().toString().equals(gv_til_mobile10.getEditText().getText().toString())) {
                                    gv_conn = new JSON_DATA(getActivity());
                                    gv_conn.delegate = Reference.this;
                                    try {
                                        lv_jo_send.put("Type", "CheckMobile");
                                        lv_jo_send.put("Mobile", gv_til_mobile6.getEditText().getText().toString());
                                        lv_jo_send.put("Position", position);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    gv_conn.execute(lv_jo_send);
                                    Log.e("Duplicate", lv_jo_send.toString());
                                    gv_til_mobile6.setError("");
                                    gv_til_mobile6.setErrorEnabled(false);
                                } else {
                                    Log.d("Mp", gv_til_mobile6.toString());
                                    Log.d("Mp1", gv_til_mobile1.toString());
                                    gv_til_mobile6.setError("Duplicate");
                                    gv_til_mobile6.setErrorEnabled(true);
                                }
                            }
                            break;
                        }
                        case 7: {
                            // Row 7: the same check against the other nine rows, sending Position
                            // 7.
                            if (s.toString().matches("([7-9]{1})([0-9]{9})$")) {
                                if (!gv_til_mobile7.getEditText().getText().toString().equals(gv_til_mobile1.getEditText().getText().toString()) && !gv_til_mobile7.getEditText().getText().toString().equals(gv_til_mobile3.getEditText().getText().toString())
                                        && !gv_til_mobile7.getEditText().getText().toString().equals(gv_til_mobile4.getEditText().getText().toString()) && !gv_til_mobile7.getEditText().getText().toString().equals(gv_til_mobile5.getEditText().getText().toString())
                                        && !gv_til_mobile7.getEditText().getText().toString().equals(gv_til_mobile6.getEditText().getText().toString()) && !gv_til_mobile7.getEditText().getText().toString().equals(gv_til_mobile2.getEditText().getText().toString())
                                        && !gv_til_mobile7.getEditText().getText().toString().equals(gv_til_mobile8.getEditText().getText().toString()) && !gv_til_mobile7.getEditText().getText().toString().equals(gv_til_mobile9.getEditText().getText().toString())
                                        && !gv_til_mobile7.getEditText().getText().toString().equals(gv_til_mobile10.getEditText().getText().toString())) {
                                    gv_conn = new JSON_DATA(getActivity());
                                    gv_conn.delegate = Reference.this;
                                    try {
                                        lv_jo_send.put("Type", "CheckMobile");
                                        lv_jo_send.put("Mobile", gv_til_mobile7.getEditText().getText().toString());
                                        lv_jo_send.put("Position", position);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    gv_conn.execute(lv_jo_send);
                                    Log.e("Duplicate", lv_jo_send.toString());
                                    gv_til_mobile7.setError("");
                                    gv_til_mobile7.setErrorEnabled(false);
                                } else {
                                    Log.d("Mp", gv_til_mobile7.toString());
                                    Log.d("Mp1", gv_til_mobile1.toString());
                                    gv_til_mobile7.setError("Duplicate");
                                    gv_til_mobile7.setErrorEnabled(true);
                                }
                            }
                            break;
                        }
                        case 8: {
                            // Row 8: the same check against the other nine rows, sending Position
                            // 8.
                            if (s.toString().matches("([7-9]{1})([0-9]{9})$")) {
                                if (!gv_til_mobile8.getEditText().getText().toString().equals(gv_til_mobile1.getEditText().getText().toString()) && !gv_til_mobile8.getEditText().getText().toString().equals(gv_til_mobile3.getEditText().getText().toString())
                                        && !gv_til_mobile8.getEditText().getText().toString().equals(gv_til_mobile4.getEditText().getText().toString()) && !gv_til_mobile8.getEditText().getText().toString().equals(gv_til_mobile5.getEditText().getText().toString())
                                        && !gv_til_mobile8.getEditText().getText().toString().equals(gv_til_mobile6.getEditText().getText().toString()) && !gv_til_mobile8.getEditText().getText().toString().equals(gv_til_mobile7.getEditText().getText().toString())
                                        && !gv_til_mobile8.getEditText().getText().toString().equals(gv_til_mobile2.getEditText().getText().toString()) && !gv_til_mobile8.getEditText().getText().toString().equals(gv_til_mobile9.getEditText().getText().toString())
                                        && !gv_til_mobile8.getEditText().getText().toString().equals(gv_til_mobile10.getEditText().getText().toString())) {
                                    gv_conn = new JSON_DATA(getActivity());
                                    gv_conn.delegate = Reference.this;
                                    try {
                                        lv_jo_send.put("Type", "CheckMobile");
                                        lv_jo_send.put("Mobile", gv_til_mobile8.getEditText().getText().toString());
                                        lv_jo_send.put("Position", position);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    gv_conn.execute(lv_jo_send);
                                    Log.e("Duplicate", lv_jo_send.toString());
                                    gv_til_mobile8.setError("");
                                    gv_til_mobile8.setErrorEnabled(false);
                                } else {
                                    Log.d("Mp", gv_til_mobile8.toString());
                                    Log.d("Mp1", gv_til_mobile1.toString());
                                    gv_til_mobile8.setError("Duplicate");
                                    gv_til_mobile8.setErrorEnabled(true);
                                }
                            }
                            break;
                        }
                        case 9: {
                            // Row 9: the same check against the other nine rows, sending Position
                            // 9.
                            if (s.toString().matches("([7-9]{1})([0-9]{9})$")) {
                                if (!gv_til_mobile9.getEditText().getText().toString().equals(gv_til_mobile1.getEditText().getText().toString()) && !gv_til_mobile9.getEditText().getText().toString().equals(gv_til_mobile3.getEditText().getText().toString())
                                        && !gv_til_mobile9.getEditText().getText().toString().equals(gv_til_mobile4.getEditText().getText().toString()) && !gv_til_mobile9.getEditText().getText().toString().equals(gv_til_mobile5.getEditText().getText().toString())
                                        && !gv_til_mobile9.getEditText().getText().toString().equals(gv_til_mobile6.getEditText().getText().toString()) && !gv_til_mobile9.getEditText().getText().toString().equals(gv_til_mobile7.getEditText().getText().toString())
                                        && !gv_til_mobile9.getEditText().getText().toString().equals(gv_til_mobile8.getEditText().getText().toString()) && !gv_til_mobile9.getEditText().getText().toString().equals(gv_til_mobile2.getEditText().getText().toString())
                                        && !gv_til_mobile9.getEditText().getText().toString().equals(gv_til_mobile10.getEditText().getText().toString())) {
                                    gv_conn = new JSON_DATA(getActivity());
                                    gv_conn.delegate = Reference.this;
                                    try {
                                        lv_jo_send.put("Type", "CheckMobile");
                                        lv_jo_send.put("Mobile", gv_til_mobile9.getEditText().getText().toString());
                                        lv_jo_send.put("Position", position);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    gv_conn.execute(lv_jo_send);
                                    Log.e("Duplicate", lv_jo_send.toString());
                                    gv_til_mobile9.setError("");
                                    gv_til_mobile9.setErrorEnabled(false);
                                } else {
                                    Log.d("Mp", gv_til_mobile9.toString());
                                    Log.d("Mp1", gv_til_mobile1.toString());
                                    gv_til_mobile9.setError("Duplicate");
                                    gv_til_mobile9.setErrorEnabled(true);
                                }
                            }
                            break;
                        }
                        case 10: {
                            // Row 10: the same check against rows 1 to 9, sending Position 10.
                            if (s.toString().matches("([7-9]{1})([0-9]{9})$")) {
                                if (!gv_til_mobile10.getEditText().getText().toString().equals(gv_til_mobile1.getEditText().getText().toString()) && !gv_til_mobile10.getEditText().getText().toString().equals(gv_til_mobile3.getEditText().getText().toString())
                                        && !gv_til_mobile10.getEditText().getText().toString().equals(gv_til_mobile4.getEditText().getText().toString()) && !gv_til_mobile10.getEditText().getText().toString().equals(gv_til_mobile5.getEditText().getText().toString())
                                        && !gv_til_mobile10.getEditText().getText().toString().equals(gv_til_mobile6.getEditText().getText().toString()) && !gv_til_mobile10.getEditText().getText().toString().equals(gv_til_mobile7.getEditText().getText().toString())
                                        && !gv_til_mobile10.getEditText().getText().toString().equals(gv_til_mobile8.getEditText().getText().toString()) && !gv_til_mobile10.getEditText().getText().toString().equals(gv_til_mobile9.getEditText().getText().toString())
                                        && !gv_til_mobile10.getEditText().getText().toString().equals(gv_til_mobile2.getEditText().getText().toString())) {
                                    gv_conn = new JSON_DATA(getActivity());
                                    gv_conn.delegate = Reference.this;
                                    try {
                                        lv_jo_send.put("Type", "CheckMobile");
                                        lv_jo_send.put("Mobile", gv_til_mobile10.getEditText().getText().toString());
                                        lv_jo_send.put("Position", position);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    gv_conn.execute(lv_jo_send);
                                    Log.e("Duplicate", lv_jo_send.toString());
                                    gv_til_mobile10.setError("");
                                    gv_til_mobile10.setErrorEnabled(false);
                                } else {
                                    Log.d("Mp", gv_til_mobile10.toString());
                                    Log.d("Mp1", gv_til_mobile1.toString());
                                    gv_til_mobile10.setError("Duplicate");
                                    gv_til_mobile10.setErrorEnabled(true);
                                }
                            }
                            break;
                        }
                    }

                }
            });
        } catch (JSONException e) {
            // Only the puts of the base keys can reach this handler. If one throws, the listeners
            // after it in the try block are not attached to this field.
            e.printStackTrace();
        }
    }


    /**
     * Finds every view by id, applies the text filters, and loads the preferences object. Every
     * later method depends on these fields being non-null, so this must run before anything else
     * touches them.
     */
    private void initialize(View view) {
        // Created once and reused for each server call through connectServer.
        gv_pdialog = new ProgressDialog(getActivity());

        ll_layout=(LinearLayout)view.findViewById(R.id.ll_layout);

        gv_tv_inquiry_no1=(TextView)view.findViewById(R.id.tv_inquiry_no1);
        gv_tv_inquiry_no2=(TextView)view.findViewById(R.id.tv_inquiry_no2);
        gv_tv_inquiry_no3=(TextView)view.findViewById(R.id.tv_inquiry_no3);
        gv_tv_inquiry_no4=(TextView)view.findViewById(R.id.tv_inquiry_no4);
        gv_tv_inquiry_no5=(TextView)view.findViewById(R.id.tv_inquiry_no5);
        gv_tv_inquiry_no6=(TextView)view.findViewById(R.id.tv_inquiry_no6);
        gv_tv_inquiry_no7=(TextView)view.findViewById(R.id.tv_inquiry_no7);
        gv_tv_inquiry_no8=(TextView)view.findViewById(R.id.tv_inquiry_no8);
        gv_tv_inquiry_no9=(TextView)view.findViewById(R.id.tv_inquiry_no9);
        gv_tv_inquiry_no10=(TextView)view.findViewById(R.id.tv_inquiry_no10);

        gv_til_name1=(TextInputLayout)view.findViewById(R.id.til_name1);
        // Name fields and mobile fields get different filter settings. The mobile setting passes
        // 10, the same number of digits the mobile pattern requires, while names pass 50.
        TextFilter.textfilter(gv_til_name1.getEditText(), true, true, 50, false, false, "");
        gv_til_mobile1=(TextInputLayout)view.findViewById(R.id.til_mobile1);
        TextFilter.textfilter(gv_til_mobile1.getEditText(), false, false, 10, false, true, "");

        gv_til_name2=(TextInputLayout)view.findViewById(R.id.til_name2);
        TextFilter.textfilter(gv_til_name2.getEditText(), true, true, 50, false, false, "");
        gv_til_mobile2=(TextInputLayout)view.findViewById(R.id.til_mobile2);
        TextFilter.textfilter(gv_til_mobile2.getEditText(), false, false, 10, false, true, "");

        gv_til_name3=(TextInputLayout)view.findViewById(R.id.til_name3);
        TextFilter.textfilter(gv_til_name3.getEditText(), true, true, 50, false, false, "");
        gv_til_mobile3=(TextInputLayout)view.findViewById(R.id.til_mobile3);
        TextFilter.textfilter(gv_til_mobile3.getEditText(), false, false, 10, false, true, "");

        gv_til_name4=(TextInputLayout)view.findViewById(R.id.til_name4);
        TextFilter.textfilter(gv_til_name4.getEditText(), true, true, 50, false, false, "");
        gv_til_mobile4=(TextInputLayout)view.findViewById(R.id.til_mobile4);
        TextFilter.textfilter(gv_til_mobile4.getEditText(), false, false, 10, false, true, "");

        gv_til_name5=(TextInputLayout)view.findViewById(R.id.til_name5);
        TextFilter.textfilter(gv_til_name5.getEditText(), true, true, 50, false, false, "");
        gv_til_mobile5=(TextInputLayout)view.findViewById(R.id.til_mobile5);
        TextFilter.textfilter(gv_til_mobile5.getEditText(), false, false, 10, false, true, "");

        gv_til_name6=(TextInputLayout)view.findViewById(R.id.til_name6);
        TextFilter.textfilter(gv_til_name6.getEditText(), true, true, 50, false, false, "");
        gv_til_mobile6=(TextInputLayout)view.findViewById(R.id.til_mobile6);
        TextFilter.textfilter(gv_til_mobile6.getEditText(), false, false, 10, false, true, "");

        gv_til_name7=(TextInputLayout)view.findViewById(R.id.til_name7);
        TextFilter.textfilter(gv_til_name7.getEditText(), true, true, 50, false, false, "");
        gv_til_mobile7=(TextInputLayout)view.findViewById(R.id.til_mobile7);
        TextFilter.textfilter(gv_til_mobile7.getEditText(), false, false, 10, false, true, "");

        gv_til_name8=(TextInputLayout)view.findViewById(R.id.til_name8);
        TextFilter.textfilter(gv_til_name8.getEditText(), true, true, 50, false, false, "");
        gv_til_mobile8=(TextInputLayout)view.findViewById(R.id.til_mobile8);
        TextFilter.textfilter(gv_til_mobile8.getEditText(), false, false, 10, false, true, "");

        gv_til_name9=(TextInputLayout)view.findViewById(R.id.til_name9);
        TextFilter.textfilter(gv_til_name9.getEditText(), true, true, 50, false, false, "");
        gv_til_mobile9=(TextInputLayout)view.findViewById(R.id.til_mobile9);
        TextFilter.textfilter(gv_til_mobile9.getEditText(), false, false, 10, false, true, "");

        gv_til_name10=(TextInputLayout)view.findViewById(R.id.til_name10);
        TextFilter.textfilter(gv_til_name10.getEditText(), true, true, 50, false, false, "");
        gv_til_mobile10=(TextInputLayout)view.findViewById(R.id.til_mobile10);
        TextFilter.textfilter(gv_til_mobile10.getEditText(), false, false, 10, false, true, "");

        // The spinner starts with no adapter, so getSelectedItem() returns null until member_list
        // arrives. validate checks for that case.
        gv_sp_member=(Spinner)view.findViewById(R.id.sp_member);

        // The same preferences file that connectServer reads again for each request. check_mobile
        // reads it only once per field, when the listeners are attached.
        gv_prefs=getActivity().getSharedPreferences("client_waev_login",Context.MODE_PRIVATE);

    }

    /**
     * Walks the view tree depth-first and empties the EditText inside each TextInputLayout it
     * finds. Error messages are left as they are, and the spinner's selection is not changed.
     */
    private void clearForm(ViewGroup parent) {
        int childCount = parent.getChildCount();

        for(int index = 0; index < childCount; index++){
            View childView = parent.getChildAt(index);
            // TextInputLayout is itself a ViewGroup, so after its text is cleared the walk below
            // also descends into its children. Those children are not TextInputLayouts, so nothing
            // more is cleared there.
            if (childView instanceof TextInputLayout) {
                ((TextInputLayout) childView).getEditText().setText("");
            }
            // The child-count test skips leaf groups. Recursion stops at views that are not groups
            // or that have no children.
            if (childView instanceof ViewGroup
                    && ((ViewGroup) childView).getChildCount() > 0)
                clearForm(((ViewGroup) childView));
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu resource supplies the menu_save and menu_cancel items handled in
        // onOptionsItemSelected.
        inflater.inflate(R.menu.menu_form_save_cancel, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }

    /**
     * Asks before leaving. YES finishes the host activity, discarding anything entered, and NO
     * only closes the dialog. This method is not an override, so it runs only when some caller
     * invokes it.
     */
    public void onBackPressed() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder.setMessage("Discard changes?");
        alertDialogBuilder.setPositiveButton("YES",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        // Finishing the activity removes this fragment along with it. Nothing is
                        // saved.
                        getActivity().finish();
                    }
                });

        alertDialogBuilder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Builds one request and sends it. The four base keys and Type Reference are always present.
     * SubType and the extra fields depend on Action. Any Action other than the three constants
     * sends only the base keys, with the dialog's title unchanged.
     */
    public void connectServer(String Action) {
        // The dialog is not cancellable, so the user waits until getArray dismisses it.
        gv_pdialog.setMessage("Please Wait...");

        gv_pdialog.setCancelable(false);
        JSON_DATA con = new JSON_DATA(getActivity());
        con.delegate = Reference.this;
        // These locals shadow the fields of the same name, so each request made here gets a newly
        // drawn Random and notify_type. CheckMobile requests reuse the instance values instead.
        int random = (int) Math.ceil((Math.random() * 100));
        notification_generator notify = new notification_generator();
        int notify_data = notify.notification(random);
        // The preferences are read again here rather than through gv_prefs. Both point to the same
        // file name, so both see the same AID and Branch.
        SharedPreferences prf = getActivity().getSharedPreferences("client_waev_login", Context.MODE_PRIVATE);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("Random", "" + random);
            jsonObject.put("notify_type", "" + notify_data);
            jsonObject.put("AID", prf.getString("AID", "0"));
            jsonObject.put("Branch", prf.getString("Branch", "0"));
            jsonObject.put("Type", "Reference");
            if (Action.equals(SAVE) || Action.equals(UPDATE)) {
                // The spinner position picks the same row in gv_ja_member, and element 0 of that
                // row is the member ID. For example, with members [["12","X"],["15","Y"]] and Y
                // selected, position 1 gives MID "15". validate runs before SAVE, so a member has
                // been selected by then.
                jsonObject.put("MID",gv_ja_member.getJSONArray(gv_sp_member.getSelectedItemPosition()).getString(0));
                jsonObject.put("SubType",Action);
                JSONArray lv_ja_value=new JSONArray();
                // til_name and til_mob are parallel arrays: index i holds row i+1's name and
                // mobile.
                TextInputLayout[] til_name={gv_til_name1,gv_til_name2,gv_til_name3,gv_til_name4,gv_til_name5,gv_til_name6,
                        gv_til_name7,gv_til_name8,gv_til_name9,gv_til_name10};
                TextInputLayout[] til_mob={gv_til_mobile1,gv_til_mobile2,gv_til_mobile3,gv_til_mobile4,gv_til_mobile5,gv_til_mobile6,
                        gv_til_mobile7,gv_til_mobile8,gv_til_mobile9,gv_til_mobile10};
                // Builds one inner array per row and adds it to Value only when the row has a
                // mobile. Rows without a mobile are left out completely.
                for(int i=0,len=til_name.length;i<len;i++){
                    JSONArray lv_ja_temp=new JSONArray();
                    // The name goes in first, and only when it is not empty, so a row with a
                    // mobile but no name becomes a one-element array. validate refuses such rows
                    // before a save, so after validation each sent row is [name, mobile].
                    if(!til_name[i].getEditText().getText().toString().isEmpty()){
                        lv_ja_temp.put(til_name[i].getEditText().getText().toString());
                    }
                    if (!til_mob[i].getEditText().getText().toString().isEmpty()){
                        lv_ja_temp.put(til_mob[i].getEditText().getText().toString());
                        // Row order is kept. For example, rows 1 and 4 filled and the rest empty
                        // gives [["N1","9876543210"],["N4","8765432109"]], with no entries for
                        // rows 2, 3 and 5 to 10.
                        lv_ja_value.put(lv_ja_temp);
                    }
                }
                jsonObject.put("Value",lv_ja_value);
                gv_pdialog.setTitle("Saving Data");
                Log.e("Value",jsonObject.toString());
            } else if(Action.equals(FETCH)){
                jsonObject.put("SubType","member_list");
                gv_pdialog.setTitle("Fetching Required Details");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Shown just before execute. Any reply handled by getArray dismisses it, so a request that
        // never gets a reply leaves the non-cancellable dialog on screen.
        gv_pdialog.show();
        con.execute(jsonObject);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int id = item.getItemId();
        // id shadows the fragment's id field here and only holds the clicked menu item's id.
        switch (id) {
            case R.id.menu_save: {
                // The confirmation dialog appears only when validate passes. When it fails,
                // validate has already set field errors or shown a toast, and nothing is sent.
                if(validate()) {
                    // Hides the soft keyboard from whichever view has focus, so the dialog is not
                    // covered. When nothing has focus there is no window token to use, and the
                    // step is skipped.
                    View view = getActivity().getCurrentFocus();
                    if (view != null) {
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
                    alertDialogBuilder.setMessage("Do you want to save this details?");
                    alertDialogBuilder.setPositiveButton("Yes",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {


                                    // Only Yes sends the save. The reply is handled in getArray's
                                    // Save branch, which finishes the activity on success.
                                    connectServer(SAVE);

                                }
                            });

                    alertDialogBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                    AlertDialog alertDialog = alertDialogBuilder.create();
                    alertDialog.show();
                }

                break;
            }
            // Cancel hides the keyboard and asks before clearing, in the same way Save does.
            case R.id.menu_cancel: {
                View view = getActivity().getCurrentFocus();
                if (view != null) {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }

                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
                alertDialogBuilder.setMessage("Discard changes?");
                alertDialogBuilder.setPositiveButton("YES",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                // Empties the text of all twenty fields under ll_layout but keeps
                                // the fragment open, unlike onBackPressed, which finishes the
                                // activity.
                                clearForm(ll_layout);
                            }
                        });

                alertDialogBuilder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();
                break;
            }

        }
        // The framework default runs after any item, handled or not, so the return value does not
        // depend on the switch.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Returns true only when at least one row has both a name and a mobile, no row has just one of
     * them, every non-empty mobile matches the pattern, no two rows share a mobile, and a member
     * other than "Select" is chosen.
     */
    private boolean validate() {
        // flag_empty ends up true when at least one row has both a name and a mobile. flag_partial
        // becomes true when any row has only one of the two. flag_mb starts true and becomes false
        // on any badly formed or repeated mobile.
        boolean flag_empty = false, flag_partial = false,flag_mb = true;
        // Each of the ten blocks checks one row. For example, row 1 filled with both fields and
        // row 2 with only a name gives flag_empty true and flag_partial true, so the method
        // returns false. A row with both fields empty changes neither flag.
        if(!gv_til_name1.getEditText().getText().toString().isEmpty() && !gv_til_mobile1.getEditText().getText().toString().isEmpty()){
            flag_empty=true;
        } else{
            // A mobile with no name counts as partial. The next line covers the opposite case, a
            // name with no mobile.
            if(gv_til_name1.getEditText().getText().toString().isEmpty() && !gv_til_mobile1.getEditText().getText().toString().isEmpty()){flag_partial=true;}
            if(gv_til_mobile1.getEditText().getText().toString().isEmpty() && !gv_til_name1.getEditText().getText().toString().isEmpty()){flag_partial=true;} }

        if(!gv_til_name2.getEditText().getText().toString().isEmpty() && !gv_til_mobile2.getEditText().getText().toString().isEmpty()){
            flag_empty=true;
        } else{
            if(gv_til_name2.getEditText().getText().toString().isEmpty() && !gv_til_mobile2.getEditText().getText().toString().isEmpty()){flag_partial=true;}
            if(gv_til_mobile2.getEditText().getText().toString().isEmpty() && !gv_til_name2.getEditText().getText().toString().isEmpty()){flag_partial=true;}
        }

        if(!gv_til_name3.getEditText().getText().toString().isEmpty() && !gv_til_mobile3.getEditText().getText().toString().isEmpty()){
            flag_empty=true;
        } else{
            if(gv_til_name3.getEditText().getText().toString().isEmpty() && !gv_til_mobile3.getEditText().getText().toString().isEmpty()){flag_partial=true;}
            if(gv_til_mobile3.getEditText().getText().toString().isEmpty() && !gv_til_name3.getEditText().getText().toString().isEmpty()){flag_partial=true;}
        }

        if(!gv_til_name4.getEditText().getText().toString().isEmpty() && !gv_til_mobile4.getEditText().getText().toString().isEmpty()){
            flag_empty=true;
        } else{
            if(gv_til_name4.getEditText().getText().toString().isEmpty() && !gv_til_mobile4.getEditText().getText().toString().isEmpty()){flag_partial=true;}
            if(gv_til_mobile4.getEditText().getText().toString().isEmpty() && !gv_til_name4.getEditText().getText().toString().isEmpty()){flag_partial=true;}
        }

        if(!gv_til_name5.getEditText().getText().toString().isEmpty() && !gv_til_mobile5.getEditText().getText().toString().isEmpty()){
            flag_empty=true;
        } else{
            if(gv_til_name5.getEditText().getText().toString().isEmpty() && !gv_til_mobile5.getEditText().getText().toString().isEmpty()){flag_partial=true;}
            if(gv_til_mobile5.getEditText().getText().toString().isEmpty() && !gv_til_name5.getEditText().getText().toString().isEmpty()){flag_partial=true;}
        }

        if(!gv_til_name6.getEditText().getText().toString().isEmpty() && !gv_til_mobile6.getEditText().getText().toString().isEmpty()){
            flag_empty=true;
        } else{
            if(gv_til_name6.getEditText().getText().toString().isEmpty() && !gv_til_mobile6.getEditText().getText().toString().isEmpty()){flag_partial=true;}
            if(gv_til_mobile6.getEditText().getText().toString().isEmpty() && !gv_til_name6.getEditText().getText().toString().isEmpty()){flag_partial=true;}
        }

        if(!gv_til_name7.getEditText().getText().toString().isEmpty() && !gv_til_mobile7.getEditText().getText().toString().isEmpty()){
            flag_empty=true;
        } else{
            if(gv_til_name7.getEditText().getText().toString().isEmpty() && !gv_til_mobile7.getEditText().getText().toString().isEmpty()){flag_partial=true;}
            if(gv_til_mobile7.getEditText().getText().toString().isEmpty() && !gv_til_name7.getEditText().getText().toString().isEmpty()){flag_partial=true;}
        }

        if(!gv_til_name8.getEditText().getText().toString().isEmpty() && !gv_til_mobile8.getEditText().getText().toString().isEmpty()){
            flag_empty=true;
        } else{
            if(gv_til_name8.getEditText().getText().toString().isEmpty() && !gv_til_mobile8.getEditText().getText().toString().isEmpty()){flag_partial=true;}
            if(gv_til_mobile8.getEditText().getText().toString().isEmpty() && !gv_til_name8.getEditText().getText().toString().isEmpty()){flag_partial=true;}
        }

        if(!gv_til_name9.getEditText().getText().toString().isEmpty() && !gv_til_mobile9.getEditText().getText().toString().isEmpty()){
            flag_empty=true;
        } else{
            if(gv_til_name9.getEditText().getText().toString().isEmpty() && !gv_til_mobile9.getEditText().getText().toString().isEmpty()){flag_partial=true;}
            if(gv_til_mobile9.getEditText().getText().toString().isEmpty() && !gv_til_name9.getEditText().getText().toString().isEmpty()){flag_partial=true;}
        }

        if(!gv_til_name10.getEditText().getText().toString().isEmpty() && !gv_til_mobile10.getEditText().getText().toString().isEmpty()){
            flag_empty=true;
        } else{
            if(gv_til_name10.getEditText().getText().toString().isEmpty() && !gv_til_mobile10.getEditText().getText().toString().isEmpty()){flag_partial=true;}
            if(gv_til_mobile10.getEditText().getText().toString().isEmpty() && !gv_til_name10.getEditText().getText().toString().isEmpty()){flag_partial=true;}
        }
        // Only non-empty mobiles are tested. For example, "9876543210" passes, while "5876543210"
        // fails because of its first digit. Every row gets this pass, and passing rows have their
        // errors cleared.
        if (!gv_til_mobile1.getEditText().getText().toString().matches("([7-9]{1})([0-9]{9})$") && gv_til_mobile1.getEditText().getText().toString().length() != 0) {
            flag_mb = false;
            gv_til_mobile1.setErrorEnabled(true);
            gv_til_mobile1.setError("Enter valid mobile number");
        } else {
            // This clears any error on the field, including a "Duplicate" mark set by the text
            // watcher or by a server reply; duplicates among the rows are marked again below.
            gv_til_mobile1.setError("");
            gv_til_mobile1.setErrorEnabled(false);
        }
        if (!gv_til_mobile2.getEditText().getText().toString().matches("([7-9]{1})([0-9]{9})$") && gv_til_mobile2.getEditText().getText().toString().length() != 0) {
            flag_mb = false;
            gv_til_mobile2.setErrorEnabled(true);
            gv_til_mobile2.setError("Enter valid mobile number");
        } else {
            gv_til_mobile2.setError("");
            gv_til_mobile2.setErrorEnabled(false);
        }
        if (!gv_til_mobile3.getEditText().getText().toString().matches("([7-9]{1})([0-9]{9})$") && gv_til_mobile3.getEditText().getText().toString().length() != 0) {
            flag_mb = false;
            gv_til_mobile3.setErrorEnabled(true);
            gv_til_mobile3.setError("Enter valid mobile number");
        } else {
            gv_til_mobile3.setError("");
            gv_til_mobile3.setErrorEnabled(false);
        }
        if (!gv_til_mobile4.getEditText().getText().toString().matches("([7-9]{1})([0-9]{9})$") && gv_til_mobile4.getEditText().getText().toString().length() != 0) {
            flag_mb = false;
            gv_til_mobile4.setErrorEnabled(true);
            gv_til_mobile4.setError("Enter valid mobile number");
        } else {
            gv_til_mobile4.setError("");
            gv_til_mobile4.setErrorEnabled(false);
        }
        if (!gv_til_mobile5.getEditText().getText().toString().matches("([7-9]{1})([0-9]{9})$") && gv_til_mobile5.getEditText().getText().toString().length() != 0) {
            flag_mb = false;
            gv_til_mobile5.setErrorEnabled(true);
            gv_til_mobile5.setError("Enter valid mobile number");
        } else {
            gv_til_mobile5.setError("");
            gv_til_mobile5.setErrorEnabled(false);
        }
        if (!gv_til_mobile6.getEditText().getText().toString().matches("([7-9]{1})([0-9]{9})$") && gv_til_mobile6.getEditText().getText().toString().length() != 0) {
            flag_mb = false;
            gv_til_mobile6.setErrorEnabled(true);
            gv_til_mobile6.setError("Enter valid mobile number");
        } else {
            gv_til_mobile6.setError("");
            gv_til_mobile6.setErrorEnabled(false);
        }
        if (!gv_til_mobile7.getEditText().getText().toString().matches("([7-9]{1})([0-9]{9})$") && gv_til_mobile7.getEditText().getText().toString().length() != 0) {
            flag_mb = false;
            gv_til_mobile7.setErrorEnabled(true);
            gv_til_mobile7.setError("Enter valid mobile number");
        } else {
            gv_til_mobile7.setError("");
            gv_til_mobile7.setErrorEnabled(false);
        }
        if (!gv_til_mobile8.getEditText().getText().toString().matches("([7-9]{1})([0-9]{9})$") && gv_til_mobile8.getEditText().getText().toString().length() != 0) {
            flag_mb = false;
            gv_til_mobile8.setErrorEnabled(true);
            gv_til_mobile8.setError("Enter valid mobile number");
        } else {
            gv_til_mobile8.setError("");
            gv_til_mobile8.setErrorEnabled(false);
        }
        if (!gv_til_mobile9.getEditText().getText().toString().matches("([7-9]{1})([0-9]{9})$") && gv_til_mobile9.getEditText().getText().toString().length() != 0) {
            flag_mb = false;
            gv_til_mobile9.setErrorEnabled(true);
            gv_til_mobile9.setError("Enter valid mobile number");
        } else {
            gv_til_mobile9.setError("");
            gv_til_mobile9.setErrorEnabled(false);
        }
        if (!gv_til_mobile10.getEditText().getText().toString().matches("([7-9]{1})([0-9]{9})$") && gv_til_mobile10.getEditText().getText().toString().length() != 0) {
            flag_mb = false;
            gv_til_mobile10.setErrorEnabled(true);
            gv_til_mobile10.setError("Enter valid mobile number");
        } else {
            gv_til_mobile10.setError("");
            gv_til_mobile10.setErrorEnabled(false);
        }

        // Two rows with the same mobile are refused, as the rows' own checks mark them.
        TextInputLayout[] lv_mobiles = {gv_til_mobile1, gv_til_mobile2, gv_til_mobile3, gv_til_mobile4, gv_til_mobile5,
                gv_til_mobile6, gv_til_mobile7, gv_til_mobile8, gv_til_mobile9, gv_til_mobile10};
        // Compares each row with every earlier row and marks only the later one of a pair. For
        // example, if rows 2 and 5 hold the same number, only row 5 shows Duplicate. This runs
        // after the format pass, so it overwrites a format error on a later row that also repeats
        // an earlier one.
        for (int i = 0; i < lv_mobiles.length; i++) {
            for (int j = 0; j < i; j++) {
                // Empty mobiles are skipped, so several blank rows do not count as repeats of each
                // other.
                if (lv_mobiles[i].getEditText().getText().length() != 0
                        && lv_mobiles[i].getEditText().getText().toString().equals(lv_mobiles[j].getEditText().getText().toString())) {
                    flag_mb = false;
                    lv_mobiles[i].setErrorEnabled(true);
                    lv_mobiles[i].setError("Duplicate");
                }
            }
        }

        // No member list (no reply, or an empty one) or "Select" clears flag_empty, so the method
        // returns false even when the rows are valid.
        if (gv_sp_member.getSelectedItem() == null || gv_sp_member.getSelectedItem().equals("Select")) {
            Toast.makeText(getActivity(), "Please select member", Toast.LENGTH_SHORT).show();
            flag_empty = false;
        }


        // All three conditions must hold: at least one complete row, no half-filled row, and every
        // mobile valid and unique. The member check above has already cleared flag_empty if no
        // member is selected.
        if (flag_empty && !flag_partial && flag_mb) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Handles every reply. Element 0 is the tag. Any reply first dismisses the progress dialog. A
     * tag of "404" skips all handling and only logs. The Save and Mobile tags go through the
     * switch, and member_list is checked separately after it. An empty array makes getString(0)
     * throw, which the outer handler below catches.
     */
    @Override
    public void getArray(JSONArray jsonArray) {
        int index = -1;
        Log.e("Array", jsonArray.toString());
        // Checking isShowing avoids dismissing a dialog that is not on screen, which happens with
        // CheckMobile replies because those requests never show it.
        if (gv_pdialog.isShowing()) {
            gv_pdialog.dismiss();
        }
        try {
            if (!jsonArray.getString(0).equals("404")) {
                Log.e("jsonArray1", jsonArray.getString(0));
                switch (jsonArray.getString(0)) {
                    // Save reply layout is [tag, status, message]. Status "0" shows an error toast
                    // and keeps the form open. Status "1" shows the server's message and finishes
                    // the activity. Any other status does nothing.
                    case "Save": {
                        try {
                            if (jsonArray.getString(1).equals("0")) {
                                Toast.makeText(getActivity(), "Error Saving Data", Toast.LENGTH_LONG).show();
                            } else if (jsonArray.getString(1).equals("1")) {
                                Toast.makeText(getActivity(), jsonArray.getString(2), Toast.LENGTH_LONG).show();
                                // The form closes only after a successful save, so a failed save
                                // keeps the user's input.
                                getActivity().finish();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    }
                    // Mobile reply layout is [tag, position, flag], where position is the text "1"
                    // to "10" sent as Position. For example, ["Mobile","3","1"] marks row 3 as a
                    // duplicate.
                    case "Mobile": {
                        Log.d("jsonArray2", jsonArray.getString(1));
                        // Converts the position text to a zero-based index. Any other text gives
                        // -1, which matches no case below, so the reply is ignored.
                        switch (jsonArray.getString(1)) {
                            case "1": {
                                index = 0;
                                break;
                            }
                            case "2": {
                                index = 1;
                                break;
                            }
                            case "3": {
                                index = 2;
                                break;
                            }
                            case "4": {
                                index = 3;
                                break;
                            }
                            case "5": {
                                index = 4;
                                break;
                            }
                            case "6": {
                                index = 5;
                                break;
                            }
                            case "7": {
                                index = 6;
                                break;
                            }
                            case "8": {
                                index = 7;
                                break;
                            }
                            case "9": {
                                index = 8;
                                break;
                            }
                            case "10": {
                                index = 9;
                                break;
                            }
                            default: {
                                index = -1;
                                break;
                            }
                        }
                        // Each case handles one row. Flag "1" moves focus to the field and shows
                        // Duplicate Mobile Number, flag "0" clears its error, and any other flag
                        // leaves it unchanged.
                        switch (index) {
                            case 0: {


                                // requestFocus moves the cursor into this row. The row that had
                                // focus loses it, so its own focus listener runs its format check.
                                if (jsonArray.getString(2).equals("1")) {
                                    Log.e("jsonArray3", jsonArray.getString(2));
                                    gv_til_mobile1.getEditText().requestFocus();
                                    gv_til_mobile1.setError("Duplicate Mobile Number");
                                    gv_til_mobile1.setErrorEnabled(true);
                                } else if (jsonArray.getString(2).equals("0")) {
                                    Log.e("jsonArray", jsonArray.getString(2));
                                    gv_til_mobile1.setError("");
                                    gv_til_mobile1.setErrorEnabled(false);
                                }
                                break;
                            }
                            // Index 1 is row 2, and the same flag rules apply.
                            case 1: {
                                if (jsonArray.getString(2).equals("1")) {
                                    gv_til_mobile2.getEditText().requestFocus();
                                    gv_til_mobile2.setError("Duplicate Mobile Number");
                                    gv_til_mobile2.setErrorEnabled(true);
                                } else if (jsonArray.getString(2).equals("0")) {
                                    gv_til_mobile2.setError("");
                                    gv_til_mobile2.setErrorEnabled(false);
                                }
                                break;
                            }
                            // Index 2 is row 3, and the same flag rules apply.
                            case 2: {
                                if (jsonArray.getString(2).equals("1")) {
                                    gv_til_mobile3.getEditText().requestFocus();
                                    gv_til_mobile3.setError("Duplicate Mobile Number");
                                    gv_til_mobile3.setErrorEnabled(true);
                                } else if (jsonArray.getString(2).equals("0")) {
                                    gv_til_mobile3.setError("");
                                    gv_til_mobile3.setErrorEnabled(false);
                                }
                                break;
                            }
                            // Index 3 is row 4, and the same flag rules apply.
                            case 3: {
                                if (jsonArray.getString(2).equals("1")) {
                                    gv_til_mobile4.getEditText().requestFocus();
                                    gv_til_mobile4.setError("Duplicate Mobile Number");
                                    gv_til_mobile4.setErrorEnabled(true);
                                } else if (jsonArray.getString(2).equals("0")) {
                                    gv_til_mobile4.setError("");
                                    gv_til_mobile4.setErrorEnabled(false);
                                }
                                break;
                            }
                            // Index 4 is row 5, and the same flag rules apply.
                            case 4: {
                                if (jsonArray.getString(2).equals("1")) {
                                    gv_til_mobile5.getEditText().requestFocus();
                                    gv_til_mobile5.setError("Duplicate Mobile Number");
                                    gv_til_mobile5.setErrorEnabled(true);
                                } else if (jsonArray.getString(2).equals("0")) {
                                    gv_til_mobile5.setError("");
                                    gv_til_mobile5.setErrorEnabled(false);
                                }
                                break;
                            }
                            // Index 5 is row 6, and the same flag rules apply.
                            case 5: {
                                if (jsonArray.getString(2).equals("1")) {
                                    gv_til_mobile6.getEditText().requestFocus();
                                    gv_til_mobile6.setError("Duplicate Mobile Number");
                                    gv_til_mobile6.setErrorEnabled(true);
                                } else if (jsonArray.getString(2).equals("0")) {
                                    gv_til_mobile6.setError("");
                                    gv_til_mobile6.setErrorEnabled(false);
                                }
                                break;
                            }
                            // Index 6 is row 7, and the same flag rules apply.
                            case 6: {
                                if (jsonArray.getString(2).equals("1")) {
                                    gv_til_mobile7.getEditText().requestFocus();
                                    gv_til_mobile7.setError("Duplicate Mobile Number");
                                    gv_til_mobile7.setErrorEnabled(true);
                                } else if (jsonArray.getString(2).equals("0")) {
                                    gv_til_mobile7.setError("");
                                    gv_til_mobile7.setErrorEnabled(false);
                                }
                                break;
                            }
                            // Index 7 is row 8, and the same flag rules apply.
                            case 7: {
                                if (jsonArray.getString(2).equals("1")) {
                                    gv_til_mobile8.getEditText().requestFocus();
                                    gv_til_mobile8.setError("Duplicate Mobile Number");
                                    gv_til_mobile8.setErrorEnabled(true);
                                } else if (jsonArray.getString(2).equals("0")) {
                                    gv_til_mobile8.setError("");
                                    gv_til_mobile8.setErrorEnabled(false);
                                }
                                break;
                            }
                            // Index 8 is row 9, and the same flag rules apply.
                            case 8: {
                                if (jsonArray.getString(2).equals("1")) {
                                    gv_til_mobile9.getEditText().requestFocus();
                                    gv_til_mobile9.setError("Duplicate Mobile Number");
                                    gv_til_mobile9.setErrorEnabled(true);
                                } else if (jsonArray.getString(2).equals("0")) {
                                    gv_til_mobile9.setError("");
                                    gv_til_mobile9.setErrorEnabled(false);
                                }
                                break;
                            }
                            // Index 9 is row 10, the last row, and the same flag rules apply.
                            case 9: {
                                if (jsonArray.getString(2).equals("1")) {
                                    gv_til_mobile10.getEditText().requestFocus();
                                    gv_til_mobile10.setError("Duplicate Mobile Number");
                                    gv_til_mobile10.setErrorEnabled(true);
                                } else if (jsonArray.getString(2).equals("0")) {
                                    gv_til_mobile10.setError("");
                                    gv_til_mobile10.setErrorEnabled(false);
                                }
                                break;
                            }
                        }
                    }
                }

                try {
                    // member_list replies have the form [tag, members], where each member is [id,
                    // label]. This check sits outside the switch, so it runs for any reply that is
                    // not "404".
                    if (jsonArray.getString(0).equals("member_list")) {
                        // Stored so that connectServer can map the spinner position back to the
                        // member's ID at save time.
                        gv_ja_member=jsonArray.getJSONArray(1);
                        ArrayList<String> lv_member = new ArrayList<>();
                        // Each member's element 1 becomes the text shown in the spinner. For
                        // example, [["12","X"],["15","Y"]] shows X and Y at positions 0 and 1. A
                        // member entry with fewer than two elements throws, and the catch below
                        // leaves the spinner unchanged.
                        for (int i = 0; i < jsonArray.getJSONArray(1).length(); i++) {
                            lv_member.add(jsonArray.getJSONArray(1).getJSONArray(i).getString(1));
                        }
                        ArrayAdapter<String> lv_adapter_member = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, lv_member);
                        lv_adapter_member.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        // Setting the adapter replaces any earlier list and selects position 0. If
                        // the server's first label is "Select", validate keeps refusing to save
                        // until the user picks another member.
                        gv_sp_member.setAdapter(lv_adapter_member);
                    }
                }catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Every reply is logged here after handling, including "404" replies.
            Log.e("Data Receive", jsonArray.toString());
        } catch (JSONException e) {
            // Catches a failed getString inside the Mobile branch or on the tag itself. The dialog
            // has already been dismissed above, so the screen is not left blocked.
            Log.e("Exception", e.toString());
            e.printStackTrace();
        }
    }

}
