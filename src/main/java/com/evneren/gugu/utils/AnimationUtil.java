/*
 * Plays coin-reward effects. The public entry point, coinsShow, stores the coin count and shows a
 * small "+count" popup beside the given view, which is dismissed after one second. coinsWindowMax
 * shows a larger centered popup and dims the background. It then drops one randomly placed coin
 * image per coin with staggered animations. When the last coin finishes, the box switches to its
 * opened image, the count is shown, and the box scales in. mConins drives both the text and the
 * number of coins. _popupWindow holds the most recently built popup, and that is the one the close
 * button dismisses.
 */
package com.evneren.gugu.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.analytics.UMActionId;
import com.evneren.gugu.analytics.UMAnalyticsManager;

import java.util.Random;

/**
 * 动画类集合
 *
 */
public class AnimationUtil implements View.OnClickListener {
    /**
     * Used to inflate the large popup and to dim and restore the background; views built in code
     * use the application instance instead.
     */
    private Context mContext;
    private Animation alphaAnimation = null;//透明动画
    private Animation scaleAnimation = null;//缩放动画
    private Animation translateAnimation = null;//位移动画
    private Animation rotateAnimation = null;//旋转动画
    private AnimationDrawable animationDrawable = null;//帧动画
    /**
     * Bound to the looper of the thread that constructs this object, so construction must happen
     * on a thread that has a looper.
     */
    private Handler mHandler = new Handler();
    private RelativeLayout dca_Ll_rl_container;

    private ImageView dca_fl_iv_boxa;//宝箱的前半部分
    private ImageView dca_fl_iv_boxb; //宝箱的后半部分

    private TextView dca_ll_tv_title;
    private TextView dca_ll_tv_coinsvalue;
    /**
     * Overwritten by each popup build, so onClick dismisses whichever popup was created last.
     */
    private PopupWindow _popupWindow;
    private String mCoinsValue;//积分
    /**
     * A negative count makes the array allocations in coinsAnimationFreeFall throw
     * NegativeArraySizeException. A count of zero drops no coins, so no end callback ever opens
     * the box.
     */
    private int mConins;//积分
    private ImageView dca_rl_iv_flashlight;

    public AnimationUtil(Context context) {
        mContext = context;
    }

    /**
     * The count is stored first because onCoinsTextView reads it while the popup is built.
     */
    public void coinsShow(int conins, View viewParent) {
        mConins = conins;
        coinsWindowMini(viewParent);
    }

    public String getmCoinsValue() {
        return mCoinsValue;
    }

    public void setmCoinsValue(String mCoinsValue) {
        this.mCoinsValue = mCoinsValue;
    }

    public int getmConins() {
        return mConins;
    }

    public void setmConins(int mConins) {
        this.mConins = mConins;
    }


    /**
     * 闪光旋转淡出动画
     *
     * @param view 执行动画的view
     */
    public void coinsAnimationFlashlight(View view) {
        // The alpha animation gets no duration of its own; the set's setDuration(1000) is pushed
        // to both children, so the view fades out while turning once about its center.
        alphaAnimation = new AlphaAnimation(1, 0);
        rotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(1000);

        AnimationSet animationSet = new AnimationSet(true);
        animationSet.addAnimation(alphaAnimation);
        animationSet.addAnimation(rotateAnimation);
        animationSet.setDuration(1000);
        view.startAnimation(animationSet);
    }

    /***
     * 宝箱缩放效果
     *
     */
    private void boxScaleAnimation() {

        AnimationSet animationSet = new AnimationSet(true);
        // Scales from 0 to 1 on both axes about the center, so the box grows from a point over one
        // second.
        scaleAnimation = new ScaleAnimation(0, 1, 0, 1, ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
                ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(1000);
        animationSet.addAnimation(scaleAnimation);

        dca_fl_iv_boxb.startAnimation(animationSet);
    }

    private void coinsWindowMini(View viewParent) {

        TextView _tvCoinsvalue = new TextView(ContextUtils.getInstance());
        _tvCoinsvalue.setTextColor(ContextUtils.getInstance().getResources().getColor(R.color.commmon_coins));
        _tvCoinsvalue.setGravity(Gravity.CENTER);
        Drawable drawable_like = ContextUtils.getInstance().getResources().getDrawable(R.drawable.coins_mini);
        // setCompoundDrawables draws with the drawable's current bounds, so they are set to its
        // minimum size first; without this the icon would not appear.
        drawable_like.setBounds(0, 0, drawable_like.getMinimumWidth(), drawable_like.getMinimumHeight());
        _tvCoinsvalue.setCompoundDrawables(drawable_like, null, null, null);
        _popupWindow = new PopupWindow(_tvCoinsvalue, LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT, false);
        // The x offset is half the anchor's width: for a 200 px wide anchor, the popup starts 100
        // px in, just below the anchor.
        _popupWindow.showAsDropDown(viewParent, viewParent.getWidth() / 2, 0);
        // The style is set after showing, and update() is what applies it to the popup already on
        // screen.
        _popupWindow.setAnimationStyle(R.style.CoinsAnimationMini);
        _popupWindow.update();
        onCoinsTextView(null, _tvCoinsvalue);
        // A final local copy makes the delayed task dismiss this popup even if _popupWindow is
        // replaced within that second.
        final PopupWindow miniPopup = _popupWindow;
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                miniPopup.dismiss();
            }
        }, 1000);

    }

    /**
     * Only coinsvalue is written, and title is ignored; a count of 5 gives "+5".
     */
    public void onCoinsTextView(TextView title, TextView coinsvalue) {
        coinsvalue.setText("+" + mConins);

    }

    private void coinsWindowMax() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_coins_anim, null);
        ProgressBar dca_ll_pbSigninCount = (ProgressBar) view.findViewById(R.id.dca_ll_pbSigninCount);
        RelativeLayout dca_ll_rlSignin = (RelativeLayout) view.findViewById(R.id.dca_ll_rlSignin);
        view.findViewById(R.id.dca_fl_iv_close).setOnClickListener(this);
        dca_ll_rlSignin.setVisibility(View.GONE);
        dca_ll_pbSigninCount.setVisibility(View.GONE);

        _popupWindow = new PopupWindow(view, LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT, false);

        _popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
        // The background is dimmed here and restored only by the close button in onClick.
        DialogUtil.setbackgroundDark(mContext);//背景变暗
        _popupWindow.update();
        dca_Ll_rl_container = (RelativeLayout) view.findViewById(R.id.dca_Ll_rl_container);
        dca_fl_iv_boxa = (ImageView) view.findViewById(R.id.dca_fl_iv_boxa);
        dca_fl_iv_boxb = (ImageView) view.findViewById(R.id.dca_fl_iv_boxb);

        dca_ll_tv_title = (TextView) view.findViewById(R.id.dca_ll_tv_title);
        dca_ll_tv_coinsvalue = (TextView) view.findViewById(R.id.dca_ll_tv_coinsvalue);
        dca_rl_iv_flashlight = (ImageView) view.findViewById(R.id.dca_rl_iv_flashlight);

        // This must run after the lookups above, because the coin step uses the container, box and
        // flashlight views.
        coinsAnimationFreeFall();
    }

    private void coinsAnimationFreeFall() {
        ImageView[] imageViews = new ImageView[mConins];
        LayoutParams lp;
        // Drawables are picked with nextInt(8), so the array must hold at least eight entries. It
        // is recycled once all coins have their drawables.
        TypedArray array_imageView_my = ContextUtils.getInstance().getResources()
                .obtainTypedArray(R.array.mta_ivmytasks2);
        TranslateAnimation[] arrayTranslateAnimation = new TranslateAnimation[mConins];
        for (int i = 0; i < mConins; i++) {
            ImageView imageView = new ImageView(ContextUtils.getInstance());
            lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            Random random = new Random();
            // Random margins place each coin 0–499 px from the left and 0–199 px from the top of
            // the container.
            lp.setMargins(random.nextInt(500), random.nextInt(200), 0, 0);
            imageView.setLayoutParams(lp);
            imageView.setImageDrawable(array_imageView_my.getDrawable(random.nextInt(8)));
            dca_Ll_rl_container.addView(imageView);
            // Each coin stays hidden until its own animation starts.
            imageView.setVisibility(View.GONE);
            imageViews[i] = imageView;
            // 重力效果
            TranslateAnimation moveAnimation = new TranslateAnimation(0.1f, 100,
                    0.1f, 500);
            // The coin moves in absolute pixels, from about (0.1, 0.1) to (100, 500) relative to
            // its position.
            moveAnimation.setDuration(300);//行完一次动画的时间
            // A repeat count of 2 gives three passes, about 900 ms per coin.
            moveAnimation.setRepeatCount(2);// 重复次数
            moveAnimation.setRepeatMode(Animation.INFINITE);
            // setAnimation only attaches the animation; it runs once it has a start time, which
            // startNow gives it below.
            imageView.setAnimation(moveAnimation);
            arrayTranslateAnimation[i] = moveAnimation;
        }
        array_imageView_my.recycle();
        for (int i = 0; i < mConins; i++) {
            final ImageView iv = imageViews[i];
            // The tag stores the coin's index so the end callback can recognise the last coin.
            iv.setTag(i);
            // Starts are 5 ms apart per coin: coin 10 starts 50 ms after coin 0.
            arrayTranslateAnimation[i].setStartOffset(i * 5);//每个动画依次错开启动
            arrayTranslateAnimation[i].startNow();
            arrayTranslateAnimation[i].setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                    iv.setVisibility(View.VISIBLE);
                    // Every coin start restarts the flash animation on the same view.
                    coinsAnimationFlashlight(dca_rl_iv_flashlight);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    iv.setVisibility(View.GONE);
                    // The last coin has the largest offset and the same duration as the others, so
                    // it ends last and triggers the reveal exactly once.
                    if ((int) (iv.getTag()) == mConins - 1) {
                        dca_fl_iv_boxa.setVisibility(View.GONE);
                        dca_fl_iv_boxb.setImageResource(R.drawable.coins_after);
                        onCoinsTextView(dca_ll_tv_title, dca_ll_tv_coinsvalue);
                        boxScaleAnimation();
                        dca_rl_iv_flashlight.setVisibility(View.GONE);

                    }

                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dca_fl_iv_close:
                // The analytics event is recorded before the popup closes.
                UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A75);
                _popupWindow.dismiss();
                DialogUtil.setbackgroundNormal(mContext);
                break;

            default:
                break;
        }

    }

}
