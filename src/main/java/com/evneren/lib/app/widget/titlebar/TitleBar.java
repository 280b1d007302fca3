/*
 * A title bar view that places a left group of actions, a centred title (or a content view found
 * by id), and a right group of actions inside a bar of fixed height, with an optional underline
 * strip drawn beneath. The constructor reads the styled attributes, creates both containers
 * through setupContainer, adds left container, title and right container as children in that
 * order, and then registers a back action on the left. Actions added through the add and remove
 * methods are tracked twice: in their container's list and views, and in actionMap by id, which
 * findAction, showBack and setBackgroundAlpha read. onMeasure gives the title equal room on both
 * sides so it stays visually centred, onLayout centres the middle view and pins the containers to
 * the padded edges, and onDraw paints the underline below mSize.
 */
package com.evneren.lib.app.widget.titlebar;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.annotation.AttrRes;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.annotation.FloatRange;
import android.support.annotation.IntDef;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.Px;
import android.support.annotation.StringRes;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evneren.lib.app.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TitleBar extends FrameLayout {
    /**
     * A keyed item that supplies its own view through providerActionView. Equality and hash use
     * only the id, so two instances with the same id count as one in a container list and in
     * actionMap.
     */
    public static abstract class Action {
        public static final String ACTION_KEY_BACK = "action_back";
        public static final String ACTION_KEY_CLOSE = "action_close";
        public static final String ACTION_KEY_TEXT = "action_text";
        public static final String ACTION_KEY_IMG = "action_img";
        private OnBackgroundAlphaListener onBackgroundAlphaListener;
        private final String id;

        public Action(@NonNull String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }

        public abstract void setBackgroundDrawable(@DrawableRes int drawable);

        public abstract void setBackgroundDrawable(Drawable drawable);

        public abstract void setOnActionListener(OnClickListener listener);

        public abstract void setVisible(int visible);

        public abstract int getVisible();

        @NonNull
        protected abstract View providerActionView();

        /**
         * Forwards the alpha to the registered listener. With no listener set, the call has no
         * effect.
         */
        public final void setBackgroundAlpha(@IntRange(from = 0, to = 255) int alpha) {
            if (onBackgroundAlphaListener != null) {
                onBackgroundAlphaListener.onBackgroundAlphaListener(this, alpha);
            }
        }

        public OnBackgroundAlphaListener getOnBackgroundAlphaListener() {
            return onBackgroundAlphaListener;
        }

        public void setOnBackgroundAlphaListener(OnBackgroundAlphaListener listener) {
            this.onBackgroundAlphaListener = listener;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof Action)) return false;
            Action action = (Action) o;
            return id.equals(action.id);
        }

        @Override
        public int hashCode() {
            return id.hashCode();
        }

        /**
         * Receives the action whose alpha changed along with the new 0–255 value, so one listener
         * can serve several actions.
         */
        public interface OnBackgroundAlphaListener {
            void onBackgroundAlphaListener(Action action, @IntRange(from = 0, to = 255) int alpha);
        }
    }

    /**
     * Keeps actionList in step with the children of a single ViewGroup. providerContainer is
     * called from this constructor, before any subclass field initializers run, so an override
     * must not depend on its own fields.
     */
    public static abstract class AbsActionContainer {
        private final List<Action> actionList = new ArrayList<>();
        private final ViewGroup container;

        protected AbsActionContainer(@NonNull Context context) {
            this.container = providerContainer(context);
        }

        /**
         * Counts registered actions whether or not their views are visible. TitleBar uses this to
         * decide whether a side takes up space.
         */
        int getActionSize() {
            return actionList.size();
        }

        protected abstract void fillChild(ViewGroup container, View child);

        @NonNull
        protected abstract ViewGroup providerContainer(@NonNull Context context);

        /**
         * Appends each action and lets fillChild place its view, without checking for duplicates;
         * TitleBar's add methods check hasAction first. Removal and lookup call providerActionView
         * again, so an action must return the same view every time.
         */
        public void addActions(@NonNull Action... action) {
            for (Action a : action) {
                actionList.add(a);
                fillChild(container, a.providerActionView());
            }
        }

        public void addActions(@NonNull List<Action> action) {
            for (Action a : action) {
                actionList.add(a);
                fillChild(container, a.providerActionView());
            }
        }

        /**
         * list.remove matches by id through equals, so it drops the first entry with the same id,
         * and removeView then detaches the view that the given action supplies.
         */
        public void removeAction(@NonNull Action action) {
            if (hasAction(action)) {
                actionList.remove(action);
                container.removeView(action.providerActionView());
            }
        }

        /**
         * True only when an action with an equal id is in the list and the view this action
         * supplies is attached to this container.
         */
        public boolean hasAction(@NonNull Action action) {
            return actionList.contains(action) && container.indexOfChild(action.providerActionView()) != -1;
        }

        @NonNull
        public List<Action> getActionList() {
            // Returns the internal list itself, so changes made through it bypass the container's
            // views.
            return actionList;
        }

        public ViewGroup getContainer() {
            return container;
        }
    }

    /**
     * Lays out actions in a horizontal LinearLayout that is as wide as its content and fills the
     * bar's height.
     */
    public static class DefaultActionContainer extends AbsActionContainer {
        @IntDef({LEFT_TO_RIGHT, RIGHT_TO_LEFT})
        @Retention(RetentionPolicy.SOURCE)
        public @interface LayoutDirection {
        }

        /**
         * 用于左边{@link Action}集合，左边是从左到右的方式，右边是从右到左的方式
         */
        public static final int LEFT_TO_RIGHT = 1;
        /**
         * 用于右边{@link Action}集合，左边是从左到右的方式，右边是从右到左的方式
         */
        public static final int RIGHT_TO_LEFT = 2;
        /**
         * Both containers created in setupContainer start with this default, so the right
         * container also appends left to right until setActionDirection is called.
         */
        @LayoutDirection
        private int direction = LEFT_TO_RIGHT;

        protected DefaultActionContainer(@NonNull Context context) {
            super(context);
        }

        @NonNull
        @Override
        protected ViewGroup providerContainer(@NonNull Context context) {
            LinearLayout linearLayout = new LinearLayout(context);
            linearLayout.setOrientation(LinearLayout.HORIZONTAL);
            linearLayout.setLayoutParams(new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
            ));
            return linearLayout;
        }

        @Override
        protected void fillChild(ViewGroup container, View child) {
            // Inserting at index 0 makes the newest view the leftmost one. Adding A, B and C gives
            // the children C, B, A, so A stays next to the right edge.
            if (direction == RIGHT_TO_LEFT) {
                container.addView(child, 0);
            } else {
                container.addView(child);
            }
        }

        /**
         * 设置{@link Action}集合布局的方式
         *
         * @param direction 关于左边和{@link Action}集合，左边是从左到右的方式，右边是从右到左的方式
         */
        public void setActionDirection(@LayoutDirection int direction) {
            // Does nothing if the direction is unchanged. Otherwise it removes every view and
            // re-adds them in list order under the new rule; for example, the list A, B, C
            // switched to RIGHT_TO_LEFT becomes the children C, B, A.
            if (this.direction != direction) {
                this.direction = direction;
                getContainer().removeAllViews();
                for (Action action : getActionList()) {
                    fillChild(getContainer(), action.providerActionView());
                }
                getContainer().requestLayout();
            }
        }
    }

    /**
     * Values for the titleGravity attribute and setTitleGravity. Any other value falls back to
     * left.
     */
    public static final int GRAVITY_LEFT = 0;
    public static final int GRAVITY_MIDDLE = 1;
    public static final int GRAVITY_RIGHT = 2;
    protected AbsActionContainer mLeftContainer;
    protected AbsActionContainer mRightContainer;
    protected TextView mTitleTextView;
    protected boolean mShowUnderLine;
    protected boolean mShowBack;
    /**
     * Resource id of a descendant that replaces the title in layout. It is resolved in
     * onFinishInflate; 0 means none.
     */
    protected int mContentViewId;
    @Px
    protected int mUnderLineSize;
    protected Paint mUnderLinePaint;
    @Px
    protected int mSize;
    @Nullable
    protected View mContentView;
    /**
     * Maps id to action for both sides. A later action with the same id replaces the earlier entry
     * even if it sits in the other container.
     */
    protected final Map<String, Action> actionMap = new HashMap<>();

    public TitleBar(@NonNull Context context) {
        this(context, null);
    }

    public TitleBar(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, R.attr.defaultTitleBarStyle);
    }

    public TitleBar(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // The title stays on one line and is cut off with an ellipsis at the end when space runs
        // short.
        mTitleTextView = new TextView(context);
        mTitleTextView.setSingleLine(true);
        mTitleTextView.setEllipsize(TextUtils.TruncateAt.END);

        mUnderLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.TitleBar, defStyleAttr, 0);

        // With no size attribute, the bar is only as tall as its padding plus any underline.
        mSize = ta.getDimensionPixelOffset(R.styleable.TitleBar_size, 0);

        mShowBack = ta.getBoolean(R.styleable.TitleBar_showBack, false);
        Drawable backImg = ta.getDrawable(R.styleable.TitleBar_backDrawable);
        if (backImg == null) {
            backImg = ContextCompat.getDrawable(getContext(), R.drawable.icon_back_dark);
        }
        String backText = ta.getString(R.styleable.TitleBar_backText);
        // The fallback of 12 is returned as given, so it is 12 pixels, not 12 sp.
        int backTextSize = ta.getDimensionPixelSize(R.styleable.TitleBar_backTextSize, 12);
        int backTextColor = ta.getColor(R.styleable.TitleBar_backTextColor, Color.BLACK);

        String titleText = ta.getString(R.styleable.TitleBar_title);
        int titleSize = ta.getDimensionPixelSize(R.styleable.TitleBar_titleSize, 12);
        int titleColor = ta.getColor(R.styleable.TitleBar_titleColor, Color.BLACK);
        int titleGravity = ta.getInt(R.styleable.TitleBar_titleGravity, GRAVITY_LEFT);

        mTitleTextView.setText(titleText);
        mTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize);
        mTitleTextView.setTextColor(titleColor);
        setTitleGravity(titleGravity);

        mContentViewId = ta.getResourceId(R.styleable.TitleBar_contentViewId, 0);

        mShowUnderLine = ta.getBoolean(R.styleable.TitleBar_showUnderLine, false);

        // Size and colour are read only when the underline is enabled here. Turning it on later
        // with showUnderLine leaves the size at 0 until setUnderLineSize is called.
        if (mShowUnderLine) {
            mUnderLineSize = ta.getDimensionPixelSize(R.styleable.TitleBar_underLineSize, 0);
            mUnderLinePaint.setStyle(Paint.Style.FILL);
            mUnderLinePaint.setColor(ta.getColor(R.styleable.TitleBar_underLineColor, Color.BLACK));
        }
        ta.recycle();
        // The containers must exist before the addView calls below. Subclasses can override
        // setupContainer to supply other container types.
        setupContainer(context);
        // The order of these three calls sets the child order. Children declared in XML are added
        // after the constructor returns, so they come after these three.
        addView(mLeftContainer.getContainer());
        addView(mTitleTextView);
        addView(mRightContainer.getContainer());
        final Action backAction;
        // A non-empty back text selects a text action; otherwise the drawable is used. Either way
        // the id is ACTION_KEY_BACK, and a click calls onBackPressed only when the context is an
        // Activity.
        if (!TextUtils.isEmpty(backText)) {
            backAction = new TextAction.Builder(Action.ACTION_KEY_BACK, context)
                    .setText(backText)
                    .setTextSize(backTextSize)
                    .setTextColor(backTextColor)
                    .setOnActionListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (getContext() instanceof Activity) {
                                ((Activity) getContext()).onBackPressed();
                            }
                        }
                    })
                    .build();
        } else {
            backAction = new ImageAction.Builder(Action.ACTION_KEY_BACK, context)
                    .setImageDrawable(backImg)
                    .setOnActionListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (getContext() instanceof Activity) {
                                ((Activity) getContext()).onBackPressed();
                            }
                        }
                    })
                    .build();
        }
        // The back action is registered even when hidden. Because getActionSize counts it, the
        // left side still reserves its padding and margins in onMeasure.
        backAction.setVisible(mShowBack ? VISIBLE : GONE);
        addLeftAction(backAction);
        // onDraw is needed only to paint the underline.
        setWillNotDraw(!mShowUnderLine);
    }

    protected void setupContainer(Context context) {
        mLeftContainer = new DefaultActionContainer(context);
        mRightContainer = new DefaultActionContainer(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Looks up the id among this view and its descendants once inflation has finished. The
        // result is null when the id is 0 or no view matches.
        mContentView = mContentViewId != 0 ? findViewById(mContentViewId) : null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height is forced regardless of the parent's height spec. For example, mSize 48 with
        // a 1px underline and no padding gives 49.
        final int height = (mShowUnderLine ? mSize + mUnderLineSize : mSize) + getPaddingTop() + getPaddingBottom();
        final int size = View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY);
        // super.onMeasure measures every child through measureChildWithMargins below, so the
        // containers' widths are known before the title is re-measured.
        super.onMeasure(widthMeasureSpec, size);
        final boolean hasLeft = mLeftContainer != null && mLeftContainer.getActionSize() > 0;
        final boolean hasRight = mRightContainer != null && mRightContainer.getActionSize() > 0;
        final LayoutParams lp = (LayoutParams) mTitleTextView.getLayoutParams();
        int leftPlus = 0;
        int rightPlus = 0;
        if (hasLeft) {
            final LayoutParams cLp = (LayoutParams) mLeftContainer.getContainer().getLayoutParams();
            leftPlus = mLeftContainer.getContainer().getMeasuredWidth() + getPaddingLeft() + cLp.leftMargin;
            leftPlus += lp.leftMargin;
        }
        if (hasRight) {
            final LayoutParams cLp = (LayoutParams) mRightContainer.getContainer().getLayoutParams();
            rightPlus = mRightContainer.getContainer().getMeasuredWidth() + getPaddingRight() + cLp.rightMargin;
            rightPlus += lp.rightMargin;
        }
        // Reserving twice the larger side keeps the title centred. For example, a width of 360
        // with a 40px left container and 8px left padding gives leftPlus 48 and rightPlus 0, so
        // the title width is 360 − 96 = 264.
        final int titleTextWidthSpec = View.MeasureSpec.makeMeasureSpec(
                getMeasuredWidth() - Math.max((leftPlus), (rightPlus)) * 2,
                View.MeasureSpec.EXACTLY);
        // measureChild subtracts this view's padding from the full bar height spec.
        measureChild(mTitleTextView, titleTextWidthSpec, size);

        if (mContentView == null) {
            return;
        }

        final LayoutParams contentLp = (LayoutParams) mContentView.getLayoutParams();
        // A content view with WRAP_CONTENT keeps the size super.onMeasure gave it.
        if (contentLp.width == ViewGroup.LayoutParams.WRAP_CONTENT) {
            return;
        }

        // MATCH_PARENT takes the title's width. A fixed width is capped at it: a width of 300
        // against a title width of 264 measures to 264.
        if (contentLp.width == ViewGroup.LayoutParams.MATCH_PARENT) {
            final int contentViewWidthSpec = View.MeasureSpec.makeMeasureSpec(
                    mTitleTextView.getMeasuredWidth(),
                    View.MeasureSpec.EXACTLY);
            measureChild(mContentView, contentViewWidthSpec, size);
        } else {
            final int contentViewWidthSpec = View.MeasureSpec.makeMeasureSpec(
                    Math.min(contentLp.width, mTitleTextView.getMeasuredWidth()),
                    View.MeasureSpec.EXACTLY);
            measureChild(mContentView, contentViewWidthSpec, size);
        }
    }

    @Override
    protected void measureChildWithMargins(View child, int parentWidthMeasureSpec, int widthUsed, int parentHeightMeasureSpec, int heightUsed) {
        // An empty container is skipped and keeps whatever measured size it already had, which is
        // 0 if it was never measured.
        if (child instanceof ViewGroup && ((ViewGroup) child).getChildCount() <= 0) {
            return;
        }
        super.measureChildWithMargins(child, parentWidthMeasureSpec, widthUsed, parentHeightMeasureSpec, heightUsed);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        final boolean hasLeft = mLeftContainer != null && mLeftContainer.getActionSize() > 0;
        final boolean hasRight = mRightContainer != null && mRightContainer.getActionSize() > 0;
        int startL = 0;
        int endR = right - left;
        int paddingT = getPaddingTop();
        int paddingB = getPaddingBottom();
        final int startT = paddingT;
        // The underline is excluded from the vertical span, so children are centred above it.
        final int endB = bottom - top - paddingB - (mShowUnderLine ? mUnderLineSize : 0);
        startL += getPaddingLeft();
        endR -= getPaddingRight();

        if (hasLeft && mLeftContainer.getContainer().getVisibility() != GONE) {
            final int w = mLeftContainer.getContainer().getMeasuredWidth();
            final int h = mLeftContainer.getContainer().getMeasuredHeight();
            final LayoutParams cLp = (LayoutParams) mLeftContainer.getContainer().getLayoutParams();
            final int l = startL + cLp.leftMargin;
            // Centres the child vertically, with top and bottom margins nudging it. For example,
            // endB 48, startT 0 and h 24 give t = 12.
            final int t = startT + (endB - startT - h) / 2 + cLp.topMargin - cLp.bottomMargin;
            final int r = l + w;
            final int b = t + h;
            mLeftContainer.getContainer().layout(l, t, r, b);
        }

        // Only one of the title and the content view is positioned. A content view takes the
        // title's place whenever it exists.
        if (mContentView == null && mTitleTextView.getVisibility() != GONE) {
            final int w = mTitleTextView.getMeasuredWidth();
            final int h = mTitleTextView.getMeasuredHeight();
            final LayoutParams tLp = (LayoutParams) mTitleTextView.getLayoutParams();
            // Centres the title across the padded width, with the left and right margins shifting
            // it. A width of 360 and a title width of 264 give l = 48.
            final int l = startL + (endR - startL - w) / 2 + tLp.leftMargin - tLp.rightMargin;
            final int t = startT + (endB - startT - h) / 2 + tLp.topMargin - tLp.bottomMargin;
            final int r = l + w;
            final int b = t + h;
            mTitleTextView.layout(l, t, r, b);
        } else if (mContentView != null && mContentView.getVisibility() != GONE) {
            final int w = mContentView.getMeasuredWidth();
            final int h = mContentView.getMeasuredHeight();
            final LayoutParams vLp = (LayoutParams) mContentView.getLayoutParams();
            final int l = startL + (endR - startL - w) / 2 + vLp.leftMargin - vLp.rightMargin;
            final int t = startT + (endB - startT - h) / 2 + vLp.topMargin - vLp.bottomMargin;
            final int r = l + w;
            final int b = t + h;
            mContentView.layout(l, t, r, b);
        }

        if (hasRight) {
            final int w = mRightContainer.getContainer().getMeasuredWidth();
            final int h = mRightContainer.getContainer().getMeasuredHeight();
            final LayoutParams cLp = (LayoutParams) mRightContainer.getContainer().getLayoutParams();
            // Pinned to the right padding edge, pulled in by its right margin.
            final int l = endR - w - cLp.rightMargin;
            final int t = startT + (endB - startT - h) / 2 + cLp.topMargin - cLp.bottomMargin;
            final int r = l + w;
            final int b = t + h;
            mRightContainer.getContainer().layout(l, t, r, b);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mShowUnderLine) {
            float startX = 0;
            // The underline fills from mSize below the top padding down to the bottom padding.
            float startY = getPaddingTop() + mSize;
            // The strip spans the full measured width and ignores horizontal padding. Its height
            // matches mUnderLineSize because onMeasure added that amount.
            float endX = getMeasuredWidth();
            float endY = getMeasuredHeight() - getPaddingBottom();
            canvas.drawRect(startX, startY, endX, endY, mUnderLinePaint);
        }
    }

    public TextView getTitleTextView() {
        return mTitleTextView;
    }

    public void setTitle(@Nullable CharSequence sequence) {
        mTitleTextView.setText(sequence);
    }

    public void setTitle(@StringRes int stringRes) {
        // Resolves the string resource and passes it to the CharSequence overload.
        setTitle(getResources().getString(stringRes));
    }

    public void setTitleColor(@ColorInt int color) {
        mTitleTextView.setTextColor(color);
    }

    public void setTitleColor(ColorStateList colors) {
        mTitleTextView.setTextColor(colors);
    }

    public void setTitleSize(@Px int size) {
        // The size is taken as raw pixels.
        mTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    public void setTitleAlpha(@FloatRange(from = 0, to = 1) float alpha) {
        mTitleTextView.setAlpha(alpha);
    }

    @SuppressLint("RtlHardcoded")
    public void setTitleGravity(int gravity) {
        if (gravity == GRAVITY_MIDDLE) {
            mTitleTextView.setGravity(Gravity.CENTER);
        } else if (gravity == GRAVITY_RIGHT) {
            mTitleTextView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        } else {
            mTitleTextView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        }
    }

    public void showBack(boolean show) {
        mShowBack = show;
        // Changes visibility for whichever action is registered under the back id. If none is
        // registered, only the flag is stored.
        Action backAction = findAction(Action.ACTION_KEY_BACK);
        if (backAction != null) {
            backAction.setVisible(mShowBack ? VISIBLE : GONE);
        }
    }

    public void showUnderLine(boolean show) {
        // Layout is requested because the measured height depends on this flag. willNotDraw is
        // toggled so that onDraw runs only while the underline is shown.
        mShowUnderLine = show;
        setWillNotDraw(!show);
        requestLayout();
        postInvalidate();
    }

    public void setUnderLineSize(@Px int underLineSize) {
        // Changes the height only while the underline is shown.
        this.mUnderLineSize = underLineSize;
        requestLayout();
    }

    public void setUnderLineColor(@ColorInt int color) {
        mUnderLinePaint.setColor(color);
        postInvalidate();
    }

    @Nullable
    public View getContentView() {
        return mContentView;
    }

    public void setBackgroundAlpha(@IntRange(from = 0, to = 255) int alpha) {
        // mutate keeps the alpha change from reaching other users of the same drawable state. The
        // underline alpha follows only when a background exists.
        final Drawable background = getBackground();
        if (background != null) {
            background.mutate().setAlpha(alpha);
            mUnderLinePaint.setAlpha(alpha);
            ViewCompat.postInvalidateOnAnimation(this);
        }
        // Every registered action receives the alpha, whether or not a background is set.
        for (Action action : actionMap.values()) {
            action.setBackgroundAlpha(alpha);
        }
    }

    /**
     * 添加操作到左容器中
     *
     * @param action 操作
     */
    public void addLeftAction(final Action action) {
        // Adds only when this exact action is not already in the left container, then records it
        // by id in actionMap.
        if (!mLeftContainer.hasAction(action)) {
            mLeftContainer.addActions(action);
            actionMap.put(action.getId(), action);
        }
    }

    /**
     * 从左容器中移除操作
     *
     * @param action 操作
     */
    public void removeLeftAction(final Action action) {
        // Removes the map entry by id only when the left container actually held the action.
        if (mLeftContainer.hasAction(action)) {
            mLeftContainer.removeAction(action);
            actionMap.remove(action.getId());
        }
    }

    /**
     * 添加操作到右容器中
     *
     * @param action 操作
     */
    public void addRightAction(final Action action) {
        // Same as addLeftAction, but for the right container and its layout direction.
        if (!mRightContainer.hasAction(action)) {
            mRightContainer.addActions(action);
            actionMap.put(action.getId(), action);
        }
    }

    /**
     * 从右容器中移除操作
     *
     * @param action 操作
     */
    public void removeRightAction(final Action action) {
        // Mirrors removeLeftAction for the right container.
        if (mRightContainer.hasAction(action)) {
            mRightContainer.removeAction(action);
            actionMap.remove(action.getId());
        }
    }

    /**
     * 根据动作id查找操作
     *
     * @param id 动作id
     * @return 操作
     */
    @Nullable
    public Action findAction(String id) {
        // Returns null for an unknown id. The constructor's back action is found under
        // ACTION_KEY_BACK.
        return actionMap.get(id);
    }

    /**
     * 获取所有操作
     *
     * @return 操作列表
     */
    public List<Action> getAllActions() {
        // Builds a new list with the left actions first, then the right. The actions themselves
        // are the same objects the containers hold.
        final List<Action> actionList = new ArrayList<>();
        actionList.addAll(mLeftContainer.getActionList());
        actionList.addAll(mRightContainer.getActionList());
        return actionList;
    }
}
