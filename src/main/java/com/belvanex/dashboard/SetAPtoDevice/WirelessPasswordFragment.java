/*
 * Fragment that asks for the password of one Wi-Fi network and exposes the typed text through
 * getWifiPassword. It writes the network name into a placeholder in the layout text and starts
 * with the password masked. The eye button flips a state kept in the what field of a Message that
 * is never sent, and posts the matching code to a Handler that switches the input type and icon.
 * The listener set through setOnItemClickListenr is told with a null Uri on every resume and each
 * time the password is shown, and is cleared on detach.
 */
package com.belvanex.dashboard.SetAPtoDevice;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.belvanex.BelvaNex;
import com.belvanex.dashboard.R;
import com.belvanex.dashboard.control.PrinterController;
import com.belvanex.dashboard.fragment.BaseQueryFragment;
import com.belvanex.service.discovery.result.XyzPrinter;
import com.belvanex.service.exector.result.QueryResult;
import com.belvanex.service.wifi.WifiSetting;

@SuppressLint("ValidFragment")
public class WirelessPasswordFragment extends BaseQueryFragment {


    /**
     * Set only through setOnItemClickListenr and reset to null in onDetach, so every call site
     * checks it for null.
     */
    private OnItemClickListenr mListener;

    private String mParam1;
    private String mParam2;
    /**
     * The initial value "param2" is what the constructor uses as the bundle key before the field
     * is overwritten with the network name.
     */
    private String mSSID = "param2";
    private View mView;
    private EditText mInputPassword;
    private TextView mText_wifi_id;
    private WifiSetting mWifisetting;
    private BelvaNex mBelvaNex;
    /**
     * Never sent; its what field records whether the password is currently shown or hidden.
     */
    private Message msg ;
    private Button mImgShowPassowrd;
    /**
     * Handler message codes; the same values also serve as the two visibility states kept in
     * msg.what.
     */
    private static final int showPasswordEdit = 0x1;
    private static final int hidePasswordEdit = 0x2;
    private String mChannel;
    private  XyzPrinter mPrinter;

    private  String APPRinterNumber;


    public WirelessPasswordFragment() {
    }

    @SuppressLint("ValidFragment")
    public WirelessPasswordFragment(String mSSID,String mChannel) {
        Bundle args = new Bundle();
        // this.mSSID still holds "param2" here, because it is reassigned only on the next line.
        args.putString(this.mSSID, mSSID);
        this.mSSID = mSSID;
        this.mChannel = mChannel;
        setArguments(args);

    }


    /**
     * Reads the live text of the field, so it can only be called after onCreateView has created
     * mInputPassword.
     */
    public  String getWifiPassword(){
        return mInputPassword.getText().toString();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam2 = getArguments().getString(mSSID);


        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mView = inflater.inflate(R.layout.fragment_wireless_password, container, false);
        mWifisetting = new WifiSetting(getContext());
        mBelvaNex = PrinterController.getInstance().getBelvaNex();
        mImgShowPassowrd = (Button) mView.findViewById(R.id.button_password_view);
        mText_wifi_id = (TextView) mView.findViewById(R.id.textContent);
        // Every "XXXXXXX" in the layout's text becomes the network name; text without the
        // placeholder is left unchanged.
        mText_wifi_id.setText(mText_wifi_id.getText().toString().replace("XXXXXXX",mSSID));
        mInputPassword = (EditText) mView.findViewById(R.id.edittext_password); mInputPassword.setHint("Password");
        // Starts masked, in step with msg.what being set to hidePasswordEdit just below.
        mInputPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        msg = new Message();
        msg.what = hidePasswordEdit;
        mBelvaNex.stopQuery();
        mImgShowPassowrd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Posts the opposite state to the handler and records it at once, so a quick
                // second tap flips back even before the first message is handled.
                if (msg.what == showPasswordEdit){
                    mHandler.sendEmptyMessage(hidePasswordEdit);
                    msg.what = hidePasswordEdit;
                }
                else  if ( msg.what == hidePasswordEdit ){
                    mHandler.sendEmptyMessage(showPasswordEdit);
                    msg.what = showPasswordEdit;
                }
            }
        });
        return mView;
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);

        }
    }

    /**
     * Created without a looper argument, so it handles messages on the looper of the thread that
     * constructs the fragment.
     */
    private Handler mHandler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case showPasswordEdit:
                    mInputPassword.setInputType(InputType.TYPE_CLASS_TEXT);
                    // getActivity is used for the drawable, so this needs the fragment to still be
                    // attached when the message is handled.
                    mImgShowPassowrd.setBackground(getActivity().getDrawable(R.drawable.eye_on));
                    // Showing the password also notifies the listener with a null Uri.
                    onButtonPressed(null);
                    break;
                case hidePasswordEdit:
                    mInputPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    mImgShowPassowrd.setBackground(getActivity().getDrawable(R.drawable.eye_off));
                    break;
            }
        }

    };

    @Override
    public void onResume() {
        super.onResume();
        // Every resume notifies the listener with a null Uri.
        onButtonPressed(null);

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onBegin() {

    }

    @Override
    public void onReceive(QueryResult queryResult) {
        if(queryResult!=null){
            // The serial number is read and discarded; a null result is skipped.
            queryResult.getSerialNumber();
        }

    }

    @Override
    public void onError(Exception e) {

    }

    @Override
    public void onFinish() {

    }

    /**
     * Callback contract for the host; only onFragmentInteraction is called from this class.
     */
    public interface OnItemClickListenr {

        void onFragmentInteraction(Uri uri);

        void onItemClick(String ssid);

    }

    public void setOnItemClickListenr(OnItemClickListenr listener) {
        mListener = listener;

    }

}
