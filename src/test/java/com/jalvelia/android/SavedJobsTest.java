package com.jalvelia.android;

import static com.jalvelia.android.JobDetailTest.ANDROID;
import static com.jalvelia.android.JobDetailTest.INTERN;
import static com.jalvelia.android.JobDetailTest.SENIOR;
import static com.jalvelia.android.JobDetailTest.clickRow;
import static com.jalvelia.android.JobDetailTest.confirm;
import static com.jalvelia.android.JobDetailTest.menu;
import static com.jalvelia.android.JobDetailTest.openJob;
import static com.jalvelia.android.JobDetailTest.page;
import static com.jalvelia.android.JobDetailTest.register;
import static com.jalvelia.android.JobDetailTest.row;
import static com.jalvelia.android.JobDetailTest.saveOnTheServer;
import static com.jalvelia.android.JobDetailTest.search;
import static com.jalvelia.android.JobDetailTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.jalvelia.android.view.FastLogin;
import com.jalvelia.android.view.JobDetailPager;
import com.jalvelia.android.view.JobResults;
import com.jalvelia.android.view.SavedJobsView;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** Saved jobs on the phone: saved from the detail signed in or out, listed, opened and removed. */
public class SavedJobsTest extends AppTestCase {

    @Test
    public void saveAJobWhileSignedIn() {
        JobResults results = search(register(launch(), "ann@example.com"), "developer", "New York");
        JobDetailPager detail = openJob(results, "Senior Java Developer");
        page(detail).findViewById(R.id.action_favorite_layout).performClick();
        waitUntil("the job saved", () -> text(page(detail), R.id.favorite_text).equals("Saved"));

        SavedJobsView saved = (SavedJobsView) menu(results, R.id.menuSavedAds);
        waitUntil("the saved list", () -> rows(saved.findViewById(android.R.id.list)).equals(List.of("Senior Java Developer")));
    }

    @Test
    public void saveAJobWhileSignedOutThroughTheFastLogin() {
        JobDetailPager detail = openJob(launch(), "developer", "New York", "Senior Java Developer");
        page(detail).findViewById(R.id.action_favorite_layout).performClick();
        Activity fastLogin = assertScreen(FastLogin.class, follow(detail));
        type(fastLogin, R.id.email, "bob@example.com");
        click(fastLogin, R.id.register_button);

        JobDetailPager back = assertScreen(JobDetailPager.class, follow(fastLogin));
        waitUntil("the pages", () -> back.getmPagerAdapter() != null);
        waitUntil("the job saved", () -> text(page(back), R.id.favorite_text).equals("Saved"));
        assertEquals("Senior Java Developer", text(page(back), R.id.item_title));
    }

    @Test
    public void removeASavedJobFromItsDetail() {
        JobResults results = search(register(launch(), "ann@example.com"), "developer", "New York");
        JobDetailPager detail = openJob(results, "Senior Java Developer");
        page(detail).findViewById(R.id.action_favorite_layout).performClick();
        waitUntil("the job saved", () -> text(page(detail), R.id.favorite_text).equals("Saved"));
        page(detail).findViewById(R.id.action_favorite_layout).performClick();
        waitUntil("the job removed", () -> text(page(detail), R.id.favorite_text).equals("Save"));

        SavedJobsView saved = (SavedJobsView) menu(results, R.id.menuSavedAds);
        waitUntil("the empty list", () -> saved.findViewById(R.id.noAdsLayout).getVisibility() == View.VISIBLE);
    }

    @Test
    public void removeASavedJobInTheListsEditMode() throws Exception {
        Activity search = register(launch(), "ann@example.com");
        saveOnTheServer(backend, "ann@example.com", SENIOR, "Senior Java Developer");
        SavedJobsView saved = (SavedJobsView) menu(search, R.id.menuSavedAds);
        waitUntil("the saved list", () -> rows(saved.findViewById(android.R.id.list)).equals(List.of("Senior Java Developer")));
        click(saved, R.id.rightButton_edit);
        row(saved.findViewById(android.R.id.list), "Senior Java Developer").findViewById(R.id.delete_layout).performClick();
        confirm("Delete this job from your saved jobs?");
        waitUntil("the empty list", () -> saved.findViewById(R.id.noAdsLayout).getVisibility() == View.VISIBLE);
    }

    @Test
    public void listSavedJobsNewestFirstExpiredLastAndOpenOne() throws Exception {
        Activity search = register(launch(), "ann@example.com");
        saveOnTheServer(backend, "ann@example.com", SENIOR, "Senior Java Developer");
        Thread.sleep(1100);
        saveOnTheServer(backend, "ann@example.com", ANDROID, "Android Developer");
        Thread.sleep(1100);
        saveOnTheServer(backend, "ann@example.com", INTERN, "Software Developer Intern");
        backend.expireAd(ANDROID);

        SavedJobsView saved = (SavedJobsView) menu(search, R.id.menuSavedAds);
        waitUntil("the saved list", () -> rows(saved.findViewById(android.R.id.list)).equals(
                List.of("Software Developer Intern", "Senior Java Developer", "Android Developer (expired)")));
        clickRow((ListView) saved.findViewById(android.R.id.list), "Senior Java Developer");
        JobDetailPager detail = assertScreen(JobDetailPager.class, follow(saved));
        assertEquals("Saved jobs", visibleTexts(detail).get(1));
        assertEquals("Senior Java Developer", text(page(detail), R.id.item_title));
        assertEquals("Saved", text(page(detail), R.id.favorite_text));
    }

    @Test
    public void signedOutTheSavedJobsScreenShowsItsSignInBlock() {
        SavedJobsView saved = (SavedJobsView) menu(launch(), R.id.menuSavedAds);
        assertEquals(View.VISIBLE, saved.findViewById(R.id.notLoggedView).getVisibility());
        assertEquals(View.GONE, saved.findViewById(R.id.savedAdsLayout).getVisibility());
        assertTrue(visibleTexts(saved).containsAll(List.of("Sign up", "Sign in", "Log in with Facebook", "Sign in with Google")));
    }

    /** The fast login checks the e-mail is there before it registers anyone. */
    @Test
    public void theFastLoginAsksForTheMissingEmail() {
        JobDetailPager detail = openJob(launch(), "developer", "New York", "Senior Java Developer");
        page(detail).findViewById(R.id.action_favorite_layout).performClick();
        Activity fastLogin = assertScreen(FastLogin.class, follow(detail));
        click(fastLogin, R.id.register_button);
        assertEquals("Please fill in all the fields.", dialogMessage());
    }

    /** The titles of the saved list's rows, in order, an expired ad's marked so. */
    static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<String>();
        for (int i = list.getHeaderViewsCount(); i < list.getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            rows.add(row.findViewById(R.id.infos_ad).getVisibility() == View.VISIBLE ? text(row, R.id.list_title)
                    : text(row, R.id.expired_ad_title) + " (expired)");
        }
        return rows;
    }
}
