/*
 * Shows one user's profile header followed by the comments that user posted, in a single vertical
 * list. Loading is a two-step chain: onRequest asks the model for the user's info, and only when
 * that event succeeds is the comment list requested. Results come back as TribeMainEvent posts on
 * EventBus and land in onResult, which fills the shared mList. The inner adapter reads mList
 * directly and picks a row type from each element's position and whether it is null.
 */
package com.evneren.gugu.modules.tribe.activity;

import android.content.Context;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.interfaces.OnLoadingAgainListener;
import com.evneren.gugu.common.widget.titlebar.BackTitleBarView;
import com.evneren.gugu.databinding.ActivityTribeAnotherCommentBinding;
import com.evneren.gugu.modules.tribe.TribeMainModel;
import com.evneren.gugu.modules.tribe.domain.ProCommentItem;
import com.evneren.gugu.modules.tribe.event.TribeMainEvent;
import com.evneren.gugu.modules.tribe.item.TribeAnotherCommentListTop;
import com.evneren.gugu.modules.tribe.item.TribeMainCommentItem;
import com.evneren.gugu.modules.tribe.item.TribeMainListNullItem;
import com.evneren.gugu.modules.tribe.val.TribeCommentListVal;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class TribeAnotherCommentListActivity extends BaseActivity {
	/**
	 * Intent extra key: open writes the user id under it and onCreate reads it back.
	 */
	public static String USER_ID = "user_id";
	private String user_id;
	/**
	 * Paging state. page_size is sent with each comment request, last_id holds the id of the last
	 * comment received (empty for the first request), and page starts at 1 and is raised only when
	 * a result has items.
	 */
	private int page_size;
	private int page;
	private String last_id;
	/**
	 * Rows the adapter shows: index 0 holds the user info from GET_EXPERT_INFO, later indices hold
	 * comment items, and a null element stands for the empty-list row.
	 */
	private ArrayList mList;
	private TribeMainModel mModel;
	private ActivityTribeAnotherCommentBinding mBinding;
	public static void open(Context context, String user_id) {
		Intent intent = new Intent(context,TribeAnotherCommentListActivity.class);
		intent.putExtra(USER_ID,user_id);
		context.startActivity(intent);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Subscribed only between onStart and onStop, so results posted while the activity is
		// stopped are not delivered to onResult.
		EventBus.getDefault().register(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		EventBus.getDefault().unregister(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		user_id = getIntent().getStringExtra(USER_ID);
		page_size = 30;
		page = 1;
		last_id = "";
		mModel = new TribeMainModel(this);
		mList = new ArrayList();
		mBinding = DataBindingUtil.setContentView(this,R.layout.activity_tribe_another_comment);
		mBinding.titleBar.setTitle(R.string.tribe_another_comment_title);
		mBinding.titleBar.setOnBackClickListener(new BackTitleBarView.OnBackClickListener() {
			@Override
			public void onClick(View v) {

				TribeAnotherCommentListActivity.this.onBackPressed();
			}
		});
		mBinding.recyclerView.setLayoutManager(new LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false));
		mBinding.recyclerView.setHasFixedSize(true);
		mBinding.recyclerView.setAdapter(new TribeAnotherCommentListAdapter());
		// The loading layout covers the list until the comment list arrives. Its retry listener
		// reruns onRequest, which restarts the whole two-step chain from the user info.
		mBinding.loadingLayout.setVisibility(View.VISIBLE);
		mBinding.loadingLayout.setBgViewColor(R.color.color_ffffff);
		mBinding.loadingLayout.setComicLoading(0,0,0);
		mBinding.loadingLayout.setOnLoadingAgainClickListener(new OnLoadingAgainListener() {
			@Override
			public void onLoadingAgain(View view) {
				mBinding.loadingLayout.setVisibility(View.VISIBLE);
				mBinding.loadingLayout.setComicLoading(0,0,0);
				onRequest();
			}
		});
		onRequest();
	}
	private void onRequest() {
		mModel.getExpertInfo(user_id);
	}
	@Subscribe
	public void onResult(TribeMainEvent event) {
		if(event.type.equals(TribeMainModel.GET_EXPERT_INFO)){
			if(event.actionResult){
				// Clearing first means a retry does not leave a second header row. The comment
				// request is chained only after this success, so comments always follow the header
				// at index 1 onward.
				mList.clear();
				mList.add(0, event.data);
				mModel.getUserCommentList(user_id, page_size, last_id);
			}else {
				mBinding.loadingLayout.setVisibility(View.VISIBLE);
				mBinding.loadingLayout.setComicLoading(1,0,0);
			}
		}
		if(event.type.equals(TribeMainModel.GET_USER_COMMENT_LIST)){
			if(event.actionResult){
				TribeCommentListVal val = (TribeCommentListVal) event.data;
				// Example: with no comments on the first page, mList becomes [info, null] and the
				// adapter shows the header and the empty row. With three comments it becomes
				// [info, c1, c2, c3].
				if(val.list.size() > 0){
					mList.addAll(val.list);
				}else{
					if (page == 1) {
						// a null entry is shown as the empty-list row
						mList.add(null);
					}
				}
				// Advances the paging key before the list is redrawn; an empty result leaves
				// last_id and page unchanged.
				onSetNextKey(val.list);
				mBinding.recyclerView.getAdapter().notifyDataSetChanged();
				mBinding.recyclerView.getAdapter().notifyDataSetChanged();
				mBinding.loadingLayout.setVisibility(View.GONE);
			}else {
				mBinding.loadingLayout.setVisibility(View.VISIBLE);
				mBinding.loadingLayout.setComicLoading(1,0,0);
			}
		}
		// Only the header row is redrawn for this event type; the comment rows are left as they
		// are.
		if(event.type.equals("detail_apply_tutor")){
			mBinding.recyclerView.getAdapter().notifyItemChanged(0);
		}
	}
	/**
	 * Takes the id of the last item as the key for the next page and counts the page. Example: 30
	 * items whose last id is "X" give last_id = "X" and page 1 becomes 2.
	 */
	private void onSetNextKey(List<ProCommentItem> list) {
		if(list.size() > 0){
			ProCommentItem item = list.get(list.size() - 1);
			last_id = item.getComic_comment_id();
			page++;
		}

	}
	/**
	 * Non-static inner class, so it reads the activity's mList field on every call rather than a
	 * copy.
	 */
	private class TribeAnotherCommentListAdapter extends RecyclerView.Adapter{
		private static final int TOP_ITEM = 1;
		private static final int ITEM = 2;
		private static final int COMMENT_NULL = 3;

		@Override
		public int getItemViewType(int position) {
			// The null check runs before the position check, so a null element becomes the empty
			// row wherever it sits. Any other element at index 0 is the header.
			if(mList.get(position) == null){
				return COMMENT_NULL;
			}
			if(position == 0){
				return TOP_ITEM;
			}else {
				return ITEM;
			}
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			if(viewType == COMMENT_NULL){
				return new TribeCommentDetailNullHolder(new TribeMainListNullItem(parent.getContext()));
			}else if(viewType == TOP_ITEM){
				return new TribeAnotherCommentTopItemHolder(new TribeAnotherCommentListTop(parent.getContext()));
			}else{
				return new TribeAnotherCommentItemHolder(new TribeMainCommentItem(parent.getContext()));

			}

		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			// getItemViewType is called again here to pick the cast. It has to map positions the
			// same way onCreateViewHolder created the holders, or the cast fails.
			if(getItemViewType(position) == COMMENT_NULL){
				((TribeCommentDetailNullHolder) holder).bind();
			}else{
				if (position == 0) {
					((TribeAnotherCommentTopItemHolder) holder).bind(mList.get(position));
				}else {
					((TribeAnotherCommentItemHolder) holder).bind(mList.get(position));
				}

			}
		}

		@Override
		public int getItemCount() {
			// Returns 0 when mList is null, so the adapter can be asked for its count before any
			// data exists.
			return mList != null ? mList.size() : 0;
		}
		private class TribeAnotherCommentTopItemHolder extends RecyclerView.ViewHolder{
			private TribeAnotherCommentListTop mItem;
			TribeAnotherCommentTopItemHolder(View itemView) {
				super(itemView);
				mItem = (TribeAnotherCommentListTop) itemView;
			}
			public void bind(Object data){
				mItem.setData(data);
			}
		}
		private class TribeAnotherCommentItemHolder extends RecyclerView.ViewHolder{
			private TribeMainCommentItem mItem;
			TribeAnotherCommentItemHolder(View itemView) {
				super(itemView);
				mItem = (TribeMainCommentItem) itemView;
			}

			public void bind(Object data) {
				mItem.setData(data, true);
			}
		}
		private class TribeCommentDetailNullHolder extends RecyclerView.ViewHolder{
			private TribeMainListNullItem mItem;
			TribeCommentDetailNullHolder(View itemView) {
				super(itemView);
				mItem = (TribeMainListNullItem)itemView;
			}
			private void bind() {
				mItem.setData(Integer.valueOf(4));
			}
		}
	}

}
