/*
 * Shows a user's works groups as a horizontally paged, zooming card list, either for comics or for
 * plays, chosen by the int that the two factory methods store under "extra_id". createPresenter
 * reads that argument to build the matching presenter, and the fragment serves as that presenter's
 * View: the presenter pushes lists in through resetData and addPageData and drives the loading
 * widget and dialogs, while each click is handed back to it. onViewCreated derives one scale
 * factor from the screen size before any card holder exists, and every card sizes itself from it.
 * resetData puts a placeholder "add" card at index 0, so page 0 hides the bottom buttons and later
 * pages set groupData for them.
 */
package com.evneren.gugu.module.works.manage;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.common.util.UriUtil;
import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.base.mvp.MvpFragment;
import com.evneren.gugu.common.interfaces.ICustomDialog;
import com.evneren.gugu.common.interfaces.OnLoadingAgainListener;
import com.evneren.gugu.common.utils.DialogUtil;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.utils.support.recycler.AbsSingleRecyclerRegister;
import com.evneren.gugu.common.utils.support.recycler.BaseRecyclerAdapter;
import com.evneren.gugu.common.utils.support.recycler.BaseRecyclerHolder;
import com.evneren.gugu.common.utils.support.recycler.empty.EmptyRecyclerAdapter;
import com.evneren.gugu.common.utils.support.recycler.layoutmanager.ScrollZoomLayoutManager;
import com.evneren.gugu.common.utils.support.recycler.placeholder.PlaceHolderData;
import com.evneren.gugu.common.widget.DashedVerticalView;
import com.evneren.gugu.common.widget.home.ComicLoadingWidget;
import com.evneren.gugu.common.widget.user.AddComicStripComicDialog;
import com.evneren.gugu.data.model.comic.UserComicWorksGroup;
import com.evneren.gugu.module.drama.SerialLevelView;
import com.evneren.gugu.module.works.manage.presenter.AbsGroupFragmentPresenter;
import com.evneren.gugu.module.works.manage.presenter.ComicGroupFragmentPresenter;
import com.evneren.gugu.module.works.manage.presenter.PlaysGroupFragmentPresenter;
import com.evneren.gugu.modules.drama.serial.manage.add.AddDramaDialog;
import com.evneren.gugu.modules.welcome.WelcomeActivity;

import java.util.List;

import rouchuan.customlayoutmanager.CenterScrollListener;
import rouchuan.customlayoutmanager.ViewPagerLayoutManager;

public class WorksGroupFragment extends MvpFragment<AbsGroupFragmentPresenter> implements AbsGroupFragmentPresenter.View, View.OnClickListener {
    /**
     * Values stored under "extra_id"; createPresenter falls back to the comic presenter for
     * missing or unknown values, and setData uses the plays images only for TYPE_PLAYS.
     */
    private static final int TYPE_COMIC = 0;
    private static final int TYPE_PLAYS = 1;
    private SimpleDraweeView sdvBg;
    private BaseRecyclerAdapter adapter;
    private RecyclerView rvList;
    /**
     * Card size multiplier set once in onViewCreated; the add card and every
     * WorksGroupItemViewHolder read it, so it must be final before the adapter creates holders.
     */
    private float scale;
    private TextView tvContribute;
    private TextView tvCreateComic;
    private ComicLoadingWidget loadingWidget;
    /**
     * Group on the most recently selected page, passed to the contribute and create clicks; null
     * until a group page is selected, and left unchanged when paging back to the placeholder,
     * where the buttons are hidden anyway.
     */
    private UserComicWorksGroup groupData;
    /**
     * Built on first use and reused, so later calls only update its group info.
     */
    private AddComicStripComicDialog addComicStripComicDialog;

    /**
     * The type goes in the arguments so createPresenter and the card holders can read it again
     * after the fragment is recreated.
     */
    public static WorksGroupFragment newComicGroupInstance() {
        WorksGroupFragment fragment = new WorksGroupFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("extra_id", TYPE_COMIC);
        fragment.setArguments(bundle);
        return fragment;
    }

    public static WorksGroupFragment newPlayGroupInstance() {
        WorksGroupFragment fragment = new WorksGroupFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("extra_id", TYPE_PLAYS);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_works_group, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        sdvBg = (SimpleDraweeView) view.findViewById(R.id.iv_bg);
        rvList = (RecyclerView) view.findViewById(R.id.rv_list);
        tvContribute = (TextView) view.findViewById(R.id.tv_contribute);
        tvCreateComic = (TextView) view.findViewById(R.id.tv_create_comic);
        loadingWidget = (ComicLoadingWidget) view.findViewById(R.id.loading);
        // Retrying from the loading widget repeats the same load as the first refresh at the end
        // of onViewCreated.
        loadingWidget.setOnLoadingAgainClickListener(new OnLoadingAgainListener() {
            @Override
            public void onLoadingAgain(View v) {
                getPresenter().refresh();
            }
        });
        // shrink the cards when they would not fit into the available screen height
        scale = (ScreenUtil.getWidthPixels() - ScreenUtil.dpToPx(30)) * 0.9f / ScreenUtil.dpToPx(308);
        int h = ScreenUtil.dpToPx(252.9f * scale);
        int itemMaxHeight = ScreenUtil.getHeightPixels() - ScreenUtil.getStateBarHeight(getResources()) - ScreenUtil.dpToPx(335);
        // Example: with 1600 px height, a 72 px status bar and dpToPx(335) = 1005, itemMaxHeight
        // is 523; if h is 731 the height wins and scale becomes 523 / dpToPx(281), about 0.62 when
        // that returns 843.
        if (h > itemMaxHeight) {
            scale = itemMaxHeight * 1.0f / ScreenUtil.dpToPx(281);
        }
        // Each register ties a data class to a layout, so the adapter picks the add layout for
        // PlaceHolderData and the group card for UserComicWorksGroup.
        adapter = new EmptyRecyclerAdapter();
        adapter.addRegister(new AbsSingleRecyclerRegister<PlaceHolderData>(R.layout.item_works_group_add) {
            @Override
            public Class getDataClass() {
                return PlaceHolderData.class;
            }

            @Override
            public BaseRecyclerHolder<PlaceHolderData> onCreateHolder(View root, int layout) {
                BaseRecyclerHolder<PlaceHolderData> holder = super.onCreateHolder(root, layout);
                // The click listener is attached once per holder here, not on every bind, and
                // always asks the presenter to create a group.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getPresenter().onClickCreateGroup();
                    }
                });
                return holder;
            }

            @Override
            public void bindData(BaseRecyclerHolder<PlaceHolderData> holder, PlaceHolderData data) {
                super.bindData(holder, data);
                // Label text comes from the presenter, so comic and plays lists differ here.
                holder.getTextView(R.id.tv_add).setText(getPresenter().getAddBtnText());
                // The width factor equals 277.2 / 252.9, so the add card keeps the same
                // proportions as the group cards sized in setScale.
                int h = ScreenUtil.dpToPx(252.9f * scale);
                int w = (int) (h * 1.0960854f);
                holder.itemView.getLayoutParams().width = w;
                holder.itemView.getLayoutParams().height = h;
            }
        });
        adapter.addRegister(new AbsSingleRecyclerRegister<UserComicWorksGroup>(R.layout.item_works_group) {

            @Override
            public Class getDataClass() {
                return UserComicWorksGroup.class;
            }

            @Override
            public BaseRecyclerHolder<UserComicWorksGroup> onCreateHolder(View root, int layout) {
                // Holder fields are computed from scale in their initializers, which works because
                // scale was set earlier in this method.
                return new WorksGroupItemViewHolder(root, layout);
            }
        });
        ScrollZoomLayoutManager layoutManager = new ScrollZoomLayoutManager(ScreenUtil.dpToPx(15), 1.1f) {
            @Override
            public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
                super.onLayoutChildren(recycler, state);
            }
        };
        rvList.addItemDecoration(new RecyclerView.ItemDecoration() {
        });

        // Sets the default background and hides the buttons before any data or page selection
        // arrives.
        changeBgImg(null);
        showBtn(false);
        layoutManager.setOnPageChangeListener(new ViewPagerLayoutManager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageSelected(int position) {
                // Position 0 holds the placeholder, so only group pages replace groupData; the
                // buttons show for every position after 0.
                Object item = adapter.getDataByPosition(position);
                if (item instanceof UserComicWorksGroup) {
                    groupData = (UserComicWorksGroup) item;
                    changeBgImg(null);
                }
                showBtn(position > 0);
            }
        });

        rvList.addOnScrollListener(new CenterScrollListener());
        rvList.setHasFixedSize(true);
        rvList.setLayoutManager(layoutManager);
        rvList.setAdapter(adapter);
        tvContribute.setOnClickListener(this);
        tvCreateComic.setOnClickListener(this);
        // setBottomBtn reads drawables and text from the presenter, so it runs after the presenter
        // exists; refresh comes last so results land in a list whose adapter and layout manager
        // are already set.
        setBottomBtn();
        getPresenter().refresh();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are forwarded so the presenter can handle whatever screens it started.
        getPresenter().onActivityResult(requestCode, resultCode, data);
    }

    @NonNull
    @Override
    public AbsGroupFragmentPresenter getPresenter() {
        return super.getPresenter();
    }

    @NonNull
    @Override
    protected AbsGroupFragmentPresenter createPresenter() {
        // Missing arguments or an unknown type both lead to the comic presenter.
        if (getArguments() != null) {
            int type = getArguments().getInt("extra_id", TYPE_COMIC);
            if (type == TYPE_COMIC) {
                return new ComicGroupFragmentPresenter(this);
            } else if (type == TYPE_PLAYS) {
                return new PlaysGroupFragmentPresenter(this);
            }
        }
        return new ComicGroupFragmentPresenter(this);
    }

    @Override
    protected boolean isSupportMultiPresenterWithArguments() {
        return true;
    }

    @Override
    public void resetData(List<UserComicWorksGroup> list) {
        // Rebuilds the list as the placeholder followed by the new groups, then scrolls to the
        // first group whose id equals the presenter's group id; if none matches, the position is
        // left where the layout manager puts it.
        adapter.clearData();
        adapter.addData(new PlaceHolderData(0));
        adapter.addDataList(list);
        adapter.notifyDataSetChanged();
        for (int i = 0; i < adapter.getData().size(); i++) {
            if (adapter.getData().get(i) instanceof UserComicWorksGroup) {
                if (((UserComicWorksGroup) adapter.getData().get(i)).getGroup_id().equals(getPresenter().getGroupId())) {
                    rvList.smoothScrollToPosition(i);
                    break;
                }
            }
        }
    }

    @Override
    public void addPageData(List<UserComicWorksGroup> list) {
        // Appends after the existing items, leaving the placeholder at index 0.
        adapter.addDataList(list);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void setBottomBtn() {
        // Top compound drawables come from the presenter, letting each presenter type brand the
        // two buttons.
        tvCreateComic.setText(getPresenter().getCreateStrRes());
        tvCreateComic.setCompoundDrawablesWithIntrinsicBounds(0, getPresenter().getCreateDrawableRes(), 0, 0);
        tvContribute.setCompoundDrawablesWithIntrinsicBounds(0, getPresenter().getContributeDrawableRes(), 0, 0);
    }

    public void showBtn(boolean isShow) {
        // INVISIBLE rather than GONE keeps the buttons' space, so the layout does not shift as
        // pages change.
        tvContribute.setVisibility(isShow ? View.VISIBLE : View.INVISIBLE);
        tvCreateComic.setVisibility(isShow ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void showLoading() {
        loadingWidget.setVisibility(View.VISIBLE);
        // Shows the widget in its loading state; showLoadingFail differs only in the first
        // argument.
        loadingWidget.setComicLoading(0, 0, 0);
    }

    @Override
    public void closeLoading() {
        loadingWidget.setVisibility(View.GONE);
    }

    @Override
    public void showLoadingFail() {
        loadingWidget.setVisibility(View.VISIBLE);
        loadingWidget.setComicLoading(1, 0, 0);
    }

    @Override
    public BaseRecyclerAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void onClick(View v) {
        // Both buttons pass the currently selected group, which is null if no group page has been
        // selected.
        switch (v.getId()) {
            case R.id.tv_contribute:
                getPresenter().onClickContribute(groupData);
                break;
            case R.id.tv_create_comic:
                getPresenter().onClickCreateComic(groupData);
                break;
            default:
                break;
        }
    }

    @Override
    public void changeBgImg(String url) {
        // The background depends only on which presenter is in use, not on the argument.
        if (getPresenter() instanceof ComicGroupFragmentPresenter) {
            sdvBg.setImageURI(UriUtil.getUriForResourceId(R.drawable.pic_manhua));
        } else {
            sdvBg.setImageURI(UriUtil.getUriForResourceId(R.drawable.pic_manju));
        }
    }

    @Override
    public void showDelGroupDialog(@StringRes int msgResId, ICustomDialog dialogCallBack) {
        // The message comes from the caller's resource while the title is fixed to the delete
        // title.
        String message = getView().getContext().getString(msgResId);
        DialogUtil.createCustomDialog(getContext(),
                getResources().getString(R.string.gugu_customdialog_deletetitle),
                message, 2, dialogCallBack);
    }

    @Override
    public void openWelcome(boolean isGoHome) {
        WelcomeActivity.openWelcome(getContext(), isGoHome);
    }

    @Override
    public void showAddComicToSerialsDialog(String serialsID, String serialsName) {
        // Lazy creation keeps one dialog per fragment; setGroupInfo runs before each show so it
        // targets the latest group.
        if (addComicStripComicDialog == null)
            addComicStripComicDialog = new AddComicStripComicDialog(getContext());
        addComicStripComicDialog.setGroupInfo(serialsID, serialsName);
        addComicStripComicDialog.show();
    }

    @Override
    public void showAddDramaDialog(AddDramaDialog.OnActionListener listener) {
        // A new dialog is created per call, so each one gets only the listener passed in this
        // time.
        AddDramaDialog dialog = new AddDramaDialog(getContext());
        dialog.setOnActionListener(listener);
        dialog.show();
    }

    /**
     * Card holder that fills one group and rescales every child view from scale on each bind,
     * since the layout file's sizes are not used as they are.
     */
    private class WorksGroupItemViewHolder extends BaseRecyclerHolder<UserComicWorksGroup> {
        /**
         * Sizes are computed once per holder from scale when the holder is constructed, and reused
         * on every bind.
         */
        private int itemHeight = ScreenUtil.dpToPx(252.9f * scale);
        private int itemWidth = ScreenUtil.dpToPx(277.2f * scale);
        private int imgBgWidth = ScreenUtil.dpToPx(272.7f * scale);
        /**
         * Image height follows its width; e.g. a width of 545 px gives (int)(545 / 1.59) = 342 px.
         */
        private int imgBgHeight = (int) (imgBgWidth / 1.59f);
        private int llContainerHeight = ScreenUtil.dpToPx(81f * scale);
        /**
         * The level view is shrunk with setScaleX/Y in setScale instead of through its layout
         * size.
         */
        private float serialLevelViewScale = 0.6f * scale;
        /**
         * Mutable: setScale may change it for one bind and then restores this starting value.
         */
        private int tvRewardTopScale = ScreenUtil.dpToPx(81f * scale * 0.8f + 4.5f * scale);
        private int size2d5Scale = ScreenUtil.dpToPx(2.5f * scale);
        private int size4d5Scale = ScreenUtil.dpToPx(4.5f * scale);
        private int size6d3Scale = ScreenUtil.dpToPx(6.3f * scale);
        private int size9Scale = ScreenUtil.dpToPx(9 * scale);
        private int size13d5Scale = ScreenUtil.dpToPx(13.5f * scale);
        private int size9d9Scale = ScreenUtil.dpToPx(9.9f * scale);
        private int size26d1Scale = ScreenUtil.dpToPx(26.1f * scale);
        private int size27Scale = ScreenUtil.dpToPx(27 * scale);
        private int size75d6Scale = ScreenUtil.dpToPx(75.6f * scale);
        private int size60d1Scale = ScreenUtil.dpToPx(60.1f * scale);
        private int serialLevelViewTopScale;

        private SimpleDraweeView ivImg;
        private TextView tvGroupName;
        private TextView tvTab0;
        private TextView tvTab1;
        private TextView tvTab2;
        private TextView tvReward;
        private TextView tvUpdateNum;
        private RelativeLayout rlContainer;
        private SerialLevelView serialLevelView;
        private FrameLayout flLevel;
        private DashedVerticalView dashedView;

        private WorksGroupItemViewHolder(View root, int layout) {
            super(root, layout);
            ivImg = getView(R.id.iv_img);
            tvGroupName = getView(R.id.tv_group_name);
            tvTab0 = getView(R.id.tv_tab0);
            tvTab1 = getView(R.id.tv_tab1);
            tvTab2 = getView(R.id.tv_tab2);
            tvReward = getView(R.id.tv_reward);
            tvUpdateNum = getView(R.id.tv_update_num);
            rlContainer = getView(R.id.rl_container);
            serialLevelView = getView(R.id.level_icon);
            flLevel = getView(R.id.fl_level);
            dashedView = getView(R.id.view_dashed);

            // The level icon and the reward label both open the level action; getData() is read at
            // click time, so a recycled holder reports its current group.
            serialLevelView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getPresenter().onClickLevel(getData().getGroup_id());
                }
            });
            tvReward.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getPresenter().onClickLevel(getData().getGroup_id());
                }
            });
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getPresenter().onClickGroup(getData().getGroup_id());
                }
            });
            // Returning true consumes the long press, so the normal click does not also fire.
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    getPresenter().onLongClickDel(getData());
                    return true;
                }
            });
        }

        @Override
        public void setData(UserComicWorksGroup data) {
            super.setData(data);
            // A latest index of 0 hides the update badge; any other value is shown as plain text.
            if (data.getLatest_index() == 0) {
                tvUpdateNum.setVisibility(View.GONE);
            } else {
                tvUpdateNum.setVisibility(View.VISIBLE);
                tvUpdateNum.setText(data.getLatest_index() + "");
            }
            // The type is read again from the fragment's arguments so plays and comic cards get
            // different placeholder and failure images.
            int type = 0;
            if (getArguments() != null) {
                type = getArguments().getInt("extra_id", TYPE_COMIC);
            }
            if (type == TYPE_PLAYS) {
                ivImg.getHierarchy().setFailureImage(R.drawable.mrt);
                ivImg.getHierarchy().setPlaceholderImage(R.drawable.mrt);
            } else {
                ivImg.getHierarchy().setFailureImage(R.drawable.img5);
                ivImg.getHierarchy().setPlaceholderImage(R.drawable.img5);
            }
            // The image is requested at 272.7 x 171 scaled units, without dpToPx, unlike the view
            // size set in setScale.
            ivImg.setImageURI(TPUtil.parseImg(data.getTitle_image(), (int) (272.7f * scale), (int) (171.0 * scale)));
            tvGroupName.setText(data.getTitle());
            // Shows up to three tags; each visible tag except the last gets a right margin of
            // size9Scale, and only the first gets a left margin. Extra tags beyond three are
            // ignored, and no tags hides all three views.
            if (data.getTags_arr() != null && data.getTags_arr().size() > 0) {
                if (data.getTags_arr().size() == 1) {
                    tvTab0.setText(data.getTags_arr().get(0).name);
                    tvTab0.setVisibility(View.VISIBLE);
                    tvTab1.setVisibility(View.GONE);
                    tvTab2.setVisibility(View.GONE);
                    LinearLayout.LayoutParams tvTab0Lp = (LinearLayout.LayoutParams) tvTab0.getLayoutParams();
                    tvTab0Lp.setMargins(size9Scale, 0, 0, 0);
                } else if (data.getTags_arr().size() == 2) {
                    tvTab0.setText(data.getTags_arr().get(0).name);
                    tvTab1.setText(data.getTags_arr().get(1).name);
                    tvTab0.setVisibility(View.VISIBLE);
                    tvTab1.setVisibility(View.VISIBLE);
                    tvTab2.setVisibility(View.GONE);
                    LinearLayout.LayoutParams tvTab0Lp = (LinearLayout.LayoutParams) tvTab0.getLayoutParams();
                    tvTab0Lp.setMargins(size9Scale, 0, size9Scale, 0);
                    LinearLayout.LayoutParams tvTab1Lp = (LinearLayout.LayoutParams) tvTab1.getLayoutParams();
                    tvTab1Lp.setMargins(0, 0, size9Scale, 0);
                } else if (data.getTags_arr().size() >= 3) {
                    tvTab0.setText(data.getTags_arr().get(0).name);
                    tvTab1.setText(data.getTags_arr().get(1).name);
                    tvTab2.setText(data.getTags_arr().get(2).name);
                    tvTab0.setVisibility(View.VISIBLE);
                    tvTab1.setVisibility(View.VISIBLE);
                    tvTab2.setVisibility(View.VISIBLE);
                    LinearLayout.LayoutParams tvTab0Lp = (LinearLayout.LayoutParams) tvTab0.getLayoutParams();
                    tvTab0Lp.setMargins(size9Scale, 0, size9Scale, 0);
                    LinearLayout.LayoutParams tvTab1Lp = (LinearLayout.LayoutParams) tvTab1.getLayoutParams();
                    tvTab1Lp.setMargins(0, 0, size9Scale, 0);
                    LinearLayout.LayoutParams tvTab2Lp = (LinearLayout.LayoutParams) tvTab2.getLayoutParams();
                    tvTab2Lp.setMargins(0, 0, 0, 0);
                }
            } else {
                tvTab0.setVisibility(View.GONE);
                tvTab1.setVisibility(View.GONE);
                tvTab2.setVisibility(View.GONE);
            }
            serialLevelView.setData(data.getGroupLevel(), true);
            tvReward.setVisibility(data.getAble_star_num() > 0 ? View.VISIBLE : View.GONE);
            // The reward text is set even when the label is hidden, so it is already current if a
            // later bind shows it.
            tvReward.setText(getString(R.string.fragment_works_group_item_reward, data.getAble_star_num()));
            dashedView.setLineColorRes(R.color.color_e2e2e2);
            // Sizing runs after the data is set, on every bind, because a recycled view may have
            // been resized elsewhere.
            setScale();
        }

        /**
         * Applies the precomputed pixel sizes to every child; the final reset returns the two
         * mutable offsets to their starting values so each bind starts from the same numbers.
         */
        private void setScale() {
            itemView.getLayoutParams().width = itemWidth;
            itemView.getLayoutParams().height = itemHeight;
            ivImg.getLayoutParams().width = imgBgWidth;
            ivImg.getLayoutParams().height = imgBgHeight;
            ((ViewGroup.MarginLayoutParams) ivImg.getLayoutParams()).setMargins(size2d5Scale, 0, 0, 0);
            ((ViewGroup.MarginLayoutParams) tvUpdateNum.getLayoutParams()).setMargins(0, size4d5Scale, 0, 0);
            rlContainer.getLayoutParams().width = imgBgWidth;
            rlContainer.getLayoutParams().height = llContainerHeight;
            ((ViewGroup.MarginLayoutParams) rlContainer.getLayoutParams()).setMargins(size4d5Scale, 0, 0, 0);
            tvGroupName.setLineSpacing(size6d3Scale, 1.0f);
            RelativeLayout.LayoutParams tvGroupNameLayoutParams = (RelativeLayout.LayoutParams) tvGroupName.getLayoutParams();
            tvGroupNameLayoutParams.setMargins(size9Scale, size9d9Scale, size26d1Scale, 0);
            tvGroupName.setLayoutParams(tvGroupNameLayoutParams);
            tvGroupName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13.5f * scale);
            ((View) tvTab0.getParent()).setPadding(0, size13d5Scale, 0, 0);
            tvTab0.getLayoutParams().width = size27Scale;
            tvTab0.getLayoutParams().height = size13d5Scale;
            tvTab0.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9.9f * scale);
            tvTab1.getLayoutParams().width = size27Scale;
            tvTab1.getLayoutParams().height = size13d5Scale;
            tvTab1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9.9f * scale);
            tvTab2.getLayoutParams().width = size27Scale;
            tvTab2.getLayoutParams().height = size13d5Scale;
            tvTab2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9.9f * scale);
            flLevel.getLayoutParams().width = size75d6Scale;
            // When the reward label would sit below size60d1Scale, the level view is pulled up and
            // the label moved with it. Example: if dpToPx(16.2 * scale) returns 48 and exceeds
            // size4d5Scale, the level margin becomes -24 and the label top becomes dpToPx(66.3 *
            // scale) - 24.
            if (tvRewardTopScale > size60d1Scale) {
                serialLevelViewTopScale = ScreenUtil.dpToPx(81f * scale * 0.2f);
                if (serialLevelViewTopScale > size4d5Scale) {
                    serialLevelViewTopScale = -(serialLevelViewTopScale / 2);
                } else {
                    serialLevelViewTopScale = 0;
                }
                tvRewardTopScale = ScreenUtil.dpToPx(81f * scale * 0.8f + 1.5f * scale) + serialLevelViewTopScale;
            }
            // The level view's top margin is 0 unless the branch above set a negative offset.
            FrameLayout.LayoutParams levelLayoutParams = (FrameLayout.LayoutParams) serialLevelView.getLayoutParams();
            levelLayoutParams.setMargins(0, serialLevelViewTopScale, 0, 0);
            serialLevelView.setLayoutParams(levelLayoutParams);
            serialLevelView.setScaleX(serialLevelViewScale);
            serialLevelView.setScaleY(serialLevelViewScale);
            tvReward.setScaleX(0.9f * scale);
            tvReward.setScaleY(0.9f * scale);
            ((FrameLayout.LayoutParams) tvReward.getLayoutParams()).setMargins(0, tvRewardTopScale, 0, 0);
            // restore the defaults for the next bind
            serialLevelViewTopScale = 0;
            tvRewardTopScale = ScreenUtil.dpToPx(81f * scale * 0.8f + 4.5f * scale);

            ((ViewGroup.MarginLayoutParams) dashedView.getLayoutParams()).setMargins(0, size9d9Scale, 0, size9d9Scale);
        }
    }
}
