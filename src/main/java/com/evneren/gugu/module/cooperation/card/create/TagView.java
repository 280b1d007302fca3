/*
 * Scatters category tags as fixed-size views across a horizontally scrollable grid, lets the user
 * toggle them up to a limit, and makes each tag drift inside its cell. setData stores the tags,
 * marks preselected ones, sizes the grid and creates one TextView per tag. onMeasure then derives
 * the content width and cell rectangles, and onLayout places each child in a random free cell. A
 * posted call starts one timed Rx stream per child that moves it by translation, reading the
 * child-to-cell map filled in layout, so the drift must start after layout. Touch handling takes
 * horizontal drags past the touch slop and scrolls the content with over-scroll and spring-back.
 */
package com.evneren.gugu.module.cooperation.card.create;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.OverScroller;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.utils.ToastUtil;
import com.evneren.gugu.common.utils.rx.RxUtil;
import com.evneren.gugu.modules.home.category.data.Category;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Predicate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.TimeUnit;

public class TagView extends FrameLayout {

    private List<Category> mTags;
    /**
     * Number of cells stacked in one column; onMeasure divides the measured height by it to get
     * the square cell size.
     */
    private int row = 4;
    private int column;
    /**
     * Cells already taken during the current onLayout pass, so no two children share a cell.
     */
    private List<Rect> usedLocation = new ArrayList<>();
    /**
     * One square cell per slot, sized in setData and positioned in onMeasure.
     */
    private Rect[] gridLocation;

    private Random mRandom;
    /**
     * Tags the user has chosen; kept in step with each TextView's selected flag.
     */
    private List<Category> selectedTags = new ArrayList<>();
    /**
     * Selecting is refused once this many tags are chosen.
     */
    private int maxSelectedCount = 9;
    private String maxSelectedMessage;
    private static final int INVALID_POINTER = -1;
    private int mActivePointerId = INVALID_POINTER;  // 激活点
    private int mLastMotionX; // 最后一次移动坐标
    private int mOverscrollDistance; // 越界滚动距离
    private int mOverFlingDistance; // 越界边缘fling距离
    private int mTouchSlop; // 滚动最小范围
    private OverScroller mScroller; // 控制器
    private boolean mIsBeingDragged; // 是否正在拖动

    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Maps each child view to the cell it was placed in; refilled on each layout and read when the
     * drift animation starts.
     */
    private Map<View, Rect> viewLocation = new HashMap<>();
    /**
     * Holds every drift subscription so stopAnimation can end them together.
     */
    private CompositeDisposable compositeDisposable = new CompositeDisposable();

    private boolean mShowAssistLine = false; // 是否显示辅助线
    /**
     * Set to 4dp in the constructor; insets cells in layout, in drawing and in the drift bounds.
     */
    private int minPadding; // 最小间距
    private int mAnimateFrame = 30; // 刷新帧率
    private float mAnimateBubbleSpeed = 30; // 飘动的速度(像素/秒)

    public TagView(@NonNull Context context) {
        this(context, null);
    }

    public TagView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TagView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // FrameLayout skips onDraw by default; without this the assist lines would never appear.
        setWillNotDraw(false); // 开启重绘
        mPaint.setColor(Color.BLUE);
        mPaint.setStyle(Paint.Style.STROKE);
        minPadding = dp2Px(4);
        // Seeded with the current time, so placement, offsets and drift differ each run.
        mRandom = new Random(System.currentTimeMillis());

        ViewConfiguration mConfiguration = ViewConfiguration.get(context);
        mTouchSlop = mConfiguration.getScaledTouchSlop();
        mOverscrollDistance = mConfiguration.getScaledOverscrollDistance();
        mOverFlingDistance = mConfiguration.getScaledOverflingDistance();
        mScroller = new OverScroller(context);
    }

    /**
     * 设置数据
     *
     * @param tags          标签列表
     * @param selectedNames 已选中的标签名
     */
    public void setData(List<Category> tags, @Nullable List<String> selectedNames) {
        if (tags == null || tags.isEmpty()) {
            return;
        }
        // mTags must be assigned before the loop below, because findTag searches it; names with no
        // matching tag are ignored.
        mTags = tags;

        // 默认选中的标签
        if (selectedNames != null && !selectedNames.isEmpty()) {
            for (String selectedName : selectedNames) {
                Category category = findTag(selectedName);
                if(category != null){
                    selectedTags.add(category);
                }
            }
        }

        // Cells come in blocks of 7 (a column of 4 and a column of 3); a partial last block gets 4
        // cells for up to 4 leftovers, otherwise a full 7. For 10 tags: one full block plus 3 left
        // over, so 7 + 4 = 11 cells, at least one per tag.
        int rows = mTags.size() / 7;
        int shengyu = mTags.size() % 7;
        gridLocation = new Rect[shengyu > 0 ? rows * 7 + (shengyu > 4 ? 7 : 4) : rows * 7];
        for (int i = 0; i < gridLocation.length; i++) {
            gridLocation[i] = new Rect();
        }
        createViewByData(tags);
        // Posted instead of called directly because viewLocation is only filled in onLayout; if it
        // is still empty when this runs, no tag drifts.
        post(new Runnable() {
            @Override
            public void run() {
                startBubbleAnimation();
            }
        });
    }

    /**
     * 创建标签列表
     */
    private void createViewByData(@NonNull final List<Category> tags) {
        // Shuffles the caller's list in place, which is also mTags, so the order of children and
        // of findTag's search is random.
        Collections.shuffle(tags);
        for (final Category tag : tags) {
            TextView textView = new TextView(getContext());
            textView.setTextSize(17);
            textView.setTextColor(Color.parseColor("#70bcff"));
            textView.setGravity(Gravity.CENTER);
            textView.setText(tag.name);
            textView.setBackgroundResource(R.drawable.bg_card_tag);
            // This contains, and the remove in the click handler, rely on Category's equality.
            if (selectedTags.contains(tag)) {
                textView.setSelected(true);
                textView.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
            }
            textView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only adding is blocked at the limit; deselecting always goes through.
                    if (!v.isSelected() && selectedTags.size() == maxSelectedCount) {
                        ToastUtil.makeToast(maxSelectedMessage);
                        return;
                    }
                    v.setSelected(!v.isSelected());
                    if (v.isSelected()) {
                        selectedTags.add(tag);
                    } else {
                        selectedTags.remove(tag);
                    }
                    ((TextView) v).setTextColor(v.isSelected() ? ContextCompat.getColor(getContext(), R.color.white) : Color.parseColor("#70bcff"));
                }
            });

            // Each tag is a fixed 70dp square; the drift bounds and assist lines subtract the same
            // 70dp.
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(dp2Px(70), dp2Px(70));
            addView(textView, layoutParams);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Until every tag has a child view, the plain FrameLayout measurement stands and no cells
        // are computed.
        if (mTags == null || getChildCount() != mTags.size()) {
            return;
        }

        // 按标签数量计算宽度，每7个标签占两列格子
        int h = getMeasuredHeight() / row;
        int rows = mTags.size() / 7;
        int shengyu = mTags.size() % 7;
        // Each block of 7 needs two columns of width h, a partial block of up to 4 only one. With
        // a height of 800: h = 200, and 10 tags give 1 * 2 * 200 + 200 = 600 pixels wide.
        int calcSize = shengyu > 0 ? rows * 2 * h + (shengyu > 4 ? 2 * h : h) : rows * 2 * h;
        setMeasuredDimension(calcSize, heightMeasureSpec);

        if (shengyu > 0) {
            rows += 1;
        }
        for (int r = 0; r < rows; r++) {
            for (int c = 0; c < 7; c++) {
                int top;
                // 防止数组越界
                int index = r * 7 + c;
                // A partial block of 4 cells ends the array early, so the inner loop stops there.
                if (index >= gridLocation.length) {
                    break;
                }
                // Cells 0-3 of a block fill its left column top down; cells 4-6 sit in the right
                // column shifted down half a cell, giving a staggered pattern. With h = 200, block
                // 1 cell 5 gets left 400 + 200 = 600 and top 200 + 100 = 300, so the rect
                // 600,300,800,500.
                int left = r * h * 2 + (c > 3 ? h : 0);
                if (c > 3) {
                    top = (c - 4) * h + h / 2;
                } else {
                    top = c * h;
                }
                gridLocation[index].set(left, top, left + h, top + h);
            }
        }

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!mShowAssistLine) {
            return;
        }
        // Blue outlines the cell, light gray the cell inset by minPadding, and red the area within
        // which a tag's top-left may drift, using the same mW and mH as the animation.
        if (gridLocation != null && gridLocation.length > 0) {
            for (Rect rect : gridLocation) {
                mPaint.setColor(Color.BLUE);
                canvas.drawRect(rect, mPaint);
                mPaint.setColor(Color.LTGRAY);
                canvas.drawRect(rect.left + minPadding, rect.top + minPadding, rect.right - minPadding, rect.bottom - minPadding, mPaint);
                int mW = rect.width() - minPadding - dp2Px(70);
                int mH = rect.height() - minPadding - dp2Px(70);
                mPaint.setColor(Color.RED);
                canvas.drawRect(rect.left + minPadding, rect.top + minPadding, rect.left + mW, rect.top + mH, mPaint);
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    /**
     * Picks any cell uniformly, including ones already used; onLayout retries until it gets a free
     * one.
     */
    private Rect randomRec() {
        int length = gridLocation.length;
        int index = mRandom.nextInt(length);
        return gridLocation[index];
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Before the tag views exist, children are laid out as in a normal FrameLayout.
        if (mTags == null || getChildCount() != mTags.size()) {
            super.onLayout(changed, left, top, right, bottom);
            return;
        }
        int childCount = getChildCount();
        usedLocation.clear();
        viewLocation.clear();
        for (int i = 0; i < childCount; i++) {
            Rect location = randomRec();
            while (usedLocation.contains(location)) {
                location = randomRec();
            }
            usedLocation.add(location);

            View childView = getChildAt(i);
            int childW = childView.getMeasuredWidth();
            int childH = childView.getMeasuredHeight();

            // Shifts the child from the cell centre by a random amount in either direction, up to
            // half the slack left after the child and both paddings. With a 200 px cell, a 140 px
            // child and 8 px padding, the offset stays within plus or minus 22 px.
            int xOffset = (int) ((mRandom.nextBoolean() ? 1 : -1) * ((location.width() - childW - minPadding * 2) / 2 * mRandom.nextFloat()));
            int yOffset = (int) ((mRandom.nextBoolean() ? 1 : -1) * ((location.height() - childH - minPadding * 2) / 2 * mRandom.nextFloat()));
            int _left = location.centerX() - childW / 2 + xOffset;
            int _top = location.centerY() - childH / 2 + yOffset;
            childView.layout(_left + minPadding, _top + minPadding, _left + childW, _top + childH);

            // Recorded so the drift animation can keep this child within the same cell.
            viewLocation.put(childView, location);
        }

        // Starts the view scrolled to the middle of its content, so tags extend past both screen
        // edges.
        setScrollX(getScrollRange() / 2);

    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        final int action = MotionEventCompat.getActionMasked(ev);
        // Once a drag is under way, every move is taken from the children so tag clicks do not
        // fire.
        if ((action == MotionEvent.ACTION_MOVE) && (mIsBeingDragged))
            return true;

        switch (action) {
            case MotionEvent.ACTION_MOVE: {
                final int activePointerId = mActivePointerId;
                if (activePointerId == INVALID_POINTER)
                    break;

                final int pointerIndex = ev.findPointerIndex(activePointerId);
                if (pointerIndex == -1)
                    break;

                final int x = (int) ev.getX(pointerIndex);
                final int xDiff = Math.abs(x - mLastMotionX);

                // A horizontal move past the touch slop turns into a drag, and the gesture is
                // taken from the child.
                if (xDiff > mTouchSlop) {
                    mIsBeingDragged = true;
                    mLastMotionX = x;
                }
                break;
            }
            case MotionEvent.ACTION_DOWN: {
                final int x = (int) ev.getX();
                mLastMotionX = x;
                mActivePointerId = ev.getPointerId(0);
                // A touch while the scroller is still animating counts as a drag at once, so it
                // catches the moving content.
                mIsBeingDragged = !mScroller.isFinished();
                break;
            }
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: {
                mIsBeingDragged = false;
                mActivePointerId = INVALID_POINTER;
                // Animates back into 0..getScrollRange() if the content was left pulled past an
                // edge; computeScroll then drives the animation.
                if (mScroller.springBack(getScrollX(), getScrollY(), 0, getScrollRange(), 0, 0)) {
                    ViewCompat.postInvalidateOnAnimation(this);
                }
                break;
            }
            case MotionEvent.ACTION_POINTER_DOWN: {
                final int index = ev.getActionIndex();
                mLastMotionX = (int) ev.getX(index);
                mActivePointerId = ev.getPointerId(index);
                break;
            }
            case MotionEvent.ACTION_POINTER_UP: {
                onSecondaryPointerUp(ev);
                // After the handover, mLastMotionX is re-read from the pointer now active, so the
                // next move measures its delta from it.
                final int x = (int) ev.getX(ev.findPointerIndex(mActivePointerId));
                mLastMotionX = x;
                break;
            }
        }
        return mIsBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        final int action = MotionEventCompat.getActionMasked(ev);

        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                // Stops any spring-back so the finger takes control from the current position.
                if (!mScroller.isFinished()) {
                    mScroller.abortAnimation();
                }
                final int x = (int) ev.getX();
                mLastMotionX = x;
                mActivePointerId = ev.getPointerId(0);
                break;
            }
            case MotionEvent.ACTION_MOVE:
                final int activePointerId = mActivePointerId;
                if (activePointerId == INVALID_POINTER)
                    break;
                final int pointerIndex = ev.findPointerIndex(activePointerId);
                if (pointerIndex == -1)
                    break;
                final int x = (int) ev.getX(pointerIndex);
                int deltaX = mLastMotionX - x;
                // On the first move past the slop, the delta is reduced by the slop, so the
                // content does not jump by the distance the finger travelled before dragging
                // began.
                if (!mIsBeingDragged && Math.abs(deltaX) > mTouchSlop) {
                    mIsBeingDragged = true;
                    if (deltaX > 0) {
                        deltaX -= mTouchSlop;
                    } else {
                        deltaX += mTouchSlop;
                    }
                }
                if (mIsBeingDragged) {
                    mLastMotionX = x;
                    final int oldX = getScrollX();
                    final int oldY = getScrollY();
                    final int range = getScrollRange();
                    // overScrollBy lets the content go up to mOverscrollDistance past either end;
                    // the result arrives in onOverScrolled.
                    overScrollBy(deltaX, 0, getScrollX(), 0, range, 0, mOverscrollDistance, 0, true);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                mActivePointerId = INVALID_POINTER;
                mIsBeingDragged = false;
                break;
            case MotionEvent.ACTION_POINTER_UP:
                onSecondaryPointerUp(ev);
                final int x2 = (int) ev.getX(ev.findPointerIndex(mActivePointerId));
                mLastMotionX = x2;
                break;
        }
        // Always consumes the events so this view keeps receiving the rest of the gesture.
        return true;
    }

    /**
     * When the lifted pointer is the one being tracked, tracking moves to the other of the first
     * two pointers.
     */
    private void onSecondaryPointerUp(MotionEvent ev) {
        final int pointerIndex = MotionEventCompat.getActionIndex(ev);
        final int pointerId = ev.getPointerId(pointerIndex);
        if (pointerId == mActivePointerId) {
            final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
            mActivePointerId = ev.getPointerId(newPointerIndex);
        }
    }

    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        // During a scroller animation the position is set directly, and a spring-back starts if
        // overScrollBy clamped it at an edge; otherwise a plain scrollTo applies it.
        if (!mScroller.isFinished()) {
            setScrollX(scrollX);
            setScrollY(scrollY);
            if (clampedX) {
                mScroller.springBack(scrollX, scrollY, 0, getScrollRange(), 0, 0);
            }
        } else {
            super.scrollTo(scrollX, scrollY);
        }
    }

    @Override
    public void computeScroll() {
        // Each frame while the scroller runs, its new position is fed through overScrollBy with
        // the fling over-scroll distance, ending up in onOverScrolled.
        if (mScroller.computeScrollOffset()) {
            int oldX = getScrollX();
            int oldY = getScrollY();
            int x = mScroller.getCurrX();
            int y = mScroller.getCurrY();
            if (oldX != x || oldY != y) {
                overScrollBy(x - oldX, y - oldY, oldX, oldY, getScrollRange(), 0, mOverFlingDistance, 0, false);
            }
        }
        super.computeScroll();
    }

    public void startAnimation() {
        // Clears the old subscriptions first, so calling it twice does not drive each tag with two
        // streams.
        stopAnimation();
        startBubbleAnimation();
    }

    public void stopAnimation() {
        // clear disposes every subscription and leaves the container usable, so startAnimation can
        // add new ones.
        compositeDisposable.clear();
    }

    /**
     * 显示辅助线
     */
    public void drawAssistLine(boolean showAssistLine) {
        mShowAssistLine = showAssistLine;
        ViewCompat.postInvalidateOnAnimation(this);
    }

    /**
     * 设置帧率
     */
    public void setAnimateFrame(int frame) {
        // Read only when a drift starts, so it affects later startAnimation calls. It must be 1 to
        // 1000, since 1000 / frame becomes a modulus divisor.
        mAnimateFrame = frame;
    }

    /**
     * 设置气泡漂浮速度（像素/秒）
     */
    public void setBubbleSpeed(float speed) {
        // Like the frame rate, read only when a drift starts.
        mAnimateBubbleSpeed = speed;
    }

    /**
     * 开始气泡飘动动画
     */
    private void startBubbleAnimation() {
        if (!viewLocation.isEmpty()) {
            for (Map.Entry<View, Rect> entry : viewLocation.entrySet()) {
                View view = entry.getKey();
                Rect rect = entry.getValue();
                if (view instanceof TextView) {
                    TextView t = (TextView) view;
                    System.out.println(t.getText() + ":" + rect.toString());
                }
                startBubbleAnimationInternal(view, rect);
            }
        }
    }

    private void startBubbleAnimationInternal(final View view, final Rect location) {
        // 计算偏移量
        final int f = mAnimateFrame;
        final float t = mAnimateBubbleSpeed;
        // Integer division: 30 frames per second gives 33 ms, so slightly over 30 updates a
        // second.
        final int frameDuring = 1000 / f; // 每帧经历时间ms
        final int angle = 10 + mRandom.nextInt(71); // 随机的运动角度
        // The per-frame travel is split so that xStep + yStep equals speed / frame, with xStep /
        // yStep = tan(angle). At speed 30, 30 frames and 45 degrees: 30 / 30 / (1 + 1) gives yStep
        // 0.5 and xStep 0.5 pixels.
        final float yStep = (float) (t / (f * 1.0f) / (1 + Math.tan(Math.toRadians(angle)))); // 每帧经过的垂直距离
        final float xStep = (float) (yStep * Math.tan(Math.toRadians(angle)));// 每帧经过的水平距离
        if (view instanceof TextView) {
            TextView t2 = (TextView) view;
            System.out.println(t2.getText() + ":" + location.toString() + ": xStep=" + xStep + "; yStep=" + yStep);
        }
        // Drift bounds: how far the tag's top-left may move from the cell's inset corner, matching
        // the red assist rectangle.
        final int mW = location.width() - minPadding - dp2Px(70);
        final int mH = location.height() - minPadding - dp2Px(70);
        boolean xDirection = mRandom.nextBoolean(); // 是否向右移动
        boolean yDirection = mRandom.nextBoolean(); // 是否向下移动
        // The Direction object lives in the view's tag and is flipped in place on each bounce.
        view.setTag(new Direction(xDirection, yDirection));
        // Ticks every millisecond; the filter keeps one tick in frameDuring, and each update is
        // moved to the main thread because it changes the view.
        Disposable disposable = Observable.interval(0, 1, TimeUnit.MILLISECONDS).
                filter(new Predicate<Long>() {
                    @Override
                    public boolean test(Long it) throws Exception {
                        return it % frameDuring == 0;
                    }
                }).compose(RxUtil.<Long>bindToLifecycle(TagView.this))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long it) throws Exception {
                        // The current offset from the cell's inset corner combines the laid-out
                        // position with the translation applied so far.
                        final float _left = view.getLeft() - location.left - minPadding;
                        final float _top = view.getTop() - location.top - minPadding;
                        float _x = _left + view.getTranslationX();
                        float _y = _top + view.getTranslationY();
                        Direction direction = (Direction) view.getTag();
                        _x = direction.directionX ? (_x + xStep) : (_x - xStep);
                        _y = direction.directionY ? (_y + yStep) : (_y - yStep);
                        // Reaching or passing an edge reverses that axis and clamps the value into
                        // 0..mW (or 0..mH), so the tag bounces inside its cell.
                        if (_x <= 0 || _x >= mW) {
                            direction.directionX = !direction.directionX;
                            view.setTag(direction);
                            _x = _x < 0 ? 0 : _x;
                            _x = _x > mW ? mW : _x;
                        }
                        if (_y <= 0 || _y >= mH) {
                            direction.directionY = !direction.directionY;
                            view.setTag(direction);
                            _y = _y < 0 ? 0 : _y;
                            _y = _y > mH ? mH : _y;
                        }
                        // Only the translation changes, never the layout, so the move does not
                        // request a relayout each frame.
                        view.setTranslationX(_x - _left);
                        view.setTranslationY(_y - _top);
                    }
                });
        compositeDisposable.add(disposable);
    }

    /**
     * @return 滚动长度
     */
    private int getScrollRange() {
        // How far the content reaches past the screen width; 0 when it fits, so it never scrolls.
        return Math.max(0, getMeasuredWidth() - ScreenUtil.getWidthPixels());
    }

    private int dp2Px(int dp) {
        // The result is truncated to whole pixels.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    public List<Category> getSelectedTags() {
        // Returns the live list this view keeps changing on clicks, not a copy.
        return selectedTags;
    }

    /**
     * Mutable per-view travel direction: true means right for x and down for y.
     */
    private class Direction {
        boolean directionX;
        boolean directionY;

        Direction(boolean directionX, boolean directionY) {
            this.directionX = directionX;
            this.directionY = directionY;
        }
    }

    public void setMaxContract(int maxSelectedCount, String maxSelectedMessage) {
        // maxSelectedMessage is what the toast shows when a selection beyond maxSelectedCount is
        // refused.
        this.maxSelectedCount = maxSelectedCount;
        this.maxSelectedMessage = maxSelectedMessage;
    }

    @Nullable
    private Category findTag(String name) {
        // Returns null before setData has stored any tags; matching is by exact name, and the
        // first match wins.
        if(mTags == null || mTags.isEmpty()){
            return null;
        }

        for (Category tag : mTags) {
            if (TextUtils.equals(name, tag.name)) {
                return tag;
            }
        }
        return null;
    }
}
