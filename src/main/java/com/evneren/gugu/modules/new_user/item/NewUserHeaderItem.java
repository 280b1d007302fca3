/*
 * Builds a user's profile header: it inflates its layout, binds each child view once in init, and
 * wires click handlers that open the editor, settings, follow, fans, level, achievement, wealth
 * and VIP screens, or the welcome screen when no one is logged in. Callers invoke setData, which
 * reads the stored profile and, if one exists, passes it to commitData to fill the views and to
 * updateFragmentSettings to copy fields into user-scoped settings. The first window-insets
 * dispatch pushes the settings button down by the top system inset. commitData ends by posting
 * mGuideEvent on the default EventBus.
 */
package com.evneren.gugu.modules.new_user.item;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.WindowInsetsCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.jakewharton.rxbinding2.view.RxView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.model.user;
import com.evneren.gugu.common.utils.Settings;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.utils.UmengTrackUtils;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.module.assessment.home.view.MajorEditorDialog;
import com.evneren.gugu.modules.achievement.MyAchievementActivity;
import com.evneren.gugu.modules.analytics.UMActionId;
import com.evneren.gugu.modules.highlight.util.HighLightSettings;
import com.evneren.gugu.modules.lottery.data.BirthdayData;
import com.evneren.gugu.modules.new_user.activity.NewUserEditorActivity;
import com.evneren.gugu.modules.new_user.activity.NewUserLevelActivity;
import com.evneren.gugu.modules.new_user.event.GuideDialogEvent;
import com.evneren.gugu.modules.setting.SetActivity;
import com.evneren.gugu.modules.user.activity.MyWealthActivity;
import com.evneren.gugu.modules.user.activity.NewFansActivity;
import com.evneren.gugu.modules.user.activity.NewFollowActivity;
import com.evneren.gugu.modules.user.view.UserAvatar;
import com.evneren.gugu.modules.user.view.UserLevelView;
import com.evneren.gugu.modules.vip.dialog.BuyVipDialogFragment;
import com.evneren.gugu.modules.vip.home.VipHomeActivity;
import com.evneren.gugu.modules.welcome.WelcomeActivity;
import com.evneren.lib.core.app.DisplayUtils;
import com.evneren.lib.core.app.ResourcesUtils;
import com.evneren.lib.core.common.StringUtils;
import com.evneren.lib.core.common.TypeParseUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

/**
 * A vertical LinearLayout whose view fields are all assigned in init, so commitData, fitCurrentUI
 * and setGoldGemRedPoint must not run before the constructor has finished.
 */
public class NewUserHeaderItem extends LinearLayout {
    /**
     * View references are bound once by init from R.layout.new_user_header_item and are not
     * reassigned later.
     */
    private SimpleDraweeView sdvCoverBg;
    private View             vMask;
    private UserAvatar       vAvatar;
    private TextView         tvFollowCount;
    private TextView         tvFansCount;
    private TextView         tvName;
    private ImageView        ivSex;
    private UserLevelView vLevel;
    private TextView     tvDesc;
    private ImageView    tvMpj;
    private TextView     tvDiamondCount;
    private TextView     tvGoldCount;
    private TextView     tvGoldDiamondCount;
    /**
     * Made visible when the profile's has_gold_new is above zero, and hidden by every wealth
     * click.
     */
    private ImageView    ivGoldDiamondRedPoint;

    /* 会员部分 */
    private FrameLayout   flVip;
    /**
     * commitData swaps this background among three drawables, chosen by the VIP days remaining.
     */
    private ImageView     ivVipBg;
    private LinearLayout  llVipDeadline;
    private TextView      tvVipDeadline;
    private TextView      tvVipExpireTips;
    private TextView      tvVipRenew;

    /**
     * A single event instance is reused for every post, and its type field is overwritten before
     * each one.
     */
    private GuideDialogEvent mGuideEvent = new GuideDialogEvent();
    /**
     * Settings button; fitCurrentUI sets its top margin to the top system inset.
     */
    private View ivSetting;

    /**
     * Type string set on mGuideEvent before commitData posts it.
     */
    public final static String NEW_USER_HEADER_ITEM_SUCCESS_NEW = "new_user_header_item_success_new";

    /**
     * inflate with this as the root attaches the layout's children to this view, which is why
     * init, called right after, can find them with findViewById.
     */
    public NewUserHeaderItem(Context context) {
        super(context);
        inflate(getContext(), R.layout.new_user_header_item, this);
        setOrientation(VERTICAL);
        init();
        ViewCompat.setOnApplyWindowInsetsListener(this, new android.support.v4.view.OnApplyWindowInsetsListener() {
            @Override
            public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
                // Only the first dispatch is applied; later insets are ignored while
                // mLastWindowInsets stays set. For example, a top inset of 72 px gives the
                // settings button a topMargin of 72.
                if (mLastWindowInsets == null) {
                    mLastWindowInsets = insets;
                    fitCurrentUI(mLastWindowInsets.getSystemWindowInsetTop());
                }

                // Consumes the system window insets so the children of this view do not receive
                // and apply them again.
                return insets.consumeSystemWindowInsets();
            }
        });
    }

    /**
     * Null until the first insets dispatch; a non-null value also marks the margin as already
     * applied.
     */
    private WindowInsetsCompat mLastWindowInsets;

    /**
     * Replaces the top margin rather than adding to it. The cast requires the settings button's
     * layout params to be MarginLayoutParams, or a ClassCastException is thrown.
     */
    private void fitCurrentUI(int hightOffset) {
        MarginLayoutParams lp = (MarginLayoutParams) ivSetting.getLayoutParams();
        lp.topMargin = hightOffset;
        ivSetting.setLayoutParams(lp);
    }

    /**
     * If no insets have been received yet, it asks the framework to dispatch them again once the
     * view is attached, so the listener set in the constructor can apply the margin.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mLastWindowInsets == null) {
            ViewCompat.requestApplyInsets(this);
        }
    }

    /**
     * Every handler uses throttleFirst of one second, so only the first click in each window
     * counts. Clicks at 0 ms, 400 ms and 1200 ms handle 0 and 1200.
     */
    private void init() {
        sdvCoverBg = (SimpleDraweeView) findViewById(R.id.sdv_bg);
        // Results are observed on the main thread because the handlers start activities and change
        // views.
        RxView.clicks(sdvCoverBg).throttleFirst(1, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                // Login is checked when the click happens, not when the handler is bound, so it
                // reflects a login or logout that took place later.
                if (SettingsManagement.isLogin()) {
                    NewUserEditorActivity.open(getContext(), false);
                } else {
                    openWelcome();
                }
            }
        });
        vMask = findViewById(R.id.v_mask);

        ivSetting = findViewById(R.id.btn_setting);
        RxView.clicks(ivSetting).throttleFirst(1, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                if (SettingsManagement.isLogin()) {
                    // The tracking call fires only on the logged-in path, before the settings
                    // screen opens.
                    UmengTrackUtils.track(UMActionId.UM_201710_74);
                    SetActivity.open(getContext());
                } else {
                    openWelcome();
                }
            }
        });

        vAvatar = (UserAvatar) findViewById(R.id.user_avatar);
        vAvatar.setPlaceHolderImage(R.drawable.pic_touxiang);
        RxView.clicks(vAvatar).throttleFirst(1, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                if (SettingsManagement.isLogin()) {
                    UmengTrackUtils.track(UMActionId.UM_201710_73);
                    NewUserEditorActivity.open(getContext(), false);
                } else {
                    openWelcome();
                }
            }
        });

        // The follow title and the follow count run identical handlers with the same tracking id;
        // the fans pair below works the same way.
        RxView.clicks(findViewById(R.id.tv_follow_title)).throttleFirst(1, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                if (SettingsManagement.isLogin()) {
                    UmengTrackUtils.track(UMActionId.UM_201710_75);
                    NewFollowActivity.open(getContext());
                } else {
                    openWelcome();
                }
            }
        });
        tvFollowCount = (TextView)findViewById(R.id.tv_follow_count);
        RxView.clicks(tvFollowCount).throttleFirst(1, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                if (SettingsManagement.isLogin()) {
                    UmengTrackUtils.track(UMActionId.UM_201710_75);
                    NewFollowActivity.open(getContext());
                } else {
                    openWelcome();
                }
            }
        });

        RxView.clicks(findViewById(R.id.tv_fans_title)).throttleFirst(1, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                if (SettingsManagement.isLogin()) {
                    UmengTrackUtils.track(UMActionId.UM_201710_76);
                    NewFansActivity.open(getContext());
                } else {
                    openWelcome();
                }
            }
        });
        tvFansCount = (TextView)findViewById(R.id.tv_fans_count);
        RxView.clicks(tvFansCount).throttleFirst(1, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                if (SettingsManagement.isLogin()) {
                    UmengTrackUtils.track(UMActionId.UM_201710_76);
                    NewFansActivity.open(getContext());
                } else {
                    openWelcome();
                }
            }
        });
        tvName = (TextView) findViewById(R.id.name);
        ivSex = (ImageView) findViewById(R.id.imageViewSex);
        vLevel = (UserLevelView) findViewById(R.id.tv_vip_level);
        // The level view opens the level screen with no login check, unlike most other handlers
        // here.
        RxView.clicks(vLevel).throttleFirst(1, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                NewUserLevelActivity.open(getContext());
            }
        });
        tvDesc = (TextView) findViewById(R.id.tv_desc);
        tvMpj = (ImageView) findViewById(R.id.mpj);
        // This handler has no observeOn step. It also tracks before checking login and calls
        // WelcomeActivity directly instead of using openWelcome.
        RxView.clicks(findViewById(R.id.cj)).throttleFirst(1, TimeUnit.SECONDS).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                UmengTrackUtils.track(UMActionId.UM_201710_78);
                if (SettingsManagement.isLogin()) {
                    MyAchievementActivity.open(getContext());
                } else {
                    WelcomeActivity.openWelcome(getContext(), true);
                }
            }
        });

        // The money layout and the diamond count both route to onClickWealth, which does its own
        // login check.
        View moneyLayout = findViewById(R.id.money_layout);
        RxView.clicks(moneyLayout).throttleFirst(1, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                onClickWealth();
            }
        });
        tvDiamondCount = (TextView) findViewById(R.id.diamond_num);
        RxView.clicks(tvDiamondCount).throttleFirst(1, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                onClickWealth();
            }
        });
        tvGoldCount = (TextView) findViewById(R.id.gold_num);
        RxView.clicks(moneyLayout).throttleFirst(1, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                onClickWealth();
            }
        });
        tvGoldDiamondCount = (TextView) findViewById(R.id.gold_gem_num);
        RxView.clicks(moneyLayout).throttleFirst(1, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                UmengTrackUtils.clickGoldGems();
                onClickWealth();
            }
        });
        // Red dot on the gold-gem count, toggled only through setGoldGemRedPoint.
        ivGoldDiamondRedPoint = (ImageView) findViewById(R.id.iv_red_point);

        flVip = (FrameLayout) findViewById(R.id.fl_vip);
        RxView.clicks(flVip).throttleFirst(1, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                if (SettingsManagement.isLogin()) {
                    UmengTrackUtils.track(UMActionId.UM_201710_80);
                    VipHomeActivity.open(getContext());
                } else {
                    openWelcome();
                }
            }
        });
        ivVipBg = (ImageView) findViewById(R.id.iv_vip_bg);
        llVipDeadline = (LinearLayout) findViewById(R.id.ll_vip_deadline);
        tvVipDeadline = (TextView) findViewById(R.id.tv_vip_deadline);
        tvVipExpireTips = (TextView) findViewById(R.id.tv_vip_expire_tips);
        tvVipRenew = (TextView) findViewById(R.id.tv_vip_renew);
        RxView.clicks(tvVipRenew).throttleFirst(1, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                if (SettingsManagement.isLogin()) {
                    UmengTrackUtils.openRenewVipDialog();
                    // The context is cast to BaseActivity to reach its fragment manager, so this
                    // header must be built with a BaseActivity context or a renew click throws
                    // ClassCastException.
                    BuyVipDialogFragment.setView(((BaseActivity) getContext()).getSupportFragmentManager());
                } else {
                    openWelcome();
                }
            }
        });
    }

    /**
     * Shows a MajorEditorDialog that carries the given tip text; its confirm callback takes no
     * action here.
     */
    private void showMajorEditorDialog(String toBeEditorTip) {
        new MajorEditorDialog(getContext(), toBeEditorTip, new MajorEditorDialog.OnActionListener() {
            @Override
            public void onConfirm(View view) {

            }
        }).show();
    }

    /**
     * Writes profile fields to fixed user-settings keys, then stores the parsed birthday and, when
     * one is present, the constellation name. It is public, so callers can refresh the settings
     * without touching the views.
     */
    public void updateFragmentSettings(@NonNull user user) {
        SettingsManagement.user().put("keySetBarrage", true);
        SettingsManagement.user().put("KeyUserfragmentAvatar", user.getAvatar());
        SettingsManagement.user().put("KeyUserfragmentIntro", user.getIntro());
        SettingsManagement.user().put("KeyUserfragmentLocation", user.getLocation());
        SettingsManagement.user().put("KeyUserfragmentNickname", user.getNickname());
        SettingsManagement.user().put("KeyUserfragmentSex", user.getSex());
        SettingsManagement.user().put("KeyUserfragmentUserId", user.getUser_id());

        // getBirthday must not be null. "1995-03-08" gives year 1995, month 03, day 08; "03-08"
        // gives month 03 and day 08, with the year taken from the stored KeyBirthdayYear. An empty
        // string splits into one element, which leaves the BirthdayData empty.
        String[] split = user.getBirthday().split("-");
        BirthdayData bod = new BirthdayData();
        // Parts past the third are ignored, so "1995-03-08-x" parses the same as "1995-03-08".
        if (split.length > 2) {
            bod.setYear(split[0]);
            bod.setMonth(split[1]);
            bod.setDay(split[2]);
        } else if (split.length == 2) {
            bod.setYear(SettingsManagement.user().getString("KeyBirthdayYear"));
            bod.setMonth(split[0]);
            bod.setDay(split[1]);
        }
        // Called in every case, including when the split produced too few parts and no field was
        // set.
        Settings.setUserBOD(bod);

        // KeyConstellation is written only when a constellation exists, so an earlier stored value
        // otherwise stays in place.
        if (user.getConstellation() != null) {
            String name = user.getConstellation().getName();
            SettingsManagement.user().put("KeyConstellation", name);
        }
    }

    /**
     * Tracks the click, then opens the wealth screen when a user is logged in or the welcome
     * screen when not. For a logged-in user with gold_gems "5", parseInt yields 5, which is above
     * zero, so highlight key HL_44 is set.
     */
    private void onClickWealth() {
        UmengTrackUtils.track(UMActionId.UM_201710_79);
        if (SettingsManagement.isLogin()) {
            MyWealthActivity.open(getContext());
            user data = getUserData();
            if (data != null && data.getGold_gems() != null) {
                if (TypeParseUtil.parseInt(data.getGold_gems()) > 0) {
                    HighLightSettings.setHighLightKey("HL_44");
                }
            }
        } else {
            openWelcome();
        }
        // The red dot is cleared in both branches, even when the user is sent to log in.
        setGoldGemRedPoint(false);
    }

    private void openWelcome() {
        WelcomeActivity.openWelcome(getContext(), true);
    }

    /**
     * Returns the profile stored in Settings, or null when there is none.
     */
    @Nullable
    private user getUserData() {
        return Settings.getUserProfile();
    }

    /**
     * Does nothing when no profile is stored, so the views keep their previous contents. The views
     * are filled before the settings are written.
     */
    public void setData() {
        user u = getUserData();
        if (u != null) {
            commitData(u);
            updateFragmentSettings(u);
        }
    }

    /**
     * Chooses the branch by the current login status rather than by the user object, so a
     * logged-out state shows placeholders even when a stored profile exists.
     */
    private void commitData(@NonNull final user user) {
        // The logged-out branch resets the counts, name, avatar, cover, sex icon and level. The
        // description, the mpj icon and the VIP section keep whatever they showed before.
        if (!SettingsManagement.isLogin()) {
            sdvCoverBg.setImageURI("");
            vMask.setVisibility(GONE);
            vAvatar.setUserAvatar(false, "");
            tvFollowCount.setText("0");
            tvFansCount.setText("0");
            tvName.setText(R.string.avatar_click_to_login);
            ivSex.setVisibility(GONE);
            vLevel.setVisibility(GONE);
            tvDiamondCount.setText("0");
            tvGoldCount.setText("0");
            tvGoldDiamondCount.setText("0");
        } else {
            if (!TextUtils.isEmpty(user.getBackground_img())) {
                // Sizes of 375 by 220 are passed for the cover here, and 60 by 60 for the avatar
                // below. The mask is shown only when a cover image is set.
                sdvCoverBg.setImageURI(QiniuUtil.fixQiniuServerUrl(user.getBackground_img(), 375, 220));
                vMask.setVisibility(VISIBLE);
            } else {
                sdvCoverBg.setImageURI("");
                vMask.setVisibility(GONE);
            }
            // The avatar's VIP flag is true only when vip_info exists and remainderDays is
            // nonzero.
            vAvatar.setVip(user.getVip_info() != null && (user.getVip_info().remainderDays != 0));
            if (user.getAvatar() != null) {
                vAvatar.setAvatar(QiniuUtil.fixQiniuServerUrl(user.getAvatar(), 60, 60));
            } else {
                vAvatar.setAvatar("");
            }
            tvFollowCount.setText(String.valueOf(user.getFollows_count()));
            tvFansCount.setText(String.valueOf(user.getFans_count()));
            // An empty nickname falls back to the gugu_noname string.
            if (StringUtils.isStrEmpty(user.getNickname())) {
                tvName.setText(R.string.gugu_noname);
            } else {
                tvName.setText(user.getNickname());
            }

            ivSex.setVisibility(VISIBLE);
            // A sex value of "0" shows the girl icon; any other value, including null, shows the
            // boy icon.
            ivSex.setImageResource("0".equals(user.getSex()) ? R.drawable.pic_sex_girl : R.drawable.pic_sex_boy);
            vLevel.setLevel(user.getUserLevel());
            vLevel.setVisibility(VISIBLE);
            tvDesc.setText(user.getIntro());
            // The message is formatted once, when the view is bound, and each commit replaces the
            // icon's click listener. The login status is checked again when the icon is clicked.
            boolean shouldShowIcon = user.isMajorEditor();
            if (shouldShowIcon) {
                final String message = ResourcesUtils.getString(R.string.format_to_be_a_editor, user.getBeMajorEditorDateStr());
                tvMpj.setVisibility(VISIBLE);
                tvMpj.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UmengTrackUtils.track(UMActionId.UM_201710_77);
                        if (SettingsManagement.isLogin()) {
                            showMajorEditorDialog(message);
                        } else {
                            openWelcome();
                        }
                    }
                });
            } else {
                tvMpj.setVisibility(GONE);
            }

            tvDiamondCount.setText(String.valueOf(user.getGems()));
            tvGoldCount.setText(String.valueOf(user.getCoins()));
            // gold_gems is shown as its raw string, or "0" when it is empty.
            tvGoldDiamondCount.setText(TPUtil.isStrEmpty(user.getGold_gems()) ? "0" : user.getGold_gems());
            // The red dot is shown only when has_gold_new is above zero.
            setGoldGemRedPoint(user.getHas_gold_new() > 0);

            // set 会员部分
            if (user.getVip_info() != null) {
                // There are three VIP states. With remainderDays at or below 0, the section is 70
                // dp with the open-VIP image and the deadline and renew views hidden. From 1 to 7
                // it is 70 dp with the expiry tip and the renew button. Above 7 it is 50 dp with
                // both hidden. A null vip_info leaves the section as it was.
                if (user.getVip_info().remainderDays <= 0) {
                    ViewGroup.LayoutParams lp = flVip.getLayoutParams();
                    // The height is given in dp and converted to pixels by DisplayUtils.dp2px
                    // before it is assigned.
                    lp.height = DisplayUtils.dp2px(70f);
                    flVip.setLayoutParams(lp);
                    ivVipBg.setImageResource(R.drawable.pic_kaihuiyuan);
                    llVipDeadline.setVisibility(GONE);
                    tvVipRenew.setVisibility(GONE);

                } else {
                    llVipDeadline.setVisibility(VISIBLE);
                    tvVipDeadline.setText(ResourcesUtils.getString(R.string.vip_expire_format, user.getVip_info().expiryDate));
                    // The bound is inclusive: 7 days remaining shows the expiry tip, while 8 takes
                    // the 50 dp branch.
                    if (user.getVip_info().remainderDays <= 7) {
                        ViewGroup.LayoutParams lp = flVip.getLayoutParams();
                        lp.height = DisplayUtils.dp2px(70f);
                        flVip.setLayoutParams(lp);
                        ivVipBg.setImageResource(R.drawable.pic_140_2);
                        // The tip is formatted with the day count, so 3 days remaining fills the
                        // vip_tip_desc format with 3.
                        tvVipExpireTips.setText(ResourcesUtils.getString(R.string.vip_tip_desc, user.getVip_info().remainderDays));
                        tvVipExpireTips.setVisibility(VISIBLE);
                        tvVipRenew.setVisibility(VISIBLE);
                    } else {
                        ViewGroup.LayoutParams lp = flVip.getLayoutParams();
                        lp.height = DisplayUtils.dp2px(50f);
                        flVip.setLayoutParams(lp);
                        ivVipBg.setImageResource(R.drawable.pic_100);
                        tvVipExpireTips.setVisibility(GONE);
                        tvVipRenew.setVisibility(GONE);
                    }
                }
            }
        }
        if (HighLightSettings.getHL39()) {
            mGuideEvent.type = NEW_USER_HEADER_ITEM_SUCCESS_NEW;
            EventBus.getDefault().post(mGuideEvent);
        }

        mGuideEvent.type = NEW_USER_HEADER_ITEM_SUCCESS_NEW;
        EventBus.getDefault().post(mGuideEvent);
    }

    /**
     * GONE is used rather than INVISIBLE, so a hidden dot takes up no layout space.
     */
    private void setGoldGemRedPoint(boolean visiable) {
        ivGoldDiamondRedPoint.setVisibility(visiable ? VISIBLE : GONE);
    }
}
