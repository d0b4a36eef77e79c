/*
 * Drives the account screens (sign-up by SMS OTP, set password, login, forgot password, change
 * password) through real clicks against the Backend rule. Requests finish asynchronously, so each
 * test types with type, clicks, then polls with await or awaitStarted until the screen reacts.
 * Backend supplies the known PARENT and PASSWORD, the code it would send by SMS, and refuseAll,
 * which fails every later request while counting them. Several tests chain screens by feeding the
 * intent one activity started into buildActivity for the next.
 */
package com.melderio.melderio;

import static com.melderio.melderio.Backend.await;
import static com.melderio.melderio.Backend.PARENT;
import static com.melderio.melderio.Backend.PASSWORD;
import static com.melderio.melderio.Backend.awaitStarted;
import static com.melderio.melderio.Backend.logIn;
import static com.melderio.melderio.Backend.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import com.melderio.melderio.acitivity.ChangePassword;
import com.melderio.melderio.acitivity.ForgotPassword;
import com.melderio.melderio.utils.AppPreferences;

import org.json.JSONArray;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Robolectric records started activities instead of launching them, which is why the tests read
 * getNextStartedActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    /** A parent the server knows who has no password yet. */
    private static final String NEW_PARENT = "9123456780";

    /**
     * JUnit applies the rule around each test, so every test gets its own Backend instance.
     */
    @Rule
    public Backend backend = new Backend();

    /**
     * Walks login, the sign-up button, the number, the OTP from backend.smsCode and the
     * confirmation, asserts the started intent targets SetPasswordActivity, and returns that
     * activity built from the intent so callers continue at the password step.
     */
    private SetPasswordActivity signUp() {
        UserLoginActivity login = Robolectric.setupActivity(UserLoginActivity.class);
        login.findViewById(R.id.btn_sign_up).performClick();
        LoginActivity signUp = Robolectric.buildActivity(LoginActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
        type(signUp, R.id.phoneNumber, NEW_PARENT);
        signUp.findViewById(R.id.smsVerificationButton).performClick();
        // The OTP field appears only after the server answers, so typing before this would fill a
        // hidden field.
        await(() -> signUp.findViewById(R.id.otpInputLayout).getVisibility() == View.VISIBLE);
        type(signUp, R.id.otpNumber, backend.smsCode(NEW_PARENT));
        signUp.findViewById(R.id.otpConfirmation).performClick();
        Intent next = awaitStarted(signUp);
        assertEquals(SetPasswordActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(SetPasswordActivity.class, next).setup().get();
    }

    @Test
    public void signUpWithTheSmsOtpOpensSetPassword() {
        signUp();
    }

    @Test
    public void signUpRefusesAWrongOtpAndAnUnknownNumber() {
        LoginActivity signUp = Robolectric.setupActivity(LoginActivity.class);
        // The backend does not know this number, so the request fails with a toast and no OTP
        // field appears.
        type(signUp, R.id.phoneNumber, "9000000000");
        signUp.findViewById(R.id.smsVerificationButton).performClick();
        await(() -> "Mobile number is not registered.".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));

        type(signUp, R.id.phoneNumber, NEW_PARENT);
        signUp.findViewById(R.id.smsVerificationButton).performClick();
        await(() -> signUp.findViewById(R.id.otpInputLayout).getVisibility() == View.VISIBLE);
        // The "x" prefix makes the OTP wrong while still deriving it from the real code.
        type(signUp, R.id.otpNumber, "x" + backend.smsCode(NEW_PARENT));
        signUp.findViewById(R.id.otpConfirmation).performClick();
        await(() -> "Invalid OTP.".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertNull(shadowOf(signUp).getNextStartedActivity());
    }

    @Test
    public void signUpRetriesARefusedRequestOnceThenFreesTheNumber() throws Exception {
        LoginActivity signUp = Robolectric.setupActivity(LoginActivity.class);
        // Refusal starts before the click, so the very first request fails; the returned counter
        // counts every request the backend receives.
        AtomicInteger requests = backend.refuseAll();
        type(signUp, R.id.phoneNumber, NEW_PARENT);
        signUp.findViewById(R.id.smsVerificationButton).performClick();
        await(() -> signUp.findViewById(R.id.progressIndicator).getVisibility() == View.GONE);
        // 2 means one refused request and exactly one retry, after which the screen stops sending.
        assertEquals(2, requests.get());
        assertTrue(signUp.findViewById(R.id.phoneNumber).isEnabled());
    }

    @Test
    public void setPasswordOpensLoginAndTheNewPasswordLogsIn() {
        SetPasswordActivity setPassword = signUp();
        type(setPassword, R.id.passwd, "newsecret8");
        type(setPassword, R.id.Confirm_pswd, "newsecret8");
        setPassword.findViewById(R.id.brn_save).performClick();
        // Saving returns to login; the login that follows proves the server stored the new
        // password.
        assertEquals(UserLoginActivity.class.getName(), awaitStarted(setPassword).getComponent().getClassName());

        UserLoginActivity login = logIn(NEW_PARENT, "newsecret8");
        assertEquals(MainActivity.class.getName(), awaitStarted(login).getComponent().getClassName());
    }

    @Test
    public void setPasswordWarnsOfAShortOrUnmatchedPassword() {
        SetPasswordActivity setPassword = Robolectric.setupActivity(SetPasswordActivity.class);
        type(setPassword, R.id.passwd, "short");
        type(setPassword, R.id.Confirm_pswd, "short");
        setPassword.findViewById(R.id.brn_save).performClick();
        // Five characters fail the eight-character minimum before any request is made, since the
        // alert is read without waiting.
        assertEquals("Password must contains minimum 8 characters.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // Clears the earlier dialog so the next assertion can only see the dialog raised by the
        // mismatch.
        ShadowAlertDialog.reset();
        type(setPassword, R.id.passwd, "longenough1");
        type(setPassword, R.id.Confirm_pswd, "longenough2");
        setPassword.findViewById(R.id.brn_save).performClick();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void logInStoresTheStudentsAndOpensMain() throws Exception {
        UserLoginActivity login = logIn(PARENT, PASSWORD);
        assertEquals(MainActivity.class.getName(), awaitStarted(login).getComponent().getClassName());
        AppPreferences preferences = new AppPreferences(RuntimeEnvironment.getApplication());
        // The profile is saved as a JSON array string; RF1001 is the rfid of the first student
        // Backend returns for PARENT.
        JSONArray students = new JSONArray(preferences.getStudentProfile());
        assertEquals("RF1001", students.getJSONObject(0).getString("rfid"));
        assertEquals(PARENT, preferences.getUserName());
        assertEquals(PASSWORD, preferences.getPassword());
    }

    @Test
    public void logInRefusesAWrongPasswordAndANineDigitNumber() {
        UserLoginActivity login = logIn(PARENT, "wrongpassword");
        await(() -> "Invalid mobile number or password.".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));

        // The nine-digit number is refused on the device: its toast differs from the server's and
        // is read at once, with the progress indicator hidden.
        UserLoginActivity shortNumber = logIn("912345678", PASSWORD);
        assertEquals("Invalid username or password", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, shortNumber.findViewById(R.id.progressIndicator).getVisibility());
        // Checks the first login screen, the one the wrong password was typed into.
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void forgotPasswordShowsTheServersResultThenLogin() {
        UserLoginActivity login = Robolectric.setupActivity(UserLoginActivity.class);
        login.findViewById(R.id.tv_forgot_pwd).performClick();
        ForgotPassword forgot = Robolectric.buildActivity(ForgotPassword.class, shadowOf(login).getNextStartedActivity()).setup().get();
        type(forgot, R.id.phoneNumber, PARENT);
        forgot.findViewById(R.id.smsVerificationButton).performClick();
        await(() -> forgot.findViewById(R.id.otpInputLayout).getVisibility() == View.VISIBLE);
        type(forgot, R.id.otpNumber, backend.smsCode(PARENT));
        forgot.findViewById(R.id.otpConfirmation).performClick();
        // The dialog appears only once the server has answered the OTP confirmation.
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);

        AlertDialog result = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Result", shadowOf(result).getTitle().toString());
        assertEquals("Your password has been sent to your registered mobile number.", shadowOf(result).getMessage().toString());
        // After the reset the backend's SMS to PARENT carries the password rather than an OTP.
        assertEquals(PASSWORD, backend.smsCode(PARENT));
        assertEquals(PARENT, new AppPreferences(forgot).getUserName());
        // Pressing the positive button leads back to login.
        result.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(UserLoginActivity.class.getName(), awaitStarted(forgot).getComponent().getClassName());
    }

    @Test
    public void forgotPasswordFreesTheOtpFieldWhenTheRequestFails() throws Exception {
        ForgotPassword forgot = Robolectric.setupActivity(ForgotPassword.class);
        type(forgot, R.id.phoneNumber, PARENT);
        forgot.findViewById(R.id.smsVerificationButton).performClick();
        await(() -> forgot.findViewById(R.id.otpInputLayout).getVisibility() == View.VISIBLE);
        // Refusal starts only after the OTP was sent, so just the confirmation request fails.
        backend.refuseAll();
        type(forgot, R.id.otpNumber, backend.smsCode(PARENT));
        forgot.findViewById(R.id.otpConfirmation).performClick();
        await(() -> forgot.findViewById(R.id.numberInputLayout).getVisibility() == View.VISIBLE);
        assertTrue(forgot.findViewById(R.id.otpNumber).isEnabled());
    }

    @Test
    public void changePasswordClearsTheSessionAndTheNewPasswordLogsIn() {
        awaitStarted(logIn(PARENT, PASSWORD));
        ChangePassword change = Robolectric.setupActivity(ChangePassword.class);
        // The current password is compared with the one saved at login without a request, since
        // the toast is read at once.
        type(change, R.id.passwd, "notmypassword");
        type(change, R.id.new_passwd1, "changed123");
        type(change, R.id.new_passwd2, "changed123");
        change.findViewById(R.id.brn_change_pswd).performClick();
        assertEquals("Current password is not correct", ShadowToast.getTextOfLatestToast());

        type(change, R.id.passwd, PASSWORD);
        type(change, R.id.new_passwd2, "changed124");
        change.findViewById(R.id.brn_change_pswd).performClick();
        // The expected message keeps its leading and trailing spaces.
        assertEquals(" Password does not match ", ShadowToast.getTextOfLatestToast());

        type(change, R.id.new_passwd2, "changed123");
        change.findViewById(R.id.brn_change_pswd).performClick();
        assertEquals(UserLoginActivity.class.getName(), awaitStarted(change).getComponent().getClassName());
        // A successful change clears the saved profile, so the session must be rebuilt by logging
        // in.
        assertEquals("", new AppPreferences(change).getStudentProfile());

        // Logging in with the new password proves the server changed it.
        assertEquals(MainActivity.class.getName(), awaitStarted(logIn(PARENT, "changed123")).getComponent().getClassName());
    }

    @Test
    public void changePasswordFreesTheFieldsWhenTheRequestFails() throws Exception {
        awaitStarted(logIn(PARENT, PASSWORD));
        ChangePassword change = Robolectric.setupActivity(ChangePassword.class);
        // Refusal starts after the login so the session already exists, and only the change
        // request fails.
        backend.refuseAll();
        type(change, R.id.passwd, PASSWORD);
        type(change, R.id.new_passwd1, "changed123");
        type(change, R.id.new_passwd2, "changed123");
        change.findViewById(R.id.brn_change_pswd).performClick();
        await(() -> "Please check your connectivity.".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        // After the failure toast both password fields are enabled again for another try.
        assertTrue(change.findViewById(R.id.passwd).isEnabled());
        assertTrue(change.findViewById(R.id.new_passwd1).isEnabled());
    }
}
