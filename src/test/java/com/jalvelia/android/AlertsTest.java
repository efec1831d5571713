/*
 * Checks search alerts on the phone screens. alertsWithOneSaved signs up, saves the search
 * "developer" in New York and opens Alerts from the side menu. The tests reuse it to check the new
 * mark, the menu badge, running an alert and deleting one in edit mode. A row is found by the text
 * "developer", and the badge is read on the alerts screen even after the results open above it.
 */
package com.jalvelia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import com.jalvelia.android.view.Alerts;
import com.jalvelia.android.view.JobResults;

import org.junit.Test;

/**
 * Search alerts on the phone: saved from the results, listed, run and deleted on the alerts screen.
 * Saving one through the fast login is in AccountTest, the sign-in block of the signed-out alerts
 * in SocialSignInTest.
 */
public class AlertsTest extends AppTestCase {

    /** Signs up, saves the search as an alert and opens the alerts screen from the menu. */
    static Alerts alertsWithOneSaved() {
        // signUp returns the search screen the app comes back to, and results() searches from it.
        Activity home = signUp(launch(), "ann@example.com");
        saveAlert(results(home, "developer", "New York"));
        Alerts alerts = assertScreen(Alerts.class, openFromMenu(home, R.id.menuAlerts));
        // On the phone an alert row is matched by its keywords alone.
        waitUntil("the alert listed", () -> visibleTexts(alerts).contains("developer"));
        return alerts;
    }

    @Test
    public void saveTheSearchAsAnAlertThenRemoveIt() {
        Activity results = results(signUp(launch(), "ann@example.com"), "developer", "New York");
        saveAlert(results);
        assertEquals(ALERT_SAVED, toastText());
        click(results, R.id.action_alert_layout);
        waitUntil("the alert removed", () -> visibleTexts(results).contains("Save as alert"));
    }

    @Test
    public void fastLoginRefusesAMalformedEmail() {
        Activity fastLogin = fastLoginFromAnAlert();
        // An address without a dot after the @ is refused with the same message Register gives.
        registerWithTheEmailOnly(fastLogin, "bob@example");
        assertEquals(fastLogin.getString(R.string.USER_FORGOT_PASSWORD_EMAIL_NOT_VALID), dialogMessage());
        // A refused e-mail starts no screen from the fast login.
        assertNull(shadowOf(fastLogin).getNextStartedActivity());
    }

    @Test
    public void alertsListTheNewAlertAndTheMenuCountsIt() {
        Alerts alerts = alertsWithOneSaved();
        assertEquals(View.VISIBLE, row(alerts.findViewById(android.R.id.list), "developer").findViewById(R.id.alert_new).getVisibility());
        // leftButton opens the side menu, where the badge sits.
        click(alerts, R.id.leftButton);
        assertEquals(View.VISIBLE, alerts.findViewById(R.id.notif_menu).getVisibility());
        assertEquals("1", text(alerts, R.id.notif_menu_value));
    }

    @Test
    public void runningAnAlertMarksItReadAndOpensItsResults() {
        Alerts alerts = alertsWithOneSaved();
        // The first press opens the menu to check the badge, and the second closes it so the list
        // row can be tapped.
        click(alerts, R.id.leftButton);
        assertEquals(View.VISIBLE, alerts.findViewById(R.id.notif_menu).getVisibility());
        click(alerts, R.id.leftButton);
        clickRow(alerts.findViewById(android.R.id.list), "developer");
        JobResults results = assertScreen(JobResults.class, follow(alerts));
        waitUntil("the results", () -> visibleTexts(results).contains("Senior Java Developer"));
        // On the phone the badge is hidden once no alert is new, not shown as "0".
        waitUntil("the badge gone", () -> alerts.findViewById(R.id.notif_menu).getVisibility() == View.GONE);
    }

    @Test
    public void deleteAnAlertInEditMode() {
        Alerts alerts = alertsWithOneSaved();
        // Edit mode puts a delete icon on each row.
        click(alerts, R.id.rightButton_edit);
        row(alerts.findViewById(android.R.id.list), "developer").findViewById(R.id.delete_icon).performClick();
        confirm("Delete this alert?");
        waitUntil("no alerts left", () -> alerts.findViewById(R.id.noAlertsLayout).getVisibility() == View.VISIBLE);
    }
}
