/*
 * Runs a two-step Wi-Fi choice inside one frame. SelectWirelessFragment lists the networks
 * reported by the printer, and choosing one swaps in a WirelessPasswordFragment for that ssid and
 * channel. fragmentName records which step is showing, and up navigation uses it to go back to the
 * list or to offer leaving. The handler swaps the toolbar menu: NULLTEXT hides the add action
 * while the list is shown, and HAVETEXT shows it once the password fragment reports input. The add
 * action then passes ssid, password and channel to ApToDeviceActivity.
 */
package com.belvanex.dashboard.SetAPtoDevice;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import com.belvanex.dashboard.BaseToolBarActivity;
import com.belvanex.dashboard.R;
import com.belvanex.dashboard.fragment.dialog.XyzDialogBuilder;

public class SelectWifiActivity extends BaseToolBarActivity {

    private static String TAG = "SelectWifiActivity";
    private String fragmentName;
    private Menu mMenu;
    /**
     * Message codes for the handler. NOTTEXT inflates the disabled add menu, HAVETEXT the enabled
     * one, and NULLTEXT clears the menu. Only NULLTEXT and HAVETEXT are posted in this class.
     */
    private static final int NOTTEXT = 1;
    private static final int HAVETEXT = 2;
    private static final int NULLTEXT = 3;
    private String mSSID;
    private String password;
    private String mChannel;
    FragmentManager fragmentManager = getSupportFragmentManager();
    private FragmentTransaction fragmentTransaction;
    WirelessPasswordFragment mPWfragment;
    /**
     * This single list fragment is kept for the activity's lifetime and re-attached by every
     * ShowWifiList call. That also lets onBackPressed stop its polling.
     */
    SelectWirelessFragment mfragment = new SelectWirelessFragment().newInstance("a", "b");
    private Toolbar toolbar;

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Each case clears the toolbar's menu first, and the two inflating cases write into
            // mMenu. mMenu is the menu captured in onCreateOptionsMenu, so it must already be set
            // when they arrive.
            switch (msg.what) {
                case NOTTEXT:
                    toolbar.getMenu().clear();
                    getMenuInflater().inflate(R.menu.tool_bar_add_disenable, mMenu);
                    break;
                case HAVETEXT:
                    toolbar.getMenu().clear();
                    getMenuInflater().inflate(R.menu.tool_bar_add, mMenu);
                    break;
                case NULLTEXT:
                    toolbar.getMenu().clear();
                    break;

            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_wifi);
        fragmentTransaction = fragmentManager.beginTransaction();
        toolbar = initToolBar(getString(R.string.connecting_wifi_title));
        toolbar.inflateMenu(R.menu.tool_bar_add);
        toolbar.setOnMenuItemClickListener(
                new Toolbar.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        if (item.getItemId() == R.id.menu_add) {
                            // The password is read from the fragment only when add is tapped. If
                            // ssid, password or channel is empty the tap does nothing, and this
                            // screen stays open.
                            password = mPWfragment.getWifiPassword();
                            if (!mSSID.isEmpty() && !password.isEmpty() && !mChannel.isEmpty()) {
                                // This screen closes before ApToDeviceActivity starts, so back
                                // from that activity does not return here.
                                finish();
                                Intent myIntent = new Intent(SelectWifiActivity.this, ApToDeviceActivity.class);
                                Bundle myData = new Bundle();
                                myData.putString("ssid", mSSID);
                                myData.putString("password", password);
                                myData.putString("channel", mChannel);
                                myIntent.putExtras(myData);
                                startActivityForResult(myIntent, 0);

                            }
                        }
                        return false;
                    }
                });
        ShowWifiList();

    }

    @Override
    public boolean onSupportNavigateUp() {
        // From the password step, up rebuilds the list step. From the list step, it shows the same
        // leave dialog as back.
        if (fragmentName.equals("WifiPasswordFragment")) {
            ShowWifiList();
        } else if (fragmentName.equals("selectWifiFragment")) {
            onBackPressed();
        }
        return true;
    }

    @Override
    public void onBackPressed() {

        new XyzDialogBuilder(SelectWifiActivity.this).buildCConfirmDialogTitle(getString(R.string.looking_for_device_dialog_Title),
                getString(R.string.looking_for_device_dialog_context),
                getString(R.string.leave_text),
                getString(R.string.continue_text),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // Cancels the list fragment's poll timer before finishing, so no more
                        // Wi-Fi list requests are sent to the printer.
                        mfragment.stropWifiList();
                        finish();

                    }
                }, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {


                    }
                })
                .show();


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Only stores the menu, so its contents come solely from the handler messages.
        mMenu = menu;
        return true;
    }

    /**
     * Resets the title and hides the add action, then replaces the frame with mfragment. The item
     * listener is registered again on every call; it is set right after commit, and since a commit
     * is not applied at once, it is in place before the list can be tapped.
     */
    private void ShowWifiList() {
        changeTitle(getString(R.string.connecting_wifi_title));
        mHandler.sendEmptyMessage(NULLTEXT);
        fragmentName = "selectWifiFragment";
        fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.framelayout_select_wifi, mfragment, "selectWifiFragment");
        fragmentTransaction.commit();
        mfragment.setOnItemClickListenr(new SelectWirelessFragment.OnItemClickListenr() {

            @Override
            public void onItemClick(String str, String mChanel) {
                // The chosen ssid and channel are kept for the add action. A new password fragment
                // is created for every pick.
                mSSID = str;
                mChannel = mChanel;
                fragmentName = "WifiPasswordFragment";
                Log.d("wifi", "Activity");
                mPWfragment = new WirelessPasswordFragment(String.valueOf(mSSID), mChanel);
                fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.framelayout_select_wifi, mPWfragment, "WifiPasswordFragment");
                fragmentTransaction.commit();
                changeTitle(getString(R.string.pssword_title));
                mPWfragment.setOnItemClickListenr(new WirelessPasswordFragment.OnItemClickListenr() {

                    @Override
                    public void onFragmentInteraction(Uri uri) {
                        // The password fragment reports input through this callback, which enables
                        // the add action.
                        mHandler.sendEmptyMessage(HAVETEXT);

                    }

                    @Override
                    public void onItemClick(String pssword) {
                    }
                });

            }

            @Override
            public void onFragmentInteraction(Uri uri) {
            }

        });

    }

}
