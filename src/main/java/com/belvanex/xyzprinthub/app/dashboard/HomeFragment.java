/*
 * Hosts the home screen and chooses which dashboard fills the activity's container: a setup screen
 * when PrinterController has no printer, otherwise the portrait dashboard. It also holds a product
 * registration prompt. For a logged-in user who has not yet been reminded about a serial, the
 * prompt checks that serial with RegistrationService and can open a registration page. The host
 * activity must implement OnFragmentInteractionListener, and onAttach enforces this.
 */
package com.belvanex.xyzprinthub.app.dashboard;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belvanex.dashboard.control.PrinterController;
import com.belvanex.dashboard.fragment.dashboard.DashboardContainerPortrait;
import com.belvanex.dashboard.fragment.dashboard.DashboardInit;
import com.belvanex.xyzndk.slice.SlicerParam;
import com.belvanex.xyzprinthub.R;
import com.belvanex.xyzprinthub.app.settings.ProductRegistrationActivity;
import com.belvanex.xyzprinthub.fcm.XyzAnalyticsApplication;
import com.belvanex.xyzprinthub.storage.LoginHelper;
import com.belvanex.xyzprinthub.storage.ProductRegistrationManager;
import com.belvanex.xyzprinthub.webapi.BaseWebApi;
import com.belvanex.xyzprinthub.webapi.json.BaseJsonResponse;
import com.belvanex.xyzprinthub.webapi.json.registration.CheckRegistrationResult;
import com.belvanex.xyzprinthub.webapi.json.registration.RegistrationRedirectUrlResult;
import com.belvanex.xyzprinthub.webapi.webservice.RegistrationService;

public class HomeFragment extends Fragment {
    /**
     * Bundle keys under which newInstance stores its two strings and onCreate reads them back.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Passed as the mode to PrinterController.getSharedPreferences; the value 0 matches
     * Context.MODE_PRIVATE.
     */
    public static final int MODE_PRIVATE = 0;

    private String mParam1;
    private String mParam2;

    /**
     * Set in onAttach from the host context and cleared in onDetach, so it is non-null only while
     * the fragment is attached.
     */
    private OnFragmentInteractionListener mListener;
    private View mView;

    private DashboardInit mdashboardInit;
    /**
     * Holds whichever dashboard fragment onCreateView last placed in the container.
     */
    Fragment fragment=null;
    private void maintainButtonControl() {
        Fragment dashboardfragment = getChildFragmentManager().findFragmentById(R.id.fragment_dashboard);

    }

    public HomeFragment() {
    }


    /**
     * Puts both strings into the arguments bundle, so they survive when the framework re-creates
     * the fragment through the no-argument constructor.
     */
    public static HomeFragment newInstance(String param1, String param2) {
        HomeFragment fragment = new HomeFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are absent when the fragment was built directly rather than through
        // newInstance, and both fields then stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_home, container, false);

        // Its return value is discarded; the call is made before getXyzPrinter is consulted below.
        PrinterController.getSharedPreferences(this.getContext(), MODE_PRIVATE);

        // With no current printer the setup screen is shown; any printer selects the portrait
        // dashboard and may prompt to register that printer.
        if(PrinterController.getXyzPrinter() == null){
            fragment = new DashboardInit();
        }else{
           fragment = new DashboardContainerPortrait();
           ShowRegisterDialog(PrinterController.getXyzPrinter().serialNumber, getContext());
        }

        // Uses the activity's fragment manager, not the child manager, so the replacement targets
        // the activity's container rather than a view inside this fragment.
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        transaction.replace(R.id.container, fragment);

        // commit throws IllegalStateException once the activity has saved its state;
        // commitAllowingStateLoss still applies the change, but the change can be lost if the
        // activity is later restored.
        try{
            transaction.commit();
        }catch(IllegalStateException e){
            e.printStackTrace();
            try{
                transaction.commitAllowingStateLoss();
            }catch(IllegalStateException e1){
                e1.printStackTrace();
            }

        }

        PrinterController.getXyzPrinter();

        return mView;
    }

    /**
     * Returns silently for a null serial or context, for a logged-out user, when the reminder
     * setting is off, or when this serial already has a stored record.
     */
    private void ShowRegisterDialog(String sn, final Context context)
    {
        if (sn == null || context == null)
            return;

        if(!LoginHelper.isLogin())
            return;

        ProductRegistrationManager.load(getContext());
        Boolean reminder = ProductRegistrationManager.getRemider();
        Boolean is_alreadynotify = ProductRegistrationManager.getRecord(sn);

        // Both Boolean values are unboxed here, so a null from either getter throws
        // NullPointerException.
        if (reminder == false || is_alreadynotify == true) {
            return;
        }

        // The record is stored before the network check, so a serial is prompted at most once,
        // even if the check fails or the user declines.
        ProductRegistrationManager.addRecord(sn);

        final RegistrationService registrationService = new RegistrationService(context);
        final String serialNumber = sn;
        registrationService.checkSerialNumber(serialNumber, new BaseWebApi.ResultListener() {
            @Override
            public void onResult(BaseJsonResponse result) {
                // Only a successful check shows the dialog, and only while the captured activity
                // is not destroyed (it is gone once the user leaves or rotates the screen);
                // otherwise nothing happens.
                CheckRegistrationResult checkResult = (CheckRegistrationResult) result;

                if (checkResult.succeed() && !((Activity) context).isDestroyed()) {

                   // The dialog is built from the captured context, the activity that is still
                   // there.
                   new AlertDialog.Builder(context)
                        .setTitle(R.string.register_dialog_title)
                        .setMessage(R.string.register_dialog_message)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                // Accepting fetches the registration URL for the same serial. On
                                // success the URL goes to ProductRegistrationActivity through the
                                // RegistrationURL extra; otherwise a server-unavailable message is
                                // shown while the activity is still there.
                                registrationService.getRegistrationUrl(serialNumber, new BaseWebApi.ResultListener() {
                                    @Override
                                    public void onResult(BaseJsonResponse result) {
                                        RegistrationRedirectUrlResult getUrlResult = (RegistrationRedirectUrlResult) result;

                                        if (getUrlResult.succeed()) {

                                            SlicerParam.getMachineFromSerialNumber(serialNumber);
                                            XyzAnalyticsApplication.logEvent("Printer_registeration_connect", new Bundle());
                                            Intent mIntent = new Intent();
                                            mIntent.setClass(context, ProductRegistrationActivity.class);
                                            mIntent.putExtra("RegistrationURL", getUrlResult.registrationUrl);
                                            context.startActivity(mIntent);
                                        } else if (!((Activity) context).isDestroyed()) {
                                            confirmDialog(context, context.getString(R.string.message_server_unavailable));
                                        }
                                    }
                                });
                            }
                        })
                        .setNegativeButton(R.string.Latter_button, new DialogInterface.OnClickListener()
                        {
                            // Declining only dismisses the dialog; the record stored earlier still
                            // stops this serial from being prompted again.
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {

                            }
                        }).show();
                }
            }
        });
    }

    /**
     * Shows a non-cancelable message whose single OK button only closes it, so the user must tap
     * OK to dismiss it.
     */
    private void confirmDialog(Context context, String title) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(title);
        builder.setCancelable(false);
        builder.setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        builder.show();
    }
    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Forwards the URI to the host while attached; after onDetach the call is dropped.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails at attach time if the host cannot receive the interaction callback.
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

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * Only logs the request and result codes; nothing else here reacts to activity results.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("BBB", "requestCode: " + requestCode + ", resultCode: " + resultCode);

    }
}
