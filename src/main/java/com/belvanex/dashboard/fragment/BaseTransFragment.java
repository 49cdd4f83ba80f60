/*
 * Swaps fragments into an activity container with a slide or a fade animation, and clears the
 * activity's back stack each time a subclass is created. Both transaction methods follow the same
 * steps. They skip a null fragment, replace whatever is in the container, and record the step on
 * the back stack under the tag when asked. They then commit, falling back to a state-loss commit
 * when the normal commit throws.
 */
package com.belvanex.dashboard.fragment;

import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.belvanex.dashboard.R;

public class BaseTransFragment extends BaseFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Passing null with POP_BACK_STACK_INCLUSIVE pops every back-stack entry, so Back
        // navigation starts fresh from this fragment; getActivity must be non-null at this point.
        super.onCreate(savedInstanceState);
        // Pop all back stack fragment.
        getActivity().getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    /**
     * Set the fragment transaction from right to left.
     * @param id    Layout ID for container.
     * @param fragment  Fragment for setting.
     * @param tag   Tag for checking fragment.
     * @param backStack Flag for adding to the stack or not.
     */
    protected void moveTransFragment(@IdRes int id, Fragment fragment, @Nullable String tag, boolean backStack) {
        // A null fragment makes the call a no-op, with no transaction begun.
        if (fragment == null) {
            return;
        }

        // Get the fragment manager.
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        // Get the transaction.
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // Set the animation style of fragment transaction.
        fragmentTransaction.setCustomAnimations(R.anim.push_right_to_left_enter, R.anim.push_right_to_left_exit,
                R.anim.pop_left_to_right_enter, R.anim.pop_left_to_right_exit);
        // Set the fragment with container and give it a tag.
        fragmentTransaction.replace(id, fragment, tag);
        // Adding into stack if backStack is true.
        if (backStack) {
            // The tag also names the back-stack entry; with backStack false the replaced fragment
            // is removed and Back cannot return to it.
            fragmentTransaction.addToBackStack(tag);
        }

        // commit throws IllegalStateException when the activity has already saved its state. The
        // catch then tries commitAllowingStateLoss, and a second failure is only printed, so no
        // IllegalStateException leaves this method.
        try {
            // Commit the fragment transition.
            fragmentTransaction.commit();
        } catch (IllegalStateException e) {
            e.printStackTrace();
            try {
                fragmentTransaction.commitAllowingStateLoss();
            } catch (IllegalStateException e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * Set the fragment transaction as fade.
     * @param id    Layout ID for container.
     * @param fragment  Fragment for setting.
     * @param tag   Tag for checking fragment.
     * @param backStack Flag for adding to the stack or not.
     */
    protected void defaultTransFragment(@IdRes int id, Fragment fragment, @Nullable String tag, boolean backStack) {
        // Same null guard as moveTransFragment; only the animation differs between the two
        // methods.
        if (fragment == null) {
            return;
        }

        // Get the fragment manager.
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        // Get the transaction.
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // Set the animation style of fragment transaction.
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        // Set the fragment with container and give it a tag.
        fragmentTransaction.replace(id, fragment, tag);
        // Adding into stack if backStack is true.
        if (backStack) {
            fragmentTransaction.addToBackStack(tag);
        }

        // Same fallback as moveTransFragment: a failed normal commit is retried while allowing
        // state loss.
        try {
            // Commit the fragment transition.
            fragmentTransaction.commit();
        } catch (IllegalStateException e) {
            e.printStackTrace();
            try {
                fragmentTransaction.commitAllowingStateLoss();
            } catch (IllegalStateException e1) {
                e1.printStackTrace();
            }
        }
    }
}
