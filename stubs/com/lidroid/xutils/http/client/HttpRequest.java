// Stands in for xUtils 2 (not served by any registry), written from the app's callers.
package com.lidroid.xutils.http.client;

public class HttpRequest {
    public enum HttpMethod {
        GET, POST, DELETE
    }
}
