/*
 * A base class for page objects. The constructor stores the context and at once calls the
 * subclass's setContentView, and keeps the returned view as the one getView returns. Because this
 * call happens inside the superclass constructor, subclass fields are still unset while
 * setContentView runs. Helpers read strings, colours and trimmed text through the stored context.
 */
package com.evneren.gugu.common.widget.create;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

public abstract class STBaseView implements Page {
    protected Context context;
    protected View baseView;

    public STBaseView(Context context) {
        super();
        this.context = context;
        // This call dispatches to the subclass before that subclass's own constructor body has
        // run.
        baseView = setContentView(LayoutInflater.from(context));
    }

    protected Context getContext() {

        return context;
    }

    @Override
    public View getView() {

        return baseView;
    }

    /**
     * 获得string
     * @param resourcesId
     * @return
     */
    public String getResourcesStr(int resourcesId){
        return  getContext().getResources().getString(resourcesId);
    }
    /**
     * 获得颜色
     * @param resourcesId
     * @return
     */
    public int getResourcesColor(int resourcesId){
        return  getContext().getResources().getColor(resourcesId);
    }

    /**
     * 获取View里面的String值
     * @param textView
     * @return
     */
    public String getViewStr(TextView textView){
        // Leading and trailing whitespace is dropped; for example, "  hi " becomes "hi", and text
        // of only spaces becomes "".
        return textView.getText().toString().trim();
    }
}
