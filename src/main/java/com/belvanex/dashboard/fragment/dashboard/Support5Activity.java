/*
 * Shows a static help page from the activity_support5 layout under the help toolbar. It has no
 * list or click handling, and Support4Activity opens it.
 */
package com.belvanex.dashboard.fragment.dashboard;

import android.os.Bundle;

import com.belvanex.dashboard.BaseToolBarActivity;
import com.belvanex.dashboard.R;

public class Support5Activity extends BaseToolBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_support5);

        initToolBar(getString(R.string.title_help))
                .inflateMenu(R.menu.tool_bar_add);


    }
}
