/*
 * Commands the host sends into the cover editor game: adding backgrounds, characters, decorations,
 * filters and text, editing the current selection, and saving or exporting. CoverGame.input()
 * supplies the implementation, and the activity forwards its views to it.
 */
package com.evneren.gugu.module.cover.editor.contract;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.Px;

import com.evneren.gugu.module.cover.editor.data.TextStyle;
import com.evneren.gugu.module.cover.editor.game.CoverGame;
import com.evneren.gugu.modules.creation.data.BgEntityData;
import com.evneren.gugu.modules.creation.data.CharacterEntityData;
import com.evneren.gugu.modules.creation.data.CloudEntityData;
import com.evneren.gugu.modules.creation.data.DialogueEntityData;

public interface ICoverEditorInput {
    /**
     * Receives the menu's peek height in pixels so the scene can leave room for the menu.
     */
    void sceneSizeChange(@Px int newSceneHeight);

    void addBackground(@NonNull BgEntityData data);

    void addCharacter(@NonNull CharacterEntityData data);

    void addDecoration(@NonNull CloudEntityData data);

    void addFilter(CloudEntityData data);

    void addTextField(@NonNull DialogueEntityData data);

    void clearFilter();

    void saveImageAsPhoto(boolean shouldSaveAsPhoto);

    void clearAllSelectionInEditor();

    /**
     * Takes the direction value reported by the character turning knob.
     */
    void turnCharacterWithDirection(int value);

    /**
     * Driven by the layer controller: pull-up calls forward, push-down calls backward, and its
     * copy button calls selectedEntityDuplicate.
     */
    void selectedEntityLayerForward();

    void selectedEntityLayerBackward();

    void selectedEntityDuplicate();

    void updateSelectedTextField(@Nullable String text, @Nullable TextStyle textStyle);

    void replaceCharacter(@NonNull CharacterEntityData data);

    void textFieldEditDone();

    void characterEditDone();

    void generateEditorImageFile();

    void queryEditorDataChange(EditorDataChangeCallback callback);

    void resetQueryEditorDataChange();

    void generateTemplateData(CreateTemplateCallback callback);

    void changeEditorMode(@NonNull CoverGame.EditMode editMode);
}
