/*
 * Gives dialog fragments helpers that act only while the fragment is added. String lookup returns
 * null when the fragment is detached, and layout updates are posted either at once or after a
 * delay in milliseconds.
 */
package com.belvanex.dashboard.fragment.dialog;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;

public class BaseDialog extends DialogFragment {
    private Handler mLayoutHandler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A no-argument Handler binds to the looper of the thread running onCreate, so posted
        // runnables run on that thread.
        mLayoutHandler = new Handler();
    }

    @Override
    public void onDetach() {
        mLayoutHandler.removeCallbacksAndMessages(null);
        super.onDetach();
    }

    protected String safelyGetString(int resId){
        if (!isAdded()) {
            return null;
        }
        return getString(resId);
    }

    protected void safelyUpdateLayout(Runnable updateRunnable) {
        if (!isAdded()) {
            return;
        }
        mLayoutHandler.post(updateRunnable);
    }

    protected void safelyUpdateLayoutDelayed(Runnable updateRunnable, long delayed) {
        if (!isAdded()) {
            return;
        }
        mLayoutHandler.postDelayed(updateRunnable, delayed);
    }

}
