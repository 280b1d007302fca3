/*
 * Adapts an xUtils HttpHandler to the app's ICancel interface, so a null handler reads as never
 * canceled and makes cancel a no-op.
 */
package com.evneren.gugu.common.api.core.xutils;

import com.lidroid.xutils.http.HttpHandler;
import com.evneren.gugu.common.api.core.interfaces.ICancel;

public class XUtilsCancel implements ICancel {

    private HttpHandler httpHandler;

    public XUtilsCancel(HttpHandler httpHandler) {
        this.httpHandler = httpHandler;
    }

    @Override
    public boolean isCanceled() {
        return httpHandler != null && httpHandler.isCancelled();
    }

    @Override
    public void cancel() {
        if(httpHandler != null) {
            httpHandler.cancel();
        }
    }
}
