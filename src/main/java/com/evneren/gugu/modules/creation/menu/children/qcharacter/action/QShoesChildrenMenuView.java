/*
 * Supplies category "19" and the shoes title string; the inherited loader fetches, pages and
 * displays the matching part resources.
 */
package com.evneren.gugu.modules.creation.menu.children.qcharacter.action;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;

import com.evneren.gugu.R;
import com.evneren.gugu.modules.creation.data.QCharacterData;
import com.evneren.lib.core.app.ResourcesUtils;

@SuppressLint("ViewConstructor")
public class QShoesChildrenMenuView extends BaseQActionChildrenMenuView {

    public QShoesChildrenMenuView(@NonNull Context context, QCharacterData characterData) {
        super(context, characterData);
    }

    /**
     * Sent as the category argument of getPartResList on each first-load and load-more request.
     */
    @Override
    String getCategoryId() {
        return "19";
    }

    @Override
    public String getTitle() {
        return ResourcesUtils.getString(R.string.creation_menu_character_q_clothing_shoes);
    }
}
