/*
 * The change-password form's rules: each field check marks the right field and sends nothing; a
 * wrong current password, checked by the cloud, gives its own message and changes nothing.
 */
package com.belvanex.xyzprinthub.app.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.widget.EditText;

import com.belvanex.AppHost;
import com.belvanex.xyzprinthub.R;
import com.belvanex.xyzprinthub.app.login.AccountScreens;
import com.belvanex.xyzprinthub.storage.LoginHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PasswordChecksTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private LoginHelper session;
    private Dialog form;

    @Before
    public void setUp() throws Exception {
        // AppHost.startStandIns runs before the dialog is built, so AppHost.cloud is already
        // answering when a form that passes the local checks is sent, as in the wrong-password
        // test.
        AppHost.startStandIns();
        session = new LoginHelper(context);
        // A token and an email are stored so the dialog has a signed-in member. The email is also
        // the account whose password both tests read back from AppHost.cloud.
        LoginHelper.setToken("signed-in", false);
        session.setEmail("bob@example.com", false);
        // A plain AppCompatActivity driven through setup gives the dialog fragment a resumed host
        // and a support fragment manager to show it in.
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        ChangePasswordDialog dialog = new ChangePasswordDialog();
        dialog.show(host.getSupportFragmentManager(), "ChangePasswordDialog");
        // A condition that never holds makes idleUntil simply run the main looper for 100 ms. That
        // lets the show transaction commit, so getDialog on the next line returns the built form.
        AppHost.idleUntil(100, () -> false);
        form = dialog.getDialog();
    }

    @After
    public void tearDown() {
        // The token and email are cleared before AppHost.stopStandIns, so neither is left in
        // storage for a later test.
        LoginHelper.removeToken();
        session.setEmail(null, false);
        AppHost.stopStandIns();
    }

    @Test
    public void eachCheckMarksItsFieldAndSendsNothing() throws Exception {
        // The current-password and repeat fields are looked up once. The new-password field is
        // taken from what ChangePasswordJobTest.fill returns.
        EditText old = form.findViewById(R.id.auto_oldpass), repeat = form.findViewById(R.id.auto_repeatpass);

        // Index 2 of getCompoundDrawables is the right-hand drawable. A blank current password (a
        // single space) gets that mark and no error text.
        EditText fresh = ChangePasswordJobTest.fill(form, " ", "bobpass2024", "bobpass2024");
        assertNotNull(old.getCompoundDrawables()[2]);
        assertNull(old.getError());
        // Each fill clears the earlier marks. Once the current field is filled, its mark goes and
        // the emptied new-password field gets one instead.
        fresh = ChangePasswordJobTest.fill(form, "bob-pass2", "", "bobpass2024");
        assertNull(old.getCompoundDrawables()[2]);
        assertNotNull(fresh.getCompoundDrawables()[2]);
        ChangePasswordJobTest.fill(form, "bob-pass2", "bobpass2024", "");
        assertNotNull(repeat.getCompoundDrawables()[2]);

        // The length rule is met before the character rule is checked. The 7-character password
        // fails "at least 8"; the longer one with hyphens fails only the alphanumeric rule.
        ChangePasswordJobTest.fill(form, "bob-pass2", "bob2024", "bob2024");
        assertEquals(text(R.string.text_validation_at_least_8_characters), fresh.getError().toString());
        ChangePasswordJobTest.fill(form, "bob-pass2", "bob-pass-2024", "bob-pass-2024");
        assertEquals(text(R.string.text_validation_only_alphanumeric_characters), fresh.getError().toString());
        // With a valid new password, a differing repeat is reported on the repeat field, and the
        // new field's error is cleared.
        ChangePasswordJobTest.fill(form, "bob-pass2", "bobpass2024", "bobpass2025");
        assertNull(fresh.getError());
        assertEquals(text(R.string.text_validation_please_make_sure_the_new_passwords_are_the_same), repeat.getError().toString());
        ChangePasswordJobTest.fill(form, "bobpass2024", "bobpass2024", "bobpass2024");
        assertEquals(text(R.string.text_validation_new_password_cant_be_same_as_original_password), fresh.getError().toString());

        // After all the refused fills, 300 ms more on the looper shows no alert replacing the
        // form, and the cloud's password is unchanged, so none of them was sent.
        AppHost.idleUntil(300, () -> false);
        assertSame(form, ShadowDialog.getLatestDialog());
        assertEquals("bob-pass2", AppHost.cloud.data().passwordOf("bob@example.com"));
    }

    @Test
    public void wrongCurrentPasswordIsRefused() throws Exception {
        // This form passes every local rule, so it reaches the cloud. The answer comes back as an
        // AlertDialog, which the test waits up to 10 s for.
        ChangePasswordJobTest.fill(form, "not-bobs", "bobpass2024", "bobpass2024");
        assertTrue(AppHost.idleUntil(10000, () -> ShadowDialog.getLatestDialog() instanceof AlertDialog));
        assertEquals(text(R.string.message_old_password_is_incorrect), AccountScreens.message(ShadowDialog.getLatestDialog()));
        assertEquals("bob-pass2", AppHost.cloud.data().passwordOf("bob@example.com"));
    }

    private String text(int id) {
        return context.getString(id);
    }
}
