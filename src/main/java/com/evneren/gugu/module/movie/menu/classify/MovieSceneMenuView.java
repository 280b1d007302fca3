/*
 * Builds the scene-mode classify menu with six tabs. Each tap goes to the base class's
 * showChildrenMenuView, which gets a panel from createChildrenMenuView and logs an analytics event
 * each time one is created. The menu holds the IBlockEditorBridge given at construction. It passes
 * that bridge and itself to SelectResourceProcess both when a resource is picked and when an
 * activity result arrives, so resource choices reach the block editor. Unlike the dialogue menu,
 * taps carry no click flag and send no notification to the root view.
 */
package com.evneren.gugu.module.movie.menu.classify;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.view.View;

import com.evneren.gugu.R;
import com.evneren.gugu.data.center.AnalyticsUtil;
import com.evneren.gugu.module.movie.custom.IBlockEditorBridge;
import com.evneren.gugu.module.movie.menu.children.MaterialChildrenMenuView;
import com.evneren.gugu.modules.creation.menu.children.BaseChildrenMenuView;
import com.evneren.gugu.modules.creation.menu.children.main.BlockChildrenMenuView;
import com.evneren.gugu.modules.creation.menu.children.main.CharacterChildrenMenuView;
import com.evneren.gugu.modules.creation.menu.children.main.LabelChildrenMenuView;
import com.evneren.gugu.modules.creation.menu.children.main.TableauChildrenMenuView;
import com.evneren.gugu.modules.creation.menu.children.storyboard.StoryboardSceneChildrenMenuView;
import com.evneren.gugu.modules.creation.menu.classify.BaseClassifyMenuView;
import com.evneren.gugu.modules.creation.menu.interfaces.IChildrenMenuView;
import com.evneren.gugu.modules.creation.menu.interfaces.IClassifyMenuView;
import com.evneren.gugu.modules.creation.menu.model.ResourceType;

/**
 * The only constructor needs a bridge, so this view cannot be built from XML; the annotation
 * silences the lint check for the standard view constructors.
 */
@SuppressLint("ViewConstructor")
public class MovieSceneMenuView extends BaseClassifyMenuView implements IClassifyMenuView, View.OnClickListener {

    /**
     * Set once in the constructor and handed unchanged to every SelectResourceProcess call.
     */
    private IBlockEditorBridge bridge;

    public MovieSceneMenuView(@NonNull Context context, IBlockEditorBridge bridge) {
        super(context);
        this.bridge = bridge;
    }

    @Override
    protected View createContentView() {
        View view = View.inflate(getContext(), R.layout.movie_menu_classify_scene, null);
        view.findViewById(R.id.tv_menu_scene).setOnClickListener(this);
        view.findViewById(R.id.tv_menu_character).setOnClickListener(this);
        view.findViewById(R.id.tv_menu_label).setOnClickListener(this);
        view.findViewById(R.id.tv_menu_material).setOnClickListener(this);
        view.findViewById(R.id.tv_menu_block).setOnClickListener(this);
        view.findViewById(R.id.tv_menu_tableau).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        // Passes the tapped tab's id straight to the base class; no root-view notification happens
        // here.
        showChildrenMenuView(v.getId());
    }

    @Override
    protected IChildrenMenuView createChildrenMenuView(int id) {
        BaseChildrenMenuView childrenMenuView = null;
        // An unknown id returns null and logs no event.
        switch (id) {
            case R.id.tv_menu_scene:
                AnalyticsUtil.trackEvent("xqb89", "成功使用功能", "场景");
                childrenMenuView = new StoryboardSceneChildrenMenuView(getContext());
                break;
            case R.id.tv_menu_character:
                AnalyticsUtil.trackEvent("xqb89", "成功使用功能", "角色");
                childrenMenuView = new CharacterChildrenMenuView(getContext());
                break;
            case R.id.tv_menu_label:
                AnalyticsUtil.trackEvent("xqb89", "成功使用功能", "文字");
                childrenMenuView = new LabelChildrenMenuView(getContext());
                break;
            case R.id.tv_menu_material:
                AnalyticsUtil.trackEvent("xqb89", "成功使用功能", "素材");
                childrenMenuView = new MaterialChildrenMenuView(getContext());
                break;
            case R.id.tv_menu_block:
                AnalyticsUtil.trackEvent("xqb89", "成功使用功能", "格子");
                childrenMenuView = new BlockChildrenMenuView(getContext());
                break;
            case R.id.tv_menu_tableau:
                AnalyticsUtil.trackEvent("xqb89", "成功使用功能", "画面");
                childrenMenuView = new TableauChildrenMenuView(getContext());
                break;
        }
        return childrenMenuView;
    }

    @Override
    public boolean onActivityResult_2(int requestCode, int resultCode, Intent data) {
        // Short-circuits, so the base class sees the result only when SelectResourceProcess
        // returns false.
        return SelectResourceProcess.onActivityResult(requestCode, resultCode, data, bridge, this)
                || super.onActivityResult_2(requestCode, resultCode, data);
    }

    /**
     * Callers pass the resource type and its model; the bridge and this menu are added so the
     * process can reach both.
     */
    public void selectResource(ResourceType resourceType, Object model) {
        SelectResourceProcess.selectResource(resourceType, model, bridge, this);
    }
}
