/*
 * Maps each CircleOfConcern feed entry to one of several item layouts, and connects the bound item
 * view's click callbacks to navigation, toasts and CircloOfConcernClickProcessor calls.
 * getLayoutRes picks the layout from the entry's type. bindData hands the entry to an
 * AbsCircleOfConcernItemView and installs a new action listener on every bind. Most actions first
 * treat status 0 as deleted or hidden and only show a toast for such entries. The register passes
 * itself to the processor as the like and follow listener, so it can patch matching entries in the
 * adapter's shared list and then refresh the adapter.
 */
package com.evneren.gugu.module.subscribe.view;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseFragment;
import com.evneren.gugu.common.utils.support.recycler.AbsRecyclerRegister;
import com.evneren.gugu.common.utils.support.recycler.BaseRecyclerAdapter;
import com.evneren.gugu.common.utils.support.recycler.BaseRecyclerHolder;
import com.evneren.gugu.data.center.AnalyticsUtil;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.data.model.subscribed.CircleOfConcern;
import com.evneren.gugu.data.model.subscribed.CircleOfConcernComment;
import com.evneren.gugu.data.model.user.User;
import com.evneren.gugu.data.model.works.ShareObj;
import com.evneren.gugu.data.repository.GZQRouter;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.module.comic.read.ReadComicUtil;
import com.evneren.gugu.module.comic.serials.ComicSerialsActivity;
import com.evneren.gugu.module.movie.MoviePresenter;
import com.evneren.gugu.module.subscribe.detail.CircleOfConcernDetailActivity;
import com.evneren.gugu.module.subscribe.event.CircleOfConcernEvent;
import com.evneren.gugu.modules.another.AnotherNewActivity;
import com.evneren.gugu.modules.another.self.AnotherSelfActivity;
import com.evneren.gugu.modules.conference.imagepicker.activity.ImagePreviewDelOrSaveActivity;
import com.evneren.gugu.modules.drama.serial.DramaSerialsActivity;
import com.evneren.gugu.modules.web_h5.H5PlaysActivity;
import com.evneren.lib.app.ContextProxy;
import com.evneren.lib.core.common.ToastUtils;
import com.trello.rxlifecycle2.android.FragmentEvent;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 条目注册
 */
public class ItemRegister extends AbsRecyclerRegister<CircleOfConcern>
        implements CircloOfConcernClickProcessor.OnLikeSuccessListener,
        CircloOfConcernClickProcessor.OnFollowChangedListener {

    /**
     * Fragment that supplies the Context and Activity for navigation and the lifecycle binding for
     * the attention request.
     */
    private final BaseFragment mHost;
    /**
     * Adapter whose data list the like, follow and close callbacks scan and change in place.
     */
    private final BaseRecyclerAdapter mAdapter;
    /**
     * Only the value 2 makes onLikeSuccess post the sticky sync event.
     */
    private final int mViewType;

    public ItemRegister(BaseFragment host, BaseRecyclerAdapter adapter, int viewType) {
        // Passes seven item layouts to the superclass; host, adapter and view type are kept for
        // the life of the register.
        super(R.layout.item_circle_of_concern_normal,
                R.layout.item_circle_of_concern_comment,
                R.layout.item_circle_of_concern_post,
                R.layout.item_circle_of_concern_post_link,
                R.layout.item_circle_of_concern_fm,
                R.layout.item_circle_of_concern_mood,
                R.layout.item_circle_of_concern_letter);
        mHost = host;
        mAdapter = adapter;
        mViewType = viewType;
    }

    @Override
    public Class<? extends CircleOfConcern> getDataClass() {
        return CircleOfConcern.class;
    }

    @Override
    public int getLayoutRes(CircleOfConcern data) {
        // Several type codes share one layout, for example 101 to 106 and 108 all use the comment
        // layout, and 3, 7 and 107 use the post layout.
        switch (data.getType()){
            case 3:
            case 7:
            case 107:
                return R.layout.item_circle_of_concern_post;
            case 101:
            case 102:
            case 103:
            case 104:
            case 105:
            case 106:
            case 108:
                return R.layout.item_circle_of_concern_comment;
            case 11:
                return R.layout.item_circle_of_concern_post_link;
            case 5:
                // The mood layout needs sp_type 1 plus either a non-empty image list or a share
                // object whose image string is non-empty. For example, sp_type 1 with an empty
                // list and a share image of "" falls through to the normal layout, and so does
                // sp_type 2 with images.
                if(data.getSp_type() == 1 &&
                        ((data.getImg_obj_list() != null && !data.getImg_obj_list().isEmpty()) ||
                        (data.getShare_obj() != null && !TextUtils.isEmpty(data.getShare_obj().getObjImg())))){
                    return R.layout.item_circle_of_concern_mood;
                }
                return R.layout.item_circle_of_concern_normal;
            case 6:
                return R.layout.item_circle_of_concern_fm;
            case 8:
                return R.layout.item_circle_of_concern_discuss_video;
            // Any type not listed above, such as 1 or 2, uses the normal layout.
            default:
                return R.layout.item_circle_of_concern_normal;
        }
    }

    @Override
    public void bindData(BaseRecyclerHolder<CircleOfConcern> holder, CircleOfConcern data) {
        super.bindData(holder, data);

        // When the fragment has no context, this bind sets no data and no listener on the item
        // view; only the superclass binding has run.
        if(mHost.getContext() == null){
            return;
        }

        // Item views that are not AbsCircleOfConcernItemView get only the superclass binding.
        if(holder.itemView instanceof AbsCircleOfConcernItemView){
            final AbsCircleOfConcernItemView view = (AbsCircleOfConcernItemView) holder.itemView;
            view.setUiData(data);
            // A new listener is built on each bind. Its callbacks act on the entry passed to them,
            // not on the data captured here.
            view.setOnItemActionListener(new AbsCircleOfConcernItemView.OnItemActionListener() {
                @Override
                public void onAvatarClick(@NonNull User user) {
                    // Empty user ids and the id "0" are ignored, so no tracking event fires and no
                    // screen opens.
                    if (TextUtils.isEmpty(user.userId) || TextUtils.equals("0", user.userId)) {
                        return;
                    }
                    AnalyticsUtil.trackEvent("jy200");
                    final String accountId = SettingsManagement.getUserId();
                    // The signed-in account's own avatar opens the self profile; any other id
                    // opens that user's profile.
                    if (TextUtils.equals(user.userId, accountId)) {
                        AnotherSelfActivity.open(mHost.getContext());
                    } else {
                        AnotherNewActivity.open(mHost.getContext(), user.userId);
                    }
                }

                @Override
                public void onCloseRecommendItemClick(@NonNull final CircleOfConcern item) {
                    // Status 0 counts as deleted or hidden, so only a toast is shown. An entry
                    // with no user info does nothing at all.
                    final boolean isDelete = item.getStatus() == 0;
                    if(isDelete){
                        ToastUtils.show("该内容已被删除或隐藏");
                    }else if (item.getUser_info() != null) {
                        new CloseSubscribeDialog(mHost.getContext(),
                                item.getUser_info().userId,
                                item.getLog_id(),
                                item.getType(), () -> {

                            // Runs from the dialog callback. It removes the entry and refreshes
                            // the whole list, because the positions after it shift.
                            mAdapter.removeData(item);
                            mAdapter.notifyDataSetChanged();

                        }).show();
                    }
                }

                @Override
                public void onBodyClick(@NonNull final CircleOfConcern data) {
                    final boolean isDelete = data.getStatus() == 0;
                    if(isDelete){
                        ToastUtils.show("该内容已被删除或隐藏");
                    }else{
                        // The router call and the attention request both need user info. The
                        // processor call runs either way.
                        if(data.getUser_info() != null) {
                            GZQRouter.getInstance().startGZQRouter(data.getUser_info().userId);
                        }
                        if (data.getUser_info() != null) {
                            // The request is bound to the fragment's DESTROY event, so it is
                            // disposed with the fragment. Its result is not used.
                            RepositoryProvider.providerSubscribed()
                                    .addAttentionValueByClick(data.getUser_info().userId)
                                    .compose(mHost.bindUntilEvent(FragmentEvent.DESTROY))
                                    .subscribe();
                        }
                        CircloOfConcernClickProcessor.onClickBodyInternal(mHost, data);
                    }
                }

                @Override
                public void onSourceClick(@NonNull CircleOfConcern data) {
                    final boolean isDelete = data.getStatus() == 0;
                    if(isDelete){
                        ToastUtils.show("该内容已被删除或隐藏");
                    }else {
                        CircloOfConcernClickProcessor.onClickSourceInternal(mHost, data);
                    }
                }

                @Override
                public void onLikeClick(@NonNull CircleOfConcern data) {
                    final boolean isDelete = data.getStatus() == 0;
                    if(isDelete){
                        ToastUtils.show("该内容已被删除或隐藏");
                    }else {
                        // The register is passed as listener, so a successful like can come back
                        // to onLikeSuccess.
                        CircloOfConcernClickProcessor.onClickLikeInternal(mHost, data, ItemRegister.this);
                    }
                }

                @Override
                public void onCommentClick(@NonNull CircleOfConcern data) {
                    final boolean isDelete = data.getStatus() == 0;
                    if(isDelete){
                        ToastUtils.show("该内容已被删除或隐藏");
                    }else {
                        if (data.getUser_info() != null) {
                            GZQRouter.getInstance().startGZQRouter(data.getUser_info().userId);
                        }
                        CircloOfConcernClickProcessor.onClickComment(mHost, data);
                    }
                }

                @Override
                public void onFollow(@NonNull CircleOfConcern data) {
                    final boolean isDelete = data.getStatus() == 0;
                    if(isDelete){
                        ToastUtils.show("该内容已被删除或隐藏");
                    }else {
                        // The register is passed as listener, so follow changes can come back to
                        // onFollowChanged.
                        CircloOfConcernClickProcessor.onClickFollowInternal(mHost, data, ItemRegister.this);
                    }
                }

                @Override
                public void onImgClick(@NonNull CircleOfConcern data, String[] imgUrls, int selectedPos) {
                    final boolean isDelete = data.getStatus() == 0;
                    if(isDelete){
                        ToastUtils.show("该内容已被删除或隐藏");
                    }else {
                        ImagePreviewDelOrSaveActivity.openSave(mHost.getActivity(), imgUrls, selectedPos);
                    }
                }

                @Override
                public void onClickWork(@NonNull CircleOfConcern data, @Nullable ShareObj shareObj) {
                    final boolean isDelete = data.getStatus() == 0;
                    if(isDelete){
                        ToastUtils.show("该内容已被删除或隐藏");
                    }else {
                        // A null share object is passed through as is; onClickWorkInternal then
                        // does nothing.
                        onClickWorkInternal(shareObj);
                    }
                }

                @Override
                public void onCommentUserClick(@NonNull String uid) {
                    // Unlike onAvatarClick, there is no check for an empty or "0" id here before a
                    // profile opens.
                    if (TextUtils.equals(uid, SettingsManagement.getUserId())) {
                        AnotherSelfActivity.open(mHost.getContext());
                    } else {
                        AnotherNewActivity.open(mHost.getContext(), uid);
                    }
                }

                @Override
                public void onCommentItemClick(@Nullable CircleOfConcern data, @NonNull CircleOfConcernComment comment) {
                    // The view may report a null entry, and that case is ignored.
                    if (data == null) {
                        return;
                    }
                    final boolean isDelete = data.getStatus() == 0;
                    if(isDelete){
                        ToastUtils.show("该内容已被删除或隐藏");
                    }else {
                        if (data.getUser_info() != null) {
                            GZQRouter.getInstance().startGZQRouter(data.getUser_info().userId);
                        }
                        // The router call runs before the comment is routed by entry type.
                        onClickCommentItem(data, comment);
                    }
                }

                @Override
                public void onCommentMoreClick(@Nullable CircleOfConcern data) {
                    if (data == null) {
                        return;
                    }
                    final boolean isDelete = data.getStatus() == 0;
                    if(isDelete){
                        ToastUtils.show("该内容已被删除或隐藏");
                    }else {
                        if (data.getUser_info() != null) {
                            GZQRouter.getInstance().startGZQRouter(data.getUser_info().userId);
                        }
                        // Takes the same path as onCommentClick.
                        CircloOfConcernClickProcessor.onClickComment(mHost, data);
                    }
                }
            });
        }
    }

    @Override
    public void onLikeSuccess(CircleOfConcern item) {
        // Every CircleOfConcern in the list that points at the liked target is updated, so
        // duplicates of one post each get +1. Entries of other classes are skipped.
        final List<Object> data = mAdapter.getData();
        for(int i = 0;i < data.size();i++){
            if(data.get(i) instanceof CircleOfConcern){
                final CircleOfConcern target = (CircleOfConcern)data.get(i);
                // Entries of type 1 or 2 match on sp_type and target id alone; other entries must
                // also have the same type. For example, a like on type 3, sp_type 1, target "9"
                // updates an entry of type 1, sp_type 1, target "9", but not one of type 7 with
                // the same sp_type and target.
                if(target.getType() != 1 && target.getType() != 2){
                    if(target.getType() == item.getType() &&
                            target.getSp_type() == item.getSp_type() &&
                            target.getTarget_id().equals(item.getTarget_id())) {
                        target.setLike_num(target.getLike_num() + 1);
                        target.setHas_like(1);
                    }
                }else{
                    if(target.getSp_type() == item.getSp_type() &&
                            target.getTarget_id().equals(item.getTarget_id())) {
                        target.setLike_num(target.getLike_num() + 1);
                        target.setHas_like(1);
                    }
                }
            }
        }
        // Any number of rows may have changed, so the whole list is refreshed.
        mAdapter.notifyDataSetChanged();
        // Sticky posting keeps the event for subscribers that register later. It carries the liked
        // item with the values 0 and 2.
        if(mViewType == 2){
            //同步数据
            EventBus.getDefault().postSticky(new CircleOfConcernEvent(0, 2, item));
        }
    }

    @Override
    public void onFollowChanged(@NonNull String targetUid, boolean isFollow) {
        // Each entry whose author has the target uid gets followInt 1 or 0. Only those rows are
        // refreshed, by index, so other rows keep their state.
        final List<Object> data = mAdapter.getData();
        for(int i = 0;i < data.size();i++){
            final Object obj = data.get(i);
            if(obj instanceof CircleOfConcern){
                final CircleOfConcern concern = (CircleOfConcern)obj;
                if(concern.getUser_info() != null &&
                        TextUtils.equals(concern.getUser_info().userId, targetUid)){
                    concern.getUser_info().followInt = isFollow ? 1 : 0;
                    mAdapter.notifyItemChanged(i);
                }
            }
        }
    }

    /**
     * Opens the shared work by object type, passing its id as a string. Nothing happens when the
     * share object or the host activity is null. An unlisted type shows the message_update toast.
     */
    private void onClickWorkInternal(@Nullable ShareObj shareObj) {
        if (shareObj != null && mHost.getActivity() != null) {
            // Most branches wrap the activity in a ContextProxy; type 3 passes the activity itself
            // to ComicSerialsActivity.
            switch (shareObj.getObjType()) {
                case 22:
                    MoviePresenter.readMovieSingle(new ContextProxy(mHost.getActivity()),
                            String.valueOf(shareObj.getObjId()));
                    break;
                case 21:
                    MoviePresenter.readMovieSerials(new ContextProxy(mHost.getActivity()),
                            String.valueOf(shareObj.getObjId()));
                    break;
                case 4:
                    ReadComicUtil.open(new ContextProxy(mHost.getActivity()),
                            String.valueOf(shareObj.getObjId()));
                    break;
                case 3:
                    ComicSerialsActivity.read(mHost.getActivity(), String.valueOf(shareObj.getObjId()));
                    break;
                case 13:
                    DramaSerialsActivity.openDetail(new ContextProxy(mHost.getActivity()),
                            String.valueOf(shareObj.getObjId()));
                    break;
                case 14:
                    H5PlaysActivity.readDramaByID(new ContextProxy(mHost.getActivity()),
                            String.valueOf(shareObj.getObjId()));
                    break;
                default:
                    ToastUtils.show(R.string.message_update);
                    break;
            }
        }
    }

    /**
     * For types 7 and 107, the tapped comment opens in the detail screen by target id and comment
     * id. Every other type goes to the processor's general comment handling, which does not use
     * the comment.
     */
    private void onClickCommentItem(@Nullable CircleOfConcern data, @NonNull CircleOfConcernComment comment) {
        if (data == null) {
            return;
        }
        if(data.getType() == 7 || data.getType() == 107) {
            CircleOfConcernDetailActivity.openByComment(mHost.getActivity(), data.getTarget_id(), comment.getComment_id());
        }else{
            CircloOfConcernClickProcessor.onClickComment(mHost, data);
        }
    }
}
