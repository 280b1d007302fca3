/*
 * Shows a character's expression packages as two sets, a base set and a normal set, and lets the
 * user flip between them from a history row. requestExpression is the single decision point: each
 * network callback stores its result and calls it again. It first loads the base set for the
 * current face id, then the normal set once a face id is known, and finally passes the chosen set
 * to changeData, which fills the list and the labels. A user setting per gender, keyed
 * last_face_id_ plus the gender, remembers a face id for later loads. Item taps and the
 * toggle-face button are routed to whichever classify or root menu view hosts this panel.
 */
package com.evneren.gugu.modules.creation.menu.children.character;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Px;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.base.adapter.MultipleRecyclerAdapter;
import com.evneren.gugu.common.interfaces.OnDismissListener;
import com.evneren.gugu.common.interfaces.OnResultCallback;
import com.evneren.gugu.common.model.KeyValue;
import com.evneren.gugu.common.utils.rx.RxUtil;
import com.evneren.gugu.common.widget.beginner.BeginnerSettings;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.data.model.creation.CharacterPartBean;
import com.evneren.gugu.data.model.menu.BaseExpressionPackageInfo;
import com.evneren.gugu.data.model.menu.ResourcePackageInfo;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.module.cover.menu.CoverMenuRootView;
import com.evneren.gugu.module.cover.menu.classify.CharacterPartClassifyMenuView;
import com.evneren.gugu.module.movie.menu.MovieMenuRootView;
import com.evneren.gugu.module.movie.menu.classify.MovieCharacterMenuView;
import com.evneren.gugu.modules.creation.data.CharacterEntityData;
import com.evneren.gugu.modules.creation.guide.old.EditorMenuCharFaceGuide;
import com.evneren.gugu.modules.creation.menu.ICreationMenuRootView;
import com.evneren.gugu.modules.creation.menu.adapters.converts.PackageAdapterConvert;
import com.evneren.gugu.modules.creation.menu.base.StatefulWidget;
import com.evneren.gugu.modules.creation.menu.children.BaseChildrenMenuView;
import com.evneren.gugu.modules.creation.menu.classify.CharacterMenuView;
import com.evneren.gugu.modules.creation.menu.interfaces.IClassifyMenuView;
import com.evneren.gugu.modules.creation.menu.model.ResourceType;
import com.evneren.gugu.modules.creation.menu.operation.BaseOperationView;
import com.evneren.lib.core.app.DisplayUtils;
import com.evneren.lib.core.app.ResourcesUtils;
import com.evneren.lib.core.common.CollectionUtils;
import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.core.common.ToastUtils;
import com.evneren.lib.core.exception.ExceptionUtils;
import com.evneren.lib.recyclerview.OnItemClickListener;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.List;

/**
 * 角色表情
 */
@SuppressLint("ViewConstructor")
public class ExpressionChildrenMenuView extends BaseChildrenMenuView implements View.OnClickListener {

    /**
     * Bound character, read for its gender and for the current face id under resource key "3".
     * bindData replaces it without reloading; update() does the reload.
     */
    private CharacterEntityData characterData;
    /**
     * Null until the base set has loaded, and requestExpression reads null as "load the base set
     * first". Afterwards it picks where the normal-set id comes from and whether the base set is
     * shown first.
     */
    private Boolean isBaseByCurrent; // 是否基于当前表情
    /**
     * Each set's key is the title shown for it. The base set's key is the fixed string given on
     * load, and changeData and toggleExpression compare keys against it to tell which set is on
     * screen.
     */
    private KeyValue<String, List<ResourcePackageInfo>> baseExpression; // 基础表情
    /**
     * Normal set for the resolved face id, keyed by the category name the repository returns. It
     * is null until loaded and again after update().
     */
    private KeyValue<String, List<ResourcePackageInfo>> normalExpression;
    /**
     * Key of the set now on screen; toggleExpression reads it to pick the other set.
     */
    private String currentExpression;  // 当前切换的表情
    private ViewGroup layoutHistory;
    private SimpleDraweeView sdvHistoryFace;
    private TextView tvHistoryFace;

    private MultipleRecyclerAdapter resourceAdapter;
    private RecyclerView rvContent;

    /**
     * Default panel height of 210 dp.
     */
    public ExpressionChildrenMenuView(@NonNull Context context, CharacterEntityData characterData) {
        super(context);
        init(context, characterData, DisplayUtils.dp2px(210));
    }

    public ExpressionChildrenMenuView(@NonNull Context context, CharacterEntityData characterData, @Px int height) {
        super(context, height);
        init(context, characterData, height);
    }

    private void init(@NonNull Context context, CharacterEntityData characterData, @Px int height) {
        this.characterData = characterData;

        inflate(context, R.layout.view_creation_menu_children_look, contentLayout);
        // The content area is 25 dp taller than the requested height, so the default 210 dp gives
        // 235 dp.
        contentLayout.getLayoutParams().height = height + DisplayUtils.dp2px(25);
        findViewById(R.id.layout_toggle_face).setOnClickListener(this);

        layoutHistory = findViewById(R.id.layout_history);
        sdvHistoryFace = findViewById(R.id.sdv_history_face);
        tvHistoryFace = findViewById(R.id.tv_history_face);

        // Stays hidden until requestExpression knows of a second set to toggle to.
        layoutHistory.setVisibility(GONE);
        layoutHistory.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleExpression();
            }
        });

        rvContent = findViewById(R.id.rv_content);
        rvContent.setHasFixedSize(true);
        resourceAdapter = MultipleRecyclerAdapter.create()
                .register(new PackageAdapterConvert().itemClick(new OnItemClickListener<ResourcePackageInfo>() {
                    @Override
                    public void onItemClick(ResourcePackageInfo info, int position) {
                        // Routes the tapped package to the host. A movie character menu gets the
                        // package id, a creation character menu gets it as a resource, a cover
                        // part menu gets a collapsed selection paired with the character, and any
                        // other host gets a bare collapsed selection. A null classify menu falls
                        // to the last branch.
                        IClassifyMenuView classifyMenuView = getClassifyMenuView();
                        if (classifyMenuView != null && classifyMenuView instanceof MovieCharacterMenuView) {
                            ((MovieCharacterMenuView) classifyMenuView).selectCharacterPackagePart(info.id);
                        } else if (classifyMenuView != null && classifyMenuView instanceof CharacterMenuView) {
                            ((CharacterMenuView) classifyMenuView).selectResource(ResourceType.CHARACTER_PART, info);
                        } else if (classifyMenuView instanceof CharacterPartClassifyMenuView) {
                            selectResourceCollapsed(ResourceType.CHARACTER_PART, Pair.create(characterData, info));
                        } else {
                            selectResourceCollapsed(ResourceType.CHARACTER_PART, info);
                        }
                    }
                }));
        rvContent.setAdapter(resourceAdapter);

        // Starts the load chain. This first pass always loads the base set, because
        // isBaseByCurrent is still null.
        requestExpression();
    }

    public void bindData(CharacterEntityData characterData) {
        this.characterData = characterData;
    }

    /**
     * Face id the character currently wears, read under resource key "3". It may be empty.
     */
    private String getCurrentExpressionId() {
        return characterData.getResId("3");
    }

    @Override
    public void update() {
        // Clearing both sets makes requestExpression refetch the base set, and through it the
        // normal set. isBaseByCurrent keeps its old value until the new base response overwrites
        // it.
        baseExpression = null;
        normalExpression = null;
        layoutHistory.setVisibility(GONE);
        requestExpression();
    }

    private void requestExpression() {
        // Stage one: nothing else can be decided without the base set, so it is loaded and its
        // callback re-enters this method.
        if (isBaseByCurrent == null || baseExpression == null) {
            loadBaseExpress(getCurrentExpressionId());
            return;
        }

        // Stage two resolves the id for the normal set. For a gender of 1 the key is
        // last_face_id_1. When isBaseByCurrent is true the stored id is used. Otherwise the
        // current id is used, and it is also stored if nothing was stored yet, so the first id
        // seen stays in the setting.
        String filed = "last_face_id_" + characterData.getIntGender();
        String id;
        if (isBaseByCurrent) {
            id = SettingsManagement.user().getString(filed);
        } else {
            id = getCurrentExpressionId();
            if (TextUtils.isEmpty(SettingsManagement.user().getString(filed))) {
                SettingsManagement.user().put(filed, id);
            }
        }

        // With an empty id nothing is fetched. Only the base set is then shown and the history
        // row stays hidden.
        if (!TextUtils.isEmpty(id) && normalExpression == null) {
            // Stage three: the normal set is fetched once. Its callback sets normalExpression and
            // re-enters, so the method then lands in one of the branches below.
            loadNormalExpress(id);
        } else if (isBaseByCurrent || normalExpression == null) {
            // The base set is shown first when the server flagged isBaseExpression, or when no
            // normal set exists. The history row appears only when there is an id, because only
            // then can a normal set be loaded to toggle to.
            changeData(baseExpression);
            if (TextUtils.isEmpty(id)) {
                layoutHistory.setVisibility(GONE);
            } else {
                layoutHistory.setVisibility(VISIBLE);
            }
            // Runs the guide after every display decision; showChangeFaceGuide itself limits it to
            // one successful showing.
            showChangeFaceGuide(layoutHistory, findViewById(R.id.layout_toggle_face));
        } else {
            // Otherwise the normal set opens first, and the history row offers the base set.
            changeData(normalExpression);
            layoutHistory.setVisibility(VISIBLE);
            showChangeFaceGuide(layoutHistory, findViewById(R.id.layout_toggle_face));
        }
    }

    /**
     * Shows the face-switch guide while the "HL_OLD_012" key is still pending and the panel is not
     * expanded. The guide runs 100 ms later on the toggle view's queue. The key is cleared only
     * when showInner reports success, so an attempt that does not show is tried again on the next
     * pass.
     */
    private void showChangeFaceGuide(View historyView, View toggleView) {
        if (!BeginnerSettings.isShouldGuide("HL_OLD_012") || isExpanded()) {
            return;
        }
        toggleView.postDelayed(() -> {
            if (new EditorMenuCharFaceGuide(historyView, toggleView).showInner()) {
                BeginnerSettings.notShouldGuide("HL_OLD_012");
            }
        }, 100);

    }

    /**
     * Switches to whichever set is not on screen. If the normal set is missing, changeData gets
     * null and leaves everything as it is.
     */
    private void toggleExpression() {
        if (TextUtils.equals(baseExpression.key, currentExpression)) {
            changeData(normalExpression);
        } else {
            changeData(baseExpression);
        }
    }

    /**
     * Makes the given set current and records its key. The history label shows the other set's
     * key. An empty list shows an empty state whose action opens the clothing shop for this gender
     * with category 3. A non-empty list sets the title and replaces the adapter data. A null set
     * does nothing.
     */
    private void changeData(KeyValue<String, List<ResourcePackageInfo>> expressPackages) {
        if (expressPackages == null) {
            return;
        }

        currentExpression = expressPackages.key;
        if (TextUtils.equals(baseExpression.key, currentExpression)) {
            if (normalExpression != null) {
                tvHistoryFace.setText(normalExpression.key);
            }
        } else if (baseExpression != null) {
            tvHistoryFace.setText(baseExpression.key);
        }

        // The title and adapter data are left untouched on the empty path, so the previous list
        // stays behind the empty state.
        if (CollectionUtils.isEmpty(expressPackages.value)) {
            StatefulWidget.from(rvContent).showEmpty(true, () -> gotoClothingShop(characterData.getIntGender(), 3));
        } else {
            TextView tvTitle = (TextView) contentLayout.findViewById(R.id.tv_title);
            tvTitle.setText(expressPackages.key);
            resourceAdapter.setData(expressPackages.value);
            resourceAdapter.notifyDataSetChanged();
            StatefulWidget.from(rvContent).showContent();
        }
    }

    /**
     * Fetches the base set for the given face id and shows the loading state on subscribe. Results
     * are observed on the main thread through RxUtil.bindToLifecycle on this view. On success,
     * isBaseByCurrent becomes true only when isBaseExpression equals 1, and the list is stored
     * under the base key.
     */
    private void loadBaseExpress(String faceId) {
        RepositoryProvider.providerMenuRepository().listCharacterBaseExpression(faceId)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        StatefulWidget.from(rvContent).showLoading();
                    }
                })
                .compose(RxUtil.<BaseExpressionPackageInfo>bindToLifecycle(ExpressionChildrenMenuView.this))
                .subscribe(new Consumer<BaseExpressionPackageInfo>() {
                    @Override
                    public void accept(BaseExpressionPackageInfo expressPackageInfo) throws Exception {
                        isBaseByCurrent = expressPackageInfo.isBaseExpression == 1;
                        baseExpression = new KeyValue<>("基础表情", expressPackageInfo.list);

                        requestExpression();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // On failure the error is logged and toasted, and the error state's retry
                        // calls requestExpression, which reloads whichever stage is still missing.
                        LogUtils.e(throwable);
                        ToastUtils.show(ExceptionUtils.getDescription(throwable));
                        StatefulWidget.from(rvContent).showError(throwable, new StatefulWidget.OnRetryListener() {
                            @Override
                            public void onRetry() {
                                requestExpression();
                            }
                        });
                    }
                });
    }

    /**
     * An empty id returns without a request, so normalExpression stays null.
     */
    private void loadNormalExpress(String faceId) {
        if (TextUtils.isEmpty(faceId)) {
            return;
        }

        // Requests with the same "3" key that getCurrentExpressionId reads.
        RepositoryProvider.providerMenuRepository().listCharacterExpression("3", faceId)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        StatefulWidget.from(rvContent).showLoading();
                    }
                })
                .compose(RxUtil.<Pair<String, List<ResourcePackageInfo>>>bindToLifecycle(ExpressionChildrenMenuView.this))
                .subscribe(new Consumer<Pair<String, List<ResourcePackageInfo>>>() {
                    @Override
                    public void accept(Pair<String, List<ResourcePackageInfo>> categoryListPair) throws Exception {
                        // Pair.first becomes the set's title and the label of the history row when
                        // the base set is on screen.
                        normalExpression = new KeyValue<>(categoryListPair.first, categoryListPair.second);
                        requestExpression();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        LogUtils.e(throwable);
                        ToastUtils.show(ExceptionUtils.getDescription(throwable));
                        // Retry goes through requestExpression, which refetches the normal set
                        // while it is still null.
                        StatefulWidget.from(rvContent).showError(throwable, new StatefulWidget.OnRetryListener() {
                            @Override
                            public void onRetry() {
                                requestExpression();
                            }
                        });
                    }
                });
    }

    /**
     * The toggle-face button opens a face-switch view from the host root view. The creation root
     * gets the gender and the current id. The movie root returns the chosen parts, which are
     * routed by classify menu type. The cover root applies them only when the classify menu is the
     * character part menu, paired with the character.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.layout_toggle_face) {
            if (getMenuRootView() instanceof ICreationMenuRootView) {
                ((ICreationMenuRootView) getMenuRootView()).showToggleFace(characterData.getIntGender(), getCurrentExpressionId());
            } else if (getMenuRootView() instanceof MovieMenuRootView) {
                ((MovieMenuRootView) getMenuRootView()).showOperationByToggleFace(characterData, getCurrentExpressionId(),
                        new OnResultCallback<List<CharacterPartBean>>() {
                            @Override
                            public void onResult(final List<CharacterPartBean> beans) {
                                if (getClassifyMenuView() instanceof MovieCharacterMenuView) {
                                    ((MovieCharacterMenuView) getClassifyMenuView()).selectCharacterPartBeans(beans);
                                } else if (getClassifyMenuView() instanceof CharacterMenuView) {
                                    ((CharacterMenuView) getClassifyMenuView()).selectResource(ResourceType.CHARACTER_PART, beans);
                                } else if (getMenuRootView() != null) {
                                    getMenuRootView().selectResourceCollapsed(ResourceType.CHARACTER_PART, beans);
                                }
                            }
                        }, new OnDismissListener<BaseOperationView>() {
                            // Dismissal needs no handling here.
                            @Override
                            public void onDismiss(final BaseOperationView view) {
                            }
                        });
            } else if (getMenuRootView() instanceof CoverMenuRootView) {
                final CoverMenuRootView menuRootView = (CoverMenuRootView) this.getMenuRootView();
                menuRootView.showToggleFaceOperation(characterData, getCurrentExpressionId(),
                        new OnResultCallback<List<CharacterPartBean>>() {
                            @Override
                            public void onResult(final List<CharacterPartBean> characterPartBeans) {
                                if (getClassifyMenuView() instanceof CharacterPartClassifyMenuView) {
                                    selectResourceCollapsed(ResourceType.CHARACTER_PART, Pair.create(characterData, characterPartBeans));
                                }
                            }
                        });
            }
        }
    }

    @Override
    public String getTitle() {
        return ResourcesUtils.getString(R.string.creation_menu_character_expression);
    }

    /**
     * Returns false, so this panel reports it cannot expand.
     */
    @Override
    protected boolean canExpanded() {
        return false;
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }
}
