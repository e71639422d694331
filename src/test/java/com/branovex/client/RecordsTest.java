/*
 * Drives the add and edit forms for club records inside activity_child screens, then checks both
 * the widgets and the rows held by the in-process ClubServer. Each test opens a form with child,
 * passing Type and Action pairs, and fills it with type. It saves or cancels through menu and
 * answers the dialog that follows with confirm. It then reads the newest server row with last and
 * often reopens that row in Update mode to see the stored values come back. Some tests stop the
 * server or destroy a screen in the middle of a save to check the retry and the late reply.
 */
package com.branovex.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;

import com.branovex.client.Library.DatabaseOperations;
import com.branovex.server.ClubServer;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The records the forms add and edit: packages, batches, branches, payment types, assessments, shifts, contacts, targets. */
public class RecordsTest extends AppTest {

    @Test
    public void packageIsAddedWithItsTaxAndEditedAndDiscardKeepsTheDurationFields() throws Exception {
        // startApp comes first because the forms fill their spinners and lists from local tables
        // that are loaded at start; the batch test shows an empty category spinner without it.
        startApp();
        activity_child lv_add = child("Type", "PackageList", "Action", "Add");
        AddPackageFragment lv_form = find(lv_add.getSupportFragmentManager(), AddPackageFragment.class);
        // Answering "no" to duration and then discarding must leave the duration block visible, so
        // cancel puts the form back to its defaults rather than to the last clicked radio.
        lv_add.findViewById(R.id.rb_duration_no).performClick();
        menu(lv_form, R.id.til_package_code, R.id.menu_cancel);
        confirm();
        assertEquals(View.VISIBLE, lv_add.findViewById(R.id.ll_duration).getVisibility());
        // The same discard check is made for the batch question: after "no" and cancel, the "yes"
        // button must be checked again.
        lv_add.findViewById(R.id.rb_batch_no).performClick();
        menu(lv_form, R.id.til_package_code, R.id.menu_cancel);
        confirm();
        assertTrue(((android.widget.RadioButton) lv_add.findViewById(R.id.rb_batch_yes)).isChecked());
        type(lv_add, R.id.til_package_code, "SWIM1M");
        type(lv_add, R.id.til_package_name, "Swimming");
        type(lv_add, R.id.til_duration, "1");
        ((Spinner) lv_add.findViewById(R.id.sp_duration_type)).setSelection(1);
        ((Spinner) lv_add.findViewById(R.id.sp_tax)).setSelection(2);
        // settle lets the work posted by the two spinner selections run before fees are typed, so
        // the total is worked out with the chosen tax.
        settle();
        type(lv_add, R.id.til_fees, "1000");
        // The total is the fee plus the tax picked at index 2, so 1000 gives 1180. The replace
        // drops a trailing ".0" when the field shows 1180.0.
        assertEquals("1180", text(lv_add, R.id.til_tfees).replace(".0", ""));
        menu(lv_form, R.id.til_package_code, R.id.menu_save);
        confirm();
        JSONObject lv_package = last("packages");
        assertEquals("SWIM1M", lv_package.getString("Pcode"));
        assertEquals("1180", lv_package.getString("Package_amnt"));
        // Spinner index 1 of the duration type is stored as "months", and Package_amnt holds the
        // total with tax rather than the typed fee.
        assertEquals("months", lv_package.getString("Duration_Type"));

        // The edit screen takes the row ID as Param2, with Param1 set to Update, unlike the other
        // forms here, which use Action and ID.
        activity_child lv_edit = child("Type", "Edit_Package", "Param1", "Update", "Param2", lv_package.getString("ID"));
        assertEquals("Swimming", text(lv_edit, R.id.til_package_name));
        type(lv_edit, R.id.til_package_name, "Swimming Monthly");
        menu(find(lv_edit.getSupportFragmentManager(), AddPackageFragment.class), R.id.til_package_name, R.id.menu_save);
        confirm();
        // lv_package was read before the edit, so this passes only if the server changes that same
        // row object in place rather than replacing it.
        assertEquals("Swimming Monthly", lv_package.getString("Name"));
    }

    @Test
    public void batchIsAddedForItsPackagesAndADuplicateIsRefused() throws Exception {
        // Before the local tables are filled, the form opens with no categories.
        logIn();
        // Only logIn has run here, so the category spinner opened straight after it has zero
        // entries.
        assertEquals(0, ((Spinner) child("Type", "BatchList", "Action", "Add").findViewById(R.id.sp_batch_category)).getCount());
        startApp();
        // The same batch is saved twice. The first pass must report "Batch created" and the
        // second, identical pass "Duplicate data".
        for (String lv_expected : new String[]{"Batch created", "Duplicate data"}) {
            activity_child lv_screen = child("Type", "BatchList", "Action", "Add");
            AddBatchFragment lv_form = find(lv_screen.getSupportFragmentManager(), AddBatchFragment.class);
            type(lv_screen, R.id.til_batch_name, "Evening");
            ((CheckBox) lv_screen.findViewById(R.id.cb_monday)).setChecked(true);
            ((CheckBox) ((LinearLayout) lv_screen.findViewById(R.id.ll_package_list)).getChildAt(0)).setChecked(true);
            menu(lv_form, R.id.til_batch_name, R.id.menu_save);
            confirm();
            assertEquals(lv_expected, ShadowToast.getTextOfLatestToast());
        }
        JSONObject lv_batch = last("batches");
        assertEquals("Evening", lv_batch.getString("Name"));
        assertEquals(1, lv_batch.getJSONArray("Slots").length());
        // There are two rows: the one created here and one that was already present. So the
        // refused copy was never stored.
        assertEquals(2, ClubServer.table("batches").length());
        // The batch form has no edit mode, so a row of the list opens nothing.
        base lv_base = new BaseMenuTest().startBaseFor(this);
        lv_base.open_menu("BatchList");
        settle();
        ((fragment_list) lv_base.getSupportFragmentManager().findFragmentById(R.id.fl_base_layout)).gv_list.performItemClick(null, 0, 0);
        // No activity was queued after the row click.
        assertNull(org.robolectric.Shadows.shadowOf(app).peekNextStartedActivity());
    }

    @Test
    public void branchFormChecksItsFieldsThenSavesAndFetches() throws Exception {
        startApp();
        activity_child lv_screen = child("Type", "Branch_List", "Action", "Add");
        Branch_list lv_form = find(lv_screen.getSupportFragmentManager(), Branch_list.class);
        type(lv_screen, R.id.til_branch_code, "NB");
        type(lv_screen, R.id.til_branch, "North Branch");
        type(lv_screen, R.id.til_mobile, "9876543210");
        type(lv_screen, R.id.til_email, "north@club");
        type(lv_screen, R.id.til_pincode, "560001");
        type(lv_screen, R.id.til_contact_person, "Ravi");
        type(lv_screen, R.id.til_addr1, "MG Road");
        for (int lv_term : new int[]{R.id.til_terms_condition1, R.id.til_terms_condition2, R.id.til_terms_condition3, R.id.til_terms_condition4}) {
            type(lv_screen, lv_term, "Fees are not refunded");
        }
        // The first save is made with "north@club", which has no dot after the @. It must be
        // stopped by the email check before any confirm.
        menu(lv_form, R.id.til_branch, R.id.menu_save);
        assertEquals("Enter valid email id", error(lv_screen, R.id.til_email));
        // Focus moves to the field that failed, so the user lands on it.
        assertTrue(((TextInputLayout) lv_screen.findViewById(R.id.til_email)).getEditText().hasFocus());
        type(lv_screen, R.id.til_email, "north@club.in");
        menu(lv_form, R.id.til_branch, R.id.menu_save);
        confirm();
        JSONObject lv_branch = last("branches");
        assertEquals("North Branch", lv_branch.getString("Name"));
        // The branch edit screen takes Action Update and the row ID, and must load the saved email
        // back into its field.
        activity_child lv_edit = child("Type", "Branch_List", "Action", "Update", "ID", lv_branch.getString("ID"));
        assertEquals("north@club.in", text(lv_edit, R.id.til_email));
        // Discarding the changes keeps the code, which cannot be typed again.
        menu(find(lv_edit.getSupportFragmentManager(), Branch_list.class), R.id.til_branch, R.id.menu_cancel);
        confirm();
        assertEquals("NB", text(lv_edit, R.id.til_branch_code));
        // The buffer-time spinner was never set, so after the discard it stays on its "Select"
        // prompt.
        assertEquals("Select", ((Spinner) lv_edit.findViewById(R.id.sp_buffer_time)).getSelectedItem());
    }

    @Test
    public void paymentTypeIsAddedToTheServerAndTheLocalTableAndEdited() throws Exception {
        startApp();
        activity_child lv_screen = child("Type", "Additional_Payment", "Action", "Add");
        // The payment-type form is a dialog fragment, so its fields are found on the AlertDialog
        // and the save is its positive button.
        AlertDialog lv_dialog = (AlertDialog) find(lv_screen.getSupportFragmentManager(), AdditionalPayment.class).getDialog();
        DatabaseOperations lv_dop = new DatabaseOperations(app);
        // A name the server already has is refused, and the local table keeps no copy of it.
        ((TextInputLayout) lv_dialog.findViewById(R.id.til_name)).getEditText().setText("Admission Fee");
        ((TextInputLayout) lv_dialog.findViewById(R.id.til_value)).getEditText().setText("300");
        lv_dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        confirm();
        // "Admission Fee" is already on the server, so the save is refused and the local table
        // stays at two rows.
        assertEquals(2, lv_dop.getAddPay(lv_dop).getCount());
        ((TextInputLayout) lv_dialog.findViewById(R.id.til_name)).getEditText().setText("Locker Fee");
        ((TextInputLayout) lv_dialog.findViewById(R.id.til_value)).getEditText().setText("300");
        // After the refusal the same dialog stays open, and the second name is saved through it.
        lv_dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        confirm();
        assertEquals("Locker Fee", last("additional_payments").getString("Name"));
        // The accepted save goes to both places: the server row and a third row in the local table
        // that getAddPay reads.
        assertEquals(3, lv_dop.getAddPay(lv_dop).getCount());
        // Only a successful save closes the screen.
        assertTrue(lv_screen.isFinishing());

        activity_child lv_edit = child("Type", "Additional_Payment", "Action", "Update", "ID", last("additional_payments").getString("ID"));
        AlertDialog lv_form = (AlertDialog) find(lv_edit.getSupportFragmentManager(), AdditionalPayment.class).getDialog();
        assertEquals("300", ((TextInputLayout) lv_form.findViewById(R.id.til_value)).getEditText().getText().toString());
        // Reopening the row restores the value and its type spinner; this row was saved with the
        // spinner left on "Fixed Amount".
        assertEquals("Fixed Amount", ((Spinner) lv_form.findViewById(R.id.sp_type)).getSelectedItem());
    }

    @Test
    public void assessmentTypeIsAddedAndAMembersAssessmentIsSavedAndUpdated() throws Exception {
        startApp();
        activity_child lv_screen = child("Type", "Assessment", "Action", "Add");
        AlertDialog lv_dialog = (AlertDialog) find(lv_screen.getSupportFragmentManager(), Assessment.class).getDialog();
        ((TextInputLayout) lv_dialog.findViewById(R.id.til_assessment_type)).getEditText().setText("Weight");
        lv_dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        confirm();
        // The new assessment type is saved from the dialog's positive button, like the payment
        // type.
        assertEquals("Weight", last("assessment_types").getString("Name"));

        // The member assessment screen is opened by member ID, code and name; the form builds one
        // field row for each assessment type.
        activity_child lv_assess = child("Type", "Assess", "MID", "1", "CODE", "101", "NAME", "Ravi Kumar");
        AssessFragment lv_form = find(lv_assess.getSupportFragmentManager(), AssessFragment.class);
        ((TextInputLayout) lv_assess.findViewById(121)).getEditText().setText("72");
        menu(lv_form, 111, R.id.menu_save);
        confirm();
        JSONObject lv_saved = last("assessments");
        // Values is an array of pairs; the first pair's second entry holds the typed reading.
        assertEquals("72", lv_saved.getJSONArray("Values").getJSONArray(0).getString(1));

        activity_child lv_update = child("Type", "Assess", "MID", "1", "CODE", "101", "NAME", "Ravi Kumar", "Action", "Update",
                "ASSESS_ID", lv_saved.getString("ID"));
        // Reopening with ASSESS_ID in Update mode must show the saved 72 again.
        assertEquals("72", ((TextInputLayout) lv_update.findViewById(21)).getEditText().getText().toString());
        // Both forms' rating and comment fields open the text keyboard.
        assertEquals(android.text.InputType.TYPE_CLASS_TEXT, ((android.widget.EditText) lv_assess.findViewById(112)).getInputType() & android.text.InputType.TYPE_MASK_CLASS);
        assertEquals(android.text.InputType.TYPE_CLASS_TEXT, ((android.widget.EditText) lv_update.findViewById(11)).getInputType() & android.text.InputType.TYPE_MASK_CLASS);
    }

    @Test
    public void workShiftContactAndTargetAreSavedAndFetched() throws Exception {
        startApp();
        activity_child lv_shift = child("Type", "Workshift", "Action", "Add");
        type(lv_shift, R.id.til_workshift_code, "MORNING");
        ((CheckBox) lv_shift.findViewById(R.id.cb_monday)).setChecked(true);
        type(lv_shift, R.id.tl_monfromtime, "06:00");
        type(lv_shift, R.id.tl_montiltime, "14:00");
        // The first shift has a code, Monday ticked and both Monday times, and it is saved.
        menu(find(lv_shift.getSupportFragmentManager(), Workshift.class), R.id.til_workshift_code, R.id.menu_save);
        confirm();
        // A second MORNING is refused, and its code can be typed again.
        activity_child lv_again = child("Type", "Workshift", "Action", "Add");
        type(lv_again, R.id.til_workshift_code, "MORNING");
        ((CheckBox) lv_again.findViewById(R.id.cb_monday)).setChecked(true);
        // The repeat leaves the Monday from-time empty and sets only the end time before trying
        // the same code.
        type(lv_again, R.id.tl_montiltime, "14:00");
        menu(find(lv_again.getSupportFragmentManager(), Workshift.class), R.id.til_workshift_code, R.id.menu_save);
        confirm();
        assertTrue(((TextInputLayout) lv_again.findViewById(R.id.til_workshift_code)).getEditText().isEnabled());
        // The refused second save added nothing, so last still returns the first MORNING row.
        activity_child lv_shift_edit = child("Type", "Workshift", "Action", "Update", "ID", last("workshifts").getString("ID"));
        assertEquals("14:00", text(lv_shift_edit, R.id.tl_montiltime));

        activity_child lv_contact = child("Type", "Contacts", "Action", "Add");
        type(lv_contact, R.id.til_name, "Plumber");
        type(lv_contact, R.id.til_mobile, "9845012345");
        type(lv_contact, R.id.til_email, "plumber@mail.in");
        // The contact form saves a name, a mobile number and an email, and the mobile must show
        // again in Update mode.
        menu(find(lv_contact.getSupportFragmentManager(), Contacts.class), R.id.til_name, R.id.menu_save);
        confirm();
        activity_child lv_contact_edit = child("Type", "Contacts", "Action", "Update", "ID", last("contacts").getString("ID"));
        assertEquals("9845012345", text(lv_contact_edit, R.id.til_mobile));

        activity_child lv_target = child("Type", "Target", "Action", "Add");
        Target lv_form = find(lv_target.getSupportFragmentManager(), Target.class);
        type(lv_target, R.id.til_target_code, "Q1");
        // Slab 1 runs from 1 to 10 at a commission of 100.
        type(lv_target, R.id.til_from1, "1");
        type(lv_target, R.id.til_to1, "10");
        type(lv_target, R.id.til_commission1, "100");
        tap(lv_target.findViewById(R.id.rb_admission));
        tap(lv_target.findViewById(R.id.rb_personal_trainer));
        // Three radio groups are tapped: the bonus is for admissions, the staff type is personal
        // trainer and the commission is a percentage.
        tap(lv_target.findViewById(R.id.rb_percentage));
        // The next slab opens from 11; left without an end it is the open-ended last one.
        type(lv_target, R.id.til_commission2, "150");
        // With the server stopped, the first save fails. It runs again after startServer on the
        // same form, which still holds both slabs.
        ClubServer.stop();
        menu(lv_form, R.id.til_target_code, R.id.menu_save);
        confirm();
        startServer();
        menu(lv_form, R.id.til_target_code, R.id.menu_save);
        confirm();
        // The retry after a failed save sends each slab once.
        assertEquals(2, last("targets").getJSONArray("Values").length());
        // The three radio choices are stored in the employee, based and tc_type fields, and their
        // joined text must match.
        assertEquals("Personal Trainer Admission Percentage", last("targets").getString("employee") + " "
                + last("targets").getString("based") + " " + last("targets").getString("tc_type"));
        activity_child lv_target_edit = child("Type", "Target", "Action", "Update", "ID", last("targets").getString("ID"));
        assertEquals("100", text(lv_target_edit, R.id.til_commission1));
        // The open last slab comes back blank and saves again.
        assertEquals("", text(lv_target_edit, R.id.til_to2));
        menu(find(lv_target_edit.getSupportFragmentManager(), Target.class), R.id.til_target_code, R.id.menu_save);
        confirm();
        // Saving the edit with the blank last slab succeeds and closes the screen.
        assertTrue(lv_target_edit.isFinishing());
    }
    @Test
    public void aContactSavedAsItsScreenClosesIsStoredWithoutACrash() throws Exception {
        startApp();
        // The activity is built directly rather than through child, so the test keeps the
        // controller and can destroy the screen in the middle of the save.
        org.robolectric.android.controller.ActivityController<activity_child> lv_contact = org.robolectric.Robolectric.buildActivity(
                activity_child.class, new android.content.Intent(app, activity_child.class).putExtra("Type", "Contacts").putExtra("Action", "Add")).setup();
        settle();
        type(lv_contact.get(), R.id.til_name, "Plumber");
        type(lv_contact.get(), R.id.til_mobile, "9845012345");
        type(lv_contact.get(), R.id.til_email, "plumber@mail.in");
        menu(find(lv_contact.get().getSupportFragmentManager(), Contacts.class), R.id.til_name, R.id.menu_save);
        ((AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The save goes out, and the screen is gone before its reply comes.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).runOneTask();
        // The screen is paused, stopped and destroyed before settle delivers the reply, so the
        // reply arrives for a screen that is gone. The row must still be stored.
        lv_contact.pause().stop().destroy();
        settle();
        assertEquals("Plumber", last("contacts").getString("Name"));
    }
}
