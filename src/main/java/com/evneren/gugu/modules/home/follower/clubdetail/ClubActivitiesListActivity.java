/*
 * Shows one club's activity feed as a RecyclerView with a club header on top, and acts as the View
 * for ClubActivitiesPresenter. onCreate resolves the club id, builds the adapter with a header
 * register and an item register, wires load-more and retry to the presenter, and then starts
 * loadClubInfo. That call fills the header, and after it the first page of activities. Scrolling
 * fades the title bar and status bar from transparent to opaque as the header moves out of view.
 * Clicks on the follow button, the avatar and the items go back through the presenter, which calls
 * back into this activity.
 */
package com.evneren.gugu.modules.home.follower.clubdetail;

import com.evneren.lib.app.ContextProxy;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.ApiProviders;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.interfaces.OnLoadingAgainListener;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.utils.UITools;
import com.evneren.gugu.common.utils.support.recycler.AbsSingleRecyclerRegister;
import com.evneren.gugu.common.utils.support.recycler.BaseRecyclerHolder;
import com.evneren.gugu.common.utils.support.recycler.loadmore.ILoadMoreListener;
import com.evneren.gugu.common.utils.support.recycler.loadmore.LoadMoreRecyclerAdapter;
import com.evneren.gugu.common.widget.titlebar.BackTitleBarView;
import com.evneren.gugu.module.club.OtherComicClubMainActivity;
import com.evneren.gugu.modules.comic_project.ComicProjectReadActivity;
import com.evneren.gugu.modules.home.follower.clubdetail.data.ClubActivitiesVO;
import com.evneren.gugu.modules.home.follower.clubdetail.data.ClubInfoVO;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.List;

public class ClubActivitiesListActivity extends BaseActivity implements ClubActivitiesContract.View {
    public static final String EXTRA_CLUB_ID = "extra_club_id";
    public static final String SAVE_CLUB_ID = "save_club_id";

    /**
     * Starts this screen for clubId. onCreate finishes at once if the extra is missing.
     */
    public static void open(Context context, @NonNull String clubId) {
        Intent intent = new Intent(context, ClubActivitiesListActivity.class);
        intent.putExtra(EXTRA_CLUB_ID, clubId);
        context.startActivity(intent);
    }

    /**
     * Taken from saved state when there is one, otherwise from the launch intent, and written back
     * in onSaveInstanceState so it survives recreation.
     */
    private String                          mClubId;
    private LoadMoreRecyclerAdapter         mAdapter;
    private ClubActivitiesContract.Presenter mPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state is checked first, so a recreated activity keeps the id it had even if the
        // intent were different.
        if (savedInstanceState != null) {
            mClubId = savedInstanceState.getString(SAVE_CLUB_ID, null);
        } else {
            mClubId = getIntent().getStringExtra(EXTRA_CLUB_ID);
        }
        // A missing id is reported to Bugly and the activity finishes before any view or presenter
        // exists. The return is needed because every later line relies on a non-null id.
        if (mClubId == null) {
            CrashReport.postCatchedException(new IllegalArgumentException("Extra EXTRA_CLUB_ID required"));
            finish();
            return;
        }
        // The listeners below capture this final copy, so they always request data for the club
        // this screen opened with.
        final String clubId = mClubId;
        setContentView(R.layout.activity_club_activities);
        UITools.appOverlayStatusBar(this, true, false);

        mPresenter = new ClubActivitiesPresenter(this, ApiProviders.provideClubApi(this));

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Adds a 1dp gap below every item, the header included.
                outRect.set(0, 0, 0, ScreenUtil.dpToPx(1));
            }
        });
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Each scroll step recomputes the title bar alpha from where the header is now.
                updateHeaderBars(recyclerView);
            }
        });

        mAdapter = new LoadMoreRecyclerAdapter(recyclerView);
        mAdapter.setLoadMoreListener(new ILoadMoreListener() {
            @Override
            public void onLoadMore() {
                // The last loaded activity's id becomes the cursor for the next page. With no
                // items loaded yet, no request is made.
                final List<ClubActivitiesVO> dataList = mAdapter.getData();
                if (dataList != null && dataList.size() > 0) {
                    final ClubActivitiesVO lastItem = dataList.get(dataList.size() - 1);
                    mPresenter.loadNextPageActivities(clubId, String.valueOf(lastItem.id));
                }
            }
        });
        mAdapter.setOnLoadingAgainListener(new OnLoadingAgainListener() {
            @Override
            public void onLoadingAgain(View v) {
                // A retry from the error placeholder reloads only the first page of activities,
                // not the club info.
                mPresenter.loadFirstPageActivities(clubId);
            }
        });
        // Registers map a data class to a layout and a holder. ClubInfoVO objects become the
        // header and ClubActivitiesVO objects become list rows.
        mAdapter.addRegister(new AbsSingleRecyclerRegister<ClubInfoVO>(R.layout.club_info_header) {
            @Override
            public Class<? extends ClubInfoVO> getDataClass() {
                return ClubInfoVO.class;
            }

            @Override
            public BaseRecyclerHolder<ClubInfoVO> onCreateHolder(View view, int viewType) {
                return new ClubInfoHeader(view, viewType);
            }
        });
        mAdapter.addRegister(new AbsSingleRecyclerRegister<ClubActivitiesVO>(R.layout.recycler_item_club_activities) {
            @Override
            public Class<? extends ClubActivitiesVO> getDataClass() {
                return ClubActivitiesVO.class;
            }

            @Override
            public BaseRecyclerHolder<ClubActivitiesVO> onCreateHolder(View view, int viewType) {
                return new ClubActivitiesHolder(view, viewType);
            }
        });
        recyclerView.setAdapter(mAdapter);

        // Must be assigned before updateTitleBar(0) just below, which dereferences it.
        titleBarView = (BackTitleBarView) findViewById(R.id.title_bar);
        titleBarView.setOnBackClickListener(new BackTitleBarView.OnBackClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        titleBarView.setActionBackground(R.drawable.bg_000000_circle);
        // Starts fully transparent so the bar overlays the header image.
        updateTitleBar(0);
        // Called last so the adapter and the title bar are ready when the presenter calls back.
        mPresenter.loadClubInfo(clubId);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(SAVE_CLUB_ID, mClubId);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        mClubId = savedInstanceState.getString(SAVE_CLUB_ID);
    }

    private BackTitleBarView titleBarView;

    /**
     * Turns the header's scroll offset into a title bar alpha between 0 and 1. All distances are
     * in dp. With a 300dp header, clearRange is 30, fadeRange 120 and opaqueLine 270. Up to 30dp
     * scrolled, alpha is 0. From there up to 180dp, alpha is (top - 30) / 150, so 105dp gives 0.5.
     * From 180dp on, alpha is 1.
     */
    private void updateHeaderBars(RecyclerView recyclerView) {
        float scale = getResources().getDisplayMetrics().density;
        // This is the view at adapter position 0, which holds the club header once
        // bindClubInfoView has added it. When it has scrolled off screen and been detached, the
        // result is null.
        View headerView = recyclerView.getLayoutManager().findViewByPosition(0);
        if (headerView == null) {
            updateTitleBar(1);
        } else {
            double headerHeight = headerView.getHeight() / scale;
            // 透明范围
            double clearRange = headerHeight * 0.1;
            // 过渡范围
            double fadeRange = headerHeight * 0.4;
            // 完全不透明的基准点
            double opaqueLine = headerView.getHeight() / scale - clearRange;
            // The header's top is zero or negative while it scrolls up, so the absolute value is
            // how far it has moved.
            double topDistance = Math.abs(headerView.getTop()) / scale;
            if (topDistance - clearRange > 0) {
                if (topDistance - clearRange + fadeRange < opaqueLine) {
                    // 头部拉出一段距离
                    double alpha = (topDistance - clearRange) / (opaqueLine - fadeRange);
                    updateTitleBar((float) alpha);
                } else {
                    updateTitleBar(1);
                }
            } else {
                updateTitleBar(0);
            }
        }
    }

    /**
     * Applies one alpha in [0, 1] to three parts. It sets the status bar color alpha as 0 to 255.
     * It sets the title bar background alpha and the title text opacity. The status bar switches
     * to light mode only once alpha passes 0.95. On API 23 and up the bar color is the white
     * resource, below that the color_fc6970 resource.
     */
    private void updateTitleBar(float alpha) {
        UITools.setStatusBarColor(this, (int) (255 * alpha),
                Build.VERSION.SDK_INT >= 23
                        ? ContextCompat.getColor(this, R.color.color_ffffff)
                        : ContextCompat.getColor(this, R.color.color_fc6970)
        );
        titleBarView.setBackgroundAlpha((int) (255 * alpha));
        ViewCompat.setAlpha(titleBarView.getTitleTextView(), alpha);
        UITools.setIsLightStatusBar(this, alpha > 0.95f);
    }

    /**
     * The adapter's empty slot is reused for every placeholder. Its first argument is 0 for
     * loading, 1 with the message for an error, and 2 for no content. cancelEmpty removes the
     * placeholder.
     */
    @Override
    public void showLoadingView(boolean loading) {
        if (loading) {
            mAdapter.setEmpty(0, 0, 0);
        } else {
            mAdapter.cancelEmpty();
        }
    }

    @Override
    public void showLoadingEmpty() {
        mAdapter.setEmpty(2, 0, 0);
    }

    @Override
    public void showLoadingError(@NonNull String msg) {
        mAdapter.setEmpty(1, 0, msg);
    }

    @Override
    public void enableLoadingMoreView(boolean enable) {
        mAdapter.setLoadMoreEnable(enable);
    }

    @Override
    public void showLoadingMoreError(@NonNull String msg) {

    }

    @Override
    public void onLoadingMoreFinish() {
        mAdapter.finishLoadMore();
    }

    @Override
    public void bindClubInfoView(@NonNull ClubInfoVO info) {
        // clearHead comes before addHead so a reload replaces the header instead of stacking a
        // second one.
        titleBarView.setTitle(info.name);
        mAdapter.clearHead();
        mAdapter.addHead(info);
        mAdapter.notifyItemChanged(0);
    }

    @Override
    public void bindClubActivitiesListView(@NonNull List<ClubActivitiesVO> activitiesList, boolean pending) {
        if (pending) {
            mAdapter.addDataList(activitiesList);
            mAdapter.notifyDataSetChanged();
        } else {
            mAdapter.clearData();
            mAdapter.addDataList(activitiesList);
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Finds the first row whose id, as a string, equals planId and stores the flag as 1 or 0. The
     * list is redrawn only when the value actually changes, and the search stops at the first
     * match either way.
     */
    @Override
    public void showActivitiesNewState(@NonNull String planId, boolean hasNew) {
        final List<ClubActivitiesVO> dataList = mAdapter.getData();
        int newState = hasNew ? 1 : 0;
        if (dataList != null && dataList.size() > 0) {
            for (ClubActivitiesVO data : dataList) {
                if (TextUtils.equals(planId, String.valueOf(data.id))) {
                    if (newState != data.hasNew) {
                        data.hasNew = newState;
                        mAdapter.notifyDataSetChanged();
                    }
                    return;
                }
            }
        }
    }

    /**
     * Changes hasFollow on the header item in place and redraws, which makes
     * ClubInfoHeader.setData rebuild the button and its click action. If the first head item is
     * not a ClubInfoVO, the cast failure is reported to Bugly and the state is left as it was.
     */
    @Override
    public void showFollowState(@NonNull String clubId, boolean hasFollow) {
        List<Object> header = mAdapter.getHeadList();
        if (header != null && header.size() > 0) {
            try {
                ClubInfoVO info = (ClubInfoVO) header.get(0);
                info.hasFollow = hasFollow ? 1 : 0;
                mAdapter.notifyDataSetChanged();
            } catch (ClassCastException e) {
                CrashReport.postCatchedException(new ClassCastException("My header in " +
                        "[UserActivitiesListActivity's RecyclerView] class error! want UserInfoVO, but " +
                        String.valueOf(header.get(0).getClass())));
            }
        }
    }

    @Override
    public void showPlanDetailPage(int planId) {
        ComicProjectReadActivity.open(this, planId);
    }

    @Override
    public void showClubDetailPage(int clubId) {
        OtherComicClubMainActivity.open(new ContextProxy(this), String.valueOf(clubId));
    }

    /**
     * Binds ClubInfoVO to the header layout. The field initializers run after the super
     * constructor, so the item view already exists when getView is called.
     */
    private class ClubInfoHeader extends BaseRecyclerHolder<ClubInfoVO> {
        SimpleDraweeView mBackgroundImage = (SimpleDraweeView) getView(R.id.bg);
        TextView         mFollowBtn = (TextView) getView(R.id.user_follow);
        SimpleDraweeView mUserAvatarImage = (SimpleDraweeView) getView(R.id.user_avatar);
        TextView         mDescView = (TextView) getView(R.id.user_des);
        TextView         mClubNameView = (TextView) getView(R.id.user_name);
        TextView         mMemberCountView = (TextView) getView(R.id.member_count);
        TextView         mLevelView  = (TextView) getView(R.id.comic_club_level);

        ClubInfoHeader(View itemView, int viewType) {
            super(itemView, viewType);
            fitFollowBtn(mFollowBtn);
        }

        /**
         * From Lollipop on, pushes the follow button down by the status bar height because the
         * layout draws under the status bar. The "SET" tag marks a view that has already been
         * shifted, so the margin is added only once per view.
         */
        private void fitFollowBtn(TextView followBtn) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                final String setTag = "SET";
                String tag = (String) followBtn.getTag();
                if (!TextUtils.equals(tag, setTag)) {
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) followBtn.getLayoutParams();
                    lp.topMargin = lp.topMargin + ScreenUtil.getStateBarHeight(followBtn.getResources());
                    followBtn.setTag(setTag);
                }
            }
        }

        @Override
        public void setData(final ClubInfoVO data) {
            super.setData(data);
            if (data != null) {
                // The fixed sizes, such as 375 by 210 for the background, are passed to TPUtil to
                // build the image URL.
                mBackgroundImage.setImageURI(TPUtil.parseImg(data.backgroundImage, 375, 210));
                mUserAvatarImage.setImageURI(TPUtil.parseAvatarForSize(
                        data.icon, TPUtil.IMAGE_SIZE_70));
                mUserAvatarImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mPresenter.openClubDetailPage(data.id);
                    }
                });
                mClubNameView.setText(data.name);
                mLevelView.setText("Lv" + data.level);
                mMemberCountView.setText(data.memberNum + "/" + data.maxMemberNum);
                Drawable drawable = ContextCompat.getDrawable(mMemberCountView.getContext(), R.drawable.comic_club_menber_icon);
                drawable.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
                mMemberCountView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                mDescView.setText(data.descp);
                // hasFollow equal to 1 shows the cancel-follow text and background, and a click
                // asks to unfollow. Any other value shows the follow text and background, and a
                // click asks to follow. Both actions use the activity's mClubId, not data.id.
                if(data.hasFollow == 1){
                    mFollowBtn.setText(mFollowBtn.getResources().getString(R.string.hmbgva_follow_cancel));
                    ViewCompat.setBackground(mFollowBtn, ContextCompat.getDrawable(mFollowBtn.getContext(), R.drawable.bg_user_unfollow));
                    mFollowBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mPresenter.updateFollowState(mClubId, false);
                        }
                    });
                } else{
                    mFollowBtn.setText(mFollowBtn.getResources().getString(R.string.aa_addfollow));
                    ViewCompat.setBackground(mFollowBtn, ContextCompat.getDrawable(mFollowBtn.getContext(), R.drawable.bg_user_follow));
                    mFollowBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mPresenter.updateFollowState(mClubId, true);
                        }
                    });
                }
            }
        }
    }

    /**
     * Binds one activity row: image, title, description and a "new" badge, with a click that opens
     * the plan.
     */
    private class ClubActivitiesHolder extends BaseRecyclerHolder<ClubActivitiesVO> {
        private SimpleDraweeView mImageView = (SimpleDraweeView) getView(R.id.image);
        private ImageView        mUpdateTag = (ImageView) getView(R.id.update_tag);
        private TextView         mTitleView = (TextView) getView(R.id.title);
        private TextView         mDescView = (TextView) getView(R.id.desc);

        ClubActivitiesHolder(View itemView, int viewType) {
            super(itemView, viewType);
        }

        @Override
        public void setData(final ClubActivitiesVO data) {
            super.setData(data);
            if (data != null) {
                mImageView.setImageURI(TPUtil.parseImg(data.img, 112, 71));
                if (data.hasNew == 1) {
                    mUpdateTag.setVisibility(View.VISIBLE);
                } else {
                    // INVISIBLE rather than GONE keeps the badge's space, so the row layout does
                    // not shift when the flag changes.
                    mUpdateTag.setVisibility(View.INVISIBLE);
                }
                mTitleView.setText(data.title);
                mDescView.setText(data.desc);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The plan page opens first. The badge is cleared only for rows flagged
                        // new, and the result comes back through showActivitiesNewState.
                        mPresenter.openPlanDetailPage(data.id);
                        if (data.hasNew == 1) {
                            mPresenter.clearNewState(String.valueOf(data.id));
                        }
                    }
                });
            }
        }
    }
}
