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
import java.util.concurrent.Executors;

public class ClubServer {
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
     * The 15 parts MainActivity reads. A table whose flag says the phone already holds it is sent
     * empty. The branch the request names comes first, since the app takes the first as current.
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
                .put(unlessHeld(req, "State", "states"))
                .put(unlessHeld(req, "Blood", "blood"))
                .put(unlessHeld(req, "PC", "package_categories"))
                .put(table("menu"))
                .put(lv_branches)
                .put("")
                .put(unlessHeld(req, "Auth", "auth"))
                .put(unlessHeld(req, "Add_Pay", "additional_payments"))
                .put(unlessHeld(req, "Fol_Status", "followup_status"))
                .put(unlessHeld(req, "Tab_Show", "tabs"))
                .put(gv_data.optString("justdial", "0"))
                .put(lv_user.optString("Name"))
                .put(gv_address + "/logo.png")
                .put(lv_user.optString("ECode"))
                .put(gv_data.optString("subs", "0"));
    }

    static JSONArray unlessHeld(JSONObject req, String flag, String name) {
        return req.optInt(flag) == 1 ? new JSONArray() : table(name);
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
    static Iterable<JSONObject> rows(String name) {
        JSONArray lv_rows = table(name);
        java.util.List<JSONObject> lv_list = new java.util.ArrayList<>();
        for (int i = 0; i < lv_rows.length(); i++) lv_list.add(lv_rows.optJSONObject(i));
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
