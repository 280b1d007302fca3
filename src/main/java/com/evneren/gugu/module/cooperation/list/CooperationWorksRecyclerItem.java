/*
 * Binds one FilterCooperation entry into a reusable list row. The row shows the author's avatar,
 * nickname and level, an action button whose look depends on the apply status, the work's cover,
 * title, tags and description, and a highlighted search keyword. Rows are recycled, so each bind
 * first clears click listeners and visibility and then sets them again from the new data. Clicks
 * on the avatar, the button and the row itself all go through one onClick. It reads the model back
 * from the clicked view's tag and hands navigation to the JumpListener.
 */
package com.evneren.gugu.module.cooperation.list;

import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.utils.string.StringUtil;
import com.evneren.gugu.common.utils.support.recycler.AbsSingleRecyclerRegister;
import com.evneren.gugu.common.utils.support.recycler.BaseRecyclerHolder;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.data.model.cooperation.FilterCooperation;
import com.evneren.gugu.data.model.cooperation.UserInfo;
import com.evneren.gugu.data.model.cooperation.WorkInfo;
import com.evneren.gugu.modules.drama.widget.TagLayout;
import com.evneren.gugu.modules.user.view.UserAvatar;
import com.evneren.gugu.modules.user.view.UserLevelView;
import com.evneren.lib.core.app.DisplayUtils;
import com.evneren.lib.core.common.CollectionUtils;
import com.evneren.lib.core.common.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class CooperationWorksRecyclerItem extends AbsSingleRecyclerRegister<FilterCooperation> implements View.OnClickListener {

    /**
     * Read on every bind, so a change only shows after the rows are bound again; when it is null
     * or empty, nothing is highlighted.
     */
    public String keyword;
    /**
     * Receives every navigation from onClick, which calls it without a null check.
     */
    private JumpListener jumpListener;

    public CooperationWorksRecyclerItem(JumpListener jumpListener) {
        super(R.layout.item_cooperation_list_content);
        this.jumpListener = jumpListener;
    }

    public interface JumpListener {
        void openUserDetail(String userId);

        void openApplyDetail(String applyId);

        void openCooperationDetail(String cooperationId);

        void openApplyCooperation(String cooperationId);
    }

    @Override
    public Class<FilterCooperation> getDataClass() {
        return FilterCooperation.class;
    }

    @Override
    public void bindData(BaseRecyclerHolder<FilterCooperation> holder, FilterCooperation data) {
        super.bindData(holder, data);
        UserInfo userInfo = data.userInfo;
        // Cleared first because a recycled row whose new data has no userInfo would otherwise keep
        // the previous row's avatar click.
        holder.getView(R.id.user_avatar).setOnClickListener(null);
        if (userInfo != null) {
            // Only the value 1 counts as VIP; any other value is treated as not VIP.
            boolean isVip = userInfo.isVip == 1;
            String userImg = userInfo.avatar;
            // The avatar URI is requested at the 30dp display size, converted to pixels.
            Uri userImgUri = TPUtil.parseAvatarForSize(userImg, DisplayUtils.dp2px(30));
            ((UserAvatar) holder.getView(R.id.user_avatar)).setUserAvatar(isVip, userImgUri);
            ((UserAvatar) holder.getView(R.id.user_avatar)).setIdentity(userInfo.identityLevel);
            ((TextView) holder.getView(R.id.user_nickname)).setText(userInfo.nickname);
            ((UserLevelView) holder.getView(R.id.user_level)).setLevel(userInfo.level);
            // The user id is kept on the view so onClick can pass it to openUserDetail.
            holder.getView(R.id.user_avatar).setTag(userInfo.id);
            holder.getView(R.id.user_avatar).setOnClickListener(this);
        }

        // The row click and the button are reset here, and both are enabled again only when
        // applyStatus is present.
        holder.getView(R.id.rootView).setOnClickListener(null);
        holder.getView(R.id.btn_operate).setVisibility(View.GONE);
        if (data.applyStatus != null) {
            holder.getView(R.id.btn_operate).setVisibility(View.VISIBLE);
            // Status 1 gives white text on the rounded background with the first label; any other
            // status gives grey text on a transparent background with the second label.
            boolean canAdd = data.applyStatus.status == 1;
            ((TextView) holder.getView(R.id.btn_operate)).setTextColor(holder.itemView.getResources()
                    .getColor(canAdd ? R.color.white : R.color.color_bdbdbd));
            holder.getView(R.id.btn_operate).setBackgroundResource(canAdd ? R.drawable.shape_round_rect_fc6970 : R.color.transparent);
            ((TextView) holder.getView(R.id.btn_operate)).setText(canAdd ? "合作" : "已申请");
            // The whole model is stored as the tag, and onClick casts it back to
            // FilterCooperation.
            holder.getView(R.id.btn_operate).setTag(data);
            holder.getView(R.id.btn_operate).setOnClickListener(this);

            holder.getView(R.id.rootView).setTag(data);
            holder.getView(R.id.rootView).setOnClickListener(this);
        }

        WorkInfo workInfo = data.workInfo;
        if (workInfo != null) {
            ((SimpleDraweeView) holder.getView(R.id.sdv_cover)).setImageURI(TPUtil.parseThumbImg(workInfo.imageCover));
            ((SimpleDraweeView) holder.getView(R.id.sdv_cover_mark))
                    .setImageURI(TPUtil.parseImg5(workInfo.updateRate.image, 34, 35));
            ((TextView) holder.getView(R.id.tv_title)).setText(workInfo.title);
            // The adapter is reused across binds of the same TagLayout instead of being created
            // per item.
            CustomTagAdapter tagAdapter = findTagAdapter((TagLayout) holder.getView(R.id.taglayout_tags));
            // Replaces the shown tags; a null or empty list leaves the layout with zero tags.
            tagAdapter.change(workInfo.tags);
        }
        ((TextView) holder.getView(R.id.tv_describe)).setText(data.describe);

        // 设置搜索关键字标红
        if (!TextUtils.isEmpty(keyword)) {
            // Only one field is highlighted: the title wins, and the nickname is checked only when
            // the title lacks the keyword; the match is case-sensitive.
            if (workInfo != null && workInfo.title.contains(keyword)) {
                ((TextView) holder.getView(R.id.tv_title)).setText(StringUtil.parseRedWordStr(workInfo.title, keyword, holder.itemView.getContext()));
            } else if (userInfo != null && userInfo.nickname.contains(keyword)) {
                ((TextView) holder.getView(R.id.user_nickname)).setText(StringUtil.parseRedWordStr(userInfo.nickname, keyword, holder.itemView.getContext()));
            }
        }
    }

    @Override
    public void onClick(View view) {
        // When TPUtil.isFastClick500 returns true, the click is dropped before any navigation.
        if (TPUtil.isFastClick500()) {
            return;
        }
        switch (view.getId()) {
            case R.id.user_avatar:
                String tag = (String) view.getTag();
                jumpListener.openUserDetail(tag);
                break;
            case R.id.btn_operate:
                FilterCooperation filterCooperation = (FilterCooperation) view.getTag();
                // Uses the same status-1 rule as bindData, so the action matches the label the
                // button shows.
                boolean canAdd = filterCooperation.applyStatus.status == 1;
                if (canAdd) {
                    // An author id equal to the signed-in user's id shows a toast and stops,
                    // instead of opening the apply screen.
                    if (filterCooperation.userInfo != null
                            && filterCooperation.userInfo.id.equals(SettingsManagement.getUserId())) {
                        ToastUtils.show("你不能跟自己合作哦！");
                        return;
                    }
                    jumpListener.openApplyCooperation(filterCooperation.id);
                } else {
                    // For a status other than 1, the existing application is opened by its own id,
                    // not by the cooperation id.
                    jumpListener.openApplyDetail(filterCooperation.applyStatus.id);
                }
                break;
            case R.id.rootView:
                FilterCooperation data = (FilterCooperation) view.getTag();
                // A whole-row tap opens the cooperation detail for status 1, and the existing
                // application otherwise.
                boolean isReadyAdd = data.applyStatus.status == 1;
                if (isReadyAdd) {
                    jumpListener.openCooperationDetail(data.id);
                } else {
                    jumpListener.openApplyDetail(data.applyStatus.id);
                }
                break;
        }
    }

    /**
     * Creates the adapter lazily, once per TagLayout, and caches it in that layout's view tag, so
     * the tag must not be used for anything else.
     */
    private CustomTagAdapter findTagAdapter(TagLayout layout) {
        CustomTagAdapter tagAdapter = (CustomTagAdapter) layout.getTag();
        if (tagAdapter == null) {
            tagAdapter = new CustomTagAdapter();
            layout.setAdapter(tagAdapter);
            layout.setTag(tagAdapter);
        }
        return tagAdapter;
    }

    private static class CustomTagAdapter extends TagLayout.TagAdapter {
        /**
         * Holds its own copy of the tag strings, so later changes to the source list do not alter
         * the shown tags until change is called.
         */
        private final List<String> tags = new ArrayList<>();

        void change(List<String> tags) {
            this.tags.clear();
            if (!CollectionUtils.isEmpty(tags)) {
                this.tags.addAll(tags);
            }
            notifyDataSetChanged();
        }

        @Override
        public int count() {
            return tags.size();
        }

        @Override
        public String getText(int position) {
            return tags.get(position);
        }

        @Override
        public void convert(TextView parent, String text) {
            // Only styles each tag view, with a bordered background and 6dp horizontal and 2dp
            // vertical padding; the text is not set here.
            parent.setBackgroundResource(R.drawable.bg_ffffff_corner_9_border_fc6970);
            parent.setPadding(DisplayUtils.dp2px(6), ScreenUtil.dpToPx(2), ScreenUtil.dpToPx(6), ScreenUtil.dpToPx(2));
        }
    }
}
