/*
 * Binds one ArtInfo into a grid tile. The tile shows a cover image requested at 112×162 through
 * QiniuUtil, the update time and the title. A click hands the item's id to the Listener given at
 * construction, which is how the list opens a single. Two pay badges are also set.
 */
package com.evneren.gugu.module.star.followed;

import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.model.art.ArtInfo;
import com.evneren.lib.recyclerview.AdapterItem;
import com.evneren.lib.recyclerview.ViewHolderHelper;

class ArtItemSection extends AdapterItem<ArtInfo> {

    @NonNull
    private Listener listener;

    ArtItemSection(@NonNull Listener listener) {
        this.listener = listener;
    }

    @Override
    protected int getLayoutResId(@NonNull ArtInfo data) {
        return R.layout.recycle_item_follow_update_movie_art;
    }

    @Override
    public void convert(@NonNull ViewHolderHelper helper, @NonNull ArtInfo data, int position) {

        ImageView coverIv = helper.getView(R.id.image);
        TextView pushTimeTv = helper.getView(R.id.date_string);
        TextView titleTv = helper.getView(R.id.title);
        View payUnlockView = helper.getView(R.id.icon_pay_unlocked);
        View payMaskView = helper.getView(R.id.icon_pay_mask);

        coverIv.setImageURI(QiniuUtil.fixQiniuServerUrl(data.coverUrl, 112, 162));
        pushTimeTv.setText(data.updateTime);
        titleTv.setText(data.title);

        // The click handler is replaced on every bind, so a recycled tile opens the id of the item
        // it currently shows.
        helper.itemView.setOnClickListener(v -> listener.openMovieSingle(data.id));

        // At most one badge shows: purchase required and bought shows the unlocked icon; required
        // but not bought shows the mask; not required shows neither. Both views are set on every
        // bind because tile views are recycled.
        if (data.shouldPurchase()) {
            if (data.hasBuy()) {
                payUnlockView.setVisibility(View.VISIBLE);
                payMaskView.setVisibility(View.GONE);
            } else {
                payUnlockView.setVisibility(View.GONE);
                payMaskView.setVisibility(View.VISIBLE);
            }
        } else {
            payUnlockView.setVisibility(View.GONE);
            payMaskView.setVisibility(View.GONE);
        }
    }

    interface Listener {
        void openMovieSingle(@NonNull String id);
    }
}
