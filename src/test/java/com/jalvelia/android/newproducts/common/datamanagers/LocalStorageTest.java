/*
 * Saves through DataManager and its LocalStorageManager and reads back, with a second DataManager
 * acting as the next start. The recent helper builds a RecentSearch from a keyword text, a
 * location text and a creation time in milliseconds, so that ordering and repeats can be checked.
 */
package com.jalvelia.android.newproducts.common.datamanagers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.jalvelia.android.newproducts.common.dataobjects.RecentSearch;
import com.jalvelia.android.newproducts.common.dataobjects.UserPreferences;
import com.jalvelia.android.newproducts.common.models.ClientUser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;
import java.util.List;

/**
 * The preferences row and the recent searches, kept in SQLite through ORMLite as SplashScreen and
 * the result screens use them.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalStorageTest {

    private DataManager dataManager;

    @Before
    public void setUp() {
        dataManager = new DataManager(RuntimeEnvironment.getApplication(), new ClientUser(), "http://127.0.0.1/", "user_preferences", 21);
    }

    @Test
    public void preferencesAreOneRowCreatedThenUpdated() {
        // Before anything is saved, the manager gives null, not an empty object.
        assertNull(dataManager.getPreferences());

        UserPreferences preferences = new UserPreferences();
        preferences.setUser_country_code("FR");
        // The same object is saved twice with a change in between, and the later value is what a
        // new manager reads.
        dataManager.savePreferences(preferences);
        preferences.setLogin("ann@example.com");
        dataManager.savePreferences(preferences);

        // a new manager reads what the first one stored, as on the next start
        UserPreferences stored = new DataManager(RuntimeEnvironment.getApplication(), null, null, "user_preferences", 21).getPreferences();
        assertEquals("FR", stored.getUser_country_code());
        assertEquals("ann@example.com", stored.getLogin());
    }

    private static RecentSearch recent(String what, String where, long time) {
        RecentSearch search = new RecentSearch();
        search.setSearch_text(what);
        search.setLocation_text(where);
        search.setCreation_date(new Date(time));
        return search;
    }

    @Test
    public void recentSearchesAreNewestFirstWithoutRepeatsUntilCleared() {
        LocalStorageManager storage = dataManager.getLocalStorageManager();
        assertNull(storage.getRecentSearches());

        // The third save repeats the text and place with a later time, so no second nurse entry
        // appears; the extra spaces are collapsed to give "java developer", and the newest entry,
        // nurse at 3000, comes first.
        storage.saveRecentSearch(recent("nurse", "Paris", 1000));
        storage.saveRecentSearch(recent("  java   developer ", "London", 2000));
        storage.saveRecentSearch(recent("nurse", "Paris", 3000));

        List<RecentSearch> recents = storage.getRecentSearches();
        assertEquals(2, recents.size());
        assertEquals("nurse", recents.get(0).getSearch_text());
        assertEquals("java developer", recents.get(1).getSearch_text());

        // The same text and place with a contract type set counts as a different search, which
        // makes three.
        RecentSearch filtered = recent("nurse", "Paris", 4000);
        filtered.setContract_type("T");
        storage.saveRecentSearch(filtered);
        assertEquals(3, storage.getRecentSearches().size());

        storage.deleteRecents();
        // Cleared storage again gives null, not an empty list.
        assertNull(storage.getRecentSearches());
    }
}
