/*
 * Shows a vertical RecyclerView list of printer problem messages, built from the query callbacks
 * inherited from BaseQueryFragment. One shared list, itemList, can be seeded through the
 * constructor and is bound to the adapter in onCreateView. onReceive and onError clear and refill
 * it each time. onReceive checks the queried printer state, slicing parameters, model bounds and
 * the machine type of the pending print file, then pushes the result to the adapter. When that
 * file is a .3cp archive, unZip extracts print.3w and header.3w beside it so the loader can read
 * the machine type. The hosting context must implement OnFragmentInteractionListener, or attaching
 * fails.
 */
package com.belvanex.dashboard.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belvanex.dashboard.R;
import com.belvanex.dashboard.control.ErrorMessageAdapter;
import com.belvanex.dashboard.state.StateConverter;
import com.belvanex.dashboard.state.xyz3WLoader;
import com.belvanex.dashboard.storage.Configs;
import com.belvanex.service.exector.result.QueryResult;
import com.belvanex.service.exector.state.ExtruderInfo;
import com.belvanex.service.exector.state.PrinterType;
import com.belvanex.xyzndk.slice.SlicerParam;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link PrinterErrorMessageFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link PrinterErrorMessageFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class PrinterErrorMessageFragment extends BaseQueryFragment {
    private static final String TAG = "PrinterErrorMessage";
    /**
     * Bundle keys written by newInstance and read back in onCreate.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private RecyclerView mRecycleErrorMessageList;

    private ErrorMessageAdapter mErrorAdapter;
    private View mView;

    /**
     * Copied from the fragment arguments in onCreate when arguments exist.
     */
    private String mParam1;
    private String mParam2;

    private OnFragmentInteractionListener mListener;

    public PrinterErrorMessageFragment() {
        // Required empty public constructor
    }

    /**
     * Shared message buffer: seeded by the list constructor, passed to the adapter, then cleared
     * and refilled by onReceive and onError before each setErrorMessage call.
     */
    ArrayList<String> itemList = new ArrayList<>();

    /**
     * Copies the given entries, so later changes to the caller's list do not show here; a null
     * list makes addAll throw. The list is not put in the arguments Bundle, so an instance rebuilt
     * through the empty constructor starts with no messages.
     */
    @SuppressLint("ValidFragment")
    public PrinterErrorMessageFragment(ArrayList<String> list) {
        itemList.addAll(list);
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment PrinterErrorMessageFragment.
     */
    public static PrinterErrorMessageFragment newInstance(String param1, String param2, ArrayList<String> list) {
        // The two strings go into the arguments Bundle, while the message list only reaches the
        // instance through the constructor.
        PrinterErrorMessageFragment fragment = new PrinterErrorMessageFragment(list);
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mView = inflater.inflate(R.layout.fragment_pritner_error_message, container, false);
        // The adapter gets itemList before it is attached, so messages seeded through the
        // constructor appear on the first layout.
        mErrorAdapter = new ErrorMessageAdapter();
        mRecycleErrorMessageList = (RecyclerView) mView.findViewById(R.id.recycler_error_message);
        mErrorAdapter.setErrorMessage(itemList);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecycleErrorMessageList.setLayoutManager(layoutManager);
        mRecycleErrorMessageList.setAdapter(mErrorAdapter);
        mRecycleErrorMessageList.addItemDecoration(new DividerItemDecoration(getContext(), LinearLayoutManager.VERTICAL));
        return mView;
    }

    public void onButtonPressed(Uri uri) {
        // mListener is null before onAttach and after onDetach, so button presses outside that
        // window are dropped.
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Rejects any host that lacks the callback interface, before any interaction can be
        // forwarded.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onReceive(QueryResult result) {
        // Clearing first makes each result replace the previous messages instead of adding to
        // them.
        itemList.clear();
        if (result != null) {
            Log.i(TAG, "Get QueryResult");
            try {
                ArrayList<String> list = new ArrayList<>();
                Log.d("error", String.valueOf(result.getErrorCodes()));
                String printerName = result.getProductType();
                // Only the first cartridge is used; an empty array throws here, the outer catch
                // absorbs it and publishes the messages gathered so far.
                String filamentFamily = result.getCartridges()[0];
                // Nozzle diameters for extruder index 0 and index 1 both feed the slicer parameter
                // lookup.
                String nozzleName = ExtruderInfo.getNozzleDiameter(result.getDistributedLocation(), result.getProductType(), 0);
                String nozzleName_2 = ExtruderInfo.getNozzleDiameter(result.getDistributedLocation(), result.getProductType(), 1);
                String language = result.toASCII(Integer.valueOf(result.getDistributedLocation()));
                // The returned list is only searched for the filament id mismatch key below.
                List<String> resultList = SlicerParam.getInitParameter(getContext(), "General", filamentFamily, nozzleName, nozzleName_2, printerName, language, result.getDistributedLocation());

                // A first extruder reporting the "Laser Engraver" name adds the reinstall-nozzle
                // message.
                if (nozzleName.equals("Laser Engraver"))
                    itemList.add(safelyGetString(R.string.reinstall_nozzle));

                // 判斷雷刻機是否有正在被使用
                if (result.getPrinterState() == (9505) ||
                        result.getPrinterState() == (9501) ||
                        result.getPrinterState() == (9502) ||
                        result.getPrinterState() == (9509) ||
                        result.getPrinterState() == (9500) ||
                        result.getPrinterState() == (9602) ||
                        result.getPrinterState() == (9508)) {
                    // Any one of the listed state codes adds a single busy message.
                    itemList.add(getString(R.string.printing_busy));
                }

                if (resultList.contains("message_3w_file_filament_id_not_match")) {
                    itemList.add(getString(R.string.message_3w_file_filament_id_not_match));
                }

                // The bounds check runs only when a model waits for slicing; the box size comes
                // from the first five characters of the serial number, and a shorter serial throws
                // into the outer catch.
                if (Configs.getReadyToSliceFile() != null) {
                    if (Configs.checkstlSize((double) SlicerParam.getPrinterBoxSize(result.getSerialNumber().substring(0, 5)))) {
                    } else {
                        itemList.add(safelyGetString(R.string.message_out_of_bounds));
                    }
                }
                // Appends every reportable error code straight into itemList; the returned value
                // is ignored.
                getFirstOneErrorMessage(result.getErrorCodes());

                try {
                    // Any exception from here on skips the remaining file and machine checks, but
                    // the messages gathered so far are still published below.
                    String path = Configs.getReadyToPrintFile().getPath();
                    Log.i("getpath", path + ";" + path.substring(path.length() - 3, path.length()));
                    String pat = null;
                    String p_type = "";
                    String appPrintFileName = Configs.getReadyToPrintFileName();
                    if (appPrintFileName != null) {
                        p_type = Configs.getReadyToPrintFileName();
                    }
                    // Type is judged by the path's tail: "/sdcard/a.3w" ends in ".3w" and is used
                    // as is, while "/sdcard/a.3cp" fails this test, matches ".3cp" on its last
                    // four characters, is unzipped, and becomes "/sdcard/print.3w".
                    if (path.substring(path.length() - 3, path.length()).toString().lastIndexOf(".3w") > -1) //進此路徑時 print file 為.3w檔案
                    {
                        pat = path;
                    } else if (path.substring(path.length() - 4, path.length()).toString().lastIndexOf(".3cp") > -1) // 此時ReadyToPrintFile 是 3cp 要解壓縮
                    {
                        unZip(path);
                        int q = path.lastIndexOf('/');
                        pat = path.substring(0, q + 1) + "print.3w";
                        Log.i("mechine", "destPath" + pat);
                    } else if (p_type != "") {

                        // When the path has neither extension, the stored print file name decides
                        // the type in the same way.
                        if (p_type.toString().lastIndexOf(".3w") > -1) {
                            pat = path;
                        } else if (p_type.toString().lastIndexOf(".3cp") > -1) {
                            unZip(path);
                            int q = path.lastIndexOf('/');
                            pat = path.substring(0, q + 1) + "print.3w";
                            Log.i("mechine", "destPath" + pat);

                        }
                    } else {
                        // With neither a matching path nor a stored name, pat stays null and the
                        // loader below gets a null file.
                        itemList.add(getString(R.string.p_type_not_match));
                    }
                    xyz3WLoader xyz3w = new xyz3WLoader(getContext(), pat == null ? null : new File(pat));

                    // 判斷 印表機型號與列印檔是否對應做比較
                    Log.i("mechine", xyz3w.getMachine());
                    // Compares the printer type named in the print file with the type derived from
                    // the queried serial number; a mismatch adds the same message used for unknown
                    // file types.
                    String mechine = PrinterType.getPrinterTypeFromFile(xyz3w.getMachine());
                    String mechine2 = PrinterType.getPrinterTypeFromSerialNumber(result.getSerialNumber());
                    Log.i("mechine", mechine2 + " ;  " + mechine);
                    if (!mechine.equals(mechine2)) {
                        itemList.add(getString(R.string.p_type_not_match));
                    }
                } catch (Exception e) {

                }

                // Publishes the rebuilt list even when the file checks above stopped early.
                mErrorAdapter.setErrorMessage(itemList);
                mErrorAdapter.notifyDataSetChanged();
            } catch (Exception e) {
                if (mErrorAdapter != null) {
                    mErrorAdapter.setErrorMessage(itemList);
                    mErrorAdapter.notifyDataSetChanged();
                }
            }
        } else {
            Log.i(TAG, "not Get QueryResult");
        }
    }

    @Override
    public void onError(Exception e) {
        // An error replaces every earlier message with a single entry.
        itemList.clear();
        e.printStackTrace();
        String message = ""; // default

        // judgeExceptionMessage is called twice; when it returns null, the empty default still
        // adds one row.
        if (judgeExceptionMessage(e) != null)
            message = judgeExceptionMessage(e); // try to get error message
        showErrorMessage(message);
    }

    private void showErrorMessage(String message) {
        // Needs mErrorAdapter, which only exists after onCreateView has run.
        itemList.add(message);
        mErrorAdapter.setErrorMessage(itemList);
        mErrorAdapter.notifyDataSetChanged();
    }

    /**
     * Used both as the read chunk size and as the output stream's buffer size.
     */
    static final int BUFFER_SIZE = 4096;

    /**
     * Extracts print.3w and header.3w from the archive into the archive's folder.
     *
     * @param zipFilePath
     */
    private void unZip(String zipFilePath) {
        // The destination is the archive's own folder, trailing slash included, so extracted files
        // sit beside the .3cp file.
        int q = zipFilePath.lastIndexOf('/');
        String destPath = zipFilePath.substring(0, q + 1);
        Log.d("srcPath", zipFilePath);
        Log.d("destPath", destPath);
        try (FileInputStream fileInputStream = new FileInputStream(zipFilePath);
             BufferedInputStream bufferedInputStream = new BufferedInputStream(fileInputStream);
             ZipInputStream zipInputStream = new ZipInputStream(bufferedInputStream)) {
            ZipEntry zipEntry;
            String szName = "";
            // Only entries named exactly "print.3w" or "header.3w" are written, so copies inside
            // subfolders are skipped; existing files of those names are overwritten.
            while ((zipEntry = zipInputStream.getNextEntry()) != null) {
                szName = zipEntry.getName();
                if (szName.equals("print.3w") || szName.equals("header.3w")) {
                    File file = new File(destPath + szName);
                    if (zipEntry.isDirectory()) {
                        file.mkdirs();
                    } else {
                        byte[] buffer = new byte[BUFFER_SIZE];
                        try (FileOutputStream fileOutputStream = new FileOutputStream(file);
                             BufferedOutputStream bufferedOutputStream = new BufferedOutputStream
                                     (fileOutputStream, BUFFER_SIZE)) {
                            int readLength = 0; // read content length each time
                            // read returns -1 at the end of the current entry, not of the whole
                            // archive, so the outer loop can move on to the next entry.
                            while ((readLength = zipInputStream.read(buffer, 0, BUFFER_SIZE)) != -1) {
                                bufferedOutputStream.write(buffer, 0, readLength);
                            }
                            bufferedOutputStream.flush();
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
    }


    /**
     * Despite its name, adds a message for every code outside the exclusion list, in HashSet
     * iteration order, which is unspecified, and always returns null.
     */
    private String getFirstOneErrorMessage(HashSet<Integer> errorCodes) {
        for (Integer i : errorCodes) {
            int erroi = i;
            // these codes are not listed as errors
            if (erroi != 0 &&
                    erroi != 2 &&
                    erroi != 536871939 &&
                    erroi != 536871940 &&
                    erroi != 1073742851 &&
                    erroi != 1073742852) {
                // StateConverter turns the numeric code into display text using the fragment's
                // context.
                itemList.add(StateConverter.toErrorText(getContext(), i));
            }
        }
        return null;
    }

    /**
     * No work is done when a query starts or ends; only the result and error callbacks change the
     * list.
     */
    @Override
    public void onBegin() {

    }

    @Override
    public void onFinish() {

    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        /**
         * Receives the Uri passed to onButtonPressed while the fragment is attached.
         */
        void onFragmentInteraction(Uri uri);
    }
}
