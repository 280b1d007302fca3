/*
 * Renders a face ResourceInfo tile. It shows a thumbnail requested at one sixth of the screen
 * width in dp, the name, and a child count in the number flag. It then shows either a purchased
 * label or a coin icon followed by the discounted price.
 */
package com.evneren.gugu.modules.creation.menu.adapters.converts;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.adapter.AdapterConvert;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.model.menu.ResourceInfo;
import com.evneren.lib.core.app.DisplayUtils;
import com.evneren.lib.core.common.HtmlStringBuilder;
import com.evneren.lib.recyclerview.ViewHolderHelper;

public class FacePackageAdapterConvert extends AdapterConvert<ResourceInfo> {

    private static final int IMAGE_WIDTH = DisplayUtils.getWidthDp() / 6;

    public FacePackageAdapterConvert() {
        super(R.layout.item_creation_menu_face_package, ResourceInfo.class);
    }

    @Override
    public void convert(ViewHolderHelper viewHolderHelper, ResourceInfo resourceInfo, int i1) {
        viewHolderHelper.setImageURI(R.id.sdv_cover, QiniuUtil.fixQiniuPublicUrl(resourceInfo.thumbnail,IMAGE_WIDTH,IMAGE_WIDTH));
        viewHolderHelper.setText(R.id.tv_name,resourceInfo.name);
        viewHolderHelper.setText(R.id.tv_flag_number,String.valueOf(resourceInfo.childrenCount));
        // Only hasBuy equal to 1 counts as bought; any other value shows discountPrice, separated
        // from the coin icon by two spaces.
        if(resourceInfo.hasBuy == 1){
            viewHolderHelper.setText(R.id.tv_gold_value,"已购买");
        } else {
            viewHolderHelper.setText(R.id.tv_gold_value,new HtmlStringBuilder()
                    .appendDrawable(R.drawable.icon_coin_24).appendSpace().appendSpace()
                    .appendInt(resourceInfo.discountPrice).build());
        }

    }
}
