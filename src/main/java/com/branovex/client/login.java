/*
 * Signs the user in. The button checks both fields before connectServer sends a "Login" request,
 * with AID and Branch "0" since nothing is stored yet. getArray reads the reply's tag at index 0
 * and either stores the session or shows the server's message.
 */
package com.branovex.client;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.branovex.client.Library.JSON_DATA;
import com.branovex.client.util.JSONParser;
import com.branovex.client.util.notification_generator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the server to check the user name and password. The server's yes ("1", AID, Branch) is
 * stored in client_waev_login with Login "Yes", and MainActivity opens again; a refusal ("0",
 * message) shows the message.
 */
public class login extends AppCompatActivity implements JSONParser {
    EditText gv_et_username, gv_et_password;
    Button gv_bt_login;
    ProgressDialog gv_pdialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        gv_et_username = (EditText) findViewById(R.id.et_username);
        gv_et_password = (EditText) findViewById(R.id.et_password);
        gv_bt_login = (Button) findViewById(R.id.bt_login);
        gv_pdialog = new ProgressDialog(this);
        gv_pdialog.setCancelable(false);
        gv_pdialog.setMessage("Please wait...");

        gv_bt_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The user name is trimmed for this check and when sent; the password is not, so
                // spaces count in it.
                if (gv_et_username.getText().toString().trim().length() == 0) {
                    gv_et_username.setError("Enter User Name");
                } else if (gv_et_password.getText().toString().length() == 0) {
                    gv_et_password.setError("Enter Password");
                } else {
                    connectServer();
                }
            }
        });
    }

    private void connectServer() {
        // A new value is drawn for each attempt, from 1 to 100 in practice.
        int lv_random = (int) Math.ceil(Math.random() * 100);
        int lv_notify_data = new notification_generator().notification(lv_random);
        JSONObject lv_jo_send = new JSONObject();
        try {
            lv_jo_send.put("Random", "" + lv_random);
            lv_jo_send.put("notify_type", "" + lv_notify_data);
            lv_jo_send.put("AID", "0");
            lv_jo_send.put("Branch", "0");
            lv_jo_send.put("Type", "Login");
            lv_jo_send.put("Username", gv_et_username.getText().toString().trim());
            lv_jo_send.put("Password", gv_et_password.getText().toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSON_DATA lv_conn = new JSON_DATA(this);
        lv_conn.delegate = this;
        lv_conn.execute(lv_jo_send);
        gv_pdialog.show();
    }

    @Override
    public void getArray(JSONArray jsonArray) {
        // Dismissed before parsing, so the form is usable again on every reply.
        if (gv_pdialog.isShowing()) gv_pdialog.dismiss();
        try {
            if (jsonArray.getString(0).equals("404")) {
                Toast.makeText(this, "No Internet Connection", Toast.LENGTH_SHORT).show();
            } else if (jsonArray.getString(0).equals("1")) {
                // The order and member-summary screens read AID and Branch from this same store;
                // apply() writes in the background.
                SharedPreferences.Editor lv_editor = getSharedPreferences("client_waev_login", Context.MODE_PRIVATE).edit();
                lv_editor.putString("Login", "Yes");
                lv_editor.putString("AID", jsonArray.getString(1));
                lv_editor.putString("Branch", jsonArray.getString(2));
                lv_editor.apply();
                startActivity(new Intent(login.this, MainActivity.class));
                // The login screen finishes, so going back does not return to it.
                finish();
            } else {
                // For a refusal, index 1 holds the message to show.
                Toast.makeText(this, jsonArray.getString(1), Toast.LENGTH_LONG).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
