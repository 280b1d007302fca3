// Stands in for xUtils 2 (not served by any registry), written from the app's callers.
package com.lidroid.xutils.http;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Headers, query-string pairs and body parts (strings and files) of one request, in insertion order. */
public class RequestParams {
    final List<String[]> headers = new ArrayList<String[]>();
    final List<String[]> queryParams = new ArrayList<String[]>();
    final List<String[]> bodyParams = new ArrayList<String[]>();
    final List<Object[]> fileParams = new ArrayList<Object[]>();

    public void addHeader(String name, String value) {
        headers.add(new String[]{name, value});
    }

    public void addQueryStringParameter(String name, String value) {
        queryParams.add(new String[]{name, value});
    }

    public void addBodyParameter(String name, String value) {
        bodyParams.add(new String[]{name, value});
    }

    public void addBodyParameter(String name, File file) {
        fileParams.add(new Object[]{name, file});
    }
}
