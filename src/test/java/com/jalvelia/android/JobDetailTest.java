package com.jalvelia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.BulletSpan;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvelia.android.global.CJGlobal;
import com.jalvelia.android.newproducts.common.utils.Encryptor;
import com.jalvelia.android.view.JobDetailPager;
import com.jalvelia.android.view.JobDetailWebView;
import com.jalvelia.android.view.JobResults;
import com.jalvelia.android.view.Login;
import com.jalvelia.android.view.Register;
import com.jalvelia.stubs.backend.JobsBackend;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Locale;

/** The job detail on the phone: opened from the results, swiped, its original page and sharing. */
public class JobDetailTest extends AppTestCase {

    static final String SENIOR = "3371ef34999ce6cb9eeb19889c1c0b7f", INTERN = "e32ad44bbdcf79cb617895e7b7a14a7d",
            ANDROID = "116931426fb58f52962e3d079c36080e";

    @Test
    public void openAJobFromTheResultsAndSwipeToTheNext() {
        JobDetailPager detail = openJob(launch(), "developer", "New York", "Senior Java Developer");
        View page = page(detail);
        assertEquals("Senior Java Developer", text(page, R.id.item_title));
        assertEquals("Northwind Software - New York", text(page, R.id.item_location));
        assertEquals("$120,000 - $140,000 a year", text(page, R.id.item_salary));
        assertEquals("Permanent", text(page, R.id.item_contract_type));
        assertTrue(text(page, R.id.item_description).startsWith("Build and maintain Java services"));
        assertEquals("01 Jun 2024", text(page, R.id.item_date));
        assertEquals("jobs.example.com", text(page, R.id.item_site));

        ((ViewPager) detail.findViewById(R.id.pager)).setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Software Developer Intern", ((CJGlobal) detail.getApplication()).getCurrentDetailAd().getTitle());
        assertEquals("Software Developer Intern", text(page(detail), R.id.item_title));
        // the ad text is HTML: its two list items are bullet paragraphs
        Spanned description = (Spanned) ((TextView) page(detail).findViewById(R.id.item_description)).getText();
        assertEquals(2, description.getSpans(0, description.length(), BulletSpan.class).length);
        assertTrue(description.toString().contains("\nweekly learning sessions\n"));
    }

    @Test
    public void openTheJobsOriginalPage() {
        JobDetailPager detail = openJob(launch(), "developer", "New York", "Senior Java Developer");
        page(detail).findViewById(R.id.button_more_details).performClick();
        Activity web = assertScreen(JobDetailWebView.class, follow(detail));
        assertEquals("https://jobs.example.com/jobs/senior-java-developer-1",
                shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
        assertEquals(List.of("Developer", "New York"), visibleTexts(web).subList(1, 3));
    }

    /** Before the mend, the page read the keywords and place of a search that had not run. */
    @Test
    public void openTheOriginalPageOfASavedJobBeforeAnySearch() throws Exception {
        Activity search = register(launch(), "ann@example.com");
        saveOnTheServer(backend, "ann@example.com", SENIOR, "Senior Java Developer");
        Activity saved = menu(search, R.id.menuSavedAds);
        waitUntil("the saved job", () -> visibleTexts(saved).contains("Senior Java Developer"));
        clickRow((ListView) saved.findViewById(android.R.id.list), "Senior Java Developer");
        JobDetailPager detail = assertScreen(JobDetailPager.class, follow(saved));
        page(detail).findViewById(R.id.button_more_details).performClick();
        Activity web = assertScreen(JobDetailWebView.class, follow(detail));
        assertEquals("https://jobs.example.com/jobs/senior-java-developer-1",
                shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
        assertEquals("Saved jobs", visibleTexts(web).get(1));
    }

    @Test
    public void shareAJob() {
        JobDetailPager detail = openJob(launch(), "developer", "New York", "Senior Java Developer");
        page(detail).findViewById(R.id.action_share_layout).performClick();
        Intent share = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("A job found on Jalvelia", share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("I found this job on Jalvelia: Senior Java Developer https://jobs.example.com/jobs/senior-java-developer-1",
                share.getStringExtra(Intent.EXTRA_TEXT));
    }

    /** Searches from the search screen and taps the result with this title. */
    static JobDetailPager openJob(Activity search, String what, String where, String title) {
        return openJob(search(search, what, where), title);
    }

    static JobResults search(Activity search, String what, String where) {
        type(search, R.id.what, what);
        type(search, R.id.where, where);
        click(search, R.id.button_search);
        return assertScreen(JobResults.class, follow(search));
    }

    static JobDetailPager openJob(JobResults results, String title) {
        waitUntil("results", () -> visibleTexts(results).contains(title));
        clickRow((ListView) results.findViewById(android.R.id.list), title);
        return assertScreen(JobDetailPager.class, follow(results));
    }

    /** Taps the list row whose title shows this text. */
    static void clickRow(ListView list, String title) {
        View row = row(list, title);
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The row on screen whose title, or expired ad's title, shows this text. */
    static View row(ListView list, String title) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            for (int id : new int[] { R.id.list_title, R.id.expired_ad_title }) {
                if (row.findViewById(id) != null && text(row, id).equals(title)) {
                    return row;
                }
            }
        }
        throw new AssertionError("no row " + title);
    }

    /** Answers the confirmation dialog with its positive button. */
    static void confirm(String message) {
        assertEquals(message, dialogMessage());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The page of the pager on screen. */
    static View page(JobDetailPager detail) {
        int current = ((ViewPager) detail.findViewById(R.id.pager)).getCurrentItem();
        for (Fragment fragment : detail.getSupportFragmentManager().getFragments()) {
            if (fragment.getArguments().getInt("position") == current) {
                return fragment.getView();
            }
        }
        throw new AssertionError("no page " + current);
    }

    /** Opens the side menu and taps a row: pressed on the row, released on the menu. */
    static Activity menu(Activity screen, int row) {
        click(screen, R.id.leftButton);
        long now = SystemClock.uptimeMillis();
        screen.findViewById(row).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        screen.findViewById(R.id.scrollMenu).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        return follow(screen);
    }

    /** Saves an ad for the account straight on the backend, as another device of the user would. */
    static void saveOnTheServer(JobsBackend backend, String email, String md5, String title) throws Exception {
        String password = Encryptor.encryptPasswordWithAES128("secret12").toLowerCase(Locale.UK);
        HttpURLConnection signIn = request(backend, "user/signin", "PUT", "email=" + email + "&password_enc=" + password, null);
        assertEquals(200, signIn.getResponseCode());
        String cookie = signIn.getHeaderField("Set-Cookie").split(";")[0];
        assertEquals(201, request(backend, "user/ads", "POST", "ad_md5=" + md5 + "&ad_title=" + URLEncoder.encode(title, "UTF-8"), cookie).getResponseCode());
    }

    private static HttpURLConnection request(JobsBackend backend, String path, String method, String form, String cookie) throws Exception {
        HttpURLConnection call = (HttpURLConnection) new URL(backend.url() + path).openConnection();
        call.setRequestMethod(method);
        call.setDoOutput(true);
        if (cookie != null) {
            call.setRequestProperty("Cookie", cookie);
        }
        call.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        return call;
    }

    /** Signs up through the menu's sign-in row; returns the screen the app comes back to. */
    static Activity register(Activity from, String email) {
        Activity login = assertScreen(Login.class, menu(from, R.id.menuSignIn));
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
}
