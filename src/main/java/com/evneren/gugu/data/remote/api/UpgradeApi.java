/*
 * Declares update-alert endpoints: one fetches upgrade information for a given download version,
 * the other claims the update reward as raw JSON.
 */
package com.evneren.gugu.data.remote.api;

import com.google.gson.JsonElement;
import com.evneren.gugu.data.model.upgrade.UpgradeInfo;
import com.evneren.lib.data.response.ResponseWrapper;

import io.reactivex.Observable;

import retrofit2.http.GET;
import retrofit2.http.Query;

public interface UpgradeApi {
    @GET("?m=Api&c=UpdateAlert&a=get_update_alert_info")
    Observable<ResponseWrapper<UpgradeInfo>> getUpgradeInfo(@Query("download_version") String version);

    @GET("?m=Api&c=UpdateAlert&a=gain_update_award")
    Observable<ResponseWrapper<JsonElement>> getUpgradeAward();
}
