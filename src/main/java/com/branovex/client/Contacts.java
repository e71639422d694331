/*
 * A form screen for adding or editing one contact (name, mobile, email) that talks to a server
 * through JSON_DATA. newInstance stores an action and a record id as arguments, and onCreateView
 * reads them; in Update mode it immediately sends a Fetch request to fill the form. The Save menu
 * item validates, asks for confirmation, then calls connectServer, which builds a JSON request and
 * runs JSON_DATA with this fragment as its delegate. The reply is handled in getArray, the
 * JSONParser callback, which fills the fields, shows the server message and closes the activity,
 * or reports no connection. State shared across these steps is type, id and the progress dialog
 * created per request.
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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.branovex.client.Library.JSON_DATA;
import com.branovex.client.Library.TextFilter;
import com.branovex.client.util.JSONParser;
import com.branovex.client.util.notification_generator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Contacts extends Fragment implements JSONParser{

    /**
     * ACTION and ID are argument keys. ADD, SAVE, FETCH and UPDATE are action values, and getArray
     * matches them against the first element of the server reply.
     */
    public static final String ACTION = "Action";
    public static final String ID = "ID";
    public static final String ADD = "Add";
    public static final String SAVE = "Save";
    public static final String FETCH = "Fetch";
    public static final String UPDATE = "Update";

    TextView gv_contact_details;
    TextInputLayout gv_til_name,gv_til_mobile,gv_til_email;
    LinearLayout ll_layout;
    ProgressDialog gv_pdialog;

    /**
     * Empty until onCreateView copies them from the arguments.
     */
    String id="",type="";

    public Contacts() {
        // Required empty public constructor
    }

    /**
     * param1 is the action (Add or Update) and param2 the record id. onCreateView calls
     * getArguments().getString(ACTION).equals, so the fragment must be built here with a non-null
     * action.
     */
    public static Contacts newInstance(String param1,String param2) {
        Contacts fragment = new Contacts();
        Bundle args = new Bundle();
        args.putString(ACTION,param1);
        args.putString(ID,param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.fragment_contacts,container,false);
        setHasOptionsMenu(true);
        initialize(view);
        type=getArguments().getString(ACTION);
        id=getArguments().getString(ID);
        // Only Update loads existing data; any other action starts with an empty form.
        if(type.equals(UPDATE))connectServer(FETCH);
        return view;
    }

    private void initialize(View v) {
        gv_contact_details = (TextView) v.findViewById(R.id.tv_contact_details);
        gv_til_name = (TextInputLayout) v.findViewById(R.id.til_name);
        TextFilter.textfilter(gv_til_name.getEditText(),true,true,50,false,false,"");
        gv_til_mobile= (TextInputLayout) v.findViewById(R.id.til_mobile);
        TextFilter.textfilter(gv_til_mobile.getEditText(),false,false,10,false,true,"");
        gv_til_email= (TextInputLayout) v.findViewById(R.id.til_email);
        TextFilter.textfilter(gv_til_email.getEditText(),false,false,50,true,false,"");
        ll_layout= (LinearLayout) v.findViewById(R.id.ll_layout);
    }

    /**
     * Walks the view tree depth-first and empties the EditText of every TextInputLayout it finds.
     * A TextInputLayout is itself a ViewGroup, so the recursion also descends into it after
     * clearing it. Groups with no children are not entered.
     */
    private void clearForm(ViewGroup group)
    {
        for (int i = 0, count = group.getChildCount(); i < count; ++i) {
            View view = group.getChildAt(i);
            if (view instanceof TextInputLayout) {
                ((TextInputLayout)view).getEditText().setText("");
            }

            if(view instanceof ViewGroup && (((ViewGroup)view).getChildCount() > 0))
                clearForm((ViewGroup)view);
        }
    }

    /* Creating Menu Option */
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
     * This is not a Fragment override, so it runs only if the host calls it. YES finishes the
     * whole hosting activity, while NO only dismisses the dialog.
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
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /* Connect to server*/
    public void connectServer(String Action)
    {
        // A new dialog replaces the field on every request, so getArray dismisses only the most
        // recent one.
        gv_pdialog=new ProgressDialog(getActivity());
        gv_pdialog.setMessage("Please Wait...");
        gv_pdialog.setCancelable(false);
        JSON_DATA con=new JSON_DATA(getActivity());
        con.delegate=this;

        // Math.random() lies in [0,1), so this gives 0 to 100; e.g. 0.374 × 100 = 37.4, ceil 38.
        // The same number is sent as "Random" and passed to notification_generator.
        int random=(int) Math.ceil(Math.random()*100);
        notification_generator notify = new notification_generator();
        int notify_data = notify.notification(random);
        // Missing login values fall back to "0" and are still sent.
        SharedPreferences prf = getActivity().getSharedPreferences("client_waev_login", Context.MODE_PRIVATE);
        JSONObject jsonObject=new JSONObject();
        try {
            jsonObject.put("Random",""+random);
            jsonObject.put("notify_type",""+notify_data);
            jsonObject.put("AID", prf.getString("AID", "0"));
            jsonObject.put("Branch", prf.getString("Branch", "0"));
            jsonObject.put("Type", "Contacts");
            // Save and Update send the three field values. Update also adds the record id under
            // lowercase "id", while Fetch sends it as uppercase "ID". Any other action sends only
            // the common keys and leaves the dialog untitled.
            if(Action.equals(SAVE) || Action.equals(UPDATE))
            {
                jsonObject.put("SubType", Action);
                jsonObject.put("name", gv_til_name.getEditText().getText().toString());
                jsonObject.put("mobile", gv_til_mobile.getEditText().getText().toString());
                jsonObject.put("email", gv_til_email.getEditText().getText().toString());
                if(Action.equals(UPDATE))jsonObject.put("id",id);
                gv_pdialog.setTitle("Saving Contacts");
            }
            else if(Action.equals(FETCH))
            {
                jsonObject.put("SubType", Action);
                jsonObject.put("ID", id);
                gv_pdialog.setTitle("Fetching Required Details");
            }

        } catch (JSONException e) {
            // If a put fails, the request is still shown and sent with whatever keys were added
            // before the failure.
            e.printStackTrace();
        }
        // The dialog cannot be cancelled, so it stays until getArray dismisses it.
        gv_pdialog.show();
        con.execute(jsonObject);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // This local id shadows the record id field; here it is only the menu item id.
        int id = item.getItemId();

        switch (id) {
            case R.id.menu_save:
                // Nothing is sent unless all three fields are non-empty, and validate has already
                // shown the errors.
                if(validate())
                {
                    String lv_msg="";
                    View view = getActivity().getCurrentFocus();
                    if (view != null) {
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                    // This compares the literal "Add", while the confirm handler compares UPDATE.
                    // Any type other than Update is therefore sent as SAVE.
                    if(type.equals("Add"))lv_msg="Do you want to save this details?";
                    else lv_msg="Do you want to update this details?";
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
                    alertDialogBuilder.setMessage(lv_msg);
                    alertDialogBuilder.setPositiveButton("Yes",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface arg0, int arg1) {
                                    if(type.equals(UPDATE)) connectServer(UPDATE);
                                    else connectServer(SAVE);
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
                // The keyboard is hidden before the dialog opens so it does not cover the
                // confirmation.
                View view = getActivity().getCurrentFocus();
                if (view != null) {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
                alertDialogBuilder.setMessage("Discard changes?");
                alertDialogBuilder.setPositiveButton("YES",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1) {
                        // Confirming empties the fields under ll_layout but stays on the screen,
                        // unlike onBackPressed, which closes it.
                        clearForm(ll_layout);
                    }
                });
                alertDialogBuilder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();
                break;
        }

        // The superclass result is returned even for handled items.
        return super.onOptionsItemSelected(item);
    }

    /**
     * All three checks run instead of stopping at the first failure, so every empty field shows
     * its error at once. Only an exact empty string fails; whitespace counts as filled.
     * setErrorEnabled(false) clears an error left by an earlier attempt.
     */
    private boolean validate() {
        boolean flag=true;
        if(gv_til_name.getEditText().getText().toString().equals(""))
        {
            gv_til_name.setError("Please Enter Name");
            flag=false;
        }
        else
        {
            gv_til_name.setErrorEnabled(false);
        }
        if(gv_til_mobile.getEditText().getText().toString().equals(""))
        {
            gv_til_mobile.setError("Please Enter Mobile No.");
            flag=false;
        }
        else
        {
            gv_til_mobile.setErrorEnabled(false);
        }
        if(gv_til_email.getEditText().getText().toString().equals(""))
        {
            gv_til_email.setError("Please Enter Email Id");
            flag=false;
        }
        else
        {
            gv_til_email.setErrorEnabled(false);
        }
        return flag;
    }

    /* ------------------------------------------------------------------------------------------------------------------*/
    //get results from server/internet
    @Override
    public void getArray(JSONArray jsonArray) {
        Log.e("jsonArray",jsonArray.toString());
        // The dialog is dismissed before the activity check, so the spinner is closed even when
        // the reply is then ignored.
        gv_pdialog.dismiss();
        // A reply that arrives after the screen has gone has no screen to show it.
        if (getActivity() == null) return;
        try {
            // A first element of "404" marks a failed connection; otherwise the first element
            // echoes the action that was sent.
            if(!jsonArray.getString(0).equals("404"))
            {
                switch (jsonArray.getString(0))
                {
                    case UPDATE:
                    case SAVE:
                        // Status "1" or "2" counts as success: index 2 holds the message, and the
                        // screen closes. Status "0" shows the message but keeps the form for
                        // correction. Any other status does nothing.
                        if(jsonArray.getString(1).equals("1")||jsonArray.getString(1).equals("2"))
                        {
                            Toast.makeText(getActivity(),jsonArray.getString(2),Toast.LENGTH_LONG).show();
                            getActivity().finish();
                        }
                        else if(jsonArray.getString(1).equals("0"))
                        {
                            Toast.makeText(getActivity(),jsonArray.getString(2),Toast.LENGTH_LONG).show();
                        }
                        break;
                    case FETCH:
                        // A Fetch reply carries name, mobile and email at indices 1, 2 and 3.
                        // Filling the fields does not clear validation errors shown earlier.
                        gv_til_name.getEditText().setText(jsonArray.getString(1));
                        gv_til_mobile.getEditText().setText(jsonArray.getString(2));
                        gv_til_email.getEditText().setText(jsonArray.getString(3));
                        Log.e("Hello",jsonArray.getString(3).toString());
                        break;
                }
            }
            else Toast.makeText(getActivity(),"No Internet Connection",Toast.LENGTH_SHORT).show();
        } catch (JSONException e) {
            // A reply shorter than the indices read ends up here. Fields already set keep their
            // values, and the dialog is already dismissed.
            e.printStackTrace();
        }
    }
    /* ------------------------------------------------------------------------------------------------------------------*/
}
