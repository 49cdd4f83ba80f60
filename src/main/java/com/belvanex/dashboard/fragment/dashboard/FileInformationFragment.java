/*
 * Shows details of the file about to be printed as a list of rows, plus a Next button. The rows
 * come from Configs.get3wFileInformation with the first entry dropped. Tapping Next reports
 * onSliceFinish to the listener set through setmOnSendFileListener. The query callbacks inherited
 * from BaseQueryFragment are left empty, so printer status updates never change this screen.
 */
package com.belvanex.dashboard.fragment.dashboard;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.belvanex.dashboard.R;
import com.belvanex.dashboard.control.TwolineListAdapter;
import com.belvanex.dashboard.fragment.BaseQueryFragment;
import com.belvanex.dashboard.storage.Configs;
import com.belvanex.service.exector.result.QueryResult;

import java.util.HashMap;
import java.util.List;

public class FileInformationFragment extends BaseQueryFragment {
    private View mView;
    private RecyclerView mRecycle;
    private TwolineListAdapter mAdapter;
    private ImageView mThumbnail;
    private Button mNext;

    /**
     * Callbacks a host implements to follow the send flow; of these, this fragment only calls
     * onSliceFinish.
     */
    public interface OnSendFileListener {
        void onSendSuccess(String parameter);
        void onSliceStart();
        void onSliceFinish();
        void onSendCancel();
    }

    public OnSendFileListener mOnSendFileListener;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_file_information, container, false);
        // Must run after mView is inflated, because initInformation looks up the RecyclerView
        // inside it.
        initInformation(getContext());
        mThumbnail = (ImageView) mView.findViewById(R.id.image_file);
        mNext = (Button) mView.findViewById(R.id.printing_button);
        mNext.setText(R.string.button_next);
        mNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener has to be set before the user taps Next; with none set this call
                // throws NullPointerException.
                mOnSendFileListener.onSliceFinish();
            }
        });
        return mView;
    }

    private void initInformation(Context context){
        mAdapter = new TwolineListAdapter(2);
        List<HashMap<String, String>> temp = Configs.get3wFileInformation(getContext());
        // The first row of the returned list is removed before display; an empty list here would
        // throw IndexOutOfBoundsException.
        temp.remove(0);
        mAdapter.setList(temp);
        mRecycle = (RecyclerView) mView.findViewById(R.id.view_printer_Information_List);
        mRecycle.setLayoutManager(new LinearLayoutManager(context));
        mRecycle.setAdapter(mAdapter);
        // Adds a divider line between rows of the vertical list.
        mRecycle.addItemDecoration(new DividerItemDecoration(context, DividerItemDecoration.VERTICAL));
    }

    @Override
    public void onReceive(QueryResult result) {

    }

    @Override
    public void onError(Exception e) {

    }

    @Override
    public void onBegin() {

    }

    @Override
    public void onFinish() {

    }

    /**
     * Null is stored as given, replacing and clearing any earlier listener.
     */
    public void setmOnSendFileListener(OnSendFileListener listener){
        mOnSendFileListener = listener;
    }
}
