/*
 * Shows a paged two-column grid of cover templates, loaded from either getMyCoverList or
 * getBoughtCoverList depending on the int passed to newInstance. The refresh base class calls
 * createRequest for each page. The result is copied into a List<Object> and bound through
 * CoverItemRegister, which creates a CoverItemHolder for every row. Both the grid layout and the
 * image sizing follow CoverOpenConfig's type. Only state 1010 lets a long press open the delete
 * dialog; a confirmed delete calls deleteTemplet, which reloads page one and posts a
 * CoverHomeEvent.
 */
package com.evneren.gugu.module.cover.home.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

import com.facebook.drawee.view.SimpleDraweeView;
import com.jakewharton.rxbinding2.view.RxView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.base.RefreshListFragment;
import com.evneren.gugu.common.dialog.CommandDialog;
import com.evneren.gugu.common.dialog.ConfirmCommand;
import com.evneren.gugu.common.dialog.OnCommandListener;
import com.evneren.gugu.common.utils.FrescoUtils;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.utils.string.StringUtil;
import com.evneren.gugu.common.utils.support.recycler.AbsRecyclerRegister;
import com.evneren.gugu.common.utils.support.recycler.BaseRecyclerHolder;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.model.cover.CoverTemplate;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.module.cover.CoverOpenConfig;
import com.evneren.gugu.module.cover.editor.CoverEditorActivity;
import com.evneren.gugu.module.cover.home.event.CoverHomeEvent;
import com.evneren.lib.app.ContextProxy;
import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.core.common.ToastUtils;
import com.evneren.lib.core.exception.ExceptionUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

public class MyCoverFragment extends RefreshListFragment {

    /**
     * Page size handed to the repository on every request through getPageSize.
     */
    private static final int PAGE_SIZE = 30;

    /**
     * Stores tempNo under "extra_tag", and getState reads it back. A value of 1010 selects
     * getMyCoverList and enables long-press delete; any other value selects getBoughtCoverList.
     */
    public static MyCoverFragment newInstance(int tempNo) {
        MyCoverFragment fragment = new MyCoverFragment();

        Bundle bundle = new Bundle();
        bundle.putInt("extra_tag", tempNo);
        fragment.setArguments(bundle);

        return fragment;
    }

    private int getState() {
        // Falls back to 1011 when there are no arguments or the key is absent, which takes the
        // non-1010 path everywhere getState is checked.
        return getArguments() != null ? getArguments().getInt("extra_tag", 1011) : 1011;
    }

    @Override
    public void setupRecyclerView(RecyclerView view) {

        // Type 0 uses a vertical staggered grid (orientation 1 is VERTICAL), so rows can differ in
        // height to match the default-ratio image load in setData. Every other type uses a uniform
        // two-column grid.
        if (CoverOpenConfig.getInstance().getType() == 0) {
            view.setLayoutManager(new StaggeredGridLayoutManager(2, 1));
        } else {
            view.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        }

    }

    @Override
    public List<AbsRecyclerRegister> setupDataRegister() {
        return toList(new CoverItemRegister());
    }

    @Override
    protected Observable<List<Object>> createRequest(@Nullable Object param, int page) {
        // Both branches pass the same type, page and page size and differ only in the repository
        // call. Each is bound to the fragment lifecycle, so an in-flight request is dropped when
        // the fragment goes away, and results arrive on the main thread.
        if (getState() == 1010) {
            return RepositoryProvider.providerCoverMenu()
                    .getMyCoverList(CoverOpenConfig.getInstance().getType(), page, getPageSize())
                    .compose(bindToLifecycle())
                    .observeOn(AndroidSchedulers.mainThread())
                    .map(new Function<List<CoverTemplate>, List<Object>>() {
                        @Override
                        public List<Object> apply(List<CoverTemplate> coverEntities) {
                            List<Object> dataList = new ArrayList<>();
                            dataList.addAll(coverEntities);
                            return dataList;
                        }
                    });
        } else {
            return RepositoryProvider.providerCoverMenu()
                    .getBoughtCoverList(CoverOpenConfig.getInstance().getType(), page, getPageSize())
                    .compose(bindToLifecycle())
                    .observeOn(AndroidSchedulers.mainThread())
                    .map(new Function<List<CoverTemplate>, List<Object>>() {
                        @Override
                        public List<Object> apply(List<CoverTemplate> coverEntities) {
                            List<Object> dataList = new ArrayList<>();
                            dataList.addAll(coverEntities);
                            return dataList;
                        }
                    });
        }
    }

    @Override
    protected boolean isDataItemTheSame(Object oldItem, Object newItem) {
        // Rows are matched by template id; if either side isn't a CoverTemplate, the two are
        // treated as different items.
        if (oldItem instanceof CoverTemplate && newItem instanceof CoverTemplate) {
            return StringUtil.isEqual(((CoverTemplate) oldItem).id, ((CoverTemplate) newItem).id);
        } else {
            return false;
        }
    }

    @Override
    protected boolean isDataItemContentsTheSame(Object oldItem, Object newItem) {
        // Uses the same id comparison as isDataItemTheSame, so two templates with equal ids count
        // as having unchanged contents.
        if (oldItem instanceof CoverTemplate && newItem instanceof CoverTemplate) {
            return StringUtil.isEqual(((CoverTemplate) oldItem).id, ((CoverTemplate) newItem).id);
        } else {
            return false;
        }
    }

    private void showConfirmDialog(final CoverTemplate data) {
        CommandDialog commandDialog = new CommandDialog(getActivity());
        ConfirmCommand command = new ConfirmCommand();
        // The accept button carries the cancel text and does nothing. The reject button carries
        // the confirm text, so deletion runs from onRejectConfirmCommand.
        command.msg = getString(R.string.cover_home_delete_templet);
        command.accept = getString(R.string.cover_home_delete_cancel);
        command.reject = getString(R.string.cover_home_delete_sure);
        commandDialog.setCommand(command);
        commandDialog.setOnCommandListener(new OnCommandListener() {
            @Override
            public void onRejectConfirmCommand(ConfirmCommand confirmCommand) {
                deleteTemplet(data);
            }

            @Override
            public void onAcceptConfirmCommand(ConfirmCommand confirmCommand) {

            }
        });
        commandDialog.show();
    }

    private void deleteTemplet(CoverTemplate data) {
        // On success, reloads from the first page so the removed template drops out of the list,
        // then posts CoverHomeEvent(100) on the default EventBus. On failure, shows the exception
        // description as a toast and logs it, leaving the list as it was.
        RepositoryProvider.providerCoverMenu()
                .deleteTemplet(data.id)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) {

                        loadFirstPageData(true);

                        EventBus.getDefault().post(new CoverHomeEvent(100));
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        ToastUtils.show(ExceptionUtils.getDescription(throwable));
                        LogUtils.e(throwable);
                    }
                });
    }

    @Override
    public int getPageSize() {
        return PAGE_SIZE;
    }

    /**
     * Maps every CoverTemplate to item_my_cover_2 and CoverItemHolder. It is the fragment's only
     * register, so items of other types have no row.
     */
    private class CoverItemRegister extends AbsRecyclerRegister<CoverTemplate> {

        public CoverItemRegister() {
            super(R.layout.item_my_cover_2);
        }

        @Override
        public Class<? extends CoverTemplate> getDataClass() {
            return CoverTemplate.class;
        }

        @Override
        public BaseRecyclerHolder<CoverTemplate> onCreateHolder(View itemView, int viewType) {
            return new CoverItemHolder(itemView, viewType);
        }

        @Override
        public int getLayoutRes(CoverTemplate data) {
            return R.layout.item_my_cover_2;
        }

    }

    private class CoverItemHolder extends BaseRecyclerHolder<CoverTemplate> {

        /**
         * Long-press subscription for this row. Holders are reused across bindings, so setData
         * disposes the old subscription before subscribing again.
         */
        private Disposable longClickDisposable;

        public CoverItemHolder(View itemView, int viewType) {
            super(itemView, viewType);
        }

        @Override
        public void setData(final CoverTemplate data) {
            super.setData(data);
            SimpleDraweeView sdvCover = (SimpleDraweeView) itemView.findViewById(R.id.sdv_cover);

            // Type 1 uses ratio 1.6 with a 169x107 image request, and type 2 uses ratio 0.6911197
            // with 169x244. Any other type keeps FrescoUtils' default ratio with the unsized URL.
            if (CoverOpenConfig.getInstance().getType() == 1) {
                sdvCover.setAspectRatio(1.6f);
                sdvCover.setImageURI(QiniuUtil.fixQiniuServerUrl(data.imgUrl, 169, 107));
            } else if (CoverOpenConfig.getInstance().getType() == 2) {
                sdvCover.setAspectRatio(0.6911197f);
                sdvCover.setImageURI(QiniuUtil.fixQiniuServerUrl(data.imgUrl, 169, 244));

            } else {
                FrescoUtils.loadWithDefaultRatio(sdvCover, QiniuUtil.fixQiniuServerUrl(data.imgUrl));
            }
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Ignores taps that TPUtil.isFastClick reports as too soon after the previous
                    // one, so a double tap opens the editor once.
                    if (TPUtil.isFastClick()) {
                        return;
                    }

                    // Calls inflateEmptyUserInfo on a template with no authorInfo before handing
                    // it to the editor.
                    if (data.authorInfo == null) {
                        data.inflateEmptyUserInfo();
                    }

                    CoverEditorActivity.createCoverWithTemplate(new ContextProxy(getActivity())
                            , data
                            , CoverOpenConfig.getInstance().getWorkTitle()
                            , SettingsManagement.user().getString("KeyUserfragmentNickname"));
                }
            });

            // Only state 1010 gets a delete action. Without the dispose, a recycled row would keep
            // its earlier subscription, and one long press could open dialogs for several
            // templates. throttleFirst passes at most one long press per second, and the stream
            // ends with the fragment lifecycle.
            if (getState() == 1010) {
                if (longClickDisposable != null) {
                    longClickDisposable.dispose();
                }
                longClickDisposable = RxView.longClicks(itemView)
                        .throttleFirst(1, TimeUnit.SECONDS)
                        .compose(bindToLifecycle())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<Object>() {
                            @Override
                            public void accept(Object o) {
                                showConfirmDialog(data);
                            }
                        });
            }
        }

    }
}
