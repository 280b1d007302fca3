/*
 * Binds a CharacterInfo to a grid cell that shows its thumbnail, cropped toward the top, and its
 * name, and turns a long press on the cell into a call to onItemLongClick with the bound holder,
 * data and position. The holder and data travel through view tags that convert sets and
 * onLongClick reads back, so a subclass only overrides onItemLongClick.
 */
package com.evneren.gugu.modules.spdiy.sort;

import android.graphics.PointF;
import android.support.annotation.NonNull;
import android.util.Pair;
import android.view.View;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.model.menu.CharacterInfo;
import com.evneren.lib.core.app.DisplayUtils;
import com.evneren.lib.recyclerview.AdapterItem;
import com.evneren.lib.recyclerview.ViewHolderHelper;

class CharacterAdapterItem extends AdapterItem<CharacterInfo> implements View.OnLongClickListener {

    /**
     * Computed once when the class loads; the same value is passed as both width and height, so
     * the requested image is square.
     */
    private final static int IMAGE_WIDTH_DP = DisplayUtils.getWidthDp() / 5;

    @Override
    protected int getLayoutResId(@NonNull final CharacterInfo characterInfo) {
        return R.layout.item_character;
    }

    @Override
    public void convert(@NonNull final ViewHolderHelper helper, @NonNull final CharacterInfo data, final int position) {
        helper.setImageURI(R.id.sdv_cover, QiniuUtil.fixQiniuPublicUrl(data.thumbnail, IMAGE_WIDTH_DP, IMAGE_WIDTH_DP));
        helper.setText(R.id.tv_name, data.name);

        SimpleDraweeView sdvCover = helper.getView(R.id.sdv_cover);
        sdvCover.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FOCUS_CROP);
        // A focus point of x 0.5, y 0 keeps the horizontal centre and the top edge when the crop
        // cuts the image.
        sdvCover.getHierarchy().setActualImageFocusPoint(new PointF(0.5f, 0f));

        // The tags are rewritten on every bind because a recycled item view gets reused for
        // another position and data.
        helper.itemView.setTag(R.id.id_tag_data, Pair.create(helper, data));
        helper.itemView.setTag(R.id.id_tag_position, position);
        helper.itemView.setOnLongClickListener(this);
    }

    @Override
    public final boolean onLongClick(View v) {
        //noinspection unchecked
        Pair<ViewHolderHelper, CharacterInfo> dataPair = (Pair<ViewHolderHelper, CharacterInfo>) v.getTag(R.id.id_tag_data);
        return onItemLongClick(dataPair.first, dataPair.second, (Integer) v.getTag(R.id.id_tag_position));
    }

    /**
     * Does nothing by default and returns false, so the long press is not consumed.
     */
    public boolean onItemLongClick(@NonNull ViewHolderHelper helper, @NonNull CharacterInfo data, int position) {
        return false;
    }
}
