/*
 * Shows notification entries as list rows and sends taps on them to the matching screens. newView
 * inflates a row and wires click listeners. bindView fills the row and tags the row and its icon
 * with the element, so onClick can get it back. The category set through setType decides which
 * listeners are wired, how the icon is drawn and which sp_type table onClickItemView checks.
 * setType and setCanClickIcon should be called before rows are inflated, because newView reads
 * both when it wires listeners. A reply that still needs a grade opens a rating dialog first.
 * openMarkingDialog posts the grade, clears need_grade on matching entries in the shared list,
 * refreshes the rows and only then opens the comment screen.
 */
package com.evneren.gugu.modules.message.adapter;

import com.evneren.lib.app.ContextProxy;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.api.core.Request;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.utils.Constants;
import com.evneren.gugu.common.utils.ControllerBuilder;
import com.evneren.gugu.common.utils.IntentUtil;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.utils.UmengTrackUtils;
import com.evneren.gugu.common.utils.qiniu.QiniuApi;
import com.evneren.gugu.common.utils.rx.RxUtil;
import com.evneren.lib.core.common.HtmlStringBuilder;
import com.evneren.gugu.common.utils.string.StringUtil;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.model.works.WorksClassify;
import com.evneren.gugu.module.assessment.prestigelist.PrestigeListActivity;
import com.evneren.gugu.module.comic.serials.ComicSerialsActivity;
import com.evneren.gugu.module.complain.ComplainDetailActivity;
import com.evneren.gugu.module.complain.ComplainPublishActivity;
import com.evneren.gugu.module.movie.MoviePresenter;
import com.evneren.gugu.module.movie.serial.MovieSerialActivity;
import com.evneren.gugu.module.works.comment.CommentMarkingDialog;
import com.evneren.gugu.module.works.manage.MyWorksActivity;
import com.evneren.gugu.module.works.serials.grade.SerialsGradeTaskActivity;
import com.evneren.gugu.modules.achievement.MyAchievementActivity;
import com.evneren.gugu.modules.analytics.UMActionId;
import com.evneren.gugu.modules.analytics.UMAnalyticsManager;
import com.evneren.gugu.modules.another.AnotherNewActivity;
import com.evneren.gugu.modules.channel.controllers.ChannelContributeOrInviteActivityController;
import com.evneren.gugu.modules.channel_read.ChannelReadMainActivity;
import com.evneren.gugu.modules.cloud.CloudDetailActivity;
import com.evneren.gugu.modules.comment.CommentActivity;
import com.evneren.gugu.modules.conference.controller.BlogDetailActController;
import com.evneren.gugu.modules.create.game.CreateUtils;
import com.evneren.gugu.modules.create.views.android.adapter.BucketListAdapter;
import com.evneren.gugu.modules.drama.serial.DramaSerialsActivity;
import com.evneren.gugu.modules.invite_activity.InviteActivity;
import com.evneren.gugu.modules.match.ComicMatchDetailActivity;
import com.evneren.gugu.modules.message.domain.NotificationCategoryPage;
import com.evneren.gugu.modules.new_offer_reward.NewOfferRewardAnswerDetailActivity;
import com.evneren.gugu.modules.new_offer_reward.NewOfferRewardBaseDetailActivity;
import com.evneren.gugu.modules.plan.activity.PlanCommentActivity;
import com.evneren.gugu.modules.user.activity.BackTitleBarContainerActivity;
import com.evneren.gugu.modules.user.activity.GiftListActivity;
import com.evneren.gugu.modules.user.activity.VipCenterActivity;
import com.evneren.gugu.modules.user.controllers.CoinsDetailActivityController;
import com.evneren.gugu.modules.user.controllers.DiamondDetailActivityController;
import com.evneren.gugu.modules.user.controllers.GoldDiamondDetailActivityController;
import com.evneren.gugu.modules.vip.home.VipHomeActivity;
import com.evneren.gugu.modules.web_h5.NewsActivity;
import com.evneren.lib.core.common.ToastUtils;
import com.evneren.lib.core.exception.ExceptionUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.List;

/**
 * Adapter for notification rows that is also the click listener for every row's icon and content
 * area. onClick tells the two apart by view id, so one instance serves all rows.
 */
public class MessageInfoListAdapter extends BucketListAdapter<NotificationCategoryPage.NotificationList> implements View.OnClickListener {

    /**
     * bindView compares status only against STATUS_READ. Any other status, null included, gets the
     * unread background.
     */
    private static final String STATUS_READ = "0";
    private static final String STATUS_UNREAD = "1";
    /**
     * The AWARD_SP_TYPE_* values are matched only when mType is 5. AWARD_SP_TYPE_NEW and
     * AWARD_SP_TYPE_MOVIE lead to the same GiftListActivity call.
     */
    private static final String AWARD_SP_TYPE_NEW = "1";
    private static final String AWARD_SP_TYPE_BOUTIQUE = "2";
    private static final String AWARD_SP_TYPE_REWARD = "6";
    private static final String AWARD_SP_TYPE_CHANNEL_GOLD_DIAMOND = "7";
    private static final String AWARD_SP_TYPE_CHANNEL_GOLD = "8";
    private static final String AWARD_SP_TYPE_MOVIE = "10";
    /**
     * The COMMENT_* values are matched when mType is 1, but some are reused elsewhere.
     * COMMENT_SP_TYPE_COMIC and COMMENT_SP_TYPE_REWARD choose icons in category 6,
     * COMMENT_SP_TYPE_REWARD also matches in category 5, and COMMENT_WEIBO_REPLY matches a click
     * in category 6. Changing one of these values changes those categories too.
     */
    private static final String COMMENT_SP_TYPE_COMIC = "0";
    private static final String COMMENT_SP_TYPE_NEWS = "1";
    private static final String COMMENT_SP_TYPE_REWARD = "2";
    /**
     * Category 2 compares the sp_type against LIKE_SPTYE_1 and LIKE_SPTYE_2, and both lead to the
     * same comment-detail logic.
     */
    private static final String LIKE_SPTYE_1 = "1";
    private static final String LIKE_SPTYE_2 = "2";
    private static final String LIKE_SPTYE_5 = "5";
    private static final String COMMENT_COMICSCRIPT_COMMENT = "6";
    private static final String COMMENT_COMICSCRIPT_REPLY = "7";
    private static final String COMMENT_COMIC_SCRIPT_GROUP_COMMENT = "8";
    private static final String COMMENT_COMIC_SCRIPT_GROUP_REPLY = "9";
    private static final String COMMENT_PLAN_REPLY = "5";
    private static final String COMMENT_WEIBO_REPLY = "4";
    /**
     * INVITE_MESSAGE holds the same string as COMMENT_COMIC_SCRIPT_GROUP_REPLY. They never clash,
     * because INVITE_MESSAGE is checked only in category 5 and the other only in category 1.
     */
    private static final String INVITE_MESSAGE = "9";
    private static final String COMMENT_SP_TYPE_REWARD_GET_ANSWER = "10";
    private static final String COMMENT_SP_TYPE_HAVE_REWARD = "3";
    private static final String COMMENT_MOVIE_SINGLE_COMMENT = "11";
    private static final String COMMENT_MOVIE_SINGLE_REPLY = "12";

    /**
     * The NOTICE_SP_TYPE_* values are matched only when mType is 7 or 0.
     */
    private static final String NOTICE_SP_TYPE_DEFAULT = "0";
    private static final String NOTICE_SP_TYPE_NEWS = "1";
    private static final String NOTICE_SP_TYPE_SHOP = "2";
    private static final String NOTICE_SP_TYPE_TOPIC = "3";
    private static final String NOTICE_SP_TYPE_CLOUD_SHOP = "4";
    private static final String NOTICE_SP_TYPE_CLOUD_SHOP_DIY = "5";
    private static final String NOTICE_SP_TYPE_MEDAL = "6";
    private static final String NOTICE_SP_TYPE_VIP_CENTER = "7";
    private static final String NOTICE_SP_TYPE_REWARD_STATUS_ING = "8";
    private static final String NOTICE_SP_TYPE_REWARD_STATUS_OVER_NO_REPLY = "9";
    private static final String NOTICE_SP_TYPE_REWARD_STATUS_OVER_AUTO = "10";
    private static final String NOTICE_SP_TYPE_WEIBO_HORN_REFUND = "11";
    private static final String NOTICE_SP_TYPE_TRIBE_12 = "12";
    private static final String NOTICE_SP_TYPE_TRIBE_13 = "13";
    private static final String NOTICE_SP_TYPE_PRESTIGE_PROGRESS_14 = "14";
    private static final String NOTICE_SP_TYPE_PRESTIGE_PROGRESS_15 = "15";
    private static final String NOTICE_SP_TYPE_PRESTIGE_PROGRESS_16 = "16";
    private static final String NOTICE_SP_TYPE_SERIALIZE_DETAILS = "17";
    private static final String NOTICE_SP_TYPE_VIP_OVERDUE = "18";
    private static final String NOTICE_SP_TYPE_VIP_HOME = "19";
    private static final String NOTICE_SP_TYPE_USER_SHUTUP = "20"; //用户禁言
    private static final String NOTICE_SP_TYPE_USER_BLOCKED = "21"; //用户封号
    private static final String NOTICE_SP_TYPE_USER_APPEAL_SUCCEED = "22"; //申诉成功
    private static final String NOTICE_SP_TYPE_USER_APPEAL_FAIL = "23"; //申诉失败
    private static final String NOTICE_SP_TYPE_COMIC_X_BLOCKED = "24"; //漫画作品被屏蔽
    private static final String NOTICE_SP_TYPE_COMIC_BLOCKED = "25";
    private static final String NOTICE_SP_TYPE_PLAYS_X_BLOCKED = "26";
    private static final String NOTICE_SP_TYPE_PLAYS_BLOCKED = "27";
    private static final String NOTICE_SP_TYPE_CONTENT_BE_DELETED = "28";
    private static final String NOTICE_SP_TYPE_STORY_X_BE_BLOCKED = "29";
    private static final String NOTICE_SP_TYPE_MOOD_BE_DELETED = "30";
    private static final String NOTICE_SP_TYPE_DREAM_ISLAND_BE_BLOCKED = "31";
    private static final String NOTICE_SP_TYPE_WITHDRAW_ERROR = "44";//提现失败
    private static final String NOTICE_SP_TYPE_MOVIE_SERIALS = "45";
    private static final String NOTICE_SP_TYPE_MOVIE_SINGLE = "46";


    /**
     * The SERIALIZE_SP_TYPE_* values are matched only when mType is 6, both for the row icon in
     * bindView and for the click in onClickItemView. They are not declared in numeric order, so
     * look up a value by its string, not by its position.
     */
    private static final String SERIALIZE_SP_TYPE_DEFAULT = "0";
    private static final String SERIALIZE_SP_TYPE_SYSTEM = "1";
    private static final String SERIALIZE_SP_TYPE_VIEW = "2";
    private static final String SERIALIZE_SP_TYPE_LIKE = "3";
    private static final String SERIALIZE_SP_TYPE_MATCH_VOTE_FIRST = "4";
    private static final String SERIALIZE_SP_TYPE_MATCH_VOTE_OTHER = "5";
    private static final String SERIALIZE_SP_TYPE_COMIC_PLAY = "6";
    private static final String SERIALIZE_SP_TYPE_CHANNEL_READ_MAIN = "7";
    private static final String SERIALIZE_SP_TYPE_COMIC_PLAY_INVITE_DRAFT = "10";
    private static final String SERIALIZE_SP_TYPE_COMIC_LEVEL = "11";
    private static final String SERIALIZE_SP_TYPE_COMIC_LEVEL_REWARD = "12";
    private static final String SERIALIZE_SP_TYPE_COMIC_LEVEL_WAITING_FOR_THE_AWARD = "14";
    private static final String SERIALIZE_SP_TYPE_COMIC_SERIALIZE_HOME = "13";
    private static final String SERIALIZE_SP_TYPE_COMIC_SUBSCRIBE = "15";
    private static final String SERIALIZE_SP_TYPE_PLAYS_INCLUDED = "105";
    private static final String SERIALIZE_SP_TYPE_PLAYS_LEVEL = "100";
    private static final String SERIALIZE_SP_TYPE_PLAYS_VIEW = "101";
    private static final String SERIALIZE_SP_TYPE_PLAYS_LIKE = "102";
    private static final String SERIALIZE_SP_TYPE_PLAYS_SERIALIZE_HOME = "103";
    private static final String SERIALIZE_SP_TYPE_PLAYS_LEVEL_REWARD = "104";
    private static final String SERIALIZE_SP_TYPE_PLAYS_LEVEL_WAITING_FOR_THE_AWARD = "106";
    private static final String SERIALIZE_SP_TYPE_PLAYS_SUBSCRIBE = "107";
    private static final String SERIALIZE_SP_TYPE_CHANNEL_READ_MAIN_OFFICIAL = "9";
    private static final String SERIALIZE_SP_TYPE_INVITE_DRAFT = "8";
    private static final String SERIALIZE_SP_TYPE_MOVIE_LEVEL = "200";//电影的评分
    private static final String SERIALIZE_SP_TYPE_MOVIE_VIEW = "201";//电影的观看量
    private static final String SERIALIZE_SP_TYPE_MOVIE_LIKE = "202";//电影的喜欢
    private static final String SERIALIZE_SP_TYPE_MOVIE_SERIALIZE_HOME = "203";//点击电影作品已更新到N集了
    private static final String SERIALIZE_SP_TYPE_MOVIE_SUBSCRIBE = "207";//电影的订阅
    private static final String SERIALIZE_SP_TYPE_MOVIE_INVITE_DRAFT = "16";//电影的决赛入围
    private static final String SERIALIZE_SP_TYPE_MOVIE_LEVEL_WAITING_FOR_THE_AWARD = "206";//电影的比赛报名获奖通知


    /**
     * mContext is the context given to the constructor and is used to start every screen. Several
     * click branches cast it to Activity, and one casts it to BaseActivity, so the adapter must be
     * built with such a context for those branches to work.
     */
    private Context mContext;
    /**
     * mElements is the same list passed to the superclass. openMarkingDialog changes need_grade on
     * its entries in place and then calls notifyDataSetChanged, so the change shows in the rows.
     */
    private List<NotificationCategoryPage.NotificationList> mElements;
    /**
     * Category of the whole list. It stays 0 until setType is called, and 0 is handled like
     * category 7.
     */
    private int mType;
    /**
     * Read only in newView, so it affects rows inflated after setCanClickIcon is called.
     */
    private boolean mCanClickIcon;
    /**
     * The element whose row or icon was tapped last. onClick sets it from the view tag, and
     * onClickItemView reads it right after. It is shared by all rows, not kept per row.
     */
    private NotificationCategoryPage.NotificationList mElement;
    /**
     * A single builder reused for every bound row. It is cleared before each use so text from one
     * row does not carry into the next.
     */
    private HtmlStringBuilder htmlStringBuilder;


    /**
     * Keeps the context and list for its own click and grading logic, on top of passing them to
     * the superclass.
     */
    public MessageInfoListAdapter(Context context, List<NotificationCategoryPage.NotificationList> elements) {
        super(context, elements);
        mContext = context;
        mElements = elements;
        htmlStringBuilder = new HtmlStringBuilder();
    }

    /**
     * Changing this after rows exist does not add or remove listeners on them. Only rows inflated
     * later follow the new value.
     */
    public void setCanClickIcon(boolean canClickIcon) {
        this.mCanClickIcon = canClickIcon;
    }

    /**
     * mType is read when rows are inflated, bound and clicked. Setting it after rows exist can
     * leave old listener wiring mixed with new icon and click handling.
     */
    public void setType(int type) {
        this.mType = type;
    }

    @Override
    protected View newView(int position, NotificationCategoryPage.NotificationList element) {
        // Inflates with no parent. newView then holds the child views in a ViewHolder so bindView
        // does not look them up again.
        View view = View.inflate(getmContext(), R.layout.listview_messageinfolist_item, null);
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.mSimpleDraweeViewIcon = (SimpleDraweeView) view.findViewById(R.id.simpleDraweeViewIcon);
        // On devices that TPUtil.bSpeicalPhone reports true for, the icon view gets extra setup
        // from TPUtil before it is used.
        if (TPUtil.bSpeicalPhone()) {
            TPUtil.setSpecialSimpleDraweeView(viewHolder.mSimpleDraweeViewIcon);
        }
        viewHolder.mTextViewName = (TextView) view.findViewById(R.id.textViewName);
        viewHolder.mTextViewCreate = (TextView) view.findViewById(R.id.textViewCreate);
        viewHolder.mTextViewComment = (TextView) view.findViewById(R.id.textViewComment);
        viewHolder.mRelativeLayoutContent = (RelativeLayout) view.findViewById(R.id.relativeLayoutContent);
        // Without this flag the icon has no listener, so onClick's icon case can only fire for
        // rows inflated while the flag is true.
        if (mCanClickIcon) {
            viewHolder.mSimpleDraweeViewIcon.setOnClickListener(this);
        }

        // Row clicks are wired only for categories 0, 1, 2, 5, 6 and 7. For any other mType the
        // content area gets no listener.
        if (1 == mType || 2 == mType || 7 == mType || 6 == mType || 5 == mType || mType == 0) {
            viewHolder.mRelativeLayoutContent.setOnClickListener(this);
        }
        // The holder is stored as the row's tag. bindView reads it back with a cast and depends on
        // newView having set it.
        view.setTag(viewHolder);
        return view;
    }

    @Override
    protected void bindView(View view, int position, NotificationCategoryPage.NotificationList element) {
        // The tag must be the ViewHolder set in newView. A view from anywhere else would fail this
        // cast.
        ViewHolder viewHolder = (ViewHolder) view.getTag();
        // The element goes on both clickable views, so onClick can read it back whichever view is
        // tapped. The tag is overwritten on every bind, so a recycled row reports the element it
        // shows now.
        viewHolder.mRelativeLayoutContent.setTag(element);
        viewHolder.mSimpleDraweeViewIcon.setTag(element);
        // 头像
        if (6 != mType && 7 != mType && mType != 0) {
            String url = "";
            if (!TPUtil.isStrEmpty(element.getAvatar())) {
                if (element.getAvatar().contains("http")) {
                    url = element.getAvatar();
                } else {
                    url = QiniuUtil.getImagePressUrl(QiniuApi.getQiniuServerURL() + element.getAvatar(), ScreenUtil.dpToPx(40.0F), ScreenUtil.dpToPx(40.0F));
                }
            }
            viewHolder.mSimpleDraweeViewIcon.setImageURI(Uri.parse(url));
        } else {
            // Categories 7 and 0 always show the same default notice icon.
            if (7 == mType || mType == 0) {
                viewHolder.mSimpleDraweeViewIcon.setImageResource(R.drawable.gugu_message_notice_info_default_icon);
            }
            // Category 6 picks a drawable by sp_type, checking the conditions in order. If sp_type
            // is empty, the icon is not set in this block.
            if (6 == mType) {
                if (!TPUtil.isStrEmpty(element.getSp_type())) {
                    String sptype = element.getSp_type();
                    // The conditions borrow constants from other tables. "0"
                    // (COMMENT_SP_TYPE_COMIC) gives the comic icon and "2"
                    // (COMMENT_SP_TYPE_REWARD) gives the views icon. The constant's name does not
                    // say which icon applies; its string value does.
                    if (COMMENT_SP_TYPE_COMIC.equals(sptype)) {
                        viewHolder.mSimpleDraweeViewIcon.setImageResource(R.drawable.create_comic_default);
                    } else if (SERIALIZE_SP_TYPE_SYSTEM.equals(sptype) ||
                            SERIALIZE_SP_TYPE_COMIC_PLAY.equals(sptype) ||
                            SERIALIZE_SP_TYPE_INVITE_DRAFT.equals(sptype) ||
                            SERIALIZE_SP_TYPE_CHANNEL_READ_MAIN_OFFICIAL.equals(sptype) ||
                            SERIALIZE_SP_TYPE_CHANNEL_READ_MAIN.equals(sptype) ||
                            SERIALIZE_SP_TYPE_COMIC_PLAY_INVITE_DRAFT.equals(sptype)) {
                        viewHolder.mSimpleDraweeViewIcon.setImageResource(R.drawable.serials_gotohome);
                    } else if (COMMENT_SP_TYPE_REWARD.equals(sptype)) {
                        viewHolder.mSimpleDraweeViewIcon.setImageResource(R.drawable.serials_views);
                    } else if (SERIALIZE_SP_TYPE_LIKE.equals(sptype)) {
                        viewHolder.mSimpleDraweeViewIcon.setImageResource(R.drawable.serials_getlike);
                    } else if (SERIALIZE_SP_TYPE_MATCH_VOTE_FIRST.equals(sptype) || SERIALIZE_SP_TYPE_MATCH_VOTE_OTHER.equals(sptype)) {
                        viewHolder.mSimpleDraweeViewIcon.setImageResource(R.drawable.serials_match);
                    } else {
                        // Any sp_type not listed above gets the home icon, so for example "15" and
                        // "203" look the same as "1".
                        viewHolder.mSimpleDraweeViewIcon.setImageResource(R.drawable.serials_gotohome);
                    }
                }
            }

        }
        // Title is shown as it is. The create time below is reformatted.
        viewHolder.mTextViewName.setText(element.getTitle());
        // A date-like string is trimmed from after its first '-' to before its last ':'. For
        // example, "2017-12-06 14:30:15" shows as "12-06 14:30". created must not be null. Text
        // without a '-' or a ':', such as a plain date, is shown unchanged.
        if (element.getCreated().contains("-") && element.getCreated().contains(":")) {
            viewHolder.mTextViewCreate.setText(element.getCreated().substring(element.getCreated().indexOf("-") + 1, element.getCreated().lastIndexOf(":")));
        } else {
            viewHolder.mTextViewCreate.setText(element.getCreated());
        }
        //背景
        if (STATUS_READ.equals(element.getStatus())) {
            viewHolder.mRelativeLayoutContent.setBackgroundResource(R.color.color_f9f9f9);
        } else {
            viewHolder.mRelativeLayoutContent.setBackgroundResource(R.drawable.btn_my_common);
        }
        //评论入口
        switch (mType) {
            case 1:
                if (element.getNeed_grade() == 1) {
                    // Without clearing, the shared builder would still hold the previous row's
                    // text, and this row would show both.
                    htmlStringBuilder.clear();
                    htmlStringBuilder.appendColorStr("#fc6970", getmContext().getString(R.string.message_info_comment_marking_sign)).appendStr(element.getContent());
                    viewHolder.mTextViewComment.setText(htmlStringBuilder.build());
                } else {
                    viewHolder.mTextViewComment.setText(element.getContent());
                }
                break;
            default:
                viewHolder.mTextViewComment.setText(element.getContent());
                break;
        }
        // Runs after every branch above. Whenever the avatar is non-empty, this call sets the icon
        // again at 40x40 and replaces whatever icon was chosen earlier, including the drawables
        // for categories 0, 6 and 7.
        if (!TPUtil.isStrEmpty(element.getAvatar())) {
            viewHolder.mSimpleDraweeViewIcon.setImageURI(TPUtil.parseImg(element.getAvatar(), 40, 40));
        }
    }

    @Override
    public void onClick(View v) {
        // The tag is the element stored by bindView. onClickItemView reads this field instead of
        // the view's tag.
        mElement = (NotificationCategoryPage.NotificationList) v.getTag();
        switch (v.getId()) {
            case R.id.simpleDraweeViewIcon:
                // Icon taps open AnotherNewActivity with the sender's id, whatever the category.
                AnotherNewActivity.open(mContext, mElement.getSender_id());
                break;
            case R.id.relativeLayoutContent:
                // Content-area taps pass the view along so a grading request can be tied to it.
                onClickItemView(v);
                break;
            default:
                break;
        }
    }

    /**
     * Does nothing when sp_type is empty. Category 6 is handled in its own else-if chain.
     * Otherwise the checks for categories 7/0, 5, 1 and 2 are separate if blocks, and since mType
     * holds one value, at most one of them acts. If sp_type matches no branch, nothing opens.
     */
    private void onClickItemView(View view) {
        if (!TPUtil.isStrEmpty(mElement.getSp_type())) {
            if (6 == mType) {
                CreateUtils.trace(this, "");
                // In category 6, sp_type "4" opens the comic serial editor. Any exception from
                // that call is caught and only traced, so a bad data value fails without a visible
                // message.
                if (COMMENT_WEIBO_REPLY.equals(mElement.getSp_type())) {
                    try {
                        ComicSerialsActivity.edit(getmContext(), mElement.getData());
                    } catch (Exception e) {
                        CreateUtils.trace(this, "跳转连载失败");
                    }
                } else if ("5".equals(mElement.getSp_type())) {
                    try {
                        // data must parse as an int. For example, "abc" throws
                        // NumberFormatException, which is caught and traced, and no screen opens.
                        ComicMatchDetailActivity.open(getmContext(), "", Integer.parseInt(mElement.getData()));
                    } catch (Exception e) {
                        CreateUtils.trace(this, "跳转连载比赛失败");
                    }
                } else if (SERIALIZE_SP_TYPE_INVITE_DRAFT.equals(mElement.getSp_type())) {
                    // SERIALIZE_SP_TYPE_INVITE_DRAFT, SERIALIZE_SP_TYPE_COMIC_PLAY_INVITE_DRAFT
                    // and SERIALIZE_SP_TYPE_MOVIE_INVITE_DRAFT all open the contribute/invite
                    // controller with the same argument 1.
                    ChannelContributeOrInviteActivityController.open(mContext, 1);
                } else if (SERIALIZE_SP_TYPE_CHANNEL_READ_MAIN.equals(mElement.getSp_type())) {
                    ChannelReadMainActivity.open(mContext, mElement.getData());
                } else if (SERIALIZE_SP_TYPE_CHANNEL_READ_MAIN_OFFICIAL.equals(mElement.getSp_type()) ||
                        SERIALIZE_SP_TYPE_PLAYS_INCLUDED.equals(mElement.getSp_type())) {
                    // These two types ignore data and always open the channel read screen with the
                    // fixed value "1". The branch above passes data instead.
                    ChannelReadMainActivity.open(mContext, "1");
                } else if (SERIALIZE_SP_TYPE_COMIC_PLAY_INVITE_DRAFT.equals(mElement.getSp_type())) {
                    ChannelContributeOrInviteActivityController.open(mContext, 1);
                } else if (SERIALIZE_SP_TYPE_COMIC_LEVEL.equals(mElement.getSp_type()) ||
                            SERIALIZE_SP_TYPE_COMIC_LEVEL_REWARD.equals(mElement.getSp_type())) {
                        // Comic level and level-reward notices open the grade-task screen for
                        // comics with data as the work id. The plays and movie branches below do
                        // the same with their own WorksClassify.
                        SerialsGradeTaskActivity.open(getmContext(), WorksClassify.Comic, mElement.getData());
                } else if (SERIALIZE_SP_TYPE_COMIC_LEVEL_WAITING_FOR_THE_AWARD.equals(mElement.getSp_type()) ||
                            SERIALIZE_SP_TYPE_PLAYS_LEVEL_WAITING_FOR_THE_AWARD.equals(mElement.getSp_type()) ||
                        SERIALIZE_SP_TYPE_MOVIE_LEVEL_WAITING_FOR_THE_AWARD.equals(mElement.getSp_type())) {
                        // Casts to BaseActivity, so the context must be one. Any other context
                        // throws ClassCastException here.
                        MyWorksActivity.open((BaseActivity) getmContext());
                } else if (SERIALIZE_SP_TYPE_PLAYS_LEVEL.equals(mElement.getSp_type()) ||
                            SERIALIZE_SP_TYPE_PLAYS_LEVEL_REWARD.equals(mElement.getSp_type())) {
                        SerialsGradeTaskActivity.open(getmContext(), WorksClassify.Plays, mElement.getData());
                } else if (SERIALIZE_SP_TYPE_VIEW.equals(mElement.getSp_type()) ||
                            SERIALIZE_SP_TYPE_LIKE.equals(mElement.getSp_type()) ||
                            SERIALIZE_SP_TYPE_COMIC_SUBSCRIBE.equals(mElement.getSp_type())) {
                        // View, like and subscribe notices for comics open the serial editor with
                        // data, the same call the serialize-home branch below makes.
                        ComicSerialsActivity.edit(getmContext(), mElement.getData());
                } else if (SERIALIZE_SP_TYPE_COMIC_SERIALIZE_HOME.equals(mElement.getSp_type())) {
                        ComicSerialsActivity.edit(getmContext(), mElement.getData());
                } else if (SERIALIZE_SP_TYPE_PLAYS_SUBSCRIBE.equals(mElement.getSp_type()) ||
                            SERIALIZE_SP_TYPE_PLAYS_SERIALIZE_HOME.equals(mElement.getSp_type()) ||
                            SERIALIZE_SP_TYPE_PLAYS_VIEW.equals(mElement.getSp_type()) ||
                            SERIALIZE_SP_TYPE_PLAYS_LIKE.equals(mElement.getSp_type())) {
                        // All four plays types open the drama serial management screen with data.
                        DramaSerialsActivity.openToManage(getmContext(), mElement.getData());
                } else if (SERIALIZE_SP_TYPE_MOVIE_LEVEL.equals(mElement.getSp_type())) {
                        SerialsGradeTaskActivity.open(getmContext(), WorksClassify.Movie, mElement.getData());
                } else if (SERIALIZE_SP_TYPE_MOVIE_SERIALIZE_HOME.equals(mElement.getSp_type()) ||
                            SERIALIZE_SP_TYPE_MOVIE_VIEW.equals(mElement.getSp_type()) ||
                            SERIALIZE_SP_TYPE_MOVIE_LIKE.equals(mElement.getSp_type()) ||
                        SERIALIZE_SP_TYPE_MOVIE_SUBSCRIBE.equals(mElement.getSp_type())) {
                    // The movie types go through a ContextProxy around the context, not the raw
                    // context.
                    MovieSerialActivity.edit(new ContextProxy(getmContext()), mElement.getData());
                } else if (SERIALIZE_SP_TYPE_MOVIE_INVITE_DRAFT.equals(mElement.getSp_type())) {
                    ChannelContributeOrInviteActivityController.open(mContext, 1);
                } else if (SERIALIZE_SP_TYPE_COMIC_PLAY.equals(mElement.getSp_type())) {

                }
            } else {

                if (7 == mType || mType == 0) {//系统消息

                    // The click is tracked with the content before any sp_type is checked. Every
                    // tap in categories 7 and 0 is recorded, even when no branch below opens a
                    // screen.
                    UmengTrackUtils.clickOfficialMsg(mElement.getContent());

                    if (NOTICE_SP_TYPE_NEWS.equals(mElement.getSp_type())) {
                        // The news screen needs news_id, not data. If news_id is empty, nothing
                        // opens.
                        if (!TPUtil.isStrEmpty(mElement.getNews_id())) {
                            Intent intent = new Intent(mContext, NewsActivity.class);
                            intent.putExtra(Constants.KEY_WEB_ID, mElement.getNews_id());
                            // Started through IntentUtil, unlike the refund branch below, which
                            // calls startActivity on the context directly.
                            IntentUtil.startActivity(mContext, intent);
                        }
                    } else if (NOTICE_SP_TYPE_CLOUD_SHOP_DIY.equals(mElement.getSp_type())) {
                    } else if (NOTICE_SP_TYPE_CLOUD_SHOP.equals(mElement.getSp_type())) {
                        // Opens the cloud detail screen with data as its id, only when data is
                        // non-empty.
                        if (!TPUtil.isStrEmpty(mElement.getData())) {
                            CloudDetailActivity.open(getmContext(), mElement.getData());
                        }
                    } else if (NOTICE_SP_TYPE_MEDAL.equals(mElement.getSp_type())) {
                        // data must be non-empty even though it is not passed on. The achievement
                        // screen opens without arguments.
                        if (!TPUtil.isStrEmpty(mElement.getData())) {
                            MyAchievementActivity.open(getmContext());
                        }
                    } else if (NOTICE_SP_TYPE_VIP_CENTER.equals(mElement.getSp_type())) {
                        //VIP中心
                        VipCenterActivity.open(mContext);
                    } else if (NOTICE_SP_TYPE_REWARD_STATUS_ING.equals(mElement.getSp_type()) ||
                            NOTICE_SP_TYPE_REWARD_STATUS_OVER_AUTO.equals(mElement.getSp_type())) {
                        //互动问答被采纳、问答到期时间自动选择答案后、问答以截止时间收回
                        NewOfferRewardBaseDetailActivity.open(mContext, mElement.getData());

                    } else if (NOTICE_SP_TYPE_WEIBO_HORN_REFUND.equals(mElement.getSp_type())) {
                        //广播喇叭还原返回
                        Intent intent = ControllerBuilder.attachControllerToIntent(new Intent(), DiamondDetailActivityController.class);
                        // The DiamondDetailActivityController is attached to the intent first. The
                        // intent is then pointed at the container activity that hosts it.
                        intent.setClass(getmContext(), BackTitleBarContainerActivity.class);
                        getmContext().startActivity(intent);
                    } else if (NOTICE_SP_TYPE_TRIBE_12.equals(mElement.getSp_type())) {

                    } else if (NOTICE_SP_TYPE_TRIBE_13.equals(mElement.getSp_type())) {

                    } else if (NOTICE_SP_TYPE_PRESTIGE_PROGRESS_14.equals(mElement.getSp_type()) ||
                            NOTICE_SP_TYPE_PRESTIGE_PROGRESS_15.equals(mElement.getSp_type()) ||
                            NOTICE_SP_TYPE_PRESTIGE_PROGRESS_16.equals(mElement.getSp_type())) {
                        //成就
                        PrestigeListActivity.open(getmContext());
                    } else if (NOTICE_SP_TYPE_VIP_HOME.equals(mElement.getSp_type()) ||
                            NOTICE_SP_TYPE_VIP_OVERDUE.equals(mElement.getSp_type())) {
                        //VIP主页
                        VipHomeActivity.open(getmContext());
                    } else if (NOTICE_SP_TYPE_SERIALIZE_DETAILS.equals(mElement.getSp_type())) {
                        //漫画通知详情
                        ComicSerialsActivity.read(getmContext(), mElement.getData());
                    } else if(NOTICE_SP_TYPE_REWARD_STATUS_OVER_NO_REPLY.equals(mElement.getSp_type())) {
                        //已过期，未找到满意的答案
                        if(mElement != null && !TextUtils.isEmpty(mElement.getData()) && !"0".equals(mElement.getData())) {
                            // Opens only when data is neither empty nor "0". So "0" behaves like a
                            // missing question id, and the tap does nothing.
                            NewOfferRewardBaseDetailActivity.open(mContext, mElement.getData());
                        }
                    }else if(NOTICE_SP_TYPE_USER_SHUTUP.equals(mElement.getSp_type()) ||
                            NOTICE_SP_TYPE_COMIC_X_BLOCKED.equals(mElement.getSp_type()) ||
                            NOTICE_SP_TYPE_COMIC_BLOCKED.equals(mElement.getSp_type()) ||
                            NOTICE_SP_TYPE_PLAYS_X_BLOCKED.equals(mElement.getSp_type()) ||
                            NOTICE_SP_TYPE_PLAYS_BLOCKED.equals(mElement.getSp_type()) ||
                            NOTICE_SP_TYPE_STORY_X_BE_BLOCKED.equals(mElement.getSp_type()) ||
                            NOTICE_SP_TYPE_DREAM_ISLAND_BE_BLOCKED.equals(mElement.getSp_type())) {
                        if(mElement != null && !TextUtils.isEmpty(mElement.getData())) {
                            // appeal_status 0 opens the complaint form and 1 opens the complaint
                            // detail, both with data. Any other status does nothing.
                            if(mElement.getAppeal_status() == 0) {
                                ComplainPublishActivity.open(mContext, mElement.getData());
                            } else if(mElement.getAppeal_status() == 1) {
                                ComplainDetailActivity.open(mContext, mElement.getData());
                            }
                        }
                    } else if (NOTICE_SP_TYPE_WITHDRAW_ERROR.equals(mElement.getSp_type())) {
                        // A withdrawal-failure notice opens the same gold/diamond detail
                        // controller that category 5 uses for AWARD_SP_TYPE_CHANNEL_GOLD_DIAMOND.
                        GoldDiamondDetailActivityController.open(mContext);
                    } else if (NOTICE_SP_TYPE_MOVIE_SERIALS.equals(mElement.getSp_type())) {
                        //电影续集
                        MoviePresenter.readMovieSerials(new ContextProxy(mContext), mElement.getData());
                    } else if (NOTICE_SP_TYPE_MOVIE_SINGLE.equals(mElement.getSp_type())) {
                        // The movie serials and movie single notices hand data to MoviePresenter,
                        // which decides what to open.
                        MoviePresenter.readMovieSingle(new ContextProxy(mContext), mElement.getData());
                    }
                }

                // Traces the current category for every tap that reaches this point, which is
                // every non-category-6 tap with a non-empty sp_type.
                CreateUtils.trace(this, "mType==" + mType);

                if (5 == mType) {//固有
                    if (AWARD_SP_TYPE_NEW.equals(mElement.getSp_type())) {

                        // The context is cast to Activity, and the gift list is opened with the
                        // fixed value 1005. AWARD_SP_TYPE_MOVIE below makes the identical call.
                        GiftListActivity.open((Activity) mContext, 1005);
                    } else if (COMMENT_SP_TYPE_REWARD.equals(mElement.getSp_type())) {

                        // Opens the reward comment page with data and "0" for both of its other
                        // arguments.
                        CommentActivity.openH5Reward((Activity) mContext, mElement.getData(), "0", "0");
                    } else if (AWARD_SP_TYPE_REWARD.equals(mElement.getSp_type())) {
                        // A reward award opens the same question detail screen the system reward
                        // notices use, keyed by data.
                        NewOfferRewardBaseDetailActivity.open(mContext, mElement.getData());
                    } else if (AWARD_SP_TYPE_CHANNEL_GOLD_DIAMOND.equals(mElement.getSp_type())) {

                        GoldDiamondDetailActivityController.open(mContext);
                    } else if (AWARD_SP_TYPE_CHANNEL_GOLD.equals(mElement.getSp_type())) {

                        // A gold award opens the coins detail controller. The gold-diamond award
                        // above opens the gold/diamond controller instead.
                        CoinsDetailActivityController.open(mContext);

                    } else if (INVITE_MESSAGE.equals(mElement.getSp_type())) {
                        // The invite screen takes no element data. It is always opened the same
                        // way.
                        InviteActivity.open(new ContextProxy(mContext));
                    } else if (AWARD_SP_TYPE_MOVIE.equals(mElement.getSp_type())) {
                        GiftListActivity.open((Activity) mContext, 1005);
                    }
                }

                if (1 == mType) {//用户消息
                    if (COMMENT_SP_TYPE_COMIC.equals(mElement.getSp_type())) {
                        // When need_grade is 1, the comment screen is not opened right away.
                        // openMarkingDialog opens it only after the grade is posted. The value 4
                        // is sent as obj_type and also selects comic_id as the match key.
                        if (mElement.getNeed_grade() == 1) {
                           openMarkingDialog(getmContext(), mElement, 4, view);
                        } else {
                            // Only this branch checks for an Activity context first. With any
                            // other context the tap does nothing, while the other branches cast
                            // without a check.
                            if (mContext instanceof Activity) {
                                CommentActivity.openH5CommentNoReward((Activity) mContext,
                                        mElement.getComic_id(), mElement.getData(), mElement.getUser_id(), false);
                            }
                        }
                    } else if (COMMENT_SP_TYPE_REWARD.equals(mElement.getSp_type())) {
                        // Reward-answer comments and COMMENT_SP_TYPE_REWARD_GET_ANSWER below both
                        // open the answer detail screen with data.
                        NewOfferRewardAnswerDetailActivity.open(mContext, mElement.getData());
                    } else if (COMMENT_SP_TYPE_HAVE_REWARD.equals(mElement.getSp_type())) {
                        // Here comic_id is the first argument and data the second, the reverse of
                        // the placement used for AWARD_SP_TYPE_REWARD-style calls in category 5.
                        CommentActivity.openH5Reward((Activity) mContext, mElement.getComic_id(), mElement.getData(), "0");
                    } else if (COMMENT_WEIBO_REPLY.equals(mElement.getSp_type())) {
                        // A weibo reply opens the blog detail in reply mode, using weibo_id and
                        // data and the fixed value 2.
                        BlogDetailActController.openReply(getmContext(), mElement.getWeibo_id(), mElement.getData(), 2);
                    } else if (COMMENT_PLAN_REPLY.equals(mElement.getSp_type())) {
                        // A plan reply opens the plan comments using work_id, with the fixed
                        // values 1 and -1.
                        PlanCommentActivity.open((Activity) mContext, mElement.getWork_id(), 1, -1);
                    } else if (COMMENT_COMICSCRIPT_COMMENT.equals(mElement.getSp_type())) {
                        // A comic script comment opens with drama_id and data. The reply branch
                        // below also passes the user id and false.
                        CommentActivity.openComicScriptComment(new ContextProxy((Activity) mContext), mElement.getDrama_id(), mElement.getData());
                    } else if (COMMENT_COMICSCRIPT_REPLY.equals(mElement.getSp_type())) {
                        if (mElement.getNeed_grade() == 1) {
                            // The value 14 makes openMarkingDialog send obj_type 14 and match
                            // entries by drama_id.
                            openMarkingDialog(getmContext(), mElement, 14, view);

                        } else {
                            CommentActivity.openComicScriptComment(new ContextProxy((Activity) mContext),  mElement.getUser_id(),mElement.getDrama_id(), mElement.getData(), false);
                        }
                    }else if (COMMENT_COMIC_SCRIPT_GROUP_COMMENT.equals(mElement.getSp_type())) {
                        // Group comments and group replies open the same screen with the same
                        // arguments.
                        CommentActivity.openComicPlaysGroupComment((Activity) mContext, "0", mElement.getDrama_group_id(), mElement.getData());
                    } else if (COMMENT_COMIC_SCRIPT_GROUP_REPLY.equals(mElement.getSp_type())) {
                        CommentActivity.openComicPlaysGroupComment((Activity) mContext, "0", mElement.getDrama_group_id(), mElement.getData());
                    } else if (COMMENT_SP_TYPE_REWARD_GET_ANSWER.equals(mElement.getSp_type())) {
                        NewOfferRewardAnswerDetailActivity.open(mContext, mElement.getData());
                    } else if (COMMENT_MOVIE_SINGLE_COMMENT.equals(mElement.getSp_type())) {
                        // A movie single comment opens with relation_id as the movie key and data
                        // as the comment.
                        CommentActivity.openMovieSingleComment((Activity) mContext, mElement.getRelation_id(), mElement.getData());
                    } else if (COMMENT_MOVIE_SINGLE_REPLY.equals(mElement.getSp_type())) {

                        if (mElement.getNeed_grade() == 1) {
                            // The value 22 makes openMarkingDialog send obj_type 22 and match
                            // entries by relation_id.
                            openMarkingDialog(getmContext(), mElement, 22, view);

                        } else {
                            CommentActivity.openMovieSingleComment((Activity) mContext, mElement.getUser_id(), mElement.getRelation_id(), mElement.getData(), false);
                        }

                    }
                }

                if (2 == mType) {
                    if (LIKE_SPTYE_1.equals(mElement.getSp_type()) || LIKE_SPTYE_2.equals(mElement.getSp_type())) {

                        // For example, a reward_question_id of "12" opens the reward version. An
                        // empty value or "0" opens the plain version. Both are keyed by comic_id
                        // and data.
                        if (!StringUtil.isEmpty(mElement.getReward_question_id()) && !"0".equals(mElement.getReward_question_id()))
                            // 查看有奖评论的评论详情（H5）
                            CommentActivity.openH5CommentAndReward((Activity) mContext, mElement.getComic_id(), mElement.getData(), "0");
                        else {
                            // 查看非奖评论的评论详情（H5）
                            CommentActivity.openH5CommentNoReward((Activity) mContext, mElement.getComic_id(), mElement.getData(), "0");
                        }

                    }
                }
            }
        }
    }

    /**
     * Shows the rating dialog for element, and on confirm posts the grade. needType is sent as
     * obj_type and also selects the id used to match entries afterward: comic_id for 4, drama_id
     * for 14, relation_id for 22. view ties the request to that row's view.
     */
    public void openMarkingDialog(Context context, final NotificationCategoryPage.NotificationList element, final int needType, final View view) {
        // The dialog shows the element's avatar. onClickEnter runs with the chosen rating and the
        // anonymity flag when the user confirms.
        CommentMarkingDialog.showCommentMarkingDialog(context, element.getAvatar(), new CommentMarkingDialog.ICommentMarkingDialog() {
            @Override
            public void onClickEnter(final int rating, final boolean isAnonymity) {
                // The body carries data as comment_id, needType as obj_type, the rating as grade,
                // and "1" or "0" as is_noname depending on anonymity.
                Request.build("?m=Api&c=Tribe&a=grade_comic_comment")
                        .setMethod(1)
                        .addBodyParams("comment_id", element.getData())
                        .addBodyParams("obj_type", String.valueOf(needType))
                        .addBodyParams("grade", String.valueOf(rating))
                        .addBodyParams("is_noname", String.valueOf(isAnonymity ? "1" : "0"))
                        .rx()
                        .compose(RxUtil.<ApiResult>bindToLifecycle(view))
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<ApiResult>() {
                            @Override
                            public void accept(ApiResult apiResult) throws Exception {
                                // Any ApiResult that reaches this handler is treated as success.
                                // Every entry with the same work key and the same sender as the
                                // graded element has need_grade cleared, not only the tapped one.
                                // For example, with needType 4, two entries with comic_id "7" and
                                // sender "3" both drop to 0.
                                for (int i = 0; i < mElements.size(); i++) {
                                    NotificationCategoryPage.NotificationList notificationList = mElements.get(i);
                                    // Null entries are skipped. An entry whose key or sender is
                                    // empty never matches, even if the graded element's values are
                                    // empty too.
                                    if (notificationList != null) {
                                        String senderID = notificationList.getSender_id();
                                        if (needType == 4) {
                                            String comicID = notificationList.getComic_id();
                                            if (!TextUtils.isEmpty(comicID) && comicID.equals(element.getComic_id()) && !TextUtils.isEmpty(senderID) && senderID.equals(element.getSender_id())) {
                                                notificationList.setNeed_grade(0);
                                            }

                                        } else if (needType == 14) {
                                            String dramaID = notificationList.getDrama_id();
                                            if (!TextUtils.isEmpty(dramaID) && dramaID.equals(element.getDrama_id()) && !TextUtils.isEmpty(senderID) && senderID.equals(element.getSender_id())) {
                                                notificationList.setNeed_grade(0);
                                            }
                                        } else if (needType == 22) {
                                            String movieIdID = notificationList.getRelation_id();
                                            if (!TextUtils.isEmpty(movieIdID) && movieIdID.equals(element.getRelation_id()) && !TextUtils.isEmpty(senderID) && senderID.equals(element.getSender_id())) {
                                                notificationList.setNeed_grade(0);
                                            }
                                        }
                                    }
                                }
                                // Rebinds the rows so category 1 stops drawing the marking sign on
                                // the cleared entries. The next tap on them goes straight to the
                                // comment screen.
                                notifyDataSetChanged();
                                // After grading, this opens the same comment screen the tap would
                                // have opened without grading, using the graded element's own ids.
                                if(needType == 4) {
                                    if (mContext instanceof Activity) {
                                        CommentActivity.openH5CommentNoReward((Activity) mContext,
                                                element.getComic_id(), element.getData(), element.getUser_id(), false);
                                    }
                                } else if(needType == 14){

                                    CommentActivity.openComicScriptComment(new ContextProxy((Activity) mContext),  element.getUser_id(),element.getDrama_id(), element.getData(), false);

                                }else if(needType == 22){
                                    CommentActivity.openMovieSingleComment((Activity) mContext,element.getUser_id(),element.getRelation_id(),element.getData(), false);
                                }

                                // Records the grading with a flag telling whether it was
                                // anonymous.
                                UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_2017120623, "匿名", isAnonymity?"是":"否");
                            }
                        },  new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                // On failure only a toast is shown. need_grade stays as it was, so
                                // the next tap on the row shows the dialog again.
                                ToastUtils.show(ExceptionUtils.getDescription(throwable));
                            }
                        });
            }
        });
    }

    /**
     * Holds the row's child views. newView fills it once, and bindView reads it from the row's
     * tag.
     */
    private class ViewHolder {
        private SimpleDraweeView mSimpleDraweeViewIcon;
        private TextView mTextViewName;
        private TextView mTextViewCreate;
        private TextView mTextViewComment;
        private RelativeLayout mRelativeLayoutContent;
    }
}
