/*
 * Binds one entry into a list row: a name label plus a clickable cover image whose border and text
 * color follow the item's selected flag. The cover view carries the item as its tag, so this
 * single click listener serves every row. A click forwards the tapped item to the callback and
 * then saves it as JSON in user settings, under one of two keys chosen by the item's type.
 */
package com.evneren.gugu.module.live.host.view.bg.widget;

import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.model.live.LiveBgInfo;
import com.evneren.lib.core.app.DisplayUtils;
import com.evneren.lib.core.app.ResourcesUtils;
import com.evneren.lib.core.json.JsonUtils;
import com.evneren.lib.recyclerview.AdapterItem;
import com.evneren.lib.recyclerview.ViewHolderHelper;

public class LiveBgAdapterItem extends AdapterItem<LiveBgInfo> implements View.OnClickListener {
    private SelectedCallback mCallback;
    
    public LiveBgAdapterItem(SelectedCallback mCallback) {
        this.mCallback = mCallback;
    }
    
    @Override
    protected int getLayoutResId(@NonNull LiveBgInfo item) {
        return R.layout.item_live_bg_package;
    }
    
    @Override
    public void convert(@NonNull ViewHolderHelper viewHelper, @NonNull LiveBgInfo item, int position) {
        TextView tvName = viewHelper.getView(R.id.tv_name);
        tvName.setText(item.title);
        SimpleDraweeView sdvCover = viewHelper.getView(R.id.sdv_cover);
        // The tag is read back in onClick to know which item was tapped; it is reset on every bind
        // so a recycled view points at its current item.
        sdvCover.setTag(item);
        sdvCover.setOnClickListener(this);
        // Type 2 with id "-1" shows a bundled drawable instead of loading the thumb; other items
        // load the thumb through the Qiniu URL helper with size arguments 75 and 75.
        if (item.type == 2 && item.id.equals("-1")) {
            sdvCover.setActualImageResource(R.drawable.icon_nothing_150);
        } else {
            sdvCover.setImageURI(QiniuUtil.fixQiniuServerUrl(item.thumb, 75, 75));
        }
        // Both branches change this same params object, which is then set back on the hierarchy
        // after the if.
        RoundingParams roundingParams = sdvCover.getHierarchy().getRoundingParams();
        if (item.isSelected) {
            roundingParams.setBorder(ResourcesUtils.getColor(R.color.color_fc6970), DisplayUtils.dp2px(2f));
            tvName.setTextColor(ResourcesUtils.getColor(R.color.color_fc6970));
        } else {
            roundingParams.setBorder(ResourcesUtils.getColor(R.color.color_e2e2e2), 1);
            tvName.setTextColor(ResourcesUtils.getColor(R.color.color_999999));
        }
        sdvCover.getHierarchy().setRoundingParams(roundingParams);
    }
    
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.sdv_cover && v.getTag() instanceof LiveBgInfo) {
            LiveBgInfo info = (LiveBgInfo) v.getTag();
            if (mCallback != null) {
                mCallback.onSelectedItem(info);
            }
            saveChoice(info);
        }
    }
    
    /**
     * Type 1 is stored under the bg history key; any other type goes to the effect history key.
     */
    private void saveChoice(LiveBgInfo info) {
        String json = JsonUtils.toJson(info);
        if (info.type == 1) {
            SettingsManagement.user().put("key_live_bg_history", json);
        } else {
            SettingsManagement.user().put("key_live_effect_history", json);
        }
    }
    
    public interface SelectedCallback {
        void onSelectedItem(LiveBgInfo liveBg);
    }
}
