/*
 * Extends the work-post card with a reward line. After WorkPostView binds the title, content,
 * images and cover, this view shows the item's reward value next to an icon chosen by reward type,
 * using its own reward layout.
 */
package com.evneren.gugu.modules.home.square.hot.view.post;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.modules.home.square.hot.data.PostItem;

public class RewardPostView extends WorkPostView {
    private TextView rewardValueView;

    public RewardPostView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @NonNull
    @Override
    public View onCreateContentView(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        return inflater.inflate(R.layout.layout_post_item_reward, parent, false);
    }

    @Override
    public void onViewCreated() {
        super.onViewCreated();
        rewardValueView = findViewById(R.id.tv_reward);
    }

    @Override
    public void setUiData(@NonNull PostItem item) {
        super.setUiData(item);
        if (rewardValueView != null) {
            // Type 1 and any unlisted type use the same default icon, while 2 and 4 each switch to
            // a different one. The icon is set to the left of the text and replaces any icon left
            // on a reused view.
            int icon = R.drawable.zs_22x22;
            switch (item.rewardType) {
                case 1:
                    icon = R.drawable.zs_22x22;
                    break;
                case 2:
                    icon = R.drawable.gold20;
                    break;
                case 4:
                    icon = R.drawable.icon_jz_24;
                    break;
            }
            rewardValueView.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
            // The value is converted to a String, because setText(int) would treat an int as a
            // string resource id.
            rewardValueView.setText(String.valueOf(item.rewardVal));
        }
    }
}
