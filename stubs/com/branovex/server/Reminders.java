// Part of the stand-in for the club's backend server (see ClubServer): follow-ups of members and
// enquiries, reminder groups with their diet and workout reminders, the groups assigned to members
// and the reminders they completed.
package com.branovex.server;

import static com.branovex.server.ClubServer.find;
import static com.branovex.server.ClubServer.reply;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

class Reminders {
    static final DateTimeFormatter SHOWN = DateTimeFormatter.ofPattern("dd MMM, yyyy", Locale.ENGLISH);
    static final String[] DAYS = {"Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday"};

    /** A new follow-up of a member or enquiry, open unless the request's Follow closes it. */
    static JSONObject addFollowup(JSONObject member, String type, JSONObject req) throws JSONException {
        JSONObject lv_followup = new JSONObject().put("ID", ClubServer.nextId("followups")).put("Code", member.getString("Code"))
                .put("Type", type).put("Date", req.optString("FDate")).put("Time", req.optString("FTime"))
                .put("Comment", req.optString("Comment")).put("Status", req.optString("Status")).put("Open", req.optString("Follow", "1"))
                .put("ECode", req.optString("ECode")).put("Conversion", req.optString("Conversion", "0"))
                .put("Branch", member.optString("Branch"));
        ClubServer.table("followups").put(lv_followup);
        return lv_followup;
    }

    /** The employees that a follow-up can be assigned to: [id, id, name]. */
    static JSONArray assignees(JSONObject req) throws JSONException {
        JSONArray lv_rows = new JSONArray();
        for (JSONObject lv_employee : ClubServer.branchRows("employees", req)) {
            lv_rows.put(new JSONArray().put(lv_employee.getString("ID")).put(lv_employee.getString("ID")).put(lv_employee.getString("Name")));
        }
        return lv_rows;
    }

    static JSONArray followup(JSONObject req) throws JSONException {
        String lv_sub = req.optString("SubType");
        JSONObject lv_followup = find("followups", "ID", req.optString("ID"));
        JSONObject lv_member = lv_followup == null ? ClubServer.member(req.optString("Code"), req.optString("Branch"))
                : find("members", "Code", lv_followup.getString("Code"));
        switch (lv_sub) {
            case "Fetch":
                JSONObject lv_shown = lv_followup == null ? new JSONObject() : lv_followup;
                JSONObject lv_contact = lv_member == null ? new JSONObject() : lv_member;
                return reply("Fetch", lv_shown.optString("Comment"), lv_shown.optString("Conversion", "0"))
                        .put(ClubServer.table("conversions")).put(lv_contact.optString("Mobile")).put(lv_contact.optString("mobile2"))
                        .put(lv_contact.optString("phone")).put(lv_contact.optString("emobile")).put("0")
                        .put("1").put(assignees(req)).put(lv_shown.optString("ECode")).put(lv_shown.optString("Type", "Custom"));
            case "Upload":
                if (lv_followup == null || lv_member == null) return reply(lv_sub, "0", "No such follow-up");
                if (req.optString("Action").equals("0")) {
                    // Edit: the follow-up itself changes.
                    lv_followup.put("Date", req.optString("FDate")).put("Time", req.optString("FTime"))
                            .put("Status", req.optString("Status")).put("Comment", req.optString("Comment"))
                            .put("ECode", req.optString("ECode")).put("Conversion", req.optString("Conversion"));
                    return reply(lv_sub, "1", "Follow up updated");
                }
                // Follow-up done: it closes with its outcome, and a next one opens unless the status ends it.
                lv_followup.put("Open", "0").put("Status", req.optString("Status")).put("Comment", req.optString("Comment"));
                if (req.optString("Follow").equals("1")) {
                    addFollowup(lv_member, lv_followup.optString("Type"), req);
                    return reply(lv_sub, "1", "Next follow up on " + req.optString("FDate"));
                }
                return reply(lv_sub, "1", "Follow up closed");
            case "Custom":
                if (lv_member == null) return reply(lv_sub, "0", "No such member");
                addFollowup(lv_member, "Custom", req);
                return reply(lv_sub, "1", "Follow up saved for " + lv_member.getString("Name"));
            default:
                return reply("0", "Unknown follow up request " + lv_sub);
        }
    }

    /** [id, text, date as shown, type] per follow-up of a member. */
    static JSONArray followupRows(String code) throws JSONException {
        JSONArray lv_rows = new JSONArray();
        for (JSONObject lv_followup : ClubServer.rows("followups")) {
            if (!lv_followup.optString("Code").equals(code)) continue;
            String lv_date = lv_followup.optString("Date");
            lv_rows.put(new JSONArray().put(lv_followup.getString("ID")).put(lv_date + "  " + lv_followup.optString("Status")
                    + "  " + lv_followup.optString("Comment") + ("1".equals(lv_followup.optString("Open")) ? "  (open)" : ""))
                    .put(lv_date.isEmpty() ? "" : LocalDate.parse(lv_date, ClubServer.DAY).format(SHOWN)).put(lv_followup.optString("Type")));
        }
        return lv_rows;
    }

    static JSONArray reminder(JSONObject req) throws JSONException {
        String lv_sub = req.optString("SubType");
        JSONObject lv_group = find("reminder_groups", "ID", req.optString("GID"));
        switch (lv_sub) {
            case "save_group":
                String lv_name = req.optString("Name").trim();
                if (lv_name.isEmpty() || Records.taken("reminder_groups", "Name", lv_name, req, "")) {
                    return reply(lv_sub, "0", "Group " + lv_name + " already exists");
                }
                ClubServer.table("reminder_groups").put(new JSONObject().put("ID", ClubServer.nextId("reminder_groups")).put("Name", lv_name)
                        .put("Branch", req.optString("Branch")).put("Reminders", new JSONArray()));
                return reply(lv_sub, "1", "Group " + lv_name + " created");
            case "list_group":
                JSONArray lv_names = new JSONArray();
                for (JSONObject lv_row : ClubServer.branchRows("reminder_groups", req)) lv_names.put(new JSONArray().put(lv_row.getString("Name")));
                return reply(lv_sub).put(lv_names);
            case "reminderGroup":
                return reply(lv_sub).put(groups(req));
            case "update_group":
                if (lv_group == null) return reply("0");
                lv_group.put("Name", req.optString("Name"));
                return reply(lv_sub, req.optString("Position")).put(groupRow(lv_group));
            case "delete_group":
                ClubServer.table("reminder_groups").remove(ClubServer.rows("reminder_groups").indexOf(lv_group));
                return reply(lv_sub).put(groups(req));
            case "delete_reminder":
                for (JSONObject lv_row : ClubServer.rows("reminder_groups")) {
                    JSONArray lv_reminders = lv_row.getJSONArray("Reminders");
                    int lv_index = ClubServer.objects(lv_reminders).indexOf(byId(lv_reminders, req.optString("ID")));
                    if (lv_index >= 0) lv_reminders.remove(lv_index);
                }
                return reply(lv_sub).put(groups(req));
            case "save_reminder":
            case "update_reminder":
                JSONObject lv_target = find("reminder_groups", "Name", req.optString("Group"));
                if (lv_target == null || req.optString("Message").trim().isEmpty()) return reply(lv_sub, "0", "Choose a group and write the reminder");
                JSONArray lv_rows = lv_target.getJSONArray("Reminders");
                List<JSONObject> lv_changed = new ArrayList<>();
                if (lv_sub.equals("update_reminder")) {
                    JSONObject lv_reminder = byId(lv_rows, req.optString("ID"));
                    if (lv_reminder == null) return reply(lv_sub, "0", "No such reminder");
                    lv_changed.add(lv_reminder.put("Day", req.optString("Day")));
                } else {
                    // A reminder row is one day: each chosen day gets its own, "All Days" the seven.
                    String lv_days = req.optString("Day").equals("All Days") ? String.join(", ", DAYS) : req.optString("Day");
                    for (String lv_day : lv_days.split(", ")) {
                        JSONObject lv_reminder = new JSONObject().put("ID", nextReminderId()).put("Day", lv_day);
                        lv_rows.put(lv_reminder);
                        lv_changed.add(lv_reminder);
                    }
                }
                for (JSONObject lv_reminder : lv_changed) {
                    lv_reminder.put("Message", req.optString("Message")).put("Time", req.optString("RTime")).put("Type", req.optString("RType"));
                }
                return reply(lv_sub, "1", req.optString("RType") + " reminder saved");
            case "assign_reminder":
                for (JSONObject lv_assigned : ClubServer.rows("assigned_reminders")) {
                    if (lv_assigned.optString("MID").equals(req.optString("MID")) && lv_assigned.optString("Group").equals(req.optString("Group"))) {
                        return reply(lv_sub, "2", "Group " + req.optString("Group") + " is already assigned");
                    }
                }
                ClubServer.table("assigned_reminders").put(new JSONObject().put("MID", req.optString("MID")).put("Group", req.optString("Group"))
                        .put("From", req.optString("FromDate")).put("To", req.optString("ToDate")));
                return reply(lv_sub, "1", "Reminders of " + req.optString("Group") + " assigned");
            case "inserted_completed":
                ClubServer.table("completed_reminders").put(new JSONObject().put("Code", req.optString("Code")).put("ID", req.optString("ID"))
                        .put("Date", req.optString("SDate")).put("Time", req.optString("STime")).put("Comment", req.optString("Comment")));
                return reply("1", "Reminder marked completed");
            default:
                return reply("0", "Unknown reminder request " + lv_sub);
        }
    }

    static String nextReminderId() {
        int lv_max = 0;
        for (JSONObject lv_group : ClubServer.rows("reminder_groups")) {
            for (JSONObject lv_reminder : ClubServer.objects(lv_group.optJSONArray("Reminders"))) lv_max = Math.max(lv_max, lv_reminder.optInt("ID"));
        }
        return String.valueOf(lv_max + 1);
    }

    static JSONObject byId(JSONArray rows, String id) {
        for (JSONObject lv_row : ClubServer.objects(rows)) if (lv_row.optString("ID").equals(id)) return lv_row;
        return null;
    }

    static JSONArray groups(JSONObject req) throws JSONException {
        JSONArray lv_groups = new JSONArray();
        for (JSONObject lv_group : ClubServer.branchRows("reminder_groups", req)) lv_groups.put(groupRow(lv_group));
        return lv_groups;
    }

    /** [GID, name, workout reminders, diet reminders]; an empty reminder list is ["404"]. */
    static JSONArray groupRow(JSONObject group) throws JSONException {
        JSONArray lv_workout = new JSONArray(), lv_diet = new JSONArray();
        for (JSONObject lv_reminder : ClubServer.objects(group.getJSONArray("Reminders"))) {
            (lv_reminder.optString("Type").equals("Diet") ? lv_diet : lv_workout).put(new JSONArray()
                    .put(lv_reminder.getString("ID")).put(lv_reminder.optString("Message")).put(lv_reminder.optString("Day"))
                    .put(lv_reminder.optString("Time")).put(lv_reminder.optString("Type")).put(group.getString("Name")));
        }
        return new JSONArray().put(group.getString("ID")).put(group.getString("Name"))
                .put(lv_workout.length() == 0 ? reply("404") : lv_workout).put(lv_diet.length() == 0 ? reply("404") : lv_diet);
    }
}
