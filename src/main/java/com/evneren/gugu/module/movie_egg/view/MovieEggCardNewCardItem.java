/*
 * Binds a Card to one recycler row. The inflated row is stretched to full width, and the card
 * image is loaded through Glide from the URL that QiniuUtil.fixQiniuServerUrl builds from
 * data.image with 71 and 127. The card's level then picks both a badge icon and a border
 * background. The owned flag decides whether the piece count and the overlay are shown.
 */
package com.evneren.gugu.module.movie_egg.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.glide.GlideApp;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.model.movie_egg.Card;
import com.evneren.lib.recyclerview.AdapterItem;
import com.evneren.lib.recyclerview.ViewHolderHelper;

public class MovieEggCardNewCardItem  extends AdapterItem<Card> {
    @Override
    protected void onViewCreated(@NonNull View itemView) {
        super.onViewCreated(itemView);
        // Reuses whatever layout params the inflated row already has and only overrides the width,
        // so the row fills its parent no matter what width the layout file declares.
        ViewGroup.LayoutParams lp = itemView.getLayoutParams();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        itemView.setLayoutParams(lp);
    }

    @Override
    protected int getLayoutResId(@NonNull Card item) {
        return R.layout.view_movie_egg_card_new;
    }

    @Override
    public void convert(@NonNull ViewHolderHelper helper, @NonNull Card data, int position) {
        final ImageView img = helper.getView(R.id.sdv_card);
        // Placeholder and error share one drawable, so a failed load looks the same as one still
        // in progress. dontAnimate skips the cross-fade when the image arrives.
        GlideApp.with(helper.getContext())
                .load(QiniuUtil.fixQiniuServerUrl(data.image, 71, 127))
                .placeholder(R.drawable.pic_500_726)
                .error(R.drawable.pic_500_726)
                .fitCenter()
                .dontAnimate()
                .into(img);
        View view = helper.getView(R.id.round);
        ImageView levelImg = helper.getView(R.id.level);
        // Each of levels 1 to 5 sets a matching badge and border pair. Any other value matches no
        // case and leaves both views exactly as they were before this bind.
        switch (data.level) {
            case 5:
                levelImg.setImageResource(R.drawable.icon_sp);
                view.setBackgroundResource(R.drawable.bg_tran_border_e41ef5_1);
                break;
            case 4:
                levelImg.setImageResource(R.drawable.icon_ssr);
                view.setBackgroundResource(R.drawable.bg_tran_border_f9b927_1);
                break;
            case 3:
                levelImg.setImageResource(R.drawable.icon_sr);
                view.setBackgroundResource(R.drawable.bg_tran_border_02aef5_1);
                break;
            case 2:
                levelImg.setImageResource(R.drawable.icon_r);
                view.setBackgroundResource(R.drawable.bg_tran_border_23d248_1);
                break;
            case 1:
                levelImg.setImageResource(R.drawable.icon_n);
                view.setBackgroundResource(R.drawable.bg_tran_border_a4a4a4_1);
                break;
        }

        // 分解碎片
        TextView tvPiece = helper.getView(R.id.tv_piece);
        // Shows the resolvePrice value with an "x" prefix; for example, a resolvePrice of 5 shows
        // "x5".
        tvPiece.setText("x" + data.resolvePrice);
        // The count is hidden only when owned is 0, while the overlay below shows only when owned
        // is exactly 1. Any other owned value therefore shows the count without the overlay.
        tvPiece.setVisibility(data.owned == 0 ? View.GONE : View.VISIBLE);

        // overlay
        helper.setVisible(R.id.view_overlay, data.owned == 1);
    }
}
