/*
 * Shows the square's follow feed as a pull-to-refresh list whose layout depends on the server
 * response. createRequest pages through the feed, using the last item's id as the cursor. When the
 * response has hasAttentionTopic 0, the first page starts with a header row and every post is
 * wrapped in SquareUnFollowItemInfo; otherwise posts are added as they come. Two item groups map
 * each post type to a row class, and each row class hands its data to onSetSquareFollowItem or
 * onSetSquareUnFollowItem, which share the htmlStringBuilder field. Likes appear at once and are
 * taken back by undoLike if the request fails.
 */
package com.evneren.gugu.module.square.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.JsonElement;
import com.jakewharton.rxbinding2.view.RxView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.base.RefreshListFragment2;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.widget.text.PostTitleTextView;
import com.evneren.gugu.data.center.AnalyticsUtil;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.model.square.SquareFollowList;
import com.evneren.gugu.data.model.square.SquarePostInfo;
import com.evneren.gugu.data.model.square.SquarePostRegionInfo;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.module.post.RegionDetailNormalActivity;
import com.evneren.gugu.module.post.RegionDetailOfficialActivity;
import com.evneren.gugu.module.post.publish.PublishPostActivity;
import com.evneren.gugu.module.school.home.SchoolHomeActivity;
import com.evneren.gugu.module.square.SquarePostJumpHelper;
import com.evneren.gugu.module.square.view.SquarePostInfoItem;
import com.evneren.gugu.modules.home.square.reward.RewardActivity;
import com.evneren.gugu.modules.new_offer_reward.NewOfferRewardOfficialListActivity;
import com.evneren.gugu.modules.web_h5.WebHelper;
import com.evneren.gugu.modules.welcome.WelcomeActivity;
import com.evneren.lib.app.ContextProxy;
import com.evneren.lib.core.app.DisplayUtils;
import com.evneren.lib.core.common.HtmlStringBuilder;
import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.core.common.StringUtils;
import com.evneren.lib.core.common.ToastUtils;
import com.evneren.lib.recyclerview.AdapterItem;
import com.evneren.lib.recyclerview.AdapterItemGroup;
import com.evneren.lib.recyclerview.ViewHolderHelper;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Fills in what the base list class asks for: the request in createRequest, the row registrations,
 * and the identity and content checks used to compare old and new list entries.
 */
public class SquareFollowFragment extends RefreshListFragment2 {
    /**
     * Set in setupRecyclerView and read by the scroll-to-top click handler; it stays null until
     * then, which is why that handler checks it.
     */
    private RecyclerView mRecyclerView;
    /**
     * Scroll-to-top button; updateBtnUp shows it only while the first row is not laid out.
     */
    private ImageView btnUp;
    /**
     * One builder shared by both row binders and created in setupRecyclerView; each binder clears
     * it before use and reads build() right away.
     */
    private HtmlStringBuilder htmlStringBuilder;

    @Override
    protected void configRootLayout(@NonNull FrameLayout frameLayout) {
        // Scroll-to-top button, stacked above the publish button: its bottom margin is 28 + 10 +
        // 53 = 91 dp against the publish button's 28 dp, and both are anchored bottom-right.
        btnUp = new ImageView(frameLayout.getContext());
        btnUp.setImageResource(R.drawable.btn_hddb);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.bottomMargin = DisplayUtils.dp2px(28) + DisplayUtils.dp2px(10) + DisplayUtils.dp2px(53);
        layoutParams.rightMargin = DisplayUtils.dp2px(26);
        layoutParams.gravity = Gravity.BOTTOM | Gravity.END;
        frameLayout.addView(btnUp, layoutParams);
        // throttleFirst keeps only the first tap in each one-second window, and bindToLifecycle
        // drops the subscription when the fragment's lifecycle ends.
        RxView.clicks(btnUp)
                .throttleFirst(1, TimeUnit.SECONDS)
                .compose(this.<Object>bindToLifecycle())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        // The list may not be set up yet when a tap arrives, so a null list makes
                        // the tap do nothing.
                        if (mRecyclerView != null) {
                            mRecyclerView.smoothScrollToPosition(0);
                        }
                    }
                });
        // Publish button, anchored 28 dp from the bottom and 20 dp from the right edge.
        final ImageView imageView = new ImageView(frameLayout.getContext());
        imageView.setImageResource(R.drawable.add_nor);
        FrameLayout.LayoutParams layoutParams1 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams1.bottomMargin = DisplayUtils.dp2px(28);
        layoutParams1.rightMargin = DisplayUtils.dp2px(20);
        layoutParams1.gravity = Gravity.BOTTOM | Gravity.END;
        frameLayout.addView(imageView, layoutParams1);

        // Same one-second throttle. Logged-in users go to the publish screen and others to the
        // welcome screen with true; with no context attached, the tap is dropped.
        RxView.clicks(imageView)
                .throttleFirst(1, TimeUnit.SECONDS)
                .compose(this.<Object>bindToLifecycle())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        if (SettingsManagement.isLogin()) {
                            PublishPostActivity.open(getContextProxy(), null);
                        } else {
                            if (getContext() != null) {
                                WelcomeActivity.openWelcome(getContext(), true);
                            }
                        }
                    }
                });
    }

    @Override
    public void setupRecyclerView(RecyclerView recyclerView) {
        // The scroll-to-top handler reads this field and both binders use the builder, so both are
        // ready before the first row is bound.
        this.mRecyclerView = recyclerView;
        htmlStringBuilder = new HtmlStringBuilder();
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Each scroll re-checks the first row so the scroll-to-top button tracks the current
        // position.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                updateBtnUp(recyclerView);
            }
        });
    }

    private void updateBtnUp(RecyclerView recyclerView) {
        // findViewByPosition gives null when position 0 has no laid-out view, that is, when the
        // list is scrolled past the first row, and then the button shows. Example: at the very top
        // row 0 is laid out, so the button is GONE.
        if (recyclerView.getLayoutManager().findViewByPosition(0) == null) {
            btnUp.setVisibility(View.VISIBLE);
        } else {
            btnUp.setVisibility(View.GONE);
        }
    }

    @Override
    public List<AdapterItem> setupDataRegister() {
        // The only single-type row is the header, which createRequest adds on the first page when
        // no topic is followed.
        return toList(
            new SquareUnFollowTopItem()
        );
    }

    @Override
    public List<AdapterItemGroup> setupDataRegisterGroup() {
        // The follow group takes plain SquarePostInfo and the unfollow group takes
        // SquareUnFollowItemInfo; each turns the post type into a sub item.
        return toGroupList(
                new SquareFollowItemGroup(),
                new SquareUnFollowItemGroup()
        );
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {

    }

    @Override
    protected void fetchData() {
        super.fetchData();
        loadFirstPageData(true);
    }

    @Override
    protected Observable<List<Object>> createRequest(@Nullable final Object next, int page) {
        // next is the cursor item from the previous page, null on the first page, and page is the
        // page number; the response becomes the row objects the registered items and groups
        // expect.
        return getFollowList(next).map(new Function<SquareFollowList, List<Object>>(){

            @Override
            public List<Object> apply(SquareFollowList data) throws Exception {
                // Before new rows are built, this response's isShowVideo is written into every
                // post already in the list, plain or wrapped, so earlier pages follow the latest
                // value. Existing objects are changed in place, and posts without videoInfo are
                // skipped.
                for (Object object : getListData()) {
                    if (object instanceof SquarePostInfo && ((SquarePostInfo) object).videoInfo != null)
                        ((SquarePostInfo) object).videoInfo.isShow = data.isShowVideo;
                    else if (object instanceof SquareUnFollowItemInfo && ((SquareUnFollowItemInfo) object).info != null && ((SquareUnFollowItemInfo) object).info.videoInfo != null)
                        ((SquareUnFollowItemInfo) object).info.videoInfo.isShow = data.isShowVideo;
                }
                // Example: first page (next null), hasAttentionTopic 0 and three posts gives
                // [header, wrapped, wrapped, wrapped]. The same with an empty list gives [header,
                // EmptyData(2)]. A later page with hasAttentionTopic 1 gives the three posts
                // unwrapped.
                List<Object> holderList = new ArrayList<>();
                // The header is added only when there is no cursor, so later pages do not repeat
                // it.
                if (next == null && data.hasAttentionTopic == 0) {
                    holderList.add(new SquareUnFollowTopInfo());
                }
                // The empty row needs all three conditions: no posts, no cursor and page 1. An
                // empty page that has a cursor adds nothing and returns an empty list.
                if ((data.list == null || data.list.size() == 0) && next == null && page == 1) {
                    holderList.add(new RefreshListFragment2.EmptyData(2));
                } else {
                    // hasAttentionTopic 0 picks the unfollow layout; each post is wrapped so the
                    // unfollow group handles it instead of the follow group.
                    if (data.hasAttentionTopic == 0) {
                        if (data.list != null) {
                            for (SquarePostInfo item : data.list) {
                                SquareUnFollowItemInfo unFollowItemInfo = new SquareUnFollowItemInfo();
                                unFollowItemInfo.info = item;
                                holderList.add(unFollowItemInfo);
                            }
                        }
                    } else {
                        if (data.list != null && data.list.size() > 0) {
                            holderList.addAll(data.list);
                        }
                    }
                }
                return holderList;
            }
        });
    }

    /**
     * Builds the paging cursor from the id of the given item, plain or wrapped, even though the
     * variable is named publishTime. Any other value, including null on the first page, sends an
     * empty string. A wrapped item must carry a non-null info.
     */
    private Observable<SquareFollowList> getFollowList(Object next) {
        String publishTime = "";
        if (next instanceof SquarePostInfo) {
            publishTime = ((SquarePostInfo) next).id;
        } else if (next instanceof SquareUnFollowItemInfo){
            publishTime = ((SquareUnFollowItemInfo) next).info.id;
        }
        return RepositoryProvider.providerSquareRepository().getUserFollowList(publishTime);
    }

    @Override
    protected boolean isDataItemTheSame(Object oldItem, Object newItem) {
        // Identity is the post id: wrapped items compare their inner post ids, and the header
        // compares the user id captured when it was built. Items of different classes never match,
        // so a plain and a wrapped copy of the same post count as different items.
        if (oldItem instanceof SquarePostInfo && newItem instanceof SquarePostInfo)
            return TextUtils.equals(((SquarePostInfo) oldItem).id, ((SquarePostInfo) newItem).id);
        else if (oldItem instanceof SquareUnFollowItemInfo && newItem instanceof SquareUnFollowItemInfo) {
            return TextUtils.equals(((SquareUnFollowItemInfo) oldItem).info.id, ((SquareUnFollowItemInfo) newItem).info.id);
        } else if (oldItem instanceof SquareUnFollowTopInfo && newItem instanceof SquareUnFollowTopInfo) {
            return TextUtils.equals(((SquareUnFollowTopInfo) oldItem).id, ((SquareUnFollowTopInfo) newItem).id);
        }
        return false;
    }

    @Override
    protected boolean isDataItemContentsTheSame(Object oldItem, Object newItem) {
        // Contents match only when all eleven flags below are true. Each flag that reads source,
        // userInfo or regionInfo is false when that part is null on either side, so such posts
        // always count as changed. Example: two copies that differ only in likeNum, 9 against 10,
        // give sameLikeNum false and a false result.
        if (oldItem instanceof SquarePostInfo && newItem instanceof SquarePostInfo) {
            boolean sameId = TextUtils.equals(((SquarePostInfo) oldItem).id, ((SquarePostInfo) newItem).id);
            boolean hasOldSource = ((SquarePostInfo) oldItem).source != null;
            boolean hasNewSource = ((SquarePostInfo) newItem).source != null;
            boolean hasOldUser = ((SquarePostInfo) oldItem).userInfo != null;
            boolean hasNewUser = ((SquarePostInfo) newItem).userInfo != null;
            boolean sameSourceId = hasOldSource && hasNewSource && TextUtils.equals(((SquarePostInfo) oldItem).source.id, ((SquarePostInfo) newItem).source.id);
            boolean sameSourceIcon = hasOldSource && hasNewSource && TextUtils.equals(((SquarePostInfo) oldItem).source.icon, ((SquarePostInfo) newItem).source.icon);
            boolean sameSourceUrl = hasOldSource && hasNewSource && TextUtils.equals(((SquarePostInfo) oldItem).source.url, ((SquarePostInfo) newItem).source.url);
            boolean sameTitle = TextUtils.equals(((SquarePostInfo) oldItem).title, ((SquarePostInfo) newItem).title);
            boolean sameContent = TextUtils.equals(((SquarePostInfo) oldItem).content, ((SquarePostInfo) newItem).content);
            boolean sameCommentNum = ((SquarePostInfo) oldItem).commentNum == ((SquarePostInfo) newItem).commentNum;
            boolean sameHasLike = ((SquarePostInfo) oldItem).hasLike == ((SquarePostInfo) newItem).hasLike;
            boolean sameLikeNum = ((SquarePostInfo) oldItem).likeNum == ((SquarePostInfo) newItem).likeNum;
            boolean sameUserName = hasOldUser && hasNewUser && TextUtils.equals(((SquarePostInfo) oldItem).userInfo.nickname, ((SquarePostInfo) newItem).userInfo.nickname);
            boolean sameHasFollow = ((SquarePostInfo) oldItem).regionInfo != null && ((SquarePostInfo) newItem).regionInfo != null && (((SquarePostInfo) oldItem).regionInfo.hasFollow == ((SquarePostInfo) newItem).regionInfo.hasFollow);
            // The double negation is the same as ANDing the eleven flags.
            return !(!sameId || !sameSourceId || !sameSourceIcon || !sameSourceUrl || !sameTitle || !sameContent || !sameCommentNum || !sameHasLike || !sameLikeNum || !sameUserName || !sameHasFollow);
        } else if (oldItem instanceof SquareUnFollowItemInfo && newItem instanceof SquareUnFollowItemInfo) {
            // Same eleven checks on the wrapped post; info must be non-null on both sides.
            boolean sameId = TextUtils.equals(((SquareUnFollowItemInfo) oldItem).info.id, ((SquareUnFollowItemInfo) newItem).info.id);
            boolean hasOldSource = ((SquareUnFollowItemInfo) oldItem).info.source != null;
            boolean hasNewSource = ((SquareUnFollowItemInfo) newItem).info.source != null;
            boolean hasOldUser = ((SquareUnFollowItemInfo) oldItem).info.userInfo != null;
            boolean hasNewUser = ((SquareUnFollowItemInfo) newItem).info.userInfo != null;
            boolean sameSourceId = hasOldSource && hasNewSource && TextUtils.equals(((SquareUnFollowItemInfo) oldItem).info.source.id, ((SquareUnFollowItemInfo) newItem).info.source.id);
            boolean sameSourceIcon = hasOldSource && hasNewSource && TextUtils.equals(((SquareUnFollowItemInfo) oldItem).info.source.icon, ((SquareUnFollowItemInfo) newItem).info.source.icon);
            boolean sameSourceUrl = hasOldSource && hasNewSource && TextUtils.equals(((SquareUnFollowItemInfo) oldItem).info.source.url, ((SquareUnFollowItemInfo) newItem).info.source.url);
            boolean sameTitle = TextUtils.equals(((SquareUnFollowItemInfo) oldItem).info.title, ((SquareUnFollowItemInfo) newItem).info.title);
            boolean sameContent = TextUtils.equals(((SquareUnFollowItemInfo) oldItem).info.content, ((SquareUnFollowItemInfo) newItem).info.content);
            boolean sameCommentNum = ((SquareUnFollowItemInfo) oldItem).info.commentNum == ((SquareUnFollowItemInfo) newItem).info.commentNum;
            boolean sameHasLike = ((SquareUnFollowItemInfo) oldItem).info.hasLike == ((SquareUnFollowItemInfo) newItem).info.hasLike;
            boolean sameLikeNum = ((SquareUnFollowItemInfo) oldItem).info.likeNum == ((SquareUnFollowItemInfo) newItem).info.likeNum;
            boolean sameUserName = hasOldUser && hasNewUser && TextUtils.equals(((SquareUnFollowItemInfo) oldItem).info.userInfo.nickname, ((SquareUnFollowItemInfo) newItem).info.userInfo.nickname);
            boolean sameHasFollow = ((SquareUnFollowItemInfo) oldItem).info.regionInfo != null && ((SquareUnFollowItemInfo) newItem).info.regionInfo != null && (((SquareUnFollowItemInfo) oldItem).info.regionInfo.hasFollow == ((SquareUnFollowItemInfo) newItem).info.regionInfo.hasFollow);
            return !(!sameId || !sameSourceId || !sameSourceIcon || !sameSourceUrl || !sameTitle || !sameContent || !sameCommentNum || !sameHasLike || !sameLikeNum || !sameUserName || !sameHasFollow);
        } else if (oldItem instanceof SquareUnFollowTopInfo && newItem instanceof SquareUnFollowTopInfo) {
            // The header holds nothing beyond its user id, so content equality is the same as
            // identity.
            return TextUtils.equals(((SquareUnFollowTopInfo) oldItem).id, ((SquareUnFollowTopInfo) newItem).id);
        }
        return false;
    }

    /**
     * Returns a fixed page key for this screen.
     */
    @Nullable
    @Override
    public String getPageName() {
        return "2gz";
    }

    /**
     * Maps post type to a row class: 2, 3, 4, 5 and 9 each get their own class, 7 and 8 share the
     * video row, and any other value falls back to the update row. Every class binds through
     * onSetSquareFollowItem with the same layout, so the choice only decides which class holds the
     * row.
     */
    private class SquareFollowItemGroup extends AdapterItemGroup<SquarePostInfo> {

        @NonNull
        @Override
        protected AdapterItem<SquarePostInfo> onCreateSubItem(int type) {
            switch (type) {
                case 2:
                    return new SquareFollowNormalItem();
                case 3:
                    return new SquareFollowPostIslandLetter();
                case 4:
                    return new SquareFollowPostIslandFm();
                case 5:
                    return new SquareFollowWorkItem();
                case 7:
                    return new SquareFollowVideoItem();
                case 8:
                    return new SquareFollowVideoItem();
                case 9:
                    return new SquareFollowPostWeb();
                default:
                    return new SquareFollowUpdateItem();
            }
        }

        @Override
        protected int getSubType(@NonNull SquarePostInfo data) {
            // The post's type field is used directly as the sub type.
            return data.type;
        }
    }

    /**
     * Row for type 2; like every follow row, it hands all binding to onSetSquareFollowItem.
     */
    private class SquareFollowNormalItem extends AdapterItem<SquarePostInfo> {
        @Override
        public void convert(@NonNull ViewHolderHelper helper, @NonNull SquarePostInfo data, int position) {
            onSetSquareFollowItem(helper, data);
        }

        @Override
        protected int getLayoutResId(@NonNull SquarePostInfo data) {
            return R.layout.item_square_follow_component;
        }
    }

    /**
     * Row for type 5, with the same layout and binder.
     */
    private class SquareFollowWorkItem extends AdapterItem<SquarePostInfo> {
        @Override
        public void convert(@NonNull ViewHolderHelper helper, @NonNull SquarePostInfo data, int position) {
            onSetSquareFollowItem(helper, data);
        }

        @Override
        protected int getLayoutResId(@NonNull SquarePostInfo data) {
            return R.layout.item_square_follow_component;
        }
    }

    /**
     * Row shared by types 7 and 8.
     */
    private class SquareFollowVideoItem extends AdapterItem<SquarePostInfo> {
        @Override
        public void convert(@NonNull ViewHolderHelper helper, @NonNull SquarePostInfo data, int position) {
            onSetSquareFollowItem(helper, data);
        }

        @Override
        protected int getLayoutResId(@NonNull SquarePostInfo data) {
            return R.layout.item_square_follow_component;
        }
    }

    /**
     * Row for type 4.
     */
    private class SquareFollowPostIslandFm extends AdapterItem<SquarePostInfo> {
        @Override
        public void convert(@NonNull ViewHolderHelper helper, @NonNull SquarePostInfo data, int position) {
            onSetSquareFollowItem(helper, data);
        }

        @Override
        protected int getLayoutResId(@NonNull SquarePostInfo data) {
            return R.layout.item_square_follow_component;
        }
    }

    /**
     * Row for type 3; the binder hides the title and content for this type.
     */
    private class SquareFollowPostIslandLetter extends AdapterItem<SquarePostInfo> {
        @Override
        public void convert(@NonNull ViewHolderHelper helper, @NonNull SquarePostInfo data, int position) {
            onSetSquareFollowItem(helper, data);
        }

        @Override
        protected int getLayoutResId(@NonNull SquarePostInfo data) {
            return R.layout.item_square_follow_component;
        }
    }

    /**
     * Row for type 9.
     */
    private class SquareFollowPostWeb extends AdapterItem<SquarePostInfo> {
        @Override
        public void convert(@NonNull ViewHolderHelper helper, @NonNull SquarePostInfo data, int position) {
            onSetSquareFollowItem(helper, data);
        }

        @Override
        protected int getLayoutResId(@NonNull SquarePostInfo data) {
            return R.layout.item_square_follow_component;
        }
    }

    /**
     * Fallback row for any type without its own case.
     */
    private class SquareFollowUpdateItem extends AdapterItem<SquarePostInfo> {
        @Override
        public void convert(@NonNull ViewHolderHelper helper, @NonNull SquarePostInfo data, int position) {
            onSetSquareFollowItem(helper, data);
        }

        @Override
        protected int getLayoutResId(@NonNull SquarePostInfo data) {
            return R.layout.item_square_follow_component;
        }
    }

    /**
     * Same type mapping as the follow group, but for wrapped posts; every row uses the unfollow
     * layout and onSetSquareUnFollowItem.
     */
    private class SquareUnFollowItemGroup extends AdapterItemGroup<SquareUnFollowItemInfo> {

        @NonNull
        @Override
        protected AdapterItem<SquareUnFollowItemInfo> onCreateSubItem(int type) {
            switch (type) {
                case 2:
                    return new SquareUnFollowNormalItem();
                case 3:
                    return new SquareUnFollowIslandLetterItem();
                case 4:
                    return new SquareUnFollowIslandFmItem();
                case 5:
                    return new SquareUnFollowWorkItem();
                case 7:
                    return new SquareUnFollowVideoItem();
                case 8:
                    return new SquareUnFollowVideoItem();
                case 9:
                    return new SquareUnFollowWebItem();
                default:
                    return new SquareUnFollowUpdateItem();
            }
        }

        @Override
        protected int getSubType(@NonNull SquareUnFollowItemInfo data) {
            // Reads the type from the wrapped post, so info must be set; each wrapper built in
            // this class sets it.
            return data.info.type;
        }
    }

    /**
     * Row for type 2 in the unfollow layout; it unwraps info before binding.
     */
    private class SquareUnFollowNormalItem extends AdapterItem<SquareUnFollowItemInfo> {
        @Override
        public void convert(@NonNull ViewHolderHelper helper, @NonNull SquareUnFollowItemInfo data, int position) {
            onSetSquareUnFollowItem(helper, data.info);
        }

        @Override
        protected int getLayoutResId(@NonNull SquareUnFollowItemInfo data) {
            return R.layout.item_square_unfollow_component;
        }
    }

    /**
     * Row for type 5 in the unfollow layout.
     */
    private class SquareUnFollowWorkItem extends AdapterItem<SquareUnFollowItemInfo> {
        @Override
        public void convert(@NonNull ViewHolderHelper helper, @NonNull SquareUnFollowItemInfo data, int position) {
            onSetSquareUnFollowItem(helper, data.info);
        }

        @Override
        protected int getLayoutResId(@NonNull SquareUnFollowItemInfo data) {
            return R.layout.item_square_unfollow_component;
        }
    }

    /**
     * Unfollow row shared by types 7 and 8.
     */
    private class SquareUnFollowVideoItem extends AdapterItem<SquareUnFollowItemInfo> {
        @Override
        public void convert(@NonNull ViewHolderHelper helper, @NonNull SquareUnFollowItemInfo data, int position) {
            onSetSquareUnFollowItem(helper, data.info);
        }

        @Override
        protected int getLayoutResId(@NonNull SquareUnFollowItemInfo data) {
            return R.layout.item_square_unfollow_component;
        }
    }

    /**
     * Unfollow row for type 4.
     */
    private class SquareUnFollowIslandFmItem extends AdapterItem<SquareUnFollowItemInfo> {
        @Override
        public void convert(@NonNull ViewHolderHelper helper, @NonNull SquareUnFollowItemInfo data, int position) {
            onSetSquareUnFollowItem(helper, data.info);
        }

        @Override
        protected int getLayoutResId(@NonNull SquareUnFollowItemInfo data) {
            return R.layout.item_square_unfollow_component;
        }
    }

    /**
     * Unfollow row for type 3.
     */
    private class SquareUnFollowIslandLetterItem extends AdapterItem<SquareUnFollowItemInfo> {
        @Override
        public void convert(@NonNull ViewHolderHelper helper, @NonNull SquareUnFollowItemInfo data, int position) {
            onSetSquareUnFollowItem(helper, data.info);
        }

        @Override
        protected int getLayoutResId(@NonNull SquareUnFollowItemInfo data) {
            return R.layout.item_square_unfollow_component;
        }
    }

    /**
     * Unfollow row for type 9.
     */
    private class SquareUnFollowWebItem extends AdapterItem<SquareUnFollowItemInfo> {
        @Override
        public void convert(@NonNull ViewHolderHelper helper, @NonNull SquareUnFollowItemInfo data, int position) {
            onSetSquareUnFollowItem(helper, data.info);
        }

        @Override
        protected int getLayoutResId(@NonNull SquareUnFollowItemInfo data) {
            return R.layout.item_square_unfollow_component;
        }
    }

    /**
     * Unfollow fallback for any type without its own case.
     */
    private class SquareUnFollowUpdateItem extends AdapterItem<SquareUnFollowItemInfo> {
        @Override
        public void convert(@NonNull ViewHolderHelper helper, @NonNull SquareUnFollowItemInfo data, int position) {
            onSetSquareUnFollowItem(helper, data.info);
        }

        @Override
        protected int getLayoutResId(@NonNull SquareUnFollowItemInfo data) {
            return R.layout.item_square_unfollow_component;
        }
    }

    /**
     * Header row above the unfollow layout; convert is empty, so the layout shows as inflated with
     * no bound data.
     */
    private class SquareUnFollowTopItem extends AdapterItem<SquareUnFollowTopInfo> {
        @Override
        public void convert(@NonNull ViewHolderHelper helper, @NonNull SquareUnFollowTopInfo data, int position) {

        }

        @Override
        protected int getLayoutResId(@NonNull SquareUnFollowTopInfo data) {
            return R.layout.item_square_unfollow_top;
        }
    }

    /**
     * Marker for the header row; id is the current user id read when the object is built, and that
     * is what the diff checks compare.
     */
    private class SquareUnFollowTopInfo {
        public String id = SettingsManagement.getUserId();
    }

    /**
     * Wrapper that sends a post to the unfollow group instead of the follow group; it adds no data
     * of its own.
     */
    private class SquareUnFollowItemInfo {
        public SquarePostInfo info;
    }

    /**
     * Binds one follow-layout row. The row, comment button and info view all jump with the same
     * type, id and jump URL. userInfo must be non-null, because the nickname is read without a
     * check.
     */
    private void onSetSquareFollowItem(@NonNull ViewHolderHelper helper, @NonNull final SquarePostInfo postInfo) {
        helper.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsUtil.trackEvent("gc427");
                SquarePostJumpHelper.jump(v.getContext(), postInfo.type, postInfo.id, postInfo.getJumpUrl());
            }
        });
        TextView mTvCommentNum = ((TextView) helper.getView(R.id.tv_comment));
        mTvCommentNum.setText(StringUtils.formatUnit(postInfo.commentNum));

        TextView tvContent = ((TextView) helper.getView(R.id.tv_desc));
        // Content and title are hidden both for type 3 posts and when empty; the text is set
        // either way.
        tvContent.setVisibility(
                !TextUtils.isEmpty(postInfo.content) && postInfo.type != 3 ? View.VISIBLE :
                        View.GONE
        );
        tvContent.setText(postInfo.content);

        // Header icons come in a fixed order: top, selected, popular only when not selected,
        // official. Example: isTop 1, isSelected 1 and isPopular 1 give the top and selected
        // icons, and the popular icon is skipped.
        List<Integer> headerIcon = new ArrayList<>();
        if (postInfo.isTop == 1)
            headerIcon.add(R.drawable.icon_ding);
        if (postInfo.isSelected == 1)
            headerIcon.add(R.drawable.icon_post_jing);
        if (postInfo.isPopular == 1 && postInfo.isSelected==0)
            headerIcon.add(R.drawable.icon_post_hot);
        if (postInfo.isOfficial == 1)
            headerIcon.add(R.drawable.icon_post_official);
        PostTitleTextView tvTitle = helper.getView(R.id.tv_title);
        tvTitle.setText(postInfo.title);
        tvTitle.setVisibility(!TextUtils.isEmpty(postInfo.title) && postInfo.type != 3 ? View.VISIBLE : View.GONE);
        tvTitle.setHeaderDrawableRes(headerIcon);

        // The shared builder is cleared first, or the previous row's text would stay in front. The
        // result is the nickname followed by a fixed suffix in gray.
        htmlStringBuilder.clear();
        htmlStringBuilder.appendStr(postInfo.userInfo.nickname)
                .appendColorStr("#bdbdbd", "发布");
        ((TextView) helper.getView(R.id.tv_user_name)).setText(htmlStringBuilder.build());

        TextView tvTag = (TextView) helper.getView(R.id.tv_tag);
        // The tag shows only when there is a source; its text is the source message after a "# "
        // prefix.
        if (postInfo.source != null) {
            tvTag.setVisibility(View.VISIBLE);
            tvTag.setText("# " + postInfo.source.message);
        } else {
            tvTag.setVisibility(View.GONE);
        }
        // Routes by source.targetType: 0 dispatches on source.type, 1 opens the normal region
        // page, 2 opens the official region page with source.id, and any other value shows the
        // update message.
        tvTag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (postInfo.source.targetType == 0) {
                    // Types 0 and 15 do nothing. Types 17 and 18 both open the same web entry with
                    // source.url, but only while a context is attached. Unlisted types show the
                    // update message.
                    switch (postInfo.source.type) {
                        case 0:
                            break;
                        case 15:
                            break;
                        case 16:
                            RewardActivity.open(getContext());
                            break;
                        case 17://梦想岛主城
                            if (getContext() != null) {
                                WebHelper.openDreamIsland(new ContextProxy(getContext()), postInfo.source.url);
                            }
                            break;
                        case 18://梦想岛FM
                            if (getContext() != null) {
                                WebHelper.openDreamIsland(new ContextProxy(getContext()), postInfo.source.url);
                            }
                            break;
                        case 20: //新悬赏令
                            NewOfferRewardOfficialListActivity.open(getContext());
                            break;
                        case 23:
                            SchoolHomeActivity.openDiscuss(getContext());
                            break;
                        default:
                            ToastUtils.show(R.string.message_update);
                            break;
                    }
                } else if (postInfo.source.targetType == 1) {
                    RegionDetailNormalActivity.open(new ContextProxy(SquareFollowFragment.this), postInfo.source.id);
                } else if (postInfo.source.targetType == 2) {
                    RegionDetailOfficialActivity.open(getContext(), postInfo.source.id);
                } else {
                    ToastUtils.show(R.string.message_update);
                }
            }
        });

        // The info view gets a callback that does the same jump as a row click, then receives the
        // post data.
        SquarePostInfoItem itemInfo = helper.getView(R.id.info);
        itemInfo.setCallback(() -> SquarePostJumpHelper.jump(getContext(), postInfo.type, postInfo.id, postInfo.getJumpUrl()));
        itemInfo.setData(postInfo);
        // The comment button tracks its own event, then jumps to the same post page as a row
        // click.
        helper.getView(R.id.btn_comment).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsUtil.trackEvent("gc424");
                SquarePostJumpHelper.jump(v.getContext(), postInfo.type, postInfo.id, postInfo.getJumpUrl());
            }
        });
        helper.getView(R.id.btn_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onShare(postInfo);
            }
        });
        // The like is applied locally first and the request is sent afterwards; a failed request
        // takes it back. A tap on a post with hasLike other than 0 does nothing, so there is no
        // unlike path here.
        helper.getView(R.id.btn_like).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Signed-out users go to the welcome screen with false, while the publish button
                // passes true.
                if ((SettingsManagement.isLogin())) {
                    if (postInfo.hasLike == 0) {
                        // Only plain SquarePostInfo entries with the same id are replaced, each by
                        // a clone with likeNum + 1 and hasLike 1; the bound postInfo is not
                        // changed. Example: likeNum 9 becomes 10 in the clone.
                        for (Object item : getListData()) {
                            if (item instanceof SquarePostInfo) {
                                if (TextUtils.equals(((SquarePostInfo) item).id, postInfo.id)) {
                                    SquarePostInfo newInfo = (SquarePostInfo) SquarePostInfo.cloneTo(item);
                                    newInfo.likeNum = newInfo.likeNum + 1;
                                    newInfo.hasLike = 1;
                                    getListData().set(getListData().indexOf(item), newInfo);
                                }
                            }
                        }
                        // The updated list reaches the adapter before the request starts, so the
                        // new count shows right away.
                        adapterSetDataHelper(getListData());
                        // Success only tracks an event. Failure calls undoLike with the post id,
                        // which reverts the entry in whichever layout holds it.
                        RepositoryProvider.providerPost().likePost(postInfo.id)
                                .compose(SquareFollowFragment.this.<JsonElement>bindToLifecycle())
                                .subscribe(new Consumer<JsonElement>() {
                                    @Override
                                    public void accept(JsonElement success) throws Exception {
                                        AnalyticsUtil.trackEvent("gc426");
                                    }
                                }, throwable -> undoLike(postInfo.id));
                    }
                } else {
                    WelcomeActivity.openWelcome(v.getContext(), false);
                }
            }
        });

        // The count and its selected state come from the bound post; selected marks hasLike 1.
        TextView mTvLikeNum = ((TextView) helper.getView(R.id.tv_like));
        mTvLikeNum.setText(StringUtils.formatUnit(postInfo.likeNum));
        mTvLikeNum.setSelected(postInfo.hasLike == 1);

    }

    /**
     * Tracks the share tap, then hands the post to the share helper, whose callback tracks a
     * second event with the post's category name.
     */
    private void onShare(final SquarePostInfo postInfo) {
        AnalyticsUtil.trackEvent("gc422");
        SquarePostJumpHelper.share(getContext(), postInfo,
                () -> AnalyticsUtil.trackEvent("gc423", "分类", postInfo.typeName()));
    }

    /**
     * On success, sets hasFollow on the given regionInfo and updates the button on the main
     * thread. Errors are only logged, so hasFollow and the button keep their old state.
     */
    private void onFollow(final SquarePostRegionInfo regionInfo, final TextView view) {
        RepositoryProvider.providerPost().followPostRegion(regionInfo.type, regionInfo.id)
                .compose(SquareFollowFragment.this.<JsonElement>bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<JsonElement>() {
                    @Override
                    public void accept(JsonElement success) {
                        // regionInfo is the object held by the list item, so the new state still
                        // holds when the row is bound again.
                        regionInfo.hasFollow = 1;
                        onSetFollow(view, true);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        LogUtils.e(throwable);
                    }
                });
    }

    /**
     * Mirror of onFollow: on success hasFollow becomes 0 and the button goes back to its
     * unfollowed look; errors are only logged.
     */
    private void onUnFollow(final SquarePostRegionInfo regionInfo, final TextView view) {
        RepositoryProvider.providerPost().unfollowPostRegion(regionInfo.type, regionInfo.id)
                .compose(SquareFollowFragment.this.<JsonElement>bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<JsonElement>() {
                    @Override
                    public void accept(JsonElement success) {
                        regionInfo.hasFollow = 0;
                        onSetFollow(view, false);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        LogUtils.e(throwable);
                    }
                });
    }

    /**
     * Followed shows one label and disables the view; not followed shows the other label and
     * enables it. The same 13 by 5 dp padding is set in both cases.
     */
    private void onSetFollow(TextView view, boolean isFollow) {
        if (isFollow) {
            view.setText("取消关注");
            view.setEnabled(false);
        } else {
            view.setText("关注");
            view.setEnabled(true);
        }
        view.setPadding(DisplayUtils.dp2px(13), DisplayUtils.dp2px(5), DisplayUtils.dp2px(13), DisplayUtils.dp2px(5));
    }

    /************************************** square unfollow list **************************************************/

    /**
     * Takes back the like that a failed request had shown, in either list layout.
     */
    private void undoLike(String postId) {
        // An entry is reverted only while it is still liked, so a second failed request for the
        // same id does not lower the count again. Example: likeNum 10 with hasLike 1 becomes 9
        // with 0, rewrapped if the entry was wrapped.
        for (Object item : getListData()) {
            SquarePostInfo info = item instanceof SquareUnFollowItemInfo ? ((SquareUnFollowItemInfo) item).info
                    : item instanceof SquarePostInfo ? (SquarePostInfo) item : null;
            if (info != null && info.hasLike == 1 && TextUtils.equals(info.id, postId)) {
                SquarePostInfo undone = SquarePostInfo.cloneTo(info);
                undone.likeNum = undone.likeNum - 1;
                undone.hasLike = 0;
                Object newItem = undone;
                if (item instanceof SquareUnFollowItemInfo) {
                    SquareUnFollowItemInfo wrapped = new SquareUnFollowItemInfo();
                    wrapped.info = undone;
                    newItem = wrapped;
                }
                getListData().set(getListData().indexOf(item), newItem);
            }
        }
        // The list is handed to the adapter even when nothing matched.
        adapterSetDataHelper(getListData());
    }

    /**
     * Called from every unfollow row with data.info; postInfo and its userInfo must be non-null,
     * because both are read without checks.
     */
    private void onSetSquareUnFollowItem(@NonNull ViewHolderHelper helper, @NonNull final SquarePostInfo postInfo) {
        // Binds one row of the unfollow layout for a post wrapped in SquareUnFollowItemInfo.
        // Unlike the follow layout, it shows the region's title, description and image, plus a
        // follow button. A missing regionInfo leaves the region title, description and image
        // empty.
        helper.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsUtil.trackEvent("gc427");
                SquarePostJumpHelper.jump(v.getContext(), postInfo.type, postInfo.id, postInfo.getJumpUrl());
            }
        });
        TextView mTvCommentNum = ((TextView) helper.getView(R.id.tv_comment));
        mTvCommentNum.setText(StringUtils.formatUnit(postInfo.commentNum));

        ((TextView) helper.getView(R.id.tv_name)).setText(postInfo.regionInfo != null ? postInfo.regionInfo.title : null);
        ((TextView) helper.getView(R.id.tv_name_desc)).setText(postInfo.regionInfo != null ? postInfo.regionInfo.desc : null);

        TextView tvContent = ((TextView) helper.getView(R.id.tv_desc));
        tvContent.setVisibility(
                !TextUtils.isEmpty(postInfo.content) && postInfo.type != 3 ? View.VISIBLE :
                        View.GONE
        );
        tvContent.setText(postInfo.content);

        List<Integer> headerIcon = new ArrayList<>();
        if (postInfo.isTop == 1)
            headerIcon.add(R.drawable.icon_ding);
        if (postInfo.isSelected == 1)
            headerIcon.add(R.drawable.icon_post_jing);
        if (postInfo.isPopular == 1 && postInfo.isSelected==0)
            headerIcon.add(R.drawable.icon_post_hot);
        if (postInfo.isOfficial == 1)
            headerIcon.add(R.drawable.icon_post_official);
        PostTitleTextView tvTitle = helper.getView(R.id.tv_title);
        tvTitle.setText(postInfo.title);
        tvTitle.setVisibility(!TextUtils.isEmpty(postInfo.title) && postInfo.type != 3 ? View.VISIBLE : View.GONE);
        tvTitle.setHeaderDrawableRes(headerIcon);

        // Here the nickname line goes into tv_tag, the view that shows the source in the follow
        // layout.
        htmlStringBuilder.clear();
        htmlStringBuilder.appendStr(postInfo.userInfo.nickname)
                .appendColorStr("#bdbdbd", "发布");
        ((TextView) helper.getView(R.id.tv_tag)).setText(htmlStringBuilder.build());

        // The follow button is wired only when regionInfo exists; its label and enabled state come
        // from hasFollow at bind time.
        final TextView view = ((TextView) helper.getView(R.id.tv_follow));
        if (postInfo.regionInfo != null) {
            onSetFollow(view, postInfo.regionInfo.hasFollow == 1);
            helper.getView(R.id.btn_follow).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Fast repeated taps are dropped before the login check.
                    if (TPUtil.isFastClick())
                        return;
                    if (SettingsManagement.isLogin()) {
                        // The action is chosen from hasFollow at click time, which onFollow and
                        // onUnFollow keep current: 1 unfollows, and any other value tracks an
                        // event and follows.
                        if (postInfo.regionInfo.hasFollow == 1) {
                            onUnFollow(postInfo.regionInfo, view);
                        } else {
                            AnalyticsUtil.trackEvent("gc421");
                            onFollow(postInfo.regionInfo, view);
                        }
                    } else {
                        WelcomeActivity.openWelcome(getContextProxy(), true);
                    }
                }
            });
        }

        final SimpleDraweeView userAvatar = helper.getView(R.id.user_avatar);
        // The avatar here is the region image, requested at 30x30 through QiniuUtil, and it is
        // cleared when regionInfo is missing. Its click routes by source in the same way as the tag
        // in onSetSquareFollowItem. A tap does nothing when source is null.
        userAvatar.setImageURI(postInfo.regionInfo != null ? QiniuUtil.fixQiniuServerUrl(postInfo.regionInfo.img, 30, 30) : null);
        userAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (postInfo.source == null)
                    return;
                if (postInfo.source.targetType == 0) {
                    switch (postInfo.source.type) {
                        case 0:
                            break;
                        case 15:
                            break;
                        case 16:
                            RewardActivity.open(getContext());
                            break;
                        case 17://梦想岛主城
                            if (getContext() != null) {
                                WebHelper.openDreamIsland(new ContextProxy(getContext()), postInfo.source.url);
                            }
                            break;
                        case 18://梦想岛FM
                            if (getContext() != null) {
                                WebHelper.openDreamIsland(new ContextProxy(getContext()), postInfo.source.url);
                            }
                            break;
                        case 20: //新悬赏令
                            NewOfferRewardOfficialListActivity.open(getContext());
                            break;
                        case 23:
                            SchoolHomeActivity.openDiscuss(getContext());
                            break;
                        default:
                            ToastUtils.show(R.string.message_update);
                            break;
                    }
                } else if (postInfo.source.targetType == 1) {
                    RegionDetailNormalActivity.open(new ContextProxy(SquareFollowFragment.this), postInfo.source.id);
                } else if (postInfo.source.targetType == 2) {
                    RegionDetailOfficialActivity.open(getContext(), postInfo.source.id);
                } else {
                    ToastUtils.show(R.string.message_update);
                }
            }
        });
        SquarePostInfoItem itemInfo = helper.getView(R.id.info);
        itemInfo.setCallback(() -> SquarePostJumpHelper.jump(getContext(), postInfo.type, postInfo.id, postInfo.getJumpUrl()));
        itemInfo.setData(postInfo);
        helper.getView(R.id.btn_comment).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsUtil.trackEvent("gc424");
                SquarePostJumpHelper.jump(v.getContext(), postInfo.type, postInfo.id, postInfo.getJumpUrl());
            }
        });
        helper.getView(R.id.btn_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onShare(postInfo);
            }
        });
        // Same update-first like as in the follow layout, but it matches wrapped entries only.
        helper.getView(R.id.btn_like).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ((SettingsManagement.isLogin())) {
                    if (postInfo.hasLike == 0) {
                        // Example: a wrapped post with likeNum 4 and hasLike 0 is replaced by a
                        // new wrapper around a clone with 5 and 1.
                        for (Object item : getListData()) {
                            if (item instanceof SquareUnFollowItemInfo) {
                                if (TextUtils.equals(((SquareUnFollowItemInfo) item).info.id, postInfo.id)) {
                                    SquarePostInfo newInfo = SquarePostInfo.cloneTo(((SquareUnFollowItemInfo) item).info);
                                    newInfo.likeNum = newInfo.likeNum + 1;
                                    newInfo.hasLike = 1;
                                    // keep the entry wrapped so it stays in the unfollow list layout
                                    SquareUnFollowItemInfo newItem = new SquareUnFollowItemInfo();
                                    newItem.info = newInfo;
                                    getListData().set(getListData().indexOf(item), newItem);
                                }
                            }
                        }
                        // Applied before the request; a failed request runs undoLike, which
                        // rewraps the reverted post.
                        adapterSetDataHelper(getListData());
                        RepositoryProvider.providerPost().likePost(postInfo.id)
                                .compose(SquareFollowFragment.this.<JsonElement>bindToLifecycle())
                                .subscribe(new Consumer<JsonElement>() {
                                    @Override
                                    public void accept(JsonElement success) throws Exception {
                                        AnalyticsUtil.trackEvent("gc426");
                                    }
                                }, throwable -> undoLike(postInfo.id));
                    }
                } else {
                    WelcomeActivity.openWelcome(v.getContext(), false);
                }
            }
        });

        // Count and selected state are read from the bound post, as in the follow layout.
        TextView mTvLikeNum = ((TextView) helper.getView(R.id.tv_like));
        mTvLikeNum.setText(StringUtils.formatUnit(postInfo.likeNum));
        mTvLikeNum.setSelected(postInfo.hasLike == 1);

    }
}
