/*
 * Shows one group of advanced slicing parameters in a SliceAdvanceParameterDetailFragment and adds
 * a reset menu to the toolbar. The "Title" intent extra picks the group. The fragment reads the
 * same extra to choose its list, so both must use the same names, such as "General", "Speed" or
 * "Ironing". Tapping a toolbar menu item restores that group's defaults through the fragment's
 * setDefault.
 */
package com.belvanex.dashboard.SlicingGode;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import com.belvanex.dashboard.BaseToolBarActivity;
import com.belvanex.dashboard.R;
import com.belvanex.dashboard.SlicingGode.fragment.SliceAdvanceParameterDetailFragment;

public class ParameterSettingActivity extends BaseToolBarActivity {
    private String TITLE="Print";
    /**
     * Created together with the activity and added in onCreate; the toolbar listener calls into
     * this same instance.
     */
    private SliceAdvanceParameterDetailFragment mainFrag = new SliceAdvanceParameterDetailFragment();

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_parameter_setting);
        getSupportFragmentManager().beginTransaction().add(R.id.fragment_printer, mainFrag).commit();

        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        // The Title extra is required; a null value fails at the first equals call below.
        String Title = getIntent().getStringExtra("Title");
        Log.d("Title",Title);

        // A title that matches none of the names leaves the toolbar title empty.
        String ToolBarTitle="";

         if(Title.equals("General")){
            ToolBarTitle = getString(R.string.title_General);
        } else if(Title.equals("Speed")){
            ToolBarTitle = getString(R.string.title_Speed);
        } else if(Title.equals("Retraction")){
            ToolBarTitle = getString(R.string.title_Retration);
        } else if(Title.equals("Support")){
            ToolBarTitle = getString(R.string.title_Support);
        } else if(Title.equals("Extrusion")){
            ToolBarTitle = getString(R.string.title_Extrusion_ration);
        } else if(Title.equals("Ironing")){
            ToolBarTitle = getString(R.string.Surface_Ironing);
        }
         initToolBarTitle(ToolBarTitle);

        mToolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Any menu item click resets the group; returning false leaves the event
                // unconsumed.
                mainFrag.setDefault();
                return false;
            }
        });
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
      // Inflates the reset menu; its clicks are handled by the toolbar listener set in onCreate.
      getMenuInflater().inflate(R.menu.tool_bar_reset,menu);
        return true;
    }

    @Override
    public void onResume(){
        super.onResume();

    }



}
