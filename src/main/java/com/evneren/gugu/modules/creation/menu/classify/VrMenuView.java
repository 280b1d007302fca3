/*
 * Builds the VR version of the creation menu with four category buttons: character, dialogue,
 * material and block. It has no scene or tableau entry. A click hands the button id to
 * showChildrenMenuView, and createChildrenMenuView builds a new child menu for those four ids and
 * returns null for any other id.
 */
package com.evneren.gugu.modules.creation.menu.classify;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;

import com.evneren.gugu.R;
import com.evneren.gugu.modules.creation.menu.children.BaseChildrenMenuView;
import com.evneren.gugu.modules.creation.menu.children.main.BlockChildrenMenuView;
import com.evneren.gugu.modules.creation.menu.children.main.CharacterChildrenMenuView;
import com.evneren.gugu.modules.creation.menu.children.main.LabelChildrenMenuView;
import com.evneren.gugu.modules.creation.menu.children.main.MaterialChildrenMenuView;
import com.evneren.gugu.modules.creation.menu.interfaces.IChildrenMenuView;
import com.evneren.gugu.modules.creation.menu.interfaces.IClassifyMenuView;

/**
 * VR菜单视图
 */
public class VrMenuView extends BaseClassifyMenuView implements IClassifyMenuView, View.OnClickListener {

    public VrMenuView(@NonNull Context context) {
        super(context);
    }

    @Override
    protected View createContentView() {
        // Only these four views get the listener, so no other view in this layout reacts to clicks
        // through this class.
        View mainMenuView = View.inflate(getContext(), R.layout.view_creation_menu_classify_vr, null);
        mainMenuView.findViewById(R.id.tv_menu_character).setOnClickListener(this);
        mainMenuView.findViewById(R.id.tv_menu_dialogue).setOnClickListener(this);
        mainMenuView.findViewById(R.id.tv_menu_material).setOnClickListener(this);
        mainMenuView.findViewById(R.id.tv_menu_block).setOnClickListener(this);
        return mainMenuView;
    }

    @Override
    public void onClick(View v) {
        showChildrenMenuView(v.getId());
    }

    @Override
    protected IChildrenMenuView createChildrenMenuView(int id) {
        BaseChildrenMenuView childrenMenuView;
        // Dialogue opens the label menu, and all four children are the same classes the main menu
        // uses, so the VR menu differs only in which entries exist.
        switch (id) {
            case R.id.tv_menu_character:
                childrenMenuView = new CharacterChildrenMenuView(getContext());
                break;
            case R.id.tv_menu_dialogue:
                childrenMenuView = new LabelChildrenMenuView(getContext());
                break;
            case R.id.tv_menu_material:
                childrenMenuView = new MaterialChildrenMenuView(getContext());
                break;
            case R.id.tv_menu_block:
                childrenMenuView = new BlockChildrenMenuView(getContext());
                break;
            // Scene and tableau ids end up here and yield null.
            default:
                childrenMenuView = null;
                break;
        }

        return childrenMenuView;
    }
}
