// Part of the stand-in for the club's backend server (see ClubServer): the members of a batch
// (batch attendance and batch SMS), the report figures computed from the stored orders and
// follow-ups, the overall report's PDF, and the SMS it sends (recorded, since no phone network is
// at hand).
package com.branovex.server;

import static com.branovex.server.ClubServer.DAY;
import static com.branovex.server.ClubServer.find;
import static com.branovex.server.ClubServer.reply;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

class Figures {

    /** A one-page PDF of the overall figures of the user's branch: members, orders and money. */
    static byte[] overallReport(String aid) throws JSONException, IOException {
        JSONObject lv_user = find("users", "AID", aid);
        JSONObject lv_req = new JSONObject().put("Branch", lv_user == null ? "" : lv_user.getString("Branch"));
        int lv_members = 0, lv_enquiries = 0, lv_total = 0, lv_paid = 0;
        for (JSONObject lv_member : ClubServer.branchRows("members", lv_req)) {
            if (lv_member.optString("MType").equals("I")) lv_enquiries++; else lv_members++;
        }
        List<JSONObject> lv_orders = ClubServer.branchRows("orders", lv_req);
        for (JSONObject lv_order : lv_orders) {
            lv_total += Orders.total(lv_order);
            lv_paid += Orders.paid(lv_order);
        }
        List<String> lv_lines = new ArrayList<>();
        lv_lines.add("Overall Report - " + ClubServer.gv_data.optString("institute"));
        lv_lines.add("Members: " + lv_members);
        lv_lines.add("Enquiries: " + lv_enquiries);
        lv_lines.add("Orders: " + lv_orders.size() + ", Rs. " + lv_total);
        lv_lines.add("Paid: Rs. " + lv_paid);
        lv_lines.add("Due: Rs. " + (lv_total - lv_paid));
        for (String[] lv_money : new String[][]{{"Expenses", "expenses"}, {"Incomes", "incomes"}, {"Salaries", "salaries"}}) {
            int lv_sum = 0;
            for (JSONObject lv_row : ClubServer.branchRows(lv_money[1], lv_req)) lv_sum += Orders.number(lv_row, "amount");
            lv_lines.add(lv_money[0] + ": Rs. " + lv_sum);
        }
        try (PDDocument lv_document = new PDDocument()) {
            PDPage lv_page = new PDPage();
            lv_document.addPage(lv_page);
            try (PDPageContentStream lv_text = new PDPageContentStream(lv_document, lv_page)) {
                lv_text.beginText();
                lv_text.setFont(new PDType1Font(Standard14Fonts.FontName.HELVETICA), 12);
                lv_text.setLeading(18);
                lv_text.newLineAtOffset(50, 740);
                for (String lv_line : lv_lines) {
                    lv_text.showText(lv_line);
                    lv_text.newLine();
                }
                lv_text.endText();
            }
            ByteArrayOutputStream lv_out = new ByteArrayOutputStream();
            lv_document.save(lv_out);
            return lv_out.toByteArray();
        }
    }

    /** The members holding a package of an order in that batch (or of that package), on the day if one is given. */
    static List<JSONObject> members(JSONObject req, String key, String value, String day) throws JSONException {
        List<JSONObject> lv_members = new ArrayList<>();
        for (JSONObject lv_order : ClubServer.branchRows("orders", req)) {
            for (JSONObject lv_item : ClubServer.objects(lv_order.getJSONArray("Cart"))) {
                if (!lv_item.optString(key).equals(value)) continue;
                if (!day.isEmpty() && (LocalDate.parse(day, DAY).isBefore(LocalDate.parse(lv_item.getString("Frm_Date"), DAY))
                        || LocalDate.parse(day, DAY).isAfter(LocalDate.parse(lv_item.getString("To_Date"), DAY)))) {
                    continue;
                }
                JSONObject lv_member = find("members", "Code", lv_order.getString("Code"));
                if (lv_member != null && !lv_members.contains(lv_member)) lv_members.add(lv_member);
            }
        }
        return lv_members;
    }

    /** Fetch Member: [name, code, member id] per member of the batch on the day; Punch: their attendance on the day, in the slot. */
    static JSONArray batchAttendance(JSONObject req) throws JSONException {
        switch (req.optString("Action")) {
            case "Fetch Member":
                JSONArray lv_rows = new JSONArray();
                for (JSONObject lv_member : members(req, "Batch_ID", req.optString("bid"), req.optString("cdate"))) {
                    lv_rows.put(new JSONArray().put(lv_member.getString("Name")).put(lv_member.getString("Code")).put(lv_member.getInt("ID")));
                }
                return reply("Fetch Member").put(lv_rows);
            case "Punch":
                List<JSONObject> lv_batch = members(req, "Batch_ID", req.optString("bid"), "");
                JSONArray lv_ids = req.optJSONArray("Value");
                List<JSONObject> lv_punched = new ArrayList<>();
                for (int i = 0; lv_ids != null && i < lv_ids.length(); i++) {
                    JSONObject lv_member = find("members", "ID", lv_ids.getString(i));
                    if (lv_member == null || !lv_batch.contains(lv_member)) {
                        return reply("Punch", "0", "Member " + lv_ids.getString(i) + " is not in this batch");
                    }
                    lv_punched.add(lv_member);
                }
                for (JSONObject lv_member : lv_punched) {
                    ClubServer.table("attendance").put(new JSONObject().put("Code", lv_member.getString("Code")).put("Branch", req.optString("Branch"))
                            .put("Date", LocalDate.parse(req.getString("cdate"), DAY).toString()).put("Slot", req.optString("time"))
                            .put("Time", LocalTime.now().format(DateTimeFormatter.ofPattern("HH:mm:ss"))));
                }
                return reply("Punch", "1", "Attendance punched for " + lv_punched.size() + " members");
            default:
                return reply("0");
        }
    }

    static boolean inPeriod(String date, JSONObject req) {
        try {
            LocalDate lv_day = LocalDate.parse(date, DAY);
            return !lv_day.isBefore(LocalDate.parse(req.optString("FromDate"), DAY)) && !lv_day.isAfter(LocalDate.parse(req.optString("ToDate"), DAY));
        } catch (RuntimeException e) {
            return false;
        }
    }

    static boolean inBranches(JSONObject row, JSONObject req) throws JSONException {
        JSONArray lv_branches = req.optJSONArray("BID");
        for (int i = 0; lv_branches != null && i < lv_branches.length(); i++) {
            if (lv_branches.getString(i).equals("0") || lv_branches.getString(i).equals(row.optString("Branch"))) return true;
        }
        return false;
    }

    /**
     * A report over the period and branches: ["balance_report" or "follow_up", format, labels,
     * values] for a pie, or [.., series, [[yyyy-MM-dd, [value per series]], …]] by day for bars.
     */
    static JSONArray report(JSONObject req) throws JSONException {
        String lv_filter = req.optString("Filter");
        // Series name → day → value.
        Map<String, Map<String, Integer>> lv_series = new TreeMap<>();
        if (req.optString("Action").equals("balance_report")) {
            for (JSONObject lv_order : ClubServer.rows("orders")) {
                if (!inPeriod(lv_order.getString("Date"), req) || !inBranches(lv_order, req)) continue;
                JSONArray lv_payments = lv_order.getJSONArray("Payments");
                int lv_emi = Orders.paid(lv_order) - Orders.number(lv_payments.getJSONObject(0), "Paid");
                if (!lv_filter.equals("Balance")) add(lv_series, lv_filter.equals("EMI") ? "EMI" : "Paid", lv_order.getString("Date"),
                        lv_filter.equals("EMI") ? lv_emi : Orders.paid(lv_order));
                if (!lv_filter.equals("EMI")) add(lv_series, "Balance", lv_order.getString("Date"), Orders.balance(lv_order));
            }
        } else {
            JSONObject lv_employee = find("employees", "ID", req.optString("EID"));
            for (JSONObject lv_followup : ClubServer.rows("followups")) {
                if (!inPeriod(lv_followup.optString("Date"), req) || !inBranches(lv_followup, req)) continue;
                String lv_assignee = lv_followup.optString("ECode");
                if (lv_employee != null && !lv_assignee.equals(lv_employee.getString("ID")) && !lv_assignee.equals(lv_employee.getString("Code"))) continue;
                add(lv_series, group(lv_followup, lv_filter), lv_followup.getString("Date"), 1);
            }
        }
        JSONArray lv_names = new JSONArray(), lv_values = new JSONArray();
        Map<String, JSONArray> lv_days = new TreeMap<>();
        int lv_index = 0;
        for (Map.Entry<String, Map<String, Integer>> lv_entry : lv_series.entrySet()) {
            lv_names.put(lv_entry.getKey());
            int lv_sum = 0;
            for (Map.Entry<String, Integer> lv_day : lv_entry.getValue().entrySet()) {
                lv_sum += lv_day.getValue();
                String lv_iso = LocalDate.parse(lv_day.getKey(), DAY).toString();
                if (!lv_days.containsKey(lv_iso)) lv_days.put(lv_iso, zeros(lv_series.size()));
                lv_days.get(lv_iso).put(lv_index, lv_day.getValue());
            }
            lv_values.put(lv_sum);
            lv_index++;
        }
        JSONArray lv_reply = reply(req.optString("Action"), req.optString("Format")).put(lv_names);
        if (req.optString("Format").equals("Pie")) return lv_reply.put(lv_values);
        JSONArray lv_rows = new JSONArray();
        for (Map.Entry<String, JSONArray> lv_day : lv_days.entrySet()) lv_rows.put(new JSONArray().put(lv_day.getKey()).put(lv_day.getValue()));
        return lv_reply.put(lv_rows);
    }

    static String group(JSONObject followup, String filter) throws JSONException {
        switch (filter) {
            case "Conversion":
                for (int i = 0; i < ClubServer.table("conversions").length(); i++) {
                    JSONArray lv_conversion = ClubServer.table("conversions").getJSONArray(i);
                    if (lv_conversion.getString(0).equals(followup.optString("Conversion"))) return lv_conversion.getString(1);
                }
                return "None";
            case "Type":
                return followup.optString("Type");
            case "Attended/Missed":
                if (!"1".equals(followup.optString("Open"))) return "Attended";
                return LocalDate.parse(followup.getString("Date"), DAY).isBefore(LocalDate.now()) ? "Missed" : "Pending";
            default:
                return followup.optString("Status").isEmpty() ? "Pending" : followup.optString("Status");
        }
    }

    static void add(Map<String, Map<String, Integer>> series, String name, String day, int value) {
        series.computeIfAbsent(name, k -> new TreeMap<>()).merge(day, value, Integer::sum);
    }

    static JSONArray zeros(int count) {
        JSONArray lv_zeros = new JSONArray();
        for (int i = 0; i < count; i++) lv_zeros.put(0);
        return lv_zeros;
    }

    static List<JSONObject> recipients(JSONObject req) throws JSONException {
        if (req.optString("filterID", "0").equals("0")) return ClubServer.branchRows("members", req);
        if (req.optString("Filter").equals("Package")) {
            JSONObject lv_package = find("packages", "ID", req.optString("filterID"));
            return members(req, "Pcode", lv_package == null ? "" : lv_package.getString("Pcode"), "");
        }
        return members(req, "Batch_ID", req.optString("filterID"), "");
    }

    /** fetch_member: the members of a batch or package; send_sms: the template sent to the chosen ones. */
    static JSONArray sms(JSONObject req) throws JSONException {
        if (req.optString("SubType").equals("fetch_member")) {
            JSONArray lv_reply = reply("fetch_member", req.optString("Filter"), req.optString("filterID"));
            for (JSONObject lv_member : recipients(req)) {
                lv_reply.put(new JSONArray().put(lv_member.getString("ID")).put(lv_member.getString("Code") + " - " + lv_member.getString("Name"))
                        .put(lv_member.optString("Mobile")));
            }
            return lv_reply;
        }
        JSONObject lv_template = find("sms_templates", "ID", req.optString("SMSID"));
        JSONArray lv_chosen = req.optJSONArray("Member_List");
        List<JSONObject> lv_to = new ArrayList<>();
        // Only "All" (filter id "0") means everyone; a batch or package goes to the members listed.
        boolean lv_all = req.optString("filterID", "0").equals("0");
        for (JSONObject lv_member : recipients(req)) {
            if (lv_all || lv_chosen != null && lv_chosen.toString().contains("\"" + lv_member.getString("ID") + "\"")) lv_to.add(lv_member);
        }
        if (lv_template == null || lv_to.isEmpty()) return reply("send_sms", "0", "No member to send to");
        JSONObject lv_employee = find("employees", "ID", req.optString("Emp"));
        String lv_text = lv_template.getString("Text").replace("xxxx", req.optString("From")).replace("yyyy", req.optString("To"))
                .replace("eeee", lv_employee == null ? "" : lv_employee.getString("Name")).replace("wwww", ClubServer.gv_data.optString("institute"));
        for (JSONObject lv_member : lv_to) {
            ClubServer.table("sms_sent").put(new JSONObject().put("Mobile", lv_member.optString("Mobile")).put("Name", lv_member.getString("Name"))
                    .put("Text", lv_text));
        }
        return reply("send_sms", "1", "SMS sent to " + lv_to.size() + " members");
    }
}
