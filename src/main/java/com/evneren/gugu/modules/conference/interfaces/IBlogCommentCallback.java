/*
 * Receives a comment or reply result as an ApiResult, or the failure with its message.
 */
package com.evneren.gugu.modules.conference.interfaces;

import com.evneren.gugu.common.api.core.model.ApiResult;

public interface IBlogCommentCallback {
    void onFail(Exception e, String message);

    void onCommentSuccess(ApiResult commentResultList);

    void onReplySuccess(ApiResult commentResultList);
}
