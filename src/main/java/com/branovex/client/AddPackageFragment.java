/*
 * Shows a form for adding or editing a package, sends it to a server and acts on the replies.
 * onCreate reads the mode, package id and category from the arguments and the account id from
 * shared preferences. onCreateView binds the views, asks for either the tax list (Add) or the
 * stored package (Update), and wires the listeners. Every request goes through dataSend, which
 * builds a JSON message and hands it to JSON_DATA with this fragment as delegate. getArray then
 * branches on the reply's first element to fill the spinners, fill the form, or show a message and
 * finish the activity. Saving runs validate, a confirm dialog, json_prepare and dataSend in that
 * order, and tax_calculate refreshes the total whenever the fees or the tax change.
 */
package com.branovex.client;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.Toast;

import com.branovex.client.Library.DatabaseOperations;
import com.branovex.client.Library.JSON_DATA;
import com.branovex.client.Library.TextFilter;
import com.branovex.client.util.JSONParser;
import com.branovex.client.util.notification_generator;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements JSONParser so that getArray receives the replies to the requests dataSend starts.
 */
public class AddPackageFragment extends Fragment implements JSONParser {

    /**
     * Keys of the argument bundle written by newInstance and read back in onCreate.
     */
    private static final String MODE="Mode";
    private static final String ID="ID";
    private static final String PC="PC";
    /**
     * These four values act both as modes and as the request Filter, and getArray matches the
     * first element of each reply against them.
     */
    private static final String FETCH = "Fetch";
    private static final String UPDATE = "Update";
    private static final String ADD = "Add";
    private static final String TAX = "Tax";

    TextInputLayout gv_tiL_package_code,gv_til_duration,gv_til_name,gv_til_fees,gv_til_features,gv_til_session,gv_til_validdate,gv_til_tfees;
    TextInputLayout gv_til_subscriber_points,gv_til_reference_points;
    Spinner gv_sp_duration_type,gv_sp_tax;
    Calendar gv_calendar;
    LinearLayout gv_ll_duration,gv_ll_is_duration,gv_ll_is_batch;
    RadioButton gv_batch_yes,gv_batch_no,gv_duration_yes,gv_duration_no;
    Switch gv_sw_att,gv_sw_manually,gv_sw_batch_att;
    ViewGroup gv_rl_linear_layout;
    /**
     * Backing lists for the tax and category spinners; positions in these lists are the positions
     * used by setSelection.
     */
    ArrayList<String> gv_tax = new ArrayList<>();
    ArrayList<String> gv_pc = new ArrayList<>();
    SharedPreferences gv_shared_prefrences;
    String data = "",type="";
    Spinner gv_sp_package_category;
    DatabaseOperations gv_dop;
    JSON_DATA gv_conn;
    ProgressDialog gv_progress;
    /**
     * mode is "Add" or "Update". id is set only by the three-argument newInstance. An empty pc
     * lets the user pick a category and makes a successful add finish the activity; a non-empty pc
     * locks the category and returns the code to the caller instead.
     */
    private String mode,id,pc;
    /**
     * Account id read from preferences, or "0" when none is stored, and sent with every request.
     */
    String gv_aid="";


    public AddPackageFragment() {
        // Required empty public constructor
    }

    /**
     * Used for adding; ID is never put in the bundle, so id stays null.
     */
    public static AddPackageFragment newInstance(String mode,String pc) {
        AddPackageFragment fragment=new AddPackageFragment();
        Bundle args = new Bundle();
        args.putString(MODE, mode);
        args.putString(PC, pc);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Used for updating; id is sent with the Fetch request and again in the update payload.
     */
    public static AddPackageFragment newInstance(String mode,String id,String pc) {
        AddPackageFragment fragment=new AddPackageFragment();
        Bundle args = new Bundle();
        args.putString(MODE, mode);
        args.putString(ID, id);
        args.putString(PC, pc);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, mode and pc stay null, and onCreateView and initialize call equals on
        // them, so the fragment must be built through newInstance.
        if (getArguments() != null) {
            mode = getArguments().getString(MODE);
            id = getArguments().getString(ID);
            pc = getArguments().getString(PC);
        }
        // The same preferences supply the Branch value in dataSend.
        gv_shared_prefrences=getActivity().getSharedPreferences("client_waev_login",Context.MODE_PRIVATE);
        gv_aid=gv_shared_prefrences.getString("AID", "0");
        // Needed so that onCreateOptionsMenu is called and the save and cancel items appear.
        setHasOptionsMenu(true);


    }
@Override
public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_add_package, container, false);
        // The views must be bound before dataSend, which in Fetch mode disables the code field.
        initialize(rootView);

        // The Fetch reply also carries the tax list at index 10, so in Update mode one request
        // fills the spinners and the form. Any other mode sends nothing and leaves both spinners
        // empty.
        if (mode.equals(ADD)) {
        dataSend(TAX);
        }
        else if(mode.equals(UPDATE))
        {
        dataSend(FETCH);
        }
        // Listeners are attached after the request only starts, so a fill from a later reply still
        // fires them.
        field_listener();
        return rootView;
        }
    private void field_listener() {

        // Writes the picked date into gv_calendar, so the next dialog opens on the last choice
        // instead of today.
        final DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                gv_calendar.set(Calendar.YEAR, year);
                gv_calendar.set(Calendar.MONTH, monthOfYear);
                gv_calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                get_date(gv_til_validdate);
            }
        };
        // A tap on an unfocused field only moves focus, so the focus listener below opens the
        // dialog for the first tap and this one for later taps.
        gv_til_validdate.getEditText().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                DatePickerDialog lv_dialog = new DatePickerDialog(getActivity(), date, gv_calendar
                        .get(Calendar.YEAR), gv_calendar.get(Calendar.MONTH),
                        gv_calendar.get(Calendar.DAY_OF_MONTH));
                // One second is taken off the current time so that today can still be picked while
                // earlier days cannot.
                lv_dialog.getDatePicker().setMinDate((System.currentTimeMillis() - 1000));
                lv_dialog.show();
            }
        });
        gv_til_validdate.getEditText().setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus) {
                    DatePickerDialog lv_dialog = new DatePickerDialog(getActivity(), date, gv_calendar
                            .get(Calendar.YEAR), gv_calendar.get(Calendar.MONTH),
                            gv_calendar.get(Calendar.DAY_OF_MONTH));
                    lv_dialog.getDatePicker().setMinDate((System.currentTimeMillis() - 1000));
                    lv_dialog.show();
                }
            }
        });


        gv_til_fees.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The total is recomputed first. A lone "0" is then deleted, which fires this
                // watcher again with empty text, so typing 0 leaves an empty field and a total of
                // 0.
                tax_calculate();
                if(s.toString().equals("0")) {
                    s.delete(0, 1);
                }
            }
        });


        gv_sp_tax.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // A new tax rate changes the total just as new fees do.
                tax_calculate();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Unchecks each switch as it hides it, so json_prepare sends N for all of them while
        // duration is off.
        gv_duration_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gv_sw_att.setChecked(false);
                gv_sw_att.setVisibility(View.GONE);
                gv_sw_batch_att.setChecked(false);
                gv_sw_batch_att.setVisibility(View.GONE);
                gv_sw_manually.setChecked(false);
                gv_sw_manually.setVisibility(View.GONE);
                gv_ll_duration.setVisibility(View.GONE);
                gv_ll_is_batch.setVisibility(View.GONE);
                gv_til_session.setVisibility(View.GONE);
            }
        });
        // Only shows the views again; switches unchecked by the No handler stay unchecked.
        gv_duration_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gv_sw_att.setVisibility(View.VISIBLE);
                gv_sw_batch_att.setVisibility(View.VISIBLE);
                gv_sw_manually.setVisibility(View.VISIBLE);
                gv_ll_duration.setVisibility(View.VISIBLE);
                gv_ll_is_batch.setVisibility(View.VISIBLE);
                gv_til_session.setVisibility(View.VISIBLE);
            }
        });
        gv_batch_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gv_sw_batch_att.setVisibility(View.VISIBLE);
            }
        });
        // Unchecking here keeps ps_b at N when the batch switch is hidden.
        gv_batch_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gv_sw_batch_att.setChecked(false);
                gv_sw_batch_att.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Total = round(fees + fees * tax / 100), stored as an int. For example, fees 999 at tax 18
     * gives 999 + 179.82 = 1178.82, shown as 1179. Empty fees, and a tax spinner without an
     * adapter, count as 0.
     */
    private void tax_calculate() {
        float lv_tax=0,lv_fees=0;
        int lv_tfees;
        // Without a tax list (no reply yet, or no connection) the tax counts as 0.
        if(gv_sp_tax.getSelectedItem()!=null)
        lv_tax=Float.parseFloat(gv_sp_tax.getSelectedItem().toString());
        if(gv_til_fees.getEditText().getText().toString().length()>0) {
            lv_fees = Float.parseFloat(gv_til_fees.getEditText().getText().toString());
        }
        lv_tfees=Math.round((lv_fees*lv_tax)/100+lv_fees);
        gv_til_tfees.getEditText().setText(""+lv_tfees);
    }

    public void initialize(View view){

        gv_tiL_package_code = (TextInputLayout) view.findViewById(R.id.til_package_code);
        TextFilter.textfilter(gv_tiL_package_code.getEditText(), true, false, 10, false, true, "");
        gv_til_duration = (TextInputLayout) view.findViewById(R.id.til_duration);
        TextFilter.textfilter(gv_til_duration.getEditText(), false, false, 3, false, false, "");
        gv_til_fees = (TextInputLayout) view.findViewById(R.id.til_fees);
        TextFilter.textfilter(gv_til_fees.getEditText(), false, false, 9, false, false, "");
        gv_til_name = (TextInputLayout) view.findViewById(R.id.til_package_name);
        TextFilter.textfilter(gv_til_name.getEditText(), true, true, 100, false, false, "");
        gv_til_fees = (TextInputLayout) view.findViewById(R.id.til_fees);
        TextFilter.textfilter(gv_til_fees.getEditText(), false, false, 9, false, false, "");
        gv_til_features = (TextInputLayout) view.findViewById(R.id.til_features);
        TextFilter.textfilter(gv_til_features.getEditText(), true, true, 100, false, false, "");
        gv_til_reference_points = (TextInputLayout) view.findViewById(R.id.til_reference_points);
        gv_til_subscriber_points = (TextInputLayout) view.findViewById(R.id.til_subscriber_points);
        gv_dop = new DatabaseOperations(getActivity());
        gv_sp_duration_type = (Spinner) view.findViewById(R.id.sp_duration_type);
        gv_sp_package_category = (Spinner) view.findViewById(R.id.sp_package_category);
        // A given category is locked here and selected later in spinner_fill.
        if(!(pc.equals("")))
        {
            gv_sp_package_category.setEnabled(false);
        }
        else
        {
            gv_sp_package_category.setEnabled(true);
        }
        gv_rl_linear_layout = (LinearLayout) view.findViewById(R.id.ll_linear_layout);
        gv_til_tfees = (TextInputLayout) view.findViewById(R.id.til_tfees);
        // The total is only ever computed, so it is disabled, and black text keeps it readable.
        gv_til_tfees.getEditText().setEnabled(false);
        gv_til_tfees.getEditText().setTextColor(Color.BLACK);
        gv_til_session = (TextInputLayout) view.findViewById(R.id.til_session);
        TextFilter.textfilter(gv_til_session.getEditText(), false, false, 9, false, false, "");
        gv_til_validdate = (TextInputLayout) view.findViewById(R.id.til_validdate);
        gv_sp_tax = (Spinner) view.findViewById(R.id.sp_tax);
        // Starts at the current time and is then updated by each date pick.
        gv_calendar = Calendar.getInstance();

        gv_ll_duration = (LinearLayout) view.findViewById(R.id.ll_duration);
        gv_ll_is_duration = (LinearLayout) view.findViewById(R.id.ll_is_duration);
        gv_ll_is_batch = (LinearLayout) view.findViewById(R.id.ll_is_batch);
        gv_duration_yes = (RadioButton) view.findViewById(R.id.rb_duration_yes);
        gv_duration_no = (RadioButton) view.findViewById(R.id.rb_duration_no);
        gv_batch_yes = (RadioButton) view.findViewById(R.id.rb_batch_yes);
        gv_batch_no = (RadioButton) view.findViewById(R.id.rb_batch_no);
        gv_sw_att = (Switch) view.findViewById(R.id.sw_att);
        gv_sw_batch_att = (Switch) view.findViewById(R.id.sw_batch_att);
        gv_sw_manually = (Switch) view.findViewById(R.id.sw_manually);

    }

    /**
     * Appends to gv_pc and gv_tax without clearing them, so each call adds another copy of the
     * entries. An empty category table gives no categories.
     */
    void spinner_fill(JSONArray lv_array) throws JSONException

    {

        // Category names come from the local database, column 0 of each row.
        Cursor lv_fill=gv_dop.getInformationPackageCategory(gv_dop);
        if (lv_fill.moveToFirst()) {
            do {
                gv_pc.add(lv_fill.getString(0));
            }while (lv_fill.moveToNext());
        }
        lv_fill.close();


        ArrayAdapter<String> lv_adapter_pc = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item,gv_pc);
        lv_adapter_pc.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        gv_sp_package_category.setAdapter(lv_adapter_pc);
        // Selects the given category by its index in the list just built.
        if(!(pc.equals("")))
        {
            gv_sp_package_category.setSelection(gv_pc.indexOf(pc));
        }

        // Tax rates: "0" first, then each distinct non-zero rate from the server
        int i=0, j;
        gv_tax.add("0");
        for (i = 0; i<lv_array.length(); i++) {
            // The inner loop breaks at the first earlier equal entry, so j reaches i only for the
            // first occurrence. For ["18","5","18","0"] the result is ["0","18","5"]: the second
            // "18" breaks at j=0, and "0" fails the second test.
            for (j = 0; j < i; j++) {
                if (lv_array.getString(i).equals(lv_array.getString(j)))
                    break;
            }
            if ((i == j)&&(!(lv_array.getString(i).equals("0")))) {
                gv_tax.add(lv_array.getString(i));
            }
        }

        ArrayAdapter<String> lv_adapter_tax = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item,gv_tax);
        lv_adapter_tax.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // After the adapter is set, the selected item is no longer null, so tax_calculate uses a
        // real rate from here on.
        gv_sp_tax.setAdapter(lv_adapter_tax);



    }
    public void dataSend(String type)
    {
        gv_progress=new ProgressDialog(getActivity());
        gv_progress.setCancelable(false);
        gv_progress.setMessage("Please Wait...");
        // ceil of a value in [0, 100) gives an integer from 0 to 100, and almost always 1 or more.
        int lv_random= (int) Math.ceil(Math.random()*100);
        notification_generator gv_notify=new notification_generator();
        // The value returned for that random number is sent as notify_type.
        int lv_notify_data=gv_notify.notification(lv_random);
        JSONObject jsonObject=new JSONObject();

        try {
            jsonObject.put("Random",""+lv_random);
            jsonObject.put("notify_type",""+lv_notify_data);
            jsonObject.put("AID", gv_aid);
            jsonObject.put("Branch",gv_shared_prefrences.getString("Branch","0"));
            jsonObject.put("Type","Package");
            // Add and Update send the form from json_prepare as a JSON string inside Data, not as
            // a nested object.
            if(type.equals(ADD))
            {
                gv_progress.setTitle("Saving Package");
                jsonObject.put("Filter", "Add");
                jsonObject.put("Data", json_prepare().toString());
            }
            else if(type.equals(UPDATE))
            {
                gv_progress.setTitle("Updating Package");
                jsonObject.put("Filter", "Update");
                jsonObject.put("Data",json_prepare().toString());
            }
            else  if(type.equals(TAX))
            {
                gv_progress.setTitle("Fetching Required Details");
                jsonObject.put("Filter", "Tax");
            }
            else if(type.equals(FETCH))
            {
                gv_progress.setTitle("Fetching Required Details");
                jsonObject.put("Filter", "Fetch");
                jsonObject.put("ID",id);
                // Locks the code field so that an update keeps the code of the loaded package.
                gv_tiL_package_code.getEditText().setEnabled(false);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        gv_conn=new JSON_DATA(getActivity());
        // Registers this fragment so the reply comes back through getArray.
        gv_conn.delegate=this;
        //Call execute
        gv_conn.execute(jsonObject);
        // The dialog cannot be cancelled, so it stays until getArray dismisses it.
        gv_progress.show();
    }

    JSONObject json_prepare() throws JSONException {
        JSONObject lv_json = new JSONObject();
        // Only updates carry the id; adds are identified by pcode alone.
        if(mode.equals(UPDATE))
        {
            lv_json.put("id",id);
        }
        lv_json.put("pcode", gv_tiL_package_code.getEditText().getText().toString());
        lv_json.put("description", gv_til_name.getEditText().getText().toString());
        lv_json.put("feature", gv_til_features.getEditText().getText().toString());
        lv_json.put("fees_amount", gv_til_fees.getEditText().getText().toString());
        lv_json.put("duration", gv_til_duration.getEditText().getText().toString());

        // Only the entries Days and Months are mapped; any other entry leaves durationtype out of
        // the payload.
        if ((gv_sp_duration_type.getSelectedItem().toString().equals("Days"))) {
            lv_json.put("durationtype", "days");
        } else if (gv_sp_duration_type.getSelectedItem().toString().equals("Months")) {
            lv_json.put("durationtype", "months");
        }
        // The category and tax come from the spinners, so both must already be filled by
        // spinner_fill.
        lv_json.put("category", gv_sp_package_category.getSelectedItem().toString());
        lv_json.put("rpoints",gv_til_reference_points.getEditText().getText().toString());
        lv_json.put("spoints",gv_til_subscriber_points.getEditText().getText().toString());
        lv_json.put("tax", gv_sp_tax.getSelectedItem().toString());
        // "fees" carries the computed total, while "fees_amount" carries the fees as typed.
        lv_json.put("fees", gv_til_tfees.getEditText().getText().toString());
        lv_json.put("sessions", gv_til_session.getEditText().getText().toString());
        lv_json.put("validity", gv_til_validdate.getEditText().getText().toString());


        String isDuration="N";
        String isBatch="N";
        // Batch is Y only when duration is Y too, whatever the batch radio says while duration is
        // off.
        if(gv_duration_yes.isChecked())
        {
            isDuration="Y";
            if(gv_batch_yes.isChecked())
            {
                isBatch="Y";
            }
        }

        lv_json.put("package_duration_yesno",isDuration);
        lv_json.put("package_batch_yesno",isBatch);


        // Switch states are sent even when the switch is hidden; the duration No handler has
        // already unchecked the hidden ones.
        if (gv_sw_att.isChecked()) {
            lv_json.put("ps_a", "Y");
        } else {
            lv_json.put("ps_a", "N");
        }

        if(gv_sw_batch_att.isChecked()){
            lv_json.put("ps_b","Y");
        }
        else{
            lv_json.put("ps_b","N");
        }
        if (gv_sw_manually.isChecked()) {
            lv_json.put("ps_m", "Y");
        } else {
            lv_json.put("ps_m", "N");
        }

        return lv_json;
    }

    private void clearForm(ViewGroup group)
    {
        // Walks the view tree depth first, emptying every TextInputLayout at any depth under the
        // group.
        int count = group.getChildCount();
        for (int i = 0; i < count; i++) {
            View view = group.getChildAt(i);
            // The code of a loaded package, which cannot be edited, keeps its text.
            if ((view instanceof TextInputLayout) && !(view == gv_tiL_package_code && mode.equals(UPDATE))) {
                ((TextInputLayout)view).getEditText().setText("");
            }

            if ((view instanceof ViewGroup) && (((ViewGroup)view).getChildCount() > 0)) {
                clearForm((ViewGroup)view);
            }
        }
        // Only the code field keeps its text in Update mode, so only its error is cleared here.
        if(mode.equals(UPDATE))
        {
            gv_tiL_package_code.setErrorEnabled(false);
        }

        if(!(gv_duration_yes.isChecked())) {
            // performClick also shows the duration views again, as a tap on Yes does.
            gv_duration_yes.performClick();
        }
        // The click runs the batch Yes listener, which shows the batch switch again.
        if (!(gv_batch_yes.isChecked()))
            gv_batch_yes.performClick();

        // The Yes clicks above only change visibility, so the switches are reset here.
        if(gv_sw_att.isChecked())
            gv_sw_att.setChecked(false);
        if(gv_sw_batch_att.isChecked())
            gv_sw_batch_att.setChecked(false);
        if(gv_sw_manually.isChecked())
            gv_sw_manually.setChecked(false);
        // Clears the errors validate may have set on fees and duration.
        gv_til_fees.setErrorEnabled(false);
        gv_til_duration.setErrorEnabled(false);
    }


    @Override
    public void getArray(JSONArray jsonArray) {
    try {
        // Closes the dialog shown by dataSend before acting on the reply.
        gv_progress.dismiss();
        // A first element of "404" means no connection; any other value names the request that was
        // answered.
        if (!jsonArray.getString(0).equals("404")) {
            switch (jsonArray.getString(0)) {
                case ADD:
                    switch (jsonArray.getString(1)) {

                        case "1":
                        case "2":
                            Toast.makeText(getActivity(), jsonArray.getString(2), Toast.LENGTH_LONG).show();
                            // With no preset category the activity just closes; otherwise the new
                            // code is returned to the caller.
                            if(pc.equals("")) {
                                getActivity().finish();
                            }
                            else
                            {
                                // return_value(1) puts the code from the form into the result and
                                // finishes the activity.
                                return_value(1);
                            }
                            break;
                        // A status of 0 shows the server message and keeps the form open for
                        // another try.
                        case "0":
                            Toast.makeText(getActivity(), jsonArray.getString(2), Toast.LENGTH_LONG).show();
                            break;
                        default:
                            break;
                    }
                    break;
                case UPDATE:
                    switch (jsonArray.getString(1)) {


                        case "1":
                        case "2":
                            // A successful update closes the activity and shows the server
                            // message.
                            getActivity().finish();
                            Toast.makeText(getActivity(), jsonArray.getString(2), Toast.LENGTH_LONG).show();
                            break;
                        case "0":
                            Toast.makeText(getActivity(), jsonArray.getString(2), Toast.LENGTH_LONG).show();
                            break;
                        default:
                            break;
                    }
                    break;
                case TAX:
                    // Element 1 of a Tax reply is the list of rates.
                    spinner_fill(jsonArray.getJSONArray(1));
                    break;

                case FETCH:
                    // Element 1 of a Fetch reply is the package array that data_fill reads by
                    // position.
                    data_fill(jsonArray.getJSONArray(1));

                    break;
                default:
                    break;

            }
        } else {
            Toast.makeText(getActivity(), "No Internet Connection", Toast.LENGTH_SHORT).show();
        }
    } catch (JSONException e) {
        e.printStackTrace();
    }
    }


    /**
     * Always sets the result code REQUEST_PACKAGE and finishes. A called_from of 0 returns an empty "Package"
     * extra, 1 returns the current code, and any other value returns no extra.
     */
    public void return_value(int called_from)
    {
        Intent lv_intent=new Intent();
        if(called_from==0)
        {
            lv_intent.putExtra("Package", "");
        }
        else if(called_from==1)
        {
            lv_intent.putExtra("Package", gv_tiL_package_code.getEditText().getText().toString());
        }
        // The REQUEST_PACKAGE constant of fragment_order is passed as the result code.
        getActivity().setResult(fragment_order.REQUEST_PACKAGE, lv_intent);
        getActivity().finish();
    }

    private void data_fill(JSONArray lv_jsonArray) throws JSONException{

        // The spinners are filled first so that the setSelection calls below find their lists.
        spinner_fill(lv_jsonArray.getJSONArray(10));
        gv_tiL_package_code.getEditText().setText(lv_jsonArray.getString(0));
        gv_til_name.getEditText().setText(lv_jsonArray.getString(1));
        gv_til_duration.getEditText().setText(lv_jsonArray.getString(2));
        // Setting the fees fires the watcher, which writes a computed total; setting the server's
        // total later keeps the stored value.
        gv_til_fees.getEditText().setText(lv_jsonArray.getString(3));
        gv_til_features.getEditText().setText(lv_jsonArray.getString(4));

        // Position 1 of the duration type spinner is taken as months and position 0 as anything
        // else.
        if((lv_jsonArray.getString(5).equals("months"))||(lv_jsonArray.getString(5).equals("Months")))
            gv_sp_duration_type.setSelection(1);
        else
            gv_sp_duration_type.setSelection(0);

        gv_til_session.getEditText().setText(lv_jsonArray.getString(7));
        // One specific date value from the server leaves the validity field empty.
        if(!(lv_jsonArray.getString(8).equals("01-01-1970")))
            gv_til_validdate.getEditText().setText(lv_jsonArray.getString(8));
        gv_til_tfees.getEditText().setText(lv_jsonArray.getString(9));

        gv_sp_package_category.setSelection(gv_pc.indexOf(lv_jsonArray.getString(6)));

        // The first rate in the package's tax array is taken as its selected rate.
        gv_sp_tax.setSelection(gv_tax.indexOf(lv_jsonArray.getJSONArray(10).getString(0)));

        // setChecked does not fire the radio OnClickListeners, so the visibility changes those
        // listeners make are repeated here.
        if(lv_jsonArray.getString(11).equals("Y"))
        {
            gv_duration_yes.setChecked(true);
            gv_ll_duration.setVisibility(View.VISIBLE);
            gv_ll_is_batch.setVisibility(View.VISIBLE);
            gv_til_session.setVisibility(View.VISIBLE);
            gv_sw_batch_att.setVisibility(View.VISIBLE);
            gv_sw_att.setVisibility(View.VISIBLE);
            gv_sw_manually.setVisibility(View.VISIBLE);



        }
        else{
            gv_duration_no.setChecked(true);
            gv_ll_duration.setVisibility(View.GONE);
            gv_ll_is_batch.setVisibility(View.GONE);
            gv_til_session.setVisibility(View.GONE);
            gv_sw_batch_att.setVisibility(View.GONE);
            gv_sw_att.setVisibility(View.GONE);
            gv_sw_manually.setVisibility(View.GONE);
        }

        // Sets the batch radio even when duration is off, but json_prepare sends batch as Y only
        // with duration Y.
        if(lv_jsonArray.getString(12).equals("Y"))
            gv_batch_yes.setChecked(true);
        else
            gv_batch_no.setChecked(true);

        // Switches are restored after the visibility changes, so hidden switches can also come
        // back checked.
        if(lv_jsonArray.getString(13).equals("Y"))
            gv_sw_att.setChecked(true);

        else
            gv_sw_att.setChecked(false);


        if(lv_jsonArray.getString(14).equals("Y"))
            gv_sw_batch_att.setChecked(true);
        else
            gv_sw_batch_att.setChecked(false);

        if(lv_jsonArray.getString(15).equals("Y"))
            gv_sw_manually.setChecked(true);
        else
            gv_sw_manually.setChecked(false);



    }

    public boolean validate()
    {
        // All checks run without stopping, so every failing field gets its error in one pass.
        boolean flag=true;




        // "0" is still caught here, for fees set from outside the watcher.
        if(gv_til_fees.getEditText().getText().toString().equals("")||gv_til_fees.getEditText().getText().toString().equals("0"))
        {

            gv_til_fees.setError("Required");
            gv_til_fees.requestFocus();
            flag=false;
        }
        else
        {
            gv_til_fees.setErrorEnabled(false);
        }

        // Duration is required only while the duration Yes radio is checked.
        if(gv_duration_yes.isChecked()) {
            if (gv_til_duration.getEditText().getText().toString().equals("")||gv_til_duration.getEditText().getText().toString().equals("0")) {
                gv_til_duration.setError("Required");
                gv_til_duration.requestFocus();
                flag = false;
            } else {
                gv_til_duration.setErrorEnabled(false);
            }
        }
        // The code is checked last, so when several fields fail, focus lands on the code field.
        if(gv_tiL_package_code.getEditText().getText().toString().equals(""))
        {
            gv_tiL_package_code.setError("Required");
            gv_tiL_package_code.requestFocus();
            flag=false;
        }
        else {
            gv_tiL_package_code.setErrorEnabled(false);
        }


        return flag;
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu supplies the menu_save and menu_cancel items handled in onOptionsItemSelected.
        inflater.inflate(R.menu.menu_form_save_cancel, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }

    /**
     * A fragment has no back callback of its own, so this runs only when called from outside. Yes
     * closes the activity, and No leaves the form as it is.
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

            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // This local id hides the package id field within this method.
        int id = item.getItemId();
        switch (id) {
            case R.id.menu_save:
                hideKeyboard();
                // The keyboard is hidden before validate, which may move focus to a field with an
                // error.
                if (validate() == true) {
                    View view = getActivity().getCurrentFocus();
                    // The confirm dialog, and so the save, appears only while some view holds
                    // focus.
                    if (view != null) {
                        InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
                        alertDialogBuilder.setMessage("Do you want to save this details?");
                        alertDialogBuilder.setPositiveButton("Yes",new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    // mode is "Add" or "Update", which dataSend turns into the
                                    // matching request.
                                    dataSend(mode);
                                    }
                                });

                        alertDialogBuilder.setNegativeButton("No",new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                });

                        AlertDialog alertDialog = alertDialogBuilder.create();
                        alertDialog.show();
                    }
                }
                break;
            case R.id.menu_cancel:
                // Cancel empties the form in place after a confirmation and does not leave the
                // activity.
                View  view  = getActivity().getCurrentFocus();
                if (view != null) {
                    InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
                    alertDialogBuilder.setMessage("Discard changes?");
                    alertDialogBuilder.setPositiveButton("YES",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface arg0, int arg1) {
                                    // clearForm starts at the root layout and reaches every nested
                                    // field.
                                    clearForm(gv_rl_linear_layout);
                                }
                            });

                    alertDialogBuilder.setNegativeButton("NO",

                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            });

                    AlertDialog alertDialog = alertDialogBuilder.create();
                    alertDialog.show();

                }
                break;

        }
        // The superclass result is returned even when an item was handled here.
        return super.onOptionsItemSelected(item);
    }


    void hideKeyboard()
    {
        View lv_focus = getActivity().getCurrentFocus();
        // With no focused view there is no window token to hide the keyboard from.
        if (lv_focus == null) {
            return;
        }
        InputMethodManager inputManager = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(lv_focus.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
    }

    void get_date(TextInputLayout textInputLayout)
    {
        String myFormat = "dd-MM-yyyy";
        // The English locale keeps the digits Western, with two-digit day and month and a
        // four-digit year.
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.ENGLISH);
        textInputLayout.getEditText().setText(sdf.format(gv_calendar.getTime()));
    }

}
