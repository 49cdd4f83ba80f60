/*
 * Turns a set of error codes into display text once, in the constructor, through StateConverter.
 * It then shows one text row per code, with a divider between rows. Row count and content are
 * fixed after construction, so later changes to the set are not seen.
 */
package com.belvanex.dashboard.fragment.dialog;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvanex.dashboard.R;
import com.belvanex.dashboard.state.StateConverter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class ErrorListRecyclerAdapter extends RecyclerView.Adapter<ErrorListRecyclerAdapter.StringViewHolder> {

    private List<String> mErrorMessageList;

    public ErrorListRecyclerAdapter(Context context, HashSet<Integer> errorCodes) {
        mErrorMessageList = new ArrayList<>();
        // Rows follow the HashSet's iteration order, which is not defined, so it may differ from
        // the order in which codes were added. An empty set gives an empty list and no rows.
        for (Integer errorCode : errorCodes) {
            String errorText = StateConverter.toErrorText(context, errorCode);
            mErrorMessageList.add(errorText);
        }
    }

    @Override
    public StringViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_error_list, parent, false);
        return new StringViewHolder(view);
    }

    @Override
    public void onBindViewHolder(StringViewHolder holder, int position) {
        // Hide the divider below the last row only; recycled rows get it back
        if (position == mErrorMessageList.size() - 1) {
            holder.line.setVisibility(View.GONE);
        } else {
            holder.line.setVisibility(View.VISIBLE);
        }
        holder.errorMessage.setText(mErrorMessageList.get(position));
    }

    @Override
    public int getItemCount() {
        return mErrorMessageList.size();
    }

    /**
     * Holds the message TextView and the divider view, looked up once per inflated row, so binding
     * only has to set text and visibility.
     */
    public static class StringViewHolder extends RecyclerView.ViewHolder {
        public TextView errorMessage;
        public View line;

        public StringViewHolder(View itemView) {
            super(itemView);
            errorMessage = (TextView) itemView.findViewById(R.id.errorMessage);
            line = itemView.findViewById(R.id.divider_line);
        }

    }

}
