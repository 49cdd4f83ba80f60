/*
 * Shows the printers this app has seen and lets the user pick one or open the add-by-IP,
 * access-point setup and help screens. On creation it loads the list saved in PrinterController,
 * marks every entry offline, and starts discovery after a 1.5 second delay. Each discovery batch
 * marks matching entries online, adds new ones, drops entries whose serial number now reports from
 * another IP, saves the list, and switches the list view between the printer adapter and a single
 * error message. Picking a printer, a successful add-by-IP result, or a "Connecting" broadcast is
 * reported to the host through the clickback set by setClickListen.
 */
package com.belvanex.dashboard.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belvanex.BelvaNex;
import com.belvanex.dashboard.PrinterList.AddByIPActivity;
import com.belvanex.dashboard.R;
import com.belvanex.dashboard.SetAPtoDevice.IntroAPActivity;
import com.belvanex.dashboard.SupportActivity;
import com.belvanex.dashboard.control.ErrorMessageAdapter;
import com.belvanex.dashboard.control.PrinterController;
import com.belvanex.dashboard.control.PrinterListAdapter;
import com.belvanex.dashboard.control.oneSingleBlueLineAdapter;
import com.belvanex.service.discovery.PrinterDiscoverer;
import com.belvanex.service.discovery.result.XyzPrinter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class select_printer_fragment extends Fragment {
    private oneSingleBlueLineAdapter mwifiSettingAdapter;
    private PrinterListAdapter mGetPrinterListAdapter;
    private ErrorMessageAdapter mNoPrinterListAdapter;
    private RecyclerView mRecyclePrinterList ;
    private RecyclerView mRecyclesettingwifi ;
    private View mView ;
    /**
     * Working list for this screen; discovery edits it in place and saves it back through
     * PrinterController after each batch.
     */
    private List<XyzPrinter> mXyzPrinterList;
    private BelvaNex mBelvaNex;
    /**
     * Host callback; it is called without a null check, so setClickListen has to run before a
     * printer is picked, an add-by-IP result returns or a connecting broadcast arrives.
     */
    public clickback mClickBack;
    /**
     * Registered at the end of onCreateView and unregistered in onDestroy.
     */
    private BroadcastReceiver mReceiver;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mView = inflater.inflate(R.layout.select_printer_fragment,container,false);

        mBelvaNex = PrinterController.getInstance().getBelvaNex();
        // Status querying on the shared BelvaNex stays stopped while this screen searches;
        // connectPrinter starts it again after a pick.
        mBelvaNex.stopQuery();
        mXyzPrinterList = new ArrayList<>();
        // Called before the saved list is read; its return value is not kept.
        PrinterController.getSharedPreferences(
                getActivity().getApplicationContext(),
                Context.MODE_PRIVATE

        );
        if(PrinterController.getXyzXyzPrinterList()!=null){
            mXyzPrinterList=PrinterController.getXyzXyzPrinterList();
        }

        // Every saved entry starts offline, and only entries matched again by a discovery batch
        // are set back online.
        for (XyzPrinter xyzPrinter : mXyzPrinterList) {
            xyzPrinter.online=false;
        }
        // One-line message shown in place of the list when there are no printers.
        List<String> PrinterError=new ArrayList<>();
        PrinterError.add(getString(R.string.NoPrinterList));

        // The order here fixes the click positions handled below: 0 add by IP, 1 set printer IP, 2
        // help.
        final List<String> mSettingWifi = Arrays.asList(getString(R.string.add_printer_by_IP)
                ,getString(R.string.set_printer_ip),getString(R.string.title_help));

        mNoPrinterListAdapter=new ErrorMessageAdapter();
        mGetPrinterListAdapter = new PrinterListAdapter();
        mwifiSettingAdapter = new oneSingleBlueLineAdapter(mSettingWifi);

        mNoPrinterListAdapter.setErrorMessage(PrinterError);
        mGetPrinterListAdapter.setXyzprinter(mXyzPrinterList);

        mRecyclePrinterList = (RecyclerView) mView.findViewById(R.id.view_printer_List);
        mRecyclesettingwifi= (RecyclerView) mView.findViewById(R.id.viw_setting_wifi);

        mRecyclePrinterList.setLayoutManager(new LinearLayoutManager(inflater.getContext()));

        // An empty list gets the error-message adapter, otherwise the printer adapter; onReceive
        // makes the same choice after every batch.
        if(mXyzPrinterList==null||mXyzPrinterList.isEmpty()){
            mRecyclePrinterList.setAdapter(mNoPrinterListAdapter);
        }else {
            mRecyclePrinterList.setAdapter(mGetPrinterListAdapter);
        }

        mRecyclePrinterList.addItemDecoration(new DividerItemDecoration(inflater.getContext(),
                DividerItemDecoration.VERTICAL));

        mRecyclesettingwifi.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
        mRecyclesettingwifi.setAdapter(mwifiSettingAdapter);
        mRecyclesettingwifi.addItemDecoration(new DividerItemDecoration(inflater.getContext(),
                DividerItemDecoration.VERTICAL));


        // The delayed start runs on this thread's looper, so the discovery listener set just below
        // is always in place before discovery begins.
        connectDiscoveryPrinter();

        mBelvaNex.setOnDiscoveryListener(new PrinterDiscoverer.OnDiscoveryListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onReceive(List<XyzPrinter> Printers) {

                try {
                    // A found printer matches a stored one only when both serial number and IP are
                    // equal, and every match is set online, so duplicate stored entries are all
                    // marked. Unmatched printers are added unless their type is "Unknown Printer
                    // Type".
                    for (XyzPrinter newPrinter: Printers)
                    {
                        boolean isNew=true;
                        for (XyzPrinter every : mXyzPrinterList){
                            if(newPrinter.serialNumber.equals(every.serialNumber)&&newPrinter.ip.equals(every.ip))
                            {
                                isNew=false;
                                every.online = true;
                            }
                        }
                        if(isNew&&!newPrinter.printerType.equals("Unknown Printer Type"))
                        {
                            mXyzPrinterList.add(newPrinter);

                        }
                    }

                    // Drop stored printers whose serial number now reports from a different IP
                    List<XyzPrinter> printerSerialRepeated =new ArrayList<XyzPrinter>();
                    // Example: stored (serial S, IP 1) and found (S, IP 2); the first pass adds
                    // (S, 2) as new, this pass collects (S, 1) because its IP differs, so only (S,
                    // 2) is left. A found printer of unknown type still removes stored entries
                    // that share its serial but not its IP.
                    for (XyzPrinter newPrinter: Printers)
                    {
                        for (XyzPrinter every : mXyzPrinterList){
                            if(newPrinter.serialNumber.equals(every.serialNumber))
                            {
                                if(!newPrinter.ip.equals(every.ip))
                                {
                                    printerSerialRepeated.add(every);
                                }
                            }
                        }
                    }
                    // Removal happens after the scan so the list is not changed while it is being
                    // iterated.
                    for (XyzPrinter lastPrinter:printerSerialRepeated) {
                        mXyzPrinterList.remove(lastPrinter);
                    }
                    // The list is saved before the view is refreshed, so the pruned and
                    // online-marked state is kept even if a later step throws.
                    PrinterController.saveXyzPrinterList(mXyzPrinterList);

                    mGetPrinterListAdapter.setXyzprinter(mXyzPrinterList);
                    if(mXyzPrinterList==null||mXyzPrinterList.isEmpty()){
                        mRecyclePrinterList.setAdapter(mNoPrinterListAdapter);
                    }else {
                        mRecyclePrinterList.setAdapter(mGetPrinterListAdapter);
                    }
                    mGetPrinterListAdapter.notifyDataSetChanged();
                }catch (Exception e){
                    // An exception only prints its stack trace; the remaining steps of this batch
                    // are skipped, and the next batch starts from whatever the list then holds.
                    e.printStackTrace();
                }

            }

            @Override
            public void onFinish() {
            }
        });

        mwifiSettingAdapter.setOnItemClickListenr(new oneSingleBlueLineAdapter.OnItemClickListenr() {
            @Override
            public void onItemClick(int position) {
                // Positions follow the mSettingWifi order; request code 12 comes back to
                // onActivityResult.
                if(position==0){

                    startActivityForResult(new Intent(getActivity(),AddByIPActivity.class),12);
            }
                else if(position==2){
                    // The broadcast goes out before the help screen opens, carrying
                    // "Connect_Help_printer_list" under "some_msg" to receivers of this action.
                    Intent broadcastIntent = new Intent("android.intent.action.MAIN");
                    broadcastIntent.putExtra("some_msg", "Connect_Help_printer_list");
                    getActivity().sendBroadcast(broadcastIntent);
                    startActivity(new Intent(getActivity(), SupportActivity.class));
                }
                else if(position==1){
                    // Same broadcast pattern with "APmode_access"; after the setup screen is
                    // started, discovery is started again on the shared BelvaNex.
                    Intent broadcastIntent = new Intent("android.intent.action.MAIN");
                    broadcastIntent.putExtra("some_msg", "APmode_access");
                    getActivity().sendBroadcast(broadcastIntent);
                    startActivity(new Intent(getActivity(), IntroAPActivity.class));
                    mBelvaNex.startDiscovery();
                }

            }

            @Override
            public void onDeleteClick(int position) {

            }

            @Override
            public void onWhatEverClick(int position) {

            }
        });

        mGetPrinterListAdapter.setOnItemClickListenr(new PrinterListAdapter.OnItemClickListenr() {
            @Override
            public void onItemClick(int position) {
                // Flags the picked entry; connectPrinter then connects to whichever printer
                // PrinterController.getXyzPrinter returns rather than taking this entry directly.
                mXyzPrinterList.get(position).conntcted=true;
                Log.d("AAA","1");
                // Discovery stops before the host is told "finish" and before the connection
                // starts.
                mBelvaNex.stopDiscovery();
                mClickBack.onClickBack("finish");
                connectPrinter();

            }

            @Override
            public void onWhatEverClick(int position) {
                Log.d("AAA","12");
            }

            @Override
            public void onDeleteClick(int position) { Log.d("AAA","13");

            }
        });
        // Single-element array so the anonymous receiver can store the last extra it read.
        final String[] msg = {""};
        IntentFilter filter=new IntentFilter("android.intent.action.DEVICE");
        //建立監聽器
        if (mReceiver != null) {
            getActivity().unregisterReceiver(mReceiver);
        }
        mReceiver = new BroadcastReceiver(){
            public void onReceive(Context context, Intent intent) {
                // The "Connecting" extra is compared as is; only "Finish" and "APFinish" are
                // forwarded, each under the same word.
                msg[0] =intent.getStringExtra("Connecting");
                if (msg[0] == null) {
                    return;
                }
                Log.i("Finish", msg[0]);
                if(msg[0].equals("Finish"))
                {
                    mClickBack.onClickBack("Finish");
                }
                else if (msg[0].equals("APFinish")){
                    mClickBack.onClickBack("APFinish");
                    }
            }
        };
        //註冊監聽器

        getActivity().registerReceiver(mReceiver,filter);
        return mView;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in onCreateView.
        getActivity().unregisterReceiver(mReceiver);
    }

    private void connectDiscoveryPrinter() {
        // The Handler built here uses the calling thread's looper; the delay is 1500 ms.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mBelvaNex.startDiscovery();

            }
        }, 1500);
    }

    private void connectPrinter() {
            // Does nothing when no printer is stored; otherwise it connects and starts status
            // queries 1.5 seconds later.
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

    /**
     * Host callback; this fragment sends "finish" after a pick or an add-by-IP result, and
     * "Finish" or "APFinish" from the broadcast receiver.
     */
    public interface clickback{
        void onClickBack(String When);
    }
    public void setClickListen(clickback clickint){
        mClickBack=clickint;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e("Select","requestCode"+requestCode+"resultCode"+resultCode);
        // Only RESULT_OK from the add-by-IP screen (request 12) is reported; other results are
        // logged and ignored.
        if (requestCode==12&&resultCode==Activity.RESULT_OK)
        {   Log.d("set", "IP");
            mClickBack.onClickBack("finish");
        }
    }
}
