/*
 * Character editing menu: a bottom bar of six tabs, five of which open children menus (action,
 * clothing, hairstyle, face, expression) that all work on the same SpCharacterData, while the last
 * ends entity selection instead of opening a menu. selectResource turns chosen resources into part
 * data facing the character's current direction, fetching the parts from the creation repository
 * when only an id or a suit is given, and writes them back into that data object. Activity results
 * handled by the clothing store trigger a refresh of the menu root view.
 */
package com.evneren.gugu.modules.creation.menu.classify;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.rx.RxUtil;
import com.evneren.gugu.data.model.creation.CharacterPartBean;
import com.evneren.gugu.data.model.menu.ResourceInfoAtom;
import com.evneren.gugu.data.model.menu.ResourcePackageInfo;
import com.evneren.gugu.data.model.menu.SuitInfo;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.module.movie.custom.IBlockEditorBridge;
import com.evneren.gugu.module.store.clothing.ClothingStoreActivity;
import com.evneren.gugu.modules.creation.data.CharacterPartEntityData;
import com.evneren.gugu.modules.creation.data.SpCharacterData;
import com.evneren.gugu.modules.creation.menu.children.character.ActionChildrenMenuView;
import com.evneren.gugu.modules.creation.menu.children.character.ClothingChildrenMenuView;
import com.evneren.gugu.modules.creation.menu.children.character.ExpressionChildrenMenuView;
import com.evneren.gugu.modules.creation.menu.children.character.FaceChildrenMenuView;
import com.evneren.gugu.modules.creation.menu.children.character.HairstyleChildrenMenuView;
import com.evneren.gugu.modules.creation.menu.interfaces.IChildrenMenuView;
import com.evneren.gugu.modules.creation.menu.model.ResourceType;
import com.evneren.gugu.modules.creation.utils.CreationUtil;
import com.evneren.lib.core.app.DisplayUtils;
import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.core.common.ToastUtils;
import com.evneren.lib.core.exception.ExceptionUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.List;

@SuppressLint ("ViewConstructor")
public class CharacterMenuView extends BaseClassifyMenuView implements View.OnClickListener {
    // Character being edited; passed to every children menu and modified by selectResource.
    private SpCharacterData    characterData;
    // Optional; when set, the ok tab cancels selection through it instead of through the menu root
    // view.
    private IBlockEditorBridge bridge;

    // characterData is assigned before showChildrenMenuView because creating the action menu
    // passes it on; the base constructor has already added the tab bar, so the action tab can be
    // found and selected.
    public CharacterMenuView(@NonNull Context context, SpCharacterData spCharacterData) {
        super(context);
        this.characterData = spCharacterData;
        showChildrenMenuView(R.id.tv_menu_action);
    }

    public SpCharacterData getData() {
        return characterData;
    }

    @Override
    protected View createContentView() {
        View view = View.inflate(getContext(), R.layout.view_creation_menu_classify_character, null);
        view.findViewById(R.id.tv_menu_action).setOnClickListener(this);
        view.findViewById(R.id.tv_menu_clothing).setOnClickListener(this);
        view.findViewById(R.id.tv_menu_hairstyle).setOnClickListener(this);
        view.findViewById(R.id.tv_menu_face).setOnClickListener(this);
        view.findViewById(R.id.tv_menu_look).setOnClickListener(this);
        view.findViewById(R.id.tv_menu_ok).setOnClickListener(this);
        // Each TextView in the left menu gets a sixth of the screen width less 1dp; for example, a
        // 1080px-wide screen where 1dp is 3px gives 180 - 3 = 177px per tab. Children that are not
        // TextViews keep their size, and the new width takes effect at the view's first layout.
        ViewGroup layout = view.findViewById(R.id.layout_left_menu);
        for (int i = 0; i < layout.getChildCount(); i++) {
            View child = layout.getChildAt(i);
            if (child instanceof TextView) {
                ViewGroup.LayoutParams layoutParams = child.getLayoutParams();
                layoutParams.width = DisplayUtils.getWidthPixels() / 6 - DisplayUtils.dp2px(1);
            }
        }
        return view;
    }

    // All six tabs go through showChildrenMenuView; for the ok tab the current menu is closed
    // first, then createChildrenMenuView runs its cancel call and returns null, so no menu is
    // shown.
    @Override
    public void onClick(View view) {
        showChildrenMenuView(view.getId());
    }

    @Override
    protected IChildrenMenuView createChildrenMenuView(@IdRes int id) {
        switch (id) {
            case R.id.tv_menu_action:
                return new ActionChildrenMenuView(getContext(), characterData);
            case R.id.tv_menu_clothing:
                return new ClothingChildrenMenuView(getContext(), characterData);
            case R.id.tv_menu_hairstyle:
                return new HairstyleChildrenMenuView(getContext(), characterData);
            case R.id.tv_menu_face:
                return new FaceChildrenMenuView(getContext(), characterData);
            case R.id.tv_menu_look:
                return new ExpressionChildrenMenuView(getContext(), characterData);
            // This id never yields a menu, so nothing is cached for it and every tap repeats the
            // cancel call.
            case R.id.tv_menu_ok:
                if (bridge != null) {
                    bridge.cancelSelectEntity();
                } else {
                    getMenuRootView().cancelSelectEntity();
                }
                return null;
        }
        return null;
    }

    // Returns this so the call can be chained after the constructor.
    public CharacterMenuView setBridge(IBlockEditorBridge bridge) {
        this.bridge = bridge;
        return this;
    }

    // A null type or null data is ignored, as is any type not handled below. Results fetched from
    // the repository are mapped on the main thread, and the direction is read when they arrive,
    // not when this method was called.
    public void selectResource(ResourceType type, Object data) {
        if (type == null || data == null) {
            return;
        }
        switch (type) {
            case CHARACTER_ACTION:
                if (data instanceof ResourceInfoAtom) {
                    ResourceInfoAtom atom = (ResourceInfoAtom) data;
                    // Only a ResourceInfoAtom is acted on; its id selects a list of part beans,
                    // each converted to part data with the current direction and passed to
                    // replaceParts.
                    RepositoryProvider.providerCreationRepository().getClothActionInfo(atom.id)
                            .compose(RxUtil.<List<CharacterPartBean>>bindToLifecycle(this))
                            .observeOn(AndroidSchedulers.mainThread())
                            .map(new Function<List<CharacterPartBean>, List<CharacterPartEntityData>>() {
                                @Override
                                public List<CharacterPartEntityData> apply(List<CharacterPartBean> beans) throws Exception {
                                    List<CharacterPartEntityData> characterPartEntityData = new ArrayList<>();
                                    for (int i = 0; i < beans.size(); i++) {
                                        characterPartEntityData.add(CreationUtil.newPartData(beans.get(i), characterData.getDirection()));
                                    }
                                    return characterPartEntityData;
                                }
                            })
                            .subscribe(new Consumer<List<CharacterPartEntityData>>() {
                                @Override
                                public void accept(List<CharacterPartEntityData> entityData) throws Exception {
                                    characterData.replaceParts(entityData);
                                }
                            });
                }
                break;
            case CHARACTER_PART:
                // A list is converted at once without a repository call; each element must be a
                // CharacterPartBean or the cast throws.
                if (data instanceof List) {
                    List list = (List) data;
                    List<CharacterPartEntityData> createList = new ArrayList<>();
                    for (int i = 0; i < list.size(); i++) {
                        createList.add(CreationUtil.newPartData((CharacterPartBean) list.get(i), characterData.getDirection()));
                    }
                    characterData.replaceParts(createList);
                } else {
                    // Otherwise the package id comes from a ResourcePackageInfo or a String; a
                    // null or empty id does nothing.
                    String id = null;
                    if (data instanceof ResourcePackageInfo) {
                        id = ((ResourcePackageInfo) data).id;
                    }
                    if (data instanceof String) {
                        id = (String) data;
                    }
                    if (!TextUtils.isEmpty(id)) {
                        RepositoryProvider.providerCreationRepository().getPackagePartInfo(id)
                                .compose(RxUtil.<List<CharacterPartBean>>bindToLifecycle(this))
                                .observeOn(AndroidSchedulers.mainThread())
                                .map(new Function<List<CharacterPartBean>, List<CharacterPartEntityData>>() {
                                    @Override
                                    public List<CharacterPartEntityData> apply(List<CharacterPartBean> beans) throws Exception {
                                        List<CharacterPartEntityData> characterPartEntityData = new ArrayList<>();
                                        for (int i = 0; i < beans.size(); i++) {
                                            characterPartEntityData.add(CreationUtil.newPartData(beans.get(i), characterData.getDirection()));
                                        }
                                        return characterPartEntityData;
                                    }
                                })
                                .subscribe(new Consumer<List<CharacterPartEntityData>>() {
                                    @Override
                                    public void accept(List<CharacterPartEntityData> entityList) throws Exception {
                                        characterData.replaceParts(entityList);
                                    }
                                });
                    }
                }
                break;
            // data is cast to SuitInfo without a type check, so any other type throws
            // ClassCastException here. The request uses the suit id and the character's integer
            // gender.
            case CHARACTER_CLOTHING_SUIT:
                final SuitInfo suitInfo = (SuitInfo) data;
                RepositoryProvider.providerCreationRepository().suitSpCharacter(suitInfo.id, characterData.getIntGender())
                        .observeOn(AndroidSchedulers.mainThread())
                        .compose(RxUtil.<List<CharacterPartBean>>bindToLifecycle(this))
                        .map(new Function<List<CharacterPartBean>, List<CharacterPartEntityData>>() {
                            @Override
                            public List<CharacterPartEntityData> apply(List<CharacterPartBean> partBeans) throws Exception {
                                // Existing parts with category id "2" are kept first and the
                                // suit's parts are appended after them; the whole list then goes
                                // to replaceAllParts. Example: current parts in categories 2, 5
                                // and 2 with a suit of three parts give 2 kept + 3 new = 5 parts.
                                List<CharacterPartEntityData> partList = new ArrayList<>();
                                List<CharacterPartEntityData> parts = characterData.getCharacterParts();
                                int direction = characterData.getDirection();
                                for (CharacterPartEntityData data : parts) {
                                    if ("2".equals(data.getCategoryID())) {
                                        partList.add(data);
                                    }
                                }
                                for (int i = 0; i < partBeans.size(); i++) {
                                    partList.add(CreationUtil.newPartData(partBeans.get(i), direction));
                                }
                                return partList;
                            }
                        })
                        .subscribe(new Consumer<List<CharacterPartEntityData>>() {
                                       @Override
                                       public void accept(List<CharacterPartEntityData> entityDatas) throws Exception {
                                           characterData.replaceAllParts(entityDatas);
                                       }
                                   }, new Consumer<Throwable>() {
                                       // A failed suit request shows the error's description as a
                                       // toast and logs it, and the character's parts are left
                                       // unchanged.
                                       @Override
                                       public void accept(Throwable throwable) throws Exception {
                                           ToastUtils.show(ExceptionUtils.getDescription(throwable));
                                           LogUtils.e(throwable);
                                       }
                                   }
                        );
                break;
        }
    }

    // The clothing store decides whether this result belongs to it; if so this returns true, and
    // when its callback receives true the root view, if there is one, is refreshed. Other results
    // fall through to the base, which returns false.
    @Override
    public boolean onActivityResult_2(int requestCode, int resultCode, Intent data) {
        if (ClothingStoreActivity.handleActivityResult(requestCode, resultCode, data, b -> {
            if (b) {
                if (getMenuRootView() != null) {
                    getMenuRootView().update();
                }
            }
        })) {
            return true;
        }
        return super.onActivityResult_2(requestCode, resultCode, data);
    }
}
