/*
 * Shows a bottom-sheet child menu that lists hairstyle resource packages for one character and
 * applies the one the user taps. The constructor wraps the inflated layout in a CoordinatorLayout
 * driven by MenuBottomSheetBehavior, builds an adapter with a shop entry and package entries, and
 * starts the first page load. requestHairstyle pages through the menu repository using the shared
 * page counter, then replaces or appends the adapter contents. Taps are routed to the parent
 * classify menu or the menu root, depending on their concrete types. While the sheet is expanded
 * under a CreationMenuView, a subscription to the presenter's preview subject shows a bitmap
 * preview, and collapsing disposes it.
 */
package com.evneren.gugu.modules.creation.menu.children.character;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.Px;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.RecyclerView;
import android.util.Pair;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.facebook.drawee.drawable.ScalingUtils;
import com.lcodecore.tkrefreshlayout.utils.DensityUtil;
import com.evneren.gugu.R;
import com.evneren.gugu.common.interfaces.OnResultCallback;
import com.evneren.gugu.common.utils.rx.RxUtil;
import com.evneren.gugu.data.model.menu.ResourcePackageInfo;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.module.cover.menu.classify.CharacterPartClassifyMenuView;
import com.evneren.gugu.module.movie.menu.classify.MovieCharacterMenuView;
import com.evneren.gugu.module.store.clothing.ClothingStoreActivity;
import com.evneren.gugu.modules.creation.data.CharacterEntityData;
import com.evneren.gugu.modules.creation.menu.CreationMenuView;
import com.evneren.gugu.modules.creation.menu.ICreationMenuRootView;
import com.evneren.gugu.modules.creation.menu.IMenuRootView;
import com.evneren.gugu.modules.creation.menu.adapters.items.PackageAdapterItem;
import com.evneren.gugu.modules.creation.menu.adapters.items.ShopAdapterItem;
import com.evneren.gugu.modules.creation.menu.base.MenuBottomSheetBehavior;
import com.evneren.gugu.modules.creation.menu.base.OnStateChangedListener;
import com.evneren.gugu.modules.creation.menu.base.StatefulWidget;
import com.evneren.gugu.modules.creation.menu.children.BaseChildrenMenuView;
import com.evneren.gugu.modules.creation.menu.classify.CharacterMenuView;
import com.evneren.gugu.modules.creation.menu.interfaces.IChildrenMenuView;
import com.evneren.gugu.modules.creation.menu.interfaces.IClassifyMenuView;
import com.evneren.gugu.modules.creation.menu.model.ResourceType;
import com.evneren.lib.app.ContextProxy;
import com.evneren.lib.core.app.DisplayUtils;
import com.evneren.lib.core.app.ResourcesUtils;
import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.core.common.ToastUtils;
import com.evneren.lib.core.exception.ExceptionUtils;
import com.evneren.lib.recyclerview.MultipleTypeRecyclerAdapter;
import com.evneren.lib.recyclerview.OnItemClickListener;
import com.evneren.lib.recyclerview.OnLoadMoreListener;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.subjects.PublishSubject;

import java.util.List;

/**
 * 发型
 */
@SuppressLint("ViewConstructor")
public class HairstyleChildrenMenuView extends FrameLayout implements IChildrenMenuView {
    /**
     * Shows bitmaps pushed by the presenter's preview subject; it is made visible only on expand
     * under an ICreationMenuRootView and hidden on collapse.
     */
    private ImageView ivPreview;
    private RecyclerView rvContent;
    /**
     * After a fresh load, element 0 of its contents is the Integer 0, followed by the fetched
     * ResourcePackageInfo entries.
     */
    private MultipleTypeRecyclerAdapter resourceAdapter;
    private MenuBottomSheetBehavior bottomSheetBehavior;
    /**
     * Subscription to the preview subject. Non-null and not disposed means a preview is live,
     * which also gates the preview refresh after a resource is applied.
     */
    private Disposable previewDisposable;
    /**
     * Next page number to request, shared by initial, update, retry and load-more requests: reset
     * to 1 on a fresh load and incremented after each successful response.
     */
    private int page;
    /**
     * Replaced by bindData without refetching; the new character is used on the next update or
     * load-more.
     */
    private CharacterEntityData character;

    public HairstyleChildrenMenuView(@NonNull Context context, CharacterEntityData character) {
        // Default peek height is 210dp.
        this(context, character, DisplayUtils.dp2px(210));
    }

    /**
     * characterData is captured by the package click listener for gender and the collapsed Pair,
     * while the shop entry and load-more read the field, which bindData can replace.
     */
    public HairstyleChildrenMenuView(@NonNull Context context, final CharacterEntityData characterData, @Px int peekHeight) {
        super(context);
        this.character = characterData;
        bottomSheetBehavior = new MenuBottomSheetBehavior();
        bottomSheetBehavior.setPeekHeight(peekHeight);
        // Expand and collapse events drive onStateChanged, which starts or stops the preview.
        bottomSheetBehavior.setOnStateChangedListener(new OnStateChangedListener() {
            @Override
            public void onStateChanged(boolean isExpanded) {
                HairstyleChildrenMenuView.this.onStateChanged(isExpanded);
            }
        });
        final CoordinatorLayout.LayoutParams lp = new CoordinatorLayout.LayoutParams(
                CoordinatorLayout.LayoutParams.MATCH_PARENT,
                CoordinatorLayout.LayoutParams.MATCH_PARENT
        );
        // Attaching the behavior to these params lets the CoordinatorLayout move the inflated
        // layout as a bottom sheet.
        lp.setBehavior(bottomSheetBehavior);
        final CoordinatorLayout content = new CoordinatorLayout(context);
        content.addView(inflate(context, R.layout.view_creation_menu_children_hairstyle, null), lp);
        addView(content, new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT
        ));
        // The views can only be found after the content is added to this view.
        ivPreview = findViewById(R.id.iv_preview);
        findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                close();
            }
        });
        rvContent = findViewById(R.id.rv_content);
        rvContent.setHasFixedSize(true);
        resourceAdapter = MultipleTypeRecyclerAdapter.create(context)
                .register(new ShopAdapterItem().itemClick((info, position) -> gotoClothingShop(character.getIntGender())))
                .register(new PackageAdapterItem().showFlagNew(true).showFlagNumber(true, 3)
                        .scaleType(ScalingUtils.ScaleType.FIT_CENTER).itemClick(new OnItemClickListener<ResourcePackageInfo>() {
                            @Override
                            public void onItemClick(final ResourcePackageInfo info, int position) {
                                // 套装
                                if (info.obj_type == 2) {
                                    final IClassifyMenuView menuView = getClassifyMenuView();
                                    if (menuView != null) {
                                        menuView.showResourcePackageByHairstyle(info, characterData.getIntGender(), peekHeight, new OnResultCallback<ResourcePackageInfo>() {
                                            @Override
                                            public void onResult(ResourcePackageInfo info) {
                                                useResource(info.id);
                                            }
                                        });
                                    }
                                } else {
                                    useResource(info.id);
                                    // The list is redrawn only when removeNewTag reports a change.
                                    if (BaseChildrenMenuView.removeNewTag(info)) {
                                        resourceAdapter.notifyDataSetChanged();
                                    }
                                }
                            }

                            // Dispatch is checked in this order: MovieCharacterMenuView,
                            // CharacterMenuView, CharacterPartClassifyMenuView, then the root as a
                            // fallback. Only the CharacterPartClassifyMenuView branch sends the
                            // character with the id, so the root knows which character to change.
                            // A null root skips the selection.
                            private void useResource(@NonNull String resourceId) {
                                final IClassifyMenuView menuView = getClassifyMenuView();
                                if (menuView != null && menuView instanceof MovieCharacterMenuView) {
                                    ((MovieCharacterMenuView) menuView).selectCharacterPackagePart(resourceId);
                                } else if (menuView != null && menuView instanceof CharacterMenuView) {
                                    ((CharacterMenuView) menuView).selectResource(ResourceType.CHARACTER_PART, resourceId);
                                } else if (getClassifyMenuView() instanceof CharacterPartClassifyMenuView) {
                                    if (getMenuRootView() != null) {
                                        getMenuRootView().selectResourceCollapsed(ResourceType.CHARACTER_PART, Pair.create(characterData, resourceId));
                                    }
                                } else {
                                    if (getMenuRootView() != null) {
                                        getMenuRootView().selectResourceCollapsed(ResourceType.CHARACTER_PART, resourceId);
                                    }
                                }
                                // Refreshes the preview at a width of 110dp, but only while a
                                // preview subscription is live, which in practice means the sheet
                                // is expanded.
                                if (previewDisposable != null && !previewDisposable.isDisposed() && getMenuRootView() instanceof CreationMenuView) {
                                    ((CreationMenuView) getMenuRootView()).getPresenter().previewCurrentSelectedEntityByWidth(DensityUtil.dp2px(getContext(), 110));
                                }
                            }
                        }));
        rvContent.setAdapter(resourceAdapter);
        resourceAdapter.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                requestHairstyle(true, character);
            }
        });
        // The first page is requested as soon as the view is built.
        requestHairstyle(false, character);
    }

    public void bindData(CharacterEntityData character) {
        this.character = character;
    }

    @Override
    public void update() {
        requestHairstyle(false, character);
    }

    /**
     * Fetches one page of hairstyle packages for the character. isLoadMore decides whether the
     * page resets and whether results replace or extend the list.
     */
    private void requestHairstyle(final boolean isLoadMore, final CharacterEntityData character) {
        Observable.just(isLoadMore)
                .flatMap(new Function<Boolean, ObservableSource<List<ResourcePackageInfo>>>() {
                    @Override
                    public ObservableSource<List<ResourcePackageInfo>> apply(@io.reactivex.annotations.NonNull Boolean aBoolean) throws Exception {
                        if (!isLoadMore) {
                            // The reset runs inside flatMap, so it happens when the request is
                            // subscribed, including on a retry.
                            page = 1;
                        }
                        return RepositoryProvider.providerMenuRepository().getMySetPackageListComicHair(
                                character.getResId("1"),
                                character.getIntGender(),
                                page
                        );
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Consumer<Disposable>() {
                    // The loading state is shown only for fresh loads, so load-more keeps the
                    // current list on screen.
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        if (!isLoadMore) {
                            StatefulWidget.from(rvContent).showLoading();
                        }
                    }
                })
                .compose(RxUtil.<List<ResourcePackageInfo>>bindToLifecycle(this))
                .subscribe(new Consumer<List<ResourcePackageInfo>>() {
                    @Override
                    public void accept(final List<ResourcePackageInfo> list) throws Exception {
                        // Example: a fresh load requests page 1, success sets page to 2, and the
                        // next load-more asks for page 2.
                        ++page;
                        // An empty page turns off further load-more.
                        resourceAdapter.setEnableLoadMore(list.size() > 0);
                        if (!isLoadMore) {
                            // A fresh load drops the old items and reinserts the leading 0 element
                            // before the new packages.
                            resourceAdapter.getContents().clear();
                            resourceAdapter.getContents().add(0);
                            if (list.size() == 0) {
                                // An empty fresh result shows the empty state, whose jump opens
                                // the clothing store, and returns without notifying the adapter,
                                // leaving only the leading element in contents.
                                StatefulWidget.from(rvContent).showEmpty(true, new StatefulWidget.OnJumpListener() {
                                    @Override
                                    public void onJump() {
                                        gotoClothingShop(character.getIntGender());
                                    }
                                });
                                return;
                            }
                        }
                        // On load-more, an empty list appends nothing but the adapter is still
                        // notified.
                        StatefulWidget.from(rvContent).showContent();
                        resourceAdapter.getContents().addAll(list);
                        resourceAdapter.notifyDataSetChanged();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Failures are logged, toasted and shown as an error state. page was not
                        // incremented, so the retry with the same isLoadMore and character
                        // requests the same page again.
                        LogUtils.e(throwable);
                        ToastUtils.show(ExceptionUtils.getDescription(throwable));
                        StatefulWidget.from(rvContent).showError(throwable, new StatefulWidget.OnRetryListener() {
                            @Override
                            public void onRetry() {
                                requestHairstyle(isLoadMore, character);
                            }
                        });
                    }
                });
    }

    private void gotoClothingShop(int gender) {
        // Gender is passed to the store as a string. The numeric arguments are forwarded
        // unchanged.
        ClothingStoreActivity.openByCreation(new ContextProxy(getContext()), String.valueOf(gender), 0, 1);
    }

    @Override
    public final void setExpanded(boolean isExpanded) {
        if (bottomSheetBehavior != null) {
            bottomSheetBehavior.setExpanded(isExpanded);
        }
    }

    @Override
    public final boolean isExpanded() {
        // Reports false when there is no behavior.
        return bottomSheetBehavior != null && bottomSheetBehavior.isExpanded();
    }

    @Override
    public final void setVisible(boolean isVisible) {
        setVisibility(isVisible ? VISIBLE : GONE);
    }

    @Override
    public int getCurrentCategoryId() {
        // -1 is returned because this menu has no category.
        return -1;
    }

    @Override
    public String getTitle() {
        return ResourcesUtils.getString(R.string.creation_menu_character_hairstyle_title);
    }

    /**
     * Expanding under an ICreationMenuRootView shows the preview view. It subscribes only when
     * there is no live subscription, and only when the root is a CreationMenuView with a non-null
     * subject. It then asks for a 110dp-wide preview. Collapsing hides the view and disposes the
     * subscription, so the next expand subscribes again.
     */
    protected void onStateChanged(boolean isExpanded) {
        if (isExpanded) {
            if (getMenuRootView() instanceof ICreationMenuRootView) {
                ivPreview.setVisibility(VISIBLE);
                if (previewDisposable == null || previewDisposable.isDisposed()) {
                    if (getMenuRootView() instanceof CreationMenuView) {
                        PublishSubject<Bitmap> previewSubject = ((CreationMenuView) getMenuRootView()).getPresenter().getCurrentSelectedEntityPreviewSubject();
                        if (previewSubject != null) {
                            previewDisposable = previewSubject
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .compose(RxUtil.<Bitmap>bindToLifecycle(this))
                                    .subscribe(new Consumer<Bitmap>() {
                                        @Override
                                        public void accept(Bitmap bitmap) {
                                            ivPreview.setImageBitmap(bitmap);
                                            // Keeps the bitmap's aspect ratio at a fixed width.
                                            // Example: width 300 with a 200x400 bitmap gives
                                            // 300*400/200 = 600. The multiplication happens before
                                            // the integer division.
                                            ivPreview.getLayoutParams().height = ivPreview.getLayoutParams().width * bitmap.getHeight() / bitmap.getWidth();
                                        }
                                    });
                        }
                    }
                }
                if (previewDisposable != null && !previewDisposable.isDisposed() && getMenuRootView() instanceof CreationMenuView) {
                    ((CreationMenuView) getMenuRootView()).getPresenter().previewCurrentSelectedEntityByWidth(DensityUtil.dp2px(getContext(), 110));
                }
            }
        } else {
            ivPreview.setVisibility(GONE);
            if (previewDisposable != null && !previewDisposable.isDisposed()) {
                previewDisposable.dispose();
            }
        }
    }

    @Override
    public void close() {
        // Closing is delegated to the classify menu, which owns this child menu.
        getClassifyMenuView().closeChildrenMenu();
    }

    @Override
    public boolean onBackPressed() {
        // Back presses are not consumed here.
        return false;
    }

    @Override
    public boolean shouldVisibleSearchView() {
        return false;
    }

    protected IClassifyMenuView getClassifyMenuView() {
        // Requires this view's grandparent to implement IClassifyMenuView. Otherwise the cast
        // throws, and a view with no parent throws as well.
        return (IClassifyMenuView) getParent().getParent();
    }

    @Nullable
    protected IMenuRootView getMenuRootView() {
        // Any exception is turned into null, so every caller must check the result for null.
        try {
            return getClassifyMenuView().getMenuRootView();
        } catch (Exception e) {
            return null;
        }
    }

}
