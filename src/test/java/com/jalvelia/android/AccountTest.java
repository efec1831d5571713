/*
 * Drives account flows through the app's own screens, each test starting from launch() against a
 * backend that AppTestCase starts fresh before every test. Accounts, alerts and saved ads are
 * seeded straight on the backend with account() and call(), which return the session cookie. The
 * app's state is then read through global(). restarted() clears only the user kept in memory and
 * the online flag, so the next launch() has to sign in from the stored preferences. Dialogs are
 * read with dialogMessage(), which waits on the dialog Robolectric saw last, so each one is
 * dismissed before the next step.
 */
package com.jalvelia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.jalvelia.android.newproducts.common.utils.Encryptor;
import com.jalvelia.android.view.ConnectionProblem;
import com.jalvelia.android.view.ForgotPassword;
import com.jalvelia.android.view.JobResults;
import com.jalvelia.android.view.JobSearch;
import com.jalvelia.android.view.Register;
import com.jalvelia.android.view.SignIn;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/**
 * Accounts on a phone: register (also through the fast login, which then saves the alert asked
 * for), sign in, sign in again at start, forgotten password and the connection problem screen,
 * from the screens a user starts them on, against the stand-in backend.
 */
public class AccountTest extends AppTestCase {

    @Test
    public void registerSignsInAndReturnsToTheSearch() {
        Activity home = assertScreen(JobSearch.class, signUp(launch(), "ann@example.com"));
        assertSignedIn("ann@example.com", home);
        // signUp always submits the first name "Ann", so the user kept in memory must carry it.
        assertEquals("Ann", global(home).getUser_2().getFirstname());
    }

    @Test
    public void registrationChecksShowTheirMessages() throws Exception {
        // Registers this e-mail on the backend first, so the fifth case meets an address already
        // taken.
        account("taken@example.com", "secret1");
        Activity register = assertScreen(Register.class, openFromLogin(launch(), R.id.button_create_account));
        // Each row is first name, e-mail, password and confirmation, and each breaks one rule
        // while the others hold. Row i pairs with messages[i]; for example, row 2 sends "short"
        // twice and must give SIGN_UP_PASSWORD_TOO_SHORT.
        String[][] cases = {
                { "", "ann@example.com", "secret1", "secret1" },
                { "Ann", "ann@example", "secret1", "secret1" },
                { "Ann", "ann@example.com", "short", "short" },
                { "Ann", "ann@example.com", "secret1", "secret2" },
                { "Ann", "taken@example.com", "secret1", "secret1" },
        };
        // The order must match the rows above; the taken e-mail expects
        // SIGNIN_SOCIAL_INTERNAL_CONFIRMATION.
        int[] messages = { R.string.USER_SIGNIN_ERROR_MISSING_ENTRY, R.string.USER_FORGOT_PASSWORD_EMAIL_NOT_VALID,
                R.string.SIGN_UP_PASSWORD_TOO_SHORT, R.string.USER_SIGNUP_PASSWORDS_DIFFER, R.string.SIGNIN_SOCIAL_INTERNAL_CONFIRMATION };
        // The same Register screen takes every case, because submitSignUp overwrites all five
        // fields each time.
        for (int i = 0; i < cases.length; i++) {
            submitSignUp(register, cases[i][0], cases[i][1], cases[i][2], cases[i][3]);
            assertEquals(register.getString(messages[i]), dialogMessage());
            // Without the dismissal the dialog would still be showing, and the next dialogMessage
            // would return this case's message again.
            ShadowDialog.getLatestDialog().dismiss();
        }
        // No attempt signed the user in, not even the one with the taken address.
        assertFalse(global(register).isOnline());
    }

    @Test
    public void fastLoginRegistersWithTheEmailOnlyAndAGeneratedPasswordThenSavesTheAlert() {
        Activity fast = fastLoginFromAnAlert();
        registerWithTheEmailOnly(fast, "ann@example.com");
        // After the registration the app comes back to the results, and they save the alert that
        // was asked for while signed out.
        Activity back = assertScreen(JobResults.class, follow(fast));
        waitUntil("the alert saved", () -> visibleTexts(back).contains(ALERT_SAVED));
        waitUntil("the results", () -> visibleTexts(back).contains("Senior Java Developer"));
        assertTrue(global(back).isOnline());
        // The password the app stored in its preferences has six characters.
        assertEquals(6, global(back).getDataManager().getPreferences().getPassword().length());

        // the generated password is the account's: the next start signs in with it
        restarted(back);
        assertSignedIn("ann@example.com", assertScreen(JobSearch.class, launch()));
    }

    @Test
    public void fastLoginWithATakenEmailOffersTheForgottenPasswordAndSignInWhereAnAlertAlreadySavedIsRefused() throws Exception {
        // The same search is saved as an alert before the app runs, so the fast login's later save
        // meets one already there.
        String cookie = account("ann@example.com", "secret1");
        call(cookie, "POST", "user/alerts", "search=developer&location_input=New+York&location_cjid=11");
        Activity fast = fastLoginFromAnAlert();
        registerWithTheEmailOnly(fast, "ann@example.com");
        // A taken e-mail keeps the user on the fast login, which now shows its sign-in panel.
        waitUntil("the sign-in panel", () -> fast.findViewById(R.id.signin_layout).getVisibility() == View.VISIBLE);

        // The forgotten password is answered here with a dialog, without leaving the fast login.
        click(fast, R.id.forgot_password_button);
        assertEquals(fast.getString(R.string.GENERIC_USER_FORGOT_PASSWORD_WE_HAVE_SENT_YOU_A_LINK), dialogMessage());
        ShadowDialog.getLatestDialog().dismiss();

        // This is the password given to account() above.
        type(fast, R.id.password, "secret1");
        click(fast, R.id.signin_button);
        Activity back = assertScreen(JobResults.class, follow(fast));
        assertTrue(global(back).isOnline());
        waitUntil("the results", () -> visibleTexts(back).contains("Senior Java Developer"));
        // The results report the duplicate with a toast instead of saving a second alert.
        assertEquals(back.getString(R.string.SEARCH_RESULTS_ALERT_ALREADY_SAVED), toastText());
    }

    @Test
    public void signInShowsInTheMenuAndLoadsAlertsAndSavedJobs() throws Exception {
        String cookie = account("ann@example.com", "secret1");
        call(cookie, "POST", "user/alerts", "search=nurse&location_input=London&location_cjid=21");
        // One alert and one saved ad on the backend; the sign-in must load both, which is why each
        // count below is 1.
        call(cookie, "POST", "user/ads", "ad_md5=" + SENIOR_JAVA_DEVELOPER + "&ad_title=Senior+Java+Developer");

        Activity home = assertScreen(JobSearch.class, signIn(launch(), "ann@example.com", "secret1"));
        assertSignedIn("ann@example.com", home);
        assertEquals(1, global(home).getAlertsManager().getAlerts().size());
        assertEquals(1, global(home).getSavedAdsManager().getSavedAds().size());
    }

    @Test
    public void aWrongPasswordIsTold() throws Exception {
        account("ann@example.com", "secret1");
        // signingIn stays on SignIn: a refused sign-in starts no screen, so follow would time out
        // here.
        Activity signIn = signingIn(launch(), "ann@example.com", "wrong-password");
        assertEquals(signIn.getString(R.string.USER_SIGNIN_ERROR_INVALID_EMAIL_OR_PASSWORD), dialogMessage());
        assertFalse(global(signIn).isOnline());
    }

    @Test
    public void startSignsInAgainWithTheStoredCredentials() throws Exception {
        account("ann@example.com", "secret1");
        // The sign-in stores the credentials, and restarted clears only the memory, so the launch
        // below signs in with the stored ones.
        restarted(signIn(launch(), "ann@example.com", "secret1"));
        assertSignedIn("ann@example.com", assertScreen(JobSearch.class, launch()));
    }

    @Test
    public void startWithRefusedCredentialsSignsOutAndGoesOnAnonymously() throws Exception {
        String cookie = account("ann@example.com", "secret1");
        restarted(signIn(launch(), "ann@example.com", "secret1"));
        // Waits for the app to register a push token, so that its revocation at the end can be
        // seen.
        waitUntil("the push token", () -> !backend.pushTokens("ann@example.com").isEmpty());
        // Changing the password on the backend makes the stored "secret1" refused at the next
        // start.
        call(cookie, "PUT", "user/password", "current_password_enc=" + Encryptor.encryptPasswordWithAES128("secret1")
                + "&new_password_enc=" + Encryptor.encryptPasswordWithAES128("changed1"));

        // assertSignedOut also requires the stored login to be emptied.
        assertSignedOut(assertScreen(JobSearch.class, launch()));
        waitUntil("the push token revoked", () -> backend.pushTokens("ann@example.com").isEmpty());
    }

    @Test
    public void forgottenPasswordSendsTheLinkAndAnUnknownEmailIsTold() throws Exception {
        account("ann@example.com", "secret1");
        Activity signIn = assertScreen(SignIn.class, openFromLogin(launch(), R.id.signin_layout));
        click(signIn, R.id.forgot_password_button);
        Activity forgot = assertScreen(ForgotPassword.class, follow(signIn));

        // An unknown address is tried first, and then the account's address.
        type(forgot, R.id.forgot_email, "nobody@example.com");
        click(forgot, R.id.forgot_password_button);
        assertEquals(forgot.getString(R.string.USER_FORGOT_PASSWORD_USER_NOT_FOUND), dialogMessage());
        ShadowDialog.getLatestDialog().dismiss();

        type(forgot, R.id.forgot_email, "ann@example.com");
        click(forgot, R.id.forgot_password_button);
        // Passing the message as the assertion text shows it if the check fails.
        assertTrue(dialogMessage(), dialogMessage().endsWith("ann@example.com"));
        pressPositiveButton();
        // The positive button takes the user back to SignIn.
        assertScreen(SignIn.class, follow(forgot));
    }

    @Test
    public void connectionProblemRetriesTheSignInOnceTheBackendAnswers() throws Exception {
        account("ann@example.com", "secret1");
        restarted(signIn(launch(), "ann@example.com", "secret1"));
        // The backend stops after the credentials are stored, so the sign-in at the next start
        // cannot reach it.
        backend.stop();

        Activity problem = assertScreen(ConnectionProblem.class, launch());
        // the country look-up at start fails as well, and opens the screen a second time
        problem = assertScreen(ConnectionProblem.class, follow(problem));
        // The backend has to answer again before retry is pressed, or the screen would only open
        // once more.
        backend.restart();
        click(problem, R.id.retry_button);
        assertSignedIn("ann@example.com", assertScreen(JobSearch.class, follow(problem)));
    }
}
