/*
 * Concrete header that uses the card layout and only inherits the shared behaviour of
 * AbsAnotherHeaderView. Its initView and onSetData hooks are empty, so it binds nothing beyond the
 * common views, and getHeightFix always returns 0.
 */
package com.evneren.gugu.modules.another.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

import com.evneren.gugu.R;
import com.evneren.gugu.data.model.user.UserInfo;

public class AnotherCardHeaderView extends AbsAnotherHeaderView {

    public AnotherCardHeaderView(Context context) {
        this(context, null);
    }

    public AnotherCardHeaderView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AnotherCardHeaderView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.view_another_header_card;
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void onSetData(UserInfo data) {

    }

    @Override
    public int getHeightFix() {
        return 0;
    }
}
