/*
 * Binds a take-photo row whose image view is sized by an aspect ratio set through a chainable
 * setter; the Float item itself is not read.
 */
package com.evneren.gugu.module.cover.menu.adapter.items;

import android.support.annotation.NonNull;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.lib.recyclerview.AdapterItem;
import com.evneren.lib.recyclerview.ViewHolderHelper;

public class TakePhotoAdapterItem extends AdapterItem<Float> {
    private float aspectRatio = 1.0f;

    @Override
    public void convert(@NonNull ViewHolderHelper helper, @NonNull Float item, int position) {
        ((SimpleDraweeView) helper.getView(R.id.sdv_cover)).setAspectRatio(aspectRatio);
    }

    /**
     * Takes effect on the next bind, since convert reads the field each time.
     */
    public TakePhotoAdapterItem aspectRatio(float aspectRatio) {
        this.aspectRatio = aspectRatio;
        return this;
    }

    @Override
    protected int getLayoutResId(@NonNull Float item) {
        return R.layout.item_cover_menu_take_photo;
    }
}
