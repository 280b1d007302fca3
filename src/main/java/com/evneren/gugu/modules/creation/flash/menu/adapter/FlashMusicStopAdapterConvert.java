/*
 * Binds the fixed stop-music row that shares the music item layout. The title is disabled and
 * carries the btn_quxiao image. CurrentUseMusicStatus.isUseMusic decides whether the use button is
 * enabled and which background it gets. Button clicks pass through TPUtil.isFastClick500() before
 * reaching Listener.onClickUseStopMusic.
 */
package com.evneren.gugu.modules.creation.flash.menu.adapter;

import android.view.View;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.adapter.AdapterConvert;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.lib.recyclerview.ViewHolderHelper;

public class FlashMusicStopAdapterConvert extends AdapterConvert<FlashMusicStopAdapterConvert.CurrentUseMusicStatus> implements View.OnClickListener {

    private Listener mCallback;

    public FlashMusicStopAdapterConvert(Listener callback) {
        super(R.layout.view_flash_music_item, CurrentUseMusicStatus.class);
        this.mCallback = callback;
    }

    @Override
    public void convert(ViewHolderHelper helper, CurrentUseMusicStatus item, int position) {
        TextView tv = (TextView) helper.getView(R.id.tv_name);
        TextView btn = (TextView) helper.getView(R.id.btn);

        tv.setText("背景音乐停止");
        tv.setEnabled(false);
        tv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.btn_quxiao, 0, 0, 0);

        btn.setText("使用");
        // When isUseMusic is false the button is disabled, so it takes no clicks, and it gets the
        // shape_rect background.
        btn.setEnabled(item.isUseMusic);
        btn.setBackgroundResource(item.isUseMusic
                ? R.drawable.btn_bg_ffffff_corners_13_border_1px_a0a0a0_pre_bg_ffd9dd_border_fc6970
                : R.drawable.shape_rect_bg_dbdbdb_corners_20dp);
        btn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (TPUtil.isFastClick500()) {
            return;
        }
        switch (v.getId()) {
            case R.id.btn:
                if (mCallback != null) {
                    mCallback.onClickUseStopMusic();
                }
                break;
        }
    }

    public interface Listener {
        void onClickUseStopMusic();
    }

    public static class CurrentUseMusicStatus {
        /**
         * Defaults to true, so a new instance renders an enabled button.
         */
        public boolean isUseMusic = true;
    }
}
