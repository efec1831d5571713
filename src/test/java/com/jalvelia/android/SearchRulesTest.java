package com.jalvelia.android;

import static com.jalvelia.android.SearchTest.clickRow;
import static com.jalvelia.android.SearchTest.text;
import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.jalvelia.android.view.ConnectionProblem;
import com.jalvelia.android.view.JobResults;
import com.jalvelia.android.view.JobSearch;
import com.jalvelia.android.view.Suggestions;
import com.jalvelia.android.view.tablet.ConnectionProblemTablet;
import com.jalvelia.android.view.tablet.JobSearchTablet;
import com.jalvelia.android.view.tablet.SuggestionsTablet;

import org.junit.Test;
import org.robolectric.annotation.Config;

/** The rules and error paths the search jobs rest on. */
public class SearchRulesTest extends AppTestCase {

    @Test
    public void anEmptyLocationSearchesTheUsersCountry() {
        Activity results = SearchTest.results("nurse", "");
        assertEquals("United States", text(results, R.id.results_number));
        assertEquals("2 jobs", SearchTest.count(results));
    }

    @Test
    public void withoutNetworkTheResultsAndBrowseScreensOpenTheConnectionProblemScreen() {
        Activity results = SearchTest.results("nurse", "United States");
        Activity search = assertScreen(JobSearch.class, launch());
        click(search, R.id.suggestions_where);
        Activity browse = assertScreen(Suggestions.class, follow(search));
        backend.stop();
        click(results, R.id.action_sort_layout);
        click(results, R.id.order_by_date);
        assertScreen(ConnectionProblem.class, follow(results));
        clickRow(browse, R.id.list_locations, 0);
        assertScreen(ConnectionProblem.class, follow(browse));
    }

    @Test
    @Config(qualifiers = "large")
    public void withoutNetworkTheTabletResultsAndBrowseScreensOpenTheConnectionProblemScreen() {
        Activity results = SearchTabletTest.results("nurse", "United States");
        Activity search = assertScreen(JobSearchTablet.class, launch());
        click(search, R.id.suggestions_where);
        Activity browse = assertScreen(SuggestionsTablet.class, follow(search));
        backend.stop();
        click(results, R.id.action_sort_layout);
        click(results, R.id.order_by_date);
        assertScreen(ConnectionProblemTablet.class, follow(results));
        clickRow(browse, R.id.list_locations, 0);
        assertScreen(ConnectionProblemTablet.class, follow(browse));
    }
}
