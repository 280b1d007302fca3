/*
 * A LinearLayout of up to three entries (achievement, wealth, honor) with red-dot markers. The
 * points array controls which entries and dots are visible, and clicks open the matching screen
 * for the user set by setUserId. init inflates the layout, looks up the views and makes this view
 * the click handler for all three entries. setPoints stores the array and re-runs initView, which
 * looks the views up again and applies initPoints. A userId of 0 sends every click to the welcome
 * screen.
 */
package com.evneren.gugu.modules.another.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.evneren.gugu.R;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.modules.analytics.UMActionId;
import com.evneren.gugu.modules.analytics.UMAnalyticsManager;
import com.evneren.gugu.modules.create.game.CreateUtils;
import com.evneren.gugu.modules.tribe.activity.TribeAnotherCommentListActivity;
import com.evneren.gugu.modules.user.achievement.other.OthersAchievementActivity;
import com.evneren.gugu.modules.user.activity.MyWealthActivity;
import com.evneren.gugu.modules.welcome.WelcomeActivity;

/**
 * 用户荣耀榜
 */

public class UserHonorRollView extends LinearLayout implements View.OnClickListener {

    private Context context;

    private View mView;

    /** 财富 */
    private View wealthView;
    // 红点
    private View wealthPoint;

    /** 成就 */
    private View achievementView;
    private View achievementPoint;

    /** 荣耀 */
    private View honorView;

    /** 红点状态，长度决定显示哪些入口 */
    private int[] points;

    /**
     * 0 means no user has been set; onClick treats it as signed out.
     */
    private int userId;

    public UserHonorRollView(Context context) {
        this(context, null);
    }

    public UserHonorRollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UserHonorRollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Stored before init because init inflates the layout with it.
        this.context = context;
        init();
    }

    private void init() {
        CreateUtils.trace(this, " init()");
        mView = View.inflate(context, R.layout.view_user_honor_roll, this);
        initView();
        setView();
    }

    private void setView() {
        achievementView.setOnClickListener(this);
        wealthView.setOnClickListener(this);
        honorView.setOnClickListener(this);
    }

    private void initView() {
        achievementView = mView.findViewById(R.id.achievement);
        wealthView = mView.findViewById(R.id.wealth);
        honorView = mView.findViewById(R.id.honor);
        achievementPoint = mView.findViewById(R.id.iv_achievement_red_point);
        wealthPoint = mView.findViewById(R.id.iv_wealth_red_point);
        // During construction points is still null, so the entries keep their layout-defined
        // visibility until setPoints supplies a non-empty array.
        if(points != null && points.length != 0){
            initPoints();
        }
    }

    private void initPoints() {

        achievementView.setVisibility(View.VISIBLE);
        honorView.setVisibility(View.VISIBLE);
        // With length 2, points[0] drives the achievement dot and the wealth entry is hidden. With
        // length 3, points[0] and points[1] drive the achievement and wealth dots, and points[2]
        // is not read. For example, {1, 0, 1} shows all three entries and only the achievement
        // dot.
        if(points.length == 2) { // 成就 荣耀

            wealthView.setVisibility(View.GONE);
            achievementPoint.setVisibility(points[0]==1?VISIBLE : GONE);
        } else if (points.length == 3) { // 成就 荣耀 财富

            wealthView.setVisibility(View.VISIBLE);
            achievementPoint.setVisibility(points[0]==1?VISIBLE : GONE);
            wealthPoint.setVisibility(points[1]==1?VISIBLE : GONE);
        } else {

            // Any other non-zero length, such as 1 or 4, hides all three entries.
            achievementView.setVisibility(View.GONE);
            wealthView.setVisibility(View.GONE);
            honorView.setVisibility(View.GONE);
        }
    }

    public void setPoints(int[] points) {
        this.points = points;
        // mView is set during construction, so after that setPoints applies the new array
        // immediately.
        if(mView != null) {
            initView();
        }
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }


    @Override
    public void onClick(View v) {
        CreateUtils.trace(this, "tester=userid=" + SettingsManagement.getUserId());
        // While userId is 0, any entry click opens the welcome screen instead of its target.
        if (userId == 0) {

            CreateUtils.tracerr(this, "onClick() userId = 0");
            WelcomeActivity.openWelcome(getContext(), true);

        } else {
            CreateUtils.tracerr(this, "onClick() userId = " + userId);

            switch (v.getId()) {
                case R.id.wealth: // 财富

                    CreateUtils.trace(this, "onClick() wealth 财富" + userId);
                    // Hides the dot only in this view; the points array keeps its value.
                    wealthPoint.setVisibility(GONE);
                    MyWealthActivity.open(getContext());
                    assetUmeng();
                    break;
                case R.id.achievement: // 成就

                    CreateUtils.trace(this, "onClick() achievement 成就" + userId);
                    // The achievement screen receives the user id as a string.
                    OthersAchievementActivity.open(getContext(), "" + userId);
                    achievementPoint.setVisibility(GONE);
                    // Passes the points length (0 when null), so the tracked event depends on
                    // whether the two-entry or three-entry layout is in use.
                    achievementUmeng(points != null ? points.length : 0);
                    break;
                case R.id.honor: // 荣耀

                    TribeAnotherCommentListActivity.open(getContext(), String.valueOf(userId));
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 用户打点统计 成就
     */
    private void achievementUmeng(int statistics) {
        // Lengths 2 and 3 map to different events; other values track nothing.
        if (statistics == 2) {
            UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A731);
        } else if (statistics == 3){
            UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A734);
        }
    }

    /**
     * 用户打点统计 荣耀
     */
    private void honorUmeng(int statistics) {
        // Only a length of 2 tracks an event.
        if (statistics == 2) {
            UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A732);
        }
    }

    /**
     * 用户打点统计 财富
     */
    private void assetUmeng() {
        UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A733);
    }


}
