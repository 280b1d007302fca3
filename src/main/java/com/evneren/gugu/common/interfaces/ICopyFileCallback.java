/*
 * Reports the result of a file copy, with the exception on failure.
 */
package com.evneren.gugu.common.interfaces;

public interface ICopyFileCallback {
    void copySuccess(String targetPath, String dstPath);

    void copyFail(String targetPath, String dstPath, Exception e);
}
