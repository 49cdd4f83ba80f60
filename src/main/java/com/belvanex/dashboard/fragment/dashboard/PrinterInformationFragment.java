/*
 * Shows extruder, filament and printer details as three collapsible RecyclerView lists, plus
 * header texts for the extruder temperature, the bed temperature and the first cartridge's
 * filament length. onCreateView binds the views, wires the click handlers and builds the three
 * PrinterInformationAfapter adapters. When PrinterController already holds a printer and a cached
 * QueryResult, onCreateView also fills the lists at once. onReceive caches each new result in
 * PrinterController and calls updateInfo, which copies the result into string fields through
 * transParme, hands fixed-order lists to the adapters and posts a message for mUI_Handler to
 * update the header texts. The string fields persist between results, so a value that fails to
 * read keeps whatever an earlier result set.
 */
package com.belvanex.dashboard.fragment.dashboard;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.belvanex.dashboard.R;
import com.belvanex.dashboard.control.PrinterController;
import com.belvanex.dashboard.control.PrinterInformationAfapter;
import com.belvanex.dashboard.fragment.BaseQueryFragment;
import com.belvanex.dashboard.state.StateConverter;
import com.belvanex.service.exector.result.QueryResult;
import com.belvanex.service.exector.state.ExtruderInfo;
import com.belvanex.service.exector.state.FilamentInfo;
import com.belvanex.service.exector.state.PrinterType;

import java.util.Arrays;
import java.util.List;

/**
 * Serves as the click listener for each section's header layout and its expand button.
 */
public class PrinterInformationFragment extends BaseQueryFragment implements View.OnClickListener{
    private View mView;

    private TextView mFilamentTitleLength;

    private RecyclerView mRecyclePrinterInformationList;
    private PrinterInformationAfapter mPrinterInformationLsit;
    private RecyclerView mRecyclePrinterFilamentList;
    private PrinterInformationAfapter mPrinterFilamentLsit;
    private RecyclerView mRecyclePrinterExtruderList;
    private PrinterInformationAfapter mPrinterExtrudeLsit;
    private Button mButtonExtruderExpend;
    private Button mButtonFilamentExpend;
    private Button mButtonPrinterExpend;
    private TextView mfilament_title_length;
    private TextView mtextExtruderTempture;
    private TextView mtextPrinterbedTempture;
    private ConstraintLayout  mlayout_link;
    /**
     * Message code for mUI_Handler; messages with any other code are ignored.
     */
    private static final int UPDATEMANIUI =1;

    /**
     * These string fields are written by transParme and read by updateInfo and mUI_Handler; each
     * stays null until a result first sets it.
     */
    private String sExtruderTemputure;
    private String sPrintingBedTemputure;
    private String sNozzleDiameter;
    private String sExtruderLifeTime;
    private String ExtruderSN;
    private String ExtruderModel;

    private String sFilament1;
    private String sFilamentMaterial1;
    private String sFilamentColor1;
    private String sFilamentSerialNumber1;
    private String sFilamentTotal1;
    private String sFilamentLeft1;

    private String sFilament2;
    private String sFilamentMaterial2;
    private String sFilamentColor2;
    private String sFilamentSerialNumber2;
    private String sFilamentTotal2;
    private String sFilamentLeft2;

    private String sFirmwareVersion;
    private String sPrinterSerialNumber;
    private String sIpAddress;
    private String sPrinterLifeTime;

    private List<String> Itemtitle;
    private List<String> ItemtitleExtrude;
    private List<String> ItemtitleFilament;
    private List<String> ItemtitlePrinterInformation;
    private ConstraintLayout printer_bed;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_printer_information, container, false);
        mFilamentTitleLength = (TextView)mView.findViewById(R.id.filament_title_length);
        mtextPrinterbedTempture = (TextView)mView.findViewById(R.id.textPrinterbedTempture);
        mtextExtruderTempture = (TextView)mView.findViewById(R.id.textExtruderTempture);
        // Binds the same view id as mFilamentTitleLength: onClick hides it through that field, and
        // mUI_Handler writes its text through this one.
        mfilament_title_length = (TextView)mView.findViewById(R.id.filament_title_length);
        mlayout_link =(ConstraintLayout) mView.findViewById(R.id.layout_Ink);
        // Buttons and adapters must exist before updateInfo runs below, because it uses all three
        // adapters.
        initBtn();
        iniRecyclerView();
        // With no printer known, nothing is read, and the lists keep the content the adapters were
        // given in iniRecyclerView.
        if (PrinterController.getXyzPrinter()==null){
            Itemtitle = Arrays.asList("- -", "- -", "- -", "- -");
        }else{
            // The Ink layout stays visible only when the printer's serial number is exactly
            // "color".
            if (!PrinterController.getXyzPrinter().serialNumber.equals("color")){
                mlayout_link.setVisibility(View.GONE);
            }
            // Hides the bed section for printer types without a bed; mUI_Handler sets its
            // visibility again on every update.
            if (!PrinterType.getIsPrinterBedPrinterTypeFromSerialNumber(PrinterController.getXyzPrinter().serialNumber)){
                mView.findViewById(R.id.print_bed_layout).setVisibility(View.GONE);
            }
            // No cached result yet: the view is returned with its initial content, and the first
            // onReceive fills it.
            if (PrinterController.getQueryResult()==null)return mView;
            updateInfo(PrinterController.getQueryResult());
        }
        return mView;
    }

    @Override
    public void onReceive(QueryResult result) {
        if(result == null) {
            return;
        }
        try {
            // The result is cached before display, so a view rebuilt later can refill itself from
            // getQueryResult in onCreateView; any exception is logged instead of reaching the
            // caller.
            PrinterController.saveQueryResult(result);
            updateInfo(result);
        }catch (Exception e){
            Log.e("SlicerParam",e.toString());
        }

    }

    /**
     * Gives each of the three lists its own adapter, vertical LinearLayoutManager and divider; the
     * second argument to setXyzprinter ("extruder", "filament", "printer") names the section that
     * adapter serves.
     */
    private void iniRecyclerView() {
        mPrinterExtrudeLsit = new PrinterInformationAfapter();
        mRecyclePrinterExtruderList = (RecyclerView)mView.findViewById(R.id.recycler_extruder);
        mRecyclePrinterFilamentList = (RecyclerView)mView.findViewById(R.id.recycler_filament);
        mRecyclePrinterInformationList= (RecyclerView)mView.findViewById(R.id.recycler_information);
        mPrinterExtrudeLsit.setXyzprinter(Itemtitle,"extruder" ,getContext());
        mPrinterFilamentLsit = new PrinterInformationAfapter();
        mPrinterFilamentLsit.setXyzprinter(Itemtitle,"filament" ,getContext());

        LinearLayoutManager  manager = new LinearLayoutManager(getContext());
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclePrinterFilamentList.setLayoutManager(manager);
        mRecyclePrinterFilamentList.addItemDecoration(
                new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
        mRecyclePrinterFilamentList.setAdapter(mPrinterFilamentLsit);

        LinearLayoutManager manager1 = new LinearLayoutManager(getContext());
        manager1.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclePrinterExtruderList.setLayoutManager(manager1);
        mRecyclePrinterExtruderList.setAdapter(mPrinterExtrudeLsit);
        mRecyclePrinterExtruderList.addItemDecoration(
                new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));


        mPrinterInformationLsit = new PrinterInformationAfapter();

        mPrinterInformationLsit.setXyzprinter(Itemtitle,"printer" ,getContext());
        LinearLayoutManager manager2 = new LinearLayoutManager(getContext());
        manager2.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclePrinterInformationList.setLayoutManager(manager2);
        mRecyclePrinterInformationList.addItemDecoration(
                new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
        mRecyclePrinterInformationList.setAdapter(mPrinterInformationLsit);

        //默认收起所有的更多信息
        mRecyclePrinterExtruderList.setVisibility(View.GONE);
        mRecyclePrinterFilamentList.setVisibility(View.GONE);
        mRecyclePrinterInformationList.setVisibility(View.GONE);
    }

    /**
     * Both the header layout and the expand button of each section lead to onClick, so either one
     * expands that section.
     */
    private void initBtn() {
        mView.findViewById(R.id.layout_Extruder).setOnClickListener(this);
        mView.findViewById(R.id.layout_filament).setOnClickListener(this);
        mView.findViewById(R.id.layout_printer).setOnClickListener(this);

        mButtonExtruderExpend = (Button)mView.findViewById(R.id.extruder_expend);
        mButtonFilamentExpend = (Button)mView.findViewById(R.id.filament_expend);
        mButtonPrinterExpend = (Button)mView.findViewById(R.id.textPrinter_expend);

        mButtonExtruderExpend.setOnClickListener(this);
        mButtonFilamentExpend.setOnClickListener(this);
        mButtonPrinterExpend.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Only the clicked view gets the replacement listener; the other view of the pair still
        // calls this method, and clicking it installs a listener on itself in the same way.
        if (id==R.id.layout_Extruder||id==R.id.extruder_expend){
            // The clicked view only expands the extruder list on its next click
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mtextExtruderTempture.setVisibility(View.GONE);
                    mButtonExtruderExpend.setVisibility(View.GONE);
                    mRecyclePrinterExtruderList.setVisibility(View.VISIBLE);
                }
            });
        } else if (id==R.id.layout_filament||id==R.id.filament_expend) {
            // Expansion only goes one way; nothing here hides a list again. The filament length
            // summary header is hidden while the list is shown.
            mButtonFilamentExpend.setVisibility(View.GONE);
            mRecyclePrinterFilamentList.setVisibility(View.VISIBLE);
            mFilamentTitleLength.setVisibility(View.GONE);
        } else if (id==R.id.layout_printer||id==R.id.textPrinter_expend) {
            mButtonPrinterExpend.setVisibility(View.GONE);
            mRecyclePrinterInformationList.setVisibility(View.VISIBLE);
        }
    }
    /**
     * The order of each list sets the adapter's row order: extruder temperature, nozzle diameter,
     * life time, model and serial number; filament length summary, material, colour and serial
     * number; firmware, printer serial number, life time and IP address.
     */
    private void updateInfo(final QueryResult result) {
       transParme(result);

        //update  extruder information
        ItemtitleExtrude = Arrays.asList(sExtruderTemputure,sNozzleDiameter,sExtruderLifeTime,ExtruderModel,ExtruderSN);
        mPrinterExtrudeLsit.setXyzprinter(ItemtitleExtrude,"extruder",getContext());
        mPrinterExtrudeLsit.notifyDataSetChanged();
        //update   Filament information
        ItemtitleFilament = Arrays.asList(sFilament1,sFilamentMaterial1,sFilamentColor1,sFilamentSerialNumber1);
        mPrinterFilamentLsit.setXyzprinter(ItemtitleFilament,"filament",getContext());
        mPrinterFilamentLsit.notifyDataSetChanged();
        //update   printer  information
        ItemtitlePrinterInformation = Arrays.asList(sFirmwareVersion,sPrinterSerialNumber,sPrinterLifeTime,sIpAddress);
        mPrinterInformationLsit.setXyzprinter(ItemtitlePrinterInformation,"printer",getContext());
        mPrinterInformationLsit.notifyDataSetChanged();
        // The header texts are updated from a message on mUI_Handler, not inside this call.
        mUI_Handler.sendEmptyMessage(UPDATEMANIUI);
    }

    /**
     * Each value is read in its own try: on failure, the bed temperature falls back to "0" and the
     * extruder temperature to "--", while every other field keeps its earlier value.
     */
    private void transParme(final QueryResult result) {
        try {
            // "0" also means no bed reading; mUI_Handler hides the bed section when it sees it.
            sPrintingBedTemputure = result.getBedTemperature();
        } catch (Exception e) {
            sPrintingBedTemputure = "0";
        }try {

            sExtruderTemputure = result.getExtruderTemperatures()[0];
        } catch (Exception e) {sExtruderTemputure = "--";}
        try {
            sNozzleDiameter = ExtruderInfo.getNozzleDiameter(result.getDistributedLocation(), result.getProductType(), 1);
        } catch (Exception e) {
        }
        try {
            sExtruderLifeTime = StateConverter.toHourFormat(result.getExtruderTotalUsedTime());
        } catch (Exception e) {
        }
        try {
            ExtruderSN = result.getExtruderSerialNumber();
        } catch (Exception e) {
        }
        try {
            // Same call as for the nozzle diameter, but with final argument 0; the result is
            // stored as the extruder model.
            ExtruderModel = ExtruderInfo.getNozzleDiameter(result.getDistributedLocation(), result.getProductType(), 0);
        } catch (Exception e) {
        }
        // Filament 1
        try {
            sFilamentMaterial1 = FilamentInfo.getFilamentType(result.getCartridges()[0]);
        } catch (Exception e) {
        }
        // Remaining lengths use integer division by 1000, for example 123456 becomes "123". With a
        // total of "200", sFilament1 becomes "123/200m". An empty filamentLeft array throws at
        // index 0, and both summaries keep their old values.
        try {
            sFilamentTotal1 = FilamentInfo.getTotalLength(result.getCartridges()[0]);
            int[] filamentleft = result.getFilamentLeft();
            if (filamentleft.length>1) {
                sFilamentLeft1 = String.valueOf(filamentleft[0] / 1000);
                sFilamentLeft2 = String.valueOf(filamentleft[1] / 1000);
                sFilamentTotal2 = FilamentInfo.getTotalLength(result.getCartridges()[1]);
            } else {
                sFilamentLeft1 = String.valueOf(filamentleft[0] / 1000);
                // For a single cartridge whose material reads "--", the remaining length is forced
                // to "0"; if the material was never set, compareTo throws and the summary is not
                // rebuilt.
                if (sFilamentMaterial1.compareTo("--")==0){
                    sFilamentLeft1 = "0";
                }
            }

            sFilament1 = sFilamentLeft1 + "/" + sFilamentTotal1 + "m";
            sFilament2 = sFilamentLeft2 + "/" + sFilamentTotal2 + "m";
        } catch (Exception e) {
        }
        try {
            FilamentInfo.Color colorID = FilamentInfo.getFilamentColorID(result.getCartridges()[0]);
            sFilamentColor1 = StateConverter.toColorText(getContext(), colorID);
        } catch (Exception e) {
        }
        try {
            sFilamentSerialNumber1 = result.getCartridges()[0];
        } catch (Exception e) {
        }
        // Filament 2
        try {
            // Only exactly two cartridges refresh the second cartridge's fields; otherwise they
            // keep earlier values.
            if (result.getCartridges() != null && result.getCartridges().length == 2) {
                try {
                    sFilamentMaterial2 = FilamentInfo.getFilamentType(result.getCartridges()[1]);
                } catch (Exception e) {
                }
                try {
                    FilamentInfo.Color colorID = FilamentInfo.getFilamentColorID(result.getCartridges()[1]);
                    sFilamentColor2 = StateConverter.toColorText(getContext(), colorID);
                } catch (Exception e) {
                }
                try {
                    sFilamentSerialNumber2 = result.getCartridges()[1];
                } catch (Exception e) {
                }
            }
        }catch (Exception e) {
        }

        // Printer Information
        try {
            sFirmwareVersion = result.getFirmwareVersion();
        } catch (Exception e) {
        }
        try {
            sPrinterSerialNumber = result.getSerialNumber();
        } catch (Exception e) {
        }
        try {
            // Printer life time comes from getLifeTimeExtruder, while the extruder life time above
            // comes from getExtruderTotalUsedTime.
            sPrinterLifeTime = StateConverter.toHourFormat(result.getLifeTimeExtruder());
        } catch (Exception e) {
        }
        try {
            sIpAddress = result.getWirelessState().wlan.ip;
        } catch (Exception e) {
        }
    }

    /**
     * Created with no Looper argument, so it is bound to the thread that constructs the fragment.
     * The whole update sits in one try, so a null printer from getXyzPrinter skips every header
     * update, including the extruder temperature.
     */
    private Handler mUI_Handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if(msg.what == UPDATEMANIUI) {
                try{
                    if (PrinterType.getIsPrinterBedPrinterTypeFromSerialNumber(PrinterController.getXyzPrinter().serialNumber)){
                        Log.d("serF","include");
                       }
                    // The bed is shown only for a bed-type serial with a reading other than "0":
                    // "60" gives "60°C" with the section visible, while "0" gives "- -°C" with the
                    // section hidden.
                    if (sPrintingBedTemputure != null && !sPrintingBedTemputure.equals("0") &&
                        PrinterType.getIsPrinterBedPrinterTypeFromSerialNumber(PrinterController.getXyzPrinter().serialNumber)) {
                       mtextPrinterbedTempture.setText(sPrintingBedTemputure + "°C");
                        mView.findViewById(R.id.print_bed_layout).setVisibility(View.VISIBLE);
                       }else {
                        Log.d("serF",sPrintingBedTemputure);
                        Log.d("serF",PrinterType.getPrinterTypeFromSerialNumber(PrinterController.getXyzPrinter().serialNumber));
                       mtextPrinterbedTempture.setText("- -°C");
                       mView.findViewById(R.id.print_bed_layout).setVisibility(View.GONE);
                       }
                       // When the temperature read failed, this shows "--°C".
                       mtextExtruderTempture.setText(sExtruderTemputure + "°C");
                        // Shows the first cartridge's left/total summary in the filament header,
                        // which stays hidden once the filament list is expanded.
                        mfilament_title_length.setText(sFilament1);
                }catch (Exception e){
                    Log.d("SlicerParam",e.toString());
                }
            }
        }
    };

    @Override
    public void onError(Exception e) {

    }

    @Override
    public void onFinish() {

    }

    @Override
    public void onBegin() {
    }
}
