/*
 * A face menu page titled with the creation_menu_character_q_head_mouth string, which fills its
 * list through the inherited paged loader with its own category id.
 */
package com.evneren.gugu.modules.creation.menu.children.qcharacter.face;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;

import com.evneren.gugu.R;
import com.evneren.gugu.modules.creation.data.QCharacterData;
import com.evneren.lib.core.app.ResourcesUtils;

@SuppressLint("ViewConstructor")
public class QMouthChildrenMenuView extends BaseQFaceChildrenMenuView {
    public QMouthChildrenMenuView(@NonNull Context context, QCharacterData resultData) {
        super(context, resultData);
    }

    @Override
    public String getTitle() {
        return ResourcesUtils.getString(R.string.creation_menu_character_q_head_mouth);
    }

    @Override
    String getCategoryId() {
        return "11";
    }
}
