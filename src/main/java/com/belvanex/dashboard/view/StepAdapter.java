/*
 * Row of step markers of a maintenance task. Each int of the state array is one step: 0 not
 * reached, 1 current, 2 finished. The array is kept, not copied: callers rewrite it through
 * getStepStateList and then notify the adapter. Each row's TimelineView gets its own drawables so
 * tinting one step leaves the others as they are.
 */
package com.belvanex.dashboard.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belvanex.dashboard.R;

public class StepAdapter extends RecyclerView.Adapter<StepAdapter.ViewHolder> {

    private int[] mStepStates;

    public StepAdapter(int[] stepStates) {
        mStepStates = stepStates;
    }

    public int[] getStepStateList() {
        return mStepStates;
    }

    /**
     * The first and last steps lack the outer line, so the view type is the line type.
     */
    @Override
    public int getItemViewType(int position) {
        return TimelineView.getTimeLineViewType(position, getItemCount());
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_step_indicator, parent, false);
        return new ViewHolder(v, viewType);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Context context = holder.itemView.getContext();
        int colorRes;
        switch (mStepStates[position]) {
            case 2:
                colorRes = R.color.xyzStateDone;
                holder.mStepView.setMarkerIcon(ContextCompat.getDrawable(context, R.drawable.step_ok));
                break;
            case 1:
                colorRes = R.color.xyzStateInProgress;
                holder.mStepView.setMarkerIcon(null);
                break;
            default:
                colorRes = R.color.xyzStatePrepare;
                holder.mStepView.setMarkerIcon(null);
                break;
        }
        int color = ContextCompat.getColor(context, colorRes);
        holder.mStepView.setMarkerTintColor(color);
        holder.mStepView.setLineTintColor(color);
    }

    @Override
    public int getItemCount() {
        return mStepStates.length;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TimelineView mStepView;

        public ViewHolder(View itemView, int viewType) {
            super(itemView);
            Context context = itemView.getContext();
            mStepView = (TimelineView) itemView.findViewById(R.id.step_indicator);
            mStepView.setMarker(ContextCompat.getDrawable(context, R.drawable.timeline_marker).mutate());
            int lineColor = ContextCompat.getColor(context, R.color.dashrest_step_line);
            mStepView.setStartLine(new ColorDrawable(lineColor));
            mStepView.setEndLine(new ColorDrawable(lineColor));
            mStepView.initLine(viewType);
        }
    }
}
