/*
 * Header view for the serial management screen; it reuses EditHeaderView and adds only a
 * null-tolerant way to set its data.
 */
package com.evneren.gugu.modules.drama.serial.manage;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

import com.evneren.gugu.data.model.art.ArtSerialInfo;
import com.evneren.gugu.module.comic.serials.view.EditHeaderView;

/**
 * 剧集管理头布局
 */
public class DramaManageHeaderView extends EditHeaderView {
    public DramaManageHeaderView(Context context) {
        super(context);
    }

    public DramaManageHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DramaManageHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * A null info is ignored and the current header contents stay; any other value is passed to
     * setData.
     */
    public void setUiData(@Nullable ArtSerialInfo artSerialInfo) {
        if (artSerialInfo == null) {
            return;
        }
        setData(artSerialInfo);
    }
}
