/*
 * Drives the parts of the app that Android starts, against the stub server: push registration and
 * messages, lead SMS from the receiver and from an inbox scan, and the connectivity receiver with
 * the attendance retry. Services are run by hand with Robolectric's controllers after the app has
 * queued them, and pdu and pack build a raw SMS so the real receiver parses it.
 */
package com.branovex.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.branovex.client.Library.DatabaseOperations;
import com.branovex.client.Library.boot_broadcast_receiver;
import com.branovex.client.Library.just_dial_service;
import com.branovex.client.Library.sync_jd_service;
import com.branovex.server.ClubServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.ByteArrayOutputStream;

/** The parts Android starts: push registration and notifications, SMS enquiry leads, the connectivity receiver. */
public class BackgroundTest extends AppTest {
    /**
     * The name and mobile checked after the upload come from this text, which the Inbox provider
     * also returns.
     */
    static final String LEAD = "Enquiry from Suresh Babu (9845098450) for Gym near Indiranagar";

    @Test
    public void baseRegistersForPushAndTheServerRefreshesTheLocalTables() throws Exception {
        startApp();
        new BaseMenuTest().startBaseFor(this);
        boolean lv_started = false;
        // Drains every queued service so the registration service counts wherever it sits, and
        // leaves the queue empty.
        for (Intent lv_service; (lv_service = shadowOf(app).getNextStartedService()) != null; ) {
            lv_started |= lv_service.getComponent().getClassName().equals(RegistrationIntentService.class.getName());
        }
        assertTrue(lv_started);
        RegistrationIntentService lv_service = Robolectric.buildService(RegistrationIntentService.class).create().get();
        lv_service.onHandleIntent(new Intent(app, RegistrationIntentService.class));
        settle();
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean(QuickstartPreferences.SENT_TOKEN_TO_SERVER, false));
        DatabaseOperations lv_dop = new DatabaseOperations(app);
        assertEquals(3, lv_dop.getInformationNT(lv_dop).getCount());
        // optString with a null default returns null when the key is absent, so this checks that
        // the first user got a token.
        assertNotNull(ClubServer.table("users").getJSONObject(0).optString("Token", null));
    }

    Notification push(String message) {
        Intent lv_push = new Intent(app, MyGcmListenerService.class).putExtra("from", "/topics/global").putExtra("msg", message).putExtra("type", "Message");
        Robolectric.buildService(MyGcmListenerService.class, lv_push).create().startCommand(0, 1);
        // Both pushes are read from id 110, so the test expects the second to replace the first
        // with the running count.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(110);
    }

    @Test
    public void pushMessagesAreCountedAndTheirTapResetsTheCount() {
        startApp();
        push("Ravi renewed his package");
        Notification lv_note = push("Anita's follow-up is due");
        assertEquals("2 new notifications", lv_note.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent lv_tap = shadowOf(lv_note.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), lv_tap.getComponent().getClassName());
        // Opening MainActivity from the tap intent resets the count, so the next push is counted
        // alone and worded in the singular.
        Robolectric.buildActivity(MainActivity.class, lv_tap).setup();
        assertEquals("1 new notification", push("New enquiry").extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    /** An SMS-DELIVER PDU from an alphanumeric sender, in GSM 7-bit. */
    static byte[] pdu(String sender, String text) {
        ByteArrayOutputStream lv_pdu = new ByteArrayOutputStream();
        byte[] lv_address = pack(sender);
        lv_pdu.write(0);
        lv_pdu.write(4);
        // Address length in semi-octets of the packed sender: a 9-character name is 63 bits, (63 +
        // 3) / 4 = 16 semi-octets, matching the 8 bytes pack returns.
        lv_pdu.write((sender.length() * 7 + 3) / 4);
        lv_pdu.write(0xD0);
        lv_pdu.write(lv_address, 0, lv_address.length);
        lv_pdu.write(0);
        lv_pdu.write(0);
        lv_pdu.write(new byte[]{0x62, 0x21, (byte) 0x81, 0x21, 0x00, 0x00, 0x00}, 0, 7);
        byte[] lv_text = pack(text);
        // The length written is the count of 7-bit characters, not of packed bytes, and it must
        // fit in one byte.
        lv_pdu.write(text.length());
        lv_pdu.write(lv_text, 0, lv_text.length);
        return lv_pdu.toByteArray();
    }

    static byte[] pack(String text) {
        // Rounds 7 bits per character up to whole bytes: 10 characters take 70 bits, so 9 bytes.
        byte[] lv_packed = new byte[(text.length() * 7 + 7) / 8];
        for (int i = 0; i < text.length(); i++) {
            int lv_bit = i * 7;
            lv_packed[lv_bit / 8] |= (byte) (text.charAt(i) << (lv_bit % 8));
            // A character starting at bit offset 0 or 1 fits its 7 bits in one byte; from offset 2
            // on it spills: character 2 starts at bit 14, puts its low 2 bits in byte 1 and its
            // top 5 bits, shifted right by 2, in byte 2.
            if (lv_bit % 8 > 1) lv_packed[lv_bit / 8 + 1] |= (byte) (text.charAt(i) >> (8 - lv_bit % 8));
        }
        return lv_packed;
    }

    void runStarted(Class<? extends android.app.Service> type) {
        // Services queued ahead of the wanted type are dropped unrun, so callers must ask for
        // services in the order they were started.
        Intent lv_intent = shadowOf(app).getNextStartedService();
        while (lv_intent != null && !lv_intent.getComponent().getClassName().equals(type.getName())) lv_intent = shadowOf(app).getNextStartedService();
        assertNotNull(type.getSimpleName() + " was not started", lv_intent);
        Robolectric.buildService(type, lv_intent).create().startCommand(0, 1);
        settle();
    }

    @Test
    public void aLeadSmsIsStoredUploadedAndBecomesAnEnquiry() throws Exception {
        startApp();
        app.getSharedPreferences("client_waev_login", Context.MODE_PRIVATE).edit().putString("JustDl_Flag", "1").commit();
        // The receiver gets a real PDU array under pdus, so it decodes the sender and the text
        // itself.
        new SmsBroadcastReceiver().onReceive(app, new Intent("android.provider.Telephony.SMS_RECEIVED")
                .putExtra("pdus", new Object[]{pdu("VM-JustDl", LEAD)}));
        // This order matters, since runStarted drops every service queued ahead of the one it
        // looks for.
        runStarted(sync_jd_service.class);
        runStarted(just_dial_service.class);
        org.json.JSONObject lv_enquiry = ClubServer.table("members").getJSONObject(ClubServer.table("members").length() - 1);
        assertEquals("9845098450", lv_enquiry.getString("Mobile"));
        assertEquals("Suresh Babu", lv_enquiry.getString("Name"));
        assertEquals("JustDial", lv_enquiry.getString("source"));
        DatabaseOperations lv_dop = new DatabaseOperations(app);
        // The same query reads two after the inbox scan, where just_dial_service is never run;
        // here it reads zero after the upload.
        assertEquals(0, lv_dop.get_msg_just_dial(lv_dop, true).getCount());
    }

    /** The phone's SMS inbox, holding lead messages. */
    public static class Inbox extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
            // The rows are fixed values in a fixed order, so the query must ask for six columns in
            // the order the scan expects; MatrixCursor rejects a row whose length differs from the
            // column count.
            MatrixCursor lv_rows = new MatrixCursor(columns);
            lv_rows.addRow(new Object[]{1, "VM-JustDl", 0, LEAD, 1766000000000L, 1});
            lv_rows.addRow(new Object[]{2, "VM-JustDl", 0, "Enquiry from Meera (9845011111) for Yoga", 1766100000000L, 1});
            return lv_rows;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String where, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String where, String[] args) {
            return 0;
        }
    }

    @Test
    public void theInboxScanStoresEachOldLeadOnce() {
        startApp();
        // Registered under the sms authority so the scan's content queries reach Inbox.
        ShadowContentResolver.registerProviderInternal("sms", Robolectric.setupContentProvider(Inbox.class));
        // Scanning twice and finding two stored leads, not four, shows that a repeat scan adds
        // nothing.
        for (int i = 0; i < 2; i++) {
            Robolectric.buildService(sync_jd_service.class, new Intent(app, sync_jd_service.class).putExtra("Type", "Sync")).create().startCommand(0, 1);
            // Each scan starts a service that is taken off the queue without running, so only the
            // stored messages are counted.
            waitFor(() -> shadowOf(app).peekNextStartedService() != null);
            shadowOf(app).getNextStartedService();
        }
        DatabaseOperations lv_dop = new DatabaseOperations(app);
        assertEquals(2, lv_dop.get_msg_just_dial(lv_dop, true).getCount());
    }

    @Test
    public void connectivityBackStartsThePendingUploads() throws Exception {
        startApp();
        ConnectivityManager lv_cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        new boot_broadcast_receiver().onReceive(app, new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, lv_cm.getActiveNetworkInfo()));
        assertEquals(com.branovex.client.Library.attendance_service.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(just_dial_service.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // A broadcast without the network's state is taken as no connection.
        new boot_broadcast_receiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals("NotConnected", app.getSharedPreferences("client_waev_login", Context.MODE_PRIVATE).getString("Internet", ""));
        // An upload that found no server retries in 30 s, but not once the service has stopped.
        DatabaseOperations lv_dop = new DatabaseOperations(app);
        // A pending attendance record is put in before the server is stopped, so the first upload
        // fails.
        lv_dop.put_attendance_pin(lv_dop, "101");
        ClubServer.stop();
        org.robolectric.android.controller.ServiceController<com.branovex.client.Library.attendance_service> lv_service =
                Robolectric.buildService(com.branovex.client.Library.attendance_service.class).create().startCommand(0, 1);
        settle();
        lv_service.destroy();
        ClubServer.start(app.getString(R.string.server_url));
        // Idling 31 s passes the 30 s retry delay, and the server is back, so a retry would get
        // through.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(31));
        settle();
        assertEquals(1, lv_dop.getAttendance(lv_dop, "", true).getCount());
    }
}
