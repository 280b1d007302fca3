/*
 * Shows the dramas of one serial group as a paged RecyclerView list, fetching 50 items per page
 * from the API and appending pages as the user scrolls. onViewCreated registers for EventBus,
 * builds the list and adapter, then calls loadFirstPage; the adapter's load-more callback calls
 * loadNextPage. Both paths set mCurrentPage before loadData, and the request, the success binder
 * and the error handler all read that shared counter to choose between replacing and appending. A
 * sticky event can attach the group's serial info when its groupId matches. Subclasses can
 * override hooks for the empty and failed states, the count view, load-more and click tracking.
 */
package com.evneren.gugu.modules.drama.serial.view;

import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.reflect.TypeToken;
import com.evneren.gugu.R;
import com.evneren.gugu.common.api.core.Request;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.common.base.BaseFragment;
import com.evneren.gugu.common.interfaces.OnLoadingAgainListener;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.utils.rx.RxUtil;
import com.evneren.gugu.common.utils.support.recycler.AbsSingleRecyclerRegister;
import com.evneren.gugu.common.utils.support.recycler.BaseRecyclerHolder;
import com.evneren.gugu.common.utils.support.recycler.loadmore.ILoadMoreListener;
import com.evneren.gugu.common.utils.support.recycler.loadmore.LoadMoreRecyclerAdapter;
import com.evneren.gugu.data.model.art.ArtInfo;
import com.evneren.gugu.data.model.art.ArtSerialInfo;
import com.evneren.gugu.modules.drama.event.SerialListDataChangeEvent;
import com.evneren.gugu.modules.web_h5.H5PlaysActivity;
import com.evneren.lib.app.ContextProxy;
import com.evneren.lib.recyclerview.decoration.ColorDividerItemDecoration;
import com.trello.rxlifecycle2.android.FragmentEvent;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DramaSerialListFragment extends BaseFragment {

    /**
     * Bundle key under which newInstance stores the group id.
     */
    private static final String ARG_DRAMA_SERIAL_ID = "ARG_DRAMA_SERIAL_ID";
    /**
     * When non-empty, takes precedence over the id stored in the arguments.
     */
    private String mSerialId = null;
    protected RecyclerView mRecyclerView;
    protected DramaListAdapter mAdapter;
    /**
     * Set only through setDramaGroupInfo, which the sticky event handler calls on a matching group
     * id, so it can stay null.
     */
    @Nullable
    protected ArtSerialInfo mArtSerialInfo;
    //当前页码
    protected int mCurrentPage = 1;
    
    public static Fragment newInstance(@NonNull String id) {
        Fragment fragment = new DramaSerialListFragment();
        fragment.setArguments(createBundle(id));
        return fragment;
    }

    protected static Bundle createBundle(@NonNull String dramaId) {
        Bundle bundle = new Bundle();
        bundle.putString(ARG_DRAMA_SERIAL_ID, dramaId);
        return bundle;
    }

    public void setDramaSerialId(String dramaSerialId) {
        mSerialId = dramaSerialId;
    }

    public String getDramaSerialId() {
        // Falls back to the argument bundle when the setter value is null or empty; without
        // arguments from newInstance, getArguments() returns null here.
        return !TextUtils.isEmpty(this.mSerialId) ? this.mSerialId : getArguments().getString(ARG_DRAMA_SERIAL_ID);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_drama_serial_list, container, false);
    }

    @CallSuper
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // EventBus throws if the same subscriber registers twice, so the check matters when the
        // view is recreated for the same fragment.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        this.mRecyclerView = (RecyclerView) view.findViewById(R.id.id_stickynavlayout_innerscrollview);
        this.mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        this.mRecyclerView.setHasFixedSize(true);
        this.mRecyclerView.addItemDecoration(new ColorDividerItemDecoration(1, 1, R.color.color_f2f2f2));
        // Must run before loadFirstPage, because loadData returns early while mAdapter is still
        // null.
        setupRecyclerView(mRecyclerView);
        loadFirstPage();
    }

    public void setupRecyclerView(RecyclerView recyclerView) {
        this.mAdapter = new DramaListAdapter(recyclerView);
        this.mAdapter.setLoadMoreListener(new ILoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadNextPage();
            }
        });
        recyclerView.setAdapter(mAdapter);
    }

    public void loadFirstPage() {
        // Resetting to 1 makes bindUIData replace the list instead of appending.
        this.mCurrentPage = 1;
        loadData();
    }

    public void loadNextPage() {
        // Incremented before the request; if it fails, bindWithError steps it back. For example,
        // page 3 fails, the counter returns to 2, and the next load-more asks for page 3 again.
        this.mCurrentPage++;
        loadData();
    }

    public Observable<List<ArtInfo>> createRequest() {
        // Pages start at 1 with a fixed page size of 50; the group id and page number are the only
        // parameters that vary.
        return Request.build("?m=Api&c=Creation&a=get_group_dramas_list")
                .setMethod(0)
                .addUrlParams("group_id", getDramaSerialId())
                .addUrlParams("page", String.valueOf(mCurrentPage))
                .addUrlParams("pagesize", String.valueOf(50))
                .addUrlParams("is_outside", "0")
                .addUrlParams("sort_type", "2")
                .rx()
                .map(new Function<ApiResult, List<ArtInfo>>() {
                    @Override
                    public List<ArtInfo> apply(@io.reactivex.annotations.NonNull ApiResult result) throws Exception {
                        // Parses the "list" field of a successful result into ArtInfo objects,
                        // using a Gson type token for the generic list type.
                        return result.getSuccessList(new TypeToken<List<ArtInfo>>(){}.getType(), "list");
                    }
                });
    }

    private void loadData() {
        if(mAdapter == null) {
            return;
        }
        // Binding until DESTROY_VIEW drops responses that arrive after the view is torn down, so
        // the callbacks never touch a discarded RecyclerView; results are handled on the main
        // thread.
        createRequest()
                .compose(RxUtil.<List<ArtInfo>>bindUntilEvent(this, FragmentEvent.DESTROY_VIEW))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<ArtInfo>>() {
                    @Override
                    public void accept(List<ArtInfo> artInfoList) {
                        bindUIData(artInfoList);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        throwable.printStackTrace();
                        bindWithError();
                    }
                });
    }

    private void bindWithError() {
        if(mAdapter == null) {
            return;
        }
        // A failed first page shows the failed state with a retry that restarts from page 1. A
        // failed later page only undoes the counter increment and ends the loading state.
        if (mCurrentPage == 1) {
            mAdapter.setOnLoadingAgainListener(new OnLoadingAgainListener() {
                @Override
                public void onLoadingAgain(View view) {
                    loadFirstPage();
                }
            });
            setLoadingFailed(mAdapter);
        } else {
            mCurrentPage--;
            mAdapter.finishLoadMore();
        }
    }

    protected void setLoadingFailed(DramaListAdapter mAdapter) {
        // Called only when the first page fails; subclasses can override it to show a different
        // failed state.
        mAdapter.setEmpty(1, 0, 0);
    }

    protected void setLoadingEmpty(DramaListAdapter mAdapter) {
        mAdapter.setEmpty(2, 0, 0);
    }

    protected void clearEmptyData(DramaListAdapter mAdapter){
        mAdapter.cancelEmpty();
    }

    @CallSuper
    public void bindUIData(@Nullable List<ArtInfo> artInfoList) {
        if(mAdapter == null) {
            return;
        }
        // Page 1 replaces the adapter data only when it is non-empty; an empty first page switches
        // the adapter to its empty state.
        if (mCurrentPage == 1) {
            if (artInfoList == null || artInfoList.size() == 0) {
                setLoadingEmpty(mAdapter);
            } else {
                clearEmptyData(mAdapter);
                mAdapter.clearData();
                mAdapter.addDataList(artInfoList);
                // When load-more is allowed, the adapter is asked to check the current
                // RecyclerView for load-more right after the first page is bound.
                if(isLoadingMoreEnable()) {
                    mAdapter.setLoadMoreEnable(true);
                    mAdapter.checkLoadMore(mRecyclerView);
                } else {
                    mAdapter.setLoadMoreEnable(false);
                }
            }
        } else {
            // An empty later page turns load-more off, which marks the end of the list. For
            // example, after pages of 50 and 50, an empty third page stops further requests.
            if (artInfoList == null || artInfoList.size() == 0) {
                mAdapter.setLoadMoreEnable(false);
            } else {
                mAdapter.addDataList(artInfoList);
                mAdapter.setLoadMoreEnable(true);
            }
            // Runs on every later-page response, so the loading state ends whether or not items
            // arrived.
            mAdapter.finishLoadMore();
        }
    }

    @Nullable
    public List<ArtInfo> getDataList() {
        // Returns null until setupRecyclerView has created the adapter.
        return mAdapter != null ? mAdapter.getData() : null;
    }

    protected void setViewNumAndData(TextView tv, ArtInfo item) {
        // By default shows the like icon with likeNum; subclasses can override it to show another
        // count.
        tv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.btn_like_normal, 0, 0, 0);
        tv.setText(String.valueOf(item.likeNum));
    }

    protected boolean isLoadingMoreEnable() {
        // Subclasses return false to keep the list to a single page.
        return true;
    }

    public void setDramaGroupInfo(ArtSerialInfo mArtSerialInfo) {
        this.mArtSerialInfo = mArtSerialInfo;
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onDataChangeEvent(SerialListDataChangeEvent event) {
        // Only an event for this fragment's group is consumed and removed, so a sticky event for
        // another group stays available to other subscribers.
        if (TextUtils.equals(event.serialInfo.groupId, getDramaSerialId())) {
            setDramaGroupInfo(event.serialInfo);
            EventBus.getDefault().removeStickyEvent(event);
        }
    }

    /**
     * Empty hook that runs before the play screen opens, for subclasses to record clicks.
     */
    protected void trackOnItemClick(ArtInfo info) {

    }

    @CallSuper
    @Override
    public void onDestroyView() {
        // Unregisters before super so no event handler runs against a view that is being
        // destroyed.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroyView();
    }

    /**
     * Load-more adapter whose only registered item type is the drama row.
     */
    public class DramaListAdapter extends LoadMoreRecyclerAdapter {

        public DramaListAdapter(@Nullable RecyclerView recyclerView) {
            super(recyclerView);
            setupRegister();
        }

        public void setupRegister() {
            addRegister(new DramaItemRegister());
        }
    }

    /**
     * Maps ArtInfo items to the drama row layout and creates a ViewHolder for each row.
     */
    public class DramaItemRegister extends AbsSingleRecyclerRegister<ArtInfo> {

        public DramaItemRegister() {
            super(R.layout.recycler_item_drama_list);
        }

        @Override
        public Class<? extends ArtInfo> getDataClass() {
            return ArtInfo.class;
        }

        @Override
        public BaseRecyclerHolder<ArtInfo> onCreateHolder(View convertView, int type) {
            return new ViewHolder(convertView, type);
        }
    }

    public class ViewHolder extends BaseRecyclerHolder<ArtInfo> {

        SimpleDraweeView coverImage;
        TextView titleView;
        TextView timeView;
        TextView viewNum;
        protected ImageView editView;

        protected TextView noText;

        public ViewHolder(View itemView, int viewType) {
            super(itemView, viewType);
            coverImage = (SimpleDraweeView) itemView.findViewById(R.id.iv_cover);
            titleView = (TextView) itemView.findViewById(R.id.title);
            timeView = (TextView) itemView.findViewById(R.id.time);
            viewNum = (TextView) itemView.findViewById(R.id.view_num);
            editView = (ImageView) itemView.findViewById(R.id.edit_btn);

            noText = (TextView) itemView.findViewById(R.id.no_text);
        }

        @Override
        public void setData(final ArtInfo data) {
            super.setData(data);
            // The null check comes after super.setData, so the base holder still receives the null
            // value.
            if (data == null) {
                return;
            }
            // The cover URL goes through TPUtil.parseImg with fixed size arguments before it is
            // loaded.
            coverImage.setImageURI(TPUtil.parseImg(data.coverUrl, 112, 71));
            titleView.setText(data.title);
            timeView.setText(data.updateTime);
            setViewNumAndData(viewNum, data);

            // The sort number is shown as plain text.
            noText.setText(String.valueOf(data.sortNo));

            // The listener is replaced on every bind so it captures the item currently shown in
            // the recycled row.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    trackOnItemClick(data);
                    H5PlaysActivity.readDramaByID(new ContextProxy(v.getContext()), data.id);
                }
            });
        }
    }
}
