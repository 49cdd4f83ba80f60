/*
 * Fragment shown while the phone joins the printer's network: a dot keeps travelling from the
 * phone box to the printer box (connectingAnimation).
 */
package com.belvanex.dashboard.SetAPtoDevice;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;

import com.belvanex.dashboard.R;

public class MoveConnectingFragment extends Fragment {

    public MoveConnectingFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_move_connecting, container, false);
        View dot = view.findViewById(R.id.connecting_dot);
        // The track is ten dots wide; connectingAnimation covers span/30 dot widths.
        Animation animation = new connectingAnimation(dot, 0, 300);
        animation.setDuration(1500);
        animation.setRepeatMode(Animation.RESTART);
        animation.setRepeatCount(Animation.INFINITE);
        dot.startAnimation(animation);
        return view;
    }
}
