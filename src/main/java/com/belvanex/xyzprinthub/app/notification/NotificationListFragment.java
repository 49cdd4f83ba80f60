/*
 * Shows the stored notifications read-only and opens the edit screen on request. onCreateView
 * inflates the layout, opens the DAO and loads every record into a new adapter.
 * startNotificationEditActivity launches the edit activity with REQ_CODE_EDIT, and
 * onActivityResult reloads the list only when that activity returns RESULT_OK, which happens after
 * its remove button was pressed. The DAO opened in onCreateView is closed in onDestroy.
 */
package com.belvanex.xyzprinthub.app.notification;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belvanex.xyzprinthub.R;
import com.belvanex.xyzprinthub.storage.notification.NotificationDao;
import com.belvanex.xyzprinthub.storage.notification.NotificationRecord;

import java.util.List;

public class NotificationListFragment extends Fragment {

    private static final String TAG = "Notification";
    /**
     * Links the edit activity's result back to this fragment; onActivityResult ignores any other
     * request code.
     */
    private static final int REQ_CODE_EDIT = 2;

    private View mView;
    private RecyclerView mRecyclerView;

    private NotificationDao notificationDao;
    private List<NotificationRecord> list;
    private NotificationListAdapter mNotificationListAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_notification_list, container, false);
        mRecyclerView = (RecyclerView) mView.findViewById(R.id.recycler_view);

        // Backed by the host activity as context; it is released in onDestroy.
        notificationDao = new NotificationDao(getActivity());

        recyclerViewNotifyDataChanged();

        return mView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        notificationDao.closeDB();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Builds a new adapter on each call instead of updating the old one, so it serves both the
     * first load and later reloads.
     */
    private void recyclerViewNotifyDataChanged() {
        list = notificationDao.findAllNotificationRecords("_SENTIME");
        mNotificationListAdapter = new NotificationListAdapter();
        mNotificationListAdapter.setListData(list);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.setAdapter(mNotificationListAdapter);

        mNotificationListAdapter.notifyDataSetChanged();
    }

    public void startNotificationEditActivity() {

        Intent intent = new Intent(getActivity(), NotificationEditActivity.class);
        // The bundle carries no values; the edit activity does not read any extras.
        Bundle bundle = new Bundle();
        intent.putExtras(bundle);
        // Called on the fragment, not the activity, so the result is delivered to this fragment's
        // onActivityResult.
        startActivityForResult(intent, REQ_CODE_EDIT);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "requestCode: " +  requestCode + ", resultCode: " + resultCode);
        // A RESULT_CANCELED return, meaning back was pressed without removing anything, skips the
        // reload.
        if (requestCode == REQ_CODE_EDIT && resultCode == Activity.RESULT_OK) {
            recyclerViewNotifyDataChanged();
        }
    }
}
