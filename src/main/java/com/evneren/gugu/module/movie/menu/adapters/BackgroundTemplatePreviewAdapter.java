/*
 * Binds template resources into background preview pages. Each thumbnail is cropped to a
 * non-square size derived from half the screen width in dp, and the name is hidden when it is null
 * or empty.
 */
package com.evneren.gugu.module.movie.menu.adapters;

import android.text.TextUtils;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.adapter.ItemViewHelper;
import com.evneren.gugu.common.base.adapter.QuickPagerAdapter;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.model.menu.TemplateResource;
import com.evneren.lib.core.app.DisplayUtils;

public class BackgroundTemplatePreviewAdapter extends QuickPagerAdapter<TemplateResource> {

    private final static int IMAGE_WIDTH = DisplayUtils.getWidthDp() / 2;

    public BackgroundTemplatePreviewAdapter() {
        super(R.layout.item_movie_menu_resource_preview_bg);
    }

    @Override
    protected void convert(ItemViewHelper helper, TemplateResource item) {
        // The first crop size is IMAGE_WIDTH times 0.563, truncated. With IMAGE_WIDTH 180 it is
        // (int) 101.34 = 101, and the second size stays 180.
        helper.setImageURI(R.id.sdv_cover, QiniuUtil.fixQiniuServerUrlAndCrop(item.thumbnail, (int) (IMAGE_WIDTH * 0.563), IMAGE_WIDTH));
        helper.setText(R.id.tv_name, item.name);
        helper.setVisible(R.id.tv_name, !TextUtils.isEmpty(item.name));
    }
}
