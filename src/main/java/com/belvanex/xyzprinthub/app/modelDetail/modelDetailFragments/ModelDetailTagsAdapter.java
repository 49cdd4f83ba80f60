/*
 * Shows a list of tag strings as clickable text items in a RecyclerView. Each bound item reads its
 * text from the ModelListTags at its position. Tapping an item starts SearchModelByTagActivity
 * from the context given at construction and passes the tapped text under the "tagName" extra. The
 * list is held by reference as passed, so later changes to it show only when the owner notifies
 * the adapter.
 */
package com.belvanex.xyzprinthub.app.modelDetail.modelDetailFragments;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvanex.xyzprinthub.R;
import com.belvanex.xyzprinthub.app.search.SearchModelByTagActivity;

import java.util.List;

public class ModelDetailTagsAdapter extends RecyclerView.Adapter<ModelDetailTagsAdapter.TextViewHolder> {

    private List<ModelListTags> mModelDetailTags;
    private Context mContext;
    private RecyclerView.LayoutManager mLayoutManager;

    @Override
    public TextViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View tagItem = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.block_model_tags, parent, false);
        TextViewHolder textViewHolder = new TextViewHolder(tagItem);
        return textViewHolder;
    }

    @Override
    public void onBindViewHolder(TextViewHolder holder, int position) {
        // position is always within 0 to getItemCount()-1, which is the size of the same list.
        ModelListTags modelListTags = mModelDetailTags.get(position);
        holder.tagList.setText(modelListTags.getTags());
        holder.tagList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, SearchModelByTagActivity.class);
                TextView textView = (TextView) v;
                // The extra is taken from the clicked view's current text, which is a
                // CharSequence, rather than from modelListTags. The listener is attached to that
                // same TextView, so both hold the tag just set.
                intent.putExtra("tagName", textView.getText());
                mContext.startActivity(intent);
            }
        });
    }


    @Override
    public int getItemCount() {
        return mModelDetailTags.size();
    }

    /**
     * The list must be non-null, because getItemCount and onBindViewHolder use it directly.
     */
    public ModelDetailTagsAdapter(List<ModelListTags> modelListTagses, Context context, RecyclerView.LayoutManager layoutManage) {
        mModelDetailTags = modelListTagses;
        mContext = context;
        mLayoutManager = layoutManage;
    }

    /**
     * Looks up the tag TextView once per inflated item, so binding does no repeated findViewById.
     */
    public static class TextViewHolder extends RecyclerView.ViewHolder {
        public TextView tagList;

        public TextViewHolder(final View view) {
            super(view);
            tagList = (TextView) view.findViewById(R.id.modelTagView);
        }
    }
}
