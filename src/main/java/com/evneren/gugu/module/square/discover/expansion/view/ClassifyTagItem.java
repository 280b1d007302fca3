/*
 * A row view that shows a category icon, a title, a count of its tags out of 5 and a horizontal
 * strip of tag chips. The constructors inflate view_classify_tag into this layout and cache its
 * child views. setData fills the icon and title, then rebuilds the strip and copies the tags into
 * mTags, which getTags exposes.
 */
package com.evneren.gugu.module.square.discover.expansion.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.lib.core.app.DisplayUtils;
import com.evneren.lib.core.app.ResourcesUtils;
import com.evneren.lib.core.common.HtmlStringBuilder;

import java.util.ArrayList;
import java.util.List;

public class ClassifyTagItem extends RelativeLayout {
    private SimpleDraweeView mTagIcon;
    private TextView mTagTitle;
    private TextView mTagCount;
    private LinearLayout mTagContainer;
    /**
     * Holds a copy of the last tags given to setData; it is cleared on every call, so after null
     * or an empty list it is empty.
     */
    private List<String> mTags = new ArrayList<>();
    private View mTagScrollView;

    public ClassifyTagItem(Context context) {
        this(context, null);
    }

    public ClassifyTagItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ClassifyTagItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.view_classify_tag, this);
        setPadding(DisplayUtils.dp2px(12),DisplayUtils.dp2px(15),DisplayUtils.dp2px(12),DisplayUtils.dp2px(0));
        initView();
    }

    private void initView(){
        mTagIcon = (SimpleDraweeView) findViewById(R.id.sdv_tag_icon);
        mTagTitle = (TextView) findViewById(R.id.tv_tag_desc);
        mTagCount = (TextView) findViewById(R.id.tv_tag_count);
        mTagContainer = (LinearLayout) findViewById(R.id.ll_tag_container);
        mTagScrollView = findViewById(R.id.hsv_tag_container);
    }

    public void setData(List<String> tags, String iconUrl, String title){
        setIconAndTitle(iconUrl,title);
        setTags(tags);
    }

    private void setIconAndTitle(String iconUrl, String title){
        mTagIcon.setImageURI(QiniuUtil.fixQiniuServerUrl(iconUrl,25,25));
        mTagTitle.setText(title);
    }

    private void setTags(List<String> tags){
        HtmlStringBuilder builder = new HtmlStringBuilder();
        // The count reads as a space and then "（n/5）" with n coloured, so three tags give （3/5）;
        // null counts as 0.
        builder.appendSpace().appendStr("（").appendColorStr("#ffec50",String.valueOf(tags == null ? 0 : tags.size())).appendStr("/5）");
        mTagCount.setText(builder.build());
        mTags.clear();
        // With no tags, the strip is hidden and the method returns before the container is
        // cleared, so earlier chips stay attached but invisible.
        if (tags == null || tags.size() == 0){
            mTagScrollView.setVisibility(GONE);
            return;
        }
        mTags.addAll(tags);
        mTagScrollView.setVisibility(VISIBLE);
        // Old chips are removed so that repeated setData calls don't stack tags.
        mTagContainer.removeAllViews();
        //添加tag
        for (String tag:tags){
            TextView textView = createTagView(tag);
            mTagContainer.addView(textView);
        }
        //设置间距
        for (int i = 0 ; i < mTagContainer.getChildCount() ; i ++) {
            // Every chip but the first gets a 20dp left margin, so three tags get margins of 0, 20
            // and 20. addView without params gives each chip LinearLayout's default
            // LinearLayout.LayoutParams, which makes the cast valid.
            if (i > 0) {
                LinearLayout.LayoutParams p = (LinearLayout.LayoutParams)mTagContainer.getChildAt(i).getLayoutParams();
                p.leftMargin = DisplayUtils.dp2px(20);
            }
        }
        // This is needed because the margins were changed on existing params after the views were
        // added.
        mTagContainer.requestLayout();
    }

    public List<String> getTags() {
        // Returns the field itself, so changes made by the caller alter this view's list.
        return mTags;
    }


    private TextView createTagView(String str){
        TextView textView = new TextView(getContext());
        textView.setTextColor(ResourcesUtils.getColor(R.color.color_ffffff));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        textView.setPadding(DisplayUtils.dp2px(15), DisplayUtils.dp2px(5.5f), DisplayUtils.dp2px(15), DisplayUtils.dp2px(5.5f));
        textView.setGravity(Gravity.CENTER);
        textView.setText(str);
        textView.setBackgroundResource(R.drawable.bg_000000_corner_23_alpha_20);
        return textView ;
    }
}
