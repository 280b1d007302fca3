/*
 * Shows a horizontally scrollable row of tabs. Each tab is an icon with an optional number badge,
 * above a label, and a small downward triangle is drawn at the top edge over the selected tab.
 * Tabs are first collected through the addTab overloads, which forward to an inner
 * FixedLinearLayout. Nothing is shown until setup() builds one child view per tab, so
 * setDefaultSelected and setOnSelectedChangeListener must come before setup to affect the initial
 * selection. showDotView and hideDotView only take effect after setup, because they need each
 * Tab's host view. A click restyles the old and new tabs, notifies the listener, moves the
 * selected index, scrolls when there are more than five tabs and redraws the arrow.
 */
package com.evneren.gugu.modules.achievement.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 成就系统Tab栏
 */

public class AchievementTabView extends HorizontalScrollView {

    /**
     * Only child of this scroll view. It holds the tab list, the selection and the arrow, and
     * every public method here delegates to it.
     */
    private FixedLinearLayout mContainer;

    public AchievementTabView(Context context) {
        this(context, null);
    }

    public AchievementTabView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AchievementTabView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContainer = new FixedLinearLayout(context);
        // WRAP_CONTENT width lets the container grow wider than the screen when there are more
        // than five tabs, which is what makes the row scrollable.
        addView(mContainer, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void addTab(@DrawableRes int icon, @StringRes int label) {
        mContainer.addTab(icon, label);
    }

    public void addTab(@DrawableRes int icon, String label) {
        mContainer.addTab(icon, label);
    }

    public void addTab(Uri uri, String label) {
        mContainer.addTab(uri, label);
    }

    public void addTab(Drawable drawable, String label) {
        mContainer.addTab(drawable, label);
    }

    public void setup() {
        mContainer.setup();
    }

    public void showDotView(int tabIndex, String dotNumberInfo) {
        mContainer.showDotView(tabIndex, dotNumberInfo);
    }

    public void hideDotView(int tabIndex) {
        mContainer.hideDotView(tabIndex);
    }

    public void setOnSelectedChangeListener(OnSelectedChangeListener onSelectedChangeListener) {
        mContainer.setOnSelectedChangeListener(onSelectedChangeListener);
    }

    public void setDefaultSelected(int tabIndex){
        mContainer.setDefaultSelected(tabIndex);
    }

    /**
     * Horizontal row that owns the Tab list, the selected index and the arrow drawing. Its private
     * methods are reached from the outer view's public ones.
     */
    class FixedLinearLayout extends LinearLayout {

        /**
         * Index of the selected tab, 0 unless setDefaultSelected or a click changes it. onDraw
         * uses it to place the arrow, and onTabClick uses it to find the tab to deselect.
         */
        private int mLastSelectedIndex = 0;
        /**
         * Kept in insertion order, which is also the order of the child views. Tab keeps
         * Object.equals, so indexOf and contains match only the same Tab instance.
         */
        private List<Tab> mTabs = new ArrayList<>();
        /**
         * With more tabs than this, each tab is screen width / 5 wide and the row scrolls.
         * Otherwise the tabs share the screen width evenly.
         */
        private int mMaxScreenItemCount = 5;
        private OnSelectedChangeListener mChangeListener;
        private int mArrowWidth;
        private int mArrowHeight;
        private Paint mArrowPaint;
        private Path mArrowPath;

        FixedLinearLayout(Context context) {
            this(context, null);
        }

        FixedLinearLayout(Context context, @Nullable AttributeSet attrs) {
            this(context, attrs, 0);
        }

        FixedLinearLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
            setOrientation(HORIZONTAL);
            setGravity(Gravity.CENTER_VERTICAL);
            setBackgroundColor(Color.parseColor("#ffffff"));
            // The 14dp top padding leaves room for the 8dp-high arrow, which is drawn from y = 0
            // downwards.
            setPadding(0, dp2px(14), 0, dp2px(14));
            // A LinearLayout skips onDraw by default, so without this the arrow would never be
            // painted.
            setWillNotDraw(false);
            mArrowWidth = dp2px(15);
            mArrowHeight = dp2px(8);
            mArrowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            mArrowPaint.setColor(Color.parseColor("#f1f2f3"));
            mArrowPaint.setStyle(Paint.Style.FILL);
            mArrowPath = new Path();

            // In the layout editor, builds a preview with five sample tabs, the third selected and
            // badges on the second and third.
            if(isInEditMode()) {
                mLastSelectedIndex = 2;
                addTab(R.drawable.wdcj_cz_86, R.string.my_achievement_tab_create);
                addTab(R.drawable.wdcj_cl_86, R.string.my_achievement_tab_chuling);
                addTab(R.drawable.wdcj_th_86, R.string.my_achievement_tab_tuhao);
                addTab(R.drawable.wdcj_rq_86, R.string.my_achievement_tab_renqi);
                addTab(R.drawable.wdcj_hy_86, R.string.my_achievement_tab_huoyue);
                setup();
                showDotView(2, "2");
                showDotView(1, "1");
            }
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            int count = mTabs.size();
            if(count > 0) {
                // Places the arrow at the centre of the selected slot. With a measured width of
                // 1080px and 5 tabs, itemWidth is 216 and index 2 gives 3*216 - 108 = 540.
                int itemWidth = getMeasuredWidth() / count;
                int startWidth = (mLastSelectedIndex + 1) * itemWidth - itemWidth / 2;
                drawArrow(canvas, startWidth);
            }

        }

        /**
         * Draws a triangle whose base lies on the top edge, mArrowWidth wide and centred on
         * triangleVertex, with its tip mArrowHeight below, so it points down into the padding.
         */
        private void drawArrow(Canvas canvas, int triangleVertex) {
            mArrowPath.reset();
            mArrowPath.moveTo(triangleVertex - mArrowWidth / 2, 0);
            mArrowPath.lineTo(triangleVertex, mArrowHeight);
            mArrowPath.lineTo(triangleVertex + mArrowWidth / 2, 0);
            mArrowPath.close();
            canvas.drawPath(mArrowPath, mArrowPaint);
        }

        /**
         * The badge is child 1 of the icon FrameLayout, which is child 0 of the host, as built by
         * createTabView. Out-of-range indices and tabs without a host (before setup) are ignored.
         * The text is only set when the badge is hidden, so a new number given while it is visible
         * leaves the old one shown.
         */
        private void showDotView(int tabIndex, String dotNumberInfo) {
            if(tabIndex >= 0 && tabIndex < mTabs.size()) {
                Tab tab = mTabs.get(tabIndex);
                if(tab != null) {
                    ViewGroup host = tab.host;
                    if(host != null) {
                        FrameLayout imageContainer = (FrameLayout) host.getChildAt(0);
                        TextView dot = (TextView) imageContainer.getChildAt(1);
                        if(dot.getVisibility() != VISIBLE) {
                            dot.setVisibility(VISIBLE);
                            dot.setText(dotNumberInfo);
                        }
                    }
                }
            }
        }

        /**
         * GONE rather than INVISIBLE, so the hidden badge takes no layout space. The same range
         * and host checks as showDotView apply.
         */
        private void hideDotView(int tabIndex) {
            if(tabIndex >= 0 && tabIndex < mTabs.size()) {
                Tab tab = mTabs.get(tabIndex);
                if(tab != null) {
                    ViewGroup host = tab.host;
                    if(host != null) {
                        FrameLayout imageContainer = (FrameLayout) host.getChildAt(0);
                        TextView dot = (TextView) imageContainer.getChildAt(1);
                        if(dot.getVisibility() != GONE) {
                            dot.setVisibility(GONE);
                        }
                    }
                }
            }
        }

        private void setOnSelectedChangeListener(OnSelectedChangeListener onSelectedChangeListener) {
            mChangeListener= onSelectedChangeListener;
        }

        /**
         * Resolves both resources through this view's Context right away, so the Tab stores a
         * Drawable and a String.
         */
        private void addTab(@DrawableRes int icon, @StringRes int label) {
            addTab(ContextCompat.getDrawable(getContext(), icon), getResources().getString(label));
        }

        private void addTab(@DrawableRes int icon, String label) {
            addTab(ContextCompat.getDrawable(getContext(), icon), label);
        }

        private void addTab(Uri uri, String label) {
            Tab tab = new Tab(uri, label);
            addTab(tab);
        }

        private void addTab(Drawable drawable, String label) {
            Tab tab = new Tab(drawable, label);
            addTab(tab);
        }

        private void addTab(Tab tab) {
            if(mTabs.contains(tab)) {
                return;
            }
            mTabs.add(tab);
        }

        /**
         * Builds one view per tab and calls onChange once for the preselected index, before that
         * tab's view is added. With more than five tabs each gets screen width / 5, for example
         * 216px on a 1080px screen, and seven tabs then span 1512px. Otherwise each gets screen
         * width / count, so three tabs get 360px each. An empty list adds nothing and divides by
         * nothing.
         */
        private void setup() {
            for (Tab tab : mTabs) {
                int index = mTabs.indexOf(tab);
                if(index == mLastSelectedIndex) {
                    if(mChangeListener != null) {
                        mChangeListener.onChange(index);
                    }
                }

                addView(createTabView(tab, index == mLastSelectedIndex), mTabs.size() > mMaxScreenItemCount ? new LayoutParams(width() / mMaxScreenItemCount, LayoutParams.WRAP_CONTENT) : new LayoutParams(width() / mTabs.size(), LayoutParams.WRAP_CONTENT));
                invalidate();
            }
        }

        /**
         * Builds host LinearLayout → [FrameLayout(icon at index 0, badge at index 1), label
         * TextView]. showDotView, hideDotView, updateTabViewState and updateImageView cast
         * children by these positions, so reordering the tree breaks them.
         */
        private View createTabView(final Tab tab, boolean isSelected) {
            LinearLayout linearLayout = new LinearLayout(getContext());
            linearLayout.setOrientation(VERTICAL);
            linearLayout.setGravity(Gravity.CENTER);
            linearLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    onTabClick(tab, (LinearLayout) view);
                }
            });

            FrameLayout imageContainer = new FrameLayout(getContext());
            imageContainer.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            SimpleDraweeView simpleDraweeView = new SimpleDraweeView(getContext());
            FrameLayout.LayoutParams simpleDraweeViewLp = new FrameLayout.LayoutParams(dp2px(35), dp2px(35));
            simpleDraweeViewLp.gravity = Gravity.CENTER;
            simpleDraweeView.setLayoutParams(simpleDraweeViewLp);
            simpleDraweeView.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_XY);
            simpleDraweeView.getHierarchy().setPlaceholderImage(R.drawable.img5);
            // A Uri takes precedence and is loaded by Fresco, with the placeholder shown until
            // then. Otherwise the stored Drawable is set directly.
            if(tab.uri != null) {
                simpleDraweeView.setImageURI(tab.uri);
            }else{
                simpleDraweeView.setImageDrawable(tab.icon);
            }
            imageContainer.addView(simpleDraweeView);

            TextView dot = new TextView(getContext());
            FrameLayout.LayoutParams dotLp = new FrameLayout.LayoutParams(dp2px(15), dp2px(15));
            dotLp.gravity = Gravity.TOP | Gravity.RIGHT;
            dot.setLayoutParams(dotLp);
            ViewCompat.setBackground(dot, ContextCompat.getDrawable(getContext(), R.drawable.achievement_dot_bg));
            dot.setTextColor(Color.WHITE);
            dot.setGravity(Gravity.CENTER);
            dot.setVisibility(GONE);
            imageContainer.addView(dot);

            // Replaces the container's WRAP_CONTENT params with fixed selected or unselected
            // sizes.
            updateImageView(imageContainer, isSelected);
            linearLayout.addView(imageContainer);
            TextView textView = new TextView(getContext());
            textView.setText(tab.label);
            updateTextView(textView, isSelected);
            LayoutParams textViewParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            textViewParams.topMargin = dp2px(10);
            linearLayout.addView(textView, textViewParams);
            // Links the model to its view, so later badge updates and deselection can find it.
            tab.host = linearLayout;
            // set tag for find this tab
            linearLayout.setTag(tab);
            return linearLayout;
        }

        /**
         * A click on the already selected tab does nothing. Otherwise the new tab is styled and
         * reported to the listener, the previous tab is restyled from its host, and then the index
         * moves and the arrow is redrawn.
         */
        private void onTabClick(Tab tab, LinearLayout linearLayout) {
            int index = mTabs.indexOf(tab);
            if(index == mLastSelectedIndex) {
                return;
            }
            // change selected state
            updateTabViewState(linearLayout, true);
            if(mChangeListener != null) {
                mChangeListener.onChange(index);
            }

            // unselected last
            Tab lastTab = mTabs.get(mLastSelectedIndex);
            ViewGroup lastTabViewHost = lastTab.host;
            if(lastTabViewHost != null) {
                updateTabViewState(lastTabViewHost, false);
            }

            mLastSelectedIndex = index;
            tryToScroll(tab);
            invalidate();
        }

        /**
         * Child 0 is the icon container and child 1 is the label, matching createTabView.
         */
        private void updateTabViewState(ViewGroup linearLayout, boolean selected) {
            updateImageView((ViewGroup) linearLayout.getChildAt(0), selected);
            updateTextView((TextView) linearLayout.getChildAt(1), selected);
        }

        /**
         * setTextSize(float) takes sp. A selected tab gets 15sp dark text, an unselected one 13sp
         * grey.
         */
        private void updateTextView(TextView textView, boolean selected) {
            if(selected) {
                textView.setTextSize(15f);
                textView.setTextColor(Color.parseColor("#222222"));
            }else{
                textView.setTextSize(13f);
                textView.setTextColor(Color.parseColor("#999999"));

            }
        }

        /**
         * A selected tab gets a 48dp container, a 43dp icon and a 15dp badge at 9sp. An unselected
         * one gets 40dp, 35dp and 13dp at 8sp. The badge stays pinned top-right of the container,
         * so it grows with the icon.
         */
        private void updateImageView(ViewGroup imageContainer, boolean selected) {
            View imageView = imageContainer.getChildAt(0);
            FrameLayout.LayoutParams imageLp = (FrameLayout.LayoutParams) imageView.getLayoutParams();

            TextView dot = (TextView) imageContainer.getChildAt(1);
            FrameLayout.LayoutParams dotLp = (FrameLayout.LayoutParams) dot.getLayoutParams();

            LinearLayout.LayoutParams imageContainerLp;
            if(selected) {
                imageContainerLp = new LinearLayout.LayoutParams(dp2px(48), dp2px(48));
                imageLp.width = dp2px(43);
                imageLp.height =  dp2px(43);
                dotLp.width = dp2px(15);
                dotLp.height = dp2px(15);
                dot.setTextSize(9);
            } else {
                imageContainerLp = new LinearLayout.LayoutParams(dp2px(40), dp2px(40));
                imageLp.width = dp2px(35);
                imageLp.height = dp2px(35);
                dotLp.width = dp2px(13);
                dotLp.height = dp2px(13);
                dot.setTextSize(8);
            }
            // Setting the params again requests a layout pass, so the size change is applied.
            imageContainer.setLayoutParams(imageContainerLp);
            imageView.setLayoutParams(imageLp);
            dot.setLayoutParams(dotLp);
        }

        /**
         * Truncates toward zero. 15dp is 45px at density 3 but 22px at density 1.5, since 22.5
         * becomes 22.
         */
        private int dp2px(int dp) {
            return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
        }

        /**
         * Uses the full display width, not this view's width. Tab widths and scroll targets
         * therefore assume the bar spans the screen.
         */
        private int width() {
            return getResources().getDisplayMetrics().widthPixels;
        }

        /**
         * Centres the clicked tab when the row scrolls. On a 1080px screen with itemWidth 216,
         * index 5 has its centre at 1188, which is past 540, so the row scrolls to 648. Index 1
         * has its centre at 324, so the row scrolls back to 0.
         */
        private void tryToScroll(Tab tab) {
            if(mTabs.size() > mMaxScreenItemCount) {
                HorizontalScrollView scrollView = (HorizontalScrollView) getParent();
                if(scrollView != null) {
                    int index = mTabs.indexOf(tab);
                    int itemWidth = width() / mMaxScreenItemCount;
                    int startWidth = (index + 1) * itemWidth - itemWidth / 2;
                    if(startWidth > width() / 2) {
                        scrollView.smoothScrollTo(startWidth - width() / 2, 0);
                    } else{
                        scrollView.smoothScrollTo(0, 0);
                    }
                }
            }
        }

        /**
         * Out-of-range indices are ignored. This neither restyles views already built nor redraws,
         * so it is meant to be called before setup.
         */
        public void setDefaultSelected(int tabIndex) {
            if(tabIndex >= 0 && tabIndex < mTabs.size()) {
                mLastSelectedIndex = tabIndex;
            }
        }
    }

    /**
     * Holds either an icon or a uri together with a label. host stays null until createTabView
     * runs.
     */
    private class Tab {
        private Drawable icon;
        private Uri uri;
        private String label;
        private ViewGroup host;

        Tab(Drawable icon, String label) {
            this.icon = icon;
            this.label = label;
        }

        Tab(Uri uri, String label) {
            this.uri = uri;
            this.label = label;
        }
    }

    /**
     * Receives the tab index, both from setup for the initial selection and from each click that
     * changes the selection.
     */
    public interface OnSelectedChangeListener{
        void onChange(int index);
    }
}
