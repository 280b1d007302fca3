/*
 * Shows one scene's setup card with three tappable controls: a background area (an add button, or
 * a thumbnail once a background is set), a music label and an effect label. Each tap is forwarded
 * to a Listener. The owner calls setListener first, then pushes the current state in through
 * setBackgroundAction, setMusicAction, setEffectAction and setEffectEnable. The view only renders
 * what it is given and never builds actions itself. close detaches it from whatever parent holds
 * it.
 */
package com.evneren.gugu.module.movie.scene;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.facebook.common.util.UriUtil;
import com.facebook.drawee.view.SimpleDraweeView;
import com.jakewharton.rxbinding2.view.RxView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.rx.RxUtil;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.model.config.Config;
import com.evneren.gugu.module.movie.data.action.BaseAction;
import com.evneren.gugu.module.movie.data.action.BgBlockAction;
import com.evneren.gugu.module.movie.data.action.BgColorAction;
import com.evneren.gugu.module.movie.data.action.BgDynamicAction;
import com.evneren.gugu.module.movie.data.action.BgImageAction;
import com.evneren.gugu.module.movie.data.action.MusicAction;
import com.evneren.gugu.module.movie.data.action.PicResAction;
import com.evneren.gugu.modules.creation.utils.CreationUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.concurrent.TimeUnit;

/**
 * All three constructors funnel into init, so inflation and click wiring are the same whether the
 * view is created in code or from XML.
 */
class CreateMovieSceneView extends FrameLayout {

    private SimpleDraweeView sdvCover;
    /**
     * Dereferenced in the click handlers without a null check, so it must be set before the user
     * can tap anything.
     */
    private Listener listener;
    private TextView tvMusic;
    private TextView tvEffect;

    public CreateMovieSceneView(@NonNull Context context) {
        super(context);
        init(context);
    }

    public CreateMovieSceneView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CreateMovieSceneView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Inflates the layout into this FrameLayout and subscribes to clicks on each control.
     * throttleFirst passes the first click and drops any others for one second, so taps at 0 ms
     * and 400 ms give a single callback.
     */
    private void init(Context context) {
        View.inflate(context, R.layout.movie_widget_create_dialogue_scene, this);
        sdvCover = (SimpleDraweeView) findViewById(R.id.sdv_cover);
        RxView.clicks(sdvCover)
                .throttleFirst(1L, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(RxUtil.<Object>bindToLifecycle(this))
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) {
                        // Tapping the thumbnail reuses the add button's path, so both lead to
                        // onSelectBackground. performClick fires the add button's listener even
                        // while that button is GONE.
                        findViewById(R.id.fl_add).performClick();
                    }
                });
        RxView.clicks(findViewById(R.id.fl_add))
                .throttleFirst(1L, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(RxUtil.<Object>bindToLifecycle(this))
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) {
                        listener.onSelectBackground();
                    }
                });
        tvMusic = (TextView) findViewById(R.id.tv_music);
        tvEffect = (TextView) findViewById(R.id.tv_effect);
        RxView.clicks(tvMusic)
                .throttleFirst(1L, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(RxUtil.<Object>bindToLifecycle(this))
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) {
                        listener.onSelectMusic();
                    }
                });
        RxView.clicks(tvEffect)
                .throttleFirst(1L, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(RxUtil.<Object>bindToLifecycle(this))
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) {
                        listener.onSelectEffect();
                    }
                });
    }

    /**
     * GONE rather than INVISIBLE, so the hidden effect label frees its space instead of leaving a
     * gap.
     */
    public void setEffectEnable(boolean enable) {
        tvEffect.setVisibility(enable ? VISIBLE : GONE);
    }

    /**
     * A null action brings back the add button; any other action swaps in the thumbnail. Color
     * backgrounds have no image, so a default drawable is loaded and the color is drawn over it as
     * an overlay. Image-like backgrounds load a URL cropped to 179 by 259 and clear the overlay.
     */
    public void setBackgroundAction(BaseAction action) {
        if (action == null) {
            findViewById(R.id.fl_add).setVisibility(VISIBLE);
            sdvCover.setVisibility(GONE);
            return;
        }
        // Writes order on the caller's own action object before anything is displayed.
        action.order = 1;
        findViewById(R.id.fl_add).setVisibility(GONE);
        sdvCover.setVisibility(VISIBLE);
        if(action instanceof BgColorAction){
            sdvCover.setImageURI(UriUtil.getUriForResourceId(R.drawable.pic_morentu));
            // The stored color goes through convertRGBAToARGBColor before it becomes a
            // ColorDrawable; SelectBgActionView stores picked colors through
            // formatARGBColorToRGBAColor.
            sdvCover.getHierarchy().setOverlayImage(new ColorDrawable(
                    CreationUtil.convertRGBAToARGBColor(((BgColorAction) action).color)));
        }else{
            sdvCover.setImageURI(QiniuUtil.fixQiniuServerUrlAndCrop(
                    getBgImageUrl(action), 179, 259));
            // Clearing the overlay matters when this view showed a color background earlier;
            // otherwise that color would keep covering the new image.
            sdvCover.getHierarchy().setOverlayImage(null);
        }
    }

    public void setMusicAction(MusicAction musicAction) {
        if (tvMusic != null) {
            // Falls back to the default label unless the action has an actionId, a res and a
            // non-empty res.musicUrl. A name alone is not enough: an action with a name but a null
            // res still shows the default text.
            if(musicAction == null || TextUtils.isEmpty(musicAction.actionId)
                    || musicAction.res == null
                    || TextUtils.isEmpty(musicAction.res.musicUrl)){
                tvMusic.setText(R.string.movie_scene_music);
            }else{
                tvMusic.setText(musicAction.name);
            }
        }
    }

    public void setEffectAction(PicResAction effectAction) {
        if (tvEffect != null) {
            // Unlike the music label, only the name is checked here.
            if(effectAction == null || TextUtils.isEmpty(effectAction.name)){
                tvEffect.setText(R.string.movie_scene_effect);
            }else{
                tvEffect.setText(effectAction.name);
            }
        }
    }

    /**
     * Builds the image URL for the three image-like background types: BgImageAction through
     * fixQiniuPublicUrl, BgBlockAction through fixQiniuServerUrl, and BgDynamicAction by hand. Any
     * other type leaves url at its initial value.
     */
    private static String getBgImageUrl(BaseAction action) {
        String url = "";
        if (action != null) {

            if (action instanceof BgImageAction) {
                url = QiniuUtil.fixQiniuPublicUrl(((BgImageAction) action).img);
            }

            if (action instanceof BgBlockAction) {
                url = QiniuUtil.fixQiniuServerUrl(((BgBlockAction) action).img);
            }

            if (action instanceof BgDynamicAction) {
                BgDynamicAction bgDynamicAction = (BgDynamicAction) action;
                // A value beginning with http, which includes https, is used as-is. A bare key
                // such as "bg/a.png" is appended to Config.getQiniuPublicUrl().
                if (bgDynamicAction.img.startsWith("http")) {
                    url = bgDynamicAction.img;
                } else {
                    url = Config.getQiniuPublicUrl() + bgDynamicAction.img;
                }
            }
        }
        return url;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Callbacks fired by the throttled taps; each only reports which control was tapped and
     * carries no data.
     */
    interface Listener {
        void onSelectBackground();

        void onSelectMusic();

        void onSelectEffect();
    }

    /**
     * Detaches this view from its parent, and does nothing when it is not attached.
     */
    public void close() {
        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) {
            parent.removeView(this);
        }
    }
}
