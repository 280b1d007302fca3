/*
 * Binds resource atoms into action preview pages: an image built from the atom's filename, the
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

public class MovieNormalResourcePreviewAdapter extends QuickPagerAdapter<ResourceAtom> {

    /**
     * Half the screen width in pixels, fixed when the class is loaded. The first size passed is
     * this value times 0.563, truncated, so 540 gives 304.
     */
    private final static int IMAGE_WIDTH = DisplayUtils.getWidthPixels() / 2;

    public MovieNormalResourcePreviewAdapter() {
        super(R.layout.item_movie_menu_resource_preview_action);
    }

    @Override
    protected void convert(ItemViewHelper helper, ResourceAtom item) {
        helper.setImageURI(R.id.sdv_cover, QiniuUtil.fixQiniuPublicUrl(item.filename, (int) (IMAGE_WIDTH * 0.563), IMAGE_WIDTH));
        helper.setText(R.id.tv_name, item.name);
        helper.setVisible(R.id.tv_name, !TextUtils.isEmpty(item.name));
        helper.setVisible(R.id.iv_flag_dynamic, item.type == 2);
    }
}
