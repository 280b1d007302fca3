/*
 * Exposes two CreationPayApi calls for paying for a single work: fetching its purchase details and
 * buying it. Each call returns an Observable run through RecommendRepository's unwrap() and then
 * process() transformers.
 */
package com.evneren.gugu.data.repository;

import com.evneren.gugu.data.model.creationPay.CreationBuy;
import com.evneren.gugu.data.model.creationPay.CreationPayInfo;
import com.evneren.gugu.data.remote.api.CreationPayApi;
import com.evneren.lib.data.response.ResponseRepository;

import io.reactivex.Observable;

/**
 * 作品收费化
 */
public class CreationPayRepository extends ResponseRepository<CreationPayApi> {

    public CreationPayRepository(CreationPayApi api) {
        super(api);
    }

    // 获取单品作品，购买详情数据
    public Observable<CreationPayInfo> getPaySingleInfo(String work_id,int type) {
        return api.getPaySingleInfo(work_id,type)
                .compose(RecommendRepository.<CreationPayInfo>unwrap())
                .compose(RecommendRepository.<CreationPayInfo>process());
    }

    // 购买单品
    public Observable<CreationBuy> buySingle(String work_id,int price) {
        // price is forwarded unchanged to the server, and no local balance is adjusted here.
        return api.buySingle(work_id,price)
                .compose(RecommendRepository.<CreationBuy>unwrap())
                .compose(RecommendRepository.<CreationBuy>process());
    }

}
