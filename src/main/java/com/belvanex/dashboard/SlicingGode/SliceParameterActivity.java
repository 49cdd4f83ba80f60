/*
 * Hosts SliceAdvanceParameterFragment under the print toolbar and reports how the screen closed
 * through result codes. It returns 11 when the fragment's callback fires and 12 when the user
 * navigates up. The callback is registered right after the transaction is committed, before the
 * transaction runs.
 */
package com.belvanex.dashboard.SlicingGode;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.widget.Button;

import com.belvanex.dashboard.BaseToolBarActivity;
import com.belvanex.dashboard.R;
import com.belvanex.dashboard.SlicingGode.fragment.SliceAdvanceParameterFragment;

public class SliceParameterActivity extends BaseToolBarActivity {
    private String TITLE="Print";
    private String Tag="SliceParameterActivity";

    Button mButtom;
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_slice_parameter);
        initToolBar(getString(R.string.title_print));

        getIntent();

        SliceAdvanceParameterFragment fragment= new SliceAdvanceParameterFragment();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.sliec_setting_layout,fragment );
        transaction.commit();
        fragment.setbackSendFileActivity(new SliceAdvanceParameterFragment.backSendFileActivity() {
            @Override
            public void sendfilecallback() {
                Log.d("Tag","call back - ");
                // Result code 11 marks that the fragment finished its work, so the caller can tell
                // this apart from the up-navigation code 12.
                setResult(11, new Intent());
                finish();
            }
        });
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation returns 12 rather than a cancel result, so the caller can tell it apart
        // from 11.
        setResult(12, new Intent());
        finish();
        return true;
    }

}
