/*
 * Shows the items of the current editor category, taking their count and contents from the
 * presenter, with an optional back entry first. The view type is the layout resource ID itself, so
 * onCreateViewHolder inflates viewType directly and picks a holder by comparing it. When hasBack
 * is true, every item position is shifted down by one in binding and in clicks, so presenter index
 * 0 is the first real item. With no presenter, the count covers only the back entry and binding
 * does nothing.
 */
package com.evneren.gugu.modules.spdiy.adapter;

import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.modules.spdiy.presenter.ISpDIYMenuPresenter;

public class SpDIYPartAdapter extends RecyclerView.Adapter {
    private boolean hasBack = false;
    private ISpDIYMenuPresenter mISpDIYMenuPresenter;

    @NonNull @Override public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
        if (viewType == R.layout.listview_sp_diy_character_package_item) {
            return new SpDIYPackageCategoryItemViewHolder(itemView);
        }
        return new SpDIYPackageCategoryBackHolder(itemView);
    }

    @Override public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (mISpDIYMenuPresenter == null) {
            return;
        }
        if (holder instanceof SpDIYPackageCategoryItemViewHolder) {
            // Example: with hasBack true, adapter position 3 reads presenter index 2.
            int tempPosition = position - (hasBack ? 1 : 0);
            ((SpDIYPackageCategoryItemViewHolder) holder).setNewTag(mISpDIYMenuPresenter.isItemNewTag(tempPosition));
            ((SpDIYPackageCategoryItemViewHolder) holder).setPlaceImg(mISpDIYMenuPresenter.getItemPlaceImg(tempPosition));
            ((SpDIYPackageCategoryItemViewHolder) holder).setImg(mISpDIYMenuPresenter.getItemImgUrl(tempPosition), 65, 65);
            ((SpDIYPackageCategoryItemViewHolder) holder).setItemName(mISpDIYMenuPresenter.getItemName(tempPosition));
            ((SpDIYPackageCategoryItemViewHolder) holder).setBuyTag(mISpDIYMenuPresenter.isItemBuyTag(tempPosition));
            ((SpDIYPackageCategoryItemViewHolder) holder).setPackageResNum(mISpDIYMenuPresenter.getItemNum(tempPosition));
        }
    }

    public void setSpDIYMenuPresenter(ISpDIYMenuPresenter ISpDIYMenuPresenter) {
        this.mISpDIYMenuPresenter = ISpDIYMenuPresenter;
    }

    public void setHasBack(boolean hasBack) {
        this.hasBack = hasBack;
        notifyDataSetChanged();
    }

    @Override public int getItemCount() {
        // Example: 10 presenter items plus a back entry gives 11 rows.
        return mISpDIYMenuPresenter == null ? (hasBack ? 1 : 0) : mISpDIYMenuPresenter.getItemCount() + (hasBack ? 1 : 0);
    }

    @Override public int getItemViewType(int position) {
        // Only position 0 can be the back entry, and only while hasBack is true.
        if (hasBack && position == 0) {
            return R.layout.item_sp_diy_character_package_back;
        }
        return R.layout.listview_sp_diy_character_package_item;
    }

    /**
     * Holder for one resource item; each setter shows or hides one part of the cell from the
     * presenter's data.
     */
    class SpDIYPackageCategoryItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        SimpleDraweeView sdvRes;
        private TextView tvPackageNum, tvResBuy, tvPackageName;
        ImageView ivNew;

        public SpDIYPackageCategoryItemViewHolder(View itemView) {
            super(itemView);
            sdvRes = itemView.findViewById(R.id.sdv_res);
            tvPackageNum = itemView.findViewById(R.id.tv_package_num);
            tvResBuy = itemView.findViewById(R.id.tv_res_buy);
            ivNew = itemView.findViewById(R.id.imageViewNew);
            tvPackageName = itemView.findViewById(R.id.tv_package_name);
            itemView.setOnClickListener(this);
        }

        /**
         * 点击资源事件
         */
        @Override
        public void onClick(View view) {
            // NO_POSITION means the holder no longer maps to an adapter row, for example while it
            // is being removed, so the click is ignored.
            if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                return;
            }
            if (mISpDIYMenuPresenter != null) {
                // Uses the same one-step shift as binding, so the presenter receives its own
                // index.
                mISpDIYMenuPresenter.onResItemClick(getAdapterPosition() - (hasBack ? 1 : 0));
            }
        }

        void setImg(String url, int w, int h) {
            // The URL is converted by QiniuUtil for the requested width and height (65×65 from
            // binding).
            sdvRes.setImageURI(QiniuUtil.fixQiniuPublicUrlAndCrop(url, w, h));
        }

        void setPlaceImg(@DrawableRes int res) {
            if (sdvRes != null && sdvRes.getHierarchy() != null) {
                sdvRes.getHierarchy().setPlaceholderImage(res);
            }
        }

        /**
         * 设置最新 Icon
         *
         * @param isNew 是否需要显示 最新 Icon
         */
        void setNewTag(boolean isNew) {
            ivNew.setVisibility(isNew ? View.VISIBLE : View.GONE);
        }

        /**
         * 设置购买 Icon
         */
        void setBuyTag(boolean isBuy) {
            tvResBuy.setVisibility(isBuy ? View.VISIBLE : View.GONE);
        }

        /**
         * 设置包裹内数量
         */
        void setPackageResNum(int num) {
            // A count of zero or less hides the number badge.
            if (num > 0) {
                tvPackageNum.setText(String.valueOf(num));
                tvPackageNum.setVisibility(View.VISIBLE);
            } else {
                tvPackageNum.setVisibility(View.GONE);
            }
        }

        void setItemName(String name) {
            // An empty name hides the label instead of showing blank text.
            if (TPUtil.isStrEmpty(name)) {
                tvPackageName.setVisibility(View.GONE);
            } else {
                tvPackageName.setVisibility(View.VISIBLE);
                tvPackageName.setText(name);
            }
        }
    }

    /**
     * Holder for the leading back entry; a tap asks the presenter to go back when one is set.
     */
    class SpDIYPackageCategoryBackHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public SpDIYPackageCategoryBackHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
        }

        /**
         * 点击返回事件
         */
        @Override
        public void onClick(View view) {
            if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                return;
            }
            if (mISpDIYMenuPresenter != null) {
                mISpDIYMenuPresenter.onBack();
            }
        }
    }
}
