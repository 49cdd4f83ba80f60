/*
 * Shows the list of printer error strings passed in the launching Intent under the key "errorList"
 * by placing PrinterErrorMessageFragment in R.id.framelayout_error below a titled toolbar. The
 * toolbar's Up action behaves like Back.
 */
package com.belvanex.dashboard.state;

import android.net.Uri;
import android.os.Bundle;

import com.belvanex.dashboard.BaseToolBarActivity;
import com.belvanex.dashboard.R;
import com.belvanex.dashboard.fragment.PrinterErrorMessageFragment;

import java.util.ArrayList;

public class ErrorMessageActivity extends BaseToolBarActivity implements PrinterErrorMessageFragment.OnFragmentInteractionListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_error_message);
        initToolBar(this.getString(R.string.title_error_message));

        ArrayList<String> errorList = new ArrayList<>();
        // getStringArrayListExtra returns null when the extra is absent, and that null reaches the
        // fragment unchanged.
        errorList = getIntent().getStringArrayListExtra("errorList");
        PrinterErrorMessageFragment taskListSortFragment = new PrinterErrorMessageFragment(errorList);
        getSupportFragmentManager().beginTransaction().replace(R.id.framelayout_error, taskListSortFragment).commit();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Returning true tells the support library that Up was handled after it was delegated to
        // the Back behaviour.
        onBackPressed();
        return true;

    }

    @Override
    public void onFragmentInteraction(Uri uri) {

    }




}
