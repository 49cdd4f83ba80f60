/*
 * Portrait dashboard shell: a header with the current printer's name, picture and status, plus
 * four tab buttons that swap the dashboard, info, notification and maintenance fragments into
 * framelayout_home. onCreateView runs initView, which connects to the stored printer when there is
 * one, then initFragment, which places the first dashboard fragment, then initButton. Query
 * callbacks from the base class update the status text and, through mHandler, the notification
 * button and error badge. haveError and currentSelected together decide which notification
 * drawable a tab switch or an update uses.
 */
package com.belvanex.dashboard.fragment.dashboard;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvanex.BelvaNex;
import com.belvanex.dashboard.Listen.OnCallBack;
import com.belvanex.dashboard.PrinterList.SelectPrintActivity;
import com.belvanex.dashboard.R;
import com.belvanex.dashboard.control.PrinterController;
import com.belvanex.dashboard.fragment.BaseQueryFragment;
import com.belvanex.dashboard.state.StateConverter;
import com.belvanex.service.discovery.result.XyzPrinter;
import com.belvanex.service.exector.result.QueryResult;

public class DashboardContainerPortrait extends BaseQueryFragment implements View.OnClickListener,OnCallBack {
    public static final String TAG = "Dashboard_large";
    /**
     * One instance per tab, kept for the fragment's life and reused on every replace.
     */
    PrinterInformationFragment InfoFrag = new PrinterInformationFragment();
    PrinterNotificationFragment NotifFrag = new PrinterNotificationFragment();
    PrinterDashboardFragment DashboardFrag = new PrinterDashboardFragment();
    PrinterMaintenancesFragment mainTenFrag = new PrinterMaintenancesFragment();

    /**
     * Message codes for mHandler: 1 shows the error state, 2 clears it.
     */
    private static final int UPDATNOTIFICATION = 1;
    private static final int UPDATNONOTIFICATION = 2;

    private ImageView mfolder;
    private TextView mPrinterName, mPrinterStatus;
    private View mView;
    private BelvaNex mBelvaNex;
    /**
     * Set in initFragment before the buttons get their listeners, so every tab click finds it.
     */
    FragmentManager mfrag;
    private XyzPrinter mCurrentPrinter;
    /**
     * Id of the highlighted tab button; it starts as btn_dashboard to match the fragment that
     * initFragment adds.
     */
    private int currentSelected;
    private PrinterNotificationFragment printerNotificationFragment;
    /**
     * True after the last query reported error codes; it picks the plural notification drawables.
     */
    private boolean haveError = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mView = inflater.inflate(R.layout.container_dashboard_portrait, container, false);

        initView();

        // A TextView only marquee-scrolls while selected, if its layout asks for that; onResume
        // sets it again.
        mPrinterStatus.setSelected(true);

        printerNotificationFragment = new PrinterNotificationFragment();

        this.currentSelected = R.id.btn_dashboard;

        // Fragment Call Action
        initFragment();

        // Button Call Action
        initButton();

        return mView;
    }



    /**
     * Discovery is stopped before connecting, and with no stored printer the method returns after
     * that. Status queries start 1.5 seconds after the connect call, on a Handler tied to the
     * calling thread.
     */
    private void connectPrinter() {
        mBelvaNex.stopDiscovery();

        if(PrinterController.getXyzPrinter()==null)
        {
            return;
        }
        mBelvaNex.connectPrinter(PrinterController.getXyzPrinter());
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mBelvaNex.startQuery();
            }
        }, 1500);
    }



    @Override
    public void onResume() {
        super.onResume();

        mPrinterStatus.setSelected(true);

        // Only mCurrentPrinter is refreshed; the name and picture set in initView are not redrawn
        // here.
        if (PrinterController.getXyzPrinter() != null) {

            mCurrentPrinter = PrinterController.getXyzPrinter();
        } else {
            mCurrentPrinter = new XyzPrinter();
        }
    }

    private void initButton() {


        mView.findViewById(R.id.btn_dashboard).setOnClickListener(this);
        mView.findViewById(R.id.btn_printer_info).setOnClickListener(this);



        mView.findViewById(R.id.btn_notification).setOnClickListener(this);


        mView.findViewById(R.id.btn_maintenances).setOnClickListener(this);
        mView.findViewById(R.id.printer_card).setOnClickListener(this);




    }

    @Override
    public void onClick(View view) {

        final int btnId = view.getId();

        // The printer card opens the printer picker with request code 11 and a "Parent" extra of
        // "MainActivity", and leaves the tab state unchanged.
        if(btnId==R.id.printer_card)
        {
            Intent intent = new Intent( getActivity(), SelectPrintActivity.class );
            Bundle bundle = new Bundle();
            bundle.putString( "Parent","MainActivity" );
            intent.putExtras( bundle );
            startActivityForResult( intent, 11 );
            return;
        }


        // Tapping the tab already shown does nothing; otherwise the old tab is drawn unselected
        // first. Example: with the dashboard shown, tapping maintenance resets btn_dashboard to
        // its plain drawable, then sets btn_maintenances_selected and replaces the frame with
        // mainTenFrag.
        if (this.currentSelected == btnId) {

            return;

        } else {
            if (this.currentSelected == R.id.btn_dashboard) {

                mView.findViewById(R.id.btn_dashboard).setBackgroundResource(R.drawable.btn_dashboard);

            } else if (this.currentSelected == R.id.btn_printer_info) {

                mView.findViewById(R.id.btn_printer_info).setBackgroundResource(R.drawable.btn_printer_info);

            } else if (this.currentSelected == R.id.btn_notification) {

                // The notification button has two unselected drawables, chosen by haveError, so
                // its reset matches the current error state.
                if (haveError)
                    mView.findViewById(R.id.btn_notification).setBackgroundResource(R.drawable.btn_notifications);
                else
                    mView.findViewById(R.id.btn_notification).setBackgroundResource(R.drawable.btn_notification);

            } else if (this.currentSelected == R.id.btn_maintenances) {

                mView.findViewById(R.id.btn_maintenances).setBackgroundResource(R.drawable.btn_maintenances);

            }
        }

        // Each tab replaces the contents of framelayout_home with its kept fragment; the first
        // fragment added by initFragment is replaced on the first switch.
        if (btnId == R.id.btn_dashboard) {

            mView.findViewById(R.id.btn_dashboard).setBackgroundResource(R.drawable.btn_dashboard_selected);

            mfrag.beginTransaction().replace(R.id.framelayout_home, DashboardFrag).commit();

        } else if (btnId == R.id.btn_printer_info) {

            mView.findViewById(R.id.btn_printer_info).setBackgroundResource(R.drawable.btn_printer_info_selected);

            mfrag.beginTransaction().replace(R.id.framelayout_home, InfoFrag).commit();

        } else if (btnId == R.id.btn_notification) {

            if (haveError)
                mView.findViewById(R.id.btn_notification).setBackgroundResource(R.drawable.btn_notifications_selected);
            else
                mView.findViewById(R.id.btn_notification).setBackgroundResource(R.drawable.btn_notification_selected);

            mfrag.beginTransaction().replace(R.id.framelayout_home, NotifFrag).commit();

        } else if (btnId == R.id.btn_maintenances) {

            mView.findViewById(R.id.btn_maintenances).setBackgroundResource(R.drawable.btn_maintenances_selected);
            mfrag.beginTransaction().replace(R.id.framelayout_home, mainTenFrag).commit();

        }

        // Recorded last so the reset step above always refers to the tab that was shown before
        // this click.
        this.currentSelected = btnId;

    }


    private void initView() {

        mPrinterStatus = (TextView) mView.findViewById(R.id.text_printer_status);

        mPrinterName = (TextView) mView.findViewById(R.id.text_PrinterName);

        mfolder = (ImageView)mView.findViewById(R.id.bg_folder);

        // The masked screenLayout is the size class; 3 and above are the large and xlarge sizes,
        // and only those get the folder click.
        int screenSize = getResources().getConfiguration().screenLayout &
                Configuration.SCREENLAYOUT_SIZE_MASK;
        if (screenSize >= 3) {
            mfolder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.e(TAG, "jump to folder");
                    Log.d("PPP","go success");
                    // Asks receivers of this action to open the folder view through the
                    // "go_folder" extra.
                    Intent broadcastIntent = new Intent("android.intent.action.MAIN");
                    broadcastIntent.putExtra("go_folder", "1");
                    getContext().sendBroadcast(broadcastIntent);
                }
            });
        }

        mBelvaNex = PrinterController.getInstance().getBelvaNex();

        // With a stored printer the header shows its name and picture and a connection starts at
        // once; otherwise mCurrentPrinter is an empty XyzPrinter and no connection is made.
        if (PrinterController.getXyzPrinter() != null) {

            mCurrentPrinter = PrinterController.getXyzPrinter();
            mPrinterName.setText(mCurrentPrinter.printerName);
            ChangePrinterPIC();
            connectPrinter();
        } else {
            mCurrentPrinter = new XyzPrinter();
        }
    }

    private void initFragment() {

        // Matches currentSelected starting as btn_dashboard.
        mView.findViewById(R.id.btn_dashboard).setBackgroundResource(R.drawable.btn_dashboard_selected);

        mfrag = getFragmentManager();


        // This first dashboard fragment is a separate instance from DashboardFrag; the dashboard
        // tab later shows DashboardFrag instead.
        PrinterDashboardFragment fragmentA = new PrinterDashboardFragment();
        mfrag.beginTransaction().add(R.id.framelayout_home, fragmentA).commit();
    }

    @Override
    public void onBegin() {
        // Shows Connecting only while the text still reads offline or "--", so a state from an
        // earlier result is kept.
        if(mPrinterStatus.getText().toString().equals(getString(R.string.offline))||mPrinterStatus.getText().toString().equals("--"))
            mPrinterStatus.setText(R.string.Connecting);


    }

    @Override
    public void onReceive(QueryResult queryResult) {
        if (queryResult != null) {
            // The result is stored through PrinterController before the header changes.
            PrinterController.saveQueryResult(queryResult);

            // An empty error-code list clears the badge and any code sets it; the badge change is
            // queued through mHandler while haveError keeps the state for later tab switches.
            if (queryResult.getErrorCodes().isEmpty()) {

                mHandler.sendEmptyMessage(UPDATNONOTIFICATION);
                haveError = false;
            } else {
                mHandler.sendEmptyMessage(UPDATNOTIFICATION);
                haveError = true;
            }

            mPrinterStatus.setText(StateConverter.toStateText(getActivity(), queryResult.getPrinterState()));

        } else {
            // A null result shows offline, as onError does.
            mPrinterStatus.setText(safelyGetString(R.string.offline));

        }
    }

    @Override
    public void onError(Exception e) {
        mPrinterStatus.setText(safelyGetString(R.string.offline));
    }

    /**
     * Created with no arguments, so it uses the looper of the thread that constructs this
     * fragment.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {


            switch (msg.what) {
                case UPDATNOTIFICATION:

                    // While the notification tab is shown its selected variant is used, so the
                    // highlight stays when the error state changes.
                    if (currentSelected == R.id.btn_notification) {
                        mView.findViewById(R.id.btn_notification).setBackgroundResource(R.drawable.btn_notifications_selected);
                    } else {
                        mView.findViewById(R.id.btn_notification).setBackgroundResource(R.drawable.btn_notifications);
                    }


                    // error_image_s is visible with error codes and GONE without them.
                    mView.findViewById(R.id.error_image_s).setVisibility(View.VISIBLE);
                    break;
                case UPDATNONOTIFICATION:

                    if (currentSelected == R.id.btn_notification) {
                        mView.findViewById(R.id.btn_notification).setBackgroundResource(R.drawable.btn_notification_selected);
                    } else {
                        mView.findViewById(R.id.btn_notification).setBackgroundResource(R.drawable.btn_notification);
                    }

                    mView.findViewById(R.id.error_image_s).setVisibility(View.GONE);
                    break;
                default:

                    break;

            }

        }
    };

    /**
     * OnCallBack members: onMessage only logs, while onDelete and onFinish do nothing.
     */
    @Override
    public void onMessage() {
      Log.d("AAA","select");

    }

    @Override
    public void onDelete() {


    }

    @Override
    public void onFinish() {

    }



    /**
     * The first serial-number substring that matches sets the printer picture, and with no match
     * the current picture stays. It needs a non-null serialNumber, and initView calls it only for
     * a stored printer.
     */
    public void ChangePrinterPIC() {
        if (mCurrentPrinter.serialNumber.contains("3FJPW"))
            mView.findViewById(R.id.img_printer_pic).setBackground(ContextCompat.getDrawable(getContext(), R.drawable.pic_da_vinci_jr_wifi_pro));
        else if (mCurrentPrinter.serialNumber.contains("3F1AW"))
            mView.findViewById(R.id.img_printer_pic).setBackground(ContextCompat.getDrawable(getContext(), R.drawable.da_vinci_1_0_pro));
        else if (mCurrentPrinter.serialNumber.contains("3F1AS"))
            mView.findViewById(R.id.img_printer_pic).setBackground(ContextCompat.getDrawable(getContext(), R.drawable.pic_da_vinci_1_0_pro_3_in_1));
        else if (mCurrentPrinter.serialNumber.contains("3FM3W"))
            mView.findViewById(R.id.img_printer_pic).setBackground(ContextCompat.getDrawable(getContext(), R.drawable.pic_da_vinci_mini_w));
        else if (mCurrentPrinter.serialNumber.contains("3FM1W"))
            mView.findViewById(R.id.img_printer_pic).setBackground(ContextCompat.getDrawable(getContext(), R.drawable.pic_da_vinci_mini_w));
        else if (mCurrentPrinter.serialNumber.contains("3FM1J"))
            mView.findViewById(R.id.img_printer_pic).setBackground(ContextCompat.getDrawable(getContext(), R.drawable.pic_da_vinci_mini_w));
        else if (mCurrentPrinter.serialNumber.contains("3FJSP"))
            mView.findViewById(R.id.img_printer_pic).setBackground(ContextCompat.getDrawable(getContext(), R.drawable.pic_da_vinci_prox));
        else if (mCurrentPrinter.serialNumber.contains("3FJSN"))
            mView.findViewById(R.id.img_printer_pic).setBackground(ContextCompat.getDrawable(getContext(), R.drawable.pic_da_vinci_pro_xe));

    }
}
