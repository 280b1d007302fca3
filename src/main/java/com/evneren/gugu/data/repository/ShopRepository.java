/*
 * Fetches the first coupon offer from ShopApi and parses the "coupon_info" object into a Coupon.
 * Any response that does not yield a usable coupon fails the stream with NoSuchElementException
 * instead of emitting.
 */
package com.evneren.gugu.data.repository;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.evneren.gugu.data.model.shop.Coupon;
import com.evneren.gugu.data.remote.api.ShopApi;
import com.evneren.lib.core.json.JsonUtils;
import com.evneren.lib.data.response.ResponseRepository;

import io.reactivex.Observable;
import io.reactivex.functions.Function;

import java.util.NoSuchElementException;

public class ShopRepository extends ResponseRepository<ShopApi> {

    public ShopRepository(ShopApi api) {
        super(api);
    }

    public Observable<Coupon> getFirstCsCouponInfo(){
        return api.getFirstCsCouponInfo()
                .compose(ResponseRepository.unwrap())
                .compose(ResponseRepository.process())
                .map(new Function<JsonElement, Coupon>() {
                    @Override
                    public Coupon apply(JsonElement jsonElement) {
                        // The body must be a JSON object holding "coupon_info". Otherwise control
                        // falls through to the exception below.
                        if(jsonElement.isJsonObject() && jsonElement.getAsJsonObject().has("coupon_info")){
                            // Gson's getAsJsonObject throws IllegalStateException if "coupon_info"
                            // is not an object, for example JSON null, and that also fails the
                            // stream.
                            JsonObject jsonObject = jsonElement.getAsJsonObject().get("coupon_info").getAsJsonObject();
                            if(jsonObject != null){
                                Coupon coupon = JsonUtils.fromJson(jsonObject, Coupon.class);
                                // A coupon that JsonUtils returns as null, or whose isNull() is
                                // true, is not emitted.
                                if(coupon != null && !coupon.isNull()){
                                    return coupon;
                                }
                            }
                        }
                        throw new NoSuchElementException("No coupon info in response");
                    }
                });
    }

}
