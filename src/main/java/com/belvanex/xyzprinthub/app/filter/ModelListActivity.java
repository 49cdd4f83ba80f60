/*
 * Shows the models chosen on the filter screen: a title bar with the selected category's name and
 * ModelListFragment, which reads the category, file format and order from the filter preferences.
 */
package com.belvanex.xyzprinthub.app.filter;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.belvanex.xyzprinthub.R;

public class ModelListActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_model_list);

        TextView title = (TextView) findViewById(R.id.toolbar_title);
        title.setText(getSharedPreferences("filter_pref_category", Context.MODE_PRIVATE)
                .getString("category_title", getString(R.string.filter_by_all)));
        findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, new ModelListFragment())
                    .commit();
        }
    }
}
