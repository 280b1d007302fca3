/*
 * Offers two ways to pick a comic for a tutor: create a new draft and open the editor, or open the
 * comic list screen for a result. The chosen comic id comes back as a sticky EventBus event of
 * type 6 or 13 whose data names TribeMainActivity or MyTutorActivity. onPublish then either
 * submits it as homework to tutorID or asks for guidance through AddGuidanceApi, depending on
 * type. type and tutorID live in the fragment arguments and are re-read in onActivityCreated, so
 * the setters write both. When the list screen returns OK, a guidance request succeeds or fails,
 * the newbie shortcut runs, or a homework submission finishes, the dialog is dismissed and
 * addStatusCallback is told if set.
 */
package com.evneren.gugu.modules.tribe.dialog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.api.core.callback.SingleTypeCallback;
import com.evneren.gugu.common.api.core.callback.StatusLoadingCallback;
import com.evneren.gugu.common.api.core.interfaces.IStatusCallback;
import com.evneren.gugu.common.base.BaseDialogFragment;
import com.evneren.gugu.common.interfaces.IDialogManager;
import com.evneren.gugu.common.utils.IntentUtil;
import com.evneren.gugu.common.utils.UmengTrackUtils;
import com.evneren.gugu.common.utils.event.CommonEvent;
import com.evneren.gugu.data.model.comic.Comics;
import com.evneren.gugu.modules.create.activity.CreateActivity;
import com.evneren.gugu.modules.create.api.CreateApi;
import com.evneren.gugu.modules.create.game.CreateUtils;
import com.evneren.gugu.modules.create.manager.UserDraftManager;
import com.evneren.gugu.modules.tribe.activity.GuideSerializeComicListActivity;
import com.evneren.gugu.modules.tribe.activity.MyTutorActivity;
import com.evneren.gugu.modules.tribe.activity.TribeMainActivity;
import com.evneren.gugu.modules.tribe.api.AddGuidanceApi;
import com.evneren.gugu.modules.tribe.api.TribeApi;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 提交作业，选择投稿合适的作品给导师，或者非导师选择作品向导师发起指导请求的对话框
 */
public class PushComicSeekGuidanceDialog extends BaseDialogFragment implements View.OnClickListener {
    /**
     * TYPE_HOMEWORK makes onPublish submit homework and needs a non-empty tutorID; TYPE_GUIDANCE
     * sends a guidance request instead.
     */
    public static final int TYPE_HOMEWORK = 0;
    public static final int TYPE_GUIDANCE = 1;

    private int type = TYPE_GUIDANCE;
    private String tutorID;

    private AddGuidanceApi mAddGuidanceApi;

    private TextView mTextViewCreateComic, mTextViewComic;

    /**
     * The type and tutor id travel in the arguments, so they are kept if the fragment is
     * recreated.
     */
    public static PushComicSeekGuidanceDialog newInstance(int type, String userID) {
        Bundle args = new Bundle();
        args.putInt("extra_type", type);
        args.putString("extra_user_id", userID);

        PushComicSeekGuidanceDialog fragment = new PushComicSeekGuidanceDialog();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Variant without a tutor id: tutorID stays null, so a TYPE_HOMEWORK dialog made here
     * publishes nothing. With isNewbie true, a guidance request skips the network call and reports
     * success at once.
     */
    public static PushComicSeekGuidanceDialog newInstance(int type, boolean isNewbie) {
        Bundle args = new Bundle();
        args.putInt("extra_type", type);
        args.putBoolean("isNewbie", isNewbie);

        PushComicSeekGuidanceDialog fragment = new PushComicSeekGuidanceDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Reads what newInstance or the setters stored; a value put only in the field would be
        // overwritten here.
        type = getArguments().getInt("extra_type");
        tutorID = getArguments().getString("extra_user_id");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //去除标题栏
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.dialog_push_comic_seek_guidance, container, false);

        mTextViewCreateComic = (TextView) view.findViewById(R.id.textViewCreateComic);
        mTextViewComic = (TextView) view.findViewById(R.id.textViewComic);

        mTextViewCreateComic.setOnClickListener(this);
        mTextViewComic.setOnClickListener(this);

        return view;
    }

    /**
     * Writes both field and arguments so onActivityCreated does not undo it; the arguments must
     * exist, so the dialog has to come from newInstance.
     */
    public PushComicSeekGuidanceDialog setType(int type) {
        this.type = type;
        getArguments().putInt("extra_type", type);
        return this;
    }

    public PushComicSeekGuidanceDialog setTutorID(String tutorID) {
        this.tutorID = tutorID;
        getArguments().putString("extra_user_id", tutorID);
        return this;
    }

    /**
     * Optional listener for the outcome: onSuccess after a list result, homework submit, guidance
     * request or newbie shortcut; onFail with the message when submission or the guidance request
     * fails.
     */
    private IStatusCallback addStatusCallback;

    public IStatusCallback getAddStatusCallback() {
        return addStatusCallback;
    }

    public void setAddStatusCallback(IStatusCallback addStatusCallback) {
        this.addStatusCallback = addStatusCallback;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // New draft: the host's loading dialog is shown and hidden only if the activity
            // implements IDialogManager. On success the draft goes to UserDraftManager and the
            // editor opens, while this dialog stays open so a later publish event can still reach
            // it.
            case R.id.textViewCreateComic:
                // 埋点统计
                UmengTrackUtils.guidanceInTribeMain(0);
                // 创建一个作品然后跳转到作品编辑界面
                CreateApi.createNewDraft(new SingleTypeCallback<Comics>(getActivity()) {

                    @Override
                    protected void onStart() {
                        if (getActivity() != null && getActivity() instanceof IDialogManager) {
                            ((IDialogManager) getActivity()).showLoadingDialog();
                        }
                    }

                    @Override
                    public void onSuccess(Comics comics) {
                        CreateUtils.trace(this, "onCreateComicSuccess() " + comics);
                        UserDraftManager.getInstance().updateComic(comics);
                        // 跳转到编辑器
                        CreateActivity.open(PushComicSeekGuidanceDialog.this.getContext(), comics.getId(), comics.getTitle(), comics.getData_json(), false);
                    }

                    @Override
                    public void onFail(String msg) {
                        CreateUtils.trace(this, msg);
                    }

                    @Override
                    protected void onFinally() {
                        if (getActivity() != null && getActivity() instanceof IDialogManager) {
                            ((IDialogManager) getActivity()).dismissLoadingDialog();
                        }
                    }
                });
            break;
            // Existing comic: the list screen gets the same type and tutor id and is started from
            // the host activity with request code 1017, the code onActivityResult checks.
            case R.id.textViewComic:
                // 埋点统计
                UmengTrackUtils.guidanceInTribeMain(1);
                // 进入漫画列表
                Bundle bundle = new Bundle();
                bundle.putInt("extra_type", type);
                bundle.putString("extra_user_id", tutorID);
                IntentUtil.startActivityForResult(getActivity(), GuideSerializeComicListActivity.class, 1017, bundle);
            break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK return counts; a cancelled list leaves the dialog open.
        if (requestCode == 1017 && resultCode == Activity.RESULT_OK) {
            dismissAllowingStateLoss();
            if (addStatusCallback != null) {
                addStatusCallback.onSuccess();
            }
        }
    }

    private void addGuidance(String comicID) {
        // 新手任务直接回调成功
        if (getArguments() != null && getArguments().getBoolean("isNewbie")) {
            dismissAllowingStateLoss();
            if (addStatusCallback != null) {
                addStatusCallback.onSuccess();
            }
            return;
        }

        // Created once and reused by later calls. Both outcomes hide the loading dialog and close
        // this dialog before reporting.
        if (mAddGuidanceApi == null) {
            mAddGuidanceApi = new AddGuidanceApi((Activity) getContext(), new IStatusCallback() {
                @Override
                public void onSuccess() {
                    mAddGuidanceApi.dismissLoadingDialog();
                    dismissAllowingStateLoss();
                    if (addStatusCallback != null) {
                        addStatusCallback.onSuccess();
                    }
                }

                @Override
                public void onFail(String message) {
                    mAddGuidanceApi.dismissLoadingDialog();
                    dismissAllowingStateLoss();
                    if (addStatusCallback != null) {
                        addStatusCallback.onFail(message);
                    }
                }
            });
        }
        mAddGuidanceApi.addGuidance(comicID);
        mAddGuidanceApi.showLoadingDialog();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Events arrive only while the dialog is started; because the subscriber is sticky, an
        // event posted while the editor or list screen covered it is delivered on the next
        // onStart.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onActivityResult(CommonEvent commonEvent) {
        // Types 6 and 13 are handled alike: message is the comic id, and events whose data names
        // another screen are ignored and left sticky.
        if (commonEvent.type == 6 && commonEvent.message != null) {
            if (TribeMainActivity.class.getName().equals(commonEvent.getData()) || MyTutorActivity.class.getName().equals(commonEvent.getData())) {
                String parameter = commonEvent.message;
                onPublish(parameter);
                // Removing the sticky event stops the next registration from publishing the same
                // comic again.
                EventBus.getDefault().removeStickyEvent(commonEvent);
            }
        }
        if (commonEvent.type == 13 && commonEvent.message != null) {
            if (TribeMainActivity.class.getName().equals(commonEvent.getData()) || MyTutorActivity.class.getName().equals(commonEvent.getData())) {
                String parameter = commonEvent.message;
                onPublish(parameter);
                EventBus.getDefault().removeStickyEvent(commonEvent);
            }
        }
    }

    private void onPublish(String comicId) {
        // Example: type 0 with tutorID "" matches neither branch and nothing happens; type 0 with
        // a tutor id submits homework; type 1 calls addGuidance whatever tutorID holds.
        if (type == TYPE_HOMEWORK && !TextUtils.isEmpty(tutorID)) {
            // 提交作业
            TribeApi.submitHomework(tutorID, comicId, new StatusLoadingCallback(getContext() instanceof Activity ? (Activity) getContext() : null) {
                @Override
                public void onSuccess() {
                    dismissAllowingStateLoss();
                    if (addStatusCallback != null) {
                        addStatusCallback.onSuccess();
                    }
                }

                @Override
                public void onFail(String message) {
                    dismissAllowingStateLoss();
                    if (addStatusCallback != null) {
                        addStatusCallback.onFail(message);
                    }
                }
            });
        } else if (type == TYPE_GUIDANCE) {
            // 申请导师指导
            addGuidance(comicId);
        }
    }
}
