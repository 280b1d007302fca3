package com.evneren.gugu.common.api.core.downloader;

import java.io.IOException;

/**
 * The server answered with an error status. An IOException subtype, so it must be caught ahead of
 * IOException; FileHunter fails it without retry.
 */
public class ResponseException extends IOException {
    final int responseCode;

    public ResponseException(String message, int responseCode) {
        super(message);
        this.responseCode = responseCode;
    }
}
