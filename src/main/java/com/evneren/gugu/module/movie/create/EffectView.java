/*
 * Builds a sliding effect picker: it loads effect columns as tabs in rvPackage, then pages the
 * resource packages of the selected column into rvContent. The constructor inflates the layout and
 * calls loadPackageList. On success, that call selects the first column and runs
 * requestResourcePackageList, which load-more calls again with currentClassify and the shared page
 * counter. Tapping a package stacks a ChooseEffectOperationView on this panel. Its selection is
 * passed on to the outer Listener, and the panel then removes itself from its parent. A leading
 * Integer entry that clears the effect is listed only after setCurrentUseEffect stored a non-null
 * list.
 */
package com.evneren.gugu.module.movie.create;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.adapter.MultipleRecyclerAdapter;
import com.evneren.gugu.common.base.adapter.QuickRecyclerAdapter;
import com.evneren.gugu.common.utils.rx.RxUtil;
import com.evneren.gugu.data.model.menu.MenuColumn;
import com.evneren.gugu.data.model.menu.PackageInfo;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.module.movie.create.converts.EffectPackageAdapterConvert;
import com.evneren.gugu.module.movie.create.converts.NormalEffectPackageAdapterConvert;
import com.evneren.gugu.module.movie.data.MovieFlashEntity;
import com.evneren.gugu.module.movie.menu.operation.ChooseEffectOperationView;
import com.evneren.gugu.modules.creation.menu.base.StatefulWidget;
import com.evneren.lib.core.app.DisplayUtils;
import com.evneren.lib.core.app.ResourcesUtils;
import com.evneren.lib.core.common.CollectionUtils;
import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.core.common.ToastUtils;
import com.evneren.lib.core.exception.ExceptionUtils;
import com.evneren.lib.recyclerview.OnItemClickListener;
import com.evneren.lib.recyclerview.OnLoadMoreListener;
import com.evneren.lib.recyclerview.ViewHolderHelper;
import com.evneren.lib.recyclerview.decoration.SpaceItemDecoration;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.List;

public class EffectView extends FrameLayout {

    /**
     * Receives the chosen effect; all three arguments are null when the leading clear entry is
     * tapped.
     */
    public interface Listener {
        void onSelected(String code, String path, List<MovieFlashEntity> flashEntities);
    }


    private RecyclerView rvContent;
    private RecyclerView rvPackage;
    private LinearLayout llContainer;
    private TextView tvTitle;
    private ChooseEffectOperationView chooseEffectOperationView;

    private Listener listener;
    private MultipleRecyclerAdapter resourcePackageAdapter;
    private QuickRecyclerAdapter<MenuColumn> adapterPackage;
    private MenuColumn currentClassify;
    /**
     * Only its nullness is read here: when non-null, a fresh package load puts the Integer 0 entry
     * first.
     */
    private List<MovieFlashEntity> flashEntities;
    /**
     * Page number for the next package request: reset to 1 for a fresh load and incremented after
     * each successful response.
     */
    private int page;
    /**
     * Subscription of the newest package request, kept so it can be disposed before the next
     * request starts.
     */
    private Disposable packageRequest;

    public EffectView(@NonNull Context context) {
        super(context);
        View.inflate(context, R.layout.view_movie_effect, this);
        tvTitle = findViewById(R.id.tv_title);
        findViewById(R.id.iv_title_close).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        llContainer = findViewById(R.id.ll_container);
        rvContent = findViewById(R.id.rv_content);
        rvContent.setHasFixedSize(true);
        // One converter binds the Integer clear entry and the other binds PackageInfo items; each
        // has its own click handling.
        resourcePackageAdapter = MultipleRecyclerAdapter.create()
                .register(new NormalEffectPackageAdapterConvert().itemClick(new OnItemClickListener<Integer>() {
                    @Override
                    public void onItemClick(Integer integer, int position) {
                        if (EffectView.this.listener != null) {
                            // Reports null code, path and entities so the listener can drop the
                            // current effect, then the panel closes without opening an operation
                            // view.
                            EffectView.this.listener.onSelected(null, null, null);
                        }
                        close();
                    }
                }))
                .register(new EffectPackageAdapterConvert().itemClick(new OnItemClickListener<PackageInfo>() {
                    @Override
                    public void onItemClick(final PackageInfo item, int position) {
                        // Any earlier operation view is removed first, so at most one is stacked
                        // on the panel.
                        if (EffectView.this.chooseEffectOperationView != null) {
                            removeView(EffectView.this.chooseEffectOperationView);
                            EffectView.this.chooseEffectOperationView = null;
                        }
                        EffectView.this.chooseEffectOperationView = new ChooseEffectOperationView(getContext())
                                .setData(item)
                                .setListener(new Listener() {
                                    @Override
                                    public void onSelected(String code, String path, List<MovieFlashEntity> flashEntities) {
                                        if (EffectView.this.listener != null) {
                                            EffectView.this.listener.onSelected(code, path, flashEntities);
                                        }
                                        close();
                                    }

                                });

                        // The operation view is added as the last child of this FrameLayout, so it
                        // is drawn over the lists.
                        addView(EffectView.this.chooseEffectOperationView);
                    }
                }));
        resourcePackageAdapter.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Continues the current column at the current page; the page counter was already
                // advanced by the last success.
                requestResourcePackageList(true, currentClassify);
            }
        });
        rvContent.setAdapter(resourcePackageAdapter);

        rvPackage = (RecyclerView) findViewById(R.id.tv_menu_label_package);
        rvPackage.setHasFixedSize(true);
        rvPackage.addItemDecoration(new SpaceItemDecoration(DisplayUtils.dp2px(10F), 0));
        adapterPackage = new QuickRecyclerAdapter<MenuColumn>(getContext()) {
            @Override
            protected int getLayoutResId(int viewType) {
                return R.layout.item_creation_menu_label_left_package;
            }

            @Override
            protected void convert(int position, ViewHolderHelper helper, final MenuColumn item, int viewType) {
                if (item != null) {
                    helper.setVisible(R.id.iv_flag_new, false);
                    TextView textView = helper.getView(R.id.text);
                    textView.setText(item.name);
                    // The tab is highlighted when its columnId equals currentClassify's, so each
                    // notifyDataSetChanged after a column switch moves the highlight.
                    textView.setSelected(item.columnId.equals(currentClassify.columnId));
                    textView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A tab tap always starts a fresh first-page load for that column,
                            // even when it is already selected.
                            requestResourcePackageList(false, item);
                        }
                    });
                }
            }
        };
        rvPackage.setAdapter(adapterPackage);
        rvPackage.setNestedScrollingEnabled(false);


        loadPackageList();
    }

    public EffectView setTitle(@NonNull String title) {
        tvTitle.setText(title);
        return this;
    }

    public void close() {
        ViewGroup parentView = (ViewGroup) getParent();
        if (parentView != null) {
            parentView.removeView(this);
        }
    }

    /**
     * Loads one page of packages for classify into rvContent, either replacing the list
     * (isLoadMore false) or appending to it. For example, a fresh load requests page 1 and sets
     * page to 2 on success, so the next load-more requests page 2.
     */
    private void requestResourcePackageList(final boolean isLoadMore,final MenuColumn classify) {

        // The selected column is stored and the tabs are redrawn before the request, so the
        // highlight moves at once, even if the request later fails.
        currentClassify = classify;
        adapterPackage.notifyDataSetChanged();

        if (!isLoadMore) {
            page = 1;
        }
        // Only the latest package request may deliver its result.
        if (packageRequest != null) {
            packageRequest.dispose();
        }
        // A null column is sent as "0". The observeOn call delivers results on the main thread,
        // where the adapters are changed.
        packageRequest = RepositoryProvider.providerMovieMenu()
                .listResourcePackageByColumn(2, classify == null ? "0" :  classify.columnId, page)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(RxUtil.<List<PackageInfo>>bindToLifecycle(this))
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        if (!isLoadMore) {
                            // The loading state is shown only for a fresh load, so the list stays
                            // visible while a further page is fetched.
                            StatefulWidget.from(rvContent).showLoading();
                        }
                    }
                })
                .subscribe(new Consumer<List<PackageInfo>>() {
                    @Override
                    public void accept(List<PackageInfo> list) {
                        page++;
                        // An empty page turns load-more off; any non-empty page keeps it on.
                        resourcePackageAdapter.setEnableLoadMore(list.size() > 0);
                        if (!isLoadMore) {
                            // A fresh load drops the old packages, and before the new ones it adds
                            // the clear entry if flashEntities is set.
                            resourcePackageAdapter.clearData();
                            if (flashEntities != null) {
                                resourcePackageAdapter.append(0);
                            }
                        }
                        resourcePackageAdapter.addData(list);
                        resourcePackageAdapter.notifyDataSetChanged();
                        // The empty state appears only when there are no packages and no clear
                        // entry.
                        if (resourcePackageAdapter.getItemCount() == 0) {
                            StatefulWidget.from(rvContent).showEmpty(ResourcesUtils.getString(R.string.comic_empty));
                        } else {
                            StatefulWidget.from(rvContent).showContent();
                        }

                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) {
                        LogUtils.e(e);
                        ToastUtils.show(ExceptionUtils.getDescription(e));
                        StatefulWidget.from(rvContent).showError(e, new StatefulWidget.OnRetryListener() {
                            @Override
                            public void onRetry() {
                                // Retry repeats the same mode and column. A failure leaves page
                                // unchanged, so a failed load-more asks for the same page again.
                                requestResourcePackageList(isLoadMore, classify);
                            }
                        });
                    }
                });
    }

    /**
     * Fetches the column list. On success it replaces the tabs and loads the first column's
     * packages. An empty list shows the empty state over llContainer, and no package request is
     * made.
     */
    private void loadPackageList() {
        RepositoryProvider.providerMovieMenu()
                .listResourceColumnByCategory(2)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        // The loading, empty, content and error states of this request are shown
                        // over llContainer, which holds both lists.
                        StatefulWidget.from(llContainer).showLoading();
                    }
                })
                .compose(RxUtil.<List<MenuColumn>>bindToLifecycle(this))
                .subscribe(new Consumer<List<MenuColumn>>() {
                    @Override
                    public void accept(List<MenuColumn> menuColumnList) {
                        if (CollectionUtils.isEmpty(menuColumnList)) {
                            StatefulWidget.from(llContainer).showEmpty(ResourcesUtils.getString(R.string.comic_empty));
                        } else {
                            StatefulWidget.from(llContainer).showContent();
                            adapterPackage.clear();
                            adapterPackage.addData(menuColumnList);
                            requestResourcePackageList(false, menuColumnList.get(0));
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) {
                        LogUtils.e(e);
                        ToastUtils.show(ExceptionUtils.getDescription(e));
                        StatefulWidget.from(llContainer).showError(e, new StatefulWidget.OnRetryListener() {
                            @Override
                            public void onRetry() {
                                loadPackageList();
                            }
                        });
                    }
                });
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Stores the effect in use, drops any open operation view, and reloads the columns from the
     * start, so the clear entry reflects the new value.
     */
    public void setCurrentUseEffect(List<MovieFlashEntity> flashEntities) {
        this.flashEntities = flashEntities;
        if (chooseEffectOperationView != null) {
            removeView(chooseEffectOperationView);
            chooseEffectOperationView = null;
        }

        loadPackageList();
    }
}
