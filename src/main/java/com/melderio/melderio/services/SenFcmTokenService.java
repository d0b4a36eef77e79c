/*
 * Background IntentService that registers the stored FCM token with a remote endpoint, once per
 * student RFID. onHandleIntent creates AppPreferences first because getRFIDs, the request
 * parameters and the response callbacks all read it. getRFIDs parses the saved student profile
 * into RFID strings. sendRegistrationToServer then queues one Volley POST per RFID carrying
 * mobile, rfid, orgid and fcmtoken. Replies arrive asynchronously: a 200 status records FCM state
 * 1, and other outcomes show a toast.
 */
package com.melderio.melderio.services;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.melderio.melderio.MyApplication;
import com.melderio.melderio.utils.AppPreferences;
import com.melderio.melderio.utils.MyUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SenFcmTokenService extends IntentService {
    private static final String TAG = "SenFcmTokenService";
    AppPreferences mAppPreferences;

    public SenFcmTokenService() {
        super("SenFcmTokenService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A null intent does nothing, so no preferences are loaded and no request is sent.
        if (intent != null) {
            mAppPreferences = new AppPreferences(getApplicationContext());
            ArrayList<String> mList = getRFIDs();
            // An empty list, from a missing or unparsable profile, sends nothing. Each RFID gets
            // its own request with the same token, so two students give two POSTs.
            if (mList.size() > 0) {
                for (int i = 0; i < mList.size(); i++) {
                    sendRegistrationToServer(mAppPreferences.getFirebaseToken(), mList.get(i).toString());
                }
            }
        }
    }

    private void sendRegistrationToServer(final String token, final String RFID) {
        Log.e(TAG, "RFID: "+RFID);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://schoolbus-api.example/androidgps/RestserviceAPI/insertFcmToken", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject mJsonObject = new JSONObject(response);
                    Log.e(TAG, "RES: " + response.toString());
                    // Status codes arrive as strings inside InsertFcmResult. A 204 shows the
                    // server's StatusText, and any other code shows a generic message.
                    JSONObject mObject = mJsonObject.getJSONObject("InsertFcmResult");
                    if (mObject.getString("StatusCode").equalsIgnoreCase("200")) {
                        mAppPreferences.saveFCMState(1);
                    } else if (mObject.getString("StatusCode").equalsIgnoreCase("204")) {
                        Toast.makeText(getApplicationContext(), mObject.getString("StatusText"), Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(getApplicationContext(), "Something went wrong, Please try again.", Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(getApplicationContext(), "Please check your connectivity.", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "Error: " + error.toString());
                Toast.makeText(getApplicationContext(), "Please check your connectivity.", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("mobile", mAppPreferences.getUserName());
                params.put("rfid", RFID);
                params.put("orgid", mAppPreferences.getOrgId());
                params.put("fcmtoken", token);
                VolleyLog.e("SenFcmTokenService", "PARAMS : " + params.toString());
                return params;
            }
        };
        // Uses the timeout from MyUtil and Volley's default retry count. The backoff multiplier is
        // 0, so every retry keeps the same timeout.
        RetryPolicy retryPolicy = new DefaultRetryPolicy(MyUtil.YOUR_TIMEOUT_MS, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 0);
        stringRequest.setRetryPolicy(retryPolicy);
        MyApplication.getInstance().addToRequestQueue(stringRequest, "FCM_tag");
    }

    /**
     * Expects the profile to be a JSON array of objects that each have an rfid field. A parse
     * error stops the loop, and the RFIDs collected so far are returned, possibly none.
     */
    private ArrayList<String> getRFIDs() {
        String raw = mAppPreferences.getStudentProfile();
        ArrayList<String> RFID = new ArrayList<>();
        try {
            JSONArray mJsonArray = new JSONArray(raw);
            for (int i = 0; i < mJsonArray.length(); i++) {
                JSONObject mJsonObject = mJsonArray.getJSONObject(i);
                RFID.add(mJsonObject.getString("rfid"));
                Log.e(TAG, "rfid : " + mJsonObject.getString("rfid"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return RFID;
    }
}
