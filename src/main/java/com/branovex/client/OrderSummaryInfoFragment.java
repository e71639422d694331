/*
 * Shows an order's summary figures: invoice, date, tax, total, paid, balance, reminder, discount,
 * member and employee. Each new view calls data_fetch, which sends a Summary_Info request and
 * shows the progress bar. The reply reaches getArray, which keeps the array and calls display_data
 * to fill the rows and hide zero or empty ones. The order id and invoice number come from the
 * arguments written by newInstance and read in onCreate.
 */
package com.branovex.client;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.branovex.client.Library.JSON_DATA;
import com.branovex.client.util.JSONParser;
import com.branovex.client.util.notification_generator;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderSummaryInfoFragment extends Fragment implements JSONParser {
    final private static String ORDER_ID = "order_id", INVOICE_NO = "invoice_no";
    final private static String ARG_PAGE = "page";
    private String gv_invoice_no, gv_order_id;
    private LinearLayout gv_ll_error, gv_ll_invoice, gv_ll_date, gv_ll_member, gv_ll_employee, gv_ll_total, gv_ll_paid,
            gv_ll_bal, gv_ll_reminder, gv_ll_discount, gv_ll_tax;
    private ProgressBar gv_pb_load;
    private TextView gv_tv_v_invoice, gv_tv_h_invoice, gv_tv_v_date, gv_tv_h_date, gv_tv_v_tax, gv_tv_h_tax,
            gv_tv_v_total, gv_tv_h_total, gv_tv_v_paid, gv_tv_h_paid, gv_tv_v_bal, gv_tv_h_bal, gv_tv_v_reminder,
            gv_tv_h_reminder, gv_tv_v_discount, gv_tv_h_discount, gv_tv_v_member, gv_tv_h_member, gv_tv_v_employee,
            gv_tv_h_employee;
    private ScrollView gv_sv_data;
    /**
     * Computed once when the fragment is built, so every fetch from this instance sends the same
     * Random and notify_type values.
     */
    int gv_random = (int) java.lang.Math.ceil(java.lang.Math.random() * 100);
    notification_generator gv_notify = new notification_generator();
    int gv_notify_data = gv_notify.notification(gv_random);
    /**
     * Holds the last Summary_Info reply. Index 0 is the tag, and indexes 1 to 8 hold the fields
     * display_data reads.
     */
    private JSONArray gv_json_data;
    /**
     * Starts true and is only ever set to true, so each onCreateView fetches again rather than
     * redrawing from gv_json_data.
     */
    private boolean fetch_data = true;
    SharedPreferences gv_shared_prefrences;

    public static Fragment newInstance(int page_number, String order_id, String invoice_no) {
        Bundle args = new Bundle();
        // The page number is stored, but onCreate reads only the order id and invoice number.
        args.putInt(ARG_PAGE, page_number);
        args.putString(ORDER_ID, order_id);
        args.putString(INVOICE_NO, invoice_no);
        Fragment frag = new OrderSummaryInfoFragment();
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        gv_shared_prefrences = getActivity().getSharedPreferences("client_waev_login", getActivity().MODE_PRIVATE);
        Bundle args = getArguments();
        gv_order_id = args.getString(ORDER_ID);
        gv_invoice_no = args.getString(INVOICE_NO);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootview = inflater.inflate(R.layout.fragment_order_summary_info, container, false);
        initialise_elements(rootview);
        if(fetch_data) {
            data_fetch();
            fetch_data = true;
        }
        else
            display_data();
        return rootview;
    }

    private void initialise_elements(View rootview) {
        gv_tv_v_invoice = (TextView) rootview.findViewById(R.id.tv_v_invoice);
        gv_tv_h_invoice = (TextView) rootview.findViewById(R.id.tv_h_invoice);
        gv_tv_v_date = (TextView) rootview.findViewById(R.id.tv_v_date);
        gv_tv_h_date = (TextView) rootview.findViewById(R.id.tv_h_date);
        gv_tv_v_member = (TextView) rootview.findViewById(R.id.tv_v_member);
        gv_tv_h_member = (TextView) rootview.findViewById(R.id.tv_h_member);
        gv_tv_v_employee = (TextView) rootview.findViewById(R.id.tv_v_employee);
        gv_tv_h_employee = (TextView) rootview.findViewById(R.id.tv_h_employee);
        gv_tv_v_total = (TextView) rootview.findViewById(R.id.tv_v_total);
        gv_tv_h_total = (TextView) rootview.findViewById(R.id.tv_h_total);
        gv_tv_v_paid = (TextView) rootview.findViewById(R.id.tv_v_paid);
        gv_tv_h_paid = (TextView) rootview.findViewById(R.id.tv_h_paid);
        gv_tv_v_bal = (TextView) rootview.findViewById(R.id.tv_v_bal);
        gv_tv_h_bal = (TextView) rootview.findViewById(R.id.tv_h_bal);
        gv_tv_v_reminder = (TextView) rootview.findViewById(R.id.tv_v_reminder);
        gv_tv_h_reminder = (TextView) rootview.findViewById(R.id.tv_h_reminder);
        gv_tv_v_discount = (TextView) rootview.findViewById(R.id.tv_v_discount);
        gv_tv_h_discount = (TextView) rootview.findViewById(R.id.tv_h_discount);
        gv_tv_v_tax = (TextView) rootview.findViewById(R.id.tv_v_tax);
        gv_tv_h_tax = (TextView) rootview.findViewById(R.id.tv_h_tax);
        gv_ll_invoice = (LinearLayout) rootview.findViewById(R.id.ll_invoice);
        gv_ll_date = (LinearLayout) rootview.findViewById(R.id.ll_date);
        gv_ll_member = (LinearLayout) rootview.findViewById(R.id.ll_member);
        gv_ll_employee = (LinearLayout) rootview.findViewById(R.id.ll_employee);
        gv_ll_total = (LinearLayout) rootview.findViewById(R.id.ll_total);
        gv_ll_paid = (LinearLayout) rootview.findViewById(R.id.ll_paid);
        gv_ll_bal = (LinearLayout) rootview.findViewById(R.id.ll_bal);
        gv_ll_reminder = (LinearLayout) rootview.findViewById(R.id.ll_reminder);
        gv_ll_discount = (LinearLayout) rootview.findViewById(R.id.ll_discount);
        gv_ll_tax = (LinearLayout) rootview.findViewById(R.id.ll_tax);
        gv_ll_error = (LinearLayout) rootview.findViewById(R.id.ll_error);
        gv_pb_load = (ProgressBar) rootview.findViewById(R.id.pb_load);
        gv_sv_data = (ScrollView) rootview.findViewById(R.id.sv_data);
    }

    private void data_fetch() {
        JSONObject json_request = new JSONObject();
        try {
            json_request.put("Random", "" + gv_random);
            json_request.put("notify_type", "" + gv_notify_data);
            json_request.put("AID", gv_shared_prefrences.getString("AID", "0"));
            json_request.put("Branch", gv_shared_prefrences.getString("Branch", "0"));
            json_request.put("Type", "Order");
            json_request.put("SubType", "Summary_Info");
            json_request.put("order_id", gv_order_id);
            json_request.put("invoice_no", gv_invoice_no);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSON_DATA lv_conn = new JSON_DATA(getContext());
        lv_conn.delegate = this;
        lv_conn.execute(json_request);
        // The data rows and error panel stay hidden, and the spinner stays shown, until getArray
        // handles the reply.
        gv_sv_data.setVisibility(View.GONE);
        gv_pb_load.setVisibility(View.VISIBLE);
        gv_ll_error.setVisibility(View.GONE);
    }

    @Override
    public void getArray(JSONArray jsonArray) {
        try {
            gv_pb_load.setVisibility(View.GONE);
            // A reply whose first item is neither "404" nor "Summary_Info" only hides the spinner,
            // leaving both the data and error views hidden.
            if (!jsonArray.getString(0).equals("404")) {
                if (jsonArray.getString(0).equals("Summary_Info")) {
                    gv_sv_data.setVisibility(View.VISIBLE);
                    gv_json_data = jsonArray;
                    display_data();
                }
            } else {
                gv_ll_error.setVisibility(View.VISIBLE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void display_data() {
        try {
            SimpleDateFormat lv_date_parse = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH);
            SimpleDateFormat lv_date_format = new SimpleDateFormat("dd MMM, yyyy", Locale.ENGLISH);
            // The arrays line up with reply indexes, and slot 0 is filler because the loop starts
            // at 1 to skip the tag. The indexes are 1 date, 2 tax, 3 total, 4 balance, 5 reminder,
            // 6 discount, 7 member and 8 employee.
            TextView[] textViews_values = {gv_tv_v_date, gv_tv_v_date, gv_tv_v_tax, gv_tv_v_total, gv_tv_v_bal,
                    gv_tv_v_reminder, gv_tv_v_discount, gv_tv_v_member, gv_tv_v_employee};
            TextView[] textView_headers = {gv_tv_h_date, gv_tv_h_date, gv_tv_h_tax, gv_tv_h_total, gv_tv_h_bal,
                    gv_tv_h_reminder, gv_tv_h_discount, gv_tv_h_member, gv_tv_h_employee};
            String[] headers = {"Date", "Date", "Tax", "Grand Total", "Balance", "Reminder", "Discount",
                                "Member", "Employee"};
            gv_tv_v_invoice.setText("#" + gv_invoice_no);
            gv_tv_h_invoice.setText("Invoice");
            // A JSONException or ParseException ends the loop. For example, a bad date at index 1
            // leaves rows 2 to 8 with their earlier text.
            for (int i = 1; i <= 8; i++) {
                if (i == 3 || i == 4) {
                    // Total and balance arrive as bare numbers and get the "Rs. " prefix here. Tax
                    // and discount are shown as sent, and their zero checks below look for the
                    // prefixed text.
                    textViews_values[i].setText("Rs. " + gv_json_data.getString(i));
                } else if (i == 1 || i == 5) {
                    // The server sends dd-MM-yyyy and the row shows dd MMM, yyyy with English
                    // month names. Both dates go through this path; an empty one stays empty.
                    textViews_values[i].setText(gv_json_data.getString(i).isEmpty() ? ""
                            : lv_date_format.format(lv_date_parse.parse(gv_json_data.getString(i))));
                } else {
                    textViews_values[i].setText(gv_json_data.getString(i));
                }

                textView_headers[i].setText(headers[i]);
                if (i == 3) {
                    // Paid = total - balance, e.g. "1500" - "400" shows "Rs. 1100", and
                    // "1500.50" - "400" shows "Rs. 1100.50".
                    String paid = new BigDecimal(gv_json_data.getString(i)).subtract(new BigDecimal(gv_json_data.getString(i + 1))).toPlainString();
                    gv_tv_v_paid.setText("Rs. " + paid);
                    gv_tv_h_paid.setText("Paid");
                }
                if (i == 4) {
                    // Only the exact text "0" hides the balance and reminder rows, so "0.00" keeps
                    // them shown.
                    if (gv_json_data.getString(i).equals("0")) {
                        gv_ll_bal.setVisibility(View.GONE);
                        gv_ll_reminder.setVisibility(View.GONE);
                    } else {
                        gv_ll_bal.setVisibility(View.VISIBLE);
                        gv_ll_reminder.setVisibility(View.VISIBLE);
                    }
                }
                if (i == 6) {
                    if (gv_json_data.getString(i).equals("Rs. 0"))
                        gv_ll_discount.setVisibility(View.GONE);
                    else
                        gv_ll_discount.setVisibility(View.VISIBLE);
                }
                if (i == 2) {
                    // Tax is hidden on "Rs. 0.00" or "Rs. 0", while discount is hidden only on
                    // "Rs. 0".
                    if (gv_json_data.getString(i).equals("Rs. 0.00") || gv_json_data.getString(i).equals("Rs. 0"))
                        gv_ll_tax.setVisibility(View.GONE);
                    else
                        gv_ll_tax.setVisibility((View.VISIBLE));
                }
                if (i == 8) {
                    // An empty employee hides its row. The member, date, invoice, total and paid
                    // rows keep the layout's visibility.
                    if (gv_json_data.getString(i).equals(""))
                        gv_ll_employee.setVisibility(View.GONE);
                    else
                        gv_ll_employee.setVisibility(View.VISIBLE);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }
}
