/*
 * Page 3 of the onboarding pager: introduces the 3D gallery.
 */
package com.belvanex.xyzprinthub.app.login;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belvanex.xyzprinthub.R;

public class Tutorial3Fragment extends Fragment {

    /**
     * The empty public constructor is what the system uses to re-create this page after a
     * configuration change or a process restart.
     */
    public Tutorial3Fragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // This passes false for attachToRoot; the fragment manager attaches the returned view to
        // container.
        return inflater.inflate(R.layout.fragment_tutorial3, container, false);
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
