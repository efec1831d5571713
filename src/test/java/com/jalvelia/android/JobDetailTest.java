/*
 * Tests the phone job detail, where opening a result starts JobDetailPager, a swipeable pager with
 * one page per result, and "more details" starts a separate JobDetailWebView activity. Every test
 * first runs a search or opens the saved jobs, then opens one job and reads its current page. The
 * pager's selected job is also mirrored in the application-wide state read through global(detail).
 * The web screen's header shows the search's keywords and place, or the words "Saved jobs" when
 * the job came from that list.
 */
package com.jalvelia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.BulletSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.jalvelia.android.view.JobDetailPager;
import com.jalvelia.android.view.JobDetailWebView;

import org.junit.Test;

import java.util.List;

/** The job detail on the phone: opened from the results, swiped, its original page and sharing. */
public class JobDetailTest extends AppTestCase {

    @Test
    public void openAJobFromTheResultsAndSwipeToTheNext() {
        JobDetailPager detail = openJob(results(launch(), "developer", "New York"), "Senior Java Developer");
        View page = currentPage(detail);
        assertEquals("Senior Java Developer", text(page, R.id.item_title));
        assertEquals("Northwind Software - New York", text(page, R.id.item_location));
        assertEquals("$120,000 - $140,000 a year", text(page, R.id.item_salary));
        assertEquals("Permanent", text(page, R.id.item_contract_type));
        assertTrue(text(page, R.id.item_description).startsWith("Build and maintain Java services"));
        assertEquals("01 Jun 2024", text(page, R.id.item_date));
        assertEquals("jobs.example.com", text(page, R.id.item_site));

        ((ViewPager) detail.findViewById(R.id.pager)).setCurrentItem(1);
        // The page change is posted to the main looper, so it is run here before the current page
        // or the global ad is read.
        shadowOf(Looper.getMainLooper()).idle();
        // Swiping updates the application-wide current detail ad, not only the visible page.
        assertEquals("Software Developer Intern", global(detail).getCurrentDetailAd().getTitle());
        assertEquals("Software Developer Intern", text(currentPage(detail), R.id.item_title));
        // the ad text is HTML: its two list items are bullet paragraphs
        Spanned description = (Spanned) ((TextView) currentPage(detail).findViewById(R.id.item_description)).getText();
        // The ad's two HTML list items become exactly two BulletSpan paragraphs; plain text or a
        // lost list would give zero.
        assertEquals(2, description.getSpans(0, description.length(), BulletSpan.class).length);
        assertTrue(description.toString().contains("\nweekly learning sessions\n"));
    }

    @Test
    public void openTheJobsOriginalPage() {
        JobDetailPager detail = openJob(results(launch(), "developer", "New York"), "Senior Java Developer");
        currentPage(detail).findViewById(R.id.button_more_details).performClick();
        Activity web = assertScreen(JobDetailWebView.class, follow(detail));
        assertEquals("https://jobs.example.com/jobs/senior-java-developer-1",
                shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
        // Entries one and two of the web screen's visible texts are the search keywords and place,
        // the keyword shown with a capital although "developer" was typed.
        assertEquals(List.of("Developer", "New York"), visibleTexts(web).subList(1, 3));
    }

    /** Before the mend, the page read the keywords and place of a search that had not run. */
    @Test
    public void openTheOriginalPageOfASavedJobBeforeAnySearch() throws Exception {
        // No search runs in this test, so the web screen has no keywords or place to show.
        Activity search = signUp(launch(), "ann@example.com");
        saveOnTheServer("ann@example.com", SENIOR_JAVA_DEVELOPER, "Senior Java Developer");
        Activity saved = openFromMenu(search, R.id.menuSavedAds);
        // The phone saved-jobs screen uses the platform list id, unlike the tablet's listResults.
        clickRow(saved.findViewById(android.R.id.list), "Senior Java Developer");
        JobDetailPager detail = assertScreen(JobDetailPager.class, follow(saved));
        currentPage(detail).findViewById(R.id.button_more_details).performClick();
        Activity web = assertScreen(JobDetailWebView.class, follow(detail));
        assertEquals("https://jobs.example.com/jobs/senior-java-developer-1",
                shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
        // Opened from the saved jobs, the header's second visible text is "Saved jobs" in place of
        // the keywords.
        assertEquals("Saved jobs", visibleTexts(web).get(1));
    }

    @Test
    public void shareAJob() {
        JobDetailPager detail = openJob(results(launch(), "developer", "New York"), "Senior Java Developer");
        currentPage(detail).findViewById(R.id.action_share_layout).performClick();
        Intent share = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The phone share sets a subject as well as the same text the tablet sends.
        assertEquals("A job found on Jalvelia", share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("I found this job on Jalvelia: Senior Java Developer https://jobs.example.com/jobs/senior-java-developer-1",
                share.getStringExtra(Intent.EXTRA_TEXT));
    }
}
