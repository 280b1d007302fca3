/*
 * Shows the user's privacy settings as a list of toggle rows and sends each toggle to the
 * user-home repository. onCreate sets up a recycler adapter whose row item passes button clicks to
 * toggleSetting, then calls refresh. refresh loads the list and switches the loading widget
 * between a loading state, an empty result and an error. The adapter and loadingWidget fields are
 * shared by refresh and the toggle callback, so both are assigned in onCreate before refresh first
 * runs. A row's isAllow changes locally only after the server accepts the change, and then the
 * list is redrawn.
 */
package com.evneren.gugu.modules.setting;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;

import com.google.gson.JsonElement;
import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.widget.home.ComicLoadingWidget;
import com.evneren.gugu.data.model.user.PrivacySetting;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.lib.app.ContextProxy;
import com.evneren.lib.core.common.CollectionUtils;
import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.core.common.ToastUtils;
import com.evneren.lib.core.exception.ExceptionUtils;
import com.evneren.lib.recyclerview.AdapterItem;
import com.evneren.lib.recyclerview.MultipleTypeRecyclerAdapter;
import com.evneren.lib.recyclerview.ViewHolderHelper;
import com.trello.rxlifecycle2.android.ActivityEvent;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.List;

public class PrivacySettingActivity extends BaseActivity {
    /**
     * Holds the PrivacySetting rows; refresh adds the fetched items to its contents, and the
     * toggle callback redraws it after a change.
     */
    private MultipleTypeRecyclerAdapter adapter;
    private ComicLoadingWidget loadingWidget;

    /**
     * Starts this screen from the proxy's context with no extras, so onCreate always fetches the
     * list again.
     */
    public static void open(ContextProxy contextProxy) {
        contextProxy.startActivity(new Intent(contextProxy.getContext(), PrivacySettingActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_setting);
        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        loadingWidget = findViewById(R.id.loading_widget);
        adapter = MultipleTypeRecyclerAdapter.create(this);
        // The anonymous subclass supplies the real toggleSetting, because SettingAdapter's own
        // version is empty; as an inner class it can reach the adapter field and
        // bindLoadingAndLife.
        adapter.register(new SettingAdapter() {
            @Override
            void toggleSetting(@NonNull final PrivacySetting privacySetting) {
                // isAllow is an int flag and only 1 counts as allowed, so any other value, such as
                // 0, makes targetAllow true and the request asks to allow.
                final boolean isAllow = privacySetting.isAllow == 1;
                boolean targetAllow = !isAllow;
                // The request is composed with the base activity's loading and lifecycle binding,
                // ending at DESTROY, and its result is handled on the main thread because it
                // touches views.
                RepositoryProvider.providerUserHomeRepo().modifyPrivacySetting(privacySetting.type, targetAllow)
                        .compose(bindLoadingAndLife(null, false, ActivityEvent.DESTROY))
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<JsonElement>() {
                            @Override
                            public void accept(JsonElement jsonElement) throws Exception {
                                // Local state changes only on success: a row with isAllow 1
                                // becomes 0 here, and notifyDataSetChanged rebinds the button's
                                // selected state; on failure the row keeps its old value and only
                                // a toast appears.
                                privacySetting.isAllow = targetAllow ? 1 : 0;
                                adapter.notifyDataSetChanged();
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                LogUtils.e(throwable);
                                ToastUtils.show(ExceptionUtils.getDescription(throwable));
                            }
                        });
            }
        });
        recyclerView.setAdapter(adapter);
        loadingWidget.setOnLoadingAgainClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refresh();
            }
        });
        // Puts the widget in state 0 before the first request, so the screen is not blank while
        // refresh starts.
        loadingWidget.setComicLoading(0, 0, 0);
        loadingWidget.setVisibility(View.VISIBLE);
        refresh();
    }

    private void refresh() {
        // bindUntilEvent disposes the request when the activity is destroyed; observeOn moves the
        // handlers to the main thread because they update views.
        RepositoryProvider.providerUserHomeRepo().listPrivacySetting()
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        // Each call, including a retry from the widget's loading-again click,
                        // resets the widget to state 0 as soon as the request is subscribed.
                        loadingWidget.setComicLoading(0, 0, 0);
                        loadingWidget.setVisibility(View.VISIBLE);
                    }
                })
                .subscribe(new Consumer<List<PrivacySetting>>() {
                    @Override
                    public void accept(List<PrivacySetting> privacySettings) throws Exception {
                        // An empty result leaves the adapter untouched and shows widget state 2
                        // instead of an empty list.
                        if (CollectionUtils.isEmpty(privacySettings)) {
                            loadingWidget.setComicLoading(2, 0, 0);
                            loadingWidget.setVisibility(View.VISIBLE);
                        } else {
                            adapter.getContents().addAll(privacySettings);
                            adapter.notifyDataSetChanged();
                            loadingWidget.setVisibility(View.GONE);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        LogUtils.e(throwable);
                        // Errors are logged and shown as widget state 4; its loading-again click
                        // calls refresh again.
                        loadingWidget.setComicLoading(4, 0, 0);
                        loadingWidget.setVisibility(View.VISIBLE);
                    }
                });
    }

    /**
     * Row item for PrivacySetting: binds the title and the toggle button, and sends button clicks
     * to toggleSetting.
     */
    private class SettingAdapter extends AdapterItem<PrivacySetting> {

        @Override
        protected int getLayoutResId(@NonNull PrivacySetting data) {
            return R.layout.item_privacy_setting;
        }

        @Override
        public void convert(@NonNull ViewHolderHelper holder, @NonNull final PrivacySetting data, int position) {
            holder.setText(R.id.tv_name, data.title);
            Button btnToggle = holder.getView(R.id.btn_toggle);
            // The button's selected state follows isAllow == 1 and is set again on every convert,
            // so a recycled row shows its current data.
            btnToggle.setSelected(data.isAllow == 1);
            btnToggle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleSetting(data);
                }
            });
        }

        /**
         * Empty by default; the activity overrides it so that the network call stays in the outer
         * class.
         */
        void toggleSetting(@NonNull PrivacySetting privacySetting) { }
    }
}
