/*
 * Renders club join-request messages in a RecyclerView and turns row taps into callbacks. The
 * single registered row type, ContentItem, binds each RecruitMessage to the row layout, and puts
 * an id into the view tag of the avatar and of the agree and refuse views. One ContentItem
 * instance is the click listener for every row, so onClick picks the action from the clicked
 * view's id and passes the tagged id to the Listener given to the constructor. The three
 * show...State methods switch the list's placeholder, and they differ only in the first argument
 * they pass to setEmpty.
 */
package com.evneren.gugu.module.cooperation.message.club;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.utils.support.recycler.AbsSingleRecyclerRegister;
import com.evneren.gugu.common.utils.support.recycler.BaseRecyclerHolder;
import com.evneren.gugu.common.utils.support.recycler.empty.EmptyRecyclerAdapter;
import com.evneren.gugu.data.model.club.RecruitMessage;
import com.evneren.lib.core.app.ResourcesUtils;
import com.evneren.lib.core.common.HtmlStringBuilder;

class ClubMessageAdapter extends EmptyRecyclerAdapter {

    /**
     * Receives every row action; it is set once in the constructor and never replaced.
     */
    private Listener listener;

    public ClubMessageAdapter(Listener listener) {
        this.listener = listener;
        addRegister(new ContentItem());
    }

    public void showLoadingState() {
        setEmpty(0, 0, 0);
    }

    public void showEmptyState() {
        setEmpty(2, 0, 0);
    }

    public void showLoadFailState() {
        setEmpty(1, 0, 0);
    }

    /**
     * Row register for RecruitMessage items; bindData and onClick share no state except the tags
     * written onto the views.
     */
    private class ContentItem extends AbsSingleRecyclerRegister<RecruitMessage> implements View.OnClickListener {

        ContentItem() {
            super(R.layout.item_cooperation_message_club);
        }

        @Override
        public Class<? extends RecruitMessage> getDataClass() {
            return RecruitMessage.class;
        }

        @Override
        public void bindData(BaseRecyclerHolder<RecruitMessage> holder, RecruitMessage data) {
            super.bindData(holder, data);

            SimpleDraweeView sdv_avatar = holder.getView(R.id.sdv_avatar);
            TextView tv_name = holder.getView(R.id.tv_name);
            TextView tv_message = holder.getView(R.id.tv_message);
            TextView tv_time = holder.getView(R.id.tv_time);
            TextView tv_state = holder.getView(R.id.tv_state);
            ViewGroup rl_buttons = holder.getView(R.id.rl_buttons);
            View tv_agree = holder.getView(R.id.tv_agree);
            View tv_refuse = holder.getView(R.id.tv_refuse);
            ViewGroup ll_member = holder.getView(R.id.ll_member);
            TextView tv_member_num = holder.getView(R.id.tv_member_num);

            // Rows are recycled, so tv_message and ll_member are reset to their default visibility
            // here before the branches below may change them; without this a reused row would keep
            // the previous row's visibility.
            tv_time.setText(data.createDate);
            sdv_avatar.setImageURI(TPUtil.parseAvatarForSize30(data.club.icon));
            tv_name.setText(data.club.name);
            tv_message.setVisibility(View.GONE);
            ll_member.setVisibility(View.VISIBLE);
            // Shows the member count and the maximum in two colors; for example, memberNum 12 and
            // maxMemberNum 50 give the text "12/50".
            tv_member_num.setText(new HtmlStringBuilder().appendColorStr("#FC6970", String.valueOf(data.club.memberNum))
                    .appendStr("/").appendColorStr("#999999", String.valueOf(data.club.maxMemberNum)).build());

            // Agree and refuse buttons show only for a type 2 message whose status type is 1;
            // every other combination, including a null status, shows the status text instead.
            if (data.type == 2 && data.status != null && data.status.type == 1) {
                if (!TextUtils.isEmpty(data.content)) {
                    tv_message.setText(data.content);
                    tv_message.setVisibility(View.VISIBLE);
                }

                tv_state.setVisibility(View.GONE);
                rl_buttons.setVisibility(View.VISIBLE);
            } else {
                tv_state.setVisibility(View.VISIBLE);
                rl_buttons.setVisibility(View.GONE);

                tv_state.setText(data.status != null ? data.status.name : "");
                tv_state.setTextColor(ResourcesUtils.getColor(R.color.color_999999));
                // Status type 1 replaces the default color set just above; types 2 and 3 swap the
                // member count for the handler's name; any other type keeps the default color and
                // the member count.
                if (data.status != null) switch (data.status.type) {
                    case 1: {
                        tv_state.setTextColor(ResourcesUtils.getColor(R.color.color_fc6a70));
                    } break;
                    case 2:
                    case 3: {
                        tv_message.setVisibility(View.VISIBLE); // 显示处理人
                        tv_message.setText(tv_message.getContext().getString(
                                R.string.comic_club_msg_handler,
                                data.dealUser.nickname
                        ));
                        ll_member.setVisibility(View.GONE); // 隐藏成员数量
                    } break;
                }
            }

            // These tags hold the ids that onClick reads: the club id on the avatar, and the join
            // id on both buttons.
            sdv_avatar.setTag(data.club.id);
            sdv_avatar.setOnClickListener(this);

            tv_agree.setTag(data.joinId);
            tv_agree.setOnClickListener(this);

            tv_refuse.setTag(data.joinId);
            tv_refuse.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The tag is turned into a string with String.valueOf, so a numeric id arrives as its
            // decimal text.
            String id = String.valueOf(v.getTag());
            switch (v.getId()) {
                case R.id.sdv_avatar: {
                    listener.openOtherComicClub(id);
                } break;
                case R.id.tv_agree: {
                    listener.acceptJoin(id);
                } break;
                case R.id.tv_refuse: {
                    listener.refuseJoin(id);
                } break;
            }
        }
    }

    interface Listener {
        void acceptJoin(String joinId);
        void refuseJoin(String joinId);
        void openOtherComicClub(String clubId);
    }

}
