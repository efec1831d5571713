/*
 * Tests the tablet job detail, which the "large" qualifier shows in a pane beside the results or
 * saved-jobs list rather than on a screen of its own. Each test launches the app and runs a
 * "developer" search in New York through resultsForDevelopersInNewYork, optionally after signing
 * up, then reads the pane's fields, clicks its buttons and checks the intents or list changes that
 * follow. The three static helpers are package-visible, so other test classes in the package can
 * call them; savedJobs and starred also drive the saved-jobs screen, where jobs saved on the
 * backend are listed, opened and removed.
 */
package com.jalvelia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvelia.android.view.tablet.JobResultsTablet;
import com.jalvelia.android.view.tablet.SavedJobsTablet;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.List;

/**
 * The job detail and the saved jobs on a tablet, where the detail sits beside the list. The sign-in
 * block of the signed-out saved jobs is in AccountTabletTest.
 */
@Config(qualifiers = "large")
public class JobDetailTabletTest extends AppTestCase {

    /** Searches "developer" in New York; returns the results once the first job shows beside them. */
    static JobResultsTablet resultsForDevelopersInNewYork(Activity searchScreen) {
        JobResultsTablet results = assertScreen(JobResultsTablet.class, results(searchScreen, "developer", "New York"));
        // The search screen comes back before the pane is filled, so this waits for a non-empty
        // title; without it, callers asserting on item_title could read an empty field.
        waitUntil("the first job", () -> text(results, R.id.item_title).length() > 0);
        return results;
    }

    /**
     * The star is judged lit only by its text colour matching COLOR_ORANGE, so any other colour
     * reads as not saved.
     */
    static boolean starred(Activity screen) {
        return ((TextView) screen.findViewById(R.id.item_star)).getCurrentTextColor()
                == screen.getResources().getColor(R.color.COLOR_ORANGE);
    }

    /**
     * Opens the favourites row of the tablet menu from whichever screen is given and fails unless
     * SavedJobsTablet starts.
     */
    static SavedJobsTablet savedJobs(Activity from) {
        return assertScreen(SavedJobsTablet.class, openFromTabletMenu(from, R.id.layout_favorites));
    }

    @Test
    public void theFirstJobShowsBesideTheListAndARowShowsItsJob() {
        JobResultsTablet results = resultsForDevelopersInNewYork(launch());
        assertEquals("Senior Java Developer", text(results, R.id.item_title));
        assertEquals("Northwind Software - New York", text(results, R.id.item_location));
        assertEquals("$120,000 - $140,000 a year", text(results, R.id.item_salary));
        assertEquals("Permanent", text(results, R.id.item_contract_type));
        assertEquals("01 Jun 2024", text(results, R.id.item_date));
        assertEquals("jobs.example.com", text(results, R.id.item_site));

        // Clicking a row refills the same pane instead of starting a new activity, which is why
        // the results screen is queried again below.
        clickRow(results.findViewById(R.id.listResults), "Software Developer Intern");
        assertEquals("Software Developer Intern", text(results, R.id.item_title));
        // The intern ad's HTML list turns each item into its own line, so the item shows between
        // newline characters.
        assertTrue(text(results, R.id.item_description).contains("\nweekly learning sessions\n"));
    }

    @Test
    public void moreDetailsSwapsTheDetailForTheOriginalPage() {
        JobResultsTablet results = resultsForDevelopersInNewYork(launch());
        click(results, R.id.button_more_details);
        // The original page replaces the detail inside the same activity: the job view is hidden
        // and the web view shows the job's URL.
        assertEquals(View.GONE, results.findViewById(R.id.jobview).getVisibility());
        WebView web = results.findViewById(R.id.webview);
        assertEquals(View.VISIBLE, web.getVisibility());
        assertEquals("https://jobs.example.com/jobs/senior-java-developer-1", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void shareAJob() {
        JobResultsTablet results = resultsForDevelopersInNewYork(launch());
        click(results, R.id.item_share);
        Intent share = shadowOf(results).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("I found this job on Jalvelia: Senior Java Developer https://jobs.example.com/jobs/senior-java-developer-1",
                share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void saveAJobWhileSignedIn() {
        // Signing up first means the star saves the job to the account directly, with no login
        // dialog.
        JobResultsTablet results = resultsForDevelopersInNewYork(signUpOnTablet(launch(), "ann@example.com"));
        click(results, R.id.item_star);
        waitUntil("the star lit", () -> starred(results));
        SavedJobsTablet saved = savedJobs(results);
        // The saved list loads asynchronously, so the detail of the new saved screen is awaited
        // rather than read at once.
        waitUntil("the saved job", () -> text(saved, R.id.item_title).equals("Senior Java Developer"));
    }

    @Test
    public void saveAJobWhileSignedOutThroughTheFastLogin() {
        JobResultsTablet results = resultsForDevelopersInNewYork(launch());
        // Signed out, the star opens a fast-login dialog instead of saving; registering with an
        // email alone must still complete the pending save, shown by the star lighting.
        DialogFragment fastLogin = fastLoginDialog(results, R.id.item_star);
        registerWithTheEmailOnly(fastLogin, "bob@example.com");
        waitUntil("the star lit", () -> starred(results));
    }

    @Test
    public void listSavedJobsOpenOneAndRemoveThemFromTheListAndTheDetail() throws Exception {
        Activity search = signUpOnTablet(launch(), "ann@example.com");
        saveThreeJobsOnTheServer("ann@example.com");
        // Expiring one of the three saved ads makes its row show an "(expired)" suffix, which the
        // expected titles below include.
        backend.expireAd(SOFTWARE_DEVELOPER_INTERN);
        SavedJobsTablet saved = savedJobs(search);
        ListView list = saved.findViewById(R.id.listResults);
        waitUntil("the saved list", () -> savedJobTitles(list).equals(
                List.of("Android Developer", "Senior Java Developer", "Software Developer Intern (expired)")));
        // The pane opens on the first saved job, and a saved job's star is lit.
        assertEquals("Android Developer", text(saved, R.id.item_title));
        assertTrue(starred(saved));

        // Each row carries its own delete icon; the deletion happens only after the confirmation
        // dialog is accepted.
        row(list, "Software Developer Intern").findViewById(R.id.list_delete).performClick();
        confirm("Delete this job from your saved jobs?");
        waitUntil("the expired job removed", () -> savedJobTitles(list).equals(List.of("Android Developer", "Senior Java Developer")));

        clickRow(list, "Senior Java Developer");
        assertEquals("Senior Java Developer", text(saved, R.id.item_title));
        // On this screen the star removes the job, behind the same confirmation, and the pane then
        // falls back to the one job left.
        click(saved, R.id.item_star);
        confirm("Delete this job from your saved jobs?");
        waitUntil("the job removed", () -> savedJobTitles(list).equals(List.of("Android Developer")));
        assertEquals("Android Developer", text(saved, R.id.item_title));
    }
}
