/*
 * Fixed four-tab package menu for characters. packageList holds one Boolean per icon that marks
 * the selected tab. onClickPackage makes its tab the only selected one and lazily creates that
 * tab's resource model, caching it by position and exposing it as currentPackageResMode. refresh
 * makes no network request: it selects tab 0 through the presenter, marks the model as initialised
 * and opens the character list tips.
 */
package com.evneren.gugu.modules.create.views.android.model.clound;

import android.net.Uri;

import com.facebook.common.util.UriUtil;
import com.evneren.gugu.R;
import com.evneren.gugu.modules.create.views.EditorView;
import com.evneren.gugu.modules.create.views.android.model.AbsPackageMenuModel;
import com.evneren.gugu.modules.create.views.android.model.IPackageResMenuModel;
import com.evneren.gugu.modules.create.views.android.model.clound.reslist.DIYCharacterHistoryPackageResMenuModel;
import com.evneren.gugu.modules.create.views.android.model.clound.reslist.PlanPackageResMenuModel;
import com.evneren.gugu.modules.create.views.android.model.clound.reslist.QPackageResMenuModel;
import com.evneren.gugu.modules.create.views.android.model.sp.SpPackageResMenuModel;

public class CharacterPackageMenuModel extends AbsPackageMenuModel<Boolean> {

    /**
     * Icon order must match the cases in onClickPackage: recent, then wmjs, qbjs and plan.
     */
    private int[] iconResArray = new int[] {
            R.drawable.icon_recent_normal,
            R.drawable.create_icon_wmjs,
            R.drawable.create_icon_qbjs,
            R.drawable.create_icon_plan,
    };

    public CharacterPackageMenuModel() {
        // Starts with only tab 0 selected, one flag per icon.
        for(int i = 0 ; i < iconResArray.length ; i++) {
            packageList.add(i == 0);
        }
    }

    @Override
    public boolean refresh() {
        // Going through the presenter runs onClickPackage(0), which builds the history model on
        // first use.
        presenter.onClickPackage(0);
        isInit = true;
        // Skipped when no EditorView is available.
        EditorView editorView = getEditorView();
        if(editorView != null) {
            editorView.getActivity().openCharacterListTips();
        }

        // Always returns false because nothing is loaded asynchronously.
        return false;
    }

    @Override
    public boolean loadMore() {
        return false;
    }

    @Override
    public int getPackagePlaceImage(int position) {
        // Returns 0 because every tab uses a bundled drawable instead of a placeholder.
        return 0;
    }

    @Override
    public Uri getPackageUri(int position) {
        // A position outside 0 to 3 throws ArrayIndexOutOfBoundsException.
        return UriUtil.getUriForResourceId(iconResArray[position]);
    }

    @Override
    public boolean hasNewTag(int position) {
        return false;
    }

    @Override
    public boolean isSelect(int position) {
        return packageList.get(position);
    }

    @Override
    public void onClickPackage(int position) {
        // Exclusive selection: clicking 2 gives [false, false, true, false].
        for(int i = 0 ; i < iconResArray.length ; i++) {
            packageList.set(i, i == position);
        }

        IPackageResMenuModel packageResMenuModel = packageResMenuModelCache.get(position);

        // Each tab model is created only once; later clicks reuse the cached instance.
        if(packageResMenuModel == null) {
            switch(position) {
                case 0:
                    packageResMenuModel = new DIYCharacterHistoryPackageResMenuModel();
                    break;
                case 1:
                    packageResMenuModel = new SpPackageResMenuModel();
                    break;
                case 2:
                    packageResMenuModel = new QPackageResMenuModel();
                    break;
                case 3:
                    packageResMenuModel = new PlanPackageResMenuModel();
                    break;
            }
        }

        // A position outside 0 to 3 builds nothing, so nothing is cached and the current model
        // becomes null.
        if(packageResMenuModel != null)
            packageResMenuModelCache.put(position, packageResMenuModel);

        currentPackageResMode = packageResMenuModel;
    }

    @Override
    public void onBeforeBind() {

    }
}
