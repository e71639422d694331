/*
 * Builds one member's order cart and hands it to the screens that finish the order. connectServer
 * asks for either a renewal or the packages on sale, and getArray fills gv_packages, gv_employees
 * and, on a renewal reply, gv_cart and the member before show_cart redraws. A tapped package goes
 * through choose_package to add_to_cart, which appends a dated item and clears the payment. review
 * passes cart, payment and employees to activity_child, and onActivityResult either moves on to
 * the order summary or takes back the edited cart and payment; a new package or batch reloads the
 * list through connectServer.
 */
package com.branovex.client;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.branovex.client.Library.JSON_DATA;
import com.branovex.client.util.JSONParser;
import com.branovex.client.util.notification_generator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * The cart of a member's order. It lists the packages to buy, takes a batch for a package that
 * needs one, and can create a package or a batch on the spot. Order_Review then takes the cart,
 * the payment and the employee; a saved order opens its Order_Summary. The renewal of an order
 * starts from that order's packages, each from the day after it ends.
 */
public class fragment_order extends Fragment implements JSONParser {
    /**
     * onActivityResult accepts a result only when the result code equals the same number as the
     * request, so each child screen must set its result to these values rather than RESULT_OK.
     */
    static final int REQUEST_REVIEW = 10, REQUEST_BATCH = 11, REQUEST_PACKAGE = 12;
    TextView gv_tv_member, gv_tv_cart;
    ListView gv_lv_packages;
    ProgressDialog gv_pdialog;
    /**
     * gv_cart holds the cart items as objects copied from gv_packages; gv_payment is the payment
     * entered in Order_Review, sent back to it on the next review.
     */
    JSONArray gv_packages = new JSONArray(), gv_employees = new JSONArray(), gv_cart = new JSONArray();
    JSONObject gv_payment = new JSONObject();
    String gv_code, gv_name;
    /**
     * Math.random() is in [0, 1), so this is 1 to 100 in practice: 0.374 gives 37.4, rounded up to
     * 38. Both values are drawn once per fragment and sent with every request it makes.
     */
    int gv_random = (int) Math.ceil(Math.random() * 100);
    int gv_notify_data = new notification_generator().notification(gv_random);

    /**
     * The new-order form: the member is known up front, and connectServer asks for the packages
     * for this Code.
     */
    public static fragment_order newInstance(String code, String name, String data) {
        fragment_order fragment = new fragment_order();
        Bundle args = new Bundle();
        args.putString("Code", code);
        args.putString("Name", name);
        args.putString("Data", data);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The renewal form: only the order ID is known, so Code and Name stay "" in onCreate until the
     * "Renew" reply fills them; Data "Order_Renew" is what selects renewal.
     */
    public static fragment_order newInstance(String id, String data) {
        fragment_order fragment = new fragment_order();
        Bundle args = new Bundle();
        args.putString("ID", id);
        args.putString("Data", data);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The add action of this menu opens Add_Package, not a new order.
        setHasOptionsMenu(true);
        gv_code = getArguments().getString("Code", "");
        gv_name = getArguments().getString("Name", "");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View lv_rootview = inflater.inflate(R.layout.fragment_order, container, false);
        gv_tv_member = (TextView) lv_rootview.findViewById(R.id.tv_member_name);
        gv_tv_cart = (TextView) lv_rootview.findViewById(R.id.tv_cart);
        gv_lv_packages = (ListView) lv_rootview.findViewById(R.id.lv_packages);
        // The dialog cannot be cancelled, so the screen stays blocked from connectServer until
        // getArray dismisses it.
        gv_pdialog = new ProgressDialog(getActivity());
        gv_pdialog.setCancelable(false);
        gv_pdialog.setMessage("Please wait...");
        // The list adapter is built from gv_packages in the same order, so the tapped position
        // indexes gv_packages directly.
        gv_lv_packages.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                choose_package(gv_packages.optJSONObject(position));
            }
        });
        lv_rootview.findViewById(R.id.bt_review).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                review();
            }
        });
        // The request runs on every view creation, so a recreated view loads the packages again.
        connectServer();
        return lv_rootview;
    }

    /** New order: the packages on sale. Renewal: also the order's member and its packages. */
    void connectServer() {
        // AID and Branch are the values login stored; "0" is sent when none is stored.
        SharedPreferences lv_prefs = getActivity().getSharedPreferences("client_waev_login", Context.MODE_PRIVATE);
        JSONObject lv_jo_send = new JSONObject();
        try {
            lv_jo_send.put("Random", "" + gv_random);
            lv_jo_send.put("notify_type", "" + gv_notify_data);
            lv_jo_send.put("AID", lv_prefs.getString("AID", "0"));
            lv_jo_send.put("Branch", lv_prefs.getString("Branch", "0"));
            lv_jo_send.put("Type", "Order");
            // Renewal is asked for only while the cart is empty. After a "Renew" reply has filled
            // gv_cart and gv_code, a reload after creating a package or batch asks for "Cart" with
            // the member code from that reply, so the renewed cart is kept.
            if (getArguments().getString("Data", "").equals("Order_Renew") && gv_cart.length() == 0) {
                lv_jo_send.put("SubType", "Renew");
                lv_jo_send.put("OID", getArguments().getString("ID"));
            } else {
                lv_jo_send.put("SubType", "Cart");
                lv_jo_send.put("Code", gv_code);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSON_DATA lv_conn = new JSON_DATA(getActivity());
        lv_conn.delegate = this;
        lv_conn.execute(lv_jo_send);
        gv_pdialog.show();
    }

    /**
     * Reply: [tag, packages, employees] and, for "Renew", the order's cart items, member code and
     * name at 3, 4 and 5. A package is an object with Pcode, Package_amnt, IsDuration, IsBatch,
     * Duration, Duration_Type, PC and Batch_Array.
     */
    @Override
    public void getArray(JSONArray jsonArray) {
        // The dialog is dismissed before any parsing, so a failed reply still unblocks the screen.
        if (gv_pdialog.isShowing()) gv_pdialog.dismiss();
        try {
            // "404" leaves the packages, employees and cart as they were.
            if (jsonArray.getString(0).equals("404")) {
                Toast.makeText(getActivity(), "No Internet Connection", Toast.LENGTH_SHORT).show();
                return;
            }
            // A reply without these arrays throws here; the exception is only printed and the
            // screen is not redrawn.
            gv_packages = jsonArray.getJSONArray(1);
            gv_employees = jsonArray.getJSONArray(2);
            // Only a "Renew" reply replaces the cart and the member shown.
            if (jsonArray.getString(0).equals("Renew")) {
                gv_cart = jsonArray.getJSONArray(3);
                gv_code = jsonArray.getString(4);
                gv_name = jsonArray.getString(5);
            }
            ArrayList<String> lv_titles = new ArrayList<>();
            for (int i = 0; i < gv_packages.length(); i++) {
                // A package with Pcode "P1" and Package_amnt "1500" shows as "P1 - Rs. 1500".
                lv_titles.add(gv_packages.getJSONObject(i).getString("Pcode") + " - Rs. " + gv_packages.getJSONObject(i).getString("Package_amnt"));
            }
            gv_lv_packages.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, lv_titles));
            show_cart();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * With items P1 and P2 the cart reads "Cart: P1, P2"; with none, "Cart is empty".
     */
    void show_cart() {
        gv_tv_member.setText(gv_code + " - " + gv_name);
        StringBuilder lv_text = new StringBuilder("Cart: ");
        for (int i = 0; i < gv_cart.length(); i++) {
            lv_text.append(i > 0 ? ", " : "").append(gv_cart.optJSONObject(i).optString("Pcode"));
        }
        gv_tv_cart.setText(gv_cart.length() == 0 ? "Cart is empty" : lv_text.toString());
    }

    /** A package that runs in batches takes one of its batches; with none, one is created first. */
    void choose_package(final JSONObject lv_package) {
        // Batch_Array rows are [batch id, batch name]; a missing array gives null, handled like an
        // empty one below.
        final JSONArray lv_batches = lv_package.optJSONArray("Batch_Array");
        // Any IsBatch other than "Y", a missing one included, adds the package at once with an
        // empty Batch_ID.
        if (!lv_package.optString("IsBatch").equals("Y")) {
            add_to_cart(lv_package, "");
        } else if (lv_batches == null || lv_batches.length() == 0) {
            new AlertDialog.Builder(getActivity()).setTitle("No Batch")
                    .setMessage("Package " + lv_package.optString("Pcode") + " has no batch. Create one?")
                    .setPositiveButton("Create", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Add_Batch receives PC and Pcode joined by a colon in the one extra
                            // "PC".
                            open_child("Add_Batch", lv_package.optString("PC") + ":" + lv_package.optString("Pcode"), REQUEST_BATCH);
                        }
                    }).setNegativeButton("Cancel", null).show();
        } else {
            // The names come from index 1 of each batch, and the chosen index picks index 0 of the
            // same batch, since both follow the order of Batch_Array.
            String[] lv_names = new String[lv_batches.length()];
            for (int i = 0; i < lv_batches.length(); i++) {
                lv_names[i] = lv_batches.optJSONArray(i).optString(1);
            }
            new AlertDialog.Builder(getActivity()).setTitle("Select Batch")
                    .setItems(lv_names, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            add_to_cart(lv_package, lv_batches.optJSONArray(which).optString(0));
                        }
                    }).show();
        }
    }

    /** The cart item runs from today for the package's duration, at the package amount. */
    void add_to_cart(JSONObject lv_package, String batch_id) {
        try {
            // Parsing the package's text makes a separate object, so the keys added below never
            // change the entry in gv_packages.
            JSONObject lv_item = new JSONObject(lv_package.toString());
            SimpleDateFormat lv_format = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH);
            Calendar lv_calendar = Calendar.getInstance();
            lv_item.put("Frm_Date", lv_format.format(lv_calendar.getTime()));
            // A Duration that is not a whole number throws before the item is added, so nothing
            // enters the cart. Duration_Type "months" moves the month field (3 gives three months
            // on); any other type counts days (10 gives ten days on, crossing into the next month
            // when needed).
            int lv_duration = Integer.parseInt(lv_package.getString("Duration"));
            lv_calendar.add(lv_package.getString("Duration_Type").equals("months") ? Calendar.MONTH : Calendar.DATE, lv_duration);
            lv_item.put("To_Date", lv_format.format(lv_calendar.getTime()));
            lv_item.put("Batch_ID", batch_id);
            // The item is charged the full package amount, with no discount, offer or earlier
            // package.
            lv_item.put("Amount", lv_package.getString("Package_amnt"));
            lv_item.put("Discount", "0");
            lv_item.put("Offer_ID", "0");
            lv_item.put("Existing_package", "0");
            gv_cart.put(lv_item);
            // A changed cart needs its payment entered again.
            gv_payment = new JSONObject();
            show_cart();
        } catch (JSONException | NumberFormatException e) {
            e.printStackTrace();
        }
    }

    void review() {
        // An empty cart never reaches Order_Review.
        if (gv_cart.length() == 0) {
            Toast.makeText(getActivity(), "Add a package to the cart", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent lv_intent = new Intent(getActivity(), activity_child.class);
        Bundle lv_bundle = new Bundle();
        lv_bundle.putString("Type", "Order_Review");
        lv_bundle.putString("Tag", "Order_Review");
        lv_bundle.putString("Code", gv_code);
        lv_bundle.putString("Name", gv_name);
        lv_bundle.putString("Cart", gv_cart.toString());
        lv_bundle.putString("ISPay", "0");
        lv_bundle.putString("Payment", gv_payment.toString());
        lv_bundle.putString("Employee", gv_employees.toString());
        lv_intent.putExtras(lv_bundle);
        // Started from the fragment, not the activity, so the result returns to this fragment's
        // onActivityResult.
        startActivityForResult(lv_intent, REQUEST_REVIEW);
    }

    /**
     * Serves Add_Batch, with the package's PC:Pcode, and Add_Package, with an empty PC.
     */
    void open_child(String type, String pc, int request) {
        Intent lv_intent = new Intent(getActivity(), activity_child.class);
        lv_intent.putExtra("Type", type);
        lv_intent.putExtra("PC", pc);
        startActivityForResult(lv_intent, request);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A child screen closed without result data, by the back key for instance, changes
        // nothing.
        if (data == null) return;
        if (requestCode == REQUEST_REVIEW && resultCode == REQUEST_REVIEW) {
            // "1" means the order was saved: the summary opens and this screen finishes, so going
            // back does not return to a cart already ordered.
            if (data.getStringExtra("Summary").equals("1")) {
                Intent lv_intent = new Intent(getActivity(), activity_child.class);
                lv_intent.putExtra("Type", "Order_Summary");
                lv_intent.putExtra("Id", data.getStringExtra("ID"));
                lv_intent.putExtra("Invoice", data.getStringExtra("Invoice_No"));
                startActivity(lv_intent);
                getActivity().finish();
                return;
            }
            try {
                // Otherwise Order_Review returns the cart and payment as they now stand, and they
                // replace these.
                gv_cart = new JSONArray(data.getStringExtra("Cart"));
                gv_payment = new JSONObject(data.getStringExtra("Payment"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            show_cart();
        } else if ((requestCode == REQUEST_PACKAGE && resultCode == REQUEST_PACKAGE && !data.getStringExtra("Package").isEmpty())
                || (requestCode == REQUEST_BATCH && resultCode == REQUEST_BATCH && !data.getStringExtra("Batch").isEmpty())) {
            // A new package or batch: the packages on sale are loaded again.
            connectServer();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The same add action as the other lists, handled below.
        inflater.inflate(R.menu.menu_add, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_add) {
            open_child("Add_Package", "", REQUEST_PACKAGE);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** Leaving asks first while the cart holds packages. */
    public void cancel_order_dialog(int from) {
        // An empty cart closes the screen without asking.
        if (gv_cart.length() == 0) {
            getActivity().finish();
            return;
        }
        new AlertDialog.Builder(getActivity()).setTitle("Cancel Order")
                .setMessage("Discard the packages in the cart?")
                .setPositiveButton("YES", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        getActivity().finish();
                    }
                }).setNegativeButton("NO", null).show();
    }
}
