/*
 * Fills one ResourceInfo into the item_creation_menu_resource row. It sets the cover image with a
 * configurable scale type, the name, an optional count badge and an optional new marker, and it
 * styles selected rows. The chainable setters store flags, and convert reads those flags on every
 * bind. A change to a flag therefore shows only in rows bound after the change.
 */
package com.evneren.gugu.modules.creation.menu.adapters.converts;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.base.adapter.AdapterConvert;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.model.menu.ResourceInfo;
import com.evneren.lib.core.app.DisplayUtils;
import com.evneren.lib.core.common.CollectionUtils;
import com.evneren.lib.recyclerview.ViewHolderHelper;

public class ResourceAdapterConvert extends AdapterConvert<ResourceInfo> {
    /**
     * Computed once, when the class loads, as one fifth of getWidthDp using integer division. For
     * example, 412 gives 82. The same value is passed as both the width and the height for the
     * cover URL.
     */
    private static final int IMAGE_WIDTH = DisplayUtils.getWidthDp() / 5;
    private ScalingUtils.ScaleType scaleType = ScalingUtils.ScaleType.CENTER_CROP;
    private boolean showNumberFlag = false;
    private boolean showNewFlag = false;
    private boolean showName = false;

    public ResourceAdapterConvert() {
        super(R.layout.item_creation_menu_resource, ResourceInfo.class);
    }

    @Override
    public void convert(ViewHolderHelper helper, ResourceInfo item, int position) {
        ((SimpleDraweeView) helper.getView(R.id.sdv_cover)).getHierarchy().setActualImageScaleType(scaleType);
        helper.setImageURI(R.id.sdv_cover, QiniuUtil.fixQiniuPublicUrl(item.thumbnail, IMAGE_WIDTH, IMAGE_WIDTH));
        helper.setText(R.id.tv_name, item.name);
        if (showNumberFlag) {
            // The badge count comes from list size when the list has items, and from childrenCount
            // otherwise. For example, childrenCount 5 with a 3-item list shows 3.
            int number = item.childrenCount;
            if (!CollectionUtils.isEmpty(item.list)) {
                number = item.list.size();
            }
            // 多张显示数字
            helper.setText(R.id.tv_flag_number, String.valueOf(number));
            // The text is always set, but a count of 0 or 1 keeps the badge hidden.
            helper.setVisible(R.id.tv_flag_number, number > 1);
        } else {
            // Hidden here as well, so a reused row does not keep the badge from the item it showed
            // before.
            helper.setVisible(R.id.tv_flag_number, false);
        }
        // Both conditions are needed: the flag must be on and hasNew must be exactly 1. Any other
        // hasNew value hides the marker.
        helper.setVisible(R.id.iv_flag_new, showNewFlag && item.hasNew == 1);
        helper.setVisible(R.id.tv_name, showName);
    }

    @Override
    protected void setSelected(ViewHolderHelper helper, ResourceInfo item, boolean selected) {
        // Base handling runs first. Then the container and the name are marked selected, so views
        // styled by selected state change together.
        super.setSelected(helper, item, selected);
        helper.setSelected(R.id.layout_content, selected);
        helper.setSelected(R.id.tv_name, selected);
    }

    public ResourceAdapterConvert scaleType(ScalingUtils.ScaleType scaleType) {
        this.scaleType = scaleType;
        return this;
    }

    public ResourceAdapterConvert showFlagNew(boolean showNewFlag) {
        this.showNewFlag = showNewFlag;
        return this;
    }

    public ResourceAdapterConvert showFlagNumber(boolean showNumberFlag) {
        this.showNumberFlag = showNumberFlag;
        return this;
    }

    public ResourceAdapterConvert showName(boolean showName) {
        this.showName = showName;
        return this;
    }
}
