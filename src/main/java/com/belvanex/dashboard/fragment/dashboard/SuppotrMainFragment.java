/*
 * Builds the main support menu: a RecyclerView that lists six support question titles through a
 * PrinterSupportAdapter. A tap on a row is not handled here. Its zero-based position is logged and
 * handed to the OnTouchListen registered with setOnChange, so the host decides which page to show.
 * The host must register that listener before the user can tap a row.
 */
package com.belvanex.dashboard.fragment.dashboard;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belvanex.dashboard.R;
import com.belvanex.dashboard.control.PrinterSupportAdapter;

import java.util.Arrays;
import java.util.List;

public class SuppotrMainFragment extends Fragment {
    private View mView;
    private static final String TAG = "SuppotrMainFragment";

    private PrinterSupportAdapter mAdapter;
    private RecyclerView mRecycle;
    private List<String> supportList;
    public OnTouchListen mChange;



    public SuppotrMainFragment() {}


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mView = inflater.inflate(R.layout.content_support, container, false);

        supportList = Arrays.asList(
                getString(R.string.support_item_title_TOU),
                getString(R.string.support_item_title_can_not_find_printer),
                getString(R.string.support_item_title_unable_to_connect_by_ip),
                getString(R.string.support_item_title_how_to_find_ip),
                getString(R.string.support_item_title_how_to_connect_wifi),
                getString(R.string.support_item_title_how_do_i_connect)
        );

        mAdapter = new PrinterSupportAdapter();
        mAdapter.setData(supportList);

        mRecycle = (RecyclerView) mView.findViewById(R.id.view_recycler);
        mRecycle.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
        mRecycle.setAdapter(mAdapter);
        mRecycle.addItemDecoration(new DividerItemDecoration(inflater.getContext(), DividerItemDecoration.VERTICAL));
        mAdapter.setOnItemClickListenr(new PrinterSupportAdapter.OnItemClickListenr() {
            @Override
            public void onDeleteClick(int position) {

            }

            @Override
            public void onItemClick(int position) {
                Log.d(TAG,"touch id:"+String.valueOf(position));
                mChange.item(position);
            }

            @Override
            public void onWhatEverClick(int position) {

            }
        });

        return mView;
    }


    /**
     * Callback through which the host receives the tapped row's zero-based position.
     */
    public interface OnTouchListen {
        void item(int position);
    }

    /**
     * Stores a single listener, replacing any earlier one.
     */
    public void setOnChange(OnTouchListen mChange) {
        this.mChange=mChange;
    }
}
