/*
 * Shows one comment with its replies and lets the user reply to it or like it. onRequest asks the
 * model for the comment details. The resulting TribeMainEvent, delivered over EventBus to
 * onResult, places the main comment at index 0 of mList and a converted ProCommentItem for each
 * reply after it, and TribeCommentDetailAdapter draws them. Two other event types open the reply
 * bar or record a like. The reply bar stores the target comment as the edit field's tag, and the
 * send button reads that tag back.
 */
package com.evneren.gugu.modules.tribe.activity;

import android.content.Context;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.InputFilter;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.evneren.gugu.R;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.interfaces.OnLoadingAgainListener;
import com.evneren.lib.core.common.HtmlStringBuilder;
import com.evneren.gugu.common.widget.titlebar.BackTitleBarView;
import com.evneren.gugu.databinding.ActivityTribeCommentDetailBinding;
import com.evneren.gugu.modules.comment.api.CommentV2Api;
import com.evneren.gugu.modules.conference.interfaces.IBlogCommentCallback;
import com.evneren.gugu.modules.create.game.CreateUtils;
import com.evneren.gugu.modules.tribe.IMMListenerRelativeLayout;
import com.evneren.gugu.modules.tribe.TribeMainModel;
import com.evneren.gugu.modules.tribe.adapter.TribeCommentDetailAdapter;
import com.evneren.gugu.modules.tribe.domain.ComicProComment;
import com.evneren.gugu.modules.tribe.domain.ProCommentDetail;
import com.evneren.gugu.modules.tribe.domain.ProCommentItem;
import com.evneren.gugu.modules.tribe.domain.UserProComment;
import com.evneren.gugu.modules.tribe.event.TribeMainEvent;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class TribeCommentDetailActivity extends BaseActivity {
	/**
	 * Intent extra key shared by open and onCreate to carry the comment id.
	 */
	public static String COMMENT_ID = "user_id";
	private String comic_comment_id;
	private ActivityTribeCommentDetailBinding mBinding;
	private ArrayList mList;
	private TribeMainModel mModel;

	public static void open(Context context, String comic_comment_id) {
		Intent intent = new Intent(context,TribeCommentDetailActivity.class);
		intent.putExtra(COMMENT_ID,comic_comment_id);
		// If this activity is already in the task, the activities above it are cleared when it is
		// opened again.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(intent);
	}

	@Override
	protected void onStart() {
		super.onStart();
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
		mList = new ArrayList();
		mModel = new TribeMainModel(this);
		comic_comment_id = getIntent().getStringExtra(COMMENT_ID);
		mBinding = DataBindingUtil.setContentView(this,R.layout.activity_tribe_comment_detail);
		// Hides the reply bar whenever the soft keyboard is hidden; showing the keyboard does
		// nothing here.
		mBinding.layout.setListener(new IMMListenerRelativeLayout.InputWindowListener() {
			@Override
			public void show() {
			}

			@Override
			public void hidden() {
				mBinding.commentBar.setVisibility(View.GONE);
			}
		});
		mBinding.titleBar.setTitle(R.string.tribe_comment_detail_title);
		mBinding.titleBar.setOnBackClickListener(new BackTitleBarView.OnBackClickListener() {
			@Override
			public void onClick(View v) {

				TribeCommentDetailActivity.this.onBackPressed();
			}
		});
		mBinding.recyclerView.setLayoutManager(new LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false));
		mBinding.recyclerView.setHasFixedSize(true);
		mBinding.recyclerView.setAdapter(new TribeCommentDetailAdapter(mList));
		// The reply bar stays hidden until a "show_detail_comment_reply" event opens it.
		mBinding.commentBar.setVisibility(View.GONE);
		mBinding.btnSend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View view) {
				mBinding.commentBar.setVisibility(View.GONE);
				toggleKeyboard(mBinding.editComment,false);
				// Precondition: the tag must already hold a ProCommentDetail set by the reply
				// event, because its comic id and comment id are read without a null check.
				ProCommentDetail proCommentDetail = (ProCommentDetail) mBinding.editComment.getTag();
				CommentV2Api.getCommentApi(TribeCommentDetailActivity.this).sendComment(proCommentDetail.getComic().getComic_id(), mBinding.editComment.getText().toString(), String.valueOf(proCommentDetail.getComic_comment().getComic_comment_id()), new IBlogCommentCallback() {
					@Override
					public void onCommentSuccess(ApiResult result) {
						CreateUtils.trace(this, "Reply", "回复成功");
						mBinding.editComment.setText("");
					}

					@Override
					public void onReplySuccess(ApiResult result) {
						CreateUtils.trace(this, "Reply", "回复成功");
						mBinding.editComment.setText("");
					}

					// On failure the bar is shown again and the typed text is kept, so the user
					// can resend. Both success callbacks clear the text instead.
					@Override
					public void onFail(Exception e, String msg) {
						mBinding.commentBar.setVisibility(View.VISIBLE);
						Toast.makeText(TribeCommentDetailActivity.this, msg, Toast.LENGTH_SHORT).show();
					}
				});
			}
		});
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
		mModel.getCommentInfo(comic_comment_id);
	}
	@Subscribe
	public void onResult(TribeMainEvent event) {
		if(event.type.equals(TribeMainModel.GET_COMMENT_INFO)){
			if(event.actionResult){
				ProCommentDetail detail = (ProCommentDetail) event.data;
				// The main comment goes at index 0 and reply i goes at index i + 1. Because
				// onSetList overwrites existing slots, a retry refreshes rows in place instead of
				// appending copies.
				onSetList(0, detail);
				// Each ComicProComment is copied field by field into a ProCommentItem: comic,
				// score, create_time, day, level, like_num, message and comic_comment_id. Other
				// fields are not carried over.
				for (int i=0;i<detail.getList().size();i++){
					ProCommentItem proCommentItem = new ProCommentItem();
					ComicProComment m = detail.getList().get(i);
					proCommentItem.setComic(m.getComic());
					proCommentItem.setScore(m.getScore());
					proCommentItem.setCreate_time(m.getCreate_time());
					proCommentItem.setDay(m.getDay());
					proCommentItem.setLevel(m.getLevel());
					proCommentItem.setLike_num(m.getLike_num());
					proCommentItem.setMessage(m.getMessage());
					proCommentItem.setComic_comment_id(m.getComic_comment_id());
					onSetList((i + 1), proCommentItem);
				}
				mBinding.recyclerView.getAdapter().notifyDataSetChanged();
				mBinding.loadingLayout.setVisibility(View.GONE);
			}else {
				mBinding.loadingLayout.setVisibility(View.VISIBLE);
				mBinding.loadingLayout.setComicLoading(1,0,0);
			}
		}
		// Opens the reply bar for the comment in the event. The edit field's tag records which
		// comment a later send replies to.
		if(event.type.equals("show_detail_comment_reply")){
			mBinding.commentBar.setVisibility(View.VISIBLE);
			ProCommentDetail reply_detail = (ProCommentDetail) event.data;
			mBinding.commentBar.setVisibility(View.VISIBLE);
			mBinding.editComment.setTag(reply_detail);
			// An empty filter array removes any input filters set on the field before.
			mBinding.editComment.setFilters(new InputFilter[0]);
			HtmlStringBuilder builder = new HtmlStringBuilder(getResources());
			// The hint is "@nickname" followed by a space, coloured with the given hex value, so
			// the user sees whose comment the reply goes to.
			builder.appendColorStr("#" + "507daf", "@" + reply_detail.getComic_comment().getUser().getNickname())
					.appendSpace();
			mBinding.editComment.setHint(builder.build());
			mBinding.editComment.setFocusable(true);
			mBinding.editComment.setFocusableInTouchMode(true);
			mBinding.editComment.requestFocus();
			toggleKeyboard(mBinding.editComment, true);
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(mBinding.editComment, 0);
			// The builder is cleared only after build() has supplied the hint.
			builder.clear();
		}
		// Updates the like locally before calling the server. Example: like_num 5 becomes 6,
		// has_like is set to 1, and row 0 is redrawn.
		if(event.type.equals("show_detail_comment_like")){
			ProCommentDetail detail = (ProCommentDetail) event.data;
			int likeNum = detail.getComic_comment().getLike_num() + 1;
			UserProComment comment = detail.getComic_comment();
			comment.setLike_num(likeNum);
			comment.setHas_like(1);
			mBinding.recyclerView.getAdapter().notifyItemChanged(0);
			// No callback is passed, so the server's answer is not handled and the local count is
			// not rolled back.
			CommentV2Api.getCommentApi(TribeCommentDetailActivity.this).likeTribeComment(detail.getComic_comment().getComic_comment_id(), null);
		}
	}


	/**
	 * Replaces the element at position when it exists, otherwise appends. Example: with size 3,
	 * position 1 is replaced, while position 3 or any larger position is added at the end. Indices
	 * stay aligned only if positions are written in order, as onResult does.
	 */
	private void onSetList(int position,Object data) {
		if(mList.size() >= position + 1){
			mList.set(position,data);
		}else{
			mList.add(data);
		}
	}
}
