/*
 * Reads the device's SMS inbox, newest first, keeping only messages whose sender address contains
 * "JustDl" or "Justdl", and sorts each body into a form by the marker phrases it contains. Each
 * matched form fills the gender, name and mobile fields, and some forms also fill category,
 * location, enquiry date and time; connectServer("Save") is then called while those fields hold
 * that message's values. A body that matches no form is wrapped in a JSON object with its text and
 * sender and passed to a JSON_DATA task with this object as delegate, whose reply comes back
 * through getArray.
 */
package com.branovex.client;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.branovex.client.Library.DatabaseOperations;
import com.branovex.client.Library.JSON_DATA;
import com.branovex.client.util.JSONParser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SmsReader extends AppCompatActivity implements JSONParser{
    public static final String SMS_BUNDLE = "pdus";
    public static final String FETCH = "Fetch";
    public static final String SAVE = "Save";
    public static final String UPDATE = "Update";
    public static final String ACTION = "Action";
    Context gv_context;
    SharedPreferences gv_prefs;
    DatabaseOperations gv_dop;
    String type="";
    String aid;
    JSON_DATA gv_conn;
    String branch_code;
    /**
     * Per-message values shared by the parsing branches; gender, name and mobile are overwritten
     * by each matched form, while the other four are cleared at the top of every loop pass.
     */
    String   gv_gender="",gv_name="",gv_mobile="",gv_category="",gv_location="",gv_doi="",gv_toi="";
    String gv_jd = "";
    boolean isInternetConnected = false;
    /**
     * Sets gv_context, gv_prefs and gv_dop before the query, since every later step goes through
     * them; it returns null in every path.
     */
    public SmsReader readsms(Context context){
        Log.e("SmsReader","In readsms");
        gv_prefs = context.getSharedPreferences("client_waev_login", Context.MODE_PRIVATE);
        gv_context = context;
        gv_dop= new DatabaseOperations(gv_context);
        // AID and branch code fall back to "0" when the preferences hold no value.
        aid=gv_prefs.getString("AID","0");
        branch_code=gv_prefs.getString("Branch","0");

        StringBuilder smsBuilder = new StringBuilder();
        try {
            Uri uri = Uri.parse("content://sms/inbox");
            String[] projection = new String[] { "_id", "address", "person", "body", "date", "type" };
            // The selection keeps both spellings of the sender, and "date desc" makes the loop
            // handle the newest message first.
            Cursor cur = gv_context.getContentResolver().query(uri, projection, "address LIKE '%JustDl%' OR address LIKE '%Justdl%'", null, "date desc");

            // When no row matches, the loop is skipped and only a log line records the empty
            // result.
            if (cur.moveToFirst()) {
                // Column indices are looked up once, because they are the same for every row of
                // the cursor.
                int index_Address = cur.getColumnIndex("address");
                int index_Person = cur.getColumnIndex("person");
                int index_Body = cur.getColumnIndex("body");
                int index_Date = cur.getColumnIndex("date");
                int index_Type = cur.getColumnIndex("type");
                Log.e("SmsReader","addressint: "+cur.getString(index_Address));
                do {
                    String address = cur.getString(index_Address);
                    Log.e("SmsReader","address: "+address);
                    int person = cur.getInt(index_Person);
                    String smsBody = cur.getString(index_Body);
                    Log.e("SmsReader",smsBody);
                    // Each message starts without the category, location, date and time of the
                    // one before; the forms that carry them set them below.
                    gv_category = gv_location = gv_doi = gv_toi = "";
                    // Branch order decides the form: a body holding " for ", " in " and " on " is
                    // always taken here, never by the " on " branch below.
                    if(smsBody.contains(" for ") && smsBody.contains(" in ")){
                        // Tokens are split on single spaces: arr[1] is the title, arr[2] the name,
                        // arr[3] the mobile, and arr[0] is ignored. For "X Mr Name +91NNNNNNNNNN
                        // for Plumbers in Town - ...", the name is "Name" and the mobile is
                        // "NNNNNNNNNN".
                        String[] arr = smsBody.split(" ");
                        // Fewer than four tokens would put arr[3] out of range; continue goes to
                        // the while condition, so the next row is still read.
                        if (arr.length < 4) {
                            continue;
                        }
                        // Gender stays "M" unless the title is one of the Ms or Mrs spellings
                        // checked below.
                        gv_gender = "M";
                        gv_name = arr[2];
                        gv_mobile = arr[3];
                        // String.replace drops every "+91" in the token, not only a leading one.
                        gv_mobile = gv_mobile.replace("+91", "");
                        Log.e("SmsBody", gv_mobile);
                        if (arr[1].equals("Mr") || arr[1].equals("Mr.") ) {
                            gv_gender = "M";
                        } else if (arr[1].equals("Ms") || arr[1].equals("Mrs")|| arr[1].equals("Ms.") || arr[1].equals("Mrs.")) {
                            gv_gender = "F";
                        }

                        String searchableString = smsBody;
                        String startkeyword = " for ";
                        String endkeyword = " in ";
                        int startindex = searchableString.indexOf(startkeyword);
                        int endindex = searchableString.indexOf(endkeyword);
                        // Only the first " for " and first " in " are used; if either is missing
                        // or " in " does not come after " for ", substring would throw, so the
                        // message is skipped. In the example above the category is "Plumbers".
                        if (startindex < 0 || endindex < startindex + startkeyword.length()) {
                            continue;
                        }
                        gv_category = smsBody.substring(startindex + startkeyword.length(), endindex);
                        searchableString = smsBody;
                        startkeyword = " in ";
                        endkeyword = " - ";
                        startindex = searchableString.indexOf(startkeyword);
                        endindex = searchableString.indexOf(endkeyword);
                        // Location runs from the first " in " to the first " - ", giving "Town" in
                        // the example; a missing or earlier " - " skips the message.
                        if (startindex < 0 || endindex < startindex + startkeyword.length()) {
                            continue;
                        }
                        gv_location = smsBody.substring(startindex + startkeyword.length(), endindex);
                        Log.e("SMSBody", smsBody);
                        connectServer("Save");
                    }
                    else if(smsBody.contains(" on ") && smsBody.contains(" for ")) {
                        String[] arr = smsBody.split(" ");
                        if (arr.length < 4) {
                            continue;
                        }
                        // This form sets only gender, name and mobile. gv_category, gv_location,
                        // gv_doi and gv_toi stay empty.
                        gv_gender = "M";
                        gv_name = arr[2];
                        gv_mobile = arr[3];
                        gv_mobile = gv_mobile.replace("+91", "");
                       Log.e("SmsBody1", gv_mobile);
                        if (arr[1].equals("Mr") || arr[1].equals("Mr.") ) {
                            gv_gender = "M";
                        } else if (arr[1].equals("Ms") || arr[1].equals("Mrs")|| arr[1].equals("Ms.") || arr[1].equals("Mrs.")) {
                            gv_gender = "F";
                        }

                        Log.e("SMSBody", smsBody);
                       connectServer("Save");
                    }
                    else if(smsBody.contains("You just ") && smsBody.contains(" successful Call ")) {

                        String[] arr = smsBody.split(" ");
                        gv_gender = "M";
                        String searchableString = smsBody;
                        String startkeyword = " lead, ";
                        int startindex = searchableString.indexOf(startkeyword);
                        if (startindex < 0) {
                            continue;
                        }
                        String string = smsBody.substring(startindex + startkeyword.length());
                        String[] arry = string.split(" ");
                        // Five tokens are needed because the mobile is read from index 4.
                        if (arry.length < 5) {
                            continue;
                        }
                        if (arry[0].equals("Mr") || arry[0].equals("Mr.") ) {
                            gv_gender = "M";
                        } else if (arry[0].equals("Ms") || arry[0].equals("Mrs")|| arry[0].equals("Ms.") || arry[0].equals("Mrs.")) {
                            gv_gender = "F";
                        }
                        String lv_fname = arry[1];
                        String lv_lname = arry[2];
                        gv_name = lv_fname + " " + lv_lname;
                        gv_mobile = arry[4];
                        gv_mobile = gv_mobile.replace("+91", "");
                     Log.e("SmsBody2", gv_mobile);
                        Log.e("SMSBody", smsBody);
                        connectServer("Save");
                    }
                    else if(smsBody.contains("You just ") && smsBody.contains(" missed a Call ")) {

                        gv_gender = "M";
                        String searchableString = smsBody;
                        String startkeyword = " Please Call ";
                        int startindex = searchableString.indexOf(startkeyword);
                        Log.e("SMSBody", smsBody);
                        if (startindex < 0) {
                            continue;
                        }
                        String string = smsBody.substring(startindex + startkeyword.length());
                        String[] array = string.split(" ");
                        if (array.length < 5) {
                            continue;
                        }
                        if (array[0].equals("Mr") || array[0].equals("Mr.") ) {
                            gv_gender = "M";
                        } else if (array[0].equals("Ms") || array[0].equals("Mrs")|| array[0].equals("Ms.") || array[0].equals("Mrs.")) {
                            gv_gender = "F";
                        }
                        String lv_fname = array[1];
                        String lv_lname = array[2];
                        gv_name = lv_fname + " " + lv_lname;
                        gv_mobile = array[4];
                        gv_mobile = gv_mobile.replace("+91", "");

                        Log.e("SMSBody", smsBody);
                        connectServer("Save");
                        }
                    else
                        if(smsBody.contains("This enquiry is from www.justdial.com at")){

                            gv_gender = "M";

                            String searchableString = smsBody;
                            String date = " at ";
                            String dummy = " This ";
                            String justDial = "- JustDial";

                            // The name and mobile are taken from the text before the first " This
                            // ", and the date and time from the text between the first " at " and
                            // the JustDial marker.
                            int index0 = searchableString.indexOf(dummy);
                            int index1 = searchableString.indexOf(date);
                            int index2 = searchableString.indexOf(justDial);
                            // A marker written without the space before "JustDial" is accepted as
                            // well.
                            if(index2 == -1)
                                index2 = searchableString.indexOf("-JustDial");
                            Log.e("SMSBody", smsBody);
                            // When neither marker is found, index2 is -1 and so less than index1,
                            // which skips the message.
                            if (index0 < 0 || index1 < 0 || index2 < index1) {
                                continue;
                            }

                            String string1 = smsBody.substring(0 , index0);

                            String[] arr1 = string1.split(" ");
                            if (arr1.length < 2) {
                                continue;
                            }
                            String lv_fname;
                            String lv_lname;
                            Integer lv_name_length= arr1.length;
                            // Three tokens are read as first name, last name and mobile; any other
                            // count of two or more uses only the first token as the name and the
                            // second as the mobile.
                            if(lv_name_length==3){
                                  lv_fname = arr1[0];
                                  lv_lname = arr1[1];
                                gv_name = lv_fname + " " + lv_lname;
                                gv_mobile = arr1[2];
                            }
                            else
                            {
                                 lv_fname = arr1[0];
                                gv_name = lv_fname;
                                gv_mobile = arr1[1];
                            }
                            gv_mobile = gv_mobile.replace("+91", "");

                            // The slice keeps the leading " at ", so it has the pattern " at
                            // dd-Mon-yyyy-hh:mm " before the marker.
                            String string = smsBody.substring(index1 , index2);
                            // Date and time are split at the third '-' after " at "
                            int ind3 = string.indexOf('-');
                            int ind4 = string.indexOf('-' , ind3 + 1);
                            int index5 = string.indexOf('-' , ind4 + 1);
                            if (ind3 < 0 || ind4 < 0 || index5 < 0) {
                                continue;
                            }

                            // In that pattern, day_time becomes " at dd-Mon-yyyy" and time becomes
                            // "hh:mm " with its trailing space.
                            String day_time =  string.substring(0 , index5);
                            String time =  string.substring(index5 + 1);

                            // Removing "at " leaves the leading space, so gv_doi is "
                            // dd-Mon-yyyy".
                            day_time = day_time.replace("at ", "");

                            gv_doi = day_time;
                            gv_toi = time;

                            Log.e("fname", gv_name);
                            Log.e("mobile", gv_mobile);
                            Log.e("date", gv_doi);
                            Log.e("time", gv_toi);

                           connectServer("Save");
                        }
                        else {
                            // Each unmatched message gets its own JSON_DATA task, so a cursor with
                            // several such messages starts several tasks.
                            JSON_DATA con = new JSON_DATA(gv_context);
                            con.delegate = this;

                            JSONObject lv_jo_send = new JSONObject();
                            try {
                                lv_jo_send.put("Type", "JustDial_new_message");
                                lv_jo_send.put("Message", smsBody);
                                lv_jo_send.put("SenderID", address);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            con.execute(lv_jo_send);
                        }
                } while (cur.moveToNext());
            } else {
                smsBuilder.append("no result!");
                Log.e("SmsReader","no result");
            } // end if

            if (!cur.isClosed()) {
                cur.close();
            }
        } catch (SQLiteException ex) {
            Log.d("SQLiteException", ex.getMessage());
        }
        return null;
    }

    @Override
    public void getArray(JSONArray jsonArray) {

    }

    public void connectServer(String Action){

    }

}
