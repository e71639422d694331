package com.branovex.client;

import org.json.JSONArray;

/**
 * The first tab of the member summary: the member's details as rows of [label, value], asked for
 * with the title "Info".
 */
public class member_summary_info extends member_summary_list {

    public static member_summary_info newInstance(int position, String title, String type, String code, String name) {
        return with_args(new member_summary_info(), position, title, type, code, name);
    }

    @Override
    String row_text(JSONArray row) {
        return row.optString(0) + ": " + row.optString(1);
    }

    @Override
    void open_row(JSONArray row) {
    }
}
