/*
 * Shows paged search results for users matching one keyword. The keyword arrives in the arguments,
 * the list starts in a loading state and the first page is requested at once; retry reloads page 1
 * and load-more asks for the next page. Every page goes through one request path whose result is
 * bound on the main thread, with mCurrentPage shared between request and binding to tell the first
 * page from later ones.
 */
package com.evneren.gugu.module.search.friend;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.reflect.TypeToken;
import com.evneren.gugu.R;
import com.evneren.gugu.common.api.core.Request;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.common.base.BaseFragment;
import com.evneren.gugu.common.interfaces.OnLoadingAgainListener;
import com.evneren.gugu.common.utils.rx.RxUtil;
import com.evneren.gugu.common.utils.support.recycler.loadmore.ILoadMoreListener;
import com.evneren.gugu.common.utils.support.recycler.loadmore.LoadMoreRecyclerAdapter;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.List;

public class ChatSearchFriendFragment extends BaseFragment {
    /**
     * 搜索关键词
     */
    private String mKey;
    /**
     * The keyword is stored under "keyword", the same key onViewCreated reads back.
     */
    public static ChatSearchFriendFragment newInstance(String key) {
        ChatSearchFriendFragment fragment = new ChatSearchFriendFragment();
        Bundle bundle = new Bundle();
        bundle.putString("keyword", key);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_chat_search_friend, container, false);
    }

    private RecyclerView mRecyclerView;
    private LoadMoreRecyclerAdapter mAdapter;
    /**
     * Page number for the next request; it starts at 1, loadFirstPage resets it and loadNextPage
     * increments it before requesting.
     */
    private int mCurrentPage = 1;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        mKey = getArguments().getString("keyword");
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);

        mAdapter = new LoadMoreRecyclerAdapter(mRecyclerView);
        mAdapter.addRegister(new ChatSearchFriendItem());

        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        mRecyclerView.setAdapter(mAdapter);

        // 加载中
        mAdapter.setEmpty(0, 0, 0);
        mAdapter.notifyDataSetChanged();

        // Retry after a failed load restarts from page 1.
        mAdapter.setOnLoadingAgainListener(new OnLoadingAgainListener() {
            @Override
            public void onLoadingAgain(View view) {
                loadFirstPage();
            }
        });
        mAdapter.setLoadMoreListener(new ILoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadNextPage();
            }
        });
        loadFirstPage();
    }

    private void loadFirstPage() {
        mCurrentPage = 1;
        onRequest();
    }

    private void loadNextPage() {
        mCurrentPage = mCurrentPage + 1;
        onRequest();
    }

    private void onRequest() {
        // Each call asks for 30 users of page mCurrentPage matching mKey and maps the response's
        // "user_list" into ChatSearchUserVal objects through a Gson TypeToken, since the generic
        // list type is erased at runtime. The stream is tied to this fragment's lifecycle through
        // RxUtil, and results are observed on the main thread because they update the adapter.
        Request.build("?m=Api&c=Chat&a=get_search_user_list")
                .setMethod(1)
                .addBodyParams("keyword", mKey)
                .addBodyParams("page", String.valueOf(mCurrentPage))
                .addBodyParams("pagesize", String.valueOf(30))
                .rx()
                .compose(RxUtil.<ApiResult>bindToLifecycle(ChatSearchFriendFragment.this))
                .map(new Function<ApiResult, List<ChatSearchUserVal>>() {
                    @Override
                    public List<ChatSearchUserVal> apply(@NonNull ApiResult data) {
                        return data.getSuccessList(new TypeToken<List<ChatSearchUserVal>>() {
                        }.getType(), "user_list");
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<ChatSearchUserVal>>() {
                    @Override
                    public void accept(List<ChatSearchUserVal> data) {
                        // The first-page flag is read when the response arrives, from the shared
                        // mCurrentPage.
                        bindUIData(data, mCurrentPage == 1);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        // Only a load-more failure has a load-more footer to stop; further paging
                        // is then switched off.
                        if (mCurrentPage > 1) {
                            mAdapter.finishLoadMore();
                            mAdapter.setLoadMoreEnable(false);
                        }
                        // 加载失败
                        mAdapter.setEmpty(1, 0, 0);
                        mAdapter.notifyDataSetChanged();
                    }
                });
    }

    /**
     * For page 1 the old rows and the empty view are cleared first, then either the rows are shown
     * with paging enabled or the no-result state is set with paging off. For later pages the
     * load-more footer is finished before deciding.
     */
    @SuppressWarnings("unchecked")
    private void bindUIData(List<ChatSearchUserVal> data, boolean firstPage) {
        if (firstPage) {
            mAdapter.clearData();
            mAdapter.cancelEmpty();
            if (data != null && data.size() > 0) {
                mAdapter.addDataList(data);
                mAdapter.notifyDataSetChanged();
                // 至少还有数据
                mAdapter.setLoadMoreEnable(true);
            } else {
                // 无结果
                mAdapter.setEmpty(2, 0, 0);
                mAdapter.setLoadMoreEnable(false);
            }
            return;
        }
        mAdapter.finishLoadMore();
        // Paging stops only on an empty page, not a short one: if page 2 brings 30 users they are
        // appended and paging stays on; if page 3 brings none, paging is turned off.
        if (data != null && data.size() != 0) {
            // 还有数据可以加载
            mAdapter.setLoadMoreEnable(true);
            mAdapter.addDataList(data);
            mAdapter.notifyDataSetChanged();
        } else {
            // 所有数据加载完毕
            mAdapter.setLoadMoreEnable(false);
        }
    }

}
