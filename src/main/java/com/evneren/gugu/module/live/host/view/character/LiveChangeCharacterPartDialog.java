/*
 * Bottom-sheet dialog that lets the user change a character's expression or clothing action by
 * browsing server lists in a four-column grid, then hands the chosen parts to a listener. Two tabs
 * share one adapter, and each tab has a browse level and a detail level: expression sets and
 * expression packages, or clothing packages and actions. The browse level is paged through a
 * lazily built PageModel; tapping an item opens the detail level, and a back tile in the header
 * returns to browsing. Every switch method rebuilds the adapter's header, content and footer
 * sections and records the level in currentMenuType, which every async callback checks before it
 * touches the adapter. show(CharacterData) must run first, because it fills sex, direction and the
 * starting resource ids, once.
 */
package com.evneren.gugu.module.live.host.view.character;

import android.content.Context;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.facebook.common.util.UriUtil;
import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.base.adapter.EmptyAdapterItem;
import com.evneren.gugu.common.base.adapter.EmptyHolderData;
import com.evneren.gugu.common.base.adapter.LoadMoreAdapterItem;
import com.evneren.gugu.common.base.adapter.LoadMoreHolderData;
import com.evneren.gugu.common.widget.dialog.RxBottomSheetDialog;
import com.evneren.gugu.data.center.AnalyticsUtil;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.model.creation.CharacterPartBean;
import com.evneren.gugu.data.model.creation.Part;
import com.evneren.gugu.data.model.menu.ResourceInfo;
import com.evneren.gugu.data.model.menu.ResourceInfoAtom;
import com.evneren.gugu.data.model.menu.ResourcePackageInfo;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.modules.create.game.data.CharacterData;
import com.evneren.gugu.modules.create.game.data.PartData;
import com.evneren.lib.app.lifecycle.LifecycleEvent;
import com.evneren.lib.core.app.DisplayUtils;
import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.core.common.ToastUtils;
import com.evneren.lib.core.exception.ExceptionUtils;
import com.evneren.lib.recyclerview.AdapterItem;
import com.evneren.lib.recyclerview.MultipleTypeRecyclerAdapter;
import com.evneren.lib.recyclerview.ViewHolderHelper;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * 更换人物动作, 表情 dialog
 */
public class LiveChangeCharacterPartDialog extends RxBottomSheetDialog {
    /**
     * Gender code taken from the character on the first show; it is passed to every list request.
     */
    private int sex;
    private BottomSheetBehavior bottomSheetBehavior;
    /**
     * Cache of the expression detail level. It is overwritten by each detail fetch, so reopening
     * the expression tab shows whichever set's packages were loaded last.
     */
    private final List<ResourcePackageInfo> expressionPackageInfoList = new ArrayList<>();
    /**
     * Cache of the clothing detail level, overwritten in the same way by each action fetch.
     */
    private final List<ResourceInfoAtom> clothingActionList = new ArrayList<>();
    /**
     * Created on the first visit to the clothing browse level and then reused, so pages already
     * loaded survive tab switches.
     */
    private PageModel<ResourcePackageInfo> clothingPackageInfoPageModel;
    /**
     * Paged expression-set list, built lazily and kept in the same way as the clothing page model.
     */
    private PageModel<ResourceInfo> expressionSetPageModel;
    private TextView tvExpression;
    private TextView tvClothing;
    private RecyclerView rvPart;
    private MultipleTypeRecyclerAdapter partAdapter;
    /**
     * The four values of currentMenuType. The *_PKG values mark the paged browse levels and the
     * other two mark the detail levels, which have no paging.
     */
    private static final int MENU_TYPE_EXPRESSION_PKG = 0;
    private static final int MENU_TYPE_EXPRESSION = 1;
    private static final int MENU_TYPE_CLOTHING_PKG = 2;
    private static final int MENU_TYPE_CLOTHING = 3;
    /**
     * Level now on screen. Async callbacks compare against it so that a late response for another
     * level is cached but not drawn.
     */
    private int currentMenuType = MENU_TYPE_EXPRESSION;
    /**
     * Level to restore when the user comes back to each tab, so a tab reopens where it was left.
     */
    private int lastExpressionMenuType = MENU_TYPE_EXPRESSION;
    private int lastClothingMenuType = MENU_TYPE_CLOTHING;
    /**
     * A single shared instance, so getFooters().remove(loadMoreHolderData) in the paging callbacks
     * finds the same object that the switch methods added.
     */
    private final LoadMoreHolderData loadMoreHolderData = new LoadMoreHolderData();
    /**
     * -1 means show(CharacterData) has not run yet. It gates the one-time setup in show and makes
     * convertCharacterPartBean return an empty list.
     */
    private int direction = -1;
    /**
     * Header tiles for the detail levels. BackImageAdapterItem tells them apart by their drawable
     * id, so each id must stay unique to its tab.
     */
    private final BackImageData changeExpressionBack = new BackImageData(R.drawable.btn_hl);
    private final BackImageData changeClothingBack = new BackImageData(R.drawable.btn_hfz);
    /**
     * Resource id of the character's current facial set. When nothing is cached, it lets the
     * expression tab open straight at its detail level.
     */
    private String expressionResId;
    /**
     * Resource id of the character's current body part, used the same way by the clothing tab.
     */
    private String clothingResId;
    private OnCharacterChangeListener onCharacterChangeListener;

    public LiveChangeCharacterPartDialog(@NonNull Context context) {
        super(context, R.style.BottomSheetNoBgDialog);
        init();
    }

    /**
     * Inflates the layout, wires the two tab headers, and sets up the grid with its adapter item
     * types. partAdapter is assigned after the span lookup is created, but the lookup only reads
     * it during layout, by which point it is set.
     */
    private void init() {
        setContentView(R.layout.view_live_change_character_part);
        tvExpression = findViewById(R.id.tv_menu_head_expression);
        tvClothing = findViewById(R.id.tv_menu_clothing);
        rvPart = findViewById(R.id.rv_part);

        // A tab click only switches when the tab is not already selected, so tapping the active
        // tab keeps the current level and list.
        tvExpression.setOnClickListener(v -> {
            AnalyticsUtil.trackEvent("w325");
            if (!tvExpression.isSelected()) {
                tvExpression.setSelected(true);
                tvClothing.setSelected(false);
                switchToExpression();
            }
        });
        tvClothing.setOnClickListener(v -> {
            AnalyticsUtil.trackEvent("w327");
            if (!tvClothing.isSelected()) {
                tvClothing.setSelected(true);
                tvExpression.setSelected(false);
                switchToClothing();
            }
        });

        // Grid of four columns: normal items take one cell each, while the empty placeholder and
        // the load-more row take the whole row.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 4);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (partAdapter.getItemData(position) instanceof EmptyHolderData
                        || partAdapter.getItemData(position) instanceof LoadMoreHolderData) {
                    return 4;
                }
                return 1;
            }
        });
        rvPart.setLayoutManager(gridLayoutManager);
        rvPart.addItemDecoration(new RecyclerView.ItemDecoration() {
            // Every side of every cell gets the same inset, so two neighbouring cells sit 15dp
            // apart (7.5dp + 7.5dp).
            final int itemPadding = DisplayUtils.dp2px(7.5f);

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                outRect.set(itemPadding, itemPadding, itemPadding, itemPadding);
            }
        });
        // One item type is registered for each kind of data placed in the adapter: back tile,
        // empty and load-more placeholders, expression sets, packages and actions.
        partAdapter = MultipleTypeRecyclerAdapter.create(getContext())
                .register(new BackImageAdapterItem())
                .register(new EmptyAdapterItem())
                .register(new LoadMoreAdapterItem())
                .register(new ExpressionSetAdapterItem())
                .register(new PackageInfoAdapterItem())
                .register(new ActionAdapterItem());
        rvPart.setAdapter(partAdapter);
        // Scrolling to the end of the set or package list fetches that list's next page.
        partAdapter.setOnLoadMoreListener(() -> {
            if (currentMenuType == MENU_TYPE_EXPRESSION_PKG) {
                expressionSetPageModel.loadMore();
            } else if (currentMenuType == MENU_TYPE_CLOTHING_PKG) {
                clothingPackageInfoPageModel.loadMore();
            }
        });
    }

    @Override
    protected void onStart() {
        // Fixes the sheet height at 440dp before it is shown.
        final View bottomSheet = findViewById(R.id.design_bottom_sheet);
        bottomSheet.getLayoutParams().height = DisplayUtils.dp2px(440);
        // The measured height exists only after layout, so it is read in a posted runnable.
        // Setting the peek height to that value makes the collapsed state show the whole sheet.
        bottomSheet.post(() -> {
            bottomSheetBehavior = (BottomSheetBehavior) ((CoordinatorLayout.LayoutParams) bottomSheet.getLayoutParams()).getBehavior();
            bottomSheetBehavior.setPeekHeight(bottomSheet.getMeasuredHeight());
        });
        super.onStart();
    }

    /**
     * Opens the expression detail level only if that tab was last on it and there is something to
     * show: either cached packages or a facial-set id to fetch them with. Otherwise it falls back
     * to the set list. On the first show the cache is empty, so the choice rests on
     * expressionResId.
     */
    private void switchToExpression() {
        if (lastExpressionMenuType == MENU_TYPE_EXPRESSION && (expressionPackageInfoList.size() > 0 || !TextUtils.isEmpty(expressionResId))) {
            currentMenuType = MENU_TYPE_EXPRESSION;
            lastExpressionMenuType = MENU_TYPE_EXPRESSION;
            partAdapter.setEnableLoadMore(false);
            partAdapter.getHeaders().clear();
            partAdapter.getContents().clear();
            partAdapter.getFooters().clear();
            partAdapter.getHeaders().add(changeExpressionBack);
            if (expressionPackageInfoList.size() > 0) {
                partAdapter.getContents().addAll(expressionPackageInfoList);
                partAdapter.notifyDataSetChanged();
            } else {
                partAdapter.notifyDataSetChanged();
                RepositoryProvider.providerMenuRepository()
                        .listCharacterExpression(expressionResId)
                        .observeOn(AndroidSchedulers.mainThread())
                        .compose(bindUntilEvent(LifecycleEvent.DESTROY))
                        .subscribe(resourcePackageInfos -> {
                            expressionPackageInfoList.clear();
                            expressionPackageInfoList.addAll(resourcePackageInfos);
                            // The result is always cached, but it is only drawn if the user is
                            // still on this level when it arrives.
                            if (currentMenuType == MENU_TYPE_EXPRESSION) {
                                partAdapter.getContents().clear();
                                partAdapter.getContents().addAll(expressionPackageInfoList);
                                partAdapter.notifyDataSetChanged();
                            }
                        }, throwable -> {
                            LogUtils.e(throwable);
                        });
            }
        } else {
            switchToExpressionPackageList();
        }
    }

    /**
     * Shows the paged expression-set list. It rebuilds the adapter from the page model's cached
     * data and only fetches when nothing is cached and no request is already running.
     */
    private void switchToExpressionPackageList() {
        currentMenuType = MENU_TYPE_EXPRESSION_PKG;
        lastExpressionMenuType = MENU_TYPE_EXPRESSION_PKG;
        if (expressionSetPageModel == null) {
            expressionSetPageModel = new PageModel<ResourceInfo>() {
                @Override
                public Observable<List<ResourceInfo>> fetchData(int page) {
                    return RepositoryProvider.providerMenuRepository()
                            .getMySetListByExpression(sex, "0", page)
                            .compose(bindUntilEvent(LifecycleEvent.DESTROY));
                }

                @Override
                public void onRefresh(List<ResourceInfo> data, boolean loadMoreEnable) {
                    if (currentMenuType == MENU_TYPE_EXPRESSION_PKG) {
                        partAdapter.getHeaders().clear();
                        partAdapter.getContents().clear();
                        partAdapter.getFooters().clear();
                        partAdapter.getContents().addAll(data);
                        partAdapter.setEnableLoadMore(loadMoreEnable);
                        partAdapter.notifyDataSetChanged();
                    }
                }

                @Override
                public void onLoadMore(List<ResourceInfo> data, boolean loadMoreEnable) {
                    if (currentMenuType == MENU_TYPE_EXPRESSION_PKG) {
                        partAdapter.getFooters().remove(loadMoreHolderData);
                        partAdapter.getContents().addAll(data);
                        partAdapter.setEnableLoadMore(loadMoreEnable);
                        partAdapter.notifyDataSetChanged();
                    }
                }

                @Override
                public void onError(int page, Throwable throwable) {
                    if (currentMenuType == MENU_TYPE_EXPRESSION_PKG) {
                        partAdapter.loadMoreComplete();
                        partAdapter.getFooters().remove(loadMoreHolderData);
                        partAdapter.notifyDataSetChanged();
                    }
                    LogUtils.e(throwable);
                }
            };
        }
        partAdapter.getHeaders().clear();
        partAdapter.getContents().clear();
        partAdapter.getFooters().clear();
        partAdapter.getContents().addAll(expressionSetPageModel.getDataList());
        // Cached data with a request still running gets the shared load-more footer, which
        // onLoadMore later removes. Otherwise paging is re-enabled according to whether the model
        // reports more pages.
        if (partAdapter.getContents().size() > 0) {
            if (expressionSetPageModel.isRequesting()) {
                partAdapter.getFooters().add(loadMoreHolderData);
            } else {
                partAdapter.setEnableLoadMore(expressionSetPageModel.isLoadMoreEnable());
            }
        } else {
            // With nothing cached, the placeholder is shown and a refresh starts; onRefresh later
            // replaces the whole content.
            EmptyAdapterItem.showEmpty(partAdapter);
            if (!expressionSetPageModel.isRequesting()) {
                expressionSetPageModel.refresh();
            }
        }
        partAdapter.notifyDataSetChanged();
    }

    /**
     * Opens the expression detail level for a tapped set. The back tile appears at once, and the
     * packages follow when the request completes.
     */
    private void switchToExpressionSetDetailListBySetId(String setId) {
        currentMenuType = MENU_TYPE_EXPRESSION;
        lastExpressionMenuType = MENU_TYPE_EXPRESSION;
        partAdapter.setEnableLoadMore(false);
        partAdapter.getHeaders().clear();
        partAdapter.getContents().clear();
        partAdapter.getFooters().clear();
        partAdapter.getHeaders().add(changeExpressionBack);
        partAdapter.notifyDataSetChanged();

        RepositoryProvider.providerMenuRepository()
                .getMySetPackageListCharacter(setId, sex)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindUntilEvent(LifecycleEvent.DESTROY))
                .subscribe(resourcePackageInfos -> {
                    expressionPackageInfoList.clear();
                    expressionPackageInfoList.addAll(resourcePackageInfos);
                    if (currentMenuType == MENU_TYPE_EXPRESSION) {
                        partAdapter.getContents().clear();
                        partAdapter.getContents().addAll(expressionPackageInfoList);
                        partAdapter.notifyDataSetChanged();
                    }
                }, LogUtils::d);
    }

    /**
     * Mirror of switchToExpression for clothing: it opens the action list if that tab was last
     * there and there is cached data or a body resource id to fetch with. Otherwise it goes to the
     * package list.
     */
    private void switchToClothing() {
        if (lastClothingMenuType == MENU_TYPE_CLOTHING && (clothingActionList.size() > 0 || !TextUtils.isEmpty(clothingResId))) {
            currentMenuType = MENU_TYPE_CLOTHING;
            lastClothingMenuType = MENU_TYPE_CLOTHING;
            partAdapter.setEnableLoadMore(false);
            partAdapter.getHeaders().clear();
            partAdapter.getContents().clear();
            partAdapter.getFooters().clear();
            partAdapter.getHeaders().add(changeClothingBack);
            if (clothingActionList.size() > 0) {
                partAdapter.getContents().addAll(clothingActionList);
                partAdapter.notifyDataSetChanged();
            } else {
                partAdapter.notifyDataSetChanged();
                RepositoryProvider.providerMenuRepository()
                        .listCharacterAction(clothingResId, 1)
                        .observeOn(AndroidSchedulers.mainThread())
                        .compose(bindUntilEvent(LifecycleEvent.DESTROY))
                        .subscribe(resourceInfoAtoms -> {
                            clothingActionList.clear();
                            clothingActionList.addAll(resourceInfoAtoms);
                            if (currentMenuType == MENU_TYPE_CLOTHING) {
                                partAdapter.getContents().clear();
                                partAdapter.getContents().addAll(clothingActionList);
                                partAdapter.notifyDataSetChanged();
                            }
                        }, LogUtils::d);
            }
        } else {
            switchToClothingPackageList();
        }
    }

    /**
     * Mirror of switchToExpressionPackageList for the paged clothing-package list. Only packages
     * from category "4" are requested, so each tile here leads on to an action list.
     */
    private void switchToClothingPackageList() {
        currentMenuType = MENU_TYPE_CLOTHING_PKG;
        lastClothingMenuType = MENU_TYPE_CLOTHING_PKG;
        if (clothingPackageInfoPageModel == null) {
            clothingPackageInfoPageModel = new PageModel<ResourcePackageInfo>() {
                @Override
                public Observable<List<ResourcePackageInfo>> fetchData(int page) {
                    return RepositoryProvider.providerMenuRepository()
                            .packageCategoryListComic("4", sex, page)
                            .compose(bindUntilEvent(LifecycleEvent.DESTROY));
                }

                @Override
                public void onRefresh(List<ResourcePackageInfo> data, boolean loadMoreEnable) {
                    if (currentMenuType == MENU_TYPE_CLOTHING_PKG) {
                        partAdapter.getHeaders().clear();
                        partAdapter.getContents().clear();
                        partAdapter.getFooters().clear();
                        partAdapter.getContents().addAll(data);
                        partAdapter.setEnableLoadMore(loadMoreEnable);
                        partAdapter.notifyDataSetChanged();
                    }
                }

                @Override
                public void onLoadMore(List<ResourcePackageInfo> data, boolean loadMoreEnable) {
                    if (currentMenuType == MENU_TYPE_CLOTHING_PKG) {
                        partAdapter.getFooters().remove(loadMoreHolderData);
                        partAdapter.getContents().addAll(data);
                        partAdapter.setEnableLoadMore(loadMoreEnable);
                        partAdapter.notifyDataSetChanged();
                    }
                }

                @Override
                public void onError(int page, Throwable throwable) {
                    if (currentMenuType == MENU_TYPE_CLOTHING_PKG) {
                        partAdapter.loadMoreComplete();
                        partAdapter.getFooters().remove(loadMoreHolderData);
                        partAdapter.notifyDataSetChanged();
                    }
                    LogUtils.e(throwable);
                }
            };
        }
        partAdapter.getHeaders().clear();
        partAdapter.getContents().clear();
        partAdapter.getFooters().clear();
        partAdapter.getContents().addAll(clothingPackageInfoPageModel.getDataList());
        if (partAdapter.getContents().size() > 0) {
            if (clothingPackageInfoPageModel.isRequesting()) {
                partAdapter.getFooters().add(loadMoreHolderData);
            } else {
                partAdapter.setEnableLoadMore(clothingPackageInfoPageModel.isLoadMoreEnable());
            }
        } else {
            EmptyAdapterItem.showEmpty(partAdapter);
            if (!clothingPackageInfoPageModel.isRequesting()) {
                clothingPackageInfoPageModel.refresh();
            }
        }
        partAdapter.notifyDataSetChanged();
    }

    /**
     * Opens the action list for a tapped package. As with expressions, the result replaces
     * clothingActionList even if the user has already moved to another level.
     */
    private void switchToActionSetDetailListByPackageId(String packageId) {
        currentMenuType = MENU_TYPE_CLOTHING;
        lastClothingMenuType = MENU_TYPE_CLOTHING;
        partAdapter.setEnableLoadMore(false);
        partAdapter.getHeaders().clear();
        partAdapter.getContents().clear();
        partAdapter.getFooters().clear();
        partAdapter.getHeaders().add(changeClothingBack);
        partAdapter.notifyDataSetChanged();

        RepositoryProvider.providerMenuRepository()
                .listCharacterActionByPackageId(packageId, 1)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindUntilEvent(LifecycleEvent.DESTROY))
                .subscribe(resourceInfoAtoms -> {
                    clothingActionList.clear();
                    clothingActionList.addAll(resourceInfoAtoms);
                    if (currentMenuType == MENU_TYPE_CLOTHING) {
                        partAdapter.getContents().clear();
                        partAdapter.getContents().addAll(clothingActionList);
                        partAdapter.notifyDataSetChanged();
                    }
                }, throwable -> {
                    LogUtils.d(throwable);
                });
    }

    /**
     * The first call captures the character's gender, facing direction and current facial-set and
     * body ids, then opens the expression tab. Later calls just show the dialog again with the
     * state left from before, even if a different character is passed.
     */
    public void show(CharacterData characterData) {
        if (direction == -1) {
            sex = characterData.getIntGender();
            direction = characterData.getDirection();
            final PartData expressionResData = characterData.findPartDataByPart(Part.facialsets);
            if (expressionResData != null) {
                expressionResId = expressionResData.getResId();
            }
            final PartData clothResData = characterData.findPartDataByPart(Part.bodies);
            if (clothResData != null) {
                clothingResId = clothResData.getResId();
            }
            currentMenuType = MENU_TYPE_EXPRESSION;
            // Goes through the click handler so that the tab selection state and the list are set
            // up together. On the first show the expression header is not yet selected, so
            // switchToExpression runs.
            tvExpression.performClick();
        }
        super.show();
    }

    public void setOnCharacterChangeListener(OnCharacterChangeListener onCharacterChangeListener) {
        this.onCharacterChangeListener = onCharacterChangeListener;
    }

    /**
     * Header tile for a detail level. Tapping it returns to that tab's browse list, which was kept
     * by its page model.
     */
    class BackImageAdapterItem extends AdapterItem<BackImageData> {
        @Override
        protected int getLayoutResId(@NonNull BackImageData viewModel) {
            return R.layout.item_live_change_character_part;
        }

        @Override
        public void convert(@NonNull ViewHolderHelper helper, @NonNull BackImageData backImageData, int position) {
            SimpleDraweeView sdvPart = helper.getView(R.id.sdv_part);
            sdvPart.setImageURI(UriUtil.getUriForResourceId(backImageData.backRes));
            helper.itemView.setOnClickListener(v -> {
                if (backImageData.backRes == R.drawable.btn_hl) {
                    switchToExpressionPackageList();
                } else if (backImageData.backRes == R.drawable.btn_hfz) {
                    switchToClothingPackageList();
                }
            });
        }
    }

    class BackImageData {
        int backRes;

        BackImageData(int backRes) {
            this.backRes = backRes;
        }
    }

    /**
     * Tile for one expression set in the browse list, with its thumbnail and name. Tapping it
     * loads that set's packages.
     */
    class ExpressionSetAdapterItem extends AdapterItem<ResourceInfo> {

        @Override
        protected int getLayoutResId(@NonNull ResourceInfo viewModel) {
            return R.layout.item_live_change_character_part;
        }

        @Override
        public void convert(@NonNull ViewHolderHelper helper, @NonNull final ResourceInfo resourceInfo, int position) {
            SimpleDraweeView sdvPart = helper.getView(R.id.sdv_part);
            sdvPart.setImageURI(QiniuUtil.fixQiniuPublicUrl(resourceInfo.thumbnail, 80, 80));
            helper.setText(R.id.tv_part, resourceInfo.name)
                    .setVisible(R.id.tv_part, true);
            helper.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switchToExpressionSetDetailListBySetId(resourceInfo.id);
                }
            });
        }
    }

    /**
     * Tile for a package, used both in the clothing browse list and in the expression detail
     * level. Packages in category "4" show their name and open their action list.
     */
    class PackageInfoAdapterItem extends AdapterItem<ResourcePackageInfo> {

        @Override
        protected int getLayoutResId(@NonNull ResourcePackageInfo viewModel) {
            return R.layout.item_live_change_character_part;
        }

        @Override
        public void convert(@NonNull ViewHolderHelper helper, @NonNull final ResourcePackageInfo packageInfo, int position) {
            SimpleDraweeView sdvPart = helper.getView(R.id.sdv_part);
            sdvPart.setImageURI(QiniuUtil.fixQiniuPublicUrl(packageInfo.thumbnail, 80, 80));
            helper.setText(R.id.tv_part, packageInfo.name)
                    .setVisible(R.id.tv_part, "4".equals(packageInfo.categoryId));
            helper.itemView.setOnClickListener(v -> {
                if ("4".equals(packageInfo.categoryId)) {
                    switchToActionSetDetailListByPackageId(packageInfo.id);
                } else {
                    AnalyticsUtil.trackEvent("w326");
                    RepositoryProvider.providerCreationRepository()
                            .getPackagePartInfo(packageInfo.id)
                            .map(LiveChangeCharacterPartDialog.this::convertCharacterPartBean)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe((partBeans) -> {
                                // With no listener set, the converted parts are dropped.
                                if (onCharacterChangeListener != null) {
                                    onCharacterChangeListener.onCharacterChange("3", partBeans);
                                }
                            }, throwable -> {
                                LogUtils.e(throwable);
                                ToastUtils.show(ExceptionUtils.getDescription(throwable));
                            });
                }
            });
        }
    }

    /**
     * Tile for one action, shown as a thumbnail only. Tapping it fetches that action's clothing
     * parts and delivers them to the listener with action id "4".
     */
    class ActionAdapterItem extends AdapterItem<ResourceInfoAtom> {

        @Override
        protected int getLayoutResId(@NonNull ResourceInfoAtom viewModel) {
            return R.layout.item_live_change_character_part;
        }

        @Override
        public void convert(@NonNull ViewHolderHelper helper, @NonNull final ResourceInfoAtom resourceInfoAtom, int position) {
            SimpleDraweeView sdvPart = helper.getView(R.id.sdv_part);
            sdvPart.setImageURI(QiniuUtil.fixQiniuPublicUrl(resourceInfoAtom.thumbnail, 80, 80));
            helper.setVisible(R.id.tv_part, false);
            helper.itemView.setOnClickListener(v -> {
                AnalyticsUtil.trackEvent("w328");
                RepositoryProvider.providerCreationRepository()
                        .getClothActionInfo(resourceInfoAtom.id)
                        .map(LiveChangeCharacterPartDialog.this::convertCharacterPartBean)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe((partBeans) -> {
                            if (onCharacterChangeListener != null) {
                                onCharacterChangeListener.onCharacterChange("4", partBeans);
                            }
                        }, throwable -> {
                            LogUtils.e(throwable);
                            ToastUtils.show(ExceptionUtils.getDescription(throwable));
                        });
            });
        }
    }

    /**
     * Turns server part beans into PartData facing the character's direction. For example, three
     * beans with direction 1 give three PartData built with direction 1. Before the first show
     * (direction -1) the result is an empty list, so the listener receives no parts.
     */
    private List<PartData> convertCharacterPartBean(List<CharacterPartBean> list) {
        final List<PartData> result = new ArrayList<>();
        if (direction != -1) {
            for (CharacterPartBean characterPartBean : list) {
                final PartData partData = PartData.fromCharacterPartBean(characterPartBean, direction);
                result.add(partData);
            }
        }
        return result;
    }

    /**
     * Receives the parts chosen in the dialog. actionId is "3" when a whole package is applied and
     * "4" when a single action is applied; partDataList is already converted to the character's
     * direction.
     */
    public interface OnCharacterChangeListener {
        void onCharacterChange(String actionId, List<PartData> partDataList);
    }
}
