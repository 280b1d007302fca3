/*
 * Header view for a topic detail screen: it inflates its own layout and shows the topic's
 * thumbnail, title, view and comic counts, and introduction. It lets the user follow or unfollow
 * the topic, add a comic, or toggle the description. setViewData stores the TopicModel that the
 * click handlers read later, so it has to run before the follow or add buttons are tapped.
 * sendRequest enables the follow button and starts the embedded download-task list, whose
 * callbacks show or hide that list depending on whether it has items. Follow changes go through
 * FollowTopicApi, whose success callbacks flip the stored follow flag and relabel the button.
 */
package com.evneren.gugu.fragment.topic;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.analytics.UMActionId;
import com.evneren.gugu.analytics.UMAnalyticsManager;
import com.evneren.gugu.api.API;
import com.evneren.gugu.api.qiniu.QiniuApi;
import com.evneren.gugu.api.topic.FollowTopicApi;
import com.evneren.gugu.model.home.TopicModel;
import com.evneren.gugu.utils.ScreenUtil;
import com.evneren.gugu.utils.Settings;
import com.evneren.gugu.utils.TPUtil;
import com.evneren.gugu.widget.topic.AddTopicComicDialog;
import com.evneren.gugu.widget.topic.TopicDownLoadTaskView;

public class HeaderNewTopicDetailView extends LinearLayout implements View.OnClickListener,
        FollowTopicApi.FollowTopicCallback,TopicDownLoadTaskView.HorizontalListViewCallback {

    private SimpleDraweeView mTopicThumb;
    private TextView mTopicTitle;
    private TextView mTopicView;
    private TextView mTopicNumber;
    private TextView mTopicAuthor;
    private TextView mTopicDescription;
    private TextView mTopicFollow;
    private FollowTopicApi mFollowTopicApi;
    private TopicModel mTopicModel;
    private TextView mTopicAdd;
    private AddTopicComicDialog mAddTopicComicDialog;
    private ImageView more;
    private TopicDownLoadTaskView topicDownLoadTaskView;
    private boolean isOperating;
    public HeaderNewTopicDetailView(Context context) {
        super(context);
        init();
    }

    public HeaderNewTopicDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public HeaderNewTopicDetailView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Shared by all three constructors. The layout must be inflated into this view before any
     * findViewById call, and registering the callback lets the task list report whether it is
     * empty.
     */
    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.listview_newtopicdetail_header, this);
        mFollowTopicApi = new FollowTopicApi(getContext(), this);
        mTopicThumb = (SimpleDraweeView) findViewById(R.id.topic_thumb);
        topicDownLoadTaskView= (TopicDownLoadTaskView) findViewById(R.id.topicDownLoadTaskView);
        mTopicTitle = (TextView) findViewById(R.id.topic_title);
        mTopicView = (TextView) findViewById(R.id.topic_view);
        mTopicNumber = (TextView) findViewById(R.id.topic_number);
        mTopicAuthor = (TextView) findViewById(R.id.topic_author);
        mTopicDescription = (TextView) findViewById(R.id.topic_description);
        mTopicFollow = (TextView) findViewById(R.id.topic_follow);
        mTopicAdd = (TextView) findViewById(R.id.topic_add);
        more=(ImageView)findViewById(R.id.more);
        topicDownLoadTaskView.setCallback(this);
        initListener();
    }

    /**
     * The follow click listener is attached only here, not in initListener, so tapping follow does
     * nothing until a topic id has been requested.
     */
    public void sendRequest(String topicId) {
        mTopicFollow.setOnClickListener(this);
        topicDownLoadTaskView.sendRequest(topicId);
    }

    public void setViewData(TopicModel mTopicModel) {
        this.mTopicModel = mTopicModel;
        setFollow(mTopicModel);
        // Builds the thumbnail URL from the image server address plus the model's second banner
        // path, asking for a 76dp by 76dp image.
        String imgUrl = QiniuApi.getImagePressUrl(API.getQiniuServerURL() + mTopicModel.getmBanner2(), ScreenUtil.dpToPx(76), ScreenUtil.dpToPx(76));
        mTopicThumb.setImageURI(Uri.parse(imgUrl));
        mTopicTitle.setText("#" + mTopicModel.getmTitle() + "#");
        // Concatenating with an empty string turns the number into text; passing a bare int to
        // setText would be taken as a string resource id.
        mTopicView.setText("" + mTopicModel.getmViews());
        mTopicNumber.setText("" + mTopicModel.getmComics());
        mTopicDescription.setText(mTopicModel.getmIntro());
    }

    /**
     * A follow flag of 0 means not followed and shows the follow label; any other value shows the
     * cancel label.
     */
    public void setFollow(TopicModel mTopicModel) {
        if (mTopicModel.getmHasFollow() == 0) {
            mTopicFollow.setText(R.string.pf_top_attention);
        } else {
            mTopicFollow.setText(R.string.gugu_haa_follow_cancle);
        }
    }

    private void initListener() {
        more.setOnClickListener(this);
        mTopicDescription.setOnClickListener(this);
        mTopicAdd.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.topic_description:
                UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A363);
                mTopicDescription.setVisibility(GONE);
                more.setVisibility(VISIBLE);
                break;
            case R.id.topic_follow:
                if (TPUtil.isFastClick()) {
                    return;
                }
                // Unregistered users are sent to TPUtil.open and no request is made.
                if (!Settings.isRegistered()) {
                    TPUtil.open(getContext(), true);
                    return;
                }

                // The request is chosen from the stored flag, which changes only in the success
                // callbacks; after an error the flag and the label stay as they were.
                if (mTopicModel.getmHasFollow() == 0) {
                    isOperating = true;
                    mFollowTopicApi.follow(mTopicModel);
                } else {
                    isOperating = true;
                    mFollowTopicApi.followRemove(mTopicModel);
                }
                break;
            case R.id.topic_add:
                if (!Settings.isRegistered()) {
                    TPUtil.open(getContext(), true);
                    return;
                }
                // The dialog is created once, with the model held at the first tap; later
                // setViewData calls do not pass a new model to it.
                if (mAddTopicComicDialog == null) {
                    mAddTopicComicDialog = new AddTopicComicDialog(getContext(), mTopicModel);
                }
                mAddTopicComicDialog.show();
                break;
            // The more icon and the description swap visibility, so exactly one of them shows
            // after each toggle.
            case R.id.more:
                UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A362);
                more.setVisibility(GONE);
                mTopicDescription.setVisibility(VISIBLE);
                break;
        }

    }

    private String getResStr(int resourcesId) {
        return getResources().getString(resourcesId);
    }

    private int getResColor(int resourcesId) {
        return getResources().getColor(resourcesId);
    }

    /**
     * The returned model is not used; the stored model's flag is set to 1 and the button is
     * relabelled from it.
     */
    @Override
    public void onFollowSuccess(TopicModel model) {
        mTopicModel.setmHasFollow(1);
        setFollow();
    }

    @Override
    public void onFollowError() {

    }

    @Override
    public void onFollowRemoveSuccess(TopicModel model) {
        mTopicModel.setmHasFollow(0);
        setFollow();
    }

    /**
     * Same labels as the public setFollow, but read from the stored model instead of a parameter.
     */
    private void setFollow() {
        if (mTopicModel.getmHasFollow() == 0) {
            mTopicFollow.setText(R.string.pf_top_attention);
        } else {
            mTopicFollow.setText(R.string.gugu_haa_follow_cancle);
        }

    }

    @Override
    public void getTopicListZero() {
        // Called when the task list reports no items, so an empty list takes no space in the
        // header.
        topicDownLoadTaskView.setVisibility(GONE);

    }

    @Override
    public void getTopicListNotZero() {
        // Called when the task list has items, making it visible again after an earlier empty
        // result.
        topicDownLoadTaskView.setVisibility(VISIBLE);

    }
}
