/*
 * Shows a club's members as clickable rows, one per ComicClubMember in the adapter's list. Each
 * row shows the member's avatar, role badge, display name and level, plus a marker on the
 * signed-in user's own row. Binding that row also saves the user's member type id through
 * Settings, so the saved club role is refreshed whenever the row is bound. A tap reports the row's
 * current position and member to the listener set with setOnItemClickListener.
 */
package com.evneren.gugu.modules.club.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseRecyclerViewAdapter;
import com.evneren.gugu.common.utils.Settings;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.data.model.club.ComicClubMember;
import com.evneren.gugu.modules.user.view.UserAvatar;
import com.evneren.gugu.modules.user.view.UserLevelView;

public class MemberRecyclerViewAdapter extends BaseRecyclerViewAdapter<RecyclerView.ViewHolder, ComicClubMember> {
    /**
     * Null until setOnItemClickListener is called. Taps before then are ignored.
     */
    private OnItemClickListener onItemClickListener;

    public MemberRecyclerViewAdapter(Context context) {
        super(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself. The parent is still
        // passed so the layout params from the row XML are applied.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.view_comic_club_member_item, parent, false);
        return new ComicClubMemberHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder ignores viewType and always returns a
        // ComicClubMemberHolder.
        ComicClubMemberHolder clubMemberHolder = (ComicClubMemberHolder) holder;
        clubMemberHolder.setData(getList().get(position));
    }

    private class ComicClubMemberHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private UserAvatar memberIcon;
        private TextView memberPost;
        private TextView memberName;
        private UserLevelView ulvLevel;
        private TextView memberMine;

        public ComicClubMemberHolder(View itemView) {
            super(itemView);

            memberIcon = (UserAvatar) itemView.findViewById(R.id.comic_club_member_icon);
            memberPost = (TextView) itemView.findViewById(R.id.comic_club_member_post);
            memberName = (TextView) itemView.findViewById(R.id.comic_club_member_name);
            ulvLevel = (UserLevelView) itemView.findViewById(R.id.ulv_level);
            memberMine = (TextView) itemView.findViewById(R.id.comic_club_member_mine);

            // The holder handles clicks on the whole row, not on single child views.
            itemView.setOnClickListener(this);
        }

        public void setData(ComicClubMember member) {
            // A null member sets nothing, so a recycled row keeps whatever it showed for its
            // previous item.
            if (member != null) {
                memberIcon.setUserAvatar(member.getIs_vip() == 1, TPUtil.parseAvatarForSize45(member.getTitle_img()));
                memberIcon.setIdentity(member.getIdentityLevel());

                Resources resources = getContext().getResources();
                int member_type_id = member.getType().getMember_type_id();
                String post;
                int background;
                // Type id 1 gets the president badge and text, and 2 gets the administrator badge
                // and text. Any other value, for example 0 or 3, falls to the normal-member badge.
                switch (member_type_id) {
                    case 1:
                        background = R.drawable.bg_comic_club_president;
                        post = resources.getString(R.string.comic_club_member_post_president);
                        break;
                    case 2:
                        background = R.drawable.bg_comic_club_administrator;
                        post = resources.getString(R.string.comic_club_member_post_administrator);
                        break;
                    default:
                        background = R.drawable.bg_comic_club_normal;
                        post = resources.getString(R.string.comic_club_member_post_normal);
                        break;
                }
                memberPost.setText(post);
                memberPost.setBackgroundResource(background);

                String name;
                // An empty or missing name is shown as the gugu_noname string.
                if (TPUtil.isStrEmpty(member.getName())) {
                    name = getContext().getResources().getString(R.string.gugu_noname);
                } else {
                    name = member.getName();
                }
                memberName.setText(name);

                ulvLevel.setLevel(member.getUserLevel());

                // The stored user id is a string, so the member's numeric id is turned into a
                // string before comparing. For example, "1024" matches a member whose id is 1024.
                String uid = SettingsManagement.getUserId();
                if (uid.equals(String.valueOf(member.getUserId()))) {
                    memberMine.setVisibility(View.VISIBLE);
                    // This writes shared state as a side effect of drawing the list, and it
                    // happens each time the user's own row is bound.
                    Settings.setComicClubPost(member.getType().getMember_type_id());
                } else {
                    memberMine.setVisibility(View.GONE);
                }

            }
        }

        @Override
        public void onClick(View v) {
            // The position is NO_POSITION while the item is being removed or the data is changing.
            // Returning here stops the list from being read at index -1.
            if (getAdapterPosition() == RecyclerView.NO_POSITION)
                return;
            if (onItemClickListener != null) {
                onItemClickListener.onItemClick(getAdapterPosition(), getList().get(getAdapterPosition()));
            }
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    /**
     * Receives the adapter position at the time of the tap, together with the member at that
     * position.
     */
    public interface OnItemClickListener {
        void onItemClick(int position, ComicClubMember member);
    }
}
