/*
 * Shows a dialog describing a sliced 3w file. It reads the file header through XyzNdkSlice,
 * derives the file name, model size, print time and filament length, and lists them as title and
 * text rows. The constructor sets up the window and builds everything at once. The confirm and
 * cancel buttons call the keyEvent listener registered with setKeyEventBack and then close the
 * dialog.
 */
package com.belvanex.dashboard.fragment.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.belvanex.dashboard.R;
import com.belvanex.dashboard.control.TwolineListAdapter;
import com.belvanex.dashboard.storage.Configs;
import com.belvanex.xyzndk.slice.Xyz3wHeader;
import com.belvanex.xyzndk.slice.XyzNdkSlice;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Information3WDialog extends Dialog {
    public static final String TAG = "Information3WDialog";
    Button confirm;
    Button cancel;

    private RecyclerView mRecycle;
    private TwolineListAdapter mAdapter;
    public keyEvent mkeyEvent;
    public static ArrayList<HashMap<String, String>> list_Data;
    Context context;
    private int type;


    public Information3WDialog(Context context,int type) {
        super(context);
        // The no-title feature has to be requested before setContentView, because Android rejects
        // feature requests once content has been added.
        this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.dialog_3w_information);
        this.context = context;
        this.type= type;
        // Any exception while building the views is only logged, so a header that cannot be read
        // leaves the dialog without its rows.
        try {
            initViews();
        } catch (Exception e){
            Log.d(TAG,e.toString());
        }

    }

    private void initViews(){
        list_Data=new ArrayList<HashMap<String, String>>();
        confirm=(Button)findViewById(R.id.info_dialog_confirm);
        cancel=(Button)findViewById(R.id.info_dialog_cancel);
        setActions();
        String APP_PATH="";
        File file = null;
        // Type 0 reads the header from temp.3w in the app cache directory while logging the
        // ready-to-slice file's path. Type 1 reads the ready-to-print file itself.
        switch (type){
            case 0:
                file = Configs.getReadyToSliceFile();
                APP_PATH=getContext().getCacheDir().getAbsolutePath()+"/temp.3w";
                break;
            case 1:
                file = Configs.getReadyToPrintFile();
                APP_PATH=file.getAbsolutePath();
                break;
            default:
                break;
        }


        Log.d("Information3WDialog","PATH:"+file.getAbsolutePath());
        // The name shown is always the ready-to-print file name, whatever the type.
        String filename=Configs.getReadyToPrintFileName();


        Xyz3wHeader fileNameHeader = XyzNdkSlice.get3wHeader(APP_PATH);
        Log.d("file_info", String.valueOf(fileNameHeader.getDetail().getTotalFilament()));
        // The header's filament total is divided by 1000 and shown with three decimals, so 12345
        // becomes 12.345 meters.
        String file_TotalFilament =String.format("%.3f",(double)Double.valueOf(fileNameHeader.getDetail().getTotalFilament())/1000)+" meters";

        Log.d("file_info", String.valueOf(fileNameHeader.getDetail().getDimension()));
        // The dimension field holds three colon-separated numbers, each truncated to a whole
        // value, so 20.5:30.9:10 becomes 20x30x10 (mm).
        String[] xyz=fileNameHeader.getDetail().getDimension().split(":");
        Log.d("file_info", String.valueOf(Float.valueOf(xyz[0]).intValue()));
        String dimension=String.valueOf(Float.valueOf(xyz[0]).intValue())+"x"+String.valueOf(Float.valueOf(xyz[1]).intValue())+"x"+String.valueOf(Float.valueOf(xyz[2]).intValue())+" (mm)";
        Log.d("file_info", fileNameHeader.getDetail().getPrintTime());
        String printtime;
        // Print time is read as seconds. At 3600 or more it is written as days, hours and minutes,
        // so 90061 gives 1 d 1 h 1 m. From 60 up to 3599 only minutes are shown, so 150 gives 2 m.
        // Anything below 60 shows 1 m.
        if(Integer.valueOf(fileNameHeader.getDetail().getPrintTime())/60>0) {
            if (Integer.valueOf(fileNameHeader.getDetail().getPrintTime()) / 60 / 60 > 0) {
                printtime = "";
                printtime = printtime + Integer.valueOf(fileNameHeader.getDetail().getPrintTime()) / 60 / 60 / 24 + " d ";
                printtime = printtime + Integer.valueOf(fileNameHeader.getDetail().getPrintTime()) / 60 / 60 % 24 + " h ";
                printtime = printtime + Integer.valueOf(fileNameHeader.getDetail().getPrintTime()) / 60 % 60 + " m ";
            } else {
                printtime = Integer.valueOf(fileNameHeader.getDetail().getPrintTime()) / 60 + " m ";
            }
        }else {
            printtime="1 m";
        }

        List<HashMap<String,String>> list = new ArrayList<HashMap<String,String>>();

        // textTitle and textMessage are paired by index, so an entry added to one needs a matching
        // entry at the same position in the other.
        String textTitle []={getContext().getString(R.string.file_name),getContext().getString(R.string.size),getContext().getString(R.string.print_time),getContext().getString(R.string.filament1)};
        String textMessage[]={filename,dimension,printtime,file_TotalFilament};

        for (int i = 0; i < textTitle.length; i++) {
            // 建立Item的HashMap
            HashMap<String,String> map = new HashMap<String,String>();
            map.put("title", textTitle[i]);
            map.put("text", textMessage[i]);
            list.add(map);
        }

        mAdapter = new TwolineListAdapter(1);
        mAdapter.setList(list);
        mRecycle = (RecyclerView) findViewById(R.id.view_gcode_info_List);
        mRecycle.setLayoutManager(new LinearLayoutManager(context));
        mRecycle.setAdapter(mAdapter);
        mRecycle.addItemDecoration(new DividerItemDecoration(context, DividerItemDecoration.VERTICAL));


    }

    private void setActions() {
        // Each button calls the registered listener before dismissing, so setKeyEventBack must
        // have been called before the user can press one.
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("key","confirm");
                mkeyEvent.keyEventbackNext();
                dismiss();
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("key","cancel");
                mkeyEvent.keyEventbackBack();
                dismiss();
            }
        });
    }

    /**
     * Lets the caller react to the two buttons: keyEventbackNext for confirm and keyEventbackBack
     * for cancel.
     */
    public interface keyEvent{
        public void keyEventbackBack();
        public void keyEventbackNext();
    }
    public void setKeyEventBack(keyEvent mkeyEvent){
        this.mkeyEvent=mkeyEvent;
    }
}
