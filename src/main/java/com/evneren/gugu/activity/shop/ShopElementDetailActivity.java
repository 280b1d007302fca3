/*
 * Shows one shop item's details and lets the user buy it with coins, download its package and
 * watch the progress on the same button. open puts the item id and the title into the intent. Each
 * onResume requests the details through ShopItemInfoNewApi, and initView fills the views and
 * styles the button from the purchase flag, the price, the coin balance and the local package
 * table. A tap either buys the item, with onBuyShopItemAssets then starting the download, or
 * downloads at once. DownLoadUtil reports progress to onDownLoadUtilProgress, which at completion
 * raises the download count on the shop entry copied from the static mShop in onCreate.
 */
package com.evneren.gugu.activity.shop;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.evneren.gugu.R;
import com.evneren.gugu.activity.BaseActivity;
import com.evneren.gugu.analytics.UMActionId;
import com.evneren.gugu.analytics.UMAnalyticsManager;
import com.evneren.gugu.analytics.UMLocationKey;
import com.evneren.gugu.api.API;
import com.evneren.gugu.api.qiniu.QiniuApi;
import com.evneren.gugu.api.shopPackge.BuyShopItemByIdApi;
import com.evneren.gugu.api.shopPackge.ShopItemInfoNewApi;
import com.evneren.gugu.create.game.CreateUtils;
import com.evneren.gugu.db.DBManage;
import com.evneren.gugu.json2model.shop.JMShopDetilData;
import com.evneren.gugu.model.Assets;
import com.evneren.gugu.model.packaget;
import com.evneren.gugu.model.shop;
import com.evneren.gugu.utils.Constants;
import com.evneren.gugu.utils.ContextUtils;
import com.evneren.gugu.utils.DownLoadUtil;
import com.evneren.gugu.utils.ScreenUtil;
import com.evneren.gugu.utils.Settings;

import java.util.List;

/**
 * 商店页面下，单个物品的显示详情
 * 商店页面 点击每个物品的条目后 进入到该页面进行下载和购买
 */
@SuppressWarnings("deprecation")
public class ShopElementDetailActivity extends BaseActivity implements View.OnClickListener,
        BuyShopItemByIdApi.BuyShopItemByIdCallBack, DownLoadUtil.DownLoadUtilCallBack {

    /**
     * Intent extra keys under which open stores the item id and the bar title that initData reads
     * back.
     */
    public static String ITEM_ID = "item_id";
    public static String NAME = "name";

    private TextView mBarTitle;
    private ImageView mBack;
    private ImageView mHome;
    private SimpleDraweeView mIcon;
    private TextView mTitle;
    private TextView mAnimation;
    private TextView mDownCount;
    private TextView mDescription;
    private WebView mWebView;
    private ScrollView mScrollView;
    private TextView mTextDownload;
    private ProgressBar mProgressBar;

    /**
     * First item info entry from the latest successful detail load; null until such a load
     * arrives.
     */
    private JMShopDetilData.ShopDetilData.ItemInfo itemInfo;
    // 用于存储json加载后，packInfo中的新数据
    private JMShopDetilData.ShopDetilData.MPackageInfo packageInfo;

    private ShopItemInfoNewApi mItemInfoNewApi;

    private BuyShopItemByIdApi mBuyShopItemByIdApi;
    /**
     * Whole detail response from the latest load, kept for onClick to read the purchase flag; it
     * is assigned before initView sets packageInfo, so it is non-null whenever packageInfo is.
     */
    private JMShopDetilData data;
    /**
     * Runs the package download and reports progress back to this activity, which registers itself
     * as the callback in initApi.
     */
    private DownLoadUtil mDownLoadUtil;
    /**
     * Last progress value passed to onDownLoadUtilProgress.
     */
    private int mProgress;
    // The shop entry handed to the open call that started this page, or null.
    private shop mItemShop;

    /**
     * 静态方法 用于界面跳转
     *
     * @param cxt   当前的上下文
     */
    public static void open(Context cxt, String item_id, String name) {
        // Clears any entry left by an earlier four-argument open, so a plain open never updates
        // another item's download count.
        mShop = null;
        Intent intent = new Intent();
        intent.setClass(cxt, ShopElementDetailActivity.class);
        intent.putExtra(ShopElementDetailActivity.ITEM_ID, item_id);
        intent.putExtra(ShopElementDetailActivity.NAME, name);
        cxt.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Copies the static entry into this instance, so the completion handler uses the entry
        // this page holds even if mShop changes later.
        mItemShop = mShop;
        // Stores the analytics location info for this page in the inherited mInfo field.
        mInfo = UMAnalyticsManager.getInstance().setmInfo(UMLocationKey.UM_L240, false, false);
        setContentView(R.layout.activity_shop_element_datail);
        // Views must be bound before initListener runs, since it attaches handlers to the back and
        // download views.
        init();
        initApi();
        initListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
        UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A264);
        // Details are requested again on every resume, so the button state is rebuilt from fresh
        // server data each time the page returns to the foreground.
        initData();
    }

    private void init() {
        mBarTitle = (TextView) findViewById(R.id.actionBar_title);
        mBack = (ImageView) findViewById(R.id.actionBar_back);
        mHome = (ImageView) findViewById(R.id.actionBar_home);
        mIcon = (SimpleDraweeView) findViewById(R.id.thumb);
        mTitle = (TextView) findViewById(R.id.name);
        mAnimation = (TextView) findViewById(R.id.textViewAnimation);
        mDownCount = (TextView) findViewById(R.id.download_count);
        mDescription = (TextView) findViewById(R.id.description);
        mWebView = (WebView) findViewById(R.id.webview);
        mScrollView = (ScrollView) findViewById(R.id.scrollView);
        mTextDownload = (TextView) findViewById(R.id.textViewState);
        mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
        mHome.setVisibility(View.GONE);
    }

    private void initApi() {
        mItemInfoNewApi = new ShopItemInfoNewApi(this);
        mBuyShopItemByIdApi = new BuyShopItemByIdApi(this);
        mDownLoadUtil = new DownLoadUtil(this);
        mDownLoadUtil.setmCallBack(this);
    }

    private void initListener() {
        mBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        mTextDownload.setOnClickListener(this);
    }

    private void initData() {
        String barTitle = getIntent().getStringExtra(NAME);
        mBarTitle.setText(barTitle);
        String id = getIntent().getStringExtra(ITEM_ID);
        // The request is asynchronous; views are filled only on success, and on failure or error
        // the page keeps its previous or layout-default content.
        mItemInfoNewApi.getData(id, new ShopItemInfoNewApi.IShopItemInfoNewApiCallback() {

            @Override
            public void onNetworkFailure() {
                // 暂定无需判断
            }

            @Override
            public void onGetDataSuccess(JMShopDetilData data) {
                // Kept for onClick, which reads the purchase flag from this response.
                ShopElementDetailActivity.this.data = data;
                initView(data);
            }

            @Override
            public void onGetDataError() {
            }
        });
    }

    private void initView(JMShopDetilData data) {
        DBManage dbManage = new DBManage(ContextUtils.getInstance());
        List<packaget> list = null;
        try {
            // Reads the locally stored packages, leaving out rows whose id is 1, ordered by name;
            // on a database error the list stays null and no item is marked as stored.
            list = dbManage.readTable(packaget.class, WhereBuilder.b("id", "<>", 1), "name",
                    false);
        } catch (DbException e) {
            e.printStackTrace();
        }
        // Marks the package as stored locally when any saved row has the same item_id, e.g. a
        // saved row with item_id "7" and a response for item "7".
        for (int i = 0; list != null && i < list.size(); i++) {
            if (data.getData().getPackageInfo().getItem_id().equals(list.get(i).getItem_id())) {
                data.getData().getPackageInfo().setIsFromDB(true);
            }
        }

        // Fills the page only when the response has at least one item info entry; otherwise
        // itemInfo, packageInfo and the views keep their earlier values.
        if (data != null && data.getData() != null
                && data.getData().getIteminfo() != null && data.getData().getIteminfo().size() > 0) {
            itemInfo = data.getData().getIteminfo().get(0);
            packageInfo = data.getData().getPackageInfo();
            CreateUtils.trace(this, "toString = " + itemInfo.toString());
            CreateUtils.trace(this, "packageInfo toString = " + packageInfo.toString());
            // 显示小图标
            String iconUrl = packageInfo.getThumb();
            // A thumb without "http" is treated as a key on the Qiniu server: the server URL is
            // put in front and the image is requested scaled to 60 dp square, converted to pixels.
            if (!iconUrl.contains("http")) {
                iconUrl = QiniuApi.getImagePressUrl(API.getQiniuServerURL() + iconUrl, ScreenUtil.dpToPx(60), ScreenUtil.dpToPx(60));
            }
            mIcon.setImageURI(Uri.parse(iconUrl));
            // 显示名字
            mTitle.setText(itemInfo.getName());

            String type = itemInfo.getType();
            // 进行判断，如果是动画那么就显示动画的标签
            if ("2".equals(type)) {
                mAnimation.setVisibility(View.VISIBLE);
            } else {
                mAnimation.setVisibility(View.INVISIBLE);
            }
            // 显示下载的人数
            mDownCount.setText(packageInfo.getDownloads() + "人已下载");
            // 显示描述
            mDescription.setText(packageInfo.getIntro());
            // 加载详情的图片
            mWebView.getSettings().setUseWideViewPort(true);
            mWebView.getSettings().setLoadWithOverviewMode(true);
            // Wide view port with overview mode makes the WebView scale the detail image page to
            // fit its width.
            mWebView.loadUrl(packageInfo.getDetail_image());

            // 如果是动画动作 那么就显示动画标签
            if ("2".equals(itemInfo.getType())) {
                mAnimation.setVisibility(View.VISIBLE);
            } else {
                mAnimation.setVisibility(View.GONE);
            }
            // A has_buy of "0" takes the unbought path and "1" the bought path; any other value
            // leaves the button in its layout state.
            String isBuy = data.getData().getPackageInfo().getHas_buy();
            // 是否已购买
            if ("0".equals(isBuy)) {
                // 物品的价格 大于0 了 那么就显示 加载下载
                if (Integer.valueOf(itemInfo.getPrice()) > 0) {
                    // 判断当前玩家是否有足够的 框币购买该商品
                    if (Settings.getUserProfile().getCoins() >= Integer.parseInt(itemInfo
                            .getPrice())) {
                        mTextDownload.setClickable(true);
                        Drawable drawable = getResources().getDrawable(R.drawable.gugu_shop_gold);
                        // setCompoundDrawables uses the drawable's own bounds, so they are set to
                        // its minimum size first or the icon would not show.
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                                drawable.getMinimumHeight());
                        mTextDownload.setCompoundDrawables(drawable, null, null, null);

                        mTextDownload.setText(itemInfo.getPrice());
                        mProgressBar.setProgressDrawable(getResources().getDrawable(
                                R.drawable.gugu_shop_progress_normal));
                    } else {
                        // 金币余额不足
                        CreateUtils.trace(this, "!Settings.getUserProfile().getCoins()==" + Settings.getUserProfile().getCoins());
                        mTextDownload.setClickable(false);
                        Drawable drawable = getResources().getDrawable(R.drawable.shop_coin_grey);
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                                drawable.getMinimumHeight());
                        mTextDownload.setCompoundDrawables(drawable, null, null, null);
                        mTextDownload.setText(itemInfo.getPrice());
                        mTextDownload.setTextColor(getResources().getColor(R.color.gugu_shop_font));
                        mProgressBar.setProgressDrawable(getResources().getDrawable(
                                R.drawable.gugu_shop_progress_gray));
                    }
                }
            } else if ("1".equals(isBuy)) {
                // A bought item already in the local table shows as owned and cannot be tapped; a
                // bought item not stored yet shows a download button.
                if (data.getData().getPackageInfo().isFromDB()) {
                    mTextDownload.setClickable(false);
                    mTextDownload.setText(getResources().getString(R.string.gugu_shop_possess));
                    mTextDownload.setTextColor(getResources().getColor(R.color.gugu_shop_font));
                    mTextDownload.setBackgroundResource(R.drawable.gugu_shop_progress_gray);
                } else {
                    mTextDownload.setClickable(true);
                    mTextDownload.setText(getResources().getString(R.string.gugu_shop_download));
                    mProgressBar.setProgressDrawable(getResources().getDrawable(
                            R.drawable.gugu_shop_progress_normal));
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A272);
        // Ignores taps that come before a load has filled packageInfo; only a trace message is
        // written.
        if (packageInfo == null) {
            CreateUtils.trace(this, "ShopElementDetailActivity()  packageInfo = null " + getString(R.string.common_network_error), getString(R.string.common_network_error));
            return;
        }
        // Unbought items go through the coin purchase, whose success callback starts the download;
        // bought items download at once.
        if (data.getData().getPackageInfo().getHas_buy().equals("0")) {
            mBuyShopItemByIdApi.buyShopItemById(packageInfo.getItem_id(), "coins", this);
        } else {
            // Disabling the button first stops repeated taps from starting another download.
            mTextDownload.setClickable(false);
            mDownLoadUtil.fileDownLoad(initPackage());
        }
    }

    @Override
    public void onBuyShopItemNetworkError() {
    }

    @Override
    public void onBuyShopItemServerError() {
    }

    @Override
    public void onBuyShopItemAssets(Assets assets) {
        CreateUtils.trace(this, "onBuyShopItemAssets()");
        // Saves the coin balance the server returned before downloading, so later price checks use
        // the new balance.
        Settings.setVal(Constants.KEY_COINS, assets.getCoins());
        CreateUtils.tracerr(this, "onBuyShopItemAssets()==" + assets.getCoins());
        mTextDownload.setClickable(false);
        mDownLoadUtil.fileDownLoad(initPackage());
    }

    // 将数据格式改为 package 格式
    private packaget initPackage() {
        packaget packageItem = new packaget();
        // Integer.valueOf throws NumberFormatException when the package id is not a decimal
        // integer string.
        packageItem.setPackageId(Integer.valueOf(packageInfo.getId()));
        packageItem.setPackage_location(packageInfo.getPackage_location());
        packageItem.setItem_id(packageInfo.getItem_id());
        return packageItem;
    }

    /**
     * 在该类中，该文件下载和下载进度的数据变化都是 由 downLoadUtilCallBack 的回调函数进行回调
     */
    @Override
    public void onDownLoadUtilProgress(int progress) {
        mProgress = progress;
        mProgressBar.setProgress(progress);
        // At 100 the button switches to the owned state and the bar resets to 0 under the grey
        // drawable; any other value only shows the percentage, e.g. 45 shows "45%".
        if (progress == 100) {
            // 下载完成，购买按钮显示已有
            mTextDownload.setClickable(false);
            mTextDownload.setText(getResources().getString(R.string.gugu_shop_possess));
            mTextDownload.setCompoundDrawables(null, null, null, null);
            mTextDownload.setTextColor(getResources().getColor(R.color.gugu_shop_font));
            mProgressBar.setProgressDrawable(getResources().getDrawable(R.drawable.gugu_shop_progress_gray));
            mProgressBar.setProgress(0);
            //下载数自增
            String downs = String.valueOf(Integer.valueOf(packageInfo.getDownloads()) + 1);
            mDownCount.setText(downs + "人已下载");
            // Writes the new count back into the entry handed to open so the screen holding that
            // entry sees it; after a plain open there is no entry to update.
            if (mItemShop != null) {
                mItemShop.getPackages().setDownloads(downs);
            }
        } else {
            // 显示下载进度
            mTextDownload.setText(progress + "%");
        }
    }

    /**
     * Static, so it is shared by every instance and holds the shop entry of the last open, or
     * null when the three-argument open was used.
     */
    private static shop mShop;

    /**
     * Opens the page, then stores the shop entry whose download count is raised when a download
     * finishes.
     */
    public static void open(Context cxt, String item_id, String name, shop s) {
        // The three-argument open sets mShop to null, so the entry is assigned after that call
        // returns to avoid being cleared.
        open(cxt, item_id, name);
        mShop = s;
    }
}
