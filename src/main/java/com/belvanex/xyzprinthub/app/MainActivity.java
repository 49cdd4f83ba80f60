/*
 * Hosts the app's navigation drawer: drawer items either swap a freshly built fragment into
 * R.id.container or start another activity. At startup it restores the saved current printer and
 * printer list from the default preferences into PrinterController, shows the login state in
 * the drawer, shows cached cover banners and refreshes them from the web, and listens for
 * ACTION_MAIN broadcasts that log analytics events or switch pages. The text in mTitle doubles as
 * the marker of which page is showing, and the edit button, SignOut and onActivityResult rely on
 * it. The push-notification methods compare the printer list with the stored registrations, store
 * the result, and send subscribe and unsubscribe JSON over a TCP socket on a worker thread.
 */
package com.belvanex.xyzprinthub.app;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belvanex.dashboard.SupportActivity;
import com.belvanex.dashboard.control.PrinterController;
import com.belvanex.service.discovery.result.XyzPrinter;
import com.belvanex.xyzprinthub.R;
import com.belvanex.xyzprinthub.app.dashboard.HomeFragment;
import com.belvanex.xyzprinthub.app.history.HistoryListFragment;
import com.belvanex.xyzprinthub.app.login.LoginActivity;
import com.belvanex.xyzprinthub.app.notification.NotificationListFragment;
import com.belvanex.xyzprinthub.app.print.PrintFragment;
import com.belvanex.xyzprinthub.app.settings.SettingFragment;
import com.belvanex.xyzprinthub.control.CircularImageView;
import com.belvanex.xyzprinthub.control.CoverBannerDialogFragment;
import com.belvanex.xyzprinthub.control.dialog.XyzDialogBuilder;
import com.belvanex.xyzprinthub.fcm.XyzAnalyticsApplication;
import com.belvanex.xyzprinthub.storage.LoginHelper;
import com.belvanex.xyzprinthub.storage.PushNotificationRegistrationManager;
import com.belvanex.xyzprinthub.storage.SoftwareBannerManager;
import com.belvanex.xyzprinthub.unit.FileHelper;
import com.belvanex.xyzprinthub.unit.LocaleHelper;
import com.belvanex.xyzprinthub.webapi.BaseWebApi;
import com.belvanex.xyzprinthub.webapi.download.DownloadHttpFileAsyncTask;
import com.belvanex.xyzprinthub.webapi.download.DownloadImageTask;
import com.belvanex.xyzprinthub.webapi.json.BaseJsonResponse;
import com.belvanex.xyzprinthub.webapi.json.banner.SoftwareBanner;
import com.belvanex.xyzprinthub.webapi.json.banner.SoftwareBannerList;
import com.belvanex.xyzprinthub.webapi.json.loginV4.LoginResultV4;
import com.belvanex.xyzprinthub.webapi.json.notification.NotificationJsonRequest;
import com.belvanex.xyzprinthub.webapi.json.notification.NotificationRegistration;
import com.belvanex.xyzprinthub.webapi.json.profile.Member;
import com.belvanex.xyzprinthub.webapi.socket.TcpClientSocket;
import com.belvanex.xyzprinthub.webapi.webservice.LoginServiceV4;
import com.belvanex.xyzprinthub.webapi.webservice.SoftwareBannerService;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the interaction listener for the home, print and settings fragments, and as the drawer's
 * item listener, so drawer taps arrive in onNavigationItemSelected.
 */
public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, HomeFragment.OnFragmentInteractionListener,
		PrintFragment.OnFragmentInteractionListener, SettingFragment.OnFragmentInteractionListener {
	private final String TAG = "MainActivity";
	/**
	 * Printer decoded from the "CurrentPrinter" preference in onCreate; stays null when nothing
	 * was saved.
	 */
	private XyzPrinter mBelvaNex;
	/**
	 * The three fragment references are set only by goToNavFragment, and only for the page being
	 * shown; the other two are nulled at the same time. Code that reads them first checks mTitle
	 * so that it never reaches a reference that was cleared.
	 */
	private HistoryListFragment mHistoryListFragment;
	private SettingFragment mSettingFragment;
	private NotificationListFragment mNotificationListFragment;
	/**
	 * Request code for LoginActivity; the literal 3 passed to startActivityForResult must stay
	 * equal to this so onActivityResult takes the login branch.
	 */
	private static final int REQ_CODE = 3;
	/**
	 * Compared against the result code, not the request code, in the default branch of
	 * onActivityResult.
	 */
	private static final int DSAHBOADR_GODE = 11;
	/**
	 * Same value as DSAHBOADR_GODE; as a request code it is matched by its own case before the
	 * default branch is reached.
	 */
	private static final int GOHOME = 11;
	private static final int GALLERY_GODE = 19;
	private static final int MYDOWONLOAD_GODE = 14;
	// Value of Context.RECEIVER_NOT_EXPORTED (API 33)
	private static final int RECEIVER_FLAG_NOT_EXPORTED = 0x4;
	/**
	 * Public and static, so every instance shares it; onCreate resets it to false.
	 */
	public static Boolean isShowingDialog = false;
	/**
	 * Custom title view inside the toolbar; the built-in action bar title is switched off in
	 * onCreate so only this one shows.
	 */
	private TextView mTitle;
	private ImageView mEditButton;

	/**
	 * mDrawer and drawer are both looked up from R.id.drawer_layout, so they refer to the same
	 * view.
	 */
	private DrawerLayout mDrawer;
	private NavigationView navigationView;
	private DrawerLayout drawer;
	/**
	 * First found in the activity layout, then reassigned in onCreate to the view inside the
	 * navigation header, which is the one later code updates.
	 */
	private CircularImageView mUserPicture;
	private LinearLayout mLogoutNav;
	private LinearLayout mLoginNav;
	private TextView mUserName;
	private Context mContext;
	private LoginHelper mLoginHelper;

	// Firebase token
	private String token;

	/**
	 * Static handle set in onCreate so code outside this activity can reach the live instance.
	 */
	public static MainActivity instance;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Log.d does not accept a null message, so this try/catch stops a launch without a
		// "Model_Name" extra from failing.
		try {
			Log.d("othAP", getIntent().getStringExtra("Model_Name"));
		} catch (Exception e) {
		}

		// Starts the asynchronous Firebase token request early; token stays null until the
		// listener fires.
		getFireBaseToken();
		setContentView(R.layout.activity_main);
		this.mContext = this;
		instance = this;

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		mTitle = (TextView)toolbar.findViewById(R.id.toolbar_title);
		mEditButton = (ImageView)toolbar.findViewById(R.id.edit_button);

		setSupportActionBar(toolbar);
		// The default action bar title is hidden because page titles are written to mTitle
		// instead.
		getSupportActionBar().setDisplayShowTitleEnabled(false);

		SharedPreferences mprefs;
		// The default preferences file, where PrinterController saves the "CurrentPrinter" keys.
		mprefs = android.preference.PreferenceManager.getDefaultSharedPreferences(this);

		mprefs.edit();
		String printer;
		Gson gson = new Gson();
		// The empty default means "nothing saved"; only a non-empty JSON string is decoded and
		// handed to PrinterController as the current printer.
		printer = mprefs.getString("CurrentPrinter", "");
		if (!printer.isEmpty()) {
			mBelvaNex = gson.fromJson(printer, XyzPrinter.class);
			PrinterController.saveXyzPrinter(mBelvaNex);
		}

		// Printer list for checking the notification response
		String json = mprefs.getString("CurrentPrinterList", "");
		if(!json.isEmpty()) {
			// Because of type erasure, Gson needs the full ArrayList<XyzPrinter> type from a
			// TypeToken to build XyzPrinter elements instead of generic maps.
			Type type = new TypeToken<ArrayList<XyzPrinter>>(){}.getType();
			List<XyzPrinter> list = new Gson().fromJson(json, type);
			PrinterController.saveXyzPrinterList(list);
		}

		mDrawer = (DrawerLayout) findViewById(R.id.drawer_layout);

        mUserPicture = (CircularImageView) findViewById(R.id.image_userpic);
        mLogoutNav = (LinearLayout) findViewById(R.id.linear_logout);
        mLoginNav = (LinearLayout) findViewById(R.id.linear_login);

        navigationView = (NavigationView) findViewById(R.id.nav_view);
		drawer = (DrawerLayout) findViewById(R.id.drawer_layout);

		// The edit button is made visible only on the History and Push notification pages, and
		// those are the only pages whose fragment reference is kept. So the title check picks a
		// fragment that is non-null.
		mEditButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if(mTitle.getText().toString().compareTo(getString(R.string.title_history)) == 0)
				{
					mHistoryListFragment.startHistoryRecordEditActivity();
				}
				else if(mTitle.getText().toString().compareTo(getString(R.string.push_notification)) == 0)
				{
					mNotificationListFragment.startNotificationEditActivity();
				}
			}
		});

		mDrawer.setScrimColor(getResources().getColor(R.color.drawer_dim_background));

		mLoginHelper = new LoginHelper(getApplicationContext());
		// The stored token is loaded before checkLogin so that LoginHelper.isLogin reflects a
		// previous session.
		mLoginHelper.loadTokenIfExists();
		checkLogin();

		mLogoutNav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // SignOut runs only from the confirm dialog's positive button; cancel just closes
                // the dialog.
                new XyzDialogBuilder(MainActivity.this).buildConfirmDialog(getString(R.string.log_out),
                        getString(R.string.message_log_out),
                        getString(R.string.ok),
                        getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                SignOut();
                            }
                        }).show();
            }
        });

        mLoginNav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, LoginActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("Parent", "MainActivity");
                intent.putExtras(bundle);
                // The result comes back to onActivityResult under REQ_CODE, and onResume then
                // refreshes the header and menu.
                startActivityForResult(intent, 3);
            }
        });
        isShowingDialog = false;
		ActionBarDrawerToggle toggle = new ActionBarDrawerToggle( this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close) ;
        // syncState aligns the hamburger icon with the drawer's current open or closed state.
        drawer.addDrawerListener( toggle ); toggle.syncState();

		// The home page is the first page shown; its "refresh" tag makes transFragment commit it
		// synchronously.
		goToNavFragment(R.id.nav_home);
        navigationView.getMenu().getItem( 0 ).setChecked( true );
		navigationView.setNavigationItemSelectedListener( this );
        navigationView.setItemIconTintList( null );
        // The header views live in header view 0 of the NavigationView, not in the activity
        // layout, so they are looked up there.
        mUserPicture = (CircularImageView) navigationView.getHeaderView(0).findViewById(R.id.image_userpic);
		mUserName = (TextView) navigationView.getHeaderView(0).findViewById(R.id.text_username);

		navigationHeader();

		// Cached banners are loaded and the cover dialog is shown before the fresh download
		// starts, so this launch shows what was saved last time and the new lists serve later
		// launches.
		SoftwareBannerManager.load(this);

		if (SoftwareBannerManager.getCoverBannerList() != null && SoftwareBannerManager.getCoverBannerList().size() > 0)
			showCoverBanner();

		initialDownloadSoftwareBanners();

		// The receiver is registered here and unregistered in onDestroy; the two calls must stay
		// paired across the activity's life.
		IntentFilter filter = new IntentFilter( Intent.ACTION_MAIN );
		// From API 33 a flag is passed so the receiver is not exported to other apps; older
		// versions use the two-argument call.
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(mReceiver, filter, RECEIVER_FLAG_NOT_EXPORTED);
		} else {
			registerReceiver(mReceiver, filter);
		}

		FileHelper.copySampleFile(mContext, "Candle_Holder.stl");
		FileHelper.copySampleFile(mContext, "Sample.jpg");

		// Loads the stored push registrations that checkPrinterRegistrationPushNotification later
		// reads through getList.
		PushNotificationRegistrationManager.load(this);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Runs on every return to the activity, for example after LoginActivity closes, so the
		// header profile and the login and logout items match the current token.
		navigationHeader();
		checkLogin();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Balances the registerReceiver call made in onCreate.
		this.unregisterReceiver( mReceiver );
	}

	@Override
	public void onBackPressed() {
		// An open drawer takes the back press first. With no back stack, two presses within 2000
		// ms exit. Example: a press at 10000 ms shows the snackbar and sets clickTime to 10000; a
		// press at 11500 (1500 ≤ 2000) finishes, but one at 12500 (2500 > 2000) shows the snackbar
		// again. Because clickTime starts at 0, the first press always shows it.
		if (drawer.isDrawerOpen(GravityCompat.START)) {
			drawer.closeDrawer(GravityCompat.START);
		} else if (getSupportFragmentManager().getBackStackEntryCount() == 0){
			if ((System.currentTimeMillis() - clickTime) > 2000) {
				Snackbar.make(findViewById(R.id.drawer_layout), getString(R.string.exit_app), Snackbar.LENGTH_SHORT)
						.setAction("Action", null).show();
				clickTime = System.currentTimeMillis();
			} else {
				Log.d(TAG, "exit application");
				finish();
			}
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		// The settings action is consumed and does nothing.
		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

    /**
     * Time of the last back press that showed the exit snackbar, used by onBackPressed.
     */
    private long clickTime = 0;

	@SuppressWarnings("StatementWithEmptyBody")
	@Override
	public boolean onNavigationItemSelected(MenuItem item)
	{
		int id = item.getItemId();
		// Every drawer item goes through goToNavFragment, including the ones that open an activity
		// or a dialog instead of a page.
		goToNavFragment( id );

		mDrawer = (DrawerLayout) findViewById( R.id.drawer_layout );
        mDrawer.closeDrawer( GravityCompat.START );

		return true;
	}

	/**
	 * Swaps fragment into R.id.container with a fade. A null fragment returns at once, which is
	 * how drawer items that only open an activity or dialog leave the current page in place.
	 * Callers must pass a non-null tag, because equals is called on it.
	 */
	protected void transFragment(Fragment fragment, @Nullable String tag, boolean addToStack) {
		if (fragment == null)
			return;
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.setTransition( FragmentTransaction.TRANSIT_FRAGMENT_FADE );
		ft.replace( R.id.container, fragment );

		if (addToStack)
			ft.addToBackStack(tag);

		try {
            // "refresh" detaches and reattaches the new fragment and commits synchronously with
            // commitNow. Other tags commit asynchronously while allowing state loss, so a commit
            // after onSaveInstanceState does not throw.
            if (tag.equals("refresh"))
            {
                ft.detach(fragment).attach(fragment).commitNow();
            }
            else
                ft.commitAllowingStateLoss();
		} catch (IllegalStateException e) {
			// If the first commit throws IllegalStateException, one more attempt is made with
			// commitAllowingStateLoss, and a second failure is only logged.
			e.printStackTrace();
			try {
				ft.commitAllowingStateLoss();
			} catch (IllegalStateException e2) {
				e2.printStackTrace();
			}
		}
	}

	/**
	 * Picks the page for a drawer item id. For a page, it sets the title, checks the menu item by
	 * position (0 to 5, so the menu order must match), shows the edit button only for
	 * notifications and history, builds a new fragment and keeps only that page's reference. The
	 * tag defaults to the id as text; only home uses "refresh".
	 */
	private void goToNavFragment(int itemId) {
		Fragment f = null;
		String tag =  itemId + "";
		if (itemId == R.id.nav_home) {
			mTitle.setText(getString(R.string.app_name));
			navigationView.getMenu().getItem( 0 ).setChecked( true );
			mEditButton.setVisibility(View.INVISIBLE);
			f = new HomeFragment();
			tag = "refresh";
			this.mSettingFragment = null;
			this.mHistoryListFragment = null;
			this.mNotificationListFragment = null;
		} else if (itemId == R.id.nav_print) {
			mTitle.setText(getString(R.string.title_print));
			navigationView.getMenu().getItem( 1 ).setChecked( true );
			mEditButton.setVisibility(View.INVISIBLE);
			f = new PrintFragment();
			this.mSettingFragment = null;
			this.mHistoryListFragment = null;
			this.mNotificationListFragment = null;
		} else if (itemId == R.id.nav_shop) {
			navigationView.getMenu().getItem( 2 ).setChecked( true );
			// The shop item opens the resource URL in an external viewer and leaves f null, so the
			// current page stays.
			String url = getString(R.string.url_xyzeshop);
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setData(Uri.parse(url));
			startActivity(i);
		} else if (itemId == R.id.nav_setting) {
			mTitle.setText(getString(R.string.title_settings));
			navigationView.getMenu().getItem( 3 ).setChecked( true );
			mEditButton.setVisibility(View.INVISIBLE);
			f = new SettingFragment();
			this.mSettingFragment = (SettingFragment)f;
			this.mHistoryListFragment = null;
			this.mNotificationListFragment = null;
		} else if (itemId == R.id.nav_notifications) {
			mTitle.setText(getString(R.string.push_notification));
			navigationView.getMenu().getItem( 4).setChecked( true );
			mEditButton.setVisibility(View.VISIBLE);
			f = new NotificationListFragment();
			this.mNotificationListFragment = (NotificationListFragment)f;
			this.mSettingFragment = null;
			this.mHistoryListFragment = null;
		}
        else if (itemId == R.id.nav_history)
        {
			mTitle.setText(getString(R.string.title_history));
			navigationView.getMenu().getItem( 5 ).setChecked( true );
			mEditButton.setVisibility(View.VISIBLE);
			f = new HistoryListFragment();
			this.mHistoryListFragment = (HistoryListFragment)f;
			this.mSettingFragment = null;
			this.mNotificationListFragment = null;
        }
        else if (itemId == R.id.nav_help)
        {
			// Help opens SupportActivity; f stays null, so the container is unchanged.
			startActivity(new Intent(this, SupportActivity.class));
        }
        else if (itemId == R.id.nav_login)
        {
            Intent intent = new Intent(this, LoginActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("Parent", "MainActivity");
            intent.putExtras(bundle);
            startActivityForResult(intent, 3);
        }
        else if (itemId == R.id.nav_logout)
        {
            // Same confirm-then-SignOut flow as the header logout link.
            new XyzDialogBuilder(MainActivity.this).buildConfirmDialog(getString(R.string.log_out),
                    getString(R.string.message_log_out),
                    getString(R.string.ok),
                    getString(R.string.cancel),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            SignOut();
                        }
                    }).show();
        }
        // Reached for every item; for items that set no fragment, transFragment returns without
        // doing anything.
        transFragment(f, tag, false);
	}

	/**
	 * Requests up to 2 banners of each of the two types; each request finishes on its own
	 * listener.
	 */
	private void initialDownloadSoftwareBanners() {
		downloadBanner(2, "CoverBanner");
		downloadBanner(2, "CycleBanner");
	}

	/**
	 * Asks the banner web service for banners of typeName in the device's language and region. On
	 * success, each banner's image is saved to a file and downloaded in the background, and the
	 * list is stored in SoftwareBannerManager by type. Any typeName other than "CycleBanner" is
	 * stored as the cover list.
	 */
	private void downloadBanner(int totalCount, final String typeName) {
		new SoftwareBannerService(this).findBanners(LocaleHelper.getSoftwareBannerTargetLanguage(this), "software",
								LocaleHelper.getSoftwareBannerWebApiRegion(this), totalCount, typeName, new BaseWebApi.ResultListener() {
			@Override
			public void onResult(BaseJsonResponse response) {
				SoftwareBannerList list = (SoftwareBannerList) response;
				// A successful response with zero banners stores nothing here, so the cached list
				// stays unless responseCode is 1 below.
				if (list.succeed() && list.Banners.size() > 0) {
					Log.d(TAG, "banner list size: " + list.Banners.size());

					for (int i = 0 ; i < list.Banners.size() ; i ++) {
						// Each entry of Banners is itself a list, and only its first element is
						// used for the image download.
						SoftwareBanner s = list.Banners.get(i).get(0);
						Log.d(TAG, "index: " + i + " , imageFileUrl:" + s.imageFileUrl +
								"\n imageType: " + s.imageType +
								"\n bannerOrder: " + s.bannerOrder +
								"\n bannerType: " + s.bannerType +
								"\n appType: " + s.appType +
								"\n app: " + s.app +
								"\n targetLang: " + s.targetLang +
								"\n activity: " + s.activity +
								"\n startDatetime: " + s.startDatetime +
								"\n endDatetime: " + s.endDatetime +
								"\n imageGroup: " + s.imageGroup +
								"\n imageLink: " + s.imageLink +
								"\n switchingDuration: " + s.switchingDuration);

						try {
							// An IOException while creating the file skips only that banner's
							// image; the loop and the list storing go on.
							File imageFile = FileHelper.createBannerImageFile(getApplicationContext(), typeName, s.imageFileUrl);

							downloadImageFile(s.imageFileUrl, imageFile);

						} catch (IOException e) {
							// Error occurred while creating the File
						}
					}

					if (typeName.compareTo("CycleBanner") == 0) {
						SoftwareBannerManager.setCycleBannerList(list);
					} else {
						SoftwareBannerManager.setCoverBannerList(list);
					}
				}

				// A responseCode of 1 replaces the cached list for this type with an empty one, so
				// later launches show no banners of that type.
				if (list.responseCode == 1) {
					SoftwareBannerList sList = new SoftwareBannerList();
					sList.Banners = new ArrayList<>();
					if (typeName.compareTo("CycleBanner") == 0) {
						SoftwareBannerManager.setCycleBannerList(sList);
					} else {
						SoftwareBannerManager.setCoverBannerList(sList);
					}
				}
			}
		});
	}

	/**
	 * Downloads imageUrl into imageFile on an AsyncTask; readiness and progress callbacks are
	 * ignored, and a failed download is not reported.
	 */
	public void downloadImageFile(final String imageUrl, File imageFile) {
		DownloadHttpFileAsyncTask task = new DownloadHttpFileAsyncTask(new DownloadHttpFileAsyncTask.OnProgressListener() {
			@Override
			public void onReady(long contentLength) {

			}

			@Override
			public void onUpdate(long percentDone) {

			}

			@Override
			public void onResult(boolean isSuccess) {
				//called when action is completed
				if (isSuccess) {
					Log.d(TAG, "download success : " + "imageUrl: " + imageUrl);
				}
			}
		}, imageFile);
		task.execute(imageUrl);
	}

	// show cover banners
	private void showCoverBanner() {
		Bundle bundle = new Bundle();
 		CoverBannerDialogFragment fragment = new CoverBannerDialogFragment();
		fragment.setArguments(bundle);
		fragment.show(getSupportFragmentManager(), null);
	}

	// Fragment & interface related stuff
// -------------------------------------------------------------------------------

	@Override
	public void onFragmentInteraction(Uri uri) {

	}

	/**
	 * Fires the server logout with a null listener, so its result is never checked, then resets
	 * the drawer right away. Both header links are hidden, login is shown, and logout and
	 * notifications are hidden. Finally the stored token is removed.
	 */
	protected void SignOut(){

		new LoginServiceV4(this).logout(null);

		mLoginNav.setVisibility(View.GONE);
		mLogoutNav.setVisibility(View.GONE);
		navigationView.getMenu().findItem(R.id.nav_logout).setVisible(false);
		navigationView.getMenu().findItem(R.id.nav_login).setVisible(true);
		navigationView.getMenu().findItem( R.id.nav_notifications).setVisible(false);
		mUserName.setText( "" );
		mUserPicture.setImageDrawable(null);
		LoginHelper.removeToken();
		// mSettingFragment is non-null only while the Settings page is showing, which this title
		// check makes sure of before its views are hidden.
		if(mTitle.getText().toString().compareTo(getString(R.string.title_settings)) == 0)
		{
			mSettingFragment.mChangePass.setVisibility(View.GONE);
			mSettingFragment.mPush.setVisibility(View.GONE);
		}
	}

	public void navigationHeader(){

		new LoginServiceV4(this.getApplicationContext()).findProfileByToken(LoginHelper.getToken(), new BaseWebApi.ResultListener() {

			@Override
			public void onResult(BaseJsonResponse result) {
				LoginResultV4 response = (LoginResultV4) result;
				if (response.succeed()) {

					mUserName.setText(response.nickname);
					String profileImage = response.profileImage;
					Member mMemorySaveTmp = new Member();
					mMemorySaveTmp.nickname = response.nickname;
					mMemorySaveTmp.profileImage = response.profileImage;
					LoginHelper.setMember(mMemorySaveTmp, true);

					if(profileImage == null || "".equals(profileImage))
					{
						mUserPicture.setImageResource(R.drawable.icon_user);
					}
					else {
						int i = profileImage.indexOf("https://");
						if (i < 0) profileImage = "https://" + profileImage;
						new DownloadImageTask(profileImage, mUserPicture);
					}
				}
				else if(response.responseCode == 801)
				{
					LoginHelper.removeToken();
					mUserName.setText( "" );
					mUserPicture.setImageDrawable(null);
					mLoginNav.setVisibility(View.GONE);
					mLogoutNav.setVisibility(View.GONE);
					navigationView.getMenu().findItem(R.id.nav_logout).setVisible(false);
					navigationView.getMenu().findItem(R.id.nav_login).setVisible(true);
					navigationView.getMenu().findItem( R.id.nav_notifications ).setVisible(false);
				}
			}
		});
	}

	/**
	 * Both branches hide the two header links; the login and logout menu items and the
	 * notifications item follow the login state.
	 */
	public void checkLogin(){

		if (LoginHelper.isLogin() == false )
		{
			mLogoutNav.setVisibility(View.GONE);
			mLoginNav.setVisibility(View.GONE);
			navigationView.getMenu().findItem(R.id.nav_logout).setVisible(false);
			navigationView.getMenu().findItem(R.id.nav_login).setVisible(true);
			navigationView.getMenu().findItem( R.id.nav_notifications ).setVisible(false);
		}
		else
		{
			mLoginNav.setVisibility(View.GONE);
			mLogoutNav.setVisibility(View.GONE);
			navigationView.getMenu().findItem(R.id.nav_logout).setVisible(true);
			navigationView.getMenu().findItem(R.id.nav_login).setVisible(false);
			navigationView.getMenu().findItem( R.id.nav_notifications ).setVisible(true);
		}
	} 	

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.d(TAG, "requestCode: " + requestCode + ", resultCode: " + resultCode);

		switch (requestCode) {
			case REQ_CODE:
				// onActivityResult runs just before onResume, and onResume's checkLogin then sets
				// both header links back to GONE.
				if(LoginHelper.isLogin()==true) {
					mLoginNav.setVisibility(View.GONE);
					mLogoutNav.setVisibility(View.VISIBLE);

					// As in SignOut, the title check makes sure mSettingFragment is the live
					// Settings page before its views are changed.
					if(mTitle.getText().toString().compareTo(getString(R.string.title_settings)) == 0)
					{
						mSettingFragment.mChangePass.setVisibility(View.VISIBLE);
						mSettingFragment.mPush.setVisibility(View.GONE);
					}
				}
				break;
			case GOHOME:
				if(resultCode == Activity.RESULT_OK)
				{
                    goToNavFragment(R.id.nav_home);
				}
				break;
			case MYDOWONLOAD_GODE:
				if(resultCode == Activity.RESULT_OK)goToNavFragment(R.id.nav_home);
				break;
			case GALLERY_GODE:
				// A cancelled result for this request returns to home and returns early; any other
				// result falls through to break.
				if(resultCode == Activity.RESULT_CANCELED)
				{
					goToNavFragment(R.id.nav_home);
					return;
				}
				break;
            default:
				// Any other request that returns with the dashboard result code
				if(resultCode == DSAHBOADR_GODE) {
                	Log.d("AAA","PPP2");
                    XyzAnalyticsApplication.logEvent("Connect_Help_IP", new Bundle());

                    goToNavFragment(R.id.nav_home);
					PrinterController.saveSharedPreferences((AppCompatActivity) mContext, 0);
				}
				break;
		}
	}

	/**
	 * Fills the token field asynchronously. On failure it only logs, so token keeps its previous
	 * value, which is null on a fresh start. getRegistrationJOSN copies whatever value it holds at
	 * that moment into regID; once a token arrives the push registrations are checked, so they
	 * carry it.
	 */
	public void getFireBaseToken()
	{
		FirebaseInstanceId.getInstance().getInstanceId()
				.addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
					@Override
					public void onComplete(@NonNull Task<InstanceIdResult> task) {
						if (!task.isSuccessful()) {
							Log.w(TAG, "getInstanceId failed", task.getException());
							return;
						}

						// Get new Instance ID token
						token = task.getResult().getToken();
						Log.d(TAG, "Firebase Token received");
						checkPrinterRegistrationPushNotification();
					}
				});
	}

	/**
	 * Builds the subscribe and unsubscribe lists and stores them. It shares the activity's lock
	 * with updateSuccessPrinterRegistration, which the send thread calls. Example: printers A
	 * (connected) and B (disconnected), registrations A (registration true, response true) and C.
	 * A goes to registerAndUpdate, B is skipped, and C is missing from the printers, so it is
	 * marked remove and goes to unregister. Only C is then sent, since A already has a response.
	 */
	public synchronized void checkPrinterRegistrationPushNotification()
	{
		List<XyzPrinter> printerList = PrinterController.getXyzXyzPrinterList();
		List<NotificationRegistration> registrationList = PushNotificationRegistrationManager.getList();

		List<NotificationRegistration> registerAndUpdate = new ArrayList<>();
		List<NotificationRegistration> unregister = new ArrayList<>();

		List<NotificationRegistration> updateList = new ArrayList<>();
		if(printerList.size() > 0)
		{
			for(XyzPrinter currentPrinter : printerList)
			{
				// Disconnected printers get no new or renewed registration, but their existing
				// registration is not unregistered either, because the second loop matches by
				// serial only.
				if(currentPrinter.conntcted == false)
					continue;

				boolean found = false;
				for(NotificationRegistration registration : registrationList)
				{
					if(currentPrinter.serialNumber.compareTo(registration.printer) == 0)
					{
						found = true;

						// A registration marked for removal whose printer is connected again is
						// turned back into a fresh subscription. response is set to false so it
						// will be sent.
						if(registration.remove)
						{
							registration.remove = false;
							registration.response = false;
							registration.registration = true;
							registerAndUpdate.add(registration);
						}
						else {
							if (registration.registration)
								registerAndUpdate.add(registration);
							else
								unregister.add(registration);
						}
						// Only the first registration with a matching serial is looked at.
						break;
					}
				}

				if(found == false )
				{
					NotificationRegistration registration = new NotificationRegistration();
					registration.printerName = currentPrinter.printerName;
					registration.printerModelName = currentPrinter.printerType;
					registration.printer = currentPrinter.serialNumber;
					registration.registration = true;
					registration.response = false;
					registration.remove = false;
					registerAndUpdate.add(registration);
				}
			}

			// Any registration whose serial matches no printer in the list is marked for removal
			// and queued for unsubscribing.
			for(NotificationRegistration registration : registrationList)
			{
				boolean found = false;
				for(XyzPrinter currentPrinter : printerList)
				{
					if(currentPrinter.serialNumber.compareTo(registration.printer) == 0)
					{
						found = true;
						break;
					}

				}
				if(found == false )
				{
					registration.remove = true;
					registration.response = false;
					registration.registration = false;
					unregister.add(registration);
				}
			}
		}
		else // no printer in the list
		{
			// With no printers at all, every stored registration is marked for removal.
			for(NotificationRegistration registration : registrationList)
			{
				registration.remove = true;
				registration.response = false;
				registration.registration = false;
				unregister.add(registration);
			}
		}
		Log.e(TAG, "");
		for(NotificationRegistration registration : registerAndUpdate)
		{
			updateList.add(registration);
		}
		for(NotificationRegistration registration : unregister)
		{
			updateList.add(registration);
		}
		// The combined list is stored whether or not the user is logged in; the network send below
		// happens only when logged in.
		PushNotificationRegistrationManager.updateList(updateList);
		if(LoginHelper.isLogin()) {
			String register = getRegistrationJOSN(registerAndUpdate, 1);
			String unregister2 = getRegistrationJOSN(unregister, 2);
			// An empty string means nothing in that list qualified, so nothing is sent when both
			// are empty.
			if (register.compareTo("") != 0 || unregister2.compareTo("") != 0)
				SendRegistration(register, unregister2);
		}
	}

	/**
	 * Serializes list into a notification request. subscription 1 takes entries with registration
	 * true and response false; 2 takes entries with registration false and response false. printID
	 * and jobID are parallel lists with an empty jobID per printer. If no entry qualifies, it
	 * returns "" instead of JSON.
	 */
	public String getRegistrationJOSN(List<NotificationRegistration> list, int subscription)
	{
		NotificationJsonRequest request = new NotificationJsonRequest();
		request.from = "MobileClient";
		request.projID = "YOUR_FCM_SERVER_KEY";
		request.regID = token;
		request.memberId = LoginHelper.getMemberID();
		request.userName = LoginHelper.getMember() != null ? LoginHelper.getMember().nickname : "";
		request.jobName = "";
		request.subscribe = 4;
		request.subscription = subscription;
		request.pushTitle = "Print %3";
		request.pushMessage = "Hi %1, please remove object and press OK on your printer.";
		request.statusString = new ArrayList<String>();
		request.statusString.add("Complete");
		request.statusString.add("Cancel");
		request.statusString.add("Error");

		request.printID = new ArrayList<String>();
		request.jobID = new ArrayList<String>();

		for(NotificationRegistration registration : list)
		{
			if(subscription == 1 && registration.registration == true && registration.response == false) {
				request.printID.add(registration.printer);
				request.jobID.add("");
			}
			else if(subscription == 2 && registration.registration == false && registration.response == false)
			{
				request.printID.add(registration.printer);
				request.jobID.add("");
			}
		}
		if(request.printID.size() > 0) {
			Gson gson = new Gson();
			return gson.toJson(request);
		}
		return "";
	}

	/**
	 * Runs on a new thread, because socket I/O is not allowed on the main thread. The same client
	 * is connected, written and closed once per non-empty payload, with a 10 ms pause after the
	 * first. Only when both sends succeed are the registrations marked as answered; on an
	 * exception the response flags stay false, so the next check sends them again.
	 */
	public void SendRegistration(final String updateJson, final String unregisterJson) {

		Thread t = new Thread(new Runnable() {
			public void run() {
				TcpClientSocket client = new TcpClientSocket (getString(R.string.push_server_host), Integer.parseInt(getString(R.string.push_server_port)));
				try {
					if (updateJson.compareTo("") != 0) {
						client.connect();
						client.send(updateJson);
						client.close();
						Thread.sleep(10);
					}
					if (unregisterJson.compareTo("") != 0) {
						client.connect();
						client.send(unregisterJson);
						client.close();
					}
					updateSuccessPrinterRegistration();

				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					client.close();
				}
			}
		});
		t.start();
	}
	/**
	 * Called from the send thread after a successful send. Entries marked remove are dropped,
	 * every other entry gets response true, and the registration date is recorded. This covers all
	 * stored entries, not only those in the JSON just sent.
	 */
	public synchronized void updateSuccessPrinterRegistration()
	{
		List<NotificationRegistration>  updateList = PushNotificationRegistrationManager.getList();
		List<NotificationRegistration>  list = new ArrayList<>();
		for (NotificationRegistration registration : updateList) {
			if (!registration.remove) // removed items are dropped from the list
			{
				registration.response = true;
				list.add(registration);
			}
		}
		PushNotificationRegistrationManager.updateList(list);
		PushNotificationRegistrationManager.setRegistrationDate();
	}

	/**
	 * Clears response on every stored entry, so the next check sends them all again: active ones
	 * in the subscribe JSON, inactive ones in the unsubscribe JSON.
	 */
	public void resetPrinterRegistration()
	{
		List<NotificationRegistration>  updateList = PushNotificationRegistrationManager.getList();
		List<NotificationRegistration>  list = new ArrayList<>();
		for (NotificationRegistration registration : updateList) {
			registration.response = false;
			list.add(registration);
		}
		PushNotificationRegistrationManager.updateList(list);
	}

	/**
	 * Handles broadcasts matching ACTION_MAIN. A "some_msg" extra selects an analytics event,
	 * mostly logged under the same name as the message. Only when that extra is absent does
	 * "go_folder" switch pages: "1" opens print and "0" opens home.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive( Context context, Intent intent ) {
			String msg = intent.getStringExtra( "some_msg" );
			String step = intent.getStringExtra("go_folder");
			if ( msg != null) {
				Log.i("InchooTutorial", msg);
				if (msg.equals("I will be sent!") == true)
				{
					// This message saves the printer preferences with 0 instead of logging an
					// event.
					PrinterController.saveSharedPreferences((AppCompatActivity) mContext, 0);
				}
				else if(msg.equals("Slicing_start") == true)
				{
					Bundle bundle = new Bundle();
					// The slicing and print messages read the current printer's type, so
					// PrinterController must hold a current printer when they arrive.
					bundle.putString("printer_type", PrinterController.getXyzPrinter().printerType);

					XyzAnalyticsApplication.logEvent("Slicing_start", bundle);

				}
				else if (msg.equals("Slicing_finish") == true)
				{
					Bundle bundle = new Bundle();
					bundle.putString("printer_type", PrinterController.getXyzPrinter().printerType);

					XyzAnalyticsApplication.logEvent("Slicing_finish", bundle);
				}
				else if (msg.equals("Send_STL_print_pass") == true)
				{
					Bundle bundle = new Bundle();
					bundle.putString("printer_type", PrinterController.getXyzPrinter().printerType);
					XyzAnalyticsApplication.logEvent("Send_STL_print_pass", bundle);
					// The bundle is reused, and the same key is written again with the same value
					// before "Print_start" is logged, so both events carry the printer type.
					bundle.putString("printer_type", PrinterController.getXyzPrinter().printerType);
					XyzAnalyticsApplication.logEvent("Print_start", bundle);
				}
				else if (msg.equals("Send_3CP_print_pass") == true)
				{
					Bundle bundle = new Bundle();
					bundle.putString("printer_type", PrinterController.getXyzPrinter().printerType);
					XyzAnalyticsApplication.logEvent("Send_3CP_print_pass", bundle);
					bundle.putString("printer_type", PrinterController.getXyzPrinter().printerType);
					XyzAnalyticsApplication.logEvent("Print_start", bundle);
				}
				else if (msg.equals("Send_3W_print_pass") == true)
				{
					Bundle bundle = new Bundle();
					bundle.putString("printer_type", PrinterController.getXyzPrinter().printerType);
					XyzAnalyticsApplication.logEvent("Send_3W_print_pass", bundle);
					bundle.putString("printer_type", PrinterController.getXyzPrinter().printerType);
					XyzAnalyticsApplication.logEvent("Print_start", bundle);
				}
				else if (msg.equals("Print_cancel") == true)
				{
					XyzAnalyticsApplication.logEvent("Print_cancel", new Bundle());
				}
				else if (msg.equals("Print_error_cancel") == true)
				{
					XyzAnalyticsApplication.logEvent("Print_error_cancel", new Bundle());
				}
				else if (msg.equals("Connect_Help_home") == true) {
					XyzAnalyticsApplication.logEvent("Connect_Help_home", new Bundle());
				}
				else if (msg.equals("Connect_Help_printer_list") == true) {
					XyzAnalyticsApplication.logEvent("Connect_Help_printer_list", new Bundle());
				}
				else if (msg.equals("Connect_Help_IP") == true) {
					XyzAnalyticsApplication.logEvent("Connect_Help_IP", new Bundle());
				}
				else if (msg.equals("Help_01") == true) {
					XyzAnalyticsApplication.logEvent("Help_01", new Bundle());
				}
				else if (msg.equals("Help_02") == true) {
					XyzAnalyticsApplication.logEvent("Help_02", new Bundle());
				}
				else if (msg.equals("Help_03") == true) {
					XyzAnalyticsApplication.logEvent("Help_03", new Bundle());
				}
				else if (msg.equals("Help_04") == true) {
					XyzAnalyticsApplication.logEvent("Help_04", new Bundle());
				}
				else if (msg.equals("Help_05") == true) {
					XyzAnalyticsApplication.logEvent("Help_05", new Bundle());
				}
				else if (msg.equals("Help_06") == true) {
					XyzAnalyticsApplication.logEvent("Help_06", new Bundle());
				}
				else if (msg.equals("APmode_access") == true) {
					XyzAnalyticsApplication.logEvent("APmode_access", new Bundle());
				}
				else if (msg.equals("APmode_setup_start") == true) {
					XyzAnalyticsApplication.logEvent("APmode_setup_start", new Bundle());
				}
				else if (msg.equals("APmode_setup_complete") == true) {
					XyzAnalyticsApplication.logEvent("APmode_setup_complete", new Bundle());
				}
				else if (msg.equals("APmode_AP_connect_fail") == true) {
					XyzAnalyticsApplication.logEvent("APmode_AP_connect_fail", new Bundle());
				}
				else if (msg.equals("APmode_network_or_password_fail") == true) {
					XyzAnalyticsApplication.logEvent("APmode_network_or_password_fail", new Bundle());
				}
				else if (msg.equals("APmode_printer_error") == true) {
					XyzAnalyticsApplication.logEvent("APmode_printer_error", new Bundle());
				}
			}
			else if ("1".equals(step))
				goToNavFragment(R.id.nav_print);
			else if ("0".equals(step))
				goToNavFragment(R.id.nav_home);
		}
	};
}
