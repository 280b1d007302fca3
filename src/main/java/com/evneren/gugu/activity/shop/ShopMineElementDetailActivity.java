/*
 * Shows one shop item's details and downloads its package when the button is tapped, with no
 * purchase step. open puts the item id and the title into the intent. Each onResume requests the
 * details through ShopItemInfoNewApi, and initView fills the views and styles the button from the
 * price and the coin balance. A tap builds a package record from packageInfo and hands it to
 * DownLoadUtil, which reports progress back to onDownLoadUtilProgress. At completion the static
 * mShop, set by the four-argument open, has its download count raised.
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
import com.evneren.gugu.R;
import com.evneren.gugu.activity.BaseActivity;
import com.evneren.gugu.api.API;
import com.evneren.gugu.api.qiniu.QiniuApi;
import com.evneren.gugu.api.shopPackge.ShopItemInfoNewApi;
import com.evneren.gugu.create.game.CreateUtils;
import com.evneren.gugu.json2model.shop.JMShopDetilData;
import com.evneren.gugu.model.packaget;
import com.evneren.gugu.model.shop;
import com.evneren.gugu.utils.DownLoadUtil;
import com.evneren.gugu.utils.ScreenUtil;
import com.evneren.gugu.utils.Settings;

/**
 * 商店页面下，单个物品的显示详情
 * 商店页面 点击每个物品的条目后 进入到该页面进行下载
 */
public class ShopMineElementDetailActivity extends BaseActivity implements View.OnClickListener, DownLoadUtil.DownLoadUtilCallBack {

    /**
     * Intent extra keys under which open stores the item id and the bar title read back in
     * initData.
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
     * First item info entry from the latest successful load; null until a response arrives.
     */
    private JMShopDetilData.ShopDetilData.ItemInfo itemInfo;
    // 用于存储json加载后，packInfo中的新数据
    private JMShopDetilData.ShopDetilData.MPackageInfo packageInfo;

    private ShopItemInfoNewApi mItemInfoNewApi;

    /**
     * Performs the download and calls back into onDownLoadUtilProgress, as registered in initApi.
     */
    private DownLoadUtil mDownLoadUtil;
    private int mProgress;

    
    /**
     * 静态方法 用于界面跳转
     *
     * @param cxt            当前的上下文
     */
    public static void open(Context cxt, String item_id, String name) {
        // Clears the entry from any earlier four-argument open, so a plain open leaves no old
        // entry for the completion handler to update.
        mShop = null;
        Intent intent = new Intent();
        intent.setClass(cxt, ShopMineElementDetailActivity.class);
        intent.putExtra(ShopMineElementDetailActivity.ITEM_ID, item_id);
        intent.putExtra(ShopMineElementDetailActivity.NAME, name);
        cxt.startActivity(intent);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_element_datail);
        // Views must be bound before initListener attaches handlers to the back and download
        // views.
        init();
        initApi();
        initListener();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // Reloads details on every resume, so the views are rebuilt from fresh server data
        // whenever the page returns to the foreground.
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
        // Asynchronous; only a successful response updates the views, and failures leave them as
        // they were.
        mItemInfoNewApi.getData(id, new ShopItemInfoNewApi.IShopItemInfoNewApiCallback() {
            
            @Override
            public void onNetworkFailure() {
                // 暂定无需判断
            }

            @Override
            public void onGetDataSuccess(JMShopDetilData data) {
                initView(data);
            }

            @Override
            public void onGetDataError() {
            }
        });
    }

    private void initView(JMShopDetilData data) {
        // Takes the first item info entry without checks, so the response must carry a non-null
        // data part with at least one entry.
        itemInfo = data.getData().getIteminfo().get(0);
        packageInfo = data.getData().getPackageInfo();

        // 显示小图标
        String iconUrl = itemInfo.getItem_thumb();
        if(!iconUrl.contains("http")){
            iconUrl = QiniuApi.getImagePressUrl(API.getQiniuServerURL() + iconUrl, ScreenUtil.dpToPx(60), ScreenUtil.dpToPx(60));
        }
        mIcon.setImageURI(Uri.parse(iconUrl));
        //显示名字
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
        mWebView.loadUrl(packageInfo.getDetail_image());

        // 如果是动画动作 那么就显示动画标签
        if ("2".equals(itemInfo.getType())) {
            mAnimation.setVisibility(View.VISIBLE);
        } else {
            mAnimation.setVisibility(View.GONE);
        }

        // 物品的价格 大于0 了 那么就显示 加载下载
        if (Integer.valueOf(itemInfo.getPrice()) > 0) {
            // 判断当前玩家是否有足够的 框币购买该商品
            if (Settings.getUserProfile().getCoins() >= Integer.parseInt(itemInfo.getPrice())) {
                mTextDownload.setClickable(true);
                Drawable drawable = getResources().getDrawable(R.drawable.gugu_shop_gold);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                mTextDownload.setCompoundDrawables(drawable, null, null, null);

                mTextDownload.setText(itemInfo.getPrice());
                mProgressBar.setProgressDrawable(getResources().getDrawable(
                        R.drawable.gugu_shop_progress_normal));
            } else {
                // 金币余额不足
                CreateUtils.trace(this, "!Settings.getUserProfile().getCoins()=="+Settings.getUserProfile().getCoins());
                mTextDownload.setClickable(false);
                // The gold icon is kept even when coins are short; only clickability, text colour
                // and the bar drawable mark that state.
                Drawable drawable = getResources().getDrawable(R.drawable.gugu_shop_gold);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                mTextDownload.setCompoundDrawables(drawable, null, null, null);
                mTextDownload.setText(itemInfo.getPrice());
                mTextDownload.setTextColor(getResources().getColor(R.color.gugu_shop_font));
                mProgressBar.setProgressDrawable(getResources().getDrawable(
                        R.drawable.gugu_shop_progress_gray));
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Each tap downloads directly, with no purchase or has_buy check; the button is disabled
        // first so repeated taps do not start another download.
        mTextDownload.setClickable(false);
        mDownLoadUtil.fileDownLoad(initPackage());
    }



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
     * 
     */
    @Override
    public void onDownLoadUtilProgress(int progress) {
        mProgress = progress;
        mProgressBar.setProgress(progress);
        // At 100 the button becomes the owned state and the bar resets to 0 under the grey
        // drawable; other values show the percentage, e.g. 45 shows "45%".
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
            // Reads the static field at completion time, so the entry updated is the one from the
            // latest open of this class.
            if (mShop != null) {
                mShop.getPackages().setDownloads(downs);
            }
        } else {
            // 显示下载进度
            mTextDownload.setText(progress + "%");
        }
    }

    /**
     * Static and shared across instances. It holds the entry from the most recent open, or null
     * if that open gave none.
     */
    private static shop mShop;

    /**
     * Opens the page, then stores the shop entry whose download count is raised on completion.
     */
    public static void open(Context cxt, String item_id, String name, shop s) {
        // The three-argument open sets mShop to null, so the entry is assigned after that call
        // returns to keep it from being cleared.
        open(cxt, item_id, name);
        mShop = s;
    }
}
