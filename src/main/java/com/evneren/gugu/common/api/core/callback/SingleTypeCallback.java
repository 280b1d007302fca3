/*
 * Delivers one typed object. It resolves T from the concrete subclass through TypeUtil, parses the
 * result with getSuccess, and passes it through the optional decorator before handing it on.
 * Failures reach the subclass as a message only.
 */
package com.evneren.gugu.common.api.core.callback;

import android.app.Activity;

import com.evneren.gugu.common.api.core.interfaces.IResultDecorator;
import com.evneren.gugu.common.api.core.interfaces.ISingleTypeCallback;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.common.api.core.utils.TypeUtil;

import java.lang.reflect.Type;

@SuppressWarnings("unused")
public abstract class SingleTypeCallback<T> extends RequestCallback implements ISingleTypeCallback<T> {
    /**
     * Optional; when set, it may replace the parsed value before onSuccess(T) sees it.
     */
    private IResultDecorator<T> resultDecorator;

    public SingleTypeCallback(Activity activity) {
        super(activity);
    }

    public IResultDecorator<T> getResultDecorator() {
        return resultDecorator;
    }

    public void setResultDecorator(IResultDecorator<T> resultDecorator) {
        this.resultDecorator = resultDecorator;
    }

    @Override
    protected void onSuccess(ApiResult result) {
        Type[] types = TypeUtil.getParameterizedType(this.getClass());
        // Without a resolvable type argument, the result is not parsed and the subclass gets
        // onFail("ref type missing").
        if (types != null && types.length > 0) {
            T targetData = (T) result.getSuccess(types[0]);
            if (resultDecorator != null) {
                targetData = resultDecorator.decorateResult(targetData);
            }
            onSuccess(targetData);
        } else {
            onFail("ref type missing");
        }
    }

    @Override
    protected void onFail(Exception e, String errorMsg) {
        onFail(errorMsg);
    }
}
