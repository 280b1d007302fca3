/*
 * Builds the subtitles-mode classify menu with three tabs. The text tab gets no child panel:
 * createChildrenMenuView schedules the root view's narrator subtitle editor to open 100 ms later
 * and returns null. The music and background tabs get real panels. onClick tells the root view the
 * children menu is changing only when the tapped tab is not already selected.
 * showChildrenMenuView(BaseAction) sends an action to the right place: dialogue to the narrator
 * editor for that action, sound or music to the music panel with a sub-tab, and background to the
 * background panel.
 */
package com.evneren.gugu.module.movie.menu.classify;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;

import com.evneren.gugu.R;
import com.evneren.gugu.data.center.AnalyticsUtil;
import com.evneren.gugu.module.movie.data.action.ActionType;
import com.evneren.gugu.module.movie.data.action.BaseAction;
import com.evneren.gugu.module.movie.data.action.SubtitlesDialogueNAction;
import com.evneren.gugu.module.movie.menu.IMovieMenuRootView;
import com.evneren.gugu.module.movie.menu.MovieMenuRootView;
import com.evneren.gugu.module.movie.menu.children.BackgroundChildrenMenuView;
import com.evneren.gugu.module.movie.menu.children.MusicChildrenMenuView;
import com.evneren.gugu.modules.creation.menu.children.BaseChildrenMenuView;
import com.evneren.gugu.modules.creation.menu.classify.BaseClassifyMenuView;
import com.evneren.gugu.modules.creation.menu.interfaces.IChildrenMenuView;
import com.evneren.gugu.modules.creation.menu.interfaces.IClassifyMenuView;

public class MovieSubtitlesMenuView extends BaseClassifyMenuView implements IClassifyMenuView, View.OnClickListener {

    public MovieSubtitlesMenuView(@NonNull Context context) {
        super(context);
    }

    @Override
    protected View createContentView() {
        View view = View.inflate(getContext(), R.layout.movie_menu_classify_subtitles, null);
        view.findViewById(R.id.tv_menu_label).setOnClickListener(this);
        view.findViewById(R.id.tv_menu_music).setOnClickListener(this);
        view.findViewById(R.id.tv_menu_background).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        // Re-tapping the tab that is already selected opens the panel without notifying the root
        // view. The tab is looked up by id in this view's own hierarchy.
        if (getMenuRootView() instanceof IMovieMenuRootView) {
            if (!findViewById(v.getId()).isSelected()) {
                ((IMovieMenuRootView) getMenuRootView()).notifyChangeChildrenMenu();
            }
        }
        showChildrenMenuView(v.getId());
    }

    @Override
    protected IChildrenMenuView createChildrenMenuView(int id) {
        BaseChildrenMenuView childrenMenuView = null;
        switch (id) {
            case R.id.tv_menu_label:
                AnalyticsUtil.trackEvent("xqb93", "成功使用功能", "文字");
                if (getMenuRootView() instanceof MovieMenuRootView) {
                    // Runs after 100 ms on this view's message queue. The case still returns null,
                    // so no child panel is created for the text tab.
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ((MovieMenuRootView) getMenuRootView()).showSubtitlesOperationByNarrator();
                        }
                    }, 100);
                }
                break;
            case R.id.tv_menu_music:
                AnalyticsUtil.trackEvent("xqb93", "成功使用功能", "声音");
                childrenMenuView = new MusicChildrenMenuView(getContext());
                break;
            case R.id.tv_menu_background:
                AnalyticsUtil.trackEvent("xqb93", "成功使用功能", "背景");
                childrenMenuView = new BackgroundChildrenMenuView(getContext());
                break;
        }
        return childrenMenuView;
    }

    public void showChildrenMenuView(@NonNull BaseAction action) {
        // A null type means the action matches no handled panel. Types not listed in the switch,
        // such as Character, are also ignored.
        final ActionType type = ActionType.getActionOrDismissType(action);
        if (type == null) {
            return;
        }
        switch (type) {
            case Dialogue:
                if (getMenuRootView() instanceof MovieMenuRootView) {
                    // Copied into a final local so the anonymous Runnable can capture it, since
                    // the parameter is not final.
                    final BaseAction targetAction = action;
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Only a SubtitlesDialogueNAction opens the editor; any other
                            // Dialogue-typed action does nothing.
                            if (targetAction instanceof SubtitlesDialogueNAction) {
                                ((MovieMenuRootView) getMenuRootView()).showSubtitlesOperationByNarrator((SubtitlesDialogueNAction) targetAction);
                            }
                        }
                    }, 100);
                }
                break;
            case Sound:
            case Music:
                forceShowChildrenMenuView(R.id.tv_menu_music);
                // Tab 0 is music and tab 1 is sound, the same mapping as in the dialogue menu.
                if (currentChildrenMenuView instanceof MusicChildrenMenuView) {
                    ((MusicChildrenMenuView) currentChildrenMenuView).selectTab(type == ActionType.Music ? 0 : 1);
                }
                break;
            case Background:
                forceShowChildrenMenuView(R.id.tv_menu_background);
                break;
        }
    }
}
