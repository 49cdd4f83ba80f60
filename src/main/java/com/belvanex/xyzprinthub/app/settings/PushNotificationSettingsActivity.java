/*
 * Shows the user's printers, each with a push-notification switch, and saves switch changes to
 * PushNotificationRegistrationManager when the user leaves. onCreate gives the adapter the entries
 * not marked remove, which the adapter copies, so toggling a switch only changes those copies.
 * onBackPressed compares the copies with the stored list by printer and saves only when a
 * registration differs. onResume re-reads whether the system allows notifications for the app,
 * sets the switch from that and shows or hides the list; the settings link opens the system's
 * notification settings for this app.
 */
package com.belvanex.xyzprinthub.app.settings;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.belvanex.xyzprinthub.R;
import com.belvanex.xyzprinthub.storage.PushNotificationRegistrationManager;
import com.belvanex.xyzprinthub.webapi.json.notification.NotificationRegistration;

import java.util.ArrayList;
import java.util.List;

public class PushNotificationSettingsActivity  extends AppCompatActivity {
    private PushNotificationSettingsAdpater mPushNotificationSettingsAdpater;
    private RecyclerView mRecyclerView;
    private ImageView mBackButton;
    private Switch mNotificationOnOff;
    private TextView mOpenSettings;
    private TextView mtextView2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.activity_push_notification_settings);
        mBackButton = findViewById(R.id.back_button);
        mRecyclerView = findViewById(R.id.edit_list);
        mNotificationOnOff = findViewById(R.id.switchNotification);
        mOpenSettings = findViewById(R.id.tv4);
        mtextView2 = findViewById(R.id.tv2);

        InitialLayoutOnClickListener();
        recyclerViewNotifyDataChanged();


    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onResume() {
        super.onResume();
        changePushNotificationStatus();
    }

    /**
     * Returns RESULT_OK only if at least one printer's registration differs from the stored list;
     * e.g. turning one switch off yields OK and a saved list, while toggling a switch twice leaves
     * it equal and yields RESULT_CANCELED.
     */
    @Override
    public void onBackPressed(){
        boolean bChanged=false;
        List<NotificationRegistration> changeList=mPushNotificationSettingsAdpater.getListData();
        List<NotificationRegistration> nowList=PushNotificationRegistrationManager.getList();

        for(NotificationRegistration nRegChange : changeList){
            for(NotificationRegistration nRegNow : nowList){
                // Matches entries by printer. A changed entry takes the new registration and has
                // response set to false, and every stored entry with the same printer is updated.
                if(  (nRegChange.printer.compareTo(nRegNow.printer)==0) &&
                        (nRegChange.registration!=nRegNow.registration)
                        ){
                    bChanged=true;
                    nRegNow.registration=nRegChange.registration;
                    nRegNow.response=false;
                }
            }
        }
        if(bChanged==false){
            setResult(RESULT_CANCELED, new Intent());
        }
        else{
            // The whole stored list is written, including entries marked remove that were never
            // shown.
            PushNotificationRegistrationManager.updateList(nowList);
            setResult(RESULT_OK, new Intent());
        }
        // super runs last, so the result set above is in place before the activity finishes.
        super.onBackPressed();
    }
    private void InitialLayoutOnClickListener() {
        mBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The back button goes through the same compare-and-save path as the system Back
                // key.
                onBackPressed();
            }
        });
        mOpenSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openNotificationSettings();
            }
        });

    }

    /**
     * Entries flagged remove are left out; the rest go to the adapter, which copies them.
     */
    private void recyclerViewNotifyDataChanged() {
        List<NotificationRegistration> listNotification=PushNotificationRegistrationManager.getList();
        List<NotificationRegistration> listShowPrinters =new ArrayList<>();
        for(NotificationRegistration notificationRegistration :listNotification ){
            if(!notificationRegistration.remove){
                listShowPrinters.add(notificationRegistration);
            }
        }
        mPushNotificationSettingsAdpater = new PushNotificationSettingsAdpater();
        mPushNotificationSettingsAdpater.setListData(listShowPrinters);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Adds a divider each time it runs; in this class it is only called from onCreate.
        mRecyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        mRecyclerView.setAdapter(mPushNotificationSettingsAdpater);
        mPushNotificationSettingsAdpater.notifyDataSetChanged();
    }
    /**
     * Runs on every resume, so coming back from the system settings screen shows the new state.
     * INVISIBLE hides the list but keeps its space in the layout.
     */
    private void changePushNotificationStatus(){

        mNotificationOnOff.setChecked(isNotificationEnabled());
        if(isNotificationEnabled()){
            mtextView2.setVisibility(View.VISIBLE);
            mRecyclerView.setVisibility(View.VISIBLE);
        }else{
            mtextView2.setVisibility(View.INVISIBLE);
            mRecyclerView.setVisibility(View.INVISIBLE);
        }
    }
    private boolean isNotificationEnabled() {
        return NotificationManagerCompat.from(this).areNotificationsEnabled();
    }
    private void openNotificationSettings() {
        // Android O and later have a per-app notification settings screen that takes the package
        // as an extra; older versions open the app details screen for this package instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName());
            startActivity(intent);
        }else{
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.parse("package:" + getPackageName()));
            startActivity(intent);
        }
    }
}
