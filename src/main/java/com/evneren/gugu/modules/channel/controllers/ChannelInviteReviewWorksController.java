/*
 * Drives the invite (mode 2) and review (mode 3) flow for one serial work in a channel. It is tied
 * to a BaseActivity through addActivityLife and listens on EventBus only between onStart and
 * onStop. refreshWorksStatus loads the skip status for the current mode and pushes it to the
 * OnWorksStatusListener; that status also backs getPreviousId and getNextId. inviteWorks and
 * reviewWorks build channelInviteReviewWorksParams, load an editor panel and post a
 * ChannelInviteReviewWorksEvent, whose steps onInviteReviewEvent then walks: 0 shows the column
 * chooser, 1 the confirm dialog, 2 submits. setChannelId, setSerialsId, setWorksType and setMode
 * must run before these calls, since each request reads those fields.
 */
package com.evneren.gugu.modules.channel.controllers;

import com.evneren.gugu.R;
import com.evneren.gugu.common.api.core.callback.SingleTypeCallback;
import com.evneren.gugu.common.api.core.callback.StatusLoadingCallback;
import com.evneren.gugu.common.api.core.exception.ApiException;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.manager.AbsActivityLife;
import com.evneren.gugu.common.utils.GuGuContextUtil;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.modules.channel.api.ChannelApi;
import com.evneren.gugu.modules.channel.dialog.ChannelColumnChooserDialogFragment;
import com.evneren.gugu.modules.channel.dialog.ChannelWorksConfirmDialogFragment;
import com.evneren.gugu.modules.channel.domain.ChannelColumnShow;
import com.evneren.gugu.modules.channel.domain.ChannelCreateColumnVal;
import com.evneren.gugu.modules.channel.domain.ChannelInviteReviewWorksParams;
import com.evneren.gugu.modules.channel.domain.ChannelWorksEditorPanel;
import com.evneren.gugu.modules.channel.domain.ChannelWorksInviteStatus;
import com.evneren.gugu.modules.channel.domain.ChannelWorksReviewStatus;
import com.evneren.gugu.modules.channel.event.ChannelCreateEvent;
import com.evneren.gugu.modules.channel.event.ChannelInviteReviewWorksEvent;
import com.evneren.gugu.modules.create.game.CreateUtils;

import java.lang.ref.WeakReference;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 圈子邀请审核
 */
public class ChannelInviteReviewWorksController extends AbsActivityLife{
	/**
	 * Guards the check-and-set of isActionRequest, so only one invite or review panel request is
	 * in flight at a time; the request's onFinally releases it.
	 */
	private final Object lock = new Object();
	private String channelId;
	private String serialsId;
	private int worksType;
	private OnWorksStatusListener onWorksStatusListener;
	/**
	 * Last status loaded by refreshWorksStatus in review mode; a successful review submission
	 * updates it in place.
	 */
	private ChannelWorksReviewStatus reviewStatus;
	/**
	 * Last status loaded by refreshWorksStatus in invite mode; a successful invite updates it in
	 * place.
	 */
	private ChannelWorksInviteStatus inviteStatus;
	private String authorName;
	private ChannelWorksEditorPanel reviewPanel;
	private ChannelWorksEditorPanel invitePanel;
	private int mode; // 2为邀请，3为审核
	/**
	 * Created in the panel request's onStart and filled in across the steps. While it is null,
	 * onInviteReviewEvent ignores every event and onCreateColumn does not reopen the flow. It is
	 * cleared when a panel request fails and after a successful review.
	 */
	private ChannelInviteReviewWorksParams channelInviteReviewWorksParams;
	private ChannelColumnChooserDialogFragment channelColumnChooserDialogFragment;
	private ChannelWorksConfirmDialogFragment channelWorksConfirmDialogFragment;
	private boolean isResetInviteList = false;//是否重置跳过的邀请列表
	private boolean isActionRequest = false;//是否正在发送一个请求
	/**
	 * Held weakly, so the controller does not keep a finished activity alive; getActivity then
	 * returns null, and each UI call checks for that.
	 */
	private WeakReference<BaseActivity> actRef;

	public ChannelInviteReviewWorksController(BaseActivity activity) {
		actRef = new WeakReference<>(activity);
		// Registering with the activity's lifecycle is what drives onStart and onStop below.
		activity.addActivityLife(this);
	}

	@Override
	public void onStart() {
		super.onStart();
		// The isRegistered check keeps a repeated onStart from registering twice.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		if (EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
		}
	}

	/**
	 * 更新作品的邀请状态和审核状态
	 */
	public void refreshWorksStatus(){
		// Any mode other than 2 or 3 issues no request.
		switch (mode){
			case 2: {//邀请模式
				ChannelApi.getSerialsChannelInviteSkipStatus(channelId, serialsId, worksType, isResetInviteList, new SingleTypeCallback<ChannelWorksInviteStatus>(getActivity()) {
					@Override
					public void onSuccess(ChannelWorksInviteStatus data) {
						inviteStatus=data;
						if(onWorksStatusListener!=null){
							onWorksStatusListener.onWorksInviteStatus(inviteStatus);
						}
					}

					// A failure leaves inviteStatus and the listener untouched.
					@Override
					public void onFail(String error) {

					}
				});
				// Cleared as soon as the request is issued, so setResetInviteList(true) affects
				// only the next invite-mode refresh.
				isResetInviteList = false;
				break;
			}
			case 3:{//审核模式
				ChannelApi.getSerialsChannelReviewSkipStatus(channelId, serialsId, worksType, new SingleTypeCallback<ChannelWorksReviewStatus>(getActivity()) {
					@Override
					public void onSuccess(ChannelWorksReviewStatus data) {
						reviewStatus=data;
						if(onWorksStatusListener!=null){
							onWorksStatusListener.onWorksReviewStatus(reviewStatus);
						}
					}

					@Override
					public void onFail(String error) {

					}
				});
			}
		}
	}

	/**
	 * 邀请作品
	 */
	public void inviteWorks() {
		synchronized (lock){
			// Rejects a rapid repeat click and any call while an earlier invite or review request
			// is still pending. The flag is set inside the same lock, so two callers cannot both
			// pass.
			if (TPUtil.isFastClick500() || isActionRequest) {
				CreateUtils.trace(this, "inviteWorks too fast");
				return;
			}
			isActionRequest = true;
		}
		ChannelApi.getInviteWorksPanel(channelId, getWorksType(), new SingleTypeCallback<ChannelWorksEditorPanel>(getActivity()) {
			@Override
			protected void onStart() {
				if(getActivity()!=null) {
					((BaseActivity) getActivity()).showLoadingDialog();
				}
				// A fresh params object replaces any left from an earlier attempt, dropping the
				// column id or comment set then.
				channelInviteReviewWorksParams=new ChannelInviteReviewWorksParams();
				channelInviteReviewWorksParams.setChannel_id(channelId);
				channelInviteReviewWorksParams.setObj_id(serialsId);
				channelInviteReviewWorksParams.setApply_type(worksType);
			}

			@Override
			public void onSuccess(ChannelWorksEditorPanel data) {
				invitePanel=data;
				// Type 0 with step 0 makes onInviteReviewEvent open the column chooser filled from
				// invitePanel.
				ChannelInviteReviewWorksEvent channelInviteReviewWorksEvent =new ChannelInviteReviewWorksEvent(0);
				channelInviteReviewWorksEvent.step=0;
				EventBus.getDefault().post(channelInviteReviewWorksEvent);
			}

			@Override
			public void onFail(String error) {
				channelInviteReviewWorksParams=null;
			}

			@Override
			protected void onFinally() {
				synchronized (lock){
					isActionRequest = false;
					if(getActivity()!=null) {
						((BaseActivity) getActivity()).dismissLoadingDialog();
					}
				}
			}
		});
	}

	/**
	 * 审核作品
	 */
	public void reviewWorks(final boolean isReject) {
		synchronized (lock){
			if (TPUtil.isFastClick500() || isActionRequest) {
				CreateUtils.trace(this, "reviewWorks too fast");
				return;
			}
			isActionRequest = true;
		}
		ChannelApi.getReviewWorksPanel(channelId, getWorksType(), new SingleTypeCallback<ChannelWorksEditorPanel>(getActivity()) {
			@Override
			protected void onStart() {
				if(getActivity()!=null) {
					((BaseActivity) getActivity()).showLoadingDialog();
				}
				channelInviteReviewWorksParams=new ChannelInviteReviewWorksParams();
				channelInviteReviewWorksParams.setChannel_id(channelId);
				channelInviteReviewWorksParams.setObj_id(serialsId);
				channelInviteReviewWorksParams.setApply_type(worksType);
				// Proc type 1 approves and 2 rejects; onCreateColumn reads it back to repeat the
				// same kind of review.
				channelInviteReviewWorksParams.setProc_type(isReject?2:1);
			}

			@Override
			public void onSuccess(ChannelWorksEditorPanel data) {
				reviewPanel=data;
				//弹选择框
				ChannelInviteReviewWorksEvent event;
				// A rejection skips the column chooser and goes straight to the confirm dialog
				// (type 2, step 1), so no column id is set. An approval starts at the chooser
				// (type 1, step 0).
				if(isReject) {
					event = new ChannelInviteReviewWorksEvent(2);
					event.step=1;
				}else {
					event = new ChannelInviteReviewWorksEvent(1);
					event.step=0;
				}
				EventBus.getDefault().post(event);
			}

			@Override
			public void onFail(String error) {
				channelInviteReviewWorksParams=null;
			}

			@Override
			protected void onFinally() {
				synchronized (lock) {
					isActionRequest = false;
					if(getActivity()!=null) {
						((BaseActivity) getActivity()).dismissLoadingDialog();
					}
				}
			}
		});
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onCreateColumn(ChannelCreateEvent event){
		// Only column-creation clicks are handled; other ChannelCreateEvent types are ignored
		// here.
		if ("click_create_column".equals(event.type)) {
			ChannelCreateColumnVal columnVal = (ChannelCreateColumnVal) event.data;
			ChannelApi.addColumn(getChannelId(), columnVal.name, columnVal.type, columnVal.is_public, new SingleTypeCallback<ChannelColumnShow>(getActivity()) {
				@Override
				protected void onStart() {
					if (getActivity() != null) {
						((BaseActivity) getActivity()).showLoadingDialog();
					}
				}

				@Override
				public void onSuccess(ChannelColumnShow channelColumnShowRes) {
					// Once the new column exists, the panel request runs again so the chooser
					// reopens with a fresh column list, but only while a flow is open. Example: in
					// mode 3 with proc type 2, reviewWorks(true) runs again.
					if (channelInviteReviewWorksParams != null) {
						switch (mode) {
							case 2: {//邀请模式
								inviteWorks();
								break;
							}
							case 3: {//审核模式
								if (channelInviteReviewWorksParams.getProc_type() == 1) {
									reviewWorks(false);
								} else if (channelInviteReviewWorksParams.getProc_type() == 2) {
									reviewWorks(true);
								}
							}
						}

					}
				}

				@Override
				public void onFail(String e) {
					CreateUtils.trace(this, e);
				}

				@Override
				protected void onFinally() {
					if (getActivity() != null) {
						((BaseActivity) getActivity()).dismissLoadingDialog();
					}
				}

			});

		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onInviteReviewEvent(final ChannelInviteReviewWorksEvent channelInviteReviewWorksEvent){
		// Events that arrive while no flow is open are ignored.
		if(channelInviteReviewWorksParams!=null){
			switch (channelInviteReviewWorksEvent.step){
				case 0:{
					if (getActivity() != null) {
						// The chooser dialog is created once and reused; each later event only
						// resets its columns, type and labels.
						if(channelColumnChooserDialogFragment==null){
							channelColumnChooserDialogFragment=ChannelColumnChooserDialogFragment.newDialog();
						}
						if (channelInviteReviewWorksEvent.type==0){
							if(invitePanel!=null){
								channelColumnChooserDialogFragment.setColumnList(invitePanel.getColumn_list());
							}else{
								// Returns without showing the chooser while the matching panel has
								// not loaded.
								return;
							}

						}else if (channelInviteReviewWorksEvent.type==1){
							if(reviewPanel!=null){
								channelColumnChooserDialogFragment.setColumnList(reviewPanel.getColumn_list());
							}else{
								return;
							}
						}else{
							// Any other type, such as 2 for a rejection, shows no chooser.
							break;
						}
						channelColumnChooserDialogFragment.setChannelColumnType(getWorksType());
						channelColumnChooserDialogFragment.setType(channelInviteReviewWorksEvent.type).setTitle(R.string.channel_title_add_works_to_column).setAction(R.string.new_create_club_next);
						// The isAdded check keeps a second event from showing the dialog again
						// while it is already open.
						if(!channelColumnChooserDialogFragment.isAdded()) {
							channelColumnChooserDialogFragment.show(getActivity().getSupportFragmentManager(), "chooser");
						}
					}
					break;
				}
				case 1:{
					if (getActivity() != null) {
						if(channelWorksConfirmDialogFragment==null){
							channelWorksConfirmDialogFragment=ChannelWorksConfirmDialogFragment.newDialog();
						}
						channelWorksConfirmDialogFragment.setType(channelInviteReviewWorksEvent.type).setAction(R.string.finish);
						if(channelInviteReviewWorksEvent.type==0) {
							// Invite and approval store the column chosen at step 0, which the
							// event carries; a rejection stores none.
							channelInviteReviewWorksParams.setColumn_id(channelInviteReviewWorksEvent.channelColumn.getColumn_id());
							// Tags come from the panel's request text for invite and approval and
							// from its rejection text for type 2. Every title is formatted with
							// authorName.
							channelWorksConfirmDialogFragment.setTags(invitePanel.getReq_lang()).setTitle(GuGuContextUtil.getApplication().getString(R.string.channel_format_sent_invite_works_request, authorName));
						}else if(channelInviteReviewWorksEvent.type==1) {
							channelInviteReviewWorksParams.setColumn_id(channelInviteReviewWorksEvent.channelColumn.getColumn_id());
							channelWorksConfirmDialogFragment.setTags(reviewPanel.getReq_lang()).setTitle(GuGuContextUtil.getApplication().getString(R.string.channel_format_sent_works_result_report, authorName));
						}else if(channelInviteReviewWorksEvent.type==2) {
							channelWorksConfirmDialogFragment.setTags(reviewPanel.getRej_lang()).setTitle(GuGuContextUtil.getApplication().getString(R.string.channel_format_sent_works_result_report, authorName));
						}
						if (!channelWorksConfirmDialogFragment.isAdded()) {
							channelWorksConfirmDialogFragment.show(getActivity().getSupportFragmentManager(), "msg");
						}
					}
					break;
				}
				case 2:{
					// Step 2 attaches the comment carried by the event and submits. Type 0 sends
					// an invite; types 1 and 2 send a review with the proc type chosen earlier.
					channelInviteReviewWorksParams.setComment(channelInviteReviewWorksEvent.comment);
					if(channelInviteReviewWorksEvent.type== 0) {
						ChannelApi.inviteWorks(channelInviteReviewWorksParams, new StatusLoadingCallback(getActivity()) {
							@Override
							public void onSuccess() {
								// Updates the cached status locally instead of fetching it again.
								// Skipped when inviteStatus has not been loaded by refreshWorksStatus.
								if (inviteStatus != null) {
									inviteStatus.setHas_invite(1);
									if(onWorksStatusListener!=null){
										onWorksStatusListener.onWorksInviteStatus(inviteStatus);
									}
								}
								if (channelWorksConfirmDialogFragment != null && channelWorksConfirmDialogFragment.isAdded()) {
									channelWorksConfirmDialogFragment.dismiss();
								}
							}

							@Override
							protected void onFail(Exception e, String error) {
								if (e instanceof ApiException) {
									// Error code error_1901 triggers a status reload so the
									// listener sees the server's current state; every ApiException
									// is traced.
									if ("error_1901".equals(((ApiException) e).getErrorCode())) {
										refreshWorksStatus();
									}
									CreateUtils.trace(this, error, error);
								}
							}

							@Override
							protected boolean isGlobalHandleUnknownErrorCode() {
								return false;
							}

							@Override
							public void onFail(String error) {

							}
						});
					}else{
						ChannelApi.reviewWorks(channelInviteReviewWorksParams, new StatusLoadingCallback(getActivity()) {
							@Override
							public void onSuccess() {
								if (reviewStatus != null) {
									reviewStatus.setHas_review(1);
									// Records the proc type as the works' status, so an approval
									// stores 1 and a rejection 2.
									reviewStatus.setObj_status(channelInviteReviewWorksParams.getProc_type());
									if(onWorksStatusListener!=null){
										onWorksStatusListener.onWorksReviewStatus(reviewStatus);
									}
								}
								if (channelWorksConfirmDialogFragment != null && channelWorksConfirmDialogFragment.isAdded()) {
									channelWorksConfirmDialogFragment.dismiss();
								}
								// Clearing params ends the review flow, so later step events are
								// ignored until reviewWorks starts a new one.
								channelInviteReviewWorksParams=null;
							}

							@Override
							protected void onFail(Exception e, String error) {
								if (e instanceof ApiException) {
									if ("error_1901".equals(((ApiException) e).getErrorCode())) {
										refreshWorksStatus();
									}
									CreateUtils.trace(this, error, error);
								}
							}

							@Override
							protected boolean isGlobalHandleUnknownErrorCode() {
								return false;
							}

							@Override
							public void onFail(String error) {

							}
						});
					}
				}
			}
		}

	}

	/**
	 * Returns the previous works id for the active mode. It returns null when that mode's status
	 * has not loaded or when the mode is neither 2 nor 3.
	 */
	public String getPreviousId() {
		switch (mode) {
			case 2: {
				if (inviteStatus != null) {
					return inviteStatus.getPre_id();
				}
				break;
			}
			case 3: {
				if (reviewStatus != null) {
					return reviewStatus.getPre_id();
				}
			break;
			}
		}
		return null;
	}

	/**
	 * Mirrors getPreviousId but returns the next id, with the same null cases.
	 */
	public String getNextId() {
		switch (mode) {
			case 2: {
				if (inviteStatus != null) {
					return inviteStatus.getNext_id();
				}
				break;
			}
			case 3: {
				if (reviewStatus != null) {
					return reviewStatus.getNext_id();
				}
				break;
			}
		}
		return null;
	}

	public String getChannelId() {
		return channelId;
	}

	public ChannelInviteReviewWorksController setChannelId(String channelId) {
		this.channelId = channelId;
		return this;
	}

	public String getSerialsId() {
		return serialsId;
	}

	public ChannelInviteReviewWorksController setSerialsId(String serialsId) {
		this.serialsId = serialsId;
		return this;
	}

	public OnWorksStatusListener getOnWorksStatusListener() {
		return onWorksStatusListener;
	}

	public ChannelInviteReviewWorksController setOnWorksStatusListener(OnWorksStatusListener onWorksStatusListener) {
		this.onWorksStatusListener = onWorksStatusListener;
		return this;
	}

	public ChannelWorksReviewStatus getReviewStatus() {
		return reviewStatus;
	}

	public ChannelInviteReviewWorksController setReviewStatus(ChannelWorksReviewStatus reviewStatus) {
		this.reviewStatus = reviewStatus;
		return this;
	}

	public ChannelWorksInviteStatus getInviteStatus() {
		return inviteStatus;
	}

	public ChannelInviteReviewWorksController setInviteStatus(ChannelWorksInviteStatus inviteStatus) {
		this.inviteStatus = inviteStatus;
		return this;
	}

	public String getAuthorName() {
		return authorName;
	}

	public ChannelInviteReviewWorksController setAuthorName(String authorName) {
		this.authorName = authorName;
		return this;
	}

	public int getWorksType() {
		return worksType;
	}

	public boolean isResetInviteList() {
		return isResetInviteList;
	}

	public ChannelInviteReviewWorksController setResetInviteList(boolean resetInviteList) {
		isResetInviteList = resetInviteList;
		return this;
	}

	public ChannelInviteReviewWorksController setWorksType(int worksType) {
		this.worksType = worksType;
		return this;
	}

	public int getMode() {
		return mode;
	}

	public ChannelInviteReviewWorksController setMode(int mode) {
		this.mode = mode;
		return this;
	}

	/**
	 * Receives each status loaded by refreshWorksStatus and each status updated in place after a
	 * successful submission.
	 */
	public interface OnWorksStatusListener{
		void onWorksInviteStatus(ChannelWorksInviteStatus status);
		void onWorksReviewStatus(ChannelWorksReviewStatus status);
	}

	private BaseActivity getActivity() {
		return actRef != null ? actRef.get() : null;
	}

}
