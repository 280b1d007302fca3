/*
 * Sends page-numbered list requests and tracks which page has been loaded. refresh asks for page 1
 * and loadMore for the page after currentPage; the number goes into tempPage and the page
 * parameter. currentPage takes that number only once the inner callback sees success. A
 * lock-guarded busy flag allows one request at a time and is cleared in onFinally or by cancel.
 * The callback uses the page number to tell the listener whether a refresh or a load-more is
 * running.
 */
package com.evneren.gugu.common.api.core;

import android.app.Activity;

import com.evneren.gugu.common.api.core.callback.RequestCallback;
import com.evneren.gugu.common.api.core.interfaces.IRefreshAndLoadMoreData;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.modules.create.game.CreateUtils;

import java.io.File;

public class PagingRequest extends Request {
    private final Object lock = new Object();
    private IRefreshAndLoadMoreData<ApiResult> listener;
    /**
     * Kept as a fallback so that refresh and loadMore still have a callback if the one set on
     * Request is cleared.
     */
    private final PagingRequestCallback pagingCallback;
    private boolean isRequest = false;
    private int currentPage = 1;
    /**
     * Page requested by the request in flight; it differs from currentPage until that request
     * succeeds.
     */
    private Integer tempPage = 1;
    private int pageSize = 20;
    //是否需要处理Error类型的异常代码
    private boolean isHandleError = true;
    //是否需要处理未知类型的异常代码
    private boolean isHandleUnknownError = true;

    public PagingRequest(Activity activity, String url) {
        setUrl(url);
        pagingCallback = new PagingRequestCallback(activity);
        setRequestCallback(pagingCallback);
        // Overrides the field's initial value of 20 right away, so the size actually sent by
        // default is 10.
        setPageSize(10);
    }

    @Override
    public PagingRequest setUrl(String url) {
        super.setUrl(url);
        return this;
    }

    @Override
    public PagingRequest setMethod(int method) {
        super.setMethod(method);
        return this;
    }

    @Override
    public PagingRequest addHead(String head, String value) {
        super.addHead(head, value);
        return this;
    }

    @Override
    public PagingRequest addUrlParams(String key, String value) {
        super.addUrlParams(key, value);
        return this;
    }

    @Override
    public PagingRequest addBodyParams(String key, String value) {
        super.addBodyParams(key, value);
        return this;
    }

    @Override
    public PagingRequest addBodyParams(String key, File value) {
        super.addBodyParams(key, value);
        return this;
    }

    public boolean isHandleUnknownError() {
        return isHandleUnknownError;
    }

    public PagingRequest setHandleUnknownError(boolean handleUnknownError) {
        isHandleUnknownError = handleUnknownError;
        return this;
    }

    public boolean isHandleError() {
        return isHandleError;
    }

    public PagingRequest setHandleError(boolean handleError) {
        isHandleError = handleError;
        return this;
    }

    public PagingRequest setPageSize(int pageSize) {
        this.pageSize = pageSize;
        if (getMethod() == 0) {
            addUrlParams("pagesize", String.valueOf(pageSize));
            addUrlParams("page_size", String.valueOf(pageSize));//兼容两个参数名
        } else {
            addBodyParams("pagesize", String.valueOf(pageSize));
            addBodyParams("page_size", String.valueOf(pageSize));//兼容两个参数名
        }
        return this;
    }

    public int getPageSize() {
        return pageSize;
    }

    // 页码从1开始
    private PagingRequest setPage(int page) {
        if (getMethod() == 0) {
            addUrlParams("page", String.valueOf(page));
        } else {
            addBodyParams("page", String.valueOf(page));
        }
        return this;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public int getTempPage() {
        return tempPage;
    }

    public PagingRequest refresh() {
        synchronized (lock) {
            if (!isRequest) {
                isRequest = true;
                // A failed refresh leaves currentPage unchanged, so after a failed refresh from
                // page 3 the next loadMore still requests page 4.
                tempPage = 1;
                setPage(tempPage);
                sendRequest(getRequestCallback() != null ? getRequestCallback() : pagingCallback);
            } else {
                CreateUtils.trace(this, "refresh: The request is busy...");
            }
            return this;
        }
    }

    public PagingRequest loadMore() {
        synchronized (lock) {
            if (!isRequest) {
                isRequest = true;
                // Failed pages are retried: with currentPage at 3, loadMore asks for 4, and if
                // that fails currentPage stays at 3, so the next loadMore asks for 4 again.
                tempPage = currentPage + 1;
                setPage(tempPage);
                sendRequest(getRequestCallback() != null ? getRequestCallback() : pagingCallback);
            } else {
                CreateUtils.trace(this, "load more: The request is busy...");
            }
            return this;
        }
    }

    // A cancelled request never reaches onFinally, so the busy flag is cleared here.
    @Override
    public PagingRequest cancel() {
        super.cancel();
        synchronized (lock) {
            isRequest = false;
        }
        return this;
    }

    public boolean isRequesting() {
        synchronized (lock) {
            // A plain read, unlike FlowPageRequest.isRequesting, so checking it never marks the
            // request busy.
            return isRequest;
        }
    }

    public PagingRequest setListener(IRefreshAndLoadMoreData<ApiResult> listener) {
        this.listener = listener;
        return this;
    }


    private class PagingRequestCallback extends RequestCallback {


        public PagingRequestCallback(Activity activity) {
            super(activity);
        }


        @Override
        protected void onStart() {
            if (listener != null) {
                if (tempPage == 1) {
                    listener.onStartRefresh();
                } else {
                    listener.onStartLoadMore();
                }
            }
        }

        @Override
        protected void onSuccess(ApiResult result) {
            // Only a successful response advances currentPage; a successful refresh resets it to
            // 1, so later loadMore calls continue from page 2.
            currentPage = tempPage;
            if (listener != null) {
                if (currentPage == 1) {
                    listener.onRefreshSuccess(result);
                } else {
                    listener.onLoadMoreSuccess(result);
                }
            }
        }

        @Override
        protected void onFail(Exception e, String message) {
            if (listener != null) {
                listener.onFail(e, message);
            }
        }

        @Override
        protected void onFinally() {
            synchronized (lock) {
                // The flag is cleared inside the lock before the listener is notified, so
                // listener.onFinally may call refresh or loadMore, because the lock is reentrant
                // for the same thread.
                isRequest = false;
                if (listener != null) {
                    listener.onFinally();
                }
            }
        }

        @Override
        protected boolean isHandleErrorCode() {
            return isHandleError();
        }

        @Override
        protected boolean isGlobalHandleUnknownErrorCode() {
            return isHandleUnknownError();
        }
    }
}
