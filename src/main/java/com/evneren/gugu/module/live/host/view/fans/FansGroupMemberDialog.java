/*
 * Shows a paged bottom-sheet list of a host's fan-group members, with an optional header row for
 * the host and an optional edit entry. onCreate registers four row kinds on the adapter (empty
 * state, load-more footer, a User row and a FansMember row) and then calls onRequest to load page
 * 1. The adapter's load-more listener fetches the pages that follow. State carried between
 * requests is currentPage, fansTotal and the shared loadMoreHolderData footer. The user-card and
 * edit callbacks come in through setters and are read only when the matching tap happens.
 */
package com.evneren.gugu.module.live.host.view.fans;

import android.content.Context;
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
import com.evneren.gugu.common.base.adapter.EmptyAdapterItem;
import com.evneren.gugu.common.base.adapter.LoadMoreAdapterItem;
import com.evneren.gugu.common.base.adapter.LoadMoreHolderData;
import com.evneren.gugu.common.widget.dialog.RxBottomSheetDialog;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.model.live.fans.FansMember;
import com.evneren.gugu.data.model.user.User;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.module.live.LiveNumberFormatter;
import com.evneren.gugu.module.live.host.view.contribution.widget.LiveAgeView;
import com.evneren.gugu.module.live.host.view.contribution.widget.LiveFansLevelView;
import com.evneren.gugu.modules.user.view.UserAvatar;
import com.evneren.lib.core.app.DisplayUtils;
import com.evneren.lib.core.common.CollectionUtils;
import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.core.common.ToastUtils;
import com.evneren.lib.core.exception.ExceptionUtils;
import com.evneren.lib.recyclerview.AdapterItem;
import com.evneren.lib.recyclerview.MultipleTypeRecyclerAdapter;
import com.evneren.lib.recyclerview.ViewHolderHelper;
import com.evneren.lib.recyclerview.decoration.ColorDividerItemDecoration;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.Locale;

/***
 * 我的粉丝团成员列表dialog
 */
public class FansGroupMemberDialog extends RxBottomSheetDialog {

    /**
     * A single shared footer instance, so the same object can be found and removed with contains
     * and remove before the next page is appended.
     */
    private LoadMoreHolderData loadMoreHolderData = new LoadMoreHolderData();
    //当前主播ID
    @NonNull
    private String hostId;
    //当前主播名称
    @NonNull
    private String hostName;
    //粉丝成员列表触发打开个人卡片监听器
    private FansGroupMemberDialog.OnOpenUserCardListener onOpenUserCardListener;
    //是否显示编辑粉丝标题text
    private boolean showEditFansTitle;
    //编辑点击回调
    private EditCallback editCallback;

    private ImageView ivBack;
    private TextView tvTitle;
    private TextView tvFansTotal;
    private TextView tvEditFansTitle;
    private RecyclerView rvMember;
    private MultipleTypeRecyclerAdapter adapterMember;

    /**
     * Next page to request. It starts at 1, is reset to 1 on a fresh load, and advances only after
     * a successful page, so a failed page is requested again next time.
     */
    private int currentPage = 1;
    /**
     * Total from the latest response; it is written in the map step and read when the count text
     * is set.
     */
    private long fansTotal;

    public FansGroupMemberDialog(@NonNull Context context,
                                 @NonNull String hostId,
                                 @NonNull String hostName,
                                 boolean showEditFansTitle) {
        // Window feature and animation are set here because requestFeature must precede
        // setContentView, which runs in onCreate. The user-card listener is not a constructor
        // argument and is supplied later through setOnOpenUserCardListener.
        super(context, R.style.TranslucentDialog);

        Window window = getWindow();
        if (window != null) {
            window.requestFeature(Window.FEATURE_NO_TITLE);
            window.setBackgroundDrawable(new ColorDrawable(0x00000000));
            window.setWindowAnimations(R.style.bottom_win_anim_style);
        }
        this.hostId = hostId;
        this.hostName = hostName;
        this.showEditFansTitle = showEditFansTitle;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_fans_group_member);
        BottomSheetBehavior behavior = getBehavior();
        if (behavior != null) {
            behavior.setPeekHeight(DisplayUtils.dp2px(500));
        }
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(lp);
        }
        ivBack = findViewById(R.id.iv_back);
        tvTitle = findViewById(R.id.tv_title);
        tvFansTotal = findViewById(R.id.tv_fans_total);
        tvEditFansTitle = findViewById(R.id.tv_edit_fans_title);
        rvMember = findViewById(R.id.rv_member);

        // The edit entry is visible only when requested; its click does nothing while no
        // EditCallback has been set.
        tvEditFansTitle.setVisibility(showEditFansTitle ? View.VISIBLE : View.GONE);
        tvEditFansTitle.setOnClickListener(v -> {
            if (editCallback != null) {
                editCallback.onEdit();
            }
        });

        RxView.clicks(ivBack)
                .compose(this.bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(o -> dismiss());

        // Four row kinds: empty placeholder, load-more footer, the host as a User header, and one
        // FansMember row per fan.
        adapterMember = MultipleTypeRecyclerAdapter.create(getContext())
                .register(new EmptyAdapterItem())
                .register(new LoadMoreAdapterItem())
                .register(new AdapterItem<User>() {

                    @Override
                    protected int getLayoutResId(@NonNull User data) {
                        return R.layout.item_fans_group_anchor;
                    }

                    @Override
                    public void convert(@NonNull ViewHolderHelper helper, @NonNull User data, int position) {
                        UserAvatar userAvatar = helper.getView(R.id.avatar);
                        userAvatar.setAvatar(QiniuUtil.fixQiniuServerUrl(data.avatar, 40, 40));
                        userAvatar.setIdentity(data.identityLevel);
                        userAvatar.setVip(data.isVip == 1);

                        helper.setText(R.id.tv_name, data.nickname);

                        LiveAgeView liveAgeView = helper.getView(R.id.v_age);
                        liveAgeView.setData(data.sex, data.age);
                    }
                })
                .register(new AdapterItem<FansMember>() {

                    @Override
                    protected int getLayoutResId(@NonNull FansMember data) {
                        return R.layout.item_fans_group_member;
                    }

                    @Override
                    public void convert(@NonNull ViewHolderHelper helper,
                                        @NonNull FansMember data,
                                        int position) {
                        // Profile fields come from userInfo, while level, intimacy and rank come
                        // from fansInfo; isVip counts as VIP only when it equals 1.
                        UserAvatar userAvatar = helper.getView(R.id.avatar);
                        userAvatar.setAvatar(QiniuUtil.fixQiniuServerUrl(data.userInfo.avatar, 40, 40));
                        userAvatar.setIdentity(data.userInfo.identityLevel);
                        userAvatar.setVip(data.userInfo.isVip == 1);

                        LiveAgeView liveAgeView = helper.getView(R.id.v_age);
                        liveAgeView.setData(data.userInfo.sex, data.userInfo.age);
                        LiveFansLevelView liveFansLevelView = helper.getView(R.id.v_fans_level);
                        liveFansLevelView.setData(data.fansInfo);
                        helper.setText(R.id.tv_intimacy, LiveNumberFormatter.formatW(data.fansInfo.intimacy));

                        helper.setText(R.id.tv_name, data.userInfo.nickname);
                        // Ranks above 3 show the number as text, so rank 7 shows "7". Ranks of 3
                        // or less hide that text and show the image label, and only ranks 1, 2 and
                        // 3 pick a specific image.
                        if (data.fansInfo.rank > 3) {
                            helper.setVisible(R.id.iv_rank_label, false);
                            helper.setVisible(R.id.tv_rank, true);
                            helper.setText(R.id.tv_rank, String.valueOf(data.fansInfo.rank));
                        } else {
                            helper.setVisible(R.id.iv_rank_label, true);
                            helper.setVisible(R.id.tv_rank, false);
                            switch (data.fansInfo.rank) {
                                case 1:
                                    helper.setImageResource(R.id.iv_rank_label, R.drawable.icon_no1);
                                    break;
                                case 2:
                                    helper.setImageResource(R.id.iv_rank_label, R.drawable.icon_no2);
                                    break;
                                case 3:
                                    helper.setImageResource(R.id.iv_rank_label, R.drawable.icon_no3);
                                    break;
                            }
                        }
                    }

                    @Override
                    protected void onItemClick(@NonNull FansMember data, int position) {
                        super.onItemClick(data, position);
                        if (onOpenUserCardListener != null) {
                            onOpenUserCardListener.onOpenUserCard(data.userInfo);
                        }
                    }
                });
        // Reaching the load-more footer requests the next page through loadData with isMore true.
        adapterMember.setOnLoadMoreListener(() -> loadData(true));
        rvMember.setAdapter(adapterMember);
        rvMember.addItemDecoration(new ColorDividerItemDecoration(1, 1, R.color.color_f2f2f2));
        rvMember.setHasFixedSize(true);

        // The first load runs only after the adapter is attached to the list.
        onRequest();
    }

    /**
     * Public refresh that reloads from page 1, replacing the headers, rows and footers.
     */
    public void onRequest() {
        loadData(false);
    }

    public void setEditCallback(EditCallback editCallback) {
        this.editCallback = editCallback;
    }

    public void setOnOpenUserCardListener(OnOpenUserCardListener listener) {
        this.onOpenUserCardListener = listener;
    }

    /**
     * Loads one page of members for hostId. A fresh load (isMore false) resets currentPage to 1
     * first, while load-more uses the current value. The map step comes after observeOn, so its
     * edits to the adapter lists run on the main thread before the new rows are appended.
     */
    private void loadData(boolean isMore) {
        if (!isMore) {
            currentPage = 1;
        }
        RepositoryProvider.providerLiveRepo().getFansMemberList(hostId, currentPage)
                .compose(this.bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .map(data -> {
                    if (!isMore) {
                        adapterMember.getHeaders().clear();
                        adapterMember.getContents().clear();
                        adapterMember.getFooters().clear();
                        // The host header row is added only when the edit entry is hidden.
                        if (!showEditFansTitle) {
                            adapterMember.getHeaders().add(data.anchorInfo);
                        }
                    } else {
                        // On a later page the old footer is removed first, so it can be re-added
                        // after the new rows and stay last.
                        if (adapterMember.getFooters().contains(loadMoreHolderData)) {
                            adapterMember.getFooters().remove(loadMoreHolderData);
                        }
                    }
                    fansTotal = data.fansTotal;
                    return data.members;
                })
                .subscribe(data -> {
                    if (isMore) {
                        adapterMember.loadMoreComplete();
                    }
                    tvTitle.setText(hostName + "的粉丝团");
                    tvFansTotal.setText(String.format(Locale.getDefault(), "共%d人", fansTotal));
                    if (!isMore) {
                        adapterMember.getContents().clear();
                    }
                    adapterMember.getContents().addAll(data);
                    // A page of 20 or more is taken to mean more may follow. Example: page 1
                    // returns 20 members, so the footer is added and currentPage becomes 2. Page 2
                    // then returns 7: the footer removed in map is not re-added, load more is
                    // turned off, and currentPage becomes 3.
                    if (data.size() >= 20) {
                        //加载更多按钮
                        adapterMember.setEnableLoadMore(true);
                        adapterMember.getFooters().add(loadMoreHolderData);
                    } else {
                        adapterMember.setEnableLoadMore(false);
                    }
                    currentPage++;
                    adapterMember.notifyDataSetChanged();
                    // An empty first page shows the empty placeholder and notifies again; an empty
                    // later page only turns paging off.
                    if (!isMore && CollectionUtils.isEmpty(data)) {
                        EmptyAdapterItem.showEmpty(adapterMember);
                        adapterMember.notifyDataSetChanged();
                    }
                }, t -> {
                    // loadMoreComplete is also called on failure, so the adapter's load-more state
                    // is closed out either way. currentPage is left unchanged, so the same page is
                    // requested next.
                    if (isMore) {
                        adapterMember.loadMoreComplete();
                    }
                    LogUtils.e(t);
                    ToastUtils.show(ExceptionUtils.getDescription(t));
                });
    }

    /***
     * 打开个人卡片监听器
     */
    public interface OnOpenUserCardListener {
        void onOpenUserCard(@NonNull User user);
    }

    /***
     * 粉丝团成员列表编辑回调监听器
     */
    public interface EditCallback {
        void onEdit();
    }
}
