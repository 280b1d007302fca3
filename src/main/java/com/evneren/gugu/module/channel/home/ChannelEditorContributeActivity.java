/*
 * Shows one member's contribution to a channel: avatar, name, level, reward totals, and counts of
 * reviews, invites and recommendations. The channel id, the user id and the isEditMain flag come
 * in as extras. The presenter's request takes no arguments: it reads the ids back through
 * getChannelId and getUserId_2, then answers with resetData or one of the loading states.
 * Scrolling fades the title bar and status bar in over the header image. A ChannelManageEvent
 * carrying 3 posts events 1 and 2 and then closes the page.
 */
package com.evneren.gugu.module.channel.home;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.mvp.MvpActivity;
import com.evneren.gugu.common.interfaces.OnLoadingAgainListener;
import com.evneren.gugu.common.utils.IntentUtil;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.utils.UITools;
import com.evneren.gugu.common.widget.home.ComicLoadingWidget;
import com.evneren.gugu.common.widget.titlebar.TextActionTitleBar;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.data.model.channel.ChannelContribute;
import com.evneren.gugu.data.model.channel.ChannelRewarderInfo;
import com.evneren.gugu.module.channel.home.presenter.ChannelEditorContributeActivityPresenter;
import com.evneren.gugu.modules.achievement.widget.ObserverScrollView;
import com.evneren.gugu.modules.channel.event.ChannelManageEvent;
import com.evneren.gugu.modules.user.view.UserAvatar;
import com.evneren.gugu.modules.user.view.UserLevelView;
import com.evneren.lib.app.widget.StatusBarUtil;
import com.evneren.lib.core.common.HtmlStringBuilder;
import com.evneren.lib.core.common.StringUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ChannelEditorContributeActivity extends MvpActivity<ChannelEditorContributeActivityPresenter> implements ChannelEditorContributeActivityPresenter.View {

    //标题栏
    private TextActionTitleBar backTitleBar;

    private ImageView ivBg;

    //滑动控件
    private ObserverScrollView scrollView;

    //页面加载图标
    private ComicLoadingWidget loadingWidget;

    //头像
    private UserAvatar ivIcon;

    //用户名
    private TextView tvName;

    //用户等级
    private UserLevelView userLevelView;

    //宝藏值元钻/金币
    private TextView tvContribute;

    //宝藏值奖励金钻/金币
    private TextView tvReward;

    //投稿作品数量，审核
    private TextView tvReviewValue;

    //投稿作品数量，邀请
    private TextView tvInviteValue;

    //推荐
    private TextView tvRecommendValue;

    /**
     * One builder is reused for every resetData call, so it must be cleared before each build.
     */
    private HtmlStringBuilder builder;

    private String channelId;

    private String userId;

    /**
     * Taken from the last loaded info and handed to the presenter through getUserName; it stays
     * empty until data arrives.
     */
    private String userName;

    //是否是主编点开的(显示删除button)
    private boolean isEditMain;

    /**
     * These extra keys must match the ones onCreate reads.
     */
    public static void open(Context context,String channel_id,String user_id, boolean isEditMain) {
        Intent intent = new Intent(context, ChannelEditorContributeActivity.class);
        intent.putExtra("channelId",channel_id);
        intent.putExtra("userId",user_id);
        intent.putExtra("isEditMain",isEditMain);
        IntentUtil.startActivity(context,intent);


    }

    @SuppressLint("WrongViewCast")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_channel_editor_contribute);
        StatusBarUtil.appOverlayStatusBar(this,true,false);
        backTitleBar = findViewById(R.id.titleBar);
        ivBg = findViewById(R.id.iv_back);
        scrollView = findViewById(R.id.scroll_view);
        loadingWidget = findViewById(R.id.loading);
        ivIcon = findViewById(R.id.iv_icon);
        tvName = findViewById(R.id.tv_name);
        userLevelView = findViewById(R.id.user_level);
        tvContribute = findViewById(R.id.tv_contribute);
        tvReward = findViewById(R.id.tv_reward);
        tvReviewValue = findViewById(R.id.tv_review_value);
        tvInviteValue = findViewById(R.id.tv_invite_value);
        tvRecommendValue = findViewById(R.id.tv_recommend_value);

        // Tapping retry on the loading widget repeats the same request.
        loadingWidget.setOnLoadingAgainClickListener(new OnLoadingAgainListener() {
            @Override
            public void onLoadingAgain(View view) {
                getPresenter().requestData();
            }
        });

        ivIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getPresenter().onClickIcon();
            }
        });

        backTitleBar.setOnActionClickListener(new TextActionTitleBar.OnActionClickListener() {
            @Override
            public void onClick(View v) {
                // The action text, shown only by showRemove, starts the removal through the
                // presenter.
                getPresenter().onClickRemove();
            }
        });
        builder = new HtmlStringBuilder();
        // Extras are read before the first request because the presenter pulls the ids through the
        // getters below.
        if(getIntent() != null){
            channelId = getIntent().getStringExtra("channelId");
            userId = getIntent().getStringExtra("userId");
            isEditMain = getIntent().getBooleanExtra("isEditMain", false);
        }
        // The vertical offset t from the scroll view drives the header fade.
        scrollView.setOnViewScrollListener(new ObserverScrollView.OnViewScrollListener() {
            @Override
            public void onChange(ObserverScrollView view, float l, float t) {
                updateHeaderBars(t);
            }
        });
        // Starting at 0 gives a fully transparent bar with white text before any scrolling.
        updateTitleBar(0f);
        //请求数据
        getPresenter().requestData();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered here and unregistered in onStop, so this page receives events only while it
        // is started.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFinishEvent(ChannelManageEvent event){
        // Event 2 makes ChannelAssetActivity reload its data, and it must be posted before finish
        // so that this page is still registered when it handles the event.
        if(event.data instanceof Integer && (Integer)(event.data) == 3/*finish*/){
            EventBus.getDefault().post(new ChannelManageEvent(1));
            EventBus.getDefault().post(new ChannelManageEvent(2));
            finish();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @NonNull
    @Override
    protected ChannelEditorContributeActivityPresenter createPresenter() {
        return new ChannelEditorContributeActivityPresenter(this);
    }

    @Override
    public String getUserId_2() {
        // Null and empty are both returned as an empty string; getChannelId and getUserName follow
        // the same rule.
        if(!TextUtils.isEmpty(userId)){
            return userId;
        }
        return "";
    }

    @Override
    public String getChannelId() {
        if(!TextUtils.isEmpty(channelId)){
            return channelId;
        }
        return "";
    }

    @Override
    public String getUserName() {
        if(!TextUtils.isEmpty(userName)){
            return userName;
        }
        return "";
    }

    @Override
    public void resetData(ChannelRewarderInfo info) {
        // The nickname is stored here so getUserName has it for later presenter actions.
        userName = info.getNickname();
        ivIcon.setAvatar(TPUtil.parseImg(info.getAvatar(),50,50));
        ivIcon.setIdentity(info.getIdentityLevel());
        tvName.setText(info.getNickname());
        userLevelView.setLevel(info.getUserLevel());
        ChannelContribute contribute = info.getTotal();
        if(contribute != null) {
            tvContribute.setVisibility(View.VISIBLE);
            tvReward.setVisibility(View.VISIBLE);
            // Clearing drops the text built for the previous load.
            builder.clear();
            // Each amount is appended only when it is zero or more. The space after the gem amount
            // separates it from the coin part, so with a negative coin amount only the gem icon
            // and amount remain.
            if(contribute.getOffer_gold_gems() >= 0) {
                builder.appendDrawable(R.drawable.icon_jz_26).appendSpace().appendStr(StringUtils.formatUnit(contribute.getOffer_gold_gems())).appendSpace();
            }
            if(contribute.getOffer_coins() >= 0) {
                builder.appendDrawable(R.drawable.icon_coin_26).appendSpace().appendStr(StringUtils.formatUnit(contribute.getOffer_coins()));
            }
            tvReward.setText(builder.build());
            tvReviewValue.setText(StringUtils.formatUnit(contribute.getAudit_num()));
            tvInviteValue.setText(StringUtils.formatUnit(contribute.getSuc_invite_num()));
            tvRecommendValue.setText(StringUtils.formatUnit(contribute.getSuc_recommend_num()));
        }else{
            tvContribute.setVisibility(View.GONE);
            tvReward.setVisibility(View.GONE);
            tvReviewValue.setText("0");
            tvInviteValue.setText("0");
            tvRecommendValue.setText("0");
        }
        // The remove action is decided last, from the user id in the loaded info.
        showRemove(info.getUser_id());
    }

    @Override
    public void showRemove(String user_id) {
        // The action shows only when isEditMain is set and the member's id differs from
        // SettingsManagement.getUserId(). A null user_id never equals that id, so the action also
        // shows in that case.
        if(isEditMain && !SettingsManagement.getUserId().equals(user_id)) {
            backTitleBar.setActionLabel(R.string.comic_club_member_detail_remove_dialog_right);
            backTitleBar.showTextButton(true);
        }else{
            backTitleBar.showTextButton(false);
        }
    }

    @Override
    public void showLoading() {
        loadingWidget.setComicLoading(0,0,0);
        loadingWidget.setVisibility(View.VISIBLE);

    }

    @Override
    public void closeLoading() {
        loadingWidget.setVisibility(View.GONE);
    }

    @Override
    public void showLoadingFail() {
        loadingWidget.setComicLoading(1,0,0);
        loadingWidget.setVisibility(View.VISIBLE);
    }

    @Override
    public void showLoadEmpty() {
        loadingWidget.setComicLoading(2,0,0);
        loadingWidget.setVisibility(View.VISIBLE);
    }

    /**
     * Maps the scroll offset to a fade fraction between 0 and 1 for updateTitleBar, measured
     * against the header image height in dp.
     */
    private void updateHeaderBars(float location) {
        float density = getResources().getDisplayMetrics().density;
        // Without the header image, the bar is made fully opaque at once.
        if(ivBg == null){
            updateTitleBar(1f);
            return;
        }
        // The fade starts once the scroll passes 10% of the image height. Because bottomMark -
        // centerMark is half the height, the fade reaches 1 at 60%. With a 600px image at density
        // 3 (200dp), scrolling 300px gives 100 - 20 = 80, and 80 / (180 - 80) = 0.8.
        double topMark = ivBg.getHeight() / density * 0.1;
        double centerMark = ivBg.getHeight() / density * 0.4;

        double scrollMark = Math.abs(location) / density - topMark;
        double bottomMark = ivBg.getHeight() / density - topMark;

        // Before layout the height is 0, so any positive scroll fails the inner test and jumps
        // straight to fully opaque.
        if(scrollMark > 0){
            // 透明度由0至255
            if(scrollMark + centerMark < bottomMark) {
                updateTitleBar((float) (scrollMark / (bottomMark - centerMark)));
            }else{
                updateTitleBar(1f);
            }
        }else{
            updateTitleBar(0f);
        }
    }

    private void updateTitleBar(float temp){
        // The cast truncates, so 0.8 becomes alpha 204.
        int alpha = (int) (255 * temp);
        // The status bar uses color_ffffff from API 23 onward and color_fc6970 on older versions,
        // both at the same alpha.
        UITools.setStatusBarColor(this, alpha, Build.VERSION.SDK_INT >= 23
                ? ContextCompat.getColor(this, R.color.color_ffffff) : ContextCompat.getColor(this, R.color.color_fc6970));
        backTitleBar.setBackgroundAlpha(alpha);
        // Light-theme status bar styling is switched on only when the bar is almost fully opaque,
        // above 0.95.
        StatusBarUtil.setLightThemeStatusBar(this,temp > 0.95f);
        // Any fraction above 0 switches the title and action text to dark; only the fully
        // transparent state keeps them white.
        if (temp > 0) {
            backTitleBar.getTextActionView().setTextColor(getResources().getColor(R.color.color_222222));
            backTitleBar.getTitleTextView().setTextColor(getResources().getColor(R.color.color_222222));
        } else {
            backTitleBar.getTextActionView().setTextColor(getResources().getColor(R.color.color_ffffff));
            backTitleBar.getTitleTextView().setTextColor(getResources().getColor(R.color.color_ffffff));
        }
    }

    @Override
    public Activity getActivity() {
        return this;
    }
}
