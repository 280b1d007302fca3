/*
 * Shows a paged, pull-to-refresh list of comic plan messages and routes taps on each row. The
 * constructor wires a FlowPageRequest to a callback. onRefresh and onLoadMore trigger the request,
 * and the callback's rule parses the "list" array from the response. The success handlers then
 * replace or extend the shared mDataList before notifying mAdapter and mViewHandler. The last
 * loaded item's notice id is sent as the cursor for the next page, so paging depends on mDataList
 * keeping server order. PlanMsgHolder binds one message per row and, on click, opens the author's
 * profile or a screen chosen by the message's target type.
 */
package com.evneren.gugu.modules.club.controller;

import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.reflect.TypeToken;
import com.evneren.gugu.R;
import com.evneren.gugu.common.api.core.FlowPageRequest;
import com.evneren.gugu.common.api.core.callback.SingleTypeRefreshAndLoadMoreCallback;
import com.evneren.gugu.common.api.core.interfaces.IFlowPageLastID;
import com.evneren.gugu.common.api.core.interfaces.ISingleTypeRefreshAndLoadMoreDataRefRule;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.common.utils.JSONHelper;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.module.comic.read.ReadComicUtil;
import com.evneren.gugu.modules.another.AnotherNewActivity;
import com.evneren.gugu.modules.club.fragment.RefreshAndLoadMoreFragment;
import com.evneren.gugu.modules.club.model.ComicClubPlanMsg;
import com.evneren.gugu.modules.comic_project.ComicProjectActivity;
import com.evneren.lib.app.ContextProxy;
import com.evneren.lib.core.common.TypeParseUtil;

import java.util.List;

/**
 * 漫画计划
 */
public class ComicClubPlanMsgController extends RefreshAndLoadMoreFragment.AbsRefreshAndLoadMoreController<ComicClubPlanMsg> {

	/**
	 * Cursor-based pager built once in the constructor and reused for every refresh and load-more.
	 */
	private FlowPageRequest planMsgRequest;

	public ComicClubPlanMsgController(Fragment fragment) {
		super(fragment);
		planMsgRequest = new FlowPageRequest(fragment.getActivity(),"?m=Api&c=Work&a=get_work_message_list", new IFlowPageLastID() {
			@Override
			public String getLastID() {
				// The cursor is the last row's notice id; with an empty list, as on the first
				// refresh, null is sent instead.
				if (mDataList != null && mDataList.size() > 0){
					return mDataList.get(mDataList.size()-1).getNotice_id();
				}
				return null;
			}
		});
		SingleTypeRefreshAndLoadMoreCallback<List<ComicClubPlanMsg>> callback = new SingleTypeRefreshAndLoadMoreCallback<List<ComicClubPlanMsg>>() {
			@Override
			protected void onRefreshDataSuccess(List<ComicClubPlanMsg> data) {
				// Refresh replaces everything, so the list is cleared before the new page goes in;
				// an empty first page shows the no-more-messages empty state.
				mDataList.clear();
				mDataList.addAll(data);
				if (mDataList.size() == 0) {
					mViewHandler.emptyData(0, R.string.no_more_messages);
				}
				mAdapter.notifyDataSetChanged();
				mViewHandler.finishRefreshData();
			}

			@Override
			protected void onLoadMoreDataSuccess(List<ComicClubPlanMsg> data) {
				// Load-more appends after earlier pages, so the new last item becomes the next
				// cursor.
				mDataList.addAll(data);
				mAdapter.notifyDataSetChanged();
				mViewHandler.finishLoadMoreData();
			}

			@Override
			protected void onNoMoreData() {
				mViewHandler.finishLoadMoreData();
				mViewHandler.setLoadMoreEnable(false);
			}

			@Override
			public void onFail(Exception e, String msg) {
				// One handler serves both kinds of request, so a failure ends both the refresh and
				// the load-more indicators before reporting through refreshDataFail.
				mViewHandler.finishRefreshData();
				mViewHandler.finishLoadMoreData();
				mViewHandler.refreshDataFail();
			}
		};

		callback.setRule(new ISingleTypeRefreshAndLoadMoreDataRefRule<List<ComicClubPlanMsg>>() {

			@Override
			public List<ComicClubPlanMsg> parseToTargetData(ApiResult apiResult) {
				// Messages sit under the "list" field of the response's data object; the TypeToken
				// keeps the element type for Gson.
				return JSONHelper.fromJson(apiResult.getData().getAsJsonObject().get("list"), new TypeToken<List<ComicClubPlanMsg>>() {}.getType());
			}

			@Override
			public boolean isNoMoreData(@Nullable List<ComicClubPlanMsg> arg) {
				// A short page marks the end: with the page size of 10, a page of 7 items or a
				// null list gives true, while a full page of 10 gives false.
				return arg == null || arg.size() < planMsgRequest.getPageSize();
			}
		});
		// Method code 0, cursor sent as "last_id", pages of 10, results delivered to the callback
		// above; isNoMoreData compares against the page size set here.
		planMsgRequest.setMethod(0).setLastIDKeyName("last_id").setPageSize(10).setListener(callback);
	}

	@Override
	public RefreshAndLoadMoreFragment.AbsRefreshAndLoadMoreItemHolder getItemHolder(View itemView, int viewType) {
		return new PlanMsgHolder(itemView);
	}

	@Override
	public void onRefresh() {
		planMsgRequest.refresh();
	}

	@Override
	public void onLoadMore() {
		planMsgRequest.loadMore();
	}

	@Override
	public int getItemLayoutRes(int viewType) {
		return R.layout.recyclerview_comic_club_honour_item;
	}

	public class PlanMsgHolder extends RefreshAndLoadMoreFragment.AbsRefreshAndLoadMoreItemHolder<ComicClubPlanMsg> implements View.OnClickListener {
		private View itemView;
		private SimpleDraweeView icon;
		private TextView tvTitle;
		private TextView tvContent;
		private TextView tvTime;

		private static final int PLAN_DETAIL = 1;//计划
		private static final int PLAN_CHAPTER = 2;//章节
		private static final int PLAN_CHARACTER = 3;//角色
		private static final int PLAN_COMIC = 4;//漫画详情
		private static final int PLAN_SUCAI = 5;//素材
		private static final int PLAN_DISCUSSION = 6;//讨论
		private static final int PLAN_COMIC_DETAIL = 7;//漫画


		public PlanMsgHolder(View itemView) {
			super(itemView);
			this.itemView = itemView;
			icon = (SimpleDraweeView) itemView.findViewById(R.id.simpleDraweeViewIcon);
			tvTitle = (TextView) itemView.findViewById(R.id.textViewTitle);
			tvContent = (TextView) itemView.findViewById(R.id.textViewInfo);
			tvTime = (TextView) itemView.findViewById(R.id.textViewCreate);
			// Any rounding params already on the avatar are reused so only the circle flag
			// changes; new params are made when none exist.
			RoundingParams roundingParams = icon.getHierarchy().getRoundingParams();
			if (roundingParams == null) {
				roundingParams = new RoundingParams();
			}
			roundingParams.setRoundAsCircle(true);
			icon.getHierarchy().setRoundingParams(roundingParams);
			itemView.setBackgroundColor(mViewHandler.getActivity().getResources().getColor(R.color.white));
			// The holder listens on both the avatar and the whole row; onClick tells them apart by
			// view id and by identity with itemView.
			icon.setOnClickListener(this);
			itemView.setOnClickListener(this);
		}

		@Override
		public void setData(ComicClubPlanMsg data) {
			// The row's tag carries the message and the avatar's tag its user, so onClick can read
			// them back; user_info must be present because its avatar is read directly.
			itemView.setTag(data);
			icon.setImageURI(TPUtil.parseAvatarForSize45(data.getUser_info().getAvatar()));
			icon.setTag(data.getUser_info());
			tvTitle.setText(data.getTitle());
			tvContent.setText(data.getContent());
			tvTime.setText(data.getCreate_time());
		}

		@Override
		public void onClick(View view) {
			if (view.getId() == R.id.simpleDraweeViewIcon) {
				if (view.getTag() !=null && view.getTag() instanceof ComicClubPlanMsg.User) {
					String user_id = ((ComicClubPlanMsg.User) view.getTag()).getUser_id();
					// A user id of "0" or an empty one opens no profile.
					if (!"0".equals(user_id) && !TextUtils.isEmpty(user_id))
						AnotherNewActivity.open(mViewHandler.getActivity(), ((ComicClubPlanMsg.User) view.getTag()).getUser_id());
				}
			}
			if (view == itemView) {
				if (view.getTag() !=null && view.getTag() instanceof ComicClubPlanMsg) {
					String target_id = ((ComicClubPlanMsg) view.getTag()).getTarget_id();
					// Target types 1 to 7 each call their handler with the same target id; any
					// other type matches no case and the tap does nothing.
					switch (((ComicClubPlanMsg) view.getTag()).getTarget_type()) {
						case PLAN_DETAIL:clickPlanDetail(target_id);break;
						case PLAN_CHAPTER:clickChapter(target_id);break;
						case PLAN_CHARACTER:clickCharacter(target_id);break;
						case PLAN_COMIC:clickComic(target_id);break;
						case PLAN_SUCAI:clickSucai(target_id);break;
						case PLAN_DISCUSSION:clickDiscussion(target_id);break;
						case PLAN_COMIC_DETAIL:clickComicDetail(target_id);break;
					}
				}
			}
		}

		private void clickPlanDetail(String target_id) {
			// Plan-detail and chapter taps both open the project screen with the same third
			// argument, 2, after parsing the target id to an int.
			ComicProjectActivity.open(mViewHandler.getActivity(), TypeParseUtil.parseInt(target_id), 2);
		}

		@Deprecated
		public void clickSucai(String targetId) {
		}

		public void clickChapter(String targetId) {
			ComicProjectActivity.open(mViewHandler.getActivity(), TypeParseUtil.parseInt(targetId), 2);
		}

		public void clickCharacter(String targetId) {
			ComicProjectActivity.open(mViewHandler.getActivity(), TypeParseUtil.parseInt(targetId), 3);
		}

		public void clickComic(String target_id) {
			ComicProjectActivity.open(mViewHandler.getActivity(), TypeParseUtil.parseInt(target_id), 4);
		}

		public void clickDiscussion(String targetId) {
			ComicProjectActivity.open(mViewHandler.getActivity(), TypeParseUtil.parseInt(targetId), 5);
		}

		public void clickComicDetail(String targetId) {
			// Unlike the other handlers, the comic target id goes to the reader as a string,
			// without parsing to an int.
			ReadComicUtil.open(new ContextProxy(mViewHandler.getActivity()), targetId);
		}
	}
}
