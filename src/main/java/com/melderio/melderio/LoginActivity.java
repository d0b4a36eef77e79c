/*
 * Runs a two-step phone sign-in. The user enters a mobile number, which is posted to a
 * registration endpoint; on a 200 status the number is saved and the form switches to an OTP
 * field. The OTP and the same number are then posted to a verification endpoint, and a 200 status
 * opens the password-setting screen and closes this activity. Both requests go through the
 * application's shared Volley queue. While a request is pending, its input field is disabled and
 * the progress bar is shown; any response or error restores both.
 */
package com.melderio.melderio;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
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

public class LoginActivity extends Activity {
    private ProgressBar progressIndicator;
    /**
     * The OTP request reads phoneNumber again. It can do so because openOtpUI only hides the
     * number's layout, so the field keeps its text after the switch.
     */
    private EditText phoneNumber,otpNumber;
    private LinearLayout numberInputLayout,otpInputLayout;
    private Button smsVerificationButton,otpConfirmation;
    /**
     * Stores the accepted number as the user id and, after verification, the OTP field's text
     * through saveUserName.
     */
    private AppPreferences mAppPreferences;
    private static final String TAG = "LoginActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        mAppPreferences = new AppPreferences(this);

        numberInputLayout = findViewById(R.id.numberInputLayout);
        otpInputLayout= findViewById(R.id.otpInputLayout);
        phoneNumber = findViewById(R.id.phoneNumber);
        otpNumber= findViewById(R.id.otpNumber);

        smsVerificationButton= findViewById(R.id.smsVerificationButton);
        otpConfirmation= findViewById(R.id.otpConfirmation);
        progressIndicator = findViewById(R.id.progressIndicator);

        smsVerificationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Validation runs before the network check, so a wrong-length number gets its own
                // message even when offline.
                if (isValidMobile(phoneNumber.getText().toString().trim())) {

                    if (Networking.isNetworkAvailable(LoginActivity.this)) {
                        sendRequest();
                    } else
                        Toast.makeText(getApplicationContext(), "Check your network connection.", Toast.LENGTH_LONG).show();
                }
                else{
                    Toast.makeText(getApplicationContext(), "Please enter valid phone number", Toast.LENGTH_LONG).show();
                }
            }
        });
        otpConfirmation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No format check is made here, so whatever the OTP field holds, including an
                // empty string, is sent.
                if (Networking.isNetworkAvailable(LoginActivity.this)) {
                    sendOtpRequest();
                } else
                    Toast.makeText(getApplicationContext(), "Check your network connection.", Toast.LENGTH_LONG).show();

            }
        });
    }

    private boolean isValidMobile(String phone) {
        // Counts characters only after trimming. "9876543210" passes with length 10, and
        // "09876543210" fails with length 11.
        return phone.trim().length() == 10;
    }

    private void sendRequest() {
        progressIndicator.setVisibility(View.VISIBLE);
        // The field stays locked until a response, error or parse failure re-enables it, so the
        // number cannot change while the request that reads it is pending.
        phoneNumber.setEnabled(false);
        StringRequest mStringRequest = new StringRequest(Request.Method.POST, "https://gps-backend.example/androidgps/RestserviceAPI/userRegistration", new Response.Listener<String>() {
            // Volley delivers this callback on the main thread, which is why the views can be
            // updated directly here.
            @Override
            public void onResponse(String response) {
                JSONObject mJsonObject;
                try {
                    progressIndicator.setVisibility(View.GONE);
                    mJsonObject = new JSONObject(response);

                    Log.e(TAG, "RES: " + response.toString());
                    // Expects a body shaped like
                    // {"userRegisResult":{"StatusCode":...,"StatusText":...}}. A missing key
                    // throws and lands in the catch below.
                    JSONObject mObject = mJsonObject.getJSONObject("userRegisResult");
                    // The status code is compared as a string. "200" advances to OTP entry, "204"
                    // shows the server's StatusText, and any other value shows a generic message.
                    if (mObject.getString("StatusCode").equalsIgnoreCase("200")) {
                        mAppPreferences.saveUserId(phoneNumber.getText().toString().trim());
                        openOtpUI();
                    } else if (mObject.getString("StatusCode").equalsIgnoreCase("204")) {
                        Toast.makeText(getApplicationContext(), mObject.getString("StatusText"), Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(getApplicationContext(), "Something went wrong, Please try again.", Toast.LENGTH_LONG).show();
                    }
                    // Reached on every status branch. On success the re-enabled field is already
                    // hidden by openOtpUI.
                    phoneNumber.setEnabled(true);

                } catch (Exception e) {
                    // Catches malformed JSON and missing keys as well as other failures, and
                    // resets the same UI state as the error listener.
                    Toast.makeText(LoginActivity.this, "Please check your connectivity.", Toast.LENGTH_SHORT).show();
                    progressIndicator.setVisibility(View.GONE);
                    phoneNumber.setEnabled(true);
                    e.printStackTrace();

                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Called for network failures, timeouts and error HTTP statuses. Unlike the OTP
                // request, this path leaves the layouts as they are.
                Log.e(TAG, "Error: " + error.toString());
                Toast.makeText(LoginActivity.this, "Please check your connectivity.", Toast.LENGTH_SHORT).show();
                progressIndicator.setVisibility(View.GONE);
                phoneNumber.setEnabled(true);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Volley calls getParams when it builds the form-encoded POST body, so the number
                // is read from the field at send time.
                Map<String, String> params = new HashMap<String, String>();
                params.put("mobile", phoneNumber.getText().toString().trim());
                VolleyLog.e(TAG, "PARAMS : " + params.toString());
                return params;
            }

        };

        // A backoff multiplier of 0 keeps the timeout the same on each retry. Every attempt waits
        // MyUtil.YOUR_TIMEOUT_MS, for up to DEFAULT_MAX_RETRIES extra attempts.
        RetryPolicy policy = new DefaultRetryPolicy(MyUtil.YOUR_TIMEOUT_MS, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 0f);
        mStringRequest.setRetryPolicy(policy);
        MyApplication.getInstance().addToRequestQueue(mStringRequest, "REgistration");

    }

    private void sendOtpRequest() {
        progressIndicator.setVisibility(View.VISIBLE);
        // Only the OTP field is locked; the hidden number field was re-enabled when the first
        // response arrived.
        otpNumber.setEnabled(false);
        StringRequest mStringRequest = new StringRequest(Request.Method.POST, "https://gps-backend.example/androidgps/RestserviceAPI/verifyOTP", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                JSONObject mJsonObject;
                try {
                    progressIndicator.setVisibility(View.GONE);
                    mJsonObject = new JSONObject(response);

                    Log.e(TAG, "RES: " + response.toString());
                    // Same envelope as registration, but under the key "verifyOTPResult".
                    JSONObject mObject = mJsonObject.getJSONObject("verifyOTPResult");
                    if (mObject.getString("StatusCode").equalsIgnoreCase("200")) {
                        // Saved before gotoSetPasswordScreen so the stored value is in place when
                        // the next activity starts.
                        mAppPreferences.saveUserName(otpNumber.getText().toString().trim());
                        gotoSetPasswordScreen();
                    } else if (mObject.getString("StatusCode").equalsIgnoreCase("204")) {
                        Toast.makeText(getApplicationContext(), mObject.getString("StatusText"), Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(getApplicationContext(), "Something went wrong, Please try again.", Toast.LENGTH_LONG).show();
                    }
                    // Re-enabled on the "204" and generic branches so the user can correct the
                    // code and retry.
                    otpNumber.setEnabled(true);

                } catch (Exception e) {
                    Toast.makeText(LoginActivity.this, "Please check your connectivity.", Toast.LENGTH_SHORT).show();
                    progressIndicator.setVisibility(View.GONE);
                    otpNumber.setEnabled(true);
                    e.printStackTrace();

                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "Error: " + error.toString());
                // Unlike the registration error, this path also sends the user back to number
                // entry through openRegUI.
                Toast.makeText(LoginActivity.this, "Something went wrong, try again later.", Toast.LENGTH_SHORT).show();
                progressIndicator.setVisibility(View.GONE);
                otpNumber.setEnabled(true);
                openRegUI();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // The number comes from the still-populated, hidden phoneNumber field. If it is
                // edited after returning via openRegUI, the next OTP request sends the new value.
                params.put("mobile", phoneNumber.getText().toString().trim());
                params.put("otp",otpNumber.getText().toString().trim());
                // The OTP value itself is kept out of the log
                VolleyLog.e(TAG, "PARAMS : " + params.keySet().toString());
                return params;
            }

        };

        RetryPolicy policy = new DefaultRetryPolicy(MyUtil.YOUR_TIMEOUT_MS, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 0f);
        mStringRequest.setRetryPolicy(policy);
        // The tag differs from the registration request's, so the two requests can be told apart
        // in the shared queue.
        MyApplication.getInstance().addToRequestQueue(mStringRequest, "otp");

    }



    private void gotoSetPasswordScreen(){
        startActivity(new Intent(LoginActivity.this,SetPasswordActivity.class));
        // finish removes this activity from the back stack, so Back from the password screen does
        // not return to the OTP form.
        finish();
    }
    private void openOtpUI(){
        // Hides the number entry and shows the OTP entry. The number field keeps its text for
        // sendOtpRequest.
        numberInputLayout.setVisibility(View.GONE);
        otpInputLayout.setVisibility(View.VISIBLE);
    }
    private void openRegUI(){
        // Reverses openOtpUI. The OTP field keeps whatever was typed into it.
        numberInputLayout.setVisibility(View.VISIBLE);
        otpInputLayout.setVisibility(View.GONE);
    }
}
