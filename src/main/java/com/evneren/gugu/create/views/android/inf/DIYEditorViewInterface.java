/*
 * Interface for a view that receives character data and starts DIY editing, either from a gender
 * string or from existing CharacterData.
 */
package com.evneren.gugu.create.views.android.inf;

import com.evneren.gugu.create.game.data.CharacterData;

public interface DIYEditorViewInterface {
    void onCharacterData(CharacterData data);
    void startDIY(String gender);
    void startDIY(CharacterData data);
}
