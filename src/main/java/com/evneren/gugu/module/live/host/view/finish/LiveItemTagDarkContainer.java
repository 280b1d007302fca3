/*
 * Shows up to three tag labels in one horizontal row. Each tag has an outlined, semi-transparent
 * dark background in a color picked at random from a pool of four, with no color repeated in a
 * row. setTagData rebuilds the children on every call. onMeasure then hides every tag from the
 * first one that would overflow the measured width onward. In the layout editor the row fills
 * itself with three sample tags.
 */
package com.evneren.gugu.module.live.host.view.finish;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evneren.lib.core.app.DisplayUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class LiveItemTagDarkContainer extends LinearLayout {
    public LiveItemTagDarkContainer(Context context) {
        this(context, null);
    }

    public LiveItemTagDarkContainer(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LiveItemTagDarkContainer(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        if (isInEditMode()) {
            List<String> strings = new ArrayList<>();
            strings.add("第五人格");
            strings.add("情感");
            strings.add("睡前故事");
            setTagData(strings);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (getChildCount() > 0) {
            // Children are re-measured against this view's own specs and summed with their left
            // margins. Counting stops at the first child that overflows, so every later child is
            // hidden too. For example, width 200 with tags of 80, 5+70 and 5+60 gives running
            // totals of 80, 155, then 220, so only the first two show.
            int parentWidth = getMeasuredWidth();
            int totalWidth = 0;
            int geMaxChildPos = 0;
            // 测量子元素
            for (int index = 0; index < getChildCount(); index++) {
                View childAt = getChildAt(index);
                childAt.measure(
                        getChildMeasureSpec(widthMeasureSpec, 0, childAt.getLayoutParams().width),
                        getChildMeasureSpec(heightMeasureSpec, 0, childAt.getLayoutParams().height));
                LayoutParams childLP = (LayoutParams) childAt.getLayoutParams();
                totalWidth += childAt.getMeasuredWidth() + childLP.leftMargin;
                if (totalWidth > parentWidth) {
                    break;
                } else {
                    geMaxChildPos++;
                }
            }

            // 隐藏不能显示的子元素
            for (int i = getChildCount() - 1; i >= 0; i--) {
                View childAt = getChildAt(i);
                // INVISIBLE rather than GONE keeps the hidden tags' space in the row.
                childAt.setVisibility(i >= geMaxChildPos ? View.INVISIBLE : View.VISIBLE);
            }
        }
    }

    public void setTagData(List<String> data) {
        if (null == data || data.isEmpty()) {
            removeAllViews();
            return;
        }

        // 清除上一次的标签，避免复用时重复添加
        removeAllViews();

        // Only the first three entries are shown; subList is a view of the caller's list, not a
        // copy.
        if (data.size() > 3) {
            createTagViewInternal(data.subList(0, 3));
        } else {
            // 创建标签集合
            createTagViewInternal(data);
        }
    }

    private View createTagView(String content, int color) {
        TextView tag = new TextView(getContext());
        tag.setTextSize(12);
        tag.setTextColor(color);
        tag.setText(content);
        tag.setGravity(Gravity.CENTER);
        // Text size 12 is in sp. Each tag gets 10dp of horizontal padding, a 1px outline in the
        // tag color and 5dp corners.
        tag.setPadding(dp2px(10), 0, dp2px(10), 0);
        GradientDrawable drawable = new GradientDrawable();
        drawable.setStroke(1, color);
        drawable.setColor(Color.argb(127, 0, 0, 0));// 半透明黑色背景
        drawable.setCornerRadius(dp2px(5));
        ViewCompat.setBackground(tag, drawable);
        return tag;
    }

    /**
     * 标签内部创建实现，随机分配颜色
     */
    private void createTagViewInternal(List<String> data) {
        List<Integer> colorPool = new ArrayList<>();
        colorPool.add(Color.parseColor("#fc6970"));
        colorPool.add(Color.parseColor("#3fc89d"));
        colorPool.add(Color.parseColor("#ff9600"));
        colorPool.add(Color.parseColor("#4ea5ff"));

        // At most three tags draw from four colors, and each used color is removed from the pool.
        // The pool is therefore never empty, and no two tags in a row share a color.
        Random random = new Random();
        boolean isFirst = true;
        for (String tagText : data) {
            int randomPos = random.nextInt(colorPool.size());
            View tagView = createTagView(tagText, colorPool.get(randomPos));
            // Each tag is 21dp tall and as wide as its text. Every tag but the first gets a 5dp
            // left gap, which onMeasure counts toward the row width.
            LayoutParams tagLP = new LayoutParams(LayoutParams.WRAP_CONTENT, dp2px(21));
            if (!isFirst) {
                tagLP.leftMargin = DisplayUtils.dp2px(5);
            } else {
                isFirst = false;
            }
            addView(tagView, tagLP);
            // 避免重复使用一个颜色
            colorPool.remove(randomPos);
        }
    }

    private int dp2px(float dpValue) {
        return DisplayUtils.dp2px(dpValue);
    }
}
