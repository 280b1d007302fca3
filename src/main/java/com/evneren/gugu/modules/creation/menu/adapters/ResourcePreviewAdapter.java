/*
 * Builds pager pages for ResourceInfoAtom items. Each page shows a cover image requested at half
 * the screen width in dp and sized by viewAspectRatio, plus a name that is hidden when it is
 * empty.
 */
package com.evneren.gugu.modules.creation.menu.adapters;

import android.text.TextUtils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.base.adapter.ItemViewHelper;
import com.evneren.gugu.common.base.adapter.QuickPagerAdapter;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.model.menu.ResourceInfoAtom;
import com.evneren.lib.core.app.DisplayUtils;

public class ResourcePreviewAdapter extends QuickPagerAdapter<ResourceInfoAtom> {

    private static final int IMAGE_WIDTH_DP = DisplayUtils.getWidthDp() / 2;
    /**
     * This is applied to the drawee's aspect ratio, which is width divided by height, so 0.75
     * makes the cover one third taller than it is wide. The setter only affects pages built after
     * it is called.
     */
    private float viewAspectRatio = 0.75f;

    public ResourcePreviewAdapter() {
        super(R.layout.item_creation_menu_resource_preview);
    }

    @Override
    protected void convert(ItemViewHelper helper, ResourceInfoAtom item) {
        helper.setImageURI(R.id.sdv_cover, QiniuUtil.fixQiniuPublicUrl(item.fileName,IMAGE_WIDTH_DP,IMAGE_WIDTH_DP));
        ((SimpleDraweeView)helper.getView(R.id.sdv_cover)).setAspectRatio(viewAspectRatio);
        helper.setText(R.id.tv_name,item.name);
        // The text is set before the visibility check, so an empty or null name hides the label
        // instead of leaving a blank row.
        helper.setVisible(R.id.tv_name,!TextUtils.isEmpty(item.name));
    }

    public void setViewAspectRatio(float viewAspectRatio) {
        this.viewAspectRatio = viewAspectRatio;
    }
}
