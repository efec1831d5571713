/*
 * Tests the tablet's own drop-down menu, a custom_menu view that layout_menu shows and that a row
 * click hides again, and the About screen reached through it. Menu rows are checked by clicking
 * them on the home screen and following the activity each one starts. The About tests open tips
 * and contact forms, then check the auto-reply texts, the toast or validation dialog, and what the
 * backend recorded as sent to support.
 */
package com.jalvelia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.jalvelia.android.view.tablet.AboutTablet;
import com.jalvelia.android.view.tablet.AlertsTablet;
import com.jalvelia.android.view.tablet.JobSearchTablet;
import com.jalvelia.android.view.tablet.LoginNewTablet;
import com.jalvelia.android.view.tablet.RecentsTablet;
import com.jalvelia.android.view.tablet.SavedJobsTablet;
import com.jalvelia.android.view.tablet.SettingsTablet;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.LinkedHashMap;
import java.util.Map;

/** The tablet's drop-down menu, and AboutTablet with its tips and contact forms. */
@Config(qualifiers = "large")
public class MenuTabletTest extends AppTestCase {

    static AboutTablet about() {
        return assertScreen(AboutTablet.class, openFromTabletMenu(launch(), R.id.layout_about));
    }

    @Test
    public void eachRowOpensItsScreenAndClosesTheMenu() {
        Activity home = assertScreen(JobSearchTablet.class, launch());
        // LinkedHashMap keeps insertion order, so the rows are tried in the order listed and a
        // failure points at a fixed row.
        Map<Integer, Class<? extends Activity>> rows = new LinkedHashMap<>();
        rows.put(R.id.layout_login, LoginNewTablet.class);
        rows.put(R.id.layout_search, JobSearchTablet.class);
        rows.put(R.id.layout_recents, RecentsTablet.class);
        rows.put(R.id.layout_favorites, SavedJobsTablet.class);
        rows.put(R.id.layout_alerts, AlertsTablet.class);
        rows.put(R.id.layout_settings, SettingsTablet.class);
        rows.put(R.id.layout_about, AboutTablet.class);
        for (Map.Entry<Integer, Class<? extends Activity>> row : rows.entrySet()) {
            // The previous row click hid the menu, so it is reopened on every pass before the next
            // row is clicked.
            click(home, R.id.layout_menu);
            assertEquals(View.VISIBLE, home.findViewById(R.id.custom_menu).getVisibility());
            click(home, row.getKey());
            assertScreen(row.getValue(), follow(home));
            assertEquals(View.GONE, home.findViewById(R.id.custom_menu).getVisibility());
        }
    }

    @Test
    public void sharingRowSendsTheText() {
        Activity home = launch();
        click(home, R.id.layout_menu);
        click(home, R.id.layout_sharing);
        Intent share = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The menu's share row sends a fixed text that does not depend on any search.
        assertEquals("Look at my search : www.jobsearch.example", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void aboutShowsTheVersionAndTheTips() {
        AboutTablet about = about();
        assertTrue(visibleTexts(about).contains("Version 5.1.1"));
        click(about, R.id.job_seeker);
        // Each tip row is clicked once to expand it; the asserts below then find all three
        // auto-reply texts visible at once.
        for (int row : new int[] { R.id.help_find, R.id.forgot_password, R.id.stop_alerts }) {
            click(about, row);
        }
        assertTrue(visibleTexts(about).contains(about.getString(R.string.SUPPORT_HELPJOB_AUTOREPLY)));
        assertTrue(visibleTexts(about).contains(about.getString(R.string.SUPPORT_FORGOTPASSORD_AUTOREPLY)));
        assertTrue(visibleTexts(about).contains(about.getString(R.string.SUPPORT_STOPALERTS_AUTOREPLY)));
    }

    @Test
    public void contactFormSendsTheMessageToSupport() {
        AboutTablet about = about();
        click(about, R.id.recruiter);
        type(about, R.id.email_recruiter, "carl@example.com");
        type(about, R.id.subject_recruiter, "Posting jobs");
        type(about, R.id.message_recruiter, "How can I post my offers?");
        click(about, R.id.send_recruiter);
        // Sending keeps the user on the About screen, with only a toast confirming it.
        assertScreen(AboutTablet.class, follow(about));
        assertEquals("Your message has been sent.", toastText());
        assertSentToSupport("carl@example.com", "Posting jobs", "How can I post my offers?");
    }

    @Test
    public void contactFormWithABadEmailShowsItsMessage() {
        AboutTablet about = about();
        click(about, R.id.other);
        // An address with no dot in its domain fails validation, so a dialog shows the not-valid
        // message and the backend records no support email.
        type(about, R.id.email_other, "carl@example");
        type(about, R.id.subject_other, "Hello");
        type(about, R.id.message_other, "Hi");
        click(about, R.id.send_other);
        assertEquals(about.getString(R.string.USER_FORGOT_PASSWORD_EMAIL_NOT_VALID), dialogMessage());
        assertTrue(backend.supportEmails().isEmpty());
    }
}
