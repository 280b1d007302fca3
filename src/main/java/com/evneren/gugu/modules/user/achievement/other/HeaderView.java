/*
 * A two-tab header showing a medal count, an honor count and a user avatar, kept in step with a
 * ViewPager in both directions. The constructor inflates the layout into this FrameLayout and
 * looks up the tab views. Clicking a tab moves the pager, and the pager's page-change listener
 * calls setOnTabSelected to restyle the tabs. Tab clicks do nothing until bindViewPager supplies
 * the pager. setData fills in the counts and avatar at any time after construction.
 */
package com.evneren.gugu.modules.user.achievement.other;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.modules.user.view.UserAvatar;

public class HeaderView extends FrameLayout {

    /**
     * Stays null until bindViewPager runs, which is why both click handlers check it first.
     */
    private ViewPager mHostViewPager;
    /**
     * Built once in initView but only registered with a pager in bindViewPager. Of its three
     * callbacks, only onPageSelected does any work.
     */
    private ViewPager.OnPageChangeListener mOnPackageListListener;

    private TextView mTab1Num;
    private TextView mTab1Text;
    private TextView mTab2Num;
    private TextView mTab2Text;
    private UserAvatar mUserAvatar;

    public HeaderView(Context context) {
        this(context, null);
    }

    public HeaderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Passing attachToRoot true makes the inflated views children of this view, so initView
        // must run after this line for its findViewById calls to succeed.
        LayoutInflater.from(context).inflate(R.layout.component_other_achievement_header, this, true);
        initView();
    }

    private void initView() {
        if (mOnPackageListListener == null) {
            mOnPackageListListener = new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // Swiping the pager restyles the tabs through this call, the same path a tab
                    // click takes once the pager reports the new page.
                    setOnTabSelected(position);
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            };
        }

        mUserAvatar = findViewById(R.id.iv_userhead);

        View mTab1 = findViewById(R.id.tab1);
        mTab1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mHostViewPager != null)
                    mHostViewPager.setCurrentItem(0);
            }
        });
        mTab1Num = mTab1.findViewById(R.id.tv_medal_num);
        mTab1Text = mTab1.findViewById(R.id.tv_medal);

        View mTab2 = findViewById(R.id.tab2);
        mTab2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mHostViewPager != null)
                    mHostViewPager.setCurrentItem(1);
            }
        });
        mTab2Num = mTab2.findViewById(R.id.tv_honor_num);
        mTab2Text = mTab2.findViewById(R.id.tv_honor);
    }

    /**
     * The selected tab gets 40 sp number text and color_ffffff on both its number and label. The
     * other tab gets 30 sp and color_bcf8f8. Any position other than 0 or 1 leaves both tabs
     * unchanged.
     */
    public void setOnTabSelected(@IntRange(from = 0, to = 1) int position) {
        if (position == 0) {
            mTab1Num.setTextSize(40);
            mTab1Num.setTextColor(ContextCompat.getColor(getContext(), R.color.color_ffffff));
            mTab1Text.setTextColor(ContextCompat.getColor(getContext(), R.color.color_ffffff));

            mTab2Num.setTextSize(30);
            mTab2Num.setTextColor(ContextCompat.getColor(getContext(), R.color.color_bcf8f8));
            mTab2Text.setTextColor(ContextCompat.getColor(getContext(), R.color.color_bcf8f8));
        } else if (position == 1) {
            mTab2Num.setTextSize(40);
            mTab2Num.setTextColor(ContextCompat.getColor(getContext(), R.color.color_ffffff));
            mTab2Text.setTextColor(ContextCompat.getColor(getContext(), R.color.color_ffffff));

            mTab1Num.setTextSize(30);
            mTab1Num.setTextColor(ContextCompat.getColor(getContext(), R.color.color_bcf8f8));
            mTab1Text.setTextColor(ContextCompat.getColor(getContext(), R.color.color_bcf8f8));
        }
    }

    /**
     * Counts are shown as plain decimal text, so 12 becomes "12". The VIP flag and avatar Uri go
     * straight to UserAvatar.
     */
    public void setData(int medalNum, int honorNum, boolean isVip, @NonNull Uri avatar) {
        mTab1Num.setText(String.valueOf(medalNum));
        mTab2Num.setText(String.valueOf(honorNum));
        mUserAvatar.setUserAvatar(isVip, avatar);
    }

    /**
     * Only registers the listener and does not restyle the tabs for the pager's current page, so
     * the caller must call setOnTabSelected itself for the initial page.
     */
    public void bindViewPager(@NonNull ViewPager viewPager) {
        this.mHostViewPager = viewPager;
        mHostViewPager.addOnPageChangeListener(mOnPackageListListener);
    }
}
