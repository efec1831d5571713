/*
 * Checks search alerts on tablet screens, which the app picks because the test runs under the
 * "large" qualifier. alertsWithOneNew is the setup shared by most tests: it signs up, saves one
 * alert, launches the app again and opens AlertsTablet. Later steps look up rows by the text
 * "developer, New York", and they watch the menu badge that counts alerts not yet run. Screens
 * left underneath, such as the alerts screen below the results, are checked again after the app
 * acts on them.
 */
package com.jalvelia.android;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.jalvelia.android.view.tablet.AlertsTablet;
import com.jalvelia.android.view.tablet.JobResultsTablet;
import com.jalvelia.android.view.tablet.JobSearchTablet;

import org.junit.Test;
import org.robolectric.annotation.Config;

/**
 * Search alerts on the tablet: the results fragment saves them, AlertsTablet lists, runs and deletes
 * them. Saving one through the fast login dialog, and the signed-out alerts, are in AccountTabletTest.
 */
@Config(qualifiers = "large")
public class AlertsTabletTest extends AppTestCase {

    /** Signs up, saves an alert, starts the app again and opens the alerts from the menu, whose badge counts it. */
    static AlertsTablet alertsWithOneNew() {
        // signUpOnTablet comes back to the search screen, which results() uses for its search;
        // saveAlert waits until the saved label shows.
        saveAlert(results(signUpOnTablet(launch(), "ann@example.com"), "developer", "New York"));
        // A fresh launch gives a new search screen, whose menu reads the count of new alerts.
        Activity home = assertScreen(JobSearchTablet.class, launch());
        // The menu has to be open before its badge is checked.
        click(home, R.id.layout_menu);
        assertEquals(View.VISIBLE, home.findViewById(R.id.notif_menu).getVisibility());
        assertEquals("1", text(home, R.id.notif_menu_value));
        click(home, R.id.layout_alerts);
        AlertsTablet alerts = assertScreen(AlertsTablet.class, follow(home));
        // On the tablet a row shows the keywords and the place joined by a comma.
        waitUntil("the alert listed", () -> visibleTexts(alerts).contains("developer, New York"));
        return alerts;
    }

    @Test
    public void saveTheSearchAsAnAlertThenRemoveIt() {
        Activity results = results(signUpOnTablet(launch(), "ann@example.com"), "developer", "New York");
        saveAlert(results);
        // The toast carries the same text as the label that saveAlert waited for.
        assertEquals(ALERT_SAVED, toastText());
        // Tapping the same button again removes the alert, and the label goes back to "Save as
        // alert".
        click(results, R.id.action_alert_layout);
        waitUntil("the alert removed", () -> visibleTexts(results).contains("Save as alert"));
    }

    @Test
    public void alertsListTheNewAlertAndTheMenuCountsIt() {
        AlertsTablet alerts = alertsWithOneNew();
        // An alert that has not run yet shows the alert_new mark in its row.
        assertEquals(View.VISIBLE, row(alerts.findViewById(R.id.listAlerts), "developer, New York").findViewById(R.id.alert_new).getVisibility());
    }

    @Test
    public void runningAnAlertMarksItReadAndOpensItsResults() {
        AlertsTablet alerts = alertsWithOneNew();
        clickRow(alerts.findViewById(R.id.listAlerts), "developer, New York");
        JobResultsTablet results = assertScreen(JobResultsTablet.class, follow(alerts));
        waitUntil("the results", () -> visibleTexts(results).contains("Senior Java Developer"));
        // The badge is read on the alerts screen still underneath; running the alert marks it
        // read, so the count falls from "1" to "0".
        waitUntil("the badge at 0", () -> text(alerts, R.id.notif_menu_value).equals("0"));
    }

    @Test
    public void anAlertRemovedFromItsResultsLeavesNoRowWhenTheUserComesBack() {
        AlertsTablet alerts = alertsWithOneNew();
        clickRow(alerts.findViewById(R.id.listAlerts), "developer, New York");
        JobResultsTablet results = assertScreen(JobResultsTablet.class, follow(alerts));
        // Results opened from an alert show it as already saved, so the next tap removes it.
        waitUntil("the alert shown as saved", () -> visibleTexts(results).contains("The alert has been saved."));
        click(results, R.id.action_alert_layout);
        waitUntil("the alert removed", () -> visibleTexts(results).contains("Save as alert"));
        // Resumes the alerts screen by hand, as returning to it would, which makes it load its
        // list again.
        new Instrumentation().callActivityOnResume(alerts);
        waitUntil("no alerts left", () -> alerts.findViewById(R.id.noAlertsLayout).getVisibility() == View.VISIBLE);
        // The adapter is empty, so the list is not just hidden.
        assertEquals(0, ((ListView) alerts.findViewById(R.id.listAlerts)).getCount());
    }

    @Test
    public void deleteAnAlertInEditMode() {
        AlertsTablet alerts = alertsWithOneNew();
        click(alerts, R.id.alerts_edit);
        // Edit mode puts a delete icon on each row, and the icon asks for confirmation before
        // deleting.
        row(alerts.findViewById(R.id.listAlerts), "developer, New York").findViewById(R.id.delete_icon).performClick();
        confirm("Delete this alert?");
        waitUntil("no alerts left", () -> alerts.findViewById(R.id.noAlertsLayout).getVisibility() == View.VISIBLE);
    }

    @Test
    public void openingAPushNotificationLandsOnTheTabletAlerts() {
        signUpOnTablet(launch(), "ann@example.com");
        // These extras are the ones a push notification carries, and SplashScreen receives them
        // through launch().
        Intent notification = new Intent().putExtra("alert", "developer").putExtra("fromNotification", true);
        assertScreen(AlertsTablet.class, launch(notification));
    }
}
