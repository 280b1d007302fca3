/*
 * Bottom-sheet share panel for a live room, opened through showDialog, which packs the share URL,
 * title and an anchor-side flag into the fragment arguments. onCreate reads the flag and builds
 * one ShareListener, onViewCreated fills a horizontal list with six share targets, and onStart
 * fixes the sheet at 129dp. Tapping a target either hands a share model to ShareUtil or copies the
 * URL, and then closes the dialog. ShareListener reports results with toasts and, on success,
 * posts a ShareSuccessEvent and records an analytics event chosen by the flag.
 */
package com.evneren.gugu.module.live.host.view;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialog;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseDialogFragment;
import com.evneren.gugu.common.utils.ShareUtil;
import com.evneren.gugu.data.center.AnalyticsUtil;
import com.evneren.gugu.module.live.audience.event.ShareSuccessEvent;
import com.evneren.lib.core.app.DisplayUtils;
import com.evneren.lib.core.common.ToastUtils;
import com.evneren.lib.recyclerview.AdapterItem;
import com.evneren.lib.recyclerview.MultipleTypeRecyclerAdapter;
import com.evneren.lib.recyclerview.ViewHolderHelper;
import com.evneren.lib.recyclerview.decoration.SpaceItemDecoration;
import com.evneren.lib.share.SharePlatform;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 直播间分享面板Dialog
 */
public class LiveShareDialog extends BaseDialogFragment {
    private MultipleTypeRecyclerAdapter mAdapter;
    private ShareListener mShareListener;
    /**
     * Anchor-side flag read from the arguments. It stays false when no arguments were supplied,
     * and it only decides which analytics event a successful share records.
     */
    private boolean isFromAnchor;

    /**
     * The argument keys written here are the ones that onCreate, getShareToken and getShareTitle
     * read back; shareUrl goes under extra_data. Arguments survive fragment re-creation, unlike
     * constructor parameters.
     */
    public static void showDialog(FragmentManager fragmentManager, String shareTitle, String shareUrl, boolean isFromAnchor) {
        LiveShareDialog dialog = new LiveShareDialog();
        Bundle args = new Bundle();
        args.putString("extra_data", shareUrl);
        args.putString("extra_title", shareTitle);
        args.putBoolean("extra_boolean", isFromAnchor);
        dialog.setArguments(args);
        dialog.show(fragmentManager, "live_share");
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the theme that onCreateDialog later passes to BottomSheetDialog through getTheme,
        // so it must run before the dialog is created.
        setStyle(STYLE_NORMAL, R.style.BottomSheetNoBgDialog);
        if (getArguments() != null) {
            isFromAnchor = getArguments().getBoolean("extra_boolean");
        }
        mShareListener = new ShareListener(isFromAnchor);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_share_live_room, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        RecyclerView recyclerView = view.findViewById(R.id.rv_share);
        recyclerView.addItemDecoration(new SpaceItemDecoration(0, DisplayUtils.dp2px(4f)));
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));

        mAdapter = MultipleTypeRecyclerAdapter.create(getActivity());
        mAdapter.register(new AdapterItem<ShareItem>() {
            @Override
            protected int getLayoutResId(@NonNull ShareItem data) {
                return R.layout.item_share_live_room;
            }

            @Override
            public void convert(@NonNull ViewHolderHelper helper, @NonNull final ShareItem data, int position) {
                helper.setImageResource(R.id.iv_platform_label, data.imgRes);
                helper.setText(R.id.tv_platform_name, data.name);
                // Dispatches on the item's type constant. A type outside the six cases starts
                // nothing, and dismiss runs after every tap whether or not a share was started.
                helper.itemView.setOnClickListener(v -> {
                    switch (data.type) {
                        case ShareItem.TYPE_QZONE:
                            ShareUtil.shareQQZone(data.model, mShareListener);
                            break;
                        case ShareItem.TYPE_QQ:
                            ShareUtil.shareQQ(data.model, mShareListener);
                            break;
                        case ShareItem.TYPE_WECHAT:
                            ShareUtil.shareWeChat(data.model, mShareListener);
                            break;
                        case ShareItem.TYPE_WECHAT_ZONE:
                            ShareUtil.shareWeChatMoment(data.model, mShareListener);
                            break;
                        case ShareItem.TYPE_WEIBO:
                            ShareUtil.shareWeibo(data.model, mShareListener);
                            break;
                        case ShareItem.TYPE_LINK:
                            // The link target shares nothing externally. It copies the model's URL
                            // and confirms with a toast, so mShareListener is not involved and no
                            // success event or analytics record follows.
                            ShareUtil.copyTextToClipboard(data.model.getUrl());
                            ToastUtils.show(R.string.live_share_link_toast);
                            break;
                    }
                    dismiss();
                });
            }
        });
        recyclerView.setAdapter(mAdapter);

        initData();
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            // Looks up the BottomSheetDialog's own sheet container by its design library id to
            // give it a fixed 129dp height.
            View bottomSheet = dialog.findViewById(R.id.design_bottom_sheet);
            ViewGroup.LayoutParams params = bottomSheet.getLayoutParams();
            params.height = DisplayUtils.dp2px(129);
        }

        View view = getView();
        // Deferred with post so it runs after the content view is attached inside the sheet. The
        // parent's layout params must be CoordinatorLayout params carrying a BottomSheetBehavior,
        // or the casts throw. Setting the peek height equal to the sheet height shows the whole
        // panel at once, and skipCollapsed makes a downward drag hide the sheet rather than stop
        // at a collapsed state.
        view.post(() -> {
            View parent = (View) view.getParent();
            CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) parent.getLayoutParams();
            BottomSheetBehavior behavior = (BottomSheetBehavior) params.getBehavior();
            behavior.setPeekHeight(DisplayUtils.dp2px(129));
            behavior.setSkipCollapsed(true);
        });
    }

    private void initData() {
        List<ShareItem> items = new ArrayList<>();
        // The loop index doubles as the type constant, so the row runs 0 QQ, 1 QZONE, 2 WECHAT, 3
        // WECHAT_ZONE, 4 WEIBO, 5 LINK. Changing a constant reorders the row, and an index outside
        // 0 to 5 would yield an item with no name or icon.
        for (int i = 0; i < 6; i++) {
            items.add(createItem(i));
        }
        mAdapter.getContents().addAll(items);
        mAdapter.notifyDataSetChanged();
    }

    private String getShareToken(){
        // Returns the share URL that showDialog stored under extra_data. It assumes the arguments
        // were set, as showDialog does.
        return getArguments().getString("extra_data");
    }

    private String getShareTitle(){
        return getArguments().getString("extra_title");
    }

    private ShareItem createItem(int type) {
        ShareItem item = new ShareItem();
        item.type = type;
        // Every item gets its own model built from the same URL and title, so all targets share
        // identical content.
        item.model = ShareUtil.ShareModel.createLiveRoomShareModel(getShareToken(), getShareTitle());
        switch (type) {
            case ShareItem.TYPE_QZONE: {
                item.name = "QQ空间";
                item.imgRes = R.drawable.logo_qzone;
            }
            break;
            case ShareItem.TYPE_QQ: {
                item.name = "QQ";
                item.imgRes = R.drawable.qq;
            }
            break;
            case ShareItem.TYPE_WECHAT: {
                item.name = "微信";
                item.imgRes = R.drawable.wechat;
            }
            break;
            case ShareItem.TYPE_WECHAT_ZONE: {
                item.name = "朋友圈";
                item.imgRes = R.drawable.logo_wechatmoments;
            }
            break;
            case ShareItem.TYPE_WEIBO: {
                item.name = "微博";
                item.imgRes = R.drawable.logo_sinaweibo;
            }
            break;
            case ShareItem.TYPE_LINK: {
                item.name = "分享链接";
                item.imgRes = R.drawable.hmbgva_copyurl;
            }
            break;
        }
        return item;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Replaces the default dialog with a bottom sheet, which is what gives onStart a
        // design_bottom_sheet container and a BottomSheetBehavior to adjust.
        return new BottomSheetDialog(getActivity(), getTheme());
    }

    private static class ShareItem {
        static final int TYPE_QZONE = 1;
        static final int TYPE_QQ = 0;
        static final int TYPE_WECHAT = 2;
        static final int TYPE_WECHAT_ZONE = 3;
        static final int TYPE_WEIBO = 4;
        static final int TYPE_LINK = 5;

        int type;
        String name;
        int imgRes;

        ShareUtil.ShareModel model;
    }

    /**
     * Static nested class, so it holds no reference to the dialog and keeps only the flag.
     */
    private static class ShareListener implements SharePlatform.ShareActionCallback {
        boolean isFromAnchor;

        public ShareListener(boolean isFromAnchor) {
            this.isFromAnchor = isFromAnchor;
        }

        @Override
        public void onShareActionSuccess(String target, HashMap<String, String> params) {
            ToastUtils.show(R.string.share_completed);
            // Posted on the default EventBus for any subscriber to react to a completed share.
            // Failures and cancellations post nothing.
            EventBus.getDefault().post(new ShareSuccessEvent());
            //分享统计
            if(isFromAnchor){
                //主播端
                AnalyticsUtil.trackEvent("ryy337");
            }else{
                //观众端
                AnalyticsUtil.trackEvent("w317");
            }
        }

        @Override
        public void onShareActionFail(String target, int error, Throwable detail) {
            ToastUtils.show(R.string.share_failed);
        }

        @Override
        public void onShareActionCancel(String target) {
            ToastUtils.show(R.string.share_canceled);
        }
    }
}
