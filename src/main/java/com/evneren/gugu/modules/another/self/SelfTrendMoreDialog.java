/*
 * Shows a full-width "more" dialog for a trend item, anchored to the bottom of the screen. It
 * offers a delete action and, when share data is supplied, a horizontal row of share targets. The
 * Builder picks the mode: a non-null ShareModel enables sharing, and otherwise only the plain
 * delete row appears. Tapping a target goes through onItemClickListener to a ShareUtil call that
 * reports back via mShareListener; on success that listener notifies the Callback, shows a toast
 * and dismisses. Delete taps notify the Callback and dismiss, while cancel only dismisses.
 */
package com.evneren.gugu.modules.another.self;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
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

import io.reactivex.annotations.Nullable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SelfTrendMoreDialog extends BaseDialog {

    /**
     * Receives both share-completion and delete notifications; it may be null, so every use is
     * guarded.
     */
    private final Callback mShareCallback;
    /**
     * Null when the dialog was built without share data; it is only read from share item taps, and
     * those items exist only in the share mode.
     */
    private final ShareUtil.ShareModel mShareModel;
    /**
     * Created only in the share branch of the constructor and null otherwise, so initData may run
     * only from that branch.
     */
    private BaseRecyclerAdapter mPlatformAdapter;

    /**
     * One result handler is passed to every ShareUtil share call. Only success closes the dialog,
     * so after a failure or a cancel the user can still pick another target.
     */
    private final SharePlatform.ShareActionCallback mShareListener = new SharePlatform.ShareActionCallback() {
        @Override
        public void onShareActionSuccess(String platform, HashMap<String, String> extraData) {
            if (mShareCallback != null) {
                mShareCallback.onShareComplete(platform);
            }
            ToastUtils.show(R.string.share_completed);
            dismiss();
        }

        @Override
        public void onShareActionFail(String platform, int errorCode, Throwable failException) {
            ToastUtils.show(R.string.share_failed);
        }

        @Override
        public void onShareActionCancel(String platform) {
            ToastUtils.show(R.string.share_canceled);
        }
    };

    private SelfTrendMoreDialog(Context context, ShareUtil.ShareModel shareModel, Callback callback, boolean canShare) {
        super(context);
        // requestFeature has to run before setContentView, which is why the window setup is split
        // into two null-checked blocks around that call.
        Window window = getWindow();
        if (window != null) {
            window.requestFeature(Window.FEATURE_NO_TITLE);
        }
        setContentView(R.layout.dialog_self_trend_more);
        if (window != null) {
            // Clearing the decor padding and using MATCH_PARENT width with BOTTOM gravity makes
            // the dialog span edge to edge at the bottom of the screen.
            window.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            layoutParams.gravity = Gravity.BOTTOM;
            window.setAttributes(layoutParams);
        }
        View btnDelete = findViewById(R.id.btn_delete);
        View deleteAction = findViewById(R.id.delete_action);
        View root = findViewById(R.id.root);
        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        mShareCallback = callback;
        mShareModel = shareModel;
        // One view tree serves two layouts. Share mode shows the target list on a rounded-top
        // background with the compact btn_delete; plain mode hides the list and shows the
        // delete_action row instead. In each mode exactly one delete view is visible and wired.
        if (canShare) {
            root.setBackgroundResource(R.drawable.bg_ffffff_corner_10_top);
            recyclerView.setVisibility(View.VISIBLE);
            recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
            recyclerView.setHasFixedSize(true);
            // Adds 4dp of right spacing after every item, the last one included.
            recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(Rect outRect, View itemView, RecyclerView parent, RecyclerView.State state) {
                    outRect.set(0, 0, ScreenUtil.dpToPx(4), 0);
                }
            });
            mPlatformAdapter = new BaseRecyclerAdapter();
            mPlatformAdapter.addRegister(new PlatformItemRegister());
            recyclerView.setAdapter(mPlatformAdapter);
            btnDelete.setVisibility(View.VISIBLE);
            btnDelete.setOnClickListener(v -> {
                if (mShareCallback != null) {
                    mShareCallback.onDeleteTrend();
                }
                dismiss();
            });
            deleteAction.setVisibility(View.GONE);
            // Comes last in this branch because it fills mPlatformAdapter, which is created above.
            initData();
        } else {
            root.setBackgroundResource(R.color.white);
            recyclerView.setVisibility(View.GONE);
            deleteAction.setVisibility(View.VISIBLE);
            deleteAction.setOnClickListener(v -> {
                if (mShareCallback != null) {
                    mShareCallback.onDeleteTrend();
                }
                dismiss();
            });
            btnDelete.setVisibility(View.GONE);
        }
        // Cancel is wired in both modes and only dismisses, without calling the callback.
        findViewById(R.id.cancel_action).setOnClickListener(v -> dismiss());
    }

    /**
     * Fills the adapter with six fixed targets in left-to-right order. Each first value is the key
     * matched in onItemClickListener, the second is the label and the third is the icon.
     */
    private void initData() {
        List<PlatformData> data = new ArrayList<>();
        data.add(new PlatformData("QQ", "QQ", R.drawable.icon_qq_80));
        data.add(new PlatformData("QZone", "QQ空间", R.drawable.icon__qzone_80));
        data.add(new PlatformData("Wechat", "微信", R.drawable.icon_weixin_80));
        data.add(new PlatformData("pyq", "朋友圈", R.drawable.icon_pyq_80));
        data.add(new PlatformData("weibo", "微博", R.drawable.icon_sina_80));
        data.add(new PlatformData("link", "复制链接", R.drawable.icon_copy_80));
        mPlatformAdapter.addDataList(data);
        mPlatformAdapter.notifyDataSetChanged();
    }

    /**
     * Dispatches on the item id string, and an id with no case does nothing. The share branches
     * pass mShareListener, so their results arrive later through it. "link" instead copies
     * mShareModel's URL and shows a toast at once, without notifying the callback or dismissing.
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
     * Binds PlatformData items to the trend_item_share_icon layout inside BaseRecyclerAdapter;
     * getDataClass tells the adapter which data type this register handles.
     */
    private class PlatformItemRegister extends AbsSingleRecyclerRegister<PlatformData> {

        PlatformItemRegister() {
            super(R.layout.trend_item_share_icon);
        }

        @Override
        public Class<? extends PlatformData> getDataClass() {
            return PlatformData.class;
        }

        @Override
        public BaseRecyclerHolder<PlatformData> onCreateHolder(View view, int viewType) {
            return new ViewHolder(view, viewType);
        }

        class ViewHolder extends BaseRecyclerHolder<PlatformData> {

            ImageView imageView;
            TextView textView;

            ViewHolder(View itemView, int viewType) {
                super(itemView, viewType);
                imageView = itemView.findViewById(R.id.image);
                textView = itemView.findViewById(R.id.name);
            }

            @Override
            public void setData(PlatformData data) {
                super.setData(data);
                imageView.setImageResource(data.drawableRes);
                textView.setText(data.name);
                // A fresh listener is set on every bind, so a recycled holder always dispatches
                // the item it currently shows.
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
     * Immutable item model; id must match a case in onItemClickListener for a tap to do anything.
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

    /**
     * Implemented by the caller. onShareComplete receives the platform string from the share
     * result, and onDeleteTrend fires just before the dialog dismisses.
     */
    public interface Callback {

        void onShareComplete(String platform);

        void onDeleteTrend();
    }

    /**
     * Collects the constructor arguments; whether sharing is offered depends only on whether
     * setShareData received a non-null model.
     */
    public static class Builder {

        private Context context;
        private ShareUtil.ShareModel data;
        private Callback callback;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setShareData(@Nullable ShareUtil.ShareModel data) {
            this.data = data;
            return this;
        }

        public Builder setCallback(Callback callback) {
            this.callback = callback;
            return this;
        }

        /**
         * Returns the dialog without showing it, leaving show() to the caller.
         */
        public SelfTrendMoreDialog create() {
            return new SelfTrendMoreDialog(context, data, callback, data != null);
        }

        /**
         * Same construction as create, but shows the dialog at once and does not return it.
         */
        public void build() {
            SelfTrendMoreDialog dialog = new SelfTrendMoreDialog(context, data, callback, data != null);
            dialog.show();
        }
    }
}
