/*
 * Runs the onboarding step where the user reviews recommended works and chooses which ones to
 * subscribe to. On creation it fetches the works into a MultipleTypeRecyclerAdapter, and the
 * WorksAdapterItem in that adapter holds each work's follow state. Both the skip and submit
 * buttons first send the currently followed works to the subscribe repository. Skip then finishes
 * this screen as completed. Submit instead opens RecommendUserActivity with the selected tags and
 * the incoming extras, and this screen finishes once that one reports back through
 * onActivityResult. Callers start the screen with open and read its outcome with handleResult.
 */
package com.evneren.gugu.modules.welcome.setting.recommend;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.jakewharton.rxbinding2.view.RxView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.base.adapter.EmptyAdapterItem;
import com.evneren.gugu.common.interfaces.OnResultCallback;
import com.evneren.gugu.data.center.AnalyticsUtil;
import com.evneren.gugu.data.model.setting.recommend.RecommendWorks;
import com.evneren.gugu.data.model.tag.Tag;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.lib.app.ContextProxy;
import com.evneren.lib.app.widget.StatusBarUtil;
import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.core.common.ToastUtils;
import com.evneren.lib.core.exception.ExceptionUtils;
import com.evneren.lib.recyclerview.MultipleTypeRecyclerAdapter;
import com.evneren.lib.recyclerview.decoration.ColorDividerItemDecoration;
import com.trello.rxlifecycle2.android.ActivityEvent;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.io.Serializable;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class RecommendWorksActivity extends BaseActivity {
    /**
     * Intent key for the tag list; it is read back in onCreate and only forwarded to the next
     * page.
     */
    private static final String EXTRA_SELECT_TAGS = "EXTRA_SELECT_TAGS";
    /**
     * Shared by open and handleResult, so a result is recognised only if it came from a launch
     * made through open.
     */
    private static final int REQUEST_CODE = 0x1240;

    private TextView tvSkip;
    private TextView tvSubmit;
    private RecyclerView rvContent;
    private MultipleTypeRecyclerAdapter adapter;
    private WorksAdapterItem worksAdapterItem;

    /**
     * Null when the caller passed no tags or the extra is missing; it is never read here, only
     * passed on in gotoNextPage.
     */
    @Nullable
    private List<Tag> selectTags;

    /**
     * Copies the caller's extras first and then adds the tag list, so a caller extra stored under
     * EXTRA_SELECT_TAGS is overwritten.
     */
    public static void open(@NonNull ContextProxy contextProxy, @Nullable List<Tag> selectTags, Bundle extras) {
        Intent intent = new Intent(contextProxy.getContext(), RecommendWorksActivity.class);
        if (extras != null) {
            intent.putExtras(extras);
        }
        intent.putExtra(EXTRA_SELECT_TAGS, (Serializable) selectTags);
        contextProxy.startActivityForResult(intent, REQUEST_CODE);
    }

    /**
     * Returns true whenever the request code is ours, even if the callback is not invoked; returns
     * false without doing anything when the callback is null.
     */
    public static boolean handleResult(int requestCode, int resultCode, Intent data, OnResultCallback<Boolean> callback) {
        if (callback == null) {
            return false;
        }
        if (requestCode != REQUEST_CODE) {
            return false;
        }
        // RESULT_OK reports true; 1 equals RESULT_FIRST_USER, which exitSetting(false) sets, and
        // reports false. Any other code, such as RESULT_CANCELED from the back button, reports
        // nothing but still counts as handled.
        if (resultCode == RESULT_OK || resultCode == 1) {
            callback.onResult(resultCode == RESULT_OK);
        }
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recommend_works);
        StatusBarUtil.appOverlayStatusBar(this, true, false);
        // Unchecked cast of the serialized list; the result is null if open was given null.
        selectTags = (List<Tag>) getIntent().getSerializableExtra(EXTRA_SELECT_TAGS);
        tvSkip = (TextView) findViewById(R.id.tv_skip);
        tvSubmit = (TextView) findViewById(R.id.tv_submit);
        rvContent = (RecyclerView) findViewById(R.id.rv_content);
        // Skip still submits whatever is followed, because every shown work starts out followed,
        // and then closes as completed.
        tvSkip.setOnClickListener(v -> {
            AnalyticsUtil.trackEvent("wdl24");
            AnalyticsUtil.trackEvent("zy7");
            subscribeWorks()
                    .compose(bindLoadingAndLife(null, false))
                    .subscribe(jsonElement -> exitSetting(true), throwable -> {
                        LogUtils.e(throwable);
                        ToastUtils.show(ExceptionUtils.getDescription(throwable));
                    });
        });
        worksAdapterItem = new WorksAdapterItem() {
            @Override
            protected void onItemClick(@NonNull RecommendWorks recommendWorks, int position) {
                // A work that has not been seen yet counts as followed, so the first tap on a
                // shown work unfollows it; the analytics events fire only on the unfollowed to
                // followed transition.
                boolean follow = isFollow(recommendWorks);
                if (!follow) {
                    AnalyticsUtil.trackEvent("wdl23");
                    AnalyticsUtil.trackEvent("zy6");
                }
                setFollow(recommendWorks, !follow);
                // A full refresh re-runs convert so the follow button's selected state and label
                // pick up the toggled value.
                adapter.notifyDataSetChanged();
            }
        };
        // The empty or error row's retry action calls loadData again, which appends the fetched
        // works to the adapter's contents.
        adapter = MultipleTypeRecyclerAdapter.create(this)
                .register(new EmptyAdapterItem().onLoadingAgain(view -> loadData()))
                .register(worksAdapterItem);
        rvContent.setHasFixedSize(true);
        rvContent.addItemDecoration(new ColorDividerItemDecoration(1));
        rvContent.setAdapter(adapter);
        // throttleFirst drops repeat taps within 500 ms so one burst of taps sends a single
        // subscribe request and opens a single next page.
        RxView.clicks(tvSubmit)
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(o -> {
                    AnalyticsUtil.trackEvent("zy8");
                    subscribeWorks()
                            .compose(bindLoadingAndLife(null, false))
                            .subscribe(jsonElement -> gotoNextPage(), throwable -> {
                                LogUtils.e(throwable);
                                ToastUtils.show(ExceptionUtils.getDescription(throwable));
                            });
                });
        loadData();
    }

    /**
     * Shows the loading row when the subscription starts; the request is disposed on DESTROY, so
     * no callback touches the adapter after the activity is gone.
     */
    private void loadData() {
        RepositoryProvider.providerUser()
                .listRecommendWorks()
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> EmptyAdapterItem.showLoading(adapter))
                .subscribe(recommendWorks -> {
                    EmptyAdapterItem.hideLoading(adapter);
                    // Appends rather than replaces, so the contents list is expected to hold only
                    // the empty item at this point.
                    adapter.getContents().addAll(recommendWorks);
                    adapter.notifyDataSetChanged();
                }, throwable -> {
                    LogUtils.e(throwable);
                    ToastUtils.show(ExceptionUtils.getDescription(throwable));
                    EmptyAdapterItem.hideLoading(adapter);
                    // Swaps the loading row for the error row, whose retry hook was registered in
                    // onCreate.
                    EmptyAdapterItem.showError(adapter);
                    this.adapter.notifyDataSetChanged();
                });
    }

    private void gotoNextPage() {
        AnalyticsUtil.trackEvent("wdl25");
        RecommendUserActivity.open(getContextProxy(), selectTags, getIntent().getExtras());
    }

    private void exitSetting(boolean isCompleted) {
        // true maps to RESULT_OK and false to RESULT_FIRST_USER (1), the two codes that
        // handleResult turns back into a Boolean.
        setResult(isCompleted ? RESULT_OK : RESULT_FIRST_USER);
        finish();
    }

    private Observable<JsonElement> subscribeWorks() {
        // getSubscribeWorks runs here, when subscribeWorks() is called, so the request carries the
        // follow state at the moment of the click.
        return Observable.just(worksAdapterItem.getSubscribeWorks())
                .flatMap(subscribeWorks -> {
                    if (subscribeWorks.size() > 0) {
                        StringBuilder target = new StringBuilder();
                        for (RecommendWorks subscribeWork : subscribeWorks) {
                            if (target.length() > 0) {
                                target.append(",");
                            }
                            // Each entry is the type code and id joined by an underscore, with
                            // entries separated by commas. For example, works with codes X and Y
                            // and ids 3 and 7 give "X_3,Y_7". Their order follows HashMap
                            // iteration.
                            target.append(subscribeWork.type.getCode()).append("_").append(subscribeWork.id);
                        }
                        return RepositoryProvider.providerSubscribeRepository().subscribeWorks(target.toString());
                    } else {
                        // With nothing followed, no request is made, and an empty JsonObject lets
                        // the skip or submit flow continue at once.
                        return Observable.just(new JsonObject());
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // exitSetting is passed as the result callback, so when it is invoked this screen finishes
        // with a code matching the reported Boolean, and the screen's own caller then sees that
        // value.
        RecommendUserActivity.handleResult(requestCode, resultCode, data, RecommendWorksActivity.this::exitSetting);
    }

    @Override
    public String getPageName() {
        return "zczpdyy";
    }
}
