package com.evneren.gugu.modules.another.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.evneren.gugu.R;
import com.evneren.gugu.data.model.user.UserInfo;
import com.google.gson.Gson;

/**
 * The plain header of a user page, used when the user shows no role card. It binds only the
 * common data; the page background is sized to it without the recommend module below.
 */
public class AnotherHeaderView extends AbsAnotherHeaderView {

    public AnotherHeaderView(Context context) {
        this(context, null);
    }

    public AnotherHeaderView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AnotherHeaderView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The older works list carries the user as the old user-info answer; both models read the same
     * JSON, so it is carried over through it.
     */
    public void setHeaderData(com.evneren.gugu.common.model.home.UserInfo data) {
        Gson gson = new Gson();
        setHeaderData(data == null ? null : gson.fromJson(gson.toJson(data), UserInfo.class));
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.view_another_header;
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void onSetData(UserInfo data) {

    }

    /**
     * The open recommend module hangs below the header and is not covered by the background.
     */
    @Override
    public int getHeightFix() {
        return vRecommendModule != null && vRecommendModule.getVisibility() == View.VISIBLE
                ? vRecommendModule.getHeight() : 0;
    }
}
