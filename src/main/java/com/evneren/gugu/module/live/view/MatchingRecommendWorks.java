/*
 * Shows recommended works as a ViewPager carousel that advances one page every 3 seconds and
 * forwards a tapped work to an OnWorkClickListener. setData fills the list, rebuilds the pages and
 * starts the timer. Each delayed message calls scrollToNext, each return of the pager to idle
 * posts the next one, and a drag cancels the pending one. With two or more works the adapter
 * reports Integer.MAX_VALUE pages and maps each position back with a modulo, so the pager keeps
 * moving forward through the list in a loop.
 */
package com.evneren.gugu.module.live.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.jakewharton.rxbinding2.view.RxView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.rx.RxUtil;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.model.talk.MatchWorkInfo;
import com.evneren.lib.core.app.DisplayUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class MatchingRecommendWorks extends FrameLayout {
    private MPagerAdapter mAdapter;
    private OnWorkClickListener mListener;

    private ViewPager   mPager;

    /**
     * The what code of the auto-scroll message, which is always posted with a 3000 ms delay.
     */
    private static final int ACTION_SCROLL = 2;
    private AutoScrollHandler mHandler = new AutoScrollHandler(this);
    /**
     * Reaches the view only through a WeakReference, so a delayed scroll message does not keep a
     * detached carousel alive.
     */
    private static class AutoScrollHandler extends Handler {
        private WeakReference<MatchingRecommendWorks> mRootView;
        public AutoScrollHandler(MatchingRecommendWorks view) {
            mRootView = new WeakReference<MatchingRecommendWorks>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == ACTION_SCROLL &&  mRootView.get() != null){
                mRootView.get().scrollToNext();
            }
        }
    }

    public interface OnWorkClickListener {
        void onClickWork(MatchWorkInfo work);
    }

    /**
     * Backing data for the adapter; setData replaces its contents in place, and the field is never
     * reassigned.
     */
    private List<MatchWorkInfo> mWorkList = new ArrayList<>();

    public MatchingRecommendWorks(@NonNull Context context) {
        this(context, null);
    }

    public MatchingRecommendWorks(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MatchingRecommendWorks(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // 上下左右 5dp 空隙
        // 作品封面 143*90
        LayoutInflater.from(context).inflate(R.layout.v_matching_recommend, this);
        setPadding(DisplayUtils.dp2px(5), DisplayUtils.dp2px(5), DisplayUtils.dp2px(5), DisplayUtils.dp2px(5));
        setBackgroundResource(R.drawable.bg_ffffff_corner_5_border_0);
        setForegroundGravity(Gravity.CENTER);
        mPager   = (ViewPager)   findViewById(R.id.vp_content);

        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Reaching idle, after a swipe or an automatic move, schedules the next advance in
                // 3000 ms. A drag cancels the pending advance, so an automatic move does not
                // overtake the user's swipe.
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    mHandler.sendEmptyMessageDelayed(ACTION_SCROLL, 3000);
                } else if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                    mHandler.removeMessages(2);
                }
            }
        });

        mAdapter = new MPagerAdapter();
        mPager.setAdapter(mAdapter);
    }

    private class MPagerAdapter extends PagerAdapter {
        private MatchWorkInfo getItemData(int position) {
            // Maps the virtual position back to the list: with 3 works, position 7 gives 7 % 3 =
            // 1, the second work. Pages are only created when getCount is non-zero, so the size is
            // at least 1 here.
            position = position % mWorkList.size();
            return mWorkList.get(position);
        }

        private View createItemView(final MatchWorkInfo data) {
            View v = View.inflate(getContext(), R.layout.item_matching_recommend_work, null);
            // throttleFirst passes the first click in each 500 ms window and drops the rest. The
            // stream is composed with RxUtil.bindToLifecycle on this view and delivered on the
            // main thread.
            RxView.clicks(v).throttleFirst(500, TimeUnit.MILLISECONDS)
                    .compose(RxUtil.<Object>bindToLifecycle(MatchingRecommendWorks.this))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<Object>() {
                @Override
                public void accept(Object o) {
                    if (mListener != null) {
                        mListener.onClickWork(data);
                    }
                }
            });
            SimpleDraweeView ivCover = (SimpleDraweeView) v.findViewById(R.id.sdv_cover);
            ImageView ivWorkType = (ImageView) v.findViewById(R.id.iv_work_type);
            // Types 21 and 22 get a 64dp-wide cover and all other types 143dp. The same width and
            // a height of 90 go with coverUrl to QiniuUtil.fixQiniuServerUrl. The width is set
            // before the view is added to the container, so its first layout uses it.
            if (data.type == 21 || data.type == 22) {
                ivCover.getLayoutParams().width = DisplayUtils.dp2px(64);
                ivCover.setImageURI(QiniuUtil.fixQiniuServerUrl(data.coverUrl, 64, 90));
                ivWorkType.setImageResource(R.drawable.biaoqian_manju);
            } else if (data.type == 13 || data.type == 14) {
                ivCover.getLayoutParams().width = DisplayUtils.dp2px(143);
                ivCover.setImageURI(QiniuUtil.fixQiniuServerUrl(data.coverUrl, 143, 90));
                ivWorkType.setImageResource(R.drawable.manqian_duihuaju);
            } else {
                ivCover.getLayoutParams().width = DisplayUtils.dp2px(143);
                ivCover.setImageURI(QiniuUtil.fixQiniuServerUrl(data.coverUrl, 143, 90));
                ivWorkType.setImageResource(R.drawable.biaoqian_manhua);
            }

            TextView tvTitle = (TextView) v.findViewById(R.id.tv_title);
            TextView tvDesc = (TextView) v.findViewById(R.id.tv_desc);
            tvTitle.setText(data.title);
            tvDesc.setText(data.desc);
            return v;
        }

        @Override
        public int getCount() {
            // Zero or one work reports the real count, so a single page neither loops nor scrolls.
            // Two or more report Integer.MAX_VALUE, so scrollToNext can keep advancing while
            // getItemData wraps around.
            if (mWorkList.size() <= 1) {
                return mWorkList.size();
            }
            return Integer.MAX_VALUE;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // POSITION_NONE makes notifyDataSetChanged rebuild every page, so setData shows the
            // new works instead of cached views.
            return POSITION_NONE;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            View view = createItemView(getItemData(position));
            container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return view;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            if (object instanceof View) {
                container.removeView((View) object);
            }
        }
    }

    /**
     * Copies the elements into mWorkList, so later changes to the caller's list are not seen, and
     * a null list throws from addAll. The pending scroll is removed before a new one is posted, so
     * repeated calls keep a single timer.
     */
    public void setData(List<MatchWorkInfo> list) {
        mWorkList.clear();
        mWorkList.addAll(list);
        mAdapter.notifyDataSetChanged();
        mHandler.removeMessages(ACTION_SCROLL);
        mHandler.sendEmptyMessageDelayed(ACTION_SCROLL, 3000);
    }

    public void setOnWorkClickListener(OnWorkClickListener lsn) {
        this.mListener = lsn;
    }

    private void scrollToNext() {
        // Once the pager is laid out, setCurrentItem scrolls smoothly. When the page settles, the
        // IDLE state posts the following step, which keeps the carousel cycling.
        mPager.setCurrentItem(mPager.getCurrentItem() + 1);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops any pending advance, so the handler does not move a pager that is no longer in the
        // window.
        if (mHandler != null) {
            mHandler.removeMessages(ACTION_SCROLL);
        }
    }
}
