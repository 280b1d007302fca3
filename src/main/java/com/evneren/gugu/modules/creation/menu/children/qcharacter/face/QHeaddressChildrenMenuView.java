/*
 * A menu page titled with the creation_menu_character_q_clothing_headdress string, which reuses
 * the inherited face-menu paged loading and supplies only the title and category id.
 */
package com.evneren.gugu.modules.creation.menu.children.qcharacter.face;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;

import com.evneren.gugu.R;
import com.evneren.gugu.modules.creation.data.QCharacterData;
import com.evneren.lib.core.app.ResourcesUtils;

@SuppressLint("ViewConstructor")
public class QHeaddressChildrenMenuView extends BaseQFaceChildrenMenuView {
    public QHeaddressChildrenMenuView(@NonNull Context context, QCharacterData resultData) {
        super(context, resultData);
    }

    @Override
    public String getTitle() {
        return ResourcesUtils.getString(R.string.creation_menu_character_q_clothing_headdress);
    }

    @Override
    String getCategoryId() {
        return "18";
    }
}
