/*
 * Shows a full-width sheet pinned to the bottom of the screen that lists share targets in a
 * horizontal RecyclerView, and sends a tapped item to the matching ShareUtil call. Callers get an
 * instance only through the nested Builder, which hands the context, the share model and an
 * optional callback to the private constructor. The constructor sizes the window, wires the
 * adapter with one item register and then fills it through initData. Every ShareUtil share call
 * reports back to the single mShareListener, which runs the callback and closes the sheet only on
 * success.
 */
package com.evneren.gugu.common.widget.dialog;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.utils.ShareUtil;
import com.evneren.gugu.common.utils.support.recycler.AbsSingleRecyclerRegister;
import com.evneren.gugu.common.utils.support.recycler.BaseRecyclerAdapter;
import com.evneren.gugu.common.utils.support.recycler.BaseRecyclerHolder;
import com.evneren.gugu.common.widget.BaseDialog;
import com.evneren.lib.core.common.ToastUtils;
import com.evneren.lib.share.SharePlatform;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 底部分享弹窗
 */
public class ShareBottomDialog extends BaseDialog {

    /**
     * Created in the constructor before initData adds rows to it; holds the PlatformData items
     * that PlatformItemRegister draws.
     */
    private BaseRecyclerAdapter mPlatformAdapter;

    // 回调
    private final ShareCallback mShareCallback;
    // 分享数据
    private final ShareUtil.ShareModel mShareModel;
    // 分享监听
    private final SharePlatform.ShareActionCallback mShareListener = new SharePlatform.ShareActionCallback() {
        // On success the optional callback gets the platform string, a toast is shown, and then
        // the sheet closes; errMsg is not read.
        @Override
        public void onShareActionSuccess(String platform, HashMap<String, String> errMsg) {
            if (mShareCallback != null) {
                mShareCallback.onShareComplete(platform);
            }
            ToastUtils.show(R.string.share_completed);
            dismiss();
        }

        // Failure and cancel (below) only show a toast, so the sheet stays open and the user can
        // pick another target.
        @Override
        public void onShareActionFail(String platform, int errorCode, Throwable e) {
            ToastUtils.show(R.string.share_failed);
        }

        @Override
        public void onShareActionCancel(String platform) {
            ToastUtils.show(R.string.share_canceled);
        }
    };

    private ShareBottomDialog(final Context context, ShareUtil.ShareModel model, ShareCallback callback) {
        super(context);

        // Checked before any view work, so a null model fails here instead of later at click time,
        // for example in getUrl for the link item.
        if (model == null) {
            throw new IllegalArgumentException("shareModel should not be null");
        }

        Window window = getWindow();
        // requestFeature has to run before setContentView below; the platform throws if it is
        // called after content has been added.
        if (window != null) {
            window.requestFeature(Window.FEATURE_NO_TITLE);
        }

        mShareModel = model;
        mShareCallback = callback;

        setContentView(R.layout.dialog_bottom_share2);
        if (window != null) {
            // Clearing the decor padding together with a MATCH_PARENT width lets the sheet reach
            // both screen edges. BOTTOM gravity pins it to the lower edge and WRAP_CONTENT keeps
            // its height to the content.
            window.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            params.gravity = Gravity.BOTTOM;
            window.setAttributes(params);
        }

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setHasFixedSize(true);
        // Puts 4 dp to the right of every item, the last one included, as the gap between icons.
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                outRect.set(0, 0, ScreenUtil.dpToPx(4), 0);
            }
        });
        // The register reports PlatformData as its data class and builds a holder for each row
        // from recycler_item_share_icon.
        mPlatformAdapter = new BaseRecyclerAdapter();
        mPlatformAdapter.addRegister(new PlatformItemRegister());
        recyclerView.setAdapter(mPlatformAdapter);

        findViewById(R.id.cancel_action).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Runs last, because it fills mPlatformAdapter, which has to be created and attached
        // first.
        initData();
    }

    /**
     * A fixed list of six targets in display order. Each id string must match a case in
     * onItemClickListener, or tapping that item does nothing.
     */
    private void initData() {
        List<PlatformData> list = new ArrayList<>();
        list.add(new PlatformData("QQ", "QQ", R.drawable.icon_qq_80));
        list.add(new PlatformData("QZone", "QQ空间", R.drawable.icon__qzone_80));
        list.add(new PlatformData("Wechat", "微信", R.drawable.icon_weixin_80));
        list.add(new PlatformData("pyq", "朋友圈", R.drawable.icon_pyq_80));
        list.add(new PlatformData("weibo", "微博", R.drawable.icon_sina_80));
        list.add(new PlatformData("link", "复制链接", R.drawable.icon_copy_80));
        mPlatformAdapter.addDataList(list);
        mPlatformAdapter.notifyDataSetChanged();
    }

    /**
     * Switches on the id string; the view argument is not used. The five share cases pass the same
     * model and mShareListener, so their outcome arrives later in the listener. The "link" case
     * only copies the model URL and shows a toast, so it does not go through the listener, the
     * callback is not run, and the sheet stays open.
     */
    private void onItemClickListener(View view, PlatformData data) {
        switch (data.id) {
            case "QQ":
                ShareUtil.shareQQ(mShareModel, mShareListener);
                break;
            case "QZone":
                ShareUtil.shareQQZone(mShareModel, mShareListener);
                break;
            case "Wechat":
                ShareUtil.shareWeChat(mShareModel, mShareListener);
                break;
            case "pyq":
                ShareUtil.shareWeChatMoment(mShareModel, mShareListener);
                break;
            case "weibo":
                ShareUtil.shareWeibo(mShareModel, mShareListener);
                break;
            case "link":
                ShareUtil.copyTextToClipboard(mShareModel.getUrl());
                ToastUtils.show(R.string.gugu_copy_link_tip);
                break;
        }
    }

    /**
     * Maps each PlatformData to one icon-and-label row and hands its clicks to the outer
     * onItemClickListener.
     */
    private class PlatformItemRegister extends AbsSingleRecyclerRegister<PlatformData> {

        PlatformItemRegister() {
            super(R.layout.recycler_item_share_icon);
        }

        @Override
        public Class<? extends PlatformData> getDataClass() {
            return PlatformData.class;
        }

        @Override
        public BaseRecyclerHolder<PlatformData> onCreateHolder(View itemView, int viewType) {
            return new ViewHolder(itemView, viewType);
        }

        class ViewHolder extends BaseRecyclerHolder<PlatformData> {
            ImageView imageView;
            TextView textView;

            /**
             * The image and label views are looked up once per holder and then reused on every
             * bind.
             */
            ViewHolder(View itemView, int viewType) {
                super(itemView, viewType);
                imageView = (ImageView) itemView.findViewById(R.id.image);
                textView = (TextView) itemView.findViewById(R.id.name);
            }

            /**
             * Runs on each bind, so the click listener is replaced every time and captures the
             * current data. A recycled holder therefore fires for its new item, not its old one.
             */
            @Override
            public void setData(final PlatformData data) {
                super.setData(data);
                imageView.setImageResource(data.drawableRes);
                textView.setText(data.name);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onItemClickListener(v, data);
                    }
                });
            }
        }
    }

    /**
     * Gets the platform string passed to onShareActionSuccess; it is not called for the copy-link
     * item or when sharing fails or is cancelled.
     */
    public interface ShareCallback {
        void onShareComplete(String platformId);
    }

    /**
     * create and build both make a new dialog: create returns it without showing it, while build
     * shows it and returns nothing. setShareData must be given a non-null model before either
     * call, or the constructor throws IllegalArgumentException.
     */
    public static class Builder {
        private Context context;
        private ShareUtil.ShareModel data;
        private ShareCallback callback;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setShareData(ShareUtil.ShareModel model) {
            this.data = model;
            return this;
        }

        public Builder setCallback(ShareCallback callback) {
            this.callback = callback;
            return this;
        }

        public ShareBottomDialog create() {
            return new ShareBottomDialog(context, data, callback);
        }

        public void build() {
            new ShareBottomDialog(context, data, callback).show();
        }
    }

    /**
     * Row model: id selects the action, name is the label shown, and drawableRes is the icon.
     */
    private class PlatformData {
        public final String id;
        public final String name;
        public final int drawableRes;

        PlatformData(String id, String name, int drawableRes) {
            this.id = id;
            this.name = name;
            this.drawableRes = drawableRes;
        }
    }
}
