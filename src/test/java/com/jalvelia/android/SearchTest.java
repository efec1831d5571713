package com.jalvelia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvelia.android.global.CJGlobal;
import com.jalvelia.android.newproducts.common.dataobjects.RecentSearch;
import com.jalvelia.android.view.ConnectionProblem;
import com.jalvelia.android.view.JobFilters;
import com.jalvelia.android.view.JobResults;
import com.jalvelia.android.view.JobSearch;
import com.jalvelia.android.view.Recents;
import com.jalvelia.android.view.SuggestedLocations;
import com.jalvelia.android.view.Suggestions;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/**
 * The search jobs on a phone, from JobSearch against the stand-in backend: search and its other
 * outcomes, browse, locate me, paging and sorting the results, filters and recent searches.
 */
public class SearchTest extends AppTestCase {

    /** Starts the app and searches from its search screen. */
    static Activity search(String what, String where) {
        Activity search = assertScreen(JobSearch.class, launch());
        type(search, R.id.what, what);
        type(search, R.id.where, where);
        click(search, R.id.button_search);
        return search;
    }

    static Activity results(String what, String where) {
        return shown(assertScreen(JobResults.class, follow(search(what, where))));
    }

    static Activity shown(Activity results) {
        waitUntil("results", () -> results.findViewById(R.id.resultsLayout).getVisibility() == View.VISIBLE);
        return results;
    }

    /** Presses Enter in a field, as the keyboard does while the field has the focus. */
    static void enter(Activity screen, int id) {
        shadowOf(screen).setCurrentFocus(screen.findViewById(id));
        screen.findViewById(id).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The count of jobs found, as the list header shows it. */
    static String count(Activity results) {
        return visibleTexts(results).stream().filter(t -> t.matches("\\d+ jobs?")).findFirst().orElse("");
    }

    /** The title of the first job listed, below the count. */
    static String firstJob(Activity results) {
        List<String> texts = visibleTexts(results);
        return texts.get(texts.indexOf(count(results)) + 1);
    }

    static List<RecentSearch> recents(Activity screen) {
        return ((CJGlobal) screen.getApplication()).getDataManager().getLocalStorageManager().getRecentSearches();
    }

    /** Taps a list row once the list shows it. */
    static void clickRow(Activity screen, int listId, int position) {
        ListView list = (ListView) screen.findViewById(listId);
        waitUntil("row " + position, () -> list.getAdapter() != null && list.getAdapter().getCount() > position);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The message of the dialog shown last, once one with a message (not the waiting dialog) is shown. */
    static String message() {
        waitUntil("a message", () -> {
            CharSequence message = ShadowDialog.getLatestDialog() instanceof AlertDialog
                    ? shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage() : null;
            return message != null && message.length() > 0;
        });
        return dialogMessage();
    }

    /** Presses a button of the dialog shown last. */
    static void press(int button) {
        waitUntil("a dialog", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Chooses an item of the list dialog shown last. */
    static void choose(int item) {
        waitUntil("a dialog", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(item);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps a row of the side menu as a finger does: pressed on the row, released on the menu. */
    static Activity menu(Activity screen, int row) {
        screen.findViewById(row).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        screen.findViewById(R.id.scrollMenu).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        return follow(screen);
    }

    /** The screen has closed itself, and the one below it comes back to the front. */
    static void backTo(Activity closed, Activity below) {
        assertTrue(closed.isFinishing());
        ((Instrumentation) ReflectionHelpers.getField(below, "mInstrumentation")).callActivityOnResume(below);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void searchListsTheMatchingJobsWithTheirCountAndStoresTheSearch() {
        Activity search = assertScreen(JobSearch.class, launch());
        type(search, R.id.what, "developer");
        type(search, R.id.where, "New York");
        enter(search, R.id.where);
        Activity results = shown(assertScreen(JobResults.class, follow(search)));
        assertEquals("Developer", text(results, android.R.id.title));
        assertEquals("2 jobs", count(results));
        assertTrue(visibleTexts(results).containsAll(List.of("Senior Java Developer", "Software Developer Intern")));
        assertEquals("developer", recents(results).get(0).getSearch_text());
        assertEquals("New York, NY, United States", recents(results).get(0).getLocation_text());
    }

    @Test
    public void noResultsOffersToResetTheSearch() {
        Activity search = search("astronaut", "New York");
        assertEquals("No job matches your search. Edit it, or reset the filters?", message());
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("", text(search, R.id.what));
        assertEquals("", text(search, R.id.where));
    }

    @Test
    public void anAmbiguousLocationOffersItsPlacesAndTheChosenOneIsSearched() {
        Activity search = search("", "Springfield");
        Activity places = assertScreen(SuggestedLocations.class, follow(search));
        assertTrue(visibleTexts(places).containsAll(List.of("Springfield, IL, United States", "Springfield, MA, United States")));
        clickRow(places, R.id.list_locations, 1);
        backTo(places, search);
        assertEquals("Springfield, MA, United States", text(search, R.id.where));
        click(search, R.id.button_search);
        Activity results = assertScreen(JobResults.class, follow(search));
        waitUntil("results", () -> visibleTexts(results).contains("Key Account Manager"));
        assertEquals("3 jobs", count(results));
    }

    @Test
    public void anUnknownLocationAsksForALocation() {
        search("developer", "Atlantis");
        waitUntil("a message", () -> ShadowToast.getLatestToast() != null);
        assertEquals("Please enter a location.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutNetworkTheConnectionProblemScreenOpens() {
        Activity search = assertScreen(JobSearch.class, launch());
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
        clickRow(browse, R.id.list_locations, 0);
        waitUntil("the place chosen", browse::isFinishing);
        backTo(browse, search);
        assertEquals("New York, NY, United States", text(search, R.id.where));
    }

    @Test
    public void browsingKeywordsDrillsDownThroughTheCategories() {
        Activity results = results("", "Chicago");
        click(results, R.id.rightButton_filter);
        Activity filters = assertScreen(JobFilters.class, follow(results));
        click(filters, R.id.suggestions_what);
        Activity browse = assertScreen(Suggestions.class, follow(filters));
        assertTrue(visibleTexts(browse).containsAll(List.of("Engineering", "Hospitality", "Sales")));
        clickRow(browse, R.id.list_locations, 0);
        waitUntil("the subcategories", () -> visibleTexts(browse).contains("Software developer"));
        clickRow(browse, R.id.list_locations, 0);
        waitUntil("the keywords chosen", browse::isFinishing);
        backTo(browse, filters);
        assertEquals("Software developer", text(filters, R.id.what));
    }

    @Test
    public void locateMeFillsInTheNearestPlace() {
        Activity search = assertScreen(JobSearch.class, launch());
        LocationManager locations = (LocationManager) search.getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(51.51);
        here.setLongitude(-0.13);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        click(search, R.id.locate_layout);
        waitUntil("the place", () -> text(search, R.id.where).equals("London"));
    }

    @Test
    public void theNextPageLoadsAsTheListNearsItsEnd() {
        Activity results = results("", "United States");
        assertEquals("19 jobs", count(results));
        ListView list = (ListView) results.findViewById(android.R.id.list);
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
        click(results, R.id.rightButton_filter);
        Activity filters = assertScreen(JobFilters.class, follow(results));
        waitUntil("the count", () -> text(filters, android.R.id.title).equals("5 Jobs"));
        click(filters, R.id.filters_contract_period_layout);
        choose(2);
        waitUntil("the full-time count", () -> text(filters, android.R.id.title).equals("4 Jobs"));
        click(filters, R.id.filters_contract_type_layout);
        choose(2);
        waitUntil("the contract count", () -> text(filters, android.R.id.title).equals("1 Job"));
        click(filters, R.id.button_view);
        Activity filtered = assertScreen(JobResults.class, follow(filters));
        assertEquals("1 job", count(filtered));
        assertEquals("Backend Developer (contract)", firstJob(filtered));
    }

    @Test
    public void recentSearchesAreListedReRunAndCleared() {
        results("nurse", "United States");
        Activity search = assertScreen(JobSearch.class, launch());
        waitUntil("the recent row", () -> visibleTexts(search).containsAll(List.of("nurse", "United States")));
        ((ViewGroup) search.findViewById(R.id.recent_searches)).getChildAt(0).performClick();
        Activity again = assertScreen(JobResults.class, follow(search));
        waitUntil("results", () -> visibleTexts(again).contains("Night Nurse"));

        Activity recents = assertScreen(Recents.class, menu(search, R.id.menuRecentSearch));
        assertTrue(visibleTexts(recents).containsAll(List.of("nurse", "United States")));
        clickRow(recents, android.R.id.list, 0);
        Activity rerun = assertScreen(JobResults.class, follow(recents));
        waitUntil("results", () -> visibleTexts(rerun).contains("Night Nurse"));
        click(recents, R.id.rightButton_delete);
        press(DialogInterface.BUTTON_POSITIVE);
        assertNull(recents(recents));
        assertEquals(View.VISIBLE, recents.findViewById(R.id.noRecentsLayout).getVisibility());
    }
}
