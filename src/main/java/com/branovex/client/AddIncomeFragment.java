/*
 * Shows an income form with reason, amount, date, received-by and received-from fields, and either
 * adds a new income record or, when opened for an update, first fetches the stored record into the
 * form and later saves the edits. newInstance stores the action and record id as arguments, and
 * onCreate reads them back together with the account id from shared preferences. dataSend builds
 * one JSON request, hands it to JSON_DATA with this fragment as delegate, and the reply comes back
 * through getArray, which dispatches on the first array element. The save menu item validates and
 * asks for confirmation before sending; cancel asks before clearing the fields.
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
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.branovex.client.Library.CustomDatePicker;
import com.branovex.client.Library.JSON_DATA;
import com.branovex.client.Library.TextFilter;
import com.branovex.client.util.JSONParser;
import com.branovex.client.util.notification_generator;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddIncomeFragment extends Fragment implements JSONParser {

    /**
     * Input wrappers filled by initialize; every later method reads them, so initialize has to run
     * before any of them.
     */
    TextInputLayout gv_til_amount,gv_til_date,gv_til_reason,gv_til_received_by,gv_til_received_from;
    SharedPreferences gv_shared_prefrences;
    /**
     * Set to the current time in onCreateView and read only by updateDateLabel, so a new form
     * starts with today's date.
     */
    Calendar myCalendar = null;
    String data="";
    ProgressDialog gv_progress;
    RelativeLayout gv_rl_relative_layout;
    private static final String ACTION = "Action";
    private static final String ID = "ID";
    JSON_DATA gv_conn;
    private static final String ADD = "Add";
    private static final String UPDATE = "Update";
    private static final String FETCH = "Fetch";
    /**
     * type holds the action, compared against ADD, UPDATE and FETCH; id is the record id sent to
     * the server; gv_aid falls back to "0" when no AID is stored.
     */
    String type = "", gv_aid = "",id="";

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param action Parameter 1.
     * @param id Parameter 2.
     *
     * @return A new instance of fragment AddIncomeFragment.
     */
    public static AddIncomeFragment newInstance(String action, String id) {
        // Arguments go in a Bundle so they outlive a system re-creation of the fragment; onCreate
        // reads them back under the same ACTION and ID keys.
        AddIncomeFragment fragment = new AddIncomeFragment();
        Bundle args = new Bundle();
        args.putString(ACTION, action);
        args.putString(ID, id );
        fragment.setArguments(args);
        return fragment;
    }
    public AddIncomeFragment() {
        // Required empty public constructor
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            type = getArguments().getString(ACTION);
            id = getArguments().getString(ID);
        }
        setHasOptionsMenu(true);
        // AID is read once here, while Branch is read from the same preferences on every dataSend
        // call.
        gv_shared_prefrences = getActivity().getSharedPreferences("client_waev_login", Context.MODE_PRIVATE);
        gv_aid = gv_shared_prefrences.getString("AID", "0");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_add_income, container, false);
        // Must come first because date_picker, updateDateLabel and focus_remove all use
        // gv_til_date.
        initialize(rootView);
        myCalendar = Calendar.getInstance();
        date_picker();
        updateDateLabel(gv_til_date.getEditText());
        focus_remove();
        // In update mode the fetch reply later overwrites every field, including the date just set
        // to today.
        if (type.equals(UPDATE)) {
            dataSend(FETCH);
        }
        return rootView;
    }
    /**
     * Walks the view tree depth-first and blanks the EditText inside each TextInputLayout it
     * meets, then turns off the error display of four fields.
     */
    private void clearForm(ViewGroup group)
    {
        int childCound = group.getChildCount();
        for (int i = 0, count = childCound; i < count; ++i) {
            View view = group.getChildAt(i);
            if (view instanceof TextInputLayout) {
                ((TextInputLayout) view).getEditText().setText("");

            }
            // Recurses only into groups that have children; a TextInputLayout is itself a
            // ViewGroup, so it is both blanked and descended into.
            if (view instanceof ViewGroup && (((ViewGroup) view).getChildCount() > 0))
                clearForm((ViewGroup) view);
        }
        gv_til_reason.setErrorEnabled(false);
        gv_til_amount.setErrorEnabled(false);
        gv_til_received_by.setErrorEnabled(false);
        gv_til_received_from.setErrorEnabled(false);
    }

    void focus_remove()
    {
        // A touch on the focused date field drops focus and hides the keyboard; returning false
        // lets the touch go on to other listeners.
        gv_til_date.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (gv_til_date.isFocused()) {
                    gv_til_date.clearFocus();
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
                return false;
            }
        });
    }
    private void updateDateLabel(EditText label) {
        String myFormat = "dd-MM-yyyy";
        // Locale.US keeps the digits and separators fixed whatever the device language, so day 5
        // of month 3 is written as "05-03-" followed by the four-digit year.
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
        label.setText(sdf.format(myCalendar.getTime()));
    }

    public void dataSend(String type) {
        gv_progress = new ProgressDialog(getActivity());
        gv_progress.setCancelable(false);
        gv_progress.setMessage("Please Wait...");
        // Math.random is in [0,1), so this yields 1 to 100, or 0 only on an exact zero; for
        // example 0.4213 becomes 42.13 and then 43.
        int lv_random = (int) Math.ceil(Math.random() * 100);
        notification_generator gv_notify = new notification_generator();
        int lv_notify_data = gv_notify.notification(lv_random);
        JSONObject jsonObject = new JSONObject();
        try {
            // Numbers are sent as strings through the "" + concatenation.
            jsonObject.put("Random", "" + lv_random);
            jsonObject.put("notify_type", "" + lv_notify_data);
            jsonObject.put("AID", gv_aid);
            jsonObject.put("Branch", gv_shared_prefrences.getString("Branch", "0"));
            jsonObject.put("Type", "Income");

            // Add and Update send the current form under Data with the action as Filter; Fetch
            // also adds ID at the top level; any other type sends no Filter at all.
            if (type.equals(ADD) || type.equals(UPDATE)) {
                gv_progress.setTitle("Saving Income");
                jsonObject.put("Filter", type);
                jsonObject.put("Data", json_prepare().toString());
            } else if (type.equals(FETCH)) {
                gv_progress.setTitle("Fetching Required Details");
                jsonObject.put("ID", id);
                jsonObject.put("Filter", FETCH);
                jsonObject.put("Data", json_prepare().toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A new JSON_DATA is made per request, and the delegate is set before execute so the reply
        // reaches getArray.
        gv_conn = new JSON_DATA(getActivity());
        gv_conn.delegate = this;
        gv_conn.execute(jsonObject);
        // The dialog is not cancelable, so it stays until getArray dismisses it.
        gv_progress.show();
    }
    /**
     * For Add, id is usually empty, so the server gets an empty "id".
     */
    JSONObject json_prepare() throws JSONException {
        JSONObject lv_json = new JSONObject();
        lv_json.put("id", id);
        lv_json.put("reason",gv_til_reason.getEditText().getText().toString());
        lv_json.put("amount",gv_til_amount.getEditText().getText().toString());
        lv_json.put("date",gv_til_date.getEditText().getText().toString());
        lv_json.put("receby", gv_til_received_by.getEditText().getText().toString());
        lv_json.put("recefr", gv_til_received_from.getEditText().getText().toString());
        return lv_json;
    }
    @Override
    public void getArray(JSONArray jsonArray) {
        // Dismissed first so the dialog closes on every reply, including the "404" and the
        // parse-error paths.
        gv_progress.dismiss();
        try {
            Log.e("Income Data", jsonArray.toString());
            // A "404" first element is shown as no connection; otherwise the first element names
            // which request this reply answers.
            if (!(jsonArray.getString(0)).equals("404")) {
                switch (jsonArray.getString(0)) {
                    case ADD:
                    case UPDATE:
                        // Status "1" or "2" shows the message at index 2 and closes the activity;
                        // "0" shows the message but keeps the form open; any other status does
                        // nothing.
                        if ((jsonArray.getString(1)).equals("1") || (jsonArray.getString(1)).equals("2")) {
                            Toast.makeText(getActivity(), jsonArray.getString(2), Toast.LENGTH_LONG).show();
                            getActivity().finish();
                        } else if ((jsonArray.getString(1)).equals("0"))
                            Toast.makeText(getActivity(), jsonArray.getString(2), Toast.LENGTH_LONG).show();
                        break;
                    case FETCH:
                        // Reply positions are 1 reason, 2 amount, 3 date, 4 received-from, 5
                        // received-by, so from comes before by here, the reverse of json_prepare's
                        // order.
                        gv_til_reason.getEditText().setText(jsonArray.getString(1));
                        gv_til_amount.getEditText().setText(jsonArray.getString(2));
                        gv_til_date.getEditText().setText(jsonArray.getString(3));
                        gv_til_received_from.getEditText().setText(jsonArray.getString(4));
                        gv_til_received_by.getEditText().setText(jsonArray.getString(5));
                        break;
                }
            } else
                Toast.makeText(getActivity(), "No Internet Connection", Toast.LENGTH_SHORT).show();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void initialize(View view){
        gv_til_amount = (TextInputLayout) view.findViewById(R.id.til_amount);
        // The amount field gets a different TextFilter setup from the three free-text fields
        // below.
        TextFilter.textfilter(gv_til_amount.getEditText(), false, false, 9, false, false, "");
        gv_til_date = (TextInputLayout) view.findViewById(R.id.til_date);
        // TYPE_NULL stops the soft keyboard, so the date can only be set through the picker
        // listener.
        gv_til_date.getEditText().setInputType(InputType.TYPE_NULL);
        gv_til_received_from = (TextInputLayout) view.findViewById(R.id.til_received_from);
        TextFilter.textfilter(gv_til_received_from.getEditText(), true, true, 50, false, false, "");
        gv_til_received_by = (TextInputLayout) view.findViewById(R.id.til_received_by);
        TextFilter.textfilter(gv_til_received_by.getEditText(), true, true, 50, false, false, "");
        gv_til_reason = (TextInputLayout) view.findViewById(R.id.til_reason);
        TextFilter.textfilter(gv_til_reason.getEditText(),true,true, 50, false, false, "");
        gv_rl_relative_layout = (RelativeLayout) view.findViewById(R.id.rl_relative_layout);
    }
    private void date_picker() {
        new CustomDatePicker().dateListener(gv_til_date.getEditText(), getActivity(), false, false, false);
    }
    /**
     * Checks all five fields without stopping at the first failure, so every empty field shows its
     * error at once; only reason takes focus. Text made only of spaces counts as filled.
     */
    public  boolean validate()
    {
        boolean lv_valid=true;
        if (gv_til_reason.getEditText().getText().toString().equals("")) {
            gv_til_reason.setError("Required");
            gv_til_reason.requestFocus();
            lv_valid = false;
        } else
            gv_til_reason.setErrorEnabled(false);
        if (gv_til_amount.getEditText().getText().toString().equals("")) {
            gv_til_amount.setError("Required");
            lv_valid = false;
        } else
            gv_til_amount.setErrorEnabled(false);
        if (gv_til_date.getEditText().getText().toString().equals("")) {
            gv_til_date.setError("Please enter Date");
            lv_valid = false;
        } else
            gv_til_date.setErrorEnabled(false);
        if (gv_til_received_from.getEditText().getText().toString().equals("")) {
            gv_til_received_from.setError("Required");
            lv_valid = false;
        } else
            gv_til_received_from.setErrorEnabled(false);
        if (gv_til_received_by.getEditText().getText().toString().equals("")) {
            gv_til_received_by.setError("Required");
            lv_valid = false;
        } else
            gv_til_received_by.setErrorEnabled(false);
        return lv_valid;
    }
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The inflated menu supplies the menu_save and menu_cancel items handled in
        // onOptionsItemSelected.
        inflater.inflate(R.menu.menu_form_save_cancel, menu);

    }
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

    }
    /**
     * Asks before finishing the host activity; "NO" leaves the form as it is.
     */
    public void onBackPressed(){
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                getActivity());
        alertDialogBuilder.setMessage("Discard changes?");
        alertDialogBuilder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog,int which) {
                getActivity().finish();
            }
        });
        alertDialogBuilder.setNegativeButton("NO",new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog,int which) {
            }
        });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // This local id hides the field id, which stays the record id used by json_prepare.
        int id = item.getItemId();
        switch (id) {
            case R.id.menu_save:
                // The keyboard is hidden before validation so the error labels and the dialog are
                // not covered.
                hideKeyboard();
                if (validate()) {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                            getActivity());
                    alertDialogBuilder.setMessage("Do you want to save this details?");
                    alertDialogBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Sends with the fragment's own action, so a form opened for update is
                            // saved as Update with the fetched record's id.
                            dataSend(type);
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
                // The discard dialog appears only when some view has focus; with nothing focused,
                // cancel does nothing.
                View view = getActivity().getCurrentFocus();
                if (view != null) {
                    InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
                    alertDialogBuilder.setMessage("Discard changes?");
                    alertDialogBuilder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Clears only the visible fields; type and id stay, so a later save
                            // still uses the same action and record.
                            clearForm(gv_rl_relative_layout);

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
        }
        // Handled items also fall through to the superclass, and its result is returned for them
        // too.
        return super.onOptionsItemSelected(item);
    }
    /**
     * The focused view's window token is needed to hide the keyboard; with no focused view,
     * nothing is hidden.
     */
    void hideKeyboard(){
        InputMethodManager inputManager = (InputMethodManager)
                getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

        // check if no view has focus:
        View focused = getActivity().getCurrentFocus();
        if (focused != null)
            inputManager.hideSoftInputFromWindow(focused.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }
}
