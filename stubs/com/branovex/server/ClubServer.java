// Stand-in for the club's backend server, which can't be had. It listens on the address of the
// app's own setting (string resource server_url), keeps its data in memory, seeded from
// stubs/seed.json, and answers each request the way the app's code reads it: saves store,
// fetches return what was stored, summaries are computed from the stored rows.
package com.branovex.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

public class ClubServer {
    static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("dd-MM-yyyy");
    static HttpServer gv_server;
    static String gv_address;
    static JSONObject gv_data;

    /** Starts the server at the address of url (or keeps it running) with the seed data anew. */
    public static synchronized void start(String url) throws IOException, JSONException {
        URL lv_url = new URL(url);
        gv_data = new JSONObject(read(ClubServer.class.getResourceAsStream("/seed.json"), "{}"));
        gv_address = "http://" + lv_url.getHost() + ":" + lv_url.getPort();
        if (gv_server == null) {
            gv_server = HttpServer.create(new InetSocketAddress(lv_url.getHost(), lv_url.getPort()), 0);
            gv_server.createContext(lv_url.getPath(), ClubServer::exchange);
            gv_server.createContext("/logo.png", ClubServer::logo);
            gv_server.createContext("/fpdf/overall_report.php", ClubServer::overallReport);
            gv_server.setExecutor(Executors.newFixedThreadPool(4));
            gv_server.start();
        }
    }

    public static synchronized void stop() {
        if (gv_server != null) {
            gv_server.stop(0);
            gv_server = null;
        }
    }

    /** The stored rows of one kind, for instance "members" or "attendance". */
    public static synchronized JSONArray table(String name) {
        JSONArray lv_rows = gv_data.optJSONArray(name);
        if (lv_rows == null) {
            lv_rows = new JSONArray();
            put(gv_data, name, lv_rows);
        }
        return lv_rows;
    }

    static void exchange(HttpExchange exchange) throws IOException {
        String lv_reply;
        try {
            lv_reply = answer(new JSONObject(read(exchange.getRequestBody(), ""))).toString();
        } catch (Exception e) {
            e.printStackTrace();
            lv_reply = new JSONArray().put("0").put("Server error: " + e.getMessage()).toString();
        }
        send(exchange, "application/json", lv_reply.getBytes(StandardCharsets.UTF_8));
    }

    static void logo(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream lv_out = new ByteArrayOutputStream();
        ClubServer.class.getResourceAsStream("/logo.png").transferTo(lv_out);
        send(exchange, "image/png", lv_out.toByteArray());
    }

    /** GET /fpdf/overall_report.php?AID=n: the overall report of that user's branch, as a PDF. */
    static void overallReport(HttpExchange exchange) throws IOException {
        byte[] lv_pdf;
        synchronized (ClubServer.class) {
            try {
                lv_pdf = Figures.overallReport(exchange.getRequestURI().getQuery().replaceFirst("^AID=", ""));
            } catch (JSONException e) {
                throw new IOException(e);
            }
        }
        send(exchange, "application/pdf", lv_pdf);
    }

    static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        OutputStream lv_out = exchange.getResponseBody();
        lv_out.write(body);
        lv_out.close();
    }

    static String read(InputStream in, String empty) throws IOException {
        if (in == null) return empty;
        String lv_text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        in.close();
        return lv_text.isEmpty() ? empty : lv_text;
    }

    static synchronized JSONArray answer(JSONObject req) throws JSONException {
        switch (req.optString("Type")) {
            case "Login":
                return login(req);
            case "GetStaticData":
                return staticData(req);
            case "Attendance_Punch":
                return punch(req);
            case "Attendance_Upload":
                return upload(req);
            case "Member":
                return member(req);
            case "List":
                return list(req);
            case "Order":
                return Orders.answer(req);
            case "MemberSummary":
                return memberSummary(req);
            case "SummaryData":
                return summaryData(req);
            case "CheckMobile":
                return Members.checkMobile(req);
            case "CheckCode":
                return Members.checkCode(req);
            case "NewMembership":
                return Members.save(req);
            case "Reminder":
                return Reminders.reminder(req);
            case "Followup":
                return Reminders.followup(req);
            case "SMS":
                return sms(req);
            case "Salary":
                return salary(req);
            case "Batch":
                return batch(req);
            case "Package":
                return packages(req);
            case "Attendance":
                return batchAttendance(req);
            case "Report":
                return report(req);
            case "Reference":
                return reference(req);
            case "Additional_Payment":
                return Records.additionalPayment(req);
            case "Assessment":
                return Records.assessmentType(req);
            case "Contacts":
                return Records.contact(req);
            case "Work_Shift":
                return Records.workShift(req);
            case "Target":
                return Records.target(req);
            case "Branch":
                return Records.branch(req);
            case "JustDial_new_message":
                return Members.leads(req);
            case "Service":
                return service(req);
            case "Expense":
                return Records.money(req, "expenses", "Expense", "reason", "amount", "date", "paidto", "paidby");
            case "Income":
                return Records.money(req, "incomes", "Income", "reason", "amount", "date", "recefr", "receby");
            default:
                return reply("0", "Unknown request " + req.optString("Type"));
        }
    }

    static JSONArray login(JSONObject req) throws JSONException {
        for (JSONObject lv_user : rows("users")) {
            if (lv_user.getString("Username").equals(req.optString("Username"))
                    && lv_user.getString("Password").equals(req.optString("Password"))) {
                return reply("1", lv_user.getString("AID"), lv_user.getString("Branch"));
            }
        }
        return reply("0", "Invalid User Name or Password");
    }

    /**
     * The 15 parts MainActivity reads, each table whole, so that the phone's tables follow the
     * server's. The branch the request names comes first, since the app takes the first as current.
     */
    static JSONArray staticData(JSONObject req) throws JSONException {
        JSONObject lv_user = find("users", "AID", req.optString("AID"));
        if (lv_user == null) lv_user = new JSONObject();
        JSONArray lv_branches = new JSONArray();
        for (JSONObject lv_branch : rows("branches")) {
            JSONArray lv_row = new JSONArray().put(lv_branch.getString("ID")).put(lv_branch.getString("Name"));
            if (lv_branch.getString("ID").equals(req.optString("Branch"))) {
                lv_branches = prepend(lv_row, lv_branches);
            } else {
                lv_branches.put(lv_row);
            }
        }
        return new JSONArray()
                .put(table("states"))
                .put(table("blood"))
                .put(table("package_categories"))
                .put(table("menu"))
                .put(lv_branches)
                .put("")
                .put(table("auth"))
                .put(additionalPayments())
                .put(table("followup_status"))
                .put(table("tabs"))
                .put(gv_data.optString("justdial", "0"))
                .put(lv_user.optString("Name"))
                .put(gv_address + "/logo.png")
                .put(lv_user.optString("ECode"))
                .put(gv_data.optString("subs", "0"));
    }

    /**
     * Push registration: the token is kept with the user, and the reply carries the notification
     * types and the static tables.
     */
    static JSONArray service(JSONObject req) throws JSONException {
        JSONObject lv_user = find("users", "AID", req.optString("AID"));
        if (lv_user != null) lv_user.put("Token", req.optString("Token"));
        return new JSONArray().put(new JSONArray().put("1").put(table("notification_types")).put("0")).put(table("auth"))
                .put(table("blood")).put(table("states")).put(table("package_categories")).put(additionalPayments())
                .put(table("followup_status"));
    }

    static JSONArray additionalPayments() {
        JSONArray lv_rows = new JSONArray();
        for (JSONObject lv_pay : rows("additional_payments")) {
            lv_rows.put(new JSONArray().put(lv_pay.optString("Name")).put(lv_pay.optString("Type")).put(lv_pay.optString("Value")));
        }
        return lv_rows;
    }

    /** "1" welcomes a member whose membership runs today or later, "0" refuses an expired one, "2" an unknown code. */
    static JSONArray punch(JSONObject req) throws JSONException {
        JSONObject lv_member = member(req.optString("Code"), req.optString("Branch"));
        if (lv_member == null) {
            return reply("2", "Roll No " + req.optString("Code") + " is not registered");
        }
        if (LocalDate.parse(lv_member.getString("ToDate")).isBefore(LocalDate.now())) {
            return reply("0", lv_member.getString("Name") + ", Membership Expired");
        }
        table("attendance").put(new JSONObject().put("Code", lv_member.getString("Code"))
                .put("Branch", req.optString("Branch")).put("Date", LocalDate.now().toString())
                .put("Time", LocalTime.now().format(DateTimeFormatter.ofPattern("HH:mm:ss"))));
        return reply("1", "Welcome, " + lv_member.getString("Name"));
    }

    /** Stores the offline punches [code, date, time, local id] and answers [[local id], …]. */
    static JSONArray upload(JSONObject req) throws JSONException {
        JSONArray lv_rows = new JSONArray(req.getString("Value"));
        JSONArray lv_reply = new JSONArray();
        for (int i = 0; i < lv_rows.length(); i++) {
            JSONArray lv_row = lv_rows.getJSONArray(i);
            table("attendance").put(new JSONObject().put("Code", lv_row.getString(0))
                    .put("Branch", req.optString("Branch")).put("Date", lv_row.getString(1))
                    .put("Time", lv_row.getString(2)));
            lv_reply.put(new JSONArray().put(lv_row.getString(3)));
        }
        return lv_reply;
    }

    static JSONArray member(JSONObject req) throws JSONException {
        switch (req.optString("SubType")) {
            case "Assess":
                return Records.assess(req);
            case "Sync_Member":
                JSONArray lv_rows = new JSONArray();
                for (JSONObject lv_member : rows("members")) {
                    if (lv_member.optString("Branch").equals(req.optString("Branch"))
                            && "M".equals(lv_member.optString("MType"))) {
                        lv_rows.put(new JSONArray().put(lv_member.getString("Code"))
                                .put(lv_member.getString("Name")).put(lv_member.getString("ToDate")));
                    }
                }
                return reply("Sync_Member").put(lv_rows);
            default:
                return reply("0", "Unknown member request " + req.optString("SubType"));
        }
    }

    /** Type, table and the keys shown of each list of records. */
    static final String[][] LISTS = {
            {"ExpenseList", "expenses", "date", "amount", "reason"},
            {"IncomeList", "incomes", "date", "amount", "reason"},
            {"SalaryList", "salaries", "code", "fromdate", "amount"},
            {"BatchList", "batches", "Name"},
            {"PackageList", "packages", "Pcode", "Name"},
            {"Branch_List", "branches", "Name"},
            {"Additional_Payment", "additional_payments", "Name", "Type", "Value"},
            {"Assessment", "assessment_types", "Name"},
            {"Workshift", "workshifts", "Code"},
            {"Contacts", "contacts", "Name", "Mobile"},
            {"Target", "targets", "Code"}};

    /** [Type, rows]: [id, text] per record of the branch; Overview gives [code, name, kind, image]. */
    static JSONArray list(JSONObject req) throws JSONException {
        String lv_type = req.optString("SubType");
        JSONArray lv_rows = new JSONArray();
        if (lv_type.equals("Overview")) {
            for (JSONObject lv_member : branchRows("members", req)) {
                lv_rows.put(new JSONArray().put(lv_member.getString("Code")).put(lv_member.getString("Name"))
                        .put(lv_member.optString("MType")).put(lv_member.optString("Image")));
            }
        }
        for (String[] lv_list : LISTS) {
            if (!lv_list[0].equals(lv_type)) continue;
            for (JSONObject lv_record : branchRows(lv_list[1], req)) {
                StringBuilder lv_text = new StringBuilder();
                for (int i = 2; i < lv_list.length; i++) {
                    lv_text.append(i > 2 ? "  " : "").append(lv_record.optString(lv_list[i]));
                }
                lv_rows.put(new JSONArray().put(lv_record.getString("ID")).put(lv_text.toString()));
            }
        }
        return reply(lv_type).put(lv_rows);
    }

    /** [id, name, flag] per employee of the branch; flag "1" marks the user's own. */
    static JSONArray employeeRows(JSONObject req) throws JSONException {
        JSONObject lv_user = find("users", "AID", req.optString("AID"));
        JSONArray lv_rows = new JSONArray();
        for (JSONObject lv_employee : branchRows("employees", req)) {
            boolean lv_own = lv_user != null && lv_user.optString("ECode").equals(lv_employee.getString("Code"));
            lv_rows.put(new JSONArray().put(lv_employee.getString("ID")).put(lv_employee.getString("Name")).put(lv_own ? "1" : "0"));
        }
        return lv_rows;
    }

    /**
     * ["SummaryData", image, kind, assessments, attendances, member id, code, diets, "", name,
     * workouts], the counts from the stored rows.
     */
    static JSONArray summaryData(JSONObject req) throws JSONException {
        JSONObject lv_member = member(req.optString("Code"), req.optString("Branch"));
        if (lv_member == null) return reply("SummaryData", "", "", "0", "0", "0", req.optString("Code"), "0", "", "", "0");
        String[] lv_counts = new String[4];
        String[] lv_tabs = {"Assessment", "Attendance", "Diet", "Workout"};
        for (int i = 0; i < lv_tabs.length; i++) {
            lv_counts[i] = String.valueOf(memberSummary(new JSONObject(req.toString()).put("SubType", lv_tabs[i])).getJSONArray(1).length());
        }
        return reply("SummaryData", lv_member.optString("Image"), lv_member.optString("MType"), lv_counts[0], lv_counts[1],
                lv_member.getString("ID"), lv_member.getString("Code"), lv_counts[2], "", lv_member.getString("Name"), lv_counts[3]);
    }

    /** A tab of the member summary: [title, rows]. */
    static JSONArray memberSummary(JSONObject req) throws JSONException {
        String lv_title = req.optString("SubType");
        if (lv_title.equals("Summary") && req.optString("IsUpdate").equals("1")) return Members.formData(req);
        String lv_code = req.optString("Code");
        JSONArray lv_rows = new JSONArray();
        JSONObject lv_member = member(lv_code, req.optString("Branch"));
        if (lv_member == null) return reply(lv_title).put(lv_rows);
        switch (lv_title) {
            case "Info":
                lv_rows.put(new JSONArray().put("Code").put(lv_code)).put(new JSONArray().put("Name").put(lv_member.getString("Name")))
                        .put(new JSONArray().put("Mobile").put(lv_member.optString("Mobile")))
                        .put(new JSONArray().put("Type").put("I".equals(lv_member.optString("MType")) ? "Enquiry" : "Member"))
                        .put(new JSONArray().put("Membership up to").put(lv_member.optString("ToDate")));
                break;
            case "Attendance":
                for (JSONObject lv_punch : rows("attendance")) {
                    if (lv_punch.optString("Code").equals(lv_code)) {
                        lv_rows.put(new JSONArray().put("").put(lv_punch.optString("Date") + "  " + lv_punch.optString("Time")));
                    }
                }
                break;
            case "Order":
            case "Package":
                for (JSONObject lv_order : rows("orders")) {
                    if (!lv_order.optString("Code").equals(lv_code)) continue;
                    if (lv_title.equals("Order")) {
                        lv_rows.put(new JSONArray().put(lv_order.getString("ID")).put("Invoice " + lv_order.getString("Invoice")
                                + "  " + lv_order.getString("Date") + "  Rs. " + Orders.total(lv_order)).put(lv_order.getString("Invoice")));
                        continue;
                    }
                    JSONArray lv_items = lv_order.getJSONArray("Cart");
                    for (int i = 0; i < lv_items.length(); i++) {
                        JSONObject lv_item = lv_items.getJSONObject(i);
                        lv_rows.put(new JSONArray().put(lv_order.getString("ID")).put(lv_item.getString("Pcode") + "  "
                                + lv_item.optString("Frm_Date") + " to " + lv_item.optString("To_Date")));
                    }
                }
                break;
            case "Followup":
                lv_rows = Reminders.followupRows(lv_code);
                break;
            case "Assessment":
                for (JSONObject lv_assess : rows("assessments")) {
                    if (lv_assess.optString("MID").equals(lv_member.getString("ID"))) {
                        lv_rows.put(new JSONArray().put(lv_assess.getString("ID")).put(lv_assess.optString("Date"))
                                .put(lv_member.getString("ID")));
                    }
                }
                break;
            default:
                // Diet and Workout: the reminders of the groups assigned to the member.
                for (JSONObject lv_assigned : rows("assigned_reminders")) {
                    if (!lv_assigned.optString("MID").equals(lv_member.getString("ID"))) continue;
                    JSONObject lv_group = find("reminder_groups", "Name", lv_assigned.getString("Group"));
                    for (JSONObject lv_reminder : lv_group == null ? new ArrayList<JSONObject>() : objects(lv_group.getJSONArray("Reminders"))) {
                        if (lv_reminder.optString("Type").equals(lv_title)) {
                            lv_rows.put(new JSONArray().put(lv_reminder.getString("ID")).put(lv_reminder.optString("Message")
                                    + "  " + lv_reminder.optString("Day") + "  " + lv_reminder.optString("Time"))
                                    .put(lv_reminder.optString("Message")).put(lv_reminder.optString("Time")));
                        }
                    }
                }
        }
        return reply(lv_title).put(lv_rows);
    }

    static JSONArray sms(JSONObject req) throws JSONException {
        String lv_sub = req.optString("SubType");
        switch (lv_sub) {
            case "pre_load":
                JSONArray lv_employees = reply("Employee"), lv_templates = reply("SMS");
                for (JSONObject lv_employee : branchRows("employees", req)) {
                    lv_employees.put(new JSONArray().put(lv_employee.getString("ID")).put(lv_employee.getString("Code") + "-" + lv_employee.getString("Name")));
                }
                for (JSONObject lv_template : rows("sms_templates")) {
                    lv_templates.put(new JSONArray().put(lv_template.getString("ID")).put(lv_template.getString("Text")));
                }
                return reply(lv_sub).put(lv_employees).put(lv_templates).put(idNames("batches", "Name", "Batch", req))
                        .put(gv_data.optString("institute"));
            case "fetch_batch":
                return idNames("batches", "Name", lv_sub, req);
            case "fetch_package":
                return idNames("packages", "Pcode", lv_sub, req);
            default:
                return Figures.sms(req);
        }
    }

    /** [head, [id, name], …] of a table of the branch. */
    static JSONArray idNames(String table, String key, String head, JSONObject req) throws JSONException {
        JSONArray lv_rows = reply(head);
        for (JSONObject lv_row : branchRows(table, req)) {
            lv_rows.put(new JSONArray().put(lv_row.getString("ID")).put(lv_row.getString(key)));
        }
        return lv_rows;
    }

    static JSONArray salary(JSONObject req) throws JSONException {
        switch (req.optString("Filter")) {
            case "Employee":
                JSONArray lv_rows = reply("Employee");
                for (JSONObject lv_employee : branchRows("employees", req)) {
                    lv_rows.put(new JSONArray().put(lv_employee.getString("Name")).put(lv_employee.getString("Code")));
                }
                return lv_rows;
            default:
                return Records.money(req, "salaries", "Salary", "code", "paydate", "fromdate", "todate", "amount", "comment");
        }
    }

    static JSONArray batch(JSONObject req) throws JSONException {
        switch (req.optString("SubType")) {
            case "Employee_Package":
                JSONArray lv_names = new JSONArray();
                for (JSONObject lv_employee : branchRows("employees", req)) lv_names.put(lv_employee.getString("Name"));
                JSONObject lv_by_category = new JSONObject();
                for (JSONObject lv_package : branchRows("packages", req)) {
                    if (!lv_by_category.has(lv_package.optString("PC"))) lv_by_category.put(lv_package.optString("PC"), new JSONArray());
                    lv_by_category.getJSONArray(lv_package.optString("PC")).put(lv_package.getString("Pcode"));
                }
                return reply("Employee_Package").put(lv_names).put(lv_by_category);
            case "Add":
                return Records.addBatch(req);
            default:
                return reply("0");
        }
    }

    static JSONArray packages(JSONObject req) throws JSONException {
        switch (req.optString("Filter")) {
            case "Tax":
                return reply("Tax").put(table("taxes"));
            default:
                return Records.packages(req);
        }
    }

    static JSONArray batchAttendance(JSONObject req) throws JSONException {
        switch (req.optString("Action")) {
            case "Fetch Batch":
                JSONArray lv_batches = new JSONArray();
                for (JSONObject lv_batch : branchRows("batches", req)) {
                    JSONArray lv_row = new JSONArray().put(lv_batch.getString("ID")).put(lv_batch.getString("Name"));
                    JSONArray lv_slots = lv_batch.optJSONArray("Slots");
                    for (int i = 0; lv_slots != null && i < lv_slots.length(); i++) lv_row.put(lv_slots.get(i));
                    lv_batches.put(lv_row);
                }
                return reply("Fetch Batch").put(lv_batches);
            default:
                return Figures.batchAttendance(req);
        }
    }

    static JSONArray report(JSONObject req) throws JSONException {
        switch (req.optString("Action")) {
            case "employee_list":
                JSONArray lv_employees = new JSONArray();
                for (JSONObject lv_employee : branchRows("employees", req)) {
                    lv_employees.put(new JSONArray().put(lv_employee.getString("ID")).put(lv_employee.getString("Name")));
                }
                JSONArray lv_branches = new JSONArray().put(new JSONArray().put(0).put("ALL").put("All Branches"));
                for (JSONObject lv_branch : rows("branches")) {
                    lv_branches.put(new JSONArray().put(lv_branch.getInt("ID")).put(lv_branch.getString("ID")).put(lv_branch.getString("Name")));
                }
                return reply("employee_list").put(lv_employees).put(lv_branches);
            default:
                return Figures.report(req);
        }
    }

    static JSONArray reference(JSONObject req) throws JSONException {
        switch (req.optString("SubType")) {
            case "Save":
                return Members.references(req);
            case "member_list":
                JSONArray lv_rows = new JSONArray().put(new JSONArray().put("0").put("Select"));
                for (JSONObject lv_member : branchRows("members", req)) {
                    lv_rows.put(new JSONArray().put(lv_member.getString("ID")).put(lv_member.getString("Code") + " - " + lv_member.getString("Name")));
                }
                return reply("member_list").put(lv_rows);
            default:
                return reply("0");
        }
    }

    /** The rows of a table that belong to the request's branch (rows without a branch belong to all). */
    static List<JSONObject> branchRows(String name, JSONObject req) {
        List<JSONObject> lv_rows = new ArrayList<>();
        for (JSONObject lv_row : rows(name)) {
            if (!lv_row.has("Branch") || lv_row.optString("Branch").equals(req.optString("Branch"))) lv_rows.add(lv_row);
        }
        return lv_rows;
    }

    static String nextId(String name) {
        int lv_max = 0;
        for (JSONObject lv_row : rows(name)) lv_max = Math.max(lv_max, lv_row.optInt("ID"));
        return String.valueOf(lv_max + 1);
    }

    static JSONObject member(String code, String branch) {
        for (JSONObject lv_member : rows("members")) {
            if (lv_member.optString("Code").equals(code) && lv_member.optString("Branch").equals(branch)) {
                return lv_member;
            }
        }
        return null;
    }

    static JSONObject find(String name, String key, String value) {
        for (JSONObject lv_row : rows(name)) {
            if (lv_row.optString(key).equals(value)) return lv_row;
        }
        return null;
    }

    /** The rows of a table of objects. */
    static List<JSONObject> rows(String name) {
        return objects(table(name));
    }

    static List<JSONObject> objects(JSONArray array) {
        List<JSONObject> lv_list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) lv_list.add(array.optJSONObject(i));
        return lv_list;
    }

    static JSONArray prepend(Object first, JSONArray rest) {
        JSONArray lv_rows = new JSONArray().put(first);
        for (int i = 0; i < rest.length(); i++) lv_rows.put(rest.opt(i));
        return lv_rows;
    }

    static JSONArray reply(String... values) {
        JSONArray lv_reply = new JSONArray();
        for (String lv_value : values) lv_reply.put(lv_value);
        return lv_reply;
    }

    static void put(JSONObject object, String key, Object value) {
        try {
            object.put(key, value);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
