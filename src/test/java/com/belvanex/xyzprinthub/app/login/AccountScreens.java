/*
 * Steps the account job tests share: sign in on the login screen, follow the activity a screen
 * started, read a dialog's message, the drawer's menu and its header's nickname.
 */
package com.belvanex.xyzprinthub.app.login;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.view.Menu;
import android.widget.EditText;
import android.widget.TextView;

import com.belvanex.AppHost;
import com.belvanex.xyzprinthub.R;
import com.belvanex.xyzprinthub.app.MainActivity;

import org.robolectric.Robolectric;

public final class AccountScreens {

    private AccountScreens() {
    }

    public static EditText signIn(LoginActivity login, String email, String password) {
        ((EditText) login.findViewById(R.id.auto_email)).setText(email);
        EditText field = login.findViewById(R.id.edt_password);
        field.setText(password);
        login.findViewById(R.id.btn_login).performClick();
        return field;
    }

    public static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    public static TextView nickname(MainActivity main) {
        return ((NavigationView) main.findViewById(R.id.nav_view)).getHeaderView(0).findViewById(R.id.text_username);
    }

    public static Menu menu(MainActivity main) {
        return ((NavigationView) main.findViewById(R.id.nav_view)).getMenu();
    }

    /** The activity the given one started, built from its intent as Android would (waits for it). */
    public static Activity next(Activity from) throws Exception {
        Intent[] intent = new Intent[1];
        assertTrue(AppHost.idleUntil(10000, () -> (intent[0] = shadowOf(from).getNextStartedActivity()) != null));
        Class<? extends Activity> type = Class.forName(intent[0].getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent[0]).setup().get();
    }
}
