/*
 * Binds each flash-music row and forwards its clicks to a FlashMusicClick listener. A null item or
 * one with an empty music_id becomes a grey placeholder with no click handling. Otherwise the
 * item's isPlay flag picks the play or pause icon and the callback for the title. Its isUse flag
 * picks the button label, the colours and the callback for the button. The adapter only reads
 * these flags and never changes them, so whatever handles the callbacks must update the items and
 * rebind to change a row.
 */
package com.evneren.gugu.modules.creation.flash.menu.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import com.jakewharton.rxbinding2.view.RxView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.base.adapter.QuickRecyclerAdapter;
import com.evneren.lib.recyclerview.ViewHolderHelper;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.data.model.menu.ResourceFlashMusicInfo;

import io.reactivex.functions.Consumer;

import java.util.concurrent.TimeUnit;

public class FlashMusicAdapter extends QuickRecyclerAdapter<ResourceFlashMusicInfo> {

    /**
     * May be null; both click handlers check it before dispatching, so a null callback makes taps
     * do nothing.
     */
    private FlashMusicClick mCallback;

    public FlashMusicAdapter(Context ctx, FlashMusicClick callback) {
        super(ctx);
        this.mCallback = callback;
    }

    @Override
    protected int getLayoutResId(int viewType) {
        return R.layout.view_flash_music_item;
    }


    @Override
    protected void convert(int layoutResId, final ViewHolderHelper helper, final ResourceFlashMusicInfo item, int position) {
        final TextView tvName = (TextView) helper.getView(R.id.tv_name);
        final TextView btn = (TextView) helper.getView(R.id.btn);
        final View empty = helper.getView(R.id.empty);

        // Placeholder case: a grey background with only the empty view shown. It returns before
        // any click subscription, so placeholder rows react to no taps.
        if (item == null || TPUtil.isStrEmpty(item.music_id)) {
            helper.getContentView().setBackgroundColor(ContextCompat.getColor(getContext(), R.color.color_f2f2f2));
            tvName.setVisibility(View.GONE);
            btn.setVisibility(View.GONE);
            empty.setVisibility(View.VISIBLE);
            return;
        }
        tvName.setText(item.title);

        // Base icon from isPlay; for a row in use, the highlighted variants set further down
        // replace it.
        int rID = item.isPlay ? R.drawable.btn_zanting : R.drawable.btn_flash_music_bofang;
        tvName.setCompoundDrawablesWithIntrinsicBounds(rID, 0, 0, 0);

        String btnStr = item.isUse ? "取消使用" : "使用";
        btn.setText(btnStr);

        // Visibility is set again because rows are recycled: a view last bound as a placeholder
        // would otherwise keep its title and button hidden.
        tvName.setVisibility(View.VISIBLE);
        btn.setVisibility(View.VISIBLE);
        empty.setVisibility(View.GONE);
        // Both branches set the background, text colours and button background, so a recycled row
        // never keeps the styling of its previous item.
        if (item.isUse) {
            helper.getContentView().setBackgroundColor(ContextCompat.getColor(getContext(), R.color.color_fbecee));
            tvName.setCompoundDrawablesWithIntrinsicBounds(item.isPlay ? R.drawable.btn_zanting_pre : R.drawable.btn_bofang_pre, 0, 0, 0);
            tvName.setTextColor(ContextCompat.getColor(getContext(), R.color.color_fc6970));
            btn.setTextColor(ContextCompat.getColor(getContext(), R.color.color_fc6970));
            btn.setBackgroundResource(R.drawable.bg_ffd9dd_corners_13_border_1px_fc6970);
        } else {
            tvName.setTextColor(ContextCompat.getColor(getContext(), R.color.color_999999));
            helper.getContentView().setBackgroundColor(ContextCompat.getColor(getContext(), R.color.color_f2f2f2));
            btn.setTextColor(ContextCompat.getColor(getContext(), R.color.btn_select_fc6970_nor_999999));
            btn.setBackgroundResource(R.drawable.btn_bg_ffffff_corners_13_border_1px_a0a0a0_pre_bg_ffd9dd_border_fc6970);
        }

        // throttleFirst passes the first tap and drops the rest for one second; taps at 0 ms, 400
        // ms and 1200 ms deliver the first and third only.
        RxView.clicks(tvName).throttleFirst(1, TimeUnit.SECONDS).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                // The item is the one captured at bind time, and its isPlay is read when the tap
                // arrives, not when the row was bound.
                if (null == FlashMusicAdapter.this.mCallback) return;
                if (item.isPlay) {
                    FlashMusicAdapter.this.mCallback.onClickCancelPlay();
                } else {
                    FlashMusicAdapter.this.mCallback.onClickPlay(item);
                }
            }
        });
        // The same one-second throttle applies; isUse decides between cancelling and applying this
        // music.
        RxView.clicks(btn).throttleFirst(1, TimeUnit.SECONDS).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                if (null == FlashMusicAdapter.this.mCallback) return;
                if (item.isUse) {
                    FlashMusicAdapter.this.mCallback.onClickCancelUse();
                } else {
                    FlashMusicAdapter.this.mCallback.onClickUse(item);
                }
            }
        });

    }


    /**
     * The play and use events pass the tapped item; the two cancel events carry no item.
     */
    public interface FlashMusicClick {

        void onClickPlay(ResourceFlashMusicInfo item);

        void onClickUse(ResourceFlashMusicInfo item);

        void onClickCancelUse();

        void onClickCancelPlay();

    }

}
