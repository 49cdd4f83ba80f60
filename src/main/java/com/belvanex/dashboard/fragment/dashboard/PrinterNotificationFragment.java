/*
 * Lists printer error messages from query results. When the view is created, the list is filled
 * from the last result that PrinterController holds. Each onReceive then rebuilds it from the new
 * result. showErrorMessage reduces a code set to at most two strings, and the list is swapped for
 * a no-messages label whenever the set is empty.
 */
package com.belvanex.dashboard.fragment.dashboard;

import android.os.Bundle;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvanex.dashboard.R;
import com.belvanex.dashboard.control.ErrorMessageAdapter;
import com.belvanex.dashboard.control.PrinterController;
import com.belvanex.dashboard.fragment.BaseQueryFragment;
import com.belvanex.dashboard.state.StateConverter;
import com.belvanex.service.exector.result.QueryResult;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class PrinterNotificationFragment extends BaseQueryFragment {

    private View mView;
    /**
     * The reference is replaced on every update; the adapter sees a new list only through
     * setErrorMessage.
     */
    private List<String> mErrorMessage = new ArrayList<>();
    private RecyclerView mRecycleErrorMessageList;
    private TextView mNoMessage;
    private ErrorMessageAdapter mErrorAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        mView = inflater.inflate(R.layout.fragment_printer_notification, container, false);
        mNoMessage = (TextView) mView.findViewById(R.id.textNoErroeMessage);

        initAdapter();
        return mView;
    }

    private void initAdapter() {
        mErrorAdapter = new ErrorMessageAdapter();
        mRecycleErrorMessageList =
                (RecyclerView) mView.findViewById(R.id.recycler_tab_error_message);
        // With no cached result or an empty code set, the placeholder label is shown and the
        // adapter is left without a message list.
        if (PrinterController.getQueryResult() != null && !PrinterController.getQueryResult()
                .getErrorCodes().isEmpty()) {
            mErrorMessage = showErrorMessage(PrinterController.getQueryResult().getErrorCodes());
            mRecycleErrorMessageList.setVisibility(View.VISIBLE);
            mNoMessage.setVisibility(View.GONE);
            mErrorAdapter.setErrorMessage(mErrorMessage);

        } else {
            mRecycleErrorMessageList.setVisibility(View.GONE);
            mNoMessage.setVisibility(View.VISIBLE);
        }

        // The list scrolls vertically with a divider between entries.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecycleErrorMessageList.setLayoutManager(linearLayoutManager);

        mRecycleErrorMessageList.setAdapter(mErrorAdapter);
        mRecycleErrorMessageList
                .addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));

    }

    @Override
    public void onReceive(QueryResult query) {
        mErrorMessage = showErrorMessage(query.getErrorCodes());
        mErrorAdapter.notifyDataSetChanged();

        // An empty code set hides the list and shows the placeholder, while the adapter keeps its
        // previous messages.
        if (query.getErrorCodes().isEmpty()) {
            mRecycleErrorMessageList.setVisibility(View.GONE);
            mNoMessage.setVisibility(View.VISIBLE);
        } else {
            mErrorMessage = showErrorMessage(query.getErrorCodes());
            mRecycleErrorMessageList.setVisibility(View.VISIBLE);
            mNoMessage.setVisibility(View.GONE);
            mErrorAdapter.setErrorMessage(mErrorMessage);

        }
    }

    /**
     * Returns at most two messages: one for a high code (3, 514 or 525), then one for the first
     * other code visited except 0 and 2. For example, {3, 258} gives the text for 3 followed by
     * the text for 258.
     * HashSet order is not defined, so when several codes of one group arrive, which one is picked
     * is not fixed.
     */
    private List<String> showErrorMessage(HashSet<Integer> code) {

        List<String> message = new ArrayList<>();
        final HashSet<Integer> highErrorCode = new HashSet<>();
        final HashSet<Integer> mediumLowerErrorCode = new HashSet<>();
        for (int errorCode : code) {

            switch (errorCode) {
                case 3:
                case 514:
                case 525:
                    highErrorCode.add(errorCode);
                    break;
                default:
                    mediumLowerErrorCode.add(errorCode);
                    break;
            }
        }

        for (int errorCode : highErrorCode) {

            String errorMessage = StateConverter.toErrorText(getActivity(), errorCode);

            message.add(errorMessage);
            break;

        }

        // only the first medium/low error code other than 0 or 2 is used
        for (int errorCode : mediumLowerErrorCode) {

            // Codes 0 and 2 are skipped and add no message.
            if (errorCode == 0 || errorCode == 2) {

                continue;

            }

            String errorMessage = StateConverter.toErrorText(getActivity(), errorCode);
            // Logged under the tag ErrorM before it is added to the list.
            Log.d("ErrorM", errorMessage);
            message.add(errorMessage);

            break;
        }

        return message;

    }

    @Override
    public void onBegin() {

    }

    @Override
    public void onError(Exception e) {

    }

    @Override
    public void onFinish() {

    }

}
