/*
 * Shows one STL model in an OpenGL surface inside a fragment. The user can turn the camera with
 * preset-view buttons and pick a printer, and the printer's cubic build volume is drawn around the
 * model and tinted when the model does not fit. onCreateView must run first, because it builds the
 * progress dialog, the renderer-backed surface and the printer spinner that addStlFile later uses.
 * A load parses the file off the main thread, then posts back to a main-thread Handler to dismiss
 * the dialog, choose the bed size and run the bounds check.
 */
package com.belvanex.threedviewer;

import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.belvanex.dashboard.control.PrinterController;
import com.belvanex.dashboard.storage.Configs;
import com.belvanex.service.discovery.result.XyzPrinter;
import com.belvanex.threedviewer.Xyz.RenderType;
import com.belvanex.threedviewer.math.Vector3;
import com.belvanex.threedviewer.parser.ParsingException;
import com.belvanex.threedviewer.parser.STLLoader;
import com.belvanex.threedviewer.renderer.PrintSpace;
import com.belvanex.threedviewer.renderer.XyzRenderer;
import com.belvanex.threedviewer.renderer.object.Object3D;
import com.belvanex.threedviewer.view.XyzGLSurfaceView;
import com.belvanex.xyzndk.slice.SlicerParam;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Acts as the shared click listener for the floating toggle button and the cancel button.
 */
public class Viewer3DFragment extends Fragment implements View.OnClickListener{
    private static final String TAG = "Viewer3DFragment";

    /**
     * The same object is also reachable as mSurfaceView.getRenderer(). checkOutOfBounds reads the
     * print space through this field, while the loader and the spinner go through the surface
     * view.
     */
    private XyzRenderer mRenderer;
    private XyzGLSurfaceView mSurfaceView;

    /**
     * Cleared while a second finger is down on the surface and set true again when that finger
     * lifts.
     */
    private boolean isOnListenSeekBar = true;
    /**
     * The last model parsed. The loader thread writes it and checkOutOfBounds and getObjectInfo
     * read it; it stays null until a parse succeeds.
     */
    private Object3D mObject3D;
    /**
     * Created in onCreateView on the main thread, so everything posted to it runs on the UI
     * thread. The loader and the error helpers rely on this to touch views.
     */
    private Handler mLayoutHandler;

    private View mView;
    private TextView mErrorMessage;
    /**
     * Starts as MODEL or CROSS_HORIZONTALLY depending on the device check, and the cross-eye
     * button flips it between the two cross modes.
     */
    private RenderType mRenderType;
    private View viewProgressBar;
    private Dialog alertDialogProgressBar;

    private View mButtonCrossEyed;
    private Button mbutton;
    private Button mFloatButtonFront;
    private Button mFloatButtonBack;
    private Button mFloatButtonTop;
    private Button mFloatButtonBottom;
    private Button mFloatButtonLeft;
    private Button mFloatButtonRight;
    private ImageButton mCancel;
    private ImageView img;
    private EditText mScrenSize;
    private Spinner dropdown;
    /**
     * Spinner labels take the form name, newline, then NxNxN mm. The size parsers read the text
     * between the last 'x' and the last "mm".
     */
    private String[] items;
    private ArrayAdapter<String> adapter;

    /**
     * Set through setOnCallBack. The loader calls onError on every failure it catches, so this
     * must be set before addStlFile.
     */
    private OnCallBack mOnCallBack;

    /**
     * Holds the x, y and z of each successfully parsed model's bounding box, in load order. The
     * loader appends three values per model and nothing here clears the list, so after two loads
     * it has six entries.
     */
    List<Double> sizeBound = new ArrayList<>();

    /**
     * Shows the progress dialog, then parses the STL file on a new thread so the UI stays
     * responsive. On success the model's size is recorded and the model is handed to the renderer.
     * An OutOfMemoryError, ParsingException or other Exception instead shows a message on the UI
     * thread and reports onError, passing true only for a ParsingException. In every case a redraw
     * is requested, and five seconds later on the main thread the dialog is dismissed, the bed
     * size is chosen and the bounds are checked.
     */
    public void addStlFile(final String filePath) {
        alertDialogProgressBar.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Any exception thrown here is caught by the generic branch below and reported
                    // with the out-of-memory message.
                    Configs.CheckReadyToPrintFileIsBig();
                    STLLoader readerSTL1 = new STLLoader(filePath);
                    mObject3D = readerSTL1.parse();
                    Vector3 sizeOfModel = mObject3D.getBoundingBoxSize();
                    sizeBound.add(sizeOfModel.x);
                    sizeBound.add(sizeOfModel.y);
                    sizeBound.add(sizeOfModel.z);

                    // The surface draws the new model only after requestRender, because the render
                    // mode is when-dirty.
                    mSurfaceView.getRenderer().addChild(mObject3D);
                } catch (OutOfMemoryError e) {
                    Log.d(TAG,"OutOfMemoryError");
                    e.printStackTrace();
                    safelyShowAlertError(getString(R.string.message_oom));
                    mOnCallBack.onError(false);
                } catch (ParsingException e) {
                    Log.d(TAG,"ParsingException");
                    e.printStackTrace();
                    safelyShowAlertError(getString(R.string.message_parse_fail));
                    mOnCallBack.onError(true);
                } catch (Exception e) {
                    Log.d(TAG,"Exception");
                    e.printStackTrace();
                    safelyShowAlertError(getString(R.string.message_oom));
                    mOnCallBack.onError(false);
                }
                // Runs even after a failure, so the surface redraws whatever the renderer already
                // holds.
                mSurfaceView.requestRender();

                // The 5000 ms delay counts from the end of parsing, not from the call to
                // addStlFile.
                mLayoutHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The dialog may already be gone or its window detached. The null and
                            // showing checks and the swallowed exception keep the delayed task
                            // from failing at this step.
                            if (alertDialogProgressBar != null && alertDialogProgressBar.isShowing())
                                alertDialogProgressBar.dismiss();
                        } catch (Exception e) { }
                        Log.d(TAG,"mLayoutHandler");
                        // If a connected printer has a serial number, the spinner moves to the
                        // first label containing its printer type and the bed size comes from that
                        // serial. Otherwise the size is parsed from the first label.
                        if(PrinterController.getXyzPrinter() != null && PrinterController.getXyzPrinter().serialNumber != null){
                            List<String> listPrinter = new ArrayList<String>(Arrays.asList(getPrinterList()));
                            for(String printer : listPrinter){
                                if(printer.contains(PrinterController.getXyzPrinter().printerType)){
                                    int lastIndex = adapter.getPosition(printer);
                                    // If the position changes, the spinner's selection listener
                                    // also resizes the bed and checks bounds, so that work may run
                                    // twice.
                                    dropdown.setSelection(lastIndex);
                                    break;
                                }
                            }
                            float size = SlicerParam.getPrinterBoxSize(PrinterController.getXyzPrinter().serialNumber);
                                setPrintBedSize(size);
                        }else {
                            try {
                                // For a label ending "150x150x150 mm", the last 'x' sits before
                                // the third 150 and the last "mm" follows the space. The substring
                                // is therefore "150 ", and Float.valueOf ignores the surrounding
                                // whitespace and gives 150.0. A label without these markers
                                // throws, and the bed size stays unchanged.
                                float size = Float.valueOf(items[0].substring(items[0].lastIndexOf('x') + 1, items[0].lastIndexOf("mm")));
                                setPrintBedSize(size);
                            } catch (Exception ex) {
                            }
                        }
                        // Runs after the bed size is set, so the comparison uses the size just
                        // applied.
                        checkOutOfBounds();
                    }
                }, 5000);
            }
        }).start();
    }

    /**
     * Returns null before the first successful parse.
     */
    public Object3D getObjectInfo(){
        return mObject3D;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // The view is inflated first because every init helper below looks up its widgets in
        // mView.
        mView = inflater.inflate(R.layout.fragment_3d_viewer, container, false);

        // Must come before initSurfaceView, which passes mRenderType to the new renderer.
        initK3DX();

        mLayoutHandler = new Handler();

        mErrorMessage = (TextView) mView.findViewById(R.id.errorMessage);
        mErrorMessage.setVisibility(View.GONE);
        img =(ImageView) mView.findViewById(R.id.img_bg);
        mbutton = (Button) mView.findViewById(R.id.floatingActionButton);
        mFloatButtonFront = (Button) mView.findViewById(R.id.float_front);
        mFloatButtonBack = (Button) mView.findViewById(R.id.float_back);
        mFloatButtonTop = (Button) mView.findViewById(R.id.float_top);
        mFloatButtonBottom = (Button) mView.findViewById(R.id.float_bottom);
        mFloatButtonLeft = (Button) mView.findViewById(R.id.float_left);
        mFloatButtonRight = (Button) mView.findViewById(R.id.float_right);
        mCancel = (ImageButton) mView.findViewById(R.id.btn_cancel);
        // Each preset view sets the two camera angles directly on the surface view.
        mFloatButtonFront.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mSurfaceView.setAngleX(0);
                mSurfaceView.setAngleY(90);
            }
        });

        mFloatButtonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mSurfaceView.setAngleX(180);
                mSurfaceView.setAngleY(90);
            }
        });

        mFloatButtonTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mSurfaceView.setAngleX(180);
                mSurfaceView.setAngleY((float) 0.1);
            }
        });

        mFloatButtonBottom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mSurfaceView.setAngleX(180);
                mSurfaceView.setAngleY(180);
            }
        });

        mFloatButtonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mSurfaceView.setAngleX(270);
                mSurfaceView.setAngleY(90);
            }
        });

        mFloatButtonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mSurfaceView.setAngleX(90);
                mSurfaceView.setAngleY(90);
            }
        });
        mbutton.setOnClickListener(this);
        mCancel.setOnClickListener(this);

        // Must run before any addStlFile call, which shows this dialog without a null check.
        createDialogs();

        initSurfaceView();

        // Runs after initSurfaceView because the spinner listener, which can fire once the adapter
        // is set, reads the surface's renderer.
        initBoundSize();

        return mView;
    }

    /**
     * Fills the printer spinner with one label per known printer, or with a single default label
     * when none are known. Choosing an item copies its label into the size field, resizes the
     * print space when one exists and rechecks the model bounds.
     */
    private void initBoundSize(){
        mScrenSize = (EditText) mView.findViewById(R.id.text_type);
        dropdown = (Spinner) mView.findViewById(R.id.spinner_type);

        // The field is display-only. Suppressing the soft keyboard and opening the spinner on
        // touch makes it act as the spinner's visible face.
        mScrenSize.setShowSoftInputOnFocus(false);
        if(PrinterController.getXyzXyzPrinterList() != null && !PrinterController.getXyzXyzPrinterList().isEmpty()) {
            items = getPrinterList();
        }else {
            items = new String[]{"da Vinci Jr. WiFi Pro \n150x150x150 mm"};
        }
        adapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_dropdown_item, items);
        dropdown.setAdapter(adapter);
        dropdown.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                mScrenSize.setText(adapterView.getItemAtPosition(i).toString());
                // Takes the text between the last 'x' and the last "mm", for example "200 " from a
                // label ending "200x200x200 mm"; Float.valueOf ignores the trailing space.
                String size = adapterView.getItemAtPosition(i).toString().substring(adapterView.getItemAtPosition(i).toString().lastIndexOf('x') + 1, adapterView.getItemAtPosition(i).toString().lastIndexOf("mm"));
                Log.d(TAG,"size for : " + size);
                // Before the renderer has a print space there is nothing to resize, so only the
                // bounds check runs. That check returns false while no model is loaded.
                if(mSurfaceView.getRenderer().getPrintSpace() != null)
                    setPrintBedSize(Float.valueOf(size));
                Log.d(TAG,"setOnItemSelectedListener");
                checkOutOfBounds();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        mScrenSize.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                Log.d("AAA","Click mscrensize");
                dropdown.performClick();
                // Returning false lets the EditText still handle the touch itself.
                return false;
            }
        });
    }

    /**
     * Builds one label per known printer, truncating the box size to an int: a size of 150.0 gives
     * the name, a newline, then "150x150x150 mm". The printer list must be non-null when this is
     * called.
     */
    private String[] getPrinterList(){
        List<String> list = new ArrayList<>();
        for(XyzPrinter item :PrinterController.getXyzXyzPrinterList()) {
            String name = item.printerType;
            int size = (int) SlicerParam.getPrinterBoxSize(item.serialNumber);
            list.add(name + "\n" + String.valueOf(size) + "x" + String.valueOf(size) + "x" + String.valueOf(size)+" mm");
        }
        return list.toArray(new String[0]);
    }

    /**
     * Chooses between a plain model view and a cross-eyed stereo view based on the device model.
     * Supported devices turn on the global cross-eyed flag, lock the activity to landscape and
     * show the button that swaps between the horizontal and vertical cross layouts.
     */
    private void initK3DX() {
        mButtonCrossEyed = mView.findViewById(R.id.button_cross_eye);

        if (isSupported3DModel()) {
            Xyz.setCrossEyedEnable(true);
            mRenderType = RenderType.CROSS_HORIZONTALLY;
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            mButtonCrossEyed.setVisibility(View.VISIBLE);
        } else {
            mRenderType = RenderType.MODEL;
            mButtonCrossEyed.setVisibility(View.GONE);
        }
        mButtonCrossEyed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // In MODEL mode the button is hidden and neither case matches, so the type stays
                // unchanged.
                switch (mRenderType){
                    case CROSS_HORIZONTALLY:
                        mButtonCrossEyed.setBackgroundResource(R.drawable.button_cross_eye_tad_effect);
                        mRenderType = RenderType.CROSS_VERTICALLY;
                        break;
                    case CROSS_VERTICALLY:
                        mButtonCrossEyed.setBackgroundResource(R.drawable.button_cross_eye_sbs_effect);
                        mRenderType = RenderType.CROSS_HORIZONTALLY;
                        break;
                }
                // A redraw must be requested because the surface renders only when marked dirty.
                mSurfaceView.setCrossEyedType(mRenderType);
                mSurfaceView.requestRender();
            }
        });
    }

    /**
     * The EGL settings below must be applied before setRenderer, which starts the GL render
     * thread.
     */
    private void initSurfaceView() {
        mSurfaceView = (XyzGLSurfaceView) mView.findViewById(R.id.modelPreview);

        // A translucent surface format lets views behind the GL surface show through where nothing
        // is drawn.
        mSurfaceView.getHolder().setFormat(PixelFormat.TRANSLUCENT);

        mSurfaceView.setEGLContextClientVersion(2);

        // Keeps the GL context, and with it its GL resources, across a pause instead of recreating
        // it.
        mSurfaceView.setPreserveEGLContextOnPause(true);

        mRenderer = new XyzRenderer(getContext(), null);
        mRenderer.setCrossEyedType(mRenderType);

        mSurfaceView.setRenderer(mRenderer);

        // Frames are drawn only after requestRender, which is why the loader and the cross-eye
        // button request one.
        mSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);

        mSurfaceView.setOnTouchListener(new View.OnTouchListener() {
            // Tracks whether zero, one or two fingers are down, updated from the masked action.
            private int fingers = 0;
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Masking strips the pointer index from pointer-down and pointer-up actions so
                // that they match the cases below.
                switch (event.getAction() & MotionEvent.ACTION_MASK ) {
                    case MotionEvent.ACTION_DOWN:
                        break;

                    case MotionEvent.ACTION_UP:
                        fingers = 0;
                        break;

                    case MotionEvent.ACTION_POINTER_UP:
                        isOnListenSeekBar = true;
                        fingers = 1;
                        break;

                    case MotionEvent.ACTION_POINTER_DOWN:
                        isOnListenSeekBar = false;
                        fingers = 2;
                        break;

                    case MotionEvent.ACTION_MOVE:
                        if (fingers == 2) {
                            int value = (int) (mSurfaceView.getZoom() - 50.0F) * 100 / 950;
                        }
                        break;
                }
                // Returning false passes the touch on to the surface view's own onTouchEvent.
                return false;
            }
        });

        // Sets the starting camera angles, used until a preset button is pressed.
        mSurfaceView.getRenderer().setAngleX(25);
        mSurfaceView.getRenderer().setAngleY(30);
    }

    /**
     * Builds the progress dialog shown while a model loads. Its window background is fully
     * transparent and touching outside does not dismiss it; the delayed task in addStlFile closes
     * it.
     */
    private void createDialogs() {
        LayoutInflater inflater = LayoutInflater.from(getContext());

        ColorDrawable dC = new ColorDrawable(Color.WHITE);
        dC.setAlpha(0);

        viewProgressBar = inflater.inflate(R.layout.frame_progressbar, null);

        alertDialogProgressBar = new AlertDialog.Builder(getContext())
                .setView(viewProgressBar)
                .create();
        alertDialogProgressBar.getWindow().setBackgroundDrawable(dC);
        alertDialogProgressBar.setCanceledOnTouchOutside(false);
    }

    /**
     * Posts the update to the main-thread handler, so the loader thread can call this without
     * touching views itself.
     */
    private void safelyShowAlertError(final String message) {
        mLayoutHandler.post(new Runnable() {
            @Override
            public void run() {
                mErrorMessage.setText(message);
                mErrorMessage.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Also posts through the handler, so a show and a hide run on the UI thread in the order they
     * were called.
     */
    private void safelyHideAlertError() {
        mLayoutHandler.post(new Runnable() {
            @Override
            public void run() {
                mErrorMessage.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Resizes the cubic print space drawn around the model. Callers follow it with
     * checkOutOfBounds to refresh the warning.
     */
    public void setPrintBedSize(float boxSize) {
        mSurfaceView.resizePrintSpace(boxSize);
    }

    public List<Double>  modelBounds(){
        return sizeBound;
    }

    /**
     * Compares the model's bounding box with the current bed size, tints the print space when the
     * model does not fit, and shows or hides the message to match. Any exception, such as a null
     * model before the first successful load, is logged and treated as in bounds by returning
     * false.
     */
    public boolean checkOutOfBounds() {
        try {
            Log.d(TAG,"start 1");
            Vector3 sizeBound = mObject3D.getBoundingBoxSize();
            Log.d(TAG,"start 2");

            Log.d(TAG,"size mRenderer" + mRenderer.getPrintSpace().getPrintBedSize());
            Log.d(TAG,"size Bound" + sizeBound);
            boolean outOfBounds = !PrintSpace.isPrintableWithSize(
                mRenderer.getPrintSpace().getPrintBedSize(), sizeBound);

            Log.d(TAG,"start 3");
            Log.d(TAG,"color" + outOfBounds);
            mSurfaceView.enablePrintSpaceWaringColor(outOfBounds);

            if (outOfBounds) {
                safelyShowAlertError(getString(R.string.out_of_bounds));
            } else {
                safelyHideAlertError();
            }
            return outOfBounds;
        } catch(Exception e){
            Log.e(TAG,"No find 3D model , so cannot check out of print bed!!!");
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Matches the lowercased device model against a fixed set of names. Some match anywhere as
     * substrings, the rest only as the whole model name; when true, initK3DX turns on the stereo
     * view.
     */
    public static boolean isSupported3DModel() {
        // Device models that get the cross-eyed stereo view
        return Build.MODEL.toLowerCase().contains("numy_note") || Build.MODEL.toLowerCase().contains("t607")
                || Build.MODEL.toLowerCase().contains("k3dx") || Build.MODEL.toLowerCase().contains("7v01")
                || Build.MODEL.toLowerCase().contains("dcolor") || Build.MODEL.toLowerCase().contains("k3dx")
                || Build.MODEL.toLowerCase().contains("see c") || Build.MODEL.toLowerCase().contains("see k")
                || Build.MODEL.toLowerCase().contains("gal-") || Build.MODEL.toLowerCase().equals("x1")
                || Build.MODEL.toLowerCase().equals("pp6000") || Build.MODEL.toLowerCase().equals("v5g")
                || Build.MODEL.toLowerCase().equals("oni 3d") || Build.MODEL.toLowerCase().equals("dynasty")
                || Build.MODEL.toLowerCase().equals("ym-1") || Build.MODEL.toLowerCase().equals("zte-c2017")
                || Build.MODEL.toLowerCase().equals("p201");
    }


    /**
     * Releases the renderer when the fragment is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        Log.e(TAG, "-- onDestroy()");

        if (mRenderer != null) {
            mRenderer.destroy();
        }
    }

    /**
     * One press of the floating button or of cancel flips every overlay control. The floating
     * button toggles without animation, while the background image, the six view buttons and
     * cancel each play the in animation when appearing and the out animation when hiding.
     */
    @Override
    public void onClick(View view) {

        Animation animIn = AnimationUtils.loadAnimation(getContext(), R.anim.jump_from_down);
        Animation animOut = AnimationUtils.loadAnimation(getContext(), R.anim.jump_to_down);

        if (mbutton.getVisibility() == View.GONE)
            mbutton.setVisibility(View.VISIBLE);
            else
            mbutton.setVisibility(View.GONE);
        if (img.getVisibility() == View.GONE) {
            img.startAnimation(animIn);
            img.setVisibility(View.VISIBLE);
        }
        else {
            img.startAnimation(animOut);
            img.setVisibility(View.GONE);
        }
        if (mFloatButtonFront.getVisibility() == View.GONE) {
            mFloatButtonFront.startAnimation(animIn);
            mFloatButtonFront.setVisibility(View.VISIBLE);
        }
        else {
            mFloatButtonFront.startAnimation(animOut);
            mFloatButtonFront.setVisibility(View.GONE);
        }
        if (mFloatButtonBack.getVisibility() == View.GONE) {
            mFloatButtonBack.startAnimation(animIn);
            mFloatButtonBack.setVisibility(View.VISIBLE);
        }
        else  {
            mFloatButtonBack.startAnimation(animOut);
            mFloatButtonBack.setVisibility(View.GONE);
        }
        if (mFloatButtonTop.getVisibility() == View.GONE) {
            mFloatButtonTop.startAnimation(animIn);
            mFloatButtonTop.setVisibility(View.VISIBLE);
        }
        else  {
            mFloatButtonTop.startAnimation(animOut);
            mFloatButtonTop.setVisibility(View.GONE);
        }
        if (mFloatButtonBottom.getVisibility() == View.GONE) {
            mFloatButtonBottom.startAnimation(animIn);
            mFloatButtonBottom.setVisibility(View.VISIBLE);
        }
        else  {
            mFloatButtonBottom.startAnimation(animOut);
            mFloatButtonBottom.setVisibility(View.GONE);
        }
        if (mFloatButtonLeft.getVisibility() == View.GONE) {
            mFloatButtonLeft.startAnimation(animIn);
            mFloatButtonLeft.setVisibility(View.VISIBLE);
        }
        else  {
            mFloatButtonLeft.startAnimation(animOut);
            mFloatButtonLeft.setVisibility(View.GONE);
        }
        if (mFloatButtonRight.getVisibility() == View.GONE) {
            mFloatButtonRight.startAnimation(animIn);
            mFloatButtonRight.setVisibility(View.VISIBLE);
        }
        else  {
            mFloatButtonRight.startAnimation(animOut);
            mFloatButtonRight.setVisibility(View.GONE);
        }
        if (mCancel.getVisibility() == View.GONE)  {
            mCancel.startAnimation(animIn);
            mCancel.setVisibility(View.VISIBLE);

        } else  {
            mCancel.startAnimation(animOut);
            mCancel.setVisibility(View.GONE);
        }

    }
    /**
     * Reports load failures to the host; the loader passes true for a parse failure and false for
     * any other failure it catches.
     */
    public interface OnCallBack {
        void onError(boolean isParseError);

        void onMessage();
    }

    /**
     * Replaces any earlier listener.
     */
    public void setOnCallBack(OnCallBack callBack) {
        mOnCallBack = callBack;
    }

}
