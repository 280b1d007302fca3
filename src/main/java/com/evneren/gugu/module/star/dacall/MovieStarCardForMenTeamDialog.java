/*
 * Shows a full-screen role card for a team, with the same vote flow as the single-role card plus a
 * button that opens the support club for the role id. Construction goes only through Builder,
 * since the constructor is private, and every button is wired in the constructor as a throttled
 * click stream bound to the dialog's lifecycle. A logged-in call click either spends the free
 * vote, shows the vote animation, reports one flower on its dismissal and opens the bottom call
 * dialog, or opens the bottom dialog directly when no free vote is left. A logged-out click closes
 * the card and opens the welcome screen, and the hasFree field carries the free-vote state between
 * clicks.
 */
package com.evneren.gugu.module.star.dacall;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.jakewharton.rxbinding2.view.RxView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.widget.BaseDialog;
import com.evneren.gugu.data.center.AnalyticsUtil;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.module.movie.serial.MovieSerialVideoActivity;
import com.evneren.gugu.module.star.SupportClubActivity;
import com.evneren.gugu.modules.welcome.WelcomeActivity;
import com.evneren.lib.app.ContextProxy;
import com.evneren.lib.core.app.DisplayUtils;
import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.core.common.ToastUtils;
import com.evneren.lib.core.exception.ExceptionUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.concurrent.TimeUnit;

public class MovieStarCardForMenTeamDialog extends BaseDialog {

    /**
     * Private, so Builder, which as a nested class can still call it, is the only way to construct
     * the dialog; successCall may be null.
     */
    private MovieStarCardForMenTeamDialog(final Context context, final String roleId, String roleImg, final String videoUrl, boolean hasFree, int status, final SuccessCall successCall) {
        super(context);
        Window window = getWindow();
        if (window != null) {
            // Requested before setContentView, because Android rejects requestFeature once content
            // is set.
            window.requestFeature(Window.FEATURE_NO_TITLE);
        }
        setContentView(R.layout.dialog_movie_start_card_for_men_team);
        if (window != null) {
            // Stretched to the full display with a 0.8 dim behind, so the R.id.layout click below
            // covers the whole screen.
            WindowManager.LayoutParams wlp = getWindow().getAttributes();
            wlp.width = DisplayUtils.getWidthPixels();
            wlp.height = DisplayUtils.getHeightPixels();
            wlp.dimAmount = 0.8f;
            getWindow().setAttributes(wlp);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        // Held in a field so that clearing it after a free vote changes what later call clicks do.
        this.hasFree = hasFree;
        RxView.clicks(findViewById(R.id.layout))
                .throttleFirst(1, TimeUnit.SECONDS)
                .compose(this.bindToLifecycle())
                .subscribe(o -> dismiss());

        View btnPlay = findViewById(R.id.btn_play);
        // With an empty or null video URL the play button is GONE and cannot be clicked.
        btnPlay.setVisibility(TextUtils.isEmpty(videoUrl) ? View.GONE : View.VISIBLE);
        RxView.clicks(btnPlay)
                .throttleFirst(1, TimeUnit.SECONDS)
                .compose(this.bindToLifecycle())
                .subscribe(o -> {
                    AnalyticsUtil.trackEvent("oxqh15");
                    MovieSerialVideoActivity.open(new ContextProxy(getContext()), videoUrl, true);
                });

        SimpleDraweeView sdv = (SimpleDraweeView) findViewById(R.id.sdv);
        sdv.setImageURI(QiniuUtil.fixQiniuServerUrl(roleImg));

        final TextView btnCall = findViewById(R.id.btn_call);
        // Made visible before the status branch so that only status 3 ends with the button hidden,
        // whatever the layout declares.
        btnCall.setVisibility(View.VISIBLE);
        // status 2: left, status 3: debuted (button hidden); otherwise the call button is active
        if (status == 2) {
            btnCall.setText("离开");
            btnCall.setBackgroundResource(R.drawable.btn_leave);
        } else if (status == 3) {
            btnCall.setText("已出道");
            btnCall.setBackgroundResource(R.drawable.btn_yichudao);
            btnCall.setVisibility(View.GONE);
        } else {
            // Any other status, including unknown values, gets the active button; status 2 keeps
            // its label but gets no click handler.
            btnCall.setText(R.string.star_rank_idol_call);
            btnCall.setBackgroundResource(R.drawable.btn_3_6);
            RxView.clicks(btnCall)
                    .throttleFirst(1, TimeUnit.SECONDS)
                    .compose(this.bindToLifecycle())
                    .subscribe(o -> {
                        AnalyticsUtil.trackEvent("oxqh16");
                        if (SettingsManagement.isLogin()) {
                            // Reads the field, so after a reported free vote later clicks open the
                            // bottom dialog instead.
                            if (this.hasFree) {
                                // Results are moved to the main thread because the success handler
                                // creates and shows dialogs.
                                RepositoryProvider.providerStarRepository().freeVote(roleId)
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .compose(this.bindToLifecycle())
                                        .subscribe(roleVote -> {
                                            AnalyticsUtil.trackEvent("oxqh17");
                                            MovieCallSvgaDialog movieCallSvgaDialog = new MovieCallSvgaDialog.Builder(context, roleVote.img, roleId).create();
                                            movieCallSvgaDialog.show();
                                            // Runs once the animation dialog closes: one flower is
                                            // reported for the free vote only when a callback
                                            // exists, which is also the only place the flag is
                                            // cleared; then the bottom dialog is offered if the
                                            // context is a BaseActivity, whose FragmentManager it
                                            // needs.
                                            movieCallSvgaDialog.setOnDismissListener(dialog -> {
                                                if (successCall != null) {
                                                    this.hasFree = false;
                                                    successCall.onSuccess(1);
                                                }
                                                if (context instanceof BaseActivity) {
                                                    MovieCallBottomDialog.setView(((BaseActivity) context).getSupportFragmentManager(), roleId)
                                                            .setSuccessCall(flowerNum -> {
                                                                AnalyticsUtil.trackEvent("oxqh17");
                                                                if (successCall != null) {
                                                                    successCall.onSuccess(flowerNum);
                                                                }
                                                            });
                                                }
                                            });
                                        }, throwable -> {
                                            // The error is logged and shown as a toast; hasFree is
                                            // left unchanged, so the next click tries the free
                                            // vote again.
                                            LogUtils.e(throwable);
                                            ToastUtils.show(ExceptionUtils.getDescription(throwable));
                                        });
                            } else {
                                // No free vote left: the bottom dialog opens directly and its
                                // flower count is forwarded, for example 3 flowers reports
                                // onSuccess(3).
                                if (context instanceof BaseActivity) {
                                    MovieCallBottomDialog.setView(((BaseActivity) context).getSupportFragmentManager(), roleId).setSuccessCall(flowerNum -> {
                                        AnalyticsUtil.trackEvent("oxqh17");
                                        if (successCall != null) {
                                            successCall.onSuccess(flowerNum);
                                        }
                                    });
                                }
                            }
                        } else {
                            // Dismissed before the welcome screen opens, so the card does not stay
                            // over it.
                            dismiss();
                            WelcomeActivity.openWelcome(getContext(), false);
                        }
                    });
        }

        // Wired for every status, including the hidden-button status 3; it opens the club screen
        // for this role id on the main thread.
        RxView.clicks(findViewById(R.id.btn_support_club))
                .throttleFirst(1, TimeUnit.SECONDS)
                .compose(this.bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(o -> SupportClubActivity.openForMensTeam(context, roleId));
    }

    /**
     * Whether the next logged-in call click uses the free vote; set in the constructor and cleared
     * after a free vote is reported.
     */
    private boolean hasFree;

    /**
     * Receives the flowers each successful vote added: 1 for the free vote, otherwise the bottom
     * dialog's count.
     */
    public interface SuccessCall {
        void onSuccess(int flowerNum);
    }

    public static class Builder {
        private Context context;
        private String roleId;
        private String videoUrl;
        private String roleImg;
        private boolean hasFree;
        private int status;
        private SuccessCall successCall;

        public Builder(Context context, String roleImg, String roleId, String videoUrl, boolean hasFree, int status) {
            this.context = context;
            this.roleImg = roleImg;
            this.roleId = roleId;
            this.videoUrl = videoUrl;
            this.hasFree = hasFree;
            this.status = status;
        }

        public MovieStarCardForMenTeamDialog.Builder setSuccessCall(SuccessCall successCall) {
            this.successCall = successCall;
            return this;
        }

        /**
         * Returns the dialog unshown so listeners can be attached first; build is the variant that
         * also shows it.
         */
        public MovieStarCardForMenTeamDialog create() {
            return new
                    MovieStarCardForMenTeamDialog(
                    context,
                    roleId,
                    roleImg,
                    videoUrl,
                    hasFree,
                    status,
                    successCall
            );
        }

        public void build() {
            create().show();
        }
    }
}
