/*
 * Drives the dialogue menu of a movie editor with three tabs, for events, dialogue and sound, each
 * opening a child menu. The event and dialogue children are built around the current ChatScene,
 * and creating any child sends an analytics event. Besides tab taps, a BaseAction can open the tab
 * that matches its type. The scene can be swapped with setScene, after which showing a tab hands
 * the new scene to a cached chat child.
 */
package com.evneren.gugu.module.movie.menu.classify;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;

import com.evneren.gugu.R;
import com.evneren.gugu.data.center.AnalyticsUtil;
import com.evneren.gugu.module.movie.data.action.ActionType;
import com.evneren.gugu.module.movie.data.action.BaseAction;
import com.evneren.gugu.module.movie.data.scene.ChatScene;
import com.evneren.gugu.module.movie.menu.IMovieMenuRootView;
import com.evneren.gugu.module.movie.menu.children.ActionChildrenMenuView;
import com.evneren.gugu.module.movie.menu.children.ChatChildrenMenuView;
import com.evneren.gugu.module.movie.menu.children.MusicChildrenMenuView;
import com.evneren.gugu.modules.creation.menu.children.BaseChildrenMenuView;
import com.evneren.gugu.modules.creation.menu.classify.BaseClassifyMenuView;
import com.evneren.gugu.modules.creation.menu.interfaces.IChildrenMenuView;
import com.evneren.gugu.modules.creation.menu.interfaces.IClassifyMenuView;
import com.evneren.gugu.modules.spdiy.activity.SpCharacterGalleryActivity;

/**
 * 动画内容 - 对话菜单
 */
public class MovieChatMenuView extends BaseClassifyMenuView implements IClassifyMenuView, View.OnClickListener {

    /**
     * Request code used when the character gallery activity is opened.
     */
    private static final int REQUEST_CODE_CHARACTER = 46041;

    private ChatScene mScene;

    public MovieChatMenuView(@NonNull Context context, @NonNull ChatScene chatScene) {
        super(context);
        mScene = chatScene;
    }

    @Override
    protected View createContentView() {
        View view = View.inflate(getContext(), R.layout.movie_menu_classify_chat, null);
        view.findViewById(R.id.tv_menu_dialogue).setOnClickListener(this);
        view.findViewById(R.id.tv_menu_music).setOnClickListener(this);
        view.findViewById(R.id.tv_menu_action).setOnClickListener(this);
        return view;
    }

    /**
     * Creates the child menu for a tab and tracks an analytics event each time one is created; an
     * unknown id yields null. The music child is built without a scene.
     */
    @Override
    protected IChildrenMenuView createChildrenMenuView(int viewId) {
        BaseChildrenMenuView view;
        switch (viewId) {
            case R.id.tv_menu_action:
                AnalyticsUtil.trackEvent("xqb91", "成功使用功能","事件");
                view = new ActionChildrenMenuView(getContext(), mScene);
                break;
            case R.id.tv_menu_dialogue:
                AnalyticsUtil.trackEvent("xqb91", "成功使用功能","对白");
                view = new ChatChildrenMenuView(getContext(), mScene);
                break;
            case R.id.tv_menu_music:
                AnalyticsUtil.trackEvent("xqb91", "成功使用功能","声音");
                view = new MusicChildrenMenuView(getContext());
                break;
            default:
                view = null;
                break;
        }
        return view;
    }

    /**
     * When the root is a movie root and the tapped tab is not selected yet, the root is told about
     * the child menu change before the tab switches. Tapping the tab that is already selected
     * skips that notice.
     */
    @Override
    public void onClick(View v) {
        if (getMenuRootView() instanceof IMovieMenuRootView && !findViewById(v.getId()).isSelected()) {
            ((IMovieMenuRootView) getMenuRootView()).notifyChangeChildrenMenu();
        }
        showChildrenMenuView(v.getId());
    }

    /**
     * After the base class shows the tab, a cached chat child is given mScene again. This way a
     * scene set through setScene after the child was built is picked up.
     */
    @Override
    protected void showChildrenMenuView(int viewId) {
        super.showChildrenMenuView(viewId);
        IChildrenMenuView childView = childrenMenuViews.get(viewId);
        if (childView != null && childView instanceof ChatChildrenMenuView) {
            ((ChatChildrenMenuView) childView).setScene(mScene);
        }
    }

    /**
     * Opens the tab that matches an action's type, forcing the switch. Happening opens the event
     * tab. Music and Sound open the sound tab and select its first or second inner tab (Music 0,
     * Sound 1). A null type returns early, and other types do nothing.
     */
    public void showChildrenMenuView(@NonNull BaseAction childAction) {
        ActionType actionType = ActionType.getActionOrDismissType(childAction);
        if (actionType == null) return;
        switch (actionType) {
            case Happening:
                forceShowChildrenMenuView(R.id.tv_menu_action);
                break;
            case Music:
            case Sound:
                forceShowChildrenMenuView(R.id.tv_menu_music);
                if (currentChildrenMenuView instanceof MusicChildrenMenuView) {
                    ((MusicChildrenMenuView) currentChildrenMenuView).selectTab(actionType == ActionType.Music ? 0 : 1);
                }
                break;
        }
    }

    /**
     * Opens the gallery only when the context is an Activity, because a result is requested with
     * the request code; otherwise nothing happens.
     */
    public void gotoCharacterGallery() {
        if (getContext() instanceof Activity) {
            SpCharacterGalleryActivity.openFromCreateMenu((Activity) getContext(), REQUEST_CODE_CHARACTER);
        }
    }

    public void setScene(ChatScene scene) {
        mScene = scene;
    }

}
