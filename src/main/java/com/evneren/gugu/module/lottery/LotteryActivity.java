/*
 * Shows a lottery entry screen with the current user's avatar and birthday. The main button
 * records an analytics event, marks the result OK for the caller and opens the lottery detail
 * page, while the close button finishes the screen. Tapping the birthday opens a date dialog, and
 * a chosen date is saved locally, written into the cached profile and sent to the server through
 * UpdateUserApi. On success the profile is fetched again, the user settings are rewritten from it
 * and the birthday text is refreshed, so the shown date follows the server's answer.
 */
package com.evneren.gugu.module.lottery;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.jakewharton.rxbinding2.view.RxView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.api.users.UpdateUserApi;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.utils.Settings;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.data.center.AnalyticsUtil;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.model.user.transfer.UserProfile;
import com.evneren.gugu.module.lottery.data.BirthdayData;
import com.evneren.gugu.modules.user.view.UserAvatar;
import com.evneren.gugu.modules.welcome.api.LoginApi;
import com.evneren.gugu.widget.datepicker.ChangeBirthDialog;
import com.evneren.lib.app.ContextProxy;
import com.evneren.lib.app.widget.StatusBarUtil;
import com.evneren.lib.core.common.ToastUtils;
import com.evneren.lib.core.common.TypeParseUtil;

import io.reactivex.functions.Consumer;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

public class LotteryActivity extends BaseActivity {


    private TextView tvBirthday;
    /**
     * Created in onCreate before any click handler can call it. Its callbacks close the loading
     * dialog and then either refetch the profile or show a network error toast.
     */
    private UpdateUserApi _updateUserApi;

    /**
     * Started for a result with request code 1005, so the caller can learn whether the user went
     * on to the detail page.
     */
    public static void open(ContextProxy contextProxy) {
        Intent intent = new Intent(contextProxy.getContext(), LotteryActivity.class);
        contextProxy.startActivityForResult(intent, 1005);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lottery_new);
        StatusBarUtil.appOverlayStatusBar(this, true, false);

        _updateUserApi = new UpdateUserApi(this, new UpdateUserApi.IUpdateUserCallback() {
            @Override
            public void onUpdateUserSuccess(JsonElement jsonElement) {
                dismissLoadingDialog();
                // Refetching after a successful update makes the stored settings and the shown
                // birthday reflect the server's copy.
                getUserProfile();
            }

            @Override
            public void onUpdateUserError(Exception exception, String errorMsg) {
                dismissLoadingDialog();
                ToastUtils.show(R.string.common_network_error);
            }
        });

        UserAvatar avatar = findViewById(R.id.user_avatar);
        // The avatar is only filled when a user and profile are cached. The URL is resized to 75
        // by 75, and the VIP look is passed when isVip is 1.
        if (SettingsManagement.user() != null && SettingsManagement.user().getUserProfile() != null) {
            avatar.setUserAvatar(SettingsManagement.user().getUserProfile().isVip == 1, QiniuUtil.fixQiniuServerUrl(SettingsManagement.user().getUserProfile().avatar, 75, 75));
            avatar.setIdentity(SettingsManagement.user().getUserProfile().identityLevel);//加入身份图
        }

        // throttleFirst passes the first tap and drops any others within one second.
        // bindToLifecycle ends the subscription along with the activity.
        RxView.clicks(findViewById(R.id.btn))
                .throttleFirst(1, TimeUnit.SECONDS)
                .compose(bindToLifecycle())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        AnalyticsUtil.trackEvent("gc44");
                        // Set before opening the detail page, so the caller receives RESULT_OK
                        // once this activity finishes.
                        setResult(RESULT_OK);
                        LotteryDetailActivity.open(LotteryActivity.this);
                    }
                });

        tvBirthday = findViewById(R.id.tv_birthday);
        // Flag 8 is Paint.UNDERLINE_TEXT_FLAG, which underlines the date text.
        tvBirthday.getPaint().setFlags(8);
        setBirthday();
        RxView.clicks(tvBirthday)
                .throttleFirst(1, TimeUnit.SECONDS)
                .compose(bindToLifecycle())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        final ChangeBirthDialog dialog = new ChangeBirthDialog(LotteryActivity.this);
                        // With no stored year the dialog opens on today's date. Calendar.MONTH
                        // counts from 0, so the +1 turns March from 2 into 3, matching the 1-based
                        // stored month.
                        if (TPUtil.isStrEmpty(SettingsManagement.user().getString("KeyBirthdayYear"))) {
                            Calendar calendar = Calendar.getInstance();
                            dialog.setDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
                        } else {
                            dialog.setDate(
                                    TypeParseUtil.parseInt(SettingsManagement.user().getString("KeyBirthdayYear")),
                                    TypeParseUtil.parseInt(SettingsManagement.user().getString("KeyBirthdayMouth")),
                                    TypeParseUtil.parseInt(SettingsManagement.user().getString("KeyBirthdayDay")));
                        }
                        dialog.show();
                        dialog.setBirthdayListener(new ChangeBirthDialog.OnBirthListener() {
                            @Override
                            public void onClick(String year, String month, String day) {
                                BirthdayData bod = new BirthdayData();
                                bod.setYear(year);
                                bod.setMonth(month);
                                bod.setDay(day);
                                // The local birthday is saved even when no cached profile exists;
                                // the server update only runs when one does.
                                Settings.setUserBOD(bod);
                                UserProfile profile = Settings.getUserProfile();
                                if (profile != null) {
                                    profile.yearId = year;
                                    profile.monthId = month;
                                    profile.dayId = day;
                                    Settings.setUserProfile(profile);
                                    // A fresh profile carrying only the date fields is sent, so
                                    // the request holds just the changed birthday.
                                    UserProfile uProfile = new UserProfile();
                                    uProfile.yearId = year;
                                    uProfile.monthId = month;
                                    uProfile.dayId = day;
                                    _updateUserApi.update(uProfile);
                                }
                            }
                        });
                    }
                });

                // Finishes without touching the result, which is OK only if the main button was
                // tapped earlier.
                RxView.clicks(findViewById(R.id.btn_close))
                        .throttleFirst(1, TimeUnit.SECONDS)
                        .compose(bindToLifecycle())
                        .subscribe(new Consumer<Object>() {
                            @Override
                            public void accept(Object o) throws Exception {
                                finish();
                            }
                        });

    }

    private void getUserProfile() {
        // The fetched profile refreshes the stored settings first, and only then does setBirthday
        // read the birthday keys back for display.
        LoginApi.getUserProfile().compose(bindLoadingAndLife(null, true)).subscribe(userProfile -> {
            updateFragmentSettings(userProfile);
            setBirthday();
        });
    }

    private void updateFragmentSettings(UserProfile profile) {
        SettingsManagement.user().put("keySetBarrage", true);
        SettingsManagement.user().put("KeyUserfragmentAvatar", profile.avatar);
        SettingsManagement.user().put("KeyUserfragmentIntro", profile.intro);
        SettingsManagement.user().put("KeyUserfragmentLocation", profile.location);
        SettingsManagement.user().put("KeyUserfragmentNickname", profile.nickname);
        SettingsManagement.user().put("KeyUserfragmentSex", profile.sex);
        SettingsManagement.user().put("KeyUserfragmentUserId", profile.userId);
        // A full date such as 1995-3-12 splits into three parts. A two-part value such as 3-12
        // keeps the year already stored and takes the month and day from the two parts.
        String[] strs = profile.birthday.split("-");
        BirthdayData bbb = new BirthdayData();
        if (strs.length > 2) {
            bbb.setYear(strs[0]);
            bbb.setMonth(strs[1]);
            bbb.setDay(strs[2]);
        } else {
            bbb.setYear(SettingsManagement.user().getString("KeyBirthdayYear"));
            bbb.setMonth(strs[0]);
            bbb.setDay(strs[1]);
        }
        Settings.setUserBOD(bbb);
        String constellation = profile.constellation.name;
        SettingsManagement.user().put("KeyConstellation", constellation);
    }

    /**
     * Shows the stored year, month and day joined by hyphens, and skips the update while
     * tvBirthday has not been looked up.
     */
    private void setBirthday(){
        String year = SettingsManagement.user().getString("KeyBirthdayYear");
        String month = SettingsManagement.user().getString("KeyBirthdayMouth");
        String day = SettingsManagement.user().getString("KeyBirthdayDay");
        if (tvBirthday != null) {
            String strDate = year + "-" + month + "-"+ day;
            tvBirthday.setText(strDate);
        }
    }
}
