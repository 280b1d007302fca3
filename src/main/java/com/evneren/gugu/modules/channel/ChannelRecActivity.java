/*
 * Shows a channel's recommendation board: a grid of recommended works padded with blank slots up
 * to the required count, the reward and time-window text, and a row of recommender avatars.
 * onStart reads the channel id and member type from the intent, and onResume starts the load. The
 * load chain runs initData, which fills the works grid and button, then initText, then
 * getMemberListByApi, which reveals the content. A failure at either request switches to the retry
 * state, and retrying reruns initData. Users with member type 1 or 2 can fill slots, edit or
 * remove a work, and submit the set, with server error codes choosing a confirm dialog, a reload
 * or a message.
 */
package com.evneren.gugu.modules.channel;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.common.util.UriUtil;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.api.core.callback.AbsRequestCallback;
import com.evneren.gugu.common.api.core.callback.RequestCallback;
import com.evneren.gugu.common.api.core.callback.SingleTypeCallback;
import com.evneren.gugu.common.api.core.callback.SingleTypeRefreshAndLoadMoreCallback;
import com.evneren.gugu.common.api.core.exception.ApiException;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.dialog.CommandDialog;
import com.evneren.gugu.common.interfaces.OnLoadingAgainListener;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.utils.ThreadPoolUtil;
import com.evneren.gugu.common.utils.string.StringUtil;
import com.evneren.gugu.common.utils.support.recycler.AbsSingleRecyclerRegister;
import com.evneren.gugu.common.utils.support.recycler.BaseRecyclerHolder;
import com.evneren.gugu.common.utils.support.recycler.empty.EmptyRecyclerAdapter;
import com.evneren.gugu.common.widget.home.ComicLoadingWidget;
import com.evneren.gugu.common.widget.image.MovieCoverBlurImage;
import com.evneren.gugu.common.widget.titlebar.OldBackTitleBar;
import com.evneren.gugu.data.center.AnalyticsUtil;
import com.evneren.gugu.module.channel.home.ChannelAllRecMemberActivity;
import com.evneren.gugu.module.channel.home.ChannelEditorContributeActivity;
import com.evneren.gugu.module.comic.serials.ComicSerialsActivity;
import com.evneren.gugu.module.movie.MoviePresenter;
import com.evneren.gugu.modules.another.AnotherNewActivity;
import com.evneren.gugu.modules.channel.api.ChannelApi;
import com.evneren.gugu.modules.channel.controllers.AbsEditDialogController;
import com.evneren.gugu.modules.channel.dialog.EditIntroductionDialog;
import com.evneren.gugu.modules.channel.domain.ChannelMember;
import com.evneren.gugu.modules.channel.domain.ChannelRecommendList;
import com.evneren.gugu.modules.channel.domain.ChannelWorks;
import com.evneren.gugu.modules.comment.model.AbsOnlyBtnDialogModel;
import com.evneren.gugu.modules.comment.presenter.OnlyBtnDialogPresenter;
import com.evneren.gugu.modules.create.game.CreateUtils;
import com.evneren.gugu.modules.drama.serial.DramaSerialsActivity;
import com.evneren.gugu.modules.user.view.UserAvatar;
import com.evneren.lib.app.ContextProxy;
import com.evneren.lib.core.app.DisplayUtils;
import com.evneren.lib.core.common.HtmlStringBuilder;
import com.evneren.lib.core.common.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity fields hold the latest server values, which both view holders read at bind time, so a
 * reload changes how existing rows render on the next notify.
 */
public class ChannelRecActivity extends BaseActivity implements View.OnClickListener {
    private ComicLoadingWidget clwLoading;
    private View nsvContent;
    private RecyclerView rvRecList, rvRecerList;
    private TextView tvRecCount, tvRecTime, tvRecDes, tvRecConfirm, tvRecName;
    private EmptyRecyclerAdapter recListAdapter, memberListAdapter;
    /**
     * Real works from the last load, minus any removed since; the blank slot entries live only in
     * recListAdapter, so this list is what gets submitted.
     */
    private List<ChannelWorks> recWorksList;
    private String channelID;
    /**
     * 负责人身份
     */
    private int memberType;
    /**
     * Type given to the synthetic trailing entry of the member row; MemberHolder draws it as an
     * add or more icon instead of an avatar, and a click on it opens the full member list.
     */
    private static final int CHANNEL_MEMBER_TYPE_MORE = -2;
    /**
     * Defaults used by the text builders only until the first successful load replaces them.
     */
    private int recCount = 4, rewardValue = 100, rewardType = 4;
    private String startTime = "6:00", endTime = "22:00";
    /**
     * Status from the last load; 0 allows editing and submitting, 1 locks the board, and
     * WorksHolder switches on it for every bind.
     */
    private int recStatus;

    /**
     * Starts this screen; the two extras are read back in onStart, with member type defaulting to
     * 2 when absent.
     */
    public static void open(Context context, String channelID, int memberType) {
        Intent intent = new Intent(context, ChannelRecActivity.class);
        intent.putExtra("extra_channel_id", channelID);
        intent.putExtra("extra_member_type", memberType);
        context.startActivity(intent);
    }

    /**
     * Binds the views and sets up both lists and their adapters before any data arrives, because
     * initData's callbacks write straight into recListAdapter and memberListAdapter.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_channel_rec);
        OldBackTitleBar titleBar = findViewById(R.id.titleBar);
        nsvContent = findViewById(R.id.nsv_content);
        clwLoading = findViewById(R.id.clw_loading);
        tvRecCount = findViewById(R.id.tv_count);
        tvRecTime = findViewById(R.id.tv_rec_time);
        tvRecDes = findViewById(R.id.tv_rec_des);
        tvRecConfirm = findViewById(R.id.tv_rec_confirm);
        rvRecList = findViewById(R.id.rv_rec_list);
        rvRecerList = findViewById(R.id.rv_rec_er_list);
        tvRecName = findViewById(R.id.tv_rec_name);
        // Retry from the error view shows the loading state again and reruns the whole load chain
        // from the recommendation list.
        clwLoading.setOnLoadingAgainClickListener(new OnLoadingAgainListener() {
            @Override
            public void onLoadingAgain(View view) {
                setLoadingState(0);
                initData();
            }
        });
        // The title bar's action text opens the recommendation history for this channel with the
        // current recCount.
        titleBar.setOnBackTitleListener(new OldBackTitleBar.OnBackTitleListener() {
            @Override
            public void onClickActionText(OldBackTitleBar titleBar, TextView tvActionText) {
                super.onClickActionText(titleBar, tvActionText);
                AnalyticsUtil.trackEvent("w119");
                openRecHistory();
            }
        });
        initRecList();
        initMemberList();
    }

    /**
     * Extras are read here rather than in onCreate; onStart always runs before onResume, so
     * channelID is set before initData uses it.
     */
    @Override
    protected void onStart() {
        super.onStart();
        channelID = getIntent().getStringExtra("extra_channel_id");
        memberType = getIntent().getIntExtra("extra_member_type", 2);
        // The content stays hidden until getMemberListByApi succeeds and switches to state 99.
        setLoadingState(0);
    }

    /**
     * The load runs on every resume, so the board is refreshed after returning from the works
     * selection or the member screens.
     */
    @Override
    protected void onResume() {
        super.onResume();
        initData();
    }

    /**
     * Only the confirm button is registered with this listener, and only while recStatus is 0.
     */
    @Override
    public void onClick(View v) {
        // Clicks closer together than the 500 ms window are dropped so one tap cannot start two
        // submissions.
        if (TPUtil.isFastClick500()) {
            return;
        }
        if (v == tvRecConfirm) {
            onClickRecConfirm();
        }
    }

    /**
     * Loads the recommendation board; on success it fills the grid, sets the confirm button,
     * rebuilds the text and then chains into the member request, while a failure shows the retry
     * state.
     */
    private void initData() {
        ChannelApi.getRecommendList(channelID, new SingleTypeCallback<ChannelRecommendList>(this) {
            @Override
            public void onSuccess(ChannelRecommendList data) {
                recCount = data.getRecommend_num();
                startTime = data.getBegin_time();
                endTime = data.getEnd_time();
                // 加载到推荐作品列表
                recWorksList = data.getList();
                rewardType = data.getReward_type();
                rewardValue = data.getReward_value();
                // The adapter is cleared before refilling, so a reload replaces the grid rather
                // than appending to it.
                recListAdapter.clearData();
                recListAdapter.addDataList(recWorksList);
                // Names of works whose obj_status is 1 are joined with commas, e.g. works named A
                // and B both with status 1 give "A,B", which is then shown with the recommend-fail
                // string appended.
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < recWorksList.size(); i++) {
                    if (recWorksList.get(i).getObj_status() == 1) {
                        if (sb.length() > 0) {
                            sb.append(",");
                        }
                        sb.append(recWorksList.get(i).getObj_name());
                    }
                }
                if (!StringUtil.isEmpty(sb.toString())) {
                    CreateUtils.trace(ChannelRecActivity.this, sb.toString() + ChannelRecActivity.this.getString(R.string.activity_channel_rec_toast_works_recommend_fail), sb.toString() + ChannelRecActivity.this.getString(R.string.activity_channel_rec_toast_works_recommend_fail));
                }
                //控制空推荐个数
                for (int i = 0; i < (recCount - recWorksList.size()); i++) {
                    // Blank entries pad the grid to recCount, e.g. recCount 4 with 3 works adds
                    // one slot; when the server returns recCount works or more, the loop runs zero
                    // times and nothing is added.
                    ChannelWorks works = new ChannelWorks();
                    recListAdapter.addData(works);
                }
                recListAdapter.notifyDataSetChanged();

                // 按钮状态显示
                recStatus = data.getStatus();
                // Status 0 enables the button and hides the recommender line; status 1 greys it,
                // drops its listener and shows who recommended; any other value leaves the button
                // as the previous load set it.
                switch (recStatus) {
                    case 0:
                        tvRecConfirm.setBackgroundResource(R.drawable.shape_round_rect_fc6970);
                        tvRecConfirm.setText(R.string.channel_rec_btn_text);
                        tvRecConfirm.setOnClickListener(ChannelRecActivity.this);
                        tvRecName.setVisibility(View.INVISIBLE);
                        break;
                    case 1:
                        tvRecConfirm.setBackgroundResource(R.drawable.shape_round_rect_ffafb3);
                        tvRecConfirm.setText(R.string.channel_rec_btn_ed_text);
                        tvRecConfirm.setOnClickListener(null);
                        tvRecName.setVisibility(View.VISIBLE);
                        String authorName = ChannelRecActivity.this.getString(R.string.comic_club_add_magazine_serial_author, data.getRecommender());
                        tvRecName.setText(authorName);
                        break;
                }
                initText();
                getMemberListByApi();
            }

            @Override
            public void onFail(String error) {
                setLoadingState(1);
            }
        });
    }

    /**
     * Requests the first page of channel members and shows at most four avatars plus the trailing
     * marker entry; only this refresh path updates the row, and page loading is left empty.
     */
    private void getMemberListByApi() {
        ChannelApi.getMemberList(this, channelID, 1, new SingleTypeRefreshAndLoadMoreCallback<List<ChannelMember>>() {
            @Override
            protected void onRefreshDataSuccess(List<ChannelMember> memberList) {
                List<ChannelMember> mlist = new ArrayList<>();
                // Any list of five or more keeps only its first four, e.g. 7 members give 4
                // avatars plus the marker, 3 members give 3 plus the marker, and an empty list
                // gives the marker alone.
                if (memberList.size() >= 5) {
                    mlist.addAll(memberList.subList(0, 4));
                } else {
                    mlist.addAll(memberList);
                }
                ChannelMember member = new ChannelMember();
                member.setType(CHANNEL_MEMBER_TYPE_MORE);
                mlist.add(member);

                memberListAdapter.clearData();
                memberListAdapter.addDataList(mlist);
                memberListAdapter.cancelEmpty();

                // Only reached after both requests succeed, so the content is never revealed with
                // half the data loaded.
                setLoadingState(99);
            }

            @Override
            protected void onLoadMoreDataSuccess(List<ChannelMember> data) {
            }

            @Override
            public void onFail(Exception e, String msg) {
                super.onFail(e, msg);
                setLoadingState(1);
            }

            @Override
            protected void onNoMoreData() {
            }
        }).refresh();
    }

    /**
     * Rebuilds the count line and the description from recCount, rewardType, rewardValue and the
     * time window, reusing one builder that is cleared after each build.
     */
    private void initText() {
        HtmlStringBuilder htmlStringBuilder = new HtmlStringBuilder();

        // 推荐数量
        htmlStringBuilder.appendStr(getString(R.string.channel_rec_count_pre, recCount)).appendSpace();
        // Each known reward type puts its matching icon before the reward value; an unknown type
        // shows the value with no icon.
        switch (rewardType) {
            case 2:
                htmlStringBuilder.appendDrawable(R.drawable.icon_coin_24);
                break;
            case 4:
                htmlStringBuilder.appendDrawable(R.drawable.icon_jz_24);
                break;
            case 1:
                htmlStringBuilder.appendDrawable(R.drawable.icon_diamond_24);
                break;
            default:
                break;
        }
        htmlStringBuilder.appendColorStr("#fc6970", String.valueOf(rewardValue)).appendSpace().appendStr(getString(R.string.channel_rec_count_suf));
        tvRecCount.setText(htmlStringBuilder.build());
        htmlStringBuilder.clear();

        // 推荐时间
        tvRecTime.setText(getString(R.string.channel_rec_time, startTime, endTime));

        // 推荐介绍
        htmlStringBuilder.appendStr(getString(R.string.channel_rec_des_1, startTime, endTime)).appendNewLine()
                .appendStr(getString(R.string.channel_rec_des_2_pre)).appendSpace();
        // Same icon choice as the count line; unlisted types again add no icon.
        switch (rewardType) {
            case 2:
                htmlStringBuilder.appendDrawable(R.drawable.icon_coin_24);
                break;
            case 4:
                htmlStringBuilder.appendDrawable(R.drawable.icon_jz_24);
                break;
            case 1:
                htmlStringBuilder.appendDrawable(R.drawable.icon_diamond_24);
                break;
        }
        htmlStringBuilder
                .appendInt(rewardValue).appendSpace()
                .appendStr(getString(R.string.channel_rec_des_2_suf)).appendNewLine()
                .appendColorStr("#fc6970", getString(R.string.channel_rec_des_3));
        tvRecDes.setText(htmlStringBuilder.build());
        htmlStringBuilder.clear();
    }

    /**
     * Sets a two-column grid whose decoration spaces the works cards and registers WorksHolder for
     * ChannelWorks entries, including the blank slots.
     */
    private void initRecList() {
        final GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2);
        rvRecList.setLayoutManager(gridLayoutManager);
        rvRecList.addItemDecoration(new RecyclerView.ItemDecoration() {
            /**
             * 设置网格间距
             * @param outRect 可设置其上下左右的间隔
             */
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                int itemPosition = parent.getChildAdapterPosition(view); //获取item位置

                // Row and column come from the adapter position, e.g. position 3 with span 2 is
                // row 1, column 1, so it gets a 15dp top gap and a 6dp left gap.
                int rowPosition = itemPosition / gridLayoutManager.getSpanCount(); //行，0开始
                int columnPosition = itemPosition % gridLayoutManager.getSpanCount(); // 对应列（0,1..)

                int left = 0, right = 0, top = 0, bottom = 0;
                // Only rows after the first get a top gap, so the grid starts flush with its
                // container.
                if (rowPosition != 0) {
                    top = ScreenUtil.dpToPx(15);
                }
                // The left card gets 6dp on its right and the right card 6dp on its left, giving a
                // 12dp gutter between columns.
                if (columnPosition == 0) {
                    right = ScreenUtil.dpToPx(6);
                } else if (columnPosition == 1) {
                    left = ScreenUtil.dpToPx(6);
                }
                outRect.set(left, top, right, bottom);
            }
        });
        recListAdapter = new EmptyRecyclerAdapter();
        recListAdapter.addRegister(new AbsSingleRecyclerRegister<ChannelWorks>(R.layout.item_channel_rec_works) {
            @Override
            public Class getDataClass() {
                return ChannelWorks.class;
            }

            @Override
            public BaseRecyclerHolder<ChannelWorks> onCreateHolder(View itemView, int viewType) {
                return new WorksHolder(itemView, viewType);
            }
        });
        rvRecList.setAdapter(recListAdapter);
    }

    /**
     * Sets a horizontal avatar row whose decoration spreads the items across the screen and
     * registers MemberHolder for ChannelMember entries.
     */
    private void initMemberList() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        rvRecerList.setLayoutManager(layoutManager);
        rvRecerList.addItemDecoration(new RecyclerView.ItemDecoration() {
            // 屏幕宽度减去 280dp 后平分为 4 份间隔
            float width = (float) (ScreenUtil.getWidthPixels() - ScreenUtil.dpToPx(280)) / 4;

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                int itemPosition = parent.getChildAdapterPosition(view); // 获取item位置
                // Every item except the last gets the right gap, so four gaps fall between the
                // five entries and the row ends flush.
                if (itemPosition < memberListAdapter.getItemCount() - 1) {
                    outRect.set(0, 0, (int) width, 0);
                } else {
                    outRect.set(0, 0, 0, 0);
                }
            }
        });
        memberListAdapter = new EmptyRecyclerAdapter();
        memberListAdapter.addRegister(new AbsSingleRecyclerRegister<ChannelMember>(R.layout.item_channel_asset_icon) {
            @Override
            public Class getDataClass() {
                return ChannelMember.class;
            }

            @Override
            public BaseRecyclerHolder<ChannelMember> onCreateHolder(View itemView, int viewType) {
                return new MemberHolder(itemView, viewType);
            }
        });
        rvRecerList.setAdapter(memberListAdapter);
    }

    /**
     * The history screen gets the current recCount, which is the server value once a load has
     * succeeded.
     */
    private void openRecHistory() {
        ChannelRecHistoryActivity.open(this, channelID, recCount);
    }

    /**
     * Member types 1 and 2 may open the works selection; anyone else gets a permission message
     * instead.
     */
    private void onRecWorks() {//进入编辑窗口
        if (memberType == 1 || memberType == 2) {
            ChannelRecWorksActivity.open(this, channelID, recCount);
        } else {
            //没有推荐权限
            CreateUtils.trace(this, "权限不足", getString(R.string.magazine_apply_member));
        }
    }

    /**
     * Opens the viewer for a work by its obj_type: 1 the comic serial, 2 the drama detail, 3 the
     * movie serial; any other type does nothing.
     */
    private void onClickWorks(ChannelWorks data) {//进入作品查看
        switch (data.getObj_type()) {
            case 1:
                ComicSerialsActivity.read(this, data.getObj_id());
                break;
            case 2:
                DramaSerialsActivity.openDetail(new ContextProxy(this), data.getObj_id());
                break;
            case 3:
                MoviePresenter.readMovieSerials(new ContextProxy(this), data.getObj_id());
                break;
        }
    }

    /**
     * Offers a two-button menu for a recommended work: the top button edits its short description,
     * the bottom one removes it from the board; the same member-type check as onRecWorks guards
     * both.
     */
    private void onClickEdit(final ChannelWorks data, final int position) {//编辑
        if (memberType != 1 && memberType != 2) {
            //没有权限
            CreateUtils.trace(this, "权限不足", getString(R.string.magazine_apply_member));
            return;
        }
        OnlyBtnDialogPresenter.newInstance(this, new AbsOnlyBtnDialogModel() {
            @Override
            public void onClickBtnTop() {
                EditIntroductionDialog.openDialog(getSupportFragmentManager(), new AbsEditDialogController() {
                    @Override
                    public String getHintText() {
                        return getString(R.string.channel_edit_introduction_hint);
                    }

                    @Override
                    public String getPreText() {
                        // A null description is shown as an empty prefill so the dialog always
                        // receives a string.
                        return data.getObj_desc() == null ? "" : data.getObj_desc();
                    }

                    @Override
                    public boolean onClickOkBtn(EditText editText, DialogFragment dialogFragment) {
                        showLoadingDialog();
                        // The new text is written into the item before the request, so the notify
                        // on success redraws the card from this same object.
                        data.setObj_desc(editText.getText().toString());
                        ChannelApi.recWork(channelID, data, new RequestCallback() {
                            @Override
                            protected void onSuccess(ApiResult response) {
                                dismissLoadingDialog();
                                // The dialog is closed in both outcomes, only after the request
                                // returns.
                                dialogFragment.dismiss();
                                recListAdapter.notifyDataSetChanged();
                            }

                            @Override
                            protected void onFail(Exception e, String msg) {
                                dismissLoadingDialog();
                                dialogFragment.dismiss();
                            }
                        });
                        return false;
                    }

                    @Override
                    public int getDialogTitleRes() {
                        return R.string.channel_edit_introduction_title;
                    }

                    @Override
                    public int getMaxCount() {
                        // Caps the description at 15 characters in the edit dialog.
                        return 15;
                    }
                });
            }

            @Override
            public void onClickBtnBottom() {
                ChannelApi.removeRecWork(channelID, data, new AbsRequestCallback() {
                    @Override
                    protected void onSuccess(ApiResult response) {
                        // The work leaves both the adapter and recWorksList, then a blank slot is
                        // appended, so the grid keeps its size and the submit check counts one
                        // fewer real work.
                        recListAdapter.removeData(data);
                        if (recWorksList != null) {
                            recWorksList.remove(data);
                        }
                        ChannelWorks channelWorks = new ChannelWorks();
                        recListAdapter.addData(channelWorks);
                        recListAdapter.notifyDataSetChanged();
                    }

                    @Override
                    protected void onFail(Exception e, String msg) {

                    }
                });
            }

            @Override
            public int getBtnBottomTextRes() {
                return R.string.channel_select_dialog_text_2;
            }

            @Override
            public int getBtnTopTextRes() {
                return R.string.channel_select_dialog_text_1;
            }
        });
    }

    private void onClickRecConfirm() {//提交推荐
        // Submission needs member type 1 or 2 and is silently ignored unless the board is still in
        // status 0.
        if (memberType == 1 || memberType == 2) {
            if (recStatus == 0) {
                // recWorksList holds the works returned by the last load, less any removed since,
                // not the blank slots, so this compares real works against recCount. Submission can
                // only start from status 0.
                if (recWorksList == null || recWorksList.size() < recCount) {
                    //推荐数量不足
                    CreateUtils.trace(this, "推荐数量不足", getString(R.string.channel_submit_not_enough, recCount));
                } else {
                    submitWorks(0);
                }
            }
        } else {
            //没有权限
            CreateUtils.trace(this, "权限不足", getString(R.string.magazine_apply_member));
        }
    }

    /**
     * Sends recWorksList with the isConfirm flag: 0 on the first attempt and 1 when the user
     * confirms after the server answered error_1801. The request is started from a pool thread,
     * with a loading dialog shown first.
     */
    private void submitWorks(final int isConfirm) {
        showLoadingDialog();
        ThreadPoolUtil.getInstatnce().execute(new Runnable() {
            @Override
            public void run() {
                ChannelApi.submitRecWorks(channelID, recWorksList, isConfirm, new RequestCallback(null) {
                    @Override
                    protected void onSuccess(ApiResult response) {
                        dismissLoadingDialog();
                        // A successful submit shows a message and closes this screen.
                        CreateUtils.trace(ChannelRecActivity.this, "推荐成功", getString(R.string.channel_submit_success));

                        finish();
                    }

                    @Override
                    protected void onFail(Exception e, String msg) {
                        dismissLoadingDialog();

                        // Only ApiException failures show a dialog or message; any other failure
                        // just closes the loading dialog.
                        if (e instanceof ApiException) {
                            String code = ((ApiException) e).getErrorCode();
                            // For error_1801 the user chooses between resubmitting the same set
                            // with isConfirm 1 and reopening the works selection through
                            // onRecWorks.
                            if ("error_1801".equals(code)) {
                                new CommandDialog.Builder(ChannelRecActivity.this)
                                        .setTitle(Html.fromHtml(ChannelRecActivity.this.getString(R.string.channel_submit_the_same_yet_dialog_title)))
                                        .setMessage(Html.fromHtml(ChannelRecActivity.this.getString(R.string.channel_submit_the_same_yet_dialog_msg)))
                                        .setWarningStyle(true)
                                        .setNegativeButton(R.string.quit_ok, (dialog, which) -> {
                                                    dialog.dismiss();
                                                    submitWorks(1);
                                                }
                                        )
                                        .setPositiveButton(R.string.choice_again, (dialog, which) -> {
                                                    dialog.dismiss();
                                                    onRecWorks();
                                                }
                                        )
                                        .show();
                            } else if ("error_1802".equals(code)) {
                                // For error_1802 the message is shown and the board is reloaded,
                                // so the grid and button reflect the server's current state.
                                CreateUtils.trace(this, msg, msg);
                                initData();
                            } else {
                                CreateUtils.trace(this, msg, msg);
                            }
                        }
                    }

                    @Override
                    protected boolean isGlobalHandleUnknownErrorCode() {
                        return false;
                    }
                });

            }
        });
    }

    /**
     * Opens the contribution view for the tapped member; the last argument is true only when the
     * viewer's member type is 1.
     */
    private void onClickAvatar(ChannelMember data) {
        ChannelEditorContributeActivity.open(this, channelID, data.getUser_id(), memberType == 1);
    }

    /**
     * Removes a member as recommender and, on success, reloads the avatar row so the
     * four-plus-marker list is rebuilt.
     */
    private void onRemove(final ChannelMember data) {//移除成员
        ChannelApi.removeRecommender(channelID, data.getUser_id(), new AbsRequestCallback() {
            @Override
            protected void onSuccess(ApiResult response) {
                dismissLoadingDialog();
                CreateUtils.trace(ChannelRecActivity.this, "移除成功，id = " + data.getUser_id(), getString(R.string.channel_rec_member_delete_success));
                getMemberListByApi();
            }

            @Override
            protected void onFail(Exception e, String msg) {
                dismissLoadingDialog();
            }
        });
    }

    private void onClickMore() {
        ChannelAllRecMemberActivity.open(this, channelID, memberType);
    }

    /**
     * Binds one grid cell: a blank slot when the work id is unset, otherwise the work card, and
     * routes clicks by recStatus.
     */
    private class WorksHolder extends BaseRecyclerHolder<ChannelWorks> implements View.OnClickListener {
        /**
         * Each holder keeps its own title builder and clears it before every bind, since holders
         * are reused for other positions.
         */
        private HtmlStringBuilder htmlStringBuilder = new HtmlStringBuilder();
        private View rvWork, rvEmpty;
        private ImageView ivEdit;
        private SimpleDraweeView sdvCover;
        private MovieCoverBlurImage movieImage;
        private TextView tvTitle, tvAuthorName;
        private UserAvatar userAvatar;

        private WorksHolder(View itemView, int viewType) {
            super(itemView, viewType);
            rvWork = getView(R.id.rv_works);
            rvEmpty = getView(R.id.rv_empty);
            ivEdit = getView(R.id.iv_edit);
            sdvCover = getView(R.id.sdv_cover);
            movieImage = getView(R.id.movie_image);
            tvTitle = getView(R.id.tv_title);
            tvAuthorName = getView(R.id.tv_author_name);
            userAvatar = getView(R.id.user_avatar);

            // Fixes the cover's width to height ratio at 1.58 so cards in both columns line up.
            sdvCover.setAspectRatio(1.58f);
        }

        @Override
        public void setData(ChannelWorks data) {
            super.setData(data);
            // Entries whose obj_id StringUtils.isUnsetID reports as unset, such as the padding
            // slots, get the empty layout.
            if (StringUtils.isUnsetID(data.getObj_id())) {
                emptyState();
            } else {
                worksState(data);
            }
        }

        /**
         * 有作品显示
         */
        private void worksState(ChannelWorks data) {
            rvWork.setVisibility(View.VISIBLE);
            rvEmpty.setVisibility(View.GONE);
            rvWork.setOnClickListener(this);
            ivEdit.setOnClickListener(this);
            // Status 1 draws every card with the highlighted border, no right margin and no edit
            // icon; any other status sets the border from obj_status and keeps a 10dp right margin
            // for the edit icon.
            switch (recStatus) {
                default:
                    if (data.getObj_status() == 1) {
                        rvWork.setBackgroundResource(R.drawable.bg_ffffff_corner_3_border_fc6970_stroke_dp1);
                    } else {
                        rvWork.setBackgroundResource(R.drawable.bg_ffffff_corner_3_border_e2e2e2);
                    }
                    ViewGroup.MarginLayoutParams layoutParams1 = (ViewGroup.MarginLayoutParams) rvWork.getLayoutParams();
                    if (layoutParams1 != null) {
                        layoutParams1.rightMargin = DisplayUtils.dp2px(10);
                        rvWork.setLayoutParams(layoutParams1);
                    }
                    ivEdit.setVisibility(View.VISIBLE);
                    break;
                case 1:
                    rvWork.setBackgroundResource(R.drawable.bg_ffffff_corner_3_border_fc6970_stroke_dp1);
                    ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) rvWork.getLayoutParams();
                    if (layoutParams != null) {
                        layoutParams.rightMargin = 0;
                        rvWork.setLayoutParams(layoutParams);
                    }
                    ivEdit.setVisibility(View.GONE);
                    break;
            }

            // Cleared first so the title never carries text from the work this holder showed
            // before.
            htmlStringBuilder.clear();
            // Types 1 and 2 use the plain cover with a 169 x 107dp image request and a
            // type-specific placeholder, type 3 uses the blurred movie cover with only its top
            // corners rounded; an unknown type leaves the title empty.
            switch (data.getObj_type()) {
                case 1:
                    sdvCover.setVisibility(View.VISIBLE);
                    movieImage.setVisibility(View.GONE);
                    sdvCover.setImageURI(TPUtil.parseImgUrl(data.getObj_img(), ScreenUtil.dpToPx(169), ScreenUtil.dpToPx(107), R.drawable.img5));
                    htmlStringBuilder.appendColorStr("#fc6970", getString(R.string.serials_comic)).appendSpace()
                            .appendStr("|").appendSpace()
                            .appendStr(data.getObj_name());
                    break;
                case 2:
                    sdvCover.setVisibility(View.VISIBLE);
                    movieImage.setVisibility(View.GONE);
                    sdvCover.setImageURI(TPUtil.parseImgUrl(data.getObj_img(), ScreenUtil.dpToPx(169), ScreenUtil.dpToPx(107), R.drawable.mrt));
                    htmlStringBuilder.appendColorStr("#ffc440", ChannelRecActivity.this.getString(R.string.movie_tab_drama)).appendSpace()
                            .appendStr("|").appendSpace()
                            .appendStr(data.getObj_name());
                    break;
                case 3:
                    sdvCover.setVisibility(View.GONE);
                    movieImage.setVisibility(View.VISIBLE);
                    final RoundingParams roundingParams = new RoundingParams();
                    roundingParams.setCornersRadii(ScreenUtil.dpToPx(3), ScreenUtil.dpToPx(3), 0, 0);
                    movieImage.getBlurImage().getHierarchy().setRoundingParams(roundingParams);
                    movieImage.setImageUrl(data.getObj_img());

                    htmlStringBuilder.appendColorStr("#35b87f", ChannelRecActivity.this.getString(R.string.comic_drama)).appendSpace()
                            .appendStr("|").appendSpace()
                            .appendStr(data.getObj_name());
                    break;
            }
            // The author avatar is requested at 30 x 30.
            userAvatar.setUserAvatar(false, TPUtil.parseImg(data.getObj_author_avatar(), 30, 30));
            userAvatar.setIdentity(data.getIdentityLevel());

            tvTitle.setText(htmlStringBuilder.build());
            tvAuthorName.setText(data.getObj_author());
            sdvCover.setOnClickListener(this);
            movieImage.setOnClickListener(this);
            userAvatar.setOnClickListener(this);
        }

        /**
         * 没作品显示
         */
        private void emptyState() {
            // Sizes the empty slot from the screen, e.g. 1080px at density 3: 1080 - 108 = 972,
            // half is 486, divided by 0.88 gives a height of 552px.
            rvEmpty.setVisibility(View.VISIBLE);
            int width = ScreenUtil.getWidthPixels() - ScreenUtil.dpToPx(36);
            rvEmpty.getLayoutParams().height = (int) (width / 2 / 0.88F);
            rvWork.setVisibility(View.GONE);
            ivEdit.setVisibility(View.GONE);
            rvEmpty.setOnClickListener(this);
        }

        /**
         * The author avatar always opens the author's page; other targets depend on recStatus.
         */
        @Override
        public void onClick(View v) {
            if (v == userAvatar) {
                AnotherNewActivity.open(itemView.getContext(), getData().getObj_author_id());
                return;
            }
            // In status 0 slots and cards open the works selection and the edit icon opens the
            // edit menu; in any other status a tap tracks an event and opens the work's viewer.
            switch (recStatus) {
                case 0:
                    if (v == rvEmpty || v == rvWork) {
                        onRecWorks();
                    } else if (v == ivEdit) {
                        onClickEdit(getData(), getAdapterPosition());
                    }
                    break;
                default:
                    AnalyticsUtil.trackEvent("w121");
                    onClickWorks(getData());
                    break;
            }
        }

    }

    /**
     * Binds one avatar in the member row; real members show their avatar with a type-dependent
     * border, and the marker entry shows an add or more icon or is hidden.
     */
    private class MemberHolder extends BaseRecyclerHolder<ChannelMember> implements View.OnClickListener {
        private UserAvatar uaMember;
        private int borderWidth;

        private MemberHolder(View itemView, int viewType) {
            super(itemView, viewType);
            uaMember = getView(R.id.iv_icon);
            uaMember.setOnClickListener(this);
            borderWidth = ScreenUtil.dpToPx(1);
        }

        @Override
        public void setData(ChannelMember data) {
            super.setData(data);
            switch (data.getType()) {
                // Visibility of the marker depends on the adapter's item count and on memberType,
                // using only the branches below.
                case CHANNEL_MEMBER_TYPE_MORE:
                    // A count of 2 shows the add icon to member type 1 and hides it for others; a
                    // count above 4 always shows the more icon.
                    if (memberListAdapter.getItemCount() == 2 || memberListAdapter.getItemCount() > 4) {
                        uaMember.setVisibility(View.VISIBLE);
                        if (memberListAdapter.getItemCount() == 2) {//空
                            if (memberType == 1) {//队长的时候显示成员
                                uaMember.setPlaceHolderImage(R.drawable.icon_add_90);
                                uaMember.setUserAvatar(false, UriUtil.getUriForResourceId(R.drawable.icon_add_90));
                            } else {//其他不显示
                                uaMember.setVisibility(View.GONE);
                            }
                        } else if (memberListAdapter.getItemCount() > 4) {//有数据
                            uaMember.setPlaceHolderImage(R.drawable.icon_more_100);
                            uaMember.setUserAvatar(false, UriUtil.getUriForResourceId(R.drawable.icon_more_100));
                        }
                    } else {//非空
                        // Counts outside 2 and above 4 show the more icon only to member type 1.
                        if (memberType == 1) {//队长的时候显示成员
                            uaMember.setVisibility(View.VISIBLE);
                            uaMember.setPlaceHolderImage(R.drawable.icon_more_100);
                            uaMember.setUserAvatar(false, UriUtil.getUriForResourceId(R.drawable.icon_more_100));
                        } else {//其他不显示
                            uaMember.setVisibility(View.GONE);
                        }
                    }

                    // The marker gets a circle with a transparent zero-width border and identity
                    // -1 so it carries no avatar border or badge.
                    RoundingParams roundingParams1 = RoundingParams.fromCornersRadius(5f);
                    roundingParams1.setBorder(getResources().getColor(R.color.color_transparent_100), 0f);
                    roundingParams1.setRoundAsCircle(true);
                    uaMember.getSdvAvatar().getHierarchy().setRoundingParams(roundingParams1);
                    uaMember.setIdentity(-1);
                    break;
                default:
                    uaMember.setVisibility(View.VISIBLE);
                    // The avatar is requested at 50 x 50 and the VIP flag is passed when getIs_vip
                    // returns 1.
                    uaMember.setUserAvatar(data.getIs_vip() == 1, TPUtil.parseImg(data.getAvatar(), 50, 50));
                    uaMember.setIdentity(data.getIdentityLevel());
                    RoundingParams roundingParams = RoundingParams.fromCornersRadius(5f);
                    int color;
                    // Members of type 1 get the color_ffc71c border and all others the
                    // color_e2e2e2 border, 1dp wide.
                    if (data.getType() == 1) {
                        color = ChannelRecActivity.this.getResources().getColor(R.color.color_ffc71c);
                    } else {
                        color = ChannelRecActivity.this.getResources().getColor(R.color.color_e2e2e2);
                    }
                    roundingParams.setBorder(color, borderWidth);
                    roundingParams.setRoundAsCircle(true);
                    uaMember.getSdvAvatar().getHierarchy().setRoundingParams(roundingParams);
                    break;
            }

        }

        @Override
        public void onClick(View v) {
            // The marker opens the full member list; any real member opens that member's
            // contribution view.
            if (CHANNEL_MEMBER_TYPE_MORE == getData().getType()) {
                AnalyticsUtil.trackEvent("w120");
                onClickMore();
            } else {
                onClickAvatar(getData());
            }
        }
    }

    /**
     * Switches between loading (0), error with retry (1) and content (99); the first two hide the
     * content and pass their code to the loading widget, and any other value changes nothing.
     */
    private void setLoadingState(int status) {
        switch (status) {
            case 0:
                nsvContent.setVisibility(View.GONE);
                clwLoading.setVisibility(View.VISIBLE);
                clwLoading.setComicLoading(status, 0, 0);
                break;
            case 1:
                nsvContent.setVisibility(View.GONE);
                clwLoading.setVisibility(View.VISIBLE);
                clwLoading.setComicLoading(status, 0, 0);
                break;
            case 99:
                nsvContent.setVisibility(View.VISIBLE);
                clwLoading.setVisibility(View.GONE);
                break;
        }
    }


}
