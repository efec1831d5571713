package com.jalvelia.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvelia.android.view.tablet.AlertsTablet;
import com.jalvelia.android.view.tablet.JobResultsTablet;
import com.jalvelia.android.view.tablet.JobSearchTablet;
import com.jalvelia.android.view.tablet.LoginNewTablet;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Search alerts on the tablet: the results fragment saves them, AlertsTablet lists, runs and deletes them. */
@Config(qualifiers = "large")
public class AlertsTabletTest extends AppTestCase {

    static final String SAVED = AlertsTest.SAVED;

    /** Creates an account through the drop-down menu's sign-in row; returns the screen the app comes back to. */
    static Activity register(Activity from, String email) {
        click(from, R.id.layout_menu);
        click(from, R.id.layout_login);
        Activity login = assertScreen(LoginNewTablet.class, follow(from));
        type(login, R.id.first_name, "Ann");
        type(login, R.id.last_name, "Lee");
        type(login, R.id.register_email, email);
        type(login, R.id.register_password, "secret12");
        type(login, R.id.register_password_confirm, "secret12");
        click(login, R.id.button_register);
        return follow(login);
    }

    static JobResultsTablet search(Activity jobSearch) {
        type(jobSearch, R.id.what, "developer");
        type(jobSearch, R.id.where, "New York");
        click(jobSearch, R.id.button_search);
        JobResultsTablet results = assertScreen(JobResultsTablet.class, follow(jobSearch));
        waitUntil("results", () -> visibleTexts(results).contains("Senior Java Developer"));
        return results;
    }

    /** Signs up, saves an alert, starts the app again and opens the alerts from the menu, whose badge counts it. */
    static AlertsTablet alertsWithOneNew() {
        JobResultsTablet results = search(register(launch(), "ann@example.com"));
        click(results, R.id.action_alert_layout);
        waitUntil("the alert saved", () -> visibleTexts(results).contains(SAVED));
        Activity home = assertScreen(JobSearchTablet.class, launch());
        click(home, R.id.layout_menu);
        assertEquals(View.VISIBLE, home.findViewById(R.id.notif_menu).getVisibility());
        assertEquals("1", ((TextView) home.findViewById(R.id.notif_menu_value)).getText().toString());
        click(home, R.id.layout_alerts);
        AlertsTablet alerts = assertScreen(AlertsTablet.class, follow(home));
        waitUntil("the alert listed", () -> visibleTexts(alerts).contains("developer, New York"));
        return alerts;
    }

    @Test
    public void saveTheSearchAsAnAlertThenRemoveIt() {
        JobResultsTablet results = search(register(launch(), "ann@example.com"));
        click(results, R.id.action_alert_layout);
        waitUntil("the alert saved", () -> visibleTexts(results).contains(SAVED));
        assertEquals(SAVED, ShadowToast.getTextOfLatestToast());
        click(results, R.id.action_alert_layout);
        waitUntil("the alert removed", () -> visibleTexts(results).contains("Save as alert"));
    }

    @Test
    public void savingAnAlertWhileSignedOutSignsUpInTheDialogAndSavesIt() {
        JobResultsTablet results = search(launch());
        click(results, R.id.action_alert_layout);
        DialogFragment fastLogin = (DialogFragment) results.getSupportFragmentManager().findFragmentByTag("login_fragment");
        ((EditText) fastLogin.getView().findViewById(R.id.email)).setText("bob@example.com");
        fastLogin.getView().findViewById(R.id.button_register).performClick();
        waitUntil("the alert saved", () -> visibleTexts(results).contains(SAVED));
        assertEquals(View.GONE, results.findViewById(R.id.layout_login).getVisibility());
        waitUntil("the push token sent", () -> backend.pushTokens("bob@example.com").contains(PushTest.TOKEN));
    }

    @Test
    public void alertsListTheNewAlertAndTheMenuCountsIt() {
        AlertsTablet alerts = alertsWithOneNew();
        assertEquals(View.VISIBLE, AlertsTest.row(alerts, R.id.listAlerts, R.id.alert_new).getVisibility());
    }

    @Test
    public void alertsSignedOutShowTheSignInBlock() {
        Activity home = launch();
        click(home, R.id.layout_menu);
        click(home, R.id.layout_alerts);
        Activity alerts = assertScreen(AlertsTablet.class, follow(home));
        assertEquals(View.VISIBLE, alerts.findViewById(R.id.notLoggedLayout).getVisibility());
    }

    @Test
    public void runningAnAlertMarksItReadAndOpensItsResults() {
        AlertsTablet alerts = alertsWithOneNew();
        shadowOf((ListView) alerts.findViewById(R.id.listAlerts)).performItemClick(0);
        JobResultsTablet results = assertScreen(JobResultsTablet.class, follow(alerts));
        waitUntil("the results", () -> visibleTexts(results).contains("Senior Java Developer"));
        waitUntil("the badge at 0", () -> ((TextView) alerts.findViewById(R.id.notif_menu_value)).getText().toString().equals("0"));
    }

    @Test
    public void deleteAnAlertInEditMode() {
        AlertsTablet alerts = alertsWithOneNew();
        click(alerts, R.id.alerts_edit);
        AlertsTest.row(alerts, R.id.listAlerts, R.id.delete_icon).performClick();
        AlertsTest.confirm("Delete this alert?");
        waitUntil("no alerts left", () -> alerts.findViewById(R.id.noAlertsLayout).getVisibility() == View.VISIBLE);
    }

    @Test
    public void openingAPushNotificationLandsOnTheTabletAlerts() {
        register(launch(), "ann@example.com");
        Intent notification = new Intent().putExtra("alert", "developer").putExtra("fromNotification", true);
        assertScreen(AlertsTablet.class, launch(notification));
    }
}
