/*
 * Cycles a set of tag views through this view group: one tag is added each second, fades in, stays
 * three seconds, fades out and is removed, so about five tags are visible at once. A handler
 * drives each tag through four message kinds, and the animation listeners post the next step when
 * a fade ends. Each layout pass places only the newest child. It picks a quadrant by weighted
 * random choice, then a line inside it that differs from that quadrant's last line, then a random
 * center within the part of the quadrant where the whole tag fits. Removed tags go into the idle
 * one of two queues, and the queues swap when the active one runs dry, so tags tend to come round
 * in turn.
 */
package com.evneren.gugu.module.square.discover.expansion.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Point;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.FloatRange;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.lib.core.app.DisplayUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public class RandomTagLayout extends ViewGroup {
    /**
     * Used both as the length of each fade and as the gap between adding one tag and the next; the
     * retry delay when no tag is ready is a twentieth of it, 50 ms.
     */
    private static final long SHOW_INTERVAL = 1000L;
    /**
     * Time a tag stays fully visible between fade-in and fade-out, so a tag lives 1000 + 3000 +
     * 1000 = 5000 ms, and with one added per second about five are children at once.
     */
    private static final long SHOW_DURATION = 3000L;
    /**
     * Factor applied to a quadrant's weight when it is picked; at zero it takes that quadrant out
     * of the draw until all four are at zero and the weights go back to 1.
     */
    private static final float QUADRANT_REDUCTION = 0;
    /**
     * Weight scale for a quadrant on the wrong side for the tag's width: long tags get it on the
     * right-hand quadrants, short tags on the left-hand ones.
     */
    private static final float MISMATCHING_QUADRANT_REDUCTION = 0.25F;

    /**
     * Message kinds, in the order one tag passes through them: added and fading in, fully shown,
     * fading out, then removed and queued again.
     */
    private static final int ACTION_PRE_START = 100;
    private static final int ACTION_START = 101;
    private static final int ACTION_PRE_STOP = 102;
    private static final int ACTION_STOP = 103;

    /**
     * Sentinel for no room; callers test it by identity, so a computed area holding the same
     * values would not count as disabled.
     */
    private static final Area DISABLED_AREA = new Area(-1, -1, -1, -1);
    /**
     * Static, so one lock is shared by every instance of this layout.
     */
    private static final Object LOCK = new Object();

    /**
     * The current tag set, kept apart from the queues so reset can clear each tag's animation and
     * a reattach can start the cycle again.
     */
    private List<View> mTagViews = new ArrayList<>();
    private float fixX = 0.6f;
    private int[] count = new int[]{0,0,0,0};

    /**
     * 标签是垂直居中选取的，不能超过总视图的一半
     */
    private int lines;
    /**
     * Last line chosen in each quadrant, indexed like mQuadrants; 0 means none yet, so the first
     * draw may land on any line.
     */
    private int[] lineMasks = new int[4];
    /**
     * Indexed by the Quadrant constants: 0 top right, 1 top left, 2 bottom left, 3 bottom right.
     */
    private Quadrant[] mQuadrants = new Quadrant[4];
    /**
     * True while mTagQueueA is the one being drawn from; removed tags go into the other queue.
     */
    private boolean queueFlag = true;
    private Queue<View> mTagQueueA = new LinkedList<>();
    private Queue<View> mTagQueueB = new LinkedList<>();
    private LayoutListener mListener;
    /**
     * Built on the thread that constructs the view, so its messages run on that thread's looper.
     */
    private TagAnimHandler mAnimHandler = new TagAnimHandler(this);
    /**
     * Set by reset so fade-outs that end later do not remove and requeue views; cleared when the
     * next add step runs.
     */
    private boolean resetFlag = false;

    public RandomTagLayout(Context context) {
        this(context, null);
    }

    public RandomTagLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RandomTagLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Children are measured against this view's own specs with no padding taken off. A child
        // wider than this view is remeasured with MATCH_PARENT, which changes its layout params
        // for good, so a single-line tag from setTags is cut with an ellipsis.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int childWidthSpec = getChildMeasureSpec(widthMeasureSpec, 0, child.getLayoutParams().width);
            int childHeightSpec = getChildMeasureSpec(heightMeasureSpec, 0, child.getLayoutParams().height);
            child.measure(childWidthSpec, childHeightSpec);
            if (child.getMeasuredWidth() > getMeasuredWidth()) {
                // 标签宽度大于控件宽度，则测量宽度使用控件宽度
                child.getLayoutParams().width = LayoutParams.MATCH_PARENT;
                childWidthSpec = getChildMeasureSpec(widthMeasureSpec, 0, child.getLayoutParams().width);
                child.measure(childWidthSpec, childHeightSpec);
            }
        }
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // 初始化象限
        if (mQuadrants[0] == null || mQuadrants[1] == null || mQuadrants[2] == null || mQuadrants[3] == null) {
            // Bounds are relative to this view, split at half width and half height, and are built
            // only while a slot is still null.
            int area_width = (right - left);
            int area_height = (bottom - top);
            Area one = new Area(area_width / 2, 0, area_width, area_height / 2);
            Area two = new Area(0, 0, area_width / 2, area_height / 2);
            Area three = new Area(0, area_height / 2, area_width / 2, area_height);
            Area four = new Area(area_width / 2, area_height / 2, area_width, area_height);
            mQuadrants[0] = new Quadrant(one, Quadrant.QUADRANT_ONE);
            mQuadrants[1] = new Quadrant(two, Quadrant.QUADRANT_TWO);
            mQuadrants[2] = new Quadrant(three, Quadrant.QUADRANT_THREE);
            mQuadrants[3] = new Quadrant(four, Quadrant.QUADRANT_FOUR);
        }

        // The last child is the one just added, so each pass places only the newest tag; earlier
        // tags keep the bounds they already got.
        View child = getChildAt(getChildCount() - 1);
        if (child == null) return;

        // A tag of true marks a child already placed, so repeat layout passes, including any the
        // listener triggers, do not move it; the stop step sets it back to false.
        if (child.getTag() == null || !(boolean) child.getTag()) {
            // Example: height 400 px, tag 60 px, and if 8 dp comes to 16 px, typeHeight is 76 and
            // lines = (200 - 30) / 76 = 2. It is computed from the first tag placed and kept until
            // reset zeroes it.
            if (lines == 0) {
                int v_margin = 8;
                // 标签是垂直居中的，上下都有一定的margin
                int typeHeight = child.getMeasuredHeight() + DisplayUtils.dp2px(v_margin);
                lines = ((bottom - top) / 2 - child.getMeasuredHeight() / 2) / typeHeight;
                if (lines == 0) lines = 1;
            }
            Area caculateArea = caculateChildLayoutArea(child, left, top, right, bottom);
            // With no room the child is left unplaced and its tag unset, so a later layout pass
            // tries it again.
            if (caculateArea == DISABLED_AREA) return;
            child.setTag(true);
            child.layout(caculateArea.left, caculateArea.top, caculateArea.right, caculateArea.bottom);

            if (mListener != null) {
                mListener.onLayoutChanged();
            }
        }
    }

    /**
     * reset runs before the list is replaced so it clears animations on the old tags; the new
     * views are then queued in A in list order and the first add step runs at once.
     */
    public void setItemViews(List<View> views) {
        reset();
        mTagViews.clear();
        mTagViews.addAll(views);
        for (View view : views) {
            if (view.getLayoutParams() == null) {
                view.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, DisplayUtils.dp2px(23)));
            }
        }
        mTagQueueA.addAll(views);
        mAnimHandler.sendEmptyMessage(ACTION_PRE_START);
    }

    public void setTags(List<String> tags) {
        // An empty list stops the cycle, clears the queues and shown tags, then the view list.
        if (tags == null || tags.isEmpty()) {
            reset();
            mTagViews.clear();
            return;
        }
        List<View> views = new ArrayList<>();
        for (String t : tags) {
            // Inflated with no parent, so the view has no layout params and setItemViews gives it
            // WRAP_CONTENT by 23 dp.
            TextView tagView = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.item_random_tag, null);
            tagView.setText(t);
            tagView.setMaxLines(1);
            tagView.setEllipsize(TextUtils.TruncateAt.END);
            views.add(tagView);
        }
        setItemViews(views);
    }

    /**
     * Higher values push tag centers toward the outer edges: at 1 a right-hand tag is centered on
     * the matched area's right edge and a left-hand one on its left edge; at 0 the center may fall
     * anywhere across the area.
     */
    public void setFixX(@FloatRange(from = 0, to = 1) float fixX) {
        this.fixX = fixX;
    }

    // 定义规则的四个象限
    private class Quadrant {
        public static final int QUADRANT_ONE = 0;
        public static final int QUADRANT_TWO = 1;
        public static final int QUADRANT_THREE = 2;
        public static final int QUADRANT_FOUR = 3;
        /**
         * Weight of this quadrant in getRandomQuatrat's draw; starts at 1 and is multiplied by
         * QUADRANT_REDUCTION on each pick.
         */
        public double reduction = 1;
        public Area area;
        public int what;

        public Quadrant(Area area, int what) {
            this.area = area;
            this.what = what;
        }
    }

    /**
     * 从queueFlag的队列中获取元素
     */
    private View pollItem() {
        synchronized (LOCK) {
            // Returns null when the active queue is empty.
            return queueFlag ? mTagQueueA.poll() : mTagQueueB.poll();
        }
    }

    /**
     * 交换两个队列
     */
    private void exchangeQueue() {
        // Flips which queue pollItem draws from and which one stopped tags are added to.
        queueFlag = !queueFlag;
    }

    /**
     * 根据标签的尺寸获取它应该放置的区域
     */
    private Area caculateChildLayoutArea(View child, int left, int top, int right, int bottom) {
        // 1.得到可以使用的格子区域
        // 2.根据格式的中心点和标签的中心点，得到标签可用区域
        // 3.得到标签区域和象限重叠区域
        // 4.对重叠区域根据行列分配算法获取标签的位置

        Area enableArea = getEnableArea(child, 0, 0, right - left, bottom - top);
        // enableArea is the range of top-left corners that keep the whole tag inside this view,
        // measured from 0,0; shifting it by half the tag size gives the range of centers.
        if (enableArea == DISABLED_AREA) return DISABLED_AREA;
        Area centerArea = toCenterArea(enableArea, child);
        // Picking the quadrant lowers its weight even when the intersection below turns out empty
        // and nothing is placed.
        Quadrant quadrant = mQuadrants[getRandomQuatrat(child)];
        // Example: width 1080, height 400, tag 300 by 60: centers run x 150..930, y 30..370;
        // quadrant one is x 540..1080, y 0..200, so the match is x 540..930, y 30..200.
        Area mathces = intersectionArea(centerArea, quadrant.area);
        if (mathces == DISABLED_AREA) return DISABLED_AREA;
        Point center = randomCenterPoint(child, mathces, quadrant.what);

        Area area = new Area();
        // Half sizes are truncated, so an odd-sized tag's area is one pixel narrower or shorter
        // than its measured size.
        area.left = center.x - child.getMeasuredWidth() / 2;
        area.top = center.y - child.getMeasuredHeight() / 2;
        area.right = center.x + child.getMeasuredWidth() / 2;
        area.bottom = center.y + child.getMeasuredHeight() / 2;
        return area;
    }

    /**
     * 根据标签所在的象限和行数、象限区域得到标签的中心点
     */
    private Point randomCenterPoint(View child, Area quatratArea, int quatratIndex) {
        Point point = new Point();
        int lineIdx = caculateRandomLine(quatratIndex);

        // The area is cut into lines bands of equal height; the center lies in the chosen band at
        // a random offset that keeps the tag inside the band when the band is at least as tall as
        // the tag.
        int area_height = (quatratArea.bottom - quatratArea.top);
        int area_width = (quatratArea.right - quatratArea.left);

        int offset_height = child.getMeasuredHeight() / 2;
        // 得到指定行的中心点
        int typeHeight = area_height / lines;
        point.y = (int) (quatratArea.top + (lineIdx - 1) * typeHeight + offset_height + Math.random() * (typeHeight - child.getMeasuredHeight()));
        switch (quatratIndex) {
            case Quadrant.QUADRANT_ONE:
            case Quadrant.QUADRANT_FOUR:
                // Example: match x 540..930, width 390, fixX 0.6: x runs from 540 + 234 = 774 up
                // to 930.
                point.x = (int) (quatratArea.left + area_width * fixX + Math.random() * area_width * (1 - fixX));
                break;
            case Quadrant.QUADRANT_TWO:
            case Quadrant.QUADRANT_THREE:
                // Mirrors the right-hand case, from the area's left edge across the first (1 -
                // fixX) of its width.
                point.x = (int) (quatratArea.left + Math.random() * area_width * (1 - fixX));
                break;
        }
        return point;
    }

    /**
     * 根据象限判断它依赖的行数
     */
    private int caculateRandomLine(int quatratIndex) {
        if(lines == 1) return 1;
        int oldMask = lineMasks[quatratIndex];
        int newMask = -1;
        // Draws 1..lines until the result differs from this quadrant's last line; -1 forces at
        // least one draw. With 2 lines each quadrant alternates between them.
        while (newMask == oldMask || newMask == -1) {
            // 随机生成器有可能会生成“之前”的行数，所以需要重新生成
            newMask = (int) (1 + Math.random() * lines);
        }
        lineMasks[quatratIndex] = newMask;
        return newMask;
    }

    /**
     * 根据View和象限此次出现的随机次数得到他可用的象限
     */
    private int getRandomQuatrat(View child) {
        // 所有象限的概率都已降为0时，重置概率
        if (mQuadrants[0].reduction == QUADRANT_REDUCTION && mQuadrants[1].reduction == QUADRANT_REDUCTION
                && mQuadrants[2].reduction == QUADRANT_REDUCTION && mQuadrants[3].reduction == QUADRANT_REDUCTION) {
            mQuadrants[0].reduction = 1;
            mQuadrants[1].reduction = 1;
            mQuadrants[2].reduction = 1;
            mQuadrants[3].reduction = 1;
        }

        // Long tags favor the left-hand quadrants, indices 1 and 2, short tags the right-hand
        // ones, 0 and 3.
        double one = isLongTag(child) ? mQuadrants[0].reduction * MISMATCHING_QUADRANT_REDUCTION : mQuadrants[0].reduction;
        double two = isLongTag(child) ? mQuadrants[1].reduction : mQuadrants[1].reduction * MISMATCHING_QUADRANT_REDUCTION;
        double three = isLongTag(child) ? mQuadrants[2].reduction : mQuadrants[2].reduction * MISMATCHING_QUADRANT_REDUCTION;
        double four = isLongTag(child) ? mQuadrants[3].reduction * MISMATCHING_QUADRANT_REDUCTION : mQuadrants[3].reduction;

        // A value in 0..total is matched against cumulative weights from quadrant one up. Example:
        // fresh weights and a long tag give 0.25, 1, 1, 0.25, total 2.5, so quadrants two and
        // three each come up 40% of the time and one and four 10%.
        double total = one + two + three + four;
        double goAhead = total * Math.random();
        if (goAhead > three + two + one) {
            // Zeroing the weight keeps this quadrant out until the reset above, so a round of four
            // calls normally visits each quadrant once.
            mQuadrants[3].reduction *= QUADRANT_REDUCTION;
            count[3]++;
            return Quadrant.QUADRANT_FOUR;
        } else if (goAhead > two + one) {
            mQuadrants[2].reduction *= QUADRANT_REDUCTION;
            count[2]++;
            return Quadrant.QUADRANT_THREE;
        } else if (goAhead > one) {
            mQuadrants[1].reduction *= QUADRANT_REDUCTION;
            count[1]++;
            return Quadrant.QUADRANT_TWO;
        } else {
            mQuadrants[0].reduction *= QUADRANT_REDUCTION;
            count[0]++;
            return Quadrant.QUADRANT_ONE;
        }
    }

    /**
     * 当标签的宽度大于控件的2/5时，可以放在2、3象限
     */
    private boolean isLongTag(View child) {
        // getWidth() / 5 is integer division first: width 1080 gives 432, so a tag wider than 432
        // px counts as long.
        return child.getMeasuredWidth() > getWidth() / 5 * 2;
    }

    /**
     * 实现View淡入淡出
     */
    private void fadeIn(final View view) {
        // When the fade-in ends, the shown step is posted with this view, which holds it for
        // SHOW_DURATION before fading it out.
        AlphaAnimation animation = new AlphaAnimation(0, 1);
        animation.setDuration(SHOW_INTERVAL);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                Message message = Message.obtain();
                message.what = ACTION_START;
                message.obj = view;
                mAnimHandler.sendMessage(message);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        view.startAnimation(animation);
    }

    private void fadeOut(final View view) {
        AlphaAnimation animation = new AlphaAnimation(1, 0);
        animation.setDuration(SHOW_INTERVAL);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (!resetFlag) {
                    Message message = Message.obtain();
                    message.what = ACTION_STOP;
                    message.obj = view;
                    mAnimHandler.sendMessage(message);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        view.startAnimation(animation);
    }

    /**
     * 交叉区域
     */
    private Area intersectionArea(Area area1, Area area2) {
        Area area = new Area();
        area.left = Math.max(area1.left, area2.left);
        area.right = Math.min(area1.right, area2.right);
        area.top = Math.max(area1.top, area2.top);
        area.bottom = Math.min(area1.bottom, area2.bottom);
        // Edges that only touch, left equal to right, still give a zero-width area; only a real
        // gap returns the sentinel.
        if (area.left - area.right > 0 || area.top - area.bottom > 0) {
            return DISABLED_AREA;
        }
        return area;
    }

    /**
     * 获取可用的区域
     */
    private Area getEnableArea(View child, int left, int top, int right, int bottom) {
        // The right and bottom values are sizes less the child's size, which work as coordinates
        // because callers pass left and top as 0.
        if (child.getMeasuredWidth() > right - left) return DISABLED_AREA;
        if (child.getMeasuredHeight() > bottom - top) return DISABLED_AREA;
        Area area = new Area();
        area.left = left;
        area.right = (right - left) - child.getMeasuredWidth();
        area.top = top;
        area.bottom = (bottom - top) - child.getMeasuredHeight();
        return area;
    }

    /**
     * 转化为中心可用区域
     */
    private Area toCenterArea(Area area, View child) {
        Area centerArea = new Area();
        // Adding half the child's size to each edge turns a range of corners into a range of
        // centers.
        centerArea.left = area.left + child.getMeasuredWidth() / 2;
        centerArea.right = area.right + child.getMeasuredWidth() / 2;
        centerArea.top = area.top + child.getMeasuredHeight() / 2;
        centerArea.bottom = area.bottom + child.getMeasuredHeight() / 2;
        return centerArea;
    }

    /**
     * Turns a center into the top-left corner; startToCenter does the reverse, both with truncated
     * half sizes.
     */
    private Point centerToStart(View child, int x, int y) {
        Point point = new Point();
        point.x = x - child.getMeasuredWidth() / 2;
        point.y = y - child.getMeasuredHeight() / 2;
        return point;
    }

    private Point startToCenter(View child, int x, int y) {
        Point point = new Point();
        point.x = x + child.getMeasuredWidth() / 2;
        point.y = y + child.getMeasuredHeight() / 2;
        return point;
    }

    public void setLayoutChangedListener(LayoutListener listener) {
        mListener = listener;
    }

    /**
     * Called after each newly shown tag is placed in onLayout.
     */
    public interface LayoutListener {
        void onLayoutChanged();
    }

    private static class Area {
        public int left;
        public int top;
        public int right;
        public int bottom;

        public Area() {
        }

        public Area(int left, int top, int right, int bottom) {
            this.left = left;
            this.top = top;
            this.right = right;
            this.bottom = bottom;
        }

        public boolean inArea(int x, int y) {
            // Bounds are inclusive on all four sides.
            return x >= left && x <= right && y >= top && y <= bottom;
        }
    }

    private static final class TagAnimHandler extends Handler {
        /**
         * Weak, so delayed messages do not keep the layout alive; each step reads it through
         * get().
         */
        private final WeakReference<RandomTagLayout> mRootView;

        public TagAnimHandler(RandomTagLayout rootView) {
            this.mRootView = new WeakReference<>(rootView);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ACTION_STOP:
                    if (mRootView.get().resetFlag) {
                        // 标签已经被重置了，不需要再处理它
                        removeMessages(msg.what);
                        return;
                    }
                    View stopChild = (View) msg.obj;
                    // Clearing the tag makes onLayout place the view afresh when it is shown
                    // again; it goes to whichever queue is not being drawn from.
                    stopChild.setTag(false);
                    mRootView.get().removeView(stopChild);
                    if (mRootView.get().queueFlag)
                        mRootView.get().mTagQueueB.add(stopChild);
                    else
                        mRootView.get().mTagQueueA.add(stopChild);
                    break;
                case ACTION_PRE_START:
                    // Reaching this step means a cycle is running, so stop steps work again.
                    mRootView.get().resetFlag = false;
                    View preChild = mRootView.get().pollItem();
                    // Active queue empty: swap and retry after 50 ms. While every tag is still on
                    // screen both queues are empty, and they keep swapping every 50 ms until a tag
                    // is removed.
                    if (preChild == null) {
                        mRootView.get().exchangeQueue();
                        sendEmptyMessageDelayed(ACTION_PRE_START, SHOW_INTERVAL / 20);
                        return;
                    }
                    // Adding the view brings a layout pass in which onLayout places it as the last
                    // child; the next tag is due one interval later.
                    mRootView.get().addView(preChild);
                    mRootView.get().requestLayout();
                    mRootView.get().fadeIn(preChild);
                    sendEmptyMessageDelayed(ACTION_PRE_START, SHOW_INTERVAL);
                    break;
                case ACTION_START:
                    // The incoming message is recycled once handled, so a copy carries the view
                    // into the delayed fade-out step.
                    Message startMsg = Message.obtain(msg);
                    startMsg.what = ACTION_PRE_STOP;
                    sendMessageDelayed(startMsg, SHOW_DURATION);
                    break;
                case ACTION_PRE_STOP:
                    View endChild = (View) msg.obj;
                    mRootView.get().fadeOut(endChild);
                    break;
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The cycle is started again with the current views after a detach cancelled it.
        if (!mTagViews.isEmpty() && !mAnimHandler.hasMessages(ACTION_PRE_START)) {
            // A copy is passed because setItemViews clears mTagViews before adding the given list;
            // passing the field itself would leave it empty.
            setItemViews(new ArrayList<>(mTagViews));
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Only pending steps are cancelled; views on screen and the queues stay as they are, and
        // attaching again rebuilds the cycle through setItemViews.
        mAnimHandler.removeMessages(ACTION_PRE_START);
        mAnimHandler.removeMessages(ACTION_START);
        mAnimHandler.removeMessages(ACTION_PRE_STOP);
        mAnimHandler.removeMessages(ACTION_STOP);
    }

    /**
     * 重置标签
     */
    public void reset() {
        // 清空queueA，queueB，int
        for (View tagView : mTagViews) {
            // Animations are cleared on the tags still in mTagViews, so callers replacing the list
            // must reset before clearing it, as setItemViews and setTags do.
            tagView.clearAnimation();
        }
        for (int i = 0; i < lineMasks.length; i++) {
            lineMasks[i] = 0;
        }
        for (int i = 0; i < count.length; i++) {
            this.count[i] = 0;
        }
        // lines is recomputed on the next layout from the first tag placed; quadrant weights and
        // bounds are kept.
        lines = 0;
        mAnimHandler.removeMessages(ACTION_PRE_START);
        mAnimHandler.removeMessages(ACTION_START);
        mAnimHandler.removeMessages(ACTION_PRE_STOP);
        mAnimHandler.removeMessages(ACTION_STOP);
        removeAllViews();
        mTagQueueA.clear();
        mTagQueueB.clear();
        // Set last, so any fade-out that ends afterwards posts no stop step; the next add step
        // clears it.
        resetFlag = true;
    }
}
