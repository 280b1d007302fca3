/*
 * Builds the scrolling area under a comic: one adapter shows an author-say row and, only when the
 * presenter's mode is 2, a reward-question row, either a custom-shop or a give-reward row, up to
 * five comments and a more-comments entry. The list stays empty until setUiData runs; it rebuilds
 * the rows, installs the layout manager and adapter, and swaps in one shared item decoration. Two
 * inner registers turn ReadComicItem and CommentData rows into views and forward their clicks to
 * the presenter stored by setUiData, read at click time.
 */
package com.evneren.gugu.module.comic.view;

import android.content.Context;
import android.graphics.Rect;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.utils.support.recycler.AbsRecyclerRegister;
import com.evneren.gugu.common.utils.support.recycler.AbsSingleRecyclerRegister;
import com.evneren.gugu.common.utils.support.recycler.BaseRecyclerAdapter;
import com.evneren.gugu.common.utils.support.recycler.BaseRecyclerHolder;
import com.evneren.gugu.data.center.AnalyticsUtil;
import com.evneren.gugu.data.model.comic.Comics;
import com.evneren.gugu.data.model.comic.ReadComicItem;
import com.evneren.gugu.data.model.comment.CommentData;
import com.evneren.gugu.data.model.reward.RewardQuestionInfo;
import com.evneren.gugu.module.comic.read.ReadComicPresenter;
import com.evneren.gugu.module.custom_shop.CustomShopRegister;

public class ComicRecyclerView extends RecyclerView {


    /**
     * Created once in the constructor and reused; each setUiData call clears its rows rather than
     * replacing the adapter.
     */
    private BaseRecyclerAdapter adapter;
    /**
     * Built lazily on the first setUiData and kept, so later calls can remove this same instance
     * before adding it again.
     */
    private RecyclerView.ItemDecoration itemDecoration;

    public ComicRecyclerView(Context context) {
        this(context, null);
    }

    public ComicRecyclerView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Only sets the background and the adapter; no rows, layout manager or adapter binding exist
     * until setUiData is called.
     */
    public ComicRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setBackgroundColor(ContextCompat.getColor(context, R.color.color_f2f2f2));
        adapter = new BaseRecyclerAdapter();
    }

    /**
     * Read by every click handler at click time, so rows bound earlier forward to the presenter
     * from the most recent setUiData call.
     */
    private ReadComicPresenter presenter;
    /**
     * Number of rows placed before the first comment; the comment register compares adapter
     * positions with it to decide which row carries the comment title.
     */
    private int headerCount;

    /**
     * Row order is fixed by the order of addData calls: author-say (type 0) first, then, only in
     * mode 2, reward question (type 1), shop or give-reward (type 2), comments, and the
     * more-comments entry (type 3).
     */
    @SuppressWarnings("unchecked")
    @CallSuper
    public void setUiData(@NonNull Comics comics, @NonNull ReadComicPresenter presenter) {
        this.presenter = presenter;
        // Clearing first lets the method be called again for a new comic without old rows
        // remaining.
        adapter.clearData();
        adapter.addRegister(new ComicHeaderRegister());
        adapter.addRegister(new CustomShopRegister());

        adapter.addRegister(new ComicCommentItemRegister(comics.getComments()));

        // The author-say row is added in every mode, so the list always has at least one row.
        adapter.addData(new ReadComicItem(comics, 0));

        // Outside mode 2 nothing else is added, and headerCount keeps whatever value it had
        // before.
        if (presenter.getMode() == 2) {
            // The question row needs an id that is neither empty nor the string "0".
            if (comics.getReward_question_info() != null && !TextUtils.isEmpty(comics.getReward_question_info().getReward_question_id()) && !"0".equals(comics.getReward_question_info().getReward_question_id())) {
                adapter.addData(new ReadComicItem(comics, 1));
            }

            // The shop block needs more than two entries, e.g. three products; with two or fewer,
            // or no shop info, the give-reward row is tried instead, and it needs a group id that
            // is neither empty nor "0".
            if (comics.getCustomShopInfo() != null && comics.getCustomShopInfo().list != null && comics.getCustomShopInfo().list.size() > 2) {
                adapter.addData(comics.getCustomShopInfo());
            } else if (!TextUtils.isEmpty(comics.getGroup_id()) && !"0".equals(comics.getGroup_id())) {
                adapter.addData(new ReadComicItem(comics, 2));
            }
            // Each comment is stamped with the comic's author id, comic id and, when present, the
            // question id, so its click can be reported without looking back at the comic.
            if (comics.getComment_list() != null && comics.getComment_list().size() > 0) {
                for (int i = 0; i < comics.getComment_list().size(); i++) {
                    comics.getComment_list().get(i).setComicAuthorId(comics.getAuthor_id());
                    comics.getComment_list().get(i).setComicId(String.valueOf(comics.getComic_id()));
                    // Unlike the question-row check above, an id of "0" still gets copied here.
                    if (comics.getReward_question_info() != null && !TextUtils.isEmpty(comics.getReward_question_info().getReward_question_id())) {
                        comics.getComment_list().get(i).setQuestionId(String.valueOf(comics.getReward_question_info().getReward_question_id()));
                    }
                }
                // Taken after all header rows are added and before any comment; e.g. author-say +
                // question + shop gives 3, so the first comment sits at adapter position 3.
                headerCount = adapter.getData().size();
                // Only the first five comments become rows; with 8 comments, rows 0 to 4 are shown
                // and the entry below is added.
                if (comics.getComment_list().size() > 5) {
                    adapter.addDataList(comics.getComment_list().subList(0, 5));
                } else {
                    adapter.addDataList(comics.getComment_list());
                }
                // With exactly five or fewer comments no more-comments entry appears.
                if (comics.getComment_list().size() > 5) {
                    adapter.addData(new ReadComicItem(comics, 3));
                }
            }
        }
        setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        setAdapter(adapter);
        // Removing the previous instance keeps repeated setUiData calls from stacking the same
        // offsets several times.
        if (itemDecoration != null && getItemDecorationCount() > 0) {
            removeItemDecoration(itemDecoration);
        }
        if (itemDecoration == null) {
            itemDecoration = new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(Rect outRect, View view, RecyclerView parent, State state) {
                    super.getItemOffsets(outRect, view, parent, state);
                    // Offsets are chosen from the row's data: an author-say row gets a 10dp gap
                    // below it, every other row, comments included, a 0.5dp line.
                    int pos = parent.getChildAdapterPosition(view);
                    Object data = adapter.getDataByPosition(pos);
                    if (data instanceof ReadComicItem) {
                        if (((ReadComicItem) data).getType() != 0) {
                            outRect.set(0, 0, 0, ScreenUtil.dpToPx(0.5f));
                        } else {
                            outRect.set(0, 0, 0, ScreenUtil.dpToPx(10f));
                        }
                    } else {
                        outRect.set(0, 0, 0, ScreenUtil.dpToPx(0.5f));
                    }
                }
            };
        }
        addItemDecoration(itemDecoration);
    }

    /**
     * Handles every ReadComicItem row; the item's type picks one of the four layouts registered
     * here and the view binding done for it.
     */
    private class ComicHeaderRegister extends AbsRecyclerRegister<ReadComicItem> {
        private ComicHeaderRegister() {
            super(R.layout.item_read_comic_author_say,
                    R.layout.item_read_comic_reward_question,
                    R.layout.item_read_comic_give_reward,
                    R.layout.item_read_comic_more_comment);
        }

        @Override
        public Class<? extends ReadComicItem> getDataClass() {
            return ReadComicItem.class;
        }

        /**
         * Types 0 to 2 map to their own layouts; any other type, including 3, falls to the
         * more-comments layout.
         */
        @Override
        public int getLayoutRes(ReadComicItem data) {
            switch (data.getType()) {
                case 0:
                    return R.layout.item_read_comic_author_say;
                case 1:
                    return R.layout.item_read_comic_reward_question;
                case 2:
                    return R.layout.item_read_comic_give_reward;
                default:
                    return R.layout.item_read_comic_more_comment;
            }
        }

        /**
         * Each branch checks the inflated root's class before casting and skips binding if the
         * layout root is not the expected view, so a layout change cannot cause a cast failure
         * here.
         */
        @Override
        public void bindData(BaseRecyclerHolder<ReadComicItem> holder, final ReadComicItem data) {
            super.bindData(holder, data);
            switch (data.getType()) {
                case 0:
                    if (!(holder.itemView instanceof AuthorSayView)) {
                        break;
                    }
                    ((AuthorSayView) holder.itemView).setUiData(data.getComics());
                    ((AuthorSayView) holder.itemView).setListener(new AuthorSayView.OnItemActionListener() {
                        @Override
                        public void onClickAuthorIcon(String userId) {
                            // Some forwarding handlers log an analytics event first; the event is
                            // logged even when no presenter is set.
                            AnalyticsUtil.trackEvent("sy129");
                            if (presenter != null) {
                                presenter.onClickIcon(userId);
                            }
                        }

                        @Override
                        public void onClickFollow(String userId) {
                            if (presenter != null) {
                                presenter.onClickFollow(userId);
                            }
                        }

                        @Override
                        public void onClickCancelFollow(String userId) {
                            if (presenter != null) {
                                presenter.onClickCancelFollow(userId);
                            }
                        }

                        @Override
                        public void onClickSubscribe(String comicId) {
                            if (presenter != null) {
                                presenter.onClickSubscribe(comicId);
                            }
                        }

                        @Override
                        public void onClickCancelSubscribe(String comicId) {
                            if (presenter != null) {
                                presenter.onClickCancelSubscribe(comicId);
                            }
                        }

                        @Override
                        public void onClickPlan(String comicId) {
                            if (presenter != null) {
                                presenter.onClickPlan(comicId);
                            }
                        }

                        @Override
                        public void onClickSaveImg(String imgUrl) {
                            if (presenter != null) {
                                presenter.onClickSaveImg(imgUrl);
                            }
                        }

                        @Override
                        public void onClickLast(String id) {
                            AnalyticsUtil.trackEvent("sy144");
                            if (presenter != null) {
                                presenter.onClickLast(id);
                            }
                        }

                        @Override
                        public void onClickNext(String id) {
                            AnalyticsUtil.trackEvent("sy145");
                            if (presenter != null) {
                                presenter.onClickNext(id);
                            }
                        }
                    });
                    break;
                case 1:
                    if (!(holder.itemView instanceof RewardQuestionView)) {
                        break;
                    }
                    ((RewardQuestionView) holder.itemView).setUiData(data.getComics());
                    ((RewardQuestionView) holder.itemView).setListener(new RewardQuestionView.OnItemActionListener() {
                        @Override
                        public void onClickQuestionItem(String qid) {
                            if (presenter != null) {
                                presenter.onClickQuestionItem(qid);
                            }
                        }

                        @Override
                        public void onClickAnswer(String qid, String aid, String cid) {
                            if (presenter != null) {
                                presenter.onClickAnswer(qid, aid, cid);
                            }
                        }

                        @Override
                        public void onClickAccept(String rewardQuestionId) {
                            if (presenter != null) {
                                presenter.onClickAccept(rewardQuestionId);
                            }
                        }
                    });
                    break;
                case 2:
                    if (!(holder.itemView instanceof GiveRewardView)) {
                        break;
                    }
                    ((GiveRewardView) holder.itemView).setUiData(data.getComics());
                    ((GiveRewardView) holder.itemView).setListener(new GiveRewardView.OnItemActionListener() {
                        @Override
                        public void doRewardToUser(String uid, String comicId, String giftId) {
                            if (presenter != null) {
                                presenter.doRewardToUser(uid, comicId, giftId);
                            }
                        }

                        @Override
                        public void onClickRewardUser(String userId) {
                            if (presenter != null) {
                                presenter.onClickRewardUser(userId);
                            }

                        }

                        @Override
                        public void onClickMore(String comicId) {
                            AnalyticsUtil.trackEvent("sy149");
                            if (presenter != null) {
                                presenter.onClickRewarderMore(comicId);
                            }
                        }
                    });
                    break;
                default:
                    if (!(holder.itemView instanceof MoreCommentEntryView)) {
                        break;
                    }
                    // The listener is set on the whole row and replaced on each bind, so a
                    // recycled view always reports the comic it currently shows.
                    holder.itemView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (presenter == null || data.getComics() == null) {
                                return;
                            }
                            Comics item = data.getComics();
                            // Stays empty when the comic has no question info or an empty id, and
                            // the presenter receives the empty string.
                            String questionId = "";
                            RewardQuestionInfo rewardQuestionInfo = item.getReward_question_info();
                            if (rewardQuestionInfo != null && !TextUtils.isEmpty(rewardQuestionInfo.getReward_question_id())){
                                questionId = rewardQuestionInfo.getReward_question_id();
                            }
                            presenter.onMoreCommentClick(questionId, item.getAuthor_id(), String.valueOf(item.getComic_id()));
                        }
                    });
                    break;
            }
        }
    }

    /**
     * Handles every CommentData row with one layout; the total passed in is shown in the title of
     * the first comment only.
     */
    private class ComicCommentItemRegister extends AbsSingleRecyclerRegister<CommentData> {
        private int totalComment;

        /**
         * Receives comics.getComments() from setUiData, fixed for this register until the next
         * setUiData call adds a new one.
         */
        private ComicCommentItemRegister(int totalComment) {
            super(R.layout.item_read_comic_comment);
            this.totalComment = totalComment;
        }

        @Override
        public Class<? extends CommentData> getDataClass() {
            return CommentData.class;
        }

        @Override
        public int getLayoutRes(CommentData data) {
            return R.layout.item_read_comic_comment;
        }

        @Override
        public void bindData(BaseRecyclerHolder<CommentData> holder, final CommentData data) {
            super.bindData(holder, data);
            // The title flag is true only when this row's adapter position equals headerCount,
            // i.e. for the first comment row.
            if (!(holder.itemView instanceof CommentItemView)) {
                return;
            }
            ((CommentItemView) holder.itemView).setData(data, holder.getAdapterPosition() == headerCount, totalComment);
            ((CommentItemView) holder.itemView).setOnItemActionListener(new CommentItemView.OnItemActionListener() {
                @Override
                public void onAvatarClick(String userId) {
                    if (presenter != null) {
                        presenter.onClickIcon(userId);
                    }
                }

                @Override
                public void onItemClick(String questionId, String comicAuthorId, String comicId) {
                    if (presenter != null) {
                        presenter.onCommentItemClick(questionId, comicAuthorId, comicId);
                    }
                }
            });
        }
    }
}
