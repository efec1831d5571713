package com.jalvelia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.jalvelia.android.view.About;
import com.jalvelia.android.view.SendEmail;
import com.jalvelia.android.view.Support;
import com.jalvelia.android.view.SupportTip;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/** About shows the version; Support answers with its tips or sends a message to support. */
public class AboutSupportTest extends AppTestCase {

    static Activity about() {
        Activity home = launch();
        MenuTest.tapMenuRow(home, R.id.menuAbout);
        return assertScreen(About.class, follow(home));
    }

    static Activity support() {
        Activity about = about();
        click(about, R.id.support_layout);
        return assertScreen(Support.class, follow(about));
    }

    @Test
    public void aboutShowsTheVersion() {
        Activity about = about();
        assertEquals("Version 5.1.1", ((TextView) about.findViewById(R.id.version)).getText().toString());
    }

    @Test
    public void supportTipsAnswerHelpPasswordAndStoppingAlerts() {
        Activity support = support();
        click(support, R.id.job_seeker);
        int[] rows = { R.id.help_find, R.id.forgot_password, R.id.stop_alerts };
        String[] titles = { "How do I find a job?", "I forgot my password", "How do I stop the alerts?" };
        for (int i = 0; i < rows.length; i++) {
            click(support, rows[i]);
            Activity tip = assertScreen(SupportTip.class, follow(support));
            assertEquals(titles[i], ((TextView) tip.findViewById(R.id.tipTitle)).getText().toString());
        }
    }

    @Test
    public void contactSendsTheMessageToSupport() {
        Activity support = support();
        click(support, R.id.recruiter);
        Activity send = assertScreen(SendEmail.class, follow(support));
        type(send, R.id.email, "carl@example.com");
        type(send, R.id.title, "Posting jobs");
        type(send, R.id.textContent, "How can I post my offers?");
        click(send, R.id.button_send);
        waitUntil("the message sent", send::isFinishing);
        assertEquals("Your message has been sent.", ShadowToast.getTextOfLatestToast());
        Map<String, String> mail = backend.supportEmails().get(0);
        assertEquals("carl@example.com", mail.get("email"));
        assertEquals("Posting jobs", mail.get("subject"));
        assertEquals("How can I post my offers?", mail.get("message"));
    }

    @Test
    public void contactWithABadEmailOrAMissingEntryShowsItsMessage() {
        Activity support = support();
        click(support, R.id.other);
        Activity send = assertScreen(SendEmail.class, follow(support));
        type(send, R.id.email, "carl@example");
        type(send, R.id.title, "Hello");
        type(send, R.id.textContent, "Hi");
        click(send, R.id.button_send);
        assertEquals(send.getString(R.string.USER_FORGOT_PASSWORD_EMAIL_NOT_VALID), dialogMessage());
        type(send, R.id.email, "carl@example.com");
        type(send, R.id.title, "");
        click(send, R.id.button_send);
        assertEquals(send.getString(R.string.USER_SIGNIN_ERROR_MISSING_ENTRY), dialogMessage());
        assertTrue(backend.supportEmails().isEmpty());
    }
}
