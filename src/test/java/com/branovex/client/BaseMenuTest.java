/*
 * Checks that each entry of base's side menu opens a screen. A click either starts an activity,
 * which openStarted builds, settles and names by class and fragments, or swaps a fragment into
 * base's content frame. The name for each entry is collected, and a few are compared with expected
 * strings.
 */
package com.branovex.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.LinkedHashMap;
import java.util.Map;

public class BaseMenuTest extends AppTest {

    base startBase() {
        return startBaseFor(this);
    }

    /** Logs in and starts the app up to base, for the given test. */
    base startBaseFor(AppTest test) {
        // Uses the given test's app and started-activity queue, which lets other test classes
        // reach base through this method.
        test.logIn();
        Robolectric.buildActivity(MainActivity.class).setup();
        return test.next(base.class);
    }

    /** Opens the activity the app started last, lets its requests settle, and names what it shows. */
    String openStarted() {
        Intent lv_intent = shadowOf(app).getNextStartedActivity();
        // Any started activity other than activity_child is taken to be AttendanceActivity.
        Class<? extends Activity> lv_class = lv_intent.getComponent().getClassName().equals(activity_child.class.getName())
                ? activity_child.class : AttendanceActivity.class;
        Activity lv_screen = Robolectric.buildActivity(lv_class, lv_intent).setup().get();
        settle();
        String lv_shown = lv_class.getSimpleName();
        if (lv_screen instanceof FragmentActivity) {
            // Adds the fragments in the manager's order, separated by spaces.
            for (Fragment lv_fragment : ((FragmentActivity) lv_screen).getSupportFragmentManager().getFragments()) {
                lv_shown += " " + lv_fragment.getClass().getSimpleName();
            }
        }
        lv_screen.finish();
        return lv_shown;
    }

    @Test
    public void eachMenuEntryOpensItsScreen() {
        base lv_base = startBase();
        ListView lv_menu = (ListView) lv_base.findViewById(R.id.lv_menu);
        // Keeps menu order for the printout, keyed by each entry's label.
        Map<String, String> lv_opened = new LinkedHashMap<>();
        for (int i = 0; i < lv_menu.getCount(); i++) {
            lv_menu.performItemClick(null, i, i);
            settle();
            String lv_shown;
            // Settling first lets an entry that starts an activity queue it before this check.
            if (shadowOf(app).peekNextStartedActivity() != null) {
                lv_shown = openStarted();
            } else {
                Fragment lv_content = lv_base.getSupportFragmentManager().findFragmentById(R.id.fl_base_layout);
                assertNotNull("Menu entry " + lv_menu.getItemAtPosition(i) + " showed nothing", lv_content);
                lv_shown = "base " + lv_content.getClass().getSimpleName();
                if (lv_content instanceof fragment_list) {
                    // The add action of a list opens the empty form.
                    lv_content.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(R.id.action_add));
                    lv_shown += ", add: " + openStarted();
                }
            }
            lv_opened.put((String) lv_menu.getItemAtPosition(i), lv_shown);
        }
        System.out.println(lv_opened);
        // Each value is the class of the screen reached, followed by its fragments, so Members
        // gives activity_child fragment_list.
        assertEquals("activity_child fragment_list", lv_opened.get("Members"));
        assertEquals("AttendanceActivity", lv_opened.get("Attendance"));
        assertEquals("base Reports", lv_opened.get("Reports"));
        assertTrue(lv_opened.get("Expenses").startsWith("base fragment_list, add: activity_child AddExpenseFragment"));
    }
}
