/*
 * Provides an Android form for creating a batch, made up of a name, a category, an employee, a
 * start date, weekly days with start and end times, and a set of packages. Categories come from
 * the local database. On creation the fragment sends an "Employee_Package" request through
 * JSON_DATA with itself as delegate, and the reply arriving in getArray fills the employee spinner
 * and the category-to-package map used to draw package checkboxes. Saving validates the form, asks
 * for confirmation, then sends an "Add" request whose value is the JSON built by dataSend. The
 * field type picks which request prepareJsonObject builds, and gv_selected_packages is shared
 * state kept in step by the package checkbox listeners.
 */
package com.branovex.client;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.branovex.client.Library.CustomDatePicker;
import com.branovex.client.Library.DatabaseOperations;
import com.branovex.client.Library.JSON_DATA;
import com.branovex.client.Library.TextFilter;
import com.branovex.client.util.JSONParser;
import com.branovex.client.util.notification_generator;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements JSONParser so that the JSON_DATA request can hand its reply back to getArray on this
 * fragment.
 */
public class AddBatchFragment extends Fragment implements JSONParser {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * These two literals are the values of type that the switch in prepareJsonObject matches, next
     * to the extra "Employee" case.
     */
    private final String ADD = "add";
    private final String UPDATE = "update";


    /**
     * Holds the first fragment argument; the code shown only stores it.
     */
    private String gv_type;
    /**
     * Holds the category part of the second argument; an empty value means the user picks the
     * category freely and a successful save simply finishes the activity.
     */
    private String gv_category = "";
    /**
     * Holds the package name given after the colon in the second argument; when it is empty no
     * package is preset or locked.
     */
    private String gv_package = "";

    Calendar myCalendar = null;

    JSON_DATA gv_conn;

    DatabaseOperations gv_dop;
    ProgressDialog gv_pdialog;
    SharedPreferences gv_shared_prefrences;
    String data = "";
    /**
     * Selects the request kind in prepareJsonObject; onCreate overwrites the "add" start value
     * with "Employee" before the first request is sent.
     */
    String type = "add";
    String gv_aid = "";
    /**
     * Maps each category name to a JSONArray of its package names; it stays empty until the
     * Employee_Package reply arrives.
     */
    JSONObject gv_packages = new JSONObject();
    /**
     * Lists the package names currently chosen; it is sent as batch_packagelist and must be
     * non-empty for validate to pass.
     */
    JSONArray gv_selected_packages = new JSONArray();
    ViewGroup gv_ll_linear_layout;
    LinearLayout gv_ll_sunday, gv_ll_monday, gv_ll_tuesday, gv_ll_wednesday, gv_ll_thursday, gv_ll_friday, gv_ll_saturday, gv_ll_package_list;
    TextInputLayout gv_til_mon_from_time, gv_til_tue_from_time, gv_til_wed_from_time, gv_til_thu_from_time, gv_til_fri_from_time, gv_til_sat_from_time, gv_til_sun_from_time, gv_til_mon_till_time, gv_til_tue_till_time, gv_til_wed_till_time, gv_til_thu_till_time, gv_til_fri_till_time, gv_til_sat_till_time, gv_til_sun_till_time;
    TextInputLayout gv_til_batch_name, gv_til_date;
    Spinner gv_sp_category, gv_sp_employee;
    CheckBox gv_cb_sun, gv_cb_tue, gv_cb_mon, gv_cb_wed, gv_cb_thu, gv_cb_fri, gv_cb_sat;

    public AddBatchFragment() {
        // Required empty public constructor
    }


    /**
     * Packs param1 (stored as gv_type) and a "category:package" string (param2) into the arguments
     * bundle that onCreate reads.
     */
    public static AddBatchFragment newInstance(String param1, String param2) {
        AddBatchFragment fragment = new AddBatchFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            gv_type = getArguments().getString(ARG_PARAM1);
            gv_category = getArguments().getString(ARG_PARAM2);
            // argument format is "category:package"
            String[] text = gv_category.split(":");
            // For example, "Yoga:Basic" splits into category "Yoga" and package "Basic", while
            // "Yoga" alone gives one element and leaves gv_package as "".
            if (text.length > 1)
                gv_package = text[1];
            Log.e("Batch", gv_package);
            gv_category = text[0];
            Log.e("Batch", gv_category);
        }
        // The account id and branch are read from this private preferences file, and "0" is used
        // when either key is absent.
        gv_shared_prefrences = getActivity().getSharedPreferences("client_waev_login", Context.MODE_PRIVATE);
        gv_aid = gv_shared_prefrences.getString("AID", "0");
        // The fetch runs in onCreate, before onCreateView builds the views, which works only
        // because the Employee branch never calls dataSend or touches a view.
        type = "Employee";
        prepareJsonObject();
        // Without this flag onCreateOptionsMenu is not called, and the save and cancel items never
        // appear.
        setHasOptionsMenu(true);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // initialize has to run before data_set, because data_set uses the spinners, the text
        // fields and the gv_dop it creates.
        View rootView = inflater.inflate(R.layout.fragment_add_batch, container, false);
        myCalendar = Calendar.getInstance();
        initialize(rootView);
        data_set();
        checkbox_click_listener(gv_cb_sun, gv_ll_sunday);
        checkbox_click_listener(gv_cb_mon, gv_ll_monday);
        checkbox_click_listener(gv_cb_tue, gv_ll_tuesday);
        checkbox_click_listener(gv_cb_wed, gv_ll_wednesday);
        checkbox_click_listener(gv_cb_thu, gv_ll_thursday);
        checkbox_click_listener(gv_cb_fri, gv_ll_friday);
        checkbox_click_listener(gv_cb_sat, gv_ll_saturday);

        // Changing category empties the package selection before rebuilding the boxes, so packages
        // picked under another category are not carried over.
        gv_sp_category.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                gv_selected_packages = new JSONArray();
                fill_package_list();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        return rootView;
    }

    /**
     * Shows the day's time row while its box is checked and removes it from layout (GONE) when
     * unchecked; the row's starting visibility comes from the layout.
     */
    void checkbox_click_listener(CheckBox lv_cb, final LinearLayout lv_ll) {
        lv_cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    lv_ll.setVisibility(View.VISIBLE);
                } else {
                    lv_ll.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Fills the category spinner from the first column of the database cursor, then sets defaults
     * and picker listeners on every time field and the date field.
     */
    public void data_set() {
        Cursor lv_category = gv_dop.getInformationPackageCategory(gv_dop);
        ArrayList<String> lv_pc = new ArrayList<String>();

        // An empty category table, as before any sync, gives an empty list.
        if (lv_category.moveToFirst()) {
            do {
                lv_pc.add(lv_category.getString(0));
            } while (lv_category.moveToNext());
        }
        lv_category.close();
        ArrayAdapter<String> lv_adapter_pc = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, lv_pc);
        lv_adapter_pc.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        gv_sp_category.setAdapter(lv_adapter_pc);

        // When a category was passed in, the spinner is moved to it and disabled, so the batch
        // stays in that category.
        if (!(gv_category.equals(""))) {
            gv_sp_category.setSelection(lv_pc.indexOf(gv_category));
            gv_sp_category.setEnabled(false);
            Log.e("bbbb", gv_category.toString());
        }

        // Each of the 14 time fields starts at "11:00", so a newly checked day already holds both
        // a start and an end value.
        gv_til_mon_from_time.getEditText().setText("11:00");
        gv_til_tue_from_time.getEditText().setText("11:00");
        gv_til_wed_from_time.getEditText().setText("11:00");
        gv_til_thu_from_time.getEditText().setText("11:00");
        gv_til_fri_from_time.getEditText().setText("11:00");
        gv_til_sat_from_time.getEditText().setText("11:00");
        gv_til_sun_from_time.getEditText().setText("11:00");
        gv_til_mon_till_time.getEditText().setText("11:00");
        gv_til_tue_till_time.getEditText().setText("11:00");
        gv_til_wed_till_time.getEditText().setText("11:00");
        gv_til_thu_till_time.getEditText().setText("11:00");
        gv_til_fri_till_time.getEditText().setText("11:00");
        gv_til_sat_till_time.getEditText().setText("11:00");
        gv_til_sun_till_time.getEditText().setText("11:00");

        // The fields were made TYPE_NULL in initialize, so these listeners are the only way a user
        // changes a time.
        new CustomDatePicker().timeListener(gv_til_mon_from_time.getEditText(), getActivity());
        new CustomDatePicker().timeListener(gv_til_tue_from_time.getEditText(), getActivity());
        new CustomDatePicker().timeListener(gv_til_wed_from_time.getEditText(), getActivity());
        new CustomDatePicker().timeListener(gv_til_thu_from_time.getEditText(), getActivity());
        new CustomDatePicker().timeListener(gv_til_fri_from_time.getEditText(), getActivity());
        new CustomDatePicker().timeListener(gv_til_sat_from_time.getEditText(), getActivity());
        new CustomDatePicker().timeListener(gv_til_sun_from_time.getEditText(), getActivity());
        new CustomDatePicker().timeListener(gv_til_mon_till_time.getEditText(), getActivity());
        new CustomDatePicker().timeListener(gv_til_tue_till_time.getEditText(), getActivity());
        new CustomDatePicker().timeListener(gv_til_wed_till_time.getEditText(), getActivity());
        new CustomDatePicker().timeListener(gv_til_thu_till_time.getEditText(), getActivity());
        new CustomDatePicker().timeListener(gv_til_fri_till_time.getEditText(), getActivity());
        new CustomDatePicker().timeListener(gv_til_sat_till_time.getEditText(), getActivity());
        new CustomDatePicker().timeListener(gv_til_sun_till_time.getEditText(), getActivity());

        date_picker();
    }

    /**
     * Builds the form payload. Key day1 to day7 stands for Monday to Sunday, and an unchecked day
     * sends only "select" with no _start or _end keys.
     */
    public JSONObject dataSend() {
        JSONObject data_send = new JSONObject();

        try {
            data_send.put("batch_code", gv_til_batch_name.getEditText().getText().toString());
            if (gv_sp_category.getSelectedItem() != null)
                data_send.put("category", gv_sp_category.getSelectedItem().toString());
            data_send.put("start_date", gv_til_date.getEditText().getText().toString());
            if (gv_sp_employee.getSelectedItem() != null)
                data_send.put("employee", gv_sp_employee.getSelectedItem().toString());
            // For example, with only Monday and Friday checked the result has day1 "Mon" with
            // day1_start and day1_end, day5 "Fri" with its two times, and "select" for day2, day3,
            // day4, day6 and day7.
            if (gv_cb_mon.isChecked()) {
                data_send.put("day1", "Mon");
                data_send.put("day1_start", gv_til_mon_from_time.getEditText().getText().toString());
                data_send.put("day1_end", gv_til_mon_till_time.getEditText().getText().toString());
            } else {
                data_send.put("day1", "select");
            }
            if (gv_cb_tue.isChecked()) {
                data_send.put("day2", "Tue");
                data_send.put("day2_start", gv_til_tue_from_time.getEditText().getText().toString());
                data_send.put("day2_end", gv_til_tue_till_time.getEditText().getText().toString());
            } else {
                data_send.put("day2", "select");
            }
            if (gv_cb_wed.isChecked()) {
                data_send.put("day3", "Wed");
                data_send.put("day3_start", gv_til_wed_from_time.getEditText().getText().toString());
                data_send.put("day3_end", gv_til_wed_till_time.getEditText().getText().toString());
            } else {
                data_send.put("day3", "select");
            }
            if (gv_cb_thu.isChecked()) {
                data_send.put("day4", "Thu");
                data_send.put("day4_start", gv_til_thu_from_time.getEditText().getText().toString());
                data_send.put("day4_end", gv_til_thu_till_time.getEditText().getText().toString());
            } else {
                data_send.put("day4", "select");
            }
            if (gv_cb_fri.isChecked()) {
                data_send.put("day5", "Fri");
                data_send.put("day5_start", gv_til_fri_from_time.getEditText().getText().toString());
                data_send.put("day5_end", gv_til_fri_till_time.getEditText().getText().toString());
            } else {
                data_send.put("day5", "select");
            }
            if (gv_cb_sat.isChecked()) {
                data_send.put("day6", "Sat");
                data_send.put("day6_start", gv_til_sat_from_time.getEditText().getText().toString());
                data_send.put("day6_end", gv_til_sat_till_time.getEditText().getText().toString());
            } else {
                data_send.put("day6", "select");
            }
            if (gv_cb_sun.isChecked()) {
                data_send.put("day7", "Sun");
                data_send.put("day7_start", gv_til_sun_from_time.getEditText().getText().toString());
                data_send.put("day7_end", gv_til_sun_till_time.getEditText().getText().toString());
            } else {
                data_send.put("day7", "select");
            }
            // The selection array is embedded as a JSON array, not a string, inside this object;
            // prepareJsonObject later turns the whole object into a string for "value".
            data_send.put("batch_packagelist", gv_selected_packages);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data_send;
    }

    /**
     * Each call creates a new progress dialog, builds the request envelope, starts JSON_DATA and
     * shows the dialog, which getArray dismisses when the reply arrives.
     */
    JSONObject prepareJsonObject() {
        gv_pdialog = new ProgressDialog(getActivity());
        gv_pdialog.setMessage("Please Wait...");
        gv_pdialog.setCancelable(false);
        // Math.random() is in [0, 1), so the ceiling gives 0 to 100; for example 0.4237 becomes
        // 42.37, which rounds up to 43.
        int lv_random = (int) Math.ceil(Math.random() * 100);
        notification_generator gv_notify = new notification_generator();
        int lv_notify_data = gv_notify.notification(lv_random);

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("Random", lv_random + "");
            jsonObject.put("notify_type", lv_notify_data + "");
            jsonObject.put("AID", gv_aid);
            jsonObject.put("Type", "Batch");
            jsonObject.put("Branch", gv_shared_prefrences.getString("Branch", "0"));
            // If type matches none of the cases, the envelope has no SubType or value and the
            // dialog has no title, but it is still sent.
            switch (type) {
                case ADD:
                    gv_pdialog.setTitle("Saving");
                    jsonObject.put("SubType", "Add");
                    jsonObject.put("value", dataSend().toString());
                    break;
                case UPDATE:
                    gv_pdialog.setTitle("Updating");
                    jsonObject.put("SubType", "Update");
                    jsonObject.put("value", dataSend().toString());
                    break;
                case "Employee":
                    gv_pdialog.setTitle("Fetching Data");
                    jsonObject.put("SubType", "Employee_Package");
                    break;
            }
            Log.e("AddBatchFragment", "Data Send : " + jsonObject.toString());
            gv_conn = new JSON_DATA(getActivity());
            gv_conn.delegate = this;
            // The delegate has to be set before execute so that the reply can reach getArray.
            gv_conn.execute(jsonObject);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        gv_pdialog.show();
        return jsonObject;
    }

    private void date_picker() {
        new CustomDatePicker().updateDateLabel(gv_til_date.getEditText(), Calendar.getInstance(), false, false, false, getActivity());
        new CustomDatePicker().dateListener(gv_til_date.getEditText(), getActivity(), false, false, false);
    }

    /**
     * Runs every check rather than stopping at the first failure, so several toasts can appear at
     * once, and returns true only when none of them cleared the flag.
     */
    public boolean validate() {
        boolean flag = true;
        if (gv_til_batch_name.getEditText().getText().toString().equals("")) {
            gv_til_batch_name.setError("Please enter batch name");
            gv_til_batch_name.requestFocus();
            flag = false;
        } else {
            // Removes an error left over from an earlier failed attempt once the name is filled
            // in.
            gv_til_batch_name.setErrorEnabled(false);
        }
        if (gv_selected_packages.length() <= 0) {
            flag = false;
            Toast.makeText(getActivity(), "No Package Selected", Toast.LENGTH_SHORT).show();
        }

        if (!gv_cb_mon.isChecked() && !gv_cb_tue.isChecked() && !gv_cb_wed.isChecked() && !gv_cb_thu.isChecked() && !gv_cb_fri.isChecked() && !gv_cb_sat.isChecked() && !gv_cb_sun.isChecked()) {
            Toast.makeText(getActivity(), "No Days Selected", Toast.LENGTH_LONG).show();
            flag = false;
        }
        // The three arrays follow the same Monday-to-Sunday order, so index i pairs a day box with
        // its own from and till fields.
        CheckBox[] cb_day = {gv_cb_mon, gv_cb_tue, gv_cb_wed, gv_cb_thu, gv_cb_fri, gv_cb_sat, gv_cb_sun};
        TextInputLayout[] from_time = {gv_til_mon_from_time, gv_til_tue_from_time, gv_til_wed_from_time, gv_til_thu_from_time, gv_til_fri_from_time, gv_til_sat_from_time, gv_til_sun_from_time};
        TextInputLayout[] to_time = {gv_til_mon_till_time, gv_til_tue_till_time, gv_til_wed_till_time, gv_til_thu_till_time, gv_til_fri_till_time, gv_til_sat_till_time, gv_til_sun_till_time};
        for (int i = 0; i < cb_day.length; i++) {
            if (cb_day[i].isChecked()) {
                if (from_time[i].getEditText().getText().toString().isEmpty() && to_time[i].getEditText().getText().toString().isEmpty()) {
                    Toast.makeText(getActivity(), "Select time", Toast.LENGTH_LONG).show();
                    flag = false;
                }
            }
        }

        return flag;
    }

    /**
     * Looks up every view, blocks keyboard input on the time and date fields and creates gv_dop,
     * which data_set needs straight afterwards.
     */
    public void initialize(View view) {
        gv_sp_category = (Spinner) view.findViewById(R.id.sp_batch_category);

        gv_sp_employee = (Spinner) view.findViewById(R.id.sp_employee);

        gv_til_batch_name = (TextInputLayout) view.findViewById(R.id.til_batch_name);
        TextFilter.textfilter(gv_til_batch_name.getEditText(), true, false, 50, false, false, "");

        gv_til_mon_from_time = (TextInputLayout) view.findViewById(R.id.tl_monfromtime);
        // InputType.TYPE_NULL stops the soft keyboard from editing the field, so values enter only
        // through the picker listeners.
        gv_til_mon_from_time.getEditText().setInputType(InputType.TYPE_NULL);

        gv_til_mon_till_time = (TextInputLayout) view.findViewById(R.id.tl_montiltime);
        gv_til_mon_till_time.getEditText().setInputType(InputType.TYPE_NULL);

        gv_til_tue_from_time = (TextInputLayout) view.findViewById(R.id.tl_tuefromtime);
        gv_til_tue_from_time.getEditText().setInputType(InputType.TYPE_NULL);


        gv_til_tue_till_time = (TextInputLayout) view.findViewById(R.id.tl_tuetiltime);
        gv_til_tue_till_time.getEditText().setInputType(InputType.TYPE_NULL);


        gv_til_wed_from_time = (TextInputLayout) view.findViewById(R.id.tl_wedfromtime);
        gv_til_wed_from_time.getEditText().setInputType(InputType.TYPE_NULL);

        gv_til_wed_till_time = (TextInputLayout) view.findViewById(R.id.tl_wedtiltime);
        gv_til_wed_till_time.getEditText().setInputType(InputType.TYPE_NULL);

        gv_til_thu_from_time = (TextInputLayout) view.findViewById(R.id.tl_thufromtime);
        gv_til_thu_from_time.getEditText().setInputType(InputType.TYPE_NULL);

        gv_til_thu_till_time = (TextInputLayout) view.findViewById(R.id.tl_thutiltime);
        gv_til_thu_till_time.getEditText().setInputType(InputType.TYPE_NULL);

        gv_til_fri_from_time = (TextInputLayout) view.findViewById(R.id.tl_frifromtime);
        gv_til_fri_from_time.getEditText().setInputType(InputType.TYPE_NULL);


        gv_til_fri_till_time = (TextInputLayout) view.findViewById(R.id.tl_fritiltime);
        gv_til_fri_till_time.getEditText().setInputType(InputType.TYPE_NULL);


        gv_til_sat_from_time = (TextInputLayout) view.findViewById(R.id.tl_satfromtime);
        gv_til_sat_from_time.getEditText().setInputType(InputType.TYPE_NULL);
        gv_til_sat_till_time = (TextInputLayout) view.findViewById(R.id.tl_sattiltime);
        gv_til_sat_till_time.getEditText().setInputType(InputType.TYPE_NULL);

        gv_til_sun_from_time = (TextInputLayout) view.findViewById(R.id.tl_sunfromtime);
        gv_til_sun_from_time.getEditText().setInputType(InputType.TYPE_NULL);

        gv_til_sun_till_time = (TextInputLayout) view.findViewById(R.id.tl_suntiltime);
        gv_til_sun_till_time.getEditText().setInputType(InputType.TYPE_NULL);

        gv_cb_sun = (CheckBox) view.findViewById(R.id.cb_sunday);
        gv_cb_mon = (CheckBox) view.findViewById(R.id.cb_monday);
        gv_cb_tue = (CheckBox) view.findViewById(R.id.cb_tuesday);
        gv_cb_wed = (CheckBox) view.findViewById(R.id.cb_wednesday);
        gv_cb_thu = (CheckBox) view.findViewById(R.id.cb_thursday);
        gv_cb_fri = (CheckBox) view.findViewById(R.id.cb_friday);
        gv_cb_sat = (CheckBox) view.findViewById(R.id.cb_saturday);


        gv_til_date = (TextInputLayout) view.findViewById(R.id.til_date);
        gv_til_date.getEditText().setInputType(InputType.TYPE_NULL);


        gv_ll_linear_layout = (LinearLayout) view.findViewById(R.id.ll_linear_layout);

        gv_dop = new DatabaseOperations(getActivity());

        gv_ll_sunday = (LinearLayout) view.findViewById(R.id.ll_sunday);
        gv_ll_monday = (LinearLayout) view.findViewById(R.id.ll_monday);
        gv_ll_tuesday = (LinearLayout) view.findViewById(R.id.ll_tuesday);
        gv_ll_wednesday = (LinearLayout) view.findViewById(R.id.ll_wednesday);
        gv_ll_thursday = (LinearLayout) view.findViewById(R.id.ll_thursday);
        gv_ll_friday = (LinearLayout) view.findViewById(R.id.ll_friday);
        gv_ll_saturday = (LinearLayout) view.findViewById(R.id.ll_saturday);
        gv_ll_package_list = (LinearLayout) view.findViewById(R.id.ll_package_list);
    }

    /**
     * Walks the view tree depth first, blanking every TextInputLayout field and unchecking every
     * CheckBox it reaches.
     */
    private void clearForm(ViewGroup group) {
        int count = group.getChildCount();
        for (int i = 0; i < count; i++) {
            View view = group.getChildAt(i);

            if (view instanceof TextInputLayout) {
                ((TextInputLayout) view).getEditText().setText("");
            }

            if (view instanceof CheckBox) {
                ((CheckBox) view).setChecked(false);
            }

            // Recursion reaches views nested inside inner layouts; childless groups are skipped
            // because they hold nothing to clear.
            if (view instanceof ViewGroup && ((ViewGroup) view).getChildCount() > 0)
                clearForm((ViewGroup) view);
        }


    }

    /**
     * Handles both kinds of reply. Element 0 is either "404", the "Employee_Package" tag, or a
     * save status code.
     */
    @Override
    public void getArray(JSONArray jsonArray) {
        gv_pdialog.dismiss();
        try {
            Log.e("AddBatchFragment", "Received Data : " + jsonArray.toString());
            if (jsonArray.getString(0).equals("404")) {
                Toast.makeText(getActivity(), "No Internet Connection", Toast.LENGTH_SHORT).show();
            } else {

                // In a fetch reply, element 1 is an array of employee names and element 2 is the
                // object of category names mapped to package arrays.
                if (jsonArray.getString(0).equals("Employee_Package")) {
                    gv_packages = jsonArray.getJSONObject(2);
                    // Redraws the package boxes because the category spinner may have been
                    // populated before this map arrived.
                    fill_package_list();

                    ArrayList<String> lv_employee = new ArrayList<String>();
                    for (int i = 0; i < jsonArray.getJSONArray(1).length(); i++) {
                        lv_employee.add(jsonArray.getJSONArray(1).getString(i));
                    }

                    ArrayAdapter<String> lv_adapter_employee = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, lv_employee);
                    lv_adapter_employee.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    gv_sp_employee.setAdapter(lv_adapter_employee);
                } else {
                    // "1" means the batch was created, "2" means duplicate data and "0" means an
                    // insert error; only "0" leaves the form open so the user can try again.
                    if (jsonArray.getString(0).equals("1"))
                        Toast.makeText(getActivity(), "Batch created", Toast.LENGTH_LONG).show();
                    if (jsonArray.getString(0).equals("2"))
                        Toast.makeText(getActivity(), "Duplicate data", Toast.LENGTH_LONG).show();
                    if (jsonArray.getString(0).equals("0"))
                        Toast.makeText(getActivity(), "Error inserting data", Toast.LENGTH_LONG).show();

                    switch (jsonArray.getString(0)) {
                        case "1":
                        case "2":
                            // With no category argument the activity just finishes; otherwise
                            // return_value(1) hands the batch name back to the caller before
                            // finishing.
                            if(gv_category.equals("")) {
                                getActivity().finish();
                            } else{
                                return_value(1);
                            }
                            break;
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the package checkboxes for the selected category. When no category is selected, or
     * that category has no key in gv_packages, a "No Package Found" label is shown instead. This
     * includes the time before the fetch reply arrives.
     */
    private void fill_package_list() {
        try {
            // Old boxes are dropped on every call, so repeated calls never stack up duplicate
            // rows.
            gv_ll_package_list.removeAllViews();
            if (gv_packages.has(String.valueOf(gv_sp_category.getSelectedItem()))) {
                for (int i = 0; i < gv_packages.getJSONArray(gv_sp_category.getSelectedItem().toString()).length(); i++) {
                    final CheckBox chk = new CheckBox(getActivity());
                    chk.setText(gv_packages.getJSONArray(gv_sp_category.getSelectedItem().toString()).getString(i));
                    // The preset package is disabled so it cannot be unchecked by hand, and it is
                    // added to the selection as soon as its box is built.
                    if (gv_package.length() > 0) {
                        if (chk.getText().toString().equals(gv_package)) {
                            chk.setEnabled(false);
                            chk.setTextColor(Color.BLACK);
                            gv_selected_packages.put(gv_packages.getJSONArray(gv_sp_category.getSelectedItem().toString()).getString(i));
                        } else chk.setEnabled(true);
                    }
                    gv_ll_package_list.addView(chk);

                    final int final_i = i;
                    Log.e("Batch Fragment", "Step 1 Array : " + gv_selected_packages.toString());
                    // The listener reads the spinner's current category when it fires and uses
                    // final_i to fetch the package name.
                    chk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            try {
                                if (isChecked) {
                                    put_json_data(gv_packages.getJSONArray(gv_sp_category.getSelectedItem().toString()).getString(final_i));
                                    Log.e("Batch Fragment", "Step 2 Array : " + gv_selected_packages.toString());
                                } else {
                                    remove_json_data(gv_packages.getJSONArray(gv_sp_category.getSelectedItem().toString()).getString(final_i));
                                    Log.e("Batch Fragment", "Step 3 Array : " + gv_selected_packages.toString());
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    Log.e("Batch Fragment", "Step 4 Array : " + gv_selected_packages.toString());

                    // The listener is attached before this call, so setChecked(true) fires it and
                    // put_json_data runs; its duplicate check keeps a preset package from being
                    // listed twice, so ["Basic"] stays ["Basic"].
                    if (hasPackage(gv_packages.getJSONArray(gv_sp_category.getSelectedItem().toString()).getString(i))) {
                        chk.setChecked(true);
                    } else chk.setChecked(false);
                }
            } else {
                TextView tv = new TextView(getActivity());
                tv.setText("No Package Found");
                tv.setTextColor(Color.BLACK);
                gv_ll_package_list.addView(tv);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Appends the name only when no equal entry exists, which keeps the selection free of
     * duplicates however often a box is checked.
     */
    private void put_json_data(String pakage) throws JSONException {
        boolean do_put = true;
        int count = gv_selected_packages.length();
        for (int i = 0; i < count; i++) {
            if (gv_selected_packages.getString(i).equals(pakage)) do_put = false;
        }
        if (do_put) {
            gv_selected_packages.put(pakage);
        }
    }

    /**
     * Builds a new array without any entry equal to the name; for example, ["A","B","A"] with "A"
     * removed gives ["B"].
     */
    private void remove_json_data(String pakage) throws JSONException {
        JSONArray temp = new JSONArray();
        int count = gv_selected_packages.length();
        for (int i = 0; i < count; i++) {
            if (!gv_selected_packages.getString(i).equals(pakage)) {
                temp.put(gv_selected_packages.getString(i));
            }
        }
        // The field is replaced with a freshly parsed array, so it points to a new instance.
        gv_selected_packages = new JSONArray(temp.toString());
        Log.e("AddBatchFragment", "Package Removed from list array remaining is: " + gv_selected_packages.toString());
    }

    /**
     * Linear scan used by fill_package_list to restore check marks for names still selected.
     */
    private boolean hasPackage(String pakage_name) throws JSONException {
        boolean flag = false;
        for (int i = 0; i < gv_selected_packages.length(); i++) {
            if (gv_selected_packages.getString(i).equals(pakage_name)) flag = true;
        }
        return flag;
    }


    /**
     * The result code REQUEST_BATCH carries the batch name under "Batch" when called_form is 1, and "" otherwise.
     * The activity then finishes.
     */
    public void return_value(int called_form) {
        Intent lv_intent = new Intent();
        if (called_form == 1)
            lv_intent.putExtra("Batch", gv_til_batch_name.getEditText().getText().toString());
        else lv_intent.putExtra("Batch", "");
        // The result is set before finish so that the calling activity receives it.
        getActivity().setResult(fragment_order.REQUEST_BATCH, lv_intent);
        getActivity().finish();
    }

    /**
     * Adds the save and cancel items handled in onOptionsItemSelected.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_form_save_cancel, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }

    /**
     * Not a Fragment callback, so it runs only when some code calls it directly; YES finishes the
     * activity and discards the form.
     */
    public void onBackPressed() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());

        // set dialog message
        alertDialogBuilder
                .setMessage("Discard changes?")
                .setPositiveButton("YES", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        getActivity().finish();
                    }
                })
                .setNegativeButton("NO", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                    }
                });

        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();

        // show it
        alertDialog.show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            // The keyboard is hidden only after validation passes, and nothing is sent until the
            // user confirms.
            case R.id.menu_save:
                if (validate()) {
                    View view = getActivity().getCurrentFocus();
                    if (view != null) {
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());

                    alertDialogBuilder.setMessage("Do you want to save this details?");
                    alertDialogBuilder.setPositiveButton("Yes",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface arg0, int arg1) {
                                    // type must be set to ADD before prepareJsonObject, because
                                    // that switch is what makes the envelope carry the dataSend
                                    // payload.
                                    type = ADD;
                                    prepareJsonObject();
                                }
                            });

                    alertDialogBuilder.setNegativeButton("No",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface arg0, int arg1) {
                                }
                            });

                    AlertDialog alertDialog = alertDialogBuilder.create();
                    alertDialog.show();
                }
                break;
            case R.id.menu_cancel:
                View view = getActivity().getCurrentFocus();
                if (view != null) {
                    InputMethodManager imm = (InputMethodManager) getActivity().
                            getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());

                alertDialogBuilder
                        .setMessage("Discard changes?")
                        .setPositiveButton("YES", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Blanks the fields and unchecks the boxes inside the form layout;
                                // unchecking a day or package box through clearForm fires that
                                // box's listener just as a tap would.
                                clearForm(gv_ll_linear_layout);
                            }
                        })
                        .setNegativeButton("NO", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        });

                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();
                break;
            default:
                break;
        }

        // Save and cancel are not reported as consumed here, so the call falls through to the
        // superclass result.
        return super.onOptionsItemSelected(item);
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
