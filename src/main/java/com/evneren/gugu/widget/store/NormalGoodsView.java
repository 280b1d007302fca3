/*
 * Builds the standard goods card from an inflated FrameLayout. The card shows an image, a title,
 * coin and money prices, the exchanged count and, for time-limited goods, a stock percentage with
 * a progress bar. Callers must call setImageLayoutParam before setViewGoodsData, because the image
 * request size is read from the layout params it creates. Tapping the card opens the goods detail
 * screen for the goods last set, and getmLayout returns the root for adding to a container.
 */
package com.evneren.gugu.widget.store;

import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.activity.store.GoodsDetailActivity;
import com.evneren.gugu.activity.store.LeiLeiBaseActivity;
import com.evneren.gugu.api.API;
import com.evneren.gugu.api.qiniu.QiniuApi;
import com.evneren.gugu.model.store.Goods;

public class NormalGoodsView implements View.OnClickListener {
    private static final String TAG = "NormalGoodsView";
    private FrameLayout mLayout;
    /**
     * Set only by setImageLayoutParam. setViewGoodsData reads its width and height when the goods
     * has a picture, so that call throws NullPointerException while this field is still null.
     */
    private LinearLayout.LayoutParams layoutParams;


    private SimpleDraweeView mImageView;
    private TextView mTitle;

    private TextView mGoldPrice;
    private TextView mPrice;

    private TextView mExchangeNum;
    private TextView mExchangePercent;
    private ProgressBar mExchangeProgress;

    private LeiLeiBaseActivity mContext;

    private Goods mGoodsData;

    public NormalGoodsView(Context context) {

        // The context must be a LeiLeiBaseActivity, or this cast throws ClassCastException.
        mContext = (LeiLeiBaseActivity) context;
        initView();
    }

    private void initView() {
        mLayout = (FrameLayout) View.inflate(mContext, R.layout.item_goods_view , null);
        mImageView = (SimpleDraweeView) mLayout.findViewById(R.id.goods_image);
        mTitle = (TextView) mLayout.findViewById(R.id.goods_title);

        mGoldPrice = (TextView) mLayout.findViewById(R.id.gold_price);
        mPrice = (TextView) mLayout.findViewById(R.id.price);

        mExchangeNum = (TextView) mLayout.findViewById(R.id.exchange_num);
        mExchangePercent = (TextView) mLayout.findViewById(R.id.percent_exchange);
        mExchangeProgress = (ProgressBar) mLayout.findViewById(R.id.exchange_progress);

        mLayout.setOnClickListener(this);

    }

    public void setImageLayoutParam(int width) {
        Log.i(TAG, "-----set image width" + width);
        // Makes the image square. The same width and height are later passed to
        // QiniuApi.getImagePressUrl together with the image URL.
        layoutParams = new LinearLayout.LayoutParams(width, width);
        mImageView.setLayoutParams(layoutParams);
    }

    public void setViewGoodsData(Goods goods) {

        mGoodsData = goods;

        if (goods.getmPicture() == null || "".equals(goods.getmPicture())) {

        } else {
            String imgUrl = API.getQiniuServerURL() + goods.getmPicture();
            imgUrl = QiniuApi.getImagePressUrl(imgUrl, layoutParams.width, layoutParams.height);
            mImageView.setImageURI(Uri.parse(imgUrl));
        }
        mTitle.setText(goods.getmName());
        mGoldPrice.setText("" + goods.getmGold() + mContext.getString(R.string.common_cins));
        mPrice.setText(mContext.getString(R.string.gugu_price_begin) + goods.getmPrice() + mContext.getString(R.string.gugu_price_end));

        mExchangeNum.setText((goods.getmTotalNumber() - goods.getmLeftNumber()) + mContext.getString(R.string.gugu_exchange_number_end));

        if (goods.getmType() == GoodsTypeValue.GOODS_TYPE_TIME_LIMIT) {
            // Float operands avoid integer division, which would give 0 for any left count below
            // the total.
            float left = goods.getmLeftNumber();
            float total = goods.getmTotalNumber();

            // This is the share still left, not the share exchanged, so 30 left of 120 gives 25. A
            // total of zero with zero left gives NaN, which the int cast turns into 0.
            int percent = (int) ((left / total) * 100);
            mExchangePercent.setText(mContext.getString(R.string.gugu_percent_begin) + percent + "%");
            mExchangeProgress.setProgress(percent);
        } else {
            // All other goods types hide both the percentage text and the bar.
            mExchangePercent.setVisibility(View.GONE);
            mExchangeProgress.setVisibility(View.GONE);
        }
    }


    @Override
    public void onClick(View v) {

        GoodsDetailActivity.open(mContext,mGoodsData);
    }

    public FrameLayout getmLayout() {
        return mLayout;
    }

    public void setmLayout(FrameLayout mLayout) {
        this.mLayout = mLayout;
    }

    public void setLayoutParams(ViewGroup.LayoutParams params){
        mLayout.setLayoutParams(params);
    }
}
