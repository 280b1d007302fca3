/*
 * Shows a panel of expression resource packages for one dialogue character action, and applies a
 * chosen package to that character. The constructor wires the package list and fetches expressions
 * at once, using the character's current expression id and gender. The response fills a basic
 * group and an optional named normal group, and a history strip switches between the two. Picking
 * a package or a toggle-face result converts its parts to the character's direction, replaces the
 * character's parts and hands the same action to the callback set through setListener. update, and
 * a purchase in the clothing store, clear both groups and fetch them again.
 */
package com.evneren.gugu.module.movie.menu.operation;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.adapter.MultipleRecyclerAdapter;
import com.evneren.gugu.common.interfaces.OnResultCallback;
import com.evneren.gugu.common.model.KeyValue;
import com.evneren.gugu.common.utils.rx.RxUtil;
import com.evneren.gugu.data.model.menu.ResourcePackageInfo;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.module.movie.data.action.DialogueCharacterAction;
import com.evneren.gugu.module.movie.menu.IMovieMenuRootView;
import com.evneren.gugu.module.movie.menu.MovieMenuRootView;
import com.evneren.gugu.module.store.clothing.ClothingStoreActivity;
import com.evneren.gugu.modules.creation.data.CharacterPartEntityData;
import com.evneren.gugu.modules.creation.menu.adapters.converts.PackageAdapterConvert;
import com.evneren.gugu.modules.creation.menu.base.StatefulWidget;
import com.evneren.gugu.modules.creation.menu.operation.BaseOperationView;
import com.evneren.gugu.modules.creation.utils.CreationUtil;
import com.evneren.lib.app.ContextProxy;
import com.evneren.lib.core.app.DisplayUtils;
import com.evneren.lib.core.common.CollectionUtils;
import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.core.common.ToastUtils;
import com.evneren.lib.core.exception.ExceptionUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * 表情操作界面
 */
@SuppressLint("ViewConstructor")
public class ExpressionOperationView extends BaseOperationView implements View.OnClickListener {
    // 基础表情
    private KeyValue<String, List<ResourcePackageInfo>> baseExpression;
    // 常用表情
    private KeyValue<String, List<ResourcePackageInfo>> normalExpression;
    // 当前的表情
    private String currentExpression;
    private MultipleRecyclerAdapter resourceAdapter;
    private RecyclerView rvContent;
    private ViewGroup layoutHistory;
    private TextView tvHistoryFace;
    /**
     * Shared with the caller. Its character supplies the resource id, gender and facing direction,
     * and its parts are replaced in place before the action is passed back.
     */
    private DialogueCharacterAction action;
    /**
     * Stays null until setListener is called. While it is null, package clicks and toggle-face
     * results are ignored.
     */
    private OnResultCallback<DialogueCharacterAction> callback;

    public ExpressionOperationView(@NonNull Context context, DialogueCharacterAction action) {
        super(context);
        this.action = action;
        inflate(context, R.layout.view_creation_menu_children_look, this);
        // The panel height is fixed at 270dp, converted to pixels for the current screen density.
        findViewById(R.id.rl_look_root_view).getLayoutParams().height = DisplayUtils.dp2px(270f);
        findViewById(R.id.layout_toggle_face).setOnClickListener(this);
        layoutHistory = findViewById(R.id.layout_history);
        tvHistoryFace = findViewById(R.id.tv_history_face);
        // The strip stays hidden until a response shows whether a second group exists.
        layoutHistory.setVisibility(GONE);
        layoutHistory.setOnClickListener(v -> toggleExpression());
        rvContent = findViewById(R.id.rv_content);
        rvContent.setHasFixedSize(true);
        resourceAdapter = MultipleRecyclerAdapter.create()
                .register(new PackageAdapterConvert().itemClick((item, position) -> {
                    // Without a callback nothing is requested, so no loading indicator appears
                    // either.
                    if (callback != null) {
                        RepositoryProvider.providerCreationRepository().getPackagePartInfo(item.id)
                                .compose(RxUtil.bindToLifecycle(ExpressionOperationView.this))
                                .observeOn(AndroidSchedulers.mainThread())
                                .doOnSubscribe(disposable -> {
                                    if (getMenuRootView() instanceof IMovieMenuRootView) {
                                        getMenuRootView().showLoading();
                                    }
                                })
                                .doFinally(() -> {
                                    if (getMenuRootView() instanceof IMovieMenuRootView) {
                                        getMenuRootView().dismissLoading();
                                    }
                                })
                                .map(info -> {
                                    // For example, a package with three parts yields three new
                                    // part entries, each built for the direction the character
                                    // faces now.
                                    List<CharacterPartEntityData> newParts = new ArrayList<>();
                                    for (int i = 0; i < info.size(); i++) {
                                        newParts.add(CreationUtil.newPartData(info.get(i), action.character.getDirection()));
                                    }
                                    return newParts;
                                }).subscribe(parts -> {
                                    // The character is changed before the callback fires, so the
                                    // receiver sees the updated parts on the same action object.
                                    action.character.replaceParts(parts);
                                    callback.onResult(action);
                                });
                    }
                }));
        rvContent.setAdapter(resourceAdapter);
        requestExpression();
    }

    /**
     * This id is sent with each expression request and to the toggle-face menu, so both follow
     * whatever expression the character currently wears.
     */
    private String getCurrentExpressionId() {
        return action.character.getResId("3");
    }

    @Override public void update() {
        // Both groups are cleared first. requestExpression assigns normalExpression only when a
        // name and a non-empty list arrive, so an older group would otherwise survive.
        baseExpression = null;
        normalExpression = null;
        requestExpression();
    }

    private void requestExpression() {
        RepositoryProvider.providerMenuRepository().getCharacterExpression(getCurrentExpressionId(), action.character.getIntGender())
                .compose(RxUtil.bindToLifecycle(this))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(info -> {
                    baseExpression = new KeyValue<>("基础表情", info.basicExpressions);
                    if (!TextUtils.isEmpty(info.normalExpressionsName) && !CollectionUtils.isEmpty(info.normalExpressions)) {
                        normalExpression = new KeyValue<>(info.normalExpressionsName, info.normalExpressions);
                    }
                    // The normal group is shown when the current expression is not basic. If that
                    // group is missing, changeData returns early and the list keeps whatever it
                    // showed before.
                    if (info.isBasicExpressionByCurrent) {
                        changeData(baseExpression);
                        if (normalExpression == null) {
                            layoutHistory.setVisibility(GONE);
                        } else {
                            layoutHistory.setVisibility(VISIBLE);
                        }
                    } else {
                        changeData(normalExpression);
                        layoutHistory.setVisibility(VISIBLE);
                    }
                }, throwable -> {
                    LogUtils.e(throwable);
                    ToastUtils.show(ExceptionUtils.getDescription(throwable));
                    // The error state's retry action simply runs the same request again.
                    StatefulWidget.from(rvContent).showError(throwable, () -> requestExpression());
                });
    }

    private void toggleExpression() {
        // Toggles do nothing until the first response has filled the basic group.
        if (baseExpression == null) return;
        // currentExpression holds the key of the group on screen, so comparing it with the basic
        // key tells which group to switch to.
        if (baseExpression.key.equals(currentExpression)) {
            changeData(normalExpression);
        } else {
            changeData(baseExpression);
        }
    }

    private void changeData(KeyValue<String, List<ResourcePackageInfo>> info) {
        if (info == null) return;
        // The history label always names the other group. For example, while 基础表情 is shown, the
        // label shows the normal group's name.
        currentExpression = info.key;
        if (baseExpression.key.equals(currentExpression)) {
            if (normalExpression != null)
                tvHistoryFace.setText(normalExpression.key);
        } else {
            if (baseExpression != null)
                tvHistoryFace.setText(baseExpression.key);
        }
        // An empty group shows an empty state whose action opens the clothing store. The store's
        // result comes back through onActivityResult_2.
        if (CollectionUtils.isEmpty(info.value)) {
            StatefulWidget.from(rvContent).showEmpty(true, () -> {
                if (getContext() instanceof FragmentActivity) {
                    ClothingStoreActivity.openByCreation(new ContextProxy(getContext()), String.valueOf(action.character.getIntGender()),
                            0, 3);
                }
            });
        } else {
            // The title and list change only for a non-empty group.
            TextView tvTitle = findViewById(R.id.tv_title);
            tvTitle.setText(info.key);
            resourceAdapter.setData(info.value);
            resourceAdapter.notifyDataSetChanged();
            StatefulWidget.from(rvContent).showContent();
        }
    }

    /**
     * This always reports the back press as handled.
     */
    @Override public boolean onBackPressed() {
        return true;
    }

    @Override public void onClick(View v) {
        // The check is against the concrete MovieMenuRootView class, but the view is then used
        // through the IMovieMenuRootView interface. The second listener returns to this expression
        // operation for the same action.
        if (v.getId() == R.id.layout_toggle_face && getMenuRootView() instanceof MovieMenuRootView) {
            IMovieMenuRootView menuRootView = (IMovieMenuRootView) getMenuRootView();
            menuRootView.showOperationByToggleFace(action.character, getCurrentExpressionId(), list -> {
                if (callback != null) {
                    List<CharacterPartEntityData> newParts = new ArrayList<>();
                    for (int i = 0; i < list.size(); i++) {
                        newParts.add(CreationUtil.newPartData(list.get(i), action.character.getDirection()));
                    }
                    action.character.replaceParts(newParts);
                    callback.onResult(action);
                }
            }, v1 -> menuRootView.showDialogueCharacterOperationByExpression(action));
        }
    }

    @Override public boolean onActivityResult_2(int requestCode, int resultCode, Intent data) {
        // The `||` passes the result to the superclass only when the clothing store does not claim
        // it. A completed purchase reloads both groups.
        return ClothingStoreActivity.handleActivityResult(requestCode, resultCode, data, isBought -> {
            if (isBought) {
                update();
            }
        }) || super.onActivityResult_2(requestCode, resultCode, data);
    }

    /**
     * Returns this so the call can be chained after construction.
     */
    public ExpressionOperationView setListener(@NonNull OnResultCallback<DialogueCharacterAction> callback) {
        this.callback = callback;
        return this;
    }
}
