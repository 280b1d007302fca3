/*
 * Web activity for the drama pages. Its static helpers build a URL on the drama server from a hash
 * route plus the drama ID, put it under "key_url", and open this activity either plainly or for a
 * result. While running, it reports native events back to the page by calling JavaScript functions
 * and records successful shares through H5PlaysModel. When destroyed, it clears a flag on the
 * shared ImagePicker.
 */
package com.evneren.gugu.modules.web_h5;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.evneren.gugu.common.utils.IntentUtil;
import com.evneren.gugu.data.model.config.Config;
import com.evneren.gugu.modules.conference.imagepicker.ImagePicker;
import com.evneren.gugu.modules.web_h5.event.H5Event;
import com.evneren.gugu.modules.web_h5.interfaces.GuguJsSDK;
import com.evneren.gugu.modules.web_h5.model.H5PlaysModel;
import com.evneren.lib.app.ContextProxy;

public class H5PlaysActivity extends GuguWebActivity {

    /**
     * 打开剧本
     */
    public static void open(ContextProxy contextProxy, String url) {
        // Every launcher in this class passes the page address under this same "key_url" key.
        Intent intent = new Intent(contextProxy.getContext(), H5PlaysActivity.class);
        intent.putExtra("key_url", url);
        contextProxy.startActivity(intent);
    }

    public static void openForResult(Activity activity, String url, int requestCode) {
        Intent intent = new Intent();
        intent.putExtra("key_url", url);
        intent.setClass(activity, H5PlaysActivity.class);
        // Started through IntentUtil with an animation; the result comes back to the activity's
        // onActivityResult under requestCode.
        IntentUtil.startActivityFroResultWithAnim(activity, intent, requestCode);
    }

    public static void openForResult(Fragment fragment, String url, int requestCode) {
        Intent intent = new Intent();
        intent.putExtra("key_url", url);
        intent.setClass(fragment.getContext(), H5PlaysActivity.class);
        // Using the fragment's own startActivityForResult sends the result to the fragment rather
        // than to its host activity.
        fragment.startActivityForResult(intent, requestCode);
    }

    /**
     * 阅读剧本
     */
    public static void readDramaByID(Context context, String sid) {
        // Wraps the plain Context in a ContextProxy so both overloads share one path.
        readDramaByID(new ContextProxy(context), sid);
    }

    /**
     * 阅读剧本
     */
    public static void readDramaByID(ContextProxy contextProxy, String sid) {
        // For sid "42" this gives the drama server address followed by "#/read/42".
        String url = Config.getDramaServer() + "#/read/" + sid;
        open(contextProxy, url);
    }

    /**
     * 阅读剧本
     */
    public static void readDramaByIDForCommentTask(Context context, String sid) {
        Intent intent = new Intent();
        // Builds the same URL as readDramaByID but adds a "key_is_comment_task" flag set to true,
        // and starts the activity with an animation through IntentUtil instead of ContextProxy.
        intent.putExtra("key_is_comment_task", true);
        String url = Config.getDramaServer() + "#/read/" + sid;
        intent.putExtra("key_url", url);
        intent.setClass(context, H5PlaysActivity.class);
        IntentUtil.startActivityWithAnim(context, intent);
    }

    /**
     * 编辑剧本标题
     */
    public static void editDramaByID(Activity activity, String sid, int requestCode) {
        // For sid "42" the route is "#/publish/42/1"; the trailing 1 is fixed in both overloads.
        String url = Config.getDramaServer() + "#/publish/" + sid + "/1";
        openForResult(activity, url, requestCode);
    }

    /**
     * 编辑剧本标题
     */
    public static void editDramaByID(Fragment fragment, String sid, int requestCode) {
        String url = Config.getDramaServer() + "#/publish/" + sid + "/1";
        openForResult(fragment, url, requestCode);
    }

    /**
     * 编辑剧本内容
     */
    public static void editDramaContentByID(Activity activity, String sid, int requestCode) {
        // Uses the route "#/init/" plus sid, opened for a result under the caller's requestCode.
        String url = Config.getDramaServer() + "#/init/" + sid;
        openForResult(activity, url, requestCode);
    }

    /**
     * 编辑剧本内容
     */
    public static void editDramaContentByID(Fragment fragment, String sid, int requestCode) {
        String url = Config.getDramaServer() + "#/init/" + sid;
        openForResult(fragment, url, requestCode);
    }

    /**
     * 编辑剧本角色
     */
    public static void editDramaRoleByID(Activity activity, String sid, int requestCode) {
        // Role editing has only an Activity overload; its route is "#/addrole/" plus sid.
        String url = Config.getDramaServer() + "#/addrole/" + sid;
        openForResult(activity, url, requestCode);
    }


    /**
     * Protected so subclasses can set it; the getter returns whatever is stored, which is null
     * until something assigns it.
     */
    protected PlatformActionListener mPlatformActionListener;

    public PlatformActionListener getPlatformActionListener() {
        return mPlatformActionListener;
    }

    /**
     * 分享成功，通知页面
     */
    public void onShareComplete(Platform platform) {
        // Calls the page's global shareSuccess() function with no arguments.
        callJsFunction("shareSuccess()");
    }

    /**
     * 页面事件，由自己注册EventBus的子类处理（打赏事件由guguJsSDK处理）
     */
    public void onResult(H5Event event) {
    }

    /**
     * 已登录，通知页面继续
     */
    public void openCreate() {
        // Invokes logined() with no arguments on the current page.
        callJsFunction("logined()");
    }

    @Override
    protected void onDestroy() {
        // ImagePicker is a shared singleton, so the flag is reset before teardown to keep it from
        // carrying over to later uses of the picker.
        ImagePicker.getInstance().setShowFmpz(false);
        super.onDestroy();
    }

    @Override
    protected void onCreateWebView() {
        // guguJsSDK is inherited from the parent and is used only after the parent's setup has
        // run.
        super.onCreateWebView();
        guguJsSDK.setOnSharedResultListener(new GuguJsSDK.OnSharedResultListener() {
            @Override
            public void onShareSuccess(String channel, String dramaId) {
                // The channel is ignored; only the drama ID is passed to a new H5PlaysModel's
                // shareDramaRequest.
                new H5PlaysModel(H5PlaysActivity.this).shareDramaRequest(dramaId);
            }

            @Override
            public void onShareFailed(String channel, String dramaId) {

            }

            @Override
            public void onShareCancel(String channel) {

            }
        });
    }

    @Override
    public String getPageName() {
        // Returns a fixed page identifier to the parent class.
        return "dhjydy";
    }
}
