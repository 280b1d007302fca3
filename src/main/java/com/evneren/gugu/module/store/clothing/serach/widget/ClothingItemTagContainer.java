/*
 * Shows a horizontal row of small coloured tag labels for a clothing item. setData builds a tag
 * list from the item data, with plain tags plus a discount-or-free tag and a new tag inserted at
 * computed positions. It cuts that list to three and passes it to setTags, which replaces all
 * child views with styled TextViews. onMeasure then hides, from the end, every tag that does not
 * fit completely in the measured width.
 */
package com.evneren.gugu.module.store.clothing.serach.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.data.model.clothing.ClothingGoodsItemData;
import com.evneren.gugu.module.store.clothing.serach.model.ClothingGoodsTag;
import com.evneren.lib.core.app.DisplayUtils;
import com.evneren.lib.core.app.ResourcesUtils;

import java.util.ArrayList;
import java.util.List;

public class ClothingItemTagContainer extends LinearLayout {
    public ClothingItemTagContainer(Context context) {
        this(context, null);
    }

    public ClothingItemTagContainer(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ClothingItemTagContainer(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(LinearLayout.HORIZONTAL);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // hideIndex counts the leading children that fit; the loop stops at the first child whose
        // running total (its width plus left margin) passes the parent width. For example, with a
        // parent of 100px and tags of 40, 45+5 and 30+5, the totals are 40, 90 and 125, so
        // hideIndex is 2 and only the third tag goes GONE.
        if(getChildCount() > 0) {
            int parentWidth = getMeasuredWidth();
            int childrenWidth = 0;
            int hideIndex = 0;
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                // Each child is measured against this view's own specs with no padding, using the
                // width and height from its layout params.
                child.measure(getChildMeasureSpec(widthMeasureSpec, 0, child.getLayoutParams().width),
                        getChildMeasureSpec(heightMeasureSpec, 0, child.getLayoutParams().height));
                LinearLayout.LayoutParams lp = (LayoutParams) child.getLayoutParams();
                childrenWidth += (child.getMeasuredWidth() + lp.leftMargin);
                if (childrenWidth > parentWidth) {
                    break;
                }
                hideIndex++;
            }
            // Hidden children are never made visible again here; each setTags call builds fresh
            // views instead.
            for (int i = getChildCount() - 1; i >= hideIndex; i--) {
                getChildAt(i).setVisibility(GONE);
            }
        }
    }

    //添加标签
    public void setTags(List<ClothingGoodsTag> tags) {
        // Removing the old views first keeps repeated binds from piling up tags.
        this.removeAllViews();
        if (tags != null && tags.size() > 0) {
            int index = 0;
            for (ClothingGoodsTag tag : tags) {
                String tagStr = tag.tagStr;
                int type = tag.type;
                // Maps the tag type to a background drawable and a text colour resource;
                // TYPE_NORMAL and unknown types fall to the grey default.
                int bgId, tvColor;
                switch (type) {
                    case ClothingGoodsTag.TYPE_DISCOUNT:
                        bgId = R.drawable.bg_clothing_tag_ff9600;
                        tvColor = R.color.color_ff9600;
                        break;
                    case ClothingGoodsTag.TYPE_NEW:
                        bgId = R.drawable.bg_clothing_tag_fc6970;
                        tvColor = R.color.color_fc6970;
                        break;
                    case ClothingGoodsTag.TYPE_FREE:
                        bgId = R.drawable.bg_clothing_tag_4ea5ff;
                        tvColor = R.color.color_4ea5ff;
                        break;
                    default:
                        bgId = R.drawable.bg_clothing_tag_f2f2f2;
                        tvColor = R.color.color_999999;
                        break;
                }
                // Every tag is 12dp tall with wrap width, and only tags after the first get a 5dp
                // left gap, which onMeasure counts toward the fit.
                LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, DisplayUtils.dp2px(12));
                if (index > 0) {
                    lp.leftMargin = DisplayUtils.dp2px(5);
                }
                View tagView = createTagItem(tagStr, tvColor, bgId);
                addView(tagView, lp);
                index++;
            }
        }
    }

    /**
     * 数据绑定
     *
     * @param data 数据
     */
    public void setData(@NonNull ClothingGoodsItemData data) {
        // data.tagList is read without a null check, so it must be non-null. Example: with plain
        // tags [a, b], hasSearchTag 1, discountType 1 and hasNew 1, both indices become 1, so the
        // discount goes in at 1 and the new tag at 2. That gives [a, discount, new, b], which is
        // cut to [a, discount, new]. With hasSearchTag 0 the result is [discount, new, a].
        List<ClothingGoodsTag> tags = new ArrayList<>();
        int index, newTagIndex, discountTagIndex;
        newTagIndex = discountTagIndex = 0;
        for(index = 0; index < data.tagList.size(); index++) {
            tags.add(new ClothingGoodsTag(ClothingGoodsTag.TYPE_NORMAL, data.tagList.get(index)));
        }
        // The shift applies only when plain tags exist, keeping the first plain tag ahead of the
        // inserted ones.
        if(tags.size() > 0 && data.hasSearchTag == 1) {
            newTagIndex++;
            discountTagIndex++;
        }

        // Any discount tag pushes the new tag one slot further right, so the new tag always
        // follows it.
        if (data.discountType == 1) {
            newTagIndex++;
            // The label is the discount value followed by a fixed suffix character.
            String discount = data.discount + "\u6298";
            tags.add(discountTagIndex, new ClothingGoodsTag(ClothingGoodsTag.TYPE_DISCOUNT,
                    discount));
        } else if (data.discountType == 2) {
            newTagIndex++;
            tags.add(discountTagIndex, new ClothingGoodsTag(ClothingGoodsTag.TYPE_FREE, null));
        }

        if ((data.hasNew == 1)) {
            tags.add(newTagIndex, new ClothingGoodsTag(ClothingGoodsTag.TYPE_NEW, null));
        }

        //最多显示三条
        if(tags.size() > 3) {
            // Removing from the end keeps the first three tags.
            for(index = tags.size() -1; index >= 3; index--) {
                tags.remove(index);
            }
        }

        setTags(tags);
    }

    /**
     * Builds one label: 9dp text centred, at least 25dp wide, with 4dp horizontal padding. Font
     * padding is turned off, which matters inside the 12dp height the caller sets.
     */
    private View createTagItem(String tagStr, int tvColor, int bgId) {
        TextView tvTag = new TextView(getContext());
        tvTag.setIncludeFontPadding(false);
        tvTag.setText(tagStr);
        tvTag.setMinWidth(DisplayUtils.dp2px(25));
        tvTag.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 9);
        tvTag.setPadding(DisplayUtils.dp2px(4), 0, DisplayUtils.dp2px(4), 0);
        tvTag.setTextColor(ResourcesUtils.getColor(tvColor));
        tvTag.setBackgroundResource(bgId);
        tvTag.setGravity(Gravity.CENTER);
        return tvTag;
    }
}
