/*
 * A closable panel for picking an effect from one resource package. setData sets the title and
 * loads the package's resources page by page into a selectable list, and choosing an item previews
 * its atoms. The choose button turns the atom selected in the preview into a list of
 * MovieFlashEntity, either directly or after fetching the full atom from the repository. It hands
 * that list to the listener and closes the panel. The page field is the state shared by the first
 * load, load-more and retries.
 */
package com.evneren.gugu.module.movie.menu.operation;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.adapter.MultipleRecyclerAdapter;
import com.evneren.gugu.common.utils.rx.RxUtil;
import com.evneren.gugu.data.model.menu.PackageInfo;
import com.evneren.gugu.data.model.menu.Resource;
import com.evneren.gugu.data.model.menu.ResourceAtom;
import com.evneren.gugu.data.model.menu.ResourceAtomEntity;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.module.movie.create.EffectView;
import com.evneren.gugu.module.movie.data.MovieFlashEntity;
import com.evneren.gugu.module.movie.menu.adapters.MovieResourceAdapterConvert;
import com.evneren.gugu.module.movie.menu.widget.BackgroundResourcePreviewView;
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
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ViewConstructor")
public class ChooseEffectOperationView extends BaseOperationView implements View.OnClickListener {
    private RecyclerView rvPackage;
    /**
     * Holds the Resource items; its selected position is what the choose button reads.
     */
    private MultipleRecyclerAdapter adapterPackage;
    @Nullable
    private EffectView.Listener listener;
    /**
     * Set by setData; loadData does nothing while it is null or has no packageId.
     */
    private PackageInfo packageInfo;
    /**
     * Shows the atoms of the current resource and supplies the atom the choose button uses.
     */
    private BackgroundResourcePreviewView previewView;
    /**
     * Next page to request. A fresh load resets it to 1, and every successful response, even an
     * empty one, increments it. An error leaves it unchanged, so a failed load-more asks for the
     * same page again.
     */
    private int page = 1;

    public ChooseEffectOperationView(@NonNull Context context) {
        super(context);
        inflate(context, R.layout.movie_menu_operation_choose_effect, this);

        findViewById(R.id.iv_close).setOnClickListener(this);
        findViewById(R.id.tv_choose).setOnClickListener(this);

        rvPackage = (RecyclerView) findViewById(R.id.rv_content);
        rvPackage.setHasFixedSize(true);
        // Clicking an item previews its atoms and moves the selection; notifyDataSetChanged
        // redraws every row so both the old and the new selected item update.
        adapterPackage = MultipleRecyclerAdapter.create()
                .register(new MovieResourceAdapterConvert() {
                    @Override
                    protected void onItemClick(final Resource resource, final int position) {
                        showPreviewView(resource);
                        adapterPackage.setSelectedPosition(position);
                        adapterPackage.notifyDataSetChanged();
                    }
                }.showName(true).showFlagNumber(true));

        // Reaching the end of the list appends the next page.
        adapterPackage.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadData(true);
            }
        });
        // Load-more stays off until a page comes back non-empty, so no further page is requested
        // before the first one arrives.
        adapterPackage.setEnableLoadMore(false);
        rvPackage.setAdapter(adapterPackage);

        previewView = (BackgroundResourcePreviewView) findViewById(R.id.background_preview);
        previewView.setVisibility(VISIBLE);
    }

    /**
     * Stores the package, shows its name as title and starts a fresh load; returns this so it can
     * be chained with setListener.
     */
    public ChooseEffectOperationView setData(PackageInfo packageInfo) {
        ((TextView) findViewById(R.id.tv_title)).setText(packageInfo.name);
        this.packageInfo = packageInfo;
        loadData(false);
        return this;

    }

    public ChooseEffectOperationView setListener(EffectView.Listener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * isLoadmore false starts again from page 1, shows a full loading state and replaces the data;
     * true appends the next page. Example: a fresh load returns 20 resources, page goes from 1 to
     * 2 and load-more turns on; an empty page 2 then turns it off and leaves the list as it was.
     */
    private void loadData(final boolean isLoadmore) {
        if (packageInfo == null || TextUtils.isEmpty(packageInfo.packageId)) {
            return;
        }
        if (!isLoadmore) {
            page = 1;
        }
        RepositoryProvider.providerMovieMenu().listResourceByPackage(packageInfo.packageId, page)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) {
                        if (!isLoadmore) {
                            StatefulWidget.from(rvPackage).showLoading();
                        }
                    }
                })
                .doFinally(new Action() {
                    @Override
                    public void run() {
                        adapterPackage.loadmoreComplete();
                    }
                })
                .compose(RxUtil.<List<Resource>>bindToLifecycle(ChooseEffectOperationView.this))
                .subscribe(new Consumer<List<Resource>>() {
                    @Override
                    public void accept(final List<Resource> tresources) {
                        page++;
                        // An empty page ends paging, and on a fresh load it also shows the empty
                        // state.
                        if (CollectionUtils.isEmpty(tresources)) {
                            adapterPackage.setEnableLoadMore(false);
                            if (!isLoadmore) {
                                StatefulWidget.from(rvPackage).showEmpty(false, null);
                            }
                        } else {
                            adapterPackage.setEnableLoadMore(true);
                            if (!isLoadmore) {
                                adapterPackage.setData(tresources);
                                // A fresh load selects and previews the first resource, so the
                                // choose button has a selection straight away.
                                adapterPackage.setSelectedPosition(0);
                                adapterPackage.notifyDataSetChanged();
                                // With a single resource the list is hidden but keeps its space,
                                // leaving only the preview to pick from.
                                if (tresources.size() == 1) {
                                    rvPackage.setEnabled(false);
                                    rvPackage.setVisibility(INVISIBLE);
                                }
                                showPreviewView(tresources.get(0));
                            } else {
                                adapterPackage.addData(tresources);
                            }
                            // Redraws after both the replace and the append case, then replaces
                            // the loading state with the list.
                            adapterPackage.notifyDataSetChanged();
                            StatefulWidget.from(rvPackage).showContent();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        LogUtils.e(throwable);
                        ToastUtils.show(ExceptionUtils.getDescription(throwable));
                        // Only a fresh load shows the error state, whose retry repeats the fresh
                        // load; a failed load-more is only logged and shown as a toast.
                        if (!isLoadmore) {
                            StatefulWidget.from(rvPackage).showError(throwable, new StatefulWidget.OnRetryListener() {
                                @Override
                                public void onRetry() {
                                    loadData(isLoadmore);
                                }
                            });
                        }
                    }
                });

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_close:
                close();
                break;
            case R.id.tv_choose:
                // The resource comes from the list's selected position and the atom from the
                // preview's own selection; with no atom selected the click does nothing.
                final Resource resource = (Resource) adapterPackage.getItem(adapterPackage.getSelectedPosition());
                final ResourceAtom resourceAtom = previewView.getCurrentSelected();
                if (resourceAtom != null) {
                    // A type 1 atom is converted directly into a single entity, and the panel
                    // closes even when no listener is set.
                    if (resourceAtom.type == 1) {
                        if (listener != null) {
                            List<MovieFlashEntity> flashEntities = new ArrayList<>();
                            flashEntities.add(new MovieFlashEntity(resourceAtom));
                            listener.onSelected(resourceAtom.name, resourceAtom.filename, flashEntities);
                        }
                        close();
                    } else {
                        // Other atoms are fetched in full by resource id and atom id, and each
                        // entry of their data becomes one entity; an atom without data yields an
                        // empty list, which is still delivered.
                        RepositoryProvider.providerMovieMenu()
                                .findResourceAtom(resource.id, resourceAtom.id)
                                .map(new Function<ResourceAtom, List<MovieFlashEntity>>() {
                                    @Override
                                    public List<MovieFlashEntity> apply(ResourceAtom tresourceAtom) {
                                        List<MovieFlashEntity> flashEntities = new ArrayList<>();
                                        if (!CollectionUtils.isEmpty(tresourceAtom.data)) {
                                            for (ResourceAtomEntity data : tresourceAtom.data) {
                                                flashEntities.add(new MovieFlashEntity(data));
                                            }
                                        }
                                        return flashEntities;
                                    }
                                })
                                .observeOn(AndroidSchedulers.mainThread())
                                .compose(RxUtil.<List<MovieFlashEntity>>bindToLifecycle(ChooseEffectOperationView.this))
                                .subscribe(new Consumer<List<MovieFlashEntity>>() {
                                    @Override
                                    public void accept(List<MovieFlashEntity> flashEntities) {
                                        if (listener != null) {
                                            listener.onSelected(resourceAtom.name, resourceAtom.filename, flashEntities);
                                            close();
                                        }
                                    }
                                }, new Consumer<Throwable>() {
                                    @Override
                                    public void accept(Throwable throwable) {
                                        // A failed fetch is logged and shown as a toast, and the
                                        // panel stays open.
                                        LogUtils.e(throwable);
                                        ToastUtils.show(ExceptionUtils.getDescription(throwable));
                                    }
                                });
                    }
                }
                break;
        }
    }

    /**
     * Replaces the preview content with this resource's atoms and makes sure the preview is
     * visible.
     */
    private void showPreviewView(Resource resource) {
        previewView.changeData(resource.atoms);
        previewView.setVisibility(VISIBLE);
    }
}
