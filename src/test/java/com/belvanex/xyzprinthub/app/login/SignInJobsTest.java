/*
 * Account jobs C1 and C2 (forgot password) and the drawer's account part of S2, run from the app's
 * start or from the screen the app opens for the job, against the stand-in cloud on loopback.
 */
package com.belvanex.xyzprinthub.app.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.belvanex.xyzprinthub.app.login.AccountScreens.menu;
import static com.belvanex.xyzprinthub.app.login.AccountScreens.message;
import static com.belvanex.xyzprinthub.app.login.AccountScreens.next;
import static com.belvanex.xyzprinthub.app.login.AccountScreens.nickname;
import static com.belvanex.xyzprinthub.app.login.AccountScreens.signIn;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import com.belvanex.AppHost;
import com.belvanex.xyzprinthub.R;
import com.belvanex.xyzprinthub.app.MainActivity;
import com.belvanex.xyzprinthub.storage.LoginHelper;
import com.belvanex.xyzprinthub.storage.SharedPreferencesManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;

/**
 * Each test builds fresh activities, but the session held by LoginHelper's static fields and the
 * servers outlive a single test. setUp and tearDown reset both around every test.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInJobsTest {

    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // The servers must be running before any activity is built, because sign-in, sign-up,
        // reset mail and the drawer nickname all call them.
        AppHost.startStandIns();
        // the session lives in LoginHelper's static fields, which outlive one test
        new LoginHelper(context).setEmail(null, false);
        LoginHelper.removeToken();
    }

    @After
    public void tearDown() {
        // The token is removed before the servers stop, so a test that failed midway cannot leave
        // a signed-in session for the next one.
        LoginHelper.removeToken();
        AppHost.stopStandIns();
    }

    @Test
    public void signInFromAppStartWithWrongThenRightPassword() throws Exception {
        // The path runs from app start: the splash, then the tutorial reached through the policy
        // button, then the login screen. Each next() call waits for the activity the previous
        // screen started and builds it from that intent.
        Activity splash = AppHost.launch().get();
        splash.findViewById(R.id.policy_allow).performClick();
        Activity tutorial = next(splash);
        tutorial.findViewById(R.id.text_skip).performClick();
        LoginActivity login = (LoginActivity) next(tutorial);

        EditText password = signIn(login, "alice@example.com", "wrong-pass");
        // The wrong-password error is set asynchronously after the server answers, so the test
        // waits up to ten seconds for it instead of reading it at once.
        assertTrue(AppHost.idleUntil(10000, () -> password.getError() != null));
        assertEquals(context.getString(R.string.message_incorrect_email_or_password), password.getError().toString());
        // A failed sign-in starts no activity and stores no session, so the user stays on the
        // login screen.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(LoginHelper.isLogin());

        signIn(login, "alice@example.com", "alice-pass1");
        // A correct password starts MainActivity and finishes the login screen. The member ID then
        // matches the one the cloud data holds for the first account.
        MainActivity main = (MainActivity) next(login);
        assertTrue(login.isFinishing());
        assertEquals("100101", LoginHelper.getMemberID());
        TextView nickname = nickname(main);
        // The drawer header's nickname arrives after MainActivity is built, so the test waits for
        // it.
        assertTrue(AppHost.idleUntil(10000, () -> "Alice".equals(nickname.getText().toString())));
        // When signed in, the drawer shows the logout item and hides the login item. The skip and
        // sign-out tests check the reverse.
        assertTrue(menu(main).findItem(R.id.nav_logout).isVisible());
        assertFalse(menu(main).findItem(R.id.nav_login).isVisible());
    }

    @Test
    public void skipSignInOpensMainNowAndAtTheNextStart() throws Exception {
        Activity splash = AppHost.launch().get();
        // Declining the policy still leads on to the tutorial and then the login screen.
        splash.findViewById(R.id.policy_disable).performClick();
        Activity tutorial = next(splash);
        tutorial.findViewById(R.id.btn_lets_start).performClick();
        LoginActivity login = (LoginActivity) next(tutorial);

        // Skipping sign-in goes straight to MainActivity with the login item visible, and the
        // login screen finishes.
        login.findViewById(R.id.txt_skip).performClick();
        MainActivity main = (MainActivity) next(login);
        assertTrue(login.isFinishing());
        assertTrue(menu(main).findItem(R.id.nav_login).isVisible());
        assertFalse(menu(main).findItem(R.id.nav_logout).isVisible());

        // the next start skips the sign-in screen for a week
        Activity again = AppHost.launch().get();
        // The splash starts its next screen only after a delay on the main looper. Advancing the
        // clock 2100 ms lets that delay run out. The screen it then starts is MainActivity, not
        // the login screen, because the skip was remembered.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void signUpLinkOpensTheSignUpPage() throws Exception {
        // The screen is built directly, bypassing the splash, because only its sign-up link is
        // under test.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.txt_signup).performClick();
        Intent view = shadowOf(login).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The ACTION_VIEW intent's URL is actually fetched over HTTP. A 200 response whose body
        // mentions signup shows the link points at a page the servers really serve.
        HttpURLConnection page = (HttpURLConnection) new URL(view.getDataString()).openConnection();
        assertEquals(200, page.getResponseCode());
        try (InputStream in = page.getInputStream()) {
            assertTrue(new String(in.readAllBytes(), "UTF-8").contains("signup"));
        }
    }

    @Test
    public void forgotPasswordSendsMailOrSaysTheEmailIsUnknown() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.txt_forgotpassword).performClick();
        Activity forgot = next(login);

        // sendReset returns the text of the dialog shown after sending. For a known account, the
        // cloud records exactly one reset mail, addressed to that account.
        assertEquals(context.getString(R.string.message_sent_password_email_successfully), sendReset(forgot, "bob@example.com"));
        assertEquals("[bob@example.com]", AppHost.cloud.data().resetMailsSent().toString());

        assertEquals(context.getString(R.string.message_mail_can_not_find_member), sendReset(forgot, "nobody@example.com"));
        // The unknown address produces the not-found message, and the sent list still holds a
        // single entry, so no second mail went out.
        assertEquals(1, AppHost.cloud.data().resetMailsSent().size());
    }

    @Test
    public void signOutFromTheDrawerRemovesTheSession() throws Exception {
        MainActivity main = signedInMain();

        // Logout asks for confirmation first. Nothing changes until the positive button is
        // pressed.
        menu(main).performIdentifierAction(R.id.nav_logout, 0);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(context.getString(R.string.message_log_out), message(confirm));
        confirm.getButton(Dialog.BUTTON_POSITIVE).performClick();
        // The condition is never true, so this call simply runs the looper for 200 ms to let
        // sign-out finish. Its false result is not checked.
        AppHost.idleUntil(200, () -> false);

        assertFalse(LoginHelper.isLogin());
        // Besides the in-memory session, the token stored in shared preferences under that key is
        // removed.
        assertNull(new SharedPreferencesManager(context).get("xyz-access-token"));
        assertTrue(menu(main).findItem(R.id.nav_login).isVisible());
        assertFalse(menu(main).findItem(R.id.nav_logout).isVisible());
        // The drawer returns to its signed-out state and the header nickname is emptied.
        assertEquals("", nickname(main).getText().toString());
    }

    @Test
    public void signInFromTheDrawerReturnsOkToMain() throws Exception {
        // The controller is kept so MainActivity can be paused and resumed around the login
        // screen, as Android would do.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        menu(main).performIdentifierAction(R.id.nav_login, 0);
        // MainActivity is paused before the login screen it started appears, matching the order of
        // a real switch between activities.
        controller.pause();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), started.getComponent().getClassName());

        // the framework hands the caller the result set when the screen finishes
        ResultAtFinish login = Robolectric.buildActivity(ResultAtFinish.class, started).setup().get();
        signIn(login, "bob@example.com", "bob-pass2");
        // When opened from the drawer, the login screen finishes after success instead of starting
        // MainActivity. The test waits for that finish.
        assertTrue(AppHost.idleUntil(10000, login::isFinishing));
        // resultAtFinish holds the code recorded during finish(), so RESULT_OK here means it was
        // set before finishing, not afterwards.
        assertEquals(Activity.RESULT_OK, login.resultAtFinish);
        assertNull(shadowOf(login).getNextStartedActivity());

        // The recorded result and intent are handed to MainActivity before it resumes, so it can
        // refresh the drawer for the new session.
        shadowOf(main).receiveResult(started, login.resultAtFinish, shadowOf(login).getResultIntent());
        controller.resume();
        TextView nickname = nickname(main);
        // The header then shows the second account's nickname and the logout item.
        assertTrue(AppHost.idleUntil(10000, () -> "Bob".equals(nickname.getText().toString())));
        assertTrue(menu(main).findItem(R.id.nav_logout).isVisible());
    }

    /** LoginActivity as the caller sees it: the result code it had when finish() ran. */
    public static class ResultAtFinish extends LoginActivity {
        /**
         * Integer.MIN_VALUE marks that finish() never ran, since no real result code takes that
         * value.
         */
        int resultAtFinish = Integer.MIN_VALUE;

        @Override
        public void finish() {
            // The result code is read before super.finish(), capturing it at the moment the caller
            // would receive it.
            resultAtFinish = shadowOf(this).getResultCode();
            super.finish();
        }
    }

    /**
     * The helper waits for the nickname, so callers get a main screen whose drawer already
     * reflects the signed-in session.
     */
    private MainActivity signedInMain() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        signIn(login, "alice@example.com", "alice-pass1");
        MainActivity main = (MainActivity) next(login);
        TextView nickname = nickname(main);
        assertTrue(AppHost.idleUntil(10000, () -> "Alice".equals(nickname.getText().toString())));
        return main;
    }

    private static String sendReset(Activity forgot, String email) throws Exception {
        // The current latest dialog is captured before the click. Waiting until a different dialog
        // is latest detects the outcome dialog.
        Dialog before = ShadowDialog.getLatestDialog();
        ((EditText) forgot.findViewById(R.id.auto_email_forgot)).setText(email);
        forgot.findViewById(R.id.btn_send).performClick();
        assertTrue(AppHost.idleUntil(10000, () -> ShadowDialog.getLatestDialog() != before));
        AlertDialog shown = (AlertDialog) ShadowDialog.getLatestDialog();
        shown.getButton(Dialog.BUTTON_POSITIVE).performClick();
        // The message is read after dismissal, so the next call starts with no dialog left open.
        return message(shown);
    }
}
