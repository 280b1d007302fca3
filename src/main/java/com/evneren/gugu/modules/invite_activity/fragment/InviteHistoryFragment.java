/*
 * Shows a paged list of invitees under a header row holding the invitee count. The adapter is
 * registered with one convert for Integer items and one for Invitee items, which are the two item
 * types added here. Nothing loads until the activity calls update, which adds the count item and
 * requests page 1. After that, the load-more listener requests further pages, and the page field
 * tracks the next page to fetch.
 */
package com.evneren.gugu.modules.invite_activity.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseFragment;
import com.evneren.gugu.common.base.adapter.MultipleRecyclerAdapter;
import com.evneren.gugu.data.model.invite.Invitee;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.modules.invite_activity.adapter.InviteHistoryTitleAdapterConvert;
import com.evneren.gugu.modules.invite_activity.adapter.InviteHistoryUserAdapterConvert;
import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.core.common.ToastUtils;
import com.evneren.lib.core.exception.ExceptionUtils;
import com.evneren.lib.recyclerview.OnLoadMoreListener;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.List;

public class InviteHistoryFragment extends BaseFragment {
    private RecyclerView rvHistory;
    private MultipleRecyclerAdapter adapterHistory;

    /**
     * Holds the next page to request. It is reset to 1 on a fresh load and incremented after each
     * successful response.
     */
    private int page;

    public static InviteHistoryFragment newInstance() {
        return new InviteHistoryFragment();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_invite_history, container, false);
        return contentView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        rvHistory = (RecyclerView) view.findViewById(R.id.id_stickynavlayout_innerscrollview);
        rvHistory.setHasFixedSize(true);
        rvHistory.setAdapter(adapterHistory = MultipleRecyclerAdapter.create()
                .register(new InviteHistoryTitleAdapterConvert())
                .register(new InviteHistoryUserAdapterConvert())
        );

        adapterHistory.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Load-more keeps the current page value instead of resetting it.
                requestData(true);
            }
        });
    }

    private void requestData(boolean isLoadMore) {
        Observable.just(isLoadMore)
                .flatMap(new Function<Boolean, Observable<List<Invitee>>>() {
                    @Override
                    public Observable<List<Invitee>> apply(Boolean aBoolean) throws Exception {
                        // A fresh load resets page to 1 before the repository call reads it, while
                        // load-more sends whatever page the last success left.
                        if (!aBoolean) {
                            page = 1;
                        }
                        return RepositoryProvider.providerInvite().myInviteeListNew(page);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<List<Invitee>>bindToLifecycle())
                .subscribe(new Consumer<List<Invitee>>() {
                    @Override
                    public void accept(List<Invitee> data) throws Exception {
                        // After the fresh load of page 1, page becomes 2, so the next load-more
                        // asks for page 2. A failed request leaves page unchanged, so a later
                        // attempt asks for the same page again.
                        page++;
                        // An empty page turns load-more off, which ends paging until something
                        // turns it back on.
                        adapterHistory.setEnableLoadMore(data.size() > 0);
                        adapterHistory.addData(data);
                        adapterHistory.notifyDataSetChanged();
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
     * Requires onViewCreated to have run already, because adapterHistory is only assigned there.
     * The count is added as the Integer header item before the fresh load starts.
     */
    public void update(int inviteeNum) {
        adapterHistory.append(0, inviteeNum);
        requestData(false);
    }
}
