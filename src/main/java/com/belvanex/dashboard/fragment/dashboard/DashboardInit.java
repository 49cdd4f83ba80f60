/*
 * Shows the dashboard's starting screen, offering two actions. One button opens the printer
 * selection activity for a result. The other broadcasts a help message and opens the support
 * activity. On large or extra-large screens the connect button gets wider side margins. A host can
 * register a click listener, which is kept in a public field.
 */
package com.belvanex.dashboard.fragment.dashboard;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belvanex.dashboard.PrinterList.SelectPrintActivity;
import com.belvanex.dashboard.R;
import com.belvanex.dashboard.SupportActivity;

public class DashboardInit extends Fragment {
    private View mView;
    /**
     * Request code for the selection activity launched from the connect button, so its result can
     * be told apart from others.
     */
    private final int GOHOME_CODE = 11;

    public interface OnClickiniListener {
        void onClickinit();
    }

    public OnClickiniListener mListener;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_dashboard_init, container, false);
        mView.findViewById(R.id.button_connect).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SelectPrintActivity.class);
                Bundle bundle = new Bundle();
                // Passes "MainActivity" under the "Parent" key as an extra for the selection
                // activity to read.
                bundle.putString("Parent", "MainActivity");
                intent.putExtras(bundle);
                // Started from the fragment rather than its activity, so the result is delivered
                // to this fragment's onActivityResult with request code 11.
                startActivityForResult(intent, GOHOME_CODE);
            }
        });
        // Masking screenLayout leaves only the size class; the size constants rise from small to
        // xlarge, so this matches large and xlarge screens.
        if (((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE)) {
            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) mView.findViewById(R.id.button_connect).getLayoutParams();
            // Margins are set in raw pixels, not dp, so the visible inset shrinks on denser
            // screens.
            mlp.leftMargin = 175;
            mlp.rightMargin = 175;
            // Setting the params again makes the button request a new layout with the changed
            // margins.
            mView.findViewById(R.id.button_connect).setLayoutParams(mlp);
        }

        mView.findViewById(R.id.button_learn_more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An ACTION_MAIN broadcast carrying "some_msg" = "Connect_Help_home" goes out
                // before the support activity opens.
                Intent intent1 = new Intent(Intent.ACTION_MAIN).putExtra("some_msg", "Connect_Help_home");
                getContext().sendBroadcast(intent1);
                startActivity(new Intent(getActivity(), SupportActivity.class));
            }
        });
        return mView;
    }

    /**
     * Null is ignored, so an earlier listener stays in place rather than being cleared.
     */
    public void setOnItemClickListenr(OnClickiniListener listener) {
        if (listener == null) {
            return;
        }
        mListener = listener;
    }

}
