package com.jalvelia.android;

import static com.jalvelia.android.AccountTest.account;
import static com.jalvelia.android.AccountTest.assertSignedIn;
import static com.jalvelia.android.AccountTest.global;
import static com.jalvelia.android.AccountTest.menu;
import static com.jalvelia.android.AccountTest.message;
import static com.jalvelia.android.AccountTest.restarted;
import static com.jalvelia.android.AccountTest.signIn;
import static com.jalvelia.android.AccountTest.signingIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvelia.android.newproducts.common.dataobjects.UserPreferences;
import com.jalvelia.android.view.Countries;
import com.jalvelia.android.view.JobSearch;
import com.jalvelia.android.view.Login;
import com.jalvelia.android.view.Settings;
import com.jalvelia.android.view.SplashScreen;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/**
 * Settings on a phone: default country, alert frequency and type, the account's name, e-mail and
 * password, sign-out and deleting the account; signed out, the sign-in it offers.
 */
public class SettingsTest extends AppTestCase {

    /** Signs in to a new account and opens the settings from the menu. */
    private Activity settings() throws Exception {
        account(backend, "ann@example.com", "secret1");
        return assertScreen(Settings.class, menu(signIn(launch(), "ann@example.com", "secret1"), R.id.menuSettings));
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Picks an entry of the single-choice dialog the screen shows, and waits for what it sends. */
    private static void choose(int item) {
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(item);
        waitUntil("the setting sent", () -> !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void theDefaultCountryIsChosenFromTheListAndSaved() {
        Activity settings = assertScreen(Settings.class, menu(launch(), R.id.menuSettings));
        click(settings, R.id.country_button);
        Activity countries = assertScreen(Countries.class, follow(settings));
        ListView list = (ListView) countries.findViewById(android.R.id.list);
        int france = 0;
        while (!"France".equals(((TextView) list.getAdapter().getView(france, null, list).findViewById(R.id.country_name)).getText())) {
            france++;
        }
        list.performItemClick(null, france, france);

        Activity back = assertScreen(Settings.class, follow(countries));
        assertEquals("France", text(back, R.id.country));
        UserPreferences preferences = global(back).getDataManager().getPreferences();
        assertEquals("FR", preferences.getUser_country_code());
        assertEquals("en_FR", preferences.getLocale_code());
    }

    @Test
    public void theAlertFrequencyAndTypeAreSavedOnTheAccount() throws Exception {
        Activity settings = settings();
        click(settings, R.id.alerts_button);
        choose(1);
        assertEquals("Weekly", text(settings, R.id.alerts));
        click(settings, R.id.alerts_type_button);
        choose(0);
        assertEquals("E-mail", text(settings, R.id.alerts_type));

        Activity shownAgain = menu(menu(settings, R.id.menuSearch), R.id.menuSettings);
        assertEquals("Weekly", text(shownAgain, R.id.alerts));

        // a new start reads them back from the account
        restarted(settings);
        Activity again = menu(launch(), R.id.menuSettings);
        assertEquals("Weekly", text(again, R.id.alerts));
        assertEquals("E-mail", text(again, R.id.alerts_type));

        click(again, R.id.alerts_button);
        choose(2);
        restarted(again);
        assertEquals("Off", text(menu(launch(), R.id.menuSettings), R.id.alerts));
    }

    @Test
    public void theNameEmailAndPasswordAreChanged() throws Exception {
        Activity settings = settings();
        click(settings, R.id.account_firstname_layout);
        type(settings, R.id.edit_firstname, "Anna");
        click(settings, R.id.save_firstname_button);
        waitUntil("the first name", () -> text(settings, R.id.account_firstname).equals("Anna"));
        click(settings, R.id.account_lastname_layout);
        type(settings, R.id.edit_lastname, "Leigh");
        click(settings, R.id.save_lastname_button);
        waitUntil("the last name", () -> text(settings, R.id.account_lastname).equals("Leigh"));
        click(settings, R.id.account_email_layout);
        type(settings, R.id.edit_email, "anna@example.com");
        click(settings, R.id.save_email_button);
        waitUntil("the e-mail", () -> text(settings, R.id.account_email).equals("anna@example.com"));

        click(settings, R.id.account_password_layout);
        type(settings, R.id.edit_password_old, "wrong-password");
        type(settings, R.id.edit_password, "changed1");
        type(settings, R.id.edit_password_confirm, "changed1");
        click(settings, R.id.save_password_button);
        assertEquals(settings.getString(R.string.USER_REENTER_PASSWORD_ERROR), message());
        ShadowDialog.getLatestDialog().dismiss();
        type(settings, R.id.edit_password_old, "secret1");
        click(settings, R.id.save_password_button);
        waitUntil("the password", () -> "changed1".equals(global(settings).getDataManager().getPreferences().getPassword()));

        // the next start signs in with the new e-mail and password, to the renamed account
        restarted(settings);
        Activity home = assertScreen(JobSearch.class, launch());
        assertSignedIn("anna@example.com", home);
        assertEquals("Leigh", global(home).getUser_2().getLastname());
    }

    @Test
    public void signOutGoesOnAnonymouslyAndRevokesThePushToken() throws Exception {
        Activity settings = settings();
        waitUntil("the push token", () -> !backend.pushTokens("ann@example.com").isEmpty());
        click(settings, R.id.logout_button);

        Activity home = assertScreen(JobSearch.class, follow(assertScreen(SplashScreen.class, follow(settings))));
        assertFalse(global(home).isOnline());
        assertEquals("", global(home).getDataManager().getPreferences().getLogin());
        waitUntil("the push token revoked", () -> backend.pushTokens("ann@example.com").isEmpty());
    }

    @Test
    public void theAccountIsDeletedAfterConfirmation() throws Exception {
        Activity settings = settings();
        click(settings, R.id.delete_button);
        assertEquals(settings.getString(R.string.SETTINGS_ACCOUNT_DELETE), message());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        Activity home = assertScreen(JobSearch.class, follow(assertScreen(SplashScreen.class, follow(settings))));
        assertFalse(global(home).isOnline());
        // the account is gone: its e-mail and password no longer sign in
        Activity signIn = signingIn(home, "ann@example.com", "secret1");
        assertEquals(signIn.getString(R.string.USER_SIGNIN_ERROR_INVALID_EMAIL_OR_PASSWORD), message());
    }

    @Test
    public void signedOutTheSettingsOfferTheSignIn() {
        Activity settings = assertScreen(Settings.class, menu(launch(), R.id.menuSettings));
        assertTrue(visibleTexts(settings).contains(settings.getString(R.string.LOGIN)));
        click(settings, R.id.button_login);
        assertScreen(Login.class, follow(settings));
    }
}
