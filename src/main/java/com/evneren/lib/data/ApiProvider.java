/*
 * Supplies API service instances by interface class and accepts a base address.
 */
package com.evneren.lib.data;

/**
 * Description：接口服务
 */

public interface ApiProvider {

    void setBaseApi(String baseApi);

    <T> T provideApi(Class<T> api);
}
