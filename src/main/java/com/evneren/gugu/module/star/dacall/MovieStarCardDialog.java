/*
 * Shows a full-screen, dimmed card for one role with its image, an optional play button and a call
 * button whose label and behavior follow the status value. The constructor does all the wiring:
 * each button's throttled click stream is bound to the dialog's lifecycle, and only the call
 * button carries the voting flow. A logged-in click either spends the free vote through the star
 * repository, plays the vote animation dialog and then opens the bottom call dialog, or goes
 * straight to the bottom dialog when no free vote is left. Each successful vote is reported to
 * SuccessCall with a flower count, and the hasFree field carries the free-vote state between
 * clicks.
 */
package com.evneren.gugu.module.star.dacall;

import android.content.Context;
import android.content.DialogInterface;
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
import com.evneren.gugu.data.model.star.RoleVote;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.module.movie.serial.MovieSerialVideoActivity;
import com.evneren.gugu.modules.welcome.WelcomeActivity;
import com.evneren.lib.app.ContextProxy;
import com.evneren.lib.core.app.DisplayUtils;
import com.evneren.lib.core.common.ToastUtils;
import com.evneren.lib.core.exception.ExceptionUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.concurrent.TimeUnit;

public class MovieStarCardDialog extends BaseDialog {

    /**
     * Builds the whole dialog here, so a constructed dialog is ready to show. The id is the role
     * id passed to freeVote and to both follow-up dialogs; successCall may be null, in which case
     * no counts are reported.
     */
    public MovieStarCardDialog(final Context context, final String id, String imageUrl, final String video_url, boolean hasFree, int status, final SuccessCall successCall) {
        super(context);
        // The no-title feature must be requested before setContentView adds content, because
        // Android rejects requestFeature once content is set.
        Window window = getWindow();
        if (window != null) {
            window.requestFeature(Window.FEATURE_NO_TITLE);
        }
        setContentView(R.layout.dialog_movie_start_card);
        if (window != null) {
            // Sized to the full display in pixels after the content view is set, with the area
            // behind dimmed to 0.8, so the R.id.layout click below acts as a tap-to-close over the
            // whole screen.
            WindowManager.LayoutParams wlp = getWindow().getAttributes();
            wlp.width = DisplayUtils.getWidthPixels();
            wlp.height = DisplayUtils.getHeightPixels();
            wlp.dimAmount = 0.8f;
            getWindow().setAttributes(wlp);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        // Copied into the field rather than captured from the parameter, so clearing it after a
        // free vote changes what the next click does.
        this.hasFree = hasFree;
        // throttleFirst passes only the first click in each one-second window, so a double tap
        // cannot dismiss twice, open two players or send two votes; every button here uses the
        // same pattern.
        RxView.clicks(findViewById(R.id.layout))
                .throttleFirst(1, TimeUnit.SECONDS)
                .compose(this.<Object>bindToLifecycle())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        dismiss();
                    }
                });

        View btnPlay = findViewById(R.id.btn_play);
        // With an empty or null video URL the play button is GONE, so its click stream never fires
        // without a URL.
        btnPlay.setVisibility(TextUtils.isEmpty(video_url) ? View.GONE : View.VISIBLE);
        RxView.clicks(btnPlay)
                .throttleFirst(1, TimeUnit.SECONDS)
                .compose(MovieStarCardDialog.this.<Object>bindToLifecycle())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        AnalyticsUtil.trackEvent("oxqh15");
                        MovieSerialVideoActivity.open(new ContextProxy(getContext()), video_url, true);
                    }
                });

        SimpleDraweeView sdv = (SimpleDraweeView) findViewById(R.id.sdv);
        sdv.setImageURI(QiniuUtil.fixQiniuServerUrl(imageUrl));

        final TextView btnCall = findViewById(R.id.btn_call);
        // status 2: left, status 3: debuted; otherwise the call button is active
        if (status == 2) {
            btnCall.setText("离开");
            btnCall.setBackgroundResource(R.drawable.btn_leave);
        } else if (status == 3) {
            btnCall.setText("已出道");
            btnCall.setBackgroundResource(R.drawable.btn_yichudao);
        } else {
            btnCall.setText(R.string.star_rank_idol_call);
            btnCall.setBackgroundResource(R.drawable.btn_call);
            RxView.clicks(btnCall)
                    .throttleFirst(1, TimeUnit.SECONDS)
                    .compose(MovieStarCardDialog.this.<Object>bindToLifecycle())
                    .subscribe(new Consumer<Object>() {
                        @Override
                        public void accept(Object o) throws Exception {
                            AnalyticsUtil.trackEvent("oxqh16");
                            // A logged-out user is sent to the welcome screen instead, and the
                            // card is dismissed first so it is not left over that screen.
                            if (SettingsManagement.isLogin()) {
                                // Reads the field, not the constructor argument, so once a free
                                // vote has been reported the next click goes straight to the
                                // bottom dialog.
                                if (MovieStarCardDialog.this.hasFree) {
                                    // The result is moved to the main thread because the success
                                    // handler creates and shows dialogs; inside these anonymous
                                    // classes the dialog must be named as
                                    // MovieStarCardDialog.this, since plain this means the
                                    // Consumer.
                                    RepositoryProvider.providerStarRepository().freeVote(id)
                                            .observeOn(AndroidSchedulers.mainThread())
                                            .compose(MovieStarCardDialog.this.<RoleVote>bindToLifecycle())
                                            .subscribe(new Consumer<RoleVote>() {
                                                @Override
                                                public void accept(RoleVote roleVote) throws Exception {
                                                    AnalyticsUtil.trackEvent("oxqh17");
                                                    // The animation dialog is built from the image
                                                    // returned in RoleVote and the same role id.
                                                    MovieCallSvgaDialog movieCallSvgaDialog = new MovieCallSvgaDialog.Builder(context, roleVote.img, id).create();
                                                    movieCallSvgaDialog.show();
                                                    // The follow-up waits until the animation dialog is
                                                    // dismissed: the free vote counts as one flower, so
                                                    // onSuccess(1) is reported, and then the bottom
                                                    // dialog is offered for further votes.
                                                    movieCallSvgaDialog.setOnDismissListener(new OnDismissListener() {
                                                        @Override
                                                        public void onDismiss(DialogInterface dialog) {
                                                            if (successCall != null) {
                                                                // The flag is cleared only inside the callback
                                                                // check, together with reporting the single free
                                                                // flower.
                                                                MovieStarCardDialog.this.hasFree = false;
                                                                successCall.onSuccess(1);
                                                            }
                                                            // The bottom dialog needs a FragmentManager, taken
                                                            // from a BaseActivity context; with any other
                                                            // context no bottom dialog is opened.
                                                            if (context instanceof BaseActivity) {
                                                                MovieCallBottomDialog.setView(((BaseActivity) context).getSupportFragmentManager(), id)
                                                                        .setSuccessCall(new MovieCallBottomDialog.SuccessCall() {
                                                                            @Override
                                                                            public void onSuccess(int flowerNum) {
                                                                                // Votes from the bottom dialog are passed on with
                                                                                // their own count; for example, 5 flowers there
                                                                                // reports onSuccess(5) here.
                                                                                AnalyticsUtil.trackEvent("oxqh17");
                                                                                if (successCall != null) {
                                                                                    successCall.onSuccess(flowerNum);
                                                                                }
                                                                            }
                                                                        });
                                                            }
                                                        }
                                                    });
                                                }
                                            }, new Consumer<Throwable>() {
                                                @Override
                                                public void accept(Throwable throwable) throws Exception {
                                                    // On failure the error description is shown as a
                                                    // toast and nothing reaches successCall, so hasFree
                                                    // stays true and the next click tries the free vote
                                                    // again.
                                                    ToastUtils.show(ExceptionUtils.getDescription(throwable));
                                                    throwable.printStackTrace();
                                                }
                                            });
                                } else {
                                    // No free vote left: the bottom dialog opens directly, with
                                    // the same context check and the same forwarding of flower
                                    // counts.
                                    if (context instanceof BaseActivity) {
                                        MovieCallBottomDialog.setView(((BaseActivity) context).getSupportFragmentManager(), id).setSuccessCall(new MovieCallBottomDialog.SuccessCall() {
                                            @Override
                                            public void onSuccess(int flowerNum) {
                                                AnalyticsUtil.trackEvent("oxqh17");
                                                if (successCall != null) {
                                                    successCall.onSuccess(flowerNum);
                                                }
                                            }
                                        });
                                    }
                                }
                            } else {
                                dismiss();
                                WelcomeActivity.openWelcome(getContext(), false);
                            }
                        }
                    });
        }
    }

    /**
     * Whether the next logged-in click should use the free vote; set in the constructor and
     * cleared after a free vote is reported.
     */
    private boolean hasFree;

    /**
     * Collects the constructor arguments; its constructor takes the image before the role id,
     * while the dialog constructor takes the id before the image.
     */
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

        public MovieStarCardDialog.Builder setSuccessCall(SuccessCall successCall) {
            this.successCall = successCall;
            return this;
        }

        /**
         * Returns the dialog unshown so the caller can attach listeners before calling show.
         */
        public MovieStarCardDialog create() {
            return new MovieStarCardDialog(context, roleId, roleImg, videoUrl, hasFree, status, successCall);
        }

        /**
         * Creates and shows in one step; the dialog instance is not returned.
         */
        public void build() {
            new MovieStarCardDialog(context, roleId, roleImg, videoUrl, hasFree, status, successCall).show();
        }
    }

    /**
     * Receives the number of flowers each successful vote added: 1 for the free vote, otherwise
     * the count passed up by the bottom dialog.
     */
    public interface SuccessCall {
        void onSuccess(int flowerNum);
    }
}
