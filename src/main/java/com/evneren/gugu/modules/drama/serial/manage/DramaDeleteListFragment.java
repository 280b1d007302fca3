/*
 * Shows the works in one serial as an editable list, with a sort header, a remove/cancel button
 * that switches the adapter into check mode, and a sort button that opens a sort screen for a
 * result. While a per-user settings flag is still true, the first page load also fetches the
 * user's latest single comic and offers it in the empty-list row so it can be added to the serial.
 * Removal joins the selected ids with commas, asks for confirmation, posts them to the server,
 * lowers the shown count, leaves check mode and reloads page one. Results from the sort, edit and
 * add-existing screens also lead back to loadFirstPage. The adapter's selection list and check
 * flag, the delete button's tag (its state) and the count view's tag (the current count) are the
 * shared state.
 */
package com.evneren.gugu.modules.drama.serial.manage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.JsonElement;
import com.evneren.gugu.R;
import com.evneren.gugu.common.api.core.Request;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.utils.ToastUtil;
import com.evneren.gugu.common.utils.rx.RxUtil;
import com.evneren.gugu.common.utils.support.recycler.AbsSingleRecyclerRegister;
import com.evneren.gugu.common.utils.support.recycler.BaseRecyclerHolder;
import com.evneren.gugu.common.utils.support.recycler.loadmore.ILoadMoreListener;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.data.model.art.ArtInfo;
import com.evneren.gugu.data.model.art.ArtSerialInfo;
import com.evneren.gugu.data.model.comic.UserSingleComic;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.module.comic.SerialEvent;
import com.evneren.gugu.modules.common_dialog.CommonDialog;
import com.evneren.gugu.modules.drama.event.GetListDataEvent;
import com.evneren.gugu.modules.drama.serial.manage.add.AddDramaDialog;
import com.evneren.gugu.modules.drama.serial.manage.add.AddDramaToSerialActivity;
import com.evneren.gugu.modules.drama.serial.manage.sort.DramaSortActivity;
import com.evneren.gugu.modules.drama.serial.view.DramaSerialListFragment;
import com.evneren.gugu.modules.drama.single.AddDramaSingleActivity;
import com.evneren.gugu.modules.web_h5.H5PlaysActivity;
import com.evneren.lib.core.common.CollectionUtils;
import com.evneren.lib.core.common.ToastUtils;
import com.evneren.lib.core.exception.ExceptionUtils;
import com.trello.rxlifecycle2.android.FragmentEvent;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

public class DramaDeleteListFragment extends DramaSerialListFragment {
    /**
     * States of the delete button, stored as its view tag. DEFAULT means check mode is off and a
     * click turns it on. CANCEL means check mode is on with nothing selected. DELETE means at
     * least one item is selected and a click asks to remove them.
     */
    private static final int STATE_DEFAULT = 0;
    private static final int STATE_CANCEL = 1;
    private static final int STATE_DELETE = 2;
    /**
     * Request codes for startActivityForResult, matched in onActivityResult; they must stay
     * distinct.
     */
    private static final int REQUEST_SORT = 233;
    private static final int REQUEST_EDIT = 234;
    private static final int REQUEST_ADD_EXIST = 235;

    /**
     * Its tag holds the serial's chapter count as an int, so a removal can subtract locally
     * without refetching.
     */
    @Nullable
    private TextView countView;
    @Nullable
    private TextView deleteView;
    @Nullable
    private View headerSortView;
    /**
     * Set only when the fetched latest comic has a non-null single id. It is handed to the
     * empty-list row and cleared by closeCurrentEmptyArtInfo.
     */
    @Nullable
    private UserSingleComic latestSingleComic;

    /**
     * The serial id goes into the arguments through the parent's createBundle, which lets the
     * fragment be recreated with it.
     */
    public static DramaDeleteListFragment newInstance(@NonNull String serialId) {
        final DramaDeleteListFragment fragment = new DramaDeleteListFragment();
        fragment.setArguments(createBundle(serialId));
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // If the parent returns no view, no header is added and the list keeps its own styling.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        if (view != null) {
            final ViewGroup rootView = view.findViewById(R.id.root_view);
            // The header is inflated without attaching and then added by hand. The 40dp top
            // padding, with clipToPadding off, makes the first row start below the header while
            // scrolled rows can still draw in the padded area.
            headerSortView = inflater.inflate(R.layout.component_drama_list_header_sort_del, rootView, false);
            rootView.addView(headerSortView);

            final RecyclerView recyclerView = view.findViewById(R.id.id_stickynavlayout_innerscrollview);
            recyclerView.setBackgroundColor(Color.WHITE);
            recyclerView.setPadding(0, ScreenUtil.dpToPx(40f), 0, 0);
            recyclerView.setClipToPadding(false);
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        // 如果拉取了续接的单篇作品，就表示不再是第一次
        if (latestSingleComic != null) {
            SettingsManagement.user().put("first_create_serial_add_latest", false);
        }
        super.onDestroyView();
    }

    @Override
    public Observable<List<ArtInfo>> createRequest() {
        // Defaults to true when the key was never stored, so a user's first serial gets the
        // latest-comic suggestion.
        final boolean isFirst = SettingsManagement.user().getBoolean("first_create_serial_add_latest", true);
        // Only the first page, and only until the user-level flag is cleared, also fetches the
        // latest single comic. zipWith waits for both requests. An error in the latest-comic request
        // yields a placeholder, so only a list error fails the whole page load.
        if (mCurrentPage == 1 && isFirst) {
            return super.createRequest().zipWith(getNewestEditArt().onErrorReturnItem(new UserSingleComic()), new BiFunction<List<ArtInfo>, UserSingleComic, List<ArtInfo>>() {
                @Override
                public List<ArtInfo> apply(List<ArtInfo> artInfos, UserSingleComic userSingleComic) {
                    // A placeholder from onErrorReturnItem, or from an empty result, fails this
                    // check, so latestSingleComic keeps its previous value. The list itself is
                    // passed through unchanged.
                    if (userSingleComic.getSingle_id() != null) {
                        latestSingleComic = userSingleComic;
                    }
                    return artInfos;
                }
            });
        }
        return super.createRequest();
    }

    /**
     * Reduces the repository's list to its first element. An empty list becomes an empty
     * UserSingleComic, which createRequest tells apart from a real item by its single id.
     */
    private Observable<UserSingleComic> getNewestEditArt() {
        return RepositoryProvider.getDramaRepository().getLatestSingleComic().map(new Function<List<UserSingleComic>, UserSingleComic>() {
            @Override
            public UserSingleComic apply(List<UserSingleComic> artInfoList) {
                if (artInfoList.size() >= 1) {
                    return artInfoList.get(0);
                }
                return new UserSingleComic();
            }
        });
    }

    @Override
    public void setupRecyclerView(RecyclerView recyclerView) {
        // Replaces the parent's adapter, so every cast of mAdapter to DramaDeleteAdapter in this
        // class depends on this line. Scrolling to the end loads the next page.
        mAdapter = new DramaDeleteAdapter(recyclerView);
        mAdapter.setLoadMoreListener(new ILoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadNextPage();
            }
        });
        recyclerView.setAdapter(mAdapter);
    }

    /**
     * Used when the loaded list is empty. Other screens are told through GetListDataEvent(true).
     * The adapter then holds exactly one ComicEmptyData row, which shows the latest comic if one
     * was fetched and the plain empty layout otherwise. The sort header is hidden because there is
     * nothing to sort.
     */
    @Override
    protected void setLoadingEmpty(DramaListAdapter adapter) {
        EventBus.getDefault().post(new GetListDataEvent(true));
        adapter.clearData();
        adapter.addData(new ComicEmptyData(latestSingleComic));
        adapter.notifyDataSetChanged();
        if (headerSortView != null) {
            headerSortView.setVisibility(View.GONE);
        }
    }

    /**
     * Posts the opposite event and clears the adapter before the parent's handling, which removes
     * any leftover empty row. It then shows the sort header again.
     */
    @Override
    protected void clearEmptyData(DramaListAdapter adapter) {
        EventBus.getDefault().post(new GetListDataEvent(false));
        adapter.clearData();
        super.clearEmptyData(adapter);
        if (headerSortView != null) {
            headerSortView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the count as "共N章" and also keeps N in the tag, which internalDeleteSelectedItems
     * reads back after a removal.
     */
    @Override
    public void setDramaGroupInfo(ArtSerialInfo artSerialInfo) {
        super.setDramaGroupInfo(artSerialInfo);
        if (countView != null && artSerialInfo != null) {
            countView.setText(String.format(Locale.CHINA, "共%d章", artSerialInfo.updateNums));
            countView.setTag(artSerialInfo.updateNums);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        countView = view.findViewById(R.id.count_view);
        deleteView = view.findViewById(R.id.tv_delete);
        setDeleteTextState(STATE_DEFAULT);
        final DramaDeleteAdapter adapter = (DramaDeleteAdapter) mAdapter;
        if (deleteView != null) {
            deleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // An empty serial shows a toast and leaves the button state unchanged.
                    if (mAdapter.getSrcDataCount() == 0) {
                        ToastUtil.makeToast(getString(R.string.serials_add_group_empty));
                        return;
                    }
                    // A missing tag leaves state at -1, so no branch matches and the click does
                    // nothing. Example: DEFAULT enters check mode and becomes CANCEL; ticking a
                    // row makes it DELETE; a further click opens the confirm dialog.
                    int state = -1;
                    if (deleteView.getTag() != null) {
                        state = (int) deleteView.getTag();
                    }
                    if (state == STATE_DEFAULT) {
                        adapter.setCheckMode(true);
                        setDeleteTextState(STATE_CANCEL);
                    } else if (state == STATE_CANCEL) {
                        adapter.setCheckMode(false);
                        setDeleteTextState(STATE_DEFAULT);
                    } else if (state == STATE_DELETE) {
                        deleteSelectedItems();
                    }
                }
            });
        }

        // Sorting needs at least two works. Zero or one work only shows a toast.
        final TextView sortView = view.findViewById(R.id.tv_sort);
        sortView.setText("排序");
        sortView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mAdapter.getSrcDataCount() == 0) {
                    ToastUtil.makeToast(getString(R.string.serials_add_group_empty));
                    return;
                }
                if (mAdapter.getSrcDataCount() == 1) {
                    ToastUtil.makeToast(getString(R.string.drama_list_num_one));
                    return;
                }
                final String artSerialId = getDramaSerialId();
                Intent intent = DramaSortActivity.intent(view.getContext(), artSerialId);
                // The sort screen's result is handled in onActivityResult, and only RESULT_OK
                // reloads.
                startActivityForResult(intent, REQUEST_SORT);
            }
        });
    }

    /**
     * Text, colour and tag are updated together. DEFAULT and DELETE share the same text but differ
     * in colour, so only the tag tells them apart. Any other state value leaves the view
     * untouched.
     */
    private void setDeleteTextState(int state) {
        if (deleteView == null) {
            return;
        }
        if (state == STATE_DEFAULT) {
            deleteView.setText("移除");
            deleteView.setTextColor(ContextCompat.getColor(getContext(), R.color.color_999999));
            deleteView.setTag(STATE_DEFAULT);
        } else if (state == STATE_CANCEL) {
            deleteView.setText("取消");
            deleteView.setTextColor(ContextCompat.getColor(getContext(), R.color.color_fc6970));
            deleteView.setTag(STATE_CANCEL);
        } else if (state == STATE_DELETE) {
            deleteView.setText("移除");
            deleteView.setTextColor(ContextCompat.getColor(getContext(), R.color.color_fc6970));
            deleteView.setTag(STATE_DELETE);
        }
    }

    /**
     * The ids are read before the dialog opens. An empty string means nothing is selected, so no
     * dialog is shown.
     */
    private void deleteSelectedItems() {
        final String ids = ((DramaDeleteAdapter) mAdapter).getSelectedIds();
        if (TextUtils.isEmpty(ids)) {
            return;
        }
        CommonDialog.setView(getContext(), "要把作品移出连载吗？", "确认", "取消", new CommonDialog.ICommonDialogCallback() {
            @Override
            public void onClickConfirm() {
                internalDeleteSelectedItems(ids);
            }
        });
    }

    private void internalDeleteSelectedItems(final String ids) {
        showLoadingDialog();
        // Sends the serial id and the comma-joined drama ids. The call is bound to the fragment
        // until DESTROY, so no callbacks reach a destroyed fragment. The loading dialog is
        // dismissed after either success or error.
        Request.build("?m=Api&c=ChumanDramaGroup&a=del_drama_from_group")
                .setMethod(1)
                .addBodyParams("group_id", getDramaSerialId())
                .addBodyParams("drama_id_str", ids)
                .rx()
                .compose(RxUtil.<ApiResult>bindUntilEvent(DramaDeleteListFragment.this, FragmentEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .doAfterTerminate(new Action() {
                    @Override
                    public void run() {
                        dismissLoadingDialog();
                    }
                })
                .subscribe(new Consumer<ApiResult>() {
                    @Override
                    public void accept(ApiResult result) {
                        // update count
                        if (countView != null) {
                            // Example: tag 10 and ids "3,7,9" split into 3 parts, so the view
                            // shows 共7章 and the tag becomes 7. Without a tag, count stays -1 and
                            // the text is left as is.
                            int count = -1;
                            if (countView.getTag() != null) {
                                count = (int) countView.getTag();
                            }
                            if (count != -1) {
                                final int itemCount = ids.split("[,]").length;
                                count -= itemCount;
                                countView.setText(String.format(Locale.CHINA, "共%d章", count));
                                countView.setTag(count);
                            }
                        }

                        // The count is updated before the reload, so the new number shows even
                        // before fresh serial info arrives.
                        notifyDeleteSuccess();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        // On failure, check mode and the selection are kept, so the user can retry
                        // the removal.
                        ToastUtil.makeToast(throwable.getMessage());
                        throwable.printStackTrace();
                    }
                });
    }

    /**
     * Leaving check mode also clears the selection. A SerialEvent is posted so other screens can
     * react, the button goes back to DEFAULT, and page one is reloaded from the server.
     */
    private void notifyDeleteSuccess() {
        ((DramaDeleteAdapter) mAdapter).setCheckMode(false);
        EventBus.getDefault().post(SerialEvent.dramaEvent(1));
        setDeleteTextState(STATE_DEFAULT);
        loadFirstPage();
    }

    /**
     * Clearing the flag means later first-page loads skip the latest-comic request. Clearing the
     * field stops setLoadingEmpty from offering the comic again.
     */
    private void closeCurrentEmptyArtInfo() {
        SettingsManagement.user().put("first_create_serial_add_latest", false);
        latestSingleComic = null;
        if (mAdapter != null) {
            final List data = mAdapter.getData();
            if (!CollectionUtils.isEmpty(data)) {
                ComicEmptyData target = null;
                // Finds the first ComicEmptyData row and stops there. Nulling its artInfo in place
                // makes the row rebind to the plain empty layout after the refresh.
                for (Object item : data) {
                    if (item instanceof ComicEmptyData) {
                        target = (ComicEmptyData) item;
                    }
                    if (target != null) {
                        break;
                    }
                }
                if (target != null) {
                    target.artInfo = null;
                    mAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Adds the single work to the serial by its groupId and reloads page one on success, so the
     * work appears in the list. Errors show a toast with the exception's description.
     */
    private void addDramaToSerial(ArtSerialInfo mArtSerialInfo, String singleId) {
        RepositoryProvider.getDramaRepository()
                .addDramaToDramaSerials(mArtSerialInfo.groupId, singleId)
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
     * Sorting reloads only on RESULT_OK. The edit and add-existing screens reload for any result
     * code, so returning without a change still refreshes the list.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_SORT && resultCode == Activity.RESULT_OK) {
            loadFirstPage();
        }

        if (requestCode == REQUEST_EDIT) {
            loadFirstPage();
        }

        if (requestCode == REQUEST_ADD_EXIST) {
            loadFirstPage();
        }
    }

    /**
     * Offers two paths. "New" creates a single work in this serial and passes the serial cover
     * when serial info is loaded, or null otherwise. "Add" picks from existing works.
     */
    private void showAddDramaDialog() {
        final AddDramaDialog dialog = new AddDramaDialog(getContext());
        dialog.setOnActionListener(new AddDramaDialog.OnActionListener() {
            @Override
            public void onClickNew() {
                AddDramaSingleActivity.openCreate(DramaDeleteListFragment.this, getDramaSerialId(), mArtSerialInfo != null ? mArtSerialInfo.groupCoverUrl : null);
            }

            @Override
            public void onClickAdd() {
                addDramaFromExist();
            }
        });
        dialog.show();
    }

    /**
     * The result comes back as REQUEST_ADD_EXIST and always reloads page one.
     */
    private void addDramaFromExist() {
        startActivityForResult(AddDramaToSerialActivity.intent(getContext(), getDramaSerialId()), REQUEST_ADD_EXIST);
    }

    /**
     * Adds check mode to the parent list. mSelectedData holds the chosen ArtInfo objects in tap
     * order, and membership is tested with contains, so it follows ArtInfo's equals.
     */
    private class DramaDeleteAdapter extends DramaListAdapter {
        private boolean mInCheckMode = false;
        private List<ArtInfo> mSelectedData = new ArrayList<>();

        DramaDeleteAdapter(@Nullable RecyclerView recyclerView) {
            super(recyclerView);
        }

        /**
         * Setting the current value again does nothing. Leaving check mode drops the selection.
         * Every row is rebound so checkboxes show or hide.
         */
        void setCheckMode(boolean checkMode) {
            if (checkMode != this.mInCheckMode) {
                this.mInCheckMode = checkMode;
                if (!mInCheckMode) {
                    mSelectedData.clear();
                }
                DramaDeleteAdapter.this.notifyDataSetChanged();
            }
        }

        /**
         * Ids are joined in selection order with no trailing comma. For example, picking ids 7
         * then 3 gives "7,3". No selection gives "", which deleteSelectedItems treats as nothing
         * to do.
         */
        String getSelectedIds() {
            final StringBuilder builder = new StringBuilder();
            for (int i = 0; i < mSelectedData.size(); i++) {
                final ArtInfo item = mSelectedData.get(i);
                builder.append(item.id);
                if (i != mSelectedData.size() - 1) {
                    builder.append(",");
                }
            }
            return builder.toString();
        }

        /**
         * One register draws work rows with checkboxes, and the other draws the single empty-list
         * row.
         */
        @Override
        public void setupRegister() {
            addRegister(new DeleteRegister());
            addRegister(new ComicEmptyRegister());
        }

        private class DeleteRegister extends DramaItemRegister {
            @Override
            public BaseRecyclerHolder<ArtInfo> onCreateHolder(View itemView, int viewType) {
                return new DeleteViewHolder(itemView, viewType);
            }
        }

        private class DeleteViewHolder extends ViewHolder {
            ImageView checkbox;

            DeleteViewHolder(View itemView, int viewType) {
                super(itemView, viewType);
                checkbox = itemView.findViewById(R.id.checkbox);
            }

            @Override
            public void setData(final ArtInfo data) {
                super.setData(data);
                if (mInCheckMode) {
                    checkbox.setVisibility(View.VISIBLE);
                    if (mSelectedData.contains(data)) {
                        checkbox.setImageResource(R.drawable.icon_tick_new);
                    } else {
                        checkbox.setImageResource(R.drawable.icon_untick);
                    }
                } else {
                    checkbox.setVisibility(View.GONE);
                }

                // The edit button is always visible, even in check mode, and opens content editing
                // with REQUEST_EDIT, which reloads on return.
                editView.setVisibility(View.VISIBLE);
                editView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        H5PlaysActivity.editDramaContentByID(DramaDeleteListFragment.this, data.id, REQUEST_EDIT);
                    }
                });
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A tap toggles membership. The button moves to DELETE when at least one
                        // item is selected and back to CANCEL when none are. Only the tapped row
                        // is refreshed, found by its index in the adapter data; all rows are
                        // refreshed if no data list is available.
                        if (mInCheckMode) {
                            if (mSelectedData.contains(data)) {
                                mSelectedData.remove(data);
                            } else {
                                mSelectedData.add(data);
                            }
                            if (mSelectedData.size() > 0) {
                                setDeleteTextState(STATE_DELETE);
                            } else {
                                setDeleteTextState(STATE_CANCEL);
                            }
                            final List cs = mAdapter.getData();
                            if (cs != null) {
                                final int updateViewIndex = cs.indexOf(data);
                                mAdapter.notifyItemChanged(updateViewIndex);
                            } else {
                                mAdapter.notifyDataSetChanged();
                            }
                        } else {
                            // Outside check mode, tapping a row opens its editor instead of
                            // selecting it.
                            H5PlaysActivity.editDramaByID(DramaDeleteListFragment.this, data.id, REQUEST_EDIT);
                        }
                    }
                });
            }
        }

        /**
         * Binds the ComicEmptyData row that setLoadingEmpty puts in place of the list.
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
                    artCover = itemView.findViewById(R.id.art_image);
                    artTitle = itemView.findViewById(R.id.art_title);
                    artAddBtn = itemView.findViewById(R.id.art_add_btn);
                    emptyNoData = itemView.findViewById(R.id.empty_no_data);
                    btn = itemView.findViewById(R.id.add_btn);
                }

                @Override
                public void setData(final ComicEmptyData data) {
                    super.setData(data);

                    // A null artInfo shows the plain empty layout. Otherwise the latest comic's
                    // cover and title are shown, with a close button that drops the suggestion and
                    // an add button that puts it into this serial.
                    if (data.artInfo == null) {
                        emptyNoData.setVisibility(View.VISIBLE);
                        emptyWithData.setVisibility(View.GONE);
                    } else {
                        emptyNoData.setVisibility(View.GONE);
                        emptyWithData.setVisibility(View.VISIBLE);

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
                                // The tap is ignored until serial info has loaded, because
                                // addDramaToSerial needs its groupId.
                                if (mArtSerialInfo != null) {
                                    addDramaToSerial(mArtSerialInfo, data.artInfo.getSingle_id());
                                }
                            }
                        });
                    }

                    // This add button gets its listener in both layouts. It opens the add dialog
                    // only once serial info is loaded.
                    btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mArtSerialInfo != null) {
                                showAddDramaDialog();
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Model for the empty row. artInfo is mutable so closeCurrentEmptyArtInfo can clear it in
     * place before a refresh.
     */
    private class ComicEmptyData {
        UserSingleComic artInfo;

        ComicEmptyData(UserSingleComic artInfo) {
            this.artInfo = artInfo;
        }
    }
}
