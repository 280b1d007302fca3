/*
 * Binds a horizontal list of club upgrade levels, where each row shows the level's image and a
 * line of text under it. The row whose level matches the value from setCurrentLevel gets a
 * bordered background and a grey label; every other row shows a gem or gold icon followed by its
 * price. The bind step stores the row's upgrade object in the item view's tag, or null for the
 * current level. The holder's click handler reads that tag to tell the registered OnClickListener
 * which upgrade was picked. One HtmlStringBuilder is shared by all rows and is cleared after every
 * bind.
 */
package com.evneren.gugu.modules.club.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseRecyclerViewAdapter;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.lib.core.common.HtmlStringBuilder;
import com.evneren.gugu.modules.club.model.ComicClubUpgrade;

public class ClubLevelHorizontalAdapter extends BaseRecyclerViewAdapter<RecyclerView.ViewHolder, ComicClubUpgrade> {
    private Context mContext;
    /**
     * Compared with each item's club level in onBindViewHolder; the setter only stores the value,
     * so rows already on screen keep their old look until they are bound again.
     */
    private int currentLevel;

    public void setCurrentLevel(int currentLevel) {
        this.currentLevel = currentLevel;
    }

    public ClubLevelHorizontalAdapter(Context c) {
        super(c);
        this.mContext = c;
        // Built once and reused by every row; onBindViewHolder clears it after each use so that
        // one row's text does not carry into the next.
        textBuilder = new HtmlStringBuilder(c.getResources());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.view_club_level_item, parent, false);
        return new LevelHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        if (!(holder instanceof LevelHolder))
            return;
        final LevelHolder item = (LevelHolder) holder;
        ComicClubUpgrade data = this.getList().get(position);
        item.clubImg.setImageURI(TPUtil.parseImg(data.getImg(), 100, 100));
        int level = data.getClub_level();
        if (level == currentLevel) {
            item.background.setVisibility(View.VISIBLE);
            GradientDrawable gradientDrawable = new GradientDrawable();
            // The border stroke is drawn only when a color string is present; Color.parseColor
            // throws IllegalArgumentException for a value it cannot parse.
            if(!TextUtils.isEmpty(data.getBorder_color())) {
                gradientDrawable.setStroke(ScreenUtil.dpToPx(1), Color.parseColor(data.getBorder_color()));
            }
            gradientDrawable.setCornerRadius(ScreenUtil.dpToPx(3));
            item.background.setBackgroundDrawable(gradientDrawable);
            textBuilder.appendColorStr("#999999", "当前等级");
            // A null tag marks the current level, so a click on this row reports null to the
            // listener.
            item.itemView.setTag(null);
        } else {
            item.background.setVisibility(View.GONE);
            // Currency 1 selects the diamond icon; any other value uses the gold icon.
            boolean isGems = data.getCurrency() == 1;
            textBuilder.appendDrawable(isGems ? R.drawable.icon_diamond_24 : R.drawable.gold24).appendSpace()
                    .appendColorStr("#666666", String.valueOf(data.getPrice()));
            // The tag carries this upgrade to the click handler in LevelHolder.
            item.itemView.setTag(data);
        }
        // The accumulated text is set first and the builder cleared after, so the next bind starts
        // from empty.
        item.tvPrice.setText(textBuilder.build());
        textBuilder.clear();
    }

    private HtmlStringBuilder textBuilder;

    private static final String[] STROKE_COLOR = {
            "#e2e2e2",
            "#56b8e2",
            "#ff7878",
            "#41d0b3",
            "#ffb80e",
            "#658eec"
    };
    private OnClickListener listener;
    public void setListener(OnClickListener l) {
        listener = l;
    }


    public interface OnClickListener {
        void onClick(ComicClubUpgrade upgrade);
    }

    private class LevelHolder extends RecyclerView.ViewHolder {
        public SimpleDraweeView clubImg;
        public TextView tvPrice;
        public View itemView,background;
        public LevelHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            this.clubImg = (SimpleDraweeView) itemView.findViewById(R.id.club_title_img);
            this.tvPrice = (TextView) itemView.findViewById(R.id.club_price);
            background = itemView.findViewById(R.id.background);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // Passes on the tagged upgrade, or null when there is no upgrade tag (the
                        // current-level row); with no listener registered the click is ignored.
                        if (null != LevelHolder.this.itemView.getTag() && LevelHolder.this.itemView.getTag() instanceof ComicClubUpgrade) {
                            listener.onClick((ComicClubUpgrade) LevelHolder.this.itemView.getTag());
                        } else {
                            listener.onClick(null);
                        }
                    }
                }
            });
        }
    }

}
