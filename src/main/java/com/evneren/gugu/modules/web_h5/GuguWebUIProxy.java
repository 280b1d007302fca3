package com.evneren.gugu.modules.web_h5;

import android.content.Intent;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.app.FragmentManager;
import android.webkit.WebView;

import com.evneren.gugu.common.interfaces.IDialogManager;
import com.evneren.lib.app.ContextProxy;
import com.trello.rxlifecycle2.LifecycleTransformer;

import io.reactivex.ObservableTransformer;

public interface GuguWebUIProxy extends IDialogManager {

    /**
     * 页面响应回调
     * @param dialogKey 响应key
     */
    void onBind(int dialogKey);

    /**
     * 获取启动该页面的Intent
     */
    Intent getActivityIntent();

    int getStatusBarHeight();

    /**
     * 获取当前通道模式
     * <p>旧版本{@link Dramas.GuguDrama#DRAMA_TYPE_FLASH}</p>
     * <p>新版本{@link Dramas.GuguDrama#DRAMA_TYPE_GCOMIC}</p>
     * @param channelKey 值含义(已过时)<br>x当前通道key<br>y当前通道信息<br>type当前通道模式<br>channelType当前通道目标
     * @return {@link Dramas.GuguDrama#DRAMA_TYPE_FLASH}或{@link Dramas.GuguDrama#DRAMA_TYPE_GCOMIC}
     */
    int getCurrentChannelMode(String channelKey);

    void hideChannelBar();

    /**
     * 调用JS代码
     * @param function 方法调用语句
     */
    void callJsFunction(String function);

    void setActivityResult(int resultCode);

    /**
     *
     * @return 是否为亮状态栏主题如默认false或白色状态栏底部黑字黑色图标
     */
    boolean isLightStatusBarTheme();

    void setStatusBarTheme(boolean isLight);

    /**
     * 绑定到生命周期，OnDestroy时候取消
     */
    <T> LifecycleTransformer<T> bindToLifecycle();

    void onBackPressed();

    void close();

    ContextProxy getContextProxy();

    WebView getWebView();

    FragmentManager getSupportFragmentManager();

    /**
     * 绑定loading显示和隐藏到生命周期，OnDestroy时候取消
     */
    <T> ObservableTransformer<T, T> bindLoadingAndLife(@Nullable String text, boolean isCancelable);
    /**
     * 显示标题栏
     */
    void showTitleBar();

    /**
     * 隐藏标题栏
     */
    void hideTitleBar();

    /**
     * 显示标题栏左侧关闭按钮
     */
    void setShowTitleBarCloseBtn(boolean show);

    /**
     * 设置标题栏样式
     * @param bgColor 背景颜色
     * @param color 标题颜色
     */
    void setTitleBarStyle(@ColorInt int bgColor, @ColorInt int color);

    /**
     * 设置标题栏主菜单
     * @param configText 菜单配置文字
     * @param action 菜单标示
     */
    void setTitleBarPrimaryMenu(String configText, String action);

    /**
     * 设置标题栏次菜单
     * @param configText 菜单配置文字
     * @param action 菜单标示
     */
    void setTitleBarMinorMenu(String configText, String action);

    /**
     * 标题栏只有一个菜单
     * @param configText 菜单配置文字
     * @param action 菜单标示
     */
    void setTitleBarRightBtnText(String configText, String action);

    /**
     * 显示钻石
     * @param action 菜单标示
     */
    void showDiamondInTitleBarRightBtn(String action, int diamonds);

    /**
     * 显示订阅按钮
     * @param action 菜单标示
     */
    void showSubscribeBtn(String action);

    /**
     * 再设置定制化标题后还原到应用默认标题显示
     */
    void resetTitleBar();


    /**
     * 设置自动显示标题栏
     */
    void setAutoShowTitleBar(boolean autoShowTitleBar);

    /**
     * 设置状态栏返回按钮
     */
    void showTitleBarBackBtn(@DrawableRes int imgRes);

    /**
     * 设置标题居中
     */
    void setTitleCenter(@StringRes int title);

    /**
     * 设置标题
     */
    void setTitle(String title);

    /**
     * XXX这个方法完全不可靠，仅不影响功能的情况下给默认类型的list页面使用
     * <p>
     * 设置list页面标题
     * @param title 标题
     */
    @Deprecated
    void setListTitle(String title);


    /**
     * 设置list页面标题
     * @param titleResId 标题的String id
     */
    void setListTitleNew(@StringRes int titleResId);

    void openWeChat();

    boolean requestPermission(String permission);
}
