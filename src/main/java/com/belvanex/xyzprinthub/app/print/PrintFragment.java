/*
 * Lets the user pick a 3D model from Drive, from Dropbox, from a downloads screen or from a
 * gallery, and routes a picked file to either printer selection or a slicing viewer. Each tile
 * click stores its view id in ClickButtom, then either launches its target or asks for storage
 * permissions. onRequestPermissionsResult later reads ClickButtom to replay the same launch. Files
 * picked in Drive or Dropbox return to onActivityResult, which resolves a local path
 * (getRealPathFromURI_API19 may copy the content to a temp file) and stores it through Configs
 * before opening the next screen via MainActivity.instance. The gallery tile requires login first,
 * and a successful login result rejoins the same permission path.
 */
package com.belvanex.xyzprinthub.app.print;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.provider.DocumentFile;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.belvanex.dashboard.SlicingGode.FileSelectPrinterActivity;
import com.belvanex.dashboard.storage.Configs;
import com.belvanex.dashboard.util.UriPathResolver;
import com.belvanex.service.upload_log.UploadLog;
import com.belvanex.xyzprinthub.R;
import com.belvanex.xyzprinthub.app.MainActivity;
import com.belvanex.xyzprinthub.app.dashboard.SliceAnd3DViewerActivity;
import com.belvanex.xyzprinthub.app.gallery.GalleryActivity;
import com.belvanex.xyzprinthub.app.login.LoginActivity;
import com.belvanex.xyzprinthub.control.dialog.XyzDialogBuilder;
import com.belvanex.xyzprinthub.fcm.XyzAnalyticsApplication;
import com.belvanex.xyzprinthub.storage.LoginHelper;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link PrintFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link PrintFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class PrintFragment extends Fragment {

    private LinearLayout mDrive;
    private LinearLayout mDropbox;
    private LinearLayout mMyDownlad;
    private LinearLayout m3Dgallery;
    /**
     * These three codes are used only with MainActivity.instance.startActivityForResult, and the
     * switch in onActivityResult here never tests them.
     */
    private final int DSAHBOADR_GODE =11;
    private final int MYDOWONLOAD_GODE =14;
    private final int GALLERY_GODE =19;
    /**
     * PICKUP_FILE and REQ_CODE go through the fragment's own startActivityForResult and are the
     * two request codes handled in onActivityResult.
     */
    private static final int PICKUP_FILE = 1;
    /**
     * One request code is shared by all four tiles, so the permission callback uses ClickButtom,
     * not the code, to tell which tile asked.
     */
    private static final int REQUEST_EXTERNAL_STORAGE = 124;
    private static final int REQ_CODE = 2;
    /**
     * Set in onActivityResult only when the resolved path contains .stl, .3w or .3cp; it is then
     * handed to Configs as the file to slice or print.
     */
    private File mFile;
    private LoginHelper mLoginHelper;
    /**
     * Holds the view id of the last tapped tile. It must be assigned before requestPermissions,
     * because onRequestPermissionsResult branches on it to resume that tile's action.
     */
    private int ClickButtom;
    private UploadLog uploadLog;
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String TAG = PrintFragment.class.getSimpleName();
    private String mParam1;
    private String mParam2;
    private View mView;
    /**
     * Both package names are looked up with getLaunchIntentForPackage; a null result means the app
     * is absent, and a store search for the name opens instead.
     */
    private String mDrivePackageName = "com.google.android.apps.docs";
    private String mDropboxPackageName = "com.dropbox.android";
    /**
     * Assigned in onAttach and cleared in onDetach, so onButtonPressed forwards only while the
     * fragment is attached.
     */
    private OnFragmentInteractionListener mListener;

    public PrintFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment PrintFragment.
     */
    public static PrintFragment newInstance(String param1, String param2) {
        // The two strings travel in the arguments Bundle and are read back in onCreate, which
        // keeps them across fragment recreation.
        PrintFragment fragment = new PrintFragment();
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        mView = inflater.inflate(R.layout.fragment_print, container, false);
        // A LoginHelper is built from the current context; its privacy-policy value is logged and
        // passed on just below.
        mLoginHelper=new LoginHelper(getContext());
        Log.d(TAG,"polic:"+mLoginHelper.getPrivacyPolicy());
        uploadLog.setUplog(mLoginHelper.getPrivacyPolicy());
        mDrive=(LinearLayout)mView.findViewById(R.id.linear_drive);
        // Drive flow: an installed app leads to a permission check or the picker, and a missing
        // app leads to the store.
        mDrive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ClickButtom=view.getId();
                PackageManager pm = getActivity().getPackageManager();
                Intent intent = pm.getLaunchIntentForPackage(mDrivePackageName);
                if(intent!=null) {
                    try {
                        // The && means permissions are requested only when both are missing; if
                        // either one is already granted, the picker opens at once.
                        if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                                && ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_EXTERNAL_STORAGE);
                        } else {
                            // setPackage limits ACTION_GET_CONTENT to the Drive app, and its
                            // result returns under PICKUP_FILE to onActivityResult.
                            Intent objIntent = new Intent(Intent.ACTION_GET_CONTENT);
                            objIntent.setType("appliction/zip");
                            objIntent.setPackage("com.google.android.apps.docs");
                            startActivityForResult(objIntent, PICKUP_FILE);
                        }
                    }catch (Exception e) {//Handle exception
                        Log.e("Drive","out-of-date");
                        Toast.makeText(getActivity(),"Please update Drive installed on your device", Toast.LENGTH_SHORT).show();
                    }
                }
                else {
                    // A market: URI with a pname search asks the store app to show the missing
                    // package.
                    Intent marketIntent = new Intent(
                            Intent.ACTION_VIEW, Uri.parse("market://search?q=pname:"+mDrivePackageName));
                    startActivity(marketIntent);
                }
            }
        });
        mDropbox=(LinearLayout)mView.findViewById(R.id.linear_dropbox);
        // Mirrors the Drive handler for the Dropbox package, and also routes the picked file back
        // under PICKUP_FILE.
        mDropbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                PackageManager pm = getActivity().getPackageManager();
                Intent intent = pm.getLaunchIntentForPackage(mDropboxPackageName);
                ClickButtom=view.getId();
                if(intent!=null){


                    if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                            && ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ) {
                        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_EXTERNAL_STORAGE);
                    }
                    else{
                        Intent objIntent = new Intent(Intent.ACTION_GET_CONTENT);
                        objIntent.setType("appliction/zip");
                        objIntent.setPackage("com.dropbox.android");
                        startActivityForResult(objIntent, PICKUP_FILE);

                    }
                }
                else
                {
                    Intent marketIntent = new Intent(
                            Intent.ACTION_VIEW, Uri.parse("market://search?q=pname:"+mDropboxPackageName));
                    startActivity(marketIntent);
                }
            }
        });
        mMyDownlad=(LinearLayout)mView.findViewById(R.id.linear_download);
        mMyDownlad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The analytics event is logged before the permission check, so each tap is
                // counted even when a permission request comes first.
                XyzAnalyticsApplication.logEvent("Open_my_download",
                        new Bundle());
                ClickButtom=view.getId();
                if(ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                    &&ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ) {
                    requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_EXTERNAL_STORAGE);
                }
                else {
                    Intent intent = new Intent(getContext(), MyDownloadActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("Parent", "MyDownload");
                    intent.putExtras(bundle);
                    // Started from MainActivity.instance with MYDOWONLOAD_GODE and the extra
                    // Parent=MyDownload, so the result goes to that activity's callback, not to
                    // this fragment's.
                    MainActivity.instance.startActivityForResult(intent, MYDOWONLOAD_GODE);
                }
            }
        });
        m3Dgallery=(LinearLayout)mView.findViewById(R.id.linear_xyzgallery);
        m3Dgallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When logged out, ClickButtom is left alone here. The REQ_CODE branch of
                // onActivityResult sets it once login succeeds.
                if (!LoginHelper.isLogin()) {
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("Parent", "Gallery");
                    intent.putExtras(bundle);
                    startActivityForResult(intent, REQ_CODE);
                }
                else {
                    XyzAnalyticsApplication.logEvent("Open_gallery",
                            new Bundle());
                    ClickButtom = view.getId();
                    if(ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                            &&ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ) {
                        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_EXTERNAL_STORAGE);
                    }
                    else{
                        // GalleryActivity receives an empty Bundle and is started through
                        // MainActivity.instance with GALLERY_GODE.
                        Intent intent = new Intent(getContext(), GalleryActivity.class);
                        Bundle bundle = new Bundle();
                        intent.putExtras(bundle);
                        MainActivity.instance.startActivityForResult(intent, GALLERY_GODE);
                    }
                }
            }
        });
        return mView;
    }

    /**
     * Forwards to the host listener only while it is attached; after onDetach the call does
     * nothing.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that lacks the interface makes attachment fail at once with a RuntimeException
        // naming the context.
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
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if(requestCode == REQUEST_EXTERNAL_STORAGE){
            // Only grantResults[0] is tested, which is WRITE_EXTERNAL_STORAGE in the order
            // requested. If ClickButtom matches none of the four ids, nothing is launched.
            if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                try {
                    if(ClickButtom == R.id.linear_download) {
                        Intent intent = new Intent(getContext(), MyDownloadActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("Parent", "MyDownload");
                        intent.putExtras(bundle);
                        MainActivity.instance.startActivityForResult(intent, MYDOWONLOAD_GODE);
                    }
                    else if(ClickButtom == R.id.linear_dropbox) {
                        Intent objIntent = new Intent(Intent.ACTION_GET_CONTENT);
                        objIntent.setType("appliction/zip");
                        objIntent.setPackage("com.dropbox.android");
                        startActivityForResult(objIntent, PICKUP_FILE);
                    }
                    else if(ClickButtom == R.id.linear_drive){
                        Intent objIntent = new Intent(Intent.ACTION_GET_CONTENT);
                        objIntent.setType("appliction/zip");
                        objIntent.setPackage("com.google.android.apps.docs");
                        startActivityForResult(objIntent, PICKUP_FILE);
                    }
                    else if(ClickButtom == R.id.linear_xyzgallery){
                        Intent intent = new Intent(getContext(), GalleryActivity.class);
                        Bundle bundle = new Bundle();
                        intent.putExtras(bundle);
                        MainActivity.instance.startActivityForResult(intent, GALLERY_GODE);
                    }
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                    Toast.makeText(getActivity(), "No application can handle this request", Toast.LENGTH_SHORT).show();
                }
            }
            else{
                // On denial only a toast is shown, and the user must tap the tile again to retry.
                Toast.makeText(getActivity(), getResources().getText(R.string.message_access_denied), Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onActivityResult(final int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The outer switch ignores every result code except RESULT_OK, so a cancelled picker or
        // login does nothing.
        switch (resultCode) {
            case Activity.RESULT_OK:
                switch (requestCode){
                    case PICKUP_FILE: {
                        try {

                            // Any exception in this block, including null data or a null resolved
                            // path, ends in the not-supported dialog below.
                            Uri uri = data.getData();
                            String str_ext="";
                            String file_path;
                            // These are substring tests on the URI path, not suffix tests. A file
                            // URI such as file:///sdcard/a.stl already names a local file and skips
                            // resolution; a content URI is always read through the resolver.
                            if(!"content".equals(uri.getScheme()) && (uri.getPath().contains(".stl") || uri.getPath().contains(".3w") || uri.getPath().contains(".3cp"))) {
                                mFile=new File(uri.getPath());
                                file_path=uri.getPath();
                                str_ext=mFile.getName();
                            }
                            else {
                                // Content URIs are resolved to an external-storage path or a temp
                                // copy; str_ext then takes the document's display name.
                                file_path = getRealPathFromURI_API19(getContext(),uri);
                                if(file_path.contains(".stl") || file_path.contains(".3w") || file_path.contains(".3cp")) {
                                    mFile = new File(file_path);
                                    str_ext = DocumentFile.fromSingleUri(getContext(), uri).getName();
                                }
                                else throw new IllegalArgumentException(file_path);
                            }

                            //open printer selection
                            if(file_path.contains(".3w") || file_path.contains(".3cp")){
                                Configs.saveReadyToSliceFile(null, str_ext);
                                Configs.saveReadyToPrintFile(mFile, str_ext);

                                    Intent intent = new Intent(getActivity(), FileSelectPrinterActivity.class);
                                    MainActivity.instance.startActivityForResult(intent, DSAHBOADR_GODE);
                            }
                            //open slice and 3D viewer
                            else {
                                Configs.saveReadyToSliceFile(mFile, str_ext);
                                Configs.saveReadyToPrintFile(null, str_ext);
                                Intent intent = new Intent(getActivity(), SliceAnd3DViewerActivity.class);
                                MainActivity.instance.startActivityForResult(intent, DSAHBOADR_GODE);
                            }

                            // The analytics event depends on the source tile; picks from the other
                            // tiles log nothing here.
                            Bundle bundle = new Bundle();
                            if(ClickButtom == R.id.linear_dropbox){
                                XyzAnalyticsApplication.logEvent("Open_file_dropbox",
                                        bundle);
                            }else if (ClickButtom == R.id.linear_drive){
                                XyzAnalyticsApplication.logEvent("Open_file_drive",
                                        bundle);
                            }
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                            // The OK listener is empty, so the button only dismisses the dialog.
                            android.support.v7.app.AlertDialog dlgerror = new XyzDialogBuilder(getContext()).buildNoHeaderDialog(getResources().getString(R.string.error_not_support_file),
                                    getString(R.string.ok), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                        }
                                    });
                            dlgerror.show();

                        }
                        break;
                    }
                    // Reached only when login returned RESULT_OK and the user is now logged in.
                    // Setting ClickButtom lets a permission grant resume the gallery launch.
                    case REQ_CODE:{
                        if (LoginHelper.isLogin()) {
                            XyzAnalyticsApplication.logEvent("Open_gallery",
                                    new Bundle());
                            ClickButtom = R.id.linear_xyzgallery;
                            if(ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                                    &&ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ) {
                                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_EXTERNAL_STORAGE);
                            }
                            else{
                                Intent intent = new Intent(getContext(), GalleryActivity.class);
                                Bundle bundle = new Bundle();
                                intent.putExtras(bundle);
                                MainActivity.instance.startActivityForResult(intent, GALLERY_GODE);
                            }
                        }
                    }
            }
            break;
        }
    }

    /**
     * Host activities implement this so that onButtonPressed can pass a Uri up to them.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    private static void closeQuietly(Closeable c) {
        if (c == null) return;
        // Any failure to close is only logged, so it cannot undo a copy that already finished.
        try {
            c.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns a picked URI into a file-system path, either by mapping an external-storage document
     * id or by copying the content into a temp file. Returns null when the copy fails.
     */
    public static String getRealPathFromURI_API19(Context context, Uri uri){

        if (UriPathResolver.isExternalStorageDocument(uri)) {
            // Document ids here have the form type:relative. For example, primary:Download/a.stl
            // maps to the external storage directory plus /Download/a.stl. An id with no colon
            // makes split[1] throw.
            final String docId = DocumentsContract.getDocumentId(uri);
            final String[] split = docId.split(":");
            final String type = split[0];

            if ("primary".equalsIgnoreCase(type)) {
                return Environment.getExternalStorageDirectory() + "/" + split[1];
            } else {
                // On Lollipop and later, the second media directory is taken as the removable
                // volume. Cutting it at Android turns /storage/XXXX-XXXX/Android/media/pkg into
                // /storage/XXXX-XXXX/, and the relative part is appended.
                String SDcardPath = "";
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    File[] externalFilesDirs = context.getExternalMediaDirs();
                    if(externalFilesDirs.length > 1) {
                       SDcardPath = externalFilesDirs[1].getAbsolutePath();
                       return SDcardPath.substring(0,SDcardPath.indexOf("Android"))+split[1];
                    }
                } else {
                    SDcardPath = "/storage/" + type + "/" + split[1];
                }

                // With only one media directory on Lollipop or later, SDcardPath is still empty
                // and is returned. Older builds get /storage/<type>/<relative>.
                return SDcardPath;
            }
        }
        else {
            // Any other URI is read through the ContentResolver and written to a temp file, whose
            // path the caller then treats as the model file.
            String tempName = "";

            File file = null;
            InputStream s = null;
            OutputStream outStream = null;
            try {
                // copy the content into a temp file and return its path
                s = context.getContentResolver().openInputStream(uri);
                // The whole stream is read into one buffer until the end of the stream.
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] chunk = new byte[8192];
                int n;
                while ((n = s.read(chunk)) != -1) {
                    bytes.write(chunk, 0, n);
                }
                byte[] buffer = bytes.toByteArray();

                DocumentFile file_tmp =DocumentFile.fromSingleUri(context,uri);
                tempName = file_tmp.getName();
                // Only display names containing .3w, .3cp or .stl get a temp file with that
                // suffix, so the caller's extension tests match the returned path.
                if (tempName.contains(".3w"))
                    file = File.createTempFile("temp", ".3w");
                if (tempName.contains(".3cp"))
                    file = File.createTempFile("temp", ".3cp");
                if (tempName.contains(".stl"))
                    file = File.createTempFile("temp", ".stl");
                outStream = new FileOutputStream(file);
                outStream.write(buffer);
                return file.getAbsolutePath();
            } catch (Exception e) {

                // Every failure, including a name that matched none of the suffixes, returns null,
                // and the caller's contains() on null then lands in its error dialog.
                return null;
            } finally {
                closeQuietly(s);
                closeQuietly(outStream);
            }


        }
    }
}
