/*
 * Shows a bottom-sheet dialog for a host's fan group. It first asks the live repository whether
 * the current user has joined, then either lists the group's tasks or replaces itself with a
 * JoinFansGroupDialog. The constructor stores the host and three callbacks, and onCreate wires the
 * views and adapter. checkJoinFansGroup then drives loadData, so the task list is only fetched
 * after a positive membership answer. The members icon stays hidden until that answer arrives and
 * opens a FansGroupMemberDialog, and task rows receive the task listener plus this dialog's
 * dismiss method.
 */
package com.evneren.gugu.module.live.host.view.fans;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.jakewharton.rxbinding2.view.RxView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.widget.dialog.RxBottomSheetDialog;
import com.evneren.gugu.common.widget.home.ComicLoadingWidget;
import com.evneren.gugu.data.center.AnalyticsUtil;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.module.live.host.view.fans.adapter.FansTaskContentAdapterItem;
import com.evneren.gugu.module.live.host.view.fans.adapter.FansTaskHeaderAdapterItem;
import com.evneren.lib.core.app.DisplayUtils;
import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.core.common.ToastUtils;
import com.evneren.lib.core.exception.ExceptionUtils;
import com.evneren.lib.recyclerview.MultipleTypeRecyclerAdapter;

import io.reactivex.android.schedulers.AndroidSchedulers;

/***
 * 我的粉丝团dialog
 */
public class FansGroupDialog extends RxBottomSheetDialog {
    /**
     * Kept apart from getContext() because the JoinFansGroupDialog opened on a negative membership
     * answer is constructed with this Activity.
     */
    @NonNull
    private Activity activity;
    private ImageView ivMembers;
    private TextView tvTitle;
    private RecyclerView recyclerView;
    private ComicLoadingWidget loadingWidget;
    //当前主播ID
    @NonNull
    private String hostId;
    //当前主播名称
    @NonNull
    private String hostName;
    //开通粉丝团监听器
    @NonNull
    private JoinFansGroupDialog.Listener joinFansGroupListener;
    //粉丝成员列表触发打开个人卡片监听器
    @NonNull
    private FansGroupMemberDialog.OnOpenUserCardListener onOpenUserCardListener;
    //粉丝团任务回调监听器（聊天、送礼、分享）
    @NonNull
    private FansGroupDialog.Listener listener;

    /**
     * Holds one flat row list: the fetched task-list object first, then each of its tasks; it is
     * cleared and rebuilt on every successful loadData.
     */
    private MultipleTypeRecyclerAdapter adapter;

    /**
     * Window setup happens here because requestFeature must be called before any content is added,
     * and setContentView only runs later in onCreate. The last argument is stored as the single
     * listener used for the gift, chat and share tasks alike.
     */
    public FansGroupDialog(@NonNull Activity activity,
                           @NonNull String hostId,
                           @NonNull String hostName,
                           @NonNull JoinFansGroupDialog.Listener joinFansGroupListener,
                           @NonNull FansGroupMemberDialog.OnOpenUserCardListener openUserCardListener,
                           @NonNull FansGroupDialog.Listener openChatRoomListener) {
        super(activity, R.style.TranslucentDialog);
        this.activity = activity;
        Window window = getWindow();
        if (window != null) {
            window.requestFeature(Window.FEATURE_NO_TITLE);
            // A ColorDrawable with color 0 is fully transparent, so only the dialog layout itself
            // is drawn.
            window.setBackgroundDrawable(new ColorDrawable(0x00000000));
            window.setWindowAnimations(R.style.bottom_win_anim_style);
        }
        this.hostId = hostId;
        this.hostName = hostName;
        this.joinFansGroupListener = joinFansGroupListener;
        this.onOpenUserCardListener = openUserCardListener;
        this.listener = openChatRoomListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_fans_group);
        BottomSheetBehavior behavior = getBehavior();
        if (behavior != null) {
            // Peek height of 500dp, converted to pixels for the current screen density.
            behavior.setPeekHeight(DisplayUtils.dp2px(500));
        }
        Window window = getWindow();
        if (window != null) {
            // Stretches the window to fill the screen in both directions once the content view is
            // set.
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(lp);
        }
        ivMembers = findViewById(R.id.iv_member);
        tvTitle = findViewById(R.id.tv_title);
        recyclerView = findViewById(R.id.recycler_view);
        loadingWidget = findViewById(R.id.loadingWidget);

        // Each tap logs an analytics event and opens a new member dialog without the edit entry
        // (last argument false), passing on the user-card listener so a tapped member can open a
        // user card.
        RxView.clicks(ivMembers)
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(o -> {
                    AnalyticsUtil.trackEvent("ryy492");
                    FansGroupMemberDialog memberDialog = new FansGroupMemberDialog(getContext(), hostId, hostName, false);
                    memberDialog.setOnOpenUserCardListener(onOpenUserCardListener);
                    memberDialog.show();
                });

        adapter = MultipleTypeRecyclerAdapter.create(getContext())
                .register(new FansTaskHeaderAdapterItem(hostId))
                .register(new FansTaskContentAdapterItem(listener, this::dismiss));
        recyclerView.setAdapter(adapter);
        recyclerView.setHasFixedSize(true);

        // The membership check runs last because its callbacks touch the views and adapter set up
        // above.
        checkJoinFansGroup();
    }

    /**
     * Asks the repository whether the user has joined this host's fan group. doOnSubscribe runs on
     * the thread that calls subscribe, which is the main thread here because calls come from
     * onCreate or the retry click, so it can touch views. The members icon is hidden while the
     * answer is pending.
     */
    private void checkJoinFansGroup() {
        RepositoryProvider.providerLiveRepo().checkJoinFansGroup(hostId)
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> {
                    loadingWidget.setComicLoading(0, 0, 0);
                    loadingWidget.setVisibility(View.VISIBLE);
                    ivMembers.setVisibility(View.GONE);
                })
                .subscribe(joined -> {
                    if (joined) {
                        ivMembers.setVisibility(View.VISIBLE);
                        loadData();
                    } else {
                        // Not a member: this dialog closes, and the join dialog opens with the
                        // same host and join listener.
                        dismiss();
                        new JoinFansGroupDialog(activity, hostId, joinFansGroupListener).show();
                    }
                }, t -> {
                    LogUtils.e(t);
                    ToastUtils.show(ExceptionUtils.getDescription(t));
                    // On failure the retry re-runs the whole membership check, and the widget is
                    // shown with first argument 1 instead of the 0 used while waiting.
                    loadingWidget.setOnLoadingAgainClickListener(v -> checkJoinFansGroup());
                    loadingWidget.setComicLoading(1, 0, 0);
                    loadingWidget.setVisibility(View.VISIBLE);
                });
    }

    /**
     * Fetches the host's task list and is only reached after a positive membership answer. On
     * success the title is built from hostName; for example, host name A gives "A的粉丝团". The row
     * list is cleared before refilling, so repeated loads never duplicate rows. A failure's retry
     * re-runs only this fetch, not the membership check.
     */
    private void loadData() {
        RepositoryProvider.providerLiveRepo().getFansTaskList(hostId)
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> {
                    loadingWidget.setComicLoading(0, 0, 0);
                    loadingWidget.setVisibility(View.VISIBLE);
                })
                .subscribe(data -> {
                    tvTitle.setText(hostName + "的粉丝团");
                    adapter.getContents().clear();
                    adapter.getContents().add(data);
                    adapter.getContents().addAll(data.tasks);

                    adapter.notifyDataSetChanged();
                    loadingWidget.setVisibility(View.GONE);
                }, t -> {
                    LogUtils.e(t);
                    ToastUtils.show(ExceptionUtils.getDescription(t));
                    loadingWidget.setOnLoadingAgainClickListener(v -> loadData());
                    loadingWidget.setComicLoading(1, 0, 0);
                    loadingWidget.setVisibility(View.VISIBLE);
                });
    }

    public interface CloseDialogListener {
        void onCloseDialog();
    }

    /**
     * Callbacks handed to the task rows, one each for the gift, chat and share tasks.
     */
    public interface Listener {
        void onOpenGiveGift();

        void onOpenChat();

        void onOpenShare();
    }
}
