/*
 * Shows the signed-in user's profile header. It inflates its layout into itself, takes clicks from
 * four areas, and asks UserprofileApi for the profile only when sendRequest is called. A click
 * opens the login screen when the user is not registered. Otherwise it logs an analytics event and
 * opens the matching activity. A successful response is parsed into a user object and saved to
 * Settings. That object then fills the avatar, name and count views and is copied field by field
 * into Settings keys by updateFragmentSettings. Both error callbacks are empty, so the views keep
 * whatever they last showed.
 */
package com.evneren.gugu.fragment.newuser;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lidroid.xutils.exception.HttpException;
import com.evneren.gugu.R;
import com.evneren.gugu.activity.FansActivity;
import com.evneren.gugu.activity.FavoriteActivity;
import com.evneren.gugu.activity.FollowActivity;
import com.evneren.gugu.activity.MyInfoActivity;
import com.evneren.gugu.analytics.UMActionId;
import com.evneren.gugu.analytics.UMAnalyticsManager;
import com.evneren.gugu.api.API;
import com.evneren.gugu.api.qiniu.QiniuApi;
import com.evneren.gugu.api.users.UserprofileApi;
import com.evneren.gugu.lottery.data.BirthdayData;
import com.evneren.gugu.model.user;
import com.evneren.gugu.utils.Constants;
import com.evneren.gugu.utils.ScreenUtil;
import com.evneren.gugu.utils.Settings;
import com.evneren.gugu.utils.TPUtil;

public class HeaderUserFragmentView extends LinearLayout implements View.OnClickListener, UserprofileApi.IUserProfileCallback {
    /**
     * One Gson instance, reused to parse every profile response.
     */
    private Gson gson = new Gson();

    //初始化控件
    private TextView fuLLTVName;    //个人主页_个人信息_名字
    private TextView fuLLTVDiamond; //个人主页_个人信息_钻石
    private TextView fuLLTVMoney;   //个人主页_个人信息_金币
    private TextView fuLLTVComicsCount; //个人主页_个人信息_收藏数
    private TextView fuLLTVFollowsCount;    //个人主页_个人信息_关注数
    private TextView fuLLTVFansCount;   //个人主页_个人信息_粉丝数
    private SimpleDraweeView fuRLIVIcon;    //用户头像

    private LinearLayout fuLLLLFollows; //个人主页_个人信息_关注数 跳转
    private LinearLayout fuLLLLFans;    //个人主页_个人信息_粉丝数 跳转
    private LinearLayout fuLLLLProduction;  //个人主页_个人信息_收藏数 跳转

    private TextView gugu_lmi_ll_tvMessageNum; //个人主页_个人信息_消息数量

    /**
     * The last avatar Uri given to the image view; it is set only in onUserProfileSuccess.
     */
    private Uri mUri;

    private RelativeLayout fuLLRLUserEdit;  //个人主页_点击用户跳转到个人信息编辑界面

    //网络请求
    private UserprofileApi _userprofileApi;

    public HeaderUserFragmentView(Context context) {
        super(context);
        init();
    }

    public HeaderUserFragmentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public HeaderUserFragmentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * All three constructors end here, so the child views exist whether the header is built in
     * code or inflated from XML. The layout is inflated with this view as root, which lets
     * findViewById reach the inflated children.
     */
    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.listview_userfragment_header, this);
        fuLLTVName = (TextView) findViewById(R.id.fuLLTVName);
        fuRLIVIcon = (SimpleDraweeView) findViewById(R.id.fuRLIVIcon);
        fuLLTVDiamond = (TextView) findViewById(R.id.fuLLTVDiamond);
        fuLLTVMoney = (TextView) findViewById(R.id.fuLLTVMoney);
        fuLLTVComicsCount = (TextView) findViewById(R.id.fuLLTVComicsCount);
        fuLLTVFollowsCount = (TextView) findViewById(R.id.fuLLTVFollowsCount);
        fuLLTVFansCount = (TextView) findViewById(R.id.fuLLTVFansCount);
        gugu_lmi_ll_tvMessageNum = (TextView) findViewById(R.id.gugu_lmi_ll_tvMessageNum);
        fuLLRLUserEdit = (RelativeLayout) findViewById(R.id.fuLLRLUserEdit);
        fuLLLLFollows = (LinearLayout) findViewById(R.id.fuLLLLFollows);
        fuLLLLFans = (LinearLayout) findViewById(R.id.fuLLLLFans);
        fuLLLLProduction = (LinearLayout) findViewById(R.id.fuLLLLProduction);
        // The API object is created after every view lookup, so a callback never finds an
        // unassigned field.
        _userprofileApi = new UserprofileApi(getContext(), this);
        initListener();
    }

    private void initListener() {
        fuLLRLUserEdit.setOnClickListener(this);
        fuLLLLFollows.setOnClickListener(this);
        fuLLLLFans.setOnClickListener(this);
        fuLLLLProduction.setOnClickListener(this);
    }

    /**
     * Nothing in this class fetches on its own; the owner must call this (NewUserFragment does so
     * from its initData). The null argument is passed to getUserProfile unchanged.
     */
    public void sendRequest() {
        _userprofileApi.getUserProfile(null);
    }


    @Override
    public void onClick(View v) {
        // The login check comes before the switch, so any of the four areas opens the login screen
        // for an unregistered user.
        if (!Settings.isRegistered()) {
            //没登录 自动进入登录界面
            TPUtil.open(getContext(), true);
        } else {
            //已登录
            switch (v.getId()) {
                case R.id.fuLLRLUserEdit:
                    //个人主页_点击用户跳转到个人信息编辑界面
                    UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A137);
                    TPUtil.startActivity(getContext(), MyInfoActivity.class);
                    break;
                case R.id.fuLLLLFollows:
                    //个人主页_个人信息_关注数 跳转
                    UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A140);
                    // The follow and fans screens both get the current user id from Settings, each
                    // under its own bundle key.
                    Bundle _bundleFriends = new Bundle();
                    _bundleFriends.putString(Constants.KEY_FOLLOWACTIVITY_USERID, Settings.getUserId());
                    TPUtil.startActivity(getContext(), FollowActivity.class, _bundleFriends);
                    break;
                case R.id.fuLLLLFans:
                    //个人主页_个人信息_粉丝数 跳转
                    UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A141);
                    // 跳转用户ID
                    Bundle _bundleFans = new Bundle();
                    _bundleFans.putString(Constants.KEY_FANSACTIVITY_USERID, Settings.getUserId());
                    TPUtil.startActivity(getContext(), FansActivity.class, _bundleFans);
                    break;
                case R.id.fuLLLLProduction:
                    //个人主页_个人信息_收藏数 跳转
                    UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A167);
                    // The favorites screen is opened through its own helper and gets no user id
                    // bundle.
                    FavoriteActivity.open(getContext());
                    break;
            }
        }
    }

    /***
     * 通过资源 ID 获取字符串
     *
     * @param resourcesId 对应资源名称 ID
     * @return
     */
    private String getResStr(final int resourcesId) {
        return getResources().getString(resourcesId);
    }

    /***
     * 通过资源 ID 获取颜色
     *
     * @param resourcesId 资源名称
     * @return
     */
    private int getResColor(final int resourcesId) {
        return getResources().getColor(resourcesId);
    }


    /**
     * 获取用户信息成功
     *
     * @param dataElement
     */
    @Override
    public void onUserProfileSuccess(JsonElement dataElement) {

        JsonObject dataObject = dataElement.getAsJsonObject();
        if (dataObject != null) {
            // The parsed user is saved to Settings before any view is updated.
            user userInfo = gson.fromJson(dataObject, user.class);
            //保存成功的user 对象
            Settings.setUserProfile(userInfo);
            String iconUrl;
            // An avatar containing "http" is used as a full URL. Any other value is treated as a
            // path on the Qiniu server and sized to a 50dp square. For example, "a/b.png" becomes
            // API.getQiniuServerURL() + "a/b.png", passed with dpToPx(50) for both width and
            // height.
            if (userInfo.getAvatar().contains("http")) {
                iconUrl = userInfo.getAvatar();
            } else {
                iconUrl = QiniuApi.getImagePressUrl(API.getQiniuServerURL() + userInfo.getAvatar(), ScreenUtil.dpToPx(50.0F), ScreenUtil.dpToPx(50.0F));
            }
            mUri = Uri.parse(iconUrl);
            fuRLIVIcon.setImageURI(mUri);
            // An empty nickname falls back to the uf_nickname string resource.
            if (TPUtil.isStrEmpty(userInfo.getNickname())) {
                fuLLTVName.setText(R.string.uf_nickname);
            } else {
                fuLLTVName.setText(userInfo.getNickname());
            }
            // The numeric counts are turned into text by concatenating an empty string.
            fuLLTVDiamond.setText(userInfo.getGems() + "");
            fuLLTVMoney.setText(userInfo.getCoins() + "");
            fuLLTVComicsCount.setText(userInfo.getFavorite_count() + "");
            fuLLTVFollowsCount.setText(userInfo.getFollows_count() + "");
            fuLLTVFansCount.setText(userInfo.getFans_count() + "");

            // The per-field Settings keys are written only after the views have been filled.
            updateFragmentSettings(userInfo);
        }
    }

    /**
     * Network and service errors are ignored; no message is shown and the views are left as they
     * were.
     */
    @Override
    public void onUserProfileNetworkError(HttpException e, String errorMsg) {

    }

    @Override
    public void onUserProfileServiceError() {

    }


    /***
     * 更新封装数据
     * @param userInfo
     */
    public void updateFragmentSettings(user userInfo) {
        // Country and barrage are written with fixed values on every profile load, replacing any
        // stored value.
        Settings.setVal(Constants.KEY_SET_COUNTRY, getResStr(R.string.sga_country_china));//国家的赋值
        Settings.setVal(Constants.KEY_SET_BARRAGE, Constants.TRUE);    //开启弹幕的赋值
        Settings.setVal(Constants.KEY_USERFRAGMENT_AVATAR, userInfo.getAvatar());
        Settings.setVal(Constants.KEY_USERFRAGMENT_INTRO, userInfo.getIntro());
        Settings.setVal(Constants.KEY_USERFRAGMENT_LOCATION, userInfo.getLocation());
        Settings.setVal(Constants.KEY_USERFRAGMENT_NICKNAME, userInfo.getNickname());
        Settings.setVal(Constants.KEY_USERFRAGMENT_SEX, userInfo.getSex());
        Settings.setVal(Constants.KEY_USERFRAGMENT_USER_ID, userInfo.getUser_id());
        // The birthday is split on "-". With three or more parts, the first three become year,
        // month and day, so "1995-07-14" gives 1995, 07, 14. With exactly two parts, "07-14" gives
        // month 07 and day 14, and the year is taken from the stored KEY_BIRTHDAY_YEAR. With fewer
        // parts, an unset BirthdayData is still saved.
        String[] birthdays = userInfo.getBirthday().split("-");
        BirthdayData birthdayData = new BirthdayData();
        if (birthdays.length > 2) {
            birthdayData.setYear(birthdays[0]);
            birthdayData.setMonth(birthdays[1]);
            birthdayData.setDay(birthdays[2]);
        } else if (birthdays.length == 2) {
            birthdayData.setYear(Settings.getVal(Constants.KEY_BIRTHDAY_YEAR));
            birthdayData.setMonth(birthdays[0]);
            birthdayData.setDay(birthdays[1]);
        }
        Settings.setUserBOD(birthdayData);
        // Only the constellation's name is stored, under KEY_CONSTELLATION.
        String constellation = userInfo.getConstellation().getName();
        Settings.setVal(Constants.KEY_CONSTELLATION, constellation);        //星座名称
    }

}
