/*
 * Shows one plan comment as a row: avatar, nickname, club role badge, content with an optional
 * @reply prefix, time, like count and attached images. A caller binds data with setComment, which
 * stores the location mode and tags the reply, like and avatar views with the CommentData so
 * onClick can read it back. A single HtmlStringBuilder builds both the content and the like
 * labels, so it is cleared after each build. A location of -1 switches the time field, leaves like
 * clicks unwired and sends reply clicks to OnReplyClickListener instead of opening the comment
 * screen.
 */
package com.evneren.gugu.modules.plan.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.api.core.Request;
import com.evneren.gugu.common.api.core.callback.AbsRequestCallback;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.data.model.comment.CommentData;
import com.evneren.gugu.modules.another.AnotherNewActivity;
import com.evneren.gugu.modules.comment.event.UpdateLikeEvent;
import com.evneren.gugu.modules.plan.controller.ImageTextCommentController;
import com.evneren.gugu.modules.user.view.UserAvatar;
import com.evneren.gugu.modules.user.view.UserLevelView;
import com.evneren.gugu.modules.weibo.item.WeiboInfoImgItem;
import com.evneren.lib.core.common.HtmlStringBuilder;

import org.greenrobot.eventbus.EventBus;

public class PlanCommentView extends RelativeLayout implements View.OnClickListener {
    /** 不在企划中 最新 */
    public final static int LOCATION_OUT_PLAN_NEWEST = 1;
    /** 不在企划中 最热 */
    public final static int LOCATION_OUT_PLAN_HOT = 2;
    /** 在企划中 */
    public final static int LOCATION_IN_DISCUSSION = 3;

    private View mView;
    private UserAvatar userAvatar;
    private TextView tvName;
    private TextView tvPost;
    private TextView tvContent;
    private TextView tvTime;
    private TextView tvLike;
    private View btnReply;
    private UserLevelView userLevelView;
    private HtmlStringBuilder builder ;
    private WeiboInfoImgItem imgItem;
    /**
     * Handed to the comment screen when a reply is opened; only onReplyClick reads it, so set it
     * before a reply click can happen outside the -1 mode.
     */
    private String planId;

    /** 进入判断地址 @see #LOCATION_IN_DISCUSSION,@see #LOCATION_OUT_PLAN_HOT,@see #LOCATION_OUT_PLAN_NEWEST */
    private int location;

    private OnLikeFinishListener onLikeFinishListener;
    private OnReplyClickListener onReplyClickListener;
    private Request planCommentLikeRequest;


    public PlanCommentView(Context context) {
        this(context, null);
    }

    public PlanCommentView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlanCommentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }


    public void setOnLikeFinishListener(OnLikeFinishListener onLikeFinishListener) {
        this.onLikeFinishListener = onLikeFinishListener;
    }

    public OnReplyClickListener getOnReplyClickListener() {
        return onReplyClickListener;
    }

    public void setOnReplyClickListener(OnReplyClickListener onReplyClickListener) {
        this.onReplyClickListener = onReplyClickListener;
    }

    private void init(){
        // Inflating with this as root attaches the layout's children to this view, and fid then
        // searches from mView for each child below.
        mView = LayoutInflater.from(getContext()).inflate(R.layout.view_plan_comment, this);

        userAvatar =  (UserAvatar) fid(R.id.user_avatar);
        tvName = (TextView) fid(R.id.name);
        tvPost = (TextView) fid(R.id.comic_club_member_post);
        tvContent = (TextView) fid(R.id.content);
        tvTime = (TextView) fid(R.id.time);
        tvLike = (TextView) fid(R.id.like);
        btnReply = fid(R.id.reply);
        userLevelView = (UserLevelView) fid(R.id.ulv_level);
        imgItem = (WeiboInfoImgItem) fid(R.id.img_item);
        builder = new HtmlStringBuilder();
    }

    public void setPlanId(String planId) {
        this.planId = planId;
    }

    /**
     * Binds every field from comment. location is kept for onClick: -1 picks getTime over
     * getCreate_time, wires no like click and routes reply clicks to OnReplyClickListener. Any
     * other value, such as the LOCATION_ constants, is passed on to the comment screen.
     */
    public void setComment(CommentData comment, int location){
        this.location = location;
        userLevelView.setLevel(comment.getUserLevel());
        userAvatar.setUserAvatar(comment.getIs_vip() == 1, TPUtil.parseAvatarForSize30(comment.getAvatar()));
        userAvatar.setIdentity(comment.getIdentityLevel());
        tvName.setText(comment.getNickname());
        // An empty or null message hides the content view and leaves the builder untouched, so it
        // is still clear when the like label is built below.
        if (TextUtils.isEmpty(comment.getMessage())){
            tvContent.setVisibility(GONE);
        } else {
            // Comment type 1 gets a #fc6970 "@name" of the replied-to user and a space before the
            // message.
            if (comment.getCommentType() == 1) {
                builder.appendColorStr("#fc6970", "@" + comment.getReply_to_user()).appendSpace();
            }
            builder.appendStr(comment.getMessage());
            tvContent.setVisibility(VISIBLE);
            tvContent.setText(builder.build());
            // The like label is built next with the same builder; without this clear it would also
            // carry the message text.
            builder.clear();
        }
        if (location == -1){
            tvTime.setText(comment.getTime());
        }else {
            tvTime.setText(comment.getCreate_time());
        }
        // has_like 0 gives icon_zan32 and the count in #bdbdbd, 1 gives icon_zan_pre32 and the
        // count in #fc9076. Any other value leaves the builder empty, so the like label is set to
        // empty text.
        if (comment.getHas_like() == 0){
            builder.appendDrawable(R.drawable.icon_zan32).appendSpace()
                    .appendColorStr("#bdbdbd", String.valueOf(comment.getLike_num()));
        }else if(comment.getHas_like() == 1){
            builder.appendDrawable(R.drawable.icon_zan_pre32).appendSpace()
                    .appendColorStr("#fc9076", String.valueOf(comment.getLike_num()));
        }
        tvLike.setText(builder.build());
        builder.clear();
        // Images show only when img_list is non-null and has at least one entry.
        if (comment.getImg_list() == null || comment.getImg_list().length == 0) {
            imgItem.setVisibility(GONE);
        } else {
            imgItem.setVisibility(VISIBLE);
            imgItem.setData(comment.getImg_list());
        }
        // 社团职位：1 社长，2 管理员，3 普通成员
        switch (comment.getMember_type_id()){
            case 1:
                tvPost.setVisibility(VISIBLE);
                tvPost.setText(R.string.president);
                tvPost.setBackgroundResource(R.drawable.bg_comic_club_president);
                break;
            case 2:
                tvPost.setVisibility(VISIBLE);
                tvPost.setText(R.string.administrator);
                tvPost.setBackgroundResource(R.drawable.bg_comic_club_administrator);
                break;
            case 3:
                tvPost.setVisibility(VISIBLE);
                tvPost.setText(R.string.comic_club_member_post_normal);
                tvPost.setBackgroundResource(R.drawable.bg_comic_club_normal);
                break;
            default:
                tvPost.setVisibility(GONE);
                break;
        }

        // onClick casts these tags back to CommentData, so all three views are tagged before their
        // listeners are set.
        btnReply.setTag(comment);
        tvLike.setTag(comment);
        userAvatar.setTag(comment);

        if (location != -1){
            tvLike.setOnClickListener(this);
        }
        btnReply.setOnClickListener(this);
        userAvatar.setOnClickListener(this);

    }


    private View fid(int id){
        return mView.findViewById(id);
    }

    @Override
    public void onClick(View v) {
        // Dispatches on view id; each case reads the CommentData that setComment stored as the
        // view's tag.
        switch (v.getId()){
            case R.id.reply:
                // In the -1 mode a reply only notifies OnReplyClickListener, if one is set;
                // otherwise the tagged comment opens the plan comment screen.
                if (location == -1){
                    if (onReplyClickListener != null){
                        onReplyClickListener.onReply();
                    }
                }else {
                    onReplyClick((CommentData)v.getTag());
                }
                break;
            case R.id.like:
                CommentData data = (CommentData) v.getTag();
                // An already liked comment is ignored. Otherwise an UpdateLikeEvent with the same
                // CommentData goes to the default EventBus, and this view changes no counts
                // itself.
                if (data.getHas_like() == 1){
                    return ;
                }
                EventBus.getDefault().post(new UpdateLikeEvent((CommentData) v.getTag()));
                break;
            case R.id.user_avatar:
                onAvatarClick((CommentData)v.getTag());
                break;
        }
    }

    /**
     * 用户点击喜欢
     */
    private void onLikeClick(CommentData data){
        if (onLikeFinishListener != null){
            data.setLike_num(data.getLike_num() + 1);
            data.setHas_like(1);
            onLikeFinishListener.onLikeSuccess(data);
        }
        onPlanLikeApi(data);
    }

    private void onPlanLikeApi(CommentData data){
        if (planCommentLikeRequest == null){
            planCommentLikeRequest = Request.build("?m=Api&c=Work&a=like_work_comment");
        }
        planCommentLikeRequest.addBodyParams("comment_id", data.getComment_id());
        planCommentLikeRequest.setRequestCallback(new AbsRequestCallback() {
            @Override
            protected void onSuccess(ApiResult apiResult) {
            }

            @Override
            protected void onFail(Exception e, String s) {
            }
        }).sendRequest();
    }

    /**
     * 用户点击评论回复
     */
    private void onReplyClick(CommentData data){
        // getContext() is cast to BaseActivity, so this view must live in such an activity or the
        // cast throws ClassCastException.
        ImageTextCommentController.openPlanComment((BaseActivity) getContext(), planId, data, location);
    }

    /**
     * 用户点击头像
     */
    private void onAvatarClick(CommentData data){
        // Opens AnotherNewActivity for the commenter's user id.
        AnotherNewActivity.open(getContext(), data.getUser_id());
    }

    public interface OnLikeFinishListener{
        void onLikeSuccess(CommentData data);
    }

    /**
     * Called in place of the comment screen when location is -1; it receives no comment data.
     */
    public interface OnReplyClickListener{
        void onReply();
    }
}
