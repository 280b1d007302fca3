/*
 * A face menu page titled with the creation_menu_character_q_head_ornament string, which loads its
 * items through the inherited paged loader with its own category id.
 */
package com.evneren.gugu.modules.creation.menu.children.qcharacter.face;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;

import com.evneren.gugu.R;
import com.evneren.gugu.modules.creation.data.QCharacterData;
import com.evneren.lib.core.app.ResourcesUtils;

@SuppressLint("ViewConstructor")
public class QOrnamentChildrenMenuView extends BaseQFaceChildrenMenuView {
    public QOrnamentChildrenMenuView(@NonNull Context context, QCharacterData resultData) {
        super(context, resultData);
    }

    @Override
    public String getTitle() {
        return ResourcesUtils.getString(R.string.creation_menu_character_q_head_ornament);
    }

    @Override
    String getCategoryId() {
        return "13";
    }
}
