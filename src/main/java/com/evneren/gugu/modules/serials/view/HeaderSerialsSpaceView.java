/*
 * Builds the header of a serial detail page from a ComicGroupInfoData: a blurred and a sharp
 * cover, title, view and like counts, either the owner's edit tools or the author row with a
 * follow button, channel info, one linked cooperation work, and an optional match panel. setData
 * is the single entry point; it stores the data and computes a serials state from ownership, match
 * status and the caller's "from" value, and that state decides which of two match headers is
 * shown. Clicks, follow and vote requests and match-header callbacks all read the stored data, so
 * they depend on setData having run. Countdown expiry and share requests leave the view as
 * EventBus events.
 */
package com.evneren.gugu.modules.serials.view;

import android.content.Context;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.api.match.MatchVoteApi;
import com.evneren.gugu.common.api.users.UserFollowUserApi;
import com.evneren.gugu.common.api.users.UserGetUserInfoApi;
import com.evneren.gugu.common.model.Alerts;
import com.evneren.gugu.common.model.Message;
import com.evneren.gugu.common.model.data;
import com.evneren.gugu.common.model.user;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.utils.Settings;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.utils.qiniu.QiniuApi;
import com.evneren.lib.core.common.HtmlStringBuilder;
import com.evneren.gugu.common.widget.TimerTextView;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.data.model.comic.ComicGroupInfoData;
import com.evneren.gugu.data.model.match.MatchState;
import com.evneren.gugu.data.model.works.SerialsWorks;
import com.evneren.gugu.libraries.common.CollectionUtils;
import com.evneren.gugu.libraries.common.StringUtils;
import com.evneren.gugu.module.comic.serials.ComicSerialsActivity;
import com.evneren.gugu.modules.analytics.UMActionId;
import com.evneren.gugu.modules.analytics.UMAnalyticsManager;
import com.evneren.gugu.modules.another.AnotherNewActivity;
import com.evneren.gugu.modules.channel.controllers.ComicBelongChannelListActivityController;
import com.evneren.gugu.modules.create.game.CreateUtils;
import com.evneren.gugu.modules.drama.serial.DramaSerialsActivity;
import com.evneren.gugu.modules.match.ComicMatchDetailActivity;
import com.evneren.gugu.modules.match.event.MatchVoteEvent;
import com.evneren.gugu.modules.match.widget.MatchSerialsHeaderForEditView;
import com.evneren.gugu.modules.match.widget.MatchSerialsHeaderForReadView;
import com.evneren.gugu.modules.serials.AddSerialsActivity;
import com.evneren.gugu.modules.serials.SerialsProductionRecordActivity;
import com.evneren.gugu.modules.serials.event.ComicSerialsEvent;
import com.evneren.gugu.modules.user.view.UserAvatar;
import com.evneren.gugu.modules.user.view.UserLevelView;
import com.evneren.gugu.modules.welcome.WelcomeActivity;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 漫画连载页面头部自定义控件
 *
 * @deprecated
 */

@Deprecated
public class HeaderSerialsSpaceView extends LinearLayout implements View.OnClickListener,UserGetUserInfoApi.iUserGetUserInfoCallback,UserFollowUserApi.iUserFollowUserCallback, MatchSerialsHeaderForReadView.OnBtnClickListener, TimerTextView.OnTimeOverListener, MatchVoteApi.IMatchAwardApiCallBack, MatchSerialsHeaderForEditView.OnTopClickListener {

    /**
     * States for the plain serial page (from == 0): the tens digit is 2 when the viewer owns the
     * serial and 1 otherwise, and the units digit is 0 for no match, 1 not started, 2 running and
     * 3 ended.
     */
    public static final int MINE_MATCH_START_STATE = 21;//我参与了非竞赛系列 比赛未开始
    public static final int MINE_MATCH_STARTING_STATE = 22;//我参与了非竞赛系列 比赛中
    public static final int MINE_MATCH_END_STATE = 23;//我参与了系列 比赛已结束
    public static final int MINE_NOT_MATCH_STATE = 20;//我未参与比赛
    public static final int NOT_MINE_MATCH_START_STATE = 11;//我浏览他人的漫画 比赛没开始
    public static final int NOT_MINE_MATCH_STARTING_STATE = 12;//我浏览他人的漫画 比赛正在继续
    public static final int NOT_MINE_MATCH_END_STATE = 13;//我浏览过的连载,比赛已结束
    public static final int NOT_MINE_NOT_MATCH_STATE = 10;//我浏览过的连载，还没有参加比赛

    /**
     * States in the hundreds are for match pages; the two "start" constants share the value 111,
     * so a switch can list only one of them and that label matches both.
     */
    public static final int MATCH_MINE_MATCH_START_STATE = 111;//我参加的竞赛未开始
    public static final int MATCH_NOTMINE_MATCH_START_STATE = 111;//竞赛未开始
    public static final int MATCH_NOTMINE_MATCH_STARTING_STATE = 112;//竞赛进行中
    public static final int MATCH_MINE_MATCH_STARTING_STATE = 122;//竞赛进行中本人
    public static final int MATCH_NOTMINE_MATCH_END_STATE = 113;//竞赛结束
    public static final int MATCH_MINE_MATCH_END_STATE = 123;//竞赛结束本人
    /**
     * Returned by getSerialsState when "from" is neither 0 nor 1, or when match_status is outside
     * 1 to 3.
     */
    public static final int ERROR_STATE = -99;//状态报错

    /**
     * Created once in init and reused for every follow and unfollow request.
     */
    private UserFollowUserApi userFollowUserApi;

    private SimpleDraweeView blurImg;
    private SimpleDraweeView img;
    private TextView title;
    private TextView viewAndLike;
    private LinearLayout llMySerialsEditor;
    private LinearLayout llMyInfo;
    private LinearLayout llCooperation;
    private UserAvatar imgAuthor;
    private TextView tvUsername;
    private UserLevelView ulvLevel;
    private Button btnFollow;
    private ChannelIconLineView channelIconLineView;
    private TextView tvChannelName;
    private SimpleDraweeView sdvChannel;
    private View llChannel;

    /**
     * Set by setData and read by every click and API callback; stays null until setData is called.
     */
    private ComicGroupInfoData data;
    /**
     * Starts false, so every click on the header is ignored until setCanClick(true) is called.
     */
    private boolean canClick;

    /**
     * 1 means the viewer follows the author, any other value means not; seeded from has_follow and
     * flipped by followAuthor.
     */
    private int isFollow;
    private MatchSerialsHeaderForEditView matchHeaderForEdit;
    private MatchSerialsHeaderForReadView matchHeaderForRead;
    /**
     * Last state computed by initMatchState; the match headers receive it through setState and
     * pass it back in onClick(int).
     */
    private int serialsState;
    private TextView tvCooperationTitle;
    private SimpleDraweeView sdvCooperationImage;
    private View vLine;

    public HeaderSerialsSpaceView(Context context) {
        super(context);
        init();
    }

    public HeaderSerialsSpaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public HeaderSerialsSpaceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Inflates the layout into this LinearLayout, looks up the child views and wires the clickable
     * ones to this class's onClick. Author detection starts enabled.
     */
    private void init() {
        inflate(getContext(), R.layout.header_serials_space_view, this);
        blurImg = findViewById(R.id.serials_vague_bg);
        img = findViewById(R.id.serials_img);
        title = findViewById(R.id.serials_title);
        viewAndLike = findViewById(R.id.view_and_like);
        vLine = findViewById(R.id.v_line);
        llChannel = findViewById(R.id.ll_channel);
        llChannel.setOnClickListener(this);
        sdvChannel = findViewById(R.id.sdv_channel);
        tvChannelName = findViewById(R.id.tv_channel_name);
        llMySerialsEditor = findViewById(R.id.ll_my_serials_editor);
        View tvEdit = findViewById(R.id.tv_edit);
        View tvGuiji = findViewById(R.id.tv_guiji);
        tvEdit.setOnClickListener(this);
        tvGuiji.setOnClickListener(this);
        llMyInfo = findViewById(R.id.ll_my_info);
        imgAuthor = findViewById(R.id.imgAuthor);
        imgAuthor.setOnClickListener(this);
        tvUsername = findViewById(R.id.tv_user);
        ulvLevel = findViewById(R.id.ulv_level);
        btnFollow = findViewById(R.id.btn_follow);
        btnFollow.setOnClickListener(this);
        channelIconLineView = findViewById(R.id.view_channel_icon_line);
        channelIconLineView.setOnClickListener(this);
        llCooperation = findViewById(R.id.ll_cooperation);
        sdvCooperationImage = findViewById(R.id.sdv_cooperation_image);
        tvCooperationTitle = findViewById(R.id.tv_cooperation_title);
        matchHeaderForEdit = findViewById(R.id.headerTopView);
        matchHeaderForRead = findViewById(R.id.match_mid_view);
        setBackgroundColor(ContextCompat.getColor(getContext(), R.color.color_f2f2f2));
        setOrientation(VERTICAL);
        userFollowUserApi=new UserFollowUserApi(getContext());
        mAutoRealizedAuthor = true;
    }

    /**
     * When false, isMySerials and the owner branch of setData treat every serial as someone
     * else's, even the viewer's own; it must be set before setData to have an effect.
     */
    private boolean mAutoRealizedAuthor;

    public void setAutoRealizedAuthor(boolean autoRealizedAuthor) {
        mAutoRealizedAuthor = autoRealizedAuthor;
    }

    @Override
    public void onClick(View v) {
        // The edit, author-avatar and record branches read data.getGroup_info() without a null
        // check, so they rely on setData having been called first.
        if (!canClick) return;
        switch (v.getId()) {
            case R.id.tv_edit:
                UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A793);
                AddSerialsActivity.open(getContext(), data.getGroup_info());
                break;
            case R.id.btn_follow:
                // Unregistered users get the welcome screen instead of a follow request.
                if (!Settings.isRegistered()) {
                    WelcomeActivity.openWelcome(getContext(), true);
                } else {
                    followAuthor();
                }
                break;
            case R.id.ll_channel:
                // Channel navigation only happens when the group has channel info; otherwise the
                // click does nothing.
                if (data != null && data.getGroup_info() != null && data.getGroup_info().getChannel_info() != null) {
                    ComicBelongChannelListActivityController.read(getContext(), data.getGroup_info().getGroup_id(), 1);
                }
                break;
            case R.id.imgAuthor:
                AnotherNewActivity.open(getContext(),data.getGroup_info().getUser_id());
                break;
            case R.id.view_channel_icon_line:
                if (data != null && data.getGroup_info() != null && data.getGroup_info().getChannel_info() != null) {
                    ComicBelongChannelListActivityController.edit(getContext(), data.getGroup_info().getGroup_id(), 1);
                }
                break;
            case R.id.tv_guiji:
                UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A792);
                SerialsProductionRecordActivity.open(data.getGroup_info(), getContext());
                break;
            default:
                break;
        }
    }

    /**
     * Toggles following optimistically: the button text, background and isFollow change right
     * away, before the request returns. "1" is sent when unfollowing and "0" when following; for
     * example with isFollow == 1 the request carries "1", the button switches to the add-follow
     * look and isFollow becomes 0.
     */
    public void followAuthor(){
        if (1 == isFollow) {//需要取消关注
            UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A800);
            userFollowUserApi.followOne(data.getGroup_info().getUser_id(), "1", this);
            isFollow = 0;
            btnFollow.setText(R.string.aa_addfollow);
            btnFollow.setBackgroundResource(R.drawable.gugu_button_corner);
        } else {//需要关注
            btnFollow.setBackgroundResource(R.drawable.gugu_button_corner_gray);
            btnFollow.setText(R.string.gugu_haa_follow_cancle);
            userFollowUserApi.followOne(data.getGroup_info().getUser_id(), "0", this);
            isFollow = 1;
        }
    }

    /**
     * Fills the whole header in a fixed order: store the data and follow flag, cover, title and
     * counts, then owner or visitor layout, cooperation, and last the match panel. "from" selects
     * the page context that getSerialsState uses (0 or 1); other values yield ERROR_STATE and no
     * match panel.
     */
    public void setData(ComicGroupInfoData data,int from){
        this.data=data;
        isFollow= data.getGroup_info().getHas_follow();
        setSerialsTitleImg(data);
        title.setText(data.getGroup_info().getName());
        HtmlStringBuilder builder = new HtmlStringBuilder(getContext().getResources());
        // Builds one styled line: view icon, view count, two spaces, like icon, like count.
        builder.appendDrawable(R.drawable.icon_view_30)
                .appendSpace()
                .appendStr(data.getGroup_info().getViews())
                .appendSpace().appendSpace()
                .appendDrawable(R.drawable.icon_like_30)
                .appendSpace()
                .appendStr(data.getGroup_info().getLike());
        viewAndLike.setText(builder.build());
        builder.clear();
        //自己的漫画
        if (mAutoRealizedAuthor && data.getGroup_info().getUser_id().equals(SettingsManagement.getUserId())) {
            vLine.setVisibility(GONE);
            llMySerialsEditor.setVisibility(VISIBLE);
            llChannel.setVisibility(GONE);
            llMyInfo.setVisibility(GONE);
            // The icon strip is filled only when channel_list holds at least one entry; null or
            // empty hides it.
            if (data.getGroup_info().getChannel_list() != null && data.getGroup_info().getChannel_list().size() > 0) {
                channelIconLineView.setData(data.getGroup_info().getChannel_list());
                channelIconLineView.setVisibility(VISIBLE);
            } else {
                channelIconLineView.setVisibility(GONE);
            }
        } else {
            vLine.setVisibility(VISIBLE);
            llMySerialsEditor.setVisibility(GONE);
            // Visitor branch: the channel row shows only if channel info exists and its channel_id
            // is set, as judged by StringUtils.isUnsetID.
            if (data.getGroup_info().getChannel_info() != null && !StringUtils.isUnsetID(data.getGroup_info().getChannel_info().channel_id)) {
                sdvChannel.setImageURI(TPUtil.parseAvatarForSize30(data.getGroup_info().getChannel_info().title_image));
                tvChannelName.setText(data.getGroup_info().getChannel_info().title);
                llChannel.setVisibility(VISIBLE);
            } else{
                llChannel.setVisibility(GONE);
            }
            llMyInfo.setVisibility(VISIBLE);
            imgAuthor.setUserAvatar(1==data.getGroup_info().getIs_vip(),TPUtil.parseAvatarForSize50(data.getGroup_info().getAvatar()));
            tvUsername.setText(data.getGroup_info().getNickname());
            ulvLevel.setLevel(data.getGroup_info().getUserLevel());
            // The button's look follows isFollow; 0 shows add-follow and any other value shows the
            // followed style.
            if (isFollow==0){//没有关注
                btnFollow.setBackgroundResource(R.drawable.gugu_button_corner);
                btnFollow.setText(R.string.aa_addfollow);
            }else{
                btnFollow.setBackgroundResource(R.drawable.gugu_button_corner_gray);
                btnFollow.setText(R.string.gugu_haa_follow_cancle);
            }
            channelIconLineView.setVisibility(GONE);
        }
        List<SerialsWorks> cooperations = data.getGroup_info().getCooperation_list();
        setCooperations(cooperations);
        //初始化竞赛状态
        initMatchState(data,from);
    }

    public void setCanClick(boolean canClick) {
        this.canClick = canClick;
    }

    // 封面图：背景为模糊图，前景为压缩图
    private void setSerialsTitleImg(ComicGroupInfoData data) {
        String groupIconImg = data.getGroup_info().getTitle_image();
        int width = ScreenUtil.dpToPx(183.0F);
        int height = (int) (width / 1.61);
        blurImg.setImageURI(QiniuApi.getBlurImageUrl(QiniuApi.fixImgUrl(groupIconImg), width, height));
        img.setImageURI(Uri.parse(QiniuApi.getImagePressUrl(QiniuApi.fixImgUrl(groupIconImg), width, height, 90)));
    }

    /**
     * Only the first cooperation work is shown; null or empty lists hide the row.
     */
    private void setCooperations(List<SerialsWorks> cooperations) {
        if (CollectionUtils.isEmpty(cooperations)) {
            llCooperation.setVisibility(GONE);
        } else {
            llCooperation.setVisibility(VISIBLE);
            final SerialsWorks works = cooperations.get(0);
            sdvCooperationImage.setImageURI(TPUtil.parseThumbImg(works.imageCover));
            tvCooperationTitle.setText(works.title);
            // The listener captures this particular work, so each setData call installs a fresh
            // listener for the current first item.
            llCooperation.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Comic serials and drama serials open their own detail screens; any other
                    // type makes the click do nothing.
                    switch (works.type) {
                        case ComicSerials:
                            ComicSerialsActivity.read(getContext(), String.valueOf(works.id));
                            break;
                        case PlaysSerials:
                            DramaSerialsActivity.openDetail(getContext(), String.valueOf(works.id));
                            break;
                    }
                }
            });
        }
    }

    /**
     * Hides both match headers, then shows at most one of them according to the computed state.
     * The read header covers the visitor-start, visitor-running and match-page states; the edit
     * header covers the owner's start and running states; all other states leave both hidden.
     */
    private void initMatchState(ComicGroupInfoData data,int from){

        serialsState = getSerialsState(data,from);
        resetMatchMsg();
        MatchState vote_status = data.getGroup_info().getVote_status();
        switch (serialsState) {
            case MATCH_NOTMINE_MATCH_END_STATE:
                break;
            case MATCH_MINE_MATCH_END_STATE:
                break;
            case NOT_MINE_MATCH_START_STATE:
            case NOT_MINE_MATCH_STARTING_STATE:
            case MATCH_MINE_MATCH_START_STATE:
            case MATCH_NOTMINE_MATCH_STARTING_STATE:
            case MATCH_MINE_MATCH_STARTING_STATE:
                // Only these states dereference vote_status; getSerialsState reaches them only
                // when vote_status is non-null.
                String matchName1 ="正在参加："+vote_status.getMatch_name();
                matchHeaderForRead.setMatchName(matchName1);
                matchHeaderForRead.setVisibility(VISIBLE);
                matchHeaderForRead.setState(serialsState);
                // Remaining seconds are the server's time_diff minus the seconds elapsed since
                // http_time_interval, a millisecond timestamp. For example time_diff 3600 with
                // 90,000 ms elapsed gives 3600 - 90 = 3510.
                long resultMineTimeInterval = vote_status.getTime_diff() - ((System.currentTimeMillis() - vote_status.getHttp_time_interval()) / 1000);
                matchHeaderForRead.setDiff(resultMineTimeInterval);
                matchHeaderForRead.setRankCount(vote_status.getVote_num(),vote_status.getRank(),vote_status.getGroup_num());
                matchHeaderForRead.setVote(vote_status.getHas_vote());
                // This view receives the read header's button clicks and timer expiry, handled in
                // onClick(int) and onTimeOver.
                matchHeaderForRead.setOnBtnClickListener(this);
                matchHeaderForRead.setTimerOverListener(this);
                break;
            case MINE_MATCH_START_STATE:
            case MINE_MATCH_STARTING_STATE:
                matchHeaderForEdit.setVisibility(VISIBLE);
                matchHeaderForEdit.setState(serialsState);
                //剩余时间
                long resultStartTimeInterval = vote_status.getTime_diff() - ((System.currentTimeMillis() - vote_status.getHttp_time_interval()) / 1000);
                matchHeaderForEdit.setTimerView(resultStartTimeInterval);
                matchHeaderForEdit.setTvTotalTicket(vote_status.getVote_num());
                matchHeaderForEdit.setRankText(vote_status.getRank());
                matchHeaderForEdit.setTimerOverListener(this);
                matchHeaderForEdit.setOnTopClickListener(this);
                break;
            case MINE_MATCH_END_STATE:
                break;
            case MINE_NOT_MATCH_STATE:
                //不需要处理
                break;
            case NOT_MINE_MATCH_END_STATE:
                break;
            case NOT_MINE_NOT_MATCH_STATE:
                break;
            case ERROR_STATE:
                break;

        }
    }

    /**
     * Maps "from", ownership and match status to a state constant. For from == 0 ownership is
     * checked first and then match membership; for from == 1 membership is checked first. With
     * from == 1, a serial of someone else and match_status 2, the result is
     * MATCH_NOTMINE_MATCH_STARTING_STATE (112).
     */
    private int getSerialsState(ComicGroupInfoData data,int from) {
        MatchState matchState = data.getGroup_info().getVote_status();
        int state= ERROR_STATE;
        if (from==0) {
            if (isMySerials(data)) {
                // isJoinMatch only tests that vote_status is non-null, so a null vote_status means
                // "not in a match".
                if (!isJoinMatch(matchState)) {
                    state= MINE_NOT_MATCH_STATE;
                }else{
                    // Status values 1, 2 and 3 map to start, running and ended; anything else
                    // keeps ERROR_STATE.
                    switch (matchState.getMatch_status()) {
                        case 1:
                            state= MINE_MATCH_START_STATE;
                            break;
                        case 2:
                            state= MINE_MATCH_STARTING_STATE;
                            break;
                        case 3:
                            state= MINE_MATCH_END_STATE;
                            break;
                    }
                }
                //别人系列
            }else{
                // For serials owned by others on the plain page, status 1 maps to
                // MINE_MATCH_START_STATE, which initMatchState shows with the edit header, while
                // statuses 2 and 3 use the visitor constants.
                if (!isJoinMatch(matchState)) {
                    state= NOT_MINE_NOT_MATCH_STATE;
                }else{
                    switch (matchState.getMatch_status()) {
                        case 1:
                            state= MINE_MATCH_START_STATE;
                            break;
                        case 2:
                            state= NOT_MINE_MATCH_STARTING_STATE;
                            break;
                        case 3:
                            state= NOT_MINE_MATCH_END_STATE;
                            break;
                    }
                }
            }
        }
        //竞赛系列
        else if (from == 1) {
            if (!isJoinMatch(matchState)) {
                if (isMySerials(data)) {
                    state= MINE_NOT_MATCH_STATE;
                }else{
                    state= NOT_MINE_NOT_MATCH_STATE;
                }
            }else {
                if (isMySerials(data)) {
                    switch (matchState.getMatch_status()) {
                        case 1:
                            state= MINE_MATCH_START_STATE;
                            break;
                        case 2:
                            state= MINE_MATCH_STARTING_STATE;
                            break;
                        case 3:
                            state= MINE_MATCH_END_STATE;
                            break;
                    }
                }else {
                    switch (matchState.getMatch_status()) {
                        case 1:
                            state= NOT_MINE_MATCH_START_STATE;
                            break;
                        case 2:
                            state= MATCH_NOTMINE_MATCH_STARTING_STATE;
                            break;
                        case 3:
                            state= NOT_MINE_MATCH_END_STATE;
                            break;
                    }
                }
            }
        }
        return state;
    }

    private boolean isJoinMatch(MatchState matchState){
        return matchState != null;
    }

    private boolean isMySerials(ComicGroupInfoData data){
        // Compares the serial's owner id with the stored user id; the result is false whenever
        // mAutoRealizedAuthor is false.
        return mAutoRealizedAuthor && data.getGroup_info().getUser_id().equals(SettingsManagement.getUserId()); //确认是不是本人系列
    }

    /**
     * Called before every new state is shown, so a header from an earlier setData call doesn't
     * stay visible.
     */
    private void resetMatchMsg() {
        matchHeaderForEdit.setVisibility(View.GONE);
        matchHeaderForRead.setVisibility(View.GONE);
    }

    /**
     * The edit header's top area opens the match detail screen; this reads vote_status without a
     * null check, and only the edit header, which is shown only when vote_status is non-null,
     * calls it.
     */
    @Override
    public void onTopClick() {
        MatchState matchState = data.getGroup_info().getVote_status();
        ComicMatchDetailActivity.open(getContext(),matchState.getMatch_name(),matchState.getMatch_id());
    }

    /**
     * Handles the read header's button according to the state it was given: before the start it
     * opens match details, while running it votes, and for the owner's running state it posts a
     * share event.
     */
    @Override
    public void onClick(int state) {
        switch (state) {
            case NOT_MINE_MATCH_START_STATE:
            case MATCH_MINE_MATCH_START_STATE:
                CreateUtils.trace(this,"onClick() 跳转至比赛界面");
                MatchState matchState = data.getGroup_info().getVote_status();
                if (matchState != null) ComicMatchDetailActivity.open(getContext(),matchState.getMatch_name(),matchState.getMatch_id());
                break;
            case NOT_MINE_MATCH_STARTING_STATE:
            case MATCH_NOTMINE_MATCH_STARTING_STATE:
                // Voting requires registration; unregistered users are sent to the welcome screen
                // instead.
                if (!Settings.isRegistered()) {
                    WelcomeActivity.openWelcome(getContext(),true);
                } else {
                    CreateUtils.trace(this,"HeaderSerialsSpaceView onClick() 投票");
                    MatchVoteApi mMatchVoteApi = new MatchVoteApi(getContext());
                    // Integer.parseInt throws NumberFormatException if the group id is not a
                    // decimal integer.
                    mMatchVoteApi.matchVote(Integer.parseInt(data.getGroup_info().getGroup_id()),this);
                }
                break;
            case MATCH_MINE_MATCH_STARTING_STATE:
                CreateUtils.trace(this,"onClick() 分享");
                // Only EventBus subscribers act on this event; the view itself does not share
                // anything.
                EventBus.getDefault().post(new ComicSerialsEvent(53));
                break;
        }
    }

    /**
     * Both match headers report countdown expiry here; the view posts a ComicSerialsEvent and
     * leaves the reaction to its subscribers.
     */
    @Override
    public void onTimeOver() {
        EventBus.getDefault().post(new ComicSerialsEvent(52));
    }

    /**
     * Stops the countdowns in both match headers; the null checks keep it usable even if the views
     * were not found.
     */
    public void stopTimer() {
        if (matchHeaderForEdit != null) matchHeaderForEdit.stopTimer();
        if (matchHeaderForRead != null) matchHeaderForRead.stopTimer();
    }

    @Override
    public void onGetUserInfoFailure(String msg) {

    }
    @Override
    public void onGetUserInfData(data data) {

    }
    /**
     * Refreshes the author row from fresh user info; a null user leaves the row as setData drew
     * it.
     */
    @Override
    public void onGetUserInfUserData(user user) {
        if (null != user) {
            imgAuthor.setUserAvatar(user.getIs_vip() == 1, TPUtil.parseAvatarForSize50(user.getAvatar()));
            tvUsername.setText(user.getNickname());
            ulvLevel.setLevel(user.getUserLevel());
        }
    }
    /**
     * Follow results are not handled here, so the button keeps the state that followAuthor already
     * set.
     */
    @Override
    public void onFollowUserAlerts(Alerts alerts) {

    }
    @Override
    public void onFollow() {

    }
    @Override
    public void onUnFollow() {

    }

    /**
     * After a successful vote the read header shows its voted state, the stored MatchState records
     * has_vote = 1, and a MatchVoteEvent with the group id tells other screens about the vote.
     */
    @Override
    public void onMatchVoteApiSucceed(Message message) {
        CreateUtils.trace(this,"onMatchVoteApiSucceed() message 投票成功",message.getMessage());
        matchHeaderForRead.setVoted();
        MatchState matchState = data.getGroup_info().getVote_status();
        matchState.setHas_vote(1);
        EventBus.getDefault().post(new MatchVoteEvent(1,data.getGroup_info().getGroup_id()));
    }

    /**
     * Vote failures change nothing in this view; the read header keeps its unvoted state.
     */
    @Override
    public void onMatchVoteApiError(Message message) {
    }

    @Override
    public void onMatchVoteApiNetWorkError() {
    }

    @Override
    public void onMatchVoteApiServiceError() {
    }

}
