/*
 * Shows a paged, pull-to-refresh list of recommended content, fetched a page at a time with
 * listRecommendContentByLike and filtered in createRequest before it reaches the adapter.
 * ItemRegister picks a layout for each RecommendContent from its type and the mix of work types in
 * its serials, and a matching holder binds covers, titles, tags and buttons. Row clicks go through
 * jump or the open* helpers, and subscribe buttons go through the subscribe and unsubscribe
 * methods, whose success callbacks flip a local follow flag, redraw the list and post an EventBus
 * event. mMarkedChannelData, set when a channel screen is opened, lets onChannelFollowEvent update
 * that channel when a matching follow or unfollow event arrives. The fragment receives events only
 * between its register in onPostCreate and its unregister in onDestroyView, and onUserChanged
 * reloads the first page.
 */
package com.evneren.gugu.modules.home.follower.recommend;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.base.RefreshListFragment;
import com.evneren.gugu.common.utils.IntentUtil;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.utils.string.StringUtil;
import com.evneren.gugu.common.utils.support.recycler.AbsRecyclerRegister;
import com.evneren.gugu.common.utils.support.recycler.BaseRecyclerAdapter;
import com.evneren.gugu.common.utils.support.recycler.BaseRecyclerHolder;
import com.evneren.gugu.common.widget.image.MovieCoverBlurImage;
import com.evneren.gugu.data.center.AnalyticsUtil;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.model.home.recommend.RecommendContent;
import com.evneren.gugu.data.model.home.recommend.RecommendSerial;
import com.evneren.gugu.data.model.works.SerialsInfo;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.module.comic.read.ReadComicUtil;
import com.evneren.gugu.module.comic.serials.ComicSerialsActivity;
import com.evneren.gugu.module.movie.MoviePresenter;
import com.evneren.gugu.module.post.RegionDetailOfficialActivity;
import com.evneren.gugu.module.post.detail.PostDetailActivity;
import com.evneren.gugu.module.school.home.SchoolHomeActivity;
import com.evneren.gugu.module.school.shortvideo.detail.SchoolShortVideoListActivity;
import com.evneren.gugu.modules.channel_read.ChannelReadMainActivity;
import com.evneren.gugu.modules.channel_read.api.ChannelReadApi;
import com.evneren.gugu.modules.channel_read.event.ChannelReadEvent;
import com.evneren.gugu.modules.drama.serial.DramaSerialsActivity;
import com.evneren.gugu.modules.home.follower.SubscribeEvent;
import com.evneren.gugu.modules.home.recommend.ReduceRecommendDialog;
import com.evneren.gugu.modules.home.recommend.special.detail.SpecialDetailActivity;
import com.evneren.gugu.modules.home.view.RecommendChannelItemView;
import com.evneren.gugu.modules.new_offer_reward.NewOfferRewardBaseDetailActivity;
import com.evneren.gugu.modules.new_offer_reward.NewOfferRewardOfficialListActivity;
import com.evneren.gugu.modules.web_h5.WebHelper;
import com.evneren.gugu.modules.welcome.WelcomeActivity;
import com.evneren.lib.app.ContextProxy;
import com.evneren.lib.core.app.DisplayUtils;
import com.evneren.lib.core.app.ResourcesUtils;
import com.evneren.lib.core.common.CollectionUtils;
import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.core.common.StringUtils;
import com.evneren.lib.core.common.ToastUtils;
import com.evneren.lib.core.exception.ExceptionUtils;
import com.evneren.lib.data.response.ResponseWrapper;
import com.evneren.lib.recyclerview.decoration.SpaceItemDecoration;
import com.trello.rxlifecycle2.android.FragmentEvent;

import io.reactivex.Maybe;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Rows are read and redrawn through mAdapter, which onAdapterCreated replaces with MAdapter. The
 * subscribe callbacks and the event handler change row objects in place and then redraw, instead
 * of rebuilding the list.
 */
public class FollowRecommendFragment extends RefreshListFragment {
    /**
     * Set as the type of the ChannelReadEvent posted after a channel is subscribed from this list,
     * marking that event as coming from this fragment.
     */
    public static final String TYPE_FROM_RECOMMEND = "from_recommend";

    /**
     * Takes no arguments and puts none in a Bundle; everything the fragment needs is set up after
     * creation.
     */
    public static FollowRecommendFragment newInstance() {
        return new FollowRecommendFragment();
    }

    @Override
    public void setupRecyclerView(RecyclerView recyclerView) {
        // A vertical list with one RecommendContent per row; rows with several works arrange their
        // slots inside the row's own layout.
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Adds a 20 dp space, converted with dp2px, through SpaceItemDecoration to each row. The
        // one exception is a list that holds only the EmptyData placeholder, whose single row gets
        // no offset.
        recyclerView.addItemDecoration(new SpaceItemDecoration(0, 0, 0, DisplayUtils.dp2px(20), 0, 0){
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // getChildLayoutPosition can return RecyclerView.NO_POSITION (-1) for a view being
                // removed; that value is not 0, so such a view takes the else branch and gets the
                // normal spacing.
                int position = parent.getChildLayoutPosition(view);
                if (position == 0) {
                    // Both checks are needed: size() == 1 alone would also match a list with one
                    // real row, which keeps its spacing. With a single RecommendContent row, for
                    // example, the instanceof test fails and super adds the offset.
                    if (getListData().size() == 1 && getListData().get(position) instanceof EmptyData) {

                    } else {
                        super.getItemOffsets(outRect, view, parent, state);
                    }
                } else {
                    super.getItemOffsets(outRect, view, parent, state);
                }

            }
        });
        // Both flags are cleared so the list itself does not take focus.
        recyclerView.setFocusable(false);
        recyclerView.setFocusableInTouchMode(false);
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        // Pairs with the unregister in onDestroyView. EventBus throws if this object is registered
        // again before that unregister, and onChannelFollowEvent only receives events while
        // registered.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void fetchData() {
        // onUserChanged also comes through here, so an account change restarts the list from the
        // first page instead of appending to it.
        loadFirstPageData(true);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregisters after super so that onChannelFollowEvent, which redraws through mAdapter,
        // stops receiving events once the view is destroyed.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public List<AbsRecyclerRegister> setupDataRegister() {
        // One register covers every RecommendContent row. The layout, and with it the holder, is
        // chosen per item in ItemRegister.getLayoutRes.
        return toList(
                new ItemRegister()
        );
    }

    @Override
    protected Observable<List<Object>> createRequest(@Nullable Object params, int page) {
        // Fetches the given page and drops groups whose serials cannot fill their layout. Kept
        // items stay in server order and are returned as plain Objects, the element type this list
        // works with.
        return RepositoryProvider.providerRecommend().listRecommendContentByLike(page)
                .map(new Function<List<RecommendContent>, List<Object>>() {
                    @Override
                    public List<Object> apply(List<RecommendContent> data) throws Exception {
                        List<Object> newData = new ArrayList<>();
                        for (RecommendContent item: data) {
                            // Type 10 rows need at least three serials: with two serials the item
                            // is dropped, and with three or more it is kept. A null serials list
                            // also drops the item, so the type 10 holders that read
                            // data.serials.size() never get null from this path.
                            if (item.type == 10) {
                                //当内容数小于3时隐藏
                                if (item.serials != null && item.serials.size() >= 3) {
                                    newData.add(item);
                                }
                            } else if (item.type == 4) {
                                //当内容数小于2或两个作品类型不同时隐藏
                                if (item.serials != null && item.serials.size() >= 2 && item.serials.get(0).type == item.serials.get(1).type) {
                                    // Type 4 rows are kept only with two or more serials whose
                                    // first two types are equal as exact values. [3, 3] is kept,
                                    // while [3, 21] and even [3, 4] are dropped, although the
                                    // layout code later counts both 3 and 4 as cartoons.
                                    newData.add(item);
                                }
                            } else {
                                // Every other type, including 3 and 9, is kept unchanged, and its
                                // serials are not checked here.
                                newData.add(item);
                            }
                        }
                        return newData;
                    }
                });
    }

    @Override
    protected boolean isDataItemTheSame(Object oldItem, Object newItem) {
        // Reports every old and new item as different items, whatever their content.
        return false;
    }

    @Override
    protected boolean isDataItemContentsTheSame(Object oldItem, Object newItem) {
        if (oldItem instanceof RecommendContent && newItem instanceof RecommendContent) {
            RecommendContent oldContent = (RecommendContent) oldItem;
            RecommendContent newContent = (RecommendContent) newItem;
            // Two RecommendContent rows count as having equal content when jumpId, title, icon and
            // type match and their _serialsJson values give the same toString() text. A change
            // inside any serial therefore shows up as a text difference. Any pair that is not two
            // RecommendContent objects, such as a placeholder, compares as different.
            return StringUtil.isEqual(oldContent.jumpId, newContent.jumpId)
                    && StringUtil.isEqual(oldContent.title, newContent.title)
                    && StringUtil.isEqual(oldContent.icon, newContent.icon)
                    && oldContent.type == newContent.type
                    && StringUtil.isEqual(oldContent._serialsJson.toString(), newContent._serialsJson.toString());
        }
        return false;
    }

    /**
     * The channel whose screen was last opened through openChannel. It is the same RecommendSerial
     * object as the one in the row, so changing its fields here changes what the row shows on the
     * next bind. It stays set afterwards, so later events for the same id keep updating it.
     */
    private RecommendSerial mMarkedChannelData;

    /**
     * Runs on the main thread because it writes row data and calls notifyDataSetChanged. It acts
     * only when event.action is true, event.data is a String equal to mMarkedChannelData.id, and
     * the type is FOLLOW_CHANNEL or UNFOLLOW_CHANNEL; any other event is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChannelFollowEvent(ChannelReadEvent event) {
        if (event != null) {
            if (event.action && event.data instanceof String) {
                String channelId = (String) event.data;
                if (mMarkedChannelData != null) {
                    if (StringUtil.isEqual(channelId, mMarkedChannelData.id)) {
                        if (TextUtils.equals(event.type, ChannelReadApi.FOLLOW_CHANNEL)) {
                            // A follow sets hasFollow to 1 and adds one to followNum, so a channel
                            // showing 10 followers shows 11 after the redraw. An unfollow sets 0
                            // and subtracts one. The count is adjusted locally and is not
                            // reloaded.
                            mMarkedChannelData.hasFollow = 1;
                            mMarkedChannelData.followNum++;
                            mAdapter.notifyDataSetChanged();
                        } else if (TextUtils.equals(event.type, ChannelReadApi.UNFOLLOW_CHANNEL)) {
                            mMarkedChannelData.hasFollow = 0;
                            mMarkedChannelData.followNum--;
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        }
    }

    /**
     * Routes a row click by data.jumpType: screens that need an id get jumpId, and web targets get
     * jumpUrl. Type 0 does nothing, and any value without a case shows the
     * global_err_content_is_new_version message.
     */
    private void jump(RecommendContent data) {
        switch (data.jumpType) {
            case 0:
                break;
            case 4: {
                openComicSingle(data.jumpId);
                break;
            }
            case 3: {
                openComicSerial(data.jumpId);
                break;
            }
            case 21: {
                openMovieSerial(data.jumpId);
                break;
            }
            case 22: {
                openMovieSingle(data.jumpId);
                break;
            }
            // Opens the discussion home; jumpId is not used.
            case 23:
                SchoolHomeActivity.openDiscuss(getActivity());
                break;
            // Types 18 and 17 share one branch. Both open jumpUrl through
            // WebHelper.openDreamIsland, and only while the fragment has both a view and a
            // context, so a click after the view is gone does nothing.
            case 18:
            case 17: {
                if (getView() != null && getContext() != null) {
                    WebHelper.openDreamIsland(new ContextProxy(getView().getContext()), data.jumpUrl);
                }
                break;
            }
            case 1: {
                // openWebUrl reports failure by returning false, and only then is
                // fail_open_web_url shown.
                if (!IntentUtil.openWebUrl(new ContextProxy(getActivity()), data.jumpUrl)) {
                    ToastUtils.show(R.string.fail_open_web_url);
                }
                break;
            }
            case 15: {
                RegionDetailOfficialActivity.open(getActivity(), data.jumpId);
                break;
            }
            case 20: {
                NewOfferRewardOfficialListActivity.open(getActivity());
                break;
            }
            case 16: {
                NewOfferRewardBaseDetailActivity.open(getActivity(), data.jumpId);
                break;
            }
            case 19: {
                if (getActivity() != null) {
                    PostDetailActivity.open(new ContextProxy(getActivity()), data.jumpId);
                }
                break;
            }
            case 24:
                SchoolShortVideoListActivity.open(getActivity(), data.jumpId, 0);
                break;
            case 25 :
                openSpecial(data.jumpId);
                break;
            default:
                ToastUtils.show(R.string.global_err_content_is_new_version);
        }
    }

    /**
     * Marks the channel before opening its screen so that onChannelFollowEvent can match later
     * follow events by its id. The mark is set even when getActivity() is null and nothing opens.
     */
    private void openChannel(RecommendSerial data) {
        mMarkedChannelData = data;
        if (getActivity() != null) {
            ChannelReadMainActivity.open(new ContextProxy(getActivity()), data.id);
        }
    }

    /**
     * Does nothing when getActivity() is null; otherwise it wraps the activity in a ContextProxy
     * for DramaSerialsActivity.
     */
    private void openDramaSerial(String id) {
        if (getActivity() != null) {
            DramaSerialsActivity.openDetail(new ContextProxy(getActivity()), id);
        }
    }

    private void openMovieSerial(String id) {
        if (getActivity() != null) {
            MoviePresenter.readMovieSerials(new ContextProxy(getActivity()), id);
        }
    }

    private void openMovieSingle(String id) {
        if (getActivity() != null) {
            MoviePresenter.readMovieSingle(new ContextProxy(getActivity()), id);
        }
    }

    private void openComicSerial(String id) {
        ComicSerialsActivity.read(getActivity(), id);
    }

    private void openComicSingle(String id) {
        if (getActivity() != null) {
            ReadComicUtil.open(new ContextProxy(getActivity()), id);
        }
    }

    private void openSpecial(String jumpId) {
        if (getActivity() != null) {
            SpecialDetailActivity.open(new ContextProxy(getActivity()), jumpId);
        }
    }

    /**
     * The caller checks login first, as RecommendChannelHolder.onSubscribeChannel does. The
     * request is bound to this view's lifecycle through bindLoadingAndLife with
     * FragmentEvent.DESTROY_VIEW. Results are handled on the main thread because they write row
     * data and redraw.
     */
    private void subscribeChannel(RecommendSerial data, String id) {
        RepositoryProvider.providerChannel().subscribe(id)
                .compose(bindLoadingAndLife(null, false, FragmentEvent.DESTROY_VIEW))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action() {
                    @Override
                    public void run() throws Exception {
                        ToastUtils.show("订阅成功");
                        // On success the channel is marked as followed and its count is raised by
                        // one locally, so followNum 10 becomes 11. The list is then redrawn and a
                        // ChannelReadEvent of type TYPE_FROM_RECOMMEND is posted; no data is set
                        // on it here.
                        data.hasFollow = 1;
                        data.followNum++;
                        mAdapter.notifyDataSetChanged();
                        ChannelReadEvent event = new ChannelReadEvent();
                        event.type = TYPE_FROM_RECOMMEND;
                        EventBus.getDefault().post(event);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Failures are logged and their description is shown as a toast; the row
                        // data is left as it was.
                        LogUtils.e(throwable);
                        ToastUtils.show(ExceptionUtils.getDescription(throwable));
                    }
                });
    }

    /**
     * The row at adapterPosition is captured when the request starts and looked up again when the
     * result arrives. An empty result, or a row no longer in the list, leaves the list as it
     * was.
     */
    public void toggleRecommendChannel(final int adapterPosition) {
        // Rejects positions outside the list, including NO_POSITION (-1) from a holder that is not
        // bound, and rows that are not RecommendContent, before any request is made.
        if (adapterPosition < 0 || adapterPosition >= mAdapter.getData().size()
                || !(mAdapter.getDataByPosition(adapterPosition) instanceof RecommendContent)) {
            return;
        }
        // The row object, not its index, is kept for the callback, because rows can be added,
        // removed or reloaded while the request is in flight.
        final RecommendContent data = (RecommendContent) mAdapter.getDataByPosition(adapterPosition);
        RepositoryProvider.providerRecommend().listRecommendChannel()
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<RecommendSerial>>() {
                    @Override
                    public void accept(List<RecommendSerial> recommendSerials) throws Exception {
                        if (!CollectionUtils.isEmpty(recommendSerials)) {
                            // indexOf looks the captured object up again in the current list. If
                            // it moved from 5 to 3, index 3 is redrawn; if it is no longer found,
                            // the result is -1 and nothing changes.
                            int position = mAdapter.getData().indexOf(data);
                            if (position < 0) {
                                return;
                            }
                            // The row's serials are replaced as a whole by the new channel list,
                            // and then only that one row is redrawn.
                            data.serials = recommendSerials;
                            mAdapter.notifyItemChanged(position);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        LogUtils.e(throwable);
                        ToastUtils.show(ExceptionUtils.getDescription(throwable));
                    }
                });
    }

    /**
     * 订阅推荐页面中的作品
     *
     * @param work 作品信息
     */
    private void subscribeWork(@NonNull final RecommendSerial work) {
        // Without a login no request is sent; the welcome screen is opened instead.
        if (!SettingsManagement.isLogin()) {
            //显示登陆界面
            showLoginPage();
            return;
        }
        // The first call only tests whether work.type has a subscribe request; the request that is
        // actually subscribed to is built by the second call. For an unsupported type, such as 22,
        // nothing is sent and no message is shown.
        if (getSubscribeMethod(work.type, work.id, true) != null) {
            getSubscribeMethod(work.type, work.id, true).observeOn(AndroidSchedulers.mainThread())
                    .compose(bindLoadingAndLife(null, false, FragmentEvent.DESTROY_VIEW))
                    .subscribe(new Consumer<ResponseWrapper<Object>>() {
                        @Override
                        public void accept(ResponseWrapper<Object> objectResponseWrapper) throws Exception {
                            ToastUtils.show("订阅成功");
                            // Only hasFollow changes here; unlike subscribeChannel, no follower
                            // count is adjusted for a work. The SubscribeEvent carries the work id
                            // and true.
                            work.hasFollow = 1;
                            mAdapter.notifyDataSetChanged();
                            EventBus.getDefault().post(new SubscribeEvent(work.id, true));
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            ToastUtils.show(ExceptionUtils.getDescription(throwable));
                            LogUtils.e(throwable);
                        }
                    });
        }
    }


    /**
     * 取消订阅推荐页面中的作品
     *
     * @param work 作品信息
     */
    public void unSubscribeWork(@NonNull final RecommendSerial work){
        if (!SettingsManagement.isLogin()) {
            //显示登陆界面
            showLoginPage();
            return;
        }
        if (getSubscribeMethod(work.type, work.id, false) != null) {
            getSubscribeMethod(work.type, work.id, false).observeOn(AndroidSchedulers.mainThread())
                    .compose(bindLoadingAndLife(null, false, FragmentEvent.DESTROY_VIEW))
                    .subscribe(new Consumer<ResponseWrapper<Object>>() {
                        @Override
                        public void accept(ResponseWrapper<Object> objectResponseWrapper) throws Exception {
                            ToastUtils.show("已取消订阅");
                            // The reverse of subscribeWork: hasFollow goes to 0 and the
                            // SubscribeEvent carries false, so the button text goes back to
                            // pf_subscribe on the redraw.
                            work.hasFollow = 0;
                            mAdapter.notifyDataSetChanged();
                            EventBus.getDefault().post(new SubscribeEvent(work.id, false));
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            ToastUtils.show(ExceptionUtils.getDescription(throwable));
                            LogUtils.e(throwable);
                        }
                    });
        }
    }
    /**
     * 订阅推荐频道栏中的作品
     *
     * @param work 作品信息
     */
    private void subscribeChannelWork(@NonNull final SerialsInfo work) {
        // Same flow as subscribeWork, but for SerialsInfo works inside channel rows, whose follow
        // flag is followed rather than hasFollow.
        if (!SettingsManagement.isLogin()) {
            //显示登陆界面
            showLoginPage();
            return;
        }
        if (getSubscribeMethod(work.type, work.id, true) != null) {
            // This request is bound with bindToLifecycle, while the other three subscribe methods
            // use bindLoadingAndLife with FragmentEvent.DESTROY_VIEW.
            getSubscribeMethod(work.type, work.id, true).observeOn(AndroidSchedulers.mainThread())
                    .compose(bindToLifecycle())
                    .subscribe(new Consumer<ResponseWrapper<Object>>() {
                        @Override
                        public void accept(ResponseWrapper<Object> objectResponseWrapper) throws Exception {
                            ToastUtils.show("订阅成功");
                            work.followed = 1;
                            mAdapter.notifyDataSetChanged();
                            EventBus.getDefault().post(new SubscribeEvent(work.id, true));
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            ToastUtils.show(ExceptionUtils.getDescription(throwable));
                            LogUtils.e(throwable);
                        }
                    });
        }
    }

    /**
     * 取消订阅推荐频道栏中的作品
     *
     * @param work 作品信息
     */
    public void unSubscribeChannelWork(@NonNull final SerialsInfo work) {
        if (!SettingsManagement.isLogin()) {
            //显示登陆界面
            showLoginPage();
            return;
        }
        if (getSubscribeMethod(work.type, work.id, false) != null) {
            getSubscribeMethod(work.type, work.id, false).observeOn(AndroidSchedulers.mainThread())
                    .compose(bindLoadingAndLife(null, false, FragmentEvent.DESTROY_VIEW))
                    .subscribe(new Consumer<ResponseWrapper<Object>>() {
                        @Override
                        public void accept(ResponseWrapper<Object> objectResponseWrapper) throws Exception {
                            ToastUtils.show("已取消订阅");
                            // followed goes back to 0, so the channel row's button shows
                            // pf_subscribe after the redraw.
                            work.followed = 0;
                            mAdapter.notifyDataSetChanged();
                            EventBus.getDefault().post(new SubscribeEvent(work.id, false));
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            ToastUtils.show(ExceptionUtils.getDescription(throwable));
                            LogUtils.e(throwable);
                        }
                    });
        }
    }

    /**
     * 按作品类型取得订阅或取消订阅的请求，类型不支持时返回null
     */
    private Maybe<ResponseWrapper<Object>> getSubscribeMethod(int type, String id, boolean subscribe) {
        // Maps a work type to a repository call: 3 to comic, 13 to drama and 21 to movie. Any
        // other type, such as 4, 14 or 22, returns null, and the callers then send nothing. For
        // example, type 13 with subscribe false gives unSubscribeDrama(id).
        if (subscribe) {
            switch (type) {
                case 3:
                    return RepositoryProvider.providerSubscribeRepository().subscribeComic(id);
                case 13:
                    return RepositoryProvider.providerSubscribeRepository().subscribeDrama(id);
                case 21:
                    return RepositoryProvider.providerSubscribeRepository().subscribeMovie(id);
                default:
                    return null;
            }
        }
        // Reached only when subscribe is false, because every branch of the first switch returns.
        switch (type) {
            case 3:
                return RepositoryProvider.providerSubscribeRepository().unSubscribeComic(id);
            case 13:
                return RepositoryProvider.providerSubscribeRepository().unSubscribeDrama(id);
            case 21:
                return RepositoryProvider.providerSubscribeRepository().unSubscribeMovie(id);
            default:
                return null;
        }
    }

    private void showLoginPage() {
        // Needs a context: when the fragment is detached, the request to show the login page is
        // dropped. The true flag is passed to openWelcome as it is.
        if (getContext() != null) {
            WelcomeActivity.openWelcome(getContext(), true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Asks accountChangedUtil to check the account on every resume; the reload is done in
        // onUserChanged.
        accountChangedUtil.checkUserChanged();
    }

    @Override
    public void onUserChanged(boolean changed) {
        // Reloads from the first page whether changed is true or false.
        fetchData();
    }

    @Override
    protected void onAdapterCreated(BaseRecyclerAdapter adapter) {
        // The adapter passed in is not used; mAdapter is replaced with MAdapter, so list updates
        // go through its setData.
        mAdapter = new MAdapter();
    }

    @Override
    @Nullable
    public String getPageName() {
        return "1dycnxh";
    }

    private class MAdapter extends DiffListAdapter {

        @Override
        public void setData(@Nullable List<Object> newData) {
            // Replaces the rows in place: the list is cleared, every new item is added, and the
            // whole adapter is redrawn, so no per-item diff is computed here.
            mDataList.clear();
            mDataList.addAll(newData);
            mAdapter.notifyDataSetChanged();
        }
    }

    class ItemRegister extends AbsRecyclerRegister<RecommendContent> {

        public ItemRegister() {
            // Lists every layout that getLayoutRes can return. Each id is also the view type that
            // onCreateHolder switches on.
            super(
                    R.layout.item_recommend_channel,
                    R.layout.item_recommend_column_comic,
                    R.layout.item_recommend_column_movie,
                    R.layout.item_recommend_column_comic1_movie2,
                    R.layout.item_recommend_column_comic2_movie1,
                    R.layout.item_recommend_column_comic_feed,
                    R.layout.item_recommend_column_movie_feed,
                    R.layout.item_recommend_horizontal_subject,
                    R.layout.item_recommend_channel_single,
                    R.layout.item_recommend_error
            );
        }

        @Override
        public Class<? extends RecommendContent> getDataClass() {
            return RecommendContent.class;
        }

        @Override
        public int getLayoutRes(RecommendContent recommendData) {
            // Type 3 is a channel group: more than one serial uses the channel layout, exactly one
            // uses the single-channel layout, and an empty list uses the error layout.
            if (recommendData.type == 3) {
                if (recommendData.serials.size() > 1) {
                    return R.layout.item_recommend_channel;
                } else if (recommendData.serials.size() == 1) {
                    return R.layout.item_recommend_channel_single;
                } else {
                    return R.layout.item_recommend_error;
                }
            } else if (recommendData.type == 4) {
                // Type 4 is the two-slot feed. The first three serials are counted, with 3, 4, 13
                // and 14 as cartoons and 21 and 22 as movies; any other type counts as neither.
                int cartoonCount = 0;
                int movieCount = 0;
                int size = Math.min(3, recommendData.serials.size());
                for (int i = 0; i < size; i++) {
                    RecommendSerial serial = recommendData.serials.get(i);
                    switch (serial.type) {
                        case 3:
                        case 4:
                        case 13:
                        case 14: {
                            cartoonCount++;
                            break;
                        }
                        case 21:
                        case 22: {
                            movieCount++;
                            break;
                        }
                    }
                }
                // Examples: [99, 99] counts as neither and gives the error layout; [21, 21] has
                // only movies and gives the movie feed; [21, 21, 3] gives the comic feed, because
                // any cartoon among the first three picks it.
                if (movieCount + cartoonCount == 0) {
                    return R.layout.item_recommend_error;
                }
                if (cartoonCount > 0) {
                    return R.layout.item_recommend_column_comic_feed;
                }
                return R.layout.item_recommend_column_movie_feed;
            } else if (recommendData.type == 10) {
                // Type 10 is the three-slot special, and its first three serials are counted the
                // same way. createRequest keeps type 10 rows only when they have three or more
                // serials.
                int cartoonCount = 0;
                int movieCount = 0;
                int size = Math.min(3, recommendData.serials.size());
                for (int i = 0; i < size; i++) {
                    RecommendSerial serial = recommendData.serials.get(i);
                    switch (serial.type) {
                        case 3:
                        case 4:
                        case 13:
                        case 14: {
                            cartoonCount++;
                            break;
                        }
                        case 21:
                        case 22: {
                            movieCount++;
                            break;
                        }
                    }
                }
                // A sum of 2 means the counted works are two out of the three, as in [3, 21, 99],
                // and the row shows the error layout. Mixed rows with three counted works split 1
                // and 2, and both splits are handled below, so this branch returns a layout in
                // every case.
                if (cartoonCount + movieCount == 2) {
                    return R.layout.item_recommend_error;
                }
                // With no movies the comic layout is used, even when no work was counted at all,
                // as in [99, 98, 97].
                if (movieCount == 0) {
                    return R.layout.item_recommend_column_comic;
                } else if (cartoonCount == 0) {
                    return R.layout.item_recommend_column_movie;
                } else {
                    // Examples: [21, 22, 3] gives comic1_movie2, and [3, 14, 21] gives
                    // comic2_movie1.
                    if (movieCount == 2 && cartoonCount == 1) {
                        return R.layout.item_recommend_column_comic1_movie2;
                    } else if (movieCount == 1 && cartoonCount == 2) {
                        return R.layout.item_recommend_column_comic2_movie1;
                    }
                }
            } else if (recommendData.type == 9) {
                return R.layout.item_recommend_horizontal_subject;
            }
            // Types other than 3, 4, 9 and 10 get 0.
            return 0;
        }

        @Override
        public BaseRecyclerHolder<RecommendContent> onCreateHolder(View view, int viewType) {
            // The view type is the layout id from getLayoutRes. The error layout, and any id
            // without a case here, get their holder from super.onCreateHolder.
            switch (viewType) {
                case R.layout.item_recommend_channel: {
                    return new RecommendChannelHolder(view, viewType);
                }
                case R.layout.item_recommend_column_comic:
                case R.layout.item_recommend_column_movie:
                case R.layout.item_recommend_column_comic1_movie2:
                case R.layout.item_recommend_column_comic2_movie1: {
                    return new RecommendSpecialHolder(view, viewType);
                }
                case R.layout.item_recommend_column_comic_feed:
                case R.layout.item_recommend_column_movie_feed: {
                    return new RecommendColumnHolder(view, viewType);
                }
                case R.layout.item_recommend_horizontal_subject: {
                    return new HorizontalSubjectHolder(view, viewType);
                }
                case R.layout.item_recommend_channel_single: {
                    return new RecommendChannelSingleHolder(view, viewType);
                }
            }
            return super.onCreateHolder(view, viewType);
        }

        class RecommendChannelHolder extends BaseRecyclerHolder<RecommendContent> {

            /**
             * Shadows the base holder's itemView with the same view cast to
             * RecommendChannelItemView, so the root of the channel layout has to be that view type
             * or the constructor's cast throws.
             */
            RecommendChannelItemView itemView;

            public RecommendChannelHolder(View itemView, int viewType) {
                super(itemView, viewType);
                this.itemView = (RecommendChannelItemView) itemView;
            }

            @Override
            public void setData(final RecommendContent data) {
                super.setData(data);
                // The item view draws the channel group itself; this holder only supplies the row
                // click and the action callbacks.
                itemView.setData(data);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Clicks for which TPUtil.isFastClick() returns true are dropped before
                        // jump runs.
                        if (TPUtil.isFastClick()) {
                            return;
                        }
                        jump(data);
                    }
                });
                itemView.setActionListener(new RecommendChannelItemView.ActionListener() {
                    @Override
                    public void onSubscribeChannel(RecommendSerial serial) {
                        // Channel subscription checks login here, because subscribeChannel itself
                        // does not.
                        if (!SettingsManagement.isLogin()) {
                            //显示登陆界面
                            showLoginPage();
                            return;
                        }
                        subscribeChannel(serial, serial.id);
                    }

                    @Override
                    public void onEnterChannel(RecommendSerial serial) {
                        openChannel(serial);
                    }

                    @Override
                    public void onClickItem(int type, String id) {
                        // Records the sy306 event for every click, then opens a screen by type: 3
                        // and 4 both open the comic serial screen, 21 opens the movie serial and
                        // 22 a single movie. Other types, such as 13, open nothing.
                        AnalyticsUtil.trackEvent("sy306");
                        switch (type) {
                            case 3: {
                                openComicSerial(id);
                                break;
                            }
                            case 4: {
                                openComicSerial(id);
                                break;
                            }
                            case 21: {
                                openMovieSerial(id);
                                break;
                            }
                            case 22: {
                                openMovieSingle(id);
                                break;
                            }
                        }
                    }

                    @Override
                    public void onRefresh() {
                        // Swaps this row's channels for a fresh list. getAdapterPosition may be
                        // NO_POSITION, which toggleRecommendChannel rejects.
                        toggleRecommendChannel(getAdapterPosition());
                    }

                    @Override
                    public void onSubscribeSerial(final SerialsInfo serial) {
                        // The button toggles on the current followed flag: 1 unsubscribes, and any
                        // other value subscribes and records sy305.
                        if (serial.followed == 1) {
                            unSubscribeChannelWork(serial);
                        } else {
                            AnalyticsUtil.trackEvent("sy305");
                            subscribeChannelWork(serial);
                        }
                    }
                });
            }
        }

        /**
         * Binds a type 4 row into two slots. getItemShowType picks cartoons when any are present,
         * otherwise movies, and fills works, which the rest of setData reads. works belongs to the
         * holder and is rebuilt on each bind.
         */
        class RecommendColumnHolder extends BaseRecyclerHolder<RecommendContent> {

            /**
             * Either item_recommend_column_comic or item_recommend_column_movie. It only selects
             * how the covers are requested below, not which layout was inflated.
             */
            private int showType;
            private List<RecommendSerial> works = new ArrayList<>();

            /**
             * Id arrays for the two slots: index i in each array belongs to slot i, matching the
             * view arrays filled in the constructor.
             */
            int[] columnItems = {
                    R.id.column_item1,
                    R.id.column_item2
            };

            int[] coverItems = {
                    R.id.sdv_cover1,
                    R.id.sdv_cover2,
            };

            int[] titleItems = {
                    R.id.tv_title1,
                    R.id.tv_title2,
            };

            int[] descItems = {
                    R.id.tv_desc1,
                    R.id.tv_desc2,
            };

            int[] subscribeItems = {
                    R.id.btn_subscribe1,
                    R.id.btn_subscribe2,
            };

            private SimpleDraweeView[] sdvCovers = new SimpleDraweeView[2];

            private TextView[] tvTitles = new TextView[2];

            private TextView[] tvDescs = new TextView[2];

            private TextView[] btnSubscribes = new TextView[2];

            private View[] columnItem = new View[2];

            private View viewSplit;

            public RecommendColumnHolder(View itemView, int viewType) {
                super(itemView, viewType);
                sdvCovers[0] = itemView.findViewById(coverItems[0]);
                sdvCovers[1] = itemView.findViewById(coverItems[1]);
                tvTitles[0] = itemView.findViewById(titleItems[0]);
                tvTitles[1] = itemView.findViewById(titleItems[1]);
                tvDescs[0] = itemView.findViewById(descItems[0]);
                tvDescs[1] = itemView.findViewById(descItems[1]);
                btnSubscribes[0] = itemView.findViewById(subscribeItems[0]);
                btnSubscribes[1] = itemView.findViewById(subscribeItems[1]);
                columnItem[0] = itemView.findViewById(columnItems[0]);
                columnItem[1] = itemView.findViewById(columnItems[1]);
                // split_feed separates this row from the one above it; setData decides whether it
                // shows.
                viewSplit = itemView.findViewById(R.id.split_feed);
            }

            @Override
            public void setData(final RecommendContent data) {
                super.setData(data);
                // The divider shows only when the previous row is a RecommendContent of a type
                // other than 4, so consecutive type 4 feed rows are not separated by it. The first
                // row, or a row after an item that is not RecommendContent, hides it.
                if (getLayoutPosition() > 0 && mAdapter.getData().get(getAdapterPosition() - 1) instanceof RecommendContent) {
                    if (((RecommendContent) mAdapter.getData().get(getAdapterPosition() - 1)).type != 4) {
                        viewSplit.setVisibility(View.VISIBLE);
                    } else {
                        viewSplit.setVisibility(View.GONE);
                    }
                } else {
                    viewSplit.setVisibility(View.GONE);
                }
                // This has to run before the slot loop, because it rebuilds works from
                // data.serials.
                showType = getItemShowType(data);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (TPUtil.isFastClick()) {
                            return;
                        }
                        jump(data);
                    }
                });
                // At most two works are shown. Each filled slot is set VISIBLE here because a
                // reused holder may have hidden it while showing an earlier row.
                int size = Math.min(2, works.size());
                for (int i = 0; i < size; i++) {
                    final RecommendSerial work = works.get(i);
                    columnItem[i].setVisibility(View.VISIBLE);
                    tvTitles[i].setText(work.title);
                    btnSubscribes[i].setVisibility(View.VISIBLE);
                    // The button text follows hasFollow: 1 shows pf_has_subscribe, and any other
                    // value shows pf_subscribe. The click handler reads the same flag when tapped,
                    // so it acts on the state at that moment.
                    btnSubscribes[i].setText(ResourcesUtils.getString(work.hasFollow == 1 ? R.string.pf_has_subscribe : R.string.pf_subscribe));
                    btnSubscribes[i].setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (work.hasFollow == 1) {
                                unSubscribeWork(work);
                            } else {
                                AnalyticsUtil.trackEvent("sy305");
                                subscribeWork(work);
                            }
                        }
                    });
                    // Tags are joined with " · ", so ["a", "b", "c"] becomes "a · b · c". With no
                    // tags, the description text is cleared.
                    List<String> tags = work.tags;
                    if (tags != null && tags.size() > 0) {
                        StringBuilder tag = new StringBuilder();
                        for (int tagPosition = 0; tagPosition < tags.size(); tagPosition++) {
                            if (tagPosition != tags.size() - 1) {
                                tag.append(tags.get(tagPosition) + " · ");
                            } else {
                                tag.append(tags.get(tagPosition));
                            }
                        }

                        tvDescs[i].setText(tag.toString());
                    } else {
                        tvDescs[i].setText("");
                    }

                    columnItem[i].setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // sy306 is recorded before the fast-click check, so it is counted even
                            // when the click is then dropped. Types 3, 4, 13, 21 and 22 each open
                            // their own screen, and 14, though counted as a cartoon, opens
                            // nothing.
                            AnalyticsUtil.trackEvent("sy306");
                            if (TPUtil.isFastClick()) {
                                return;
                            }
                            switch (work.type) {
                                case 3: {
                                    openComicSerial(work.id);
                                    break;
                                }
                                case 4: {
                                    openComicSingle(work.id);
                                    break;
                                }
                                case 13: {
                                    openDramaSerial(work.id);
                                    break;
                                }
                                case 21: {
                                    openMovieSerial(work.id);
                                    break;
                                }
                                case 22: {
                                    openMovieSingle(work.id);
                                    break;
                                }
                            }
                        }
                    });

                }

                if (works.size() == 0) {
                    columnItem[0].setVisibility(View.GONE);
                    columnItem[1].setVisibility(View.GONE);
                }

                // Comic and movie covers are requested with different size arguments: 181, 114 for
                // comics and 181, 287 for movies. With one work the second slot becomes INVISIBLE,
                // so it keeps its space, rather than GONE.
                switch (showType) {
                    case R.layout.item_recommend_column_comic: {
                        if (works.size() == 0) {
                            break;
                        }
                        sdvCovers[0].setImageURI(QiniuUtil.fixQiniuServerUrl(works.get(0).image, 181, 114));
                        if (works.size() >= 2) {
                            sdvCovers[1].setImageURI(QiniuUtil.fixQiniuServerUrl(works.get(1).image, 181, 114));
                            columnItem[1].setVisibility(View.VISIBLE);
                        } else {
                            columnItem[1].setVisibility(View.INVISIBLE);
                        }
                        break;
                    }
                    case R.layout.item_recommend_column_movie: {
                        if (works.size() == 0) {
                            break;
                        }
                        sdvCovers[0].setImageURI(QiniuUtil.fixQiniuServerUrl(works.get(0).image, 181, 287));
                        if (works.size() >= 2) {
                            sdvCovers[1].setImageURI(QiniuUtil.fixQiniuServerUrl(works.get(1).image, 181, 287));
                            columnItem[1].setVisibility(View.VISIBLE);
                        } else {
                            columnItem[1].setVisibility(View.INVISIBLE);
                        }
                        break;
                    }
                }
            }

            /**
             * Splits the first three serials into cartoons and movies and keeps only one group in
             * works, with cartoons chosen whenever there are any. For example, [21, 3, 22] yields
             * works [3] and the comic type, while [21, 21] yields both movies and the movie type.
             */
            public int getItemShowType(RecommendContent data) {
                List<RecommendSerial> cartoons = new ArrayList<>();
                List<RecommendSerial> movies = new ArrayList<>();
                works.clear();

                // Up to three serials are examined, although only two slots are shown.
                int size = Math.min(3, data.serials.size());
                for (int i = 0; i < size; i++) {
                    RecommendSerial serial = data.serials.get(i);
                    switch (serial.type) {
                        case 3:
                        case 4:
                        case 13:
                        case 14: {
                            cartoons.add(serial);
                            break;
                        }
                        case 21:
                        case 22: {
                            movies.add(serial);
                            break;
                        }
                    }
                }

                if (cartoons.size() > 0) {
                    works.addAll(cartoons);
                    return R.layout.item_recommend_column_comic;
                } else {
                    works.addAll(movies);
                    return R.layout.item_recommend_column_movie;
                }
            }
        }

        /**
         * Binds a type 10 row into up to three slots below a header icon, a title and a more
         * button. getItemShowType fills works in the order the chosen layout expects, and setData
         * then fills the slots from works by index.
         */
        class RecommendSpecialHolder extends BaseRecyclerHolder<RecommendContent> {

            private int showType;
            private List<RecommendSerial> works = new ArrayList<>();

            int[] columnItems = {
                    R.id.column_item1,
                    R.id.column_item2,
                    R.id.column_item3
            };

            int[] coverItems = {
                    R.id.sdv_cover1,
                    R.id.sdv_cover2,
                    R.id.sdv_cover3
            };

            int[] titleItems = {
                    R.id.tv_title1,
                    R.id.tv_title2,
                    R.id.tv_title3
            };

            int[] descItems = {
                    R.id.tv_desc1,
                    R.id.tv_desc2,
                    R.id.tv_desc3
            };

            int[] subscribeItems = {
                    R.id.btn_subscribe1,
                    R.id.btn_subscribe2,
                    R.id.btn_subscribe3
            };

            private SimpleDraweeView[] sdvCovers = new SimpleDraweeView[3];

            private TextView[] tvTitles = new TextView[3];

            private TextView[] tvDescs = new TextView[3];

            private TextView[] btnSubscribes = new TextView[3];

            private View[] columnItem = new View[3];

            private SimpleDraweeView sdvTitleIcon;
            private TextView tvColumnTitle;
            private View btnClose;
            private View btnMore;

            public RecommendSpecialHolder(View itemView, int viewType) {
                super(itemView, viewType);

                sdvCovers[0] = itemView.findViewById(coverItems[0]);
                sdvCovers[1] = itemView.findViewById(coverItems[1]);
                sdvCovers[2] = itemView.findViewById(coverItems[2]);
                tvTitles[0] = itemView.findViewById(titleItems[0]);
                tvTitles[1] = itemView.findViewById(titleItems[1]);
                tvTitles[2] = itemView.findViewById(titleItems[2]);
                tvDescs[0] = itemView.findViewById(descItems[0]);
                tvDescs[1] = itemView.findViewById(descItems[1]);
                tvDescs[2] = itemView.findViewById(descItems[2]);
                btnSubscribes[0] = itemView.findViewById(subscribeItems[0]);
                btnSubscribes[1] = itemView.findViewById(subscribeItems[1]);
                btnSubscribes[2] = itemView.findViewById(subscribeItems[2]);
                columnItem[0] = itemView.findViewById(columnItems[0]);
                columnItem[1] = itemView.findViewById(columnItems[1]);
                columnItem[2] = itemView.findViewById(columnItems[2]);
                sdvTitleIcon = itemView.findViewById(R.id.sdv_title_icon);
                tvColumnTitle = itemView.findViewById(R.id.tv_column_title);
                btnClose = itemView.findViewById(R.id.btn_close);
                // The close button is hidden on creation, and setData never shows it again.
                btnClose.setVisibility(View.GONE);
                btnMore = itemView.findViewById(R.id.btn_more);
            }

            @Override
            public void setData(final RecommendContent data) {
                super.setData(data);
                // Order matters: works has to be rebuilt for this row before the slots and covers
                // are filled.
                showType = getItemShowType(data);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (TPUtil.isFastClick()) {
                            return;
                        }
                        jump(data);
                    }
                });

                // The header icon and title come from the row itself, not from its serials; the
                // icon is requested with 19, 19.
                sdvTitleIcon.setImageURI(QiniuUtil.fixQiniuServerUrl(data.icon, 19, 19));
                tvColumnTitle.setText(data.title);

                // The more button is set VISIBLE on every bind and opens the special screen for
                // data.jumpId, the same target that jump uses for jumpType 25.
                btnMore.setVisibility(View.VISIBLE);
                btnMore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (TPUtil.isFastClick()) {
                            return;
                        }
                        openSpecial(data.jumpId);
                    }
                });

                // Up to three slots; each filled slot is made visible again in case an earlier
                // bind hid it.
                int size = Math.min(3, works.size());
                for (int i = 0; i < size; i++) {
                    final RecommendSerial work = works.get(i);
                    columnItem[i].setVisibility(View.VISIBLE);
                    tvTitles[i].setText(work.title);
                    btnSubscribes[i].setVisibility(View.VISIBLE);
                    btnSubscribes[i].setText(ResourcesUtils.getString(work.hasFollow == 1 ? R.string.pf_has_subscribe : R.string.pf_subscribe));
                    btnSubscribes[i].setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (work.hasFollow == 1) {
                                unSubscribeWork(work);
                            } else {
                                AnalyticsUtil.trackEvent("sy305");
                                subscribeWork(work);
                            }
                        }
                    });
                    // Clearing the text when there are no tags is needed because holders are
                    // reused: without it, a slot would keep the tags of a work bound earlier.
                    List<String> tags = work.tags;
                    if (tags != null && tags.size() > 0) {
                        StringBuilder tag = new StringBuilder();
                        for (int tagPosition = 0; tagPosition < tags.size(); tagPosition++) {
                            if (tagPosition != tags.size() - 1) {
                                tag.append(tags.get(tagPosition) + " · ");
                            } else {
                                tag.append(tags.get(tagPosition));
                            }
                        }

                        tvDescs[i].setText(tag.toString());
                    } else {
                        tvDescs[i].setText("");
                    }

                    columnItem[i].setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            AnalyticsUtil.trackEvent("sy306");
                            if (TPUtil.isFastClick()) {
                                return;
                            }
                            switch (work.type) {
                                case 3: {
                                    openComicSerial(work.id);
                                    break;
                                }
                                case 4: {
                                    openComicSingle(work.id);
                                    break;
                                }
                                case 13: {
                                    openDramaSerial(work.id);
                                    break;
                                }
                                case 21: {
                                    openMovieSerial(work.id);
                                    break;
                                }
                                case 22: {
                                    openMovieSingle(work.id);
                                    break;
                                }
                            }
                        }
                    });

                }

                // This happens when none of the three serials has a counted type, as in [99, 98,
                // 97], which getLayoutRes sends to the comic layout.
                if (works.size() == 0) {
                    columnItem[0].setVisibility(View.GONE);
                    columnItem[1].setVisibility(View.GONE);
                    columnItem[2].setVisibility(View.GONE);
                }

                // Cover sizes depend on showType. In the comic case the first work gets 365, 230
                // and the others 181, 114; with one work the other two slots are GONE, and with
                // two works the third is INVISIBLE.
                switch (showType) {
                    case R.layout.item_recommend_column_comic: {
                        if (works.size() == 0) {
                            break;
                        }
                        sdvCovers[0].setImageURI(QiniuUtil.fixQiniuServerUrl(works.get(0).image, 365, 230));
                        if (works.size() >= 2) {
                            sdvCovers[1].setImageURI(QiniuUtil.fixQiniuServerUrl(works.get(1).image, 181, 114));
                            if (works.size() == 3) {
                                sdvCovers[2].setImageURI(QiniuUtil.fixQiniuServerUrl(works.get(2).image, 181, 114));
                            } else {
                                columnItem[2].setVisibility(View.INVISIBLE);
                            }

                        } else {
                            columnItem[1].setVisibility(View.GONE);
                            columnItem[2].setVisibility(View.GONE);
                        }
                        break;
                    }
                    // The movie case uses 118, 187 for all three covers and hides missing slots
                    // with INVISIBLE rather than GONE, so a single movie still keeps the space of
                    // all three slots.
                    case R.layout.item_recommend_column_movie: {
                        if (works.size() == 0) {
                            break;
                        }
                        sdvCovers[0].setImageURI(QiniuUtil.fixQiniuServerUrl(works.get(0).image, 118, 187));
                        if (works.size() >= 2) {
                            sdvCovers[1].setImageURI(QiniuUtil.fixQiniuServerUrl(works.get(1).image, 118, 187));
                            if (works.size() == 3) {
                                sdvCovers[2].setImageURI(QiniuUtil.fixQiniuServerUrl(works.get(2).image, 118, 187));
                            } else {
                                columnItem[2].setVisibility(View.INVISIBLE);
                            }
                        } else {
                            columnItem[1].setVisibility(View.INVISIBLE);
                            columnItem[2].setVisibility(View.INVISIBLE);
                        }
                        break;
                    }
                    // comic1_movie2 always has three works, one cartoon followed by two movies, so
                    // indexes 0 to 2 exist. The cartoon gets 365, 230 and the movies 172, 249.
                    case R.layout.item_recommend_column_comic1_movie2: {
                        sdvCovers[0].setImageURI(QiniuUtil.fixQiniuServerUrl(works.get(0).image, 365, 230));
                        sdvCovers[1].setImageURI(QiniuUtil.fixQiniuServerUrl(works.get(1).image, 172, 249));
                        sdvCovers[2].setImageURI(QiniuUtil.fixQiniuServerUrl(works.get(2).image, 172, 249));
                        break;
                    }
                    // In comic2_movie1 works starts with the movie, so works.get(0) is the movie.
                    // It gets 112, 162 and its description goes into tv_author_say_1, while the
                    // two cartoons get 181, 114.
                    case R.layout.item_recommend_column_comic2_movie1: {
                        sdvCovers[0].setImageURI(QiniuUtil.fixQiniuServerUrl(works.get(0).image, 112, 162));
                        sdvCovers[1].setImageURI(QiniuUtil.fixQiniuServerUrl(works.get(1).image, 181, 114));
                        sdvCovers[2].setImageURI(QiniuUtil.fixQiniuServerUrl(works.get(2).image, 181, 114));
                        // Looked up on each bind rather than kept from the constructor.
                        TextView tvAuthorSay = itemView.findViewById(R.id.tv_author_say_1);
                        tvAuthorSay.setText(works.get(0).description);
                        break;
                    }
                }
            }

            /**
             * Returns the layout to match and fills works in that layout's order. For example, [3,
             * 21, 22] gives the cartoon and then both movies, while [21, 3, 4] gives the movie and
             * then both cartoons.
             */
            public int getItemShowType(RecommendContent data) {
                List<RecommendSerial> cartoons = new ArrayList<>();
                List<RecommendSerial> movies = new ArrayList<>();
                works.clear();

                int size = Math.min(3, data.serials.size());
                for (int i = 0; i < size; i++) {
                    RecommendSerial serial = data.serials.get(i);
                    switch (serial.type) {
                        case 3:
                        case 4:
                        case 13:
                        case 14: {
                            cartoons.add(serial);
                            break;
                        }
                        case 21:
                        case 22: {
                            movies.add(serial);
                            break;
                        }
                    }
                }

                if (movies.size() == 0) {
                    works.addAll(cartoons);
                    return R.layout.item_recommend_column_comic;
                } else if (cartoons.size() == 0) {
                    works.addAll(movies);
                    return R.layout.item_recommend_column_movie;
                } else {
                    if (movies.size() == 2 && cartoons.size() == 1) {
                        works.addAll(cartoons);
                        works.addAll(movies);
                        return R.layout.item_recommend_column_comic1_movie2;
                    } else if (movies.size() == 1 && cartoons.size() == 2) {
                        works.addAll(movies);
                        works.addAll(cartoons);
                        return R.layout.item_recommend_column_comic2_movie1;
                    }
                }
                // Reached only when exactly two counted works are mixed, as in [3, 21, 99].
                // getLayoutRes sends such rows to the error layout, so this holder does not
                // receive them.
                return 0;
            }
        }

        /**
         * Binds a type 9 row as one cover image requested with 355, 100. Only the cover, not the
         * whole row, runs jump.
         */
        class HorizontalSubjectHolder extends BaseRecyclerHolder<RecommendContent> {

            public HorizontalSubjectHolder(View itemView, int viewType) {
                super(itemView, viewType);
            }

            @Override
            public void setData(final RecommendContent data) {
                super.setData(data);
                SimpleDraweeView sdvCover = itemView.findViewById(R.id.sdv_cover);
                sdvCover.setImageURI(QiniuUtil.fixQiniuServerUrl(data.image, 355, 100));
                sdvCover.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (TPUtil.isFastClick()) {
                            return;
                        }
                        jump(data);
                    }
                });
            }
        }

        /**
         * Binds a type 3 row that has exactly one serial: the channel header comes from that
         * serial, followed by up to two of its works. A tap on the row opens the channel through
         * openChannel, which marks it so that follow events can update the follower count shown in
         * the header.
         */
        class RecommendChannelSingleHolder extends BaseRecyclerHolder<RecommendContent> {

            private View[] columnItems = new View[2];

            private SimpleDraweeView[] comicCovers = new SimpleDraweeView[2];
            private MovieCoverBlurImage[] movieCovers = new MovieCoverBlurImage[2];
            private TextView[] btnSubscribes = new TextView[2];

            private TextView[] tvTitles = new TextView[2];

            private TextView[] tvDescs = new TextView[2];


            private SimpleDraweeView sdvChannelIcon;
            private TextView tvChannelTitle;
            private TextView tvChannelDesc;

            private View btnClose;

            public RecommendChannelSingleHolder(View itemView, int viewType) {
                super(itemView, viewType);
                this.sdvChannelIcon = itemView.findViewById(R.id.sdv_channel_icon);
                this.tvChannelTitle = itemView.findViewById(R.id.tv_channel_title);
                this.tvChannelDesc = itemView.findViewById(R.id.tv_channel_desc);
                this.btnClose = itemView.findViewById(R.id.btn_close);
                this.btnClose.setVisibility(View.GONE);
                columnItems[0] = itemView.findViewById(R.id.column_item1);
                columnItems[1] = itemView.findViewById(R.id.column_item2);
                comicCovers[0] = itemView.findViewById(R.id.comic_cover1);
                comicCovers[1] = itemView.findViewById(R.id.comic_cover2);
                movieCovers[0] = itemView.findViewById(R.id.movie_cover1);
                movieCovers[1] = itemView.findViewById(R.id.movie_cover2);
                btnSubscribes[0] = itemView.findViewById(R.id.btn_subscribe1);
                btnSubscribes[1] = itemView.findViewById(R.id.btn_subscribe2);
                tvTitles[0] = itemView.findViewById(R.id.tv_title1);
                tvTitles[1] = itemView.findViewById(R.id.tv_title2);
                tvDescs[0] = itemView.findViewById(R.id.tv_desc1);
                tvDescs[1] = itemView.findViewById(R.id.tv_desc2);
            }

            @Override
            public void setData(final RecommendContent data) {
                super.setData(data);
                // getLayoutRes picks this holder only when serials has exactly one entry, so index
                // 0 exists.
                final RecommendSerial recommendSerial = data.serials.get(0);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (TPUtil.isFastClick()) {
                            return;
                        }
                        openChannel(recommendSerial);
                    }
                });
                sdvChannelIcon.setImageURI(QiniuUtil.fixQiniuServerUrl(recommendSerial.image, 40, 40));
                tvChannelTitle.setText(recommendSerial.title);
                String channelWorksLabel = ResourcesUtils.getString(R.string.channel_works);
                String contenNum = StringUtils.formatUnit(recommendSerial.contentNum);
                String serialsSubscribe = ResourcesUtils.getString(R.string.serials_subscribe);
                String serialsNum = StringUtils.formatUnit(recommendSerial.followNum);
                // Joins the channel works label with the formatted content count, and the
                // subscribe label with the formatted follower count, separated by two tab
                // characters.
                tvChannelDesc.setText(channelWorksLabel + contenNum + "\t\t" + serialsSubscribe + serialsNum);
                btnClose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (TPUtil.isFastClick()) {
                            return;
                        }
                        AnalyticsUtil.trackEvent("sy207");
                        // Records sy207 and asks ReduceRecommendDialog whether to remove this row.
                        // On removal, the row at the holder's current position is deleted and the
                        // whole list is redrawn. The button carrying this listener is hidden in
                        // the constructor.
                        ReduceRecommendDialog.show(getActivity(), data, new ReduceRecommendDialog.RemoveCallback() {
                            @Override
                            public void onItemRemoved(boolean remove) {
                                if (remove) {
                                    mAdapter.removeDataAt(getAdapterPosition());
                                    mAdapter.notifyDataSetChanged();
                                }
                            }
                        });
                    }
                });

                // Shows up to two works. With none, both slots are hidden; with one, the second
                // slot is INVISIBLE so the first keeps its place; with two, both are shown.
                final int size = Math.min(2, recommendSerial.works.size());
                if (size == 0) {
                    columnItems[0].setVisibility(View.GONE);
                    columnItems[1].setVisibility(View.GONE);
                } else {
                    columnItems[0].setVisibility(View.VISIBLE);
                    if (size == 1) {
                        columnItems[1].setVisibility(View.INVISIBLE);
                    } else {
                        columnItems[1].setVisibility(View.VISIBLE);
                    }
                    for (int i = 0; i < size; i++) {
                        final SerialsInfo work = recommendSerial.works.get(i);
                        // Type 21 works use the blurred movie cover and hide the comic cover;
                        // every other type uses the comic cover at 173, 109 with the movie cover
                        // GONE. Both views are set on each bind because a reused slot may last
                        // have shown either one.
                        switch (work.type) {
                            case 21: {
                                comicCovers[i].setVisibility(View.INVISIBLE);
                                movieCovers[i].setVisibility(View.VISIBLE);
                                movieCovers[i].setImageUrl(work.imageCover);
                                break;
                            }
                            default: {
                                comicCovers[i].setVisibility(View.VISIBLE);
                                movieCovers[i].setVisibility(View.GONE);
                                comicCovers[i].setImageURI(QiniuUtil.fixQiniuServerUrl(work.imageCover, 173, 109));
                            }
                        }

                        columnItems[i].setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (TPUtil.isFastClick()) {
                                    return;
                                }
                                AnalyticsUtil.trackEvent("sy306");
                                // Only 3, 13 and 21 open a screen here; other types, including 4
                                // and 22, do nothing.
                                switch (work.type) {
                                    case 3: {
                                        openComicSerial(work.id);
                                        break;
                                    }
                                    case 13: {
                                        openDramaSerial(work.id);
                                        break;
                                    }
                                    case 21: {
                                        openMovieSerial(work.id);
                                        break;
                                    }
                                }
                            }
                        });

                        // The label uses followed, the same flag that subscribeChannelWork and
                        // unSubscribeChannelWork change, so it updates when they redraw.
                        btnSubscribes[i].setText(ResourcesUtils.getString(work.followed == 1 ? R.string.pf_has_subscribe : R.string.pf_subscribe));
                        btnSubscribes[i].setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (TPUtil.isFastClick()) {
                                    return;
                                }
                                if (work.followed == 1) {
                                    unSubscribeChannelWork(work);
                                } else {
                                    AnalyticsUtil.trackEvent("sy305");
                                    subscribeChannelWork(work);
                                }
                            }
                        });

                        tvTitles[i].setText(work.title);
                        tvDescs[i].setText(work.desc);
                    }

                }
            }
        }
    }

    /**
     * A recommend entry of type 1: a group of works.
     */
    public static class RecommendArt {
        /**
         * Holds the list passed to the constructor itself. The final field cannot be reassigned,
         * but the list it points to is not copied.
         */
        public final java.util.List<com.evneren.gugu.data.model.subscribe.RecommendInfo.ArtInfo> arts;

        public RecommendArt(java.util.List<com.evneren.gugu.data.model.subscribe.RecommendInfo.ArtInfo> arts) {
            this.arts = arts;
        }
    }

    /**
     * A recommend entry of type 2: one channel.
     */
    public static class RecommendChannel {
        /**
         * Holds the given channel object directly; the final field fixes the reference, not the
         * object's contents.
         */
        public final com.evneren.gugu.data.model.subscribe.RecommendInfo.ChannelInfo channel;

        public RecommendChannel(com.evneren.gugu.data.model.subscribe.RecommendInfo.ChannelInfo channel) {
            this.channel = channel;
        }
    }
}
