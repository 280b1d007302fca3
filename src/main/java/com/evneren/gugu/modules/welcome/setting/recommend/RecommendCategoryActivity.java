/*
 * Runs the tag-picking step of a setup flow. It loads the available tags into a four-column grid
 * and requires at least three to be chosen. It then saves them and, depending on the server's
 * Boolean reply, opens either RecommendWorksActivity or RecommendUserActivity with the chosen tags
 * and this screen's own extras. Callers start it with open and route their onActivityResult
 * through handleResult, which turns the result into a boolean. Results from the next screen come
 * back in onActivityResult and are passed on through exitSetting, so one outcome reaches the
 * original caller.
 */
package com.evneren.gugu.modules.welcome.setting.recommend;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.jakewharton.rxbinding2.view.RxView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.base.adapter.EmptyAdapterItem;
import com.evneren.gugu.common.base.adapter.EmptyHolderData;
import com.evneren.gugu.common.interfaces.OnResultCallback;
import com.evneren.gugu.data.center.AnalyticsUtil;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.data.model.tag.Tag;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.lib.app.ContextProxy;
import com.evneren.lib.app.widget.StatusBarUtil;
import com.evneren.lib.core.app.ResourcesUtils;
import com.evneren.lib.core.common.CollectionUtils;
import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.core.common.ToastUtils;
import com.evneren.lib.core.exception.ExceptionUtils;
import com.evneren.lib.recyclerview.AdapterData;
import com.evneren.lib.recyclerview.MultipleTypeRecyclerAdapter;
import com.trello.rxlifecycle2.android.ActivityEvent;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class RecommendCategoryActivity extends BaseActivity {

    /**
     * Lets handleResult tell this screen's result apart from other requests in the caller's
     * onActivityResult.
     */
    private static final int REQUEST_CODE = 0x123f;

    private TextView tvSkip;
    private TextView tvSubmit;
    private TextView tvTips;
    private RecyclerView rvContent;

    private MultipleTypeRecyclerAdapter adapter;

    /**
     * Kept so the chosen tags can be read at submit time.
     */
    private TagAdapterItem tagAdapterItem;

    public static void open(@NonNull ContextProxy contextProxy, Bundle extra) {
        Intent intent = new Intent(contextProxy.getContext(), RecommendCategoryActivity.class);
        if (extra != null) {
            intent.putExtras(extra);
        }
        contextProxy.startActivityForResult(intent, REQUEST_CODE);
    }

    /**
     * Returns true whenever the request code is this screen's, even if no callback runs. RESULT_OK
     * gives true and RESULT_FIRST_USER gives false. Any other code, such as RESULT_CANCELED, is
     * consumed without a callback.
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
        setContentView(R.layout.activity_recommend_category);
        StatusBarUtil.appOverlayStatusBar(this, true, false);
        tvSkip = findViewById(R.id.tv_skip);
        tvTips = findViewById(R.id.tv_tips);
        tvSubmit = findViewById(R.id.tv_submit);
        rvContent = findViewById(R.id.rv_content);

        tvTips.setHint(ResourcesUtils.getString(R.string.recommend_category_tips_hint, SettingsManagement.user().getNickName()));
        // Skipping ends the flow with RESULT_OK, the same outcome as finishing it.
        tvSkip.setOnClickListener((View v) -> {
            AnalyticsUtil.trackEvent("wdl22");
            AnalyticsUtil.trackEvent("zy5");
            exitSetting(true);
        });

        GridLayoutManager layoutManager = new GridLayoutManager(this, 4);
        // The loading and error placeholder spans all 4 columns, while each tag takes one, giving
        // four tags per row.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // adapter is still null if the layout asks for a span before the adapter is
                // assigned below.
                if (adapter != null && adapter.getItemData(position) instanceof EmptyHolderData) {
                    return 4;
                }
                return 1;
            }
        });
        rvContent.setLayoutManager(layoutManager);
        rvContent.setHasFixedSize(true);

        // The empty item's retry action calls loadData again.
        adapter = MultipleTypeRecyclerAdapter.create(this)
                .register(new EmptyAdapterItem().onLoadingAgain(v -> loadData()))
                .register(tagAdapterItem = new TagAdapterItem());
        rvContent.setAdapter(adapter);

        // throttleFirst passes the first tap and drops further taps for 500 ms, so a double tap
        // submits only once.
        RxView.clicks(tvSubmit).throttleFirst(500, TimeUnit.MILLISECONDS)
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(o -> {
            doSubmit();
        });

        loadData();
    }

    private void loadData() {
        // Shows the loading placeholder on subscribe. On success it appends the tags to the
        // adapter contents; on failure it replaces the placeholder with an error view that offers
        // a retry. The request is disposed once the activity is destroyed.
        RepositoryProvider.providerCommon().getTags()
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> EmptyAdapterItem.showLoading(adapter))
                .subscribe(new Consumer<List<Tag>>() {
                    @Override
                    public void accept(List<Tag> tags) throws Exception {
                        EmptyAdapterItem.hideLoading(adapter);
                        AdapterData.DataList contents = adapter.getContents();
                        contents.addAll(tags);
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

    private void doSubmit() {
        //必须至少选择三个标签才能进入下一页
        List<Tag> selectTags = tagAdapterItem.getSelectedTags();
        // The null or empty check comes first. For example, two chosen tags fail the size check
        // and only show a toast.
        if (CollectionUtils.isEmpty(selectTags) || selectTags.size() < 3) {
            ToastUtils.show(R.string.error_no_choose_comic_category);
            return;
        }
        gotoNextPage(selectTags);
    }

    private void gotoNextPage(@Nullable List<Tag> selectTags) {
        AnalyticsUtil.trackEvent("zy4");
        // Saves the chosen tags; the Boolean reply decides which screen follows.
        RepositoryProvider.providerUser().settingUserTag(selectTags)
                .compose(bindLoadingAndLife(null, false))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean isFreshUser) throws Exception {
                        // selectTags is nullable in the signature, so the loop that sends one
                        // analytics event per tag is guarded.
                        if (selectTags != null) {
                            for (Tag selectTag : selectTags) {
                                AnalyticsUtil.trackEvent("wdl20", "喜好", selectTag.name);
                            }
                        }
                        // true opens RecommendWorksActivity and false opens RecommendUserActivity.
                        // Both receive the tags and this screen's extras, so the options given to
                        // open travel along the chain.
                        if (isFreshUser) {
                            AnalyticsUtil.trackEvent("wdl21");
                            RecommendWorksActivity.open(getContextProxy(), selectTags, getIntent().getExtras());
                        } else {
                            RecommendUserActivity.open(getContextProxy(), selectTags, getIntent().getExtras());
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        LogUtils.e(throwable);
                        ToastUtils.show(ExceptionUtils.getDescription(throwable));
                    }
                });
    }

    private void exitSetting(boolean result) {
        // true maps to RESULT_OK and false to RESULT_FIRST_USER, the two codes handleResult
        // reports.
        setResult(result ? Activity.RESULT_OK : Activity.RESULT_FIRST_USER);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both handlers are offered the result. RecommendUserActivity.handleResult acts only on
        // its own request code and only on RESULT_OK or RESULT_FIRST_USER, so a cancelled user
        // screen leaves this one open.
        RecommendWorksActivity.handleResult(requestCode, resultCode, data,
                result -> exitSetting(result));
        RecommendUserActivity.handleResult(requestCode, resultCode, data,
                result -> exitSetting(result));
    }

    @Override
    public String getPageName() {
        return "zczpxhxz";
    }
}
