/*
 * Shows a bottom-anchored dialog with two horizontal icon rows: share targets in the first row,
 * and subscribe and report actions in the second. Every tap goes through onItemClickListener,
 * which picks the action by the item's id string. A tap can share through ShareUtil with one
 * common listener, copy the link, open the login or report screen, or start the subscribe flow.
 * The subscribe flow changes the mutable RefData.subscribed flag and its label at once and posts a
 * SubscribeEvent on the default EventBus. It then sends the repository request and reverses both
 * the flag and the event on failure. Instances come from Builder, which needs share data before
 * create().
 */
package com.evneren.gugu.common.widget.dialog;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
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
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.modules.home.follower.SubscribeEvent;
import com.evneren.gugu.modules.im.contact.report.ReportActivity;
import com.evneren.gugu.modules.im.contact.report.enums.ReportContentType;
import com.evneren.gugu.modules.welcome.WelcomeActivity;
import com.evneren.lib.app.ContextProxy;
import com.evneren.lib.core.common.ToastUtils;
import com.evneren.lib.data.response.ResponseWrapper;
import com.evneren.lib.share.SharePlatform;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ShareAndSubscribeDialog extends BaseDialog {

    /**
     * Required: the constructor throws on null, so Builder.create() fails unless setShareData was
     * given a non-null model.
     */
    private final ShareUtil.ShareModel mShareModel;
    private final ShareCallback mShareCallback;
    private final SubscribeCallback mSubscribeCallback;
    /**
     * Optional context for subscribe and report. When it is null, the subscribe entry is never
     * built and a logged-in report tap does nothing. Its subscribed flag is changed in place by
     * updateSubscribeState.
     */
    private final ShareAndSubscribeDialog.RefData mRefData;

    private BaseRecyclerAdapter mPlatformAdapter;
    /**
     * Holds the subscribe entry when it is shown, followed by report. updateSubscribeState relies
     * on subscribe sitting at position 0.
     */
    private BaseRecyclerAdapter mExtraAdapter;

    /**
     * Shared by all five platform shares. Only success dismisses the dialog, so after a failure or
     * cancel the user can pick another target. The caller's ShareCallback hears only about
     * successes.
     */
    private final SharePlatform.ShareActionCallback mShareListener = new SharePlatform.ShareActionCallback() {
        @Override
        public void onShareActionSuccess(String platform, HashMap<String, String> data) {
            if (mShareCallback != null) {
                mShareCallback.onShareComplete(platform);
            }
            ToastUtils.show(R.string.share_completed);
            dismiss();
        }

        @Override
        public void onShareActionFail(String platform, int code, Throwable throwable) {
            ToastUtils.show(R.string.share_failed);
        }

        @Override
        public void onShareActionCancel(String platform) {
            ToastUtils.show(R.string.share_canceled);
        }
    };

    /**
     * Private, so dialogs are built through Builder.create().
     */
    private ShareAndSubscribeDialog(Context context, ShareUtil.ShareModel shareModel, RefData data, ShareCallback callback, SubscribeCallback subscribeCallback) {
        super(context);
        if (shareModel == null) {
            throw new IllegalArgumentException("shareModel should not be null");
        }
        // The window is fetched and flagged here because requestFeature must run before
        // setContentView; Android throws if a feature is requested after content is added.
        Window window = getWindow();
        if (window != null) {
            window.requestFeature(Window.FEATURE_NO_TITLE);
        }
        this.mRefData = data;
        this.mShareModel = shareModel;
        this.mShareCallback = callback;
        this.mSubscribeCallback = subscribeCallback;
        setContentView(R.layout.dialog_bottom_share);
        // After the content is set, zero decor padding, MATCH_PARENT width and BOTTOM gravity make
        // the dialog span the screen width at the bottom edge, with its height following the
        // content.
        if (window != null) {
            window.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            lp.gravity = Gravity.BOTTOM;
            window.setAttributes(lp);
        }

        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setHasFixedSize(true);
        // Adds a 4 dp gap to the right of every item, the last one included.
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                outRect.set(0, 0, ScreenUtil.dpToPx(4.0F), 0);
            }
        });
        mPlatformAdapter = new BaseRecyclerAdapter();
        // Both lists use this same register type, so both hold PlatformData and bind through the
        // same holder.
        mPlatformAdapter.addRegister(new PlatformItemRegister());
        recyclerView.setAdapter(mPlatformAdapter);


        RecyclerView recyclerView2 = findViewById(R.id.recycler_view_2);
        recyclerView2.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        recyclerView2.setHasFixedSize(true);
        recyclerView2.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                outRect.set(0, 0, ScreenUtil.dpToPx(4.0F), 0);
            }
        });
        mExtraAdapter = new BaseRecyclerAdapter();
        mExtraAdapter.addRegister(new PlatformItemRegister());
        recyclerView2.setAdapter(mExtraAdapter);

        // Cancel only dismisses; no callback is told.
        findViewById(R.id.cancel_action).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        // Must run after both adapters are created, since initData fills them.
        initData();
    }

    /**
     * Fills both lists once, at construction. The ids are the keys onItemClickListener switches
     * on, so a new entry needs a matching case there or its tap does nothing.
     */
    private void initData() {
        ArrayList<PlatformData> platformDataList = new ArrayList<>();
        platformDataList.add(new PlatformData("QQ", "QQ", R.drawable.icon_qq_80));
        platformDataList.add(new PlatformData("QZone", "QQ空间", R.drawable.icon__qzone_80));
        platformDataList.add(new PlatformData("Wechat", "微信", R.drawable.icon_weixin_80));
        platformDataList.add(new PlatformData("pyq", "朋友圈", R.drawable.icon_pyq_80));
        platformDataList.add(new PlatformData("weibo", "微博", R.drawable.icon_sina_80));
        platformDataList.add(new PlatformData("link", "复制链接", R.drawable.icon_copy_80));
        mPlatformAdapter.addDataList(platformDataList);
        mPlatformAdapter.notifyDataSetChanged();

        // Examples of the rule below: fromMyComic with isPlanningComic true sets both flags, so
        // subscribe is skipped. fromMyDrama keeps isPlanningComic false, so it gets the entry.
        // fromVideo and fromPost set both flags, so they never get it.
        ArrayList<PlatformData> extraDataList = new ArrayList<>();
        // No subscribe entry for the user's own planning comics
        if (mRefData != null && (!mRefData.isMe || !mRefData.isPlanningComic)) {
            extraDataList.add(new PlatformData("subscribe", "订阅", R.drawable.icon_subscribe_80));
        }
        // Report is always last, and it is the only entry when subscribe is left out.
        extraDataList.add(new PlatformData("report", "举报", R.drawable.icon_report_80));
        mExtraAdapter.addDataList(extraDataList);
        mExtraAdapter.notifyDataSetChanged();
    }

    /**
     * Inner, not static, so its holders can read mRefData and call onItemClickListener on the
     * dialog.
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

            ViewHolder(View itemView, int viewType) {
                super(itemView, viewType);
                imageView = itemView.findViewById(R.id.image);
                textView = itemView.findViewById(R.id.name);
            }

            @Override
            public void setData(final PlatformData data) {
                super.setData(data);
                imageView.setImageResource(data.drawableRes);
                // The subscribe label is read from mRefData.subscribed on every bind, so
                // notifyItemChanged in updateSubscribeState is what swaps the text after a tap.
                if (TextUtils.equals(data.id, "subscribe")) {
                    textView.setText(mRefData != null ? (mRefData.subscribed ? "已订阅" : data.name) : data.name);
                } else {
                    textView.setText(data.name);
                }
                // The listener is set again on every bind, so a recycled view always acts on the
                // data it now shows.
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
     * Platform shares pass the model to ShareUtil and report back through mShareListener. "link"
     * copies the model's URL and leaves the dialog open. Subscribe and report send a logged-out
     * user to the welcome screen and stop there, without dismissing.
     */
    private void onItemClickListener(View v, PlatformData data) {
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
            case "subscribe":
                if (!SettingsManagement.isLogin()) {
                    WelcomeActivity.openWelcome(getContext(), false);
                    return;
                }
                if (mRefData != null) {
                    // A serial id of "0" blocks subscribing, so no request is sent and the state
                    // stays as it was.
                    if (TextUtils.equals(mRefData.serialId, "0")) {
                        ToastUtils.show("该作品未加入连载无法订阅哦");
                        return;
                    }
                    // The current flag picks the direction, so each tap toggles; the optimistic
                    // flip in subscribe or unSubscribe makes the next tap go the other way even
                    // before the server replies.
                    if (mRefData.subscribed) {
                        unSubscribe();
                    } else {
                        subscribe();
                    }
                }
                break;
            case "report":
                if (!SettingsManagement.isLogin()) {
                    WelcomeActivity.openWelcome(getContext(), false);
                    return;
                }
                if (mRefData != null) {
                    // The dialog is dismissed before the type is checked, so an unknown type
                    // throws after the dialog is already gone.
                    dismiss();
                    final ReportContentType reportType;
                    switch (mRefData.type) {
                        case RefData.TYPE_COMIC:
                            reportType = ReportContentType.COMIC;
                            break;
                        case RefData.TYPE_DRAMA:
                            reportType = ReportContentType.DRAMA;
                            break;
                        case RefData.TYPE_MOVIE:
                            reportType = ReportContentType.MOVIE;
                            break;
                        // Video items are reported under COMMUNION.
                        case RefData.TYPE_VIDEO:
                            reportType = ReportContentType.COMMUNION;
                            break;
                        case RefData.TYPE_POST:
                            reportType = ReportContentType.POST;
                            break;
                        default:
                            reportType = null;
                    }
                    if (reportType == null) {
                        throw new IllegalArgumentException("Dialog ref data type is unknown.");
                    }
                    // The report screen opens through a ContextProxy wrapping the dialog's
                    // context; workId, not serialId, names the reported item.
                    ContextProxy contextProxy = new ContextProxy(getContext());
                    ReportActivity.openReportContent(contextProxy, mRefData.workId, reportType);
                }
                break;
        }
    }

    /**
     * Writes the flag into the shared RefData and redraws position 0 of the extra list, which is
     * where initData puts the subscribe entry whenever it exists.
     */
    private void updateSubscribeState(boolean subscribed) {
        this.mRefData.subscribed = subscribed;
        mExtraAdapter.notifyItemChanged(0);
    }

    /**
     * The flag, label and event change before the network call. Only comic, drama and movie types
     * send a request; for any other type the flag stays true and no result callback runs. Results
     * are observed on the main thread because they touch views. The returned subscriptions are not
     * kept, so a reply arriving after dismiss still runs its handler.
     */
    private void subscribe() {
        updateSubscribeState(true);
        // Posted before the request. A failed request posts a correcting event in subscribeResult.
        EventBus.getDefault().post(new SubscribeEvent(mRefData.serialId, true));
        if (mRefData.type == RefData.TYPE_COMIC) {
            RepositoryProvider.providerSubscribeRepository().subscribeComic(mRefData.serialId)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<ResponseWrapper<Object>>() {
                        @Override
                        public void accept(ResponseWrapper<Object> responseWrapper) {
                            subscribeResult(true);
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) {
                            // The error toast shows the throwable's own message, then the state is
                            // rolled back.
                            ToastUtils.show(throwable.getMessage());
                            subscribeResult(false);
                        }
                    });
        } else if (mRefData.type == RefData.TYPE_DRAMA) {
            RepositoryProvider.providerSubscribeRepository().subscribeDrama(mRefData.serialId)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<ResponseWrapper<Object>>() {
                        @Override
                        public void accept(ResponseWrapper<Object> responseWrapper) {
                            subscribeResult(true);
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) {
                            ToastUtils.show(throwable.getMessage());
                            subscribeResult(false);
                        }
                    });
        } else if (mRefData.type == RefData.TYPE_MOVIE) {
            RepositoryProvider.providerSubscribeRepository().subscribeMovie(mRefData.serialId)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<ResponseWrapper<Object>>() {
                        @Override
                        public void accept(ResponseWrapper<Object> responseWrapper) {
                            subscribeResult(true);
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) {
                            ToastUtils.show(throwable.getMessage());
                            subscribeResult(false);
                        }
                    });
        }
    }

    /**
     * Success only shows a toast, since the state was already set up front. Failure sets the flag
     * back to false and posts a matching false event, undoing subscribe. Either way the optional
     * SubscribeCallback gets the outcome.
     */
    private void subscribeResult(boolean result) {
        if (result) {
            ToastUtils.show("订阅成功");
        } else {
            updateSubscribeState(false);
            EventBus.getDefault().post(new SubscribeEvent(mRefData.serialId, false));
        }
        if (mSubscribeCallback != null) {
            mSubscribeCallback.onSubscribeResult(result);
        }
    }

    /**
     * Mirrors subscribe: the flag goes to false and the event is posted first, then the
     * unsubscribe endpoint for the matching type is called. Other types send nothing.
     */
    private void unSubscribe() {
        updateSubscribeState(false);
        EventBus.getDefault().post(new SubscribeEvent(mRefData.serialId, false));
        if (mRefData.type == RefData.TYPE_COMIC) {
            RepositoryProvider.providerSubscribeRepository().unSubscribeComic(mRefData.serialId)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<ResponseWrapper<Object>>() {
                        @Override
                        public void accept(ResponseWrapper<Object> responseWrapper) {
                            unSubscribeResult(true);
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) {
                            ToastUtils.show(throwable.getMessage());
                            unSubscribeResult(false);
                        }
                    });
        } else if (mRefData.type == RefData.TYPE_DRAMA) {
            RepositoryProvider.providerSubscribeRepository().unSubscribeDrama(mRefData.serialId)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<ResponseWrapper<Object>>() {
                        @Override
                        public void accept(ResponseWrapper<Object> responseWrapper) {
                            unSubscribeResult(true);
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) {
                            ToastUtils.show(throwable.getMessage());
                            unSubscribeResult(false);
                        }
                    });
        } else if (mRefData.type == RefData.TYPE_MOVIE) {
            RepositoryProvider.providerSubscribeRepository().unSubscribeMovie(mRefData.serialId)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<ResponseWrapper<Object>>() {
                        @Override
                        public void accept(ResponseWrapper<Object> responseWrapper) {
                            unSubscribeResult(true);
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) {
                            ToastUtils.show(throwable.getMessage());
                            unSubscribeResult(false);
                        }
                    });
        }
    }

    /**
     * A failed unsubscribe restores subscribed to true and posts a true event, undoing what
     * unSubscribe did up front; success only shows a toast.
     */
    private void unSubscribeResult(boolean result) {
        if (result) {
            ToastUtils.show("已取消订阅");
        } else {
            updateSubscribeState(true);
            EventBus.getDefault().post(new SubscribeEvent(mRefData.serialId, true));
        }
        if (mSubscribeCallback != null) {
            mSubscribeCallback.onUnSubscribeResult(result);
        }
    }

    /**
     * Row model: id selects the action in onItemClickListener, name is the default label, and
     * drawableRes is the icon.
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

    public interface ShareCallback {

        void onShareComplete(String platform);

    }

    public interface SubscribeCallback {

        void onSubscribeResult(boolean success);

        void onUnSubscribeResult(boolean success);

    }

    /**
     * Collects arguments for the private constructor. Only share data is required; both callbacks
     * and RefData may stay null, which hides subscribe and silences result callbacks.
     */
    public static class Builder {

        private Context context;

        private ShareUtil.ShareModel data;
        private ShareCallback callback;
        /**
         * Holds the SubscribeCallback, passed on as the constructor's last argument.
         */
        private SubscribeCallback callback2;
        private RefData refData;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setShareData(ShareUtil.ShareModel data) {
            this.data = data;
            return this;
        }

        public Builder setCallback(ShareCallback callback) {
            this.callback = callback;
            return this;
        }

        public Builder setSubscribeCallback(SubscribeCallback callback) {
            this.callback2 = callback;
            return this;
        }

        public Builder setRefData(RefData refData) {
            this.refData = refData;
            return this;
        }

        /**
         * Each call builds a new dialog from the current fields. It throws
         * IllegalArgumentException when setShareData was never called or was given null.
         */
        public ShareAndSubscribeDialog create() {
            return new ShareAndSubscribeDialog(context, data, refData, callback, callback2);
        }

        /**
         * Returns nothing; it creates the dialog and shows it in one step, so callers that need
         * the instance use create().
         */
        public void build() {
            create().show();
        }
    }

    /**
     * Describes the shared work. type picks the repository calls and report category, serialId is
     * the subscribe key, and workId is the report key. Only subscribed changes after construction.
     */
    public static class RefData {

        /**
         * These values are what the report switch maps; any other value makes a report tap throw,
         * and any value outside 1 to 3 makes subscribe send no request.
         */
        public static final int TYPE_COMIC = 1;
        public static final int TYPE_DRAMA = 2;
        public static final int TYPE_MOVIE = 3;
        public static final int TYPE_VIDEO = 4;
        public static final int TYPE_POST = 5;

        private final int type;
        private final String serialId;
        private final String workId;
        /**
         * Not final, so the dialog can track its current subscribe state across taps and
         * rollbacks.
         */
        private boolean subscribed;
        /**
         * Together with isPlanningComic, decides whether initData lists subscribe; neither flag is
         * read anywhere else.
         */
        private final boolean isMe;
        private final boolean isPlanningComic;

        RefData(int type, String serialId, String workId, boolean subscribed, boolean isMe, boolean isPlanningComic) {
            this.type = type;
            this.serialId = serialId;
            this.workId = workId;
            this.subscribed = subscribed;
            this.isMe = isMe;
            this.isPlanningComic = isPlanningComic;
        }

        /**
         * fromComic and fromMyComic differ only in isMe; the caller's isPlanningComic is kept, so
         * only the "my" variant can hide subscribe.
         */
        public static RefData fromComic(String serialId, String workId, boolean subscribed, boolean isPlanningComic) {
            return new RefData(TYPE_COMIC, serialId, workId, subscribed, false, isPlanningComic);
        }

        public static RefData fromMyComic(String serialId, String workId, boolean subscribed, boolean isPlanningComic) {
            return new RefData(TYPE_COMIC, serialId, workId, subscribed, true, isPlanningComic);
        }

        /**
         * Drama and movie factories always pass false for isPlanningComic, so their subscribe
         * entry is shown whatever isMe is.
         */
        public static RefData fromDrama(String serialId, String workId, boolean subscribed) {
            return new RefData(TYPE_DRAMA, serialId, workId, subscribed, false, false);
        }

        public static RefData fromMyDrama(String serialId, String workId, boolean subscribed) {
            return new RefData(TYPE_DRAMA, serialId, workId, subscribed, true, false);
        }

        public static RefData fromMovie(String serialId, String workId, boolean subscribed) {
            return new RefData(TYPE_MOVIE, serialId, workId, subscribed, false, false);
        }

        public static RefData fromMyMovie(String serialId, String workId, boolean subscribed) {
            return new RefData(TYPE_MOVIE, serialId, workId, subscribed, true, false);
        }

        /**
         * Video and post carry an empty serialId and both flags set, which hides the subscribe
         * entry and leaves report as the only extra action.
         */
        public static RefData fromVideo(String workId) {
            return new RefData(TYPE_VIDEO, "", workId, false, true, true);
        }
        public static RefData fromPost(String workId) {
            return new RefData(TYPE_POST, "", workId, false, true, true);
        }
    }
}
