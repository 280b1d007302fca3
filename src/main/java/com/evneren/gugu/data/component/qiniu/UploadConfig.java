/*
 * Upload settings: a debug flag read at class load and a retry limit.
 */
package com.evneren.gugu.data.component.qiniu;

import com.evneren.lib.core.app.AppUtils;

/**
 * 配置文件
 */
class UploadConfig {
    private UploadConfig() {}
    final static boolean DEBUG = AppUtils.isDebug();

    /** 上传最多重试次数 **/
    final static int DEFAULT_RETRY_COUNT = 1;
}
