/*
 * A filter row that shows a title, a flow of tappable tab labels and a button that expands or
 * collapses the flow. setData rebuilds the tabs from a ClothingFilterClass. It then either clears
 * the selection, using up the model's one-shot resetFlag, or preselects the tabs equal to the
 * model's defDatas. Every change of selection goes through select, which keeps each label's
 * selected state, colours and background in step with mSelectedTabs. getResult hands that list out
 * for the dialog to read.
 */
package com.evneren.gugu.module.store.clothing.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.widget.tag.FlowLayout;
import com.evneren.gugu.data.model.clothing.ClothingFilterClass;
import com.evneren.gugu.data.model.clothing.ClothingFilterTab;
import com.evneren.lib.core.app.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

public class ClothingFilterClassItem extends LinearLayout implements View.OnClickListener {

    private FlowLayout mTabView;
    private TextView mTvTitle;
    private TextView mBtnMore;
    /**
     * Holds the selected tab models in the order they were selected, and getResult returns this
     * same list object.
     */
    private List<ClothingFilterTab> mSelectedTabs = new ArrayList<>();
    /**
     * Becomes true only after the more button has expanded the flow, and decides whether the next
     * tap expands or collapses it.
     */
    private boolean isShowAll = false;

    public ClothingFilterClassItem(Context context) {
        this(context, null);
    }

    public ClothingFilterClassItem(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ClothingFilterClassItem(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.v_clothing_filter_class_item, this);
        mTabView = (FlowLayout) findViewById(R.id.class_tab_view);
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mBtnMore = (TextView) findViewById(R.id.btn_more);

        // Expanding happens only when isFlod() reports true, and a tap in the other case changes
        // nothing. Collapsing always goes back to 3 lines with the down arrow.
        mBtnMore.setOnClickListener(v -> {
            if (!isShowAll) {
                if (mTabView.isFlod()) {
                    mTabView.setMaxLines(Integer.MAX_VALUE);
                    mBtnMore.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_leimu_up_20, 0);
                    isShowAll = true;
                }
            } else {
                mTabView.setMaxLines(3);
                mBtnMore.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_leimu_down_20, 0);
                isShowAll = false;
            }
        });

    }

    /**
     * The tab model is stored as the view's tag, which is how select and setData map a label back
     * to its ClothingFilterTab. Clicks reach onClick, which calls select.
     */
    private TextView createTabView(ClothingFilterTab tab) {
        TextView tv = new TextView(getContext());
        tv.setMinWidth(DisplayUtils.dp2px(70));
        tv.setText(tab.title);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        tv.setGravity(Gravity.CENTER);
        tv.setTextColor(getResources().getColorStateList(R.color.color_333333));
        tv.setBackgroundResource(R.drawable.bg_clothing_filter_tab_normal);
        tv.setOnClickListener(this);
        tv.setTag(tab);
        tv.setMaxLines(1);
        tv.setEllipsize(TextUtils.TruncateAt.END);
        tv.setPadding(DisplayUtils.dp2px(10), 0, DisplayUtils.dp2px(10), 0);
        return tv;
    }

    public void setData(ClothingFilterClass model) {
        mTvTitle.setText(model.title);
        // Old labels and selections are dropped first, because this runs on every adapter bind of
        // the row.
        mTabView.removeAllViews();
        mSelectedTabs.clear();
        if (model.tabList != null) {
            for (ClothingFilterTab tab : model.tabList) {
                // Tabs with an empty title get no label, so they can never be selected or
                // preselected.
                if (!TextUtils.isEmpty(tab.title)) {
                    mTabView.addView(createTabView(tab), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                            DisplayUtils.dp2px(30)));
                }
            }
        }
        // The flag is cleared as it is used, so only the next bind renders the row blank. A later
        // bind applies defDatas again.
        if (model.resetFlag) {
            model.resetFlag = false;
            mSelectedTabs.clear();
            return;
        }
        List<ClothingFilterTab> selectTabs = model.defDatas;
        if (selectTabs != null && !selectTabs.isEmpty()) {
            // Each label is compared with every defDatas entry through ClothingFilterTab.equals. A
            // match goes through select so that mSelectedTabs is filled in step with the
            // highlight.
            for (int i = 0; i < mTabView.getChildCount(); i++) {
                ClothingFilterTab filterTab = (ClothingFilterTab) ((TextView) mTabView.getChildAt(i)).getTag();
                for (ClothingFilterTab selectTab : selectTabs) {
                    if (selectTab != null && selectTab.equals(filterTab)) {
                        select(mTabView.getChildAt(i));
                    }
                }

            }
        }


    }

    public List<ClothingFilterTab> getResult() {
        return mSelectedTabs;
    }


    @Override
    public void onClick(View v) {
        select(v);
    }

    /**
     * Deselecting through select also removes each model from mSelectedTabs, so the list ends up
     * empty.
     */
    public void reset() {
        for (int i = 0; i < mTabView.getChildCount(); i++) {
            View view = mTabView.getChildAt(i);
            if (view.isSelected()) {
                select(view);
            }
        }
    }

    /**
     * Toggles the label. On deselect, List.remove(Object) drops the first entry equal to the tag.
     * On select, the tag is appended.
     */
    public void select(View v) {
        TextView tv = (TextView) v;
        if (tv.isSelected()) {
            tv.setSelected(false);
            tv.setTextColor(getResources().getColorStateList(R.color.color_333333));
            tv.setBackgroundResource(R.drawable.bg_clothing_filter_tab_normal);
            if (v.getTag()!=null && v.getTag() instanceof ClothingFilterTab) {
                mSelectedTabs.remove(tv.getTag());
            }
        } else {
            tv.setSelected(true);
            tv.setTextColor(getResources().getColorStateList(R.color.color_fc6970));
            tv.setBackgroundResource(R.drawable.bg_clothing_filter_tab_selected);
            if (tv.getTag()!=null && tv.getTag() instanceof ClothingFilterTab) {
                mSelectedTabs.add((ClothingFilterTab) tv.getTag());
            }
        }
    }
}
