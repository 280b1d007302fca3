/*
 * A RecyclerView adapter that holds no item list of its own; every count, image URL, name and tag
 * is read from ISpDIYMenuPresenter by position. Until setSpDIYMenuPresenter is called, the count
 * is 0 and binding does nothing. Setting the presenter does not notify the adapter, so the caller
 * has to refresh it. Each holder listens for clicks on its whole row, logs them, and hands the
 * current adapter position back to the presenter.
 */
package com.evneren.gugu.modules.spdiy.adapter;

import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.utils.qiniu.QiniuApi;
import com.evneren.gugu.modules.create.game.CreateUtils;
import com.evneren.gugu.modules.create.utils.CreateDiyUmengUtil;
import com.evneren.gugu.modules.spdiy.presenter.ISpDIYMenuPresenter;

/**
 * SpDIY package's all item
 */
public class SpDIYPackageCategoryDetailsAdapter extends RecyclerView.Adapter<SpDIYPackageCategoryDetailsAdapter.SpDIYPackageCategoryItemViewHolder> {
    private ISpDIYMenuPresenter mISpDIYMenuPresenter;
    /**
     * 65dp is converted to pixels once per adapter, and the result is sent as both the width and
     * the height of the resize request for every thumbnail.
     */
    private int mImageWidth = ScreenUtil.dpToPx(65);
    private int mImageHeight = ScreenUtil.dpToPx(65);

    @Override
    public SpDIYPackageCategoryItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View mView = LayoutInflater.from(parent.getContext()).inflate(R.layout.listview_sp_diy_character_package_item, parent, false);
        return new SpDIYPackageCategoryItemViewHolder(mView);
    }

    @Override
    public void onBindViewHolder(SpDIYPackageCategoryItemViewHolder holder, int position) {
        // Without a presenter the holder is left exactly as inflated or as last bound.
        if(mISpDIYMenuPresenter != null){
            holder.setNewTag(mISpDIYMenuPresenter.isItemNewTag(position));
            holder.setImg(mISpDIYMenuPresenter.getItemImgUrl(position), mImageWidth, mImageHeight);
            holder.setItemName(mISpDIYMenuPresenter.getItemName(position));
            holder.setBuyTag(mISpDIYMenuPresenter.isItemBuyTag(position));
        }
    }

    public void setSpDIYMenuPresenter(ISpDIYMenuPresenter ISpDIYMenuPresenter) {
        mISpDIYMenuPresenter = ISpDIYMenuPresenter;
    }

    @Override
    public int getItemCount() {
        return mISpDIYMenuPresenter == null ? 0 : mISpDIYMenuPresenter.getItemCount();
    }

    class SpDIYPackageCategoryItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        SimpleDraweeView mImageViewIcon;
        ImageView mImageViewNew;
        private TextView mTextViewPackageName;
        private TextView mTextViewBuy;

        SpDIYPackageCategoryItemViewHolder(View itemView) {
            super(itemView);
            mImageViewIcon = (SimpleDraweeView) itemView.findViewById(R.id.imageViewIcon);
            mImageViewNew = (ImageView) itemView.findViewById(R.id.imageViewNew);
            mTextViewPackageName = (TextView) itemView.findViewById(R.id.textViewPackageName);
            mTextViewBuy = (TextView) itemView.findViewById(R.id.textview_res_buy);
            // The holder handles its own row clicks, so the position is looked up at click time
            // and not captured at bind time.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            CreateDiyUmengUtil.clickItem();
            CreateUtils.trace(this, "onItemClick()");
            // RecyclerView reports -1 (NO_POSITION) while the item is being removed or a layout is
            // pending. Such clicks are still logged but are not forwarded.
            if (getAdapterPosition() != -1) {
                mISpDIYMenuPresenter.onResItemClick(getAdapterPosition());
            }
        }

        public void setImg(String url, int width, int height) {
            // The raw item URL first goes through TPUtil.cloudSpliceUrl, and the resize parameters
            // are applied to that result, not to the raw value.
            url = TPUtil.cloudSpliceUrl(url);
            url = QiniuApi.getImagePressUrl(url, width, height);
            mImageViewIcon.setImageURI(Uri.parse(url));
        }

        public void setNewTag(boolean isNewTag) {
            // Holders are recycled, so both visibility states are set on every bind. GONE also
            // releases the tag's space in the layout.
            mImageViewNew.setVisibility(isNewTag ? View.VISIBLE : View.GONE);
        }

        public void setBuyTag(boolean isBuyTag) {
            mTextViewBuy.setVisibility(isBuyTag ? View.VISIBLE : View.GONE);
        }

        void setItemName(String itemName) {
            // If the name is empty, the label is hidden. Otherwise it is made visible again,
            // because a recycled holder may have been hidden by an earlier bind.
            if (TPUtil.isStrEmpty(itemName)) {
                mTextViewPackageName.setVisibility(View.GONE);
            } else {
                mTextViewPackageName.setVisibility(View.VISIBLE);
                mTextViewPackageName.setText(itemName);
            }
        }
    }
}
