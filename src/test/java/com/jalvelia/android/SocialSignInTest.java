package com.jalvelia.android;

import static com.jalvelia.android.AccountTest.assertSignedIn;
import static com.jalvelia.android.AccountTest.fastLogin;
import static com.jalvelia.android.AccountTest.global;
import static com.jalvelia.android.AccountTest.menu;
import static com.jalvelia.android.AccountTest.message;
import static com.jalvelia.android.AccountTest.restarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.facebook.Session;
import com.google.android.gms.common.api.GoogleApiClient;
import com.jalvelia.android.view.Alerts;
import com.jalvelia.android.view.EmailRequired;
import com.jalvelia.android.view.JobResults;
import com.jalvelia.android.view.JobSearch;
import com.jalvelia.android.view.Login;
import com.jalvelia.android.view.SavedJobsView;

import org.junit.After;
import org.junit.Test;

/**
 * Sign-in with Facebook and Google+ on a phone, through the SDK stand-ins and the stand-in backend;
 * and the e-mail a social account without one is asked for.
 */
public class SocialSignInTest extends AppTestCase {

    @After
    public void closeFacebookSession() {
        Session.setStandInAccountWithoutEmail(false);
        if (Session.getActiveSession() != null) {
            Session.getActiveSession().closeAndClearTokenInformation();
        }
    }

    @Test
    public void facebookSignsInFromTheLoginScreen() {
        Activity login = assertScreen(Login.class, menu(launch(), R.id.menuSignIn));
        click(login, R.id.authButton);
        assertSignedIn(Session.STANDIN_EMAIL, assertScreen(JobSearch.class, follow(login)));
    }

    @Test
    public void googleSignsInFromTheLoginScreen() {
        Activity login = assertScreen(Login.class, menu(launch(), R.id.menuSignIn));
        click(login, R.id.google_signin);
        assertSignedIn(GoogleApiClient.STANDIN_ACCOUNT, assertScreen(JobSearch.class, follow(login)));

        // the next start signs in again with the stored Google token
        restarted(login);
        assertSignedIn(GoogleApiClient.STANDIN_ACCOUNT, assertScreen(JobSearch.class, launch()));
    }

    @Test
    public void theAlertsScreenSignsInWithFacebook() {
        Activity alerts = assertScreen(Alerts.class, menu(launch(), R.id.menuAlerts));
        click(alerts, R.id.authButton);
        assertSignedIn(Session.STANDIN_EMAIL, assertScreen(JobSearch.class, follow(alerts)));
    }

    @Test
    public void theSavedJobsScreenSignsInWithGoogle() {
        Activity saved = assertScreen(SavedJobsView.class, menu(launch(), R.id.menuSavedAds));
        click(saved, R.id.google_signin);
        assertSignedIn(GoogleApiClient.STANDIN_ACCOUNT, assertScreen(JobSearch.class, follow(saved)));
    }

    @Test
    public void theFastLoginSignsInWithGoogle() {
        Activity fast = fastLogin();
        click(fast, R.id.google_signin);
        assertTrue(global(assertScreen(JobResults.class, follow(fast))).isOnline());
        assertEquals(GoogleApiClient.STANDIN_ACCOUNT, global(fast).getUser_2().getEmail());
    }

    @Test
    public void aFacebookAccountWithoutEmailIsAskedForOne() {
        Session.setStandInAccountWithoutEmail(true);
        Activity login = assertScreen(Login.class, menu(launch(), R.id.menuSignIn));
        click(login, R.id.authButton);
        Activity required = assertScreen(EmailRequired.class, follow(login));
        assertTrue(global(required).getUser_2().getEmail().endsWith("@email-not-provided.com"));

        type(required, R.id.email, "not an address");
        click(required, R.id.login);
        assertEquals(required.getString(R.string.USER_FORGOT_PASSWORD_EMAIL_NOT_VALID), message());

        type(required, R.id.email, "fb.user@example.com");
        click(required, R.id.login);
        assertSignedIn("fb.user@example.com", assertScreen(JobSearch.class, follow(required)));

        // the next start signs in to the same account, now with its e-mail
        restarted(required);
        assertSignedIn("fb.user@example.com", assertScreen(JobSearch.class, launch()));
    }
}
