/*
 * Shows a role card as a drawable inside an ImageView and, for styles marked active, plays an SVGA
 * animation in a second view from the same layout. setData is the entry point. It lazily builds
 * the CharacterCardDrawable with a Glide request manager and hands the card to it. It then cancels
 * any pending animation load and starts a new Rx chain that downloads and parses the SVGA file and
 * starts playback on the main thread. setCharacter, getCardDrawable and saveCardViewToGallery all
 * work on that drawable, so until setData has run once they do nothing or return null. The view's
 * height is always derived from its width in a fixed ratio.
 */
package com.evneren.gugu.modules.spdiy.card;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.glide.GlideApp;
import com.evneren.gugu.common.glide.GlideRequests;
import com.evneren.gugu.common.utils.rx.RxUtil;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.model.character.RoleCardInfo;
import com.evneren.lib.core.app.AppUtils;
import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.core.exception.ToastException;
import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGAVideoEntity;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.disposables.Disposable;

import java.net.URL;

public class CharacterCardView extends ConstraintLayout{
    /**
     * Read only when the drawable is first built, so setting it after the first setData has no
     * effect.
     */
    private GlideRequests glideRequests;
    private CharacterCardDrawable cardDrawable;
    private ImageView ivCharacterCard;
    private SVGAImageView vActiveBg;
    /**
     * Pending SVGA load from the latest setData, kept so that the next call can cancel it.
     */
    private Disposable svgaDisposable;

    public CharacterCardView(@NonNull Context context) {
        super(context);
        init(context);
    }

    public CharacterCardView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CharacterCardView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Shared by all three constructors; the layout must contain svga_view and iv_character_card,
     * or the later calls on these fields fail.
     */
    private void init(final Context context) {
        inflate(context, R.layout.view_character_card, this);

        vActiveBg = findViewById(R.id.svga_view);
        ivCharacterCard = findViewById(R.id.iv_character_card);
    }

    /**
     * Height is width × 480 / 702, passed as EXACTLY so children cannot change it; for example, a
     * 1080 px width gives (int) 738.46 = 738 px of height.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec((int)(MeasureSpec.getSize(widthMeasureSpec) * 480f / 702f), MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    /**
     * Takes effect only if called before the first setData; otherwise a request manager bound to
     * the root view is created there.
     */
    public void setGlideRequests(GlideRequests glideRequests) {
        this.glideRequests = glideRequests;
    }

    /**
     * Order matters: the drawable gets the card first, then any previous animation load is
     * disposed, so a slow older download cannot start its animation over the new card. A null
     * cardInfo is still passed to the drawable and hides the animation view.
     */
    public void setData(RoleCardInfo cardInfo) {
        if (cardDrawable == null) {
            if (this.glideRequests == null) {
                // Fallback when no request manager was injected through setGlideRequests.
                this.glideRequests = GlideApp.with(getRootView());
            }
            this.cardDrawable = new CharacterCardDrawable(this.glideRequests);
            this.ivCharacterCard.setImageDrawable(cardDrawable);
        }

        cardDrawable.setData(cardInfo);

        if (svgaDisposable != null) {
            svgaDisposable.dispose();
            svgaDisposable = null;
        }

        // An animation needs all three: a style, isActive equal to 1 and a non-empty activeSvga
        // URL; any other card hides the animation view.
        if (cardInfo != null
                && cardInfo.style != null
                && cardInfo.style.isActive == 1
                && !TextUtils.isEmpty(cardInfo.style.activeSvga)) {
            vActiveBg.setVisibility(VISIBLE);
            // The URL goes through QiniuUtil.fixQiniuServerUrl before it is parsed.
            svgaDisposable = Observable.just(QiniuUtil.fixQiniuServerUrl(cardInfo.style.activeSvga))
                    .flatMap(new Function<String, ObservableSource<SVGAVideoEntity>>() {
                        @Override
                        public ObservableSource<SVGAVideoEntity> apply(final String url) throws Exception {
                            // Wraps the callback-based SVGAParser in an Observable, so the result
                            // can be disposed and moved to the main thread.
                            return Observable.create(new ObservableOnSubscribe<SVGAVideoEntity>() {
                                @Override
                                public void subscribe(final ObservableEmitter<SVGAVideoEntity> emitter) throws Exception {
                                    SVGAParser parser = new SVGAParser(AppUtils.getApplication());
                                    parser.parse(new URL(url), new SVGAParser.ParseCompletion() {
                                        @Override
                                        public void onComplete(@NonNull SVGAVideoEntity svgaVideoEntity) {
                                            // Skips emitting when the subscription was already
                                            // disposed, for example by a newer setData call.
                                            if (!emitter.isDisposed()) {
                                                emitter.onNext(svgaVideoEntity);
                                                emitter.onComplete();
                                            }
                                        }

                                        @Override
                                        public void onError() {
                                            if (!emitter.isDisposed()) {
                                                // A parse failure becomes a ToastException carrying
                                                // the data_parse_error string.
                                                emitter.onError(new ToastException(R.string.data_parse_error));
                                            }
                                        }
                                    });
                                }
                            });
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .compose(RxUtil.<SVGAVideoEntity>bindToLifecycle(this))
                    .subscribe(new Consumer<SVGAVideoEntity>() {
                        @Override
                        public void accept(SVGAVideoEntity svgaVideoEntity) throws Exception {
                            // Runs on the main thread because of observeOn above; it loads the
                            // parsed entity into the view and plays it.
                            vActiveBg.setVideoItem(svgaVideoEntity);
                            vActiveBg.startAnimation();
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            // On any failure the error is logged and the drawable's background
                            // drawing is switched on with setDrawBg(true).
                            LogUtils.e(throwable);
                            if (cardDrawable != null) {
                                cardDrawable.setDrawBg(true);
                            }
                        }
                    });
        } else {
            vActiveBg.setVisibility(GONE);
        }
    }

    /**
     * Does nothing until setData has created the drawable.
     */
    public void setCharacter(String characterId) {
        if (cardDrawable != null) {
            cardDrawable.setCharacter(characterId);
        }
    }

    public CharacterCardDrawable getCardDrawable() {
        return cardDrawable;
    }

    /**
     * Delegates to the drawable; a no-op before the first setData.
     */
    public void saveCardViewToGallery() {
        if (cardDrawable != null) {
            cardDrawable.saveCardToGallery();
        }
    }
}
