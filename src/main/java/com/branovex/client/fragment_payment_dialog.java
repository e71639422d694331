package com.branovex.client;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The payment form of PaymentFragment_old for a payment object of the order screens: it opens with
 * the object's Amount and Ex_Amount as the total and hands the payment back to its target fragment as the extra
 * "Payment", in the keys Order_Review and the order summary read, instead of sending an order.
 */
public class fragment_payment_dialog extends PaymentFragment_old {

    public static fragment_payment_dialog newInstance(String payment) {
        return newInstance(payment, "");
    }

    public static fragment_payment_dialog newInstance(String payment, String mode) {
        fragment_payment_dialog fragment = new fragment_payment_dialog();
        Bundle args = new Bundle();
        try {
            // The form totals the amounts of the items it is given: here one item, the Amount with
            // the extra amount.
            JSONObject lv_payment = new JSONObject(payment);
            JSONObject lv_item = new JSONObject().put("amount", String.valueOf(lv_payment.getInt("Amount") + lv_payment.optInt("Ex_Amount")));
            args.putString("order_json", new JSONObject().put("0", lv_item).toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        args.putString("Payment", payment);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    void order() {
        try {
            JSONObject lv_form = gv_order.getJSONObject("payment");
            JSONObject lv_payment = new JSONObject(getArguments().getString("Payment"));
            String lv_mode = lv_form.getString("mode").equals("Check") ? "Cheque" : lv_form.getString("mode");
            lv_payment.put("Paid", lv_form.getString("paid_amount"));
            lv_payment.put("Bal", lv_form.getString("balance"));
            lv_payment.put("Reminder", lv_form.getString("reminder"));
            lv_payment.put("Pay_Date", lv_form.getString("tx_date"));
            lv_payment.put("Pay_Mode", lv_mode);
            JSONObject lv_details = new JSONObject();
            if (lv_mode.equals("Cheque")) {
                lv_details.put("B_Name", lv_form.getString("bank_name"));
                lv_details.put("Field1", lv_form.getString("account_no"));
                lv_details.put("Field2", lv_form.getString("check_no"));
                lv_details.put("Field3", lv_form.getString("check_date"));
                lv_details.put("Field5", lv_form.getString("ifsc"));
            }
            lv_payment.put("Payment_Details", lv_details);
            Intent lv_intent = new Intent();
            lv_intent.putExtra("Payment", lv_payment.toString());
            getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, lv_intent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        dismiss();
    }
}
