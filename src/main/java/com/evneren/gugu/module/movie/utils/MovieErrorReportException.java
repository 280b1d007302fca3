/*
 * A fatal exception type for errors the movie module reports; each of its three constructors
 * passes a message, a cause, or both unchanged to FatalException.
 */
package com.evneren.gugu.module.movie.utils;

import com.evneren.lib.core.exception.FatalException;

/**
 * 剧情模块上报异常
 */
public class MovieErrorReportException extends FatalException {

    private static final long serialVersionUID = -8026395745343526925L;

    public MovieErrorReportException(String message) {
        super(message);
    }

    public MovieErrorReportException(String message, Throwable cause) {
        super(message, cause);
    }

    public MovieErrorReportException(Throwable cause) {
        super(cause);
    }
}
