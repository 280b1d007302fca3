/*
 * Binds the special's header row, loading its image at the getWidthDp width with 0.77333 of that
 * as height.
 */
package com.evneren.gugu.modules.home.recommend.special.detail;

import android.net.Uri;
import android.support.annotation.NonNull;

import com.evneren.gugu.R;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.model.home.section.SpecialInfo;
import com.evneren.lib.core.app.DisplayUtils;
import com.evneren.lib.recyclerview.AdapterItem;
import com.evneren.lib.recyclerview.ViewHolderHelper;

class SpecialHeaderAdapterItem extends AdapterItem<SpecialInfo> {

    @Override
    protected int getLayoutResId(@NonNull SpecialInfo specialInfo) {
        return R.layout.item_special_detail_header;
    }

    @Override
    public void convert(@NonNull ViewHolderHelper helper, @NonNull SpecialInfo specialInfo, int position) {
        // For a width of 375 the height is 289, since 0.77333 × 375 is about 289.999 and the cast
        // drops the fraction.
        Uri url = QiniuUtil.fixQiniuServerUrl(specialInfo.image, DisplayUtils.getWidthDp(), (int) (0.77333 * DisplayUtils.getWidthDp()));
        helper.setImageURI(R.id.sdv_img, url);
    }
}
