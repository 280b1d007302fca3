/*
 * Shows one DIY cloud package full screen and lets the user buy, download and mark it installed.
 * Data arrives either directly through show(PackageList) or by id, where loadData fetches it
 * through PackageInfoDiyApi and the success callback re-enters show(PackageList). initData then
 * fills the views, checks the local package table and picks the download or price control. A click
 * on either control runs download(), which buys unpaid packages first and then hands a packaget to
 * DownLoadUtil, whose progress callbacks drive the bar and end in downSuccess. The from value, -1
 * unless set, decides which broadcasts go out and whether the host activity is finished.
 */
package com.evneren.gugu.cloud.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.evneren.gugu.R;
import com.evneren.gugu.api.cloud.BuyCloudPackageApi;
import com.evneren.gugu.api.cloud.CloudPackageDownloadsApi;
import com.evneren.gugu.api.cloud.PackageInfoDiyApi;
import com.evneren.gugu.create.game.CreateUtils;
import com.evneren.gugu.db.DBManage;
import com.evneren.gugu.json2model.cloud.JMBuyCloudData;
import com.evneren.gugu.json2model.cloud.PackageList;
import com.evneren.gugu.model.packaget;
import com.evneren.gugu.model.user;
import com.evneren.gugu.utils.ContextUtils;
import com.evneren.gugu.utils.DownLoadUtil;
import com.evneren.gugu.utils.ReceiverUtils;
import com.evneren.gugu.utils.ScreenUtil;
import com.evneren.gugu.utils.Settings;
import com.evneren.gugu.utils.TPUtil;
import com.evneren.gugu.utils.overlay.BaseDialog;

import java.util.List;

public class CloudDIYDetailDialog extends BaseDialog implements View.OnClickListener, DownLoadUtil.DownLoadUtilCallBack, BuyCloudPackageApi.IBuyCloudPackageApiCallBack, PackageInfoDiyApi.IPackageInfoDiyApiCallBack {

    private Resources resources;
    private SimpleDraweeView thumb;
    private TextView name;
    private TextView description;
    private WebView webview;
    private TextView title;
    private TextView downCount;
    private TextView mTextDownload;
    private TextView mPrice;
    /**
     * Package being shown; its has_buy and fromDB flags are changed in place as buying and
     * downloading go on, and download() reads them to pick the next step.
     */
    private PackageList data;
    private ProgressBar mProgressBar;
    private DownLoadUtil mDownLoadUtil;
    /**
     * Download count as the server string; it must parse as a decimal integer, since initData and
     * the 100% progress step both pass it to Integer.parseInt.
     */
    private String downloads;
    /**
     * Set once a download starts and never cleared; back() reads it to decide whether to
     * broadcast.
     */
    private boolean isDown;
    /**
     * Id used both to fetch details and for the download-count call after a purchase; download()
     * overwrites it from the shown package.
     */
    private String packageId;
    private PackageInfoDiyApi packageInfoDiyApi;
    /**
     * Entry point, one of the FROM_ constants or -1 when opened without one; only -1 lets the 12,
     * 13 and 15 broadcasts go out.
     */
    private int from = -1;
    private Activity activity;

    public static final int FROM_HOME_BANNER = 1;
    public static final int FROM_CLOUD_ACTIVITY = 2;

    public CloudDIYDetailDialog(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        View mView = View.inflate(getContext(), R.layout.activity_shop_element_datail, null);
        setContentView(mView);
        resources = getContext().getResources();
        setWidthAndHeight(ScreenUtil.getWidthPixels(), ScreenUtil.getHeightPixels() - ScreenUtil.getStateBarHeight(resources));
        thumb = (SimpleDraweeView) mView.findViewById(R.id.thumb);
        name = (TextView) mView.findViewById(R.id.name);
        description = (TextView) mView.findViewById(R.id.description);
        webview = (WebView) mView.findViewById(R.id.webview);
        title = (TextView) mView.findViewById(R.id.title);
        downCount = (TextView) mView.findViewById(R.id.download_count);
        // These three are looked up on the dialog rather than on mView; both resolve inside the
        // content view set just above.
        mTextDownload = (TextView) findViewById(R.id.textViewState);
        mPrice = (TextView) findViewById(R.id.price);
        mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
        findViewById(R.id.back).setOnClickListener(this);
        mTextDownload.setOnClickListener(this);
        mPrice.setOnClickListener(this);
        if (TPUtil.bSpeicalPhone()) {
            TPUtil.setSpecialSimpleDraweeView(thumb);
        }
        // Progress from this DownLoadUtil comes back to onDownLoadUtilProgress.
        mDownLoadUtil = new DownLoadUtil(getContext());
        mDownLoadUtil.setmCallBack(this);
    }

    public void show(PackageList data) {
        this.data = data;
        initData();
        show();
    }

    /**
     * Only starts the fetch; the dialog becomes visible when onPackageInfoDiySucceed calls
     * show(PackageList).
     */
    public void show(String packageId) {
        this.packageId = packageId;
        loadData();
    }

    /**
     * Sets from before the fetch; the activity that back() may finish must be supplied separately
     * through setActivity.
     */
    public void show(String packageId, int from) {
        this.from = from;
        show(packageId);
    }

    private void loadData() {
        // The progress dialog is stopped only in onPackageInfoDiySucceed.
        TPUtil.startProgressDialog(getContext().getResources().getString(R.string.loading), getContext(), false);
        // The API object is created on the first load and reused for later ids.
        if (packageInfoDiyApi == null) {
            packageInfoDiyApi = new PackageInfoDiyApi(getContext());
        }
        packageInfoDiyApi.packageInfoDiy(packageId, this);
    }

    private void initData() {
        String imgUrl = TPUtil.cloudSpliceUrl(data.getTitle_image());
        thumb.setImageURI(Uri.parse(imgUrl));
        name.setText(data.getName());
        title.setText(data.getName());
        description.setText(data.getDiy_package().getIntro());
        downloads = data.getDiy_package().getDownloads();
        // Example: downloads "41" fills the count string with 41; a non-numeric value throws
        // NumberFormatException here.
        String count = String.format(resources.getString(R.string.cloud_diy_download_count), Integer.parseInt(downloads));
        downCount.setText(count);
        // searchDb must run before initPrice, because initPrice reads the fromDB flag that
        // searchDb may set.
        searchDb();
        initPrice();
        webview.getSettings().setUseWideViewPort(true);
        webview.getSettings().setLoadWithOverviewMode(true);
        webview.loadUrl(TPUtil.cloudSpliceUrl(data.getDiy_package().getIntro_image()));
    }

    private void initPrice() {
        // Owned and installed packages show the download control, as do free unowned ones; paid
        // unowned ones show the price instead. With has_buy 1 but not found locally no branch
        // runs, so visibility stays as the layout or an earlier package left it.
        if (data.isFromDB() && data.getHas_buy() == 1) {
            mTextDownload.setVisibility(View.VISIBLE);
            mPrice.setVisibility(View.GONE);
        } else if (data.getHas_buy() == 0) {
            if (data.getPrice() == 0) {
                mTextDownload.setVisibility(View.VISIBLE);
                mPrice.setVisibility(View.GONE);
            } else {
                mTextDownload.setVisibility(View.GONE);
                mPrice.setVisibility(View.VISIBLE);
                mPrice.setText(String.valueOf(data.getPrice()));
            }
        }
    }

    private void searchDb() {
        DBManage dbManage = new DBManage(ContextUtils.getInstance());
        List<packaget> list = null;
        try {
            // Reads every locally stored package row except id 1, ordered by name.
            list = dbManage.readTable(packaget.class, WhereBuilder.b("id", "<>", 1), "name", false);
        } catch (DbException e) {
            e.printStackTrace();
            return;
        }
        for (int j = 0; j < list.size(); j++) {
            // Item ids are compared as strings, so the numeric item id is converted first; a match
            // only ever sets the flag to true, never clears it.
            if (String.valueOf(data.getItem_id()).equals(list.get(j).getItem_id())) {
                data.setIsFromDB(true);
            }
        }
    }

    /**
     * Builds the record handed to DownLoadUtil: package id, full download URL and the item id as a
     * string.
     */
    private packaget initPackage() {
        packaget packageItem = new packaget();
        packageItem.setPackageId(data.getPackage_id());
        packageItem.setPackage_location(TPUtil.cloudSpliceUrl(data.getDiy_package().getPackage_location()));
        packageItem.setItem_id(String.valueOf(data.getItem_id()));
        return packageItem;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.back:
            back();
            break;
        case R.id.textViewState:
        case R.id.price:
            download();
            break;
        }
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * After a download in a dialog opened without a source, broadcasts 13 and 15 before closing;
     * when opened from the cloud activity, the activity set through setActivity is finished as
     * well.
     */
    private void back() {
        if (isDown && from == -1) {
            ReceiverUtils.sendReceiver(13, null);
            ReceiverUtils.sendReceiver(15, null);
        }
        dismiss();
        if (from == FROM_CLOUD_ACTIVITY && activity != null) {
            activity.finish();
        }
    }

    /**
     * Three cases by state: has_buy 0 buys first and downloads from the purchase callback; owned
     * and installed just reapplies the success state; owned but not local downloads directly.
     */
    private void download() {
        CreateUtils.trace(this, "download() has_buy = " + data.getHas_buy());
        if (data.getHas_buy() == 0) {
            // Stored so onBuyCloudPackageApiSucceed reports the download for this package, even
            // when the dialog was opened with a PackageList and packageId is still null.
            packageId = String.valueOf(data.getPackage_id());
            new BuyCloudPackageApi(getContext()).buyCloudPackage(data.getPackage_id(), this);
        } else if (data.isFromDB()) {
            downSuccess();
        } else {
            downPackage();
        }
    }

    private void downSuccess() {
        mTextDownload.setVisibility(View.VISIBLE);
        mPrice.setVisibility(View.GONE);
        mTextDownload.setClickable(true);
        // Marking the package owned and installed makes a later click take the isFromDB branch of
        // download() instead of downloading again.
        data.setHas_buy(1);
        data.setIsFromDB(true);
        if (from == -1) {
            ReceiverUtils.sendReceiver(12, null);
        }
        CreateUtils.trace(this, "downSuccess()", resources.getString(R.string.cloud_diy_download_success));
    }

    private void downPackage() {
        isDown = true;
        // Clicks are ignored during the download until downSuccess makes the control clickable
        // again.
        mTextDownload.setClickable(false);
        mDownLoadUtil.fileDownLoad(initPackage());
    }

    /**
     * 下载和安装的进度
     * 
     * @param progress
     */
    @Override
    public void onDownLoadUtilProgress(int progress) {
        CreateUtils.trace(this, "onDownLoadUtilProgress() progress = " + progress);
        mProgressBar.setProgress(progress);
        // Example at 100: the text switches to apply, the bar resets to 0, a stored count of "41"
        // is shown as 42, then the success state is applied.
        if (progress == 100) {
            mTextDownload.setClickable(false);
            mTextDownload.setText(resources.getString(R.string.cloud_text_apply));
            mTextDownload.setTextColor(resources.getColor(R.color.color_fc6970));
            mProgressBar.setProgress(0);
            String count = String.format(resources.getString(R.string.cloud_diy_download_count), Integer.parseInt(downloads) + 1);
            downCount.setText(count);
            downSuccess();
        } else {
            mTextDownload.setText(progress + "%");
            // Only the exact value 50 switches the text color to white.
            if (progress == 50) {
                mTextDownload.setTextColor(resources.getColor(R.color.white));
            }
        }
    }

    /**
     * 购买
     */
    @Override
    public void onBuyCloudPackageApiSucceed(JMBuyCloudData data) {
        JMBuyCloudData.BuyCloudData.Asset asset = data.getData().getAsset();
        // A missing asset counts as a failed purchase: nothing is downloaded and the coins stay
        // unchanged.
        if (asset == null) {
            CreateUtils.trace(this, "download() 购买失败");
            return;
        }
        // Reports the download with no callback, so its result is not used.
        new CloudPackageDownloadsApi(getContext()).cloudPackageDownloads(packageId, null);
        user profile = TPUtil.getUserProfile();
        // The saved profile takes its coin balance from the purchase response before the download
        // starts.
        profile.setCoins(asset.getCoins());
        Settings.setUserProfile(profile);
        downPackage();
    }

    @Override
    public void onBuyCloudPackageApiNetworkError() {
        CreateUtils.trace(this, "onMyPackageCategoryNetworkError==", getContext().getResources().getString(R.string.common_network_error));
    }

    @Override
    public void onBuyCloudPackageApiServiceError() {
        CreateUtils.trace(this, "onPackageInfoStaticServiceError==", getContext().getResources().getString(R.string.common_api_failure));
    }

    @Override
    public void onPackageInfoDiySucceed(PackageList data) {
        TPUtil.stopProgressDialog();
        // Re-enters the direct path, which fills the views and shows the dialog.
        show(data);
    }

    @Override
    public void onPackageInfoDiyNetworkError() {
    }

    @Override
    public void onPackageInfoDiyServiceError() {
    }
}
