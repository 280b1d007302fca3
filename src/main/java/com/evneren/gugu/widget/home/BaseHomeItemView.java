/*
 * Base for home list item views: a subclass builds its view once through getInflater and fills it
 * for each item through getView, while an untyped slot holds any object the caller attaches.
 */
package com.evneren.gugu.widget.home;

import android.content.Context;
import android.view.View;

/**
 * 用来做Home页列表每个Item对应视图的基础封装类
 *
 * @param <S>
 */
public abstract class BaseHomeItemView<S> {

    /**
     * 业务对象
     */
    private Object object;
    /**
     * 上下文
     */
    private Context context;
    /**
     * 需要显示的View
     */
    private View contextView;

    /**
     * getInflater is called from this constructor before subclass field initializers run, so it
     * may rely only on the context and on what this base class already holds.
     */
    public BaseHomeItemView(Context context) {
        this.context = context;
        if (this.contextView == null)
            this.contextView = this.getInflater();
    }

    public void setObject(Object object) {
        this.object = object;
    }

    public Object getObject() {
        return object;
    }

    /**
     * 返回getInflater生成的view
     */
    public View getContextView() {
        return this.contextView;
    }

    public Context getContext() {
        return this.context;
    }

    /**
     * 返回泛型对应的view
     */
    public abstract View getView(S data);

    /**
     * 复写此方法，返回视图对象
     */
    public abstract View getInflater();
}
