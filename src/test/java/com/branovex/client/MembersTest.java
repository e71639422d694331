/*
 * Drives the member form, the member summary and the references form through activity_child
 * screens, and checks what reaches ClubServer's members table. Each test starts the app and opens
 * a screen with key/value extras. It then fills TextInputLayout fields, saves through the
 * fragment's options-item handler with a fake menu item, and confirms the dialog that follows.
 * stored finds a saved record by its mobile number, form checks are read back as field errors, and
 * started activities are read through the application's shadow.
 */
package com.branovex.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TextInputLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.branovex.server.ClubServer;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

/** Members and enquiries: the form, its checks, the summary and the references. */
public class MembersTest extends AppTest {

    /**
     * The save goes straight to the fragment's onOptionsItemSelected with a RoboMenuItem carrying
     * menu_save, so the test does not depend on an inflated toolbar menu.
     */
    static void save(activity_child screen) {
        find(screen.getSupportFragmentManager(), fragment_member_form.class).onOptionsItemSelected(new RoboMenuItem(R.id.menu_save));
        settle();
    }

    /**
     * Scans the whole members table on every call and returns the first record whose Mobile equals
     * the given number, or null. Callers call getString on the result directly, so a missing
     * record fails the test with an exception.
     */
    JSONObject stored(String mobile) throws Exception {
        for (int i = 0; i < ClubServer.table("members").length(); i++) {
            JSONObject lv_member = ClubServer.table("members").getJSONObject(i);
            if (lv_member.optString("Mobile").equals(mobile)) return lv_member;
        }
        return null;
    }

    @Test
    public void newMemberIsSavedThenItsSummaryAndOrderOpen() throws Exception {
        startApp();
        // The Type extra New_Member opens the member form. The stored MType M and gender F checked
        // below come from this screen and its female radio button.
        activity_child lv_form = child("Type", "New_Member");
        type(lv_form, R.id.til_member_code, "150");
        type(lv_form, R.id.til_firstname, "Meena");
        type(lv_form, R.id.til_lastname, "Iyer");
        type(lv_form, R.id.til_mobile1, "9812345678");
        tap(lv_form.findViewById(R.id.rb_female));
        // Enquiry shows beside Member, though only the form sets it.
        assertTrue(lv_form.findViewById(R.id.rb_inquiry).isShown() && lv_form.findViewById(R.id.rb_inquiry).getWidth() > 0);
        // Saving asks for confirmation. Only after confirm is the record written, the summary
        // fragment added and the order screen started.
        save(lv_form);
        confirm();
        JSONObject lv_member = stored("9812345678");
        assertEquals("M", lv_member.getString("MType"));
        assertEquals("150", lv_member.getString("Code"));
        assertEquals("F", lv_member.getString("gender"));
        assertNotNull(find(lv_form.getSupportFragmentManager(), fragment_summary.class));
        // The next started activity is the order screen that the save opened, carrying Type Order
        // and the member code typed above.
        Intent lv_order = shadowOf(app).getNextStartedActivity();
        assertEquals("Order", lv_order.getStringExtra("Type"));
        assertEquals("150", lv_order.getStringExtra("Code"));
    }

    @Test
    public void newEnquiryIsSavedAsAnEnquiryWithItsSourceAndFollowUp() throws Exception {
        startApp();
        activity_child lv_form = child("Type", "New_Inquiry");
        type(lv_form, R.id.til_firstname, "Kiran");
        type(lv_form, R.id.til_mobile1, "9876501234");
        ((TextView) lv_form.findViewById(R.id.et_follow_comment)).setText("Call after salary day");
        ((Spinner) lv_form.findViewById(R.id.sp_source)).setSelection(1);
        // The source chosen above at position 1 is stored as the text Reference. The referrer
        // keeps the exact code-and-name text set below.
        settle();
        ((TextView) lv_form.findViewById(R.id.gv_autoCompleteTextView1)).setText("101-Ravi Kumar");
        save(lv_form);
        confirm();
        JSONObject lv_enquiry = stored("9876501234");
        assertEquals("I", lv_enquiry.getString("MType"));
        assertEquals("Reference", lv_enquiry.getString("source"));
        assertEquals("101-Ravi Kumar", lv_enquiry.getString("referrer"));
        assertEquals("Call after salary day", lv_enquiry.getString("fcomment"));
        // getString would throw if the key were absent, so this proves that chest_comment is
        // stored for an enquiry, as an empty string.
        assertEquals("", lv_enquiry.getString("chest_comment"));
    }

    @Test
    public void formChecksRefuseEmptyNameBadEmailAndADuplicateMobile() throws Exception {
        startApp();
        activity_child lv_form = child("Type", "New_Member");
        // This is member 101's mobile, so the form flags it once it is typed and settled, before
        // any save.
        type(lv_form, R.id.til_mobile1, "9800000101");
        settle();
        assertEquals("Duplicate Mobile Number", error(lv_form, R.id.til_mobile1));
        type(lv_form, R.id.til_email, "meena@");
        // A single save with an empty first name and an address with nothing after the at sign
        // sets both errors at once.
        save(lv_form);
        assertEquals("Enter First name", error(lv_form, R.id.til_firstname));
        assertEquals("Enter valid email id", error(lv_form, R.id.til_email));
        type(lv_form, R.id.til_firstname, "Meena");
        type(lv_form, R.id.til_email, "meena@club.in");
        // The latest dialog is kept here so that the next save can be shown to open no
        // confirmation.
        android.app.Dialog lv_shown = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        save(lv_form);
        // The mobile that member 101 has stays refused; no save is offered.
        assertEquals("Duplicate Mobile Number", error(lv_form, R.id.til_mobile1));
        assertEquals(lv_shown, org.robolectric.shadows.ShadowDialog.getLatestDialog());
        // The row count of 2 shows that the refused save added no member.
        assertEquals(2, ClubServer.table("members").length());
    }

    @Test
    public void editFetchesTheMemberIntoTheFormAndUpdateSavesIt() throws Exception {
        startApp();
        // Edit_Member with MType M and Code 101 loads member 101 into the form, as the prefilled
        // mobile shows.
        activity_child lv_form = child("Type", "Edit_Member", "MType", "M", "Code", "101");
        assertEquals("9800000101", ((TextInputLayout) lv_form.findViewById(R.id.til_mobile1)).getEditText().getText().toString());
        type(lv_form, R.id.til_mobile1, "9800000199");
        save(lv_form);
        confirm();
        // The record found by the new mobile has code 101, so the changed mobile was saved under
        // member 101. The screen then closes.
        assertEquals("101", stored("9800000199").getString("Code"));
        assertTrue(lv_form.isFinishing());
    }

    @Test
    public void summaryPunchesAttendanceAndOpensOrderAssessAndEdit() {
        startApp();
        // The summary takes its member from the extras: the name shown is the Name extra, and an
        // empty Image is passed.
        activity_child lv_summary = child("Type", "MemberSummary", "Code", "101", "Name", "Ravi Kumar", "MType", "M", "Image", "");
        assertEquals("Ravi Kumar", ((TextView) lv_summary.findViewById(R.id.tv_member_name)).getText().toString());
        // Punching attendance answers with a welcome toast naming the member, which is read after
        // settle.
        lv_summary.findViewById(R.id.bt_attendance).performClick();
        settle();
        assertEquals("Welcome, Ravi Kumar", ShadowToast.getTextOfLatestToast());
        lv_summary.findViewById(R.id.bt_order).performClick();
        assertEquals("Order", shadowOf(app).getNextStartedActivity().getStringExtra("Type"));
        lv_summary.findViewById(R.id.bt_assess).performClick();
        assertEquals("Assess", shadowOf(app).getNextStartedActivity().getStringExtra("Type"));
        fragment_summary lv_fragment = find(lv_summary.getSupportFragmentManager(), fragment_summary.class);
        // The edit entry is not a shown view. It is checked and selected through the fragment's
        // gv_menu_edit MenuItem, and selecting it starts the member form with Type Edit_Member.
        assertFalse(lv_summary.findViewById(R.id.menu_edit).isShown());
        assertTrue(lv_fragment.gv_menu_edit.isVisible());
        lv_fragment.onOptionsItemSelected(lv_fragment.gv_menu_edit);
        assertEquals("Edit_Member", shadowOf(app).getNextStartedActivity().getStringExtra("Type"));
    }

    @Test
    public void referencesOfAMemberAreCheckedAndSavedAsEnquiries() throws Exception {
        startApp();
        // Position 1 of the member spinner picks the member the references belong to. Each name
        // and mobile pair is one reference.
        activity_child lv_form = child("Type", "Reference");
        ((Spinner) lv_form.findViewById(R.id.sp_member)).setSelection(1);
        type(lv_form, R.id.til_name1, "Asha");
        type(lv_form, R.id.til_mobile1, "9811111111");
        type(lv_form, R.id.til_name2, "Vinod");
        type(lv_form, R.id.til_mobile2, "9800000101");
        settle();
        // The second mobile belongs to member 101, so that row is refused in the same way as on
        // the member form.
        assertEquals("Duplicate Mobile Number", error(lv_form, R.id.til_mobile2));
        // Two rows with one mobile are refused.
        type(lv_form, R.id.til_mobile2, "9811111111");
        // The latest dialog is unchanged after the save, which shows that the refusal opened no
        // confirmation. Here the error text is just Duplicate.
        android.app.Dialog lv_shown = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        find(lv_form.getSupportFragmentManager(), Reference.class).onOptionsItemSelected(new RoboMenuItem(R.id.menu_save));
        assertEquals("Duplicate", error(lv_form, R.id.til_mobile2));
        assertEquals(lv_shown, org.robolectric.shadows.ShadowDialog.getLatestDialog());
        type(lv_form, R.id.til_mobile2, "9822222222");
        find(lv_form.getSupportFragmentManager(), Reference.class).onOptionsItemSelected(new RoboMenuItem(R.id.menu_save));
        // With two new and distinct mobiles, both references are saved as enquiries with source
        // Reference, and the screen closes.
        confirm();
        assertEquals("Reference", stored("9811111111").getString("source"));
        assertEquals("I", stored("9822222222").getString("MType"));
        assertTrue(lv_form.isFinishing());
    }
}
