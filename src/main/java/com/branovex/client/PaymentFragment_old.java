/*
 * Shows a modal payment dialog for an order passed in as JSON. It totals the order's item amounts,
 * collects the payment mode, amounts and dates, and validates them. It then hands the order and
 * its payment details to JSON_DATA as one request and, on success, switches to an order summary.
 * newInstance stores the order JSON and member code as arguments, and onCreate parses them.
 * onCreateDialog builds the view through initialise_elements and setup_elements; its overridden
 * Pay button runs validate_balance and validate_check_field before a confirmation box calls
 * order(). gv_order is shared state: setup_elements sums its entries, the Pay handler adds "order"
 * and "payment" objects to it, and order() sends it serialized, while getArray takes the reply and
 * closes both dialogs.
 */
package com.branovex.client;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.branovex.client.Library.JSON_DATA;
import com.branovex.client.util.JSONParser;
import com.branovex.client.util.notification_generator;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Payment for an order.
 *
 * <p/>
 * Use the {@link PaymentFragment_old#newInstance} factory method to
 * create an instance of this fragment.
 */
public class PaymentFragment_old extends DialogFragment implements JSONParser {
    /**
     * The fragment argument holding the order JSON.
     */
    private static final String ARG_ORDERJSON = "order_json";
    /**
     * Argument key for the member code, which the Pay handler copies into the payment's "code"
     * field.
     */
    private static final String MEMBER_CODE = "member_code";
    /**
     * Raw order JSON read from the arguments in onCreate; it stays null when the fragment has no
     * arguments.
     */
    private String gv_order_json_string;
    private String gv_member_code;
    /**
     * Shown by order() while the request runs and cancelled in getArray on every outcome.
     */
    private ProgressDialog gv_progress;
    private Spinner gv_sp_pay_mode;
    private TextInputLayout gv_tl_discount;
    private TextInputLayout gv_tl_tot_amount;
    private TextInputLayout gv_tl_amt_paid;
    private TextInputLayout gv_tl_bal;
    private TextInputLayout gv_tl_reminder_date;
    private TextInputLayout gv_tl_bank;
    private TextInputLayout gv_tl_acc_no;
    private TextInputLayout gv_tl_cheque_date;
    private TextInputLayout gv_tl_cheque_no;
    private TextInputLayout gv_tl_ifsc;
    private TextInputLayout gv_tl_pay_date;
    private TextInputLayout gv_tl_branch;
    /**
     * Row holding the balance field, made visible by validate_balance only while the balance is
     * above zero.
     */
    private LinearLayout gv_ll_balance;
    /**
     * Kept as a field so getArray can cancel the payment dialog once the request answers.
     */
    AlertDialog gv_dialog;
    /**
     * Shared by all three date pickers: each onDateSet overwrites its year, month and day, then
     * get_date formats it into that picker's own field, so nothing carries over between pickers
     * beyond those three values.
     */
    private Calendar gv_calendar;
    notification_generator gv_notify = new notification_generator();
    /**
     * Parsed from gv_order_json_string in onCreate and stays null if parsing fails; its numbered
     * entries are summed in setup_elements, and the Pay handler later puts "order" and "payment"
     * objects into the same object.
     */
    JSONObject gv_order = null;
    /**
     * Supplies "AID" and "Branch" for the request and the payment details, each falling back to
     * "0" when missing.
     */
    SharedPreferences gv_shared_prefrences;
    public PaymentFragment_old() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment PaymentFragment_old.
     */
    public static PaymentFragment_old newInstance(String order_json,String member_code) {
        // Putting both values in the arguments Bundle, rather than in fields, lets onCreate read
        // them again if the system recreates the fragment.
        PaymentFragment_old fragment = new PaymentFragment_old();
        Bundle args = new Bundle();
        args.putString(ARG_ORDERJSON, order_json);
        args.putString(MEMBER_CODE,member_code);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created once here and reused by every date picker listener set up in setup_elements.
        gv_calendar = Calendar.getInstance();
        gv_shared_prefrences = getActivity().getSharedPreferences("client_waev_login", Context.MODE_PRIVATE);
        // Without arguments both strings stay null and the JSON parse below fails or leaves
        // gv_order unset.
        if (getArguments() != null) {
            gv_order_json_string = getArguments().getString(ARG_ORDERJSON);
            gv_member_code = getArguments().getString(MEMBER_CODE);
        }
        try {
            // On a JSONException the stack trace is printed and gv_order keeps its null initial
            // value.
            gv_order = new JSONObject(gv_order_json_string);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Progress Dialog creation and initialisation
        gv_progress = new ProgressDialog(getActivity());
        // Not cancelable, so the user cannot dismiss it while the payment request is pending.
        gv_progress.setCancelable(false);
    }

    /**
     * Inflates the payment layout, wires it up, builds a non-cancelable AlertDialog and shows it.
     * It then replaces the Pay button's click handling so that validation can keep the dialog
     * open, and returns the dialog.
     */
    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Load the inflater
        final View rootview = getActivity().getLayoutInflater().inflate(R.layout.fragment_payment, null);

        // Initialize all elements in the fragment
        initialise_elements(rootview);

        // Setup all elements
        setup_elements(rootview);

        // Setup up the Alert Dialog
        AlertDialog.Builder lv_builder = new AlertDialog.Builder(getActivity());
        // The Pay listener here is empty on purpose; its behaviour is replaced after show(), and
        // Cancel keeps the default dismiss.
        lv_builder.setCancelable(false)
                .setTitle("Payment")
                .setView(rootview)

                .setPositiveButton("Pay", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Do Nothing
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // User cancelled the dialog
                    }
                });

        // show() must come before getButton, because the dialog's buttons exist only once it has
        // been shown.
        gv_dialog = lv_builder.create();
        // show it
        gv_dialog.show();

        // Code for Validation before Actual order. ** Positive Button OVer rides **
        final Button b = gv_dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        // Setting a View.OnClickListener on the button replaces the dialog's own click handling,
        // so a failed check leaves the dialog open. In the condition validate_balance runs first,
        // and && stops at the first false, so when the balance fails validate_check_field does not
        // run and its field errors keep their previous state.
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing focus here runs the payment date's focus-lost listener, which moves the
                // reminder to the day after it, and the reminder field's, which compares the
                // reminder date with the payment date and sets or clears its error before the
                // check below reads isErrorEnabled().
                gv_tl_pay_date.clearFocus();
                gv_tl_reminder_date.clearFocus();
                // Test the if the fields are correct. If they are then only execute the rest of the code.

                if ( (validate_balance() && validate_check_field() && (!gv_tl_amt_paid.isErrorEnabled())) && !gv_tl_reminder_date.isErrorEnabled()) {

                    // Getting The order and payment details
                    // SET order values
                    JSONObject payment_details = new JSONObject();
                    JSONObject order_details = new JSONObject();
                    // The order summary sends the same total as both "total" and "grand_total",
                    // with discount and tax left as empty strings.
                    try {
                        // SETTING order_details
                        order_details.put("orderdate", get_today_date());
                        order_details.put("total", gv_tl_tot_amount.getEditText().getText().toString());
                        order_details.put("order_discount", "");
                        order_details.put("tax", "");
                        order_details.put("grand_total", gv_tl_tot_amount.getEditText().getText().toString());

                        // put replaces any earlier "order" key, so pressing Pay again overwrites
                        // the previous details instead of adding a second copy.
                        gv_order.put("order", order_details);

                        // SETTING the payment details.
                        String pay_mode = gv_sp_pay_mode.getSelectedItem().toString();
                        // The spinner label "Cheque" goes out as "Check" in the payload, while
                        // validate_check_field and the spinner listener still compare against
                        // "Cheque".
                        if (pay_mode.equals("Cheque")) {
                            pay_mode = "Check";
                        }

                        payment_details.put("mode", pay_mode);
                        payment_details.put("points", "0");
                        // The total, paid and balance texts are sent as entered; for a total of
                        // 200 with 150 paid the three values are "200", "150" and "50".
                        payment_details.put("payment_amount", gv_tl_tot_amount.getEditText().getText().toString());
                        payment_details.put("paid_amount", gv_tl_amt_paid.getEditText().getText().toString());
                        payment_details.put("balance", gv_tl_bal.getEditText().getText().toString());
                        payment_details.put("reminder", gv_tl_reminder_date.getEditText().getText().toString());
                        payment_details.put("code", gv_member_code);
                        payment_details.put("tx_date", gv_tl_pay_date.getEditText().getText().toString());
                        payment_details.put("bank_name", gv_tl_bank.getEditText().getText().toString());
                        payment_details.put("account_no", gv_tl_acc_no.getEditText().getText().toString());
                        payment_details.put("check_no", gv_tl_cheque_no.getEditText().getText().toString());
                        payment_details.put("check_date", gv_tl_cheque_date.getEditText().getText().toString());
                        payment_details.put("ifsc", gv_tl_ifsc.getEditText().getText().toString());
                        // The branch comes from the shared preferences, not from gv_tl_branch, and
                        // defaults to "0".
                        payment_details.put("branch", gv_shared_prefrences.getString("Branch", "0"));

                        gv_order.put("payment", payment_details);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Confirmation box before paying.
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
                    // The confirmation shows the amount being paid now, which can be less than the
                    // total when a balance remains.
                    alertDialogBuilder.setMessage("Pay Rs." + gv_tl_amt_paid.getEditText().getText().toString() + "?");
                    alertDialogBuilder.setPositiveButton("Pay", new DialogInterface.OnClickListener()
                    {
                        // *** > Pay Button
                        @Override
                        public void onClick(DialogInterface arg0, int arg1)
                        {
                            // The request is only sent from this confirmation; cancelling it
                            // leaves the payment dialog open with its values intact.
                            order(); // Ordering Process
                        }
                    });

                    alertDialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener()
                    {
                        // *** < Cancel Button
                        @Override
                        public void onClick(DialogInterface arg0, int arg1)
                        {

                        }
                    });

                    AlertDialog alertDialog = alertDialogBuilder.create();
                    alertDialog.show();
                }
            }
        });

        return gv_dialog;
    }

    /**
     * Configures the fields found by initialise_elements, so it must run after that method. It
     * fills in today's date, the next-day reminder and the order total, and attaches the listeners
     * for the spinner, the amount paid and the three date fields.
     */
    private void setup_elements(final View rootview) {

        // Making the Text Fields View disable.
        gv_tl_tot_amount.getEditText().setInputType(InputType.TYPE_NULL);
        // TYPE_NULL keeps the soft keyboard from editing these fields; the dates change through
        // pickers and the total and balance are set by code.
        gv_tl_bal.getEditText().setInputType(InputType.TYPE_NULL);
        gv_tl_reminder_date.getEditText().setInputType(InputType.TYPE_NULL);
        gv_tl_cheque_date.getEditText().setInputType(InputType.TYPE_NULL);
        gv_tl_pay_date.getEditText().setInputType(InputType.TYPE_NULL);
        // Selecting position 1 happens before the item listener is attached below.
        gv_sp_pay_mode.setSelection(1);
        // Hide the keyboard when the read-only fields get focus
        gv_tl_bal.getEditText().setOnFocusChangeListener(hide_keyboard);
        gv_tl_tot_amount.getEditText().setOnFocusChangeListener(hide_keyboard);

        // Hiding the Balance Frame which shows nothing when there is no remainder amount.
        gv_ll_balance.setVisibility(View.GONE);

        // Setting up actions triggered on the fly when some action is performed.

        // Triggered when the payment mode changes. Show or hide the cheque details
        gv_sp_pay_mode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // The cheque section is looked up on each selection; it lives in rootview but has
                // no field of its own.
                LinearLayout cheque_details = (LinearLayout) rootview.findViewById(R.id.ll_cheque_details);
                String pay_mode = gv_sp_pay_mode.getItemAtPosition(position).toString();
                // Assigning today's date to cheque date and changing visibility.
                switch (pay_mode) {
                    // Cash hides the cheque section and clears the cheque date; an item other than
                    // Cash or Cheque leaves both as they are.
                    case "Cash":
                        cheque_details.setVisibility(View.GONE);
                        gv_tl_cheque_date.getEditText().setText("");
                        break;
                    case "Cheque":
                        cheque_details.setVisibility(View.VISIBLE);
                        // Switching to Cheque pre-fills the cheque date with today, so a cheque
                        // payment passes the cheque-date check unless the user clears it.
                        gv_tl_cheque_date.getEditText().setText(get_today_date());
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }

        });
        //Setting Initial values payment Date as the Current Date. will be user changable.
        gv_tl_pay_date.getEditText().setText(get_today_date());

        // Getting tomorrow date as initial date.
        update_reminder_date();

        // *** *** Action Listeners *** ***

        // Triggered when a fill is entered in payment paid box. Validate balance
        gv_tl_amt_paid.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }
            @Override
            public void afterTextChanged(Editable editable) {
                // Every edit of the amount paid recomputes the balance, so with a total of 200,
                // typing 150 shows a balance of 50 and reveals the balance row.
                validate_balance();
            }
        });

        // Amount Sum Calculation

        int amount = 0;
        // Entries are read under keys "0", "1", ... up to the object's key count, so the order
        // JSON is expected to hold only these numbered entries, each with an "amount" string;
        // {"0":{"amount":"150"},"1":{"amount":"50"}} sums to 200.
        for(int i=0;i < gv_order.length();i++){
            try {
                // A key that does not hold an object with "amount" raises a JSONException, which
                // is printed, and that entry adds nothing to the sum.
                amount += Integer.parseInt(gv_order.getJSONObject(String.valueOf(i)).getString("amount"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        gv_tl_tot_amount.getEditText().setText(String.valueOf(amount));
        // The total is set before the paid amount, because setting the paid amount fires the
        // watcher above and validate_balance parses the total; with paid equal to total the
        // balance is 0 and the balance row stays hidden.
        gv_tl_amt_paid.getEditText().setText(String.valueOf(amount));



        // To Display the date Picker Dialog Box Click Activity
        final DatePickerDialog.OnDateSetListener pay_date = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                // Calendar months are zero-based like the DatePicker's monthOfYear, so the value
                // is stored unchanged.
                gv_calendar.set(Calendar.YEAR, year);
                gv_calendar.set(Calendar.MONTH, monthOfYear);
                gv_calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                get_date(gv_tl_pay_date);
            }

        };

        // To Display the date Picker Dialog Box Click Activity
        final DatePickerDialog.OnDateSetListener remainder_date = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                gv_calendar.set(Calendar.YEAR, year);
                gv_calendar.set(Calendar.MONTH, monthOfYear);
                gv_calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                // Picking a reminder clears its error through get_date, even if it is before the
                // payment date; the comparison runs again only when the reminder field loses
                // focus.
                get_date(gv_tl_reminder_date);
            }

        };

        // To Display the date Picker Dialog Box Click Activity
        final DatePickerDialog.OnDateSetListener check_date = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                gv_calendar.set(Calendar.YEAR, year);
                gv_calendar.set(Calendar.MONTH, monthOfYear);
                gv_calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                get_date(gv_tl_cheque_date);
            }
        };

        // Show the date picker when the payment date is clicked
        gv_tl_pay_date.getEditText().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Starts the picker at the date already in the field; if the text does not parse,
                // the calendar stays at the current moment.
                Calendar lv_frm_cal = Calendar.getInstance();
                try {
                    lv_frm_cal.setTime(new SimpleDateFormat("dd-MM-yyyy").parse(gv_tl_pay_date.getEditText().getText().toString()));
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                new DatePickerDialog(getActivity(), pay_date, lv_frm_cal.get(Calendar.YEAR),
                        lv_frm_cal.get(Calendar.MONTH), lv_frm_cal.get(Calendar.DAY_OF_MONTH)).show();
            }
        });
        // On an unfocused field the first tap gives it focus instead of a click, so this listener
        // opens the picker then, while the click listener above opens it on later taps.
        gv_tl_pay_date.getEditText().setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                hideKeyboard(v);
                if (hasFocus) {
                    Calendar lv_frm_cal = Calendar.getInstance();
                    try {
                        lv_frm_cal.setTime(new SimpleDateFormat("dd-MM-yyyy").parse(gv_tl_pay_date.getEditText().getText().toString()));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    new DatePickerDialog(getActivity(), pay_date, lv_frm_cal.get(Calendar.YEAR),
                            lv_frm_cal.get(Calendar.MONTH), lv_frm_cal.get(Calendar.DAY_OF_MONTH)).show();
                } else {
                    // On Losing the focus update the date.
                    update_reminder_date();
                }
            }
        });
        // The cheque date opens its picker on focus only; no action runs when it loses focus.
        gv_tl_cheque_date.getEditText().setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                hideKeyboard(v);
                if (hasFocus) {
                    Calendar lv_frm_cal = Calendar.getInstance();
                    try {
                        lv_frm_cal.setTime(new SimpleDateFormat("dd-MM-yyyy").parse(gv_tl_cheque_date.getEditText().getText().toString()));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    new DatePickerDialog(getActivity(), check_date, lv_frm_cal.get(Calendar.YEAR),
                            lv_frm_cal.get(Calendar.MONTH), lv_frm_cal.get(Calendar.DAY_OF_MONTH)).show();
                }
            }
        });
        gv_tl_reminder_date.getEditText().setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                hideKeyboard(v);
                if (hasFocus) {
                    Calendar lv_frm_cal = Calendar.getInstance();
                    try {
                        lv_frm_cal.setTime(new SimpleDateFormat("dd-MM-yyyy").parse(gv_tl_reminder_date.getEditText().getText().toString()));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    new DatePickerDialog(getActivity(), remainder_date, lv_frm_cal.get(Calendar.YEAR),
                            lv_frm_cal.get(Calendar.MONTH), lv_frm_cal.get(Calendar.DAY_OF_MONTH)).show();
                }
                else {
                    try {
                        Date pay_date = new SimpleDateFormat("dd-MM-yyyy").parse(gv_tl_pay_date.getEditText().getText().toString());
                        Date rem_date = new SimpleDateFormat("dd-MM-yyyy").parse(gv_tl_reminder_date.getEditText().getText().toString());
                        // compareTo is positive only when the payment date is later, so a reminder
                        // on the same day as the payment is accepted, while a reminder one day
                        // earlier is flagged.
                        if(pay_date.compareTo(rem_date) > 0)
                        {
                            gv_tl_reminder_date.setErrorEnabled(true);
                            gv_tl_reminder_date.setError("Invalid Date");
                        }
                        else {
                            // Clearing the text before disabling the error removes the message,
                            // and the disabled state is what the Pay handler reads through
                            // isErrorEnabled().
                            gv_tl_reminder_date.setError("");
                            gv_tl_reminder_date.setErrorEnabled(false);
                        }
                    } catch (ParseException e) {
                        // When either date fails to parse, the reminder field's error state is
                        // left as it was.
                        e.printStackTrace();
                    }
                }
            }
        });
    }


    // *** *** All Functions required for the payment fragment

    void order() {

        /*
        *  Random number.
        * */
        int gv_random = (int) Math.ceil(Math.random() * 100);

        /*
        * Get notify value.
        * */
        int gv_notify_data = gv_notify.notification(gv_random);

        /*
        * Order json and sending request;
        * */
        JSONObject json_request = new JSONObject();
        // gv_random is ceil(Math.random() * 100), which lies between 1 and 100 unless
        // Math.random() returns exactly 0.0. Both it and the value gv_notify returns for it are
        // sent as strings.
        try {
            // Adding Random Number
            json_request.put("Random", gv_random+"");
            json_request.put("notify_type",gv_notify_data+"");
            json_request.put("AID", gv_shared_prefrences.getString("AID", "0"));
            json_request.put("Branch", gv_shared_prefrences.getString("Branch", "0"));
            json_request.put("Type", "new_order_payment");
            // The whole order, including the "order" and "payment" objects added by the Pay
            // handler, is sent as a JSON string nested inside the request rather than as an
            // object.
            json_request.put("order_details", gv_order.toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.d("gv_order",gv_order.toString());
        Log.d("payment json",json_request.toString());
        JSON_DATA lv_conn = new JSON_DATA(getContext());

        // For callback from on post execute
        lv_conn.delegate = this;

        // With the delegate set to this fragment, the reply comes back through its JSONParser
        // method getArray, which also cancels the progress dialog shown next.
        lv_conn.execute(json_request);
        gv_progress.setTitle("Paying ");
        gv_progress.setMessage("Please Wait...");
        gv_progress.show();
    }

    // For Cheque / Bank details!
    private boolean validate_check_field() {
        // The amount flags start false and must be set by a passing check, while the cheque flags
        // start true so they pass whenever the mode is not Cheque.
        boolean lv_tot_amt = false;
        boolean lv_tot_amtpaid = false;
        boolean lv_cheque_no = true;
        boolean lv_cheque_date = true;
        boolean lv_ifsc_bank = true;

        // An empty total or the exact text "0" counts as missing; a passing field has its message
        // cleared and its error turned off.
        if (gv_tl_tot_amount.getEditText().getText().toString().equals("") || gv_tl_tot_amount.getEditText().getText().toString().equals("0")) {
            gv_tl_tot_amount.setErrorEnabled(true);
            gv_tl_tot_amount.setError("Required");
        } else {
            gv_tl_tot_amount.setError("");
            gv_tl_tot_amount.setErrorEnabled(false);
            lv_tot_amt = true;
        }
        if (gv_tl_amt_paid.getEditText().getText().toString().equals("") || gv_tl_amt_paid.getEditText().getText().toString().equals("0")) {
            gv_tl_amt_paid.setErrorEnabled(true);
            gv_tl_amt_paid.setError("Required");
        } else {
            gv_tl_amt_paid.setError("");
            gv_tl_amt_paid.setErrorEnabled(false);
            lv_tot_amtpaid = true;
        }
        // Cheque number, cheque date and bank details are checked only when the spinner shows
        // "Cheque".
        if (gv_sp_pay_mode.getSelectedItem().toString().equals("Cheque")) {
            if (gv_tl_cheque_no.getEditText().getText().toString().equals("")) {
                gv_tl_cheque_no.setErrorEnabled(true);
                gv_tl_cheque_no.setError("Required");
                lv_cheque_no = false;
            } else {
                gv_tl_cheque_no.setError("");
                gv_tl_cheque_no.setErrorEnabled(false);
            }
            if (gv_tl_cheque_date.getEditText().getText().toString().equals("")) {
                gv_tl_cheque_date.setErrorEnabled(true);
                gv_tl_cheque_date.setError("Required");
                lv_cheque_date = false;
            } else {
                gv_tl_cheque_date.setError("");
                gv_tl_cheque_date.setErrorEnabled(false);
            }
            // Either the IFSC or the bank name is enough; both fields are flagged together only
            // when both are empty.
            if (gv_tl_ifsc.getEditText().getText().toString().equals("") && gv_tl_bank.getEditText().getText().toString().equals("")) {
                gv_tl_ifsc.setErrorEnabled(true);
                gv_tl_ifsc.setError("Required");
                gv_tl_bank.setErrorEnabled(true);
                gv_tl_bank.setError("Required");
                lv_ifsc_bank = false;
            } else {
                gv_tl_ifsc.setError("");
                gv_tl_ifsc.setErrorEnabled(false);
                gv_tl_bank.setError("");
                gv_tl_bank.setErrorEnabled(false);
            }
        }
        // Every check runs before the flags are combined, so one press refreshes the error shown
        // on each field.
        if (lv_tot_amt && lv_tot_amtpaid && lv_cheque_no && lv_cheque_date && lv_ifsc_bank) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Parses the total and the amount paid as ints, with an empty paid field treated as 0. When
     * paid does not exceed the total it writes the balance and shows the balance row only if it is
     * above zero; otherwise it flags the paid field and returns false. For example, a total of 200
     * with 250 paid returns false.
     */
    private boolean validate_balance(){
        boolean validation = true;
        int tot_amount=0;

        // The total is written by setup_elements as the summed order amount, so it is expected to
        // hold an int here.
        tot_amount = Integer.parseInt(gv_tl_tot_amount.getEditText().getText().toString());

        String amt_paid_string = gv_tl_amt_paid.getEditText().getText().toString();
        int amt_paid = 0;

        if (amt_paid_string.equals("")) {
            amt_paid = 0;
        } else {
            amt_paid = Integer.parseInt(amt_paid_string);
        }
        // Paying exactly the total is allowed and gives a balance of 0, which hides the balance
        // row.
        if (amt_paid <= tot_amount) {
            int balance = tot_amount - amt_paid;
            gv_tl_amt_paid.setErrorEnabled(false);
            gv_tl_bal.getEditText().setText(String.valueOf(balance));
            Calendar lv_calendar = Calendar.getInstance();

            if(balance>0){
                gv_ll_balance.setVisibility(View.VISIBLE);

            }else{
                gv_ll_balance.setVisibility(View.GONE);

            }
        }
        else {
            validation = false;
            // setError turns the error on, so the Pay handler also sees this failure through
            // isErrorEnabled() on the paid field.
            gv_tl_amt_paid.setError("Amount paid exceeded Total Amount!");

        }

        return validation;
    }

    /**
     * Looks up every field of the inflated layout once, and must run before setup_elements or any
     * listener that reads these fields.
     */
    private void initialise_elements(View rootview) {
        gv_sp_pay_mode = (Spinner) rootview.findViewById(R.id.sp_pay_mode);
        gv_tl_discount = (TextInputLayout) rootview.findViewById(R.id.til_discount);
        gv_tl_tot_amount = (TextInputLayout) rootview.findViewById(R.id.til_total_amount);
        gv_tl_amt_paid = (TextInputLayout) rootview.findViewById(R.id.til_amount_paid);
        gv_tl_bal = (TextInputLayout) rootview.findViewById(R.id.til_balance);
        gv_tl_reminder_date = (TextInputLayout) rootview.findViewById(R.id.til_reminder_date);
        gv_tl_bank = (TextInputLayout) rootview.findViewById(R.id.til_bank_name);
        gv_tl_acc_no = (TextInputLayout) rootview.findViewById(R.id.til_account_number);
        gv_tl_cheque_date = (TextInputLayout) rootview.findViewById(R.id.til_cheque_date);
        gv_tl_cheque_no = (TextInputLayout) rootview.findViewById(R.id.til_cheque_no);
        gv_tl_ifsc = (TextInputLayout) rootview.findViewById(R.id.til_ifsc);
        gv_tl_pay_date = (TextInputLayout) rootview.findViewById(R.id.til_payment_date);
        gv_tl_branch = (TextInputLayout) rootview.findViewById(R.id.til_branch);
        gv_ll_balance = (LinearLayout) rootview.findViewById(R.id.ll_balance);
    }

    // *** *** Customized Interface Implementation


    // Do the Result Processing here!
    /*
    * On success the order summary is shown, otherwise an error message.
    * */
    @Override
    public void getArray(JSONArray jsonArray) {

        // Element 0 of the reply is either "404" for failure or a status text shown in a toast; on
        // success, elements 1 and 2 are passed to OrderSummaryFragment.newInstance.
        try {
            if(!jsonArray.getString(0).equals("404")) {
                Log.d("pay status", jsonArray.getString(0));
                Toast.makeText(getActivity(), jsonArray.getString(0), Toast.LENGTH_SHORT).show();
                // Show the order summary.
                OrderSummaryFragment lv_order_summary = new OrderSummaryFragment();
                // The summary replaces whatever fragment is in fl_base_layout under the tag
                // "Order_Summary".
                getActivity().getSupportFragmentManager().beginTransaction()
                        .replace(R.id.fl_base_layout, OrderSummaryFragment.newInstance(jsonArray.getString(1), jsonArray.getString(2)), "Order_Summary")
                        .commit();

            }
            else {
                Toast.makeText(getActivity(), "Unable to Save Order. Check Your Internet connection.", Toast.LENGTH_SHORT).show();
            }
            // Both dialogs close whether the reply reports success or failure.
            gv_progress.cancel();
            gv_dialog.cancel();
        } catch (JSONException e) {
            e.printStackTrace();
            // A malformed reply also closes both dialogs, so the progress dialog never stays up
            // after a reply arrives.
            gv_progress.cancel();
            gv_dialog.cancel();
        }
    }

    // *** *** Onclick listeners to play with Elements in the fragment!

    /*
               Hiding Keyboard in the Dialog
               used in common for few fields
                for hiding and showing keyboard.
           */
    final View.OnFocusChangeListener hide_keyboard = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Hides the keyboard only when the field gains focus; losing focus does nothing.
            if (hasFocus) {
                hideKeyboard(v);
            }
        }
    };
    /*
        *  Hides the keyboard for the given view
        *
       */
    void hideKeyboard(View v) {
        // HIDE_NOT_ALWAYS leaves the keyboard up if the user opened it explicitly.
        InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

        // Hide the keyboard
        inputManager.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /*
    * Set the reminder date to the day after the payment date
    * */
    private void update_reminder_date() {

        // If the payment date does not parse, the calendar stays at now without the added day, so
        // the reminder becomes today.
        DateFormat df = new SimpleDateFormat("dd-MM-yyyy");
        Calendar calendar = Calendar.getInstance();


        try {
            Date pay_date = df.parse(gv_tl_pay_date.getEditText().getText().toString());

            calendar.setTime(pay_date);

            // Calendar.add carries over month and year boundaries, so a payment on the last day of
            // a month gives a reminder on the first of the next month.
            calendar.add(Calendar.DATE, 1);  // minus number would decrement the days

        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Writes the reminder in the same dd-MM-yyyy form that the reminder check and the pickers
        // parse.
        String tomorrow = df.format(calendar.getTime());
        gv_tl_reminder_date.getEditText().setText(tomorrow);

    }


    /**
     * Formats the current date as dd-MM-yyyy; it is used for the default payment date, the cheque
     * date and the order date.
     */
    private String get_today_date() {
        DateFormat df = new SimpleDateFormat("dd-MM-yyyy");
        Calendar calendar = Calendar.getInstance();
        return df.format(calendar.getTime());
    }

    /**
     * Writes the date held in gv_calendar into the given field as dd-MM-yyyy and clears that
     * field's error, so a new pick always removes an earlier "Invalid Date" until the next check.
     */
    private void get_date(TextInputLayout textInputLayout) {
        String myFormat = "dd-MM-yyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.ENGLISH);

        textInputLayout.getEditText().setText(sdf.format(gv_calendar.getTime()));
        textInputLayout.setErrorEnabled(false);
    }

}
