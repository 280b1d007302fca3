/*
 * Drives a refreshable, paged list of hot comments for one blog post, identified by the "weibo_id"
 * fragment argument. Refresh and load-more requests go through BlogDetailApi, whose single
 * callback, registered in the constructor, fills mDataList and keeps the last received comment id
 * as the cursor for the next page. Rows are bound by one of two holders: one for plain comments,
 * and one for comments of type 4 that carry a shared VIP production card. A like is applied to the
 * row at once and then sent to the server, and it is rolled back if the request fails. Replies and
 * the keyboard are signalled to the host through BlogShowHotKbEvent on the EventBus, which is
 * registered between onCreate and onDestroy.
 */
package com.evneren.gugu.modules.conference.controller;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.api.core.callback.AbsRequestCallback;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.utils.Settings;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.utils.UmengTrackUtils;
import com.evneren.lib.core.common.HtmlStringBuilder;
import com.evneren.gugu.common.widget.actionsheet.ActionSheet;
import com.evneren.gugu.data.model.comment.CommentData;
import com.evneren.gugu.data.model.vip.VipProductionListData;
import com.evneren.gugu.module.comic.serials.ComicSerialsActivity;
import com.evneren.gugu.module.movie.MoviePresenter;
import com.evneren.gugu.modules.another.AnotherNewActivity;
import com.evneren.gugu.modules.club.fragment.RefreshAndLoadMoreFragment;
import com.evneren.gugu.modules.comic_project.ComicProjectReadActivity;
import com.evneren.gugu.modules.comment.event.UpdateVipProductionLikeEvent;
import com.evneren.gugu.modules.conference.api.BlogDetailApi;
import com.evneren.gugu.modules.conference.event.BlogShowHotKbEvent;
import com.evneren.gugu.modules.conference.interfaces.IBlogCommentListCallback;
import com.evneren.gugu.modules.create.game.CreateUtils;
import com.evneren.gugu.modules.drama.serial.DramaSerialsActivity;
import com.evneren.gugu.modules.im.contact.report.ReportActivity;
import com.evneren.gugu.modules.im.contact.report.enums.ReportContentType;
import com.evneren.gugu.modules.user.view.UserAvatar;
import com.evneren.gugu.modules.user.view.UserLevelView;
import com.evneren.gugu.modules.welcome.WelcomeActivity;
import com.evneren.lib.core.common.KeyboardUtils;
import com.evneren.lib.core.common.ToastUtils;
import com.evneren.lib.core.common.TypeParseUtil;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BlogHotCommentFragmentController extends RefreshAndLoadMoreFragment.AbsRefreshAndLoadMoreController<CommentData> {

    /**
     * View types returned by getItemViewType and mapped to layouts and holders in getItemLayoutRes
     * and getItemHolder.
     */
    public static final int TYPE_COMMENT = 0x03;
    public static final int TYPE_COMMENT_VIP = 0x06;

    private BlogDetailApi blogDetailApi;

    private String blogId;
    /**
     * Id of the last comment in the most recent non-empty page. onLoadMore passes it as the
     * cursor, so it stays null until the first refresh delivers comments.
     */
    private String lastCommentId;


    public BlogHotCommentFragmentController(Fragment fragment) {
        super(fragment);
        Bundle args = fragment.getArguments();
        blogId = args.getString("weibo_id");
        blogDetailApi = BlogDetailApi.getApi(fragment.getActivity());
        // One listener serves both refresh and load-more results. The constructor must therefore
        // run before onRefresh, which only triggers the request and relies on this callback to
        // update the list.
        blogDetailApi.commentHotListener(blogId, new IBlogCommentListCallback() {
            @Override
            public void onRefreshCommentSuccess(List<CommentData> commentData) {
                // The list is emptied before the result is checked, so a refresh that returns no
                // comments leaves an empty list and shows the hot-comment empty image instead of
                // stale rows.
                mDataList.clear();
                if (commentData.size() == 0) {
                    mViewHandler.setEmptyViewLoading(R.drawable.comment_hot_null, 0);
                    mViewHandler.finishRefreshData();
                    mViewHandler.setLoadMoreEnable(false);
                } else {
                    int size = commentData.size();
                    lastCommentId = commentData.get(size - 1).getComment_id();
                    mDataList.addAll(commentData);
                    mAdapter.notifyDataSetChanged();
                    mViewHandler.finishRefreshData();
                    // A page shorter than 10 is taken as the last one: a page of 10 comments keeps
                    // load-more on, while a page of 7 turns it off.
                    if (size < 10) {
                        mViewHandler.setLoadMoreEnable(false);
                    } else {
                        mViewHandler.setLoadMoreEnable(true);
                    }
                }
            }

            @Override
            public void onLoadMoreCommentSuccess(List<CommentData> commentData) {
                // An empty page ends paging without touching the existing rows or the cursor.
                if (commentData.size() == 0) {
                    mViewHandler.finishLoadMoreData();
                    mViewHandler.setLoadMoreEnable(false);
                } else {
                    int size = commentData.size();
                    // The cursor is advanced before the page is appended, so the next onLoadMore
                    // continues after this page.
                    lastCommentId = commentData.get(size - 1).getComment_id();
                    mDataList.addAll(commentData);
                    mAdapter.notifyDataSetChanged();
                    mViewHandler.finishLoadMoreData();
                    if (size < 10) {
                        mViewHandler.setLoadMoreEnable(false);
                    } else {
                        mViewHandler.setLoadMoreEnable(true);
                    }
                }
            }

            @Override
            public void onCommentFail(Exception e, String msg) {
                // Both refresh and load-more failures are reported through refreshDataFail.
                mViewHandler.refreshDataFail();
            }
        });

    }

    @Override
    public RecyclerView.ItemDecoration getDivider() {
        // Null means no divider decoration is added between rows.
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration lets onVipProductionLikeUpdateEvent receive like updates. It is paired with
        // unregister in onDestroy.
        EventBus.getDefault().register(BlogHotCommentFragmentController.this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(BlogHotCommentFragmentController.this);
    }


    /**
     * Runs on the main thread because it changes mDataList and notifies the adapter. Every row
     * whose shared object id equals the event's group id gets its like count raised by one, and
     * the loop does not stop at the first match. Rows without a shared object, or with an empty
     * id, are skipped.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVipProductionLikeUpdateEvent(UpdateVipProductionLikeEvent event) {
        if (mDataList == null || TextUtils.isEmpty(event.getGroupID())) return;
        for (int i = 0; i < mDataList.size(); i++) {
            CommentData commentData = mDataList.get(i);
            if (commentData == null) continue;
            VipProductionListData vipProductionListData = commentData.getShare_obj();
            if (vipProductionListData == null || TextUtils.isEmpty(vipProductionListData.getObj_id())) continue;
            if (commentData.getShare_obj().getObj_id().equals(event.getGroupID())) {
                vipProductionListData.setObj_likes(vipProductionListData.getObj_likes() + 1);
                commentData.setShare_obj(vipProductionListData);
            }
        }
        // The adapter is notified even when no row matched.
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        super.onInterceptTouchEvent(rv, e);
        // Each intercepted touch on the list posts BlogShowHotKbEvent(false) after the default
        // handling.
        EventBus.getDefault().post(new BlogShowHotKbEvent(false));
    }

    @Override
    public int getItemViewType(int position) {
        // comment type 4 carries a shared VIP production
        return mDataList.get(position).getCommentType() == 4 ? TYPE_COMMENT_VIP : TYPE_COMMENT;
    }

    @Override
    public int getItemLayoutRes(int viewType) {
        switch (viewType) {
            case TYPE_COMMENT_VIP:
                return R.layout.item_comment_vip;
            default:
                return R.layout.view_comment_item;
        }
    }

    @Override
    public RefreshAndLoadMoreFragment.AbsRefreshAndLoadMoreItemHolder getItemHolder(View view, int viewType) {
        switch (viewType) {
            case TYPE_COMMENT_VIP:
                return new VipCommentHolder(view);
            default:
                return new BlogCommentHolder(view);
        }
    }

    @Override
    public void onRefresh() {
        // Only issues the request; the result arrives in onRefreshCommentSuccess or onCommentFail.
        blogDetailApi.commentHotRefresh();
    }

    @Override
    public void onLoadMore() {
        // Pages from lastCommentId, which the latest non-empty page set.
        blogDetailApi.commentHotLoadMore(lastCommentId);
    }

    private void onAnother(CommentData data) {
        // Opens the profile of the comment's author by user id.
        AnotherNewActivity.open(mViewHandler.getActivity(), data.getUser_id());
    }

    private void onReply(CommentData data) {
        // A registered user triggers a BlogShowHotKbEvent carrying the nickname and the comment to
        // reply to. Anyone else is sent to the welcome screen instead.
        if (Settings.isRegistered()) {
            EventBus.getDefault().post(new BlogShowHotKbEvent(data.getNickname(), data));
        } else {
            WelcomeActivity.openWelcome(mViewHandler.getActivity(), true);
        }
    }

    private void onLike(CommentData data) {
        // The click is tracked before the registration check, so clicks by unregistered users are
        // counted too.
        UmengTrackUtils.blogLikeComment();
        if (!Settings.isRegistered()) {
            //登陆
            WelcomeActivity.openWelcome(mViewHandler.getActivity(), true);
            return;
        }
        // For a comment already liked, the like request is sent with no local change and nothing
        // to roll back. A has_like value other than 0 or 1 does nothing.
        if (data.getHas_like() == 1) {
            like(data.getComment_id());
        } else if (data.getHas_like() == 0) {
            CommentData liked = null;
            // The row is looked up by comment id rather than changing data directly, and only the
            // first match is marked liked and counted, so 4 likes become 5. That row is passed on
            // so a failed request can undo the change.
            for (int i = 0; i < mDataList.size(); i++) {
                CommentData d = mDataList.get(i);
                if (d.getComment_id().equals(data.getComment_id())) {
                    CommentData c = mDataList.get(i);
                    c.setHas_like(1);
                    c.setLike_num(c.getLike_num() + 1);
                    liked = c;
                    break;
                }
            }
            mAdapter.notifyDataSetChanged();
            like(data.getComment_id(), liked);

        }
    }

    /**
     * Only a successful result shows the like-success message. On failure a row that was marked
     * liked locally is restored.
     */
    private void like(final String comment_id) {
        like(comment_id, null);
    }

    /**
     * liked is the row changed at once by onLike, or null when there is nothing to undo.
     */
    private void like(final String comment_id, final CommentData liked) {
        blogDetailApi.commentLike(comment_id, new AbsRequestCallback() {
            @Override
            protected void onSuccess(ApiResult result) {
                // A response that arrives but is not successful shows no message and keeps the
                // local like.
                if (result.isSuccess()) {
                    CreateUtils.trace(BlogHotCommentFragmentController.this,
                            "like success", mViewHandler.getActivity().getString(R.string.like_success));
                }
            }

            @Override
            protected void onFail(Exception e, String msg) {
                // Checking has_like means only a row still shown as liked is decremented: 5 likes
                // go back to 4 only if the row is still marked 1.
                if (liked != null && liked.getHas_like() == 1) {
                    liked.setHas_like(0);
                    liked.setLike_num(liked.getLike_num() - 1);
                    mAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    private void showOperationDialog(final CommentData data) {
        // The soft keyboard is hidden before the action sheet is shown.
        KeyboardUtils.hide(mViewHandler.getActivity());
        new ActionSheet.Builder(mViewHandler.getActivity())
                .setAction("回复", "举报")
                .setCancelText("取消")
                .setActionListener(new ActionSheet.ActionListener() {
                    @Override
                    public void onActionClick(ActionSheet actionSheet, int witch) {
                        actionSheet.hide();
                        // Index 0 is the reply action and 1 the report action, in the order given
                        // to setAction. Reporting checks registration here, while replying checks
                        // it inside onReply.
                        if(witch == 0){
                            onReply(data);
                        } else if (witch == 1){
                            if (Settings.isRegistered()) {
                                ReportActivity.openReportContent(mViewHandler.getActivity(), data.getComment_id(), ReportContentType.CONFERENCE_COMMENT);
                            } else {
                                WelcomeActivity.openWelcome(mViewHandler.getActivity(), true);
                            }
                        }
                    }

                    @Override
                    public void onCancel(ActionSheet actionSheet) {

                    }
                }).show();
    }

    /**
     * Binds plain comments. Its click handler reads the CommentData stored as each clicked view's
     * tag, and setData stores those tags.
     */
    private class BlogCommentHolder extends RefreshAndLoadMoreFragment.AbsRefreshAndLoadMoreItemHolder<CommentData>
            implements View.OnClickListener {
        private UserAvatar userAvatar;
        private TextView tvName;
        private TextView tvContent;
        private TextView tvTime;
        private TextView tvLike;
        private TextView tvAccept;
        private View btnReply;
        private UserLevelView userLevelView;
        /**
         * One builder per holder is reused for every styled text, so each build is followed by
         * clear to keep fragments from leaking into the next text.
         */
        private HtmlStringBuilder builder;

        public BlogCommentHolder(View itemView) {
            super(itemView);
            userAvatar = (UserAvatar) itemView.findViewById(R.id.user_avatar);
            tvName = (TextView) itemView.findViewById(R.id.name);
            tvContent = (TextView) itemView.findViewById(R.id.content);
            tvTime = (TextView) itemView.findViewById(R.id.time);
            tvLike = (TextView) itemView.findViewById(R.id.like);
            tvAccept = (TextView) itemView.findViewById(R.id.adopt);
            btnReply = itemView.findViewById(R.id.reply);
            userLevelView = (UserLevelView) itemView.findViewById(R.id.ulv_level);

            btnReply.setOnClickListener(BlogCommentHolder.this);
            tvLike.setOnClickListener(BlogCommentHolder.this);
            userAvatar.setOnClickListener(BlogCommentHolder.this);

            builder = new HtmlStringBuilder(mViewHandler.getActivity().getResources());
        }

        @Override
        public void setData(final CommentData data) {
            // Type 1 adds an @ mention of the replied-to user before the message and type 2 a
            // reward label; any other type shows the message alone.
            switch (data.getCommentType()) {
                // reply to another user
                case 1:
                    builder.appendColorStr("#fc6970", '@' + String.valueOf(data.getReply_to_user())).appendSpace();
                    break;
                // reward comment
                case 2:
                    builder.appendColorStr("#ffaf25", mViewHandler.getActivity().getString(R.string.comment_reward)).appendSpace();
                    break;
            }

            userLevelView.setLevel(data.getUserLevel());
            builder.appendStr(data.getMessage());

            tvContent.setText(builder.build());
            // Clearing here keeps the prefix and message out of the like text built next.
            builder.clear();
            //头像
            userAvatar.setUserAvatar(data.getIs_vip() == 1, TPUtil.parseAvatarForSize30(data.getAvatar()));
            tvName.setText(data.getNickname());
            tvTime.setText(data.getCreate_time());
            // The icon and colour follow has_like. For values other than 0 and 1 the builder stays
            // empty and the like text is blank.
            if (data.getHas_like() == 0) {
                builder.appendDrawable(R.drawable.btn_like_v2).appendSpace().appendColorStr("#666666", String.valueOf(data.getLike_num()));
            } else if (data.getHas_like() == 1) {
                builder.appendDrawable(R.drawable.icon_like_pre_26).appendSpace().appendColorStr("#fc9076", String.valueOf(data.getLike_num()));
            }
            tvLike.setText(builder.build());
            builder.clear();

            // The tags let onClick find the row currently bound to this holder when views are
            // recycled.
            btnReply.setTag(data);
            tvLike.setTag(data);
            userAvatar.setTag(data);

            if (data.getHas_accept() == 1) {//被采纳
                tvAccept.setVisibility(View.VISIBLE);
                builder.appendColorStr("#fc9076", "被采纳");
                tvAccept.setText(builder.build());
                builder.clear();
            } else {
                tvAccept.setVisibility(View.GONE);
            }

            // A new listener is set on each bind so the captured data matches the current row.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showOperationDialog(data);
                }
            });
        }

        @Override
        public void onClick(View view) {
            if (view.getTag() != null & view.getTag() instanceof CommentData) {
                // Marks the host activity's result as OK before handling any tagged click.
                mViewHandler.getActivity().setResult(Activity.RESULT_OK);
                // Dispatch is by view id; any other tagged view does nothing beyond setting the
                // result.
                switch (view.getId()) {
                    case R.id.user_avatar://头像
                        onAnother((CommentData) view.getTag());
                        break;
                    case R.id.like://点赞
                        onLike((CommentData) view.getTag());
                        break;
                    case R.id.reply://回复
                        onReply((CommentData) view.getTag());
                        break;
                }

            }
        }
    }

    /**
     * Binds comments of type 4, which show a shared production card. Clicks are told apart by
     * which view was clicked and use the data stored in mData by setData, not view tags.
     */
    private class VipCommentHolder extends RefreshAndLoadMoreFragment.AbsRefreshAndLoadMoreItemHolder<CommentData> implements View.OnClickListener {
        private View itemView;
        private UserAvatar userAvatar;
        private TextView tvName;
        private TextView tvContent;
        private TextView tvTime;
        private TextView tvLike;
        private TextView tvReply;

        private TextView tvProductionTitle;
        private TextView tvProductionDesc;
        private View rlVip;
        private SimpleDraweeView sdvImg;
        private UserLevelView userLevelView;
        private HtmlStringBuilder builder;

        public VipCommentHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            userAvatar = getView(R.id.user_avatar);
            tvName = getView(R.id.name);
            tvContent = getView(R.id.content);
            tvTime = getView(R.id.time);
            tvLike = getView(R.id.like);
            tvReply = getView(R.id.reply);

            tvProductionTitle = getView(R.id.tv_title);
            tvProductionDesc = getView(R.id.tv_content);
            rlVip = getView(R.id.rl_vip_production);
            sdvImg = getView(R.id.img);
            userLevelView = getView(R.id.ulv_level);


            tvReply.setOnClickListener(this);
            tvLike.setOnClickListener(this);
            userAvatar.setOnClickListener(this);
            rlVip.setOnClickListener(this);

            builder = new HtmlStringBuilder(mViewHandler.getActivity().getResources());
        }

        @SuppressWarnings("unchecked")
        private <V extends View> V getView(int resID) {
            return (V) itemView.findViewById(resID);
        }

        private CommentData getData() {
            return mData;
        }

        @Override
        public void onClick(View v) {
            if (getData() != null) {
                if (v == tvReply) {
                    onReply(getData());
                } else if (v == tvLike) {
                    onLike(getData());
                } else if (v == userAvatar) {
                    onAnother(getData());
                } else if (v == rlVip) {
                    // obj_type picks the screen: 3 opens a comic serial, 5 opens a comic project
                    // whose id is parsed to an int, 21 opens a movie and 13 a short drama. Any
                    // other type shows the update-message toast.
                    VipProductionListData data = getData().getShare_obj();
                    switch (data.getObj_type()) {
                        //漫画
                        case 3:
                            ComicSerialsActivity.read(mViewHandler.getActivity(), data.getObj_id());
                            break;
                        case 5:
                            ComicProjectReadActivity.open(mViewHandler.getActivity(), TypeParseUtil.parseInt(data.getObj_id()));
                            break;
                        //电影
                        case 21:
                            MoviePresenter.readMovieSerials(mViewHandler.getActivity(), data.getObj_id());
                            break;
                        //短剧
                        case 13:
                            DramaSerialsActivity.openDetail(mViewHandler.getActivity(), data.getObj_id());
                            break;
                        default:
                            ToastUtils.show(R.string.message_update);
                            break;
                    }
                }
            }
        }

        @Override
        public void setData(final CommentData data) {
            // Stored for getData, so clicks act on the row bound last.
            this.mData = data;
            userAvatar.setUserAvatar(data.getIs_vip() == 1, TPUtil.parseAvatarForSize30(data.getAvatar()));
            tvName.setText(data.getNickname());
            tvContent.setText(data.getMessage());
            // Uses getTime, while the plain holder shows getCreate_time.
            tvTime.setText(data.getTime());
            Drawable drawable = null;
            // Here the like icon is set as a compound drawable with 5dp padding, with bounds set
            // to its intrinsic size as setCompoundDrawables requires. Only the count goes into the
            // builder.
            if (data.getHas_like() == 0) {
                drawable = mViewHandler.getActivity().getResources().getDrawable(R.drawable.btn_like_v2);
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                builder.appendColorStr("#666666", String.valueOf(data.getLike_num()));
            } else if (data.getHas_like() == 1) {
                drawable = mViewHandler.getActivity().getResources().getDrawable(R.drawable.icon_like_pre_26);
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                builder.appendColorStr("#fc9076", String.valueOf(data.getLike_num()));
            }
            if (drawable != null) {
                tvLike.setCompoundDrawables(drawable, null, null, null);
                tvLike.setCompoundDrawablePadding(ScreenUtil.dpToPx(5));
            }
            tvLike.setText(builder.build());
            builder.clear();


            // The card shows the shared object's image, requested through TPUtil.parseImg with 112
            // and 71, along with its title.
            sdvImg.setImageURI(TPUtil.parseImg(data.getShare_obj().getObj_img(), 112, 71));
            tvProductionTitle.setText(data.getShare_obj().getObj_title());

            // The card's like count is the one that onVipProductionLikeUpdateEvent raises.
            builder.appendDrawable(R.drawable.icon_zan_nor_26).appendSpace().appendInt(data.getShare_obj().getObj_likes());
            tvProductionDesc.setText(builder.build());
            builder.clear();

            userLevelView.setLevel(data.getUserLevel());

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showOperationDialog(data);
                }
            });
        }
    }
}
