/*
 * Sends cursor-paged list requests in which the next page is addressed by the id of the last item
 * already loaded. refresh sends an empty last id, while loadMore asks the IFlowPageLastID provider
 * for one; both store the id in requestID and add it as a request parameter before sending. The
 * inner callback checks requestID to tell the listener whether a refresh or a load-more started or
 * succeeded. It clears the busy flag in onFinally so the next call can go out.
 */
package com.evneren.gugu.common.api.core;

import android.app.Activity;
import android.text.TextUtils;

import com.evneren.gugu.common.api.core.callback.RequestCallback;
import com.evneren.gugu.common.api.core.interfaces.IFlowPageLastID;
import com.evneren.gugu.common.api.core.interfaces.IRefreshAndLoadMoreData;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.modules.create.game.CreateUtils;

import java.io.File;

public class FlowPageRequest extends Request {
    /**
     * Guards the test-and-set of isRequesting so that two calls cannot both start a request.
     */
    private final Object lock = new Object();
    private IFlowPageLastID lastIDRul;
    private boolean isRequesting = false;
    //默认传递参数的key
    private String keyLastIDName = "last_id";
    //每一页的大小
    private int pageSize = 10;
    //上一次请求的id，为空时是刷新操作，不为空是加载更多。
    //此值即将要发出的参数内容请勿改变。
    //如果要改变 请使用另外的变量
    private String requestID = "";
    private IRefreshAndLoadMoreData<ApiResult> listener;

    public FlowPageRequest(Activity activity, String url, IFlowPageLastID lastIDRul) {
        setUrl(url);
        setLastIDRul(lastIDRul);
        // The paging callback is installed once here; refresh and loadMore reuse it through
        // getRequestCallback().
        setRequestCallback(new FlowPageRequestCallback(activity));
        // Adds the default size of 10 as parameters at construction, so every request carries a
        // size even if setPageSize is never called.
        setPageSize(pageSize);

    }

    @Override
    public FlowPageRequest setUrl(String url) {
        super.setUrl(url);
        return this;
    }

    @Override
    public FlowPageRequest setMethod(int method) {
        super.setMethod(method);
        return this;
    }

    @Override
    public FlowPageRequest addHead(String head, String value) {
        super.addHead(head, value);
        return this;
    }

    @Override
    public FlowPageRequest addUrlParams(String key, String value) {
        super.addUrlParams(key, value);
        return this;
    }

    @Override
    public FlowPageRequest addBodyParams(String key, String value) {
        super.addBodyParams(key, value);
        return this;
    }

    @Override
    public FlowPageRequest addBodyParams(String key, File value) {
        super.addBodyParams(key, value);
        return this;
    }

    public FlowPageRequest setLastIDKeyName(String lastIDKeyName) {
        this.keyLastIDName = lastIDKeyName;
        return this;
    }

    public FlowPageRequest setPageSize(int pageSize) {
        this.pageSize = pageSize;
        // Method 0 puts the size in the URL and any other method puts it in the body, according to
        // the method set at the time of this call.
        if (getMethod() == 0) {
            addUrlParams("pagesize", String.valueOf(pageSize));
            addUrlParams("page_size", String.valueOf(pageSize));//兼容两个参数名称
        } else {
            addBodyParams("pagesize", String.valueOf(pageSize));
            addBodyParams("page_size", String.valueOf(pageSize));//兼容两个参数名称
        }
        return this;
    }

    public int getPageSize() {
        return pageSize;
    }

    public IFlowPageLastID getLastIDRul() {
        return lastIDRul;
    }

    public void setLastIDRul(IFlowPageLastID lastIDRul) {
        this.lastIDRul = lastIDRul;
    }

    /**
     * Records the id in requestID as well as in the parameters, because the callbacks read
     * requestID to tell a refresh from a load-more.
     */
    private FlowPageRequest setLastID(String lastID) {
        this.requestID = lastID;
        if (getMethod() == 0) {
            addUrlParams(keyLastIDName, lastID);
        } else {
            addBodyParams(keyLastIDName, lastID);
        }
        return this;
    }


    /**
     * 刷新。并发出请求
     */
    public FlowPageRequest refresh() {
        if (!isRequesting()) {
            setLastID("");
            sendRequest(getRequestCallback());
        } else {
            CreateUtils.trace(this, "refresh: The request is busy...");
        }
        return this;
    }

    /**
     * 加载更多。
     */
    public FlowPageRequest loadMore() {
        if (!isRequesting()) {
            if (lastIDRul == null) {
                throw new RuntimeException("You should provide a last id provider.");
            }
            // If the provider returns an empty id, the callbacks treat the request as a refresh,
            // and the listener gets onStartRefresh and onRefreshSuccess.
            setLastID(lastIDRul.getLastID());
            sendRequest(getRequestCallback());
        } else {
            CreateUtils.trace(this, "load more: The request is busy...");
        }
        return this;
    }

    /**
     * Test-and-set, not a plain query: when idle it marks the request busy and returns false, so a
     * caller that gets false owns the next send. True means a request is already in flight.
     */
    public boolean isRequesting() {
        synchronized (lock) {
            if (!isRequesting) {
                isRequesting = true;
                return false;
            } else {
                return true;
            }
        }
    }

    public FlowPageRequest setListener(IRefreshAndLoadMoreData<ApiResult> listener) {
        this.listener = listener;
        return this;
    }


    private class FlowPageRequestCallback extends RequestCallback {


        public FlowPageRequestCallback(Activity activity) {
            super(activity);
        }


        @Override
        protected void onStart() {
            if (listener != null) {
                if (TextUtils.isEmpty(requestID)) {
                    listener.onStartRefresh();
                } else {
                    listener.onStartLoadMore();
                }
            }
        }

        @Override
        protected void onSuccess(ApiResult result) {
            if (listener != null) {
                if (TextUtils.isEmpty(requestID)) {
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
            // The flag is cleared before the listener runs, so listener.onFinally can start the
            // next refresh or loadMore.
            isRequesting = false;
            if (listener != null) {
                listener.onFinally();
            }
        }
    }
}
