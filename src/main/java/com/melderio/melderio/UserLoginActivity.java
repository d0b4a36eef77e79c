/*
 * Logs a user in with a phone number and a password. The login button checks that the trimmed
 * phone has exactly 10 characters and the trimmed password at least 8. When a network is
 * available, requestForLogin then posts both values. On a 200 status it stores the profile data,
 * phone and password in AppPreferences, and MainActivity replaces this screen. The sign-up and
 * forgot-password links open their screens and finish this one, and back ends the process.
 */
package com.melderio.melderio;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.melderio.melderio.acitivity.ForgotPassword;
import com.melderio.melderio.utils.AppPreferences;
import com.melderio.melderio.utils.MyUtil;
import com.melderio.melderio.utils.Networking;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class UserLoginActivity extends Activity {

    private EditText passwd, phoneNumber;
    private Button brn_login;
    private ProgressBar progressIndicator;
    private TextView btn_sign_up, tv_forgot_pwd;
    private static final String TAG = "UserLoginActivity";
    private AppPreferences mAppPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_login);
        passwd = findViewById(R.id.passwd);
        phoneNumber = findViewById(R.id.phoneNumber);
        progressIndicator = findViewById(R.id.progressIndicator);
        brn_login = findViewById(R.id.brn_login);
        btn_sign_up = findViewById(R.id.btn_sign_up);
        tv_forgot_pwd = findViewById(R.id.tv_forgot_pwd);
        mAppPreferences = new AppPreferences(this);
        Log.v("Login", "FCM token : " + mAppPreferences.getFirebaseToken());
        // Runs on every creation of this screen, before any login attempt.
        mAppPreferences.saveLoginState(1);

        brn_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String phone_no = phoneNumber.getText().toString().trim();
                String password = passwd.getText().toString().trim();
                // Only lengths are checked, not content. For example, "12345" has 5 characters and
                // is rejected, while any 10 characters go through to the server.
                if (phone_no.length() == 10 && password.length() >= 8) {
                    if (Networking.isNetworkAvailable(UserLoginActivity.this))
                        requestForLogin(phone_no, password);
                    else
                        Toast.makeText(getApplicationContext(), "Check your network connection.", Toast.LENGTH_LONG).show();
                } else {
                    // A single message covers both a phone of the wrong length and a password that
                    // is too short.
                    Toast.makeText(getApplicationContext(), "Invalid username or password", Toast.LENGTH_LONG).show();
                }
            }
        });
        btn_sign_up.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent mainIntent = new Intent(UserLoginActivity.this, LoginActivity.class);
                UserLoginActivity.this.startActivity(mainIntent);
                // finish removes the login screen from the back stack before the sign-up screen
                // takes over.
                UserLoginActivity.this.finish();
            }
        });

        tv_forgot_pwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent mainIntent = new Intent(UserLoginActivity.this, ForgotPassword.class);
                UserLoginActivity.this.startActivity(mainIntent);
                UserLoginActivity.this.finish();
            }
        });

    }

    /**
     * Both fields stay disabled until a response or error arrives; each branch below re-enables
     * them.
     */
    private void requestForLogin(final String phone_no, final String password) {
        progressIndicator.setVisibility(View.VISIBLE);
        phoneNumber.setEnabled(false);
        passwd.setEnabled(false);
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                "https://api.schoolbus.example/androidgps/RestserviceAPI/login",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            progressIndicator.setVisibility(View.GONE);
                            JSONObject mJsonObject = new JSONObject(response);
                            Log.e(TAG, "RES: " + response.toString());
                            JSONObject mObject = mJsonObject.getJSONObject("LoginResult");
                            if (mObject.getString("StatusCode").equalsIgnoreCase("200")) {
                                // The Data array is stored as its JSON text in AppPreferences.
                                mAppPreferences.saveStudentProfile(mObject.getJSONArray("Data").toString());
                                mAppPreferences.saveUserName(phone_no);
                                mAppPreferences.savePassword(password);
                                // gotoHomeScreen finishes this activity, so the re-enabling below
                                // only touches a screen that is already closing.
                                gotoHomeScreen();
                            } else if (mObject.getString("StatusCode").equalsIgnoreCase("204")) {
                                // The 204 message is read from the "StatusMessgae" key. A body
                                // without that key throws and reaches the catch.
                                Toast.makeText(getApplicationContext(), mObject.getString("StatusMessgae"), Toast.LENGTH_LONG).show();
                            } else {
                                Toast.makeText(getApplicationContext(), "Something went wrong, Please try again.", Toast.LENGTH_LONG).show();
                            }
                            phoneNumber.setEnabled(true);
                            passwd.setEnabled(true);
                        } catch (Exception e) {
                            Toast.makeText(UserLoginActivity.this, "Please check your connectivity.", Toast.LENGTH_SHORT).show();
                            progressIndicator.setVisibility(View.GONE);
                            phoneNumber.setEnabled(true);
                            passwd.setEnabled(true);
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "Error: " + error.toString());
                // Network failures, timeouts and HTTP error statuses all end here with the same
                // connectivity message.
                Toast.makeText(UserLoginActivity.this, "Please check your connectivity.", Toast.LENGTH_SHORT).show();
                progressIndicator.setVisibility(View.GONE);
                phoneNumber.setEnabled(true);
                passwd.setEnabled(true);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Volley calls this when it builds the form-encoded POST body from the phone and
                // password captured by requestForLogin.
                Map<String, String> params = new HashMap<>();
                params.put("mobile", phone_no);
                params.put("password", password);
                params.put("mobile_id", "123466587");
                // only the keys are logged, the values hold the password
                VolleyLog.e(TAG, "PARAMS : " + params.keySet().toString());
                return params;
            }
        };
        // A backoff multiplier of 0 keeps the timeout constant across retries.
        RetryPolicy retryPolicy = new DefaultRetryPolicy(MyUtil.YOUR_TIMEOUT_MS, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 0);
        stringRequest.setRetryPolicy(retryPolicy);
        MyApplication.getInstance().addToRequestQueue(stringRequest, "login");
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // After the default back handling finishes this activity, System.exit(0) ends the whole
        // app process, not just this screen.
        System.exit(0);
    }

    private void gotoHomeScreen() {
        // finish removes the login screen, so pressing back on MainActivity does not land here.
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
    }
}
