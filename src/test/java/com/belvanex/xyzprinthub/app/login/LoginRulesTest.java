/*
 * The rules sign-in rests on: the login and forgot-password error codes mapped to messages, the
 * sign-in screen's field checks, and which failures show a dialog instead of the inline error.
 */
package com.belvanex.xyzprinthub.app.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;

import com.belvanex.AppHost;
import com.belvanex.xyzprinthub.R;
import com.belvanex.xyzprinthub.storage.LoginHelper;
import com.belvanex.xyzprinthub.webapi.json.login.ForgotPasswordResult;
import com.belvanex.xyzprinthub.webapi.json.login.LoginResult;
import com.belvanex.xyzprinthub.webapi.json.loginV4.LoginResultV4;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Runs under Robolectric so layouts, string resources and activities resolve without a device.
 * Every expected message is read from the same string resources the code under test uses, so
 * rewording a string does not break these checks.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginRulesTest {

    /**
     * The application context serves two purposes: text() resolves expected strings through it,
     * and each result's getErrorMessage receives it to build the message.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void errorCodesMapToMessages() {
        // One LoginResultV4 instance is reused for all three checks. v4Message overwrites its
        // responseCode before each lookup, so the three checks do not depend on one another.
        LoginResultV4 v4 = new LoginResultV4();
        assertEquals(text(R.string.message_mail_can_not_find_member), v4Message(v4, 310));
        assertEquals(text(R.string.message_incorrect_email_or_password), v4Message(v4, 311));
        assertEquals(text(R.string.message_server_unavailable), v4Message(v4, 312));

        LoginResult legacy = new LoginResult();
        // codes and texts are parallel arrays, so codes[i] must produce texts[i]. The final -1
        // checks that a code outside the mapped ones falls back to the server-unavailable message.
        int[] codes = {30803001, 30812002, 30802003, -1};
        int[] texts = {R.string.message_mail_can_not_find_member, R.string.message_incorrect_email_or_password,
                R.string.message_access_denied, R.string.message_server_unavailable};
        for (int i = 0; i < codes.length; i++) {
            legacy.responseCode = codes[i];
            assertEquals(text(texts[i]), legacy.getErrorMessage(context));
        }

        // ForgotPasswordResult maps two codes to fixed resources. Any other code, 1 here, returns
        // the server's own responseMessage unchanged, so that field must be set before the last
        // check.
        ForgotPasswordResult forgot = new ForgotPasswordResult();
        forgot.responseMessage = "server says no";
        forgot.responseCode = 30803001;
        assertEquals(text(R.string.message_mail_can_not_find_member), forgot.getErrorMessage(context));
        forgot.responseCode = 30812004;
        assertEquals(text(R.string.message_mail_not_active), forgot.getErrorMessage(context));
        forgot.responseCode = 1;
        assertEquals("server says no", forgot.getErrorMessage(context));
    }

    @Test
    public void fieldChecksStopTheRequest() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        EditText email = login.findViewById(R.id.auto_email);

        // With both fields empty, only the email field gets the required error and the password
        // field stays clear. The email check therefore decides first.
        EditText password = AccountScreens.signIn(login, "", "");
        assertEquals(text(R.string.text_validation_required), email.getError().toString());
        assertNull(password.getError());

        // A password made only of spaces is treated as missing, and the now-valid email loses its
        // earlier error.
        AccountScreens.signIn(login, "alice@example.com", "  ");
        assertNull(email.getError());
        assertEquals(text(R.string.text_validation_required), password.getError().toString());

        // A malformed address gets the invalid-email error. No dialog of any kind appeared across
        // all three attempts, which shows that none of them went past the field checks.
        AccountScreens.signIn(login, "alice.example.com", "alice-pass1");
        assertEquals(text(R.string.text_validation_invalid_email), email.getError().toString());
        assertNull(password.getError());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void unknownOrInactiveAccountShowsADialog() throws Exception {
        // The servers stop in the finally block, so a failed assertion cannot leave them running
        // for the next test.
        AppHost.startStandIns();
        try {
            // The helper is constructed before the static removeToken call, as SignInJobsTest does
            // too, so a token left by another test is cleared before signing in.
            new LoginHelper(context);
            LoginHelper.removeToken();
            LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
            // An unknown address and the third test account both fail with their message in an
            // AlertDialog rather than the inline field error.
            assertEquals(text(R.string.message_mail_can_not_find_member), failedSignIn(login, "nobody@example.com"));
            assertEquals(text(R.string.message_server_unavailable), failedSignIn(login, "carol@example.com"));
            assertNull(((EditText) login.findViewById(R.id.edt_password)).getError());
            assertNull(LoginHelper.getToken());
        } finally {
            AppHost.stopStandIns();
        }
    }

    private String failedSignIn(LoginActivity login, String email) throws Exception {
        AccountScreens.signIn(login, email, "carol-pass3");
        // Right after the click, the latest dialog is the progress dialog. Waiting until a
        // different dialog is latest means the outcome dialog has been shown.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(AppHost.idleUntil(10000, () -> ShadowDialog.getLatestDialog() != progress));
        // assertSame compares exact classes, so a subclass of AlertDialog would fail here where
        // instanceof would not.
        assertSame(AlertDialog.class, ShadowDialog.getLatestDialog().getClass());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog is dismissed so the next sign-in starts from a clear screen. Its message view
        // can still be read after dismissal.
        dialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
        return AccountScreens.message(dialog);
    }

    private String v4Message(LoginResultV4 result, int code) {
        result.responseCode = code;
        return result.getErrorMessage(context);
    }

    private String text(int id) {
        return context.getString(id);
    }
}
