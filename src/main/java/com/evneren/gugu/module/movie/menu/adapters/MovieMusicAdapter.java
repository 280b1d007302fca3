/*
 * Lists sound resources, with a play/pause toggle on the title and a use button, and reports taps
 * to a Listener. The adapter keeps the id of the sound currently playing. convert compares each
 * item's id with it to pick the pause or play icon. The title click makes the same comparison at
 * click time to choose between cancelling and starting playback. Callers update the id through
 * setCurrentPayPosition.
 */
package com.evneren.gugu.module.movie.menu.adapters;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.widget.TextView;

import com.jakewharton.rxbinding2.view.RxView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.base.adapter.QuickRecyclerAdapter;
import com.evneren.gugu.data.model.menu.SoundResource;
import com.evneren.lib.recyclerview.ViewHolderHelper;

import io.reactivex.functions.Consumer;

import java.util.concurrent.TimeUnit;

public class MovieMusicAdapter extends QuickRecyclerAdapter<SoundResource> {
    private Listener listener;
    /**
     * Null when nothing is playing. It is compared through each item's id, so item.id must be
     * non-null.
     */
    private String currentPayMusicId = null;

    public MovieMusicAdapter(Context context, Listener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    protected int getLayoutResId(int viewType) {
        return R.layout.view_flash_music_item;
    }

    @Override
    protected void convert(int viewType, ViewHolderHelper helper, final SoundResource item, final int position) {
        TextView tvName = (TextView) helper.getView(R.id.tv_name);
        TextView btn = (TextView) helper.getView(R.id.btn);

        tvName.setText(item.title);
        tvName.setCompoundDrawablesWithIntrinsicBounds((item.id.equals(currentPayMusicId)) ? R.drawable.btn_zanting : R.drawable.btn_flash_music_bofang, 0, 0, 0);
        tvName.setTextColor(ContextCompat.getColor(getContext(), R.color.color_999999));

        // throttleFirst passes the first click and drops any further clicks within one second. The
        // playing check runs at click time, so it reflects setCurrentPayPosition calls made after
        // this bind.
        RxView.clicks(tvName).throttleFirst(1, TimeUnit.SECONDS).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) {
                if (listener != null) {
                    if (item.id.equals(currentPayMusicId)) {
                        listener.onClickCancelPlay(position, item);
                    } else {
                        listener.onClickPlay(position, item);
                    }
                }

            }
        });

        RxView.clicks(btn).throttleFirst(1, TimeUnit.SECONDS).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) {
                if (listener != null) {
                    listener.onClickUse(position, item);
                }
            }
        });
    }

    /**
     * Only stores the id; rows show the new icon once they are bound again. Passing null clears
     * the playing state.
     */
    public void setCurrentPayPosition(@Nullable SoundResource item) {
        if (item == null) {
            this.currentPayMusicId = null;
        } else {
            this.currentPayMusicId = item.id;
        }
    }

    public interface Listener{
        void onClickPlay(int position, SoundResource item);
        void onClickCancelPlay(int position, SoundResource item);
        void onClickUse(int position, SoundResource item);
    }
}
