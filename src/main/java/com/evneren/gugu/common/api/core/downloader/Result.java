/*
 * Hunt outcome; tmpFile is set only for network loads awaiting rename.
 */
package com.evneren.gugu.common.api.core.downloader;

import java.io.File;

public class Result {
    public enum LoadFrom{
        MEMORY, DISK, NETWORK
    }
    public LoadFrom loadFrom;
    public File target;
    File tmpFile;
    public String url;
}
