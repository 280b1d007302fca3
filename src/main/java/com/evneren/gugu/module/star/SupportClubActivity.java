/*
 * Shows a role's support leaderboard: the role's poster and total support count, the viewer's own
 * rank and support, and a paged list of supporters. The first three supporters go in a header row
 * and the rest in ranked rows. initData fetches the role detail and the first page together, then
 * fills both the header views and the list. Scrolling calls loadNextPage through the adapter, and
 * pull-to-refresh and every successful support action call initData again. Each time detail data
 * arrives it is stored as the activity result, and a caller that opened the screen for a result
 * reads it back through onHandleActivityResult.
 */
package com.evneren.gugu.module.star;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.jakewharton.rxbinding2.view.RxView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.interfaces.OnResultCallback;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.utils.support.recycler.AbsRecyclerRegister;
import com.evneren.gugu.common.utils.support.recycler.BaseRecyclerHolder;
import com.evneren.gugu.common.utils.support.recycler.loadmore.LoadMoreRecyclerAdapter;
import com.evneren.gugu.common.widget.pull_to_refresh.ChuManRefreshLayout;
import com.evneren.gugu.data.center.AnalyticsUtil;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.model.star.RoleSupportDetail;
import com.evneren.gugu.data.model.star.UserSupportInfo;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.module.star.dacall.MovieCallBottomDialog;
import com.evneren.gugu.module.star.dacall.MovieCallSvgaDialog;
import com.evneren.gugu.modules.another.AnotherNewActivity;
import com.evneren.gugu.modules.user.view.UserAvatar;
import com.evneren.gugu.modules.welcome.WelcomeActivity;
import com.evneren.lib.app.widget.StatusBarUtil;
import com.evneren.lib.core.app.ResourcesUtils;
import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.core.common.ToastUtils;
import com.evneren.lib.core.exception.ExceptionUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Consumer;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class SupportClubActivity extends BaseActivity {
    /**
     * Rows per request. A page that returns exactly this many rows is taken to mean more may
     * follow, so load-more stays enabled.
     */
    private static final int PAGE_SIZE = 20;
    /**
     * Request code used by every open variant that starts for a result; onHandleActivityResult
     * ignores any result that carries a different code.
     */
    private static final int REQUEST_CODE = 719;
    /**
     * Extra keys for the result Intent built in setDetailData and read back in
     * onHandleActivityResult.
     */
    private static final String RESULT = "result";
    private static final String ROLE_ID = "role_id";

    private static final String EXTRA_FROM_MENS_TEAM = "EXTRA_FROM_MENS_TEAM";
    /**
     * Read in onCreate before initView runs, because initView picks text colours, backgrounds and
     * the button drawable from it.
     */
    private boolean isFromMensTeam = false;

    private SimpleDraweeView sdvRoleCard;
    private TextView tvSupportCount;
    private TextView tvMyRanking;
    private TextView tvMySupportCount;
    private LoadMoreRecyclerAdapter mAdapter;
    private UserAvatar userAvatar;
    private ChuManRefreshLayout refreshLayout;
    /**
     * 1-based page of the last supporter list requested. initData resets it to 1, and loadNextPage
     * moves it forward and rolls it back on failure.
     */
    private int page;
    private ViewGroup layoutBottomBtns;
    private TextView btnDoSupport;
    /**
     * Last role detail received. It stays null until the first initData succeeds, and the support
     * button does nothing while it is null.
     */
    private RoleSupportDetail mDetailData;

    /**
     * With an Activity context the screen starts for a result so the caller gets the updated
     * support count. Any other context starts it plainly, so no result comes back.
     */
    public static void open(Context context, String roleId) {
        Intent intent = new Intent(context, SupportClubActivity.class);
        intent.putExtra("extra_id", roleId);
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            activity.startActivityForResult(intent, REQUEST_CODE);
        } else {
            context.startActivity(intent);
        }
    }

    /**
     * Same as open, but also sets the flag that switches the screen to the alternate colour
     * scheme.
     */
    public static void openForMensTeam(Context context, String roleId) {
        Intent intent = new Intent(context, SupportClubActivity.class);
        intent.putExtra("extra_id", roleId);
        intent.putExtra(EXTRA_FROM_MENS_TEAM, true);
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            activity.startActivityForResult(intent, REQUEST_CODE);
        } else {
            context.startActivity(intent);
        }
    }

    /**
     * Starting through the Fragment sends the result to that fragment's onActivityResult rather
     * than to its host activity.
     */
    public static void open(Fragment fragment, String roleId) {
        Intent intent = new Intent(fragment.getActivity(), SupportClubActivity.class);
        intent.putExtra("extra_id", roleId);
        fragment.startActivityForResult(intent, REQUEST_CODE);
    }

    public static void openForMensTeam(Fragment fragment, String roleId) {
        Intent intent = new Intent(fragment.getActivity(), SupportClubActivity.class);
        intent.putExtra("extra_id", roleId);
        intent.putExtra(EXTRA_FROM_MENS_TEAM, true);
        fragment.startActivityForResult(intent, REQUEST_CODE);
    }

    /**
     * Every repository call reads the role id from the launching Intent, so each open variant must
     * put it under this key.
     */
    private String getRoleId() {
        return getIntent().getStringExtra("extra_id");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_support_club);
        // The flag must be read before initView, which styles views from it; initData comes last
        // because its callbacks write into the views that initView looks up.
        StatusBarUtil.appOverlayStatusBar(this, true, false);

        Intent intent = getIntent();
        if (intent != null) {
            isFromMensTeam = intent.getBooleanExtra(EXTRA_FROM_MENS_TEAM, false);
        }
        initView();
        initData();
    }

    /**
     * 加载首页数据
     */
    private void loadFirstPage() {
        page = 1;
        RepositoryProvider.providerStarRepository().getSupportUserList(getRoleId(), page, PAGE_SIZE)
                .compose(this.bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<UserSupportInfo>>() {
                    @Override
                    public void accept(List<UserSupportInfo> userSupportInfoList) throws Exception {
                        setListData(userSupportInfoList);
                        if (refreshLayout.isRefreshing()) {
                            refreshLayout.finishRefreshing();
                        }
                        if (userSupportInfoList.size() == PAGE_SIZE) {
                            refreshLayout.setEnableLoadmore(true);
                        } else {
                            refreshLayout.setEnableLoadmore(false);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        ToastUtils.show(ExceptionUtils.getDescription(throwable));
                    }
                });
    }

    /**
     * 加载下一页数据
     */
    private void loadNextPage() {
        // The page is advanced before the request so the callbacks see the page just fetched. The
        // error handler decrements it, so a failed load is retried with the same page number.
        page++;
        RepositoryProvider.providerStarRepository().getSupportUserList(getRoleId(), page, PAGE_SIZE)
                .compose(this.bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<UserSupportInfo>>() {
                    @Override
                    public void accept(List<UserSupportInfo> userSupportInfoList) throws Exception {
                        // Appends to the ranked rows; unlike setListData, this leaves the
                        // top-three header untouched.
                        addListData(userSupportInfoList);
                        // Called on both success and error so the load-more indicator never stays
                        // stuck.
                        refreshLayout.finishLoadmore();
                        if (userSupportInfoList.size() == PAGE_SIZE) {
                            refreshLayout.setEnableLoadmore(true);
                        } else {
                            refreshLayout.setEnableLoadmore(false);
                        }
                        // Caps paging at five pages. Page 1 comes from initData and pages 2 to 5
                        // from here, so at most 5 × 20 = 100 supporters are shown, which matches
                        // setDetailData treating ranks above 100 as unranked.
                        if (page == 5) {
                            refreshLayout.setEnableLoadmore(false);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        ToastUtils.show(ExceptionUtils.getDescription(throwable));
                        refreshLayout.finishLoadmore();
                        page--;
                    }
                });
    }

    private void initData() {
        // Refresh goes through here too, so paging restarts from the first page.
        page = 1;
        // zip emits only after both the role detail and the first supporter page have arrived. If
        // either request fails, the error handler runs once and neither part of the screen is
        // updated.
        Observable
                .zip(RepositoryProvider.providerStarRepository().getRoleSupportInfo(getRoleId()),
                RepositoryProvider.providerStarRepository().getSupportUserList(getRoleId(), page, PAGE_SIZE),
                new BiFunction<RoleSupportDetail, List<UserSupportInfo>, Pair<RoleSupportDetail, List<UserSupportInfo>>>() {
            @Override
            public Pair<RoleSupportDetail, List<UserSupportInfo>> apply(RoleSupportDetail roleSupportDetail,
                                                                        List<UserSupportInfo> userSupportInfoList) throws Exception {
                return Pair.create(roleSupportDetail, userSupportInfoList);
            }
        }).compose(bindLoadingAndLife(null, false))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Pair<RoleSupportDetail, List<UserSupportInfo>>>() {
                    @Override
                    public void accept(Pair<RoleSupportDetail, List<UserSupportInfo>> roleInfoListPair) throws Exception {
                        // Same rule as in paging: only a full page of 20 rows enables load-more.
                        // For example, 13 supporters disable it immediately.
                        if (roleInfoListPair.second.size() == PAGE_SIZE) {
                            refreshLayout.setEnableLoadmore(true);
                        } else {
                            refreshLayout.setEnableLoadmore(false);
                        }
                        setDetailData(roleInfoListPair.first);
                        setListData(roleInfoListPair.second);
                        if (refreshLayout.isRefreshing()) {
                            refreshLayout.finishRefreshing();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        ToastUtils.show(ExceptionUtils.getDescription(throwable));
                        LogUtils.e(throwable);
                        if (refreshLayout.isRefreshing()) {
                            refreshLayout.finishRefreshing();
                        }
                    }
                });
    }

    private void initView() {
        sdvRoleCard = (SimpleDraweeView) findViewById(R.id.sdv_calling_card);
        RecyclerView rv = (RecyclerView) findViewById(R.id.rv_content);
        rv.setLayoutManager(new LinearLayoutManager(this));
        // The load-more listener is set before the adapter is attached, so scrolling can page as
        // soon as rows appear.
        mAdapter = new LoadMoreRecyclerAdapter(rv);
        mAdapter.setLoadMoreListener(()-> loadNextPage());
        // Two registers handle the two row types: RankingTopData becomes the single header and
        // each UserSupportInfo becomes a ranked row, matched by getDataClass.
        mAdapter.addRegister(new RankingHeaderRegister());
        mAdapter.addRegister(new RankingListRegister());
        rv.setAdapter(mAdapter);
        tvSupportCount = (TextView) findViewById(R.id.tv_support_count);
        tvMyRanking = (TextView) findViewById(R.id.tv_ranking);
        tvMySupportCount = (TextView) findViewById(R.id.tv_my_support);
        //是否是男神队伍
        tvMyRanking.setTextColor(ResourcesUtils.getColor(isFromMensTeam ? R.color.color_ff7900 : R.color.color_e3ac00));
        tvMySupportCount.setTextColor(ResourcesUtils.getColor(isFromMensTeam ? R.color.color_333333 : R.color.color_ffffff));

        refreshLayout = (ChuManRefreshLayout) findViewById(R.id.refresh_layout);
        // Pull-to-refresh reloads both the detail data and the first page through the same zipped
        // request as the initial load.
        refreshLayout.setRefreshListener(()->initData());
        refreshLayout.setEnableLoadmore(true);

        layoutBottomBtns = (ViewGroup) findViewById(R.id.layout_bottom_btns);
        //是否是男神队伍
        layoutBottomBtns.setBackgroundResource(isFromMensTeam ? R.color.color_eaf4fc : R.color.color_2f243e);
        btnDoSupport = (TextView) findViewById(R.id.btn_do_support);
        //是否是男神队伍
        btnDoSupport.setBackgroundResource(isFromMensTeam ? R.drawable.btn_3_10 : R.drawable.btn_dacall);
        // throttleFirst keeps only the first tap in each one-second window, so a double tap cannot
        // send two votes or open two dialogs.
        RxView.clicks(btnDoSupport)
                .throttleFirst(1, TimeUnit.SECONDS)
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((e)-> {
                    // Logged-out users are sent to the welcome screen instead of voting.
                    if (SettingsManagement.isLogin()) {
                        if (mDetailData == null) {
                            return;
                        }
                        // A value of 1 means a free call is available, so the vote is sent
                        // directly. Any other value opens the bottom dialog instead.
                        if (mDetailData.roleInfo.hasFreeCall == 1) {
                            //免费通话
                            AnalyticsUtil.trackEvent("oxqh22");
                            RepositoryProvider.providerStarRepository().freeVote(mDetailData.roleInfo.roleId)
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .compose(bindLoadingAndLife(null, true))
                                    .subscribe((e1)-> {
                                        // The dialog uses the image returned by freeVote. When it
                                        // is dismissed, the bottom dialog opens so the user can
                                        // keep supporting, and a success there triggers another
                                        // refresh.
                                        MovieCallSvgaDialog dialog = new MovieCallSvgaDialog.Builder(this, e1.img ,
                                                mDetailData.roleInfo.roleId).create();
                                        dialog.show();
                                        dialog.setOnDismissListener(s -> {
                                            MovieCallBottomDialog.setView(getSupportFragmentManager() , mDetailData.roleInfo.roleId).setSuccessCall(s1 -> {
                                                initData();
                                            });
                                        });
                                        // Refreshes at once after the free vote so the counts
                                        // update while the animation dialog is still showing.
                                        initData();
                                    }, (e1)-> {
                                        LogUtils.e(e1);
                                        ToastUtils.show(ExceptionUtils.getDescription(e1));
                                    });

                        } else {
                            //弹出打call底部弹窗
                            AnalyticsUtil.trackEvent("oxqh23");
                            // A support made through the bottom dialog refreshes counts and
                            // ranking via initData.
                            MovieCallBottomDialog.setView(getSupportFragmentManager() , mDetailData.roleInfo.roleId).setSuccessCall(s -> {
                                initData();
                            });

                        }
                    } else {
                        WelcomeActivity.openWelcome(this, false);
                    }
                });
        userAvatar = (UserAvatar) findViewById(R.id.user_avatar);
    }

    /**
     * Rebuilds the whole list: the first three entries become the header and the rest become
     * ranked rows. For example, 20 entries give a header of 3 plus 17 rows, 2 entries give a
     * header with 2 filled slots and no rows, and an empty list still adds a header whose three
     * slots show placeholders.
     */
    private void setListData(List<UserSupportInfo> datas) {
        mAdapter.clearHead();
        mAdapter.clearData();
        RankingTopData topData = new RankingTopData();
        if (datas.size() > 3) {
            // The sublists are views of the incoming list, not copies.
            topData.datas = datas.subList(0, 3);
            mAdapter.addHead(topData);
            List<UserSupportInfo> sublist = datas.subList(3, datas.size());
            mAdapter.addDataList(sublist);
        } else {
            topData.datas = datas;
            mAdapter.addHead(topData);
        }
        mAdapter.notifyDataSetChanged();
    }

    private void setDetailData(final RoleSupportDetail data) {
        // Stored so the support button can read roleId and hasFreeCall later.
        mDetailData = data;
        tvSupportCount.setText(String.valueOf(data.roleInfo.supportNum));
        // Ranks outside 1 to 100 show the no-ranking text. For example, rank 0 and rank 101 both
        // show it, while rank 57 shows "57".
        tvMyRanking.setText(data.mySupportInfo.rank > 100 || data.mySupportInfo.rank <= 0 ? ResourcesUtils.getString(R.string.support_club_no_ranking) : String.valueOf(data.mySupportInfo.rank));
        sdvRoleCard.setImageURI(QiniuUtil.fixQiniuServerUrl(data.roleInfo.posterImg));
        tvMySupportCount.setText(ResourcesUtils.getString(R.string.support_club_my_support, data.mySupportInfo.supportNum));
        userAvatar.setAvatar(QiniuUtil.fixQiniuServerUrl(data.mySupportInfo.avatarImg, 40, 40));
        userAvatar.setIdentity(data.mySupportInfo.identityLevel);
        // The listener is replaced on each refresh and captures the newest data, so a tap opens
        // the current user's profile.
        userAvatar.setOnClickListener(v -> {
            if (TPUtil.isFastClick()) {
                return;
            }
            AnotherNewActivity.open(SupportClubActivity.this, data.mySupportInfo.userId);

        });
        // INVISIBLE rather than GONE keeps the button's space in the bottom bar when the role's
        // status is not 1.
        btnDoSupport.setVisibility(data.roleInfo.status == 1 ? View.VISIBLE : View.INVISIBLE);
        // A viewer with no support yet sees the first-support label; anyone with support already
        // sees the continue label.
        if (data.mySupportInfo.supportNum == 0) {
            btnDoSupport.setText(ResourcesUtils.getString(R.string.support_club_do_support));
        } else {
            btnDoSupport.setText(ResourcesUtils.getString(R.string.support_club_do_support_continue));
        }
        // The result is overwritten on every detail load, so the caller receives the count from
        // the latest refresh, including after votes made on this screen.
        Intent intent = new Intent();
        intent.putExtra(RESULT, data.roleInfo.supportNum);
        intent.putExtra(ROLE_ID, data.roleInfo.roleId);
        setResult(Activity.RESULT_OK, intent);
    }

    /**
     * Used only for later pages; notifyDataSetChanged rebinds every row, not just the appended
     * ones.
     */
    private void addListData(List<UserSupportInfo> sublist) {
        mAdapter.addDataList(sublist);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Wrapper that gives the top-three entries their own class, so the adapter routes them to
     * RankingHeaderRegister instead of the plain row register.
     */
    private class RankingTopData {
        public List<UserSupportInfo> datas;
    }

    /**
     * Binds RankingTopData items to the podium header layout.
     */
    private class RankingHeaderRegister extends AbsRecyclerRegister<RankingTopData> {
        public RankingHeaderRegister() {
            super(R.layout.item_support_header);
        }

        @Override
        public Class<? extends RankingTopData> getDataClass() {
            return RankingTopData.class;
        }

        @Override
        public BaseRecyclerHolder<RankingTopData> onCreateHolder(View view, int viewType) {
            return new RankingHeaderHolder(view, viewType);
        }

        @Override
        public int getLayoutRes(RankingTopData data) {
            return R.layout.item_support_header;
        }
    }

    private class RankingHeaderHolder extends BaseRecyclerHolder<RankingTopData> {
        public RankingHeaderHolder(View itemView, int viewType) {
            super(itemView, viewType);
        }

        @Override
        public void setData(final RankingTopData data) {
            super.setData(data);
            final SimpleDraweeView[] avatars = new SimpleDraweeView[]{
                    (SimpleDraweeView) itemView.findViewById(R.id.sdv_first_place),
                    (SimpleDraweeView) itemView.findViewById(R.id.sdv_second_place),
                    (SimpleDraweeView) itemView.findViewById(R.id.sdv_third_place)
            };
            TextView[] names = new TextView[]{
                    (TextView) itemView.findViewById(R.id.tv_first_nickname),
                    (TextView) itemView.findViewById(R.id.tv_second_nickname),
                    (TextView) itemView.findViewById(R.id.tv_third_nickname)
            };
            TextView[] scores = new TextView[]{
                    (TextView) itemView.findViewById(R.id.tv_first_support_count),
                    (TextView) itemView.findViewById(R.id.tv_second_support_count),
                    (TextView) itemView.findViewById(R.id.tv_third_support_count)
            };
            TextView[]  tvPlaceHolder   = new TextView[]{
                    (TextView) itemView.findViewById(R.id.tv_first_place_holder),
                    (TextView) itemView.findViewById(R.id.tv_second_place_holder),
                    (TextView) itemView.findViewById(R.id.tv_third_place_holder)
            };
            // Never index past the three slots or past the list. Slots beyond the list size are
            // reset to their empty state.
            int length = Math.min(data.datas.size(), 3);
            for (int i = 0; i < length; i++) {
                UserSupportInfo userSupportInfo = data.datas.get(i);
                names[i].setText(userSupportInfo.nickname);
                scores[i].setVisibility(View.VISIBLE);
                scores[i].setText(String.valueOf(userSupportInfo.supportNum));
                tvPlaceHolder[i].setVisibility(View.INVISIBLE);
                avatars[i].setImageURI(QiniuUtil.fixQiniuServerUrl(userSupportInfo.avatarImg, 80, 80));
                // The index is copied into an effectively final local so the lambda can read it;
                // the lambda reads the entry at click time from the captured data.
                final int finalI = i;
                avatars[i].setOnClickListener(v -> {
                    if (TPUtil.isFastClick()) {
                        return;
                    }
                    AnotherNewActivity.open(SupportClubActivity.this, data.datas.get(finalI).userId);

                });
            }
            // Resets each slot from length up to 2. For example, with a single supporter, slots 1
            // and 2 show placeholders, lose their avatar and drop their click listener.
            for (int i = length; i < 3; i++) {
                names[i].setText("");
                scores[i].setText("");
                scores[i].setVisibility(View.INVISIBLE);
                tvPlaceHolder[i].setVisibility(View.VISIBLE);
                avatars[i].setImageURI((String) null);
                avatars[i].setOnClickListener(null);
            }
        }
    }

    /**
     * Binds each UserSupportInfo after the top three to a ranked row layout.
     */
    private class RankingListRegister extends AbsRecyclerRegister<UserSupportInfo> {
        public RankingListRegister() {
            super(R.layout.item_support_ranking);
        }

        @Override
        public Class<? extends UserSupportInfo> getDataClass() {
            return UserSupportInfo.class;
        }

        @Override
        public BaseRecyclerHolder<UserSupportInfo> onCreateHolder(View view, int viewType) {
            return new RankingHolder(view, viewType);
        }

        @Override
        public int getLayoutRes(UserSupportInfo data) {
            return R.layout.item_support_ranking;
        }
    }

    private class RankingHolder extends BaseRecyclerHolder<UserSupportInfo> {
        public RankingHolder(View itemView, int viewType) {
            super(itemView, viewType);
        }

        @Override
        public void setData(final UserSupportInfo data) {
            super.setData(data);
            // The rank number comes from the server field, not from the row position.
            getTextView(R.id.tv_ranking).setText(String.valueOf(data.rank));
            getTextView(R.id.tv_nickname).setText(data.nickname);
            getTextView(R.id.tv_support_count).setText(String.valueOf(data.supportNum));
            UserAvatar userAvatar = (UserAvatar) itemView.findViewById(R.id.user_avatar);
            userAvatar.setAvatar(QiniuUtil.fixQiniuServerUrl(data.avatarImg, 40, 40));
            userAvatar.setIdentity(data.identityLevel);
            // A fresh listener is set on each bind, so a reused row opens the profile of the user
            // currently shown.
            userAvatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (TPUtil.isFastClick()) {
                        return;
                    }
                    AnotherNewActivity.open(SupportClubActivity.this, data.userId);
                }
            });
        }
    }

    /**
     * Plain holder handed to the caller's callback with the role id and its latest total support
     * count.
     */
    public static class SupportClubResult {
        public int supportNum;
        public String roleId;
    }

    /**
     * Returns false without calling the callback when the request code differs, the result is not
     * OK, or the Intent is null, so a caller can try other handlers for the same result. It
     * returns true only after the callback has received the parsed result.
     */
    public static boolean onHandleActivityResult(int requestCode, int resultCode, Intent data,
                                                 OnResultCallback<SupportClubResult> resultCallback) {
        if (requestCode != REQUEST_CODE || resultCode != Activity.RESULT_OK || data == null) {
            return false;
        }
        // -1 is the default when the extra is missing. In that case, or when the role id is
        // absent, the result is rejected and the callback is not called.
        int supportNum = data.getIntExtra(RESULT, -1);
        String roleId = data.getStringExtra(ROLE_ID);
        if (supportNum == -1 || roleId == null) {
            return false;
        }
        SupportClubResult supportClubResult = new SupportClubResult();
        supportClubResult.supportNum = supportNum;
        supportClubResult.roleId = roleId;
        resultCallback.onResult(supportClubResult);
        return true;
    }
}
