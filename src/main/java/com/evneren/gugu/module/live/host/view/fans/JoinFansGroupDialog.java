/*
 * Shows a bottom sheet that lets the viewer join a host's fan group with a weekly or monthly card.
 * The constructor sets up the window, and onCreate binds the views, wires both buy buttons and
 * loads the host's fan-group data. Each buy button goes through showConfirmDialog, and only its
 * positive button dismisses this sheet and calls the matching Listener method. The loaded data
 * fills the header, the two button labels and the privilege list, whose rows come from
 * FansPrivilegeAdapterItem built for a viewer who has not joined.
 */
package com.evneren.gugu.module.live.host.view.fans;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.jakewharton.rxbinding2.view.RxView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.dialog.CommandDialog;
import com.evneren.gugu.common.widget.dialog.RxBottomSheetDialog;
import com.evneren.gugu.data.center.AnalyticsUtil;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.model.live.fans.FansPrivilegeList;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.module.live.host.view.fans.adapter.FansPrivilegeAdapterItem;
import com.evneren.gugu.modules.user.view.UserAvatar;
import com.evneren.lib.core.app.DisplayUtils;
import com.evneren.lib.core.common.HtmlStringBuilder;
import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.core.common.ToastUtils;
import com.evneren.lib.core.exception.ExceptionUtils;
import com.evneren.lib.recyclerview.MultipleTypeRecyclerAdapter;
import com.evneren.lib.recyclerview.decoration.SpaceItemDecoration;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.lang.ref.WeakReference;
import java.util.Locale;

public class JoinFansGroupDialog extends RxBottomSheetDialog {

    /**
     * Held weakly so the dialog does not keep the activity reachable; showConfirmDialog falls back
     * to the dialog's own context once it is cleared.
     */
    @NonNull
    private WeakReference<Activity> activity;

    private TextView tvName;
    private UserAvatar mUserAvatar;
    private TextView tvFansCount;
    private TextView tvFansLevel;
    private TextView tvJoinWeekly;
    private TextView tvJoinMonthly;
    private RecyclerView rvPrivilege;

    @NonNull
    private String hostId;
    private MultipleTypeRecyclerAdapter adapterPrivilege;

    @NonNull
    private Listener listener;

    /**
     * Called only after the user confirms in the prompt, and only after this sheet has been
     * dismissed.
     */
    public interface Listener {
        void onJoinFansGroupByWeekly();
        void onJoinFansGroupByMonthly();
    }

    public JoinFansGroupDialog(@NonNull Activity activity, @NonNull String hostId, @NonNull Listener listener) {
        super(activity, R.style.TranslucentDialog);
        this.activity = new WeakReference<>(activity);
        Window window = getWindow();
        if (window != null) {
            // requestFeature must run before any content is set, so it sits here, ahead of the
            // setContentView call in onCreate.
            window.requestFeature(Window.FEATURE_NO_TITLE);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setWindowAnimations(R.style.bottom_win_anim_style);
        }
        this.hostId = hostId;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_join_fans_group);

        // The behavior from the base sheet class is null-checked; the 335 dp peek height is
        // applied only when one exists.
        BottomSheetBehavior bottomSheetBehavior = getBehavior();
        if (bottomSheetBehavior != null) {
            bottomSheetBehavior.setPeekHeight(DisplayUtils.dp2px(335f));
        }

        Window window = getWindow();
        if (window != null) {
            // Stretches the window to the full screen in both directions.
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(lp);
        }

        mUserAvatar = findViewById(R.id.ua_avatar);
        tvName = findViewById(R.id.tv_name);
        tvFansCount = findViewById(R.id.tv_fans_count);
        tvJoinWeekly = findViewById(R.id.tv_join_weekly);
        tvJoinMonthly = findViewById(R.id.tv_join_monthly);
        tvFansLevel = findViewById(R.id.tv_fans_level);
        rvPrivilege = findViewById(R.id.rv_privilege);
        // Rows are built with hasJoinFansGroup false, so tapping a privilege here opens its
        // introduction in the not-joined form and logs the not-joined event.
        adapterPrivilege = MultipleTypeRecyclerAdapter.create(getContext())
                .register(new FansPrivilegeAdapterItem(hostId, false));
        rvPrivilege.setAdapter(adapterPrivilege);
        rvPrivilege.addItemDecoration(new SpaceItemDecoration(false, 0, DisplayUtils.dp2px(35f)));
        rvPrivilege.setHasFixedSize(true);

        ViewCompat.setBackgroundTintList(
                tvJoinWeekly, ColorStateList.valueOf(Color.parseColor("#2580fb")));
        ViewCompat.setBackgroundTintList(
                tvJoinMonthly, ColorStateList.valueOf(Color.parseColor("#ff5994")));

        // Neither button buys anything directly; each opens the confirmation prompt. Its runnable
        // tracks the event, dismisses this sheet, and only then tells the listener which card was
        // chosen.
        RxView.clicks(tvJoinWeekly)
                .compose(this.<Object>bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(o -> showConfirmDialog(() -> {
                    AnalyticsUtil.trackEvent("ryy487");
                    JoinFansGroupDialog.this.dismiss();
                    listener.onJoinFansGroupByWeekly();
                }));
        RxView.clicks(tvJoinMonthly)
                .compose(this.<Object>bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(o -> showConfirmDialog(() -> {
                    AnalyticsUtil.trackEvent("ryy487");
                    JoinFansGroupDialog.this.dismiss();
                    listener.onJoinFansGroupByMonthly();
                }));

        // Loads the host's fan-group data once per onCreate. On success it fills the avatar, name,
        // fan count, level hint, both prices and the list; on failure it logs the error and toasts
        // its description, leaving the views as laid out.
        RepositoryProvider.providerLiveRepo().getFansPrivilegeList(hostId)
                .compose(this.<FansPrivilegeList>bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(data -> {
                    mUserAvatar.setAvatar(QiniuUtil.fixQiniuServerUrl(data.userInfo.avatar, 60, 60));
                    mUserAvatar.setIdentity(data.userInfo.identityLevel);
                    tvName.setText(data.userInfo.nickname + "的粉丝团");
                    tvFansCount.setText(String.format(Locale.getDefault(), "粉丝 %d人", data.userInfo.fansTotal));
                    // The level is clamped to 1..5: a fansLevel of 0 shows Lv1, 3 shows Lv3 and 8
                    // shows Lv5.
                    tvFansLevel.setText("加入后自动升级为Lv" + Math.min(Math.max(data.fansLevel, 1), 5));
                    // The label is built as text, space, diamond icon, space, then the price; with
                    // weeklyGems 30 the button shows the weekly-card text, the icon and 30.
                    tvJoinWeekly.setText(new HtmlStringBuilder()
                            .appendStr("购买周卡").appendSpace()
                            .appendDrawable(R.drawable.icon_diamond_28).appendSpace()
                            .appendInt(data.weeklyGems)
                            .build());
                    tvJoinMonthly.setText(new HtmlStringBuilder()
                            .appendStr("购买月卡").appendSpace()
                            .appendDrawable(R.drawable.icon_diamond_28).appendSpace()
                            .appendInt(data.monthlyGems)
                            .build());
                    // The list is replaced rather than appended to, so it shows only the
                    // privileges from this response.
                    adapterPrivilege.getContents().clear();
                    adapterPrivilege.getContents().addAll(data.privileges);
                    adapterPrivilege.notifyDataSetChanged();
                }, e -> {
                    LogUtils.e(e);
                    ToastUtils.show(ExceptionUtils.getDescription(e));
                });
    }

    /**
     * Builds the prompt on the host activity while the weak reference still holds it, otherwise on
     * this dialog's context. The negative button only closes the prompt; the positive one closes
     * it before running the action.
     */
    private void showConfirmDialog(@NonNull Runnable runnable) {
        Context context = this.activity.get();
        if (context == null) {
            context = getContext();
        }
        new CommandDialog.Builder(context)
                .setMessage(R.string.dialog_join_fans_confirm_tips)
                .setNegativeButton(R.string.dialog_join_fans_confirm_negative, (dialog, which) -> dialog.dismiss())
                .setPositiveButton(R.string.dialog_join_fans_confirm_positive, (dialog, which) -> {
                    dialog.dismiss();
                    runnable.run();
                })
                .create()
                .show();
    }
}
