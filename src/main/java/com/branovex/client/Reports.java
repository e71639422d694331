/*
 * Builds a report request form: a report-type spinner, a filter spinner whose choices depend on
 * that type, a from/to date range with pickers, an employee spinner and one checkbox per branch.
 * When the view is created it sends an employee_list request through JSON_DATA, with this fragment
 * as delegate, and shows a progress dialog that getArray dismisses. getArray fills the employee
 * spinner, and on a follow_up reply the type spinner, and it adds the branch checkboxes. The
 * Generate button needs at least one checked branch; it then hides the form, shows the chart tabs
 * and pager, and passes a JSON request to Pager. The edit menu item brings the form back. gv_emp
 * is shared between getArray and onButtonClick, and myCalendar between the date listeners and the
 * label updaters.
 */
package com.branovex.client;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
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
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.branovex.client.Library.CustomDatePicker;
import com.branovex.client.Library.JSON_DATA;
import com.branovex.client.util.JSONParser;
import com.branovex.client.util.notification_generator;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements JSONParser; connect_server sets this instance as the delegate of its JSON_DATA
 * request, and getArray is the interface method that handles the parsed array.
 */
public class Reports extends Fragment implements JSONParser {
    ScrollView gv_sv;
    /**
     * Argument keys under which newInstance stores its two strings.
     */
    public static final String ACTION = "Action";
    public static final String ID = "ID";

    LinearLayout gv_layout, ll_branch;
    ProgressDialog gv_pdialog;
    Spinner gv_sp_type, gv_sp_for_emp, gv_sp_filter;
    /**
     * Rows of [key, label], seeded with one follow-up row in initialize and replaced by the list
     * in a follow_up reply.
     */
    JSONArray gv_ja_type;
    EditText gv_et_from_date, gv_et_to_date;
    TextInputLayout gv_til_from_date, gv_til_to_date;
    Button gv_bt_generate;
    TextView gv_tv_for_emp;
    MenuItem gv_menu_edit;
    LinearLayout ll_layout;
    /**
     * The date last picked in either dialog; onDateSet writes it and updateFromLabel and
     * updateToLabel format it, so both date fields share this one calendar. Null until
     * onCreateView runs.
     */
    Calendar myCalendar = null;
    /**
     * Employee rows from the employee_list reply, kept in the same order as the employee spinner's
     * items so that a spinner position indexes the matching row.
     */
    JSONArray gv_emp = new JSONArray();
    ArrayAdapter<String> gv_adapter_report_type, gv_adapter_balance_report;
    List<String> gv_report_filter = new ArrayList<>();
    List<String> gv_balance_filter = new ArrayList<>();
    private TabLayout tabLayout;
    private ViewPager viewPager;

    /**
     * Stores param1 under ACTION and param2 under ID in the new fragment's arguments bundle.
     */
    public static Reports newInstance(String param1, String param2) {
        Reports fragment = new Reports();
        Bundle args = new Bundle();
        args.putString(ACTION, param1);
        args.putString(ID, param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The order matters: initialize must find the views before date_picker and the listeners use
     * them, and myCalendar must exist before any date dialog can call back.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.fragment_report, container, false);
        myCalendar = Calendar.getInstance();
        setHasOptionsMenu(true);
        initialize(view);
        setDefault();
        date_picker();
        // The progress dialog shown here is dismissed in getArray when the reply is handled.
        connect_server();
        LockableViewPager lockableViewPager = new LockableViewPager(getActivity());
        lockableViewPager.setSwipeable(false);

        // Pager is later built with tabLayout.getTabCount(), so its page count follows the two
        // tabs added here.
        tabLayout.addTab(tabLayout.newTab().setText("PieChart"));
        tabLayout.addTab(tabLayout.newTab().setText("BarChart"));
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

        // Chooses by display label. "Balance Report" hides the employee label and spinner and
        // offers Both/EMI/Balance, while "Follow up" shows them and offers the four follow-up
        // filters. Any other label leaves visibility and the filter adapter as they were. The
        // labels come from index 1 of each row in a follow_up reply.
        gv_sp_type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (gv_sp_type.getSelectedItem().toString().equals("Balance Report")) {
                    Log.e("Reports", "in balance report");
                    gv_tv_for_emp.setVisibility(View.GONE);
                    gv_sp_for_emp.setVisibility(View.GONE);
                    gv_sp_filter.setAdapter(gv_adapter_balance_report);
                } else if (gv_sp_type.getSelectedItem().toString().equals("Follow up")) {
                    Log.e("Reports", "in follow up");
                    gv_tv_for_emp.setVisibility(View.VISIBLE);
                    gv_sp_for_emp.setVisibility(View.VISIBLE);
                    gv_sp_filter.setAdapter(gv_adapter_report_type);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Tab taps move the pager to the same index; the page-change listener added in initialize
        // moves the tab indicator the other way.
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        return view;
    }


    /**
     * The strings added here are sent as the Filter value in onButtonClick, so they must match
     * what the server expects. The first list is for follow-up reports and the second for balance
     * reports.
     */
    private void setDefault() {
        gv_report_filter.add("Status");
        gv_report_filter.add("Conversion");
        gv_report_filter.add("Type");
        gv_report_filter.add("Attended/Missed");

        gv_balance_filter.add("Both");
        gv_balance_filter.add("EMI");
        gv_balance_filter.add("Balance");

        gv_adapter_report_type = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, gv_report_filter);
        gv_adapter_report_type.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        gv_adapter_balance_report = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, gv_balance_filter);
        gv_adapter_balance_report.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }

    /**
     * Sends the first request, asking for the employee list. It includes AID and Branch from the
     * login preferences, each defaulting to "0" when absent.
     */
    private void connect_server() {
        gv_pdialog = new ProgressDialog(getActivity());
        gv_pdialog.setMessage("Please Wait...");
        gv_pdialog.setCancelable(false);

        JSON_DATA con = new JSON_DATA(getActivity());
        con.delegate = this;

        double rand = Math.random();
        // ceil of a value in [0, 100) gives 1 to 100 for any draw above zero; for example 0.374
        // gives 37.4, which rounds up to 38. The result is also passed to notification_generator
        // to get notify_type.
        int random = (int) (Math.ceil(rand * 100));

        notification_generator notify = new notification_generator();
        int notify_data = notify.notification(random);
        SharedPreferences prf = getActivity().getSharedPreferences("client_waev_login", getActivity().MODE_PRIVATE);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("Random", "" + random);
            jsonObject.put("notify_type", "" + notify_data);
            jsonObject.put("AID", prf.getString("AID", "0"));
            jsonObject.put("Branch", prf.getString("Branch", "0"));
            jsonObject.put("Type", "Report");
            jsonObject.put("Action", "employee_list");
            jsonObject.put("Filter", "Type");
            Log.e("jsonobject",jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The dialog is not cancelable, so it stays until getArray dismisses it.
        gv_pdialog.show();
        con.execute(jsonObject);
    }

    private void date_picker() {
        // Both fields are first passed to CustomDatePicker.updateDateLabel with the current time.
        new CustomDatePicker().updateDateLabel(gv_til_from_date.getEditText(), Calendar.getInstance(), false, false, false, getActivity());
        new CustomDatePicker().updateDateLabel(gv_til_to_date.getEditText(), Calendar.getInstance(), false, false, false, getActivity());

        // Writes the picked date into the shared myCalendar, then updateFromLabel renders it.
        final DatePickerDialog.OnDateSetListener from_date = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {

                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH, monthOfYear);
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                updateFromLabel();
            }

        };
        // The lenient "d-M-y" pattern reads back the "dd-MM-yyyy" text that the label updaters
        // write; "05-03-2024" parses as 5 March 2024.
        final SimpleDateFormat sdf_pars = new SimpleDateFormat("d-M-y", Locale.ENGLISH);
        gv_til_from_date.getEditText().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // This local calendar shadows the field, so opening the dialog does not change
                // myCalendar. It opens on today when the field is empty or cannot be parsed.
                Calendar myCalendar = Calendar.getInstance();
                if (gv_til_from_date.getEditText().getText().length() > 0) {
                    try {
                        myCalendar.setTime(sdf_pars.parse(gv_til_from_date.getEditText().getText().toString()));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                DatePickerDialog lv_dialog = new DatePickerDialog(getActivity(), from_date, myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH));
                lv_dialog.show();

            }
        });
        // On a focusable field the first tap gives focus and fires this listener, not the click
        // listener, so both open the same dialog.
        gv_til_from_date.getEditText().setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    Calendar myCalendar = Calendar.getInstance();
                    if (gv_til_from_date.getEditText().getText().length() > 0) {
                        try {
                            myCalendar.setTime(sdf_pars.parse(gv_til_from_date.getEditText().getText().toString()));
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    DatePickerDialog lv_dialog = new DatePickerDialog(getActivity(), from_date, myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                            myCalendar.get(Calendar.DAY_OF_MONTH));
                    lv_dialog.show();
                }
            }
        });

        // Like from_date but for the To field; it also writes the shared myCalendar.
        final DatePickerDialog.OnDateSetListener to_date = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {

                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH, monthOfYear);
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                updateToLabel();
            }

        };
        final SimpleDateFormat sdf_parse = new SimpleDateFormat("d-M-y", Locale.ENGLISH);
        gv_til_to_date.getEditText().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Calendar myCalendar = Calendar.getInstance();
                if (gv_til_to_date.getEditText().getText().length() > 0) {
                    try {
                        myCalendar.setTime(sdf_parse.parse(gv_til_to_date.getEditText().getText().toString()));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                DatePickerDialog lv_dialog = new DatePickerDialog(getActivity(), to_date, myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH));
                // The dialog cannot go earlier than the From date; with From at 10-03-2024, days
                // before it are blocked. If From is empty or unparsable the ParseException is
                // caught and no minimum is set.
                try {
                    lv_dialog.getDatePicker().setMinDate(sdf_parse.parse(gv_til_from_date.getEditText().getText().toString()).getTime());
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                lv_dialog.show();

            }
        });
        gv_til_to_date.getEditText().setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    Calendar myCalendar = Calendar.getInstance();
                    if (gv_til_to_date.getEditText().getText().length() > 0) {
                        try {
                            myCalendar.setTime(sdf_parse.parse(gv_til_to_date.getEditText().getText().toString()));
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    DatePickerDialog lv_dialog = new DatePickerDialog(getActivity(), to_date, myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                            myCalendar.get(Calendar.DAY_OF_MONTH));
                    try {
                        lv_dialog.getDatePicker().setMinDate(sdf_parse.parse(gv_til_from_date.getEditText().getText().toString()).getTime());
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    lv_dialog.show();
                    // From here on, focusing the To field brings up no soft keyboard, matching the
                    // From field, which gets TYPE_NULL in initialize.
                    gv_til_to_date.getEditText().setInputType(InputType.TYPE_NULL);
                }
            }
        });
    }

    /**
     * Writes myCalendar into the To field as dd-MM-yyyy. When updateFromLabel calls it, myCalendar
     * holds the From date just picked.
     */
    private void updateToLabel() {
        String myFormat = "dd-MM-yyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
        gv_til_to_date.getEditText().setText(sdf.format(myCalendar.getTime()));
    }

    /**
     * After writing From, keeps From no later than To. With From 15-03-2024 and To 10-03-2024,
     * compareTo is positive and updateToLabel copies 15-03-2024 into To. An empty To is left
     * empty.
     */
    private void updateFromLabel() {
        String myFormat = "dd-MM-yyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
        gv_til_from_date.getEditText().setText(sdf.format(myCalendar.getTime()));
        try {
            if (!gv_til_to_date.getEditText().getText().toString().isEmpty()) {
                if (sdf.parse(gv_til_from_date.getEditText().getText().toString()).compareTo(sdf.parse(gv_til_to_date.getEditText().getText().toString())) > 0) {
                    updateToLabel();
                }
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

    }


    /**
     * Looks up the views and hides the tabs and pager until a report is generated. It also seeds
     * gv_ja_type and wires the Generate button to onButtonClick.
     */
    private void initialize(View view) {

        gv_sp_type = view.findViewById(R.id.sp_type);
        gv_sp_for_emp = view.findViewById(R.id.sp_for_emp);
        gv_sp_filter = view.findViewById(R.id.sp_filter);
        gv_et_from_date = view.findViewById(R.id.et_from_date);
        gv_et_to_date = view.findViewById(R.id.et_to_date);
        gv_til_from_date = view.findViewById(R.id.til_from_date);
        // The From field never brings up the soft keyboard; taps and focus open the date dialog.
        gv_til_from_date.getEditText().setInputType(InputType.TYPE_NULL);
        gv_til_to_date = view.findViewById(R.id.til_to_date);
        gv_bt_generate = view.findViewById(R.id.bt_generate);
        gv_menu_edit = view.findViewById(R.id.menu_edit);
        gv_tv_for_emp = view.findViewById(R.id.tv_for_emp);
        gv_bt_generate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onButtonClick(v);

            }
        });
        tabLayout = (TabLayout) view.findViewById(R.id.tabLayout);
        tabLayout.setVisibility(View.GONE);
        viewPager = (ViewPager) view.findViewById(R.id.pager);
        // A swiped page moves the tab indicator; the tabs keep the titles added in onCreateView.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        viewPager.setVisibility(View.GONE);
        ll_layout = view.findViewById(R.id.ll_layout);
        gv_layout = view.findViewById(R.id.gv_layout);
        gv_sv = view.findViewById(R.id.gv_sv);
        ll_branch = view.findViewById(R.id.ll_branch);
        // A single [key, label] row, the same shape as the rows a follow_up reply supplies, where
        // index 1 is the label.
        gv_ja_type = new JSONArray();
        JSONArray lv_ja_type = new JSONArray();
        lv_ja_type.put("follow_up");
        lv_ja_type.put("Follow Up");
        gv_ja_type.put(lv_ja_type);


    }

    /**
     * Both menu resources go into the same menu; onPrepareOptionsMenu then hides or renames their
     * items.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_form_save_cancel, menu);
        inflater.inflate(R.menu.menu_summary, menu);
        super.onCreateOptionsMenu(menu, inflater);

    }

    /**
     * Saves the edit item into gv_menu_edit, which onButtonClick makes visible. Cancel and save
     * stay hidden, so report generation goes through the Generate button.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        gv_menu_edit = menu.findItem(R.id.menu_edit);
        menu.findItem(R.id.menu_cancel).setVisible(false);
        menu.findItem(R.id.menu_save).setTitle("Generate");
        menu.findItem(R.id.menu_save).setVisible(false);
    }


    /**
     * Asks before leaving: YES finishes the host activity and NO only closes the dialog.
     */
    public void onBackPressed() {

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder.setMessage("Discard changes?");
        alertDialogBuilder.setPositiveButton("YES",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        getActivity().finish();
                    }
                });

        alertDialogBuilder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();

    }

    /**
     * Acts only on the Generate button. When validate finds no checked branch, the form stays and
     * a toast asks for a branch.
     */
    public void onButtonClick(View v) {
        if (v.getId() == R.id.bt_generate) {
            if (validate()) {
                View view = getActivity().getCurrentFocus();
                if (view != null) {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
                // Swaps the form for the chart tabs and pager and shows the edit item that brings
                // the form back.
                gv_layout.setVisibility(View.GONE);
                tabLayout.setVisibility(View.VISIBLE);
                viewPager.setVisibility(View.VISIBLE);
                gv_sv.setVisibility(View.GONE);
                gv_menu_edit.setVisible(true);
                JSONArray lv_branch = new JSONArray();
                // Collects checked branch ids in child order. With ids 0, 4 and 7 where only 4 and
                // 7 are checked, BID is [4,7]; if 0 is checked and comes first, BID is [0] and the
                // loop stops.
                int count = ll_branch.getChildCount();
                for (int i = 0; i < count; i++) {
                    // A checked "all branches" box (id 0) stands for every branch
                    if (((CheckBox) ll_branch.getChildAt(i)).isChecked() && ll_branch.getChildAt(i).getId() == 0) {
                        lv_branch.put(ll_branch.getChildAt(i).getId());
                        break;
                    } else if (((CheckBox) ll_branch.getChildAt(i)).isChecked()) {
                        lv_branch.put(ll_branch.getChildAt(i).getId());
                    }
                }

                JSONObject lv_json = new JSONObject();
                try {
                    lv_json.put("Type", "Report");
                    // Action follows the type spinner's display label; any label other than these
                    // two leaves Action out of the request.
                    if (gv_sp_type.getSelectedItem().toString().equals("Balance Report")) {
                        lv_json.put("Action", "balance_report");
                    }
                    else if (gv_sp_type.getSelectedItem().toString().equals("Follow up")) {
                        lv_json.put("Action", "follow_up");
                    }
                    lv_json.put("Filter", gv_sp_filter.getSelectedItem().toString());
                    lv_json.put("FromDate", gv_til_from_date.getEditText().getText().toString());
                    lv_json.put("ToDate", gv_til_to_date.getEditText().getText().toString());
                    lv_json.put("BID", lv_branch);
                    // The spinner position picks the gv_emp row built in getArray, and index 0 of
                    // that row is the employee id. With no employee selected the position is -1,
                    // the lookup throws and only EID is left out.
                    lv_json.put("EID", gv_emp.getJSONArray(gv_sp_for_emp.getSelectedItemPosition()).getString(0));
                    Log.e("EID", "" + gv_sp_for_emp.getSelectedItemPosition());
                    Log.e("lv_json", lv_json.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // A new Pager replaces the previous adapter on each Generate, with the two-tab
                // count and this request.
                Pager adapter = new Pager(getChildFragmentManager(), tabLayout.getTabCount(), lv_json);
                viewPager.setAdapter(adapter);


            } else {
                Toast toast = Toast.makeText(getActivity(), "Please select Branch", Toast.LENGTH_LONG);
                toast.show();
            }
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Handle item selection
        int id = item.getItemId();
        // menu_edit reverses what onButtonClick did and shows the form again; other items go to
        // the default handling.
        switch (id) {
            case R.id.menu_edit:
                gv_layout.setVisibility(View.VISIBLE);
                tabLayout.setVisibility(View.GONE);
                viewPager.setVisibility(View.GONE);
                gv_sv.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void getArray(JSONArray jsonArray) {
        gv_pdialog.dismiss();
        try {
            if (!jsonArray.getString(0).equals("404")) {

                if (jsonArray.getString(0).equals("employee_list")) {
                    // Kept so onButtonClick can turn a spinner position into an employee id at
                    // index 0; the spinner shows index 1 of each row.
                    gv_emp = jsonArray.getJSONArray(1);
                    ArrayList<String> lv_employee = new ArrayList<String>();
                    for (int i = 0; i < jsonArray.getJSONArray(1).length(); i++) {
                        lv_employee.add(jsonArray.getJSONArray(1).getJSONArray(i).getString(1));
                    }
                    ArrayAdapter<String> lv_adapter_employee = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, lv_employee);
                    lv_adapter_employee.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    gv_sp_for_emp.setAdapter(lv_adapter_employee);
                }
                // Replaces the report-type choices; setting a new adapter leads to the type
                // listener in onCreateView, which compares these labels.
                if (jsonArray.getString(0).equals("follow_up")) {
                    gv_ja_type = jsonArray.getJSONArray(1);
                    Log.e("Type", jsonArray.toString());
                    ArrayList<String> lv_type = new ArrayList<String>();
                    for (int i = 0; i < jsonArray.getJSONArray(1).length(); i++) {
                        lv_type.add(jsonArray.getJSONArray(1).getJSONArray(i).getString(1));
                    }
                    ArrayAdapter<String> lv_adapter_type = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, lv_type);
                    lv_adapter_type.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    gv_sp_type.setAdapter(lv_adapter_type);
                }

                JSONArray values = jsonArray.getJSONArray(2);
                for (int i = 0; i < values.length(); i++) {
                    final CheckBox lv_cb = new CheckBox(getActivity());
                    lv_cb.setText(values.getJSONArray(i).getString(2));
                    // The branch id becomes the view id, which onButtonClick sends as BID; id 0
                    // marks the all-branches box.
                    lv_cb.setId(values.getJSONArray(i).getInt(0));
                    ll_branch.addView(lv_cb);
                    Log.e("Checkbox", lv_cb.toString());
                    // The all-branches box: checking it checks every box in ll_branch. Unchecking
                    // goes through onClick instead of onCheckedChanged, so only a user tap clears
                    // all boxes. When a branch box clears it with setChecked(false), the other
                    // branches stay checked.
                    if (lv_cb.getId() == 0) {
                        lv_cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                Log.e("CK", lv_cb.toString());
                                if (isChecked) {
                                    int count = ll_branch.getChildCount();
                                    for (int i = 0; i < count; i++) {
                                        Log.e("BRANCH", ll_branch.getChildAt(i).toString());
                                        ((CheckBox) ll_branch.getChildAt(i)).setChecked(true);
                                    }
                                }

                            }
                        });
                        lv_cb.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (!lv_cb.isChecked()) {
                                    int count = ll_branch.getChildCount();
                                    for (int i = 0; i < count; i++) {
                                        ((CheckBox) ll_branch.getChildAt(i)).setChecked(false);
                                    }
                                }
                            }
                        });

                    } else {
                        // Unchecking any branch clears the box at child 0 of ll_branch, which is
                        // the id-0 box when the reply lists it first.
                        lv_cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                if (!isChecked) {
                                    ((CheckBox) ll_branch.getChildAt(0)).setChecked(false);
                                }
                            }
                        });

                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    /**
     * True as soon as any CheckBox in ll_branch is checked. With no checkboxes, for example before
     * the reply arrives, it returns false.
     */
    private boolean validate() {
        boolean lv_find_one = false;
        int count = ll_branch.getChildCount();
        for (int i = 0; i < count; i++) {
            View lv_view = ll_branch.getChildAt(i);
            if (lv_view instanceof CheckBox) {
                if (((CheckBox) lv_view).isChecked()) {
                    lv_find_one = true;
                    break;
                }
            }
        }
        return lv_find_one;
    }
}
