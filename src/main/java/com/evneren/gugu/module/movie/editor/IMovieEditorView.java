/*
 * Operations the movie editor's view offers to its callers: exposing its screen, loading or
 * updating actions, blocking editing, toggling the title bar and buttons, and showing or hiding
 * action names, guides and the character turn-around view.
 */
package com.evneren.gugu.module.movie.editor;

import android.support.annotation.NonNull;

import com.evneren.gugu.module.movie.data.action.BaseAction;
import com.evneren.gugu.module.movie.data.action.CharacterAction;
import com.evneren.gugu.module.movie.data.scene.BaseScene;

import java.util.List;

public interface IMovieEditorView {
    @NonNull MovieEditorScreen getScreen();
    void setScreenData(@NonNull List<BaseAction> data);
    void setEditorBlock(final boolean isBlock);
    void checkEditorButtonVisible(boolean isVisible);
    void setTitleBarEnabled(boolean enabled);
    void showCurrentActionName(@NonNull String text);
    void hideCurrentActionName();
    void showAlterCustomBgGuide();//展示修改自定义背景图引导
    void showCharacterTurnAroundView(@NonNull CharacterAction action);
    void hideCharacterTurnAroundView();
    void submitCharacterChange();

    void showPreviewGuide(@NonNull BaseScene scene);

    /**
     * Works on a single action, while setScreenData replaces the whole list.
     */
    void updateScreenData(@NonNull BaseAction action);
    void closeEditAction(@NonNull BaseAction action);

}
