/*
 * Lists cooperation work messages in a RecyclerView through a single item register whose rows are
 * CooperationWorks. Each bind wraps the row in a fresh MessageProcess, fills the avatar, names,
 * date, description and both covers, then shows at most one of the buttons, stop or status panels.
 * Clicks go to the Listener, which reads back the MessageProcess or WorkInfo stored as the clicked
 * view's tag. changeCooperationStatus updates a row in place and redraws, and the three state
 * methods swap in the empty-adapter placeholders.
 */
package com.evneren.gugu.module.cooperation.message.works;

import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.utils.support.recycler.AbsSingleRecyclerRegister;
import com.evneren.gugu.common.utils.support.recycler.BaseRecyclerHolder;
import com.evneren.gugu.common.utils.support.recycler.empty.EmptyRecyclerAdapter;
import com.evneren.gugu.data.model.cooperation.CooperationWorks;
import com.evneren.gugu.data.model.cooperation.WorkInfo;
import com.evneren.gugu.modules.user.view.UserAvatar;

class WorksMessageAdapter extends EmptyRecyclerAdapter {
    /**
     * Every click is forwarded here without a null check, so a null listener throws on the first
     * click.
     */
    private Listener listener;

    public WorksMessageAdapter(Listener listener) {
        this.listener = listener;
        addRegister(new ContentItem());
    }

    /**
     * Stops at the first row whose applyId matches; refuseMessage is stored only when the new
     * status is 4, and a missing id leaves the list unchanged without a redraw.
     */
    public void changeCooperationStatus(@NonNull String messageId, int applyStatus, String refuseMessage) {
        for (CooperationWorks works : this.<CooperationWorks>getData()) {
            if (messageId.equals(works.applyId)) {
                works.applyStatus = applyStatus;
                if (works.applyStatus == 4) {
                    works.refuseMessage = refuseMessage;
                }
                notifyDataSetChanged();
                break;
            }
        }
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

    //========================================== content item ==========================================

    private class ContentItem extends AbsSingleRecyclerRegister<CooperationWorks> implements View.OnClickListener {
        ContentItem() {
            super(R.layout.item_cooperation_message_works);
        }

        @Override
        public Class<? extends CooperationWorks> getDataClass() {
            return CooperationWorks.class;
        }

        @Override
        public void bindData(BaseRecyclerHolder<CooperationWorks> holder, CooperationWorks data) {
            super.bindData(holder, data);
            // A new MessageProcess is made on every bind, so it always reflects the row's current
            // fields, including changes made by changeCooperationStatus.
            MessageProcess process = new MessageProcess(data);

            UserAvatar userAvatar = (UserAvatar) holder.getView(R.id.user_avatar);
            // Unlike the dialogs, the VIP flag is always false in this list.
            userAvatar.setUserAvatar(false, TPUtil.parseAvatarForSize30(process.getUserAvatar()));
            userAvatar.setIdentity(process.getIdentityLevel());
            // The tag carries the process for onClick; recycled holders get their tag overwritten
            // on each bind, so clicks always see the row now shown.
            holder.getView(R.id.user_avatar).setTag(process);
            holder.getView(R.id.user_avatar).setOnClickListener(this);
            ((TextView) holder.getView(R.id.tv_user_name)).setText(process.getUserName());
            ((TextView) holder.getView(R.id.tv_date)).setText(process.getApplyDate());
            ((TextView) holder.getView(R.id.tv_description)).setText(process.getDescription());
            ((ImageView) holder.getView(R.id.iv_apply_status)).setImageResource(process.getApplyStatusIcon());

            // The left cover is the sponsor's work and the right is the receiver's, as chosen by
            // MessageProcess.
            WorkInfo leftInfo = process.getSponsorWorkInfo();
            ((SimpleDraweeView) holder.getView(R.id.sdv_my_cover)).setImageURI(TPUtil.parseThumbImg(leftInfo.imageCover));
            // The WorkInfo tag lets onClick find the work's type and id without looking up the
            // adapter position.
            holder.getView(R.id.sdv_my_cover).setTag(leftInfo);
            holder.getView(R.id.sdv_my_cover).setOnClickListener(this);
            // type 3: comic
            ((ImageView)holder.getView(R.id.iv_my_cover_mark)).setImageResource(leftInfo.type == 3 ?
                    R.drawable.biaoqian_manhua : R.drawable.manqian_duihuaju);

            WorkInfo rightInfo = process.getReceiverWorkInfo();
            ((SimpleDraweeView) holder.getView(R.id.sdv_other_cover)).setImageURI(TPUtil.parseThumbImg(rightInfo.imageCover));
            holder.getView(R.id.sdv_other_cover).setTag(rightInfo);
            holder.getView(R.id.sdv_other_cover).setOnClickListener(this);
            ((ImageView)holder.getView(R.id.iv_other_cover_mark)).setImageResource(rightInfo.type != 3 ?
                    R.drawable.manqian_duihuaju : R.drawable.biaoqian_manhua);

            // Visibility is set in both branches because a recycled holder may still have the
            // previous row's setting.
            if (process.shouldShowMessage()) {
                holder.getView(R.id.tv_message).setVisibility(View.VISIBLE);
                ((TextView) holder.getView(R.id.tv_message)).setText(process.getMessage());
            } else {
                holder.getView(R.id.tv_message).setVisibility(View.GONE);
            }
            // The reason line is hidden on every bind and shown again only in the status branch,
            // so a recycled row never keeps an old reason.
            holder.getView(R.id.tv_status_reason).setVisibility(View.GONE);
            ViewGroup rlStatus = (ViewGroup) holder.getView(R.id.rl_status);
            ViewGroup rlButtons = (ViewGroup) holder.getView(R.id.rl_buttons);
            ViewGroup rlStop = (ViewGroup) holder.getView(R.id.rl_stop);
            // Panels are picked in order: buttons, stop, wait, status, none; e.g. type 1 status 6
            // shows buttons, type 2 status 2 with a relationId shows stop, and type 1 status 1
            // shows the waiting label.
            if (process.shouldShowButtons()) {
                rlStatus.setVisibility(View.GONE);
                rlButtons.setVisibility(View.VISIBLE);
                rlStop.setVisibility(View.GONE);

                holder.getView(R.id.tv_agree).setTag(process);
                holder.getView(R.id.tv_agree).setOnClickListener(this);
                holder.getView(R.id.tv_refuse).setTag(process);
                holder.getView(R.id.tv_refuse).setOnClickListener(this);
            } else if (process.shouldShowStop()) {
                rlStatus.setVisibility(View.GONE);
                rlButtons.setVisibility(View.GONE);
                rlStop.setVisibility(View.VISIBLE);

                holder.getView(R.id.tv_stop).setTag(process);
                holder.getView(R.id.tv_stop).setOnClickListener(this);
            } else if (process.shouldShowWait()) {
                rlStatus.setVisibility(View.VISIBLE);
                rlButtons.setVisibility(View.GONE);
                rlStop.setVisibility(View.GONE);
                ((TextView) holder.getView(R.id.tv_status)).setText("待同意");
                ((TextView) holder.getView(R.id.tv_status)).setTextColor(rlStatus.getResources().getColor(R.color.color_fc6a70));
            }
            else if (process.shouldShowStatus()) {
                rlStatus.setVisibility(View.VISIBLE);
                rlButtons.setVisibility(View.GONE);
                rlStop.setVisibility(View.GONE);
                // The reason is shown only for type 1 rows with status 3 or 4, though its text is
                // set on every status row.
                if (process.shouldShowReason()) {
                    holder.getView(R.id.tv_status_reason).setVisibility(View.VISIBLE);
                }
                ((TextView) holder.getView(R.id.tv_status)).setText(process.getStatusName());
                ((TextView) holder.getView(R.id.tv_status)).setTextColor(rlStatus.getResources().getColor(R.color.color_999999));
                ((TextView) holder.getView(R.id.tv_status_reason)).setText(process.getRefuseReason());
            } else {
                rlStatus.setVisibility(View.GONE);
                rlButtons.setVisibility(View.GONE);
                rlStop.setVisibility(View.GONE);
            }
        }

        @Override
        public void onClick(View v) {
            // One listener serves every tagged view in the row; the view id picks the callback and
            // the tag's type matches what that view was given at bind time.
            switch (v.getId()) {
                case R.id.user_avatar:
                    listener.showCardDialog((MessageProcess) v.getTag());
                    break;
                case R.id.sdv_my_cover:
                case R.id.sdv_other_cover:
                    // type 3: comic, type 13: drama
                    WorkInfo workInfo = (WorkInfo) v.getTag();
                    // Types other than 3 and 13 are ignored, so clicking such a cover does
                    // nothing.
                    if (workInfo.type == 3) {
                        listener.openComicSerials(workInfo.id);
                    } else if (workInfo.type == 13) {
                        listener.openDramaSerials(workInfo.id);
                    }
                    break;
                case R.id.tv_agree:
                    listener.clickAccept((MessageProcess) v.getTag());
                    break;
                case R.id.tv_refuse:
                    listener.clickRefuse((MessageProcess) v.getTag());
                    break;
                case R.id.tv_stop:
                    listener.clickStop((MessageProcess) v.getTag());
                    break;
            }
        }
    }

    /**
     * Callbacks the host implements; the row-level ones receive the MessageProcess built at bind
     * time, and the open methods receive the WorkInfo id.
     */
    interface Listener {
        void clickStop(MessageProcess process);

        void clickAccept(MessageProcess process);

        void clickRefuse(MessageProcess process);

        void openComicSerials(String id);

        void openDramaSerials(String id);

        void showCardDialog(MessageProcess process);
    }
}
