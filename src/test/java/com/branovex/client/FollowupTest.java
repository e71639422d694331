/*
 * Exercises follow-ups and reminder groups through the app's screens and checks the stub server's
 * tables. enquiry saves a new enquiry through the member form, summary opens a member summary in
 * activity_child, tab switches its pager and returns the list fragment for a titled page, and
 * openFollowup opens the first row of the Followup tab. Several tests change server rows directly
 * between steps to set the dates, assignees or numbers the app then reads.
 */
package com.branovex.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.design.widget.TextInputLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.branovex.client.Library.MultiSpinner;
import com.branovex.server.ClubServer;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Follow-ups and reminders: the status rules, the next follow-up, calls, groups, assignment and completion. */
public class FollowupTest extends AppTest {

    activity_child summary(String code, String kind) {
        return child("Type", "MemberSummary", "Code", code, "Name", "", "MType", kind, "Image", "");
    }

    /** Shows a tab of a member summary and returns it. */
    member_summary_list tab(activity_child summary, String title) {
        fragment_summary lv_summary = find(summary.getSupportFragmentManager(), fragment_summary.class);
        ViewPager lv_pager = (ViewPager) summary.findViewById(R.id.vp_member);
        // Selects the page whose title matches; if titles repeated, the last match would win.
        for (int i = 0; i < lv_pager.getAdapter().getCount(); i++) {
            if (lv_pager.getAdapter().getPageTitle(i).equals(title)) lv_pager.setCurrentItem(i);
        }
        settle();
        for (android.support.v4.app.Fragment lv_tab : lv_summary.getChildFragmentManager().getFragments()) {
            // The Title argument links a tab fragment to its page title; null entries are skipped,
            // and null is returned when no loaded tab has the title.
            if (lv_tab != null && title.equals(lv_tab.getArguments().getString("Title"))) return (member_summary_list) lv_tab;
        }
        return null;
    }

    String enquiry() throws Exception {
        activity_child lv_form = child("Type", "New_Inquiry");
        type(lv_form, R.id.til_firstname, "Kiran");
        type(lv_form, R.id.til_mobile1, "9876501234");
        // Saving goes through the menu handler, and a confirm dialog follows once the requests
        // settle.
        find(lv_form.getSupportFragmentManager(), fragment_member_form.class).onOptionsItemSelected(
                new org.robolectric.fakes.RoboMenuItem(R.id.menu_save));
        settle();
        confirm();
        JSONObject lv_enquiry = ClubServer.table("members").getJSONObject(ClubServer.table("members").length() - 1);
        // A second mobile is written straight into the server's record, so the call dialog later
        // lists two numbers.
        lv_enquiry.put("mobile2", "9876501235");
        return lv_enquiry.getString("Code");
    }

    fragment_followup openFollowup(activity_child summary) {
        member_summary_list lv_followups = tab(summary, "Followup");
        lv_followups.gv_list.performItemClick(null, 0, 0);
        settle();
        return find(summary.getSupportFragmentManager(), fragment_followup.class);
    }

    @Test
    public void aKeptStatusOpensTheNextFollowUpAndAClosingStatusEndsIt() throws Exception {
        startApp();
        String lv_code = enquiry();
        // Due today, so it is followed up rather than edited.
        ClubServer.table("followups").getJSONObject(0).put("Date", java.time.LocalDate.now().format(java.time.format.DateTimeFormatter.ofPattern("dd-MM-yyyy")));
        activity_child lv_summary = summary(lv_code, "I");
        fragment_followup lv_followup = openFollowup(lv_summary);
        AlertDialog lv_dialog = (AlertDialog) lv_followup.getDialog();
        Spinner lv_status = (Spinner) lv_dialog.findViewById(R.id.sp_status);
        // Position 8 is a status that shows the next-date field and, on save, adds a second
        // follow-up with Open 1.
        lv_status.setSelection(8);
        settle();
        assertEquals(View.VISIBLE, lv_dialog.findViewById(R.id.til_date).getVisibility());
        lv_dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        confirm();
        // Two rows: the original one and the appended next follow-up.
        assertEquals(2, ClubServer.table("followups").length());
        assertEquals("1", ClubServer.table("followups").getJSONObject(1).getString("Open"));

        // Copying the first row's date makes the new follow-up due today as well, so it opens for
        // follow-up too.
        ClubServer.table("followups").getJSONObject(1).put("Date", ClubServer.table("followups").getJSONObject(0).getString("Date"));
        lv_followup = openFollowup(lv_summary);
        lv_dialog = (AlertDialog) lv_followup.getDialog();
        ((Spinner) lv_dialog.findViewById(R.id.sp_status)).setSelection(3);
        settle();
        // Position 3 hides the date field, and saving with it adds no row.
        assertEquals(View.GONE, lv_dialog.findViewById(R.id.til_date).getVisibility());
        lv_dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        confirm();
        assertEquals(2, ClubServer.table("followups").length());
    }

    @Test
    public void theFollowUpShowsItsAssigneeAndCallsTheMember() throws Exception {
        startApp();
        String lv_code = enquiry();
        // The assignee is set on the server row before the summary loads it.
        ClubServer.table("followups").getJSONObject(0).put("ECode", "2");
        activity_child lv_summary = summary(lv_code, "I");
        AlertDialog lv_dialog = (AlertDialog) openFollowup(lv_summary).getDialog();
        assertEquals("2 - Suresh Nair", ((Spinner) lv_dialog.findViewById(R.id.sp_assign_to)).getSelectedItem());
        // The call needs CALL_PHONE, which is granted before the tap.
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        lv_dialog.findViewById(R.id.ib_call).performClick();
        ListView lv_numbers = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listview);
        assertEquals(2, lv_numbers.getCount());
        // Row 1 is the second number, the one enquiry added to the server record.
        lv_numbers.performItemClick(null, 1, 1);
        Intent lv_call = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, lv_call.getAction());
        assertEquals("tel:9876501235", lv_call.getData().toString());
        // Editing keeps the follow-up open, as the Open check below shows.
        tap(lv_dialog.findViewById(R.id.rb_edit));
        ((TextInputLayout) lv_dialog.findViewById(R.id.til_comment)).getEditText().setText("Moved to Monday");
        lv_dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        confirm();
        assertEquals("Moved to Monday", ClubServer.table("followups").getJSONObject(0).getString("Comment"));
        assertEquals("1", ClubServer.table("followups").getJSONObject(0).getString("Open"));
    }

    @Test
    public void aCustomFollowUpIsAddedFromTheSummary() throws Exception {
        startApp();
        activity_child lv_summary = summary("101", "M");
        // Member 101 starts with no follow-ups, so the one saved below is row 0.
        assertEquals(0, tab(lv_summary, "Followup").gv_list.getCount());
        fragment_summary lv_fragment = find(lv_summary.getSupportFragmentManager(), fragment_summary.class);
        lv_fragment.onOptionsItemSelected(lv_fragment.gv_menu_custom_followup);
        settle();
        AlertDialog lv_dialog = (AlertDialog) find(lv_summary.getSupportFragmentManager(), fragment_followup.class).getDialog();
        ((TextInputLayout) lv_dialog.findViewById(R.id.til_comment)).getEditText().setText("Asked about yoga");
        lv_dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        confirm();
        JSONObject lv_followup = ClubServer.table("followups").getJSONObject(0);
        assertEquals("101", lv_followup.getString("Code"));
        assertEquals("Asked about yoga", lv_followup.getString("Comment"));
        assertEquals(1, tab(lv_summary, "Followup").gv_list.getCount());
    }

    @Test
    public void groupRemindersAreAddedEditedAssignedAndCompleted() throws Exception {
        startApp();
        // A group seeded with no reminders, so the add form fills it from scratch.
        ClubServer.table("reminder_groups").put(new JSONObject().put("ID", "1").put("Name", "Weight Loss").put("Branch", "1")
                .put("Reminders", new org.json.JSONArray()));
        base lv_base = new BaseMenuTest().startBaseFor(this);
        lv_base.open_menu("ReminderGroup");
        settle();
        LinearLayout lv_cards = (LinearLayout) lv_base.findViewById(R.id.ll_reminder_group);
        lv_cards.getChildAt(0).findViewById(R.id.tv_add_new).performClick();
        settle();
        FragmentScheduler lv_add = find(lv_base.getSupportFragmentManager(), FragmentScheduler.class);
        android.app.Dialog lv_dialog = lv_add.getDialog();
        MultiSpinner lv_days = (MultiSpinner) lv_dialog.findViewById(R.id.spm_day);
        // Ticking items 1, 3 and 5 yields three reminders, the first two on Monday and Wednesday,
        // as checked below.
        for (int lv_day : new int[]{1, 3, 5}) lv_days.onClick(null, lv_day, true);
        // onCancel is called after the ticks, as closing the picker would.
        lv_days.onCancel(null);
        ((TextInputLayout) lv_dialog.findViewById(R.id.til_message)).getEditText().setText("Walk 5 km");
        ((Spinner) lv_dialog.findViewById(R.id.sp_type)).setSelection(1);
        // Saving with type position 1 stores Workout, one row for each ticked day.
        press(lv_dialog, AlertDialog.BUTTON_POSITIVE);
        org.json.JSONArray lv_reminders = ClubServer.table("reminder_groups").getJSONObject(0).getJSONArray("Reminders");
        assertEquals(3, lv_reminders.length());
        JSONObject lv_reminder = lv_reminders.getJSONObject(0);
        assertEquals("Monday", lv_reminder.getString("Day"));
        assertEquals("Workout", lv_reminder.getString("Type"));
        // Wednesday's row is edited on its own.
        View lv_card = ((LinearLayout) lv_base.findViewById(R.id.ll_reminder_group)).getChildAt(0);
        // The card's rows can be reached only once it is expanded, and tap needs them on screen.
        tap(lv_card.findViewById(R.id.ib_show_more_less));
        // Child 1 of the workout list is Wednesday's row.
        tap(((LinearLayout) lv_card.findViewById(R.id.ll_workout)).getChildAt(1).findViewById(R.id.ib_edit_reminder));
        android.app.Dialog lv_edit = find(lv_base.getSupportFragmentManager(), FragmentScheduler.class).getDialog();
        ((TextInputLayout) lv_edit.findViewById(R.id.til_message)).getEditText().setText("Walk 6 km");
        press(lv_edit, AlertDialog.BUTTON_POSITIVE);
        // lv_reminders was read before the edit, so these checks need the server to change that
        // same array in place; the count stays 3 and only Wednesday's message changes.
        assertEquals(3, lv_reminders.length());
        assertEquals("Wednesday Walk 6 km", lv_reminders.getJSONObject(1).getString("Day") + " " + lv_reminders.getJSONObject(1).getString("Message"));
        assertEquals("Walk 5 km", lv_reminders.getJSONObject(2).getString("Message"));

        activity_child lv_summary = summary("101", "M");
        fragment_summary lv_fragment = find(lv_summary.getSupportFragmentManager(), fragment_summary.class);
        lv_fragment.onOptionsItemSelected(lv_fragment.gv_menu_assign_reminder);
        settle();
        // Accepting the assign dialog as it opens assigns the only group.
        press(find(lv_summary.getSupportFragmentManager(), FragmentSchedulerAssign.class).getDialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals("Weight Loss", ClubServer.table("assigned_reminders").getJSONObject(0).getString("Group"));
        member_summary_list lv_workouts = tab(lv_summary, "Workout");
        // The first workout row is Monday's, whose message the completion form shows.
        lv_workouts.gv_list.performItemClick(null, 0, 0);
        settle();
        android.app.Dialog lv_complete = find(lv_summary.getSupportFragmentManager(), CompletedReminder.class).getDialog();
        assertEquals("Walk 5 km", ((TextInputLayout) lv_complete.findViewById(R.id.til_message_complete)).getEditText().getText().toString());
        press(lv_complete, AlertDialog.BUTTON_POSITIVE);
        // The completed entry carries the Monday reminder's ID.
        assertEquals(lv_reminder.getString("ID"), ClubServer.table("completed_reminders").getJSONObject(0).getString("ID"));
    }

    @Test
    public void assigningWithNoGroupOpensTheNewReminderForm() {
        startApp();
        activity_child lv_summary = summary("101", "M");
        fragment_summary lv_fragment = find(lv_summary.getSupportFragmentManager(), fragment_summary.class);
        lv_fragment.onOptionsItemSelected(lv_fragment.gv_menu_assign_reminder);
        settle();
        // With no group on the server, asking to assign opens the new-reminder form instead.
        FragmentScheduler lv_add = find(lv_summary.getSupportFragmentManager(), FragmentScheduler.class);
        assertTrue(lv_add.getDialog().isShowing());
    }

    @Test
    public void aGroupIsRenamedAndDeletedWithItsReminder() throws Exception {
        startApp();
        // One Diet reminder for all days, so the card's diet list holds exactly one row.
        ClubServer.table("reminder_groups").put(new JSONObject().put("ID", "1").put("Name", "Weight Loss").put("Branch", "1")
                .put("Reminders", new org.json.JSONArray().put(new JSONObject().put("ID", "1").put("Message", "No sugar")
                        .put("Day", "All Days").put("Time", "").put("Type", "Diet"))));
        base lv_base = new BaseMenuTest().startBaseFor(this);
        lv_base.open_menu("ReminderGroup");
        settle();
        View lv_card = ((LinearLayout) lv_base.findViewById(R.id.ll_reminder_group)).getChildAt(0);
        // Editing turns the name into an edit box whose text the save button stores.
        lv_card.findViewById(R.id.ib_edit_reminder_group).performClick();
        ((EditText) lv_card.findViewById(R.id.et_edit_reminder_group)).setText("Fat Loss");
        lv_card.findViewById(R.id.ib_save_reminder_group).performClick();
        settle();
        assertEquals("Fat Loss", ClubServer.table("reminder_groups").getJSONObject(0).getString("Name"));
        // The card is looked up again, so the check reads whichever view now shows the group.
        lv_card = ((LinearLayout) lv_base.findViewById(R.id.ll_reminder_group)).getChildAt(0);
        assertEquals("Fat Loss", ((TextView) lv_card.findViewById(R.id.tv_display)).getText().toString());
        tap(lv_card.findViewById(R.id.ib_show_more_less));
        // Deleting asks first, and confirm accepts it.
        tap(((LinearLayout) lv_card.findViewById(R.id.ll_diet)).getChildAt(0).findViewById(R.id.ib_delete_reminder));
        confirm();
        assertEquals(0, ClubServer.table("reminder_groups").getJSONObject(0).getJSONArray("Reminders").length());
        ((LinearLayout) lv_base.findViewById(R.id.ll_reminder_group)).getChildAt(0).findViewById(R.id.ib_delete_reminder_group).performClick();
        // Removing the group empties both the server table and the card list.
        confirm();
        assertEquals(0, ClubServer.table("reminder_groups").length());
        assertEquals(0, ((LinearLayout) lv_base.findViewById(R.id.ll_reminder_group)).getChildCount());
    }
}
