/*
 * Panel for picking a scene background that reports the chosen BaseAction to its OnResultCallback
 * and then removes itself. Four sources feed it: server resource packages listed under column tabs
 * (static images, dynamic atoms or block templates), a full-screen color picker, a gallery photo
 * that is cropped and uploaded, and a custom background editor reached through MoviePresenter. The
 * constructor wires everything up and calls loadMenus. Building the tabs selects the first one,
 * whose listener loads page one through loadPackageData, and scrolling to the end appends later
 * pages. The photo path only completes if the host forwards its activity results to
 * onActivityResult_2.
 */
package com.evneren.gugu.module.movie.scene;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.adapter.MultipleRecyclerAdapter;
import com.evneren.gugu.common.interfaces.OnDismissListener;
import com.evneren.gugu.common.interfaces.OnResultCallback;
import com.evneren.gugu.common.utils.rx.RxUtil;
import com.evneren.gugu.common.widget.image.ImageOperateHelper;
import com.evneren.gugu.data.component.qiniu.ImageUploadManager;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.model.menu.MenuColumn;
import com.evneren.gugu.data.model.menu.PackageInfo;
import com.evneren.gugu.data.model.menu.ResourceAtom;
import com.evneren.gugu.data.model.menu.ResourceAtomEntity;
import com.evneren.gugu.data.model.menu.TemplateResource;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.module.movie.MovieActivity;
import com.evneren.gugu.module.movie.MoviePresenter;
import com.evneren.gugu.module.movie.data.MovieFlashEntity;
import com.evneren.gugu.module.movie.data.action.BaseAction;
import com.evneren.gugu.module.movie.data.action.BgBlockAction;
import com.evneren.gugu.module.movie.data.action.BgColorAction;
import com.evneren.gugu.module.movie.data.action.BgDynamicAction;
import com.evneren.gugu.module.movie.data.action.BgImageAction;
import com.evneren.gugu.module.movie.menu.adapters.MoviePackageAdapterConvert;
import com.evneren.gugu.module.movie.menu.operation.ChooseResourceAtomOperationView;
import com.evneren.gugu.module.movie.menu.operation.ChooseTemplateResourceOperationView;
import com.evneren.gugu.modules.creation.menu.base.StatefulWidget;
import com.evneren.gugu.modules.creation.menu.base.TabLayoutHelper;
import com.evneren.gugu.modules.creation.menu.operation.BaseOperationView;
import com.evneren.gugu.modules.creation.menu.operation.ColorOperationView;
import com.evneren.gugu.modules.creation.utils.CreationUtil;
import com.evneren.lib.app.ContextProxy;
import com.evneren.lib.core.app.DisplayUtils;
import com.evneren.lib.core.app.ResourcesUtils;
import com.evneren.lib.core.common.CollectionUtils;
import com.evneren.lib.core.common.ImageSize;
import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.core.common.ToastUtils;
import com.evneren.lib.core.exception.ExceptionUtils;
import com.evneren.lib.recyclerview.OnItemClickListener;
import com.evneren.lib.recyclerview.OnLoadMoreListener;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Only a single-context constructor exists, so this panel can be created in code but not inflated
 * from XML.
 */
class SelectBgActionView extends FrameLayout implements View.OnClickListener {
    /**
     * Request code passed to the gallery chooser when the photo button is tapped.
     */
    public static final int REQUEST_CODE_CHOOSE_IMAGE = 46050;

    private LinearLayout llContainer;
    private TabLayout tabClassify;
    private RecyclerView rvContent;

    /**
     * Sent with createCustomBg and matched against each editor result, so results emitted under
     * other tags are ignored.
     */
    private static final String CUSTOM_TAG = "create_scene";
    /**
     * Receives the chosen background; every path checks it for null before calling it.
     */
    private OnResultCallback<BaseAction> listener;
    private MultipleRecyclerAdapter resourcePackageAdapter;
    /**
     * Next page to request: reset to 1 by a fresh load and increased after each successful
     * response.
     */
    private int page;
    /**
     * The package request in flight, if any.
     */
    private Disposable packageDisposable;

    public SelectBgActionView(@NonNull Context context) {
        super(context);
        // Inflates into this FrameLayout; chooser views added later with addView stack on top of
        // this content.
        View.inflate(context, R.layout.movie_select_bg_action_view, this);
        findViewById(R.id.iv_title_close).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        // viewOverlay is declared further down and is shown only while the color picker is open.
        viewOverlay = findViewById(R.id.view_overlay);
        llContainer = (LinearLayout) findViewById(R.id.ll_container);
        tabClassify = (TabLayout) findViewById(R.id.tab_classify);
        rvContent = (RecyclerView) findViewById(R.id.rv_content);
        rvContent.setHasFixedSize(true);
        // The three source buttons share onClick, which switches on the view id.
        findViewById(R.id.iv_menu_scene_handmade).setOnClickListener(this);
        findViewById(R.id.iv_menu_scene_photo).setOnClickListener(this);
        findViewById(R.id.iv_menu_scene_color).setOnClickListener(this);

        // Tapping a package tile opens a chooser view on top of this panel, and the choice made
        // there becomes the result.
        resourcePackageAdapter = MultipleRecyclerAdapter.create()
                .register(new MoviePackageAdapterConvert().itemClick(new OnItemClickListener<PackageInfo>() {
                    @Override
                    public void onItemClick(PackageInfo packageInfo, int position) {
                        // Type -2 packages open the template chooser instead of the resource list
                        if (packageInfo.packageType == -2) {
                            // Kept in a field so update() can refresh it later.
                            chooseTemplateResourceOperationView = new ChooseTemplateResourceOperationView(getContext())
                                    .setData(1)
                                    .setListener(new OnResultCallback<TemplateResource>() {
                                        @Override
                                        public void onResult(TemplateResource result) {
                                            BgBlockAction bgBlockAction = new BgBlockAction(result.name, result.thumbnail);
                                            // Prefers dataJson and falls back to motionJson only
                                            // when dataJson is null or empty. For example,
                                            // dataJson "" with motionJson "m.json" gives
                                            // blockJsonUrl "m.json".
                                            if (!TextUtils.isEmpty(result.dataJson)) {
                                                bgBlockAction.blockJsonUrl = result.dataJson;
                                            } else {
                                                bgBlockAction.blockJsonUrl = result.motionJson;
                                            }
                                            if (listener != null) {
                                                listener.onResult(bgBlockAction);
                                            }
                                            close();
                                        }
                                    });
                            // Added as a child of this panel, so close, which removes the panel,
                            // takes the chooser with it.
                            addView(chooseTemplateResourceOperationView);
                        } else {
                            addView(new ChooseResourceAtomOperationView(getContext()).setData(packageInfo)
                                    .setListener(new OnResultCallback<Pair<String, ResourceAtom>>() {
                                        @Override
                                        public void onResult(final Pair<String, ResourceAtom> resourceAtomPair) {
                                            // Atoms of type 1 become a BgImageAction right away.
                                            // Any other type needs a second request for the atom's
                                            // entity data before a BgDynamicAction can be built.
                                            if (resourceAtomPair.second.type == 1) {
                                                if (listener != null) {
                                                    listener.onResult(new BgImageAction(resourceAtomPair.second.name, resourceAtomPair.second.filename));
                                                }
                                                close();
                                            } else {
                                                RepositoryProvider.providerMovieMenu().findResourceAtom(resourceAtomPair.first, resourceAtomPair.second.id)
                                                        .map(new Function<ResourceAtom, List<MovieFlashEntity>>() {
                                                            @Override
                                                            public List<MovieFlashEntity> apply(ResourceAtom resourceAtom) throws Exception {
                                                                // Maps every ResourceAtomEntity to a
                                                                // MovieFlashEntity, keeping their order. Null or
                                                                // empty data yields an empty list, which still
                                                                // produces a BgDynamicAction with no entities.
                                                                List<MovieFlashEntity> movieFlashEntities = new ArrayList<MovieFlashEntity>();

                                                                if (CollectionUtils.isEmpty(resourceAtom.data)) {
                                                                    return movieFlashEntities;
                                                                }
                                                                for (ResourceAtomEntity resourceAtomEntity : resourceAtom.data) {
                                                                    movieFlashEntities.add(new MovieFlashEntity(resourceAtomEntity));
                                                                }
                                                                return movieFlashEntities;
                                                            }
                                                        })
                                                        .observeOn(AndroidSchedulers.mainThread())
                                                        .compose(RxUtil.<List<MovieFlashEntity>>bindToLifecycle(SelectBgActionView.this))
                                                        .subscribe(new Consumer<List<MovieFlashEntity>>() {
                                                            @Override
                                                            public void accept(List<MovieFlashEntity> movieFlashEntities) {
                                                                // Name and filename come from the tapped atom, not
                                                                // the fetched one; only the entities come from the
                                                                // response.
                                                                BgDynamicAction bgDynamicAction = new BgDynamicAction(resourceAtomPair.second.name, resourceAtomPair.second.filename);
                                                                bgDynamicAction.entities = movieFlashEntities;
                                                                if (listener != null) {
                                                                    listener.onResult(bgDynamicAction);
                                                                }
                                                                close();
                                                            }
                                                        }, new Consumer<Throwable>() {
                                                            @Override
                                                            public void accept(Throwable throwable) {
                                                                // On failure the error is logged and shown as a
                                                                // toast, while the panel and the chooser stay open
                                                                // for another try.
                                                                LogUtils.e(throwable);
                                                                ToastUtils.show(ExceptionUtils.getDescription(throwable));
                                                            }
                                                        });
                                            }
                                        }
                                    }));
                        }
                    }
                }));
        // Reaching the end of the list appends the next page for the selected tab.
        resourcePackageAdapter.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadPackageData(true);
            }
        });
        rvContent.setAdapter(resourcePackageAdapter);
        // Any tab selection starts a fresh page-one load for that tab.
        tabClassify.addOnTabSelectedListener(new TabLayoutHelper.SimpleOnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                loadPackageData(false);
            }
        });
        // Called last, so the tab listener above is already registered when loadMenus adds tabs.
        loadMenus();
    }

    /**
     * Fetches the columns, shows the loading state while the request runs, then rebuilds the tabs.
     * An empty list shows the empty state and leaves the tabs as they were. An error shows a retry
     * control that calls loadMenus again.
     */
    private void loadMenus() {
        RepositoryProvider.providerMovieMenu()
                .listResourceColumnByCategory(1)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) {
                        StatefulWidget.from(llContainer).showLoading();
                    }
                })
                .compose(RxUtil.<List<MenuColumn>>bindToLifecycle(this))
                .subscribe(new Consumer<List<MenuColumn>>() {
                    @Override
                    public void accept(List<MenuColumn> menuColumnList) {
                        if (CollectionUtils.isEmpty(menuColumnList)) {
                            StatefulWidget.from(llContainer).showEmpty(ResourcesUtils.getString(R.string.comic_empty));
                            return;
                        }
                        StatefulWidget.from(llContainer).showContent();
                        // Clearing first keeps a reload from duplicating tabs. Adding tab0 to the
                        // emptied TabLayout selects it, which triggers the first package load.
                        tabClassify.removeAllTabs();
                        TabLayout.Tab tab0 = tabClassify.newTab();
                        tab0.setText("全部");
                        // The null tag becomes a null columnId in loadPackageData, so this tab
                        // requests packages with no column id.
                        tab0.setTag(null);
                        tabClassify.addTab(tab0);
                        for (MenuColumn menuColumn : menuColumnList) {
                            TabLayout.Tab tab = tabClassify.newTab();
                            tab.setText(menuColumn.name);
                            // Each other tab carries its MenuColumn, whose columnId scopes that
                            // tab's package request.
                            tab.setTag(menuColumn);
                            tabClassify.addTab(tab);
                        }
                        // Called once all tabs exist, with the indicator width converted from 19
                        // dp to pixels.
                        TabLayoutHelper.updateIndicatorWidth(tabClassify, DisplayUtils.dp2px(19));
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        LogUtils.e(throwable);
                        ToastUtils.show(ExceptionUtils.getDescription(throwable));
                        StatefulWidget.from(llContainer).showError(throwable, new StatefulWidget.OnRetryListener() {
                            @Override
                            public void onRetry() {
                                loadMenus();
                            }
                        });
                    }
                });
    }


    /**
     * Reloads page one of the selected tab and, if a template chooser was ever opened, refreshes
     * it too. The custom editor path calls this when it returns no usable action.
     */
    public void update() {
        loadPackageData(false);
        if (chooseTemplateResourceOperationView != null) {
            chooseTemplateResourceOperationView.update();
        }
    }

    /**
     * Loads one page of packages for the selected tab. A fresh load (append false) restarts at
     * page 1 and replaces the list; an append requests the current page and adds it to the list.
     */
    private void loadPackageData(final boolean append) {
        TabLayout.Tab currentTab = tabClassify.getTabAt(tabClassify.getSelectedTabPosition());
        // Before loadMenus has added any tab there is no selected tab, so nothing is requested.
        if (currentTab == null) {
            return;
        }
        // If a request is still running, an append is dropped so the same page is not fetched
        // twice. A fresh load instead cancels the running request so a stale response cannot land
        // after the new one; for example, switching from tab A to tab B mid-request disposes of
        // A's call.
        if (packageDisposable != null && !packageDisposable.isDisposed()) {
            if (append) {
                return;
            }
            packageDisposable.dispose();
        }
        MenuColumn menuColumn = (MenuColumn) currentTab.getTag();
        if (!append) {
            page = 1;
        }
        packageDisposable = RepositoryProvider.providerMovieMenu().listResourcePackageAndTemplateByColumn(1,
                menuColumn == null ? null : menuColumn.columnId,
                page)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(RxUtil.<List<PackageInfo>>bindToLifecycle(this))
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) {
                        // Only fresh loads show the loading state; appends keep the current list
                        // visible.
                        if (!append) {
                            StatefulWidget.from(rvContent).showLoading();
                        }
                    }
                })
                .subscribe(new Consumer<List<PackageInfo>>() {
                    @Override
                    public void accept(List<PackageInfo> data) {
                        // Incremented on every success: a fresh load asks for page 1 and leaves
                        // page at 2, so the next append asks for page 2. Failures leave page
                        // unchanged, so a retry repeats the same page.
                        page++;
                        // An empty page turns load-more off, and any non-empty page keeps it on.
                        resourcePackageAdapter.setEnableLoadMore(data.size() > 0);
                        if (!append) {
                            // Fresh loads clear the old tiles first; an empty first page then
                            // shows the empty state instead of the list.
                            resourcePackageAdapter.clearData();
                            if (data.size() == 0) {
                                StatefulWidget.from(rvContent).showEmpty("空空如也");
                                return;
                            }
                        }
                        resourcePackageAdapter.addData(data);
                        resourcePackageAdapter.notifyDataSetChanged();
                        StatefulWidget.from(rvContent).showContent();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        LogUtils.e(throwable);
                        ToastUtils.show(ExceptionUtils.getDescription(throwable));
                        // Retry reruns the same kind of load, fresh or append, that failed.
                        StatefulWidget.from(rvContent).showError(throwable, new StatefulWidget.OnRetryListener() {
                            @Override
                            public void onRetry() {
                                loadPackageData(append);
                            }
                        });
                    }
                });
    }

    /**
     * Receives the action built by whichever source the user completed.
     */
    public void setListener(OnResultCallback<BaseAction> listener) {
        this.listener = listener;
    }

    /**
     * Detaches this panel, together with any chooser added to it, and does nothing if it is
     * already detached.
     */
    void close() {
        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) {
            parent.removeView(this);
        }
    }

    /**
     * Shown when the color picker opens and hidden again by the picker's dismiss listener.
     */
    private View viewOverlay;

    /**
     * Returns the presenter only when the view's context is itself a MovieActivity. Any other
     * context, including a wrapper around one, gives null, and the handmade button then does
     * nothing.
     */
    @Nullable
    private MoviePresenter getMoviePresenter() {
        Context context = getContext();
        if (context != null && context instanceof MovieActivity) {
            return ((MovieActivity) context).getPresenter();
        }
        return null;
    }

    /**
     * Last template chooser opened from a package tile, kept for update().
     */
    private ChooseTemplateResourceOperationView chooseTemplateResourceOperationView;

    @Override
    public void onClick(View v) {
        // Each button opens one source; results come back later through callbacks, not from this
        // method.
        switch (v.getId()) {
            case R.id.iv_menu_scene_color:
                // The picker is added to this panel's parent rather than to the panel, so it sits
                // beside the panel. getParent is cast and used directly, so the panel must be
                // attached at this point.
                viewOverlay.setVisibility(VISIBLE);
                ((ViewGroup) getParent()).addView(new ColorOperationView(getContext(), 0)
                        .setFullScreen(true)
                        .listener(new OnResultCallback<Integer>() {
                            @Override
                            public void onResult(Integer color) {
                                // A result of 0 is ignored and the panel stays open. Any other
                                // color is converted with formatARGBColorToRGBAColor and reported.
                                if (color.intValue() != 0) {
                                    if (listener != null) {
                                        listener.onResult(new BgColorAction(CreationUtil.formatARGBColorToRGBAColor(color)));
                                    }
                                    close();
                                }
                            }
                        }).setOnDismissListener(new OnDismissListener<BaseOperationView>() {
                            @Override
                            public void onDismiss(BaseOperationView view) {
                                viewOverlay.setVisibility(GONE);
                            }
                        }));
                break;
            case R.id.iv_menu_scene_photo:
                // Opens the gallery for one image. The pick comes back through the host's activity
                // result, which must be passed on to onActivityResult_2.
                ImageOperateHelper.openChoose(new ContextProxy(getContext()), 1, REQUEST_CODE_CHOOSE_IMAGE);
                break;
            case R.id.iv_menu_scene_handmade:
                // Without a MovieActivity presenter this button does nothing.
                if (getMoviePresenter() != null) {
                    // Starts the editor with CUSTOM_TAG, then listens to the presenter's editor
                    // results, which may also carry other tags.
                    getMoviePresenter().createCustomBg(CUSTOM_TAG);
                    getMoviePresenter().subscribeCustomActionEditor()
                            .observeOn(AndroidSchedulers.mainThread())
                            .compose(RxUtil.<Pair<BaseAction, String>>bindToLifecycle(this))
                            .subscribe(new Consumer<Pair<BaseAction, String>>() {
                                @Override
                                public void accept(Pair<BaseAction, String> actionPair) {
                                    // Skips results that carry another tag.
                                    if (!CUSTOM_TAG.equals(actionPair.second)) {
                                        return;
                                    }
                                    // A null action, or one without an actionId, means no
                                    // background was produced; the lists are reloaded and the
                                    // panel stays open.
                                    if (actionPair.first == null || TextUtils.isEmpty(actionPair.first.actionId)) {
                                        update();
                                        return;
                                    }
                                    if (listener != null) {
                                        listener.onResult(actionPair.first);
                                    }
                                    close();
                                }
                            });
                }
                break;
        }
    }

    /**
     * Handles both steps of the photo path. A chooser result starts a 750 by 1334 crop of the
     * first picked file and returns true. Otherwise it returns what handleCropOnResult reports,
     * and a crop result uploads the file and reports a BgImageAction built from the uploaded key's
     * public URL.
     */
    public boolean onActivityResult_2(int requestCode, int resultCode, Intent data) {

        if (ImageOperateHelper.handleChooseOnResult(requestCode, resultCode, data, new OnResultCallback<List<File>>() {
            @Override
            public void onResult(List<File> fileList) {
                // A null or empty pick starts no crop, and the panel stays open.
                if (fileList != null && !fileList.isEmpty()) {
                    ImageOperateHelper.openCrop(new ContextProxy(getContext()), fileList.get(0), 750, 1334);
                }
            }
        })) {
            return true;
        }

        return ImageOperateHelper.handleCropOnResult(requestCode, resultCode, data, new OnResultCallback<File>() {
            @Override
            public void onResult(File file) {
                // The key in the first value of the emitted pair becomes the public URL; the image
                // size in the second value is not used.
                ImageUploadManager.upload(file)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<Pair<String, ImageSize>>() {
                            @Override
                            public void accept(Pair<String, ImageSize> key) {
                                if (listener != null) {
                                    BgImageAction action = new BgImageAction("相册", QiniuUtil.fixQiniuPublicUrl(key.first));
                                    listener.onResult(action);
                                }
                                close();
                            }
                        });
            }
        });

    }
}
