/*
 * Hosts the maintenance screen: a toolbar plus a landscape container fragment whose child is the
 * maintenance list. setEnableBackPressed is the switch callers flip to lock or unlock leaving the
 * screen. It records the flag that onKeyDown reads, enables or disables the list's buttons, and
 * hides or restores the toolbar back icon through the handler. In landscape, back navigation
 * closes the whole activity instead of stepping back through fragments.
 */
package com.belvanex.dashboard;

import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.belvanex.dashboard.fragment.maintenance.MaintainContainerLandscape;
import com.belvanex.dashboard.fragment.maintenance.MaintainListFragment;

public class MaintenanceActivity extends AppCompatActivity {

    private static final String TAG = "MaintenanceActivity";

    private Toolbar mToolbar;
    /**
     * Starts true so Back works until setEnableBackPressed(false) is called.
     */
    private boolean mIsEnableBack = true;
    /**
     * Message 1 restores the back icon and 2 removes it. Posting through this handler runs the
     * toolbar change on the thread that built the activity, even when setEnableBackPressed is
     * called from another thread.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 1:
                    mToolbar.setNavigationIcon(R.drawable.toolbar_back_btn);
                    break;
                case 2:
                    mToolbar.setNavigationIcon(null);
                    break;
            }
        }
    };
    private MaintainListFragment mMaintainListFragment;
    private MaintainContainerLandscape mMaintainContainerLandscape;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maintance);
        // The dashboard result code: on return, home reloads the dashboard, which connects again.
        setResult(11);
        initToolBar();
        try {
            // If the container fragment is not found, the child lookup on null throws. The
            // exception is only printed, and mMaintainListFragment stays null, which
            // setEnableBackPressed checks before using it.
            mMaintainContainerLandscape = (MaintainContainerLandscape) getSupportFragmentManager().findFragmentById(R.id.fragment_maintain_container_landscape);
            mMaintainListFragment = (MaintainListFragment) mMaintainContainerLandscape.getChildFragmentManager().findFragmentById(R.id.fragment_maintain_list_landscape);
        }catch (Exception e){
            e.printStackTrace();
        }


    }

    protected void initToolBar() {
        mToolbar = (Toolbar) findViewById(R.id.toolBar);
        mToolbar.setTitleTextColor(Color.WHITE);
        mToolbar.setTitle(getString(R.string.title_maintenance));
        setSupportActionBar(mToolbar);
        mToolbar.setNavigationIcon(R.drawable.toolbar_back_btn);

        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Landscape closes the activity outright; portrait goes through onBackPressed so
                // the title reset and back-stack handling below apply.
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    finish();
                } else {
                    onBackPressed();

                }
            }
        });
    }


    //BACK FUNCTION
    @Override
    public void onBackPressed() {
        // The maintenance title is restored before the default back step runs. In landscape the
        // whole fragment back stack is then popped, including its bottom entry.
        mToolbar.setTitle(getString(R.string.title_maintenance));
        super.onBackPressed();
        if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
            getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }


    /**
     * Keeps three things in step: the flag, the list buttons and the toolbar icon. For example,
     * false makes onKeyDown swallow Back, disables the list buttons and sends message 2, which
     * clears the icon.
     */
    public void setEnableBackPressed(boolean enable){
        mIsEnableBack = enable;
        if(mMaintainListFragment!=null){
            mMaintainListFragment.enableListAllButtons(enable);
        }
        Message message = new Message();
        if(enable) {
            message.what = 1;
            mHandler.sendMessage(message);
        }else{
            message.what = 2;
            mHandler.sendMessage(message);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // While disabled, Back is consumed here and never reaches the landscape check or the
            // default handling.
            if (!mIsEnableBack) {
                Log.i(TAG, "Now can not BACK, because maintenance is running!!!");
                return true;
            }
        }
        // Landscape Back finishes the activity directly instead of popping fragments.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            finish();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }


}
