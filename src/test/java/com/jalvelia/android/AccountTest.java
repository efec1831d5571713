package com.jalvelia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.MotionEvent;
import android.view.View;

import com.jalvelia.android.global.CJGlobal;
import com.jalvelia.android.newproducts.common.models.ClientUser;
import com.jalvelia.android.newproducts.common.utils.Encryptor;
import com.jalvelia.android.view.ConnectionProblem;
import com.jalvelia.android.view.FastLogin;
import com.jalvelia.android.view.ForgotPassword;
import com.jalvelia.android.view.JobResults;
import com.jalvelia.android.view.JobSearch;
import com.jalvelia.android.view.Login;
import com.jalvelia.android.view.Register;
import com.jalvelia.android.view.SignIn;
import com.jalvelia.stubs.backend.JobsBackend;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Accounts on a phone: register (also through the fast login), sign in, sign in again at start,
 * forgotten password and the connection problem screen, from the screens a user starts them on,
 * against the stand-in backend.
 */
public class AccountTest extends AppTestCase {

    /** Taps a row of the side menu as a finger does: pressed on the row, released on the menu. */
    static Activity menu(Activity screen, int row) {
        screen.findViewById(row).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        screen.findViewById(R.id.scrollMenu).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        return follow(screen);
    }

    /** Sends one form request to the backend as the app would; returns the session cookie it sets, or the one given. */
    static String call(JobsBackend backend, String cookie, String method, String path, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(backend.url() + path).openConnection();
        c.setRequestMethod(method);
        if (cookie != null) {
            c.setRequestProperty("Cookie", cookie);
        }
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        assertTrue(method + " " + path + " answered " + c.getResponseCode(), c.getResponseCode() < 300);
        String set = c.getHeaderField("Set-Cookie");
        return set == null ? cookie : set.split(";")[0];
    }

    /** An account on the backend, made as the app registers one; returns its session cookie. */
    static String account(JobsBackend backend, String email, String password) throws Exception {
        return call(backend, null, "POST", "user/register", "firstname=Ann&lastname=Lee&email=" + email
                + "&password_enc=" + Encryptor.encryptPasswordWithAES128(password));
    }

    /** Sends an e-mail and password from SignIn, reached through the menu and Login; returns SignIn. */
    static Activity signingIn(Activity screen, String email, String password) {
        Activity login = assertScreen(Login.class, menu(screen, R.id.menuSignIn));
        click(login, R.id.signin_layout);
        Activity signIn = assertScreen(SignIn.class, follow(login));
        type(signIn, R.id.login_email, email);
        type(signIn, R.id.login_password, password);
        click(signIn, R.id.button_login);
        return signIn;
    }

    /** Signs in; returns the screen the app lands on. */
    static Activity signIn(Activity screen, String email, String password) {
        return follow(signingIn(screen, email, password));
    }

    /** Searches, then asks the results to save the search as an alert while signed out: the fast login opens. */
    static Activity fastLogin() {
        Activity search = assertScreen(JobSearch.class, launch());
        type(search, R.id.what, "developer");
        type(search, R.id.where, "London");
        click(search, R.id.button_search);
        Activity results = assertScreen(JobResults.class, follow(search));
        waitUntil("results", () -> results.findViewById(R.id.resultsLayout).getVisibility() == View.VISIBLE);
        click(results, R.id.action_alert_layout);
        return assertScreen(FastLogin.class, follow(results));
    }

    /** Forgets the signed-in user kept in memory, as a new start of the app does. */
    static void restarted(Activity screen) {
        global(screen).setUser(new ClientUser());
        global(screen).setOnline(false);
    }

    /** The message of the dialog shown last, once one with a message (not the waiting dialog) is shown. */
    static String message() {
        waitUntil("a message", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing()
                && shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().length() > 0);
        return dialogMessage();
    }

    static CJGlobal global(Activity screen) {
        return (CJGlobal) screen.getApplication();
    }

    static void assertSignedIn(String email, Activity screen) {
        assertTrue(global(screen).isOnline());
        assertEquals(email, global(screen).getUser_2().getEmail());
        assertEquals(View.GONE, screen.findViewById(R.id.menuSignIn).getVisibility());
    }

    @Test
    public void registerSignsInAndReturnsToTheSearch() {
        Activity login = assertScreen(Login.class, menu(launch(), R.id.menuSignIn));
        click(login, R.id.button_create_account);
        Activity register = assertScreen(Register.class, follow(login));
        type(register, R.id.first_name, "Ann");
        type(register, R.id.last_name, "Lee");
        type(register, R.id.register_email, "ann@example.com");
        type(register, R.id.register_password, "secret1");
        type(register, R.id.register_password_confirm, "secret1");
        click(register, R.id.button_register);

        Activity home = assertScreen(JobSearch.class, follow(register));
        assertSignedIn("ann@example.com", home);
        assertEquals("Ann", global(home).getUser_2().getFirstname());
    }

    @Test
    public void registrationChecksShowTheirMessages() throws Exception {
        account(backend, "taken@example.com", "secret1");
        Activity login = assertScreen(Login.class, menu(launch(), R.id.menuSignIn));
        click(login, R.id.button_create_account);
        Activity register = follow(login);
        String[][] cases = {
                { "", "ann@example.com", "secret1", "secret1" },
                { "Ann", "ann@example", "secret1", "secret1" },
                { "Ann", "ann@example.com", "short", "short" },
                { "Ann", "ann@example.com", "secret1", "secret2" },
                { "Ann", "taken@example.com", "secret1", "secret1" },
        };
        int[] messages = { R.string.USER_SIGNIN_ERROR_MISSING_ENTRY, R.string.USER_FORGOT_PASSWORD_EMAIL_NOT_VALID,
                R.string.SIGN_UP_PASSWORD_TOO_SHORT, R.string.USER_SIGNUP_PASSWORDS_DIFFER, R.string.SIGNIN_SOCIAL_INTERNAL_CONFIRMATION };
        for (int i = 0; i < cases.length; i++) {
            String[] c = cases[i];
            type(register, R.id.first_name, c[0]);
            type(register, R.id.last_name, "Lee");
            type(register, R.id.register_email, c[1]);
            type(register, R.id.register_password, c[2]);
            type(register, R.id.register_password_confirm, c[3]);
            click(register, R.id.button_register);
            assertEquals(register.getString(messages[i]), message());
            ShadowDialog.getLatestDialog().dismiss();
        }
        assertFalse(global(register).isOnline());
    }

    @Test
    public void fastLoginRegistersWithTheEmailOnlyAndAGeneratedPassword() {
        Activity fast = fastLogin();
        type(fast, R.id.email, "ann@example.com");
        click(fast, R.id.register_button);
        Activity back = assertScreen(JobResults.class, follow(fast));
        assertTrue(global(back).isOnline());
        assertEquals(6, global(back).getDataManager().getPreferences().getPassword().length());

        // the generated password is the account's: the next start signs in with it
        restarted(back);
        assertSignedIn("ann@example.com", assertScreen(JobSearch.class, launch()));
    }

    @Test
    public void fastLoginWithATakenEmailOffersTheForgottenPasswordAndSignIn() throws Exception {
        account(backend, "ann@example.com", "secret1");
        Activity fast = fastLogin();
        type(fast, R.id.email, "ann@example.com");
        click(fast, R.id.register_button);
        waitUntil("the sign-in panel", () -> fast.findViewById(R.id.signin_layout).getVisibility() == View.VISIBLE);

        click(fast, R.id.forgot_password_button);
        assertEquals(fast.getString(R.string.GENERIC_USER_FORGOT_PASSWORD_WE_HAVE_SENT_YOU_A_LINK), message());
        ShadowDialog.getLatestDialog().dismiss();

        type(fast, R.id.password, "secret1");
        click(fast, R.id.signin_button);
        assertTrue(global(assertScreen(JobResults.class, follow(fast))).isOnline());
    }

    @Test
    public void signInShowsInTheMenuAndLoadsAlertsAndSavedJobs() throws Exception {
        String cookie = account(backend, "ann@example.com", "secret1");
        call(backend, cookie, "POST", "user/alerts", "search=nurse&location_input=London&location_cjid=21");
        call(backend, cookie, "POST", "user/ads", "ad_md5=3371ef34999ce6cb9eeb19889c1c0b7f&ad_title=Senior+Java+Developer");

        Activity home = assertScreen(JobSearch.class, signIn(launch(), "ann@example.com", "secret1"));
        assertSignedIn("ann@example.com", home);
        assertEquals(1, global(home).getAlertsManager().getAlerts().size());
        assertEquals(1, global(home).getSavedAdsManager().getSavedAds().size());
    }

    @Test
    public void aWrongPasswordIsTold() throws Exception {
        account(backend, "ann@example.com", "secret1");
        Activity signIn = signingIn(launch(), "ann@example.com", "wrong-password");
        assertEquals(signIn.getString(R.string.USER_SIGNIN_ERROR_INVALID_EMAIL_OR_PASSWORD), message());
        assertFalse(global(signIn).isOnline());
    }

    @Test
    public void startSignsInAgainWithTheStoredCredentials() throws Exception {
        account(backend, "ann@example.com", "secret1");
        Activity first = signIn(launch(), "ann@example.com", "secret1");
        restarted(first);

        Activity home = assertScreen(JobSearch.class, launch());
        assertSignedIn("ann@example.com", home);
    }

    @Test
    public void startWithRefusedCredentialsSignsOutAndGoesOnAnonymously() throws Exception {
        String cookie = account(backend, "ann@example.com", "secret1");
        Activity first = signIn(launch(), "ann@example.com", "secret1");
        restarted(first);
        waitUntil("the push token", () -> !backend.pushTokens("ann@example.com").isEmpty());
        call(backend, cookie, "PUT", "user/password", "current_password_enc=" + Encryptor.encryptPasswordWithAES128("secret1")
                + "&new_password_enc=" + Encryptor.encryptPasswordWithAES128("changed1"));

        Activity home = assertScreen(JobSearch.class, launch());
        assertFalse(global(home).isOnline());
        assertEquals("", global(home).getDataManager().getPreferences().getLogin());
        waitUntil("the push token revoked", () -> backend.pushTokens("ann@example.com").isEmpty());
    }

    @Test
    public void forgottenPasswordSendsTheLinkAndAnUnknownEmailIsTold() throws Exception {
        account(backend, "ann@example.com", "secret1");
        Activity login = assertScreen(Login.class, menu(launch(), R.id.menuSignIn));
        click(login, R.id.signin_layout);
        Activity signIn = follow(login);
        click(signIn, R.id.forgot_password_button);
        Activity forgot = assertScreen(ForgotPassword.class, follow(signIn));

        type(forgot, R.id.forgot_email, "nobody@example.com");
        click(forgot, R.id.forgot_password_button);
        assertEquals(forgot.getString(R.string.USER_FORGOT_PASSWORD_USER_NOT_FOUND), message());
        ShadowDialog.getLatestDialog().dismiss();

        type(forgot, R.id.forgot_email, "ann@example.com");
        click(forgot, R.id.forgot_password_button);
        assertTrue(message(), message().endsWith("ann@example.com"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertScreen(SignIn.class, follow(forgot));
    }

    @Test
    public void connectionProblemRetriesTheSignInOnceTheBackendAnswers() throws Exception {
        account(backend, "ann@example.com", "secret1");
        Activity first = signIn(launch(), "ann@example.com", "secret1");
        restarted(first);
        backend.stop();

        Activity problem = assertScreen(ConnectionProblem.class, launch());
        // the country look-up at start fails as well, and opens the screen a second time
        problem = assertScreen(ConnectionProblem.class, follow(problem));
        backend.restart();
        click(problem, R.id.retry_button);
        Activity home = assertScreen(JobSearch.class, follow(problem));
        assertSignedIn("ann@example.com", home);
    }
}
