/*
 * Shows a form for adding or editing one employee salary record and exchanges it with a server as
 * JSON. Creation asks the server for the employee list, and an Update action also asks for the
 * stored record once the views exist. Each reply arrives in getArray, which reads the tag in its
 * first element to fill the spinner, fill the form or report a save. Dates come only from pickers
 * that share one Calendar, and the to-date stays hidden until a from-date is set. The save menu
 * item validates the form, asks for confirmation, then sends the form under the action given at
 * construction.
 */
package com.branovex.client;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.branovex.client.Library.JSON_DATA;
import com.branovex.client.Library.TextFilter;
import com.branovex.client.util.JSONParser;
import com.branovex.client.util.notification_generator;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements JSONParser so that it can be set as the delegate of each JSON_DATA request and
 * receive the reply in getArray.
 */
public class AddSalaryFragment extends Fragment implements JSONParser {
    /**
     * ACTION and ID are only argument keys. ADD, UPDATE and FETCH serve both as request filters
     * and as the tags that getArray matches in a reply's first element.
     */
    private static final String ACTION = "Action";
    private static final String ADD = "Add";
    private static final String UPDATE = "Update";
    private static final String FETCH = "Fetch";
    private static final String ID = "ID";

    ViewGroup gv_ll_linear_layout;

    JSON_DATA gv_conn;
    ProgressDialog gv_progress;
    SharedPreferences gv_shared_prefrences;

    TextInputLayout gv_til_employee_code,gv_til_payment_date,gv_til_from_date,gv_til_to_date,gv_til_amount,gv_til_comment;
    Spinner gv_sp_employee_code;

    /**
     * type holds the action from the arguments ("Add" or "Update") and id holds the record id.
     * Both default to empty strings, so the equals checks in onCreateView and dataSend have a
     * value to work on even without arguments.
     */
    String type = "", gv_aid = "", id = "";

    /**
     * Shared by all three date listeners: it holds whichever date was picked last in any picker,
     * and the payment date picker opens on it.
     */
    Calendar myCalendar;

    String data = "";


    /**
     * The action and the record id are stored as arguments, and onCreate reads them back into type
     * and id.
     */
    public static AddSalaryFragment newInstance(String param1, String param2) {
        AddSalaryFragment fragment = new AddSalaryFragment();
        Bundle args = new Bundle();
        args.putString(ACTION, param1);
        args.putString(ID, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public AddSalaryFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            type = getArguments().getString(ACTION);
            id = getArguments().getString(ID);
        }
        // The account id and the branch are read from these login preferences. A missing key
        // becomes "0" rather than null.
        gv_shared_prefrences = getActivity().getSharedPreferences("client_waev_login", getActivity().MODE_PRIVATE);
        gv_aid = gv_shared_prefrences.getString("AID", "0");
        // Without this call onCreateOptionsMenu is not invoked, and the save and cancel items
        // never appear.
        setHasOptionsMenu(true);
        // The employee list is requested before any view exists; getArray fills the spinner when
        // the reply arrives.
        dataSend("Employee");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_add_salary, container, false);

        myCalendar = Calendar.getInstance();

        // initialize must run first, because date_picker attaches listeners to the edit texts that
        // it looks up.
        initialize(rootView);
        date_picker();

        // The stored record is fetched only after the views are built, because the Fetch reply
        // writes straight into them.
        if(type.equals(UPDATE))
        dataSend(FETCH);

        // Focus on the payment date does nothing, so its picker opens only from the click listener
        // set in date_picker.
        gv_til_payment_date.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {

            }
        });
        return rootView;
    }

    /**
     * Looks up every form view and sets the input rules that the rest of the fragment depends on.
     */
    public void initialize(View view){
        gv_sp_employee_code = (Spinner)view.findViewById(R.id.sp_employee_code);

        gv_til_from_date = (TextInputLayout)view.findViewById(R.id.til_from_date);
        // TYPE_NULL stops the soft keyboard from opening, so the date fields take text only from
        // the pickers.
        gv_til_from_date.getEditText().setInputType(InputType.TYPE_NULL);

        gv_til_to_date = (TextInputLayout)view.findViewById(R.id.til_to_date);
        gv_til_to_date.getEditText().setInputType(InputType.TYPE_NULL);

        // The to-date stays hidden until a from-date is picked or a Fetch reply shows it.
        gv_til_to_date.setVisibility(View.GONE);

        gv_til_amount = (TextInputLayout)view.findViewById(R.id.til_amount);
        // The amount and comment fields get their input limits from TextFilter.
        TextFilter.textfilter(gv_til_amount.getEditText(),false,false,9,false,false,"");

        gv_til_comment = (TextInputLayout)view.findViewById(R.id.til_comment);
        TextFilter.textfilter(gv_til_comment.getEditText(),true,true,99,false,false,"");

        gv_til_payment_date = (TextInputLayout)view.findViewById(R.id.til_payment_date);
        gv_til_payment_date.getEditText().setInputType(InputType.TYPE_NULL);

        // This layout is the root that clearForm walks when the user discards changes.
        gv_ll_linear_layout = (LinearLayout)view.findViewById(R.id.ll_linear_layout);
    }

    /**
     * The parameter shadows the type field. Add/Update send the form as "Data", Fetch sends the
     * record id, and Employee sends only the common fields. Any other value goes out without a
     * Filter. The progress dialog is dismissed in getArray.
     */
    public void dataSend(String type){

        // One dialog serves every request, so none is left open behind a newer one.
        if (gv_progress == null) gv_progress = new ProgressDialog(getActivity());
        gv_progress.setCancelable(false);
        gv_progress.setMessage("Please Wait...");

        // Math.random is in [0,1), so this gives 0 to 100; for example 0.423 becomes 42.3, which
        // rounds up to 43.
        int lv_random = (int) Math.ceil(Math.random() * 100);
        notification_generator gv_notify = new notification_generator();
        int lv_notify_data = gv_notify.notification(lv_random);

        JSONObject jsonObject = new JSONObject();

        try {

            jsonObject.put("Random", lv_random + "");
            jsonObject.put("notify_type", lv_notify_data + "");
            // Every request carries the account id, the branch and the "Salary" type, whatever its
            // filter.
            jsonObject.put("AID", gv_aid);
            jsonObject.put("Branch", gv_shared_prefrences.getString("Branch","0"));
            jsonObject.put("Type", "Salary");

            if (type.equals(ADD) || type.equals(UPDATE)) {

                gv_progress.setTitle("Saving Salary");

                jsonObject.put("Filter", type);

                // The form is sent as a JSON string nested inside the request rather than as a
                // child object.
                jsonObject.put("Data", json_prepare().toString());
            }
            else if (type.equals(FETCH)){

                gv_progress.setTitle("Updating Salary");

                jsonObject.put("Filter", FETCH);
                jsonObject.put("ID",id);
            }
            else if (type.equals("Employee")){
                gv_progress.setTitle("Getting Employee");
                jsonObject.put("Filter","Employee");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // A new connection is made for each request, and this fragment is set as its delegate
        // before execute.
        gv_conn = new JSON_DATA(getActivity());
        gv_conn.delegate = this;
        gv_conn.execute(jsonObject);

        gv_progress.show();
    }

    /**
     * Packs the form under the field names the server expects. The id is empty for an Add.
     */
    JSONObject json_prepare()throws JSONException{
        JSONObject lv_json = new JSONObject();
        lv_json.put("id", id);
        // The code is the text after the first hyphen of the spinner entry. An entry "Name - E12"
        // splits into "Name " and " E12", which trims to "E12".
        lv_json.put("code", gv_sp_employee_code.getSelectedItem().toString().split("-")[1].trim());
        lv_json.put("paydate", gv_til_payment_date.getEditText().getText().toString());
        lv_json.put("fromdate", gv_til_from_date.getEditText().getText().toString());
        lv_json.put("todate", gv_til_to_date.getEditText().getText().toString());
        lv_json.put("amount", gv_til_amount.getEditText().getText().toString());
        lv_json.put("comment", gv_til_comment.getEditText().getText().toString());

        return lv_json;
    }

    /**
     * Clears each TextInputLayout found at any depth under the group. The spinner keeps its
     * selection.
     */
    private void clearForm(ViewGroup group) {

        for (int i = 0, count = group.getChildCount(); i < count; ++i) {

            View view = group.getChildAt(i);

            if (view instanceof TextInputLayout) {
                ((TextInputLayout) view).getEditText().setText("");
            }

            // Recurses into each non-empty child group, so fields nested inside inner layouts are
            // cleared too.
            if(view instanceof ViewGroup && (((ViewGroup) view).getChildCount() > 0))
                clearForm((ViewGroup)view);

        }

        // These error resets run once at each level of the recursion and hide any error left over
        // from validate.
        gv_til_amount.setErrorEnabled(false);
        gv_til_from_date.setErrorEnabled(false);
        gv_til_to_date.setErrorEnabled(false);


    }

    /**
     * Every check runs even after one fails, so all empty fields show their errors at once. Only
     * the amount asks for focus, and the payment date and comment are not checked.
     */
    public boolean validate(){
        boolean flag = true;

        if (gv_til_amount.getEditText().getText().toString().equals("")){
            gv_til_amount.setError("Please enter amount");
            gv_til_amount.requestFocus();

            flag = false;
        }
        else
            gv_til_amount.setErrorEnabled(false);

        if (gv_til_to_date.getEditText().getText().toString().equals("")){
            gv_til_to_date.setError("Please enter Date");
            flag = false;
        }
        else
            gv_til_to_date.setErrorEnabled(false);

        if (gv_til_from_date.getEditText().getText().toString().equals("")){
            gv_til_from_date.setError("Please enter Date");
            flag = false;
        }
        else
            gv_til_from_date.setErrorEnabled(false);


        return flag;
    }

    @Override
    public void getArray(JSONArray jsonArray) {

        try {
            // The dialog is dismissed before any parsing, so a JSONException later in this method
            // still closes it.
            gv_progress.dismiss();

            Log.e("Salary Data", jsonArray.toString());

            // The first element is either "404", shown as a connection error, or a tag naming the
            // request that this reply answers.
            if (!jsonArray.getString(0).equals("404")) {

                switch (jsonArray.getString(0)) {
                    case ADD:
                    case UPDATE:

                        // "1" and "2" both count as success. The server's message at index 2 is
                        // shown and the host activity is closed.
                        if (jsonArray.getString(1).equals("1") || jsonArray.getString(1).equals("2")) {
                            Toast.makeText(getActivity(), jsonArray.getString(2), Toast.LENGTH_LONG).show();
                            getActivity().finish();
                        }
                        break;

                    // Reply layout: code at 1, then payment date, from-date, to-date, amount and
                    // comment at 2 to 6.
                    case FETCH:

                        // The employee is chosen by the code after the "-" of its spinner entry.
                        for (int index = 0; index < gv_sp_employee_code.getCount(); index++) {
                            // The search covers only the entries already loaded by the Employee
                            // reply, and a later match replaces an earlier one.
                            if (gv_sp_employee_code.getItemAtPosition(index).toString().split("-")[1].trim().equals(jsonArray.getString(1)))
                                gv_sp_employee_code.setSelection(index);
                        }
                        // Shown here because initialize hides it, and a fetched record already has
                        // a to-date.
                        gv_til_to_date.setVisibility(View.VISIBLE);
                        gv_til_payment_date.getEditText().setText(jsonArray.getString(2));
                        gv_til_from_date.getEditText().setText(jsonArray.getString(3));
                        gv_til_to_date.getEditText().setText(jsonArray.getString(4));
                        gv_til_amount.getEditText().setText(jsonArray.getString(5));
                        gv_til_comment.getEditText().setText(jsonArray.getString(6));
                }

                // Runs after the switch for any tag: a "0" at index 1 means failure, and index 2
                // carries the message.
                if (jsonArray.getString(1).equals("0"))
                    Toast.makeText(getActivity(), jsonArray.getString(2), Toast.LENGTH_LONG).show();

                if (jsonArray.getString(0).equals("Employee")){
                    ArrayList<String> lv_employee = new ArrayList<>();

                    // Index 0 holds the "Employee" tag, so rows start at 1. Each row is an array
                    // with the name at 0 and the code at 1, and they are joined as "name - code"
                    // so that json_prepare can split the code back out.
                    for (int index = 1; index < jsonArray.length(); index++) {
                        lv_employee.add(jsonArray.getJSONArray(index).getString(0) + " - " + jsonArray.getJSONArray(index).getString(1));
                    }

                    ArrayAdapter<String> lv_adapter_employee = new ArrayAdapter<String>(getActivity(),
                            android.R.layout.simple_spinner_item, lv_employee);
                    lv_adapter_employee
                            .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                    // A new adapter replaces any earlier list each time an Employee reply arrives.
                    gv_sp_employee_code.setAdapter(lv_adapter_employee);
                }
            }

            else
                Toast.makeText(getActivity(),"No Internet Connection",Toast.LENGTH_SHORT).show();
        }
        catch (JSONException ex){
            ex.printStackTrace();
        }

    }
    /**
     * Wires the three date fields to pickers. The from-date and to-date open their pickers on
     * click or on focus, because the first tap on an unfocused field gives it focus rather than a
     * click.
     */
    private void date_picker() {

        final DatePickerDialog.OnDateSetListener from_date = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                // The picked date goes into the shared calendar, which updateDateLabel then
                // formats.
                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH, monthOfYear);
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                updateDateLabel(gv_til_from_date.getEditText());

                // Picking a from-date is what reveals the to-date field.
                if (gv_til_to_date.getVisibility() == View.GONE)
                gv_til_to_date.setVisibility(View.VISIBLE);

                // If the new from-date is later than the to-date, the to-date is overwritten with
                // the from-date, since myCalendar still holds the from-date. A to-date earlier
                // than the new from-date thus moves up to match it.
                if (gv_til_to_date.getEditText().getText().toString().length()>0) {

                    // The "d-M-y" pattern reads the "dd-MM-yyyy" labels that updateDateLabel
                    // writes. A parse failure is only logged and leaves the to-date as it was.
                    SimpleDateFormat sdf_parse = new SimpleDateFormat("d-M-y", Locale.ENGLISH);
                    try {
                        if(sdf_parse.parse(gv_til_from_date.getEditText().getText().toString()).compareTo(sdf_parse.parse(gv_til_to_date.getEditText().getText().toString()))>0)
                        updateDateLabel(gv_til_to_date.getEditText());

                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        gv_til_from_date.getEditText().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Calendar lv_calendar = Calendar.getInstance();

                // The picker opens on the current from-date if the field holds one. An empty
                // field, or a parse failure, leaves it on today.
                if (gv_til_from_date.getEditText().getText().length()>0){
                    try {
                        lv_calendar.setTime(new SimpleDateFormat("d-M-y",Locale.ENGLISH).parse(gv_til_from_date.getEditText().getText().toString()));
                    }
                    catch (ParseException e) {
                        e.printStackTrace();
                    }
                }

                new DatePickerDialog(getActivity(), from_date,lv_calendar
                        .get(Calendar.YEAR), lv_calendar.get(Calendar.MONTH),
                        lv_calendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        // Does the same as the click listener, but only when focus is gained, not when it is lost.
        gv_til_from_date.getEditText().setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus){
                    Calendar lv_calendar = Calendar.getInstance();

                    if (gv_til_from_date.getEditText().getText().length()>0){
                        try {
                            lv_calendar.setTime(new SimpleDateFormat("d-M-y",Locale.ENGLISH).parse(gv_til_from_date.getEditText().getText().toString()));
                        }
                        catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }

                    new DatePickerDialog(getActivity(), from_date,lv_calendar
                            .get(Calendar.YEAR), lv_calendar.get(Calendar.MONTH),
                            lv_calendar.get(Calendar.DAY_OF_MONTH)).show();
                }
            }
        });

        // The to-date goes through updateToDateLabel, which on API 21 also refuses past dates.
        final DatePickerDialog.OnDateSetListener to_date = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH, monthOfYear);
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                updateToDateLabel(gv_til_to_date.getEditText());

            }
        };

        gv_til_to_date.getEditText().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Calendar lv_calendar = Calendar.getInstance();
                Calendar lv_calendar_limit = Calendar.getInstance();

                try{
                    lv_calendar_limit.setTime(new SimpleDateFormat("d-M-y",Locale.ENGLISH).parse(gv_til_from_date.getEditText().getText().toString()));
                    lv_calendar.setTime(new SimpleDateFormat("d-M-y",Locale.ENGLISH).parse(gv_til_to_date.getEditText().getText().toString()));
                }
                catch (ParseException e) {
                    // An empty from-date fails to parse before the to-date is read, so both
                    // calendars stay at now and the minimum becomes the current moment.
                    e.printStackTrace();
                }

                DatePickerDialog date_dialog = new DatePickerDialog(getActivity(), to_date,lv_calendar
                        .get(Calendar.YEAR), lv_calendar.get(Calendar.MONTH),
                        lv_calendar.get(Calendar.DAY_OF_MONTH));

                // The to-date cannot be picked before the from-date. The from-date is read first,
                // so an empty to-date (which starts the picker at now) leaves that limit in place.
                date_dialog.getDatePicker().setMinDate(lv_calendar_limit.getTime().getTime());

                date_dialog.show();
            }
        });

        gv_til_to_date.getEditText().setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus){
                    Calendar lv_calendar = Calendar.getInstance();
                    Calendar lv_calendar_limit = Calendar.getInstance();

                    try{
                        // Same steps as the click listener above, run when the field gains focus.
                        lv_calendar_limit.setTime(new SimpleDateFormat("d-M-y",Locale.ENGLISH).parse(gv_til_from_date.getEditText().getText().toString()));
                        lv_calendar.setTime(new SimpleDateFormat("d-M-y",Locale.ENGLISH).parse(gv_til_to_date.getEditText().getText().toString()));
                    }
                    catch (ParseException e) {
                        e.printStackTrace();
                    }

                    DatePickerDialog date_dialog = new DatePickerDialog(getActivity(), to_date,lv_calendar
                            .get(Calendar.YEAR), lv_calendar.get(Calendar.MONTH),
                            lv_calendar.get(Calendar.DAY_OF_MONTH));

                    date_dialog.getDatePicker().setMinDate(lv_calendar_limit.getTime().getTime());

                    date_dialog.show();
                }
            }
        });

        final DatePickerDialog.OnDateSetListener payment_date = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH, monthOfYear);
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                updateDateLabel(gv_til_payment_date.getEditText());

            }
        };

        // Opens on myCalendar, so the payment picker starts on the last date picked in any of the
        // three pickers, or on today if none has been picked.
        gv_til_payment_date.getEditText().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                new DatePickerDialog(getActivity(), payment_date,myCalendar
                        .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH)).show();

            }
        });
    }

    private void updateToDateLabel(EditText label) {

        String myFormat = "dd-MM-yyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.ENGLISH);

        // On API 21 a date before today is replaced by today's date
        if (Build.VERSION.SDK_INT == 21) {
            boolean condition = false;

            try {

                // Formatting and then parsing drops the time of day, so the comparison is by whole
                // days and today itself is not counted as before today.
                Date lv_frm_date = sdf.parse(sdf.format(myCalendar.getTime()));
                Date lv_curr_date = sdf.parse(sdf.format(new Date()));

                condition = lv_frm_date.compareTo(lv_curr_date) < 0;

                String lv_error_msg = "Date should not be less than current date";

                if (condition) {
                    // The label gets today's date instead, and the toast explains why.
                    label.setText(sdf.format(new Date()));

                    Toast.makeText(getActivity(), lv_error_msg, Toast.LENGTH_SHORT).show();

                }
                else
                    label.setText(sdf.format(lv_frm_date));

            }
            catch (ParseException e) {
                e.printStackTrace();
            }
        }
        else
            label.setText(sdf.format(myCalendar.getTime()));
    }

    /**
     * Writes myCalendar into the label as day, month and a four-digit year joined by hyphens, the
     * same layout the "d-M-y" parsers read back.
     */
    private void updateDateLabel(EditText label) {

        String myFormat = "dd-MM-yyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);

        label.setText(sdf.format(myCalendar.getTime()));
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }

    /**
     * Asks before discarding. YES closes the whole host activity, and NO just dismisses the
     * dialog.
     */
    public void onBackPressed() {

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder.setMessage("Discard changes?");
        alertDialogBuilder.setPositiveButton("YES",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1) {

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

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case R.id.menu_save:
                // The keyboard is hidden and confirmation requested only after every required
                // field passes validate.
                if (validate()) {
                    hideKeyboard();

                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
                    alertDialogBuilder.setMessage("Do you want to save this details?");
                    alertDialogBuilder.setPositiveButton("Yes",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,int which) {

                                    // Sends under the action given at construction, so one menu
                                    // item covers both Add and Update.
                                    dataSend(type);

                                }
                            });

                    alertDialogBuilder.setNegativeButton("No",new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    AlertDialog alertDialog = alertDialogBuilder.create();
                    alertDialog.show();
                }
                break;

            case R.id.menu_cancel:

                View view = getActivity().getCurrentFocus();
                // The discard dialog is shown only while some view in the activity has focus; with
                // none focused this item does nothing.
                if (view != null) {

                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                            getActivity());
                    alertDialogBuilder.setMessage("Discard changes?");
                    alertDialogBuilder.setPositiveButton("YES",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface arg0, int arg1) {

                                    // Unlike onBackPressed, confirming here clears the form and
                                    // keeps the screen open.
                                    clearForm(gv_ll_linear_layout);
                                }
                            });
                    alertDialogBuilder.setNegativeButton("NO", new DialogInterface.OnClickListener() {


                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });

                    AlertDialog alertDialog = alertDialogBuilder.create();
                    alertDialog.show();
                }

                break;
        }
        // Both handled items still fall through to the superclass, so the method returns its
        // result rather than true.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // This menu supplies the menu_save and menu_cancel ids handled in onOptionsItemSelected.
        inflater.inflate(R.menu.menu_form_save_cancel, menu);
    }
    /**
     * Hides the soft keyboard from whichever view in the host activity currently has focus.
     */
    void hideKeyboard() {
        InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // With no view in focus no keyboard is open.
        if (getActivity().getCurrentFocus() != null)
        inputManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }


}
