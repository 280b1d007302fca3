/*
 * Fills a SuitInfo into the suit row with a cover image, the name and a buy marker that depends on
 * whether the suit has been bought.
 */
package com.evneren.gugu.modules.creation.menu.adapters.converts;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.adapter.AdapterConvert;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.model.menu.SuitInfo;
import com.evneren.lib.core.app.DisplayUtils;
import com.evneren.lib.recyclerview.ViewHolderHelper;

public class SuitItemAdapterConvert extends AdapterConvert<SuitInfo> {
    /**
     * Set once when the class loads to one fifth of getWidthDp, truncated. It is passed as both
     * cover dimensions.
     */
    private static final int IMAGE_WIDTH = DisplayUtils.getWidthDp() / 5;

    public SuitItemAdapterConvert() {
        super(R.layout.item_creation_menu_resource_suit, SuitInfo.class);
    }

    @Override
    public void convert(ViewHolderHelper helper, SuitInfo item, int position) {
        helper.setImageURI(R.id.sdv_cover, QiniuUtil.fixQiniuPublicUrl(item.thumbnail, IMAGE_WIDTH, IMAGE_WIDTH));
        helper.setText(R.id.tv_name, item.name);
        // The marker shows for any hasBuy other than exactly 1, so 0 shows it.
        helper.setVisible(R.id.tv_buy, item.hasBuy != 1);
    }
}
