/*
 * Base for resource menus bound to one CharacterData. Switching to a different character wipes the
 * loaded list. refresh and loadMore mark the model as updating and hand the actual fetch to a
 * subclass's onCallApi. Thumbnails are sized to the inherited cell width w.
 */
package com.evneren.gugu.modules.create.views.android.model;

import android.net.Uri;

import com.evneren.gugu.common.model.res;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.modules.create.game.data.CharacterData;

public abstract class AbsCharacterPartPackageResMenuModel extends AbsPackageResMenuModel<res> {
    protected CharacterData characterData;

    public CharacterData getCharacterData() {
        return characterData;
    }

    public void setCharacterData(CharacterData characterData) {
        // Compares by reference, so passing the same object keeps the list and isInit. A first
        // assignment from null always resets, even if the new value is also null.
        if (this.characterData == null || this.characterData != characterData) {
            this.isInit = false;
            this.resList.clear();
        }
        this.characterData = characterData;
    }

    @Override
    public Uri getPackageResImage(int position) {
        return TPUtil.cloudSpliceUrl(resList.get(position).getThumbnail(), w, w);
    }

    @Override
    public int getPackageResImageRes(int position) {
        return 0;
    }

    @Override
    public String getPackageResName(int position) {
        return resList.get(position).getName();
    }

    @Override
    public boolean refresh() {
        isInit = false;
        isUpdating = true;
        // Passing true tells onCallApi to start over rather than append.
        onCallApi(true);
        return false;
    }

    @Override
    public boolean loadMore() {
        isUpdating = true;
        // Passing false asks onCallApi for the next batch; unlike refresh, isInit is left as it
        // is.
        onCallApi(false);
        return false;
    }

    @Override
    public boolean hasItemNewTag(int position) {
        return resList.get(position) != null && resList.get(position).isNewTag();
    }

    protected abstract void onCallApi(boolean isRefresh);
}
