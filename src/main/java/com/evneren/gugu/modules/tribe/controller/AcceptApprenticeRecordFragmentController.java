/*
 * Runs the paged list of apprentice records and lets the user accept or reject pending
 * applications. onActivityCreated builds a cursor-paged request whose callback fills the shared
 * mDataList and adapter; onRefresh and onLoadMore drive that request, so they depend on
 * onActivityCreated having run first. Each row holder maps a record's trainee and its type/status
 * pair to visible text and buttons. Accepting or rejecting calls TribeApi, writes the returned
 * status back into the same record object, redraws its row, and posts a sticky TribeMainEvent of
 * type update_main, as a successful refresh also does.
 */
package com.evneren.gugu.modules.tribe.controller;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.evneren.gugu.R;
import com.evneren.gugu.common.api.core.FlowPageRequest;
import com.evneren.gugu.common.api.core.callback.SingleTypeCallback;
import com.evneren.gugu.common.api.core.callback.SingleTypeRefreshAndLoadMoreCallback;
import com.evneren.gugu.common.api.core.interfaces.IFlowPageLastID;
import com.evneren.gugu.common.api.core.interfaces.ISingleTypeRefreshAndLoadMoreDataRefRule;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.modules.another.AnotherNewActivity;
import com.evneren.gugu.modules.club.fragment.RefreshAndLoadMoreFragment;
import com.evneren.gugu.modules.create.game.CreateUtils;
import com.evneren.gugu.modules.tribe.api.TribeApi;
import com.evneren.gugu.modules.tribe.domain.AcceptApprenticeRecord;
import com.evneren.gugu.modules.tribe.domain.ComicUser;
import com.evneren.gugu.modules.tribe.domain.MsgStatus;
import com.evneren.gugu.modules.tribe.event.TribeMainEvent;
import com.evneren.gugu.modules.user.view.UserAvatar;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class AcceptApprenticeRecordFragmentController extends RefreshAndLoadMoreFragment.AbsRefreshAndLoadMoreController<AcceptApprenticeRecord> {

    /**
     * Null until onActivityCreated; built once there and reused for every refresh and load-more.
     */
    private FlowPageRequest mFlowPageRequest;

    public AcceptApprenticeRecordFragmentController(Fragment fragment) {
        super(fragment);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Paging is cursor-based with a page size of 30, and the cursor is the join_id of the last
        // loaded record.
        mFlowPageRequest = new FlowPageRequest(
                mViewHandler.getActivity(), "?m=Api&c=Tribe&a=get_tutor_join_list", new IFlowPageLastID() {
            @Override
            public String getLastID() {
                // Null when nothing is loaded yet, as on a first refresh; after 30 rows the cursor
                // is row 30's join_id, so the next page continues after it.
                return mDataList != null && mDataList.size() > 0 ? mDataList.get(mDataList.size() - 1).getJoin_id() : null;
            }
        }).setMethod(0).setPageSize(30);

        // One callback serves both refresh and load-more results; the rule set on it below parses
        // each response and judges when paging ends.
        SingleTypeRefreshAndLoadMoreCallback<List<AcceptApprenticeRecord>> callback = new SingleTypeRefreshAndLoadMoreCallback<List<AcceptApprenticeRecord>>() {
            @Override
            protected void onRefreshDataSuccess(List<AcceptApprenticeRecord> list) {
                // A refresh replaces the whole list instead of appending, so rows from earlier
                // pages are dropped.
                mDataList.clear();
                if (list != null) {
                    mDataList.addAll(list);
                }
                mAdapter.notifyDataSetChanged();
                mViewHandler.finishRefreshData();
                // A null or empty result leaves the list blank and shows the no-records message in
                // its place.
                if(list == null || list.size() == 0){
                    mViewHandler.emptyData(0, R.string.accept_apprentice_record_null);
                }
                // Posted sticky, so a TribeMainEvent subscriber that registers later still
                // receives the latest update_main event.
                TribeMainEvent event = new TribeMainEvent();
                event.type = "update_main";
                EventBus.getDefault().postSticky(event);
            }

            @Override
            protected void onLoadMoreDataSuccess(List<AcceptApprenticeRecord> list) {
                mDataList.addAll(list);
                mAdapter.notifyDataSetChanged();
                mViewHandler.finishLoadMoreData();
                // A short page ends paging: 12 new rows against a page size of 30 turns load-more
                // off, while exactly 30 keeps it on until a later page comes back short.
                if(list.size() < mFlowPageRequest.getPageSize()){
                    CreateUtils.trace(AcceptApprenticeRecordFragmentController.this,"onLoadMoreSuccess" + mViewHandler.getActivity().getResources().getString(R.string.create_res_no_more));
                    mViewHandler.setLoadMoreEnable(false);
                }
            }
            @Override
            protected void onNoMoreData() {
                mViewHandler.setLoadMoreEnable(false);
            }

            @Override
            public void onFail(Exception e, String msg) {
                // Keeps the base class's failure handling, then tells the view the refresh failed.
                super.onFail(e, msg);
                mViewHandler.refreshDataFail();
            }

        };
        callback.setRule(new ISingleTypeRefreshAndLoadMoreDataRefRule<List<AcceptApprenticeRecord>>() {
            @Override
            public List<AcceptApprenticeRecord> parseToTargetData(ApiResult apiResult) {
                // Reads the records from the "list" field of a successful result; the anonymous
                // TypeToken subclass keeps the generic List type for Gson.
                return apiResult.getSuccessList(new TypeToken<List<AcceptApprenticeRecord>>(){}.getType(), "list");
            }

            @Override
            public boolean isNoMoreData(@Nullable List<AcceptApprenticeRecord> newData) {
                // Same short-page test as in onLoadMoreDataSuccess: null or fewer rows than the
                // page size counts as the end, e.g. 29 of 30.
                return newData == null || newData.size() < mFlowPageRequest.getPageSize();
            }
        });
        // The request reports every response through this callback, so refresh and load-more share
        // the same list handling.
        mFlowPageRequest.setListener(callback);
    }

    @Override
    public int getItemLayoutRes(int viewType) {
        return R.layout.item_apply_tutor_record;
    }

    @Override
    public RefreshAndLoadMoreFragment.AbsRefreshAndLoadMoreItemHolder getItemHolder(View contentView, int viewType) {
        return new ViewHolder(contentView);
    }

    @Override
    public void onRefresh() {
        // The empty view shows its loading state before the request starts.
        mViewHandler.setEmptyViewLoading(0, 0);
        mFlowPageRequest.refresh();
    }

    @Override
    public void onLoadMore() {
        // The next page starts after the cursor that getLastID reads from the current last row.
        mFlowPageRequest.loadMore();
    }

    /**
     * Binds one record row and handles its avatar, accept and refuse clicks; mData holds the
     * record last bound.
     */
    private class ViewHolder extends RefreshAndLoadMoreFragment.AbsRefreshAndLoadMoreItemHolder<AcceptApprenticeRecord> implements View.OnClickListener {

        private UserAvatar mImg;
        private TextView mTextViewName;
        private TextView mTextViewValue;
        private TextView mTextViewMsg;
        private TextView mTextViewTime;
        private TextView mTextViewMsgStatus;

        private TextView mTextViewBtnAccept;
        private TextView mTextViewBtnRefuse;

        public ViewHolder(View itemView) {
            super(itemView);
            mImg = (UserAvatar) itemView.findViewById(R.id.user_avatar);
            mTextViewName = (TextView) itemView.findViewById(R.id.tv_name);
            mTextViewValue = (TextView) itemView.findViewById(R.id.tv_prestige_value);
            mTextViewMsg = (TextView) itemView.findViewById(R.id.tv_msg);
            mTextViewTime = (TextView) itemView.findViewById(R.id.tv_time);
            mTextViewMsgStatus = (TextView) itemView.findViewById(R.id.tv_msg_status);
            mTextViewBtnAccept = (TextView) itemView.findViewById(R.id.tv_accept);
            mTextViewBtnRefuse = (TextView) itemView.findViewById(R.id.tv_refuse);
            // The prestige field of the row layout is hidden for every row in this list.
            mTextViewValue.setVisibility(View.GONE);
            mImg.setOnClickListener(this);
            mTextViewBtnAccept.setOnClickListener(this);
            mTextViewBtnRefuse.setOnClickListener(this);
        }

        @Override
        public void setData(AcceptApprenticeRecord data) {
            mData = data;

            // With no trainee info, the avatar and name are not touched. An empty avatar URL
            // clears the avatar to its placeholder, so a reused row shows no earlier image.
            ComicUser user = data.getTrainee_info();
            if(user != null) {
                if(!TextUtils.isEmpty(user.getAvatar())) {
                    // The avatar URL is resized for a 30dp image, and the VIP badge flag is true
                    // only when is_vip equals 1.
                    mImg.setUserAvatar(user.getIs_vip() == 1, TPUtil.parseAvatarForSize(user.getAvatar(), ScreenUtil.dpToPx(30)));
                } else {
                    mImg.setUserAvatar(user.getIs_vip() == 1, "");
                }
                mTextViewName.setText(user.getNickname());
            }

            mTextViewTime.setText(data.getCreate_time());

            mTextViewBtnAccept.setTag(data);
            mTextViewBtnRefuse.setTag(data);

            // All four status views start hidden on each bind, so a recycled row shows only what
            // this record's case turns back on; a status outside 1 to 5 leaves all four hidden.
            mTextViewMsg.setVisibility(View.GONE);
            mTextViewMsgStatus.setVisibility(View.GONE);
            mTextViewBtnAccept.setVisibility(View.GONE);
            mTextViewBtnRefuse.setVisibility(View.GONE);

            // type 1: apprentice applied to join; otherwise: invitation sent to the apprentice
            if (data.getType() == 1) {
                // Only a pending application (status 1) shows the accept and refuse buttons.
                // Statuses 2, 3 and 5 pair the apply message with a status text, and 4 shows the
                // unbound text alone with no message.
                switch (data.getStatus()) {
                    case 1:
                        mTextViewMsg.setVisibility(View.VISIBLE);
                        mTextViewBtnAccept.setVisibility(View.VISIBLE);
                        mTextViewBtnRefuse.setVisibility(View.VISIBLE);

                        mTextViewMsg.setText(mViewHandler.getActivity().getString(R.string.accept_apprentice_record_msg_apply));
                        break;
                    case 2:
                        mTextViewMsg.setVisibility(View.VISIBLE);
                        mTextViewMsgStatus.setVisibility(View.VISIBLE);

                        mTextViewMsg.setText(mViewHandler.getActivity().getString(R.string.accept_apprentice_record_msg_apply));
                        mTextViewMsgStatus.setText(mViewHandler.getActivity().getString(R.string.have_accept_trainee_apply));
                        mTextViewMsgStatus.setTextColor(mViewHandler.getActivity().getResources().getColor(R.color.color_999999));
                        break;
                    case 3:
                        mTextViewMsg.setVisibility(View.VISIBLE);
                        mTextViewMsgStatus.setVisibility(View.VISIBLE);

                        mTextViewMsg.setText(mViewHandler.getActivity().getString(R.string.accept_apprentice_record_msg_apply));
                        mTextViewMsgStatus.setText(mViewHandler.getActivity().getString(R.string.comic_club_has_refused));
                        mTextViewMsgStatus.setTextColor(mViewHandler.getActivity().getResources().getColor(R.color.color_999999));
                        break;
                    case 4:
                        mTextViewMsgStatus.setVisibility(View.VISIBLE);
                        mTextViewMsgStatus.setTextColor(mViewHandler.getActivity().getResources().getColor(R.color.color_999999));
                        mTextViewMsgStatus.setText(mViewHandler.getActivity().getString(R.string.have_unbind_relationship));
                        break;
                    case 5:
                        mTextViewMsg.setVisibility(View.VISIBLE);
                        mTextViewMsgStatus.setVisibility(View.VISIBLE);

                        mTextViewMsg.setText(mViewHandler.getActivity().getString(R.string.accept_apprentice_record_msg_apply));
                        mTextViewMsgStatus.setText(mViewHandler.getActivity().getString(R.string.auto_unbind_relationship_time_out));
                        mTextViewMsgStatus.setTextColor(mViewHandler.getActivity().getResources().getColor(R.color.color_999999));
                        break;
                }
            } else {
                // Invitations never show buttons; each status pairs the invite message with a
                // status text, and only pending (1) uses color_fc6970 instead of color_999999.
                switch (data.getStatus()) {
                    case 1:
                        mTextViewMsg.setVisibility(View.VISIBLE);
                        mTextViewMsgStatus.setVisibility(View.VISIBLE);

                        mTextViewMsg.setText(mViewHandler.getActivity().getString(R.string.accept_apprentice_record_msg_invite));
                        mTextViewMsgStatus.setText(mViewHandler.getActivity().getString(R.string.wait_to_confirm));
                        mTextViewMsgStatus.setTextColor(mViewHandler.getActivity().getResources().getColor(R.color.color_fc6970));
                        break;
                    case 2:
                        mTextViewMsg.setVisibility(View.VISIBLE);
                        mTextViewMsgStatus.setVisibility(View.VISIBLE);

                        mTextViewMsg.setText(mViewHandler.getActivity().getString(R.string.accept_apprentice_record_msg_invite));
                        mTextViewMsgStatus.setText(mViewHandler.getActivity().getString(R.string.accept_apprentice_record_msg_status_invite));
                        mTextViewMsgStatus.setTextColor(mViewHandler.getActivity().getResources().getColor(R.color.color_999999));
                        break;
                    case 3:
                        mTextViewMsg.setVisibility(View.VISIBLE);
                        mTextViewMsgStatus.setVisibility(View.VISIBLE);

                        mTextViewMsg.setText(mViewHandler.getActivity().getString(R.string.accept_apprentice_record_msg_invite));
                        mTextViewMsgStatus.setText(mViewHandler.getActivity().getString(R.string.comic_club_has_refused));
                        mTextViewMsgStatus.setTextColor(mViewHandler.getActivity().getResources().getColor(R.color.color_999999));
                        break;
                    case 4:
                        mTextViewMsg.setVisibility(View.VISIBLE);
                        mTextViewMsgStatus.setVisibility(View.VISIBLE);

                        mTextViewMsg.setText(mViewHandler.getActivity().getString(R.string.accept_apprentice_record_msg_invite));
                        mTextViewMsgStatus.setTextColor(mViewHandler.getActivity().getResources().getColor(R.color.color_999999));
                        mTextViewMsgStatus.setText(mViewHandler.getActivity().getString(R.string.have_unbind_relationship));
                        break;
                    case 5:
                        mTextViewMsg.setVisibility(View.VISIBLE);
                        mTextViewMsgStatus.setVisibility(View.VISIBLE);

                        mTextViewMsg.setText(mViewHandler.getActivity().getString(R.string.accept_apprentice_record_msg_invite));
                        mTextViewMsgStatus.setText(mViewHandler.getActivity().getString(R.string.auto_unbind_relationship_time_out));
                        mTextViewMsgStatus.setTextColor(mViewHandler.getActivity().getResources().getColor(R.color.color_999999));
                        break;
                }
            }
        }

        @Override
        public void onClick(View v) {
            // mData is null until setData has run, so clicks before binding do nothing.
            if(mData != null){
                final AcceptApprenticeRecord record = mData;
                switch (v.getId()) {
                    case R.id.user_avatar:
                        // Opening the profile needs the trainee's user id, so the click is ignored
                        // when the record has no trainee info.
                        if (record.getTrainee_info() != null) {
                            AnotherNewActivity.open(mViewHandler.getActivity(), record.getTrainee_info().getUser_id());
                        }
                        break;
                    case R.id.tv_accept:
                        // Accept and reject both send the record's join_id and share one callback
                        // builder that updates this row from the server's reply.
                        TribeApi.acceptTraineeApply(record.getJoin_id(), getMsgStatusSingleTypeCallback(record));
                        break;
                    case R.id.tv_refuse:
                        TribeApi.rejectTraineeApply(record.getJoin_id(), getMsgStatusSingleTypeCallback(record));
                        break;
                }
            }
        }

        @NonNull
        private SingleTypeCallback<MsgStatus> getMsgStatusSingleTypeCallback(final AcceptApprenticeRecord record) {
            return new SingleTypeCallback<MsgStatus>(mViewHandler.getActivity()) {
                @Override
                public void onSuccess(MsgStatus data) {
                    // Writes the server's new status into the record itself, so the row's next
                    // bind picks it up: status 1 becoming 2 hides both buttons and shows the
                    // accepted text.
                    record.setStatus(data.getStatus());
                    // The record may no longer be in mDataList, as after a refresh replaced the
                    // list; the index is then -1 and no row is redrawn.
                    int index = mDataList.indexOf(record);
                    if (index >= 0) {
                        mAdapter.notifyItemChanged(index);
                    }
                    TribeMainEvent event = new TribeMainEvent();
                    event.type = "update_main";
                    EventBus.getDefault().postSticky(event);
                }

                // A failed accept or reject leaves the record and its row unchanged.
                @Override
                public void onFail(String s) {
                    //ignore
                }
            };
        }
    }
}
