/*
 * Shows one scrollable placeholder that switches between loading, failure, empty, retry and
 * custom-image states, using an inflated layout with an image, a message text and a retry text.
 * Every setComicLoading overload ends in the five-argument version. That version records the state
 * in currentState, then sets the image, the texts, their visibility and whether the image takes
 * clicks. onClick reads currentState to decide which of the three listeners a tap reaches.
 * setComicLoadingFail is a separate path into the retry state that styles the retry text from
 * caller values.
 */
package com.evneren.gugu.common.widget.home;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.NestedScrollView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.interfaces.OnLoadingAgainListener;
import com.evneren.gugu.common.interfaces.OnLoadingJumpListener;
import com.evneren.lib.core.app.DisplayUtils;
import com.evneren.lib.core.app.ResourcesUtils;

public class ComicLoadingWidget extends NestedScrollView implements View.OnClickListener {

    /**
     * State codes passed to setComicLoading and compared in onClick; currentState starts at 0,
     * which is COMIC_LOADING.
     */
    public static final int COMIC_LOADING              = 0;
    public static final int COMIC_LOADING_FAIL         = 1;
    public static final int COMIC_LOADING_EMPTY        = 2;
    public static final int COMIC_LOADING_OTHER        = 3;
    public static final int COMIC_LOADING_FAIL_RELOAD  = 4;
    /**
     * Shows the given image; tapping it calls the jump listener.
     */
    public static final int COMIC_LOADING_JUMP         = 5;
    /**
     * No switch case handles 99. Passing it records the state and applies the message text color
     * and background, but leaves images and visibility as they were.
     */
    public static final int COMIC_LOADING_COMPLETE     = 99;

    private TextView                    tvLoading;
    private TextView                    tvLoadingAgain;
    private ImageView                   ivLoading;
    /**
     * Reached from image taps in the empty and other states and from retry-text taps; onClick
     * decides whether it is called through onLoadingAgain or onClick.
     */
    View.OnClickListener onLoadingAgainClickListener;
    OnLoadingJumpListener onLoadingJumpListener;
    /**
     * Called only when its status equals currentState at tap time.
     */
    OnClickMsgListener onClickMsgListener;

    private           int                       currentState;

    public ComicLoadingWidget(Context context) {
        super(context);
        init();
    }

    public ComicLoadingWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ComicLoadingWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * The default grey is applied only when the super constructor left no background, so a
     * background given in layout attributes is kept. The child lookups below must run before any
     * setComicLoading call, since every state dereferences these views.
     */
    private void init() {
        if (getBackground() == null) {
            setBgViewColor(R.color.color_f2f2f2);
        }
        // NestedScrollView accepts a single direct child, so the inflated layout must have one
        // root.
        LayoutInflater.from(getContext()).inflate(R.layout.view_create_loading_widget, this);
        ivLoading = (ImageView) findViewById(R.id.iv_loading);
        tvLoadingAgain = (TextView) findViewById(R.id.tv_loading_again);
        tvLoading = (TextView) findViewById(R.id.tv_loading);
        // The image gets its click listener per state in setComicLoading rather than here.
        tvLoading.setOnClickListener(this);
        tvLoadingAgain.setOnClickListener(this);

        // Stretches the content to the viewport height even when it is shorter, so the placeholder
        // fills the visible area.
        setFillViewport(true);
    }

    /**
     * Branches are tried in order. A message tap goes to onClickMsgListener only if its status
     * matches currentState; otherwise it is dropped. An image tap in the jump state goes to the
     * jump listener. Any other image or retry tap goes to the retry listener. For example, with
     * currentState 2 (empty) and a message listener built with status 2, tapping the message calls
     * onClickMsg(2, v), while tapping the image calls the retry listener.
     */
    @Override
    public void onClick(View v) {
        if (v == tvLoading && onClickMsgListener != null && onClickMsgListener.status == currentState) {
            onClickMsgListener.onClickMsg(currentState,v);
        }else if(v == ivLoading && currentState == COMIC_LOADING_JUMP){
            if (onLoadingJumpListener != null) {
                onLoadingJumpListener.onLoadingJump(v);
            }
        }else if((v == ivLoading || v == tvLoadingAgain) && onLoadingAgainClickListener != null){
            // A retry listener is told through onLoadingAgain even when it also handles clicks.
            if (onLoadingAgainClickListener instanceof OnLoadingAgainListener) {
                ((OnLoadingAgainListener) onLoadingAgainClickListener).onLoadingAgain(v);
            } else {
                onLoadingAgainClickListener.onClick(v);
            }
        }
    }

    /**
     * Takes an {@link OnLoadingAgainListener} or a plain click listener.
     */
    public void setOnLoadingAgainClickListener(View.OnClickListener onLoadingAgainClickListener) {
        this.onLoadingAgainClickListener = onLoadingAgainClickListener;
    }

    public void setOnLoadingJumpListener(OnLoadingJumpListener onLoadingJumpListener) {
        this.onLoadingJumpListener = onLoadingJumpListener;
    }

    public void setOnClickMsgListener(OnClickMsgListener onClickMsgListener) {
        this.onClickMsgListener = onClickMsgListener;
    }

    /**
     * Zero means no color and leaves the current background. Any other value must be a color
     * resource id, not a color value.
     */
    public void setBgViewColor(@ColorRes int color) {
        if (color != 0) {
            setBackgroundColor(ContextCompat.getColor(getContext(), color));
        }
    }

    /**
     * A zero message id becomes a null message, which each state treats as empty; any other id is
     * resolved to its string first.
     */
    public void setComicLoading(int loadingState, int loadingImgId, int errorMessageId) {
        if(errorMessageId == 0){
            setComicLoading(loadingState,loadingImgId,null);
        }else {
            setComicLoading(loadingState,loadingImgId,ResourcesUtils.getString(errorMessageId));
        }
    }

    public void setComicLoading(int loadingState, int loadingImgId,
                                @Nullable CharSequence errorMessage){
        // Passing 0 for both button values gives the message text the default grey color and
        // removes its background.
        setComicLoading(loadingState,loadingImgId,errorMessage,0,0);
    }

    /**
     * 根据加载状态切换图片、提示文字和重新加载按钮
     *
     * @param loadingState 加载状态
     */
    public void setComicLoading(int loadingState, @DrawableRes int loadingImgId,
                                @Nullable CharSequence errorMessage, @ColorRes int btnColorId, @DrawableRes int btnBgId) {
        // Stored before the views change, so a tap arriving later is routed by the new state.
        currentState = loadingState;
        if (btnColorId != 0) {
            tvLoading.setTextColor(ResourcesUtils.getColorStateList(btnColorId));
        }else {
            tvLoading.setTextColor(ResourcesUtils.getColor(R.color.color_999999));
        }
        // Applied in every state; a zero id clears the message background.
        tvLoading.setBackgroundResource(btnBgId);
        switch (loadingState) {
            case COMIC_LOADING:
                ivLoading.setImageResource(R.drawable.global_loading_animation);
                tvLoading.setVisibility(View.VISIBLE);
                // The animation runs only if the resource resolves to an AnimationDrawable; any
                // other drawable is shown static.
                Drawable drawable = ivLoading.getDrawable();
                if(drawable instanceof AnimationDrawable){
                    ((AnimationDrawable) drawable).start();
                }
                tvLoadingAgain.setVisibility(View.GONE);
                // An empty message falls back to the loading string.
                if (TextUtils.isEmpty(errorMessage)) {
                    tvLoading.setText(R.string.loading);
                }else {
                    tvLoading.setText(errorMessage);
                }
                // Clearing the listener makes taps on the spinner do nothing in this state.
                ivLoading.setOnClickListener(null);
                break;
            /**
             * 加载失败 刷新
             */
            case COMIC_LOADING_FAIL:
                // Zero selects the default failure image. The message text is hidden, so
                // errorMessage has no effect in this state.
                if (loadingImgId != 0) {
                    ivLoading.setImageResource(loadingImgId);
                } else {
                    ivLoading.setImageResource(R.drawable.loading_fail);
                }
                tvLoading.setVisibility(View.GONE);
                tvLoadingAgain.setVisibility(View.VISIBLE);
                ivLoading.setOnClickListener(null);

                break;
            /**
             * 暂无数据
             */
            case COMIC_LOADING_EMPTY:

                // With no custom image, the message is always shown, falling back to the
                // empty-data string. With a custom image, an empty message hides the text instead.
                if (loadingImgId == 0) {
                    if (TextUtils.isEmpty(errorMessage)) {
                        errorMessage = ResourcesUtils.getString(R.string.global_empty);
                    }
                    ivLoading.setImageResource(R.drawable.loading_emtpy);
                    tvLoading.setText(errorMessage);
                    tvLoading.setVisibility(View.VISIBLE);
                } else {
                    ivLoading.setImageResource(loadingImgId);

                    if (TextUtils.isEmpty(errorMessage)){
                        tvLoading.setVisibility(View.GONE);
                    }else {
                        tvLoading.setText(errorMessage);
                        tvLoading.setVisibility(View.VISIBLE);
                    }
                }

                ivLoading.setVisibility(View.VISIBLE);
                // With the listener attached, an image tap here goes to the retry listener,
                // because this is not the jump state.
                ivLoading.setOnClickListener(this);
                tvLoadingAgain.setVisibility(View.GONE);
                break;

            // The two states share this layout and differ only in onClick, where the jump state
            // sends image taps to the jump listener. A zero image id clears the image.
            case COMIC_LOADING_OTHER:
            case COMIC_LOADING_JUMP:
                ivLoading.setImageResource(loadingImgId);
                ivLoading.setVisibility(View.VISIBLE);
                tvLoadingAgain.setVisibility(View.GONE);
                if (TextUtils.isEmpty(errorMessage)) {
                    tvLoading.setVisibility(View.GONE);
                } else {
                    tvLoading.setText(errorMessage);
                    tvLoading.setVisibility(View.VISIBLE);
                }
                ivLoading.setOnClickListener(this);
                break;

            /**
             * 加载失败 刷新
             */
            case COMIC_LOADING_FAIL_RELOAD:
                // Zero selects the default reload image.
                int loadImageId = loadingImgId;
                if (loadingImgId == 0) {
                    loadImageId = R.drawable.loading_fail_reload;
                }
                ivLoading.setImageResource(loadImageId);

                // The retry text is restyled in place with fixed colors, text and an 80 by 30 dp
                // size. No other case resets these, so they stay after the state changes. The
                // image click listener is also left as the previous state set it.
                tvLoadingAgain.setVisibility(View.VISIBLE);
                tvLoadingAgain.setBackgroundResource(R.drawable.btn_bg_fc6970_corners_3_pre_e25e65);
                tvLoadingAgain.setTextColor(ContextCompat.getColorStateList(getContext(), R.color.btn_color_nor_ffffff_pre_ffccce));
                tvLoadingAgain.setText(R.string.cloud_reload_text);
                tvLoadingAgain.getLayoutParams().width = DisplayUtils.dp2px(80);
                tvLoadingAgain.getLayoutParams().height = DisplayUtils.dp2px(30);
                // The cast requires the retry text's parent in the layout to be a RelativeLayout;
                // the 20 dp top margin is written into the same params object.
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) tvLoadingAgain.getLayoutParams();
                layoutParams.setMargins(0, DisplayUtils.dp2px(20), 0, 0);

                if (TextUtils.isEmpty(errorMessage)){
                    tvLoading.setVisibility(View.GONE);
                }else {
                    tvLoading.setText(errorMessage);
                    tvLoading.setVisibility(View.VISIBLE);
                }
                break;

        }


    }

    /**
     * Enters the retry state like COMIC_LOADING_FAIL_RELOAD, but takes the retry text's color and
     * background from the caller. It does not touch the retry text's size or text, or the message
     * text color. btnColorId is passed straight to getColor, so it must be a valid color resource;
     * a zero btnBgId removes the background.
     */
    public void setComicLoadingFail(@DrawableRes int loadingImgId,@Nullable CharSequence errorMessage,
                                    @ColorRes int btnColorId, @DrawableRes int btnBgId) {
        currentState = COMIC_LOADING_FAIL_RELOAD;
        int loadImageId = loadingImgId;
        if (loadingImgId == 0) {
            loadImageId = R.drawable.loading_fail_reload;
            ivLoading.setImageResource(loadImageId);
        }else {
            ivLoading.setImageResource(loadImageId);
        }

        if (TextUtils.isEmpty(errorMessage)){
            tvLoading.setVisibility(View.GONE);
        }else {
            tvLoading.setText(errorMessage);
            tvLoading.setVisibility(View.VISIBLE);
        }
        tvLoadingAgain.setVisibility(View.VISIBLE);
        tvLoadingAgain.setTextColor(ResourcesUtils.getColor(btnColorId));
        tvLoadingAgain.setBackgroundResource(btnBgId);
    }

    public int getCurrentState() {
        return currentState;
    }

    /**
     * Binds a handler to one state fixed at construction. The widget calls onClickMsg only when
     * its current state equals that status, passing that state and the tapped view.
     */
    public static abstract class OnClickMsgListener{
        int status;

        public OnClickMsgListener(int status) {
            this.status = status;
        }

        public abstract void onClickMsg(int status, View v);
    }

}
