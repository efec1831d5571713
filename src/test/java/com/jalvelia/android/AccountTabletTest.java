package com.jalvelia.android;

import static com.jalvelia.android.AccountTest.account;
import static com.jalvelia.android.AccountTest.global;
import static com.jalvelia.android.AccountTest.message;
import static com.jalvelia.android.AccountTest.restarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;

import com.facebook.Session;
import com.google.android.gms.common.api.GoogleApiClient;
import com.jalvelia.android.view.tablet.AlertsTablet;
import com.jalvelia.android.view.tablet.ConnectionProblemTablet;
import com.jalvelia.android.view.tablet.JobResultsTablet;
import com.jalvelia.android.view.tablet.JobSearchTablet;
import com.jalvelia.android.view.tablet.LoginNewTablet;
import com.jalvelia.android.view.tablet.SavedJobsTablet;

import org.junit.After;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * Accounts on a tablet: the sign-up, sign-in and forgotten-password panels of LoginNewTablet, its
 * social buttons, the e-mail asked of a social account without one, the sign-in again at start
 * and the connection problem screen.
 */
@Config(qualifiers = "large")
public class AccountTabletTest extends AppTestCase {

    /** Opens the sign-in screen from the tablet's menu. */
    static Activity login(Activity screen) {
        click(screen, R.id.layout_login);
        return assertScreen(LoginNewTablet.class, follow(screen));
    }

    static void assertSignedIn(String email, Activity screen) {
        assertTrue(global(screen).isOnline());
        assertEquals(email, global(screen).getUser_2().getEmail());
        assertEquals(View.GONE, screen.findViewById(R.id.layout_login).getVisibility());
    }

    /** Signs in from the sign-in panel; returns the screen the app lands on. */
    static Activity signIn(Activity screen, String email, String password) {
        Activity login = login(screen);
        click(login, R.id.signin_layout);
        type(login, R.id.signin_email, email);
        type(login, R.id.signin_password, password);
        click(login, R.id.button_signin);
        return follow(login);
    }

    @After
    public void closeFacebookSession() {
        Session.setStandInAccountWithoutEmail(false);
        if (Session.getActiveSession() != null) {
            Session.getActiveSession().closeAndClearTokenInformation();
        }
    }

    @Test
    public void registerFromTheSignUpPanel() {
        Activity login = login(launch());
        type(login, R.id.first_name, "Ann");
        type(login, R.id.last_name, "Lee");
        type(login, R.id.register_email, "ann@example.com");
        type(login, R.id.register_password, "secret1");
        type(login, R.id.register_password_confirm, "secret1");
        click(login, R.id.button_register);
        assertSignedIn("ann@example.com", assertScreen(JobSearchTablet.class, follow(login)));
    }

    @Test
    public void theSignUpPanelChecksShowTheirMessages() throws Exception {
        account(backend, "taken@example.com", "secret1");
        Activity login = login(launch());
        String[][] cases = {
                { "", "ann@example.com", "secret1", "secret1" },
                { "Ann", "ann@example.com", "secret1", "secret2" },
                { "Ann", "taken@example.com", "secret1", "secret1" },
        };
        int[] messages = { R.string.PLEASE_COMPLETE_ALL_FIELDS, R.string.USER_SIGNUP_PASSWORDS_DIFFER,
                R.string.SIGNIN_SOCIAL_INTERNAL_CONFIRMATION };
        for (int i = 0; i < cases.length; i++) {
            type(login, R.id.first_name, cases[i][0]);
            type(login, R.id.last_name, "Lee");
            type(login, R.id.register_email, cases[i][1]);
            type(login, R.id.register_password, cases[i][2]);
            type(login, R.id.register_password_confirm, cases[i][3]);
            click(login, R.id.button_register);
            assertEquals(login.getString(messages[i]), message());
            ShadowDialog.getLatestDialog().dismiss();
        }
        assertFalse(global(login).isOnline());
    }

    @Test
    public void signInFromTheSignInPanelAndAWrongPasswordIsTold() throws Exception {
        account(backend, "ann@example.com", "secret1");
        Activity login = login(launch());
        click(login, R.id.signin_layout);
        type(login, R.id.signin_email, "ann@example.com");
        type(login, R.id.signin_password, "wrong-password");
        click(login, R.id.button_signin);
        assertEquals(login.getString(R.string.INVALID_EMAIL_OR_PASSWORD), message());
        ShadowDialog.getLatestDialog().dismiss();

        type(login, R.id.signin_password, "secret1");
        click(login, R.id.button_signin);
        assertSignedIn("ann@example.com", assertScreen(JobSearchTablet.class, follow(login)));
    }

    @Test
    public void theForgotPanelSendsTheLinkAndAnUnknownEmailIsTold() throws Exception {
        account(backend, "ann@example.com", "secret1");
        Activity login = login(launch());
        click(login, R.id.signin_layout);
        click(login, R.id.forgot_password_button);
        type(login, R.id.forgot_email, "nobody@example.com");
        click(login, R.id.send_email_button);
        assertEquals(login.getString(R.string.USER_FORGOT_PASSWORD_USER_NOT_FOUND), message());
        ShadowDialog.getLatestDialog().dismiss();

        type(login, R.id.forgot_email, "ann@example.com");
        click(login, R.id.send_email_button);
        assertTrue(message(), message().endsWith("ann@example.com"));
    }

    @Test
    public void facebookSignsInFromTheLoginScreen() {
        Activity login = login(launch());
        click(login, R.id.authButton);
        Activity home = assertScreen(JobSearchTablet.class, follow(login));
        assertSignedIn(Session.STANDIN_EMAIL, home);
    }

    @Test
    public void googleSignsInFromTheLoginScreen() {
        Activity login = login(launch());
        click(login, R.id.google_signin);
        assertSignedIn(GoogleApiClient.STANDIN_ACCOUNT, assertScreen(JobSearchTablet.class, follow(login)));
    }

    @Test
    public void theAlertsScreenSignsInWithFacebook() {
        Activity home = launch();
        click(home, R.id.layout_alerts);
        Activity alerts = assertScreen(AlertsTablet.class, follow(home));
        click(alerts, R.id.authButton);
        assertSignedIn(Session.STANDIN_EMAIL, assertScreen(JobSearchTablet.class, follow(alerts)));
    }

    @Test
    public void theSavedJobsScreenSignsInWithGoogle() {
        Activity home = launch();
        click(home, R.id.layout_favorites);
        Activity saved = assertScreen(SavedJobsTablet.class, follow(home));
        click(saved, R.id.google_signin);
        assertSignedIn(GoogleApiClient.STANDIN_ACCOUNT, assertScreen(JobSearchTablet.class, follow(saved)));
    }

    /** Searches, then asks the results to save the search as an alert while signed out: the fast login dialog opens. */
    static DialogFragment fastLogin() {
        Activity search = assertScreen(JobSearchTablet.class, launch());
        type(search, R.id.what, "developer");
        type(search, R.id.where, "London");
        click(search, R.id.button_search);
        FragmentActivity results = assertScreen(JobResultsTablet.class, follow(search));
        waitUntil("results", () -> results.findViewById(R.id.action_alert_layout) != null
                && results.findViewById(R.id.action_alert_layout).isShown());
        click(results, R.id.action_alert_layout);
        return (DialogFragment) results.getSupportFragmentManager().findFragmentByTag("login_fragment");
    }

    @Test
    public void theFastLoginDialogRegistersWithTheEmailOnly() {
        DialogFragment fast = fastLogin();
        Activity results = fast.getActivity();
        ((EditText) fast.getView().findViewById(R.id.email)).setText("ann@example.com");
        fast.getView().findViewById(R.id.button_register).performClick();
        waitUntil("the dialog closed", () -> !fast.isAdded());
        assertSignedIn("ann@example.com", results);
        assertEquals(6, global(results).getDataManager().getPreferences().getPassword().length());
    }

    @Test
    public void theFastLoginDialogSignsInWithGoogle() {
        DialogFragment fast = fastLogin();
        Activity results = fast.getActivity();
        fast.getView().findViewById(R.id.google_signin).performClick();
        waitUntil("the dialog closed", () -> !fast.isAdded());
        assertSignedIn(GoogleApiClient.STANDIN_ACCOUNT, results);
    }

    @Test
    public void aFacebookAccountWithoutEmailIsAskedForOneOnTheSearchScreen() {
        Session.setStandInAccountWithoutEmail(true);
        Activity login = login(launch());
        click(login, R.id.authButton);
        FragmentActivity home = assertScreen(JobSearchTablet.class, follow(login));
        DialogFragment required = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("email_required_fragment");
        assertTrue(global(home).getUser_2().getEmail().endsWith("@email-not-provided.com"));

        ((EditText) required.getView().findViewById(R.id.email)).setText("fb.user@example.com");
        required.getView().findViewById(R.id.button_login).performClick();
        waitUntil("the dialog closed", () -> !required.isAdded());
        assertSignedIn("fb.user@example.com", home);
        assertEquals("fb.user@example.com", global(home).getDataManager().getPreferences().getLogin());
    }

    @Test
    public void startSignsInAgainWithTheStoredCredentials() throws Exception {
        account(backend, "ann@example.com", "secret1");
        restarted(signIn(launch(), "ann@example.com", "secret1"));
        assertSignedIn("ann@example.com", assertScreen(JobSearchTablet.class, launch()));
    }

    @Test
    public void connectionProblemRetriesTheSignInOnceTheBackendAnswers() throws Exception {
        account(backend, "ann@example.com", "secret1");
        restarted(signIn(launch(), "ann@example.com", "secret1"));
        backend.stop();

        Activity problem = assertScreen(ConnectionProblemTablet.class, launch());
        // the country look-up at start fails as well, and opens the screen a second time
        problem = assertScreen(ConnectionProblemTablet.class, follow(problem));
        backend.restart();
        click(problem, R.id.retry_button);
        assertSignedIn("ann@example.com", assertScreen(JobSearchTablet.class, follow(problem)));
    }
}
