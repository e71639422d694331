// Part of the stand-in for the club's backend server (see ClubServer): orders, their packages and
// payments. Totals, balances and summaries are computed from the stored orders.
package com.branovex.server;

import static com.branovex.server.ClubServer.DAY;
import static com.branovex.server.ClubServer.find;
import static com.branovex.server.ClubServer.reply;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

/**
 * Answers order requests by SubType from tables reached through ClubServer: Cart and Renew build
 * cart items from the packages branchRows gives, Save stores a new order and moves the member's
 * ToDate out, and every other subtype first needs an order found by OID or order_id. Amounts are
 * integer strings: total adds each cart item's Amount to Ex_Amount, paid sums Paid over the
 * payments, and balance is total minus paid, with any unparseable number counted as 0. Extension
 * and upgrade change the stored cart item in place and then extend the membership, so later
 * summaries and balances read the changed item.
 */
class Orders {
    static final DateTimeFormatter ISO = DateTimeFormatter.ISO_LOCAL_DATE;

    static JSONArray answer(JSONObject req) throws JSONException {
        String lv_sub = req.optString("SubType");
        if (lv_sub.equals("Cart")) return reply("Cart").put(packagesOnSale(req)).put(ClubServer.employeeRows(req));
        JSONObject lv_order = find("orders", "ID", req.optString("OID", req.optString("order_id")));
        switch (lv_sub) {
            case "Save":
                return save(req);
            case "Renew":
                return lv_order == null ? reply("0", "No such order") : renew(req, lv_order);
        }
        if (lv_order == null) return reply("0", "No such order");
        switch (lv_sub) {
            case "SummaryData":
                return reply("SummaryData", String.valueOf(balance(lv_order)));
            case "Balance":
                // The balance paid now is one more payment of the order.
                lv_order.getJSONArray("Payments").put(new JSONObject(req.getString("Payment")));
                return reply("SummaryData", String.valueOf(balance(lv_order)));
            case "Summary_Info":
                return summaryInfo(lv_order);
            case "Packages":
                return packageRows(lv_order);
            case "Payment":
                return paymentRows(lv_order);
            case "Package_Extension":
                return extend(req, lv_order);
            case "Package_Upgrade":
                return req.optString("Action").equals("Save") ? upgrade(req, lv_order) : upgrades(req, lv_order);
            default:
                return reply("0", "Unknown order request " + lv_sub);
        }
    }

    /** The packages of the branch with their batches, in the form of a cart item. */
    static JSONArray packagesOnSale(JSONObject req) throws JSONException {
        JSONArray lv_packages = new JSONArray();
        for (JSONObject lv_package : ClubServer.branchRows("packages", req)) {
            lv_packages.put(cartItem(lv_package, LocalDate.now()));
        }
        return lv_packages;
    }

    static JSONArray batchesOf(String pcode) throws JSONException {
        JSONArray lv_batches = new JSONArray();
        for (JSONObject lv_batch : ClubServer.rows("batches")) {
            JSONArray lv_served = lv_batch.optJSONArray("Packages");
            for (int i = 0; lv_served != null && i < lv_served.length(); i++) {
                if (lv_served.getString(i).equals(pcode)) {
                    lv_batches.put(new JSONArray().put(lv_batch.getString("ID")).put(lv_batch.getString("Name")));
                }
            }
        }
        return lv_batches;
    }

    static LocalDate end(JSONObject lv_package, LocalDate from) {
        int lv_duration = Integer.parseInt(lv_package.optString("Duration", "0"));
        return lv_package.optString("Duration_Type").equals("months") ? from.plusMonths(lv_duration) : from.plusDays(lv_duration);
    }

    static JSONObject cartItem(JSONObject lv_package, LocalDate from) throws JSONException {
        return new JSONObject().put("Pcode", lv_package.getString("Pcode")).put("PC", lv_package.optString("PC"))
                .put("Package_amnt", lv_package.getString("Package_amnt")).put("Amount", lv_package.getString("Package_amnt"))
                .put("IsDuration", lv_package.optString("IsDuration")).put("IsBatch", lv_package.optString("IsBatch"))
                .put("Duration", lv_package.optString("Duration", "0")).put("Duration_Type", lv_package.optString("Duration_Type"))
                .put("Frm_Date", from.format(DAY)).put("To_Date", end(lv_package, from).format(DAY)).put("Batch_ID", "")
                .put("Batch_Array", batchesOf(lv_package.getString("Pcode"))).put("Discount", "0").put("Offer_ID", "0")
                .put("Existing_package", "0");
    }

    /** The order's packages again, each from the day after it ends. */
    static JSONArray renew(JSONObject req, JSONObject lv_order) throws JSONException {
        JSONArray lv_cart = new JSONArray();
        JSONArray lv_items = lv_order.getJSONArray("Cart");
        for (int i = 0; i < lv_items.length(); i++) {
            JSONObject lv_item = lv_items.getJSONObject(i);
            JSONObject lv_package = find("packages", "Pcode", lv_item.getString("Pcode"));
            if (lv_package == null) continue;
            LocalDate lv_from = LocalDate.parse(lv_item.getString("To_Date"), DAY).plusDays(1);
            lv_cart.put(cartItem(lv_package, lv_from).put("Batch_ID", lv_item.optString("Batch_ID")).put("Existing_package", "1"));
        }
        JSONObject lv_member = find("members", "Code", lv_order.getString("Code"));
        return reply("Renew").put(packagesOnSale(req)).put(ClubServer.employeeRows(req)).put(lv_cart)
                .put(lv_order.getString("Code")).put(lv_member == null ? "" : lv_member.getString("Name"));
    }

    /** A new order with its first payment: ["Save", order id, invoice no]. */
    static JSONArray save(JSONObject req) throws JSONException {
        JSONObject lv_member = ClubServer.member(req.optString("Code"), req.optString("Branch"));
        JSONArray lv_cart = new JSONArray(req.optString("Cart", "[]"));
        JSONObject lv_payment = new JSONObject(req.optString("Payment", "{}"));
        if (lv_member == null || lv_cart.length() == 0 || !lv_payment.has("Paid")) return reply("0", "Order not saved");
        String lv_id = ClubServer.nextId("orders");
        JSONObject lv_order = new JSONObject().put("ID", lv_id).put("Invoice", String.valueOf(1000 + Integer.parseInt(lv_id)))
                .put("Code", lv_member.getString("Code")).put("Branch", req.optString("Branch")).put("Emp", req.optString("Emp"))
                .put("Date", LocalDate.now().format(DAY)).put("Cart", lv_cart).put("Payments", new JSONArray().put(lv_payment))
                .put("Ex_Amount", lv_payment.optString("Ex_Amount", "0"));
        ClubServer.table("orders").put(lv_order);
        lv_member.put("MType", "M").put("mtype", "M");
        extendMembership(lv_member, lv_cart);
        return reply("Save", lv_id, lv_order.getString("Invoice"));
    }

    /** The membership runs to the latest end of the member's packages. */
    static void extendMembership(JSONObject member, JSONArray items) throws JSONException {
        for (int i = 0; i < items.length(); i++) {
            String lv_to = items.getJSONObject(i).optString("To_Date");
            if (lv_to.isEmpty()) continue;
            String lv_end = LocalDate.parse(lv_to, DAY).format(ISO);
            if (lv_end.compareTo(member.optString("ToDate")) > 0) member.put("ToDate", lv_end);
        }
    }

    static int number(JSONObject object, String key) {
        try {
            return Integer.parseInt(object.optString(key, "0").trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The amounts of the packages after their discounts, plus the extra amount. */
    static int total(JSONObject order) throws JSONException {
        int lv_total = number(order, "Ex_Amount");
        JSONArray lv_items = order.getJSONArray("Cart");
        for (int i = 0; i < lv_items.length(); i++) lv_total += number(lv_items.getJSONObject(i), "Amount");
        return lv_total;
    }

    static int paid(JSONObject order) throws JSONException {
        int lv_paid = 0;
        JSONArray lv_payments = order.getJSONArray("Payments");
        for (int i = 0; i < lv_payments.length(); i++) lv_paid += number(lv_payments.getJSONObject(i), "Paid");
        return lv_paid;
    }

    static int balance(JSONObject order) throws JSONException {
        return total(order) - paid(order);
    }

    static JSONArray summaryInfo(JSONObject order) throws JSONException {
        int lv_discount = 0;
        JSONArray lv_items = order.getJSONArray("Cart");
        for (int i = 0; i < lv_items.length(); i++) lv_discount += number(lv_items.getJSONObject(i), "Discount");
        JSONArray lv_payments = order.getJSONArray("Payments");
        String lv_reminder = lv_payments.getJSONObject(lv_payments.length() - 1).optString("Reminder");
        if (lv_reminder.isEmpty()) lv_reminder = order.getString("Date");
        JSONObject lv_member = find("members", "Code", order.getString("Code"));
        JSONObject lv_employee = find("employees", "ID", order.optString("Emp"));
        return reply("Summary_Info", order.getString("Date"), "Rs. 0", String.valueOf(total(order)), String.valueOf(balance(order)),
                lv_reminder, "Rs. " + lv_discount, order.getString("Code") + " - " + (lv_member == null ? "" : lv_member.getString("Name")),
                lv_employee == null ? "" : lv_employee.getString("Name"));
    }

    /** [code, total, from, to, batch, discount, item number] per package of the order. */
    static JSONArray packageRows(JSONObject order) throws JSONException {
        JSONArray lv_rows = new JSONArray();
        JSONArray lv_items = order.getJSONArray("Cart");
        for (int i = 0; i < lv_items.length(); i++) {
            JSONObject lv_item = lv_items.getJSONObject(i);
            JSONObject lv_batch = find("batches", "ID", lv_item.optString("Batch_ID"));
            lv_rows.put(new JSONArray().put(lv_item.getString("Pcode")).put(lv_item.optString("Amount"))
                    .put(lv_item.optString("Frm_Date", "00-00-0000")).put(lv_item.optString("To_Date", "00-00-0000"))
                    .put(lv_batch == null ? "null" : lv_batch.getString("Name")).put(lv_item.optString("Discount"))
                    .put(String.valueOf(i)));
        }
        return reply("Packages").put(lv_rows);
    }

    /** [paid, date, extra, comment, mode, bank, details…] per payment, in the order of its mode. */
    static JSONArray paymentRows(JSONObject order) throws JSONException {
        JSONArray lv_rows = new JSONArray();
        JSONArray lv_payments = order.getJSONArray("Payments");
        for (int i = 0; i < lv_payments.length(); i++) {
            JSONObject lv_pay = lv_payments.getJSONObject(i);
            JSONObject lv_details = lv_pay.optJSONObject("Payment_Details");
            if (lv_details == null) lv_details = new JSONObject();
            String lv_mode = lv_pay.optString("Pay_Mode");
            JSONArray lv_row = new JSONArray().put(lv_pay.optString("Paid"))
                    .put(LocalDate.parse(lv_pay.optString("Pay_Date"), DAY).format(ISO)).put(lv_pay.optString("Ex_Amount", "0"))
                    .put(lv_pay.optString("Comment")).put(lv_mode).put(lv_details.optString("B_Name")).put(lv_details.optString("Field1"));
            if (lv_mode.equals("Cheque")) {
                String lv_date = lv_details.optString("Field3");
                lv_row.put(lv_details.optString("Field2")).put(lv_date.isEmpty() ? "" : LocalDate.parse(lv_date, DAY).format(ISO))
                        .put(lv_details.optString("Field4")).put(lv_details.optString("Field5"));
            } else {
                lv_row.put(lv_details.optString("Field4")).put(lv_details.optString("Field3"));
            }
            lv_rows.put(lv_row);
        }
        return reply("Payment").put(lv_rows);
    }

    static JSONObject item(JSONObject order, String number) throws JSONException {
        JSONArray lv_items = order.getJSONArray("Cart");
        int lv_index = Integer.parseInt(number);
        return lv_index >= 0 && lv_index < lv_items.length() ? lv_items.getJSONObject(lv_index) : null;
    }

    /** The package runs on to the new end date; so does the membership. */
    static JSONArray extend(JSONObject req, JSONObject order) throws JSONException {
        JSONObject lv_item = item(order, req.optString("Order_item_ID", "-1"));
        int lv_days = number(req, "Days");
        if (lv_item == null || lv_days <= 0) return reply("Save", "0", "Package not extended");
        String lv_to = LocalDate.parse(req.getString("From"), DAY).plusDays(lv_days).format(DAY);
        lv_item.put("To_Date", lv_to).put("Extension", req.optString("Comment"));
        JSONObject lv_member = find("members", "Code", order.getString("Code"));
        if (lv_member != null) extendMembership(lv_member, new JSONArray().put(lv_item));
        return reply("Save", "1", lv_item.getString("Pcode") + " extended up to " + lv_to);
    }

    /**
     * The packages of a category that cost more than the order's packages of that category, as
     * [id, name, batches or ["404"], duration, unit, amount].
     */
    static JSONArray upgrades(JSONObject req, JSONObject order) throws JSONException {
        int lv_floor = 0;
        for (JSONObject lv_item : ClubServer.objects(order.getJSONArray("Cart"))) {
            if (lv_item.optString("PC").equals(req.optString("Category"))) lv_floor = Math.max(lv_floor, number(lv_item, "Package_amnt"));
        }
        JSONArray lv_rows = new JSONArray();
        for (JSONObject lv_package : ClubServer.branchRows("packages", req)) {
            if (!lv_package.optString("PC").equals(req.optString("Category")) || number(lv_package, "Package_amnt") <= lv_floor) {
                continue;
            }
            JSONArray lv_batches = batchesOf(lv_package.getString("Pcode"));
            lv_rows.put(new JSONArray().put(lv_package.getString("ID")).put(lv_package.getString("Name"))
                    .put(lv_batches.length() == 0 ? reply("404") : lv_batches).put(lv_package.optString("Duration"))
                    .put(lv_package.optString("Duration_Type")).put(lv_package.getString("Package_amnt")));
        }
        return reply("Fetch Package").put(lv_rows);
    }

    /** The order item becomes the new package; what remains to pay is added to the order. */
    static JSONArray upgrade(JSONObject req, JSONObject order) throws JSONException {
        JSONObject lv_item = item(order, req.optString("Order_Item_ID", "-1"));
        JSONObject lv_package = find("packages", "ID", req.optString("Package_ID"));
        if (lv_item == null || lv_package == null) return reply("Save", "0", "Package not upgraded");
        lv_item.put("Pcode", lv_package.getString("Pcode")).put("Package_amnt", lv_package.getString("Package_amnt"))
                .put("Amount", String.valueOf(number(lv_item, "Amount") + number(req, "Remaining")))
                .put("Discount", String.valueOf(number(lv_item, "Discount") + number(req, "Discount")))
                .put("Batch_ID", req.optString("Batch_ID")).put("Frm_Date", req.optString("From")).put("To_Date", req.optString("To"));
        JSONObject lv_member = find("members", "Code", order.getString("Code"));
        if (lv_member != null) extendMembership(lv_member, new JSONArray().put(lv_item));
        return reply("Save", "1", "Upgraded to " + lv_package.getString("Pcode"));
    }
}
