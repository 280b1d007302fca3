/*
 * Binds the home-page section whose header opens MyCoverActivity with 1010, above a two-column
 * grid of covers. Each row opens the editor on tap and a confirm dialog on long press. Confirming
 * calls the repository delete. On success the holder reports back through the
 * TempletActionListener passed to its constructor and leaves any refresh to that listener. The
 * context used for the dialog and the delete comes from the row view and must be a BaseActivity.
 */
package com.evneren.gugu.module.cover.home.holder;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.dialog.CommandDialog;
import com.evneren.gugu.common.dialog.ConfirmCommand;
import com.evneren.gugu.common.dialog.OnCommandListener;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.utils.rx.RxUtil;
import com.evneren.gugu.common.utils.support.recycler.AbsRecyclerRegister;
import com.evneren.gugu.common.utils.support.recycler.BaseRecyclerAdapter;
import com.evneren.gugu.common.utils.support.recycler.BaseRecyclerHolder;
import com.evneren.gugu.data.center.AnalyticsUtil;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.model.cover.CoverHomepageData;
import com.evneren.gugu.data.model.cover.CoverTemplate;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.module.cover.CoverOpenConfig;
import com.evneren.gugu.module.cover.editor.CoverEditorActivity;
import com.evneren.gugu.module.cover.home.MyCoverActivity;
import com.evneren.lib.app.ContextProxy;
import com.evneren.lib.core.common.ToastUtils;
import com.evneren.lib.recyclerview.decoration.SpaceItemDecoration;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

public class MyTemplateHolder extends BaseRecyclerHolder<CoverHomepageData> {
    private RecyclerView rvMyTemplet;
    private BaseRecyclerAdapter adapter;
    /**
     * Optional callback invoked after a successful delete; when it is null, the deletion goes
     * unreported.
     */
    private TempletActionListener mTempletActionListener;

    public MyTemplateHolder(View itemView, int viewType, TempletActionListener listener) {
        super(itemView, viewType);
        this.mTempletActionListener = listener;
        rvMyTemplet = (RecyclerView) itemView.findViewById(R.id.rv_my_templet);
        rvMyTemplet.setLayoutManager(new GridLayoutManager(itemView.getContext(), 2));
        rvMyTemplet.setHasFixedSize(true);
        rvMyTemplet.addItemDecoration(new SpaceItemDecoration(0, 0, 0, ScreenUtil.dpToPx(15), ScreenUtil.dpToPx(15), ScreenUtil.dpToPx(13)));
    }

    @Override
    public void setData(final CoverHomepageData data) {
        super.setData(data);
        itemView.findViewById(R.id.ll_my_templet).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TPUtil.isFastClick()) {
                    return;
                }

                // Records the analytics event before opening MyCoverActivity for a result, with
                // the my-templates title and 1010. That value is the one MyCoverFragment checks to
                // load getMyCoverList and to enable long-press delete.
                AnalyticsUtil.trackEvent("xqb159");

                MyCoverActivity.openForResult(itemView.getContext(), itemView.getContext().getResources().getString(R.string.cover_home_my_templet), 1010);
            }
        });
        // A fresh adapter is built on every bind with the section's data.type, so rows from an
        // earlier binding of this reused holder are dropped.
        adapter = new BaseRecyclerAdapter();
        adapter.addRegister(new MyTempletRegister(data.type));
        rvMyTemplet.setAdapter(adapter);
        adapter.clearData();
        adapter.addDataList(data.covers);
        adapter.notifyDataSetChanged();
    }

    private class MyTempletRegister extends AbsRecyclerRegister<CoverTemplate> {

        private int showType;

        MyTempletRegister(int type) {
            super(R.layout.item_my_cover);
            showType = type;
        }

        @Override
        public Class<? extends CoverTemplate> getDataClass() {
            return CoverTemplate.class;
        }

        @Override
        public BaseRecyclerHolder<CoverTemplate> onCreateHolder(View itemView, int viewType) {
            return new TempletItemHolder(itemView, viewType, showType);
        }

        @Override
        public int getLayoutRes(CoverTemplate data) {
            return R.layout.item_my_cover;
        }
    }

    /**
     * The dialog's accept button shows the cancel string and does nothing; the reject button shows
     * the confirm string and starts deleteTemplet.
     */
    private void showConfirmDialog(final CoverTemplate data, final Context context) {
        CommandDialog commandDialog = new CommandDialog(context);
        ConfirmCommand command = new ConfirmCommand();
        command.msg = context.getString(R.string.cover_home_delete_templet);
        command.accept = context.getString(R.string.cover_home_delete_cancel);
        command.reject = context.getString(R.string.cover_home_delete_sure);
        commandDialog.setCommand(command);
        commandDialog.setOnCommandListener(new OnCommandListener() {
            @Override
            public void onRejectConfirmCommand(ConfirmCommand confirmCommand) {
                deleteTemplet(data, context);
            }

            @Override
            public void onAcceptConfirmCommand(ConfirmCommand confirmCommand) {

            }
        });
        commandDialog.show();
    }

    private void deleteTemplet(CoverTemplate data, final Context context) {
        RepositoryProvider.providerCoverMenu()
                .deleteTemplet(data.id)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(RxUtil.bindToLifecycle((BaseActivity) context))
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) {
                        // Nothing in this holder removes the row, so the listener must reload if
                        // the list should change.
                        if (mTempletActionListener != null) {
                            mTempletActionListener.onDeleteItem();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        // Shows the exception's raw message and leaves the list as it was.
                        ToastUtils.show(throwable.getMessage());
                    }
                });
    }

    private class TempletItemHolder extends BaseRecyclerHolder<CoverTemplate> {
        private int showType;

        TempletItemHolder(View itemView, int viewType, int type) {
            super(itemView, viewType);
            showType = type;
        }

        @Override
        public void setData(final CoverTemplate data) {
            super.setData(data);
            SimpleDraweeView sdv = (SimpleDraweeView) itemView.findViewById(R.id.sdv_cover);
            // Show type 2 uses ratio 0.6911197 with a 169x244 request; every other type uses ratio
            // 1.6 with 169x107.
            if (showType == 2) {
                sdv.setAspectRatio(0.6911197f);
                sdv.setImageURI(QiniuUtil.fixQiniuServerUrl(data.imgUrl, 169, 244));
            } else {
                sdv.setAspectRatio(1.6f);
                sdv.setImageURI(QiniuUtil.fixQiniuServerUrl(data.imgUrl, 169, 107));
            }
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (TPUtil.isFastClick()) {
                        return;
                    }

                    if (data.authorInfo == null) {
                        data.inflateEmptyUserInfo();
                    }

                    // Needs an Activity context for ContextProxy. Before this, a fast repeated tap
                    // is ignored, and a template without authorInfo is filled by
                    // inflateEmptyUserInfo.
                    CoverEditorActivity.createCoverWithTemplate(new ContextProxy((Activity) itemView.getContext())
                            , data
                            , CoverOpenConfig.getInstance().getWorkTitle()
                            , SettingsManagement.user().getString("KeyUserfragmentNickname"));
                }
            });
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    showConfirmDialog(data, itemView.getContext());
                    // Returning true consumes the long press, so the click listener above doesn't
                    // also open the editor when the finger lifts.
                    return true;
                }
            });
        }
    }

    /**
     * Implemented by whoever creates the holder, to react after deleteTemplet succeeds.
     */
    public interface TempletActionListener {
        void onDeleteItem();
    }

}
