/*
 * Builds the ApiProvider that DataLayer.init stores globally.
 */
package com.evneren.lib.data;

import android.support.annotation.NonNull;

public interface ApiProviderFactory {
    @NonNull
    ApiProvider createApiProvider();
}
