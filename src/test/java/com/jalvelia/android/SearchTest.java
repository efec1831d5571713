/*
 * Each test launches the phone app, starts from JobSearch or from a results screen built with
 * results, and asserts what the next screen shows through its visible texts, counts and field
 * values. Screen changes are checked with assertScreen on what follow returns, and the returned
 * activity is the one the next steps act on. Where the content arrives after a screen opens, the
 * checks poll with waitUntil instead of reading once.
 */
package com.jalvelia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.jalvelia.android.view.ConnectionProblem;
import com.jalvelia.android.view.JobFilters;
import com.jalvelia.android.view.JobResults;
import com.jalvelia.android.view.JobSearch;
import com.jalvelia.android.view.Recents;
import com.jalvelia.android.view.SuggestedLocations;
import com.jalvelia.android.view.Suggestions;

import org.junit.Test;

import java.util.List;

/**
 * The search jobs on a phone, from JobSearch against the stand-in backend: search and its other
 * outcomes, browse, locate me, paging and sorting the results, filters and recent searches.
 */
public class SearchTest extends AppTestCase {

    @Test
    public void searchListsTheMatchingJobsWithTheirCountAndStoresTheSearch() {
        Activity search = assertScreen(JobSearch.class, launch());
        type(search, R.id.what, "developer");
        type(search, R.id.where, "New York");
        enter(search, R.id.where);
        // waitForResults holds until the list has loaded; the title shows the keyword capitalised,
        // while the stored recent search keeps the keyword as typed and the full place line.
        Activity results = waitForResults(assertScreen(JobResults.class, follow(search)));
        assertEquals("Developer", text(results, android.R.id.title));
        assertEquals("2 jobs", count(results));
        assertTrue(visibleTexts(results).containsAll(List.of("Senior Java Developer", "Software Developer Intern")));
        assertEquals("developer", recentSearches(results).get(0).getSearch_text());
        assertEquals("New York, NY, United States", recentSearches(results).get(0).getLocation_text());
    }

    @Test
    public void noResultsOffersToResetTheSearch() {
        Activity search = assertScreen(JobSearch.class, launch());
        searchFrom(search, "astronaut", "New York");
        // Confirming the dialog resets the search, so both the keyword and the location fields end
        // empty.
        confirm("No job matches your search. Edit it, or reset the filters?");
        assertEquals("", text(search, R.id.what));
        assertEquals("", text(search, R.id.where));
    }

    @Test
    public void anAmbiguousLocationOffersItsPlacesAndTheChosenOneIsSearched() {
        Activity search = assertScreen(JobSearch.class, launch());
        // An empty keyword is accepted; the ambiguous place alone opens the place chooser.
        searchFrom(search, "", "Springfield");
        Activity places = assertScreen(SuggestedLocations.class, follow(search));
        assertTrue(visibleTexts(places).containsAll(List.of("Springfield, IL, United States", "Springfield, MA, United States")));
        chooseAndGoBack(places, R.id.list_locations, "Springfield, MA, United States", search);
        assertEquals("Springfield, MA, United States", text(search, R.id.where));
        click(search, R.id.button_search);
        Activity results = assertScreen(JobResults.class, follow(search));
        // The wait is on a job title, and the count is read only once that title is shown.
        waitUntil("results", () -> visibleTexts(results).contains("Key Account Manager"));
        assertEquals("3 jobs", count(results));
    }

    @Test
    public void anUnknownLocationAsksForALocation() {
        searchFrom(assertScreen(JobSearch.class, launch()), "developer", "Atlantis");
        assertEquals("Please enter a location.", toastText());
    }

    @Test
    public void withoutNetworkTheConnectionProblemScreenOpens() {
        Activity search = assertScreen(JobSearch.class, launch());
        // A keyword is typed so the tap starts a search; with the backend stopped that request
        // fails and the problem screen opens.
        type(search, R.id.what, "developer");
        backend.stop();
        click(search, R.id.button_search);
        assertScreen(ConnectionProblem.class, follow(search));
    }

    @Test
    public void browsingLocationsDrillsDownFromTheCountryToAPlace() {
        Activity search = assertScreen(JobSearch.class, launch());
        click(search, R.id.suggestions_where);
        Activity browse = assertScreen(Suggestions.class, follow(search));
        assertEquals("United States", text(browse, R.id.model_all));
        assertTrue(visibleTexts(browse).containsAll(List.of("New York", "San Francisco", "Chicago")));
        chooseAndGoBack(browse, R.id.list_locations, "New York", search);
        assertEquals("New York, NY, United States", text(search, R.id.where));
    }

    @Test
    public void browsingKeywordsDrillsDownThroughTheCategories() {
        // Keyword browsing is reached through the filters of a Chicago search, and the same
        // list_locations view holds the categories.
        Activity results = results(launch(), "", "Chicago");
        click(results, R.id.rightButton_filter);
        Activity filters = assertScreen(JobFilters.class, follow(results));
        click(filters, R.id.suggestions_what);
        Activity browse = assertScreen(Suggestions.class, follow(filters));
        assertTrue(visibleTexts(browse).containsAll(List.of("Engineering", "Hospitality", "Sales")));
        clickRow(browse.findViewById(R.id.list_locations), "Engineering");
        // Tapping a category fills the same browser with its subcategories, hence the wait before
        // one is chosen.
        waitUntil("the subcategories", () -> visibleTexts(browse).contains("Software developer"));
        chooseAndGoBack(browse, R.id.list_locations, "Software developer", filters);
        assertEquals("Software developer", text(filters, R.id.what));
    }

    @Test
    public void locateMeFillsInTheNearestPlace() {
        Activity search = assertScreen(JobSearch.class, launch());
        // From 51.51, -0.13 the where field must become "London", which happens after the call
        // returns.
        locateAt(search, 51.51, -0.13);
        waitUntil("the place", () -> text(search, R.id.where).equals("London"));
    }

    @Test
    public void theNextPageLoadsAsTheListNearsItsEnd() {
        Activity results = results(launch(), "de", "United States");
        assertEquals("11 jobs", count(results));
        // On the phone the results list is android.R.id.list; the 11 jobs need more than one page
        // before Seasonal Waiter shows.
        scrollUntilShown(results, results.findViewById(android.R.id.list), "Seasonal Waiter");
    }

    @Test
    public void sortingReRunsTheSearchInThatOrder() {
        assertSortingReRunsTheSearch();
    }

    @Test
    public void filtersReRunTheSearchAndDoneShowsTheFilteredResults() {
        Activity results = results(launch(), "developer", "United States");
        click(results, R.id.rightButton_filter);
        Activity filters = assertScreen(JobFilters.class, follow(results));
        // The phone filters show only the count in the title: 5 developer jobs, 4 after the
        // contract period choice, 1 after the contract type.
        waitUntil("the count", () -> text(filters, android.R.id.title).equals("5 Jobs"));
        click(filters, R.id.filters_contract_period_layout);
        choose(2);
        waitUntil("the full-time count", () -> text(filters, android.R.id.title).equals("4 Jobs"));
        click(filters, R.id.filters_contract_type_layout);
        choose(2);
        waitUntil("the contract count", () -> text(filters, android.R.id.title).equals("1 Job"));
        // button_view leaves the filters for a results screen that lists only the single contract
        // job.
        click(filters, R.id.button_view);
        Activity filtered = assertScreen(JobResults.class, follow(filters));
        assertEquals("1 job", count(filtered));
        assertEquals("Backend Developer (contract)", firstJob(filtered));
    }

    @Test
    public void recentSearchesAreListedReRunAndCleared() {
        results(launch(), "nurse", "United States");
        Activity search = assertScreen(JobSearch.class, launch());
        // The phone's recent row shows keyword and place as separate texts, so both are looked
        // for.
        waitUntil("the recent row", () -> visibleTexts(search).containsAll(List.of("nurse", "United States")));
        ((ViewGroup) search.findViewById(R.id.recent_searches)).getChildAt(0).performClick();
        Activity again = assertScreen(JobResults.class, follow(search));
        waitUntil("results", () -> visibleTexts(again).contains("Night Nurse"));

        Activity recents = assertScreen(Recents.class, openFromMenu(search, R.id.menuRecentSearch));
        assertTrue(visibleTexts(recents).containsAll(List.of("nurse", "United States")));
        // Tapping the row by its keyword runs that search again from the recents screen.
        clickRow(recents.findViewById(android.R.id.list), "nurse");
        Activity rerun = assertScreen(JobResults.class, follow(recents));
        waitUntil("results", () -> visibleTexts(rerun).contains("Night Nurse"));
        click(recents, R.id.rightButton_delete);
        pressPositiveButton();
        // Once the delete is confirmed no recent search remains, and recentSearches gives null
        // rather than an empty list.
        assertNull(recentSearches(recents));
        assertEquals(View.VISIBLE, recents.findViewById(R.id.noRecentsLayout).getVisibility());
    }
}
