package com.jalvelia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvelia.android.view.Alerts;
import com.jalvelia.android.view.FastLogin;
import com.jalvelia.android.view.JobResults;
import com.jalvelia.android.view.JobSearch;
import com.jalvelia.android.view.Login;
import com.jalvelia.android.view.Register;
import com.jalvelia.android.view.Settings;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Search alerts on the phone: saved from the results, listed, run and deleted on the alerts screen. */
public class AlertsTest extends AppTestCase {

    static final String SAVED = "The alert has been saved.";

    /** Creates an account through the menu's sign-in row; returns the screen the app comes back to. */
    static Activity register(Activity from, String email) {
        MenuTest.tapMenuRow(from, R.id.menuSignIn);
        Activity login = assertScreen(Login.class, follow(from));
        click(login, R.id.button_create_account);
        Activity register = assertScreen(Register.class, follow(login));
        type(register, R.id.first_name, "Ann");
        type(register, R.id.last_name, "Lee");
        type(register, R.id.register_email, email);
        type(register, R.id.register_password, "secret12");
        type(register, R.id.register_password_confirm, "secret12");
        click(register, R.id.button_register);
        return follow(register);
    }

    /** Searches "developer" in New York from the search screen. */
    static JobResults search(Activity jobSearch) {
        type(jobSearch, R.id.what, "developer");
        type(jobSearch, R.id.where, "New York");
        click(jobSearch, R.id.button_search);
        JobResults results = assertScreen(JobResults.class, follow(jobSearch));
        waitUntil("results", () -> visibleTexts(results).contains("Senior Java Developer"));
        return results;
    }

    static void saveAlert(JobResults results) {
        click(results, R.id.action_alert_layout);
        waitUntil("the alert saved", () -> visibleTexts(results).contains(SAVED));
    }

    /** Signs up, saves the search as an alert and opens the alerts screen from the menu. */
    static Alerts alertsWithOneSaved() {
        Activity home = register(launch(), "ann@example.com");
        saveAlert(search(home));
        MenuTest.tapMenuRow(home, R.id.menuAlerts);
        Alerts alerts = assertScreen(Alerts.class, follow(home));
        waitUntil("the alert listed", () -> visibleTexts(alerts).contains("developer"));
        return alerts;
    }

    static View row(Activity alerts, int list, int id) {
        ListView rows = alerts.findViewById(list);
        shadowOf(rows).populateItems();
        return rows.getChildAt(0).findViewById(id);
    }

    static void confirm(String message) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(message, shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void saveTheSearchAsAnAlertThenRemoveIt() {
        JobResults results = search(register(launch(), "ann@example.com"));
        saveAlert(results);
        assertEquals(SAVED, ShadowToast.getTextOfLatestToast());
        click(results, R.id.action_alert_layout);
        waitUntil("the alert removed", () -> visibleTexts(results).contains("Save as alert"));
    }

    @Test
    public void savingAnAlertTheAccountAlreadyHasIsRefused() {
        Activity home = register(launch(), "ann@example.com");
        saveAlert(search(home));
        MenuTest.tapMenuRow(home, R.id.menuSettings);
        Activity settings = assertScreen(Settings.class, follow(home));
        click(settings, R.id.logout_button);

        JobResults results = search(assertScreen(JobSearch.class, follow(follow(settings))));
        click(results, R.id.action_alert_layout);
        Activity fastLogin = assertScreen(FastLogin.class, follow(results));
        type(fastLogin, R.id.email, "ann@example.com");
        click(fastLogin, R.id.register_button);
        waitUntil("the sign-in form", () -> fastLogin.findViewById(R.id.signin_layout).getVisibility() == View.VISIBLE);
        type(fastLogin, R.id.password, "secret12");
        click(fastLogin, R.id.signin_button);
        JobResults back = assertScreen(JobResults.class, follow(fastLogin));
        waitUntil("the results", () -> visibleTexts(back).contains("Senior Java Developer"));
        assertEquals(back.getString(R.string.SEARCH_RESULTS_ALERT_ALREADY_SAVED), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void savingAnAlertWhileSignedOutSignsUpAndSavesIt() {
        JobResults results = search(launch());
        click(results, R.id.action_alert_layout);
        Activity fastLogin = assertScreen(FastLogin.class, follow(results));
        type(fastLogin, R.id.email, "bob@example.com");
        click(fastLogin, R.id.register_button);
        JobResults back = assertScreen(JobResults.class, follow(fastLogin));
        waitUntil("the alert saved", () -> visibleTexts(back).contains(SAVED));
        waitUntil("the results", () -> visibleTexts(back).contains("Senior Java Developer"));
    }

    @Test
    public void fastLoginRefusesAMalformedEmail() {
        JobResults results = search(launch());
        click(results, R.id.action_alert_layout);
        Activity fastLogin = assertScreen(FastLogin.class, follow(results));
        type(fastLogin, R.id.email, "bob@example");
        click(fastLogin, R.id.register_button);
        assertEquals(fastLogin.getString(R.string.USER_FORGOT_PASSWORD_EMAIL_NOT_VALID), dialogMessage());
        assertNull(shadowOf(fastLogin).getNextStartedActivity());
    }

    @Test
    public void alertsListTheNewAlertAndTheMenuCountsIt() {
        Alerts alerts = alertsWithOneSaved();
        assertEquals(View.VISIBLE, row(alerts, android.R.id.list, R.id.alert_new).getVisibility());
        click(alerts, R.id.leftButton);
        assertEquals(View.VISIBLE, alerts.findViewById(R.id.notif_menu).getVisibility());
        assertEquals("1", ((TextView) alerts.findViewById(R.id.notif_menu_value)).getText().toString());
    }

    @Test
    public void alertsSignedOutShowTheSignInBlock() {
        Activity home = launch();
        MenuTest.tapMenuRow(home, R.id.menuAlerts);
        Alerts alerts = assertScreen(Alerts.class, follow(home));
        assertEquals(View.VISIBLE, alerts.findViewById(R.id.notLoggedView).getVisibility());
    }

    @Test
    public void runningAnAlertMarksItReadAndOpensItsResults() {
        Alerts alerts = alertsWithOneSaved();
        click(alerts, R.id.leftButton);
        assertEquals(View.VISIBLE, alerts.findViewById(R.id.notif_menu).getVisibility());
        click(alerts, R.id.leftButton);
        shadowOf((ListView) alerts.findViewById(android.R.id.list)).performItemClick(0);
        JobResults results = assertScreen(JobResults.class, follow(alerts));
        waitUntil("the results", () -> visibleTexts(results).contains("Senior Java Developer"));
        waitUntil("the badge gone", () -> alerts.findViewById(R.id.notif_menu).getVisibility() == View.GONE);
    }

    @Test
    public void deleteAnAlertInEditMode() {
        Alerts alerts = alertsWithOneSaved();
        click(alerts, R.id.rightButton_edit);
        row(alerts, android.R.id.list, R.id.delete_icon).performClick();
        confirm("Delete this alert?");
        waitUntil("no alerts left", () -> alerts.findViewById(R.id.noAlertsLayout).getVisibility() == View.VISIBLE);
    }
}
