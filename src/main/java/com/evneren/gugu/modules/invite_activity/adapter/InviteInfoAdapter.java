/*
 * Shows an invite summary as a RecyclerView list: a header card at position 0 followed by one row
 * per invited user. The list is a raw ArrayList with mixed element types. Position 0 must hold an
 * InviteUserTopVal and every later position an InviteUserVal, because getItemViewType and
 * onBindViewHolder both decide by position alone and cast without checking. The header's rule link
 * does not act locally; it posts an InviteInfoEvent on the default EventBus for whichever
 * subscriber handles it.
 */
package com.evneren.gugu.modules.invite_activity.adapter;

import android.content.Context;
import android.databinding.DataBindingUtil;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.databinding.InviteUserItemBinding;
import com.evneren.gugu.databinding.InviteUserTopItemBinding;
import com.evneren.gugu.modules.invite_activity.event.InviteInfoEvent;
import com.evneren.gugu.modules.invite_activity.value.InviteUserTopVal;
import com.evneren.gugu.modules.invite_activity.value.InviteUserVal;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class InviteInfoAdapter extends RecyclerView.Adapter{

    /**
     * View type for position 0; INVITE_INFO_ITEM is derived from it so the two always differ.
     */
    public static final int INVITE_INFO_TOP = 0;
    public static final int INVITE_INFO_ITEM = INVITE_INFO_TOP + 1;

    /**
     * Shared with the caller, not copied, so the caller's later changes show up once it notifies
     * the adapter.
     */
    private ArrayList mList;
    /**
     * Used only to resolve colour resources when binding rows.
     */
    private Context mContext;

    private class InviteInfoTopHolder extends RecyclerView.ViewHolder{
        private InviteUserTopItemBinding mInviteUserTopItemBinding;
        InviteInfoTopHolder(View itemView){
            super(itemView);
            mInviteUserTopItemBinding = DataBindingUtil.bind(itemView);
            // The listener is set once per holder at creation, not on each bind, since it carries
            // no per-row data.
            mInviteUserTopItemBinding.inviteRule.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    InviteInfoEvent inviteInfoEvent = new InviteInfoEvent();
                    // The event is tagged only by eventType "clickRule"; actionResult is always
                    // false for this click.
                    inviteInfoEvent.actionResult = false;
                    inviteInfoEvent.eventType = "clickRule";
                    EventBus.getDefault().post(inviteInfoEvent);
                }
            });
        }

        void setInviteInfoTopHolder(Object data) {
            InviteUserTopVal userTopVal = (InviteUserTopVal) data;
            mInviteUserTopItemBinding.setVal(userTopVal);
            // A non-null is_double is required, because isEmpty is called on it; an empty string
            // hides the title.
            mInviteUserTopItemBinding.topDoubleTitle.setVisibility(userTopVal.getIs_double().isEmpty() ? View.GONE : View.VISIBLE);
            mInviteUserTopItemBinding.topDoubleTitle.setText(userTopVal.getIs_double());
            mInviteUserTopItemBinding.inviteProgressBar.setData(userTopVal.getInviteProgressBarVal());
        }
    }

    private class InviteInfoItemHolder extends RecyclerView.ViewHolder{
        private InviteUserItemBinding mInviteUserItemBinding;
        InviteInfoItemHolder(View itemView){
            super(itemView);
            mInviteUserItemBinding = DataBindingUtil.bind(itemView);
        }

        void setInviteInfoItemHolder(Object data) {
            InviteUserVal inviteUserVal = (InviteUserVal) data;
            mInviteUserItemBinding.setUser(inviteUserVal);
            // A user_id of 0 marks an invitee without an account, so the mobile number is shown in
            // place of the name, with grey text and the 未验证 label; any other id gets darker text
            // and 已验证.
            mInviteUserItemBinding.name.setText(inviteUserVal.getUser_id()==0?inviteUserVal.getMobile():inviteUserVal.getName());
            mInviteUserItemBinding.invitee.setTextColor(inviteUserVal.getUser_id()==0?mContext.getResources().getColor(R.color.color_999999):mContext.getResources().getColor(R.color.color_222222));
            mInviteUserItemBinding.invitee.setText(inviteUserVal.getUser_id() == 0? "未验证" : "已验证");
            // A null avatar clears the view's current image.
            if (inviteUserVal.getAvatar() != null) {
                // Requests an avatar sized for the 38dp icon in pixels, so the image matches the
                // view's density.
                mInviteUserItemBinding.userIcon.setImageURI(TPUtil.parseAvatarForSize(inviteUserVal.getAvatar(), ScreenUtil.dpToPx(38)));
            } else {
                mInviteUserItemBinding.userIcon.setImageURI((Uri) null);
            }
        }
    }

    public InviteInfoAdapter(ArrayList list, Context context) {
        mList = list;
        mContext = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == INVITE_INFO_TOP) {
            return new InviteInfoTopHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.invite_user_top_item, parent, false));
        }else {
            return new InviteInfoItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.invite_user_item, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Must agree with getItemViewType: position 0 was created as a top holder, so this cast
        // holds.
        if (position == 0) {
            ((InviteInfoTopHolder)holder).setInviteInfoTopHolder(mList.get(position));
        }else {
            ((InviteInfoItemHolder)holder).setInviteInfoItemHolder(mList.get(position));
        }
    }

    @Override
    public int getItemCount() {
        // Counts the header element too; an empty list shows nothing, not even the header.
        return mList.size();
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? INVITE_INFO_TOP : INVITE_INFO_ITEM;
    }
}
