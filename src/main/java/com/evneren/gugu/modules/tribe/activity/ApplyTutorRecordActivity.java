/*
 * Shows a paged list of tutor application and invitation records from the tribe API, with
 * pull-to-refresh and load-more. Refresh, retry and load-more all go through one FlowPageRequest.
 * The request reports pages to a callback, and the callback fills the shared adapter. The cursor
 * for the next page is the join id of the last record already in that adapter. Each row shows a
 * status label chosen by record type and status code. Pending invitations get accept and refuse
 * buttons, and the server's reply updates that record in place.
 */
package com.evneren.gugu.modules.tribe.activity;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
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
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.interfaces.OnLoadingAgainListener;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.utils.support.recycler.AbsSingleRecyclerRegister;
import com.evneren.gugu.common.utils.support.recycler.BaseRecyclerHolder;
import com.evneren.gugu.common.utils.support.recycler.loadmore.ILoadMoreListener;
import com.evneren.gugu.common.utils.support.recycler.loadmore.LoadMoreRecyclerAdapter;
import com.evneren.gugu.common.widget.pull_to_refresh.ChuManRefreshLayout;
import com.evneren.gugu.modules.another.AnotherNewActivity;
import com.evneren.gugu.modules.create.game.CreateUtils;
import com.evneren.gugu.modules.tribe.api.TribeApi;
import com.evneren.gugu.modules.tribe.domain.ApplyTutorRecord;
import com.evneren.gugu.modules.tribe.domain.MsgStatus;
import com.evneren.gugu.modules.tribe.event.TribeMainEvent;
import com.evneren.gugu.modules.user.view.UserAvatar;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ApplyTutorRecordActivity extends BaseActivity {
    private ChuManRefreshLayout srlContent;
    private RecyclerView rvContent;
    private LoadMoreRecyclerAdapter adapter;
    /**
     * Assigned at the end of onCreate. The listeners registered before that point read this field
     * only when they fire, and by then onCreate has set it.
     */
    private FlowPageRequest flowPageRequest;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apply_tutor_record);

        srlContent = (ChuManRefreshLayout) findViewById(R.id.srl_content);
        rvContent = (RecyclerView) findViewById(R.id.rv_content);
        srlContent.setRefreshListener(new ChuManRefreshLayout.IRefreshListener() {
            @Override
            public void onRefresh() {
                // The request is posted 500 ms after the pull gesture, on a Handler tied to the
                // looper of the thread that calls onRefresh.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        flowPageRequest.refresh();
                    }
                }, 500);
            }
        });
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        rvContent.setLayoutManager(linearLayoutManager);
        rvContent.addItemDecoration(new DividerItemDecoration(ApplyTutorRecordActivity.this, DividerItemDecoration.VERTICAL));
        adapter = new LoadMoreRecyclerAdapter(rvContent);
        // Rows of type ApplyTutorRecord are inflated from the item layout and bound through
        // RecordHolder.
        adapter.addRegister(new AbsSingleRecyclerRegister<ApplyTutorRecord>(R.layout.item_apply_tutor_record) {

            @Override
            public Class<? extends ApplyTutorRecord> getDataClass() {
                return ApplyTutorRecord.class;
            }

            @Override
            public BaseRecyclerHolder<ApplyTutorRecord> onCreateHolder(View root, int layout) {
                return new RecordHolder(root, layout);
            }
        });
        adapter.setLoadMoreListener(new ILoadMoreListener() {
            @Override
            public void onLoadMore() {
                flowPageRequest.loadMore();
            }
        });
        adapter.setOnLoadingAgainListener(new OnLoadingAgainListener() {
            @Override
            public void onLoadingAgain(View view) {
                // Resets the empty state with the same arguments used before the first load, then
                // reloads from the first page.
                adapter.setEmpty(0, 0, 0);
                flowPageRequest.refresh();
            }
        });
        rvContent.setAdapter(adapter);

        SingleTypeRefreshAndLoadMoreCallback<List<ApplyTutorRecord>> callback = new SingleTypeRefreshAndLoadMoreCallback<List<ApplyTutorRecord>>() {

            @Override
            protected void onRefreshDataSuccess(List<ApplyTutorRecord> data) {
                // A refresh replaces the whole list rather than appending. An empty or null result
                // turns load-more off and shows the empty-state image instead.
                adapter.clearData();
                if (data != null && data.size() > 0) {
                    adapter.addDataList(data);
                    adapter.setLoadMoreEnable(true);
                    adapter.cancelEmpty();
                } else {
                    adapter.setLoadMoreEnable(false);
                    adapter.setEmpty(3, R.drawable.empty_no_apply_tutor_record, 0);
                }
                // The spinner is stopped on both the data and the empty branches.
                srlContent.setRefreshing(false);
                // A sticky event is posted after every successful refresh. A subscriber that
                // registers later still receives the last one posted.
                TribeMainEvent tribeMainEvent = new TribeMainEvent();
                tribeMainEvent.type = "update_main";
                EventBus.getDefault().postSticky(tribeMainEvent);
            }

            @Override
            protected void onLoadMoreDataSuccess(List<ApplyTutorRecord> data) {
                // Ends the adapter's load-more state, then appends the new page after the rows
                // already shown.
                adapter.finishLoadMore();
                adapter.addDataList(data);
                adapter.notifyDataSetChanged();
            }

            @Override
            protected void onNoMoreData() {
                // Turns load-more off, so scrolling to the end makes no further page requests
                // until a refresh turns it back on.
                adapter.setLoadMoreEnable(false);
            }
        };
        callback.setRule(new ISingleTypeRefreshAndLoadMoreDataRefRule<List<ApplyTutorRecord>>() {
            @Override
            public List<ApplyTutorRecord> parseToTargetData(ApiResult successBack) {
                // Reads the "list" field of the success payload. The anonymous TypeToken subclass
                // keeps the generic element type, so Gson builds ApplyTutorRecord objects rather
                // than plain maps.
                return successBack.getSuccessList(new TypeToken<List<ApplyTutorRecord>>(){}.getType(), "list");
            }

            @Override
            public boolean isNoMoreData(@Nullable List<ApplyTutorRecord> data) {
                // Only a null or empty page counts as the end. With a page size of 20, a final
                // page holding exactly 20 records is followed by one more request that returns
                // nothing and then stops loading.
                return data == null || data.size() == 0;
            }
        });
        // The cursor is the join id of the last adapter item, or null when the adapter is empty or
        // its last item is not an ApplyTutorRecord. For example, after a first page of 20 records,
        // the next request carries the 20th record's join id.
        flowPageRequest = new FlowPageRequest(ApplyTutorRecordActivity.this, "?m=Api&c=Tribe&a=get_trainee_join_list", new IFlowPageLastID() {
            @Override
            public String getLastID() {
                return adapter.getSrcDataCount() > 0
                        && adapter.getSrcDataByPosition(adapter.getSrcDataCount() - 1) instanceof ApplyTutorRecord ? ((ApplyTutorRecord) adapter.getSrcDataByPosition(adapter.getSrcDataCount() - 1)).getJoin_id() : null;
            }
        }).setMethod(0).setPageSize(20).setListener(callback);
        // Initial load: the empty state is reset first, then the first page is requested.
        adapter.setEmpty(0, 0, 0);
        flowPageRequest.refresh();
    }

    /**
     * Binds one record to a row and handles taps on the avatar, accept and refuse views. The field
     * initializers run right after the super constructor returns and before the listener calls
     * below, so every view is already looked up when it gets its click listener.
     */
    private class RecordHolder extends BaseRecyclerHolder<ApplyTutorRecord> implements View.OnClickListener{
        private UserAvatar sdvAvatar = getView(R.id.user_avatar);
        private TextView tvName = getView(R.id.tv_name);
        private TextView tvPrestigeValue = getView(R.id.tv_prestige_value);
        private TextView tvMsg = getView(R.id.tv_msg);
        private TextView tvTime = getView(R.id.tv_time);
        private TextView tvMsgStatus = getView(R.id.tv_msg_status);
        private TextView tvAccept = getView(R.id.tv_accept);
        private TextView tvRefuse = getView(R.id.tv_refuse);
        public RecordHolder(View itemView, int itemLayoutRes) {
            super(itemView, itemLayoutRes);
            sdvAvatar.setOnClickListener(this);
            tvAccept.setOnClickListener(this);
            tvRefuse.setOnClickListener(this);
        }

        @Override
        public void setData(ApplyTutorRecord data) {
            super.setData(data);
            // When the record or its tutor info is null, nothing here is updated, so the row keeps
            // whatever a recycled holder last showed.
            if (data != null && data.getTubor_info() != null) {
                if (!TextUtils.isEmpty(data.getTubor_info().getAvatar())){
                    sdvAvatar.setUserAvatar(data.getTubor_info().getIs_vip() == 1, TPUtil.parseAvatarForSize30(data.getTubor_info().getAvatar()));
                }
                tvName.setText(data.getTubor_info().getNickname());
                tvPrestigeValue.setText(String.valueOf(data.getTubor_info().getFame_value()));
                tvTime.setText(data.getCreate_time());
                // Every bind starts with both buttons hidden and the status label shown, because
                // holders are reused. Only a type 2 record in status 1 reverses this.
                tvAccept.setVisibility(View.GONE);
                tvRefuse.setVisibility(View.GONE);
                tvMsgStatus.setVisibility(View.VISIBLE);
                // Status 4 is checked before type, so it applies to both types. The message shows
                // the tutor's last comment time, or a placeholder string when that time is empty.
                if (data.getStatus() == 4) {
                    tvMsgStatus.setText(R.string.have_unbind_relationship);
                    tvMsgStatus.setTextColor(getResources().getColor(R.color.color_999999));
                    if (TextUtils.isEmpty(data.getTubor_info().getLast_comment_time())) {
                        tvMsg.setText(getString(R.string.format_recent_comic_comment_time, getString(R.string.no_recent_comic_comment)));
                    } else {
                        tvMsg.setText(getString(R.string.format_recent_comic_comment_time, data.getTubor_info().getLast_comment_time()));
                    }
                } else {
                    // Type 1 records show the last comment time. Status 1 gets a highlight color;
                    // statuses 2, 3 and 5 get gray labels.
                    if (data.getType() == 1) {
                        if (TextUtils.isEmpty(data.getTubor_info().getLast_comment_time())) {
                            tvMsg.setText(getString(R.string.format_recent_comic_comment_time, getString(R.string.no_recent_comic_comment)));
                        } else {
                            tvMsg.setText(getString(R.string.format_recent_comic_comment_time, data.getTubor_info().getLast_comment_time()));
                        }
                        switch (data.getStatus()){
                            case 1:
                                tvMsgStatus.setText(R.string.wait_to_confirm);
                                tvMsgStatus.setTextColor(getResources().getColor(R.color.color_fc6970));
                                break;
                            case 2:
                                tvMsgStatus.setText(R.string.have_confirm);
                                tvMsgStatus.setTextColor(getResources().getColor(R.color.color_999999));
                                break;
                            case 3:
                                tvMsgStatus.setText(R.string.comic_club_has_refused);
                                tvMsgStatus.setTextColor(getResources().getColor(R.color.color_999999));
                                break;
                            case 5:
                                tvMsgStatus.setText(R.string.auto_unbind_relationship_time_out);
                                tvMsgStatus.setTextColor(getResources().getColor(R.color.color_999999));
                                break;
                        }
                    } else if (data.getType() == 2) {
                        tvMsg.setText(R.string.msg_invite_you_to_be_its_student);
                        switch (data.getStatus()){
                            case 1:
                                tvAccept.setVisibility(View.VISIBLE);
                                tvRefuse.setVisibility(View.VISIBLE);
                                tvMsgStatus.setVisibility(View.GONE);
                                break;
                            case 2:
                                tvMsgStatus.setText(R.string.have_accepted);
                                tvMsgStatus.setTextColor(getResources().getColor(R.color.color_999999));
                                break;
                            case 3:
                                tvMsgStatus.setText(R.string.comic_club_has_refused);
                                tvMsgStatus.setTextColor(getResources().getColor(R.color.color_999999));
                                break;
                            case 5:
                                tvMsgStatus.setText(R.string.auto_unbind_relationship_time_out);
                                tvMsgStatus.setTextColor(getResources().getColor(R.color.color_999999));
                                break;
                        }
                    }
                }
            }
        }

        @Override
        public void onClick(View v) {
            // The record currently bound to this holder. It is final so the network callbacks
            // below can capture it and update its status later.
            final ApplyTutorRecord applyTutorRecord = getData();
            if (applyTutorRecord != null) {
                switch (v.getId()) {
                    case R.id.user_avatar:
                        if (applyTutorRecord.getTubor_info() != null) {
                            // Opens the tutor's profile by user id, only when tutor info is
                            // present.
                            AnotherNewActivity.open(ApplyTutorRecordActivity.this, applyTutorRecord.getTubor_info().getUser_id());
                        }
                        break;
                    case R.id.tv_accept:
                        // Sends the record's join id. On success, RESULT_OK tells the calling
                        // screen something changed, the returned status is written into the
                        // record, and the whole list is redrawn so this row re-renders. A
                        // non-empty server message is shown.
                        TribeApi.acceptTutorInvite(applyTutorRecord.getJoin_id(), new SingleTypeCallback<MsgStatus>(ApplyTutorRecordActivity.this) {
                            @Override
                            public void onSuccess(MsgStatus data) {
                                setResult(RESULT_OK);
                                applyTutorRecord.setStatus(data.getStatus());
                                adapter.notifyDataSetChanged();
                                if (!TextUtils.isEmpty(data.getMessage())) {
                                    CreateUtils.trace(this, data.getMessage(), data.getMessage());
                                }
                            }

                            @Override
                            public void onFail(String msg) {
                                // On failure the record and the row stay unchanged and only the
                                // message is shown.
                                CreateUtils.trace(this, msg);
                            }
                        });
                        break;
                    case R.id.tv_refuse:
                        // Works like accept, but does not set RESULT_OK, so the caller gets no
                        // changed result from a refusal.
                        TribeApi.refuseTutorInvite(applyTutorRecord.getJoin_id(), new SingleTypeCallback<MsgStatus>(ApplyTutorRecordActivity.this) {
                            @Override
                            public void onSuccess(MsgStatus data) {
                                applyTutorRecord.setStatus(data.getStatus());
                                adapter.notifyDataSetChanged();
                                if (!TextUtils.isEmpty(data.getMessage())) {
                                    CreateUtils.trace(this, data.getMessage(), data.getMessage());
                                }
                            }

                            @Override
                            public void onFail(String msg) {
                                CreateUtils.trace(this, msg);
                            }
                        });
                        break;
                }
            }
        }
    }
}
