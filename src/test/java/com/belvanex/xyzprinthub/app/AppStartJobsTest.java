/*
 * Jobs S1 and S2: the app's start from the launcher as Android starts it (privacy cover, tutorial,
 * login screen; MainActivity with the home page for a saved login, with or without a saved printer)
 * and the main shell (drawer pages, Shop link, Help, the ACTION_MAIN some_msg receiver, back twice
 * to exit), against the stand-in cloud and printer on loopback.
 */
package com.belvanex.xyzprinthub.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.belvanex.AppHost;
import com.belvanex.BelvaNex;
import com.belvanex.dashboard.SupportActivity;
import com.belvanex.dashboard.control.PrinterController;
import com.belvanex.dashboard.fragment.dashboard.DashboardContainerPortrait;
import com.belvanex.dashboard.fragment.dashboard.DashboardInit;
import com.belvanex.service.discovery.result.XyzPrinter;
import com.belvanex.xyzprinthub.R;
import com.belvanex.xyzprinthub.app.history.HistoryListFragment;
import com.belvanex.xyzprinthub.app.login.LoginActivity;
import com.belvanex.xyzprinthub.app.login.SplashScreenActivity;
import com.belvanex.xyzprinthub.app.login.Tutorial1Fragment;
import com.belvanex.xyzprinthub.app.login.Tutorial2Fragment;
import com.belvanex.xyzprinthub.app.login.Tutorial3Fragment;
import com.belvanex.xyzprinthub.app.login.Tutorial4Fragment;
import com.belvanex.xyzprinthub.app.login.TutorialActivity;
import com.belvanex.xyzprinthub.app.notification.NotificationListFragment;
import com.belvanex.xyzprinthub.app.print.PrintFragment;
import com.belvanex.xyzprinthub.app.settings.HubSession;
import com.belvanex.xyzprinthub.app.settings.SettingFragment;
import com.belvanex.xyzprinthub.storage.LoginHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class AppStartJobsTest {

    private Context app;

    @Before
    public void setUp() throws Exception {
        // The local services on loopback are started before the app launches, and tearDown stops
        // them again.
        AppHost.startStandIns();
        app = RuntimeEnvironment.getApplication();
        // the app keeps login and printer in statics, which outlive one test's preferences
        new LoginHelper(app);
        // The token, the current printer and the printer list are all cleared, so every test
        // starts logged out with no printer; tests that need one save it themselves.
        LoginHelper.removeToken();
        PrinterController.saveXyzPrinter(null);
        PrinterController.saveXyzPrinterList(new ArrayList<XyzPrinter>());
    }

    @After
    public void tearDown() {
        // The BelvaNex query is stopped so that it cannot keep running into the next test.
        BelvaNex.getInstance().stopQuery();
        AppHost.stopStandIns();
    }

    @Test
    public void firstOpenAllowLeadsThroughTheFourTutorialPagesToLogin() throws Exception {
        // launch starts the app as the launcher would; with empty preferences the first screen is
        // the splash.
        Activity splash = AppHost.launch().get();
        assertTrue(splash instanceof SplashScreenActivity);
        assertTrue(splash.findViewById(R.id.policy_cover).isShown());
        // Tapping Allow stores consent and clears the first-open flag, which the next two asserts
        // check through a fresh LoginHelper.
        splash.findViewById(R.id.policy_allow).performClick();
        LoginHelper stored = new LoginHelper(app);
        assertTrue(stored.getPrivacyPolicy());
        assertFalse(stored.isFirstOpen());

        // follow picks up the activity the splash started, which is expected to be the tutorial.
        Activity tutorial = follow(splash, TutorialActivity.class);
        ViewPager pager = tutorial.findViewById(R.id.viewPager);
        FragmentPagerAdapter pages = (FragmentPagerAdapter) pager.getAdapter();
        Class<?>[] expected = {Tutorial1Fragment.class, Tutorial2Fragment.class, Tutorial3Fragment.class, Tutorial4Fragment.class};
        assertEquals(4, pages.getCount());
        for (int i = 0; i < 4; i++) {
            // The main loop is idled after each page change so the pager settles before visibility
            // is checked.
            pager.setCurrentItem(i);
            idle();
            Fragment page = pages.getItem(i);
            assertEquals(expected[i], page.getClass());
            assertTrue(page.getView().isShown());
            // Skip on pages 1-3, Start on the last
            assertEquals(i < 3, tutorial.findViewById(R.id.text_skip).isShown());
            assertEquals(i == 3, tutorial.findViewById(R.id.btn_lets_start).isShown());
        }
        tutorial.findViewById(R.id.btn_lets_start).performClick();
        Activity login = follow(tutorial, LoginActivity.class);
        assertTrue(login.findViewById(R.id.btn_login).isShown());
    }

    @Test
    public void disableSkipsTheTutorialToLoginAndLaterOpensGoToLoginWithoutCover() throws Exception {
        Activity splash = AppHost.launch().get();
        // Tapping Disable stores a refusal but still leads to the tutorial.
        splash.findViewById(R.id.policy_disable).performClick();
        assertFalse(new LoginHelper(app).getPrivacyPolicy());
        Activity tutorial = follow(splash, TutorialActivity.class);
        // Skip on the first page goes straight to login.
        tutorial.findViewById(R.id.text_skip).performClick();
        follow(tutorial, LoginActivity.class);

        // On the second launch the choice is already stored, so no cover is shown and the splash
        // finishes on its own.
        Activity again = AppHost.launch().get();
        assertFalse(again.findViewById(R.id.policy_cover).isShown());
        // Moving the main looper's clock forward 2 seconds runs the splash's delayed step.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(again.isFinishing());
        follow(again, LoginActivity.class);
    }

    @Test
    public void savedLoginOpensMainWithProfileAndSetupHome_drawerOpensItsPages() throws Exception {
        saveLogin();
        MainActivity main = launchToMain();
        // The profile name sits in the drawer's first header view and fills in later, so idleUntil
        // polls for up to 5000 ms.
        TextView name = ((NavigationView) main.findViewById(R.id.nav_view)).getHeaderView(0).findViewById(R.id.text_username);
        assertTrue("profile", AppHost.idleUntil(5000, () -> "Alice".contentEquals(name.getText())));
        // With no saved printer, the home page is DashboardInit and the title is the app name.
        assertEquals(DashboardInit.class, page(main).getClass());
        assertEquals(app.getString(R.string.app_name), title(main));

        NavigationView nav = main.findViewById(R.id.nav_view);
        // Each row holds a menu id, the page class expected afterwards and the expected title
        // string; home comes last so the checks below start from it.
        Object[][] drawer = {
                {R.id.nav_print, PrintFragment.class, R.string.title_print},
                {R.id.nav_setting, SettingFragment.class, R.string.title_settings},
                {R.id.nav_notifications, NotificationListFragment.class, R.string.push_notification},
                {R.id.nav_history, HistoryListFragment.class, R.string.title_history},
                {R.id.nav_home, DashboardInit.class, R.string.app_name}};
        for (Object[] item : drawer) {
            assertTrue(nav.getMenu().findItem((Integer) item[0]).isVisible());
            // performIdentifierAction runs the item's handler as a tap would, and idle() lets the
            // fragment swap finish.
            nav.getMenu().performIdentifierAction((Integer) item[0], 0);
            idle();
            assertEquals(item[1], page(main).getClass());
            assertEquals(app.getString((Integer) item[2]), title(main));
        }

        // Shop opens an outside VIEW intent and leaves the current page unchanged, as the check
        // three lines below confirms.
        nav.getMenu().performIdentifierAction(R.id.nav_shop, 0);
        Intent shop = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, shop.getAction());
        assertEquals(app.getString(R.string.url_xyzeshop), shop.getDataString());
        assertEquals(DashboardInit.class, page(main).getClass());

        nav.getMenu().performIdentifierAction(R.id.nav_help, 0);
        assertFalse(follow(main, SupportActivity.class).isFinishing());

        // The first back press keeps the activity open and shows the exit prompt; the second one
        // finishes it.
        main.onBackPressed();
        idle();
        assertFalse(main.isFinishing());
        assertTrue(AppHost.visibleTexts(main).contains(app.getString(R.string.exit_app)));
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void homeHelpLinkBroadcastReachesMainsReceiver() throws Exception {
        saveLogin();
        MainActivity main = launchToMain();
        // The log is cleared so that events from start-up cannot satisfy the check.
        ShadowLog.clear();
        main.findViewById(R.id.button_learn_more).performClick();
        idle();
        // MainActivity's ACTION_MAIN receiver logs the message as an analytics event
        boolean logged = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FirebaseAnalytics"))
            logged |= item.msg.startsWith("Connect_Help_home ");
        assertTrue(logged);
        follow(main, SupportActivity.class);
    }

    @Test
    public void savedPrinterOpensThePrinterDashboardAtHome() throws Exception {
        saveLogin();
        // saved as MainActivity does after a pick: current printer and connected list, default prefs
        XyzPrinter printer = new XyzPrinter();
        printer.printerName = AppHost.printer.name;
        printer.serialNumber = AppHost.printer.serial;
        printer.ip = "127.0.0.1";
        printer.port = AppHost.printer.port();
        printer.conntcted = true;
        PrinterController.saveXyzPrinter(printer);
        PrinterController.saveXyzPrinterList(new ArrayList<>(Collections.singletonList(printer)));
        // After the printer is saved to preferences, the statics are cleared to act like a new
        // process, so the launch must restore the printer from storage.
        PrinterController.saveSharedPreferences(app, 0);
        PrinterController.saveXyzPrinter(null);
        PrinterController.saveXyzPrinterList(new ArrayList<XyzPrinter>());

        MainActivity main = launchToMain();
        // With a printer restored, home becomes the printer dashboard and shows that printer's
        // name.
        assertEquals(DashboardContainerPortrait.class, page(main).getClass());
        assertTrue(AppHost.visibleTexts(main).contains(AppHost.printer.name));
    }

    /** Signs alice in and keeps the session as LoginActivity does (remember on); a fresh process has only the stored copy. */
    private void saveLogin() throws Exception {
        HubSession.signIn();
        LoginHelper.setToken(null, false);
    }

    private MainActivity launchToMain() throws Exception {
        Activity splash = AppHost.launch().get();
        // This helper expects the cover to be hidden, then waits 2 seconds on the looper for the
        // splash to move on to MainActivity.
        assertFalse(splash.findViewById(R.id.policy_cover).isShown());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        MainActivity main = follow(splash, MainActivity.class);
        idle();
        return main;
    }

    private static <T extends Activity> T follow(Activity from, Class<T> next) {
        return HubSession.follow(from, next).get();
    }

    private static Fragment page(MainActivity main) {
        // The current page is whichever fragment occupies R.id.container.
        return main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private static String title(MainActivity main) {
        return ((TextView) main.findViewById(R.id.toolbar_title)).getText().toString();
    }

    private static void idle() throws Exception {
        // The condition is never true, so this just runs the loop for 100 ms; the result is
        // ignored.
        AppHost.idleUntil(100, () -> false);
    }
}
