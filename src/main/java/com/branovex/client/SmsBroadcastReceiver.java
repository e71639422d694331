package com.branovex.client;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.util.Log;

import com.branovex.client.Library.DatabaseOperations;
import com.branovex.client.Library.JSON_DATA;
import com.branovex.client.Library.sync_jd_service;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

/**
 * Collects the parts of each incoming SMS from senders whose address contains "Justdl" or
 * "JustDl", then hands the joined body to sync_jd_service.
 */
public class SmsBroadcastReceiver extends BroadcastReceiver {

    public static final String SMS_BUNDLE = "pdus";
    public static final String FETCH = "Fetch";
    public static final String SAVE = "Save";
    public static final String UPDATE = "Update";
    public static final String ACTION = "Action";
    Context gv_context;
    SharedPreferences gv_prefs;
    Intent gv_sync_jd;
    DatabaseOperations gv_dop;
    String type="";
    String gv_body="";
    String aid;
    JSON_DATA gv_conn;
    @Override
    public void onReceive(Context context, Intent intent) {
        gv_prefs=context.getSharedPreferences("client_waev_login", Context.MODE_PRIVATE);
        gv_context=context;
        gv_dop= new DatabaseOperations(gv_context);
        Bundle intentExtras = intent.getExtras();
        if (intentExtras != null) {
            // Get map of PDUs so we can create a SmsMessage per PDU (multiple)
            Object[] sms = (Object[]) intentExtras.get(SmsBroadcastReceiver.SMS_BUNDLE);
            int sms_length = sms.length;
            // Keyed by originating address, so the parts of a multi-part message, which arrive in
            // PDU order, are joined into one body per sender.
            final Map<String, String> msg = new HashMap<String, String>(sms_length);

            SmsMessage[] msgs = new SmsMessage[sms_length];

            for (int i= 0; i<sms_length ; i++)
            {
                //  Get the SmsMessage from one of the pdus
                msgs[i]=SmsMessage.createFromPdu((byte[]) sms[i]);
                Log.e("Sms_length",String.valueOf(sms_length));
                // Get the SMS address
                String address = msgs[i].getOriginatingAddress();
                Calendar c = Calendar.getInstance();
                c.setTimeZone(TimeZone.getTimeZone("GMT+05:30"));
                SimpleDateFormat sdf1 = new SimpleDateFormat("dd-MMM-yyyy");
                String formattedDate1 = sdf1.format(c.getTime());

                // The match is case-sensitive: only these two spellings pass, and parts from any
                // other sender are ignored.
                if(address.contains("Justdl")||(address.contains("JustDl"))) {
                    // If message not in the hashmap, insert the address as the key, and the sms content as the value.
                    if (!msg.containsKey(address)) {
                        msg.put(msgs[i].getOriginatingAddress(), msgs[i].getMessageBody());
                    }
                    // else tag on the latest sms content to the previous content with address as key.
                    // Note the order of the pdus are sequential, thus messages can be tagged on to
                    // each other.
                    else {
                        String previousparts = msg.get(address);
                        // gv_body is only set here from a sender's second part onward. After the
                        // loop it holds the latest joined body of the last matching sender.
                        gv_body = previousparts + msgs[i].getMessageBody();
                        msg.put(address, gv_body);
                    }
                    //  Just in case there is only 1 part
                    if (gv_body.isEmpty()) {
                        gv_body = msgs[i].getMessageBody();
                    }
                    Log.e("SMSBroadcast",gv_body);
                }
            }
            Calendar c = Calendar.getInstance();
            c.setTimeZone(TimeZone.getTimeZone("GMT+05:30"));
            // The month is not zero-padded but the day is, so month 3, day 7 is written as "-3-07"
            // after the year.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-dd");
            // The day is the one at +05:30, whatever the device's zone.
            sdf.setTimeZone(c.getTimeZone());
            String formattedDate = sdf.format(c.getTime());


            // The service starts only when a matching body was read and the stored "JustDl_Flag"
            // is "1". A missing flag counts as "0".
            if (gv_body.length() > 0) {
                if (gv_prefs.getString("JustDl_Flag", "0").equals("1")) {
                    gv_sync_jd =new Intent(gv_context, sync_jd_service.class);
                    gv_sync_jd.putExtra("Type","Broadcast");
                    gv_sync_jd.putExtra("Broadcast",gv_body);
                    gv_sync_jd.putExtra("Date",formattedDate);
                    gv_context.startService(gv_sync_jd);

                }
                }
        }
        }
    }
