/*
 * Shows one topic: its thumbnail, title, view and comic counts, description, and a follow button,
 * above two tabbed fragment lists ("hot" and "latest"). It opens in one of two ways. Either a full
 * TopicModel arrives as JSON and is shown at once, or only a topic id arrives and
 * TopicComicListApi fetches the topic, whose first entry is turned into a TopicModel. Follow,
 * unfollow, add-comic and share actions need a loaded model, and follow state changes are kept in
 * mTopicModel and shown again through setFollow(). The isOperating flag records whether the user
 * did anything, so a back press with no action can be reported to analytics.
 */
package com.evneren.gugu.activity.topic;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.evneren.gugu.R;
import com.evneren.gugu.activity.store.LeiLeiBaseActivity;
import com.evneren.gugu.adapter.home.FragmentAdapter;
import com.evneren.gugu.analytics.UMActionId;
import com.evneren.gugu.analytics.UMAnalyticsManager;
import com.evneren.gugu.api.API;
import com.evneren.gugu.api.qiniu.QiniuApi;
import com.evneren.gugu.api.topic.FollowTopicApi;
import com.evneren.gugu.api.topic.TopicComicListApi;
import com.evneren.gugu.create.game.CreateUtils;
import com.evneren.gugu.create.views.android.view.edit.publish.ShareDialog;
import com.evneren.gugu.fragment.topic.TopicHotComicListFragment;
import com.evneren.gugu.fragment.topic.TopicLatestComicListFragment;
import com.evneren.gugu.model.home.TopicModel;
import com.evneren.gugu.model.topic.TopicComic;
import com.evneren.gugu.utils.ReceiverUtils;
import com.evneren.gugu.utils.ScreenUtil;
import com.evneren.gugu.utils.Settings;
import com.evneren.gugu.utils.ShareUtil;
import com.evneren.gugu.utils.TPUtil;
import com.evneren.gugu.utils.string.StringUtil;
import com.evneren.gugu.widget.home.TabViewHolder;
import com.evneren.gugu.widget.topic.AddTopicComicDialog;

public class TopicDetailActivity extends LeiLeiBaseActivity implements TabViewHolder.SelectedTabListener, FollowTopicApi.FollowTopicCallback, TopicComicListApi.GetBannerTopicComicListCallback, ReceiverUtils.MessageReceiver {

    private TopicModel mTopicModel;//话题对象
    private FollowTopicApi mFollowTopicApi;
    private SimpleDraweeView mTopicThumb;
    private TextView mTopicTitle;
    private TextView mTopicView;
    private TextView mTopicNumber;
    private TextView mTopicAuthor;
    private TextView mTopicDescription;
    private TextView mTopicFollow;
    private TextView mTopicAdd;
    private ViewPager mViewPager;
    private TabViewHolder mTabViewHolder;

    private FragmentAdapter mFragmentAdapter;
    /**
     * Index 0 holds the hot list and index 1 the latest list, in the same order as the tab titles
     * set in setView().
     */
    private Fragment[] mFragments = new Fragment[2];

    static final private String KEY_TOPIC = "topic";
    public static final String KEY_TOPIC_ID = "KEY_TOPIC_ID";

    private ShareDialog mShareDialog;
    private static final Gson mGson = new Gson();

    /**
     * Filled from the KEY_TOPIC_ID extra when the activity is opened with open(Context, String).
     */
    private String topicId;//banner中跳入的话题id
    private TopicComicListApi mTopicComicListApi;

    private AddTopicComicDialog mAddTopicComicDialog;

    /**
     * Set to true by following, unfollowing, sharing or a type-6 broadcast, and never reset; it
     * decides whether a back press is tracked.
     */
    private boolean isOperating;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and removed in onDestroy() so onMessage() gets broadcasts only while the
        // activity exists.
        ReceiverUtils.addReceiver(this);
        final String data = getIntent().getStringExtra(KEY_TOPIC);
        if (!StringUtil.isEmpty(data)) {
            mTopicModel = mGson.fromJson(data, TopicModel.class);
        }
        mFollowTopicApi = new FollowTopicApi(this, this);
        setContentView(R.layout.activity_topic_detail);
        initChildView();
        setView();
        topicId = getIntent().getStringExtra(KEY_TOPIC_ID);
        // The id path runs only when the JSON extra is empty and the id is not "0". If the JSON is
        // empty and the id is "0", no data is loaded and the header stays blank.
        if (StringUtil.isEmpty(data) && !"0".equals(topicId)) {
            mTopicComicListApi = new TopicComicListApi(this, this);
            // The reply comes back in onGetBannerTopicComicListData(), which fills the screen
            // through setViewDataById().
            mTopicComicListApi.getData(topicId, "latest");
        } else if (mTopicModel != null) {
            setViewData();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ReceiverUtils.removeReceiver(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        UMAnalyticsManager.getInstance().resumeActivity(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        UMAnalyticsManager.getInstance().pauseActivity(this);
    }

    @Override
    protected void onActionBarBack() {
        super.onActionBarBack();
        // UM_A286 is sent only if the user left without following, unfollowing, sharing or
        // receiving a type-6 message.
        if (!isOperating) {
            UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A286);
        }
    }

    private void initChildView() {
        mTopicThumb = (SimpleDraweeView) findViewById(R.id.topic_thumb);
        mTopicTitle = (TextView) findViewById(R.id.topic_title);
        mTopicView = (TextView) findViewById(R.id.topic_view);
        mTopicNumber = (TextView) findViewById(R.id.topic_number);
        mTopicAuthor = (TextView) findViewById(R.id.topic_author);
        mTopicDescription = (TextView) findViewById(R.id.topic_description);
        mTopicFollow = (TextView) findViewById(R.id.topic_follow);
        mTopicAdd = (TextView) findViewById(R.id.topic_add);
        mViewPager = (ViewPager) findViewById(R.id.view_pager);
        mTabViewHolder = new TabViewHolder(this);
        LinearLayout parent = (LinearLayout) mViewPager.getParent();
        // Puts the tab strip between the first child of the pager's parent LinearLayout and what
        // follows it, at child index 1. This cast assumes the parent is a LinearLayout.
        parent.addView(mTabViewHolder.getmLayout(), 1);
    }

    private void setView() {
        mTopicFollow.setOnClickListener(this);
        mTopicAdd.setOnClickListener(this);
        mTabViewHolder.setTitles(new String[]{getString(R.string.gugu_hot), getString(R.string.pf_top_newest)});
        // This only works after initChildView() has added the tab layout to a LinearLayout,
        // because that is what gives it LinearLayout.LayoutParams to cast.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mTabViewHolder.getmLayout().getLayoutParams();
        layoutParams.topMargin = ScreenUtil.dpToPx(12);
        mTabViewHolder.getmLayout().setLayoutParams(layoutParams);
        mTabViewHolder.setmSelectTabListener(this);
        // The action-bar home button becomes a share button, handled in onActionBarHome().
        mHome.setImageResource(R.drawable.ah_share);
    }

    private void setViewData() {
        setFollow();
        // The thumbnail URL is the Qiniu server URL plus banner2, requested at 76dp square.
        final String imgUrl = QiniuApi.getImagePressUrl(API.getQiniuServerURL() + mTopicModel.getmBanner2(), ScreenUtil.dpToPx(76), ScreenUtil.dpToPx(76));
        mTopicThumb.setImageURI(Uri.parse(imgUrl));
        mBarTitle.setText(mTopicModel.getmTitle());
        // The title is wrapped in hashes, so "cats" is shown as "#cats#".
        mTopicTitle.setText("#" + mTopicModel.getmTitle() + "#");
        mTopicView.setText("" + mTopicModel.getmViews());
        mTopicNumber.setText("" + mTopicModel.getmComics());
        mTopicDescription.setText(mTopicModel.getmIntro());

        mFragments[0] = TopicHotComicListFragment.newInstance("hot", mTopicModel);
        mFragments[1] = TopicLatestComicListFragment.newInstance("latest", mTopicModel);
        mFragmentAdapter = new FragmentAdapter(getSupportFragmentManager(), mFragments);
        mViewPager.setAdapter(mFragmentAdapter);

        // Forwards only a non-zero page offset to the tab indicator, so the indicator moves while
        // the user swipes and is not updated once a page settles at offset 0.
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (positionOffset > 0) {
                    mTabViewHolder.setPosition(positionOffset);
                }
            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void setFollow() {
        // A value of 0 shows the primary-colored "follow" style; any other value shows the grey
        // "cancel" style.
        if (mTopicModel.getmHasFollow() == 0) {
            mTopicFollow.setBackgroundResource(R.drawable.gugu_primary_rect);
            mTopicFollow.setTextColor(getResources().getColor(R.color.primary_color));
            mTopicFollow.setText(R.string.pf_top_attention);
        } else {
            mTopicFollow.setBackgroundResource(R.drawable.gugu_gray_corner);
            mTopicFollow.setTextColor(Color.parseColor("#B5B5B5"));
            mTopicFollow.setText(R.string.gugu_haa_follow_cancle);
        }
    }

    public static void open(Context ctx, TopicModel topicModel) {
        Intent intent = new Intent(ctx, TopicDetailActivity.class);
        // Only the model is sent, with no id extra, so onCreate() takes the setViewData() path.
        intent.putExtra(KEY_TOPIC, mGson.toJson(topicModel, TopicModel.class));
        TPUtil.startActivity(ctx, intent);
    }

    public static void open(Context ctx, String topicId) {
        Intent intent = new Intent(ctx, TopicDetailActivity.class);
        // Only the id is sent, so onCreate() fetches the topic over the network.
        intent.putExtra(KEY_TOPIC_ID, topicId);
        TPUtil.startActivity(ctx, intent);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.topic_follow:
                //关注话题
                if (!TPUtil.isFastClick()){
                    if (!Settings.isRegistered()) {
                        // Users who are not registered are sent through TPUtil.open instead of
                        // changing the follow state.
                        TPUtil.open(this, true);
                    } else if (mTopicModel != null) {
                        if (mTopicModel.getmHasFollow() == 0) {
                            isOperating = true;
                            mFollowTopicApi.follow(mTopicModel);
                        } else {
                            isOperating = true;
                            mFollowTopicApi.followRemove(mTopicModel);
                        }
                    }
                }
                break;
            case R.id.topic_add:

                if (!Settings.isRegistered()) {
                    TPUtil.open(this, true);
                } else if (mTopicModel != null) {
                    // The dialog is built once with the model present at that moment and is reused
                    // on later taps.
                    if(mAddTopicComicDialog == null){
                        mAddTopicComicDialog = new AddTopicComicDialog(this,mTopicModel);
                    }
                    mAddTopicComicDialog.show();
                }

                break;
        }
    }

    @Override
    protected void onActionBarHome() {
        // The share button does nothing until a topic model has been loaded.
        if (mTopicModel == null) {
            return;
        }
        isOperating = true;
        if (mShareDialog == null) {
            // The share content is set only when the dialog is first built, from the model current
            // at that time.
            mShareDialog = new ShareDialog(this);
            mShareDialog.onShowShare(ShareUtil.getTopicShareModel(mTopicModel));
            mShareDialog.hideTitle();
        }
        mShareDialog.show();
    }

    @Override
    public void onSelect(int item) {
        mViewPager.setCurrentItem(item);
    }

    @Override
    public void onFollowSuccess(TopicModel topicModel) {
        UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A229);
        // The follow state is changed only in the local model, then the button is redrawn.
        mTopicModel.setmHasFollow(1);
        setFollow();
    }

    @Override
    public void onFollowError() {
        CreateUtils.trace(TopicDetailActivity.this, "", getString(R.string.gugu_follow_error));
    }

    @Override
    public void onFollowRemoveSuccess(TopicModel topicModel) {
        mTopicModel.setmHasFollow(0);
        setFollow();
    }

    private void setViewDataById(TopicComic.Data data) {
        // Nothing happens if the response has no topics; otherwise only the first topic is used.
        if (data.getTopic() != null && data.getTopic().size() > 0) {
            TopicComic.Topic topicx = data.getTopic().get(0);
            setFollowById(topicx);
            TopicModel topicModel = new TopicModel();
            topicModel.setmBanner1(topicx.getBanner1());
            topicModel.setmBanner2(topicx.getBanner2());
            // The id, views and has_follow strings must be decimal integers, or Integer.parseInt
            // throws NumberFormatException.
            topicModel.setmId(Integer.parseInt(topicx.getId()));
            topicModel.setmIntro(topicx.getIntro());
            topicModel.setmTitle(topicx.getTopic_name());
            topicModel.setmViews(Integer.parseInt(topicx.getViews()));
            topicModel.setmHasFollow(Integer.parseInt(topicx.getHas_follow()));
            // Replacing mTopicModel here is what enables the follow, add and share actions for the
            // id path.
            mTopicModel = topicModel;

            final String imgUrl = QiniuApi.getImagePressUrl(API.getQiniuServerURL() + topicx.getBanner2(),ScreenUtil.dpToPx(76),ScreenUtil.dpToPx(76));
            mTopicThumb.setImageURI(Uri.parse(imgUrl));
            mBarTitle.setText(topicx.getTopic_name());
            mTopicTitle.setText("#" + topicx.getTopic_name() + "#");
            mTopicView.setText("" + topicx.getViews());
            // The comic count shown on this path comes from the topic's works field and not from
            // the model.
            mTopicNumber.setText("" + topicx.getWorks());
            mTopicDescription.setText(topicx.getIntro());

            mFragments[0] = TopicHotComicListFragment.newInstance("hot", topicModel);
            mFragments[1] = TopicLatestComicListFragment.newInstance("latest", topicModel);
            mFragmentAdapter = new FragmentAdapter(getSupportFragmentManager(), mFragments);
            mViewPager.setAdapter(mFragmentAdapter);

            mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    if (positionOffset > 0) {
                        mTabViewHolder.setPosition(positionOffset);
                    }
                }

                @Override
                public void onPageSelected(int position) {
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
        }
    }

    @Override
    public void onGetBannerTopicComicListData(TopicComic.Data data) {
        setViewDataById(data);
    }

    private void setFollowById(TopicComic.Topic topic) {
        // The check is done on the string, so "0" shows the follow style and any other value,
        // including null, shows the cancel style.
        if ("0".equals(topic.getHas_follow())) {
            mTopicFollow.setBackgroundResource(R.drawable.gugu_primary_rect);
            mTopicFollow.setTextColor(getResources().getColor(R.color.primary_color));
            mTopicFollow.setText(R.string.pf_top_attention);
        } else {
            mTopicFollow.setBackgroundResource(R.drawable.gugu_gray_corner);
            mTopicFollow.setTextColor(Color.parseColor("#B5B5B5"));
            mTopicFollow.setText(R.string.gugu_haa_follow_cancle);
        }
    }

    @Override
    public void onMessage(int receiverType, Bundle extras) {
        // Only receiver type 6 is handled; it counts as a user action for the back-press
        // analytics.
        if (receiverType == 6){
            isOperating = true;
        }
    }
}
