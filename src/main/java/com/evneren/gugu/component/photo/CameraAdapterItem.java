/*
 * Supplies a fixed camera cell layout for the selector grid; convert binds nothing, so the String
 * item never affects what is shown.
 */
package com.evneren.gugu.component.photo;

import android.support.annotation.NonNull;

import com.evneren.gugu.R;
import com.evneren.lib.recyclerview.AdapterItem;
import com.evneren.lib.recyclerview.ViewHolderHelper;

/**
 * 相机适配器
 */
public class CameraAdapterItem extends AdapterItem<String> {

    @Override
    protected int getLayoutResId(@NonNull String s) {
        return R.layout.item_image_selector_camera;
    }

    @Override
    public void convert(@NonNull ViewHolderHelper helper, @NonNull String s, int position) {}
}
