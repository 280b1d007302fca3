/*
 * Drives a bar for stepping through works while inviting them into a channel or reviewing their
 * submission. The constructor binds five TextViews from the root view and routes their clicks to
 * onClick, which delegates to a ChannelInviteReviewWorksController supplied later through
 * setController. Without a controller, clicks do nothing beyond disabling buttons. setInviteStatus
 * and setReviewStatus render a status object: they show the bar, choose which buttons are visible
 * and enabled, and enable previous or next only when the status carries a neighboring id. Moving
 * to another works goes through an OnSkipListener, whose default sets the new id on the controller
 * and refreshes it.
 */
package com.evneren.gugu.modules.channel.view;

import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.modules.channel.controllers.ChannelInviteReviewWorksController;
import com.evneren.gugu.modules.channel.domain.ChannelWorksInviteStatus;
import com.evneren.gugu.modules.channel.domain.ChannelWorksReviewStatus;
import com.evneren.gugu.modules.create.game.CreateUtils;

public class ChannelInviteReviewWorksBarView implements View.OnClickListener{

    private View rootView;
    private TextView tvPreviousWorks;
    private TextView tvNextWorks;
    private TextView tvStatus;
    private TextView tvChannelReject;
    private TextView tvChannelAdd;

    private ChannelInviteReviewWorksController controller;

    /**
     * Defaults to the plain listener so navigation works without setup. setOnSkipListener may
     * replace it or set it to null, and onClick checks for null.
     */
    private OnSkipListener onSkipListener = new OnSkipListener();

    public ChannelInviteReviewWorksBarView(View rootView) {
        this.rootView = rootView;
        tvPreviousWorks = (TextView) rootView.findViewById(R.id.tv_previous);
        tvNextWorks = (TextView) rootView.findViewById(R.id.tv_next);
        tvStatus = (TextView) rootView.findViewById(R.id.tv_status);
        tvChannelReject = (TextView) rootView.findViewById(R.id.tv_reject);
        tvChannelAdd = (TextView) rootView.findViewById(R.id.tv_add);

        tvPreviousWorks.setOnClickListener(this);
        tvNextWorks.setOnClickListener(this);
        tvStatus.setOnClickListener(this);
        tvChannelReject.setOnClickListener(this);
        tvChannelAdd.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.tv_previous:
                // Every button is disabled before navigating so repeated taps cannot start a
                // second switch. They stay disabled until setInviteStatus or setReviewStatus sets
                // them again. Nothing here re-enables them when the controller is null or there is
                // no previous id.
                tvPreviousWorks.setEnabled(false);
                tvNextWorks.setEnabled(false);
                tvChannelAdd.setEnabled(false);
                tvChannelReject.setEnabled(false);
                tvStatus.setEnabled(false);

                if (controller != null) {
                    String previous = controller.getPreviousId();
                    if (!TextUtils.isEmpty(previous)) {
                        if (onSkipListener != null) {
                            onSkipListener.onPreviousWorks(controller, previous);
                        }
                    } else {
                        tvPreviousWorks.setEnabled(false);
                    }
                }
                break;

            case R.id.tv_next:
                // Same lock as for previous, applied before asking the controller for the next id.
                tvPreviousWorks.setEnabled(false);
                tvNextWorks.setEnabled(false);
                tvChannelAdd.setEnabled(false);
                tvChannelReject.setEnabled(false);
                tvStatus.setEnabled(false);

                if (controller != null) {
                    String next = controller.getNextId();
                    if (!TextUtils.isEmpty(next)) {
                        if (onSkipListener != null) {
                            onSkipListener.onNextWorks(controller, next);
                        }
                    } else {
                        tvNextWorks.setEnabled(false);
                    }
                }
                break;

            case R.id.tv_status:
                if (controller != null) {
                    // The status button acts as the invite action; whether it is enabled is
                    // decided by the two status renderers.
                    controller.inviteWorks();
                }
                break;

            case R.id.tv_reject:
                if (controller != null) {
                    // Reject passes true and add passes false to reviewWorks.
                    controller.reviewWorks(true);
                }
                break;

            case R.id.tv_add:
                if (controller != null) {
                    controller.reviewWorks(false);
                }
                break;

            default:
                break;
        }
    }

    /**
     * Invite mode shows only the status button and hides the review buttons. With opt_status 1 and
     * has_invite 1, the button becomes a disabled label chosen by obj_status 0, 1 or 2, and any
     * other obj_status keeps the previous text. With opt_status 1 and has_invite 0, it becomes an
     * enabled invite button. Any other opt_status shows the invite text disabled and traces
     * fail_msg if present.
     */
    public void setInviteStatus(ChannelWorksInviteStatus inviteStatus) {
        setVisibility(View.VISIBLE);
        tvChannelReject.setVisibility(View.GONE);
        tvChannelAdd.setVisibility(View.GONE);
        tvStatus.setVisibility(View.VISIBLE);
        if (inviteStatus.getOpt_status() == 1) {
            if (inviteStatus.getHas_invite() == 1) {
                tvStatus.setEnabled(false);
                switch (inviteStatus.getObj_status()) {
                    case 0:
                        tvStatus.setText(R.string.wait_to_confirm);
                        break;
                    case 1:
                        tvStatus.setText(R.string.submit_channel_Included);
                        break;
                    case 2:
                        tvStatus.setText(R.string.channel_btn_be_rejected);
                        break;
                    default:
                        break;
                }
            } else {
                tvStatus.setText(R.string.channel_btn_invite_works);
                tvStatus.setEnabled(true);
            }
        } else {
            tvStatus.setText(R.string.channel_btn_invite_works);
            tvStatus.setEnabled(false);
            if (!TextUtils.isEmpty(inviteStatus.getFail_msg())) {
                CreateUtils.trace(this, inviteStatus.getFail_msg(), inviteStatus.getFail_msg());
            }
        }
        // Each direction is enabled on its own; for example, an empty pre_id and a non-empty
        // next_id leave previous disabled and next enabled.
        tvPreviousWorks.setEnabled(!TextUtils.isEmpty(inviteStatus.getPre_id()));
        tvNextWorks.setEnabled(!TextUtils.isEmpty(inviteStatus.getNext_id()));
    }

    /**
     * Review mode: with opt_status 1 and has_review 1, only a disabled status label is shown,
     * chosen by obj_status, where 2 uses a different text than in invite mode. With opt_status 1
     * and has_review 0, reject and add are shown enabled and the status button is hidden. Any
     * other opt_status shows reject and add disabled and traces fail_msg if present.
     */
    public void setReviewStatus(ChannelWorksReviewStatus reviewStatus) {
        setVisibility(View.VISIBLE);
        if (reviewStatus.getOpt_status() == 1) {
            if (reviewStatus.getHas_review() == 1) {
                tvChannelReject.setVisibility(View.GONE);
                tvChannelAdd.setVisibility(View.GONE);
                tvStatus.setVisibility(View.VISIBLE);
                tvStatus.setEnabled(false);
                switch (reviewStatus.getObj_status()) {
                    case 0:
                        tvStatus.setText(R.string.wait_to_confirm);
                        break;
                    case 1:
                        tvStatus.setText(R.string.submit_channel_Included);
                        break;
                    case 2:
                        tvStatus.setText(R.string.comic_club_has_refused);
                        break;
                    default:
                        break;
                }
            } else {
                tvChannelReject.setVisibility(View.VISIBLE);
                tvChannelReject.setEnabled(true);
                tvChannelAdd.setVisibility(View.VISIBLE);
                tvChannelAdd.setEnabled(true);
                tvStatus.setVisibility(View.GONE);
            }
        } else {
            tvChannelReject.setVisibility(View.VISIBLE);
            tvChannelReject.setEnabled(false);
            tvChannelAdd.setVisibility(View.VISIBLE);
            tvChannelAdd.setEnabled(false);
            tvStatus.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(reviewStatus.getFail_msg())) {
                CreateUtils.trace(this, reviewStatus.getFail_msg(), reviewStatus.getFail_msg());
            }
        }
        tvPreviousWorks.setEnabled(!TextUtils.isEmpty(reviewStatus.getPre_id()));
        tvNextWorks.setEnabled(!TextUtils.isEmpty(reviewStatus.getNext_id()));
    }

    public void setVisibility(int visibility) {
        rootView.setVisibility(visibility);
    }

    public ChannelInviteReviewWorksController getController() {
        return controller;
    }

    public void setController(ChannelInviteReviewWorksController controller) {
        this.controller = controller;
    }

    public OnSkipListener getOnSkipListener() {
        return onSkipListener;
    }

    public void setOnSkipListener(OnSkipListener onSkipListener) {
        this.onSkipListener = onSkipListener;
    }

    /**
     * Both callbacks set the controller's id before refreshing, so the refresh runs for the chosen
     * works; subclass and override them to change what navigation does.
     */
    public static class OnSkipListener {

        public void onPreviousWorks(@NonNull ChannelInviteReviewWorksController controller, @NonNull String worksId) {
            controller.setSerialsId(worksId);
            controller.refreshWorksStatus();
        }

        public void onNextWorks(@NonNull ChannelInviteReviewWorksController controller, @NonNull String worksId) {
            controller.setSerialsId(worksId);
            controller.refreshWorksStatus();
        }
    }
}
