/*
 * Plain holder for a reply's status, raw stream, body text and headers.
 */
package com.evneren.gugu.common.api.core;

import java.io.InputStream;

public class Response {
    public int status;
    public InputStream inputStream;
    public String result;
    public Head head;
}
