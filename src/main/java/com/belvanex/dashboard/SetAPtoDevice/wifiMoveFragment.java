/*
 * Fragment that shows a central circle and three balls and starts four infinitely repeating
 * animations on them as soon as its view is created. The three balls use wifiAnimationLin1 with
 * radii 160, 290 and 404 and patterns 1 to 3. The central circle uses wifiAnimtion. The animations
 * are built in a new thread each time the view is created and started on the main thread. The
 * two string arguments are kept only through the standard newInstance and argument bundle
 * pattern.
 */
package com.belvanex.dashboard.SetAPtoDevice;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.belvanex.dashboard.R;

public class wifiMoveFragment extends Fragment {
    /**
     * Bundle keys for the two string arguments written by newInstance and read back in onCreate.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String mParam1;
    private String mParam2;
    private View mView;
    private ImageView image;
    private ImageView imageball1;
    private ImageView imageball2;
    private ImageView imageball3;
    private OnFragmentInteractionListener mListener;

    /**
     * An empty public constructor lets the framework re-create the fragment, and the arguments
     * bundle restores the parameters.
     */
    public wifiMoveFragment() {
        // Required empty public constructor
    }

    public static wifiMoveFragment newInstance(String param1, String param2) {
        wifiMoveFragment fragment = new wifiMoveFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments are null when the fragment is built with the constructor instead of
        // newInstance, and then both parameters stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mView = inflater.inflate(R.layout.fragment_wifi_move, container, false);
        image = (ImageView) mView.findViewById(R.id.circle_ball);
        imageball1 = (ImageView) mView.findViewById(R.id.circle_ball_1);
        imageball2 = (ImageView) mView.findViewById(R.id.circle_ball_2);
        imageball3 = (ImageView) mView.findViewById(R.id.circle_ball_3);
        // A new thread starts every time the view is created, so each re-creation starts a fresh
        // set of animations on the new views.
        new Thread(circlerRun).start();
        return mView;
    }

    /**
     * The image fields must already be set by onCreateView before this runs, or startAnimation
     * gets a null view.
     */
    private Runnable circlerRun = new Runnable(){
        public void run(){
                // Durations differ from 4800 ms down to 4200 ms, so the four motions drift out of
                // phase; for example after 4800 ms the first ball restarts while the second is 200
                // ms into its next cycle.
                final Animation aniIn1 = new wifiAnimationLin1(imageball1 , 160, 1);
                aniIn1.setDuration(4800);
                // With RESTART and INFINITE each cycle begins again at time 0, where
                // wifiAnimationLin1 reapplies its last offset.
                aniIn1.setRepeatMode(Animation.RESTART);
                aniIn1.setRepeatCount(Animation.INFINITE);
                imageball1.post(new Runnable(){ public void run(){ imageball1.startAnimation(aniIn1); } });
                final Animation aniIn2 = new wifiAnimationLin1(imageball2 , 290, 2);
                aniIn2.setDuration(4600);
                aniIn2.setRepeatMode(Animation.RESTART);
                aniIn2.setRepeatCount(Animation.INFINITE);
                imageball2.post(new Runnable(){ public void run(){ imageball2.startAnimation(aniIn2); } });
                final Animation aniIn3 = new wifiAnimationLin1(imageball3 , 404, 3);
                aniIn3.setDuration(4400);
                aniIn3.setRepeatMode(Animation.RESTART);
                aniIn3.setRepeatCount(Animation.INFINITE);
                imageball3.post(new Runnable(){ public void run(){ imageball3.startAnimation(aniIn3); } });
                // The central circle gets its own repeating animation with a 4200 ms cycle.
                final Animation ani = new wifiAnimtion(image,  32);
                ani.setDuration(4200);
                ani.setRepeatMode(Animation.RESTART);
                ani.setRepeatCount(Animation.INFINITE);
                image.post(new Runnable(){ public void run(){ image.startAnimation(ani); } });
                try {
                    // The sleep is the last step, and the thread ends right after it.
                    Thread.sleep(300);
                }catch(Exception e){
                    Log.d("Circle",e.toString());
                }
           }
       };

    /**
     * The listener is told only if one is set; it is null after detach.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }


    /**
     * Callback contract for the host activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
