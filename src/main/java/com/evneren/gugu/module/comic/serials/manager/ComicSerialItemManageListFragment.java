/*
 * Shows the episodes of one comic serial to its owner and wires every management action on them:
 * sorting, cover edit, animation, editing, publishing, reverting to draft, removal and sharing.
 * Each action either opens another screen for a result that onActivityResult turns into a reload,
 * or runs a repository Rx call that patches the adapter row in place and toggles a loading dialog
 * around it. On the first page, createRequest may also fetch the user's latest single comic into
 * latestSingleComic. setLoadingEmpty then offers that comic in the empty-state row, and a user
 * setting makes this offer appear only until it is dismissed or the view is destroyed. The episode
 * count text is rebuilt from serial info and kept as the countView tag, so a removal can decrement
 * it without a reload.
 */
package com.evneren.gugu.module.comic.serials.manager;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.JsonElement;
import com.evneren.gugu.R;
import com.evneren.gugu.common.dialog.CommandDialog;
import com.evneren.gugu.common.interfaces.OnShareResultListener;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.utils.ShareUtil;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.utils.event.CommonEvent;
import com.evneren.gugu.common.utils.support.recycler.AbsSingleRecyclerRegister;
import com.evneren.gugu.common.utils.support.recycler.BaseRecyclerHolder;
import com.evneren.gugu.common.widget.actionsheet.ActionSheet;
import com.evneren.gugu.data.center.AnalyticsUtil;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.data.model.art.ArtInfo;
import com.evneren.gugu.data.model.art.ArtSerialInfo;
import com.evneren.gugu.data.model.comic.UserSingleComic;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.module.comic.SerialEvent;
import com.evneren.gugu.module.comic.read.ReadComicUtil;
import com.evneren.gugu.module.comic.serials.ComicSerialItemListFragment;
import com.evneren.gugu.module.comic.serials.data.GetListDataEvent;
import com.evneren.gugu.module.comic.serials.manager.edit.EditCoverActivity;
import com.evneren.gugu.module.comic.serials.manager.sort.ComicSortActivity;
import com.evneren.gugu.module.history.PublishHistoryActivity;
import com.evneren.gugu.module.movie.serial.view.BottomMoreDialog;
import com.evneren.gugu.modules.create.views.android.dialog.publish.ShareDialog;
import com.evneren.gugu.modules.creation.CreationPresenter;
import com.evneren.gugu.modules.creation.flash.CreationFlashActivity;
import com.evneren.gugu.modules.drama.serial.view.DramaSerialListFragment;
import com.evneren.lib.app.ContextProxy;
import com.evneren.lib.core.common.CollectionUtils;
import com.evneren.lib.core.common.HtmlStringBuilder;
import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.core.common.StringUtils;
import com.evneren.lib.core.common.ToastUtils;
import com.evneren.lib.core.exception.ExceptionUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Extends the serial list fragment, reusing its paging (mCurrentPage, loadFirstPage,
 * loadNextPage), mArtSerialInfo and loading-dialog helpers, and swaps in a management adapter plus
 * a fixed sort header.
 */
public class ComicSerialItemManageListFragment extends ComicSerialItemListFragment {

    /**
     * Null until onViewCreated finds it, and null if the layout has no count view. Its tag holds
     * the last episode count so a removal can decrement it.
     */
    @Nullable
    private TextView countView;

    /**
     * Reused for every rebuild of the count text and cleared first each time. It is created in
     * onViewCreated together with countView, so the countView null checks also cover it.
     */
    private HtmlStringBuilder htmlStringBuilder;

    /**
     * Request code for the sort screen. An OK result reloads from the first page.
     */
    private static final int REQUEST_SORT = 233;

    /**
     * Request code for the cover editor. An OK result reloads from the first page, like the sort
     * result.
     */
    private static final int REQUEST_EDIT_COVER = 234;

    /**
     * Header holding the sort button. It is hidden while the empty-state row is shown and shown
     * again when real data replaces it.
     */
    @Nullable
    private View headerSortView;

    /**
     * Latest single comic offered for adding in the empty-state row. Set only by the first-page
     * zip when the fetched comic has a non-null single_id, and cleared by
     * closeCurrentEmptyArtInfo.
     */
    @Nullable
    private UserSingleComic latestSingleComic;

    /**
     * Only the serial id travels in the arguments, via the parent's createBundle.
     */
    public static ComicSerialItemManageListFragment newInstance(@NonNull String serialId) {
        ComicSerialItemManageListFragment fragment = new ComicSerialItemManageListFragment();
        fragment.setArguments(createBundle(serialId));
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The header and padding are added only if the parent produced a view. Without one, null
        // is passed straight through.
        View baseContainerView = super.onCreateView(inflater, container, savedInstanceState);
        if (baseContainerView != null) {
            ViewGroup rootView = baseContainerView.findViewById(R.id.root_view);


            // Inflated with attachToRoot false and then added, so the header gets layout params
            // from rootView but is placed explicitly as its last child.
            headerSortView = inflater.inflate(R.layout.component_comic_manage_header_sort, rootView, false);
            rootView.addView(headerSortView);


            RecyclerView recyclerView = baseContainerView.findViewById(R.id.id_stickynavlayout_innerscrollview);
            recyclerView.setBackgroundColor(0xffffffff);
            // The 40dp top padding leaves room at the top of the list for the sort header. Turning
            // off clipToPadding lets rows scroll through that strip instead of being clipped under
            // it.
            recyclerView.setPadding(
                    0,
                    ScreenUtil.dpToPx(40),
                    0,
                    0
            );

            recyclerView.setClipToPadding(false);
        }
        return baseContainerView;
    }

    @Override
    public void onDestroyView() {
        // Once a latest comic has been offered during this view's life, the setting is switched
        // off, so later visits never fetch or offer it again.
        if (latestSingleComic != null) {
            SettingsManagement.user().put("first_create_serial_add_latest", false);
        }
        super.onDestroyView();
    }

    @Override
    public Observable<List<ArtInfo>> createRequest() {
        // The setting defaults to true, so the latest-comic lookup runs until something stores
        // false. It is only attached to page 1 because the empty state can only come from the
        // first page.
        boolean isNeedAddLatest = SettingsManagement.user().getBoolean("first_create_serial_add_latest", true);
        if (isNeedAddLatest && mCurrentPage == 1) {
            // zipWith emits only after both the list request and the latest-comic request emit.
            // The page list passes through unchanged and the comic is kept only as a side effect.
            // By zip rules, an error in either source fails the whole page request.
            return super.createRequest().zipWith(getNewestEditArt(), new BiFunction<List<ArtInfo>, UserSingleComic, List<ArtInfo>>() {
                @Override
                public List<ArtInfo> apply(List<ArtInfo> infos, UserSingleComic comic) throws Exception {
                    // Skips the placeholder that getNewestEditArt returns for an empty list
                    // whenever its single_id is null, so no empty offer is shown.
                    if (comic.getSingle_id() != null) {
                        latestSingleComic = comic;
                    }
                    return infos;
                }
            });
        }
        return super.createRequest();
    }

    private Observable<UserSingleComic> getNewestEditArt() {
        return RepositoryProvider.getComicRepository().getLatestSingleComic().map(new Function<List<UserSingleComic>, UserSingleComic>() {
            @Override
            public UserSingleComic apply(List<UserSingleComic> comicList) throws Exception {
                // Returns the first comic, or a fresh empty UserSingleComic when the list is
                // empty. A map function may not return null in RxJava 2, so a placeholder is
                // needed.
                if (comicList.size() >= 1) {
                    return comicList.get(0);
                }
                return new UserSingleComic();
            }
        });
    }

    @Override
    public void setupRecyclerView(RecyclerView recyclerView) {
        // The management adapter replaces the parent's adapter. Reaching the list end triggers
        // loadNextPage for the following page.
        mAdapter = new DramaDeleteAdapter(recyclerView);
        mAdapter.setLoadMoreListener(this::loadNextPage);
        recyclerView.setAdapter(mAdapter);
    }

    @Override
    protected void setLoadingEmpty(DramaSerialListFragment.DramaListAdapter adapter) {
        // Tells subscribers the list is empty (true), then replaces all rows with a single
        // ComicEmptyData row that carries latestSingleComic, which may be null.
        EventBus.getDefault().post(new GetListDataEvent(true));
        adapter.clearData();
        adapter.addData(new ComicEmptyData(latestSingleComic));
        adapter.notifyDataSetChanged();

        if (headerSortView != null) {
            headerSortView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void clearEmptyData(DramaSerialListFragment.DramaListAdapter adapter) {
        // Signals that data exists (false) and removes the empty row before the parent's own
        // handling. Then the sort header returns.
        EventBus.getDefault().post(new GetListDataEvent(false));
        adapter.clearData();
        super.clearEmptyData(adapter);

        if (headerSortView != null) {
            headerSortView.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public void setDramaGroupInfo(ArtSerialInfo artSerialInfo) {
        // Rebuilds the count text only when the view and info exist. Example: updateNums 12 with
        // needPay true and shouldPayNums 3 gives the 12 total in the first color, a separator, and
        // the 3 paid episodes in the second color. The tag keeps 12 for later decrements.
        super.setDramaGroupInfo(artSerialInfo);
        if (countView != null && artSerialInfo != null) {
            htmlStringBuilder.clear();
            if (artSerialInfo.needPay()) {
                htmlStringBuilder
                        .appendColorStr("#999999", "共" + artSerialInfo.updateNums + "话")
                        .appendSpace()
                        .appendColorStr("#999999", "|")
                        .appendSpace()
                        .appendColorStr("#fc6970", artSerialInfo.shouldPayNums + "话付费");
            } else {
                htmlStringBuilder
                        .appendColorStr("#999999", "共" + artSerialInfo.updateNums + "话");
            }

            countView.setText(htmlStringBuilder.build());
            countView.setTag(artSerialInfo.updateNums);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The builder must exist before the parent can deliver serial info to setDramaGroupInfo
        // with a non-null countView.
        htmlStringBuilder = new HtmlStringBuilder();
        countView = view.findViewById(R.id.count_view);
        view.findViewById(R.id.tv_sort).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsUtil.trackEvent("xqb18");
                // Sorting needs at least two episodes. A count of 0 and a count of 1 each show
                // their own toast and never open the sort screen.
                if (mAdapter.getSrcDataCount() == 0) {
                    ToastUtils.show(getString(R.string.serials_add_group_empty));
                    return;
                }
                if (mAdapter.getSrcDataCount() == 1) {
                    ToastUtils.show(R.string.serials_has_only_one);
                    return;
                }
                // The result comes back with REQUEST_SORT and, when OK, reloads the list.
                startActivityForResult(ComicSortActivity.intent(v.getContext(), getDramaSerialId()), REQUEST_SORT);
            }
        });
    }


    /**
     * Shows two row kinds: episode rows (ArtInfo) and the single empty-state row (ComicEmptyData).
     * Each register is matched by its data class.
     */
    private class DramaDeleteAdapter extends ComicListAdapter {

        DramaDeleteAdapter(@Nullable RecyclerView recyclerView) {
            super(recyclerView);
        }

        @Override
        public void setupRegister() {
            // Registration order decides how rows map to holders. Each register claims rows by the
            // class returned from getDataClass.
            addRegister(new ComicItemRegister());
            addRegister(new ComicEmptyRegister());
        }

        public class ComicItemRegister extends AbsSingleRecyclerRegister<ArtInfo> {

            ComicItemRegister() {
                super(R.layout.recycler_item_comic_manage_new);
            }

            @Override
            public Class<? extends ArtInfo> getDataClass() {
                return ArtInfo.class;
            }

            @Override
            public BaseRecyclerHolder<ArtInfo> onCreateHolder(View itemView, int viewType) {
                return new NewViewHolder(itemView, viewType);
            }

            /**
             * Holds one episode row's views. All click listeners are reassigned on every bind
             * because holders are recycled across rows.
             */
            private class NewViewHolder extends BaseRecyclerHolder<ArtInfo> {

                SimpleDraweeView coverImage;
                TextView titleView, timeView, viewNum;
                View moreBtn, shareBtn, editBtn, dynamicBtn, publishBtn, draftView, dynamicView, shouldPayLabel;

                NewViewHolder(View itemView, int viewType) {
                    super(itemView, viewType);
                    coverImage = itemView.findViewById(R.id.coverImage);
                    titleView = itemView.findViewById(R.id.comic_title);
                    timeView = itemView.findViewById(R.id.comic_date);
                    viewNum = itemView.findViewById(R.id.like_num);
                    moreBtn = itemView.findViewById(R.id.more_btn);
                    shareBtn = itemView.findViewById(R.id.share_btn);
                    publishBtn = itemView.findViewById(R.id.publish_btn);
                    dynamicBtn = itemView.findViewById(R.id.dynamic_btn);
                    editBtn = itemView.findViewById(R.id.edit_btn);
                    draftView = itemView.findViewById(R.id.draft_indicator);
                    dynamicView = itemView.findViewById(R.id.dynamic_indicator);
                    shouldPayLabel = itemView.findViewById(R.id.pay_label);
                }

                @Override
                public void setData(ArtInfo data) {
                    super.setData(data);
                    // The base class receives null first, but no view is touched for null data.
                    if (data == null) {
                        return;
                    }

                    // The draft badge shows for unpublished items and the animation badge for
                    // dynamic comics.
                    draftView.setVisibility(data.isPublished() ? View.GONE : View.VISIBLE);
                    dynamicView.setVisibility(data.isDynamicComic() ? View.VISIBLE : View.GONE);
                    publishBtn.setVisibility(data.isDynamicComic() ? View.GONE : View.GONE);


                    // Each listener captures this bind's data, so a recycled holder always acts on
                    // the row it currently shows.
                    moreBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showMoreDialog(data);
                        }
                    });

                    shareBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            shareSingleComic(data);
                        }
                    });


                    publishBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showPublishDraftDialog(data.id);
                        }
                    });


                    dynamicBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AnalyticsUtil.trackEvent("xqb20");
                            // Items with comicType 1 are refused with a toast before the animation
                            // screen opens.
                            if (data.comicType == 1) {
                                ToastUtils.show("全景漫画不能添加动画哦！");
                                return;
                            }

                            // Opened for a result, so its outcome is delivered to this fragment's
                            // onActivityResult.
                            CreationFlashActivity.openForResult(ComicSerialItemManageListFragment.this, data.id);
                        }
                    });

                    editBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AnalyticsUtil.trackEvent("xqb21");
                            CreationPresenter.editComic(new ContextProxy(v.getContext()), data.id);
                        }
                    });

                    // The cover URL is passed to TPUtil.parseImg with the 112 and 71 sizing
                    // arguments before it is loaded.
                    coverImage.setImageURI(TPUtil.parseImg(data.coverUrl, 112, 71));
                    titleView.setText(data.title);
                    timeView.setText(data.updateTime);
                    viewNum.setText(StringUtils.formatUnit(data.likeNum));


                    // A tap records an analytics event and opens the reader for this comic.
                    itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AnalyticsUtil.trackEvent("xqb22");
                            ReadComicUtil.open(new ContextProxy(v.getContext()), data.id);
                        }
                    });
                    //长按查看发布历史
                    itemView.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            PublishHistoryActivity.openComicPublishHistory(ComicSerialItemManageListFragment.this.getContextProxy(), data.id);
                            // Returning true consumes the long press, so the tap listener does not
                            // also fire.
                            return true;
                        }
                    });

                    // The pay label follows shouldPurchase for each bind, so a recycled row never
                    // keeps a stale label.
                    if (data.shouldPurchase()) {
                        shouldPayLabel.setVisibility(View.VISIBLE);
                    } else {
                        shouldPayLabel.setVisibility(View.GONE);
                    }
                }
            }
        }

        /**
         * Renders the lone empty-state row, with or without a latest comic to offer.
         */
        class ComicEmptyRegister extends AbsSingleRecyclerRegister<ComicEmptyData> {

            ComicEmptyRegister() {
                super(R.layout.recycler_item_art_empty);
            }

            @Override
            public Class<? extends ComicEmptyData> getDataClass() {
                return ComicEmptyData.class;
            }

            @Override
            public BaseRecyclerHolder<ComicEmptyData> onCreateHolder(View itemView, int viewType) {
                return new ViewHolder(itemView, viewType);
            }

            /**
             * Toggles between two layouts in one item: emptyNoData for a plain prompt, and
             * emptyWithData when a latest comic can be added.
             */
            class ViewHolder extends BaseRecyclerHolder<ComicEmptyData> {

                View emptyWithData, closeArtBtn, emptyNoData;

                SimpleDraweeView artCover;
                TextView artTitle, artAddBtn, btn;

                public ViewHolder(View itemView, int viewType) {
                    super(itemView, viewType);
                    emptyWithData = itemView.findViewById(R.id.empty_with_art);
                    closeArtBtn = itemView.findViewById(R.id.close_art_btn);
                    artCover = itemView.findViewById(R.id.art_image);
                    artTitle = itemView.findViewById(R.id.art_title);
                    artAddBtn = itemView.findViewById(R.id.art_add_btn);
                    emptyNoData = itemView.findViewById(R.id.empty_no_data);
                    btn = itemView.findViewById(R.id.add_btn);
                }

                @Override
                public void setData(ComicEmptyData data) {
                    super.setData(data);
                    // artInfo is null either when no comic was found or after the offer was
                    // closed. In both cases only the create prompt shows.
                    if (data.artInfo == null) {
                        emptyNoData.setVisibility(View.VISIBLE);
                        emptyWithData.setVisibility(View.GONE);
                    } else {
                        emptyNoData.setVisibility(View.GONE);
                        emptyWithData.setVisibility(View.VISIBLE);

                        // Closing the offer clears it in place and switches the setting off, so it
                        // is not shown again.
                        closeArtBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                closeCurrentEmptyArtInfo();
                            }
                        });

                        artCover.setImageURI(TPUtil.parseImg(data.artInfo.getTitle_image(), 112, 71));
                        artTitle.setText(data.artInfo.getTitle());
                        artAddBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Adding needs the serial's groupId, so the tap does nothing until
                                // serial info has loaded.
                                if (mArtSerialInfo != null) {
                                    addComicToSerial(mArtSerialInfo, data.artInfo.getSingle_id());
                                }
                            }
                        });
                    }

                    // The create button is bound in both states. It is ignored while serial info
                    // or the context is missing.
                    btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mArtSerialInfo != null && ComicSerialItemManageListFragment.this.getContext() != null) {
                                AnalyticsUtil.trackEvent("xqb14");
                                // Passes the serial's id and title, plus whether isPurchase equals
                                // 1, so the new comic is created inside this serial.
                                CreationPresenter.createComicForSerial(
                                        new ContextProxy(ComicSerialItemManageListFragment.this.getContext()),
                                        mArtSerialInfo.groupId,
                                        mArtSerialInfo.groupTitle,
                                        mArtSerialInfo.isPurchase == 1
                                );
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * artInfo is a mutable field so closeCurrentEmptyArtInfo can clear the offer on the existing
     * row object and rebind.
     */
    private class ComicEmptyData {

        UserSingleComic artInfo;

        ComicEmptyData(UserSingleComic artInfo) {
            this.artInfo = artInfo;
        }
    }

    /**
     * Removal runs only from the positive button. The negative button just dismisses.
     */
    private void showDeleteWarningDialog(final ArtInfo data) {
        new CommandDialog.Builder(getContext())
                .setMessage("将作品移出连载？")
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        internalDeleteSelectedItems(data.id);
                    }
                }).show();
    }

    /**
     * Removes by assigning the comic to serial id "0". deletedId may hold several comma-separated
     * ids, and the shown count drops by how many there are.
     */
    private void internalDeleteSelectedItems(final String deletedId) {
        RepositoryProvider.getComicRepository().addComicToComicSerials("0", deletedId)
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        // The loading dialog only appears if the subscription was not disposed at
                        // subscribe time. doOnTerminate hides it on either success or error.
                        if (!disposable.isDisposed()) {
                            showLoadingDialog();
                        }
                    }
                })
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<JsonElement>bindToLifecycle())
                .doOnTerminate(new Action() {
                    @Override
                    public void run() {
                        dismissLoadingDialog();
                    }
                })
                .subscribe(new Consumer<JsonElement>() {
                    @Override
                    public void accept(JsonElement jsonElement) throws Exception {
                        if (countView != null) {
                            // The -1 sentinel covers a missing tag, in which case the text is left
                            // alone. Example: tag 12 and deletedId "a,b" give 12 - 2 = 10, and 10
                            // becomes the new tag.
                            int count = countView.getTag() == null ? -1 : (int) countView.getTag();
                            if (count != -1) {
                                String[] strings = deletedId.split("[,]");
                                count = count - strings.length;
                                htmlStringBuilder.clear();
                                // Paid info comes from the cached mArtSerialInfo, so the paid
                                // count is not recomputed after a removal.
                                if (mArtSerialInfo != null && mArtSerialInfo.needPay()) {
                                    htmlStringBuilder
                                            .appendColorStr("#999999", "共" + count + "话")
                                            .appendSpace()
                                            .appendColorStr("#999999", "|")
                                            .appendSpace()
                                            .appendColorStr("#fc6970", (mArtSerialInfo != null ? mArtSerialInfo.shouldPayNums : 0) + "话付费");
                                } else {
                                    htmlStringBuilder
                                            .appendColorStr("#999999", "共" + count + "话");
                                }
                                countView.setText(htmlStringBuilder.build());
                                countView.setTag(count);
                            }
                        }
                        // The row is removed whether or not the count text could be updated.
                        notifyDeleteSuccess(deletedId);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        ToastUtils.show(ExceptionUtils.getDescription(throwable));
                    }
                });
    }

    /**
     * Announces the removal with comicEvent(1), then drops the first ArtInfo row whose id equals
     * comicId. With a comma-separated list, no single row id would match.
     */
    private void notifyDeleteSuccess(String comicId) {
        AnalyticsUtil.trackEvent("xqb17");
        EventBus.getDefault().post(SerialEvent.comicEvent(1));
        List<?> srcData = mAdapter.getData();
        for (Object obj : srcData) {
            // The break after remove leaves the for-each loop at once, so the iterator never
            // advances over a modified list.
            if (obj instanceof ArtInfo && TextUtils.equals(comicId, ((ArtInfo) obj).id)) {
                int position = mAdapter.getData().indexOf(obj);
                mAdapter.getData().remove(obj);
                mAdapter.notifyItemRemoved(position);
                break;
            }
        }

        // Removing the last row switches to the empty state, which also hides the sort header.
        if (mAdapter.getData().size() == 0) {
            setLoadingEmpty(mAdapter);
        }
    }

    /**
     * Here the revert runs from the negative-button callback and the positive button only
     * dismisses.
     */
    private void showRevertDraftWarningDialog(final ArtInfo artInfo) {
        new CommandDialog.Builder(getContext())
                .setMessage("将作品转为草稿吗？")
                .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        revertPublishDraftComicInternal(artInfo.id);
                    }
                })
                .setPositiveButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * On success the row is marked unpublished in place through updateUiByComicId, with no reload.
     * Errors are logged and shown as a toast.
     */
    private void revertPublishDraftComicInternal(@NonNull final String comicId) {
        RepositoryProvider.getComicRepository().unPublishComic(comicId)
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        if (!disposable.isDisposed()) {
                            showLoadingDialog();
                        }
                    }
                })
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnTerminate(new Action() {
                    @Override
                    public void run() {
                        dismissLoadingDialog();
                    }
                })
                .compose(this.<JsonElement>bindToLifecycle())
                .subscribe(new Consumer<JsonElement>() {
                    @Override
                    public void accept(JsonElement jsonElement) throws Exception {
                        updateUiByComicId(comicId, false);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        LogUtils.e(throwable);
                        ToastUtils.show(ExceptionUtils.getDescription(throwable));
                    }
                });
    }

    /**
     * Builds and shows the share sheet for one comic. Only a completed share is reported back to
     * the server.
     */
    private void shareSingleComic(final ArtInfo data) {
        ShareDialog shareDialog = new ShareDialog(getContext());
        shareDialog.setOnShareResultListener(new OnShareResultListener() {
            @Override
            public void onShareComplete(String channel) {
                reportShareResult(channel, data);
            }

            @Override
            public void onShareFail(String msg) {

            }

            @Override
            public void onShareCancel() {

            }
        });

        // Defaults to the no-name author string and to not-mine until serial info with author data
        // is available. Ownership compares the author's userId with the logged-in user id.
        String authorName = getString(R.string.gugu_noname);
        boolean isMyComic = false;
        if (mArtSerialInfo != null && mArtSerialInfo.authorInfo != null) {
            authorName = mArtSerialInfo.authorInfo.nickname;
            isMyComic = TextUtils.equals(mArtSerialInfo.authorInfo.userId, SettingsManagement.getUserId());
        }

        // Dynamic comics use the flash share model, which takes no author name. Other comics use
        // the regular comic model.
        if (data.isDynamicComic()) {
            shareDialog.setShareModel(ShareUtil.ShareModel.createFlashComicShareModel(isMyComic, data.id, data.title, data.coverUrl));
        } else {
            shareDialog.setShareModel(ShareUtil.ShareModel.createComicShareModel(isMyComic, data.title, authorName, data.id, data.coverUrl));
        }
        shareDialog.show();
    }

    /**
     * Reports a share for the comic. ignoreElements keeps only completion, which logs and records
     * analytics. shareType is not used here.
     */
    private void reportShareResult(@Nullable String shareType, @NonNull ArtInfo artInfo) {
        RepositoryProvider.getComicRepository()
                .shareComic(artInfo.id)
                .compose(bindToLifecycle())
                .subscribeOn(AndroidSchedulers.mainThread())
                .ignoreElements()
                .subscribe(new Action() {
                    @Override
                    public void run() {
                        AnalyticsUtil.trackEvent("xqb19");
                        LogUtils.d("shareSerials(分享成功)");
                    }
                });
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The three result branches are independent checks on the same call. Each matches its own
        // request code.
        if (requestCode == REQUEST_SORT && resultCode == Activity.RESULT_OK) {
            loadFirstPage();
        }


        // This request code returns the comic id as an int and a has-animation flag. The int is
        // compared with the string row id, so 42 matches id "42".
        if (requestCode == 999 && resultCode == Activity.RESULT_OK && data != null) {

            boolean hasAnim = data.getBooleanExtra("extra_has_anim", false);

            int comicId = data.getIntExtra("extra_comic_id", -1);
            if (comicId != -1) {
                List list = mAdapter.getData();
                if (list != null && !list.isEmpty()) {
                    for (int i = 0; i < list.size(); i++) {
                        Object tmp = list.get(i);
                        if (tmp instanceof ArtInfo) {
                            ArtInfo artInfo = (ArtInfo) tmp;
                            if (TextUtils.equals(artInfo.id, String.valueOf(comicId))) {
                                boolean isDynamicComic = artInfo.isDynamicComic();
                                // The row changes only when isDynamicComic() disagrees with the
                                // returned flag. motionJson is then set to a non-empty or empty
                                // value and that single row rebinds.
                                if (isDynamicComic != hasAnim) {
                                    if (hasAnim) {
                                        artInfo.motionJson = "fake";
                                    } else {
                                        artInfo.motionJson = "";
                                    }
                                    mAdapter.notifyItemChanged(i);
                                }
                            }

                        }
                    }
                }
            }
        }

        if (requestCode == REQUEST_EDIT_COVER && resultCode == Activity.RESULT_OK) {
            loadFirstPage();
        }
    }

    /**
     * A sticky subscriber, so a matching event posted while this fragment was not registered is
     * still delivered on registration. Types 6, 13 and 7 reload the list, and the sticky copy is
     * removed so it is not handled again.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEditComicEvent(CommonEvent event) {
        if (event.type == 6
                || event.type == 13
                || event.type == 7) {

            loadFirstPage();
            EventBus.getDefault().removeStickyEvent(event);
            // After a reload caused by an edit, other serial screens are told with comicEvent(3).
            EventBus.getDefault().post(SerialEvent.comicEvent(3));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEditComicEvent(SerialEvent event) {
        // Only comic serial events of kind 6 trigger a reload here.
        if (event.isComicEvent() && event.event == 6) {
            loadFirstPage();
        }
    }

    /**
     * An action sheet with a single publish action, so the clicked index is not checked. Without
     * an attached activity nothing is shown.
     */
    private void showPublishDraftDialog(@NonNull final String comicId) {
        if (getActivity() == null) {
            return;
        }
        new ActionSheet.Builder(getActivity())
                .setAction(getString(R.string.publish_production_red_color_official))
                .setCancelText(getString(R.string.cancel))
                .setActionListener(new ActionSheet.ActionListener() {
                    @Override
                    public void onActionClick(ActionSheet actionSheet, int index) {
                        publishDraftComicInternal(comicId);

                    }

                    @Override
                    public void onCancel(ActionSheet actionSheet) {

                    }
                })
                .show();
    }

    /**
     * On success the row is marked published in place, comicEvent(3) is posted to other serial
     * screens, and a success toast is shown. The loading dialog wraps the call as in the other
     * actions.
     */
    private void publishDraftComicInternal(@NonNull final String comicId) {
        RepositoryProvider.getComicRepository().publishDraftComic(comicId)
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        if (!disposable.isDisposed()) {
                            showLoadingDialog();
                        }
                    }
                })
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnTerminate(new Action() {
                    @Override
                    public void run() {
                        dismissLoadingDialog();
                    }
                })
                .compose(this.<JsonElement>bindToLifecycle())
                .subscribe(new Consumer<JsonElement>() {
                    @Override
                    public void accept(JsonElement jsonElement) throws Exception {
                        updateUiByComicId(comicId, true);
                        EventBus.getDefault().post(SerialEvent.comicEvent(3));
                        ToastUtils.show(R.string.create_publish_success);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        LogUtils.e(throwable);
                        ToastUtils.show(ExceptionUtils.getDescription(throwable));
                    }
                });
    }

    /**
     * Finds the first ArtInfo row with a matching id and sets publishedInt to 1 or 0. Only that
     * position is rebound, so the draft badge updates without reloading the page. Nothing happens
     * if the row has already gone.
     */
    private void updateUiByComicId(@NonNull String comicId, boolean isPublish) {
        if (mAdapter != null) {
            List list = mAdapter.getData();

            int position = -1;

            if (list != null && !list.isEmpty()) {
                for (int i = 0; i < list.size(); i++) {
                    Object tmp = list.get(i);

                    if (tmp instanceof ArtInfo) {
                        ArtInfo artInfo = (ArtInfo) tmp;
                        if (TextUtils.equals(artInfo.id, comicId)) {
                            position = i;
                            break;
                        }
                    }
                }
            }

            if (position != -1) {
                ((ArtInfo) list.get(position)).publishedInt = isPublish ? 1 : 0;
                mAdapter.notifyItemChanged(position);
            }
        }
    }


    /**
     * Dismisses the latest-comic offer for good: the setting is stored false and the field
     * cleared, so later first-page requests skip the lookup.
     */
    private void closeCurrentEmptyArtInfo() {
        SettingsManagement.user().put("first_create_serial_add_latest", false);
        latestSingleComic = null;

        if (mAdapter != null) {
            List list = mAdapter.getData();

            ComicEmptyData comicEmptyData = null;
            if (!CollectionUtils.isEmpty(list)) {
                // Stops at the first ComicEmptyData found. Clearing its artInfo and rebinding
                // switches that row to the plain create prompt.
                for (Object tmpObj : list) {
                    if (tmpObj instanceof ComicEmptyData) {
                        comicEmptyData = (ComicEmptyData) tmpObj;
                    }
                    if (comicEmptyData != null) {
                        break;
                    }
                }

                if (comicEmptyData != null) {
                    comicEmptyData.artInfo = null;
                    mAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Adds the offered single comic to this serial's group. Loading and lifecycle binding come
     * from bindLoadingAndLife, and success reloads from the first page so the new episode appears.
     */
    private void addComicToSerial(ArtSerialInfo artSerialInfo, String singleId) {
        RepositoryProvider.getComicRepository()
                .addComicToComicSerials(artSerialInfo.groupId, singleId)
                .compose(this.<JsonElement>bindLoadingAndLife(null, false))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<JsonElement>() {
                    @Override
                    public void accept(JsonElement jsonElement) {
                        loadFirstPage();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        ToastUtils.show(ExceptionUtils.getDescription(throwable));
                    }
                });
    }

    /**
     * Published items get three buttons and drafts two, so the button indexes mean different
     * things. Index 1 reverts to draft for published items but removes for drafts.
     */
    private void showMoreDialog(final ArtInfo data) {
        if (data.isPublished()) {
            new BottomMoreDialog.Builder(getContext())
                    .addButton(R.drawable.icon_xiugai_108, "修改封面")
                    .addButton(R.drawable.icon_caogao_108, "转为草稿")
                    .addButton(R.drawable.icon_shanchu_108, "移除")
                    .setOnButtonClickListener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            if (which == 0) {
                                editComicCover(data);
                            } else if (which == 1) {
                                showRevertDraftWarningDialog(data);
                            } else if (which == 2) {
                                showDeleteWarningDialog(data);
                            }
                        }
                    })
                    .setCancelBtn("取消", new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            dialog.dismiss();
                        }
                    })
                    .show();
        } else {
            new BottomMoreDialog.Builder(getContext())
                    .addButton(R.drawable.icon_xiugai_108, "修改封面")
                    .addButton(R.drawable.icon_shanchu_108, "移除")
                    .setOnButtonClickListener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            if (which == 0) {
                                editComicCover(data);
                            } else if (which == 1) {
                                showDeleteWarningDialog(data);
                            }
                        }
                    })
                    .setCancelBtn("取消", new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            dialog.dismiss();
                        }
                    })
                    .show();
        }
    }

    /**
     * The cover editor returns with REQUEST_EDIT_COVER, and an OK result reloads the list to show
     * the new cover.
     */
    private void editComicCover(ArtInfo artInfo) {
        AnalyticsUtil.trackEvent("xqb16");
        EditCoverActivity.openForResult(new ContextProxy(this), artInfo.id, artInfo.coverUrl, artInfo.title, REQUEST_EDIT_COVER);
    }
}
