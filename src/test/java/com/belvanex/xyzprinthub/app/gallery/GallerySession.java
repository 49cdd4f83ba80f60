/*
 * Test helper for the 3D gallery screens: signs in through LoginActivity as the print page opens it
 * for the gallery, builds the activity a screen starts from the intent it sent, finds a model card
 * in a grid by its name, and moves a finger over a list (pull to refresh, scrolling on).
 */
package com.belvanex.xyzprinthub.app.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.belvanex.AppHost;
import com.belvanex.xyzprinthub.R;
import com.belvanex.xyzprinthub.app.MainActivity;
import com.belvanex.xyzprinthub.app.login.LoginActivity;
import com.belvanex.xyzprinthub.storage.LoginHelper;

import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.time.Duration;

public final class GallerySession {
    private GallerySession() {
    }

    /** Signs in on the login screen the print page opens for the gallery (Parent "Gallery"). */
    public static void logIn(String email, String password) throws Exception {
        logIn(Robolectric.buildActivity(LoginActivity.class, new Intent().putExtra("Parent", "Gallery")).setup().get(),
                email, password);
    }

    /** Signs in on the given login screen. */
    public static void logIn(final LoginActivity login, String email, String password) throws Exception {
        MainActivity.isShowingDialog = false;
        ((EditText) login.findViewById(R.id.auto_email)).setText(email);
        ((EditText) login.findViewById(R.id.edt_password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        assertTrue("signed in", AppHost.idleUntil(5000, login::isFinishing));
        assertNotNull(LoginHelper.getMemberID());
    }

    /** Forgets the sign-in on this device (LoginHelper.removeToken, as signing out does) and the dialog flag. */
    public static void logOut() {
        LoginHelper.removeToken();
        MainActivity.isShowingDialog = false;
    }

    /** The next activity started (the oldest start not yet followed), built from its intent as Android would. */
    public static <T extends Activity> T follow(final Activity from, Class<T> expected) throws Exception {
        AppHost.idleUntil(5000, () -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(expected.getSimpleName() + " started", intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /** The shown card of the grid whose model name is the given one, or null. */
    public static View card(RecyclerView grid, String modelName) {
        for (int i = 0; i < grid.getChildCount(); i++) {
            TextView name = grid.getChildAt(i).findViewById(R.id.textView);
            if (name != null && modelName.equals(name.getText().toString())) return grid.getChildAt(i);
        }
        return null;
    }

    /** Drags a finger up the list, as when scrolling on towards its end, and lets go. */
    public static void swipeUp(View list) throws Exception {
        long t = SystemClock.uptimeMillis();
        float x = list.getWidth() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 400, 0));
        for (int y = 370; y >= 100; y -= 30) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 400 - y, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, x, 100, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Drags a finger from the list's top edge half a screen down and lets go. */
    public static void pullToRefresh(SwipeRefreshLayout swipe) throws Exception {
        long t = SystemClock.uptimeMillis();
        float x = swipe.getWidth() / 2f;
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        for (int y = 30; y <= 600; y += 30) {
            swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, x, 600, 0));
        // Let go past the trigger point, the spinner is refreshing; its settle animation, at whose
        // end the layout tells its listener, runs only as a device draws frames, so tell it here.
        assertTrue("pulled far enough", swipe.isRefreshing());
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        AppHost.idleUntil(100, () -> false);
    }
}
