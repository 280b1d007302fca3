/*
 * Builds an onboarding overlay over an anchor view. Steps are registered as view ids or fixed
 * rects, and they must be added before show(), because view ids are turned into rects only when
 * the overlay attaches. show() waits until the anchor and every targeted visible view are laid
 * out, then adds a MaskView to the anchor. MaskView.build lets each current step's shape paint an
 * eraser bitmap, which is punched out of the mask colour, and it inflates the step's tip at the
 * margins its OnPosCallback computes. In next mode, position selects one non-skip step at a time,
 * and a tap advances it until remove() detaches the mask.
 */
package com.evneren.gugu.modules.highlight;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.evneren.gugu.R;
import com.evneren.gugu.modules.highlight.interfaces.HighLightInterface;
import com.evneren.gugu.modules.highlight.util.ViewUtils;
import com.evneren.gugu.modules.highlight.view.BaseTipHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 新手引导高亮：在 anchor 上盖一层半透明遮罩，按各高亮区域挖空，并在旁边放提示布局。
 * With enableNextExceptSkip the steps show one at a time (the skip steps stay on every step).
 */
public class HighLight implements HighLightInterface {
    /** Layout codes for addSpHighLight: the skip bar and the image tip. */
    public static final int LAYOUT_SKIP = -98;
    public static final int LAYOUT_IMAGE_TIP = -97;

    /**
     * Called from MaskView.build with the gaps between the rect's right and bottom edges and the
     * anchor's. A nonzero right or bottom margin written here also moves the tip's gravity to that
     * side.
     */
    public interface OnPosCallback {
        void getPos(float rightMargin, float bottomMargin, RectF rectF, MarginInfo marginInfo);
    }

    /**
     * Paints into the eraser bitmap; whatever it draws becomes a hole in the mask. It may also
     * adjust viewPosInfo.rectF, but build restores the rect afterwards.
     */
    public interface LightShape {
        void shape(Bitmap bitmap, ViewPosInfo viewPosInfo);
    }

    /**
     * Margins of the tip inside the mask. A new instance is made for each step on every build.
     */
    public static class MarginInfo {
        public float topMargin;
        public float leftMargin;
        public float rightMargin;
        public float bottomMargin;
    }

    /**
     * One step: a view id (-1 when the rect was given directly), its rect in anchor coordinates,
     * and how to shape it and place its tip.
     */
    public static class ViewPosInfo {
        public int viewId = -1;
        public int layoutId;
        public RectF rectF;
        public MarginInfo marginInfo;
        public OnPosCallback onPosCallback;
        public LightShape lightShape;
        public BaseTipHelper tipHelper;
        public boolean isSkip;
    }

    private Context mContext;
    private View mAnchor;
    /**
     * List order is step order; position indexes into it.
     */
    private List<ViewPosInfo> mViewRects = new ArrayList<>();
    private boolean autoRemove = true;
    private boolean next;
    /**
     * In next mode, the index of the step currently shown; it is reset to the first non-skip step
     * on attach.
     */
    private int position;
    /**
     * ARGB colour: alpha 0xCC over black.
     */
    private int maskColor = 0xCC000000;
    private String highLightKey;
    private RectF highLineRectF = new RectF();
    private MaskView mMaskView;
    /**
     * Set before the overlay attaches, so a second show() while waiting for layout is ignored. It
     * is cleared only by remove().
     */
    private boolean showing;
    private OnShowCallback mOnShowCallback;
    private OnRemoveCallback mOnRemoveCallback;
    private OnTouchCallback mOnTouchCallback;

    /**
     * For an Activity, the default anchor is its content frame. With other contexts, anchor() must
     * be set before show(), or show() returns without effect.
     */
    public HighLight(Context context) {
        mContext = context;
        if (context instanceof Activity) {
            mAnchor = ((Activity) context).findViewById(android.R.id.content);
        }
    }

    public HighLight anchor(View anchor) {
        mAnchor = anchor;
        return this;
    }

    public HighLight autoRemove(boolean autoRemove) {
        this.autoRemove = autoRemove;
        return this;
    }

    public HighLight enableNextExceptSkip() {
        next = true;
        return this;
    }

    public HighLight setOnTouchCallback(OnTouchCallback onTouchCallback) {
        mOnTouchCallback = onTouchCallback;
        return this;
    }

    public HighLight setOnShowCallback(OnShowCallback onShowCallback) {
        mOnShowCallback = onShowCallback;
        return this;
    }

    public HighLight setOnRemoveCallback(OnRemoveCallback onRemoveCallback) {
        mOnRemoveCallback = onRemoveCallback;
        return this;
    }

    public HighLight setHighLightKey(String highLightKey) {
        this.highLightKey = highLightKey;
        return this;
    }

    public String getHighLightKey() {
        return highLightKey;
    }

    /** Bounds of the last drawn highlight, filled in by the shapes that were given this HighLight. */
    public RectF getHighLineRectF() {
        return highLineRectF;
    }

    /** Highlights the view with viewId inside the anchor; the rect is measured when shown. */
    public HighLight addHighLight(int viewId, int decorLayoutId, OnPosCallback onPosCallback, LightShape lightShape, BaseTipHelper tipHelper) {
        ViewPosInfo info = newInfo(decorLayoutId, onPosCallback, lightShape, tipHelper);
        info.viewId = viewId;
        mViewRects.add(info);
        return this;
    }

    /** Highlights a rect given in the anchor's coordinates. isSkip keeps the step on screen through nextExceptSkip. */
    public HighLight addSpHighLight(RectF rectF, int decorLayoutId, OnPosCallback onPosCallback, LightShape lightShape, BaseTipHelper tipHelper, boolean isSkip) {
        ViewPosInfo info = newInfo(decorLayoutId, onPosCallback, lightShape, tipHelper);
        // A copy, so shapes that adjust the rect never change the caller's RectF.
        info.rectF = new RectF(rectF);
        info.isSkip = isSkip;
        mViewRects.add(info);
        return this;
    }

    private ViewPosInfo newInfo(int decorLayoutId, OnPosCallback onPosCallback, LightShape lightShape, BaseTipHelper tipHelper) {
        ViewPosInfo info = new ViewPosInfo();
        // The two codes map to built-in layouts, and any other value is used as a layout id. A
        // layoutId of zero or less inflates no tip.
        info.layoutId = decorLayoutId == LAYOUT_SKIP ? R.layout.tip_skip
                : decorLayoutId == LAYOUT_IMAGE_TIP ? R.layout.view_tip_image_layout : decorLayoutId;
        info.onPosCallback = onPosCallback;
        info.lightShape = lightShape;
        info.tipHelper = tipHelper;
        return info;
    }

    @Override
    public void show() {
        // The mask is added as a child of the anchor, so the anchor must be a ViewGroup.
        if (showing || !(mAnchor instanceof ViewGroup)) {
            return;
        }
        showing = true;
        if (laidOut()) {
            attach();
        } else {
            // A view to light may still be hidden or waiting for its layout (a footer that a later answer shows):
            // the guide attaches after the layout that gives each its place.
            mAnchor.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // If remove() runs before layout is ready, showing becomes false. The listener
                    // then removes itself without attaching.
                    if (!showing || laidOut()) {
                        mAnchor.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        if (showing) {
                            attach();
                        }
                    }
                }
            });
        }
    }

    private boolean laidOut() {
        // A zero width or a pending layout means positions are not final yet.
        if (mAnchor.getWidth() == 0 || mAnchor.isLayoutRequested()) {
            return false;
        }
        for (ViewPosInfo info : mViewRects) {
            View view = info.viewId != -1 ? mAnchor.findViewById(info.viewId) : null;
            // A view id that is not found does not block; attach then gets an empty rect for it
            // from ViewUtils.
            if (view != null && !view.isShown()) {
                return false;
            }
        }
        return true;
    }

    private void attach() {
        for (ViewPosInfo info : mViewRects) {
            if (info.viewId != -1) {
                // Measured once here; later moves of the view are not followed.
                Rect rect = ViewUtils.getLocationInView(mAnchor, mAnchor.findViewById(info.viewId));
                info.rectF = new RectF(rect);
            }
        }
        position = 0;
        // If every step is a skip step, position ends at the list size and only the skip steps are
        // drawn.
        if (next) {
            skipToStep();
        }
        mMaskView = new MaskView(mContext);
        ((ViewGroup) mAnchor).addView(mMaskView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Runs after addView, and sizes the eraser from the anchor, not from the mask.
        mMaskView.build();
        if (mOnShowCallback != null) {
            mOnShowCallback.onShow();
        }
    }

    /** Moves position onto the next step that is not a skip step (or past the end). */
    private void skipToStep() {
        while (position < mViewRects.size() && mViewRects.get(position).isSkip) {
            position++;
        }
    }

    /** Shows the following step, keeping the skip steps; after the last step removes the guide. */
    public void nextExceptSkip() {
        if (!showing || mMaskView == null) {
            return;
        }
        // Example with steps [skip, A, skip, B]: attach sets position to 1 (A). The next call
        // moves to 2, and skipToStep carries it on to 3 (B). One more call reaches 4, which is at
        // least the size, so the guide is removed.
        position++;
        skipToStep();
        if (position >= mViewRects.size()) {
            remove();
        } else {
            mMaskView.build();
        }
    }

    @Override
    public void remove() {
        if (!showing) {
            return;
        }
        showing = false;
        // The parent check tolerates a mask that was already detached elsewhere.
        if (mMaskView != null && mMaskView.getParent() != null) {
            ((ViewGroup) mMaskView.getParent()).removeView(mMaskView);
        }
        mMaskView = null;
        if (mOnRemoveCallback != null) {
            mOnRemoveCallback.onRemove();
        }
    }

    /**
     * Without next mode, every step is drawn at once. With it, for [skip, A, B] at position 2, the
     * result is [skip, B].
     */
    private List<ViewPosInfo> currentInfos() {
        if (!next) {
            return mViewRects;
        }
        List<ViewPosInfo> list = new ArrayList<>();
        for (int i = 0; i < mViewRects.size(); i++) {
            if (mViewRects.get(i).isSkip || i == position) {
                list.add(mViewRects.get(i));
            }
        }
        return list;
    }

    /** The overlay: draws the mask with the shapes cut out and holds the tip views. */
    private class MaskView extends FrameLayout {
        /**
         * Recreated on each build at the anchor's size; null when the anchor has no size.
         */
        private Bitmap mEraser;
        private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        MaskView(Context context) {
            super(context);
            setWillNotDraw(false);
            // DST_OUT removes the mask's alpha wherever the eraser has alpha, which cuts the
            // holes.
            mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        }

        void build() {
            // Drops the previous step's tips before adding the current ones.
            removeAllViews();
            int width = mAnchor.getWidth();
            int height = mAnchor.getHeight();
            mEraser = width > 0 && height > 0 ? Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888) : null;
            for (ViewPosInfo info : currentInfos()) {
                // Copy taken before the shape adjusts info.rectF. Putting it back at 321 keeps
                // repeated builds, one per nextExceptSkip, from adding the shape offsets twice.
                // The position callback sees the unadjusted rect.
                RectF rectF = new RectF(info.rectF);
                if (info.lightShape != null && mEraser != null) {
                    info.lightShape.shape(mEraser, info);
                }
                info.marginInfo = new MarginInfo();
                if (info.onPosCallback != null) {
                    // Example: with an anchor 1080 wide and a rect whose right edge is at 900, the
                    // first argument is 180.
                    info.onPosCallback.getPos(width - rectF.right, height - rectF.bottom, rectF, info.marginInfo);
                }
                info.rectF = rectF;
                if (info.layoutId > 0) {
                    View tip = LayoutInflater.from(getContext()).inflate(info.layoutId, this, false);
                    FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(tip.getLayoutParams());
                    MarginInfo m = info.marginInfo;
                    lp.leftMargin = (int) m.leftMargin;
                    lp.topMargin = (int) m.topMargin;
                    lp.rightMargin = (int) m.rightMargin;
                    lp.bottomMargin = (int) m.bottomMargin;
                    // With both right and bottom margins zero, the tip sits top-left. A left-side
                    // callback that sets rightMargin = 180 + width + offset puts it against the
                    // right edge instead.
                    lp.gravity = (m.rightMargin != 0 ? Gravity.RIGHT : Gravity.LEFT)
                            | (m.bottomMargin != 0 ? Gravity.BOTTOM : Gravity.TOP);
                    addView(tip, lp);
                    if (info.tipHelper != null) {
                        info.tipHelper.initView(tip, HighLight.this);
                    }
                }
            }
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // An offscreen layer keeps DST_OUT confined to the mask. Without it, the erase would
            // also clear the content drawn beneath.
            int layer = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
            canvas.drawColor(maskColor);
            if (mEraser != null) {
                canvas.drawBitmap(mEraser, 0, 0, mPaint);
            }
            canvas.restoreToCount(layer);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // A touch callback replaces the built-in handling entirely, so no automatic advance or
            // remove happens.
            if (mOnTouchCallback != null) {
                return mOnTouchCallback.onTouch(event);
            }
            if (event.getAction() == MotionEvent.ACTION_UP) {
                if (next) {
                    nextExceptSkip();
                } else if (autoRemove) {
                    remove();
                }
            }
            // Every touch that reaches the mask is consumed, so views under it receive none.
            return true;
        }
    }
}
