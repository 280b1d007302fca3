/*
 * Builds the storyboard version of the creation menu. It has the same six category buttons as the
 * main menu, but the scene button opens a StoryboardSceneChildrenMenuView instead of the plain
 * scene menu. A click passes the button id to showChildrenMenuView. createChildrenMenuView maps
 * each of the six ids to a newly built child menu and returns null for any other id.
 */
package com.evneren.gugu.modules.creation.menu.classify;

import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.View;

import com.evneren.gugu.R;
import com.evneren.gugu.modules.creation.menu.children.BaseChildrenMenuView;
import com.evneren.gugu.modules.creation.menu.children.main.BlockChildrenMenuView;
import com.evneren.gugu.modules.creation.menu.children.main.CharacterChildrenMenuView;
import com.evneren.gugu.modules.creation.menu.children.main.LabelChildrenMenuView;
import com.evneren.gugu.modules.creation.menu.children.main.MaterialChildrenMenuView;
import com.evneren.gugu.modules.creation.menu.children.main.TableauChildrenMenuView;
import com.evneren.gugu.modules.creation.menu.children.storyboard.StoryboardSceneChildrenMenuView;
import com.evneren.gugu.modules.creation.menu.interfaces.IChildrenMenuView;
import com.evneren.gugu.modules.creation.menu.interfaces.IClassifyMenuView;

/**
 * 分镜头菜单视图
 */
public class StoryboardMenuView extends BaseClassifyMenuView implements IClassifyMenuView, View.OnClickListener {

    /**
     * Unlike the main and VR menus, this class provides all four standard View constructors, so it
     * can also be declared in an XML layout; each one only forwards to the base class.
     */
    public StoryboardMenuView(@NonNull Context context) {
        super(context);
    }

    public StoryboardMenuView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public StoryboardMenuView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * This constructor can only be called on API 21 and up, matching the four-argument View
     * constructor it forwards to.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public StoryboardMenuView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected View createContentView() {
        // The layout is inflated without a parent, and every button must be registered here,
        // because an unregistered id never reaches onClick.
        View mainMenuView = View.inflate(getContext(), R.layout.view_creation_menu_classify_storyboard, null);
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
        // The id is the only link to createChildrenMenuView, so a new button needs a matching case
        // there.
        showChildrenMenuView(v.getId());
    }

    @Override
    protected IChildrenMenuView createChildrenMenuView(int id) {
        BaseChildrenMenuView childrenMenuView;
        switch (id) {
            // Storyboard scenes get their own child menu, while the other five buttons reuse the
            // main-menu children, with dialogue opening the label menu.
            case R.id.tv_menu_scene:
                childrenMenuView = new StoryboardSceneChildrenMenuView(getContext());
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

            // An unknown id returns null rather than throwing.
            default:
                childrenMenuView = null;
                break;
        }

        return childrenMenuView;
    }
}
