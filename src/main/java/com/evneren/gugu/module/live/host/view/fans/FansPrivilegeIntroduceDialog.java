/*
 * Shows one fan privilege in a bottom sheet. The title comes from the passed FansPrivilege, and a
 * request keyed by hostId and the privilege type decides whether the body is an image with a
 * subtitle or a list of detail rows. The confirm button, when the layout has one, logs an
 * analytics event chosen by the joined flag and then closes the dialog. All setup and the single
 * request happen in onCreate, and nothing is reloaded afterwards.
 */
package com.evneren.gugu.module.live.host.view.fans;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.jakewharton.rxbinding2.view.RxView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.widget.dialog.RxBottomSheetDialog;
import com.evneren.gugu.data.center.AnalyticsUtil;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.model.live.fans.FansPrivilege;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.module.live.host.view.fans.adapter.FansPrivilegeIntroduceAdapterItem;
import com.evneren.lib.core.app.DisplayUtils;
import com.evneren.lib.core.common.CollectionUtils;
import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.core.common.ToastUtils;
import com.evneren.lib.core.exception.ExceptionUtils;
import com.evneren.lib.recyclerview.MultipleTypeRecyclerAdapter;
import com.evneren.lib.recyclerview.decoration.SpaceItemDecoration;

import io.reactivex.android.schedulers.AndroidSchedulers;

/***
 * 我的粉丝特权介绍
 */
public class FansPrivilegeIntroduceDialog extends RxBottomSheetDialog {

    //当前主播ID
    @NonNull
    private String hostId;
    //粉丝特权数据
    @NonNull
    private FansPrivilege fansPrivilege;
    //是否已加入粉丝团
    private boolean hasJoinFansGroup;

    private TextView tvTitle;
    private TextView tvSubTitle;
    private TextView tvConfirm;
    private SimpleDraweeView sdvIcon;
    private RecyclerView rvPrivilege;
    private MultipleTypeRecyclerAdapter adapterPrivilege;

    /**
     * requestFeature is called here because it must come before setContentView in onCreate. The
     * joined flag only decides which analytics event a confirm tap sends.
     */
    public FansPrivilegeIntroduceDialog(@NonNull Context context,
                                        @NonNull String hostId,
                                        @NonNull FansPrivilege fansPrivilege,
                                        boolean hasJoinFansGroup) {
        super(context, R.style.TranslucentDialog);

        Window window = getWindow();
        if (window != null) {
            window.requestFeature(Window.FEATURE_NO_TITLE);
            window.setBackgroundDrawable(new ColorDrawable(0x00000000));
            window.setWindowAnimations(R.style.bottom_win_anim_style);
        }
        this.hostId = hostId;
        this.fansPrivilege = fansPrivilege;
        this.hasJoinFansGroup = hasJoinFansGroup;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_fans_privilege_detail);
        BottomSheetBehavior behavior = getBehavior();
        if (behavior != null) {
            // Peek height of 274dp, converted to pixels, which is lower than the 500dp used by the
            // group dialogs.
            behavior.setPeekHeight(DisplayUtils.dp2px(274));
        }
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(lp);
        }

        tvTitle = findViewById(R.id.tv_title);
        tvSubTitle = findViewById(R.id.tv_sub_title);
        tvConfirm = findViewById(R.id.tv_confirm);
        sdvIcon = findViewById(R.id.sdv_icon);

        rvPrivilege = findViewById(R.id.rv_privilege);

        // Adds the "粉丝团" prefix only when the title lacks it, so title X becomes "粉丝团X" while
        // "粉丝团X" stays unchanged.
        tvTitle.setText(fansPrivilege.title.startsWith("粉丝团") ? fansPrivilege.title : "粉丝团" + fansPrivilege.title);
        // The confirm view is null-checked, so a layout without it skips the tint and click
        // handling; the tint is parsed from a fixed hex color string.
        if (tvConfirm != null) {
            ViewCompat.setBackgroundTintList(tvConfirm, ColorStateList.valueOf(Color.parseColor("#FF5994")));
            RxView.clicks(tvConfirm)
                    .compose(bindToLifecycle())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(o -> {
                        // Joined and not-joined users send different event ids, and both events
                        // carry the privilege title under the key "type".
                        if (hasJoinFansGroup) {
                            AnalyticsUtil.trackEvent("ryy489", "type", fansPrivilege.title);
                        } else {
                            AnalyticsUtil.trackEvent("ryy496", "type", fansPrivilege.title);
                        }
                        dismiss();
                    });
        }

        adapterPrivilege = MultipleTypeRecyclerAdapter.create(getContext())
                .register(new FansPrivilegeIntroduceAdapterItem());
        rvPrivilege.setAdapter(adapterPrivilege);
        // Spacing between privilege rows is built from 15dp converted to pixels.
        rvPrivilege.addItemDecoration(new SpaceItemDecoration(true, 0, DisplayUtils.dp2px(15)));
        rvPrivilege.setHasFixedSize(true);

        // A single request for this privilege type's detail. On success both body views are hidden
        // first, then exactly one of them is shown again.
        RepositoryProvider.providerLiveRepo().getFansPrivilegeIntroduce(hostId, fansPrivilege.type)
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(detail -> {
                    sdvIcon.setVisibility(View.GONE);
                    rvPrivilege.setVisibility(View.GONE);
                    // An empty list selects the image layout, which is the only branch that sets
                    // the subtitle; otherwise the detail rows replace any previous contents.
                    if (CollectionUtils.isEmpty(detail.list)) {
                        tvSubTitle.setText(fansPrivilege.subtitle);
                        sdvIcon.setImageURI(QiniuUtil.fixQiniuServerUrl(detail.image, 250, 100));
                        sdvIcon.setVisibility(View.VISIBLE);
                    } else {
                        adapterPrivilege.getContents().clear();
                        adapterPrivilege.getContents().addAll(detail.list);
                        adapterPrivilege.notifyDataSetChanged();
                        rvPrivilege.setVisibility(View.VISIBLE);
                    }
                }, t -> {
                    // On failure only a log entry and a toast appear, and the body views keep
                    // their layout visibility because the hiding happens only on success.
                    LogUtils.e(t);
                    ToastUtils.show(ExceptionUtils.getDescription(t));
                });
    }
}
