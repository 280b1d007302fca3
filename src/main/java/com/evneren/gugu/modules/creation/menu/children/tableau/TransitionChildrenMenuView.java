/*
 * Defines the transition tableau panel on top of BaseTableauChildrenMenuView, supplying its own
 * analytics event, a type code of 1, and a loader. The loader requests tableau list 1 from the
 * menu repository with an empty first argument.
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

public class TransitionChildrenMenuView extends BaseTableauChildrenMenuView {

    public TransitionChildrenMenuView(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void trackEvent() {
        UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_20180103_21);
    }

    @Override
    protected int getType() {
        // getTableauList below uses the same 1, so both values must stay in step.
        return 1;
    }

    @Override
    Observable<List<ResourcePackageInfo>> loadMenu() {
        return RepositoryProvider.providerMenuRepository().getTableauList("", 1);
    }
}
