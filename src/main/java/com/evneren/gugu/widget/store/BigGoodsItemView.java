/*
 * Wraps an inflated FrameLayout card that shows one Goods item with a large image, and opens the
 * goods detail screen when tapped. The constructor inflates the layout and caches its child views.
 * Callers then size the image, fill the card with setGoodsData, and add the view returned by
 * getmLayout to their own container. The last Goods passed in is kept so the click handler can
 * pass it on.
 */
package com.evneren.gugu.widget.store;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.activity.store.GoodsDetailActivity;
import com.evneren.gugu.activity.store.LeiLeiBaseActivity;
import com.evneren.gugu.api.API;
import com.evneren.gugu.model.store.Goods;

public class BigGoodsItemView implements View.OnClickListener {
    private LeiLeiBaseActivity mContext;
    private FrameLayout mLayout;
    private TextView mExchangeNum;
    private TextView mGoldPrice;
    private TextView mPrice;
    private SimpleDraweeView mImageView;
    private TextView mTitle;

    private Goods mGoodsData;

    public BigGoodsItemView(Context context) {
        // The context must be a LeiLeiBaseActivity, or this cast throws ClassCastException.
        mContext = (LeiLeiBaseActivity) context;
        initView();
    }

    private void initView() {
        mLayout = (FrameLayout) View.inflate(mContext, R.layout.item_goods_big_view, null);
        mImageView = (SimpleDraweeView) mLayout.findViewById(R.id.goods_big_image);
        mTitle = (TextView) mLayout.findViewById(R.id.goods_big_title);
        mExchangeNum = (TextView) mLayout.findViewById(R.id.goods_exchange_num);
        mGoldPrice = (TextView) mLayout.findViewById(R.id.goods_gold_price);
        mPrice = (TextView) mLayout.findViewById(R.id.goods_price);
        mLayout.setOnClickListener(this);

    }

    public void setImageLayoutParam(int height){
        // Width is four thirds of the height using integer division, so 300 gives a 400 by 300
        // image and 100 gives 133 by 100.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(height * 4 / 3,height);
        mImageView.setLayoutParams(layoutParams);
    }

    public void setGoodsData(Goods g){

        mGoodsData = g;

        if (g.getmPicture() == null || "".equals(g.getmPicture())) {

        } else {
            // The stored picture path is relative, so the Qiniu server address is prepended to
            // form the full image URL.
            String imgUrl = API.getQiniuServerURL()+g.getmPicture();
            mImageView.setImageURI(Uri.parse(imgUrl));
        }
        mTitle.setText(g.getmName());
        mGoldPrice.setText("" + g.getmGold() +mContext.getString(R.string.coins));
        mPrice.setText(mContext.getString(R.string.gugu_price_begin)+g.getmPrice()+mContext.getString(R.string.gugu_price_end));

        // Shows how many have been exchanged as total minus left, so 50 total with 12 left shows
        // 38.
        mExchangeNum.setText((g.getmTotalNumber() - g.getmLeftNumber()) + mContext.getString(R.string.gugu_exchange_number_end));

    }



    public void setLayoutParams(ViewGroup.LayoutParams params) {
        mLayout.setLayoutParams(params);
    }


    public FrameLayout getmLayout() {
        return mLayout;
    }

    public void setmLayout(FrameLayout mLayout) {
        this.mLayout = mLayout;
    }

    @Override
    public void onClick(View v) {
        // Passes whatever setGoodsData last stored, which is null if it was never called.
        GoodsDetailActivity.open(mContext,mGoodsData);
    }
}
