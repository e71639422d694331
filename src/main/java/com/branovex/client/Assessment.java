/*
 * Shows a dialog where the user enters one assessment type name, either to add it or to edit an
 * existing one on the server. newInstance stores the action and record id as arguments, and
 * onCreateDialog builds the dialog; for an edit it immediately asks the server for the current
 * name. Save runs validate, then a confirmation dialog, then connectServer, which sends a JSON
 * request through JSON_DATA with this fragment as delegate. The reply arrives in getArray, which
 * either fills the field or closes the dialog and reports the result to the target fragment.
 */
package com.branovex.client;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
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

public class Assessment extends DialogFragment implements JSONParser {

    /**
     * gv_dialog is kept so getArray can cancel it after a successful save. gv_pdialog is replaced
     * on each request and dismissed when the reply arrives.
     */
    AlertDialog gv_dialog;
    ProgressDialog gv_pdialog;
    /**
     * type holds the ACTION argument and id the record id; both are read in onCreateDialog and
     * used by later clicks and requests.
     */
    String type = "";
    String id = "";
    TextInputLayout gv_til_assessment_type;
    TextView gv_tv_assessment_type;
    LinearLayout ll_layout;
    /**
     * ACTION and ID are argument keys. ADD and UPDATE are the action values callers pass. SAVE,
     * UPDATE and FETCH are the request subtypes, and getArray matches them against element 0 of
     * the reply.
     */
    public static final String ACTION = "Action";
    public static final String ID = "ID";
    public static final String ADD = "Add";
    public static final String UPDATE = "Update";
    public static final String FETCH = "Fetch";
    public static final String SAVE = "Save";

    String gv_title = "Assessment Type";

    /**
     * The action and id go into the arguments bundle, which Android restores when it recreates the
     * fragment.
     */
    public static Assessment newInstance(String action, String id) {
        Assessment fragment = new Assessment();
        Bundle args = new Bundle();
        args.putString(ACTION, action);
        args.putString(ID, id);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The layout is inflated without a parent because the AlertDialog becomes its container.
        View view = getActivity()
                .getLayoutInflater()
                .inflate(R.layout.fragment_assessment_type, null);

        initialize(view);

        setHasOptionsMenu(true);

        // These read the values stored by newInstance, so the button listeners and the FETCH
        // request below see them.
        type = getArguments().getString(ACTION);
        id = getArguments().getString(ID);

        AlertDialog.Builder lv_builder = new AlertDialog.Builder(getActivity());

        lv_builder.setTitle(gv_title);

        // Because the dialog is not cancelable, it closes only through Cancel or a successful save
        // reply.
        lv_builder.setCancelable(false);

        lv_builder.setView(view);

        // Listener is replaced after show() so the dialog stays open on validation failure
        lv_builder.setPositiveButton("Save", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        lv_builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The caller must set a target fragment, since this path and the success path in
                // getArray both report to it.
                getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_CANCELED, getActivity().getIntent());
            }
        });

        gv_dialog = lv_builder.create();

        gv_dialog.show();

        // getButton returns the button only after the dialog is shown, so this must follow show().
        // A View listener does not dismiss the dialog by itself.
        gv_dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (validate()) {
                    AlertDialog.Builder lv_alert = new AlertDialog.Builder(getActivity());
                    lv_alert.setTitle("");
                    String lv_msg;
                    // Any type other than ADD gets the update wording.
                    if (type.equals(ADD))
                        lv_msg = "Do you want to save this details?";
                    else
                        lv_msg = "Do you want to update this details?";

                    lv_alert.setMessage(lv_msg);

                    lv_alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });

                    lv_alert.setPositiveButton("Save", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // An UPDATE dialog sends SubType Update together with the id; every
                            // other type sends Save.
                            if (type.equals(UPDATE)) {
                                connectServer(UPDATE);

                            } else {
                                connectServer(SAVE);
                            }
                        }
                    });

                    lv_alert.create().show();
                }
            }
        });

        // For an edit, this loads the current name, and getArray puts it into the field.
        if (type.equals(UPDATE)) {
            connectServer(FETCH);
        }

        return gv_dialog;
    }

    private void initialize(View view) {

        gv_til_assessment_type = (TextInputLayout) view.findViewById(R.id.til_assessment_type);

        TextFilter.textfilter(gv_til_assessment_type.getEditText(), true, true, 50, false, true, "");

        ll_layout = (LinearLayout) view.findViewById(R.id.ll_layout);
    }

    /**
     * Empties the text of each TextInputLayout in the group, recursing only into child groups that
     * have children of their own.
     */
    private void clearForm(ViewGroup group) {
        for (int i = 0, count = group.getChildCount(); i < count; i++) {
            View view = group.getChildAt(i);
            if (view instanceof TextInputLayout) {
                ((TextInputLayout) view).getEditText().setText("");
            }

            if (view instanceof ViewGroup && (((ViewGroup) view).getChildCount() > 0)) {
                clearForm((ViewGroup) view);
            }
        }
    }

    /**
     * On YES this finishes the hosting activity, not just this dialog; NO leaves everything as it
     * is.
     */
    public void onBackPressed() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());

        // set dialog message
        alertDialogBuilder
                .setMessage("Discard changes?");

        alertDialogBuilder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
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

    /**
     * Sends one request. Every request carries the random number, its notification value, the
     * login AID and Branch (each "0" if absent) and Type Assessment. Save and Update add the
     * entered name, Update also adds id, and Fetch sends the id under the key ID. The progress
     * title depends on the action, and the dialog is shown before the request starts.
     */
    public void connectServer(String Action) {
        gv_pdialog = new ProgressDialog(getContext());
        gv_pdialog.setMessage("Please Wait...");
        gv_pdialog.setCancelable(false);

        JSON_DATA con = new JSON_DATA(getActivity());
        con.delegate = this;

        // Math.ceil over [0,100) gives 1 to 100, or 0 only if Math.random returns exactly 0.
        final int random = (int) Math.ceil(Math.random() * 100);

        notification_generator notify = new notification_generator();
        int notify_data = notify.notification(random);

        SharedPreferences prf = getActivity().getSharedPreferences("client_waev_login", Context.MODE_PRIVATE);

        JSONObject jsonObject = new JSONObject();

        try {

            jsonObject.put("Random", "" + random);
            jsonObject.put("notify_type", "" + notify_data);
            jsonObject.put("AID", prf.getString("AID", "0"));
            jsonObject.put("Branch", prf.getString("Branch", "0"));
            jsonObject.put("Type", "Assessment");

            if (Action.equals(SAVE) || Action.equals(UPDATE)) {
                jsonObject.put("SubType", Action);
                jsonObject.put("assess_type", gv_til_assessment_type.getEditText().getText().toString());
                if (Action.equals(UPDATE))
                    jsonObject.put("id", id);
                gv_pdialog.setTitle("Saving Assessment Type");
            } else if (Action.equals(FETCH)) {
                jsonObject.put("SubType", Action);
                jsonObject.put("ID", id);
                gv_pdialog.setTitle("Fetching Required Details");
            }

        } catch (JSONException e) {
            // A JSON failure is only logged, and the request is still sent with the fields already
            // put.
            e.printStackTrace();
        }

        gv_pdialog.show();
        con.execute(jsonObject);
    }

    private boolean validate() {
        boolean lv_flag = true;
        // Only an empty name fails; a later valid call clears the error shown on the field.
        if (gv_til_assessment_type.getEditText().getText().toString().equals("")) {
            gv_til_assessment_type.setError("Please Enter Assessment Type");
            lv_flag = false;
        } else
            gv_til_assessment_type.setErrorEnabled(false);

        return lv_flag;
    }

    /**
     * Element 0 "404" shows a no-connection toast; any other value names the action. For Save or
     * Update, element 1 "1" or "2" means success: element 2 is shown, the dialog closes and the
     * target fragment gets RESULT_OK. "0" only shows element 2 and leaves the dialog open for
     * another try, and other values show nothing. For Fetch, element 1 is the stored name.
     */
    @Override
    public void getArray(JSONArray jsonArray) {
        Log.e("jsonArray", jsonArray.toString());
        try {
            // The progress dialog is dismissed first, so it closes whatever the reply holds.
            if (gv_pdialog.isShowing())
                gv_pdialog.dismiss();

            if (!jsonArray.getString(0).equals("404")) {

                switch (jsonArray.getString(0)) {
                    case SAVE:
                    case UPDATE:
                        if (jsonArray.getString(1).equals("1") || jsonArray.getString(1).equals("2")) {
                            Toast.makeText(getActivity(), jsonArray.getString(2), Toast.LENGTH_LONG).show();
                            gv_dialog.cancel();
                            getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, getActivity().getIntent());
                        } else if (jsonArray.getString(1).equals("0"))
                            Toast.makeText(getActivity(), jsonArray.getString(2), Toast.LENGTH_LONG).show();
                        break;

                    case FETCH:
                        gv_til_assessment_type.getEditText().setText(jsonArray.getString(1));
                        Log.e("Hello", jsonArray.getString(1).toString());
                        break;


                }

            } else {
                Toast.makeText(getActivity(), "No Internet Connection", Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
