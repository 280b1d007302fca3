/*
 * Shows one channel's review records as a pull-to-refresh, paged list topped by a single header
 * row. onCreateView builds the refresh layout and the vertical list. fetchData needs rvContent and
 * srlContent from onCreateView. On its first call it builds the adapter and the paging request,
 * and every call then refreshes the request. The request's callback moves the adapter between its
 * empty states, the header and the rows, and appends each loaded page. ReviewRecordHolder binds
 * each record's cover, status, comment and reply, and opens a detail screen chosen by the record's
 * object type.
 */
package com.evneren.gugu.modules.channel.fragment;

import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.reflect.TypeToken;
import com.evneren.gugu.R;
import com.evneren.gugu.common.api.core.PagingRequest;
import com.evneren.gugu.common.api.core.callback.SingleTypeRefreshAndLoadMoreCallback;
import com.evneren.gugu.common.api.core.interfaces.ISingleTypeRefreshAndLoadMoreDataRefRule;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.common.base.BaseFragment;
import com.evneren.gugu.common.interfaces.OnLoadingAgainListener;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.utils.support.recycler.AbsSingleRecyclerRegister;
import com.evneren.gugu.common.utils.support.recycler.BaseRecyclerHolder;
import com.evneren.gugu.common.utils.support.recycler.loadmore.ILoadMoreListener;
import com.evneren.gugu.common.utils.support.recycler.loadmore.LoadMoreRecyclerAdapter;
import com.evneren.gugu.common.utils.support.recycler.placeholder.PlaceHolderData;
import com.evneren.gugu.common.widget.pull_to_refresh.ChuManRefreshLayout;
import com.evneren.gugu.module.comic.serials.ComicSerialsActivity;
import com.evneren.gugu.module.movie.MoviePresenter;
import com.evneren.gugu.modules.channel.domain.ChannelReviewWorksRecord;
import com.evneren.gugu.modules.drama.serial.DramaSerialsActivity;
import com.evneren.lib.app.ContextProxy;
import com.evneren.lib.core.app.DisplayUtils;
import com.evneren.lib.core.app.ResourcesUtils;
import com.evneren.lib.core.common.ToastUtils;
import com.evneren.lib.recyclerview.decoration.ColorDividerItemDecoration;

import java.util.List;

public class ChannelReviewWorksRecordFragment extends BaseFragment {

	private String channelID;
	private ChuManRefreshLayout srlContent;
	private RecyclerView rvContent;
	private LoadMoreRecyclerAdapter adapter;
	/**
	 * A single header instance kept for the fragment's lifetime, so isContainsHead can find it and
	 * a repeated refresh does not add a second header.
	 */
	private PlaceHolderData headData;
	/**
	 * Built once on the first fetchData and reused afterwards; the load-more listener does nothing
	 * while it is still null.
	 */
	private PagingRequest request;

	public ChannelReviewWorksRecordFragment() {
		headData = new PlaceHolderData(R.layout.item_channel_review_works_head);
	}

	/**
	 * The id is stored under "extra_id" in the arguments, and fetchData reads it back from there.
	 */
	public static ChannelReviewWorksRecordFragment newInstance(String id) {
		Bundle args = new Bundle();
		args.putString("extra_id", id);
		ChannelReviewWorksRecordFragment fragment = new ChannelReviewWorksRecordFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.v_refresh_and_recycler, container, false);
		srlContent = (ChuManRefreshLayout) view.findViewById(R.id.srl_content);
		rvContent = (RecyclerView) view.findViewById(R.id.rv_content);
		srlContent.setRefreshListener(new ChuManRefreshLayout.IRefreshListener() {
			@Override
			public void onRefresh() {
				// Pull-to-refresh waits 500 ms before fetching; the Handler posts to the looper of
				// the thread that calls onRefresh.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						fetchData();
					}
				}, 500);
			}
		});
		rvContent.setLayoutManager(new LinearLayoutManager(getActivity()));
		// Divider 0.5 dp high in color_f2f2f2; the override below gives adapter position 0 zero
		// offsets and every other row the normal divider.
		rvContent.addItemDecoration(new ColorDividerItemDecoration(
				RecyclerView.VERTICAL,
				ScreenUtil.dpToPx((float) 0.5),
				R.color.color_f2f2f2
		) {
			@Override
			public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
				// no divider above the header item
				if (parent.getChildAdapterPosition(view) == 0) {
					outRect.set(0, 0, 0, 0);
				} else {
					super.getItemOffsets(outRect, view, parent, state);
				}
			}
		});
		return view;
	}

	@Override
	protected void fetchData() {
		// Re-read on every call, but only the first call puts it into the request URL, because the
		// request is built once.
		channelID = getArguments().getString("extra_id");
		// The adapter and its registers are set up once; later calls skip straight to the refresh.
		if (adapter == null) {
			adapter = new LoadMoreRecyclerAdapter(rvContent);
			adapter.addRegister(new AbsSingleRecyclerRegister<PlaceHolderData>(R.layout.item_channel_review_works_head) {
				@Override
				public Class<? extends PlaceHolderData> getDataClass() {
					return PlaceHolderData.class;
				}

				@Override
				public void bindData(BaseRecyclerHolder<PlaceHolderData> holder, PlaceHolderData data) {
					super.bindData(holder, data);
					// The header text and white background are set only when the inflated header
					// root is a TextView.
					if (holder.itemView instanceof TextView) {
						((TextView) holder.itemView).setText(R.string.channel_tips_review_works_record_save_time);
						holder.itemView.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.white_color));
					}
				}
			});
			adapter.addRegister(new AbsSingleRecyclerRegister<ChannelReviewWorksRecord>(R.layout.item_channel_works_record) {
				@Override
				public Class<? extends ChannelReviewWorksRecord> getDataClass() {
					return ChannelReviewWorksRecord.class;
				}

				@Override
				public BaseRecyclerHolder<ChannelReviewWorksRecord> onCreateHolder(View itemView, int viewType) {
					return new ReviewRecordHolder(itemView, viewType);
				}
			});
			// Retrying from the adapter's placeholder view reruns fetchData, which reuses the
			// existing adapter and request and only refreshes.
			adapter.setOnLoadingAgainListener(new OnLoadingAgainListener() {
				@Override
				public void onLoadingAgain(View adpter) {
					fetchData();
				}
			});
			adapter.setLoadMoreListener(new ILoadMoreListener() {
				@Override
				public void onLoadMore() {
					if (request != null) {
						request.loadMore();
					}
				}
			});
			rvContent.setAdapter(adapter);
		}

		if (request == null) {
			SingleTypeRefreshAndLoadMoreCallback<List<ChannelReviewWorksRecord>> callback = new SingleTypeRefreshAndLoadMoreCallback<List<ChannelReviewWorksRecord>>() {
				@Override
				public void onStartRefresh() {
					// The placeholder with first argument 0 appears only when the list is empty,
					// so rows that are already shown stay visible during a refresh.
					if (adapter.getSrcDataCount() <= 0) {
						adapter.clearHead();
						adapter.setEmpty(0, 0, 0);
					}
				}

				@Override
				protected void onRefreshDataSuccess(List<ChannelReviewWorksRecord> data) {
					// A refresh replaces all rows. For example, 20 returned records give 20 rows,
					// the header is added once, and load-more is enabled; an empty or null result
					// instead shows the placeholder with first argument 2.
					adapter.clearData();
					if (data != null && data.size() > 0) {
						adapter.addDataList(data);
					}
					if (adapter.getSrcDataCount() > 0) {
						if (!adapter.isContainsHead(headData)) {
							adapter.addHead(headData);
						}
						adapter.cancelEmpty();
						// Re-enabled after each successful refresh because onNoMoreData may have
						// switched it off during earlier paging.
						adapter.setLoadMoreEnable(true);
					} else {
						adapter.setEmpty(2, 0, 0);
					}
					srlContent.setRefreshing(false);
				}

				@Override
				protected void onLoadMoreDataSuccess(List<ChannelReviewWorksRecord> data) {
					// Appends the page, stops the load-more indicator and redraws the list; a null
					// page changes nothing.
					if (data != null) {
						adapter.addDataList(data);
						adapter.finishLoadMore();
						adapter.notifyDataSetChanged();
					}
				}

				@Override
				protected void onNoMoreData() {
					// Called when isNoMoreData is true, which happens only for a null or empty
					// page. A short page, such as 7 of 20, still leaves load-more on.
					adapter.setLoadMoreEnable(false);
				}

				@Override
				public void onFail(Exception e, String msg) {
					// The failure placeholder (first argument 1) replaces the header only when no
					// rows exist; in every case both the refresh and load-more indicators stop.
					if (adapter.getSrcDataCount() <= 0) {
						adapter.clearHead();
						adapter.setEmpty(1, 0, 0);
					}
					srlContent.setRefreshing(false);
					adapter.finishLoadMore();
				}
			};
			callback.setRule(new ISingleTypeRefreshAndLoadMoreDataRefRule<List<ChannelReviewWorksRecord>>() {
				@Override
				public List<ChannelReviewWorksRecord> parseToTargetData(ApiResult data) {
					// The records are read from the "list" field of a successful result and
					// converted into ChannelReviewWorksRecord objects.
					return data.getSuccessList(new TypeToken<List<ChannelReviewWorksRecord>>(){}.getType(), "list");
				}

				@Override
				public boolean isNoMoreData(@Nullable List<ChannelReviewWorksRecord> parsedData) {
					return parsedData == null || parsedData.size() <= 0;
				}
			});
			// The request carries channel_id as a URL parameter and asks for pages of 20 records.
			request = new PagingRequest(getActivity(), "?m=Api&c=Manuscript&a=review_record")
					.setMethod(0)
					.addUrlParams("channel_id", channelID)
					.setPageSize(20)
					.setListener(callback);
		}
		// Runs on every call, including retries and pull-to-refresh.
		request.refresh();
	}

	/**
	 * The cover, name and reviewer views share one click handler that opens the record's detail
	 * screen.
	 */
	private class ReviewRecordHolder extends BaseRecyclerHolder<ChannelReviewWorksRecord> implements View.OnClickListener {

		private SimpleDraweeView sdvCover;
		private TextView tvName;
		private TextView tvAuthor;
		private TextView tvTime;
		private TextView tvStatus;
		private TextView tvComment;
		private TextView tvReply;

		public ReviewRecordHolder(View itemView, int viewType) {
			super(itemView, viewType);
			sdvCover = (SimpleDraweeView) getView(R.id.sdv_cover);
			sdvCover.setOnClickListener(this);
			tvName = (TextView) getView(R.id.tv_name);
			tvName.setOnClickListener(this);
			tvAuthor = (TextView) getView(R.id.tv_author_name);
			tvAuthor.setOnClickListener(this);
			tvTime = (TextView) getView(R.id.tv_time);
			tvStatus = (TextView) getView(R.id.tv_status);
			tvComment = (TextView) getView(R.id.tv_comment);
			tvReply = (TextView) getView(R.id.tv_reply);

		}

		@Override
		public void setData(ChannelReviewWorksRecord data) {
			super.setData(data);
			if (data != null) {
				// Holders are recycled, so the cover height is set again on every bind rather than
				// only once.
				ViewGroup.LayoutParams lp = sdvCover.getLayoutParams();
				// Type 3 gets a 162 dp tall cover loaded by parseImg with 170 and 247; every other
				// type gets a 70 dp thumbnail from parseThumbImg.
				if (data.getObj_type() == 3) {
					lp.height = DisplayUtils.dp2px(162);
					sdvCover.setLayoutParams(lp);
					sdvCover.setImageURI(TPUtil.parseImg(data.getObj_img(), 170, 247));
				} else {
					lp.height = DisplayUtils.dp2px(70);
					sdvCover.setLayoutParams(lp);
					sdvCover.setImageURI(TPUtil.parseThumbImg(data.getObj_img()));
				}
				tvName.setText(data.getObj_name());
				tvAuthor.setText(ResourcesUtils.getString(R.string.channel_format_reviewer, data.getReview_name()));
				tvTime.setText(data.getObj_time());

				// Status 1 shows the "included" text in color_ffaf23 and status 2 the "refused"
				// text in color_999999; any other value hides the view, so a recycled row never
				// keeps a stale label.
				if (data.getObj_status() == 1) {
					tvStatus.setText(R.string.submit_channel_Included);
					tvStatus.setTextColor(ResourcesUtils.getColor(R.color.color_ffaf23));
					tvStatus.setVisibility(View.VISIBLE);
				} else if (data.getObj_status() == 2) {
					tvStatus.setText(R.string.comic_club_has_refused);
					tvStatus.setTextColor(ResourcesUtils.getColor(R.color.color_999999));
					tvStatus.setVisibility(View.VISIBLE);
				} else {
					tvStatus.setVisibility(View.GONE);
				}
				// The comment is placed into a format string and parsed as HTML; an empty or null
				// comment hides the view.
				if (!TextUtils.isEmpty(data.getComment())) {
					tvComment.setText(Html.fromHtml(ResourcesUtils.getString(R.string.channel_format_comment, data.getComment())));
					tvComment.setVisibility(View.VISIBLE);
				} else {
					tvComment.setVisibility(View.GONE);
				}
				// The author's reply follows the same rule: it is formatted and parsed as HTML, or
				// hidden when empty.
				if (!TextUtils.isEmpty(data.getFeedback())) {
					tvReply.setText(Html.fromHtml(ResourcesUtils.getString(R.string.channel_format_author_reply, data.getFeedback())));
					tvReply.setVisibility(View.VISIBLE);
				} else {
					tvReply.setVisibility(View.GONE);
				}
			}
		}

		@Override
		public void onClick(View view) {
			// Type 1 opens the comic serials screen, type 2 the drama detail and type 3 the movie
			// serials; any other type shows a toast instead of navigating.
			if (getData() != null) {
				switch (getData().getObj_type()) {
					case 1:
						ComicSerialsActivity.read(view.getContext(), getData().getObj_id());
						break;
					case 2:
						DramaSerialsActivity.openDetail(new ContextProxy(view.getContext()), getData().getObj_id());
						break;
					case 3:
						MoviePresenter.readMovieSerials(new ContextProxy(view.getContext()), getData().getObj_id());
						break;
					default:
						ToastUtils.show(R.string.message_update);
						break;
				}
			}
		}
	}

}
