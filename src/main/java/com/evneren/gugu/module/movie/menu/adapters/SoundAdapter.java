/*
 * Lists sound resources as rows that show the title and the duration followed by "s". Taps are
 * reported to a Listener in two kinds: a tap on the row asks to play the sound, and a tap on the
 * row's button asks to use it. Each click stream is throttled with throttleFirst. Repeated taps
 * within one second on the same view deliver only the first tap.
 */
package com.evneren.gugu.module.movie.menu.adapters;

import android.content.Context;
import android.widget.TextView;

import com.jakewharton.rxbinding2.view.RxView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.base.adapter.QuickRecyclerAdapter;
import com.evneren.gugu.data.model.menu.SoundResource;
import com.evneren.lib.recyclerview.ViewHolderHelper;

import io.reactivex.functions.Consumer;

import java.util.concurrent.TimeUnit;

public class SoundAdapter extends QuickRecyclerAdapter<SoundResource> {
    /**
     * May be null; each click handler checks it before calling, so taps are then simply ignored.
     */
    private Listener mCallback;

    public SoundAdapter(Context context, Listener callback) {
        super(context);
        mCallback = callback;
    }

    @Override
    protected int getLayoutResId(int viewType) {
        return R.layout.view_flash_audio_item;
    }

    @Override
    protected void convert(int viewType, final ViewHolderHelper holder, final SoundResource item, int position) {
        ((TextView) holder.getView(R.id.tv_name)).setText(item.title);
        ((TextView) holder.getView(R.id.tv_time)).setText(item.duration + "s");
        // throttleFirst passes the first click and drops further clicks on this view for one
        // second, so a quick double tap plays the sound once.
        RxView.clicks(holder.getContentView())
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object ignore) {
                        if (mCallback != null) {
                            mCallback.onClickPlay(item);
                        }
                    }
                });

        // The button has its own click stream, so a play tap and a use tap are throttled
        // independently of each other.
        RxView.clicks(holder.getView(R.id.btn))
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object ignore) {
                        if (mCallback != null) {
                            mCallback.onClickUse(item);
                        }
                    }
                });
    }

    /**
     * Both callbacks receive the SoundResource that was bound to the row when its click
     * subscription was made.
     */
    public interface Listener {
        void onClickPlay(SoundResource data);
        void onClickUse(SoundResource data);
    }
}
