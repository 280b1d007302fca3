/*
 * Binds one UserRankInfo row of a ranking list into its item layout. It sets an honor badge chosen
 * by skinId, a medal image for ranks 1 to 3 or a numbered rank otherwise, the avatar, the level
 * label, and a score column. The score shows either experience or a percentage, depending on the
 * type given to the constructor. Tapping the avatar opens that user's page, using the user id
 * stored as the view's tag. Every branch sets visibility both ways because row views are reused
 * for other rows.
 */
package com.evneren.gugu.module.movie_egg.ranklist;

import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.model.movie_egg.UserRankInfo;
import com.evneren.gugu.modules.another.AnotherNewActivity;
import com.evneren.gugu.modules.user.view.UserAvatar;
import com.evneren.lib.core.app.ResourcesUtils;
import com.evneren.lib.recyclerview.AdapterItem;
import com.evneren.lib.recyclerview.ViewHolderHelper;

/**
 * One instance serves every row of its kind and is also the click listener for every avatar it
 * binds.
 */
public class EggRankAdapterItem extends AdapterItem<UserRankInfo> implements View.OnClickListener {
    /**
     * The value 1 shows experience with the honor icon. Any other value shows the percent field
     * with the collect icon. It is fixed for the life of the item.
     */
    private int type;

    public EggRankAdapterItem(int type) {
        this.type = type;
    }

    @Override
    protected int getLayoutResId(@NonNull UserRankInfo data) {
        return R.layout.item_movie_egg_rank;
    }

    @Override
    public void convert(@NonNull ViewHolderHelper helper, @NonNull UserRankInfo data, int position) {
        TextView honorLabel = (TextView) helper.getView(R.id.tv_honor_label);
        // Each branch sets visibility explicitly because a reused row may still show the previous
        // row's badge. A skinId other than 1, 2 or 3 hides the badge.
        if (data.skinId == 1) {
            honorLabel.setVisibility(View.VISIBLE);
            honorLabel.setText(ResourcesUtils.getString(R.string.egg_rank_honor_dr));
            honorLabel.setBackgroundResource(R.drawable.icon_nddr);
        } else if (data.skinId == 2) {
            honorLabel.setVisibility(View.VISIBLE);
            honorLabel.setText(ResourcesUtils.getString(R.string.egg_rank_honor_zj));
            honorLabel.setBackgroundResource(R.drawable.icon_ndzj);
        } else if (data.skinId == 3) {
            honorLabel.setVisibility(View.VISIBLE);
            honorLabel.setText(ResourcesUtils.getString(R.string.egg_rank_honor_wz));
            honorLabel.setBackgroundResource(R.drawable.icon_ndwz);
        } else {
            honorLabel.setVisibility(View.GONE);
        }

        TextView rankNum = (TextView) helper.getView(R.id.tv_rank);
        ImageView rankIcon = (ImageView) helper.getView(R.id.iv_rank_img);
        // Ranks 1 to 3 swap the number text for a medal image. Any other value, including 0 or a
        // negative, shows the number with a trailing dot, so 7 becomes "7.".
        switch (data.actualRank) {
            case 1:
                rankIcon.setVisibility(View.VISIBLE);
                rankIcon.setImageResource(R.drawable.icon_gold_60);
                rankNum.setVisibility(View.GONE);
                break;
            case 2:
                rankIcon.setVisibility(View.VISIBLE);
                rankIcon.setImageResource(R.drawable.icon_silver_60);
                rankNum.setVisibility(View.GONE);
                break;
            case 3:
                rankIcon.setVisibility(View.VISIBLE);
                rankIcon.setImageResource(R.drawable.icon_copper_60);
                rankNum.setVisibility(View.GONE);
                break;
            default:
                rankIcon.setVisibility(View.GONE);
                rankNum.setVisibility(View.VISIBLE);
                rankNum.setText(String.valueOf(data.actualRank) + ".");
                break;
        }

        UserAvatar avatarView = (UserAvatar) helper.getView(R.id.avatar);
        avatarView.setAvatar(QiniuUtil.fixQiniuServerUrl(data.avatarImg, 50, 50));
        avatarView.setVip(data.isVip == 1);
        avatarView.setIdentity(data.identityLevel);
        // onClick reads this tag back and casts it to String to get the id of the profile to open.
        avatarView.setTag(data.userId);
        avatarView.setOnClickListener(this);


        EggLevelLabel levelLabel = (EggLevelLabel) helper.getView(R.id.level_label);
        levelLabel.setLevel(data.level);

        TextView tvExp = (TextView) helper.getView(R.id.tv_exp);
        if (type == 1) {
            tvExp.setText(String.valueOf(data.exp));
            tvExp.setCompoundDrawablesWithIntrinsicBounds(ResourcesUtils.getDrawable(R.drawable.icon_honor_40), null, null, null);
        } else {
            // A null or empty percent is replaced with "0" in the model object itself so the parse
            // below has a number. Any other non-numeric text would still make parseFloat throw.
            if (TextUtils.isEmpty(data.percent)) {
                data.percent = "0";
            }
            // The fraction is scaled and then truncated by the int cast: "0.256" becomes 25.6,
            // then 25, then "25%".
            tvExp.setText(((int) (Float.parseFloat(data.percent) * 100)) + "%");
            tvExp.setCompoundDrawablesWithIntrinsicBounds(ResourcesUtils.getDrawable(R.drawable.icon_collect_40), null, null, null);
        }

        helper.setText(R.id.tv_name, data.nickname);
    }

    @Override
    public void onClick(View v) {
        // Only the avatar id is handled. Clicks from any other view are ignored.
        switch (v.getId()) {
            case R.id.avatar:
                String userId = (String) v.getTag();
                AnotherNewActivity.open(v.getContext(), userId);
                break;
            default:
                break;
        }
    }
}
