/*
 * Binds one SelectArt row in the movie layout. The cover uses a taller size than the comic row,
 * with its own count suffix. The checkbox shows only on the row whose obj_id matches the selection
 * held here.
 */
package com.evneren.gugu.module.post.publish.choose.serials;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.evneren.gugu.R;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.model.common.SelectArt;
import com.evneren.lib.recyclerview.AdapterItem;
import com.evneren.lib.recyclerview.ViewHolderHelper;

class MovieAdapterItem extends AdapterItem<SelectArt> {

    @Nullable
    private SelectArt selectArt;

    @Override
    public void convert(@NonNull ViewHolderHelper holderHelper, @NonNull SelectArt serialsVo, int position) {
        holderHelper.setImageURI(R.id.sdv_image, QiniuUtil.fixQiniuServerUrl(serialsVo.obj_img, 112, 162));
        holderHelper.setText(R.id.tv_title, serialsVo.obj_title);
        // The count sits between a fixed prefix and suffix, so an obj_content_num of 30 reads as
        // that prefix, 30, then the suffix.
        holderHelper.setText(R.id.tv_describe, "共" + serialsVo.obj_content_num + "章");
        // A null selection hides every checkbox; otherwise ids are compared with null-tolerant
        // equality.
        holderHelper.setVisible(R.id.iv_checkbox, selectArt != null && TextUtils.equals(serialsVo.obj_id, selectArt.obj_id));
    }

    @Override
    protected int getLayoutResId(@NonNull SelectArt data) {
        return R.layout.item_choose_serials_movie;
    }

    /**
     * Set by SerialsAdapterItemGroup on every click so both layouts share one selection.
     */
    public void setSelectArt(@Nullable SelectArt selectArt) {
        this.selectArt = selectArt;
    }
}
