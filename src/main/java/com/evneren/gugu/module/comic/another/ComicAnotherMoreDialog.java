/*
 * Shows a user's avatar, name, sex icon, age, star sign and join text in a bottom sheet, then
 * wires three throttled buttons: report, block or unblock, and cancel. setView is the usual entry,
 * storing the user and callback before show so onCreate and onViewCreated find them. Report and
 * block first require login and otherwise open the welcome screen; block results reach the host
 * through ComicAnotherMoreCallback. The report and block buttons are hidden when the profile is
 * the signed-in user's own.
 */
package com.evneren.gugu.module.comic.another;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jakewharton.rxbinding2.view.RxView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.api.core.callback.StatusLoadingCallback;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.utils.rx.RxUtil;
import com.evneren.gugu.data.center.AnalyticsUtil;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.data.model.user.UserInfo;
import com.evneren.gugu.module.common.black_friend.BlackFriendDialog;
import com.evneren.gugu.modules.im.contact.report.ReportActivity;
import com.evneren.gugu.modules.im.friend.api.ChatSetFriendActionApi;
import com.evneren.gugu.modules.user.view.UserAvatar;
import com.evneren.gugu.modules.welcome.WelcomeActivity;
import com.evneren.lib.app.ContextProxy;
import com.evneren.lib.core.common.ToastUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.concurrent.TimeUnit;

/**
 * Bottom sheet offering report, block/unblock and cancel for one user. setUserInfo must run before
 * the view is created, because onViewCreated reads mUserInfo.profile with no null checks; a sheet
 * the system rebuilds without it closes in onCreate.
 */
public class ComicAnotherMoreDialog extends BottomSheetDialogFragment {

    private UserInfo mUserInfo;
    /**
     * Public and possibly null; it is checked before each call and only told about block changes
     * that succeeded.
     */
    public ComicAnotherMoreCallback mCallback;

    public void setUserInfo(UserInfo userInfo) {
        this.mUserInfo = userInfo;
    }

    public void setCallback(ComicAnotherMoreCallback callback) {
        this.mCallback = callback;
    }

    /**
     * show commits a fragment transaction, so onCreate and onViewCreated run later and read the
     * user and callback set here; the class name serves as the fragment tag.
     */
    public static ComicAnotherMoreDialog setView(FragmentManager fm, UserInfo userInfo, ComicAnotherMoreCallback callback) {
        ComicAnotherMoreDialog dialog = new ComicAnotherMoreDialog();
        dialog.setUserInfo(userInfo);
        dialog.setCallback(callback);
        dialog.show(fm, ComicAnotherMoreDialog.class.getName());
        return dialog;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Rebuilt after a rotation or a restored process, the sheet has no user to show. The
        // removal runs before any view is made.
        if (mUserInfo == null) {
            dismiss();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.bottom_dialog_another, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UserAvatar uaAvatar = (UserAvatar) view.findViewById(R.id.ua_avatar);
        uaAvatar.setAvatar(TPUtil.parseImg(mUserInfo.profile.avatar, 72, 72));
        uaAvatar.setIdentity(mUserInfo.profile.identityLevel);
        TextView tvNickName = (TextView) view.findViewById(R.id.tv_name);
        tvNickName.setText(mUserInfo.profile.nickname);
        if (getContext() != null) {
            // Sex "1" gets the boy icon at the right of the name; any other value gets the other
            // icon.
            tvNickName.setCompoundDrawablesWithIntrinsicBounds(0, 0, mUserInfo.profile.sex.equals(String.valueOf(1)) ? R.drawable.boy : R.drawable.gril, 0);
        }
        TextView tvUserDesc = (TextView) view.findViewById(R.id.tv_user_desc);
        String birthday = mUserInfo.profile.birthday;
        // Keeps everything after the first five characters when the value is longer than five, so
        // a ten-character value passes its last five to getConstellation; five characters or fewer
        // pass unchanged.
        if (birthday.length() > 5) {
            birthday = birthday.substring(5);
        }
        tvUserDesc.setText(mUserInfo.profile.age + "岁" + "       " + TPUtil.getConstellation(birthday));
        TextView tvTime = (TextView) view.findViewById(R.id.tv_time);
        if (getContext() != null) {
            // Only the first ten characters of created fill the format string.
            tvTime.setText(String.format(getContext().getResources().getString(R.string.another_header_file_createAt), mUserInfo.profile.created.substring(0, 10)));
        }
        View btnJubao = view.findViewById(R.id.btn_jubao);
        // throttleFirst(1, SECONDS) lets the first tap through and drops further taps for one
        // second, so a quick double tap opens the report screen once; the same guard is on the
        // other two buttons.
        RxView.clicks(btnJubao).throttleFirst(1, TimeUnit.SECONDS)
                .compose(RxUtil.<Object>bindToLifecycle(btnJubao))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        if (SettingsManagement.isLogin()) {
                            AnalyticsUtil.trackEvent("ryy568");
                            // The sheet is dismissed before the report screen opens, so it is not
                            // left on screen behind it.
                            dismiss();
                            ReportActivity.reportUser(new ContextProxy(getContext()),
                                    mUserInfo.profile.userId, ReportAnalyticsProcessor.class);
                        } else {
                            WelcomeActivity.openWelcome(getContext(), false);
                        }
                    }
                });

        final TextView btnLahei = (TextView) view.findViewById(R.id.btn_lahei);
        RxView.clicks(btnLahei).throttleFirst(1, TimeUnit.SECONDS)
                .compose(RxUtil.<Object>bindToLifecycle(btnLahei))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        if (SettingsManagement.isLogin()) {
                            AnalyticsUtil.trackEvent("ryy569");
                            dismiss();
                            // inBlack 0 means not yet blocked: the confirm dialog handles blocking
                            // and reports back through onSuccess; any other value takes the
                            // unblock path through the friend-action API.
                            if (mUserInfo.profile.inBlack == 0) {
                                BlackFriendDialog.setView(getContext(), mUserInfo.profile.userId, new BlackFriendDialog.IBlackFriendCallback() {
                                    @Override
                                    public void onSuccess() {
                                        AnalyticsUtil.trackEvent("ryy18");
                                        if (mCallback != null) {
                                            mCallback.onInBlack();
                                        }
                                    }
                                });
                            } else {
                                // StatusLoadingCallback is given the hosting activity; on success
                                // a toast confirms removal and onOutBlack is called, while onFail
                                // does nothing.
                                new ChatSetFriendActionApi().removeFromBlack(mUserInfo.profile.userId, new StatusLoadingCallback(getActivity()) {
                                    @Override
                                    public void onSuccess() {
                                        ToastUtils.show("移除成功");
                                        if (mCallback != null) {
                                            mCallback.onOutBlack();
                                        }
                                    }

                                    @Override
                                    public void onFail(String errorMessage) {

                                    }
                                });
                            }
                        } else {
                            WelcomeActivity.openWelcome(getContext(), false);
                        }
                    }
                });
        // The label is chosen from the inBlack flag once, when the view is built, and is not
        // updated after a change, since the sheet is dismissed on tap anyway.
        btnLahei.setText(mUserInfo.profile.inBlack == 1 ? "取消拉黑" : "拉黑");
        View btnCancel = view.findViewById(R.id.cancel_action);
        RxView.clicks(btnCancel).throttleFirst(1, TimeUnit.SECONDS)
                .compose(RxUtil.<Object>bindToLifecycle(btnCancel))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        dismiss();
                    }
                });
        // Compares with the signed-in user's id, so nobody is offered reporting or blocking
        // themselves.
        if (mUserInfo.profile.userId.equals(SettingsManagement.getUserId())) {
            btnJubao.setVisibility(View.GONE);
            btnLahei.setVisibility(View.GONE);
        } else {
            btnJubao.setVisibility(View.VISIBLE);
            btnLahei.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Handed to ReportActivity.reportUser as a class; its hook records an analytics event when a
     * user report is made.
     */
    public static class ReportAnalyticsProcessor extends ReportActivity.AnalyticsProcessor {
        @Override
        public void onReportUser() {
            AnalyticsUtil.trackEvent("ryy17");
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Clears the background of the container wrapping the inflated layout, so only the
        // layout's own background shows.
        if (getView() != null) {
            ((View) (getView().getParent())).setBackgroundResource(R.color.transparent);
        }
    }

    /**
     * onInBlack follows a successful block from BlackFriendDialog and onOutBlack a successful
     * removal; neither fires on failure or when no callback was set.
     */
    public interface ComicAnotherMoreCallback {
        void onInBlack();

        void onOutBlack();
    }

}
