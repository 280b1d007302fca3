/*
 * Inflates and binds one topic card: a scaled banner image, a title, view and comic counts, and a
 * follow button. setViewData paints the card from a TopicModel and stores the model on the follow
 * button. onClick reads that model back to start a follow request through FollowTopicApi. On
 * success the model is marked followed and the optional adapter is notified, so the next
 * setViewData shows the followed style. The constructor's context must be a LeiLeiBaseActivity or
 * the cast throws ClassCastException.
 */
package com.evneren.gugu.widget.home;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.activity.store.LeiLeiBaseActivity;
import com.evneren.gugu.analytics.UMActionId;
import com.evneren.gugu.analytics.UMAnalyticsManager;
import com.evneren.gugu.analytics.UMEventKey;
import com.evneren.gugu.api.API;
import com.evneren.gugu.api.qiniu.QiniuApi;
import com.evneren.gugu.api.topic.FollowTopicApi;
import com.evneren.gugu.create.game.CreateUtils;
import com.evneren.gugu.model.home.TopicModel;
import com.evneren.gugu.utils.ReceiverUtils;
import com.evneren.gugu.utils.ScreenUtil;
import com.evneren.gugu.utils.Settings;
import com.evneren.gugu.utils.TPUtil;

public class TopicItemViewHolder implements View.OnClickListener, FollowTopicApi.FollowTopicCallback {
	/**
	 * Cast from the constructor argument and used for resources, strings and TPUtil.open.
	 */
	private LeiLeiBaseActivity mContext;

	private View mLayout;

	private TextView mTitle;

	private TextView mFollow;

	private TextView mView;

	private TextView mNumber;

	private SimpleDraweeView mImage;

	/**
	 * Optional; when it is set, it is refreshed after a successful follow.
	 */
	private BaseAdapter mAdapter;

	/**
	 * Built with this holder as its callback, so follow results arrive in onFollowSuccess and
	 * onFollowError.
	 */
	private FollowTopicApi mFollowTopicApi;

	public TopicItemViewHolder(Context context) {
		this.mContext = (LeiLeiBaseActivity) context;
		mFollowTopicApi = new FollowTopicApi(context, this);
		mLayout = View.inflate(context, R.layout.item_home_topic, null);
		initView();
	}

	private void initView() {
		mTitle = (TextView) mLayout.findViewById(R.id.title);
		mFollow = (TextView) mLayout.findViewById(R.id.follow);
		mView = (TextView) mLayout.findViewById(R.id.view);
		mNumber = (TextView) mLayout.findViewById(R.id.number);
		mImage = (SimpleDraweeView) mLayout.findViewById(R.id.image);
		mFollow.setOnClickListener(this);
		setLayoutParam();
	}

	private void setLayoutParam() {
		// The image spans the screen width minus 13dp on each side.
		int width = ScreenUtil.getWidthPixels() - ScreenUtil.dpToPx(13 * 2);
		// Keeps a 716:240 ratio. A 1080px screen at density 3 gives a width of 1080-78 = 1002 and
		// a height of 1002*240/716 ≈ 335 after truncation.
		int height = (int) ((width * 240f) / 716);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
		params.gravity = Gravity.CENTER;
		mImage.setLayoutParams(params);
	}

	public void setViewData(TopicModel topicModel) {
		// The banner path is appended to the server base URL, and QiniuApi is asked for the full
		// screen width and a third of it.
		String url = QiniuApi.getImagePressUrl(API.getQiniuServerURL() + topicModel.getmBanner1(),  ScreenUtil.getWidthPixels(), ScreenUtil.getWidthPixels()/3);
		mImage.setImageURI(Uri.parse(url));
		mTitle.setText("#" + topicModel.getmTitle() + "#");
		// String concatenation turns each count into text before setText.
		mView.setText(topicModel.getmViews() + "");
		mNumber.setText(topicModel.getmComics() + "");
		// The model travels with the button, so onClick knows which topic to follow.
		mFollow.setTag(topicModel);
		// 0 means not followed: the button gets the primary style and stays clickable. Any other
		// value shows the followed style and disables clicks.
		if (topicModel.getmHasFollow() == 0) {
			mFollow.setBackgroundResource(R.drawable.gugu_primary_rect);
			mFollow.setTextColor(mContext.getResources().getColor(R.color.gugu_tabtitle_color));
			mFollow.setText(R.string.pf_top_attention);
			mFollow.setClickable(true);
		} else {
			mFollow.setBackgroundResource(R.drawable.gugu_gray_corner);
			mFollow.setTextColor(Color.parseColor("#B5B5B5"));
			mFollow.setText(R.string.gugu_haa_follow_cancle);
			mFollow.setClickable(false);
		}
	}

	public View getmLayout() {
		return mLayout;
	}

	public void setmAdapter(BaseAdapter mAdapter) {
		this.mAdapter = mAdapter;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.follow:
				// Repeated taps inside TPUtil's fast-click window are dropped before any request
				// is made.
				if (TPUtil.isFastClick()) {
					return;
				}
				// Users who are not registered are sent to TPUtil.open, and no follow request is
				// made.
				if (!Settings.isRegistered()) {
					TPUtil.open(mContext, true);
					return;
				}
				// The broadcast with code 8 is sent before the request, whether or not the request
				// later succeeds.
				ReceiverUtils.sendReceiver(8, null);
				TopicModel topicModel = (TopicModel) v.getTag();
				mFollowTopicApi.follow(topicModel);
			break;
		}
	}

	@Override
	public void onFollowSuccess(TopicModel topicModel) {
		CreateUtils.trace(this, "onFollowSuccess");
		UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A227, UMEventKey.UM_E227, topicModel.getmTitle());
		// The model is changed in place and the adapter is notified, so the list rebinds with the
		// followed style and a disabled button.
		topicModel.setmHasFollow(1);
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onFollowError() {
		CreateUtils.trace(this, "", mContext.getString(R.string.gugu_follow_error));
	}

	@Override
	public void onFollowRemoveSuccess(TopicModel topicModel) {
	}

}
