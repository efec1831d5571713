/*
 * Exercises SettingsTablet signed in and signed out. Signed-in tests create an account, sign in on
 * the tablet and open settings from the tablet menu. Changes are then checked to survive restarted
 * and a new launch, or they end the session, after which afterTheRestart gives the next screen.
 * Radio taps wait for the latest dialog to close before the next tap or restart, so each setting
 * has been sent before anything reads it back.
 */
package com.jalvelia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;
import android.widget.RadioButton;

import com.jalvelia.android.newproducts.common.dataobjects.UserPreferences;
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
        // The account is made first, so signing in with the same e-mail and password succeeds.
        account("ann@example.com", "secret1");
        return settingsFrom(signInOnTablet(launch(), "ann@example.com", "secret1"));
    }

    private static Activity settingsFrom(Activity screen) {
        // Settings are always reached through the menu's layout_settings entry, and the result
        // must be a SettingsTablet activity.
        return assertScreen(SettingsTablet.class, openFromTabletMenu(screen, R.id.layout_settings));
    }

    private static boolean checked(Activity screen, int id) {
        // The cast is unchecked: the id must name a RadioButton.
        return ((RadioButton) screen.findViewById(id)).isChecked();
    }

    /** Taps a radio button and waits for what it sends. */
    private static void tap(Activity screen, int id) {
        click(screen, id);
        // getLatestDialog must return a dialog once the click has run; a null there would throw
        // inside the wait.
        waitUntil("the setting sent", () -> !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void theDefaultCountryIsChosenFromItsOwnListAndSaved() {
        // The country needs no sign-in, so settings are opened straight from a signed-out launch.
        Activity settings = settingsFrom(launch());
        click(settings, R.id.country_button);
        ListView list = (ListView) settings.findViewById(R.id.listCountries);
        assertTrue(list.isShown());
        clickRow(list, "France");

        // Picking a country hides the list and shows the name; the preferences store the code FR
        // and the locale en_FR.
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
        // Opening settings again from the same screen already shows weekly checked.
        assertTrue(checked(settingsFrom(settings), R.id.radio_weekly));

        // a new start reads them back from the account
        restarted(settings);
        // After restarted, launch starts the app afresh, so the checked buttons come from what the
        // account sends back.
        Activity again = settingsFrom(launch());
        assertTrue(checked(again, R.id.radio_weekly));
        assertTrue(checked(again, R.id.radio_email));

        // Deactivating is a third choice that must also survive a restart.
        tap(again, R.id.radio_deactivate);
        restarted(again);
        assertTrue(checked(settingsFrom(launch()), R.id.radio_deactivate));
    }

    @Test
    public void theNameEmailAndPasswordAreChanged() throws Exception {
        Activity settings = settings();
        changeNameAndEmail(settings, "Anna", "Leigh", "anna@example.com");

        click(settings, R.id.account_password_layout);
        // First try with a new password and a repeat that differ: the PASSWORDS_DIFFER dialog must
        // show, and it is dismissed before the matching retry.
        submitPasswordChange(settings, "secret1", "changed1", "other12");
        assertEquals(settings.getString(R.string.PASSWORDS_DIFFER), dialogMessage());
        ShadowDialog.getLatestDialog().dismiss();
        submitPasswordChange(settings, "secret1", "changed1", "changed1");
        // The change is seen in the stored preferences, whose password becomes the new one.
        waitUntil("the password", () -> "changed1".equals(global(settings).getDataManager().getPreferences().getPassword()));

        // the next start signs in with the new e-mail and password, to the renamed account
        restarted(settings);
        Activity home = assertScreen(JobSearchTablet.class, launch());
        assertSignedInOnTablet("anna@example.com", home);
        // The first name read through getUser_2 after the restart must be the new one.
        assertEquals("Anna", global(home).getUser_2().getFirstname());
    }

    @Test
    public void signOutGoesOnAnonymouslyAndRevokesThePushToken() throws Exception {
        Activity settings = settings();
        // A signed-in start sends a push token; waiting for it makes sure the revoke below has a
        // token to remove.
        waitUntil("the push token", () -> !backend.pushTokens("ann@example.com").isEmpty());
        click(settings, R.id.logout_button);

        Activity home = assertScreen(JobSearchTablet.class, afterTheRestart(settings));
        assertSignedOut(home);
        waitUntil("the push token revoked", () -> backend.pushTokens("ann@example.com").isEmpty());
    }

    @Test
    public void theAccountIsDeletedAfterConfirmation() throws Exception {
        Activity settings = settings();
        click(settings, R.id.delete_button);
        confirm(settings.getString(R.string.SETTINGS_ACCOUNT_DELETE));

        Activity home = assertScreen(JobSearchTablet.class, afterTheRestart(settings));
        // After deletion the app is no longer online.
        assertFalse(global(home).isOnline());
        // the account is gone: its e-mail and password no longer sign in
        Activity login = signingInOnTablet(home, "ann@example.com", "secret1");
        // Signing in with the deleted account's e-mail and password must fail with the
        // invalid-credentials message.
        assertEquals(login.getString(R.string.INVALID_EMAIL_OR_PASSWORD), dialogMessage());
    }

    @Test
    public void signedOutTheSettingsOfferTheSignIn() {
        Activity settings = settingsFrom(launch());
        // Signed out, settings show the login button, which opens LoginNewTablet.
        assertTrue(settings.findViewById(R.id.button_login).isShown());
        click(settings, R.id.button_login);
        assertScreen(LoginNewTablet.class, follow(settings));
    }
}
