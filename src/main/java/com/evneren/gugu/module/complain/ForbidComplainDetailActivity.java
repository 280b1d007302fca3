/*
 * Shows the current user's own appeal record, loaded without the report id, so this screen needs
 * no intent extra.
 */
package com.evneren.gugu.module.complain;

import com.evneren.gugu.data.model.forbid.ComplainInfo;
import com.evneren.gugu.data.repository.RepositoryProvider;

import io.reactivex.Observable;

public class ForbidComplainDetailActivity extends ComplainDetailActivity {

    @Override
    protected Observable<ComplainInfo> loadData() {
        return RepositoryProvider.providerComplainRepository()
                .getUserAppealDetail(1, null);
    }
}
