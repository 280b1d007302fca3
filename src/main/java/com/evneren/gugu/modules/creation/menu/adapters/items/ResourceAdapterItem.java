/*
 * Fills a ResourceInfo into the shared resource row in the AdapterItem form, with the layout
 * supplied by getLayoutResId. It sets the cover with a configurable scale type, the name, an
 * optional count badge and an optional new marker. No selected styling is applied. The chainable
 * setters store flags that convert reads on each bind.
 */
package com.evneren.gugu.modules.creation.menu.adapters.items;

import android.support.annotation.NonNull;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.model.menu.ResourceInfo;
import com.evneren.lib.core.app.DisplayUtils;
import com.evneren.lib.core.common.CollectionUtils;
import com.evneren.lib.recyclerview.AdapterItem;
import com.evneren.lib.recyclerview.ViewHolderHelper;

public class ResourceAdapterItem extends AdapterItem<ResourceInfo> {
    /**
     * Computed once when the class loads as getWidthDp divided by 5, truncated. For example, 360
     * gives 72.
     */
    private static final int IMAGE_WIDTH = DisplayUtils.getWidthDp() / 5;
    private ScalingUtils.ScaleType scaleType = ScalingUtils.ScaleType.CENTER_CROP;
    private boolean showNumberFlag = false;
    private boolean showNewFlag = false;
    private boolean showName = false;

    @Override
    protected int getLayoutResId(@NonNull ResourceInfo resourceInfo) {
        return R.layout.item_creation_menu_resource;
    }

    @Override
    public void convert(@NonNull ViewHolderHelper helper, @NonNull ResourceInfo item, int position) {
        ((SimpleDraweeView) helper.getView(R.id.sdv_cover)).getHierarchy().setActualImageScaleType(scaleType);
        helper.setImageURI(R.id.sdv_cover, QiniuUtil.fixQiniuPublicUrl(item.thumbnail, IMAGE_WIDTH, IMAGE_WIDTH));
        helper.setText(R.id.tv_name, item.name);
        if (showNumberFlag) {
            // childrenCount is used unless the list has items, in which case its size is shown.
            // For example, 2 with a 6-item list shows 6.
            int number = item.childrenCount;
            if (!CollectionUtils.isEmpty(item.list)) {
                number = item.list.size();
            }
            // 多张显示数字
            helper.setText(R.id.tv_flag_number, String.valueOf(number));
            // Visible only when the count is above 1.
            helper.setVisible(R.id.tv_flag_number, number > 1);
        } else {
            // Cleared so a recycled row does not show a stale badge.
            helper.setVisible(R.id.tv_flag_number, false);
        }
        // Requires the flag and hasNew equal to 1.
        helper.setVisible(R.id.iv_flag_new, showNewFlag && item.hasNew == 1);
        helper.setVisible(R.id.tv_name, showName);
    }

    public ResourceAdapterItem scaleType(ScalingUtils.ScaleType scaleType) {
        this.scaleType = scaleType;
        return this;
    }

    public ResourceAdapterItem showFlagNew(boolean showNewFlag) {
        this.showNewFlag = showNewFlag;
        return this;
    }

    public ResourceAdapterItem showFlagNumber(boolean showNumberFlag) {
        this.showNumberFlag = showNumberFlag;
        return this;
    }

    public ResourceAdapterItem showName(boolean showName) {
        this.showName = showName;
        return this;
    }
}
