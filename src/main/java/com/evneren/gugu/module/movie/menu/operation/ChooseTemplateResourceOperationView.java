/*
 * Shows a panel that lists one category's template resources from the movie-menu repository, one
 * page at a time, and lets the user preview, choose, edit or delete them. `setData` stores the
 * category and loads the first page. Taps in the list and load-more requests then drive the
 * preview and fetch further pages. Choose and modify read the selection from the preview widget
 * that matches the category: category 1 uses the background widget, every other category uses the
 * action widget. Editing is handed to a movie menu root view when one is present. Otherwise the
 * presenter's editor is started, and its result stream is filtered by `CUSTOM_TAG`. `categoryId`
 * and `page` are shared by every load path.
 */
package com.evneren.gugu.module.movie.menu.operation;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.adapter.MultipleRecyclerAdapter;
import com.evneren.gugu.common.interfaces.OnResultCallback;
import com.evneren.gugu.common.utils.rx.RxUtil;
import com.evneren.gugu.data.model.menu.TemplateResource;
import com.evneren.gugu.data.model.menu.TemplateResourceList;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.module.movie.MovieActivity;
import com.evneren.gugu.module.movie.MoviePresenter;
import com.evneren.gugu.module.movie.data.action.BaseAction;
import com.evneren.gugu.module.movie.data.action.BgBlockAction;
import com.evneren.gugu.module.movie.guide.MovieModifyTemplateGuide;
import com.evneren.gugu.module.movie.menu.IMovieMenuRootView;
import com.evneren.gugu.module.movie.menu.adapters.MovieTemplateResourceAdapterConvert;
import com.evneren.gugu.module.movie.menu.widget.ActionTemplatePreviewView;
import com.evneren.gugu.module.movie.menu.widget.BackgroundTemplatePreviewView;
import com.evneren.gugu.module.movie.menu.widget.OnClickDeleteListener;
import com.evneren.gugu.modules.common_dialog.CommonDialog;
import com.evneren.gugu.modules.creation.menu.IMenuRootView;
import com.evneren.gugu.modules.creation.menu.base.StatefulWidget;
import com.evneren.gugu.modules.creation.menu.operation.BaseOperationView;
import com.evneren.lib.core.common.CollectionUtils;
import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.core.common.ToastUtils;
import com.evneren.lib.core.exception.ExceptionUtils;
import com.evneren.lib.recyclerview.OnLoadMoreListener;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

import java.util.Collections;
import java.util.List;

/**
 * A menu operation panel: the list only picks which resource to preview, while choose, modify and
 * delete act on what the preview widget reports as selected.
 */
@SuppressLint("ViewConstructor")
public class ChooseTemplateResourceOperationView extends BaseOperationView implements View.OnClickListener, OnClickDeleteListener {

    /**
     * Passed to the presenter's editor with each edit started here; the editor result stream is
     * filtered on it so that results from other editors are ignored.
     */
    private static final String CUSTOM_TAG = "template_update_custom";

    private TextView tvChoose;
    private TextView tvModify;
    private RecyclerView rvPackage;
    private MultipleRecyclerAdapter adapterPackage;

    private BackgroundTemplatePreviewView backgroundTemplatePreviewView;
    private ActionTemplatePreviewView actionTemplatePreviewView;

    /**
     * Zero or less means nothing is loaded. 1 selects the background preview widget and enables
     * background editing. 3 enables event editing. Any other value uses the action preview widget.
     */
    private int categoryId;
    /**
     * Next page to request. It is reset to 1 on a fresh load and incremented after every
     * successful response, empty ones included.
     */
    private int page = 1;

    @Nullable
    private OnResultCallback<TemplateResource> listener;

    /**
     * Subscription to the editor result stream, kept so that a repeated modify tap replaces it
     * instead of stacking a second subscriber.
     */
    @Nullable
    private Disposable editorDisposable;

    public ChooseTemplateResourceOperationView(@NonNull Context context) {
        super(context);
        View.inflate(context, R.layout.movie_menu_operation_choose_bg_template, this);
        findViewById(R.id.iv_close).setOnClickListener(this);
        tvChoose = findViewById(R.id.tv_choose);
        tvChoose.setOnClickListener(this);

        tvModify = findViewById(R.id.tv_modify);
        tvModify.setOnClickListener(this);
        // The modify-template guide is anchored on the modify button.
        MovieModifyTemplateGuide.show(tvModify);

        rvPackage = findViewById(R.id.rv_content);
        rvPackage.setHasFixedSize(true);
        adapterPackage = MultipleRecyclerAdapter
                .create()
                .register(new MovieTemplateResourceAdapterConvert() {
                    // The preview shows only the tapped item, wrapped as a one-element list, and
                    // the highlight moves to that position.
                    @Override
                    protected void onItemClick(TemplateResource data, int position) {
                        showPreviewView(data);
                        adapterPackage.setSelectedPosition(position);
                        adapterPackage.notifyDataSetChanged();
                    }
                }.showName(true));
        adapterPackage.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadData(true);
            }
        });
        // Paging stays off until a non-empty first page arrives.
        adapterPackage.setEnableLoadMore(false);
        rvPackage.setAdapter(adapterPackage);

        backgroundTemplatePreviewView = findViewById(R.id.background_template_preview);
        actionTemplatePreviewView = findViewById(R.id.action_template_preview);
    }

    /**
     * Picks a default title from the category, for example 3 gives "自制事件". Unknown ids fall back
     * to the generic "自制".
     */
    public ChooseTemplateResourceOperationView setData(int categoryId) {
        String title;
        if (categoryId == 1) {
            title = "自制背景";
        } else if (categoryId == 3) {
            title = "自制事件";
        } else if (categoryId == 2) {
            title = "自制画面";
        } else {
            title = "自制";
        }
        return setData(categoryId, title);
    }

    /**
     * Sets the title and category and starts the first-page load at once; it returns this so it
     * can be chained with `setListener`.
     */
    public ChooseTemplateResourceOperationView setData(int categoryId, String title) {
        TextView textView = findViewById(R.id.tv_title);
        textView.setText(title);
        this.categoryId = categoryId;
        loadData(false);
        return this;
    }

    public ChooseTemplateResourceOperationView setListener(OnResultCallback<TemplateResource> listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Reloads from page 1. It also runs when the editor reports a result without an action id.
     */
    @Override
    public void update() {
        loadData(false);
    }

    /**
     * Fetches page `page` for `categoryId` and handles the result on the main thread. A fresh load
     * replaces the list and previews the first item; a load-more appends.
     */
    private void loadData(final boolean isLoadmore) {
        if (categoryId <= 0) {
            return;
        }

        // A fresh load always restarts at page 1, so the list is replaced rather than extended.
        if (!isLoadmore) {
            page = 1;
        }

        RepositoryProvider.providerMovieMenu()
                .listTemplateResource(categoryId, page)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        // The full-area loading state is shown only for a fresh load; load-more
                        // keeps the current items on screen.
                        if (!isLoadmore) {
                            StatefulWidget.from(rvPackage).showLoading();
                        }
                    }
                })
                .doFinally(new Action() {
                    @Override
                    public void run() throws Exception {
                        // Runs after success or error, so the adapter's load-more state is always
                        // reset.
                        adapterPackage.loadmoreComplete();
                    }
                })
                .compose(RxUtil.<TemplateResourceList>bindToLifecycle(this))
                .subscribe(new Consumer<TemplateResourceList>() {
                    @Override
                    public void accept(TemplateResourceList data) throws Exception {
                        // Incremented before the empty check. Loading page 1 moves it to 2; if
                        // page 2 comes back empty it becomes 3, but paging is already switched
                        // off.
                        page ++;
                        // An empty page stops paging. The empty state appears only on a fresh
                        // load, so an empty load-more leaves the existing items in place.
                        if (CollectionUtils.isEmpty(data.list)) {
                            adapterPackage.setEnableLoadMore(false);
                            if (!isLoadmore) {
                                StatefulWidget.from(rvPackage).showEmpty(false, null);
                            }
                            return;
                        }
                        adapterPackage.setEnableLoadMore(true);
                        if (!isLoadmore) {
                            adapterPackage.setData(data.list);
                            // The first item is selected and previewed by default after a fresh
                            // load.
                            adapterPackage.setSelectedPosition(0);
                            adapterPackage.notifyDataSetChanged();
                            // With exactly one result the list is hidden and only its preview
                            // remains; INVISIBLE keeps the list's space in the layout.
                            if (data.list.size() == 1) {
                                rvPackage.setEnabled(false);
                                rvPackage.setVisibility(View.INVISIBLE);
                            }
                            showPreviewView(data.list.get(0));
                        } else {
                            adapterPackage.addData(data.list);
                        }
                        adapterPackage.notifyDataSetChanged();
                        StatefulWidget.from(rvPackage).showContent();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) throws Exception {
                        // Every failure is logged and toasted. The error view with retry replaces
                        // the list only when a fresh load fails.
                        LogUtils.e(e);
                        ToastUtils.show(ExceptionUtils.getDescription(e));
                        if (!isLoadmore) {
                            StatefulWidget.from(rvPackage).showError(e, new StatefulWidget.OnRetryListener() {
                                @Override
                                public void onRetry() {
                                    // `isLoadmore` is false here, so a retry restarts from page 1.
                                    loadData(isLoadmore);
                                }
                            });
                        }
                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close:
                close();
                break;
            case R.id.tv_choose:
                // The selection comes from the active preview widget, not the adapter. When it is
                // null, choose does nothing and the panel stays open.
                TemplateResource data = getCurrentSelected();
                if (data != null) {
                    if (listener != null) {
                        listener.onResult(data);
                    }
                    close();
                }
                break;
            case R.id.tv_modify:
                data = getCurrentSelected();
                if (data != null) {
                    // When the root view is a movie menu root view, editing is delegated to it.
                    // Only categories 1 and 3 have an edit path; others do nothing.
                    if (getMenuRootView() != null && getMenuRootView() instanceof IMovieMenuRootView) {
                        if (categoryId == 1) {
                            ((IMovieMenuRootView) getMenuRootView()).gotoEditHandmadeBackground(data);
                        } else if (categoryId == 3) {
                            ((IMovieMenuRootView) getMenuRootView()).gotoEditHandmadeHappening(data);
                        }
                    } else {
                        // Without such a root view, the presenter's editor is started directly and
                        // its results are listened for below.
                        if (categoryId == 1) {
                            gotoEditHandmadeBackground(data);
                        } else if (categoryId == 3) {
                            gotoEditHandmadeHappening(data);
                        }
                        if (getMoviePresenter() != null) {
                            // The previous editor subscription is dropped, so only the latest edit
                            // is handled.
                            if (editorDisposable != null) {
                                editorDisposable.dispose();
                            }
                            editorDisposable = getMoviePresenter().subscribeCustomActionEditor()
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .compose(RxUtil.<Pair<BaseAction, String>>bindToLifecycle(this))
                                    .subscribe(new Consumer<Pair<BaseAction, String>>() {
                                        @Override
                                        public void accept(Pair<BaseAction, String> data) throws Exception {
                                            // Ignores editor results started by other callers.
                                            if (!CUSTOM_TAG.equals(data.second)) {
                                                return;
                                            }
                                            // A result without an action or action id reloads the
                                            // list and keeps the panel open.
                                            if (data.first == null || TextUtils.isEmpty(data.first.actionId)) {
                                                update();
                                            } else {
                                                // Only a `BgBlockAction` is turned into a
                                                // `TemplateResource` for the listener, with the
                                                // block JSON URL as `dataJson`. Any result with an
                                                // action id closes the panel.
                                                if (listener != null && data.first instanceof BgBlockAction) {
                                                    TemplateResource templateResource = new TemplateResource();
                                                    templateResource.name = data.first.name;
                                                    templateResource.thumbnail = data.first.thumb;
                                                    templateResource.dataJson = ((BgBlockAction) data.first).blockJsonUrl;
                                                    listener.onResult(templateResource);
                                                }
                                                close();
                                            }
                                        }
                                    });
                        }
                    }
                }
                break;
        }
    }

    @Override
    public void onClickDelete(String name, final TemplateResource data) {
        // Confirmation dialog with the item name inserted; the first button's callback does
        // nothing.
        CommonDialog.setView(getContext(), "确定删除该" + name + "吗？", "再想想", "删除", new CommonDialog.ICommonDialogCallback() {
            @Override
            public void onClickConfirm() {
            }
        }, new CommonDialog.ICommonDialogCancelCallback() {
            // The dialog's second button ("删除") performs the deletion
            @Override
            public void onClickCancel() {
                // The root view is captured once, so the loading indicator is shown and dismissed
                // on the same instance.
                final IMenuRootView menuRootView = getMenuRootView();
                RepositoryProvider.providerMovieMenu()
                        .deleteTemplateResource(data.id)
                        .compose(RxUtil.<Object>bindToLifecycle(ChooseTemplateResourceOperationView.this))
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnSubscribe(new Consumer<Disposable>() {
                            @Override
                            public void accept(Disposable disposable) throws Exception {
                                if (menuRootView != null) {
                                    menuRootView.showLoading();
                                }
                            }
                        })
                        .doFinally(new Action() {
                            @Override
                            public void run() throws Exception {
                                if (menuRootView != null) {
                                    menuRootView.dismissLoading();
                                }
                            }
                        })
                        .subscribe(new Consumer<Object>() {
                            @Override
                            public void accept(Object data1) throws Exception {
                                ToastUtils.show(R.string.toast_movie_template_delete_success);
                                // The deleted item is found by equality in the current adapter
                                // list. If it is no longer there, for example after a reload, only
                                // the toast remains.
                                int position = adapterPackage.getData().indexOf(data);
                                if (position < 0 || position >= adapterPackage.getData().size()) {
                                    return;
                                }
                                adapterPackage.remove(position);
                                adapterPackage.notifyItemRemoved(position);
                                // Deleting the last item closes the panel and asks the root view
                                // to refresh.
                                if (adapterPackage.getData().isEmpty()) {
                                    close();
                                    if (menuRootView != null) {
                                        menuRootView.update();
                                    }
                                } else {
                                    // The selection is clamped to the new end. With 3 items,
                                    // deleting index 2 leaves 2 items and selects index 1.
                                    // Deleting index 0 keeps index 0, which is now the next item.
                                    if (position >= adapterPackage.getData().size()) {
                                        position = adapterPackage.getData().size() - 1;
                                    }
                                    showPreviewView((TemplateResource) adapterPackage.getData().get(position));
                                    adapterPackage.setSelectedPosition(position);
                                    adapterPackage.notifyItemChanged(position);
                                }
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable e) throws Exception {
                                LogUtils.e(e);
                                ToastUtils.show(ExceptionUtils.getDescription(e));
                            }
                        });
            }
        }).show();
    }

    /**
     * Uses the same category rule as `showPreviewView`, so it reads the widget that is currently
     * visible.
     */
    @Nullable
    private TemplateResource getCurrentSelected() {
        if (categoryId == 1) {
            return backgroundTemplatePreviewView.getCurrentSelected();
        }
        return actionTemplatePreviewView.getCurrentSelected();
    }

    private void showPreviewView(TemplateResource data) {
        showPreviewView(Collections.singletonList(data));
    }

    /**
     * Shows the preview widget for the category and hides the other one. The delete callback is
     * attached each time, so deletes from either widget reach `onClickDelete`.
     */
    private void showPreviewView(List<TemplateResource> data) {
        if (categoryId == 1) {
            backgroundTemplatePreviewView.changeData(data);
            backgroundTemplatePreviewView.setOnClickDeleteListener(ChooseTemplateResourceOperationView.this);
            backgroundTemplatePreviewView.setVisibility(VISIBLE);
            actionTemplatePreviewView.setVisibility(GONE);
        } else {
            actionTemplatePreviewView.changeData(data);
            actionTemplatePreviewView.setOnClickDeleteListener(ChooseTemplateResourceOperationView.this);
            actionTemplatePreviewView.setVisibility(VISIBLE);
            backgroundTemplatePreviewView.setVisibility(GONE);
        }
    }

    /**
     * Prefers `dataJson` and falls back to `motionJson` when it is empty. Without a presenter
     * nothing happens.
     */
    private void gotoEditHandmadeBackground(TemplateResource data) {
        if (getMoviePresenter() != null) {
            if (!TextUtils.isEmpty(data.dataJson)) {
                getMoviePresenter().editCustomBg(data.id, data.name, data.dataJson, CUSTOM_TAG);
            } else {
                getMoviePresenter().editCustomBg(data.id, data.name, data.motionJson, CUSTOM_TAG);
            }
        }
    }

    /**
     * Same `dataJson`/`motionJson` choice as the background path, but it opens the event editor.
     */
    private void gotoEditHandmadeHappening(TemplateResource data) {
        if (getMoviePresenter() != null) {
            if (!TextUtils.isEmpty(data.dataJson)) {
                getMoviePresenter().editCustomHappening(data.id, data.name, data.dataJson, CUSTOM_TAG);
            } else {
                getMoviePresenter().editCustomHappening(data.id, data.name, data.motionJson, CUSTOM_TAG);
            }
        }
    }

    /**
     * A presenter is available only when the view's context is a `MovieActivity`; otherwise it
     * returns null and edit calls are skipped.
     */
    @Nullable
    private MoviePresenter getMoviePresenter() {
        Context context = getContext();
        if (context != null && context instanceof MovieActivity) {
            return ((MovieActivity) context).getPresenter();
        } else {
            return null;
        }
    }
}
