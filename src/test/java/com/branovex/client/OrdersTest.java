/*
 * Runs whole orders through the client against ClubServer. The cart picks a package, the review
 * takes an optional discount and a payment, and the save returns to the cart, which opens the
 * order summary with its packages and payments pages. order() walks that path and keeps the review
 * screen in gv_review, so its payment card can be read after it finishes. Later tests pay the
 * balance, renew, extend and upgrade from the summary. review() stops at the review screen to test
 * the payment dialog's own rules.
 */
package com.branovex.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.TextInputLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.branovex.server.ClubServer;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Orders and payments: cart, review, payment, save, summary, balance, renewal, upgrade, extension. */
public class OrdersTest extends AppTest {

    static void typeIn(Dialog dialog, int field, String text) {
        ((TextInputLayout) dialog.findViewById(field)).getEditText().setText(text);
    }

    /**
     * Reads a TextView's text under any parent view, including GridView rows and a fragment's root
     * view.
     */
    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * Set by each order() call to the review screen. That screen has finished by the time order()
     * returns, but it still holds the views that the payment assertions read.
     */
    activity_child gv_review;

    /**
     * Member 101 orders GYM1M (1000), with the club's Admission Fee (500) and Service Tax (18%),
     * gives it a discount in the review unless that is null, and pays part of it in cash; the
     * order summary that opens is returned.
     */
    activity_child order(String paid, String discount) {
        // Type Order with Tag New_Order opens the cart for member 101. Clicking position 0 of the
        // package list puts GYM1M into the cart.
        activity_child lv_cart = child("Type", "Order", "Code", "101", "Name", "Ravi Kumar", "Data", "Add", "Tag", "New_Order");
        ((ListView) lv_cart.findViewById(R.id.lv_packages)).performItemClick(null, 0, 0);
        lv_cart.findViewById(R.id.bt_review).performClick();
        activity_child lv_review = gv_review = openNextChild();
        if (discount != null) {
            // The payment dialog opens together with the review, so it is dismissed before the
            // package row can be tapped for editing.
            find(lv_review.getSupportFragmentManager(), fragment_payment_dialog.class).dismiss();
            settle();
            tap(((android.view.ViewGroup) lv_review.findViewById(R.id.ll_packages)).getChildAt(0).findViewById(R.id.tv_edit));
            // The edit dialog's from-date takes the focus, which opens its date picker on top.
            ShadowDialog.getLatestDialog().dismiss();
            // Once the date picker is dismissed, the second-to-last shown dialog is the package
            // edit dialog underneath it.
            Dialog lv_edit = ShadowDialog.getShownDialogs().get(ShadowDialog.getShownDialogs().size() - 2);
            typeIn(lv_edit, R.id.til_discount, discount);
            press(lv_edit, AlertDialog.BUTTON_POSITIVE);
            confirm();
            // Tapping the card again makes the payment dialog found below the one opened after the
            // discount was applied.
            tap(lv_review.findViewById(R.id.card_button));
        }
        Dialog lv_payment = find(lv_review.getSupportFragmentManager(), fragment_payment_dialog.class).getDialog();
        // Position 0 of the pay mode spinner is Cash, as the payments page shows later.
        typeIn(lv_payment, R.id.til_amount_paid, paid);
        ((Spinner) lv_payment.findViewById(R.id.sp_pay_mode)).setSelection(0);
        ((AlertDialog) lv_payment).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        confirm();
        // After a payment, the same card button saves the order, and that save has its own
        // confirmation.
        lv_review.findViewById(R.id.card_button).performClick();
        confirm();
        // The test waits for the review to finish, then hands its result code and intent to the
        // cart's fragment as the result of REQUEST_REVIEW. That call opens the summary returned by
        // openNextChild.
        waitFor(lv_review::isFinishing);
        find(lv_cart.getSupportFragmentManager(), fragment_order.class).onActivityResult(fragment_order.REQUEST_REVIEW,
                shadowOf(lv_review).getResultCode(), shadowOf(lv_review).getResultIntent());
        return openNextChild();
    }

    @Test
    public void savedOrderKeepsItsPaymentAndExtendsTheMembership() throws Exception {
        startApp();
        // Paying 600 after a discount of 200 gives the stored payment, the review card and the
        // summary the amounts checked below.
        activity_child lv_summary = order("600", "200");
        JSONObject lv_order = ClubServer.table("orders").getJSONObject(0);
        assertEquals("101", lv_order.getString("Code"));
        assertEquals("600", lv_order.getJSONArray("Payments").getJSONObject(0).getString("Paid"));
        // The review's discount of 200 leaves 800, so the extras are 500 + 144 and the form's total 1444.
        assertEquals("844", lv_order.getJSONArray("Payments").getJSONObject(0).getString("Bal"));
        // 644 is the extras alone: 500, plus 144, which is 18% of the discounted 800. The
        // admission fee is not taxed.
        assertEquals("Rs. 644", text(gv_review.findViewById(R.id.cv_payment), R.id.tv_v_eamount));
        assertEquals("Admission Fee, Service Tax", text(gv_review.findViewById(R.id.cv_payment), R.id.tv_v_comment));
        assertEquals("Rs. 1444", text(gv_review.findViewById(R.id.cv_payment), R.id.tv_v_amount));
        // bt_2 stays visible while a balance is owed. Once the balance is paid, the second test
        // expects it to be gone.
        assertEquals(View.VISIBLE, lv_summary.findViewById(R.id.bt_2).getVisibility());
        OrderSummaryInfoFragment lv_info = find(lv_summary.getSupportFragmentManager(), OrderSummaryInfoFragment.class);
        assertEquals("Rs. 1444", text(lv_info.getView(), R.id.tv_v_total));
        assertEquals("Rs. 600", text(lv_info.getView(), R.id.tv_v_paid));
        assertEquals("Rs. 844", text(lv_info.getView(), R.id.tv_v_bal));
    }

    @Test
    public void summaryPagesListThePackagesAndPaymentsAndTheBalanceIsPaid() throws Exception {
        startApp();
        activity_child lv_summary = order("600", null);
        ((ViewPager) lv_summary.findViewById(R.id.vp_order)).setCurrentItem(2);
        // Page 2 is the payments page. It is made current and settled before its grid rows are
        // read.
        settle();
        GridView lv_payments = (GridView) page(lv_summary, 2).getView().findViewById(R.id.gv_View);
        assertEquals(1, lv_payments.getAdapter().getCount());
        assertEquals("Cash", text(lv_payments.getChildAt(0), R.id.tv_v_pmode));
        assertTrue(lv_payments.getChildAt(0).findViewById(R.id.tv_v_pmode).isShown());
        // bt_2 opens the payment dialog for the balance. Without a discount the total is 1000 +
        // 500 + 180 = 1680, and less the 600 paid, 1080 remains, which pressing OK pays in full.
        lv_summary.findViewById(R.id.bt_2).performClick();
        settle();
        Dialog lv_payment = find(lv_summary.getSupportFragmentManager(), fragment_payment_dialog.class).getDialog();
        assertEquals("1080", ((TextInputLayout) lv_payment.findViewById(R.id.til_total_amount)).getEditText().getText().toString());
        ((AlertDialog) lv_payment).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        confirm();
        // The order now holds two payments, and because nothing is owed, bt_2 is hidden.
        assertEquals(2, ClubServer.table("orders").getJSONObject(0).getJSONArray("Payments").length());
        ((ViewPager) lv_summary.findViewById(R.id.vp_order)).setCurrentItem(2);
        settle();
        assertEquals(2, ((GridView) page(lv_summary, 2).getView().findViewById(R.id.gv_View)).getAdapter().getCount());
        assertEquals(View.GONE, lv_summary.findViewById(R.id.bt_2).getVisibility());
    }

    @Test
    public void renewalStartsTheOrdersPackagesFromTheDayAfterTheyEnd() throws Exception {
        startApp();
        // A full payment of 1000 saves the order. The renewal only uses the stored cart item's
        // To_Date.
        order("1000", null);
        JSONObject lv_item = ClubServer.table("orders").getJSONObject(0).getJSONArray("Cart").getJSONObject(0);
        // Order_Renew with ID 1 loads the saved order's cart. Its review click starts the next
        // screen with the renewed cart as a JSON array in the Cart extra.
        activity_child lv_renew = child("Type", "Order_Renew", "ID", "1", "Data", "Order_Renew", "Tag", "Order_Renew");
        assertEquals("Cart: GYM1M", text(lv_renew.getWindow().getDecorView(), R.id.tv_cart));
        lv_renew.findViewById(R.id.bt_review).performClick();
        JSONObject lv_renewed = new org.json.JSONArray(shadowOf(app).getNextStartedActivity().getStringExtra("Cart")).getJSONObject(0);
        java.time.format.DateTimeFormatter lv_day = java.time.format.DateTimeFormatter.ofPattern("dd-MM-yyyy");
        // The renewed item starts one day after the old item's To_Date, with both written as
        // day-month-year text.
        assertEquals(java.time.LocalDate.parse(lv_item.getString("To_Date"), lv_day).plusDays(1).format(lv_day), lv_renewed.getString("Frm_Date"));
    }

    /** The Packages (1) or Payments (2) page of an order summary. */
    OrderPageListFragment page(activity_child summary, int number) {
        // Only fragments under OrderSummaryFragment's child manager are searched, and the one
        // whose page argument matches is returned. It returns null when no such page has been
        // created, which callers would hit as an exception.
        for (android.support.v4.app.Fragment lv_page : find(summary.getSupportFragmentManager(), OrderSummaryFragment.class)
                .getChildFragmentManager().getFragments()) {
            if (lv_page instanceof OrderPageListFragment && lv_page.getArguments().getInt("page") == number) return (OrderPageListFragment) lv_page;
        }
        return null;
    }

    /**
     * The first row of the packages page's grid, which holds the single package of these orders.
     */
    View packageRow(activity_child summary) {
        return ((GridView) page(summary, 1).getView().findViewById(R.id.gv_View)).getChildAt(0);
    }

    /**
     * Clicks the upgrade button on a row view that the adapter builds fresh for position 0, not on
     * the grid's own child. In the chooser list that opens, the test uses entry 1 to extend and
     * entry 0 to upgrade.
     */
    void choose(OrderPageListFragment page, int entry) {
        GridView lv_rows = (GridView) page.getView().findViewById(R.id.gv_View);
        lv_rows.getAdapter().getView(0, null, lv_rows).findViewById(R.id.ib_package_upgrade).performClick();
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listview)).performItemClick(null, entry, entry);
        settle();
    }

    @Test
    public void aPackageIsExtendedByDaysAndUpgradedToOneWithoutBatches() throws Exception {
        startApp();
        activity_child lv_summary = order("1000", null);
        // lv_item is the stored cart object and is read again after each change, so these checks
        // rely on the server changing that same object in place.
        JSONObject lv_item = ClubServer.table("orders").getJSONObject(0).getJSONArray("Cart").getJSONObject(0);
        String lv_end = lv_item.getString("To_Date");
        choose(page(lv_summary, 1), 1);
        Dialog lv_extend = ShadowDialog.getLatestDialog();
        typeIn(lv_extend, R.id.til_days, "10");
        ((AlertDialog) lv_extend).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        confirm();
        java.time.format.DateTimeFormatter lv_day = java.time.format.DateTimeFormatter.ofPattern("dd-MM-yyyy");
        // Ten days are added to the old end date. The toast names the package and the new end, and
        // the summary row shows that end in dd MMM, yyyy form with English month names.
        assertEquals(java.time.LocalDate.parse(lv_end, lv_day).plusDays(10).format(lv_day), lv_item.getString("To_Date"));
        assertEquals("GYM1M extended up to " + lv_item.getString("To_Date"), ShadowToast.getTextOfLatestToast());
        assertTrue(text(packageRow(lv_summary), R.id.tv_to).endsWith(java.time.LocalDate.parse(lv_item.getString("To_Date"), lv_day)
                .format(java.time.format.DateTimeFormatter.ofPattern("dd MMM, yyyy", java.util.Locale.ENGLISH))));

        choose(page(lv_summary, 1), 0);
        Dialog lv_upgrade = find(lv_summary.getSupportFragmentManager(), Package_Upgrade.class).getDialog();
        // The upgrade dialog preselects the half-yearly package and shows 4000 as the amount still
        // to pay for it.
        assertEquals("Gym Half Yearly", ((Spinner) lv_upgrade.findViewById(R.id.sp_packages)).getSelectedItem());
        assertEquals("4000", ((TextInputLayout) lv_upgrade.findViewById(R.id.til_remaining)).getEditText().getText().toString());
        typeIn(lv_upgrade, R.id.til_discount, "250");
        // Choosing the package again keeps the discount off the remaining amount.
        Spinner lv_packages = (Spinner) lv_upgrade.findViewById(R.id.sp_packages);
        // The listener is called directly with position 0, as a reselection would call it, and the
        // remaining amount becomes 4000 - 250 = 3750.
        lv_packages.getOnItemSelectedListener().onItemSelected(lv_packages, null, 0, 0);
        assertEquals("3750", ((TextInputLayout) lv_upgrade.findViewById(R.id.til_remaining)).getEditText().getText().toString());
        ((AlertDialog) lv_upgrade).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        confirm();
        assertEquals("GYM6M", lv_item.getString("Pcode"));
        assertEquals("", lv_item.getString("Batch_ID"));
        // The item's Amount becomes the old 1000 plus the remaining 3750, which is 4750. The new
        // package has no batch, so Batch_ID is empty.
        assertEquals("4750", lv_item.getString("Amount"));
        assertEquals("Upgraded to GYM6M", ShadowToast.getTextOfLatestToast());
        assertEquals("GYM6M", text(packageRow(lv_summary), R.id.tv_pcode));
        assertEquals("Disc.: Rs. 250", text(packageRow(lv_summary), R.id.tv_batch));
        // The order total adds the unchanged extras, 500 and 180, to 4750, giving 5430, so the tax
        // is not recomputed for the upgraded amount.
        assertEquals("Rs. 5430", text(find(lv_summary.getSupportFragmentManager(), OrderSummaryInfoFragment.class).getView(), R.id.tv_v_total));
    }

    /** The review of member 101's cart of GYM1M, with its payment form open. */
    activity_child review() {
        // Builds the same cart as order() does, but stops at the review, whose payment dialog
        // opens along with it.
        activity_child lv_cart = child("Type", "Order", "Code", "101", "Name", "Ravi Kumar", "Data", "Add", "Tag", "New_Order");
        ((ListView) lv_cart.findViewById(R.id.lv_packages)).performItemClick(null, 0, 0);
        lv_cart.findViewById(R.id.bt_review).performClick();
        activity_child lv_review = openNextChild();
        return lv_review;
    }

    @Test
    public void aPaymentKeptThroughAnEditStillOwesItsExtraAmount() {
        startApp();
        activity_child lv_review = review();
        Dialog lv_payment = find(lv_review.getSupportFragmentManager(), fragment_payment_dialog.class).getDialog();
        typeIn(lv_payment, R.id.til_amount_paid, "600");
        ((AlertDialog) lv_payment).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        confirm();
        // Edits the package: the date picker on top is dismissed, and the edit dialog underneath
        // is accepted without changes.
        tap(((android.view.ViewGroup) lv_review.findViewById(R.id.ll_packages)).getChildAt(0).findViewById(R.id.tv_edit));
        ShadowDialog.getLatestDialog().dismiss();
        press(ShadowDialog.getShownDialogs().get(ShadowDialog.getShownDialogs().size() - 2), AlertDialog.BUTTON_POSITIVE);
        // 1000 with the extras 500 + 180, less 600 paid.
        assertEquals("1080", text(lv_review.findViewById(R.id.cv_payment), R.id.tv_v_bal));
    }

    @Test
    public void paymentRulesRefuseOverpaymentAndAChequeWithoutItsNumber() {
        startApp();
        activity_child lv_review = review();
        AlertDialog lv_payment = (AlertDialog) find(lv_review.getSupportFragmentManager(), fragment_payment_dialog.class).getDialog();
        // The total is 1680, so 1700 is refused as soon as it is typed, while 700 leaves a balance
        // of 980.
        typeIn(lv_payment, R.id.til_amount_paid, "1700");
        assertEquals("Amount paid exceeded Total Amount!", ((TextInputLayout) lv_payment.findViewById(R.id.til_amount_paid)).getError().toString());
        typeIn(lv_payment, R.id.til_amount_paid, "700");
        assertEquals("980", ((TextInputLayout) lv_payment.findViewById(R.id.til_balance)).getEditText().getText().toString());
        ((Spinner) lv_payment.findViewById(R.id.sp_pay_mode)).setSelection(3);
        settle();
        // Position 3 of the pay mode needs a cheque number. Without one, the OK press sets
        // Required on that field and leaves the dialog open.
        lv_payment.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("Required", ((TextInputLayout) lv_payment.findViewById(R.id.til_cheque_no)).getError().toString());
        assertTrue(lv_payment.isShowing());
        // A cheque's details go into the order, not into the log.
        typeIn(lv_payment, R.id.til_cheque_no, "456789");
        typeIn(lv_payment, R.id.til_bank_name, "City Bank");
        typeIn(lv_payment, R.id.til_account_number, "9988776655");
        lv_payment.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        confirm();
        lv_review.findViewById(R.id.card_button).performClick();
        // Every log message written during the test is scanned for the account number, including
        // messages from the save started by the card button.
        for (org.robolectric.shadows.ShadowLog.LogItem lv_log : org.robolectric.shadows.ShadowLog.getLogs()) {
            assertTrue(lv_log.msg, !lv_log.msg.contains("9988776655"));
        }
    }
}
