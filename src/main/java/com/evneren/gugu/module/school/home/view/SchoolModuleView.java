/*
 * Shows one tab per HomeModule in a horizontal strip and keeps it in step with a ViewPager.
 * setData rebuilds the tabs inside an inner LinearLayout, then setupWithViewPager links the two.
 * Page changes mark the matching tab and scroll it to the centre, and tab taps switch the pager
 * page. A swipe across the strip wider than the touch slop moves the pager one page instead of
 * scrolling freely, and onMeasure pads the strip so the end tabs can also be centred. Swipes and
 * taps have no effect until setData has set viewPager, which starts null.
 */
package com.evneren.gugu.module.school.home.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.data.model.school.HomeModule;
import com.evneren.lib.core.common.CollectionUtils;

import java.util.List;

public class SchoolModuleView extends HorizontalScrollView {
    /**
     * X of the last ACTION_DOWN, recorded in both touch handlers so ACTION_UP can measure the
     * swipe.
     */
    private int lastEventX = 0;
    private int mTouchSlop = 0;

    private OnItemClickListener mOnItemClickListener;
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener mPageChangeListener;
    private CenterTabStrip tabStrip;

    public SchoolModuleView(@NonNull Context context) {
        this(context, null);
    }

    public SchoolModuleView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SchoolModuleView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        tabStrip = new CenterTabStrip(context);
        addView(tabStrip, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void setData(ViewPager viewPager, final List<HomeModule> dataList, int currentIndex) {
        if (CollectionUtils.isEmpty(dataList)) {
            tabStrip.removeAllViews();
            return;
        }

        if (currentIndex < 0) currentIndex = 0;
        // Clamps an index past the end to the last tab, e.g. 4 modules and index 7 gives 3.
        if (currentIndex >= dataList.size() - 1) currentIndex = dataList.size() - 1;

        // Detaches the listener from the previous pager, so that pager no longer drives this strip
        // after a rebind.
        if (this.viewPager != null && mPageChangeListener != null) {
            this.viewPager.removeOnPageChangeListener(mPageChangeListener);
        }
        this.viewPager = viewPager;
        tabStrip.removeAllViews();

        for (final HomeModule module : dataList) {
            // The position comes from indexOf, which finds the first element equal to module.
            final View child = createChildView(module, currentIndex == dataList.indexOf(module));
            child.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClickListener != null) {
                        // The index is looked up when the tap happens, in the same list the tabs
                        // were built from.
                        mOnItemClickListener.onItemClick(child, module, dataList.indexOf(module));
                    }
                }
            });
            LinearLayout.LayoutParams params =
                    new LinearLayout.LayoutParams(dp2px(100), dp2px(75));
            tabStrip.addView(child, params);
        }

        setupWithViewPager(viewPager, currentIndex);
    }

    private View createChildView(HomeModule module, boolean isSelected) {
        // Inflates against tabStrip without attaching it, and tags the view with its module so
        // updateSelectedState can reload its images later.
        View child = LayoutInflater.from(getContext()).inflate(R.layout.view_item_school_module, tabStrip, false);
        child.setTag(module);
        child.setSelected(isSelected);

        // load icons
        SimpleDraweeView iconView = (SimpleDraweeView) child.findViewById(R.id.module_icon);
        TextView titleView = (TextView) child.findViewById(R.id.module_title);

        if (isSelected) {
            // selected tab state
            iconView.setImageURI(TPUtil.parseImg(module.enabledImage, 40, 40));
            titleView.setTextColor(ContextCompat.getColor(getContext(), R.color.color_222222));
        } else {
            // disabled tab state
            iconView.setImageURI(TPUtil.parseImg(module.disabledImage, 40, 40));
            titleView.setTextColor(ContextCompat.getColor(getContext(), R.color.color_999999));
        }
        titleView.setText(module.name);

        return child;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Masking the action keeps the pointer index bits out of the switch.
        int action = ev.getAction() & MotionEvent.ACTION_MASK;
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                lastEventX = (int) ev.getX();
                break;
        }
        // When a child view handles the down, onTouchEvent may not see it, so the start X is
        // recorded here. Super still decides whether to take over the drag.
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getAction() & MotionEvent.ACTION_MASK;
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                lastEventX = (int) ev.getX();
                break;
            case MotionEvent.ACTION_UP:
                int nowX = (int) ev.getX();
                int disX = lastEventX - nowX;
                // Example: slop 16px, down at 300, up at 200 gives disX 100. That is past the slop
                // and nowX is smaller, so the pager goes to the next page.
                if (Math.abs(disX) > mTouchSlop) {
                    if (nowX > lastEventX) {
                        // move to pre
                        snapToPre();
                    } else {
                        // move to next
                        snapToNext();
                    }
                }
                break;
        }

        return true;
    }

    private void snapToPre() {
        if (viewPager == null) return;
        // This only changes the pager page. The strip updates when onPageSelected calls
        // snapToIndex.
        int setPos = Math.max(viewPager.getCurrentItem() - 1, 0);
        viewPager.setCurrentItem(setPos, true);
    }

    private void snapToNext() {
        if (viewPager == null) return;
        // Clamped to the last tab, so a swipe on the last page does nothing.
        int setPos = Math.min(viewPager.getCurrentItem() + 1, tabStrip.getChildCount() - 1);
        viewPager.setCurrentItem(setPos, true);
    }

    private void snapToIndex(int pos) {
        // Throws if the pager reports a page with no tab, for example a pager with more pages than
        // modules.
        if (pos < 0 || pos > tabStrip.getChildCount() - 1) {
            throw new IllegalArgumentException("pos in out of range");
        }
        updateSelectedState(pos);
        // Steps 120dp per tab while tabs are 100dp wide. With the left padding from onMeasure, tab
        // pos is centred only when the divider between tabs is 20dp.
        int posX = dp2px(120) * pos;
        smoothScrollTo(posX, 0);
    }


    /**
     * Changes only the tabs whose selected state flips, so unchanged tabs keep their images
     * without reloading.
     */
    private void updateSelectedState(int selectedIndex) {
        int childCount = tabStrip.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = tabStrip.getChildAt(i);
            HomeModule tag = (HomeModule) child.getTag();
            if (i == selectedIndex) {
                if (!child.isSelected()) {
                    child.setSelected(true);
                    SimpleDraweeView iconView = (SimpleDraweeView) child.findViewById(R.id.module_icon);
                    TextView titleView = (TextView) child.findViewById(R.id.module_title);
                    iconView.setImageURI(TPUtil.parseImg(tag.enabledImage, 40, 40));
                    titleView.setTextColor(ContextCompat.getColor(getContext(), R.color.color_222222));
                }
            } else {
                if (child.isSelected()) {
                    child.setSelected(false);
                    SimpleDraweeView iconView = (SimpleDraweeView) child.findViewById(R.id.module_icon);
                    TextView titleView = (TextView) child.findViewById(R.id.module_title);
                    iconView.setImageURI(TPUtil.parseImg(tag.disabledImage, 40, 40));
                    titleView.setTextColor(ContextCompat.getColor(getContext(), R.color.color_999999));
                }
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Example: a 360px wide view at density 1 gives (360 - 100) / 2 = 130px. At scroll 0 the
        // first tab sits centred.
        int spaceWidth = (getMeasuredWidth() - dp2px(100)) / 2;
        // setPadding triggers a new layout pass, so padding is reset only when the value differs.
        // This keeps measuring from looping.
        if (tabStrip.getPaddingLeft() != spaceWidth || tabStrip.getPaddingRight() != spaceWidth) {
            tabStrip.setPadding(spaceWidth, 0, spaceWidth, 0);
        }
    }

    /**
     * A horizontal LinearLayout that draws the space drawable only between tabs, not before the
     * first or after the last.
     */
    private class CenterTabStrip extends LinearLayout {

        public CenterTabStrip(Context context) {
            super(context);
            setDividerDrawable(ContextCompat.getDrawable(context, R.drawable.space_drawable));
            setShowDividers(SHOW_DIVIDER_MIDDLE);
        }
    }

    public interface OnItemClickListener {
        /**
         * position is the tab's index in the list passed to setData.
         */
        void onItemClick(View itemView, HomeModule data, int position);
    }

    /**
     * Each call adds a page listener to the pager in place of the earlier one. It also replaces
     * any item click listener set earlier, so tapping a tab always switches the page.
     */
    private void setupWithViewPager(final ViewPager viewPager, final int initPosition) {
        mPageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Each page selection marks the tab and scrolls the strip to it.
                snapToIndex(position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        };
        viewPager.addOnPageChangeListener(mPageChangeListener);

        setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, HomeModule data, int position) {
                snapViewPager(position);
            }
        });

        // Delayed by 150ms, this jumps to the starting page without animation.
        viewPager.postDelayed(new Runnable() {
            @Override
            public void run() {
                viewPager.setCurrentItem(initPosition);
            }
        }, 150L);
    }

    private void snapViewPager(final int pos) {
        if (viewPager == null) return;
        // Tapping the tab that is already showing does not reset the pager.
        if (viewPager.getCurrentItem() == pos) return;
        viewPager.setCurrentItem(pos, true);
    }

    private int dp2px(int dp) {
        // The cast truncates, e.g. 100dp at density 2.625 gives 262.5, which becomes 262px.
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
        return (int) px;
    }
}
