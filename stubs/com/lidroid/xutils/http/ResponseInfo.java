// Stands in for xUtils 2 (not served by any registry), written from the app's callers.
package com.lidroid.xutils.http;

/** A finished request: the body (a String, or the File for downloads) and the status line. */
public final class ResponseInfo<T> {
    public final T result;
    public final int statusCode;
    public final String reasonPhrase;
    public final long contentLength;

    public ResponseInfo(T result, int statusCode, String reasonPhrase, long contentLength) {
        this.result = result;
        this.statusCode = statusCode;
        this.reasonPhrase = reasonPhrase;
        this.contentLength = contentLength;
    }
}
