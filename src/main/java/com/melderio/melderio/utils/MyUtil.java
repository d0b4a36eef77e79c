/*
 * Holds shared constants (string tags, a timeout value and endpoint addresses under one REST base
 * path) and a static helper that compares two dates given as text.
 */
package com.melderio.melderio.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class MyUtil {
    /**
     * The tag values are all different labels; nothing here links a tag to its URL, so any pairing
     * between them is kept only where they are used.
     */
    public static final String REPORT_ATTENDENCE_TAG = "reports";
    public static final String MONTH_ATTENDENCE_TAG = "attendance";
    public static final String DAY_ATTENDENCE_TAG = "attendanceDaily";
    public static final String LOGIN_TAG = "login";
    public static final String REF_TAG = "REgistration";
    public static final String OTP_TAG = "otp";
    public static final String FORGOT_PWD_OTP_TAG = "forgot_pwd";
    public static final String FORGOT_GET_PWD_TAG = "forgot_get_pwd";
    public static final String SET_PASSWORD_TAG = "setPassword";
    public static final String DATE_ATTENDENCE_TAG = "pickup_point";
    public static final String CHANGE_PWD_TAG = "change_pwd";
    public static final String FCM_TAG = "FCM_tag";
    public static final String LIVE_TAG ="live_track" ;

    /**
     * The name gives milliseconds, so 45000 means 45 seconds.
     */
    public static final int YOUR_TIMEOUT_MS =45000;
    public static final int YOUT_MAX_RETRIES = 45000;

    public static final String URL_DATE_ATTENDENCE = "https://tracking.example/androidgps/RestserviceAPI/pickupDrop";
    public static final String URL_FCM_SAVE = "https://tracking.example/androidgps/RestserviceAPI/insertFcmToken";
    public  static final String URL_LOGIN = "https://tracking.example/androidgps/RestserviceAPI/login";
    public static final String URL_OTP = "https://tracking.example/androidgps/RestserviceAPI/verifyOTP";
    public  static final String  URL_REG = "https://tracking.example/androidgps/RestserviceAPI/userRegistration";
    public  static final String URL_SET_PASSWORD = "https://tracking.example/androidgps/RestserviceAPI/setPassword";
    public  static final String URL_ATTENDENCE_REPORT = "https://tracking.example/androidgps/RestserviceAPI/attendancebydates";
    /**
     * This address and the day-attendance and live-track addresses end with a slash, so text
     * appended to them becomes the next path segment; the others end without one.
     */
    public static final String URL_MONTH_ATTENDENCE = "https://tracking.example/androidgps/RestserviceAPI/attendance/";
    public static final String URL_DAY_ATTENDENCE = "https://tracking.example/androidgps/RestserviceAPI/attendanceDaily/";
    public static final String URL_LIVE_TRACK = "https://tracking.example/androidgps/RestserviceAPI/vehicleLiveTrack/";
    public static final String URL_FORGOT_OTP ="https://tracking.example/androidgps/RestserviceAPI/sendOtpForgotPwd" ;
    public static final String URL_FORGOT_GET_PWD ="https://tracking.example/androidgps/RestserviceAPI/getPassword" ;
    public static final String URL_CHANGE_PWD ="https://tracking.example/androidgps/RestserviceAPI/changePassword" ;


    /**
     * Returns true only when to_date is strictly later than from_date. Equal dates give false.
     * Input that fails to parse, including null, also gives false, because the exception is caught
     * and printed and the false default is kept.
     */
    public static boolean  compareDates(String from_date, String to_date) {

        boolean flg = false;
        // A new formatter is built on each call, so SimpleDateFormat, which is not thread-safe, is
        // never shared. The pattern puts the month first, so a day-first string parses to a
        // different date or fails. In the default lenient mode an out-of-range month or day rolls
        // into the next field instead of failing.
        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");

        try {
            Date date_from = sdf.parse(from_date);
            Date date_to = sdf.parse(to_date);

            if (date_to.after(date_from)) {
                flg = true;
            } else {
                flg = false;
            }

        } catch (Exception e) {
            e.printStackTrace();

        }
        return flg;
    }
}
