/*
 * Shows the fans of the user whose id comes in the intent, ten per page, in a pull-to-refresh
 * list. Pulling down resets to page 1 and clears _listUser. Pulling up advances currPage before
 * requesting the next page, and a failed request steps it back. Each page arrives in
 * onGetMyFansUserList, which appends to _listUser, the list the adapter is built on. Tapping a row
 * opens AnotherActivity with that fan's profile in a bundle, and the scroll callbacks show or hide
 * a back-to-top icon from the list's scroll offset.
 */
package com.evneren.gugu.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.evneren.gugu.R;
import com.evneren.gugu.adapter.FansListViewAdapter;
import com.evneren.gugu.analytics.UMActionId;
import com.evneren.gugu.analytics.UMAnalyticsManager;
import com.evneren.gugu.api.API;
import com.evneren.gugu.api.users.UserGetMyFansApi;
import com.evneren.gugu.create.game.CreateUtils;
import com.evneren.gugu.model.user;
import com.evneren.gugu.utils.Constants;
import com.evneren.gugu.utils.ScreenUtil;
import com.evneren.gugu.utils.Settings;
import com.evneren.gugu.utils.TPUtil;
import com.evneren.gugu.widget.home.ComicLoadingWidget;

import java.util.ArrayList;
import java.util.List;

public class FansActivity extends BaseActivity implements UserGetMyFansApi.iUserGetMyFansCallback, PullToRefreshBase.OnRefreshListener2<ListView>,
        AdapterView.OnItemClickListener, AbsListView.OnScrollListener, View.OnClickListener {
    private TextView ct_rl_tvTitle;

    private PullToRefreshListView af_ll_pTRListView;

    private ILoadingLayout startLabels;
    private FansListViewAdapter _adapter;
    private List<user> _listUser;

    /**
     * One-based number of the last requested page: pull-down resets it to 1, pull-up increments
     * it, and a failure decrements it while above 1.
     */
    private int currPage = 1;// 当前的页数

    private String _userId;

    private ImageView imageViewToTop;// 直接到最顶端图标
    /**
     * True only while a finger drags the list; onScroll toggles the icon by direction only then.
     */
    private boolean scrollFlag = false;// 标记是否滑动
    /**
     * First visible index at the last toggle, compared in onScroll to tell the scroll direction.
     */
    private int lastVisibleItemPosition = 0;// 标记上次滑动位置
    private UserGetMyFansApi userGetMyFansApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fans);

        mInfo = UMAnalyticsManager.getInstance().setmInfo(
                "FansActivity", false, false);

        initView();
        initUI();
    }

    private void initView() {
        imageViewToTop = (ImageView) findViewById(R.id.imageViewToTop);
        af_ll_pTRListView = (PullToRefreshListView) findViewById(R.id.af_ll_pTRListView);
        ct_rl_tvTitle = (TextView) findViewById(R.id.ct_rl_tvTitle);

        findViewById(R.id.ct_rl_ivBack).setOnClickListener(this);
        imageViewToTop.setOnClickListener(this);
    }

    private void initUI() {

        userGetMyFansApi = new UserGetMyFansApi(this);

        _userId = getIntent().getStringExtra(Constants.KEY_FANSACTIVITY_USERID);
        // The user id extra is required; comparing it with the signed-in id picks the my-fans or
        // other-fans title.
        if (_userId.equals(Settings.getUserId())) {
            ct_rl_tvTitle.setText(R.string.fa_myfans);
        } else {
            ct_rl_tvTitle.setText(R.string.fa_otherfans);

        }
        // First page of 10; every later request uses the same page size.
        userGetMyFansApi.GetMyFans(_userId, currPage, 10, null, this);
        af_ll_pTRListView.getRefreshableView().setOnItemClickListener(this);
        // BOTH enables pull-down refresh and pull-up paging; setDataNullView narrows this when the
        // list is empty.
        af_ll_pTRListView.setMode(PullToRefreshBase.Mode.BOTH);
        af_ll_pTRListView.setOnRefreshListener(this);
        af_ll_pTRListView.setOnScrollListener(this);
        initIndicator();
        _listUser = new ArrayList<user>();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initIndicator() {

    }

    /**
     * On an empty result the list shows a comic empty view and allows pull-down only, so paging
     * cannot start on nothing. Otherwise both directions are allowed again.
     */
    private void setDataNullView(boolean isNull) {
        if (isNull) {
            ComicLoadingWidget comicLoadingWidget = new ComicLoadingWidget(this);
            comicLoadingWidget.setComicLoading(3, R.drawable.empty_comic, R.string.empty_fans);
            af_ll_pTRListView.getRefreshableView().setEmptyView(comicLoadingWidget);
            af_ll_pTRListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        } else {
            af_ll_pTRListView.setMode(PullToRefreshBase.Mode.BOTH);
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        currPage = 1;
        // Clearing and notifying now keeps the adapter from showing stale rows while page 1
        // reloads.
        _listUser.clear();
        if (_adapter != null) {
            _adapter.notifyDataSetChanged();
        }
        userGetMyFansApi.GetMyFans(_userId, currPage, 10, null, this);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Advanced before the request, so the callbacks see the page just asked for.
        currPage++;
        userGetMyFansApi.GetMyFans(_userId, currPage, 10, null, this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // isFastClick filters out repeated taps.
        if (!TPUtil.isFastClick()) {
            UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A30);
            // The item id from the adapter passed in, not the raw position, indexes _listUser, so
            // this relies on those ids being list indexes.
            int index = (int) parent.getAdapter().getItemId(position);
            user _user = _listUser.get(index);

            String imgUrl = API.getQiniuServerURL() + _user.getAvatar();
            CreateUtils.trace(this, "onItemClick==" + imgUrl);
            // A fan without a user id shows an error instead of opening a profile.
            if (_user.getUser_id() == null) {

                CreateUtils.trace(this, "onItemClick", getString(R.string.error306));
            } else {
                Bundle bundle = new Bundle();
                bundle.putString(Constants.KEY_ANOTHERACTIVITY_USERID, _user.getUser_id());
                // Numeric and boolean fields are passed as strings by appending "".
                bundle.putString(Constants.KEY_ANOTHERACTIVITY_ID, _user.getId() + "");
                bundle.putString(Constants.KEY_ANOTHERACTIVITY_AVATAR, imgUrl);
                bundle.putString(Constants.KEY_ANOTHERACTIVITY_COUNTRY, _user.getCountry());
                bundle.putString(Constants.KEY_ANOTHERACTIVITY_NICKNAME, _user.getNickname());
                bundle.putString(Constants.KEY_ANOTHERACTIVITY_COMICCOUNT, _user.getComic_count() + "");
                bundle.putString(Constants.KEY_ANOTHERACTIVITY_FOLLOWSCOUNT, _user.getFollows_count() + "");
                bundle.putString(Constants.KEY_ANOTHERACTIVITY_FANSCOUNT, _user.getFans_count() + "");
                bundle.putString(Constants.KEY_ANOTHERACTIVITY_LEVEL, _user.getLevel() + "");
                bundle.putString(Constants.KEY_ANOTHERACTIVITY_INTRO, _user.getIntro());
                bundle.putString(Constants.KEY_ANOTHERACTIVITY_HASFOLLOW, _user.getHas_follow() + "");

                TPUtil.startActivity(this, AnotherActivity.class, bundle);
            }
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ct_rl_ivBack:
                TPUtil.closeActivity(this);
                break;
            case R.id.imageViewToTop:
                // Jumps to the first row and hides the icon at once.
                af_ll_pTRListView.getRefreshableView().setSelection(0);
                imageViewToTop.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState) {
            case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                scrollFlag = true;
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                scrollFlag = false;
                // Threshold is one list height plus one divider; for example, a 1600 px list with
                // a 2 px divider gives 1602 px.
                int listViewHeight = (int) (af_ll_pTRListView.getRefreshableView().getMeasuredHeight() + this.getResources().getDimension(R.dimen.gugu_listview_dividerheight));

                // With a nonzero list height, both branches come down to one rule: show the icon
                // once the scroll offset reaches the threshold, and hide it otherwise.
                if (af_ll_pTRListView.getRefreshableView().getLastVisiblePosition() == af_ll_pTRListView.getRefreshableView().getCount() - 1
                        && ScreenUtil.getPullToRefreshListViewScrollY(af_ll_pTRListView.getRefreshableView()) >= listViewHeight) {
                    imageViewToTop.setVisibility(View.VISIBLE);
                } else {
                    if (ScreenUtil.getPullToRefreshListViewScrollY(af_ll_pTRListView.getRefreshableView()) != 0
                            && ScreenUtil.getPullToRefreshListViewScrollY(af_ll_pTRListView.getRefreshableView()) >= listViewHeight) {
                        if (ScreenUtil.getPullToRefreshListViewScrollY(af_ll_pTRListView.getRefreshableView()) >= listViewHeight) {
                            imageViewToTop.setVisibility(View.VISIBLE);
                        }
                    } else {
                        imageViewToTop.setVisibility(View.GONE);
                    }
                }
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                scrollFlag = false;
                break;
        }
    }

    /**
     * firstVisibleItem :这是当前第一个可见的那个item条目的索引号(下标)， 可见的第一个条目的下标从0开始
     * visibleItemCount:这是当前一个屏幕所看见的item的数量（有的显示部分也计算在内）
     * totalItemCount :这是当前已经加载到adapter中总的item的数量
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        CreateUtils.trace(this, "onScroll(AbsListView absListView, int firstVisibleItem," + "int visibleItemCount, int totalItemCount)");
        // While dragging past one screen height plus the tab height, a rising first index
        // (scrolling down) shows the icon and a falling one hides it.
        if (scrollFlag && (ScreenUtil.getPullToRefreshListViewScrollY(af_ll_pTRListView.getRefreshableView()) >= (ScreenUtil.getHeightPixels() + this.getResources().getDimension(R.dimen.gugu_tab_height)))) {
            if (firstVisibleItem > lastVisibleItemPosition) {
                imageViewToTop.setVisibility(View.VISIBLE);
                lastVisibleItemPosition = firstVisibleItem;
            } else if (firstVisibleItem < lastVisibleItemPosition) {
                imageViewToTop.setVisibility(View.GONE);
                lastVisibleItemPosition = firstVisibleItem;
            } else {
                // An unchanged first row returns early, which also skips the top-of-list check
                // below.
                return;
            }

        }

        // When this check is reached, a zero scroll offset always hides the icon.
        if (ScreenUtil.getPullToRefreshListViewScrollY(af_ll_pTRListView.getRefreshableView()) == 0) {
            imageViewToTop.setVisibility(View.GONE);
        }

    }

    @Override
    public void onGetMyFansIStart() {
        TPUtil.start(this, null, af_ll_pTRListView);
    }

    /**
     * A failure ends the loading indicator. The list stays as it was, and a failed later page
     * rolls the page counter back.
     */
    @Override
    public void onGetMyFansFailure(String msg) {
        if (currPage > 1) {
            currPage--;
        }
        TPUtil.end(this, null, af_ll_pTRListView);
    }

    @Override
    public void onGetMyFansUserList(List<user> userList) {
        // A pull-down emptied the list beforehand, so page 1 replaces the rows; later pages are
        // appended.
        _listUser.addAll(userList);

        if (_listUser.size() >= 0) {
            // Page 1 (the first load or after a pull-down), or any page before an adapter exists,
            // attaches the single adapter. Later pages notify it of the appended rows.
            if (currPage == 1 || _adapter == null) {
                if (_adapter == null) {
                    _adapter = new FansListViewAdapter(this, _listUser);
                }
                af_ll_pTRListView.setAdapter(_adapter);
            }
            if (currPage > 1) {
                _adapter.notifyDataSetChanged();
            }
            // Ends the pull indicator for either direction.
            af_ll_pTRListView.onRefreshComplete();
        }
        // An empty list after this page switches to the empty view and pull-down only.
        setDataNullView(_listUser.isEmpty());
    }
}
