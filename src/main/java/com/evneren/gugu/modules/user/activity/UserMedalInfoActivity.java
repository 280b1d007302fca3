/*
 * Shows one medal's details and lets the viewer share it to claim its reward. The user and medal
 * ids come from the intent; each onResume calls GetMedalInfoApi, and its success callback fills
 * the title, the medal and avatar images, the name, the content, and the share button text. The
 * loaded Medal is stored as the share button's tag, so sharing only works after a successful load.
 * When a share completes and the reward is still unclaimed, GainMedalRewardApi is called, and on
 * success the page reloads so isGotReward and the button text update.
 */
package com.evneren.gugu.modules.user.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.interfaces.IOnekeyShare;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.utils.ShareUtil;
import com.evneren.gugu.common.utils.qiniu.QiniuApi;
import com.evneren.lib.core.common.HtmlStringBuilder;
import com.evneren.gugu.common.widget.titlebar.TitleBarView;
import com.evneren.gugu.modules.analytics.UMActionId;
import com.evneren.gugu.modules.analytics.UMAnalyticsManager;
import com.evneren.gugu.modules.create.game.CreateUtils;
import com.evneren.gugu.modules.create.views.android.dialog.publish.ShareDialog;
import com.evneren.gugu.modules.user.api.GainMedalRewardApi;
import com.evneren.gugu.modules.user.api.GetMedalInfoApi;
import com.evneren.gugu.modules.user.domain.GainMedalReward;
import com.evneren.gugu.modules.user.domain.Medal;

/**
 * 勋章详情页面
 */

@Deprecated
public class UserMedalInfoActivity extends BaseActivity implements GetMedalInfoApi.IGetMedalInfoApi, View.OnClickListener {
    public static final String KEY_USERID = "key_userid";
    public static final String KEY_MEDALID = "key_medalid";

    private TitleBarView mTitleBarView;
    private TextView mTextViewName , mTextViewContent, mTextViewShare;
    private SimpleDraweeView mImageViewMedalIcon, mImageViewUserIcon;
    private GetMedalInfoApi mGetMedalInfoApi;
    private GainMedalRewardApi mGainMedalRewardApi;


    private HtmlStringBuilder mHtmlStringBuilder;
    /**
     * Set from got_reward on each successful load and read when a share completes.
     */
    private boolean isGotReward;

    private final int TYPE_GOLD = 2;//奖励类型  2 金币
    private final int TYPE_DIAMOND = 1;//奖励类型  1 钻石

    private String mUserId;//用户id
    /**
     * Falls back to 0 when KEY_MEDALID is missing from the intent.
     */
    private int mMedalId;//勋章id

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_medal_info);
        initView();
        setView();
    }

    private void setView() {
        mTitleBarView.getIconView().setOnClickListener(this);
        mTextViewShare.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        setData();
    }

    //初始化信息数据，请求接口得到结果进行界面数据更新
    private void setData() {
        // Called from onResume and after a reward is claimed, so the page is requested again each
        // time.
        mGetMedalInfoApi.getGetMedalInfo(mUserId,  mMedalId, this);
    }

    private void initView() {
        mTitleBarView = (TitleBarView) findViewById(R.id.titleBarView);
        mImageViewMedalIcon = (SimpleDraweeView) findViewById(R.id.imageViewMedalIcon);
        mImageViewUserIcon = (SimpleDraweeView) findViewById(R.id.imageViewUserIcon);
        mTextViewName = (TextView) findViewById(R.id.textViewName);
        mTextViewContent = (TextView) findViewById(R.id.textViewContent);
        mTextViewShare = (TextView) findViewById(R.id.textViewShare);

        mHtmlStringBuilder = new HtmlStringBuilder(getResources());
        mGetMedalInfoApi = new GetMedalInfoApi(this);
        mGainMedalRewardApi = new GainMedalRewardApi(this);


        mUserId = getIntent().getStringExtra(KEY_USERID);
        mMedalId = getIntent().getIntExtra(KEY_MEDALID,0);
    }

    /**
     * 启动界面
     * @param context 上下文
     * @param userId 要用户的id
     * @param medalId 要查看的勋章id
     */
    public static void open(Context context, String userId, int medalId) {
        Intent i = new Intent();
        i.putExtra(KEY_USERID, userId);
        i.putExtra(KEY_MEDALID, medalId);
        i.setClass(context, UserMedalInfoActivity.class);
        context.startActivity(i);
    }

    @Override
    public void onGetMedalInfoApiSuccess(Medal data) {
        // One builder is shared across callbacks, so leftovers from a previous load are cleared
        // first.
        mHtmlStringBuilder.clear();
        CreateUtils.trace(this, "andyss==" + data);
        mTitleBarView.getTitleView().setText(data.getName());
        String url;
        // A value containing "http" is used as is; otherwise it is a path appended to the Qiniu
        // server URL and requested resized to 210x180 dp in pixels.
        if (data.getImage().contains("http")) {
            url = data.getImage();
        } else {
            url = QiniuApi.getImagePressUrl(QiniuApi.getQiniuServerURL() + data.getImage(),
                    ScreenUtil.dpToPx(210), ScreenUtil.dpToPx(180));
        }
        mImageViewMedalIcon.setImageURI(Uri.parse(url));

        // Same rule for the avatar, sized 40x40 dp.
        if (data.getAvatar().contains("http")) {
            url = data.getAvatar();
        } else {
            url = QiniuApi.getImagePressUrl(QiniuApi.getQiniuServerURL() + data.getAvatar(),
                    ScreenUtil.dpToPx(40), ScreenUtil.dpToPx(40));
        }
        mImageViewUserIcon.setImageURI(Uri.parse(url));

        mTextViewName.setText(data.getNickname());
        mTextViewContent.setText(mHtmlStringBuilder.appendStr(data.getContent()).build());
        // Clearing here lets the share button text start from an empty builder.
        mHtmlStringBuilder.clear();

        // Only 0 counts as unclaimed; any other value is taken as claimed.
        if (data.getGot_reward() == 0) { //0尚未领奖
            isGotReward = false;
            UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A743, "勋章名称", data.getName());   //友盟统计
            // A res_type of 2 shows the gold icon; any other value, including 1, shows the diamond
            // icon, followed by res_value.
            mTextViewShare.setText(mHtmlStringBuilder.appendStr(getString(R.string.activity_user_medal_info_btn_text))
                    .appendSpace().appendDrawable(data.getRes_type() == TYPE_GOLD? R.drawable.gold_28x28: R.drawable.zs_28x28)
                    .appendSpace().appendInt(data.getRes_value())
                    .build());
        } else {
            UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A744);   //友盟统计
            isGotReward = true;
            mTextViewShare.setText(mHtmlStringBuilder.appendStr(getString(R.string.activity_user_medal_info_btn_text)).build());
        }
        // The tag carries the Medal to onClick; it stays null until a load succeeds.
        mTextViewShare.setTag(data);

    }

    @Override
    public void onGetMedalInfoApiFail(String msg) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.navigation_icon:
                finish();
                break;
            case R.id.textViewShare:
                // Before the first successful load the tag is null, so a tap does nothing.
                if (v.getTag() != null) {
                    shareMedal((Medal) v.getTag());
                }
                break;
        }
    }

    //分享勋章详情
    private void shareMedal(final Medal m) {
        // A new dialog is built on each tap, using the share model made from this Medal.
        ShareDialog mShareDialog = new ShareDialog(this);
        mShareDialog.onShowShare(ShareUtil.getMedalShareModel(m));
        mShareDialog.setmIOneKeyShare(new IOnekeyShare() {
            @Override
            public void onShareComplete() {
                // isGotReward is read when the share completes, so it reflects the latest load,
                // not the one at tap time.
                if (!isGotReward) {
                    mGainMedalRewardApi.getGetMedalInfo(m.getMedal_id(), new GainMedalRewardApi.IGainMedalRewardApi() {
                        @Override
                        public void onGainMedalRewardApiSuccess(GainMedalReward data) {
                            CreateUtils.trace(UserMedalInfoActivity.this, "onGainMedalRewardApiSuccess()");
                            // The reload brings a nonzero got_reward, which drops the reward icon
                            // and amount from the button.
                            setData();//领取成功后请求最新数据
                        }

                        @Override
                        public void onGainMedalRewardApiFail(String msg) {

                        }
                    });

                }
            }
        });
        mShareDialog.hideTitle();
        mShareDialog.show();
    }
}
