/*
 * Shows the episodes of one movie serial in a management list and lets the owner sort, delete,
 * publish, revert to draft, share and re-cover each one. The base list fragment loads pages into
 * mAdapter, which this class replaces with MovieDeleteAdapter. Its row holder wires each button to
 * the private methods here. Those methods call the movie repository through RxJava chains, then
 * patch single adapter rows or reload the first page. The chapter count label keeps its current
 * total in its view tag so a deletion can adjust it without a reload, and cover editing runs in
 * two stages: editMovieCover opens the editor, and its result comes back through onActivityResult
 * into updateMovieCover.
 */
package com.evneren.gugu.module.movie.serial.manager;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.JsonElement;
import com.evneren.gugu.R;
import com.evneren.gugu.common.dialog.CommandDialog;
import com.evneren.gugu.common.dialog.ConfirmCommand;
import com.evneren.gugu.common.dialog.OnCommandListener;
import com.evneren.gugu.common.interfaces.OnResultCallback;
import com.evneren.gugu.common.interfaces.OnShareResultListener;
import com.evneren.gugu.common.utils.JSONHelper;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.utils.ShareUtil;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.utils.event.CommonEvent;
import com.evneren.gugu.common.utils.support.recycler.AbsSingleRecyclerRegister;
import com.evneren.gugu.common.utils.support.recycler.BaseRecyclerHolder;
import com.evneren.gugu.common.utils.support.recycler.loadmore.ILoadMoreListener;
import com.evneren.gugu.common.widget.actionsheet.ActionSheet;
import com.evneren.gugu.data.center.AnalyticsUtil;
import com.evneren.gugu.data.center.FileUtil;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.data.component.qiniu.FileUploadManager;
import com.evneren.gugu.data.component.qiniu.ImageUploadManager;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.component.qiniu.UploadInfo;
import com.evneren.gugu.data.component.qiniu.model.UploadConfig;
import com.evneren.gugu.data.component.secure.SecureUtil;
import com.evneren.gugu.data.model.art.ArtInfo;
import com.evneren.gugu.data.model.art.ArtSerialInfo;
import com.evneren.gugu.data.model.movie.Movie;
import com.evneren.gugu.data.model.works.CheckWorksPayPublishStatus;
import com.evneren.gugu.data.model.works.WorksType;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.module.comic.SerialEvent;
import com.evneren.gugu.module.history.PublishHistoryActivity;
import com.evneren.gugu.module.movie.MoviePresenter;
import com.evneren.gugu.module.movie.data.EditMovieCoverData;
import com.evneren.gugu.module.movie.data.MovieCoverJson;
import com.evneren.gugu.module.movie.serial.MovieSerialItemListFragment;
import com.evneren.gugu.module.movie.serial.data.GetListDataEvent;
import com.evneren.gugu.module.movie.serial.manager.sort.MovieSortActivity;
import com.evneren.gugu.module.movie.serial.view.BottomMoreDialog;
import com.evneren.gugu.modules.create.game.CreateUtils;
import com.evneren.gugu.modules.create.views.android.dialog.publish.ShareDialog;
import com.evneren.gugu.modules.creation.WorksPayPublishStatusDialog;
import com.evneren.gugu.modules.creation.exception.WorksPayStatusException;
import com.evneren.gugu.modules.drama.serial.view.DramaSerialListFragment;
import com.evneren.lib.app.ContextProxy;
import com.evneren.lib.core.common.HtmlStringBuilder;
import com.evneren.lib.core.common.ImageSize;
import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.core.common.StringUtils;
import com.evneren.lib.core.common.ToastUtils;
import com.evneren.lib.core.exception.ExceptionUtils;
import com.evneren.lib.core.json.JsonUtils;
import com.trello.rxlifecycle2.android.FragmentEvent;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 管理 - 单个剧集项列表
 */
public class MovieSerialItemManageListFragment extends MovieSerialItemListFragment {
    /**
     * Request code for the sort screen; onActivityResult reloads the first page only when this
     * code comes back with RESULT_OK.
     */
    private static final int REQUEST_SORT = 0xe9;

    /**
     * Packs the serial id with the inherited createBundle; the base class reads it back through
     * getDramaSerialId, which every repository call below uses.
     */
    public static MovieSerialItemManageListFragment newInstance(@NonNull String serialsId) {
        MovieSerialItemManageListFragment fragment = new MovieSerialItemManageListFragment();
        fragment.setArguments(MovieSerialItemManageListFragment.createBundle(serialsId));
        return fragment;
    }

    /**
     * Sort header added over the list in onCreateView. It stays null if the base view was null, so
     * every later use checks it before toggling visibility.
     */
    @Nullable
    private View headerSortView;

    /**
     * Adds the sort header to root_view and pads the top of the list by 40dp so the first row is
     * not drawn under the header. clipToPadding false lets rows scroll up into that padded strip.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        if(view != null) {
            ViewGroup rootView = view.findViewById(R.id.root_view);
            headerSortView = inflater.inflate(R.layout.component_comic_manage_header_sort, rootView, false);
            rootView.addView(headerSortView);

            RecyclerView recyclerView = view.findViewById(R.id.id_stickynavlayout_innerscrollview);
            recyclerView.setBackgroundColor(Color.WHITE);
            recyclerView.setPadding(0, ScreenUtil.dpToPx(40), 0, 0);
            recyclerView.setClipToPadding(false);
        }
        return view;
    }

    /**
     * Installs MovieDeleteAdapter in place of the base adapter so rows use the management layout;
     * reaching the end of the list asks the base class for the next page.
     */
    @Override
    public void setupRecyclerView(RecyclerView view) {
        mAdapter = new MovieDeleteAdapter(view);
        mAdapter.setLoadMoreListener(new ILoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadNextPage();
            }
        });
        view.setAdapter(mAdapter);
    }

    /**
     * Runs when the list has no items. It posts GetListDataEvent(true) for other listeners and
     * swaps all rows for one ComicEmptyData so ComicEmptyRegister draws the empty card. It also
     * hides the sort header, as there is nothing to sort.
     */
    @Override
    protected void setLoadingEmpty(DramaSerialListFragment.DramaListAdapter adapter) {
        EventBus.getDefault().post(new GetListDataEvent(true));
        adapter.clearData();
        adapter.addData(new ComicEmptyData());
        adapter.notifyDataSetChanged();
        if(headerSortView != null) {
            headerSortView.setVisibility(View.GONE);
        }
    }

    /**
     * Reverse of setLoadingEmpty: posts GetListDataEvent(false), drops the empty row before the
     * base class refills the list, and shows the sort header again.
     */
    @Override
    protected void clearEmptyData(DramaSerialListFragment.DramaListAdapter adapter) {
        EventBus.getDefault().post(new GetListDataEvent(false));
        adapter.clearData();
        super.clearEmptyData(adapter);
        if(headerSortView != null) {
            headerSortView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Renders the chapter count label from the group info. For paid groups, updateNums 12 and
     * shouldPayNums 3 give a grey 共12章, a grey separator, then a red 3章付费; free groups show only
     * the grey total.
     */
    @Override
    public void setDramaGroupInfo(ArtSerialInfo dramaGroupInfo) {
        super.setDramaGroupInfo(dramaGroupInfo);
        if(countView != null && dramaGroupInfo != null) {
            htmlStringBuilder.clear();
            if(dramaGroupInfo.needPay()) {
                htmlStringBuilder.appendColorStr("#999999", "共" + dramaGroupInfo.updateNums + "章")
                        .appendSpace().appendColorStr("#999999", "|").appendSpace()
                        .appendColorStr("#fc6970", dramaGroupInfo.shouldPayNums + "章付费");
            } else {
                htmlStringBuilder.appendColorStr("#999999", "共" + dramaGroupInfo.updateNums + "章");
            }
            countView.setText(htmlStringBuilder.build());
            // The tag holds the raw total as an Integer. internalDeleteSelectedItems casts it back
            // to int and subtracts the deleted items, so it must stay an int.
            countView.setTag(dramaGroupInfo.updateNums);
        }
    }

    /**
     * Reused builder for the count label, cleared before each render; it is created in
     * onViewCreated, so it is null before that point.
     */
    private HtmlStringBuilder htmlStringBuilder;
    @Nullable
    private TextView countView;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        htmlStringBuilder = new HtmlStringBuilder();

        // count_view may be absent from the layout, so both label updaters check it for null.
        countView = view.findViewById(R.id.count_view);
        TextView sortBtn = view.findViewById(R.id.tv_sort);
        sortBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The sort screen opens only when there are at least two items. With zero items or
                // one item, a toast is shown and the click returns.
                AnalyticsUtil.trackEvent("xqb78");
                //先判断剧集分组里面作品列表为空
                if (mAdapter.getSrcDataCount() == 0) {
                    ToastUtils.show(getString(R.string.serials_add_group_empty));
                    return;
                } else if (mAdapter.getSrcDataCount() == 1) {
                    ToastUtils.show(getString(R.string.serials_has_only_one));
                    return;
                }

                //跳转到分组排序
                Intent intent = MovieSortActivity.intent(v.getContext(), getDramaSerialId());
                // Started for a result so that a successful reorder triggers loadFirstPage in
                // onActivityResult.
                startActivityForResult(intent, REQUEST_SORT);
            }
        });
    }

    /**
     * Asks before deleting one item. The accept button is labelled to reconsider and does nothing.
     * The reject button is labelled delete, so deletion runs from onRejectConfirmCommand.
     */
    private void showDeleteWarningDialog(final ArtInfo artInfo) {
        CommandDialog dialog = new CommandDialog(getContext());
        ConfirmCommand command = new ConfirmCommand();
        command.title = "确认删除吗？";
        command.msg = "删除后不可恢复！";
        command.accept = "考虑一下";
        command.reject = "删除";
        dialog.setCommand(command);
        dialog.setOnCommandListener(new OnCommandListener() {
            @Override
            public void onRejectConfirmCommand(ConfirmCommand rejectedCommand) {
                internalDeleteSelectedItems(artInfo.id);
            }

            @Override
            public void onAcceptConfirmCommand(ConfirmCommand command) {

            }
        });
        dialog.show();
    }

    /**
     * Removes the given ids from the serial on the server, then patches the count label and the
     * list locally instead of reloading. The ids arrive as one string, which the count step splits
     * on commas.
     */
    private void internalDeleteSelectedItems(final String ids) {
        RepositoryProvider.getMovieRepository().removeMovieFromSerials(getDramaSerialId(), ids)
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        // The loading dialog is shown only for a live subscription; doOnTerminate
                        // below dismisses it after both success and error.
                        if(!disposable.isDisposed()) {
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
                }).subscribe(new Consumer<JsonElement>() {
            @Override
            public void accept(JsonElement jsonElement) {
                AnalyticsUtil.trackEvent("xqb77");

                //刷新漫画总数
                int oldTotal = -1;
                // oldTotal stays -1 when there is no label or no total stored by
                // setDramaGroupInfo, and in that case the label is left untouched.
                if(countView != null) {
                    if(countView.getTag() == null) {
                        oldTotal = -1;
                    } else {
                        oldTotal = (int) countView.getTag();
                    }
                }
                if(oldTotal != -1) {
                    // Counts deleted ids by splitting on commas: "7" gives 1 and "7,9" gives 2. A
                    // stored total of 12 with one id gives a label of 共11章.
                    int selectedCount = ids.split("[,]").length;
                    int newTotalCount = oldTotal - selectedCount;
                    htmlStringBuilder.clear();
                    // Only the total is adjusted; the paid part keeps the group's shouldPayNums
                    // unchanged.
                    if(mArtSerialInfo != null && mArtSerialInfo.needPay()) {
                        htmlStringBuilder.appendColorStr("#999999", "共" + newTotalCount + "章")
                                .appendSpace().appendColorStr("#999999", "|").appendSpace()
                                .appendColorStr("#fc6970", (mArtSerialInfo != null
                                        ? mArtSerialInfo.shouldPayNums : 0) + "章付费");
                    } else {
                        htmlStringBuilder.appendColorStr("#999999", "共" + newTotalCount + "章");
                    }
                    countView.setText(htmlStringBuilder.build());
                    // Stores the new total so a later deletion subtracts from it;
                    // notifyDeleteSuccess then removes the row.
                    countView.setTag(newTotalCount);
                }

                //删除剧集
                notifyDeleteSuccess(ids);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable e) throws Exception {
                CreateUtils.trace(this, "onComicToGroupSucceed() , 删除失败");
                ToastUtils.show(ExceptionUtils.getDescription(e));
            }
        });
    }

    /**
     * Posts SerialEvent.comicEvent(1) and removes the first row whose id equals targetIdLis
     * exactly, animating its removal. When no rows remain, it switches to the empty state.
     */
    private void notifyDeleteSuccess(String targetIdLis) {
        EventBus.getDefault().post(SerialEvent.comicEvent(1));
        for (Object item : mAdapter.getData()) {
            if(item instanceof ArtInfo) {
                if(TextUtils.equals(targetIdLis, ((ArtInfo) item).id)) {
                    // indexOf runs before remove so notifyItemRemoved gets the row's old position.
                    // The loop breaks right after the removal, so the list is not iterated further
                    // once it has changed.
                    int index = mAdapter.getData().indexOf(item);
                    mAdapter.getData().remove(item);
                    mAdapter.notifyItemRemoved(index);
                    break;
                }
            }
        }
        // An empty adapter would show nothing at all, so setLoadingEmpty restores the empty card
        // and hides the header.
        if(mAdapter.getData().size() == 0) {
            setLoadingEmpty(mAdapter);
        }
    }

    /**
     * Handles three results: the sort screen, which triggers a reload; request 999, which syncs
     * one row's animation flag; and the cover editor, whose result
     * MoviePresenter.onHandleMovieCoverResult recognises and forwards to updateMovieCover.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == REQUEST_SORT && resultCode == Activity.RESULT_OK) {
            loadFirstPage();
        }

        if(requestCode == 999 && resultCode == Activity.RESULT_OK) {
            // data may be null even with RESULT_OK, so hasAnim falls back to false and comicId to
            // -1, and -1 skips the update.
            boolean hasAnim = data != null && data.getBooleanExtra("extra_has_anim", false);
            int comicId = data != null ? data.getIntExtra("extra_comic_id", -1) : -1;
            if(comicId != -1) {
                List listData = mAdapter.getData();
                if(listData != null && !listData.isEmpty()) {
                    for (int i = 0; i < listData.size(); i++) {
                        Object item = listData.get(i);
                        if(item instanceof ArtInfo) {
                            ArtInfo info = (ArtInfo) item;
                            // Matches rows by comparing each string id with the numeric id as
                            // text, so 42 matches "42". Only rows whose isDynamicComic differs
                            // from hasAnim are rewritten.
                            if (TextUtils.equals(info.id, String.valueOf(comicId)) && info.isDynamicComic() != hasAnim) {
                                if(hasAnim) {
                                    // motionJson is set to a non-empty value when the result
                                    // reports animation and cleared otherwise; notifyItemChanged
                                    // then redraws only that row.
                                    info.motionJson = "fake";
                                } else {
                                    info.motionJson = "";
                                }
                                mAdapter.notifyItemChanged(i);
                            }
                        }
                    }
                }
            }
        }

        // Called for every result; the presenter decides whether it is a cover edit result and
        // only then runs the callback.
        MoviePresenter.onHandleMovieCoverResult(requestCode, resultCode, data, new OnResultCallback<EditMovieCoverData>() {
            @Override
            public void onResult(EditMovieCoverData result) {
                updateMovieCover(result);
            }
        });
    }

    /**
     * Sticky, so an event posted before this fragment registered is still delivered. For types 6,
     * 13 and 7 it reloads and removes the sticky event so it is not delivered again on the next
     * registration. It then posts SerialEvent.comicEvent(3).
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEditComicEvent(CommonEvent event) {
        if(event.type == 6
                || event.type == 13
                || event.type == 7) {
            loadFirstPage();
            EventBus.getDefault().removeStickyEvent(event);

            EventBus.getDefault().post(SerialEvent.comicEvent(3));
        }
    }

    /**
     * Reloads the first page for movie events 4 and 6; all other serial events are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMovieItemChangeEvent(SerialEvent event) {
        if(event.isMovieEvent()) {
            if(event.event == 6
                    || event.event == 4) {
                loadFirstPage();
            }
        }
    }

    /**
     * Chooses a register by item class: ArtInfo items get the management row and ComicEmptyData
     * gets the empty card.
     */
    private class MovieDeleteAdapter extends ComicListAdapter {
        MovieDeleteAdapter(@Nullable RecyclerView recyclerView) {
            super(recyclerView);
        }

        @Override
        public void setupRegister() {
            addRegister(new MovieManageItemRegister());
            addRegister(new ComicEmptyRegister());
        }

        /**
         * Binds ArtInfo items to recycler_item_movie_manage_new through MovieManageItemHolder.
         */
        private class MovieManageItemRegister extends AbsSingleRecyclerRegister<ArtInfo> {
            MovieManageItemRegister() {
                super(R.layout.recycler_item_movie_manage_new);
            }

            @Override
            public Class<? extends ArtInfo> getDataClass() {
                return ArtInfo.class;
            }

            @Override
            public BaseRecyclerHolder<ArtInfo> onCreateHolder(View itemView, int viewType) {
                return new MovieManageItemHolder(itemView, viewType);
            }
        }

        /**
         * Row for one episode. Views are looked up once in the constructor, and setData rebinds
         * every listener for the current item because holders are recycled.
         */
        private class MovieManageItemHolder extends BaseRecyclerHolder<ArtInfo> {
            SimpleDraweeView coverImage;
            TextView titleView;
            TextView timeView;
            TextView viewNum;
            TextView fontNum;
            View moreBtn;
            View shareBtn;
            View publishBtn;
            ImageView publishBtnIcon;
            TextView publishBtnText;
            View editBtn;
            View draftView;
            View shouldPayLabel;

            MovieManageItemHolder(View itemView, int viewType) {
                super(itemView, viewType);
                coverImage = (SimpleDraweeView) itemView.findViewById(R.id.coverImage);
                titleView = itemView.findViewById(R.id.comic_title);
                timeView = itemView.findViewById(R.id.comic_date);
                viewNum = itemView.findViewById(R.id.like_num);
                fontNum = itemView.findViewById(R.id.font_num);
                moreBtn = itemView.findViewById(R.id.more_btn);
                shareBtn = itemView.findViewById(R.id.share_btn);
                publishBtn = itemView.findViewById(R.id.publish_btn);
                publishBtnIcon = itemView.findViewById(R.id.publish_btn_icon);
                publishBtnText = itemView.findViewById(R.id.publish_btn_text);
                editBtn = itemView.findViewById(R.id.edit_btn);
                draftView = itemView.findViewById(R.id.draft_indicator);
                shouldPayLabel = itemView.findViewById(R.id.pay_label);
            }

            @Override
            public void setData(final ArtInfo data) {
                super.setData(data);
                // Null data returns early and leaves the previous bindings in place.
                if(data == null) {
                    return;
                }
                // Drafts show the draft indicator and a publish button. Published items hide the
                // indicator, and the same button edits the cover instead.
                draftView.setVisibility(data.isPublished() ? View.GONE : View.VISIBLE);
                if(!data.isPublished()) {
                    publishBtnIcon.setImageResource(R.drawable.icon_fabupng);
                    publishBtnText.setText(R.string.publish);
                    publishBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showPublishDraftDialog(data);
                        }
                    });
                } else {
                    publishBtnIcon.setImageResource(R.drawable.icon_edit_img);
                    publishBtnText.setText("修改封面");
                    publishBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            editMovieCover(data);
                        }
                    });
                }
                // The pay label follows shouldPurchase on every bind, so a recycled row never
                // keeps the previous item's label.
                if (data.shouldPurchase()) {
                    shouldPayLabel.setVisibility(View.VISIBLE);
                } else {
                    shouldPayLabel.setVisibility(View.GONE);
                }
                // The which index follows the order in which buttons were added. Index 1 is delete
                // in both states. Index 0 reverts published items to draft and edits the cover of
                // drafts.
                moreBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(data.isPublished()) {
                            new BottomMoreDialog.Builder(v.getContext())
                                    .addButton(R.drawable.icon_caogao_108, "转为草稿")
                                    .addButton(R.drawable.icon_shanchu_108, "删除")
                                    .setOnButtonClickListener(new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            if(which == 0) {
                                                showRevertDraftWarningDialog(data);
                                            } else if(which == 1) {
                                                showDeleteWarningDialog(data);
                                            }
                                        }
                                    }).setCancelBtn("取消", new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    dialog.dismiss();
                                }
                            }).show();
                        } else {
                            new BottomMoreDialog.Builder(v.getContext())
                                    .addButton(R.drawable.icon_xiugai_108, "修改封面")
                                    .addButton(R.drawable.icon_shanchu_108, "删除")
                                    .setOnButtonClickListener(new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            if(which == 0) {
                                                editMovieCover(data);
                                            } else if(which == 1) {
                                                showDeleteWarningDialog(data);
                                            }
                                        }
                                    }).setCancelBtn("取消", new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    dialog.dismiss();
                                }
                            }).show();
                        }
                    }
                });
                // The share button records the event and then hands the item to shareSingleMovie.
                shareBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AnalyticsUtil.trackEvent("xqb79");
                        shareSingleMovie(data);
                    }
                });
                // Opens the episode editor through MoviePresenter with the fragment's context
                // proxy.
                editBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AnalyticsUtil.trackEvent("xqb81");
                        MoviePresenter.editMovieSingle(getContextProxy(), data.id);
                    }
                });
                // The cover is requested through TPUtil.parseImg with fixed size arguments; the
                // like and word counts are formatted by StringUtils.formatUnit.
                coverImage.setImageURI(TPUtil.parseImg(data.coverUrl, 91, 131));
                titleView.setText(data.title);
                timeView.setText(data.updateTime);
                viewNum.setText(StringUtils.formatUnit(data.likeNum));
                fontNum.setText(StringUtils.formatUnit(data.wordNum));
                // A tap opens the episode. A long press opens its publish history and returns true
                // so the press is consumed.
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AnalyticsUtil.trackEvent("xqb82");
                        openMovieSingle(v.getContext(), data);
                    }
                });
                itemView.setOnLongClickListener(v -> {
                    PublishHistoryActivity.openMoviePublishHistory(getContextProxy(), data.id);
                    return true;
                });
            }
        }

        /**
         * Renders ComicEmptyData as the empty card from recycler_item_art_empty.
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

            class ViewHolder extends BaseRecyclerHolder<ComicEmptyData> {
                View emptyWithData;
                View closeArtBtn;
                SimpleDraweeView artCover;
                TextView artTitle;
                TextView artAddBtn;
                View emptyNoData;
                TextView btn;

                public ViewHolder(View itemView, int viewType) {
                    super(itemView, viewType);
                    emptyWithData = itemView.findViewById(R.id.empty_with_art);
                    closeArtBtn = itemView.findViewById(R.id.close_art_btn);
                    artCover = (SimpleDraweeView) itemView.findViewById(R.id.art_image);
                    artTitle = (TextView)itemView.findViewById(R.id.art_title);
                    artAddBtn = (TextView) itemView.findViewById(R.id.art_add_btn);

                    emptyNoData = itemView.findViewById(R.id.empty_no_data);
                    btn = itemView.findViewById(R.id.add_btn);
                }

                @Override
                public void setData(ComicEmptyData data) {
                    super.setData(data);
                    // Each bind shows the no-data variant and hides the variant with an art
                    // preview.
                    emptyNoData.setVisibility(View.VISIBLE);
                    emptyWithData.setVisibility(View.GONE);
                    btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Creating a new episode needs the group id, so the button does
                            // nothing until group info has loaded.
                            if(mArtSerialInfo != null) {
                                MoviePresenter.createMovieSingle(v.getContext(), mArtSerialInfo.groupId);
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Holds no data; its class alone makes the adapter pick ComicEmptyRegister.
     */
    private class ComicEmptyData {

    }

    /**
     * Created on first need and then reused; its listener is replaced on each show.
     */
    private WorksPayPublishStatusDialog worksPayPublishStatusDialog;

    /**
     * Publishes a draft. Unless forcePublishFree is set, a paid item is first checked with
     * checkMoviePayPublishStatus. Any total status other than 1 becomes a WorksPayStatusException,
     * which skips publishing and opens the status dialog. Passing true skips the check and
     * publishes with the free flag.
     */
    private void publishDraftComicInternal(@NonNull final ArtInfo artInfo, final boolean forcePublishFree) {
        final String comicId = artInfo.id;
        //判断作品是不是有付费
        final boolean shouldPayBefore = artInfo.shouldPurchase();//修改前是否为付费漫画

        // Starting from the flag chains the check and the publish. The second switchMap runs only
        // after the first emits, so a failed check never reaches publishMovieDraft.
        Observable.just(forcePublishFree).switchMap(new Function<Boolean, ObservableSource<?>>() {
            @Override
            public ObservableSource<?> apply(Boolean forcePublishFree) throws Exception {
                //从草稿到审核需要检查付费相关状况
                if (!forcePublishFree && shouldPayBefore) {
                    return RepositoryProvider.getMovieRepository()
                            .checkMoviePayPublishStatus(comicId, artInfo.wordNum, artInfo.eventNum)
                            .map(new Function<CheckWorksPayPublishStatus, Object>() {
                                @Override
                                public Object apply(CheckWorksPayPublishStatus status) throws Exception {
                                    if (status.getTotalStatus() != 1) {
                                        throw new WorksPayStatusException(status);
                                    }
                                    return new Object();
                                }
                            });
                } else {
                    // Free items, and items forced to publish free, emit a plain Object at once so
                    // the publish step runs without a check.
                    return Observable.just(new Object());
                }
            }
        }).switchMap(new Function<Object, ObservableSource<?>>() {
            @Override
            public ObservableSource<?> apply(Object o) throws Exception {
                // Publishes under the current serial id and passes the forcePublishFree flag to
                // the server.
                return RepositoryProvider.getMovieRepository()
                        .publishMovieDraft(getDramaSerialId(), comicId, forcePublishFree);
            }
        }).compose(bindLoadingAndLife(null, false))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        AnalyticsUtil.trackEvent("xqb80");
                        // The row's paid flag after publishing is true only when the item was paid
                        // and free publishing was not forced. A paid item published free gives
                        // false.
                        boolean shouldPayNow = !forcePublishFree && shouldPayBefore;
                        updateUiByComicId(comicId, true, shouldPayNow);
                        ToastUtils.show(R.string.create_publish_success);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) throws Exception {
                        LogUtils.e(e);
                        // A pay-check failure opens the dialog with the returned status; any other
                        // error shows its description as a toast.
                        if (e instanceof WorksPayStatusException) {
                            showPayPublishStatusDialog(artInfo, ((WorksPayStatusException) e).getWorksPayStatus());
                        } else {
                            ToastUtils.show(ExceptionUtils.getDescription(e));
                        }
                    }
                });
    }


    /**
     * The dialog needs an activity, so with no existing dialog and no activity nothing is shown.
     * The listener is set on every call so its callbacks act on this artInfo rather than one from
     * an earlier show. Publish-free re-runs publishDraftComicInternal with true, and go-on-edit
     * opens the episode editor.
     */
    private void showPayPublishStatusDialog(@NonNull final ArtInfo artInfo, CheckWorksPayPublishStatus status) {
        if (worksPayPublishStatusDialog == null&& getActivity() != null) {
            worksPayPublishStatusDialog = new WorksPayPublishStatusDialog(getActivity());
        }
        if (worksPayPublishStatusDialog != null) {
            worksPayPublishStatusDialog.setOnClickWorksPayPublishStatusListener(new WorksPayPublishStatusDialog.OnClickWorksPayPublishStatusListener() {
                @Override
                public void onClickPublishFree() {
                    publishDraftComicInternal(artInfo, true);
                }

                @Override
                public void onClickGoOnEdit() {
                    MoviePresenter.editMovieSingle(getContextProxy(), artInfo.id);
                }
            });
        }
        if (worksPayPublishStatusDialog != null) {
            worksPayPublishStatusDialog.setWorksPayPublishStatus(status);
            worksPayPublishStatusDialog.show();
        }
    }


    /**
     * Finds the first row whose id matches comicId, sets its publishedInt and isPurchase to 1 or 0
     * from the two flags, and redraws that row. Nothing changes when no id matches.
     */
    private void updateUiByComicId(@NonNull String comicId, boolean publishInt, boolean isPurchase) {
        if (mAdapter != null) {
            List data = mAdapter.getData();
            int targetIndex = -1;
            if (data != null && !data.isEmpty()) {
                for (int i = 0; i < data.size(); i++) {
                    ArtInfo info = (ArtInfo) data.get(i);
                    if (TextUtils.equals(info.id, comicId)) {
                        targetIndex = i;
                        break;
                    }
                }
            }
            if (targetIndex != -1) {
                ArtInfo info = (ArtInfo) data.get(targetIndex);
                info.publishedInt = publishInt ? 1 : 0;
                info.isPurchase = isPurchase ? 1 : 0;
                mAdapter.notifyItemChanged(targetIndex);
            }
        }
    }

    /**
     * Offers a single publish action; choosing it runs the checked publish with forcePublishFree
     * false. Nothing happens when there is no activity.
     */
    private void showPublishDraftDialog(@NonNull final ArtInfo artInfo) {
        if (getActivity() == null) {
            return;
        }
        new ActionSheet.Builder(getActivity())
                .setAction(getString(R.string.publish_production_red_color_official))
                .setCancelText(getString(R.string.cancel))
                .setActionListener(new ActionSheet.ActionListener() {
                    @Override
                    public void onActionClick(ActionSheet actionSheet, int index) {
                        publishDraftComicInternal(artInfo, false);
                    }

                    @Override
                    public void onCancel(ActionSheet actionSheet) {
                    }
                })
                .show();
    }

    /**
     * Confirms the switch back to draft. The negative button, labelled confirm, runs the revert;
     * the positive button, labelled cancel, only dismisses the dialog.
     */
    private void showRevertDraftWarningDialog(final ArtInfo artInfo) {
        new CommandDialog.Builder(getContext())
                .setMessage("将作品转为草稿吗？")
                .setNegativeButton("确定",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                revertPublishDraftComicInternal(artInfo);
                            }
                        })
                .setPositiveButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
    }

    /**
     * Reverts a published item to draft on the server. On success the row is marked unpublished
     * and keeps its paid flag from shouldPurchase. The loading dialog opens on subscribe and
     * closes on success or error.
     */
    private void revertPublishDraftComicInternal(final ArtInfo artInfo) {
        RepositoryProvider.getMovieRepository()
                .revertPublishMovieDraft(getDramaSerialId(), artInfo.id)
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        if (!disposable.isDisposed()) {
                            showLoadingDialog();
                        }
                    }
                }).subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnTerminate(new Action() {
                    @Override
                    public void run() {
                        dismissLoadingDialog();
                    }
                })
                .compose(this.bindToLifecycle())
                .subscribe(new Consumer<Movie>() {
                    @Override
                    public void accept(Movie movie) throws Exception {
                        updateUiByComicId(artInfo.id, false, artInfo.shouldPurchase());
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) throws Exception {
                        LogUtils.e(e);
                        ToastUtils.show(ExceptionUtils.getDescription(e));
                    }
                });
    }

    /**
     * Builds a Movie share model from the row and the group info. Only a completed share is
     * reported to the server; cancel and failure do nothing.
     */
    private void shareSingleMovie(ArtInfo artInfo) {
        ShareDialog dialog = new ShareDialog(getContext());
        dialog.setOnShareResultListener(new OnShareResultListener() {
            @Override
            public void onShareComplete(String platformName) {
                reportShareResult(platformName, artInfo);
            }

            @Override
            public void onShareCancel() {

            }

            @Override
            public void onShareFail(String platformName) {

            }
        });

        Movie movie = new Movie();
        movie.setToken(artInfo.token);
        if(mArtSerialInfo != null) {
            movie.setGroupTitle(mArtSerialInfo.groupTitle);
            movie.setGroupDesc(mArtSerialInfo.groupDesc);
        }
        movie.setTitle(artInfo.title);
        movie.setTitleImage(artInfo.coverUrl);

        // fromSelfSerials is true when the group's author id equals the signed-in user id, and
        // stays false when group or author info is missing.
        boolean fromSelfSerials = false;
        if(mArtSerialInfo != null && mArtSerialInfo.authorInfo != null) {
            fromSelfSerials = TextUtils.equals(mArtSerialInfo.authorInfo.userId, SettingsManagement.getUserId());
        }
        dialog.setShareModel(ShareUtil.ShareModel.createMovieSingleShareModel(movie, fromSelfSerials));
        dialog.show();
    }

    /**
     * Tells the server the episode was shared. platformName is not sent, and success only writes a
     * debug log.
     */
    private void reportShareResult(@Nullable String platformName, @NonNull ArtInfo artInfo) {
        RepositoryProvider.getMovieRepository()
                .shareMovieSingle(artInfo.id)
                .compose(this.<String>bindToLifecycle())
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action() {
                    @Override
                    public void run() {
                        LogUtils.d("shareSerials(分享成功)");

                    }
                });
    }


    /**
     * Loads the episode's full info and prepares its cover data for the editor. If the episode has
     * a cover motion JSON, the file is read from a local cache, downloaded first when absent.
     * Otherwise a new MovieCoverJson holding only the title image is used.
     */
    private void editMovieCover(final ArtInfo data) {
        AnalyticsUtil.trackEvent("xqb76");
        showLoadingDialog();
        RepositoryProvider.getMovieRepository().getMovieSingleInfo(data.id).flatMap(new Function<Movie, ObservableSource<Pair<Movie, MovieCoverJson>>>() {
            @Override
            public ObservableSource<Pair<Movie, MovieCoverJson>> apply(final Movie movie) throws Exception {
                if (!TextUtils.isEmpty(movie.getCoverMotionJson())) {
                    // The local path comes from the server dir plus the remote storage path of the
                    // URL; updateMovieCover maps image URLs to local files the same way.
                    return Observable.just(FileUtil.getFile(FileUtil.getServerDir(), QiniuUtil.getQiniuPathFromUrl(movie.getCoverMotionJson()))).flatMap(new Function<File, ObservableSource<File>>() {
                        @Override
                        public ObservableSource<File> apply(final File toFile) throws Exception {
                            // A missing entry, a non-file entry or a zero-length entry is
                            // downloaded again from the fixed-up server URL into the same path.
                            if (!toFile.isFile() || !toFile.exists() || toFile.length() <= 0) {
                                return RepositoryProvider.providerDownload().download(QiniuUtil.fixQiniuServerUrl(movie.getCoverMotionJson()), toFile);
                            }
                            return Observable.just(toFile);
                        }
                    }).map(new Function<File, Pair<Movie, MovieCoverJson>>() {
                        @Override
                        public Pair<Movie, MovieCoverJson> apply(final File file) throws Exception {
                            MovieCoverJson movieCoverJson = JSONHelper.fromJson(file, MovieCoverJson.class);
                            return Pair.create(movie, movieCoverJson);
                        }
                    });
                } else {
                    MovieCoverJson movieCoverJson = new MovieCoverJson();
                    movieCoverJson.img = movie.getTitleImage();
                    return Observable.just(Pair.create(movie, movieCoverJson));
                }
            }
        }).observeOn(AndroidSchedulers.mainThread())
                .compose(this.<Pair<Movie, MovieCoverJson>>bindUntilEvent(FragmentEvent.DESTROY))
                .subscribe(new Consumer<Pair<Movie, MovieCoverJson>>() {
            @Override
            public void accept(final Pair<Movie, MovieCoverJson> pair) {
                dismissLoadingDialog();
                // The editor receives the cover JSON and the style detail. tag carries the episode
                // id so updateMovieCover knows which episode to save once the result returns
                // through onActivityResult.
                EditMovieCoverData editMovieCoverData =
                        new EditMovieCoverData(pair.second, pair.first.getStyleDetail());
                editMovieCoverData.tag = data.id;
                editMovieCoverData.worksType = WorksType.MovieSingle;
                MoviePresenter.editMovieCover(new ContextProxy(MovieSerialItemManageListFragment.this), editMovieCoverData, data.title);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) {
                // Both paths dismiss the loading dialog opened at the start; errors show the
                // throwable's raw message.
                dismissLoadingDialog();
                throwable.printStackTrace();
                ToastUtils.show(throwable.getMessage());
            }
        });
    }

    /**
     * Saves an edited cover on an io thread in three steps: make sure the cover image exists
     * remotely, upload a fresh cover JSON file, then send the image, music URL, JSON path and
     * style id to the server. A successful save reloads the first page. The method returns at once
     * when there is no data or no episode id in tag.
     */
    private void updateMovieCover(final EditMovieCoverData editMovieCoverData) {
        if (null == editMovieCoverData || TextUtils.isEmpty(editMovieCoverData.tag))
            return;
        // The JSON path is built from a random int, so each save gets its own file name.
        final String newJsonPath = QiniuUtil.newQiniuMovieCoverJsonPath(QiniuUtil.newMovieCoverJsonFileName(SecureUtil.getRandomInt()));
        Observable.just(editMovieCoverData).flatMap(new Function<EditMovieCoverData, ObservableSource<EditMovieCoverData>>() {
            @Override
            public ObservableSource<EditMovieCoverData> apply(final EditMovieCoverData editMovieCoverData) throws Exception {
                if (null != editMovieCoverData.movieCoverJson && !TextUtils.isEmpty(editMovieCoverData.movieCoverJson.img)) {
                    // If the image URL answers, the image's validity is checked. If it does not, a
                    // non-empty local copy at the mapped cache path is uploaded under that same
                    // path. When neither applies, or the cover has no image, the data passes on
                    // unchanged.
                    return RepositoryProvider.providerDownload().isUrlAccessible(QiniuUtil.fixQiniuServerUrl(editMovieCoverData.movieCoverJson.img)).flatMap(new Function<Boolean, ObservableSource<EditMovieCoverData>>() {
                        @Override
                        public ObservableSource<EditMovieCoverData> apply(Boolean isUrlAccessible) throws Exception {
                            if (isUrlAccessible) {
                                return ImageUploadManager
                                        .checkValidity(editMovieCoverData.movieCoverJson.img, UploadConfig.fromGlobalSettings())
                                        .map(new Function<String, EditMovieCoverData>() {
                                            @Override
                                            public EditMovieCoverData apply(String url) throws Exception {
                                                return editMovieCoverData;
                                            }
                                        });
                            } else {
                                File toFile = FileUtil.getFile(FileUtil.getServerDir(), QiniuUtil.getQiniuPathFromUrl(editMovieCoverData.movieCoverJson.img));
                                if (toFile.isFile() && toFile.exists() && toFile.length() > 0) {
                                    return ImageUploadManager.upload(editMovieCoverData.movieCoverJson.img, toFile, UploadConfig.fromGlobalSettings())
                                            .map(new Function<Pair<String, ImageSize>, EditMovieCoverData>() {
                                                @Override
                                                public EditMovieCoverData apply(Pair<String, ImageSize> pair) throws Exception {
                                                    return editMovieCoverData;
                                                }
                                            });
                                }
                            }
                            return Observable.just(editMovieCoverData);
                        }
                    });
                }
                return Observable.just(editMovieCoverData);
            }
        })
                .flatMap(new Function<EditMovieCoverData, ObservableSource<EditMovieCoverData>>() {
                    @Override
                    public ObservableSource<EditMovieCoverData> apply(final EditMovieCoverData editMovieCoverData) throws Exception {
                        // Writes the cover JSON to the local cache location of the new path and
                        // uploads it; this step is skipped when there is no cover JSON.
                        if (null != editMovieCoverData.movieCoverJson) {
                            File localFile = FileUtil.getFile(FileUtil.getServerDir(), QiniuUtil.getQiniuPathFromUrl(newJsonPath));
                            FileUtil.writeStrToFile(JsonUtils.toJson(editMovieCoverData.movieCoverJson), localFile);
                            return FileUploadManager.uploadProgress(newJsonPath, localFile)
                                    .filter(new Predicate<UploadInfo>() {
                                        @Override
                                        public boolean test(UploadInfo uploadInfo) throws Exception {
                                            // The upload emits progress, and only the emission at
                                            // percent 1.0 passes, so the save step runs after the
                                            // upload completes.
                                            return uploadInfo.percent == 1.0;
                                        }
                                    })
                                    .map(new Function<UploadInfo, EditMovieCoverData>() {
                                        @Override
                                        public EditMovieCoverData apply(UploadInfo uploadInfo) throws Exception {
                                            return editMovieCoverData;
                                        }
                                    });
                        }
                        return Observable.just(editMovieCoverData);
                    }
                })
                .flatMap(new Function<EditMovieCoverData, ObservableSource<Movie>>() {
                    @Override
                    public ObservableSource<Movie> apply(EditMovieCoverData editMovieCoverData) throws Exception {
                        // Missing parts are sent as empty strings. With no cover JSON the image,
                        // music and JSON path are empty, and with no style detail the style id is
                        // empty.
                        return RepositoryProvider.getMovieRepository().editGameSingleCover(editMovieCoverData.tag,
                                null != editMovieCoverData.movieCoverJson ? editMovieCoverData.movieCoverJson.img : "",
                                null != editMovieCoverData.movieCoverJson && null != editMovieCoverData.movieCoverJson.music
                                        ? editMovieCoverData.movieCoverJson.music.musicUrl : "",
                                null != editMovieCoverData.movieCoverJson ? newJsonPath : "",
                                null != editMovieCoverData.movieStyleDetail ? editMovieCoverData.movieStyleDetail.getStyleId() : "");
                    }
                })
                .subscribeOn(Schedulers.io())
                .compose(bindLoadingAndLife(null, false))
                .subscribe(new Consumer<Movie>() {
                    @Override
                    public void accept(Movie obj) throws Exception {
                        // Reloads the list rather than patching the row, so the list shows the
                        // saved cover as the server returns it.
                        loadFirstPage();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) throws Exception {
                        LogUtils.e(e);
                        ToastUtils.show(ExceptionUtils.getDescription(e));
                    }
                });
    }
}
