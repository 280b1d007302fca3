/*
 * A bottom-anchored, full-screen dialog for writing a reply to a post comment, with an optional
 * attached work. show() resets the editor and loads the target comment, then locks a
 * reply-nickname prefix at the start of the input. A text watcher keeps that prefix in place and
 * copies whatever follows it into a shared ReplyEntity, which also holds the attached work's type
 * and id. The send button passes that entity to addPostReply and, on success, reports to the
 * OnSubmitClickListener. VIP status, which onBuyVip can update over EventBus while the dialog is
 * shown, decides what the work panel offers, and the host must forward onActivityResult so a
 * chosen work reaches addWork.
 */
package com.evneren.gugu.module.post.detail.comment;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.jakewharton.rxbinding2.view.RxView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.rx.RxUtil;
import com.evneren.gugu.common.widget.BaseDialog;
import com.evneren.gugu.common.widget.SelectionEditText;
import com.evneren.gugu.data.center.AnalyticsUtil;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.model.comment.PostComment;
import com.evneren.gugu.data.model.common.SelectArt;
import com.evneren.gugu.data.model.user.transfer.UserProfile;
import com.evneren.gugu.data.model.vip.VipPrice;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.module.post.publish.choose.serials.ChooseSerialsActivity;
import com.evneren.gugu.modules.creation.menu.base.StatefulWidget;
import com.evneren.gugu.modules.vip.dialog.BuyVipDialogFragment;
import com.evneren.gugu.modules.welcome.WelcomeActivity;
import com.evneren.lib.app.ContextProxy;
import com.evneren.lib.core.app.DisplayUtils;
import com.evneren.lib.core.app.ResourcesUtils;
import com.evneren.lib.core.common.HtmlStringBuilder;
import com.evneren.lib.core.common.KeyboardUtils;
import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.core.common.ToastUtils;
import com.evneren.lib.core.exception.ExceptionUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ReplyPostCommentDialog extends BaseDialog {
    private String commentId;
    /**
     * State of the reply being composed. It lives as long as the dialog, and show() compares its
     * commentId with the commentId field to decide whether the prefix needs reloading.
     */
    private ReplyEntity mReplyEntity = new ReplyEntity();
    /**
     * Cached profile read at construction. It can be null when nobody is logged in, and the
     * work-switch handler reads it again after a login check.
     */
    private UserProfile mUser;

    private View mVipLabel;
    private View mNoVipTip;
    private View mWorkContainer;
    private TextView mWorkTitle;
    private SimpleDraweeView mWorkCover;
    private TextView mAddWorkLimit;
    private View mAddWorkBtn;
    private View mAddWorkPanel;
    private SelectionEditText mEtInput;
    private TextView tvSubmit;

    /**
     * A new widget is made over the panel on each permission request and removed once that request
     * succeeds or its error callback runs.
     */
    private StatefulWidget mStatefulWidget;

    // 当前用户可发送回复数量（作品数量）
    private int canSendWordTimes;

    private OnSubmitClickListener mOnSubmitClickListener;

    public ReplyPostCommentDialog(final FragmentActivity activity) {
        super(activity);
        // requestFeature must run before setContentView, because Android rejects feature requests
        // once content is added.
        Window window = getWindow();
        if (window != null) {
            window.requestFeature(Window.FEATURE_NO_TITLE);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams lp = window.getAttributes();
            // Full-screen size with a transparent background lets the root view cover the whole
            // window, so a tap above the panel reaches the root-view click handler and dismisses.
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.MATCH_PARENT;
            lp.gravity = Gravity.BOTTOM;
            window.setAttributes(lp);
            window.setWindowAnimations(R.style.bottom_win_anim_style);
        }
        setCancelable(true);
        setCanceledOnTouchOutside(true);

        setContentView(R.layout.dialog_reply_post_comment);
        // 找到当前用户信息按钮
        mUser = SettingsManagement.user().getUserProfile();
        mVipLabel = findViewById(R.id.iv_vip_label);
        mNoVipTip = findViewById(R.id.fl_no_vip_tip);
        mWorkContainer = findViewById(R.id.rl_reply_work);
        mWorkTitle = findViewById(R.id.tv_work_title);
        mWorkCover = findViewById(R.id.sdv_work_cover);
        mAddWorkLimit = findViewById(R.id.tv_publish_limit);
        mAddWorkBtn = findViewById(R.id.btn_add_work);
        mAddWorkPanel = findViewById(R.id.ll_add_work_panel);
        mEtInput = findViewById(R.id.et_input);
        // 设置VIP标签和显示VIP提示按钮
        changeUserVipStatus();
        //影藏面板
        RxView.clicks(mEtInput).compose(bindToLifecycle()).observeOn(AndroidSchedulers.mainThread()).subscribe(s -> {
            // Tapping the input closes the work panel, then after 60 ms gives the field an
            // editable multi-line type again and opens the keyboard. The keyboard watcher below
            // sets the type to TYPE_NULL, so this tap is what makes the field typeable again.
            hideWorkPanel();
            Observable.timer(60, TimeUnit.MILLISECONDS)
                    .compose(bindToLifecycle())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(aLong -> {
                        mEtInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
                        KeyboardUtils.show(mEtInput);
                    });
        });
        //监听键盘关闭
        RxUtil.keyboardWatcher(activity).compose(bindToLifecycle()).observeOn(AndroidSchedulers.mainThread()).subscribe(visible -> {
            // When the keyboard closes, focus is dropped and the type set to TYPE_NULL, so the
            // field won't raise the keyboard again by itself.
            if (!visible) {
                mEtInput.clearFocus();
                mEtInput.setInputType(InputType.TYPE_NULL);
            }
        });
        mEtInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // With no prefix loaded (before getCommentInfo succeeds, or after it fails), edits
                // are ignored: message and the send button's state stay unchanged.
                if (TextUtils.isEmpty(mReplyEntity.fixedNickName))
                    return;
                int length = mReplyEntity.fixedNickName.length();
                // Only the character at the prefix's last position is compared. If it differs, the
                // user has typed inside the prefix, so the text is rebuilt as prefix plus the last
                // saved message. That setText fires this watcher again and goes to the else
                // branch.
                if (!TextUtils.isEmpty(mReplyEntity.fixedNickName) && s.length() > length && s.charAt(length - 1) != mReplyEntity.fixedNickName.charAt(length - 1)) {
                    SpannableStringBuilder sb = new SpannableStringBuilder();
                    sb.append(mReplyEntity.fixedNickName);
                    if (!TextUtils.isEmpty(mReplyEntity.message)) {
                        sb.append(mReplyEntity.message);
                    }
                    mEtInput.setText(sb);
                } else {
                    if (s.length() > length) {
                        // The message is everything after the prefix. For example, with a
                        // 7-character prefix and 12 characters of text, characters 7 to 11 become
                        // a 5-character message.
                        mReplyEntity.message = s.subSequence(length, s.length()).toString();
                    } else
                        mReplyEntity.message = "";
                    // Deleting into the prefix puts it back whole, and the message stays empty, so
                    // the send button is disabled.
                    if (s.length() < length) {
                        mEtInput.setText(mReplyEntity.fixedNickName);
                    }
                    // Any character after the prefix, whitespace included, enables sending.
                    if (mReplyEntity.message.length() > 0) {
                        tvSubmit.setEnabled(true);
                        tvSubmit.setTextColor(ResourcesUtils.getColor(R.color.color_fc6970));
                    } else {
                        tvSubmit.setEnabled(false);
                        tvSubmit.setTextColor(ResourcesUtils.getColor(R.color.color_999999));
                    }
                }
            }
        });
        // throttleLast emits the last tap in each 500 ms window, so the dismiss comes up to half a
        // second after the tap.
        RxView.clicks(findViewById(R.id.root_view)).throttleLast(500, TimeUnit.MILLISECONDS).compose(bindToLifecycle()).observeOn(AndroidSchedulers.mainThread()).subscribe(o -> dismiss());
        // 作品按钮
        RxView.clicks(findViewById(R.id.btn_add_work_switch)).throttleFirst(500, TimeUnit.MILLISECONDS).compose(bindToLifecycle()).observeOn(AndroidSchedulers.mainThread()).subscribe(o -> {
            // Without a login this opens the welcome screen and leaves the panel alone.
            if (checkLogin()) {
                if (mUser == null) mUser = SettingsManagement.user().getUserProfile();
                showOrHideWorkPanel();
            }
        });
        RxView.clicks(mAddWorkBtn).throttleFirst(1, TimeUnit.SECONDS).compose(bindToLifecycle()).observeOn(AndroidSchedulers.mainThread()).subscribe(o -> {
            // Three outcomes: a non-VIP gets the buy-VIP dialog, a VIP with quota left from the
            // last permission load gets the work chooser, and any other case shows a toast.
            if (mUser.isVip != 1) {
                BuyVipDialogFragment.show(activity.getSupportFragmentManager());
            } else if (canSendWordTimes > 0) {
                ChooseSerialsActivity.open(new ContextProxy(activity));
            } else
                ToastUtils.show(ResourcesUtils.getString(R.string.vip_add_group_empty_toast));
        });
        RxView.clicks(findViewById(R.id.btn_vip)).throttleFirst(1, TimeUnit.SECONDS).compose(bindToLifecycle()).observeOn(AndroidSchedulers.mainThread()).subscribe(o -> BuyVipDialogFragment.show(activity.getSupportFragmentManager()));
        RxView.clicks(findViewById(R.id.btn_delete_work)).throttleFirst(1, TimeUnit.SECONDS).compose(bindToLifecycle()).observeOn(AndroidSchedulers.mainThread()).subscribe(o -> deleteWork());
        tvSubmit = findViewById(R.id.btn_send);
        // Throttled so several taps within one second send a single request.
        RxView.clicks(tvSubmit).throttleFirst(1, TimeUnit.SECONDS).compose(bindToLifecycle()).observeOn(AndroidSchedulers.mainThread()).subscribe(o -> publishReplyPostComment());
    }

    public ReplyPostCommentDialog setCommentId(String commentId) {
        this.commentId = commentId;
        return this;
    }

    public ReplyPostCommentDialog setSubmitCallback(OnSubmitClickListener listener) {
        mOnSubmitClickListener = listener;
        return this;
    }

    /**
     * Runs on the main thread for any VipPrice event posted while the dialog is registered. It
     * marks the cached profile as VIP and hides the VIP label and tip.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBuyVip(VipPrice vipPrice) {
        mUser.isVip = 1;
        changeUserVipStatus();
    }

    private void changeUserVipStatus() {
        // A null profile is treated as non-VIP, so both VIP prompts show.
        if (mUser != null && mUser.isVip == 1) {
            mVipLabel.setVisibility(View.GONE);
            mNoVipTip.setVisibility(View.GONE);
        } else {
            mVipLabel.setVisibility(View.VISIBLE);
            mNoVipTip.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The boolean comes straight from ChooseSerialsActivity.handleOnResult, and a null selection
     * attaches nothing.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return ChooseSerialsActivity.handleOnResult(requestCode, resultCode, data, serial -> {
            if (serial != null)
                addWork(serial);
        });
    }

    private CharSequence getReplyNickname(@NonNull String nickname) {
        // Builds the word 回复, a space, the nickname in a fixed colour, then a trailing space. The
        // length of the result becomes the locked prefix length.
        HtmlStringBuilder replyBuilder = new HtmlStringBuilder();
        replyBuilder.appendStr("回复").appendSpace().appendColorStr("#5b90b5", nickname).appendSpace();
        return replyBuilder.build();
    }

    private void publishReplyPostComment() {
        // Nothing is sent without a login, or before the comment info has loaded, because the
        // entity's commentId is set only when getCommentInfo succeeds.
        if (!checkLogin())
            return;
        if (TextUtils.isEmpty(mReplyEntity.commentId))
            return;
        // objType -1 means no work is attached, so the type goes as null, and objId is null then
        // too. A work of type 13, for example, is sent as "13".
        RepositoryProvider.providerPost()
                .addPostReply(mReplyEntity.commentId, mReplyEntity.message, mReplyEntity.replyId, mReplyEntity.objType == -1 ? null : String.valueOf(mReplyEntity.objType), mReplyEntity.objId)
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(postComment -> {
                    // On success the editor is left holding only the prefix and any work is
                    // cleared, while the entity keeps its commentId, so reopening for the same
                    // comment skips the reload. The listener gets the commentId field, not the
                    // entity's copy.
                    mEtInput.setText(mReplyEntity.fixedNickName);
                    mAddWorkPanel.setVisibility(View.GONE);
                    deleteWork();
                    dismiss();
                    mOnSubmitClickListener.onSubmit(this, commentId, postComment);
                }, throwable -> {
                    ToastUtils.show(ExceptionUtils.getDescription(throwable));
                    LogUtils.e(throwable);
                });
    }

    private void showWorkPanel() {
        // The keyboard is hidden first, and the panel appears 100 ms later.
        KeyboardUtils.hide(mEtInput);
        Observable.timer(100, TimeUnit.MILLISECONDS)
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(aLong -> {
                    mAddWorkPanel.setVisibility(View.VISIBLE);
                    // 判断如果用户不是VIP就不显示错误状态
                    if (mUser.isVip == 1) {
                        RepositoryProvider.providerPost()
                                .getReplyWorkPermission()
                                .compose(bindToLifecycle())
                                .doOnSubscribe(disposable -> {
                                    mStatefulWidget = StatefulWidget.from(mAddWorkPanel);
                                    mStatefulWidget.showLoading();
                                })
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(permission -> {
                                    mStatefulWidget.showContent();
                                    mStatefulWidget.remove();
                                    // Remaining quota is allowed minus used: 5 allowed and 2 used
                                    // leaves 3, which is shown with the total in the limit label.
                                    canSendWordTimes = permission.allowTimes - permission.commentTimes;
                                    mAddWorkLimit.setText(Html.fromHtml(ResourcesUtils.getString(R.string.reply_post_work_limit, canSendWordTimes, permission.allowTimes)));
                                }, throwable -> mStatefulWidget.showError(throwable, () -> {
                                    // The error callback removes the state overlay and closes the
                                    // panel.
                                    mStatefulWidget.remove();
                                    mAddWorkPanel.setVisibility(View.GONE);
                                }));
                    }
                });
    }

    private void hideWorkPanel() {
        mAddWorkPanel.setVisibility(View.GONE);
    }

    private void showOrHideWorkPanel() {
        if (mAddWorkPanel.getVisibility() == View.VISIBLE)
            hideWorkPanel();
        else
            showWorkPanel();

    }

    private void addWork(SelectArt serial) {
        // Records an analytics event, then swaps the add button for the card of the chosen work.
        AnalyticsUtil.trackEvent("gc329");
        mAddWorkBtn.setVisibility(View.GONE);
        mWorkContainer.setVisibility(View.VISIBLE);
        mWorkTitle.setText(serial.obj_title);
        SimpleDraweeView workCover = mWorkCover;
        TextView workType = findViewById(R.id.tv_work_type);
        // Types 3 and 13 use a 71 dp cover requested at 112×71, and type 21 uses a 162 dp cover
        // requested at 112×162. Each type also gets its own label text and badge background. For
        // any other type only the title changes.
        if (serial.obj_type == 3) {
            workCover.getLayoutParams().height = DisplayUtils.dp2px(71);
            workCover.setImageURI(QiniuUtil.fixQiniuServerUrl(serial.obj_img, 112, 71));
            workType.setText("漫画");
            workType.setBackgroundResource(R.drawable.bg_fc6970_corner_11);
        } else if (serial.obj_type == 13) {
            workCover.getLayoutParams().height = DisplayUtils.dp2px(71);
            workCover.setImageURI(QiniuUtil.fixQiniuServerUrl(serial.obj_img, 112, 71));
            workType.setText("对话剧");
            workType.setBackgroundResource(R.drawable.bg_35b880_corner_11);
        } else if (serial.obj_type == 21) {
            workCover.getLayoutParams().height = DisplayUtils.dp2px(162);
            workCover.setImageURI(QiniuUtil.fixQiniuServerUrl(serial.obj_img, 112, 162));
            workType.setText("漫剧");
            workType.setBackgroundResource(R.drawable.bg_ffc440_corner_11);
        }
        // These two values are what publishReplyPostComment sends with the reply.
        mReplyEntity.objType = serial.obj_type;
        mReplyEntity.objId = serial.obj_id;
    }

    private void deleteWork() {
        mAddWorkBtn.setVisibility(View.VISIBLE);
        mWorkContainer.setVisibility(View.GONE);
        // -1 and null are the no-work values that publishReplyPostComment turns into a null type.
        mReplyEntity.objType = -1;
        mReplyEntity.objId = null;
    }

    private boolean checkLogin() {
        if (!SettingsManagement.isLogin()) {
            WelcomeActivity.openWelcome(getContext(), false);
            return false;
        }
        return true;
    }

    @Override
    public void show() {
        // Guarded because EventBus rejects a second registration of the same subscriber.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        super.show();
        // The panel and any attached work are cleared on every show, whichever comment is
        // targeted.
        hideWorkPanel();
        deleteWork();
        // For the same comment this empty text is shorter than the prefix, so the watcher writes
        // the prefix back.
        mEtInput.setText("");
        // After 100 ms the field is made typeable and the keyboard opened, as in the input-tap
        // handler.
        Observable.timer(100, TimeUnit.MILLISECONDS)
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(aLong -> {
                    mEtInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
                    KeyboardUtils.show(mEtInput);
                });
        // Reopening for the comment already loaded keeps its prefix and skips the network call.
        if (TextUtils.equals(mReplyEntity.commentId, commentId))
            return;
        // For a new comment the entity is cleared first. Until getCommentInfo succeeds, the
        // watcher ignores input and sending is blocked.
        mReplyEntity.replyId = mReplyEntity.commentId = null;
        mReplyEntity.fixedNickName = null;
        mEtInput.setText("");
        mEtInput.setMinIndex(0);
        RepositoryProvider.providerPost()
                .getCommentInfo(commentId)
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(postComment -> {
                    // The reply id and the comment id are both the target comment's id.
                    mReplyEntity.replyId = mReplyEntity.commentId = commentId;
                    mReplyEntity.fixedNickName = getReplyNickname(postComment.getNickName());
                    mEtInput.setText(mReplyEntity.fixedNickName);
                    // The cursor is placed after the prefix, and the prefix length is given to the
                    // field as its minimum index.
                    mEtInput.setSelection(mReplyEntity.fixedNickName.length());
                    mEtInput.setMinIndex(mReplyEntity.fixedNickName.length());
                }, throwable -> {
                    ToastUtils.show(ExceptionUtils.getDescription(throwable));
                    LogUtils.e(throwable);
                });
    }

    @Override
    public void dismiss() {
        // The keyboard is hidden before super.dismiss, while the input is still attached to the
        // window.
        KeyboardUtils.hide(mEtInput);
        super.dismiss();
        // Unregistering means VipPrice events no longer reach a hidden dialog. show() registers
        // again.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Called only after a reply is sent, with the id given to setCommentId and the returned
     * comment.
     */
    public interface OnSubmitClickListener {
        void onSubmit(ReplyPostCommentDialog dialog, @Nullable String commentId, @Nullable PostComment postComment);
    }

    /**
     * objType starts at -1, the no-work value. commentId and fixedNickName stay null until the
     * target comment has loaded.
     */
    private static class ReplyEntity {
        CharSequence fixedNickName;
        String message;
        int objType = -1;
        String objId;
        String commentId;
        String replyId;
    }
}
