package com.jalvelia.android;

import static com.jalvelia.android.SearchTest.backTo;
import static com.jalvelia.android.SearchTest.choose;
import static com.jalvelia.android.SearchTest.clickRow;
import static com.jalvelia.android.SearchTest.count;
import static com.jalvelia.android.SearchTest.enter;
import static com.jalvelia.android.SearchTest.firstJob;
import static com.jalvelia.android.SearchTest.message;
import static com.jalvelia.android.SearchTest.press;
import static com.jalvelia.android.SearchTest.recents;
import static com.jalvelia.android.SearchTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.jalvelia.android.view.tablet.ConnectionProblemTablet;
import com.jalvelia.android.view.tablet.JobFiltersTablet;
import com.jalvelia.android.view.tablet.JobResultsTablet;
import com.jalvelia.android.view.tablet.JobSearchTablet;
import com.jalvelia.android.view.tablet.RecentsTablet;
import com.jalvelia.android.view.tablet.SuggestedLocationsTablet;
import com.jalvelia.android.view.tablet.SuggestionsTablet;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The search jobs on a tablet: the same jobs as SearchTest, through the tablet screens. */
@Config(qualifiers = "large")
public class SearchTabletTest extends AppTestCase {

    static Activity search(String what, String where) {
        Activity search = assertScreen(JobSearchTablet.class, launch());
        type(search, R.id.what, what);
        type(search, R.id.where, where);
        click(search, R.id.button_search);
        return search;
    }

    static Activity results(String what, String where) {
        return shown(assertScreen(JobResultsTablet.class, follow(search(what, where))));
    }

    static Activity shown(Activity results) {
        waitUntil("results", () -> !count(results).isEmpty());
        return results;
    }

    @Test
    public void searchListsTheMatchingJobsWithTheirCountAndStoresTheSearch() {
        Activity search = assertScreen(JobSearchTablet.class, launch());
        type(search, R.id.what, "developer");
        type(search, R.id.where, "New York");
        enter(search, R.id.where);
        Activity results = shown(assertScreen(JobResultsTablet.class, follow(search)));
        assertEquals("2 jobs", count(results));
        assertEquals("New York, NY, United States", text(results, R.id.header_where));
        assertTrue(visibleTexts(results).containsAll(List.of("Senior Java Developer", "Software Developer Intern")));
        assertEquals("developer", recents(results).get(0).getSearch_text());
    }

    @Test
    public void noResultsOffersToResetTheSearch() {
        Activity search = search("astronaut", "New York");
        assertEquals("No job matches your search. Edit it, or reset the filters?", message());
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("", text(search, R.id.what));
    }

    @Test
    public void anAmbiguousLocationOffersItsPlacesAndTheChosenOneIsSearched() {
        Activity search = search("", "Springfield");
        Activity places = assertScreen(SuggestedLocationsTablet.class, follow(search));
        assertTrue(visibleTexts(places).containsAll(List.of("Springfield, IL, United States", "Springfield, MA, United States")));
        clickRow(places, R.id.list_locations, 1);
        backTo(places, search);
        assertEquals("Springfield, MA, United States", text(search, R.id.where));
        click(search, R.id.button_search);
        Activity results = assertScreen(JobResultsTablet.class, follow(search));
        waitUntil("results", () -> count(results).equals("3 jobs"));
    }

    @Test
    public void anUnknownLocationAsksForALocation() {
        search("developer", "Atlantis");
        waitUntil("a message", () -> ShadowToast.getLatestToast() != null);
        assertEquals("Please enter a location.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutNetworkTheConnectionProblemScreenOpens() {
        Activity search = assertScreen(JobSearchTablet.class, launch());
        backend.stop();
        click(search, R.id.button_search);
        assertScreen(ConnectionProblemTablet.class, follow(search));
    }

    @Test
    public void browsingLocationsDrillsDownFromTheCountryToAPlace() {
        Activity search = assertScreen(JobSearchTablet.class, launch());
        click(search, R.id.suggestions_where);
        Activity browse = assertScreen(SuggestionsTablet.class, follow(search));
        assertEquals("United States", text(browse, R.id.model_all));
        assertTrue(visibleTexts(browse).containsAll(List.of("New York", "San Francisco", "Chicago")));
        clickRow(browse, R.id.list_locations, 0);
        waitUntil("the place chosen", browse::isFinishing);
        backTo(browse, search);
        assertEquals("New York, NY, United States", text(search, R.id.where));
    }

    @Test
    public void locateMeFillsInTheNearestPlace() {
        Activity search = assertScreen(JobSearchTablet.class, launch());
        LocationManager locations = (LocationManager) search.getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(48.86);
        here.setLongitude(2.35);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        click(search, R.id.locate_layout);
        waitUntil("the place", () -> text(search, R.id.where).equals("Paris"));
    }

    @Test
    public void theNextPageLoadsAsTheListNearsItsEnd() {
        Activity results = results("", "United States");
        assertEquals("19 jobs", count(results));
        ListView list = (ListView) results.findViewById(R.id.listResults);
        waitUntil("the last job", () -> {
            list.setSelection(list.getCount() - 1);
            return visibleTexts(results).contains("Seasonal Waiter");
        });
    }

    @Test
    public void sortingReRunsTheSearchInThatOrder() {
        Activity results = results("engineer", "United States");
        assertEquals("Civil Engineer", firstJob(results));
        click(results, R.id.action_sort_layout);
        click(results, R.id.order_by_salary);
        waitUntil("by salary", () -> firstJob(results).equals("Backend Developer (contract)"));
        click(results, R.id.action_sort_layout);
        click(results, R.id.order_by_date);
        waitUntil("by date", () -> firstJob(results).equals("Senior Java Developer"));
        click(results, R.id.action_sort_layout);
        click(results, R.id.order_by_relevance);
        waitUntil("by relevance", () -> firstJob(results).equals("Civil Engineer"));
    }

    @Test
    public void filtersReRunTheSearchAndDoneShowsTheFilteredResults() {
        Activity results = results("developer", "United States");
        click(results, R.id.header_advanced_search_layout);
        Activity filters = assertScreen(JobFiltersTablet.class, follow(results));
        waitUntil("the count", () -> text(filters, R.id.activityTitle).equals("Advanced search | 5 Jobs"));
        click(filters, R.id.filters_contract_period_layout);
        choose(2);
        waitUntil("the full-time count", () -> text(filters, R.id.activityTitle).equals("Advanced search | 4 Jobs"));
        click(filters, R.id.filters_contract_type_layout);
        choose(2);
        waitUntil("the contract count", () -> text(filters, R.id.activityTitle).equals("Advanced search | 1 Job"));
        click(filters, R.id.button_search);
        Activity filtered = assertScreen(JobResultsTablet.class, follow(filters));
        assertEquals("1 job", count(filtered));
        assertEquals("Backend Developer (contract)", firstJob(filtered));
    }

    @Test
    public void recentSearchesAreListedReRunAndCleared() {
        results("nurse", "United States");
        Activity search = assertScreen(JobSearchTablet.class, launch());
        waitUntil("the recent row", () -> visibleTexts(search).contains("nurse, United States"));
        ((ViewGroup) search.findViewById(R.id.recent_searches)).getChildAt(0).performClick();
        Activity again = assertScreen(JobResultsTablet.class, follow(search));
        waitUntil("results", () -> visibleTexts(again).contains("Night Nurse"));

        click(search, R.id.layout_menu);
        click(search, R.id.layout_recents);
        Activity recents = assertScreen(RecentsTablet.class, follow(search));
        assertTrue(visibleTexts(recents).contains("nurse, United States"));
        clickRow(recents, R.id.listRecents, 0);
        Activity rerun = assertScreen(JobResultsTablet.class, follow(recents));
        waitUntil("results", () -> visibleTexts(rerun).contains("Night Nurse"));
        click(recents, R.id.recents_clear);
        press(DialogInterface.BUTTON_POSITIVE);
        assertNull(recents(recents));
        assertEquals(View.VISIBLE, recents.findViewById(R.id.noRecentsLayout).getVisibility());
    }
}
