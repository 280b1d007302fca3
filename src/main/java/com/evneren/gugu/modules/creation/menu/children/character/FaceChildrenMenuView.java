/*
 * Shows a paged list of face packages in category "2" for the character's gender, with a first
 * item whose click opens the clothing shop. requestFace handles both the first load and load-more.
 * A first load resets the page counter to 1 and rebuilds the list, a load-more appends the next
 * page, and the counter advances after each successful response. Tapping a package routes it to
 * the host menu and redraws the list if its new flag was cleared. The close icon closes the panel
 * and mirrors its expanded state.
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
import com.evneren.gugu.R;
import com.evneren.gugu.common.base.adapter.MultipleRecyclerAdapter;
import com.evneren.gugu.common.utils.rx.RxUtil;
import com.evneren.gugu.data.model.menu.ResourcePackageInfo;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.module.cover.menu.classify.CharacterPartClassifyMenuView;
import com.evneren.gugu.module.movie.menu.classify.MovieCharacterMenuView;
import com.evneren.gugu.modules.creation.data.CharacterEntityData;
import com.evneren.gugu.modules.creation.menu.adapters.converts.PackageAdapterConvert;
import com.evneren.gugu.modules.creation.menu.adapters.converts.ShopAdapterConvert;
import com.evneren.gugu.modules.creation.menu.base.StatefulWidget;
import com.evneren.gugu.modules.creation.menu.children.BaseChildrenMenuView;
import com.evneren.gugu.modules.creation.menu.classify.CharacterMenuView;
import com.evneren.gugu.modules.creation.menu.interfaces.IClassifyMenuView;
import com.evneren.gugu.modules.creation.menu.model.ResourceType;
import com.evneren.lib.core.app.ResourcesUtils;
import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.core.common.ToastUtils;
import com.evneren.lib.core.exception.ExceptionUtils;
import com.evneren.lib.recyclerview.OnItemClickListener;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.List;

/**
 * 角色眼神
 */
@SuppressLint("ViewConstructor")
public class FaceChildrenMenuView extends BaseChildrenMenuView {

    /**
     * Bound character; replaced by bindData and read by load-more and update().
     */
    private CharacterEntityData characterData;
    private MultipleRecyclerAdapter resourceAdapter;
    private RecyclerView rvContent;
    /**
     * Next page to request, starting at 1. A first load resets it inside the flatMap, so the reset
     * happens when the request is subscribed. Each successful page advances it, even an empty one.
     */
    private int page;
    private View ivClose;

    public FaceChildrenMenuView(@NonNull Context context, CharacterEntityData characterData) {
        super(context);
        init(context, characterData);
    }

    public FaceChildrenMenuView(@NonNull Context context, CharacterEntityData characterData, @Px int height) {
        super(context, height);
        init(context, characterData);
    }

    private void init(@NonNull Context context, final CharacterEntityData characterData) {
        this.characterData = characterData;

        inflate(context, R.layout.view_creation_menu_children_face, contentLayout);

        ivClose = findViewById(R.id.iv_close);
        ivClose.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });

        rvContent = (RecyclerView) findViewById(R.id.rv_content);
        rvContent.setHasFixedSize(true);
        // The shop convert opens the clothing shop with category 2 for the bound gender. Packages
        // are drawn with a new flag and fit-center images.
        resourceAdapter = MultipleRecyclerAdapter.create()
                .register(new ShopAdapterConvert().itemClick((position, what) -> {
                    gotoClothingShop(FaceChildrenMenuView.this.characterData.getIntGender(), 2);
                }))
                .register(new PackageAdapterConvert()
                        .showFlagNew(true).scaleType(ScalingUtils.ScaleType.FIT_CENTER)
                        .itemClick(new OnItemClickListener<ResourcePackageInfo>() {
                            @Override
                            public void onItemClick(ResourcePackageInfo packageInfo, int position) {
                                // Routes the tapped package the same way as the expression panel:
                                // movie menu by id, creation menu as a resource, cover part menu
                                // paired with the character, otherwise as a bare collapsed
                                // selection.
                                IClassifyMenuView classifyMenuView = getClassifyMenuView();
                                if (classifyMenuView != null && classifyMenuView instanceof MovieCharacterMenuView) {
                                    ((MovieCharacterMenuView) classifyMenuView).selectCharacterPackagePart(packageInfo.id);
                                } else if (classifyMenuView != null && classifyMenuView instanceof CharacterMenuView) {
                                    ((CharacterMenuView) classifyMenuView).selectResource(ResourceType.CHARACTER_PART, packageInfo);
                                } else if (classifyMenuView instanceof CharacterPartClassifyMenuView) {
                                    selectResourceCollapsed(ResourceType.CHARACTER_PART, Pair.create(FaceChildrenMenuView.this.characterData, packageInfo));
                                } else {
                                    selectResourceCollapsed(ResourceType.CHARACTER_PART, packageInfo);
                                }
                                // Redraws only when removeNewTag reports a change.
                                if (FaceChildrenMenuView.removeNewTag(packageInfo)) {
                                    resourceAdapter.notifyDataSetChanged();
                                }
                            }
                        }));
        rvContent.setAdapter(resourceAdapter);
        // Load-more reads the field, so it uses a character set by bindData. The first load below
        // uses the constructor argument.
        resourceAdapter.setOnLoadMoreListener(() -> requestFace(true, FaceChildrenMenuView.this.characterData));
        requestFace(false, characterData);
    }

    public void bindData(CharacterEntityData characterData) {
        this.characterData = characterData;
    }

    /**
     * Reloads from page 1 with the currently bound character.
     */
    @Override
    public void update() {
        requestFace(false, characterData);
    }

    /**
     * Example: a first load requests page 1 and leaves page at 2; the next load-more requests page
     * 2 and leaves page at 3. A failed request does not advance page, so its retry asks for the
     * same page.
     */
    private void requestFace(final boolean isLoadMore, final CharacterEntityData characterData) {
        Observable.just(isLoadMore)
                .flatMap(new Function<Boolean, ObservableSource<List<ResourcePackageInfo>>>() {
                    @Override
                    public ObservableSource<List<ResourcePackageInfo>> apply(Boolean isLoadMore) throws Exception {
                        if (!isLoadMore) {
                            page = 1;
                        }
                        return RepositoryProvider.providerMenuRepository().packageCategoryListComic("2", characterData.getIntGender(), page);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        // Load-more keeps the list on screen instead of showing the full loading
                        // state.
                        if (!isLoadMore) {
                            StatefulWidget.from(rvContent).showLoading();
                        }
                    }
                })
                .compose(RxUtil.<List<ResourcePackageInfo>>bindToLifecycle(FaceChildrenMenuView.this))
                .subscribe(new Consumer<List<ResourcePackageInfo>>() {
                    @Override
                    public void accept(List<ResourcePackageInfo> packageInfoList) throws Exception {
                        page++;
                        // A non-empty page keeps load-more on; an empty page turns it off.
                        resourceAdapter.setEnableLoadMore(packageInfoList.size() > 0);

                        if (!isLoadMore) {
                            // A first load clears the list and puts 0 at its head, ahead of any
                            // packages.
                            resourceAdapter.clear();
                            resourceAdapter.append(0);

                            // An empty first page shows an empty state with the shop action and
                            // returns before the list is redrawn.
                            if (packageInfoList.size() == 0) {
                                StatefulWidget.from(rvContent).showEmpty(true, () -> gotoClothingShop(characterData.getIntGender(), 2));
                                return;
                            }
                        }
                        resourceAdapter.addData(packageInfoList);

                        resourceAdapter.notifyDataSetChanged();
                        StatefulWidget.from(rvContent).showContent();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        LogUtils.e(throwable);
                        ToastUtils.show(ExceptionUtils.getDescription(throwable));
                        StatefulWidget.from(rvContent).showError(throwable, new StatefulWidget.OnRetryListener() {
                            @Override
                            public void onRetry() {
                                // Retry repeats the same kind of request for the same character.
                                requestFace(isLoadMore, characterData);
                            }
                        });
                    }
                });
    }

    @Override
    protected void onStateChanged(boolean isExpanded) {
        ivClose.setSelected(isExpanded);
    }

    @Override
    public String getTitle() {
        return ResourcesUtils.getString(R.string.creation_menu_character_face_title);
    }

    @Override
    protected boolean canExpanded() {
        return false;
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }
}
