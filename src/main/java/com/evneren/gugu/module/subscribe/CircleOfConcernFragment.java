/*
 * Shows a scrolling feed in one of three modes (normal, recommend, user action), chosen by the
 * integer stored under "extra_type" in the arguments. createPresenter picks a presenter class per
 * mode, and that presenter then drives the list through the View callbacks (resetData,
 * addPageData, showLoading, showEmpty and the rest). onViewCreated registers with EventBus, builds
 * a LoadMoreRecyclerAdapter with one register per row data class, wires pull-to-refresh and
 * load-more to the presenter, and starts the first load. Scrolling fades an optional external
 * title bar in and out. Choosing a header background runs from a header click to the image
 * chooser, through onActivityResult and a crop, to presenter.changeBackground;
 * updateBackgroundImage then applies a new URL.
 */
package com.evneren.gugu.module.subscribe;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.mvp.MvpFragment;
import com.evneren.gugu.common.interfaces.OnLoadingAgainListener;
import com.evneren.gugu.common.interfaces.OnResultCallback;
import com.evneren.gugu.common.utils.UITools;
import com.evneren.gugu.common.utils.support.recycler.AbsSingleRecyclerRegister;
import com.evneren.gugu.common.utils.support.recycler.BaseRecyclerHolder;
import com.evneren.gugu.common.utils.support.recycler.loadmore.LoadMoreRecyclerAdapter;
import com.evneren.gugu.common.widget.image.ImageOperateHelper;
import com.evneren.gugu.common.widget.pull_to_refresh.ChuManRefreshLayout;
import com.evneren.gugu.common.widget.titlebar.ImageActionTitleBar;
import com.evneren.gugu.data.model.cooperation.UserInfo;
import com.evneren.gugu.data.model.subscribed.CircleOfConcern;
import com.evneren.gugu.data.model.subscribed.ConcernUserMessage;
import com.evneren.gugu.data.model.vip.VipPrice;
import com.evneren.gugu.module.subscribe.data.ChangeRefresh;
import com.evneren.gugu.module.subscribe.data.ConcernHeaderData;
import com.evneren.gugu.module.subscribe.data.RecommendNpc;
import com.evneren.gugu.module.subscribe.data.RecommendUser;
import com.evneren.gugu.module.subscribe.event.CircleOfConcernEvent;
import com.evneren.gugu.module.subscribe.presenter.CircleOfConcernFragmentPresenter;
import com.evneren.gugu.module.subscribe.presenter.CircleOfConcernRecommendFragmentPresenter;
import com.evneren.gugu.module.subscribe.presenter.CircleOfConcernUserActionFragmentPresenter;
import com.evneren.gugu.module.subscribe.view.ConcernHeaderView;
import com.evneren.gugu.module.subscribe.view.ItemRegister;
import com.evneren.gugu.module.subscribe.view.PartEmptyRegister;
import com.evneren.gugu.module.subscribe.view.RecommendOfficialUserView;
import com.evneren.gugu.module.subscribe.view.RecommendUserView;
import com.evneren.gugu.modules.another.AnotherNewActivity;
import com.evneren.gugu.modules.another.message.TrendMessageListActivity;
import com.evneren.gugu.modules.common_dialog.CommonDialog;
import com.evneren.gugu.modules.vip.dialog.BuyVipDialogFragment;
import com.evneren.gugu.modules.weibo.event.WeiboEvent;
import com.evneren.gugu.modules.welcome.api.LoginApi;
import com.evneren.lib.app.widget.StatusBarUtil;
import com.evneren.lib.core.common.CollectionUtils;
import com.evneren.lib.core.common.HtmlStringBuilder;

import java.io.File;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 动态（关注-圈子，推荐，用户发表的所有帖子数据）
 */
public class CircleOfConcernFragment extends MvpFragment<CircleOfConcernFragmentPresenter> implements CircleOfConcernFragmentPresenter.View {
    /**
     * Crop size passed to ImageOperateHelper.openCrop for a new header background, giving a 750 by
     * 370 aspect ratio.
     */
    private final static int BACKGROUND_WIDTH = 750;
    private final static int BACKGROUND_HEIGHT = 370;

    /**
     * Mode values are stored under "extra_type" and read by onViewCreated, onFollowEvent,
     * showEmpty and createPresenter, each treating missing arguments as MODE_NORMAL.
     */
    public static final int MODE_NORMAL = 0;
    public static final int MODE_RECOMMEND = 1;
    public static final int MODE_USER_ACTION = 2;
    //用户ID
    private static final String ARG_USER_ID = "extra_user_id";
    /**
     * Read only by createPresenter, and only used in MODE_USER_ACTION; it defaults to 0 when
     * absent.
     */
    private static final String ARG_PAGE_SIZE = "arg_page_size";

    /**
     * Created in onViewCreated, so the View callbacks that touch it (resetData, showLoading and so
     * on) rely on the view having been created first.
     */
    private LoadMoreRecyclerAdapter adapter;
    private ChuManRefreshLayout refreshLayout;
    /**
     * Supplied from outside through setTitleBarView; while it is null, scrolling and
     * updateTitleBar leave the title bar and status bar unchanged.
     */
    @Nullable
    private ImageActionTitleBar mTitleBarView;

    /**
     * Bottom refresh area. In recommend mode its tag holds an Integer count of follows made on
     * this screen, and it stays visible while that count is above zero.
     */
    private View mBottomView;

    /**
     * Stores only the mode, so createPresenter reads a null user id and page size 0, which the
     * normal presenter does not receive.
     */
    public static CircleOfConcernFragment newNormalInstance() {
        CircleOfConcernFragment fragment = new CircleOfConcernFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("extra_type", MODE_NORMAL);
        fragment.setArguments(bundle);
        return fragment;
    }

    public static CircleOfConcernFragment newRecommendInstance() {
        CircleOfConcernFragment fragment = new CircleOfConcernFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("extra_type", MODE_RECOMMEND);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * The only factory that stores a user id and page size; createPresenter passes both to
     * CircleOfConcernUserActionFragmentPresenter.
     */
    public static CircleOfConcernFragment newUserActionInstance(String userId, int pageSize) {
        CircleOfConcernFragment fragment = new CircleOfConcernFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("extra_type", MODE_USER_ACTION);
        bundle.putString(ARG_USER_ID, userId);
        bundle.putInt(ARG_PAGE_SIZE, pageSize);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Applies rate 0 right away, so a newly attached bar starts fully transparent, matching a list
     * at its top; nothing happens yet if the fragment has no activity.
     */
    public void setTitleBarView(ImageActionTitleBar titleBarView) {
        mTitleBarView = titleBarView;
        updateTitleBar(0);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_subscribe, container, false);
    }

    /**
     * Turns the header's scroll offset into a rate from 0 to 1, in dp. Example at density 2: a
     * 400px header is 200dp, so the margin is 20, the range is 80 and rectHeight is 180. If top is
     * -100px, rectTop = 50 - 20 = 30; since 30 + 80 < 180, the rate is 30 / (180 - 80) = 0.3.
     */
    private void updateHeaderBars(RecyclerView rv) {
        float dDensity = getResources().getDisplayMetrics().density;
        RecyclerView.LayoutManager layoutManager = rv.getLayoutManager();
        // Null when row 0 is not laid out, meaning the header has scrolled out of view, so the bar
        // becomes fully opaque.
        View view = layoutManager.findViewByPosition(0);
        if (view == null) {
            updateTitleBar(1);
            return;
        }
        double dHeaderHeight = view.getHeight() / dDensity;
        double dHeaderMargin = dHeaderHeight * 0.1;
        double dRangeHeight = dHeaderHeight * 0.4;
        // Uses the absolute value because top goes negative as the header scrolls up. The header
        // must move past the 10% margin before the fade starts.
        double dRectTop = Math.abs(view.getTop()) / dDensity - dHeaderMargin;
        double dRectHeight = view.getHeight() / dDensity - dHeaderMargin;
        // A scroll still inside the margin gives rectTop <= 0 and keeps the bar transparent. Once
        // rectTop + range reaches rectHeight, the rate is clamped to 1, so the computed rate stays
        // below 1.
        if (dRectTop > 0) {
            if (dRectTop + dRangeHeight < dRectHeight) {
                double dRate = dRectTop / (dRectHeight - dRangeHeight);
                updateTitleBar((float) dRate);
            } else {
                updateTitleBar(1);
            }
        } else {
            updateTitleBar(0);
        }
    }

    /**
     * Scales the rate to 0–255 for the status bar colour alpha and the bar background, and uses
     * the raw rate for title text alpha. The status bar base colour is color_ffffff on API 23+ and
     * color_fc6970 below that. Light status bar styling switches on only above 0.95.
     */
    private void updateTitleBar(float rate) {
        if (mTitleBarView != null && getActivity() != null) {
            UITools.setStatusBarColor(getActivity(), (int) (255 * rate), ContextCompat.getColor(getActivity(), Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? R.color.color_ffffff : R.color.color_fc6970));
            mTitleBarView.setBackgroundAlpha((int) (255 * rate));
            ViewCompat.setAlpha(mTitleBarView.getTitleTextView(), rate);
            StatusBarUtil.setLightThemeStatusBar(getActivity(), rate > 0.95F);
        }
    }

    @Override
    public void onViewCreated(View v, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        // Paired with the unregister in onDestroyView, so every view creation registers exactly
        // once for VipPrice and WeiboEvent delivery.
        EventBus.getDefault().register(this);
        RecyclerView rv = v.findViewById(R.id.id_stickynavlayout_innerscrollview);
        rv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (mTitleBarView != null) {
                    updateHeaderBars(recyclerView);
                }
            }
        });
        refreshLayout = v.findViewById(R.id.refresh);
        mBottomView = v.findViewById(R.id.refresh_area);
        // Finishes the hosting activity and opens CircleOfConcernActivity, replacing this screen
        // instead of reloading the list in place.
        mBottomView.findViewById(R.id.refresh_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    getActivity().finish();
                    CircleOfConcernActivity.open(v.getContext());
                }
            }
        });
        // Hidden at start; only a USER_FOLLOW event in recommend mode shows it.
        mBottomView.setVisibility(View.GONE);

        // Effectively final, so the RecommendNpc register and ItemRegister below can capture it.
        int type = getArguments() == null ? MODE_NORMAL : getArguments().getInt("extra_type", MODE_NORMAL);

        adapter = new LoadMoreRecyclerAdapter(rv);
        // Header rows are expected at adapter position 0; updateBackgroundImage and
        // clearHeaderUnread read and redraw only that position.
        adapter.addRegister(new AbsSingleRecyclerRegister<ConcernHeaderData>(R.layout.item_circle_of_concern_header) {
            @Override
            public Class<? extends ConcernHeaderData> getDataClass() {
                return ConcernHeaderData.class;
            }

            @Override
            public void bindData(BaseRecyclerHolder holder, ConcernHeaderData data) {
                super.bindData(holder, data);
                if (holder.itemView instanceof ConcernHeaderView) {
                    ConcernHeaderView itemView = (ConcernHeaderView) holder.itemView;
                    itemView.setUiData(data);
                    itemView.setOnActionListener(new ConcernHeaderView.OnActionListener() {
                        @Override
                        public void onUserBgClick(@Nullable UserInfo userInfo) {
                            // Only a user with isVip == 1 opens the chooser, for one image, whose
                            // result returns through onActivityResult. Everyone else, including a
                            // null userInfo, gets a dialog whose confirm button opens
                            // BuyVipDialogFragment.
                            if (userInfo != null && userInfo.isVip == 1) {
                                ImageOperateHelper.openChoose(getContextProxy(), 1);
                            } else {
                                HtmlStringBuilder builder = new HtmlStringBuilder();
                                builder.appendStr("只有").appendSpace().appendDrawable(R.drawable.icon_crown_42).appendSpace().appendColorStr("#fc6970", "会员").appendStr("能更换背景");
                                CommonDialog.setView(getContext(), builder, "购买会员", "取消", new CommonDialog.ICommonDialogCallback() {
                                    @Override
                                    public void onClickConfirm() {
                                        BuyVipDialogFragment.show(getChildFragmentManager());
                                    }
                                });
                            }
                        }

                        @Override
                        public void onUnreadMessageClick(@NonNull ConcernUserMessage message) {
                            // Clears the header's message before opening the message list, so on
                            // return the header no longer shows it.
                            clearHeaderUnread();
                            TrendMessageListActivity.open(getContext());
                        }
                    });
                }
            }
        });

        adapter.addRegister(new AbsSingleRecyclerRegister<RecommendUser>(R.layout.item_circle_of_concern_recommend_user) {
            @Override
            public Class<? extends RecommendUser> getDataClass() {
                return RecommendUser.class;
            }

            @Override
            public void bindData(BaseRecyclerHolder holder, RecommendUser data) {
                super.bindData(holder, data);
                if (holder.itemView instanceof RecommendUserView) {
                    RecommendUserView itemView = (RecommendUserView) holder.itemView;
                    itemView.setUiData(data);
                    itemView.setOnActionListener(new RecommendUserView.OnActionListener() {
                        @Override
                        public void onUserAvatarClick(View view, UserInfo userInfo) {
                            AnotherNewActivity.open(view.getContext(), userInfo.id);
                        }

                        @Override
                        public void onUserFollowClick(View view, UserInfo userInfo) {
                            // Follow and unfollow go to the presenter; the resulting list changes
                            // come back through the View callbacks.
                            getPresenter().onUserFollowClick(userInfo);
                        }

                        @Override
                        public void onUserUnFollowClick(View view, UserInfo userInfo) {
                            getPresenter().onUserUnFollowClick(userInfo);
                        }
                    });
                }
            }
        });
        adapter.addRegister(new AbsSingleRecyclerRegister<RecommendNpc>(R.layout.item_circle_of_concern_recommend_npc) {
            @Override
            public Class<? extends RecommendNpc> getDataClass() {
                return RecommendNpc.class;
            }

            @Override
            public void bindData(BaseRecyclerHolder holder, RecommendNpc data) {
                super.bindData(holder, data);
                if (holder.itemView instanceof RecommendOfficialUserView) {
                    RecommendOfficialUserView itemView = (RecommendOfficialUserView) holder.itemView;
                    // The first argument is true in normal and user-action modes and false only in
                    // recommend mode.
                    itemView.setUiData(type != MODE_RECOMMEND, data.title, data.users);
                    itemView.setOnActionListener(new RecommendOfficialUserView.OnActionListener() {
                        @Override
                        public void onUserAvatarClick(View view, UserInfo userInfo) {
                            AnotherNewActivity.open(view.getContext(), userInfo.id);
                        }

                        @Override
                        public void onUserFollowClick(View view, UserInfo userInfo) {
                            getPresenter().onUserFollowClick(userInfo);
                        }

                        @Override
                        public void onUserUnFollowClick(View view, UserInfo userInfo) {
                            getPresenter().onUserUnFollowClick(userInfo);
                        }
                    });
                }
            }
        });
        // Feed item rows are handled by ItemRegister, which gets this fragment, the adapter and
        // the mode.
        adapter.addRegister(new ItemRegister(CircleOfConcernFragment.this, adapter, type));
        adapter.addRegister(new AbsSingleRecyclerRegister<ChangeRefresh>(R.layout.item_circle_of_concern_refresh_change) {
            @Override
            public Class<? extends ChangeRefresh> getDataClass() {
                return ChangeRefresh.class;
            }

            // The click listener is set once per created holder rather than on each bind. It
            // scrolls to the top before starting the refresh, so the refresh indicator is on
            // screen.
            @Override
            public BaseRecyclerHolder<ChangeRefresh> onCreateHolder(View holderView, int viewType) {
                holderView.findViewById(R.id.refresh_btn).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        rv.scrollToPosition(0);
                        refreshLayout.startRefresh();
                    }
                });
                return super.onCreateHolder(holderView, viewType);
            }
        });
        adapter.addRegister(new PartEmptyRegister());
        // Retrying from the adapter's state row calls refresh(false), while a user pull calls
        // refresh(true); the presenter decides what the flag changes.
        adapter.setOnLoadingAgainListener(new OnLoadingAgainListener() {
            @Override
            public void onLoadingAgain(View view) {
                getPresenter().refresh(false);
            }
        });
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
        // The layout manager must be linear: updateHeaderBars looks up row 0 through
        // findViewByPosition on it.
        rv.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        rv.setAdapter(adapter);
        // First load, with the same false flag as a retry.
        getPresenter().refresh(false);
    }

    @Override
    public void onDestroyView() {
        // Unregisters before super so no event reaches the fragment after its views are gone.
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    /**
     * With no threadMode, this runs on the posting thread. It refetches the user profile and then
     * reloads with refresh(true), so the header reflects the new membership.
     */
    @Subscribe
    public void onVipResult(VipPrice vipPrice) {
        LoginApi.getUserProfile()
                .compose(bindLoadingAndLife(null, true))
                .subscribe(userProfile -> getPresenter().refresh(true));
    }

    /**
     * Delivered on the main thread because it changes mBottomView. Only recommend mode changes the
     * counter; user-action mode ignores these events.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFollowEvent(WeiboEvent event) {
        int type = getArguments() == null ? MODE_NORMAL : getArguments().getInt("extra_type", MODE_NORMAL);
        if (type == MODE_NORMAL) {
            if (TextUtils.equals(event.type, "USER_UNFOLLOW")) {
            }
        } else if (type == MODE_RECOMMEND) {
            // The cast is valid because createPresenter returns
            // CircleOfConcernRecommendFragmentPresenter in this mode. Counter example: two follows
            // set the tag to 2.
            if (TextUtils.equals(event.type, "USER_FOLLOW")) {
                if (event.data instanceof String) {
                    ((CircleOfConcernRecommendFragmentPresenter) getPresenter()).notifyFollow((String) event.data);
                }
                Object tag = mBottomView.getTag();
                if (tag == null) {
                    mBottomView.setTag(Integer.valueOf(1));
                } else {
                    mBottomView.setTag(Integer.valueOf((Integer) tag + 1));
                }
                mBottomView.setVisibility(View.VISIBLE);
            } else if (TextUtils.equals(event.type, "USER_UNFOLLOW")) {
                if (event.data instanceof String) {
                    ((CircleOfConcernRecommendFragmentPresenter) getPresenter()).notifyUnFollow((String) event.data);
                }
                // Continuing the example, one unfollow leaves 1 and the area stays visible; a
                // second gives 0 and hides it. An unfollow with no earlier follow (tag null)
                // changes nothing.
                Object tag = mBottomView.getTag();
                if (tag != null) {
                    // Math.max keeps the count from going below zero.
                    int newValue = Math.max(0, (Integer) tag - 1);
                    mBottomView.setTag(Integer.valueOf(newValue));
                    if (newValue == 0) {
                        mBottomView.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    @NonNull
    @Override
    public CircleOfConcernFragmentPresenter getPresenter() {
        return super.getPresenter();
    }

    @Override
    public void resetData(List<Object> dataList) {
        adapter.clearData();
        adapter.addDataList(dataList);
        adapter.notifyDataSetChanged();
        refreshLayout.finishRefreshing();
    }

    @Override
    public void addPageData(List<Object> dataList) {
        adapter.addDataList(dataList);
        adapter.notifyDataSetChanged();
        refreshLayout.finishLoadmore();
    }

    @Override
    public void showLoading() {
        // Puts the adapter's state row into its loading state; the state codes are defined by
        // LoadMoreRecyclerAdapter.
        adapter.setEmpty(0, 0, 0);
    }

    @Override
    public void closeLoading() {
        adapter.cancelEmpty();
    }

    @Override
    public void showLoadingFail() {
        // Also ends refreshing, so a failed pull-to-refresh does not leave the spinner running.
        adapter.setEmpty(4, 0, 0);
        refreshLayout.finishRefreshing();
    }

    @Override
    public void showEmpty() {
        // An empty feed in normal mode closes this screen and opens
        // CircleOfConcernRecommendActivity instead. The other modes show the adapter's empty
        // state.
        int type = getArguments() == null ? MODE_NORMAL : getArguments().getInt("extra_type", MODE_NORMAL);
        if (type == MODE_NORMAL) {
            if (getActivity() != null) {
                getActivity().finish();
                CircleOfConcernRecommendActivity.open(getActivity());
            }
        } else {
            adapter.setEmpty(2, 0, 0);
            refreshLayout.finishRefreshing();
        }
    }

    @Override
    public LoadMoreRecyclerAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void likeEvent(@NonNull CircleOfConcern data) {
        // Posts only when the presenter is the user-action one. The event is sticky, so a
        // subscriber that registers later still receives the latest one.
        if (getPresenter() instanceof CircleOfConcernUserActionFragmentPresenter) {
            EventBus.getDefault().postSticky(new CircleOfConcernEvent(0, 2, data));
        }
    }

    @Override
    public void commentEvent(@NonNull CircleOfConcern data) {
        // Same rule as likeEvent, with a different first constructor value.
        if (getPresenter() instanceof CircleOfConcernUserActionFragmentPresenter) {
            EventBus.getDefault().postSticky(new CircleOfConcernEvent(3, 2, data));
        }
    }

    @Override
    protected boolean isSupportMultiPresenterWithArguments() {
        return true;
    }

    @Override
    public void setEnableRefresh(boolean enable) {
        // Turns pull-to-refresh on or off for the presenter, such as during paging it controls.
        refreshLayout.setEnableRefresh(enable);
    }

    @Override
    public void setEnableLoadMore(boolean enable) {
        refreshLayout.setEnableLoadmore(enable);
    }

    @NonNull
    @Override
    protected CircleOfConcernFragmentPresenter createPresenter() {
        if (getArguments() != null) {
            int type = getArguments().getInt("extra_type", MODE_NORMAL);
            String userId = getArguments().getString(ARG_USER_ID);
            int pageSize = getArguments().getInt(ARG_PAGE_SIZE, 0);
            if (type == MODE_NORMAL) {
                return new CircleOfConcernFragmentPresenter(this);
            } else if (type == MODE_RECOMMEND) {
                return new CircleOfConcernRecommendFragmentPresenter(this);
            } else if (type == MODE_USER_ACTION) {
                return new CircleOfConcernUserActionFragmentPresenter(this, userId, pageSize);
            }
        }
        return new CircleOfConcernFragmentPresenter(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both handlers are given every result. A chooser result starts a 750 by 370 crop of the
        // first chosen file, and a crop result hands the file to presenter.changeBackground.
        ImageOperateHelper.handleChooseOnResult(requestCode, resultCode, data, new OnResultCallback<List<File>>() {
            @Override
            public void onResult(List<File> files) {
                // A null or empty selection ends the flow without cropping.
                if (CollectionUtils.isEmpty(files)) {
                    return;
                }
                ImageOperateHelper.openCrop(getContextProxy(), files.get(0), BACKGROUND_WIDTH, BACKGROUND_HEIGHT);
            }
        });
        ImageOperateHelper.handleCropOnResult(requestCode, resultCode, data, new OnResultCallback<File>() {
            @Override
            public void onResult(File file) {
                getPresenter().changeBackground(file);
            }
        });
    }

    @Override
    public void updateBackgroundImage(@NonNull String newUrl) {
        try {
            List<Object> data = adapter.getData();
            Object obj = data.get(0);
            if (obj instanceof ConcernHeaderData) {
                ((ConcernHeaderData) obj).userInfo.userInfo.concernImageUrl = newUrl;
                adapter.notifyItemChanged(0);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Uses the same position-0 lookup and exception handling as updateBackgroundImage, clearing
     * the message instead of the image URL.
     */
    private void clearHeaderUnread() {
        try {
            List<Object> data = adapter.getData();
            Object obj = data.get(0);
            if (obj instanceof ConcernHeaderData) {
                ((ConcernHeaderData) obj).userInfo.message = null;
                adapter.notifyItemChanged(0);
            }
        } catch (Exception e) {
        }
    }
}
