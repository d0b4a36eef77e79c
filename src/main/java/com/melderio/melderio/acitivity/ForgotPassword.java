/*
 * Runs a two-step password recovery: the user enters a phone number, then an OTP. sendRequest
 * posts the number; on status 200 it saves the number with saveUserId and swaps the number layout
 * for the OTP layout. sendOtpRequest then posts the same number with the typed OTP. On status 200
 * it saves the number with saveUserName and shows the reply's StatusText in a dialog that leads to
 * the login screen. Both requests read phoneNumber when they are sent, so the field keeps its text
 * while hidden. A network error on the OTP step switches back to the number layout, and back
 * always opens login.
 */
package com.melderio.melderio.acitivity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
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
import com.melderio.melderio.MyApplication;
import com.melderio.melderio.R;
import com.melderio.melderio.UserLoginActivity;
import com.melderio.melderio.utils.AppPreferences;
import com.melderio.melderio.utils.MyUtil;
import com.melderio.melderio.utils.Networking;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ForgotPassword extends AppCompatActivity {

    /**
     * Exactly one of these is visible at a time; openOtpUI and openRegUI toggle them.
     */
    private LinearLayout numberInputLayout,otpInputLayout;
    private AppPreferences mAppPreferences;
    private EditText phoneNumber,otpNumber;
    private Button smsVerificationButton,otpConfirmation;
    /**
     * Log lines from this screen appear under the tag "LoginActivity".
     */
    private static final String TAG = "LoginActivity";
    private ProgressBar progressIndicator;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);

        mAppPreferences = new AppPreferences(this);

        numberInputLayout = findViewById(R.id.numberInputLayout);
        otpInputLayout = findViewById(R.id.otpInputLayout);

        phoneNumber = findViewById(R.id.phoneNumber);
        otpNumber = findViewById(R.id.otpNumber);
        smsVerificationButton = findViewById(R.id.smsVerificationButton);
        otpConfirmation = findViewById(R.id.otpConfirmation);
        progressIndicator = findViewById(R.id.progressIndicator);

        smsVerificationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The trimmed number is validated before the network check, so an invalid number
                // never triggers a connectivity message.
                if(isValidMobile(phoneNumber.getText().toString().trim())){
                    if (Networking.isNetworkAvailable(ForgotPassword.this)) {
                        sendRequest();
                    } else {
                        Toast.makeText(getApplicationContext(), "Check your network connection.", Toast.LENGTH_LONG).show();
                    }
                }else {
                    Toast.makeText(getApplicationContext(), "Please enter valid phone number", Toast.LENGTH_LONG).show();
                }
            }
        });

        // There is no local check on the OTP: an empty field goes out as an empty string, and the
        // server's status decides the outcome.
        otpConfirmation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Networking.isNetworkAvailable(ForgotPassword.this)) {
                    sendOtpRequest();
                } else {
                    Toast.makeText(getApplicationContext(), "Check your network connection.", Toast.LENGTH_LONG).show();
                }
            }
        });


    }

    /**
     * Only the length is counted, not the characters: "9876543210" passes, "98765 43210" (11)
     * fails, and ten letters would also pass.
     */
    private boolean isValidMobile(String phone) {
        return phone.trim().length()==10;
    }



    private void sendRequest(){
        progressIndicator.setVisibility(View.VISIBLE);
        // Locks the number field while the request is in flight; both listeners unlock it again.
        phoneNumber.setEnabled(false);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.example/androidgps/RestserviceAPI/sendOtpForgotPwd",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            progressIndicator.setVisibility(View.GONE);
                            JSONObject mJsonObject = new JSONObject(response);
                            Log.e(TAG, "RES: " + response.toString());
                            // The reply must hold forgotPwdOTPResult with a string StatusCode; a
                            // missing key throws into the catch block.
                            JSONObject mObject = mJsonObject.getJSONObject("forgotPwdOTPResult");
                            if (mObject.getString("StatusCode").equalsIgnoreCase("200")) {
                                // The number is stored before the layout switches to the OTP step.
                                mAppPreferences.saveUserId(phoneNumber.getText().toString().trim());
                                openOtpUI();
                            }else if (mObject.getString("StatusCode").equalsIgnoreCase("204")) {
                                // This reply carries its message under StatusText, unlike the key
                                // read in ChangePassword.
                                Toast.makeText(getApplicationContext(), mObject.getString("StatusText"), Toast.LENGTH_LONG).show();
                            }else  {
                                Toast.makeText(getApplicationContext(), "Something went wrong, Please try again.", Toast.LENGTH_LONG).show();
                            }
                            // Reached on every parsed status, including after the switch to the
                            // OTP layout.
                            phoneNumber.setEnabled(true);

                        }catch (Exception e){
                            // JSON parse or missing-key failures show the same wording as a
                            // network error.
                            Toast.makeText(ForgotPassword.this, "Please check your connectivity.", Toast.LENGTH_SHORT).show();
                            progressIndicator.setVisibility(View.GONE);
                            phoneNumber.setEnabled(true);
                            e.printStackTrace();
                        }
                    }
                },new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "Error: " + error.toString());
                Toast.makeText(ForgotPassword.this, "Please check your connectivity.", Toast.LENGTH_SHORT).show();
                progressIndicator.setVisibility(View.GONE);
                phoneNumber.setEnabled(true);

            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // Read at send time, from the field that stays hidden but filled during the OTP
                // step.
                params.put("mobile", phoneNumber.getText().toString().trim());
                params.put("mobile_id", "123466587");
                VolleyLog.e(TAG,"PARAMS : "+params.toString());
                return params;
            }
        };

        // As in ChangePassword, retries keep the same timeout because the backoff multiplier is 0.
        RetryPolicy retryPolicy = new DefaultRetryPolicy(MyUtil.YOUR_TIMEOUT_MS,DefaultRetryPolicy.DEFAULT_MAX_RETRIES,0);
        stringRequest.setRetryPolicy(retryPolicy);
        MyApplication.getInstance().addToRequestQueue(stringRequest, "forgot_pwd");
    }


    private void sendOtpRequest(){
        progressIndicator.setVisibility(View.VISIBLE);
        // Only the OTP field is locked; the number field is hidden during this step.
        otpNumber.setEnabled(false);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.example/androidgps/RestserviceAPI/getPassword",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            progressIndicator.setVisibility(View.GONE);
                            JSONObject mJsonObject = new JSONObject(response);
                            // Only the keys are logged; the reply can hold the password
                            Log.e(TAG, "RES: " + mJsonObject.names());
                            JSONObject mObject = mJsonObject.getJSONObject("GetPasswordResult");
                            if (mObject.getString("StatusCode").equalsIgnoreCase("200")) {
                                // On success the number is saved with saveUserName before the
                                // dialog appears.
                                mAppPreferences.saveUserName(phoneNumber.getText().toString().trim());
                                // The server's StatusText becomes the dialog message; the user
                                // leaves this screen only by pressing Ok.
                                showResultDialog(mObject.getString("StatusText"));
                            }else if (mObject.getString("StatusCode").equalsIgnoreCase("204")) {
                                Toast.makeText(getApplicationContext(), mObject.getString("StatusText"), Toast.LENGTH_LONG).show();
                            }else  {
                                Toast.makeText(getApplicationContext(), "Something went wrong, Please try again.", Toast.LENGTH_LONG).show();
                            }
                            otpNumber.setEnabled(true);

                        }catch (Exception e){
                            Toast.makeText(ForgotPassword.this, "Please check your connectivity.", Toast.LENGTH_SHORT).show();
                            progressIndicator.setVisibility(View.GONE);
                            otpNumber.setEnabled(true);
                            e.printStackTrace();
                        }
                    }
                },new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "Error: " + error.toString());
                // Unlike the first step, a network error here also returns the user to the number
                // layout, so the flow restarts with a new OTP request.
                Toast.makeText(ForgotPassword.this, "Something went wrong, try again later.", Toast.LENGTH_SHORT).show();
                progressIndicator.setVisibility(View.GONE);
                otpNumber.setEnabled(true);
                // The number field keeps its text, so the user can resend right away.
                openRegUI();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("mobile", phoneNumber.getText().toString().trim());
                // The OTP is trimmed, so surrounding spaces typed by the user are not sent.
                params.put("otp", otpNumber.getText().toString().trim());
                // Only the parameter names are logged; the OTP stays out of the log
                VolleyLog.e(TAG,"PARAMS : "+params.keySet().toString());
                return params;
            }
        };

        RetryPolicy retryPolicy = new DefaultRetryPolicy(MyUtil.YOUR_TIMEOUT_MS,DefaultRetryPolicy.DEFAULT_MAX_RETRIES,0);
        stringRequest.setRetryPolicy(retryPolicy);
        MyApplication.getInstance().addToRequestQueue(stringRequest, "forgot_get_pwd");
    }

    private void showResultDialog(String msg){
        android.app.AlertDialog.Builder alertDialogBuilder = new android.app.AlertDialog.Builder(this);
        alertDialogBuilder.setTitle("Result");
        alertDialogBuilder.setMessage(msg);
        // Not cancelable: back presses and outside taps are ignored, so Ok's path to the login
        // screen is the only exit.
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setPositiveButton("Ok",new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                // Opens the login screen and finishes this one, so back cannot return to the
                // recovery steps.
                startActivity(new Intent(ForgotPassword.this,UserLoginActivity.class));
                finish();
            }
        });

        android.app.AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }


    /**
     * Moves to the OTP step; called only after the first request returns status 200.
     */
    private void openOtpUI(){
        numberInputLayout.setVisibility(View.GONE);
        otpInputLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Returns to the number step; called from the OTP request's error path.
     */
    private void openRegUI(){
        numberInputLayout.setVisibility(View.VISIBLE);
        otpInputLayout.setVisibility(View.GONE);
    }


    @Override
    public void onBackPressed() {
        // The default handling finishes this activity. The explicit start below then makes sure
        // back lands on the login screen, even if that screen is not under this one in the stack.
        super.onBackPressed();

        Intent mainIntent = new Intent(ForgotPassword.this,UserLoginActivity.class);
        startActivity(mainIntent);
        finish();
    }
}
