/*
 * Binds resource atoms into background preview pages: an image built from the atom's filename, the
 * name (hidden when null or empty), and a dynamic flag shown when type is 2.
 */
package com.evneren.gugu.module.movie.menu.adapters;

import android.text.TextUtils;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.adapter.ItemViewHelper;
import com.evneren.gugu.common.base.adapter.QuickPagerAdapter;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.model.menu.ResourceAtom;
import com.evneren.lib.core.app.DisplayUtils;

public class MovieBackgroundResourcePreviewAdapter extends QuickPagerAdapter<ResourceAtom> {

    /**
     * Measured in pixels, not dp, and fixed when the class is loaded. A 1080 px wide screen gives
     * 540, so the sizes passed are (int) 304.02 = 304 and 540.
     */
    private final static int IMAGE_WIDTH = DisplayUtils.getWidthPixels() / 2;

    public MovieBackgroundResourcePreviewAdapter() {
        super(R.layout.item_movie_menu_resource_preview_bg);
    }

    @Override
    protected void convert(ItemViewHelper helper, ResourceAtom item) {
        helper.setImageURI(R.id.sdv_cover, QiniuUtil.fixQiniuPublicUrl(item.filename, (int) (IMAGE_WIDTH * 0.563), IMAGE_WIDTH));
        helper.setText(R.id.tv_name, item.name);
        helper.setVisible(R.id.tv_name, !TextUtils.isEmpty(item.name));
        helper.setVisible(R.id.iv_flag_dynamic, item.type == 2);
    }
}
