/*
 * Binds one resource cell, showing a title and a square cover. A tap is routed by the resource's
 * numeric type to a method on the Listener supplied by the owner. Taps on items with an empty id
 * are ignored. A signed-out user gets Listener.gotoLogin in place of any navigation.
 */
package com.evneren.gugu.modules.another.home;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.evneren.gugu.R;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.model.user.home.UserSpdiyItem;
import com.evneren.lib.core.app.DisplayUtils;
import com.evneren.lib.recyclerview.AdapterItem;
import com.evneren.lib.recyclerview.ViewHolderHelper;

public class SpdiyAdapterItem extends AdapterItem<UserSpdiyItem> {
    /**
     * One third of the screen width in dp, used as both dimensions of the cover request.
     */
    private static final int ITEM_WIDTH_DP = DisplayUtils.getWidthDp() / 3;
    @NonNull
    private SpdiyAdapterItem.Listener listener;
    public SpdiyAdapterItem(@NonNull SpdiyAdapterItem.Listener listener) {
        this.listener = listener;
    }
    
    @Override
    protected int getLayoutResId(@NonNull UserSpdiyItem data) {
        return R.layout.item_another_home_resourcelist_resource;
    }

    @Override
    public void convert(@NonNull ViewHolderHelper holder, @NonNull UserSpdiyItem data, int position) {
        holder.setText(R.id.tv_title, data.title);
        holder.setImageURI(R.id.sdv_cover, QiniuUtil.fixQiniuPublicUrl(data.titleImageUrl, ITEM_WIDTH_DP, ITEM_WIDTH_DP));
    }

    @Override
    protected void onItemClick(@NonNull UserSpdiyItem data, int position) {
        if (TextUtils.isEmpty(data.id)) {
            return;
        }

        // The login check comes before the type switch, so a signed-out user gets only gotoLogin
        // and never the target screen.
        if (!SettingsManagement.isLogin()) {
            listener.gotoLogin();
            return;
        }

        // Types 36, 37, 39 and 40 open the material viewer with kinds 1, 2, 4 and 5. Type 38 opens
        // music instead, so kind 3 is never sent from here. Any other type, such as 12, is handled
        // as a clothing shop item along with its classify ids, which may be null.
        switch (data.type) {
            case 36:
                listener.openMaterialViewer(data.id, data.title,1);
                break;
            case 37:
                listener.openMaterialViewer(data.id, data.title,2);
                break;
            case 38:
                listener.openMusicMaterial(data.id);
                break;
            case 39:
                listener.openMaterialViewer(data.id, data.title,4);
                break;
            case 40:
                listener.openMaterialViewer(data.id, data.title,5);
                break;
            default:
                listener.openClothingShop(data.id, data.classifyId, data.subClassifyId);
                break;
        }
    }

    /**
     * Implemented by the host screen; this item only decides which method to call.
     */
    public interface Listener {
        void gotoLogin();
        void openClothingShop(@NonNull String id, @Nullable String classifyId, @Nullable String subClassifyId);
        void openMaterialViewer(@NonNull String id, @NonNull String title, int type);
        void openMusicMaterial(@NonNull String id);
    }
}
