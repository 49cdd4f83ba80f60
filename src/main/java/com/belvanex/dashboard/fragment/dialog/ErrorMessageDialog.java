/*
 * Shows the error codes given through setArguments as a vertical list in a dialog, with each code
 * converted to text by ErrorListRecyclerAdapter. The codes must be set before the view is created,
 * because onCreateView reads them only once.
 */
package com.belvanex.dashboard.fragment.dialog;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belvanex.dashboard.R;

import java.util.HashSet;

public class ErrorMessageDialog extends BaseDialog {
    private View mView;

    private Toolbar mToolbar;

    // Arguments
    private static final String ARG_ERROR_CODES = "error_codes";
    private HashSet<Integer> mErrorCodes;

    public ErrorMessageDialog() {
        super();
    }

    /**
     * Overloads Fragment.setArguments with a set that is kept in a field and in the argument
     * Bundle. It returns this so the call can be chained after the constructor.
     */
    public ErrorMessageDialog setArguments(HashSet<Integer> errorCodes) {
        mErrorCodes = errorCodes;
        Bundle args = getArguments();
        if (args == null) {
            args = new Bundle();
            setArguments(args);
        }
        args.putSerializable(ARG_ERROR_CODES, errorCodes);
        return ErrorMessageDialog.this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.dialog_error_message, container);
        if (mErrorCodes == null && getArguments() != null) {
            @SuppressWarnings("unchecked")
            HashSet<Integer> codes = (HashSet<Integer>) getArguments().getSerializable(ARG_ERROR_CODES);
            mErrorCodes = codes;
        }
        if (mErrorCodes != null) {
            ErrorListRecyclerAdapter adapter = new ErrorListRecyclerAdapter(getContext(), mErrorCodes);
            RecyclerView recyclerView = (RecyclerView) mView.findViewById(R.id.error_list);
            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(adapter);
        }
        return mView;
    }

}
