package com.evneren.gugu.common.api.core.exception;

import com.evneren.gugu.common.api.core.model.ApiResult;

/**
 * A reply whose status is not success. The error code comes from the reply's error part, the
 * text from its message part.
 */
public class ApiException extends RuntimeException {
    private final ApiResult apiResult;

    public ApiException(ApiResult apiResult) {
        super(apiResult.getMessage() != null ? apiResult.getMessage().getMessage() : null);
        this.apiResult = apiResult;
    }

    public ApiResult getApiResult() {
        return apiResult;
    }

    public String getErrorCode() {
        return apiResult.getError() != null ? apiResult.getError().getError_code() : null;
    }
}
