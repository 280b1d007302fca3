/*
 * Builds the panel shown under a movie being read. It has a footer that offers the next chapter or
 * the serial, and a recycler list holding the author's note, an optional shop card, a
 * comment-count header and paged comments. Callers run setUiData before setCommentData, which
 * rebuilds newDataList from movieData and the first comment page. setCommentNextData appends later
 * pages, and load-more asks the listener for the page after commentLastId. List changes made by
 * the comment, like and follow paths pass through notifyDataSetChange, which diffs the adapter's
 * current data against newDataList, while host-level actions go out through OnActionListener.
 */
package com.evneren.gugu.module.movie.read.view;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.util.DiffUtil;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.jakewharton.rxbinding2.view.RxView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.api.core.Request;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.utils.rx.RxUtil;
import com.evneren.gugu.common.utils.support.recycler.AbsSingleRecyclerRegister;
import com.evneren.gugu.common.utils.support.recycler.BaseRecyclerHolder;
import com.evneren.gugu.common.utils.support.recycler.loadmore.LoadMoreRecyclerAdapter;
import com.evneren.gugu.common.widget.dialog.ReplayInputDialog;
import com.evneren.gugu.data.center.AnalyticsUtil;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.data.model.comment.CommentData;
import com.evneren.gugu.data.model.comment.CommentDataWrapper;
import com.evneren.gugu.data.model.movie.Movie;
import com.evneren.gugu.data.model.user.User;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.module.custom_shop.CustomShopRegister;
import com.evneren.gugu.module.movie.data.action.BaseAction;
import com.evneren.gugu.modules.another.AnotherNewActivity;
import com.evneren.gugu.modules.comment.widget.CommentItemRegister;
import com.evneren.gugu.modules.user.view.UserAvatar;
import com.evneren.gugu.modules.user.view.UserLevelView;
import com.evneren.lib.core.common.HtmlStringBuilder;
import com.evneren.lib.core.common.ToastUtils;
import com.evneren.lib.core.exception.ExceptionUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * 阅读操作区
 */
public class MovieOperationView extends FrameLayout {

    /**
     * Shared builder for the footer title text, cleared before each use so that one title never
     * carries over into the next.
     */
    private HtmlStringBuilder htmlStringBuilder;
    private TextView nextArtTitleView;
    /**
     * The two footer states that setUiData toggles; at most one of them is visible, and both are
     * hidden when there is no comic.
     */
    private View noNextArtView, hasNextArtView;
    private int totalComment;
    private LoadMoreRecyclerAdapter adapter;
    //提供给UI数据
    private Movie movieData;
    /**
     * Target list for the next diff. setCommentData builds it, setCommentNextData extends it, and
     * the like and follow handlers swap entries in it. It stays null until setCommentData first
     * runs.
     */
    private ArrayList<Object> newDataList;
    /**
     * Comment id of the last entry in the most recently received page, handed to onNextCommentPage
     * as the paging cursor.
     */
    private String commentLastId;
    /**
     * Can be null; each call site in this class checks it before use.
     */
    private OnActionListener mOnActionListener;

    public MovieOperationView(@NonNull Context context) {
        this(context, null);
    }

    public MovieOperationView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MovieOperationView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setBackgroundColor(ContextCompat.getColor(context, R.color.transparent));
        // Inflates into this frame so onViewCreated can find the footer and recycler children by
        // id.
        inflate(context, R.layout.view_movie_operation, this);
        onViewCreated();
    }

    @CallSuper
    private void onViewCreated() {
        htmlStringBuilder = new HtmlStringBuilder();
        noNextArtView = findViewById(R.id.no_next_page);
        hasNextArtView = findViewById(R.id.next_page_btn);
        nextArtTitleView = (TextView) findViewById(R.id.next_page_title);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(),LinearLayoutManager.VERTICAL,false));
        // Rows are bound by data class: AuthorSayRegister takes Movie rows,
        // ComicCommentNumRegister takes String rows, and the comment register's handlers below act
        // on CommentData.
        adapter = new LoadMoreRecyclerAdapter(recyclerView);
        adapter.addRegister(new AuthorSayRegister());
        adapter.addRegister(new CustomShopRegister());
        adapter.addRegister(new CommentItemRegister() {
            @Override
            protected void onAnother(final CommentData item) {
                AnotherNewActivity.open(MovieOperationView.this.getContext(), item.getUser_id());
            }

            @Override
            protected void onReply(final CommentData item, Context context) {
                // The dialog's callback hands both the dialog and the typed message to the host
                // together with the comment id, so the host decides what happens to the dialog
                // after posting.
                final ReplayInputDialog dialog = new ReplayInputDialog(MovieOperationView.this.getContext(), item.getNickname(), (replyDialog, msg) -> {
                    if(mOnActionListener != null) {
                        mOnActionListener.onReplyComment(replyDialog, item.getComment_id(), msg);
                    }
                });

                dialog.show();
            }

            @Override
            protected void onLike(final CommentData item, Context context) {
                // Only an unliked comment reacts; tapping one already liked does nothing.
                if (item.getHas_like() == 0) {

                    //先在本地更新点赞状态
                    for (Object ele : newDataList) {
                        // Matches by comment id rather than identity, because item may be an older
                        // instance than the one now held in newDataList.
                        if (ele instanceof CommentData && ((CommentData) ele).getComment_id().equals(item.getComment_id())) {
                            // The returned object from BaseAction.cloneTo is edited instead of ele
                            // and then put at ele's index, so the diff compares the adapter's old
                            // entry against the replacement.
                            CommentData commentData = (CommentData) BaseAction.cloneTo(ele);
                            // Example: like_num 5 with has_like 0 becomes 6 with has_like 1, the
                            // contents check reports a change and only that row is rebound.
                            commentData.setLike_num(commentData.getLike_num() + 1);
                            commentData.setHas_like(1);
                            newDataList.set(newDataList.indexOf(ele), commentData);
                            notifyDataSetChange();
                            break;
                        }
                    }


                    // The request is sent after the local update so the row reacts at once;
                    // success only records an analytics event.
                    Request.build("?m=Api&c=Comment&a=like_game_single_comment")
                            .setMethod(1)
                            .addBodyParams("comment_id", item.getComment_id())
                            .rx()
                            .compose(RxUtil.bindToLifecycle(MovieOperationView.this))
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(result -> AnalyticsUtil.trackEvent("sy219"), throwable -> {
                                // On failure the error text is shown and the optimistic like is
                                // rolled back.
                                ToastUtils.show(ExceptionUtils.getDescription(throwable));
                                //请求失败，恢复本地点赞状态
                                for (Object ele : newDataList) {
                                    // Reverts only a row still showing has_like 1, so a row
                                    // already reset by a fresh setCommentData is not decremented
                                    // twice; for example 6 returns to 5.
                                    if (ele instanceof CommentData && ((CommentData) ele).getComment_id().equals(item.getComment_id())
                                            && ((CommentData) ele).getHas_like() == 1) {
                                        CommentData commentData = (CommentData) BaseAction.cloneTo(ele);
                                        commentData.setLike_num(commentData.getLike_num() - 1);
                                        commentData.setHas_like(0);
                                        newDataList.set(newDataList.indexOf(ele), commentData);
                                        notifyDataSetChange();
                                        break;
                                    }
                                }
                            });

                }
            }

            @Override
            protected void onFollow(final CommentData item, Context context) {
                // Any has_follow value other than 1 counts as not followed.
                if (item.getHas_follow() != 1) {
                    // Unlike a like, nothing changes locally until the follow call succeeds.
                    RepositoryProvider.providerUser().follow(item.getUser_id())
                            .compose(RxUtil.bindToLifecycle(MovieOperationView.this))
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(result -> {
                                ToastUtils.show(R.string.follow_success);
                                //更新本地状态，将评论列表中该作者的评论都改为已关注状态
                                notifyFollowHasChange(item);
                            }, throwable -> ToastUtils.show(ExceptionUtils.getDescription(throwable)));
                }
            }

            @Override
            protected void onClickItem(CommentData data) {
                if(mOnActionListener != null){
                    mOnActionListener.onCommentClick();
                }
            }
        });
        adapter.addRegister(new ComicCommentNumRegister());
        // When the list reaches its end, the host is asked for the page after commentLastId and
        // answers through setCommentNextData.
        adapter.setLoadMoreListener(() -> {
            if (mOnActionListener != null) {
                mOnActionListener.onNextCommentPage(commentLastId);
            }
        });
        recyclerView.setAdapter(adapter);

        // throttleFirst passes the first click and drops any others within the next second, so a
        // double tap opens the next page once.
        RxView.clicks(hasNextArtView)
                .throttleFirst(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(RxUtil.bindToLifecycle(this))
                .subscribe(o -> {
                    AnalyticsUtil.trackEvent("sy307");
                    if (mOnActionListener != null) {
                        mOnActionListener.onNextPageClick();
                    }
                });
    }

    /**
     * 通知CommentData中的作者信息中的关注状态改变
     * @param item CommentData
     */
    private void notifyFollowHasChange(CommentData item) {
        // Marks every comment by the same user as followed, not only the tapped one; a user with
        // three comments in the list gets all three rows updated.
        for (Object ele : newDataList) {
            if (ele instanceof CommentData && ((CommentData) ele).getUser_id().equals(item.getUser_id())) {
                CommentData commentData = (CommentData) BaseAction.cloneTo(ele);
                commentData.setHas_follow(1);
                newDataList.set(newDataList.indexOf(ele), commentData);
            }
            notifyDataSetChange();
        }
    }

    protected void notifyDataSetChange() {
        // The diff is calculated before clearData so the callback still reads the adapter's old
        // entries; dispatchUpdatesTo runs after the new data is in place so the notifications
        // match the new item count.
        ArrayList<Object> oldList = adapter.getData();
        DiffUtil.DiffResult result = DiffUtil.calculateDiff(new DataDiffCallback(oldList, newDataList));
        adapter.clearData();
        adapter.addDataList(newDataList);
        result.dispatchUpdatesTo(adapter);
    }

    /**
     * Two Strings or two CommentData items match by text or comment id. Any other pair of the same
     * class, such as the Movie header or the shop card, counts as the same item.
     */
    protected boolean isDataItemTheSame(Object oldItem, Object newItem) {
        if (oldItem instanceof String && newItem instanceof String) {
            return TextUtils.equals((String) oldItem, (String) newItem);
        } else if (oldItem instanceof CommentData && newItem instanceof CommentData) {
            return TextUtils.equals(((CommentData) oldItem).getComment_id(), ((CommentData) newItem).getComment_id());
        }
        // With a null on either side, the pair counts as the same only when both are null.
        return (oldItem == null || newItem == null) ? oldItem == newItem : oldItem.getClass() == newItem.getClass();
    }

    /**
     * Only creation time, message, nickname, avatar, like count, like state and follow state are compared; other
     * pairs always count as unchanged, so a changed Movie needs its own notifyItemChanged.
     */
    private boolean isDataItemContentsTheSame(Object oldItem, Object newItem) {
        if (oldItem instanceof String && newItem instanceof String) {
            return TextUtils.equals((String) oldItem, (String) newItem);
        } else if (oldItem instanceof CommentData && newItem instanceof CommentData) {
            CommentData oldData = (CommentData) oldItem;
            CommentData newData = (CommentData) newItem;
            return TextUtils.equals(oldData.getCreate_time(), newData.getCreate_time()) &&
                    TextUtils.equals(oldData.getMessage(), newData.getMessage()) &&
                    TextUtils.equals(oldData.getNickname(), newData.getNickname()) &&
                    TextUtils.equals(oldData.getAvatar(), newData.getAvatar()) &&
                    oldData.getLike_num() == newData.getLike_num() &&
                    oldData.getHas_like() == newData.getHas_like() &&
                    oldData.getHas_follow() == newData.getHas_follow();
        }
        return true;
    }

    /**
     * Stores movieData, which setCommentData reads, so this must be called first. With hasComic
     * false both footer views are hidden.
     */
    public void setUiData(@NonNull Movie data, boolean hasComic, boolean isInChain) {
        totalComment = data.getCommentNum();
        movieData = data;
        if (hasComic) {
            //可能有下一章
            if (isInChain) {
                //如果是在连载中
                noNextArtView.setVisibility(GONE);
                hasNextArtView.setVisibility(VISIBLE);
                if (htmlStringBuilder == null) {
                    htmlStringBuilder = new HtmlStringBuilder();
                }
                htmlStringBuilder.clear();
                // Being in a serial takes precedence over any next chapter; the button then shows
                // the group title.
                htmlStringBuilder.appendColorStr("#666666", "进入连载：").appendStr(data.getGroupTitle());
                nextArtTitleView.setText(htmlStringBuilder.build());
            } else {
                //如果有下一章
                if (!TextUtils.isEmpty(data.getNextSingleId()) &&
                        !TextUtils.equals("0", data.getNextSingleId()) &&
                        !TextUtils.isEmpty(data.getNextSingleTitle())) {
                    noNextArtView.setVisibility(GONE);
                    hasNextArtView.setVisibility(VISIBLE);
                    if (htmlStringBuilder == null) {
                        htmlStringBuilder = new HtmlStringBuilder();
                    }
                    htmlStringBuilder.clear();
                    htmlStringBuilder.appendColorStr("#666666", "下一章：").appendStr(data.getNextSingleTitle());
                    nextArtTitleView.setText(htmlStringBuilder.build());
                } else {
                    noNextArtView.setVisibility(VISIBLE);
                    hasNextArtView.setVisibility(GONE);
                }
            }
        } else {
            noNextArtView.setVisibility(GONE);
            hasNextArtView.setVisibility(GONE);
        }

    }

    /**
     * Rebuilds the whole list in the order Movie, shop card, count header, comments. Later pages
     * leave the Movie out, and a null or empty wrapper turns load-more off while keeping the Movie
     * and card.
     */
    public void setCommentData(@Nullable CommentDataWrapper wrapper, boolean isFirstPage) {
        if (newDataList == null) {
            newDataList = new ArrayList<>();
        }

        newDataList.clear();

        if (isFirstPage) {
            newDataList.add(movieData);
        }

        //添加悬赏卡片数据
        if (movieData.getCustomShopInfo() != null &&
                movieData.getCustomShopInfo().list != null &&
                movieData.getCustomShopInfo().list.size() > 2) {
            newDataList.add(movieData.getCustomShopInfo());
        }

        if (wrapper == null || wrapper.commentDataList == null || wrapper.commentDataList.isEmpty()) {
            adapter.setLoadMoreEnable(false);
            // finishLoadMore is called on both branches.
            adapter.finishLoadMore();
        } else {
            adapter.setLoadMoreEnable(true);
            commentLastId = wrapper.commentDataList.get(wrapper.commentDataList.size() - 1).getComment_id();
            // The header shows wrapper.count, which can differ from the number of comments in this
            // page.
            newDataList.add("评论（" + wrapper.count + "）");
            newDataList.addAll(wrapper.commentDataList);
            adapter.finishLoadMore();
        }

        notifyDataSetChange();

    }

    /**
     * Appends to the existing list, so setCommentData must have run first to create newDataList.
     * An empty page only turns load-more off and leaves the list untouched.
     */
    public void setCommentNextData(@Nullable CommentDataWrapper wrapper) {
        if (wrapper == null || wrapper.commentDataList == null || wrapper.commentDataList.isEmpty()) {
            adapter.setLoadMoreEnable(false);
            adapter.finishLoadMore();
        } else {
            commentLastId = wrapper.commentDataList.get(wrapper.commentDataList.size() - 1).getComment_id();
            newDataList.addAll(wrapper.commentDataList);
            notifyDataSetChange();
            adapter.finishLoadMore();
        }
    }


    /**
     * Edits the owner of the first Movie that has one directly in the adapter data and notifies
     * its position, because the diff treats Movie contents as unchanged; the rebind then reads
     * followInt.
     */
    public void setHasFollowAuthor(boolean hasFollow) {
        if (adapter != null && adapter.getData() != null) {
            for (Object object : adapter.getData()) {
                if (object instanceof Movie) {
                    Movie movie = (Movie) object;
                    if (movie.getOwner() != null) {
                        movie.getOwner().followInt = hasFollow ? 1 : 0;
                        adapter.notifyItemChanged(adapter.getData().indexOf(object));
                        break;
                    }
                }
            }
        }
    }

    public void setActionListener(OnActionListener listener) {
        mOnActionListener = listener;
    }

    public interface OnActionListener {
        void onUserAvatarClick(View view);

        void onFollowClick(View view);

        void onCommentClick();

        void onNextPageClick();

        void onNextCommentPage(String commentLastId);

        void onReplyComment(ReplayInputDialog view, @NonNull String commentId, @NonNull String msg);

    }


    /**
     * Renders the Movie row: the author's avatar, name, level, follow button and the optional
     * author's note.
     */
    private class AuthorSayRegister extends AbsSingleRecyclerRegister<Movie> {

        AuthorSayRegister() {
            super(R.layout.view_movie_author_say);
        }

        @Override
        public Class<? extends Movie> getDataClass() {
            return Movie.class;
        }

        @Override
        public BaseRecyclerHolder<Movie> onCreateHolder(View itemView, int viewType) {
            return new AuthorSayHolder(itemView, viewType);
        }

        class AuthorSayHolder extends BaseRecyclerHolder<Movie> {

            private UserAvatar authorAvatar;
            private TextView authorName, authorSayView, followBtn;
            private UserLevelView authorLevel;
            private View sayView;

            AuthorSayHolder(View itemView, int viewType) {
                super(itemView, viewType);
                authorAvatar = (UserAvatar) itemView.findViewById(R.id.user_avatar);
                authorName = (TextView) itemView.findViewById(R.id.nick_name);
                authorLevel = (UserLevelView) itemView.findViewById(R.id.user_level);
                followBtn = (TextView) itemView.findViewById(R.id.follow_btn);
                authorSayView = (TextView) itemView.findViewById(R.id.author_say);
                sayView = itemView.findViewById(R.id.say_layout);
            }

            @Override
            public void setData(Movie item) {
                super.setData(item);
                if (item.getOwner() != null) {
                    User user = item.getOwner();
                    authorAvatar.setUserAvatar(user.isVip(), TPUtil.parseAvatarForSize30(user.avatar));
                    //设置用户身份
                    authorAvatar.setIdentity(user.identityLevel);
                    authorName.setText(user.nickname);
                    authorLevel.setLevel(user.userLevel);
                    // The follow button is hidden when the owner is the logged-in user.
                    if (TextUtils.equals(SettingsManagement.getUserId(), user.userId)) {
                        followBtn.setVisibility(GONE);
                    } else {
                        followBtn.setVisibility(VISIBLE);
                        // Resolves to the holder's private method, not the outer one, so it only
                        // restyles the button.
                        setHasFollowAuthor(user.followInt == 1);
                    }
                }
                // The note section is hidden when the author's note is empty.
                if (TextUtils.isEmpty(item.getAuthorSay())) {
                    sayView.setVisibility(GONE);
                } else {
                    sayView.setVisibility(VISIBLE);
                    authorSayView.setText(item.getAuthorSay());
                }

                // Listeners are set again on each bind, replacing those left from an earlier bind
                // of a recycled holder.
                followBtn.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mOnActionListener != null) {
                            mOnActionListener.onFollowClick(v);
                        }
                    }
                });

                authorAvatar.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mOnActionListener != null) {
                            mOnActionListener.onUserAvatarClick(v);
                        }
                    }
                });
            }

            /**
             * A followed state gets the grey "followed" style, any other state the white follow
             * style.
             */
            private void setHasFollowAuthor(boolean hasFollow) {
                if (followBtn != null) {
                    if (hasFollow) {
                        followBtn.setTextColor(Color.parseColor("#999999"));
                        followBtn.setText(R.string.has_follow);
                        followBtn.setBackgroundResource(R.drawable.read_movie_followed);
                    } else {
                        followBtn.setTextColor(ContextCompat.getColor(MovieOperationView.this.getContext(), R.color.white));
                        followBtn.setText(R.string.hmbgva_follow);
                        followBtn.setBackgroundResource(R.drawable.read_movie_unfollowed_new);
                    }
                }
            }
        }
    }




    /**
     * Feeds DiffUtil from the adapter's old list and newDataList, deferring both comparisons to
     * the outer class's item and contents checks.
     */
    private class DataDiffCallback extends DiffUtil.Callback {

        private final List<Object> oldList;
        private final List<Object> newList;

        DataDiffCallback(List<Object> oldList, List<Object> newList) {
            super();
            this.oldList = oldList;
            this.newList = newList;
        }

        @Override
        public int getOldListSize() {
            return oldList.size();
        }

        @Override
        public int getNewListSize() {
            return newList.size();
        }

        @Override
        public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
            Object oldData = null;
            // A position past the end yields null, which isDataItemTheSame treats as a match only
            // when both sides are null.
            if (oldList.size() > oldItemPosition) {
                oldData = oldList.get(oldItemPosition);
            }
            Object newData = null;
            if (newList.size() > newItemPosition) {
                newData = newList.get(newItemPosition);
            }
            return isDataItemTheSame(oldData, newData);
        }

        @Override
        public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
            Object oldData = null;
            if (oldList.size() > oldItemPosition) {
                oldData = oldList.get(oldItemPosition);
            }
            Object newData = null;
            if (newList.size() > newItemPosition) {
                newData = newList.get(newItemPosition);
            }
            return isDataItemContentsTheSame(oldData, newData);
        }

    }

    /**
     * Renders the String count header that setCommentData puts before the comments.
     */
    private class ComicCommentNumRegister extends AbsSingleRecyclerRegister<String> {

        ComicCommentNumRegister() {
            super(R.layout.item_read_comment_num);
        }

        @Override
        public Class<? extends String> getDataClass() {
            return String.class;
        }

        @Override
        public BaseRecyclerHolder<String> onCreateHolder(View itemView, int viewType) {
            return new ComicCommentNumHolder(itemView, viewType);
        }

        private class ComicCommentNumHolder extends BaseRecyclerHolder<String> {

            private TextView tvNum;

            ComicCommentNumHolder(View itemView, int viewType) {
                super(itemView, viewType);
                tvNum = (TextView) itemView.findViewById(R.id.tv_num);
            }

            @Override
            public void setData(String item) {
                super.setData(item);
                tvNum.setText(item);
            }
        }
    }
}
