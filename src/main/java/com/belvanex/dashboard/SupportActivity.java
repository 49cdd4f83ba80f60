/*
 * Shows a help menu fragment in R.id.fragment_support whose item taps come back into
 * changeFragment with a position. Positions 0 and 1 swap an inline help fragment into the same
 * container, and 2 to 5 launch separate help activities. Each of these first broadcasts an
 * ACTION_MAIN intent tagged through the "some_msg" extra. recid records whether an inline page is
 * showing, so Up and Back return to the menu rather than leaving the screen.
 */
package com.belvanex.dashboard;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;

import com.belvanex.dashboard.control.PrinterSupportAdapter;
import com.belvanex.dashboard.fragment.dashboard.Support1Fragment;
import com.belvanex.dashboard.fragment.dashboard.Support2Fragment;
import com.belvanex.dashboard.fragment.dashboard.Support3Activity;
import com.belvanex.dashboard.fragment.dashboard.Support4Activity;
import com.belvanex.dashboard.fragment.dashboard.Support5Activity;
import com.belvanex.dashboard.fragment.dashboard.Support6Activity;
import com.belvanex.dashboard.fragment.dashboard.SuppotrMainFragment;

import java.util.List;

public class SupportActivity extends BaseToolBarActivity {

    private static final String TAG = "SupportActivity";
    private RecyclerView mRecycle;
    private List<String> supportList;
    /**
     * -1 means the menu is in the container; 0 or 1 means that inline help page is showing.
     */
    private int recid = -1;
    private PrinterSupportAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_support);
        Toolbar toolbar = initToolBar(getString(R.string.title_help));
        toolbar.inflateMenu(R.menu.tool_bar_add);

        // -1 falls to the default branch, so the screen opens on the menu.
        changeFragment(-1);

    }



    @Override
    public boolean onSupportNavigateUp() {
        // From the menu, Up leaves the activity; from an inline page it puts the menu back and
        // resets recid.
        if (recid == -1) {
            finish();
            onBackPressed();
        } else {
            changeFragment(-1);
            recid = -1;
        }
        return true;

    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first down event of a held Back key is handled; repeats go to the superclass.
        // The menu-or-leave logic matches onSupportNavigateUp.
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && event.getRepeatCount() == 0) {

            if (recid == -1) {
                finish();
                onBackPressed();
            } else {
                changeFragment(-1);
                recid = -1;
            }

            return true;

        }
        return super.onKeyDown(keyCode, event);

    }


    /**
     * Any position outside 0 to 5, including -1, shows the menu. For example, pos 1 broadcasts
     * "Help_02", replaces the container with Support2Fragment and sets recid to 1, so the next
     * Back returns to the menu.
     */
    private void changeFragment(int pos) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        switch (pos) {
            case 0:
                Intent intent1 = new Intent(Intent.ACTION_MAIN)
                        .putExtra("some_msg", "Help_01");
                getApplicationContext().sendBroadcast(intent1);
                Support1Fragment support1Fragment = new Support1Fragment();
                fragmentManager.beginTransaction().replace(R.id.fragment_support, support1Fragment).commit();
                recid = 0;
                break;
            case 1:
                Intent intent2 = new Intent(Intent.ACTION_MAIN)
                        .putExtra("some_msg", "Help_02");
                getApplicationContext().sendBroadcast(intent2);
                Support2Fragment support2Fragment = new Support2Fragment();
                fragmentManager.beginTransaction().replace(R.id.fragment_support, support2Fragment).commit();
                recid = 1;
                break;
            // The activity cases leave recid at -1, because the menu is still in the container
            // when the user comes back from them.
            case 2:
                Intent intent3 = new Intent(Intent.ACTION_MAIN)
                        .putExtra("some_msg", "Help_03");
                getApplicationContext().sendBroadcast(intent3);
                startActivity(new Intent(getApplicationContext(), Support3Activity.class));
                recid = -1;
                break;
            case 3:
                Intent intent4 = new Intent(Intent.ACTION_MAIN)
                        .putExtra("some_msg", "Help_04");
                getApplicationContext().sendBroadcast(intent4);
                startActivity(new Intent(getApplicationContext(), Support4Activity.class));
                recid = -1;
                break;
            case 4:
                Intent intent5 = new Intent(Intent.ACTION_MAIN)
                        .putExtra("some_msg", "Help_05");
                getApplicationContext().sendBroadcast(intent5);
                startActivity(new Intent(getApplicationContext(), Support5Activity.class));
                recid = -1;
                break;
            case 5:
                Intent intent6 = new Intent(Intent.ACTION_MAIN)
                        .putExtra("some_msg", "Help_06");
                getApplicationContext().sendBroadcast(intent6);
                startActivity(new Intent(getApplicationContext(), Support6Activity.class));
                recid = -1;
                break;
            default:

                SuppotrMainFragment suppotrMainFragment = new SuppotrMainFragment();
                // A new menu fragment and listener are built each time the menu is shown; the
                // listener feeds the tapped position straight back into changeFragment.
                suppotrMainFragment.setOnChange(new SuppotrMainFragment.OnTouchListen() {
                    @Override
                    public void item(int pos) {
                        Log.d(TAG, "Touch item:" + String.valueOf(pos));
                        changeFragment(pos);
                    }
                });
                fragmentManager.beginTransaction().replace(R.id.fragment_support, suppotrMainFragment).commit();

                break;
        }
    }


}
