/*
 * Binds notification records to rows that each carry a checkbox and tracks which records the user
 * has selected. Two stores work together. checkboxState is indexed by position and restores the
 * check mark when a view is recycled. checkedRecord is keyed by record id and is the source for
 * getSelectedRecord. setListData must run before any bind because it sizes checkboxState, and
 * setOnItemClickListener must run before the user can click. Tapping the row forwards to the
 * checkbox, whose click updates both stores and then notifies the listener.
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
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvanex.xyzprinthub.R;
import com.belvanex.xyzprinthub.storage.notification.NotificationRecord;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class NotificationEditListAdapter extends RecyclerView.Adapter<NotificationEditListAdapter.ViewHolder> {

    /**
     * One flag per row position, all false at creation; it is null until setListData runs.
     */
    private boolean[] checkboxState = null;
    private Context mContext;
    private List<NotificationRecord> mData;
    private OnItemClickListener mListener;
    /**
     * Unchecking stores false instead of removing the key, so selection is decided by the value. A
     * record checked and then unchecked maps to false and is not returned.
     */
    private HashMap<Integer, Boolean> checkedRecord = new HashMap<>();

    public class ViewHolder extends RecyclerView.ViewHolder {

        public TextView mTitle;
        public TextView mBody;
        public TextView mDate;
        public CheckBox mCheckBox;
        public RelativeLayout mRelative;

        public ViewHolder(View v) {
            super(v);

            mTitle = (TextView) v.findViewById(R.id.msg_title);
            mBody = (TextView) v.findViewById(R.id.msg_body);
            mDate = (TextView) v.findViewById(R.id.msg_date);
            mCheckBox = (CheckBox) v.findViewById(R.id.notification_checkbox);
            mRelative = (RelativeLayout) v.findViewById(R.id.notification_relative);
        }
    }

    @NonNull
    @Override
    public NotificationEditListAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.fragment_notification_list_edit_item, parent, false);
        ViewHolder holder = new ViewHolder(v);
        mContext = parent.getContext();
        return holder;
    }

    @Override
    @SuppressLint("ResourceAsColor")
    public void onBindViewHolder(ViewHolder holder, final int position) {

        holder.mTitle.setText(mData.get(position).getTitle());
        holder.mBody.setText(mData.get(position).getBody());
        // Shows the sent time as year/month/day with a 24-hour clock and seconds.
        holder.mDate.setText(
                DateFormat.format("yyyy/MM/dd HH:mm:ss", mData.get(position).getSentTime()).toString());
        // Recycled views must show this item's own check state
        holder.mCheckBox.setChecked(checkboxState[position]);
        // A tap anywhere on the row simulates a checkbox click, so the row and the box share one
        // path that toggles state and fires the callback. The checkbox is found by searching
        // inside the tapped layout.
        holder.mRelative.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                v.findViewById(R.id.notification_checkbox).performClick();
            }
        });

        holder.mCheckBox.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                CheckBox checkBox = (CheckBox)v;
                // A CheckBox toggles itself before its click listener runs, so isChecked() already
                // holds the new state here.
                if (checkBox.isChecked()) {
                    checkboxState[position] = true;
                    isChecked(position, true);
                } else {
                    checkboxState[position] = false;
                    isChecked(position, false);
                }
                // Lets the activity enable or disable its remove button after every change.
                mListener.onCheckClick();
            }
        });
    }

    @Override
    public int getItemCount() {
        return mData == null ? 0 : mData.size();
    }

    public void setListData(List<NotificationRecord> mData) {
        this.mData = mData;
        // A fresh all-false array, so a new list shows no boxes checked; checkedRecord is cleared
        // to match.
        checkboxState = new boolean[mData.size()];
        checkedRecord.clear();
    }

    private void isChecked(int pos, boolean isCheck){

        checkedRecord.put(mData.get(pos).getId(), isCheck);
    }

    /**
     * Iterates a HashMap, so the ids come back in no particular order. The result is empty when
     * nothing is checked.
     */
    public LinkedList<Integer> getSelectedRecord(){
        LinkedList<Integer> selectedRecord = new LinkedList<Integer>();

        for (Map.Entry<Integer, Boolean> entry: checkedRecord.entrySet()) {
            if (entry.getValue()) {
                selectedRecord.add(entry.getKey());
            }
        }

        return selectedRecord;
    }

    public void setOnItemClickListener(OnItemClickListener mListener) {
        this.mListener = mListener;
    }

    /**
     * Implemented by the edit activity to react to selection changes.
     */
    public interface OnItemClickListener {
        public void onCheckClick();
    }
}
