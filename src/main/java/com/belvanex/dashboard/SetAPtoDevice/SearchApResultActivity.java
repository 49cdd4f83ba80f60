/*
 * Lists nearby access points from a WifiSetting scan, with a single help entry above them, and
 * hands the tapped network's ssid to ApConnectingActivity. onCreate builds the views, then
 * initList creates mWifiSetting, starts a rescan and posts UPDATELIST. The handler rebuilds the
 * access-point list on each UPDATELIST message, which is also posted from onResume. The static
 * active flag is set in onStart and cleared in onStop, and it gates the launch of the next screen.
 * The reset menu item restarts LookingForDeviceActivity, and back or up asks for confirmation
 * before leaving.
 */
package com.belvanex.dashboard.SetAPtoDevice;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import com.belvanex.dashboard.BaseToolBarActivity;
import com.belvanex.dashboard.R;
import com.belvanex.dashboard.control.ErrorMessageAdapter;
import com.belvanex.dashboard.control.TwolineListAdapter;
import com.belvanex.dashboard.control.oneSingleBlueLineAdapter;
import com.belvanex.dashboard.fragment.dialog.XyzDialogBuilder;
import com.belvanex.service.wifi.WifiSetting;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SearchApResultActivity extends BaseToolBarActivity {

    private RecyclerView mRecycleAPList;
    private RecyclerView mRecycleHelpList;
    private oneSingleBlueLineAdapter messageAdapter;
    private TwolineListAdapter mAPAdapter;
    private Context mContent;
    private ErrorMessageAdapter mNoDeviceAdapt;
    WifiSetting mWifiSetting;
    private Toolbar toolbar;
    private CharSequence mTitleText;
    private static final int UPDATELIST = 1;
    static boolean active;


    /**
     * Created on the activity's thread, so handleMessage runs on the UI thread and may replace
     * adapters. Every message re-reads the nearby list into mWifiSetting.APList, but only
     * UPDATELIST rebuilds the views. On first launch it runs twice, once from initList and once
     * from onResume.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            mWifiSetting.APList = null;
            mWifiSetting.APList = mWifiSetting.getAPListNearby();
            if (msg.what == UPDATELIST) {
                // The access points are shown only when at least one was found and Wi-Fi is
                // enabled. Otherwise an ErrorMessageAdapter shows a single "no device found" line
                // and the textContent header is replaced.
                if (mWifiSetting.APList.size() > 0 && mWifiSetting.checkWifiEnable()) {
                    // The click listener captures this local reference, so a position always
                    // indexes the same list this adapter was built from, even after a later
                    // message replaces APList.
                    final List list = mWifiSetting.APList;
                    mAPAdapter = new TwolineListAdapter(3);
                    mAPAdapter.setList(list);
                    mAPAdapter.setOnItemClickListenr(new TwolineListAdapter.OnItemClickListenr() {

                        @Override
                        public void onItemClick(int position) {

                            // Wi-Fi is checked again at click time because it may have been
                            // switched off after the list was built. In that case only a toast is
                            // shown.
                            if (mWifiSetting.checkWifiEnable()) {

                                Log.d("SearchAP", String.valueOf(position));
                                Log.d("checkOpen", "ap open");
                                Intent myIntent = new Intent(getApplicationContext(), ApConnectingActivity.class);
                                Bundle myData = new Bundle();
                                // Each list entry is a HashMap whose "ssid" value is passed on
                                // under the same key.
                                myData.putString("ssid", (String) ((HashMap) list.get(position)).get("ssid"));
                                myIntent.putExtras(myData);
                                finish();
                                // active is static, so it reflects whichever instance of this
                                // activity last ran onStart or onStop. The next screen is started
                                // only while it is true.
                                if (active) {
                                    startActivity(myIntent);
                                }

                            } else {
                                Toast.makeText(SearchApResultActivity.this, "turn Wireless on", Toast.LENGTH_LONG).show();
                            }
                        }

                        @Override
                        public void onDeleteClick(int position) {


                        }

                        @Override
                        public void onWhatEverClick(int position) {


                        }
                    });

                    mRecycleAPList.setAdapter(mAPAdapter);
                    ((TextView) findViewById(R.id.textContent)).setText(mTitleText);

                } else {
                    // Built fresh on every empty result, so the error view is replaced on each
                    // update rather than reused.
                    mNoDeviceAdapt = new ErrorMessageAdapter();
                    List<String> mList = new ArrayList<>();
                    mList.add(getString(R.string.no_device_found));
                    mNoDeviceAdapt.setErrorMessage(mList);
                    mRecycleAPList.setAdapter(mNoDeviceAdapt);
                    TextView title = (TextView) findViewById(R.id.textContent);
                    title.setText(R.string.device_not_found_Context);

                }
            }

        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_ap_result);
        mContent = this;
        initView();
        initList();
    }

    private void initView() {
        toolbar = initCancelToolBar(getString(R.string.search_result_ttitle));
        toolbar.inflateMenu(R.menu.tool_bar_reset);
        toolbar.setOnMenuItemClickListener(
                new Toolbar.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // Reset closes this result screen and starts the device search again.
                        // Returning false leaves the event to other handlers.
                        if (item.getItemId() == R.id.menu_reset) {
                            finish();
                            startActivity(new Intent(mContent, LookingForDeviceActivity.class));
                        }
                        return false;
                    }
                });
        mRecycleAPList = (RecyclerView) findViewById(R.id.ap_List);
        mRecycleHelpList = (RecyclerView) findViewById(R.id.help_List);
        mTitleText = ((TextView) findViewById(R.id.textContent)).getText();
    }

    private void initList() {

        List<String> mlist = new ArrayList<>();
        mlist.add(getString(R.string.title_help));
        messageAdapter = new oneSingleBlueLineAdapter(mlist);
        messageAdapter.setOnItemClickListenr(new oneSingleBlueLineAdapter.OnItemClickListenr() {
            @Override
            public void onItemClick(int position) {

                startActivity(new Intent(getApplicationContext(), ApToDeviceHelpActivity.class));

            }

            @Override
            public void onDeleteClick(int position) {

            }

            @Override
            public void onWhatEverClick(int position) {

            }
        });


        // The help list gets its own vertical layout manager and dividers. Its one row opens
        // ApToDeviceHelpActivity.
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(mContent.getApplicationContext());
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecycleHelpList.setLayoutManager(mLayoutManager);
        mRecycleHelpList.setAdapter(messageAdapter);
        mRecycleHelpList.addItemDecoration(new DividerItemDecoration(mContent, 1));


        // mWifiSetting must exist before the message below is handled, because handleMessage
        // dereferences it immediately.
        mWifiSetting = new WifiSetting(getApplicationContext());
        mWifiSetting.wifiRescan();

        // The message is only queued, so it is handled after onCreate returns. By then the layout
        // manager for mRecycleAPList, set just below, is already in place.
        mHandler.sendEmptyMessage(UPDATELIST);


        LinearLayoutManager mLayoutManager2 = new LinearLayoutManager(mContent.getApplicationContext());
        mLayoutManager2.setOrientation(LinearLayoutManager.VERTICAL);
        mRecycleAPList.setLayoutManager(mLayoutManager2);
        mRecycleAPList.addItemDecoration(new DividerItemDecoration(mContent, 1));
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * Does not call super, so back never closes the screen directly. Only the "leave" button
     * finishes it, and "continue" does nothing in its handler.
     */
    @Override
    public void onBackPressed() {

        new XyzDialogBuilder(SearchApResultActivity.this).buildCConfirmDialogTitle(getString(R.string.looking_for_device_dialog_Title),
                getString(R.string.looking_for_device_dialog_context),
                getString(R.string.leave_text),
                getString(R.string.continue_text),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {


                        finish();

                    }
                }, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {


                    }
                })
                .show();


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.tool_bar_reset, menu);
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the list each time the screen returns to the foreground, for example after
        // Wi-Fi settings were changed elsewhere.
        mHandler.sendEmptyMessage(UPDATELIST);
    }

    @Override
    public void onStart() {
        super.onStart();

        active = true;
    }

    @Override
    public void onStop() {
        super.onStop();
        active = false;


    }
}
