/*
 * Fetches the latest reward log for a group and type, then shows a dialog that names the rewarder
 * and offers exit and checkout actions. The static entry point shows the host activity's loading
 * indicator while the request runs. It drops the result if the activity is finishing, and
 * otherwise builds the dialog. The dialog shows itself from its constructor, then setData fills
 * the avatar and text and setListener attaches callbacks. The click handlers read the listener and
 * log fields only when clicked, so values set after show still take effect.
 */
package com.evneren.gugu.module.channel.award;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.widget.BaseDialog;
import com.evneren.gugu.data.model.channel.ChannelLastRewardLog;
import com.evneren.gugu.data.model.channel.ChannelRewardMember;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.modules.user.view.UserAvatar;
import com.evneren.lib.core.common.HtmlStringBuilder;
import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.core.common.ToastUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

import java.util.List;

public class RepetitionRewardDialog extends BaseDialog {

    private ChannelLastRewardLog channelLastRewardLog;

    private UserAvatar ivIcon;
    private TextView tvContent;
    private TextView tvExit;
    private TextView tvCheckout;
    private IRepetitionRewardDialog listener;
    private HtmlStringBuilder htmlStringBuilder;

    /**
     * Results arrive on the main thread. The loading indicator is shown and hidden only when the
     * context is a BaseActivity, so any other context gets no indicator.
     */
    public static void showRepetitionRewardDialog(final Context context, String groupId, final int type,
                                                  final IRepetitionRewardDialog listener) {
        RepositoryProvider.providerChannel().getLastChannelRewardLog(groupId, type)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        if (context instanceof BaseActivity) {
                            ((BaseActivity) context).showLoadingDialog();
                        }
                    }
                })
                .doOnTerminate(new Action() {
                    @Override
                    public void run() throws Exception {
                        if (context instanceof BaseActivity) {
                            ((BaseActivity) context).dismissLoadingDialog();
                        }
                    }
                })
                .subscribe(new Consumer<ChannelLastRewardLog>() {
                    @Override
                    public void accept(ChannelLastRewardLog channelLastRewardLog) {
                        // Showing a dialog on the window of a finishing activity can fail, so a
                        // late result is discarded instead of displayed.
                        if (context instanceof Activity && ((Activity) context).isFinishing()) {
                            return;
                        }
                        // The constructor already shows the dialog, so setData fills views that
                        // are on screen, and the listener is attached last.
                        new RepetitionRewardDialog(context).setData(type, channelLastRewardLog).setListener(listener);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        // The doOnTerminate action above also runs on error, so on this path
                        // dismissLoadingDialog is reached twice.
                        if (context instanceof BaseActivity) {
                            ((BaseActivity) context).dismissLoadingDialog();
                        }
                        LogUtils.e(throwable);
                        ToastUtils.show(throwable.getMessage());
                    }
                });
    }

    /**
     * Views are looked up before any click handler or setData can use them, and show() comes last,
     * so callers get a visible dialog back.
     */
    public RepetitionRewardDialog(Context context) {
        super(context);

        setContentView(R.layout.dialog_repetition_reward);

        ivIcon = (UserAvatar) findViewById(R.id.iv_icon);
        tvContent = (TextView) findViewById(R.id.tv_content);
        tvExit = (TextView) findViewById(R.id.tv_exit);
        tvCheckout = (TextView) findViewById(R.id.tv_checkout);

        htmlStringBuilder = new HtmlStringBuilder();

        // A back press closes the dialog through cancel, so neither listener method is called on
        // that path.
        setCancelable(true);

        tvExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissal comes first, so the dialog closes even when no listener is set.
                dismiss();
                if (listener != null) {
                    listener.onExit();
                }
            }
        });

        tvCheckout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // Checkout calls back only when the listener, the log and its reward list are all
                // present, for example after setData. Otherwise the click just closes the dialog.
                if (listener != null && channelLastRewardLog != null && channelLastRewardLog.getReward_list() != null) {
                    listener.onCheckout(channelLastRewardLog.getReward_list());
                }
            }
        });

        show();
    }

    /**
     * Precondition: the log and its rewarder info must be non-null, because both are dereferenced
     * without checks. The avatar goes through TPUtil.parseImg with 46 and 46 before it is set.
     */
    public RepetitionRewardDialog setData(int type, ChannelLastRewardLog channelLastRewardLog) {
        this.channelLastRewardLog = channelLastRewardLog;
        ivIcon.setAvatar(TPUtil.parseImg(channelLastRewardLog.getRewarder_info().getAvatar(), 46, 46));
        ivIcon.setIdentity(channelLastRewardLog.getRewarder_info().getIdentityLevel());

        // The builder is a field reused across calls, so it is cleared to keep a second setData
        // from appending to the previous text.
        htmlStringBuilder.clear();
        htmlStringBuilder
                .appendStr(getContext().getResources().getString(R.string.dialog_repetition_reward_content_rewarder))
                .appendSpace()
                .appendColorStr("#222222", channelLastRewardLog.getRewarder_info().getNickname())
                .appendSpace();

        // Only type 2 picks the author wording; any other value, such as 1 or 0, falls to the
        // editor wording.
        if (type == 2) {
            htmlStringBuilder
                    .appendStr(getContext().getResources().getString(R.string.dialog_repetition_reward_content_author));
        } else {
            htmlStringBuilder
                    .appendStr(getContext().getResources().getString(R.string.dialog_repetition_reward_content_editor));
        }
        tvContent.setText(htmlStringBuilder.build());
        return this;
    }

    public RepetitionRewardDialog setListener(IRepetitionRewardDialog listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Callbacks for the two buttons; each one runs after the dialog has already been dismissed.
     */
    public interface IRepetitionRewardDialog {
        void onExit();
        void onCheckout(List<ChannelRewardMember> rewardMembers);
    }
}
