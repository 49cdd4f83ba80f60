/*
 * Shows a static help page from the activity_support6 layout under the help toolbar with the add
 * menu. It holds no state and handles no clicks of its own.
 */
package com.belvanex.dashboard.fragment.dashboard;

import android.os.Bundle;

import com.belvanex.dashboard.BaseToolBarActivity;
import com.belvanex.dashboard.R;

public class Support6Activity extends BaseToolBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_support6);

        initToolBar(getString(R.string.title_help))
                .inflateMenu(R.menu.tool_bar_add);
    }
}
