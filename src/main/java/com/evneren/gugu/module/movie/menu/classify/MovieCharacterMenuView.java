/*
 * Drives the character menu of a movie editor: a row of tabs opens child menus for motion,
 * clothing, hairstyle, face and expression, each bound to the character held by the current
 * CharacterAction. Part, package, part-list and suit selections all follow the same path. Raw
 * CharacterPartBean lists are turned into part entities facing the character's direction. They are
 * then either written into the current action in edit mode, or copied into a new action that
 * replaces the field and is handed to the root menu for insertion. After such a swap, rebindData
 * points each cached child view at the new character, and update runs it before redrawing.
 */
package com.evneren.gugu.module.movie.menu.classify;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.rx.RxUtil;
import com.evneren.gugu.data.component.secure.SecureUtil;
import com.evneren.gugu.data.model.creation.CharacterPartBean;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.module.movie.data.action.CharacterAction;
import com.evneren.gugu.module.movie.menu.IMovieMenuRootView;
import com.evneren.gugu.module.movie.menu.children.MotionChildrenMenuView;
import com.evneren.gugu.module.movie.menu.model.CharacterPartType;
import com.evneren.gugu.module.store.clothing.ClothingStoreActivity;
import com.evneren.gugu.modules.creation.data.CharacterEntityData;
import com.evneren.gugu.modules.creation.data.CharacterPartEntityData;
import com.evneren.gugu.modules.creation.factory.CreationDataFactory;
import com.evneren.gugu.modules.creation.menu.children.character.ClothingChildrenMenuView;
import com.evneren.gugu.modules.creation.menu.children.character.ExpressionChildrenMenuView;
import com.evneren.gugu.modules.creation.menu.children.character.FaceChildrenMenuView;
import com.evneren.gugu.modules.creation.menu.children.character.HairstyleChildrenMenuView;
import com.evneren.gugu.modules.creation.menu.classify.BaseClassifyMenuView;
import com.evneren.gugu.modules.creation.menu.interfaces.IChildrenMenuView;
import com.evneren.gugu.modules.creation.menu.model.ResourceType;
import com.evneren.gugu.modules.creation.utils.CreationUtil;
import com.evneren.lib.core.app.DisplayUtils;
import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.core.common.ToastUtils;
import com.evneren.lib.core.exception.ExceptionUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.List;

/**
 * 动画内容 - 角色菜单
 */
@SuppressLint("ViewConstructor")
public class MovieCharacterMenuView extends BaseClassifyMenuView implements View.OnClickListener {

    /**
     * Callbacks to the host. onCloseMenu fires when the OK tab is tapped, after the root menu has
     * been told to move on. onDataChanged receives the current action after an in-place edit,
     * through notifyUpdateAction.
     */
    public interface Listener {
        void onCloseMenu();

        void onDataChanged(@NonNull CharacterAction data);
    }

    /**
     * Action whose character the child menus edit. Outside edit mode a selection swaps this for a
     * new action, so callers should read it through getData rather than keep the constructor
     * argument.
     */
    private CharacterAction action;
    /**
     * False until setEditMode is called. It chooses, for each selection, between editing the
     * action in place and creating a new action.
     */
    private boolean isEditMode;
    /**
     * Optional; every use is null-checked, so the menu still works when none is set.
     */
    private Listener listener;

    public MovieCharacterMenuView(@NonNull Context context, CharacterAction data) {
        super(context);
        action = data;
    }

    public CharacterAction getData() {
        return action;
    }

    /**
     * Inflates the tab layout and routes all six tabs to onClick. Each TextView in the left column
     * gets a fixed width of one sixth of the screen minus 1dp; for example, on a 1080 px screen
     * where 1dp is 3 px, that is 180 - 3 = 177 px. Children that are not TextViews keep their own
     * width.
     */
    @Override
    protected View createContentView() {
        View view = View.inflate(getContext(), R.layout.view_creation_menu_classify_character, null);
        view.findViewById(R.id.tv_menu_action).setOnClickListener(this);
        view.findViewById(R.id.tv_menu_clothing).setOnClickListener(this);
        view.findViewById(R.id.tv_menu_hairstyle).setOnClickListener(this);
        view.findViewById(R.id.tv_menu_face).setOnClickListener(this);
        view.findViewById(R.id.tv_menu_look).setOnClickListener(this);
        view.findViewById(R.id.tv_menu_ok).setOnClickListener(this);
        ViewGroup viewGroup = (ViewGroup) view.findViewById(R.id.layout_left_menu);
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View childAt = viewGroup.getChildAt(i);
            if (childAt instanceof TextView) {
                childAt.getLayoutParams().width = (DisplayUtils.getWidthPixels() / 6) - DisplayUtils.dp2px(1.0F);
            }
        }
        return view;
    }

    /**
     * Every tab, OK included, is handed to the base class by its view id.
     */
    @Override
    public void onClick(View v) {
        showChildrenMenuView(v.getId());
    }

    /**
     * Builds the child menu for a tab and passes it the character of the current action. The OK
     * tab creates no child and returns null. It asks a movie root view to show the dialogue menu,
     * or tells any other root to cancel the selected entity, then notifies the listener to close.
     */
    @Override
    protected IChildrenMenuView createChildrenMenuView(@IdRes int viewId) {
        switch (viewId) {
            case R.id.tv_menu_action:
                return new MotionChildrenMenuView(getContext(), action.character);
            case R.id.tv_menu_clothing:
                return new ClothingChildrenMenuView(getContext(), action.character);
            case R.id.tv_menu_hairstyle:
                return new HairstyleChildrenMenuView(getContext(), action.character);
            case R.id.tv_menu_face:
                return new FaceChildrenMenuView(getContext(), action.character);
            case R.id.tv_menu_look:
                return new ExpressionChildrenMenuView(getContext(), action.character);
            case R.id.tv_menu_ok:
                if(getMenuRootView() instanceof IMovieMenuRootView) {
                    ((IMovieMenuRootView)getMenuRootView()).showDialogueMenu();
                } else {
                    getMenuRootView().cancelSelectEntity();
                }
                if (listener != null) {
                    listener.onCloseMenu();
                }
                break;
        }
        return null;
    }

    /**
     * Rebinds the cached children first, so the child shown next reads the current character,
     * which may belong to a new action created after that child was built.
     */
    @Override
    public void update(Class<? extends IChildrenMenuView> nextViewClazz) {
        rebindData();
        super.update(nextViewClazz);
    }

    /**
     * Walks every cached child view and rebinds the five known types to action.character; null
     * slots and other types are left alone. It is needed after action is reassigned, because each
     * child was given a character object when it was created.
     */
    private void rebindData() {
        for (int i = 0; i < childrenMenuViews.size(); i++) {
            IChildrenMenuView menuView = childrenMenuViews.valueAt(i);
            if (menuView != null) {
                if (menuView instanceof MotionChildrenMenuView) {
                    ((MotionChildrenMenuView) menuView).bindData(action.character);
                }
                if (menuView instanceof ClothingChildrenMenuView) {
                    ((ClothingChildrenMenuView) menuView).bindData(action.character);
                }
                if (menuView instanceof HairstyleChildrenMenuView) {
                    ((HairstyleChildrenMenuView) menuView).bindData(action.character);
                }
                if (menuView instanceof FaceChildrenMenuView) {
                    ((FaceChildrenMenuView) menuView).bindData(action.character);
                }
                if (menuView instanceof ExpressionChildrenMenuView) {
                    ((ExpressionChildrenMenuView) menuView).bindData(action.character);
                }
            }
        }
    }

    /**
     * Opens a tab for a part type. Null falls back to MOTION, MOTION opens the action tab,
     * EXPRESSION opens the look tab, and any other type opens nothing. Returns this so it can be
     * chained after setEditMode or setListener.
     */
    public MovieCharacterMenuView showChildrenMenuView(@Nullable CharacterPartType type) {
        if (type == null) {
            type = CharacterPartType.MOTION;
        }
        switch (type) {
            case MOTION:
                showChildrenMenuView(R.id.tv_menu_action);
                break;
            case EXPRESSION:
                showChildrenMenuView(R.id.tv_menu_look);
                break;
            default:
                break;
        }
        return this;
    }

    /**
     * Asks the root view, if attached, to open the cloud shop for a part; the support Pair carries
     * the part id and -1 as its second value.
     */
    public void gotoCloudShop(int partId) {
        if (getMenuRootView() != null) {
            getMenuRootView().selectResourceCollapsed(ResourceType.GOTO_CLOUD_SHOP, Pair.create(partId, -1));
        }
    }

    /**
     * 选择角色件资源
     *
     * @param commodityId 角色件ID
     */
    public void selectCharacterPart(final String commodityId) {
        // Fetches the parts for a commodity and maps each one to part data facing the character's
        // direction. The result is applied on the main thread, and the subscription is composed
        // with RxUtil.bindToLifecycle on this view.
        RepositoryProvider.providerCreationRepository()
                .getClothActionInfo(commodityId)
                .map(new Function<List<CharacterPartBean>, List<CharacterPartEntityData>>() {
                    @Override
                    public List<CharacterPartEntityData> apply(List<CharacterPartBean> rawData) throws Exception {
                        List<CharacterPartEntityData> list = new ArrayList<>();
                        for (int i = 0; i < rawData.size(); i++) {
                            // Direction is read from action.character when the list arrives, so
                            // the new parts match the way the character faces at that moment.
                            list.add(CreationUtil.newPartData(rawData.get(i), action.character.getDirection()));
                        }
                        return list;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .compose(RxUtil.<List<CharacterPartEntityData>>bindToLifecycle(this))
                .subscribe(new Consumer<List<CharacterPartEntityData>>() {
                    @Override
                    public void accept(List<CharacterPartEntityData> partList) {
                        // Edit mode replaces parts on the existing character and tells the
                        // listener; the action keeps its id and its place in the movie.
                        if (isEditMode()) {
                            action.character.replaceParts(partList);
                            notifyUpdateAction();
                        } else {
                            // Outside edit mode the original character is left untouched. Its
                            // metadata is copied and the new parts go into the copy. A new action
                            // is then built with order -1, a random id, and the old name, thumb
                            // and character id.
                            CharacterEntityData data = CreationDataFactory.get().copyMetaData(action.character);
                            data.replaceParts(partList);
                            CharacterAction newAction = new CharacterAction();
                            newAction.order = -1;
                            newAction.actionId = SecureUtil.getRandomInt();
                            newAction.name = action.name;
                            newAction.thumb = action.thumb;
                            newAction.character = data;
                            newAction.characterId = action.characterId;
                            // Reassigning before rebindData makes the cached child menus follow
                            // the new character.
                            action = newAction;
                            rebindData();
                            if (getMenuRootView() != null) {
                                // The root view receives the action under MOVIE_CHARACTER_INSERT;
                                // this step is skipped when there is no root view.
                                getMenuRootView().selectResourceCollapsed(ResourceType.MOVIE_CHARACTER_INSERT, android.util.Pair.create(action, newAction));
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        // On failure, a message from ExceptionUtils is shown and the error is
                        // logged; the action is left unchanged.
                        ToastUtils.show(ExceptionUtils.getDescription(throwable));
                        LogUtils.e(throwable);
                    }
                });
    }

    /**
     * 选择角色包件资源
     *
     * @param commodityId 角色包件ID
     */
    public void selectCharacterPackagePart(String commodityId) {
        // Same flow as selectCharacterPart, for a package commodity. Here observeOn comes before
        // map, so the bean-to-part conversion also runs on the main thread.
        RepositoryProvider.providerCreationRepository()
                .getPackagePartInfo(commodityId)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(RxUtil.<List<CharacterPartBean>>bindToLifecycle(this))
                .map(new Function<List<CharacterPartBean>, List<CharacterPartEntityData>>() {
                    @Override
                    public List<CharacterPartEntityData> apply(List<CharacterPartBean> characterPartBeans) throws Exception {
                        List<CharacterPartEntityData> list = new ArrayList<>();
                        for (int i = 0; i < characterPartBeans.size(); i++) {
                            list.add(CreationUtil.newPartData(characterPartBeans.get(i), action.character.getDirection()));
                        }
                        return list;
                    }
                })
                .subscribe(new Consumer<List<CharacterPartEntityData>>() {
                    @Override
                    public void accept(List<CharacterPartEntityData> list) {
                        // Same choice as selectCharacterPart: edit in place and notify the
                        // listener, or build a new action and send it to the root for insertion.
                        if (isEditMode()) {
                            action.character.replaceParts(list);
                            notifyUpdateAction();
                        } else {
                            CharacterEntityData data = CreationDataFactory.get().copyMetaData(action.character);
                            data.replaceParts(list);
                            CharacterAction newAction = new CharacterAction();
                            newAction.order = -1;
                            newAction.actionId = SecureUtil.getRandomInt();
                            newAction.name = action.name;
                            newAction.thumb = action.thumb;
                            newAction.character = data;
                            newAction.characterId = action.characterId;
                            action = newAction;
                            rebindData();
                            if (getMenuRootView() != null) {
                                getMenuRootView().selectResourceCollapsed(ResourceType.MOVIE_CHARACTER_INSERT, android.util.Pair.create(action, newAction));
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        ToastUtils.show(ExceptionUtils.getDescription(throwable));
                        LogUtils.e(throwable);
                    }
                });
    }

    /**
     * 选中角色件
     *
     * @param characterPartBeans 角色件数据
     */
    public void selectCharacterPartBeans(List<CharacterPartBean> characterPartBeans) {
        // Applies a part list the caller already holds, with no repository call and no scheduler
        // switch. Observable.just emits at subscribe time on the calling thread, so the parts are
        // applied before this method returns.
        Observable.just(characterPartBeans)
                .compose(RxUtil.<List<CharacterPartBean>>bindToLifecycle(this))
                .map(new Function<List<CharacterPartBean>, List<CharacterPartEntityData>>() {
                    @Override
                    public List<CharacterPartEntityData> apply(List<CharacterPartBean> characterPartBeans) throws Exception {
                        List<CharacterPartEntityData> list = new ArrayList<>();
                        for (int i = 0; i < characterPartBeans.size(); i++) {
                            list.add(CreationUtil.newPartData(characterPartBeans.get(i), action.character.getDirection()));
                        }
                        return list;
                    }
                })
                .subscribe(new Consumer<List<CharacterPartEntityData>>() {
                    @Override
                    public void accept(List<CharacterPartEntityData> list) {
                        if (isEditMode()) {
                            action.character.replaceParts(list);
                            notifyUpdateAction();
                        } else {
                            CharacterEntityData data = CreationDataFactory.get().copyMetaData(action.character);
                            data.replaceParts(list);
                            CharacterAction newAction = new CharacterAction();
                            newAction.order = -1;
                            newAction.actionId = SecureUtil.getRandomInt();
                            newAction.name = action.name;
                            newAction.thumb = action.thumb;
                            newAction.character = data;
                            newAction.characterId = action.characterId;
                            action = newAction;
                            rebindData();
                            if (getMenuRootView() != null) {
                                getMenuRootView().selectResourceCollapsed(ResourceType.MOVIE_CHARACTER_INSERT, android.util.Pair.create(action, newAction));
                            }
                        }
                        // Unlike the other selection paths, this one asks the root to redraw after
                        // either branch.
                        getMenuRootView().update();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        ToastUtils.show(ExceptionUtils.getDescription(throwable));
                        LogUtils.e(throwable);
                    }
                });
    }

    /**
     * 选择角色套装资源
     *
     * @param commodityId 套装资源ID
     */
    public void selectCharacterSuit(String commodityId) {
        // Asks the repository for the suit matching the character's gender, then builds a complete
        // part list. It keeps the existing parts in category "2" first, then appends the suit's
        // parts facing the character's current direction.
        RepositoryProvider.providerCreationRepository()
                .suitSpCharacter(commodityId, action.character.getIntGender())
                .map(new Function<List<CharacterPartBean>, List<CharacterPartEntityData>>() {
                    @Override
                    public List<CharacterPartEntityData> apply(List<CharacterPartBean> rawData) throws Exception {
                        List<CharacterPartEntityData> list = new ArrayList<>();
                        List<CharacterPartEntityData> oldParts = action.character.getCharacterParts();
                        int orientation = action.character.getDirection();
                        // 保留分类为 "2" 的原有部件
                        for (CharacterPartEntityData part : oldParts) {
                            // Only parts whose category ID string equals "2" are kept; a null
                            // category does not match.
                            if ("2".equals(part.getCategoryID())) {
                                list.add(part);
                            }
                        }
                        for (int i = 0; i < rawData.size(); i++) {
                            list.add(CreationUtil.newPartData(rawData.get(i), orientation));
                        }
                        return list;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .compose(RxUtil.<List<CharacterPartEntityData>>bindToLifecycle(this))
                .subscribe(new Consumer<List<CharacterPartEntityData>>() {
                    @Override
                    public void accept(List<CharacterPartEntityData> list) {
                        // The list already holds the kept category "2" parts, so here it is passed
                        // whole to replaceAllParts rather than to replaceParts.
                        if (isEditMode()) {
                            action.character.replaceAllParts(list);
                            notifyUpdateAction();
                        } else {
                            CharacterEntityData data = CreationDataFactory.get().copyMetaData(action.character);
                            data.replaceAllParts(list);
                            CharacterAction newAction = new CharacterAction();
                            newAction.order = -1;
                            newAction.actionId = SecureUtil.getRandomInt();
                            newAction.name = action.name;
                            newAction.thumb = action.thumb;
                            newAction.character = data;
                            newAction.characterId = action.characterId;
                            action = newAction;
                            rebindData();
                            if (getMenuRootView() != null) {
                                getMenuRootView().selectResourceCollapsed(ResourceType.MOVIE_CHARACTER_INSERT, android.util.Pair.create(action, newAction));
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        ToastUtils.show(ExceptionUtils.getDescription(throwable));
                        LogUtils.e(throwable);
                    }
                });
    }

    /**
     * Lets the clothing store check the result first. When it handles the result, a success
     * redraws the root view, if there is one, and this returns true. Results the store does not
     * handle go to the base class.
     */
    @Override
    public boolean onActivityResult_2(int requestCode, int resultCode, Intent data) {
        if (ClothingStoreActivity.handleActivityResult(requestCode, resultCode, data, success -> {
            if (success) {
                if (getMenuRootView() != null) {
                    getMenuRootView().update();
                }
            }
        })) {
            return true;
        }
        return super.onActivityResult_2(requestCode, resultCode, data);
    }

    /**
     * Reports the current action, including any in-place edits, to the listener if one is set.
     */
    public void notifyUpdateAction() {
        if (listener != null) {
            listener.onDataChanged(action);
        }
    }

    /**
     * Each selection's callback reads this flag when it runs, so it must be set before the result
     * arrives.
     */
    public MovieCharacterMenuView setEditMode(boolean isEditMode) {
        this.isEditMode = isEditMode;
        return this;
    }

    public boolean isEditMode() {
        return isEditMode;
    }

    public MovieCharacterMenuView setListener(Listener listener) {
        this.listener = listener;
        return this;
    }
}
