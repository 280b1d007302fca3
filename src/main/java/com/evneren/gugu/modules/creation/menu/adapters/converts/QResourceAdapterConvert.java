/*
 * Renders a QResourceInfo as a tile that shows only a cover image requested at one fifth of the
 * screen width in dp. It adds the selected state to the content layout and the name view on top of
 * the base selection handling.
 */
package com.evneren.gugu.modules.creation.menu.adapters.converts;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.adapter.AdapterConvert;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.model.menu.QResourceInfo;
import com.evneren.lib.core.app.DisplayUtils;
import com.evneren.lib.recyclerview.ViewHolderHelper;

public class QResourceAdapterConvert extends AdapterConvert<QResourceInfo> {

    private static final int IMAGE_WIDTH = DisplayUtils.getWidthDp() / 5;

    public QResourceAdapterConvert() {
        super(R.layout.item_creation_menu_resource, QResourceInfo.class);
    }

    @Override
    public void convert(ViewHolderHelper viewHolderHelper, QResourceInfo qResourceInfo, int i1) {
        // Only the cover is bound, so the name view keeps whatever the layout or an earlier bind
        // left in it.
        viewHolderHelper.setImageURI(R.id.sdv_cover, QiniuUtil.fixQiniuPublicUrl(qResourceInfo.thumbnail,IMAGE_WIDTH,IMAGE_WIDTH));
    }


    @Override
    protected void setSelected(ViewHolderHelper viewHolderHelper, QResourceInfo data, boolean selected) {
        // The base handling runs first, then the content layout and the name are marked too, so
        // their selected-state styling follows the item.
        super.setSelected(viewHolderHelper, data, selected);
        viewHolderHelper.setSelected(R.id.layout_content,selected);
        viewHolderHelper.setSelected(R.id.tv_name,selected);
    }
}
