/*
 * Lets a signed-in user replace their password in two phases. The button handler first checks the
 * three inputs locally, comparing the typed current password with the one held in AppPreferences,
 * so that value must already be stored. Only then does requestForChangePassword post the stored
 * user name with the old and new passwords through the app-wide Volley queue. While the request
 * runs, the inputs are disabled and the spinner shown. A reply with status 200 clears preferences
 * and sends the user to the login screen to sign in with the new password.
 */
package com.melderio.melderio.acitivity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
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
import com.melderio.melderio.MyApplication;
import com.melderio.melderio.R;
import com.melderio.melderio.UserLoginActivity;
import com.melderio.melderio.utils.AppPreferences;
import com.melderio.melderio.utils.MyUtil;
import com.melderio.melderio.utils.Networking;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ChangePassword extends AppCompatActivity {

    private AppPreferences mAppPreferences;
    /**
     * Current password, new password and its repeat; the code only calls getText and setEnabled on
     * them.
     */
    private TextView passwd,new_passwd1,new_passwd2;
    private Button brn_change_pswd;
    private ProgressBar progressIndicator;
    private static final String TAG = ChangePassword.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Change Password");
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The toolbar's up arrow simply finishes this activity, returning to whatever screen is
        // below it in the back stack.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mAppPreferences = new AppPreferences(this);
        passwd=findViewById(R.id.passwd);
        new_passwd1=findViewById(R.id.new_passwd1);
        new_passwd2=findViewById(R.id.new_passwd2);
        brn_change_pswd=findViewById(R.id.brn_change_pswd);
        progressIndicator = findViewById(R.id.progressIndicator);

        brn_change_pswd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String pwd=ChangePassword.this.passwd.getText().toString().trim();
                String npwd=ChangePassword.this.new_passwd1.getText().toString().trim();
                String cpwd=ChangePassword.this.new_passwd2.getText().toString().trim();
                // Checks run in a fixed order (length, current password, match, network) and only
                // the first failure is reported. Lengths are measured after trim, so "abc12345"
                // (8) passes while " abc1234 " trims to 7 and fails.
                if (pwd.length() >= 8 && npwd.length() >= 8 && cpwd.length() >= 8) {

                    // A wrong current password is rejected here without any server call.
                    if (pwd.equals(mAppPreferences.getPassword())) {
                        if(npwd.equals(cpwd)){
                            if (Networking.isNetworkAvailable(ChangePassword.this)) {
                                requestForChangePassword(pwd,npwd,cpwd);
                            } else {
                                Toast.makeText(getApplicationContext(), "Check your network connection.", Toast.LENGTH_LONG).show();
                            }
                        }else {
                            Toast.makeText(getApplicationContext(), " Password does not match ", Toast.LENGTH_LONG).show();

                        }
                    } else {
                        Toast.makeText(getApplicationContext(), "Current password is not correct", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "Password should be minimum of 8 letters", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }



    private void requestForChangePassword(final String pwd,final String npwd,final String cpwd){
        Log.e(TAG,"PARAMS 1 : "+mAppPreferences.getUserName());

        // Inputs are locked for the duration of the request; each outcome path below unlocks them
        // again.
        progressIndicator.setVisibility(View.VISIBLE);
        new_passwd1.setEnabled(false);
        new_passwd2.setEnabled(false);
        passwd.setEnabled(false);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.example/androidgps/RestserviceAPI/changePassword",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            progressIndicator.setVisibility(View.GONE);
                            // The reply must be an object holding ChangePasswordResult with a
                            // string StatusCode. A missing key throws, which lands in the catch
                            // block.
                            JSONObject mJsonObject = new JSONObject(response);
                            Log.e(TAG, "RES: " + response.toString());
                            JSONObject mObject = mJsonObject.getJSONObject("ChangePasswordResult");
                            if (mObject.getString("StatusCode").equalsIgnoreCase("200")) {
                                logoutApp();
                            }else if (mObject.getString("StatusCode").equalsIgnoreCase("204")) {
                                // The message key is read exactly as spelled here. If the server
                                // sends a different key, getString throws and the user sees the
                                // connectivity toast instead.
                                Toast.makeText(getApplicationContext(), mObject.getString("StatusMessgae"), Toast.LENGTH_LONG).show();
                            }else  {
                                Toast.makeText(getApplicationContext(), "Something went wrong, Please try again.", Toast.LENGTH_LONG).show();
                            }
                            // Runs even after logoutApp on status 200, because finish does not
                            // stop this method.
                            new_passwd1.setEnabled(true);
                            new_passwd2.setEnabled(true);
                            passwd.setEnabled(true);

                        }catch (Exception e){
                            // Parse and missing-key failures share the wording of a network
                            // failure, so the cause shows only in the stack trace.
                            Toast.makeText(ChangePassword.this, "Please check your connectivity.", Toast.LENGTH_SHORT).show();
                            progressIndicator.setVisibility(View.GONE);
                            new_passwd1.setEnabled(true);
                            new_passwd2.setEnabled(true);
                            passwd.setEnabled(true);
                            e.printStackTrace();
                        }
                    }
                },new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Volley calls this for HTTP error statuses and for timeouts once its retries are
                // used up.
                Log.e(TAG, "Error: " + error.toString());
                Toast.makeText(ChangePassword.this, "Please check your connectivity.", Toast.LENGTH_SHORT).show();
                progressIndicator.setVisibility(View.GONE);
                new_passwd1.setEnabled(true);
                new_passwd2.setEnabled(true);
                passwd.setEnabled(true);

            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Volley calls getParams when it builds the form body, so the user name is read
                // from preferences at send time.
                Map<String, String> params = new HashMap<String, String>();
                params.put("mobile", mAppPreferences.getUserName());
                params.put("oldpassword",pwd);
                params.put("newpassword",npwd);
                // A fixed literal, the same one ForgotPassword sends.
                params.put("mobile_id", "123466587");
                // Only the parameter names are logged; the values include passwords
                VolleyLog.e(TAG,"PARAMS : "+params.keySet().toString());
                return params;
            }
        };

        // A backoff multiplier of 0 keeps every retry at the same MyUtil.YOUR_TIMEOUT_MS timeout
        // instead of growing it.
        RetryPolicy retryPolicy = new DefaultRetryPolicy(MyUtil.YOUR_TIMEOUT_MS,DefaultRetryPolicy.DEFAULT_MAX_RETRIES,0);
        stringRequest.setRetryPolicy(retryPolicy);
        MyApplication.getInstance().addToRequestQueue(stringRequest, "change_pwd");
    }

    private void logoutApp(){
        // Preferences are deleted before the login screen starts, and finish drops this screen so
        // back cannot return to it.
        mAppPreferences.deletePref();
        Intent finishIntent = new Intent(ChangePassword.this,UserLoginActivity.class);
        startActivity(finishIntent);
        finish();
    }
}
