/*
 * Shows a management screen for one drama serial whose id is kept in the fragment arguments.
 * onCreateView builds the header and footer, then onViewCreated registers with EventBus, links the
 * sticky layout's scroll offset to the title bar's opacity, creates a two-page pager (description
 * page at index 0, list page at index 1) and starts the first fetch. fetchBaseInfo maps the API's
 * group_info into an ArtSerialInfo, and onFetchBaseInfoSuccess stores it, fills the header, footer
 * and title, and posts sticky events for the child pages. Pull-to-refresh and results from the
 * edit, create, add-existing and grade screens trigger a quiet refetch, which also reloads the
 * list page. GetListDataEvent shows or hides the footer.
 */
package com.evneren.gugu.modules.drama.serial.manage;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.api.core.Request;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.common.base.BaseFragment;
import com.evneren.gugu.common.interfaces.OnLoadingAgainListener;
import com.evneren.gugu.common.interfaces.OnResultCallback;
import com.evneren.gugu.common.interfaces.OnShareResultListener;
import com.evneren.gugu.common.testdropmy.ViewPagerMatchStateAdapter;
import com.evneren.gugu.common.utils.JSONHelper;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.utils.ShareUtil;
import com.evneren.gugu.common.utils.ToastUtil;
import com.evneren.gugu.common.utils.UITools;
import com.evneren.gugu.common.utils.rx.RxUtil;
import com.evneren.gugu.common.widget.MPagerSlidingTabStrip;
import com.evneren.gugu.common.widget.home.ComicLoadingWidget;
import com.evneren.gugu.common.widget.pull_to_refresh.ChuManRefreshLayout;
import com.evneren.gugu.common.widget.refresh.StickyNavLayout;
import com.evneren.gugu.common.widget.titlebar.BackTitleBar;
import com.evneren.gugu.common.widget.titlebar.ImageActionTitleBar;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.model.art.ArtSerialInfo;
import com.evneren.gugu.data.model.works.WorksClassify;
import com.evneren.gugu.module.channel.submission_search.ChannelSubmissionSearchActivity;
import com.evneren.gugu.module.comic.SerialEvent;
import com.evneren.gugu.module.comic.serials.view.EditHeaderView;
import com.evneren.gugu.module.works.serials.grade.SerialsGradeTaskActivity;
import com.evneren.gugu.modules.comment.CommentActivity;
import com.evneren.gugu.modules.create.views.android.dialog.publish.ShareDialog;
import com.evneren.gugu.modules.drama.event.DramaAddEvent;
import com.evneren.gugu.modules.drama.event.GetListDataEvent;
import com.evneren.gugu.modules.drama.event.SerialDescDataChangeEvent;
import com.evneren.gugu.modules.drama.event.SerialListDataChangeEvent;
import com.evneren.gugu.modules.drama.serial.AddDramaSerialsActivity;
import com.evneren.gugu.modules.drama.serial.manage.add.AddDramaDialog;
import com.evneren.gugu.modules.drama.serial.manage.add.AddDramaToSerialActivity;
import com.evneren.gugu.modules.drama.serial.view.DramaSerialListFragment;
import com.evneren.gugu.modules.drama.single.AddDramaSingleActivity;
import com.evneren.gugu.modules.web_h5.model.H5PlaysModel;
import com.evneren.gugu.modules.welcome.WelcomeActivity;
import com.evneren.lib.app.ContextProxy;
import com.evneren.lib.core.common.ToastUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DramaManageFragment extends BaseFragment {

    /**
     * Bundle key for the serial id; createArgs writes it and getDramaSerialId reads it back.
     */
    private static final String ARG_DRAMA_SERIAL_ID = "ARG_DRAMA_SERIAL_ID";
    /**
     * Request code for the add-existing screen; onActivityResult refetches only when this code
     * comes back with RESULT_OK.
     */
    private static final int REQUEST_ADD_EXIST = 123;

    /**
     * The arguments come from createArgs, so getDramaSerialId on the new fragment returns the
     * given id.
     */
    public static Fragment newInstance(@NonNull String dramaSerialId) {
        DramaManageFragment fragment = new DramaManageFragment();
        fragment.setArguments(createArgs(dramaSerialId));
        return fragment;
    }

    public static Bundle createArgs(@NonNull String dramaSerialId) {
        Bundle args = new Bundle();
        args.putString(ARG_DRAMA_SERIAL_ID, dramaSerialId);
        return args;
    }

    /**
     * Set in onHeaderViewSetup; setupTitleBar adds the edit button only when this is non-null.
     */
    @Nullable
    private DramaManageHeaderView mHeaderView;
    @Nullable
    private View footerView;

    @Nullable
    private TextView mApplyBtn;
    @Nullable
    private TextView mCommonBtn;

    private ChuManRefreshLayout mRefreshLayout;
    private ComicLoadingWidget mLoadingView;
    private ImageActionTitleBar mTitleBar;
    /**
     * Scroll offset in pixels at which the title bar becomes fully opaque; computed in
     * onViewCreated from the screen width.
     */
    private int mTriggerDistance;
    protected MPagerSlidingTabStrip tabStrip;
    /**
     * Most recent serial info from a successful fetch; null until then, so every click handler
     * checks it first.
     */
    protected ArtSerialInfo mArtSerialInfo;
    private ViewPagerMatchStateAdapter adapter;
    protected DramaSerialListFragment listFragment;
    protected DramaSerialDescManageFragment descFragment;


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Header and footer are built here, before onViewCreated, so mHeaderView already exists
        // when setupTitleBar checks it.
        View view = inflater.inflate(R.layout.fragment_drama_manage, container, false);
        onHeaderViewSetup(inflater, (FrameLayout) view.findViewById(R.id.header));
        onRootViewSetup(inflater, (FrameLayout) view.findViewById(R.id.footer_container));
        return view;
    }

    public String getDramaSerialId() {
        // Returns null when the fragment has no arguments.
        return getArguments() != null ? getArguments().getString(ARG_DRAMA_SERIAL_ID) : null;
    }

    /**
     * Delivered on the main thread because it changes view visibility.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetListDataEvent(GetListDataEvent event) {
        // Guards against a footer that onRootViewSetup did not create.
        if (footerView == null) {
            return;
        }
        if (event.isEmpty) {
            // INVISIBLE rather than GONE keeps the footer's space in the layout while the list is
            // empty.
            footerView.setVisibility(View.INVISIBLE);
        } else {
            footerView.setVisibility(View.VISIBLE);
        }
    }

    protected void onHeaderViewSetup(LayoutInflater inflater, FrameLayout headerLayout) {
        mHeaderView = new DramaManageHeaderView(getContext());
        // Grade clicks open the rating screen for the serial's groupId, and cover clicks open the
        // edit screen; both results come back through onActivityResult.
        mHeaderView.setOnActionListener(new EditHeaderView.OnActionListener() {
            @Override
            public void onSerialGradeClick(@NonNull ArtSerialInfo artSerialInfo) {
                openSerialsGrade(artSerialInfo.groupId);
            }

            @Override
            public void onCoverClick(@NonNull ArtSerialInfo artSerialInfo) {
                AddDramaSerialsActivity.openEditForResult(DramaManageFragment.this, artSerialInfo);
            }
        });
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        headerLayout.addView(mHeaderView, layoutParams);
    }

    /**
     * 打开剧集评分
     */
    private void openSerialsGrade(String groupId) {
        // The fragment is wrapped in a ContextProxy; the result is handled in onActivityResult by
        // SerialsGradeTaskActivity.handleOnResult.
        SerialsGradeTaskActivity.openForResult(new ContextProxy(this), WorksClassify.Plays, groupId);
    }

    /**
     * Inflates the footer with the apply, add and comment buttons and pins it to the bottom of the
     * container.
     */
    protected void onRootViewSetup(LayoutInflater inflater, FrameLayout footerLayout) {
        View footer = inflater.inflate(R.layout.v_drama_serials_edit_footer, footerLayout, false);
        this.footerView = footer;
        mApplyBtn = (TextView) footer.findViewById(R.id.tv_post_serials);
        // 申请投稿
        if (mApplyBtn != null) {
            mApplyBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Blocks applying only when info has loaded and canApplyInt is 0; with no info
                    // yet, the click still opens the search screen with the serial id.
                    if (mArtSerialInfo != null && mArtSerialInfo.canApplyInt == 0) {
                        ToastUtil.makeToast("作品已被 4 个频道收录，不能继续投稿！");
                        return;
                    }
                    ChannelSubmissionSearchActivity.open(new ContextProxy(v.getContext()), getDramaSerialId(), 2);
                }
            });
        }
        Button btnAddDrama = (Button) footer.findViewById(R.id.btn_add_comic);
        if (btnAddDrama != null) {
            btnAddDrama.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showAddDramaDialog();
                }
            });
        }
        // Unlike the other footer views, this button has no null check, so the footer layout must
        // contain comment_btn.
        mCommonBtn = (TextView) footer.findViewById(R.id.comment_btn);
        // Shows "0" until onFetchBaseInfoSuccess writes the real count.
        mCommonBtn.setText("0");
        mCommonBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A logged-out user is sent to the welcome screen first; with no loaded info the
                // click does nothing.
                if (!SettingsManagement.isLogin()) {
                    WelcomeActivity.openWelcome(getContext(), true);
                    return;
                }
                if (mArtSerialInfo == null) {
                    return;
                }
                CommentActivity.openComicPlaysGroupComment(getActivity(), mArtSerialInfo.authorInfo.userId, mArtSerialInfo.groupId, "0");
            }
        });
        // The footer is fixed at 50dp high and aligned to the bottom of its container.
        FrameLayout.LayoutParams footerParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ScreenUtil.dpToPx(50.0f)
        );
        footerParams.gravity = Gravity.BOTTOM;
        footerLayout.addView(footer, footerParams);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The check avoids double registration; onDestroyView unregisters, so each view lifetime
        // has one registration.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // On a 1080px-wide screen: 1080*470/750 = 676 (integer division), then 676*2/3 = 450, so
        // the bar is opaque after 450px of scroll.
        mTriggerDistance = (ScreenUtil.getWidthPixels() * 470 / 750) * 2 / 3;
        mTitleBar = (ImageActionTitleBar) view.findViewById(R.id.title_bar);
        StickyNavLayout stickyNavLayout = (StickyNavLayout) view.findViewById(R.id.sticky_layout);
        stickyNavLayout.setmScrollerListener(new StickyNavLayout.OnScrollerListener() {
            @Override
            public void scroller(int l, int t, boolean isTouch) {
                // Opacity is |t| divided by the trigger distance, capped at 1; for example t=225
                // with a distance of 450 gives 0.5.
                float alpha = Math.abs((t * 1.0f) / mTriggerDistance);
                updateTitleBar(alpha > 1.0f ? 1.0f : alpha);
            }
        });
        mLoadingView = (ComicLoadingWidget) view.findViewById(R.id.loading_view);
        mLoadingView.setOnLoadingAgainClickListener(new OnLoadingAgainListener() {
            @Override
            public void onLoadingAgain(View view) {
                // Retrying from the loading widget runs the full fetch again with the overlay
                // shown.
                fetchBaseInfo(true);
            }
        });
        mRefreshLayout = (ChuManRefreshLayout) view.findViewById(R.id.swipe_refresh);
        mRefreshLayout.setRefreshListener(new ChuManRefreshLayout.IRefreshListener() {
            @Override
            public void onRefresh() {
                // The refresh waits 500 ms, then fetches without the overlay; a successful fetch
                // also reloads the list page.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        fetchBaseInfo(false);
                    }
                }, 500L);
            }
        });
        ViewPager viewPager = (ViewPager) view.findViewById(R.id.view_pager);
        tabStrip = (MPagerSlidingTabStrip) view.findViewById(R.id.tab_bar_layout);
        // The pager is built before the first fetch, so descFragment and listFragment exist when
        // onFetchBaseInfoSuccess checks them.
        setupViewPager(viewPager, tabStrip);
        setupTitleBar(mTitleBar);
        // The first load shows the loading overlay, and the title bar starts fully transparent.
        fetchBaseInfo(true);
        updateTitleBar(0f);
    }

    @Override
    public void onDestroyView() {
        // Unregisters before super so no event reaches the fragment after its views are torn down.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroyView();
    }

    protected void setupTitleBar(final ImageActionTitleBar titleBar) {
        titleBar.setOnBackClickListener(new BackTitleBar.OnBackClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    getActivity().onBackPressed();
                }
            }
        });
        // The edit button is added only when a header was created; a click does nothing until
        // serial info has loaded.
        if (mHeaderView != null) {
            titleBar.addImageButton(R.drawable.icon_tb_light_edit,
                    ContextCompat.getColor(getContext(), R.color.color_222222),
                    new ImageActionTitleBar.OnActionClickListener() {
                        @Override
                        public void onClick(View v) {
                            // 编辑剧集
                            if (mArtSerialInfo != null) {
                                AddDramaSerialsActivity.openEditForResult(DramaManageFragment.this, mArtSerialInfo);
                            }
                        }
                    });
        }
        // Sharing is ignored until serial info has loaded; shareDramaSerial then checks the
        // remaining conditions.
        titleBar.addImageButton(R.drawable.icon_tb_light_share,
                ContextCompat.getColor(getContext(), R.color.color_222222),
                new ImageActionTitleBar.OnActionClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mArtSerialInfo != null) {
                            shareDramaSerial(mArtSerialInfo);
                        }
                    }
                });
        titleBar.setAllImageActionBackground(R.drawable.bg_000000_circle);
    }

    private void setupViewPager(final ViewPager viewPager, @Nullable MPagerSlidingTabStrip tabStrip) {
        // Titles and fragments are paired by index, so getTitles and getFragmentList must list
        // them in the same order.
        adapter = new ViewPagerMatchStateAdapter(getChildFragmentManager(), getTitles(), getFragmentList(), getActivity());
        // A limit of 2 keeps both pages alive while the other one is showing.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(adapter);
        if (tabStrip != null) {
            tabStrip.setViewPager(viewPager);
        }
        // The initial page is set before the listener is added, so that first selection does not
        // call onViewPageTabChanged.
        onInitPageSelected(viewPager);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Hides the match marker on the tab just selected, then passes the index to the
                // subclass hook.
                adapter.showMatchView(position, false);
                onViewPageTabChanged(position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Opens on index 1, the list page; subclasses can override this to choose another starting
     * tab.
     */
    protected void onInitPageSelected(ViewPager viewPager) {
        // 默认选中第二个Tab
        viewPager.setCurrentItem(1);
    }

    /**
     * Does nothing when called before setupViewPager has created the adapter.
     */
    protected void showTabMatchIcon(int position, boolean show) {
        if (adapter != null) {
            adapter.showMatchView(position, show);
        }
    }


    /**
     * "New" opens the single-episode create screen with the serial id and its cover URL (null if
     * not yet loaded); "add" opens the add-existing screen.
     */
    private void showAddDramaDialog() {
        AddDramaDialog dialog = new AddDramaDialog(getContext());
        dialog.setOnActionListener(new AddDramaDialog.OnActionListener() {
            @Override
            public void onClickNew() {
                AddDramaSingleActivity.openCreate(DramaManageFragment.this, getDramaSerialId(), mArtSerialInfo != null ? mArtSerialInfo.groupCoverUrl : null);
            }

            @Override
            public void onClickAdd() {
                addDramaFromExist();
            }
        });
        dialog.show();
    }

    /**
     * 已有的集数
     */
    private void addDramaFromExist() {
        // The result returns to onActivityResult under REQUEST_ADD_EXIST.
        startActivityForResult(AddDramaToSerialActivity.intent(getContext(), getDramaSerialId()), REQUEST_ADD_EXIST);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The add-existing screen is matched by request code here; it refetches quietly, which
        // also reloads the list.
        if (requestCode == REQUEST_ADD_EXIST && resultCode == Activity.RESULT_OK) {
            fetchBaseInfo(false);
        }
        // Every result is also passed to the edit, create and grade handlers in turn; each
        // callback refetches quietly and posts serial events.
        AddDramaSerialsActivity.handleEditOnResult(requestCode, resultCode, data, new OnResultCallback<Boolean>() {
            @Override
            public void onResult(Boolean result) {
                // Only a true result from the edit screen triggers the refetch and events.
                if (result) {
                    fetchBaseInfo(false);
                    EventBus.getDefault().postSticky(new DramaAddEvent(5, null));
                    EventBus.getDefault().post(SerialEvent.dramaEvent(3));
                }
            }
        });
        AddDramaSingleActivity.handleOnResult(requestCode, resultCode, data, new OnResultCallback<String>() {
            @Override
            public void onResult(String result) {
                EventBus.getDefault().postSticky(new DramaAddEvent(4, null));
                fetchBaseInfo(false);
            }
        });
        SerialsGradeTaskActivity.handleOnResult(requestCode, resultCode, data, new OnResultCallback<String>() {
            @Override
            public void onResult(String result) {
                fetchBaseInfo(false);
                EventBus.getDefault().post(SerialEvent.dramaEvent(3));
            }
        });
    }

    /**
     * Checks run in order: no info returns silently, no first art shows a toast, and a logged-out
     * user is sent to the welcome screen.
     */
    private void shareDramaSerial(@Nullable final ArtSerialInfo artSerialInfo) {
        if (artSerialInfo == null) {
            return;
        }
        if (artSerialInfo.firstArtInfo == null || TextUtils.isEmpty(artSerialInfo.firstArtInfo.id)) {
            ToastUtils.show(R.string.message_no_art_to_share);
            return;
        }
        if (!SettingsManagement.isLogin()) {
            WelcomeActivity.openWelcome(getContext(), true);
            return;
        }
        createShareDialogAndShow(artSerialInfo);
    }

    protected void createShareDialogAndShow(@NonNull final ArtSerialInfo serialInfo) {
        // The cover URL goes through QiniuUtil.fixQiniuServerUrl before it is used in the share
        // model.
        String coverUrl = QiniuUtil.fixQiniuServerUrl(serialInfo.groupCoverUrl);
        String groupTitle = serialInfo.groupTitle;
        String groupDesc = serialInfo.groupDesc;
        // The share model is keyed by the first art's id, while title, description and cover come
        // from the serial.
        ShareUtil.ShareModel model = ShareUtil.ShareModel.createDramaShareModel(serialInfo.firstArtInfo.id, groupTitle, groupDesc, coverUrl);
        ShareDialog shareDialog = new ShareDialog(getContext());
        shareDialog.setShareModel(model);
        shareDialog.setOnShareResultListener(new OnShareResultListener() {
            @Override
            public void onShareFail(String platformName) {
                // do nothing
            }

            @Override
            public void onShareCancel() {
                // do nothing
            }

            @Override
            public void onShareComplete(String platformName) {
                // Only a completed share reports back, using the serial's groupId; failure and
                // cancel are ignored.
                new H5PlaysModel(getActivity()).shareDramaSerialRequest(serialInfo.groupId);
            }
        });
        shareDialog.show();
    }

    /**
     * Does nothing once the fragment is detached, because the status bar color needs the activity.
     */
    private void updateTitleBar(float alpha) {
        if (getActivity() == null) {
            return;
        }
        FragmentActivity activity = getActivity();
        // Maps 0..1 to 0..255; an alpha of 0.5 gives (int)127.5 = 127.
        int colorAlpha = (int) (255 * alpha);
        // The base status bar color depends on the API level: color_ffffff on Android M and later,
        // color_fc6970 before that.
        int statusBarColor = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ?
                ContextCompat.getColor(getContext(), R.color.color_ffffff) : ContextCompat.getColor(getContext(), R.color.color_fc6970);
        UITools.setStatusBarColor(activity, colorAlpha, statusBarColor);
        mTitleBar.setBackgroundAlpha(colorAlpha);
        ViewCompat.setAlpha(mTitleBar.getTitleTextView(), alpha);
    }

    /**
     * Each page is stored in its field as it is created; the list order matches getTitles, with
     * the description at 0 and the list at 1.
     */
    protected List<Fragment> getFragmentList() {
        List<Fragment> fragments = new ArrayList<>();
        fragments.add(
                descFragment = DramaSerialDescManageFragment.newInstance(getDramaSerialId())
        );
        fragments.add(
                listFragment = DramaDeleteListFragment.newInstance(getDramaSerialId())
        );

        return fragments;
    }

    public String[] getTitles() {
        return new String[]{
                getString(R.string.drama_serial_tab_desc),
                getString(R.string.drama_serial_tab_outline)
        };
    }

    /**
     * Subclasses that override this must call super, because it hides the loading overlay, stops
     * refreshing, stores the info and posts the sticky events.
     */
    @CallSuper
    public void onFetchBaseInfoSuccess(@NonNull ArtSerialInfo artSerialInfo) {
        mLoadingView.setVisibility(View.GONE);
        mRefreshLayout.setRefreshing(false);

        // ui
        if (mHeaderView != null) {
            mHeaderView.setUiData(artSerialInfo);
        }
        if (mApplyBtn != null) {
            mApplyBtn.setEnabled(artSerialInfo.canApplyInt == 1);
        }
        if (mCommonBtn != null) {
            // Counts above 9999 are capped in the label: 12000 shows "9999+", and 42 shows "42".
            mCommonBtn.setText(artSerialInfo.commentNum > 9999 ? "9999+" : String.valueOf(artSerialInfo.commentNum));
        }
        // Assigned after the header and buttons are updated; from here on, the click handlers act
        // on this object.
        mArtSerialInfo = artSerialInfo;
        mTitleBar.setTitle(artSerialInfo.groupTitle);
        // The title bar's tag also holds the latest info.
        mTitleBar.setTag(artSerialInfo);
        if (descFragment != null) {
            // Sticky posts let a page that subscribes later still get the latest info.
            EventBus.getDefault().postSticky(new SerialDescDataChangeEvent(artSerialInfo));
        }
        if (listFragment != null) {
            EventBus.getDefault().postSticky(new SerialListDataChangeEvent(artSerialInfo));
        }

    }

    /**
     * Empty hook that subclasses override to react to tab changes.
     */
    protected void onViewPageTabChanged(int tabIndex) {
        // 供子类处理Tab切换
    }

    public void loadListData() {
        if (listFragment != null && getView() != null) {
            // Runs 200 ms later on the view's queue; it sets the serial id on the list page and
            // then reloads its first page.
            getView().postDelayed(new Runnable() {
                @Override
                public void run() {
                    listFragment.setDramaSerialId(getDramaSerialId());
                    listFragment.loadFirstPage();
                }
            }, 200);
        }
    }

    /**
     * Builds the serial info request with group_id set to the serial id and is_outside set to "0",
     * then maps each ApiResult to an ArtSerialInfo.
     */
    public Observable<ArtSerialInfo> createRequest() {
        return Request.build("?m=Api&c=Creation&a=get_drama_group_info")
                .setMethod(0)
                .addUrlParams("group_id", getDramaSerialId())
                .addUrlParams("is_outside", "0")
                .rx()
                .map(new Function<ApiResult, ArtSerialInfo>() {
                    @Override
                    public ArtSerialInfo apply(@io.reactivex.annotations.NonNull ApiResult apiResult) {
                        // If data is not a JSON object, getAsJsonObject throws inside map, and the
                        // error reaches the error consumer in fetchBaseInfo.
                        return JSONHelper.fromJson(apiResult.getData()
                                .getAsJsonObject().get("group_info"), ArtSerialInfo.class);
                    }
                });
    }

    /**
     * With showLoading true the overlay is shown and kept in an error state on failure; with
     * false, failure only stops the refresh spinner.
     */
    public void fetchBaseInfo(final boolean showLoading) {
        if (showLoading) {
            mLoadingView.setVisibility(View.VISIBLE);
            mLoadingView.setComicLoading(0, 0, 0);
        }
        // The subscription is tied to the fragment's lifecycle, and results are observed on the
        // main thread so the consumers can touch views.
        createRequest()
                .compose(RxUtil.<ArtSerialInfo>bindToLifecycle(this))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ArtSerialInfo>() {
                    @Override
                    public void accept(ArtSerialInfo artSerialInfo) {
                        onFetchBaseInfoSuccess(artSerialInfo);
                        // Only quiet refetches reload the list page; the first load leaves loading
                        // to the list page itself.
                        if (!showLoading) {
                            loadListData();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        throwable.printStackTrace();
                        // On a full-load failure the overlay stays visible in a different state,
                        // and its retry listener calls fetchBaseInfo(true) again.
                        if (showLoading) {
                            mLoadingView.setVisibility(View.VISIBLE);
                            mLoadingView.setComicLoading(1, 0, 0);
                        } else {
                            mRefreshLayout.setRefreshing(false);
                        }
                    }
                });
    }
}
