/*
 * A full-screen overlay that searches cloud resource packages by keyword, lists past keywords when
 * no search is active, and lets the user pick or buy a package. The constructor sets up a
 * five-column result grid, the history list and the search bar; a typed keyword or a tapped
 * history entry runs search, which stores the keyword, fetches packages for the fixed first
 * category and flattens them into one count header, package titles and resource cells. A cell tap
 * goes through clickUseResource to the enclosing menu root view, whose chosen atom comes back to
 * useResource, which closes the overlay and maps the package category to a ResourceType before
 * selecting it. A buy tap loads the coin balance and opens a purchase dialog; update and
 * updateBuyStatus let outside code refresh that dialog's balance and the bought flags. Both
 * resource paths look up the direct parent, so they only act while that parent is a menu root
 * view.
 */
package com.evneren.gugu.modules.creation.menu;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.api.core.exception.ApiException;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.interfaces.OnResultCallback;
import com.evneren.gugu.common.utils.rx.RxUtil;
import com.evneren.gugu.common.widget.SearchTabView;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.component.wallet.Wallet;
import com.evneren.gugu.data.model.menu.ResourceInfo;
import com.evneren.gugu.data.model.menu.ResourceInfoAtom;
import com.evneren.gugu.data.model.menu.ResourcePackageInfo;
import com.evneren.gugu.data.model.user.UserAsset;
import com.evneren.gugu.data.model.wealth.MyWealthBean;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.module.common.HistoryAdapter;
import com.evneren.gugu.module.movie.menu.IMovieMenuRootView;
import com.evneren.gugu.module.movie.menu.classify.MovieSceneMenuView;
import com.evneren.gugu.modules.cloud.event.CloudShopEvent;
import com.evneren.gugu.modules.common_dialog.CommentDialogNg;
import com.evneren.gugu.modules.creation.menu.base.StatefulWidget;
import com.evneren.gugu.modules.creation.menu.model.ResourceType;
import com.evneren.gugu.modules.user.utils.DiamondLackUtils;
import com.evneren.gugu.modules.user.wealth.recharge.WealthRechargeActivity;
import com.evneren.lib.app.ContextProxy;
import com.evneren.lib.core.app.DisplayUtils;
import com.evneren.lib.core.common.CollectionUtils;
import com.evneren.lib.core.common.HtmlStringBuilder;
import com.evneren.lib.core.common.KeyboardUtils;
import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.core.common.ToastUtils;
import com.evneren.lib.core.common.TypeParseUtil;
import com.evneren.lib.core.exception.ExceptionUtils;
import com.evneren.lib.recyclerview.AdapterItem;
import com.evneren.lib.recyclerview.MultipleTypeRecyclerAdapter;
import com.evneren.lib.recyclerview.OnItemClickListener;
import com.evneren.lib.recyclerview.ViewHolderHelper;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 搜索资源界面
 *
 */
@SuppressLint("ViewConstructor")
public class SearchResourceView extends FrameLayout {

    private RecyclerView rvSearchHistory;
    private HistoryAdapter historyAdapter;
    private RecyclerView rvSearchResult;
    /**
     * Result grid adapter; its single header is the package count, and its contents mix
     * ResourcePackageInfo titles, ResourceInfoWrapper cells and Pair "more" cells, all built in
     * search.
     */
    private MultipleTypeRecyclerAdapter resultAdater;

    /**
     * Shown in place of the history list when no stored keywords exist.
     */
    private View layoutEmptyHistory;

    private SearchTabView searchTabView;

    /**
     * Category passed to every searchCloudPackage call; fixed for the life of the view.
     */
    private final int firstCategoryId;

    /**
     * The purchase dialog currently or last shown; kept so a new dialog can dismiss the old one
     * and so update can rewrite its balance line.
     */
    @Nullable
    private CommentDialogNg buyCloudPackageDialog;

    /**
     * canUseVrResource is captured by the cell listeners and only passed on to the creation root
     * view's chooser. The layout must be inflated before any findViewById call below.
     */
    public SearchResourceView(@NonNull Context context, int firstCategoryId, boolean canUseVrResource) {
        super(context);
        this.firstCategoryId = firstCategoryId;
        // A clickable FrameLayout consumes touches on its empty areas, so they do not reach views
        // beneath the overlay.
        setClickable(true);
        View.inflate(context, R.layout.view_menu_search_resource, this);

        rvSearchResult = findViewById(R.id.rv_search_result);
        // Each registered item binds one kind of object that search puts in the list: the Integer
        // header, a package title, a plain resource cell, or the Pair used for a package's fifth
        // "more" cell.
        resultAdater = MultipleTypeRecyclerAdapter.create(context)
                .register(new TotalAdapterItem())
                .register(new PackageAdapterItem())
                .register(new ResourceAdapterItem().itemClick(new OnItemClickListener<ResourceInfoWrapper>() {
                    @Override
                    public void onItemClick(ResourceInfoWrapper data, int position) {
                        // Both cell kinds act on the owning package rather than the single
                        // resource, so a tap opens the chooser for the whole package.
                        clickUseResource(data.packageInfo, canUseVrResource);
                    }
                }))
                .register(new MoreResourceAdapterItem().itemClick(new OnItemClickListener<Pair<Integer, ResourceInfoWrapper>>() {
                    @Override
                    public void onItemClick(Pair<Integer, ResourceInfoWrapper> data, int position) {
                        // data.second wraps the package's fifth resource; data.first is only the
                        // total atom count printed on the cell.
                        clickUseResource(data.second.packageInfo, canUseVrResource);
                    }
                }));
        rvSearchResult.setAdapter(resultAdater);
        rvSearchResult.setHasFixedSize(true);
        rvSearchResult.setFocusableInTouchMode(false);
        ((GridLayoutManager) rvSearchResult.getLayoutManager()).setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // the total header and package titles fill a whole row of 5 columns
                if (position == 0 || resultAdater.getItemData(position) instanceof ResourcePackageInfo) {
                    return 5;
                }
                return 1;
            }
        });

        rvSearchHistory = findViewById(R.id.rv_search_history);
        // Each callback reloads from the repository through showHistory instead of editing the
        // adapter, so the list is redrawn from what was actually stored.
        historyAdapter = new HistoryAdapter(new HistoryAdapter.Listener() {

            @Override
            public void clearAllHistory() {
                RepositoryProvider.providerMenuRepository().clearAllSearchHistory();
                showHistory();
            }

            @Override
            public void removeHistory(String keyword) {
                RepositoryProvider.providerMenuRepository().removeSearchHistory(keyword);
                showHistory();
            }

            @Override
            public void search(String keyword) {
                // The tapped keyword is written into the search box first, because search itself
                // never touches the text field.
                searchTabView.setText(keyword);
                SearchResourceView.this.search(keyword);
            }
        });
        rvSearchHistory.setAdapter(historyAdapter);
        rvSearchHistory.setHasFixedSize(true);
        rvSearchHistory.setFocusableInTouchMode(false);
        layoutEmptyHistory = findViewById(R.id.layout_empty_history);

        // Assigned after the history listener is created; that listener only reads this field on a
        // later tap, by which time it is set.
        searchTabView = findViewById(R.id.search_tab_view);
        initSearchTabView(searchTabView);
        showHistory();
    }

    /**
     * Connects the back icon to close and the search bar's callbacks to search and showHistory, so
     * clearing the keyword returns to the history view.
     */
    private void initSearchTabView(@NonNull SearchTabView searchTabView) {
        searchTabView.getIvBack().setImageResource(R.drawable.icon_back);
        searchTabView.getIvBack().setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        searchTabView.setListener(new SearchTabView.OnSearchListener() {
            @Override
            public void onBackPressed() {

            }

            @Override
            public void onSearchListener(String keyword) {
                search(keyword);
            }

            @Override
            public void onClearKeywords() {
                showHistory();
            }
        });
    }

    private void search(@NonNull String keyword) {
        // The result list is made visible before the request so its loading state can be seen.
        rvSearchResult.setVisibility(VISIBLE);
        rvSearchHistory.setVisibility(GONE);
        layoutEmptyHistory.setVisibility(GONE);

        // The keyword is stored before the request, so it stays in history even when the search
        // fails.
        RepositoryProvider.providerMenuRepository().appendSearchHistory(keyword);
        RepositoryProvider
                .providerMenuRepository()
                .searchCloudPackage(firstCategoryId, keyword)
                .compose(RxUtil.<List<ResourcePackageInfo>>bindToLifecycle(this))
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        // Loading state is shown while the request is pending; success switches to
                        // content and failure to an error state with a retry action.
                        StatefulWidget.from(rvSearchResult).showLoading();
                    }
                })
                .map(new Function<List<ResourcePackageInfo>, Pair<Integer, List<Object>>>() {
                    @Override
                    public Pair<Integer, List<Object>> apply(List<ResourcePackageInfo> packageInfos) throws Exception {
                        // Flattens packages into grid rows: a title followed by its resource
                        // cells. Packages with no resources are dropped entirely, title included.
                        List<Object> result = new ArrayList<>();
                        for (ResourcePackageInfo info : packageInfos) {
                            if (CollectionUtils.isEmpty(info.resources)) {
                                continue;
                            }
                            result.add(info);
                            // Large packages are cut to five cells: four plain cells and a fifth
                            // "more" cell carrying allAtomCount. Example: 8 resources and
                            // allAtomCount 20 give the title, cells for resources 0 to 3, then
                            // Pair(20, resource 4) labelled "20张 >". With 5 resources and
                            // allAtomCount 5, or with 3 resources, each resource gets a plain
                            // cell.
                            if (info.resources.size() >= 5 && info.allAtomCount > 5) {
                                for (int i = 0; i < 4; i++) {
                                    ResourceInfoWrapper wrapper = new ResourceInfoWrapper(info.resources.get(i), info);
                                    result.add(wrapper);
                                }
                                result.add(Pair.create(info.allAtomCount, new ResourceInfoWrapper(info.resources.get(4), info)));
                            } else {
                                for (ResourceInfo resource : info.resources) {
                                    ResourceInfoWrapper wrapper = new ResourceInfoWrapper(resource, info);
                                    result.add(wrapper);
                                }
                            }
                        }
                        // The header counts every returned package, including any skipped above
                        // for having no resources.
                        return Pair.create(packageInfos.size(), result);
                    }
                })
                .subscribe(new Consumer<Pair<Integer, List<Object>>>() {
                    @Override
                    public void accept(Pair<Integer, List<Object>> result) throws Exception {
                        StatefulWidget.from(rvSearchResult).showContent();
                        // Headers are cleared first so exactly one count header sits at position
                        // 0, where the span lookup expects it.
                        resultAdater.getHeaders().clear();
                        resultAdater.getHeaders().add(result.first);
                        resultAdater.getContents().setAll(result.second);
                        resultAdater.notifyDataSetChanged();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        LogUtils.e(throwable);
                        ToastUtils.show(ExceptionUtils.getDescription(throwable));
                        // Retry reruns the whole search with the same keyword, which also appends
                        // it to history again.
                        StatefulWidget.from(rvSearchResult).showError(throwable, new StatefulWidget.OnRetryListener() {
                            @Override
                            public void onRetry() {
                                search(keyword);
                            }
                        });
                    }
                });
    }

    /**
     * Hides all three areas, then reveals either the empty layout or the history list once the
     * stored keywords arrive; until then neither is visible. This request is not bound to the view
     * lifecycle, unlike the one in search.
     */
    private void showHistory() {
        rvSearchResult.setVisibility(GONE);
        rvSearchHistory.setVisibility(GONE);
        layoutEmptyHistory.setVisibility(GONE);

        RepositoryProvider.providerMenuRepository().listSearchHistory()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<String>>() {
                    @Override
                    public void accept(List<String> list) throws Exception {
                        if (list.isEmpty()) {
                            layoutEmptyHistory.setVisibility(VISIBLE);
                            rvSearchHistory.setVisibility(GONE);
                        } else {
                            rvSearchHistory.setVisibility(VISIBLE);
                            // The data is replaced rather than appended, since every listener
                            // action reloads the full keyword list.
                            historyAdapter.clearData();
                            historyAdapter.addDataList(list);
                            historyAdapter.notifyDataSetChanged();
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

    /**
     * Hides the keyboard, then hands the package to whichever root view hosts this overlay; the
     * two root types take different chooser arguments, and only the creation one receives
     * canUseVrResource. With any other parent nothing happens.
     */
    private void clickUseResource(final ResourcePackageInfo packageInfo, boolean canUseVrResource) {
        KeyboardUtils.hide(searchTabView.getEtSearch());
        IMenuRootView menuRootView = getMenuRootView();
        if (menuRootView instanceof ICreationMenuRootView) {
            ((ICreationMenuRootView) menuRootView).showOperationByChooseResource(packageInfo, canUseVrResource, new OnResultCallback<ResourceInfoAtom>() {
                @Override
                public void onResult(ResourceInfoAtom selectedAtom) {
                    useResource(packageInfo, selectedAtom);
                }
            });
        } else if (menuRootView instanceof IMovieMenuRootView) {
            ((IMovieMenuRootView) menuRootView).showOperationByChooseResource(packageInfo, new OnResultCallback<ResourceInfoAtom>() {
                @Override
                public void onResult(ResourceInfoAtom selectedAtom) {
                    useResource(packageInfo, selectedAtom);
                }
            });
        }
    }

    /**
     * Needs a root view and a categoryId that parses to a positive number; otherwise it returns
     * before closing, leaving the search open.
     */
    private void useResource(final ResourcePackageInfo info, final ResourceInfoAtom selectedAtom) {
        final IMenuRootView menuRootView = getMenuRootView();
        if (menuRootView == null
                || TypeParseUtil.parseInt(info.categoryId) <= 0) {
            return;
        }
        // Closing happens before the type mapping, so an unmapped categoryId still closes the
        // search but selects nothing.
        close();

        final ResourceType type;
        // Category ids map to resource types as shown: 10 scene, 12 label, 11 and 13 material, 14
        // FG; any other id ends the method with no selection.
        switch (TypeParseUtil.parseInt(info.categoryId)) {
            case 10:
                type = ResourceType.SCENE;
                break;
            case 12:
                type = ResourceType.LABEL;
                break;
            case 11:
                type = ResourceType.MATERIAL;
                break;
            case 14:
                type = ResourceType.FG;
                break;
            case 13:
                type = ResourceType.MATERIAL;
                break;
            default:
                type = null;
                break;
        }

        if (type == null) {
            return;
        }
        // The creation root selects through the root itself; the movie root only selects when its
        // current classify menu is a MovieSceneMenuView.
        if (menuRootView instanceof ICreationMenuRootView) {
            menuRootView.selectResourceCollapsed(type, selectedAtom);
        } else if (menuRootView.getCurrentClassifyMenuView() instanceof MovieSceneMenuView) {
            ((MovieSceneMenuView) menuRootView.getCurrentClassifyMenuView()).selectResource(type, selectedAtom);
        }
        // Collapses the current child menu; either level may be null when no menu is open, so both
        // are checked.
        if (menuRootView.getCurrentClassifyMenuView() != null
                && menuRootView.getCurrentClassifyMenuView().getCurrentChildrenMenuView() != null) {
            menuRootView.getCurrentClassifyMenuView().getCurrentChildrenMenuView().setExpanded(false);
        }
        // For packages with more than one item that are not background resources, the classify
        // menu also opens the package panel; each further pick there is applied with the same type
        // and the same root-specific branch as the first selection.
        if (info.count > 1 && !info.isBgResource() && menuRootView.getCurrentClassifyMenuView() != null) {
            menuRootView.getCurrentClassifyMenuView().showResourcePackage(info, new OnResultCallback<ResourceInfoAtom>() {
                @Override
                public void onResult(ResourceInfoAtom selectedAtom) {
                    if (menuRootView instanceof ICreationMenuRootView) {
                        menuRootView.selectResourceCollapsed(type, selectedAtom);
                    } else if (menuRootView.getCurrentClassifyMenuView() instanceof MovieSceneMenuView) {
                        ((MovieSceneMenuView) menuRootView.getCurrentClassifyMenuView()).
                                selectResource(type, selectedAtom);
                    }
                }
            });
        }
    }

    /**
     * Public entry for refreshing the balance: reloads coins, with a loading dialog during the
     * request, and rewrites the balance line only if the buy dialog is still showing.
     */
    public void update() {
        loadUserCoins().observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer coins) throws Exception {
                        if (buyCloudPackageDialog != null && buyCloudPackageDialog.isShowing()) {
                            TextView tvBalance = buyCloudPackageDialog.findViewById(R.id.tv_balance);
                            // The null check covers a dialog whose content has no tv_balance view.
                            if (tvBalance != null) {
                                tvBalance.setText(new HtmlStringBuilder()
                                        .appendDrawable(R.drawable.icon_coin_30)
                                        .appendSpace()
                                        .appendInt(coins)
                                        .build());
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        LogUtils.e(throwable);
                    }
                });
    }

    /**
     * Copies hasBuy onto each package title in the current results whose id matches; skipped when
     * the result list is not on screen, for example while history is shown.
     */
    public void updateBuyStatus(ResourcePackageInfo info) {
        if (info == null || rvSearchResult == null || !rvSearchResult.isShown()) {
            return;
        }
        for (int i = 0; i < resultAdater.getContents().size(); i++) {
            Object o = resultAdater.getContents().get(i);
            if (o instanceof ResourcePackageInfo) {
                ResourcePackageInfo item = (ResourcePackageInfo) o;
                if (TextUtils.equals(item.id, info.id)) {
                    item.hasBuy = info.hasBuy;
                }
            }
        }
        // Redraws all rows, as the positions of matching titles are not tracked.
        resultAdater.notifyDataSetChanged();
    }

    /**
     * Fetches the coin balance, showing the activity's loading dialog for the duration when the
     * context is a BaseActivity. A request failure is logged and replaced by the Wallet balance,
     * so callers get a number instead of the request error.
     */
    private Observable<Integer> loadUserCoins() {
        final Context context = getContext();
        return RepositoryProvider.providerWealth().getMyWealthInfo()
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        if (context instanceof BaseActivity) {
                            ((BaseActivity) context).showLoadingDialog("", true, false);
                        }
                    }
                })
                .doFinally(new Action() {
                    @Override
                    public void run() throws Exception {
                        if (context instanceof BaseActivity) {
                            ((BaseActivity) context).dismissLoadingDialog();
                        }
                    }
                })
                .map(new Function<MyWealthBean, Integer>() {
                    @Override
                    public Integer apply(MyWealthBean myWealthBean) throws Exception {
                        return myWealthBean.getCoins();
                    }
                })
                .onErrorReturn(new Function<Throwable, Integer>() {
                    @Override
                    public Integer apply(Throwable throwable) throws Exception {
                        LogUtils.e(throwable);
                        return Wallet.get().getCoins();
                    }
                });
    }

    @SuppressLint("CheckResult")
    private void showBuyCloudPackageDialog(@NonNull final ResourcePackageInfo info, final int coins) {
        final Context context = getContext();
        if (!(context instanceof Activity)) {
            return;
        }

        @SuppressLint("InflateParams") final View contentView = LayoutInflater.from(context)
                .inflate(R.layout.view_dialog_menu_buy_resource_package, null, false);
        TextView tvMessage = contentView.findViewById(R.id.tv_message);
        // The message puts a coin icon and "x" plus discountPrice between two fixed text pieces.
        HtmlStringBuilder builder = new HtmlStringBuilder()
                .appendStr("将花费").appendSpace()
                .appendDrawable(R.drawable.icon_coin_26)
                .appendStr(" x" + info.discountPrice).appendSpace()
                .appendStr("购买素材");
        tvMessage.setText(builder.build());
        TextView tvName = contentView.findViewById(R.id.tv_name);
        tvName.setText(info.name);
        View layoutBalance = contentView.findViewById(R.id.layout_balance);
        TextView tvBalance = contentView.findViewById(R.id.tv_balance);
        layoutBalance.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the balance opens the recharge screen through a ContextProxy wrapping
                // the host activity.
                WealthRechargeActivity.open(new ContextProxy((Activity) context), 3002, 1);
            }
        });
        tvBalance.setText(new HtmlStringBuilder()
                .appendDrawable(R.drawable.icon_coin_30)
                .appendSpace()
                .appendInt(coins)
                .build());

        // Only one purchase dialog is kept: an open one is dismissed before the reference is
        // replaced.
        if (buyCloudPackageDialog != null && buyCloudPackageDialog.isShowing()) {
            buyCloudPackageDialog.dismiss();
        }
        CommentDialogNg.Builder dialogBuilder = new CommentDialogNg.Builder(context)
                .setContentView(contentView)
                .setPositiveButton(R.string.global_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The dialog closes at once; while the purchase runs, the activity's
                        // loading dialog shows progress instead.
                        dialog.dismiss();
                        RepositoryProvider
                                .providerMenuRepository()
                                .buyCloudPackage(info.id)
                                .compose(RxUtil.<UserAsset>bindToLifecycle(SearchResourceView.this))
                                .observeOn(AndroidSchedulers.mainThread())
                                .doOnSubscribe(new Consumer<Disposable>() {
                                    @Override
                                    public void accept(Disposable disposable) throws Exception {
                                        if (context instanceof BaseActivity) {
                                            ((BaseActivity) context).showLoadingDialog(null, false, false);
                                        }
                                    }
                                })
                                .doFinally(new Action() {
                                    @Override
                                    public void run() throws Exception {
                                        if (context instanceof BaseActivity) {
                                            ((BaseActivity) context).dismissLoadingDialog();
                                        }
                                    }
                                })
                                .subscribe(new Consumer<UserAsset>() {

                                    @Override
                                    public void accept(UserAsset asset) throws Exception {
                                        LogUtils.d("buyCloudRes() 购买成功,余额coins = " + asset.getCoins());
                                        ToastUtils.show(R.string.buy_succeed);
                                        // On success the package is marked bought in place and all
                                        // rows redrawn, then a CloudShopEvent with value 2 is
                                        // posted on the default EventBus.
                                        info.hasBuy = 1;
                                        resultAdater.notifyDataSetChanged();
                                        EventBus.getDefault().post(new CloudShopEvent<>(2));
                                    }
                                }, new Consumer<Throwable>() {
                                    @Override
                                    public void accept(Throwable throwable) throws Exception {
                                        LogUtils.e(throwable);
                                        // Two ApiException classes can carry the code; any other
                                        // throwable yields null and falls into the generic branch.
                                        final String errorCode;
                                        if (throwable instanceof ApiException) {
                                            errorCode = ((ApiException) throwable).getErrorCode();
                                        } else if (throwable instanceof com.evneren.lib.core.exception.ApiException) {
                                            errorCode = ((com.evneren.lib.core.exception.ApiException) throwable).getCode();
                                        } else {
                                            errorCode = null;
                                        }
                                        // For this code the package is treated as already owned:
                                        // it is marked bought, redrawn and a failure toast is
                                        // shown. Every other failure is passed with the throwable
                                        // to DiamondLackUtils.onShowDialog.
                                        if (TextUtils.equals("error_385", errorCode)) {
                                            info.hasBuy = 1;
                                            resultAdater.notifyDataSetChanged();
                                            ToastUtils.show(R.string.toast_buy_free_resource_fail);
                                        } else {
                                            DiamondLackUtils.onShowDialog(getContext(), throwable);
                                        }
                                    }
                                });
                    }
                })
                .setNegativeButton(R.string.global_cancel, null);
        // Stored so update and the next call to this method can reach it.
        buyCloudPackageDialog = dialogBuilder.create();
        buyCloudPackageDialog.show();
    }

    /**
     * Only the direct parent is checked; returns null when detached or when that parent is not an
     * IMenuRootView.
     */
    @Nullable
    public IMenuRootView getMenuRootView() {
        ViewGroup parent = (ViewGroup) getParent();
        if (parent instanceof IMenuRootView) {
            return (IMenuRootView) parent;
        }
        return null;
    }

    /**
     * Removing itself from the parent is how the overlay closes; the keyboard is hidden first.
     * When already detached this does nothing, so a second call has no effect.
     */
    public void close() {
        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) {
            KeyboardUtils.hide(searchTabView.getEtSearch());
            parent.removeView(this);
        }
    }

    /**
     * Binds a package title row. It is an inner class because the buy tap needs the outer view's
     * loadUserCoins and dialog; the package is stored as the buy button's tag so one listener
     * serves every row.
     */
    private class PackageAdapterItem extends AdapterItem<ResourcePackageInfo>
            implements View.OnClickListener {

        @Override
        protected int getLayoutResId(@NonNull ResourcePackageInfo data) {
            return R.layout.item_menu_search_resource_package_name;
        }

        @Override
        public void convert(@NonNull ViewHolderHelper helper, @NonNull ResourcePackageInfo data, int position) {
            helper.setText(R.id.tv_name, data.name);
            helper.setText(R.id.tv_price, new HtmlStringBuilder()
                    .appendDrawable(R.drawable.icon_coin_24)
                    .appendSpace()
                    .appendInt(data.discountPrice)
                    .build());
            helper.setTag(R.id.tv_buy, data);
            helper.setOnClickListener(R.id.tv_buy, this);

            // Price and buy button are shown or hidden together, only when isShouldBuy is true.
            if (data.isShouldBuy()) {
                helper.setVisible(R.id.tv_price, true);
                helper.setVisible(R.id.tv_buy, true);
            } else {
                helper.setVisible(R.id.tv_price, false);
                helper.setVisible(R.id.tv_buy, false);
            }
        }

        @Override
        public void onClick(View v) {
            // Reads the package that convert stored as the button's tag.
            final ResourcePackageInfo info = (ResourcePackageInfo) v.getTag();
            if (info != null) {
                loadUserCoins().observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<Integer>() {
                            @Override
                            public void accept(Integer coins) throws Exception {
                                // Because loadUserCoins substitutes the Wallet balance on a failed
                                // request, the dialog still opens in that case, using the local
                                // balance.
                                showBuyCloudPackageDialog(info, coins);
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                LogUtils.e(throwable);
                                ToastUtils.show(ExceptionUtils.getDescription(throwable));
                            }
                        });
            }
        }
    }

    /**
     * One grid cell per resource, with a thumbnail requested at one fifth of the screen width in
     * dp.
     */
    private static class ResourceAdapterItem extends AdapterItem<ResourceInfoWrapper> {
        /**
         * Computed once when the class is initialised, so a later width change such as rotation
         * does not update it.
         */
        private static final int ITEM_WIDTH_DP = DisplayUtils.getWidthDp() / 5;

        @Override
        protected int getLayoutResId(@NonNull ResourceInfoWrapper data) {
            return R.layout.item_menu_search_resource_column;
        }

        @Override
        public void convert(@NonNull ViewHolderHelper helper, @NonNull ResourceInfoWrapper data, int position) {
            helper.setImageURI(R.id.sdv_cover, QiniuUtil.fixQiniuPublicUrl(data.resourceInfo.thumbnail, ITEM_WIDTH_DP, ITEM_WIDTH_DP));
            // The badge prefers the size of the resource's list when it is non-empty and otherwise
            // uses childrenCount; it is hidden for counts of 0 or 1. Example: childrenCount 3 with
            // a list of 5 shows 5.
            int count = data.resourceInfo.childrenCount;
            if (!CollectionUtils.isEmpty(data.resourceInfo.list)) {
                count = data.resourceInfo.list.size();
            }
            helper.setText(R.id.tv_number, String.valueOf(count));
            helper.setVisible(R.id.tv_number, count > 1);
        }
    }

    /**
     * Fifth cell of a truncated package: the fifth resource's thumbnail labelled with the
     * package's total atom count, so 20 gives "20张 >".
     */
    private static class MoreResourceAdapterItem extends AdapterItem<Pair<Integer, ResourceInfoWrapper>> {
        private static final int ITEM_WIDTH_DP = DisplayUtils.getWidthDp() / 5;

        @Override
        protected int getLayoutResId(@NonNull Pair<Integer, ResourceInfoWrapper> data) {
            return R.layout.item_menu_search_resource_column_more;
        }

        @Override
        public void convert(@NonNull ViewHolderHelper helper, @NonNull Pair<Integer, ResourceInfoWrapper> data, int position) {
            helper.setImageURI(R.id.sdv_cover, QiniuUtil.fixQiniuPublicUrl(data.second.resourceInfo.thumbnail, ITEM_WIDTH_DP, ITEM_WIDTH_DP));
            helper.setText(R.id.tv_number, String.valueOf(data.first) + "张 >");
        }
    }

    /**
     * Header row showing the number of packages returned, with the number drawn in a highlight
     * colour inside fixed text.
     */
    private static class TotalAdapterItem extends AdapterItem<Integer> {

        @Override
        protected int getLayoutResId(@NonNull Integer data) {
            return R.layout.item_menu_search_resource_total;
        }

        @Override
        public void convert(@NonNull ViewHolderHelper helper, @NonNull Integer data, int position) {
            helper.setText(R.id.tv_name, new HtmlStringBuilder()
                    .appendStr("触漫娘帮你找到")
                    .appendColorStr("#FC6970", String.valueOf(data))
                    .appendStr("个素材包")
                    .build());
        }
    }

    /**
     * Pairs a resource with its package so a cell tap can reach the package; search creates one
     * per displayed cell.
     */
    private static class ResourceInfoWrapper {
        final ResourceInfo resourceInfo;
        final ResourcePackageInfo packageInfo;

        ResourceInfoWrapper(ResourceInfo resourceInfo, ResourcePackageInfo packageInfo) {
            this.resourceInfo = resourceInfo;
            this.packageInfo = packageInfo;
        }
    }
}
