/*
 * Renders the header variant with a cover image behind the user info. configData uses the views
 * that initView looks up, so initView must run first. onBgChanged switches the inherited and local
 * text views between white text over a cover image and dark text when there is none. Taps on the
 * two buttons post NormalHeaderItemEvent codes on the default EventBus, and a tap on the cover
 * opens the profile editor, or the welcome flow when logged out. A global layout listener keeps
 * the cover and its mask as tall as the info block.
 */
package com.evneren.gugu.modules.new_user.item;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.jakewharton.rxbinding2.view.RxView;
import com.evneren.gugu.R;
import com.evneren.gugu.data.center.AnalyticsUtil;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.model.user.transfer.UserProfile;
import com.evneren.gugu.modules.new_user.activity.NewUserEditorActivity;
import com.evneren.gugu.modules.new_user.event.NormalHeaderItemEvent;
import com.evneren.lib.core.app.DisplayUtils;
import com.evneren.lib.core.app.ResourcesUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

/**
 * 用户信息背景栏
 * 个人中心第一个item
 */
public class NormalHeaderItem extends AbsUserInfoItem {
    private TextView tvDesc;
    private SimpleDraweeView sdvCoverBg;
    private LinearLayout layoutInfo;
    private ImageView btnChangeType;
    private ImageView btnSetting;
    private TextView tvFollowTitle;
    private TextView tvFansTitle;
    private View vMask;

    public NormalHeaderItem(Context context) {
        super(context);
    }

    protected void configData(UserProfile userProfile) {
        // Logged out, only the mask is hidden. The cover image, intro text and colours stay as
        // they were.
        if (!SettingsManagement.isLogin()) {
            vMask.setVisibility(GONE);
        } else {
            // With a background the image is loaded through QiniuUtil and the mask shows over it
            // with white text. With no background the image is cleared, the mask hidden and the
            // text turned dark so it stays readable on the plain backdrop.
            if (!TextUtils.isEmpty(userProfile.backgroundImg)) {
                sdvCoverBg.setImageURI(
                        QiniuUtil.fixQiniuServerUrl(userProfile.backgroundImg, 375, 220));
                vMask.setVisibility(VISIBLE);
                onBgChanged(false);
            } else {
                sdvCoverBg.setImageURI("");
                vMask.setVisibility(GONE);
                onBgChanged(true);
            }

            tvDesc.setText(userProfile.intro);
        }
    }

    @SuppressWarnings("ResultOfMethodCallIgnored")
    protected void initView() {
        vMask = findViewById(R.id.v_mask);

        btnChangeType = (ImageView) findViewById(R.id.btn_change_type);
        // throttleFirst keeps the first tap and drops any others within the next second, so a
        // double tap posts one event. The same rule applies to the cover and setting clicks below.
        RxView.clicks(btnChangeType)
                .throttleFirst(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(o -> EventBus.getDefault().post(
                        new NormalHeaderItemEvent(93)));

        tvDesc = (TextView) findViewById(R.id.tv_desc);

        sdvCoverBg = (SimpleDraweeView) findViewById(R.id.sdv_bg);
        RxView.clicks(sdvCoverBg)
                .throttleFirst(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(o -> {
                    // Login is checked at tap time, not at bind time, so a login after binding
                    // takes effect without a rebind.
                    if (SettingsManagement.isLogin()) {
                        AnalyticsUtil.trackEvent("w218");
                        NewUserEditorActivity.open(getContext(), false);
                    } else {
                        openWelcome();
                    }

                });

        layoutInfo = (LinearLayout) findViewById(R.id.ll_info_container);
        // From Lollipop on, the info block is padded down by the status bar height so its content
        // starts below the status bar. The cover height computed below includes this padding.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            layoutInfo.setPadding(0, DisplayUtils.getStatusHeightPx(), 0, 0);
        }

        layoutInfo.getViewTreeObserver()
                .addOnGlobalLayoutListener(() -> {
                    // requestLayout fires another global layout pass. The inequality stops that
                    // loop once the cover matches. For example, if the info block is 300px and
                    // 15dp is 45px, both cover and mask are set to 345px once and then left alone.
                    if (sdvCoverBg.getHeight() != layoutInfo.getHeight() + DisplayUtils.dp2px(
                            15f)) {
                        sdvCoverBg.getLayoutParams().height = layoutInfo.getHeight()
                                + DisplayUtils.dp2px(15f);
                        sdvCoverBg.requestLayout();

                        // The mask gets the same height as the cover so it shades the whole image
                        // and no more.
                        vMask.getLayoutParams().height = layoutInfo.getHeight()
                                + DisplayUtils.dp2px(15f);
                        vMask.requestLayout();
                    }

                });

        btnSetting = (ImageView) findViewById(R.id.btn_setting);
        RxView.clicks(btnSetting)
                .throttleFirst(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(o -> EventBus.getDefault().post(
                        new NormalHeaderItemEvent(94)));

        tvFollowTitle = (TextView) findViewById(R.id.tv_follow_title);
        tvFansTitle = (TextView) findViewById(R.id.tv_fans_title);
    }

    /**
     * light=true means there is no cover image: names and counts become dark grey and titles mid
     * grey. false means text over an image: every view turns white. tvName, tvDescrption,
     * tvFollowCount and tvFansCount are inherited and must already be set.
     */
    public void onBgChanged(boolean light) {
        if (light) {
            tvName.setTextColor(ResourcesUtils.getColor(R.color.color_222222));
            tvDescrption.setTextColor(ResourcesUtils.getColor(R.color.color_666666));
            tvDesc.setTextColor(ResourcesUtils.getColor(R.color.color_666666));

            tvFollowCount.setTextColor(ResourcesUtils.getColor(R.color.color_222222));
            tvFollowTitle.setTextColor(ResourcesUtils.getColor(R.color.color_666666));

            tvFansCount.setTextColor(ResourcesUtils.getColor(R.color.color_222222));
            tvFansTitle.setTextColor(ResourcesUtils.getColor(R.color.color_666666));
        } else {
            tvName.setTextColor(ResourcesUtils.getColor(R.color.color_ffffff));
            tvDescrption.setTextColor(ResourcesUtils.getColor(R.color.color_ffffff));
            tvDesc.setTextColor(ResourcesUtils.getColor(R.color.color_ffffff));

            tvFollowCount.setTextColor(ResourcesUtils.getColor(R.color.color_ffffff));
            tvFollowTitle.setTextColor(ResourcesUtils.getColor(R.color.color_ffffff));

            tvFansCount.setTextColor(ResourcesUtils.getColor(R.color.color_ffffff));
            tvFansTitle.setTextColor(ResourcesUtils.getColor(R.color.color_ffffff));
        }
    }

    /**
     * Matches UserHeaderItem.HEADER_NORMAL.
     */
    protected int getHeaderType() {
        return 2;
    }

    protected int getLayoutRes() {
        return R.layout.item_user_normal;
    }
}
