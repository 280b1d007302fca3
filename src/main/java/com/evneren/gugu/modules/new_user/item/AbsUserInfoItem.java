package com.evneren.gugu.modules.new_user.item;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.WindowInsetsCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jakewharton.rxbinding2.view.RxView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.helper.UserIdentityHelper;
import com.evneren.gugu.data.center.AnalyticsUtil;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.model.user.transfer.UserProfile;
import com.evneren.gugu.modules.achievement.MyAchievementActivity;
import com.evneren.gugu.modules.new_user.activity.NewUserEditorActivity;
import com.evneren.gugu.modules.new_user.activity.NewUserLevelActivity;
import com.evneren.gugu.modules.new_user.event.GuideDialogEvent;
import com.evneren.gugu.modules.user.activity.NewFansActivity;
import com.evneren.gugu.modules.user.activity.NewFollowActivity;
import com.evneren.gugu.modules.user.view.UserAvatar;
import com.evneren.gugu.modules.user.view.UserLevelView;
import com.evneren.gugu.modules.welcome.WelcomeActivity;
import com.evneren.lib.core.common.StringUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

/**
 * Base user header showing avatar, name, counts, level and identity. Subclasses supply the layout,
 * the header type and any extra views or data.
 */
public abstract class AbsUserInfoItem extends RelativeLayout{

    protected TextView tvName;
    @Nullable
    private ImageView ivSex;
    private UserLevelView vLevel;

    private ViewGroup layoutDescrption;
    private ImageView ivDescrptionIcon;

    protected TextView tvDescrption;
    private UserAvatar vAvatar;

    private WindowInsetsCompat mLastWindowInsets;

    protected TextView tvFollowCount;
    protected TextView tvFansCount;

    private GuideDialogEvent mGuideEvent;

    public void onBgChanged(boolean isBlack){

    }

    public AbsUserInfoItem(Context context) {
        super(context);
        // The layout is inflated before any findViewById call. getLayoutRes and initView run
        // inside this constructor, before a subclass's own fields are initialised, so they must
        // not depend on those fields.
        LayoutInflater.from(context).inflate(getLayoutRes(), this);

        initCommonView();

        initView();

        mGuideEvent = new GuideDialogEvent();

        // Keeps only the first insets received, and consumes the system window part of every
        // insets passed through.
        ViewCompat.setOnApplyWindowInsetsListener(this, (v, insets) -> {
            if (mLastWindowInsets == null) {
                mLastWindowInsets = insets;
            }
            return insets.consumeSystemWindowInsets();
        });

    }

    private void initCommonView(){

        vAvatar = (UserAvatar) findViewById(R.id.user_avatar);
        vAvatar.setPlaceHolderImage(R.drawable.pic_touxiang);

        // Every click stream here takes only the first click per second, so a quick double tap
        // opens one screen.
        RxView.clicks(vAvatar)
                .throttleFirst(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(o -> {
                    if (SettingsManagement.isLogin()) {
                        AnalyticsUtil.trackEvent("w218");
                        // The flag is true only when the subclass reports header type 1.
                        NewUserEditorActivity.open(getContext(), getHeaderType() == 1);
                    } else {
                       openWelcome();
                    }
                });

        // The follow title and follow count open the same screen. The fans title and fans count
        // below do the same.
        RxView.clicks(findViewById(R.id.tv_follow_title))
                .throttleFirst(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(o -> {
                    if (SettingsManagement.isLogin()) {
                        AnalyticsUtil.trackEvent("w2");
                        NewFollowActivity.open(getContext());
                    } else {
                        openWelcome();
                    }
                });

        tvFollowCount = (TextView) findViewById(R.id.tv_follow_count);
        RxView.clicks(tvFollowCount)
                .throttleFirst(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(o -> {
                    if (SettingsManagement.isLogin()) {
                        AnalyticsUtil.trackEvent("w2");
                        NewFollowActivity.open(getContext());
                    } else {
                        openWelcome();
                    }
                });

        RxView.clicks(findViewById(R.id.tv_fans_title))
                .throttleFirst(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(o -> {
                    if (SettingsManagement.isLogin()) {
                        AnalyticsUtil.trackEvent("w3");
                        NewFansActivity.open(getContext());
                    } else {
                        openWelcome();
                    }
                });

        tvFansCount = (TextView) findViewById(R.id.tv_fans_count);
        RxView.clicks(tvFansCount)
                .throttleFirst(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(o -> {
                    if (SettingsManagement.isLogin()) {
                        AnalyticsUtil.trackEvent("w3");
                        NewFansActivity.open(getContext());
                    } else {
                        openWelcome();
                    }
                });

        tvName = (TextView) findViewById(R.id.name);
        ivSex = (ImageView) findViewById(R.id.imageViewSex);

        vLevel = (UserLevelView) findViewById(R.id.tv_vip_level);
        // The level view opens the level screen whether or not the user is logged in.
        RxView.clicks(vLevel).throttleFirst(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(o -> NewUserLevelActivity.open(getContext()));

        // This stream has no observeOn. It calls WelcomeActivity directly, so an override of
        // openWelcome does not apply here.
        RxView.clicks(findViewById(R.id.iv_chengjiu))
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(o -> {
                    if (SettingsManagement.isLogin()) {
                        AnalyticsUtil.trackEvent("w4");
                        MyAchievementActivity.open(getContext());
                    } else {
                        WelcomeActivity.openWelcome(getContext(), true);
                    }
                });


        layoutDescrption = (ViewGroup) findViewById(R.id.layout_descrption);
        ivDescrptionIcon = (ImageView) findViewById(R.id.iv_descrption_icon);
        tvDescrption = (TextView) findViewById(R.id.tv_descrption);
    }

    /**
     * Common fields are set before the subclass's configData runs. Every bind posts the same event
     * instance again.
     */
    public void bindData(UserProfile userProfile){
        configCommon(userProfile);
        configData(userProfile);

        mGuideEvent.type = "event_show_guide";
        EventBus.getDefault().post(mGuideEvent);
    }

    private void configCommon(UserProfile userProfile){
        // Logged out shows placeholders and zero counts. userProfile must still be non-null,
        // because the identity lines at the end read it in both branches.
        if (!SettingsManagement.isLogin()) {
            vAvatar.setUserAvatar(false, "");
            vAvatar.setIdentity(-1);
            tvFollowCount.setText("0");
            tvFansCount.setText("0");
            tvName.setText(R.string.avatar_click_to_login);
            if(ivSex!=null) ivSex.setVisibility(View.GONE);
            vLevel.setVisibility(GONE);
        } else {
            // Shows VIP only when vipInfo exists and remainderDays is not 0.
            vAvatar.setVip(userProfile.vipInfo != null && userProfile.vipInfo.remainderDays != 0);

            // The identity level is shown only alongside an avatar. A missing avatar resets the
            // identity to -1.
            if (userProfile.avatar != null) {
                vAvatar.setAvatar(QiniuUtil.fixQiniuServerUrl(userProfile.avatar, 60, 60));
                vAvatar.setIdentity(userProfile.identityLevel);
            } else {
                vAvatar.setAvatar("");
                vAvatar.setIdentity(-1);
            }

            tvFollowCount.setText(StringUtils.formatUnit(userProfile.followsCount));
            tvFansCount.setText(StringUtils.formatUnit(userProfile.fansCount));

            if (StringUtils.isStrEmpty(userProfile.nickname)){
                tvName.setText(R.string.gugu_noname);
            }else {
                tvName.setText(userProfile.nickname);
            }

            if(ivSex!=null){
                ivSex.setVisibility(View.VISIBLE);
                // A sex of "0" selects the girl icon. Any other value, including null, selects the
                // boy icon.
                ivSex.setImageResource("0".equals(userProfile.sex) ? R.drawable.pic_sex_girl : R.drawable.pic_sex_boy);
            }

            vLevel.setLevel(userProfile.userLevel);

            vLevel.setVisibility(VISIBLE);

        }

        layoutDescrption.setVisibility(!TextUtils.isEmpty(userProfile.identityDesc) ? VISIBLE : View.GONE);
        ivDescrptionIcon.setImageResource(UserIdentityHelper.getIcon40ResId(userProfile.identityLevel));
        tvDescrption.setText(userProfile.identityDesc);
    }

    protected abstract void configData(UserProfile userProfile);

    protected abstract int getLayoutRes();
    protected abstract int getHeaderType();
    protected abstract void initView();


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Asks for insets again on attach only if none have arrived yet.
        if (mLastWindowInsets == null) {
            ViewCompat.requestApplyInsets(this);
        }
    }

    /**
     * Default action for clicks while logged out. Subclasses may override it.
     */
    protected void openWelcome(){
        WelcomeActivity.openWelcome(getContext(), true);
    }

}
