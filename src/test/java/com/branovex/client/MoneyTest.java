/*
 * Exercises the expense, income and salary forms. Each add screen is opened as activity_child with
 * a Type and Action Add, then filled, saved from the menu and confirmed. The edit screen is opened
 * with Action Update and the ID of the last stored row, and must load that row back into the form.
 * Stored rows are read from ClubServer tables; form checks show as field errors and server
 * refusals as toasts.
 */
package com.branovex.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.Spinner;

import com.branovex.server.ClubServer;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Expenses, incomes and salaries: add, edit and their checks. */
public class MoneyTest extends AppTest {

    @Test
    public void expenseIsAddedRefusedWithoutAmountAndEdited() throws Exception {
        startApp();
        // Action Add opens an empty AddExpenseFragment. The menu helper is given the fragment, a
        // field id and the menu item to select.
        activity_child lv_add = child("Type", "ExpenseList", "Action", "Add");
        AddExpenseFragment lv_form = find(lv_add.getSupportFragmentManager(), AddExpenseFragment.class);
        type(lv_add, R.id.til_reason, "Electricity");
        type(lv_add, R.id.til_paid_by, "Club Admin");
        type(lv_add, R.id.til_paid_to, "Power Board");
        // Without an amount, the save stops at the form with an error on the amount field.
        menu(lv_form, R.id.til_reason, R.id.menu_save);
        assertEquals("Please enter amount", error(lv_add, R.id.til_amount));
        // An amount of 0 passes the form's own check and reaches the server, which refuses it.
        type(lv_add, R.id.til_amount, "0");
        menu(lv_form, R.id.til_reason, R.id.menu_save);
        confirm();
        // The server's refusal is shown and leaves the form as it was.
        assertEquals("Enter a valid amount", ShadowToast.getTextOfLatestToast());
        assertEquals("Electricity", text(lv_add, R.id.til_reason));
        type(lv_add, R.id.til_amount, "2500");
        menu(lv_form, R.id.til_reason, R.id.menu_save);
        confirm();
        assertTrue(lv_add.isFinishing());

        // The edit screen is opened with the ID of the expense just saved, so the amount typed
        // below replaces the 2500 in that same last row.
        activity_child lv_edit = child("Type", "ExpenseList", "Action", "Update", "ID", last("expenses").getString("ID"));
        assertEquals("Power Board", text(lv_edit, R.id.til_paid_to));
        type(lv_edit, R.id.til_amount, "2700");
        menu(find(lv_edit.getSupportFragmentManager(), AddExpenseFragment.class), R.id.til_reason, R.id.menu_save);
        confirm();
        assertEquals("2700", last("expenses").getString("amount"));
    }

    @Test
    public void incomeIsAddedAndFetchedForEditing() throws Exception {
        startApp();
        activity_child lv_add = child("Type", "IncomeList", "Action", "Add");
        type(lv_add, R.id.til_reason, "Locker rent");
        type(lv_add, R.id.til_amount, "800");
        type(lv_add, R.id.til_received_from, "Ravi Kumar");
        type(lv_add, R.id.til_received_by, "Club Admin");
        menu(find(lv_add.getSupportFragmentManager(), AddIncomeFragment.class), R.id.til_reason, R.id.menu_save);
        confirm();
        // Income rows are reloaded by ID in the same way, and the amount comes back as the string
        // 800.
        activity_child lv_edit = child("Type", "IncomeList", "Action", "Update", "ID", last("incomes").getString("ID"));
        assertEquals("Ravi Kumar", text(lv_edit, R.id.til_received_from));
        assertEquals("800", text(lv_edit, R.id.til_amount));
    }

    /**
     * Opens the picker by clicking the field's EditText, sets the year, zero-based month and day
     * on the dialog, presses its positive button and then settles, as a user would.
     */
    static void pick(android.app.Activity screen, int field, int year, int month, int day) {
        ((TextInputLayout) screen.findViewById(field)).getEditText().performClick();
        DatePickerDialog lv_picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        lv_picker.updateDate(year, month, day);
        lv_picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    @Test
    public void salaryIsPaidForAPeriodAndEditedWithItsEmployee() throws Exception {
        startApp();
        activity_child lv_add = child("Type", "SalaryList", "Action", "Add");
        ((Spinner) lv_add.findViewById(R.id.sp_employee_code)).setSelection(1);
        // Position 1 of the employee spinner is the employee with code EMP2, as the stored row and
        // the edit spinner show later. Month 10 is November in Calendar's zero-based months, so
        // the stored to-date shows month 11.
        pick(lv_add, R.id.til_from_date, 2026, 10, 1);
        // The end of the period cannot be picked before its start.
        ((TextInputLayout) lv_add.findViewById(R.id.til_to_date)).getEditText().performClick();
        DatePickerDialog lv_to = (DatePickerDialog) ShadowDialog.getLatestDialog();
        java.util.Calendar lv_start = java.util.Calendar.getInstance();
        // The to-date picker's minimum is the chosen from-date, read back through a Calendar as
        // day 1 and month 10.
        lv_start.setTimeInMillis(lv_to.getDatePicker().getMinDate());
        assertEquals(1, lv_start.get(java.util.Calendar.DAY_OF_MONTH));
        assertEquals(10, lv_start.get(java.util.Calendar.MONTH));
        lv_to.updateDate(2026, 10, 30);
        lv_to.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        type(lv_add, R.id.til_amount, "15000");
        // Saved from the menu while no field has the focus.
        find(lv_add.getSupportFragmentManager(), AddSalaryFragment.class).onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(R.id.menu_save));
        // After confirm, the newest salary row holds the employee code and the to-date as
        // day-month-year text.
        confirm();
        JSONObject lv_salary = last("salaries");
        assertEquals("EMP2", lv_salary.getString("code"));
        assertEquals("30-11-2026", lv_salary.getString("todate"));

        activity_child lv_edit = child("Type", "SalaryList", "Action", "Update", "ID", lv_salary.getString("ID"));
        // gv_progress is read straight from the fragment to check that no progress dialog is still
        // showing once the edit form has loaded.
        Dialog lv_progress = find(lv_edit.getSupportFragmentManager(), AddSalaryFragment.class).gv_progress;
        assertFalse(lv_progress.isShowing());
        // The employee spinner shows name and code for the stored EMP2, and the to-date field is
        // visible for the edit.
        assertEquals("Suresh Nair - EMP2", ((Spinner) lv_edit.findViewById(R.id.sp_employee_code)).getSelectedItem());
        assertEquals(View.VISIBLE, lv_edit.findViewById(R.id.til_to_date).getVisibility());
        assertEquals("15000", text(lv_edit, R.id.til_amount));
    }
}
