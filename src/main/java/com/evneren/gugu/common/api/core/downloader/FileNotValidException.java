/*
 * Marks a file that failed its hash check; it fails without retry.
 */
package com.evneren.gugu.common.api.core.downloader;

import java.io.IOException;

public class FileNotValidException extends IOException {
    public FileNotValidException(String message) {
        super(message);
    }
}
