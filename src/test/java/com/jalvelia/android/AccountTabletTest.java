/*
 * Runs the account flows with the large qualifier, which DeviceUtils.isTabletDevice counts as a
 * tablet, so launches reach the tablet screens. Each test starts from launch(), moves on with
 * follow and assertScreen, and ends with assertSignedInOnTablet on the account expected.
 * account(...) is called first where a user must already exist. backend.stop and backend.restart
 * switch the server off and on mid-test to reach ConnectionProblemTablet and its retries.
 */
package com.jalvelia.android;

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
import com.jalvelia.android.view.tablet.JobSearchTablet;
import com.jalvelia.android.view.tablet.SavedJobsTablet;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * Accounts on a tablet: the sign-up, sign-in and forgotten-password panels of LoginNewTablet, its
 * social buttons and those of the signed-out alerts and saved jobs, the fast login dialog (which
 * then saves the alert asked for), the e-mail asked of a social account without one and the
 * connection problem screen.
 */
@Config(qualifiers = "large")
public class AccountTabletTest extends AppTestCase {

    /** Searches, then asks the results to save the search as an alert while signed out: the fast login dialog opens. */
    static DialogFragment fastLoginDialogFromAnAlert() {
        return fastLoginDialog((FragmentActivity) results(launch(), "developer", "New York"), R.id.action_alert_layout);
    }

    @Test
    public void registerFromTheSignUpPanel() {
        // Signing up must land on JobSearchTablet with that same address signed in.
        assertSignedInOnTablet("ann@example.com", assertScreen(JobSearchTablet.class, signUpOnTablet(launch(), "ann@example.com")));
    }

    @Test
    public void theSignUpPanelChecksShowTheirMessages() throws Exception {
        // Created first so that the third case signs up with an address already in use.
        account("taken@example.com", "secret1");
        Activity login = openTabletSignIn(launch());
        // Each row is name, e-mail, password and confirmation; messages[i] is the dialog expected
        // for cases[i]: empty name, passwords that differ, address taken.
        String[][] cases = {
                { "", "ann@example.com", "secret1", "secret1" },
                { "Ann", "ann@example.com", "secret1", "secret2" },
                { "Ann", "taken@example.com", "secret1", "secret1" },
        };
        int[] messages = { R.string.PLEASE_COMPLETE_ALL_FIELDS, R.string.USER_SIGNUP_PASSWORDS_DIFFER,
                R.string.SIGNIN_SOCIAL_INTERNAL_CONFIRMATION };
        for (int i = 0; i < cases.length; i++) {
            submitSignUp(login, cases[i][0], cases[i][1], cases[i][2], cases[i][3]);
            assertEquals(login.getString(messages[i]), dialogMessage());
            // Dismissed so that the next round starts with no dialog open.
            ShadowDialog.getLatestDialog().dismiss();
        }
        // None of the three refused sign-ups may leave the app online.
        assertFalse(global(login).isOnline());
    }

    @Test
    public void signInFromTheSignInPanelAndAWrongPasswordIsTold() throws Exception {
        account("ann@example.com", "secret1");
        // A wrong password keeps the login screen, which is reused below for the second try.
        Activity login = signingInOnTablet(launch(), "ann@example.com", "wrong-password");
        assertEquals(login.getString(R.string.INVALID_EMAIL_OR_PASSWORD), dialogMessage());
        ShadowDialog.getLatestDialog().dismiss();

        // Only the password is retyped; the e-mail from the first try is still in the form.
        type(login, R.id.signin_password, "secret1");
        click(login, R.id.button_signin);
        assertSignedInOnTablet("ann@example.com", assertScreen(JobSearchTablet.class, follow(login)));
    }

    @Test
    public void theForgotPanelSendsTheLinkAndAnUnknownEmailIsTold() throws Exception {
        account("ann@example.com", "secret1");
        Activity login = openTabletSignIn(launch());
        // The forgotten-password form sits behind the sign-in panel, so it takes two clicks to
        // reach.
        click(login, R.id.signin_layout);
        click(login, R.id.forgot_password_button);
        type(login, R.id.forgot_email, "nobody@example.com");
        click(login, R.id.send_email_button);
        assertEquals(login.getString(R.string.USER_FORGOT_PASSWORD_USER_NOT_FOUND), dialogMessage());
        ShadowDialog.getLatestDialog().dismiss();

        type(login, R.id.forgot_email, "ann@example.com");
        click(login, R.id.send_email_button);
        // The success message must end with the address the link went to; the first argument is
        // only the text shown on failure.
        assertTrue(dialogMessage(), dialogMessage().endsWith("ann@example.com"));
    }

    @Test
    public void facebookSignsInFromTheLoginScreen() {
        Activity login = openTabletSignIn(launch());
        click(login, R.id.authButton);
        // The Facebook button signs in as Session.STANDIN_EMAIL without any form to fill in.
        assertSignedInOnTablet(Session.STANDIN_EMAIL, assertScreen(JobSearchTablet.class, follow(login)));
    }

    @Test
    public void facebookSignInCanBeTriedAgainAfterItFailed() throws Exception {
        Activity login = openTabletSignIn(launch());
        // With the backend down, the Facebook sign-in must lead to ConnectionProblemTablet. The
        // second click, on the same login screen after the restart, must succeed.
        backend.stop();
        click(login, R.id.authButton);
        assertScreen(ConnectionProblemTablet.class, follow(login));
        backend.restart();
        click(login, R.id.authButton);
        assertSignedInOnTablet(Session.STANDIN_EMAIL, assertScreen(JobSearchTablet.class, follow(login)));
    }

    @Test
    public void googleSignsInFromTheLoginScreen() {
        Activity login = openTabletSignIn(launch());
        click(login, R.id.google_signin);
        assertSignedInOnTablet(GoogleApiClient.STANDIN_ACCOUNT, assertScreen(JobSearchTablet.class, follow(login)));
    }

    @Test
    public void signedOutTheAlertsScreenShowsItsSignInBlockWhoseFacebookButtonSignsIn() {
        Activity alerts = assertScreen(AlertsTablet.class, openFromTabletMenu(launch(), R.id.layout_alerts));
        // Signed out, the alerts screen must show notLoggedLayout, whose Facebook button then
        // signs in.
        assertEquals(View.VISIBLE, alerts.findViewById(R.id.notLoggedLayout).getVisibility());
        click(alerts, R.id.authButton);
        assertSignedInOnTablet(Session.STANDIN_EMAIL, assertScreen(JobSearchTablet.class, follow(alerts)));
    }

    @Test
    public void signedOutTheSavedJobsScreenShowsItsSignInBlockWhoseGoogleButtonSignsIn() {
        Activity saved = assertScreen(SavedJobsTablet.class, openFromTabletMenu(launch(), R.id.layout_favorites));
        // Same check for saved jobs, here through the Google button.
        assertEquals(View.VISIBLE, saved.findViewById(R.id.notLoggedLayout).getVisibility());
        click(saved, R.id.google_signin);
        assertSignedInOnTablet(GoogleApiClient.STANDIN_ACCOUNT, assertScreen(JobSearchTablet.class, follow(saved)));
    }

    @Test
    public void theFastLoginDialogRegistersWithTheEmailOnlyThenSavesTheAlert() {
        // Its activity is the results screen, which is checked below once the dialog has gone.
        DialogFragment fast = fastLoginDialogFromAnAlert();
        Activity results = fast.getActivity();
        registerWithTheEmailOnly(fast, "ann@example.com");
        // The closing, the saved alert and the push token each come later, so each one is awaited
        // through waitUntil rather than checked at once.
        waitUntil("the dialog closed", () -> !fast.isAdded());
        waitUntil("the alert saved", () -> visibleTexts(results).contains(ALERT_SAVED));
        assertSignedInOnTablet("ann@example.com", results);
        // With only an e-mail typed, the stored password must be six characters long, the same as
        // MIN_PASSWORD_LENGTH in CredentialsUtils.
        assertEquals(6, global(results).getDataManager().getPreferences().getPassword().length());
        // PushTest.TOKEN must reach the backend under the new account.
        waitUntil("the push token sent", () -> backend.pushTokens("ann@example.com").contains(PushTest.TOKEN));
    }

    @Test
    public void theFastLoginDialogSignsInWithGoogle() {
        DialogFragment fast = fastLoginDialogFromAnAlert();
        Activity results = fast.getActivity();
        fast.getView().findViewById(R.id.google_signin).performClick();
        waitUntil("the dialog closed", () -> !fast.isAdded());
        assertSignedInOnTablet(GoogleApiClient.STANDIN_ACCOUNT, results);
    }

    @Test
    public void aFacebookAccountWithoutEmailIsAskedForOneOnTheSearchScreen() {
        // Set before the click, so the Facebook account has no e-mail. The app then gives an
        // address ending in @email-not-provided.com and opens email_required_fragment on the
        // search screen.
        Session.setStandInAccountWithoutEmail(true);
        Activity login = openTabletSignIn(launch());
        click(login, R.id.authButton);
        FragmentActivity home = assertScreen(JobSearchTablet.class, follow(login));
        DialogFragment required = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("email_required_fragment");
        assertTrue(global(home).getUser_2().getEmail().endsWith("@email-not-provided.com"));

        ((EditText) required.getView().findViewById(R.id.email)).setText("fb.user@example.com");
        // Submitting replaces that address: the typed one becomes both the signed-in account and
        // the stored login.
        required.getView().findViewById(R.id.button_login).performClick();
        waitUntil("the dialog closed", () -> !required.isAdded());
        assertSignedInOnTablet("fb.user@example.com", home);
        assertEquals("fb.user@example.com", global(home).getDataManager().getPreferences().getLogin());
    }

    @Test
    public void connectionProblemRetriesTheSignInOnceTheBackendAnswers() throws Exception {
        account("ann@example.com", "secret1");
        // The user signs in before the backend stops, so the next launch begins with a stored
        // account.
        restarted(signInOnTablet(launch(), "ann@example.com", "secret1"));
        backend.stop();

        // Launching with the backend down opens ConnectionProblemTablet directly.
        Activity problem = assertScreen(ConnectionProblemTablet.class, launch());
        // the country look-up at start fails as well, and opens the screen a second time
        problem = assertScreen(ConnectionProblemTablet.class, follow(problem));
        backend.restart();
        // Retry on the second problem screen, after the restart, must end signed in on
        // JobSearchTablet.
        click(problem, R.id.retry_button);
        assertSignedInOnTablet("ann@example.com", assertScreen(JobSearchTablet.class, follow(problem)));
    }
}
