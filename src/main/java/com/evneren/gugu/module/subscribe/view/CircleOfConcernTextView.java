/*
 * Shows the title and the expandable content of a feed item in a vertical white layout, and is
 * used by the item views. The constructor inflates the layout into itself and looks up the
 * children at once, so setUiData can be called right after construction. setUiData sets a tag icon
 * on the title and shows each text only when it is non-empty. It shows the spacer between them
 * only when both texts are shown.
 */
package com.evneren.gugu.module.subscribe.view;

import android.content.Context;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.Space;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.widget.text.ExpandableTextView;
import com.evneren.gugu.data.model.subscribed.CircleOfConcern;

public class CircleOfConcernTextView extends LinearLayout {

    private TextView tvCircleConcernTitle;
    private ExpandableTextView tvCircleConcernContent;
    private Space space;

    public CircleOfConcernTextView(Context context) {
        // Both shorter constructors chain to the three-argument one, so inflation and lookup
        // happen on every path.
        this(context, null);
    }

    public CircleOfConcernTextView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleOfConcernTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        setBackgroundColor(ContextCompat.getColor(context, R.color.white));
        inflate(context, R.layout.view_circle_of_concern_text, this);
        onViewCreated();
    }

    @CallSuper
    private void onViewCreated() {
        tvCircleConcernTitle = (TextView) findViewById(R.id.tv_circle_concern_title);
        tvCircleConcernContent = (ExpandableTextView) findViewById(R.id.tv_circle_concern_content);
        space = (Space) findViewById(R.id.space);
    }

    /**
     * Returns the inner text view of the expandable content rather than the expandable view
     * itself.
     */
    public TextView getTvCircleConcernContent() {
        return tvCircleConcernContent.getContentTextView();
    }

    @CallSuper
    public void setUiData(@NonNull CircleOfConcern item) {

        // Tags 0 to 5 each set or clear the title's leading icon. Any other tag leaves the icon
        // from the previous bind in place.
        switch (item.getTag()) {
            case 0:
                tvCircleConcernTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                break;
            case 1:
                tvCircleConcernTitle.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_comic_homepage, 0, 0, 0);
                break;
            case 2:
                tvCircleConcernTitle.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_post_jing, 0, 0, 0);
                break;
            case 3:
                tvCircleConcernTitle.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_post_hot, 0, 0, 0);
                break;
            case 4:
                tvCircleConcernTitle.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_post_shang, 0, 0, 0);
                break;
            case 5:
                tvCircleConcernTitle.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_post_fm, 0, 0, 0);
                break;
        }

        if (TextUtils.isEmpty(item.getTitle())) {
            tvCircleConcernTitle.setVisibility(GONE);
        } else {
            tvCircleConcernTitle.setVisibility(VISIBLE);
            tvCircleConcernTitle.setText(item.getTitle());
        }

        if (TextUtils.isEmpty(item.getContent())) {
            tvCircleConcernContent.setVisibility(GONE);
        } else {
            tvCircleConcernContent.setVisibility(VISIBLE);
        }

        // This check reads the visibility set just above, so it must stay after both title and
        // content have been updated. For example, a title with empty content leaves the spacer
        // gone.
        if (tvCircleConcernTitle.getVisibility() == VISIBLE && tvCircleConcernContent.getVisibility() == VISIBLE) {
            space.setVisibility(VISIBLE);
        } else {
            space.setVisibility(GONE);
        }

        // The content is passed on even when it is empty, after its visibility has already been
        // decided from it.
        tvCircleConcernContent.setTextAsReset(item.getContent());
    }

    /**
     * Converts dp to pixels using the display density and truncates the result. For example, 10dp
     * at density 2.75 gives 27.5, which becomes 27.
     */
    protected int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }
}
