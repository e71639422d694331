/*
 * Provides a form screen for creating or editing a work shift: a code plus, for each weekday, a
 * checkbox and a from/till time pair. The factory packs an action and a record id into the
 * arguments, and onCreateView reads them back; an Update action starts by fetching the record so
 * the form can be filled. Save and cancel come from the options menu, each behind a confirmation
 * dialog, and save is allowed only after validate passes. connectServer builds one JSON request
 * per action and hands it to JSON_DATA, which reports back through getArray. getArray then either
 * closes the screen, re-enables the code field, or copies fetched values into the widgets.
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
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.branovex.client.Library.CustomDatePicker;
import com.branovex.client.Library.JSON_DATA;
import com.branovex.client.Library.TextFilter;
import com.branovex.client.util.JSONParser;
import com.branovex.client.util.notification_generator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the JSONParser delegate of each JSON_DATA request, so server replies arrive
 * in getArray on this same instance and can use its widget fields.
 */
public class Workshift extends Fragment implements JSONParser
{
	/**
	 * Argument keys and action names; the Save, Update and Fetch strings are also sent as SubType
	 * and compared with the first element of each reply.
	 */
	public static final String ACTION = "Action";
	public static final String ID = "ID";
	public static final String FETCH = "Fetch";
	public static final String SAVE = "Save";
	public static final String UPDATE = "Update";
	public static final String ADD = "Add";
	/**
	 * Both are read from the fragment arguments in onCreateView; type decides between
	 * fetch-then-update and add, and id is sent with Fetch and Update requests.
	 */
	String id = "", type = "";
	/**
	 * A new dialog is created on every connectServer call and dismissed in getArray, so only the
	 * latest request's dialog is tracked.
	 */
	ProgressDialog gv_pdialog;
	TextInputLayout gv_til_workshift_code;
	CheckBox gv_cb_mon, gv_cb_tue, gv_cb_wed, gv_cb_thu, gv_cb_fri, gv_cb_sat, gv_cb_sun;
	/**
	 * The from and till fields for each day, in the same Monday-to-Sunday order that validate and
	 * getArray rely on when they build parallel arrays.
	 */
	TextInputLayout gv_til_mon_from_time,gv_til_mon_till_time,gv_til_tue_from_time,gv_til_tue_till_time, gv_til_wed_from_time,gv_til_wed_till_time,gv_til_thu_from_time,gv_til_thu_till_time,gv_til_fri_from_time,gv_til_fri_till_time,gv_til_sat_from_time,gv_til_sat_till_time,gv_til_sun_from_time,gv_til_sun_till_time;
	TextView tv_workshift_details;
	/**
	 * gv_ll_layout is the root that clearForm walks; each day layout holds that day's time fields
	 * and is shown or hidden by its checkbox.
	 */
	LinearLayout gv_ll_monday, gv_ll_tuesday, gv_ll_wednesday, gv_ll_thursday, gv_ll_friday, gv_ll_saturday, gv_ll_sunday, gv_ll_layout;

	public Workshift()
	{
	}

	/**
	 * The keys used here must match the literals "Action" and "ID" that onCreateView reads;
	 * passing null for the action would make the type.equals calls throw.
	 */
	public static Workshift newInstance(String param, String param1) {
		Workshift fragment = new Workshift();
		Bundle args = new Bundle();
		args.putString(ACTION, param);
		args.putString(ID, param1);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * The order matters: widgets are bound first, then listeners and default times are attached,
	 * and only then is a fetch started, so a reply never finds unbound fields.
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_workshift, container, false);
		initialize(view);
		setHasOptionsMenu(true);
		// Each checkbox shows its day row when checked and hides it when unchecked, which also
		// applies when the form is cleared or filled from a fetch.
		checkbox_click_listener(gv_cb_sun, gv_ll_sunday);
		checkbox_click_listener(gv_cb_mon, gv_ll_monday);
		checkbox_click_listener(gv_cb_tue, gv_ll_tuesday);
		checkbox_click_listener(gv_cb_wed, gv_ll_wednesday);
		checkbox_click_listener(gv_cb_thu, gv_ll_thursday);
		checkbox_click_listener(gv_cb_fri, gv_ll_friday);
		checkbox_click_listener(gv_cb_sat, gv_ll_saturday);

		// A single picker helper attaches a time listener to all fourteen time fields.
		CustomDatePicker cdp=new CustomDatePicker();
		cdp.timeListener(gv_til_mon_from_time.getEditText(),getActivity());
		cdp.timeListener(gv_til_mon_till_time.getEditText(),getActivity());
		cdp.timeListener(gv_til_tue_from_time.getEditText(),getActivity());
		cdp.timeListener(gv_til_tue_till_time.getEditText(),getActivity());
		cdp.timeListener(gv_til_wed_from_time.getEditText(),getActivity());
		cdp.timeListener(gv_til_wed_till_time.getEditText(),getActivity());
		cdp.timeListener(gv_til_thu_from_time.getEditText(),getActivity());
		cdp.timeListener(gv_til_thu_till_time.getEditText(),getActivity());
		cdp.timeListener(gv_til_fri_from_time.getEditText(),getActivity());
		cdp.timeListener(gv_til_fri_till_time.getEditText(),getActivity());
		cdp.timeListener(gv_til_sat_from_time.getEditText(),getActivity());
		cdp.timeListener(gv_til_sat_till_time.getEditText(),getActivity());
		cdp.timeListener(gv_til_sun_from_time.getEditText(),getActivity());
		cdp.timeListener(gv_til_sun_till_time.getEditText(),getActivity());

		// Every time starts at 00:00, which validate treats as "not chosen" when both times of a
		// checked day still hold it.
		gv_til_mon_from_time.getEditText().setText("00:00");
		gv_til_mon_till_time.getEditText().setText("00:00");
		gv_til_tue_from_time.getEditText().setText("00:00");
		gv_til_tue_till_time.getEditText().setText("00:00");
		gv_til_wed_from_time.getEditText().setText("00:00");
		gv_til_wed_till_time.getEditText().setText("00:00");
		gv_til_thu_from_time.getEditText().setText("00:00");
		gv_til_thu_till_time.getEditText().setText("00:00");
		gv_til_fri_from_time.getEditText().setText("00:00");
		gv_til_fri_till_time.getEditText().setText("00:00");
		gv_til_sat_from_time.getEditText().setText("00:00");
		gv_til_sat_till_time.getEditText().setText("00:00");
		gv_til_sun_from_time.getEditText().setText("00:00");
		gv_til_sun_till_time.getEditText().setText("00:00");


		// Missing arguments would make these reads throw, so the fragment must be created through
		// newInstance.
		type = getArguments().getString("Action");
		id = getArguments().getString("ID");

		// Only Update loads existing data; with Add the form stays at its defaults and the code
		// field stays editable.
		if (type.equals(UPDATE))
		{
			connectServer(FETCH);
		}
		return view;
	}

	/**
	 * Hiding uses GONE, so an unchecked day's row takes no space in the layout.
	 */
	void checkbox_click_listener(final CheckBox lv_cb, final LinearLayout lv_ll)
	{
		lv_cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				if (isChecked)
				{
					lv_ll.setVisibility(View.VISIBLE);
				}
				else
				{
					lv_ll.setVisibility(View.GONE);
				}
			}
		});
	}

	/**
	 * Binds all widgets by id and must run before any other method touches the fields.
	 */
	private void initialize(View view)
	{
		tv_workshift_details=(TextView)view.findViewById(R.id.tv_workshift_details);
		gv_til_workshift_code = (TextInputLayout) view.findViewById(R.id.til_workshift_code);
		TextFilter.textfilter(gv_til_workshift_code.getEditText(), true, true, 20, false, true, "");

		gv_til_mon_from_time=(TextInputLayout)view.findViewById(R.id.tl_monfromtime);
		// TYPE_NULL keeps the soft keyboard from editing these fields, so their text is changed
		// only by the time listeners and by code.
		gv_til_mon_from_time.getEditText().setInputType(InputType.TYPE_NULL);
		gv_til_mon_till_time=(TextInputLayout)view.findViewById(R.id.tl_montiltime);
		gv_til_mon_till_time.getEditText().setInputType(InputType.TYPE_NULL);
		gv_til_tue_from_time=(TextInputLayout)view.findViewById(R.id.tl_tuefromtime);
		gv_til_tue_from_time.getEditText().setInputType(InputType.TYPE_NULL);
		gv_til_tue_till_time=(TextInputLayout)view.findViewById(R.id.tl_tuetiltime);
		gv_til_tue_till_time.getEditText().setInputType(InputType.TYPE_NULL);
		gv_til_wed_from_time=(TextInputLayout)view.findViewById(R.id.tl_wedfromtime);
		gv_til_wed_from_time.getEditText().setInputType(InputType.TYPE_NULL);
		gv_til_wed_till_time=(TextInputLayout)view.findViewById(R.id.tl_wedtiltime);
		gv_til_wed_till_time.getEditText().setInputType(InputType.TYPE_NULL);
		gv_til_thu_from_time=(TextInputLayout)view.findViewById(R.id.tl_thufromtime);
		gv_til_thu_from_time.getEditText().setInputType(InputType.TYPE_NULL);
		gv_til_thu_till_time=(TextInputLayout)view.findViewById(R.id.tl_thutiltime);
		gv_til_thu_till_time.getEditText().setInputType(InputType.TYPE_NULL);
		gv_til_fri_from_time=(TextInputLayout)view.findViewById(R.id.tl_frifromtime);
		gv_til_fri_from_time.getEditText().setInputType(InputType.TYPE_NULL);
		gv_til_fri_till_time=(TextInputLayout)view.findViewById(R.id.tl_fritiltime);
		gv_til_fri_till_time.getEditText().setInputType(InputType.TYPE_NULL);
		gv_til_sat_from_time=(TextInputLayout)view.findViewById(R.id.tl_satfromtime);
		gv_til_sat_from_time.getEditText().setInputType(InputType.TYPE_NULL);
		gv_til_sat_till_time=(TextInputLayout)view.findViewById(R.id.tl_sattiltime);
		gv_til_sat_till_time.getEditText().setInputType(InputType.TYPE_NULL);
		gv_til_sun_from_time=(TextInputLayout)view.findViewById(R.id.tl_sunfromtime);
		gv_til_sun_from_time.getEditText().setInputType(InputType.TYPE_NULL);
		gv_til_sun_till_time=(TextInputLayout)view.findViewById(R.id.tl_suntiltime);
		gv_til_sun_till_time.getEditText().setInputType(InputType.TYPE_NULL);


		gv_cb_sun = (CheckBox) view.findViewById(R.id.cb_sunday);
		gv_cb_mon = (CheckBox) view.findViewById(R.id.cb_monday);
		gv_cb_tue = (CheckBox) view.findViewById(R.id.cb_tuesday);
		gv_cb_wed = (CheckBox) view.findViewById(R.id.cb_wednesday);
		gv_cb_thu = (CheckBox) view.findViewById(R.id.cb_thursday);
		gv_cb_fri = (CheckBox) view.findViewById(R.id.cb_friday);
		gv_cb_sat = (CheckBox) view.findViewById(R.id.cb_saturday);

		gv_ll_sunday = (LinearLayout) view.findViewById(R.id.ll_sunday);
		gv_ll_monday = (LinearLayout) view.findViewById(R.id.ll_monday);
		gv_ll_tuesday = (LinearLayout) view.findViewById(R.id.ll_tuesday);
		gv_ll_wednesday = (LinearLayout) view.findViewById(R.id.ll_wednesday);
		gv_ll_thursday = (LinearLayout) view.findViewById(R.id.ll_thursday);
		gv_ll_friday = (LinearLayout) view.findViewById(R.id.ll_friday);
		gv_ll_saturday = (LinearLayout) view.findViewById(R.id.ll_saturday);

		// Root of the form; clearForm starts here and walks every nested child.
		gv_ll_layout = (LinearLayout) view.findViewById(R.id.ll_layout);

	}

	/**
	 * Resets the form in place by walking the view tree depth-first; unchecking each checkbox
	 * fires its listener, which hides the matching day row.
	 */
	private void clearForm(ViewGroup group)
	{
		for (int i = 0, count = group.getChildCount(); i < count; i++)
		{
			View view = group.getChildAt(i);

			if (view instanceof TextInputLayout)
			{
				// While editing an existing shift the code keeps its value, since it was loaded by
				// the fetch and is sent again with the update.
				if (view.getId() == R.id.til_workshift_code) {
					if (type.equals(ADD)) {
						((TextInputLayout) view).getEditText().setText("");
					}
				} else {
					// The day times go back to the 00:00 the form starts with.
					((TextInputLayout) view).getEditText().setText("00:00");
				}
			}
			// A TextInputLayout is itself a ViewGroup, so it is also recursed into below; its
			// inner edit text matches none of these checks and is left alone.
			if (view instanceof CheckBox)
			{
				((CheckBox) view).setChecked(false);
			}
			// Recursion reaches day rows nested inside other layouts; empty groups are skipped.
			if (view instanceof ViewGroup && (((ViewGroup) view).getChildCount() > 0))
			{
				clearForm((ViewGroup) view);
			}
		}
	}

	//INFLATING MENU ITEMS
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		inflater.inflate(R.menu.menu_form_save_cancel, menu);
		super.onCreateOptionsMenu(menu, inflater);
	};

	//PREPARING MENU ITEMS
	@Override
	public void onPrepareOptionsMenu(Menu menu)
	{
		super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Asks before leaving; YES finishes the host activity, NO only closes the dialog and keeps the
	 * form as it is.
	 */
	public void onBackPressed()
	{

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
		alertDialogBuilder.setMessage("Discard changes?");

		alertDialogBuilder.setPositiveButton("YES", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				getActivity().finish();
			}
		});

		alertDialogBuilder.setNegativeButton("NO", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
			}
		});

		AlertDialog alertDialog = alertDialogBuilder.create();

		alertDialog.show();
	}

	//connecting Server
	public void connectServer(String Action)
	{
		//Progress dialog
		gv_pdialog = new ProgressDialog(getActivity());

		//Definition of waiting progress dialog
		gv_pdialog.setMessage("Please Wait...");
		// The dialog cannot be dismissed by the user and stays up until getArray dismisses it.
		gv_pdialog.setCancelable(false);

		JSON_DATA con = new JSON_DATA(getActivity());
		// Setting the delegate before execute ensures the reply is routed to getArray.
		con.delegate = this;

		//Random number used to generate the notification type
		int random = (int) Math.ceil(Math.random() * 100);
		// The random value and the result from notification_generator are both sent as strings in
		// the request.
		notification_generator notify = new notification_generator();
		int notify_data = notify.notification(random);

		//Accessing SharedPreferences
		SharedPreferences prf = getActivity().getSharedPreferences("client_waev_login", Context.MODE_PRIVATE);

		// Common fields come first, then the action-specific ones; AID and Branch fall back to "0"
		// when the login preferences lack them.
		JSONObject jsonObject = new JSONObject();

		try {
			jsonObject.put("Random", "" + random);
			jsonObject.put("notify_type", "" + notify_data);
			jsonObject.put("AID", prf.getString("AID", "0"));
			jsonObject.put("Branch", prf.getString("Branch", "0"));
			jsonObject.put("Type", "Work_Shift");

			// Save and Update send the same payload of code, seven Y/N day flags and fourteen
			// times; Update also adds the record id.
			if (Action.equals(SAVE) || Action.equals(UPDATE))
			{
				jsonObject.put("SubType", Action);
				jsonObject.put("workshift_code",gv_til_workshift_code.getEditText().getText().toString());

				// The code is locked once a save or update is sent; getArray unlocks it again only
				// when an Add is refused.
				gv_til_workshift_code.getEditText().setEnabled(false);

				// Unchecked days still send their times, so the server gets all fourteen values
				// every time.
				if(gv_cb_mon.isChecked())
					jsonObject.put("workshift_mon","Y");
				else
					jsonObject.put("workshift_mon","N");

				jsonObject.put("workshift_mon_from",gv_til_mon_from_time.getEditText().getText().toString());
				jsonObject.put("workshift_mon_to",gv_til_mon_till_time.getEditText().getText().toString());

				if(gv_cb_tue.isChecked())
					jsonObject.put("workshift_tue","Y");
				else
					jsonObject.put("workshift_tue","N");

				jsonObject.put("workshift_tue_from",gv_til_tue_from_time.getEditText().getText().toString());
				jsonObject.put("workshift_tue_to",gv_til_tue_till_time.getEditText().getText().toString());

				if(gv_cb_wed.isChecked())
					jsonObject.put("workshift_wed","Y");
				else
					jsonObject.put("workshift_wed","N");

				jsonObject.put("workshift_wed_from",gv_til_wed_from_time.getEditText().getText().toString());
				jsonObject.put("workshift_wed_to",gv_til_wed_till_time.getEditText().getText().toString());

				if(gv_cb_thu.isChecked())
					jsonObject.put("workshift_thu","Y");
				else
					jsonObject.put("workshift_thu","N");

				jsonObject.put("workshift_thu_from",gv_til_thu_from_time.getEditText().getText().toString());
				jsonObject.put("workshift_thu_to",gv_til_thu_till_time.getEditText().getText().toString());

				if(gv_cb_fri.isChecked())
					jsonObject.put("workshift_fri","Y");
				else
					jsonObject.put("workshift_fri","N");

				jsonObject.put("workshift_fri_from",gv_til_fri_from_time.getEditText().getText().toString());
				jsonObject.put("workshift_fri_to",gv_til_fri_till_time.getEditText().getText().toString());

				if(gv_cb_sat.isChecked())
					jsonObject.put("workshift_sat","Y");
				else
					jsonObject.put("workshift_sat","N");

				jsonObject.put("workshift_sat_from",gv_til_sat_from_time.getEditText().getText().toString());
				jsonObject.put("workshift_sat_to",gv_til_sat_till_time.getEditText().getText().toString());

				if(gv_cb_sun.isChecked())
					jsonObject.put("workshift_sun","Y");
				else
					jsonObject.put("workshift_sun","N");

				jsonObject.put("workshift_sun_from",gv_til_sun_from_time.getEditText().getText().toString());
				jsonObject.put("workshift_sun_to",gv_til_sun_till_time.getEditText().getText().toString());

				// Only Update carries the id; Save leaves the server to create a new record.
				if (Action.equals(UPDATE))
					jsonObject.put("id", id);

				gv_pdialog.setTitle("Saving Workshift");

			} else if (Action.equals(FETCH))
			{
				jsonObject.put("SubType", Action);
				jsonObject.put("ID", id);
				gv_pdialog.setTitle("Fetching Required Details");
				// The code field is locked during editing, so an existing shift's code cannot be
				// changed.
				gv_til_workshift_code.getEditText().setEnabled(false);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Showing ProgressDialog
		gv_pdialog.show();
		// A JSONException while building the payload is only printed, so a request can still be
		// sent with fewer fields than usual.
		con.execute(jsonObject);
	}

	//HANDLING ACTION BAR ITEM SELECTIONS
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		int id = item.getItemId();
		switch(id)
		{
			case R.id.menu_save:
				// Nothing happens unless validate passes; the keyboard is hidden before the
				// confirmation dialog appears.
				if (validate()) {
					View view = getActivity().getCurrentFocus();
					if (view !=null )
					{
						InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					}
					String lv_msg;
					// Any type other than Add gets the update wording.
					if (type.equals(ADD)) {
						lv_msg = "Do you want to save this details?";
					} else {
						lv_msg = "Do you want to update this details?";
					}
					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
					alertDialogBuilder.setMessage(lv_msg);
					alertDialogBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The type chosen when the fragment was created decides the request:
							// Update sends the id with it, anything else saves a new record.
							if (type.equals(UPDATE)) {
								connectServer(UPDATE);
							} else {
								connectServer(SAVE);
							}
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
				if (view !=null )
				{
					InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				}
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
				alertDialogBuilder.setMessage("Discard changes?");

				alertDialogBuilder.setPositiveButton("YES", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						// Clears starting from the root layout, so all days are unchecked and
						// every time goes back to 00:00.
						clearForm(gv_ll_layout);
					}
				});

				alertDialogBuilder.setNegativeButton("NO", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
					}
				});

				AlertDialog alertDialog = alertDialogBuilder.create();

				alertDialog.show();
				break;
		}
		// Both menu branches fall through to the superclass, so the selection is reported as
		// handled only if the superclass says so.
		return super.onOptionsItemSelected(item);
	}

	private boolean validate()
	{
		// Every check runs even after a failure, so every problem is flagged at once, and several
		// toasts may appear together.
		boolean flag = true;

		if (gv_til_workshift_code.getEditText().getText().toString().equals(""))
		{
			gv_til_workshift_code.setError("Fill Workshift Code");
			flag = false;
		}
		else
		{
			gv_til_workshift_code.setErrorEnabled(false);
		}

		//If none of the day is selected then display toast
		if (!gv_cb_mon.isChecked() && !gv_cb_tue.isChecked() && !gv_cb_wed.isChecked() && !gv_cb_thu.isChecked() && !gv_cb_fri.isChecked() && !gv_cb_sat.isChecked() && !gv_cb_sun.isChecked())
		{
			Toast.makeText(getActivity(),"Select Day",Toast.LENGTH_LONG).show();
			flag = false;
		}

		//If day is selected but from time & till time are both 00:00 then display toast
		final CheckBox [] cb_day = {gv_cb_mon, gv_cb_tue, gv_cb_wed , gv_cb_thu, gv_cb_fri, gv_cb_sat, gv_cb_sun};
		// Index i in the three arrays refers to the same weekday, Monday first.
		final TextInputLayout [] from_time = {gv_til_mon_from_time, gv_til_tue_from_time, gv_til_wed_from_time, gv_til_thu_from_time, gv_til_fri_from_time, gv_til_sat_from_time, gv_til_sun_from_time};
		final TextInputLayout [] to_time={gv_til_mon_till_time,gv_til_tue_till_time,gv_til_wed_till_time,gv_til_thu_till_time,gv_til_fri_till_time,gv_til_sat_till_time,gv_til_sun_till_time};
		for(int i=0;i<cb_day.length;i++)
		{
			// A checked day passes as long as at least one of its two times differs from 00:00;
			// for example from 00:00 till 08:00 passes, while 00:00 to 00:00 fails.
			if(cb_day[i].isChecked() && from_time[i].getEditText().getText().toString().equals("00:00") && to_time[i].getEditText().getText().toString().equals("00:00"))
			{
				Toast.makeText(getActivity(),"Select Time",Toast.LENGTH_SHORT).show();
				flag = false;
			}
		}
		return flag;
	}

	/**
	 * Reply layout: element 0 echoes the action, or "404", in which case nothing is done; for Save
	 * and Update, element 1 is a status and element 2 a message to show.
	 */
	@Override
	public void getArray(JSONArray jsonArray) {
		//Invoked when result is received
		//Dismissing ProgressDialog
		gv_pdialog.dismiss();
		try {
			// The dialog is dismissed before parsing, so it closes even when the reply is "404" or
			// cannot be read.
			if (!jsonArray.getString(0).equals("404")) {
				switch (jsonArray.getString(0)) {
					case UPDATE:
					case SAVE:
						// Status "1" or "2" counts as success and closes the activity after the
						// toast; "0" keeps the screen open so the user can act on the message.
						if (jsonArray.getString(1).equals("1") || jsonArray.getString(1).equals("2")) {
							//Displaying toast message
							Toast.makeText(getActivity(), jsonArray.getString(2), Toast.LENGTH_LONG).show();
							getActivity().finish();
						} else if (jsonArray.getString(1).equals("0")) {
							Toast.makeText(getActivity(), jsonArray.getString(2), Toast.LENGTH_LONG).show();
							// A refused new shift's code can be corrected and saved again.
							if (type.equals(ADD))
								gv_til_workshift_code.getEditText().setEnabled(true);
						}
						break;
					case FETCH:
						// For Fetch, element 1 is the code, followed by per-day groups of a Y/N
						// flag and then from and till times.
						gv_til_workshift_code.getEditText().setText(jsonArray.getString(1));
						Log.e("Code", jsonArray.getString(1));

						final CheckBox [] cb_day = {gv_cb_mon, gv_cb_tue, gv_cb_wed , gv_cb_thu, gv_cb_fri, gv_cb_sat, gv_cb_sun};
						final TextInputLayout [] from_time = {gv_til_mon_from_time, gv_til_tue_from_time, gv_til_wed_from_time, gv_til_thu_from_time, gv_til_fri_from_time, gv_til_sat_from_time, gv_til_sun_from_time};
						final TextInputLayout [] to_time={gv_til_mon_till_time,gv_til_tue_till_time,gv_til_wed_till_time,gv_til_thu_till_time,gv_til_fri_till_time,gv_til_sat_till_time,gv_til_sun_till_time};
						// to counts the day flags seen so far and so picks which weekday the next
						// Y or N belongs to.
						int to=0;
						String str= String.valueOf(jsonArray.length());
						Log.e("json",str);
						// Every position from 2 onward is scanned, and time strings are skipped
						// because they are neither Y nor N; for example, with
						// ["Fetch","A1","Y","09:00","17:00","N",...], i=0 finds Y at 2, so Monday
						// is checked and gets 09:00 and 17:00, and to becomes 1; i=1 and i=2 skip
						// the times, and i=3 finds N at 5, so to becomes 2.
						for (int i=0; i<jsonArray.length()-4; i++)
						{
							Log.e("Workshift.java", "i th position"+i);
							//If value is Y at that position
							if(jsonArray.getString(i+2).equals("Y"))
							{
								Log.e("Workshift.java", i+"Checking Box at position" + (i+2));
								// Only Y days are filled; N days keep the unchecked state and the
								// 00:00 times set in onCreateView.
								cb_day[to].setChecked(true);  //marking the checkbox checked
								Log.e("Workshift.java", "From time is" + jsonArray.getString(i+3));
								//setting from time
								from_time[to].getEditText().setText(jsonArray.getString(i+3));
								Log.e("Workshift.java","Till time is"+jsonArray.getString(i+4));
								//setting till time
								to_time[to].getEditText().setText(jsonArray.getString(i+4));
							}

							//moving to the next checkbox if value is Y or N
							if (jsonArray.getString(i+2).equals("Y") || jsonArray.getString(i+2).equals("N"))
							{
								// Both flags move to the next day, so an N day still uses up its
								// slot in the Monday-to-Sunday order.
								to++;
							}
						}
						break;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
