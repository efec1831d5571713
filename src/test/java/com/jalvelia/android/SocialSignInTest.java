/*
 * Each test starts from a signed-out launch and taps a Facebook or Google button on the login
 * screen, a signed-out block or the fast login. It then asserts which account is signed in on the
 * screen the app moves to. Session and GoogleApiClient supply the accounts the tests expect. The
 * backend can be stopped and restarted to make a sign-in fail and then succeed, and restarted
 * followed by launch checks what a new start does.
 */
package com.jalvelia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.facebook.Session;
import com.google.android.gms.common.api.GoogleApiClient;
import com.jalvelia.android.view.Alerts;
import com.jalvelia.android.view.ConnectionProblem;
import com.jalvelia.android.view.EmailRequired;
import com.jalvelia.android.view.JobResults;
import com.jalvelia.android.view.JobSearch;
import com.jalvelia.android.view.Login;
import com.jalvelia.android.view.SavedJobsView;

import org.junit.Test;

import java.util.List;

/**
 * Sign-in with Facebook and Google+ on a phone, through the SDK stand-ins and the stand-in backend,
 * from the login, the fast login and the sign-in blocks of the signed-out alerts and saved jobs;
 * and the e-mail a social account without one is asked for.
 */
public class SocialSignInTest extends AppTestCase {

    @Test
    public void facebookSignsInFromTheLoginScreen() {
        assertSignedIn(Session.STANDIN_EMAIL, assertScreen(JobSearch.class, openFromLogin(launch(), R.id.authButton)));
    }

    @Test
    public void facebookSignInCanBeTriedAgainAfterItFailed() throws Exception {
        Activity login = assertScreen(Login.class, openFromMenu(launch(), R.id.menuSignIn));
        // With the backend stopped, the Facebook tap ends on ConnectionProblem; after the restart
        // the same login screen's button is tapped again and signs in, so a failed try leaves the
        // screen usable.
        backend.stop();
        click(login, R.id.authButton);
        assertScreen(ConnectionProblem.class, follow(login));
        backend.restart();
        click(login, R.id.authButton);
        assertSignedIn(Session.STANDIN_EMAIL, assertScreen(JobSearch.class, follow(login)));
    }

    @Test
    public void googleSignsInFromTheLoginScreen() {
        Activity home = assertScreen(JobSearch.class, openFromLogin(launch(), R.id.google_signin));
        assertSignedIn(GoogleApiClient.STANDIN_ACCOUNT, home);

        // the next start signs in again with the stored Google token
        restarted(home);
        assertSignedIn(GoogleApiClient.STANDIN_ACCOUNT, assertScreen(JobSearch.class, launch()));
    }

    @Test
    public void signedOutTheAlertsScreenShowsItsSignInBlockWhoseFacebookButtonSignsIn() {
        Activity alerts = assertScreen(Alerts.class, openFromMenu(launch(), R.id.menuAlerts));
        // The sign-in block is shown on the alerts screen itself, and its own Facebook button
        // signs in without going through the login screen.
        assertEquals(View.VISIBLE, alerts.findViewById(R.id.notLoggedView).getVisibility());
        click(alerts, R.id.authButton);
        assertSignedIn(Session.STANDIN_EMAIL, assertScreen(JobSearch.class, follow(alerts)));
    }

    @Test
    public void signedOutTheSavedJobsScreenShowsItsSignInBlockWhoseGoogleButtonSignsIn() {
        Activity saved = assertScreen(SavedJobsView.class, openFromMenu(launch(), R.id.menuSavedAds));
        assertEquals(View.VISIBLE, saved.findViewById(R.id.notLoggedView).getVisibility());
        // Signed out, the saved ads list is hidden, and the sign-in block in its place carries all
        // four sign-up and sign-in labels.
        assertEquals(View.GONE, saved.findViewById(R.id.savedAdsLayout).getVisibility());
        assertTrue(visibleTexts(saved).containsAll(List.of("Sign up", "Sign in", "Log in with Facebook", "Sign in with Google")));
        click(saved, R.id.google_signin);
        assertSignedIn(GoogleApiClient.STANDIN_ACCOUNT, assertScreen(JobSearch.class, follow(saved)));
    }

    @Test
    public void theFastLoginSignsInWithGoogle() {
        Activity fast = fastLoginFromAnAlert();
        click(fast, R.id.google_signin);
        // Unlike the other sign-ins, the fast login lands on JobResults; the app is online, and
        // its user carries the Google account's e-mail.
        assertTrue(global(assertScreen(JobResults.class, follow(fast))).isOnline());
        assertEquals(GoogleApiClient.STANDIN_ACCOUNT, global(fast).getUser_2().getEmail());
    }

    @Test
    public void aFacebookAccountWithoutEmailIsAskedForOne() {
        // The Facebook session is made to report an account without an e-mail, so the sign-in
        // stops at EmailRequired, and the user holds a placeholder address ending in
        // @email-not-provided.com.
        Session.setStandInAccountWithoutEmail(true);
        Activity required = assertScreen(EmailRequired.class, openFromLogin(launch(), R.id.authButton));
        assertTrue(global(required).getUser_2().getEmail().endsWith("@email-not-provided.com"));

        type(required, R.id.email, "not an address");
        click(required, R.id.login);
        // An address that is not valid is refused with the not-valid message while the screen
        // stays on EmailRequired; a valid address then completes the sign-in under that address.
        assertEquals(required.getString(R.string.USER_FORGOT_PASSWORD_EMAIL_NOT_VALID), dialogMessage());

        type(required, R.id.email, "fb.user@example.com");
        click(required, R.id.login);
        assertSignedIn("fb.user@example.com", assertScreen(JobSearch.class, follow(required)));

        // the next start signs in to the same account, now with its e-mail
        restarted(required);
        assertSignedIn("fb.user@example.com", assertScreen(JobSearch.class, launch()));
    }
}
