/*
 * Frame container for the creation menu that holds one classify menu, optionally one operation
 * view stacked over it, and a search view added on top. showClassifyMenuView replaces every child.
 * showOperation hides the classify menu and adds the operation view, and closeOperationView undoes
 * that and calls onDismiss. Back presses go first to the search view, but only while it is the top
 * child, then to the operation view, then to the classify menu. bindLoadingAndLife wraps an Rx
 * stream with main-thread delivery, lifecycle binding and a loading dialog shown through a
 * BaseActivity host.
 */
package com.evneren.gugu.modules.creation.menu;

import android.content.Context;
import android.os.Build;
import android.support.annotation.CallSuper;
import android.support.annotation.CheckResult;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.utils.rx.RxUtil;
import com.evneren.gugu.modules.creation.menu.interfaces.IChildrenMenuView;
import com.evneren.gugu.modules.creation.menu.interfaces.IClassifyMenuView;
import com.evneren.gugu.modules.creation.menu.interfaces.INodeView;
import com.evneren.gugu.modules.creation.menu.interfaces.IOperationView;
import com.evneren.gugu.modules.creation.menu.model.ResourceType;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

public abstract class BaseMenuRootView extends FrameLayout implements IMenuRootView {

    /**
     * The classify menu last passed to showClassifyMenuView; it is not cleared by any method here.
     */
    private IClassifyMenuView currentClassifyMenuView;
    /**
     * Non-null only between showOperation and the next closeOperationView.
     */
    private IOperationView currentOperationView;
    private SearchResourceView searchResourceView;

    public BaseMenuRootView(@NonNull Context context) {
        super(context);
        onInit(context);
    }

    public BaseMenuRootView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        onInit(context);
    }

    public BaseMenuRootView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        onInit(context);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public BaseMenuRootView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        onInit(context);
    }

    /**
     * Every constructor calls this, so an override runs before the subclass's own field
     * initializers have executed.
     */
    @CallSuper
    protected void onInit(Context context) { }

    @Nullable
    @Override
    public final IClassifyMenuView getCurrentClassifyMenuView() {
        return currentClassifyMenuView;
    }

    @Nullable
    @Override
    public final IOperationView getCurrentOperationView() {
        return currentOperationView;
    }

    @Nullable
    @Override
    public final SearchResourceView getSearchResourceView() {
        return searchResourceView;
    }

    @Override
    public final void setLastMenuViewVisible() {
        // Returning to the previous menu means dropping the operation view, which also makes the
        // classify menu visible again.
        closeOperationView();
    }

    @Override
    public final boolean isShownChildrenMenuView() {
        return getCurrentClassifyMenuView() != null && getCurrentClassifyMenuView().getCurrentChildrenMenuView() != null;
    }

    protected final void showClassifyMenuView(IClassifyMenuView classifyMenuView) {
        setVisibility(View.VISIBLE);
        // Closing first lets the old operation view get onDismiss before removeAllViews detaches
        // it. removeAllViews also takes the previous classify menu and any search view out of the
        // layout.
        closeOperationView();
        removeAllViews();
        classifyMenuView.setVisible(true);
        addView((View) classifyMenuView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        currentClassifyMenuView = classifyMenuView;
    }

    protected final void showOperation(IOperationView operationView) {
        // Ensures only one operation view is attached and the old one is dismissed. This re-shows
        // the classify menu, which is then hidden again just below.
        closeOperationView();

        if (currentClassifyMenuView != null) {
            currentClassifyMenuView.setVisible(false);
        }
        operationView.setVisible(true);
        addView((View) operationView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        currentOperationView = operationView;
    }

    @Override
    public final void closeOperationView() {
        // The classify menu is made visible even when no operation view is open.
        if (currentClassifyMenuView != null) {
            currentClassifyMenuView.setVisible(true);
        }
        if (currentOperationView != null) {
            // The view is detached before onDismiss runs, and the field is cleared last so callers
            // no longer see it.
            removeView((View) currentOperationView);
            currentOperationView.onDismiss();
            currentOperationView = null;
        }
    }

    @Override
    public final void closeAllChildrenMenu() {
        if (currentClassifyMenuView != null) {
            currentClassifyMenuView.closeChildrenMenu();
        }
        closeOperationView();
    }

    @Override
    public final void selectResourceCollapsed(ResourceType type, final Object o) {
        // A missing type or resource object makes the call a no-op, with no menus collapsed.
        if (type == null || o == null) {
            return;
        }

        // 折叠正在展开的二级或三级菜单，然后选择资源
        if (getCurrentClassifyMenuView() != null) {
            IChildrenMenuView currentChildrenMenuView = getCurrentClassifyMenuView().getCurrentChildrenMenuView();
            if (currentChildrenMenuView != null) {
                currentChildrenMenuView.setExpanded(false);
            }
            INodeView currentNodeView = getCurrentClassifyMenuView().getCurrentNodeView();
            if (currentNodeView != null) {
                currentNodeView.setExpanded(false);
            }
        }
        closeOperationView();
        // Only after the child and node menus are collapsed and the operation view is closed is
        // the selection passed to selectResourceNotCollapsed.
        selectResourceNotCollapsed(type, o);
    }

    @Override
    public void update() {
        // Posting defers the refresh to the view's message queue, so the fields are read when it
        // runs, not when update is called.
        post(new Runnable() {
            @Override
            public void run() {
                if (currentClassifyMenuView != null) {
                    currentClassifyMenuView.update(null);
                }
                if (currentOperationView != null) {
                    currentOperationView.update();
                }
                // The search view is refreshed only while it is on screen.
                if (searchResourceView != null && searchResourceView.isShown()) {
                    searchResourceView.update();
                }
            }
        });
    }

    @Override
    public final boolean isShow() {
        return getVisibility() == View.VISIBLE;
    }

    @Override
    public final boolean isExpanded() {
        // Assumes a classify menu has already been shown, since currentClassifyMenuView is
        // dereferenced directly.
        IChildrenMenuView childrenMenuView = currentClassifyMenuView.getCurrentChildrenMenuView();
        return childrenMenuView != null && childrenMenuView.isExpanded();
    }

    @CheckResult
    @CallSuper
    @Override
    public boolean onBackPressed() {
        // The search view takes the back press only when it is shown and is the last-added child,
        // i.e. drawn on top. It is closed and its reference dropped.
        if (searchResourceView != null && searchResourceView.isShown() && (indexOfChild(searchResourceView) == (getChildCount() - 1))) {
            searchResourceView.close();
            searchResourceView = null;
            return true;
        }
        if (currentOperationView != null) {
            // The operation view may consume back itself. Otherwise it is closed, and the press
            // still counts as handled.
            if (currentOperationView.onBackPressed()) {
                return true;
            }
            setLastMenuViewVisible();
            return true;
        }
        if (currentClassifyMenuView != null) {
            return currentClassifyMenuView.onBackPressed();
        }
        return false;
    }

    @Override public void gotoSearch(int menuId, boolean showCategory) {
       // Each call closes any earlier search view and adds a new one on top, tracked by the field.
       if (searchResourceView != null) {
           searchResourceView.close();
       }
       searchResourceView = new SearchResourceView(getContext(), menuId, showCategory);
       // addView with no index appends the view as the last child, which is what onBackPressed
       // checks to treat the search view as topmost.
       this.addView(searchResourceView);
    }

    @Override
    public void showLoading() {
        Context context = getContext();
        // The dialog is shown only when the context is a BaseActivity; with any other context,
        // loading is silently not shown.
        if (context instanceof BaseActivity) {
            ((BaseActivity) context).showLoadingDialog("", false, false);
        }
    }

    @Override
    public void dismissLoading() {
        Context context = getContext();
        if (context instanceof BaseActivity) {
            ((BaseActivity) context).dismissLoadingDialog();
        }
    }

    public <E> ObservableTransformer<E, E> bindLoadingAndLife() {
        return new ObservableTransformer<E, E>() {
            @Override
            public ObservableSource<E> apply(Observable<E> upstream) {
                // doOnSubscribe runs on the subscribing thread, so showLoading is called there.
                // doFinally fires on completion, error or disposal, including disposal from the
                // lifecycle binding, so the dialog is dismissed whichever way the stream ends.
                return upstream
                        .observeOn(AndroidSchedulers.mainThread())
                        .compose(RxUtil.<E>bindToLifecycle(BaseMenuRootView.this))
                        .doOnSubscribe(new Consumer<Disposable>() {
                            @Override
                            public void accept(Disposable disposable) {
                                showLoading();
                            }
                        })
                        .doFinally(new Action() {
                            @Override
                            public void run() {
                                dismissLoading();
                            }
                        });
            }
        };
    }
}
