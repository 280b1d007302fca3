/*
 * Binds one SerialsWorks cell: title, a type badge, an update line, and a sharp cover over a
 * blurred copy of the same image. The work's type picks the placeholders, the badge tint, the
 * cover aspect ratio and the unit used in the update line. Every image setting is written on each
 * bind, so a recycled cell never keeps values from another type.
 */
package com.evneren.gugu.modules.another.home;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.model.works.SerialsWorks;
import com.evneren.gugu.data.model.works.WorksType;
import com.evneren.lib.core.app.DisplayUtils;
import com.evneren.lib.recyclerview.AdapterItem;
import com.evneren.lib.recyclerview.ViewHolderHelper;

class WorksAdapterItem extends AdapterItem<SerialsWorks> {
    /**
     * One third of the screen width in pixels. For example, on a 1080 px wide screen the width is
     * 360 and the height is (int)(360 / 0.691) = 520.
     */
    private static final int ITEM_WIDTH_PX = DisplayUtils.getWidthPixels() / 3;
    private static final int ITEM_HEIGHT_PX = (int) (ITEM_WIDTH_PX / 0.691f);

    @Override
    protected int getLayoutResId(@NonNull SerialsWorks data) {
        return R.layout.item_another_home_workslist_serials;
    }

    @Override
    public void convert(@NonNull ViewHolderHelper holder, @NonNull SerialsWorks data, int position) {
        holder.setText(R.id.tv_title, data.title);
        // Defaults apply to a non-null type that no later branch changes: red tint, ratio 1.587,
        // and the first unit.
        int color = Color.parseColor("#FF3C53");

        int placeholderResId = R.drawable.pic_morentu;
        int blurPlaceholderResId = R.drawable.img5;
        float ratio = 1.587f;
        String unit = "章";
        WorksType type = data.type;
        if (type != null) {
            // PlaysSerials keeps ratio 1.587 but gets its own placeholder and a yellow tint.
            // MovieSerials switches to ratio 0.691 with a green tint and one placeholder for both
            // images. Any other type keeps 1.587 and the red tint but switches to the second unit.
            switch (data.type) {
                case PlaysSerials:
                    placeholderResId = R.drawable.mrt;
                    color = Color.parseColor("#FFC440");
                    break;
                case MovieSerials:
                    placeholderResId = R.drawable.pic_morentu;
                    blurPlaceholderResId = R.drawable.pic_morentu;
                    color = Color.parseColor("#18DE89");
                    ratio = 0.691f;
                    break;
                default:
                    placeholderResId = R.drawable.img5;
                    unit = "话";
                    break;
            }
        } else {
            // A null type gets the second unit like the default branch, but with ratio 0.691.
            placeholderResId = R.drawable.img5;
            ratio = 0.691f;
            unit = "话";
        }
        if (!TextUtils.isEmpty(data.updateDesc)) {
            holder.setText(R.id.tv_last_index, data.updateDesc);
        } else {
            // updateDesc wins when present. Otherwise lastIndex 12 gives the fixed prefix, 12 and
            // the unit, and a lastIndex of 0 or less overwrites that with the fixed not-updated
            // text.
            holder.setText(R.id.tv_last_index, "已更新至" + data.lastIndex + unit);
            if (data.lastIndex <= 0) {
                holder.setText(R.id.tv_last_index, "未更新");
            }
        }
        // The badge prefers typeName, then the type's classify name, and is empty when both are
        // missing.
        holder.setText(R.id.tv_type, !TextUtils.isEmpty(data.typeName) ? data.typeName : type != null ? type.getClassify().getName() : "");
        ViewCompat.setBackgroundTintList(holder.getView(R.id.tv_type), ColorStateList.valueOf(color));

        SimpleDraweeView svdCoverBlur = holder.getView(R.id.sdv_cover_blur);
        SimpleDraweeView svdCover = holder.getView(R.id.sdv_cover);
        // Placeholders and failure images are reset on every bind because the view hierarchy is
        // reused across works of different types.
        svdCoverBlur.getHierarchy().setPlaceholderImage(blurPlaceholderResId);
        svdCoverBlur.getHierarchy().setFailureImage(blurPlaceholderResId);
        svdCover.getHierarchy().setPlaceholderImage(placeholderResId);
        svdCover.getHierarchy().setFailureImage(placeholderResId);
        // Fresco's aspect ratio is width over height: 1.587 gives a wide cover and 0.691 a tall
        // one.
        svdCover.setAspectRatio(ratio);
        if (TextUtils.isEmpty(data.imageCover)) {
            // Uri.EMPTY replaces any image still shown from the previous work, so only the
            // placeholders appear.
            svdCoverBlur.setImageURI(Uri.EMPTY);
            svdCover.setImageURI(Uri.EMPTY);
        } else {
            svdCoverBlur.setImageURI(QiniuUtil.getBlurImageUrl(QiniuUtil.fixQiniuServerUrl(data.imageCover), ITEM_WIDTH_PX, ITEM_HEIGHT_PX, 40, 10));
            // The cover is requested in dp at the cell width and the height implied by ratio; for
            // example, 360 px / 1.587 gives about 227 px before conversion to dp.
            svdCover.setImageURI(QiniuUtil.fixQiniuServerUrl(data.imageCover, DisplayUtils.px2dp(ITEM_WIDTH_PX), DisplayUtils.px2dp(ITEM_WIDTH_PX / ratio)));
        }
    }
}
