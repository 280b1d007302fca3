/*
 * Pages through homework for the tutor id given in "extra_user_id", 20 items per request, using a
 * PagingRequest that feeds a LoadMoreRecyclerAdapter. Pull-to-refresh reloads from the start after
 * 500 ms, and reaching the list end asks for the next page. Each row shows a thumbnail, a status
 * icon, the title and the like count. Tapping a row opens H5Activity with the row's comic id.
 */
package com.evneren.gugu.modules.tribe.activity;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.reflect.TypeToken;
import com.evneren.gugu.R;
import com.evneren.gugu.common.api.core.PagingRequest;
import com.evneren.gugu.common.api.core.callback.SingleTypeRefreshAndLoadMoreCallback;
import com.evneren.gugu.common.api.core.interfaces.ISingleTypeRefreshAndLoadMoreDataRefRule;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.interfaces.OnLoadingAgainListener;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.utils.support.recycler.AbsSingleRecyclerRegister;
import com.evneren.gugu.common.utils.support.recycler.BaseRecyclerHolder;
import com.evneren.gugu.common.utils.support.recycler.loadmore.ILoadMoreListener;
import com.evneren.gugu.common.utils.support.recycler.loadmore.LoadMoreRecyclerAdapter;
import com.evneren.gugu.common.widget.pull_to_refresh.ChuManRefreshLayout;
import com.evneren.gugu.modules.tribe.domain.Homework;
import com.evneren.gugu.modules.web_h5.H5Activity;

import java.util.List;

public class MyHomeworkActivity extends BaseActivity {

    private ChuManRefreshLayout srlContent;
    private RecyclerView rvContent;
    private LoadMoreRecyclerAdapter adapter;
    private PagingRequest homeworkListRequest;
    private String tutorID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_homework);
        srlContent = (ChuManRefreshLayout) findView(R.id.srl_content);
        rvContent = (RecyclerView) findView(R.id.rv_content);

        // Is null when the extra is missing, and is passed as is as the tutor_id parameter.
        tutorID = getIntent().getStringExtra("extra_user_id");

        srlContent.setRefreshListener(new ChuManRefreshLayout.IRefreshListener() {
            @Override
            public void onRefresh() {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The null checks in these listeners skip work until homeworkListRequest
                        // is assigned at the end of onCreate.
                        if (homeworkListRequest != null) {
                            homeworkListRequest.refresh();
                        }
                    }
                }, 500);
            }
        });
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        rvContent.setLayoutManager(linearLayoutManager);
        rvContent.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));

        adapter = new LoadMoreRecyclerAdapter(rvContent);
        adapter.addRegister(new AbsSingleRecyclerRegister<Homework>(R.layout.item_my_homework) {

            @Override
            public Class<? extends Homework> getDataClass() {
                return Homework.class;
            }

            @Override
            public BaseRecyclerHolder<Homework> onCreateHolder(View root, int layout) {
                return new HomeworkHolder(root, layout);
            }
        });
        adapter.setLoadMoreListener(new ILoadMoreListener() {

            @Override
            public void onLoadMore() {
                if (homeworkListRequest != null) {
                    homeworkListRequest.loadMore();
                }
            }
        });
        adapter.setOnLoadingAgainListener(new OnLoadingAgainListener() {

            @Override
            public void onLoadingAgain(View view) {
                // Retry asks for the next page rather than refreshing, then resets the adapter to
                // empty state 0.
                if (homeworkListRequest != null) {
                    homeworkListRequest.loadMore();
                    adapter.setEmpty(0, 0, 0);
                }
            }
        });
        rvContent.setAdapter(adapter);


        SingleTypeRefreshAndLoadMoreCallback<List<Homework>> listener = new SingleTypeRefreshAndLoadMoreCallback<List<Homework>>() {
            @Override
            protected void onRefreshDataSuccess(List<Homework> result) {
                adapter.clearData();

                if (result != null && result.size() > 0) {
                    adapter.addDataList(result);
                    adapter.setLoadMoreEnable(true);
                    adapter.cancelEmpty();
                } else {
                    adapter.setEmpty(2, 0, 0);
                }

                srlContent.setRefreshing(false);
            }

            @Override
            protected void onLoadMoreDataSuccess(List<Homework> result) {
                adapter.addDataList(result);
                // Ends the load-more indicator after the new page has been appended, then redraws
                // the whole list.
                adapter.finishLoadMore();
                adapter.notifyDataSetChanged();
            }

            @Override
            protected void onNoMoreData() {
                // Called when the rule below reports the end, and stops further load-more
                // requests.
                adapter.setLoadMoreEnable(false);
            }
        };
        listener.setRule(new ISingleTypeRefreshAndLoadMoreDataRefRule<List<Homework>>() {
            @Override
            public List<Homework> parseToTargetData(ApiResult apiResult) {
                return apiResult.getSuccessList(new TypeToken<List<Homework>>() {}.getType(), "homework_list");
            }

            @Override
            public boolean isNoMoreData(@Nullable List<Homework> data) {
                return data == null || data.size() <= 0;
            }
        });

        homeworkListRequest = new PagingRequest(this, "?m=Api&c=Tribe&a=get_trainee_homework_list")
                .setMethod(0)
                .setPageSize(20)
                .addUrlParams("tutor_id", tutorID)
                .setListener(listener);
        // The initial empty state 0 is shown until the first refresh answers.
        adapter.setEmpty(0, 0, 0);
        homeworkListRequest.refresh();
    }


    private class HomeworkHolder extends BaseRecyclerHolder<Homework> implements View.OnClickListener {

        private SimpleDraweeView sdvTitle;
        private ImageView ivStatus;
        private TextView tvName;

        private TextView tvLike;

        public HomeworkHolder(View itemView, int layoutRes) {
            super(itemView, layoutRes);

            sdvTitle = (SimpleDraweeView) getView(R.id.sdv_title);
            ivStatus = (ImageView) getView(R.id.iv_status);
            tvName = (TextView) getView(R.id.tv_name);
            tvLike = (TextView) getView(R.id.tv_like);

            itemView.setOnClickListener(this);
        }

        @Override
        public void setData(Homework data) {
            super.setData(data);
            sdvTitle.setImageURI(TPUtil.parseThumbImg(data.getTitle_image()));
            // Status 1, 2 and 3 each select an icon. Any other status leaves ivStatus with
            // whatever image it had before.
            switch (data.getStatus()) {
                case 1:
                    ivStatus.setImageResource(R.drawable.jb_wpg);
                    break;
                case 2:
                    ivStatus.setImageResource(R.drawable.jb_ypg);
                    break;
                case 3:
                    ivStatus.setImageResource(R.drawable.jb_dpg);
                    break;
            }
            tvName.setText(data.getTitle());
            tvLike.setText(String.valueOf(data.getLikes()));
        }

        @Override
        public void onClick(View v) {
            // Rows without data ignore taps.
            if (getData() != null) {
                H5Activity.open(MyHomeworkActivity.this, getData().getComic_id());
            }
        }
    }
}
