/*
 * Lists saved print records in a RecyclerView and lets the user pick the database column they are
 * sorted by. onCreateView builds the views and a PrintRecordDao, then
 * recyclerViewNotifyDataChanged queries every record in the order chosen by mSortInt and installs
 * a fresh adapter. The sort dialog changes mSortInt and reloads the same way. Tapping a row opens
 * HistoryPrintRecordActivity with the record id, and a RESULT_OK coming back from it or from the
 * edit screen triggers another reload. The DAO is created in onCreateView and its database is
 * closed in onDestroy.
 */
package com.belvanex.xyzprinthub.app.history;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belvanex.dashboard.history.PrintRecord;
import com.belvanex.dashboard.history.PrintRecordDao;
import com.belvanex.xyzprinthub.R;

import java.util.List;

public class HistoryListFragment extends Fragment
{
    private RecyclerView mRecyclerView;
    private HistoryListAdapter mHistoryListAdapter;
    private TextView mSortText;
    /**
     * Current sort key, 0 to 4: time, name, size, printer serial, material type. showSortDialog
     * and recyclerViewNotifyDataChanged must agree on this numbering.
     */
    private int mSortInt;
    private RelativeLayout mSortRelative;
    /**
     * Kept in a field so the radio listener, which is built before the dialog exists, can dismiss
     * it once a choice is made.
     */
    private AlertDialog dialog;
    private View mView;

    private static final String TAG = "HistoryListFragment";

    /**
     * Request codes tell the detail and edit screens apart in onActivityResult; both lead to the
     * same reload.
     */
    private static final int REQ_CODE_DETAIL = 1;
    private static final int REQ_CODE_EDIT = 2;

    /**
     * Records last loaded from the DAO, in displayed order. Row positions from the adapter index
     * into this list, so it must be the same list handed to the adapter.
     */
    private List<PrintRecord> list;

    private PrintRecordDao printRecordDao;

    /**
     * Row callbacks handed to every new adapter that recyclerViewNotifyDataChanged creates.
     */
    private HistoryListAdapter.OnItemClickListener OnItemClickListener = new HistoryListAdapter.OnItemClickListener()
    {
        @Override
        public void onItemClick(int position)
        {
            Intent intent = new Intent(getActivity(), HistoryPrintRecordActivity.class);
            Bundle bundle = new Bundle();
            // Only the record id is passed; the detail screen reads it back under the key "Id" and
            // loads the record itself.
            bundle.putInt("Id", list.get(position).getId());
            intent.putExtras(bundle);
            startActivityForResult(intent, REQ_CODE_DETAIL);
        }

        @Override
        public void onPrintClick(int position)
        {
            // A print tap only shows the row position in a short toast.
            Toast.makeText(getActivity(), "ppp:"+position, Toast.LENGTH_SHORT).show();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        mView = inflater.inflate(R.layout.fragment_history_list,container,false);
        mSortText = (TextView) mView.findViewById(R.id.sort_text);
        mSortRelative = (RelativeLayout) mView.findViewById(R.id.sort_relative);
        mRecyclerView = (RecyclerView)mView.findViewById(R.id.recycler_view);
        // Each new view starts sorted by time, so the list first opens in _DATETIME order.
        mSortInt = 0;

        // Created before the first load because recyclerViewNotifyDataChanged queries through it.
        if (printRecordDao == null)
        {
            printRecordDao = new PrintRecordDao(getActivity());
        }

        InitialLayoutOnClickListener();
        recyclerViewNotifyDataChanged();

        return mView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes the database the DAO opened; no query may run through it after this.
        printRecordDao.closeDB();
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    private void InitialLayoutOnClickListener()
    {
        mSortRelative.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                showSortDialog();
            }
        });
    }

    private void showSortDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(),R.style.AlertDialogTheme);
        LayoutInflater inflater = getLayoutInflater();
        View dialog_layout = inflater.inflate(R.layout.dialog_history_sort, null);
        builder.setTitle(getString(R.string.sort));
        builder.setView(dialog_layout);
        builder.setCancelable(false);
        builder.setNegativeButton(R.string.cancel, null);

        RadioButton radioTime = (RadioButton) dialog_layout.findViewById(R.id.radio_time);
        RadioButton radioName = (RadioButton) dialog_layout.findViewById(R.id.radio_name);
        RadioButton radioSize = (RadioButton) dialog_layout.findViewById(R.id.radio_size);
        RadioButton radioPrinter = (RadioButton) dialog_layout.findViewById(R.id.radio_printer);
        RadioButton radioFilament = (RadioButton) dialog_layout.findViewById(R.id.radio_filament);

        // The current choice is checked before the listener is attached below, so this setChecked
        // does not trigger a reload.
        switch (mSortInt)
        {
            case 0:
                radioTime.setChecked(true);
                break;
            case 1:
                radioName.setChecked(true);
                break;
            case 2:
                radioSize.setChecked(true);
                break;
            case 3:
                radioPrinter.setChecked(true);
                break;
            case 4:
                radioFilament.setChecked(true);
                break;
        }

        RadioGroup radioGroup = (RadioGroup) dialog_layout.findViewById(R.id.sort_radio);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkID)
            {
                // Each case stores the new key, updates the header label and re-queries. Any other
                // id leaves the key unchanged, but the dialog is still dismissed.
                switch (radioGroup.getCheckedRadioButtonId())
                {
                    case R.id.radio_time:
                        mSortInt = 0;
                        mSortText.setText(getString(R.string.sort_by_time));
                        recyclerViewNotifyDataChanged();
                        break;
                    case R.id.radio_name:
                        mSortInt = 1;
                        mSortText.setText(getString(R.string.sort_by_name));
                        recyclerViewNotifyDataChanged();
                        break;
                    case R.id.radio_size:
                        mSortInt = 2;
                        mSortText.setText(getString(R.string.sort_by_size));
                        recyclerViewNotifyDataChanged();
                        break;
                    case R.id.radio_printer:
                        mSortInt = 3;
                        mSortText.setText(getString(R.string.sort_by_printer));
                        recyclerViewNotifyDataChanged();
                        break;
                    case R.id.radio_filament:
                        mSortInt = 4;
                        mSortText.setText(getString(R.string.sort_by_filament));
                        recyclerViewNotifyDataChanged();
                        break;
                }

                dialog.dismiss();
            }
        });

        dialog = builder.create();
        dialog.show();
        // The negative button exists only after show(), so its colour is set last.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.dialog_buttons));
    }

    private void recyclerViewNotifyDataChanged()
    {
        // Maps mSortInt to the column name findAllRecords orders by; any value outside 0 to 4
        // falls back to time order.
        switch (mSortInt)
        {
            case 0:
                list = printRecordDao.findAllRecords("_DATETIME");
                break;
            case 1:
                list = printRecordDao.findAllRecords("_FILENAME");
                break;
            case 2:
                list = printRecordDao.findAllRecords("_FILESIZE");
                break;
            case 3:
                list = printRecordDao.findAllRecords("_PRINTERSN");
                break;
            case 4:
                list = printRecordDao.findAllRecords("_MATERIALTYPE");
                break;
            default:
                list = printRecordDao.findAllRecords("_DATETIME");
        }

        // A new adapter and layout manager are installed on every reload rather than refilling the
        // old adapter. For example, after choosing name the whole list is rebuilt in _FILENAME
        // order.
        mHistoryListAdapter = new HistoryListAdapter();
        mHistoryListAdapter.setOnItemClickListener(OnItemClickListener);
        mHistoryListAdapter.setListData(list);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.setAdapter(mHistoryListAdapter);
        mHistoryListAdapter.notifyDataSetChanged();
    }

    /**
     * Opens the edit screen with an empty bundle under REQ_CODE_EDIT; a RESULT_OK from it reloads
     * the list.
     */
    public void startHistoryRecordEditActivity()
    {
        Intent intent = new Intent(getActivity(), HistoryRecordEditActivity.class);
        Bundle bundle = new Bundle();
        intent.putExtras(bundle);
        startActivityForResult(intent, REQ_CODE_EDIT);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        Log.d(TAG, "requestCode: "+requestCode+", resultCode: "+resultCode);

        switch (requestCode)
        {
            case ( REQ_CODE_DETAIL ):
                // The detail screen returns RESULT_OK only after the record's image was changed,
                // so plain back navigation skips the reload.
                if (resultCode == Activity.RESULT_OK)
                {
                    recyclerViewNotifyDataChanged();
                }
                break;
            case ( REQ_CODE_EDIT ):
                if (resultCode == Activity.RESULT_OK)
                {
                    recyclerViewNotifyDataChanged();
                }
                break;
        }
    }
}
