/*
 * List row for a shop item that buys the item with coins when its progress area is tapped, then
 * downloads it and shows the download progress. A click calls BuyShopItemByIdApi. On success the
 * returned coin balance goes to Settings and the hosting NewShopActivity, the shop model is marked
 * bought, and DownLoadUtil starts the file download. DownLoadUtil reports back through
 * onDownLoadUtilProgress, which updates the bar and the state text. setmShop must be called before
 * any click or progress callback, since both read mShop.
 */
package com.evneren.gugu.widget;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.activity.shop.NewShopActivity;
import com.evneren.gugu.api.shopPackge.BuyShopItemByIdApi;
import com.evneren.gugu.create.game.CreateUtils;
import com.evneren.gugu.model.Assets;
import com.evneren.gugu.model.shop;
import com.evneren.gugu.utils.Constants;
import com.evneren.gugu.utils.DownLoadUtil;
import com.evneren.gugu.utils.Settings;

public class ShopHotListViewItemView extends LinearLayout implements OnClickListener, DownLoadUtil.DownLoadUtilCallBack {
    private View mView;
    private Context mContext;
    /**
     * The shop model shared with the caller; this view writes its bought, downloading and download
     * flags.
     */
    private shop mShop;

    public ImageView imageViewThumb;
    public TextView textViewName;
    public TextView textViewAnimation;
    public TextView textViewDownnum;
    public TextView textViewState;
    public ProgressBar progressBar;
    public RelativeLayout relativeLayoutShop;
    public FrameLayout frameLayoutProgressBar;

    private BuyShopItemByIdApi mBuyShopItemByIdApi;
    private DownLoadUtil mDownLoadUtil;

    public ShopHotListViewItemView(Context context) {
        super(context);
        this.mContext = context;
        init();
    }

    private void init() {
        // Inflated without a parent and not added to this layout; callers place it themselves
        // through getmView.
        this.mView = View.inflate(mContext, R.layout.listview_shop_item, null);
        initView();
        initApi();
        // Must run after initView, because it attaches the click listener to
        // frameLayoutProgressBar, which initView looks up.
        initListener();
    }

    private void initApi() {
        mBuyShopItemByIdApi = new BuyShopItemByIdApi(mContext);
        mDownLoadUtil = new DownLoadUtil(mContext);
        // Routes download progress from DownLoadUtil to onDownLoadUtilProgress.
        mDownLoadUtil.setmCallBack(this);
    }

    private void initListener() {
        frameLayoutProgressBar.setOnClickListener(this);
    }

    private void initView() {
        imageViewThumb = (ImageView) mView.findViewById(R.id.imageViewThumb);
        textViewName = (TextView) mView.findViewById(R.id.textViewName);
        textViewAnimation = (TextView) mView.findViewById(R.id.textViewAnimation);
        textViewDownnum = (TextView) mView.findViewById(R.id.textViewDownnum);
        textViewState = (TextView) mView.findViewById(R.id.textViewState);
        progressBar = (ProgressBar) mView.findViewById(R.id.progressBar);
        relativeLayoutShop = (RelativeLayout) mView.findViewById(R.id.relativeLayoutShop);
        frameLayoutProgressBar = (FrameLayout) mView.findViewById(R.id.frameLayoutProgressBar);
    }

    @Override
    public void onClick(View v) {
        // Set before the purchase request, so progress updates are accepted once the download
        // begins; the two error callbacks below only trace a message and leave this flag set.
        mShop.setIsDownLoading(true);
        mBuyShopItemByIdApi.buyShopItemById(mShop.getPackages().getItem_id(),
                "coins", new BuyShopItemByIdApi.BuyShopItemByIdCallBack() {

                    @Override
                    public void onBuyShopItemServerError() {
                        CreateUtils.trace(ShopHotListViewItemView.this, "onBuyShopItemServerError()", mContext.getResources().getString(R.string.common_api_failure));
                    }

                    @Override
                    public void onBuyShopItemNetworkError() {
                        CreateUtils.trace(ShopHotListViewItemView.this, "onBuyShopItemNetworkError()", mContext.getResources().getString(R.string.common_network_error));
                    }

                    @Override
                    public void onBuyShopItemAssets(Assets assets) {
                        CreateUtils.trace(ShopHotListViewItemView.this, "onBuyShopItemAssets()");
                        // The balance returned by the server replaces the stored coin count and
                        // the host activity is told to refresh; the cast requires mContext to be a
                        // NewShopActivity.
                        Settings.setVal(Constants.KEY_COINS, assets.getCoins());
                        ((NewShopActivity)mContext).setCoins();
                        CreateUtils.tracerr(ShopHotListViewItemView.this, "onBuyShopItemAssets()==" + assets.getCoins());
                        mShop.setHas_buy("1");
                        mShop.setIsDownload(true);
                        // The download starts only after a successful purchase.
                        mDownLoadUtil.fileDownLoad(mShop.getPackages());

                    }
                }
        );
    }

    @Override
    public void onDownLoadUtilProgress(int progress) {
        this.setProgress(progress);
    }
    private void setProgress(int progress) {
        // Progress is ignored unless the model is marked downloading, which onClick does.
        if (mShop.isDownLoading()) {
            progressBar.setProgress(progress);
            // At 100 the row switches to the owned state: text that can't be clicked, no icons,
            // and a gray bar reset to 0. Any other value, for example 57, shows as 57%.
            if (progress == 100) {
                textViewState.setClickable(false);
                textViewState.setText(mContext.getResources().getString(R.string.gugu_shop_possess));
                textViewState.setCompoundDrawables(null, null, null, null);
                textViewState.setTextColor(mContext.getResources().getColor(R.color.gugu_shop_font));
                progressBar.setProgressDrawable(mContext.getResources().getDrawable(R.drawable.gugu_shop_progress_gray));
                progressBar.setProgress(0);
            } else {
                textViewState.setText(progress + "%");
            }
        }
    }

    public void setmShop(shop mShop) {
        this.mShop = mShop;
    }

    public View getmView() {
        return mView;
    }

    public ImageView getImageViewThumb() {
        return imageViewThumb;
    }

    public TextView getTextViewName() {
        return textViewName;
    }

    public TextView getTextViewAnimation() {
        return textViewAnimation;
    }

    public TextView getTextViewDownnum() {
        return textViewDownnum;
    }

    public TextView getTextViewState() {
        return textViewState;
    }

    public ProgressBar getProgressBar() {
        return progressBar;
    }

    public RelativeLayout getRelativeLayoutShop() {
        return relativeLayoutShop;
    }

    public FrameLayout getFrameLayoutProgressBar() {
        return frameLayoutProgressBar;
    }

}
