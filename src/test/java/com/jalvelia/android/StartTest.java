package com.jalvelia.android;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.jalvelia.android.view.JobSearch;
import com.jalvelia.android.view.tablet.JobSearchTablet;

import org.junit.Test;
import org.robolectric.annotation.Config;

/**
 * The start: the launcher screen initialises the app and opens the search screen of a phone or,
 * on a large screen, of a tablet. Prints the screen it lands on (the README's start command).
 */
public class StartTest extends AppTestCase {

    @Test
    public void phoneStartLandsOnTheSearchScreen() {
        Activity screen = assertScreen(JobSearch.class, launch());
        System.out.println(describe(screen));
        assertTrue(visibleTexts(screen).contains("Jalvelia"));
    }

    @Test
    @Config(qualifiers = "large")
    public void tabletStartLandsOnTheTabletSearchScreen() {
        Activity screen = assertScreen(JobSearchTablet.class, launch());
        System.out.println(describe(screen));
        assertTrue(visibleTexts(screen).toString(), visibleTexts(screen).contains("Find your next job"));
    }
}
