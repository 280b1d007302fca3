/*
 * Shows a material block's cover image and, when the block holds items, their count with a unit
 * chosen by the material type.
 */
package com.evneren.gugu.module.global.createguide.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.model.pencil.MaterialData;

/**
 * 创作素材title
 */
public class MaterialBlockView extends FrameLayout {

    private SimpleDraweeView mSimpleDraweeView;
    private TextView mMaterialCount;

    public MaterialBlockView(@NonNull Context context) {
        this(context, null);
    }

    public MaterialBlockView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MaterialBlockView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.v_material_block_view, this);
        mSimpleDraweeView = findViewById(R.id.sdv_material_cover);
        mMaterialCount = findViewById(R.id.tv_material_count);
    }

    /**
     * The cover is requested at 85 by 85 through QiniuUtil.fixQiniuPublicUrl. Type 3 counts use
     * the unit 首 and every other type uses 张, e.g. a total of 12 with type 3 reads "12首". When the
     * total is zero or less, the count view keeps whatever text and visibility it already had,
     * including values from an earlier call on the same view.
     */
    public void setMaterialBlock(MaterialData data) {
        mSimpleDraweeView.setImageURI(QiniuUtil.fixQiniuPublicUrl(data.getTitleImg(), 85, 85));
        int total = data.getTotal();
        if (total > 0) {
            if (data.getType() == 3) {
                mMaterialCount.setText(String.valueOf(total + "首"));
                mMaterialCount.setVisibility(VISIBLE);
            } else {
                mMaterialCount.setText(String.valueOf(total + "张"));
                mMaterialCount.setVisibility(VISIBLE);
            }
        }
    }
}
