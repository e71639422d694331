/*
 * Checks three helpers that the forms rely on, using the app instance inherited from AppTest. Auth
 * answers permission questions from rows stored through DatabaseOperations. TextFilter strips
 * typed text down to the allowed characters and a maximum length. CustomDatePicker limits its
 * dialog and writes the chosen day into a field. The date picker needs an Activity to show its
 * dialog, so picker builds one with Robolectric; the other checks run on the application context.
 */
package com.branovex.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.widget.EditText;

import com.branovex.client.Library.Auth;
import com.branovex.client.Library.CustomDatePicker;
import com.branovex.client.Library.DatabaseOperations;
import com.branovex.client.Library.TextFilter;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

/** The rules of the Library classes that the forms rest on. */
public class LibraryRulesTest extends AppTest {

    @Test
    public void authAnswersFromTheStoredRoleOfTheModule() throws Exception {
        DatabaseOperations lv_dop = new DatabaseOperations(app);
        // putauth gets the same DatabaseOperations as both receiver and first argument. Two rows
        // are stored, one with the characters 1010 and one with 1111. The asserts then expect
        // Attendance_List to grant the first and third of the four flags but refuse the second
        // alone, Order_List to grant the third and fourth, and New_Inquiry, which has no row, to
        // refuse.
        lv_dop.putauth(lv_dop, new JSONArray("[[1,\"1010\",\"1\"],[4,\"1111\",\"1\"]]"));
        assertTrue(Auth.isAuthorized(true, false, true, false, R.integer.Attendance_List, app));
        assertFalse(Auth.isAuthorized(false, true, false, false, R.integer.Attendance_List, app));
        assertTrue(Auth.isAuthorized(false, false, true, true, R.integer.Order_List, app));
        // No row for the module: nothing is allowed.
        assertFalse(Auth.isAuthorized(true, false, false, false, R.integer.New_Inquiry, app));
    }

    /**
     * Builds a bare EditText, attaches the filter with the given flags, length and extra
     * characters, and only then sets the text, so the returned field holds only what the filter
     * let through.
     */
    EditText typed(String text, boolean letters, boolean space, int max, boolean email, boolean digits, String extra) {
        EditText lv_et = new EditText(app);
        TextFilter.textfilter(lv_et, letters, space, max, email, digits, extra);
        lv_et.setText(text);
        return lv_et;
    }

    @Test
    public void textFilterKeepsOnlyTheAllowedCharactersUpToTheLength() {
        // Letters and spaces are allowed here. The digits and the exclamation mark are dropped,
        // which leaves the space that stood before 42 at the end, and trim removes it.
        assertEquals("Ravi Kumar", typed("Ravi Kumar 42!", true, true, 50, false, false, "").getText().toString().trim());
        // Without the space flag, the space between the two words is dropped as well.
        assertEquals("RaviKumar", typed("Ravi Kumar", true, false, 50, false, false, "").getText().toString());
        // A number field: no flag set, digits still pass.
        assertEquals("12345", typed("12a345678", false, false, 5, false, false, "").getText().toString());
        // With the digits flag and the extra characters ABC, the capitals A and B pass without the
        // letters flag. The lowercase c and the hyphen are dropped.
        assertEquals("AB12", typed("ABc12-", false, false, 10, false, true, "ABC").getText().toString());
        // The email flag keeps the dot and the at sign. isValidEmail then refuses an address that
        // has nothing after the at sign.
        assertEquals("ravi.k@club.in", typed("ravi.k@club.in", false, false, 50, true, false, "").getText().toString());
        assertTrue(TextFilter.isValidEmail("ravi.k@club.in"));
        assertFalse(TextFilter.isValidEmail("ravi.k@"));
    }

    /**
     * pastOnly and futureOnly go straight to dateListener, and its fifth argument stays false. The
     * result is the dialog that a click on the field opens.
     */
    DatePickerDialog picker(boolean pastOnly, boolean futureOnly) {
        Activity lv_activity = Robolectric.setupActivity(Activity.class);
        EditText lv_et = new EditText(lv_activity);
        new CustomDatePicker().dateListener(lv_et, lv_activity, pastOnly, futureOnly, false);
        // The click on the field is what shows the dialog, so ShadowDialog's latest dialog is the
        // one that dateListener opened.
        lv_et.performClick();
        return (DatePickerDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void datePickerLimitsAndWritesDayMonthYear() {
        long lv_now = System.currentTimeMillis();
        // A past-only picker must end at the present and a future-only picker must start there.
        // The one-minute window allows for the time between reading the clock here and inside the
        // picker.
        assertTrue(Math.abs(picker(true, false).getDatePicker().getMaxDate() - lv_now) < 60000);
        assertTrue(Math.abs(picker(false, true).getDatePicker().getMinDate() - lv_now) < 60000);

        EditText lv_et = new EditText(app);
        Calendar lv_day = Calendar.getInstance();
        lv_day.set(2026, Calendar.MARCH, 5);
        // updateDateLabel is called directly, without any dialog. The label is day-month-year with
        // a two-digit day and month, so March, which Calendar numbers 2, appears as 03.
        new CustomDatePicker().updateDateLabel(lv_et, lv_day, false, false, false, app);
        assertEquals("05-03-2026", lv_et.getText().toString());
    }
}
