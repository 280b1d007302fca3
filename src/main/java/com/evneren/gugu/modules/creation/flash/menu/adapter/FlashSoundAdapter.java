/*
 * Binds flash music items into recycler rows that show each track's title and length. Taps go to
 * the FlashSoundClick callback given to the constructor: a tap on the row asks to play the item,
 * and a tap on the view with id btn asks to use it. The two taps go to separate callback methods,
 * so playing a track and choosing it stay distinct actions.
 */
package com.evneren.gugu.modules.creation.flash.menu.adapter;

import android.content.Context;
import android.widget.TextView;

import com.jakewharton.rxbinding2.view.RxView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.base.adapter.QuickRecyclerAdapter;
import com.evneren.gugu.data.model.menu.ResourceFlashMusicInfo;
import com.evneren.lib.recyclerview.ViewHolderHelper;

import io.reactivex.functions.Consumer;

import java.util.concurrent.TimeUnit;

public class FlashSoundAdapter extends QuickRecyclerAdapter<ResourceFlashMusicInfo> {
    private FlashSoundClick mCallback;

    public FlashSoundAdapter(Context context, FlashSoundClick callback) {
        super(context);
        mCallback = callback;
    }

    @Override
    protected void convert(int position, ViewHolderHelper helper, final ResourceFlashMusicInfo item, int headerCount) {
        TextView tv_name = helper.getView(R.id.tv_name);
        tv_name.setText(item.title);
        TextView tv_time = helper.getView(R.id.tv_time);
        // length is shown with an "s" appended, so a length of 12 reads as 12s.
        tv_time.setText(item.length + "s");

        // Each click stream has its own one-second throttleFirst window, so a row tap does not
        // block a button tap that follows it.
        RxView.clicks(helper.getContentView())
                .throttleFirst(1L, TimeUnit.SECONDS)
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        if (mCallback != null) {
                            mCallback.onClickPlay(item);
                        }
                    }
                });

        RxView.clicks(helper.getView(R.id.btn))
                .throttleFirst(1L, TimeUnit.SECONDS)
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        // As with play, a null callback makes this tap do nothing.
                        if (mCallback != null) {
                            mCallback.onClickUse(item);
                        }
                    }
                });
    }

    @Override
    protected int getLayoutResId(int position) {
        return R.layout.view_flash_audio_item;
    }

    public interface FlashSoundClick {
        void onClickPlay(ResourceFlashMusicInfo music);

        void onClickUse(ResourceFlashMusicInfo music);
    }
}
