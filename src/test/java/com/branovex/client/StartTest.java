/*
 * Covers start-up and the attendance keypad. MainActivity sends the user to login, to base after
 * login, or to AttendanceActivity when the server is down, and login shows field errors or the
 * server's refusal. Punches are sent online when there is a network, and otherwise kept in the
 * phone's table that DatabaseOperations reads, until attendance_service uploads them. The helpers
 * startLoggedOut, typeLogin, punch, getIdOfDigit and pendingPunches feed these steps.
 * pendingPunches counts the local punches still waiting for upload.
 */
package com.branovex.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.branovex.client.Library.DatabaseOperations;
import com.branovex.client.Library.attendance_service;
import com.branovex.server.ClubServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

public class StartTest extends AppTest {

    /**
     * Used without logIn(), so the first screen MainActivity starts is expected to be login.
     */
    login startLoggedOut() {
        Robolectric.buildActivity(MainActivity.class).setup();
        return next(login.class);
    }

    /**
     * Fills both fields and presses login each time, so one screen can take several attempts, as
     * the refusal test shows.
     */
    void typeLogin(login screen, String user, String password) {
        ((EditText) screen.findViewById(R.id.et_username)).setText(user);
        ((EditText) screen.findViewById(R.id.et_password)).setText(password);
        screen.findViewById(R.id.bt_login).performClick();
    }

    @Test
    public void seededUserLogsInAndBaseShowsTheServersMenuAndBranches() {
        // READ_SMS is denied up front so that MainActivity, started again after the login, asks
        // for it. The assertion below checks that request before base is taken.
        shadowOf(app).denyPermissions(android.Manifest.permission.READ_SMS);
        typeLogin(startLoggedOut(), "admin", "club@123");
        MainActivity lv_main = next(MainActivity.class);
        assertEquals(android.Manifest.permission.READ_SMS, shadowOf(lv_main).getLastRequestedPermission().requestedPermissions[0]);
        base lv_base = next(base.class);
        assertEquals("Club Admin", ((TextView) lv_base.findViewById(R.id.tv_username)).getText().toString());
        assertEquals("Members", ((ListView) lv_base.findViewById(R.id.lv_menu)).getAdapter().getItem(0));
        assertEquals("Main Branch", ((Spinner) lv_base.findViewById(R.id.sp_branch)).getSelectedItem());
        // The AID from the server's login reply ["1", AID, Branch] is kept in the
        // client_waev_login preferences. The seeded admin gives "1".
        assertEquals("1", app.getSharedPreferences("client_waev_login", Context.MODE_PRIVATE).getString("AID", ""));
    }

    @Test
    public void wrongPasswordShowsTheServersRefusalAndEmptyFieldsAreRefused() {
        login lv_login = startLoggedOut();
        // An empty user name is refused on the field itself, before any request is made.
        typeLogin(lv_login, "", "x");
        assertEquals("Enter User Name", ((EditText) lv_login.findViewById(R.id.et_username)).getError().toString());
        typeLogin(lv_login, "admin", "wrong");
        // The refusal toast appears only once the server has answered, so the test polls for it.
        // The toast text is the second element of the server's ["0", message] reply.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Invalid User Name or Password", ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(app).peekNextStartedActivity() == null);
    }

    @Test
    public void serverDownOpensAttendance() {
        // logIn() first, so that MainActivity has a login to go on. With the server stopped, it
        // must start AttendanceActivity instead of base.
        logIn();
        ClubServer.stop();
        Robolectric.buildActivity(MainActivity.class).setup();
        next(AttendanceActivity.class);
    }

    AttendanceActivity punch(String code) {
        AttendanceActivity lv_screen = Robolectric.buildActivity(AttendanceActivity.class).setup().get();
        // As Android sends it: with the network's state, disconnected when there is no network.
        NetworkInfo lv_network = ((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // The broadcast is built the way Android sends it. When no network is active, a
        // DISCONNECTED WIFI NetworkInfo is attached, so the screen's receiver always gets a
        // network state.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO,
                lv_network != null ? lv_network : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                        ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED)));
        waitFor(() -> true);
        // Each digit is tapped on the keypad, then OK sends the code. For "101", that is one,
        // zero, one.
        for (char c : code.toCharArray()) {
            lv_screen.findViewById(getIdOfDigit(c)).performClick();
        }
        lv_screen.findViewById(R.id.bt_ok).performClick();
        return lv_screen;
    }

    int getIdOfDigit(char c) {
        // The index is the character minus '0', so '7' gives 7 and R.id.bt_seven. Any non-digit
        // falls outside the ten-element array and throws.
        return new int[]{R.id.bt_zero, R.id.bt_one, R.id.bt_two, R.id.bt_three, R.id.bt_four,
                R.id.bt_five, R.id.bt_six, R.id.bt_seven, R.id.bt_eight, R.id.bt_nine}[c - '0'];
    }

    int pendingPunches() {
        DatabaseOperations lv_dop = new DatabaseOperations(app);
        // Counts the rows getAttendance returns for "" and true, which these tests treat as the
        // punches not yet uploaded. The cursor is closed before returning.
        Cursor lv_cursor = lv_dop.getAttendance(lv_dop, "", true);
        int lv_count = lv_cursor.getCount();
        lv_cursor.close();
        return lv_count;
    }

    @Test
    public void onlinePunchIsWelcomedAndMarkedUploaded() {
        logIn();
        punch("101");
        waitFor(() -> "Welcome, Ravi Kumar".equals(ShadowToast.getTextOfLatestToast()));
        // An accepted online punch leaves no pending local row, and the server's attendance table
        // gains one row.
        assertEquals(0, pendingPunches());
        assertEquals(1, ClubServer.table("attendance").length());
    }

    @Test
    public void offlinePunchChecksSyncedMembersThenServiceUploads() {
        logIn();
        // The member sync runs first, because the offline check reads members from the phone's
        // table. The server sends [code, name, ToDate] for each branch member of kind M, and the
        // test waits until code 102 is stored locally.
        Robolectric.buildService(Sync_Member.class).create().startCommand(0, 1);
        waitFor(() -> {
            DatabaseOperations lv_dop = new DatabaseOperations(app);
            return lv_dop.check_attendance_data(lv_dop, "102").getCount() == 1;
        });
        ConnectivityManager lv_cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo lv_online = lv_cm.getActiveNetworkInfo();
        // Clearing the active network makes the next punches go through the offline path.
        shadowOf(lv_cm).setActiveNetworkInfo(null);
        punch("102");
        assertEquals("Anita Rao, Membership Expired", ShadowToast.getTextOfLatestToast());
        punch("101");
        assertEquals("Thank you, Ravi Kumar", ShadowToast.getTextOfLatestToast());
        // Both punches are kept for upload, the expired one included, so the count is 2.
        assertEquals(2, pendingPunches());

        shadowOf(lv_cm).setActiveNetworkInfo(lv_online);
        // With the network back, the service uploads the two rows. The server answers with their
        // local ids, which clears them locally and leaves 2 rows on the server.
        Robolectric.buildService(attendance_service.class).create().startCommand(0, 1);
        waitFor(() -> pendingPunches() == 0);
        assertEquals(2, ClubServer.table("attendance").length());
    }
}
