/*
 * Page 4 of the onboarding pager: introduces the print history.
 */
package com.belvanex.xyzprinthub.app.login;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belvanex.xyzprinthub.R;

public class Tutorial4Fragment extends Fragment {

    /**
     * The system re-creates this page through the empty public constructor after a configuration
     * change or a process restart.
     */
    public Tutorial4Fragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot stays false because the fragment manager attaches the returned view to
        // container.
        return inflater.inflate(R.layout.fragment_tutorial4, container, false);
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
