/*
 * Lets the user pick a date, a batch and a time slot, load that batch's members as checkboxes and
 * punch attendance for the checked ones. Every request goes through connectServer, which posts a
 * JSON object through JSON_DATA with this fragment as delegate. getArray then branches on the
 * reply's first element. A date change fetches batches, which fill the batch spinner; choosing a
 * batch fills the time spinner from the same row in gv_ja_batch. The generate button fetches
 * members into gv_ll_member, with a Select All box always at index 0. The punch button validates,
 * asks for confirmation and sends the checked member ids.
 */
package com.branovex.client;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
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
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.Toast;

import com.branovex.client.Library.CustomDatePicker;
import com.branovex.client.Library.JSON_DATA;
import com.branovex.client.util.JSONParser;
import com.branovex.client.util.notification_generator;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Batch_Attendance extends Fragment implements JSONParser {
    TextInputLayout gv_til_date;
    ProgressDialog gv_pdialog;
    Spinner gv_sp_batch, gv_sp_time;
    ScrollView gv_sv;
    /**
     * Rows of the last batch reply, indexed like the batch spinner. Each row holds the batch id at
     * 0, its name at 1 and time pairs from 2 on, for example ["7","Morning",["06:00","07:00"]].
     */
    JSONArray gv_ja_batch = new JSONArray();
    JSONArray gv_ja_time = new JSONArray();

    MenuItem gv_menu_edit;

    public static final String ID = "ID";
    public static final String ACTION = "Action";
    public static final String FETCH = "Fetch";
    public static final String SAVE = "Save";
    public static final String ADD = "Add";
    public static final String UPDATE = "Update";

    String id = "";
    String type = "";

    LinearLayout gv_ll_lay, gv_ll_member, gv_layout, gv_ll_punch_attendance;
    LinearLayout ll_layout, ll_layout1;
    Button gv_bt_generate,gv_bt_punch_attendance;

    /**
     * Holds the row of the batch picked most recently; it is overwritten on each spinner
     * selection.
     */
    JSONArray jsonArray = new JSONArray();


    public static Batch_Attendance newInstance(String action, String id) {
        Batch_Attendance fragment = new Batch_Attendance();
        Bundle args = new Bundle();
        args.putString(ACTION, action);
        args.putString(ID, id);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view =inflater.inflate(R.layout.fragment_batch_attendance,container,false);
        initialize(view);
        setHasOptionsMenu(true);
        // batch() runs before updateDateLabel, so any text that call writes to the date field
        // already reaches the watcher and starts a batch fetch.
        batch();
        // For Current Date
        final Calendar myCalender = Calendar.getInstance();
        // For Date Picker
        CustomDatePicker cdp = new CustomDatePicker();
        cdp.dateListener(gv_til_date.getEditText(), getActivity(), true, false, false);
        cdp.updateDateLabel(gv_til_date.getEditText(), myCalender, false, false, false, getActivity());
        gv_til_date.getEditText().setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

            }
        });
        // TYPE_NULL keeps the soft keyboard from typing into the date field.
        gv_til_date.getEditText().setInputType(InputType.TYPE_NULL);

        return view;
    }


    public void batch()
    {
        // click listeners

        gv_til_date.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {


            }

            @Override
            public void afterTextChanged(Editable s) {

                // Every edit of the date text, including one made by the picker, reloads the batch
                // list for that date.
                connectServer("Fetch Batch");
            }
        });
        // Spinner click listener
        gv_sp_batch.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                try {
                    // The spinner position matches the row index in gv_ja_batch because getArray
                    // builds the spinner from those rows in order.
                    jsonArray = gv_ja_batch.getJSONArray(position);

                    ArrayList<String> lv_time = new ArrayList<String>();
                    // Starts at 2 to skip the id and name; each later element is a start/end pair
                    // shown as one label, so ["06:00","07:00"] becomes "06:00-07:00".
                    for(int i=2;i<jsonArray.length();i++){
                        lv_time.add(jsonArray.getJSONArray(i).getString(0)+"-"+jsonArray.getJSONArray(i).getString(1));
                    }
                    ArrayAdapter<String> lv_adapter_time = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, lv_time);
                    lv_adapter_time.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    gv_sp_time.setAdapter(lv_adapter_time);
                }
                catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

    }

    private void initialize(View view)
    {
        ll_layout = (LinearLayout)view.findViewById(R.id.ll_layout);
        gv_ll_lay = (LinearLayout)view.findViewById(R.id.ll_lay);
        gv_ll_member = (LinearLayout)view.findViewById(R.id.ll_member);
        gv_layout =  (LinearLayout)view.findViewById(R.id.layout);
        gv_ll_punch_attendance =  (LinearLayout)view.findViewById(R.id.ll_punch_attendance);
        gv_ll_punch_attendance.setVisibility(View.GONE);


        ll_layout1 = (LinearLayout)view.findViewById(R.id.ll_layout1);
        gv_til_date = (TextInputLayout)view.findViewById(R.id.til_date);
        gv_pdialog= new ProgressDialog(getActivity());
        gv_sp_batch = (Spinner)view.findViewById(R.id.sp_batch);
        gv_sv = (ScrollView)view.findViewById(R.id.gv_sv);
        gv_sp_time = (Spinner)view.findViewById(R.id.sp_time);
        gv_bt_punch_attendance = (Button)view.findViewById(R.id.bt_punch_attendance);

        // Click listener

        gv_bt_punch_attendance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBtClick(v);


            }
        });

        gv_bt_generate = (Button)view.findViewById(R.id.bt_generate);


        // Click listener

        gv_bt_generate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onButtonClick(v);
            }
        });

    }


    private void onBtClick(View v)
    {
        // Both buttons share no handler, so the id check keeps this path to the punch button only.
        if(v.getId() == R.id.bt_punch_attendance)
        {
           if(validate())
           {
               // Hide keyboard
               View view = getActivity().getCurrentFocus();
               if (view != null) {
                   InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                   imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
               }
               AlertDialog.Builder lv_alert = new AlertDialog.Builder(getActivity());
               String msg = "Punch attendance";
               int ck_count = 0;
               // Index 0 is the Select All box, so only member boxes are counted; with 3 of 5
               // members checked the message reads "Punch attendance of 3 members".
               for (int i = 1, count = (gv_ll_member).getChildCount(); i < count; i++) {

                   if (((CheckBox)(gv_ll_member).getChildAt(i)).isChecked())
                       ck_count++;
               }
               msg += " of " + ck_count + " members";
               lv_alert.setMessage(msg);
               lv_alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int which) {
                   }
               });
               lv_alert.setPositiveButton("Save", new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int which) {
                       // The request is sent only after Save is tapped; Cancel just closes the
                       // dialog.
                       connectServer("Punch");
                   }
               });
               lv_alert.create().show();

           }
            else {
               Toast.makeText(getActivity(),"Please select at least one member",Toast.LENGTH_SHORT).show();

           }
        }
    }

    private void onButtonClick(View v)
    {
        // Relies on onPrepareOptionsMenu having already stored the edit item. This swaps the
        // selection form for the member panel before the members arrive.
        gv_menu_edit.setVisible(true);
        ll_layout1.setVisibility(View.GONE);
        gv_ll_punch_attendance.setVisibility(View.VISIBLE);
        connectServer("Fetch Member");
    }


    private  void clearForm(ViewGroup group)
    {
        // Walks the tree depth first and blanks the text of every TextInputLayout it meets. A
        // TextInputLayout is itself a ViewGroup, so the walk also descends into it.
        for(int i = 0, count = group.getChildCount(); i < count; ++i) {
            View view = group.getChildAt(i);
            if(view instanceof TextInputLayout) {
                ((TextInputLayout)view).getEditText().setText("");
            }

            if(view instanceof ViewGroup && (((ViewGroup)view).getChildCount() > 0))
                clearForm((ViewGroup)view);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Both menus go into the same Menu. onPrepareOptionsMenu then hides the items this screen
        // does not use.
        inflater.inflate(R.menu.menu_form_save_cancel,menu);
        inflater.inflate(R.menu.menu_summary,menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Kept so onButtonClick, onOptionsItemSelected and getArray can show or hide the edit item
        // outside the menu callbacks.
        gv_menu_edit = menu.findItem(R.id.menu_edit);
        menu.findItem(R.id.menu_cancel).setVisible(false);
        menu.findItem(R.id.menu_save).setTitle("Generate");
        menu.findItem(R.id.menu_save).setVisible(false);
    }



    public void connectServer(String Action)
    {
        gv_pdialog.setMessage("Please Wait...");
        gv_pdialog.setCancelable(false);
        JSON_DATA con = new JSON_DATA(getActivity());
        con.delegate = this;
        // Math.random() is in [0,1), so this gives 1 to 100, or 0 only when it returns exactly
        // 0.0.
        int random = (int) Math.ceil(Math.random() * 100);
        notification_generator notify = new notification_generator();
        int notify_data = notify.notification(random);
        SharedPreferences prf = getActivity().getSharedPreferences("client_waev_login", Context.MODE_PRIVATE);
        JSONObject jsonObject = new JSONObject();
        try{
            jsonObject.put("Random",""+random);
            jsonObject.put("notify_type",""+notify_data);
            // Both values come from the login preferences and fall back to "0" when missing.
            jsonObject.put("AID",prf.getString("AID","0"));
            jsonObject.put("Branch",prf.getString("Branch","0"));
            jsonObject.put("Type","Attendance");
            jsonObject.put("SubType","batch_attendance");
            JSONArray lv_member = new JSONArray();
            // Collects the view ids of the checked member boxes, after the Select All box at 0.
            // getArray sets each member box id from the member row. The list is built for every
            // action but sent only with Punch.
            for (int i = 1, count = (gv_ll_member).getChildCount(); i < count; i++) {

                if (((CheckBox)(gv_ll_member).getChildAt(i)).isChecked())
                    lv_member.put(gv_ll_member.getChildAt(i).getId());
            }
            if (Action.equals("Fetch Batch")) {
                jsonObject.put("cdate", gv_til_date.getEditText().getText().toString());
                jsonObject.put("Action", "Fetch Batch");
                // With the batch spinner still empty, the selected position is -1. getJSONArray
                // then throws, leaving cdate and Action already set but no bid.
                jsonObject.put("bid", gv_ja_batch.getJSONArray(gv_sp_batch.getSelectedItemPosition()).getString(0));


            } else if (Action.equals("Fetch Member")) {
                jsonObject.put("cdate", gv_til_date.getEditText().getText().toString());
                jsonObject.put("bid",gv_ja_batch.getJSONArray(gv_sp_batch.getSelectedItemPosition()).getString(0));
                jsonObject.put("Action","Fetch Member");

            } else if (Action.equals("Punch")) {
                jsonObject.put("bid", gv_ja_batch.getJSONArray(gv_sp_batch.getSelectedItemPosition()).getString(0));
                jsonObject.put("Action", "Punch");
                jsonObject.put("Value",lv_member);
                // The punch is for the chosen day and time slot.
                jsonObject.put("cdate", gv_til_date.getEditText().getText().toString());
                // getSelectedItem() is null when no slot is chosen, and org.json's put removes the
                // key for a null value, so no time is sent then.
                jsonObject.put("time", gv_sp_time.getSelectedItem());

            }
            Log.e("Value", jsonObject.toString());
        }
        catch (JSONException e1){
            e1.printStackTrace();
            // Only the batch list goes out without a batch; members and punches need one.
            if (!Action.equals("Fetch Batch")) return;
        }
        // The dialog is shown just before the task starts. getArray dismisses it on any reply.
        gv_pdialog.show();
        con.execute(jsonObject);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // handle item selection
        switch (item.getItemId()) {
            // Edit returns from the member panel to the selection form and hides itself until
            // members are generated again.
            case R.id.menu_edit:
                ll_layout1.setVisibility(View.VISIBLE);
                gv_ll_punch_attendance.setVisibility(View.GONE);
                gv_menu_edit.setVisible(false);
                break;
            default:
                break;
        }
        // The superclass is still called after handling, so the return value comes from it for
        // every item.
        return super.onOptionsItemSelected(item);

    }


    private boolean validate()
    {
        boolean lv_ret = false;
        // Scans every child, Select All included, and returns true at the first checked CheckBox.
        // It returns false when none is checked or the list is empty.
        for (int i = 0, count = (gv_ll_member).getChildCount(); i < count; i++) {

            View view = gv_ll_member.getChildAt(i);
            int lv_id = view.getId();
            if( view instanceof CheckBox) {

                if (((CheckBox)view).isChecked())
                    return true;

            }
        }
        return lv_ret;
    }

    @Override
    public void getArray(JSONArray jsonArray) {
        gv_pdialog.dismiss();

        try {
            // A "404" first element marks a failed connection. Any other value names the action
            // the reply answers, and the three checks below match at most one.
            if(!jsonArray.getString(0).equals("404")) {
                if (jsonArray.getString(0).equals("Fetch Batch")) {
                    Log.d("Batch", jsonArray.getString(0));
                    // Replaces the stored rows, so later spinner positions index into this new
                    // list.
                    gv_ja_batch = jsonArray.getJSONArray(1);
                    Log.d("ja_batch", jsonArray.getJSONArray(1).toString());

                    ArrayList<String> lv_batch = new ArrayList<String>();
                    for (int i = 0; i < jsonArray.getJSONArray(1).length(); i++)
                    {
                        // Index 1 of each row is the batch name shown in the spinner.
                        lv_batch.add(jsonArray.getJSONArray(1).getJSONArray(i).getString(1));
                        Log.d("lv_batch", jsonArray.getJSONArray(1).getJSONArray(i).getString(1));
                    }
                    ArrayAdapter<String> lv_adapter_batch = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, lv_batch);
                    lv_adapter_batch.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    // A new non-empty adapter makes the spinner select its first row, which fills
                    // the time spinner through the listener set in batch().
                    gv_sp_batch.setAdapter(lv_adapter_batch);
                    Log.d("kem cho","maja maa");


                }

                if (jsonArray.getString(0).equals("Fetch Member")) {
                    final CheckBox lv_checkbox = new CheckBox(getActivity());
                    lv_checkbox.setText("Select All");
                    // The old boxes are removed before Select All is added, so it always lands at
                    // index 0, which the loops in onBtClick and connectServer skip.
                    gv_ll_member.removeAllViews();
                    // Member boxes take their ids from the server, so Select All uses 0.
                    lv_checkbox.setId(0);
                    Log.e("HIII",lv_checkbox.toString());
                    gv_ll_member.addView(lv_checkbox);

                    if (jsonArray.getJSONArray(1).length() != 0) {

                            lv_checkbox.setVisibility(View.VISIBLE);
                            // Checking Select All checks every box, itself included.
                            lv_checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                @Override
                                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                    if (isChecked) {

                                        for (int i = 0, count = gv_ll_member.getChildCount(); i < count; i++) {
                                            ((CheckBox)gv_ll_member.getChildAt(i)).setChecked(true);
                                        }

                                    }

                                }
                            });


                            // Unchecking Select All by tapping it clears every box. This is
                            // handled on click, so a member box that clears Select All through
                            // setChecked does not clear the others.
                            lv_checkbox.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if(!lv_checkbox.isChecked()) {
                                        for (int i = 0, count = gv_ll_member.getChildCount(); i < count; i++) {
                                            ((CheckBox)gv_ll_member.getChildAt(i)).setChecked(false);
                                        }
                                    }
                                }
                            });



                            for (int i = 0; i < jsonArray.getJSONArray(1).length(); i++)
                            {
                                CheckBox lv_cb = new CheckBox(getActivity());
                                lv_cb.setText(jsonArray.getJSONArray(1).getJSONArray(i).getString(2)+" - "+jsonArray.getJSONArray(1).getJSONArray(i).getString(0));
                                // The box id is the member value at index 2, the same value shown
                                // first in its label. connectServer sends these ids as the punch
                                // Value.
                                lv_cb.setId(jsonArray.getJSONArray(1).getJSONArray(i).getInt(2));
                                gv_ll_member.addView(lv_cb);
                                Log.e("Checkbox", lv_cb.toString());
                                Log.e("Hello", "Whats'up");
                                lv_cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                                                     @Override
                                                                     public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                                                         if(!isChecked) {

                                                                                 // Unchecking one member only clears Select All.
                                                                                 // Select All's change listener does nothing on
                                                                                 // false, and its click handler does not run.
                                                                                 lv_checkbox.setChecked(false);

                                                                         }
                                                                     }
                                                                 });
                            }
                        }

                else
                    {
                        // An empty member list hides Select All and brings back the selection form
                        // with the edit item hidden.
                        Toast.makeText(getActivity(),"No Data", Toast.LENGTH_SHORT).show();
                        lv_checkbox.setVisibility(View.GONE);
                        ll_layout1.setVisibility(View.VISIBLE);
                        gv_menu_edit.setVisible(false);

                    }

                } // end of Member

                if (jsonArray.getString(0).equals("Punch"))
                {
                    // Index 1 is the status and index 2 the server's message. "1" shows the
                    // message and closes the host activity, while "0" shows it and keeps the form.
                    if (jsonArray.getString(1).equals("1")) {
                        Toast.makeText(getActivity(), jsonArray.getString(2), Toast.LENGTH_LONG).show();
                        getActivity().finish();

                    } else if (jsonArray.getString(1).equals("0")) {
                        Toast.makeText(getActivity(), jsonArray.getString(2), Toast.LENGTH_LONG).show();

                    }
                }

            }
            else{

                // Shown for the "404" marker. A JSONException from any branch is only printed.
                Toast.makeText(getActivity(),"No Internet Connection",Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
