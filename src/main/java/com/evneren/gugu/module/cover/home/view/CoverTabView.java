/*
 * Builds one home-screen tab that pairs a text label with an icon, which comes either from a URL
 * passed through QiniuUtil or from a drawable resource. The static create methods construct the
 * tab and fill it in one step, and setState switches between the selected and unselected look.
 */
package com.evneren.gugu.module.cover.home.view;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.data.center.AnalyticsUtil;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;

public class CoverTabView extends FrameLayout {
    private TextView mTabText;
    private SimpleDraweeView mTabImg;

    public CoverTabView(Context context) {
        this(context,null);
    }

    public CoverTabView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CoverTabView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Passing this as the root attaches the inflated layout inside this FrameLayout, so the
        // lookups below find its children.
        inflate(context, R.layout.v_cover_tab, this);

        mTabText = (TextView) findViewById(R.id.tv_cover_tab);
        mTabImg = (SimpleDraweeView) findViewById(R.id.sdv_cover_tab);
    }

    public static CoverTabView create(Context context, String tabText, String tabIconUrl) {
        CoverTabView tab = new CoverTabView(context);
        tab.setTab(tabText, tabIconUrl);
        return tab;
    }

    public static CoverTabView create(Context context, String tabText, @DrawableRes int resId) {
        CoverTabView tab = new CoverTabView(context);
        tab.setTab(tabText, resId);
        return tab;
    }

    public void setTab(String tabText, String tabIconUrl) {
        mTabText.setText(tabText);
        // The URL is first passed through QiniuUtil.fixQiniuServerUrl before it is given to the
        // image view.
        mTabImg.setImageURI(QiniuUtil.fixQiniuServerUrl(tabIconUrl));
    }

    public void setTab(String tabText, @DrawableRes int resId) {
        mTabText.setText(tabText);
        mTabImg.setImageResource(resId);
    }

    /**
     * Every call with true sends an analytics event carrying the current label text, so calling it
     * again for the same tab sends the event again. The selected tab gets white bold text; the
     * other state gets the lighter colour and normal weight.
     */
    public void setState(boolean isSelect) {
        if (isSelect) {
            AnalyticsUtil.trackEvent("xqb143", "切换进入其它tab", mTabText.getText().toString());
            mTabText.setTextColor(getResources().getColor(R.color.color_ffffff));
            mTabText.getPaint().setFakeBoldText(true);
        } else {
            mTabText.setTextColor(getResources().getColor(R.color.color_c4f2ff));
            mTabText.getPaint().setFakeBoldText(false);
        }
    }
}
