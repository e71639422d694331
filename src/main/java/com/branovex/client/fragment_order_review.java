/*
 * Shows a cart of packages as cards, lets the user edit or remove each one, collects a payment
 * through a payment dialog, and saves the order to a server. onCreate parses the arguments from
 * newInstance into gv_cart, gv_jo_payment and gv_emp, and onCreateView then binds the views,
 * applies defaults, wires the listeners and builds the package rows. The payment dialog answers
 * through onActivityResult under gv_pay_code, which moves the screen into "Save Order" mode. The
 * main button's text is the state that decides whether a click opens the dialog or saves. A save
 * goes out through JSON_DATA, the reply arrives in getArray, and return_cart_value hands the cart,
 * payment and summary back to the host activity and finishes it.
 */
package com.branovex.client;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.branovex.client.Library.DatabaseOperations;
import com.branovex.client.Library.JSON_DATA;
import com.branovex.client.util.JSONParser;
import com.branovex.client.util.notification_generator;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementing JSONParser lets connect_server set this fragment as the JSON_DATA delegate, so the
 * server reply comes back through getArray.
 */
public class fragment_order_review extends Fragment implements JSONParser {
    ImageView gv_iv_edit;
    Spinner gv_sp_emp;
    CardView gv_card_button, gv_card_payment;
    TextView gv_tv_button, gv_tv_pay_header;
    TextView gv_tv_h_amount, gv_tv_v_amount, gv_tv_h_paid, gv_tv_v_paid, gv_tv_h_bal, gv_tv_v_bal, gv_tv_h_reminder, gv_tv_v_reminder, gv_tv_h_eamount, gv_tv_v_eamount, gv_tv_h_comment, gv_tv_v_comment, gv_tv_h_pdate, gv_tv_v_pdate, gv_tv_h_pmode, gv_tv_v_pmode;
    TextView gv_tv_h_bname, gv_tv_v_bname, gv_tv_h_field1, gv_tv_v_field1, gv_tv_h_field2, gv_tv_v_field2, gv_tv_h_field3, gv_tv_v_field3, gv_tv_h_field4, gv_tv_v_field4, gv_tv_h_field5, gv_tv_v_field5, gv_tv_edit;
    TextView gv_tv_bt_edit, gv_tv_bt_discard;
    LinearLayout gv_ll_amount, gv_ll_paid, gv_ll_bal, gv_ll_reminder, gv_ll_comment, gv_ll_eamount, gv_ll_pdate, gv_ll_pmode, gv_ll_pay_details, gv_ll_pay_edit;
    LinearLayout gv_ll_bname, gv_ll_field1, gv_ll_field2, gv_ll_field3, gv_ll_field4, gv_ll_field5;
    ScrollView gv_sv_data;
    /**
     * gv_summary_id and gv_summary_invoice stay "0" unless a save succeeds, in which case getArray
     * fills them from the reply. gv_code and gv_name come from the arguments, gv_aid and gv_branch
     * from shared preferences, and gv_total is set in setcard_details.
     */
    String gv_code = "", gv_name = "", gv_aid = "", gv_branch = "", gv_summary_id = "0", gv_summary_invoice = "0", gv_total = "0";
    /**
     * True only when the ISPAY argument is exactly "1"; any other text gives false.
     */
    Boolean gv_is_pay = false;
    LinearLayout gv_ll_package;
    /**
     * Rebuilt on every populate_linear_layout call, so it always wraps the current gv_cart array.
     */
    ListAdapter gv_adapter;

    /**
     * gv_cart holds one object per package, read with keys such as Pcode, Amount, Package_amnt,
     * Discount, Offer_ID, IsDuration, IsBatch, Batch_Array, Batch_ID, Frm_Date, To_Date, Duration,
     * Duration_Type and Existing_package. gv_emp holds rows of the form [code, name, flag], where
     * a flag of "1" marks the row the spinner selects first.
     */
    public JSONArray gv_cart, gv_emp;
    /**
     * The payment object exchanged with the payment dialog. It is read for Paid, Amount,
     * Ex_Amount, Comment, Bal, Reminder, Pay_Date, Pay_Mode and Payment_Details, and it is
     * replaced by an empty object whenever the payment is discarded.
     */
    JSONObject gv_jo_payment;

    static final String TAG = "ORDER REVIEW";

    /**
     * These keys serve both the argument bundle and the result intent extras, so whatever reads
     * those extras must use the same strings.
     */
    static final String CODE = "Code", CART = "Cart", NAME = "Name", ISPAY = "ISPay", EMPLOYEE = "Employee";
    static final String PAYMENT = "Payment", RETURN_SUMMARY = "Summary", SUMMARY_ID = "ID", SUMMARY_INVOICE = "Invoice_No";

    /**
     * Passed to setTargetFragment each time the payment dialog opens, and matched again in
     * onActivityResult; the two must stay equal.
     */
    final int gv_pay_code = 20;
    JSON_DATA gv_conn;
    ProgressDialog gv_progress;
    /**
     * gv_random is ceil(Math.random() * 100), an integer from 0 to 100. It is sent as Random, and
     * gv_notify_data is what gv_notify.notification returns for it, sent as notify_type.
     */
    int gv_random, gv_notify_data;
    notification_generator gv_notify;
    SharedPreferences gv_prefs;

    /**
     * Every value is passed as text. pCart and pEmployee must parse as JSON arrays and pAmount as
     * a JSON object, and pIs_Pay is "1" for true. The bundle keys are the class constants.
     */
    public static fragment_order_review newInstance(String pCode, String pCart, String pName, String pIs_Pay, String pAmount, String pEmployee) {
        fragment_order_review fragment = new fragment_order_review();
        Bundle lv_bundle = new Bundle();
        lv_bundle.putString(CODE, pCode);
        lv_bundle.putString(CART, pCart);
        lv_bundle.putString(NAME, pName);
        lv_bundle.putString(ISPAY, pIs_Pay);
        lv_bundle.putString(PAYMENT, pAmount);
        lv_bundle.putString(EMPLOYEE, pEmployee);

        fragment.setArguments(lv_bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Relies on the arguments set by newInstance; the fields below read them directly.
        gv_code = getArguments().getString(CODE);
        gv_name = getArguments().getString(NAME);
        // equals is called on the ISPAY value, so that argument has to be present.
        if (getArguments().getString(ISPAY).equals("1"))
            gv_is_pay = true;
        else
            gv_is_pay = false;
        // All three parses share one try block. If the cart fails to parse, the payment and
        // employee arrays are never parsed and stay null.
        try {
            gv_cart = new JSONArray(getArguments().getString(CART));
            gv_jo_payment = new JSONObject(getArguments().getString(PAYMENT));
            gv_emp = new JSONArray(getArguments().getString(EMPLOYEE));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.e(TAG, "Value at on create: " + gv_cart.toString());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent; the fragment manager attaches the returned view.
        View rootView = inflater.inflate(R.layout.fragment_order_review, null);
        // The order matters. initializeView binds the views and loads the preferences that
        // defaults and connect_server use, and defaults may open the payment dialog before the
        // rows are built.
        initializeView(rootView);
        defaults();
        field_listener();
        populate_linear_layout();
        return rootView;
    }

    private void populate_linear_layout() {
        // Clearing the layout first stops rows from being duplicated when the list is rebuilt
        // after an edit or a removal.
        gv_ll_package.removeAllViews();
        gv_adapter = new package_adapter(getActivity(), gv_cart);
        int count = gv_adapter.getCount();
        // Each row is inflated fresh and added straight to the LinearLayout, so every row lives
        // inside the scroll view. A row's index is its cart index, which the edit and remove
        // listeners capture.
        for (int i = 0; i < count; i++) {
            View item = gv_adapter.getView(i, null, null);
            gv_ll_package.addView(item);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // The root view has to be focusable and focused before it can receive key events, and the
        // back key is handled only through this listener.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key release of back is handled. Returning true consumes it so the
                // activity's own back handling does not also run, and the key press returns false.
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    // A summary flag of 0 tells the host the order was not saved.
                    return_cart_value(0);
                    return true;
                }
                return false;
            }
        });


    }

    private void defaults() {
        gv_card_button.setCardBackgroundColor(Color.parseColor("#045FB4"));
        gv_tv_button.setTextColor(Color.WHITE);

        // Each spinner entry reads "code - name", so a row ["E1","Desk","1"] becomes "E1 - Desk".
        // The last row flagged "1" becomes the selection, and with no flagged row the first entry
        // is selected.
        ArrayList<String> lv_emp_data = new ArrayList<>();
        int lv_emp_position = 0;
        for (int i = 0; i < gv_emp.length(); i++) {
            try {
                lv_emp_data.add(gv_emp.getJSONArray(i).getString(0) + " - " + gv_emp.getJSONArray(i).getString(1));
                if (gv_emp.getJSONArray(i).getString(2).equals("1")) {
                    lv_emp_position = i;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Built from lv_emp_data, so the spinner positions follow gv_emp's order.
        ArrayAdapter<String> lv_pc_adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, lv_emp_data);
        lv_pc_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        gv_sp_emp.setAdapter(lv_pc_adapter);
        gv_sp_emp.setSelection(lv_emp_position);
        // A payment object without Paid is treated as "no payment yet". With a non-empty cart, the
        // payment dialog opens at once, with Amount set to the current cart total and the extras.
        if (!gv_jo_payment.has("Paid") && gv_cart.length() > 0) {
            // In the no-payment branch, the payment card is hidden and the dialog is opened with
            // this fragment as its target, so its result reaches onActivityResult.
            getActivity().setTitle("Cart Details");
            gv_card_payment.setVisibility(View.GONE);
            try {
                gv_jo_payment.put("Amount", getTotal());
                add_extra();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            DialogFragment payment = fragment_payment_dialog.newInstance(gv_jo_payment.toString());
            payment.setTargetFragment(fragment_order_review.this, gv_pay_code);
            payment.show(getChildFragmentManager(), "Payment");
            // Setting this label lets the main button reopen the dialog if the user closes it
            // without a result.
            gv_tv_button.setText("Proceed for payment");
        } else {
            // This branch runs when the payment already has Paid, or when the cart is empty.
            getActivity().setTitle("Order Details");
            gv_tv_button.setText("Save Order");
            // The totals are recomputed only while the card is visible, that is, in the layout's
            // initial state before setcard_details forces it visible.
            if (gv_card_payment.getVisibility() == View.VISIBLE) {
                calc_update_payments();
            }
            setcard_details();
        }
    }

    private void field_listener() {
        // The button's behaviour follows its label, so the literals compared here must match
        // exactly the labels set in defaults, remove_item, the discard dialog, edit_item and
        // onActivityResult.
        gv_card_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (gv_tv_button.getText().toString().equals("Proceed for payment")) {
                        // Amount and the extras are recomputed from the current cart before each
                        // opening, so the dialog always sees up-to-date totals.
                        gv_jo_payment.put("Amount", getTotal());
                        add_extra();
                        DialogFragment payment = fragment_payment_dialog.newInstance(gv_jo_payment.toString());
                        payment.setTargetFragment(fragment_order_review.this, gv_pay_code);
                        payment.show(getChildFragmentManager(), "Payment");
                    }
                    // This is a separate if, not an else-if, but the first branch never changes
                    // the label, so at most one branch runs per click.
                    if (gv_tv_button.getText().toString().equals("Save Order")) {
                        Log.e(TAG, "Save Order Clicked");
                        Log.e(TAG, "Cart array : " + gv_cart.toString());
                        Log.e(TAG, "Payment Mode : " + gv_jo_payment.optString("Pay_Mode"));
                        Log.e(TAG, "Employee Array : " + gv_emp.toString());
                        AlertDialog.Builder lv_builder = new AlertDialog.Builder(getContext());
                        // getString("Paid") throws if Paid is missing. The catch below then
                        // swallows the error and no confirmation appears. The message shows Paid
                        // exactly as stored.
                        lv_builder.setTitle("Save Order").setMessage("Proceed with payment of Rs. " + gv_jo_payment.getString("Paid") + ".").setCancelable(false).setPositiveButton("Proceed", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Only the Proceed button sends the order; the dialog cannot be
                                // cancelled by tapping outside it.
                                connect_server();
                            }
                        }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                        lv_builder.create().show();
                    }
                    Log.e(TAG, "Clicked");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        // Edit reopens the dialog with the payment as it stands, without recomputing Amount or the
        // extras.
        gv_tv_bt_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogFragment payment = fragment_payment_dialog.newInstance(gv_jo_payment.toString());
                payment.setTargetFragment(fragment_order_review.this, gv_pay_code);
                payment.show(getChildFragmentManager(), "Payment");
            }
        });
        gv_tv_bt_discard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder lv_builder = new AlertDialog.Builder(getActivity());
                lv_builder.setTitle("Discard").setMessage("Discard Payment?").setCancelable(true).setPositiveButton("Discard", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // An empty object has no Paid, so the screen returns to the no-payment
                        // state that defaults also recognises.
                        gv_jo_payment = new JSONObject();
                        gv_card_payment.setVisibility(View.GONE);
                        getActivity().setTitle("Cart Details");
                        gv_tv_button.setText("Proceed for payment");
                    }
                }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                lv_builder.create().show();
            }
        });

    }

    /**
     * Adds each item's Amount parsed as an int; for example, "1200" and "800" give 2000, and an
     * empty cart gives 0. A missing Amount throws JSONException, while non-numeric text throws
     * NumberFormatException, which the JSONException handlers of the callers do not catch.
     */
    private int getTotal() throws JSONException {
        int lv_total = 0;
        for (int i = 0; i < gv_cart.length(); i++) {
            lv_total += Integer.parseInt(gv_cart.getJSONObject(i).getString("Amount"));
        }
        return lv_total;
    }

    /**
     * The club's additional payments from the local table go into the payment: Ex_Amount, their
     * fixed amounts and their percentages of the cart's total, and Comment, their names.
     */
    void add_extra() {
        try {
            int lv_total = getTotal();
            double lv_extra = 0;
            ArrayList<String> lv_names = new ArrayList<>();
            DatabaseOperations lv_dop = new DatabaseOperations(getActivity());
            // The loop reads the extra name from column 0, its type from column 1 and its value
            // from column 2.
            Cursor lv_cursor = lv_dop.getAddPay(lv_dop);
            while (lv_cursor.moveToNext()) {
                double lv_value = Double.parseDouble(lv_cursor.getString(2));
                // Any type other than "Percentage" counts as a fixed amount. For example, with a
                // total of 2000, rows (Percentage, 10) and (Fixed, 150) give 200 + 150 = 350.
                lv_extra += lv_cursor.getString(1).equals("Percentage") ? lv_total * lv_value / 100 : lv_value;
                lv_names.add(lv_cursor.getString(0));
            }
            lv_cursor.close();
            // The sum is rounded to the nearest whole amount and stored as text, so 350.5 becomes
            // "351". An empty table gives "0" and an empty Comment.
            gv_jo_payment.put("Ex_Amount", String.valueOf(Math.round(lv_extra)));
            gv_jo_payment.put("Comment", TextUtils.join(", ", lv_names));
        } catch (JSONException | NumberFormatException e) {
            e.printStackTrace();
        }
    }

    private void initializeView(View rootView) {
        gv_sv_data = (ScrollView) rootView.findViewById(R.id.sv_data);
        gv_card_button = (CardView) rootView.findViewById(R.id.card_button);
        gv_card_payment = (CardView) rootView.findViewById(R.id.cv_payment);
        gv_tv_button = (TextView) rootView.findViewById(R.id.tv_button);
        gv_ll_package = (LinearLayout) rootView.findViewById(R.id.ll_packages);

        gv_tv_pay_header = (TextView) rootView.findViewById(R.id.tv_pay_header);
        gv_tv_edit = (TextView) rootView.findViewById(R.id.tv_edit);
        gv_tv_h_amount = (TextView) rootView.findViewById(R.id.tv_h_amount);
        gv_tv_v_amount = (TextView) rootView.findViewById(R.id.tv_v_amount);
        gv_tv_h_paid = (TextView) rootView.findViewById(R.id.tv_h_paid);
        gv_tv_v_paid = (TextView) rootView.findViewById(R.id.tv_v_paid);
        gv_tv_h_bal = (TextView) rootView.findViewById(R.id.tv_h_bal);
        gv_tv_v_bal = (TextView) rootView.findViewById(R.id.tv_v_bal);
        gv_tv_h_reminder = (TextView) rootView.findViewById(R.id.tv_h_reminder);
        gv_tv_v_reminder = (TextView) rootView.findViewById(R.id.tv_v_reminder);
        gv_tv_h_eamount = (TextView) rootView.findViewById(R.id.tv_h_eamount);
        gv_tv_v_eamount = (TextView) rootView.findViewById(R.id.tv_v_eamount);
        gv_tv_h_comment = (TextView) rootView.findViewById(R.id.tv_h_comment);
        gv_tv_v_comment = (TextView) rootView.findViewById(R.id.tv_v_comment);
        gv_tv_h_pdate = (TextView) rootView.findViewById(R.id.tv_h_pdate);
        gv_tv_v_pdate = (TextView) rootView.findViewById(R.id.tv_v_pdate);
        gv_tv_h_pmode = (TextView) rootView.findViewById(R.id.tv_h_pmode);
        gv_tv_v_pmode = (TextView) rootView.findViewById(R.id.tv_v_pmode);

        gv_tv_h_bname = (TextView) rootView.findViewById(R.id.tv_h_bname);
        gv_tv_v_bname = (TextView) rootView.findViewById(R.id.tv_v_bname);
        gv_tv_h_field1 = (TextView) rootView.findViewById(R.id.tv_h_field1);
        gv_tv_v_field1 = (TextView) rootView.findViewById(R.id.tv_v_field1);
        gv_tv_h_field2 = (TextView) rootView.findViewById(R.id.tv_h_field2);
        gv_tv_v_field2 = (TextView) rootView.findViewById(R.id.tv_v_field2);
        gv_tv_h_field3 = (TextView) rootView.findViewById(R.id.tv_h_field3);
        gv_tv_v_field3 = (TextView) rootView.findViewById(R.id.tv_v_field3);
        gv_tv_h_field4 = (TextView) rootView.findViewById(R.id.tv_h_field4);
        gv_tv_v_field4 = (TextView) rootView.findViewById(R.id.tv_v_field4);
        gv_tv_h_field5 = (TextView) rootView.findViewById(R.id.tv_h_field5);
        gv_tv_v_field5 = (TextView) rootView.findViewById(R.id.tv_v_field5);

        gv_tv_bt_edit = (TextView) rootView.findViewById(R.id.tv_bt_edit);
        gv_tv_bt_discard = (TextView) rootView.findViewById(R.id.tv_bt_discard);

        gv_ll_pay_edit = (LinearLayout) rootView.findViewById(R.id.ll_pay_edit);
        gv_ll_amount = (LinearLayout) rootView.findViewById(R.id.ll_amount);
        gv_ll_paid = (LinearLayout) rootView.findViewById(R.id.ll_paid);
        gv_ll_bal = (LinearLayout) rootView.findViewById(R.id.ll_bal);
        gv_ll_reminder = (LinearLayout) rootView.findViewById(R.id.ll_reminder);
        gv_ll_comment = (LinearLayout) rootView.findViewById(R.id.ll_comment);
        gv_ll_eamount = (LinearLayout) rootView.findViewById(R.id.ll_eamount);
        gv_ll_pdate = (LinearLayout) rootView.findViewById(R.id.ll_pdate);
        gv_ll_pmode = (LinearLayout) rootView.findViewById(R.id.ll_pmode);
        gv_ll_pay_details = (LinearLayout) rootView.findViewById(R.id.ll_pay_details);

        gv_ll_bname = (LinearLayout) rootView.findViewById(R.id.ll_bname);
        gv_ll_field1 = (LinearLayout) rootView.findViewById(R.id.ll_field1);
        gv_ll_field2 = (LinearLayout) rootView.findViewById(R.id.ll_field2);
        gv_ll_field3 = (LinearLayout) rootView.findViewById(R.id.ll_field3);
        gv_ll_field4 = (LinearLayout) rootView.findViewById(R.id.ll_field4);
        gv_ll_field5 = (LinearLayout) rootView.findViewById(R.id.ll_field5);

        gv_sp_emp = (Spinner) rootView.findViewById(R.id.sp_employee);
        gv_iv_edit = (ImageView) rootView.findViewById(R.id.iv_edit);

        // AID and Branch default to "0" when the preferences do not hold them, and both are sent
        // with every save.
        gv_prefs = getActivity().getSharedPreferences("client_waev_login", Context.MODE_PRIVATE);
        gv_notify = new notification_generator();
        gv_random = (int) Math.ceil(Math.random() * 100);
        gv_notify_data = gv_notify.notification(gv_random);
        gv_aid = gv_prefs.getString("AID", "0");
        gv_branch = gv_prefs.getString("Branch", "0");
        // Created once here, shown by connect_server and dismissed in getArray.
        gv_progress = new ProgressDialog(getActivity());
    }

    /**
     * pCalled_from is 1 after a successful save and 0 on back or when the cart empties. The result
     * is posted on a Handler and runs 500 ms later. It carries the cart, the payment, the summary
     * flag and the summary id and invoice, then finishes the activity.
     */
    public void return_cart_value(final int pCalled_from) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent lv_intent = new Intent();
                lv_intent.putExtra(CART, gv_cart.toString());
                lv_intent.putExtra(PAYMENT, gv_jo_payment.toString());
                lv_intent.putExtra(RETURN_SUMMARY, pCalled_from + "");
                lv_intent.putExtra(SUMMARY_ID, gv_summary_id);
                lv_intent.putExtra(SUMMARY_INVOICE, gv_summary_invoice);
                // The result code is fragment_order.REQUEST_REVIEW rather than RESULT_OK, so the
                // receiver has to check for that value.
                getActivity().setResult(fragment_order.REQUEST_REVIEW, lv_intent);
                getActivity().finish();
                // Called after finish so the closing uses the slide-out-to-the-right animation
                // pair.
                getActivity().overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_right);
            }
        }, 500);

    }

    /**
     * Copies every item except the one at pos into a new array. For example, removing position 1
     * from three items keeps items 0 and 2, which become positions 0 and 1.
     */
    private void remove_item(int pos) {
        JSONArray lv_cart = new JSONArray();
        for (int i = 0; i < gv_cart.length(); i++) {
            if (i != pos) {
                try {
                    lv_cart.put(gv_cart.getJSONObject(i));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        gv_cart = lv_cart;
        if (gv_cart.length() == 0) {
            // Only schedules the return; the lines below still run now on the empty cart.
            return_cart_value(0);
        }
        // The rows are rebuilt so that each row's captured position matches the shifted indices.
        populate_linear_layout();
        gv_tv_button.setText("Proceed for payment");
        getActivity().setTitle("Cart Details");
        // Any removal discards the payment and drops back to "Proceed for payment".
        gv_jo_payment = new JSONObject();
        gv_card_payment.setVisibility(View.GONE);
        if (gv_card_payment.getVisibility() == View.VISIBLE) {
            calc_update_payments();
        }
    }

    private void edit_item(final int pos) throws JSONException {
        // getJSONObject returns the object stored in the cart, so the puts in submit change
        // gv_cart directly.
        final JSONObject lv_item = gv_cart.getJSONObject(pos);
        final JSONArray lv_batch = lv_item.getJSONArray("Batch_Array");

        AlertDialog.Builder lv_builder = new AlertDialog.Builder(getContext());
        // The empty button listeners are replaced after show through getButton. Listeners set that
        // way do not dismiss the dialog on their own, which lets the positive button ask for
        // confirmation first.
        lv_builder.setTitle("Edit " + lv_item.getString("Pcode")).setCancelable(true).setView(LayoutInflater.from(getActivity()).inflate(R.layout.fragment_add_cart, null)).setPositiveButton("Update Package", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        final AlertDialog lv_dialog = lv_builder.create();
        // The dialog must be shown before findViewById and getButton return its views and buttons.
        lv_dialog.show();
        //Binding Components
        final TextInputLayout lv_til_from_date = (TextInputLayout) lv_dialog.findViewById(R.id.til_from_date);
        final TextInputLayout lv_til_to_date = (TextInputLayout) lv_dialog.findViewById(R.id.til_to_date);
        final TextInputLayout lv_til_pck_amount = (TextInputLayout) lv_dialog.findViewById(R.id.til_total);
        final TextInputLayout lv_til_discount = (TextInputLayout) lv_dialog.findViewById(R.id.til_discount);
        final TextInputLayout lv_til_amount = (TextInputLayout) lv_dialog.findViewById(R.id.til_amount);
        final Spinner lv_sp_batch = (Spinner) lv_dialog.findViewById(R.id.sp_batch);
        TextView lv_tv_batch_header = (TextView) lv_dialog.findViewById(R.id.tv_batch_header);
        //Populating values and batch

        if (lv_item.getString("IsDuration").equals("Y") && lv_item.getString("IsBatch").equals("Y")) {
            lv_tv_batch_header.setVisibility(View.VISIBLE);
            lv_sp_batch.setVisibility(View.VISIBLE);
            ArrayList<String> lv_batch_list = new ArrayList<>();
            int i;
            for (i = 0; i < lv_batch.length(); i++) {
                lv_batch_list.add(lv_batch.getJSONArray(i).getString(1));
            }
            ArrayAdapter<String> lv_batch_adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, lv_batch_list);
            lv_batch_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            lv_sp_batch.setAdapter(lv_batch_adapter);
            // Selects the row whose id equals Batch_ID. If none matches, the first entry stays
            // selected.
            for (i = 0; i < lv_batch.length(); i++) {
                if (lv_batch.getJSONArray(i).getString(0).equals(lv_item.getString("Batch_ID"))) {
                    lv_sp_batch.setSelection(i);
                }
            }
        } else {
            lv_tv_batch_header.setVisibility(View.GONE);
            lv_sp_batch.setVisibility(View.GONE);
        }
        // The watcher is attached before the fields are filled, so it runs again when the discount
        // is set from the item.
        lv_til_discount.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // A lone "0" is deleted. That edit fires this watcher again with empty text, which
                // counts as a discount of 0.
                if (s.toString().equals("0")) {
                    s.delete(0, 1);
                }
                int discount = 0;
                if (!s.toString().equals(""))
                    discount = Integer.parseInt(s.toString());
                int amount = 0;
                if (!lv_til_pck_amount.getEditText().getText().toString().equals(""))
                    amount = Integer.parseInt(lv_til_pck_amount.getEditText().getText().toString());
                // With a package amount of 1500, a discount of 200 sets the amount to 1300. Typing
                // a further 0 (2000) exceeds 1500, so the last character is removed, and the
                // watcher runs again on "200".
                if (amount >= discount)
                    lv_til_amount.getEditText().setText(amount - discount + "");
                else
                    s.delete(s.length() - 1, s.length());
            }
        });
        if (lv_item.getString("IsDuration").equals("Y")) {
            lv_til_from_date.getEditText().setText(lv_item.getString("Frm_Date"));
            lv_til_to_date.getEditText().setText(lv_item.getString("To_Date"));
            lv_til_from_date.setVisibility(View.VISIBLE);
            lv_til_to_date.setVisibility(View.VISIBLE);
        } else {
            lv_til_from_date.setVisibility(View.GONE);
            lv_til_to_date.setVisibility(View.GONE);
        }
        // The package amount is filled before the discount so the watcher has it to work with. The
        // stored Amount is written after both, so it overrides the value the watcher computed.
        lv_til_pck_amount.getEditText().setText(lv_item.getString("Package_amnt"));
        lv_til_discount.getEditText().setText(lv_item.getString("Discount"));
        lv_til_amount.getEditText().setText(lv_item.getString("Amount"));

        // An existing package keeps its from date locked. "0" makes it editable, and any other
        // value leaves the field as inflated.
        if (lv_item.getString("Existing_package").equals("1")) {
            lv_til_from_date.getEditText().setEnabled(false);
            lv_til_from_date.getEditText().setTextColor(Color.BLACK);
        } else if (lv_item.getString("Existing_package").equals("0")) {
            lv_til_from_date.getEditText().setEnabled(true);
            lv_til_from_date.getEditText().setTextColor(Color.BLACK);
        }
        // To date, package amount and final amount are read-only. The to date comes from
        // update_to_date and the amount from the discount watcher.
        lv_til_to_date.getEditText().setEnabled(false);
        lv_til_to_date.getEditText().setTextColor(Color.BLACK);
        lv_til_pck_amount.getEditText().setEnabled(false);
        lv_til_pck_amount.getEditText().setTextColor(Color.BLACK);
        lv_til_amount.getEditText().setEnabled(false);
        lv_til_amount.getEditText().setTextColor(Color.BLACK);


        //Setting Dates
        if (lv_item.getString("IsDuration").equals("Y")) {
            // Shared by the date listener; every pick overwrites its year, month and day.
            final Calendar lv_calendar = Calendar.getInstance();
            final DatePickerDialog.OnDateSetListener fdate = new DatePickerDialog.OnDateSetListener() {

                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear,
                                      int dayOfMonth) {
                    lv_calendar.set(Calendar.YEAR, year);
                    lv_calendar.set(Calendar.MONTH, monthOfYear);
                    lv_calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                    updateDateLabel(lv_til_from_date, lv_calendar);
                    update_to_date(lv_til_from_date, lv_til_to_date, pos);
                }

            };

            // TYPE_NULL keeps the keyboard away, so the from date is only ever changed through the
            // picker.
            lv_til_from_date.getEditText().setInputType(InputType.TYPE_NULL);
            lv_til_from_date.getEditText().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Calendar lv_frm_cal = Calendar.getInstance();
                    try {
                        // The picker opens on the date currently in the field, which must be in
                        // dd-MM-yyyy form. If it does not parse, the error is only logged and no
                        // picker appears.
                        lv_frm_cal.setTime(new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH).parse(lv_til_from_date.getEditText().getText().toString()));
                        DatePickerDialog lv_date_dialog = new DatePickerDialog(getActivity(), fdate, lv_frm_cal.get(Calendar.YEAR), lv_frm_cal.get(Calendar.MONTH), lv_frm_cal.get(Calendar.DAY_OF_MONTH));
                        lv_date_dialog.show();
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
            });
            // Focus is handled as well as clicks because the first tap on an unfocused field may
            // only move focus; either path opens the same picker.
            lv_til_from_date.getEditText().setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        Calendar lv_frm_cal = Calendar.getInstance();
                        try {
                            lv_frm_cal.setTime(new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH).parse(lv_til_from_date.getEditText().getText().toString()));
                            DatePickerDialog lv_date_dialog = new DatePickerDialog(getActivity(), fdate, lv_frm_cal.get(Calendar.YEAR), lv_frm_cal.get(Calendar.MONTH), lv_frm_cal.get(Calendar.DAY_OF_MONTH));
                            lv_date_dialog.show();
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }

        //Listening for updation
        lv_dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Compares the edited amount with the value still stored at pos. A change asks
                    // before discarding the payment, and an unchanged amount submits at once.
                    if (!lv_til_amount.getEditText().getText().toString().equals(gv_cart.getJSONObject(pos).getString("Amount"))) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setTitle("Discard Previous Payment?").setMessage("Package amount changed.\nContinue discarding payment detail?").setCancelable(false).setPositiveButton("Continue", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    gv_tv_button.setText("Proceed for payment");
                                    gv_jo_payment = new JSONObject();
                                    gv_card_payment.setVisibility(View.GONE);
                                    getActivity().setTitle("Cart Details");
                                    submit();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                        builder.create().show();
                    } else {
                        submit();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // The offer id survives only if the discount text is unchanged. For example, a stored
            // "100" left as "100" keeps Offer_ID, while a change to "150" sets it to "0".
            public void submit() throws JSONException {
                String offer_id = "0";
                if (lv_item.getString("Discount").equals(lv_til_discount.getEditText().getText().toString()))
                    offer_id = lv_item.getString("Offer_ID");
                lv_item.put("Amount", lv_til_amount.getEditText().getText().toString())
                        .put("Package_amnt", lv_til_pck_amount.getEditText().getText().toString())
                        .put("Discount", lv_til_discount.getEditText().getText().toString())
                        .put("Offer_ID", offer_id);
                if (lv_item.getString("IsDuration").equals("Y")) {
                    lv_item.put("Frm_Date", lv_til_from_date.getEditText().getText().toString()).put("To_Date", lv_til_to_date.getEditText().getText().toString());
                }
                if (lv_item.getString("IsDuration").equals("Y") && lv_item.getString("IsBatch").equals("Y")) {
                    // The spinner position indexes Batch_Array directly, which holds because the
                    // spinner was filled from that array in order.
                    lv_item.put("Batch_ID", gv_cart.getJSONObject(pos).getJSONArray("Batch_Array").getJSONArray(lv_sp_batch.getSelectedItemPosition()).getString(0));
                }
                // The item is written back at the same index, which keeps the row order.
                gv_cart.put(pos, lv_item);
                lv_dialog.dismiss();
                // In the discard path the card is already hidden, so the totals are not
                // recalculated there.
                if (gv_card_payment.getVisibility() == View.VISIBLE) {
                    calc_update_payments();
                }
                Log.e(TAG, "After Edit " + gv_cart.toString());
                populate_linear_layout();
            }
        });
        lv_dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lv_dialog.dismiss();
            }
        });
    }

    /**
     * Writes the picked date in dd-MM-yyyy form. On Lollipop it formats, parses and formats again,
     * which yields the same text.
     */
    private void updateDateLabel(TextInputLayout textInputLayout, Calendar lv_calendar) {
        String myFormat = "dd-MM-yyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.ENGLISH);
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) {
            try {
                Date lv_frm_date = sdf.parse(sdf.format(lv_calendar.getTime()));
                Date lv_curr_date = sdf.parse(sdf.format(new Date()));
                textInputLayout.getEditText().setText(sdf.format(lv_frm_date));

            } catch (ParseException e) {
                e.printStackTrace();
            }
        } else {
            textInputLayout.getEditText().setText(sdf.format(lv_calendar.getTime()));
        }
    }

    /**
     * Sets the to date by adding the item's Duration, in days or months according to
     * Duration_Type, to the from date. For example, a from date on the 15th plus 3 months gives
     * the 15th three months later. Calendar.add keeps the day within the target month's length.
     */
    private void update_to_date(TextInputLayout til_from_date, TextInputLayout til_to_date, int pos) {
        String fdate = til_from_date.getEditText().getText().toString();
        // An empty from date leaves the to date untouched.
        if (fdate.equals("")) {

        } else {
            int duration = 0;
            String duration_type = "";
            try {
                // If either key is missing, duration stays 0 and the type stays "". The switch
                // then takes the default case, so the to date equals the from date.
                duration = Integer.parseInt(gv_cart.getJSONObject(pos).getString("Duration"));
                duration_type = gv_cart.getJSONObject(pos).getString("Duration_Type");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            DateFormat df = new SimpleDateFormat("dd-MM-yyyy");
            Calendar calendar = Calendar.getInstance();
            Date from_date;
            try {
                from_date = df.parse(fdate);
                calendar.setTime(from_date);
                // Only "days" and "months" change the date; any other type copies the from date
                // unchanged.
                switch (duration_type) {
                    case "days":
                        calendar.add(Calendar.DATE, duration);
                        break;
                    case "months":
                        calendar.add(Calendar.MONTH, duration);
                        break;
                    default:
                        break;
                }
                String to_date_string = df.format(calendar.getTime());
                til_to_date.getEditText().setText(to_date_string);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Bal is the cart total plus Ex_Amount minus Paid. Paid that is missing, empty or not positive
     * counts as 0. For example, total 2000, extra 300 and paid 1500 gives Bal 800. If Paid is above
     * that, Bal goes negative. The values are shown without the "Rs." prefix used in setcard_details.
     */
    private void calc_update_payments() {
        try {
            int total = getTotal();
            int paid = 0;
            // Paid is parsed only when present and non-empty.
            if (gv_jo_payment.has("Paid") && gv_jo_payment.getString("Paid").length() > 0) {
                if (Integer.parseInt(gv_jo_payment.getString("Paid")) > 0) {
                    paid = Integer.parseInt(gv_jo_payment.getString("Paid"));
                }
            }
            // The payment's extra amount is owed on top of the cart total.
            int extra = gv_jo_payment.optInt("Ex_Amount");
            int bal = total + extra - paid;
            // Amount is stored as an int here, while add_extra stores text; setcard_details reads
            // both with getString.
            gv_jo_payment.put("Amount", getTotal());
            gv_jo_payment.put("Bal", bal);
            // The shown amount includes the extras, so a total of 2000 with an extra of 300
            // displays 2300.
            gv_tv_v_amount.setText(getTotal() + extra + "");
            gv_tv_v_bal.setText(bal + "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only gv_pay_code results are handled, and only with RESULT_OK. Anything else leaves the
     * payment and the screen unchanged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case gv_pay_code:
                if (resultCode == Activity.RESULT_OK) {
                    try {

                        // The dialog's PAYMENT extra replaces the whole payment object; nothing
                        // from the old one is kept.
                        gv_jo_payment = new JSONObject(data.getStringExtra(PAYMENT));
                        gv_tv_button.setText("Save Order");
                        getActivity().setTitle("Order Details");
                        Log.e(TAG, "OnActivity Result starting set card details");
                        setcard_details();
                        // setOnClickListener replaces the earlier listeners, so calling this again
                        // does not stack handlers.
                        field_listener();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
                break;
        }
    }

    /**
     * Forces the payment card visible, sets the row headings and fills the values. Empty or
     * non-positive Amount and Ex_Amount count as 0, and gv_total becomes their sum. Dates stored
     * as dd-MM-yyyy are shown as dd MMM, yyyy, for example 05-03-yyyy shown as 05 Mar, yyyy.
     */
    private void setcard_details() {
        SimpleDateFormat lv_date_parse = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH);
        SimpleDateFormat lv_date_format = new SimpleDateFormat("dd MMM, yyyy", Locale.ENGLISH);
        Log.e(TAG, "Setting card visible");
        if (gv_card_payment.getVisibility() == View.GONE) {
            gv_card_payment.setVisibility(View.VISIBLE);
        }
        Log.e(TAG, "Visible int : " + View.VISIBLE);
        Log.e(TAG, "Invisible int : " + View.INVISIBLE);
        Log.e(TAG, "Gone int : " + View.GONE);
        Log.e(TAG, "Card Visible : " + gv_card_payment.getVisibility());
        gv_tv_pay_header.setText("Payment Detail");
        gv_tv_edit.setText("Edit");
        gv_tv_h_amount.setText("Grand Total");
        gv_tv_h_paid.setText("Paid");
        gv_tv_h_bal.setText("Balance");
        gv_tv_h_reminder.setText("Reminder Date");
        gv_tv_h_eamount.setText("Extra Amount");
        gv_tv_h_comment.setText("Comment");
        gv_tv_h_pdate.setText("Payment Date");
        gv_tv_h_pmode.setText("Payment Mode");
        gv_tv_h_bname.setText("Bank Name");
        // Everything sits in one try block. A missing required key such as Paid, Pay_Date or
        // Pay_Mode, or a date that does not parse, stops the rest and leaves later rows as they
        // were.
        try {
            int extra_amount = 0;
            int amount = 0;
            if (gv_jo_payment.has("Ex_Amount") && gv_jo_payment.getString("Ex_Amount").length() > 0) {
                if (Integer.parseInt(gv_jo_payment.getString("Ex_Amount")) > 0) {
                    extra_amount = Integer.parseInt(gv_jo_payment.getString("Ex_Amount"));
                }
            }
            if (gv_jo_payment.has("Amount") && gv_jo_payment.getString("Amount").length() > 0) {
                if (Integer.parseInt(gv_jo_payment.getString("Amount")) > 0) {
                    amount = Integer.parseInt(gv_jo_payment.getString("Amount"));
                }
            }
            gv_total = (amount + extra_amount) + "";
            gv_tv_v_amount.setText("Rs. " + (amount + extra_amount));
            gv_tv_v_paid.setText("Rs. " + gv_jo_payment.getString("Paid"));
            // The balance and reminder rows show only for a positive Bal, and the Reminder date
            // must then parse.
            if (gv_jo_payment.has("Bal")) {
                if (gv_jo_payment.getString("Bal").length() > 0) {
                    if (Integer.parseInt(gv_jo_payment.getString("Bal")) > 0) {
                        gv_tv_v_bal.setText("Rs. " + gv_jo_payment.getString("Bal"));
                        gv_ll_bal.setVisibility(View.VISIBLE);
                        gv_ll_reminder.setVisibility(View.VISIBLE);
                        gv_tv_v_reminder.setText(lv_date_format.format(lv_date_parse.parse(gv_jo_payment.getString("Reminder"))));
                    } else {
                        gv_ll_bal.setVisibility(View.GONE);
                        gv_ll_reminder.setVisibility(View.GONE);
                    }
                } else {
                    gv_ll_bal.setVisibility(View.GONE);
                    gv_ll_reminder.setVisibility(View.GONE);
                }
            } else {
                gv_ll_bal.setVisibility(View.GONE);
                gv_ll_reminder.setVisibility(View.GONE);
            }
            // The comment row can show only when the extra amount is positive and Comment is
            // non-empty.
            if (gv_jo_payment.has("Ex_Amount")) {
                if (gv_jo_payment.getString("Ex_Amount").length() > 0) {
                    if (Integer.parseInt(gv_jo_payment.getString("Ex_Amount")) > 0) {
                        gv_ll_eamount.setVisibility(View.VISIBLE);
                        gv_tv_v_eamount.setText("Rs. " + gv_jo_payment.getString("Ex_Amount"));
                        if (gv_jo_payment.has("Comment")) {
                            if (gv_jo_payment.getString("Comment").length() > 0) {
                                gv_ll_comment.setVisibility(View.VISIBLE);
                                gv_tv_v_comment.setText(gv_jo_payment.getString("Comment"));
                            } else {
                                gv_ll_comment.setVisibility(View.GONE);
                            }
                        } else {
                            gv_ll_comment.setVisibility(View.GONE);
                        }
                    } else {
                        gv_ll_eamount.setVisibility(View.GONE);
                        gv_ll_comment.setVisibility(View.GONE);
                    }
                } else {
                    gv_ll_eamount.setVisibility(View.GONE);
                    gv_ll_comment.setVisibility(View.GONE);
                }
            } else {
                gv_ll_eamount.setVisibility(View.GONE);
                gv_ll_comment.setVisibility(View.GONE);
            }
            gv_tv_v_pdate.setText(lv_date_format.format(lv_date_parse.parse(gv_jo_payment.getString("Pay_Date"))));
            gv_tv_v_pmode.setText(gv_jo_payment.getString("Pay_Mode"));
            Log.e(TAG, "Pay Mode: " + gv_jo_payment.getString("Pay_Mode").trim());
            // When Payment_Details is missing, an empty object hides every detail row through the
            // has checks below.
            JSONObject lv_pay_details = new JSONObject();
            if (gv_jo_payment.has("Payment_Details"))
                lv_pay_details = gv_jo_payment.optJSONObject("Payment_Details");
            // Pay_Mode is trimmed before matching, so " Cash " still matches. Cash and unknown
            // modes hide the details block.
            switch (gv_jo_payment.getString("Pay_Mode").trim()) {
                case "Cash":
                    gv_ll_pay_details.setVisibility(View.GONE);
                    Log.e(TAG, "Cash");
                    break;
                // A cheque uses every field: bank, account, cheque number, cheque date
                // (reformatted like the other dates), branch and IFSC.
                case "Cheque":
                    Log.e(TAG, "Cheque");
                    gv_ll_pay_details.setVisibility(View.VISIBLE);
                    if (lv_pay_details.has("B_Name")) {
                        if (lv_pay_details.getString("B_Name").length() > 0) {
                            gv_ll_bname.setVisibility(View.VISIBLE);
                            gv_tv_v_bname.setText(lv_pay_details.getString("B_Name"));
                        } else {
                            gv_ll_bname.setVisibility(View.GONE);
                        }
                    } else {
                        gv_ll_bname.setVisibility(View.GONE);
                    }
                    if (lv_pay_details.has("Field1")) {
                        if (lv_pay_details.getString("Field1").length() > 0) {
                            gv_ll_field1.setVisibility(View.VISIBLE);
                            gv_tv_h_field1.setText("Account No.");
                            gv_tv_v_field1.setText(lv_pay_details.getString("Field1"));
                        } else {
                            gv_ll_field1.setVisibility(View.GONE);
                        }
                    } else {
                        gv_ll_field1.setVisibility(View.GONE);
                    }
                    if (lv_pay_details.has("Field2")) {
                        if (lv_pay_details.getString("Field2").length() > 0) {
                            gv_ll_field2.setVisibility(View.VISIBLE);
                            gv_tv_h_field2.setText("Cheque No.");
                            gv_tv_v_field2.setText(lv_pay_details.getString("Field2"));
                        } else {
                            gv_ll_field2.setVisibility(View.GONE);
                        }
                    } else {
                        gv_ll_field2.setVisibility(View.GONE);
                    }
                    if (lv_pay_details.has("Field3")) {
                        if (lv_pay_details.getString("Field3").length() > 0) {
                            gv_ll_field3.setVisibility(View.VISIBLE);
                            gv_tv_h_field3.setText("Cheque Date");
                            gv_tv_v_field3.setText(lv_date_format.format(lv_date_parse.parse(lv_pay_details.getString("Field3"))));
                        } else {
                            gv_ll_field3.setVisibility(View.GONE);
                        }
                    } else {
                        gv_ll_field3.setVisibility(View.GONE);
                    }
                    if (lv_pay_details.has("Field4")) {
                        if (lv_pay_details.getString("Field4").length() > 0) {
                            gv_ll_field4.setVisibility(View.VISIBLE);
                            gv_tv_h_field4.setText("Branch");
                            gv_tv_v_field4.setText(lv_pay_details.getString("Field4"));
                        } else {
                            gv_ll_field4.setVisibility(View.GONE);
                        }
                    } else {
                        gv_ll_field4.setVisibility(View.GONE);
                    }
                    if (lv_pay_details.has("Field5")) {
                        if (lv_pay_details.getString("Field5").length() > 0) {
                            gv_ll_field5.setVisibility(View.VISIBLE);
                            gv_tv_h_field5.setText("IFSC");
                            gv_tv_v_field5.setText(lv_pay_details.getString("Field5"));
                        } else {
                            gv_ll_field5.setVisibility(View.GONE);
                        }
                    } else {
                        gv_ll_field5.setVisibility(View.GONE);
                    }
                    break;
                // A card shows bank, card number, expiry (as stored, not reformatted) and name.
                // Fields 2 and 5 are hidden so nothing left over from another mode stays visible.
                case "Card":
                    Log.e(TAG, "Card");
                    gv_ll_pay_details.setVisibility(View.VISIBLE);
                    if (lv_pay_details.has("B_Name")) {
                        if (lv_pay_details.getString("B_Name").length() > 0) {
                            gv_ll_bname.setVisibility(View.VISIBLE);
                            gv_tv_v_bname.setText(lv_pay_details.getString("B_Name"));
                        } else {
                            gv_ll_bname.setVisibility(View.GONE);
                        }
                    } else {
                        gv_ll_bname.setVisibility(View.GONE);
                    }
                    if (lv_pay_details.has("Field1")) {
                        if (lv_pay_details.getString("Field1").length() > 0) {
                            gv_ll_field1.setVisibility(View.VISIBLE);
                            gv_tv_h_field1.setText("Card No.");
                            gv_tv_v_field1.setText(lv_pay_details.getString("Field1"));
                        } else {
                            gv_ll_field1.setVisibility(View.GONE);
                        }
                    } else {
                        gv_ll_field1.setVisibility(View.GONE);
                    }
                    gv_ll_field2.setVisibility(View.GONE);
                    if (lv_pay_details.has("Field3")) {
                        if (lv_pay_details.getString("Field3").length() > 0) {
                            gv_ll_field3.setVisibility(View.VISIBLE);
                            gv_tv_h_field3.setText("Expiry Date");
                            gv_tv_v_field3.setText(lv_pay_details.getString("Field3"));
                        } else {
                            gv_ll_field3.setVisibility(View.GONE);
                        }
                    } else {
                        gv_ll_field3.setVisibility(View.GONE);
                    }
                    if (lv_pay_details.has("Field4")) {
                        if (lv_pay_details.getString("Field4").length() > 0) {
                            gv_ll_field4.setVisibility(View.VISIBLE);
                            gv_tv_h_field4.setText("Name on card");
                            gv_tv_v_field4.setText(lv_pay_details.getString("Field4"));
                        } else {
                            gv_ll_field4.setVisibility(View.GONE);
                        }
                    } else {
                        gv_ll_field4.setVisibility(View.GONE);
                    }
                    gv_ll_field5.setVisibility(View.GONE);
                    break;
                // An online transaction shows only the bank and the transaction number; every
                // other field row is hidden.
                case "Online Transaction":
                    Log.e(TAG, "Online Transaction");
                    gv_ll_pay_details.setVisibility(View.VISIBLE);
                    if (lv_pay_details.has("B_Name")) {
                        if (lv_pay_details.getString("B_Name").length() > 0) {
                            gv_ll_bname.setVisibility(View.VISIBLE);
                            gv_tv_v_bname.setText(lv_pay_details.getString("B_Name"));
                        } else {
                            gv_ll_bname.setVisibility(View.GONE);
                        }
                    } else {
                        gv_ll_bname.setVisibility(View.GONE);
                    }
                    if (lv_pay_details.has("Field1")) {
                        if (lv_pay_details.getString("Field1").length() > 0) {
                            gv_ll_field1.setVisibility(View.VISIBLE);
                            gv_tv_h_field1.setText("Transaction No.");
                            gv_tv_v_field1.setText(lv_pay_details.getString("Field1"));
                        } else {
                            gv_ll_field1.setVisibility(View.GONE);
                        }
                    } else {
                        gv_ll_field1.setVisibility(View.GONE);
                    }
                    gv_ll_field2.setVisibility(View.GONE);
                    gv_ll_field3.setVisibility(View.GONE);
                    gv_ll_field4.setVisibility(View.GONE);
                    gv_ll_field5.setVisibility(View.GONE);
                    break;
                default:
                    Log.e(TAG, "Default");
                    gv_ll_pay_details.setVisibility(View.GONE);
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        }

    }

    private void connect_server() {
        JSONObject jsonObject = new JSONObject();
        try {
            Log.e(TAG, "Global Cart: " + gv_cart.toString());
            // Copy, so the batch lists stay in the cart shown on screen
            JSONArray lv_Cart = new JSONArray(gv_cart.toString());
            for (int i = 0; i < lv_Cart.length(); i++) {
                // Batch_Array is blanked in every item of the copy, so the batch lists are not
                // sent to the server.
                lv_Cart.getJSONObject(i).put("Batch_Array", "");
            }
            Log.e(TAG, "Local Cart: " + lv_Cart.toString());
            Log.e(TAG, "Global Cart: " + gv_cart.toString());
            jsonObject.put("Random", "" + gv_random);
            jsonObject.put("notify_type", "" + gv_notify_data);
            jsonObject.put("AID", gv_aid);
            jsonObject.put("Branch", gv_branch);
            jsonObject.put("Type", "Order");
            jsonObject.put("Code", gv_code);
            // The employee code is the text before the first "-", so "E1 - Desk" sends "E1". A
            // code that contains "-" itself would be cut short.
            jsonObject.put("Emp", gv_sp_emp.getSelectedItem().toString().split("-")[0].trim());
            jsonObject.put("SubType", "Save");
            // Cart and Payment are sent as JSON text nested inside the request object, not as
            // nested objects.
            jsonObject.put("Cart", lv_Cart.toString());
            jsonObject.put("Payment", gv_jo_payment.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A new JSON_DATA is made for each save. Setting the delegate routes its reply to
        // getArray.
        gv_conn = new JSON_DATA(getActivity());
        gv_conn.delegate = this;
        gv_conn.execute(jsonObject);

        // Not cancellable, so the user waits until getArray dismisses it.
        gv_progress.setTitle("Saving Order");
        gv_progress.setMessage("Please Wait");
        gv_progress.setCancelable(false);
        gv_progress.show();
    }

    @Override
    public void getArray(JSONArray jsonArray) {
        // Dismissed before parsing, so it also closes on an empty or malformed reply.
        if (gv_progress.isShowing())
            gv_progress.dismiss();
        try {
            // The reply forms handled are ["404"], which shows the no-connection toast, ["Save",
            // id, invoice] for success, and anything else, which shows the error toast. An empty
            // array throws, and the catch below swallows it.
            if (!jsonArray.getString(0).equals("404")) {
                if (jsonArray.getString(0).equals("Save")) {
                    Toast.makeText(getActivity(), "Saved Successfully", Toast.LENGTH_SHORT).show();
                    gv_summary_id = jsonArray.getString(1);
                    gv_summary_invoice = jsonArray.getString(2);
                    // Returns with a summary flag of 1 so the host knows the order was saved and
                    // can read the id and invoice.
                    return_cart_value(1);
                } else {
                    Toast.makeText(getActivity(), "Error Occured saving data", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(getActivity(), "No Internet Connection", Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Used only for getCount and getView by populate_linear_layout. As an inner class it calls the
     * fragment's edit_item and remove_item.
     */
    class package_adapter extends BaseAdapter {
        /**
         * gv_array is the array passed in. This gv_cart hides the fragment's field of the same
         * name inside the adapter.
         */
        JSONArray gv_array = new JSONArray(), gv_cart = new JSONArray();
        Activity gv_activity;
        LayoutInflater gv_inflater;

        public package_adapter(Activity activity, JSONArray ja_receive) {
            super();
            gv_activity = activity;
            gv_array = ja_receive;
            gv_inflater = (LayoutInflater) gv_activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return gv_array.length();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself rather than the row object.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View lv_view = convertView;
            // populate_linear_layout always passes null, so a new row is inflated every time.
            if (lv_view == null) {
                lv_view = gv_inflater.inflate(R.layout.view_cart_package, null);
            }
            CardView lv_cv_layout = (CardView) lv_view.findViewById(R.id.card_layout);
            lv_cv_layout.setVisibility(View.VISIBLE);
            TextView lv_tv_package = (TextView) lv_view.findViewById(R.id.tv_pcode);
            TextView lv_tv_total = (TextView) lv_view.findViewById(R.id.tv_total);
            TextView lv_tv_from = (TextView) lv_view.findViewById(R.id.tv_from);
            TextView lv_tv_to = (TextView) lv_view.findViewById(R.id.tv_to);
            TextView lv_tv_batch = (TextView) lv_view.findViewById(R.id.tv_batch);
            TextView lv_tv_discount = (TextView) lv_view.findViewById(R.id.tv_discount);
            TextView lv_tv_edit = (TextView) lv_view.findViewById(R.id.tv_edit);
            TextView lv_tv_remove = (TextView) lv_view.findViewById(R.id.tv_remove);
            lv_tv_edit.setText("EDIT");
            lv_tv_remove.setText("REMOVE");
            try {
                JSONObject jo_curr = gv_array.getJSONObject(position);
                lv_tv_package.setText(jo_curr.getString("Pcode"));
                lv_tv_total.setText("Rs. " + jo_curr.getString("Amount"));
                if (jo_curr.getString("IsDuration").equals("Y")) {
                    lv_tv_from.setVisibility(View.VISIBLE);
                    lv_tv_to.setVisibility(View.VISIBLE);
                    SimpleDateFormat lv_date_parse = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH);
                    SimpleDateFormat lv_date_format = new SimpleDateFormat("dd MMM, yyyy", Locale.ENGLISH);
                    // The from and to dates must be in dd-MM-yyyy form. A bad date jumps to the
                    // ParseException catch and leaves the rest of the row unset.
                    lv_tv_from.setText("From: " + lv_date_format.format(lv_date_parse.parse(jo_curr.getString("Frm_Date"))));
                    lv_tv_to.setText("To: " + lv_date_format.format(lv_date_parse.parse(jo_curr.getString("To_Date"))));
                } else {
                    lv_tv_from.setVisibility(View.GONE);
                    lv_tv_to.setVisibility(View.GONE);
                }
                // For batch items, the label comes from the Batch_Array entry whose id equals
                // Batch_ID; the last match wins, and with none the label is blank. Otherwise the
                // batch view is reused to show the discount.
                if (jo_curr.getString("IsDuration").equals("Y") && jo_curr.getString("IsBatch").equals("Y")) {
                    lv_tv_batch.setVisibility(View.VISIBLE);
                    lv_tv_discount.setVisibility(View.VISIBLE);
                    String batch = "";
                    for (int i = 0; i < jo_curr.optJSONArray("Batch_Array").length(); i++) {
                        if (jo_curr.getString("Batch_ID").equals(jo_curr.getJSONArray("Batch_Array").getJSONArray(i).getString(0))) {
                            batch = jo_curr.getJSONArray("Batch_Array").getJSONArray(i).getString(1);
                        }
                    }
                    lv_tv_batch.setText("Batch: " + batch);
                    // An empty discount is shown as 0.
                    if (jo_curr.getString("Discount").equals(""))
                        lv_tv_discount.setText("Disc.: Rs. 0");
                    else
                        lv_tv_discount.setText("Disc.: Rs. " + jo_curr.getString("Discount"));
                } else {
                    lv_tv_batch.setVisibility(View.VISIBLE);
                    lv_tv_discount.setVisibility(View.GONE);
                    if (jo_curr.getString("Discount").equals(""))
                        lv_tv_batch.setText("Disc.: Rs. 0");
                    else
                        lv_tv_batch.setText("Disc.: Rs. " + jo_curr.getString("Discount"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Log.e(TAG, "Error: " + e.toString());

            } catch (ParseException e) {
                e.printStackTrace();
            }
            // The listeners are attached outside the try, so a row stays editable and removable
            // even when filling its text failed.
            field_listener(position, lv_tv_edit);
            field_listener(position, lv_tv_remove);
            return lv_view;
        }

        /**
         * A single helper serves both links; the click handler tells them apart by view id and
         * acts on the captured position.
         */
        private void field_listener(final int position, TextView lv_textView) {
            lv_textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v.getId() == R.id.tv_remove) {
                        AlertDialog.Builder lv_builder = new AlertDialog.Builder(getActivity());
                        try {
                            // If the Pcode lookup fails, the dialog is still shown, but without
                            // message or buttons.
                            lv_builder.setTitle("Remove").setMessage("Remove Package " + gv_array.getJSONObject(position).getString("Pcode") + "?").setCancelable(true).setPositiveButton("Remove", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    remove_item(position);
                                }
                            }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        lv_builder.create().show();
                    } else if (v.getId() == R.id.tv_edit) {
                        try {
                            // Opens the edit dialog for this row's cart index.
                            edit_item(position);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });

        }
    }
}
