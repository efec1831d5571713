/*
 * Follows a job through the phone's saved-jobs path: saved from its detail page signed in or
 * through the fast login, then listed, opened and removed. Jobs are saved either from a search and
 * the detail's save button or directly with saveOnTheServer. Saving, removing and loading the list
 * finish after the tap returns, so each check waits on the favorite label changing between "Save"
 * and "Saved", on the list's titles or on the empty block. The helpers act on currentPage of the
 * pager, so the page shown must be the job in question.
 */
package com.jalvelia.android;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.jalvelia.android.view.FastLogin;
import com.jalvelia.android.view.JobDetailPager;
import com.jalvelia.android.view.SavedJobsView;

import org.junit.Test;

import java.util.List;

/**
 * Saved jobs on the phone: saved from the detail signed in or out, listed, opened and removed. The
 * sign-in block of the signed-out saved jobs is in SocialSignInTest.
 */
public class SavedJobsTest extends AppTestCase {

    /** Taps the detail's save button, signed out: the fast login opens. */
    static Activity fastLoginFromTheSaveButton(JobDetailPager detail) {
        // Signed out, the save tap opens FastLogin instead of saving; the caller registers through
        // the returned screen.
        currentPage(detail).findViewById(R.id.action_favorite_layout).performClick();
        return assertScreen(FastLogin.class, follow(detail));
    }

    /** Taps the detail's save button, signed in, and waits for the job to show as saved. */
    static void saveFromTheDetail(JobDetailPager detail) {
        currentPage(detail).findViewById(R.id.action_favorite_layout).performClick();
        // The label is read again from the current page on every poll, so the wait ends only once
        // the page shows the job as saved.
        waitUntil("the job saved", () -> text(currentPage(detail), R.id.favorite_text).equals("Saved"));
    }

    @Test
    public void saveAJobWhileSignedIn() {
        Activity home = signUp(launch(), "ann@example.com");
        JobDetailPager detail = openJob(results(home, "developer", "New York"), "Senior Java Developer");
        saveFromTheDetail(detail);

        // The list is opened from the home activity's menu, not from the detail, which stays open
        // beneath it.
        SavedJobsView saved = assertScreen(SavedJobsView.class, openFromMenu(home, R.id.menuSavedAds));
        waitUntil("the saved list", () -> savedJobTitles(saved.findViewById(android.R.id.list)).equals(List.of("Senior Java Developer")));
    }

    @Test
    public void saveAJobWhileSignedOutThroughTheFastLogin() {
        Activity fastLogin = fastLoginFromTheSaveButton(openJob(results(launch(), "developer", "New York"), "Senior Java Developer"));
        // Registering with only the e-mail signs the user in, and the steps below show it also
        // completes the save the tap asked for.
        registerWithTheEmailOnly(fastLogin, "bob@example.com");

        JobDetailPager back = assertScreen(JobDetailPager.class, follow(fastLogin));
        // The returned pager is read only once its adapter exists; before that currentPage has no
        // page to look at.
        waitUntil("the pages", () -> back.getmPagerAdapter() != null);
        waitUntil("the job saved", () -> text(currentPage(back), R.id.favorite_text).equals("Saved"));
        assertEquals("Senior Java Developer", text(currentPage(back), R.id.item_title));
    }

    @Test
    public void removeASavedJobFromItsDetail() {
        Activity home = signUp(launch(), "ann@example.com");
        JobDetailPager detail = openJob(results(home, "developer", "New York"), "Senior Java Developer");
        saveFromTheDetail(detail);
        // A second tap on the same button removes the job, and the label goes back to "Save".
        currentPage(detail).findViewById(R.id.action_favorite_layout).performClick();
        waitUntil("the job removed", () -> text(currentPage(detail), R.id.favorite_text).equals("Save"));

        SavedJobsView saved = assertScreen(SavedJobsView.class, openFromMenu(home, R.id.menuSavedAds));
        // With no saved job left, the list screen shows noAdsLayout.
        waitUntil("the empty list", () -> saved.findViewById(R.id.noAdsLayout).getVisibility() == View.VISIBLE);
    }

    @Test
    public void removeASavedJobInTheListsEditMode() throws Exception {
        Activity search = signUp(launch(), "ann@example.com");
        // The job is saved straight on the backend, skipping the detail page, so only the list's
        // own removal is exercised.
        saveOnTheServer("ann@example.com", SENIOR_JAVA_DEVELOPER, "Senior Java Developer");
        SavedJobsView saved = assertScreen(SavedJobsView.class, openFromMenu(search, R.id.menuSavedAds));
        ListView list = saved.findViewById(android.R.id.list);
        waitUntil("the saved list", () -> savedJobTitles(list).equals(List.of("Senior Java Developer")));
        // Edit mode is switched on first; then the row's delete control is tapped and the dialog
        // with that exact question is confirmed.
        click(saved, R.id.rightButton_edit);
        row(list, "Senior Java Developer").findViewById(R.id.delete_layout).performClick();
        confirm("Delete this job from your saved jobs?");
        waitUntil("the empty list", () -> saved.findViewById(R.id.noAdsLayout).getVisibility() == View.VISIBLE);
    }

    @Test
    public void listSavedJobsNewestFirstExpiredLastAndOpenOne() throws Exception {
        Activity search = signUp(launch(), "ann@example.com");
        saveThreeJobsOnTheServer("ann@example.com");
        // One of the three saved jobs is expired on the backend; the expected order lists the
        // other two newest first and puts it last with an "(expired)" suffix.
        backend.expireAd(ANDROID_DEVELOPER);

        SavedJobsView saved = assertScreen(SavedJobsView.class, openFromMenu(search, R.id.menuSavedAds));
        ListView list = saved.findViewById(android.R.id.list);
        waitUntil("the saved list", () -> savedJobTitles(list).equals(
                List.of("Software Developer Intern", "Senior Java Developer", "Android Developer (expired)")));
        clickRow(list, "Senior Java Developer");
        JobDetailPager detail = assertScreen(JobDetailPager.class, follow(saved));
        // The second visible text on the detail names the list it was opened from.
        assertEquals("Saved jobs", visibleTexts(detail).get(1));
        assertEquals("Senior Java Developer", text(currentPage(detail), R.id.item_title));
        assertEquals("Saved", text(currentPage(detail), R.id.favorite_text));
    }

    /** The fast login checks the e-mail is there before it registers anyone. */
    @Test
    public void theFastLoginAsksForTheMissingEmail() {
        Activity fastLogin = fastLoginFromTheSaveButton(openJob(results(launch(), "developer", "New York"), "Senior Java Developer"));
        // Register is tapped with the e-mail left empty, so only the dialog asking for all fields
        // appears.
        click(fastLogin, R.id.register_button);
        assertEquals("Please fill in all the fields.", dialogMessage());
    }
}
