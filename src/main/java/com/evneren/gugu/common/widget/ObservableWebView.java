/*
 * Reports a WebView's scroll state and taps to one registered callback. onTouchEvent keeps the
 * gesture phase in isActionUp. The flag is true after a down or an up, and false during a move or
 * any other action. onScrollChanged forwards events only while the flag is true. It compares the
 * bottom of the viewport with the scaled content height to choose between bottom, top, or a
 * direction-based stop. An up at the same y as the preceding down is reported as a tap.
 */
package com.evneren.gugu.common.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

import com.evneren.gugu.common.utils.ScreenUtil;

public class ObservableWebView extends WebView {

    private final int OFFSET_VALUE = 10;
    private IObservableWebView mObservableWebViewCallBack;
    private int mStartX, mStartY;
    private boolean isActionUp;

    public ObservableWebView(Context context, AttributeSet attrs,
                             int defStyle) {
        super(context, attrs, defStyle);
    }

    public ObservableWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ObservableWebView(Context context) {
        super(context);
    }

    @Override
    protected void onScrollChanged(int l, int t, int old_l, int old_t) {
        super.onScrollChanged(l, t, old_l, old_t);

        if (mObservableWebViewCallBack != null) {
            // Scales the content height by the current zoom so it can be compared with view
            // pixels. Example: content 1000 at scale 2 gives 2000, and a 800-high view scrolled to
            // 1200 gives 2000, so the difference is 0 and bottom is reported.
            float contentHeight = getContentHeight() * getScale();
            // Despite its name, this is the bottom edge of the visible area, measured from the top
            // of the content.
            float cornentTop = getHeight() + getScrollY();
            if (isActionUp) {
                if ((contentHeight - cornentTop) <= 0) {
                    //滚动到底部
                    mObservableWebViewCallBack.onScrollToBottom();
                } else if (cornentTop == ScreenUtil.getScreenViewBottomHeight(this)) {//滚动到顶部
                    mObservableWebViewCallBack.onScrollToTop();
                } else {
                    // A growing scroll offset reports onScrollStop(false). An equal or shrinking
                    // offset reports true, so a zero change counts as the second case.
                    if ((t - old_t) > 0) {//上滑
                        mObservableWebViewCallBack.onScrollStop(false);
                    } else {
                        //下滑
                        mObservableWebViewCallBack.onScrollStop(true);
                    }
                }

            }
        }
    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        return super.onGenericMotionEvent(event);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int eventX = (int) event.getX();
        int eventY = (int) event.getY();

        int eventRawX = (int) event.getRawX();
        int eventRawY = (int) event.getRawY();
        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN:
                mStartX = eventX;
                mStartY = eventY;
                isActionUp = true;
                break;
            case MotionEvent.ACTION_MOVE:
                isActionUp = false;
                break;

            case MotionEvent.ACTION_UP:
                isActionUp = true;
                // A tap is matched by exact y equality between down and up, and x is ignored.
                // Lowering mStartY by one afterwards stops a further up at the same y, without a
                // new down, from reporting the tap again.
                if (mStartY == eventY) {
                    if (mObservableWebViewCallBack != null) {
                        mObservableWebViewCallBack.onTouch();
                    }
                    mStartY -= 1;
                }
                break;
            default:
                isActionUp = false;
                break;
        }
        // Every event still reaches WebView, so scrolling and link handling are unaffected by the
        // tracking above.
        return super.onTouchEvent(event);
    }

    /**
     * The isShow argument of onScrollStop carries the scroll direction: false when the offset
     * grew, true otherwise.
     */
    public interface IObservableWebView {

        /**
         * 停止滚动
         */
        void onScrollStop(boolean isShow);

        /**
         * 点击
         */
        void onTouch();

        /**
         * 滚动到底部
         */
        void onScrollToBottom();

        /**
         * 滚动到顶部
         */
        void onScrollToTop();
    }


    /**
     * Only one callback is held. Passing null stops every report, because both handlers check for
     * it.
     */
    public void setObservableWebViewCallBack(IObservableWebView callBack) {
        this.mObservableWebViewCallBack = callBack;
    }
}
