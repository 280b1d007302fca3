/*
 * Defines the line tableau panel, which reuses BaseTableauChildrenMenuView and supplies only its
 * analytics event, a type code of 4, and a loader. The loader asks the menu repository for tableau
 * list 4 with an empty first argument.
 */
package com.evneren.gugu.modules.creation.menu.children.tableau;

import android.content.Context;
import android.support.annotation.NonNull;

import com.evneren.gugu.data.model.menu.ResourcePackageInfo;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.modules.analytics.UMActionId;
import com.evneren.gugu.modules.analytics.UMAnalyticsManager;

import io.reactivex.Observable;

import java.util.List;

public class LineChildrenMenuView extends BaseTableauChildrenMenuView {

    public LineChildrenMenuView(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void trackEvent() {
        UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_20180103_24);
    }

    @Override
    protected int getType() {
        // The same 4 is passed to getTableauList below, so both values must change together.
        return 4;
    }

    @Override
    Observable<List<ResourcePackageInfo>> loadMenu() {
        return RepositoryProvider.providerMenuRepository().getTableauList("", 4);
    }
}
