/*
 * Runs a card-draw reveal dialog. A background sound loops from the start. A tap on the decoded
 * main SVGA plays the draw animation, and when it finishes a second "pop" SVGA plays. Near the end
 * of the pop, the awarded cards are revealed one at a time through playDraw. Type 1 waits for a
 * "get" tap on the single card and then finishes. Type 2 reveals each card automatically, then
 * slides in a grid of all awards and gifts and animates the experience bar. A skip button jumps
 * straight to the end. onFinishDraw refreshes the user's cards and closes the dialog. The flags
 * isSkip, canPlay and disposable, and the shared SoundPool, coordinate these asynchronous
 * callbacks.
 */
package com.evneren.gugu.module.movie_egg.dialog;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.common.util.UriUtil;
import com.facebook.drawee.view.SimpleDraweeView;
import com.jakewharton.rxbinding2.view.RxView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.glide.GlideApp;
import com.evneren.gugu.common.widget.BaseDialog;
import com.evneren.gugu.common.widget.beginner.BeginnerSettings;
import com.evneren.gugu.data.center.AnalyticsUtil;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.model.movie_egg.Card;
import com.evneren.gugu.data.model.movie_egg.CardPoolDrawInfo;
import com.evneren.gugu.data.model.movie_egg.CardPoolInfo;
import com.evneren.gugu.data.model.movie_egg.CardPoolMyInfo;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.module.movie.MoviePresenter;
import com.evneren.gugu.module.movie_egg.MovieEggDataSource;
import com.evneren.gugu.module.movie_egg.detail.CardDetailActivity;
import com.evneren.gugu.module.movie_egg.view.MovieEggDrawProgress;
import com.evneren.lib.app.ContextProxy;
import com.evneren.lib.core.app.DisplayUtils;
import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.recyclerview.AdapterItem;
import com.evneren.lib.recyclerview.MultipleTypeRecyclerAdapter;
import com.evneren.lib.recyclerview.ViewHolderHelper;
import com.opensource.svgaplayer.SVGACallback;
import com.opensource.svgaplayer.SVGADrawable;
import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGAVideoEntity;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class MovieEggDrawSvgaDialog extends BaseDialog {
    /**
     * Key passed to BeginnerSettings; it decides whether the tap guide shows, and it is marked
     * done on the first accepted tap.
     */
    private static final String EVENT_ID = "MOVIE_EGG_FIRST";

    /**
     * Set only by the skip button; the main animation's finish callback checks it so the pop
     * animation is not loaded after a skip.
     */
    private boolean isSkip;
    /**
     * Subscription of the card-by-card sequence; it stays null until the pop animation reaches
     * 90%, and being non-null stops the sequence from starting twice.
     */
    private Disposable disposable;

    /**
     * Hidden until the pop animation is decoded or the user skips.
     */
    private View popupBg;

    private final SVGAImageView svgaGuide;
    private final SVGAImageView svgaImageView;
    private final SVGAImageView svgaImageView2;
    private final SVGAImageView svgaCard;

    /**
     * Released in three places: the pop animation's finish, skip and dismiss.
     */
    private SoundPool mSoundPool;
    /**
     * Key 0 holds the sample id of the background sound and key 1 the sample id of the draw sound,
     * as returned by SoundPool.load.
     */
    private SparseIntArray hashMap = new SparseIntArray();
    private final ImageView sdvCard;
    /**
     * Scales the single-card layout from 0 to 1 on both axes over 400 ms; every playDraw restarts
     * it with a new listener.
     */
    private final AnimatorSet zoom;
    /**
     * Slides the grid layout in from the right screen edge (translationX from screen width to 0)
     * over 400 ms.
     */
    private final Animator movieX;
    /**
     * False until the main SVGA is decoded, and set false again on the first accepted tap, so the
     * draw can be started only once.
     */
    private boolean canPlay;
    MovieEggDrawProgress progress;
    View progressLayout;
    final View layout;
    final View btnSkip;

    /**
     * Receives a tapped grid card together with the full award list of this draw.
     */
    public interface CardClickCallback {
        void onClickCard(Card card, List<Card> awardList);
    }

    /**
     * Private; instances come from Builder. It wires every view, animation and click stream up
     * front, and the draw itself starts only when the user taps.
     */
    private MovieEggDrawSvgaDialog(@NonNull Context context, final int type, @NonNull final CardPoolDrawInfo info, CardClickCallback callback) {
        super(context);

        final Window window = getWindow();
        if (window != null) {
            // requestFeature has to run before setContentView below, or the window rejects it.
            window.requestFeature(Window.FEATURE_NO_TITLE);
        }

        if (Build.VERSION.SDK_INT >= 21) {
            // Two streams let the looping background sound and the draw sound play at the same
            // time.
            mSoundPool = new SoundPool.Builder().setMaxStreams(2).build();
        } else {
            mSoundPool = new SoundPool(2, AudioManager.STREAM_MUSIC, 0);
        }
        hashMap.put(0, mSoundPool.load(getContext(), R.raw.movie_egg_bg, 0));
        hashMap.put(1, mSoundPool.load(getContext(), R.raw.movie_egg_play, 0));
        // Only the background sample starts on load, looping forever (loop -1). The draw sound is
        // played later, from the tap handler.
        mSoundPool.setOnLoadCompleteListener((soundPool, sampleId, status) -> {
            if (sampleId == hashMap.get(0)) {
                mSoundPool.play(hashMap.get(0), 1, 1, 0, -1, 1);
            }
        });

        setContentView(R.layout.dialog_movie_egg_draw_svga);
        if (null != window) {
            // Dims what is behind the dialog to 0.8, removes the decor padding and makes the
            // window fill the screen.
            WindowManager.LayoutParams params = getWindow().getAttributes();
            params.dimAmount = 0.8f;
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            window.getDecorView().setPadding(0, 0, 0, 0);
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(params);
        }

        popupBg = findViewById(R.id.card_pop_bg);
        popupBg.setVisibility(View.GONE);

        final TextView tvLevel = findViewById(R.id.tv_level);
        final TextView tvLevelNext = findViewById(R.id.tv_next_level);
        final TextView tvAdd = findViewById(R.id.tv_add);
        progressLayout = findViewById(R.id.layout_progress);
        progressLayout.setVisibility(View.GONE);
        progress = findViewById(R.id.progress);
        progress.setProgress(info.expInfo.exp);
        // The progress view reports a finished animation, which hides the bar, or a reached level,
        // which moves the bar on to the next level range.
        progress.setAnimCallback(new MovieEggDrawProgress.AnimCallback() {
            @Override
            public void onAnimFinish() {
                progressLayout.setVisibility(View.GONE);
            }

            @Override
            public void onAnimNext(int level) {
                // Finds the entry after the first one whose level equals the reported level, then
                // sets up the range from it to the entry that follows. For example, with levels
                // {1, 0}, {2, 100}, {3, 250}, totalExp 80, exp 50 and a report of level 2, the
                // labels become Lv2 and Lv3, the base is 100, the max is 150 and the animation
                // target is 80 + 50 - 100 = 30. When the match is the last entry, nothing changes
                // but the loop still stops.
                if (null != info.levels && info.levels.size() > 0) {
                    for (CardPoolDrawInfo.Level l : info.levels) {
                        if (info.levels.indexOf(l) > 0 && l.level == level) {
                            int index = info.levels.indexOf(l) + 1;
                            if (index < info.levels.size()) {
                                tvLevel.setText("Lv" + l.level);
                                tvLevelNext.setText("Lv" + info.levels.get(index).level);
                                progress.setProgress(0);
                                progress.setProgressDValue(l.exp);
                                progress.setLevel(level + 1);
                                progress.setMaxProgress(info.levels.get(index).exp - l.exp);
                                progress.startAnim(info.expInfo.totalExp + info.expInfo.exp - l.exp);
                            }
                            break;
                        }
                    }
                }
            }
        });

        // At least two levels are needed to label the current and next level. The starting value
        // is measured from the first level's exp, so with first-level exp 0, second-level exp 100
        // and totalExp 80, the bar shows 80 of 100.
        if (null != info.levels && info.levels.size() > 1) {
            tvLevel.setText("Lv" + info.levels.get(0).level);
            tvLevelNext.setText("Lv" + info.levels.get(1).level);

            if (info.expInfo != null) {
                tvAdd.setText(String.valueOf(info.expInfo.exp));
                progress.setProgressDValue(info.levels.get(0).exp);
                progress.setLevel(info.levels.get(1).level);
                progress.setProgress(info.expInfo.totalExp - info.levels.get(0).exp);
                progress.setMaxProgress(info.levels.get(1).exp - info.levels.get(0).exp);
            }
        }

        layout = findViewById(R.id.one_layout);
        layout.setVisibility(View.GONE);
        sdvCard = findViewById(R.id.sdv_card);
        // Both scales start at 0, so the card layout begins invisible in size until zoom runs.
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(layout, "scaleX", 0.0f, 1.0f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(layout, "scaleY", 0.0f, 1.0f);
        zoom = new AnimatorSet();
        zoom.playTogether(scaleX, scaleY);
        zoom.setInterpolator(new AccelerateInterpolator());
        zoom.setDuration(400);

        // Both the "get all" button and the title bar end the draw; the one-second throttle keeps
        // a double tap from refreshing twice.
        RxView.clicks(findViewById(R.id.btn_get_all))
                .throttleFirst(1, TimeUnit.SECONDS)
                .compose(this.<Object>bindToLifecycle())
                .subscribe(o -> onFinishDraw(info, type));

        RxView.clicks(findViewById(R.id.title_bar))
                .throttleFirst(1, TimeUnit.SECONDS)
                .compose(this.<Object>bindToLifecycle())
                .subscribe(o -> onFinishDraw(info, type));

        final View tenLayout = findViewById(R.id.ten_layout);
        tenLayout.setVisibility(View.GONE);
        MultipleTypeRecyclerAdapter adapter = MultipleTypeRecyclerAdapter.create(getContext());
        // Grid card taps go to the caller's callback with the whole award list; gift and title
        // cells have no click handling here.
        adapter.register(new DrawCardItem() {
            @Override
            protected void onItemClick(@NonNull Card item, int position) {
                super.onItemClick(item, position);
                if (null != callback) {
                    callback.onClickCard(item, info.awardList);
                }
            }
        });
        adapter.register(new DrawGiftItem());
        adapter.register(new DrawGiftTitle());

        final GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 4);
        // String items are the separator row between cards and gifts, so they take all four spans;
        // cards and gifts take one span each.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (adapter.getItemData(position) instanceof String) {
                    return gridLayoutManager.getSpanCount();
                }
                return 1;
            }
        });

        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setAdapter(adapter);
        // Only type 2 fills the grid: the awards first, then a String marker and the gifts when
        // any gifts exist. DrawGiftTitle ignores the marker's text.
        if (type == 2 && info.awardList != null && info.awardList.size() > 0) {
            final List<Object> contents = new ArrayList<>(info.awardList);
            if (null != info.giftList && info.giftList.size() > 0) {
                contents.add("111");
                contents.addAll(info.giftList);
            }
            adapter.getContents().addAll(contents);
            adapter.notifyDataSetChanged();
        }

        movieX = ObjectAnimator.ofFloat(tenLayout, "translationX", DisplayUtils.getWidthPixels(), 0);
        movieX.setInterpolator(new AccelerateInterpolator());
        movieX.setDuration(400);
        // The grid becomes visible only when the slide starts. After the slide ends, the
        // experience bar animates from the first level's base toward totalExp plus the gained exp.
        movieX.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                tenLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (null != info.expInfo && null != info.levels && info.levels.size() > 0) {
                    progressLayout.setVisibility(View.VISIBLE);
                    progress.startAnim(info.expInfo.totalExp - info.levels.get(0).exp + info.expInfo.exp);
                }
            }
        });

        // Stays false until the main SVGA below has decoded.
        canPlay = false;
        // guide SVGA animation
        svgaGuide = findViewById(R.id.svga_guide);
        svgaGuide.setLoops(0);
        svgaGuide.setVisibility(View.GONE);
        // The guide is decoded and started at once but stays hidden until the main animation is
        // ready and isShouldShowGuide allows it.
        new SVGAParser(getContext()).decodeFromAssets("anim/movie_egg_draw_guide.svga", new SVGAParser.ParseCompletion() {
            @Override
            public void onComplete(@NonNull SVGAVideoEntity videoItem) {
                SVGADrawable drawable = new SVGADrawable(videoItem);
                svgaGuide.setImageDrawable(drawable);
                svgaGuide.startAnimation();
            }

            @Override
            public void onError() {

            }
        });
        // BG
        svgaImageView = findViewById(R.id.svga_view);
        // Plays once and keeps the last frame on screen, so the scene stays visible while the pop
        // animation loads.
        svgaImageView.setClearsAfterStop(false);
        svgaImageView.setLoops(1);
        new SVGAParser(getContext()).decodeFromAssets("anim/movie_egg_draw.svga", new SVGAParser.ParseCompletion() {
            @Override
            public void onComplete(@NonNull SVGAVideoEntity videoItem) {
                SVGADrawable drawable = new SVGADrawable(videoItem);
                svgaImageView.setImageDrawable(drawable);
                // Shows frame 0 without playing; from here a tap can start the draw.
                svgaImageView.stepToFrame(0, false);
                canPlay = true;
                svgaGuide.setVisibility(!isShouldShowGuide() ? View.GONE : View.VISIBLE);
            }

            @Override
            public void onError() {
            }
        });
        // svgaImageView2 is assigned further down; this callback reads it only when the animation
        // finishes, which happens after construction.
        svgaImageView.setCallback(new SVGACallback() {
            @Override
            public void onPause() {

            }

            @Override
            public void onFinished() {
                // After a skip, the pop animation is never loaded, so its onStep never starts the
                // card sequence.
                if (!isSkip) {
                    new SVGAParser(getContext()).decodeFromAssets("anim/movie_egg_draw_2.svga", new SVGAParser.ParseCompletion() {
                        @Override
                        public void onComplete(@NonNull SVGAVideoEntity videoItem) {
                            SVGADrawable drawable = new SVGADrawable(videoItem);
                            popupBg.setVisibility(View.VISIBLE);
                            svgaImageView2.setImageDrawable(drawable);
                            svgaImageView2.startAnimation();
                        }

                        @Override
                        public void onError() {
                        }
                    });
                }
            }

            @Override
            public void onRepeat() {

            }

            @Override
            public void onStep(int frame, double percentage) {

            }
        });
        // BG Card Pop
        svgaImageView2 = findViewById(R.id.svga_view2);
        // Plays once and keeps its last frame; its onStep drives the card reveal.
        svgaImageView2.setClearsAfterStop(false);
        svgaImageView2.setLoops(1);
        svgaImageView2.setCallback(new SVGACallback() {
            @Override
            public void onPause() {

            }

            @Override
            public void onFinished() {
                // Both sounds end once the pop animation finishes.
                if (null != mSoundPool) {
                    mSoundPool.release();
                }
            }

            @Override
            public void onRepeat() {

            }

            @Override
            public void onStep(int frame, double percentage) {
                // The card sequence starts once, at the first step that reports a percentage of
                // 0.9 or more.
                // concatMap runs one playDraw at a time, so each card finishes before the next one
                // appears. toList emits only after all cards are done.
                if (percentage >= 0.9 && null == disposable && null != info.awardList && info.awardList.size() > 0) {
                    disposable = Observable
                            .fromIterable(info.awardList)
                            .compose(MovieEggDrawSvgaDialog.this.<Card>bindToLifecycle())
                            .concatMap(new Function<Card, ObservableSource<Object>>() {
                                @Override
                                public ObservableSource<Object> apply(Card cardModel) throws Exception {
                                    return playDraw(cardModel, type, info);
                                }

                            })
                            .toList()
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Consumer<List<Object>>() {
                                @Override
                                public void accept(List<Object> list) {
                                    if (type == 1) {
                                        onFinishDraw(info, type);
                                    } else {
                                        movieX.start();
                                    }
                                }
                            }, new Consumer<Throwable>() {
                                @Override
                                public void accept(Throwable throwable) {
                                    LogUtils.e(throwable);
                                }
                            });
                }
            }
        });
        // card level effect
        svgaCard = findViewById(R.id.svga_card);
        // Shows the rarity effect of the card on screen; setCardDetail fills or clears it for each
        // card.
        svgaCard.setLoops(0);

        // Taps are ignored until canPlay is true. The first accepted tap starts the draw, hides
        // the guide, marks the guide as seen and loops the draw sound.
        RxView.clicks(svgaImageView)
                .throttleFirst(1, TimeUnit.SECONDS)
                .filter(new Predicate<Object>() {
                    @Override
                    public boolean test(Object o) {
                        return canPlay;
                    }
                })
                .compose(this.<Object>bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) {
                        AnalyticsUtil.trackEvent("ryy557");
                        canPlay = false;
                        svgaGuide.setVisibility(View.GONE);
                        svgaGuide.stopAnimation(true);
                        svgaImageView.startAnimation();
                        BeginnerSettings.notShouldGuide(MovieEggDrawSvgaDialog.EVENT_ID);
                        mSoundPool.play(hashMap.get(1), 1, 1, 0, -1, 1);
                    }
                });

        btnSkip = findViewById(R.id.btn_skip);
        btnSkip.setVisibility(View.VISIBLE);

        // Skipping stops both SVGAs and the sounds, cancels any running card sequence and shows
        // the popup background, then goes straight to the final state for the type.
        RxView.clicks(btnSkip)
                .throttleFirst(1L, TimeUnit.SECONDS)
                .compose(this.<Object>bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) {
                        AnalyticsUtil.trackEvent("ryy556");
                        // Set before the animations are stopped, so the main view's finish
                        // callback, if it still fires, does not load the pop animation.
                        isSkip = true;
                        svgaImageView.stopAnimation();
                        svgaImageView2.stopAnimation();
                        if (null != mSoundPool) {
                            mSoundPool.release();
                        }
                        if (null != disposable && !disposable.isDisposed()) {
                            disposable.dispose();
                        }
                        btnSkip.setVisibility(View.GONE);
                        popupBg.setVisibility(View.VISIBLE);

                        // Type 1 shows only the first award and finishes once playDraw emits it,
                        // which happens on the "get" tap. Type 2 drops the single-card view and
                        // goes straight to the grid slide, whose end animates the experience bar.
                        if (type == 1) {
                            if (null != info.awardList && info.awardList.size() > 0) {
                                Card card = info.awardList.get(0);
                                playDraw(card, type, info).compose(MovieEggDrawSvgaDialog.this.<Object>bindToLifecycle()).
                                        observeOn(AndroidSchedulers.mainThread()).
                                        subscribe(new Consumer<Object>() {
                                            @Override
                                            public void accept(Object o) {
                                                onFinishDraw(info, type);
                                            }
                                        });
                            }
                        } else {
                            layout.setVisibility(View.GONE);
                            zoom.cancel();
                            movieX.start();
                        }
                    }
                });
    }

    /**
     * Shows one revealed card: the frame image at 253x418, a tap action for type 1 only, and a
     * rarity effect picked by level.
     */
    private void setCardDetail(final Card cardModel, final int type) {
        GlideApp.with(getContext()).
                load(QiniuUtil.fixQiniuServerUrl(cardModel.frameImage, 253, 418)).
                centerInside().
                placeholder(R.drawable.pic_500_726).
                error(R.drawable.pic_500_726).
                into(sdvCard);

        RxView.clicks(sdvCard)
                .throttleFirst(1L, TimeUnit.SECONDS)
                .compose(this.<Object>bindToLifecycle())
                .filter(new Predicate<Object>() {
                    @Override
                    public boolean test(Object o) {
                        return type == 1;
                    }
                })
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) {
                        // The object returned by cloneTo is marked owned before it is opened. Type
                        // 3 cards with a cardObjId open through MoviePresenter, and every other
                        // card opens CardDetailActivity.
                        Card cloneCard = CardPoolInfo.cloneTo(cardModel);
                        cloneCard.owned = 1;
                        if (cloneCard.type == 3 && !TextUtils.isEmpty(cloneCard.cardObjId)) {
                            AnalyticsUtil.trackEvent("ryy302", "type", "漫剧");
                            MoviePresenter.readMovieSingle(new ContextProxy(getContext()), cloneCard.cardObjId, false, false);
                        } else {
                            CardDetailActivity.open(new ContextProxy(getContext()), cloneCard);
                        }

                    }
                });

        // Levels 3, 4 and 5 each have their own effect asset. Levels 1, 2 and any other value
        // leave fileName empty, which clears the effect view below.
        String fileName = "";
        switch (cardModel.level) {
            case 1:
            case 2:
                break;
            case 3:
                fileName = "anim/movie_egg_card_sr.svga";
                break;
            case 4:
                fileName = "anim/movie_egg_card_ssr.svga";
                break;
            case 5:
                fileName = "anim/movie_egg_card_sp.svga";
                break;
        }

        if (!TextUtils.isEmpty(fileName)) {
            new SVGAParser(getContext()).decodeFromAssets(fileName, new SVGAParser.ParseCompletion() {
                @Override
                public void onComplete(@NonNull SVGAVideoEntity videoItem) {
                    SVGADrawable drawable = new SVGADrawable(videoItem);
                    svgaCard.setImageDrawable(drawable);
                    svgaCard.startAnimation();
                }

                @Override
                public void onError() {

                }
            });
        } else {
            // Clearing here keeps the previous card's rarity effect from staying over a
            // lower-level card.
            svgaCard.setImageDrawable(null);
            svgaCard.stopAnimation(true);
        }
    }

    /**
     * The guide is offered only to a logged-in user who has not yet been marked as past this
     * guide.
     */
    public boolean isShouldShowGuide() {
        return BeginnerSettings.isLogin() && BeginnerSettings.isShouldGuide(EVENT_ID);
    }

    /**
     * Builds a cold Observable that reveals one card when subscribed and emits it once, followed
     * by completion. The signals reach downstream one second later, and the subscription runs on
     * the main thread because it touches views. Under concatMap, the next card is not subscribed
     * until this one completes.
     */
    private Observable<Object> playDraw(final Card card, final int type, final CardPoolDrawInfo info) {
        return Observable.create(new ObservableOnSubscribe<Object>() {
            @Override
            public void subscribe(final ObservableEmitter<Object> emitter) {
                layout.setVisibility(View.VISIBLE);
                setCardDetail(card, type);

                zoom.start();
                // Dropping the listeners of the previous card keeps its emitter from being
                // signalled again when this zoom ends.
                zoom.removeAllListeners();
                zoom.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                        layout.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        // Type 2 completes as soon as the zoom ends, so its cards advance without
                        // a tap. Type 1 instead hides skip and animates the experience bar, and
                        // waits for the "get" button.
                        if (type == 2) {
                            emitter.onNext(card);
                            emitter.onComplete();
                        } else {
                            btnSkip.setVisibility(View.GONE);
                            if (null != info.expInfo && null != info.levels && info.levels.size() > 0) {
                                progressLayout.setVisibility(View.VISIBLE);
                                progress.startAnim(info.expInfo.totalExp - info.levels.get(0).exp + info.expInfo.exp);
                            }
                        }
                    }
                });

                // The "get" button is shown only for type 1, so for type 2 only the zoom end
                // completes the card.
                findViewById(R.id.btn_get).setVisibility(type == 1 ? View.VISIBLE : View.GONE);
                RxView.clicks(findViewById(R.id.btn_get))
                        .throttleFirst(1, TimeUnit.SECONDS)
                        .compose(MovieEggDrawSvgaDialog.this.<Object>bindToLifecycle())
                        .subscribe(new Consumer<Object>() {
                            @Override
                            public void accept(Object o) {
                                emitter.onNext(card);
                                emitter.onComplete();
                            }
                        });
            }
        }).delay(1000, TimeUnit.MILLISECONDS).subscribeOn(AndroidSchedulers.mainThread());
    }

    /**
     * For type 1, a first award with owned == 1 opens the piece dialog with its resolvePrice. This
     * assumes awardList is non-empty. The dialog closes after the refreshed card list has been
     * stored, or when the refresh fails.
     */
    private void onFinishDraw(CardPoolDrawInfo info, int type) {
        if (type == 1 && info.awardList.get(0).owned == 1) {
            new MovieEggDrawPieceDialog.Builder(getContext()).setNum(info.awardList.get(0).resolvePrice).build();
        }
        AnalyticsUtil.trackEvent("ryy300");
        // Fetches the user's full card list; the dialog closes on success or failure, so a failed
        // refresh never blocks exit.
        RepositoryProvider.providerMovieEgg().getUserAllCard().
                compose(MovieEggDrawSvgaDialog.this.<List<CardPoolMyInfo>>bindToLifecycle()).
                observeOn(AndroidSchedulers.mainThread()).
                subscribe(new Consumer<List<CardPoolMyInfo>>() {
                    @Override
                    public void accept(List<CardPoolMyInfo> cardModels) {
                        MovieEggDataSource.newInstance().updateMyList(cardModels);
                        MovieEggDrawSvgaDialog.this.dismiss();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        LogUtils.e(throwable);
                        MovieEggDrawSvgaDialog.this.dismiss();
                    }
                });
    }

    /**
     * The back key does nothing; the dialog closes only through onFinishDraw.
     */
    @Override
    public void onBackPressed() {
        // empty. exit with btn
    }

    /**
     * Stops every SVGA view with clearing, cancels both animators and releases the sound pool
     * after the window is dismissed.
     */
    @Override
    public void dismiss() {
        super.dismiss();

        if (null != svgaImageView) {
            svgaImageView.stopAnimation(true);
        }
        if (null != svgaImageView2) {
            svgaImageView2.stopAnimation(true);
        }
        if (null != svgaCard) {
            svgaCard.stopAnimation(true);
        }
        if (null != svgaGuide) {
            svgaGuide.stopAnimation(true);
        }
        if (null != zoom) {
            zoom.cancel();
        }
        if (null != movieX) {
            movieX.cancel();
        }
        if (null != mSoundPool) {
            mSoundPool.release();
        }
    }

    /**
     * A grid cell for an awarded card. It loads the image at 71x127, sets the badge and border
     * colour for levels 1 to 5, and leaves them unchanged for any other level.
     */
    private class DrawCardItem extends AdapterItem<Card> {

        @Override
        protected int getLayoutResId(@NonNull Card item) {
            return R.layout.view_movie_egg_draw_card;
        }

        @Override
        public void convert(@NonNull ViewHolderHelper holder, @NonNull Card item, int position) {
            ImageView sdvCard = holder.getView(R.id.sdv_card);
            GlideApp.with(getContext()).
                    load(QiniuUtil.fixQiniuServerUrl(item.image, 71, 127)).
                    placeholder(R.drawable.pic_500_726).
                    error(R.drawable.pic_500_726).
                    fitCenter().
                    dontAnimate().
                    into(sdvCard);

            View round = holder.getView(R.id.round);
            ImageView level = holder.getView(R.id.level);
            switch (item.level) {
                case 1: {
                    level.setImageResource(R.drawable.icon_n);
                    round.setBackgroundResource(R.drawable.bg_tran_border_a4a4a4_1);
                    break;
                }
                case 2: {
                    level.setImageResource(R.drawable.icon_r);
                    round.setBackgroundResource(R.drawable.bg_tran_border_23d248_1);
                    break;
                }
                case 3: {
                    level.setImageResource(R.drawable.icon_sr);
                    round.setBackgroundResource(R.drawable.bg_tran_border_02aef5_1);
                    break;
                }
                case 4: {
                    level.setImageResource(R.drawable.icon_ssr);
                    round.setBackgroundResource(R.drawable.bg_tran_border_f9b927_1);
                    break;
                }
                case 5: {
                    level.setImageResource(R.drawable.icon_sp);
                    round.setBackgroundResource(R.drawable.bg_tran_border_e41ef5_1);
                    break;
                }
            }

            TextView tvPiece = holder.getView(R.id.tv_piece);
            tvPiece.setText("x" + item.resolvePrice);
            // The count is hidden only when owned is 0, and the overlay shows only when owned is
            // 1.
            tvPiece.setVisibility(item.owned == 0 ? View.GONE : View.VISIBLE);
            holder.setVisible(R.id.view_overlay, item.owned == 1);
        }
    }

    /**
     * Renders the separator row for the String marker; the marker's text is not used.
     */
    private class DrawGiftTitle extends AdapterItem<String> {

        @Override
        protected int getLayoutResId(@NonNull String item) {
            return R.layout.view_movie_egg_draw_gift_title;
        }

        @Override
        public void convert(@NonNull ViewHolderHelper holder, @NonNull String item, int position) {

        }
    }

    /**
     * A grid cell for a gift. Gift types 1 to 4 each map to an icon, any other type sets no image,
     * and the count is always shown as "x" plus num.
     */
    private class DrawGiftItem extends AdapterItem<CardPoolDrawInfo.DrawGift> {

        @Override
        protected int getLayoutResId(@NonNull CardPoolDrawInfo.DrawGift item) {
            return R.layout.view_movie_egg_draw_gift;
        }

        @Override
        public void convert(@NonNull ViewHolderHelper holder, @NonNull CardPoolDrawInfo.DrawGift item, int position) {
            SimpleDraweeView sdvCard = holder.getView(R.id.sdv_card);
            switch (item.type) {
                case 4:
                    sdvCard.setImageURI(UriUtil.getUriForResourceId(R.drawable.icon_chip_120));
                    break;

                case 2:
                    sdvCard.setImageURI(UriUtil.getUriForResourceId(R.drawable.icon_coin_120));
                    break;

                case 1:
                    sdvCard.setImageURI(UriUtil.getUriForResourceId(R.drawable.icon_diamonds_120));
                    break;

                case 3:
                    sdvCard.setImageURI(UriUtil.getUriForResourceId(R.drawable.icon_dress_120));
                    break;

            }
            holder.setText(R.id.tv_piece, "x" + item.num);
        }
    }

    /**
     * Collects the constructor arguments. create returns a dialog that is not yet shown, while
     * build creates and shows one.
     */
    public static class Builder {

        private Context context;
        private CardPoolDrawInfo info;
        private int type;
        private MovieEggDrawSvgaDialog.CardClickCallback callback;

        public Builder(Context context, CardPoolDrawInfo info, int type, MovieEggDrawSvgaDialog.CardClickCallback callback) {
            this.context = context;
            this.info = info;
            this.type = type;
            this.callback = callback;
        }

        public MovieEggDrawSvgaDialog create() {
            return new MovieEggDrawSvgaDialog(context, type, info, callback);
        }

        public void build() {
            new MovieEggDrawSvgaDialog(context, type, info, callback).show();
        }
    }
}
