/*
 * Lets the user choose a new password and submit it to the server. The save button runs
 * verifyPassword first, then checks connectivity, then calls requestForSetPassword. That request
 * disables both input fields while the POST is in flight and re-enables them on every outcome. A
 * 200 status opens the login screen and closes this one; any other result keeps the user here and
 * shows a toast.
 */
package com.melderio.melderio;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.melderio.melderio.utils.AppPreferences;
import com.melderio.melderio.utils.MyUtil;
import com.melderio.melderio.utils.Networking;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SetPasswordActivity extends AppCompatActivity {

    private EditText passwd, Confirm_pswd;
    private Button brn_save;
    private ProgressBar progressIndicator;
    private static final String TAG = "SetPasswordActivity";
    private AppPreferences mAppPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_password);
        passwd = findViewById(R.id.passwd);
        Confirm_pswd = findViewById(R.id.Confirm_pswd);
        brn_save = findViewById(R.id.brn_save);
        progressIndicator = findViewById(R.id.progressIndicator);
        mAppPreferences = new AppPreferences(this);
        // Validation runs before the network check, so invalid input shows the dialog even when
        // offline.
        brn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (verifyPassword()) {
                    if (Networking.isNetworkAvailable(SetPasswordActivity.this))
                        requestForSetPassword(passwd.getText().toString().trim());
                    else
                        Toast.makeText(getApplicationContext(), "Check your network connection.", Toast.LENGTH_LONG).show();
                } else passwordWarning();
            }
        });
    }

    private void requestForSetPassword(final String password) {
        progressIndicator.setVisibility(View.VISIBLE);
        // Both fields are locked while the request runs; every response, error and exception
        // branch below unlocks them.
        passwd.setEnabled(false);
        Confirm_pswd.setEnabled(false);
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                "https://api.schoolbus.example/androidgps/RestserviceAPI/setPassword",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            progressIndicator.setVisibility(View.GONE);
                            JSONObject mJsonObject = new JSONObject(response);
                            Log.e(TAG, "RES: " + response.toString());
                            // The status fields are read from a nested "setPassword" object. A
                            // body without that object throws and reaches the catch.
                            JSONObject mObject = mJsonObject.getJSONObject("setPassword");
                            if (mObject.getString("StatusCode").equalsIgnoreCase("200")) {
                                goToLoginScreen();
                            } else if (mObject.getString("StatusCode").equalsIgnoreCase("204")) {
                                Toast.makeText(getApplicationContext(), mObject.getString("StatusText"), Toast.LENGTH_LONG).show();
                            } else {
                                Toast.makeText(getApplicationContext(), "Something went wrong, Please try again.", Toast.LENGTH_LONG).show();
                            }
                            // Also reached on 200, although by then goToLoginScreen has already
                            // finished this activity.
                            passwd.setEnabled(true);
                            Confirm_pswd.setEnabled(true);
                        } catch (Exception e) {
                            Toast.makeText(SetPasswordActivity.this, "Please check your connectivity.", Toast.LENGTH_SHORT).show();
                            progressIndicator.setVisibility(View.GONE);
                            passwd.setEnabled(true);
                            Confirm_pswd.setEnabled(true);
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "Error: " + error.toString());
                Toast.makeText(SetPasswordActivity.this, "Something went wrong, try again later.", Toast.LENGTH_SHORT).show();
                progressIndicator.setVisibility(View.GONE);
                passwd.setEnabled(true);
                Confirm_pswd.setEnabled(true);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Volley calls this when it builds the POST body, so the AppPreferences values are
                // read at send time, not when the request object is created.
                Map<String, String> params = new HashMap<>();
                params.put("mobile", mAppPreferences.getUserId());
                params.put("password", password);
                params.put("mobile_id", "123466587");
                params.put("otp", mAppPreferences.getUserName());
                // only the keys are logged, the values hold the password and OTP
                VolleyLog.e(TAG, "PARAMS : " + params.keySet().toString());
                return params;
            }
        };
        // A backoff multiplier of 0 keeps each retry's timeout equal to MyUtil.YOUR_TIMEOUT_MS.
        RetryPolicy retryPolicy = new DefaultRetryPolicy(MyUtil.YOUR_TIMEOUT_MS, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 0);
        stringRequest.setRetryPolicy(retryPolicy);
        MyApplication.getInstance().addToRequestQueue(stringRequest, "setPassword");
    }

    private void goToLoginScreen() {
        startActivity(new Intent(SetPasswordActivity.this, UserLoginActivity.class));
        // finish removes this screen from the back stack, so pressing back on the login screen
        // does not return here.
        finish();
    }

    /**
     * Shown whenever verifyPassword returns false, whether the password is too short or the two
     * entries differ.
     */
    private void passwordWarning() {
        AlertDialog alertDialog = new AlertDialog.Builder(SetPasswordActivity.this).create();
        alertDialog.setTitle("Alert");
        alertDialog.setMessage("Password must contains minimum 8 characters.");
        alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        alertDialog.show();
    }

    private boolean verifyPassword() {
        String p1 = passwd.getText().toString().trim();
        String p2 = Confirm_pswd.getText().toString().trim();
        // Both values are trimmed first, so "  abcdefgh" and "abcdefgh " both become "abcdefgh",
        // which has length 8 and matches, so it passes. "abcdefg" has length 7 and fails. Any
        // difference between the two entries fails, whatever their length.
        if (p1.length() >= 8 && p1.equals(p2)) {
            return true;
        }
        return false;
    }
}
