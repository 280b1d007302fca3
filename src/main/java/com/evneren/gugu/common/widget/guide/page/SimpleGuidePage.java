/*
 * A guide page whose overlay view is a RelativeLayout of tip images that subclasses add in
 * onCreateTips. A TipsView collects size, centring, parent-edge alignment, position margins and
 * extra margins. render turns these into fresh RelativeLayout.LayoutParams and adds an ImageView
 * or a Fresco SimpleDraweeView to the layout. HighlightTipsView takes its position margins from a
 * Highlighter's rect, so a tip sits beside or lines up with a highlighted area. tipsLayout is
 * assigned in onCreateView just before onCreateTips, so render can run only from that callback on.
 */
package com.evneren.gugu.common.widget.guide.page;

import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.Px;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.evneren.gugu.common.widget.guide.Guide;
import com.evneren.lib.core.app.DisplayUtils;

public abstract class SimpleGuidePage extends GuidePage {

    /**
     * Exposed for widthAndHeight; WRAP_CONTENT also turns on sizing from the loaded image in
     * render(Uri).
     */
    public static final int MATCH_PARENT = ViewGroup.LayoutParams.MATCH_PARENT;
    public static final int WRAP_CONTENT = ViewGroup.LayoutParams.WRAP_CONTENT;

    /**
     * Shared by every TipsView of this page, since they are inner classes, and replaced on each
     * onCreateView.
     */
    private RelativeLayout tipsLayout;

    protected SimpleGuidePage(View authorView) {
        super(authorView);
    }

    /**
     * 在该回调里创建提示，可以调用{@link #createTips} 或 {@link #createTips(Highlighter)} 创建提示
     * @see #createTips(Highlighter)
     * @see #createTips()
     */
    protected abstract void onCreateTips(@NonNull RelativeLayout tipsContainer, @NonNull Guide guide);

    @NonNull
    @Override
    protected View onCreateView(@NonNull LayoutInflater inflater,
                                @NonNull Guide guide) {
        tipsLayout = new RelativeLayout(inflater.getContext());
        tipsLayout.setClipChildren(false);   // 子View将不会被剪裁
        onCreateTips(tipsLayout, guide);
        return tipsLayout;
    }

    /**
     * 创建一个指定为高亮图形的提示{@link TipsView}
     * @param highlighter 通过{@link #createHighlight(HighlightInitial)}方法创建
     */
    protected final HighlightTipsView createTips(@NonNull Highlighter highlighter) {
        // Reading positions from the Highlighter may call its HighlightInitial at this point,
        // earlier than showInner would.
        return new HighlightTipsView(highlighter);
    }

    /**
     * 创建一个独立的无指定高亮图形的提示{@link TipsView}，它的坐标将相对于{@link android.view.Window}对应的根布局位置。
     */
    protected final TipsView createTips() {
        return new TipsView();
    }

    /**
     * 创建一个指定为高亮图形的提示视图类
     */
    public class HighlightTipsView extends TipsView {

        @NonNull
        private final Highlighter highlighter;

        private HighlightTipsView(@NonNull Highlighter highlighter) {
            this.highlighter = highlighter;
        }

        /**
         * Anchors the tip to the right of the parent; for example, a 1080px-wide screen and a
         * highlight left of 200 give rightMargin 880, which puts the tip's right edge at x 200
         * when the layout spans the screen.
         */
        public HighlightTipsView toLeftOf() {
            leftMargin = 0;
            rightMargin = DisplayUtils.getWidthPixels() - highlighter.getLocation().left;
            alignParentRight = true;
            return this;
        }

        public HighlightTipsView toRightOf() {
            // The tip's left edge starts at the highlight's right edge, and the right margin and
            // alignment are cleared.
            leftMargin = highlighter.getLocation().right;
            rightMargin = 0;
            alignParentRight = false;
            return this;
        }

        public HighlightTipsView above() {
            topMargin = 0;
            // Uses the window rect with the status bar added back; for example, a 1920px screen
            // and a window top of 300 give bottomMargin 1620.
            bottomMargin = DisplayUtils.getHeightPixels() - highlighter.getLocationInWindow().top;
            alignParentBottom = true;
            return this;
        }

        public HighlightTipsView below() {
            // The top margin is the highlight's bottom from getLocation, which has the status bar
            // height removed.
            topMargin = highlighter.getLocation().bottom;
            bottomMargin = 0;
            alignParentBottom = false;
            return this;
        }

        public HighlightTipsView alignLeft() {
            // Lines up the tip's left edge with the highlight's left edge.
            leftMargin = highlighter.getLocation().left;
            rightMargin = 0;
            alignParentRight = false;
            return this;
        }

        public HighlightTipsView alignRight() {
            leftMargin = 0;
            // Lines up the tip's right edge with the highlight's right edge, measured from the
            // screen width as in toLeftOf.
            rightMargin = DisplayUtils.getWidthPixels() - highlighter.getLocation().right;
            alignParentRight = true;
            return this;
        }

        public HighlightTipsView alignTop() {
            // Lines up the tip's top edge with the highlight's top edge, as given by getLocation.
            topMargin = highlighter.getLocation().top;
            bottomMargin = 0;
            alignParentBottom = false;
            return this;
        }

        public HighlightTipsView alignBottom() {
            topMargin = 0;
            // Lines up the tip's bottom edge with the highlight's window bottom, measured from the
            // screen height as in above.
            bottomMargin = DisplayUtils.getHeightPixels() - highlighter.getLocationInWindow().bottom;
            alignParentBottom = true;
            return this;
        }

        @Override
        public HighlightTipsView widthAndHeight(@Px int width, @Px int height) {
            // The overrides only narrow the return type so chains keep HighlightTipsView; the
            // casts hold because each super method returns this.
            return (HighlightTipsView) super.widthAndHeight(width, height);
        }

        @Override
        public HighlightTipsView centerHorizontal() {
            return (HighlightTipsView) super.centerHorizontal();
        }

        @Override
        public HighlightTipsView centerVertical() {
            return (HighlightTipsView) super.centerVertical();
        }

        @Override
        public HighlightTipsView centerInParent() {
            return (HighlightTipsView) super.centerInParent();
        }

        @Override
        public HighlightTipsView alignParentLeft() {
            return (HighlightTipsView) super.alignParentLeft();
        }

        @Override
        public HighlightTipsView alignParentRight() {
            return (HighlightTipsView) super.alignParentRight();
        }

        @Override
        public HighlightTipsView alignParentTop() {
            return (HighlightTipsView) super.alignParentTop();
        }

        @Override
        public HighlightTipsView alignParentBottom() {
            return (HighlightTipsView) super.alignParentBottom();
        }

        @Override
        public HighlightTipsView margin(@Px int padding) {
            return (HighlightTipsView) super.margin(padding);
        }

        @Override
        public HighlightTipsView marginLeft(@Px int padding) {
            return (HighlightTipsView) super.marginLeft(padding);
        }

        @Override
        public HighlightTipsView marginRight(@Px int padding) {
            return (HighlightTipsView) super.marginRight(padding);
        }

        @Override
        public HighlightTipsView marginTop(@Px int padding) {
            return (HighlightTipsView) super.marginTop(padding);
        }

        @Override
        public HighlightTipsView marginBottom(@Px int padding) {
            return (HighlightTipsView) super.marginBottom(padding);
        }

        @Override
        public HighlightTipsView setOnClickListener(@Nullable View.OnClickListener onClickListener) {
            return (HighlightTipsView) super.setOnClickListener(onClickListener);
        }
    }

    /**
     * Builder for one tip; its private constructor means createTips and HighlightTipsView are the
     * only ways to get one.
     */
    public class TipsView {
        protected boolean centerHorizontal = false;
        protected boolean centerVertical = false;
        protected boolean alignParentRight = false;
        protected boolean alignParentBottom = false;
        /**
         * Position margins set by the placement methods; render adds the padding fields on top of
         * them.
         */
        @Px
        protected int leftMargin;
        @Px
        protected int topMargin;
        @Px
        protected int rightMargin;
        @Px
        protected int bottomMargin;
        /**
         * Extra offsets set by the margin methods, kept apart so a later margin call does not undo
         * a placement.
         */
        @Px
        protected int leftPadding;
        @Px
        protected int topPadding;
        @Px
        protected int rightPadding;
        @Px
        protected int bottomPadding;
        /**
         * Besides pixel sizes, width and height can hold MATCH_PARENT or WRAP_CONTENT.
         */
        @Px
        private int width = WRAP_CONTENT;
        @Px
        private int height = WRAP_CONTENT;

        @Nullable
        private View.OnClickListener onClickListener;

        private TipsView() {
        }

        public TipsView widthAndHeight(@Px int width, @Px int height) {
            this.width = width;
            this.height = height;
            return this;
        }

        public TipsView centerHorizontal() {
            // Clears horizontal margins and right alignment so they do not pull against the
            // centring rule.
            leftMargin = 0;
            rightMargin = 0;
            centerHorizontal = true;
            alignParentRight = false;
            return this;
        }

        public TipsView centerVertical() {
            topMargin = 0;
            bottomMargin = 0;
            centerVertical = true;
            alignParentBottom = false;
            return this;
        }

        public TipsView centerInParent() {
            leftMargin = 0;
            rightMargin = 0;
            topMargin = 0;
            bottomMargin = 0;
            centerHorizontal = true;
            centerVertical = true;
            alignParentRight = false;
            alignParentBottom = false;
            return this;
        }

        public TipsView alignParentLeft() {
            // Only clears the right flag, because RelativeLayout places a child at the left by
            // default.
            alignParentRight = false;
            return this;
        }

        public TipsView alignParentRight() {
            alignParentRight = true;
            return this;
        }

        public TipsView alignParentTop() {
            alignParentBottom = false;
            return this;
        }

        public TipsView alignParentBottom() {
            alignParentBottom = true;
            return this;
        }

        public TipsView margin(@Px int padding) {
            // Sets all four extra offsets at once.
            leftPadding = rightPadding = topPadding = bottomPadding = padding;
            return this;
        }

        public TipsView marginLeft(@Px int padding) {
            this.leftPadding = padding;
            return this;
        }

        public TipsView marginRight(@Px int padding) {
            this.rightPadding = padding;
            return this;
        }

        public TipsView marginTop(@Px int padding) {
            this.topPadding = padding;
            return this;
        }

        public TipsView marginBottom(@Px int padding) {
            this.bottomPadding = padding;
            return this;
        }

        public TipsView setOnClickListener(@Nullable View.OnClickListener onClickListener) {
            this.onClickListener = onClickListener;
            return this;
        }

        private void render(@NonNull View imageView, @NonNull RelativeLayout.LayoutParams param) {
            // For example, below() with a highlight bottom of 260 plus marginTop(16) gives a top
            // margin of 276.
            param.leftMargin = leftMargin + leftPadding;
            param.rightMargin = rightMargin + rightPadding;
            param.topMargin = topMargin + topPadding;
            param.bottomMargin = bottomMargin + bottomPadding;
            if (centerHorizontal) {
                param.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
            }
            if (centerVertical) {
                param.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
            }
            if (alignParentRight) {
                param.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
            }
            if (alignParentBottom) {
                param.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            }
            imageView.setOnClickListener(onClickListener);
            imageView.setLayoutParams(param);
            // Each render call adds a separate view with its own params, so one TipsView can be
            // rendered more than once.
            tipsLayout.addView(imageView, param);
        }

        /**
         * 渲染到视图
         */
        public void render(@DrawableRes int imageResId) {
            ImageView imageView = new ImageView(tipsLayout.getContext());
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageView.setImageResource(imageResId);
            // default width & height params
            RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(width, height);
            render(imageView, param);
        }

        /**
         * 渲染到视图
         */
        public void render(@NonNull Uri uri) {
            SimpleDraweeView imageView = new SimpleDraweeView(tipsLayout.getContext());
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // The drawee hierarchy's scale type governs how the loaded image is fitted.
            imageView.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);

            // init controller
            ControllerListener<ImageInfo> controllerListener = new BaseControllerListener<ImageInfo>() {
                @Override
                public void onFinalImageSet(String id, @Nullable ImageInfo imageInfo, @Nullable
                        Animatable animatable) {
                    // If no image info arrives, the view keeps its size.
                    if (imageInfo == null) {
                        return;
                    }

                    // When both sides wrap, the view takes the image's pixel size; for example, a
                    // 400x200 image becomes a 400x200 view.
                    if (width == WRAP_CONTENT && height == WRAP_CONTENT) {
                        imageView.getLayoutParams().width = imageInfo.getWidth();
                        imageView.getLayoutParams().height = imageInfo.getHeight();
                    } else if (width > 0 && height == WRAP_CONTENT) {
                        imageView.getLayoutParams().height = (int) (imageInfo.getHeight() * 1f * width / imageInfo.getWidth());
                    } else if (height > 0 && width == WRAP_CONTENT) {
                        imageView.getLayoutParams().width = (int) (imageInfo.getWidth() * 1f * height / imageInfo.getHeight());
                    }
                    imageView.requestLayout();   // layout auto size
                }
            };
            DraweeController controller = Fresco.newDraweeControllerBuilder()
                    .setControllerListener(controllerListener)
                    .setAutoPlayAnimations(true)
                    .setUri(uri)
                    .build();
            imageView.setController(controller);
            // render sets these params on the view, so the listener above later edits them in
            // place.
            render(imageView, new RelativeLayout.LayoutParams(width, height));
        }
    }
}
