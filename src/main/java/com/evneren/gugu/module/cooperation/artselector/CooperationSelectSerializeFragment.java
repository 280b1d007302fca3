/*
 * Lists serialized comics or plays in a pull-to-refresh list with paging, driven by a presenter.
 * onViewCreated passes the list type from the arguments to the presenter, connects refresh,
 * load-more and retry to it, and starts the first refresh. The presenter answers through the view
 * callbacks: resetData for a fresh first page, addData for each further page, and the adapter's
 * states for loading, empty and failure. Tapping a row sends its adapter position to the
 * presenter.
 */
package com.evneren.gugu.module.cooperation.artselector;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.base.mvp.MvpFragment;
import com.evneren.gugu.common.interfaces.OnLoadingAgainListener;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.utils.support.recycler.AbsSingleRecyclerRegister;
import com.evneren.gugu.common.utils.support.recycler.BaseRecyclerHolder;
import com.evneren.gugu.common.utils.support.recycler.loadmore.LoadMoreRecyclerAdapter;
import com.evneren.gugu.common.widget.pull_to_refresh.ChuManRefreshLayout;
import com.evneren.gugu.data.model.cooperation.ArtInfo;
import com.evneren.gugu.module.cooperation.artselector.contract.CooperationSelectSerializeFragmentContract;
import com.evneren.gugu.module.cooperation.artselector.presenter.CooperationSelectSerializeFragmentPresenter;

import java.util.List;

public class CooperationSelectSerializeFragment extends MvpFragment<CooperationSelectSerializeFragmentPresenter>
        implements CooperationSelectSerializeFragmentContract.View {

    /**
     * List type values; the standalone activity passes them as extra_type, and the row holder
     * compares them with ArtInfo.type to pick the count format.
     */
    public static final int TYPE_COMIC_SERIALIZE = 3;
    public static final int TYPE_PLAY_SERIALIZE = 13;


    /**
     * Both factories store the type, the only-set-cooperation flag under extra_data and the id
     * array under extra_id in the arguments; they differ only in the type.
     */
    public static CooperationSelectSerializeFragment newComicSerializeInstance(boolean isOnlySetCooperation,
            String[] ids) {
        Bundle bundle = new Bundle();
        bundle.putInt("extra_type", TYPE_COMIC_SERIALIZE);
        bundle.putBoolean("extra_data", isOnlySetCooperation);
        bundle.putStringArray("extra_id", ids);
        CooperationSelectSerializeFragment fragment = new CooperationSelectSerializeFragment();
        fragment.setArguments(bundle);

        return fragment;
    }

    public static CooperationSelectSerializeFragment newPlaysInstance(boolean isOnlySetCooperation, String[] ids) {
        Bundle bundle = new Bundle();
        bundle.putInt("extra_type", TYPE_PLAY_SERIALIZE);
        bundle.putBoolean("extra_data", isOnlySetCooperation);
        bundle.putStringArray("extra_id", ids);
        CooperationSelectSerializeFragment fragment = new CooperationSelectSerializeFragment();
        fragment.setArguments(bundle);

        return fragment;
    }


    private ChuManRefreshLayout refreshLayout;
    private RecyclerView recyclerView;

    private LoadMoreRecyclerAdapter adapter;


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_cooperation_select_serialize, container, false);
        return v;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The type reaches the presenter before the refresh at the end of this method, so the
        // first request already uses it; without arguments this call is skipped.
        if (getArguments() != null) {
            getPresenter().setSerializeType(getArguments().getInt("extra_type"));
        }

        refreshLayout = (ChuManRefreshLayout) view.findViewById(R.id.refresh);
        recyclerView = (RecyclerView) view.findViewById(R.id.rv_list);

        adapter = new LoadMoreRecyclerAdapter(recyclerView);
        adapter.addRegister(new AbsSingleRecyclerRegister<ArtInfo>(R.layout.item_cooperation_select_serialize) {
            @Override
            public Class getDataClass() {
                return ArtInfo.class;
            }

            @Override
            public BaseRecyclerHolder<ArtInfo> onCreateHolder(View itemView, int position) {
                return new CooperationSelectSerializeItemViewHolder(itemView, position);
            }
        });
        // The adapter draws its own loading, empty and failure states through setEmpty, and this
        // sets their background color.
        adapter.setEmptyBackgroundColor(R.color.color_ffffff);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Every row gets a bottom offset of 0.5 dp, which leaves a thin gap that works as
                // a divider.
                outRect.set(0, 0, 0, ScreenUtil.dpToPx(0.5f));
            }
        });

        adapter.setOnLoadingAgainListener(new OnLoadingAgainListener() {
            @Override
            public void onLoadingAgain(View view) {
                // Retry shows the adapter's loading state first and then reloads from the first
                // page.
                showLoading();
                getPresenter().refresh();
            }
        });
        refreshLayout.setRefreshListener(new ChuManRefreshLayout.IRefreshListener() {
            @Override
            public void onRefresh() {
                // The pull header closes at once, so after that, progress shows only through the
                // adapter states until resetData or showEmpty arrives.
                refreshLayout.finishRefreshing();
                getPresenter().refresh();
            }
        });
        refreshLayout.setLodeMoreListener(new ChuManRefreshLayout.ILodeMoreListener() {
            @Override
            public void onLodeMore() {
                // Asks the presenter for the next page; addData stops the load-more footer when
                // that page arrives.
                getPresenter().loadMore();
            }
        });
        getPresenter().refresh();
    }

    @Override
    public void resetData(List<ArtInfo> list) {
        adapter.clearData();
        if (list != null && list.size() > 0) {
            adapter.addDataList(list);
        }
        adapter.notifyDataSetChanged();
        refreshLayout.finishRefreshing();
        refreshLayout.setEnableRefresh(true);
        setEnableLoadmore(true);
        closeLoading();
    }

    @Override
    public void addData(List<ArtInfo> list) {
        // Appends the next page; a null or empty page adds nothing, but the load-more footer still
        // stops and any adapter state is still cleared.
        if (list != null && list.size() > 0) {
            adapter.addDataList(list);
        }
        adapter.notifyDataSetChanged();
        refreshLayout.finishLoadmore();
        closeLoading();
    }

    @Override
    public void showLoading() {
        // The adapter state codes are 0 while loading, 2 for empty and 1 for failure; closeLoading
        // clears whichever one is showing.
        adapter.setEmpty(0, 0, 0);
    }

    @Override
    public void closeLoading() {
        adapter.cancelEmpty();
    }

    /**
     * 当列表为空时展示空页面
     */
    @Override
    public void showEmpty() {
        adapter.setEmpty(2, 0, 0);
        // Also ends a pull refresh that is still running, since resetData does not run for an
        // empty result.
        refreshLayout.finishRefreshing();
    }

    @Override
    public void showLoadingFail() {
        adapter.setEmpty(1,0,0);
    }

    @Override
    public void setEnableLoadmore(boolean enable) {
        refreshLayout.setEnableLoadmore(enable);
    }

    @NonNull
    @Override
    protected CooperationSelectSerializeFragmentPresenter createPresenter() {
        return new CooperationSelectSerializeFragmentPresenter(this);
    }

    public class CooperationSelectSerializeItemViewHolder extends BaseRecyclerHolder<ArtInfo> implements
            View.OnClickListener {

        /**
         * Field initializers run after the super constructor returns, so getView can find these
         * children in the item view before the constructor body adds the click listener.
         */
        private SimpleDraweeView sdvImg = getView(R.id.iv_img);
        private ImageView ivMark = getView(R.id.iv_mark);
        private TextView tvTitle = getView(R.id.tv_title);
        private TextView tvWorkNum = getView(R.id.tv_works_num);
        private TextView tvLikeNum = getView(R.id.tv_like_num);

        public CooperationSelectSerializeItemViewHolder(View convertView, int position) {
            super(convertView, position);
            itemView.setOnClickListener(this);
        }

        @Override
        public void setData(ArtInfo data) {
            super.setData(data);
            sdvImg.setImageURI(TPUtil.parseImg(data.cover, 113, 72));
            // The mark is shown only when hasCooperation is exactly 1; any other value hides it.
            ivMark.setVisibility(data.hasCooperation == 1 ? View.VISIBLE : View.GONE);
            tvTitle.setText(data.title);

            String workNum;
            // Comic rows format the count through a string resource and show no icon. Every other
            // type shows the bare count after the icon_24_t drawable, so a play row with count 5
            // shows the icon followed by 5.
            if (TYPE_COMIC_SERIALIZE == data.type) {
                workNum = CooperationSelectSerializeFragment.this.getActivity().getString(R.string
                        .frgment_cooperation_select_comic_serialize_count, data.count);
                tvWorkNum.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);

            } else {
                workNum = String.valueOf(data.count);
                tvWorkNum.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_24_t, 0, 0, 0);

            }
            tvWorkNum.setText(workNum);
            tvLikeNum.setText(data.likes + "");
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition returns RecyclerView.NO_POSITION, which is -1, when the holder
            // has no current position, such as during a pending removal; clicks at that moment are
            // ignored.
            if (getAdapterPosition() >= 0) {
                getPresenter().onClickItem(getAdapterPosition());
            }

        }
    }
}
