/*
 * Offers a fixed menu of facing directions for a character. refresh builds one res entry per
 * drawable and stores the direction at the same index in its res_type. A click asks the editor to
 * turn the character, or opens the shop for position 0. The data is local, so refresh fills the
 * list and notifies the presenter synchronously, and loadMore never adds anything.
 */
package com.evneren.gugu.modules.create.views.android.model.sp;

import android.net.Uri;

import com.facebook.common.util.UriUtil;
import com.evneren.gugu.R;
import com.evneren.gugu.common.model.res;
import com.evneren.gugu.common.utils.ContextUtil;
import com.evneren.gugu.modules.create.game.CreateUtils;
import com.evneren.gugu.modules.create.views.EditorView;

public class SpCharacterTurnPartPackageResMenuModel extends AbsSpCharacterPartPackageResMenuModel {

    /**
     * Must stay the same length and order as mDirections, because refresh reads both arrays with
     * one index.
     */
    private int[] mTurnDrawableId = new int[]{
            R.drawable.fzd,
            R.drawable.zhuanxiang05,
            R.drawable.zhuanxiang02,
            R.drawable.zhuanxiang01,
            R.drawable.zhuanxiang03,
            R.drawable.zhuanxiang06,
    };

    // 各选项对应的方向值，首项为商店入口
    private int[] mDirections = new int[]{
            -1,
            5,
            4,
            1,
            2,
            3,
    };

    @Override
    public String getTitle() {
        return ContextUtil.getApplication().getString(R.string.create_character_menu_item_turn);
    }

    @Override
    public void onClickPackageRes(int position) {
        EditorView editorView = getEditorView();
        if(editorView != null) {
            if (position == 0) {
                openShop(editorView);
            } else {
                // Reads back the direction stored by refresh; for example, position 1 yields 5.
                int direction = resList.get(position).getRes_type();
                // The loading dialog is shown before the turn starts; on the failure path
                // onChangeFacingFailed dismisses it.
                editorView.showLoadingDialog("\u4eb2\uff0c\u8bf7\u4f60\u8010\u5fc3\u70b9\uff01", false);
                if (getCharacterData() != null) {
                    // Only characters flagged spdiy can be turned; others get the missing-parts
                    // message instead.
                    if (getCharacterData().getSpdiy()) {
                        getEditorView().spSteering(direction);
                    } else {
                        onChangeFacingFailed(editorView);
                    }
                }
            }
        }
    }

    private void onChangeFacingFailed(EditorView editorView) {
        // Logs the failure and shows the create_diy_missing string through the activity.
        CreateUtils.trace(this, "onDIYSetFacing() new facing not all parts found. " ,editorView.getActivity(), R.string.create_diy_missing);
        getEditorView().dismissLoadingDialog();
    }

    @Override
    public int getPackageResImageRes(int position) {
        return 0;
    }

    @Override
    public Uri getPackageResImage(int position) {
        return UriUtil.getUriForResourceId(mTurnDrawableId[position]);
    }

    @Override
    public boolean refresh() {
        if(presenter != null) {
            presenter.loading(this);
        }
        resList.clear();
        for(int i=0; i<mTurnDrawableId.length; i++) {
            res r = new res();
            r.setDb_id(-2);
            r.setDrawableRes(mTurnDrawableId[i]);
            r.setRes_type(mDirections[i]);
            resList.add(r);
        }
        if(presenter != null) {
            presenter.onRefreshPackageRes(this);
        }
        isInit = true;
        // The list is already filled and the presenter notified before this returns false.
        return false;
    }

    @Override
    public boolean loadMore() {
        return false;
    }

    @Override
    public boolean needHandleEmpty() {
        return true;
    }

    @Override
    public boolean hasShop() {
        return true;
    }
}
