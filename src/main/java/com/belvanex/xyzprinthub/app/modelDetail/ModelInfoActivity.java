/*
 * Shows one gallery model's details, fetched by the model ID passed in the launching intent, and
 * lets the user collect, share and download it. onCreate checks the network and starts
 * initInfoTask, whose callback fills the header, the image carousel, the keyword tags and the two
 * tabs, records a history entry, then enables the collection menu item. Menu clicks only change
 * the local flag isCollected and the count shown on screen. onDestroy sends the final state to the
 * server. Downloads go through a confirm dialog and then DownloadManager, and are followed by a
 * thumbnail download.
 */
package com.belvanex.xyzprinthub.app.modelDetail;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.azoft.carousellayoutmanager.CarouselLayoutManager;
import com.azoft.carousellayoutmanager.CarouselZoomPostLayoutListener;
import com.azoft.carousellayoutmanager.CenterScrollListener;
import com.belvanex.xyzprinthub.R;
import com.belvanex.xyzprinthub.app.BaseModelInfo;
import com.belvanex.xyzprinthub.app.MainActivity;
import com.belvanex.xyzprinthub.app.dashboard.SliceAnd3DViewerActivity;
import com.belvanex.xyzprinthub.app.modelDetail.modelDetailFragments.ModelDetailTagsAdapter;
import com.belvanex.xyzprinthub.app.modelDetail.modelDetailFragments.ModelInfoDetail;
import com.belvanex.xyzprinthub.app.modelDetail.modelDetailFragments.ModelInfoModel;
import com.belvanex.xyzprinthub.app.modelDetail.modelDetailFragments.ModelListTags;
import com.belvanex.xyzprinthub.app.modelDetail.modelDetailFragments.PrintFile;
import com.belvanex.xyzprinthub.app.modelDetail.modelDetailFragments.PrintFileAdapter;
import com.belvanex.xyzprinthub.control.dialog.XyzDialogBuilder;
import com.belvanex.xyzprinthub.storage.HistoryRecordsManager;
import com.belvanex.xyzprinthub.storage.LoginHelper;
import com.belvanex.xyzprinthub.unit.Configs;
import com.belvanex.xyzprinthub.unit.FileHelper;
import com.belvanex.xyzprinthub.unit.LocaleHelper;
import com.belvanex.xyzprinthub.webapi.BaseWebApi;
import com.belvanex.xyzprinthub.webapi.DownloadManager;
import com.belvanex.xyzprinthub.webapi.download.DownloadHttpFileAsyncTask;
import com.belvanex.xyzprinthub.webapi.json.BaseJsonResponse;
import com.belvanex.xyzprinthub.webapi.json.collection.CollectFolderResult;
import com.belvanex.xyzprinthub.webapi.json.collection.MemberCollection;
import com.belvanex.xyzprinthub.webapi.json.gallery.ColourFile;
import com.belvanex.xyzprinthub.webapi.json.gallery.Dot3wFile;
import com.belvanex.xyzprinthub.webapi.json.gallery.GalleryModelDetail;
import com.belvanex.xyzprinthub.webapi.json.gallery.GalleryModelDetailResult;
import com.belvanex.xyzprinthub.webapi.json.gallery.Keyword;
import com.belvanex.xyzprinthub.webapi.json.gallery.Stl;
import com.belvanex.xyzprinthub.webapi.webservice.GalleryCollectService;
import com.belvanex.xyzprinthub.webapi.webservice.GalleryService;

import java.io.File;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ModelInfoActivity extends BaseModelInfo implements CarouselRecyclerAdapter.MyClickListener {
    /**
     * Intent extra key under which the caller passes the model ID that this screen loads.
     */
    public static final String INPUT_MODEL_ID = "xyz-model-id";
    /**
     * Model ID read from the launching intent; every web call, download path and share URL uses
     * it.
     */
    private String mModelId;
    /**
     * Starts as the logged-in member ID. initCarouselImage overwrites it with the last three
     * characters of the model owner's ID, which image URLs need.
     */
    private String mMemberId;
    private TextView mDesignerName;
    private TextView mModelName;
    private TextView mCreationDate;
    private TextView mViewedTimes;
    private TextView mAverageRating;
    private TextView mCollection;
    private ImageView mDownloadFile;
    private TabLayout mTablayout;
    private ViewPager mFragmentViewPager;
    private ViewPageAdapter viewPageAdapter;
    private LinearLayout mLoadProgress;
    private Button retry;
    private List<ModelListTags> mModelListTags;
    private RecyclerView recyclerViewModelTags;
    private RecyclerView.Adapter adapter;
    private ProgressDialog mProgressDialog;
    /**
     * Collection count from the server, set by inputResult; initCollectTask resets the displayed
     * count back to it.
     */
    private int collectionCount;
    /**
     * Working copy of collectionCount that the menu handler raises or lowers by one for each
     * collect or uncollect tap, so the screen shows the change before onDestroy sends it.
     */
    private int mTempCollectedCount;
    private DownloadManager mDownloadManager;
    private String url;
    private List<String> imageUrlList = new ArrayList<>();
    /**
     * Whether the current member has collected the model. It starts from the server's
     * collectionstatus and the collection menu item flips it. onDestroy reads it to decide between
     * adding and deleting the model from the collection.
     */
    private boolean isCollected = false;
    /**
     * Gate for the collection menu item, read in onPrepareOptionsMenu. It is true only after a
     * successful detail load, so the user can't toggle before isCollected holds the server value.
     */
    private Boolean enableCollection = false;
    /**
     * Last detail response, whether it succeeded or not. Sharing checks it for null, so sharing is
     * skipped until the first response arrives.
     */
    private GalleryModelDetailResult mGalleryModelDetailResult;
    private final String TAG = ModelInfoActivity.class.getSimpleName();


    /**
     * Looks up the views and wires the retry and download buttons. The initial load is started
     * only if the network check passes; otherwise the retry button runs the same steps later.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_model_info);
        noWifi();
        mModelId = getIntent().getStringExtra(INPUT_MODEL_ID);
        mMemberId = LoginHelper.getMemberID();
        initToolBar("");
        setTitle(getResources().getString(R.string.model_information));
        mDesignerName = (TextView) findViewById(R.id.designerName);
        mModelName = (TextView) findViewById(R.id.modelName);
        mCreationDate = (TextView) findViewById(R.id.createdDate);
        mDownloadFile = (ImageView) findViewById(R.id.model_info_download);
        mViewedTimes = (TextView) findViewById(R.id.modelViewInfoValue);
        mAverageRating = (TextView) findViewById(R.id.modelRatingInfoValue);
        mCollection = (TextView) findViewById(R.id.modelCollectionInfoValue);
        mLoadProgress = (LinearLayout) findViewById(R.id.reloadProgressBar);
        retry = (Button) findViewById(R.id.retryButton);
        retry.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Same steps as the initial load: show the progress layout, disable the collection
                // item and refresh the menu so it shows disabled, then request the details again.
                if (checkNetworkState()) {
                    mLoadProgress.setVisibility(View.VISIBLE);
                    enableCollection = false;
                    invalidateOptionsMenu();
                    initInfoTask();
                    initCollectTask();
                }
            }
        });
        mDownloadFile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDownloadDialog();
            }
        });

        // Without a network connection no request is sent here, and the screen waits for the retry
        // button.
        if (checkNetworkState()) {
            mLoadProgress.setVisibility(View.VISIBLE);
            enableCollection = false;
            invalidateOptionsMenu();
            initInfoTask();
            initCollectTask();
        }
    }

    /**
     * Replaces the action bar title with a centered white TextView. Setting DISPLAY_SHOW_CUSTOM as
     * the only display option hides the default title and shows only the custom view.
     */
    public void setTitle(String title) {
        TextView titleTV = new TextView(this);
        titleTV.setText(title);
        titleTV.setTypeface(null, Typeface.NORMAL);
        titleTV.setTextSize(20);
        titleTV.setTextColor(getResources().getColor(R.color.white));
        titleTV.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        titleTV.setGravity(Gravity.CENTER_HORIZONTAL);
        titleTV.setWidth(1700);
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(titleTV);
    }


    /**
     * Sends the collection choice made on this screen to the server once the activity is
     * destroyed. Both branches first fetch the member's collection folders and use the first one,
     * so they rely on memberCollectionList having at least one entry whenever the call succeeds.
     * After the server call returns, each branch resets the displayed count.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Without a successful detail load isCollected does not hold the server value, so nothing
        // is sent.
        if (!enableCollection) {
            return;
        }
        final GalleryCollectService galleryService = new GalleryCollectService(this);
        /* Collection feature */
        if (!isCollected) {
            // Not collected: the model is deleted from the member's collection, keyed by member ID
            // and model ID.
            galleryService.getMemberCollectionID(LoginHelper.getMemberID(), new BaseWebApi.ResultListener() {
                @Override
                public void onResult(BaseJsonResponse data) {
                    CollectFolderResult collectFolderResult = (CollectFolderResult) data;
                    if (collectFolderResult.succeed()) {
                        MemberCollection memberCollection = new MemberCollection();
                        memberCollection.setModelId(mModelId);
                        memberCollection.memberId = LoginHelper.getMemberID();
                        memberCollection.collectionId = collectFolderResult.memberCollectionList.get(0).collectionId;
                        galleryService.deleteCollectionModel(memberCollection.memberId, mModelId, new BaseWebApi.ResultListener() {
                            @Override
                            public void onResult(BaseJsonResponse data) {
                                initCollectTask();
                            }
                        });
                    }
                }
            });
        } else {
            // Collected: a MemberCollection for this model, in the first folder, is added on the
            // server.
            galleryService.getMemberCollectionID(LoginHelper.getMemberID(), new BaseWebApi.ResultListener() {
                @Override
                public void onResult(BaseJsonResponse data) {
                    CollectFolderResult collectFolderResult = (CollectFolderResult) data;
                    if (collectFolderResult.succeed()) {
                        MemberCollection memberCollection = new MemberCollection();
                        memberCollection.setModelId(mModelId);
                        memberCollection.memberId = LoginHelper.getMemberID();
                        memberCollection.collectionId = collectFolderResult.memberCollectionList.get(0).collectionId;
                        galleryService.addCollectionModel(memberCollection, new BaseWebApi.ResultListener() {
                            @Override
                            public void onResult(BaseJsonResponse data) {
                                initCollectTask();
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Disable collection menu button until data is ready
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Called again after every invalidateOptionsMenu(), so the item follows enableCollection:
        // disabled while loading or after a failed load, enabled after a successful one.
        MenuItem collectionItem = menu.findItem(R.id.model_collection);
        if (enableCollection) {
            collectionItem.setEnabled(true);
        } else {
            collectionItem.setEnabled(false);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Initialize the contents of the Activity's standard options menu
     *
     * @param menu
     * @return true for the menu to be displayed; if you return false it will not be shown.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The collection menu is inflated into the toolbar, and the collection item is then looked
        // up in the activity's menu.
        super.onCreateOptionsMenu(menu);
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mToolbar.inflateMenu(R.menu.collection_menu);
        final MenuItem menuItem = menu.findItem(R.id.model_collection);
        // Flips isCollected on each tap. Returning false lets the click go on to
        // onOptionsItemSelected, which then sees the flipped value and updates the count and icon
        // to match.
        menuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (!isCollected) {
                    isCollected = true;
                } else {
                    isCollected = false;
                }
                return false;
            }
        });
        // The starting icon reflects isCollected: outlined when not collected, the "_s" variant
        // when collected.
        if (!isCollected) {
            menuItem.setIcon(getResources().getDrawable(R.drawable.icon_my_collection));
        } else {
            menuItem.setIcon(getResources().getDrawable(R.drawable.icon_my_collection_s));
        }

        return true;
    }

    /**
     * This function is used for menu item
     *
     * @param item is used for checking selected menu item
     * @return boolean value
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Collection: because the click listener has already flipped isCollected, a tap that
        // uncollects lowers the count and one that collects raises it. For example, with a count
        // of 5 a collect tap shows 6, and tapping again shows 5.
        int id = item.getItemId();
        if (id == R.id.model_collection) {
            if (!isCollected) {
                mCollection.setText(String.valueOf(--mTempCollectedCount));
                item.setIcon(R.drawable.icon_my_collection);
            } else {
                mCollection.setText(String.valueOf(++mTempCollectedCount));
                item.setIcon(R.drawable.icon_my_collection_s);
            }
        }
        // Share builds a plain-text ACTION_SEND intent with the model name as the subject and the
        // gallery share URL for this model as the text. It does nothing until detail data has
        // arrived.
        if (id == R.id.model_share) {
            Bundle bundle = new Bundle();
            bundle.putString("model_id", mModelId);
            if (mGalleryModelDetailResult != null) {
                String shareUrl = LocaleHelper.get3DGalleryShareUrlWithGATag(this.getString(R.string.url_belvanex_3dgallery), mModelId, this.getString(R.string.share_device));
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, mGalleryModelDetailResult.model.modelName);
                sendIntent.putExtra(Intent.EXTRA_TEXT, shareUrl);
                startActivity(Intent.createChooser(sendIntent, getString(R.string.share)));
            }
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Asks the gallery service for this model's details in the current web API language. On
     * success it fills every section in order, adds a history entry, hides the progress layout and
     * enables collecting. On failure it shows the no-network state and keeps collecting disabled.
     */
    private void initInfoTask() {
        GalleryService galleryService = new GalleryService(this);
        galleryService.findModelById(LoginHelper.getMemberID(), mModelId, LocaleHelper.getWebApiV2Language(), new BaseWebApi.ResultListener() {
            @Override
            public void onResult(BaseJsonResponse data) {
                mGalleryModelDetailResult = (GalleryModelDetailResult) data;
                if (mGalleryModelDetailResult.succeed()) {
                    inputResult(mGalleryModelDetailResult.model);
                    initCarouselImage(mGalleryModelDetailResult.model);
                    initModelTags(mGalleryModelDetailResult.model);
                    initTabs(mGalleryModelDetailResult.model);
                    addToHistory(mGalleryModelDetailResult);
                    mLoadProgress.setVisibility(View.GONE);
                    enableCollection = true;
                    invalidateOptionsMenu();
                } else {
                    noWifi();
                    enableCollection = false;
                    invalidateOptionsMenu();
                }

            }
        });
    }

    /**
     * @param model which contains model tag information
     */
    private void initModelTags(GalleryModelDetail model) {
        // Without an application context the tags are not built, and the tag list stays empty.
        if (getApplicationContext() == null) {
            return;
        }
        recyclerViewModelTags = (RecyclerView) findViewById(R.id.modelTag);
        recyclerViewModelTags.setHasFixedSize(true);
        // Builds a horizontal list with one tag per keyword name. The for-each loop requires
        // model.keywords to be non-null.
        LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false);
        recyclerViewModelTags.setLayoutManager(mLinearLayoutManager);
        mModelListTags = new ArrayList<>();
        for (Keyword keyword : model.keywords) {
            ModelListTags mModelList = new ModelListTags(keyword.name);
            mModelListTags.add(mModelList);
        }
        adapter = new ModelDetailTagsAdapter(mModelListTags, this, recyclerViewModelTags.getLayoutManager());
        recyclerViewModelTags.setAdapter(adapter);
    }

    /**
     * initial web api data
     *
     * @param model is content of this method
     */
    private void inputResult(GalleryModelDetail model) {
        // Fills the header text views from the model. A null model leaves the screen as it is.
        String temp;
        if (model == null) return;
        temp = model.createdTime;
        // The server time is parsed with US month names and reformatted as yyyy/MM/dd. If parsing
        // fails, creationDateTime stays null and the date view is set to empty text.
        SimpleDateFormat sdf = new SimpleDateFormat("MMM dd, yyyy HH:mm:ss", Locale.US);
        Date date = null;
        String creationDateTime = null;
        try {
            date = sdf.parse(temp);
            SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy/MM/dd");
            creationDateTime = sdfDate.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        mDesignerName.setText(model.authorName);
        mModelName.setText(model.modelName);
        mCreationDate.setText(creationDateTime);
        // The view count goes through showCountHandler, so large counts are shortened.
        mViewedTimes.setText(showCountHandler(model.viewedTimes));
        mAverageRating.setText("" + model.averageRating);
        collectionCount = model.collectionCount;
        // A collectionstatus of exactly 1 means collected; any other value means not collected.
        // initCollectTask then shows the server count.
        isCollected = model.collectionstatus == 1 ? true : false;
        initCollectTask();
    }

    /**
     * Shows the server count as a non-negative number and resets the working count to the server
     * value. Any local collect or uncollect taps made since then are no longer reflected on
     * screen.
     */
    private void initCollectTask() {
        mCollection.setText(String.valueOf(Math.abs(collectionCount)));
        mTempCollectedCount = collectionCount;
    }

    /**
     * Convert the number more presentable to user
     *
     * @param num
     * @return
     */
    private String showCountHandler(int num) {
        // Counts of 10000 or more become whole thousands with a "K" suffix, using integer
        // division: 12345 / 1000 = 12, so it shows "12K". Smaller counts get grouping separators,
        // so 9999 shows "9,999".
        DecimalFormat df = new DecimalFormat("#,###,###");
        return num >= 10000 ? num / 1000 + "K" : "" + df.format(num);

    }

    /**
     * Loads the current member's history and adds this model to it. The first thumbnail's small
     * file name is used as the image, or null if the model has no thumbnails.
     */
    public void addToHistory(GalleryModelDetailResult result) {
        HistoryRecordsManager.load(LoginHelper.getMemberID(), this);
        HistoryRecordsManager.addRecord(result.model.modelId, result.model.modelName, result.model.memberId,
                result.model.thumbnails.size() > 0 ? result.model.thumbnails.get(0).smallSizeFileName : null,
                result.model.averageRating, result.model.viewedTimes,
                result.model.collectionCount, result.model.authorName, result.model.collectionstatus);

    }


    private void initTabs(GalleryModelDetail model) {
        // Set up the tabs
        mTablayout = (TabLayout) findViewById(R.id.modelTabLayout);
        mFragmentViewPager = (ViewPager) findViewById(R.id.modelInfoFragmentPager);
        // Keeps up to three pages on each side alive. With the two tabs here, both fragments stay
        // in memory while the user switches between them.
        mFragmentViewPager.setOffscreenPageLimit(3);
        viewPageAdapter = new ViewPageAdapter(getSupportFragmentManager());
        // The first tab, Detail, gets the whole model; the second tab, Model, gets a list of print
        // files built below.
        viewPageAdapter.addFragment(new ModelInfoDetail().setArguments(model), getString(R.string.detail));

        List<PrintFile> printFileList = new ArrayList<>();
        // STL and colour files are always listed and carry the category and model IDs, which the
        // 3D viewer needs.
        if (model.stlFiles != null) {
            for (Stl stl : model.stlFiles) {
                printFileList.add(new PrintFile(stl, model.category.id, model.modelId));
            }
        }
        // Full-package .3w files are left out. Each remaining .3w file is marked downloadable when
        // the model is free (price <= 0), or when it is both purchased and ready to download. For
        // example, price 10 with isPurchased 1 and isReadyDownload 0 gives false.
        if (model.dot3wFiles != null) {
            for (Dot3wFile dot3wFile : model.dot3wFiles) {
                if (dot3wFile.isFullPackage == 1) {
                    //ignore full package files
                } else {
                    if (model.price <= 0 || (dot3wFile.isPurchased != 0 && dot3wFile.isReadyDownload != 0))
                        printFileList.add(new PrintFile(dot3wFile, true));
                    else
                        printFileList.add(new PrintFile(dot3wFile, false));
                }
            }
        }
        if (model.colourFiles != null) {
            for (ColourFile colourFile : model.colourFiles) {
                printFileList.add(new PrintFile(colourFile, model.category.id, model.modelId));
            }
        }

        // The adapter's download callback also fetches the thumbnail into the model folder. Its
        // click callback opens the 3D viewer on the file's local path, built from the model ID and
        // the display name.
        viewPageAdapter.addFragment(new ModelInfoModel()
                        .setArguments(new PrintFileAdapter(this, model.memberId, printFileList,
                                        new PrintFileAdapter.OnDownloadListener() {
                                            @Override
                                            public void onDownload() {
                                                downloadModelThumbnail();
                                            }

                                            @Override
                                            public void onClick(PrintFile item) {
                                                //open the 3D viewer
                                                Intent intent = new Intent(ModelInfoActivity.this, SliceAnd3DViewerActivity.class);
                                                Bundle bundle = new Bundle();
                                                intent.putExtra("Stl_File_Name", item.displayName);
                                                intent.putExtra("Stl_File_AbsolutePath", FileHelper.getGalleryModelAbsolutePath(item.modelID, item.displayName));
                                                intent.putExtra("Stl_File_CategoryID", String.valueOf(item.categoryID));
                                                intent.putExtra("Stl_File_ModelID", item.modelID);
                                                intent.putExtras(bundle);
                                                // Request code 15 identifies the viewer launch, but
                                                // onActivityResult checks only the result code.
                                                startActivityForResult(intent, 15);
                                            }
                                        }
                                )
                        ),
                getString(R.string.model));

        // The adapter gets both pages before it is attached, then the tab strip is linked to the
        // pager so there is one tab per page.
        mFragmentViewPager.setAdapter(viewPageAdapter);
        mTablayout.setupWithViewPager(mFragmentViewPager);
    }

    /**
     * Builds one large-image URL per thumbnail and shows them in a horizontal carousel that
     * centers on scroll and zooms the centered item. Taps come back to onItemClick.
     */
    public void initCarouselImage(GalleryModelDetail model) {
        for (int i = 0; i < model.thumbnails.size(); i++) {
            // Takes the last three characters of the model owner's ID, so model.memberId must have
            // at least three characters. The value is the same on every pass.
            mMemberId = model.memberId.substring(model.memberId.length() - 3);
            url = Configs.generateImageUrl(this, mMemberId, model.thumbnails.get(i).largeSizeFileName);
            // URLs are appended to the field's list, which also feeds onItemClick and
            // downloadModelThumbnail.
            imageUrlList.add(url);
        }
        CarouselRecyclerAdapter adapter = new CarouselRecyclerAdapter(imageUrlList);
        CarouselLayoutManager layoutManager = new CarouselLayoutManager(CarouselLayoutManager.HORIZONTAL);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycleView);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.addOnScrollListener(new CenterScrollListener());
        layoutManager.setPostLayoutListener(new CarouselZoomPostLayoutListener());
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(this);


    }

    /**
     * Opens the full-screen preview with every carousel URL, starting at the tapped position. The
     * cast works because imageUrlList is created as an ArrayList.
     */
    @Override
    public void onItemClick(int position, View v) {
        Intent intent = new Intent(v.getContext(), ThumbnailPreview.class);
        intent.putStringArrayListExtra("thumbnail_url", (ArrayList<String>) imageUrlList);
        intent.putExtra("thumbnail_position", position);
        v.getContext().startActivity(intent);
    }

    /**
     * Asks for confirmation first. On OK it creates the model's download folder and then starts
     * the download of all files, so the folder exists before the files are unpacked into it.
     */
    public void onDownloadDialog() {
        new XyzDialogBuilder(this).
                buildConfirmDialog(
                        getString(R.string.download),
                        getString(R.string.download_all_files),
                        getString(R.string.ok),
                        getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                //create gallery model download folder
                                FileHelper.createGalleryDownloadFolder(mModelId);

                                //start download all the files in this model
                                downloadAllFile();
                            }
                        }
                ).show();
    }


    /**
     * Shows a loading dialog and has DownloadManager fetch every file of the model as one archive.
     * The ready and progress callbacks are left empty, so the dialog only shows that work is going
     * on.
     */
    synchronized private void downloadAllFile() {
        createProgressDialog();
        mDownloadManager = new DownloadManager(this);
        mDownloadManager.downloadGalleryAllFiles(mModelId, new DownloadManager.ResultListener() {
            @Override
            public void onReady(long contentLength) {

            }

            @Override
            public void onUpdate(long newUpdatedBytesSize) {

            }

            @Override
            public void onResult(boolean isSuccess) {
                Log.d("download","download all model :" + (isSuccess?", succeed":",fail"));
                // The dialog is dismissed inside a try block so that any exception from dismiss is
                // swallowed, and the unzip and toast below still run.
                if( mProgressDialog != null) {
                    try {
                        if (mProgressDialog.isShowing()) {
                            mProgressDialog.dismiss();
                        }
                    } catch (Exception e) {

                    }
                }
                // On success the archive in the cache directory is unpacked into the model folder,
                // then deleted so it does not stay in the cache. The first thumbnail is then saved
                // alongside the files.
                if (isSuccess) {
                    //file is stored as cacheDir/modelId.zip, unzip it to the modelId folder
                    File zipFile = new File(ModelInfoActivity.this.getCacheDir(), mModelId + ".zip");
                    FileHelper.unZip(zipFile.getAbsolutePath(), FileHelper.getGalleryModelAbsoluteFolderPath(mModelId));
                    zipFile.delete();
                    downloadModelThumbnail();
                    Toast.makeText(ModelInfoActivity.this, getResources().getString(R.string.success), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(ModelInfoActivity.this, "Fail", Toast.LENGTH_LONG).show();
                }

            }
        });
    }

    private void createProgressDialog() {
        mProgressDialog = new XyzDialogBuilder(this).
                buildLoadingProgressDialog();
        mProgressDialog.show();
    }


    //DownloadThumbnailImage
    private void downloadModelThumbnail() {
        //download the first thumbnail image into the model folder
        if (imageUrlList.size() > 0) {
            // The image is saved as <modelId>.jpg. The file name is appended directly to the
            // folder path string returned by FileHelper.
            String thumbnailImageFileName = mModelId + ".jpg";
            File imageFile = new File(
                    FileHelper.getGalleryModelAbsoluteFolderPath(mModelId) + thumbnailImageFileName);
            downloadImageFile(imageUrlList.get(0), imageFile);
        }
    }

    //DownloadThumbnailImage
    public void downloadImageFile(String url, File filePath) {
        // Starts an asynchronous HTTP download of url into filePath. Every listener callback is
        // empty, so neither success nor failure is reported.
        new DownloadHttpFileAsyncTask(new DownloadHttpFileAsyncTask.OnProgressListener() {
            @Override
            public void onReady(long contentLength) {

            }

            @Override
            public void onUpdate(long newUpdatedBytesSize) {

            }

            @Override
            public void onResult(boolean isSuccess) {

            }
        }, filePath).execute(url);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "requestCode: " + requestCode + ", resultCode: " + resultCode);
        // Any RESULT_OK, from any request, opens MainActivity with the flag that asks it to show
        // the dashboard fragment.
        if (resultCode == Activity.RESULT_OK) {
            Intent dashboard = new Intent(this, MainActivity.class);
            dashboard.putExtra("OPEN_DASHBOARD_FRAGMENT", true);
            startActivity(dashboard);
        }
    }

    /**
     * Returns the given list, or an empty list in place of null, so callers can loop over it
     * without a null check.
     */
    public static <T> List<T> safeClient(List<T> other) {
        return other == null ? Collections.<T>emptyList() : other;
    }

}
