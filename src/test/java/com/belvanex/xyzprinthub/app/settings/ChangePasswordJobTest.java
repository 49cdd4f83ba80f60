/*
 * Job C2, change password: from the Settings page's entry of a signed-in member, against the
 * stand-in cloud; the new password then works at the next sign in.
 */
package com.belvanex.xyzprinthub.app.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import com.belvanex.AppHost;
import com.belvanex.xyzprinthub.R;
import com.belvanex.xyzprinthub.app.MainActivity;
import com.belvanex.xyzprinthub.app.login.AccountScreens;
import com.belvanex.xyzprinthub.app.login.LoginActivity;
import com.belvanex.xyzprinthub.storage.LoginHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The test starts signed out, signs in through the login screen, changes the password from the
 * Settings page, and then signs in with the new password.
 */
@RunWith(RobolectricTestRunner.class)
public class ChangePasswordJobTest {

    private Context context;

    @Before
    public void setUp() throws Exception {
        // The application context, used for the strings the asserts compare against.
        context = RuntimeEnvironment.getApplication();
        AppHost.startStandIns();
        // Clearing the saved email and the token makes the login screen start with no saved
        // account.
        new LoginHelper(context).setEmail(null, false);
        LoginHelper.removeToken();
    }

    @After
    public void tearDown() {
        // Removed again, so the next test does not inherit a sign-in.
        LoginHelper.removeToken();
        AppHost.stopStandIns();
    }

    @Test
    public void changePasswordFromSettingsThenSignInWithTheNewOne() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        AccountScreens.signIn(login, "alice@example.com", "alice-pass1");
        // next returns the activity that the login screen started.
        MainActivity main = (MainActivity) AccountScreens.next(login);

        AccountScreens.menu(main).performIdentifierAction(R.id.nav_setting, 0);
        // The condition is never true, so this only waits out the 200 limit while the Settings
        // page appears.
        AppHost.idleUntil(200, () -> false);
        View entry = main.findViewById(R.id.setting_change_password);
        assertTrue(entry.isShown());
        entry.performClick();
        AppHost.idleUntil(200, () -> false);
        // The form is the dialog of the fragment added under the tag "ChangePasswordDialog".
        Dialog form = ((ChangePasswordDialog) main.getSupportFragmentManager().findFragmentByTag("ChangePasswordDialog")).getDialog();

        // A six-character new password is rejected on the new-password field, which asks for at
        // least eight characters.
        EditText newPass = fill(form, "alice-pass1", "short1", "short1");
        assertEquals(context.getString(R.string.text_validation_at_least_8_characters), newPass.getError().toString());

        // A valid change is sent to the cloud, and a success alert follows.
        fill(form, "alice-pass1", "alicepass22", "alicepass22");
        assertTrue(AppHost.idleUntil(10000, () -> ShadowDialog.getLatestDialog() instanceof AlertDialog));
        AlertDialog done = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(context.getString(R.string.message_update_password_succeed),
                AccountScreens.message(done));
        // The cloud now holds the new password.
        assertEquals("alicepass22", AppHost.cloud.data().passwordOf("alice@example.com"));

        // Confirming the alert sends the user back to the login screen and finishes the main
        // screen.
        done.getButton(Dialog.BUTTON_POSITIVE).performClick();
        LoginActivity next = (LoginActivity) AccountScreens.next(main);
        assertTrue(main.isFinishing());
        AccountScreens.signIn(next, "alice@example.com", "alicepass22");
        assertEquals(MainActivity.class, AccountScreens.next(next).getClass());
    }

    /** Types the three fields and taps done; returns the new-password field. */
    static EditText fill(Dialog form, String old, String fresh, String repeat) {
        ((EditText) form.findViewById(R.id.auto_oldpass)).setText(old);
        // Returned to the caller, which reads this field's validation error.
        EditText newPass = form.findViewById(R.id.auto_newpass);
        newPass.setText(fresh);
        ((EditText) form.findViewById(R.id.auto_repeatpass)).setText(repeat);
        // The done button submits all three fields together.
        form.findViewById(R.id.imgbtn_done_pass).performClick();
        return newPass;
    }
}
