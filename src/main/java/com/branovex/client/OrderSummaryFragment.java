/*
 * Shows one order as a three-tab pager with Renew and Pay Balance buttons, driven by server
 * replies. onCreate reads the order id and invoice number from the arguments made by newInstance,
 * and onCreateView asks the server for summary data through conn_server. The reply comes back to
 * getArray, which sets the balance, shows or hides the pay button, and rebuilds the adapter, pager
 * and tabs. Paying goes through a dialog whose result reaches onActivityResult, which sends the
 * payment with conn_server and so ends in getArray again.
 */
package com.branovex.client;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.branovex.client.Library.JSON_DATA;
import com.branovex.client.util.JSONParser;
import com.branovex.client.util.notification_generator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderSummaryFragment extends Fragment implements JSONParser{
    private final static String TAG = "OrderSummary";
    /**
     * Request code set on the payment dialog's target; onActivityResult acts only on this code.
     */
    private final static int Payment_Request = 20;
    private LinearLayout gv_ll_action_bar;
    private static final String ORDER_ID = "order_id";
    private static final String PAYMENT = "Payment";
    static final String SUMMARY_DATA = "SummaryData";
    private static final String SAVE_BAL = "Balance";
    private static final String INVOICE_NO = "invoice_no";
    private String gv_order_id, gv_invoice_no;
    private Button gv_bt_1, gv_bt_2, gv_bt_3;
    private JSONObject gv_jo_payment;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private PagerAdapter gv_fragment_adapter;
    private ProgressDialog gv_pdialog;
    private SharedPreferences gv_shared_prefrences;
    private String[] gv_list_name = {"Info", "Packages", "Payments"};
    /**
     * Balance from the last summary reply. It starts at "0", and a save reply leaves it as it was.
     */
    private String gv_bal = "0";

    public static Fragment newInstance(String order_id, String invoice_no){
        Fragment fragment = new OrderSummaryFragment();
        Bundle args = new Bundle();
        args.putString(ORDER_ID, order_id);
        args.putString(INVOICE_NO, invoice_no);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // AID and Branch from these preferences go into every request, and a missing key sends
        // "0".
        gv_shared_prefrences = getActivity().getSharedPreferences("client_waev_login", getActivity().MODE_PRIVATE);
        Bundle args = getArguments();
        gv_order_id = args.getString(ORDER_ID);
        gv_invoice_no = args.getString(INVOICE_NO);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState){
        View rootview = inflater.inflate(R.layout.fragment_order_summary, container, false);
        initialize_element(rootview);
        // Must run after initialize_element, because conn_server shows the progress dialog created
        // there.
        conn_server(SUMMARY_DATA);
        listener();
        return rootview;
    }

    private void listener() {
        gv_bt_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent lv_intent = new Intent(getActivity(), activity_child.class);
                Bundle lv_bundle = new Bundle();
                lv_bundle.putString("ID", gv_order_id);
                lv_bundle.putString("Data", "Order_Renew");
                lv_bundle.putString("Tag", "Order_Renew");
                lv_bundle.putString("Type", "Order_Renew");
                lv_intent.putExtras(lv_bundle);
                // Request code 11 has no case in onActivityResult, so this activity's result only
                // reaches super.
                startActivityForResult(lv_intent, 11);
            }
        });

        gv_bt_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Puts the current balance into the payment object, so the dialog opens with
                    // it as Amount.
                    gv_jo_payment.put("Amount", gv_bal);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                DialogFragment payment = fragment_payment_dialog.newInstance(gv_jo_payment.toString(), SAVE_BAL);
                // Ties the dialog to this fragment under Payment_Request, which is the code
                // onActivityResult handles.
                payment.setTargetFragment(OrderSummaryFragment.this, Payment_Request);
                payment.show(getChildFragmentManager(), PAYMENT);
            }
        });
    }

    private void initialize_element(View rootview) {
        tabLayout = (TabLayout) rootview.findViewById(R.id.tl_order);
        viewPager = (ViewPager) rootview.findViewById(R.id.vp_order);
        gv_ll_action_bar = (LinearLayout) rootview.findViewById(R.id.ll_action_bar);
        gv_pdialog = new ProgressDialog(getActivity());
        gv_bt_1 = (Button) rootview.findViewById(R.id.bt_1);
        gv_bt_1.setVisibility(View.VISIBLE);
        gv_bt_1.setText("Renew Order");
        gv_bt_2 = (Button) rootview.findViewById(R.id.bt_2);
        gv_bt_3 = (Button) rootview.findViewById(R.id.bt_3);
        gv_jo_payment = new JSONObject();
    }

    private void tab_setup() {
        // Tabs are added in the same order as the adapter's pages, so selecting tab i moves the
        // pager to page i.
        for(String list : gv_list_name){
            tabLayout.addTab(tabLayout.newTab().setText(list));
        }

        tabLayout.setTabGravity(tabLayout.GRAVITY_FILL);

        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    private void pager_setup(){
        // Each reply sets the pager up again; the tabs follow it through one listener only.
        viewPager.clearOnPageChangeListeners();
        viewPager.addOnPageChangeListener(new android.support.design.widget.TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        viewPager.setAdapter(gv_fragment_adapter);
    }

    void conn_server(String data){
        JSON_DATA lv_conn = new JSON_DATA(getActivity());
        lv_conn.delegate = this;
        // The ceiling of a value in [0, 1) times 100 gives 1 to 100, or 0 when Math.random returns
        // exactly 0.
        int random = (int) java.lang.Math.ceil(java.lang.Math.random() * 100);
        notification_generator notify = new notification_generator();
        int notify_data = notify.notification(random);
        JSONObject lv_jo_send = new JSONObject();
        try {
            lv_jo_send.put("Random", "" + random);
            lv_jo_send.put("notify_type", "" + notify_data);
            lv_jo_send.put("AID", gv_shared_prefrences.getString("AID", "0"));
            lv_jo_send.put("Branch", gv_shared_prefrences.getString("Branch", "0"));
            lv_jo_send.put("Type", "Order");
            lv_jo_send.put("SubType", data);
            lv_jo_send.put("OID", gv_order_id);
            lv_jo_send.put("IsAdmin", "1");
            // The dialog title tells a load from a save. Only a save carries the payment object,
            // as a JSON string under "Payment".
            if(data.equals(SUMMARY_DATA))
                gv_pdialog.setTitle("Fetching Details");
            if(data.equals(SAVE_BAL)){
                gv_pdialog.setTitle("Saving Details");
                lv_jo_send.put("Payment", gv_jo_payment.toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The dialog is shown after execute and cannot be cancelled, so it stays up until getArray
        // dismisses it.
        lv_conn.execute(lv_jo_send);
        gv_pdialog.setMessage("Please Wait...");
        gv_pdialog.setCancelable(false);
        gv_pdialog.show();
    }

    @Override
    public void getArray(JSONArray jsonArray) {
        if(gv_pdialog.isShowing())
            gv_pdialog.dismiss();
        try {
            // A "404" reply skips the balance and button update but still rebuilds the pager
            // below.
            if(!jsonArray.getString(0).equals("404")){
                // Only a summary reply carries the balance, at index 1. After a save reply the
                // button follows the balance already held.
                if(jsonArray.getString(0).equals(SUMMARY_DATA))
                    gv_bal = jsonArray.getString(1);
                // For example, "250" shows Pay Balance, while "0" or "" hides it. The test
                // compares text, so "0.00" still shows the button.
                if(!gv_bal.isEmpty() && !gv_bal.equals("0")){
                    gv_bt_2.setVisibility(View.VISIBLE);
                    gv_bt_2.setText("Pay Balance");
                }
                else{
                    gv_bt_2.setVisibility(View.GONE);
                }
            }

            // The new adapter reuses the list pages, which fetch again to show what the server
            // now holds.
            if (getChildFragmentManager().getFragments() != null)
                for (Fragment lv_page : getChildFragmentManager().getFragments())
                    if (lv_page instanceof OrderPageListFragment) ((OrderPageListFragment) lv_page).fetch_data = true;
            // Clears old pages and tabs first. Without removeAllTabs each reply would append three
            // more tabs, giving six after two replies.
            viewPager.removeAllViews();
            tabLayout.removeAllTabs();
            // Builds a fresh adapter on each reply, on the child fragment manager, so the pages
            // belong to this fragment.
            gv_fragment_adapter = new OrderFragmentPageAdapter(this.getChildFragmentManager(),gv_order_id,gv_invoice_no);
            gv_fragment_adapter.notifyDataSetChanged();
            pager_setup();
            tab_setup();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Only a RESULT_OK payment is used: the PAYMENT extra is parsed as JSON, replaces the
            // payment object, and is sent with SAVE_BAL.
            case Payment_Request:{
                if (resultCode == Activity.RESULT_OK) {
                    try {
                        gv_jo_payment = new JSONObject(data.getStringExtra(PAYMENT));
                        getActivity().setTitle("Order Details");
                        Log.e(TAG, "OnActivity Result jo_payment" + gv_jo_payment.toString());
                        conn_server(SAVE_BAL);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
            }
        }
    }
}
