package com.branovex.client.Library;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.branovex.client.R;
import com.branovex.client.util.JSONParser;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Posts one request to the server whose address the string resource server_url holds, and hands
 * the JSON array it answers to the delegate on the main thread. A request that fails for any
 * reason is answered with ["404"], so the delegate is always called.
 */
public class JSON_DATA extends AsyncTask<JSONObject, Void, JSONArray> {
    public JSONParser delegate;
    String gv_url;

    public JSON_DATA(Context context) {
        gv_url = context.getString(R.string.server_url);
    }

    @Override
    protected JSONArray doInBackground(JSONObject... params) {
        try {
            HttpURLConnection lv_conn = (HttpURLConnection) new URL(gv_url).openConnection();
            lv_conn.setConnectTimeout(10000);
            lv_conn.setReadTimeout(30000);
            lv_conn.setDoOutput(true);
            lv_conn.setRequestMethod("POST");
            lv_conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            OutputStream lv_out = lv_conn.getOutputStream();
            lv_out.write(params[0].toString().getBytes("UTF-8"));
            lv_out.close();
            InputStream lv_in = lv_conn.getInputStream();
            ByteArrayOutputStream lv_body = new ByteArrayOutputStream();
            byte[] lv_buffer = new byte[8192];
            for (int n; (n = lv_in.read(lv_buffer)) > 0; ) {
                lv_body.write(lv_buffer, 0, n);
            }
            lv_in.close();
            return new JSONArray(lv_body.toString("UTF-8"));
        } catch (Exception e) {
            Log.e("JSON_DATA", "Request failed: " + e);
            return new JSONArray().put("404");
        }
    }

    @Override
    protected void onPostExecute(JSONArray result) {
        if (delegate != null) {
            delegate.getArray(result);
        }
    }
}
