/*
 * Header for the find-friend screen. It shows the current user's avatar, the name with a role
 * badge, an info card and the cooperation button, plus a four-column grid of fixed entry tiles.
 * The constructor inflates the layout and wires the grid to a BaseRecyclerAdapter with a single
 * EntryItemRegister. setData then fills the user views from a CooperationUserInfo and rebuilds the
 * tiles. Each tile's holder sends a tap to one of four screens according to the tile's type
 * number.
 */
package com.evneren.gugu.module.cooperation.home.view;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.utils.support.recycler.AbsSingleRecyclerRegister;
import com.evneren.gugu.common.utils.support.recycler.BaseRecyclerAdapter;
import com.evneren.gugu.common.utils.support.recycler.BaseRecyclerHolder;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.data.model.cooperation.CooperationUserInfo;
import com.evneren.gugu.data.model.works.WorksClassify;
import com.evneren.gugu.module.channel.search.ChannelSearchActivity;
import com.evneren.gugu.module.cooperation.home.FindFriendEntry;
import com.evneren.gugu.module.cooperation.list.SeekCooperationListActivity;
import com.evneren.gugu.modules.another.AnotherNewActivity;
import com.evneren.gugu.modules.club.activity.ComicClubRecruitmentCenterActivity;
import com.evneren.gugu.modules.user.view.UserAvatar;

import java.util.ArrayList;
import java.util.List;

public class FindFriendHeaderView extends FrameLayout {
    private UserAvatar userAvatarView;
    private CooperationBtn cooperationBtn;
    private TextView usernameView;
    private InfoCardThumbView infoCardThumbView;
    /**
     * Holds only FindFriendEntry tiles, and is emptied and refilled on every setData call.
     */
    private BaseRecyclerAdapter mEntryAdapter;

    public FindFriendHeaderView(@NonNull Context context) {
        this(context, null);
    }

    public FindFriendHeaderView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FindFriendHeaderView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.component_find_friend_header, this);

        userAvatarView = findViewById(R.id.user_avatar);
        cooperationBtn = findViewById(R.id.coopBtn);
        usernameView = findViewById(R.id.user_name);
        infoCardThumbView = findViewById(R.id.info_card);
        mEntryAdapter = new BaseRecyclerAdapter();
        mEntryAdapter.addRegister(new EntryItemRegister());

        RecyclerView recyclerView = findViewById(R.id.entry_view);
        // Tells RecyclerView that adapter changes do not alter the view's own size, so refilling
        // the tiles needs no relayout of the header.
        recyclerView.setHasFixedSize(true);
        // Four spans for the four entries, so the tiles fill exactly one row.
        recyclerView.setLayoutManager(new GridLayoutManager(context, 4));
        recyclerView.setAdapter(mEntryAdapter);
    }

    /**
     * info must be non-null, while info.cardInfo may be null: the badge branch checks it before
     * reading userType.
     */
    public void setData(@NonNull final CooperationUserInfo info) {
        userAvatarView.setUserAvatar(info.isVip(), TPUtil.parseImg(info.avatar, 60, 60));
        userAvatarView.setIdentity(info.identityLevel);
        userAvatarView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AnotherNewActivity.open(v.getContext(), info.userId);
            }
        });
        usernameView.setText(info.nickname);
        // userType 1 puts label_comic to the right of the name and 2 puts label_drama there. A
        // null cardInfo or any other type clears all four drawables so an earlier badge does not
        // remain.
        if (info.cardInfo != null && info.cardInfo.userType == 1) {
            usernameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.label_comic, 0);
        } else if (info.cardInfo != null && info.cardInfo.userType == 2) {
            usernameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.label_drama, 0);
        } else {
            usernameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
        infoCardThumbView.setCardInfo(info.cardInfo);
        cooperationBtn.setArtNum(info.cooperationArtCount, info.cooperationUnreadCount);

        // Clearing before adding keeps repeated setData calls from piling up duplicate tiles, and
        // notifyDataSetChanged then redraws the whole grid.
        mEntryAdapter.clearData();
        mEntryAdapter.addDataList(entryList());
        mEntryAdapter.notifyDataSetChanged();
    }

    /**
     * Builds four tiles with types 0 to 3, which the holder's switch maps to screens. List order
     * is display order. Only drawableRes is set, so every tile takes the bundled-drawable branch
     * in the holder.
     */
    private List<FindFriendEntry> entryList() {
        List<FindFriendEntry> entryList = new ArrayList<>();
        FindFriendEntry comic = new FindFriendEntry();
        comic.drawableRes = R.drawable.icon_cooperation_comic_70;
        comic.type = 0;
        comic.label = "漫画合作";
        entryList.add(comic);

        FindFriendEntry drama = new FindFriendEntry();
        drama.drawableRes = R.drawable.icon_cooperation_drama_70;
        drama.type = 1;
        drama.label = "脚本合作";
        entryList.add(drama);

        FindFriendEntry club = new FindFriendEntry();
        club.drawableRes = R.drawable.icon_cooperation_zm_70;
        club.type = 2;
        club.label = "社团招募";
        entryList.add(club);

        FindFriendEntry recruit = new FindFriendEntry();
        recruit.drawableRes = R.drawable.icon_cooperation_club_70;
        recruit.type = 3;
        recruit.label = "编辑招募";
        entryList.add(recruit);

        return entryList;
    }

    private class EntryItemRegister extends AbsSingleRecyclerRegister<FindFriendEntry> {

        EntryItemRegister() {
            super(R.layout.recycler_item_find_friend_entry);
        }

        @Override
        public Class<? extends FindFriendEntry> getDataClass() {
            return FindFriendEntry.class;
        }

        @Override
        public BaseRecyclerHolder<FindFriendEntry> onCreateHolder(View itemView, int viewType) {
            return new ViewHolder(itemView, viewType);
        }

        private class ViewHolder extends BaseRecyclerHolder<FindFriendEntry> {
            SimpleDraweeView simpleDraweeView;
            TextView title;
            ViewHolder(View itemView, int viewType) {
                super(itemView, viewType);
                simpleDraweeView = itemView.findViewById(R.id.image);
                title = (TextView) itemView.findViewById(R.id.text);
            }

            @Override
            public void setData(final FindFriendEntry data) {
                super.setData(data);
                // Image sources are tried in order: a non-zero drawableRes first, then a non-empty
                // url at 35 by 35, and otherwise the image is cleared so a recycled tile shows
                // nothing stale.
                if (data.drawableRes != 0) {
                    simpleDraweeView.setImageURI(Uri.parse("res://" + itemView.getContext().getPackageName() + "/" + data.drawableRes));
                } else if (!TextUtils.isEmpty(data.url)) {
                    simpleDraweeView.setImageURI(TPUtil.parseImg(data.url, 35, 35));
                } else {
                    simpleDraweeView.setImageURI((Uri) null);
                }
                title.setText(data.label);
                itemView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // There is no default case, so a type outside 0 to 3 makes the tap do
                        // nothing.
                        switch (data.type) {
                            //漫画合作
                            case 0:
                                SeekCooperationListActivity.open(getContext(), WorksClassify.Comic);
                                break;
                            //脚本合作
                            case 1:
                                SeekCooperationListActivity.open(getContext(), WorksClassify.Plays);
                                break;
                            //社团招募
                            case 2:
                                // The club id is read when the tile is tapped, so a newly stored
                                // value takes effect on the next tap without rebinding.
                                String comicClubId = SettingsManagement.user().getString("comicClubId");
                                // 1 when the user has no club yet, 0 otherwise
                                int noClub = (!TextUtils.isEmpty(comicClubId) && !"0".equals(comicClubId)) ? 0 : 1;
                                ComicClubRecruitmentCenterActivity.open(getContext(), noClub);
                                break;
                            //编辑招募
                            case 3:
                                // Type 3, labelled 编辑招募, opens ChannelSearchActivity with no extra
                                // arguments.
                                ChannelSearchActivity.open(getContext());
                                break;
                        }
                    }
                });
            }
        }
    }
}
