/*
 * Shows a fixed grid of category tags read from two string-array resources: names, and background
 * colors matched by position. Each bind tints the tag's shape background with its color and
 * attaches a click listener. A click records an analytics event with the tag text and opens
 * ClassifyActivity, passing the tag's position as the pager index to show.
 */
package com.evneren.gugu.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.activity.ClassifyActivity;
import com.evneren.gugu.analytics.UMActionId;
import com.evneren.gugu.analytics.UMAnalyticsManager;
import com.evneren.gugu.analytics.UMEventKey;
import com.evneren.gugu.utils.Constants;
import com.evneren.gugu.utils.TPUtil;

/**
 * 分类页面与搜索页面GridView适配器
 * 
 */
public class ClassifyAndSearchAdapter extends BaseAdapter {
    private Context _context;// 调用对象

    /**
     * Parallel to _strClassifyBGColor: position i uses name i and color i, so the color array must
     * be at least as long as this one.
     */
    private String[] _strClassifyName;// 分类名称数组

    /**
     * Each entry must be a string Color.parseColor accepts, such as "#RRGGBB", or binding throws
     * IllegalArgumentException.
     */
    private String[] _strClassifyBGColor;// 分类背景色数组

    public ClassifyAndSearchAdapter(Context context) {
        this._context = context;
        // 实例化分类名称
        _strClassifyName = _context.getResources().getStringArray(
                R.array.ca_tv_classname);
        // 实例化分类背景色
        _strClassifyBGColor = context.getResources().getStringArray(
                R.array.casa_bg_classtag);
    }

    @Override
    public int getCount() {
        // The count comes from the names array alone.
        return _strClassifyName.length;
    }

    @Override
    public Object getItem(int position) {
        return _strClassifyName[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHodler viewHodler;

        if (convertView == null) {
            convertView = LayoutInflater.from(_context).inflate(
                    R.layout.grideview_classifyandsearch_item, null);
            viewHodler = new ViewHodler();
            viewHodler.gcasi_ll_tVClassifyName = (TextView) convertView
                    .findViewById(R.id.gcasi_ll_tVClassifyName);
            convertView.setTag(viewHodler);
        } else {
            viewHodler = (ViewHodler) convertView.getTag();
        }
        // 向页面填充数据
        setView(position, viewHodler);
        return convertView;
    }

    /**
     * 给页面填充数据
     * 
     * @param position
     * @param viewHodler
     */
    private void setView(int position, ViewHodler viewHodler) {
        // The Integer tag is read back at click time as the pager index. The background must be a
        // GradientDrawable, and mutate() gives this view its own drawable state, so setColor does
        // not recolor other views sharing the same shape resource.
        viewHodler.gcasi_ll_tVClassifyName.setTag(Integer.valueOf(position));
        // 设置分类名字
        viewHodler.gcasi_ll_tVClassifyName.setText(_strClassifyName[position]);
        // 获取资源的背景shape
        GradientDrawable bgShape = (GradientDrawable) viewHodler.gcasi_ll_tVClassifyName.getBackground().mutate();
        // 设置背景色
        bgShape.setColor(Color.parseColor(_strClassifyBGColor[position]));
        // 布局点击事件
        viewClick(viewHodler);
    }

    /**
     * gridView各项点击事件
     * 
     * @param viewHodler
     */
    private void viewClick(final ViewHodler viewHodler) {
        // Reattached on each bind; the listener reads the clicked view's tag and text when tapped,
        // so recycled cells report their current position.
        viewHodler.gcasi_ll_tVClassifyName
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 友盟分析
                        UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A48, UMEventKey.UM_E48, viewHodler.gcasi_ll_tVClassifyName.getText().toString());

                        // 跳转到分类界面
                        Bundle bundle = new Bundle();
                        // 设置跳转到指定的页面
                        bundle.putInt(Constants.KEY_CLASSIFYACTIVITY_PAGERINDEX, (Integer) v.getTag());
                        TPUtil.startActivity(_context, ClassifyActivity.class, bundle);
                    }
                });

    }

    /**
     * 页面布局VIEW实例类
     */
    private class ViewHodler {
        private TextView gcasi_ll_tVClassifyName;
    }
}
