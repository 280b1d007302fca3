/*
 * Builds the top block of the personal centre: a swappable user info header at child index 0,
 * followed by wallet counts and a VIP banner. setData picks the header subclass by type and reads
 * the cached profile from Settings. If a profile exists, it binds the header, fills the wallet and
 * VIP views, posts a guide event and copies profile fields into user settings. Wealth, VIP and
 * renew taps all check login at tap time and send logged-out users to the welcome screen. Wealth
 * taps also clear the gold gem red point.
 */
package com.evneren.gugu.modules.new_user.item;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jakewharton.rxbinding2.view.RxView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.utils.Settings;
import com.evneren.gugu.data.center.AnalyticsUtil;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.data.component.wallet.Wallet;
import com.evneren.gugu.data.model.user.transfer.UserProfile;
import com.evneren.gugu.module.lottery.data.BirthdayData;
import com.evneren.gugu.modules.highlight.util.HighLightSettings;
import com.evneren.gugu.modules.new_user.event.GuideDialogEvent;
import com.evneren.gugu.modules.user.activity.MyWealthActivity;
import com.evneren.gugu.modules.vip.dialog.BuyVipDialogFragment;
import com.evneren.gugu.modules.vip.home.VipHomeActivity;
import com.evneren.gugu.modules.welcome.WelcomeActivity;
import com.evneren.lib.core.app.DisplayUtils;
import com.evneren.lib.core.app.ResourcesUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

/**
 * 用户信息背景栏
 * 个人中心第一个item
 */
public class UserHeaderItem extends LinearLayout {

    /**
     * These values match what the header subclasses return from getHeaderType: 0 for
     * NocardUserInfoItem and 2 for NormalHeaderItem. Unknown types fall back to the no-card
     * header.
     */
    public static final int HEADER_NO_CARD = 0;
    public static final int HEADER_HAS_CARD = 1;
    public static final int HEADER_NORMAL = 2;

    public static final String EVENT_SHOW_GUIDE = "event_show_guide";

    private AbsUserInfoItem userInfoItem;
    /**
     * True once a header sits at child index 0, so the next setData removes it before adding the
     * new one.
     */
    private boolean hasSetUserInfo = false;

    private TextView tvDiamondCount;
    private TextView tvGoldCount;
    private TextView tvGoldDiamondCount;
    private int headerType;
    private TextView tvVipDeadline;
    private LinearLayout llVipDeadline;
    private TextView tvVipExpireTips;
    private TextView tvVipRenew;
    private FrameLayout flVip;
    private ImageView ivVipBg;
    private ImageView ivGoldDiamondRedPoint;

    /**
     * A single event instance is reused and reposted on each commitData instead of being created
     * per call.
     */
    private GuideDialogEvent mGuideEvent = new GuideDialogEvent();

    public UserHeaderItem(Context context) {
        super(context);
        inflate(getContext(), R.layout.item_user_header, this);
        setOrientation(VERTICAL);
        init();
    }

    /**
     * Every click stream here uses a one-second throttleFirst, so repeated taps within a second
     * trigger only once.
     */
    private void init() {
        RxView.clicks(findViewById(R.id.money_layout))
                .throttleFirst(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(o -> onClickWealth());
        tvDiamondCount = (TextView) findViewById(R.id.diamond_num);
        // The three count views log which currency was tapped, then share the wealth action with
        // the surrounding money layout.
        RxView.clicks(tvDiamondCount)
                .throttleFirst(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(o -> {
                    AnalyticsUtil.trackEvent("w5", "click", "钻石");
                    onClickWealth();
                });
        tvGoldCount = (TextView) findViewById(R.id.gold_num);
        RxView.clicks(tvGoldCount)
                .throttleFirst(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(o -> {
                    AnalyticsUtil.trackEvent("w5", "click", "金币");
                    onClickWealth();
                });
        tvGoldDiamondCount = (TextView) findViewById(R.id.gold_gem_num);
        RxView.clicks(tvGoldDiamondCount)
                .throttleFirst(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(o -> {
                    AnalyticsUtil.trackEvent("w5", "click", "金钻");
                    onClickWealth();
                });

        ivGoldDiamondRedPoint = (ImageView) findViewById(R.id.iv_red_point);

        flVip = (FrameLayout) findViewById(R.id.fl_vip);
        RxView.clicks(flVip)
                .throttleFirst(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(o -> {
                    if (SettingsManagement.isLogin()) {
                        AnalyticsUtil.trackEvent("w6");
                        VipHomeActivity.open(getContext());
                    } else {
                        openWelcome();
                    }

                });
        ivVipBg = (ImageView) findViewById(R.id.iv_vip_bg);
        llVipDeadline = (LinearLayout) findViewById(R.id.ll_vip_deadline);
        tvVipDeadline = (TextView) findViewById(R.id.tv_vip_deadline);
        tvVipExpireTips = (TextView) findViewById(R.id.tv_vip_expire_tips);
        tvVipRenew = (TextView) findViewById(R.id.tv_vip_renew);
        RxView.clicks(tvVipRenew)
                .throttleFirst(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(o -> {
                    if (SettingsManagement.isLogin()) {
                        // The context must be a BaseActivity, because its fragment manager hosts
                        // the purchase dialog. Any other context throws ClassCastException.
                        BuyVipDialogFragment.show(((BaseActivity) getContext()).getSupportFragmentManager());
                    } else {
                        openWelcome();
                    }

                });
    }

    /**
     * Copies profile fields into user settings and the birthday store. userProfile.birthday must
     * be non-null, since it is split without a check.
     */
    public void updateFragmentSettings(@NonNull UserProfile userProfile) {
        SettingsManagement.user()
                .put("keySetBarrage", true);
        SettingsManagement.user()
                .put("KeyUserfragmentAvatar", userProfile.avatar);
        SettingsManagement.user()
                .put("KeyUserfragmentIntro", userProfile.intro);
        SettingsManagement.user()
                .put("KeyUserfragmentLocation", userProfile.location);
        SettingsManagement.user()
                .put("KeyUserfragmentNickname", userProfile.nickname);
        SettingsManagement.user()
                .put("KeyUserfragmentSex", userProfile.sex);
        SettingsManagement.user()
                .put("KeyUserfragmentUserId", userProfile.userId);
        // "1990-05-12" splits into three parts and gives year 1990, month 05, day 12. "05-12"
        // gives two parts, so the year comes from KeyBirthdayYear. A value with no dash leaves the
        // BirthdayData unset, and it is still saved.
        String[] ss = userProfile.birthday.split("-");
        BirthdayData data = new BirthdayData();
        if (ss.length > 2) {
            data.setYear(ss[0]);
            data.setMonth(ss[1]);
            data.setDay(ss[2]);
        } else if (ss.length == 2) {
            // 只有月日时，年份取本地保存的值
            data.setYear(SettingsManagement.user()
                    .getString("KeyBirthdayYear"));
            data.setMonth(ss[0]);
            data.setDay(ss[1]);
        }

        Settings.setUserBOD(data);

        // The constellation is stored only when present. Otherwise the earlier saved value stays.
        if (userProfile.constellation != null) {
            String name = userProfile.constellation.name;
            SettingsManagement.user()
                    .put("KeyConstellation", name);
        }
    }

    /**
     * The red point is cleared on any tap, logged in or not. The HL_44 highlight key is set only
     * when the wallet holds gold gems.
     */
    private void onClickWealth() {
        // 登录
        if (SettingsManagement.isLogin()) {
            MyWealthActivity.open(getContext());
            if (Wallet.get().getGoldGems() > 0) {
                HighLightSettings.setHighLightKey("HL_44");
            }
        } else {
            openWelcome();
        }
        setGoldGemRedPoint(false);
    }

    private void openWelcome() {
        WelcomeActivity.openWelcome(getContext(), true);
    }

    @Nullable
    private UserProfile getUserData() {
        return Settings.getUserProfile();
    }

    /**
     * Reuses the current header object when it already has the requested class, so switching back
     * and forth between types creates new instances, but repeated calls with the same type do not.
     */
    public void setData(int type) {
        if (hasSetUserInfo) {
            // The old header is always at index 0, because addView below always inserts there.
            removeViewAt(0);
        }
        headerType = type;
        switch (headerType) {
            case HEADER_HAS_CARD:
                if (!(userInfoItem instanceof HasCardUserInfoItem)) {
                    userInfoItem = new HasCardUserInfoItem(getContext());
                }
                break;
            case HEADER_NORMAL:
                if (!(userInfoItem instanceof NormalHeaderItem)) {
                    userInfoItem = new NormalHeaderItem(getContext());
                }
                break;
            case HEADER_NO_CARD:
            default:
                if (!(userInfoItem instanceof NocardUserInfoItem)) {
                    userInfoItem = new NocardUserInfoItem(getContext());
                }
                break;
        }
        addView(userInfoItem, 0);
        hasSetUserInfo = true;

        // With no cached profile, the new header is added but not bound, and the wallet, VIP,
        // settings and guide event are all left untouched.
        UserProfile userData = getUserData();
        if (userData != null) {
            userInfoItem.bindData(userData);
            commitData(userData);
            // 更新个人资料相关的本地设置
            updateFragmentSettings(userData);
        }
    }

    /**
     * Wallet numbers come from Wallet, not the profile. The profile supplies only the red point
     * flag and the VIP info.
     */
    private void commitData(@NonNull UserProfile data) {
        // Logged out, all three counts show "0" and the VIP banner and red point keep their
        // earlier state.
        if (!SettingsManagement.isLogin()) {
            tvDiamondCount.setText("0");
            tvGoldCount.setText("0");
            tvGoldDiamondCount.setText("0");
        } else {
            tvDiamondCount.setText(String.valueOf(Wallet.get().getGems()));
            tvGoldCount.setText(String.valueOf(Wallet.get().getCoins()));
            tvGoldDiamondCount.setText(String.valueOf(Wallet.get().getGoldGems()));
            setGoldGemRedPoint(data.hasGoldNew > 0);
            // Vip 显示
            if (data.vipInfo != null) {
                // The VIP banner has three states. With 0 or fewer days left it is 70dp with the
                // open-membership image and no deadline. From 1 to 7 days, for example 5, it is
                // 70dp with the deadline, a tip built from the 5 days, and the renew button. From
                // 8 days on it is 50dp with only the deadline.
                if (data.vipInfo.remainderDays <= 0) {
                    ViewGroup.LayoutParams layoutParams = flVip.getLayoutParams();
                    layoutParams.height = DisplayUtils.dp2px(70f);
                    flVip.setLayoutParams(layoutParams);
                    ivVipBg.setImageResource(R.drawable.pic_kaihuiyuan);
                    llVipDeadline.setVisibility(GONE);
                    tvVipRenew.setVisibility(GONE);
                } else {
                    llVipDeadline.setVisibility(VISIBLE);
                    tvVipDeadline.setText(ResourcesUtils.getString(R.string.vip_expire_format, data.vipInfo.expiryDate));
                    if (data.vipInfo.remainderDays <= 7) {
                        ViewGroup.LayoutParams layoutParams = flVip.getLayoutParams();
                        layoutParams.height = DisplayUtils.dp2px(70f);
                        flVip.setLayoutParams(layoutParams);
                        ivVipBg.setImageResource(R.drawable.pic_140_2);
                        tvVipExpireTips.setText(ResourcesUtils.getString(R.string.vip_tip_desc, data.vipInfo.remainderDays));
                        tvVipExpireTips.setVisibility(VISIBLE);
                        tvVipRenew.setVisibility(VISIBLE);
                    } else {
                        ViewGroup.LayoutParams layoutParams = flVip.getLayoutParams();
                        layoutParams.height = DisplayUtils.dp2px(50f);
                        flVip.setLayoutParams(layoutParams);
                        ivVipBg.setImageResource(R.drawable.pic_100);
                        tvVipExpireTips.setVisibility(GONE);
                        tvVipRenew.setVisibility(GONE);
                    }
                }
            }
        }

        // Posted after every bind, logged in or not, so subscribers can show the guide once the
        // header content is in place.
        mGuideEvent.type = EVENT_SHOW_GUIDE;
        EventBus.getDefault().post(mGuideEvent);
    }

    private void setGoldGemRedPoint(boolean visible) {
        ivGoldDiamondRedPoint.setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * Returns null before setData adds a header, when child 0 is some other view, or when there
     * are no children, since getChildAt then returns null.
     */
    @Nullable
    public AbsUserInfoItem getUserInfoItem() {
        if (!(getChildAt(0) instanceof AbsUserInfoItem)) {
            return null;
        }
        return (AbsUserInfoItem) getChildAt(0);
    }
}
