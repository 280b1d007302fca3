/*
 * Turns transport events into user hooks. Each try method runs its hook inside a catch that routes
 * any exception to tryFail. trySuccess lets a raw-response override consume the reply first.
 * Otherwise it parses an ApiResult and either offers failures to the global error handler or
 * reports them as ApiException, or it delivers the parsed result. onFinally runs after a delivered
 * success, after global handling, and in tryFail's finally block.
 */
package com.evneren.gugu.common.api.core.callback;

import com.evneren.gugu.common.api.core.Response;
import com.evneren.gugu.common.api.core.exception.ApiException;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.modules.create.game.CreateUtils;
import com.evneren.lib.data.DataLayer;

public abstract class AbsRequestCallback {
    public final void tryStart() {
        try {
            onStart();
        } catch (Exception e) {
            tryFail(e, e.getMessage());
        }
    }

    public final void tryProcess(long current, long total) {
        try {
            onProcess(current, total);
        } catch (Exception e) {
            tryFail(e, e.getMessage());
        }
    }

    /**
     * When onSuccess(Response) returns true, the reply counts as handled and no ApiResult is
     * parsed.
     */
    public final void trySuccess(Response response) {
        try {
            if (onSuccess(response)) {
                onFinally();
                return;
            }

            // global process
            final ApiResult apiResult = ApiResult.parseApiResult(response.result);
            // A failure the global handler accepts ends with onFinally only and never reaches
            // onFail. Otherwise beforeApiFailProcessor runs, then tryFail with an ApiException.
            if (!apiResult.isSuccess()) {
                // is not success
                if (DataLayer.getGlobalErrorCodeHandler() != null &&
                        DataLayer.getGlobalErrorCodeHandler().onGlobalErrorCodeHandle(apiResult.getMessage().getKey(), apiResult.getMessage().getMessage())) {
                    onFinally();
                    return;
                }
                beforeApiFailProcessor(apiResult);
                final ApiException apiException = new ApiException(apiResult);
                tryFail(apiException, apiException.getLocalizedMessage());
                return;
            }
            beforeSuccessProcessor(apiResult);

            onSuccess(apiResult);
            onFinally();
        } catch (Exception e) {
            tryFail(e, e.getMessage());
        }
    }

    /**
     * Exceptions from onFail are logged and swallowed, and the finally block still calls
     * onFinally.
     */
    public final void tryFail(Exception e, String errorMsg) {
        try {
            CreateUtils.traceError(this, "Call api but exception", e);

            beforeExceptionProcessor(e);

            onFail(e, errorMsg);
        } catch (Exception exception) {
            CreateUtils.traceError(this, "try fail and throw an new exception...", exception);
        } finally {
            onFinally();
        }
    }

    public final void tryCancel() {
        try {
            CreateUtils.trace(this, "cancel api request");
            onCancel();
        } catch (Exception e) {
            tryFail(e, e.getMessage());
        }
    }

    protected void onCancel() {
    }

    protected void onStart() {
    }

    protected void onProcess(long current, long total) {
    }

    /**
     * The default false sends every reply through ApiResult parsing.
     */
    protected boolean onSuccess(Response response) {
        return false;
    }

    protected abstract void onSuccess(ApiResult result);

    protected abstract void onFail(Exception e, String errorMsg);

    protected void onFinally() {
    }

    /**
     * Package-private, so only classes in this package can override these hooks, as
     * RequestCallback does.
     */
    void beforeApiFailProcessor(ApiResult result) {
    }

    void beforeSuccessProcessor(ApiResult result) {
    }

    void beforeExceptionProcessor(Exception e) {
    }
}
