package com.evneren.lib.share;

/**
 * Carries a share or login failure as two codes: the library's own category from the ERROR_
 * constants, and the error code reported by the underlying platform SDK.
 */
public class ShareException extends Exception {
    /** 未知 */
    public static final int ERROR_UNKNOWN = -1;
    /** 不支持的平台 */
    public static final int ERROR_PLATFORM_UNSUPPORTED = 0;
    /** 用户授权被拒绝 */
    public static final int ERROR_USER_AUTH_DENIED = 1;
    /** 分享发送失败 */
    public static final int ERROR_SEND_FAILED = 2;
    /** 用户被禁用 */
    public static final int ERROR_USER_BAN = 3;
    /** 解析数据失败 */
    public static final int ERROR_PARSE_DATA_FAILED = 4;
    /** 无网络,当前操作无法进行 */
    public static final int ERROR_NET_FAILED = 5;

    /**
     * Library category, one of the ERROR_ constants.
     */
    private int mErrorCode;
    /**
     * Code from the platform SDK; Share passes 0 when no platform exists.
     */
    private int mSrcErrorCode;

    /**
     * Leaves both codes at 0, which equals ERROR_PLATFORM_UNSUPPORTED rather than ERROR_UNKNOWN.
     */
    public ShareException() {
    }

    public ShareException(int errorCode, int srcErrorCode) {
        mErrorCode = errorCode;
        mSrcErrorCode = srcErrorCode;
    }

    public ShareException(String message, int errorCode, int srcErrorCode) {
        super(message);
        mErrorCode = errorCode;
        mSrcErrorCode = srcErrorCode;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public void setErrorCode(int errorCode) {
        mErrorCode = errorCode;
    }

    public int getSrcErrorCode() {
        return mSrcErrorCode;
    }

    public void setSrcErrorCode(int srcErrorCode) {
        mSrcErrorCode = srcErrorCode;
    }
}
