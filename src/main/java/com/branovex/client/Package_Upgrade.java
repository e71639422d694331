/*
 * Shows a non-cancelable dialog for upgrading one order item to another package and sends the
 * choice to the server. Categories come from the local database, and choosing one sends a "Fetch
 * Package" request through JSON_DATA. The reply comes back through getArray, which stores the
 * package rows in ja_array and fills the package spinner. Choosing a package copies its row into
 * ja_batch_array, fills the batch spinner and package amount, and works out the To date and the
 * remaining amount. Save asks for confirmation, then sends a Save request built from the current
 * selections. The caller must supply the newInstance arguments and a target fragment, which is
 * told RESULT_OK after a saved upgrade and RESULT_CANCELED on Cancel.
 */
package com.branovex.client;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.branovex.client.Library.CustomDatePicker;
import com.branovex.client.Library.DatabaseOperations;
import com.branovex.client.Library.JSON_DATA;
import com.branovex.client.util.JSONParser;
import com.branovex.client.util.notification_generator;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements JSONParser so that JSON_DATA can hand each server reply to getArray through its
 * delegate field, which connectServer sets on every request.
 */
public class Package_Upgrade extends DialogFragment implements JSONParser    {
    /**
     * Argument keys written by newInstance and read back in onCreateDialog; set_defaults reads
     * "DATE" and "PAmount" by literal, and these match DATE and PAMOUNT.
     */
    public static final String ACTION = "Action";
    public static final String ORDER_ID = "order_id";
    public static final String DATE = "DATE";
    public static final String PAMOUNT = "PAmount";
    public static final String ORDER_ITEM_ID = "Order_Item_ID";

    /**
     * ADD is compared with the ACTION argument to choose the confirmation wording; SAVE is sent as
     * the request Action and also matched against element 0 of the reply.
     */
    public static final String ADD = "Add";
    public static final String FETCH = "Fetch";
    public static final String UPDATE = "Update";
    public static final String SAVE = "Save";

    public static final String ID = "ID";
    public static final String PC = "PC";

    //****************************************** Globals & global variables ****************************************

    //******************** View Layout ********************
    LinearLayout gv_ll_layout;
    /**
     * The package spinner's positions line up with ja_array rows, because getArray builds its
     * labels from that array in the same order.
     */
    Spinner gv_sp_category,gv_sp_packages,gv_sp_batch;
    TextInputLayout gv_til_from_date,gv_til_to_date,gv_til_package_amount,gv_til_previous_amount;
    TextInputLayout gv_til_discount,gv_til_remainig;
    TextView gv_tv_batch;
    //************ Other Variables & Objects **************
       String date;

     AlertDialog gv_dialog;
    DatabaseOperations gv_dop;
    ProgressDialog gv_pdialog;
    ProgressBar gv_pb_load;

    /**
     * type holds the ACTION argument, and pamount holds the previous amount that set_defaults also
     * writes into the Previous field.
     */
    String id = "",type = "",gv_category = "",pamount = "";
    private String  gv_order_id,gv_order_item_id;
    String gv_title = "Upgrade Package";

    //****************************************** variables ****************************************
    ArrayList<String> gv_pc = new ArrayList<>();
    /**
     * Package rows from the latest "Fetch Package" reply. In each row, column 0 is the package id,
     * 1 the label, 2 the batch list, 3 the duration, 4 the duration unit and 5 the amount.
     * validate only allows a save when this array has at least one row.
     */
    JSONArray ja_array = new JSONArray();

    /**
     * Despite its name, this holds the whole row of the selected package. Its column 2 is the
     * batch list: either [id, name] pairs or a list whose first element is "404".
     */
    JSONArray ja_batch_array = new JSONArray();
    JSONArray jsonArray = new JSONArray();

    //****************************************** Constructor & Life Cycle ****************************************
    /**
     * Create a new instance.
     */
    public static Package_Upgrade newInstance(String action,String order_id,String date,String pamount,String order_item_id) {
        // All five values are stored as strings in the fragment arguments, so onCreateDialog can
        // read them again when the fragment is recreated.
        Package_Upgrade fragment = new Package_Upgrade();
        Bundle args = new Bundle();
        args.putString(ACTION,action);
        args.putString(ORDER_ID,order_id);
        args.putString(DATE,date);
        args.putString(PAMOUNT,pamount);
        args.putString(ORDER_ITEM_ID,order_item_id);
        fragment.setArguments(args);
        return fragment;
    }
    public Package_Upgrade() {
        // Required empty public constructor
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        //************* layout plotting ********
        View view = getActivity().getLayoutInflater().inflate(R.layout.fragment_package_upgrade,null);

        // fetching arguments
        type = getArguments().getString(ACTION);
       // These ids are sent with every request, and the Save request also sends them.
       gv_order_id = getArguments().getString(ORDER_ID);
        gv_order_item_id = getArguments().getString(ORDER_ITEM_ID);
        date = getArguments().getString(DATE);
        pamount = getArguments().getString(PAMOUNT);
        // initialize all variables
        initialize(view);
        // category spinner
        spinner_fill();
         //Date Picker
        Calendar myCalender = Calendar.getInstance();

        // The date picker is attached to the From field and the field is filled with today's date
        // here. set_defaults runs later and overwrites it with the DATE argument.
        CustomDatePicker cdp = new CustomDatePicker();

        cdp.dateListener(gv_til_from_date.getEditText(), getActivity(), true, false, false);
        cdp.updateDateLabel(gv_til_from_date.getEditText(), myCalender, false, false, false, getActivity());

        gv_til_from_date.getEditText().setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

            }
        });

        // Set default values
        set_defaults();
        // Because the dialog is non-cancelable, back presses and outside touches do not close it.
        // It only closes through Cancel or a successful save reply in getArray.
        AlertDialog.Builder lv_builder = new AlertDialog.Builder(getActivity());
        lv_builder.setTitle(gv_title);
        lv_builder.setCancelable(false);
        lv_builder.setView(view);

        // This empty listener makes the builder create the positive button, whose click handling
        // is replaced after show().
        lv_builder.setPositiveButton("Save", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        lv_builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Reports the cancel to the target fragment, so the caller must have set one with
                // setTargetFragment before showing this dialog.
                getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_CANCELED, getActivity().getIntent());
            }
        });

        gv_dialog = lv_builder.create();
        gv_dialog.show();

        // The click listener is replaced only after show(), because getButton returns null before
        // then. Replacing it stops the dialog closing on its own, so a failed validate() leaves it
        // open and only a saved upgrade's reply dismisses it.
        gv_dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // validating layout
                if (validate()) {
                    // A second, confirming dialog, so one tap on Save never sends the request; its
                    // message depends on whether type equals ADD.
                    AlertDialog.Builder lv_alert = new AlertDialog.Builder(getActivity());
                    lv_alert.setTitle("");
                    String lv_msg;
                    lv_alert.setMessage(lv_msg = (type.equals(ADD)) ? "Do you want to save this details?" : "Do you want to update this details?");

                    lv_alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    lv_alert.setPositiveButton("Save", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The request uses whatever spinner positions and field texts are
                            // current when the confirmation is accepted.
                            connectServer(SAVE);
                        }
                    });
                    lv_alert.create().show();

                }
                }
        });
        return gv_dialog;
    }

    /**
     * Validate compulsory fields
     * @return true or false
     */
    private boolean validate() {

        // Only checks that a package list has been fetched and is non-empty; dates and amounts are
        // not checked here.
        if (ja_array.length() == 0)
            return false;
        return true;
    }

    /**
     * Find View By Id's
     * @param view - parent layout
     */
    private void initialize(View view) {
        //**************** Initialize variables *********************
        gv_ll_layout = (LinearLayout) view.findViewById(R.id.ll_layout);
        gv_sp_category = (Spinner) view.findViewById(R.id.sp_category);
        gv_sp_packages = (Spinner) view.findViewById(R.id.sp_packages);
        gv_sp_batch = (Spinner) view.findViewById(R.id.sp_batch);
        gv_til_from_date = (TextInputLayout) view.findViewById(R.id.til_from_date);
        gv_til_to_date = (TextInputLayout) view.findViewById(R.id.til_to_date);
        gv_til_package_amount = (TextInputLayout) view.findViewById(R.id.til_package_amount);
        gv_til_previous_amount = (TextInputLayout) view.findViewById(R.id.til_previous_amount);
        gv_til_discount = (TextInputLayout) view.findViewById(R.id.til_discount);
        gv_til_remainig = (TextInputLayout) view.findViewById(R.id.til_remaining);



        // connectServer replaces this progress dialog on each request, and getArray dismisses
        // whichever one was created last.
        gv_pdialog = new ProgressDialog(getActivity());
        gv_pb_load = (ProgressBar) view.findViewById(R.id.pb_load);
        gv_pdialog.setCancelable(false);

        // The database helper that spinner_fill uses to read package categories.
        gv_dop = new DatabaseOperations(getActivity());
        gv_tv_batch = (TextView) view.findViewById(R.id.tv_batch);

    }



    //****************************************** Functional & Utility functions & Listeners ****************************************
    public void connectServer(String Action) {
        // A fresh progress dialog for each request. It is stored in the field so that getArray can
        // dismiss it when the reply arrives.
        gv_pdialog = new ProgressDialog(getContext());
        gv_pdialog.setMessage("Please Wait...");
        gv_pdialog.setCancelable(false);
        JSON_DATA con = new JSON_DATA(getActivity());
        con.delegate = Package_Upgrade.this;

        // Math.random is in [0,1), so after ceil this is 1 to 100, except 0 when Math.random
        // returns exactly 0; for example 0.345 gives 34.5, which becomes 35. The value, and what
        // notification_generator returns for it, are sent as Random and notify_type.
        int random = (int) Math.ceil(Math.random() * 100);
        notification_generator notify = new notification_generator();
        int notify_data = notify.notification(random);
        // AID and Branch come from the login preferences and fall back to "0" when they are
        // missing.
        SharedPreferences prf = getActivity().getSharedPreferences("client_waev_login", Context.MODE_PRIVATE);


        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("Random", "" + random);
            jsonObject.put("notify_type", "" + notify_data);
            jsonObject.put("AID", prf.getString("AID", "0"));
            jsonObject.put("Branch", prf.getString("Branch", "0"));
            jsonObject.put("Type", "Order");
            jsonObject.put("SubType", "Package_Upgrade");
            jsonObject.put("OID", gv_order_id);


            // The spinner positions used below index into ja_array and the selected row's batch
            // list, so they are only valid against the latest fetch.
            if(Action.equals(SAVE)) {
                jsonObject.put("Action", SAVE);
                jsonObject.put("OID", gv_order_id);
                jsonObject.put("Order_Item_ID", gv_order_item_id);

                jsonObject.put("Category", gv_sp_category.getSelectedItem().toString());
                // The batch id comes from the chosen package's batch list ("" for a package
                // without batches), the package id from column 0 of its ja_array row.
                jsonObject.put("Batch_ID", gv_sp_batch.getVisibility() == View.VISIBLE
                        ? ja_batch_array.getJSONArray(2).getJSONArray(gv_sp_batch.getSelectedItemPosition()).getString(0) : "");
                // Package_ID is column 0 of the ja_array row at the package spinner's position.
                jsonObject.put("Package_ID",(ja_array.getJSONArray(gv_sp_packages.getSelectedItemPosition())).getString(0));
                // From and To are sent as the text on screen, which is dd-MM-yyyy whenever
                // calculation_duration1 wrote it.
                jsonObject.put("From", gv_til_from_date.getEditText().getText().toString());
                jsonObject.put("To", gv_til_to_date.getEditText().getText().toString());
                jsonObject.put("PackageAmount", gv_til_package_amount.getEditText().getText().toString());
                jsonObject.put("Discount", gv_til_discount.getEditText().getText().toString());
                jsonObject.put("Remaining",gv_til_remainig.getEditText().getText().toString());
                Log.e("jsonArray", jsonObject.toString());
                gv_pdialog.setTitle("Saving details");
            }
            else if(Action.equals("Fetch Package")){
                jsonObject.put("Action", "Fetch Package");
                jsonObject.put("Category", gv_sp_category.getSelectedItem().toString());
                gv_pdialog.setTitle("Fetching Required Details");

            }
        } catch (JSONException e) {
            e.printStackTrace();
            // An incomplete request is not sent.
            return;
        }
        // The reply is handled later in getArray, through the delegate set above.
        gv_pdialog.show();
        con.execute(jsonObject);
    }

    /**
     * Fills the starting field values, then attaches the listeners. The discount is set to "0"
     * before its TextWatcher is added, so that first write does not trigger calculation.
     */
    public void set_defaults()
    {
        gv_til_from_date.getEditText().setText(getArguments().getString("DATE"));
        gv_til_previous_amount.getEditText().setText(getArguments().getString("PAmount"));
        gv_til_discount.getEditText().setText("0");

        // Every category selection, including the spinner's first one, sends a new package fetch.
        // calculation and calculation_duration1 run at once with whatever ja_array holds, since
        // the reply arrives later in getArray.
        gv_sp_category.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                connectServer("Fetch Package");
                calculation();
                Log.e("didi","didi");
                calculation_duration1(position);


            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // position indexes ja_array because the package labels were built from it in order. The
        // chosen row becomes ja_batch_array, and the batch labels are element 1 of each pair in
        // its column 2.
        gv_sp_packages.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(final AdapterView<?> parent, View view, final int position, long id) {

                try {
                    Log.e("position", String.valueOf(position));
                    ja_batch_array=ja_array.getJSONArray(position);

                    Log.e("for","good morning");
                    Log.e("for",ja_array.toString());

                    ArrayList<String> lv_batch = new ArrayList<>();

                    int i;
                    // A package without batches has the list ["404"], which gives no batch names.
                    for (i = 0; i < ja_batch_array.getJSONArray(2).length() && !ja_batch_array.getJSONArray(2).getString(0).equals("404"); i++) {
                        Log.e("forrrr",ja_batch_array.getJSONArray(2).toString());

                        lv_batch.add(ja_batch_array.getJSONArray(2).getJSONArray(i).getString(1));
                        Log.e("www",ja_batch_array.getJSONArray(2).getJSONArray(i).getString(1));
                    }

                    // The batch adapter is replaced on every package selection, so the batch list
                    // always belongs to the chosen package.
                    ArrayAdapter<String> lv_adapter_batch = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, lv_batch);
                    lv_adapter_batch.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    gv_sp_batch.setAdapter(lv_adapter_batch);


                for(i=0;i<ja_array.length();i++) {
                    // The package amount is column 5 of the chosen row, written as text for
                    // calculation to parse.
                    gv_til_package_amount.getEditText().setText(ja_array.getJSONArray(position).getString(5));

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }


                // Remaining is package minus previous minus the discount, as the discount field
                // works it out.
                calculation();

                // Works out the To date from the row's duration and unit, counting from the
                // current From date.
                calculation_duration1(position);
                Log.e("jajajaja",jsonArray.toString());

                try {
                    // Hiding the batch spinner also decides the request: connectServer sends an
                    // empty Batch_ID whenever the spinner is not VISIBLE.
                    if (ja_batch_array.getJSONArray(2).getString(0).equals("404")) {
                        Log.e("404",ja_batch_array.getJSONArray(2).getString(0));
                        Log.e("404","404");
                        gv_sp_batch.setVisibility(View.GONE);
                        gv_tv_batch.setVisibility(View.GONE);
                    } else {
                        gv_sp_batch.setVisibility(View.VISIBLE);
                        gv_tv_batch.setVisibility(View.VISIBLE);
                    }

                }catch (JSONException e) {
                    e.printStackTrace(); }
                }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Each change to the discount recalculates the remaining amount. Only afterTextChanged
        // does any work.
        gv_til_discount.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {


            }

            @Override
            public void afterTextChanged(Editable s) {
                calculation();
                Log.e("Listener","Listener");
            }
        });
    }

    /**
     * Remaining = package − previous − discount; for example 1200 − 500 − 100 = 600. If any field
     * is empty or not a whole number, such as "" or "12.5", parseInt throws, the error is logged
     * and the Remaining field keeps its old text.
     */
    public void calculation()
    {
        try {
            int lv_package_amount = Integer.parseInt(gv_til_package_amount.getEditText().getText().toString());
            int  lv_previous_amount = Integer.parseInt(gv_til_previous_amount.getEditText().getText().toString());
            int lv_discount = Integer.parseInt(gv_til_discount.getEditText().getText().toString());

            int lv_remaining = Math.round(lv_package_amount - lv_previous_amount-lv_discount);

            gv_til_remainig.getEditText().setText("" + lv_remaining);
            Log.e("calculation","" + lv_remaining);
        }catch(NumberFormatException ex)
        {
            Log.e("Catch","Catch");
            ex.printStackTrace();
        }
    }

    /**
     * The To date is the last day the package covers, counted inclusively from From. For example,
     * 10 days starting on day d ends on d+9, and 3 Months ends the day before the same day of the
     * month three months later.
     */
    public void calculation_duration1(int position)
    {
        Log.e("dude","dude");

        int duration = 0;
        String duration_type = "";

        String fdate = gv_til_from_date.getEditText().getText().toString();

        // The same pattern is used to parse From and to format To, so both fields use dd-MM-yyyy.
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");

        Log.e("dude","dudeee");

        Date from_date = new Date();
        Log.e("dude","dude22");

        Calendar calendar = Calendar.getInstance();
try {
    Log.e("jjjj",jsonArray.toString());

    // If the row lookup fails, duration stays 0 and duration_type stays "", so no case below
    // matches and the calendar is not moved.
    duration = Integer.parseInt(ja_array.getJSONArray(position).getString(3));
    Log.e("Duration",ja_array.getJSONArray(position).getString(3));
    duration_type = ( ja_array.getJSONArray(position).getString(4));
    Log.e("Duration_type",ja_array.getJSONArray(position).getString(4));
}catch (JSONException e) {e.printStackTrace();}
        // If From does not parse, the calendar keeps the current time, so To is counted from
        // today.
        try {
            from_date = sdf.parse(fdate);
            Log.e("fdate",fdate);

            calendar.setTime(from_date);

        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Only the listed spellings of day and month are recognised. Any other unit leaves the
        // calendar as it is, so To equals From, or today if From did not parse.
        switch(duration_type)
        {
            case "days":
            case "day":
            case "Days":
            case "Day":
                Log.e("days","days");

                // One day less than the duration is added because From counts as the first day: 1
                // day gives To = From.
                calendar.add(Calendar.DATE, duration-1);
                Log.e("fff","5");
                Log.e("hhh",String.valueOf(duration-1));

                break;

            case "Month":
            case "Months":
            case "month":
            case "months":
                Log.e("Months","Months");

                // Whole months are added, then one day is taken off so that the period ends before
                // the same date in the last month.
                calendar.add(Calendar.MONTH,duration);
                calendar.add(Calendar.DATE,-1);

                break;

        }

        String tdate = sdf.format(calendar.getTime());
        gv_til_to_date.getEditText().setText(tdate);
    }

    /**
     * Adds column 0 of each category row to gv_pc. The do-while reads the first row before it
     * tests moveToNext.
     */
    public void spinner_fill()
    {
        Cursor lv_fill = gv_dop.getInformationPackageCategory(gv_dop);

        lv_fill.moveToFirst();
        do {

            gv_pc.add(lv_fill.getString(0));
            Log.e("pc", gv_pc.toString());
            Log.e("jordan", lv_fill.getString(0));

        } while (lv_fill.moveToNext()) ;

        ArrayAdapter<String> lv_adapter_pc = new ArrayAdapter<String>
                (getActivity(), android.R.layout.simple_spinner_item, gv_pc);
        lv_adapter_pc.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        gv_sp_category.setAdapter(lv_adapter_pc);

        gv_sp_category.setSelection(gv_pc.indexOf(gv_category));

        Log.e("robin", gv_category.toString());

    }
    @Override
    public void getArray(JSONArray lv_jsonArray) {
        // The progress dialog from connectServer is dismissed before the reply is read, so it also
        // closes when parsing fails.
        if(gv_pdialog.isShowing())
            gv_pdialog.dismiss();
            try {
                // A first element of "404" is treated as a failed request. A save reply shows the
                // server's message, and a saved upgrade reports RESULT_OK to the target and closes.
                if(!lv_jsonArray.getString(0).equals("404")) {
                    if (lv_jsonArray.getString(0).equals(SAVE)) {
                        Toast.makeText(getActivity(), lv_jsonArray.getString(2), Toast.LENGTH_LONG).show();
                        if (lv_jsonArray.getString(1).equals("1")) {
                            getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, getActivity().getIntent());
                            gv_dialog.dismiss();
                        }
                    }
                    // Element 1 of a fetch reply is the package row list. It replaces ja_array,
                    // which validate, connectServer and the package listener all read.
                    if ((lv_jsonArray.getString(0)).equals("Fetch Package")) {
                        ja_array = lv_jsonArray.getJSONArray(1);
                        // With no rows, both spinners are hidden and validate stays false, so Save
                        // only leaves the dialog open.
                        if(ja_array.length()==0)
                        {
                            gv_sp_packages.setVisibility(View.GONE);
                            gv_sp_batch.setVisibility(View.GONE);
                            Toast.makeText(getActivity(),"Package downgrade not allowed ",Toast.LENGTH_SHORT).show();
                        }
                        else
                        {

                                gv_sp_packages.setVisibility(View.VISIBLE);
                                gv_sp_batch.setVisibility(View.VISIBLE);
                                ArrayList<String> lv_package = new ArrayList<>();

                                // Package labels are column 1 of each row, added in row order so
                                // that spinner positions match ja_array indexes.
                                for(int i=0;i<lv_jsonArray.getJSONArray(1).length();i++) {
                                    lv_package.add(lv_jsonArray.getJSONArray(1).getJSONArray(i).getString(1));
                                    Log.e("lv_package", lv_jsonArray.getJSONArray(1).getJSONArray(i).getString(1));
                                }

                            ArrayAdapter<String> lv_adapter_package = new ArrayAdapter<String>(getActivity(),
                                        android.R.layout.simple_spinner_item, lv_package);
                                lv_adapter_package.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                // A new adapter gives the package spinner a new selection. The
                                // package listener then fills the batches, the amount and the To
                                // date for the first package.
                                gv_sp_packages.setAdapter(lv_adapter_package);

                                Log.e("UPGRADE", "upgrade");
                        }
                    }
                }
                else {
                    // A reply whose first element is "404" only shows this message; ja_array and
                    // the spinners stay as they were.
                    Toast.makeText(getActivity(), "No Internet Connection", Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
    }
    private JSONArray driverArray() {

        JSONArray lv_array = new JSONArray();
        lv_array.put("Fetch Package");

        JSONArray lv_batch =  new JSONArray();
        lv_batch.put("1");
        lv_batch.put("EFGH");

        JSONArray lv_batc =  new JSONArray();
        lv_batc.put("2");
        lv_batc.put("ABDC");

        JSONArray lv_parent_batch = new JSONArray();
        lv_parent_batch.put(lv_batch);
        lv_parent_batch.put(lv_batc);

        JSONArray lv_temp = new JSONArray();
        lv_temp.put(101);
        lv_temp.put("2020-jordan");
        lv_temp.put(lv_parent_batch);
        lv_temp.put(3);
        lv_temp.put("Month");
        lv_temp.put(1200);
        lv_temp.put(5);

        JSONArray lv = new JSONArray();
        lv.put(lv_temp);

        lv_array.put(lv);
        Log.e("Arrayyy",lv_array.toString());
        return lv_array;
    }

    private JSONArray saveArray() {
        JSONArray lv_json = new JSONArray();

        lv_json.put("Save");
        lv_json.put(1);
        lv_json.put("Saved Successfully");

        Log.e("SSSS",lv_json.toString());

        return lv_json;
    }
}
