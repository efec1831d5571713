/*
 * Drives the phone's side menu from the search screen and checks where each row leads. Rows for
 * screens are tapped one after another on the same home activity, so each pass waits for the menu
 * frame to become invisible before the next tap. Rows for other apps must start a view intent with
 * a store address, and the other rows must start nothing. Each check reads the next started intent
 * from Robolectric's shadow of the activity, and that read removes it, so every row sees only what
 * its own tap started.
 */
package com.jalvelia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.jalvelia.android.view.About;
import com.jalvelia.android.view.Alerts;
import com.jalvelia.android.view.JobSearch;
import com.jalvelia.android.view.Login;
import com.jalvelia.android.view.Recents;
import com.jalvelia.android.view.SavedJobsView;
import com.jalvelia.android.view.Settings;

import org.junit.Test;

import java.util.LinkedHashMap;
import java.util.Map;

/** The phone's side menu: its rows open their screens, the store links and the sharing text. */
public class MenuTest extends AppTestCase {

    /**
     * Waits until the menu frame's visibility is exactly INVISIBLE; a frame set to GONE would
     * never end the wait.
     */
    static void waitForTheMenuToClose(Activity activity) {
        waitUntil("the menu closed", () -> activity.findViewById(R.id.menuFrame).getVisibility() == View.INVISIBLE);
    }

    @Test
    public void eachRowOpensItsScreen() {
        Activity home = assertScreen(JobSearch.class, launch());
        // LinkedHashMap keeps the rows in insertion order, so the sign-in row is tapped first and
        // About last; a HashMap would tap them in no fixed order.
        Map<Integer, Class<? extends Activity>> rows = new LinkedHashMap<>();
        rows.put(R.id.menuSignIn, Login.class);
        rows.put(R.id.menuRecentSearch, Recents.class);
        rows.put(R.id.menuSavedAds, SavedJobsView.class);
        rows.put(R.id.menuAlerts, Alerts.class);
        rows.put(R.id.menuSettings, Settings.class);
        rows.put(R.id.menuAbout, About.class);
        for (Map.Entry<Integer, Class<? extends Activity>> row : rows.entrySet()) {
            tapMenuRow(home, row.getKey());
            // The opened screen is checked but left open, so home stays the activity that taps
            // every row.
            assertScreen(row.getValue(), follow(home));
            // The menu must be closed again before the next row is tapped on home.
            waitForTheMenuToClose(home);
        }
        // The search row belongs to the screen home already shows, so its way back to JobSearch is
        // tested from About; on home that row only closes the menu, as the last test checks.
        Activity about = open(new Intent(home, About.class));
        tapMenuRow(about, R.id.menuSearch);
        assertScreen(JobSearch.class, follow(about));
    }

    @Test
    public void aRowOpensItsScreenAgainAfterTheUserComesBack() {
        Activity home = assertScreen(JobSearch.class, launch());
        // Two passes: the second shows the row still opens About after the first About was
        // finished and the menu had closed.
        for (int visit = 0; visit < 2; visit++) {
            tapMenuRow(home, R.id.menuAbout);
            assertScreen(About.class, follow(home)).finish();
            waitForTheMenuToClose(home);
        }
    }

    @Test
    public void storeRowsOpenTheStoreAndTheOthersCloseTheMenu() {
        Activity home = launch();
        Map<Integer, String> stores = new LinkedHashMap<>();
        stores.put(R.id.menuEveryCar, "market://details?id=com.everycar.android");
        stores.put(R.id.menuDateMe, "market://details?id=com.dateme.android");
        stores.put(R.id.menuMeetMe, "market://details?id=com.meetme.android.activities");
        for (Map.Entry<Integer, String> store : stores.entrySet()) {
            tapMenuRow(home, store.getKey());
            // getNextStartedActivity returns and removes the oldest started intent, so each pass
            // sees only the intent of the row it tapped.
            Intent view = shadowOf(home).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(store.getValue(), view.getDataString());
            // Unlike the rows in the loop below, a store row leaves the menu open, so the test
            // closes it with the left button before it waits.
            click(home, R.id.leftButton);
            waitForTheMenuToClose(home);
        }
        for (int row : new int[] { R.id.menuEveryHouse, R.id.menuEveryCourse }) {
            tapMenuRow(home, row);
            waitForTheMenuToClose(home);
            // Null here means the row started nothing; the store intents were already taken off
            // the queue by the loop above.
            assertNull(shadowOf(home).getNextStartedActivity());
        }
    }

    @Test
    public void sharingRowSendsTheAppsText() {
        Activity home = launch();
        tapMenuRow(home, R.id.menuSharing);
        // EXTRA_TEXT must equal the whole sentence, including the space before the exclamation
        // marks and before the colon.
        Intent share = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertEquals("Hey, look at this app !!! : www.jobsearch.example", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void tappingTheRowOfTheScreenShownOnlyClosesTheMenu() {
        Activity home = assertScreen(JobSearch.class, launch());
        tapMenuRow(home, R.id.menuSearch);
        waitForTheMenuToClose(home);
        // Tapping the search row on the search screen itself must only close the menu, so no
        // intent is queued.
        assertNull(shadowOf(home).getNextStartedActivity());
    }
}
