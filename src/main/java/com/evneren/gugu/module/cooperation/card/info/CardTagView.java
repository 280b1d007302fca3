/*
 * Lays out a vertical stack of at most two horizontal rows. The first row starts with a comic or
 * drama author badge, chosen by userType, followed by up to three tags; any further tags go into a
 * second row 6dp below. setData creates new views and adds them on every call without clearing old
 * ones, so it expects one call per view instance. In the layout editor the view fills itself with
 * four sample tags.
 */
package com.evneren.gugu.module.cooperation.card.info;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.data.model.cooperation.CardInfo;

import java.util.Arrays;
import java.util.List;

public class CardTagView extends LinearLayout {
    /**
     * line1 is created in the constructor; line2 is created by setData only when there are more
     * than three tags.
     */
    private LinearLayout line1;
    private LinearLayout line2;

    public CardTagView(Context context) {
        this(context, null);
    }

    public CardTagView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CardTagView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);

        line1 = new LinearLayout(getContext());
        line1.setOrientation(HORIZONTAL);
        // Bottom gravity lines the 18dp tag chips up with the bottom of the badge beside them.
        line1.setGravity(Gravity.BOTTOM);
        addView(line1, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        if (isInEditMode()) {
            CardInfo info = new CardInfo();
            info.userType = 1;
            info.tags = Arrays.asList("耽美", "校园", "爆笑", "嘻嘻");
            setData(info);
        }
    }

    public void setData(@NonNull CardInfo info) {
        // userType 1 gets the comic badge; every other value gets the drama badge.
        if (info.userType == 1) {
            //work type comic
            line1.addView(createComicLabel());
        } else {
            //work type drama
            line1.addView(createDramaLabel());
        }

        if (info.tags != null && !info.tags.isEmpty()) {
            // Example: five tags put the first three in line1 and tags four and five in a new
            // line2; exactly three tags create no second row.
            addTagToContainer(line1, info.tags.size() > 3 ? info.tags.subList(0, 3) : info.tags);
            if (info.tags.size() > 3) {
                line2 = new LinearLayout(getContext());
                line2.setOrientation(HORIZONTAL);
                line2.setGravity(Gravity.BOTTOM);

                LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.topMargin = dp2px(6);
                addView(line2, layoutParams);

                addTagToContainer(line2, info.tags.subList(3, info.tags.size()));
            }
        }
    }

    /**
     * A null container is ignored. Each tag is 18dp tall and at least 42dp wide with 5dp side
     * padding, and every tag except the last gets a 5dp right gap.
     */
    private void addTagToContainer(@Nullable LinearLayout container, List<String> tags) {
        if (container == null) {
            return;
        }

        for (int i = 0; i < tags.size(); i++) {
            View tagView = createTagView(tags.get(i));
            tagView.setMinimumWidth(dp2px(42));
            tagView.setPadding(dp2px(5), 0, dp2px(5), 0);

            LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, dp2px(18));
            if (i != tags.size() - 1) {
                layoutParams.rightMargin = dp2px(5);
            }
            container.addView(tagView, layoutParams);
        }
    }

    @NonNull
    private View createTagView(String item) {
        TextView textView = new TextView(getContext());
        textView.setText(item);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(11);
        textView.setTextColor(Color.parseColor("#fc6970"));
        textView.setBackgroundResource(R.drawable.shape_rect_round_bg_ffffff_border_1px_fc6970);
        return textView;
    }

    /**
     * The badge is a FrameLayout that draws the icon over a bordered label offset 2dp down and 5dp
     * right. createDramaLabel builds the same shape with different text, colors and icon.
     */
    private View createComicLabel() {
        FrameLayout frameLayout = new FrameLayout(getContext());
        FrameLayout.LayoutParams layoutParams3 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, dp2px(18));

        TextView label = new TextView(getContext());
        label.setGravity(Gravity.CENTER);
        label.setText("漫画作者");
        label.setTextSize(11);
        label.setTextColor(Color.parseColor("#a0d644"));
        label.setPadding(dp2px(5), 0, dp2px(5), 0);
        label.setBackgroundResource(R.drawable.shape_rect_round_bg_ffffff_border_1px_a0d644);
        layoutParams3.topMargin = dp2px(2);
        layoutParams3.leftMargin = dp2px(5);
        frameLayout.addView(label, layoutParams3);

        FrameLayout.LayoutParams layoutParams2 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        ImageView image = new ImageView(getContext());
        image.setImageResource(R.drawable.icon_mh);
        frameLayout.addView(image, layoutParams2);

        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.rightMargin = dp2px(5);
        // Set on the badge itself because line1.addView is called without params, so these are the
        // ones used, and their 5dp right margin separates the badge from the first tag.
        frameLayout.setLayoutParams(params);
        return frameLayout;
    }

    private View createDramaLabel() {
        FrameLayout frameLayout = new FrameLayout(getContext());
        FrameLayout.LayoutParams layoutParams3 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, dp2px(18));

        TextView label = new TextView(getContext());
        label.setGravity(Gravity.CENTER);
        label.setText("对话剧作者");
        label.setTextSize(11);
        label.setTextColor(Color.parseColor("#4ac2f1"));
        label.setPadding(dp2px(5), 0, dp2px(5), 0);
        label.setBackgroundResource(R.drawable.shape_rect_round_bg_ffffff_border_1px_4ac2f1);
        layoutParams3.topMargin = dp2px(2);
        layoutParams3.leftMargin = dp2px(5);
        frameLayout.addView(label, layoutParams3);

        FrameLayout.LayoutParams layoutParams2 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        ImageView image = new ImageView(getContext());
        image.setImageResource(R.drawable.icon_mj);
        frameLayout.addView(image, layoutParams2);

        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.rightMargin = dp2px(5);
        frameLayout.setLayoutParams(params);
        return frameLayout;
    }

    /**
     * Converts dp to pixels at the display density and truncates: 5dp at density 1.5 gives 7.5,
     * stored as 7px.
     */
    protected int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }
}
