/*
 * Replaces the loaded list with five fixed turn entries, each pairing a drawable with a direction
 * number, and turns a tap into a turn of the character in the editor. The list is built once in
 * the constructor and marked initialised, and refresh and loadMore do nothing. The setters are
 * overridden as plain assignments so the parent's list-clearing resets never wipe the fixed
 * entries.
 */
package com.evneren.gugu.modules.create.views.android.model.q.reslist;

import android.net.Uri;

import com.facebook.common.util.UriUtil;
import com.evneren.gugu.R;
import com.evneren.gugu.common.model.res;
import com.evneren.gugu.modules.create.game.CreateUtils;
import com.evneren.gugu.modules.create.game.data.CharacterData;
import com.evneren.gugu.data.model.creation.Part;
import com.evneren.gugu.modules.create.game.data.PartData;
import com.evneren.gugu.modules.create.views.EditorView;

public class QCharacterTurnPartPackageResMenuModel extends QCharacterPartPackageResMenuModel {

    /**
     * Each drawable is paired with the entry of directions at the same index, so both arrays must
     * keep the same length and order.
     */
    private int[] turnDrawableId = new int[]{
            R.drawable.zhuanxiang05,
            R.drawable.zhuanxiang02,
            R.drawable.zhuanxiang01,
            R.drawable.zhuanxiang03,
            R.drawable.zhuanxiang06,
    };

    // direction for each entry of turnDrawableId
    private int[] directions = new int[]{
            5,
            4,
            1,
            2,
            3,
    };

    public QCharacterTurnPartPackageResMenuModel() {
        for (int i = 0; i < turnDrawableId.length; i++) {
            res r = new res();
            // db_id -2 keeps these entries apart from the -1 entries that the parent class treats
            // as clear entries.
            r.setDb_id(-2);
            r.setDrawableRes(turnDrawableId[i]);
            r.setRes_type(directions[i]);
            resList.add(r);
        }
        isInit = true;
    }

    @Override
    public void setComicQDIYCategoryID(int type) {
        comicQDIYCategoryID = type;
    }

    @Override
    public void setCharacterData(CharacterData characterData) {
        this.characterData = characterData;
    }

    @Override
    public void setPart(Part part) {
        this.part = part;
    }

    @Override
    public Uri getPackageResImage(int position) {
        return UriUtil.getUriForResourceId(resList.get(position).getDrawableRes());
    }

    @Override
    public boolean refresh() {
        return false;
    }

    @Override
    public boolean loadMore() {
        return false;
    }


    @Override
    public void onClickPackageRes(int position) {
        EditorView editorView = getEditorView();
        if (editorView != null) {
            // The direction comes from res_type, so tapping position 2 uses directions[2], which
            // is 1.
            int direction = resList.get(position).getRes_type();
            if (getCharacterData() != null) {
                editorView.showLoadingDialog("亲，请你耐心点！", false);
                // When getSpdiy() is true no turn is made: the missing-resource message is traced
                // and the dialog opened just above is closed again; otherwise the dialog is left
                // open here and turnCharacter receives the editor view.
                if (!getCharacterData().getSpdiy()) {
                    editorView.setDirection(direction);
                    editorView.getQDIYDataManager().turnCharacter(direction, getCharacterData(), getEditorView());
                } else {
                    CreateUtils.trace(this, "onDIYSetFacing() new facing not all parts found. ", editorView.getActivity(), R.string.create_diy_missing);
                    editorView.dismissLoadingDialog();
                }
            }
        }
    }
}
