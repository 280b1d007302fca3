/*
 * Binds the head row of a region post in a RecyclerView, both in the post list and on the post's
 * detail screen, which is chosen by the post's is_detail flag. The register supplies the layout
 * and data class. Its inner holder's setData fills in the author, title, body, media and counts,
 * and chooses which of the follow button, report button and "more" arrow are shown. setData also
 * builds a comma-separated menu string from the post's permission flags and passes it to
 * onSetPopup, whose rows route taps by label to the pin, feature, follow, delete, report and share
 * actions. Those actions check login, confirm with a dialog, call the server, and announce results
 * over EventBus; a follow result rebinds the holder by calling setData again.
 */
package com.evneren.gugu.modules.region.widget;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;

import com.evneren.gugu.R;
import com.evneren.gugu.common.api.core.Request;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.common.api.users.UserFollowUserApi;
import com.evneren.gugu.common.interfaces.IOnekeySharePlatform;
import com.evneren.gugu.common.model.Alerts;
import com.evneren.gugu.common.utils.ContextUtil;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.utils.Settings;
import com.evneren.gugu.common.utils.ShareUtil;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.utils.UmengTrackUtils;
import com.evneren.gugu.common.utils.rx.RxUtil;
import com.evneren.gugu.common.utils.support.recycler.AbsSingleRecyclerRegister;
import com.evneren.gugu.common.utils.support.recycler.BaseRecyclerAdapter;
import com.evneren.gugu.common.utils.support.recycler.BaseRecyclerHolder;
import com.evneren.lib.recyclerview.decoration.ColorDividerItemDecoration;
import com.evneren.gugu.common.widget.text.PostTitleTextView;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.modules.analytics.UMActionId;
import com.evneren.gugu.modules.another.AnotherNewActivity;
import com.evneren.gugu.modules.common_dialog.CommonDialog;
import com.evneren.gugu.modules.create.game.CreateUtils;
import com.evneren.gugu.modules.create.views.android.dialog.publish.ShareDialog;
import com.evneren.gugu.modules.home.event.SearchResultEvent;
import com.evneren.gugu.modules.im.contact.report.ReportActivity;
import com.evneren.gugu.modules.im.contact.report.enums.ReportContentType;
import com.evneren.gugu.modules.region.RegionPostDetailActivity;
import com.evneren.gugu.modules.region.domain.RegionPostVal;
import com.evneren.gugu.modules.region.event.RegionEvent;
import com.evneren.gugu.modules.user.view.UserAvatar;
import com.evneren.gugu.modules.user.view.UserLevelView;
import com.evneren.gugu.modules.web_h5.domain.H5DreamTitleVal;
import com.evneren.gugu.modules.weibo.item.WeiboInfoImgItem;
import com.evneren.gugu.modules.weibo.item.WeiboInfoSpecialItem;
import com.evneren.gugu.modules.weibo.val.WeiboInfoItemVal;
import com.evneren.gugu.modules.welcome.WelcomeActivity;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Register for one row type: the adapter matches items by the class from getDataClass, inflates
 * region_post_head_item and builds the holder with onCreateHolder.
 */
public class RegionDetailPostHeadItem extends AbsSingleRecyclerRegister<RegionPostVal> {

    public RegionDetailPostHeadItem() {
        super(R.layout.region_post_head_item);
    }

    @Override
    public Class<? extends RegionPostVal> getDataClass() {
        return RegionPostVal.class;
    }

    @Override
    public BaseRecyclerHolder<RegionPostVal> onCreateHolder(View itemView, int viewType) {
        return new RegionDetailPostHeadHolder(itemView, viewType);
    }

    /**
     * Holder for one post head. Its view references are looked up once in the constructor;
     * everything data-dependent, including click listeners and the popup, is rebuilt on each
     * setData so that a recycled holder shows only the current post.
     */
    private class RegionDetailPostHeadHolder extends BaseRecyclerHolder<RegionPostVal> {

        private UserAvatar mUserAvatar;
        private WeiboInfoImgItem mImgItem;
        private WeiboInfoSpecialItem mSpecialItem;
        private TextView mTvName;
        private TextView mTvTime;
        private TextView mTvSuper;
        private TextView mTvDesc;
        private TextView mTvReply;
        private TextView mTvLike;
        private TextView mBtvFollow;
        private ImageView mMore;
        private PostTitleTextView mTvTitle;
        private View mMenuLayout;
        private TextView mBtnReport;
        private UserLevelView mUserLevelView;
        private View mLine;

        /**
         * Adapter and window for the "more" menu; both are replaced on every bind by onSetPopup,
         * and the arrow's click listener shows the window only once it exists.
         */
        private BaseRecyclerAdapter mPopupAdapter;
        private PopupWindow mPopupWindow;

        /**
         * True when following makes no sense: the viewer wrote the post, or the post is official.
         * It decides whether the follow button and the follow menu entry appear.
         */
        private boolean mCanNotFollow;

        RegionDetailPostHeadHolder(View itemView, int viewType) {
            super(itemView, viewType);
            mUserAvatar = getView(R.id.user_avatar);
            mImgItem = getView(R.id.img_item);
            mSpecialItem = getView(R.id.special_item);
            mTvName = getView(R.id.tv_title_name);
            mTvTitle = getView(R.id.tv_title);
            mTvDesc = getView(R.id.tv_desc);
            mTvTime = getView(R.id.tv_time);
            mTvSuper = getView(R.id.super_user_club_name);
            mTvReply = getView(R.id.reply);
            mTvLike = getView(R.id.like);
            mMore = getView(R.id.more);
            mBtvFollow = getView(R.id.btn_follow);
            mBtnReport = getView(R.id.tv_report);
            mMenuLayout = getView(R.id.menu_layout);
            mUserLevelView = getView(R.id.user_level);
            mLine = getView(R.id.detail_line);
        }

        @Override
        public void setData(final RegionPostVal data) {
            // Everything below is skipped for a null item, so the views keep whatever the previous
            // bind put in them.
            super.setData(data);
            if (data != null) {
                // Reset first because holders are recycled; without it a flag set for the viewer's
                // own post would carry over to the next post bound here.
                mCanNotFollow = false;
                // The author check needs a logged-in profile; when getUserProfile() is null only
                // is_official can set the flag.
                if ((Settings.getUserProfile() != null && Settings.getUserProfile().getUser_id().equals(data.user_info.user_id)) || data.is_official == 1) {
                    mCanNotFollow = true;
                }
                // The detail screen shows the whole body, while the list clips it to two lines.
                if (data.is_detail) {
                    mTvDesc.setMaxLines(Integer.MAX_VALUE);
                } else {
                    mTvDesc.setMaxLines(2);
                }
                mTvSuper.setVisibility(data.user_info.is_super_admin == 1 ? View.VISIBLE : View.GONE);
                mTvDesc.setText(data.content);
                mTvDesc.setVisibility(TPUtil.isStrEmpty(data.content) ? View.GONE : View.VISIBLE);

                // The avatar image is requested at 30 by 30 through TPUtil.parseImg, and is_vip ==
                // 1 switches the VIP styling.
                mUserAvatar.setUserAvatar(data.user_info.is_vip == 1, TPUtil.parseImg(data.user_info.avatar, 30, 30));
                mUserAvatar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Official posts and authors with an empty id or the id "0" have no
                        // profile to open, so taps on their avatar do nothing.
                        if (data.is_official != 1) {
                            if (!TPUtil.isStrEmpty(data.user_info.user_id) && !data.user_info.user_id.equals("0")) {
                                AnotherNewActivity.open(v.getContext(), data.user_info.user_id);
                            }
                        }
                    }
                });
                mUserLevelView.setLevel(data.user_info.userLevel);
                mUserLevelView.setVisibility(data.is_official == 1 ? View.GONE : View.VISIBLE);
                // Both media views are hidden here and only the one matching the post type is
                // shown again below, so a recycled holder never keeps the other one visible.
                mImgItem.setVisibility(View.GONE);
                mSpecialItem.setVisibility(View.GONE);
                mTvTitle.setText(data.title);
                // Icons drawn before the title, in this order: pinned, then hot, then featured.
                // Hot needs is_selected == 0 and featured needs is_selected == 1, so those two
                // never appear together.
                List<Drawable> lst = new ArrayList<>();
                if (data.is_top == 1) {
                    lst.add(ContextCompat.getDrawable(itemView.getContext(), R.drawable.icon_ding));
                }
                if (data.is_popular == 1 && data.is_selected == 0) {
                    lst.add(ContextCompat.getDrawable(itemView.getContext(), R.drawable.icon_post_hot));
                }
                if (data.is_selected == 1) {
                    lst.add(ContextCompat.getDrawable(itemView.getContext(), R.drawable.icon_post_jing));
                }
                mTvTitle.setHeaderDrawable(lst);
                mTvTitle.setVisibility(TPUtil.isStrEmpty(data.title) ? View.GONE : View.VISIBLE);

                // Type 1 is an image post whose URLs are copied into an array in list order and
                // handed over with the original objects; every other type is rendered from
                // share_obj by the special item, which is given the type so it can choose its
                // layout.
                if (data.type == 1) {
                    if (data.img_obj_list != null) {
                        String[] arrStr = new String[data.img_obj_list.size()];
                        for (int i = 0; i < data.img_obj_list.size(); i++) {
                            arrStr[i] = data.img_obj_list.get(i).url;
                        }
                        mImgItem.setData(arrStr, data.img_obj_list);
                        mImgItem.setVisibility(View.VISIBLE);
                    } else {
                        mImgItem.setVisibility(View.GONE);
                    }
                } else {
                    if (data.share_obj != null) {
                        WeiboInfoItemVal weiboInfoItemVal = new WeiboInfoItemVal();
                        weiboInfoItemVal.setType(data.type);
                        weiboInfoItemVal.setShare_obj(data.share_obj);
                        mSpecialItem.setData(weiboInfoItemVal);
                        mSpecialItem.setVisibility(View.VISIBLE);
                    } else {
                        mSpecialItem.setVisibility(View.GONE);
                    }
                }
                mTvName.setText(data.user_info.nickname);
                mTvTime.setText(data.publish_time);
                mTvReply.setText(String.valueOf(data.comment_num));
                // The like icon and text colour both follow has_like, so a liked post gets the
                // highlighted icon and colour_fc6970.
                Drawable d = ContextCompat.getDrawable(mTvLike.getContext(), data.has_like == 1 ? R.drawable.btn_like_highlight : R.drawable.btn_like);
                // setCompoundDrawables, unlike the WithIntrinsicBounds variant, draws nothing
                // unless bounds are set, hence the explicit size from the drawable's minimum width
                // and height.
                d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
                mTvLike.setCompoundDrawables(d, null, null, null);
                mTvLike.setTextColor(data.has_like == 1 ? ContextCompat.getColor(mTvLike.getContext(), R.color.color_fc6970) : ContextCompat.getColor(mTvLike.getContext(), R.color.btn_select_fc6970_nor_666666));
                mTvLike.setText(String.valueOf(data.like_num));

                // Layout for the divider under the head; each branch below assigns it before it is
                // applied to mLine.
                RelativeLayout.LayoutParams params;

                // Detail view: the inline menu row and arrow are hidden and the follow and report
                // buttons are shown instead, unless the viewer has a moderator permission.
                if (data.is_detail) {
                    mMenuLayout.setVisibility(View.GONE);
                    mMore.setVisibility(View.GONE);
                    mBtvFollow.setVisibility(mCanNotFollow ? View.GONE : View.VISIBLE);
                    mBtnReport.setVisibility(View.VISIBLE);

                    // With any of the delete, feature or pin permissions the arrow returns and the
                    // follow button is hidden; following then moves into the popup menu built
                    // below.
                    if (data.permiss.delete == 1 || data.permiss.select == 1 || data.permiss.top == 1) {
                        mMore.setVisibility(View.VISIBLE);
                        mBtvFollow.setVisibility(View.GONE);
                    }

                    // A 10 dp tall, full-width band under the report button separates the head
                    // from what follows on the detail screen.
                    params = new RelativeLayout.LayoutParams(ScreenUtil.getWidthPixels(), ScreenUtil.dpToPx(10));
                    params.addRule(RelativeLayout.BELOW, R.id.tv_report);

                    // Sets the follow button's label and style from the current follow state; this
                    // runs even when the button is hidden.
                    onSetFollow(data.user_info.has_follow == 1);

                } else {
                    // List view: follow and report buttons are hidden, and the menu row and arrow
                    // carry the actions.
                    mBtvFollow.setVisibility(View.GONE);
                    mBtnReport.setVisibility(View.GONE);
                    mMenuLayout.setVisibility(View.VISIBLE);
                    mMore.setVisibility(View.VISIBLE);

                    // In the list only a 0.5 dp hairline sits under the menu row.
                    params = new RelativeLayout.LayoutParams(ScreenUtil.getWidthPixels(), ScreenUtil.dpToPx(0.5f));
                    params.addRule(RelativeLayout.BELOW, R.id.menu_layout);

                    // Tapping anywhere on a list row opens the post's detail screen and records a
                    // tracking event. No listener is set in the detail branch.
                    itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            UmengTrackUtils.track(UMActionId.UM_20170922_05);
                            RegionPostDetailActivity.open(v.getContext(), data.post_id);
                        }
                    });

                }
                mLine.setLayoutParams(params);

                // Build the comma-separated entries of the "more" popup menu
                String follow = data.user_info.has_follow == 1 ? "取消关注" : "关注";
                // The base entries depend on the view: "分享,举报" (share, report) in the list; in the
                // detail view only the follow label, or nothing when mCanNotFollow is set.
                String popup = "";
                if (!data.is_detail) {
                    popup = "分享,举报";
                }else{
                    if (mCanNotFollow) {
                        popup = "";
                    } else {
                        popup = follow;
                    }
                }
                // With pin permission the base is rebuilt and the report entry is dropped. For a
                // list post with is_top 0, select and delete permissions, and is_selected 0, the
                // string grows "分享" to "分享,置顶", then "分享,置顶,精华", then "分享,置顶,精华,删除".
                if (data.permiss.top == 1) {

                    if (!data.is_detail) {
                        popup = "分享";
                    }

                    String top = data.is_top == 1 ? ",取消置顶" : ",置顶";
                    popup = popup + top;

                    // In the detail view the pin entry replaces the whole string, keeping the
                    // follow label in front when following is allowed; for a followed author of a
                    // pinned post this gives "取消关注,取消置顶".
                    if (data.is_detail) {
                        if (mCanNotFollow) {
                            if (data.is_top == 1) {
                                popup = "取消置顶";
                            } else {
                                popup = "置顶";
                            }
                        } else {
                            if (data.is_top == 1) {
                                popup = follow + ",取消置顶";
                            } else {
                                popup = follow + ",置顶";
                            }
                        }
                    }
                }
                // Feature and delete entries are appended after whatever was built above, each
                // with its leading comma.
                if (data.permiss.select == 1) {
                    String select = data.is_selected == 1 ? ",取消精华" : ",精华";
                    popup = popup + select;
                }

                if (data.permiss.delete == 1) {
                    popup = popup + "," + "删除";
                }
                // Builds a fresh popup from the comma-separated string; rows appear in the order
                // of the entries.
                onSetPopup(popup);

                // The arrow flips to the "up" icon while the popup is open; the popup's dismiss
                // listener flips it back. The offsets move the popup 55 dp left and 20 dp up from
                // the arrow's lower-left corner.
                mMore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mPopupWindow != null) {
                            mMore.setImageDrawable(ContextCompat.getDrawable(itemView.getContext(), R.drawable.project_plays_up));
                            mPopupWindow.showAsDropDown(mMore, ScreenUtil.dpToPx(-55), ScreenUtil.dpToPx(-20));
                        }

                    }
                });

                mBtvFollow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onFollow();
                    }
                });

                // Likes only go one way here: a tap on an already-liked post does nothing. A
                // logged-out viewer is sent to the welcome screen and no request is made.
                mTvLike.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(data.has_like == 0){
                            UmengTrackUtils.track(UMActionId.UM_201710_64);
                            if (SettingsManagement.isLogin()) {
                                // The RegionEvent with code 2 is posted before the request and
                                // does not depend on its result; this holder does not change its
                                // own like icon or count.
                                EventBus.getDefault().post(new RegionEvent(2, data));
                                onRequestLike();
                            } else {
                                WelcomeActivity.openWelcome(v.getContext(), true);
                            }
                        }
                    }
                });

                mBtnReport.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onReport();
                    }
                });

                // The reply count opens the detail screen only from the list; on the detail screen
                // the tap does nothing.
                mTvReply.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!data.is_detail) {
                            UmengTrackUtils.track(UMActionId.UM_20170922_05);
                            RegionPostDetailActivity.open(v.getContext(), data.post_id);
                        }
                    }
                });

            }
        }

        /**
         * Sends the like for the bound post. The request is tied to the item view's lifecycle, the
         * success handler is empty, and failures are only printed.
         */
        private void onRequestLike() {
            Request.build("?m=Api&c=Post&a=add_post_like").setMethod(1).addBodyParams("post_id", getData().post_id).rx().compose(RxUtil.bindToLifecycle(itemView)).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<ApiResult>() {


                @Override
                public void accept(ApiResult apiResult) throws Exception {

                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    throwable.printStackTrace();
                }
            });
        }

        /**
         * Switches the follow button between its followed look (grey text, grey border) and its
         * unfollowed look (colour_fc6970 text and border); the label names the action a tap will
         * perform.
         */
        private void onSetFollow(boolean has_follow) {
            if (has_follow) {
                mBtvFollow.setText("取消关注");
                mBtvFollow.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.color_999999));
                mBtvFollow.setBackgroundResource(R.drawable.bg_ffffff_corner_3_border_bdbdbd);
            } else {
                mBtvFollow.setText("关注");
                mBtvFollow.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.color_fc6970));
                mBtvFollow.setBackgroundResource(R.drawable.bg_ffffff_corner_3_border_fc6970);
            }

        }

        /**
         * Returns whether the viewer is logged in. When not, it opens the welcome screen as a side
         * effect, so callers can just return on false.
         */
        private boolean isLogin() {
            boolean login = true;
            if (!SettingsManagement.isLogin()) {
                WelcomeActivity.openWelcome(itemView.getContext(), true);
                login = false;
            }
            return login;
        }

        /**
         * Pins or unpins the bound post after confirmation. Which request is sent depends on
         * is_top at the time of the tap: is_top 1 sends is_top "0", otherwise "1".
         */
        private void onTop() {
            if (isLogin()) {
                // The post is captured before the dialog opens, so the request uses this post's id
                // even if the holder is rebound while the dialog is showing.
                final RegionPostVal val = getData();
                if (val.is_top == 1) {
                    CommonDialog.setView(itemView.getContext(), "确定取消置顶该脑洞吗？", "确定", "不了", new CommonDialog.ICommonDialogCallback() {
                        @Override
                        public void onClickConfirm() {
                            Request.build("?m=Api&c=Post&a=top_post").setMethod(1)
                                    .addBodyParams("post_id", val.post_id).addBodyParams("is_top", "0")
                                    .rx().compose(RxUtil.<ApiResult>bindToLifecycle(itemView)).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<ApiResult>() {
                                @Override
                                public void accept(ApiResult apiResult) throws Exception {
                                    // On success a RegionEvent with code 7 is posted carrying
                                    // getData() as it is when the reply arrives, not the captured
                                    // val. There is no error handler on this subscription.
                                    EventBus.getDefault().post(new RegionEvent(7, getData()));
                                    CreateUtils.trace(this, "已取消置顶", "已取消置顶");
                                }
                            });
                        }
                    });

                } else {
                    // is_top_full changes only the dialog's wording (replace rather than pin); the
                    // request sent on confirm is the same.
                    boolean isTopFull = val.permiss.is_top_full == 1;

                    String text = isTopFull ? "已经有置顶脑洞，要替换吗？" : "要将这个脑洞置顶吗？";
                    String something = isTopFull ? "替换" : "置顶";
                    CommonDialog.setView(itemView.getContext(), text, something, "取消", new CommonDialog.ICommonDialogCallback() {
                        @Override
                        public void onClickConfirm() {
                            Request.build("?m=Api&c=Post&a=top_post").setMethod(1)
                                    .addBodyParams("post_id", val.post_id).addBodyParams("is_top", "1")
                                    .rx().compose(RxUtil.<ApiResult>bindToLifecycle(itemView)).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<ApiResult>() {
                                @Override
                                public void accept(ApiResult apiResult) throws Exception {
                                    EventBus.getDefault().post(new RegionEvent(7, getData()));
                                    CreateUtils.trace(this, "置顶成功", "置顶成功");
                                }
                            });
                        }
                    });

                }

            }
        }

        /**
         * Toggles following of the post's author after a login check. The second argument is "1"
         * when the author is already followed and "0" otherwise, so the API receives the current
         * state and the callbacks report the outcome.
         */
        private void onFollow() {

            if (isLogin()) {
                UserFollowUserApi userFollowUserApi = new UserFollowUserApi(itemView.getContext());
                userFollowUserApi.followOne(getData().user_info.user_id, getData().user_info.has_follow == 1 ? "1" : "0", new UserFollowUserApi.iUserFollowUserCallback() {
                    @Override
                    public void onFollowUserAlerts(Alerts alerts) {

                    }

                    @Override
                    public void onFollow() {
                        // The result is written into the shared post object and setData rebinds
                        // the holder, which refreshes the follow button and rebuilds the popup so
                        // its follow entry changes label.
                        getData().user_info.has_follow = 1;
                        setData(getData());
                        // A sticky SearchResultEvent with code 5 and the author's id is posted on
                        // both follow and unfollow, so screens that subscribe later still receive
                        // it.
                        EventBus.getDefault().postSticky(new SearchResultEvent(5, getData().user_info.user_id));
                    }

                    @Override
                    public void onUnFollow() {
                        getData().user_info.has_follow = 0;
                        setData(getData());
                        EventBus.getDefault().postSticky(new SearchResultEvent(5, getData().user_info.user_id));
                    }
                });
            }
        }

        /**
         * Features or unfeatures the bound post after confirmation, choosing by is_selected at tap
         * time. On success a RegionEvent with code 6 is posted; there is no error handler.
         */
        private void onSelect() {
            if (isLogin()) {
                if (getData().is_selected == 0) {
                    CommonDialog.setView(itemView.getContext(), "要将这个脑洞设为精华吗？", "确定", "取消", new CommonDialog.ICommonDialogCallback() {
                        @Override
                        public void onClickConfirm() {
                            Request.build("?m=Api&c=Post&a=select_post").setMethod(1)
                                    .addBodyParams("post_id", getData().post_id)
                                    .addBodyParams("is_selected", "1").rx().compose(RxUtil.<ApiResult>bindToLifecycle(itemView))
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(new Consumer<ApiResult>() {
                                        @Override
                                        public void accept(ApiResult apiResult) throws Exception {
                                            CreateUtils.trace(this, "已设为精华", "已设为精华");
                                            EventBus.getDefault().post(new RegionEvent(6, getData()));
                                        }
                                    });
                        }
                    });
                } else {
                    CommonDialog.setView(itemView.getContext(), "确定把该脑洞移出精华吗？", "确定", "不了", new CommonDialog.ICommonDialogCallback() {
                        @Override
                        public void onClickConfirm() {
                            Request.build("?m=Api&c=Post&a=select_post").setMethod(1)
                                    .addBodyParams("is_selected", "0")
                                    .addBodyParams("post_id", getData().post_id).rx().compose(RxUtil.<ApiResult>bindToLifecycle(itemView))
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(new Consumer<ApiResult>() {
                                        @Override
                                        public void accept(ApiResult apiResult) throws Exception {
                                            CreateUtils.trace(this, "已取消精华", "已取消精华");
                                            EventBus.getDefault().post(new RegionEvent(6, getData()));
                                        }
                                    });
                        }
                    });

                }
            }
        }

        /**
         * Deletes the bound post after confirmation. A loading dialog covers the request and is
         * dismissed on both success and error, and on success a RegionEvent with code 3 is posted.
         */
        private void onDel() {
            if (isLogin()) {
                CommonDialog.setView(itemView.getContext(), "要删除这个脑洞吗？", "删除", "取消", new CommonDialog.ICommonDialogCallback() {
                    @Override
                    public void onClickConfirm() {
                        ContextUtil.getInstance().getDialogManager().showLoadingDialog();
                        Request.build("?m=Api&c=Post&a=del_post").setMethod(1)
                                .addBodyParams("post_id", getData().post_id).rx().compose(RxUtil.<ApiResult>bindToLifecycle(itemView))
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Consumer<ApiResult>() {
                                    @Override
                                    public void accept(ApiResult apiResult) throws Exception {
                                        CreateUtils.trace(this, "已删除", "已删除");
                                        ContextUtil.getInstance().getDialogManager().dismissLoadingDialog();
                                        EventBus.getDefault().post(new RegionEvent(3, getData()));
                                    }
                                }, new Consumer<Throwable>() {
                                    @Override
                                    public void accept(Throwable throwable) throws Exception {
                                        ContextUtil.getInstance().getDialogManager().dismissLoadingDialog();
                                    }
                                });
                    }
                });

            }
        }

        /**
         * Reporting checks Settings.isRegistered instead of isLogin; an unregistered viewer is
         * sent to the welcome screen, otherwise the report screen opens for this post id.
         */
        private void onReport() {
            if (Settings.isRegistered()) {
                UmengTrackUtils.track(UMActionId.UM_20170922_07);
                ReportActivity.openReportContent(itemView.getContext(), getData().post_id, ReportContentType.POST);
            } else {
                WelcomeActivity.openWelcome(itemView.getContext(), true);
            }
        }

        /**
         * Rebuilds the "more" popup from a comma-separated label string. Each label becomes a row
         * whose id is its index and whose text is the label; the row's callback dismisses the
         * popup and dispatches on the label text.
         */
        private void onSetPopup(String str) {
            mPopupAdapter = new BaseRecyclerAdapter();
            mPopupAdapter.addRegister(new RegionPostPopupTextItem(new RegionPostPopupTextItem.ICallback() {
                @Override
                public void onClick(int id, String title) {
                    if (mPopupWindow != null) {
                        mPopupWindow.dismiss();
                    }
                    if (!TextUtils.isEmpty(title)) {
                        // Matching is by substring, so each action's "cancel" label reaches the
                        // same handler as the plain one; for example "取消关注" contains "关注" and goes
                        // to onFollow. The handlers then decide the direction from the post's
                        // current state.
                        if (title.contains("置顶")) {
                            onTop();
                        } else if (title.contains("精华")) {
                            onSelect();
                        } else if (title.contains("关注")) {
                            onFollow();
                        } else if (title.contains("删除")) {
                            onDel();
                        } else if (title.contains("举报")) {
                            onReport();
                        } else if(title.contains("分享")){
                            // The share dialog is shown before its completion listener is
                            // attached. On completion the platform is tracked and a share_post
                            // request is sent; that request is not bound to the item view's
                            // lifecycle and has an empty success handler.
                            ShareUtil.ShareModel shareModel = ShareUtil.ShareModel.createPostShareModel(getData());
                            ShareDialog shareDialog = new ShareDialog(itemView.getContext());
                            shareDialog.onShowShare(shareModel);
                            shareDialog.show();

                            shareDialog.setiOnekeySharePlatform(new IOnekeySharePlatform() {
                                @Override
                                public void onShareComplete(Platform platform) {
                                    UmengTrackUtils.clickPostShare(platform);
                                    Request.build("?m=Api&c=Post&a=share_post").setMethod(1).addBodyParams("post_id", getData().post_id).rx().observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<ApiResult>() {
                                        @Override
                                        public void accept(ApiResult apiResult) throws Exception {
                                        }
                                    });
                                }
                            });
                        }
                    }
                }
            }));

            View view = LayoutInflater.from(itemView.getContext()).inflate(R.layout.region_post_more_popup, null);
            RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
            recyclerView.setLayoutManager(new LinearLayoutManager(view.getContext(), LinearLayoutManager.VERTICAL, false));
            recyclerView.setAdapter(mPopupAdapter);

            // split drops only trailing empty strings, so "分享,置顶,删除" yields three rows. An empty
            // string yields one row with an empty title, which the callback ignores because of the
            // isEmpty check.
            String[] arr = str.split(",");
            List<H5DreamTitleVal> list = new ArrayList<>();
            for (int i = 0; i < arr.length; i++) {
                H5DreamTitleVal val = new H5DreamTitleVal();
                val.id = i;
                val.title = arr[i];
                list.add(val);
            }
            mPopupAdapter.clearData();
            mPopupAdapter.addDataList(list);
            // A 0.5 dp divider in color_dbdbdb is drawn under every row except the last: with
            // three rows, positions 0 and 1 get one and position 2 does not.
            recyclerView.addItemDecoration(new ColorDividerItemDecoration(1, ScreenUtil.dpToPx(0.5f), R.color.color_dbdbdb) {
                @Override
                public boolean isDrawDivider(RecyclerView parent, View view) {
                    int position = parent.getChildAdapterPosition(view);
                    return (position + 1) != mPopupAdapter.getData().size();
                }
            });
            mPopupAdapter.notifyDataSetChanged();

            // The popup is 80 dp wide and as tall as its rows. The transparent background,
            // together with focusable and outside-touchable, lets a tap outside or the back key
            // close it, which in turn fires the dismiss listener below.
            mPopupWindow = new PopupWindow(view, ScreenUtil.dpToPx(80), LinearLayout.LayoutParams.WRAP_CONTENT);
            mPopupWindow.setBackgroundDrawable(new ColorDrawable(0));
            mPopupWindow.setFocusable(true);
            mPopupWindow.setOutsideTouchable(true);
            mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // Restores the "down" arrow that the arrow's click listener swapped out when
                    // the popup opened, so the icon matches the closed state however the popup was
                    // dismissed.
                    mMore.setImageDrawable(ContextCompat.getDrawable(itemView.getContext(), R.drawable.project_plays_down));
                }
            });

        }
    }

}
