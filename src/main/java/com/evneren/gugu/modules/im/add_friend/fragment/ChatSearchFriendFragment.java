/*
 * Shows paged search results for one keyword, which arrives in the "keyword" argument.
 * onViewCreated sets up a LoadMoreRecyclerAdapter that uses ChatSearchFriendItem for its rows,
 * then loads page 1. The adapter's retry callback reloads page 1, and its load-more callback asks
 * for the next page. Each request posts the keyword, the page number and a page size of 30, then
 * maps the reply to ChatSearchUserVal rows. bindUIData then replaces or extends the list on the
 * main thread. mCurrentPage is the state every callback reads to tell a refresh from a later page.
 */
package com.evneren.gugu.modules.im.add_friend.fragment;

import android.os.Bundle;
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
import com.evneren.gugu.modules.im.add_friend.domain.ChatSearchUserVal;
import com.evneren.gugu.modules.im.add_friend.widget.ChatSearchFriendItem;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.List;

public class ChatSearchFriendFragment extends BaseFragment {

    private RecyclerView mRecyclerView;
    private LoadMoreRecyclerAdapter mAdapter;
    private String mKey;
    private int mCurrentPage = 1;

    /**
     * The keyword goes into the fragment arguments under "keyword", which is the key onViewCreated
     * reads it back from.
     */
    public static ChatSearchFriendFragment newInstance(String key) {
        ChatSearchFriendFragment fragment = new ChatSearchFriendFragment();
        Bundle args = new Bundle();
        args.putString("keyword", key);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_chat_search_friend, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {

        mKey = getArguments().getString("keyword");

        mRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);

        mAdapter = new LoadMoreRecyclerAdapter(mRecyclerView);
        mAdapter.addRegister(new ChatSearchFriendItem());

        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        mRecyclerView.setAdapter(mAdapter);

        // The adapter starts in an empty state with code 0. This is replaced by rows, by code 2
        // when the first page is empty, or by code 1 when a request fails.
        mAdapter.setEmpty(0, 0, 0);
        mAdapter.notifyDataSetChanged();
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

    /**
     * Resetting to 1 makes the reply take the refresh path in bindUIData, which clears the old
     * rows.
     */
    private void loadFirstPage() {
        mCurrentPage = 1;
        onRequest();
    }

    /**
     * The page is raised before the request, so from page 1 the next call asks for page 2, and its
     * reply is appended.
     */
    private void loadNextPage() {
        mCurrentPage++;
        onRequest();
    }

    private void onRequest() {
        Request.build("?m=Api&c=Chat&a=get_search_user_list")
                .setMethod(1)
                .addBodyParams("keyword", mKey)
                .addBodyParams("page", String.valueOf(mCurrentPage + ""))
                .addBodyParams("pagesize", String.valueOf(30 + ""))
                .rx()
                .compose(RxUtil.<ApiResult>bindToLifecycle(this))
                .map(new Function<ApiResult, List<ChatSearchUserVal>>() {
                    @Override
                    public List<ChatSearchUserVal> apply(@NonNull ApiResult result) throws Exception {
                        // Takes the "user_list" array out of a successful reply as a list of
                        // ChatSearchUserVal.
                        return result.getSuccessList(new TypeToken<List<ChatSearchUserVal>>(){}.getType(), "user_list");
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<ChatSearchUserVal>>() {
                    @Override
                    public void accept(List<ChatSearchUserVal> list) throws Exception {
                        // A page number of 1 marks the reply as a refresh; any higher page is
                        // appended.
                        bindUIData(list, mCurrentPage == 1);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) throws Exception {
                        // After a failed later page, the load-more footer is stopped and further
                        // paging is turned off. Every failure, on the first page or a later one,
                        // then sets the empty state with code 1.
                        if (mCurrentPage > 1) {
                            mAdapter.finishLoadMore();
                            mAdapter.setLoadMoreEnable(false);
                        }
                        mAdapter.setEmpty(1, 0, 0);
                        mAdapter.notifyDataSetChanged();
                    }
                });
    }

    /**
     * On a refresh, old rows and any empty state are cleared. A non-empty list is then shown with
     * paging on, and an empty one sets empty code 2 with paging off. On a later page, the footer
     * is finished first. An empty page turns paging off and keeps the rows; a non-empty page is
     * appended and leaves paging on. Example: page 1 returns 30 rows, so 30 are shown and paging
     * is on. Page 2 returns none, so 30 rows stay and paging is off.
     */
    private void bindUIData(List<ChatSearchUserVal> list, boolean isRefresh) {
        if (isRefresh) {
            mAdapter.clearData();
            mAdapter.cancelEmpty();
            if (list != null && list.size() > 0) {
                mAdapter.addDataList(list);
                mAdapter.notifyDataSetChanged();
                mAdapter.setLoadMoreEnable(true);
            } else {
                mAdapter.setEmpty(2, 0, 0);
                mAdapter.setLoadMoreEnable(false);
            }
        } else {
            mAdapter.finishLoadMore();
            if (list == null || list.size() == 0) {
                mAdapter.setLoadMoreEnable(false);
            } else {
                mAdapter.setLoadMoreEnable(true);
                mAdapter.addDataList(list);
                mAdapter.notifyDataSetChanged();
            }
        }
    }
}
