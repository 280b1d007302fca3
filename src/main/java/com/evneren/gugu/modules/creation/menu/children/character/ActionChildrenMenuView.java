/*
 * Shows a paged list of action resources for one character and passes the picked action back to
 * the menu that hosts this panel. init stores the character, inflates the layout, wires the close
 * button, builds an adapter whose item clicks route the selection by the type of the classify menu
 * view, attaches load-more and then calls update for the first page. Both update and load-more go
 * through requestAction, which shares the page counter: a fresh load resets it to 1, and each list
 * that arrives advances it. A failed request shows a toast and an error state whose retry repeats
 * the same request.
 */
package com.evneren.gugu.modules.creation.menu.children.character;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Px;
import android.support.v7.widget.RecyclerView;
import android.util.Pair;
import android.view.View;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.base.adapter.MultipleRecyclerAdapter;
import com.evneren.gugu.common.utils.rx.RxUtil;
import com.evneren.gugu.data.model.menu.ResourceInfoAtom;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.module.cover.menu.classify.CharacterPartClassifyMenuView;
import com.evneren.gugu.modules.creation.data.CharacterEntityData;
import com.evneren.gugu.modules.creation.menu.adapters.converts.ResourceAtomAdapterConvert;
import com.evneren.gugu.modules.creation.menu.base.StatefulWidget;
import com.evneren.gugu.modules.creation.menu.children.BaseChildrenMenuView;
import com.evneren.gugu.modules.creation.menu.classify.CharacterMenuView;
import com.evneren.gugu.modules.creation.menu.model.ResourceType;
import com.evneren.lib.core.app.ResourcesUtils;
import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.core.common.ToastUtils;
import com.evneren.lib.core.exception.ExceptionUtils;
import com.evneren.lib.recyclerview.OnLoadMoreListener;
import com.evneren.lib.recyclerview.ViewHolderHelper;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.List;

/**
 * 动作
 */
@SuppressLint("ViewConstructor")
public class ActionChildrenMenuView extends BaseChildrenMenuView {
    private View ivClose;

    /**
     * The character whose actions are listed; when opened from the part menu it is also paired
     * with the chosen action.
     */
    private CharacterEntityData characterData;
    private RecyclerView rvContent;
    private MultipleRecyclerAdapter resourceAdapter;
    /**
     * Next page to request. Example: update asks for page 1 and leaves it at 2; load-more then
     * asks for page 2 and leaves it at 3.
     */
    private int page;

    public ActionChildrenMenuView(@NonNull Context context,
                                   CharacterEntityData characterData) {
        super(context);
        // Both constructors share init; the second one only passes the parent height to super.
        init(context, characterData);
    }

    public ActionChildrenMenuView(@NonNull Context context,
                                   CharacterEntityData characterData, @Px int menuParentHeight) {
        super(context, menuParentHeight);
        init(context, characterData);
    }

    /**
     * characterData must be set before update runs at the end, because update reads the field.
     */
    private void init(@NonNull Context context, CharacterEntityData characterData) {
        this.characterData = characterData;
        // The layout is inflated into the base class's contentLayout, so the views looked up below
        // come from it.
        inflate(context, R.layout.view_creation_menu_children_action, contentLayout);

        ivClose = findViewById(R.id.iv_close);
        ivClose.setOnClickListener(new OnClickListener() {
            @Override public void onClick(View v) {
                close();
            }
        });

        rvContent = (RecyclerView) findViewById(R.id.rv_content);
        rvContent.setHasFixedSize(true);
        resourceAdapter = MultipleRecyclerAdapter.create()
                .register(new ResourceAtomAdapterConvert() {
                    @Override
                    public void convert(ViewHolderHelper helper, ResourceInfoAtom data, int position) {
                        super.convert(helper, data, position);
                        SimpleDraweeView sdvCover = helper.getView(R.id.sdv_cover);
                        // Set after super.convert, so FIT_CENTER is the scale type in effect for
                        // this cover.
                        sdvCover.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
                    }

                    @Override
                    protected void onItemClick(ResourceInfoAtom data, int position) {
                        // The CharacterMenuView gets the plain atom. The part classify menu gets a
                        // Pair of character and atom. Any other host gets the plain atom through
                        // the collapsed selection.
                        if (getClassifyMenuView() instanceof CharacterMenuView) {
                            // 选择到了画布素材那里，设置Atom类型为动作
                            ((CharacterMenuView) getClassifyMenuView()).selectResource(ResourceType.CHARACTER_ACTION, data);
                        } else if (getClassifyMenuView() instanceof CharacterPartClassifyMenuView) {
                            // 从部件菜单进来，附带人物数据
                            selectResourceCollapsed(ResourceType.CHARACTER_ACTION, Pair.create(characterData, data));
                        } else {
                            // 从其它途径进入
                            selectResourceCollapsed(ResourceType.CHARACTER_ACTION, data);
                        }
                    }
                });
        rvContent.setAdapter(resourceAdapter);
        // Load-more always uses the current field value of characterData.
        resourceAdapter.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                requestAction(true, ActionChildrenMenuView.this.characterData);
            }
        });

        update();
    }

    @Override
    public void update() {
        requestAction(false, characterData);
    }


    /**
     * isLoadMore picks between replacing the list from page 1 and appending the next page.
     */
    private void requestAction(final boolean isLoadMore,
                               final CharacterEntityData characterData) {
        // The page reset sits inside flatMap, so it happens when the chain is subscribed, and
        // again on every retry.
        Observable.just(isLoadMore)
                .flatMap(new Function<Boolean, ObservableSource<List<ResourceInfoAtom>>>() {
                    @Override
                    public ObservableSource<List<ResourceInfoAtom>> apply(Boolean isLoadMore) {
                        if (!isLoadMore) {
                            page = 1;
                        }
                        // characterData must be non-null here, because getResId is called on it.
                        return RepositoryProvider.providerMenuRepository()
                                .listCharacterAction(characterData.getResId("4"), page);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) {
                        // Only a fresh load replaces the list with a loading state; load-more
                        // keeps the current items visible.
                        if (!isLoadMore)
                            StatefulWidget.from(rvContent).showLoading();
                    }
                })
                .compose(RxUtil.<List<ResourceInfoAtom>>bindToLifecycle(this))
                .subscribe(new Consumer<List<ResourceInfoAtom>>() {
                    @Override
                    public void accept(List<ResourceInfoAtom> menuResources) {
                        // page is advanced before the data is applied, whether the list is empty
                        // or not.
                        page++;
                        if (isLoadMore) {
                            resourceAdapter.addData(menuResources);
                        } else {
                            resourceAdapter.setData(menuResources);
                        }
                        // A full notifyDataSetChanged covers both the replace case and the append
                        // case.
                        resourceAdapter.notifyDataSetChanged();
                        StatefulWidget.from(rvContent).showContent();
                        // Any non-empty page keeps load-more enabled, so the end of the list is
                        // only found after a request returns an empty list.
                        resourceAdapter.setEnableLoadMore(menuResources.size() > 0);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) {
                        LogUtils.e(e);
                        ToastUtils.show(ExceptionUtils.getDescription(e));
                        // The retry keeps the same isLoadMore. On a failed load-more, page was not
                        // incremented, so the same page is asked for again.
                        StatefulWidget.from(rvContent).showError(e, new StatefulWidget.OnRetryListener() {
                            @Override
                            public void onRetry() {
                                requestAction(isLoadMore, characterData);
                            }
                        });
                    }
                });
    }

    @Override
    protected boolean canExpanded() {
        // Tells the base menu that this panel cannot be expanded.
        return false;
    }

    @Override
    public boolean onBackPressed() {
        // Returns false, so back presses are not consumed here.
        return false;
    }

    @Override
    public String getTitle() {
        // The title comes from a string resource.
        return ResourcesUtils.getString(R.string.creation_menu_character_action);
    }

}
