/*
 * Builds the editing menu for one Q-style character held in a QCharacterData. Its content view has
 * top-level buttons for action, direction, hand and confirm, plus head and clothing buttons that
 * toggle panels of finer buttons, and every one of them sends its clicks to onClick. The two
 * toggle buttons are handled in place, while all others pass their id to showChildrenMenuView.
 * createChildrenMenuView turns each id into a child menu built on the same characterData, except
 * the confirm button, which deselects the entity and returns null. selectResource applies a chosen
 * direction or part to characterData off the main thread and reports failures in a toast.
 */
package com.evneren.gugu.modules.creation.menu.classify;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.rx.RxUtil;
import com.evneren.gugu.data.model.menu.QResourceInfo;
import com.evneren.gugu.module.movie.custom.IBlockEditorBridge;
import com.evneren.gugu.modules.creation.data.QCharacterData;
import com.evneren.gugu.modules.creation.menu.children.qcharacter.QDirectionChildrenMenuView;
import com.evneren.gugu.modules.creation.menu.children.qcharacter.action.QActionChildrenMenuView;
import com.evneren.gugu.modules.creation.menu.children.qcharacter.action.QFaceChildrenMenuView;
import com.evneren.gugu.modules.creation.menu.children.qcharacter.action.QHandChildrenMenuView;
import com.evneren.gugu.modules.creation.menu.children.qcharacter.action.QJacketChildrenMenuView;
import com.evneren.gugu.modules.creation.menu.children.qcharacter.action.QShoesChildrenMenuView;
import com.evneren.gugu.modules.creation.menu.children.qcharacter.action.QSkirtChildrenMenuView;
import com.evneren.gugu.modules.creation.menu.children.qcharacter.action.QSocksChildrenMenuView;
import com.evneren.gugu.modules.creation.menu.children.qcharacter.action.QSuitChildrenMenuView;
import com.evneren.gugu.modules.creation.menu.children.qcharacter.action.QTrousersChildrenMenuView;
import com.evneren.gugu.modules.creation.menu.children.qcharacter.face.QExpressionChildrenMenuView;
import com.evneren.gugu.modules.creation.menu.children.qcharacter.face.QEyeChildrenMenuView;
import com.evneren.gugu.modules.creation.menu.children.qcharacter.face.QEyebrowChildrenMenuView;
import com.evneren.gugu.modules.creation.menu.children.qcharacter.face.QFeatureChildrenMenuView;
import com.evneren.gugu.modules.creation.menu.children.qcharacter.face.QHairstyleChildrenMenuView;
import com.evneren.gugu.modules.creation.menu.children.qcharacter.face.QHeaddressChildrenMenuView;
import com.evneren.gugu.modules.creation.menu.children.qcharacter.face.QMouthChildrenMenuView;
import com.evneren.gugu.modules.creation.menu.children.qcharacter.face.QNoseChildrenMenuView;
import com.evneren.gugu.modules.creation.menu.children.qcharacter.face.QOrnamentChildrenMenuView;
import com.evneren.gugu.modules.creation.menu.interfaces.IChildrenMenuView;
import com.evneren.gugu.modules.creation.menu.model.CharacterDirection;
import com.evneren.gugu.modules.creation.menu.model.ResourceType;
import com.evneren.lib.core.app.DisplayUtils;
import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.core.common.ToastUtils;
import com.evneren.lib.core.exception.ExceptionUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * Lint is silenced because the only constructor takes (Context, QCharacterData), so this view
 * cannot be inflated from XML and must be created in code.
 */
@SuppressLint("ViewConstructor")
public class QCharacterMenuView extends BaseClassifyMenuView implements View.OnClickListener {

    /**
     * The head and clothing panels are looked up in createContentView, so they stay null until
     * that method runs; onClick toggles them.
     */
    private ViewGroup layoutMenuHead;
    private ViewGroup layoutMenuClothing;
    /**
     * This single data object is shared with every child menu this view creates, and
     * selectResource updates it.
     */
    private QCharacterData characterData;
    /**
     * When this is set, the confirm button deselects through the bridge; when it is null, the menu
     * root view does it instead.
     */
    @Nullable
    private IBlockEditorBridge bridge;

    public QCharacterMenuView(@NonNull Context context, QCharacterData characterData) {
        super(context);
        this.characterData = characterData;
    }

    public QCharacterData getData() {
        return characterData;
    }

    @Override
    protected View createContentView() {
        View menuView = View.inflate(getContext(), R.layout.view_creation_menu_classify_character_q, null);
        menuView.findViewById(R.id.tv_menu_action).setOnClickListener(this);
        menuView.findViewById(R.id.tv_menu_direction).setOnClickListener(this);
        menuView.findViewById(R.id.tv_menu_head).setOnClickListener(this);
        menuView.findViewById(R.id.tv_menu_clothing).setOnClickListener(this);
        menuView.findViewById(R.id.tv_menu_hand).setOnClickListener(this);
        menuView.findViewById(R.id.iv_menu_ok).setOnClickListener(this);

        // The direct children of both panels get this view as their click listener, so their ids
        // reach onClick's default branch and from there showChildrenMenuView.
        layoutMenuHead = (ViewGroup) menuView.findViewById(R.id.layout_menu_head);
        layoutMenuClothing = (ViewGroup) menuView.findViewById(R.id.layout_menu_clothing);
        bindClickListener(layoutMenuHead);
        bindClickListener(layoutMenuClothing);

        // Each TextView directly inside the left menu is sized to one sixth of the screen width
        // minus 1dp. With a 1080px screen and dp2px(1) returning 3, that gives 1080/6 - 3 = 177px.
        // Integer division drops any remainder, and children of other types keep their width.
        ViewGroup leftMenuLayout = (ViewGroup) menuView.findViewById(R.id.layout_left_menu);
        for (int i = 0; i < leftMenuLayout.getChildCount(); i++) {
            View view = leftMenuLayout.getChildAt(i);
            if (view instanceof TextView) {
                view.getLayoutParams().width = (DisplayUtils.getWidthPixels() / 6) - DisplayUtils.dp2px(1);
            }
        }
        return menuView;
    }

    /**
     * Only direct children are bound; a nested group would get the listener itself, and its own
     * children would get none.
     */
    private void bindClickListener(ViewGroup viewGroup) {
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            viewGroup.getChildAt(i).setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        // The head and clothing buttons never open a child menu. Each one flips its panel between
        // VISIBLE and GONE and mirrors that in its own selected state, so both panels can be open
        // at once. A panel that starts INVISIBLE counts as closed, and the first tap shows it.
        switch (v.getId()) {
            case R.id.tv_menu_clothing:
                if (layoutMenuClothing.getVisibility() == View.VISIBLE) {
                    layoutMenuClothing.setVisibility(GONE);
                    v.setSelected(false);
                } else {
                    layoutMenuClothing.setVisibility(VISIBLE);
                    v.setSelected(true);
                }
                break;
            case R.id.tv_menu_head:
                if (layoutMenuHead.getVisibility() == View.VISIBLE) {
                    layoutMenuHead.setVisibility(GONE);
                    v.setSelected(false);
                } else {
                    layoutMenuHead.setVisibility(VISIBLE);
                    v.setSelected(true);
                }
                break;
            default:
                // The action, direction, hand and confirm buttons and every panel button reach
                // this branch by id.
                showChildrenMenuView(v.getId());
                break;
        }
    }

    @Override
    protected IChildrenMenuView createChildrenMenuView(@IdRes int id) {
        switch (id) {
            case R.id.iv_menu_ok:
                // The confirm button only deselects the entity; it has no child menu
                if (bridge != null) {
                    bridge.cancelSelectEntity();
                    return null;
                } else {
                    getMenuRootView().cancelSelectEntity();
                    return null;
                }
            // Each remaining case builds a new child menu bound to the same characterData, so
            // edits made in that menu act on this character.
            case R.id.tv_menu_action:
                return new QActionChildrenMenuView(getContext(), characterData);
            case R.id.tv_menu_hand:
                return new QHandChildrenMenuView(getContext(), characterData);
            case R.id.tv_menu_direction:
                return new QDirectionChildrenMenuView(getContext(), characterData);
            case R.id.tv_menu_head_feature:
                return new QFeatureChildrenMenuView(getContext(), characterData);
            case R.id.tv_menu_head_hairstyle:
                return new QHairstyleChildrenMenuView(getContext(), characterData);
            case R.id.tv_menu_head_face:
                return new QFaceChildrenMenuView(getContext(), characterData);
            case R.id.tv_menu_head_eyebrow:
                return new QEyebrowChildrenMenuView(getContext(), characterData);
            case R.id.tv_menu_head_eye:
                return new QEyeChildrenMenuView(getContext(), characterData);
            case R.id.tv_menu_head_nose:
                return new QNoseChildrenMenuView(getContext(), characterData);
            case R.id.tv_menu_head_mouth:
                return new QMouthChildrenMenuView(getContext(), characterData);
            case R.id.tv_menu_head_expression:
                return new QExpressionChildrenMenuView(getContext(), characterData);
            case R.id.tv_menu_head_ornament:
                return new QOrnamentChildrenMenuView(getContext(), characterData);
            case R.id.tv_menu_clothing_headdress:
                return new QHeaddressChildrenMenuView(getContext(), characterData);
            case R.id.tv_menu_clothing_suit:
                return new QSuitChildrenMenuView(getContext(), characterData);
            case R.id.tv_menu_clothing_jacket:
                return new QJacketChildrenMenuView(getContext(), characterData);
            case R.id.tv_menu_clothing_trousers:
                return new QTrousersChildrenMenuView(getContext(), characterData);
            case R.id.tv_menu_clothing_skirt:
                return new QSkirtChildrenMenuView(getContext(), characterData);
            case R.id.tv_menu_clothing_socks:
                return new QSocksChildrenMenuView(getContext(), characterData);
            case R.id.tv_menu_clothing_shoes:
                return new QShoesChildrenMenuView(getContext(), characterData);
        }
        // An id with no case, such as a panel child without a matching constant, falls through to
        // null.
        return null;
    }

    /**
     * Returns this so the bridge can be set in the same expression that creates the view.
     */
    public QCharacterMenuView setBridge(IBlockEditorBridge bridge) {
        this.bridge = bridge;
        return this;
    }

    /**
     * A null type or null data is ignored, as is any type other than DIRECTION and
     * Q_CHARACTER_PART. The data must match the type, either a CharacterDirection or a
     * QResourceInfo, or the cast throws a ClassCastException.
     */
    public void selectResource(ResourceType resourceType, Object data) {
        if (resourceType == null || data == null) {
            return;
        }
        switch (resourceType) {
            case DIRECTION:
                CharacterDirection direction = (CharacterDirection) data;
                // The turn to direction.code runs on an IO thread and reports back on the main
                // thread. The subscription is tied to this view through RxUtil.bindToLifecycle,
                // and the returned Boolean is only logged, never checked.
                characterData.turnToDirection(direction.code)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .compose(RxUtil.<Boolean>bindToLifecycle(this))
                        .subscribe(new Consumer<Boolean>() {
                            @Override
                            public void accept(Boolean aBoolean) {
                                LogUtils.d("character turn success.");
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) {
                                // Failures reach the user as a toast with the exception's
                                // description and are also logged.
                                ToastUtils.show(ExceptionUtils.getDescription(throwable));
                                LogUtils.e(throwable);
                            }
                        });
                break;
            case Q_CHARACTER_PART:
                QResourceInfo resourceInfo = (QResourceInfo) data;
                // Replacing a part follows the same threading and lifecycle pattern as the
                // direction case.
                characterData.replaceQPart(resourceInfo)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .compose(RxUtil.<Boolean>bindToLifecycle(this))
                        .subscribe(new Consumer<Boolean>() {
                            @Override
                            public void accept(Boolean aBoolean) {
                                LogUtils.d("replace Q character part success");
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) {
                                ToastUtils.show(ExceptionUtils.getDescription(throwable));
                                LogUtils.e(throwable);
                            }
                        });
                break;
        }
    }
}
