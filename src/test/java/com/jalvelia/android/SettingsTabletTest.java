package com.jalvelia.android;

import static com.jalvelia.android.AccountTabletTest.assertSignedIn;
import static com.jalvelia.android.AccountTabletTest.signIn;
import static com.jalvelia.android.AccountTest.account;
import static com.jalvelia.android.AccountTest.global;
import static com.jalvelia.android.AccountTest.message;
import static com.jalvelia.android.AccountTest.restarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.jalvelia.android.newproducts.common.dataobjects.UserPreferences;
import com.jalvelia.android.view.SplashScreen;
import com.jalvelia.android.view.tablet.JobSearchTablet;
import com.jalvelia.android.view.tablet.LoginNewTablet;
import com.jalvelia.android.view.tablet.SettingsTablet;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * Settings on a tablet, where SettingsTablet has its own country list and radio buttons: default
 * country, alert frequency and type, the account's name, e-mail and password, sign-out and
 * deleting the account; signed out, the sign-in it offers.
 */
@Config(qualifiers = "large")
public class SettingsTabletTest extends AppTestCase {

    /** Signs in to a new account and opens the settings from the menu. */
    private Activity settings() throws Exception {
        account(backend, "ann@example.com", "secret1");
        return settingsFrom(signIn(launch(), "ann@example.com", "secret1"));
    }

    private static Activity settingsFrom(Activity screen) {
        click(screen, R.id.layout_settings);
        return assertScreen(SettingsTablet.class, follow(screen));
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static boolean checked(Activity screen, int id) {
        return ((RadioButton) screen.findViewById(id)).isChecked();
    }

    /** Taps a radio button and waits for what it sends. */
    private static void tap(Activity screen, int id) {
        click(screen, id);
        waitUntil("the setting sent", () -> !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void theDefaultCountryIsChosenFromItsOwnListAndSaved() {
        Activity settings = settingsFrom(launch());
        click(settings, R.id.country_button);
        ListView list = (ListView) settings.findViewById(R.id.listCountries);
        assertTrue(list.isShown());
        int france = 0;
        while (!"France".equals(((TextView) list.getAdapter().getView(france, null, list).findViewById(R.id.country_name)).getText())) {
            france++;
        }
        list.performItemClick(null, france, france);

        assertFalse(list.isShown());
        assertEquals("France", text(settings, R.id.country));
        UserPreferences preferences = global(settings).getDataManager().getPreferences();
        assertEquals("FR", preferences.getUser_country_code());
        assertEquals("en_FR", preferences.getLocale_code());
    }

    @Test
    public void theAlertFrequencyAndTypeAreSavedOnTheAccount() throws Exception {
        Activity settings = settings();
        tap(settings, R.id.radio_weekly);
        tap(settings, R.id.radio_email);
        assertTrue(checked(settingsFrom(settings), R.id.radio_weekly));

        // a new start reads them back from the account
        restarted(settings);
        Activity again = settingsFrom(launch());
        assertTrue(checked(again, R.id.radio_weekly));
        assertTrue(checked(again, R.id.radio_email));

        tap(again, R.id.radio_deactivate);
        restarted(again);
        assertTrue(checked(settingsFrom(launch()), R.id.radio_deactivate));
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
        type(settings, R.id.edit_password_old, "secret1");
        type(settings, R.id.edit_password, "changed1");
        type(settings, R.id.edit_password_confirm, "other12");
        click(settings, R.id.save_password_button);
        assertEquals(settings.getString(R.string.PASSWORDS_DIFFER), message());
        ShadowDialog.getLatestDialog().dismiss();
        type(settings, R.id.edit_password_confirm, "changed1");
        click(settings, R.id.save_password_button);
        waitUntil("the password", () -> "changed1".equals(global(settings).getDataManager().getPreferences().getPassword()));

        // the next start signs in with the new e-mail and password, to the renamed account
        restarted(settings);
        Activity home = assertScreen(JobSearchTablet.class, launch());
        assertSignedIn("anna@example.com", home);
        assertEquals("Anna", global(home).getUser_2().getFirstname());
    }

    @Test
    public void signOutGoesOnAnonymouslyAndRevokesThePushToken() throws Exception {
        Activity settings = settings();
        waitUntil("the push token", () -> !backend.pushTokens("ann@example.com").isEmpty());
        click(settings, R.id.logout_button);

        Activity home = assertScreen(JobSearchTablet.class, follow(assertScreen(SplashScreen.class, follow(settings))));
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

        Activity home = assertScreen(JobSearchTablet.class, follow(assertScreen(SplashScreen.class, follow(settings))));
        assertFalse(global(home).isOnline());
        click(home, R.id.layout_login);
        Activity login = assertScreen(LoginNewTablet.class, follow(home));
        click(login, R.id.signin_layout);
        type(login, R.id.signin_email, "ann@example.com");
        type(login, R.id.signin_password, "secret1");
        click(login, R.id.button_signin);
        assertEquals(login.getString(R.string.INVALID_EMAIL_OR_PASSWORD), message());
    }

    @Test
    public void signedOutTheSettingsOfferTheSignIn() {
        Activity settings = settingsFrom(launch());
        assertTrue(settings.findViewById(R.id.button_login).isShown());
        click(settings, R.id.button_login);
        assertScreen(LoginNewTablet.class, follow(settings));
    }
}
