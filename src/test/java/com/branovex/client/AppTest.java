package com.branovex.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.branovex.server.ClubServer;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

/** Starts the stub server with its seed data before each test and follows the app's screens. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected Application app;

    @Before
    public void startServer() throws Exception {
        app = RuntimeEnvironment.getApplication();
        ClubServer.start(app.getString(R.string.server_url));
        // The phone has let the app read its SMS; the start asks for it otherwise.
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_SMS);
        // The sounds are real files, but Robolectric's player plays a source only when told of it.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
    }

    /** Runs the main looper until the condition holds, while replies arrive from the server. */
    public static void waitFor(BooleanSupplier condition) {
        long lv_end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < lv_end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("Timed out waiting");
    }

    /** Runs the main looper until no request is on its way and every reply has been handled. */
    public static void settle() {
        ThreadPoolExecutor lv_pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        long lv_end = System.currentTimeMillis() + 15000;
        for (int lv_quiet = 0; lv_quiet < 3 && System.currentTimeMillis() < lv_end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            lv_quiet = lv_pool.getActiveCount() == 0 && lv_pool.getQueue().isEmpty() ? lv_quiet + 1 : 0;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Waits for the next activity the app starts, checks its class and brings it up. */
    public <T extends Activity> T next(Class<T> type) {
        Intent lv_intent;
        // The system's permission screen, started without a component, is passed over.
        do {
            waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
            lv_intent = shadowOf(app).getNextStartedActivity();
        } while (lv_intent.getComponent() == null);
        assertEquals(type.getName(), lv_intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, lv_intent).setup().get();
    }

    activity_child child(String... extras) {
        Intent lv_intent = new Intent(app, activity_child.class);
        for (int i = 0; i < extras.length; i += 2) lv_intent.putExtra(extras[i], extras[i + 1]);
        activity_child lv_screen = Robolectric.buildActivity(activity_child.class, lv_intent).setup().get();
        settle();
        return lv_screen;
    }

    activity_child openNextChild() {
        Intent lv_intent = shadowOf(app).getNextStartedActivity();
        activity_child lv_screen = Robolectric.buildActivity(activity_child.class, lv_intent).setup().get();
        settle();
        return lv_screen;
    }

    @SuppressWarnings("unchecked")
    public static <T extends Fragment> T find(FragmentManager manager, Class<T> type) {
        if (manager.getFragments() == null) return null;
        for (Fragment lv_fragment : manager.getFragments()) {
            // The support library leaves a null where a fragment was removed.
            if (lv_fragment == null) continue;
            if (type.isInstance(lv_fragment)) return (T) lv_fragment;
            T lv_child = find(lv_fragment.getChildFragmentManager(), type);
            if (lv_child != null) return lv_child;
        }
        return null;
    }

    public static void type(android.app.Activity screen, int field, String text) {
        ((android.support.design.widget.TextInputLayout) screen.findViewById(field)).getEditText().setText(text);
    }

    public static String text(android.app.Activity screen, int field) {
        return ((TextInputLayout) screen.findViewById(field)).getEditText().getText().toString();
    }

    /** The record the server stored last in a table. */
    public static org.json.JSONObject last(String table) throws Exception {
        return com.branovex.server.ClubServer.table(table).getJSONObject(com.branovex.server.ClubServer.table(table).length() - 1);
    }

    public static String error(android.app.Activity screen, int field) {
        CharSequence lv_error = ((android.support.design.widget.TextInputLayout) screen.findViewById(field)).getError();
        return lv_error == null ? "" : lv_error.toString();
    }

    /** Presses a form's menu item as the user would, with the cursor in the given field. */
    public static void menu(Fragment form, int focused, int item) {
        View lv_field = form.getView().findViewById(focused);
        View lv_edit = lv_field instanceof TextInputLayout ? ((TextInputLayout) lv_field).getEditText() : lv_field;
        lv_edit.requestFocus();
        // Robolectric's activity tells the focus only when told of it.
        shadowOf(form.getActivity()).setCurrentFocus(lv_edit);
        form.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(item));
        settle();
    }

    /** Sends a request to the server as the app does, to set up the data a test starts from. */
    public org.json.JSONArray post(String request) throws Exception {
        java.net.HttpURLConnection lv_conn = (java.net.HttpURLConnection) new java.net.URL(app.getString(R.string.server_url)).openConnection();
        lv_conn.setDoOutput(true);
        lv_conn.getOutputStream().write(request.getBytes(java.nio.charset.StandardCharsets.UTF_8));
        return new org.json.JSONArray(new String(lv_conn.getInputStream().readAllBytes(), java.nio.charset.StandardCharsets.UTF_8));
    }

    public static String today(int plusDays) {
        return java.time.LocalDate.now().plusDays(plusDays).format(java.time.format.DateTimeFormatter.ofPattern("dd-MM-yyyy"));
    }

    /** Member 101's order of YOGA3M (3000) in batch 1 from today, with a first payment. */
    public void yogaOrder(String paid) throws Exception {
        String lv_cart = new org.json.JSONArray().put(new org.json.JSONObject().put("Pcode", "YOGA3M").put("PC", "Yoga")
                .put("Amount", "3000").put("Package_amnt", "3000").put("Frm_Date", today(0)).put("To_Date", today(90))
                .put("Batch_ID", "1").put("Discount", "0")).toString();
        String lv_payment = new org.json.JSONObject().put("Paid", paid).put("Pay_Date", today(0)).put("Pay_Mode", "Cash").toString();
        post(new org.json.JSONObject().put("Type", "Order").put("SubType", "Save").put("AID", "1").put("Branch", "1").put("Code", "101")
                .put("Emp", "1").put("Cart", lv_cart).put("Payment", lv_payment).toString());
    }

    /** Taps a view as a user can: only while it is on screen with a size. */
    public static void tap(View view) {
        org.junit.Assert.assertTrue("Not on screen", view.isShown() && view.getWidth() > 0 && view.getHeight() > 0);
        view.performClick();
        settle();
    }

    /** Presses the positive button of the dialog shown last. */
    public static void confirm() {
        press(ShadowDialog.getLatestDialog(), AlertDialog.BUTTON_POSITIVE);
    }

    /** Presses a button of an alert dialog of either kind the app uses. */
    public static void press(Dialog dialog, int button) {
        (dialog instanceof AlertDialog ? ((AlertDialog) dialog).getButton(button)
                : ((android.support.v7.app.AlertDialog) dialog).getButton(button)).performClick();
        settle();
    }

    /** Logs in and lets the app load its static data (the local tables) on its way to base. */
    public void startApp() {
        logIn();
        Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        shadowOf(app).getNextStartedActivity();
    }

    public void logIn() {
        app.getSharedPreferences("client_waev_login", Context.MODE_PRIVATE).edit()
                .putString("Login", "Yes").putString("AID", "1").putString("Branch", "1").commit();
    }
}
