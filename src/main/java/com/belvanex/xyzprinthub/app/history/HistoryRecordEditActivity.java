/*
 * Lets the user tick saved print records and delete them, removing both each record's stored file
 * and its database row through PrintRecordDao. After every removal the list is reloaded from the
 * DAO into a new HistoryEditListAdapter. The adapter's check callback enables the Remove button
 * only while something is selected. On back, updateRecord reports through the activity result
 * whether a removal was attempted, and the DAO opened in onCreate is closed in onDestroy.
 */
package com.belvanex.xyzprinthub.app.history;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.belvanex.dashboard.history.PrintRecord;
import com.belvanex.dashboard.history.PrintRecordDao;
import com.belvanex.xyzprinthub.R;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

public class HistoryRecordEditActivity extends AppCompatActivity {

	private ImageView mBackButton;
	private RecyclerView mRecyclerView;
	private Button mRemoveButton;

	private HistoryEditListAdapter mHistoryEditListAdapter;
	private PrintRecordDao printRecordDao;
	private List<PrintRecord> list;
	private LinkedList<Integer> removeRecord;
	/**
	 * Stays -1 until Remove is pressed; onBackPressed maps -1 to RESULT_CANCELED and any other
	 * value to RESULT_OK.
	 */
	private int updateRecord = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_history_edit_print_record);

		mBackButton = (ImageView) findViewById(R.id.back_button);
		mRemoveButton = (Button) findViewById(R.id.remove_button);
		// Disabled and dimmed until the adapter reports a checked record.
		mRemoveButton.setEnabled(false);
		mRemoveButton.setAlpha(0.5f);
		mRecyclerView = (RecyclerView) findViewById(R.id.edit_list);

		printRecordDao = new PrintRecordDao(this);

		InitialLayoutOnClickListener();

		recyclerViewNotifyDataChanged();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		printRecordDao.closeDB();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onBackPressed() {
		if (updateRecord == -1) {
			setResult(RESULT_CANCELED, new Intent());
		} else {
			setResult(RESULT_OK, new Intent());
		}
		super.onBackPressed();
	}

	private void InitialLayoutOnClickListener() {
		mBackButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		mRemoveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Set before the empty check, so any press of Remove makes the result RESULT_OK.
				updateRecord = 1;
				mRemoveButton.setAlpha(0.5f);
				mRemoveButton.setEnabled(false);

				if (!(mHistoryEditListAdapter.getSelectedRecord().isEmpty())) {
					removeRecord = mHistoryEditListAdapter.getSelectedRecord();

					for (int i = 0; i < removeRecord.size(); i++) {
						// The record is looked up before its row is removed, because the file path
						// comes from it. A missing record or a missing file still lets the row
						// removal below run.
						PrintRecord record = printRecordDao.getRecordsById(removeRecord.get(i));
						if (record != null) {
							File file = new File(record.getPrintfilename());
							if (file.exists()) {
								file.delete();
							}
						}
						printRecordDao.remove(removeRecord.get(i));
					}
					// The reload builds a new adapter with nothing selected, which matches the
					// button state set above.
					recyclerViewNotifyDataChanged();
				}
			}
		});
	}

	/**
	 * Initialized together with the instance, so it already exists when onCreate's refresh hands
	 * it to each new adapter.
	 */
	private HistoryEditListAdapter.OnItemClickListener OnItemClickListener = new HistoryEditListAdapter.OnItemClickListener() {
		@Override
		public void onCheckClick() {
			if (mHistoryEditListAdapter.getSelectedRecord().isEmpty()) {
				mRemoveButton.setAlpha(0.5f);
				mRemoveButton.setEnabled(false);
			} else {
				mRemoveButton.setAlpha(1f);
				mRemoveButton.setEnabled(true);
			}

		}
	};

	private void recyclerViewNotifyDataChanged() {
		list = printRecordDao.findAllRecords("_DATETIME");
		mHistoryEditListAdapter = new HistoryEditListAdapter();
		mHistoryEditListAdapter.setOnItemClickListener(OnItemClickListener);
		mHistoryEditListAdapter.setListData(list);
		mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
		mRecyclerView.setAdapter(mHistoryEditListAdapter);
		mHistoryEditListAdapter.notifyDataSetChanged();
	}

}
