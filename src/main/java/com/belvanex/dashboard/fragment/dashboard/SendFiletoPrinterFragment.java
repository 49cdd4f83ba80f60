/*
 * Hosts a file information pane and a file selection pane, and shows either the RO_Info or the
 * RO_select section depending on the page id given at construction. When the info pane finishes
 * slicing, this fragment asks the host to switch pages and shows the select section. When the
 * selection pane finishes, it broadcasts which kind of file passed and calls the host's
 * sendfilecallback. A file picked through onActivityResult is stored in Configs as both the file
 * to slice and the file to print.
 */
package com.belvanex.dashboard.fragment.dashboard;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvanex.dashboard.R;
import com.belvanex.dashboard.fragment.BaseTransFragment;
import com.belvanex.dashboard.fragment.FileSelectFragment;
import com.belvanex.dashboard.fragment.SendGcodeFragment;
import com.belvanex.dashboard.fragment.SliceSettingFragment;
import com.belvanex.dashboard.storage.Configs;

import java.io.File;

public class SendFiletoPrinterFragment extends BaseTransFragment {
    private static final String TAG = "SendFiletoPrinterFragment";
    /**
     * Request code that onActivityResult checks before handling a picked file.
     */
    private static final int PICKUP_FILE = 1;
    private static final int REQUEST_FOR_PERMISSION = 200;
    private TextView mFileNameTextView;
    private File mFile;
    final String[] PERMISIONS = {
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE"
    };
    private FileSelectFragment mFileSelectPrinter;

    private SliceSettingFragment mSliceSettingFragment;

    /**
     * Replaced in initSliceSettingFragment by the instance found in the inflated layout.
     */
    private FileInformationFragment mFileInformationFragment = new FileInformationFragment();
    private SendGcodeFragment mSendGcodeFragment;
    private View mButtonChoose;
    /**
     * The value "RO_select" shows the select section, and any other value shows the info section.
     */
    private String state = "RO_Info";
    private View mfileInfoView;
    private View mView;
    public backSendFileActivity mbacksendFileActivity;

    FragmentManager mfrag;


    public SendFiletoPrinterFragment() {

    }

    /**
     * Android recreates fragments through the no-argument constructor, so after recreation state
     * falls back to "RO_Info".
     */
    @SuppressLint("ValidFragment")
    public SendFiletoPrinterFragment(String pageid) {
        state = pageid;
        Log.e("page", pageid);

    }

    /**
     * Any value other than RO_select is reported as RO_Info.
     */
    public String getPage() {
        if (state.equals("RO_select")) {
            return "RO_select";
        } else {
            return "RO_Info";
        }

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mView = inflater.inflate(R.layout.fragment_send_file_to_printer, container, false);

            // Exactly one of the two sections is left visible.
            if (state.equals("RO_select")) {

                mView.findViewById(R.id.RO_Info).setVisibility(View.GONE);
                mView.findViewById(R.id.RO_select).setVisibility(View.VISIBLE);

            } else {

                mView.findViewById(R.id.RO_Info).setVisibility(View.VISIBLE);
                mView.findViewById(R.id.RO_select).setVisibility(View.GONE);
            }

        // Must follow inflation, because both child fragments are looked up by id in the inflated
        // layout; a missing one gives null and the next call throws.
        initSliceSettingFragment();

        return mView;
    }


    private void initSliceSettingFragment() {
        mFileSelectPrinter = (FileSelectFragment) getChildFragmentManager().findFragmentById(R.id.fragment_file_selectFragment);
        mFileInformationFragment = (FileInformationFragment) getChildFragmentManager().findFragmentById(R.id.fragment_file_information);
        mFileInformationFragment.setmOnSendFileListener(new FileInformationFragment.OnSendFileListener() {
            @Override
            public void onSliceStart() {

            }

            @Override
            public void onSliceFinish() {


                // Requires setbackSendFileActivity to have been called first.
                mbacksendFileActivity.sendPageToInfoPage();


                // Updating state makes getPage report RO_select from now on.
                state = "RO_select";
                    mView.findViewById(R.id.RO_Info).setVisibility(View.GONE);
                    mView.findViewById(R.id.RO_select).setVisibility(View.VISIBLE);


            }

            @Override
            public void onSendSuccess(String message) {

            }

            @Override
            public void onSendCancel() {

            }
        });


        mFileSelectPrinter.mOnSendFileListener(new FileSelectFragment.OnSendFileListener() {
            @Override
            public void onSliceStart() {

            }

            @Override
            public void onSliceFinish() {

                // Checks .3cp before .3w. For example part.3cp broadcasts Send_3CP_print_pass and
                // model.3w broadcasts Send_3W_print_pass. A name with neither sends no broadcast,
                // but the host callback below still runs.
                String addname = Configs.getReadyToPrintFileName();
                if (addname.contains(".3cp")) {
                    Intent intent = new Intent(Intent.ACTION_MAIN).putExtra("some_msg", "Send_3CP_print_pass");
                    getContext().sendBroadcast(intent);
                } else if (addname.contains(".3w")) {
                    Intent intent = new Intent(Intent.ACTION_MAIN).putExtra("some_msg", "Send_3W_print_pass");
                    getContext().sendBroadcast(intent);
                }
                Log.d("finish", "finishC");
                mbacksendFileActivity.sendfilecallback();

            }

            @Override
            public void onSendSuccess(String message) {

            }

            @Override
            public void onSendCancel() {

            }
        });


    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed picks are ignored.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (requestCode == PICKUP_FILE) {
            // With RESULT_OK the result intent is expected to carry a URI; the file path is its
            // path component.
            Uri uri = data.getData();
            //mFile Location
            String filePath = uri.getPath();
            if (uri.getPath().lastIndexOf(".3cp") > -1) {
                filePath = uri.getPath();
                mFile = new File(filePath);
            } else {
                filePath = uri.getPath();
                mFile = new File(uri.getPath());
            }

            if (mFileNameTextView != null) {
                mFileNameTextView.setText(mFile.getName());
            }

            if (mFile.getName() != null && mFile.getName().indexOf(".3w") <= 0) {
                mFile.getName().indexOf(".3cp");
            }


            mFile = new File(uri.getPath());
            // Stores the pick as the file to slice and the file to print; SelectPrinter reads it
            // back through Configs.getReadyToPrintFile.
            Configs.saveReadyToSliceFile(mFile);
            Configs.saveReadyToPrintFile(mFile);
            Configs.saveReadyToPrintFile(mFile, "teste", null);
            Log.d("home", Configs.getReadyToPrintFile().getName());
        }
    }

    /**
     * The host registers here to receive both page callbacks.
     */
    public void setbackSendFileActivity(backSendFileActivity backSendFileActivity) {
        mbacksendFileActivity = backSendFileActivity;
    }

    /**
     * sendfilecallback follows the selection pane's finish, and sendPageToInfoPage follows the
     * info pane's slice finish.
     */
    public interface backSendFileActivity {
        void sendfilecallback();

        void sendPageToInfoPage();
    }


}
