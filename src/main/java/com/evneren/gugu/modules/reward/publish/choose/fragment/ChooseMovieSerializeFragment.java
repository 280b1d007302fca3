/*
 * Lists the movie-type serial works available for a reward type and reports the one the user taps
 * to the host activity. newInstance stores the reward type and onCreate restores it. createRequest
 * loads the whole list in one request, and the refresh-list base class shows the rows through
 * ItemRegister and MovieItemHolder. A tap copies the row into a WorksInfo and passes it to the
 * host's OnChooseWorksListener. When loading ends with no rows, a full-size loading widget offers
 * a creation action instead, and a movie SerialEvent from EventBus reloads the list.
 */
package com.evneren.gugu.modules.reward.publish.choose.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.base.RefreshListFragment;
import com.evneren.gugu.common.model.reward.RewardType;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.utils.support.recycler.AbsRecyclerRegister;
import com.evneren.gugu.common.utils.support.recycler.AbsSingleRecyclerRegister;
import com.evneren.gugu.common.utils.support.recycler.BaseRecyclerHolder;
import com.evneren.gugu.common.widget.home.ComicLoadingWidget;
import com.evneren.gugu.common.widget.pull_to_refresh.ChuSwipeRefreshLayout;
import com.evneren.gugu.data.model.square.AllWorks;
import com.evneren.gugu.data.model.works.SerialsWorks;
import com.evneren.gugu.data.model.works.WorksClassify;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.module.comic.SerialEvent;
import com.evneren.gugu.modules.reward.publish.choose.bean.WorksInfo;
import com.evneren.gugu.modules.reward.publish.choose.listener.OnClickCreationListener;
import com.evneren.lib.core.common.StringUtils;
import com.evneren.lib.recyclerview.decoration.ColorDividerItemDecoration;

import io.reactivex.Observable;
import io.reactivex.functions.Function;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ChooseMovieSerializeFragment extends RefreshListFragment {
    private ComicLoadingWidget emptyView;
    /**
     * Held weakly, so once the reference is cleared a tap does nothing instead of calling a host
     * that is gone.
     */
    private WeakReference<ChooseMovieSerializeFragment.OnChooseWorksListener> onChooseWorksListener;
    private RewardType rewardType;

    public interface OnChooseWorksListener {
        void onChooseWorks(WorksInfo info);
    }

    public static ChooseMovieSerializeFragment newInstance(RewardType type) {
        ChooseMovieSerializeFragment fragment = new ChooseMovieSerializeFragment();
        Bundle bundle = new Bundle();
        // The enum is stored by its ordinal, and onCreate turns it back by indexing
        // RewardType.values(); passing a null type throws here.
        bundle.putInt("extra_type", type.ordinal());
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Only newInstance fills the arguments, so a fragment built any other way has null args
        // and fails at this line.
        rewardType = RewardType.values()[args.getInt("extra_type")];
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a context that does not implement the listener throws, so the host activity
        // must implement it.
        if (!(context instanceof ChooseWorksFragment.OnChooseWorksListener)) {
            throw new IllegalArgumentException("You should implement OnChooseWorksListener");
        }
        onChooseWorksListener = new WeakReference<>((ChooseMovieSerializeFragment.OnChooseWorksListener)context);
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart can run many times in a fragment's life, and EventBus throws on a second
        // register of the same subscriber. Unregistering waits until onDestroy, so events still
        // arrive while the fragment is stopped.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onActivityResult(SerialEvent event) {
        // Only movie events with code 5 reload the first page; the false argument is passed
        // straight through to the base loader.
        if(event.isMovieEvent()){
            if(event.event == 5) {
                loadFirstPageData(false);
            }
        }
    }

    @Override
    protected void configRootLayout(@NonNull FrameLayout rootLayout) {
        super.configRootLayout(rootLayout);
        // The empty view covers the whole root layout and starts hidden; endOfPage decides when it
        // shows.
        emptyView = new ComicLoadingWidget(getActivity());
        ViewGroup.LayoutParams emptyViewLP = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        emptyView.setLayoutParams(emptyViewLP);
        emptyView.setComicLoading(2, R.drawable.tribe_main_list_null, getResources().getString(R.string.reward_publish_choose_works_goto_creation), R.color.btn_select_fc6970_nor_999999, R.drawable.btn_dash_nor_bdbdbd_pre_fc6970);
        emptyView.setVisibility(View.GONE);
        // The creation listener gets the activity only when it is a BaseActivity, and null
        // otherwise.
        emptyView.setOnClickMsgListener(new OnClickCreationListener(2, WorksClassify.valueOf(3), getActivity() instanceof BaseActivity ? (BaseActivity) getActivity() : null));
        rootLayout.addView(emptyView);
    }

    @Override
    protected void configRefreshLayout(@NonNull ChuSwipeRefreshLayout refreshLayout) {
        // Pull-to-refresh is turned off, so the list reloads only through the first-page load and
        // the SerialEvent subscriber.
        refreshLayout.setEnabled(false);
    }

    @Override
    public void setupRecyclerView(RecyclerView recyclerView) {
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        // Rows are separated by a half-dp divider converted to pixels.
        recyclerView.addItemDecoration(new ColorDividerItemDecoration(1, ScreenUtil.dpToPx(0.5F), R.color.color_f2f2f2));
    }

    @Override
    protected Observable<List<Object>> createRequest(@Nullable Object nextPageRequestParams, int page) {
        // Any next-page parameters yield an empty list, so every item comes from the first
        // request.
        if (nextPageRequestParams != null) {
            return Observable.just(Collections.emptyList());
        } else {
            // The repository call is filtered by the reward type's code and the Movie
            // classification code, and only the serial works in the response become list rows.
            return RepositoryProvider.providerSquareRepository().getRewardAllObjeList(rewardType.code, WorksClassify.Movie.code)
                    .map(new Function<AllWorks, List<Object>>() {
                        @Override
                        public List<Object> apply(AllWorks response) {
                            List<Object> objects = new ArrayList<>();
                            objects.addAll(response.getSerialsWorks());
                            return objects;
                        }
                    });
        }
    }

    @Override
    protected boolean isDataItemTheSame(Object oldItem, Object newItem) {
        // Two rows count as the same item when both are SerialsWorks with equal ids, and
        // TextUtils.equals also counts two null ids as equal; any other pair is a different item.
        if (oldItem instanceof SerialsWorks && newItem instanceof SerialsWorks) {
            SerialsWorks oldWorks = (SerialsWorks) oldItem;
            SerialsWorks newWorks = (SerialsWorks) newItem;
            return TextUtils.equals(oldWorks.id, newWorks.id);
        }
        return false;
    }

    @Override
    protected boolean isDataItemContentsTheSame(Object oldItem, Object newItem) {
        // Content equality checks only the title, so a change in cover, counts or purchase state
        // alone is not treated as a content change.
        if (oldItem instanceof SerialsWorks && newItem instanceof SerialsWorks) {
            SerialsWorks oldWorks = (SerialsWorks) oldItem;
            SerialsWorks newWorks = (SerialsWorks) newItem;
            return TextUtils.equals(oldWorks.title, newWorks.title);
        }
        return false;
    }

    @Override
    protected void endOfPage(boolean isPullToRefresh) {
        super.endOfPage(isPullToRefresh);
        // The empty view appears whenever the loaded list holds no works, for example when the
        // server returns an empty serial list, and is hidden again once rows exist.
        if (getRealDataCount() == 0) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    @Override
    public List<AbsRecyclerRegister> setupDataRegister() {
        return toList(new ItemRegister());
    }

    /**
     * Binds SerialsWorks items to the item_reward_movie layout through MovieItemHolder.
     */
    private class ItemRegister extends AbsSingleRecyclerRegister<SerialsWorks> {
        public ItemRegister() {
            super(R.layout.item_reward_movie);
        }

        @Override
        public Class<? extends SerialsWorks> getDataClass() {
            return SerialsWorks.class;
        }

        @Override
        public BaseRecyclerHolder<SerialsWorks> onCreateHolder(View itemView, int viewType) {
            return new MovieItemHolder(itemView, viewType);
        }
    }

    private class MovieItemHolder extends BaseRecyclerHolder<SerialsWorks> implements View.OnClickListener{
        /**
         * The 112 x 162 dp cover size in pixels, passed to TPUtil.parseImgUrl along with the
         * fallback drawable.
         */
        private int w = ScreenUtil.dpToPx(112F);
        private int h = ScreenUtil.dpToPx(162F);
        private SimpleDraweeView sdvImg = getView(R.id.iv_img);
        private TextView tvTitle = getView(R.id.tv_title);
        private TextView tvNum = getView(R.id.tv_num);
        private TextView tvLike = getView(R.id.tv_like);

        private MovieItemHolder(View itemView, int opType) {
            super(itemView, opType);
            itemView.setOnClickListener(this);
        }

        @Override
        public void setData(SerialsWorks data) {
            super.setData(data);
            sdvImg.setImageURI (TPUtil.parseImgUrl(data.imageCover,w,h,com.evneren.gugu.R.drawable.pic_morentu));
            tvTitle.setText(data.title);
            // The work count and the praise count both go through StringUtils.formatUnit before
            // display.
            tvNum.setText(getString(R.string.movie_label_how_much, StringUtils.formatUnit(data.worksCount)));
            tvLike.setText(StringUtils.formatUnit(data.praiseCount));
        }

        @Override
        public void onClick(View v) {
            // The listener is read once per click; if the host has been collected, it is null and
            // the click ends after the WorksInfo is built.
            ChooseMovieSerializeFragment.OnChooseWorksListener worksListener = onChooseWorksListener.get();
            if( v == itemView){
                // Copies the bound row into a new WorksInfo, including type and isPurchase, so the
                // listener gets a separate object rather than the adapter's SerialsWorks.
                WorksInfo data = new WorksInfo();
                data.setId(getData().id);
                data.setTitle(getData().title);
                data.setType(getData().type);
                data.setImageCover(getData().imageCover);
                data.setPraiseCount(getData().praiseCount);
                data.setIsPurchase(getData().isPurchase);
                if (worksListener != null) {
                    worksListener.onChooseWorks(data);
                }
            }
        }
    }
}
