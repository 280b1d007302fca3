/*
 * Runs the step where recommended accounts are offered for following. It loads recommendations for
 * the tags passed in through open, marks every loaded entry as followed, and lets a tap on an
 * entry's button toggle that mark. Submitting sends all still-marked entries in one request and,
 * on success, finishes with RESULT_OK. The adapter item's follow map is the state shared by
 * loading, toggling and submitting. handleResult lets the opener turn this screen's result into a
 * boolean.
 */
package com.evneren.gugu.modules.welcome.setting.recommend;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.jakewharton.rxbinding2.view.RxView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.base.adapter.EmptyAdapterItem;
import com.evneren.gugu.common.base.adapter.EmptyHolderData;
import com.evneren.gugu.common.interfaces.OnResultCallback;
import com.evneren.gugu.data.center.AnalyticsUtil;
import com.evneren.gugu.data.model.setting.recommend.RecommendObj;
import com.evneren.gugu.data.model.tag.Tag;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.lib.app.ContextProxy;
import com.evneren.lib.app.widget.StatusBarUtil;
import com.evneren.lib.core.common.CollectionUtils;
import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.core.common.ToastUtils;
import com.evneren.lib.core.exception.ExceptionUtils;
import com.evneren.lib.recyclerview.AdapterData;
import com.evneren.lib.recyclerview.MultipleTypeRecyclerAdapter;
import com.trello.rxlifecycle2.android.ActivityEvent;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.io.Serializable;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class RecommendUserActivity extends BaseActivity {

    /**
     * Intent key for the chosen tags, which travel as a Serializable list.
     */
    private static final String EXTRA_SELECT_TAGS = "EXTRA_SELECT_TAGS";

    private static final int REQUEST_CODE = 0x1241;

    private TextView tvSubmit;
    private RecyclerView rvContent;

    private MultipleTypeRecyclerAdapter adapter;

    private RecommendAdapterItem recommendAdapterItem;

    public static void open(@NonNull ContextProxy contextProxy, @Nullable List<Tag> selectTags, Bundle extra) {
        Intent intent = new Intent(contextProxy.getContext(), RecommendUserActivity.class);
        if (extra != null) {
            intent.putExtras(extra);
        }
        // The list is cast to Serializable, so it must be a serializable implementation; a null
        // list is stored as a null extra.
        intent.putExtra(EXTRA_SELECT_TAGS, (Serializable) selectTags);
        contextProxy.startActivityForResult(intent, REQUEST_CODE);
    }

    /**
     * Returns true for this request code whatever the outcome. The callback runs only for
     * RESULT_OK, giving true, or RESULT_FIRST_USER, giving false.
     */
    public static boolean handleResult(int requestCode, int resultCode, Intent data, OnResultCallback<Boolean> callback) {
        if (callback == null) {
            return false;
        }
        if (requestCode != REQUEST_CODE) {
            return false;
        }
        if (resultCode == Activity.RESULT_OK || resultCode == Activity.RESULT_FIRST_USER) {
            callback.onResult(resultCode == Activity.RESULT_OK);
        }
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recommend_user);
        StatusBarUtil.appOverlayStatusBar(this, true, false);
        // May be null when open was given null tags; loadData accepts that.
        final List<Tag> selectTags = (List<Tag>) getIntent().getSerializableExtra(EXTRA_SELECT_TAGS);
        tvSubmit = findViewById(R.id.tv_submit);
        rvContent = findViewById(R.id.rv_content);

        GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
        // The placeholder spans all 3 columns, while each recommended entry takes one, giving
        // three per row.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (adapter != null && adapter.getItemData(position) instanceof EmptyHolderData) {
                    return 3;
                }
                return 1;
            }
        });
        rvContent.setLayoutManager(layoutManager);
        rvContent.setHasFixedSize(true);

        adapter = MultipleTypeRecyclerAdapter.create(this)
                .register(new EmptyAdapterItem().onLoadingAgain(v -> loadData(selectTags)))
                .register(recommendAdapterItem = new RecommendAdapterItem() {
                    @Override
                    protected void onItemClick(@NonNull RecommendObj data, int position) {
                        // Analytics fire only when a tap turns an unmarked entry into a marked
                        // one, with separate events for type 4 and for other types.
                        boolean isFollowed = isFollow(data);
                        if (!isFollowed) {
                            AnalyticsUtil.trackEvent("zy9");
                            if (data.type == 4){
                                AnalyticsUtil.trackEvent("wdl27");
                            } else {
                                AnalyticsUtil.trackEvent("wdl26");
                            }
                        }
                        // Flips the mark; notifyDataSetChanged rebinds all rows so each button's
                        // label and selected state follow it.
                        setFollow(data, !isFollowed);
                        adapter.notifyDataSetChanged();
                    }
                });
        rvContent.setAdapter(adapter);

        // Only the first tap in each 500 ms window is handled, so a quick double tap sends one
        // follow request.
        RxView.clicks(tvSubmit).throttleFirst(500, TimeUnit.MILLISECONDS)
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(o -> {
            AnalyticsUtil.trackEvent("wdl28");
            AnalyticsUtil.trackEvent("zy10");
            RepositoryProvider.providerUser()
                    .followRecommendUserAndChannel(recommendAdapterItem.getFollowRecommends())
                    .compose(bindLoadingAndLife(null, false, ActivityEvent.DESTROY))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<Object>() {
                        @Override
                        public void accept(Object o) throws Exception {
                            // Any successful reply ends the flow with RESULT_OK; a failure shows a
                            // toast and keeps the screen open for another try.
                            gotoNextPage();
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            LogUtils.d(throwable);
                            ToastUtils.show(ExceptionUtils.getDescription(throwable));
                        }
                    });
        });

        loadData(selectTags);
    }

    private void loadData(@Nullable List<Tag> selectTags) {
        // Loads recommendations for the chosen tags. It shows the loading placeholder on subscribe
        // and an error view with a retry on failure, and the request is disposed at destroy.
        RepositoryProvider.providerUser().listRecommendUserAndChannel(selectTags)
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> EmptyAdapterItem.showLoading(adapter))
                .subscribe(new Consumer<List<RecommendObj>>() {
                    @Override
                    public void accept(List<RecommendObj> recommendObjs) throws Exception {
                        EmptyAdapterItem.hideLoading(adapter);
                        if (!CollectionUtils.isEmpty(recommendObjs)) {
                            // Each entry is marked before it is shown, so the list starts fully
                            // selected. For example, five loaded entries mean five are sent on
                            // submit unless some are tapped off.
                            for (RecommendObj recommendObj : recommendObjs) {
                                recommendAdapterItem.setFollow(recommendObj, true);
                            }
                        }
                        AdapterData.DataList contents = adapter.getContents();
                        contents.addAll(recommendObjs);
                        adapter.notifyDataSetChanged();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        LogUtils.e(throwable);
                        ToastUtils.show(ExceptionUtils.getDescription(throwable));
                        EmptyAdapterItem.hideLoading(adapter);
                        EmptyAdapterItem.showError(adapter);
                        adapter.notifyDataSetChanged();
                    }
                });
    }

    /**
     * Finishing here reports RESULT_OK to the opener, which in this flow is
     * RecommendCategoryActivity.
     */
    private void gotoNextPage() {
        exitSetting(true);
    }

    private void exitSetting(boolean result) {
        setResult(result ? Activity.RESULT_OK : Activity.RESULT_FIRST_USER);
        finish();
    }

    @Override
    public String getPageName() {
        return "zczpdyy";
    }
}
