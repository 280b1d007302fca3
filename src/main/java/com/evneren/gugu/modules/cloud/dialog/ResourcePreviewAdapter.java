/*
 * Pager adapter that shows each ResourceInfoAtom as a cover image with its name below it. The
 * image is requested as a square half the screen width wide, and the name view is hidden when the
 * name is empty.
 */
package com.evneren.gugu.modules.cloud.dialog;

import android.net.Uri;
import android.text.TextUtils;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.adapter.ItemViewHelper;
import com.evneren.gugu.common.base.adapter.QuickPagerAdapter;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.model.menu.ResourceInfoAtom;
import com.evneren.lib.core.app.DisplayUtils;

public class ResourcePreviewAdapter extends QuickPagerAdapter<ResourceInfoAtom> {
    /**
     * Computed once when the class is loaded, so later changes to the screen width do not resize
     * the images.
     */
    private static final int IMAGE_WIDTH = DisplayUtils.getWidthPixels() / 2;

    public ResourcePreviewAdapter() {
        super(R.layout.item_shop_resource_preview);
    }

    @Override
    protected void convert(ItemViewHelper helper, ResourceInfoAtom item) {
        Uri qiniuUrl = QiniuUtil.fixQiniuPublicUrl(item.fileName, IMAGE_WIDTH, IMAGE_WIDTH);
        helper.setImageURI(R.id.sdv_cover, qiniuUrl);
        helper.setText(R.id.tv_name, item.name);
        helper.setVisible(R.id.tv_name, !TextUtils.isEmpty(item.name));
    }
}
