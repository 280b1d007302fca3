/*
 * Adds sound to the card photo screen: the top-right icon plays or stops the card's audio and
 * spins while it plays. initData creates one player per fragment, points it at the card's audio
 * URL and prepares it. The prepared listener then calls togglePlay, so playback begins without a
 * tap. togglePlay, onPlayStart and onPlayStop share the isPlaying flag and a single animation
 * subscription. The lifecycle methods pause in onPause, restart in onResume only while isPlaying
 * is set, and release the player in onDestroy.
 */
package com.evneren.gugu.module.movie_egg.detail;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.jakewharton.rxbinding2.view.RxView;
import com.evneren.gugu.R;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.model.movie_egg.Card;
import com.evneren.lib.core.app.DisplayUtils;
import com.evneren.lib.core.common.LogUtils;
import com.pili.pldroid.player.PLMediaPlayer;
import com.pili.pldroid.player.PLOnCompletionListener;
import com.pili.pldroid.player.PLOnInfoListener;
import com.pili.pldroid.player.PLOnPreparedListener;
import com.pili.pldroid.player.PlayerState;
import com.trello.rxlifecycle2.android.FragmentEvent;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

public class CardSoundFragment extends CardPhotoFragment{

    private ImageView ivSound;

    private PLMediaPlayer mediaPlayer;
    /**
     * Records whether audio should be playing. onPause leaves it unchanged, so onResume knows
     * whether to restart.
     */
    private boolean isPlaying = false;

    /**
     * Holds the rotation ticks so that onPlayStop can end them and onPlayStart does not start a
     * second series.
     */
    private Disposable disposable;

    @Override
    protected void addFrontView(RelativeLayout container, LayoutInflater inflater) {
        // There is no call to super, so the download icon of CardPhotoFragment is not added. This
        // icon takes the same 44 dp top-right slot instead.
        ivSound = new ImageView(container.getContext());
        ivSound.setImageResource(R.drawable.icon_card_music);
        RxView.clicks(ivSound)
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .compose(this.<Object>bindUntilEvent(FragmentEvent.DESTROY))
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        togglePlay();
                    }
                });
        ivSound.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        RelativeLayout.LayoutParams savLp = new RelativeLayout.LayoutParams(DisplayUtils.dp2px(44), DisplayUtils.dp2px(44));
        savLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        savLp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        container.addView(ivSound, savLp);
    }

    protected void togglePlay() {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                // With the default isAllowPause of false, the player is stopped rather than
                // paused.
                if (isAllowPause()) {
                    mediaPlayer.pause();
                } else {
                    mediaPlayer.stop();
                }
                isPlaying = false;
                onPlayStop();
            } else {
                // A completed or destroyed player must be prepared again. Once preparation
                // finishes, the prepared listener re-enters this method.
                if (mediaPlayer.getPlayerState() == PlayerState.COMPLETED ||
                        mediaPlayer.getPlayerState() == PlayerState.DESTROYED) {
                    mediaPlayer.prepareAsync();
                } else {
                    mediaPlayer.start();
                }
                isPlaying = true;
                onPlayStart();
            }
        }
    }

    protected void onPlayStart() {
        if (disposable == null || disposable.isDisposed()) {
            // Fires every 200 ms, and each tick turns the icon 3 degrees. l % 120 wraps the angle
            // every 120 ticks, so for l = 130 the rotation is 10 * 3 = 30 degrees, and a full turn
            // takes 24 seconds.
            disposable = Observable.interval(200, TimeUnit.MILLISECONDS)
                    .compose(this.<Long>bindToLifecycle())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<Long>() {
                        @Override
                        public void accept(Long l) throws Exception {
                            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                                ivSound.setRotation(l % 120 * 3);
                            }
                        }
                    });
        }
        ivSound.setSelected(true);
    }

    protected void onPlayStop() {
        if (disposable != null && !disposable.isDisposed()) {
            // Disposing ends the rotation ticks. The icon is then reset to its unselected, upright
            // state.
            disposable.dispose();
        }
        ivSound.setSelected(false);
        ivSound.setRotation(0f);
    }

    @Override
    protected void initData(Card card) {
        super.initData(card);
        if (!TextUtils.isEmpty(card.cardObjUrl)) {
            // The player and its listeners are set up only once and need an attached activity.
            // Later calls only set a new data source and prepare again.
            if (mediaPlayer == null && getActivity() != null) {
                mediaPlayer = new PLMediaPlayer(getActivity());
                mediaPlayer.setOnPreparedListener(new PLOnPreparedListener() {
                    @Override
                    public void onPrepared(int preparedTime) {
                        togglePlay();
                    }
                });
                mediaPlayer.setOnInfoListener(new PLOnInfoListener() {
                    @Override
                    public void onInfo(int i, int i1) {

                    }
                });
                mediaPlayer.setOnCompletionListener(new PLOnCompletionListener() {
                    @Override
                    public void onCompletion() {
                        // When looping is allowed the player keeps going, so the playing state and
                        // the animation stay on.
                        if (!isAllowLooping()) {
                            isPlaying = false;
                            onPlayStop();
                        }
                    }
                });
                mediaPlayer.setLooping(isAllowLooping());
            }

            if (mediaPlayer != null) {
                try {
                    mediaPlayer.setDataSource(QiniuUtil.fixQiniuServerUrl(card.cardObjUrl));
                    mediaPlayer.prepareAsync();
                } catch (IOException e) {
                    LogUtils.e(e);
                }
            }
        }
    }

    /**
     * Hook for subclasses. It sets looping on the player and decides whether completion counts as
     * a stop.
     */
    protected boolean isAllowLooping() {
        return false;
    }

    protected boolean isAllowPause() {
        return false;
    }

    /**
     * Returns progress as a fraction from 0 to 1, and 0 when there is no player or no positive
     * duration. A negative position is counted back from the end: with a 10000 ms duration and a
     * position of -2000, the result is 8000 / 10000 = 0.8.
     */
    protected float getCurrentPlayPosition() {
        if (mediaPlayer != null) {
            long total = mediaPlayer.getDuration();
            if (total > 0) {
                long current = mediaPlayer.getCurrentPosition();
                if (current < 0) {
                    current = current + total;
                }
                return (float) ((double) current / (double) total);
            }
        }
        return 0f;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mediaPlayer != null && isPlaying) {
            mediaPlayer.start();
            onPlayStart();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mediaPlayer != null) {
            mediaPlayer.pause();
            onPlayStop();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
    }
}
