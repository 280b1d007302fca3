/*
 * Turns API failures into user feedback. Three error codes, each marking a lack of coins or
 * diamonds, open a balance-shortage dialog with a model picked for that code. Every other failure
 * is shown as a toast. Two separate ApiException types are handled: the app's own, which gives its
 * code through getErrorCode, and the core library's, which gives it through getCode.
 */
package com.evneren.gugu.modules.user.utils;

import android.content.Context;

import com.evneren.gugu.common.api.core.exception.ApiException;
import com.evneren.gugu.modules.user.model.CoinsLackDialogModel;
import com.evneren.gugu.modules.user.model.DiamondLackDialogModel;
import com.evneren.gugu.modules.user.model.GoldDiamondAutoExchangeDiamondDialogModel;
import com.evneren.gugu.modules.user.presenter.RemainingBalanceLackDialogPresenter;
import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.core.common.ToastUtils;
import com.evneren.lib.core.exception.ExceptionUtils;

public class DiamondLackUtils {
    /**
     * Example: an app ApiException with code "error_340" opens the coin-shortage dialog. The same
     * exception with any other code has its localized message toasted and logged. A library
     * ApiException with an unknown code is toasted but not logged. Any other throwable has its
     * description toasted and the throwable itself logged.
     */
    public static void onShowDialog(Context context, Throwable throwable) {
        if (throwable instanceof ApiException) {
            final ApiException apiException = (ApiException) throwable;
            final String errCode = apiException.getErrorCode();
            if (checkErrorCode(errCode)) {
                onShowDialog(context, errCode);
            } else {
                ToastUtils.show(throwable.getLocalizedMessage());
                LogUtils.e(throwable.getLocalizedMessage());
            }
        } else if (throwable instanceof com.evneren.lib.core.exception.ApiException) {
            final com.evneren.lib.core.exception.ApiException apiException =
                    (com.evneren.lib.core.exception.ApiException) throwable;
            final String errCode = apiException.getCode();
            if (checkErrorCode(errCode)) {
                onShowDialog(context, errCode);
            } else {
                ToastUtils.show(apiException.getMessage());
            }
        } else {
            ToastUtils.show(ExceptionUtils.getDescription(throwable));
            LogUtils.e(throwable);
        }
    }

    /**
     * 当前用户钻石、金币不足时，返回 true,无异常抛出;有异常，返回 false;
     */
    public static boolean isDiamondLack(Throwable throwable) {
        // Sorts errors the same way as onShowDialog but opens no dialog. Any non-matching error is
        // already toasted here before false is returned, so the caller does not need to report it
        // again.
        if (throwable instanceof ApiException) {
            final ApiException butlerException = (ApiException) throwable;
            final String errCode = butlerException.getErrorCode();
            if (!checkErrorCode(errCode)) {
                ToastUtils.show(throwable.getLocalizedMessage());
                LogUtils.e(throwable.getLocalizedMessage());
                return false;
            }

            return true;
        } else if (throwable instanceof com.evneren.lib.core.exception.ApiException) {
            final com.evneren.lib.core.exception.ApiException apiException =
                    (com.evneren.lib.core.exception.ApiException) throwable;
            final String errCode = apiException.getCode();
            if (!checkErrorCode(errCode)) {
                ToastUtils.show(apiException.getMessage());
                return false;
            }

            return true;
        } else {
            ToastUtils.show(ExceptionUtils.getDescription(throwable));
            return false;
        }
    }

    public static void onShowDialog(Context context, String errCode) {
        // The presenter, and with it the dialog, is created before the code is matched. The dialog
        // is only shown once setModel runs, so a code outside the three branches creates a dialog
        // that never appears.
        RemainingBalanceLackDialogPresenter presenter = RemainingBalanceLackDialogPresenter.newInstance(context);
        // "error_1702" selects GoldDiamondAutoExchangeDiamondDialogModel. Each model receives the
        // presenter so it can drive the dialog.
        if ("error_1702".equals(errCode)) {
            presenter.setModel(new GoldDiamondAutoExchangeDiamondDialogModel(context, presenter));
        } else if ("error_1701".equals(errCode)) {
            // 仅钻石不足
            presenter.setModel(new DiamondLackDialogModel(context, presenter));
        } else if ("error_340".equals(errCode)) {
            // 仅金币不足
            presenter.setModel(new CoinsLackDialogModel(context, presenter));
        }
    }

    /**
     * 需要拦截的 code
     */
    private static boolean checkErrorCode(String code) {
        // These codes must match the branches in onShowDialog(Context, String). A code accepted
        // here but not matched there would pass both checks and still show no dialog.
        return "error_1701".equals(code) || "error_1702".equals(code) || "error_340".equals(code);
    }
}
