package com.jalvelia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.Session;
import com.jalvelia.android.global.CJGlobal;
import com.jalvelia.android.newproducts.common.dataobjects.RecentSearch;
import com.jalvelia.android.newproducts.common.models.ClientUser;
import com.jalvelia.android.newproducts.common.utils.Encryptor;
import com.jalvelia.android.view.FastLogin;
import com.jalvelia.android.view.JobDetailPager;
import com.jalvelia.android.view.JobResults;
import com.jalvelia.android.view.Login;
import com.jalvelia.android.view.Register;
import com.jalvelia.android.view.SignIn;
import com.jalvelia.android.view.SplashScreen;
import com.jalvelia.android.view.tablet.JobResultsTablet;
import com.jalvelia.android.view.tablet.LoginNewTablet;
import com.jalvelia.stubs.backend.JobsBackend;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Runs the app as a user does: from SplashScreen, against the stand-in backend started on a free
 * loopback port, following each screen the app starts.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    protected JobsBackend backend;

    @Before
    public void startBackend() throws Exception {
        backend = JobsBackend.start(0);
        System.setProperty("api.url", backend.url());
    }

    @After
    public void stopBackend() {
        backend.stop();
        System.clearProperty("api.url");
    }

    /** Leaves the Facebook stand-in signed out, with its account that has an e-mail. */
    @After
    public void closeFacebookSession() {
        Session.setStandInAccountWithoutEmail(false);
        if (Session.getActiveSession() != null) {
            Session.getActiveSession().closeAndClearTokenInformation();
        }
    }

    /** Lets the main looper and the app's background tasks run until the condition holds. */
    public static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Starts the app from its launcher screen and returns the screen it lands on. */
    public static Activity launch(Intent intent) {
        Activity splash = Robolectric.buildActivity(SplashScreen.class, intent).setup().get();
        return follow(splash);
    }

    public static Activity launch() {
        return launch(new Intent(Intent.ACTION_MAIN));
    }

    /** Waits for the activity to start another screen, and opens that screen. */
    public static Activity follow(Activity from) {
        Intent[] next = new Intent[1];
        waitUntil(from.getClass().getSimpleName() + " to open a screen",
                () -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        return open(next[0]);
    }

    /** Opens the screen an intent names, as the system would. */
    @SuppressWarnings("unchecked")
    public static Activity open(Intent intent) {
        assertNotNull("no screen named", intent.getComponent());
        try {
            Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    public static <T extends Activity> T assertScreen(Class<T> expected, Activity actual) {
        assertEquals(expected, actual.getClass());
        return expected.cast(actual);
    }

    public static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertNotNull("no view " + activity.getResources().getResourceEntryName(id), view);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** The message of the dialog shown last, once one with a message is showing (not the loading one). */
    public static String dialogMessage() {
        waitUntil("a dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && messageOf(ShadowDialog.getLatestDialog()).length() > 0);
        return messageOf(ShadowDialog.getLatestDialog());
    }

    private static String messageOf(Dialog dialog) {
        CharSequence message = dialog instanceof AlertDialog ? shadowOf((AlertDialog) dialog).getMessage() : null;
        return message == null ? "" : message.toString();
    }

    /** The texts a user sees on the screen, in order. */
    public static List<String> visibleTexts(Activity activity) {
        List<String> texts = new ArrayList<String>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text.length() == 0 && view instanceof EditText) {
                text = ((EditText) view).getHint();
            }
            if (text != null && text.toString().trim().length() > 0) {
                texts.add(text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    /** One line naming the screen and the texts on it, as the start command prints it. */
    public static String describe(Activity activity) {
        return activity.getClass().getSimpleName() + ": " + String.join(" | ", visibleTexts(activity));
    }

    /** The text a view of the screen shows. */
    public static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    /** The text a view inside this view shows. */
    public static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Presses the positive button of the dialog showing last. */
    public static void pressPositiveButton() {
        waitUntil("a dialog", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Answers the confirmation dialog that shows this message with its positive button. */
    public static void confirm(String message) {
        assertEquals(message, dialogMessage());
        pressPositiveButton();
    }

    /** Picks an item of the list dialog showing last, and waits for the dialog, and any sending after it, to close. */
    public static void choose(int item) {
        waitUntil("a list dialog", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(item);
        waitUntil("the choice sent", () -> !ShadowDialog.getLatestDialog().isShowing());
    }

    /** Presses Enter in a field, as the keyboard does while the field has the focus. */
    public static void enter(Activity screen, int id) {
        shadowOf(screen).setCurrentFocus(screen.findViewById(id));
        screen.findViewById(id).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the row of a chooser screen's list that shows this text: the chooser closes and the screen below comes back. */
    public static void chooseAndGoBack(Activity chooser, int list, String row, Activity below) {
        clickRow(chooser.findViewById(list), row);
        waitUntil("the choice made", chooser::isFinishing);
        ((Instrumentation) ReflectionHelpers.getField(below, "mInstrumentation")).callActivityOnResume(below);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Scrolls the list to its end until the screen shows this text. */
    public static void scrollUntilShown(Activity screen, ListView list, String text) {
        waitUntil(text, () -> {
            list.setSelection(list.getCount() - 1);
            return visibleTexts(screen).contains(text);
        });
    }

    /** The text of the latest toast, once one shows. */
    public static String toastText() {
        waitUntil("a toast", () -> ShadowToast.getLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    /** Taps the row of a list that shows this text, once the list has it. */
    public static void clickRow(ListView list, String text) {
        int[] position = { -1 };
        waitUntil("a row " + text, () -> (position[0] = positionOf(list, text)) >= 0);
        list.performItemClick(list.getAdapter().getView(position[0], null, list), position[0], list.getItemIdAtPosition(position[0]));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int positionOf(ListView list, String text) {
        for (int position = 0; list.getAdapter() != null && position < list.getAdapter().getCount(); position++) {
            List<String> texts = new ArrayList<String>();
            collect(list.getAdapter().getView(position, null, list), texts);
            if (texts.contains(text)) {
                return position;
            }
        }
        return -1;
    }

    /** The row on screen of a list that shows this text. */
    public static View row(ListView list, String text) {
        shadowOf(list).populateItems();
        for (int i = 0; i < list.getChildCount(); i++) {
            List<String> texts = new ArrayList<String>();
            collect(list.getChildAt(i), texts);
            if (texts.contains(text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + text);
    }

    /** Opens the phone's side menu and taps a row: the press lands on the row, the release on the menu. */
    public static void tapMenuRow(Activity screen, int row) {
        click(screen, R.id.leftButton);
        waitUntil("the menu", () -> screen.findViewById(R.id.menuFrame).getVisibility() == View.VISIBLE);
        long now = SystemClock.uptimeMillis();
        screen.findViewById(row).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        screen.findViewById(R.id.scrollMenu).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps a row of the phone's side menu and opens the screen it starts. */
    public static Activity openFromMenu(Activity screen, int row) {
        tapMenuRow(screen, row);
        return follow(screen);
    }

    /** Opens the tablet's drop-down menu, taps a row and opens the screen it starts. */
    public static Activity openFromTabletMenu(Activity screen, int row) {
        click(screen, R.id.layout_menu);
        click(screen, row);
        return follow(screen);
    }

    /** Opens Login from the phone's menu and taps one of its buttons; returns the screen that opens. */
    public static Activity openFromLogin(Activity screen, int button) {
        Activity login = assertScreen(Login.class, openFromMenu(screen, R.id.menuSignIn));
        click(login, button);
        return follow(login);
    }

    /** The password the sign-ups of signUp and signUpOnTablet give their accounts. */
    public static final String SIGN_UP_PASSWORD = "secret12";

    /** Fills in the sign-up form (Register, or the tablet's sign-up panel) for Ann Lee and sends it. */
    public static void submitSignUp(Activity form, String firstName, String email, String password, String confirmation) {
        type(form, R.id.first_name, firstName);
        type(form, R.id.last_name, "Lee");
        type(form, R.id.register_email, email);
        type(form, R.id.register_password, password);
        type(form, R.id.register_password_confirm, confirmation);
        click(form, R.id.button_register);
    }

    /** Signs up on a phone through the menu's sign-in row and Register; returns the screen the app comes back to. */
    public static Activity signUp(Activity from, String email) {
        Activity register = assertScreen(Register.class, openFromLogin(from, R.id.button_create_account));
        submitSignUp(register, "Ann", email, SIGN_UP_PASSWORD, SIGN_UP_PASSWORD);
        return follow(register);
    }

    /** Signs up on a tablet through the menu's sign-in row; returns the screen the app comes back to. */
    public static Activity signUpOnTablet(Activity from, String email) {
        Activity login = openTabletSignIn(from);
        submitSignUp(login, "Ann", email, SIGN_UP_PASSWORD, SIGN_UP_PASSWORD);
        return follow(login);
    }

    /** Opens the tablet's sign-in screen from its menu. */
    public static Activity openTabletSignIn(Activity screen) {
        return assertScreen(LoginNewTablet.class, openFromTabletMenu(screen, R.id.layout_login));
    }

    /** Sends an e-mail and password from SignIn, reached through the phone's menu and Login; returns SignIn. */
    public static Activity signingIn(Activity screen, String email, String password) {
        Activity signIn = assertScreen(SignIn.class, openFromLogin(screen, R.id.signin_layout));
        type(signIn, R.id.login_email, email);
        type(signIn, R.id.login_password, password);
        click(signIn, R.id.button_login);
        return signIn;
    }

    /** Signs in on a phone; returns the screen the app lands on. */
    public static Activity signIn(Activity screen, String email, String password) {
        return follow(signingIn(screen, email, password));
    }

    /** Sends an e-mail and password from the sign-in panel of the tablet's sign-in screen; returns that screen. */
    public static Activity signingInOnTablet(Activity screen, String email, String password) {
        Activity login = openTabletSignIn(screen);
        click(login, R.id.signin_layout);
        type(login, R.id.signin_email, email);
        type(login, R.id.signin_password, password);
        click(login, R.id.button_signin);
        return login;
    }

    /** Signs in on a tablet; returns the screen the app lands on. */
    public static Activity signInOnTablet(Activity screen, String email, String password) {
        return follow(signingInOnTablet(screen, email, password));
    }

    /** The app's global state: the signed-in user, preferences and managers. */
    public static CJGlobal global(Activity screen) {
        return (CJGlobal) screen.getApplication();
    }

    /** Forgets the signed-in user kept in memory, as a new start of the app does. */
    public static void restarted(Activity screen) {
        global(screen).setUser(new ClientUser());
        global(screen).setOnline(false);
    }

    /** Signed in with this e-mail, and the phone's menu no longer offers the sign-in. */
    public static void assertSignedIn(String email, Activity screen) {
        assertTrue(global(screen).isOnline());
        assertEquals(email, global(screen).getUser_2().getEmail());
        assertEquals(View.GONE, screen.findViewById(R.id.menuSignIn).getVisibility());
    }

    /** Signed in with this e-mail, and the tablet's menu no longer offers the sign-in. */
    public static void assertSignedInOnTablet(String email, Activity screen) {
        assertTrue(global(screen).isOnline());
        assertEquals(email, global(screen).getUser_2().getEmail());
        assertEquals(View.GONE, screen.findViewById(R.id.layout_login).getVisibility());
    }

    /** Signed out, with no stored e-mail to sign in with at the next start. */
    public static void assertSignedOut(Activity screen) {
        assertFalse(global(screen).isOnline());
        assertEquals("", global(screen).getDataManager().getPreferences().getLogin());
    }

    /** Types keywords and a place on a search screen (phone or tablet) and presses search. */
    public static void searchFrom(Activity searchScreen, String what, String where) {
        type(searchScreen, R.id.what, what);
        type(searchScreen, R.id.where, where);
        click(searchScreen, R.id.button_search);
    }

    /** Searches from a search screen; returns the device's results screen once it shows the count of jobs found. */
    public static Activity results(Activity searchScreen, String what, String where) {
        searchFrom(searchScreen, what, where);
        Class<? extends Activity> screen = global(searchScreen).isTablet() ? JobResultsTablet.class : JobResults.class;
        return waitForResults(assertScreen(screen, follow(searchScreen)));
    }

    /** Waits for the results screen to show the count of jobs found. */
    public static <T extends Activity> T waitForResults(T results) {
        waitUntil("results", () -> !count(results).isEmpty());
        return results;
    }

    /** The count of jobs found, as the list header shows it. */
    public static String count(Activity results) {
        return visibleTexts(results).stream().filter(t -> t.matches("\\d+ jobs?")).findFirst().orElse("");
    }

    /** The title of the first job listed, below the count. */
    public static String firstJob(Activity results) {
        List<String> texts = visibleTexts(results);
        return texts.get(texts.indexOf(count(results)) + 1);
    }

    /** Searches engineers in the United States and sorts them by salary, date and relevance: each order re-runs the search. */
    public static void assertSortingReRunsTheSearch() {
        Activity results = results(launch(), "engineer", "United States");
        assertEquals("Civil Engineer", firstJob(results));
        sortBy(results, R.id.order_by_salary, "Backend Developer (contract)");
        sortBy(results, R.id.order_by_date, "Senior Java Developer");
        sortBy(results, R.id.order_by_relevance, "Civil Engineer");
    }

    private static void sortBy(Activity results, int order, String firstJob) {
        click(results, R.id.action_sort_layout);
        click(results, order);
        waitUntil(results.getResources().getResourceEntryName(order), () -> firstJob(results).equals(firstJob));
    }

    /** Sets the device's last known position, then taps the search screen's locate-me button. */
    public static void locateAt(Activity searchScreen, double latitude, double longitude) {
        LocationManager locations = (LocationManager) searchScreen.getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(latitude);
        here.setLongitude(longitude);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        click(searchScreen, R.id.locate_layout);
    }

    /** The recent searches the app has stored. */
    public static List<RecentSearch> recentSearches(Activity screen) {
        return global(screen).getDataManager().getLocalStorageManager().getRecentSearches();
    }

    /** Taps the phone's result with this title; returns the detail it opens. */
    public static JobDetailPager openJob(Activity results, String title) {
        clickRow((ListView) results.findViewById(android.R.id.list), title);
        return assertScreen(JobDetailPager.class, follow(results));
    }

    /** The page of the detail's pager on screen. */
    public static View currentPage(JobDetailPager detail) {
        int current = ((ViewPager) detail.findViewById(R.id.pager)).getCurrentItem();
        for (Fragment fragment : detail.getSupportFragmentManager().getFragments()) {
            if (fragment.getArguments().getInt("position") == current) {
                return fragment.getView();
            }
        }
        throw new AssertionError("no page " + current);
    }

    /** The titles of a saved jobs list's rows, in order, an expired ad's marked so. */
    public static List<String> savedJobTitles(ListView list) {
        List<String> titles = new ArrayList<String>();
        for (int i = list.getHeaderViewsCount(); i < list.getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            titles.add(row.findViewById(R.id.infos_ad).getVisibility() == View.VISIBLE ? text(row, R.id.list_title)
                    : text(row, R.id.expired_ad_title) + " (expired)");
        }
        return titles;
    }

    /** The toast and label of a search saved as an alert. */
    public static final String ALERT_SAVED = "The alert has been saved.";

    /** Asks the results (phone or tablet) to save their search as an alert, signed in, and waits for it to be saved. */
    public static void saveAlert(Activity results) {
        click(results, R.id.action_alert_layout);
        waitUntil("the alert saved", () -> visibleTexts(results).contains(ALERT_SAVED));
    }

    /** Searches "developer" in New York on a phone and, signed out, asks to save it as an alert: the fast login opens. */
    public static Activity fastLoginFromAnAlert() {
        Activity results = results(launch(), "developer", "New York");
        click(results, R.id.action_alert_layout);
        return assertScreen(FastLogin.class, follow(results));
    }

    /** Taps a button of the tablet's results that needs a signed-in user; returns the fast login dialog it opens. */
    public static DialogFragment fastLoginDialog(FragmentActivity results, int button) {
        waitUntil("the button", () -> results.findViewById(button) != null && results.findViewById(button).isShown());
        click(results, button);
        return (DialogFragment) results.getSupportFragmentManager().findFragmentByTag("login_fragment");
    }

    /** Registers from the phone's fast login with the e-mail only. */
    public static void registerWithTheEmailOnly(Activity fastLogin, String email) {
        type(fastLogin, R.id.email, email);
        click(fastLogin, R.id.register_button);
    }

    /** Registers from the tablet's fast login dialog with the e-mail only. */
    public static void registerWithTheEmailOnly(DialogFragment fastLogin, String email) {
        ((EditText) fastLogin.getView().findViewById(R.id.email)).setText(email);
        fastLogin.getView().findViewById(R.id.button_register).performClick();
    }

    /** Changes the first name, last name and e-mail in the account rows of the settings (phone or tablet). */
    public static void changeNameAndEmail(Activity settings, String firstName, String lastName, String email) {
        editAccountRow(settings, R.id.account_firstname_layout, R.id.edit_firstname, R.id.save_firstname_button, R.id.account_firstname, firstName);
        editAccountRow(settings, R.id.account_lastname_layout, R.id.edit_lastname, R.id.save_lastname_button, R.id.account_lastname, lastName);
        editAccountRow(settings, R.id.account_email_layout, R.id.edit_email, R.id.save_email_button, R.id.account_email, email);
    }

    private static void editAccountRow(Activity settings, int row, int field, int save, int shown, String value) {
        click(settings, row);
        type(settings, field, value);
        click(settings, save);
        waitUntil(settings.getResources().getResourceEntryName(shown), () -> text(settings, shown).equals(value));
    }

    /** Fills in the open password row of the settings (phone or tablet) and saves it. */
    public static void submitPasswordChange(Activity settings, String current, String changed, String confirmation) {
        type(settings, R.id.edit_password_old, current);
        type(settings, R.id.edit_password, changed);
        type(settings, R.id.edit_password_confirm, confirmation);
        click(settings, R.id.save_password_button);
    }

    /** The screen has restarted the app: SplashScreen opens; returns the screen it lands on. */
    public static Activity afterTheRestart(Activity screen) {
        return follow(assertScreen(SplashScreen.class, follow(screen)));
    }

    /** Sends one form request to the backend as the app would; returns the session cookie it sets, or the one given. */
    public String call(String cookie, String method, String path, String form) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(backend.url() + path).openConnection();
        connection.setRequestMethod(method);
        if (cookie != null) {
            connection.setRequestProperty("Cookie", cookie);
        }
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        assertTrue(method + " " + path + " answered " + connection.getResponseCode(), connection.getResponseCode() < 300);
        String set = connection.getHeaderField("Set-Cookie");
        return set == null ? cookie : set.split(";")[0];
    }

    /** An account on the backend for Ann Lee, made as the app registers one; returns its session cookie. */
    public String account(String email, String password) throws Exception {
        return call(null, "POST", "user/register", "firstname=Ann&lastname=Lee&email=" + email
                + "&password_enc=" + Encryptor.encryptPasswordWithAES128(password));
    }

    /** The ads of jobs.json that the saved jobs tests save, by their md5. */
    public static final String SENIOR_JAVA_DEVELOPER = "3371ef34999ce6cb9eeb19889c1c0b7f",
            SOFTWARE_DEVELOPER_INTERN = "e32ad44bbdcf79cb617895e7b7a14a7d", ANDROID_DEVELOPER = "116931426fb58f52962e3d079c36080e";

    /** Saves the senior Java developer, Android developer and intern ads for an account made by signUp, in that order. */
    public void saveThreeJobsOnTheServer(String email) throws Exception {
        saveOnTheServer(email, SENIOR_JAVA_DEVELOPER, "Senior Java Developer");
        // the backend dates a saved ad to the second
        Thread.sleep(1100);
        saveOnTheServer(email, ANDROID_DEVELOPER, "Android Developer");
        Thread.sleep(1100);
        saveOnTheServer(email, SOFTWARE_DEVELOPER_INTERN, "Software Developer Intern");
    }

    /** Saves an ad for an account made by signUp straight on the backend, as another device of the user would. */
    public void saveOnTheServer(String email, String md5, String title) throws Exception {
        String cookie = call(null, "PUT", "user/signin", "email=" + email + "&password_enc=" + Encryptor.encryptPasswordWithAES128(SIGN_UP_PASSWORD));
        call(cookie, "POST", "user/ads", "ad_md5=" + md5 + "&ad_title=" + URLEncoder.encode(title, "UTF-8"));
    }

    /** The first support e-mail the backend keeps has this e-mail, subject and message. */
    public void assertSentToSupport(String email, String subject, String message) {
        Map<String, String> mail = backend.supportEmails().get(0);
        assertEquals(email, mail.get("email"));
        assertEquals(subject, mail.get("subject"));
        assertEquals(message, mail.get("message"));
    }
}
