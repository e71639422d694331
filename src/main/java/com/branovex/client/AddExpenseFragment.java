/*
 * Shows a form for one expense record (reason, amount, date, paid by, paid to) and either adds a
 * new record or loads an existing one and updates it through a JSON request. newInstance stores
 * the action and record id as arguments. onCreate reads them along with the AID from shared
 * preferences, and onCreateView builds the form, fills in today's date and, for Update, starts a
 * Fetch. Saving runs validate, then a confirmation dialog, then dataSend, which gives a JSONObject
 * to JSON_DATA with this fragment as its delegate. getArray receives the reply, dismisses the
 * progress dialog and then closes the activity, shows a message, or copies fetched values into the
 * fields.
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
import android.widget.Button;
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

/**
 * getArray overrides the JSONParser callback, and dataSend registers this fragment as the
 * JSON_DATA delegate so each reply arrives there.
 */
public class AddExpenseFragment extends Fragment implements JSONParser {

    /**
     * Bundle keys that newInstance writes and onCreate reads back, so the two must stay in step.
     */
    private static final String ACTION = "Action";
    private static final String ID = "ID";
    ViewGroup gv_rl_relative_layout;
    Calendar myCalendar = null;
    JSON_DATA gv_conn;
    ProgressDialog gv_progress;
    Button gv_bt_save, gv_bt_reset;
    TextInputLayout gv_til_amount, gv_til_date, gv_til_paid_by, gv_til_paid_to, gv_til_reason;
    String data = "";
    /**
     * Holds the action argument and is later passed to dataSend, so it must equal ADD or UPDATE
     * for a save to set a Filter and send form data.
     */
    String type = "";
    /**
     * Sent as "AID" in every request built by dataSend.
     */
    String gv_aid = "";
    private static final String ADD = "Add";
    private static final String UPDATE = "Update";
    private static final String FETCH = "Fetch";
    /**
     * The record id argument, sent as "ID" by a Fetch and as "id" inside the saved data; it stays
     * empty when no arguments were given.
     */
    String id = "";

    SharedPreferences gv_shared_prefrences;

    /**
     * param1 becomes the action ("Add" or "Update") and param2 the id of the record to load and
     * update.
     */
    public static AddExpenseFragment newInstance(String param1, String param2) {
        AddExpenseFragment fragment = new AddExpenseFragment();
        Bundle args = new Bundle();
        args.putString(ACTION, param1);
        args.putString(ID, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public AddExpenseFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            type = getArguments().getString(ACTION);
            id = getArguments().getString(ID);
        }
        // AID falls back to "0" when no login value is stored.
        gv_shared_prefrences = getActivity().getSharedPreferences("client_waev_login", Context.MODE_PRIVATE);
        gv_aid = gv_shared_prefrences.getString("AID", "0");
        // Without this call the framework never calls onCreateOptionsMenu, so the save and cancel
        // items would not appear.
        setHasOptionsMenu(true);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_add_expense, container, false);
        initialize(rootView);
        // myCalendar must be set before updateDateLabel, which formats its current time into the
        // date field.
        myCalendar = Calendar.getInstance();
        date_picker();
        updateDateLabel(gv_til_date.getEditText());
        focus_remove();
        // Only Update loads existing values, and they overwrite today's date once the reply
        // arrives; Add keeps empty fields.
        if (type.equals("Update")) {
            dataSend("Fetch");
        }
        return rootView;
    }

    /**
     * Walks the view tree depth first, blanking the text of each TextInputLayout except the date
     * one and turning its error off, so after a discard the date keeps its value.
     */
    private void clearForm(ViewGroup group) {
        int count = group.getChildCount();
        for (int i = 0; i < count; i++) {
            View view = group.getChildAt(i);
            if (view instanceof TextInputLayout) {
                if (view.getId() != R.id.til_date) {
                    ((TextInputLayout) view).getEditText().setText("");
                }
                ((TextInputLayout) view).setErrorEnabled(false);
            }
            // Recursion reaches layouts nested inside inner groups; the four setErrorEnabled calls
            // after the loop then run again at every level.
            if (view instanceof ViewGroup && (((ViewGroup) view).getChildCount() > 0))
                clearForm((ViewGroup) view);
        }
        gv_til_reason.setErrorEnabled(false);
        gv_til_amount.setErrorEnabled(false);
        gv_til_paid_by.setErrorEnabled(false);
        gv_til_paid_to.setErrorEnabled(false);
    }

    /**
     * Returning false leaves the touch unconsumed, so the date field still gets the event after it
     * loses focus and the keyboard is hidden.
     */
    void focus_remove() {
        gv_til_date.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (gv_til_date.isFocused()) {
                    gv_til_date.clearFocus();
                    InputMethodManager imm = (InputMethodManager)
                            getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
                return false;
            }
        });
    }

    public void initialize(View view) {
        gv_til_amount = (TextInputLayout) view.findViewById(R.id.til_amount);
        TextFilter.textfilter(gv_til_amount.getEditText(), false, false, 9, false, false, "");

        gv_til_date = (TextInputLayout) view.findViewById(R.id.til_date);
        // With no input type the keyboard cannot type into the date, so its text comes only from
        // updateDateLabel, a Fetch, or the listener attached in date_picker.
        gv_til_date.getEditText().setInputType(InputType.TYPE_NULL);

        gv_til_paid_by = (TextInputLayout) view.findViewById(R.id.til_paid_by);
        TextFilter.textfilter(gv_til_paid_by.getEditText(), true, true, 50, false, false, "");

        gv_til_paid_to = (TextInputLayout) view.findViewById(R.id.til_paid_to);
        TextFilter.textfilter(gv_til_paid_to.getEditText(), true, true, 50, false, false, "");

        gv_til_reason = (TextInputLayout) view.findViewById(R.id.til_reason);
        TextFilter.textfilter(gv_til_reason.getEditText(), true, true, 50, false, false, "");

        // Kept as a ViewGroup because it serves as the root that clearForm walks.
        gv_rl_relative_layout = (RelativeLayout) view.findViewById(R.id.rl_relative_layout);

        gv_progress = new ProgressDialog(getActivity());
        // Not cancelable, so it stays up until getArray dismisses it.
        gv_progress.setCancelable(false);

    }


    private void date_picker() {
        CustomDatePicker lv_date_picker = new CustomDatePicker();
        lv_date_picker.dateListener(gv_til_date.getEditText(), getActivity(), true, false, false);
    }


    private void updateDateLabel(EditText editText) {
        // Two-digit day and month with a four-digit year, joined by dashes; Locale.US keeps ASCII
        // digits in the text that is sent to the server.
        String myFormat = "dd-MM-yyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
        editText.setText(sdf.format(myCalendar.getTime()));
    }

    /**
     * Checks every field instead of stopping at the first empty one, so all errors show at once.
     * Only exactly empty text fails, so spaces pass, and only the reason field takes focus.
     */
    public boolean validate() {

        boolean valid = true;
        if (gv_til_reason.getEditText().getText().toString().equals("")) {
            gv_til_reason.setError("Please enter reason");
            gv_til_reason.requestFocus();
            valid = false;
        } else {
            gv_til_reason.setErrorEnabled(false);
        }
        if (gv_til_amount.getEditText().getText().toString().equals("")) {
            gv_til_amount.setError("Please enter amount");
            valid = false;
        } else {
            gv_til_amount.setErrorEnabled(false);
        }
        if (gv_til_date.getEditText().getText().toString().equals("")) {
            gv_til_date.setError("Please enter Date");
            valid = false;
        } else {
            gv_til_date.setErrorEnabled(false);
        }
        if (gv_til_paid_to.getEditText().getText().toString().equals("")) {
            gv_til_paid_to.setError("Please enter Paid to");
            valid = false;
        } else {
            gv_til_paid_to.setErrorEnabled(false);
        }
        if (gv_til_paid_by.getEditText().getText().toString().equals("")) {
            gv_til_paid_by.setError("Please enter paid by");
            valid = false;
        } else {
            gv_til_paid_by.setErrorEnabled(false);
        }


        return valid;
    }


    /**
     * The parameter hides the type field. ADD and UPDATE send the form as "Data", FETCH sends the
     * id, and any other value sends the request with no Filter.
     */
    public void dataSend(String type) {

        //notification settings
        int lv_random = (int) Math.ceil(Math.random() * 100);
        notification_generator gv_notify = new notification_generator();
        int lv_notify_data = gv_notify.notification(lv_random);

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("Random", "" + lv_random);
            jsonObject.put("notify_type", "" + lv_notify_data);
            jsonObject.put("AID", gv_aid);
            jsonObject.put("Branch", gv_shared_prefrences.getString("Branch", "0"));
            jsonObject.put("Type", "Expense");
            if (type.equals(ADD) || type.equals(UPDATE)) {
                jsonObject.put("Filter", type);
                gv_progress.setTitle("Saving Expense");
                jsonObject.put("Data", json_prepare().toString());
            } else if (type.equals(FETCH)) {
                jsonObject.put("ID", id);
                jsonObject.put("Filter", "Fetch");
                gv_progress.setTitle("Fetching Required Details");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // A new JSON_DATA is made for each call, and its delegate is set before execute so the
        // reply reaches getArray.
        gv_conn = new JSON_DATA(getActivity());
        gv_conn.delegate = this;
        gv_conn.execute(jsonObject);
        gv_progress.setMessage("Please Wait...");
        gv_progress.show();
    }

    /**
     * Every value is sent as the field's raw text, so amount stays a string, for example "250",
     * not a number.
     */
    JSONObject json_prepare() throws JSONException {
        JSONObject lv_json = new JSONObject();
        lv_json.put("id", id);
        lv_json.put("reason", gv_til_reason.getEditText().getText().toString());
        lv_json.put("amount", gv_til_amount.getEditText().getText().toString());
        lv_json.put("date", gv_til_date.getEditText().getText().toString());
        lv_json.put("paidby", gv_til_paid_by.getEditText().getText().toString());
        lv_json.put("paidto", gv_til_paid_to.getEditText().getText().toString());

        return lv_json;
    }

    @Override
    public void getArray(JSONArray jsonArray) {
        Log.e("ExpenseData", jsonArray.toString());
        gv_progress.dismiss();
        try {
            if (!jsonArray.getString(0).equals("404")) {
                // Add and Update read a status in element 1 and a message in element 2. Any action
                // not listed returns without a message.
                switch (jsonArray.getString(0)) {
                    case ADD:
                    case UPDATE:

                        //0=fail,1= success,2= already exists
                        if (jsonArray.getString(1).equals("1") || jsonArray.getString(1).equals("2")) {
                            Toast.makeText(getActivity(), jsonArray.getString(2), Toast.LENGTH_LONG).show();
                            getActivity().finish();
                        } else if (jsonArray.getString(1).equals("0")) {
                            Toast.makeText(getActivity(), jsonArray.getString(2), Toast.LENGTH_LONG).show();
                        }
                        return;
                    case FETCH:
                        break;
                    default:
                        return;
                }
                // the response values of a Fetch are copied into the form
                gv_til_reason.getEditText().setText(jsonArray.getString(1));
                // The reply order is reason, amount, date, paid to, then paid by, and paid to
                // comes before paid by unlike in json_prepare.
                gv_til_amount.getEditText().setText(jsonArray.getString(2));
                gv_til_date.getEditText().setText(jsonArray.getString(3));
                gv_til_paid_to.getEditText().setText(jsonArray.getString(4));
                gv_til_paid_by.getEditText().setText(jsonArray.getString(5));
            } else
                Toast.makeText(getActivity(), "No Internet Connection", Toast.LENGTH_SHORT).show();
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // This menu holds the menu_save and menu_cancel items handled in onOptionsItemSelected.
        inflater.inflate(R.menu.menu_form_save_cancel, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }

    /**
     * A yes answer closes the whole host activity, and a no answer closes only the dialog and
     * keeps the entered values.
     */
    public void onBackPressed() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder.setMessage("Discard changes?");
        alertDialogBuilder.setPositiveButton("YES", new DialogInterface.OnClickListener() {

            @Override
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


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // This local id hides the record id field inside this method.
        int id = item.getItemId();

        switch (id) {
            case R.id.menu_save:
                // The keyboard is hidden first so that it does not cover the field errors or the
                // confirmation dialog.
                hideKeyboard();
                if (validate()) {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
                    alertDialogBuilder.setMessage("Do you want to save this details?");
                    alertDialogBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Uses the fragment's type field, so the original action decides
                            // whether the server receives Add or Update.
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
                View view = getActivity().getCurrentFocus();
                // The discard dialog appears only while some view has focus; with nothing focused,
                // cancel does nothing.
                if (view != null) {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
                    alertDialogBuilder.setMessage("Discard changes?");
                    alertDialogBuilder.setPositiveButton("YES", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            //clear form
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

                break;
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * Returns early when no view has focus, since hiding the keyboard needs a window token.
     */
    void hideKeyboard() {
        View focused = getActivity().getCurrentFocus();
        if (focused == null) {
            return;
        }
        InputMethodManager inputManager = (InputMethodManager)
                getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(focused.getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
    }
}
