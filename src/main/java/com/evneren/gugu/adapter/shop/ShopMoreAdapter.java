/*
 * Shows the shop items of one category as list rows and lets the user buy and download them from
 * each row. bindView sets each row's label, color, icon and clickability from the item's has_buy,
 * isDownload, isFromDB and price fields and the user's coin balance. Tapping a row's progress
 * frame creates a DownLoad helper. The helper either buys the item with coins and then fetches its
 * package info, or fetches the info directly, and then hands the package to DownLoadUtil. Download
 * callbacks update the row views and the shared item objects in datas, and notifyDataSetChanged
 * redraws rows from those flags.
 */
package com.evneren.gugu.adapter.shop;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.activity.BaseActivity;
import com.evneren.gugu.activity.shop.ShopCategoryMoreActivity;
import com.evneren.gugu.activity.shop.ShopElementDetailActivity;
import com.evneren.gugu.analytics.UMActionId;
import com.evneren.gugu.analytics.UMAnalyticsManager;
import com.evneren.gugu.analytics.UMEventKey;
import com.evneren.gugu.api.API;
import com.evneren.gugu.api.qiniu.QiniuApi;
import com.evneren.gugu.api.shopPackge.BuyShopItemByIdApi;
import com.evneren.gugu.api.shopPackge.ShopItemInfoNewApi;
import com.evneren.gugu.create.game.CreateUtils;
import com.evneren.gugu.create.views.android.adapter.BucketListAdapter;
import com.evneren.gugu.json2model.shop.JMShopCatrgoryMoreData;
import com.evneren.gugu.json2model.shop.JMShopDetilData;
import com.evneren.gugu.model.Assets;
import com.evneren.gugu.model.comics;
import com.evneren.gugu.model.packaget;
import com.evneren.gugu.utils.Constants;
import com.evneren.gugu.utils.DownLoadUtil;
import com.evneren.gugu.utils.ScreenUtil;
import com.evneren.gugu.utils.Settings;
import com.evneren.gugu.utils.TPUtil;

import java.util.List;

/**
 * Binds JMShopCatrgoryMoreData item models to shop rows. It is the click listener for each row's
 * download frame and also the list's item click listener.
 */
public class ShopMoreAdapter extends BucketListAdapter<JMShopCatrgoryMoreData.ShopCatrgoryMoreData.Items>
        implements View.OnClickListener, AdapterView.OnItemClickListener {

    private Context mContext;
    private BuyShopItemByIdApi mBuyShopItemByIdApi;
    /**
     * Shared by every DownLoad helper to fetch package info before a download starts.
     */
    private ShopItemInfoNewApi mShopItemInfoNewApi;
    private DownLoadUtil mDownLoadUtil;
    /**
     * The same list passed to the base adapter. DownLoad callbacks search it by id so flag changes
     * land on the instance the adapter draws, and onItemClick indexes it by position.
     */
    private List<JMShopCatrgoryMoreData.ShopCatrgoryMoreData.Items> datas;

    public ShopMoreAdapter(Context ctx, List<JMShopCatrgoryMoreData.ShopCatrgoryMoreData.Items> elements) {
        super(ctx, elements);
        // ctx must be a BaseActivity or this cast throws ClassCastException; DownLoad callbacks
        // later also cast it to ShopCategoryMoreActivity.
        BaseActivity activity = (BaseActivity) ctx;
        this.mContext = ctx;
        datas = elements;
        setApis();
    }

    @Override
    protected View newView(int position, JMShopCatrgoryMoreData.ShopCatrgoryMoreData.Items element) {
        // Builds a row once and caches its child views in a ViewHolder so bindView can reuse them.
        // The adapter listens on the progress frame, whose tag bindView later sets to the row's
        // element.
        View v = View.inflate(getmContext(), R.layout.listview_shop_item, null);
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.imageViewThumb = (SimpleDraweeView) v
                .findViewById(R.id.imageViewThumb);
        viewHolder.textViewName = (TextView) v.findViewById(R.id.textViewName);
        viewHolder.textViewAnimation = (TextView) v
                .findViewById(R.id.textViewAnimation);
        viewHolder.textViewDownnum = (TextView) v
                .findViewById(R.id.textViewDownnum);
        viewHolder.textViewState = (TextView) v
                .findViewById(R.id.textViewState);
        viewHolder.progressBar = (ProgressBar) v
                .findViewById(R.id.progressBar);
        viewHolder.relativeLayoutShop = (RelativeLayout) v.findViewById(R.id.relativeLayoutShop);

        viewHolder.frameLayoutProgressBar = (FrameLayout) v
                .findViewById(R.id.frameLayoutProgressBar);
        viewHolder.frameLayoutProgressBar.setOnClickListener(this);
        v.setTag(viewHolder);
        return v;
    }

    @Override
    protected void bindView(View v, int position, JMShopCatrgoryMoreData.ShopCatrgoryMoreData.Items element) {
        CreateUtils.trace(this, "toString = " + element.toString());
        ViewHolder viewHolder = (ViewHolder) v.getTag();
        // Rows whose element has an empty id are left untouched, so a recycled view keeps whatever
        // it last showed and its old tags.
        if (!TPUtil.isStrEmpty(element.getId())) {
            // clickDownload reads the frame's tag to learn which item was tapped. DownLoad reads
            // the text view's tag to check whether the row still shows its item.
            viewHolder.frameLayoutProgressBar.setTag(element);
            viewHolder.textViewState.setTag(element);
            viewHolder.progressBar.setTag(element);

            String package_thumb = element.getPackage_thumb();
            if (TPUtil.isStrEmpty(package_thumb)) {
                package_thumb = "";
            }

            // Relative paths get the Qiniu server URL prefixed and are sized to 50dp square. For
            // example, a thumb of "a/b.png" becomes the server URL plus "a/b.png" passed to
            // getImagePressUrl, while a null or empty thumb yields the bare server URL.
            if (!package_thumb.contains("http")) {
                package_thumb = QiniuApi.getImagePressUrl(API.getQiniuServerURL() + package_thumb, ScreenUtil.dpToPx(50.0F), ScreenUtil.dpToPx(50.0F));
            }

            viewHolder.imageViewThumb.setImageURI(Uri.parse(package_thumb));
            viewHolder.textViewName.setText(element.getName());
            viewHolder.textViewDownnum.setText(mContext.getResources().getString(R.string.downloaded2) + element.getDownload() + mContext.getResources().getString(R.string.count));
            // The animation label is shown only for type "2".
            viewHolder.textViewAnimation.setVisibility("2".equals(element.getType()) ? View.VISIBLE : View.GONE);

            // For bought items the frame starts unclickable, and only the not-yet-downloaded case
            // re-enables it.
            if (element.getHas_buy() == 1) {

                //已购买

                viewHolder.frameLayoutProgressBar.setClickable(false);
                viewHolder.textViewState.setCompoundDrawables(null, null, null, null);
                // onBuyShopItemAssets sets isDownload to true, so a redraw during a download shows
                // the stored mProgress percentage instead of a price.
                if (element.isDownload()) {
                    //下载中
                    viewHolder.textViewState.setText(element.getmProgress() + "%");
                    viewHolder.textViewState.setTextColor(mContext.getResources().getColor(R.color.gugu_shop_font_down));
                    viewHolder.progressBar.setProgress(element.getmProgress());
                    viewHolder.progressBar.setProgressDrawable(mContext.getResources().getDrawable(R.drawable.gugu_shop_progress_normal));

                } else if (element.isFromDB()) {
                    //本地已下载完成
                    viewHolder.textViewState.setText(mContext.getResources().getString(R.string.gugu_shop_possess));
                    viewHolder.textViewState.setTextColor(mContext.getResources().getColor(R.color.gugu_shop_font));

                    viewHolder.progressBar.setProgress(0);
                    viewHolder.progressBar.setProgressDrawable(mContext.getResources().getDrawable(R.drawable.gugu_shop_progress_gray));
                } else {
                    //服务器已经购买未下载
                    viewHolder.frameLayoutProgressBar.setClickable(true);
                    viewHolder.textViewState.setText(mContext.getResources().getString(R.string.gugu_shop_download));
                    viewHolder.textViewState.setCompoundDrawables(null, null, null, null);
                    viewHolder.textViewState.setTextColor(mContext.getResources().getColor(R.color.gugu_shop_font_down));
                    viewHolder.progressBar.setProgressDrawable(mContext.getResources().getDrawable(R.drawable.gugu_shop_progress_normal));
                }

            } else {
                viewHolder.progressBar.setProgress(0);
                // The price is compared as the exact string "0"; any other text counts as a paid
                // item.
                if ("0".equals(element.getPrice())) {
                    //价格为0
                    viewHolder.frameLayoutProgressBar.setClickable(true);
                    viewHolder.textViewState.setText(mContext.getResources().getString(R.string.gugu_shop_download));
                    viewHolder.textViewState.setCompoundDrawables(null, null, null, null);
                    viewHolder.textViewState.setTextColor(mContext.getResources().getColor(R.color.gugu_shop_font_down));
                    viewHolder.progressBar.setProgressDrawable(mContext.getResources().getDrawable(R.drawable.gugu_shop_progress_normal));
                } else {

                    //价格不为0且未购买
                    CreateUtils.trace(this, "Settings.getUserProfile().getCoins()==" + Settings.getUserProfile().getCoins());
                    // Checks whether the user can afford the item. For example, 30 coins against
                    // price "25" gives a clickable gold-coin label, while 20 coins gives a grey,
                    // unclickable one. The price must parse as an int or parseInt throws.
                    if (Settings.getUserProfile().getCoins() >= Integer.parseInt(element.getPrice())) {
                        viewHolder.frameLayoutProgressBar.setClickable(true);
                        //可以购买
                        Drawable drawable = mContext.getResources().getDrawable(R.drawable.gugu_shop_gold);
                        // setCompoundDrawables draws nothing for a drawable without bounds, hence
                        // the explicit setBounds to its minimum size.
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                        viewHolder.textViewState.setCompoundDrawables(drawable, null, null, null);
                        viewHolder.textViewState.setText(element.getPrice());
                        viewHolder.textViewState.setTextColor(mContext.getResources().getColor(R.color.gugu_shop_font_down));
                        viewHolder.progressBar.setProgressDrawable(mContext.getResources().getDrawable(R.drawable.gugu_shop_progress_normal));

                    } else {
                        CreateUtils.trace(this, "!Settings.getUserProfile().getCoins()==" + Settings.getUserProfile().getCoins());
                        //不可购买
                        viewHolder.frameLayoutProgressBar.setClickable(false);
                        Drawable drawable = mContext.getResources().getDrawable(R.drawable.shop_coin_grey);
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                        viewHolder.textViewState.setCompoundDrawables(drawable, null, null, null);
                        viewHolder.textViewState.setText(element.getPrice());
                        viewHolder.textViewState.setTextColor(mContext.getResources().getColor(R.color.gugu_shop_font));
                        viewHolder.progressBar.setProgressDrawable(mContext.getResources().getDrawable(R.drawable.gugu_corner_border_gray));
                    }
                }
            }
        }
    }

    /**
     * Creates the API clients from the stored context; DownLoad helpers use mShopItemInfoNewApi.
     */
    private void setApis() {
        mBuyShopItemByIdApi = new BuyShopItemByIdApi(mContext);
        mShopItemInfoNewApi = new ShopItemInfoNewApi(mContext);
    }

    @Override
    public void onClick(View view) {
        CreateUtils.tracerr(this, "click==");
        // Only the progress frame registers this listener in newView, so the cast to FrameLayout
        // holds.
        clickDownload((FrameLayout) view);
    }

    private void clickDownload(FrameLayout view) {
        // Relies on the row layout placing the ProgressBar as the frame's first child and the
        // TextView as its second.
        ProgressBar mProgressBar = (ProgressBar) view.getChildAt(0);
        TextView mTextViewDownload = (TextView) view.getChildAt(1);
        JMShopCatrgoryMoreData.ShopCatrgoryMoreData.Items mElement = (JMShopCatrgoryMoreData.ShopCatrgoryMoreData.Items) view.getTag();
        // Re-tags the children with the tapped element before any progress callback reads the text
        // view's tag.
        mProgressBar.setTag(mElement);
        mTextViewDownload.setTag(mElement);
        DownLoad downLoad;
        downLoad = new DownLoad(mTextViewDownload, mProgressBar, mElement, view);
        // Items marked isFromDB skip the coin purchase and go straight to fetching package info;
        // all other items are bought first.
        if (mElement.isFromDB()) {
            downLoad.startBuy(1);
        } else {
            downLoad.startBuy(0);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ViewHolder viewHolder = (ViewHolder) view.getTag();
        // position is used directly as an index into datas to pick the item whose detail screen
        // opens.
        JMShopCatrgoryMoreData.ShopCatrgoryMoreData.Items items = datas.get(position);
        ShopElementDetailActivity.open(mContext, items.getId(), items.getName());
    }

    /**
     * Carries one tap's buy-then-download sequence for one row. buyShopItemById leads to
     * onBuyShopItemAssets, which requests package info, and onGetDataSuccess then starts
     * DownLoadUtil, whose progress callbacks update the row. It holds the row views captured at
     * tap time, so a recycled row may be showing another item by the time callbacks arrive.
     */
    class DownLoad implements BuyShopItemByIdApi.BuyShopItemByIdCallBack, DownLoadUtil.DownLoadUtilCallBack, ShopItemInfoNewApi.IShopItemInfoNewApiCallback {

        private TextView mTextViewDownload;
        private ProgressBar mProgressBar;
        JMShopCatrgoryMoreData.ShopCatrgoryMoreData.Items mElement;
        BuyShopItemByIdApi mBuyShopItemByIdApi;
        DownLoadUtil mDownLoadUtil;
        /**
         * Holds the latest percentage reported and is reset to 0 once it reaches 100.
         */
        int mProgress = 0;
        private FrameLayout frameLayout;

        public DownLoad(TextView mTextViewDownload, ProgressBar mProgressBar, JMShopCatrgoryMoreData.ShopCatrgoryMoreData.Items mElement, FrameLayout frameLayout) {
            this.mTextViewDownload = mTextViewDownload;
            this.mProgressBar = mProgressBar;
            this.mElement = mElement;
            mBuyShopItemByIdApi = new BuyShopItemByIdApi(mContext);
            mDownLoadUtil = new DownLoadUtil(mContext);
            mDownLoadUtil.setmCallBack(this);
            this.frameLayout = frameLayout;
        }

        /**
         * A buy value of 0 spends coins through buyShopItemById. Any other value disables the
         * frame to block repeat taps and fetches package info directly.
         */
        public void startBuy(int buy) {
            UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A271, UMEventKey.UM_E271, mElement.getName());
            if (buy == 0) {
                mBuyShopItemByIdApi.buyShopItemById(mElement.getId(), "coins", this);
            } else {
                frameLayout.setClickable(false);
                mShopItemInfoNewApi.getData(mElement.getId(), this);
            }
        }

        @Override
        public void onBuyShopItemAssets(Assets mAssets) {
            CreateUtils.trace(this, "onBuyShopItemAssets()");
            // Stores the coin balance returned by the purchase and asks the hosting activity,
            // which must be a ShopCategoryMoreActivity, to refresh its coin display.
            Settings.setVal(Constants.KEY_COINS, mAssets.getCoins());
            ((ShopCategoryMoreActivity) mContext).setCoin();
            CreateUtils.tracerr(this, "onBuyShopItemAssets()==" + mAssets.getCoins());
            //更改对象状态
            for (JMShopCatrgoryMoreData.ShopCatrgoryMoreData.Items shopItem : datas) {
                // Switches mElement to the instance in datas with the same id so flag changes
                // reach what bindView draws. Setting isDownload to true makes redraws show a
                // percentage rather than the price.
                if (mElement.getId().equals(shopItem.getId())) {
                    mElement = shopItem;
                    mElement.setHas_buy(1);
                    mElement.setIsFromDB(true);
                    mElement.setIsDownload(true);
                    notifyDataSetChanged();
                    break;
                }
            }
            // Stays disabled while the info request and download run; resetAfterInfoFailure
            // re-enables it.
            frameLayout.setClickable(false);
            //请求下载
            mShopItemInfoNewApi.getData(mElement.getId(), this);
        }

        @Override
        public void onGetDataSuccess(JMShopDetilData jmShopDetilData) {
            // Copies the package id, location and item id into a packaget for DownLoadUtil; the id
            // must be a numeric string for Integer.valueOf.
            JMShopDetilData.ShopDetilData.MPackageInfo jmPackageInfo = jmShopDetilData.getData().getPackageInfo();
            packaget packageItem = new packaget();
            packageItem.setPackageId(Integer.valueOf(jmPackageInfo.getId()));
            packageItem.setPackage_location(jmPackageInfo.getPackage_location());
            packageItem.setItem_id(jmPackageInfo.getItem_id());
            //开始下载
            mDownLoadUtil.fileDownLoad(packageItem);
        }

        @Override
        public void onNetworkFailure() {
            CreateUtils.trace(this, "mShopItemInfoNewApi  NetworkError()", mContext.getResources().getString(R.string.common_network_error));
            resetAfterInfoFailure();
        }

        @Override
        public void onGetDataError() {
            CreateUtils.trace(this, " mShopItemInfoNewApi ServerError()", mContext.getResources().getString(R.string.common_api_failure));
            resetAfterInfoFailure();
        }

        /**
         * Undoes the in-progress state so the row offers the download again. has_buy and isFromDB
         * keep whatever values the purchase set.
         */
        private void resetAfterInfoFailure() {
            mElement.setIsDownload(false);
            frameLayout.setClickable(true);
            mTextViewDownload.setText(mContext.getResources().getString(R.string.gugu_shop_download));
            mProgressBar.setProgress(0);
        }

        @Override
        public void onBuyShopItemNetworkError() {
            // Purchase failures are only logged, so the row keeps its price label and
            // clickability.
            CreateUtils.trace(this, "onBuyShopItemNetworkError()", mContext.getResources().getString(R.string.common_network_error));
        }

        @Override
        public void onBuyShopItemServerError() {
            CreateUtils.trace(this, "onBuyShopItemServerError()", mContext.getResources().getString(R.string.common_api_failure));
        }

        @Override
        public void onDownLoadUtilProgress(int process) {
            // Storing the percentage on the item lets bindView redraw it after the row scrolls
            // away and back.
            mProgress = process;
            mElement.setmProgress(process);
            System.out.print(mElement);
            // At 100 the captured row is shown as owned with a grey bar. The matching list item is
            // then marked bought, downloaded and no longer downloading, and the list is redrawn.
            if (process == 100) {
                mTextViewDownload.setClickable(false);
                mTextViewDownload.setText(mContext.getResources().getString(R.string.gugu_shop_possess));
                mTextViewDownload.setCompoundDrawables(null, null, null, null);
                mTextViewDownload.setTextColor(mContext.getResources().getColor(R.color.gugu_shop_font));
                mProgressBar.setProgressDrawable(mContext.getResources().getDrawable(
                        R.drawable.gugu_shop_progress_gray));
                mProgressBar.setProgress(0);
                mProgress = 0;
                for (JMShopCatrgoryMoreData.ShopCatrgoryMoreData.Items shopItem : datas) {
                    if (mElement.getId().equals(shopItem.getId())) {
                        mElement = shopItem;
                        mElement.setHas_buy(1);
                        mElement.setIsDownload(false);
                        mElement.setIsFromDB(true);
                        notifyDataSetChanged();
                        break;
                    }
                }
            } else {
                // The text view's tag is whatever element bindView last bound to this row, so
                // progress is drawn only while the row still shows this element and it is marked
                // as downloading; if the row shows this element otherwise, it falls back to the
                // download prompt.
                CreateUtils.trace(this, "onDownLoadUtilProgress==" + process + "__process" + ((JMShopCatrgoryMoreData.ShopCatrgoryMoreData.Items) mTextViewDownload.getTag()).isDownload());
                //下载未完成
                JMShopCatrgoryMoreData.ShopCatrgoryMoreData.Items shown = (JMShopCatrgoryMoreData.ShopCatrgoryMoreData.Items) mTextViewDownload.getTag();
                boolean sameItem = mElement.getId().equals(shown.getId());
                if (sameItem && shown.isDownload()) {
                    mTextViewDownload.setText(process + "%");
                    mProgressBar.setProgress(process);
                } else if (sameItem) {
                    mTextViewDownload.setText(mContext.getResources().getString(R.string.gugu_shop_download));
                    mProgressBar.setProgress(0);
                    mProgressBar.setProgressDrawable(mContext.getResources().getDrawable(R.drawable.gugu_shop_progress_normal));
                }
            }
        }
    }

    /**
     * Child views of one row, stored as the row view's tag by newView and read back in bindView.
     */
    private class ViewHolder {
        private SimpleDraweeView imageViewThumb;
        private TextView textViewName;
        private TextView textViewAnimation;
        private TextView textViewDownnum;
        private TextView textViewState;
        private ProgressBar progressBar;
        private FrameLayout frameLayoutProgressBar;
        private RelativeLayout relativeLayoutShop;
    }

    /**
     * Callback contract with one method that receives a list of comics.
     */
    public interface IComicListAdapter {
        void onUpdateComicList(List<comics> list);
    }

}
