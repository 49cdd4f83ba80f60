/*
 * Dialog fragment base that skips string lookups and UI posts once it is detached from its
 * activity, so late callbacks cannot reach a fragment with no host. onCreate must run first,
 * because it creates the handler that both post methods use.
 */
package com.belvanex.xyzprinthub.control.dialog;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;

import com.belvanex.xyzprinthub.R;

public class BaseDialogFragment extends DialogFragment {
    private Handler mLayoutHandler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.AppTheme);
        mLayoutHandler=new Handler();
    }

    @Override
    public void onDetach() {
        mLayoutHandler.removeCallbacksAndMessages(null);
        super.onDetach();
    }

    protected String safelyGetString(int id) {
        if(!isAdded()){
            // Callers must handle null here instead of the exception getString throws when the
            // fragment is detached.
            return null;
        }
        return getString(id);
    }
    protected void safelyUpdateLayout(Runnable runnable) {
        if(!isAdded()){
            return;
        }
        mLayoutHandler.post(runnable);
    }
    protected void safelyUpdateLayoutDelayed(Runnable runnable,long delay) {
        if(!isAdded()){
            return;
        }
        mLayoutHandler.postDelayed(runnable,delay);
    }
}
