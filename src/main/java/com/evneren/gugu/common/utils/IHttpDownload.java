package com.evneren.gugu.common.utils;

/**
 * The shared-base name of {@link com.evneren.gugu.utils.IHttpDownload}.
 */
public interface IHttpDownload extends com.evneren.gugu.utils.IHttpDownload {
}
