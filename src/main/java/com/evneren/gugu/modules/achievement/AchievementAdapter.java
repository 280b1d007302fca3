/*
 * Shows a list of medals as cards and reports share taps back to the owner. The activity fills it
 * with setData and sets a listener with setOnShareClickListener. Each card shows the medal's icon,
 * name and experience, plus a line with the reward state and amount. The share button is active
 * only for medals already earned. After a successful share, updateShareSuccess marks the matching
 * medal as rewarded and redraws the list.
 */
package com.evneren.gugu.modules.achievement;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.modules.user.domain.Medal;
import com.evneren.lib.core.common.HtmlStringBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AchievementAdapter extends RecyclerView.Adapter<AchievementAdapter.ViewHolder> {
    public interface OnShareClickListener {
        void onShare(@NonNull Medal medal);
    }

    /**
     * Holds the caller's own list, because setData stores the reference. Changes made by
     * updateShareSuccess are therefore visible to whoever passed the list in.
     */
    private List<Medal> mData = new ArrayList<>();
    private OnShareClickListener mOnShareClickListener;
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_item_achievement, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.setData(mData.get(position));
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    void setOnShareClickListener(OnShareClickListener l) {
        mOnShareClickListener = l;
    }

    void setData(List<Medal> list) {
        mData = list;
        notifyDataSetChanged();
    }

    /**
     * Finds the medal by its id rather than by reference, so a different Medal object with the
     * same id still matches. An unknown id or a null medal changes nothing.
     */
    void updateShareSuccess(Medal medal) {
        if (medal == null) {
            return;
        }
        int index = findMedalIndex(medal.getMedal_id());
        if(index != -1) {
            Medal m = mData.get(index);
            // Setting got_reward to 1 switches the card's tip from the claim prompt to the claimed
            // text on the next bind.
            m.setGot_reward(1);
            mData.set(index, m);
            notifyDataSetChanged();
        }
    }

    /**
     * Linear scan that returns the first index whose id matches, or -1 when none does or the list
     * is empty.
     */
    private int findMedalIndex(int medal_id) {
        for (int i = 0; i < mData.size(); i++) {
            if (mData.get(i).getMedal_id() == medal_id) return i;
        }
        return -1;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView title;
        TextView experience;
        TextView tips;
        View button;

        public ViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.achievement_icon);
            title = (TextView) itemView.findViewById(R.id.achievement_title);
            experience = (TextView) itemView.findViewById(R.id.achievement_experience);
            tips = (TextView) itemView.findViewById(R.id.achievement_share_tips);

            button = itemView.findViewById(R.id.share_btn);
        }

        /**
         * Views are recycled, so every field, including the button's background and click
         * listener, is set in both branches. Otherwise a card reused from an earned medal would
         * keep its old active state.
         */
        void setData(final Medal medal) {
            icon.setImageURI(Uri.parse(QiniuUtil.fixQiniuServerUrl(medal.getImage())));
            title.setText(medal.getName());

            // Locale.CHINA fixes how the number is formatted regardless of the device locale.
            experience.setText(String.format(Locale.CHINA, "经验%d", medal.getExp()));

            HtmlStringBuilder builder = new HtmlStringBuilder();
            // Builds the reward line. With got_reward 0, res_type 1 and res_value 5, it shows the
            // unclaimed prompt, the diamond icon and a blue "x5". Any res_type other than 1 shows
            // the coin icon instead.
            builder.appendStr(medal.getGot_reward() == 0 ? "分享领取" : "已领取")
                    .appendDrawable(medal.getRes_type() == 1 ? R.drawable.icon_diamond_24 : R.drawable.icon_coin_24)
                    .appendColorStr("#5BB4F3", "x" + medal.getRes_value());
            tips.setText(builder.build());

            if (medal.getGot_medal() == 1) {
                button.setBackgroundResource(R.drawable.btn_bg_round_rect_nor_fc6970_other_e84d55);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The listener is read at click time, so one set after binding is still
                        // used, and a null listener makes the tap do nothing.
                        if (mOnShareClickListener != null) mOnShareClickListener.onShare(medal);
                    }
                });
            } else {
                button.setBackgroundResource(R.drawable.shape_round_rect_f2f2f2);
                button.setOnClickListener(null);
            }
        }
    }
}
