/*
 * Tracks, during one navigation run toward a target string, which screen classes have been
 * entered, keyed by their simple class names. All state is static, so every caller of
 * getInstance() shares one chain, target and enabled flag. startGZQRouter must run first, since
 * set and unset do nothing until then; clearGZQRouter turns tracking off again.
 */
package com.evneren.gugu.data.repository;

import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * 界面跳转路由
 * <p>
 * 记录路由启动后经过的界面
 */

public final class GZQRouter {

    private static final String TAG = "GZQRouter";

    private static Map<String, String> mGZQRouteChain = new HashMap<>();

    private static GZQRouter sGZQRouter = null;

    public static GZQRouter getInstance() {
        if (null == sGZQRouter) {
            synchronized (GZQRouter.class) {
                if (null == sGZQRouter) {
                    sGZQRouter = new GZQRouter();
                }
            }
        }

        return sGZQRouter;
    }

    private static boolean mGZQRouterEnable = false;

    private static String mTarget = null;

    @Nullable
    public String getTarget() {
        return mTarget;
    }

    public boolean isValid() {
        // Valid only while enabled and with at most five recorded classes; after six distinct set
        // calls the size is 6 and this returns false, and unset can bring it back down.
        return mGZQRouterEnable && mGZQRouteChain.size() <= 5;
    }

    /**
     * 启动一次路由
     *
     * @param target 路由目标
     */
    public void startGZQRouter(String target) {
        mGZQRouterEnable = true;
        mTarget = target;
        mGZQRouteChain.clear();
    }

    /**
     * 清除/关闭本次路由
     * <p>
     * 必须手动调用
     */
    public void clearGZQRouter() {
        mGZQRouterEnable = false;
        mTarget = null;
        mGZQRouteChain.clear();
    }

    /**
     * @param obj 要记录到路由链中的界面
     */
    public void set(Object obj) {
        if (mGZQRouterEnable
                && null != mTarget
                && !TextUtils.isEmpty(mTarget)) {
            String simpleName = obj.getClass().getSimpleName();
            // The first set for a class wins and later ones do not overwrite it; obj must be
            // non-null because getClass() is called on it.
            if (!mGZQRouteChain.containsKey(simpleName)) {
                mGZQRouteChain.put(simpleName, mTarget);
            }
        }
    }

    public void unset(Object o) {
        if (mGZQRouterEnable
                && null != mTarget
                && !TextUtils.isEmpty(mTarget)) {
            String simpleName = o.getClass().getSimpleName();
            if (mGZQRouteChain.containsKey(simpleName)) {
                Log.d(TAG, "remove key[" + simpleName + "] from map..");
                mGZQRouteChain.remove(simpleName);
            }
        }
    }
}
