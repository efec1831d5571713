package com.jalvelia.android;

import static com.jalvelia.android.JobDetailTest.ANDROID;
import static com.jalvelia.android.JobDetailTest.INTERN;
import static com.jalvelia.android.JobDetailTest.SENIOR;
import static com.jalvelia.android.JobDetailTest.clickRow;
import static com.jalvelia.android.JobDetailTest.confirm;
import static com.jalvelia.android.JobDetailTest.row;
import static com.jalvelia.android.JobDetailTest.saveOnTheServer;
import static com.jalvelia.android.JobDetailTest.text;
import static com.jalvelia.android.SavedJobsTest.rows;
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
import com.jalvelia.android.view.tablet.JobSearchTablet;
import com.jalvelia.android.view.tablet.LoginNewTablet;
import com.jalvelia.android.view.tablet.SavedJobsTablet;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.List;

/** The job detail and the saved jobs on a tablet, where the detail sits beside the list. */
@Config(qualifiers = "large")
public class JobDetailTabletTest extends AppTestCase {

    @Test
    public void theFirstJobShowsBesideTheListAndARowShowsItsJob() {
        JobResultsTablet results = search(launch(), "developer", "New York");
        assertEquals("Senior Java Developer", text(results, R.id.item_title));
        assertEquals("Northwind Software - New York", text(results, R.id.item_location));
        assertEquals("$120,000 - $140,000 a year", text(results, R.id.item_salary));
        assertEquals("Permanent", text(results, R.id.item_contract_type));
        assertEquals("01 Jun 2024", text(results, R.id.item_date));
        assertEquals("jobs.example.com", text(results, R.id.item_site));

        clickRow((ListView) results.findViewById(R.id.listResults), "Software Developer Intern");
        assertEquals("Software Developer Intern", text(results, R.id.item_title));
        assertTrue(text(results, R.id.item_description).contains("\nweekly learning sessions\n"));
    }

    @Test
    public void moreDetailsSwapsTheDetailForTheOriginalPage() {
        JobResultsTablet results = search(launch(), "developer", "New York");
        click(results, R.id.button_more_details);
        assertEquals(View.GONE, results.findViewById(R.id.jobview).getVisibility());
        WebView web = results.findViewById(R.id.webview);
        assertEquals(View.VISIBLE, web.getVisibility());
        assertEquals("https://jobs.example.com/jobs/senior-java-developer-1", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void shareAJob() {
        JobResultsTablet results = search(launch(), "developer", "New York");
        click(results, R.id.item_share);
        Intent share = shadowOf(results).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("I found this job on Jalvelia: Senior Java Developer https://jobs.example.com/jobs/senior-java-developer-1",
                share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void saveAJobWhileSignedIn() {
        JobResultsTablet results = search(register(launch(), "ann@example.com"), "developer", "New York");
        click(results, R.id.item_star);
        waitUntil("the star lit", () -> starred(results));
        SavedJobsTablet saved = savedJobs(results);
        waitUntil("the saved job", () -> text(saved, R.id.item_title).equals("Senior Java Developer"));
    }

    @Test
    public void saveAJobWhileSignedOutThroughTheFastLogin() {
        JobResultsTablet results = search(launch(), "developer", "New York");
        click(results, R.id.item_star);
        DialogFragment login = (DialogFragment) results.getSupportFragmentManager().findFragmentByTag("login_fragment");
        ((TextView) login.getView().findViewById(R.id.email)).setText("bob@example.com");
        login.getView().findViewById(R.id.button_register).performClick();
        waitUntil("the star lit", () -> starred(results));
    }

    @Test
    public void listSavedJobsOpenOneAndRemoveThemFromTheListAndTheDetail() throws Exception {
        Activity search = register(launch(), "ann@example.com");
        saveOnTheServer(backend, "ann@example.com", SENIOR, "Senior Java Developer");
        Thread.sleep(1100);
        saveOnTheServer(backend, "ann@example.com", ANDROID, "Android Developer");
        Thread.sleep(1100);
        saveOnTheServer(backend, "ann@example.com", INTERN, "Software Developer Intern");
        backend.expireAd(INTERN);
        SavedJobsTablet saved = savedJobs(search);
        ListView list = saved.findViewById(R.id.listResults);
        waitUntil("the saved list", () -> rows(list).equals(
                List.of("Android Developer", "Senior Java Developer", "Software Developer Intern (expired)")));
        assertEquals("Android Developer", text(saved, R.id.item_title));
        assertTrue(starred(saved));

        row(list, "Software Developer Intern").findViewById(R.id.list_delete).performClick();
        confirm("Delete this job from your saved jobs?");
        waitUntil("the expired job removed", () -> rows(list).equals(List.of("Android Developer", "Senior Java Developer")));

        clickRow(list, "Senior Java Developer");
        assertEquals("Senior Java Developer", text(saved, R.id.item_title));
        click(saved, R.id.item_star);
        confirm("Delete this job from your saved jobs?");
        waitUntil("the job removed", () -> rows(list).equals(List.of("Android Developer")));
        assertEquals("Android Developer", text(saved, R.id.item_title));
    }

    @Test
    public void signedOutTheSavedJobsScreenShowsItsSignInBlock() {
        SavedJobsTablet saved = savedJobs(launch());
        assertEquals(View.VISIBLE, saved.findViewById(R.id.notLoggedLayout).getVisibility());
    }

    static JobResultsTablet search(Activity search, String what, String where) {
        assertScreen(JobSearchTablet.class, search);
        type(search, R.id.what, what);
        type(search, R.id.where, where);
        click(search, R.id.button_search);
        JobResultsTablet results = assertScreen(JobResultsTablet.class, follow(search));
        waitUntil("the first job", () -> text(results, R.id.item_title).length() > 0);
        return results;
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    static boolean starred(Activity screen) {
        return ((TextView) screen.findViewById(R.id.item_star)).getCurrentTextColor()
                == screen.getResources().getColor(R.color.COLOR_ORANGE);
    }

    /** The menu's saved-jobs row. */
    static SavedJobsTablet savedJobs(Activity from) {
        click(from, R.id.layout_menu);
        click(from, R.id.layout_favorites);
        return assertScreen(SavedJobsTablet.class, follow(from));
    }

    /** Signs up through the menu's sign-in row; returns the screen the app comes back to. */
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
}
