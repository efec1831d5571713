/*
 * Drives the Settings screen through the helpers of AppTestCase and checks each change where it
 * lands: in the screen's text views, in the data manager's preferences, in the backend's push
 * tokens or on a later launch. Tests that need an account go through settings(), and the others
 * open the menu from a signed-out launch. A value counts as kept only if it still shows after
 * restarted followed by a fresh launch.
 */
package com.jalvelia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.jalvelia.android.newproducts.common.dataobjects.UserPreferences;
import com.jalvelia.android.view.Countries;
import com.jalvelia.android.view.JobSearch;
import com.jalvelia.android.view.Login;
import com.jalvelia.android.view.Settings;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

/**
 * Settings on a phone: default country, alert frequency and type, the account's name, e-mail and
 * password, sign-out (which revokes the push token a signed-in start sent) and deleting the
 * account; signed out, the sign-in it offers.
 */
public class SettingsTest extends AppTestCase {

    /** Signs in to a new account and opens the settings from the menu. */
    private Activity settings() throws Exception {
        // The account is created with the same e-mail and password that signIn then uses, so the
        // sign-in has an account to match.
        account("ann@example.com", "secret1");
        return assertScreen(Settings.class, openFromMenu(signIn(launch(), "ann@example.com", "secret1"), R.id.menuSettings));
    }

    @Test
    public void theDefaultCountryIsChosenFromTheListAndSaved() {
        Activity settings = assertScreen(Settings.class, openFromMenu(launch(), R.id.menuSettings));
        click(settings, R.id.country_button);
        Activity countries = assertScreen(Countries.class, follow(settings));
        clickRow(countries.findViewById(android.R.id.list), "France");

        Activity back = assertScreen(Settings.class, follow(countries));
        assertEquals("France", text(back, R.id.country));
        // Picking France is checked in the stored preferences too: it gives the country code FR
        // and the locale en_FR, the language en paired with the chosen country.
        UserPreferences preferences = global(back).getDataManager().getPreferences();
        assertEquals("FR", preferences.getUser_country_code());
        assertEquals("en_FR", preferences.getLocale_code());
    }

    @Test
    public void theAlertFrequencyAndTypeAreSavedOnTheAccount() throws Exception {
        Activity settings = settings();
        click(settings, R.id.alerts_button);
        // choose picks, by position, an option of the dialog the button just opened: here 1 shows
        // Weekly, 0 for the type shows E-mail, and 2 later shows Off.
        choose(1);
        assertEquals("Weekly", text(settings, R.id.alerts));
        click(settings, R.id.alerts_type_button);
        choose(0);
        assertEquals("E-mail", text(settings, R.id.alerts_type));

        // Going to the search screen and back shows that the choice outlives the screen, before
        // the restart checks the account.
        Activity shownAgain = openFromMenu(openFromMenu(settings, R.id.menuSearch), R.id.menuSettings);
        assertEquals("Weekly", text(shownAgain, R.id.alerts));

        // a new start reads them back from the account
        restarted(settings);
        Activity again = openFromMenu(launch(), R.id.menuSettings);
        assertEquals("Weekly", text(again, R.id.alerts));
        assertEquals("E-mail", text(again, R.id.alerts_type));

        click(again, R.id.alerts_button);
        choose(2);
        restarted(again);
        assertEquals("Off", text(openFromMenu(launch(), R.id.menuSettings), R.id.alerts));
    }

    @Test
    public void theNameEmailAndPasswordAreChanged() throws Exception {
        Activity settings = settings();
        changeNameAndEmail(settings, "Anna", "Leigh", "anna@example.com");

        click(settings, R.id.account_password_layout);
        // A wrong current password is refused with the re-enter-password message, and its dialog
        // is dismissed so that the second try, with the right password, can go through.
        submitPasswordChange(settings, "wrong-password", "changed1", "changed1");
        assertEquals(settings.getString(R.string.USER_REENTER_PASSWORD_ERROR), dialogMessage());
        ShadowDialog.getLatestDialog().dismiss();
        submitPasswordChange(settings, "secret1", "changed1", "changed1");
        // The stored password is polled with waitUntil instead of read at once, so the test does
        // not depend on the change being saved before the submit returns.
        waitUntil("the password", () -> "changed1".equals(global(settings).getDataManager().getPreferences().getPassword()));

        // the next start signs in with the new e-mail and password, to the renamed account
        restarted(settings);
        Activity home = assertScreen(JobSearch.class, launch());
        assertSignedIn("anna@example.com", home);
        assertEquals("Leigh", global(home).getUser_2().getLastname());
    }

    @Test
    public void signOutGoesOnAnonymouslyAndRevokesThePushTokenASignedInStartSent() throws Exception {
        account("ann@example.com", "secret1");
        // Signing in and then restarting makes the following launch a signed-in start, which is
        // the start that sends the push token.
        restarted(signIn(launch(), "ann@example.com", "secret1"));
        Activity start = assertScreen(JobSearch.class, launch());
        assertSignedIn("ann@example.com", start);
        // The backend must hold exactly one token for the account, PushTest.TOKEN, before sign-out
        // is tried; otherwise the empty list checked below would prove nothing.
        waitUntil("the push token sent", () -> backend.pushTokens("ann@example.com").equals(Collections.singletonList(PushTest.TOKEN)));

        Activity settings = assertScreen(Settings.class, openFromMenu(start, R.id.menuSettings));
        click(settings, R.id.logout_button);
        assertSignedOut(assertScreen(JobSearch.class, afterTheRestart(settings)));
        waitUntil("the push token revoked", () -> backend.pushTokens("ann@example.com").isEmpty());
    }

    @Test
    public void theAccountIsDeletedAfterConfirmation() throws Exception {
        Activity settings = settings();
        click(settings, R.id.delete_button);
        confirm(settings.getString(R.string.SETTINGS_ACCOUNT_DELETE));

        Activity home = assertScreen(JobSearch.class, afterTheRestart(settings));
        assertFalse(global(home).isOnline());
        // the account is gone: its e-mail and password no longer sign in
        Activity signIn = signingIn(home, "ann@example.com", "secret1");
        assertEquals(signIn.getString(R.string.USER_SIGNIN_ERROR_INVALID_EMAIL_OR_PASSWORD), dialogMessage());
    }

    @Test
    public void signedOutTheSettingsOfferTheSignIn() {
        Activity settings = assertScreen(Settings.class, openFromMenu(launch(), R.id.menuSettings));
        // Signed out, the screen shows the LOGIN text, and its login button leads to the Login
        // screen.
        assertTrue(visibleTexts(settings).contains(settings.getString(R.string.LOGIN)));
        click(settings, R.id.button_login);
        assertScreen(Login.class, follow(settings));
    }
}
