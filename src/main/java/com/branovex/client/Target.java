/*
 * Shows a form for a commission target and sends it to a server to fetch, save or update it. The
 * form holds a target code, an employee kind, a commission type, a based-on choice and up to ten
 * slab rows of From, To and commission. onCreateView gathers the views into the til_from, til_to,
 * til_commission and ll_lay arrays and opens row 0 through slot; in update mode it also requests
 * the stored target with FETCH. Text watchers added by slot open each next row once the current
 * row holds From below To and a non-zero commission, and they prefill that row's From from the row
 * above. connectServer builds one JSON request from the form and shared preferences and runs it
 * through JSON_DATA, with this fragment as delegate. getArray reads the reply and either fills the
 * form or closes the activity after a successful save; the menu's save item runs validate and a
 * confirm dialog first, and its cancel item clears the fields.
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
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.branovex.client.Library.JSON_DATA;
import com.branovex.client.Library.TextFilter;
import com.branovex.client.util.JSONParser;
import com.branovex.client.util.notification_generator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements JSONParser so getArray can take the replies to requests started in connectServer;
 * type and id come from the fragment arguments and decide whether the form starts empty or is
 * loaded and later sent as an update.
 */
public class Target extends Fragment implements JSONParser {

    /**
     * Both are overwritten in onCreateView from the arguments; type is compared with ADD and
     * UPDATE throughout, and id is sent with every save, update and fetch.
     */
    String id = "", type = "";
    LinearLayout[] ll_lay;
    LinearLayout ll_include, ll_layout, gv_ll_target1, gv_ll_target2, gv_ll_target3, gv_ll_target4, gv_ll_target5, gv_ll_target6, gv_ll_target7, gv_ll_target8, gv_ll_target9, gv_ll_target10;
    TextInputLayout gv_til_target_code, gv_til_from1, gv_til_from2, gv_til_from3, gv_til_from4, gv_til_from5, gv_til_from6, gv_til_from7, gv_til_from8, gv_til_from9, gv_til_from10,
            gv_til_to1, gv_til_to2, gv_til_to3, gv_til_to4, gv_til_to5, gv_til_to6, gv_til_to7, gv_til_to8, gv_til_to9, gv_til_to10,
            gv_til_commission1, gv_til_commission2, gv_til_commission3, gv_til_commission4, gv_til_commission5, gv_til_commission6, gv_til_commission7,
            gv_til_commission8, gv_til_commission9, gv_til_commission10;
    /**
     * Parallel arrays indexed 0 to 9: index i of til_from, til_to, til_commission and ll_lay all
     * belong to the same slab row, which slot, validate, connectServer and getArray rely on.
     */
    TextInputLayout[] til_from, til_to, til_commission;
    RadioGroup gv_rg_emp, gv_rg_commission_type, gv_rg_based_on;
    RadioButton gv_rb_sales, gv_rb_personal_trainer, gv_rb_fixed, gv_rb_sales1, gv_rb_admission, gv_rb_percentage;
    ProgressDialog gv_pdialog;
    /**
     * Rebuilt on each save or update in connectServer to hold the [From, To, commission] rows that
     * are sent as Values.
     */
    JSONArray lv_ja_value = new JSONArray();
    LinearLayout ll_based;

    /**
     * SAVE, UPDATE and FETCH are also sent as SubType and come back as the first element of the
     * reply that getArray switches on; ADD and UPDATE are the values of the Action argument this
     * code tests.
     */
    public static final String ID = "ID";
    public static final String ACTION = "Action";
    public static final String ADD = "Add";
    public static final String SAVE = "Save";
    public static final String UPDATE = "Update";
    public static final String FETCH = "Fetch";

    /**
     * Stores the mode and record id as arguments; pass UPDATE to have the stored target fetched on
     * creation, or ADD for a new one, since clearForm and the save prompt test for ADD.
     */
    public static Target newInstance(String action, String id) {
        Target fragment = new Target();
        Bundle args = new Bundle();
        args.putString(ACTION, action);
        args.putString(ID, id);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initialize must run first because fill_listener and slot use the views it looks up;
        // slot(0) attaches row 0's watchers before any fetched data is written, so that filling
        // rows in getArray opens the rows after them.
        View view = inflater.inflate(R.layout.fragment_target, container, false);
        initialize(view);
        fill_listener();
        slot(0);
        setHasOptionsMenu(true);
        // These literal keys equal ACTION and ID; only UPDATE triggers the fetch, so an existing
        // target is loaded before the user edits it and the reply arrives in getArray.
        type = getArguments().getString("Action");
        id = getArguments().getString("ID");
        if (type.equals(UPDATE)) {
            connectServer(FETCH);
        }
        return view;
    }

    /**
     * Shows slab row i and, for a newly opened row, attaches watchers on its three fields that
     * call slot(i + 1) when From is below To and the commission is neither blank nor "0". For i
     * above 0 the From field is set to the previous To plus one and locked, so slabs stay
     * contiguous: with row 0 at 1 to 100, row 1 starts at 101. Calling it on a row already open
     * rewrites From, which fires that row's From watcher and can cascade further down.
     */
    private void slot(final int i) {
        // A later row that is already open keeps the watchers it got when it opened.
        boolean lv_open = i > 0 && ll_lay[i].getVisibility() == View.VISIBLE;
        if (i > 0) {
            // a new slot starts right after the previous slot's upper bound
            til_from[i].getEditText().setText("" + (Integer.parseInt(til_to[i - 1].getEditText().getText().toString()) + 1));
            Log.e("target_slot", til_to[i - 1].getEditText().getText().toString());
            // From changes only when slot runs again for this row: editing row 0's To from 100 to
            // 150 while row 1 is open makes row 0's watcher call slot(1), resetting row 1's From
            // to 151.
            til_from[i].getEditText().setEnabled(false);
        }
        // Set even for a row already open, so the early return below still leaves it shown;
        // validate checks only visible rows.
        ll_lay[i].setVisibility(View.VISIBLE);
        Log.e("int", i + "");
        if (lv_open) return;
        // Watchers are attached after the prefill above, so setting From for this slot does not
        // fire its own new From watcher. Each watcher captures i and always checks the same
        // row.
        til_from[i].getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Acts only when all three fields of row i hold text; s is the From text itself,
                // so clearing From never opens a row.
                if (s.length() > 0 && !til_from[i].getEditText().getText().toString().isEmpty() && !til_to[i].getEditText().getText().toString().isEmpty() && !til_commission[i].getEditText().getText().toString().isEmpty()) {
                    Log.e("Hiiii", til_from[i].toString());
                    Log.e("hello", til_to[i].toString());
                    // From equal to To, such as 100 and 100, fails and shows the toast, as does a
                    // commission of "0" or a prefilled From above this row's To, e.g. row 0's To
                    // raised to 250 against row 1's To of 200 gives From 251 and "Target slot 2
                    // From exceeds".
                    if (Integer.parseInt(til_from[i].getEditText().getText().toString()) < Integer.parseInt(til_to[i].getEditText().getText().toString()) && !til_commission[i].getEditText().getText().toString().equals("0")) {
                        // Row index 9 is the last; the bound keeps slot from indexing past the
                        // ten-element arrays.
                        if (i + 1 < 10) {
                            Log.e("good", i + "");
                            slot(i + 1);
                            Log.e("slot", i + "");
                        }
                    } else {
                        Toast.makeText(getActivity(), "Target slot " + (i + 1) + " From exceeds", Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
        // The To watcher applies the same test as the From watcher but has no toast, so a To that
        // does not exceed From stays silent here; validate reports a From above To on save.
        til_to[i].getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0 && !til_from[i].getEditText().getText().toString().isEmpty() && !til_to[i].getEditText().getText().toString().isEmpty() && !til_commission[i].getEditText().getText().toString().isEmpty()) {
                    Log.e("from", til_from[i].toString());
                    Log.e("to", til_to[i].toString());
                    // Editing To on a row whose next row is open reruns slot(i + 1), which
                    // rewrites the next From to this To plus one.
                    if (Integer.parseInt(til_from[i].getEditText().getText().toString()) < Integer.parseInt(til_to[i].getEditText().getText().toString()) && !til_commission[i].getEditText().getText().toString().equals("0")) {
                        if (i + 1 < 10) {
                            Log.e("good", i + "");
                            slot(i + 1);
                            Log.e("slot", i + "");
                        }
                    }
                }
            }
        });
        // Same test again, so whichever of the three fields is filled last opens the next row;
        // when getArray writes a fetched row From, To, then commission, this watcher is the one
        // that opens the following row.
        til_commission[i].getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0 && !til_from[i].getEditText().getText().toString().isEmpty() && !til_to[i].getEditText().getText().toString().isEmpty() && !til_commission[i].getEditText().getText().toString().isEmpty()) {
                    if (Integer.parseInt(til_from[i].getEditText().getText().toString()) < Integer.parseInt(til_to[i].getEditText().getText().toString()) && !til_commission[i].getEditText().getText().toString().equals("0")) {
                        if (i + 1 < 10) {
                            Log.e("good", i + "");
                            slot(i + 1);
                            Log.e("slot", i + "");
                        }
                    }
                }
            }
        });
    }

    /**
     * The listener fires on both checked and unchecked changes, including setChecked calls from
     * getArray, so the based-on section is shown again when personal trainer loses its check.
     * Hiding does not uncheck gv_rb_sales1 or gv_rb_admission, so connectServer still sends based
     * if one of them is checked.
     */
    private void fill_listener() {
        gv_rb_personal_trainer.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (gv_rb_personal_trainer.isChecked()) {
                    ll_based.setVisibility(View.GONE);
                } else {
                    ll_based.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * The four arrays are built in row order 1 to 10, which maps row n to index n - 1. The
     * progress dialog is created once here and reused by each connectServer call.
     */
    private void initialize(View view) {
        gv_pdialog = new ProgressDialog(getActivity());
        til_from = new TextInputLayout[]{(TextInputLayout) view.findViewById(R.id.til_from1), (TextInputLayout) view.findViewById(R.id.til_from2),
                (TextInputLayout) view.findViewById(R.id.til_from3), (TextInputLayout) view.findViewById(R.id.til_from4),
                (TextInputLayout) view.findViewById(R.id.til_from5), (TextInputLayout) view.findViewById(R.id.til_from6),
                (TextInputLayout) view.findViewById(R.id.til_from7), (TextInputLayout) view.findViewById(R.id.til_from8),
                (TextInputLayout) view.findViewById(R.id.til_from9), (TextInputLayout) view.findViewById(R.id.til_from10)};
        til_to = new TextInputLayout[]{(TextInputLayout) view.findViewById(R.id.til_to1), (TextInputLayout) view.findViewById(R.id.til_to2),
                (TextInputLayout) view.findViewById(R.id.til_to3), (TextInputLayout) view.findViewById(R.id.til_to4),
                (TextInputLayout) view.findViewById(R.id.til_to5), (TextInputLayout) view.findViewById(R.id.til_to6),
                (TextInputLayout) view.findViewById(R.id.til_to7), (TextInputLayout) view.findViewById(R.id.til_to8),
                (TextInputLayout) view.findViewById(R.id.til_to9), (TextInputLayout) view.findViewById(R.id.til_to10)};
        til_commission = new TextInputLayout[]{(TextInputLayout) view.findViewById(R.id.til_commission1), (TextInputLayout) view.findViewById(R.id.til_commission2),
                (TextInputLayout) view.findViewById(R.id.til_commission3), (TextInputLayout) view.findViewById(R.id.til_commission4),
                (TextInputLayout) view.findViewById(R.id.til_commission5), (TextInputLayout) view.findViewById(R.id.til_commission6),
                (TextInputLayout) view.findViewById(R.id.til_commission7), (TextInputLayout) view.findViewById(R.id.til_commission8),
                (TextInputLayout) view.findViewById(R.id.til_commission9), (TextInputLayout) view.findViewById(R.id.til_commission10)};
        ll_lay = new LinearLayout[]{(LinearLayout) view.findViewById(R.id.ll_target1), (LinearLayout) view.findViewById(R.id.ll_target2),
                (LinearLayout) view.findViewById(R.id.ll_target3), (LinearLayout) view.findViewById(R.id.ll_target4),
                (LinearLayout) view.findViewById(R.id.ll_target5), (LinearLayout) view.findViewById(R.id.ll_target6),
                (LinearLayout) view.findViewById(R.id.ll_target7), (LinearLayout) view.findViewById(R.id.ll_target8),
                (LinearLayout) view.findViewById(R.id.ll_target9), (LinearLayout) view.findViewById(R.id.ll_target10)};
        ll_layout = (LinearLayout) view.findViewById(R.id.ll_layout);
        ll_include = (LinearLayout) view.findViewById(R.id.ll_include);
        ll_based = (LinearLayout) view.findViewById(R.id.ll_based);
        gv_til_target_code = (TextInputLayout) view.findViewById(R.id.til_target_code);
        TextFilter.textfilter(gv_til_target_code.getEditText(), true, true, 20, false,
                true, "ABCDEFGHIJKLMNOPQRSTUVWXYZ");

        gv_rb_sales = (RadioButton) view.findViewById(R.id.rb_sales);
        gv_rb_personal_trainer = (RadioButton) view.findViewById(R.id.rb_personal_trainer);
        gv_rb_fixed = (RadioButton) view.findViewById(R.id.rb_fixed);
        gv_rb_sales1 = (RadioButton) view.findViewById(R.id.rb_sales1);
        gv_rb_admission = (RadioButton) view.findViewById(R.id.rb_admission);
        gv_rb_percentage = (RadioButton) view.findViewById(R.id.rb_percentage);
        gv_rg_emp = (RadioGroup) view.findViewById(R.id.rg_emp);
        gv_rg_commission_type = (RadioGroup) view.findViewById(R.id.rg_commission_type);
        gv_rg_based_on = (RadioGroup) view.findViewById(R.id.rg_based_on);
    }

    /**
     * Walks the view tree depth first and blanks the EditText of every TextInputLayout found,
     * keeping the target code unless type is ADD, since in update mode that code was loaded and
     * locked. Only text is touched: opened rows stay visible, locked From fields stay locked and
     * radio buttons keep their state. The emptied text fails the length check in the slot
     * watchers, so clearing opens no rows.
     */
    private void clearForm(ViewGroup vg) {
        int lv_ll_count = vg.getChildCount();
        for (int i = 0; i < lv_ll_count; i++) {
            View iv_view = vg.getChildAt(i);
            if (iv_view instanceof TextInputLayout) {
                if (iv_view.getId() != R.id.til_target_code || type.equals(ADD)) {
                    ((TextInputLayout) iv_view).getEditText().setText("");
                }
            }
            // Nested layouts such as the row containers are searched too; a ViewGroup with no
            // children ends the descent.
            if (iv_view instanceof ViewGroup && ((ViewGroup) iv_view).getChildCount() > 0) {
                clearForm((ViewGroup) iv_view);
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Supplies the save and cancel items handled in onOptionsItemSelected; the
        // setHasOptionsMenu(true) call in onCreateView is what makes the host ask for this menu.
        inflater.inflate(R.menu.menu_form_save_cancel, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }

    /**
     * Not an override, as the support Fragment has none by this name, so it runs only when
     * something else calls it; YES closes the whole host activity without saving, NO just
     * dismisses the dialog.
     */
    public void onBackPressed() {

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());

        // set dialog message
        alertDialogBuilder
                .setMessage("Discard changes?");


        alertDialogBuilder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface arg0, int arg1) {
                getActivity().finish();
            }
        });

        alertDialogBuilder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });

        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();

        alertDialog.show();
    }

    /**
     * Builds the request for SAVE, UPDATE or FETCH and executes it with this fragment as delegate;
     * getArray handles the reply and dismisses the progress dialog shown here. Any other Action
     * string sends only the common fields. A JSONException while building skips the remaining
     * puts, but the partly built object is still sent.
     */
    public void connectServer(String Action) {
        gv_pdialog.setMessage("Please Wait...");
        gv_pdialog.setCancelable(false);

        JSON_DATA con = new JSON_DATA(getActivity());

        con.delegate = this;

        //For Notification
        int random = (int) Math.ceil(Math.random() * 100);
        notification_generator notify = new notification_generator();
        int notify_data = notify.notification(random);

        SharedPreferences prf = getActivity().getSharedPreferences("client_waev_login", Context.MODE_PRIVATE);

        JSONObject object = new JSONObject();
        try {
            object.put("Random", "" + random);
            object.put("notify_type", "" + notify_data);

            // Account and branch are read from the login preferences file and fall back to "0"
            // when absent.
            object.put("AID", prf.getString("AID", "0"));
            object.put("Branch", prf.getString("Branch", "0"));
            object.put("Type", "Target");

            if (Action.equals(SAVE) || Action.equals(UPDATE)) {
                object.put("SubType", Action);
                object.put("tcode", gv_til_target_code.getEditText().getText().toString());
                object.put("id", id);
                // Each radio pair adds its key only when one of its buttons is checked; with
                // neither checked, the key is left out of the request rather than sent empty.
                if (gv_rb_sales.isChecked()) {
                    object.put("employee", "sales");
                } else if (gv_rb_personal_trainer.isChecked()) {
                    object.put("employee", "Personal Trainer");
                }
                if (gv_rb_fixed.isChecked()) {
                    object.put("tc_type", "Fixed");
                } else if (gv_rb_percentage.isChecked()) {
                    object.put("tc_type", "Percentage");
                }
                if (gv_rb_sales1.isChecked()) {
                    object.put("based", "Sales");
                } else if (gv_rb_admission.isChecked()) {
                    object.put("based", "Admission");
                }
                // Blank fields become "0" and a row whose three values are all 0 is dropped, so
                // untouched rows are not sent. Example: From 1, blank To and commission 5 become
                // ["1", "0", "5"] and are kept, while an empty row gives ["0", "0", "0"] and is
                // skipped. Rows are chosen by their values, not their visibility.
                lv_ja_value = new JSONArray();
                int from_count = til_from.length;
                for (int i = 0; i < from_count && i < 10; i++) {
                    JSONArray lv_ja_temp = new JSONArray();
                    if (!til_from[i].getEditText().getText().toString().isEmpty()) {
                        lv_ja_temp.put(til_from[i].getEditText().getText().toString());
                    } else {
                        lv_ja_temp.put("0");
                    }
                    if (!til_to[i].getEditText().getText().toString().isEmpty()) {
                        lv_ja_temp.put(til_to[i].getEditText().getText().toString());
                    } else {
                        lv_ja_temp.put("0");
                    }
                    if (!til_commission[i].getEditText().getText().toString().isEmpty()) {
                        lv_ja_temp.put(til_commission[i].getEditText().getText().toString());
                    } else {
                        lv_ja_temp.put("0");
                    }
                    if (lv_ja_temp.getInt(0) > 0 || lv_ja_temp.getInt(1) > 0 || lv_ja_temp.getInt(2) > 0) {
                        lv_ja_value.put(lv_ja_temp);
                    }
                }
                object.put("Values", lv_ja_value);
                gv_pdialog.setTitle("Saving Data");
                Log.e("Values", object.toString());
                if (Action.equals(UPDATE)) {
                    object.put("id", id);
                    Log.e("ID", id);
                }
            } else if (Action.equals(FETCH)) {
                // Fetch sends the id under the key ID rather than id, and locks the target code so
                // an existing target's code is not edited; clearForm likewise leaves it alone
                // outside ADD mode.
                object.put("SubType", Action);
                object.put("ID", id);
                object.put("tcode", gv_til_target_code.getEditText().getText().toString());
                gv_til_target_code.getEditText().setEnabled(false);
                gv_pdialog.setTitle("Fetching Required Details");

            }


        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The dialog was made uncancelable above and stays up until getArray dismisses it.
        gv_pdialog.show();
        con.execute(object);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            // Nothing is sent unless validate passes; the keyboard is hidden and the user confirms
            // before connectServer runs.
            case R.id.menu_save: {
                if (validate()) {
                    View view = getActivity().getCurrentFocus();
                    if (view != null) {
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    }

                    String lv_msg;
                    // The prompt wording follows ADD, while the action sent below follows UPDATE:
                    // any type other than UPDATE is sent as SAVE.
                    if (type.equals(ADD)) {
                        lv_msg = "Do you want to save this details?";
                    } else
                        lv_msg = "Do you want to update this details?";

                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());

                    // set dialog message
                    alertDialogBuilder
                            .setMessage(lv_msg);


                    alertDialogBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {


                            if (type.equals(UPDATE)) {
                                connectServer(UPDATE);
                            } else {
                                connectServer(SAVE);
                            }
                        }
                    });

                    alertDialogBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    });

                    // create alert dialog
                    AlertDialog alertDialog = alertDialogBuilder.create();

                    alertDialog.show();
                }
            }
            break;
            // Cancel hides the keyboard and, once confirmed, blanks the fields under ll_layout
            // without leaving the screen, unlike onBackPressed.
            case R.id.menu_cancel: {

                View view = getActivity().getCurrentFocus();
                if (view != null) {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());

                // set dialog message
                alertDialogBuilder
                        .setMessage("Discard changes?");


                alertDialogBuilder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1) {
                        clearForm(ll_layout);
                    }
                });

                alertDialogBuilder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
                // create alert dialog
                AlertDialog alertDialog = alertDialogBuilder.create();

                alertDialog.show();
            }
            break;
            default:
                break;
        }
        // Both handled cases break rather than return true, so every item ends in the superclass
        // call and its result.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Runs every check even after one fails, so all errors show at once, with a toast per failing
     * row. The target code must be non-empty, and each visible row must have From and commission
     * filled. To is not required here: a blank To fails parseInt in the second loop and is
     * skipped, so the last row can stay open-ended.
     */
    private boolean validate() {
        boolean flag = true;
        if (gv_til_target_code.getEditText().getText().toString().equals("")) {
            gv_til_target_code.setError("Please Enter Target Code");
            flag = false;
        } else
            gv_til_target_code.setErrorEnabled(false);
        int from_count = ll_lay.length;
        for (int i = 0; i < from_count && i<10; i++) {
            if (ll_lay[i].getVisibility() == View.VISIBLE) {
                if (til_from[i].getEditText().getText().toString().isEmpty() || til_commission[i].getEditText().getText().toString().isEmpty() ||
                        ((til_from[i].getEditText().getText().toString().isEmpty() || til_commission[i].getEditText().getText().toString().isEmpty()) && ll_lay[i + 1].getVisibility() == View.VISIBLE)) {
                    Toast.makeText(getActivity(), "Please fill details", Toast.LENGTH_SHORT).show();
                    flag = false;
                }
            }
        }
        int from_count_length = til_from.length;
        int lv_li_from = 0, lv_li_to = 0;
        for (int i = 0; i < from_count_length && i<10; i++) {
            if (ll_lay[i].getVisibility() == View.VISIBLE) {
                try {
                    lv_li_from = Integer.parseInt(til_from[i].getEditText().getText().toString());
                    lv_li_to = Integer.parseInt(til_to[i].getEditText().getText().toString());
                    // Only a From strictly above To fails, so From 100 with To 100 passes here
                    // even though the row watchers do not open a next row for it.
                    if (lv_li_from > lv_li_to) {
                        Toast.makeText(getActivity(), "Target slot " + (i + 1) + " From exceeds", Toast.LENGTH_LONG).show();
                        flag = false;
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }

            }
        }
        return flag;
    }

    /**
     * Element 0 is "404" or the action name. For SAVE and UPDATE, element 1 is a status and
     * element 2 a message: "1" or "2" shows the message and closes the activity, "0" shows it and
     * keeps the form, and any other status does nothing. For FETCH, elements 1 to 4 are the code,
     * based-on, employee and commission type, and element 5 holds the rows.
     */
    @Override
    public void getArray(JSONArray jsonArray) {
        // Dismissed before any parsing, so the blocking dialog closes even when reading the reply
        // throws.
        gv_pdialog.dismiss();
        try {
            if (!jsonArray.getString(0).equals("404")) {
                switch (jsonArray.getString(0)) {
                    case SAVE:
                    case UPDATE:
                        if (jsonArray.getString(1).equals("1") || jsonArray.getString(1).equals("2")) {
                            Toast.makeText(getActivity(), jsonArray.getString(2), Toast.LENGTH_LONG).show();
                            getActivity().finish();
                        } else if (jsonArray.getString(1).equals("0"))
                            Toast.makeText(getActivity(), jsonArray.getString(2), Toast.LENGTH_LONG).show();

                        break;
                    case FETCH:
                        gv_til_target_code.getEditText().setText(jsonArray.getString(1));
                        // Capitalised and lower-case spellings are both matched; connectServer
                        // sends the employee as "sales" in lower case but the other values
                        // capitalised.
                        if (jsonArray.getString(3).equals("Sales") || jsonArray.getString(3).equals("sales")) {
                            gv_rb_sales.setChecked(true);
                            Log.e("hii", gv_rb_sales.toString());
                        } else if (jsonArray.getString(3).equals("Personal Trainer") || jsonArray.getString(3).equals("personal trainer")) {
                            gv_rb_personal_trainer.setChecked(true);
                            Log.e("bye", gv_rb_personal_trainer.toString());
                        }
                        if (jsonArray.getString(4).equals("Fixed") || jsonArray.getString(4).equals("fixed")) {
                            gv_rb_fixed.setChecked(true);
                        } else if (jsonArray.getString(4).equals("Percentage") || jsonArray.getString(4).equals("percentage")) {
                            gv_rb_percentage.setChecked(true);
                        }
                        // Element 2, read after the employee and commission type, holds the
                        // based-on choice; the employee check above may already have hidden its
                        // section.
                        if (jsonArray.getString(2).equals("Sales") || jsonArray.getString(2).equals("sales")) {
                            gv_rb_sales1.setChecked(true);
                        } else if (jsonArray.getString(2).equals("Admission") || jsonArray.getString(2).equals("admission")) {
                            gv_rb_admission.setChecked(true);
                        }
                        // Rows beyond ten are ignored. Each row is written From, To, commission,
                        // so row i's commission watcher opens row i + 1 and prefills its From with
                        // this To plus one before the loop overwrites it with the fetched From; a
                        // blank To stops that chain.
                        int count = jsonArray.getJSONArray(5).length();
                        for (int i = 0; i < count && i<10; i++) {
                            til_from[i].getEditText().setText(jsonArray.getJSONArray(5).getJSONArray(i).getString(0));
                            Log.e("from1", jsonArray.getJSONArray(5).getJSONArray(i).getString(0));
                            // A To of "0" is an open last slab, sent so for a blank To: it shows blank.
                            til_to[i].getEditText().setText(jsonArray.getJSONArray(5).getJSONArray(i).getString(1).replaceAll("^0$", ""));
                            Log.e("to1", jsonArray.getJSONArray(5).getJSONArray(i).getString(1));
                            til_commission[i].getEditText().setText(jsonArray.getJSONArray(5).getJSONArray(i).getString(2));
                            Log.e("commission1", jsonArray.getJSONArray(5).getJSONArray(i).getString(2));
                        }

                        break;

                }
            } else
                Toast.makeText(getActivity(), "No Internet Connection", Toast.LENGTH_SHORT).show();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
