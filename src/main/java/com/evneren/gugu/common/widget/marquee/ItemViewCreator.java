package com.evneren.gugu.common.widget.marquee;

import android.support.annotation.NonNull;
import android.view.View;

/**
 * 跑马灯UI适配器
 *
 * @param <DATA> 数据类型
 */
public interface ItemViewCreator<DATA> {

    /**
     * 用于创建UI
     *
     * @param parent 父容器（某些属性要用到父容器属性）
     * @return UI
     */
    @NonNull
    View createItemView(@NonNull MarqueeLayout<DATA> parent);

    /**
     * 当显示该UI时，绑定数据
     * @param itemView 需要绑定数据UI
     * @param data 绑定数据
     * @param dataIndex 数据在数据列表中的位置
     */
    void onBindData(@NonNull View itemView, @NonNull DATA data, int dataIndex);
}
