/*
 * Shows a help screen with a toolbar and a one-row list holding the "how to find IP" support
 * title, all built in onCreate. The list goes through a PrinterSupportAdapter and is drawn by a
 * vertical RecyclerView with dividers. Tapping the row logs its position and opens
 * Support4Activity, so this screen is one step in a chain of support pages.
 */
package com.belvanex.dashboard.fragment.dashboard;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;

import com.belvanex.dashboard.BaseToolBarActivity;
import com.belvanex.dashboard.R;
import com.belvanex.dashboard.control.PrinterSupportAdapter;

import java.util.Arrays;
import java.util.List;

public class Support3Activity extends BaseToolBarActivity {
    private String TAG="Support3Activity";

    private PrinterSupportAdapter mAdapter;
    private RecyclerView mRecycle;
    private List<String> supportList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_support3);


        initToolBar(getString(R.string.title_help))
                .inflateMenu(R.menu.tool_bar_add);

        // Arrays.asList gives a fixed-size list, and with one entry every tap on the list reaches
        // onItemClick with position 0.
        supportList = Arrays.asList(
                getString(R.string.support_item_title_how_to_find_ip)
        );

        mAdapter = new PrinterSupportAdapter();
        mAdapter.setData(supportList);

        mRecycle = (RecyclerView) findViewById(R.id.view_recycler);
        mRecycle.setLayoutManager(new LinearLayoutManager(this));
        mRecycle.setAdapter(mAdapter);
        mRecycle.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        mAdapter.setOnItemClickListenr(new PrinterSupportAdapter.OnItemClickListenr() {
            @Override
            public void onDeleteClick(int position) {

            }

            // The position is only logged, and every row leads to the same next page,
            // Support4Activity.
            @Override
            public void onItemClick(int position) {
                Log.d(TAG,"touch id:"+String.valueOf(position));
                startActivity(new Intent(getApplicationContext(), Support4Activity.class));

            }

            @Override
            public void onWhatEverClick(int position) {

            }
        });

    }
}
