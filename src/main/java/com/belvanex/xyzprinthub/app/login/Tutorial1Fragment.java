/*
 * Page 1 of the onboarding pager: introduces finding and connecting a printer.
 */
package com.belvanex.xyzprinthub.app.login;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belvanex.xyzprinthub.R;

public class Tutorial1Fragment extends Fragment {

    /**
     * The empty public constructor lets the system re-create this page after a configuration
     * change or a process restart.
     */
    public Tutorial1Fragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to
        // container itself.
        return inflater.inflate(R.layout.fragment_tutorial1, container, false);
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
