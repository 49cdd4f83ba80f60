/*
 * Shows the stored notifications as checkable rows and deletes the ones the user selects. onCreate
 * builds the views, opens the DAO, wires the buttons and loads the list through
 * recyclerViewNotifyDataChanged. The adapter reports every checkbox click through
 * OnItemClickListener, which turns the remove button on or off. Remove deletes each selected
 * record id through the DAO and then rebuilds the adapter from fresh data. Leaving the screen
 * returns RESULT_OK if remove was pressed at least once, and RESULT_CANCELED otherwise, so the
 * caller knows whether to reload.
 */
package com.belvanex.xyzprinthub.app.notification;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.belvanex.xyzprinthub.R;
import com.belvanex.xyzprinthub.storage.notification.NotificationDao;
import com.belvanex.xyzprinthub.storage.notification.NotificationRecord;

import java.util.LinkedList;
import java.util.List;

public class NotificationEditActivity extends AppCompatActivity {

    private ImageView mBackButton;
    private Button mRemoveButton;
    private RecyclerView mRecyclerView;

    private NotificationDao notificationDao;
    private List<NotificationRecord> list;
    private NotificationEditListAdapter mNotificationEditListAdapter;
    private LinkedList<Integer> removeRecord;
    /**
     * Stays -1 until the remove button is tapped; onBackPressed maps -1 to RESULT_CANCELED and any
     * other value to RESULT_OK.
     */
    private int removeMsg = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_edit);

        mBackButton = (ImageView) findViewById(R.id.back_button);
        mRemoveButton = (Button) findViewById(R.id.remove_button);
        // Remove starts dimmed and disabled because nothing is selected yet; only the item
        // callback enables it.
        mRemoveButton.setEnabled(false);
        mRemoveButton.setAlpha(0.5f);

        mRecyclerView = (RecyclerView) findViewById(R.id.edit_list);

        notificationDao = new NotificationDao(this);

        InitialLayoutOnClickListener();
        recyclerViewNotifyDataChanged();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the DAO opened in onCreate.
        notificationDao.closeDB();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * The list fragment reloads its data only when it receives RESULT_OK.
     */
    @Override
    public void onBackPressed() {
        if (removeMsg == -1) {
            setResult(RESULT_CANCELED, new Intent());
        } else {
            setResult(RESULT_OK, new Intent());
        }
        super.onBackPressed();
    }

    private void InitialLayoutOnClickListener(){
        mBackButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                // Routed through onBackPressed so the on-screen arrow sets the result code the
                // same way the back key does.
                onBackPressed();
            }
        });

        mRemoveButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                // Set before the selection is checked, so even a tap that removes nothing makes
                // the result RESULT_OK.
                removeMsg = 1;
                // Disabled again because the rebuilt adapter starts with no boxes checked.
                mRemoveButton.setAlpha(0.5f);
                mRemoveButton.setEnabled(false);

                if (false == mNotificationEditListAdapter.getSelectedRecord().isEmpty()) {
                    // Holds record ids, not list positions. For example, checking rows 0 and 2
                    // gives the ids of those two records.
                    removeRecord = mNotificationEditListAdapter.getSelectedRecord();

                    for(int i = 0; i < removeRecord.size(); i++) {
                        notificationDao.remove(removeRecord.get(i));
                    }

                    // The new adapter drops the old check state, so the deleted rows disappear and
                    // every remaining box shows unchecked.
                    recyclerViewNotifyDataChanged();
                }
            }
        });
    }

    private NotificationEditListAdapter.OnItemClickListener OnItemClickListener =
            new NotificationEditListAdapter.OnItemClickListener() {
        @Override
        public void onCheckClick() {
            // Runs after every checkbox click, so the button is enabled exactly while at least one
            // record is checked.
            if (mNotificationEditListAdapter.getSelectedRecord().isEmpty()) {
                mRemoveButton.setAlpha(0.5f);
                mRemoveButton.setEnabled(false);
            } else {
                mRemoveButton.setAlpha(1.0f);
                mRemoveButton.setEnabled(true);
            }
        }
    };

    /**
     * Reloads every record from the DAO and replaces the adapter, listener and layout manager
     * instead of updating the existing adapter.
     */
    private void recyclerViewNotifyDataChanged() {
        list = notificationDao.findAllNotificationRecords("_SENTIME");
        mNotificationEditListAdapter = new NotificationEditListAdapter();
        mNotificationEditListAdapter.setOnItemClickListener(OnItemClickListener);
        mNotificationEditListAdapter.setListData(list);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setAdapter(mNotificationEditListAdapter);

        mNotificationEditListAdapter.notifyDataSetChanged();
    }
}
