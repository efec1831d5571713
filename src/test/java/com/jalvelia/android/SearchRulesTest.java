/*
 * Checks search rules shared by the phone and tablet screens: an empty location, results opened
 * with nothing to show, and the network lost on screens already open. The network case is one
 * private method run twice, once with the phone classes and once under the large qualifier with
 * the tablet classes, so both layouts walk the same steps with the same view ids.
 */
package com.jalvelia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.jalvelia.android.view.ConnectionProblem;
import com.jalvelia.android.view.JobResults;
import com.jalvelia.android.view.JobSearch;
import com.jalvelia.android.view.Suggestions;
import com.jalvelia.android.view.tablet.ConnectionProblemTablet;
import com.jalvelia.android.view.tablet.JobSearchTablet;
import com.jalvelia.android.view.tablet.SuggestionsTablet;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

/** The rules and error paths the search jobs rest on. */
public class SearchRulesTest extends AppTestCase {

    @Test
    public void anEmptyLocationSearchesTheUsersCountry() {
        // An empty location falls back to the country: the header reads United States and the
        // search still finds two jobs.
        Activity results = results(launch(), "nurse", "");
        assertEquals("United States", text(results, R.id.results_number));
        assertEquals("2 jobs", count(results));
    }

    @Test
    public void resultsOpenedWithNoSearchAndNoRecentSearchCloseAtOnce() {
        // home is launched only to give the Intent a context; the Intent carries no search, and
        // nothing has been searched yet.
        Activity home = launch();
        // The system calls no other step after a finish in onCreate, so only create runs.
        assertTrue(Robolectric.buildActivity(JobResults.class, new Intent(home, JobResults.class)).create().get().isFinishing());
    }

    @Test
    public void withoutNetworkTheResultsAndBrowseScreensOpenTheConnectionProblemScreen() {
        assertResultsAndBrowseOpenTheConnectionProblemScreen(JobSearch.class, Suggestions.class, ConnectionProblem.class);
    }

    @Test
    @Config(qualifiers = "large")
    public void withoutNetworkTheTabletResultsAndBrowseScreensOpenTheConnectionProblemScreen() {
        assertResultsAndBrowseOpenTheConnectionProblemScreen(JobSearchTablet.class, SuggestionsTablet.class, ConnectionProblemTablet.class);
    }

    /** Opens results and the place browser, then stops the backend: sorting, and a browsed place, open the problem screen. */
    private void assertResultsAndBrowseOpenTheConnectionProblemScreen(Class<? extends Activity> searchScreen,
            Class<? extends Activity> browseScreen, Class<? extends Activity> problemScreen) {
        // Both screens are opened while the backend still answers, so only their later actions
        // meet the lost network.
        Activity results = results(launch(), "nurse", "United States");
        Activity search = assertScreen(searchScreen, launch());
        click(search, R.id.suggestions_where);
        Activity browse = assertScreen(browseScreen, follow(search));
        backend.stop();
        // Sorting by date runs the search again, which now fails and opens the problem screen from
        // results.
        click(results, R.id.action_sort_layout);
        click(results, R.id.order_by_date);
        assertScreen(problemScreen, follow(results));
        // The browse screen was opened before the stop, so choosing a place is its first request
        // after it.
        clickRow(browse.findViewById(R.id.list_locations), "New York");
        assertScreen(problemScreen, follow(browse));
    }
}
