/*
 * A flow layout of tag chips for a discussion that allows a single selection. setTags builds one
 * TextView per Tag and stores the Tag on the view. A click passes that Tag to setSelectedTag,
 * which marks the child with the matching id and records the selection. In the layout editor, two
 * sample tags are shown without styling or click handling.
 */
package com.evneren.gugu.module.school.discussion.publish;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.widget.tag.FlowLayout;
import com.evneren.gugu.data.model.tag.Tag;
import com.evneren.lib.core.app.DisplayUtils;
import com.evneren.lib.core.app.ResourcesUtils;

import java.util.Arrays;
import java.util.List;

public class DiscussionTagView extends FlowLayout implements View.OnClickListener {
    private Tag selectedTag;

    public DiscussionTagView(Context context) {
        super(context);
        init(context);
    }

    public DiscussionTagView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DiscussionTagView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        if (!isInEditMode()) {
            setHorizontalSpacing(DisplayUtils.dp2px(10));
            setVerticalSpacing(DisplayUtils.dp2px(10));
        } else {
            // Sample tags for the layout preview
            setTags(Arrays.asList(
                    new Tag("1", "古风", ""),
                    new Tag("2", "日常", "")
            ));
        }
    }

    public void setTags(@Nullable List<Tag> tags) {
        // Only the child views are replaced. selectedTag keeps its previous value until
        // setSelectedTag runs again.
        removeAllViews();
        if (tags != null && tags.size() > 0) {
            for (Tag tag : tags) {
                View view = createTagView(tag);
                addView(view, new LayoutParams(
                        LayoutParams.WRAP_CONTENT,
                        LayoutParams.WRAP_CONTENT
                ));
            }
        }
    }

    /**
     * Matching is by id, not by object identity. If selectedTag is null or no child has its id,
     * every child ends up unselected and the field stays null. For example, passing a Tag with id
     * "3" when the children carry "1" and "2" clears the selection.
     */
    public void setSelectedTag(@Nullable Tag selectedTag) {
        this.selectedTag = null;
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            child.setSelected(false);
            if (selectedTag != null && child.getTag() instanceof Tag) {
                if (TextUtils.equals(((Tag) child.getTag()).id, selectedTag.id)) {
                    child.setSelected(true);
                    this.selectedTag = selectedTag;
                }
            }
        }
    }

    @Nullable
    public Tag getSelectedTag() {
        return selectedTag;
    }

    @Override
    public void onClick(View v) {
        // Tapping the already-selected chip selects it again; there is no toggle back to nothing.
        if (v.getTag() instanceof Tag) {
            setSelectedTag((Tag) v.getTag());
        }
    }

    private View createTagView(@NonNull Tag tag) {
        TextView v = new TextView(getContext());
        v.setText(tag.name);
        v.setTag(tag);
        v.setTextSize(12f);

        if (!isInEditMode()) {
            v.setPadding(DisplayUtils.dp2px(6), DisplayUtils.dp2px(8), DisplayUtils.dp2px(6), DisplayUtils.dp2px(8));
            // The color state list and selector background respond to the selected flag that
            // setSelectedTag sets on each child.
            v.setTextColor(ResourcesUtils.getColorStateList(R.color.btn_select_fc6970_nor_999999));
            v.setOnClickListener(this);
            ViewCompat.setBackground(v, ResourcesUtils.getDrawable(R.drawable.corner_4_bg_ffffff_border_fc6970_pre_bg_f2f2f2_border_f2f2f2_selector));
        }
        return v;
    }
}
