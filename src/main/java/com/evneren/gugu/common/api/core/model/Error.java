/*
 * Holds a server error code and maps known codes to a message handed to _failed. handleGlobalError
 * logs the code, then tests it in a fixed order by substring match. Codes 888 and 000 pass the
 * caller's message through, while 375, 777, 303, 306 and 376 use string resources from the
 * application context. It returns true when it handled the error. It returns false only for an
 * unknown or null code with showToast off, leaving the caller to deal with it.
 */
package com.evneren.gugu.common.api.core.model;

import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.GuGuContextUtil;
import com.evneren.gugu.modules.create.game.CreateUtils;

import java.io.Serializable;

public class Error implements Serializable {
    private static final long serialVersionUID = 1L;

    public static final String ERROR_000 = "error_000";//服务器异常

    public static final String ERROR_1802 = "error_1802";//没有这个用户的信息记录

    public static final String ERROR_888 = "error_888";//缺少必要的参数

    public static final String ERROR_1801 = "error_1801";

    private String error_code;

    public String getError_code() {
        return error_code;
    }

    public void setError_code(String error_code) {
        this.error_code = error_code;
    }

    /**
     * 基础处理 Error_888 error_000 缺少必要参数和网络异常
     */
    public boolean handleGlobalError(boolean showToast, String msg) {
        CreateUtils.tracerr(this,"get error: " + getError_code() + ", " + msg);

        // contains is used, so a code such as "x_error_306_y" still matches, and the first
        // matching branch wins. A null code skips every branch.
        if (getError_code() != null && getError_code().contains(ERROR_888)) {// 缺少必要的参数
            _failed(msg);
        } else if (getError_code() != null && getError_code().contains(ERROR_000)) {// 服务器异常
            _failed(msg);
        } else if (getError_code() != null && getError_code().contains("error_375")) {// 昵称过长
            _failed(GuGuContextUtil.getApplication().getString(R.string.renickname));
        } else if (getError_code() != null && getError_code().contains("error_777")) {// 系统错误
            _failed(GuGuContextUtil.getApplication().getString(R.string.api_failure));
        } else if (getError_code() != null && getError_code().contains("error_303")) {// 参数错误
            _failed(GuGuContextUtil.getApplication().getString(R.string.error303));
        } else if (getError_code() != null && getError_code().contains("error_306")) {//未登录
            _failed(GuGuContextUtil.getApplication().getString(R.string.error306));
        } else if (getError_code() != null && getError_code().contains("error_376")) {//未知错误
            _failed(GuGuContextUtil.getApplication().getString(R.string.error376));
        } else {
            // Example: code "error_999" with showToast true sends msg to _failed and returns true.
            // With showToast false nothing is reported and false is returned.
            if (showToast) {
                _failed(msg);
            } else {
                return false;
            }
        }
        return true;
    }

    /**
     * 处理失败消息提示的封装方法
     */
    protected void _failed(String msg) {
        // Only traces the message here; subclasses can override this protected method to report it
        // another way.
        CreateUtils.trace(this,"_failed() " + msg, msg);
    }
}
