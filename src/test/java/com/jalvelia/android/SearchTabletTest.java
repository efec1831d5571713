/*
 * Runs the phone search checks again under the large qualifier, where launch opens JobSearchTablet
 * and the follow-up screens are tablet activities. Some ids differ from the phone: the result
 * list, the results header, the filters' title and search button, and the recents list and clear
 * button. Most tests type or browse a location on the search screen and assert what the next
 * tablet screen shows; counts are read as text such as "2 jobs", and waited for where loading ends
 * after the click. Sorting is shared with SearchTest through assertSortingReRunsTheSearch.
 */
package com.jalvelia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Context;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;

import com.jalvelia.android.view.tablet.ConnectionProblemTablet;
import com.jalvelia.android.view.tablet.JobFiltersTablet;
import com.jalvelia.android.view.tablet.JobResultsTablet;
import com.jalvelia.android.view.tablet.JobSearchTablet;
import com.jalvelia.android.view.tablet.RecentsTablet;
import com.jalvelia.android.view.tablet.SuggestedLocationsTablet;
import com.jalvelia.android.view.tablet.SuggestionsTablet;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.List;

/** The search jobs on a tablet: the same jobs as SearchTest, through the tablet screens. */
@Config(qualifiers = "large")
public class SearchTabletTest extends AppTestCase {

    @Test
    public void searchListsTheMatchingJobsWithTheirCountAndStoresTheSearch() {
        Activity search = assertScreen(JobSearchTablet.class, launch());
        type(search, R.id.what, "developer");
        type(search, R.id.where, "New York");
        enter(search, R.id.where);
        // waitForResults lets the list load before the count and titles are read; the first recent
        // search then holds the typed keyword.
        Activity results = waitForResults(assertScreen(JobResultsTablet.class, follow(search)));
        assertEquals("2 jobs", count(results));
        assertEquals("New York, NY, United States", text(results, R.id.header_where));
        assertTrue(visibleTexts(results).containsAll(List.of("Senior Java Developer", "Software Developer Intern")));
        assertEquals("developer", recentSearches(results).get(0).getSearch_text());
    }

    @Test
    public void theSearchScreenListensForItsPositionOnlyWhileShown() {
        // The location listeners are read from the shadow LocationManager: present while the
        // screen is resumed, gone after onPause and back after onResume, all driven on the same
        // activity through Instrumentation.
        Activity search = assertScreen(JobSearchTablet.class, launch());
        LocationManager locations = (LocationManager) search.getSystemService(Context.LOCATION_SERVICE);
        assertFalse(shadowOf(locations).getLocationUpdateListeners().isEmpty());
        new Instrumentation().callActivityOnPause(search);
        assertTrue(shadowOf(locations).getLocationUpdateListeners().isEmpty());
        new Instrumentation().callActivityOnResume(search);
        assertFalse(shadowOf(locations).getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void noResultsOffersToResetTheSearch() {
        Activity search = assertScreen(JobSearchTablet.class, launch());
        searchFrom(search, "astronaut", "New York");
        confirm("No job matches your search. Edit it, or reset the filters?");
        // Confirming the reset empties the keyword field; only the keyword is checked here.
        assertEquals("", text(search, R.id.what));
    }

    @Test
    public void anAmbiguousLocationOffersItsPlacesAndTheChosenOneIsSearched() {
        Activity search = assertScreen(JobSearchTablet.class, launch());
        searchFrom(search, "", "Springfield");
        Activity places = assertScreen(SuggestedLocationsTablet.class, follow(search));
        assertTrue(visibleTexts(places).containsAll(List.of("Springfield, IL, United States", "Springfield, MA, United States")));
        // Choosing a place returns to the search screen with the place filled in; the search runs
        // only when the button is tapped.
        chooseAndGoBack(places, R.id.list_locations, "Springfield, MA, United States", search);
        assertEquals("Springfield, MA, United States", text(search, R.id.where));
        click(search, R.id.button_search);
        Activity results = assertScreen(JobResultsTablet.class, follow(search));
        // The count is polled because the three jobs arrive after the results screen opens.
        waitUntil("results", () -> count(results).equals("3 jobs"));
    }

    @Test
    public void anUnknownLocationAsksForALocation() {
        searchFrom(assertScreen(JobSearchTablet.class, launch()), "developer", "Atlantis");
        // No place matches Atlantis, so no screen opens and only a toast asks for a location.
        assertEquals("Please enter a location.", toastText());
    }

    @Test
    public void withoutNetworkTheConnectionProblemScreenOpens() {
        Activity search = assertScreen(JobSearchTablet.class, launch());
        // The backend is stopped before the tap, so the search's request fails and the problem
        // screen opens.
        backend.stop();
        click(search, R.id.button_search);
        assertScreen(ConnectionProblemTablet.class, follow(search));
    }

    @Test
    public void browsingLocationsDrillsDownFromTheCountryToAPlace() {
        Activity search = assertScreen(JobSearchTablet.class, launch());
        click(search, R.id.suggestions_where);
        Activity browse = assertScreen(SuggestionsTablet.class, follow(search));
        // The browser opens at country level, with United States as the whole-country row above
        // its cities.
        assertEquals("United States", text(browse, R.id.model_all));
        assertTrue(visibleTexts(browse).containsAll(List.of("New York", "San Francisco", "Chicago")));
        chooseAndGoBack(browse, R.id.list_locations, "New York", search);
        assertEquals("New York, NY, United States", text(search, R.id.where));
    }

    @Test
    public void locateMeFillsInTheNearestPlace() {
        Activity search = assertScreen(JobSearchTablet.class, launch());
        // The position is set to 48.86, 2.35 and the where field must become "Paris"; the lookup
        // ends after the call, hence the wait.
        locateAt(search, 48.86, 2.35);
        waitUntil("the place", () -> text(search, R.id.where).equals("Paris"));
    }

    @Test
    public void theNextPageLoadsAsTheListNearsItsEnd() {
        Activity results = results(launch(), "de", "United States");
        // "de" finds 11 jobs, so scrolling listResults has to load further pages until Seasonal
        // Waiter shows.
        assertEquals("11 jobs", count(results));
        scrollUntilShown(results, results.findViewById(R.id.listResults), "Seasonal Waiter");
    }

    @Test
    public void sortingReRunsTheSearchInThatOrder() {
        assertSortingReRunsTheSearch();
    }

    @Test
    public void filtersReRunTheSearchAndDoneShowsTheFilteredResults() {
        Activity results = results(launch(), "developer", "United States");
        // On the tablet the filters open from the header's advanced search layout, and their title
        // holds both the label and the live count.
        click(results, R.id.header_advanced_search_layout);
        Activity filters = assertScreen(JobFiltersTablet.class, follow(results));
        waitUntil("the count", () -> text(filters, R.id.activityTitle).equals("Advanced search | 5 Jobs"));
        click(filters, R.id.filters_contract_period_layout);
        // Each choice recounts: 5 developer jobs drop to 4 after the contract period, then to 1
        // after the contract type.
        choose(2);
        waitUntil("the full-time count", () -> text(filters, R.id.activityTitle).equals("Advanced search | 4 Jobs"));
        click(filters, R.id.filters_contract_type_layout);
        choose(2);
        waitUntil("the contract count", () -> text(filters, R.id.activityTitle).equals("Advanced search | 1 Job"));
        // The tablet filters confirm with button_search, where the phone uses button_view.
        click(filters, R.id.button_search);
        Activity filtered = assertScreen(JobResultsTablet.class, follow(filters));
        assertEquals("1 job", count(filtered));
        assertEquals("Backend Developer (contract)", firstJob(filtered));
    }

    @Test
    public void recentSearchesAreListedReRunAndCleared() {
        results(launch(), "nurse", "United States");
        Activity search = assertScreen(JobSearchTablet.class, launch());
        // On the tablet a recent search shows as one joined line, "nurse, United States", where
        // the phone shows keyword and place as separate texts.
        waitUntil("the recent row", () -> visibleTexts(search).contains("nurse, United States"));
        ((ViewGroup) search.findViewById(R.id.recent_searches)).getChildAt(0).performClick();
        Activity again = assertScreen(JobResultsTablet.class, follow(search));
        waitUntil("results", () -> visibleTexts(again).contains("Night Nurse"));

        Activity recents = assertScreen(RecentsTablet.class, openFromTabletMenu(search, R.id.layout_recents));
        assertTrue(visibleTexts(recents).contains("nurse, United States"));
        clickRow(recents.findViewById(R.id.listRecents), "nurse, United States");
        Activity rerun = assertScreen(JobResultsTablet.class, follow(recents));
        waitUntil("results", () -> visibleTexts(rerun).contains("Night Nurse"));
        // Clearing needs the dialog's positive answer; afterwards recentSearches gives null, not
        // an empty list, and the empty block is visible.
        click(recents, R.id.recents_clear);
        pressPositiveButton();
        assertNull(recentSearches(recents));
        assertEquals(View.VISIBLE, recents.findViewById(R.id.noRecentsLayout).getVisibility());
    }
}
