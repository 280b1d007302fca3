/*
 * A contract for a page object that builds its view from an inflater and later returns it.
 */
package com.evneren.gugu.common.widget.create;

import android.view.LayoutInflater;
import android.view.View;

public interface Page {

    public View setContentView(LayoutInflater layoutInflater);

    /**
     * 返回当前的View
     * @return
     */
    public View getView();



}
