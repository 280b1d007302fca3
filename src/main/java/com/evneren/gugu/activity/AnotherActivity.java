/*
 * Shows another user's profile: nickname, round avatar, follow and fan counts, a follow toggle,
 * and two tabs backed by a ViewPager of fragments. onCreate binds views, creates the two API
 * clients, reads the target user id from the intent, builds the pages and then requests that
 * user's info. The info callback fills the header and stores the follow state in the follow
 * button's tag. followAuthor reads that tag to choose the request, and onFollow/onUnFollow flip
 * the tag and label. The static mComic, set by open, is shared with these callbacks, and
 * upDateFlag copies the follow state and author id into Settings.
 */
package com.evneren.gugu.activity;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.adapter.AnotherPagerAdapter;
import com.evneren.gugu.analytics.UMAnalyticsManager;
import com.evneren.gugu.analytics.UMLocationKey;
import com.evneren.gugu.api.API;
import com.evneren.gugu.api.qiniu.QiniuApi;
import com.evneren.gugu.api.users.UserFollowUserApi;
import com.evneren.gugu.api.users.UserGetUserInfoApi;
import com.evneren.gugu.create.game.CreateUtils;
import com.evneren.gugu.fragment.AnotherFragment;
import com.evneren.gugu.model.Alerts;
import com.evneren.gugu.model.comics;
import com.evneren.gugu.model.data;
import com.evneren.gugu.model.user;
import com.evneren.gugu.utils.Constants;
import com.evneren.gugu.utils.DialogUtil;
import com.evneren.gugu.utils.ScreenUtil;
import com.evneren.gugu.utils.Settings;
import com.evneren.gugu.utils.TPUtil;

import java.util.ArrayList;
import java.util.List;

public class AnotherActivity extends BaseActivity implements
        ViewPager.OnPageChangeListener, UserGetUserInfoApi.iUserGetUserInfoCallback, View.OnClickListener, UserFollowUserApi.iUserFollowUserCallback {

    /**
     * Static, so it outlives the activity and is overwritten by each open call; it stays null if
     * the activity is started without open, and every use checks for that.
     */
    public static comics mComic;
    private AnotherPagerAdapter _adapter;
    /**
     * Coin reward parsed from a follow alert and passed to the coin animation.
     */
    private  int _coins;
    private Handler _handler;
    /**
     * Anchor view for the coin animation, assigned to the follow button on each follow click.
     */
    private TextView _tvCommonCoins;
    /**
     * _imagUrl holds the avatar path as returned, iconImagUrl the full loadable URL built from it.
     */
    private String iconImagUrl, _updateFlag, _imagUrl;
    private LinearLayout aaLLNavigation, aaRLLLContainer;
    private TextView aaRLTVFollow, aaLLTVUserProduction,
            aaLLTVUserInfo, aaLLTVFollow;
    private TextView aaLLTVFans, aaLLTVNickname;
    private SimpleDraweeView aaRLIVIcon;
    private ViewPager aaVPList;
    /**
     * Must match the length of arrayTextView, because onPageSelected indexes that array by page
     * position.
     */
    private int viewPagerPageCount = 2;
    private TextView[] arrayTextView;
    private List<AnotherFragment> _listAnotherFragments;
    private PopupWindow _popupWindow;
    private String _userId;
    private ImageView dca_rl_iv_flashlight;
    private UserGetUserInfoApi userGetUserInfoApi;
    private UserFollowUserApi userFollowUserApi;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_another);

        // initView must run before intTextView and initViewPager, which use the bound views.
        // newObject must run before initViewPager, which calls userGetUserInfoApi. intTextView
        // sets _userId, which the fragments and the info request need.
        initView();
        mInfo=UMAnalyticsManager.getInstance().setmInfo(UMLocationKey.UM_L6, false, true);
        newObject();
        intTextView();
        initViewPager();
        _handler = new Handler();
    }

    private void initView() {
        aaLLTVUserProduction = (TextView) findViewById(R.id.aaLLTVUserProduction);
        aaLLTVUserInfo = (TextView) findViewById(R.id.aaLLTVUserInfo);
        // 是否关注
        aaRLTVFollow = (TextView) findViewById(R.id.aaRLTVFollow);
        // 粉丝
        aaLLTVFans = (TextView) findViewById(R.id.aaLLTVFans);
        // 关注
        aaLLTVFollow = (TextView) findViewById(R.id.aaLLTVFollow);
        // 昵称
        aaLLTVNickname = (TextView) findViewById(R.id.aaLLTVNickname);
        // 头像
        aaRLIVIcon = (SimpleDraweeView) findViewById(R.id.aaRLIVIcon);
        aaLLNavigation = (LinearLayout) findViewById(R.id.aaLLNavigation);
        dca_rl_iv_flashlight = (ImageView) findViewById(R.id.dca_rl_iv_flashlight);
        // 包容vp的父容器
        aaRLLLContainer = (LinearLayout) findViewById(R.id.aaRLLLContainer);
        // vp容器
        aaVPList = (ViewPager) findViewById(R.id.aaVPList);

        findViewById(R.id.aaRLIVBack).setOnClickListener(this);
        aaRLTVFollow.setOnClickListener(this);
        aaRLIVIcon.setOnClickListener(this);
        aaLLTVFans.setOnClickListener(this);
        aaLLTVUserProduction.setOnClickListener(this);
        aaLLTVUserInfo.setOnClickListener(this);
        aaLLTVFollow.setOnClickListener(this);
    }

    private void newObject() {
        userGetUserInfoApi = new UserGetUserInfoApi(this);
        userFollowUserApi = new UserFollowUserApi(this);
    }

    /**
     * This overload passes the comic's author id as the user id extra.
     */
    public static void open(Context ctx, comics comic) {
        mComic = comic;
        Bundle bundle = new Bundle();
        // The author id is turned into a string by concatenation, so the extra is always a String.
        bundle.putString(Constants.KEY_ANOTHERACTIVITY_USERID, comic.getAuthor_id() + "");
        TPUtil.startActivity(ctx, AnotherActivity.class, bundle);
    }

    private void intTextView() {
        _userId = getIntent().getStringExtra(Constants.KEY_ANOTHERACTIVITY_USERID);
        // A missing extra becomes an empty string, so the equals check below and the API calls
        // receive a non-null id.
        if (_userId == null) {
            _userId = "";
        }
        _updateFlag = getIntent().getStringExtra("updateFlag");
        arrayTextView = new TextView[]{aaLLTVUserProduction,
                aaLLTVUserInfo};
        TPUtil.setTabSelected(arrayTextView[0], aaLLNavigation, R.color.gugu_indicator_text_color, R.color.gugu_tabtitle_color);
        //隐藏关注
        int visi=!Settings.getUserId().equals(_userId)?View.VISIBLE:View.GONE;
        aaRLTVFollow.setVisibility(visi);
    }

    private void initViewPager() {
        _listAnotherFragments = new ArrayList<AnotherFragment>();
        addFragment();
        _adapter = new AnotherPagerAdapter(getSupportFragmentManager(), _listAnotherFragments);
        aaVPList.setAdapter(_adapter);
        aaVPList.setOnPageChangeListener(this);

        // 初始化数据
        userGetUserInfoApi.getUserInfo(_userId, this);
    }

    private void addFragment() {
        for (int i = 0; i < viewPagerPageCount; i++) {
            _listAnotherFragments.add(AnotherFragment.newInstence(i, _userId, aaRLLLContainer));
        }
    }

    public void followAuthor() {
        // The tag holds the follow state: "0" means not followed. It is set only by
        // onGetUserInfData, onFollow and onUnFollow; until then the follow state is unknown.
        if (aaRLTVFollow.getTag() == null) {
            return;
        }
        // The current tag is sent as the action argument: tag "0" sends "0", and any other tag
        // sends "1". The label and tag then change only in the onFollow or onUnFollow callback.
        if ("0".equals(aaRLTVFollow.getTag().toString())) {
            userFollowUserApi.followOne(_userId, "0", this);
            if (mComic != null) {
                mComic.setHas_follow(0);
            }
        } else {
            aaRLTVFollow.setText(R.string.aa_unfollow);
            userFollowUserApi.followOne(_userId, "1", this);
            if (mComic != null) {
                mComic.setHas_follow(1);
            }
        }
        // Set on every press, before the request's result is known.
        Settings.setVal(Constants.KEY_ANOTHERACTIVITY_UPDATE, Constants.TRUE);
    }

    public void onPageScrolled(int position, float positionOffset,
                               int positionOffsetPixels) {
    }

    public void onPageSelected(int position) {
        // Keeps the tab highlight in step when the user swipes between pages.
        TPUtil.setTabSelected(arrayTextView[position], aaLLNavigation, R.color.gugu_indicator_text_color, R.color.gugu_tabtitle_color);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }


    /**
     * Same as the two-argument open, but also passes the Settings key that upDateFlag marks true.
     */
    public static void open(Context context, comics comic, String updateFlag) {
        mComic = comic;
        Bundle bundle = new Bundle();
        bundle.putString(Constants.KEY_ANOTHERACTIVITY_USERID, comic.getAuthor_id() + "");
        bundle.putString("updateFlag", updateFlag);
        TPUtil.startActivity(context, AnotherActivity.class, bundle);
    }

    public void upDateFlag(int hasFollow) {
        // Does nothing without mComic. Otherwise it sets mComic's has_follow first, so the stored
        // KEY_ANOTHERACTIVITY_UPDATE_HASFOLLOW value equals hasFollow.
        if (mComic != null) {
            Settings.setVal(_updateFlag, Constants.TRUE);
            Settings.setVal(Constants.KEY_ANOTHERACTIVITY_UPDATE_SAMEAUTHOR, mComic.getAuthor_id());
            mComic.setHas_follow(hasFollow);
            Settings.setVal(Constants.KEY_ANOTHERACTIVITY_UPDATE_HASFOLLOW, mComic.getHas_follow());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.aaRLIVBack:
                TPUtil.closeActivity(this);
                break;
            case R.id.aaRLTVFollow:
                followAuthor();
                // Assigned after followAuthor returns, so the follow alert's coin animation is
                // anchored to this button.
                _tvCommonCoins=aaRLTVFollow;
                break;
            case R.id.aaRLIVIcon:
                Bundle bundle2 = new Bundle();
                // While the raw avatar path is empty, the preview receives an empty string instead
                // of the built URL.
                if(TPUtil.isStrEmpty(_imagUrl)){
                    bundle2.putString(Constants.KEY_PREVIEWACTIVITY_IMAGURL, "");
                }else{
                    bundle2.putString(Constants.KEY_PREVIEWACTIVITY_IMAGURL, iconImagUrl);}
                bundle2.putString(Constants.KEY_PREVIEWACTIVITY_SOURCE, "author");
                TPUtil.startActivity(this, PreviewActivity.class, bundle2);
                break;
            case R.id.aaLLTVFollow:
                Bundle bundle3 = new Bundle();
                bundle3.putString(Constants.KEY_FOLLOWACTIVITY_USERID, _userId);
                TPUtil.startActivity(this, FollowActivity.class, bundle3);
                break;
            case R.id.aaLLTVFans:
                Bundle bundle4 = new Bundle();
                bundle4.putString(Constants.KEY_FANSACTIVITY_USERID, _userId);
                TPUtil.startActivity(this, FansActivity.class, bundle4);
                break;
            case R.id.aaLLTVUserProduction:
                // Tab clicks set the highlight directly and also move the pager, which calls
                // onPageSelected for the same tab.
                TPUtil.setTabSelected(aaLLTVUserProduction, aaLLNavigation, R.color.gugu_indicator_text_color, R.color.gugu_tabtitle_color);
                // Page index matches this tab's position in arrayTextView.
                aaVPList.setCurrentItem(0);
                break;
            case R.id.aaLLTVUserInfo:
                TPUtil.setTabSelected(aaLLTVUserInfo, aaLLNavigation, R.color.gugu_indicator_text_color, R.color.gugu_tabtitle_color);
                aaVPList.setCurrentItem(1);
                break;
            case R.id.dca_fl_iv_close:// 关闭pop
                // Only valid once _popupWindow has been assigned.
                _popupWindow.dismiss();
                DialogUtil.setbackgroundNormal(this);
                break;
        }
    }

    //获取用户信息
    @Override
    public void onGetUserInfData(data data) {
        CreateUtils.trace(this, "data.getHas_follow().=="+data.getHas_follow());
        // The tag is compared through toString() below, so a string or a numeric has_follow value
        // both work. Any value other than "0" counts as followed.
        aaRLTVFollow.setTag(data.getHas_follow());
        aaLLTVFollow.setText(getResources().getString(R.string.aa_follow) + data.getFollows_count());
        aaLLTVFans.setText(getResources().getString(R.string.aa_fans) + data.getFans_count());
        aaLLTVNickname.setText(data.getProfile().getNickname());
        // 设置是否关注
        if (aaRLTVFollow.getTag().toString().equals("0")) {// 未关注
            aaRLTVFollow.setText(R.string.aa_addfollow);
            upDateFlag(0);
        } else {// 已关注
            aaRLTVFollow.setText(R.string.aa_unfollow);
            upDateFlag(1);
        }

        _imagUrl=data.getProfile().getAvatar();
        // An avatar containing "http" is used as is. Otherwise it is prefixed with the Qiniu
        // server URL and passed to getImagePressUrl with a 50dp by 50dp size.
        iconImagUrl = data.getProfile().getAvatar().contains("http") ? data.getProfile().getAvatar()
                : QiniuApi.getImagePressUrl(API.getQiniuServerURL()+data.getProfile().getAvatar(), ScreenUtil.dpToPx(50.0F), ScreenUtil.dpToPx(50.0F));

        // The hierarchy's rounding params are changed to a circle and set back, so the hierarchy
        // applies the change.
        RoundingParams roundingParams = aaRLIVIcon.getHierarchy().getRoundingParams();
        roundingParams.setRoundAsCircle(true);
        aaRLIVIcon.getHierarchy().setRoundingParams(roundingParams);
        aaRLIVIcon.setImageURI(Uri.parse(iconImagUrl));
    }

    @Override
    public void onGetUserInfUserData(user user) {

    }

    /**
     * On failure the tag stays null, so followAuthor returns early and the button does nothing.
     */
    @Override
    public void onGetUserInfoFailure(String message) {

    }

    @Override
    public void onFollowUserAlerts(Alerts alerts) {
        CreateUtils.trace(this, "onAlerts() _alertsg不爲空");
        //奖励
        if ("follow_by".equals(alerts.getType())) {
            Settings.setVal(Constants.KEY_FOLLOW, Constants.TRUE);
            _coins = Integer.parseInt(alerts.getCoins());
            animationUtil.coinsShow(_coins,  _tvCommonCoins);
        }
    }

    @Override
    public void onFollow() {
        aaRLTVFollow.setText(R.string.aa_unfollow);
        // The tag is now "1", so the next press sends the unfollow branch of followAuthor.
        aaRLTVFollow.setTag("1");
        CreateUtils.trace(this, "onFollow", getString(R.string.success_follow));
        upDateFlag(1);
    }

    @Override
    public void onUnFollow() {
        aaRLTVFollow.setText(R.string.aa_addfollow);
        // The tag is now "0", so the next press takes the follow branch again.
        aaRLTVFollow.setTag("0");
        CreateUtils.trace(this, "onUnFollow",
                getString(R.string.hmbgva_toast_unfollowed));
        upDateFlag(0);
    }
}
