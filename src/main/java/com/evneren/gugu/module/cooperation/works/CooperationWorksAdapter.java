/*
 * Renders each cooperation as one row: the signed-in user's own work on the left and the partner's
 * work on the right. Loading, failure and empty placeholders come from the EmptyRecyclerAdapter
 * base. A single ContentItem register binds every row and handles its clicks. Taps on either work
 * pane open the comic or drama serial by work type, and the menu button hands the whole record to
 * the Listener.
 */
package com.evneren.gugu.module.cooperation.works;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.utils.support.recycler.AbsSingleRecyclerRegister;
import com.evneren.gugu.common.utils.support.recycler.BaseRecyclerHolder;
import com.evneren.gugu.common.utils.support.recycler.empty.EmptyRecyclerAdapter;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.data.model.cooperation.CooperationWorks;
import com.evneren.gugu.data.model.cooperation.WorkInfo;
import com.evneren.gugu.data.model.user.transfer.UserProfile;
import com.evneren.gugu.modules.user.view.UserAvatar;
import com.evneren.lib.core.json.JsonUtils;

public final class CooperationWorksAdapter extends EmptyRecyclerAdapter {


    /**
     * Implemented by the activity. The adapter only decides which callback to use and passes ids
     * or the row record.
     */
    interface Listener
    {
        void openComicSerials(String serialId);

        void openDramaSerials(String serialId);

        void showMenuDialog(CooperationWorks cooperationWorks);
    }

    private Listener listener;

    public CooperationWorksAdapter(Listener listener)
    {
        this.listener = listener;
        addRegister(new ContentItem());
    }

    // empty states: 0 = loading, 1 = load failed, 2 = no data
    public void showLoadingState() {
        setEmpty(0, 0, 0);
    }

    public void showEmptyState() {
        setEmpty(2, 0, 0);
    }

    public void showLoadFailState() {
        setEmpty(1, 0, 0);
    }



    private class ContentItem extends AbsSingleRecyclerRegister<CooperationWorks> implements View.OnClickListener{
        /**
         * Parsed once, from the JSON profile in user settings, when the register is created. Every
         * left pane shows this profile, not data from the row, so a profile change appears only in
         * a new adapter.
         */
        private final UserProfile myself;

        ContentItem()
        {
            super(R.layout.item_cooperation_works);
            myself = JsonUtils.fromJson(SettingsManagement.user().getString("KeyUserProfile"), UserProfile.class);
        }

        @Override
        public Class<? extends CooperationWorks> getDataClass() {
            return CooperationWorks.class;
        }

        @Override
        public void bindData(BaseRecyclerHolder<CooperationWorks> holder, CooperationWorks data) {
            super.bindData(holder, data);

            View rootLeft = holder.getView(R.id.rl_left_root);
            UserAvatar left_avatar = (UserAvatar) holder.getView(R.id.sdv_left_avatar);
            TextView left_username = (TextView) holder.getView(R.id.tv_left_username);
            SimpleDraweeView left_workscover = (SimpleDraweeView) holder.getView(R.id.sdv_left_cover);
            ImageView left_worksmark = (ImageView) holder.getView(R.id.iv_left_cover_mark);
            TextView left_workstitle = (TextView) holder.getView(R.id.tv_left_title);
            TextView left_worksnum = (TextView) holder.getView(R.id.tv_left_worksnum);


            View rootRight = holder.getView(R.id.rl_right_root);
            UserAvatar right_avatar = (UserAvatar) holder.getView(R.id.sdv_right_avatar);
            TextView right_username = (TextView) holder.getView(R.id.tv_right_username);
            SimpleDraweeView right_workscover = (SimpleDraweeView) holder.getView(R.id.sdv_right_cover);
            ImageView right_worksmark = (ImageView) holder.getView(R.id.iv_right_cover_mark);
            TextView right_workstitle = (TextView) holder.getView(R.id.tv_right_title);
            TextView right_worksnum = (TextView) holder.getView(R.id.tv_right_worksnum);
            ImageView right_worksupdate = (ImageView) holder.getView(R.id.iv_right_hasupdate);
            View right_menu = holder.getView(R.id.tv_right_menu);

            // The avatar, name and identity on the left come from the stored profile. The right
            // side uses otherUserInfo from the row and is the only side that sets an identity
            // level.
            left_avatar.setAvatar(TPUtil.parseAvatarForSize30(myself.avatar));
            left_username.setText(myself.nickname);
            left_workscover.setImageURI(TPUtil.parseThumbImg( data.myWorkInfo.imageCover));
            // Type 3 selects the manhua badge; any other type gets the other drawable.
            left_worksmark.setImageResource(data.myWorkInfo.type == 3? R.drawable.biaoqian_manhua : R.drawable.manqian_duihuaju);
            left_workstitle.setText(data.myWorkInfo.title);
            // The unit depends on type. For example, contentNum 12 with type 3 gives "更新至12话", and
            // with type 13 gives "更新至12章".
            left_worksnum.setText("更新至" + data.myWorkInfo.contentNum + (data.myWorkInfo.type == 3 ? "话" : "章"));

            right_avatar.setAvatar(TPUtil.parseAvatarForSize30(data.otherUserInfo.avatar));
            right_avatar.setIdentity(data.otherUserInfo.identityLevel);
            right_username.setText(data.otherUserInfo.nickname);
            right_workscover.setImageURI(TPUtil.parseThumbImg(data.otherWorkInfo.imageCover));
            right_worksmark.setImageResource(data.otherWorkInfo.type == 3 ? R.drawable.biaoqian_manhua : R.drawable.manqian_duihuaju);
            right_workstitle.setText(data.otherWorkInfo.title);
            right_worksnum.setText("更新至" + data.otherWorkInfo.contentNum + (data.otherWorkInfo.type == 3 ? "话" : "章"));
            // The marker is shown only when hasUpdate equals 1. Visibility is set on every bind so
            // a recycled row never keeps another row's marker.
            right_worksupdate.setVisibility(data.otherWorkInfo.hasUpdate == 1 ? View.VISIBLE : View.GONE);

            // The tags carry the data that onClick reads back. They are reset on each bind so
            // recycled views point at the current row.
            rootLeft.setTag(data.myWorkInfo);
            // All three clickable views share this register as their listener, and onClick tells
            // them apart by view id.
            rootLeft.setOnClickListener(this);
            rootRight.setTag(data.otherWorkInfo);
            rootRight.setOnClickListener(this);
            right_menu.setTag(data);
            right_menu.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.rl_left_root:
                case R.id.rl_right_root:
                    WorkInfo workInfo = (WorkInfo) v.getTag();
                    // Type 3 opens a comic serial and type 13 a drama serial. Any other type is
                    // ignored, so a tap on such a pane does nothing.
                    if(workInfo.type == 3)
                    {
                        listener.openComicSerials(workInfo.id);
                    }else if(workInfo.type == 13)
                    {
                        listener.openDramaSerials(workInfo.id);
                    }
                    break;
                case R.id.tv_right_menu:
                    // The menu receives the whole record because stopping needs relationId, the
                    // partner's nickname and the partner's work title.
                    CooperationWorks cooperationWorks = (CooperationWorks) v.getTag();
                    listener.showMenuDialog(cooperationWorks);
                    break;
            }
        }
    }
}
