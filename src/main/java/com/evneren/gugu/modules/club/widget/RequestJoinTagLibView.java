/*
 * A tag picker. It fills a FlowLayout with one selectable label per Tag and tracks which tags the
 * user picks, up to mMaxSelectedCount. Each label's click listener toggles its state. The state is
 * stored in two places: the view's tag object (null means not selected) and the shared
 * mSelectedTags list. setTagData rebuilds the labels and resets that list.
 */
package com.evneren.gugu.modules.club.widget;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.widget.tag.FlowLayout;
import com.evneren.gugu.data.model.tag.Tag;
import com.evneren.lib.core.common.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class RequestJoinTagLibView extends LinearLayout {


    /**
     * No more than two tags may be picked at once.
     */
    private static final int DEFAULT_SELECTED_COUNT = 2;

    public RequestJoinTagLibView(Context context) {
        this(context, null);
    }

    public RequestJoinTagLibView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RequestJoinTagLibView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.component_join_request_tag, this);
        mContainer = (FlowLayout) findViewById(R.id.tag_container);


        if(isInEditMode()) {
            setTagData(mockData());
        }
    }

    /**
     * This list is shared with callers through getSelectedTags. It changes as the user taps labels
     * and is cleared by setTagData.
     */
    private List<Tag> mSelectedTags = new ArrayList<>();

    private int mMaxSelectedCount = DEFAULT_SELECTED_COUNT;

    private FlowLayout mContainer;

    public void setTagData(List<Tag> data) {
        mContainer.removeAllViews();
        // The selection is cleared together with the old labels, so no picked tag outlives the
        // view it was picked on.
        mSelectedTags.clear();
        if (data == null || data.size() == 0) {
            return;
        }


        for (int i = 0; i < data.size(); i++) {
            Tag tag = data.get(i);
            mContainer.addView(createTagItem(tag));
        }
    }

    /**
     * This returns the live list, not a snapshot. It keeps changing after the call as the user
     * taps.
     */
    public List<Tag> getSelectedTags() {
        return mSelectedTags;
    }

    private class ItemClickListener implements OnClickListener {

        final Tag mCurrentTag;

        ItemClickListener(Tag tag) {
            mCurrentTag = tag;
        }

        @Override
        public void onClick(View v) {
            // The view's tag object holds the selection state. It is null when the label is not
            // picked, and it is the label's Tag when it is.
            Tag tag = (Tag) v.getTag();
            // The limit blocks only new picks. With two tags already picked, tapping a third label
            // shows a toast and changes nothing. Tapping a picked label still unpicks it.
            if (isSelectedMax() && tag == null) {
                ToastUtils.show(getResources().getString(R.string.tag_lib_max_count, mMaxSelectedCount));
                return;
            }
            if (tag == null) {
                v.setSelected(true);
                v.setTag(mCurrentTag);
                // Marking the view, storing the Tag on it and adding to the list together keep the
                // view state and mSelectedTags in sync.
                mSelectedTags.add(mCurrentTag);
            } else {
                v.setSelected(false);
                v.setTag(null);
                // The Tag removed is the one stored on this view, which is the same object that
                // was added when it was picked.
                mSelectedTags.remove(tag);
            }

        }
    }

    private View createTagItem(Tag tag) {
        TextView textView = new TextView(getContext());
        textView.setGravity(Gravity.CENTER);
        textView.setText(tag.name);
        textView.setTextSize(12f);
        textView.setTextColor(ContextCompat.getColorStateList(getContext(), R.color.tag_lib_text_color_selector));
        textView.setSelected(false);
        textView.setBackgroundResource(R.drawable.tag_lib_bg_selector);
        // Each label has a fixed size of 50x22dp, so FlowLayout wraps them as equal cells. The
        // selector drawables draw the picked state from setSelected.
        textView.setLayoutParams(new FlowLayout.LayoutParams(dp2px(50), dp2px(22)));

        textView.setOnClickListener(new ItemClickListener(tag));
        return textView;
    }

    private boolean isSelectedMax() {
        // An equality test is enough here, because onClick refuses new picks once the count
        // reaches the maximum.
        return mSelectedTags.size() == mMaxSelectedCount;
    }

    private int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    /**
     * This is used only in the layout editor preview to show two sample labels.
     */
    private List<Tag> mockData() {
        List<Tag> tagList = new ArrayList<>();
        Tag tag = new Tag();
        tag.name = "大触";
        tagList.add(tag);
        tag = new Tag();
        tag.name = "手绘";
        tagList.add(tag);
        return tagList;
    }
}
