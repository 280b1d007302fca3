/*
 * Shows the current user's single works as a pull-to-refresh list with paging, an optional header
 * row and an empty state, and leaves every decision to a presenter. Each factory stores a mode
 * under "extra_type", and createPresenter turns that mode into one of three presenter classes.
 * onViewCreated wires the views and the adapter's two row registers, routes refresh, load-more,
 * retry and click events to the presenter, then starts the first load. The presenter answers
 * through the View methods: setHeadData, resetData, addPageData, the loading and empty states, and
 * the dialogs. Row binding also asks the presenter for its mode, whether to show the mark and
 * whether to show the more button.
 */
package com.evneren.gugu.module.works.manage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.base.mvp.MvpFragment;
import com.evneren.gugu.common.dialog.CommandDialog;
import com.evneren.gugu.common.dialog.ConfirmCommand;
import com.evneren.gugu.common.interfaces.ICustomDialog;
import com.evneren.gugu.common.interfaces.OnLoadingAgainListener;
import com.evneren.gugu.common.interfaces.OnShareResultListener;
import com.evneren.gugu.common.utils.DialogUtil;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.utils.ShareUtil;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.utils.support.recycler.AbsRecyclerRegister;
import com.evneren.gugu.common.utils.support.recycler.AbsSingleRecyclerRegister;
import com.evneren.gugu.common.utils.support.recycler.BaseRecyclerHolder;
import com.evneren.gugu.common.utils.support.recycler.loadmore.LoadMoreRecyclerAdapter;
import com.evneren.gugu.common.widget.pull_to_refresh.ChuManRefreshLayout;
import com.evneren.gugu.data.center.AnalyticsUtil;
import com.evneren.gugu.data.model.comic.UserSingleComic;
import com.evneren.gugu.module.works.manage.presenter.ComicPlaysSingleFragmentPresenter;
import com.evneren.gugu.module.works.manage.presenter.ComicSingleFragmentPresenter;
import com.evneren.gugu.module.works.manage.presenter.WorksSingleFragmentPresenter;
import com.evneren.gugu.modules.club.ComicClubQuitDialog;
import com.evneren.gugu.modules.create.views.android.dialog.publish.ShareDialog;
import com.evneren.gugu.modules.creation.CreationPresenter;
import com.evneren.gugu.modules.drama.single.AddDramaSingleActivity;
import com.evneren.gugu.modules.web_h5.domain.H5DreamTitleVal;
import com.evneren.lib.app.ContextProxy;
import com.evneren.lib.core.app.ResourcesUtils;

import java.util.List;

public class WorksSingleFragment extends MvpFragment<WorksSingleFragmentPresenter> implements WorksSingleFragmentPresenter.View {


    /**
     * Mode values stored under "extra_type" and read back in createPresenter; no mode 1 is defined
     * here, so a stored 1 falls through to the default presenter.
     */
    public static final int MODE_SINGLE = 0;
    public static final int MODE_ONLY_COMIC = 2;
    public static final int MODE_ONLY_COMIC_PLAY = 3;

    /**
     * Each factory differs only in the mode it stores, and createPresenter reads that argument, so
     * these factories are how a caller picks the presenter.
     */
    public static WorksSingleFragment newSingleInstance() {
        WorksSingleFragment fragment = new WorksSingleFragment();
        Bundle arguments = new Bundle();
        arguments.putInt("extra_type", MODE_SINGLE);
        fragment.setArguments(arguments);
        return fragment;
    }

    public static WorksSingleFragment newOnlyComicInstance() {
        WorksSingleFragment fragment = new WorksSingleFragment();
        Bundle arguments = new Bundle();
        arguments.putInt("extra_type", MODE_ONLY_COMIC);
        fragment.setArguments(arguments);
        return fragment;
    }

    public static WorksSingleFragment newOnlyComicPlayInstance() {
        WorksSingleFragment fragment = new WorksSingleFragment();
        Bundle arguments = new Bundle();
        arguments.putInt("extra_type", MODE_ONLY_COMIC_PLAY);
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * Replaced by a new popup on every showMorMenu call; only the latest one is kept.
     */
    private MoreMenuPopupWindow pwMoreMenu;
    private ChuManRefreshLayout refreshLayout;
    private LoadMoreRecyclerAdapter adapter;
    private RelativeLayout rlEmpty;
    private TextView tvCreateComic, tvCreatePlays;
    private RecyclerView rvList;
    /**
     * Both dialogs are created on first use and then reused, so later calls only swap in a new
     * model or command.
     */
    private ShareDialog shareDialog;
    private CommandDialog commandDialog;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_works_single, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rvList = view.findViewById(R.id.rv_list);
        rlEmpty = view.findViewById(R.id.rl_empty);
        tvCreateComic = view.findViewById(R.id.tv_crate_comic);
        tvCreatePlays = view.findViewById(R.id.tv_crate_plays);
        refreshLayout = view.findViewById(R.id.refresh);
        tvCreateComic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getPresenter().onClickCreateComic();
            }
        });
        tvCreatePlays.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getPresenter().onClickCreatePlays();
            }
        });

        // The adapter holds header rows ahead of data rows; notifyDataItem and the item decoration
        // both rely on that order.
        adapter = new LoadMoreRecyclerAdapter(rvList);

        // Data rows are bound through UserSingleComic and header rows through HeaderHolderData;
        // the adapter picks a register by the class of each item.
        adapter.addRegister(new AbsSingleRecyclerRegister<UserSingleComic>(R.layout.item_works_single) {
            @Override
            public Class<? extends UserSingleComic> getDataClass() {
                return UserSingleComic.class;
            }

            @Override
            public BaseRecyclerHolder<UserSingleComic> onCreateHolder(View view, int viewType) {
                return new WorksSingleViewHolder(view, viewType);
            }
        });
        adapter.addRegister(new WorksSingleHeaderRegister());

        // Called from the adapter's own retry view, for example after showLoadingFail, and reloads
        // without forcing the pull indicator.
        adapter.setOnLoadingAgainListener(new OnLoadingAgainListener() {
            @Override
            public void onLoadingAgain(View view) {
                getPresenter().refresh(false);
            }
        });

        // A pull gesture and a successful return from request 999 both call refresh(true); the
        // first load and the adapter retry call refresh(false).
        refreshLayout.setRefreshListener(new ChuManRefreshLayout.IRefreshListener() {
            @Override
            public void onRefresh() {
                getPresenter().refresh(true);
            }
        });
        refreshLayout.setLodeMoreListener(new ChuManRefreshLayout.ILodeMoreListener() {
            @Override
            public void onLodeMore() {
                getPresenter().loadMore();
            }
        });


        rvList.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        rvList.setAdapter(adapter);

        rvList.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // getChildAdapterPosition can return RecyclerView.NO_POSITION (-1) for a view
                // being removed; such a view fails the header test and gets the normal gap.
                int itemPosition = parent.getChildAdapterPosition(view);
                // no spacing below the header item
                if (itemPosition == 0 && adapter.getHeadList().size() > 0 && adapter.getHeadList().get(0) instanceof WorksSingleFragment.HeaderHolderData) {
                    return;
                }
                // Every other row, including the first data row when there is no header, gets a
                // bottom gap whose size comes from the presenter.
                outRect.set(0, 0, 0, getPresenter().getItemDecorationSize());
            }
        });
        // Starts the first load once all listeners and the adapter are in place, so presenter
        // callbacks can safely touch them.
        getPresenter().refresh(false);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 999 with RESULT_OK triggers a reload; any other result, including a
        // cancel, leaves the list as it is.
        if (requestCode == 999 && resultCode == Activity.RESULT_OK) {
            getPresenter().refresh(true);
        }
    }

    @NonNull
    @Override
    public WorksSingleFragmentPresenter getPresenter() {
        return super.getPresenter();
    }

    @NonNull
    @Override
    protected WorksSingleFragmentPresenter createPresenter() {
        // Missing arguments or an unknown mode both fall back to WorksSingleFragmentPresenter; for
        // example a stored mode of 1 matches no branch and reaches the last return.
        if (getArguments() != null) {
            int mode = getArguments().getInt("extra_type", MODE_SINGLE);
            if (mode == MODE_SINGLE) {
                return new WorksSingleFragmentPresenter(this);
            } else if (mode == MODE_ONLY_COMIC) {
                return new ComicSingleFragmentPresenter(this);
            } else if (mode == MODE_ONLY_COMIC_PLAY) {
                return new ComicPlaysSingleFragmentPresenter(this);
            }
        }
        return new WorksSingleFragmentPresenter(this);
    }

    @Override
    public void setHeadData(Object headData) {
        // Clearing first keeps at most one header in the adapter, which the item decoration's
        // position-0 check depends on.
        adapter.clearHead();
        adapter.addHead(headData);
    }

    @Override
    public void resetData(List<UserSingleComic> data) {
        // Only data rows are replaced; the header stays until setHeadData is called again, and
        // finishRefreshing ends the pull indicator.
        adapter.clearData();
        adapter.addDataList(data);
        adapter.notifyDataSetChanged();
        refreshLayout.finishRefreshing();
    }

    @Override
    public void addPageData(List<UserSingleComic> data) {
        // Appends a page after the existing rows and ends the load-more indicator; the whole list
        // is redrawn, not just the new range.
        adapter.addDataList(data);
        adapter.notifyDataSetChanged();
        refreshLayout.finishLoadmore();
    }

    @Override
    public void showLoading() {
        // The loading state lives inside the adapter's empty slot while the list stays visible;
        // closeLoading removes it and showLoadingFail passes a different first argument.
        rlEmpty.setVisibility(View.GONE);
        rvList.setVisibility(View.VISIBLE);
        adapter.setEmpty(0, 0, 0);
    }

    @Override
    public void closeLoading() {
        rlEmpty.setVisibility(View.GONE);
        rvList.setVisibility(View.VISIBLE);
        adapter.cancelEmpty();
    }

    @Override
    public void showLoadingFail() {
        rlEmpty.setVisibility(View.GONE);
        rvList.setVisibility(View.VISIBLE);
        adapter.setEmpty(1, 0, 0);
    }

    @Override
    public void showEmpty() {
        // Leaves both create buttons as they were, unlike the two mode-specific empty states
        // below, which force one button on and the other off.
        rlEmpty.setVisibility(View.VISIBLE);
        rvList.setVisibility(View.GONE);
        refreshLayout.finishRefreshing();
    }

    @Override
    public void showOnlyComicEmpty() {
        rlEmpty.setVisibility(View.VISIBLE);
        tvCreateComic.setVisibility(View.VISIBLE);
        ((ViewGroup.MarginLayoutParams) tvCreateComic.getLayoutParams()).setMargins(0, 0, 0, 0);
        tvCreatePlays.setVisibility(View.GONE);
        ((ViewGroup.MarginLayoutParams) tvCreatePlays.getLayoutParams()).setMargins(0, 0, 0, 0);
        rvList.setVisibility(View.GONE);
        refreshLayout.finishRefreshing();
    }

    @Override
    public void showOnlyComicPlayEmpty() {
        rlEmpty.setVisibility(View.VISIBLE);
        tvCreateComic.setVisibility(View.GONE);
        ((ViewGroup.MarginLayoutParams) tvCreateComic.getLayoutParams()).setMargins(0, 0, 0, 0);
        tvCreatePlays.setVisibility(View.VISIBLE);
        ((ViewGroup.MarginLayoutParams) tvCreatePlays.getLayoutParams()).setMargins(0, 0, 0, 0);
        rvList.setVisibility(View.GONE);
        refreshLayout.finishRefreshing();
    }

    @Override
    public LoadMoreRecyclerAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void notifyDataItem(int position) {
        // The position passed in counts data rows only, so the header count is added; with one
        // header, data row 3 becomes adapter position 4, and a result past the end is ignored.
        position += adapter.getHeadList().size();
        if (position < adapter.getItemCount()) {
            adapter.notifyItemChanged(position);
        }
    }

    @Override
    public void showDelDialog(String msg, ICustomDialog listener) {
        // The delete dialog and its result go straight to the presenter's listener; this fragment
        // keeps no reference to it.
        DialogUtil.createCustomDialog(getContext(), ResourcesUtils.getString(R.string.gugu_customdialog_deletetitle),
                msg, 2, listener);
    }

    @Override
    public void showDelComicErrorDialog(String msg) {
        ComicClubQuitDialog dialog = new ComicClubQuitDialog(getContext());
        dialog.setDialogMsg(R.drawable.icon_jinggao_100, msg, "", ResourcesUtils.getString(R.string.i_known));
        dialog.show();
    }

    @Override
    public void showShareView(ShareUtil.ShareModel shareModel, OnShareResultListener listener) {
        // A null share model shows nothing, but the dialog is still created on the first call.
        if (shareDialog == null) {
            shareDialog = new ShareDialog(getContext());
        }
        if (shareModel != null) {
            shareDialog.setShareModel(shareModel);
            shareDialog.setOnShareResultListener(new OnShareResultListener() {
                @Override
                public void onShareComplete(String msg) {

                }

                @Override
                public void onShareFail(String msg) {

                }

                @Override
                public void onShareCancel() {

                }
            });
            // The listener passed in is set last, so it is the one the dialog keeps.
            shareDialog.setOnShareResultListener(listener);
            shareDialog.show();
        }
    }

    @Override
    public void showConfirmDialog(ConfirmCommand command) {
        // The dialog needs an activity; if the fragment is not attached and no dialog exists yet,
        // the command is silently dropped. The presenter is the command listener for every later
        // command.
        if (commandDialog == null && getActivity() != null) {
            commandDialog = new CommandDialog(getActivity());
            commandDialog.setOnCommandListener(getPresenter());
        }
        if (commandDialog != null) {
            commandDialog.setCommand(command);
            commandDialog.show();
        }
    }

    @Override
    public void showMorMenu(List<H5DreamTitleVal> messages, final UserSingleComic data, View view) {
        // The popup reports the chosen entry as an index; 0, 1 and 2 map to publish or draft,
        // delete and share for the same row, and any other index does nothing.
        pwMoreMenu = new MoreMenuPopupWindow(getContext(), messages, new MoreMenuPopupWindow.MoreMenuPopupWindowListener() {
            @Override
            public void onClick(int selectType) {
                switch (selectType) {
                    case 0:
                        getPresenter().onClickPublishOrDraft(data);
                        break;
                    case 1:
                        getPresenter().onClickDel(data);
                        break;
                    case 2:
                        getPresenter().onClickShare(data);
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onDismiss() {

            }
        });
        // The two offsets move the popup horizontally and vertically from the anchor's bottom-left
        // corner, in pixels as PopupWindow expects.
        pwMoreMenu.showAsDropDown(view, -73, -15);
    }

    @Override
    protected boolean isSupportMultiPresenterWithArguments() {
        return true;
    }

    @Override
    public void setRefreshing(boolean enable) {
        refreshLayout.setRefreshing(enable);
    }

    @Override
    public void setEnableLoadMore(boolean enable) {
        refreshLayout.setEnableLoadmore(enable);
    }

    private class WorksSingleViewHolder extends BaseRecyclerHolder<UserSingleComic> implements View.OnClickListener, View.OnLongClickListener {

        /**
         * Child views are looked up once when the holder is built and reused for every row it is
         * bound to.
         */
        private SimpleDraweeView ivImg = getView(R.id.iv_img);
        private TextView tvType = getView(R.id.tv_type);
        private TextView tvName = getView(R.id.tv_name);
        private TextView tvPublish = getView(R.id.tv_publish);
        private ImageView ivMore = getView(R.id.iv_more);
        private ImageView ivDynamicComicMark = getView(R.id.iv_dynamic_comic_mark);
        private TextView tvTime = getView(R.id.tv_time);
        private TextView tvOther = getView(R.id.tv_other);
        private TextView tvMark = getView(R.id.tv_mark);
        private View flPublish = getView(R.id.fl_publish);
        private View flEdit = getView(R.id.fl_edit);
        private View flAddDynamicComic = getView(R.id.fl_add_dynamic_comic);
        private View line = getView(R.id.v_line);

        private WorksSingleViewHolder(View itemView, int viewType) {
            super(itemView, viewType);
            // The item view is the last receiver, so any click not on the four named children
            // reaches onClickItem through the default branch.
            ivMore.setOnClickListener(this);
            flPublish.setOnClickListener(this);
            flEdit.setOnClickListener(this);
            flAddDynamicComic.setOnClickListener(this);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        @Override
        public void setData(UserSingleComic data) {
            super.setData(data);
            // The name's constraints are rewritten on every bind because the layout differs by
            // mode; in MODE_SINGLE the name sits after the divider, centred on the type label, and
            // in other modes it is anchored to the image with zero vertical bias and 13dp by 5dp
            // margins.
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) tvName.getLayoutParams();
            if (getPresenter().getMode() == WorksSingleFragment.MODE_SINGLE) {
                tvType.setVisibility(View.VISIBLE);
                line.setVisibility(View.VISIBLE);
                layoutParams.leftToRight = R.id.v_line;
                layoutParams.topToTop = R.id.tv_type;
                layoutParams.bottomToBottom = R.id.tv_type;
                layoutParams.rightToLeft = R.id.iv_more;
                layoutParams.verticalBias = 0.5f;
                layoutParams.setMargins(ScreenUtil.dpToPx(6), 0, 0, 0);
            } else {
                tvType.setVisibility(View.GONE);
                line.setVisibility(View.GONE);
                layoutParams.leftToRight = R.id.iv_img;
                layoutParams.topToTop = R.id.iv_img;
                layoutParams.bottomToBottom = R.id.iv_img;
                layoutParams.rightToLeft = R.id.iv_more;
                layoutParams.verticalBias = 0;
                layoutParams.setMargins(ScreenUtil.dpToPx(13), ScreenUtil.dpToPx(5), 0, 0);
            }
            //设置默认图
            if (data.getType() == 14) {
                // Type 14 rows and all other types use different placeholder and failure images,
                // and both branches set both images so a recycled holder never keeps the previous
                // row's images.
                ivImg.getHierarchy().setFailureImage(R.drawable.mrt);
                ivImg.getHierarchy().setPlaceholderImage(R.drawable.mrt);
            } else {
                ivImg.getHierarchy().setFailureImage(R.drawable.img5);
                ivImg.getHierarchy().setPlaceholderImage(R.drawable.img5);
            }


            ivImg.setImageURI(TPUtil.parseImg(data.getTitle_image(), 113, 72));

            // These defaults are overwritten by every branch of the switch below.
            String otherValue = "";
            int otherIcon = 0;
            int typeColor = R.color.color_fc6970;
            switch (data.getType()) {
                case 4:
                    // Type 4 rows show the like count, with the pressed icon only when the count
                    // is above 0, and show the motion mark only when the motion JSON is not empty.
                    otherValue = String.valueOf(data.getLike_num());
                    otherIcon = data.getLike_num() > 0 ? R.drawable.icon_zan_36_pre : R.drawable.icon_zan_36_nor;
                    typeColor = R.color.color_fc6970;
                    flAddDynamicComic.setVisibility(View.VISIBLE);
                    if (TPUtil.isStrEmpty(data.getMotion_json())) {
                        ivDynamicComicMark.setVisibility(View.GONE);
                    } else {
                        ivDynamicComicMark.setVisibility(View.VISIBLE);
                    }
                    break;
                case 14:
                    // Type 14 rows show the plays word count instead of likes and hide both motion
                    // views.
                    otherValue = String.valueOf(data.getPlaysWordCount());
                    otherIcon = R.drawable.icon_t_36;
                    typeColor = R.color.color_ffc71c;
                    flAddDynamicComic.setVisibility(View.GONE);
                    ivDynamicComicMark.setVisibility(View.GONE);
                    break;
                default:
                    // Any other type shows a fixed "0" with the like icon, and both motion views
                    // are hidden so recycled holders do not keep them.
                    otherValue = "0";
                    otherIcon = R.drawable.btn_like_normal;
                    typeColor = R.color.color_fc6970;
                    flAddDynamicComic.setVisibility(View.GONE);
                    ivDynamicComicMark.setVisibility(View.GONE);
            }

            tvType.setText(data.getType_name());
            tvType.setTextColor(getResources().getColor(typeColor));
            tvOther.setText(otherValue);
            tvOther.setCompoundDrawablesWithIntrinsicBounds(otherIcon, 0, 0, 0);

            tvName.setText(data.getTitle());
            tvName.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
            tvTime.setText(data.getLast_update());

            // A published row hides both the mark and the publish button; any other value counts
            // as unpublished and shows the publish button.
            if (data.getPublished() == 1) {
                tvMark.setVisibility(View.GONE);
                flPublish.setVisibility(View.GONE);
            } else {
                // The mark is shown only if the presenter allows it, but its text and style are
                // set either way: type 4 rows get the draft tag and other types get the open
                // style.
                tvMark.setVisibility(getPresenter().isShowMark() ? View.VISIBLE : View.GONE);
                if (data.getType() == 4) {
                    tvMark.setText(R.string.tag_draft);
                    tvMark.setTextColor(ResourcesUtils.getColor(R.color.color_333333));
                    tvMark.setBackgroundResource(R.drawable.bg_f2f2f2_corner_16);
                    flPublish.setVisibility(View.VISIBLE);
                } else {
                    tvMark.setText(R.string.dialog_channel_create_column_open);
                    tvMark.setTextColor(ResourcesUtils.getColor(R.color.color_ffffff));
                    tvMark.setBackgroundResource(R.drawable.bg_ff2f4c_corner_16);
                    flPublish.setVisibility(View.VISIBLE);
                }
            }
            // Both branches set visibility so a recycled holder never keeps the more button from
            // an earlier row.
            if (getPresenter().isShowMore()) {
                ivMore.setVisibility(View.VISIBLE);
            } else {
                ivMore.setVisibility(View.GONE);
            }
        }


        @Override
        public void onClick(View v) {
            // getData() is the row last bound in setData, so each action applies to the row
            // currently shown in this holder.
            switch (v.getId()) {
                case R.id.iv_more:
                    getPresenter().onClickMore(getData(), v);
                    break;
                case R.id.fl_publish:
                    getPresenter().onClickPublishOrDraft(getData());
                    break;
                case R.id.fl_edit:
                    getPresenter().onClickEdit(getData());
                    break;
                case R.id.fl_add_dynamic_comic:
                    getPresenter().onClickAddDynamicComic(getData());
                    break;
                default:
                    getPresenter().onClickItem(getData());
                    break;
            }
        }

        @Override
        public boolean onLongClick(View v) {
            // The presenter's return value decides whether the long press is consumed.
            return getPresenter().onLongClickItem(getData());
        }
    }

    /**
     * The type field is compared against 2 and 3 in HeaderHolder, the same values as
     * MODE_ONLY_COMIC and MODE_ONLY_COMIC_PLAY; the item decoration also uses this class to tell
     * the header row apart.
     */
    public static class HeaderHolderData {
        public int type;

        public HeaderHolderData(int type) {
            this.type = type;
        }
    }

    /**
     * Lets the adapter build header rows for HeaderHolderData items; the same layout is passed to
     * the constructor and returned for every item.
     */
    private class WorksSingleHeaderRegister extends AbsRecyclerRegister<HeaderHolderData> {

        public WorksSingleHeaderRegister() {
            super(R.layout.item_single_works_head);
        }

        @Override
        public int getLayoutRes(HeaderHolderData item) {
            return R.layout.item_single_works_head;
        }

        @Override
        public Class<? extends HeaderHolderData> getDataClass() {
            return HeaderHolderData.class;
        }

        @Override
        public BaseRecyclerHolder<HeaderHolderData> onCreateHolder(View itemView, int viewType) {
            return new HeaderHolder(itemView, viewType);
        }
    }

    private class HeaderHolder extends BaseRecyclerHolder<HeaderHolderData> {

        public HeaderHolder(View itemView, int viewType) {
            super(itemView, viewType);
        }

        @Override
        public void setData(HeaderHolderData data) {
            super.setData(data);
            // The listeners are replaced on each bind and capture the data being bound, so the
            // type checks inside them always use the current header's type.
            TextView addComicView = itemView.findViewById(R.id.btn_add_comic);
            TextView addDramaView = itemView.findViewById(R.id.btn_add_drama);
            // Every tap sends one tracking event, plus a second when the type is 2, before
            // starting comic creation through a proxy for this fragment.
            addComicView.setOnClickListener(v -> {
                AnalyticsUtil.trackEvent("w44");
                if (data.type == 2) {
                    AnalyticsUtil.trackEvent("xqb229");
                }
                CreationPresenter.createComic(new ContextProxy(WorksSingleFragment.this));
            });
            addDramaView.setOnClickListener(v -> {
                // The drama button opens the same screen with a different argument for type 3 than
                // for any other type, and sends a different tracking event in each case.
                if (data.type == 3) {
                    AnalyticsUtil.trackEvent("xqb223");
                    AddDramaSingleActivity.openCreate(WorksSingleFragment.this, 2);
                } else {
                    AnalyticsUtil.trackEvent("xqb231");
                    AddDramaSingleActivity.openCreate(WorksSingleFragment.this, 4);
                }
            });
            // Type 3 shows only the drama button, relabelled; any other type shows both buttons
            // and restores the drama label, so a reused header row does not keep the other layout.
            if (data.type == 3) {
                addComicView.setVisibility(View.GONE);
                addDramaView.setText(R.string.pencil_create_comic_single);
            } else {
                addComicView.setVisibility(View.VISIBLE);
                addDramaView.setText(R.string.pencil_create_drama);
            }
        }
    }
}
