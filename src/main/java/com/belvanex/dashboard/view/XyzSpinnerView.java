/*
 * Extends the spinner to report its pop-up opening and closing to one listener. performClick sets
 * an open flag and notifies the listener before the pop-up is shown. When the window regains focus
 * while the flag is set, the pop-up is treated as closed: the flag is cleared and onSpinnerClosed
 * is sent. The flag keeps focus changes that follow no click from producing a close event.
 */
package com.belvanex.dashboard.view;

import android.content.Context;
import android.support.v7.widget.AppCompatSpinner;
import android.util.AttributeSet;
import android.widget.Spinner;

public class XyzSpinnerView extends AppCompatSpinner {
    /**
     * Set by a click and cleared by performClosedEvent, so it marks a pop-up that is taken to be
     * showing.
     */
    private boolean mOpenInitiated = false;

    public XyzSpinnerView(Context context) {
        super(context);
    }

    public XyzSpinnerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean performClick() {
        // register that the Spinner was opened
        mOpenInitiated = true;
        if (mListener != null) {
            mListener.onSpinnerOpened(this);
        }
        // The listener hears of the opening before super shows the pop-up.
        return super.performClick();
    }

    /**
     * Listener for the spinner pop-up open and close events
     */
    public interface OnSpinnerEventsListener {
        // open event
        void onSpinnerOpened(Spinner spinner);

        // close event
        void onSpinnerClosed(Spinner spinner);
    }

    // OnSpinnerEventsListener
    private OnSpinnerEventsListener mListener;

    public void setSpinnerEventsListener(
            OnSpinnerEventsListener onSpinnerEventsListener) {
        // Holds one listener at a time; passing null stops both events.
        mListener = onSpinnerEventsListener;
    }

    /**
     * Propagate the pop-up closed event
     */
    public void performClosedEvent() {
        mOpenInitiated = false;
        if (mListener != null) {
            mListener.onSpinnerClosed(this);
        }
    }

    /**
     * A boolean flag indicating that the pop-up has been opened. Keeping the
     * state
     *
     * @return boolean
     */
    public boolean hasBeenOpened() {
        return mOpenInitiated;
    }

    @Override
    public void onWindowFocusChanged(boolean hasBeenOpened) {
        // Only a focus gain while the open flag is set counts as a close; focus losses and gains
        // with no prior click send nothing.
        if (hasBeenOpened() && hasBeenOpened) {
            performClosedEvent();
        }
    }
}
