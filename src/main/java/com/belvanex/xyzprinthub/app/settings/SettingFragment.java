/*
 * The drawer's Settings page. Account entries (change password, push notifications per printer)
 * show only while a member is logged in; MainActivity changes their visibility through mChangePass
 * and mPush when the login state changes. The other entries scan a printer's QR code to register
 * it, switch the registration reminder and the sharing of usage data, and open the privacy policy.
 */
package com.belvanex.xyzprinthub.app.settings;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.belvanex.xyzprinthub.R;
import com.belvanex.xyzprinthub.app.MainActivity;
import com.belvanex.xyzprinthub.storage.LoginHelper;
import com.belvanex.xyzprinthub.storage.ProductRegistrationManager;

public class SettingFragment extends Fragment {
    /**
     * This request code ties the push settings screen's result back to onActivityResult.
     */
    private static final int REQ_PUSH_SETTINGS = 1;
    /**
     * Both fields are null until onCreateView has run, and they are replaced each time the view is
     * re-created.
     */
    public View mChangePass;
    public View mPush;

    public SettingFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_setting, container, false);
        // It is final so the usage data switch's listener can use it to read and write the stored
        // privacy policy flag.
        final LoginHelper loginHelper = new LoginHelper(getContext());

        mChangePass = view.findViewById(R.id.setting_change_password);
        mPush = view.findViewById(R.id.setting_push);
        // isLogin is static and is read once here, so both rows match the login state at the
        // moment the view is built and share one visibility value.
        int accountVisibility = LoginHelper.isLogin() ? View.VISIBLE : View.GONE;
        mChangePass.setVisibility(accountVisibility);
        mPush.setVisibility(accountVisibility);

        mChangePass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new ChangePasswordDialog().show(getFragmentManager(), "ChangePasswordDialog");
            }
        });
        mPush.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This starts the activity from the fragment, not the activity, so the result
                // comes back to this fragment's onActivityResult with REQ_PUSH_SETTINGS.
                startActivityForResult(new Intent(getActivity(), PushNotificationSettingsActivity.class), REQ_PUSH_SETTINGS);
            }
        });
        view.findViewById(R.id.setting_product_registration).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new ProductRegistrationDialog().show(getFragmentManager(), "ProductRegistrationDialog");
            }
        });

        // It is called before getRemider, so the switch's starting state is read only after
        // loading.
        ProductRegistrationManager.load(getContext());
        Switch reminder = (Switch) view.findViewById(R.id.setting_registration_reminder);
        // setChecked runs before the listener is attached, so setting the starting value does not
        // write it back through setRemider.
        reminder.setChecked(ProductRegistrationManager.getRemider());
        reminder.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                ProductRegistrationManager.setRemider(isChecked);
            }
        });

        Switch usageData = (Switch) view.findViewById(R.id.setting_share_usage_data);
        // This follows the same order as the reminder switch: starting value first, listener
        // after, so opening the page changes no stored setting.
        usageData.setChecked(loginHelper.getPrivacyPolicy());
        usageData.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Each toggle writes at once; there is no separate save step.
                loginHelper.setPrivacyPolicy(isChecked);
            }
        });

        view.findViewById(R.id.setting_privacy_policy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The link comes from the string resources and is opened by an app that handles
                // ACTION_VIEW.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.url_privacy_policy))));
            }
        });
        return view;
    }

    /** A changed push setting is sent to the push server at once. */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other request code, or a result other than OK, does nothing here. The cast requires
        // the host activity to be MainActivity; any other host throws ClassCastException.
        if (requestCode == REQ_PUSH_SETTINGS && resultCode == Activity.RESULT_OK) {
            ((MainActivity) getActivity()).checkPrinterRegistrationPushNotification();
        }
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
