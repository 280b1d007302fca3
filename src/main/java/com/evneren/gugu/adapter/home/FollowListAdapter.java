/*
 * Feeds a list of followed items into rows that share one layout, and handles every tap on those
 * rows. Each element's type picks comics, serialized-chapter or topic styling. newView caches
 * child views in a ViewHolder and registers the adapter itself as click listener; bindView tags
 * each clickable view with its element so onClick can recover it. Like, share and comment actions
 * call their APIs, update the element in place, then report back through the IFollowListAdapter
 * callback or notifyDataSetChanged. mElement links a share or comment popup to its later callback,
 * and setmListView must be called before the comment popup can be anchored.
 */
package com.evneren.gugu.adapter.home;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.activity.AnotherActivity;
import com.evneren.gugu.activity.ComicStripDetailActivity;
import com.evneren.gugu.activity.H5Activity;
import com.evneren.gugu.activity.store.LeiLeiBaseActivity;
import com.evneren.gugu.analytics.UMActionId;
import com.evneren.gugu.analytics.UMAnalyticsManager;
import com.evneren.gugu.analytics.UMEventKey;
import com.evneren.gugu.api.API;
import com.evneren.gugu.api.CommentAddApi;
import com.evneren.gugu.api.ShareComicApi;
import com.evneren.gugu.api.comics.ComicLikeApi;
import com.evneren.gugu.api.qiniu.QiniuApi;
import com.evneren.gugu.create.game.CreateUtils;
import com.evneren.gugu.create.views.android.adapter.BucketListAdapter;
import com.evneren.gugu.create.views.android.view.edit.publish.ShareDialog;
import com.evneren.gugu.interfaces.IOnekeyShare;
import com.evneren.gugu.model.Alerts;
import com.evneren.gugu.model.Groups;
import com.evneren.gugu.model.comics;
import com.evneren.gugu.model.comment;
import com.evneren.gugu.utils.Constants;
import com.evneren.gugu.utils.ContextUtils;
import com.evneren.gugu.utils.ScreenUtil;
import com.evneren.gugu.utils.Settings;
import com.evneren.gugu.utils.ShareUtil;
import com.evneren.gugu.utils.TPUtil;

import java.util.ArrayList;
import java.util.List;

public class FollowListAdapter extends BucketListAdapter<comics> implements View.OnClickListener, IOnekeyShare, CommentAddApi.ICommentAddApiCallback, ShareComicApi.IShareComicApiCallback {

	/**
	 * Values compared against element.getType() in switchView, clickLike, clickComic and
	 * clickComicAuthor; any other type is left unstyled and untracked.
	 */
	private static final int TYPE_COMICS = 1;
	private static final int TYPE_SERIALIZE = 2;
	private static final int TYPE_TOPIC = 3;
	public static final int BARRAGE_NUM = 4;
	/**
	 * Element targeted by the latest share tap or latest-comment tap; onShareComplete,
	 * onComicAddComments and the send button read it later, so a newer tap retargets those
	 * callbacks.
	 */
	private comics mElement;
	private TextView mTextViewClickShare;
	private ShareComicApi mShareComicApi;
	private int mCoins;

	private Context mContext;
	private ComicLikeApi comicLikeApi;

	private IFollowListAdapter mCallBack;
	/**
	 * Text captured when the comment is sent, reused in onComicAddComments to build the local copy
	 * of the comment after the server answers.
	 */
	private String mCommentMessage;

	/**
	 * Target size in pixels for the main row image, fixed once in the constructor and applied both
	 * to the Qiniu resize request and to the view's layout params.
	 */
	private int mWidth;
	private int mHeight;

	private CommentAddApi mCommentAddApi;
	private PopupWindow mPopupWindowComment;
	public EditText ah_rl_et_comment;
	public TextView textViewReply;
	public TextView ah_rl_tv_send;
	private TextView mTextViewAlerts;
	/**
	 * Handler on the thread that built the adapter, used to defer the keyboard toggle until after
	 * the popup opens.
	 */
	private Handler mHandler;
	/**
	 * Anchor for the comment popup; stays null until setmListView is called.
	 */
	private ListView mListView;

	public FollowListAdapter(Context ctx, List<comics> elements) {
		super(ctx, elements);
		// The cast requires ctx to be a LeiLeiBaseActivity; any other Context throws
		// ClassCastException here.
		LeiLeiBaseActivity activity = (LeiLeiBaseActivity) ctx;
		mHandler = new Handler();
		mContext = ctx;
		mShareComicApi = new ShareComicApi(ctx);
		comicLikeApi = new ComicLikeApi(ctx);
		mCommentAddApi = new CommentAddApi(ctx);

		// The image spans the screen minus padding on both sides, with a 5:8 height ratio; for a
		// 1080px screen and 20px padding, mWidth is 1040 and mHeight is 1040 * 5 / 8 = 650.
		int padding = (int) mContext.getResources().getDimension(R.dimen.gugu_follow_padding);
		mWidth = ScreenUtil.getWidthPixels() - padding * 2;
		mHeight = (ScreenUtil.getWidthPixels() - padding * 2) * 5 / 8;
	}

	public ListView getmListView() {
		return mListView;
	}

	public void setmListView(ListView mListView) {
		this.mListView = mListView;
	}

	public IFollowListAdapter getmCallBack() {
		return mCallBack;
	}

	public void setmCallBack(IFollowListAdapter mCallBack) {
		this.mCallBack = mCallBack;
	}

	@Override
	protected View newView(int position, comics element) {
		// Every row type shares this layout; the bind methods later show or hide parts of it per
		// type.
		View view = View.inflate(getmContext(), R.layout.listview_comicsfollows_item, null);
		ViewHolder holder = new ViewHolder();

		holder.imageViewSerialize = (SimpleDraweeView) view.findViewById(R.id.imageViewSerialize);
		holder.imageViewComment = (SimpleDraweeView) view.findViewById(R.id.imageViewComment);
		holder.imageViewCover = (SimpleDraweeView) view.findViewById(R.id.imageViewCover);
		holder.imageViewCommentArrows = (ImageView) view.findViewById(R.id.imageViewCommentArrows);
		
		holder.textViewSerializeName = (TextView) view.findViewById(R.id.textViewSerializeName);
		holder.textViewSerializeGroupIndex = (TextView) view.findViewById(R.id.textViewSerializeGroupIndex);
		holder.textViewTopicName = (TextView) view.findViewById(R.id.textViewTopicName);
		holder.textViewCommenter = (TextView) view.findViewById(R.id.textViewCommenter);
		holder.textViewCommentNew = (TextView) view.findViewById(R.id.textViewCommentNew);
		holder.textViewAuthorName = (TextView) view.findViewById(R.id.textViewAuthorName);
		holder.textViewCreate = (TextView) view.findViewById(R.id.textViewCreate);

		holder.guguTextViewShare = (TextView) view.findViewById(R.id.guguTextViewShare);
		holder.textViewComment = (TextView) view.findViewById(R.id.textViewComment);
		holder.textViewLike = (TextView) view.findViewById(R.id.textViewLike);
		holder.textViewTopicNameBottom = (TextView) view.findViewById(R.id.textViewTopicNameBottom);
		holder.textViewType = (TextView) view.findViewById(R.id.textViewType);

		holder.container = (LinearLayout) view.findViewById(R.id.container);
		holder.commentNewContainer = (LinearLayout) view.findViewById(R.id.commentNewContainer);
		holder.share = (LinearLayout) view.findViewById(R.id.share);
		holder.comment = (LinearLayout) view.findViewById(R.id.comment);
		holder.like = (LinearLayout) view.findViewById(R.id.like);
		holder.function = (LinearLayout) view.findViewById(R.id.function);
		holder.relativeLayoutAuthor = (RelativeLayout) view.findViewById(R.id.relativeLayoutAuthor);

		// One listener, this adapter, serves all nine views; onClick tells them apart by view id
		// and reads the element from the tag set in bindView.
		holder.relativeLayoutAuthor.setOnClickListener(this);
		holder.container.setOnClickListener(this);
		holder.share.setOnClickListener(this);
		holder.comment.setOnClickListener(this);
		holder.like.setOnClickListener(this);
		holder.imageViewComment.setOnClickListener(this);
		holder.imageViewSerialize.setOnClickListener(this);
		holder.textViewCommentNew.setOnClickListener(this);// 最新评论点击
		holder.imageViewCover.setOnClickListener(this);// comic 作者头像点击

		// The holder rides on the view so bindView can reuse the lookups when the row is recycled.
		view.setTag(holder);
		return view;
	}

	@Override
	protected void bindView(View view, int position, comics element) {
		ViewHolder holder = (ViewHolder) view.getTag();

		// Some feed items carry only an id; copying it into comic_id lets the like, share and
		// comment calls, which all send comic_id, work for those items.
		if (element.getComic_id() == 0) {// 没有comicid只有id
			element.setComic_id(element.getId());
		}
		// Tags are reset on every bind because recycled views would otherwise still point at the
		// element of their previous position.
		holder.container.setTag(element);
		holder.relativeLayoutAuthor.setTag(element);
		holder.share.setTag(element);
		holder.comment.setTag(element);
		holder.like.setTag(element);
		holder.imageViewComment.setTag(element);
		holder.imageViewSerialize.setTag(element);
		holder.textViewCommentNew.setTag(element);
		holder.imageViewCover.setTag(element);
		switchView(holder, element);
	}

	private void switchView(ViewHolder holder, comics element) {
		// The default branch leaves the row untouched, so an unknown type shows whatever a
		// previous binding left in the recycled view.
		switch (element.getType()) {
		case TYPE_COMICS:
			setComicsView(holder, element);
			break;
		case TYPE_SERIALIZE:
			setSerializeView(holder, element);
			break;
		case TYPE_TOPIC:
			setTopicView(holder, element);
			break;
		default:
			break;
		}
	}

	private void setComicsView(ViewHolder holder, comics element) {
		// Every part's visibility is set explicitly because a recycled row may have been styled
		// for a different type last time.
		holder.commentNewContainer.setVisibility(View.VISIBLE);
		holder.textViewSerializeGroupIndex.setVisibility(View.GONE);
		
		holder.textViewTopicName.setVisibility(View.VISIBLE);
		holder.function.setVisibility(View.VISIBLE);
		holder.relativeLayoutAuthor.setVisibility(View.VISIBLE);
		holder.textViewTopicNameBottom.setVisibility(View.GONE);
		holder.imageViewCommentArrows.setVisibility(View.VISIBLE);
		// Title image paths are relative, so the Qiniu server URL is prefixed and the image is
		// requested at the row size.
		String url = QiniuApi.getImagePressUrl(API.getQiniuServerURL() + element.getTitle_image(), mWidth, mHeight);
		Uri uri = Uri.parse(url);
		holder.imageViewSerialize.setImageURI(uri);
		setImageViewLayoutParams(holder);
		String iconUrl = "";
		// Avatars containing "http" are used as full URLs; others are treated as server paths and
		// requested at 75dp square. A null avatar leaves an empty string, which parses to an empty
		// Uri.
		if (element.getAvatar() != null) {
			if (element.getAvatar().contains("http")) {
				iconUrl = element.getAvatar();
			} else {
				iconUrl = QiniuApi.getImagePressUrl(API.getQiniuServerURL() + element.getAvatar(), ScreenUtil.dpToPx(75), ScreenUtil.dpToPx(75));
			}
		}
		uri = Uri.parse(iconUrl);
		holder.imageViewCover.setImageURI(uri);
		holder.textViewSerializeName.setText("《" + element.getTitle() + "》");
		if (element.getTopic_name() != null && !"".equals(element.getTopic_name())) {
			holder.textViewTopicName.setText("#" + element.getTopic_name() + "#");
		} else {
			holder.textViewTopicName.setText("");
		}
		
		// 最新评论名称代入
		if (element.getComments() > 0 && element.getList_comment() != null) {
			String commenter = "";
			// The first entry of list_comment is shown as the newest comment; a blank nickname
			// falls back to the noname string.
			if ("".equals(element.getList_comment().get(0).getNickname())) {
				commenter = mContext.getResources().getString(R.string.gugu_noname) + "：";
			} else {
				commenter = element.getList_comment().get(0).getNickname() + "：";
			}
			holder.textViewCommenter.setVisibility(View.VISIBLE);
			holder.textViewCommenter.setText(commenter);
			holder.textViewCommentNew.setText(element.getList_comment().get(0).getMessage());
		} else {
			holder.textViewCommenter.setVisibility(View.GONE);
			holder.textViewCommentNew.setText(mContext.getResources().getString(R.string.gugu_commentnewest_null));
		}
		holder.textViewType.setText(mContext.getResources().getString(R.string.gugu_type_comic));
		// share is a String, so it is set directly; the int counts below are concatenated with ""
		// because setText(int) would treat them as resource ids.
		holder.guguTextViewShare.setText(element.getShare());
		holder.textViewLike.setText("" + element.getLikes());
		holder.textViewComment.setText("" + element.getComments());
		if (element.getNickname() != null) {
			// Blank or null nicknames fall back to the noname text; the trailing space is kept in
			// both branches.
			holder.textViewAuthorName.setText(element.getNickname().length() == 0 ? mContext.getResources().getString(R.string.gugu_noname) + " " : element.getNickname() + " ");
		} else {
			holder.textViewAuthorName.setText(mContext.getResources().getString(R.string.gugu_noname) + " ");
		}
		// For a created value shaped like yyyy-MM-dd HH:mm:ss, this keeps from after the first '-'
		// to two characters past the first ':', giving MM-dd HH:mm.
		holder.textViewCreate.setText(element.getCreated().substring(element.getCreated().indexOf("-") + 1, element.getCreated().indexOf(":") + 3));
		// Overwrites the like text set above with a leading space and picks the icon from
		// has_like.
		setLikeDrawable(holder.textViewLike, element);// 更换赞icon
	}

	private void setImageViewLayoutParams(ViewHolder holder) {
		// Copies the current params so their other fields carry over, then adds margins equal to
		// the follow padding on all four sides.
		ViewGroup.MarginLayoutParams margin = new ViewGroup.MarginLayoutParams(holder.imageViewSerialize.getLayoutParams());

		int padding = (int) mContext.getResources().getDimension(R.dimen.gugu_follow_padding);
		margin.setMargins(padding, padding, padding, padding);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(margin);

		// mWidth plus two paddings of margin fills the screen width, matching the constructor's
		// formula.
		layoutParams.height = mHeight;
		layoutParams.width = mWidth;
		holder.imageViewSerialize.setLayoutParams(layoutParams);
	}

	private void setSerializeView(ViewHolder holder, comics element) {
		holder.commentNewContainer.setVisibility(View.GONE);
		
		holder.textViewSerializeGroupIndex.setVisibility(View.VISIBLE);
		
		holder.textViewTopicName.setVisibility(View.GONE);
		holder.function.setVisibility(View.GONE);
		holder.relativeLayoutAuthor.setVisibility(View.VISIBLE);
		holder.textViewTopicNameBottom.setVisibility(View.GONE);
		String url = QiniuApi.getImagePressUrl(API.getQiniuServerURL() + element.getTitle_image(), mWidth, mHeight);
		Uri uri = Uri.parse(url);
		holder.imageViewSerialize.setImageURI(uri);
		setImageViewLayoutParams(holder);
		// The placeholder is replaced at once by the group image URI below.
		holder.imageViewCover.setImageResource(R.drawable.img);// 固定头像
		String url_cover = "";
		// The group image follows the same rule as avatars: full URLs pass through, others get the
		// server prefix and a 75dp resize.
		if (element.getGroup_image().contains("http")) {
			url_cover = element.getGroup_image();
		} else {
			url_cover = QiniuApi.getImagePressUrl(API.getQiniuServerURL() + element.getGroup_image(), ScreenUtil.dpToPx(75), ScreenUtil.dpToPx(75));
		}
		uri = Uri.parse(url_cover);
		holder.imageViewCover.setImageURI(uri);
		holder.textViewSerializeName.setText("《" + element.getGroupName() + "》—");
		String groupIndex = mContext.getResources().getString(R.string.gugu_groupindex);
		// Every "1" character in the group-index string resource is replaced by the element's
		// group index.
		holder.textViewSerializeGroupIndex.setText(groupIndex.replace("1", element.getGroup_index()));
		holder.textViewType.setText(mContext.getResources().getString(R.string.gugu_type_serialize));
		// In this layout the author line shows the chapter title instead of a nickname.
		holder.textViewAuthorName.setText(element.getTitle());
		holder.textViewCreate.setText(element.getCreated().substring(element.getCreated().indexOf("-") + 1, element.getCreated().indexOf(":") + 3));
	}

	private void setTopicView(ViewHolder holder, comics element) {
		// Topic rows hide the author block, action bar and newest comment, showing the topic name
		// under the image instead.
		holder.commentNewContainer.setVisibility(View.GONE);
		
		holder.textViewSerializeGroupIndex.setVisibility(View.GONE);
		
		holder.textViewTopicName.setVisibility(View.GONE);
		holder.function.setVisibility(View.GONE);
		holder.relativeLayoutAuthor.setVisibility(View.GONE);
		holder.textViewTopicNameBottom.setVisibility(View.VISIBLE);
		String url = QiniuApi.getImagePressUrl(API.getQiniuServerURL() + element.getTitle_image(), mWidth, mHeight);
		Uri uri = Uri.parse(url);
		holder.imageViewSerialize.setImageURI(uri);
		setImageViewLayoutParams(holder);
		holder.textViewSerializeName.setText("《" + element.getTitle() + "》");
		holder.textViewType.setText(mContext.getResources().getString(R.string.gugu_type_topic));
		holder.textViewTopicNameBottom.setText("#" + element.getTopic_name() + "#");
	}

	/**
	 * Holds the looked-up child views of one row so bindView avoids repeated findViewById calls;
	 * created in newView and kept as the row's tag.
	 */
	private class ViewHolder {
		private TextView textViewTopicNameBottom;
		private SimpleDraweeView imageViewCover;
		private SimpleDraweeView imageViewComment;
		private ImageView imageViewCommentArrows;
		private TextView textViewSerializeName;
		private TextView textViewSerializeGroupIndex;
		private TextView textViewTopicName;
		private SimpleDraweeView imageViewSerialize;
		private TextView textViewCommentNew;
		private TextView guguTextViewShare;
		private TextView textViewAuthorName;
		private TextView textViewComment;
		private TextView textViewType;
		private TextView textViewCommenter;
		private TextView textViewLike;
		private TextView textViewCreate;
		private LinearLayout container;
		private LinearLayout share;
		private LinearLayout comment;
		private LinearLayout like;
		private LinearLayout commentNewContainer;
		private LinearLayout function;
		private RelativeLayout relativeLayoutAuthor;
	}

	/**
	 * Called from setComicsView on bind and from changeLike after a successful like.
	 */
	private void setLikeDrawable(TextView textViewLike, comics element) {
		CreateUtils.trace(this, "setLikeDrawable");
		textViewLike.setText(" " + element.getLikes());
		// has_like of 1 picks the liked icon; any other value picks the plain one.
		boolean islike = element.getHas_like() == 1 ? true : false;
		Drawable drawable_like = ContextUtils.getInstance().getResources().getDrawable(islike ? R.drawable.gugu_comic_item_like2 : R.drawable.gugu_comic_item_like);
		// setCompoundDrawables uses the drawable's own bounds, so they are set to its minimum size
		// first.
		drawable_like.setBounds(0, 0, drawable_like.getMinimumWidth(), drawable_like.getMinimumHeight());
		textViewLike.setCompoundDrawables(drawable_like, null, null, null);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// Send button of the comment popup, wired in showPopwindowComment; it only exists after
		// textViewCommentNew has set mElement and opened the popup.
		case R.id.ah_rl_tv_send://评论
			// Guests are sent to TPUtil.open and the popup stays open.
			if (!Settings.isRegistered()) {
				TPUtil.open(mContext, true);
			} else {
				TPUtil.toggleKeyboard(ah_rl_et_comment, true);
				if (ah_rl_et_comment.getText().length() > 0) {
					mCommentMessage = ah_rl_et_comment.getText().toString();
					// With an existing newest comment the message goes out as a reply to its id;
					// otherwise "0" is passed as the parent id.
					if (mElement.getList_comment() != null && mElement.getList_comment().size() > 0) {
						mCommentAddApi.sendComment(mElement.getComic_id() + "", ah_rl_et_comment.getText().toString(), mElement.getList_comment().get(0).getId() + "", this);
					} else {
						mCommentAddApi.sendComment(mElement.getComic_id() + "", ah_rl_et_comment.getText().toString(), "0", this);
					}
				} else {
					CreateUtils.trace(this, "click()", TPUtil.parseResString(mContext, R.string.ha_edit_null));
				}
				// The popup closes after a send and also after an empty entry, which only logs a
				// trace.
				mPopupWindowComment.dismiss();
			}
			break;
		case R.id.share: // 分享点击
			clickShare(view);
			break;
		// The whole row, the main image and the comment button all open the detail page through
		// clickComic.
		case R.id.container:
		case R.id.imageViewSerialize:// 漫画照片点击
			clickComic((comics) view.getTag());
			break;
		case R.id.imageViewComment://最新评论头像点击
			clickCommentAuthor((comics) view.getTag());
			break;
		case R.id.textViewCommentNew://最新评论弹评论点击
			CreateUtils.trace(this, "弹出对话话回复");
			// Stores the tapped element so the send button and onComicAddComments later act on
			// this row.
			mTextViewAlerts = (TextView) view;
			mElement = (comics) view.getTag();
			showPopwindowComment((comics) view.getTag());
			break;
		case R.id.comment:// 评论点击
			clickComic((comics) view.getTag());
			break;
		case R.id.like:// 赞点击
			// The like layout's first child is expected to be the count TextView, which changeLike
			// updates in place.
			clickLike((TextView) ((LinearLayout) view).getChildAt(0), (comics) view.getTag());
			break;
		case R.id.relativeLayoutAuthor:
		case R.id.imageViewCover:
			clickComicAuthor((comics) view.getTag());// 作者点击
			break;
		default:
			break;
		}
	}
	
	/**
	 * Builds a new popup on each call from view_h5_comment, replacing the public field references
	 * to its input, reply label and send button.
	 */
	private void showPopwindowComment(comics element) {
		LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = layoutInflater.inflate(R.layout.view_h5_comment, null);
		ah_rl_et_comment = (EditText) view.findViewById(R.id.ah_rl_et_comment);
		textViewReply = (TextView) view.findViewById(R.id.textViewReply);
		ah_rl_tv_send = (TextView) view.findViewById(R.id.ah_rl_tv_send);
		ah_rl_tv_send.setOnClickListener(this);// 评论
		if (element.getList_comment() != null && element.getList_comment().size() > 0) {
			// The reply label's template has its full-width colon replaced by the newest
			// commenter's nickname plus the colon; with no comments the plain comment label is
			// used.
			String reply = textViewReply.getText().toString();
			textViewReply.setText(reply.replace("：", element.getList_comment().get(0).getNickname() + "："));
		} else {
			String reply = mContext.getResources().getString(R.string.ha_comment) + "：";
			textViewReply.setText(reply);
		}
		// Focusable so the EditText can take input; ADJUST_RESIZE asks the window to resize for
		// the soft keyboard while the popup sits at the bottom of mListView's window.
		mPopupWindowComment = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		mPopupWindowComment.setFocusable(true);
		mPopupWindowComment.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		ColorDrawable background = new ColorDrawable(0xb0000000);
		mPopupWindowComment.setBackgroundDrawable(background);
		mPopupWindowComment.showAtLocation(mListView, Gravity.BOTTOM, 0, 0);
		popupInputMethodWindow();
	}

	private void popupInputMethodWindow() {
		// Posting with zero delay runs the toggle after the current message, so the popup is shown
		// before the keyboard is requested for its field.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				TPUtil.toggleKeyboard(ah_rl_et_comment, true);
			}
		}, 0);
	}

	private void clickLike(TextView v, comics element) {
		// Guards come first: fast repeat taps are dropped, and guests are sent to TPUtil.open with
		// no analytics event.
		if (TPUtil.isFastClick()) {
			return;
		}
		if (!Settings.isRegistered()) {
			TPUtil.open(mContext, true);
			return;
		}
		switch (element.getType()) {
		case TYPE_COMICS:
			UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A43);
			break;
		case TYPE_SERIALIZE:
			UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A46);
			break;
		case TYPE_TOPIC:
			UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A63);
			break;
		default:
			break;
		}
		changeLike(v, element);
	}

	/**
	 * Only likes are handled: an element whose has_like is not 0 is ignored, so there is no unlike
	 * path here.
	 */
	public void changeLike(final TextView v, final comics element) {
		if (element.getHas_like() == 0) {
			CreateUtils.trace(this, "changeLike()");
			if (element.getComic_id() == 0) {// 没有comicid只有id
				element.setComic_id(element.getId());
			}
			comicLikeApi.Like(element.getComic_id() + "", new ComicLikeApi.ComicLikeCallback() {

				@Override
				public void onLikeSuccess() {
					UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A237);
					// Records the like locally with the comic id as its key.
					Settings.setVal(element.getComic_id() + "", Constants.TRUE);
					element.setHas_like(1);
					// The new count comes from the TextView text, not the element: " 12" trims to
					// 12 and becomes 13. setLikeDrawable then writes " 13", and the next line
					// replaces it with "13" without the space.
					element.setLikes(Integer.parseInt(v.getText().toString().trim()) + 1);
					setLikeDrawable(v, element);
					v.setText(element.getLikes() + "");
					if (mCallBack != null) {
						// Passes the updated element up so the host can sync its own list.
						mCallBack.onUpdateComicList(true, element);
					}
				}

				@Override
				public void onComicLikeAlerts(Alerts alerts) {
					Settings.setVal(Constants.KEY_LIKE, Constants.TRUE);
				}
			});
		}
	}

	private void clickCommentAuthor(comics element) {// 评论者头像点击
		// A row without comments has no commenter to open.
		if (element.getList_comment() == null || element.getList_comment().size() == 0) {
			return;
		}
		Bundle bundle = new Bundle();
		// Opens the profile of the newest commenter, the first list entry.
		bundle.putString(Constants.KEY_ANOTHERACTIVITY_USERID, element.getList_comment().get(0).getUser_id() + "");
		TPUtil.startActivity(mContext, AnotherActivity.class, bundle);
	}

	private void clickComicAuthor(comics element) {// 作者点击
		if (TPUtil.isFastClick()) {
			return;
		}
		// Serialized chapters open their series page with a Groups object built from the element's
		// group fields; all other types open the author's profile.
		if (element.getType() == TYPE_SERIALIZE) {// 连载跳到连载主
			Intent intent = new Intent(mContext, ComicStripDetailActivity.class);
			Groups groups = new Groups();
			groups.setGroup_id(element.getGroup_id() + "");
			groups.setNickname(element.getNickname());
			groups.setUser_id(element.getAuthor_id() + "");
			groups.setName(element.getGroupName());
			groups.setTitle_image(element.getGroup_image());
			intent.putExtra("group", groups);
			mContext.startActivity(intent);
		} else {
			Bundle bundle = new Bundle();
			bundle.putString(Constants.KEY_ANOTHERACTIVITY_USERID, element.getAuthor_id() + "");
			TPUtil.startActivity(mContext, AnotherActivity.class, bundle);
		}
	}

	private void clickComic(comics element) {// 漫画点击
		// Comics and serialized chapters log their own events, the serialized one with the title;
		// topics log none, but every type opens H5Activity.
		switch (element.getType()) {
		case TYPE_COMICS:
			UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A45);
			break;
		case TYPE_SERIALIZE:
			UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A251, UMEventKey.UM_E251, element.getTitle());
			break;
		default:
			break;
		}
		H5Activity.open(mContext, element);
	}

	private void clickShare(View view) {
		CreateUtils.trace(this, "clickShare()");
		comics element = (comics) view.getTag();
		// The share layout's first child is taken as its count TextView.
		mTextViewClickShare = (TextView) ((LinearLayout) view).getChildAt(0);
		mElement = element;// remember it.
		ShareDialog _shareDialog = null;
		// A new dialog is built on every tap, in "topic" mode, with this adapter as the share
		// callback that later fires onShareComplete.
		if (_shareDialog == null) {
			_shareDialog = new ShareDialog(mContext);
			_shareDialog.setMode("topic");
			_shareDialog.setmIOneKeyShare(this);
		}
		_shareDialog.onShowShare(ShareUtil.getComicShareModel(element));
		_shareDialog.show();
	}

	@Override
	public void onShareComplete() {
		CreateUtils.trace(this, "onShareComplete");
		// share is kept as a numeric String, so it is parsed, incremented and stored back; "7"
		// becomes "8". notifyDataSetChanged then rebinds so the row shows it before the server
		// call below.
		mElement.setShare((Integer.parseInt(mElement.getShare()) + 1) + "");

		notifyDataSetChanged();
		mShareComicApi.shareComic(mElement.getComic_id() + "", this);
	}

	@Override
	public void onShareAlerts(List<Alerts> listAlerts) {
		// Any share alert sets the share flag; coins are read from the first alert only, and its
		// coins string must parse as an int.
		Settings.setVal(Constants.KEY_SHARE, Constants.TRUE);
		if (listAlerts != null && listAlerts.size() > 0) {
			Alerts alerts = listAlerts.get(0);
			mCoins = Integer.parseInt(alerts.getCoins());
		} 
	}

	@Override
	public void onComicCommentAddAlerts(Alerts alerts) {
		Settings.setVal(Constants.KEY_COMMENT, Constants.TRUE);
	}

	@Override
	public void onComicAddComments(String commentId) {
		// Without a callback the added comment is not shown locally at all.
		if (mCallBack != null) {
			comment newComment = new comment();// 评论后添加显示
			newComment.setNickname(Settings.getVal(Constants.KEY_USERFRAGMENT_NICKNAME));
			newComment.setAvatar(Settings.getVal(Constants.KEY_USERFRAGMENT_AVATAR));
			newComment.setMessage(mCommentMessage);
			// commentId must be a decimal integer string or parseInt throws NumberFormatException.
			newComment.setId(Integer.parseInt(commentId));
			if (mElement.getList_comment() == null) {
				List<comment> list = new ArrayList<comment>();
				mElement.setList_comment(list);
			}
			// Inserted at index 0 so the next bind shows it as the newest comment; the count is
			// then reset to the list size, so it counts only comments held in the list.
			mElement.getList_comment().add(0, newComment);
			mElement.setComments(mElement.getList_comment().size());
			mCallBack.onUpdateComicList(getList());
		}
	}

	@Override
	public void onCommentAddNetworkError(String msg) {

	}

	/**
	 * Host hooks: the element form follows a successful like, the list form follows an added
	 * comment.
	 */
	public interface IFollowListAdapter {
		void onUpdateComicList(boolean b, comics element);

		void onUpdateComicList(List<comics> list);
	}
}
