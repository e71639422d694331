/*
 * Copies matching SMS messages from the device inbox into the local database, skipping any whose
 * body is already stored, and then starts just_dial_service. A "Sync" start scans the whole inbox
 * on a background task while a snackbar shows progress. A "Broadcast" start stores the single
 * message passed in its extras. Both paths pass the message to save_message through the shared
 * gv_body and gv_date fields, so each path holds the service's monitor while it sets and saves
 * them.
 */
package com.branovex.client.Library;

import android.app.Service;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.support.design.widget.Snackbar;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public class sync_jd_service extends Service {

    public static final String ACTION = "Action";
    public static final String SAVE = "Save";
    public static final String UPDATE = "Update";
    public static final String FETCH = "Fetch";
    public static final String SMS_BUNDLE = "pdus";

    JSON_DATA gv_conn;

    //  Shared Preference
    SharedPreferences gv_prefs;

    //  Objects Used

    Context gv_context;

    /**
     * save_message uses this; each start path creates a fresh instance before saving.
     */
    DatabaseOperations gv_dop;
    String gv_gender = "";
    String gv_name = "";
    String gv_mobile = "";
    String gv_category = "";
    String gv_location = "";
    String gv_doi = "";
    String gv_toi = "";
    String type = "";
    String gv_jd = "";
    String gv_body ="";
    String gv_date = "";
    boolean isInternetConnected = false; // System internet checks

    SnackbarWrapper snackbarWrapper;
    String aid, branch_code;

    @Override
    public IBinder onBind(Intent intent) {
        // Binding always fails, so the service is only used through startService.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A missing "Type", or no extras at all (as after a restart), means "Sync". Any other value
        // does nothing.
        switch (intent == null || intent.getExtras() == null ? "Sync" : intent.getExtras().getString("Type", "Sync")) {
            case "Sync":
                snackbarWrapper = SnackbarWrapper.make(getApplicationContext(),
                        "Starting Just Dial SMS Sync", Snackbar.LENGTH_INDEFINITE);
                snackbarWrapper.show();

                new SmsSyncTask().execute();
                break;
            case "Broadcast":
                gv_context = getBaseContext();
                // The inbox sync may be storing messages through the same fields on its own thread.
                synchronized (this) {
                    // The extras "Broadcast" and "Date" supply the body and date to store.
                    gv_dop = new DatabaseOperations(gv_context);
                    gv_body = intent.getExtras().getString("Broadcast");
                    gv_date = intent.getExtras().getString("Date");
                    Log.e("Sunc_JD", "gv_body: " + gv_body);
                    Log.e("Sync_JD", "gv_date: " + gv_date);

                    // The action string is only logged by save_message.
                    save_message("Save");
                }
                // This runs only after the message is stored, because save_message works
                // synchronously on this thread.
                gv_context.startService(new Intent(gv_context, just_dial_service.class));
                break;
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /*  Store the current message locally unless it is already saved */
    public void save_message(String Action) {
        // Duplicates are matched on the body alone, so a repeated body with a different date is
        // not stored again. The cursor is closed on both branches, and the string that
        // put_msg_just_dial returns is kept in gv_jd.
        Cursor lv_cursor = gv_dop.get_dup_msg_just_dial(gv_dop, gv_body);
        Log.e("Sync_jd", "Cursor");
        Log.e("cursor count", String.valueOf(lv_cursor.getCount()));
        if (lv_cursor.getCount() == 0) {
            lv_cursor.close();
            gv_dop.close();
            Log.e("cursor count", "else");
            gv_jd = gv_dop.put_msg_just_dial(gv_dop, gv_body, gv_date);
            gv_dop.close();
            Log.e("cursor count", "count is " + Action + "\nBody : " + gv_body + "\nDate : " + gv_date);

        } else {
            lv_cursor.close();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e("Sync_JD_Service", "Service Destroyed");
    }


    private class SmsSyncTask extends AsyncTask<Void, Integer, Void> {

        /**
         * Starts at 100, but sync_jd overwrites it with the inbox cursor's count before any
         * progress is published.
         */
        int total_count = 100;


        @Override
        protected void onProgressUpdate(Integer... values) {

            Log.e("Total Count", "" + total_count);
            // Runs on the main thread with the values (done, total). The total is at least 1,
            // because progress is only published from inside the row loop. For example, 3 of 12
            // gives 25.0, which is shown as "25% Syncing…".
            float percentage = ((float) values[0] / (float) values[1]) * 100;
            snackbarWrapper.updateSnackbar(values[0], ((int) percentage + "% Syncing JustDial SMS"), values[1]);
            super.onProgressUpdate(values);
        }

        void sync_jd() {
            gv_context = getBaseContext();
            gv_dop = new DatabaseOperations(gv_context);
            StringBuilder smsBuilder = new StringBuilder();
            try {
                Uri gv_uri = Uri.parse("content://sms/inbox");
                String[] reqCols = new String[]{"_id", "address", "person", "body", "date", "type"};
                ContentResolver cr = gv_context.getContentResolver();
                // Selects messages whose sender address contains either pattern, newest first by
                // the date column.
                String gv_where = "address LIKE '%JustDl%' OR address LIKE '%Justdl%'";
                Cursor cur = cr.query(gv_uri, reqCols, gv_where, null, "date desc");

                int lv_count = 0;
                total_count = cur.getCount();
                Log.e("Curr", " " + cur.getCount());
                if (cur.moveToFirst()) {
                    int id_Address = cur.getColumnIndex("_id");
                    int index_Address = cur.getColumnIndex("address");
                    int index_Person = cur.getColumnIndex("person");
                    int index_Body = cur.getColumnIndex("body");
                    int index_Date = cur.getColumnIndex("date");
                    int index_Type = cur.getColumnIndex("type");

                    Log.e("SmsReader", "addressint: " + cur.getString(index_Address));
                    do {
                        String addressid = cur.getString(id_Address);
                        Log.e("SmsReader", "addressid: " + addressid);
                        String address = cur.getString(index_Address);
                        Log.e("SmsReader", "address: " + address);
                        int person = cur.getInt(index_Person);
                        String smsBody = cur.getString(index_Body);
                        Log.e("SmsReader", smsBody);
                        // The date column holds epoch milliseconds. It is formatted at a fixed
                        // +05:30 offset as year, unpadded month and two-digit day. A message
                        // received at 20:00 UTC is therefore filed under the next day, because the
                        // offset puts it at 01:30.
                        Long timestamp = Long.valueOf(cur.getString(index_Date));
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTimeZone(TimeZone.getTimeZone("GMT+05:30"));
                        calendar.setTimeInMillis(timestamp);
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-dd", Locale.ENGLISH);
                        sdf.setTimeZone(calendar.getTimeZone());
                        String date = sdf.format(calendar.getTime());
                        // Publishes the number of rows saved so far, before this row is handled.
                        // Rows that are skipped never increase the count.
                        publishProgress(lv_count, total_count);
                        Log.e("Curr", " publishProgress" + cur.getCount());
                        // A broadcast on the main thread stores its message through the same fields.
                        synchronized (sync_jd_service.this) {
                            gv_body = smsBody;
                            gv_date = date;
                            Log.e("SmsReader", "date: " + gv_date);
                            // Rows with a null or empty body, or a null date, are skipped without
                            // being counted.
                            if (gv_body != null && gv_date != null && gv_body.length() > 0) {
                                // Save the message to the local database
                                save_message(lv_count + "");
                                lv_count = lv_count + 1;
                            }
                        }

                    } while (cur.moveToNext());

                    if (!cur.isClosed()) cur.close();
                    // stopSelf is called before onPostExecute, which still starts
                    // just_dial_service and updates the snackbar afterwards.
                    stopSelf();
                } else {
                    smsBuilder.append("no result!");
                    Log.e("SmsReader", "no result");
                    stopSelf();
                }
            } catch (SQLiteException ex) {

                // Only SQLiteException is caught here; the service stops, and onPostExecute still
                // runs because doInBackground returns normally.
                Log.d("SQLiteException", ex.getMessage());
                stopSelf();

            }
        }

        @Override
        protected Void doInBackground(Void... voids) {
            sync_jd();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Runs on the main thread after sync_jd returns, whether the scan found rows, found
            // none, or hit a SQLiteException.
            gv_context.startService(new Intent(gv_context, just_dial_service.class));
            snackbarWrapper.updateSnackbar(0, "Just Dial SMS Synced Successfully", 0);
            Handler handler = new Handler();
            // The completion message stays on screen for 3000 ms before the snackbar is dismissed.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    snackbarWrapper.dismiss();
                }
            }, 3000);
            super.onPostExecute(aVoid);
        }
    }

}
