/*
 * Shows a paged refresh/load-more list of UserApplyList rows and lets the user reply to a row
 * through a hidden comment bar pinned to the bottom of the list. onActivityCreated builds the bar,
 * then starts a PagingRequest whose callback fills mDataList; onRefresh and onLoadMore drive that
 * same request. The bar's tag holds the adapter position of the row being answered, and the send
 * button, the draft cache and the input filter all read it. strName holds the "@title " prefix
 * placed in the editor. Opening a reply restores that row's draft, touching the list or pressing
 * back saves it, and a refresh discards all drafts.
 */
package com.evneren.gugu.modules.channel.controllers;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.api.core.PagingRequest;
import com.evneren.gugu.common.api.core.callback.SingleTypeRefreshAndLoadMoreCallback;
import com.evneren.gugu.common.api.core.callback.StatusCallback;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.utils.string.StringUtil;
import com.evneren.gugu.data.model.channel.Channel;
import com.evneren.gugu.module.comic.serials.ComicSerialsActivity;
import com.evneren.gugu.module.movie.MoviePresenter;
import com.evneren.gugu.modules.channel.api.ChannelApi;
import com.evneren.gugu.modules.channel.domain.ChannelWorks;
import com.evneren.gugu.modules.channel.domain.UserApplyList;
import com.evneren.gugu.modules.channel_read.ChannelReadMainActivity;
import com.evneren.gugu.modules.club.fragment.RefreshAndLoadMoreFragment;
import com.evneren.gugu.modules.create.game.CreateUtils;
import com.evneren.gugu.modules.drama.serial.DramaSerialsActivity;
import com.evneren.lib.app.ContextProxy;

import java.util.List;

public class ChannelContributeListFragmentController extends RefreshAndLoadMoreFragment.AbsRefreshAndLoadMoreController<UserApplyList> {
    /**
     * Cap on the characters typed after the prefix; inputIntroFilter adds strName's length to it,
     * so the editor's total limit grows with the prefix.
     */
    private final int EDITTEXT_MAX_LENGTH = 30;
    /**
     * Reply bar; its tag is the adapter position of the selected row, or null when none is
     * selected, and send, save and restore do nothing without an Integer tag.
     */
    private View commentView;
    private EditText etComment;
    /**
     * Unsent reply drafts keyed by list position and stored without the prefix; cleared on refresh
     * because positions then point at new rows.
     */
    private SparseArray<String> cacheComment = new SparseArray<>();
    private String strName = "";

    public ChannelContributeListFragmentController(Fragment fragment) {
        super(fragment);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mViewHandler.getRecyclerView().setBackgroundResource(R.color.color_f2f2f2);
        // The bar must exist before the request callback runs, since refresh success clears its
        // tag.
        addCommentView();
        // 请求接口获取数据
        request = ChannelApi.getUserApplyList(0, new SingleTypeRefreshAndLoadMoreCallback<List<UserApplyList>>() {
            @Override
            protected void onRefreshDataSuccess(List<UserApplyList> userApplyList) {
                // A refresh replaces the whole list, so drafts and the selected row are dropped as
                // well; otherwise cached positions would point at different rows.
                mDataList.clear();
                cacheComment.clear();
                commentView.setTag(null);
                mDataList.addAll(userApplyList);
                mAdapter.notifyDataSetChanged();
                mViewHandler.finishRefreshData();
                mViewHandler.finishLoadMoreData();
                // An empty first page shows the empty state instead of a blank list.
                if (userApplyList.size() == 0) {
                    mViewHandler.emptyData(0, 0);
                }
            }

            @Override
            protected void onLoadMoreDataSuccess(List<UserApplyList> userApplyList) {
                mDataList.addAll(userApplyList);
                mAdapter.notifyDataSetChanged();
                mViewHandler.finishLoadMoreData();
            }

            @Override
            protected void onNoMoreData() {
                mViewHandler.finishLoadMoreData();
                // Stops further load-more calls once the callback reports no more data.
                mViewHandler.setLoadMoreEnable(false);
            }

            @Override
            public void onFail(Exception e, String errMsg) {
                // Base handling runs first, then both loading states are finished and the list
                // shows its failure state.
                super.onFail(e, errMsg);
                mViewHandler.finishRefreshData();
                mViewHandler.finishLoadMoreData();
                mViewHandler.refreshDataFail();
            }
        });
    }

    private void addCommentView() {
        // Inflated without a parent and hidden until a reply button opens it.
        commentView = mViewHandler.getActivity().getLayoutInflater().inflate(R.layout.view_send_comment, null);
        commentView.setVisibility(View.GONE);
        etComment = commentView.findViewById(R.id.edit_comment);
        // Sends only when a row is selected; the typed text minus strName must be non-empty and at
        // least 5 characters, and each failed check shows a message and leaves the bar open.
        commentView.findViewById(R.id.btn_send).setOnClickListener((v) -> {
            if (commentView.getTag() instanceof Integer) {
                // The tag is an adapter position, used directly as an index into mDataList.
                UserApplyList userApplyList = mDataList.get((Integer) commentView.getTag());
                String content = etComment.getText().toString().replace(strName, "");
                if (StringUtil.isEmpty(content)) {
                    CreateUtils.trace(this, mViewHandler.getActivity().getString(R.string.ha_edit_null), mViewHandler.getActivity().getString(R.string.ha_edit_null));
                    return;
                } else if (content.length() < 5) {
                    CreateUtils.trace(this, String.format(mViewHandler.getActivity().getString(R.string.pro_comment_limit), 5)
                            , String.format(mViewHandler.getActivity().getString(R.string.pro_comment_limit), 5));
                    return;
                }
                // On success the row is updated in place instead of being fetched again.
                ChannelApi.getUserApplyFeedback(userApplyList.getLog_id(), content, new StatusCallback(null) {

                    @Override
                    public void onSuccess() {
                        userApplyList.setStatus(1);
                        userApplyList.setFeedback(content);
                        // The index is looked up when the reply returns, so if a refresh replaced
                        // the list in the meantime the row is not found (-1) and nothing is
                        // redrawn.
                        int index = mDataList.indexOf(userApplyList);
                        if (index >= 0) {
                            mAdapter.notifyItemChanged(index);
                        }
                        closeCommentView();
                    }

                    @Override
                    public void onFail(String message) {
                        closeCommentView();
                    }
                });
            }
        });
        // Back while the editor has the key focus hides the bar and keeps the draft, and the key
        // is consumed so it goes no further.
        etComment.setOnKeyListener((v, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                commentView.setVisibility(View.GONE);
                saveEdiTextCacheComment();
                return true;
            }
            return false;
        });
        // The bar is pinned to the bottom only when the list sits in a RelativeLayout; with any
        // other parent it is never added to the screen.
        if (mViewHandler.getRecyclerView().getParent() instanceof RelativeLayout) {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            ((RelativeLayout) mViewHandler.getRecyclerView().getParent()).addView(commentView, layoutParams);
        }

    }

    /**
     * Hides the bar and the soft keyboard but leaves the tag and the text, so a later save still
     * sees the current draft.
     */
    private void closeCommentView() {
        commentView.setVisibility(View.GONE);
        TPUtil.toggleKeyboard(etComment, false);
    }

    @Override
    public void onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        super.onInterceptTouchEvent(rv, e);
        closeCommentView();
        saveEdiTextCacheComment();
    }

    private void saveEdiTextCacheComment() {
        if (commentView.getTag() instanceof Integer) {
            int index = (int) commentView.getTag();
            String content = etComment.getText().toString().replace(strName, "");
            cacheComment.put(index, content);
        }
    }
    /**
     * Returns the draft for the selected position, or an empty string when there is no draft or no
     * row is selected.
     */
    private CharSequence getEdiTextCacheComment() {
        if (commentView.getTag() instanceof Integer) {
            int index = (int) commentView.getTag();
            if(!StringUtil.isEmpty(cacheComment.get(index))) {
                return cacheComment.get(index);
            }
        }
        return "";
    }
    @Override
    public RecyclerView.ItemDecoration getDivider() {
        return new RecyclerView.ItemDecoration() {
            // Each item gets a 5dp gap below it and no other offset.
            int dividerHeight = ScreenUtil.dpToPx(5);

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                outRect.set(0, 0, 0, dividerHeight);
            }
        };
    }

    @Override
    public RefreshAndLoadMoreFragment.AbsRefreshAndLoadMoreItemHolder getItemHolder(View itemView, int viewType) {
        return new ChannelContributeViewHolder(itemView);
    }

    /**
     * Set in onActivityCreated; onRefresh checks it for null, while onLoadMore relies on it
     * already being set.
     */
    protected PagingRequest request;

    @Override
    public void onRefresh() {
        if (request != null) {
            request.refresh();
        }
    }

    @Override
    public void onLoadMore() {
        request.loadMore();
    }

    @Override
    public int getItemLayoutRes(int viewType) {
        return R.layout.item_channel_contribute;
    }

    // 限制输入长度，并保护开头的@频道名不被修改
    private InputFilter inputIntroFilter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // Runs before each edit is applied, with source replacing dest from dstart to dend;
            // the length check comes first, then edits that start inside the prefix.
            try {
                // Counts the current text, less the replaced range, plus the insertion against 30
                // plus the prefix length. For example, with "@Abc " (5 chars) the text may reach 35
                // characters.
                if (dest.toString().length() - (dend - dstart) + source.toString().length() > EDITTEXT_MAX_LENGTH + strName.length()) {
                    String errorTip = mViewHandler.getActivity().getResources().getString(R.string.create_comic_font_limit_warning);
                    CreateUtils.trace(this, String.format(errorTip, EDITTEXT_MAX_LENGTH), String.format(errorTip, EDITTEXT_MAX_LENGTH));
                    return "";
                }
                // An edit starting inside strName: a deletion saves the draft as it was before
                // this edit, closes the bar and turns the deleted range into one space, while any
                // insertion there is dropped. Example: with "@Abc ", backspacing the trailing
                // space puts a space back, so the text is unchanged.
                if(dstart < strName.length()) {
                    if(source.length() == 0) {
                        saveEdiTextCacheComment();
                        closeCommentView();
                        source = " ";
                    }else {
                        return "";
                    }
                }
            } catch (Exception e) {
                // Any exception rejects the edit instead of letting it through.
                e.printStackTrace();
                return "";
            }
            return source;
        }
    };

    /**
     * Binds one UserApplyList row and handles clicks on the row, the channel image, the channel
     * name and the reply button; mData is the row last bound.
     */
    private class ChannelContributeViewHolder extends RefreshAndLoadMoreFragment.AbsRefreshAndLoadMoreItemHolder<UserApplyList> implements View.OnClickListener {
        private SimpleDraweeView sdvComicImg;
        private SimpleDraweeView sdvChannelImg;
        private TextView tvComicName;
        private TextView tvChannelName;
        private TextView tvBtnReply;
        private TextView tvReplyContent;
        private TextView tvBtnAgree;
        private ImageView ivDialog;
        private ImageView ivMark;

        public ChannelContributeViewHolder(View itemView) {
            super(itemView);
            sdvComicImg = (SimpleDraweeView) itemView.findViewById(R.id.svd_comic_img);
            sdvChannelImg = (SimpleDraweeView) itemView.findViewById(R.id.svd_channel_img);
            tvComicName = (TextView) itemView.findViewById(R.id.tv_comic_name);
            tvChannelName = (TextView) itemView.findViewById(R.id.tv_channel_name);
            tvBtnReply = (TextView) itemView.findViewById(R.id.tv_reply);
            tvReplyContent = (TextView) itemView.findViewById(R.id.tv_reply_conent);
            tvBtnAgree = (TextView) itemView.findViewById(R.id.tv_btn_agree);
            ivDialog = (ImageView) itemView.findViewById(R.id.iv_dialog);
            ivMark = (ImageView) itemView.findViewById(R.id.iv_mark);
            itemView.setOnClickListener(this);
            sdvChannelImg.setOnClickListener(this);
            tvChannelName.setOnClickListener(this);
            tvBtnReply.setOnClickListener(this);
        }

        /**
         * Shared by setData for the status line and by the reply click for the prefix; each clears
         * it before use.
         */
        private SpannableStringBuilder builder = new SpannableStringBuilder();

        @Override
        public void setData(UserApplyList model) {
            mData = model;
            ChannelWorks channelWorks = model.getInfo();
            if (channelWorks != null) {
                String strStatus = "";
                int color = R.color.color_999999;
                int length = 0;
                builder.clear();
                String comment = model.getComment();
                // Object status 1, 0 and any other value pick different label strings and colors;
                // the label goes in front of the comment and is colored up to and including its
                // first '】'. Example: at index 4 the span covers 0 to 5; with no such character
                // indexOf gives -1 and the span is empty.
                if (model.getObj_status() == 1) {
                    strStatus = mViewHandler.getActivity().getString(R.string.activity_channel_contribute_item_status_passed_check) + comment;
                    length = strStatus.indexOf("】");
                    color = R.color.color_ffaf23;
                } else if (model.getObj_status() == 0) {
                    strStatus = mViewHandler.getActivity().getString(R.string.activity_channel_contribute_item_status_check_pending) + comment;
                    length = strStatus.indexOf("】");
                    color = R.color.color_fc6a70;

                } else {
                    strStatus = mViewHandler.getActivity().getString(R.string.activity_channel_contribute_item_status_no_passed_check) + comment;
                    length = strStatus.indexOf("】");
                    color = R.color.color_999999;
                }
                builder.append(strStatus);
                builder.setSpan(new ForegroundColorSpan(mViewHandler.getActivity().getResources().getColor(color)),
                        0, length + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                tvComicName.setText(builder);
            }
            Channel channel = model.getChannel_info();
            if (channel != null) {
                sdvChannelImg.setImageURI(TPUtil.parseImg(channel.title_image, 26, 26));
                tvChannelName.setText(channel.title);
                // The agree button is always hidden for rows with channel info.
                tvBtnAgree.setVisibility(View.GONE);
                // Status 0 offers a clickable reply button; status 1 shows the saved feedback and
                // disables the button. Other values leave these views as last bound.
                switch (model.getStatus()) {
                    case 0:
                        tvBtnReply.setClickable(true);
                        tvBtnReply.setText(mViewHandler.getActivity().getString(R.string.offer_reply));
                        tvBtnReply.setBackgroundResource(R.drawable.bg_fc6970_corner_3_border_0);
                        tvBtnReply.setTextColor(mViewHandler.getActivity().getResources().getColor(R.color.color_ffffff));
                        ivDialog.setVisibility(View.GONE);
                        tvReplyContent.setVisibility(View.GONE);
                        break;
                    case 1:
                        tvBtnReply.setClickable(false);
                        tvBtnReply.setText(mViewHandler.getActivity().getString(R.string.activity_channel_contribute_item_status_replyed));
                        tvBtnReply.setBackgroundResource(R.drawable.shape_round_corner_3dp_eeeeee);
                        tvBtnReply.setTextColor(mViewHandler.getActivity().getResources().getColor(R.color.color_999999));
                        ivDialog.setVisibility(View.VISIBLE);
                        tvReplyContent.setVisibility(View.VISIBLE);
                        tvReplyContent.setText(model.getFeedback());
                        break;
                }
            }
            // Rows without work info hide the type mark and skip the cover image, so the cover
            // keeps whatever this holder last loaded.
            if (channelWorks == null) {
                ivMark.setVisibility(View.GONE);
                return;
            }
            // Types 1 and 2 and the default use a 71dp cover requested at 112x71, while type 3
            // uses a 162dp cover at 112x162; the height is set on every bind because holders are
            // reused across types.
            switch (model.getInfo().getObj_type()) {
                case 1:
                    ivMark.setImageResource(R.drawable.biaoqian_manhua);
                    ivMark.setVisibility(View.VISIBLE);
                    sdvComicImg.getHierarchy().setFailureImage(R.drawable.img5);
                    sdvComicImg.getHierarchy().setPlaceholderImage(R.drawable.img5);
                    sdvComicImg.getLayoutParams().height = ScreenUtil.dpToPx(71);
                    sdvComicImg.setImageURI(TPUtil.parseImg(channelWorks.getObj_img(), 112, 71));
                    break;
                case 2:
                    ivMark.setImageResource(R.drawable.manqian_duihuaju);
                    ivMark.setVisibility(View.VISIBLE);
                    sdvComicImg.getHierarchy().setFailureImage(R.drawable.mrt);
                    sdvComicImg.getHierarchy().setPlaceholderImage(R.drawable.mrt);
                    sdvComicImg.getLayoutParams().height = ScreenUtil.dpToPx(71);
                    sdvComicImg.setImageURI(TPUtil.parseImg(channelWorks.getObj_img(), 112, 71));
                    break;
                case 3:
                    ivMark.setImageResource(R.drawable.biaoqian_manju);
                    ivMark.setVisibility(View.VISIBLE);
                    sdvComicImg.getHierarchy().setFailureImage(R.drawable.pic_morentu);
                    sdvComicImg.getHierarchy().setPlaceholderImage(R.drawable.pic_morentu);
                    sdvComicImg.getLayoutParams().height = ScreenUtil.dpToPx(162);
                    sdvComicImg.setImageURI(TPUtil.parseImg(channelWorks.getObj_img(), 112, 162));
                    break;
                default:
                    ivMark.setVisibility(View.GONE);
                    sdvComicImg.getHierarchy().setFailureImage(R.drawable.img5);
                    sdvComicImg.getHierarchy().setPlaceholderImage(R.drawable.img5);
                    sdvComicImg.getLayoutParams().height = ScreenUtil.dpToPx(71);
                    sdvComicImg.setImageURI(TPUtil.parseImg(channelWorks.getObj_img(), 112, 71));
                    break;
            }
        }

        @Override
        public void onClick(View view) {
            ChannelWorks channelWorks = mData.getInfo();
            Channel channel = mData.getChannel_info();
            switch (view.getId()) {
                // The channel image and name both open the channel, if the row has one.
                case R.id.svd_channel_img:
                case R.id.tv_channel_name:
                    if (channel != null) {
                        ChannelReadMainActivity.open(new ContextProxy(mViewHandler.getActivity()), channel.channel_id);
                    }
                    break;
                case R.id.tv_reply:
                    // Shows the bar and marks this row as selected by its adapter position.
                    commentView.setVisibility(View.VISIBLE);
                    commentView.setTag(getAdapterPosition());
                    // Filters are cleared first because setText passes through them, and the old
                    // filter, with the previous strName, could reject or change the new text.
                    etComment.setFilters(new InputFilter[0]);
                    // Without a title the draft is restored with no prefix and no filter, so the
                    // 30-character cap does not apply.
                    if(channel == null || StringUtil.isEmpty(channel.title)) {
                        etComment.setText(getEdiTextCacheComment());
                        etComment.setSelection(getEdiTextCacheComment().length());
                    }else {
                        // Builds the colored "@title " prefix, records it as strName, then appends
                        // the draft. Example: title "Abc" gives a 5-character prefix, so the
                        // filter allows 35 characters in total.
                        builder.clear();
                        builder.append("@" + channel.title + " ");
                        builder.setSpan(new ForegroundColorSpan(mViewHandler.getActivity().getResources().getColor(R.color.color_507daf)), 0, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        strName = builder.toString();
                        builder.append(getEdiTextCacheComment());
                        etComment.setText(builder);
                        etComment.setSelection(builder.length());
                        // Installed only after setText so the prefix itself is never filtered.
                        etComment.setFilters(new InputFilter[]{inputIntroFilter});
                    }
                    // Focus and the keyboard are forced so typing can start at once.
                    etComment.setFocusable(true);
                    etComment.setFocusableInTouchMode(true);
                    etComment.requestFocus();
                    TPUtil.toggleKeyboard(etComment, true);
                    break;
                default:
                    // Type 1 opens a comic, 2 a drama and 3 a movie. Other types, and a row
                    // without work info, do nothing.
                    if (channelWorks == null) {
                        break;
                    }
                    if (channelWorks.getObj_type() == 1) {
                        ComicSerialsActivity.read(mViewHandler.getActivity(), channelWorks.getObj_id());
                    } else if (channelWorks.getObj_type() == 2) {
                        DramaSerialsActivity.openDetail(new ContextProxy(mViewHandler.getActivity()), channelWorks.getObj_id());
                    } else if (channelWorks.getObj_type() == 3) {
                        MoviePresenter.readMovieSerials(new ContextProxy(mViewHandler.getActivity()), channelWorks.getObj_id());
                    }
                    break;
            }

        }
    }
}
