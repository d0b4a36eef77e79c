/*
 * Wraps one private SharedPreferences file with a getter and a setter per key. Every save goes
 * through apply(), which updates the in-memory values at once and writes to disk in the
 * background, so a read right after a save already sees the new value. The student profile is kept
 * as one string, which the login test reads back as a JSON array. deletePref wipes every key in
 * the file, stored credentials and login state included.
 */
package com.melderio.melderio.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's saved state. Strings default to "", ints to 0.
 */
public class AppPreferences {
    /**
     * Renaming this points every instance at a different file, whose values all start at their
     * defaults.
     */
    private static final String PREF_NAME = "school_bus_pref";
    private static final String STUDENT_PROFILE = "student_profile";
    private static final String USER_ID = "user_id";
    private static final String USER_NAME = "user_name";
    private static final String PASSWORD = "password";
    private static final String LOGIN_STATE = "login_state";
    private static final String FIREBASE_TOKEN = "firebase_token";
    private static final String FCM_STATE = "fcm_state";
    private static final String ORG_ID = "org_id";
    private static final String ACTIVE_RFID = "active_rfid";
    private static final String ACTIVE_ACADAMIC = "active_acadamic";

    /**
     * Android returns one shared SharedPreferences object per file name within a process, so
     * separate AppPreferences instances see each other's saves.
     */
    private SharedPreferences mPreferences;

    public AppPreferences(Context context) {
        mPreferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public void saveStudentProfile(String profile) {
        mPreferences.edit().putString(STUDENT_PROFILE, profile).apply();
    }

    public String getStudentProfile() {
        return mPreferences.getString(STUDENT_PROFILE, "");
    }

    public void saveUserId(String userId) {
        mPreferences.edit().putString(USER_ID, userId).apply();
    }

    public String getUserId() {
        return mPreferences.getString(USER_ID, "");
    }

    public void saveUserName(String userName) {
        mPreferences.edit().putString(USER_NAME, userName).apply();
    }

    public String getUserName() {
        return mPreferences.getString(USER_NAME, "");
    }

    /**
     * Stored exactly as given; the login test expects getPassword to return the password that was
     * typed.
     */
    public void savePassword(String password) {
        mPreferences.edit().putString(PASSWORD, password).apply();
    }

    public String getPassword() {
        return mPreferences.getString(PASSWORD, "");
    }

    public void saveLoginState(int state) {
        mPreferences.edit().putInt(LOGIN_STATE, state).apply();
    }

    /**
     * Returns 0 both when nothing was saved and after deletePref, so callers must treat 0 as the
     * unset state.
     */
    public int getLoginState() {
        return mPreferences.getInt(LOGIN_STATE, 0);
    }

    public void saveFirebaseToken(String token) {
        mPreferences.edit().putString(FIREBASE_TOKEN, token).apply();
    }

    public String getFirebaseToken() {
        return mPreferences.getString(FIREBASE_TOKEN, "");
    }

    public void saveFCMState(int state) {
        mPreferences.edit().putInt(FCM_STATE, state).apply();
    }

    public int getFCMState() {
        return mPreferences.getInt(FCM_STATE, 0);
    }

    public void saveOrgId(String orgId) {
        mPreferences.edit().putString(ORG_ID, orgId).apply();
    }

    public String getOrgId() {
        return mPreferences.getString(ORG_ID, "");
    }

    public void saveActiveRFID(String rfid) {
        mPreferences.edit().putString(ACTIVE_RFID, rfid).apply();
    }

    public String getActiveRFID() {
        return mPreferences.getString(ACTIVE_RFID, "");
    }

    public void saveActiveAcadamic(String acayear) {
        mPreferences.edit().putString(ACTIVE_ACADAMIC, acayear).apply();
    }

    public String getActiveAcadamic() {
        return mPreferences.getString(ACTIVE_ACADAMIC, "");
    }

    /**
     * After this every getter returns its default, "" or 0; the change-password test relies on
     * getStudentProfile reading "" afterwards.
     */
    public void deletePref() {
        mPreferences.edit().clear().apply();
    }
}
