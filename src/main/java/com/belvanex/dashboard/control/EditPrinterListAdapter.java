/*
 * Shows only the connected printers from a given list and lets the user mark rows for deletion,
 * either by tapping the row or by tapping its radio button. setXyzprinter fills the shown list,
 * and it does not notify the RecyclerView itself. Each bind installs click handlers that add or
 * remove the row's printer in a shared delete list and keep a shared count of marked rows. After
 * each change the handlers tell the listener whether any row is marked. The listener must be set
 * before the first bind, because binding calls it unconditionally.
 */
package com.belvanex.dashboard.control;

import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.belvanex.dashboard.R;
import com.belvanex.service.discovery.result.XyzPrinter;

import java.util.ArrayList;
import java.util.List;

public class EditPrinterListAdapter extends RecyclerView.Adapter<EditPrinterListAdapter.ViewHolder> {

    /**
     * Rows index into this list; it holds only printers whose conntcted flag was true when
     * setXyzprinter last ran.
     */
    private List<XyzPrinter> mDataShow = new ArrayList<>();
    /**
     * Printers the user has marked; the contains checks keep each printer in it at most once, and
     * getDeletePrinter hands out this same list object.
     */
    private List<XyzPrinter> mDeleteData = new ArrayList<>();
    private OnItemClickListenr mListener;
    /**
     * Count of marked rows, shared by every row; the listener gets true whenever it is nonzero.
     */
    private int choseItem = 0;

    /**
     * Clears, then refills with the connected entries; e.g. a list of three with the middle one
     * not connected yields two rows. A null argument throws in the for-each. Marks for printers
     * no longer shown are dropped from the delete list.
     */
    public void setXyzprinter(List<XyzPrinter> contected) {
        mDataShow.clear();
        for (XyzPrinter xyzPrinter : contected) {
            if (xyzPrinter.conntcted) {
                mDataShow.add(xyzPrinter);
            }
        }
        mDeleteData.retainAll(mDataShow);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the row view itself.
        View vi = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_edit_printer_list_adapter, parent, false);
        ViewHolder holder = new ViewHolder(vi);
        return holder;
    }

    /**
     * layout and mlayoutEditPrinter look up the same id, so they refer to the same view; mClicked
     * records whether the radio button's own click handler last turned the row on.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public ConstraintLayout mlayoutEditPrinter;
        public RadioGroup mRadioGroup;
        public RadioButton mRadioButtom;
        public TextView mTextPrinterName;
        public TextView mTextPrinterType;
        public boolean mClicked = false;
        private View layout;

        public ViewHolder(View vi) {
            super(vi);
            layout = vi.findViewById(R.id.layout_edit_printer);
            mTextPrinterName = (TextView) vi.findViewById(R.id.textPrinterName);
            mTextPrinterType = (TextView) vi.findViewById(R.id.textPrinterType);
            mRadioGroup = vi.findViewById(R.id.radioBtn_editPrinterList);
            mRadioButtom = vi.findViewById(R.id.radioBtn_editPrinter);
            mlayoutEditPrinter = vi.findViewById(R.id.layout_edit_printer);
        }
    }

    @Override
    public void onBindViewHolder(EditPrinterListAdapter.ViewHolder holder, int position) {

        // Every bind takes the shared count and the row's check from the delete list and reports
        // whether any row is marked.
        choseItem = mDeleteData.size();
        holder.mClicked = mDeleteData.contains(mDataShow.get(position));
        holder.mRadioGroup.clearCheck();
        holder.mRadioButtom.setChecked(holder.mClicked);
        mListener.onItemClick(choseItem != 0);

        holder.mTextPrinterName.setText(mDataShow.get(position).printerName);
        holder.mTextPrinterType.setText(mDataShow.get(position).printerType);

        // Final copy so the anonymous listeners below can reach this holder.
        final ViewHolder mHolder = holder;

        Log.d("True", String.valueOf(position));

        holder.mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
            }
        });

        // A row tap goes by the button's current checked state: if checked, it unchecks, removes
        // the printer and decrements; otherwise it checks, adds the printer and increments. Two
        // taps on an unchecked row leave the count where it started.
        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mHolder.mRadioButtom.isChecked()) {
                    mHolder.mRadioGroup.clearCheck();
                    mHolder.mRadioButtom.setChecked(false);
                    mHolder.mClicked = false;
                    if (mDeleteData.contains(mDataShow.get(position))) {
                        mDeleteData.remove(mDataShow.get(position));
                    }
                    choseItem--;
                } else {
                    mHolder.mClicked = true;
                    mHolder.mRadioButtom.setChecked(true);
                    if (!mDeleteData.contains(mDataShow.get(position))) {
                        mDeleteData.add(mDataShow.get(position));
                    }
                    choseItem++;
                }

                if (choseItem == 0) {
                    mListener.onItemClick(false);
                } else {
                    mListener.onItemClick(true);
                }
            }
        });

        // A RadioButton does not uncheck itself when tapped while checked, so this handler goes by
        // mClicked and clears the group explicitly in the on-to-off case.
        holder.mRadioButtom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mHolder.mClicked) {
                    mHolder.mRadioGroup.clearCheck();
                    mHolder.mClicked = false;
                    choseItem--;
                    if (mDeleteData.contains(mDataShow.get(position))) {
                        mDeleteData.remove(mDataShow.get(position));
                    }
                } else {
                    mHolder.mClicked = true;
                    choseItem++;
                    if (!mDeleteData.contains(mDataShow.get(position))) {
                        mDeleteData.add(mDataShow.get(position));
                    }
                }
                Log.d("touch", String.valueOf(mHolder.mRadioButtom.isChecked()) + "  " + String.valueOf(position));
                Log.d("chiceItem", String.valueOf(choseItem));
                if (choseItem == 0) {
                    mListener.onItemClick(false);
                } else {
                    mListener.onItemClick(true);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mDataShow.size();
    }

    /**
     * Only onItemClick is called by this adapter.
     */
    public interface OnItemClickListenr {
        void onItemClick(boolean choise);

        void onWhatEverClick(int position);
    }

    public void setOnItemClickListenr(OnItemClickListenr listenr) {
        mListener = listenr;
    }

    /**
     * Returns the live list, so later marks and unmarks change what the caller holds.
     */
    public List<XyzPrinter> getDeletePrinter() {
        return mDeleteData;
    }
}
