/*
 * Lists a model's files in a vertical RecyclerView. On first creation it shows the
 * PrintFileAdapter supplied through setArguments. When saving, it stores that adapter's file list
 * and member id in the Bundle. After recreation it builds a new PrintFileAdapter from those saved
 * values and the fragment's context. setArguments must therefore be called before the view is
 * first created, and the adapter's list must be Serializable when state is saved.
 */
package com.belvanex.xyzprinthub.app.modelDetail.modelDetailFragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belvanex.xyzprinthub.R;

import java.io.Serializable;
import java.util.List;

public class ModelInfoModel extends Fragment {

    private PrintFileAdapter mPrintFileAdapter;
    private View mView;
    private List<PrintFile> savePrintFile;
    private String mMemberId;

    public ModelInfoModel() {

    }

    /**
     * An overload of Fragment.setArguments that keeps the adapter only in a field. Since that
     * field does not survive recreation, onSaveInstanceState carries the adapter's data instead.
     */
    public ModelInfoModel setArguments(PrintFileAdapter adapter) {
        mPrintFileAdapter = adapter;
        return this;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            savePrintFile = (List<PrintFile>) savedInstanceState.getSerializable("mSavePrintFile");
            mMemberId = (String) savedInstanceState.getSerializable("newMemberId");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        mView = inflater.inflate(R.layout.fragment_model_info_model, container, false);
        RecyclerView mStlFiles = (RecyclerView) mView.findViewById(R.id.stlFiles);

        if (savedInstanceState != null) {
            // An unchecked cast that relies on the value stored under the same key in
            // onSaveInstanceState.
            savePrintFile = (List<PrintFile>) savedInstanceState.getSerializable("mSavePrintFile");
            mMemberId = (String) savedInstanceState.getSerializable("newMemberId");
            // Replaces whatever adapter the field held with one built from the restored list and
            // member id.
            mPrintFileAdapter = new PrintFileAdapter(getContext(), mMemberId, savePrintFile);
            mStlFiles.setAdapter(mPrintFileAdapter);
            mStlFiles.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        } else {
            mStlFiles.setAdapter(mPrintFileAdapter);
            mStlFiles.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        }


        return mView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Both values are read from the adapter's fields at save time, so they reflect the list as
        // it is then, not as it was first passed. The cast to Serializable succeeds only if the
        // list's implementation class is Serializable.
        if (mPrintFileAdapter != null) {
            outState.putSerializable("mSavePrintFile", (Serializable) mPrintFileAdapter.mPrintFiles);
            outState.putSerializable("newMemberId", mPrintFileAdapter.mMemberId);
        } else {
            outState.putSerializable("mSavePrintFile", (Serializable) savePrintFile);
            outState.putSerializable("newMemberId", mMemberId);
        }
    }

}
