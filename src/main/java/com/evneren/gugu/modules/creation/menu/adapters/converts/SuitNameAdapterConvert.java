/*
 * Fills a SuitPackageInfo into the suit-name row by setting only its name text. No image, flag or
 * selected state is touched.
 */
package com.evneren.gugu.modules.creation.menu.adapters.converts;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.adapter.AdapterConvert;
import com.evneren.gugu.data.model.menu.SuitPackageInfo;
import com.evneren.lib.recyclerview.ViewHolderHelper;

public class SuitNameAdapterConvert extends AdapterConvert<SuitPackageInfo> {
    public SuitNameAdapterConvert() {
        super(R.layout.item_creation_menu_resource_suit_name, SuitPackageInfo.class);
    }

    @Override
    public void convert(ViewHolderHelper helper, SuitPackageInfo item, int position) {
        helper.setText(R.id.tv_name, item.name);
    }
}
