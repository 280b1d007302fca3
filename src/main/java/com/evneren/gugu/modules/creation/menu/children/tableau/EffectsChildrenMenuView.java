/*
 * Tableau child menu of type 3: it loads its tab list from the menu repository's tableau list for
 * that type and sends an analytics event each time a resource is picked, leaving the rest to
 * BaseTableauChildrenMenuView.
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

public class EffectsChildrenMenuView extends BaseTableauChildrenMenuView {
    public EffectsChildrenMenuView(@NonNull Context context) {
        super(context);
    }

    @Override
    Observable<List<ResourcePackageInfo>> loadMenu() {
        return RepositoryProvider.providerMenuRepository().getTableauList("", getType());
    }

    @Override
    protected void trackEvent() {
        UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_20180103_23);
    }

    @Override
    protected int getType() {
        // Also forms the history key suffix, giving "14_3".
        return 3;
    }
}
