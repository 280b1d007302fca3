package com.evneren.gugu.common.widget.marquee;

import android.view.View;

/**
 * 滚动条Item点击事件
 *
 * @param <E> Model数据类型
 */
public interface OnItemClickListener<E> {

    /**
     * 滚动条UI点击时响应
     *
     * @param itemView 控件
     * @param data     需要显示的数据
     * @param position 数据索引
     */
    void onItemClickListener(View itemView, E data, int position);
}
