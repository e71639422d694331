/*
 * Keeps a local SQLite store for the Android client. It holds lookup lists sent by the server, a
 * role and subscription per config id, tab visibility, additional payment rules, attendance
 * punches, member records and captured messages. Bulk loaders take JSON arrays and replace a
 * table's whole content: they delete every row, then insert one row per element. Single-row
 * writers append a row and return its id. Attendance and message rows get an is_upload flag of "0"
 * on insert; the getters list pending rows when their flag is set, and the update methods mark
 * rows. Every data method opens the database through the helper passed as dop, and callers must
 * close the cursors they receive.
 */
package com.branovex.client.Library;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Library class to handle database related operations.
 */

public class DatabaseOperations extends SQLiteOpenHelper {
    /**
     * Schema version handed to SQLiteOpenHelper. Raising it makes the next open call onUpgrade
     * with the stored version, so each raise needs a matching oldVersion block there, and onCreate
     * must build the same final schema for fresh installs.
     */
    public static final int database_version = 4;
    /**
     * The CREATE statements use IF NOT EXISTS, so running one from both onCreate and onUpgrade on
     * a database that already has the table does nothing instead of failing.
     */
    public String CREATE_QUERY_STATE = "CREATE TABLE IF NOT EXISTS state" +
            " (name TEXT );";
    public String CREATE_QUERY_FOLLOWUP = "CREATE TABLE IF NOT EXISTS followup_status" +
            " (status TEXT );";
    public String CREATE_QUERY_BLOOD = "CREATE TABLE IF NOT EXISTS blood" +
            " (type TEXT );";
    public String CREATE_QUERY_NT = "CREATE TABLE IF NOT EXISTS noti_type" +
            " (type TEXT );";
    public String CREATE_QUERY_PACKAGE_CATEGORY = "CREATE TABLE IF NOT EXISTS package_category" +
            " (name TEXT );";
    /**
     * id INTEGER PRIMARY KEY is SQLite's rowid alias, so each insert without an id gets the next
     * number. pin and pout hold HH:mm:ss times, date holds yyyy-MM-dd, and is_upload stays "0"
     * until the row is marked.
     */
    public String CREATE_QUERY_ATTENDANCE_TEMP = "CREATE TABLE IF NOT EXISTS attendance_temp" +
            " ( id INTEGER PRIMARY KEY, code TEXT, date TEXT, pin TEXT, pout TEXT, is_upload TEXT " +
            ");";
    /**
     * Holds one row per config id; getAuthFor and getSubsFor read role and subscription by that
     * id.
     */
    public String CREATE_QUERY_AUTH = "CREATE TABLE IF NOT EXISTS auth" +
            " ( config_id INTEGER, role TEXT, subscription TEXT );";
    /**
     * value has INTEGER affinity, so numeric text such as "18" written by putAddPay is stored as
     * the integer 18, while non-numeric text stays text.
     */
    public String CREATE_QUERY_ADD_PAY = "CREATE TABLE IF NOT EXISTS additional_payment" +
            " ( name TEXT, type TEXT, value INTEGER );";
    public String CREATE_QUERY_TAB = "CREATE TABLE IF NOT EXISTS tab_config" +
            " ( tab TEXT, show INTEGER );";
    /**
     * Created only by the version-2 upgrade step and dropped again by the version-3 step; onCreate
     * never creates it.
     */
    public String CREATE_QUERY_JUST_DIAL = "CREATE TABLE IF NOT EXISTS just_dial" +
            "(id INTEGER PRIMARY KEY, name TEXT, gender TEXT, mobile1 TEXT, category TEXT, " +
            "location TEXT, doi TEXT, toi TEXT, is_upload TEXT );";
    /**
     * The declared type "TEXT VARCHAR" contains TEXT, so msg gets text affinity. is_upload is
     * INTEGER, so the "0" written on insert is stored as 0.
     */
    public String CREATE_QUERY_MSG_JUST_DIAL = "CREATE TABLE IF NOT EXISTS msg_just_dial" +
            "(id INTEGER PRIMARY KEY, msg TEXT VARCHAR, msg_date DATE, is_upload INTEGER );";
    /**
     * check_attendance_data matches code with LIKE.
     */
    public String CREATE_QUERY_MEMBER = "CREATE TABLE IF NOT EXISTS member" +
            "(id INTEGER PRIMARY KEY, code TEXT, name TEXT, to_date DATE );";

    /**
     * SQLiteOpenHelper does not open the file here. The file is created or opened, and onCreate or
     * onUpgrade run, on the first getWritableDatabase or getReadableDatabase call.
     */
    public DatabaseOperations(Context context){
        super(context, "waev", null, database_version);
        Log.e("Database Operations","Database created Successfully");
    }

    /**
     * Runs once, when the database file does not yet exist, inside the helper's transaction. It
     * builds the version-4 schema directly: every table above except just_dial.
     */
    @Override
    public void onCreate(SQLiteDatabase sdb) {

        // Table for blood
        sdb.execSQL(CREATE_QUERY_BLOOD);
        Log.e("Table Operation", "Table Created Blood");

        // Table for state
        sdb.execSQL(CREATE_QUERY_STATE);
        Log.e("Table Operation", "Table Created State");

        // Table for package category
        sdb.execSQL(CREATE_QUERY_PACKAGE_CATEGORY);
        Log.e("Table Operation", "Table Created package category");

        // Table for attendance of employee
        sdb.execSQL(CREATE_QUERY_ATTENDANCE_TEMP);
        Log.e("Table Operation", "Table Created Attendance");

        // Table for notif type
        sdb.execSQL(CREATE_QUERY_NT);
        Log.e("Table Operation", "Table Created Notifi Settings");

        // Table for authentication
        sdb.execSQL(CREATE_QUERY_AUTH);
        Log.e("Table Operation", "Table Created Auth");

        // Table for additional payment
        sdb.execSQL(CREATE_QUERY_ADD_PAY);
        Log.e("Table Operation", "Table Additional Payment");

        // Table for followup
        sdb.execSQL(CREATE_QUERY_FOLLOWUP);
        Log.e("Table Operation", "Table Followup Status");

        // Table for tab
        sdb.execSQL(CREATE_QUERY_TAB);
        Log.e("Table Operation", "Table For Tab");

        // Table for MSG Just Dial
        sdb.execSQL(CREATE_QUERY_MSG_JUST_DIAL);
        Log.e("Table Operation", "Table MSG Just Dial");

        // Table for Member
        sdb.execSQL(CREATE_QUERY_MEMBER);
        Log.e("Table Operation", "Table Member");
    }

    /**
     * The steps are cumulative ifs, not else-if. A database at version 1 runs all three blocks in
     * order, while one at version 3 only creates member. The order matters because the version-2
     * block creates just_dial and the version-3 block drops it.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion < 2) {
            // ADD COLUMN fills the new subscription column with NULL for existing auth rows until
            // putauth reloads the table.
            db.execSQL("ALTER TABLE auth ADD COLUMN subscription TEXT");
            Log.e("UPGRADE", "How are you?");

            // Table for tab
            db.execSQL(CREATE_QUERY_TAB);
            Log.e("UPG", "Fine");

            // Table for Just Dial
            db.execSQL(CREATE_QUERY_JUST_DIAL);
            Log.e("Table Operation", "Table Just Dial");
        }

        // For databases older than version 2 this runs right after the block above, so the
        // just_dial table created there is removed at once.
        if (oldVersion < 3) {
            db.execSQL("DROP TABLE IF EXISTS just_dial");

            // Table for MSG Just Dial
            db.execSQL(CREATE_QUERY_MSG_JUST_DIAL);
        }

        if(oldVersion < 4) {
            // Table for Member
            db.execSQL(CREATE_QUERY_MEMBER);
        }
    }

    /**
     * Replaces noti_type with one row per element of nt. The delete runs before the loop with no
     * transaction around them. An element that getString rejects stops the loop, leaving only the
     * rows inserted so far; an empty array leaves the table empty.
     */
    public void putNT(DatabaseOperations dop, JSONArray nt) {
        SQLiteDatabase SQ = dop.getWritableDatabase();

        String query_nt = "DELETE FROM noti_type";
        SQ.execSQL(query_nt);

        try {
            for(int i = 0; i < nt.length(); i++) {
                ContentValues cv_nt = new ContentValues();
                cv_nt.put("type", nt.getString(i));
                // insert returns the new row id, or -1 if the insert failed; the value is only
                // logged.
                long log_nt = SQ.insert("noti_type", null, cv_nt);

                Log.e("Data Insert", "Data Inserted Successfully in NT " + log_nt);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each element of addpay is itself an array laid out as [name, type, value]. For example,
     * ["Tax","percent","18"] becomes one row with name Tax, type percent and value 18. The table
     * is emptied first, so an element that is not such an array stops the loop after the earlier
     * rows.
     */
    public void putAddPay(DatabaseOperations dop, JSONArray addpay) {
        SQLiteDatabase SQ = dop.getWritableDatabase();

        String query_add_pay = "DELETE FROM additional_payment";
        SQ.execSQL(query_add_pay);

        try {
            for(int i = 0; i < addpay.length(); i++) {
                ContentValues cv_add_pay = new ContentValues();
                cv_add_pay.put("name", addpay.getJSONArray(i).getString(0));
                cv_add_pay.put("type", addpay.getJSONArray(i).getString(1));
                cv_add_pay.put("value", addpay.getJSONArray(i).getString(2));
                long log_add_pay = SQ.insert("additional_payment", null, cv_add_pay);

                Log.e("Data Insert", "Data Inserted Successfully in Additional Payment " +
                        log_add_pay);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Appends one row without clearing the table, so repeated calls with the same values give
     * duplicate rows; a later putAddPay wipes them all.
     */
    public void save_addpay(DatabaseOperations dop, String name, String pay, String value) {
        SQLiteDatabase SQ = dop.getWritableDatabase();
        ContentValues cv_add_pay = new ContentValues();
        cv_add_pay.put("name", name);
        cv_add_pay.put("type", pay);
        cv_add_pay.put("value", value);
        long log_add_pay = SQ.insert("additional_payment", null, cv_add_pay);
        Log.e("Data Save Insert", "Data Inserted Successfully in Save Additional Payment " +
                log_add_pay);
    }

    /**
     * Rebuilds auth from rows shaped [config_id, role, subscription]. getInt accepts a number or
     * numeric string at index 0 and throws JSONException otherwise, which stops the load after the
     * rows already inserted.
     */
    public void putauth(DatabaseOperations dop, JSONArray auth) {
        SQLiteDatabase SQ = dop.getWritableDatabase();

        String query_auth = "DELETE FROM auth";
        SQ.execSQL(query_auth);

        try {
            for(int i = 0; i < auth.length(); i++) {
                ContentValues cv_auth = new ContentValues();
                cv_auth.put("config_id", auth.getJSONArray(i).getInt(0));
                cv_auth.put("role", auth.getJSONArray(i).getString(1));
                cv_auth.put("subscription", auth.getJSONArray(i).getString(2));

                long position_auth = SQ.insert("auth", null, cv_auth);

                Log.e("Data Insert", "Data Inserted Successfully in Auth : " + position_auth);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same delete-then-insert pattern for tab_config, with rows shaped [tab, show] and show read
     * as an int.
     */
    public void puttab(DatabaseOperations dop, JSONArray tab) {
        SQLiteDatabase SQ = dop.getWritableDatabase();

        String query_tab = "DELETE FROM tab_config";
        SQ.execSQL(query_tab);

        try {
            for(int i = 0; i < tab.length(); i++) {
                ContentValues cv_tab = new ContentValues();
                cv_tab.put("tab", tab.getJSONArray(i).getString(0));
                cv_tab.put("show", tab.getJSONArray(i).getInt(1));

                long position_tab = SQ.insert("tab_config", null, cv_tab);

                Log.e("Data Insert", "Data Inserted Successfully in Tab : " + position_tab);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * All three tables are cleared before any insert. A malformed blood element therefore leaves
     * package_category and state empty as well, not just blood.
     */
    public void putInformation(DatabaseOperations dop, JSONArray blood, JSONArray package_category,
                               JSONArray state) {
        SQLiteDatabase SQ = dop.getWritableDatabase();
        try {
            String query_blood = "delete from blood";
            SQ.execSQL(query_blood);

            String query_state = "delete from state";
            SQ.execSQL(query_state);

            String query_package_category = "delete from package_category";
            SQ.execSQL(query_package_category);

            for (int i = 0; i < blood.length(); i++) {
                ContentValues cv_blood = new ContentValues();
                cv_blood.put("type",blood.getString(i));
                long position_blood = SQ.insert("blood", null, cv_blood);

                Log.e("Data Insert", "Data Inserted Successfully in blood");
            }

            for (int i = 0; i < package_category.length(); i++) {
                ContentValues cv_package = new ContentValues();
                cv_package.put("name",package_category.getString(i));
                long position_package = SQ.insert("package_category", null, cv_package);

                Log.e("Data Insert", "Data Inserted Successfully in package category");
            }

            for (int i = 0; i < state.length(); i++) {
                ContentValues cv_state = new ContentValues();
                cv_state.put("name", state.getString(i));
                long position_state = SQ.insert("state", null, cv_state);

                Log.e("Data Insert", "Data Inserted Successfully in state");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Single-table counterpart of the blood step in putInformation. putState, putFollStatus and
     * putPC follow the same clear-then-fill pattern for their own tables.
     */
    public void putBlood(DatabaseOperations dop, JSONArray blood) {
        SQLiteDatabase SQ = dop.getWritableDatabase();
        try {
            String query_blood = "delete from blood";
            SQ.execSQL(query_blood);

            for (int i = 0; i < blood.length(); i++) {
                ContentValues cv_blood = new ContentValues();
                cv_blood.put("type",blood.getString(i));
                long position_blood = SQ.insert("blood", null, cv_blood);

                Log.e("Data Insert", "Data Inserted Successfully in blood");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void putState(DatabaseOperations dop, JSONArray state) {
        SQLiteDatabase SQ = dop.getWritableDatabase();
        try {
            String query_state = "delete from state";
            SQ.execSQL(query_state);
            for (int i = 0; i < state.length(); i++) {
                ContentValues cv_state = new ContentValues();
                cv_state.put("name", state.getString(i));
                long position_state = SQ.insert("state", null, cv_state);

                Log.e("Data Insert", "Data Inserted Successfully in state");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void putFollStatus(DatabaseOperations dop, JSONArray foll_status) {
        SQLiteDatabase SQ = dop.getWritableDatabase();
        try {
            String query_fol_status = "delete from followup_status";
            SQ.execSQL(query_fol_status);

            for (int i = 0, count = foll_status.length(); i < count; i++) {
                ContentValues cv_fol_status = new ContentValues();
                cv_fol_status.put("status",foll_status.getString(i));
                long position_fol_status = SQ.insert("followup_status", null, cv_fol_status);

                Log.e("Data Insert", "Data Inserted Successfully in Followup");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void putPC(DatabaseOperations dop, JSONArray package_category) {
        SQLiteDatabase SQ = dop.getWritableDatabase();
        try {
            String query_package_category = "delete from package_category";
            SQ.execSQL(query_package_category);

            for (int i = 0; i < package_category.length(); i++) {
                ContentValues cv_package = new ContentValues();
                cv_package.put("name",package_category.getString(i));
                long position_package = SQ.insert("package_category", null, cv_package);

                Log.e("Data Insert", "Data Inserted Successfully in package category");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes every attendance row, uploaded or not.
     */
    public void att_delete(DatabaseOperations dop) {
        SQLiteDatabase SQ = dop.getWritableDatabase();
        String query_attendance = "delete from attendance_temp";
        SQ.execSQL(query_attendance);
    }

    /**
     * Records a punch-in for code at the current moment and returns its id as a string. Date and
     * time come from one Calendar instance, so both describe the same instant; 2:05:09 pm gives
     * pin "14:05:09".
     */
    public String put_attendance_pin(DatabaseOperations dop, String code){
        SQLiteDatabase SQ = dop.getWritableDatabase();
        Calendar lv_calendar = Calendar.getInstance();
        SimpleDateFormat lv_date_formatter = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat lv_time_formatter = new SimpleDateFormat("HH:mm:ss");

        ContentValues lv_cv_attendance = new ContentValues();
        lv_cv_attendance.put("code", code);
        lv_cv_attendance.put("date", lv_date_formatter.format(lv_calendar.getTime()));
        lv_cv_attendance.put("pin", lv_time_formatter.format(lv_calendar.getTime()));
        lv_cv_attendance.put("is_upload", "0");
        SQ.insert("attendance_temp", null, lv_cv_attendance);

        // max(id) is an aggregate, so the cursor has exactly one row and moveToLast lands on it.
        // Because ids increase, this is the id just inserted as long as no other insert into
        // attendance_temp runs in between. If the insert failed, it is the previous highest id, or
        // null on an empty table.
        String[] column = {"max(id) AS ID"};
        Cursor lv_cursor = SQ.query("attendance_temp", column,
                null,
                null,null,null,null);
        lv_cursor.moveToLast();
        String lv_id = lv_cursor.getString(0);
        lv_cursor.close();
        return lv_id;
    }

    /**
     * Stamps pout with the current HH:mm:ss on the row whose id matches, normally the id returned
     * by put_attendance_pin. Returns the number of rows changed, which is 0 when no row has that
     * id.
     */
    public long update_attendance_pout(DatabaseOperations dop, String id){
        SQLiteDatabase SQ = dop.getWritableDatabase();
        Calendar lv_calendar = Calendar.getInstance();
        SimpleDateFormat lv_time_formatter = new SimpleDateFormat("HH:mm:ss");
        ContentValues lv_cv_attendance = new ContentValues();
        lv_cv_attendance.put("pout", lv_time_formatter.format(lv_calendar.getTime()));
        // LIKE compares the integer id by its text form, so id "7" matches row 7; a % or _ in the
        // argument acts as a wildcard.
        String where_clause = "id LIKE ?";
        String[] args={id};
        return SQ.update("attendance_temp", lv_cv_attendance, where_clause, args);
    }

    /**
     * value is stored as given. getAttendance with the flag set lists only rows whose is_upload is
     * "0", so any other value takes a row out of that list.
     */
    public long update_attendance_is_upload(DatabaseOperations dop, String id, String value){
        SQLiteDatabase SQ = dop.getWritableDatabase();
        ContentValues lv_cv_attendance = new ContentValues();
        lv_cv_attendance.put("is_upload", value);
        String where_clause = "id LIKE ?";
        String[] args={id};
        return SQ.update("attendance_temp", lv_cv_attendance, where_clause, args);
    }

    /**
     * With isUpload true, the code argument is ignored and every pending row from any date is
     * returned with code, date, pin and id. With false, it returns id, pin and pout of today's
     * rows for code. A null isUpload throws NullPointerException when unboxed.
     */
    public Cursor getAttendance(DatabaseOperations dop, String code, Boolean isUpload){
        SQLiteDatabase SQ = dop.getReadableDatabase();
        Calendar lv_calendar = Calendar.getInstance();
        SimpleDateFormat lv_date_formatter = new SimpleDateFormat("yyyy-MM-dd");
        String[] columns;
        String where_claus;
        String[] where_args;
        if(isUpload){
            columns = new String[]{"code", "date", "pin", "id"};
            where_claus = "is_upload LIKE ?";
            where_args = new String[]{"0"};
        }
        else {
            columns = new String[]{"id", "pin", "pout"};
            where_claus = "date LIKE ? AND code LIKE ?";
            // Today's date uses the same yyyy-MM-dd format that put_attendance_pin stores, so LIKE
            // matches rows punched today. code matches case-insensitively for ASCII letters.
            where_args = new String[]{lv_date_formatter.format(lv_calendar.getTime()), code};
        }
        Cursor cursor = SQ.query("attendance_temp", columns, where_claus, where_args,
                null, null, null);
        return cursor;
    }

    /**
     * Appends one member row and returns its row id, or -1 if the insert failed. Rows accumulate
     * until delete_member_sync empties the table.
     */
    public long put_member_sync(DatabaseOperations dop, String code, String name, String to_date){
        SQLiteDatabase SQ = dop.getWritableDatabase();

        ContentValues lv_cv_member_sync = new ContentValues();
        lv_cv_member_sync.put("code", code);
        lv_cv_member_sync.put("name", name);
        lv_cv_member_sync.put("to_date", to_date);

        long lv_row_no = SQ.insert("member", null, lv_cv_member_sync);

        Log.e("DOP", "Member_Sync - Affected Row : " + lv_row_no +
                "\nCode : " + code +
                "\nName : " + name +
                "\nTodate : " + to_date);

        return lv_row_no;
    }

    public void delete_member_sync(DatabaseOperations dop){
        SQLiteDatabase SQ = dop.getWritableDatabase();
        String query_member_sync = "delete from member";
        SQ.execSQL(query_member_sync);
    }

    /**
     * Returns code, to_date and name of member rows whose code matches by LIKE; an empty cursor
     * means no member with that code is stored.
     */
    public Cursor check_attendance_data(DatabaseOperations dop, String code){
        SQLiteDatabase SQ = dop.getWritableDatabase();
        String[] columns = {"code", "to_date", "name"};
        String where_claus = "code LIKE ?";
        String[] where_args = new String[]{code};
        Log.e("attemdance_code",code);
        return SQ.query("member", columns, where_claus, where_args,
                null, null, null);
    }

    /**
     * Stores msg through ContentValues, which binds it as a parameter, with is_upload "0". Returns
     * the new id by the same max(id) read as put_attendance_pin.
     */
    public String put_msg_just_dial(DatabaseOperations dop, String msg, String date){
        SQLiteDatabase SQ = dop.getWritableDatabase();

        ContentValues lv_cv_msg_just_dial = new ContentValues();
        String lv_temp_msg = msg;
        String lv_escape_string = DatabaseUtils.sqlEscapeString(lv_temp_msg);
        lv_cv_msg_just_dial.put("msg", msg);
        lv_cv_msg_just_dial.put("msg_date", date);
        lv_cv_msg_just_dial.put("is_upload", "0");
        SQ.insert("msg_just_dial", null, lv_cv_msg_just_dial);

        String[] column = {"max(id) AS ID"};
        Cursor lv_cursor = SQ.query("msg_just_dial", column,
                null,
                null,null,null,null);
        lv_cursor.moveToLast();
        String lv_id = lv_cursor.getString(0);
        lv_cursor.close();
        return lv_id;
    }

    /**
     * Uses = rather than LIKE, so only an exact, case-sensitive match of the whole text counts; a
     * non-empty cursor means the message is already stored.
     */
    public Cursor get_dup_msg_just_dial(DatabaseOperations dop, String msg){
        SQLiteDatabase SQ = dop.getReadableDatabase();
        String[] columns = {"id"};
        String where_claus = "msg=?";
        String[] whr_args = new String[]{msg};
        Log.e("JD_Service", SQ.query("msg_just_dial", columns, where_claus, whr_args,
                null, null, null)
                .toString());
        return SQ.query("msg_just_dial", columns, where_claus, whr_args,
                null, null, null);
    }

    public Cursor get_msg_just_dial(DatabaseOperations dop, Boolean isUpload){
        Log.e("DB", "in get_msg_jd");
        SQLiteDatabase SQ = dop.getReadableDatabase();
        // Without the flag every column of every row is read.
        String[] columns = null;
        String where_claus = "";
        if(isUpload){
             columns = new String[]{"msg", "msg_date", "id"};
             // is_upload was stored as the integer 0, and LIKE compares its text form '0', so
             // pending rows match. The literal sits inside the clause, and the query binds no
             // arguments.
             where_claus = "is_upload LIKE '0'";
             String[] where_args = {"0"};
        }
        Log.e("DB", SQ.query("msg_just_dial", columns, where_claus, null,
                null, null, null).toString());
        return SQ.query("msg_just_dial", columns, where_claus, null,
                null, null, null);
    }

    /**
     * Sets one message's is_upload by id and returns the number of rows changed. The id matches
     * with LIKE against the integer's text form.
     */
    public long update_msg_just_dial_is_upload(DatabaseOperations dop, String id, String value){
        Log.e("JD_Service", "id: " + id);
        SQLiteDatabase SQ = dop.getWritableDatabase();
        ContentValues lv_cv_msg_just_dial = new ContentValues();
        lv_cv_msg_just_dial.put("is_upload", value);
        String where_clause = "id LIKE ?";
        String[] args={id};
        return SQ.update("msg_just_dial", lv_cv_msg_just_dial, where_clause, args);
    }

    /**
     * Same insert-then-max(id) pattern as put_attendance_pin, for just_dial rows keyed by mobile1.
     */
    @Deprecated
    public String put_just_dial(DatabaseOperations dop, String name, String gender, String mobile,
                                String category, String location, String doi, String toi){
        SQLiteDatabase SQ = dop.getWritableDatabase();
        ContentValues lv_cv_just_dial = new ContentValues();
        lv_cv_just_dial.put("name", name);
        lv_cv_just_dial.put("gender", gender);
        lv_cv_just_dial.put("mobile1", mobile);
        lv_cv_just_dial.put("category", category);
        lv_cv_just_dial.put("location", location);
        lv_cv_just_dial.put("doi", doi);
        lv_cv_just_dial.put("toi", toi);
        lv_cv_just_dial.put("is_upload", "0");
        SQ.insert("just_dial", null, lv_cv_just_dial);

        String[] column = {"max(id) AS ID"};
        Cursor lv_cursor = SQ.query("just_dial", column,
                null,
                null,null,null,null);
        lv_cursor.moveToLast();
        return lv_cursor.getString(0);
    }

    @Deprecated
    public Cursor get_dup_just_dial(DatabaseOperations dop, String number){
        SQLiteDatabase SQ = dop.getReadableDatabase();
        String[] columns = {"COUNT(id) AS ID"};
        // Bind the number instead of concatenating it; a null number matches nothing
        String where_claus = number == null ? "mobile1 = null" : "mobile1 = ?";
        String[] where_args = number == null ? null : new String[]{number};
        Log.e("JD_Service", SQ.query("just_dial", columns, where_claus,
                where_args, null, null, null)
                                        .toString());
        return SQ.query("just_dial", columns, where_claus,
                where_args, null, null, null);
    }

    /**
     * Mirrors get_msg_just_dial for just_dial; the flag selects the eight listed columns of
     * pending rows.
     */
    @Deprecated
    public Cursor get_just_dial(DatabaseOperations dop, Boolean isUpload){
        SQLiteDatabase SQ = dop.getReadableDatabase();
        // Without the flag every column of every row is read.
        String[] columns = null;
        String where_claus = "";
        if(isUpload){
            columns = new String[]{"name", "gender", "mobile1", "category", "location", "doi",
                    "toi", "id"};
            where_claus = "is_upload LIKE '0'";
            String[] where_args = {"0"};
        }

        return SQ.query("just_dial", columns, where_claus, null, null, null, null);
    }

    /**
     * Mirrors update_msg_just_dial_is_upload for just_dial rows.
     */
    @Deprecated
    public long update_just_dial_is_upload(DatabaseOperations dop, String id, String value){
        Log.e("JD_Service", "id: " + id);
        SQLiteDatabase SQ = dop.getWritableDatabase();
        ContentValues lv_cv_attendance = new ContentValues();
        lv_cv_attendance.put("is_upload", value);
        String where_clause = "id LIKE ?";
        String[] args={id};
        return SQ.update("just_dial", lv_cv_attendance, where_clause, args);
    }

    /**
     * Returns every additional_payment row; with no ORDER BY, SQLite guarantees no order. The
     * final null of this eight-argument query overload means no LIMIT.
     */
    public Cursor getAddPay(DatabaseOperations dop){
        SQLiteDatabase SQ = dop.getReadableDatabase();
        String[] columns = {"name", "type", "value"};
        return SQ.query("additional_payment", columns, null, null,
                null, null, null, null);
    }

    public Cursor getTab(DatabaseOperations dop) {
        SQLiteDatabase SQ = dop.getReadableDatabase();
        String[] columns = {"tab", "show"};
        return SQ.query("tab_config", columns , null, null,
                null, null, null, null);
    }

    public Cursor getFollStatus(DatabaseOperations dop) {
        SQLiteDatabase SQ = dop.getReadableDatabase();
        String[] columns = {"status"};
        return SQ.query("followup_status", columns , null, null,
                null, null, null, null);
    }

    /**
     * This and the lookup getters below return whole tables filled by the matching put methods, in
     * no guaranteed order.
     */
    public Cursor getInformationNT(DatabaseOperations dop) {
        SQLiteDatabase SQ = dop.getReadableDatabase();
        String[] columns = {"type"};
        Cursor cursor = SQ.query("noti_type", columns , null, null,
                null, null, null);
        return cursor;
    }

    public Cursor getInformationBlood(DatabaseOperations dop) {
        SQLiteDatabase SQ = dop.getReadableDatabase();
        String[] columns = {"type"};
        Cursor cursor = SQ.query("blood", columns , null, null,
                null, null, null);
        return cursor;
    }

    public Cursor getInformationState(DatabaseOperations dop) {
        SQLiteDatabase SQ = dop.getReadableDatabase();
        String[] columns = {"name"};
        Cursor cursor = SQ.query("state", columns , null, null,
                null, null, null);
        return cursor;
    }

    public Cursor getInformationPackageCategory(DatabaseOperations dop) {
        SQLiteDatabase SQ = dop.getReadableDatabase();
        String[] columns = {"name"};
        Cursor cursor = SQ.query("package_category", columns , null, null,
                null, null, null);
        return cursor;
    }

    public Cursor getAuthAll(DatabaseOperations dop) {
        SQLiteDatabase SQ = dop.getReadableDatabase();
        String[] columns = {"config_id","role","subscription"};
        Cursor cursor = SQ.query("auth", columns  ,null, null,
                null, null, null);
        return cursor;
    }

    /**
     * Returns the role of the first auth row whose config_id matches module, or "" when none does.
     * module 3 becomes "3", and LIKE compares the stored integer 3 by its text form, so it
     * matches.
     */
    public String getAuthFor(DatabaseOperations dop, int module){
        SQLiteDatabase SQ = dop.getReadableDatabase();
        String[] columns = {"role"};
        String WhereClaus = "config_id LIKE ?";
        String[] where_args = {module+""};
        Cursor lv_cursor = SQ.query("auth", columns, WhereClaus, where_args,
                null, null, null);
        String result;
        if(lv_cursor.getCount() > 0) {
            lv_cursor.moveToFirst();
            result = lv_cursor.getString(0);
        }
        else
        {
            result = "";
        }
        return result;
    }

    /**
     * Same lookup for subscription, with "-1" when no row matches. A matching row whose
     * subscription is NULL, as the version-2 ALTER leaves existing rows, yields null from
     * getString.
     */
    public String getSubsFor(DatabaseOperations dop, int module){
        SQLiteDatabase SQ = dop.getReadableDatabase();
        String[] columns = {"subscription"};
        String WhereClaus = "config_id LIKE ?";
        String[] where_args = {module+""};
        Cursor lv_cursor = SQ.query("auth", columns, WhereClaus, where_args,
                null, null, null);
        String result;
        if(lv_cursor.getCount() > 0) {
            lv_cursor.moveToFirst();
            result = lv_cursor.getString(0);
        }
        else
        {
            result = "-1";
        }
        return result;
    }

    /**
     * Deletes reg_info rows whose user_name and user_pass both match by LIKE. A % or _ in either
     * argument acts as a wildcard, and letters match case-insensitively for ASCII.
     */
    public void deleteUser(DatabaseOperations DOP, String user, String pass){
        SQLiteDatabase SQ = DOP.getWritableDatabase();
        String selection = "user_name LIKE ? AND user_pass LIKE ?";
        String[] columns = {"user_pass"};
        String[] args = {user, pass};
        SQ.delete("reg_info", selection, args);

    }

    /**
     * Matches rows on both name and password, then writes user_name back with the value it matched
     * on; user_pass is left as it was.
     */
    public void updateUser(DatabaseOperations DOP, String user_name, String user_pass){
        SQLiteDatabase SQ = DOP.getWritableDatabase();
        String selection = "user_name LIKE ? AND user_pass LIKE ?";
        String[] args = {user_name, user_pass};
        ContentValues Values = new ContentValues();
        Values.put("user_name", user_name);
        SQ.update("reg_info", Values, selection, args);

    }
}
