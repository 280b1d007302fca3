/*
 * Face page that keeps the inherited paging and display but fetches its items through
 * getBaseResList with TYPE_FACE instead of the category-based part list.
 */
package com.evneren.gugu.modules.creation.menu.children.qcharacter.action;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;

import com.evneren.gugu.R;
import com.evneren.gugu.data.model.menu.QResourceInfo;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.modules.creation.data.QCharacterData;
import com.evneren.gugu.modules.creation.menu.children.qcharacter.BaseQChildrenMenuView;
import com.evneren.lib.core.app.ResourcesUtils;

import io.reactivex.Observable;

import java.util.List;

@SuppressLint("ViewConstructor")
public class QFaceChildrenMenuView extends BaseQActionChildrenMenuView {
    public QFaceChildrenMenuView(@NonNull Context context, QCharacterData characterData) {
        super(context, characterData);
    }

    /**
     * Takes the same resource id and gender arguments as the base loader. The TYPE_FACE code takes
     * the place of the category id.
     */
    @Override
    Observable<List<QResourceInfo>> loadData(QCharacterData characterData, int page) {
        return RepositoryProvider.providerMenuRepository().getBaseResList(
                characterData.getResId("1"),
                characterData.getIntGender(),
                BaseQChildrenMenuView.TYPE_FACE,
                page
        );
    }

    @Override
    public String getTitle() {
        return ResourcesUtils.getString(R.string.creation_menu_character_q_head_face);
    }

    /**
     * The loadData override above never reads this, so the empty value reaches no request.
     */
    @Override
    String getCategoryId() {
        return "";
    }
}
