/*
 * Builds a vertical menu panel: a FrameLayout content area that takes the remaining height, a 1dp
 * divider, and a subclass-supplied tab bar at the bottom. Tapping a tab id lazily creates the
 * matching children menu, caches it by that id and stacks it in the content area; at most one is
 * current, and its tab is marked selected. Node views for resource packages are stacked over the
 * current children menu, which is hidden but kept so it can be restored. Each visibility change of
 * a children menu goes through an Rx chain that emits a before event, calls onChildrenVisible on
 * the main thread, then emits an after event.
 */
package com.evneren.gugu.modules.creation.menu.classify;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.Px;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.util.Pair;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.evneren.gugu.R;
import com.evneren.gugu.common.interfaces.OnResultCallback;
import com.evneren.gugu.data.model.menu.ResourceInfoAtom;
import com.evneren.gugu.data.model.menu.ResourcePackageInfo;
import com.evneren.gugu.modules.creation.menu.IMenuRootView;
import com.evneren.gugu.modules.creation.menu.children.node.HairstyleResourcePackageNodeView;
import com.evneren.gugu.modules.creation.menu.children.node.ResourcePackageNodeView;
import com.evneren.gugu.modules.creation.menu.interfaces.IChildrenMenuView;
import com.evneren.gugu.modules.creation.menu.interfaces.IClassifyMenuView;
import com.evneren.gugu.modules.creation.menu.interfaces.INodeView;
import com.evneren.lib.core.app.DisplayUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

import java.util.concurrent.TimeUnit;

public abstract class BaseClassifyMenuView extends LinearLayout implements IClassifyMenuView {

    /**
     * Children menus keyed by the id of the tab view that opened them; each is created once and
     * then reused.
     */
    protected SparseArray<IChildrenMenuView> childrenMenuViews = new SparseArray<>();

    /**
     * Ids of cached children menus that must call update() the next time they are shown, set by
     * update(Class) for menus that are not current.
     */
    private SparseBooleanArray childrenMenuNeedUpdate = new SparseBooleanArray();

    @Nullable
    protected IChildrenMenuView currentChildrenMenuView;
    protected INodeView         currentNodeView;

    protected FrameLayout contentLayout;

    /**
     * Last visibility pushed through the change chain, used to drop repeats, so two true events in
     * a row produce only one before/after pair.
     */
    private boolean lastChildrenVisible = false;

    public BaseClassifyMenuView(@NonNull Context context) {
        super(context);
        init(context);

    }

    public BaseClassifyMenuView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BaseClassifyMenuView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @RequiresApi (api = Build.VERSION_CODES.LOLLIPOP)
    public BaseClassifyMenuView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    /**
     * The subjects are instance fields, initialised after the LinearLayout constructor returns and
     * before this runs, so the chain can subscribe to them here. The content area gets height 0
     * and weight 1 so it fills whatever the divider and tab bar leave.
     */
    private void init(Context context) {
        setOrientation(VERTICAL);
        this.contentLayout = new FrameLayout(context);
        addView(this.contentLayout, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));

        View lineView = new View(context);
        lineView.setBackgroundResource(R.color.color_e5e5e5);
        addView(lineView, new LayoutParams(LayoutParams.MATCH_PARENT, DisplayUtils.dp2px(1)));

        // createContentView is called during construction, before any subclass constructor body
        // has run, so it must not rely on subclass fields.
        addView(createContentView());

        // The filter drops events whose visibility equals lastChildrenVisible, and the following
        // map records the new value before anything else sees it.
        sChildrenChangedSubject.filter(new Predicate<Pair<IChildrenMenuView, Boolean>>() {
            @Override
            public boolean test(Pair<IChildrenMenuView, Boolean> pair) throws Exception {
                return pair.second != lastChildrenVisible;
            }
        }).map(new Function<Pair<IChildrenMenuView, Boolean>, Pair<IChildrenMenuView, Boolean>>() {
            @Override
            public Pair<IChildrenMenuView, Boolean> apply(Pair<IChildrenMenuView, Boolean> pair) throws Exception {
                lastChildrenVisible = pair.second;
                return pair;
            }
        }).map(new Function<Pair<IChildrenMenuView, Boolean>, Pair<IChildrenMenuView, Boolean>>() {
            @Override
            public Pair<IChildrenMenuView, Boolean> apply(Pair<IChildrenMenuView, Boolean> pair) throws Exception {
                // Before listeners get the pair first; after a 20ms delay the hook runs on the
                // main thread.
                sBeforeChildrenChangedSubject.onNext(pair);
                return pair;
            }
        }).delay(20, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Function<Pair<IChildrenMenuView, Boolean>, Pair<IChildrenMenuView, Boolean>>() {
                    @Override
                    public Pair<IChildrenMenuView, Boolean> apply(Pair<IChildrenMenuView, Boolean> pair) throws Exception {
                        onChildrenVisible(pair.first, pair.second);
                        return pair;
                    }
                }).delay(20, TimeUnit.MILLISECONDS)
                .map(new Function<Pair<IChildrenMenuView, Boolean>, Pair<IChildrenMenuView, Boolean>>() {
                    @Override
                    public Pair<IChildrenMenuView, Boolean> apply(Pair<IChildrenMenuView, Boolean> pair) throws Exception {
                        // This runs after another 20ms delay; delay without a scheduler uses
                        // RxJava's computation scheduler, so after listeners receive the pair on
                        // that scheduler rather than on the main thread.
                        sAfterChildrenChangedSubject.onNext(pair);
                        return pair;
                    }
                }).subscribe();
    }

    /**
     * Hook for subclasses, called on the main thread about 20ms after a before event and about
     * 20ms ahead of the matching after event; empty by default.
     */
    protected void onChildrenVisible(IChildrenMenuView childrenMenuView, boolean visible) {

    }

    /**
     * Returns the tab bar; the ids of views inside it are the keys passed to showChildrenMenuView
     * and must be findable with findViewById.
     */
    protected abstract View createContentView();

    /**
     * Return null when an id has no menu; nothing is cached then, so this is called again on the
     * next tap of that id.
     */
    protected abstract
    @Nullable
    IChildrenMenuView createChildrenMenuView(@IdRes int id);

    /**
     * Unlike showChildrenMenuView, does nothing when the menu for this id is already current, so
     * it never toggles that menu closed.
     */
    protected void forceShowChildrenMenuView(@IdRes int id) {
        if (currentChildrenMenuView != null && currentChildrenMenuView == childrenMenuViews.get(id)) {
            return;
        }
        showChildrenMenuView(id);
    }

    /**
     * The tab's selected state is read before closeChildrenMenu clears it, so tapping the tab that
     * is already open just closes it. Otherwise the previous menu's expanded state carries over to
     * the new one, and is false when no menu was open.
     */
    protected void showChildrenMenuView(@IdRes int id) {
        boolean isSelected = findViewById(id).isSelected();
        Boolean expanded = false;
        if (currentChildrenMenuView != null) {
            expanded = currentChildrenMenuView.isExpanded();
        }
        closeChildrenMenu();
        if (isSelected) {
            return;
        }
        IChildrenMenuView childrenMenuView = childrenMenuViews.get(id);
        if (childrenMenuView == null) {
            childrenMenuView = createChildrenMenuView(id);
            if (childrenMenuView != null) {
                contentLayout.addView((View) childrenMenuView);
                childrenMenuViews.put(id, childrenMenuView);
            }
        } else {
            // A cached menu that missed an update() while hidden updates once here; the flag is
            // removed whether it was set or not.
            boolean shouldUpdate = childrenMenuNeedUpdate.get(id);
            childrenMenuNeedUpdate.delete(id);
            if (shouldUpdate) {
                childrenMenuView.update();
            }
        }
        if (childrenMenuView != null) {
            childrenMenuView.setVisible(true);
            if (expanded != null) {
                childrenMenuView.setExpanded(expanded);
            }
            findViewById(id).setSelected(true);
            currentChildrenMenuView = childrenMenuView;
            sChildrenChangedSubject.onNext(Pair.create(currentChildrenMenuView, true));
        }
    }

    /**
     * The node view is added last to the FrameLayout, so it is drawn above the children menu, and
     * it starts with that menu's expanded state.
     */
    protected void showNodeView(INodeView nodeView) {
        currentNodeView = nodeView;
        if (currentChildrenMenuView != null) {
            currentNodeView.setExpanded(currentChildrenMenuView.isExpanded());
        }
        contentLayout.addView((View) currentNodeView);
    }

    /**
     * Receives a pair whenever a children menu is shown or hidden; only the chain built in init
     * subscribes to it.
     */
    private final Subject<Pair<IChildrenMenuView, Boolean>> sChildrenChangedSubject = PublishSubject.create();

    private final Subject<Pair<IChildrenMenuView, Boolean>> sBeforeChildrenChangedSubject = PublishSubject.create();
    private final Subject<Pair<IChildrenMenuView, Boolean>> sAfterChildrenChangedSubject = PublishSubject.create();

    @Nullable
    @Override
    public final IChildrenMenuView getCurrentChildrenMenuView() {
        return currentChildrenMenuView;
    }

    @Override
    public final INodeView getCurrentNodeView() {
        return currentNodeView;
    }

    /**
     * Hides the current menu, clears its tab's selection, emits a hidden event, drops the current
     * reference, and also removes any node view.
     */
    @Override
    public void closeChildrenMenu() {
        if (currentChildrenMenuView != null) {
            currentChildrenMenuView.setVisible(false);
            int key = childrenMenuViews.keyAt(childrenMenuViews.indexOfValue(currentChildrenMenuView));
            if (key != -1) {
                findViewById(key).setSelected(false);
            }
            sChildrenChangedSubject.onNext(Pair.create(currentChildrenMenuView, false));
            currentChildrenMenuView = null;
        }
        closeNodeView();
    }

    /**
     * Undoes showResourcePackage: shows the kept children menu again, copies the node view's
     * expanded state back into it, and removes the node view.
     */
    @Override
    public void setLastChildrenMenuViewVisible() {
        if (currentChildrenMenuView != null) {
            currentChildrenMenuView.setVisible(true);
            sChildrenChangedSubject.onNext(Pair.create(currentChildrenMenuView, true));
            if (currentNodeView != null) {
                currentChildrenMenuView.setExpanded(currentNodeView.isExpanded());
            }
        }
        if (currentNodeView != null) {
            contentLayout.removeView((View) currentNodeView);
            currentNodeView = null;
        }
    }

    /**
     * The children menu is only hidden, without clearing currentChildrenMenuView or emitting an
     * event, so setLastChildrenMenuViewVisible or back can restore it later.
     */
    @Override
    public final void showResourcePackage(ResourcePackageInfo packageInfo, final OnResultCallback<ResourceInfoAtom> onResultCallback) {
        closeNodeView();
        showNodeView(new ResourcePackageNodeView(getContext(), packageInfo).setListener(onResultCallback));
        if (currentChildrenMenuView != null) {
            currentChildrenMenuView.setVisible(false);
        }
    }

    @Override
    public final void showResourcePackageByHairstyle(ResourcePackageInfo packageInfo, int position, @Px int skeletonDiameter, final OnResultCallback<ResourcePackageInfo> onResultCallback) {
        closeNodeView();
        showNodeView(new HairstyleResourcePackageNodeView(getContext(), packageInfo, position, skeletonDiameter).setListener(onResultCallback));
        if (currentChildrenMenuView != null) {
            currentChildrenMenuView.setVisible(false);
        }
    }

    protected void closeNodeView() {
        if (currentNodeView != null) {
            contentLayout.removeView((View) currentNodeView);
            currentNodeView = null;
        }
    }

    @Override
    public final void setVisible(boolean visible) {
        setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * Back is handled in two stages: an open node view is closed first through its own close();
     * otherwise the current children menu is hidden, collapsed and deselected. Returns true when
     * something was closed, false when nothing is open.
     */
    @Override
    public boolean onBackPressed() {
        if (currentNodeView != null) {
            currentNodeView.close();
            currentNodeView = null;
            return true;
        }
        if (currentChildrenMenuView != null) {
            currentChildrenMenuView.setVisible(false);
            currentChildrenMenuView.setExpanded(false);
            int key = childrenMenuViews.keyAt(childrenMenuViews.indexOfValue(currentChildrenMenuView));
            if (key != -1) {
                findViewById(key).setSelected(false);
            }
            sChildrenChangedSubject.onNext(Pair.create(currentChildrenMenuView, false));
            currentChildrenMenuView = null;
            return true;
        }
        return false;
    }

    @Override
    public boolean onActivityResult_2(int requestCode, int resultCode, Intent data) {
        return false;
    }

    /**
     * Requires the direct parent to implement IMenuRootView, otherwise the cast throws; returns
     * null while the view has no parent.
     */
    @Nullable
    @Override
    public final IMenuRootView getMenuRootView() {
        return (IMenuRootView) getParent();
    }

    /**
     * Menus whose class is exactly typeClass are skipped; each other menu updates now if it is
     * current, or is flagged to update when next shown. Example: with menu A current, menu B
     * hidden and typeClass matching neither, A updates at once and B is flagged.
     */
    @Override
    public void update(Class<? extends IChildrenMenuView> typeClass) {
        for (int i = 0; i < childrenMenuViews.size(); i++) {
            int key = childrenMenuViews.keyAt(i);
            IChildrenMenuView view = childrenMenuViews.valueAt(i);
            if (view.getClass().equals(typeClass)) {
                continue;
            }
            if (view == currentChildrenMenuView) {
                view.update();
            } else {
                childrenMenuNeedUpdate.put(key, true);
            }
        }
    }

    /**
     * Exposes the subject that receives pairs before onChildrenVisible runs.
     */
    public Observable<Pair<IChildrenMenuView, Boolean>> beforeChildrenVisible() {
        return sBeforeChildrenChangedSubject;
    }

    public Observable<Pair<IChildrenMenuView, Boolean>> afterChildrenVisible() {
        return sAfterChildrenChangedSubject;
    }
}
