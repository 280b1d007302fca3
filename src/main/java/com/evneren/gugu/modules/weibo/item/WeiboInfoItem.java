/*
 * Renders one feed row: either an empty-state placeholder or a full post, chosen by the runtime
 * type of the object given to setData. setData stores the object and calls init, which builds a
 * WeiboModel from the host Activity and, for a post, fills the header, the description with
 * clickable topic tags, one media section and the share, comment, delete-or-report, like and
 * "more" popup controls. The actions call WeiboModel, FollowOrUnFollowClubApi, tracking helpers
 * and activity openers. Like and follow change the bound value object in place. While attached,
 * the view listens on the default EventBus and opens a topic dialog when a sticky headline-list
 * event matches this post.
 */
package com.evneren.gugu.modules.weibo.item;

import android.app.Activity;
import android.content.Context;
import android.databinding.DataBindingUtil;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.evneren.gugu.R;
import com.evneren.gugu.common.interfaces.IOnekeyShare;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.utils.Settings;
import com.evneren.gugu.common.utils.ShareUtil;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.utils.UmengTrackUtils;
import com.evneren.lib.core.common.HtmlStringBuilder;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.databinding.WeiboInfoItemBinding;
import com.evneren.gugu.databinding.WeiboTopPopupBinding;
import com.evneren.gugu.module.club.OtherComicClubMainActivity;
import com.evneren.gugu.modules.another.AnotherNewActivity;
import com.evneren.gugu.modules.club.api.FollowOrUnFollowClubApi;
import com.evneren.gugu.modules.comment.controllers.BlogCommentController;
import com.evneren.gugu.modules.common_dialog.CommonDialog;
import com.evneren.gugu.modules.conference.controller.BlogDetailActController;
import com.evneren.gugu.modules.create.views.android.dialog.publish.ShareDialog;
import com.evneren.gugu.modules.im.contact.report.ReportActivity;
import com.evneren.gugu.modules.im.contact.report.enums.ReportContentType;
import com.evneren.gugu.modules.weibo.ClickableMovementMethod;
import com.evneren.gugu.modules.weibo.WeiboAnotherActivity;
import com.evneren.gugu.modules.weibo.WeiboModel;
import com.evneren.gugu.modules.weibo.WeiboTopicActivity;
import com.evneren.gugu.modules.weibo.dialog.WeiboTopicDialog;
import com.evneren.gugu.modules.weibo.event.WeiboEvent;
import com.evneren.gugu.modules.weibo.val.WeiboEmptyVal;
import com.evneren.gugu.modules.weibo.val.WeiboInfoItemVal;
import com.evneren.gugu.modules.welcome.WelcomeActivity;
import com.evneren.lib.core.common.TypeParseUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The layout is inflated into this LinearLayout as its child. Its empty and item sections both
 * stay hidden until setData supplies a supported object.
 */
public class WeiboInfoItem extends LinearLayout {

    public final static String FOLLOW_SUCCESS="follow_success";
    public final static String UN_FOLLOW_SUCCESS="un_follow_success";
    /**
     * Holds the last non-null object passed to setData. init renders it only if it is a
     * WeiboEmptyVal or a WeiboInfoItemVal; any other type leaves the section visibility as it was.
     */
    private Object mData;
    private WeiboInfoItemBinding mWeiboInfoItemBinding;
    /**
     * Rebuilt on every init. The share, delete, like and headline-list actions send their requests
     * through this instance.
     */
    private WeiboModel mWeiboModel;
    /**
     * Binding of the popup inflated by the latest onSetMoreTab call. The follow callbacks update
     * its label, so a follow started from either button changes the text in the newest popup.
     */
    WeiboTopPopupBinding mWeiboPopup;
    public WeiboInfoItem(Context context) {
        this(context, null);
    }

    public WeiboInfoItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WeiboInfoItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Passing this view as the parent with attachToRoot true adds the inflated layout directly
        // as a child. Both sections are then hidden so nothing shows before data is bound.
        mWeiboInfoItemBinding = DataBindingUtil.inflate(LayoutInflater.from(getContext()), R.layout.weibo_info_item, this, true);
        mWeiboInfoItemBinding.itemLayout.setVisibility(GONE);
        mWeiboInfoItemBinding.emptyLayout.setVisibility(GONE);
    }

    private void init(){
        // The cast needs the view's context to be an Activity. Any other context type would make
        // this throw ClassCastException.
        mWeiboModel=new WeiboModel((Activity) getContext());
        // 微博空状态页数据
        if (mData instanceof WeiboEmptyVal) {
            final WeiboEmptyVal val = (WeiboEmptyVal) mData;
            mWeiboInfoItemBinding.emptyLayout.setVisibility(VISIBLE);

            Drawable emptyBg = ContextCompat.getDrawable(getContext(),R.drawable.emptystate_trends);
            // Type 3 swaps the default trends illustration for the unfollow illustration. Every
            // other type keeps the default.
            if(val.type == 3){
                emptyBg=ContextCompat.getDrawable(getContext(),R.drawable.emptystate_unfollow);
            }
            mWeiboInfoItemBinding.empty.setImageDrawable(emptyBg);
        }

        // 微博列表数据
        if (mData instanceof WeiboInfoItemVal) {
            final WeiboInfoItemVal val = (WeiboInfoItemVal) mData;
            mWeiboInfoItemBinding.setVal(val);
            mWeiboInfoItemBinding.itemLayout.setVisibility(VISIBLE);


            // This runs before any other binding, so mWeiboPopup is already bound by the time a
            // follow callback can refer to it.
            onSetMoreTab(val);

            // 点击
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap on the row only navigates in list mode (is_detail 0); on the detail
                    // page it does nothing. Position 6 also sends an extra tracking event. A post
                    // with a club name opens the square detail screen, any other post opens the
                    // club detail screen, and both pass source code 13.
                    if (val.getIs_detail() == 0) {
                        // 微圈运营行为追踪
                        UmengTrackUtils.clickWeiboDetail(val.position, String.valueOf(val.getClub_id()));

                        if(val.position==6){
                            UmengTrackUtils.track("UM_20170712_33");
                        }

                        if (val.getClub_name() != null) {
                            BlogDetailActController.openInSquare(getContext(), val.getWeibo_id(), 13);
                        } else {
                            BlogDetailActController.openInClub(getContext(), val.getWeibo_id(), 13);
                        }
                    }
                }
            });

            // 标题
            boolean hotTabFlag = false;
            if (val.getHas_trumpet() == 1 || val.getIs_popular() == 1 || val.getIs_headline() == 1 || val.getIs_top() == 1) {
                // Any one of the trumpet, popular, headline or top flags being 1 makes the label
                // strip eligible. It is still hidden in detail mode.
                hotTabFlag = true;
            }

            // 详情页不显示顶部标签
            mWeiboInfoItemBinding.hotTap.setVisibility(hotTabFlag && val.getIs_detail() == 0 ? VISIBLE : GONE);

            // 热门标题
            if (val.getIs_popular() == 1) {
                // The four label blocks run in the order popular, trumpet, headline, top, and each
                // one overwrites the icon and text. The last flag that matches wins: a post with
                // is_popular 1 and is_top 1 shows the top icon and top text.
                mWeiboInfoItemBinding.iconTopHot.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.icon_hot_38));

                // At position 6 the popular label uses a literal string instead of the shared
                // string resource.
                if(val.position ==6){
                    mWeiboInfoItemBinding.msgTopHot.setText("人气发布");
                }else {
                    mWeiboInfoItemBinding.msgTopHot.setText(getResources().getString(R.string.weibo_info_item_hot));
                }



            }

            // 微圈小喇叭
            if (val.getHas_trumpet() == 1) {
                mWeiboInfoItemBinding.iconTopHot.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.icon_littlehorn_38));
                mWeiboInfoItemBinding.msgTopHot.setText(getResources().getString(R.string.weibo_info_item_follow));
            }

            // 头条
            if (val.getIs_headline() == 1) {
                mWeiboInfoItemBinding.iconTopHot.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.icon_head_38));
                mWeiboInfoItemBinding.msgTopHot.setText(getResources().getString(R.string.weibo_head_line));
            }

            // 置顶
            if (val.getIs_top() == 1) {
                mWeiboInfoItemBinding.iconTopHot.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.icon_top_38));
                mWeiboInfoItemBinding.msgTopHot.setText(getResources().getString(R.string.weibo_top_line));
            }

            // 顶部 - 圈标、头像 布局
            onSetTop(val);

            // 文本和话题
            onSetDesc(val);

            // 主题
            mWeiboInfoItemBinding.imgItem.setVisibility(GONE);
            // All three media sections are hidden first so that exactly one becomes visible below,
            // even when the view is bound again for a different post type.
            mWeiboInfoItemBinding.newsItem.setVisibility(GONE);
            mWeiboInfoItemBinding.specialItem.setVisibility(GONE);

            // 图片
            if (val.getType() == 1) {
                // Type 1 is an image post. It passes both the URL array and the image object list
                // to the grid.
                mWeiboInfoItemBinding.imgItem.setVisibility(VISIBLE);
                mWeiboInfoItemBinding.imgItem.setData(val.getImg_list(),val.getImg_obj_list());
            } else {

                // 新闻
                if (val.getType() >= 5 && val.getType() < 10) {
                    // Types 5 through 9 show the news card; for example, type 7 lands here. Any
                    // other non-1 type, such as 2 or 10, falls through to the special item
                    // section.
                    mWeiboInfoItemBinding.newsItem.setVisibility(VISIBLE);
                    mWeiboInfoItemBinding.newsItem.setData(val);
                } else {
                    // 主题
                    mWeiboInfoItemBinding.specialItem.setVisibility(VISIBLE);
                    mWeiboInfoItemBinding.specialItem.setData(val);
                }
            }

            // 分享
            mWeiboInfoItemBinding.shareBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    ShareDialog shareDialog = new ShareDialog(getContext());
                    // The share title is the post text for image posts and the share object's
                    // title for everything else.
                    String strTitle = "";
                    if (val.getType() == 1) {
                        strTitle = val.getContent();
                    } else {
                        strTitle = val.getShare_obj().getObjTitle();
                    }

                    // Image posts share their first image URL, so the array is read at index 0.
                    // Other types use the share object's image.
                    String imageUrl = val.getType() == 1 ? val.getImg_list()[0] : val.getShare_obj().getObjImg();
                    shareDialog.onShowShare(ShareUtil.ShareModel.createWeiboShareModel(val.getWeibo_id(), strTitle, val.getContent(), imageUrl));
                    // The completion callback is attached before show. It reports the share to the
                    // server and records the tracking event only after the share dialog signals
                    // completion.
                    shareDialog.setmIOneKeyShare(new IOnekeyShare() {
                        @Override
                        public void onShareComplete() {
                            // 微圈分享数请求
                            mWeiboModel.ShareWeiboRequest(val.getWeibo_id());

                            // 微圈运营行为追踪
                            UmengTrackUtils.shareWeibo(val.position, String.valueOf(val.getClub_id()), val.getIs_detail());
                        }
                    });
                    shareDialog.show();
                }
            });


            // 评论
            mWeiboInfoItemBinding.commentBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                  // Unregistered users are sent to the welcome screen instead. The delete, like,
                  // follow and headline actions use the same gate.
                  if (!Settings.isRegistered()) {
                        WelcomeActivity.openWelcome(getContext(), true);
                  } else {
                            // 微圈运营行为追踪
                            UmengTrackUtils.commentWeibo(val.position, String.valueOf(val.getClub_id()), val.getIs_detail());

                            // 详情页
                            if (val.getIs_detail() == 1) {
                                // On the detail page this opens the comment screen directly. In
                                // list mode it opens the detail screen, using the same
                                // square-or-club choice as the row tap.
                                BlogCommentController.openBlogComment(getContext(), val.getWeibo_id());
                            } else {
                                // 列表页
                                if (val.getClub_name() != null) {
                                    BlogDetailActController.openInSquare(getContext(), val.getWeibo_id(), 13);
                                } else {
                                    BlogDetailActController.openInClub(getContext(), val.getWeibo_id(), 13);
                                }
                            }

                    }
                }
            });


            // 删除操作
            onSetDel(val);

            // 点赞操作
            onSetLike(val);
        }


    }

    /**
     * 设置描述文本
     */
    private void onSetDesc(final WeiboInfoItemVal val) {
        // 微圈细节页面不设置最大行显示
        if (val.getIs_detail() == 1) {
            // The detail page shows the whole text. List rows are capped at three lines.
            mWeiboInfoItemBinding.weiboDesc.setMaxLines(Integer.MAX_VALUE);
        } else {
            mWeiboInfoItemBinding.weiboDesc.setMaxLines(3);
        }

        // Topic tags are placed before the post text, each as "#name#". str_size holds the running
        // length so each span covers exactly its own tag. For topics "a" and "bc": "#a#" gives a
        // span over [0,3), then "#bc#" brings str_size to 7 and gives [3,7). The content is
        // appended at offset 7 with no span.
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
        int str_size = 0;
        for (int index = 0; index < val.getTopic_list().size(); index++) {
            final WeiboInfoItemVal.TopicList topic = val.getTopic_list().get(index);

            String str = "#" + topic.name + "#";
            stringBuilder.append(str);
            str_size += str.length();


            // 话题设置
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    WeiboTopicActivity.open(getContext(), String.valueOf(topic.topic_id), topic.name);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setUnderlineText(false);
                    // Topic tags get a fixed blue color, no underline, and a size 2 pixels larger
                    // than the description's current text size, since getTextSize returns pixels.
                    ds.setColor(Color.parseColor("#3B9CE1"));
                    ds.setTextSize(mWeiboInfoItemBinding.weiboDesc.getTextSize() + 2);
                }
            };
            // EXCLUSIVE_EXCLUSIVE stops the span from growing over text inserted at its edges, so
            // the content appended afterwards stays unstyled.
            stringBuilder.setSpan(clickableSpan, str_size - str.length(), str_size, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        stringBuilder.append(val.getContent());

        mWeiboInfoItemBinding.weiboDesc.setText(stringBuilder);
        // A movement method must be installed for the TextView to hand taps to the ClickableSpans.
        // It is set after setText so the spans in the new text are in place.
        mWeiboInfoItemBinding.weiboDesc.setMovementMethod(ClickableMovementMethod.getInstance());
        mWeiboInfoItemBinding.weiboDesc.setFocusable(false);
        mWeiboInfoItemBinding.weiboDesc.setClickable(false);
        mWeiboInfoItemBinding.weiboDesc.setLongClickable(false);

        // The whole description block is hidden only when the post text is empty and there are no
        // topics. Topics alone are enough to keep it visible.
        mWeiboInfoItemBinding.weiboContent.setVisibility(val.getContent().isEmpty() && val.getTopic_list().size() == 0 ? GONE : VISIBLE);
    }

    /**
     * 设置微圈顶部圈标和圈标头像
     */
    private void onSetTop(final WeiboInfoItemVal val) {

        // 圈标点击事件
        mWeiboInfoItemBinding.comicClubName.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The club id is parsed as an integer, and both that value and the club name
                // decide the target. A positive id with a club name opens the club page and tracks
                // it, with an extra event at position 6. A positive id without a club name opens
                // the user's page. A non-positive id with a club name opens WeiboAnotherActivity.
                // A non-positive id without a club name does nothing.
                if (TypeParseUtil.parseInt(val.getClub_id()) > 0) {
                    // 圈标
                    if (val.getClub_name() != null) {
                        if(val.position==6){
                            UmengTrackUtils.track("UM_20170712_32");
                        }
                        OtherComicClubMainActivity.open(getContext(), val.getClub_id());
                        // 微圈运营行为追踪
                        UmengTrackUtils.clickWeiboClub(val.position, String.valueOf(val.getClub_id()), val.getIs_detail());
                    } else {
                        AnotherNewActivity.open(getContext(), val.getUser_id());
                    }
                } else {

                    // 个人信息
                    if (val.getClub_name() != null) {
                        WeiboAnotherActivity.open(getContext(), val.getClub_id());
                    }
                }
            }
        });

        // 圈标头像点击事件
        mWeiboInfoItemBinding.userIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The club icon opens the club page for a positive club id and
                // WeiboAnotherActivity otherwise, both keyed by club id.
                if (TypeParseUtil.parseInt(val.getClub_id()) > 0) {
                    // 圈标
                    OtherComicClubMainActivity.open(getContext(), val.getClub_id());
                    // 微圈运营行为追踪
                    UmengTrackUtils.clickWeiboClub(val.position, String.valueOf(val.getClub_id()), val.getIs_detail());
                } else {
                    // 个人信息
                    WeiboAnotherActivity.open(getContext(), val.getClub_id());
                }
            }
        });

        // 个人头像点击事件
        mWeiboInfoItemBinding.userAvatar.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The personal avatar only navigates when the club id parses to a positive value.
                if (TypeParseUtil.parseInt(val.getClub_id()) > 0) {
                    // 个人动态
                    AnotherNewActivity.open(getContext(), val.getUser_id());
                }
            }
        });

        Uri uri = null;
        String avatar = val.getAvatar();
        // uri stays null when the post has no avatar. In that case setUserAvatar is skipped below
        // and the avatar view keeps whatever it showed before.
        if (avatar != null) {
            uri = TPUtil.parseAvatarForSize30(avatar);
        }

        // 圈标
        if (val.getClub_name() != null) {

            // For a club post, the name label shows the club name and the user name is tinted by
            // VIP state. The framed club icon replaces the avatar, the super-admin marker goes on
            // the nickname side, and the time is hidden when publish time is empty.
            mWeiboInfoItemBinding.comicClubName.setText(val.getClub_name());

            mWeiboInfoItemBinding.userName.setVisibility(VISIBLE);
            mWeiboInfoItemBinding.userName.setTextColor(val.getIs_vip() == 1 ? ContextCompat.getColor(getContext(), R.color.color_ffa402) : ContextCompat.getColor(getContext(), R.color.color_666666));

            mWeiboInfoItemBinding.superUserClubName.setVisibility(GONE);
            mWeiboInfoItemBinding.superUserNickname.setVisibility(val.getIs_super_admin() == 1 ? VISIBLE : GONE);
            mWeiboInfoItemBinding.userAvatar.setVisibility(GONE);
            mWeiboInfoItemBinding.userIcon.setVisibility(VISIBLE);
            mWeiboInfoItemBinding.userLevelView.setVisibility(GONE);
            mWeiboInfoItemBinding.userTime.setVisibility(TPUtil.isStrEmpty(val.getPublish_time()) ? GONE : VISIBLE);

            // 获取logo和框图
            mWeiboInfoItemBinding.userIcon.setData(2, val.getClub_img(), val.getClub_logo_frame());
        } else {
            // 个人
            mWeiboInfoItemBinding.comicClubName.setText(val.getNickname());
            // For a personal post, the label shows the nickname and the avatar shows instead of
            // the club icon. The level badge appears only for a positive club id.
            mWeiboInfoItemBinding.userName.setVisibility(GONE);

            mWeiboInfoItemBinding.superUserClubName.setVisibility(val.getIs_super_admin() == 1 ? VISIBLE : GONE);
            mWeiboInfoItemBinding.superUserNickname.setVisibility(GONE);

            mWeiboInfoItemBinding.userIcon.setVisibility(GONE);
            mWeiboInfoItemBinding.userAvatar.setVisibility(VISIBLE);

            if (uri != null) {
                mWeiboInfoItemBinding.userAvatar.setUserAvatar(val.getIs_vip() == 1, uri);
            }

            mWeiboInfoItemBinding.userLevelView.setVisibility(TypeParseUtil.parseInt(val.getClub_id()) > 0 ? VISIBLE : GONE);
            mWeiboInfoItemBinding.userLevelView.setLevel(val.getUserLevel());
        }
    }


    /**
     * 设置删除操作
     */
    private void onSetDel(final WeiboInfoItemVal val) {
        // The delete/report control exists only for a positive club id. Icon and label follow
        // is_allow_del: 1 means delete, anything else means report. A deletable post is always
        // shown; a report control shows only on the detail page. For example, is_allow_del 0 with
        // is_detail 0 ends up GONE.
        if (TypeParseUtil.parseInt(val.getClub_id()) > 0) {
            mWeiboInfoItemBinding.delete.setVisibility(VISIBLE);

            Drawable dpot = val.getIs_allow_del() == 1
                    ? ContextCompat.getDrawable(getContext(), R.drawable.icon_delete_22)
                    : ContextCompat.getDrawable(getContext(), R.drawable.icon_pot_nor);

            dpot.setBounds(0, 0, dpot.getMinimumWidth(), dpot.getMinimumHeight());
            mWeiboInfoItemBinding.delete.setCompoundDrawables(dpot, null, null, null);
            mWeiboInfoItemBinding.delete.setText(val.getIs_allow_del() == 1 ? "删除" : "举报");
            mWeiboInfoItemBinding.delete.setVisibility(val.getIs_allow_del() == 1 ? VISIBLE : val.getIs_detail() != 1?GONE:VISIBLE);

        } else {
            // onSetDel runs after onSetTop, so this hides the super-admin nickname marker even if
            // onSetTop just made it visible.
            mWeiboInfoItemBinding.superUserNickname.setVisibility(GONE);
            mWeiboInfoItemBinding.delete.setVisibility(GONE);
        }

        // One builder is shared by both dialogs and cleared before each build, so repeated taps do
        // not pile up text.
        final HtmlStringBuilder mHtmlStringBuilder = new HtmlStringBuilder(getResources());
        mWeiboInfoItemBinding.delete.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Settings.isRegistered()) {
                    WelcomeActivity.openWelcome(getContext(), true);
                } else {
                    if (val.getIs_allow_del() == 1) {
                        mHtmlStringBuilder.clear();
                        mHtmlStringBuilder.appendColorStr("#666666", "确定删除该发布吗？").build();
                        CommonDialog.setView(getContext(), mHtmlStringBuilder, "确定", "取消", new CommonDialog.ICommonDialogCallback() {
                            @Override
                            public void onClickConfirm() {
                                // 删除微圈
                                mWeiboModel.DeleteWeiboRequest(val.getWeibo_id(), val.position, String.valueOf(val.getClub_id()), val.getIs_detail());

                                // 通知移除该条目
                                WeiboEvent event = new WeiboEvent();
                                event.type=WeiboModel.DELETE_WEIBO;
                                event.data=val.getWeibo_id();
                                EventBus.getDefault().post(event);
                            }
                        });

                    } else {
                        mHtmlStringBuilder.clear();
                        mHtmlStringBuilder.appendColorStr("#666666", "确定举报该发布吗？").build();
                        CommonDialog.setView(getContext(), mHtmlStringBuilder, "确定", "取消", new CommonDialog.ICommonDialogCallback() {
                            @Override
                            public void onClickConfirm() {
                                // 举报
                                ReportActivity.openReportContent(getContext(),val.getWeibo_id(),ReportContentType.CONFERENCE);
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * 设置点赞操作
     */
    private void onSetLike(final WeiboInfoItemVal val) {
        mWeiboInfoItemBinding.likeBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Settings.isRegistered()) {
                    WelcomeActivity.openWelcome(getContext(), true);
                } else {
                    // Liking works one way only: taps on an already-liked post are ignored, and
                    // there is no unlike path. The icon, color, count and flag change immediately,
                    // before any server reply. For example, a like_num of "12" parses to 12 and is
                    // stored as 13.
                    if (val.getIs_like() != 1) {
                        // 微圈运营行为追踪
                        UmengTrackUtils.likeWeibo(val.position, String.valueOf(val.getClub_id()), val.getIs_detail());

                        // 微圈点赞请求
                        mWeiboModel.LikeWeiboRequest(val.getWeibo_id());

                        // 点赞按钮状态修改
                        mWeiboInfoItemBinding.likeIcon.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.gugu_comic_item_like2));
                        mWeiboInfoItemBinding.likeText.setTextColor(ContextCompat.getColor(getContext(), R.color.color_fc6a70));
                        int cnt = TypeParseUtil.parseInt(val.getLike_num());
                        val.setLike_num(++cnt);
                        val.setIs_like(1);
                    }
                }
            }
        });

        // The initial icon and color come from is_like, so binding again after a local like keeps
        // the liked look.
        mWeiboInfoItemBinding.likeIcon.setImageDrawable(val.getIs_like() == 1 ? ContextCompat.getDrawable(getContext(), R.drawable.gugu_comic_item_like2) : ContextCompat.getDrawable(getContext(), R.drawable.btn_like));
        mWeiboInfoItemBinding.likeText.setTextColor(val.getIs_like() == 1 ? ContextCompat.getColor(getContext(), R.color.color_fc6a70) : ContextCompat.getColor(getContext(), R.color.color_999999));
    }

    /**
     * 微圈更多选项
     * @param val 微圈数据
     */
    private void onSetMoreTab(final WeiboInfoItemVal val) {
        // The "more" button appears only for a positive club id.
        mWeiboInfoItemBinding.more.setVisibility(TypeParseUtil.parseInt(val.getClub_id()) > 0 ? VISIBLE : GONE);

        // The in-row follow button is hidden here, but its click handler is still installed.
        mWeiboInfoItemBinding.btnFollow.setVisibility(GONE);
        mWeiboInfoItemBinding.btnFollow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickFollow(val);
            }
        });

        // A new popup is inflated and bound on every init. It has no parent, a fixed 80dp width
        // and content height. Together with focusable and outside-touchable, the transparent
        // background lets taps outside the popup dismiss it.
        final View view = LayoutInflater.from(getContext()).inflate(R.layout.weibo_top_popup, null);
        final PopupWindow popupWindow = new PopupWindow(view, ScreenUtil.dpToPx(80), ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);

        // The field now points to this popup. Its follow entry reads "follow" when is_follow is 0
        // and "cancel follow" otherwise. The entry is hidden for personal posts (null club name)
        // and for the user's own club.
        mWeiboPopup = DataBindingUtil.bind(view);
        // 如果是关注状态 则显示取消关注 否则显示关注
        mWeiboPopup.btnFollow.setText(val
                .getIs_follow() == 0 ? R.string.gugu_ma_item_follow : R.string.hmbgva_follow_cancel);

        // 非圈标或自己的圈不显示关注
        mWeiboPopup.btnFollow.setVisibility(val.getClub_name() == null || val.getClub_id().equals(SettingsManagement
                .getComicClubId()) ? GONE : VISIBLE);

        mWeiboPopup.btnTopNew.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!Settings.isRegistered()) {
                    WelcomeActivity.openWelcome(getContext(), true);
                } else {
                    // The post id and list position are sent so the GET_HEADLINE_TYPE_LIST event
                    // handled in onResutl can be matched to this exact row. The popup is dismissed
                    // whether or not the user is registered.
                    mWeiboModel.GetHeadlineTypeListRequest(val.getWeibo_id(),val.position);
                }

                popupWindow.dismiss();
            }
        });

        mWeiboPopup.btnFollow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickFollow(val);
                popupWindow.dismiss();
            }
        });

        mWeiboInfoItemBinding.more.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The arrow switches to "up" while the popup is open and the dismiss listener
                // switches it back to "down". The popup opens 55dp left of and 20dp above the
                // default drop-down spot.
                mWeiboInfoItemBinding.more.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.project_plays_up));
                popupWindow.showAsDropDown(mWeiboInfoItemBinding.more, ScreenUtil.dpToPx(-55), ScreenUtil.dpToPx(-20));
            }
        });

        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                mWeiboInfoItemBinding.more.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.project_plays_down));
            }
        });
    }


    private void onClickFollow(final WeiboInfoItemVal val) {
        if (!Settings.isRegistered()) {
            WelcomeActivity.openWelcome(getContext(), true);
        } else {

            // Success callbacks store the new follow state in val and relabel the popup through
            // the current mWeiboPopup field. The error callback is empty, so state and label stay
            // as they were.
            FollowOrUnFollowClubApi userFollowUserApi = new FollowOrUnFollowClubApi((Activity) getContext(), new FollowOrUnFollowClubApi.IFollowOrUnFollowClubApi
                    () {
                @Override
                public void onFollowOrUnFollowClubApiFollowSuccess() {
                    // 微圈运营行为追踪
                    UmengTrackUtils.followWeibo(val.position, String.valueOf(val.getClub_id()), val.getIs_detail());
                    val.setIs_follow(1);
                    mWeiboPopup.btnFollow.setText(R.string.hmbgva_follow_cancel);
                }

                @Override
                public void onFollowOrUnFollowClubApiUnFollowSuccess() {
                    val.setIs_follow(0);
                    mWeiboPopup.btnFollow.setText(R.string.gugu_ma_item_follow);
                }

                @Override
                public void onFollowOrUnFollowClubApiError() {

                }
            });

            // The direction comes from the current flag: 0 sends follow, any other value sends
            // unfollow.
            if (val.getIs_follow() == 0) {
                userFollowUserApi.follow(val.getClub_id());
            } else {
                userFollowUserApi.unFollow(val.getClub_id());
            }

        }
    }


    /**
     * A null argument leaves the view untouched. Each non-null call binds everything again and
     * replaces all click handlers and the popup.
     */
    public void setData(Object data) {
        mData = data;
        if(mData!=null){
            init();
        }
    }


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The check stops a second registration when the view is attached again, which EventBus
        // would reject.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Unregistering on detach stops detached rows from receiving events and keeps the bus from
        // holding a reference to them.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * The subscription is sticky, so an event posted before this view registered is still
     * delivered, and it runs on the main thread. Only GET_HEADLINE_TYPE_LIST is handled, and only
     * by a visible row holding a post whose id equals event.msg and whose position matches. The
     * sticky event is removed before the dialog opens, so it is handled once and is not delivered
     * again to rows registered later.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onResutl(WeiboEvent event) {
        if (event.type.equals(WeiboModel.GET_HEADLINE_TYPE_LIST)) {
            // 空状态条目不处理
            if (isShown() && mData instanceof WeiboInfoItemVal) {
                WeiboInfoItemVal val = (WeiboInfoItemVal) mData;
                if (val.getWeibo_id().equals(event.msg) && val.position==event.position) {
                    EventBus.getDefault().removeStickyEvent(event);
                    WeiboTopicDialog.setView(getContext(),val.getWeibo_id(),event);
                }
            }

        }
    }
}
