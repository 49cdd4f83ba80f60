/*
 * Shows past search strings in a list view, one row per string, in the order the caller's list
 * holds them.
 */
package com.belvanex.xyzprinthub.app.search.searchAdapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belvanex.xyzprinthub.R;

import java.util.List;

public class SearchHistoryAdapter extends BaseAdapter{

    private LayoutInflater mLayoutInflater;
    private Context mContext;
    private List<String> mSearchList;

    /**
     * The list is kept by reference, so whatever the caller later changes in it is what getCount
     * and getView read on the next redraw.
     */
    public SearchHistoryAdapter(Context context,List<String> list) {
        mContext = context;
        mSearchList = list;
        mLayoutInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return mSearchList.size();
    }

    @Override
    public Object getItem(int position) {
        return mSearchList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself; no separate key is stored per string.
        return position;
    }

    /**
     * Every call inflates a fresh row without using convertView, then puts the string at this
     * position into its search_history_name text view.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = mLayoutInflater.inflate(R.layout.activity_search_model_list, parent, false);
        TextView name = (TextView) view.findViewById(R.id.search_history_name);

        name.setText(mSearchList.get(position));

        return view;
    }
}
