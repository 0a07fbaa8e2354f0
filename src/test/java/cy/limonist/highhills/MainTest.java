/*
 * Drives the Main activity under Robolectric, checking its tile grid, header buttons, dialogs and
 * share chooser against the server state that server() prepares. Most tests enter through open(),
 * which logs in a user by id, builds Main, waits in settle() for its background loads and the ad's
 * delayed start, then clears the recorded starts so a test sees only the starts it causes.
 * started() then pops recorded starts until the wanted screen turns up, and pull() fakes the
 * pull-to-refresh drag. Tests that point APP.path at an address nothing answers on check the
 * failure paths.
 */
package cy.limonist.highhills;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.*;
import android.view.*;
import android.widget.GridView;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

import cy.limonist.classes.USER;
import cy.limonist.highhills.app.SelfAd;
import cy.limonist.highhills.app.finance.AccountancyAndFinance;
import cy.limonist.highhills.app.lifeservices.LifeSupportServices;
import cy.limonist.highhills.app.main.*;
import cy.limonist.highhills.app.management.Management;
import cy.limonist.highhills.app.managementservices.ManagementSupportServices;
import cy.limonist.highhills.app.payment.MainPayment;
import cy.limonist.highhills.app.profile.Home;
import cy.limonist.highhills.app.projects.Projects;
import cy.limonist.highhills.app.user.LoginOptions;

/** Main's tiles, their screens and the header; then Main's dialogs and its failed call. */
@RunWith(RobolectricTestRunner.class)
public class MainTest {

    @Before
    public void server() {
        // Runs before every test, so each test begins from the server state AppRun.server() sets
        // up.
        AppRun.server();
    }

    @Test
    public void tilesLoadWithBadgeThenAdAndPullReloads() {
        // setup() runs create, start and resume, so both the first load and the resume reload are
        // queued before settle() waits for them.
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        settle();
        GridView list = main.findViewById(R.id.list);
        // Seven tiles: the later tests show positions 0 to 4 opening screens, 5 acting as the door
        // and 6 showing a message.
        assertEquals(7, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.badge).getVisibility());
        // started() drops any other starts recorded before the ad, so this still passes if Main
        // launched something else first.
        assertEquals(APP.path + "/img/ad.png", started(main, SelfAd.class).getStringExtra("onemli"));
        // A refresh runs the load again, which must end in a second ad start; started() throws if
        // none was recorded.
        pull(main);
        settle();
        started(main, SelfAd.class);
    }

    @Test
    public void failedReloadKeepsTheTilesAndFailedDoorDropsItsSpinner() {
        Main main = open("1");
        // Changed after the first load, so only the refresh and the door call fail while the first
        // load's tiles stay.
        APP.path = "http://127.0.0.1:1/x";
        pull(main);
        settle();
        GridView list = main.findViewById(R.id.list);
        assertEquals(7, list.getAdapter().getCount());
        // Position 5 is the door tile; its call fails, so the error string s17 must show and the
        // progress dialog in pd must be closed, not left spinning.
        list.performItemClick(null, 5, 5);
        settle();
        assertTrue(AppRun.screen(main).contains(main.getString(R.string.s17)));
        assertFalse(((Dialog) AppRun.field(main, "pd")).isShowing());
    }

    @Test
    public void shareHandsEachAppTheImageAndText() {
        Main main = open("1");
        ResolveInfo app = new ResolveInfo();
        app.activityInfo = new ActivityInfo();
        app.activityInfo.packageName = "com.example.share";
        app.activityInfo.name = "Share";
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("image/*"), app);
        main.doSocialShare();
        // The chooser is started for a result; its EXTRA_INITIAL_INTENTS holds the per-app
        // intents, each with the package, the image stream and the text.
        Parcelable[] targets = shadowOf(main).getNextStartedActivityForResult().intent.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS);
        Intent target = (Intent) targets[0];
        assertEquals("com.example.share image/*", target.getPackage() + " " + target.getType());
        assertNotNull(target.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue(target.getStringExtra(Intent.EXTRA_TEXT).startsWith("High Hills"));
    }

    @Test
    public void tilesOpenTheirScreens() {
        Main main = open("1");
        GridView list = main.findViewById(R.id.list);
        Class<?>[] screens = {Management.class, ManagementSupportServices.class, AccountancyAndFinance.class, Projects.class, LifeSupportServices.class};
        // Tile i must start screens[i]; started() pops that start, so the next pass sees only the
        // next tile's start.
        for (int i = 0; i < screens.length; i++) {
            list.performItemClick(null, i, i);
            started(main, screens[i]);
        }
        // The door tile starts no screen; the server's answer shows in a dialog, so the test waits
        // for the background call.
        list.performItemClick(null, 5, 5);
        AppRun.waitFor(() -> AppRun.screen(main).contains("The fitness center door is open, Ali."));
    }

    @Test
    public void headerOpensItsScreens() {
        Main main = open("1");
        main.findViewById(R.id.img_logo).performClick();
        // The logo starts an intent whose data is the site address.
        assertEquals("https://www.example.com/highhills", shadowOf(main).getNextStartedActivity().getDataString());
        main.findViewById(R.id.img_doviz).performClick();
        assertEquals("USD", started(main, WebContent.class).getStringExtra("title"));
        main.findViewById(R.id.img_contact).performClick();
        started(main, TabContact.class);
        main.findViewById(R.id.lay_payment).performClick();
        started(main, MainPayment.class);
        main.findViewById(R.id.top_leftt).performClick();
        Intent home = started(main, Home.class);
        assertEquals("info@highhills.example.com", home.getStringExtra("email"));
        // Feeding RESULT_OK back from Home must make Main finish.
        shadowOf(main).receiveResult(home, Activity.RESULT_OK, null);
        assertTrue(main.isFinishing());
        // A start with call_type "notification" must lead on to Notifications.
        Main fromPush = Robolectric.buildActivity(Main.class, new Intent().putExtra("call_type", "notification")).setup().get();
        started(fromPush, Notifications.class);
        // Lets this second Main's queued loads end inside this test.
        settle();
    }

    @Test
    public void loggedOutTilesAskForLoginAndAccountableTileShowsItsMessage() {
        // No login is made here, so tile 0 and the profile button both route to LoginOptions
        // instead of their screens.
        Main main = open(null);
        ((GridView) main.findViewById(R.id.list)).performItemClick(null, 0, 0);
        started(main, LoginOptions.class);
        main.findViewById(R.id.top_leftt).performClick();
        started(main, LoginOptions.class);
        ((GridView) main.findViewById(R.id.list)).performItemClick(null, 6, 6);
        // Tile 6 only shows its message: no screen is started, and the dialog's positive button
        // closes it.
        assertTrue(AppRun.screen(main).contains("The market opens next month."));
        assertNull(shadowOf(main).getNextStartedActivity());
        AppRun.dialog().findViewById(R.id.positive).performClick();
        assertNull(AppRun.dialog());
    }

    @Test
    public void serverMessageThenAdAndSuspendedAccountTerminates() {
        login("3");
        // Only onCreate's load: onResume's reload (Connection2) rewrites the message from part2 in the background.
        Main main = Robolectric.buildActivity(Main.class).create().get();
        // The server's message for user 3 comes in a dialog; the ad is checked only after that
        // dialog is closed.
        AppRun.waitFor(() -> AppRun.screen(main).contains("Water cut"));
        AppRun.dialog().findViewById(R.id.positive).performClick();
        // 600 ms of looper time covers the ad's 500 ms delayed start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        started(main, SelfAd.class);

        login("2");
        // The server marks user 2 as suspended; closing that dialog must finish Main.
        Main suspended = Robolectric.buildActivity(Main.class).setup().get();
        AppRun.waitFor(() -> AppRun.screen(suspended).contains("Dear Ayse Kaya, your account has been suspended."));
        AppRun.dialog().findViewById(R.id.positive).performClick();
        assertTrue(suspended.isFinishing());
        settle();
    }

    @Test
    public void failedCallShowsConnectionErrorAndHeaderStillWorks() {
        // Set before Main is built, so its very first load fails.
        APP.path = "http://127.0.0.1:1/x";
        login("1");
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        settle();
        assertTrue(AppRun.screen(main).contains(main.getString(R.string.s_unexpected_connection_error_has_occured)));
        main.findViewById(R.id.img_doviz).performClick(); // no rates loaded: nothing to show
        assertNull(shadowOf(main).getNextStartedActivity());
        main.findViewById(R.id.top_leftt).performClick();
        // With the load failed, Home still gets an email extra, but an empty one rather than null.
        assertEquals("", started(main, Home.class).getStringExtra("email"));
    }

    private static void pull(Main main) {
        View pull = main.findViewById(R.id.refreshLayout);
        // One drag on the refresh layout: down at y 10, move to y 400, up there, all at x 50 and
        // the current uptime, a 390 px pull that starts a refresh.
        for (int[] e : new int[][]{{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 400}, {MotionEvent.ACTION_UP, 400}})
            pull.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), e[0], 50, e[1], 0));
    }

    private static void login(String id) {
        // Only the id matters to these tests; the other eight USER fields are empty strings.
        APP.main_user = new USER(id, "", "", "", "", "", "", "", "");
    }

    /** Main with the user of that id (none for null), its loads and its ad done. */
    private static Main open(String id) {
        if (id != null)
            login(id);
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        settle();
        // Drops the starts made while loading, the ad among them.
        shadowOf(main).clearNextStartedActivities();
        return main;
    }

    /** Waits until the app's queued AsyncTasks have answered, then the 500 ms of the ad's start. */
    private static void settle() {
        AtomicBoolean done = new AtomicBoolean();
        // SERIAL_EXECUTOR runs tasks one at a time in order, so the flag turns true only after
        // every AsyncTask queued before it has run.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> done.set(true));
        AppRun.waitFor(done::get);
        // Then 600 ms of main-looper time runs the posted results and anything delayed up to that,
        // such as the ad's 500 ms start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    /** The latest start of that screen, taking it and the starts after it off the list. */
    private static Intent started(Activity activity, Class<?> screen) {
        // Each getNextStartedActivity call removes one recorded start; starts that don't match are
        // dropped for good.
        for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; )
            if (next.getComponent() != null && next.getComponent().getClassName().equals(screen.getName()))
                return next;
        // Reached when the recorded starts run out with no match.
        throw new AssertionError(screen.getSimpleName() + " was not started");
    }
}
