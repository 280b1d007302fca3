package com.evneren.gugu.module.movie.custom;

import android.support.annotation.Nullable;

import com.evneren.gugu.common.dialog.ConfirmCommand;
import com.evneren.gugu.modules.creation.data.MetaData;
import com.evneren.gugu.modules.creation.data.Properties;

import io.reactivex.Observable;
import io.reactivex.ObservableTransformer;

/**
 * BlockEditorGroup类和外界的桥梁
 */
public interface IBlockEditorBridge {
    /**
     * 返回的元素状态更新Android UI
     *
     * @param metaData 需要更新的数据
     */
    Observable<MetaData> selectEntityOnlyUpdateAndroidUI(MetaData metaData);


    /**
     * 很据MetaData更新界面状态，显示操作选中的耗材
     *
     * @param metaData 需要更新的数据
     */
    Observable<MetaData> selectEntityInCurrentBlockEditor(MetaData metaData);

    /**
     * 取消在BlockEditor中选中的对象
     */
    void cancelSelectedEntityInCurrentBlockEditor();

    /**
     * 从JAVA层叠加角色到场景上
     *
     * @param metaData 需要叠加的角色数据
     */
    void addEntityToCurrentBlock(MetaData metaData);

    /**
     * 从JAVA层删除当前Block中的下Entity
     *
     * @param metaData 需要删除的角色数据
     */
    void deleteEntityInCurrentBlock(MetaData metaData);

    /**
     * 调整元素的层级关系
     */
    void pushSelectedEntityDownInCurrentBlock();

    /**
     * 调整元素的层级关系
     */
    void pullSelectedEntityUpInCurrentBlock();

    /**
     * 获取当前选中的元素
     */
    @Nullable
    MetaData getCurrentSelectedMetaData();

    /**
     * 取消选中元素
     */
    void cancelSelectEntity();

    /**
     * 复制当前选中的元素
     */
    void copySelectedEntityInCurrentBlock();

    /**
     * 消耗耗材
     *
     * @param metaData 元素
     */
    void selectEntity(MetaData metaData);

    /**
     * Takes a ConfirmCommand, such as ExitCustomActionCommand, with its title, message and
     * accept/reject labels. The interface leaves what is done with it to the implementer.
     */
    void gotoConfirmCommend(ConfirmCommand command);

    /**
     * This may return null, and callers must handle that case.
     */
    @Nullable
    Properties getCurrentBlockProperties();

    /**
     * 清除某个图层下的所有耗材
     *
     * @param layer 图层ID
     */
    void clearLayerOfCurrentBlock(int layer);

    /**
     * 显示角色操作菜单
     *
     * @param id 角色id
     */
    void showCharacterDirectionTitleBar(int id);

    /**
     * 改变方向
     *
     * @param direction 方向
     */
    void turnCurrentCharacterDirection(int direction);

    /**
     * 转向下一个角色
     */
    void turnCurrentCharacterToNextDirection();

    /**
     * 显示点击元素菜单
     *
     * @param visible 是否显示
     */
    void showSelectedEntityTitleBar(boolean visible);

    /**
     * 点击了元素
     *
     * @param metaData 元素
     */
    void onClickEntity(MetaData metaData);

    /**
     * 恢复菜单栏和按钮栏
     */
    void restoreCurrentChildrenMenu();

    /**
     * 隐藏菜单栏和按钮栏
     */
    void hideCurrentChildrenMenu();

    /**
     * Rxjava中绑定生命周期，在onStop前结束
     */
    <T> ObservableTransformer<T, T> bindLoadingAndLife();

    /**
     * Rxjava中绑定生命周期，在onStop前结束
     *
     * @param message  消息
     * @param isRemove 取消订阅的时候将其取消
     */
    <T> ObservableTransformer<T, T> bindLoadingAndLife(String message, boolean isRemove);

    /**
     * Rxjava中绑定生命周期，在onStop前结束
     *
     * @param isRemove 取消订阅的时候将其取消
     */
    <T> ObservableTransformer<T, T> bindLoadingAndLife(boolean isRemove);

    <T> ObservableTransformer<T, T> bindToLifecycle();
}
