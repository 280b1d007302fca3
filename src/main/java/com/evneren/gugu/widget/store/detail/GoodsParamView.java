/*
 * A LinearLayout that inflates the goods_detail_param_view layout into itself and keeps references
 * to six TextViews for a product's parameters: brand, origin, type, color, standard and material.
 * Every constructor funnels into initView, so the child lookups exist however the view is created,
 * whether from code or from XML.
 */
package com.evneren.gugu.widget.store.detail;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evneren.gugu.R;

public class GoodsParamView extends LinearLayout {

    private Context mContext;

    private TextView mBrand;
    private TextView mMadeFrom;
    private TextView mType;
    private TextView mColor;
    private TextView mStandard;
    private TextView mMaterial;

    public GoodsParamView(Context context) {
        super(context);
        initView(context);
    }

    public GoodsParamView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public GoodsParamView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public GoodsParamView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    /**
     * Inflating with this view as root attaches the layout's children directly to it, which is why
     * findViewById on this view finds them right afterwards. The lookups must therefore follow the
     * inflate call.
     */
    private void initView(Context context) {
        mContext = context;
        LayoutInflater.from(context).inflate(R.layout.goods_detail_param_view, this);
        mBrand = (TextView) findViewById(R.id.goods_brand);
        mMadeFrom = (TextView) findViewById(R.id.goods_made_from);
        mType = (TextView) findViewById(R.id.goods_type);
        mColor = (TextView) findViewById(R.id.goods_color);
        mStandard = (TextView) findViewById(R.id.goods_standard);
        mMaterial = (TextView) findViewById(R.id.goods_material);
    }

    public void setGoodsParam() {
    }
}
