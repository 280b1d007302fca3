/*
 * Binds each ResourceFlashMusicInfo row with a title that toggles play and a use button. Both
 * clicks go through one listener, which reads the item stored in each view's tag.
 * currentPlayMusicId decides which row gets the btn_zanting image and whether a title click
 * cancels or starts playback. It is read at bind time, so rows change only after they are rebound.
 */
package com.evneren.gugu.modules.creation.flash.menu.adapter;

import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.adapter.AdapterConvert;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.data.model.menu.ResourceFlashMusicInfo;
import com.evneren.lib.recyclerview.ViewHolderHelper;

public class FlashMusicAdapterConvert extends AdapterConvert<ResourceFlashMusicInfo> implements View.OnClickListener {
    /**
     * TextUtils.equals treats two nulls as equal, so a null id matches only items whose music_id
     * is also null.
     */
    private @Nullable String currentPlayMusicId;
    private FlashMusicClick mCallback;

    public FlashMusicAdapterConvert(FlashMusicClick callback) {
        super(R.layout.view_flash_music_item, ResourceFlashMusicInfo.class);
        this.mCallback = callback;
    }

    @Override
    public void convert(ViewHolderHelper helper, ResourceFlashMusicInfo item, int position) {
        TextView tv = (TextView) helper.getView(R.id.tv_name);
        TextView btn = (TextView) helper.getView(R.id.btn);

        tv.setText(item.title);
        tv.setEnabled(true);
        tv.setCompoundDrawablesWithIntrinsicBounds(TextUtils.equals(item.music_id, currentPlayMusicId)
                ? R.drawable.btn_zanting
                : R.drawable.btn_flash_music_bofang, 0, 0, 0);
        // The tag lets the shared onClick recover this row's item without looking up its position.
        tv.setTag(item);
        tv.setOnClickListener(this);

        btn.setText("使用");
        btn.setEnabled(true);
        btn.setBackgroundResource(R.drawable.btn_bg_ffffff_corners_13_border_1px_a0a0a0_pre_bg_ffd9dd_border_fc6970);
        btn.setTag(item);
        btn.setOnClickListener(this);

    }

    public void setCurrentPlayMusicId(@Nullable String currentPlayMusicId) {
        this.currentPlayMusicId = currentPlayMusicId;
    }

    @Override
    public void onClick(View v) {
        // A click is dropped when TPUtil.isFastClick500() returns true or when no callback is set.
        if (TPUtil.isFastClick500()) {
            return;
        }
        if (mCallback == null) {
            return;
        }

        switch (v.getId()) {
            case R.id.tv_name:
                ResourceFlashMusicInfo infoTv = (ResourceFlashMusicInfo) v.getTag();
                // Clicking the row that is already current asks to cancel; any other row asks to
                // play.
                if (TextUtils.equals(infoTv.music_id, currentPlayMusicId)) {
                    mCallback.onClickCancelPlay();
                } else {
                    mCallback.onClickPlay(infoTv);
                }
                break;

            case R.id.btn:
                ResourceFlashMusicInfo info = (ResourceFlashMusicInfo) v.getTag();
                this.mCallback.onClickUse(info);
                break;
        }
    }

    public interface FlashMusicClick {
        void onClickCancelPlay();

        void onClickPlay(ResourceFlashMusicInfo info);

        void onClickUse(ResourceFlashMusicInfo info);

    }
}
