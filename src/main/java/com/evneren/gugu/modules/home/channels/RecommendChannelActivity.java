/*
 * Shows a paged list of recommended channels. The activity installs ChannelsFragment once. The
 * fragment loads page 1 after it is created and loads further pages when the adapter asks for
 * more. Each request fetches 30 channels from the selected channel list endpoint, maps the
 * result's "list" field to Channel objects, and binds them on the main thread. mCurrentPage is the
 * shared paging state: first loads reset it to 1, next-page loads raise it, and a failed later
 * page can step it back. Tapping a row opens the channel reading screen for that row's channel id.
 */
package com.evneren.gugu.modules.home.channels;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.reflect.TypeToken;
import com.evneren.gugu.R;
import com.evneren.gugu.common.api.core.Request;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.utils.rx.RxUtil;
import com.evneren.gugu.common.utils.support.recycler.AbsRecyclerRegister;
import com.evneren.gugu.common.utils.support.recycler.AbsSingleRecyclerRegister;
import com.evneren.gugu.common.utils.support.recycler.BaseRecyclerHolder;
import com.evneren.gugu.common.widget.text.PrefixTagTextView;
import com.evneren.gugu.data.model.channel.Channel;
import com.evneren.gugu.modules.channel_read.ChannelReadMainActivity;
import com.evneren.gugu.modules.home.square.ListFragment;
import com.evneren.lib.app.ContextProxy;
import com.evneren.lib.core.common.HtmlStringBuilder;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.List;

/**
 * 强推
 */

public class RecommendChannelActivity extends BaseActivity {
    public static void open(final Context context) {
        Intent starter = new Intent(context, RecommendChannelActivity.class);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recommend_channels);

        if (savedInstanceState == null) {
            // The fragment is only added on first creation, so a recreated activity keeps the
            // fragment it restores.
            getSupportFragmentManager().beginTransaction().replace(R.id.channel_container, ChannelsFragment.newInstance()).commitNow();
        }
    }

    public static class ChannelsFragment extends ListFragment {
        public static ChannelsFragment newInstance() {
            return new ChannelsFragment();
        }

        /**
         * The number of the page most recently requested. Pages start at 1.
         */
        private int mCurrentPage = 1;

        @Override
        public void onPostCreate(@Nullable final Bundle savedInstanceState) {
            super.onPostCreate(savedInstanceState);
            // force is true here, so the full-screen loading view shows and the swipe-refresh
            // finish call is skipped.
            loadFirstPageData(true);
        }

        @Override
        public void setupRecyclerView(@NonNull RecyclerView recyclerView) {
            recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(final Rect outRect, final View view, final RecyclerView parent, final RecyclerView.State state) {
                    // Leaves a 1px space under every row.
                    outRect.set(0, 0, 0, 1);
                }
            });
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        }

        @NonNull
        @Override
        public List<AbsRecyclerRegister> setupDataRegister() {
            return toList(new ChannelItemRegister());
        }

        @Override
        public void loadFirstPageData(final boolean force) {
            if (force) {
                showForceLoading();
            }
            // The counter is reset before the request, so the URL and the captured page both use
            // page 1.
            mCurrentPage = 1;
            loadData(force);
        }

        @Override
        public void loadNextPageData(@Nullable final Object lastItem) {
            // The counter is raised before the request is sent. lastItem is not used, because
            // paging depends only on the counter.
            mCurrentPage++;
            loadData(false);
        }

        private void loadData(final boolean force) {
            // The page is captured at send time because mCurrentPage can change before this
            // response arrives.
            final int page = mCurrentPage;
            // The page size is fixed at 30 and goes in as a URL parameter next to the page number.
            Request.build("?m=Api&c=Channel&a=get_selected_channel_list").setMethod(0)
                    .addUrlParams("page", String.valueOf(mCurrentPage))
                    .addUrlParams("pagesize", "30")
                    .rx().compose(RxUtil.<ApiResult>bindToLifecycle(this)).map(new Function<ApiResult, List<Channel>>() {
                @Override
                public List<Channel> apply(@NonNull final ApiResult apiResult) {
                    return apiResult.getSuccessList(new TypeToken<List<Channel>>() {
                    }.getType(), "list");
                }
            }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<List<Channel>>() {
                @Override
                public void accept(final List<Channel> channels) {
                    // Only non-forced loads end the swipe refresh. A forced load shows the loading
                    // view instead.
                    if (!force) {
                        mSwipeRefreshLayout.finishRefreshing();
                    }
                    // Uses the page this request was sent for. Only a page-1 response
                    // replaces the adapter content; any other page is appended.
                    bindUIData(channels, page == 1);
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(final Throwable throwable) {
                    throwable.printStackTrace();
                    if (!force) {
                        mSwipeRefreshLayout.finishRefreshing();
                    }
                    // When the first page fails, the error view replaces the whole list.
                    if (page == 1) {
                        showLoadingError();
                    } else {
                        // Step back so the next load more asks for this page again.
                        if (mCurrentPage == page) {
                            mCurrentPage--;
                        }
                        mAdapter.finishLoadMore();
                    }
                }
            });
        }

        /**
         * A first page clears and refills the adapter, or shows the empty view when it is null or
         * empty. A later page is appended and keeps load more on. A null or empty later page turns
         * load more off. For example, if page 2 returns 0 channels, load more is disabled.
         */
        private void bindUIData(final @Nullable List<Channel> datas, boolean isFirstPage) {
            if (isFirstPage) {
                if (datas == null || datas.size() == 0) {
                    showLoadingEmpty();
                } else {
                    showLoadingFinish();
                    mAdapter.clearData();
                    mAdapter.addDataList(datas);
                    mAdapter.setLoadMoreEnable(true);
                    // This runs after the new list and the load-more flag are set, so the check
                    // sees both.
                    mAdapter.checkLoadMore(mRecyclerView);
                }
            } else {
                // Load more is finished first, so its state ends even when the page brings no
                // rows.
                mAdapter.finishLoadMore();
                if (datas != null && datas.size() != 0) {
                    mAdapter.addDataList(datas);
                    mAdapter.setLoadMoreEnable(true);
                } else {
                    mAdapter.setLoadMoreEnable(false);
                }
            }
        }

        /**
         * Binds Channel items to the channel list row layout through ChannelItemHolder, with one
         * view type for every row.
         */
        private class ChannelItemRegister extends AbsSingleRecyclerRegister<Channel> {
            ChannelItemRegister() {
                super(R.layout.recycler_item_channel_list);
            }

            @Override
            public Class<? extends Channel> getDataClass() {
                return Channel.class;
            }

            @Override
            public BaseRecyclerHolder<Channel> onCreateHolder(final View view, final int viewType) {
                return new ChannelItemHolder(view, viewType);
            }
        }

        private class ChannelItemHolder extends BaseRecyclerHolder<Channel> {
            SimpleDraweeView cover;
            TextView title;
            TextView artNum;
            TextView followNum;
            PrefixTagTextView descText;

            ChannelItemHolder(final View itemView, final int viewType) {
                super(itemView, viewType);
                cover = (SimpleDraweeView) itemView.findViewById(R.id.image_view);
                title = (TextView) itemView.findViewById(R.id.channel_title);
                artNum = (TextView) itemView.findViewById(R.id.art_num);
                followNum = (TextView) itemView.findViewById(R.id.follow_num);
                descText = (PrefixTagTextView) itemView.findViewById(R.id.channel_desc);
            }

            @Override
            public void setData(@Nullable final Channel data) {
                super.setData(data);
                if (data == null) {
                    return;
                }
                // The cover is requested at 61x61 through TPUtil from the channel's title image.
                cover.setImageURI(TPUtil.parseImg(data.title_image, 61, 61));
                title.setText(data.title);
                // Tag 2 and tag 1 each show a different trailing icon. Any other value clears the
                // icon, which matters because holders are reused and would otherwise keep an
                // earlier row's icon.
                if (data.tag == 2) {
                    title.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_home_channel_spec, 0);
                } else if (data.tag == 1) {
                    title.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_home_channel_offical, 0);
                } else {
                    title.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                }
                // One builder serves both count lines. clear() resets it between the follow count
                // and the work count, each shown with a grey label and a yellow number.
                HtmlStringBuilder builder = new HtmlStringBuilder();
                builder.appendColorStr("#666666", "关注 ").appendColorStr("#ffc440", String.valueOf(data.follow_num));
                followNum.setText(builder.build());

                builder.clear().appendColorStr("#666666", "作品 ").appendColorStr("#ffc440", String.valueOf(data.content_num));
                artNum.setText(builder.build());

                // Collects the tag names in order. A null or empty tag_list gives an empty list,
                // which is passed along with the description.
                List<String> tags = new ArrayList<>();
                if (data.tag_list != null && data.tag_list.size() > 0) {
                    for (int i = 0; i < data.tag_list.size(); i++) {
                        tags.add(data.tag_list.get(i).tag_name);
                    }
                }
                descText.setTextString(tags, data.desc);

                // The listener is set again on each bind, so a reused row opens the channel it
                // shows now. The view's context is wrapped in a ContextProxy before the screen is
                // opened.
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        ChannelReadMainActivity.open(new ContextProxy(v.getContext()), data.channel_id);
                    }
                });
            }
        }
    }
}
