/*
 * Supplies a guide page through two GuidePage overrides: a view inflated from one layout, and a
 * constant event id.
 */
package com.evneren.gugu.modules.web_h5;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;

import com.evneren.gugu.R;
import com.evneren.gugu.common.widget.guide.Guide;
import com.evneren.gugu.common.widget.guide.page.GuidePage;

/**
 * h5中保存图片引导
 */
public class H5SavePicGuide extends GuidePage {

    @NonNull
    @Override
    protected View onCreateView(@NonNull LayoutInflater inflater, @NonNull Guide guide) {
        // With no parent given, the view is not attached here and the root's layout_ attributes
        // are not applied.
        return inflater.inflate(R.layout.v_beginner_h5_save_comic, null);
    }

    @Nullable
    @Override
    protected String getEventId() {
        // The same constant on every call, never null.
        return "HL_OLD_015";
    }

}
