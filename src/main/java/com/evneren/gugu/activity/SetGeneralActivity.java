/*
 * Shows the general settings screen, using the same layout as the notify screen but with rows from
 * sga_textview_title. Row 0 opens a bottom popup for picking a country; a pick stores that
 * country's display string under KEY_SET_COUNTRY and tells the adapter to redraw. Row 3 opens the
 * FAQ web page and row 4 opens feedback. While the popup is shown the window alpha is dimmed to
 * 0.7, and every way of dismissing it sets the alpha back to 1.0.
 */
package com.evneren.gugu.activity;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.adapter.SetGeneralAdapter;
import com.evneren.gugu.analytics.UMActionId;
import com.evneren.gugu.analytics.UMAnalyticsManager;
import com.evneren.gugu.api.API;
import com.evneren.gugu.utils.Constants;
import com.evneren.gugu.utils.DialogUtil;
import com.evneren.gugu.utils.Settings;
import com.evneren.gugu.utils.TPUtil;

/**
 * 设置界面--通用
 *
 */
public class SetGeneralActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener
{
    private ListView anLLLVNotify;
    private TextView title;
    private String[] _arrayData;

    private SetGeneralAdapter _adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setnotify);

        initView();
    }

    /**
     * 初始化View
     */
    private void initView()
    {
        anLLLVNotify = (ListView) findViewById(R.id.anLLLVNotify);
        title        = (TextView) findViewById(R.id.ct_rl_tvTitle);
        findViewById(R.id.ct_rl_ivBack).setOnClickListener(this);

        title.setText(R.string.sga_title);
        _arrayData = getResources().getStringArray(R.array.sga_textview_title);

        _adapter = new SetGeneralAdapter(this, _arrayData);
        anLLLVNotify.setAdapter(_adapter);
        anLLLVNotify.setOnItemClickListener(this);
    }

    /** 点击事件 */
    @Override
    public void onClick(View v)
    {
        TPUtil.closeActivity(this);
    }


    /** Item Click */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // Positions with no case, such as 1 and 2, do nothing when tapped.
        switch (position)
        {
            case 0:
                UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A172);
                showCountry();
                break;
            case 3:
                UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A177);
                // The page address is API.OFFICIAL_URL with mfaqs.html appended.
                WebActivity.open(this, getResources().getString(R.string.sga_faqs), API.OFFICIAL_URL+"mfaqs.html");
                break;
            case 4:
                UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A178);
                TPUtil.startActivity(this,FeedbackActivity.class);
                break;
        }
    }

    /**
     * Replaced on each showCountry call; the anonymous listeners dismiss through this field.
     */
    private PopupWindow _popupWindow;
    private void showCountry()
    {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_country, null);

        _popupWindow = new PopupWindow(view, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        TextView china = (TextView) view.findViewById(R.id.dcLLTVChina);
        LinearLayout pop_layout = (LinearLayout) view.findViewById(R.id.pop_layout);
        // Drawable alpha runs from 0 to 255, so 150 leaves the popup background about 59% opaque.
        pop_layout.getBackground().setAlpha(150);

        china.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Stores the localized display string itself, so the saved value depends on the
                // language resources in use when it is picked.
                Settings.setVal(Constants.KEY_SET_COUNTRY, getResources().getString(R.string.sga_country_china));
                _adapter.notifyDataSetChanged();

                // Dismissing also fires the dismiss listener set in commonConfig, which resets the
                // window alpha again.
                DialogUtil.setbackgroundNormal(SetGeneralActivity.this);
                _popupWindow.dismiss();
            }
        });

        TextView america = (TextView) view.findViewById(R.id.dcLLTVAmerica);
        america.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Settings.setVal(Constants.KEY_SET_COUNTRY, getResources().getString(R.string.sga_country_america));
                _adapter.notifyDataSetChanged();

                DialogUtil.setbackgroundNormal(SetGeneralActivity.this);
                _popupWindow.dismiss();
            }
        });

        commonConfig(view,_popupWindow);
    }


    private void commonConfig(View v, final PopupWindow pw)
    {
        // Dims the window first, which also sets _layoutParams that the dismiss handlers need.
        setbackgroundDark();

        ImageView close = (ImageView) v.findViewById(R.id.cancel);
        close.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                pw.dismiss();
                setbackgroundNormal();
            }
        });

        // Focus lets the popup take input. The close button, an outside touch and a country pick
        // all end in onDismiss, which restores the alpha.
        pw.setFocusable(true);
        pw.setOutsideTouchable(true);
        pw.setOnDismissListener(new PopupWindow.OnDismissListener()
        {
            @Override
            public void onDismiss()
            {
                setbackgroundNormal();
            }
        });
        pw.setAnimationStyle(R.style.popwin_anim_style);

        // The list view only supplies the window to show in; the popup sits at the bottom, full
        // width from MATCH_PARENT.
        pw.showAtLocation(anLLLVNotify, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Set only by setbackgroundDark, and setbackgroundNormal reuses it, so it must not run before
     * the first setbackgroundDark.
     */
    private WindowManager.LayoutParams _layoutParams;
    private void setbackgroundDark()
    {
        _layoutParams = getWindow().getAttributes();
        // 0.7 dims the whole activity window behind the popup; 1.0 later makes it fully opaque
        // again.
        _layoutParams.alpha = 0.7f;
        getWindow().setAttributes(_layoutParams);
    }

    private void setbackgroundNormal()
    {
        _layoutParams.alpha = 1.0f;
        getWindow().setAttributes(_layoutParams);
    }
}
