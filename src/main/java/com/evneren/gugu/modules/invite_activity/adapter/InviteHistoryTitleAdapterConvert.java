/*
 * Binds the header row of the invite history list: the Integer item it is registered for is
 * formatted into the subtitle string resource.
 */
package com.evneren.gugu.modules.invite_activity.adapter;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.adapter.AdapterConvert;
import com.evneren.lib.core.app.ResourcesUtils;
import com.evneren.lib.recyclerview.ViewHolderHelper;

public class InviteHistoryTitleAdapterConvert extends AdapterConvert<Integer> {
    public InviteHistoryTitleAdapterConvert() {
        super(R.layout.item_invite_history_title, Integer.class);
    }

    @Override
    public void convert(ViewHolderHelper helper, Integer data, int position) {
        // The integer item is the only format argument given to the resource string.
        helper.setText(R.id.tv_history_subtitle, String.format(ResourcesUtils.getString(R.string.invite_history_subtitle), data));
    }
}
