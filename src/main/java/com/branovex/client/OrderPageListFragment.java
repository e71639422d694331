/*
 * Shows one tab of an order's summary as a grid: page 1 lists the order's packages, page 2 its
 * payments. newInstance packs the page number, order id, invoice number and category into
 * arguments, and onCreate unpacks them. The first onCreateView sends one request through JSON_DATA
 * with this fragment as delegate. The reply arrives in getArray, whose row array is kept in
 * gv_receive and handed to package_adapter, which fills each recycled card view from the
 * positional fields of a row. Each package card offers upgrade and extension dialogs that report
 * back through onActivityResult, which asks the parent OrderSummaryFragment to reload its summary
 * data.
 */
package com.branovex.client;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.branovex.client.Library.Auth;
import com.branovex.client.Library.JSON_DATA;
import com.branovex.client.util.JSONParser;
import com.branovex.client.util.notification_generator;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements JSONParser so that JSON_DATA can hand its reply to getArray. The fetched rows are
 * held by the fragment instance, not its view, so they outlive a rebuild of the view.
 */
public class OrderPageListFragment extends Fragment implements JSONParser {

    /**
     * Argument keys for the bundle built in newInstance and read in onCreate. PACKAGES and PAYMENT
     * are both the SubType sent to the server and the mode the adapter switches on.
     */
    private static final String ARG_PAGE = "page";
    private static final String PACKAGES = "Packages";
    private static final String PAYMENT = "Payment";
    private static final String ORDER_ID="order_id";
    private static final String INVOICE_NO = "invoice_no";
    private static final String PACKAGE_CATEGORY="PC";
    /**
     * Rows from the last successful reply. Until then it is empty, so an adapter built before the
     * reply shows no cards.
     */
    JSONArray gv_receive= new JSONArray();
    /**
     * Math.random() is in [0, 1), so scaling by 100 and rounding up gives a whole number from 0 to
     * 100. It is 0 only when random returns exactly 0. It is chosen once per fragment instance.
     */
    int gv_random=(int)Math.ceil(Math.random()*100);
    notification_generator gv_notify=new notification_generator();
    /**
     * Derived from gv_random by notification_generator when the fragment is constructed.
     * data_fetch sends both values as text under Random and notify_type.
     */
    int gv_notify_data=gv_notify.notification(gv_random);
    private GridView gv_list;
    private String gv_type;
    SharedPreferences gv_shared_prefrences;
    private ProgressBar gv_progressbar;
    private static final String TAG = "Order_Summary";
    /**
     * Copied from the arguments in onCreate. gv_order_id and gv_invoice_no go into the request,
     * and gv_order_id also goes into the upgrade and extension dialogs.
     */
    private String gv_order_id,gv_invoice_no,gv_pc;
    /**
     * True until the first view is built. It lives on the fragment rather than the view, so when
     * only the view is destroyed and rebuilt, the cached rows are shown without a new request.
     */
    boolean fetch_data = true;

    /**
     * Puts the four values in arguments rather than constructor fields, so the system can restore
     * them when it re-creates the fragment with its no-argument constructor. page_number 1 gives
     * the packages tab and 2 the payments tab.
     */
    public static Fragment newInstance(int page_number, String order_id, String invoice_no,String pc)
    {
        Bundle lv_args = new Bundle();
        lv_args.putInt(ARG_PAGE, page_number);
        lv_args.putString(ORDER_ID, order_id);
        lv_args.putString(INVOICE_NO, invoice_no);
        lv_args.putString(PACKAGE_CATEGORY,pc);
        OrderPageListFragment lv_fragment = new OrderPageListFragment();
        lv_fragment.setArguments(lv_args);
        return lv_fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // data_fetch reads the AID and Branch it sends from this private preferences file; a
        // missing key falls back to "0".
        gv_shared_prefrences = getActivity().getSharedPreferences("client_waev_login", getActivity().MODE_PRIVATE);
        Bundle lv_bundle = getArguments();
        int lv_pageNo = lv_bundle.getInt(ARG_PAGE);

        // Only 1 and 2 are mapped. The page number picks which server sub-type is requested and
        // which card layout the adapter fills.
        switch (lv_pageNo)
        {
            case 1:
                gv_type = PACKAGES; break;
            case 2:
                gv_type = PAYMENT; break;
        }
        gv_order_id= lv_bundle.getString(ORDER_ID);
        gv_invoice_no= lv_bundle.getString(INVOICE_NO);
        gv_pc= lv_bundle.getString(PACKAGE_CATEGORY);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The grid and progress bar are looked up before data_fetch, because that method toggles
        // both.
        View lv_rootview = inflater.inflate(R.layout.fragment_list, container, false);
        gv_list = (GridView) lv_rootview.findViewById(R.id.gv_View);
        gv_progressbar = (ProgressBar) lv_rootview.findViewById(R.id.pb_frag_list);
        if(fetch_data)
        {
            // Runs once per fragment instance. The flag is cleared right after, so later view
            // rebuilds take the else branch.
            data_fetch();
            fetch_data = false;
        }
        else
        {
            // No request is sent here. The adapter is rebuilt over the rows cached by getArray,
            // which are still empty if the first reply has not come back or carried 404.
            gv_list.setAdapter(new package_adapter(getActivity(), gv_receive, gv_type));
        }
        return lv_rootview;
    }

    /**
     * Sends one Order request for this tab and switches the view to its loading state. The reply
     * comes back later through the delegate to getArray, which undoes the visibility change.
     */
    private void data_fetch() {
        // fetching data from server
        JSONObject json_request= new JSONObject();
        try {
            // Both numbers are sent as strings by concatenating them with an empty string.
            json_request.put("Random",""+gv_random);
            json_request.put("notify_type",""+gv_notify_data);
            json_request.put("AID",gv_shared_prefrences.getString("AID", "0"));
            json_request.put("Branch",gv_shared_prefrences.getString("Branch", "0"));
            json_request.put("Type","Order");
            // SubType is Packages or Payment from onCreate, and it decides the row shape the
            // adapter later reads by index.
            json_request.put("SubType",gv_type);
            json_request.put("order_id",gv_order_id);
            json_request.put("invoice_no",gv_invoice_no);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JSON_DATA lv_conn=new JSON_DATA(getContext());
        // The delegate is set before execute so that the reply is routed to this fragment's
        // getArray.
        lv_conn.delegate = this;
        lv_conn.execute(json_request);
        // The grid is hidden and the spinner shown until getArray swaps them back.
        gv_list.setVisibility(View.GONE);
        gv_progressbar.setVisibility(View.VISIBLE);
    }

    @Override
    public void getArray(JSONArray jsonArray) {
        gv_progressbar.setVisibility(View.GONE);
        gv_list.setVisibility(View.VISIBLE);
        // A reply that arrives after the screen has gone has no screen to show it.
        if (getActivity() == null) return;
            try {
                // A 404 status keeps gv_receive as it was. A reply without an array at index 1
                // throws, and the exception is only logged.
                if (!jsonArray.getString(0).equals("404")) {
                    // Stored on the fragment so that a later onCreateView can rebuild the adapter
                    // without another request.
                    gv_receive = jsonArray.getJSONArray(1);
                    gv_list.setAdapter(new package_adapter(getActivity(), gv_receive, gv_type));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
    }

    /** An extension or upgrade is saved: the summary fetches its totals, balance and pages again. */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any request code is accepted; the upgrade and extension dialogs both use 10. The parent
        // must be an OrderSummaryFragment, as the cast requires.
        if (resultCode == Activity.RESULT_OK)
            ((OrderSummaryFragment) getParentFragment()).conn_server(OrderSummaryFragment.SUMMARY_DATA);
    }

    /**
     * Adapter over gv_receive for either tab. Each row is a JSON array, and getView picks the
     * package or payment fill by the type passed in. Inflated views are reused for other rows, so
     * each fill sets the texts and visibilities it relies on rather than assuming fresh defaults.
     */
    class package_adapter extends BaseAdapter
    {

        JSONArray gv_array = new JSONArray();
        JSONArray gv_cart = new JSONArray();
        String gv_type = "";
        Activity gv_activity;
        LayoutInflater gv_inflater;

        public package_adapter(Activity activity, JSONArray ja_receive, String type)
        {
            gv_activity = activity;
            // Assignment keeps the same array object as the fragment's gv_receive, so getCount
            // follows its length.
            gv_array = ja_receive;
            gv_inflater = (LayoutInflater) gv_activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            gv_type = type;
        }

        @Override
        public int getCount() {
            return gv_array.length();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position, not the row. Code that needs the data reads gv_array directly.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View lv_view = convertView;
            // A recycled view keeps whatever the previous row set on it, which is why the fill
            // methods set visibility on each branch.
            if (lv_view == null)
                lv_view = gv_inflater.inflate(R.layout.view_cart_package, null);
            if(gv_type.equals(PACKAGES)) {
               package_data_fill(lv_view, position);
            }
            else if(gv_type.equals(PAYMENT))
            {
                payment_data_fill(lv_view, position);
            }

            return lv_view;
        }



        /**
         * Fills a payment card from a row laid out as amount, payment date (yyyy-MM-dd), extra
         * amount, comment and payment mode, then up to six mode-specific fields at indexes 5 to
         * 10. Hides the package card that shares this layout and shows the payment card. A
         * JSONException or ParseException stops the fill where it happens and is only logged, so
         * views not yet reached keep their earlier text and visibility.
         */
        private void payment_data_fill(View lv_view, int position) {
                CardView cv_package = (CardView) lv_view.findViewById(R.id.card_layout);
                CardView cv_payment = (CardView) lv_view.findViewById(R.id.card_payment_layout);
                LinearLayout ll_paid, ll_bal, ll_reminder, ll_eamount, ll_comment, ll_pdate, ll_pmode, ll_pay_details, ll_bname, ll_field1, ll_field2, ll_field3, ll_field4, ll_field5;
                ll_paid = (LinearLayout) lv_view.findViewById(R.id.ll_paid);
                ll_bal = (LinearLayout) lv_view.findViewById(R.id.ll_bal);
                ll_reminder = (LinearLayout) lv_view.findViewById(R.id.ll_reminder);
                ll_eamount = (LinearLayout) lv_view.findViewById(R.id.ll_eamount);
                ll_comment = (LinearLayout) lv_view.findViewById(R.id.ll_comment);
                ll_pdate = (LinearLayout) lv_view.findViewById(R.id.ll_pdate);
                ll_pmode = (LinearLayout) lv_view.findViewById(R.id.ll_pmode);
                ll_pay_details = (LinearLayout) lv_view.findViewById(R.id.ll_pay_details);
                ll_bname = (LinearLayout) lv_view.findViewById(R.id.ll_bname);
                ll_field1 = (LinearLayout) lv_view.findViewById(R.id.ll_field1);
                ll_field2 = (LinearLayout) lv_view.findViewById(R.id.ll_field2);
                ll_field3 = (LinearLayout) lv_view.findViewById(R.id.ll_field3);
                ll_field4 = (LinearLayout) lv_view.findViewById(R.id.ll_field4);
                ll_field5 = (LinearLayout) lv_view.findViewById(R.id.ll_field5);

            TextView tv_h_paid, tv_h_bal, tv_h_reminder, tv_h_eamount, tv_h_comment, tv_h_pdate, tv_h_pmode, tv_h_bname, tv_h_field1, tv_h_field2, tv_h_field3, tv_h_field4, tv_h_field5;
                tv_h_paid = (TextView) lv_view.findViewById(R.id.tv_h_paid);
                tv_h_bal = (TextView) lv_view.findViewById(R.id.tv_h_bal);
                tv_h_reminder = (TextView) lv_view.findViewById(R.id.tv_h_reminder);
                tv_h_eamount = (TextView) lv_view.findViewById(R.id.tv_h_eamount);
                tv_h_comment = (TextView) lv_view.findViewById(R.id.tv_h_comment);
                tv_h_pdate = (TextView) lv_view.findViewById(R.id.tv_h_pdate);
                tv_h_pmode = (TextView) lv_view.findViewById(R.id.tv_h_pmode);
                tv_h_bname = (TextView) lv_view.findViewById(R.id.tv_h_bname);
                tv_h_field1 = (TextView) lv_view.findViewById(R.id.tv_h_field1);
                tv_h_field2 = (TextView) lv_view.findViewById(R.id.tv_h_field2);
                tv_h_field3 = (TextView) lv_view.findViewById(R.id.tv_h_field3);
                tv_h_field4 = (TextView) lv_view.findViewById(R.id.tv_h_field4);
                tv_h_field5 = (TextView) lv_view.findViewById(R.id.tv_h_field5);
            TextView tv_v_paid, tv_v_bal, tv_v_reminder, tv_v_eamount, tv_v_comment, tv_v_pdate, tv_v_pmode, tv_v_bname, tv_v_field1, tv_v_field2, tv_v_field3, tv_v_field4, tv_v_field5;
                tv_v_paid = (TextView) lv_view.findViewById(R.id.tv_v_paid);
                tv_v_bal = (TextView) lv_view.findViewById(R.id.tv_v_bal);
                tv_v_reminder = (TextView) lv_view.findViewById(R.id.tv_v_reminder);
                tv_v_eamount = (TextView) lv_view.findViewById(R.id.tv_v_eamount);
                tv_v_comment = (TextView) lv_view.findViewById(R.id.tv_v_comment);
                tv_v_pdate = (TextView) lv_view.findViewById(R.id.tv_v_pdate);
                tv_v_pmode = (TextView) lv_view.findViewById(R.id.tv_v_pmode);
                tv_v_bname = (TextView) lv_view.findViewById(R.id.tv_v_bname);
                tv_v_field1 = (TextView) lv_view.findViewById(R.id.tv_v_field1);
                tv_v_field2 = (TextView) lv_view.findViewById(R.id.tv_v_field2);
                tv_v_field3 = (TextView) lv_view.findViewById(R.id.tv_v_field3);
                tv_v_field4 = (TextView) lv_view.findViewById(R.id.tv_v_field4);
                tv_v_field5 = (TextView) lv_view.findViewById(R.id.tv_v_field5);

                cv_package.setVisibility(View.GONE);
                cv_payment.setVisibility(View.VISIBLE);
                // Balance and reminder rows are hidden on every payment fill.
                ll_bal.setVisibility(View.GONE);
                ll_reminder.setVisibility(View.GONE);

                try {
                    // Server dates arrive as yyyy-MM-dd and show as day, short month and year. A
                    // card expiry can arrive as MM-yyyy and shows as short month over a two-digit
                    // year.
                    SimpleDateFormat lv_date_parse = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
                    SimpleDateFormat lv_date_format = new SimpleDateFormat("dd MMM, yyyy", Locale.ENGLISH);
                    SimpleDateFormat lv_date_expiry_parse = new SimpleDateFormat("MM-yyyy", Locale.ENGLISH);
                    SimpleDateFormat lv_date_expiry_format = new SimpleDateFormat("MMM / yy", Locale.ENGLISH);

                    JSONArray lv_curr = gv_array.getJSONArray(position);

                    tv_h_paid.setText("Amount");
                    tv_v_paid.setText("Rs. " + lv_curr.getString(0));
                    tv_h_pdate.setText("Date");
                    // parse throws on text whose start does not match the pattern, which ends this
                    // fill before the extra amount and payment details are set.
                    tv_v_pdate.setText(lv_date_format.format(lv_date_parse.parse(lv_curr.getString(1))));

                    // An extra amount of exactly "0" hides both the extra amount and the comment.
                    // Otherwise the amount shows, and the comment shows only when it has non-blank
                    // text. Example: extra "250" with comment "  " shows the amount row and hides
                    // the comment.
                    if (lv_curr.getString(2).equals("0")) {
                        ll_eamount.setVisibility(View.GONE);
                        ll_comment.setVisibility(View.GONE);
                    } else {
                        ll_eamount.setVisibility(View.VISIBLE);
                        if (!lv_curr.getString(3).trim().equals("")) {
                            ll_comment.setVisibility(View.VISIBLE);
                        } else {
                            ll_comment.setVisibility(View.GONE);
                        }
                    }

                    // Texts are set whatever the visibility, so a hidden row still holds this
                    // row's values.
                    tv_h_eamount.setText("Extra Amount");
                    tv_v_eamount.setText("Rs. " + lv_curr.getString(2));
                    tv_h_comment.setText("Comment");
                    tv_v_comment.setText(lv_curr.getString(3));
                    tv_h_pmode.setText("Payment Mode");
                    tv_v_pmode.setText(lv_curr.getString(4));

                    // Each mode sets the labels of the shared bank and field rows itself, because
                    // the same five field rows mean different things per mode. It hides the rows
                    // it does not use so that a recycled card shows none left from another row.
                    switch (lv_curr.getString(4)) {
                        // Cash has no details, so the whole details block is hidden.
                        case "Cash":
                            ll_pay_details.setVisibility(View.GONE);
                            break;
                        // Uses the bank name at index 5 and the transaction number at index 6,
                        // each shown only when not blank.
                        case "Online Transaction":
                            ll_pay_details.setVisibility(View.VISIBLE);
                            tv_h_bname.setText("Bank Name");
                            tv_v_bname.setText(lv_curr.getString(5));
                            tv_h_field1.setText("Transaction No.");
                            tv_v_field1.setText(lv_curr.getString(6));
                            if (!lv_curr.getString(5).trim().equals(""))
                                ll_bname.setVisibility(View.VISIBLE);
                            else
                                ll_bname.setVisibility(View.GONE);
                            if (!lv_curr.getString(6).trim().equals(""))
                                ll_field1.setVisibility(View.VISIBLE);
                            else
                                ll_field1.setVisibility(View.GONE);
                            ll_field2.setVisibility(View.GONE);
                            ll_field3.setVisibility(View.GONE);
                            ll_field4.setVisibility(View.GONE);
                            ll_field5.setVisibility(View.GONE);
                            break;
                        // Card rows use index 5 for the bank, 6 for the card number, 7 for the
                        // name and 8 for the expiry.
                        case "Card":
                            ll_pay_details.setVisibility(View.VISIBLE);
                            tv_h_bname.setText("Bank Name");
                            tv_v_bname.setText(lv_curr.getString(5));
                            tv_h_field1.setText("Card No.");
                            tv_v_field1.setText(lv_curr.getString(6));
                            tv_h_field2.setText("Name on card");
                            tv_v_field2.setText(lv_curr.getString(7));
                            tv_h_field3.setText("Expiry Date");

                            // The length of the trimmed expiry picks the parser: 7 characters are
                            // read as MM-yyyy and 10 as yyyy-MM-dd, and both print as MMM / yy.
                            // Any other length leaves the expiry text as it was.
                            if(lv_curr.getString(8).trim().length()==7) {
                                tv_v_field3.setText(lv_date_expiry_format.format(lv_date_expiry_parse.parse(lv_curr.getString(8))));
                            }
                            else if(lv_curr.getString(8).trim().length()==10){
                                tv_v_field3.setText(lv_date_expiry_format.format(lv_date_parse.parse(lv_curr.getString(8))));
                            }
                            if (!lv_curr.getString(5).trim().equals(""))
                                ll_bname.setVisibility(View.VISIBLE);
                            else
                                ll_bname.setVisibility(View.GONE);
                            if (!lv_curr.getString(6).trim().equals(""))
                                ll_field1.setVisibility(View.VISIBLE);
                            else
                                ll_field1.setVisibility(View.GONE);
                            if (!lv_curr.getString(7).trim().equals(""))
                                ll_field2.setVisibility(View.VISIBLE);
                            else
                                ll_field2.setVisibility(View.GONE);
                            if (!lv_curr.getString(8).trim().equals(""))
                                ll_field3.setVisibility(View.VISIBLE);
                            else
                                ll_field3.setVisibility(View.GONE);
                            ll_field4.setVisibility(View.GONE);
                            ll_field5.setVisibility(View.GONE);
                            break;
                        // Cheque rows use index 5 for the bank, 6 for the account, 7 for the
                        // cheque number, 8 for the cheque date in yyyy-MM-dd, 9 for the branch and
                        // 10 for the IFSC.
                        case "Cheque":
                            ll_pay_details.setVisibility(View.VISIBLE);
                            tv_h_bname.setText("Bank Name");
                            tv_v_bname.setText(lv_curr.getString(5));
                            tv_h_field1.setText("Account No.");
                            tv_v_field1.setText(lv_curr.getString(6));
                            tv_h_field2.setText("Cheque No.");
                            tv_v_field2.setText(lv_curr.getString(7));
                            tv_h_field3.setText("Cheque Date");
                            // The cheque date is parsed with no length check, so an empty or
                            // malformed date throws and ends the fill here, before any visibility
                            // below is set.
                            tv_v_field3.setText(lv_date_format.format(lv_date_parse.parse(lv_curr.getString(8))));
                            tv_h_field4.setText("Branch");
                            tv_v_field4.setText(lv_curr.getString(9));
                            tv_h_field5.setText("IFSC");
                            tv_v_field5.setText(lv_curr.getString(10));
                            if (!lv_curr.getString(5).trim().equals(""))
                                ll_bname.setVisibility(View.VISIBLE);
                            else
                                ll_bname.setVisibility(View.GONE);
                            // Account and cheque numbers treat "0" as their absent value, and that
                            // value hides the row.
                            if (!lv_curr.getString(6).trim().equals("0"))
                                ll_field1.setVisibility(View.VISIBLE);
                            else
                                ll_field1.setVisibility(View.GONE);
                            if (!lv_curr.getString(7).trim().equals("0"))
                                ll_field2.setVisibility(View.VISIBLE);
                            else
                                ll_field2.setVisibility(View.GONE);
                            // The cheque date was parsed above, so it is always shown.
                            ll_field3.setVisibility(View.VISIBLE);
                            if (!lv_curr.getString(9).trim().equals(""))
                                ll_field4.setVisibility(View.VISIBLE);
                            else
                                ll_field4.setVisibility(View.GONE);
                            if (!lv_curr.getString(10).trim().equals(""))
                                ll_field5.setVisibility(View.VISIBLE);
                            else
                                ll_field5.setVisibility(View.GONE);
                            break;
                        // Any other mode text hides the details block and leaves the bank and
                        // field rows inside it as they were.
                        default:
                            ll_pay_details.setVisibility(View.GONE);
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
        }

        /**
         * Fills a package card from a row laid out as package code, total, from date, to date
         * (both dd-MM-yyyy), batch, discount and order item id at indexes 0 to 6. The edit and
         * remove labels are set and their listeners attached outside the try, so they are wired
         * even when reading the row fails.
         */
        private void package_data_fill(View lv_view, int position) {
            CardView lv_cv_layout = (CardView) lv_view.findViewById(R.id.card_layout);
            // The payment fill hides this card, so the package fill shows it explicitly.
            lv_cv_layout.setVisibility(View.VISIBLE);
            TextView lv_tv_package = (TextView) lv_view.findViewById(R.id.tv_pcode);
            TextView lv_tv_total = (TextView) lv_view.findViewById(R.id.tv_total);
            TextView lv_tv_from = (TextView) lv_view.findViewById(R.id.tv_from);
            TextView lv_tv_to = (TextView) lv_view.findViewById(R.id.tv_to);
            TextView lv_tv_batch = (TextView) lv_view.findViewById(R.id.tv_batch);
            TextView lv_tv_discount = (TextView) lv_view.findViewById(R.id.tv_discount);
            TextView lv_tv_edit = (TextView) lv_view.findViewById(R.id.tv_edit);
            TextView lv_tv_remove = (TextView) lv_view.findViewById(R.id.tv_remove);
            TextView lv_tv_divider_lower = (TextView) lv_view.findViewById(R.id.tv_divider_lower);
            LinearLayout ll_button = (LinearLayout) lv_view.findViewById(R.id.ll_buttons);
            // The edit/remove button row and the lower divider are hidden on every package card.
            ll_button.setVisibility(View.GONE);
            lv_tv_divider_lower.setVisibility(View.GONE);
            lv_tv_edit.setText("EDIT");
            lv_tv_remove.setText("REMOVE");

            try {
                final JSONArray ja_curr = gv_array.getJSONArray(position);
                lv_tv_package.setText(ja_curr.getString(0));
                lv_tv_total.setText("Rs. " + ja_curr.getString(1));
                SimpleDateFormat lv_date_parse = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH);
                SimpleDateFormat lv_date_format = new SimpleDateFormat("dd MMM, yyyy", Locale.ENGLISH);
                // Captured as final for the dialog listeners below, which pass it on as the item
                // to upgrade or extend.
                final String lv_order_item_id = ja_curr.getString(6);

                // The placeholder 00-00-0000 means no date, and the line is hidden instead of
                // parsed.
                if (ja_curr.getString(2).equals("00-00-0000"))
                    lv_tv_from.setVisibility(View.GONE);
                else {
                    lv_tv_from.setVisibility(View.VISIBLE);
                    lv_tv_from.setText("From: " + lv_date_format.format(lv_date_parse.parse(ja_curr.getString(2))));
                }

                if (ja_curr.getString(3).equals("00-00-0000"))
                    lv_tv_to.setVisibility(View.GONE);
                else {
                    lv_tv_to.setVisibility(View.VISIBLE);
                    lv_tv_to.setText("To: " + lv_date_format.format(lv_date_parse.parse(ja_curr.getString(3))));
                }

                // Without a batch (the value reads as "null"), the discount is shown in the batch
                // slot and the separate discount line is hidden; with a batch, both show. An empty
                // discount prints as zero: batch "null" with discount "" gives "Disc.: Rs. 0".
                if (ja_curr.getString(4).equals("null")) {
                    if (ja_curr.getString(5).equals(""))
                        lv_tv_batch.setText("Disc.: Rs. 0");
                    else
                        lv_tv_batch.setText("Disc.: Rs. " + ja_curr.getString(5));
                    lv_tv_discount.setVisibility(View.GONE);
                } else {
                    lv_tv_batch.setText("Batch: " + ja_curr.getString(4));
                    lv_tv_discount.setVisibility(View.VISIBLE);
                    if (ja_curr.getString(5).equals(""))
                        lv_tv_discount.setText("Disc.: Rs. 0");
                    else
                        lv_tv_discount.setText("Disc.: Rs. " + ja_curr.getString(5));
                }

                ImageButton lv_ib_package_upgrade = (ImageButton) lv_view.findViewById(R.id.ib_package_upgrade);
                Log.e("hii","hello");
                lv_ib_package_upgrade.setVisibility(View.VISIBLE);
                // Each tap builds a new two-item dialog titled with the package code. The chosen
                // item opens the matching editor dialog fragment.
                lv_ib_package_upgrade.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final Dialog lv_dialog = new Dialog(getActivity());
                        lv_dialog.setContentView(R.layout.view_popup_listview);
                        lv_dialog.setCancelable(true);
                        try {
                            lv_dialog.setTitle(ja_curr.getString(0));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        ListView lv_listView = (ListView) lv_dialog.findViewById(R.id.listview);
                        final List<String> list = new ArrayList<>();
                        list.add("Upgrade Package");
                        list.add("Extend Package");
                        lv_listView.setAdapter(new ArrayAdapter(getActivity(), android.R.layout.simple_list_item_1,list));
                        lv_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                // Here position is the dialog's list row, not the grid row. With
                                // two items, size - 2 is 0 (Upgrade Package) and size - 1 is 1
                                // (Extend Package). Both branches go ahead only when
                                // Auth.isAuthorized returns true for R.integer.Order_List.
                                if(position==(list.size()-2)) {
                                    Log.e("size", "" + list.size());

                                    if (Auth.isAuthorized(false, false, true, false, R.integer.Order_List, getActivity())) {
                                        DialogFragment lv_d_f = null;
                                        try {
                                            final SimpleDateFormat lv_date_format = new SimpleDateFormat("dd-mm-yyyy");
                                            Date lv_date_convert = null;
                                            try {
                                                // Upgrade works from the package's from date at
                                                // index 2, which is formatted again with the same
                                                // pattern before being passed on.
                                                lv_date_convert = lv_date_format.parse(ja_curr.getString(2));
                                            } catch (ParseException e) {
                                                e.printStackTrace();
                                            }

                                            // Passes the order id, the from date, the total at
                                            // index 1 and the order item id to Package_Upgrade.
                                            lv_d_f = Package_Upgrade.newInstance("Update",gv_order_id,lv_date_format.format(lv_date_convert),ja_curr.getString(1),lv_order_item_id );
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }

                                        // Request code 10 with this fragment as target routes the
                                        // editor's result to onActivityResult, which reloads the
                                        // summary.
                                        lv_d_f.setTargetFragment(OrderPageListFragment.this, 10);
                                        lv_d_f.show(getFragmentManager().beginTransaction(), "Package_Upgrade");
                                        lv_dialog.dismiss();
                                    }
                                }
                                else if (position==(list.size()-1)){
                                    if (Auth.isAuthorized(false, false, true, false, R.integer.Order_List, getActivity())) {
                                        final SimpleDateFormat lv_date_format = new SimpleDateFormat("dd-mm-yyyy");
                                        Date lv_date_convert = null;
                                        try {
                                            // Extension works from the package's to date at index
                                            // 3 instead.
                                            lv_date_convert = lv_date_format.parse(ja_curr.getString(3));
                                        } catch (ParseException e) {
                                            e.printStackTrace();
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }

                                        // Package_Extension takes the date before the order id,
                                        // the reverse of the order used for Package_Upgrade.
                                        DialogFragment lv_d_f = Package_Extension.newInstance("Update", lv_date_format.format(lv_date_convert),gv_order_id, lv_order_item_id);
                                        lv_d_f.setTargetFragment(OrderPageListFragment.this, 10);
                                        lv_d_f.show(getFragmentManager().beginTransaction(), "Package_Extension");
                                        lv_dialog.dismiss();
                                    }
                                }

                            }
                        });

                        lv_dialog.show();
                    }
                });



            } catch (JSONException e) {
                e.printStackTrace();
                Log.e(TAG, "Error: " + e.toString());
            } catch (ParseException e) {
                e.printStackTrace();
            }
            field_listener(position, lv_tv_edit);
            field_listener(position, lv_tv_remove);
        }

        /**
         * Attaches one click handler that branches on the clicked view's id, so the same method
         * serves both the edit and the remove labels.
         */
        private void field_listener(final int position, TextView lv_textView) {

            lv_textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v.getId() == R.id.tv_remove) {
                        AlertDialog.Builder lv_builder = new AlertDialog.Builder(getActivity());
                        try {
                            // The confirmation reads the package code under the key Pcode from the
                            // row at this position. If that lookup throws, the title is already
                            // set and the dialog below still shows, without a message.
                            lv_builder.setTitle("Remove").setMessage("Remove Package " + gv_array.getJSONObject(position).getString("Pcode") + "?").setCancelable(true)
                                    .setPositiveButton("Remove", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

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


                    }
                }
            });
        }
    }
}
