/*
 * Lets a user compose a bulk SMS request: pick an employee, a message template and a time range,
 * choose recipients by batch, by package or all, then send the choice to the server. Every server
 * exchange goes through conn_server, which builds a JSON request tagged with a SubType and hands
 * it to JSON_DATA; replies come back through getArray, which dispatches on the tag in element 0.
 * Replies are cached in the JSONArray fields, and spinner positions map to their rows with a +1
 * offset because element 0 is the tag. Checked member boxes feed gv_selected_member, which the
 * send request carries, and the menu's send button shows a filled-in preview before the send
 * request is made.
 */
package com.branovex.client;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.branovex.client.Library.CustomDatePicker;
import com.branovex.client.Library.JSON_DATA;
import com.branovex.client.util.JSONParser;
import com.branovex.client.util.notification_generator;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the JSONParser delegate of each JSON_DATA it creates, so getArray receives every reply;
 * several requests can be in flight at once, which is why member replies are checked against the
 * current selection.
 */
public class fragment_send_sms extends Fragment implements JSONParser{

    /**
     * SubType values sent to the server; each reply carries its value back as element 0, which is
     * how getArray routes it.
     */
    static final String PREDATA = "pre_load";
    static final String FETCH_BATCH = "fetch_batch";
    static final String SEND = "send_sms";
    TextInputLayout gv_til_from_time,gv_til_to_time;
    Spinner gv_sp_employee,gv_sp_sms_body,gv_sp_filter;
    CheckBox gv_cb_select_all;
    RadioButton gv_rb_batch,gv_rb_package,gv_rb_all;
    LinearLayout gv_ll_member_list;
    TextView gv_tv_sms,gv_tv_emp,gv_tv_filter_by,gv_tv_member_list,gv_tv_filter;

    /**
     * Request tags for the batch or package lists and for the members of one chosen batch or
     * package.
     */
    static final String FETCH_PACKAGE = "fetch_package";
    static final String FETCH_MEMBER = "fetch_member";

    /**
     * One shared dialog, shown for preload, filter-list and send requests and dismissed at the top
     * of getArray for any reply.
     */
    ProgressDialog gv_pb_conn;
    JSON_DATA conn;
    SharedPreferences gv_prefs;
    /**
     * Institute name from element 4 of the preload reply; it fills the wwww placeholder in the
     * preview, so it stays null until preload arrives.
     */
    String gv_inst_name;
    private static final int SEND_SMS  = 14;

    /**
     * Cached server arrays: element 0 is the tag and rows start at 1, each row holding an id at
     * column 0 and a display label at column 1, so spinner position p maps to row p+1. gv_member
     * instead starts its rows at 3, after the tag, filter name and filter id.
     */
    JSONArray gv_package = new JSONArray();
    JSONArray gv_batch = new JSONArray();
    JSONArray gv_sms = new JSONArray();
    JSONArray gv_emp = new JSONArray();
    JSONArray gv_member = new JSONArray();
    /**
     * Ids (column 0 of member rows) of the checked member boxes, in check order; sent as
     * Member_List and reset whenever a new member list is drawn or All is chosen.
     */
    JSONArray gv_selected_member = new JSONArray();

    public fragment_send_sms() {
    }

    /**
     *
     * @return a new instance of fragment_send_sms
     */
    public static fragment_send_sms newInstance() {
        // The arguments bundle is empty; nothing in this fragment reads it.
        fragment_send_sms frag = new fragment_send_sms();
        Bundle bundle = new Bundle();
        frag.setArguments(bundle);
        return frag;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Without this, onCreateOptionsMenu and the send handler in onOptionsItemSelected are
        // never called.
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View lv_root_view = inflater.inflate(R.layout.fragment_send_sms,container,false);
        // initialize must run first because conn_server reads gv_prefs, the progress dialog and
        // the member list layout that it binds.
        initialize(lv_root_view);
        conn_server(PREDATA);
        field_listener();
        // Both time fields were given TYPE_NULL input in initialize, so typing does not edit them;
        // timeListener is hooked to each field's EditText here.
        new CustomDatePicker().timeListener(gv_til_from_time.getEditText(),getActivity());
        new CustomDatePicker().timeListener(gv_til_to_time.getEditText(),getActivity());
        return lv_root_view;
    }

    private void field_listener() {
        // Package mode reuses the cached package list when one has arrived, otherwise requests it,
        // and shows the filter spinner, member list and select-all controls either way.
        gv_rb_package.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked)
                {
                    gv_tv_filter.setText("Package Name");
                    if(gv_package.length()>0)
                    {
                        try {
                            fill_spinner(gv_package);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    else
                        conn_server(FETCH_PACKAGE);
                    gv_sp_filter.setVisibility(View.VISIBLE);
                    gv_ll_member_list.setVisibility(View.VISIBLE);
                    gv_cb_select_all.setVisibility(View.VISIBLE);
                    gv_tv_member_list.setVisibility(View.VISIBLE);
                    gv_tv_filter.setVisibility(View.VISIBLE);
                }
            }
        });

        // Batch mode mirrors package mode; gv_batch is normally already filled by the preload
        // reply, so this branch usually skips the request.
        gv_rb_batch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked)
                {
                    gv_tv_filter.setText("Batch Name");
                    if(gv_batch.length()>0)
                    {
                        try {
                            fill_spinner(gv_batch);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    else
                        conn_server(FETCH_BATCH);
                    gv_sp_filter.setVisibility(View.VISIBLE);
                    gv_ll_member_list.setVisibility(View.VISIBLE);
                    gv_cb_select_all.setVisibility(View.VISIBLE);
                    gv_tv_member_list.setVisibility(View.VISIBLE);
                    gv_tv_filter.setVisibility(View.VISIBLE);
                }
            }
        });

        // All mode hides the recipient controls and empties gv_selected_member; a later send then
        // goes out with Filter Batch, filterID 0 and an empty member list.
        gv_rb_all.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked)
                {
                    gv_sp_filter.setVisibility(View.GONE);
                    gv_ll_member_list.setVisibility(View.GONE);
                    gv_cb_select_all.setVisibility(View.GONE);
                    gv_tv_member_list.setVisibility(View.GONE);
                    gv_tv_filter.setVisibility(View.GONE);
                    gv_selected_member = new JSONArray();
                }
            }
        });

        // Any selection in the filter spinner asks the server for the members of that batch or
        // package.
        gv_sp_filter.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                conn_server(FETCH_MEMBER);
                Log.e("Send SMS","Filter Listener position" + position);
                Log.e("Send SMS", "Item Selected" + gv_sp_filter.getSelectedItem().toString());
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Checking select-all ticks every member box, and each box's own listener adds its id to
        // gv_selected_member; select-all then locks itself so it cannot be unticked directly.
        // Unchecking does nothing here; unticking a member box is what unlocks it again.
        gv_cb_select_all.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked)
                {
                    int count = gv_ll_member_list.getChildCount();
                    for(int i=0;i<count;i++)
                    {
                        // The list may hold the fetching row or a notice instead of members.
                        if (gv_ll_member_list.getChildAt(i) instanceof CheckBox)
                        ((CheckBox) gv_ll_member_list.getChildAt(i)).setChecked(true);
                    }
                    gv_cb_select_all.setClickable(false);
                }
            }
        });
    }

    private void initialize(View rootView) {
        // These preferences supply the AID and Branch values that every request carries; both fall
        // back to the string 0 when absent.
        gv_prefs = getActivity().getSharedPreferences("client_waev_login", getActivity().MODE_PRIVATE);
        gv_til_from_time = (TextInputLayout)rootView.findViewById(R.id.til_from_time);
        // Both fields start at 11:00, so validate only fails if a field ends up empty.
        gv_til_from_time.getEditText().setInputType(InputType.TYPE_NULL);
        gv_til_from_time.getEditText().setText("11:00");
        gv_til_to_time = (TextInputLayout)rootView.findViewById(R.id.til_to_time);
        gv_til_to_time.getEditText().setInputType(InputType.TYPE_NULL);
        gv_til_to_time.getEditText().setText("11:00");
        gv_sp_employee = (Spinner)rootView.findViewById(R.id.sp_employee);
        gv_sp_sms_body = (Spinner)rootView.findViewById(R.id.sp_sms_body);
        gv_sp_filter = (Spinner)rootView.findViewById(R.id.sp_filter);
        gv_cb_select_all = (CheckBox)rootView.findViewById(R.id.cb_select_all);
        gv_ll_member_list = (LinearLayout)rootView.findViewById(R.id.ll_member_list);
        gv_rb_batch = (RadioButton)rootView.findViewById(R.id.rb_batch);
        gv_rb_package = (RadioButton)rootView.findViewById(R.id.rb_package);
        gv_rb_all = (RadioButton)rootView.findViewById(R.id.rb_all);
        gv_tv_sms = (TextView)rootView.findViewById(R.id.tv_sms);
        gv_tv_emp = (TextView)rootView.findViewById(R.id.tv_emp);
        gv_tv_filter_by = (TextView)rootView.findViewById(R.id.tv_filter_by);
        gv_tv_member_list = (TextView)rootView.findViewById(R.id.tv_member_list);
        gv_tv_filter = (TextView)rootView.findViewById(R.id.tv_filter);
        // Starts with the same label the batch radio sets.
        gv_tv_filter.setText("Batch Name");
        // Created once and reused for every request that shows a dialog.
        gv_pb_conn = new ProgressDialog(getActivity());
    }

    /**
     * Builds one request: common fields first, then SubType-specific fields, then starts JSON_DATA
     * and updates the UI for that kind of request. A JSONException while reading cached rows is
     * only printed, and the request still goes out with whatever fields were put before the
     * failure.
     */
    private void conn_server(String data) {
        //Random
        int gv_random = (int)Math.ceil(Math.random()*100);

        //Notification random
        notification_generator notify = new notification_generator();
        int gv_notify_data = notify.notification(gv_random);

        // A fresh JSON_DATA per call, with this fragment as delegate so the reply reaches
        // getArray.
        conn = new JSON_DATA(getActivity());
        conn.delegate = this;
        JSONObject lv_jo_send = new JSONObject();
        String filter;
        String id;
        try {
            lv_jo_send.put("Random",""+gv_random);
            lv_jo_send.put("notify_type",""+gv_notify_data);
            lv_jo_send.put("AID",gv_prefs.getString("AID","0"));
            lv_jo_send.put("Branch",gv_prefs.getString("Branch","0"));
            lv_jo_send.put("Type","SMS");
            lv_jo_send.put("SubType",data);
            // Member fetch: filter and id default to Batch and 0 for All mode; otherwise the id is
            // column 0 of the cached row behind the spinner choice, e.g. spinner position 2 reads
            // row 3.
            if (data.equals(FETCH_MEMBER))
            {
                filter="Batch";
                id="0";
                if(gv_rb_package.isChecked())
                {
                    filter="Package";
                    id=gv_package.getJSONArray(gv_sp_filter.getSelectedItemPosition()+1).getString(0);
                }
                if(gv_rb_batch.isChecked())
                {
                    filter="Batch";
                    id=gv_batch.getJSONArray(gv_sp_filter.getSelectedItemPosition()+1).getString(0);
                }
                lv_jo_send.put("Filter",filter);
                lv_jo_send.put("filterID",id);
            }
            // Send repeats the same filter lookup and adds the checked ids, the chosen template
            // and employee (each by id, with the same +1 row offset) and the two time strings; the
            // preview text itself is not sent.
            if(data.equals(SEND))
            {
                filter="Batch";
                id="0";
                if(gv_rb_package.isChecked())
                {
                    filter="Package";
                    id=gv_package.getJSONArray(gv_sp_filter.getSelectedItemPosition()+1).getString(0);
                }
                if(gv_rb_batch.isChecked())
                {
                    filter="Batch";
                    id=gv_batch.getJSONArray(gv_sp_filter.getSelectedItemPosition()+1).getString(0);
                }
                lv_jo_send.put("Member_List",gv_selected_member);
                lv_jo_send.put("SMSID",gv_sms.getJSONArray(gv_sp_sms_body.getSelectedItemPosition()+1).getString(0));
                lv_jo_send.put("From",gv_til_from_time.getEditText().getText().toString());
                lv_jo_send.put("To",gv_til_to_time.getEditText().getText().toString());
                lv_jo_send.put("Emp",gv_emp.getJSONArray(gv_sp_employee.getSelectedItemPosition()+1).getString(0));
                lv_jo_send.put("Filter",filter);
                lv_jo_send.put("filterID",id);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The request starts before the dialog or placeholder is shown; the UI branches below
        // depend only on the SubType.
        conn.execute(lv_jo_send);
        // Preload and filter-list requests block with the dialog and clear the member list, since
        // the filter list it was drawn from is being replaced.
        if(data.equals(PREDATA) || data.equals(FETCH_BATCH) || data.equals(FETCH_PACKAGE))
        {
            gv_pb_conn.setTitle("Fetching Data");
            gv_pb_conn.setMessage("Please wait...");
            gv_pb_conn.setCancelable(false);
            gv_pb_conn.show();
            gv_ll_member_list.removeAllViews();
        }
        if(data.equals(FETCH_MEMBER))
        {
            // Member fetch shows an inline progress row in place of the list instead of the
            // blocking dialog.
            gv_ll_member_list.removeAllViews();
            LinearLayout ll_temp = new LinearLayout(getActivity());
            ll_temp.setOrientation(LinearLayout.HORIZONTAL);
            ProgressBar pb_temp = new ProgressBar(getActivity());
            ll_temp.addView(pb_temp);
            TextView tv_temp = new TextView(getActivity());
            tv_temp.setText("Fetching Member List");
            tv_temp.setTextColor(Color.BLACK);
            ll_temp.addView(tv_temp);
            ll_temp.setGravity(Gravity.CENTER);
            gv_ll_member_list.addView(ll_temp);
        }
        if(data.equals(SEND))
        {
            gv_pb_conn.setTitle("Sending SMS");
            gv_pb_conn.setMessage("Please wait...");
            gv_pb_conn.setCancelable(false);
            gv_pb_conn.show();
        }
    }

    @Override
    public void getArray(JSONArray jsonArray) {
        // Dismissed for every reply, including member replies that never showed it.
        if(gv_pb_conn.isShowing())
            gv_pb_conn.dismiss();
        try {
            if(jsonArray.getString(0).equals("404"))
            {
                Toast.makeText(getActivity(), "No Internet Connection", Toast.LENGTH_SHORT).show();
            }
            else
            {
                switch (jsonArray.getString(0))
                {
                    // Filter-list replies are cached whole, tag included, so later spinner
                    // positions keep their +1 offset; if fill_spinner throws, the array is not
                    // cached.
                    case FETCH_BATCH : fill_spinner(jsonArray);
                                        gv_batch = jsonArray; break;
                    case FETCH_PACKAGE : fill_spinner(jsonArray);
                                         gv_package = jsonArray; break;
                    // Preload reply layout is [tag, employees, templates, batches, institute
                    // name]; only the batch array is stored here, the other two are stored inside
                    // fill_spinner.
                    case PREDATA : fill_spinner(jsonArray.getJSONArray(1),jsonArray.getJSONArray(2),jsonArray.getJSONArray(3));
                                    gv_batch = jsonArray.getJSONArray(3);
                                    gv_inst_name = jsonArray.getString(4);
                                    break;
                    // Member replies echo the filter and id they were asked for in elements 1 and
                    // 2; a reply is drawn only if both match the current selection, so a late
                    // reply for an earlier choice is dropped. In All mode filter and id stay
                    // empty, so no reply matches.
                    case FETCH_MEMBER : String filter = "", id = "";
                                        if(gv_rb_package.isChecked())
                                        {
                                            filter="Package";
                                            id=gv_package.getJSONArray(gv_sp_filter.getSelectedItemPosition()+1).getString(0);
                                        }
                                        if(gv_rb_batch.isChecked())
                                        {
                                            filter="Batch";
                                            id=gv_batch.getJSONArray(gv_sp_filter.getSelectedItemPosition()+1).getString(0);
                                        }
                                        if(jsonArray.getString(1).equals(filter) && jsonArray.getString(2).equals(id))
                                        {
                                            // Select-all is unticked first so the setChecked(true)
                                            // in populateLinearLayout is a real change and fires
                                            // its listener, which ticks every new box.
                                            gv_cb_select_all.setChecked(false);
                                            gv_cb_select_all.setClickable(true);
                                            gv_selected_member = new JSONArray();
                                            gv_member = jsonArray;
                                            populateLinearLayout();
                                        }
                                        break;
                    // Send reply: element 1 equal to 1 means success, which shows element 2 and
                    // closes the host activity; otherwise element 2 is shown longer and the form
                    // stays open.
                    case SEND : if (jsonArray.getString(1).equals("1"))
                                {
                                    Toast.makeText(getActivity(), jsonArray.getString(2), Toast.LENGTH_SHORT).show();
                                    getActivity().finish();
                                }
                                else
                                {
                                    Toast.makeText(getActivity(), jsonArray.getString(2), Toast.LENGTH_LONG).show();
                                }
                                break;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the member list from gv_member rows 3 onward, one CheckBox per row showing columns
     * 1 and 2 on separate lines. Ticking select-all at the end runs its listener, so every member
     * starts checked and gv_selected_member fills with all ids in row order. With no rows, e.g. a
     * reply of just [tag, filter, id], a No Members Found note replaces the list and select-all is
     * hidden.
     */
    private void populateLinearLayout() {
        gv_ll_member_list.removeAllViews();
        int len = gv_member.length();
        for (int i=3;i<len;i++)
        {
            CheckBox lv_temp = new CheckBox(getActivity());
            // Each listener keeps its own row index, so toggling a box adds or removes that row's
            // id.
            final int final_i = i;
            lv_temp.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    try {
                        if(isChecked)
                        {
                            //Adding value in the array list
                            gv_selected_member.put(gv_member.getJSONArray(final_i).getString(0));
                        }
                        else
                        {
                            // Unticking any member unticks select-all (whose listener ignores
                            // unchecks) and makes it clickable again, so the user can re-select
                            // everyone.
                            gv_cb_select_all.setChecked(false);
                            gv_cb_select_all.setClickable(true);
                            //Removing Value in the array list
                            remove_json_data(getPositionOfElement(gv_member.getJSONArray(final_i).getString(0)));
                        }
                        Log.e("Send SMS","Selected member Array" + gv_selected_member.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
            try {
                lv_temp.setText("\n"+gv_member.getJSONArray(i).getString(1)+"\n"+gv_member.getJSONArray(i).getString(2)+"\n");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            gv_ll_member_list.addView(lv_temp);
        }
        gv_cb_select_all.setChecked(true);
        gv_cb_select_all.setClickable(false);

        if(gv_ll_member_list.getChildCount()==0)
        {
            TextView textView = new TextView(getActivity());
            gv_ll_member_list.addView(textView);
            textView.setText("No Members Found");
            textView.setTextColor(Color.BLACK);
            gv_cb_select_all.setVisibility(View.GONE);
        }
        else
            gv_cb_select_all.setVisibility(View.VISIBLE);

    }
    /**
     * Linear search of gv_selected_member for the first equal id, e.g. looking up b in [a, b, c]
     * returns 1. An empty list returns 0, which the bounds check in remove_json_data then ignores.
     */
    private int getPositionOfElement(String element) throws JSONException {
        int position=0;
        int len=gv_selected_member.length();
        for (int i=0;i< len;i++)
        {
            position = i;
            if(gv_selected_member.getString(i).equals(element))
            {
                break;
            }
        }
        return position;
    }
    /**
     * Removes by index by copying every other id into a new array and replacing gv_selected_member
     * with it; a position at or past the end leaves the list unchanged.
     */
    private void remove_json_data(int position) throws JSONException {
        JSONArray temp = new JSONArray();
        if(position < gv_selected_member.length())
        {
            for(int i=0;i<gv_selected_member.length();i++)
            {
                if(i!=position)
                    temp.put(gv_selected_member.getString(i));
            }
            gv_selected_member = new JSONArray(temp.toString());
        }

    }


    /**
     * Fills the employee and template spinners from rows 1 onward using label column 1, and keeps
     * both arrays so the send request can map spinner positions back to ids; the batch array goes
     * to the filter spinner through the one-argument overload.
     */
    private void fill_spinner(JSONArray emp,JSONArray sms_body,JSONArray batch) throws JSONException {
        List<String> empArray = new ArrayList<String>();
        int len = emp.length();
        for (int i=1;i<len;i++)
        {
            empArray.add(emp.getJSONArray(i).getString(1));
        }
        ArrayAdapter<String> empAdapter = new ArrayAdapter<String>(getActivity(),android.R.layout.simple_spinner_item,empArray);
        empAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        gv_sp_employee.setAdapter(empAdapter);
        gv_emp = emp;

        List<String> smsArray = new ArrayList<String>();
        len = sms_body.length();
        for (int i=1;i<len;i++)
        {
            smsArray.add(sms_body.getJSONArray(i).getString(1));
        }
        ArrayAdapter<String> smsAdapter = new ArrayAdapter<String>(getActivity(),android.R.layout.simple_spinner_item,smsArray);
        smsAdapter.setDropDownViewResource(R.layout.view_spinner_multiline);
        gv_sp_sms_body.setAdapter(smsAdapter);
        gv_sms = sms_body;

        fill_spinner(batch);
    }

    /**
     * Puts the labels of rows 1 onward into the filter spinner; it serves batches and packages
     * alike, so the array passed must be the cached one matching the checked radio, or the
     * position+1 id lookups will read the wrong list.
     */
    private void fill_spinner(JSONArray filter) throws JSONException {
        List<String> batchArray = new ArrayList<String>();
        int len = filter.length();
        for (int i=1;i<len;i++)
        {
            batchArray.add(filter.getJSONArray(i).getString(1));
        }
        ArrayAdapter<String> batchAdapter = new ArrayAdapter<String>(getActivity(),android.R.layout.simple_spinner_item,batchArray);
        batchAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        gv_sp_filter.setAdapter(batchAdapter);
    }



    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_form_save_cancel,menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // The shared save/cancel menu is reused: cancel is hidden and save becomes the send
        // button.
        menu.findItem(R.id.menu_cancel).setVisible(false);
        menu.findItem(R.id.menu_save).setTitle("Send SMS");
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId())
        {
            // After validate, builds a preview by replacing placeholders in the chosen template:
            // xxxx and yyyy with the times, ffff with Package or Batch (empty in All mode), vvvv
            // with the filter spinner label, eeee with the employee label and wwww with the
            // institute name. Only confirming the dialog makes the send request.
            case R.id.menu_save :   if(validate())
                                    {
                                        //Code to change the sms format
                                        String Message = gv_sp_sms_body.getSelectedItem().toString();
                                        String filter = "";
                                        if(gv_rb_package.isChecked())
                                        {
                                            filter="Package";
                                        }
                                        if(gv_rb_batch.isChecked())
                                        {
                                            filter="Batch";
                                        }
                                        Message = Message.replace("xxxx",gv_til_from_time.getEditText().getText().toString());
                                        Message = Message.replace("yyyy",gv_til_to_time.getEditText().getText().toString()).replace("ffff",filter);
                                        Message = Message.replace("vvvv",gv_sp_filter.getSelectedItem().toString());
                                        // The employee label is split on hyphens and the second
                                        // piece is used, e.g. 7-Name gives Name; a label with no
                                        // hyphen throws here.
                                        Message = Message.replace("eeee",gv_sp_employee.getSelectedItem().toString().split("-")[1]);
                                        Message = Message.replace("wwww",gv_inst_name);
                                        // Credits are the preview length over 159, rounded up and
                                        // counted before the note is added: 159 characters gives 1
                                        // and no note, 200 gives 2 and appends Consumes 2.0
                                        // credits, since a Double prints with a trailing .0.
                                        Double sms = Math.ceil(Message.length()/159.0);
                                        if(sms>1)
                                            Message = Message + "\n\nConsumes "+ sms + " credits per SMS";

                                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                        builder.setTitle("SMS Preview").setMessage(Message)
                                                .setPositiveButton("Send", new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        conn_server(SEND);
                                                    }
                                                }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {

                                                    }
                                                }).setCancelable(false);
                                        builder.create().show();
                                    }
                                    break;
        }
        // The superclass result is returned even for the handled send item.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Checks the from field first and the to field only if the first is filled, so at most one
     * error is set per call.
     */
    private boolean validate() {
        boolean flag=false;
        if(gv_til_from_time.getEditText().getText().length()==0)
        {
            gv_til_from_time.setError("Required");
        }
        else if(gv_til_to_time.getEditText().getText().length()==0){
            gv_til_to_time.setError("Required");
        }
        else
        {
            flag=true;
        }
        return flag;
    }
}
