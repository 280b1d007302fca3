/*
 * Shows the current user's prestige records as a paged list inside a ListFragment, loading 30
 * records per page from the assessment repository. onPostCreate takes the prestige_value text view
 * from the host activity and starts the first load. loadNextPageData advances currentPage, and
 * loadPageData fetches that page. Each accepted response writes the total count into that text
 * view and passes the records to bindUIData, which replaces the list for page 1 and appends for
 * later pages. ItemRegister binds each PrestigeRecord to a row with avatar, title, date, value and
 * an optional tip.
 */
package com.evneren.gugu.module.assessment.prestigelist;

import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.utils.support.recycler.AbsRecyclerRegister;
import com.evneren.gugu.common.utils.support.recycler.AbsSingleRecyclerRegister;
import com.evneren.gugu.common.utils.support.recycler.BaseRecyclerHolder;
import com.evneren.gugu.data.model.assessment.PrestigeRecord;
import com.evneren.gugu.data.model.assessment.PrestigeRecordWrapper;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.modules.home.square.ListFragment;
import com.evneren.gugu.modules.user.view.UserAvatar;
import com.evneren.lib.core.common.HtmlStringBuilder;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.List;

public class PrestigeListFragment extends ListFragment {
    public static Fragment newInstance() {
        return new PrestigeListFragment();
    }

    @Override
    public void setupRecyclerView(@NonNull RecyclerView recyclerView) {
        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
        // Each row gets a 1-pixel offset below it, leaving a thin gap between rows.
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                outRect.set(0, 0, 0, 1);
            }
        });
    }

    @NonNull
    @Override
    public List<AbsRecyclerRegister> setupDataRegister() {
        return toList(new ItemRegister());
    }

    /**
     * This view belongs to the host activity, not to the fragment. It stays null if no activity is
     * attached when onPostCreate runs, and then the total count is simply not shown.
     */
    private TextView textView;

    @Override
    public void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (getActivity() != null) {
            textView = (TextView) getActivity().findViewById(R.id.prestige_value);
        }
        loadFirstPageData(true);
    }

    /**
     * Holds the 1-based number of the page most recently requested. loadFirstPageData resets it to
     * 1, loadNextPageData increments it, and a failed later page that is still current decrements
     * it.
     */
    private int currentPage = 1;
    @Override
    public void loadFirstPageData(boolean isShowLoading) {
        if (isShowLoading) {
            showForceLoading();
        }
        currentPage = 1;
        loadPageData(null);
    }

    @Override
    public void loadNextPageData(@Nullable Object data) {
        // Load-more proceeds only when the passed item is a PrestigeRecord. Any other value,
        // including null, is ignored and the page number stays the same.
        if (data instanceof PrestigeRecord) {
            currentPage += 1;
            loadPageData((PrestigeRecord) data);
        }
    }

    /**
     * Results are handled on the main thread and stop when the fragment's lifecycle ends. Both
     * callbacks use the page that was requested.
     */
    private void loadPageData(@Nullable PrestigeRecord lastItem) {
        // The page is captured so both callbacks can compare it with currentPage when the response
        // arrives. For example, page 2 is requested and a refresh then resets currentPage to 1.
        // When page 2 arrives, page != 1 and page != currentPage, so its records are dropped.
        final int page = currentPage;
        RepositoryProvider.providerAssessmentRepository()
                .getPrestigeRecordList(currentPage, 30)
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        new Consumer<PrestigeRecordWrapper>() {
                            @Override
                            public void accept(PrestigeRecordWrapper list) {
                                if (page != 1 && page != currentPage) {
                                    // A later page that is no longer current only closes its
                                    // load-more. A first page is always bound.
                                    mAdapter.finishLoadMore();
                                    return;
                                }
                                mSwipeRefreshLayout.finishRefreshing();
                                if (textView != null) {
                                    textView.setText(String.valueOf(list.count));
                                }
                                bindUIData(list.records, page == 1);
                            }
                        },
                        new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable e) {
                                e.printStackTrace();
                                // Only a failed first page switches to the error state. A later-page
                                // failure closes load-more and steps the page back.
                                if (page == 1) {
                                    showLoadingError();
                                } else {
                                    mAdapter.finishLoadMore();
                                    // The page steps back only while it is still current, so the
                                    // next load-more asks for the same page again. For example,
                                    // page 3 fails while currentPage is 3, currentPage becomes 2,
                                    // and the next load-more increments it to 3 again.
                                    if (page == currentPage) {
                                        currentPage -= 1;
                                    }
                                }
                            }
                        }
                );
    }

    private void bindUIData(List<PrestigeRecord> list, boolean isFirstPage) {
        if (isFirstPage) {
            // An empty first page shows the empty state and does not clear the adapter's existing
            // rows. A non-empty one replaces the rows and then checks whether the list already
            // needs more.
            if (list.size() == 0) {
                showLoadingEmpty();
            } else {
                showLoadingFinish();
                mAdapter.clearData();
                mAdapter.addDataList(list);
                mAdapter.setLoadMoreEnable(true);
                mAdapter.checkLoadMore(mRecyclerView);
            }
        } else {
            mAdapter.finishLoadMore();
            // An empty later page turns load-more off, which ends paging. A non-empty page keeps
            // it on however few records it holds.
            if (list.size() == 0) {
                mAdapter.setLoadMoreEnable(false);
            } else {
                mAdapter.addDataList(list);
                mAdapter.setLoadMoreEnable(true);
            }
        }
    }

    private class ItemRegister extends AbsSingleRecyclerRegister<PrestigeRecord> {
        ItemRegister() {
            super(R.layout.recycler_item_prestige_record);
        }

        @Override
        public Class<? extends PrestigeRecord> getDataClass() {
            return PrestigeRecord.class;
        }

        @Override
        public BaseRecyclerHolder<PrestigeRecord> onCreateHolder(View itemView, int viewType) {
            return new ViewHolder(itemView, viewType);
        }

        class ViewHolder extends BaseRecyclerHolder<PrestigeRecord> {
            UserAvatar mUserAvatar;
            TextView titleView;
            TextView dateView;
            TextView prestigeView;
            TextView tipView;

            /**
             * One builder is reused per holder. The clear call in setData is needed, or titles
             * from earlier bound records would pile up.
             */
            private HtmlStringBuilder stringBuilder = new HtmlStringBuilder();

            ViewHolder(View itemView, int viewType) {
                super(itemView, viewType);
                mUserAvatar = (UserAvatar) itemView.findViewById(R.id.avatar);
                titleView = (TextView) itemView.findViewById(R.id.title);
                dateView = (TextView) itemView.findViewById(R.id.tv_date);
                prestigeView = (TextView) itemView.findViewById(R.id.prestige_value);
                tipView = (TextView) itemView.findViewById(R.id.tips);
            }

            @Override
            public void setData(PrestigeRecord data) {
                super.setData(data);
                if (data != null) {
                    // Type 3 records get the placeholder avatar with identity -1. Every other type
                    // loads its own avatar at 30 by 30 through TPUtil.parseImg.
                    if (data.type == 3) {
                        // anonymous record: local placeholder avatar resource
                        Uri uri = Uri.parse("res://" + itemView.getContext().getPackageName() + "/2131232967");
                        mUserAvatar.setAvatar(uri);
                        mUserAvatar.setIdentity(-1);
                    } else {
                        mUserAvatar.setAvatar(TPUtil.parseImg(data.avatar, 30, 30));
                        mUserAvatar.setIdentity(data.identityLevel);
                    }


                    stringBuilder.clear();
                    // The title prefix depends on the type. Type 3 gets a fixed label, type 2 gets
                    // the nickname in color, and any other type shows only the description.
                    if (data.type == 3) {
                        stringBuilder.appendStr("匿名").appendSpace();
                    } else if (data.type == 2) {
                        stringBuilder.appendColorStr("#fc9600", data.nickname).appendSpace();
                    }
                    stringBuilder.appendStr(data.desc);
                    titleView.setText(stringBuilder.build());

                    dateView.setText(data.dateStr);
                    prestigeView.setText(data.valueStr);
                    // The tip is hidden when limitDesc is null or empty and set otherwise, so a
                    // recycled row never keeps the previous record's tip.
                    if (TextUtils.isEmpty(data.limitDesc)) {
                        tipView.setVisibility(View.GONE);
                    } else {
                        tipView.setVisibility(View.VISIBLE);
                        tipView.setText(data.limitDesc);
                    }

                }
            }
        }
    }
}
