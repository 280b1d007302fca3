/*
 * Lists the works entered in a match, with a rank badge, vote count, author, cover and a vote or
 * share button, and handles taps on them. newView builds each row and keeps its ViewHolder in the
 * view's tag. The adapter itself listens to clicks on the cover, vote area and button, and
 * bindView stores the bound GroupList in their tags so onClick knows which entry was hit. The
 * match status is read from the data field of the hosting ComicMatchDetailActivity, so the context
 * must be that activity. Voting goes through MatchVoteApi and redraws on success, sharing fills a
 * shared ComicSerialGroupInfo that onShareComplete reports, and setDate and addDate replace or
 * extend the list.
 */
package com.evneren.gugu.modules.match.adapter;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.api.core.callback.StatusLoadingCallback;
import com.evneren.gugu.common.api.match.MatchVoteApi;
import com.evneren.gugu.common.interfaces.IOnekeyShare;
import com.evneren.gugu.common.model.Message;
import com.evneren.gugu.common.utils.AttachUtil;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.utils.Settings;
import com.evneren.gugu.common.utils.ShareUtil;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.utils.qiniu.QiniuApi;
import com.evneren.gugu.common.widget.dialog.app.MatchDialog;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.model.comic.ComicSerialGroupInfo;
import com.evneren.gugu.module.comic.serials.ComicSerialsActivity;
import com.evneren.gugu.modules.analytics.UMActionId;
import com.evneren.gugu.modules.analytics.UMAnalyticsManager;
import com.evneren.gugu.modules.create.game.CreateUtils;
import com.evneren.gugu.modules.create.views.android.adapter.BucketListAdapter;
import com.evneren.gugu.modules.create.views.android.dialog.publish.ShareDialog;
import com.evneren.gugu.modules.match.ComicMatchDetailActivity;
import com.evneren.gugu.modules.match.domain.GroupList;
import com.evneren.gugu.modules.match.domain.MatchInfo;
import com.evneren.gugu.modules.serials.api.ComicSerialsApi;
import com.evneren.gugu.modules.welcome.WelcomeActivity;
import com.evneren.lib.core.common.TypeParseUtil;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 评分详情页 -- 漫画列表
 */
public class MatchWorkListAdapter extends BucketListAdapter<GroupList> implements View.OnClickListener, AbsListView.OnScrollListener ,
        AdapterView.OnItemClickListener ,IOnekeyShare
{

    /**
     * Created on the first vote tap while the match has not started, then reused for later taps.
     */
    private MatchDialog           matchDialog;
    // 奖牌编号
    private int[]                 ids            = { R.drawable.match_no_1,
            R.drawable.match_no_2, R.drawable.match_no_3 };
    /**
     * Starts at 0, which matches none of the status branches. It is refreshed only when the
     * activity's data is non-null, otherwise it keeps the last value read.
     */
    private int                   status         = 0;
    /**
     * Kept so that setDate and addDate can change the list in place.
     */
    private List<GroupList>       elements;

    /**
     * 投票接口
     */
    private MatchVoteApi mMatchVoteApi;
    /**
     * One instance is reused for every share. onShareComplete reads the group id of the work
     * shared most recently.
     */
    private ComicSerialGroupInfo mComicSerialGroupInfo;
    /**
     * 宽高
     */
    private int mWidth ;
    private int mHeight ;

    public MatchWorkListAdapter(Context ctx, List<GroupList> elements) {
        super(ctx, elements);
        this.elements = elements;
        mMatchVoteApi = new MatchVoteApi(ctx);
        mComicSerialGroupInfo = new ComicSerialGroupInfo();

        // Fixed 111 x 70 dp cover size, used to build the resize URL for every row.
        mWidth = ScreenUtil.dpToPx(111.0F);
        mHeight = ScreenUtil.dpToPx(70.0F);
    }

    @Override
    protected View newView(int position, GroupList element) {
        View view = View.inflate(getmContext(),
                R.layout.listview_match_work_item, null);
        ViewHolder holder = new ViewHolder();
        holder.tv_pos = (TextView) view.findViewById(R.id.tv_pos);
        holder.lly_vote = (LinearLayout) view.findViewById(R.id.lly_vote);
        holder.btn_vote = (Button) view.findViewById(R.id.btn_vote);
        holder.iv_pos = (ImageView) view.findViewById(R.id.iv_pos);
        holder.tv_vote = (TextView) view.findViewById(R.id.tv_vote);
        holder.tv_author_name = (TextView) view.findViewById(R.id.tv_author_name);
        holder.tv_group_name = (TextView) view.findViewById(R.id.tv_group_name);
        holder.iv_match = (SimpleDraweeView) view.findViewById(R.id.iv_match);
        if(TPUtil.bSpeicalPhone()){
            TPUtil.setSpecialSimpleDraweeView(holder.iv_match);
        }
        // All three views share this adapter as their listener, and onClick tells them apart by
        // view id.
        holder.lly_vote.setOnClickListener(MatchWorkListAdapter.this);
        holder.btn_vote.setOnClickListener(MatchWorkListAdapter.this);
        holder.iv_match.setOnClickListener(MatchWorkListAdapter.this);

        view.setTag(holder);

        return view;
    }

    @Override
    protected void bindView(View view, int position, GroupList element)
    {
        ViewHolder holder = (ViewHolder) view.getTag();

        //赋值
        holder.lly_vote.setTag(element);
        // Rebinding a recycled row replaces these tags, so a later tap always resolves to the
        // entry currently shown.
        holder.btn_vote.setTag(element);
        holder.iv_match.setTag(element);

        // Assumes the context is a ComicMatchDetailActivity. If its data is null, the status from
        // an earlier bind stays in use.
        if (((ComicMatchDetailActivity)getmContext()).data != null)
        {
            status = ((ComicMatchDetailActivity)getmContext()).data.getStatus();
        }

        //状态(1:未开始, 2:投稿中, 3:评分中,4:已结束)
        if (status == 1){//未开始
            holder.tv_pos.setVisibility(View.GONE);
            holder.iv_pos.setVisibility(View.GONE);
        }else if (position >= 0&&position<3){
            holder.tv_pos.setVisibility(View.GONE);
            holder.iv_pos.setVisibility(View.VISIBLE);
            holder.iv_pos.setImageResource(ids[position]);
        }else {
            holder.iv_pos.setVisibility(View.GONE);
            holder.tv_pos.setVisibility(View.VISIBLE);
            holder.tv_pos.setText(String.valueOf(position + 1));
        }

        // Concatenating with "" turns the numeric vote into text, and a null name would show as
        // the text "null".
        holder.tv_vote.setText("" + element.getVote());
        holder.tv_author_name.setText("" + element.getAuthor_name());
        holder.tv_group_name.setText("" + element.getGroup_name());

        // The server prefix is added to the stored key, and the cover is requested at the fixed
        // 111 x 70 dp size.
        String titleImg = QiniuApi.getQiniuServerURL() + element.getTitle_image();
        Uri uri = Uri.parse(QiniuUtil.getImagePressUrl(titleImg, mWidth, mHeight, 95));
        holder.iv_match.setImageURI(uri);

        //默认显示投票
        holder.btn_vote.setEnabled(true);
        // Every button state is reset before branching, so a recycled row does not keep the
        // disabled state, hidden state or share background of a previous entry.
        holder.lly_vote.setEnabled(true);
        holder.btn_vote.setVisibility(View.VISIBLE);
        holder.btn_vote.setBackgroundResource(R.drawable.gugu_button_corner);
        //判断是否自己的作品
        String userId = SettingsManagement.getUserId();
        int author_id = element.getAuthor_id();
        // An empty user id becomes "0" so that parseInt gets a number; a user who is not logged in
        // then matches only works with author_id 0.
        if(TextUtils.isEmpty(userId)) userId = "0";
        if (author_id == Integer.parseInt(userId))
        {
            // On the user's own work the button becomes a share button. It stays enabled whatever
            // has_vote says and stays visible in status 3.
            holder.btn_vote.setBackgroundResource(R.drawable.gugu_button_macth_share);
            holder.btn_vote.setText(getmContext().getResources().getText(R.string.ha_share));
        }else{
            // 是否投票
            if (element.getHas_vote() == 0){// 1:投，0 ：未投
                holder.btn_vote.setEnabled(true);
                holder.lly_vote.setEnabled(true);
                holder.btn_vote.setText(getmContext().getResources().getText(R.string.match_button_vote));
            }else {
                holder.btn_vote.setEnabled(false);
                holder.lly_vote.setEnabled(false);
                holder.btn_vote.setText(getmContext().getResources().getText(R.string.match_button_voted));
            }

            // In status 3 the vote button is hidden only for other users' works.
            if (status == 3) {
                holder.btn_vote.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Both scroll callbacks post the result of AttachUtil.isAdapterViewAttach for the list as
        // an EventBus event.
        EventBus.getDefault().post(AttachUtil.isAdapterViewAttach(view));
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        EventBus.getDefault().post(AttachUtil.isAdapterViewAttach(view));
    }

    public void stop() {
        // Only redraws the rows from the current list.
        notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        GroupList matchList = getList().get(position);
        openGroup(matchList);
    }

    /**
     * 判断是否自己的作品，然后跳转
     *
     * @param matchList
     */
    private void openGroup(GroupList matchList)
    {
        // Records the event, then opens the work in edit mode if the current user is its author
        // and in read mode otherwise.
        UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A546);
        //判断是否自己的作品
        if (matchList.getAuthor_id() == TypeParseUtil.parseInt(SettingsManagement.getUserId()))
        {
            ComicSerialsActivity.edit(getmContext(), String.valueOf(matchList.getGroup_id()));
        }else {
            ComicSerialsActivity.read(getmContext(), String.valueOf(matchList.getGroup_id()));
        }
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.iv_match:
                GroupList matchList = (GroupList)v.getTag();
                UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A546);
                // Tapping the cover always opens read mode, even on the user's own work, while a
                // row tap goes through openGroup.
                ComicSerialsActivity.read(getmContext(), String.valueOf(matchList.getGroup_id()));
                break;
            case R.id.lly_vote:
                //状态(1:未开始, 2:投稿中, 3:评分中,4:已结束)
                if (((ComicMatchDetailActivity)getmContext()).data != null)
                {
                    status = ((ComicMatchDetailActivity)getmContext()).data.getStatus();
                }

                if (status == 3)
                {

                }
                break;
            case R.id.btn_vote:

                //给个判断提示
                MatchInfo matchInfo = ((ComicMatchDetailActivity)getmContext()).data;
                // Without match data the tap reports match_award_toast_string through
                // CreateUtils.trace and stops before any status check.
                if (matchInfo == null){
                    CreateUtils.trace(getmContext(), "MatchWorkListAdapter=",
                            getmContext().getResources().getString(R.string.match_award_toast_string));
                    return;
                }

                //状态(1:未开始, 2:投稿中, 3:评分中,4:已结束)
                if (((ComicMatchDetailActivity)getmContext()).data != null)
                {
                    status = ((ComicMatchDetailActivity)getmContext()).data.getStatus();
                }

                // Before the match starts a tap only shows the explanatory dialog; any other
                // status goes on to the login check.
                if (status == 1){
                    //未开始 评分
                    if (matchDialog == null) {
                        matchDialog = MatchDialog.getInstance(getmContext(),
                                ScreenUtil.getWidthPixels());
                    }
                    matchDialog.setTitle(R.string.match_detail_dig_title);
                    matchDialog.setMessage(R.string.match_detail_dig_msg);
                    matchDialog.setOkBtnMatch(R.string.match_dig_ok);
                    matchDialog.show();

                }else {

                    // 判断是否登录
                    String userId = SettingsManagement.getUserId();
                    // Login is decided by Settings.isRegistered, not by the user id read above. A
                    // user who is not registered is sent to WelcomeActivity and nothing else
                    // happens.
                    if (!Settings.isRegistered()) {
                        // 未登陆，提示登陆
                        WelcomeActivity.openWelcome(getmContext(), true);
                        return;
                    }

                    // 投票 自己分享
                    GroupList element = (GroupList) v.getTag();
                    int author_id = element.getAuthor_id();
                    if(TextUtils.isEmpty(userId)) userId = "0";
                    //分享
                    if (author_id == Integer.parseInt(userId)) {
                        // The user's own work is shared; any other work is voted for.
                        matchShare(element);
                    } else {

                        //投票接口

                        matchVote(v, element);

                    }

                }
                break;
        }
    }

    /**
     * 分享
     * @param mGroupList
     */
    private void matchShare(GroupList mGroupList) {
        CreateUtils.trace(this, "matchShare");

        if(mGroupList == null) return;

        // The shared info object is overwritten here, so a later onShareComplete reports this
        // group.
        mComicSerialGroupInfo.setGroup_id("" + mGroupList.getGroup_id());
        mComicSerialGroupInfo.setName(mGroupList.getGroup_name());
        mComicSerialGroupInfo.setSummary(mGroupList.getSummary());
        mComicSerialGroupInfo.setTitle_image(mGroupList.getTitle_image());

        if(mComicSerialGroupInfo != null){
            // isMe compares the author id as text with the stored user id, so an empty user id
            // never matches.
            boolean isMe = TextUtils.equals("" + mGroupList.getAuthor_id(), SettingsManagement.getUserId());
            ShareDialog mShareDialog = new ShareDialog(getmContext());
            mShareDialog.onShowShare(ShareUtil.ShareModel.createSerializeShareModel(mComicSerialGroupInfo ,isMe));
            mShareDialog.setmIOneKeyShare(this);
            mShareDialog.show();
        }
    }

    /**
     * 投票api
     *
     * @param v
     * @param groupList
     */
    public void matchVote(final View v, final GroupList groupList)
    {
        // Sends the group id to MatchVoteApi. Only the success callback changes data; every
        // failure path just traces a message.
        mMatchVoteApi.matchVote(groupList.getGroup_id(), new MatchVoteApi.IMatchAwardApiCallBack()
        {

            @Override
            public void onMatchVoteApiSucceed(Message message)
            {
                //成功
                groupList.setHas_vote(1);
                // The bound entry is updated locally, for example 12 votes becomes 13 with
                // has_vote set to 1, so the next bind shows the disabled "voted" button without
                // reloading.
                groupList.setVote(groupList.getVote() + 1);

                for (GroupList ee : elements) {
                    if (ee.getGroup_id() == groupList.getGroup_id()) {
                        ee = groupList;
                    }
                }
                // The redraw makes the new count and button state visible.
                notifyDataSetChanged();

                //统计投票
                UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A551);
                CreateUtils.trace(this, "matchVote",
                        "" + message.getMessage());

            }

            @Override
            public void onMatchVoteApiError(Message message)
            {
                CreateUtils.trace(this, "matchVote",
                        "" + message.getMessage());
            }

            @Override
            public void onMatchVoteApiNetWorkError()
            {
                // Network errors and service errors trace the same net_work_error string.
                CreateUtils.trace(this, "matchVote",
                        getmContext().getResources().getString(
                                R.string.net_work_error));

            }

            @Override
            public void onMatchVoteApiServiceError()
            {
                CreateUtils.trace(this, "matchVote",
                        getmContext().getResources().getString(
                                R.string.net_work_error));

            }
        });
    }

    /**
     * Stored in each row's tag by newView so that bindView can skip findViewById.
     */
    class ViewHolder
    {
        private TextView tv_pos, tv_vote, tv_author_name, tv_group_name;
        private SimpleDraweeView iv_match;
        private ImageView iv_pos;
        private LinearLayout lly_vote;
        private Button btn_vote;
    }

    /**
     * 设置list
     *
     * @param data
     */
    public void setDate(List<GroupList> data)
    {
        // Clears and refills the held list only when it exists, and redraws in either case.
        if(elements != null) {
            elements.clear();
            elements.addAll(data);
        }
        notifyDataSetChanged();
    }

    /**
     * 在已有的list中添加，并根据数据量开关load more
     *
     * @param data
     */
    public void addDate(List<GroupList> data)
    {
        // Appends non-empty pages. A page of fewer than 10 items, including an empty one, turns
        // load more off, and 10 or more turns it on; for example 7 items disables it, and a null
        // page leaves the list unchanged but enables it.
        if (data != null && data.size() > 0)
        {
            elements.addAll(data);
        }
        //check if load more is needed:
        if (data != null && data.size() < 10) {
            disableLoadMore();
        } else {
            enableLoadMore();
        }
        notifyDataSetChanged();
    }

    /***
     * 分享成功统计
     */
    @Override
    public void onShareComplete() {
        // Reports the share for the group stored by the last matchShare call. Success and failure
        // are only traced.
        ComicSerialsApi.shareSerials(mComicSerialGroupInfo.getGroup_id(), new StatusLoadingCallback(null) {
            @Override
            public void onSuccess() {
                CreateUtils.trace(this,"shareSerials(分享成功)");
            }

            @Override
            public void onFail(String msg) {
                CreateUtils.trace(this,msg);
            }
        });
    }
}
