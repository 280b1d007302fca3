/*
 * Base class for a child panel of a creation menu. It builds a vertical layout with a title bar
 * (title, search and close buttons) above a content area that subclasses fill. When canExpanded()
 * returns true, the content sits in a CoordinatorLayout under a MenuBottomSheetBehavior; otherwise
 * it is fixed at the peek height at the bottom. The panel finds its classify menu view as its
 * grandparent and the menu root view through that, and sends chosen resources to one of them. A
 * tapped resource package is auto-bought, bought through the root view's operation UI, or used
 * directly; a one-resource package is fetched and its first atom applied.
 */
package com.evneren.gugu.modules.creation.menu.children;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.Px;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.util.Pair;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.api.core.exception.ApiException;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.interfaces.OnResultCallback;
import com.evneren.gugu.common.utils.rx.RxUtil;
import com.evneren.gugu.data.center.AnalyticsUtil;
import com.evneren.gugu.data.model.menu.ResourceInfo;
import com.evneren.gugu.data.model.menu.ResourceInfoAtom;
import com.evneren.gugu.data.model.menu.ResourcePackageInfo;
import com.evneren.gugu.data.model.user.UserAsset;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.module.cover.menu.CoverMenuRootView;
import com.evneren.gugu.module.movie.menu.IMovieMenuRootView;
import com.evneren.gugu.module.movie.menu.classify.MovieCharacterMenuView;
import com.evneren.gugu.module.movie.menu.classify.MovieSceneMenuView;
import com.evneren.gugu.module.store.clothing.ClothingStoreActivity;
import com.evneren.gugu.modules.cloud.event.CloudShopEvent;
import com.evneren.gugu.modules.creation.menu.ICreationMenuRootView;
import com.evneren.gugu.modules.creation.menu.IMenuRootView;
import com.evneren.gugu.modules.creation.menu.base.MenuBottomSheetBehavior;
import com.evneren.gugu.modules.creation.menu.base.OnStateChangedListener;
import com.evneren.gugu.modules.creation.menu.children.character.ExpressionChildrenMenuView;
import com.evneren.gugu.modules.creation.menu.classify.StoryboardMenuView;
import com.evneren.gugu.modules.creation.menu.interfaces.IChildrenMenuView;
import com.evneren.gugu.modules.creation.menu.interfaces.IClassifyMenuView;
import com.evneren.gugu.modules.creation.menu.model.ResourceType;
import com.evneren.gugu.modules.spdiy.activity.SpCharacterGalleryActivity;
import com.evneren.gugu.modules.user.utils.DiamondLackUtils;
import com.evneren.lib.app.ContextProxy;
import com.evneren.lib.core.app.DisplayUtils;
import com.evneren.lib.core.common.CollectionUtils;
import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.core.common.ToastUtils;
import com.evneren.lib.core.exception.ExceptionUtils;
import com.trello.rxlifecycle2.LifecycleTransformer;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

import org.greenrobot.eventbus.EventBus;

public abstract class BaseChildrenMenuView extends LinearLayout implements IChildrenMenuView {
    /**
     * Guards onInitData so it runs on the first attach only, even if the view is later detached
     * and attached again.
     */
    private boolean isInitData = false;
    /**
     * Starts INVISIBLE; the bottom-sheet listener below shows it only while the sheet is expanded,
     * and nothing in this class shows it in the non-expandable layout.
     */
    protected FrameLayout titleLayout;
    @NonNull
    protected final View searchView;
    @NonNull
    protected final LinearLayout contentLayout;
    @Nullable
    protected MenuBottomSheetBehavior bottomSheetBehavior;

    public BaseChildrenMenuView(@NonNull Context context) {
        // Uses a default peek height of 210dp, converted to pixels.
        this(context, DisplayUtils.dp2px(210f));
    }

    /**
     * getTitle(), shouldVisibleSearchView() and canExpanded() are called from this constructor,
     * before any subclass field initializers run, so overrides must not depend on subclass
     * instance fields.
     */
    public BaseChildrenMenuView(@NonNull Context context, @Px int peekHeight) {
        super(context);
        setOrientation(VERTICAL);
        titleLayout = new FrameLayout(context);
        titleLayout.setVisibility(INVISIBLE);
        addView(titleLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // Inflates the title layout directly into titleLayout, which is why the ids below are
        // looked up on titleLayout.
        View.inflate(context, R.layout.view_creation_menu_title, titleLayout);
        ((TextView) titleLayout.findViewById(R.id.tv_title)).setText(getTitle());
        searchView = titleLayout.findViewById(R.id.iv_title_search);
        // INVISIBLE rather than GONE keeps the icon's space in the title bar.
        searchView.setVisibility(shouldVisibleSearchView() ? VISIBLE : INVISIBLE);
        searchView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                final IMenuRootView menuRootView = getMenuRootView();
                if (menuRootView != null) {
                    // The flag passed to gotoSearch is true only when the root is a creation root
                    // and the classify view is not a storyboard menu.
                    menuRootView.gotoSearch(getCurrentCategoryId(), menuRootView instanceof ICreationMenuRootView && !(getClassifyMenuView() instanceof StoryboardMenuView));
                }
            }
        });
        titleLayout.findViewById(R.id.iv_title_close).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                close();
            }
        });
        // The container that subclasses add their content to; it is placed in one of the two
        // wrappers below.
        contentLayout = new LinearLayout(context);
        if (canExpanded()) {
            bottomSheetBehavior = new MenuBottomSheetBehavior();
            bottomSheetBehavior.setPeekHeight(peekHeight);
            // Keeps the title bar visible only while expanded, then forwards the new state to the
            // subclass hook.
            bottomSheetBehavior.setOnStateChangedListener(new OnStateChangedListener() {
                @Override
                public void onStateChanged(final boolean isExpanded) {
                    if (isExpanded) {
                        titleLayout.setVisibility(VISIBLE);
                    } else {
                        titleLayout.setVisibility(INVISIBLE);
                    }
                    BaseChildrenMenuView.this.onStateChanged(isExpanded);
                }
            });
            // The behavior only works on a direct child of a CoordinatorLayout, so contentLayout
            // fills it and the collapsed height comes from the behavior's peek height.
            CoordinatorLayout.LayoutParams params = new CoordinatorLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            params.setBehavior(bottomSheetBehavior);
            CoordinatorLayout coordinatorLayout = new CoordinatorLayout(context);
            coordinatorLayout.addView(contentLayout, params);
            addView(coordinatorLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        } else {
            FrameLayout frameLayout = new FrameLayout(context);
            // Without a bottom sheet the content is a fixed peekHeight strip at the bottom of a
            // full-size frame.
            frameLayout.addView(contentLayout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, peekHeight, Gravity.BOTTOM));
            addView(frameLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        // The early return skips only the gray background and elevation for
        // ExpressionChildrenMenuView; on API levels below 21 neither is applied to any panel.
        if (Build.VERSION.SDK_INT >= 21) {
            if (this instanceof ExpressionChildrenMenuView) {
                return;
            }
            contentLayout.setBackgroundColor(Color.GRAY);
            contentLayout.setElevation(DisplayUtils.dp2px(20f));
        }
    }

    @Override
    @CallSuper
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The flag is set before the call, so a re-attach during onInitData cannot run it twice.
        if (!isInitData) {
            isInitData = true;
            onInitData();
        }
    }

    /**
     * Hook for loading data once the view is first attached to a window; empty by default.
     */
    protected void onInitData() {

    }

    @Override
    public final void setExpanded(final boolean isExpanded) {
        // Does nothing for panels built without a bottom sheet.
        if (bottomSheetBehavior != null) {
            bottomSheetBehavior.setExpanded(isExpanded);
        }
    }

    @Override
    public final boolean isExpanded() {
        return bottomSheetBehavior != null && bottomSheetBehavior.isExpanded();
    }

    /**
     * Hook run after the title bar visibility has been updated for the new sheet state.
     */
    protected void onStateChanged(boolean isExpanded) {

    }

    @Override
    public int getCurrentCategoryId() {
        // Default category id passed to gotoSearch when a subclass does not override it.
        return -1;
    }

    @Override
    public void update() {

    }

    @Override
    public boolean shouldVisibleSearchView() {
        // Panels without a search keep the icon hidden.
        return false;
    }

    @Override
    public boolean onBackPressed() {
        // Returning false means the back press is not consumed by this panel.
        return false;
    }

    @Override
    public void setVisible(final boolean isVisible) {
        // GONE, not INVISIBLE, so a hidden panel takes no layout space.
        setVisibility(isVisible ? VISIBLE : GONE);
    }

    /**
     * Read once in the constructor; changing its result later has no effect on the already built
     * layout.
     */
    protected boolean canExpanded() {
        return true;
    }

    @Override
    public final void close() {
        // Closing is delegated to the classify menu view; when this panel is not inside one,
        // nothing happens.
        IClassifyMenuView menuView = getClassifyMenuView();
        if (menuView != null) {
            menuView.closeChildrenMenu();
        }
    }

    protected <T> LifecycleTransformer<T> bindLifecycle() {
        // Binds the Rx lifecycle to the topmost view of the hierarchy rather than to this panel.
        return RxUtil.bindToLifecycle(getRootView() != null ? getRootView() : this);
    }

    protected <T> ObservableTransformer<T, T> bindLoading() {
        return bindLoading(null, false);
    }

    /**
     * The dialog is shown on subscribe and dismissed in doFinally, so it closes on success, error
     * or disposal alike; it only appears when the context is a BaseActivity, and cancelable is
     * passed for both cancel flags.
     */
    protected <T> ObservableTransformer<T, T> bindLoading(final String msg, final boolean cancelable) {
        return new ObservableTransformer<T, T>() {
            @Override
            public ObservableSource<T> apply(Observable<T> upstream) {
                return upstream.observeOn(AndroidSchedulers.mainThread())
                        .doOnSubscribe(new Consumer<Disposable>() {
                            @Override
                            public void accept(Disposable disposable) {
                                if (getContext() instanceof BaseActivity) {
                                    ((BaseActivity) getContext()).showLoadingDialog(msg, cancelable, cancelable);
                                }
                            }
                        })
                        .doFinally(new Action() {
                            @Override
                            public void run() {
                                if (getContext() instanceof BaseActivity) {
                                    ((BaseActivity) getContext()).dismissLoadingDialog();
                                }
                            }
                        });
            }
        };
    }

    /**
     * The grandparent is expected to be the classify menu view; a missing parent
     * (NullPointerException) or a grandparent of another type (ClassCastException) yields null.
     */
    protected IClassifyMenuView getClassifyMenuView() {
        try {
            return (IClassifyMenuView) getParent().getParent();
        } catch (Exception e) {
            return null;
        }
    }

    @Nullable
    protected IMenuRootView getMenuRootView() {
        try {
            return getClassifyMenuView().getMenuRootView();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Chooses one of three paths: auto-buy when isShouldAutoBuy(), a buy UI from the root view
     * when isShouldBuy(), otherwise direct use.
     */
    protected void clickUseResourcePackage(@NonNull final ResourceType resourceType,
                                           @NonNull final ResourcePackageInfo resourcePackageInfo,
                                           @NonNull final OnUseResourceListener listener) {
        //自动购买
        if (resourcePackageInfo.isShouldAutoBuy()) {
            // Buys the package, shows the loading dialog for the duration, and delivers results on
            // the main thread.
            RepositoryProvider
                    .providerMenuRepository()
                    .buyCloudPackage(resourcePackageInfo.id)
                    .compose(this.<UserAsset>bindLifecycle())
                    .compose(this.<UserAsset>bindLoading())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<UserAsset>() {
                        @Override
                        public void accept(UserAsset userAsset) {
                            LogUtils.d("自动购买成功  cloudResPackageId: " + resourcePackageInfo.id + ", 余额(金币数): " + userAsset.getCoins());
                            AnalyticsUtil.trackEvent("xqb30");
                            EventBus.getDefault().post(new CloudShopEvent<>(2));
                            // Marks the package as bought locally so the refreshed adapter shows
                            // it as owned, then applies it as a free package would be.
                            resourcePackageInfo.hasBuy = 1;
                            listener.onUpdateAdapter();
                            useResourcePackage(resourceType, resourcePackageInfo);
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) {
                            LogUtils.e(throwable);
                            // Takes the error code from either ApiException type; any other
                            // throwable gives a null code.
                            String errorCode = throwable instanceof ApiException ? ((ApiException) throwable).getErrorCode() :
                                    throwable instanceof com.evneren.lib.core.exception.ApiException ? ((com.evneren.lib.core.exception.ApiException) throwable).getCode() : null;
                            // For this code the package is marked bought and the list refreshed,
                            // but a failure toast is shown and the package is not applied; every
                            // other error goes to DiamondLackUtils.
                            if (TextUtils.equals("error_385", errorCode)) {
                                resourcePackageInfo.hasBuy = 1;
                                listener.onUpdateAdapter();
                                ToastUtils.show(R.string.toast_buy_free_resource_fail);
                            } else {
                                DiamondLackUtils.onShowDialog(getContext(), throwable);
                            }
                        }
                    });
            //手动购买
        } else if (resourcePackageInfo.isShouldBuy()) {
            // Captured once, before the buy UI opens, and reused inside the callback.
            final IMenuRootView menuRootView = getMenuRootView();
            OnResultCallback<ResourceInfoAtom> callback = new OnResultCallback<ResourceInfoAtom>() {
                @Override
                public void onResult(final ResourceInfoAtom data) {
                    // Tracks the event only for the creation root, not for the movie scene panel
                    // or the movie root.
                    if (!(getClassifyMenuView() instanceof MovieSceneMenuView) && !(menuRootView instanceof IMovieMenuRootView) && menuRootView instanceof ICreationMenuRootView) {
                        AnalyticsUtil.trackEvent("xqb30");
                    }
                    // Applies the chosen atom and collapses the sheet first; a package with more
                    // than one resource that is not a background then opens its contents for
                    // further picks.
                    selectResourceCollapsed(resourceType, data);
                    setExpanded(false);
                    if (resourcePackageInfo.count > 1 && !resourcePackageInfo.isBgResource()) {
                        getClassifyMenuView().showResourcePackage(resourcePackageInfo, new OnResultCallback<ResourceInfoAtom>() {
                            @Override
                            public void onResult(final ResourceInfoAtom data) {
                                selectResourceCollapsed(resourceType, data);
                            }
                        });
                    }
                }
            };
            // If the root view is neither a creation nor a movie root, no buy UI is shown and the
            // callback never runs.
            if (menuRootView instanceof ICreationMenuRootView) {
                boolean showEdit = !(getClassifyMenuView() instanceof StoryboardMenuView);
                ((ICreationMenuRootView) menuRootView).showOperationByChooseResource(resourcePackageInfo, showEdit, callback);
            } else if (menuRootView instanceof IMovieMenuRootView) {
                ((IMovieMenuRootView) menuRootView).showOperationByChooseResource(resourcePackageInfo, callback);
            }
        } else {
            // Packages that need no purchase go straight to use.
            useResourcePackage(resourceType, resourcePackageInfo);
        }
    }

    private void useResourcePackage(@NonNull final ResourceType resourceType, @NonNull final ResourcePackageInfo resourcePackageInfo) {
        // A package with count 1 is fetched and its single atom applied; any other count, for
        // example 3, opens the package contents so the user picks an atom.
        if (resourcePackageInfo.count == 1) {
            usePackageSingleResource(resourceType, resourcePackageInfo.id);
        } else {
            getClassifyMenuView().showResourcePackage(resourcePackageInfo, new OnResultCallback<ResourceInfoAtom>() {
                @Override
                public void onResult(final ResourceInfoAtom data) {
                    selectResourceCollapsed(resourceType, data);
                }
            });
        }
    }

    /**
     * Fetches the package and applies the first atom of its first resource as the given type. A
     * null package, empty resources or an empty atom list applies nothing and shows no message.
     */
    public void usePackageSingleResource(@NonNull final ResourceType resourceType, String packageId) {
        // Uses the root view's loading indicator rather than the activity dialog; doFinally hides
        // it on success, error or disposal.
        RepositoryProvider.providerMenuRepository()
                .packageInfoStatic(packageId)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(RxUtil.<ResourcePackageInfo>bindToLifecycle(this))
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) {
                        if (getMenuRootView() != null) {
                            getMenuRootView().showLoading();
                        }
                    }
                })
                .doFinally(new Action() {
                    @Override
                    public void run() {
                        if (getMenuRootView() != null) {
                            getMenuRootView().dismissLoading();
                        }
                    }
                })
                .subscribe(new Consumer<ResourcePackageInfo>() {
                               @Override
                               public void accept(ResourcePackageInfo resourcePackageInfo) {
                                   if (resourcePackageInfo != null
                                           && !CollectionUtils.isEmpty(resourcePackageInfo.resources)) {
                                       ResourceInfo resourceInfo = resourcePackageInfo.resources.get(0);
                                       if (resourceInfo != null && !CollectionUtils.isEmpty(resourceInfo.list)) {
                                           selectResourceCollapsed(resourceType, resourceInfo.list.get(0));
                                       }
                                   }
                               }
                           }, new Consumer<Throwable>() {
                               @Override
                               public void accept(Throwable throwable) {
                                   LogUtils.e(throwable);
                                   // Failures are logged and shown to the user as a toast with the
                                   // exception's description.
                                   ToastUtils.show(ExceptionUtils.getDescription(throwable));
                               }
                           }
                );
    }

    /**
     * Returns true only when hasNew was 1; the flag is cleared locally at once, whatever the
     * outcome of the server request, so the tag disappears immediately.
     */
    public static boolean removeNewTag(final ResourcePackageInfo resourcePackageInfo) {
        if (resourcePackageInfo.hasNew != 1) {
            return false;
        }
        removeNewTag(resourcePackageInfo.categoryId, resourcePackageInfo.id);
        resourcePackageInfo.hasNew = 0;
        return true;
    }

    private static void removeNewTag(String categoryId, String id) {
        // Fire-and-forget: no lifecycle binding or scheduler is set here, and success or failure
        // is only logged.
        RepositoryProvider.providerMenuRepository()
                .removeSpdiyFlagByNewTag(categoryId, id)
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object object) {
                        LogUtils.i("removeNewTag success");
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        LogUtils.i("removeNewTag failed");
                        LogUtils.e(throwable);
                    }
                });
    }

    /**
     * Routes in this order: a movie scene classify view first, then a cover root view, otherwise
     * the character gallery or the root view's collapsing select.
     */
    protected void selectResourceCollapsed(ResourceType resourceType, Object data) {
        if (getClassifyMenuView() instanceof MovieSceneMenuView) {
            ((MovieSceneMenuView) getClassifyMenuView()).selectResource(resourceType, data);
        } else if (getMenuRootView() instanceof CoverMenuRootView) {
            getMenuRootView().selectResourceCollapsed(resourceType, data);
        } else {
            // For GOTO_CHARACTER_GALLERY the data is ignored and the gallery opens with request
            // code 3001, which needs an Activity context.
            if (resourceType == ResourceType.GOTO_CHARACTER_GALLERY) {
                if (getContext() instanceof Activity) {
                    SpCharacterGalleryActivity.openFromCreateMenu((Activity) getContext(), 3001);
                }
            } else if (getMenuRootView() != null) {
                getMenuRootView().selectResourceCollapsed(resourceType, data);
            }
        }
    }

    /**
     * Same routing as selectResourceCollapsed, but only the last branch keeps the sheet open;
     * movie scene and cover roots are handled exactly as in the collapsed variant.
     */
    protected void selectResourceNotCollapsed(ResourceType resourceType, Object data) {
        if (getClassifyMenuView() instanceof MovieSceneMenuView) {
            ((MovieSceneMenuView) getClassifyMenuView()).selectResource(resourceType, data);
        } else if (getMenuRootView() instanceof CoverMenuRootView) {
            getMenuRootView().selectResourceCollapsed(resourceType, data);
        } else {
            if (resourceType == ResourceType.GOTO_CHARACTER_GALLERY) {
                if (getContext() instanceof Activity) {
                    SpCharacterGalleryActivity.openFromCreateMenu((Activity) getContext(), 3001);
                }
            } else if (getMenuRootView() != null) {
                getMenuRootView().selectResourceNotCollapsed(resourceType, data);
            }
        }
    }

    /**
     * Checks a creation root first, then the movie scene and movie character classify views, and
     * finally falls back to the root view; the -1 in the pairs mirrors the second argument passed
     * to the creation root.
     */
    protected void gotoCloudShop(int resourceCategoryId) {
        if (getMenuRootView() instanceof ICreationMenuRootView) {
            ((ICreationMenuRootView) getMenuRootView()).gotoCloudShop(resourceCategoryId, -1);
        } else if (getClassifyMenuView() instanceof MovieSceneMenuView) {
            ((MovieSceneMenuView) getClassifyMenuView()).selectResource(ResourceType.GOTO_CLOUD_SHOP, Pair.create(resourceCategoryId, -1));
        } else if (getClassifyMenuView() instanceof MovieCharacterMenuView) {
            ((MovieCharacterMenuView) getClassifyMenuView()).gotoCloudShop(resourceCategoryId);
        } else if (getMenuRootView() != null) {
            getMenuRootView().selectResourceCollapsed(ResourceType.GOTO_CLOUD_SHOP, Pair.create(resourceCategoryId, -1));
        }
    }

    protected void gotoClothingShop(
            int resourceCategoryId,
            int anInt) {
        // Passes the category id as a string, a fixed 0, and anInt unchanged to the clothing
        // store.
        ClothingStoreActivity.openByCreation(new ContextProxy(getContext()), String.valueOf(resourceCategoryId), 0, anInt);
    }

    /**
     * Callback used after a purchase changes hasBuy so the list adapter can redraw the package.
     */
    public interface OnUseResourceListener {
        void onUpdateAdapter();
    }
}
