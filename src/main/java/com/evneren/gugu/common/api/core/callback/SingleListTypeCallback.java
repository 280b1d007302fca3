/*
 * Delivers a typed list. It reads the first generic type argument of the concrete subclass through
 * TypeUtil and pulls the list named listParamName out of the result. Failures are reduced to a
 * message for the single-type onFail(String).
 */
package com.evneren.gugu.common.api.core.callback;

import android.app.Activity;

import com.evneren.gugu.common.api.core.interfaces.ISingleTypeCallback;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.common.api.core.utils.TypeUtil;

import java.lang.reflect.Type;

public abstract class SingleListTypeCallback<T> extends RequestCallback implements ISingleTypeCallback<T> {
    private String listParamName;

    public SingleListTypeCallback(Activity activity, String listParamName) {
        super(activity);
        this.listParamName = listParamName;
    }

    public String getListParamName() {
        return listParamName;
    }

    public void setListParamName(String listParamName) {
        this.listParamName = listParamName;
    }

    @Override
    protected void onSuccess(ApiResult result) {
        Type[] types = TypeUtil.getParameterizedType(this.getClass());
        // When TypeUtil yields no type argument, the call is reported as failed with "ref type
        // missing" instead of being delivered.
        if (types != null && types.length > 0) {
            onSuccess((T) result.getSuccessList(types[0], listParamName));
        } else {
            onFail("ref type missing");
        }
    }

    /**
     * The exception is dropped here and only errorMsg reaches the subclass.
     */
    @Override
    protected void onFail(Exception e, String errorMsg) {
        onFail(errorMsg);
    }
}
