/*
 * Pages through the resources of one package, lists them in a recycler view, and previews the
 * atoms of the selected resource in either a background or a normal preview widget. setData stores
 * the package id and starts the first page load, and scrolling to the list's end loads further
 * pages through the same loadData path, which shares the page counter. Tapping an item moves the
 * selection and swaps the previewed atoms. The choose button reports the selected resource id
 * paired with the atom picked in the active preview and closes, while the close button closes and
 * notifies the cancel listener.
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
import com.evneren.gugu.common.interfaces.OnCancelListener;
import com.evneren.gugu.common.interfaces.OnResultCallback;
import com.evneren.gugu.common.utils.rx.RxUtil;
import com.evneren.gugu.data.model.menu.PackageInfo;
import com.evneren.gugu.data.model.menu.Resource;
import com.evneren.gugu.data.model.menu.ResourceAtom;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.module.movie.menu.adapters.MovieResourceAdapterConvert;
import com.evneren.gugu.module.movie.menu.widget.BackgroundResourcePreviewView;
import com.evneren.gugu.module.movie.menu.widget.NormalResourcePreviewView;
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

import java.util.List;

@SuppressLint("ViewConstructor")
public class ChooseResourceAtomOperationView extends BaseOperationView implements View.OnClickListener {
    private OnCancelListener<BaseOperationView> onCancelListener;
    private RecyclerView rvPackage;
    private String packageId;
    private MultipleRecyclerAdapter adapterPackage;
    /**
     * Next page number to request. It is reset to 1 by a fresh load and incremented after every
     * successful response, including an empty one, so a failed request retries the same page.
     */
    private int page = 1;
    @Nullable
    private OnResultCallback<Pair<String, ResourceAtom>> listener;
    /**
     * Defaults to true, so the background preview is used unless setIsBackground(false) is called.
     * It is read each time a preview is shown or an atom is fetched, not stored per item.
     */
    private boolean isBackground = true;
    private BackgroundResourcePreviewView backgroundPreviewView;
    private NormalResourcePreviewView normalPreviewView;

    public ChooseResourceAtomOperationView(@NonNull Context context) {
        super(context);
        View.inflate(context, R.layout.movie_menu_operation_choose_effect, this);

        findViewById(R.id.iv_close).setOnClickListener(this);
        findViewById(R.id.tv_choose).setOnClickListener(this);

        rvPackage = findViewById(R.id.rv_content);
        rvPackage.setHasFixedSize(true);
        adapterPackage = MultipleRecyclerAdapter.create()
                .register(new MovieResourceAdapterConvert() {
                    @Override
                    protected void onItemClick(Resource data, int position) {
                        showPreviewView(data);
                        // The full notifyDataSetChanged redraws every row, so the previous row
                        // loses its highlight as the new one gains it.
                        adapterPackage.setSelectedPosition(position);
                        adapterPackage.notifyDataSetChanged();
                    }
                }.showName(true).showFlagNumber(true));
        adapterPackage.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadData(true);
            }
        });
        // Load-more stays off until a non-empty page arrives, which keeps an empty or
        // still-loading list from requesting more pages.
        adapterPackage.setEnableLoadMore(false);
        rvPackage.setAdapter(adapterPackage);

        backgroundPreviewView = findViewById(R.id.background_preview);
        normalPreviewView = findViewById(R.id.normal_preview);
    }

    /**
     * An empty packageId makes loadData return without a request, so the list keeps whatever state
     * it already shows.
     */
    public ChooseResourceAtomOperationView setData(String packageId, String packageName) {
        ((TextView) findViewById(R.id.tv_title)).setText(packageName);
        this.packageId = packageId;
        loadData(false);
        return this;
    }

    public ChooseResourceAtomOperationView setData(PackageInfo packageInfo) {
        return setData(packageInfo.packageId, packageInfo.name);
    }

    public ChooseResourceAtomOperationView setIsBackground(boolean isBackground) {
        this.isBackground = isBackground;
        return this;
    }

    public ChooseResourceAtomOperationView setListener(OnResultCallback<Pair<String, ResourceAtom>> listener) {
        this.listener = listener;
        return this;
    }

    public ChooseResourceAtomOperationView setOnCancelListener(OnCancelListener<BaseOperationView> onCancelListener) {
        this.onCancelListener = onCancelListener;
        return this;
    }

    /**
     * With isLoadmore false this is a fresh load: it restarts at page 1, shows the loading state,
     * and replaces the list. With true it appends the next page and leaves the list's state alone.
     */
    private void loadData(final boolean isLoadmore) {
        if (TextUtils.isEmpty(packageId)) {
            return;
        }
        if (!isLoadmore) {
            page = 1;
        }
        RepositoryProvider.providerMovieMenu().listResourceByPackage(packageId, page)
                .observeOn(AndroidSchedulers.mainThread()).doOnSubscribe(new Consumer<Disposable>() {
            @Override
            public void accept(Disposable disposable) {
                if (!isLoadmore) {
                    StatefulWidget.from(rvPackage).showLoading();
                }
            }
        }).doFinally(new Action() {
            @Override
            public void run() {
                // doFinally runs after success, error or disposal, so the adapter's loading-more
                // indicator is cleared on every path.
                adapterPackage.loadmoreComplete();
            }
        }).compose(RxUtil.<List<Resource>>bindToLifecycle(this)).subscribe(new Consumer<List<Resource>>() {
            @Override
            public void accept(List<Resource> list) {
                page++;
                // An empty page ends paging. For example, if page 3 comes back empty, load-more is
                // switched off and the page counter moves to 4 but is never requested. Only a
                // fresh load shows the empty state.
                if (CollectionUtils.isEmpty(list)) {
                    adapterPackage.setEnableLoadMore(false);
                    if (!isLoadmore) {
                        StatefulWidget.from(rvPackage).showEmpty(false, null);
                    }
                    return;
                }
                adapterPackage.setEnableLoadMore(true);
                if (!isLoadmore) {
                    adapterPackage.setData(list);
                    // A fresh load selects and previews the first resource, so choose has a valid
                    // selection before the user taps anything.
                    adapterPackage.setSelectedPosition(0);
                    adapterPackage.notifyDataSetChanged();
                    // With a single resource there is nothing to pick. The list is disabled and
                    // hidden, and INVISIBLE keeps its layout space, so only the preview is seen.
                    if (list.size() == 1) {
                        rvPackage.setEnabled(false);
                        rvPackage.setVisibility(INVISIBLE);
                    }
                    showPreviewView(list.get(0));
                } else {
                    adapterPackage.addData(list);
                }
                adapterPackage.notifyDataSetChanged();
                StatefulWidget.from(rvPackage).showContent();
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) {
                LogUtils.e(throwable);
                ToastUtils.show(ExceptionUtils.getDescription(throwable));
                // A failed load-more only logs and toasts. A failed fresh load shows an error
                // state whose retry calls loadData(false) again with page still 1.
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
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close:
                close();
                if (onCancelListener != null) {
                    onCancelListener.onCancel(this);
                }
                break;
            case R.id.tv_choose:
                // Both the resource and the atom must be non-null. Otherwise nothing is reported
                // and the panel stays open.
                Resource resource = (Resource) adapterPackage.getItem(adapterPackage.getSelectedPosition());
                ResourceAtom atom = getCurrentSelected();
                if (resource != null && atom != null) {
                    if (listener != null) {
                        listener.onResult(new Pair<>(resource.id, atom));
                    }
                    // The panel closes after a valid choice even when no listener is set.
                    close();
                }
                break;
        }
    }

    @Nullable
    private ResourceAtom getCurrentSelected() {
        // Asks whichever preview isBackground selects. This can return null when that preview has
        // no atom selected, which blocks the choose action.
        return isBackground ? backgroundPreviewView.getCurrentSelected() : normalPreviewView.getCurrentSelected();
    }

    /**
     * Shows one preview, hides the other with INVISIBLE, and loads the resource's atoms into the
     * visible one.
     */
    private void showPreviewView(Resource data) {
        if (isBackground) {
            backgroundPreviewView.setVisibility(VISIBLE);
            normalPreviewView.setVisibility(INVISIBLE);
            backgroundPreviewView.changeData(data.atoms);
            backgroundPreviewView.setVisibility(VISIBLE);
        } else {
            backgroundPreviewView.setVisibility(INVISIBLE);
            normalPreviewView.setVisibility(VISIBLE);
            normalPreviewView.changeData(data.atoms);
            normalPreviewView.setVisibility(VISIBLE);
        }

    }
}
