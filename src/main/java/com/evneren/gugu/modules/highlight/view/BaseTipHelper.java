/*
 * Base type for tip helpers; initView receives the tip view and its owning HighLight.
 */
package com.evneren.gugu.modules.highlight.view;

import android.view.View;

import com.evneren.gugu.modules.highlight.HighLight;

public abstract class BaseTipHelper {
    public abstract void initView(View helper, HighLight highLight);
}
