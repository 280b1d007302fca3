/*
 * Shows a vertical list of content rows, each a single-line title optionally followed by a thin
 * divider and a row of grey tag labels. Callers feed it through setData, which rebuilds the rows
 * from content records, or through addItem, which only queues rows until setup builds their views.
 * The items list is the single source for both the rows built and the positions reported to
 * OnItemClickListener. In the layout editor it fills itself with sample rows so the preview is not
 * empty.
 */
package com.evneren.gugu.modules.home.follower.recommend.view;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evneren.gugu.modules.home.follower.recommend.data.RecommendFollowVO;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@Deprecated
public class FollowContentListView extends LinearLayout {
    /**
     * Distinct rows in display order; a row's index here is the position passed to onItemClick.
     * Duplicates are rejected using Item.equals.
     */
    private List<Item> items = new ArrayList<>();
    private OnItemClickListener mOnItemClickListener;

    public FollowContentListView(Context context) {
        this(context, null);
    }

    public FollowContentListView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FollowContentListView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);

        // Only the layout editor preview takes this path; at runtime the view stays empty until
        // data arrives.
        if (isInEditMode()) {
            addItem("震惊，他们的爱情如此放荡不羁。那个月黑风高的夜晚，他居然偷偷潜入她的闺房！！", Arrays.asList("悬疑", "爱情"));
            addItem("穿越到明朝做皇后", Arrays.asList("恋爱", "搞笑", "百合"));
            setup();
        }
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    /**
     * Rebuilds the rows from the list, skipping null entries and entries with an empty name, and
     * wraps each name in 《》. Entries with the same name and equal tags collapse into one row. For
     * example, two entries named A with tags [x] become one row 《A》. Click positions therefore
     * count rows after skips and merges, not indexes of the input list.
     */
    public void setData(@NonNull List<RecommendFollowVO.Content> list) {
        if (getChildCount() > 0) {
            removeAllViews();
            items.clear();
        }
        for (RecommendFollowVO.Content content : list) {
            if (content == null || TextUtils.isEmpty(content.name)) {
                continue;
            }
            Item curItem = new Item(String.format("《%s》", content.name), content.tags);
            if (!items.contains(curItem)) {
                items.add(curItem);
            }
        }
        setup();
    }

    /**
     * Queues a row without building views, so setup must run afterwards for it to appear.
     */
    public void addItem(String title, List<String> tags) {
        Item curItem = new Item(title, tags);
        if (!items.contains(curItem)) {
            items.add(curItem);
        }
    }

    /**
     * Builds one child view per queued item and appends it. It does not remove existing children,
     * so callers clear the view before calling it again.
     */
    private void setup() {
        for (int i = 0; i < items.size(); i++) {
            final Item item = items.get(i);
            View child = genChildItemView(item);

            // The loop index is copied into a final local so each anonymous listener keeps its own
            // row position. The listener field is read at click time, so a listener set after
            // setup still receives clicks.
            final int tmp = i;
            child.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onItemClick(v, tmp);
                    }
                }
            });
            LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            // A 10dp gap goes above every row except the first, so there is no space at the top of
            // the list.
            if (i != 0) {
                layoutParams.topMargin = dp2px(10);
            }
            addView(child, layoutParams);
        }
    }

    @NonNull
    private View genChildItemView(@NonNull Item item) {
        LinearLayout ll = new LinearLayout(getContext());
        ll.setOrientation(HORIZONTAL);
        ll.setGravity(Gravity.CENTER_VERTICAL);

        LayoutParams titleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        ll.addView(createTitle(item.title), titleParams);

        // A row with null or empty tags gets only the title, with no divider.
        if (item.tags == null || item.tags.size() <= 0) {
            return ll;
        }

        LayoutParams splitLineParams = new LayoutParams(dp2px(1), dp2px(15));
        splitLineParams.leftMargin = dp2px(10);
        splitLineParams.rightMargin = dp2px(10);
        ll.addView(createSplitLine(), splitLineParams);

        // Zero width with weight 1 gives the tag strip whatever width is left after the title and
        // the divider.
        LayoutParams tagParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
        tagParams.weight = 1;
        ll.addView(createTagView(item.tags), tagParams);
        return ll;
    }

    private View createTagView(List<String> tags) {
        LinearLayout ll = new LinearLayout(getContext());

        for (int i = 0; i < tags.size(); i++) {
            String str = tags.get(i);
            TextView tv = new TextView(getContext());
            tv.setText(str);
            tv.setTextSize(12);
            tv.setTextColor(Color.parseColor("#999999"));

            LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            if (i != 0) {
                lp.leftMargin = dp2px(10);
            }

            ll.addView(tv, lp);
        }
        return ll;
    }

    private View createSplitLine() {
        View line = new View(getContext());
        line.setBackgroundColor(Color.parseColor("#f2f2f2"));
        return line;
    }

    private View createTitle(String title) {
        TextView tv = new TextView(getContext());
        // The title is capped at 270dp and cut with an ellipsis, which keeps room for the tags.
        tv.setMaxWidth(dp2px(270));
        tv.setMaxLines(1);
        tv.setEllipsize(TextUtils.TruncateAt.END);
        tv.setText(title);
        tv.setTextSize(12);
        tv.setTextColor(Color.parseColor("#666666"));
        return tv;
    }

    /**
     * Converts dp to pixels for the current screen density and truncates the result. For example,
     * at density 2.0 a value of 10 becomes 20 px.
     */
    private int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    private class Item {
        String title;
        List<String> tags;

        Item(String title, List<String> tags) {
            this.title = title;
            this.tags = tags;
        }

        /**
         * Two items are equal when their titles match and their tag lists are both null or equal
         * element by element. The contains checks in setData and addItem depend on this for
         * deduplication.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof Item)) return false;
            Item other = (Item) o;
            return TextUtils.equals(title, other.title)
                    && (tags == null ? other.tags == null : tags.equals(other.tags));
        }

        @Override
        public int hashCode() {
            int result = title == null ? 0 : title.hashCode();
            return 31 * result + (tags == null ? 0 : tags.hashCode());
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}
