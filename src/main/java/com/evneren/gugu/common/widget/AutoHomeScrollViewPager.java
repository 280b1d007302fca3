/*
 * Infinitely looping image banner. BasePagerAdapter reports Integer.MAX_VALUE pages for a list
 * with more than one item, and maps each virtual position to a data index by modulo. The pager
 * starts at data size × 100, so it can be swiped both ways. A Handler message moves forward one
 * page and reposts itself until stopAutoScroll removes it. That happens on detach and on any touch
 * action other than ACTION_UP, and ACTION_UP restarts it. Page events are turned into real indexes
 * before they reach SmallDotView and OnViewPageChangeListener. Mostly horizontal drags are kept
 * from the parent.
 */
package com.evneren.gugu.common.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.model.BannerImageInfo;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.modules.create.game.CreateUtils;

import java.util.List;

/**
 * 自动轮播View
 */
public class AutoHomeScrollViewPager extends ViewPager {
    //自动播放默认时间
    private static final long DEFAULT_DELAY_TIME = 2000L;
    /**
     * Zero means startAutoScroll() uses DEFAULT_DELAY_TIME. startAutoScroll(long) overwrites it,
     * and the handler reads it again for every repost.
     */
    private long delayTime;
    private static final int MSG_AUTO_SCROLL = 0;
    private SmallDotView smallDotView;
    private MyHandler handler;
    private OnItemClickListener onItemClickListener;
    private OnViewPageChangeListener onViewPageChangeListener;
    /**
     * Stops a second page-change listener from being added when data is set more than once.
     */
    private boolean listenerSet;


    /**
     * Raw screen coordinates of the last ACTION_DOWN, used in dispatchTouchEvent to judge the drag
     * direction.
     */
    int lastX = -1;
    int lastY = -1;

    public void setOnViewPageChangeListener(OnViewPageChangeListener onViewPageChangeListener) {
        this.onViewPageChangeListener = onViewPageChangeListener;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Adds the listener once, on the first call. Positions go through getRealPosition, so listeners
     * and the dot view get the index within the data set, not the virtual pager index.
     */
    private void setListener() {
        if (listenerSet) {
            return;
        }
        listenerSet = true;
        this.addOnPageChangeListener(new OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (onViewPageChangeListener != null && getAdapter() != null) {
                    onViewPageChangeListener.onPageScrolled(getAdapter().getRealPosition(position), positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                // With 3 items, virtual page 301 gives 301 % 3 = 1, so the second dot is marked.
                smallDotView.setIndex(getAdapter() != null ? getAdapter().getRealPosition(position) : 0);
                if (onViewPageChangeListener != null) {
                    onViewPageChangeListener.onPageSelected(getAdapter() != null ? getAdapter().getRealPosition(position) : 0);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (onViewPageChangeListener != null) {
                    onViewPageChangeListener.onPageScrollStateChanged(state);
                }

            }
        });
    }


    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Removes the pending scroll message so the handler stops reposting once the pager leaves
        // the window.
        stopAutoScroll();
    }

    public AutoHomeScrollViewPager(Context context) {
        this(context, null);
    }

    public AutoHomeScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        handler = new MyHandler();
    }

    public void setCustomAdapterDatas(List<BannerImageInfo> mDatas, SmallDotView smallDotView){
        MyPagerAdapter adapter = new MyPagerAdapter( mDatas);
        setAdapter(adapter);
        // With 4 items this is item 400, and 400 % 4 = 0, so the first banner shows with 400 pages
        // of room to the left. With 1 item the adapter count is 1, and ViewPager clamps the item
        // to page 0.
        setCurrentItem(mDatas.size() * 100);
        this.smallDotView = smallDotView;
        setListener();
    }

    public void setAdapter(@NonNull BasePagerAdapter adapter,@NonNull SmallDotView smallDotView){
        setAdapter(adapter);
        // Same start rule as setCustomAdapterDatas. getRealDataSetCount yields 0 for a null list.
        setCurrentItem(adapter.getRealDataSetCount() * 100);
        this.smallDotView = smallDotView;
        setListener();
    }

    public void setDelayTime(long delayTime) {
        this.delayTime = delayTime;
    }

    public void startAutoScroll() {
        // 设置了空数据源
        if (getAdapter() != null && getAdapter().getRealDataSetCount() == 0) {
            return;
        }
        // A zero delay, the field's default, selects the 2000 ms default.
        if (delayTime != 0) {
            startAutoScroll(delayTime);
        } else {
            startAutoScroll(DEFAULT_DELAY_TIME);
        }
    }

    public void startAutoScroll(long delayTime) {
        // Checks getCount, not the real size: a single item passes here because its count is 1.
        if (getAdapter() == null || getAdapter().getCount() <=0) {
            return;
        }

        this.delayTime = delayTime;
        // Clearing any queued message first means each call restarts the countdown rather than
        // starting a second loop.
        handler.removeMessages(MSG_AUTO_SCROLL);
        handler.sendEmptyMessageDelayed(MSG_AUTO_SCROLL, delayTime);
    }

    public void stopAutoScroll() {
        handler.removeMessages(MSG_AUTO_SCROLL);
        CreateUtils.trace(AutoHomeScrollViewPager.this, "stopAutoScroll()");
    }

    @Override
    public BasePagerAdapter getAdapter() {
        return (BasePagerAdapter) super.getAdapter();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // With no adapter or a single item, touches go straight through with no parent-intercept
        // handling.
        if (getAdapter() == null || getAdapter().getRealDataSetCount() == 1) {
            return super.dispatchTouchEvent(ev);
        }

        ViewParent parent = getParent();
        int X = (int) ev.getRawX();
        int Y = (int) ev.getRawY();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastX = X;
                lastY = Y;
                // Claims the gesture at once, so a scrolling parent cannot take it before the
                // direction is known.
                parent.requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                int movedDistanceX = Math.abs(X - lastX);
                int movedDistanceY = Math.abs(Y - lastY);
                // Moving 30 px sideways and 10 px down keeps the gesture in the pager. Moving 10
                // px sideways and 30 px down lets the parent intercept. A tie goes to the pager.
                if (movedDistanceX >= movedDistanceY) {
                    parent.requestDisallowInterceptTouchEvent(true);
                } else {
                    parent.requestDisallowInterceptTouchEvent(false);
                }
                break;
            default:
                // Up, cancel and any other action hand interception back to the parent.
                getParent().requestDisallowInterceptTouchEvent(false);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (getAdapter() == null || getAdapter().getRealDataSetCount() == 1) {
            return super.onTouchEvent(ev);
        }
        int action = ev.getAction();
        // ACTION_UP alone restarts auto-scroll. Down, move and cancel all stop it, so a cancelled
        // gesture leaves the banner still.
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                stopAutoScroll();
                break;
            case MotionEvent.ACTION_UP:
                startAutoScroll();
                break;
            default:
                stopAutoScroll();

        }

        return super.onTouchEvent(ev);
    }

    private class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_AUTO_SCROLL:
                        // Moves to the next virtual index. The huge page count means this never
                        // runs off the end in practice. The message then reposts itself with the
                        // current delayTime.
                        AutoHomeScrollViewPager.this.setCurrentItem(AutoHomeScrollViewPager.this.getCurrentItem() + 1);
                        sendEmptyMessageDelayed(MSG_AUTO_SCROLL, delayTime);
                    break;
                default:
                    super.handleMessage(msg);
            }
            super.handleMessage(msg);
        }
    }

    private class MyPagerAdapter extends BasePagerAdapter<BannerImageInfo>{

        MyPagerAdapter(List<BannerImageInfo> listData) {
            super(listData);
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, final int position) {
            final SimpleDraweeView nDraweeView = (SimpleDraweeView) LayoutInflater.from(getContext()).inflate(R.layout.adapter_item_banner, container, false)
                    .findViewById(R.id.draweeview);

            final BannerImageInfo bannerImg = getRealDataItem(position);
            if (bannerImg != null) {
                // When the item carries layout params, they size both the view and the requested
                // image.
                ViewGroup.LayoutParams params = bannerImg.getParams();

                int layoutWidth = 0;
                int layoutHeight = 0;
                if(params != null) {
                    nDraweeView.setLayoutParams(params);
                    layoutWidth = params.width;
                    layoutHeight = params.height;
                }

                // A zero dimension falls back to the screen width. The height uses a 608:320
                // ratio, so a width of 1080 gives 1080 * 320 / 608 = 568 by integer division.
                if(layoutWidth == 0) {
                    layoutWidth = ScreenUtil.getWidthPixels();
                }

                if(layoutHeight == 0) {
                    layoutHeight = ScreenUtil.getWidthPixels() * 320 / 608;
                }

                String imgUrl = bannerImg.getImgUrl();
                // An empty URL clears the image with a null URI. Otherwise TPUtil.parseImg gets
                // the URL with the target width and height.
                nDraweeView.setImageURI(TextUtils.isEmpty(imgUrl) ? null : TPUtil.parseImg(imgUrl,layoutWidth,layoutHeight));
                nDraweeView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onItemClickListener != null) {
                            // Reports the data index, not the virtual page, for example page 402
                            // with 4 items gives 2.
                            onItemClickListener.onItem(v, getRealPosition(position));
                        }
                    }
                });
            }
            // The view is added even when getRealDataItem returned null, so destroyItem always has
            // a view to remove.
            container.addView(nDraweeView);

            return nDraweeView;
        }
        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // The object is the view that instantiateItem returned, so it can be cast and removed
            // directly.
            container.removeView((SimpleDraweeView)object);
        }

    }
    /**
     * Wraps the list without copying it and maps the pager's virtual positions onto it.
     * isViewFromObject expects subclasses to return the page view itself from instantiateItem.
     */
    public static abstract class BasePagerAdapter<T> extends PagerAdapter{
        private List<T> mList;

        public BasePagerAdapter(List<T> listData) {
            mList = listData;
        }

        public List<T> getRealDataSet() {
            return mList;
        }

        @Nullable
        public T getRealDataItem(int position) {
            // Returns null for a null or empty list. Otherwise it returns the item at the wrapped
            // position.
            return  mList != null && mList.size() > 0 ? mList.get(getRealPosition(position)) : null;
        }

        public int getRealDataSetCount() {
            return mList != null ? mList.size() : 0;
        }

        public int getRealPosition(int position) {
            // With 5 items, position 12 maps to 12 % 5 = 2. A null or empty list maps every
            // position to 0.
            return mList != null && mList.size() > 0 ? position % mList.size() : 0;
        }

        @Override
        public int getCount() {
            // A null list gives 0 and one item gives 1, a single page with no looping. Any other
            // size, including an empty non-null list, gives Integer.MAX_VALUE.
            return mList == null ? 0 : mList.size() == 1 ? 1 : Integer.MAX_VALUE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

    }
    public interface OnViewPageChangeListener{
        void onPageSelected(int position);
        void onPageScrolled(int position, float offset, int offsetPixels);
        void onPageScrollStateChanged(int state);
    }

    public interface OnItemClickListener{
        void onItem(View view, int position);
    }
}
