/*
 * Lists a club's members, serials and comics in one RecyclerView, choosing each row layout from
 * the item's class rather than from a stored type code. getItemViewType maps the class to a
 * constant, onCreateViewHolder inflates the matching layout, and onBindViewHolder casts the item
 * and calls the typed bind overload. Row clicks go to the IClubSerialsController given at
 * construction, with either the item itself or a user id. The mode set at construction affects
 * only member rows, where it decides whether the more control and row click are offered.
 */
package com.evneren.gugu.modules.conference.adapter;

import android.content.Context;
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
import com.evneren.gugu.modules.conference.interfaces.IClubSerialsController;
import com.evneren.gugu.modules.conference.model.ClubComic;
import com.evneren.gugu.modules.conference.model.ClubMemberName;
import com.evneren.gugu.modules.conference.model.ClubSerials;
import com.evneren.gugu.modules.user.view.UserAvatar;

/**
 * Extends the base adapter without type arguments, so items are told apart by instanceof and cast
 * before binding.
 */
public class ClubSerialsAdapter extends BaseRecyclerViewAdapter {

    public static final int TYPE_NAME = 1;
    public static final int TYPE_SERIAL = 2;
    public static final int TYPE_COMIC = 3;

    private IClubSerialsController controller;

    /**
     * Only 0 enables the more control and row click on member rows; any other value hides them.
     */
    private int mode;

    public ClubSerialsAdapter(Context context, IClubSerialsController controller, int mode){
        super(context);
        this.controller = controller;
        this.mode = mode;
    }

    @Override
    public int getItemViewType(int position) {

        // Checks run in the order ClubMemberName, ClubSerials, ClubComic, and an item of any other
        // class is reported as TYPE_NAME.
        if (getList().get(position) instanceof ClubMemberName){
            return TYPE_NAME;
        }else if (getList().get(position) instanceof ClubSerials){
            return TYPE_SERIAL;
        }else if (getList().get(position) instanceof ClubComic){
            return TYPE_COMIC;
        }
        return TYPE_NAME;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType){
            case TYPE_NAME:{
                return new NameHolder(LayoutInflater.from(getContext()).inflate(R.layout.view_club_serials_name, parent,false));
            }
            case TYPE_SERIAL:{
                return new SerialsHolder(LayoutInflater.from(getContext()).inflate(R.layout.view_club_serials, parent, false));
            }
            case TYPE_COMIC:{
                return new ComicHolder(LayoutInflater.from(getContext()).inflate(R.layout.view_club_comic, parent, false));
            }
        }
        // Fallback for a view type not listed above, matching the TYPE_NAME default in
        // getItemViewType.
        return new NameHolder(LayoutInflater.from(getContext()).inflate(R.layout.view_club_serials_name, parent,false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        switch (getItemViewType(position)){
            case TYPE_NAME:{
                bind((NameHolder) holder, (ClubMemberName) getList().get(position), position);
                break;
            }
            case TYPE_SERIAL:{
                bind((SerialsHolder) holder, (ClubSerials)getList().get(position), position);
                break;
            }
            case TYPE_COMIC:{
                bind((ComicHolder) holder, (ClubComic)getList().get(position), position);
                break;
            }
        }
    }

    /**
     * The thumbnail goes through parseImg with 112 and 71, the same numbers the blog editor uses
     * for its wide work frames. The row click hands the comic object itself to the controller.
     */
    private void bind(ComicHolder holder, final ClubComic comic, int position){
        holder.icon.setImageURI(TPUtil.parseImg(comic.getObj_img(), 112 , 71));
        holder.tvTitle.setText(comic.getObj_title());
        holder.tvTime.setText(comic.getObj_created());

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                controller.onClickComic(comic);
            }
        });
    }

    /**
     * Serial rows show only image and title, and the click hands the whole ClubSerials object to
     * the controller.
     */
    private void bind(SerialsHolder holder, final ClubSerials serials, int position){
        holder.img.setImageURI(TPUtil.parseImg(serials.getObj_img(), 111, 62));
        holder.title.setText(serials.getObj_title());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                controller.onClickSerials(serials);
            }
        });
    }

    private void bind(NameHolder holder, final ClubMemberName memberName, final int position){

        // A null item returns early, so a recycled row keeps whatever it last showed.
        if (memberName == null) return;

        if (!TextUtils.isEmpty(memberName.getAvatar())){
            // is_vip equal to 1 marks the avatar as VIP here. The avatar is requested at the pixel
            // size of 30 dp.
            holder.icon.setUserAvatar(memberName.getIs_vip() == 1, TPUtil.parseAvatarForSize(memberName.getAvatar(), ScreenUtil.dpToPx(30)));
            holder.icon.setIdentity(memberName.getIdentityLevel());
        } else {
            // No picture: a recycled row drops the previous member's and shows this member's frame
            // and badge.
            holder.icon.setUserAvatar(memberName.getIs_vip() == 1, "").setIdentity(memberName.getIdentityLevel());
        }

        holder.name.setText(memberName.getNickname());
        // Only the first row hides its divider. Every other row sets it visible again, since a
        // recycled holder may come from position 0.
        if (position == 0){
            holder.dividerView.setVisibility(View.GONE);
        }else{
            holder.dividerView.setVisibility(View.VISIBLE);
        }
        // The more control and row click need both isShowMore and mode 0. Otherwise the listener
        // is cleared so a recycled row does not keep the previous member's click.
        if (memberName.isShowMore() && mode == 0){
            holder.moreView.setVisibility(View.VISIBLE);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    controller.onClickMember(memberName.getUser_id());
                }
            });
        }else{
            holder.moreView.setVisibility(View.GONE);
            holder.itemView.setOnClickListener(null);
        }
        // The avatar click is set on every bind whatever the mode, and passes the member's user
        // id.
        holder.icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                controller.onClickUserAvatar(memberName.getUser_id());
            }
        });
    }

    /**
     * itemView is the inflated root. The other fields are lookups into the name layout.
     */
    private class NameHolder extends RecyclerView.ViewHolder{
        public View itemView;
        public UserAvatar icon;
        public TextView name;
        public View moreView;
        public View dividerView;
        public NameHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            icon = (UserAvatar) itemView.findViewById(R.id.avatar);
            name = (TextView) itemView.findViewById(R.id.tv_name);
            moreView = itemView.findViewById(R.id.btn_more);
            dividerView = itemView.findViewById(R.id.divider);
        }
    }

    private class SerialsHolder extends RecyclerView.ViewHolder{
        public View itemView;
        public SimpleDraweeView img;
        public TextView title;
        public SerialsHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            img = (SimpleDraweeView) itemView.findViewById(R.id.img);
            title = (TextView) itemView.findViewById(R.id.name);
        }
    }

    private class ComicHolder extends RecyclerView.ViewHolder{
        public View itemView;
        public SimpleDraweeView icon;
        public TextView tvTitle;
        public TextView tvTime;

        public ComicHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            icon = (SimpleDraweeView) itemView.findViewById(R.id.icon);
            tvTitle = (TextView) itemView.findViewById(R.id.title);
            tvTime = (TextView) itemView.findViewById(R.id.time);
        }
    }
}
