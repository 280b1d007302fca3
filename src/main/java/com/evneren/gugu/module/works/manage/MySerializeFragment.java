/*
 * Shows a user's series groups as a pull-to-refresh, load-more list in one of two modes, comics or
 * comic plays, chosen by the "extra_type" argument. The mode decides which presenter
 * createPresenter builds, the header row, the list background and the add-button text. The
 * presenter pushes data through resetData, which clears the list, adds a header row and adds the
 * first page, and through addPageData, which appends. It also drives the loading, failure and
 * empty states, while this view forwards clicks, long clicks and refresh gestures back to it.
 * Creation results return through onActivityResult, which reloads the list and may post a
 * SerialEvent.
 */
package com.evneren.gugu.module.works.manage;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.base.mvp.MvpFragment;
import com.evneren.gugu.common.dialog.CommandDialog;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.utils.support.recycler.AbsRecyclerRegister;
import com.evneren.gugu.common.utils.support.recycler.AbsSingleRecyclerRegister;
import com.evneren.gugu.common.utils.support.recycler.BaseRecyclerHolder;
import com.evneren.gugu.common.utils.support.recycler.loadmore.LoadMoreRecyclerAdapter;
import com.evneren.gugu.common.widget.home.ComicLoadingWidget;
import com.evneren.gugu.common.widget.pull_to_refresh.ChuManRefreshLayout;
import com.evneren.gugu.data.center.AnalyticsUtil;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.data.model.comic.UserComicWorksGroup;
import com.evneren.gugu.module.comic.SerialEvent;
import com.evneren.gugu.module.comic.serials.ComicSerialsActivity;
import com.evneren.gugu.module.works.manage.presenter.MyComicPlaysSerializeFragmentPresenter;
import com.evneren.gugu.module.works.manage.presenter.MyComicSerializeFragmentPresenter;
import com.evneren.gugu.modules.creation.CreationPresenter;
import com.evneren.gugu.modules.drama.serial.AddDramaSerialsActivity;
import com.evneren.gugu.modules.drama.serial.DramaSerialsActivity;
import com.evneren.gugu.modules.drama.serial.manage.add.AddDramaDialog;
import com.evneren.gugu.modules.drama.serial.manage.add.AddDramaToSerialActivity;
import com.evneren.gugu.modules.drama.single.AddDramaSingleActivity;
import com.evneren.gugu.modules.serials.CreateComicSerialActivity;
import com.evneren.gugu.modules.welcome.WelcomeActivity;
import com.evneren.lib.app.ContextProxy;
import com.evneren.lib.core.common.HtmlStringBuilder;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 系列作品
 */
public class MySerializeFragment extends MvpFragment<MyComicSerializeFragmentPresenter>
implements MyComicSerializeFragmentPresenter.View {
    /**
     * The mode travels in the arguments, so a re-created fragment keeps it.
     */
    public static MySerializeFragment newComicInstance() {
        MySerializeFragment fragment = new MySerializeFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("extra_type", MODE_COMIC);
        fragment.setArguments(bundle);
        return fragment;
    }

    public static MySerializeFragment newComicPlaysInstance() {
        MySerializeFragment fragment = new MySerializeFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("extra_type", MODE_COMIC_PLAYS);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Values stored under "extra_type"; any read that finds no value falls back to MODE_COMIC.
     */
    private static final int MODE_COMIC = 0;
    private static final int MODE_COMIC_PLAYS = 1;
    private RecyclerView rvList;
    private ChuManRefreshLayout refreshLayout;
    private LoadMoreRecyclerAdapter adapter;
    /**
     * Reused for the empty-state button label and cleared before each build in showEmpty.
     */
    private HtmlStringBuilder builder;
    private static final int REQUEST_ADD_EXIST = 123;
    /**
     * Group id of the last row whose add action started, kept for the presenter through
     * getGroupId.
     */
    private String groupId;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_my_serialize, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rvList = view.findViewById(R.id.rv_list);
        // Plays mode gives the list its own background colour.
        if (getArguments().getInt("extra_type", MODE_COMIC) == MODE_COMIC_PLAYS) {
            rvList.setBackgroundResource(R.color.color_f6f8fc);
        }
        refreshLayout = view.findViewById(R.id.refresh);
        builder = new HtmlStringBuilder();
        adapter = new LoadMoreRecyclerAdapter(rvList);
        // A single register serves the header row with two layouts; getLayoutRes returns the drama
        // header for TYPE_DRAMA and the series header otherwise.
        adapter.addRegister(new AbsRecyclerRegister<HeaderHolderData>(R.layout.item_select_serials_head
                , R.layout.item_drama_single_header) {
            @Override
            public Class<? extends HeaderHolderData> getDataClass() {
                return HeaderHolderData.class;
            }

            @Override
            public int getLayoutRes(HeaderHolderData data) {
                if (data.headerType == HeaderHolderData.TYPE_DRAMA) {
                    return R.layout.item_drama_single_header;
                }
                return R.layout.item_select_serials_head;
            }

            @Override
            public void bindData(BaseRecyclerHolder<HeaderHolderData> holder, HeaderHolderData data) {
                super.bindData(holder, data);
                // Only the drama header gets its text replaced; with either header, a click asks
                // the presenter to create a series.
                if (data.headerType == HeaderHolderData.TYPE_DRAMA) {
                    ((TextView) holder.getView(R.id.tv_text)).setText(R.string.gugu_ada_creategroup);
                }
                holder.itemView.setOnClickListener(view -> getPresenter().onCreateSerialize());
            }
        });
        // Each group row is bound through SerializeViewHolder.
        adapter.addRegister(new AbsSingleRecyclerRegister<UserComicWorksGroup>(R.layout.item_my_serialize) {
            @Override
            public Class<? extends UserComicWorksGroup> getDataClass() {
                return UserComicWorksGroup.class;
            }

            @Override
            public BaseRecyclerHolder<UserComicWorksGroup> onCreateHolder(View view, int viewType) {
                return new SerializeViewHolder(view, viewType);
            }
        });
        // A retry from the failure state reloads with false, while a pull gesture passes true; the
        // presenter decides what the flag changes.
        adapter.setOnLoadingAgainListener(view1 -> {
            getPresenter().refresh(false);
        });
        refreshLayout.setRefreshListener(() -> getPresenter().refresh(true));
        refreshLayout.setLodeMoreListener(() -> getPresenter().loadMore());
        rvList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        rvList.setAdapter(adapter);
        // Adds a 0.5 dp gap below every row, header included, which acts as a divider.
        rvList.addItemDecoration(new RecyclerView.ItemDecoration() {
            // Converted once when the decoration is created, not for each item.
            int size = ScreenUtil.dpToPx(0.5f);
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                outRect.set(0, 0, 0, size);
            }
        });
        // Tapping the empty-state message starts series creation, just like the header row; the 2
        // matches the state code that showEmpty passes to setEmpty.
        adapter.setOnClickEmptyMsgListener(new ComicLoadingWidget.OnClickMsgListener(2) {
            @Override
            public void onClickMsg(int type, View view) {
                getPresenter().onCreateSerialize();
            }
        });
        // First load, made as soon as the view exists.
        getPresenter().refresh(false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both creation flows are checked. On success the list reloads, and a SerialEvent with
        // code 5 is posted first if the adapter held no rows at that moment, in comic or drama
        // form to match the flow.
        CreateComicSerialActivity.handleChooseOnResult(requestCode, resultCode, data, result -> {
            if (adapter != null && adapter.getData() != null && adapter.getData().size() == 0) {
                EventBus.getDefault().post(SerialEvent.comicEvent(5));
            }
            getPresenter().refresh(true);
        });
        AddDramaSerialsActivity.handleCreateOnResult(requestCode, resultCode, data, result -> {
            if (adapter != null && adapter.getData() != null && adapter.getData().size() == 0) {
                EventBus.getDefault().post(SerialEvent.dramaEvent(5));
            }
            getPresenter().refresh(true);
        });
    }

    @NonNull
    @Override
    protected MyComicSerializeFragmentPresenter createPresenter() {
        // Falls back to the comic presenter when arguments are missing or hold an unknown mode.
        // The plays presenter is returned as the base type, and SerializeViewHolder later tells
        // the two apart with instanceof.
        if (getArguments() != null) {
            int extra_type = getArguments().getInt("extra_type", MODE_COMIC);
            if (extra_type == MODE_COMIC) {
                return new MyComicSerializeFragmentPresenter(this);
            }
            if (extra_type == MODE_COMIC_PLAYS) {
                return new MyComicPlaysSerializeFragmentPresenter(this);
            }
        }
        return new MyComicSerializeFragmentPresenter(this);
    }

    @Override
    public void resetData(List<UserComicWorksGroup> dataList) {
        // The header row is added again after each clear, so it always sits first, ahead of the
        // groups; a null or empty list leaves only the header. The pull-to-refresh animation ends
        // afterwards.
        adapter.clearData();
        if (getArguments().getInt("extra_type", MODE_COMIC) == MODE_COMIC_PLAYS) {
            adapter.addData(HeaderHolderData.create(HeaderHolderData.TYPE_DRAMA));
        } else {
            adapter.addData(HeaderHolderData.create(HeaderHolderData.TYPE_NORMAL));
        }
        if (dataList != null && dataList.size() > 0) {
            adapter.addDataList(dataList);
        }
        adapter.notifyDataSetChanged();
        refreshLayout.finishRefreshing();
    }

    @Override
    public void addPageData(List<UserComicWorksGroup> dataList) {
        // Appends the next page. A null or empty page adds nothing but still ends the load-more
        // spinner, so the spinner does not stay on.
        if (dataList != null && dataList.size() > 0) {
            adapter.addDataList(dataList);
        }
        adapter.notifyDataSetChanged();
        refreshLayout.finishLoadmore();
    }

    @NonNull
    @Override
    public MyComicSerializeFragmentPresenter getPresenter() {
        return super.getPresenter();
    }

    @Override
    public void showLoading() {
        // Loading, failure and empty pass state codes 0, 1 and 2 to setEmpty; closeLoading cancels
        // whichever one is shown.
        adapter.setEmpty(0, 0, 0);
    }

    @Override
    public void closeLoading() {
        adapter.cancelEmpty();
    }

    @Override
    public void showLoadingFail() {
        adapter.setEmpty(1, 0, 0);
    }

    @Override
    public void showEmpty() {
        // Stops the refresh spinner as well, then builds the button label from an icon, a space
        // and the create text.
        refreshLayout.finishRefreshing();
        builder.clear();
        builder.appendDrawable(R.drawable.btn_add_nor_24).appendSpace().appendStrRes(R.string.gugu_serialize_create);
        adapter.setEmpty(2, R.drawable.kzt_lz, builder.build()
                , R.color.btn_select_fc6970_nor_999999, R.drawable.btn_dash_nor_bdbdbd_pre_fc6970);
        adapter.setEmptyBackgroundColor(R.color.white);
    }

    @Override
    public LoadMoreRecyclerAdapter getAdapter() {
        return adapter;
    }

    /**
     * Despite its name, this switches pull-to-refresh on or off instead of showing a spinner.
     */
    @Override
    public void setRefreshing(boolean result) {
        refreshLayout.setEnableRefresh(result);
    }

    @Override
    public void setEnableLoadMore(boolean result) {
        refreshLayout.setEnableLoadmore(result);
    }

    @Override
    public void createComicSerialize() {
        // A user who is not logged in gets the welcome screen instead of the creation flow.
        if (SettingsManagement.isLogin()) {
            CreateComicSerialActivity.createComicSerial(new ContextProxy(MySerializeFragment.this));
        } else {
            WelcomeActivity.openWelcome(getActivity(), true);
        }
    }

    @Override
    public void createComicPlaysSerialize() {
        AnalyticsUtil.trackEvent("xqb225");
        // The result comes back to this fragment's onActivityResult, where
        // AddDramaSerialsActivity.handleCreateOnResult checks it.
        AddDramaSerialsActivity.openCreateForResult(MySerializeFragment.this, 1);
    }

    /**
     * Holder for one group row; the row and its add button share this click listener, which tells
     * them apart by view id.
     */
    private class SerializeViewHolder
            extends BaseRecyclerHolder<UserComicWorksGroup>
            implements View.OnClickListener {
        private SimpleDraweeView ivImg;
        private TextView tvName;
        private TextView tvCount;
        private TextView tvAdd;

        private SerializeViewHolder(View view, int viewType) {
            super(view, viewType);
            ivImg = (SimpleDraweeView) getView(R.id.iv_img);
            tvName = (TextView) getView(R.id.tv_name);
            tvCount = (TextView) getView(R.id.tv_count);
            tvAdd = (TextView) getView(R.id.tv_add);
            itemView.setOnClickListener(this);
            tvAdd.setOnClickListener(this);
        }

        @Override
        public void setData(UserComicWorksGroup data) {
            super.setData(data);
            ivImg.setImageURI(TPUtil.parseImg(data.getTitle_image(), 112, 71));
            tvName.setText(data.getTitle());
            tvCount.setText(getString(R.string.user_comic_strip_comic_count
                    , String.valueOf(data.getComic_count())));
            // The add-button wording follows the mode through the presenter's runtime type.
            tvAdd.setText(getPresenter() instanceof MyComicPlaysSerializeFragmentPresenter ?
                    R.string.fragment_works_group_create_plays : R.string.fragment_works_group_create_comic);
            // Set on every bind so that a long click deletes the group bound now, not one from
            // before the holder was recycled.
            itemView.setOnLongClickListener(view -> {
                getPresenter().onLongClickToDel(data);
                return true;
            });
        }

        @Override
        public void onClick(View view) {
            // Any view other than tv_add, meaning the row itself, opens the group; tv_add starts
            // adding a work to it.
            if (view.getId() != R.id.tv_add) {
                getPresenter().onItemClick(getData());
            } else {
                getPresenter().onAddClick(getData());
            }
        }
    }

    @Override
    public void createComicSingle(UserComicWorksGroup data) {
        // Returns early when the fragment is detached, leaving groupId unchanged.
        if(getContext() == null) {
            return;
        }
        groupId = data.getGroup_id();

        // The last argument is true only when getIsPurchase() equals 1.
        if (SettingsManagement.isLogin()) {
            CreationPresenter.createComicForSerialAutoOpenSerialize(
                    new ContextProxy(getContext())
                    , data.getGroup_id()
                    , data.getTitle()
                    , data.getIsPurchase() == 1);
        } else {
            WelcomeActivity.openWelcome(getContext(), true);
        }
    }

    @Override
    public void createComicPlaysSingle(UserComicWorksGroup data) {
        // The dialog offers two paths: create a new single in this group, passing the group id and
        // cover, or add an existing work through AddDramaToSerialActivity under REQUEST_ADD_EXIST,
        // which only starts while an activity is attached.
        groupId = data.getGroup_id();
        showAddDramaDialog(new AddDramaDialog.OnActionListener() {
            @Override
            public void onClickNew() {
                AddDramaSingleActivity.openCreate(getActivity(), data.getGroup_id(), data.getTitle_image());
            }

            @Override
            public void onClickAdd() {
                if(getActivity() != null) {
                    Intent intent = AddDramaToSerialActivity.intent(getActivity(), data.getGroup_id());
                    startActivityForResult(intent, REQUEST_ADD_EXIST);
                }
            }
        });
    }

    @Override
    public void goComicSerials(String groupId) {
        // An empty id or a detached fragment turns both navigation methods into no-ops;
        // MyComicPlaysActivity also calls goComicPlaysSerials directly after a single is added.
        if (TextUtils.isEmpty(groupId) || getContext() == null) {
            return;
        }
        ComicSerialsActivity.edit(new ContextProxy(getContext()), groupId);
    }

    @Override
    public void goComicPlaysSerials(String groupId) {
        if (TextUtils.isEmpty(groupId) || getContext() == null) {
            return;
        }
        DramaSerialsActivity.openToManage(new ContextProxy(getContext()), groupId);
    }

    @Override
    public String getGroupId() {
        return groupId;
    }

    @Override
    public void showDelDialog(UserComicWorksGroup data) {
        // The positive button carries the cancel label and no listener, so it only closes the
        // dialog; deletion sits on the negative button, which dismisses the dialog first and then
        // asks the presenter to delete the group.
        new CommandDialog.Builder(getActivity())
                .setTitle(R.string.gugu_customdialog_message_delete_serial)
                .setPositiveButton(R.string.scene_editor_delete_cacel, null)
                .setNegativeButton(R.string.delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        getPresenter().delSerial(data);
                    }
                })
                .show();
    }

    @Override
    public void showAddDramaDialog(AddDramaDialog.OnActionListener listener) {
        AddDramaDialog dialog = new AddDramaDialog(getContext());
        dialog.setOnActionListener(listener);
        dialog.show();
    }

    /**
     * Returns true, in line with createPresenter picking the presenter class from the arguments.
     */
    @Override
    protected boolean isSupportMultiPresenterWithArguments() {
        return true;
    }

    /**
     * Marker item for the list header; headerType, either TYPE_NORMAL or TYPE_DRAMA, picks the
     * layout and text in the header register.
     */
    private static class HeaderHolderData {
        public static final int TYPE_NORMAL = 0x1;
        public static final int TYPE_DRAMA = 0x2;
        public int headerType;

        private HeaderHolderData(int headerType) {
            this.headerType = headerType;
        }

        public static HeaderHolderData create(int type) {
            return new HeaderHolderData(type);
        }
    }
}
