/*
 * Shows a dialog for adding or editing one additional payment, made of a name, a type picked from
 * a spinner and a value. newInstance stores the action and id as arguments, and onCreateDialog
 * reads them back, builds the form and, for an Update, starts a Fetch. connectServer sends each
 * request through JSON_DATA with this fragment as delegate, and getArray, the JSONParser callback,
 * handles the reply. A Fetch reply fills the form, while a successful Save or Update closes the
 * dialog and reports RESULT_OK to the target fragment.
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
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.Toast;

import com.branovex.client.Library.DatabaseOperations;
import com.branovex.client.Library.JSON_DATA;
import com.branovex.client.Library.TextFilter;
import com.branovex.client.util.JSONParser;
import com.branovex.client.util.notification_generator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdditionalPayment extends DialogFragment implements JSONParser {
    public static final String ACTION = "Action";
    /**
     * "Add" and "Update" are the values callers pass as the action; "Save", "Update" and "Fetch"
     * are also the request subtypes and are matched against the first element of each reply.
     */
    public static final String ADD = "Add";
    public static final String FETCH = "Fetch";
    public static final String ID = "ID";
    public static final String SAVE = "Save";
    public static final String UPDATE = "Update";
    AlertDialog gv_dialog;
    DatabaseOperations gv_dop;
    ProgressBar gv_pb_load;
    ProgressDialog gv_pdialog;
    Spinner gv_sp_type;
    TextInputLayout gv_til_name;
    TextInputLayout gv_til_value;
    LinearLayout ll_layout;
    /**
     * Both are filled from the arguments in onCreateDialog, and type decides whether a confirmed
     * save is sent as SAVE or UPDATE.
     */
    String id = "";
    String type = "";
    String Action;
    String gv_title = "Additional Payment";

    /**
     * A selection change triggers no work, because connectServer reads the selected item only when
     * it builds a request.
     */
    class TypeSelectedListener implements AdapterView.OnItemSelectedListener {
        public void onItemSelected(AdapterView<?> arg0, View view, int arg2, long arg3) {
        }

        public void onNothingSelected(AdapterView<?> arg0) {
        }
    }

    class SaveButtonListener implements DialogInterface.OnClickListener {
        public void onClick(DialogInterface dialog, int which) {
        }
    }

    class CancelButtonListener implements DialogInterface.OnClickListener {
        public void onClick(DialogInterface dialog, int which) {
            // RESULT_CANCELED goes to the target fragment, so setTargetFragment() must have been
            // called on this fragment before it is shown.
            getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_CANCELED, getActivity().getIntent());
        }
    }

    /* Replaces the default positive button handling so the dialog stays open until the input is valid. */
    class PositiveButtonClickListener implements View.OnClickListener {
        public void onClick(View view) {
            // validate() checks every field before returning, so an empty name and an empty value
            // are both flagged at once.
            if (validate()) {
                AlertDialog.Builder lv_alert = new AlertDialog.Builder(getActivity());
                lv_alert.setTitle("");
                // Only "Add" gets the save wording; any other type, including Update, gets the
                // update wording.
                String lv_msg = type.equals("Add") ? "Do you want to save this details?" : "Do you want to update this details?";
                lv_alert.setMessage(lv_msg);
                lv_alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                lv_alert.setPositiveButton("Save", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Only Update sends UPDATE; every other type, including Add, sends SAVE.
                        if (type.equals(UPDATE)) {
                            connectServer(UPDATE);
                        } else {
                            connectServer(SAVE);
                        }
                    }
                });
                // The confirmation opens on top of the form, which stays open until getArray
                // cancels it after a successful reply.
                lv_alert.create().show();
            }
        }
    }

    /**
     * The "Action" and ID keys are read back in onCreateDialog. The caller must also call
     * setTargetFragment, because both the cancel path and the success path report to
     * getTargetFragment().
     */
    public static AdditionalPayment newInstance(String action, String id) {
        AdditionalPayment fragment = new AdditionalPayment();
        Bundle args = new Bundle();
        args.putString("Action", action);
        args.putString(ID, id);
        fragment.setArguments(args);
        return fragment;
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = getActivity().getLayoutInflater().inflate(R.layout.fragment_additional_payment, null);
        // Runs before any request, because a Fetch reply writes into the fields that initialize()
        // looks up.
        initialize(view);
        this.type = getArguments().getString("Action");
        this.id = getArguments().getString(ID);
        AlertDialog.Builder lv_builder = new AlertDialog.Builder(getActivity());
        lv_builder.setTitle(this.gv_title);
        // Back presses and outside taps do not close the form, so it closes only through Cancel or
        // a successful save.
        lv_builder.setCancelable(false);
        lv_builder.setView(view);
        lv_builder.setPositiveButton("Save", new SaveButtonListener());
        lv_builder.setNegativeButton("Cancel", new CancelButtonListener());
        this.gv_dialog = lv_builder.create();
        this.gv_dialog.show();
        // The positive button exists only after show(). Replacing its click listener here means a
        // tap no longer dismisses the dialog, so it stays open while validate() fails.
        this.gv_dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new PositiveButtonClickListener());
        // The fetch runs asynchronously, so the dialog first appears with empty fields, and
        // getArray fills them when the reply comes.
        if (this.type.equals(UPDATE)) {
            connectServer(FETCH);
        }
        return this.gv_dialog;
    }

    private void initialize(View view) {
        this.gv_pdialog = new ProgressDialog(getActivity());
        this.gv_pb_load = (ProgressBar) view.findViewById(R.id.pb_load);
        this.gv_pdialog.setCancelable(false);
        this.gv_sp_type = (Spinner) view.findViewById(R.id.sp_type);
        this.gv_til_name = (TextInputLayout) view.findViewById(R.id.til_name);
        // The filters are attached before any text is set, so text from a Fetch reply passes
        // through them as well.
        TextFilter.textfilter(this.gv_til_name.getEditText(), true, true, 50, false, false, "");
        this.gv_til_value = (TextInputLayout) view.findViewById(R.id.til_value);
        TextFilter.textfilter(this.gv_til_value.getEditText(), false, false, 10, false, true, "");
        this.ll_layout = (LinearLayout) view.findViewById(R.id.ll_layout);
        // Used in getArray to keep a local copy of each payment once the server accepts a Save.
        this.gv_dop = new DatabaseOperations(getContext());
        this.gv_sp_type.setOnItemSelectedListener(new TypeSelectedListener());
    }

    /**
     * Walks the view tree depth first and empties the text of every TextInputLayout it finds.
     * Nested groups are reached by recursion, so fields inside inner layouts are cleared too.
     */
    private void clearForm(ViewGroup group) {
        int len = group.getChildCount();
        for (int i = 0; i < len; i++) {
            View view = group.getChildAt(i);
            if (view instanceof TextInputLayout) {
                ((TextInputLayout) view).getEditText().setText("");
            }
            if ((view instanceof ViewGroup) && ((ViewGroup) view).getChildCount() > 0) {
                clearForm((ViewGroup) view);
            }
        }
    }

    /**
     * YES finishes the hosting activity as a whole, not only this dialog. NO leaves everything as
     * it is.
     */
    public void onBackPressed() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder.setMessage("Discard changes?");
        alertDialogBuilder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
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

    public void connectServer(String Action) {
        // Each call makes a new progress dialog in place of the one from initialize(). getArray
        // dismisses whichever one was created last.
        this.gv_pdialog = new ProgressDialog(getContext());
        this.gv_pdialog.setMessage("Please Wait...");
        this.gv_pdialog.setCancelable(false);
        JSON_DATA con = new JSON_DATA(getActivity());
        con.delegate = this;
        // Math.random() is in [0,1), so the result falls between 0 and 100. For example, 0.4217
        // becomes 42.17, which ceil raises to 43.
        int random = (int) Math.ceil(Math.random() * 100);
        int notify_data = new notification_generator().notification(random);
        // A missing AID or Branch is sent as "0".
        SharedPreferences prf = getActivity().getSharedPreferences("client_waev_login", Context.MODE_PRIVATE);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("Random", "" + random);
            jsonObject.put("notify_type", "" + notify_data);
            jsonObject.put("AID", prf.getString("AID", "0"));
            jsonObject.put("Branch", prf.getString("Branch", "0"));
            jsonObject.put("Type", "Additional_Payment");
            // For Save and Update the form values go into a nested object, and only Update adds
            // the id. With name "Bonus" and value "500", that object is
            // {"name":"Bonus","type":<spinner text>,"value":"500"}.
            if (Action.equals(SAVE) || Action.equals(UPDATE)) {
                jsonObject.put("SubType", Action);
                JSONObject value = new JSONObject();
                value.put("name", this.gv_til_name.getEditText().getText().toString());
                value.put("type", this.gv_sp_type.getSelectedItem().toString());
                value.put("value", this.gv_til_value.getEditText().getText().toString());
                if (Action.equals(UPDATE)) {
                    value.put("id", this.id);
                }
                // Value is stored as a JSON string, not a nested object, so the server receives
                // escaped JSON text.
                jsonObject.put("Value", value.toString());
                this.gv_pdialog.setTitle("Saving Additional Payment");
            } else if (Action.equals(FETCH)) {
                jsonObject.put(ID, this.id);
                jsonObject.put("SubType", Action);
                this.gv_pdialog.setTitle("Fetching Required Details");
            }
        } catch (JSONException e) {
            // If a put fails, the request is still sent with whatever fields were added before the
            // failure.
            e.printStackTrace();
        }
        // The progress dialog is shown before the request starts. It cannot be cancelled, so the
        // user waits until getArray dismisses it.
        this.gv_pdialog.show();
        con.execute(jsonObject);
    }

    /**
     * Only empty text counts as missing, so a value of spaces passes. setErrorEnabled(false)
     * clears an error left from an earlier attempt.
     */
    private boolean validate() {
        boolean result = true;
        if (this.gv_til_name.getEditText().getText().toString().equals("")) {
            this.gv_til_name.setError("Please Enter Name");
            result = false;
        } else {
            this.gv_til_name.setErrorEnabled(false);
        }
        if (this.gv_til_value.getEditText().getText().toString().equals("")) {
            this.gv_til_value.setError("Please Enter Value");
            result = false;
        } else {
            this.gv_til_value.setErrorEnabled(false);
        }
        return result;
    }

    public void getArray(JSONArray jsonArray) {
        // The progress dialog is dismissed first, so that no early return or caught exception
        // leaves it on screen.
        this.gv_pdialog.dismiss();
        try {
            // A first element of "404" means no connection. Otherwise the first element echoes the
            // request subtype.
            if (jsonArray.getString(0).equals("404")) {
                Toast.makeText(getActivity(), "No Internet Connection", Toast.LENGTH_SHORT).show();
                return;
            }
            byte b;
            // The subtype string is mapped to a small code: Save gives 0, Update gives 1, Fetch
            // gives 2, and any other value gives -1, which is ignored.
            switch (jsonArray.getString(0)) {
                case FETCH:
                    b = 2;
                    break;
                case SAVE:
                    b = 0;
                    break;
                case UPDATE:
                    b = 1;
                    break;
                default:
                    b = -1;
                    break;
            }
            switch (b) {
                case 0:
                case 1:
                    // The second element is the status. "1" and "2" count as success, and "0"
                    // shows the server message at element 2 but keeps the form open for another
                    // try. Any other status returns without a message.
                    if (!jsonArray.getString(1).equals("1") && !jsonArray.getString(1).equals("2")) {
                        if (jsonArray.getString(1).equals("0")) {
                            Toast.makeText(getActivity(), jsonArray.getString(2), Toast.LENGTH_LONG).show();
                            return;
                        }
                        return;
                    }
                    Toast.makeText(getActivity(), jsonArray.getString(2), Toast.LENGTH_LONG).show();
                    // The local copy is written once the server has taken the save. Updates are
                    // never written locally.
                    if (b == 0) {
                        this.gv_dop.save_addpay(this.gv_dop, this.gv_til_name.getEditText().getText().toString(), this.gv_sp_type.getSelectedItem().toString(), this.gv_til_value.getEditText().getText().toString());
                    }
                    this.gv_dialog.cancel();
                    // RESULT_OK tells the target fragment that the data changed.
                    getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, getActivity().getIntent());
                    return;
                case 2:
                    // A Fetch reply holds the subtype, then the name, the type and the value, in
                    // that order.
                    this.gv_til_name.getEditText().setText(jsonArray.getString(1));
                    // "Fixed Amount" selects spinner position 0 and any other type selects
                    // position 1, so the spinner must list "Fixed Amount" first.
                    if (jsonArray.getString(2).equals("Fixed Amount")) {
                        this.gv_sp_type.setSelection(0);
                    } else {
                        this.gv_sp_type.setSelection(1);
                    }
                    this.gv_til_value.getEditText().setText(jsonArray.getString(3));
                    return;
                default:
                    return;
            }
        } catch (JSONException e) {
            // A reply with too few elements ends up here and is only logged. The form stays open
            // with whatever was filled before the error.
            e.printStackTrace();
        }
    }
}
