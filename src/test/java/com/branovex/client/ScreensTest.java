/*
 * Drives the overview, list, order, payment and reminder-group screens under Robolectric, reaching
 * each one the way the app does: a menu row in the base activity, a tap in an earlier screen, or
 * an activity_child started with extras through child(...). Every test calls logIn() first. The
 * screens' data comes from ClubServer, and the tests seed or read its in-memory tables directly to
 * check what a screen fetched or saved. An intent started by a click is taken with openNextChild()
 * or shadowOf(app).getNextStartedActivity(). settle() follows each step that switches fragments,
 * pages or dialogs, before any views are read.
 */
package com.branovex.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.branovex.server.ClubServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

/** The overview, list, order, payment and group screens, each through the app's own way to it. */
public class ScreensTest extends AppTest {

    @Test
    public void overviewRowOpensTheMemberSummaryAndItsTabs() throws Exception {
        logIn();
        // The punch is seeded before the summary opens so that the Attendance tab has exactly this
        // one row. ClubServer's memberSummary matches attendance by Code alone, so the missing
        // Branch key does not matter.
        ClubServer.table("attendance").put(new JSONObject().put("Code", "101").put("Date", "2026-12-01").put("Time", "07:00:00"));
        // Data holds one row in the [code, name, kind, image] shape that ClubServer's Overview
        // list sends, so grid row 0 is member 101.
        activity_child lv_overview = child("Type", "Overview", "Tag", "Overview",
                "Data", "[[\"101\",\"Ravi Kumar\",\"M\",\"\"]]", "Date", "18-12-2026");
        ((GridView) lv_overview.findViewById(R.id.gv_View)).performItemClick(null, 0, 0);
        activity_child lv_summary = openNextChild();
        member_summary_info lv_info = find(lv_summary.getSupportFragmentManager(), member_summary_info.class);
        // ClubServer's Info tab sends [Code, 101], [Name, Ravi Kumar], and so on. Item 1 is
        // therefore the name row, which the fragment shows as "label: value".
        assertEquals("Name: Ravi Kumar", lv_info.gv_list.getAdapter().getItem(1));
        ((android.support.v4.view.ViewPager) lv_summary.findViewById(R.id.vp_member)).setCurrentItem(4);
        // The pager builds the page-4 tab fragment only after settling. Reading the child
        // fragments before this step would find no Attendance tab.
        settle();
        member_summary_list lv_attendance = null;
        // Tabs are child fragments of fragment_summary and are matched by their Title argument
        // rather than by position. Null entries in the child list are skipped.
        for (Fragment lv_tab : find(lv_summary.getSupportFragmentManager(), fragment_summary.class).getChildFragmentManager().getFragments()) {
            if (lv_tab != null && "Attendance".equals(lv_tab.getArguments().getString("Title"))) lv_attendance = (member_summary_list) lv_tab;
        }
        // The row is Date, then two spaces, then Time, the format memberSummary builds:
        // "2026-12-01" + "  " + "07:00:00". If no tab titled Attendance was found, lv_attendance
        // is still null and the test fails here.
        assertEquals("2026-12-01  07:00:00", lv_attendance.gv_list.getAdapter().getItem(0));
    }

    @Test
    public void listRowOpensItsDialogFormWhichClosesTheScreenOnCancel() {
        logIn();
        base lv_base = new BaseMenuTest().startBaseFor(this);
        ListView lv_menu = (ListView) lv_base.findViewById(R.id.lv_menu);
        // The row is found by its label rather than its index, so the test does not depend on the
        // order of the server's menu table. The loop does not stop at a match.
        for (int i = 0; i < lv_menu.getCount(); i++) {
            if (lv_menu.getItemAtPosition(i).equals("Additional Payments")) lv_menu.performItemClick(null, i, i);
        }
        settle();
        fragment_list lv_list = (fragment_list) lv_base.getSupportFragmentManager().findFragmentById(R.id.fl_base_layout);
        // The server sends [1, "Admission Fee  Fixed Amount  500"], its Name, Type and Value
        // joined by two spaces. The list prefixes the ID with " - ".
        assertEquals("1 - Admission Fee  Fixed Amount  500", lv_list.gv_list.getAdapter().getItem(0));
        lv_list.gv_list.performItemClick(null, 0, 0);
        // peekNextStartedActivity leaves the intent queued, so openNextChild below can still start
        // the form from it.
        Intent lv_intent = shadowOf(app).peekNextStartedActivity();
        assertEquals("Update", lv_intent.getStringExtra("Action"));
        assertEquals("1", lv_intent.getStringExtra("ID"));
        activity_child lv_form = openNextChild();
        // The form opens as an AlertDialog as soon as the child starts. Its negative button must
        // finish the whole child activity, not only dismiss the dialog.
        AlertDialog lv_dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(lv_dialog.isShowing());
        lv_dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        settle();
        assertTrue(lv_form.isFinishing());
    }

    @Test
    public void orderCartTakesABatchGoesToReviewAndASavedOrderOpensItsSummary() throws Exception {
        logIn();
        activity_child lv_screen = child("Type", "Order", "Code", "101", "Name", "Ravi Kumar", "Data", "Add", "Tag", "New_Order");
        ListView lv_packages = (ListView) lv_screen.findViewById(R.id.lv_packages);
        // Package row 2 is shown as "code - Rs. amount". Clicking it opens a dialog of that
        // package's batches, and choosing item 0 adds it to the cart.
        assertEquals("YOGA3M - Rs. 3000", lv_packages.getAdapter().getItem(2));
        lv_packages.performItemClick(null, 2, 2);
        AlertDialog lv_batches = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(lv_batches).clickOnItem(0);
        assertEquals("Cart: YOGA3M", ((TextView) lv_screen.findViewById(R.id.tv_cart)).getText().toString());
        lv_screen.findViewById(R.id.bt_review).performClick();
        // getNextStartedActivity removes the review intent from the queue, so the later call at
        // the summary step sees only the intent started after it.
        Intent lv_review = shadowOf(app).getNextStartedActivity();
        assertEquals("Order_Review", lv_review.getStringExtra("Type"));
        JSONObject lv_item = new JSONArray(lv_review.getStringExtra("Cart")).getJSONObject(0);
        assertEquals("1", lv_item.getString("Batch_ID"));
        assertEquals("3000", lv_item.getString("Amount"));

        // The review result is delivered straight to the fragment's onActivityResult, with
        // REQUEST_REVIEW as both the request and the result code. This does not run the review
        // screen. Summary "1" with ID "5" makes the order screen start Order_Summary for order 5
        // and finish itself.
        fragment_order lv_order = find(lv_screen.getSupportFragmentManager(), fragment_order.class);
        lv_order.onActivityResult(fragment_order.REQUEST_REVIEW, fragment_order.REQUEST_REVIEW, new Intent()
                .putExtra("Summary", "1").putExtra("ID", "5").putExtra("Invoice_No", "7").putExtra("Cart", "[]").putExtra("Payment", "{}"));
        Intent lv_summary = shadowOf(app).getNextStartedActivity();
        assertEquals("Order_Summary", lv_summary.getStringExtra("Type"));
        assertEquals("5", lv_summary.getStringExtra("Id"));
        assertTrue(lv_screen.isFinishing());
    }

    @Test
    public void paymentDialogHandsThePaymentBackToTheReview() {
        logIn();
        // A cart of one 1000 package with ISPay "0". Under these extras the payment dialog
        // fragment is already showing when the screen opens.
        activity_child lv_screen = child("Type", "Order_Review", "Tag", "Order_Review", "Code", "101", "Name", "Ravi Kumar",
                "Cart", "[{\"Pcode\":\"GYM1M\",\"Amount\":\"1000\",\"Package_amnt\":\"1000\",\"IsDuration\":\"Y\",\"IsBatch\":\"N\","
                        + "\"Frm_Date\":\"18-12-2026\",\"To_Date\":\"18-01-2027\",\"Batch_ID\":\"\",\"Batch_Array\":[],\"Discount\":\"0\","
                        + "\"Offer_ID\":\"0\",\"Existing_package\":\"0\",\"Duration\":\"1\",\"Duration_Type\":\"months\"}]",
                "ISPay", "0", "Payment", "{}", "Employee", "[[\"1\",\"Club Admin\",\"1\"]]");
        fragment_payment_dialog lv_payment = find(lv_screen.getSupportFragmentManager(), fragment_payment_dialog.class);
        AlertDialog lv_dialog = (AlertDialog) lv_payment.getDialog();
        ((TextInputLayout) lv_dialog.findViewById(R.id.til_amount_paid)).getEditText().setText("600");
        ((android.widget.Spinner) lv_dialog.findViewById(R.id.sp_pay_mode)).setSelection(0);
        // The dialog's OK is followed by a second confirming AlertDialog, which is accepted on the
        // next line before the card is checked.
        lv_dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        View lv_card = lv_screen.findViewById(R.id.cv_payment);
        assertEquals("Rs. 600", ((TextView) lv_card.findViewById(R.id.tv_v_paid)).getText().toString());
        // The balance is the cart's 1000 less the 600 paid, which is Rs. 400. The pay mode at
        // spinner position 0 is shown as "Cash".
        assertEquals("Rs. 400", ((TextView) lv_card.findViewById(R.id.tv_v_bal)).getText().toString());
        assertTrue(lv_card.findViewById(R.id.tv_v_pmode).isShown());
        assertEquals("Cash", ((TextView) lv_card.findViewById(R.id.tv_v_pmode)).getText().toString());
        // Removing the only package and confirming leaves the cart empty, which finishes the
        // review screen. The test waits for that rather than asserting it at once.
        tap(((LinearLayout) lv_screen.findViewById(R.id.ll_packages)).getChildAt(0).findViewById(R.id.tv_remove));
        confirm();
        waitFor(lv_screen::isFinishing);
    }

    @Test
    public void groupSchedulerCreatesTheGroupThatReminderGroupThenShows() throws Exception {
        logIn();
        base lv_base = new BaseMenuTest().startBaseFor(this);
        lv_base.open_menu("ReminderGroup");
        settle();
        ReminderGroup lv_groups = (ReminderGroup) lv_base.getSupportFragmentManager().findFragmentById(R.id.fl_base_layout);
        // The add action is sent straight to the fragment with a RoboMenuItem, without opening the
        // options menu. It opens the group scheduler, whose dialog the test then fills in and
        // accepts.
        lv_groups.onOptionsItemSelected(new RoboMenuItem(R.id.action_add));
        settle();
        fragment_group_scheduler lv_new = find(lv_base.getSupportFragmentManager(), fragment_group_scheduler.class);
        lv_new.gv_et_group.setText("Morning Batch");
        lv_new.gv_dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        // The save must reach the server's reminder_groups table. The next assertion checks that
        // the list then shows the group as a new card.
        assertEquals("Morning Batch", ClubServer.table("reminder_groups").getJSONObject(0).getString("Name"));
        LinearLayout lv_cards = (LinearLayout) lv_base.findViewById(R.id.ll_reminder_group);
        assertEquals("Morning Batch", ((TextView) lv_cards.getChildAt(0).findViewById(R.id.tv_display)).getText().toString());
    }
}
