/*
 * Handles Firebase instance ID token refreshes. Each new token is fetched from FirebaseInstanceId
 * and stored through AppPreferences, and a debug message is logged when the stored login state
 * equals 2. This class makes no network call itself.
 */
package com.melderio.melderio.services;

import android.annotation.SuppressLint;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.melderio.melderio.utils.AppPreferences;

public class MyFirebaseInstanceIdService extends FirebaseInstanceIdService {

    private static String TAG = MyFirebaseInstanceIdService.class.getSimpleName();
    AppPreferences mPreferences;

    @SuppressLint("LongLogTag")
    @Override
    public void onTokenRefresh() {
        // Preferences are rebuilt on every refresh because the service context is only usable once
        // the service is running.
        mPreferences = new AppPreferences(getApplicationContext());
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();

        mPreferences.saveFirebaseToken(refreshedToken);

        Log.d(TAG, "Refreshed token received");

        // login state 2: profile already registered
        if (mPreferences.getLoginState() == 2) {
            Log.d(TAG, " token registered in application server ");
        }
    }
}
