/*
 * Overlay panel that offers five kinds of movie scene to create, reports the picked kind as a type
 * string through OnChooseSceneTypeListener, then slides itself away. show() and dismiss() share
 * dismissAnimation. It is set while a slide-out runs and cleared either by show() or by the end of
 * that slide, so a show() during a dismiss cancels the pending switch to GONE. The video option is
 * visible only when Config.getIsMovieEditor() is true.
 */
package com.evneren.gugu.module.movie.scene;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import com.evneren.gugu.R;
import com.evneren.gugu.data.center.AnalyticsUtil;
import com.evneren.gugu.data.model.config.Config;
import com.evneren.lib.core.app.DisplayUtils;

public class ChooseCreateMovieSceneView extends RelativeLayout implements View.OnClickListener {

    private OnChooseSceneTypeListener onChooseSceneTypeListener;

    /**
     * Holds the running slide-out animation, or null when none is pending; its identity decides
     * whether an ending animation may hide the view.
     */
    private Animation dismissAnimation;

    public ChooseCreateMovieSceneView(@NonNull Context context) {
        super(context);
        init(context);
    }

    public ChooseCreateMovieSceneView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ChooseCreateMovieSceneView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // Being clickable makes the overlay consume touches on its own area, so taps on the dimmed
        // background do not reach the views beneath it.
        setClickable(true);
        setFocusable(true);
        setBackgroundColor(ContextCompat.getColor(context, R.color.color_transparent_80));
        // Inflating with this as root attaches the layout's views as children of this
        // RelativeLayout, so the findViewById calls below search that content.
        inflate(context, R.layout.movie_widget_create_scene_choose, this);
        findViewById(R.id.iv_close_chooser).setOnClickListener(this);
        findViewById(R.id.sdv_scene_character).setOnClickListener(this);
        findViewById(R.id.sdv_scene_dialogue).setOnClickListener(this);
        findViewById(R.id.sdv_scene_free).setOnClickListener(this);
        findViewById(R.id.sdv_scene_chat).setOnClickListener(this);
        findViewById(R.id.sdv_scene_video).setOnClickListener(this);
        // Only the container is hidden; the listener on sdv_scene_video stays registered but
        // cannot be tapped while the container is GONE.
        findViewById(R.id.layout_video).setVisibility(Config.getIsMovieEditor() ? VISIBLE : GONE);
    }

    @Override
    public void onClick(View view) {
        // Every branch dismisses whether or not a listener is set; the analytics event and the
        // listener call run only when a listener exists. The type strings do not follow the view
        // ids: sdv_scene_character sends "scene_dialogue" and sdv_scene_dialogue sends
        // "scene_subtitle".
        switch (view.getId()) {
            case R.id.iv_close_chooser:
                dismiss();
                break;
            case R.id.sdv_scene_character:
                if (onChooseSceneTypeListener != null) {
                    AnalyticsUtil.trackEvent("xqb86");
                    onChooseSceneTypeListener.onChooseSceneType("scene_dialogue");
                }
                dismiss();
                break;
            case R.id.sdv_scene_dialogue:
                if (onChooseSceneTypeListener != null) {
                    AnalyticsUtil.trackEvent("xqb92");
                    onChooseSceneTypeListener.onChooseSceneType("scene_subtitle");
                }
                dismiss();
                break;
            case R.id.sdv_scene_free:
                if (onChooseSceneTypeListener != null) {
                    AnalyticsUtil.trackEvent("xqb88");
                    onChooseSceneTypeListener.onChooseSceneType("scene_free");
                }
                dismiss();
                break;
            case R.id.sdv_scene_chat:
                if (onChooseSceneTypeListener != null) {
                    AnalyticsUtil.trackEvent("xqb90");
                    onChooseSceneTypeListener.onChooseSceneType("scene_chat");
                }
                dismiss();
                break;
            // The video option notifies the listener without tracking an analytics event.
            case R.id.sdv_scene_video:
                if (onChooseSceneTypeListener != null) {
                    onChooseSceneTypeListener.onChooseSceneType("scene_video");
                }
                dismiss();
                break;
        }
    }

    public void setOnChooseSceneTypeListener(OnChooseSceneTypeListener onChooseSceneTypeListener) {
        this.onChooseSceneTypeListener = onChooseSceneTypeListener;
    }

    /**
     * Slides in from the bottom edge. Before the first layout getHeight() is 0, so the offset
     * falls back to 320 dp. A call while already visible and not being dismissed does nothing.
     */
    public void show() {
        // Clearing dismissAnimation before restarting makes the interrupted slide-out fail its
        // identity check in onAnimationEnd, so the view is not set to GONE after it has been shown
        // again.
        if (getVisibility() != VISIBLE || dismissAnimation != null) {
            dismissAnimation = null;
            setVisibility(VISIBLE);
            TranslateAnimation animation = new TranslateAnimation(
                    0f, 0f, getHeight() > 0 ? getHeight() : DisplayUtils.dp2px(320), 0f);
            animation.setDuration(500);
            startAnimation(animation);
        }
    }

    public void dismiss() {
        // A second call while a slide-out runs starts a fresh one from offset 0 and replaces
        // dismissAnimation, so only the latest one hides the view.
        if (getVisibility() == VISIBLE) {
            TranslateAnimation animation = new TranslateAnimation(
                    0f, 0f, 0, getHeight() > 0 ? getHeight() : DisplayUtils.dp2px(320));
            animation.setDuration(500);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Only the animation still recorded as current hides the view; one replaced by
                    // show() or by a later dismiss() ends without effect.
                    if (dismissAnimation == animation) {
                        dismissAnimation = null;
                        setVisibility(GONE);
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            dismissAnimation = animation;
            startAnimation(animation);
        }
    }

    /**
     * Receives one of "scene_dialogue", "scene_subtitle", "scene_free", "scene_chat" or
     * "scene_video", called from the click handler before the panel starts dismissing.
     */
    public interface OnChooseSceneTypeListener {
        void onChooseSceneType(String type);
    }
}
