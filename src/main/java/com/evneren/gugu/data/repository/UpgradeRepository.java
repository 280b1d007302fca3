/*
 * Fetches upgrade information and an upgrade award from UpgradeApi, passing each result through
 * the base class's unwrap and process; for the award it also pushes the returned gem and coin
 * counts into the shared Wallet.
 */
package com.evneren.gugu.data.repository;

import com.google.gson.reflect.TypeToken;
import com.evneren.gugu.data.component.wallet.Wallet;
import com.evneren.gugu.data.model.upgrade.UpgradeInfo;
import com.evneren.gugu.data.model.user.UserAsset;
import com.evneren.gugu.data.remote.api.UpgradeApi;
import com.evneren.lib.data.response.ResponseRepository;

import io.reactivex.Observable;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;

public class UpgradeRepository extends ResponseRepository<UpgradeApi>{
    public UpgradeRepository(UpgradeApi api) {
        super(api);
    }

    public Observable<UpgradeInfo> getUpgradeInfo(String channelId) {
        return api.getUpgradeInfo(channelId)
                .compose(this.<UpgradeInfo>unwrap())
                .compose(ResponseRepository.<UpgradeInfo>process());
    }

    public Observable<UserAsset> getUpgradeAward() {
        return api.getUpgradeAward()
                .compose(this.<UserAsset>unwrap("asset", new TypeToken<UserAsset>(){}))
                .compose(ResponseRepository.<UserAsset>process())
                .doOnNext(new Consumer<UserAsset>() {
                    @Override
                    public void accept(@NonNull UserAsset userAsset) {
                        Wallet.get().updateGems(userAsset.getGems());
                        Wallet.get().updateCoins(userAsset.getCoins());
                    }
                });
    }
}
