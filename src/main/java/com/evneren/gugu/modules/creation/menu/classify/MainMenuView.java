/*
 * Builds the main creation menu. It inflates a layout with six category buttons (scene, character,
 * dialogue, material, block and tableau) and registers itself as their click listener. A click
 * passes the button's view id to showChildrenMenuView. createChildrenMenuView maps the same six
 * ids to a newly built child menu, so the view id is the only link between a button and its menu.
 * Any other id yields null.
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
import com.evneren.gugu.modules.creation.menu.children.main.SceneChildrenMenuView;
import com.evneren.gugu.modules.creation.menu.children.main.TableauChildrenMenuView;
import com.evneren.gugu.modules.creation.menu.interfaces.IChildrenMenuView;
import com.evneren.gugu.modules.creation.menu.interfaces.IClassifyMenuView;

public class MainMenuView extends BaseClassifyMenuView implements IClassifyMenuView, View.OnClickListener {

    public MainMenuView(@NonNull Context context) {
        super(context);
    }

    @Override
    protected View createContentView() {
        // The layout is inflated with a null parent, so no parent layout params from the XML root
        // are applied at this point.
        View mainMenuView = View.inflate(getContext(), R.layout.view_creation_menu_classify_main, null);
        mainMenuView.findViewById(R.id.tv_menu_scene).setOnClickListener(this);
        mainMenuView.findViewById(R.id.tv_menu_character).setOnClickListener(this);
        mainMenuView.findViewById(R.id.tv_menu_dialogue).setOnClickListener(this);
        mainMenuView.findViewById(R.id.tv_menu_material).setOnClickListener(this);
        mainMenuView.findViewById(R.id.tv_menu_block).setOnClickListener(this);
        mainMenuView.findViewById(R.id.tv_menu_tableau).setOnClickListener(this);
        return mainMenuView;
    }

    @Override
    public void onClick(View v) {
        // The clicked view's id is the same key createChildrenMenuView switches on, so a button
        // added to the layout also needs a case there.
        showChildrenMenuView(v.getId());
    }

    @Override
    protected IChildrenMenuView createChildrenMenuView(int id) {
        BaseChildrenMenuView childrenMenuView;
        // Each call builds a new child menu and nothing is cached here; the dialogue button opens
        // the label menu. Example: tv_menu_block gives a BlockChildrenMenuView, and an unknown id
        // gives null.
        switch (id) {
            case R.id.tv_menu_scene:
                childrenMenuView = new SceneChildrenMenuView(getContext());
                break;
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
            case R.id.tv_menu_tableau:
                childrenMenuView = new TableauChildrenMenuView(getContext());
                break;
            default:
                childrenMenuView = null;
                break;
        }

        return childrenMenuView;
    }
}
