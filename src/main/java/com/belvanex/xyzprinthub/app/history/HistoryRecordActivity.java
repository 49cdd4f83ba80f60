/*
 * Shows one of five setting lists, read from string-array resources, in a RecyclerView. Tapping
 * the header opens a radio-button dialog that switches between the lists. mListInt holds the
 * chosen list index (0 to 4) and is the only state the dialog and recyclerViewNotifyDataChanged
 * share: the dialog writes it and updates the header text, then the refresh method reads it to
 * build a fresh adapter.
 */
package com.belvanex.xyzprinthub.app.history;

import android.app.AlertDialog;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvanex.dashboard.history.historyrecord.ExtrusionRatioListAdapter;
import com.belvanex.dashboard.history.historyrecord.GeneralListAdapter;
import com.belvanex.dashboard.history.historyrecord.RetractionListAdapter;
import com.belvanex.dashboard.history.historyrecord.SpeedListAdapter;
import com.belvanex.dashboard.history.historyrecord.SupportsListAdapter;
import com.belvanex.xyzprinthub.R;

public class HistoryRecordActivity extends AppCompatActivity {
	private ImageView mBackButton, mOptionButton;
	private RecyclerView mRecyclerView;
	private RelativeLayout mListRelative;
	private TextView mListText;

	private GeneralListAdapter mGeneralListAdapter;
	private SpeedListAdapter mSpeedListAdapter;
	private RetractionListAdapter mRetractionListAdapter;
	private SupportsListAdapter mSupportsListAdapter;
	private ExtrusionRatioListAdapter mExtrusionRatioListAdapter;

	/**
	 * Filled once by InitialListItems; the refresh switch hands one of these arrays to the adapter
	 * for the current list.
	 */
	private String[] general, speed, retraction, support, surfaceironing, extrusionratio;
	/**
	 * Selected list: 0 general, 1 speed, 2 retraction, 3 supports, 4 extrusion ratio. Starts at 0,
	 * so the general list shows first; any other value matches no switch case, leaving the dialog
	 * with no preselection and the list unchanged.
	 */
	private int mListInt = 0;
	/**
	 * Kept in a field so the radio listener, which is created before the dialog exists, can
	 * dismiss it once a choice is made.
	 */
	private AlertDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_history_record);

		mBackButton = (ImageView) findViewById(R.id.back_button);
		mOptionButton = (ImageView) findViewById(R.id.option_button);
		mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
		mListRelative = (RelativeLayout) findViewById(R.id.list_relative);
		mListText = (TextView) findViewById(R.id.list_text);

		InitialLayoutOnClickListener();
		// Must run before the refresh below, or the adapter would receive a null array.
		InitialListItems();
		recyclerViewNotifyDataChanged();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	private void InitialLayoutOnClickListener() {
		mBackButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		// The option icon takes the same action as the back icon and closes the screen through
		// onBackPressed.
		mOptionButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		mListRelative.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showListDialog();
			}
		});
	}

	private void InitialListItems() {
		Resources res = getResources();
		general = res.getStringArray(R.array.general_da_pro_x);
		speed = res.getStringArray(R.array.speed_da_jr);
		retraction = res.getStringArray(R.array.retraction_da_jr);
		support = res.getStringArray(R.array.support_da_jr);
		extrusionratio = res.getStringArray(R.array.extrusionratio_da_jr);
		surfaceironing = res.getStringArray(R.array.surfaceironing_da_jr);
	}

	/**
	 * Builds a picker that cannot be cancelled from outside, so Cancel is the only way out without
	 * choosing; picking a different option switches the list and closes the dialog.
	 */
	private void showListDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogTheme);
		View view = getLayoutInflater().inflate(R.layout.dialog_history_record_list, null);
		builder.setTitle(getString(R.string.sort));
		builder.setView(view);
		builder.setCancelable(false);
		builder.setNegativeButton(R.string.cancel, null);
		RadioButton mListGeneral, mListSpeed, mListRetraction, mListSupports, mListExtrusionRatio;

		mListGeneral = (RadioButton) view.findViewById(R.id.radio_general);
		mListSpeed = (RadioButton) view.findViewById(R.id.radio_speed);
		mListRetraction = (RadioButton) view.findViewById(R.id.radio_retraction);
		mListSupports = (RadioButton) view.findViewById(R.id.radio_supports);
		mListExtrusionRatio = (RadioButton) view.findViewById(R.id.radio_extrusion_ratio);

		// Preselects the current list before the change listener is attached. If the listener were
		// attached first, this setChecked would fire it and call dismiss on a dialog not yet
		// created on the first open.
		switch (mListInt) {
			case 0:
				mListGeneral.setChecked(true);
				break;
			case 1:
				mListSpeed.setChecked(true);
				break;
			case 2:
				mListRetraction.setChecked(true);
				break;
			case 3:
				mListSupports.setChecked(true);
				break;
			case 4:
				mListExtrusionRatio.setChecked(true);
				break;
		}

		RadioGroup mRadioGroup = (RadioGroup) view.findViewById(R.id.list_radio);
		mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Tapping the option that is already checked fires no change, so in that case the
				// dialog stays open until Cancel.
				switch (group.getCheckedRadioButtonId()) {
					case R.id.radio_general:
						mListInt = 0;
						mListText.setText(getString(R.string.title_General));
						recyclerViewNotifyDataChanged();
						break;
					case R.id.radio_speed:
						mListInt = 1;
						mListText.setText(getString(R.string.title_Speed));
						recyclerViewNotifyDataChanged();
						break;
					case R.id.radio_retraction:
						mListInt = 2;
						mListText.setText(getString(R.string.title_Retration));
						recyclerViewNotifyDataChanged();
						break;
					case R.id.radio_supports:
						mListInt = 3;
						mListText.setText(getString(R.string.title_Support));
						recyclerViewNotifyDataChanged();
						break;
					case R.id.radio_extrusion_ratio:
						mListInt = 4;
						mListText.setText(getString(R.string.title_Extrusion_ration));
						recyclerViewNotifyDataChanged();
						break;
				}
				// Runs for every change, so the dialog closes right after any new selection.
				dialog.dismiss();
			}
		});

		// Assigned before show, so the listener's dialog reference is already set by the time the
		// user can tap an option.
		dialog = builder.create();
		dialog.show();
		// The dialog's buttons exist only once it has been shown, so the color is applied here,
		// after show.
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.dialog_buttons));
	}

	/**
	 * Builds a new adapter and a new layout manager for the current mListInt every time, instead
	 * of swapping data in place. For example, choosing Speed sets mListInt to 1 and loads the
	 * speed array into a new SpeedListAdapter.
	 */
	private void recyclerViewNotifyDataChanged() {
		switch (mListInt) {
			case 0:
				mGeneralListAdapter = new GeneralListAdapter();
				mGeneralListAdapter.setListData(general);
				mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
				mRecyclerView.setAdapter(mGeneralListAdapter);
				mGeneralListAdapter.notifyDataSetChanged();
				break;
			case 1:
				mSpeedListAdapter = new SpeedListAdapter();
				mSpeedListAdapter.setListData(speed);
				mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
				mRecyclerView.setAdapter(mSpeedListAdapter);
				break;
			case 2:
				mRetractionListAdapter = new RetractionListAdapter();
				mRetractionListAdapter.setListData(retraction);
				mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
				mRecyclerView.setAdapter(mRetractionListAdapter);
				break;
			case 3:
				mSupportsListAdapter = new SupportsListAdapter();
				mSupportsListAdapter.setListData(support);
				mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
				mRecyclerView.setAdapter(mSupportsListAdapter);
				break;
			case 4:
				mExtrusionRatioListAdapter = new ExtrusionRatioListAdapter();
				mExtrusionRatioListAdapter.setListData(extrusionratio);
				mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
				mRecyclerView.setAdapter(mExtrusionRatioListAdapter);
				break;
		}
	}

}
