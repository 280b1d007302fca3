/*
 * Music variant of the sound card screen. It reuses the playback of `CardSoundFragment` and adds a
 * front overlay with a CD button, a play icon, the card name and a progress bar. It overrides
 * hooks of the parent to swap in a blurred background image, show or hide the play icon, run a
 * one-second progress ticker while playing, and report that looping and pausing are allowed.
 */
package com.evneren.gugu.module.movie_egg.detail;

import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jakewharton.rxbinding2.view.RxView;
import com.evneren.gugu.R;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.model.movie_egg.Card;
import com.evneren.gugu.module.movie.read.cover.ProgressDrawable;
import com.evneren.lib.core.app.DisplayUtils;
import com.evneren.lib.core.app.ResourcesUtils;
import com.trello.rxlifecycle2.android.FragmentEvent;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.TimeUnit;

public class CardMusicFragment extends CardSoundFragment {
    private ImageView ivPlay, ivProgress;
    private TextView tvCardName;
    private Disposable disposable;
    private ProgressDrawable progressDrawable;

    @Override
    protected void addFrontView(RelativeLayout rlFront, LayoutInflater inflater) {
        // With attach set to true, the returned view is `rlFront` itself, so the lookups search
        // the whole front layout.
        View v = inflater.inflate(R.layout.fragment_card_music, rlFront, true);
        ivPlay = (ImageView) v.findViewById(R.id.iv_play);
        ivProgress = (ImageView) v.findViewById(R.id.iv_progress);
        tvCardName = (TextView) v.findViewById(R.id.tv_card_name);
        // Only the CD image toggles playback. Taps are throttled to one per 500 ms and stop being
        // delivered at DESTROY.
        RxView.clicks(v.findViewById(R.id.iv_cd))
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .compose(bindUntilEvent(FragmentEvent.DESTROY))
                .subscribe(o -> togglePlay());

        progressDrawable = new ProgressDrawable();
        progressDrawable.setColor(ResourcesUtils.getColor(R.color.color_transparent_40), ResourcesUtils.getColor(R.color.color_fc6970));
        progressDrawable.setCorner(DisplayUtils.dp2px(2));
        progressDrawable.setStoreSize(0);
        ivProgress.setImageDrawable(progressDrawable);
    }

    @Override
    protected void initData(Card card) {
        super.initData(card);
        // Relies on `card` being non-null here. Unlike the MV screen, there is no null check.
        tvCardName.setText(card.name);
    }

    @Override
    protected Uri getImageUri(Card card) {
        // The blur is requested at twice the screen size in dp.
        return QiniuUtil.getBlurImageUrl(QiniuUtil.fixQiniuServerUrl(card.image), DisplayUtils.getWidthDp() * 2, DisplayUtils.getHeightDp() * 2, 40, 5);
    }

    @Override
    protected void onPlayStart() {
        ivPlay.setVisibility(View.GONE);
        // Only one ticker at a time. It is also bound to the fragment lifecycle, so it ends with
        // the view.
        if (disposable == null || disposable.isDisposed()) {
            disposable = Observable.interval(1, TimeUnit.SECONDS).compose(bindToLifecycle())
                    .observeOn(AndroidSchedulers.mainThread()).subscribe(aLong -> {
                    if (progressDrawable != null) {
                        // The bar takes whatever value `getCurrentPlayPosition` of the parent
                        // returns, once per second.
                        progressDrawable.setProgress(getCurrentPlayPosition());
                    }
                });
        }
    }

    @Override
    protected void onPlayStop() {
        ivPlay.setVisibility(View.VISIBLE);
        // Disposing stops the bar where it is. It does not reset the progress.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }

    @Override
    protected boolean isAllowLooping() {
        // Tells the parent that this card may loop.
        return true;
    }

    @Override
    protected boolean isAllowPause() {
        // Tells the parent that playback of this card may be paused.
        return true;
    }
}
