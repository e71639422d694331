// Part of the stand-in for the club's backend server (see ClubServer): members and enquiries,
// their duplicate checks, the edit form's data and the references they give.
package com.branovex.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.time.LocalDate;
import java.util.Iterator;

class Members {
    /** The health flags of the form's Values and the labels of the edit form's health text. */
    static final String[][] HEALTH = {{"asthma", "Asthma"}, {"cramps", "Cramps"}, {"arthritis", "Arthritis"},
            {"muscular", "Muscular Pain"}, {"smoking", "Smoking Habits"}, {"drinking", "Drinking Habits"},
            {"pregnant", "Pregnant"}, {"birth", "Given birth in last 6 months"}, {"dieting", "Dieting"},
            {"fasting", "Fasting"}, {"hospitalised", "Recently Hospitalised"}, {"low", "Low Blood Pressure"},
            {"high", "High Blood Pressure"}, {"stroke", "Stroke"}, {"heart", "Heart Conditions"},
            {"diabetes", "Diabetes"}, {"fainting", "Fainting"}, {"dizziness", "Dizziness"},
            {"palpitations", "Palpitations"}, {"chest", "Chest Pain"}, {"others", "Others"}};

    /** A mobile taken by another member or enquiry of the branch, other than the one with that id. */
    static boolean mobileTaken(String mobile, String branch, String id) {
        for (JSONObject lv_member : ClubServer.rows("members")) {
            if (lv_member.optString("Branch").equals(branch) && !lv_member.optString("ID").equals(id)
                    && (lv_member.optString("Mobile").equals(mobile) || lv_member.optString("mobile2").equals(mobile))) {
                return true;
            }
        }
        return false;
    }

    /** ["Mobile", flag], or ["Mobile", position, flag] when the request names its field's position. */
    static JSONArray checkMobile(JSONObject req) {
        String lv_flag = mobileTaken(req.optString("Mobile"), req.optString("Branch"), "") ? "1" : "0";
        return req.has("Position") ? ClubServer.reply("Mobile", req.optString("Position"), lv_flag) : ClubServer.reply("Mobile", lv_flag);
    }

    static JSONArray checkCode(JSONObject req) {
        return ClubServer.reply("Code", ClubServer.member(req.optString("Code"), req.optString("Branch")) == null ? "0" : "1");
    }

    /**
     * Save or Update of the member form: ["Member", status, message, code, name, kind]; "2"
     * refuses a mobile or code that another record of the branch has. An enquiry saved without a
     * code gets the next free number.
     */
    static JSONArray save(JSONObject req) throws JSONException {
        JSONObject lv_values = new JSONObject(req.getString("Values"));
        String lv_branch = req.optString("Branch");
        boolean lv_update = req.optString("SubType").equals("Update");
        JSONObject lv_member = lv_update ? ClubServer.find("members", "ID", lv_values.optString("id")) : new JSONObject();
        if (lv_member == null) return ClubServer.reply("Member", "0", "No such member");
        String lv_id = lv_update ? lv_member.getString("ID") : ClubServer.nextId("members");
        String lv_code = lv_values.optString("code").trim();
        if (lv_code.isEmpty()) lv_code = lv_update ? lv_member.getString("Code") : nextCode();
        JSONObject lv_other = ClubServer.member(lv_code, lv_branch);
        if (lv_other != null && !lv_other.getString("ID").equals(lv_id)) {
            return ClubServer.reply("Member", "2", "Member code " + lv_code + " is already taken");
        }
        if (mobileTaken(lv_values.optString("mobile1"), lv_branch, lv_id)) {
            return ClubServer.reply("Member", "2", "Mobile " + lv_values.optString("mobile1") + " is already registered");
        }
        String lv_name = (lv_values.optString("first_name") + " " + lv_values.optString("last_name")).trim();
        String lv_kind = lv_values.optString("mtype", "M");
        for (Iterator<String> lv_keys = lv_values.keys(); lv_keys.hasNext(); ) {
            String lv_key = lv_keys.next();
            lv_member.put(lv_key, lv_values.get(lv_key));
        }
        lv_member.put("ID", lv_id).put("Code", lv_code).put("Name", lv_name).put("MType", lv_kind).put("Branch", lv_branch)
                .put("Mobile", lv_values.optString("mobile1")).put("Image", req.optString("Image"));
        if (!lv_member.has("ToDate")) lv_member.put("ToDate", joined(lv_values).minusDays(1).toString());
        if (!lv_update) ClubServer.table("members").put(lv_member);
        if (!lv_update && lv_kind.equals("I") && !lv_values.optString("fdate").isEmpty()) {
            // An enquiry opens with its first follow-up.
            Reminders.addFollowup(lv_member, "Enquiry", new JSONObject().put("FDate", lv_values.optString("fdate"))
                    .put("FTime", lv_values.optString("ftime")).put("Comment", lv_values.optString("fcomment")));
        }
        return ClubServer.reply("Member", "1", (lv_update ? "Updated " : "Saved ") + lv_name, lv_code, lv_name, lv_kind);
    }

    static String nextCode() {
        int lv_max = 100;
        for (JSONObject lv_member : ClubServer.rows("members")) {
            try {
                lv_max = Math.max(lv_max, Integer.parseInt(lv_member.optString("Code")));
            } catch (NumberFormatException e) {
                // Codes that are not numbers take no part.
            }
        }
        return String.valueOf(lv_max + 1);
    }

    static LocalDate joined(JSONObject values) {
        try {
            return LocalDate.parse(values.optString("doi"), ClubServer.DAY);
        } catch (RuntimeException e) {
            return LocalDate.now();
        }
    }

    /** The edit form's data: ["MemberUpdate", …] in the order the form reads it. */
    static JSONArray formData(JSONObject req) throws JSONException {
        JSONObject lv_m = ClubServer.member(req.optString("Code"), req.optString("Branch"));
        if (lv_m == null) return ClubServer.reply("0", "No such member");
        StringBuilder lv_health = new StringBuilder();
        for (String[] lv_item : HEALTH) {
            if ("Y".equals(lv_m.optString(lv_item[0]))) {
                lv_health.append(lv_health.length() > 0 ? "\r\n" : "").append(lv_item[1]).append("~")
                        .append(lv_m.optString(lv_item[0] + "_comment"));
            }
        }
        return ClubServer.reply("MemberUpdate", lv_m.getString("Code"), lv_m.optString("MType"), lv_m.optString("first_name", lv_m.getString("Name")),
                lv_m.optString("middle_name"), lv_m.optString("last_name"), lv_m.optString("Mobile"), lv_m.optString("mobile2"),
                lv_m.optString("phone"), lv_m.optString("email_id"), lv_m.optString("address1"), lv_m.optString("address2"),
                lv_m.optString("address3"), lv_m.optString("city"), lv_m.optString("pin_code"), lv_m.optString("state"),
                lv_m.optString("gender", "M"), date(lv_m, "dob"), date(lv_m, "doy"), lv_m.optString("height"), lv_m.optString("weight"),
                lv_m.optString("blood", "0"), lv_m.optString("ename"), lv_m.optString("emobile"), date(lv_m, "doi"),
                lv_m.optString("status", "Active"), "", lv_m.optString("p_category"), lv_health.toString(), "",
                lv_m.optString("source"), "", "", lv_m.optString("Image"), lv_m.getString("ID"), lv_m.optString("fdate"),
                lv_m.optString("ftime"), lv_m.optString("fcomment"));
    }

    static String date(JSONObject member, String key) {
        return member.optString(key).isEmpty() ? "00-00-0000" : member.optString(key);
    }

    /**
     * The references a member gives, [name, mobile] each, become enquiries with the source
     * "Reference"; a mobile already registered refuses the whole save.
     */
    static JSONArray references(JSONObject req) throws JSONException {
        JSONObject lv_referrer = ClubServer.find("members", "ID", req.optString("MID"));
        JSONArray lv_value = req.optJSONArray("Value");
        if (lv_referrer == null || lv_value == null) return ClubServer.reply("Save", "0", "Select a member");
        for (int i = 0; i < lv_value.length(); i++) {
            if (mobileTaken(lv_value.getJSONArray(i).getString(1), req.optString("Branch"), "")) {
                return ClubServer.reply("Save", "0", "Mobile " + lv_value.getJSONArray(i).getString(1) + " is already registered");
            }
        }
        for (int i = 0; i < lv_value.length(); i++) {
            JSONArray lv_row = lv_value.getJSONArray(i);
            String lv_name = lv_row.length() > 1 ? lv_row.getString(0) : "";
            ClubServer.table("members").put(new JSONObject().put("ID", ClubServer.nextId("members")).put("Code", nextCode())
                    .put("Name", lv_name).put("first_name", lv_name).put("Mobile", lv_row.getString(lv_row.length() - 1))
                    .put("mobile1", lv_row.getString(lv_row.length() - 1)).put("MType", "I").put("mtype", "I")
                    .put("source", "Reference").put("Referrer", lv_referrer.getString("Code"))
                    .put("Branch", req.optString("Branch")).put("ToDate", LocalDate.now().minusDays(1).toString()));
        }
        return ClubServer.reply("Save", "1", lv_value.length() + " references of " + lv_referrer.getString("Name") + " saved");
    }

    static final java.util.regex.Pattern MOBILE = java.util.regex.Pattern.compile("[6-9]\\d{9}");
    static final java.util.regex.Pattern NAME = java.util.regex.Pattern.compile("(?i)from\\s+([A-Za-z .]+?)\\s*[(,:-]");

    /**
     * A lead SMS ("… from <name> (<mobile>) …") becomes an enquiry with the source "JustDial",
     * unless its mobile is already registered.
     */
    static void lead(String message, JSONObject req) throws JSONException {
        java.util.regex.Matcher lv_mobile = MOBILE.matcher(message);
        if (!lv_mobile.find() || mobileTaken(lv_mobile.group(), req.optString("Branch"), "")) return;
        java.util.regex.Matcher lv_name = NAME.matcher(message);
        String lv_first = lv_name.find() ? lv_name.group(1).trim() : "JustDial Lead";
        ClubServer.table("members").put(new JSONObject().put("ID", ClubServer.nextId("members")).put("Code", nextCode())
                .put("Name", lv_first).put("first_name", lv_first).put("Mobile", lv_mobile.group()).put("mobile1", lv_mobile.group())
                .put("MType", "I").put("mtype", "I").put("source", "JustDial").put("Lead", message)
                .put("Branch", req.optString("Branch")).put("ToDate", LocalDate.now().minusDays(1).toString()));
    }

    /** The uploaded lead messages, [message, date, local id] each: [[local id], …]. SmsReader sends one Message. */
    static JSONArray leads(JSONObject req) throws JSONException {
        if (req.has("Message")) {
            lead(req.getString("Message"), req);
            return ClubServer.reply("1");
        }
        JSONArray lv_rows = new JSONArray(req.optString("Value", "[]"));
        JSONArray lv_reply = new JSONArray();
        for (int i = 0; i < lv_rows.length(); i++) {
            lead(lv_rows.getJSONArray(i).getString(0), req);
            lv_reply.put(new JSONArray().put(lv_rows.getJSONArray(i).getString(2)));
        }
        return lv_reply;
    }
}
