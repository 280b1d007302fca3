/*
 * Pager adapter that shows one preview image per cover resource, requesting the thumbnail at half
 * the screen width in pixels on both sides.
 */
package com.evneren.gugu.module.cover.menu.adapter.items;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.adapter.ItemViewHelper;
import com.evneren.gugu.common.base.adapter.QuickPagerAdapter;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.model.cover.menu.CoverResourceInfo;
import com.evneren.lib.core.app.DisplayUtils;

public class CoverResourcePreviewAdapter extends QuickPagerAdapter<CoverResourceInfo> {
    /**
     * Unlike the list rows this uses pixels, not dp, and is fixed at class initialisation.
     */
    private static final int IMAGE_WIDTH = DisplayUtils.getWidthPixels() / 2;
    public CoverResourcePreviewAdapter() {
        super(R.layout.item_cover_menu_resource_preview);
    }

    @Override
    protected void convert(ItemViewHelper helper, CoverResourceInfo item) {
        helper.setImageURI(R.id.sdv_cover, QiniuUtil.fixQiniuPublicUrl(item.thumbnail, IMAGE_WIDTH, IMAGE_WIDTH));
    }
}
