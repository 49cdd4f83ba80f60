/*
 * Base of the dashboard screens that carry their own toolbar (@id/toolbar in their layout). It
 * turns the window's own action bar off, makes that toolbar the support action bar with an Up
 * arrow (or a cancel cross), and sets or changes its title. Portrait lock and Up acting as Back
 * come from BaseActivity.
 */
package com.belvanex.dashboard;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Window;

public class BaseToolBarActivity extends BaseActivity {

    private Toolbar mToolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The toolbar takes the action bar's place, so the theme's window action bar must not be
        // built when the subclass sets its content view.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    /**
     * Call after setContentView. Returns the toolbar so callers can add a menu or a listener.
     */
    public Toolbar initToolBar(String title) {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        changeTitle(title);
        return mToolbar;
    }

    /**
     * Like initToolBar, with a cancel cross in place of the Up arrow.
     */
    public Toolbar initCancelToolBar(String title) {
        initToolBar(title);
        getSupportActionBar().setHomeAsUpIndicator(android.R.drawable.ic_menu_close_clear_cancel);
        return mToolbar;
    }

    /**
     * Sets the toolbar up on the first call and only changes the title on later calls.
     */
    public void initToolBarTitle(String title) {
        if (mToolbar == null) {
            initToolBar(title);
        } else {
            changeTitle(title);
        }
    }

    /**
     * Goes through the activity title, which the action bar shows, so a later setTitle call on the
     * activity changes the toolbar too.
     */
    public void changeTitle(String title) {
        setTitle(title);
    }
}
