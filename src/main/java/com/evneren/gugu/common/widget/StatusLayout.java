/*
 * Overlays a full-size loading widget on whatever content the layout holds, and switches it
 * between hidden and four shown states (loading, error, empty, custom). Each setter records the
 * state and its drawable and string resources, then updates the widget if it already exists. On
 * every layout pass the widget is created or re-attached as the last child, and the recorded state
 * and retry listener are applied to it again. So setters may be called before the first layout,
 * and their state shows once the widget is attached.
 */
package com.evneren.gugu.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.evneren.gugu.common.interfaces.OnLoadingAgainListener;
import com.evneren.gugu.common.widget.home.ComicLoadingWidget;
import com.evneren.gugu.modules.create.game.CreateUtils;

public class StatusLayout extends FrameLayout {
    /**
     * Status codes kept in status. The field's default value 0 means NORMAL, so a fresh layout
     * starts with the overlay hidden.
     */
    static final int NORMAL = 0;
    static final int LOADING = 1;
    static final int ERROR = 2;
    static final int EMPTY = 3;
    static final int CUSTOM = 4;
    /**
     * 当前状态
     */
    int status;
    /**
     * 当前LoadingView的图片资源
     */
    int drawableRes;
    /**
     * 当前LoadingView显示的文字资源
     */
    int strRes;

    /**
     * 动漫风格的加载动画View
     */
    ComicLoadingWidget comicLoadingWidget;

    public StatusLayout(Context context) {
        super(context);
    }

    public StatusLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StatusLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        /** 每次layout, 检查ComicLoadingWidget是否存在且在StatusLayout的最顶层 */
        checkComicLoadingWidget();
        // Runs after the check so the widget is already in the child list when the frame lays out
        // its children.
        super.onLayout(changed, left, top, right, bottom);
    }

    /** 检查ComicLoadingWidget的合法性 */
    private void checkComicLoadingWidget() {
        if (comicLoadingWidget == null) { /** 1. comicLoadingWidget不存在, 创建comicLoadingWidget */
            comicLoadingWidget = new ComicLoadingWidget(getContext());
            addComicLoadingWidget(comicLoadingWidget);
        } else {
            // A FrameLayout draws later children over earlier ones, so the widget must be the last
            // child to cover content added after it. For example, with three children it must sit
            // at index 2.
            int index = indexOfChild(comicLoadingWidget);
            if (index == -1) { /** 2. 没有在View树中, 加入View树 */
                addComicLoadingWidget(comicLoadingWidget);
            } else if (index != (getChildCount() - 1)) { /** 3. 不在最顶层, 则移除, 再添加 */
                removeView(comicLoadingWidget);
                addComicLoadingWidget(comicLoadingWidget);
            }
        }
    }

    /** 将comicLoadingWidget添加到View Tree中 */
    private boolean addComicLoadingWidget(ComicLoadingWidget comicLoadingWidget) {
        if (comicLoadingWidget == null) {
            CreateUtils.trace(this, "cannot add a null comic loading widget to status layout");
            return false;
        }

        // FrameLayout's default params are MATCH_PARENT in both directions, so the overlay spans
        // the whole layout.
        LayoutParams lp = this.generateDefaultLayoutParams();

        /** 初始状态为隐藏loading界面, 显示正常内容 */
        comicLoadingWidget.setVisibility(View.GONE);
        /** 重新设置文字点击重新加载事件 */
        comicLoadingWidget.setOnLoadingAgainClickListener(listener);
        // addViewInLayout adds the child without requesting another layout, which matters because
        // this runs from inside onLayout. Index -1 appends it as the topmost child.
        boolean result = addViewInLayout(comicLoadingWidget, -1, lp);
        if (result) {
            /** 刷新界面 */
            switch (status) {
                case NORMAL:
                    setNormal();
                    break;
                case LOADING:
                    setLoading(drawableRes, strRes);
                    break;
                case ERROR:
                    setError(drawableRes, strRes);
                    break;
                case EMPTY:
                    setEmpty(drawableRes, strRes);
                    break;
                case CUSTOM:
                    setCustom(drawableRes, strRes);
                    break;
            }
        }
        return result;
    }

    /**
     * 隐藏loading界面, 显示正常内容
     */
    public void setNormal() {
        status = NORMAL;
        if (comicLoadingWidget != null) {
            comicLoadingWidget.setVisibility(View.GONE);
        }
    }

    /**
     * 显示内容为loading的界面
     */
    public void setLoading(int drawableRes, int strRes) {
        status = LOADING;
        this.drawableRes = drawableRes;
        this.strRes = strRes;

        if (comicLoadingWidget != null) {
            // The first argument selects the widget's mode: 0 here, 1 in setError, 2 in setEmpty
            // and 3 in setCustom.
            comicLoadingWidget.setComicLoading(0, drawableRes, strRes);
            comicLoadingWidget.setVisibility(View.VISIBLE);
        }

    }

    /**
     * 显示内容为error的界面
     */
    public void setError(int drawableRes, int strRes) {
        status = ERROR;
        this.drawableRes = drawableRes;
        this.strRes = strRes;

        if (comicLoadingWidget != null) {
            comicLoadingWidget.setComicLoading(1, drawableRes, strRes);
            comicLoadingWidget.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 显示内容为empty的界面
     */
    public void setEmpty(int drawableRes, int strRes) {
        status = EMPTY;
        this.drawableRes = drawableRes;
        this.strRes = strRes;

        if (comicLoadingWidget != null) {
            comicLoadingWidget.setComicLoading(2, drawableRes, strRes);
            comicLoadingWidget.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 显示内容为自定义的界面
     */
    public void setCustom(int drawableRes, int strRes) {
        status = CUSTOM;
        this.drawableRes = drawableRes;
        this.strRes = strRes;

        if (comicLoadingWidget != null) {
            comicLoadingWidget.setComicLoading(3, drawableRes, strRes);
            comicLoadingWidget.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Kept so that a widget created or re-attached later in addComicLoadingWidget gets the same
     * listener.
     */
    OnLoadingAgainListener listener;

    /**
     * 设置Loading界面文字点击事件
     */
    public void setOnLoadingAgainListener(OnLoadingAgainListener listener) {
        this.listener = listener;

        // If no widget exists yet, the listener is only stored and gets attached when the widget
        // is added.
        if (comicLoadingWidget != null) {
            comicLoadingWidget.setOnLoadingAgainClickListener(listener);
        }
    }
}
