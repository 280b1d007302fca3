/*
 * Shows a paged list of actions for one character and lets the user pick one. The constructor
 * stores the character, builds the adapter and starts the first load through update. Later update
 * and load-more calls both go through requestAction and share the page field. bindData only swaps
 * the character, so the list shows the new character's actions only after the next update. Tapping
 * an action forwards its id to the enclosing classify menu view when that view is a
 * MovieCharacterMenuView.
 */
package com.evneren.gugu.module.movie.menu.children;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.base.adapter.MultipleRecyclerAdapter;
import com.evneren.gugu.common.utils.rx.RxUtil;
import com.evneren.gugu.data.model.menu.ResourceInfoAtom;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.module.movie.menu.classify.MovieCharacterMenuView;
import com.evneren.gugu.modules.creation.data.CharacterEntityData;
import com.evneren.gugu.modules.creation.menu.adapters.converts.ResourceAtomAdapterConvert;
import com.evneren.gugu.modules.creation.menu.base.StatefulWidget;
import com.evneren.gugu.modules.creation.menu.children.BaseChildrenMenuView;
import com.evneren.gugu.modules.creation.menu.interfaces.IClassifyMenuView;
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

@SuppressLint("ViewConstructor")
public class MotionChildrenMenuView extends BaseChildrenMenuView {

    private View ivClose;
    private RecyclerView rvContent;

    private MultipleRecyclerAdapter resourceAdapter;

    /**
     * Next page to request: set to 1 when a fresh load is subscribed, and advanced after each
     * successful response.
     */
    private int page;
    /**
     * Character whose actions are listed. bindData replaces it, and it is read each time update or
     * load more starts a request.
     */
    private CharacterEntityData character;

    public MotionChildrenMenuView(@NonNull Context context, CharacterEntityData character) {
        super(context);
        this.character = character;
        inflate(context, R.layout.view_creation_menu_children_action, contentLayout);

        ivClose = findViewById(R.id.iv_close);
        ivClose.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        rvContent = (RecyclerView) findViewById(R.id.rv_content);
        rvContent.setHasFixedSize(true);

        resourceAdapter = MultipleRecyclerAdapter.create()
                .register(new ResourceAtomAdapterConvert() {
                    @Override
                    public void convert(ViewHolderHelper helper, ResourceInfoAtom item, int position) {
                        super.convert(helper, item, position);
                        SimpleDraweeView sdvCover = (SimpleDraweeView) helper.getView(R.id.sdv_cover);
                        // Overrides the base item's cover scaling so that each image is fitted
                        // whole inside its view.
                        sdvCover.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
                    }

                    @Override
                    protected void onItemClick(ResourceInfoAtom itemInfo, int position) {
                        // Taps are ignored when there is no classify menu view or when it is of
                        // another type.
                        IClassifyMenuView classifyMenuView = getClassifyMenuView();
                        if (classifyMenuView != null && classifyMenuView instanceof MovieCharacterMenuView) {
                            ((MovieCharacterMenuView) classifyMenuView).selectCharacterPart(itemInfo.id);
                        }
                    }
                });
        rvContent.setAdapter(resourceAdapter);
        resourceAdapter.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Reads the character field at the moment of the scroll, so after bindData the
                // later pages come from the new character.
                requestAction(true, MotionChildrenMenuView.this.character);
            }
        });
        update();
    }

    public void bindData(CharacterEntityData character) {
        // Does not reload; call update afterwards for the list to show the new character's
        // actions.
        this.character = character;
    }

    @Override
    public void update() {
        requestAction(false, character);
    }

    /**
     * Wrapping the flag in Observable.just and flatMap delays the page reset and the repository
     * call until subscription, and any exception thrown inside apply reaches the error consumer.
     * Example: update sets page to 1 and requests page 1, leaving page at 2, so the next load more
     * requests page 2.
     */
    private void requestAction(final boolean isLoadMore, final CharacterEntityData character) {
        Observable.just(isLoadMore)
                .flatMap(new Function<Boolean, ObservableSource<List<ResourceInfoAtom>>>() {
                    @Override
                    public ObservableSource<List<ResourceInfoAtom>> apply(Boolean isLoadMore) {
                        if (!isLoadMore) {
                            page = 1;
                        }
                        return RepositoryProvider.providerMenuRepository()
                                .listCharacterAction(character.getResId("4"), page);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) {
                        // Only a fresh load shows the loading state; load more keeps the list
                        // visible.
                        if (!isLoadMore) {
                            StatefulWidget.from(rvContent).showLoading();
                        }
                    }
                })
                .compose(RxUtil.<List<ResourceInfoAtom>>bindToLifecycle(this))
                .subscribe(new Consumer<List<ResourceInfoAtom>>() {
                    @Override
                    public void accept(List<ResourceInfoAtom> resourceInfoList) {
                        ++page;
                        // Load more appends the rows, while a fresh load replaces them.
                        if (isLoadMore) {
                            resourceAdapter.addData(resourceInfoList);
                        } else {
                            resourceAdapter.setData(resourceInfoList);
                        }
                        resourceAdapter.notifyDataSetChanged();
                        StatefulWidget.from(rvContent).showContent();
                        // An empty page stops further load more. An empty first load shows an
                        // empty list rather than a separate empty state.
                        resourceAdapter.setEnableLoadMore(resourceInfoList.size() > 0);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        LogUtils.e(throwable);
                        ToastUtils.show(ExceptionUtils.getDescription(throwable));
                        StatefulWidget.from(rvContent)
                                .showError(throwable, new StatefulWidget.OnRetryListener() {
                                    @Override
                                    public void onRetry() {
                                        // Retry reuses the flag and the character captured for
                                        // this request, not the current field. Page was not
                                        // advanced by the failure, so the same page is requested.
                                        requestAction(isLoadMore, character);
                                    }
                                });
                    }
                });
    }

    @Override
    public String getTitle() {
        return ResourcesUtils.getString(R.string.creation_menu_character_action);
    }

    @Override
    protected boolean canExpanded() {
        // This panel never expands.
        return false;
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }
}
