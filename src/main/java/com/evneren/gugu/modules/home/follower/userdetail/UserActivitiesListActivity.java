/*
 * Screen that shows a user's profile header above a list of that user's comic and drama
 * activities. It reads the user id from the launching intent or from saved state, builds the
 * presenter, and lets the presenter drive loading, binding, follow-state changes and navigation
 * through the view callbacks. One adapter holds both row kinds, with the `UserInfoVO` header
 * first. A scroll listener fades the title bar and status bar in as the header scrolls away. Row
 * clicks go back through the presenter, which then calls one of the `show…Page` methods.
 */
package com.evneren.gugu.modules.home.follower.userdetail;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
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
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.utils.UITools;
import com.evneren.gugu.common.utils.support.recycler.AbsSingleRecyclerRegister;
import com.evneren.gugu.common.utils.support.recycler.BaseRecyclerHolder;
import com.evneren.gugu.common.utils.support.recycler.HeadFootRecyclerAdapter;
import com.evneren.gugu.common.widget.titlebar.BackTitleBar;
import com.evneren.gugu.module.comic.read.ReadComicUtil;
import com.evneren.gugu.module.comic.serials.ComicSerialsActivity;
import com.evneren.gugu.modules.another.AnotherNewActivity;
import com.evneren.gugu.modules.drama.serial.DramaSerialsActivity;
import com.evneren.gugu.modules.home.follower.userdetail.data.UserActivityVO;
import com.evneren.gugu.modules.home.follower.userdetail.data.UserInfoVO;
import com.evneren.gugu.modules.user.view.UserAvatar;
import com.evneren.gugu.modules.user.view.UserLevelView;
import com.evneren.gugu.modules.web_h5.H5PlaysActivity;
import com.evneren.gugu.modules.welcome.WelcomeActivity;
import com.evneren.lib.app.ContextProxy;
import com.evneren.lib.app.widget.StatusBarUtil;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.List;

/**
 * 用户活动列表
 */
public class UserActivitiesListActivity extends BaseActivity implements UserActivitiesContract.View {

    /**
     * Intent extra that carries the user id into the screen; `open` sets it.
     */
    public static final String EXTRA_USER_ID = "extra_user_id";
    /**
     * Bundle key under which the user id survives recreation.
     */
    public static final String SAVE_USER_ID = "save_user_id";

    private UserActivitiesContract.Presenter mPresenter;
    private HeadFootRecyclerAdapter mAdapter;

    private String mUserId;
    private BackTitleBar titleBarView;

    public static void open(Context context, @NonNull String userId) {
        Intent intent = new Intent(context, UserActivitiesListActivity.class);
        intent.putExtra(EXTRA_USER_ID, userId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state is checked first, so a recreated activity keeps the id it was first opened
        // with.
        if (savedInstanceState != null) {
            mUserId = savedInstanceState.getString(SAVE_USER_ID);
        } else {
            mUserId = getIntent().getStringExtra(EXTRA_USER_ID);
        }
        // Without an id the screen reports the problem to the crash reporter and closes before any
        // layout or presenter is built, so the fields set below stay null.
        if (mUserId == null) {
            CrashReport.postCatchedException(new IllegalArgumentException("Extra EXTRA_USER_ID required"));
            finish();
            return;
        }
        setContentView(R.layout.activity_user_activities);
        StatusBarUtil.appOverlayStatusBar(this, true, false);
        mPresenter = new UserActivitiesPresenter(
                this,
                ApiProviders.provideUserActivitiesApi(this), ApiProviders.provideUserFollowApi(this));

        // Holder choice is keyed by data class: `UserInfoVO` items go to `UserInfoHeader` and
        // `UserActivityVO` items go to `UserActivitiesHolder`.
        mAdapter = new HeadFootRecyclerAdapter();
        mAdapter.addRegister(new AbsSingleRecyclerRegister<UserInfoVO>(R.layout.user_info_header) {

            @Override
            public Class<? extends UserInfoVO> getDataClass() {
                return UserInfoVO.class;
            }

            @Override
            public BaseRecyclerHolder<UserInfoVO> onCreateHolder(View view, int type) {
                return new UserInfoHeader(view, type);
            }
        });
        mAdapter.addRegister(new AbsSingleRecyclerRegister<UserActivityVO>(R.layout.recycler_item_user_activities) {
            @Override
            public Class<? extends UserActivityVO> getDataClass() {
                return UserActivityVO.class;
            }

            @Override
            public BaseRecyclerHolder<UserActivityVO> onCreateHolder(View view, int type) {
                return new UserActivitiesHolder(view, type);
            }
        });

        RecyclerView rv = (RecyclerView) findViewById(R.id.recycler_view);
        // Leaves a 1 dp gap under every item, the header included.
        rv.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                outRect.set(0, 0, 0, ScreenUtil.dpToPx(1));
            }
        });
        rv.setHasFixedSize(true);
        rv.setLayoutManager(new LinearLayoutManager(this));
        // Each scroll step recomputes the title bar's opacity from where the header now sits.
        rv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                updateHeaderBars(recyclerView);
            }
        });
        rv.setAdapter(mAdapter);
        titleBarView = (BackTitleBar) findViewById(R.id.title_bar);
        titleBarView.setOnBackClickListener(new BackTitleBar.OnBackClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        titleBarView.setAllImageActionBackground(R.drawable.bg_000000_circle);
        // The title bar starts fully transparent over the header before any data arrives.
        updateTitleBar(0);
        mPresenter.loadData(mUserId);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(SAVE_USER_ID, mUserId);
    }

    /**
     * Maps the header's scrolled distance (in dp) to a title bar alpha from 0 to 1. Fading starts
     * after 10% of the header height has scrolled off and reaches 1 when 40% of the height remains
     * below that start. Example: a 300 px header at density 2 gives h=150, ph=15, h3=60. Scrolled
     * 100 px gives top=35, and since 35+60 < 135 the alpha is 35/75 ≈ 0.47. From top=75 upward the
     * alpha is 1, so the two branches meet without a jump.
     */
    private void updateHeaderBars(RecyclerView rv) {
        final float density = getResources().getDisplayMetrics().density;
        final LinearLayoutManager layoutManager = (LinearLayoutManager) rv.getLayoutManager();
        View topView = layoutManager.findViewByPosition(0);
        // Position 0 is no longer laid out once the header has scrolled fully off, so the bar is
        // shown fully opaque.
        if (topView == null) {
            updateTitleBar(1);
        } else {
            final double h = topView.getHeight() / density;
            final double ph = 0.1 * h;
            final double h3 = 0.4 * h;
            // scrolled distance beyond the first 10% of the header
            final double top = (Math.abs(topView.getTop()) / density) - ph;
            if (top > 0) {
                if (top + h3 < (topView.getHeight() / density) - ph) {
                    updateTitleBar((float) (top / ((topView.getHeight() / density) - ph - h3)));
                } else {
                    updateTitleBar(1);
                }
            } else {
                updateTitleBar(0);
            }
        }
    }

    /**
     * Turns alpha 0..1 into 0..255 for the status bar colour and the title bar background, and
     * fades the title text by the same alpha. Below API 23 the status bar colour is `color_fc6970`
     * instead of white.
     */
    private void updateTitleBar(float alpha) {
        final int transparency = (int) (255 * alpha);
        UITools.setStatusBarColor(this, transparency, ContextCompat.getColor(this, Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                ? R.color.color_ffffff
                : R.color.color_fc6970));
        titleBarView.setBackgroundAlpha(transparency);
        ViewCompat.setAlpha(titleBarView.getTitleTextView(), alpha);
        // The light status-bar theme is switched on only when the bar is almost opaque (alpha
        // above 0.95).
        StatusBarUtil.setLightThemeStatusBar(this, alpha > 0.95f);
    }

    @Override
    public void showLoadingView(boolean isShow) {
        // The adapter's empty-state codes here are 0 for loading, 1 for error (with the message)
        // and 2 for no content.
        if (isShow) {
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
    public void showLoadingError(@NonNull String emptyDesc) {
        mAdapter.setEmpty(1, 0, emptyDesc);
    }

    @Override
    public void bindUserInfoView(@NonNull UserInfoVO data) {
        titleBarView.setTitle(data.nickname);
        // Clearing first keeps exactly one header item, so position 0 is always the profile.
        mAdapter.clearHead();
        mAdapter.addHead(data);
        mAdapter.notifyItemChanged(0);
    }

    @Override
    public void bindUserActivitiesListView(@NonNull List<UserActivityVO> data) {
        // The whole list is replaced rather than appended to.
        mAdapter.clearData();
        mAdapter.addDataList(data);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Updates `hasFollow` on the header item in place and rebinds, so the follow button label and
     * click action flip without a reload. If there is no header yet, the call does nothing.
     */
    @Override
    public void showFollowState(boolean isFollowed) {
        final List headList = mAdapter.getHeadList();
        if (headList == null || headList.size() <= 0) {
            return;
        }
        try {
            ((UserInfoVO) headList.get(0)).hasFollow = isFollowed ? 1 : 0;
            mAdapter.notifyDataSetChanged();
        } catch (ClassCastException e) {
            // A non-`UserInfoVO` header is reported to the crash reporter instead of crashing the
            // screen.
            CrashReport.postCatchedException(new ClassCastException("My header in [UserActivitiesListActivity's RecyclerView] class error! want UserInfoVO, but " + headList.get(0).getClass()));
        }
    }

    @Override
    public void showActivityState(@NonNull String activityId, boolean curTag) {
        final List dataList = mAdapter.getData();
        if (dataList == null || dataList.size() <= 0) {
            return;
        }

        // Linear scan that compares ids as strings; only the first match is updated and redrawn.
        // Every data item is cast to `UserActivityVO`.
        for (Object data : dataList) {
            if (TextUtils.equals(activityId, String.valueOf(((UserActivityVO) data).id))) {
                ((UserActivityVO) data).hasNew = curTag ? 1 : 0;
                mAdapter.notifyDataSetChanged();
                break;
            }
        }
    }

    @Override
    public void showComicSerialPage(@NonNull String activityId) {
        ComicSerialsActivity.read(this, activityId);
    }

    @Override
    public void showComicPage(@NonNull String sectionId) {
        ReadComicUtil.open(new ContextProxy(this), sectionId);
    }

    @Override
    public void showDramaPage(@NonNull String sectionId) {
        H5PlaysActivity.readDramaByID(new ContextProxy(this), sectionId);
    }

    @Override
    public void showDramaSerialPage(@NonNull String activityId) {
        DramaSerialsActivity.openDetail(new ContextProxy(this), activityId);
    }

    @Override
    public void showLoginPage() {
        WelcomeActivity.openWelcome(this, true);
    }

    @Override
    public void showUserProfilePage(@NonNull String userId) {
        AnotherNewActivity.open(this, userId);
    }

    /**
     * Binds the profile header row: background image, avatar, level, nickname, intro, gender icon
     * and follow button.
     */
    private class UserInfoHeader extends BaseRecyclerHolder<UserInfoVO> {
        SimpleDraweeView mBackgroundImage;
        TextView mFollowBtn;
        UserAvatar mUserAvatarImage;
        TextView mNicknameView;
        TextView mDescView;
        ImageView mSexIcon;
        UserLevelView mUserLevelView;

        UserInfoHeader(View itemView, int viewType) {
            super(itemView, viewType);
            mBackgroundImage = (SimpleDraweeView) getView(R.id.bg);
            mFollowBtn = (TextView) getView(R.id.user_follow);
            mUserAvatarImage = (UserAvatar) getView(R.id.user_avatar);
            mNicknameView = (TextView) getView(R.id.user_name);
            mDescView = (TextView) getView(R.id.user_des);
            mSexIcon = (ImageView) getView(R.id.user_gender);
            mUserLevelView = (UserLevelView) getView(R.id.user_level);
            fitFollowBtn(mFollowBtn);
        }

        /**
         * From API 21 the follow button is pushed down by the status bar height. The "SET" tag on
         * the view makes this happen once per view, so creating another holder on the same view
         * does not add the margin again.
         */
        private void fitFollowBtn(TextView followBtn) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // This feature requires marginTop is statusHeight.
                if (!TextUtils.equals(((String)followBtn.getTag()), "SET")) {
                    ((RelativeLayout.LayoutParams) followBtn.getLayoutParams()).topMargin += ScreenUtil.getStateBarHeight(followBtn.getResources());
                    followBtn.setTag("SET");
                }
            }
        }

        @Override
        public void setData(final UserInfoVO data) {
            super.setData(data);
            if (data == null) {
                return;
            }
            mBackgroundImage.setImageURI(TPUtil.parseImg(data.backgroundImage, 375, 210));
            mUserAvatarImage.setUserAvatar(
                    data.isVip == 1, TPUtil.parseAvatarForSize(data.avatar, TPUtil.IMAGE_SIZE_70));
            mUserAvatarImage.setIdentity(data.identityLevel);
            mUserAvatarImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The avatar opens the profile of `data.userId`, while the follow button below
                    // acts on the activity's `mUserId`.
                    mPresenter.openUserProfilePage(String.valueOf(data.userId));
                }
            });
            mUserLevelView.setLevel(data.userLevel);
            String nickname = data.nickname;
            // Empty nicknames and intros get fixed placeholder text.
            if (TPUtil.isStrEmpty(nickname)) {
                nickname = "无名氏";
            }
            mNicknameView.setText(nickname);
            String desc = data.intro;
            if (TPUtil.isStrEmpty(desc)) {
                desc = "ta好像没有想说的";
            }
            mDescView.setText(desc);

            // Any `sex` value other than 1, including 0, shows the female icon.
            if (data.sex == 1) {
                mSexIcon.setImageResource(R.drawable.gugu_sex_male);
            } else {
                mSexIcon.setImageResource(R.drawable.gugu_sex_female);
            }
            // `hasFollow == 1` shows the cancel label and unfollows on click; any other value
            // shows the add label and follows on click. The listener is replaced on each bind, so
            // it always matches the label.
            if (data.hasFollow == 1) {
                mFollowBtn.setText(mFollowBtn.getResources().getString(R.string.hmbgva_follow_cancel));
                ViewCompat.setBackground(mFollowBtn, ContextCompat.getDrawable(mFollowBtn.getContext(), R.drawable.bg_user_unfollow));
                mFollowBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mPresenter.unFollowUser(mUserId);
                    }
                });
            } else {
                mFollowBtn.setText(mFollowBtn.getResources().getString(R.string.aa_addfollow));
                ViewCompat.setBackground(mFollowBtn, ContextCompat.getDrawable(mFollowBtn.getContext(), R.drawable.bg_user_follow));
                mFollowBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mPresenter.followUser(mUserId);
                    }
                });
            }
        }
    }

    /**
     * Binds one activity row: cover, "new" marker, title, type label, latest-section text and a
     * read or continue button.
     */
    private class UserActivitiesHolder extends BaseRecyclerHolder<UserActivityVO> {
        private SimpleDraweeView mImageView;
        private ImageView mUpdateTag;
        private TextView mTitleView;
        private TextView mTypeView;
        private TextView mDescView;
        private TextView mBtnView;

        UserActivitiesHolder(View itemView, int viewType) {
            super(itemView, viewType);
            mImageView = (SimpleDraweeView) getView(R.id.image);
            mUpdateTag = (ImageView) getView(R.id.update_tag);
            mTitleView = (TextView) getView(R.id.title);
            mTypeView = (TextView) getView(R.id.activities_type);
            mDescView = (TextView) getView(R.id.desc);
            mBtnView = (TextView) getView(R.id.view_btn);
        }

        @Override
        public void setData(final UserActivityVO data) {
            super.setData(data);
            if (data == null) {
                return;
            }
            mImageView.setImageURI(TPUtil.parseImg(data.image, 112, 71));
            // `INVISIBLE` rather than `GONE` keeps the marker's space, so the row layout does not
            // shift.
            if (data.hasNew == 1) {
                mUpdateTag.setVisibility(View.VISIBLE);
            } else {
                mUpdateTag.setVisibility(View.INVISIBLE);
            }
            mTitleView.setText(data.title);
            // type 1: comic, type 2: drama
            if (data.type == 1) {
                mTypeView.setText("漫画");
                mTypeView.setTextColor(ContextCompat.getColor(mTypeView.getContext(), R.color.color_fc6970));
            } else if (data.type == 2) {
                mTypeView.setText("漫剧");
                mTypeView.setTextColor(ContextCompat.getColor(mTypeView.getContext(), R.color.color_ffc440));
            } else {
                mTypeView.setText("UnKnown" + ":" + data.type);
            }
            // `end.sort` is the number of the latest section, e.g. 12 shows "更新至12话"; a null `end`
            // shows the no-update text.
            if (data.end != null) {
                mDescView.setText("更新至" + data.end.sort + "话");
            } else {
                mDescView.setText("暂无更新");
            }
            // A null `start` hides the button but keeps its space.
            if (data.start != null) {
                mBtnView.setVisibility(View.VISIBLE);
                // `start.sort == 0` means a "read" button that opens the series page by the
                // activity id. Any other value resumes at section `start.id`, e.g. `sort` 5 shows
                // "续看5话".
                if (data.start.sort == 0) {
                    mBtnView.setText("阅读");
                    mBtnView.setTextColor(Color.parseColor("#FFAF23"));
                    ViewCompat.setBackground(mBtnView, ContextCompat.getDrawable(mBtnView.getContext(), R.drawable.user_activities_view_start));
                    mBtnView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (data.type == 1) {
                                mPresenter.openComicSerialPage(String.valueOf(data.id));
                            } else if (data.type == 2) {
                                mPresenter.openDramaSerialPage(String.valueOf(data.id));
                            }
                        }
                    });
                } else {
                    mBtnView.setText("续看" + data.start.sort + "话");
                    mBtnView.setTextColor(Color.parseColor("#FFFFFF"));
                    ViewCompat.setBackground(mBtnView, ContextCompat.getDrawable(mBtnView.getContext(), R.drawable.user_avtivities_view_continue));
                    mBtnView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (data.type == 1) {
                                mPresenter.openComicPage(String.valueOf(data.start.id));
                            } else if (data.type == 2) {
                                mPresenter.openDramaPage(String.valueOf(data.start.id));
                            }
                        }
                    });
                }
            } else {
                mBtnView.setVisibility(View.INVISIBLE);
            }
            // Tapping anywhere else on the row opens the series page by activity id; types other
            // than 1 and 2 do nothing.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (data.type == 1) {
                        mPresenter.openComicSerialPage(String.valueOf(data.id));
                    } else if (data.type == 2) {
                        mPresenter.openDramaSerialPage(String.valueOf(data.id));
                    }
                }
            });
        }
    }
}
