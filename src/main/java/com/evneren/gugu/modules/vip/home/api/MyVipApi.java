/*
 * Fetches the user's VIP data from the server and hands the parsed result to a caller-supplied
 * callback. Each public method builds a Request from one of the path strings, calls setMethod(0),
 * and sends it with a RequestCallback bound to the activity. On success it reads one field from
 * the response's data object. Failures from the request layer are turned into a message passed to
 * onFailed. All three callback types extend one private interface, so every caller implements the
 * same failure method plus its own typed onSuccess.
 */
package com.evneren.gugu.modules.vip.home.api;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gson.reflect.TypeToken;
import com.evneren.gugu.common.api.AbsApi;
import com.evneren.gugu.common.api.core.Request;
import com.evneren.gugu.common.api.core.callback.RequestCallback;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.common.utils.JSONHelper;
import com.evneren.gugu.modules.vip.home.data.VipInfo;
import com.evneren.gugu.modules.vip.home.data.VipPrivilege;

import java.util.List;

public class MyVipApi extends AbsApi {
    /**
     * Query strings passed to Request.build, one per public method below; the m, c and a
     * parameters are sent exactly as written.
     */
    private static String VIP_INFO = "?m=Api&c=UserExtend&a=get_vip_info";
    private static String IS_VIP = "?m=Api&c=UserExtend&a=check_vip_user";
    private static String VIP_PRIVILEGE = "?m=Api&c=UserExtend&a=get_vip_privilege";


    public MyVipApi(Activity activity) {
        super(activity);
    }

    /**
     * 获取VIP特权列表
     */
    public void getVipPrivilegeList(final VipPrivilegeCallback callback) {
        Request.build(VIP_PRIVILEGE)
                .setMethod(0)
                .sendRequest(new RequestCallback(getActivity()) {
                    @Override
                    protected void onSuccess(ApiResult result) {
                        // Reads the array under the "list" key of the response data; the anonymous
                        // TypeToken subclass keeps the List<VipPrivilege> element type that
                        // erasure would otherwise drop, so JSONHelper can build VipPrivilege
                        // objects.
                        final List<VipPrivilege> list = JSONHelper.fromJson(result.getData().getAsJsonObject().get("list"), new TypeToken<List<VipPrivilege>>() {
                        }.getType());
                        callback.onSuccess(list);
                    }

                    // Only the message reaches the caller; the exception is not passed on.
                    @Override
                    protected void onFail(Exception e, String message) {
                        callback.onFailed(message);
                    }
                });
    }


    /**
     * 获取 我的 Vip 信息
     */
    public void getVipInfo(final VipInfoCallback callback) {
        Request.build(VIP_INFO)
                .setMethod(0)
                .sendRequest(new RequestCallback(getActivity()) {
                    @Override
                    protected void onSuccess(ApiResult result) {
                        VipInfo vipInfo = JSONHelper.fromJson(result.getData().getAsJsonObject().get("info"), VipInfo.class);
                        // A null result for the "info" object is reported through onFailed with
                        // the response's own message, so VipInfoCallback.onSuccess is only called
                        // with a non-null object, as its @NonNull annotation states.
                        if (vipInfo != null) {
                            callback.onSuccess(vipInfo);
                        } else {
                            callback.onFailed(result.getMessage().getMessage());
                        }
                    }

                    @Override
                    protected void onFail(Exception e, String message) {
                        callback.onFailed(message);
                    }
                });
    }


    /**
     * 是不是Vip
     */
    public void queryIsVip(final IsVipCallback callback) {
        Request.build(IS_VIP)
                .setMethod(0)
                .sendRequest(new RequestCallback(getActivity()) {
                    @Override
                    protected void onSuccess(ApiResult result) {
                        // Only an is_vip value of exactly 1 counts as VIP; 0, 2 or any other
                        // integer gives false.
                        int isVip = result.getData().getAsJsonObject().get("is_vip").getAsInt();
                        callback.onSuccess(isVip == 1);
                    }

                    @Override
                    protected void onFail(Exception e, String message) {
                        callback.onFailed(message);
                    }
                });
    }


    /**
     * Failure method shared by the three callback types; being private, callers implement one of
     * the public subinterfaces, each of which adds a typed onSuccess.
     */
    private interface Callback {
        void onFailed(String message);
    }

    public interface IsVipCallback extends Callback {
        void onSuccess(boolean isVip);
    }

    public interface VipInfoCallback extends Callback {
        void onSuccess(@NonNull VipInfo vipInfo);
    }

    public interface VipPrivilegeCallback extends Callback {
        void onSuccess(@Nullable List<VipPrivilege> privilegeList);
    }
}
