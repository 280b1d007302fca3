/*
 * Binds one fan-group privilege row and opens its introduction dialog on tap, logging one of two
 * events depending on the membership flag the item was built with.
 */
package com.evneren.gugu.module.live.host.view.fans.adapter;

import android.content.Context;
import android.support.annotation.NonNull;

import com.evneren.gugu.R;
import com.evneren.gugu.data.center.AnalyticsUtil;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.model.live.fans.FansPrivilege;
import com.evneren.gugu.module.live.host.view.fans.FansPrivilegeIntroduceDialog;
import com.evneren.lib.recyclerview.AdapterItem;
import com.evneren.lib.recyclerview.ViewHolderHelper;

public class FansPrivilegeAdapterItem extends AdapterItem<FansPrivilege> {

    @NonNull
    private String hostId;
    /**
     * Taken from the holder on each bind; it stays null until a row has been bound, and
     * onItemClick does nothing while it is null.
     */
    private Context context;
    private boolean hasJoinFansGroup;

    public FansPrivilegeAdapterItem(@NonNull String hostId, boolean hasJoinFansGroup) {
        this.hostId = hostId;
        this.hasJoinFansGroup = hasJoinFansGroup;
    }

    @Override
    public void convert(@NonNull ViewHolderHelper helper, @NonNull FansPrivilege item, int position) {
        // The icon URL is passed through QiniuUtil with a size of 60 by 60.
        helper.setImageURI(R.id.sdv_icon, QiniuUtil.fixQiniuServerUrl(item.icon, 60, 60));
        helper.setText(R.id.tv_title, item.title);
        helper.setText(R.id.tv_subtitle, item.subtitle);
        context = helper.getContext();
    }

    @Override
    protected void onItemClick(@NonNull FansPrivilege data, int position) {
        super.onItemClick(data, position);
        if (this.context == null) {
            return;
        }
        new FansPrivilegeIntroduceDialog(this.context, hostId, data, hasJoinFansGroup).show();
        // The privilege title is sent under the "type" key; which event id is used depends only on
        // hasJoinFansGroup, fixed at construction.
        if (hasJoinFansGroup) {
            AnalyticsUtil.trackEvent("ryy488", "type", data.title);
        } else {
            AnalyticsUtil.trackEvent("ryy493", "type", data.title);
        }
    }

    @Override
    protected int getLayoutResId(@NonNull FansPrivilege data) {
        return R.layout.item_join_fans_group_privilege;
    }
}
