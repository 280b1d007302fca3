/*
 * Callbacks the cover editor game makes into its host screen, each marked for the main thread.
 * They cover dialogs and messages, readiness and teardown, requests to show editing panels or
 * knobs, and the saved image. The activity implements the interface and passes itself to
 * CoverGame.
 */
package com.evneren.gugu.module.cover.editor.contract;

import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.evneren.gugu.data.model.cover.CoverTemplate;
import com.evneren.gugu.module.cover.editor.data.TextStyle;
import com.evneren.gugu.modules.creation.data.CharacterEntityData;

import java.io.File;

public interface ICoverEditorOutput {
    @MainThread
    void showProcessDialog(boolean isShow, @Nullable String message);

    @MainThread
    void showMessage(@NonNull String message);

    @MainThread
    void onDataError(Throwable e);

    /**
     * The activity attaches its menu and knobs to the game input only in response to this call.
     */
    @MainThread
    void onGamePrepared(int coverType, @Nullable CoverTemplate coverTemplate, boolean isShowAddCharacterMenu);

    @MainThread
    void onGameDestroy();

    @MainThread
    void onCharacterEditorPanelRequest(boolean shouldShow, @Nullable CharacterEntityData customData);

    /**
     * In the activity, this knob and the entity layer knob hide each other.
     */
    @MainThread
    void onCharacterTurningKnobRequest(boolean shouldShow);

    @MainThread
    void onCharacterTurningKnobChanged(int value);

    @MainThread
    void onEntityLayerKnobRequest(boolean isShow);

    @MainThread
    void onFontEditorPanelRequest(boolean shouldShow, int focusId, @Nullable String initFontText, @Nullable TextStyle customData);

    /**
     * The activity uploads this file and returns the path as its result.
     */
    @MainThread
    void onEditorImageSaved(@NonNull File file, @NonNull String photoUri);

    @MainThread
    void notifyFinish();

    @MainThread
    void setMenuVisible(boolean isMenuVisible);
}
