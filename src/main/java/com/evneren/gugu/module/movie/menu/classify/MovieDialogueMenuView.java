/*
 * Builds the dialogue-mode classify menu, a row of six tabs. Each tab tap goes to the base class's
 * showChildrenMenuView, which gets a child panel from createChildrenMenuView and logs an analytics
 * event for the chosen feature. The isUserClick flag is set in onClick and cleared in
 * onChildrenVisible. It makes sure the root view is told to refresh only when a panel became
 * visible from a tap, not when showChildrenMenuView(BaseAction) opens one for an action. The class
 * also launches the character gallery and sort screens, and refreshes the root view when their
 * results come back.
 */
package com.evneren.gugu.module.movie.menu.classify;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.view.View;

import com.evneren.gugu.R;
import com.evneren.gugu.common.interfaces.OnResultCallback;
import com.evneren.gugu.data.center.AnalyticsUtil;
import com.evneren.gugu.module.movie.data.action.ActionType;
import com.evneren.gugu.module.movie.data.action.BaseAction;
import com.evneren.gugu.module.movie.data.action.DismissAction;
import com.evneren.gugu.module.movie.data.action.PicResAction;
import com.evneren.gugu.module.movie.menu.MovieMenuRootView;
import com.evneren.gugu.module.movie.menu.children.ActionChildrenMenuView;
import com.evneren.gugu.module.movie.menu.children.BackgroundChildrenMenuView;
import com.evneren.gugu.module.movie.menu.children.CharacterChildrenMenuView;
import com.evneren.gugu.module.movie.menu.children.DialogueChildrenMenuView;
import com.evneren.gugu.module.movie.menu.children.MusicChildrenMenuView;
import com.evneren.gugu.module.movie.menu.children.TableauChildrenMenuView;
import com.evneren.gugu.modules.creation.menu.children.BaseChildrenMenuView;
import com.evneren.gugu.modules.creation.menu.classify.BaseClassifyMenuView;
import com.evneren.gugu.modules.creation.menu.interfaces.IChildrenMenuView;
import com.evneren.gugu.modules.creation.menu.interfaces.IClassifyMenuView;
import com.evneren.gugu.modules.spdiy.activity.SpCharacterGalleryActivity;
import com.evneren.gugu.modules.spdiy.sort.CharacterSortActivity;
import com.evneren.lib.app.ContextProxy;

public class MovieDialogueMenuView extends BaseClassifyMenuView implements IClassifyMenuView, View.OnClickListener {

    /**
     * True only from a tab tap until the next onChildrenVisible callback, whether that callback
     * reports the panel shown or hidden.
     */
    private boolean isUserClick = false;

    public MovieDialogueMenuView(@NonNull Context context) {
        super(context);
    }

    @Override
    protected View createContentView() {
        // Inflated with no parent, so the base class decides where the content is attached.
        View view = View.inflate(getContext(), R.layout.movie_menu_classify_dialogue, null);
        view.findViewById(R.id.tv_menu_dialogue).setOnClickListener(this);
        view.findViewById(R.id.tv_menu_character).setOnClickListener(this);
        view.findViewById(R.id.tv_menu_music).setOnClickListener(this);
        view.findViewById(R.id.tv_menu_background).setOnClickListener(this);
        view.findViewById(R.id.tv_menu_action).setOnClickListener(this);
        view.findViewById(R.id.tv_menu_tableau).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        // Set before showChildrenMenuView so that onChildrenVisible can tell a tap from a forced,
        // action-driven open.
        isUserClick = true;
        showChildrenMenuView(v.getId());
    }

    @Override
    protected void onChildrenVisible(IChildrenMenuView childrenMenuView, boolean isVisible) {
        if (getMenuRootView() instanceof MovieMenuRootView) {
            // Only a panel made visible by a tap notifies the root view; hides and forced opens
            // from showChildrenMenuView(BaseAction) do not.
            if (isVisible && isUserClick) {
                ((MovieMenuRootView) getMenuRootView()).notifyChangeChildrenMenu();
                ((MovieMenuRootView) getMenuRootView()).notifyUpdateListAction();
            }
        }
        // Cleared on every callback, visible or not, so a later forced open is never mistaken for
        // a tap.
        isUserClick = false;
    }

    @Override
    protected IChildrenMenuView createChildrenMenuView(int id) {
        BaseChildrenMenuView childrenMenuView = null;
        // An id not listed here leaves the result null, and no analytics event is logged for it.
        switch (id) {
            case R.id.tv_menu_dialogue:
                AnalyticsUtil.trackEvent("xqb87", "成功使用功能", "对白");
                childrenMenuView = new DialogueChildrenMenuView(getContext());
                break;
            case R.id.tv_menu_character:
                AnalyticsUtil.trackEvent("xqb87", "成功使用功能", "角色");
                childrenMenuView = new CharacterChildrenMenuView(getContext());

                break;
            case R.id.tv_menu_music:
                AnalyticsUtil.trackEvent("xqb87", "成功使用功能", "声音");
                childrenMenuView = new MusicChildrenMenuView(getContext());
                break;
            case R.id.tv_menu_background:
                AnalyticsUtil.trackEvent("xqb87", "成功使用功能", "背景");
                childrenMenuView = new BackgroundChildrenMenuView(getContext());
                break;
            case R.id.tv_menu_action:
                AnalyticsUtil.trackEvent("xqb87", "成功使用功能", "事件");
                childrenMenuView = new ActionChildrenMenuView(getContext());
                break;
            case R.id.tv_menu_tableau:
                AnalyticsUtil.trackEvent("xqb87", "成功使用功能", "画面");
                childrenMenuView = new TableauChildrenMenuView(getContext());
                break;
        }
        return childrenMenuView;
    }

    public void showChildrenMenuView(@NonNull final BaseAction action) {
        // A null type means the action matches no panel, so nothing is shown.
        ActionType type = ActionType.getActionOrDismissType(action);
        if (type == null) {
            return;
        }
        switch (type) {
            case Dialogue:
                // Uses forceShowChildrenMenuView, so isUserClick stays false and the root view is
                // not notified as it is for a tap.
                forceShowChildrenMenuView(R.id.tv_menu_dialogue);
                break;
            case Character:
                forceShowChildrenMenuView(R.id.tv_menu_character);
                break;
            case Sound:
            case Music:
                forceShowChildrenMenuView(R.id.tv_menu_music);
                // The music panel has two tabs: 0 for music, 1 for sound. For example, a Sound
                // action opens the music panel and then calls selectTab(1). The tab is set only if
                // the current panel really is a MusicChildrenMenuView.
                if (currentChildrenMenuView instanceof MusicChildrenMenuView) {
                    ((MusicChildrenMenuView) currentChildrenMenuView).selectTab(type == ActionType.Music ? 0 : 1);
                }
                break;
            case Background:
                forceShowChildrenMenuView(R.id.tv_menu_background);
                break;
            case Happening:
                forceShowChildrenMenuView(R.id.tv_menu_action);
                break;
            case Pic:
                forceShowChildrenMenuView(R.id.tv_menu_tableau);
                if (currentChildrenMenuView instanceof TableauChildrenMenuView) {
                    // Picks tab 0 for a PicResAction, or for a DismissAction whose dismissType is
                    // "pic_res". Any other Pic-typed action gets tab 1.
                    boolean need = action instanceof PicResAction || (action instanceof DismissAction && "pic_res".equals(((DismissAction) action).dismissType));
                    ((TableauChildrenMenuView) currentChildrenMenuView).selectTab(need ? 0 : 1);
                }
                break;
        }
    }

    /**
     * Passed when opening the character gallery and matched in onActivityResult_2 to recognise
     * that screen's result.
     */
    private static final int REQUEST_CODE_CHARACTER = 46041;

    @Override
    public boolean onActivityResult_2(int requestCode, int resultCode, Intent data) {
        // Only an OK result from the gallery counts as handled here. A cancelled gallery result
        // falls through to the sort check and then to the base class.
        if (requestCode == REQUEST_CODE_CHARACTER && resultCode == Activity.RESULT_OK) {
            if (getMenuRootView() != null) {
                getMenuRootView().update();
            }
            return true;
        }
        // If the sort screen's helper recognises the result, the root view is refreshed only when
        // the callback gets true. The method then returns false without asking the base class.
        if (CharacterSortActivity.handleOnResult(requestCode, resultCode, data, new OnResultCallback<Boolean>() {
            @Override
            public void onResult(Boolean result) {
                if (result) {
                    if (getMenuRootView() != null) {
                        getMenuRootView().update();
                    }
                }
            }
        })) {
            return false;
        }
        return super.onActivityResult_2(requestCode, resultCode, data);
    }

    /**
     * Does nothing unless the context is an Activity, because the gallery is opened with
     * REQUEST_CODE_CHARACTER to get a result back.
     */
    public void gotoCharacterGallery() {
        if (getContext() instanceof Activity) {
            SpCharacterGalleryActivity.openFromCreateMenu((Activity) getContext(), REQUEST_CODE_CHARACTER);
        }
    }

    /**
     * Has the same Activity check, but no request code is passed. Its result is recognised by
     * CharacterSortActivity.handleOnResult in onActivityResult_2.
     */
    public void gotoCharacterSort() {
        if (getContext() instanceof Activity) {
            CharacterSortActivity.open(new ContextProxy(getContext()));
        }
    }
}
