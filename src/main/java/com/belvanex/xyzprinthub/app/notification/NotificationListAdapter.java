/*
 * Read-only adapter that shows the title, body and sent time of each notification record in one
 * row. It has no selection state; the caller supplies data with setListData and refreshes the view
 * itself.
 */
package com.belvanex.xyzprinthub.app.notification;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvanex.xyzprinthub.R;
import com.belvanex.xyzprinthub.storage.notification.NotificationRecord;

import java.util.List;

public class NotificationListAdapter extends RecyclerView.Adapter<NotificationListAdapter.ViewHolder> {

    private Context mContext;
    /**
     * Null until setListData runs; getItemCount treats null as empty, so no rows are bound before
     * data arrives.
     */
    private List<NotificationRecord> mData;

    public class ViewHolder extends RecyclerView.ViewHolder {

        public TextView mTitle;
        public TextView mBody;
        public TextView mDate;

        public ViewHolder(View v) {
            super(v);

            mTitle = (TextView) v.findViewById(R.id.msg_title);
            mBody = (TextView) v.findViewById(R.id.msg_body);
            mDate = (TextView) v.findViewById(R.id.msg_date);
        }
    }

    @NonNull
    @Override
    public NotificationListAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row view itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.fragment_notification_list_item, parent, false);
        ViewHolder holder = new ViewHolder(v);
        mContext = parent.getContext();
        return holder;
    }

    @Override
    @SuppressLint("ResourceAsColor")
    public void onBindViewHolder(ViewHolder holder, final int position) {

        holder.mTitle.setText(mData.get(position).getTitle());
        holder.mBody.setText(mData.get(position).getBody());
        // Uses the same pattern as the edit adapter, so both screens show identical timestamps.
        holder.mDate.setText(
                DateFormat.format("yyyy/MM/dd HH:mm:ss", mData.get(position).getSentTime()).toString());
    }

    @Override
    public int getItemCount() {
        return mData == null ? 0 : mData.size();
    }

    public void setListData(List<NotificationRecord> mData) {
        // Keeps the caller's list reference; the caller must call notifyDataSetChanged after
        // changing it.
        this.mData = mData;
    }
}
