/*
 * Drives a blog detail screen: a refresh and load-more list that mixes the post body, a horizontal
 * recommendation strip, comment tag bars, plain and VIP-share comments, an empty placeholder and a
 * "more" row. The constructor reads the blog id, comment id, source type and mode from the
 * fragment arguments. onRefresh then asks BlogDetailApi for the detail, and the API answers
 * through the IBlogDetailCallback methods, which replace or extend mDataList and switch load-more
 * on or off with a paging cursor. Each list object's class picks its view type, layout and holder.
 * EventBus events let other screens force a reload or bump a like count, and this controller posts
 * BlogShowKbEvent to open or hide the comment keyboard.
 */
package com.evneren.gugu.modules.conference.controller;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.api.core.callback.AbsRequestCallback;
import com.evneren.gugu.common.api.core.exception.ApiException;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.utils.Settings;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.utils.UmengTrackUtils;
import com.evneren.lib.core.common.HtmlStringBuilder;
import com.evneren.gugu.common.widget.actionsheet.ActionSheet;
import com.evneren.gugu.common.widget.home.ComicLoadingWidget;
import com.evneren.gugu.data.model.comment.CommentData;
import com.evneren.gugu.data.model.vip.VipProductionListData;
import com.evneren.gugu.module.comic.serials.ComicSerialsActivity;
import com.evneren.gugu.module.movie.MoviePresenter;
import com.evneren.gugu.modules.another.AnotherNewActivity;
import com.evneren.gugu.modules.club.adapter.ClubShopHorizontalAdapter;
import com.evneren.gugu.modules.club.fragment.RefreshAndLoadMoreFragment;
import com.evneren.gugu.modules.comic_project.ComicProjectReadActivity;
import com.evneren.gugu.modules.comment.domain.CommentMore;
import com.evneren.gugu.modules.comment.domain.CommentTag;
import com.evneren.gugu.modules.comment.event.UpdateVipProductionLikeEvent;
import com.evneren.gugu.modules.conference.api.BlogDetailApi;
import com.evneren.gugu.modules.conference.event.BlogShowKbEvent;
import com.evneren.gugu.modules.conference.event.BlogUpdateEvent;
import com.evneren.gugu.modules.conference.interfaces.IBlogDetailCallback;
import com.evneren.gugu.modules.conference.model.ClubRecommend;
import com.evneren.gugu.modules.conference.model.ClubRecommendList;
import com.evneren.gugu.modules.create.game.CreateUtils;
import com.evneren.gugu.modules.drama.serial.DramaSerialsActivity;
import com.evneren.gugu.modules.im.contact.report.ReportActivity;
import com.evneren.gugu.modules.im.contact.report.enums.ReportContentType;
import com.evneren.gugu.modules.user.view.UserAvatar;
import com.evneren.gugu.modules.user.view.UserLevelView;
import com.evneren.gugu.modules.weibo.item.WeiboInfoItem;
import com.evneren.gugu.modules.weibo.val.WeiboInfoItemVal;
import com.evneren.gugu.modules.welcome.WelcomeActivity;
import com.evneren.lib.core.common.KeyboardUtils;
import com.evneren.lib.core.common.ToastUtils;
import com.evneren.lib.core.common.TypeParseUtil;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * mDataList, mAdapter and mViewHandler are not declared here and come from the base controller;
 * every list change below ends with notifyDataSetChanged so the adapter redraws.
 */
public class BlogDetailFragmentController extends RefreshAndLoadMoreFragment.AbsRefreshAndLoadMoreController implements IBlogDetailCallback {
	private Fragment fragment;
	/**
	 * Passed to the hot-comment screen by onMore; when that screen returns RESULT_OK,
	 * onActivityResult reloads the detail.
	 */
	public static final int REQUEST_CODE = 111;
	private BlogDetailApi blogDetailApi;
	/**
	 * The blog id sent with every detail request and used to register the more-comments listener.
	 */
	private String blogId;
	/**
	 * Sent only with club (type 1) requests; onReplyComment sets it to "", so later club refreshes
	 * pass an empty id.
	 */
	private String commentId;
	/**
	 * Paging cursor from the last onBlogDetailCanLoadMore call; it is null until the first one
	 * arrives.
	 */
	private String lastCommentId;
	/**
	 * Source of the screen: 1 loads through the club call, 2 through the square call, and any
	 * other value makes onRefresh load nothing.
	 */
	private int type;

	/**
	 * View types chosen by getItemViewType; TYPE_CONTENT and TYPE_COMMENT_EMPTY have no layout in
	 * getItemLayoutRes because their holders build their views in code.
	 */
	public static final int TYPE_CONTENT      = 0;
	public static final int TYPE_RECOMMEND    = 1;
	public static final int TYPE_TAGBAR       = 2;
	public static final int TYPE_COMMENT      = 3;
	public static final int TYPE_COMMENT_MORE = 4;
	public static final int TYPE_COMMENT_EMPTY = 5;
	public static final int TYPE_COMMENT_VIP   =6;
	/**
	 * 11 and 12 make the first successful load scroll to position 1; 11 also opens the comment
	 * keyboard once, then resets to 0.
	 */
	private int mode;

	public BlogDetailFragmentController(Fragment fragment) {
		super(fragment);
		this.fragment = fragment;
		// Needs non-null fragment arguments. A missing string key gives null and a missing int key
		// gives 0, so a missing "type" leaves refresh a no-op.
		blogId = fragment.getArguments().getString("weibo_id");
		commentId = fragment.getArguments().getString("comment_id");
		type = fragment.getArguments().getInt("type");
		mode = fragment.getArguments().getInt("mode");
		blogDetailApi = BlogDetailApi.getApi(this.fragment.getActivity());
		// Registers this controller with the API as the receiver of more-comment pages before any
		// load starts, so onLoadMore results reach onBlogCommentMoreSuccess.
		blogDetailApi.commentMoreListener(blogId, this);


	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		CreateUtils.trace(this,"onActivityResult requestCode = " + requestCode + ", resultCode = " + resultCode);
		// Both REQUEST_CODE and request code 20 reload the whole detail when the started screen
		// returns RESULT_OK; other results are ignored.
		if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK) {
			onRefresh();
		} else if (requestCode ==20 && resultCode == Activity.RESULT_OK) {
			onRefresh();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registration is needed for the @Subscribe methods to receive events and is undone in
		// onDestroy.
		EventBus.getDefault().register(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * With no threadMode set, EventBus calls this on the thread that posted the event.
	 */
	@Subscribe
	public void onUpdateEvent(BlogUpdateEvent updateEvent) {
		onRefresh();
	}

	/**
	 * Runs on the main thread because it changes list items and calls the adapter.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onVipProductionLikeUpdateEvent(UpdateVipProductionLikeEvent updateEvent){
		//当前列表为空或者 groupid 为空则返回
		if (mDataList == null || TextUtils.isEmpty(updateEvent.getGroupID())) {
			return;
		}
		/**
		 * 找到groupid,更新项目的点赞
		 */
		for (int i = 0; i < mDataList.size(); i++) {
			Object obj=mDataList.get(i);
			if (obj instanceof CommentData) {
				CommentData commentData = ((CommentData) obj);
				VipProductionListData vipProductionListData = commentData.getShare_obj();
				if (vipProductionListData != null && !TextUtils.isEmpty(vipProductionListData.getObj_id())) {
					if (((CommentData) obj).getShare_obj().getObj_id().equals(updateEvent.getGroupID())) {
						vipProductionListData.setObj_likes(vipProductionListData.getObj_likes() + 1);
						((CommentData) obj).setShare_obj(vipProductionListData);
					}
				}
			}
		}
		// Redraws the list even when no row matched.
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public RecyclerView.ItemDecoration getDivider() {
		// No divider is drawn between rows.
		return null;
	}
	@Override
	public void onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
		super.onInterceptTouchEvent(rv, e);
		// Any touch intercepted on the list posts a hide-keyboard event.
		EventBus.getDefault().post(new BlogShowKbEvent(false));
	}
	@Override
	public int getItemViewType(int position) {
		// Starts as TYPE_COMMENT. CommentData with exception code 1 or 2 becomes the empty
		// placeholder, comment type 4 becomes a VIP row, and objects of no known class fall back
		// to the base type.
		int type = TYPE_COMMENT;
		if (mDataList.get(position) instanceof WeiboInfoItemVal) {
			type = TYPE_CONTENT;
		} else if (mDataList.get(position) instanceof ClubRecommendList) {
			type = TYPE_RECOMMEND;
		} else if (mDataList.get(position) instanceof CommentTag) {
			type = TYPE_TAGBAR;
		} else if (mDataList.get(position) instanceof CommentData) {
			CommentData commentData = (CommentData) mDataList.get(position);
			if (commentData.getExceptionCode() == 1 || commentData.getExceptionCode() == 2) {
				type = TYPE_COMMENT_EMPTY;
			} else if (commentData.getCommentType()==4) {
				type = TYPE_COMMENT_VIP;
			} else {
				type = TYPE_COMMENT;
			}
		} else if (mDataList.get(position) instanceof CommentMore) {
			type = TYPE_COMMENT_MORE;
		} else {
			type = super.getItemViewType(position);
		}

		return type;
	}

	@Override
	public int getItemLayoutRes(int viewType) {
		// Unlisted types, including TYPE_CONTENT and TYPE_COMMENT_EMPTY, return 0; their holders
		// ignore the inflated view and create their own.
		int resId = 0;
		switch (viewType) {
			case TYPE_RECOMMEND:
				resId = R.layout.view_club_shop_horizontal_list;
				break;
			case TYPE_TAGBAR:
				resId = R.layout.view_comment_tag_bar;
				break;
			case TYPE_COMMENT:
				resId = R.layout.view_comment_item;
				break;
			case TYPE_COMMENT_MORE:
				resId = R.layout.view_comment_more;
				break;
			case TYPE_COMMENT_VIP:
				resId=R.layout.item_comment_vip;
				break;
		}
		return resId;
	}

	@Override
	public RefreshAndLoadMoreFragment.AbsRefreshAndLoadMoreItemHolder getItemHolder(View view, int viewType) {
		// A view type with no case here returns a null holder.
		RefreshAndLoadMoreFragment.AbsRefreshAndLoadMoreItemHolder holder = null;
		switch (viewType) {
			case TYPE_CONTENT:
				holder = new ContentHolder(new WeiboInfoItem(mViewHandler.getActivity()));
				break;
			case TYPE_RECOMMEND:
				holder = new RecommentListHolder(view);
				break;
			case TYPE_TAGBAR:
				holder = new TagBarHolder(view);
				break;
			case TYPE_COMMENT:
				holder = new BlogCommentHolder(view);
				break;
			case TYPE_COMMENT_MORE:
				holder = new MoreHolder(view);
				break;
			case TYPE_COMMENT_EMPTY:
				holder = new EmptyHolder(new ComicLoadingWidget(mViewHandler.getActivity()));
				break;
			case TYPE_COMMENT_VIP:
				holder=new VipCommentHolder(view);
				break;
		}
		return holder;
	}

	@Override
	public void onRefresh() {
		// The list background is set again on each refresh.
		mViewHandler.getRecyclerView().setBackgroundColor(Color.parseColor("#f2f2f2"));
		// The API reports back through onBlogDetailSuccess or onBlogDetailFail.
		switch (type) {
			case 1:// 从圈子来的
				blogDetailApi.getBlogDetailInClub(blogId, commentId, this);
				break;
			case 2:// 广场
				blogDetailApi.getBlogDetailInSquare(blogId, this);
				break;
			default:
				break;
		}
	}

	@Override
	public void onLoadMore() {
		// Requests the page after the saved cursor; the result arrives through the listener
		// registered in the constructor.
		blogDetailApi.commentLoadMore(lastCommentId);
	}

	@Override
	public void onBlogDetailSuccess(List list) {
		// A successful refresh replaces the whole list, then ends the refresh indicator.
		mDataList.clear();
		mDataList.addAll(list);
		mAdapter.notifyDataSetChanged();
		mViewHandler.finishRefreshData();
		// Scrolls to the second row.
		if (mode== 11 || mode== 12) {
			mViewHandler.getRecyclerView().scrollToPosition(1);
		}
		if (mode == 11) {
			// Mode is cleared before the event is posted, so later refreshes, such as those from
			// BlogUpdateEvent or onActivityResult, do not reopen the keyboard.
			mode = 0;
			// A null nickname with an empty CommentData asks for the keyboard without a reply
			// target.
			EventBus.getDefault().post(new BlogShowKbEvent(null, new CommentData()));
		}
	}

	@Override
	public void onBlogCommentMoreSuccess(List list) {
		// Appends the next page after the current rows instead of replacing them.
		mDataList.addAll(list);
		mAdapter.notifyDataSetChanged();
		mViewHandler.finishLoadMoreData();
	}

	@Override
	public void onBlogDetailCanLoadMore(boolean canLoadMore, String lastCmtId) {
		// The API decides whether more pages exist and gives the cursor that onLoadMore sends
		// next.
		mViewHandler.setLoadMoreEnable(canLoadMore);
		lastCommentId = lastCmtId;
	}

	@Override
	public void onReplyComment(CommentData commentData) {
		// Null input is ignored. Unregistered users go to the welcome screen, and registered users
		// only get the keyboard when the comment has a non-empty id.
		if (commentData==null) {
			return;
		}
		if (!Settings.isRegistered()) {
			WelcomeActivity.openWelcome(mViewHandler.getActivity(), true);
		} else {
			commentId = "";
			if (!TextUtils.isEmpty(commentData.getComment_id())) {
				EventBus.getDefault().post(new BlogShowKbEvent(commentData.getNickname(), commentData));
			}
		}
	}


	@Override
	public void onBlogDetailFail(Exception exception, String message) {
		// An ApiException closes the whole activity; any other failure shows the list's
		// refresh-failed state.
		if (exception instanceof ApiException) {
			mViewHandler.getActivity().finish();
		} else {
			mViewHandler.refreshDataFail();
		}
	}

	@Override
	public void onBlogMoreFail(Exception exception, String message) {
		// After one failed page, load-more stays off until a later onBlogDetailCanLoadMore enables
		// it again.
		mViewHandler.finishLoadMoreData();
		mViewHandler.setLoadMoreEnable(false);
	}

	/**
	 * Opens the hot-comment screen for result, so a RESULT_OK return triggers onRefresh.
	 */
	public void onMore() {
		BlogHotCommentActController.open(fragment, blogId, REQUEST_CODE);
	}
	private void onAnother(CommentData commentData) {
		AnotherNewActivity.open(mViewHandler.getActivity(), commentData.getUser_id());
	}

	/**
	 * Unregistered users are sent to the welcome screen; otherwise the keyboard opens with the
	 * comment author as reply target.
	 */
	private void onReply(CommentData commentData) {
		if (!Settings.isRegistered()) {
			WelcomeActivity.openWelcome(mViewHandler.getActivity(), true);
		} else {
			EventBus.getDefault().post(new BlogShowKbEvent(commentData.getNickname(), commentData));
		}
	}
	/**
	 * The tracking call runs before the registration check, so unregistered taps are counted too.
	 * Has_like 1 sends a like request without touching local state. Has_like 0 first updates every
	 * row with the same id: 4 likes, unliked, shows 5 likes, liked. It then sends the request with
	 * undo, so a failed request brings the rows back to 4. Any other has_like does nothing after
	 * the check.
	 */
	private void onLike(CommentData commentData) {
		UmengTrackUtils.blogLikeComment();
		if (!Settings.isRegistered()) {
			WelcomeActivity.openWelcome(mViewHandler.getActivity(), true);
		} else {
			if (commentData.getHas_like() == 1) {
				like(commentData.getComment_id());
				return;
			}
			if (commentData.getHas_like() == 0) {
				for (int i = 0; i < mDataList.size(); i++) {
					Object object = mDataList.get(i);
					if (object instanceof CommentData && ((CommentData) object).getComment_id().equals(commentData.getComment_id())) {
						CommentData commentData1 = (CommentData) object;
						commentData1.setHas_like(1);
						commentData1.setLike_num(commentData1.getLike_num() + 1);
					}
				}
				mAdapter.notifyDataSetChanged();
				like(commentData.getComment_id(), true);
			}
		}
	}

	private void like(String comment_id) {
		like(comment_id, false);
	}

	/**
	 * A response whose isSuccess is false is handled like a failed request when undo is on.
	 */
	private void like(final String comment_id, final boolean undoOnFail) {
		// The callback traces success. When undoOnFail is set, a failed request takes back the
		// like and count that onLike set.
		blogDetailApi.commentLike(comment_id, new AbsRequestCallback() {
			@Override
			protected void onSuccess(ApiResult result) {
				if (result.isSuccess()) {
					CreateUtils.trace(BlogDetailFragmentController.this,"like success",mViewHandler.getActivity().getString(R.string.like_success));
				} else if (undoOnFail) {
					undoLike(comment_id);
				}
			}

			@Override
			protected void onFail(Exception exception, String errMsg) {
				if (undoOnFail) {
					undoLike(comment_id);
				}
			}
		});
	}

	/**
	 * Only rows still marked liked are reverted, so an id whose rows are already unliked is not
	 * decremented again.
	 */
	private void undoLike(String comment_id) {
		for (int i = 0; i < mDataList.size(); i++) {
			Object object = mDataList.get(i);
			if (object instanceof CommentData && ((CommentData) object).getComment_id().equals(comment_id)
					&& ((CommentData) object).getHas_like() == 1) {
				((CommentData) object).setHas_like(0);
				((CommentData) object).setLike_num(((CommentData) object).getLike_num() - 1);
			}
		}
		mAdapter.notifyDataSetChanged();
	}

	private void showOperationDialog(final CommentData data) {
		// The keyboard is hidden first so the action sheet is not covered. Action 0 replies,
		// action 1 reports (registered users only), and cancel does nothing.
		KeyboardUtils.hide(mViewHandler.getActivity());
		new ActionSheet.Builder(mViewHandler.getActivity()).setAction("回复", "举报")
				.setCancelText("取消").setActionListener(new ActionSheet.ActionListener() {
					@Override
					public void onActionClick(ActionSheet actionSheet, int witch) {
						actionSheet.hide();
						if (witch==0) {
							onReply(data);
						} else if (witch==1){
							if (Settings.isRegistered()) {
								ReportActivity.openReportContent(mViewHandler.getActivity(), data.getComment_id(), ReportContentType.CONFERENCE_COMMENT);
							} else {
								WelcomeActivity.openWelcome(mViewHandler.getActivity(), true);
							}
						}
					}
					@Override
					public void onCancel(ActionSheet actionSheet) {
					}
				}).show();
	}

	private class ContentHolder extends RefreshAndLoadMoreFragment.AbsRefreshAndLoadMoreItemHolder<WeiboInfoItemVal> {
		private WeiboInfoItem itemView;
		public ContentHolder(View itemView) {
			super(itemView);
			this.itemView = (WeiboInfoItem)itemView;
		}
		@Override
		public void setData(WeiboInfoItemVal data) {
			// The item is flagged as shown on the detail screen before the view binds it.
			data.setIs_detail(1);
			itemView.setData(data);
		}
	}


	private class RecommentListHolder extends RefreshAndLoadMoreFragment.AbsRefreshAndLoadMoreItemHolder<ClubRecommendList> {
		private TextView tvTitle;
		private View leftLine;
		private RecyclerView recyclerView;
		private ClubShopHorizontalAdapter adapter;
		public RecommentListHolder(View itemView) {
			super(itemView);
			tvTitle = (TextView) itemView.findViewById(R.id.title);
			leftLine = itemView.findViewById(R.id.left_line);
			recyclerView = (RecyclerView) itemView.findViewById(R.id.recycler_view);
			tvTitle.setText(mViewHandler.getActivity().getString(R.string.blog_hot_recommend_title));
			// The recommendations scroll sideways inside this one list row, and the title and
			// hidden left line are fixed once per holder.
			LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mViewHandler.getActivity());
			linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
			recyclerView.setLayoutManager(linearLayoutManager);
			adapter = new ClubShopHorizontalAdapter(mViewHandler.getActivity(), 4);
			recyclerView.setAdapter(adapter);

			leftLine.setVisibility(View.GONE);
		}

		@Override
		public void setData(ClubRecommendList data) {
			// The adapter is cleared before refilling so a recycled holder drops the previous
			// items; the click listener is set again on each bind.
			adapter.clear();
			adapter.addAll(data.getRecommend_list());
			adapter.setOnBlogClickListener(new ClubShopHorizontalAdapter.OnBlogClickListener() {
				@Override
				public void onClick(ClubRecommend clubRecommend) {
					UmengTrackUtils.clickBlogRecommend();
					BlogDetailActController.openInSquare(mViewHandler.getActivity(), clubRecommend.getWeibo_id(),13);
				}
			});
		}
	}

	private class TagBarHolder extends RefreshAndLoadMoreFragment.AbsRefreshAndLoadMoreItemHolder<CommentTag> {
		private TextView textBar;
		private HtmlStringBuilder builder;
		public TagBarHolder(View itemView) {
			super(itemView);
			textBar = (TextView) itemView.findViewById(R.id.bar_text);
			builder = new HtmlStringBuilder(mViewHandler.getActivity().getResources());
		}
		@Override
		public void setData(CommentTag data) {
			// The builder is shared by all binds of this holder and is cleared after build; a tag
			// with type T and count 12 reads T(12).
			builder.appendStr(data.getComment_type()).appendStr("(").appendInt(data.getComment_count()).appendStr(")");
			textBar.setText(builder.build());
			builder.clear();
		}
	}

	private class BlogCommentHolder extends RefreshAndLoadMoreFragment.AbsRefreshAndLoadMoreItemHolder<CommentData> implements View.OnClickListener {
		private UserAvatar userAvatar;
		private TextView tvName;
		private TextView tvContent;
		private TextView tvTime;
		private TextView tvLike;
		private TextView tvAccept;
		private View btnReply;
		private UserLevelView ulvLevle;
		private HtmlStringBuilder builder;
		public BlogCommentHolder(View itemView) {
			super(itemView);
			userAvatar = (UserAvatar) itemView.findViewById(R.id.user_avatar);
			tvName = (TextView) itemView.findViewById(R.id.name);
			ulvLevle = (UserLevelView)itemView.findViewById(R.id.ulv_level);
			tvContent = (TextView) itemView.findViewById(R.id.content);
			tvTime = (TextView) itemView.findViewById(R.id.time);
			tvLike = (TextView) itemView.findViewById(R.id.like);
			tvAccept = (TextView) itemView.findViewById(R.id.adopt);
			btnReply = itemView.findViewById(R.id.reply);

			btnReply.setOnClickListener(this);
			tvLike.setOnClickListener(this);
			userAvatar.setOnClickListener(this);
			builder = new HtmlStringBuilder(mViewHandler.getActivity().getResources());
		}
		@Override
		public void setData(final CommentData data) {
			// Comment type 1 gets a coloured @reply-to prefix and type 2 a coloured reward label
			// before the message; other types show the message alone.
			switch (data.getCommentType()) {
				case 1:
					builder.appendColorStr("#fc6970", "@" + data.getReply_to_user()).appendSpace();
					break;
				case 2:
					builder.appendColorStr("#ffaf25", mViewHandler.getActivity().getString(R.string.comment_reward)).appendSpace();
					break;
				default:
					break;
			}
			builder.appendStr(data.getMessage());
			tvContent.setText(builder.build());
			// The same builder is reused for the content, like and accepted texts, so each build
			// is followed by clear.
			builder.clear();
			userAvatar.setUserAvatar(data.getIs_vip() == 1, TPUtil.parseAvatarForSize30(data.getAvatar()));
			tvName.setText(data.getNickname());
			ulvLevle.setLevel(data.getUserLevel());
			tvTime.setText(data.getCreate_time());
			// Has_like 0 shows the plain icon in grey and 1 the pressed icon in orange; any other
			// value leaves the like text empty.
			if (data.getHas_like() == 0) {
				builder.appendDrawable(R.drawable.btn_like_v2).appendSpace().appendColorStr("#666666", String.valueOf(data.getLike_num()));
			} else if (data.getHas_like() == 1) {
				builder.appendDrawable(R.drawable.icon_like_pre_26).appendSpace().appendColorStr("#fc9076", String.valueOf(data.getLike_num()));
			}
			tvLike.setText(builder.build());
			builder.clear();

			// The tags carry the bound comment, so the shared onClick can tell which comment was
			// tapped.
			btnReply.setTag(data);
			tvLike.setTag(data);
			userAvatar.setTag(data);

			if (data.getHas_accept() == 1) {//采纳过
				tvAccept.setVisibility(View.VISIBLE);
				builder.appendColorStr("#fc9076", "被采纳");
				tvAccept.setText(builder.build());
				builder.clear();
			} else {
				tvAccept.setVisibility(View.GONE);
			}

			// Tapping anywhere else on the row opens the reply/report sheet for this comment.
			itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showOperationDialog(data);
				}
			});

		}
		@Override
		public void onClick(View v) {
			// Views without a CommentData tag are ignored; the view id then picks reply, like or
			// the author's page.
			if (v.getTag() ==null | (!(v.getTag() instanceof CommentData))) {
				return;
			}
			switch (v.getId()) {
				case R.id.reply:
					onReply((CommentData) v.getTag());
					break;
				case R.id.like:
					onLike((CommentData) v.getTag());
					break;
				case R.id.user_avatar:
					onAnother((CommentData) v.getTag());
					break;
			}
		}
	}

	private class VipCommentHolder extends RefreshAndLoadMoreFragment.AbsRefreshAndLoadMoreItemHolder<CommentData> implements View.OnClickListener {
		private View itemView;
		private UserAvatar userAvatar;
		private TextView tvName;
		private TextView tvContent;
		private TextView tvTime;
		private TextView tvLike;
		private TextView tvReply;
		private TextView tvProductionTitle;
		private TextView tvProductionDesc;
		private View rlVip;
		private SimpleDraweeView sdvImg;
		private UserLevelView userLevelView;
		private HtmlStringBuilder builder;
		public VipCommentHolder(View itemView) {
			super(itemView);
			// Kept so getView can look up the child views.
			this.itemView = itemView;
			userAvatar = (UserAvatar) getView(R.id.user_avatar);
			tvName = (TextView) getView(R.id.name);
			tvContent = (TextView) getView(R.id.content);
			tvTime = (TextView) getView(R.id.time);
			tvLike = (TextView) getView(R.id.like);
			tvReply = (TextView) getView(R.id.reply);
			tvProductionTitle = (TextView) getView(R.id.tv_title);
			tvProductionDesc = (TextView) getView(R.id.tv_content);
			rlVip = getView(R.id.rl_vip_production);
			sdvImg = (SimpleDraweeView) getView(R.id.img);
			userLevelView= (UserLevelView) getView(R.id.ulv_level);

			tvReply.setOnClickListener(this);
			tvLike.setOnClickListener(this);
			userAvatar.setOnClickListener(this);
			rlVip.setOnClickListener(this);

			builder = new HtmlStringBuilder(mViewHandler.getActivity().getResources());
		}
		private <V extends View> V getView(int resID){
			return (V)itemView.findViewById(resID);
		}
		/**
		 * Returns the comment stored by setData; before the first bind it is null and onClick
		 * ignores taps.
		 */
		private CommentData getData() {
			return mData;
		}
		@Override
		public void onClick(View v) {
			if (getData() == null) {
				return;
			}
			if (v==tvReply) {//回复
				onReply(getData());
			} else if (v== tvLike) {
				onLike(getData());
			} else if (v== userAvatar) {
				onAnother(getData());
			} else if (v== rlVip) {
				// The shared object's type picks the screen: 3, 5, 13 and 21 each open their own
				// screen, and type 5 parses the id as an int first. Any other type only shows a
				// toast.
				VipProductionListData vipProductionData = getData().getShare_obj();
				switch (vipProductionData.getObj_type()) {
					case 3:
						ComicSerialsActivity.read(mViewHandler.getActivity(), vipProductionData.getObj_id());
						break;
					case 5:
						ComicProjectReadActivity.open(mViewHandler.getActivity(), TypeParseUtil.parseInt(vipProductionData.getObj_id()));
						break;
					case 13:
						DramaSerialsActivity.openDetail(mViewHandler.getActivity(), vipProductionData.getObj_id());
						break;
					case 21:
						MoviePresenter.readMovieSerials(mViewHandler.getActivity(), vipProductionData.getObj_id());
						break;
					default:
						ToastUtils.show(R.string.message_update);
				}
			}
		}

		@Override
		public void setData(final CommentData data) {
			mData = data;

			userAvatar.setUserAvatar(data.getIs_vip()==1, TPUtil.parseAvatarForSize30(data.getAvatar()));
			tvName.setText(data.getNickname());

			tvContent.setText(data.getMessage());
			tvTime.setText(data.getTime());

			Drawable drawable=null;
			// The like icon is set as a left compound drawable; setCompoundDrawables uses the
			// drawable's bounds, so they are set to its intrinsic size first.
			if (data.getHas_like() == 0) {
				drawable=mViewHandler.getActivity().getResources().getDrawable(R.drawable.btn_like_v2);
				drawable.setBounds(0,0,drawable.getIntrinsicWidth(),drawable.getIntrinsicHeight());
				builder.appendColorStr("#666666", String.valueOf(data.getLike_num()));
			} else if (data.getHas_like() == 1) {
				drawable=mViewHandler.getActivity().getResources().getDrawable(R.drawable.icon_like_pre_26);
				drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
				builder.appendColorStr("#fc9076", String.valueOf(data.getLike_num()));
			}
			// The icon and padding are only set when has_like is 0 or 1.
			if (drawable!=null) {
				tvLike.setCompoundDrawables(drawable, null, null, null);
				tvLike.setCompoundDrawablePadding(ScreenUtil.dpToPx(5));
			}
			tvLike.setText(builder.build());
			builder.clear();

			// VIP rows expect a non-null share object, read here for image, title and like count.
			sdvImg.setImageURI(TPUtil.parseImg(data.getShare_obj().getObj_img(), 112,71));
			tvProductionTitle.setText(data.getShare_obj().getObj_title());

			// Shows the shared object's like count, the value onVipProductionLikeUpdateEvent
			// increments.
			builder.appendDrawable(R.drawable.icon_zan_nor_26).appendSpace().appendInt(data.getShare_obj().getObj_likes());
			tvProductionDesc.setText(builder.build());
			builder.clear();

			userLevelView.setLevel(data.getUserLevel());

			itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showOperationDialog(data);
				}
			});
		}
	}

	private class MoreHolder extends RefreshAndLoadMoreFragment.AbsRefreshAndLoadMoreItemHolder<CommentMore> {
		private TextView tvMore;

		public MoreHolder(View itemView) {
			super(itemView);
			tvMore = (TextView) itemView.findViewById(R.id.tv_more);
			// The more row opens the hot-comment screen through onMore.
			tvMore.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onMore();
				}
			});
		}

		@Override
		public void setData(CommentMore data) {
			// The row shows only when the data asks for it and is hidden otherwise.
			if (data.isShowMore()) {
				tvMore.setVisibility(View.VISIBLE);
				tvMore.setText(mViewHandler.getActivity().getString(R.string.blog_detail_comment_more));
			} else {
				tvMore.setVisibility(View.GONE);
			}
		}
	}

	private class EmptyHolder extends RefreshAndLoadMoreFragment.AbsRefreshAndLoadMoreItemHolder {
		private ComicLoadingWidget emptyView;
		public EmptyHolder(View itemView) {
			super(itemView);
			emptyView = (ComicLoadingWidget)itemView;
			// The widget is made in code without a parent layout, so full-width layout params and
			// 10dp padding are set here.
			RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			emptyView.setLayoutParams(layoutParams);
			int padding = ScreenUtil.dpToPx(10);
			emptyView.setPadding(padding, padding, padding, padding);
		}

		@Override
		public void setData(Object data) {
			// Every bind shows the same empty-comment state whatever the data holds.
			emptyView.setComicLoading(3, R.drawable.comment_new_null, 0);
		}
	}

}
