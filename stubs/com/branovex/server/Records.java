// Part of the stand-in for the club's backend server (see ClubServer): the records the forms add,
// fetch and update (packages, batches, branches, payment types, assessment types and a member's
// assessments, work shifts, contacts and targets). A record keeps the keys its form sends; a fetch
// answers them in the order the form reads.
package com.branovex.server;

import static com.branovex.server.ClubServer.find;
import static com.branovex.server.ClubServer.reply;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * Serves the record forms' Fetch, Save, Update and Add requests against ClubServer tables. Save
 * and Update of named records go through store, which refuses an empty name or one that another
 * row from branchRows already has, ignoring case. store then copies the fields onto a new or found
 * record, and a new record also gets a fresh ID and the request's Branch. copy leaves out the
 * request's routing keys. Fetch finds a record by ID and answers empty strings or defaults when
 * there is none. money checks the amount and the period but not names, and every branch loses its
 * Branch key after each store.
 */
class Records {
    static final String[] DAYS = {"mon", "tue", "wed", "thu", "fri", "sat", "sun"};
    static final String[] BRANCH_KEYS = {"bcode", "name", "c_person", "add1", "add2", "add3", "mobile", "phone", "email", "city",
            "pincode", "pan", "str_no", "fbid", "tax1", "tax2", "tax3", "term1", "term2", "term3", "term4", "term5", "term6",
            "term7", "term8", "term9", "term10", "", "", "", "", "", "", "", "", "", "", "bank_name", "bank_account", "branch",
            "ifsc", "total_leave", "casual_leave", "paid_leave", "allowed_late", "buffertime_empattd", "late penality",
            "overtime charges", "tds_yesno", "tds", "professionaltax_yesno", "prof_tax"};

    /** Copies the form's keys into a record, leaving out the request's own. */
    static JSONObject copy(JSONObject from, JSONObject to) throws JSONException {
        for (Iterator<String> lv_keys = from.keys(); lv_keys.hasNext(); ) {
            String lv_key = lv_keys.next();
            if (!lv_key.matches("Random|notify_type|AID|Type|SubType|Filter|id|ID")) to.put(lv_key, from.get(lv_key));
        }
        return to;
    }

    /** A record of the table named by key that has the same value, other than the record itself. */
    static boolean taken(String table, String key, String value, JSONObject req, String id) {
        for (JSONObject lv_row : ClubServer.branchRows(table, req)) {
            if (lv_row.optString(key).equalsIgnoreCase(value.trim()) && !lv_row.optString("ID").equals(id)) return true;
        }
        return false;
    }

    /**
     * Save or Update of a record keyed by a name: [action, "1", message], or [action, "0",
     * message] for a name another record has or an unknown record.
     */
    static JSONArray store(String table, String nameKey, JSONObject fields, JSONObject req, String action, String id, String what)
            throws JSONException {
        boolean lv_update = action.equals("Update");
        JSONObject lv_record = lv_update ? find(table, "ID", id) : new JSONObject();
        if (lv_record == null) return reply(action, "0", what + " not found");
        String lv_name = fields.optString(nameKey).trim();
        if (lv_name.isEmpty() || taken(table, nameKey, lv_name, req, lv_record.optString("ID"))) {
            return reply(action, "0", what + " " + lv_name + " already exists");
        }
        // The fields are the record's own, its Type among them.
        for (Iterator<String> lv_keys = fields.keys(); lv_keys.hasNext(); ) {
            String lv_key = lv_keys.next();
            lv_record.put(lv_key, fields.get(lv_key));
        }
        if (!lv_update) {
            ClubServer.table(table).put(lv_record.put("ID", ClubServer.nextId(table)).put("Branch", req.optString("Branch")));
        }
        return reply(action, "1", what + " " + lv_name + (lv_update ? " updated" : " saved"));
    }

    static JSONObject fetched(String table, JSONObject req) {
        JSONObject lv_record = find(table, "ID", req.optString("ID"));
        return lv_record == null ? new JSONObject() : lv_record;
    }

    static String id(JSONObject req) {
        return req.optString("id", req.optString("ID"));
    }

    static JSONArray additionalPayment(JSONObject req) throws JSONException {
        String lv_sub = req.optString("SubType");
        if (lv_sub.equals("Fetch")) {
            JSONObject lv_pay = fetched("additional_payments", req);
            return reply("Fetch", lv_pay.optString("Name"), lv_pay.optString("Type"), lv_pay.optString("Value"));
        }
        JSONObject lv_value = new JSONObject(req.optString("Value", "{}"));
        JSONObject lv_fields = new JSONObject().put("Name", lv_value.optString("name")).put("Type", lv_value.optString("type"))
                .put("Value", lv_value.optString("value"));
        return store("additional_payments", "Name", lv_fields, req, lv_sub, lv_value.optString("id"), "Payment type");
    }

    static JSONArray assessmentType(JSONObject req) throws JSONException {
        String lv_sub = req.optString("SubType");
        if (lv_sub.equals("Fetch")) return reply("Fetch", fetched("assessment_types", req).optString("Name"));
        return store("assessment_types", "Name", new JSONObject().put("Name", req.optString("assess_type")), req, lv_sub,
                req.optString("id"), "Assessment type");
    }

    static JSONArray contact(JSONObject req) throws JSONException {
        String lv_sub = req.optString("SubType");
        if (lv_sub.equals("Fetch")) {
            JSONObject lv_contact = fetched("contacts", req);
            return reply("Fetch", lv_contact.optString("Name"), lv_contact.optString("Mobile"), lv_contact.optString("Email"));
        }
        JSONObject lv_fields = new JSONObject().put("Name", req.optString("name")).put("Mobile", req.optString("mobile"))
                .put("Email", req.optString("email"));
        return store("contacts", "Mobile", lv_fields, req, lv_sub, req.optString("id"), "Contact");
    }

    static JSONArray workShift(JSONObject req) throws JSONException {
        String lv_sub = req.optString("SubType");
        if (lv_sub.equals("Fetch")) {
            JSONObject lv_shift = fetched("workshifts", req);
            JSONArray lv_reply = reply("Fetch", lv_shift.optString("Code"));
            for (String lv_day : DAYS) {
                lv_reply.put(lv_shift.optString("workshift_" + lv_day, "N")).put(lv_shift.optString("workshift_" + lv_day + "_from", "00:00"))
                        .put(lv_shift.optString("workshift_" + lv_day + "_to", "00:00"));
            }
            return lv_reply;
        }
        return store("workshifts", "Code", copy(req, new JSONObject()).put("Code", req.optString("workshift_code")), req, lv_sub,
                req.optString("id"), "Work shift");
    }

    static JSONArray target(JSONObject req) throws JSONException {
        String lv_sub = req.optString("SubType");
        if (lv_sub.equals("Fetch")) {
            JSONObject lv_target = fetched("targets", req);
            return reply("Fetch", lv_target.optString("Code"), lv_target.optString("based"), lv_target.optString("employee"),
                    lv_target.optString("tc_type")).put(lv_target.optJSONArray("Values") == null ? new JSONArray() : lv_target.getJSONArray("Values"));
        }
        return store("targets", "Code", copy(req, new JSONObject()).put("Code", req.optString("tcode")), req, lv_sub, req.optString("id"), "Target");
    }

    static JSONArray branch(JSONObject req) throws JSONException {
        String lv_sub = req.optString("SubType");
        if (lv_sub.equals("Fetch")) {
            JSONObject lv_branch = fetched("branches", req);
            JSONArray lv_reply = reply("Fetch");
            for (String lv_key : BRANCH_KEYS) lv_reply.put(lv_key.equals("name") ? lv_branch.optString("Name") : lv_branch.optString(lv_key));
            return lv_reply;
        }
        JSONArray lv_reply = store("branches", "Name", copy(req, new JSONObject()).put("Name", req.optString("name")), req, lv_sub,
                req.optString("id"), "Branch");
        // A branch belongs to no branch.
        for (JSONObject lv_branch : ClubServer.rows("branches")) lv_branch.remove("Branch");
        return lv_reply;
    }

    /** The package form's Data under the keys the cart, the batches and the upgrade read. */
    static JSONArray packages(JSONObject req) throws JSONException {
        String lv_filter = req.optString("Filter");
        if (lv_filter.equals("Fetch")) {
            JSONObject lv_p = fetched("packages", req);
            JSONArray lv_taxes = new JSONArray().put(lv_p.optString("Tax", "0"));
            for (int i = 0; i < ClubServer.table("taxes").length(); i++) lv_taxes.put(ClubServer.table("taxes").getString(i));
            return reply("Fetch").put(new JSONArray().put(lv_p.optString("Pcode")).put(lv_p.optString("Name")).put(lv_p.optString("Duration"))
                    .put(lv_p.optString("Fees")).put(lv_p.optString("feature")).put(lv_p.optString("Duration_Type")).put(lv_p.optString("PC"))
                    .put(lv_p.optString("sessions")).put(lv_p.optString("validity").isEmpty() ? "01-01-1970" : lv_p.optString("validity"))
                    .put(lv_p.optString("Package_amnt")).put(lv_taxes).put(lv_p.optString("IsDuration")).put(lv_p.optString("IsBatch"))
                    .put(lv_p.optString("ps_a", "N")).put(lv_p.optString("ps_b", "N")).put(lv_p.optString("ps_m", "N")));
        }
        JSONObject lv_data = new JSONObject(req.optString("Data", "{}"));
        long lv_total = Math.round(Double.parseDouble(lv_data.optString("fees", "0").isEmpty() ? "0" : lv_data.optString("fees")));
        JSONObject lv_fields = copy(lv_data, new JSONObject()).put("Pcode", lv_data.optString("pcode")).put("Name", lv_data.optString("description"))
                .put("PC", lv_data.optString("category")).put("Fees", lv_data.optString("fees_amount")).put("Tax", lv_data.optString("tax"))
                .put("Package_amnt", String.valueOf(lv_total)).put("IsDuration", lv_data.optString("package_duration_yesno"))
                .put("IsBatch", lv_data.optString("package_batch_yesno")).put("Duration", lv_data.optString("duration", "0"))
                .put("Duration_Type", lv_data.optString("durationtype"));
        return store("packages", "Pcode", lv_fields, req, lv_filter, lv_data.optString("id"), "Package");
    }

    /** A batch of the ticked days' times: ["1"] created, ["2"] a batch of that name exists. */
    static JSONArray addBatch(JSONObject req) throws JSONException {
        JSONObject lv_value = new JSONObject(req.optString("value", "{}"));
        String lv_name = lv_value.optString("batch_code").trim();
        if (lv_name.isEmpty()) return reply("0");
        if (taken("batches", "Name", lv_name, req, "")) return reply("2");
        JSONArray lv_slots = new JSONArray();
        for (int i = 1; i <= 7; i++) {
            if (lv_value.has("day" + i + "_start")) {
                lv_slots.put(new JSONArray().put(lv_value.getString("day" + i + "_start")).put(lv_value.optString("day" + i + "_end")));
            }
        }
        ClubServer.table("batches").put(copy(lv_value, new JSONObject()).put("ID", ClubServer.nextId("batches")).put("Name", lv_name)
                .put("PC", lv_value.optString("category")).put("Employee", lv_value.optString("employee"))
                .put("Packages", lv_value.optJSONArray("batch_packagelist")).put("Slots", lv_slots).put("Branch", req.optString("Branch")));
        return reply("1");
    }

    /** A member's assessment on the assessment types: Load, Fetch, Save, Update (by "Category"). */
    static JSONArray assess(JSONObject req) throws JSONException {
        String lv_category = req.optString("Category");
        JSONArray lv_labels = new JSONArray();
        for (JSONObject lv_type : ClubServer.branchRows("assessment_types", req)) lv_labels.put(lv_type.getString("Name"));
        switch (lv_category) {
            case "Load":
                JSONArray lv_reply = reply("Load");
                for (int i = 0; i < lv_labels.length(); i++) lv_reply.put(lv_labels.getString(i));
                return lv_reply;
            case "Fetch":
                JSONObject lv_assess = find("assessments", "ID", req.optString("Assess_id"));
                if (lv_assess == null) return reply("0", "No such assessment");
                return reply("Fetch").put(lv_labels).put(new JSONArray().put(lv_assess.getString("ID")).put(lv_assess.optString("Date"))
                        .put(lv_assess.getJSONArray("Values")).put(lv_assess.optString("Review")));
            default:
                boolean lv_update = lv_category.equals("Update");
                JSONObject lv_record = lv_update ? find("assessments", "ID", req.optString("Assess_id")) : new JSONObject();
                if (lv_record == null) return reply(lv_category, "0", "No such assessment");
                lv_record.put("MID", req.optString("MID")).put("Date", req.optString("ADate")).put("Review", req.optString("Review"))
                        .put("Values", new JSONArray(req.optString("Values", "[]")));
                if (!lv_update) ClubServer.table("assessments").put(lv_record.put("ID", ClubServer.nextId("assessments")));
                return reply(lv_category, "1", "Assessment " + (lv_update ? "updated" : "saved"));
        }
    }

    /**
     * Expenses, incomes and salaries: Add and Update of the form's Data, refused ("0") without an
     * amount or with a period that ends before it starts; Fetch answers the keys in the form's order.
     */
    static JSONArray money(JSONObject req, String table, String what, String... fetchKeys) throws JSONException {
        String lv_filter = req.optString("Filter");
        if (lv_filter.equals("Fetch")) {
            JSONObject lv_record = fetched(table, req);
            JSONArray lv_reply = reply("Fetch");
            for (String lv_key : fetchKeys) lv_reply.put(lv_record.optString(lv_key));
            return lv_reply;
        }
        JSONObject lv_data = new JSONObject(req.optString("Data", "{}"));
        if (Orders.number(lv_data, "amount") <= 0) return reply(lv_filter, "0", "Enter a valid amount");
        if (lv_data.has("fromdate") && lv_data.has("todate")
                && java.time.LocalDate.parse(lv_data.getString("todate"), ClubServer.DAY).isBefore(java.time.LocalDate.parse(lv_data.getString("fromdate"), ClubServer.DAY))) {
            return reply(lv_filter, "0", "The period ends before it starts");
        }
        boolean lv_update = lv_filter.equals("Update");
        JSONObject lv_record = lv_update ? find(table, "ID", lv_data.optString("id")) : new JSONObject();
        if (lv_record == null) return reply(lv_filter, "0", what + " not found");
        copy(lv_data, lv_record);
        if (!lv_update) ClubServer.table(table).put(lv_record.put("ID", ClubServer.nextId(table)).put("Branch", req.optString("Branch")));
        return reply(lv_filter, "1", what + (lv_update ? " updated" : " saved"));
    }
}
