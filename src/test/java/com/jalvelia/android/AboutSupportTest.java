/*
 * Drives the About and Support screens through the AppTestCase helpers: each path starts from a
 * fresh launch, clicks through and checks which activity came up. support() builds on about(), and
 * sendContactForm on support(), so each test reuses the navigation rather than repeating it. The
 * contact tests read the outcome from the toast, the dialog message and what the backend recorded.
 */
package com.jalvelia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.jalvelia.android.view.About;
import com.jalvelia.android.view.SendEmail;
import com.jalvelia.android.view.Support;
import com.jalvelia.android.view.SupportTip;

import org.junit.Test;

/** About shows the version; Support answers with its tips or sends a message to support. */
public class AboutSupportTest extends AppTestCase {

    static Activity about() {
        return assertScreen(About.class, openFromMenu(launch(), R.id.menuAbout));
    }

    static Activity support() {
        Activity about = about();
        click(about, R.id.support_layout);
        return assertScreen(Support.class, follow(about));
    }

    /** Opens a contact row of Support, fills in its form and sends it; returns the form. */
    static Activity sendContactForm(Activity support, int row, String email, String subject, String message) {
        click(support, row);
        Activity send = assertScreen(SendEmail.class, follow(support));
        type(send, R.id.email, email);
        type(send, R.id.title, subject);
        type(send, R.id.textContent, message);
        click(send, R.id.button_send);
        return send;
    }

    @Test
    public void aboutShowsTheVersion() {
        Activity about = about();
        // Exact match, so any change to the version number or its wording fails here.
        assertEquals("Version 5.1.1", text(about, R.id.version));
    }

    @Test
    public void supportTipsAnswerHelpPasswordAndStoppingAlerts() {
        Activity support = support();
        click(support, R.id.job_seeker);
        // rows and titles are parallel arrays: the tip opened by rows[i] must carry titles[i].
        int[] rows = { R.id.help_find, R.id.forgot_password, R.id.stop_alerts };
        String[] titles = { "How do I find a job?", "I forgot my password", "How do I stop the alerts?" };
        // Each round clicks on the same Support activity and follows to the tip that click opened.
        for (int i = 0; i < rows.length; i++) {
            click(support, rows[i]);
            Activity tip = assertScreen(SupportTip.class, follow(support));
            assertEquals(titles[i], text(tip, R.id.tipTitle));
        }
    }

    @Test
    public void contactSendsTheMessageToSupport() {
        Activity send = sendContactForm(support(), R.id.recruiter, "carl@example.com", "Posting jobs", "How can I post my offers?");
        // The form finishing marks the end of the send; only then are the toast and the backend
        // read.
        waitUntil("the message sent", send::isFinishing);
        assertEquals("Your message has been sent.", toastText());
        assertSentToSupport("carl@example.com", "Posting jobs", "How can I post my offers?");
    }

    @Test
    public void contactWithABadEmailOrAMissingEntryShowsItsMessage() {
        // An address with no dot after the @ must be refused with the invalid-email message.
        Activity send = sendContactForm(support(), R.id.other, "carl@example", "Hello", "Hi");
        assertEquals(send.getString(R.string.USER_FORGOT_PASSWORD_EMAIL_NOT_VALID), dialogMessage());
        type(send, R.id.email, "carl@example.com");
        // With the e-mail now valid, the empty subject must give the missing-entry message
        // instead.
        type(send, R.id.title, "");
        click(send, R.id.button_send);
        assertEquals(send.getString(R.string.USER_SIGNIN_ERROR_MISSING_ENTRY), dialogMessage());
        // Neither refused attempt may reach the backend.
        assertTrue(backend.supportEmails().isEmpty());
    }
}
