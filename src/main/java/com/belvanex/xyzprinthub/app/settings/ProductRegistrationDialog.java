/*
 * Scans a printer's QR code with the camera and, when the scanned value passes a serial check and
 * the server accepts it, opens the server's registration page inside the dialog. onCreateView
 * binds the views, reads the screen size and calls createCameraSource. That method chains a
 * BarcodeDetector through ScanningArea into a CameraSource, and the preview starts once the
 * surface exists and camera permission is held. Detected codes go to processResult, which calls
 * checkSerialNumber and then, on success, getRegistrationUrl, and loads the returned URL into the
 * WebView. The bProcessing flag, shared by the detector callback and processResult, keeps a second
 * lookup from starting while one is under way.
 */
package com.belvanex.xyzprinthub.app.settings;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;
import com.belvanex.xyzprinthub.R;
import com.belvanex.xyzprinthub.control.dialog.BaseDialogFragment;
import com.belvanex.xyzprinthub.fcm.XyzAnalyticsApplication;
import com.belvanex.xyzprinthub.webapi.BaseWebApi;
import com.belvanex.xyzprinthub.webapi.json.BaseJsonResponse;
import com.belvanex.xyzprinthub.webapi.json.registration.CheckRegistrationResult;
import com.belvanex.xyzprinthub.webapi.json.registration.RegistrationRedirectUrlResult;
import com.belvanex.xyzprinthub.webapi.webservice.RegistrationService;

public class ProductRegistrationDialog extends BaseDialogFragment {

    private ImageButton mBack;
    private SurfaceView mCameraPreview;
    private ImageView mDetectedFrame;
    private RelativeLayout mRelativeLayout;
    private WebView mWebView;
    private ProgressBar mProgress;

    /**
     * Request code sent with the camera permission request in surfaceCreated;
     * onRequestPermissionsResult acts only when this same value comes back.
     */
    private int PERMISSION_ALL = 10;
    private CameraSource mCameraSource;
    private BarcodeDetector mBarcodeDetector;
    /**
     * Built from mBarcodeDetector plus a 210 dp square size, and given to CameraSource as its
     * detector, so every camera frame passes through it before results reach the processor set in
     * createCameraSource.
     */
    private ScanningArea mScanningArea;
    /**
     * Screen size in pixels from the system display metrics; set in onCreateView before
     * createCameraSource reads them for the requested preview size.
     */
    int deviceWidth;
    int deviceHeight;
    /**
     * Set at the start of processResult and cleared only on the two toast outcomes or an
     * exception; it stays set after a successful URL lookup or a server-unavailable alert, so from
     * then on valid scans are only logged.
     */
    private boolean bProcessing = false;
    /**
     * The alert from confirmDialog, kept so that a newer alert can dismiss the one already shown.
     */
    private Dialog mDialog;
    /**
     * One toast reused by showAToast; null until the first message is shown.
     */
    private Toast mToast = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.dialog_product_registration, container);

        mWebView = (WebView) root.findViewById(R.id.webview_qr);
        mProgress = (ProgressBar) root.findViewById(R.id.product_registration_progress);
        mBack = (ImageButton) root.findViewById(R.id.imgbtn_back);
        mCameraPreview = (SurfaceView) root.findViewById(R.id.surface_camera);
        mDetectedFrame = (ImageView)root.findViewById(R.id.img_detected_frame);
        // Starts disabled; showAToast enables it for two seconds, and a successful URL lookup
        // leaves it enabled.
        mDetectedFrame.setEnabled(false);
        mRelativeLayout = (RelativeLayout)root.findViewById(R.id.relative_qr);
        // Read here because createCameraSource, called below, uses both values.
        deviceWidth = getScreenWidth();
        deviceHeight = getScreenHeight();


        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               ProductRegistrationDialog.this.dismiss();
            }
        });
        // Builds the detector and camera source now; the preview itself only starts later, in
        // surfaceCreated.
        createCameraSource();

        return root;

    }

    public void onPause() {
        super.onPause();
        // Stops the camera preview; the source and ScanningArea are released only in onDestroy.
        if (mCameraSource != null) {
            mCameraSource.stop();
        }
    }

    private void createCameraSource() {
        // 210 dp converted to pixels for the current density, e.g. 630 px on a screen with density
        // 3.0; the height below is the same value.
        int DetectedWidth=(int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 210, getResources().getDisplayMetrics());
        int DetectedHeight=(int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 210, getResources().getDisplayMetrics());

        // No format filter is set on the builder.
        mBarcodeDetector = new BarcodeDetector.Builder(getActivity())
            .build();
        mScanningArea=new ScanningArea(mBarcodeDetector, DetectedWidth, DetectedHeight);



        // The screen height goes in as the requested preview width and the screen width as the
        // height.
        mCameraSource = new CameraSource.Builder(getActivity(), mScanningArea)
                .setAutoFocusEnabled(true)
                .setRequestedPreviewSize(deviceHeight, deviceWidth)
                .build();

        // The camera can only draw into the preview once its surface exists, so starting it is
        // left to this callback.
        mCameraPreview.getHolder().addCallback(new SurfaceHolder.Callback() {

            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                // Without camera permission it asks for it and returns without starting;
                // onRequestPermissionsResult handles the answer.
                if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    ProductRegistrationDialog.this.requestPermissions(new String[]{Manifest.permission.CAMERA}, PERMISSION_ALL);
                    return;
                }
                // A failure to start is logged and swallowed, leaving the dialog open with no
                // preview.
                try {

                    mCameraSource.start(mCameraPreview.getHolder());
                } catch (Exception e) {
                    Log.e("PRODUCT REGISTRATION","failed to open Camera");
                    e.printStackTrace();

                }
            }

            /**
             * Called when there is a change in the size of the surface.
             */
            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

            }

            /**
             * Called when the {@link Surface} has been destroyed and must no longer be touched.
             * WARNING: after this method has been called, the Surface must no longer be touched.
             */
            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {

            }

        });
        // Receives the detection results for each frame that ScanningArea passes on.
        mScanningArea.setProcessor(new Detector.Processor<Barcode>() {
            @Override
            public void release() {

            }
            @Override
            public void receiveDetections(Detector.Detections<Barcode> detections) {

                final SparseArray<Barcode> barcodes = detections.getDetectedItems();
                // Only the first barcode of a frame is used; a frame with none does nothing and
                // skips the pause below.
                if (barcodes.size() > 0) {
                    Barcode thisCode = barcodes.valueAt(0);

                    Log.d("QRcode",thisCode.rawValue);
                    final String Printer_SN=thisCode.rawValue.toString();

                    // In effect a value passes only when it has at least 18 characters and its
                    // first two characters are "3F"; e.g. a 20-character value starting with "3F"
                    // goes to processResult, while a 12-character value goes to the toast branch.
                    if(Printer_SN.toString().length()>=18
                            &&
                            (
                                    (Printer_SN.length()<18)  ||
                                    (Printer_SN.substring(0,2).compareTo("3F") == 0)
                            )

                    ){
                        // While a lookup is running, a valid scan is logged and dropped, not
                        // queued.
                        if(!bProcessing)
                            processResult(Printer_SN);
                        else
                            Log.e("processResult","waiting.................................");
                    }
                    else{
                        Log.d("not SN QRcode",Printer_SN);
                        // The raw scanned text itself is shown in the toast.
                        showAToast(Printer_SN);
                    }
                    try{
                        // Pauses this callback for five seconds after any barcode, valid or not,
                        // so the same code is not handled again at once; it runs on the detector's
                        // thread, not the UI thread.
                        Thread.sleep(5000);
                    }catch (InterruptedException e) { e.printStackTrace(); }
                }

            }

        });

    }
    /**
     * Synchronized on the dialog instance, so two callers cannot set up a lookup at the same time.
     * A successful serial check leads to a second request for the registration URL with the same
     * serial; the server codes mapped to toasts clear bProcessing so the next scan is looked up
     * again, and every other failure ends in confirmDialog.
     */
    public synchronized void  processResult(final String Printer_SN){
        try {
            // Set before any request is made so the detector callback skips later scans while this
            // one is pending.
            bProcessing=true;
            Log.e("processResult","process start.................................");
            final RegistrationService registrationService = new RegistrationService(getContext());
            registrationService.checkSerialNumber(Printer_SN, new BaseWebApi.ResultListener() {
                @Override
                public void onResult(BaseJsonResponse r) {
                    // The listener relies on checkSerialNumber handing back a
                    // CheckRegistrationResult, since the cast is not checked.
                    CheckRegistrationResult checkResult = (CheckRegistrationResult)r;
                    Log.e("Registration", "code: " + checkResult.responseCode + ", msg: " + checkResult.responseMessage);
                    if (checkResult.succeed()) {

                        registrationService.getRegistrationUrl(Printer_SN, new BaseWebApi.ResultListener() {
                            @Override
                            public void onResult(BaseJsonResponse r) {
                                RegistrationRedirectUrlResult result = (RegistrationRedirectUrlResult) r;

                                if (result.succeed()) {
                                    Bundle params = new Bundle();
                                    // Logs an analytics event with an empty parameter bundle
                                    // before the page is shown.
                                    XyzAnalyticsApplication.logEvent("Printer_registeration_QR",params);

                                    mDetectedFrame.setEnabled(true);
                                    // Hides the scanning layout so the WebView takes its place.
                                    mRelativeLayout.setVisibility(View.GONE);
                                    // displayWebPage keeps navigation inside this WebView and
                                    // shows or hides mProgress as pages load.
                                    mWebView.setWebViewClient(new displayWebPage());
                                    mWebView.getSettings().setLoadsImagesAutomatically(true);

                                    mWebView.getSettings().setJavaScriptEnabled(true);
                                    mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
                                    mWebView.loadUrl(result.registrationUrl);

                                }
                                else{
                                    Log.e("Registration", "1. code: " + result.responseCode + ", msg: " + result.responseMessage);
                                    // bProcessing stays set here; the alert's OK button closes the
                                    // whole dialog.
                                    confirmDialog(getString(R.string.message_server_unavailable));
                                }
                            }
                        });
                    }
                    else if(checkResult.responseCode== 30103003){
                        showAToast(getString(R.string.message_printer_already_registered));
                        bProcessing=false;
                    }
                    else if(checkResult.responseCode== 30103001){
                        showAToast(getString(R.string.message_invalid_product_sn));
                        bProcessing=false;
                    }
                    else{
                        Log.e("Registration", "2. code: " + checkResult.responseCode + ", msg: " + checkResult.responseMessage);
                        confirmDialog(getString(R.string.message_server_unavailable));
                    }
                }
            });
        }
        catch(Exception  e){

            // An exception thrown out of the calls above shows the scanned serial and clears
            // bProcessing so scanning can resume.
            showAToast(Printer_SN);
            bProcessing=false;
        }



    }


    /**
     * Shows a non-cancelable alert whose only button dismisses this whole dialog; an alert already
     * shown by this method is dismissed first, so at most one is open.
     */
    private void confirmDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setPositiveButton(
                getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        ProductRegistrationDialog.this.dismiss();
                    }
                });

        if (mDialog != null) {
            mDialog.dismiss();
        }
        mDialog = builder.show();
    }
    @Override
    public void onDestroy() {

        super.onDestroy();
        // Releases what createCameraSource built; neither field is null-checked, so both must have
        // been created.
        mCameraSource.release();
        mScanningArea.release();
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSION_ALL) {
            // grantResults is empty when the permission request was interrupted
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                try {
                    // Starts the camera source built in onCreateView, since the surface already
                    // exists and surfaceCreated will not run again for it.
                    mCameraSource.start(mCameraPreview.getHolder());
                } catch (Exception e) {
                    Log.e("PRODUCT REGISTRATION","failed to open Camera");
                    e.printStackTrace();
                }

            } else {
                // A denial leaves the dialog open with no preview.
                Toast.makeText(getActivity(), "Camera access denied", Toast.LENGTH_LONG).show();

            }

        }
    }
    public void showAToast(final String message){
        // Posted to the UI thread because callers include the detector callback, which runs off
        // it.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try{
                    // On the first call mToast is null, so this throws and the catch creates the
                    // toast; later calls reuse that toast and only change its text.
                    mToast.getView().isShown();
                    mToast.setText(message);
                }
                catch(Exception e){
                    mToast=Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT);

                }
                // Enables the frame and shows the progress bar for two seconds, after which the
                // delayed runnable disables and hides them again.
                mDetectedFrame.setEnabled(true);
                mProgress.setVisibility(View.VISIBLE);
                mToast.show();
                // Created while on the UI thread, so the reset below also runs there.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mDetectedFrame.setEnabled(false);
                        mProgress.setVisibility(View.GONE);
                    }
                },2000);

            }
        });
    }
    /**
     * Keeps every link inside mWebView and shows mProgress while a page loads.
     */
    private class displayWebPage extends WebViewClient{
        public boolean shouldOverrideUrlLoading(WebView view,String url){
            // Loads the new URL in this same view and returns true so the system does not hand it
            // to another app.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            mProgress.setVisibility(View.GONE);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);

            mProgress.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Uses the system display metrics rather than this fragment's context; e.g. a 1080 by 1920
     * portrait screen gives 1080 here and 1920 from getScreenHeight.
     */
    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
                // Only the release of the Back key dismisses and is consumed; the press and all
                // other keys get the default handling.
                if (i == KeyEvent.KEYCODE_BACK && keyEvent.getAction() == KeyEvent.ACTION_UP) {
                    ProductRegistrationDialog.this.dismiss();
                    return true;
                }
                return false;
            }
        });
        return dialog;
    }


}
