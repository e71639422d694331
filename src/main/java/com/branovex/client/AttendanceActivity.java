/*
 * Runs a keypad screen that records attendance by member code. The digit buttons build a code of
 * up to five digits with no leading zero. OK stores the punch locally through DatabaseOperations.
 * If the connectivity receiver last reported a connection, the punch is then sent to the server
 * through JSON_DATA; otherwise the local member data is checked and a toast and sound greet or
 * warn the member. Server replies reach getArray, which either marks the stored punch as uploaded
 * or falls back to the same local check and starts attendance_service. The receiver is registered
 * in onResume and removed in onPause, and its state also sets the zero button's colour.
 */
package com.branovex.client;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.branovex.client.Library.DatabaseOperations;
import com.branovex.client.Library.JSON_DATA;
import com.branovex.client.Library.attendance_service;
import com.branovex.client.util.JSONParser;
import com.branovex.client.util.notification_generator;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AttendanceActivity extends Activity implements JSONParser {
    Button bt_one, bt_two, bt_three, bt_four, bt_five, bt_six, bt_seven, bt_eight, bt_nine, bt_zero, bt_ok, bt_back;
    EditText et_screen;
    ImageButton ib_back;

    /**
     * gv_dop handles the local attendance data: it stores punches, looks up member rows and marks
     * punches as uploaded.
     */
    DatabaseOperations gv_dop;

    ProgressDialog pDialog;
    ProgressDialog PDialog;
    /**
     * The same object is reused for every punch, and each send overwrites its keys with the
     * current values.
     */
    JSONObject jo_send = new JSONObject();
    JSONArray ja_receive = new JSONArray();
    JSON_DATA gv_conn;
    /**
     * code holds the latest punched code without leading zeros. The fallback lookup in getArray
     * reads it as well.
     */
    String code;

    /**
     * gv_att_id is the local row id that getArray marks as uploaded.
     */
    String gv_att_id;
    // Each sound's player is released once it has played.
    final MediaPlayer.OnCompletionListener gv_release = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            mp.release();
        }
    };

    SharedPreferences gv_prefs;

    /**
     * Both are read once in onCreate from the login preferences, default to "0" and are sent with
     * every punch.
     */
    String aid, branch_code;

    /**
     * The receiver is registered only when not already registered. onPause clears both the flag
     * and the receiver, so each resume creates a fresh one.
     */
    @Override
    protected void onResume() {
        if (!mIsReceiverRegistered) {
            if (mReceiver == null)
                mReceiver = new myBroadCastReceiver();
            registerReceiver(mReceiver, new IntentFilter(
                    ConnectivityManager.CONNECTIVITY_ACTION));
            mIsReceiverRegistered = true;
        }

        super.onResume();
    }

    boolean mIsReceiverRegistered = false;

    /**
     * Because this starts false, punches take the offline path until the receiver first reports a
     * connection.
     */
    boolean isInternetConnected = false;

    myBroadCastReceiver mReceiver = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attendance);
        variable_initialize();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        aid = gv_prefs.getString("AID", "0");
        branch_code = gv_prefs.getString("Branch", "0");

        // The field is disabled so the system keyboard never opens; only the on-screen buttons
        // change it.
        et_screen.clearFocus();
        et_screen.setEnabled(false);

        // Each digit button appends its digit only while maxlength allows another one.
        bt_one.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (maxlength()) {
                    et_screen.setText(et_screen.getText().toString() + "1");
                }
            }
        });
        bt_two.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (maxlength()) {
                    et_screen.setText(et_screen.getText().toString() + "2");
                }
            }
        });
        bt_three.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (maxlength()) {
                    et_screen.setText(et_screen.getText().toString() + "3");
                }
            }
        });
        bt_four.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (maxlength()) {
                    et_screen.setText(et_screen.getText().toString() + "4");
                }
            }
        });
        bt_five.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (maxlength()) {
                    et_screen.setText(et_screen.getText().toString() + "5");
                }
            }
        });
        bt_six.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (maxlength()) {
                    et_screen.setText(et_screen.getText().toString() + "6");
                }
            }
        });
        bt_seven.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (maxlength()) {
                    et_screen.setText(et_screen.getText().toString() + "7");
                }
            }
        });
        bt_eight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (maxlength()) {
                    et_screen.setText(et_screen.getText().toString() + "8");
                }
            }
        });
        bt_nine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (maxlength()) {
                    et_screen.setText(et_screen.getText().toString() + "9");
                }
            }
        });
        bt_zero.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Zero is refused on an empty screen, so a code never starts with zero.
                if (maxlength() && (et_screen.getText().length() != 0)) {
                    et_screen.setText(et_screen.getText().toString() + "0");
                }
            }
        });
        bt_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // An empty screen only shows a prompt; in either case the screen is cleared below.
                if (et_screen.getText().toString().length() != 0) {

                    // Parsing drops leading zeros, so text "0042" would become code "42".
                    code = "" + Integer.parseInt(et_screen.getText().toString());

                    // onClick already runs on the UI thread, so runOnUiThread runs this block at
                    // once, before the screen is cleared below.
                    runOnUiThread(new Runnable() {
                        public void run() {

                            // The local row id is kept so getArray can mark this punch as
                            // uploaded.
                            gv_att_id = gv_dop.put_attendance_pin(gv_dop, code);
                            if (isInternetConnected == true) {
                                gv_conn = new JSON_DATA(AttendanceActivity.this);
                                // Each reply marks its own punch, though a later punch has
                                // overwritten gv_att_id by the time it arrives.
                                final String lv_att_id = gv_att_id;
                                gv_conn.delegate = new JSONParser() {
                                    @Override
                                    public void getArray(JSONArray ja_receive) {
                                        gv_att_id = lv_att_id;
                                        AttendanceActivity.this.getArray(ja_receive);
                                    }
                                };

                                try {
                                    // random and notify_data are fixed when the activity is
                                    // created, so every punch from this screen sends the same
                                    // pair.
                                    jo_send.put("Random", "" + random);
                                    jo_send.put("notify_type", "" + notify_data);
                                    jo_send.put("AID", aid);
                                    jo_send.put("Type", "Attendance_Punch");
                                    jo_send.put("Code", code);
                                    jo_send.put("Branch", branch_code);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                gv_conn.execute(jo_send);
                            } else {
                                // In the offline check, column 1 of the row is read as a
                                // yyyy-MM-dd end date and column 2 as the member's name. When
                                // there is no row, a plain thank-you plays.
                                Cursor lv_cursor = gv_dop.check_attendance_data(gv_dop, code);

                                Log.e("AttendanceActivity", "" + lv_cursor.getCount());
                                if (lv_cursor.moveToFirst()) {
                                    try {
                                        SimpleDateFormat lv_date_formatter;
                                        Date cur_date, to_date;
                                        lv_date_formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
                                        // Formatting and re-parsing today drops the time of day,
                                        // so dates are compared by calendar day. An end date equal
                                        // to today still counts as valid; only a today after the
                                        // end date counts as expired.
                                        cur_date = lv_date_formatter.parse(lv_date_formatter.format(Calendar.getInstance().getTime()));
                                        to_date = lv_date_formatter.parse(lv_cursor.getString(1));
                                        if (cur_date.compareTo(to_date) > 0) {
                                            Toast.makeText(getBaseContext(), lv_cursor.getString(2) + ", Membership Expired", Toast.LENGTH_LONG).show();
                                            MediaPlayer mp = MediaPlayer.create(getApplicationContext(), R.raw.notification);
                                            mp.start();
                                            mp.setOnCompletionListener(gv_release);
                                        } else {
                                            Toast.makeText(getBaseContext(), "Thank you, " + lv_cursor.getString(2), Toast.LENGTH_LONG).show();
                                            MediaPlayer mp = MediaPlayer.create(getApplicationContext(), R.raw.welcome);
                                            mp.start();
                                            mp.setOnCompletionListener(gv_release);
                                        }
                                    } catch (ParseException e) {
                                        // An end date that cannot be parsed is only logged, and no
                                        // toast or sound plays.
                                        e.printStackTrace();
                                    }
                                } else {
                                    Toast.makeText(getBaseContext(), "Thank You", Toast.LENGTH_LONG).show();
                                    MediaPlayer mp = MediaPlayer.create(getApplicationContext(), R.raw.welcome);
                                    mp.start();
                                    mp.setOnCompletionListener(gv_release);
                                }
                                lv_cursor.close();
                            }
                        }
                    });
                } else {
                    Toast.makeText(getBaseContext(), "Please Enter Your Roll No", Toast.LENGTH_SHORT).show();
                }
                // This runs after the block above, so the next code starts from an empty screen.
                et_screen.setText("");
            }
        });


        bt_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes the last digit, acting as a backspace.
                if (et_screen.getText().toString().length() != 0)
                    et_screen.setText(et_screen.getText().toString().substring(0, et_screen.getText().toString().length() - 1));
                else
                    et_screen.setText("");
            }
        });
    }


    /**
     * Field initializers run when the activity object is constructed, before onCreate, so these
     * values stay the same for the activity's lifetime. random is 1 to 100, or 0 only if
     * Math.random returns exactly 0.
     */
    int random = (int) Math.ceil(Math.random() * 100);
    notification_generator notify = new notification_generator();
    int notify_data = notify.notification(random);


    /**
     * Binds the keypad views, the database helper and the login preferences. onCreate reads the
     * preferences right afterwards, so this must run first.
     */
    private void variable_initialize() {
        bt_one = (Button) findViewById(R.id.bt_one);
        bt_two = (Button) findViewById(R.id.bt_two);
        bt_three = (Button) findViewById(R.id.bt_three);
        bt_four = (Button) findViewById(R.id.bt_four);
        bt_five = (Button) findViewById(R.id.bt_five);
        bt_six = (Button) findViewById(R.id.bt_six);
        bt_seven = (Button) findViewById(R.id.bt_seven);
        bt_eight = (Button) findViewById(R.id.bt_eight);
        bt_nine = (Button) findViewById(R.id.bt_nine);
        bt_zero = (Button) findViewById(R.id.bt_zero);
        bt_ok = (Button) findViewById(R.id.bt_ok);
        bt_back = (Button) findViewById(R.id.bt_back);
        et_screen = (EditText) findViewById(R.id.et_screen);

        gv_dop = new DatabaseOperations(this);

        gv_prefs = getSharedPreferences("client_waev_login", MODE_PRIVATE);

    }

    // Strips leading zeros and reports whether another digit may be entered
    public boolean maxlength() {
        boolean lv_flag = false;
        if (et_screen.getText().length() > 0) {
            // The text holds only digits, so parsing succeeds, and five digits fit easily in an
            // int.
            et_screen.setText("" + Integer.parseInt(et_screen.getText().toString()));
        }

        // Under five characters another digit is allowed, so codes reach at most five digits:
        // "1234" allows a fifth digit, but "12345" does not.
        if (et_screen.getText().length() < 5) {
            lv_flag = true;
        }
        return lv_flag;
    }

    /**
     * Back acts as a backspace while digits remain; only on an empty screen does it leave the
     * activity.
     */
    @Override
    public void onBackPressed() {
        if (et_screen.getText().toString().length() != 0)
            et_screen.setText(et_screen.getText().toString().substring(0, et_screen.getText().toString().length() - 1));
        else
            super.onBackPressed();

    }

    /**
     * Element 0 of the reply is a status. "0", "1" and "2" show element 1 with the notification,
     * welcome or undefined sound, and each marks the punch row as uploaded. Any other status gets
     * the same local check as the offline path in the OK handler, run on the latest code, and then
     * starts attendance_service.
     */
    @Override
    public void getArray(JSONArray ja_receive) {

        try {
            if (ja_receive.getString(0).equals("0")) {
                Toast.makeText(getBaseContext(), ja_receive.getString(1), Toast.LENGTH_LONG).show();
                MediaPlayer mp = MediaPlayer.create(getApplicationContext(), R.raw.notification);
                mp.start();
                mp.setOnCompletionListener(gv_release);
                gv_dop.update_attendance_is_upload(gv_dop, gv_att_id, "1");
            } else if (ja_receive.getString(0).equals("1")) {
                Toast.makeText(getBaseContext(), ja_receive.getString(1), Toast.LENGTH_LONG).show();
                MediaPlayer mp = MediaPlayer.create(getApplicationContext(), R.raw.welcome);
                mp.start();
                mp.setOnCompletionListener(gv_release);
                gv_dop.update_attendance_is_upload(gv_dop, gv_att_id, "1");
            } else if (ja_receive.getString(0).equals("2")) {
                Toast.makeText(getBaseContext(), ja_receive.getString(1), Toast.LENGTH_LONG).show();
                MediaPlayer mp = MediaPlayer.create(getApplicationContext(), R.raw.undefined);
                mp.start();
                mp.setOnCompletionListener(gv_release);
                gv_dop.update_attendance_is_upload(gv_dop, gv_att_id, "1");
            } else {

                Cursor lv_cursor = gv_dop.check_attendance_data(gv_dop, code);

                Log.e("AttendanceActivity", "" + lv_cursor.getCount());
                if (lv_cursor.moveToFirst()) {
                    try {
                        SimpleDateFormat lv_date_formatter;
                        Date cur_date, to_date;
                        lv_date_formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
                        cur_date = lv_date_formatter.parse(lv_date_formatter.format(Calendar.getInstance().getTime()));
                        to_date = lv_date_formatter.parse(lv_cursor.getString(1));
                        if (cur_date.compareTo(to_date) > 0) {
                            Toast.makeText(getBaseContext(), lv_cursor.getString(2) + ", Membership Expired", Toast.LENGTH_LONG).show();
                            MediaPlayer mp = MediaPlayer.create(getApplicationContext(), R.raw.notification);
                            mp.start();
                            mp.setOnCompletionListener(gv_release);
                        } else {
                            Toast.makeText(getBaseContext(), "Thank you, " + lv_cursor.getString(2), Toast.LENGTH_LONG).show();
                            MediaPlayer mp = MediaPlayer.create(getApplicationContext(), R.raw.welcome);
                            mp.start();
                            mp.setOnCompletionListener(gv_release);
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(getBaseContext(), "Thank You", Toast.LENGTH_LONG).show();
                    MediaPlayer mp = MediaPlayer.create(getApplicationContext(), R.raw.welcome);
                    mp.start();
                    mp.setOnCompletionListener(gv_release);
                }
                lv_cursor.close();

                // The service is started only on this fallback branch, where the punch was not
                // marked as uploaded.
                startService(new Intent(AttendanceActivity.this, attendance_service.class));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * This pairs with the registration in onResume; clearing the flag lets onResume register
     * again.
     */
    @Override
    protected void onPause() {
        if (mIsReceiverRegistered) {
            unregisterReceiver(mReceiver);
            mReceiver = null;
            mIsReceiverRegistered = false;
        }
        super.onPause();
    }

    /**
     * Turns the active network state into Connected or NotConnected for updateUI; having no active
     * network counts as disconnected.
     */
    public class myBroadCastReceiver extends BroadcastReceiver {
        myBroadCastReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            ConnectivityManager cm = (ConnectivityManager) context
                    .getSystemService(CONNECTIVITY_SERVICE);

            NetworkInfo netInfo = cm.getActiveNetworkInfo();
            if (netInfo != null && netInfo.isConnected()) {
                updateUI("Connected");
                Log.d("Internet Broadcast", "Connected");

            } else {
                updateUI("NotConnected");
                Log.d("Internet Broadcast", "DisConnected");
            }
        }
    }


    /**
     * Sets the flag the OK handler reads and shows it on the zero button: green when online, red
     * when offline. Any other string changes nothing.
     */
    private void updateUI(String pass) {
        if (pass.equals("Connected")) {
            isInternetConnected = true;
            bt_zero.setTextColor(Color.GREEN);
        } else if (pass.equals("NotConnected")) {
            isInternetConnected = false;
            bt_zero.setTextColor(Color.RED);
        }
    }
}
