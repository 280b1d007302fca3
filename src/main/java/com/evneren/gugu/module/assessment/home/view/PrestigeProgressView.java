/*
 * Draws a rounded progress track with an avatar marker at the current value and a value bubble
 * beneath the marker. The outer view stacks an inner ProgressView of fixed 25dp height above a
 * TextView bubble. onMeasure narrows the track so the bubble can center under either end without
 * clipping, and onLayout insets the track and places the bubble from the track's getCurrentOffset.
 * setPrestigeValue updates the bubble text and the clamped value and requests layout, so marker
 * and bubble move together. The clamp uses the max in force when the value is set, so set the max
 * first.
 */
package com.evneren.gugu.module.assessment.home.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.TPUtil;

public class PrestigeProgressView extends FrameLayout {

    private ProgressView progressView;
    private TextView prestigeValueView;

    public PrestigeProgressView(@NonNull Context context) {
        this(context, null);
    }

    public PrestigeProgressView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PrestigeProgressView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        progressView = new ProgressView(context);
        // The width given here is replaced in onMeasure. Only the 25dp height is kept.
        addView(progressView, new LayoutParams(LayoutParams.MATCH_PARENT, dp2px(25)));

        prestigeValueView = createPrestigeValueView(context);
        addView(prestigeValueView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        // In the layout editor, sample numbers are filled in so the preview shows an empty track.
        if (isInEditMode()) {
            setPrestigeValue(0);
            setPrestigeMaxValue(400);
        }
    }

    private TextView createPrestigeValueView(@NonNull Context context) {
        TextView textView = new TextView(context);
        textView.setBackgroundResource(R.drawable.fubiao);
        textView.setTextSize(12);
        textView.setTextColor(ContextCompat.getColor(context, R.color.white_color));
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setIncludeFontPadding(false);
        textView.setCompoundDrawablePadding(dp2px(2));
        textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_swz_28, 0, 0, 0);
        return textView;
    }

    public void setPrestigeValue(int value) {
        prestigeValueView.setText(String.valueOf(value));
        progressView.setCurrentValue(value);
    }

    /**
     * The new max only affects how later setPrestigeValue calls clamp and how the offset is
     * computed. It does not re-clamp the stored value or request layout itself.
     */
    public void setPrestigeMaxValue(int value) {
        progressView.setMaxValue(value);
    }

    /**
     * mAvatarImage exists only outside edit mode, so this is meant for runtime use.
     */
    public void setUserIcon(String imgUrl) {
        progressView.setUserIcon(imgUrl);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int w = getMeasuredWidth();
        // The track loses diff = bubbleWidth/2 − trackHeight/2 on each side. For example, with an
        // outer width of 300, a bubble of 60 and a track height of 24, diff = 30 − 12 = 18 and the
        // track becomes 300 − 36 = 264 wide.
        int changeW = progressView.getMeasuredWidth() - (((prestigeValueView.getMeasuredWidth() / 2) - (progressView.getMeasuredHeight() / 2)) * 2);
        int wSpec = MeasureSpec.makeMeasureSpec(changeW, MeasureSpec.EXACTLY);
        progressView.measure(wSpec, MeasureSpec.makeMeasureSpec(progressView.getMeasuredHeight(), MeasureSpec.EXACTLY));
        // The width stays as super measured it. The height is the track, plus the bubble, plus the
        // same 2dp gap used in onLayout.
        setMeasuredDimension(w, progressView.getMeasuredHeight() + prestigeValueView.getMeasuredHeight() + dp2px(2));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // The same inset as onMeasure moves the track right by diff, which centers the narrowed
        // track inside this view.
        int diffW = (prestigeValueView.getMeasuredWidth() / 2) - (progressView.getMeasuredHeight() / 2);
        progressView.layout(diffW, 0, diffW + progressView.getMeasuredWidth(), progressView.getMeasuredHeight());

        final int vW = prestigeValueView.getMeasuredWidth();
        final int vH = prestigeValueView.getMeasuredHeight();
        // getCurrentOffset is the marker center in track coordinates, so adding diff converts it
        // to this view's coordinates. The result is then clamped to [0, width − bubbleWidth]. For
        // example, offset 132, bubble 60 and diff 18 give 132 − 30 + 18 = 120.
        int vL = Math.max(0, progressView.getCurrentOffset() - (vW / 2) + diffW);
        vL = Math.min(vL, getMeasuredWidth() - vW);
        int vT = progressView.getMeasuredHeight() + dp2px(2);
        prestigeValueView.layout(vL, vT, vL + vW, vT + vH);
    }

    /**
     * The cast truncates. For example, 1.5dp at density 3 is 4.5, which becomes 4px.
     */
    private int dp2px(float dpValue) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, getResources().getDisplayMetrics());
    }

    /**
     * This is an inner class because it calls the outer dp2px.
     */
    private class ProgressView extends FrameLayout {

        private SimpleDraweeView mAvatarImage;

        private RectF rect = new RectF();
        private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        private int currentValue;
        private int maxValue;

        ProgressView(@NonNull Context context) {
            super(context);
            // The 23dp avatar fits inside the 25dp track, leaving 1dp above and below when it is
            // centered vertically.
            LayoutParams avatarLayoutParams = new LayoutParams(dp2px(23), dp2px(23));
            // The editor preview uses a plain ImageView instead of the Fresco view. mAvatarImage
            // stays null in that case.
            if (isInEditMode()) {
                ImageView avatar = new ImageView(context);
                avatar.setLayoutParams(avatarLayoutParams);
                avatar.setImageResource(R.drawable.yhzy_tx);
                addView(avatar);
            } else {
                mAvatarImage = new SimpleDraweeView(context);
                mAvatarImage.setLayoutParams(avatarLayoutParams);
                RoundingParams roundingParams = new RoundingParams();
                roundingParams.setRoundAsCircle(true);
                roundingParams.setBorderColor(Color.parseColor("#ffffff"));
                roundingParams.setBorderWidth(dp2px(1.5f));
                mAvatarImage.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP);
                mAvatarImage.getHierarchy().setRoundingParams(roundingParams);
                mAvatarImage.getHierarchy().setPlaceholderImage(R.drawable.yhzy_tx);
                addView(mAvatarImage);
            }

            paint.setStyle(Paint.Style.FILL);
            // A FrameLayout skips onDraw by default. Without this call, neither the track nor the
            // fill would be painted.
            setWillNotDraw(false);
        }

        int getCurrentOffset() {
            // The x position is current/max × width, capped at width − height/2 − 1dp. For
            // example, with width 264, height 24, density 3 and a full value, the result is
            // min(264, 264 − 12 − 3) = 249. With max 0, the value is clamped to 0, so 0f/0f is
            // NaN, Math.min returns NaN, and the int cast gives 0.
            return (int) Math.min(currentValue * 1.0f / (maxValue * 1.0f) * getMeasuredWidth(), getMeasuredWidth() - getMeasuredHeight() / 2 - dp2px(1));
        }

        void setUserIcon(String imgUrl) {
            // TPUtil.parseImg receives the URL with size 23 by 23, and the result is handed to
            // Fresco.
            mAvatarImage.setImageURI(TPUtil.parseImg(imgUrl, 23, 23));
        }

        void setMaxValue(int maxValue) {
            this.maxValue = maxValue;
        }

        /**
         * The value is clamped to [0, maxValue]. requestLayout is needed because the offset drives
         * both the avatar position here and the bubble position in the outer onLayout.
         */
        void setCurrentValue(int currentValue) {
            if (currentValue < 0) {
                this.currentValue = 0;
            } else if (currentValue > maxValue) {
                this.currentValue = maxValue;
            } else {
                this.currentValue = currentValue;
            }

            requestLayout();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // A corner radius of half the height turns the white background into a pill.
            int r = getMeasuredHeight() / 2;
            rect.set(0, 0, getMeasuredWidth(), getMeasuredHeight());
            paint.setColor(Color.parseColor("#ffffff"));
            canvas.drawRoundRect(rect, r, r, paint);

            // The avatar is the only child ever added, so this check just confirms the avatar
            // exists before using its width.
            if (getChildCount() == 1) {
                int avatarMeasureW = getChildAt(0).getMeasuredWidth();
                // The fill reaches past the marker center by half the avatar plus 1dp, which is
                // the avatar's right edge plus a margin. It is at least one avatar wide, so at
                // value 0 with avatar 69 and density 3, 0 + 34 + 3 = 37 becomes 69.
                int offset = getCurrentOffset() + (avatarMeasureW / 2) + dp2px(1);
                offset = Math.max(offset, avatarMeasureW);
                rect.set(0, 0, offset, getMeasuredHeight());
                paint.setColor(Color.parseColor("#fcc641"));
                canvas.drawRoundRect(rect, r, r, paint);
            }

            super.onDraw(canvas);
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            // This replaces FrameLayout's own placement. The avatar is centered on the offset,
            // kept from going past the left edge, and centered vertically.
            if (getChildCount() == 1) {
                View avatar = getChildAt(0);
                int avatarW = avatar.getMeasuredWidth();
                int avatarH = avatar.getMeasuredHeight();

                int l = Math.max(0, getCurrentOffset() - avatarW / 2);
                int t = (getMeasuredHeight() - avatarH) / 2;
                avatar.layout(l, t, l + avatarW, t + avatarH);
            }
        }
    }

}
