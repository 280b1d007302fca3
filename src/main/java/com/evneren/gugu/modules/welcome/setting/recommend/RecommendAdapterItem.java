/*
 * Binds one recommended entry per row of a recycler list and keeps, for each entry, whether it is
 * marked to follow. convert picks one of two avatar views by the entry's type and builds the
 * follow button's label from the current mark. It also tags the button with the entry and its
 * position, so the shared onClick can hand both to onItemClick. The host changes marks through
 * setFollow and reads the marked entries back with getFollowRecommends; followMap is the only
 * state linking these calls, and it outlives individual rows.
 */
package com.evneren.gugu.modules.welcome.setting.recommend;

import android.support.annotation.NonNull;
import android.util.Pair;
import android.view.View;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.data.model.setting.recommend.RecommendObj;
import com.evneren.gugu.modules.user.view.UserAvatar;
import com.evneren.lib.core.app.DisplayUtils;
import com.evneren.lib.core.common.HtmlStringBuilder;
import com.evneren.lib.recyclerview.AdapterItem;
import com.evneren.lib.recyclerview.ViewHolderHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class RecommendAdapterItem extends AdapterItem<RecommendObj> implements View.OnClickListener {

    /**
     * Holds the follow mark for each entry, looked up through RecommendObj's equals and hashCode.
     * Entries that were never bound or set have no key here and are not returned by
     * getFollowRecommends.
     */
    @NonNull
    private final Map<RecommendObj, Boolean> followMap = new HashMap<>();

    /**
     * One builder serves every row, so it must be cleared before each label is built.
     */
    private HtmlStringBuilder htmlBuilder = new HtmlStringBuilder();

    @Override
    protected int getLayoutResId(@NonNull RecommendObj data) {
        return R.layout.item_recommend_user;
    }

    @Override
    public void convert(@NonNull ViewHolderHelper helper, @NonNull RecommendObj data, int position) {
        // Read first because isFollow also records a default mark for an entry seen for the first
        // time.
        boolean follow = isFollow(data);
        helper.setText(R.id.tv_name, data.name);

        SimpleDraweeView sdvAvatar = helper.getView(R.id.sdv_avatar);
        UserAvatar uaAvatar = helper.getView(R.id.ua_avatar);
        // Type 4 entries show the plain image view with 3dp rounded corners and a placeholder
        // drawable; every other type shows UserAvatar with its identity level. Each branch sets
        // both visibilities because a recycled row may come from the other type.
        if (data.type == 4) {
            uaAvatar.setVisibility(View.GONE);
            sdvAvatar.setVisibility(View.VISIBLE);
            GenericDraweeHierarchy hierarchy = sdvAvatar.getHierarchy();
            hierarchy.setFailureImage(R.drawable.img5);
            hierarchy.setPlaceholderImage(R.drawable.img5);
            RoundingParams roundingParams = hierarchy.getRoundingParams();
            // The hierarchy may have no rounding settings yet, so a fresh object is made so the
            // corners can still be set.
            if (roundingParams == null) {
                roundingParams = new RoundingParams();
            }
            roundingParams.setRoundAsCircle(false);
            roundingParams.setCornersRadius(DisplayUtils.dp2px(3));
            hierarchy.setRoundingParams(roundingParams);
            sdvAvatar.setHierarchy(hierarchy);
            sdvAvatar.setImageURI(TPUtil.parseAvatarForSize(data.imageUrl, TPUtil.IMAGE_SIZE_70));
        } else {
            uaAvatar.setVisibility(View.VISIBLE);
            sdvAvatar.setVisibility(View.GONE);
            uaAvatar.setAvatar(TPUtil.parseAvatarForSize(data.imageUrl, TPUtil.IMAGE_SIZE_70));
            uaAvatar.setIdentity(data.identityLevel);
        }

        helper.setSelected(R.id.tv_follow, follow);
        // Without this, the label would keep the text of the previously bound row.
        htmlBuilder.clear();
        // Type 4 uses the subscribe wording and other types use the follow wording; a marked entry
        // gets a tick drawable before its text.
        if (data.type == 4) {
            if (follow) {
                htmlBuilder.appendDrawable(R.drawable.icon_tick_24).appendStr("已订阅");
            } else {
                htmlBuilder.appendStr("+订阅");
            }
        } else {
            if (follow) {
                htmlBuilder.appendDrawable(R.drawable.icon_tick_24).appendStr("已关注");
            } else {
                htmlBuilder.appendStr("+关注");
            }
        }

        helper.setText(R.id.tv_follow, htmlBuilder.build());
        // The pair carries the entry and its adapter position, since one listener is shared by
        // every row.
        helper.setTag(R.id.tv_follow, Pair.create(data, position));
        helper.setOnClickListener(R.id.tv_follow, this);
        //清除整个条目的点击监听
        helper.getContentView().setOnClickListener(null);
    }

    @Override
    public void onClick(View v) {
        Object tag = v.getTag();
        // Reads back the pair set in convert; the cast relies on that pair being the tag placed on
        // the button.
        Pair<RecommendObj, Integer> pair = (Pair<RecommendObj, Integer>) tag;
        RecommendObj data = pair.first;
        onItemClick(data, pair.second);
    }

    /**
     * An entry with no mark yet is stored as followed. For example, a new entry X returns true and
     * from then on appears in getFollowRecommends until setFollow(X, false).
     */
    final boolean isFollow(@NonNull RecommendObj data) {
        if (!followMap.containsKey(data)) {
            followMap.put(data, true);
        }
        return Boolean.TRUE.equals(followMap.get(data));
    }

    final void setFollow(@NonNull RecommendObj data, boolean follow) {
        followMap.put(data, follow);
    }

    @NonNull
    final List<RecommendObj> getFollowRecommends() {
        List<RecommendObj> list = new ArrayList<>();
        for (Map.Entry<RecommendObj, Boolean> entry : followMap.entrySet()) {
            if (Boolean.TRUE.equals(entry.getValue())) {
                list.add(entry.getKey());
            }
        }
        return list;
    }
}
