/*
 * Shows the posts of one region in a paged list with a region header on top. On the first load,
 * createRequest zips the region-info request with a post-page request, giving one list: the info
 * object, then the posts. Later pages fetch posts only. Rows are picked by post type in
 * SquarePostItemGroup, and most of them bind through setPostItem. The permission flags from the
 * latest post response are kept in mPermiss. showOperationDialog reads them to build the per-post
 * action sheet, whose pin, feature, delete and report actions call the server and then reload or
 * edit the list. Scrolling feeds a 0–1 offset to the title bar when the host is
 * RegionDetailNormalActivity.
 */
package com.evneren.gugu.module.post.fragment;

import android.graphics.Color;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.evneren.gugu.R;
import com.evneren.gugu.common.api.core.Request;
import com.evneren.gugu.common.base.RefreshListFragment2;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.utils.rx.RxUtil;
import com.evneren.gugu.common.widget.actionsheet.ActionSheet;
import com.evneren.gugu.common.widget.text.PostTitleTextView;
import com.evneren.gugu.data.center.AnalyticsUtil;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.model.square.SquarePostInfo;
import com.evneren.gugu.data.model.subscribed.ImgObj;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.module.post.RegionDetailNormalActivity;
import com.evneren.gugu.module.post.RegionDetailOfficialActivity;
import com.evneren.gugu.module.post.domain.RegionInfoVal;
import com.evneren.gugu.module.post.widget.RegionDetailBannerItem;
import com.evneren.gugu.module.post.widget.RegionDetailHeaderItem;
import com.evneren.gugu.module.square.SquarePostJumpHelper;
import com.evneren.gugu.module.square.view.SquarePostInfoItem;
import com.evneren.gugu.modules.another.AnotherNewActivity;
import com.evneren.gugu.modules.common_dialog.CommonDialog;
import com.evneren.gugu.modules.im.contact.report.ReportActivity;
import com.evneren.gugu.modules.im.contact.report.enums.ReportContentType;
import com.evneren.gugu.modules.user.view.UserAvatar;
import com.evneren.gugu.modules.welcome.WelcomeActivity;
import com.evneren.lib.app.ContextProxy;
import com.evneren.lib.core.app.DisplayUtils;
import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.core.common.StringUtils;
import com.evneren.lib.core.common.ToastUtils;
import com.evneren.lib.core.exception.ExceptionUtils;
import com.evneren.lib.recyclerview.AdapterItem;
import com.evneren.lib.recyclerview.AdapterItemGroup;
import com.evneren.lib.recyclerview.ViewHolderHelper;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * Overrides hooks of RefreshListFragment2: the recycler setup, the item registrations,
 * createRequest for each page, and the two diff checks that decide whether rows are kept or
 * rebound.
 */
public class RegionDetailPostFragment extends RefreshListFragment2 {

    /**
     * Read from the arguments in onCreate and sent as region_id in both requests; it stays null if
     * the fragment was created without arguments.
     */
    protected String mRegionId;
    /**
     * Sent as the "type" URL parameter of both the region-info request and the post-list request.
     */
    protected int mType = 1;

    /**
     * Replaced by every post-list response in createRequest, and read by showOperationDialog and
     * onTop; it holds null until the first response has been mapped.
     */
    protected RegionInfoPostList.Permiss mPermiss;

    /**
     * Shape of the post-list response, parsed by getSuccess in onRequestPost: one page of posts
     * plus the current user's permission flags for this region.
     */
    protected class RegionInfoPostList {
        public List<SquarePostInfo> list;
        public Permiss permiss;

        /**
         * Each flag counts as granted only when it equals 1, which is the only comparison made in
         * showOperationDialog and onTop.
         */
        public class Permiss {
            /**
             * Allows pinning and unpinning; when it is not 1, the report action is offered in its
             * place.
             */
            public int top;
            public int delete;
            /**
             * When 1, onTop asks whether to replace the existing pinned post instead of asking
             * whether to pin.
             */
            public int is_top_full;
            public int select;
        }
    }

    /**
     * The region id travels under the "extra_id" key, which onCreate reads back, so both places
     * must use the same key.
     */
    public static RegionDetailPostFragment newInstance(String regionId) {
        RegionDetailPostFragment f = new RegionDetailPostFragment();
        Bundle args = new Bundle();
        args.putString("extra_id", regionId);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With arguments but no "extra_id" key, the id becomes the empty string and is still sent
        // as region_id.
        if (getArguments() != null) {
            mRegionId = getArguments().getString("extra_id", "");
        }
    }

    @Override
    public void setupRecyclerView(RecyclerView recyclerView) {
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The title bar is recomputed on every scroll event, so its alpha follows the header's
        // position continuously.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                updateHeaderBars(recyclerView);
            }
        });
    }

    private void updateHeaderBars(RecyclerView recyclerView) {
        // findViewByPosition(0) gives null once the header row at position 0 is no longer laid
        // out, that is, once it has scrolled fully away; the bar is then set fully opaque.
        View view = recyclerView.getLayoutManager().findViewByPosition(0);
        if (view == null) {
            updateHeaderView(1);
        } else {
            int height = DisplayUtils.dp2px(240);
            // The scroll distance of the header over 240 dp, capped at 1. For example, if
            // dp2px(240) yields 720 px, a header top of -360 px gives 0.5, and -900 px gives 1.
            float alpha = Math.min(1, Math.abs(view.getTop()) / ((height) * 1.0f));
            updateHeaderView(alpha);
        }
    }

    private void updateHeaderView(float offset) {
        // Only a RegionDetailNormalActivity host gets title-bar updates; with any other host, or
        // when detached, scrolling changes nothing.
        if (getActivity() != null && getActivity() instanceof RegionDetailNormalActivity) {
            ((RegionDetailNormalActivity) getActivity()).updateTitleBar(offset);
        }
    }

    /**
     * Reloads from the first page; it is public so the host activity can trigger it.
     */
    public void onRefresh(){
        loadFirstPageData(false);
    }

    @Override
    public List<AdapterItem> setupDataRegister() {
        // Registers the region header and banner items for the non-post rows produced by
        // createRequest.
        return toList(new RegionDetailHeaderItem(), new RegionDetailBannerItem());
    }

    @Override
    public List<AdapterItemGroup> setupDataRegisterGroup() {
        // All SquarePostInfo rows go through one group that picks a renderer by post type.
        return toGroupList(new SquarePostItemGroup());
    }

    @Override
    protected Observable<List<Object>> createRequest(@Nullable Object overrideData, int page) {
        // A null overrideData asks for a full first screen: region info plus posts. Any other
        // value fetches posts only, and the region info object is left out of the result.
        if (overrideData == null) {
            // zip emits only after both requests succeed, and fails if either fails, so the header
            // and the first posts arrive together.
            return Observable.zip(onRequestInfo(mType, mRegionId), onRequestPost(mType, page, mRegionId), (info, list) -> {
                // Kept before the result is built, so the operation sheet reflects the permissions
                // of the page just loaded.
                mPermiss = list.permiss;
                List<Object> result = new ArrayList<>();
                result.add(info);
                // A null post list adds nothing after the header. An empty list adds EmptyData(2)
                // after the header, so the list is never just the header in that case.
                if (list.list != null) {
                    if (list.list.size() > 0) {
                        result.addAll(list.list);
                    } else {
                        result.add(new EmptyData(2));
                    }
                }
                return result;
            });
        } else {
            // On this path an empty or null page adds no placeholder; the result is simply empty.
            return onRequestPost(mType, page, mRegionId)
                    .map(list -> {
                        mPermiss = list.permiss;
                        List<Object> result = new ArrayList<>();
                        if (list.list != null && list.list.size() > 0) {
                            result.addAll(list.list);
                            // 检查视频关闭状态
                            for (SquarePostInfo tmp : list.list) {
                                // The first post on the new page that has videoInfo decides isShow
                                // for every already-loaded post with videoInfo. This writes into
                                // the shown objects directly, then stops at the first such post.
                                if (tmp.videoInfo != null) {
                                    for (Object data : getListData()) {
                                        if (data instanceof SquarePostInfo) {
                                            SquarePostInfo squarePostInfo = (SquarePostInfo) data;
                                            if (squarePostInfo.videoInfo != null) {
                                                squarePostInfo.videoInfo.isShow = tmp.videoInfo.isShow;
                                            }
                                        }
                                    }
                                    // Only the first video post of the page is used as the source,
                                    // even if several have videoInfo.
                                    break;
                                }
                            }
                        }
                        return result;
                    });
        }
    }

    /**
     * Picks a renderer from SquarePostInfo.type, so every post row is bound by the item that
     * onCreateSubItem returns for its type.
     */
    private class SquarePostItemGroup extends AdapterItemGroup<SquarePostInfo> {

        @Override
        protected int getSubType(@NonNull SquarePostInfo item) {
            return item.type;
        }

        @NonNull
        @Override
        protected AdapterItem<SquarePostInfo> onCreateSubItem(int type) {
            // Types 1 and 6 share the official layout, and types 7 and 8 share the video item.
            // Type 3 hides title and description before the shared binding.
            if (type == 1) {return new SquarePostOfficialItem();}
            if (type == 2) {return new SquarePostNormalItem();}
            if (type == 3) {return new SquarePostIslandLetter();}
            if (type == 4) {return new SquarePostIslandFm();}
            if (type == 5) {return new SquarePostWorkItem();}
            if (type == 6) {return new SquarePostOfficialItem();}
            if (type == 7) {return new SquarePostVideo();}
            if (type == 8) {return new SquarePostVideo();}
            if (type == 9) {return new SquarePostWeb();}
            // Any type outside 1–9, including 0 or a negative value, falls back to
            // SquarePostUpdate.
            return new SquarePostUpdate();
        }
    }

    // =====================================    通用item配置      =================================================================

    private class SquarePostNormalItem extends AdapterItem<SquarePostInfo>{

        /**
         * This item, SquarePostUpdate, SquarePostWorkItem, SquarePostIslandFm, SquarePostVideo and
         * SquarePostWeb all use the same layout and setPostItem; they differ only in which type
         * selects them.
         */
        @Override
        protected int getLayoutResId(@NonNull SquarePostInfo item) {
            return R.layout.item_square_post_component;
        }

        @Override
        public void convert(@NonNull ViewHolderHelper helper, @NonNull SquarePostInfo data, int position) {
            setPostItem(helper, data);
        }
    }

    private class SquarePostUpdate extends AdapterItem<SquarePostInfo>{

        @Override
        protected int getLayoutResId(@NonNull SquarePostInfo item) {
            return R.layout.item_square_post_component;
        }

        @Override
        public void convert(@NonNull ViewHolderHelper helper, @NonNull SquarePostInfo data, int position) {
            setPostItem(helper, data);
        }
    }

    private class SquarePostWorkItem extends AdapterItem<SquarePostInfo> {

        @Override
        protected int getLayoutResId(@NonNull SquarePostInfo item) {
            return R.layout.item_square_post_component;
        }

        @Override
        public void convert(@NonNull ViewHolderHelper helper, @NonNull SquarePostInfo data, int position) {
            setPostItem(helper, data);
        }
    }

    private class SquarePostIslandFm extends AdapterItem<SquarePostInfo> {

        @Override
        protected int getLayoutResId(@NonNull SquarePostInfo item) {
            return R.layout.item_square_post_component;
        }

        @Override
        public void convert(@NonNull ViewHolderHelper helper, @NonNull SquarePostInfo data, int position) {
            setPostItem(helper, data);
        }
    }

    private class SquarePostIslandLetter extends AdapterItem<SquarePostInfo> {

        @Override
        protected int getLayoutResId(@NonNull SquarePostInfo item) {
            return R.layout.item_square_post_component;
        }

        @Override
        public void convert(@NonNull ViewHolderHelper helper, @NonNull SquarePostInfo data, int position) {
            // setPostItem also hides these two views for type 3, which is the only type that maps
            // to this item.
            helper.getView(R.id.tv_title).setVisibility(View.GONE);
            helper.getView(R.id.tv_desc).setVisibility(View.GONE);
            setPostItem(helper, data);
        }
    }

    private class SquarePostVideo extends AdapterItem<SquarePostInfo> {

        @Override
        protected int getLayoutResId(@NonNull SquarePostInfo item) {
            return R.layout.item_square_post_component;
        }

        @Override
        public void convert(@NonNull ViewHolderHelper helper, @NonNull SquarePostInfo data, int position) {
            setPostItem(helper, data);
        }
    }

    private class SquarePostWeb extends AdapterItem<SquarePostInfo> {

        @Override
        protected int getLayoutResId(@NonNull SquarePostInfo item) {
            return R.layout.item_square_post_component;
        }

        @Override
        public void convert(@NonNull ViewHolderHelper helper, @NonNull SquarePostInfo data, int position) {
            setPostItem(helper, data);
        }
    }

    /**
     * Uses its own reward layout and binds fields directly instead of calling setPostItem, so no
     * click, like, share or operation listeners are attached to these rows here.
     */
    private class SquarePostOfficialItem extends AdapterItem<SquarePostInfo>{

        @Override
        protected int getLayoutResId(@NonNull SquarePostInfo item) {
            return R.layout.item_square_official_reward;
        }

        @Override
        public void convert(@NonNull ViewHolderHelper helper, @NonNull SquarePostInfo data, int position) {
            UserAvatar view = helper.getView(R.id.user_avatar);
            view.setUserAvatar(data.userInfo.isVip == 1, QiniuUtil.fixQiniuServerUrl(data.userInfo.avatar, 30, 30));
            view.setIdentity(data.userInfo.identityLevel);
            ((TextView)helper.getView(R.id.tv_name)).setText(data.userInfo.nickname);
            ((TextView) helper.getView(R.id.tv_comment)).setText(StringUtils.formatUnit(data.commentNum));
            ((TextView) helper.getView(R.id.tv_title)).setText(data.title);
            ((TextView) helper.getView(R.id.tv_desc)).setText(data.content);

            TextView tvLeftTime = helper.getView(R.id.left_time);
            // Visibility is set in both branches because rows are recycled; a row reused from a
            // post with a reward time would otherwise keep showing it.
            if (TextUtils.isEmpty(data.rewardTimeString)) {
                tvLeftTime.setVisibility(View.GONE);
            } else {
                tvLeftTime.setVisibility(View.VISIBLE);
                tvLeftTime.setText(data.rewardTimeString);
            }

            TextView tvReward = (TextView) helper.getView(R.id.tv_reward);
            // All reward and image binding below runs only when the inflated layout contains
            // tv_reward.
            if(tvReward != null) {
                String color;
                int resId;
                // Picks the icon and text color by reward type: 1 gives the diamond in blue, 2 the
                // coin in orange, 4 the jz icon in orange. Any other value falls back to the same
                // look as 1.
                switch (data.rewardType) {
                    case 1:
                        resId = R.drawable.icon_diamond_24;
                        color = "#4ea5ff";
                        break;
                    case 2:
                        resId = R.drawable.icon_coin_24;
                        color = "#ff9600";
                        break;
                    case 4:
                        resId = R.drawable.icon_jz_24;
                        color = "#ff9600";
                        break;
                    default:
                        resId = R.drawable.icon_diamond_24;
                        color = "#4ea5ff";
                        break;
                }

                tvReward.setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);
                tvReward.setTextColor(Color.parseColor(color));
                tvReward.setText(String.valueOf(data.rewardVal));

                SimpleDraweeView imageView = helper.getView(R.id.work_image);
                // Image work needs both the view and an attached context; while detached, the
                // image is left as it was.
                if (imageView != null && getContext() != null) {
                    ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();

                    // A valid shared object takes precedence over the post's own images; the first
                    // image of imageList is used only when there is no valid shareObj.
                    if (data.shareObj != null && data.shareObj.isValid()) {
                        // Shared objects of type 21 or 22 get a fixed 127×183 dp portrait box. The
                        // layout params are reassigned only when the current size differs, which
                        // avoids an extra layout pass on rows that already have it.
                        if (data.shareObj.getObjType() == 21 || data.shareObj.getObjType() == 22) {
                            if (layoutParams.width != DisplayUtils.dp2px(127) || layoutParams.height != DisplayUtils.dp2px(183)) {
                                layoutParams.width = DisplayUtils.dp2px(127);
                                layoutParams.height = DisplayUtils.dp2px(183);
                                imageView.setLayoutParams(layoutParams);
                            }
                            imageView.setImageURI(QiniuUtil.fixQiniuServerUrl(data.shareObj.getObjImg(), 127, 183));
                        } else {
                            // Other shared types request a 200×126 image but leave the view's
                            // current layout size untouched.
                            imageView.setImageURI(QiniuUtil.fixQiniuServerUrl(data.shareObj.getObjImg(), 200, 126));
                        }
                    } else if (data.imageList != null && data.imageList.size() > 0) {
                        ImgObj imgObj = data.imageList.get(0);
                        // With an unknown width or height, the image is loaded at 200×126 without
                        // resizing the view. This also keeps onSetSize from dividing by a zero
                        // dimension.
                        if (imgObj.getWidth() == 0 || imgObj.getHeight() == 0) {
                            imageView.setImageURI(TPUtil.parseImg(imgObj.getUrl(), 200, 126));
                        } else {
                            // The view is first sized from the stored image dimensions against a
                            // 200 dp base. The listener then resizes it again from the decoded
                            // image against a 233 dp base once the final image is set.
                            onSetSize(imageView,DisplayUtils.dp2px(200), imgObj.getWidth(), imgObj.getHeight());
                            setControllerListener(imageView, QiniuUtil.fixQiniuServerUrlAndCrop(imgObj.getUrl(), DisplayUtils.px2dp(imgObj.getWidth()), DisplayUtils.px2dp(imgObj.getHeight())), DisplayUtils.dp2px(233));
                        }
                    }else {
                        // Clears any image left from a recycled row when the post has neither a
                        // shared object nor images.
                        imageView.setImageURI(Uri.EMPTY);
                    }
                }
            }
        }
    }

    // =====================================    通用item配置结束      =================================================================

    private void setPostItem(@NonNull ViewHolderHelper helper,@NonNull final SquarePostInfo data){
        // The whole row and the comment button both open the post through SquarePostJumpHelper,
        // using its type, id and jump URL.
        helper.itemView.setOnClickListener(v -> SquarePostJumpHelper.jump(v.getContext(), data.type, data.id, data.getJumpUrl()));
        ((TextView)helper.getView(R.id.tv_name)).setText(data.userInfo != null ? data.userInfo.nickname : "");
        ((TextView) helper.getView(R.id.tv_comment)).setText(StringUtils.formatUnit(data.commentNum));

        UserAvatar userAvatar = helper.getView(R.id.user_avatar);
        // The avatar image and the profile click are bound only when userInfo exists; the name
        // falls back to an empty string.
        if(data.userInfo != null) {
            userAvatar.setUserAvatar(data.userInfo.isVip == 1, QiniuUtil.fixQiniuServerUrl(data.userInfo.avatar, 30, 30));
            userAvatar.setIdentity(data.userInfo.identityLevel);
            userAvatar.setOnClickListener(v -> {
                // Drops rapid repeated taps so the profile screen is not opened more than once.
                if (TPUtil.isFastClick()) {
                    return;
                }
                AnotherNewActivity.open(getContextProxy().getContext(), data.userInfo.id);
            });
        }

        TextView tvLike = helper.getView(R.id.tv_like);
        tvLike.setText(StringUtils.formatUnit(data.likeNum));
        // The selected state marks the like button as already liked when hasLike is 1.
        tvLike.setSelected(data.hasLike == 1);

        // The badges are passed to the title in this order: pinned, featured, popular, official.
        List<Integer> headerText = new ArrayList<>();
        if (data.isTop == 1) {
            headerText.add(R.drawable.icon_ding);
        }
        if (data.isSelected == 1) {
            headerText.add(R.drawable.icon_post_jing);
        }
        // The popular badge is shown only when the post is not featured, so featured and popular
        // never appear together.
        if (data.isPopular == 1 && data.isSelected == 0) {
            headerText.add(R.drawable.icon_post_hot);
        }
        if (data.isOfficial == 1) {
            headerText.add(R.drawable.icon_post_official);
        }

        PostTitleTextView tvTitle = helper.getView(R.id.tv_title);
        tvTitle.setText(data.title);
        // Title and description are hidden when empty, and also always for type 3.
        tvTitle.setVisibility(!TextUtils.isEmpty(data.title) && data.type != 3 ? View.VISIBLE : View.GONE);
        tvTitle.setHeaderDrawableRes(headerText);

        TextView tvContent = helper.getView(R.id.tv_desc);
        tvContent.setText(data.content);
        tvContent.setVisibility(!TextUtils.isEmpty(data.content) && data.type != 3 ? View.VISIBLE : View.GONE);

        TextView tvTags = helper.getView(R.id.tv_tag);
        // The tag view is hidden for every post bound here.
        tvTags.setVisibility(View.GONE);

        SquarePostInfoItem info = helper.getView(R.id.info);
        // The info block's own callback opens the post the same way a row click does.
        info.setCallback(() -> SquarePostJumpHelper.jump(getContext(), data.type, data.id, data.getJumpUrl()));
        info.setData(data);

        ImageView imageView = helper.getView(R.id.close);
        imageView.setImageResource(R.drawable.project_plays_down);
        // The close icon is reused as the entry point to the per-post action sheet.
        imageView.setOnClickListener(v -> showOperationDialog(data));

        helper.getView(R.id.btn_comment).setOnClickListener(v -> SquarePostJumpHelper.jump(v.getContext(), data.type, data.id, data.getJumpUrl()));
        helper.getView(R.id.btn_share).setOnClickListener(v -> onShare(data));
        // Liking needs login; a signed-out tap opens the welcome screen with false instead.
        helper.getView(R.id.btn_like).setOnClickListener(v -> {
            if (SettingsManagement.isLogin()) {
                // Only an unliked post reacts. Tapping an already-liked post does nothing, as
                // there is no unlike path here.
                if (data.hasLike == 0) {
                    for (Object tmp : getListData()) {
                        if (tmp instanceof SquarePostInfo && TextUtils.equals(((SquarePostInfo) tmp).id, data.id)) {
                            // Each matching entry is replaced by a clone with likeNum + 1 and
                            // hasLike = 1, rather than changed in place. isDataItemContentsTheSame
                            // compares exactly these two fields against the earlier object.
                            SquarePostInfo clone = (SquarePostInfo) SquarePostInfo.cloneTo(tmp);
                            clone.likeNum++;
                            clone.hasLike = 1;
                            // set() replaces the element without changing the list's size, so
                            // iterating the same list here raises no concurrent-modification
                            // error.
                            getListData().set(getListData().indexOf(tmp), clone);
                        }
                    }
                    adapterSetDataHelper(getListData());
                    // The count is updated before the request finishes. A success only records the
                    // analytics event, and the clone stays as the shown state.
                    RepositoryProvider.providerPost().likePost(data.id)
                            .compose(bindToLifecycle())
                            .subscribe(element -> {
                                AnalyticsUtil.trackEvent("gc369");
                            }, throwable -> {
                                // On failure, the optimistic change is undone only on entries
                                // still marked liked: likeNum goes back down by one and hasLike to
                                // 0. Entries that changed meanwhile are left alone.
                                for (Object tmp : getListData()) {
                                    if (tmp instanceof SquarePostInfo && TextUtils.equals(((SquarePostInfo) tmp).id, data.id)
                                            && ((SquarePostInfo) tmp).hasLike == 1) {
                                        SquarePostInfo clone = (SquarePostInfo) SquarePostInfo.cloneTo(tmp);
                                        clone.likeNum--;
                                        clone.hasLike = 0;
                                        getListData().set(getListData().indexOf(tmp), clone);
                                    }
                                }
                                adapterSetDataHelper(getListData());
                            });
                }
            }else{
                WelcomeActivity.openWelcome(v.getContext(), false);
            }
        });
    }

    /**
     * Builds a comma-joined label string in a fixed order: share first, then pin/unpin or report,
     * then feature/unfeature, then delete. It reads mPermiss, so it relies on a post-list response
     * having been mapped first.
     */
    private void showOperationDialog(SquarePostInfo data) {
        String text = "分享";
        // The pin label flips on the post's current state: "取消置顶" when it is pinned, "置顶"
        // otherwise.
        if (mPermiss.top == 1) { // 置顶的权限
            if (data.isTop == 1) { // 当前状态已置顶
                text += ",取消置顶";
            } else {
                text += ",置顶";
            }
        } else {
            // Report is offered only to users without pin permission, so a user with pin
            // permission never sees report in this sheet.
            text += ",举报";
        }
        if (mPermiss.select == 1) { // 设置精华的权限
            if (data.isSelected == 1) { // 当前状态已精华
                text += ",取消精华";
            } else {
                text += ",精华";
            }
        }
        if(mPermiss.delete == 1){
            text += ",删除";
        }
        // For example, with top = 1, select = 0, delete = 1 and an unpinned post, the split gives
        // three actions: share, pin and delete. Index 0 is always share.
        final String[] actions = text.split(",");

        if (getContext() != null) {
            new ActionSheet.Builder(getContext())
                    .setAction(actions)
                    .setCancelText("取消")
                    .setActionListener(new ActionSheet.ActionListener() {
                        @Override
                        public void onCancel(ActionSheet actionSheet) {
                        }

                        @Override
                        public void onActionClick(ActionSheet actionSheet, int index) {
                            // The sheet is hidden before dispatching, so any confirmation dialog
                            // opens over the list and not over the sheet.
                            actionSheet.hide();
                            String action = actions[index];
                            if(TextUtils.isEmpty(action)){
                                return;
                            }
                            // Actions are matched by substring. The pin and unpin labels both
                            // contain "置顶" and go to onTop, which picks the direction from
                            // data.isTop; the same holds for the two feature labels and onSelect.
                            if(action.contains("置顶")){
                                onTop(data);
                            }else if(action.contains("精华")){
                                onSelect(data);
                            }else if(action.contains("删除")){
                                onDel(data);
                            }else if(action.contains("举报")){
                                onReport(data);
                            }else if(action.contains("分享")){
                                onShare(data);
                            }
                        }
                    })
                    .show();
        }
    }

    /**
     * Returns true when signed in. Otherwise it opens the welcome screen with true and returns
     * false, so each caller stops before its server call.
     */
    private boolean isLogin(){
        if(!SettingsManagement.isLogin()){
            WelcomeActivity.openWelcome(new ContextProxy(this), true);
            return false;
        }
        return true;
    }

    /**
     * Reporting also needs an attached context to build the ContextProxy.
     */
    private void onReport(SquarePostInfo data){
        if(isLogin() && getContext() != null){
            ReportActivity.openReportContent(new ContextProxy(getContext()), data.id, ReportContentType.POST);
        }
    }

    /**
     * The analytics event is sent before the login check, so it is recorded even when the user is
     * sent to sign in.
     */
    private void onDel(SquarePostInfo data){
        AnalyticsUtil.trackEvent("gc372");
        if(isLogin()){
            // The delete request is sent only after the user confirms; cancelling sends nothing.
            CommonDialog.setView(getContext(), "要删除这个帖子吗？", "删除", "取消", () -> {
                Request.build("?m=Api&c=Post&a=del_post")
                        .setMethod(1)
                        .addBodyParams("post_id", data.id)
                        .rx()
                        .compose(bindLoadingAndLife("", false))
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(apiResult -> {
                            // Finds the first loaded post whose id matches; a duplicate id further
                            // down the list is not removed.
                            SquarePostInfo next = null;
                            for(Object info : getListData()){
                                if(!(info instanceof SquarePostInfo)){
                                    continue;
                                }
                                SquarePostInfo tmp = (SquarePostInfo) info;
                                if(TextUtils.equals(tmp.id, data.id)){
                                    next = tmp;
                                    break;
                                }
                            }
                            // The list is updated locally, with no reload. If the post is no
                            // longer loaded, nothing changes, but the success toast is still
                            // shown.
                            if(next != null){
                                getListData().remove(next);
                                adapterSetDataHelper(getListData());
                            }
                            ToastUtils.show("已删除");
                        }, throwable -> {
                            throwable.printStackTrace();
                            ToastUtils.show(ExceptionUtils.getDescription(throwable));
                        });
                });
        }
    }

    /**
     * The current isSelected decides the direction. 0 sends is_selected = 1 after confirmation,
     * and anything else sends is_selected = 0.
     */
    private void onSelect(SquarePostInfo data){
        if(isLogin()){
            if(data.isSelected == 0){ // 未设精华
                AnalyticsUtil.trackEvent("gc371");
                CommonDialog.setView(getContext(), "要将这个帖子设为精华吗？", "确定", "取消", () -> {
                    Request.build("?m=Api&c=Post&a=select_post")
                            .setMethod(1)
                            .addBodyParams("post_id", data.id)
                            .addBodyParams("is_selected", "1")
                            .rx()
                            .compose(bindLoadingAndLife("", false))
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(apiResult -> {
                                // Reloads the first page so badges and order come back from the
                                // server, instead of editing the row in place.
                                loadFirstPageData(false);
                                ToastUtils.show("已设为精华");
                            }, throwable -> {
                                throwable.printStackTrace();
                                ToastUtils.show(ExceptionUtils.getDescription(throwable));
                            });
                });
            }else{
                AnalyticsUtil.trackEvent("gc374");
                // Body parameter order differs from the set branch, but both branches send the
                // same two keys.
                CommonDialog.setView(getContext(), "确定把该帖子移出精华吗？", "确定", "不了", () -> {
                    Request.build("?m=Api&c=Post&a=select_post")
                            .setMethod(1)
                            .addBodyParams("is_selected", "0")
                            .addBodyParams("post_id", data.id)
                            .rx()
                            .compose(bindLoadingAndLife("", false))
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(apiResult -> {
                                loadFirstPageData(false);
                                ToastUtils.show("已取消精华");
                            }, throwable -> {
                                throwable.printStackTrace();
                                ToastUtils.show(ExceptionUtils.getDescription(throwable));
                            });
                });
            }
        }
    }

    /**
     * The current isTop decides the direction, and both directions send is_top to the same
     * endpoint after confirmation.
     */
    private void onTop(SquarePostInfo data){
        if(isLogin()){
            if(data.isTop == 1){ // 已置顶帖子
                AnalyticsUtil.trackEvent("gc373");
                CommonDialog.setView(getContext(), "确定取消置顶该帖子吗？", "确定", "不了", () -> {
                    Request.build("?m=Api&c=Post&a=top_post")
                            .setMethod(1)
                            .addBodyParams("post_id", data.id)
                            .addBodyParams("is_top", "0")
                            .rx()
                            .compose(bindLoadingAndLife("", false))
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(apiResult -> {
                                // A RegionDetailOfficialActivity host refreshes the whole screen
                                // itself. Any other host only reloads this fragment's first page.
                                if(getActivity() instanceof RegionDetailOfficialActivity){
                                    ((RegionDetailOfficialActivity) getActivity()).onRefresh();
                                }else{
                                    loadFirstPageData(false);
                                }
                                ToastUtils.show("已取消置顶");
                            }, throwable -> {
                                throwable.printStackTrace();
                                ToastUtils.show(ExceptionUtils.getDescription(throwable));
                            });
                });
            }else{
                AnalyticsUtil.trackEvent("gc370");
                // When another post is already pinned (is_top_full is 1), only the dialog wording
                // changes to "replace". The request sent is the same is_top = 1 request.
                boolean topFull = mPermiss.is_top_full == 1;
                String title = "要将这个帖子置顶吗？";
                String okText = "置顶";
                if(topFull){
                    title = "已经有置顶帖子，要替换吗？";
                    okText = "替换";
                }
                CommonDialog.setView(getContext(), title, okText, "取消", () -> {
                    Request.build("?m=Api&c=Post&a=top_post")
                            .setMethod(1)
                            .addBodyParams("post_id", data.id)
                            .addBodyParams("is_top", "1")
                            .rx()
                            .compose(bindLoadingAndLife("", false))
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(apiResult -> {
                                if(getActivity() instanceof RegionDetailOfficialActivity){
                                    ((RegionDetailOfficialActivity) getActivity()).onRefresh();
                                }else{
                                    loadFirstPageData(false);
                                }
                                ToastUtils.show("置顶成功");
                            }, throwable -> {
                                throwable.printStackTrace();
                                ToastUtils.show(ExceptionUtils.getDescription(throwable));
                            });
                });
            }
        }
    }

    /**
     * One analytics event is sent when sharing starts, and a second from the callback passed to
     * SquarePostJumpHelper.share.
     */
    private void onShare(SquarePostInfo data){
        AnalyticsUtil.trackEvent("gc367");
        SquarePostJumpHelper.share(getContext(), data, () -> {
            AnalyticsUtil.trackEvent("gc368");
        });
    }

    /**
     * Posts are the same item when their ids match, and region headers when both have info and
     * equal region_id. Any other pair, including two items of another type, counts as different.
     */
    @Override
    protected boolean isDataItemTheSame(Object oldItem, Object newItem) {
        if (oldItem instanceof SquarePostInfo && newItem instanceof SquarePostInfo) {
            return TextUtils.equals(((SquarePostInfo) oldItem).id, ((SquarePostInfo) newItem).id);
        } else if (oldItem instanceof RegionInfoVal && newItem instanceof RegionInfoVal) {
            return ((RegionInfoVal) oldItem).info != null && ((RegionInfoVal) newItem).info != null
                    && TextUtils.equals(((RegionInfoVal) oldItem).info.region_id, ((RegionInfoVal) newItem).info.region_id);
        }
        return false;
    }

    /**
     * Posts count as unchanged only when id, source fields, title, content, counts, like state,
     * author nickname and all badge flags match. Headers count as unchanged when id, counts,
     * follow state and post_list match.
     */
    @Override
    protected boolean isDataItemContentsTheSame(Object oldItem, Object newItem) {
        if (oldItem instanceof SquarePostInfo && newItem instanceof SquarePostInfo) {
            SquarePostInfo info1 = ((SquarePostInfo) oldItem);
            String id1 = info1.id;
            SquarePostInfo info2 = ((SquarePostInfo) newItem);
            String id2 = info2.id;

            boolean bSource1 = info1.source != null;
            boolean bSource2 = info2.source != null;

            boolean bUser1 = info1.userInfo != null;
            boolean bUser2 = info2.userInfo != null;

            // These source checks need a non-null source on both sides. Two posts that both lack a
            // source therefore never count as unchanged and are rebound on every update.
            boolean sId = bSource1 && bSource2 && TextUtils.equals(info1.source.id, info2.source.id);
            boolean sIcon = bSource1 && bSource2 && TextUtils.equals(info1.source.icon, info2.source.icon);
            boolean sUrl = bSource1 && bSource2 && TextUtils.equals(info1.source.url, info2.source.url);

            boolean title = TextUtils.equals(info1.title, info2.title);
            boolean content = TextUtils.equals(info1.content, info2.content);
            boolean comment = info1.commentNum == info2.commentNum;
            boolean hasLike = info1.hasLike == info2.hasLike;
            boolean likeNum = info1.likeNum == info2.likeNum;

            // As with source, a missing userInfo on either side makes the nickname check false.
            boolean nickname = bUser1 && bUser2 && TextUtils.equals(info1.userInfo.nickname, info2.userInfo.nickname);
            boolean isTop = info1.isTop == info2.isTop;
            boolean isSelected = info1.isSelected == info2.isSelected;
            boolean isOfficial = info1.isOfficial == info2.isOfficial;
            boolean isPopular = info1.isPopular == info2.isPopular;
            return TextUtils.equals(id1, id2) && sId && sIcon && sUrl && title && content && comment && hasLike && likeNum
                    && nickname && isTop && isSelected && isOfficial && isPopular;
        } else if (oldItem instanceof RegionInfoVal && newItem instanceof RegionInfoVal) {

            // Every header field check depends on both infos being present. Without them, the
            // header is reported as changed.
            boolean flag1 = ((RegionInfoVal) oldItem).info != null && ((RegionInfoVal) newItem).info != null;
            boolean regionId =flag1 && TextUtils.equals(((RegionInfoVal) oldItem).info.region_id, ((RegionInfoVal) newItem).info.region_id);
            boolean contentNum = flag1 && TextUtils.equals(((RegionInfoVal) oldItem).info.content_num, ((RegionInfoVal) newItem).info.content_num);
            boolean hasFollow = flag1 && ((RegionInfoVal) oldItem).info.has_follow == ((RegionInfoVal) newItem).info.has_follow;
            boolean memberNum = flag1 && TextUtils.equals(((RegionInfoVal) oldItem).info.member_num, ((RegionInfoVal) newItem).info.member_num);
            // post_list must be non-null on both sides and pass equalList; order is ignored there.
            boolean postList = ((RegionInfoVal) oldItem).info != null && ((RegionInfoVal) newItem).info != null
                    && ((RegionInfoVal) oldItem).info.post_list != null && ((RegionInfoVal) newItem).info.post_list != null
                    && equalList(((RegionInfoVal) oldItem).info.post_list , ((RegionInfoVal) newItem).info.post_list);
            return flag1 && regionId && contentNum && hasFollow && memberNum && postList;
        }
        return false;
    }

    /**
     * Compares as multisets only loosely: the sizes must match, and each old element must occur
     * somewhere in the new list, checked with equals. For example, [a, a, b] against [a, b, b]
     * returns true; [a, b] against [b, a] also returns true.
     */
    public boolean equalList(List oldItems, List newItems){
        if(oldItems.size() != newItems.size()){
            return false;
        }
        for(Object next : oldItems){
            // contains scans the whole new list for each old element, so the check grows with the
            // product of both sizes.
            if(!newItems.contains(next)){
                return false;
            }
        }
        return true;
    }

    /**
     * The count parameter is sent as "type". The response is parsed into RegionInfoVal with
     * getSuccess.
     */
    private Observable<RegionInfoVal> onRequestInfo(int count, String id){
        return Request.build("?m=Api&c=Region&a=get_region_info")
                .setMethod(0)
                .addUrlParams("type", String.valueOf(count))
                .addUrlParams("region_id", id)
                .rx()
                .map(apiResult -> {
                    RegionInfoVal val = apiResult.getSuccess(RegionInfoVal.class);
                    // On a RegionDetailNormalActivity host, the title bar text is set from the
                    // region title while the response is mapped, before the combined list reaches
                    // the adapter.
                    if(getActivity() != null && getActivity() instanceof RegionDetailNormalActivity){
                        ((RegionDetailNormalActivity) getActivity()).setTitleBar(val.info.title);
                    }
                    return val;
                });
    }

    /**
     * Requests one page of 30 posts for the region. The request is bound to this fragment's
     * lifecycle and parsed into RegionInfoPostList.
     */
    private Observable<RegionInfoPostList> onRequestPost(int count, int page, String id){
        return Request.build("?m=Api&c=Post&a=get_new_post_list")
                .setMethod(0)
                .addUrlParams("type", String.valueOf(count))
                .addUrlParams("region_id", id)
                .addUrlParams("page", String.valueOf(page))
                .addUrlParams("pagesize", "30")
                .rx()
                .compose(RxUtil.bindToLifecycle(this))
                .map(apiResult -> apiResult.getSuccess(RegionInfoPostList.class));
    }

    // ==================================== 更新图片尺寸 ====================================

    public void setControllerListener(final SimpleDraweeView simpleDraweeView, Uri uri, final int imageWidth) {
        // Resizes the view only after Fresco reports the final image, using the decoded
        // dimensions. Intermediate images are only logged, and failures only print their stack
        // trace.
        BaseControllerListener controllerListener = new BaseControllerListener<ImageInfo>() {

            @Override
            public void onFinalImageSet(String id, @Nullable ImageInfo imageInfo, @Nullable Animatable anim) {
                // Fresco may report a null ImageInfo. In that case the size set earlier by the
                // caller stays.
                if (imageInfo == null) {
                    return;
                }
                int height = imageInfo.getHeight();
                int width = imageInfo.getWidth();
                // imageWidth is the base length handed to onSetSize, not the decoded width.
                onSetSize(simpleDraweeView,imageWidth, width, height);
            }

            @Override
            public void onIntermediateImageSet(String id, @Nullable ImageInfo imageInfo) {
                LogUtils.e("Intermediate image received");
            }

            @Override
            public void onFailure(String id, Throwable throwable) {
                throwable.printStackTrace();
            }
        };

        // Installing a new controller replaces any request the recycled view was showing, so the
        // listener fires for this uri.
        simpleDraweeView.setController(Fresco.newDraweeControllerBuilder()
                .setControllerListener(controllerListener)
                .setUri(uri)
                .build());
    }

    // Fits the view to the image's aspect ratio, capped at 1080x1920
    private void onSetSize(SimpleDraweeView view, int width, int imgWidth,int imgHeight){
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        // Landscape or square images keep width as their width and derive the height. For example,
        // with width = 600 and a 1200×900 image, 900 / 1200 is 0, so the height becomes 600 × 900
        // / 1200 = 450.
        if (imgWidth >= imgHeight) {
            layoutParams.width = width;
            if (imgHeight / imgWidth > 1) {
                layoutParams.height = (int) ((width * 1920) / 1080.0f);
            } else {
                // The float divisor keeps the ratio from being truncated before the multiply.
                layoutParams.height = (int) ((width * imgHeight) / (imgWidth * 1.0f));
            }
            view.setLayoutParams(layoutParams);
        } else {
            layoutParams.height = width;
            // Portrait images take width as their height. The integer ratio decides the branch:
            // with width = 600, a 400×1000 image gives 1000 / 400 = 2 > 1, so the width becomes
            // 600 × 1080 / 1920 = 337.
            if (imgHeight / imgWidth > 1) {
                layoutParams.width = (int) ((width * 1080) / 1920.0f);
            } else {
                // A 600×900 image gives 900 / 600 = 1, which is not greater than 1, so the width
                // keeps the image's ratio: 600 × 600 / 900 = 400.
                layoutParams.width = (int) ((width * imgWidth) / (imgHeight * 1.0f));
            }
            view.setLayoutParams(layoutParams);
        }
    }
}
