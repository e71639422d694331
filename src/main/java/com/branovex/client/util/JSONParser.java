/*
 * Callback contract whose implementers receive a JSONArray through getArray.
 */
package com.branovex.client.util;

import org.json.JSONArray;

public interface JSONParser {
    void getArray(JSONArray array);
}
