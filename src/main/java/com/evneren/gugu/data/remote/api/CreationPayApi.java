package com.evneren.gugu.data.remote.api;

import com.evneren.gugu.data.model.creationPay.CreationBuy;
import com.evneren.gugu.data.model.creationPay.CreationPayInfo;
import com.evneren.lib.data.response.ResponseWrapper;

import io.reactivex.Observable;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Work types here are 6 script, 7 poster and 9 cover. ComplainApi documents 5 for script and 6 for
 * poster, so don't share type constants between the two.
 */
public interface CreationPayApi {
    /**
     *  作品付费发布详情
     *
     * @param workId 作品id
     * @param workType 作品类型: 6--剧本 7--海报 9--封面
     */
    @GET("?m=Api&c=CreationPay&a=get_pay_single_info")
    Observable<ResponseWrapper<CreationPayInfo>> getPaySingleInfo(@Query("single_id") String workId, @Query("single_type") int workType);

    /**
     * 购买作品
     *
     * @param workId 作品id
     * @param workType 作品类型: 6--剧本 7--海报 9--封面
     */
    @FormUrlEncoded
    @POST("?m=Api&c=CreationPay&a=buy_single")
    Observable<ResponseWrapper<CreationBuy>> buySingle(@Field("single_id") String workId, @Field("single_type") int workType);

}
