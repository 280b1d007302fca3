/*
 * Shows a pull-to-refresh list of comics in either "latest" or "hot" order, chosen by the "index"
 * argument that newInstence stores. The root view is inflated once and reused, and the first
 * inflation starts the first page request. Pages of 10 comics come back through
 * getComicsListData(), which appends them to list_comics and asks CommentApi for each comic's
 * first comments, tagged with the comic's position in that list so onCommentsData() can attach
 * them. Pulling down resets paging to page 1, while pulling up requests the next page and advances
 * currPage only when that page arrives. Scroll callbacks show or hide the back-to-top button, and
 * on the latest tab each resume fetches the user's tasks to fill a dismissible reward banner.
 */
package com.evneren.gugu.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.exception.HttpException;
import com.evneren.gugu.R;
import com.evneren.gugu.adapter.NewestListViewAdapter;
import com.evneren.gugu.analytics.UMActionId;
import com.evneren.gugu.analytics.UMAnalyticsManager;
import com.evneren.gugu.analytics.UMLocationKey;
import com.evneren.gugu.api.CommentApi;
import com.evneren.gugu.api.comics.ComicGetComicListApi;
import com.evneren.gugu.api.comics.ComicGetTypeByFeaturedApi;
import com.evneren.gugu.api.comics.ComicGetTypeComicDataApi;
import com.evneren.gugu.api.users.UserMyTaskApi;
import com.evneren.gugu.create.game.CreateUtils;
import com.evneren.gugu.model.Alerts;
import com.evneren.gugu.model.ChoicenessData;
import com.evneren.gugu.model.comics;
import com.evneren.gugu.model.comment;
import com.evneren.gugu.model.data;
import com.evneren.gugu.model.news;
import com.evneren.gugu.model.userpackage.TaskInfo;
import com.evneren.gugu.model.userpackage.UserNewTaskInfo;
import com.evneren.gugu.utils.Constants;
import com.evneren.gugu.utils.ReceiverUtils;
import com.evneren.gugu.utils.ScreenUtil;
import com.evneren.gugu.utils.Settings;

import java.util.ArrayList;
import java.util.List;

/**
 * 作品界面fragment 子界面 （有新的，最热和关注界面）
 * 处理项 ：
 * 最新（子界面）
 * 最热（子界面）
 */
public class ProductionFragmentDetails extends BaseFragment implements ComicGetTypeComicDataApi.ComicGetTypeDataCallback,
        ComicGetTypeByFeaturedApi.ComicGetComicsByFeaturedCallback, PullToRefreshBase.OnRefreshListener2<ListView>,
        AbsListView.OnScrollListener, CommentApi.ICommentApiCallback, ComicGetComicListApi.ComicGetComicsListCallback,
        NewestListViewAdapter.INewestListViewAdapter, View.OnClickListener, UserMyTaskApi.IUserMyTaskCallBack {
    /**
     * 定义标识值，最热和关注的fragment需要
     */
    public static final int NEWEST_INDEX = 1;// 最新
    /**
     * Index value that switchFragment() maps to the "hot" sort and analytics location UM_L12.
     */
    public static final int F0LLOW_INDEX = 2;// 最热
    private int end_index;
    private int start_index;
    /**
     * 返回fragment的值
     */
    private int _fragmentIndex;
    /**
     * 该变量用于初始化上拉下拉风格 下拉刷新 上拉刷新
     */
    private ILoadingLayout startLabels;
    /**
     * 置顶按钮
     */
    private ImageView imageViewToTop;
    /**
     * 用于显示没有影片的，整个页面切换
     */
    private LinearLayout gugu_vdn_llContainer;
    /**
     * 作品列表
     */
    private PullToRefreshListView fpd_ll_pTRLVProduction;
    /**
     * 因为和其他界面公用一份api需要传递排序方式
     */
    private String _sort;
    /**
     * 生成ListView适配器，需要在适配器中改变comics数据，
     */
    private List<comics> list_comics;
    /**
     * 分页当前页
     */
    private int currPage = 1;
    /**
     * Set by onPullUpToRefresh() and consumed by getComicsListData() to advance currPage;
     * pull-down clears it so a refresh never moves the page counter.
     */
    private boolean mPullingUp = false;
    /**
     * Only used by onPullDownToRefresh() when _fragmentIndex is 0, together with
     * comicGetTypeByFeaturedApi.
     */
    private ComicGetTypeComicDataApi comicGetTypeComicDataApi;

    private ComicGetTypeByFeaturedApi comicGetTypeByFeaturedApi;
    /**
     * 调用网络，影片，最新api
     */
    private ComicGetComicListApi comicGetComicListApi;
    /**
     * 作品列表适配器
     */
    private NewestListViewAdapter newestListViewAdapter;
    /**
     * 获取评论数据
     */
    private CommentApi _commentApi;
    /**
     * 每部影片拥有数据源，请求评论方式需要用到, set 评论数据使用
     */
    private List<comics> _listData;
    /**
     * 每部影片拥有分享功能
     */
    private final int SHARE = 3;
    /**
     * 每部影片拥有评论功能
     */
    private final int COMMENT = 5;
    /**
     * 每部影片点赞功能
     */
    private final int LIKE = 6;

    /**
     * Cached root view, so initView() and the first load run only on the first onCreateView()
     * call.
     */
    private View _mView;
    /**
     * True only while the finger drags the list; onScroll() changes the button by direction only
     * in that state.
     */
    private boolean scrollFlag = false;// 标记是否滑动
    /**
     * Compared with the current first visible item in onScroll() to tell scrolling down from
     * scrolling up.
     */
    private int lastVisibleItemPosition = 0;// 标记上次滑动位置
    /**
     * 判断是否更新成功，成功在新加载数据中替换该数据
     */
    private boolean mIsUpdateSucceed;
    /**
     * 在适配器中获得更新传递的数据
     */
    private comics mElement;
    /**
     * 标记任务
     */
    private LinearLayout linearLayoutTasksAnnunciate;
    /**
     * Created only for NEWEST_INDEX, which matches onResume() calling it only on that tab.
     */
    private UserMyTaskApi userMyTaskApi;
    private String[] _arrayMyTasksCoins;
    private TextView textViewCoins;
    private TextView textViewTasks;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // First creation: find the child views, then pick the tab and start loading data.
        if (_mView == null) {
            _mView = inflater.inflate(R.layout.fragment_production_details, null);
            initView();
            switchFragment();
        } else {
            // A reused view can still belong to the previous container, and a view may have only
            // one parent, so it is detached before being returned.
            ViewGroup parent = (ViewGroup) _mView.getParent();
            if (parent != null) {
                parent.removeView(_mView);
            }
        }
        return _mView;
    }

    private void initView() {
        imageViewToTop = (ImageView) _mView.findViewById(R.id.imageViewToTop);
        fpd_ll_pTRLVProduction = (PullToRefreshListView) _mView.findViewById(R.id.fpd_ll_pTRLVProduction);
        gugu_vdn_llContainer = (LinearLayout) _mView.findViewById(R.id.gugu_vdn_llContainer);
        textViewCoins = (TextView) _mView.findViewById(R.id.textViewCoins);
        textViewTasks = (TextView) _mView.findViewById(R.id.textViewTasks);
        linearLayoutTasksAnnunciate = (LinearLayout) _mView.findViewById(R.id.linearLayoutTasksAnnunciate);
        // Close button of the task banner; onClick() hides the banner and saves the dismissal.
        _mView.findViewById(R.id.imageViewColse).setOnClickListener(this);
        imageViewToTop.setOnClickListener(this);
    }


    //发送广播通知作品界面
    @Override
    protected void onVisible() {
        super.onVisible();
        ReceiverUtils.sendReceiver(8, null);
    }

    /**
     * 选项 切换fragment方式
     */
    private void switchFragment() {
        // The arguments must hold "index", as newInstence provides; without them the bundle is
        // null and getInt throws a NullPointerException.
        Bundle bundle = getArguments();
        comicGetTypeComicDataApi = new ComicGetTypeComicDataApi(getActivity());
        comicGetTypeByFeaturedApi = new ComicGetTypeByFeaturedApi(getActivity());
        comicGetComicListApi = new ComicGetComicListApi(getActivity());
        _fragmentIndex = bundle.getInt("index");
        // Index 1 loads the "latest" sort and also creates the task API, index 2 loads "hot"; any
        // other value only creates the three comic APIs.
        switch (_fragmentIndex) {
            case NEWEST_INDEX:
                setNewestAndFollowCommon("latest");
                userMyTaskApi = new UserMyTaskApi(getActivity(), this);
                // The analytics info from UMAnalyticsManager is kept in the inherited mInfo field.
                mInfo = UMAnalyticsManager.getInstance().setmInfo(UMLocationKey.UM_L11, true, true);
                break;
            case F0LLOW_INDEX:
                setNewestAndFollowCommon("hot");
                mInfo = UMAnalyticsManager.getInstance().setmInfo(UMLocationKey.UM_L12, true, true);
                break;

        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // The task list is fetched again on every resume, so the banner reflects tasks finished
        // elsewhere; the hot tab never shows it.
        if (_fragmentIndex == NEWEST_INDEX) {
            userMyTaskApi.getUserMyTask();
        }else{
            linearLayoutTasksAnnunciate.setVisibility(View.GONE);
        }
    }

    /**
     * 初始化任务通知。
     *
     * @param userNewTaskInfo 用户任务信息
     */
    private void initTasksAnnunciate(UserNewTaskInfo userNewTaskInfo) {
        // The banner appears only for a registered user who has not closed it, and only if one of
        // tasks 5 to 9 still has status "0"; task_info must therefore hold at least 10 entries.
        if (Settings.isRegistered()) {
            String tasks = getString(R.string.gugu_tasks_annunciate_text_tasks_details);
            String coins = getString(R.string.gugu_tasks_annunciate_text_coinsnew);
            // The close button stores Constants.FALSE under this key, so a dismissed banner stays
            // hidden on later resumes.
            if (!Constants.FALSE.equals(Settings.getVal(Constants.KEY_TASKS_ANNUNCIATE))) {
                List<TaskInfo> task_info = userNewTaskInfo.getTask_info();
                linearLayoutTasksAnnunciate.setVisibility(View.VISIBLE);
                // Tasks are checked in order 5, 6, 7, 8, 9 and the first unfinished one wins; for
                // example, task 5 with status "1" and task 6 with status "0" gives the share
                // wording with task 6's reward.
                if ("0".equals(task_info.get(5).getStatus())) {
                    textViewTasks.setText(tasks);
                    // The coins string is a format pattern into which the task's reward number is
                    // put.
                    textViewCoins.setText(String.format(coins, task_info.get(5).getReward_num()));
                } else if ("0".equals(task_info.get(6).getStatus())) {
                    // The other tasks reuse the same template, swapping the publish phrase for the
                    // wording of that task.
                    textViewTasks.setText(tasks.replace(getString(R.string.gugu_tasks_annunciate_text_tasks_pulish), getString(R.string.gugu_tasks_annunciate_text_tasks_share)));
                    textViewCoins.setText(String.format(coins, task_info.get(6).getReward_num()));
                } else if ("0".equals(task_info.get(7).getStatus())) {
                    textViewTasks.setText(tasks.replace(getString(R.string.gugu_tasks_annunciate_text_tasks_pulish), getString(R.string.gugu_tasks_annunciate_text_tasks_comment)));
                    textViewCoins.setText(String.format(coins, task_info.get(7).getReward_num()));
                } else if ("0".equals(task_info.get(8).getStatus())) {
                    textViewTasks.setText(tasks.replace(getString(R.string.gugu_tasks_annunciate_text_tasks_pulish), getString(R.string.pf_top_attention)));
                    textViewCoins.setText(String.format(coins, task_info.get(8).getReward_num()));
                } else if ("0".equals(task_info.get(9).getStatus())) {
                    textViewTasks.setText(tasks.replace(getString(R.string.gugu_tasks_annunciate_text_tasks_pulish), getString(R.string.gugu_tasks_annunciate_text_tasks_like)));
                    textViewCoins.setText(String.format(coins, task_info.get(9).getReward_num()));
                } else {
                    linearLayoutTasksAnnunciate.setVisibility(View.GONE);
                }
            } else {
                linearLayoutTasksAnnunciate.setVisibility(View.GONE);
            }
        } else {
            linearLayoutTasksAnnunciate.setVisibility(View.GONE);
        }
    }

    @Override
    public void onComicGetTypeChoicenessData(List<ChoicenessData> listChoicenessData) {

    }

    @Override
    public void onFailure(String msg) {
    }

    @Override
    public void onIStart() {
    }

    @Override
    public void onAlertsCommentBy(Alerts alerts) {
    }

    @Override
    public void onCommentsData(data commentData, int position) {
        List<comment> list_comment = commentData.getComments();
        // position is the index passed to commentList() in getComicsListData(), and it refers to
        // the accumulated list held in list_comics; the bounds check drops a response whose index
        // no longer fits.
        if (list_comics != null && position < list_comics.size()) {
            list_comics.get(position).setList_comment(list_comment);
        }
        newestListViewAdapter.notifyDataSetChanged();
    }

    @Override
    public void onAddComments() {
    }

    @Override
    public void onComicsAndNews(List<comics> listComics, List<news> list_news) {
    }

    @Override
    public void onGetComicsByFeaturedFailure(String msg) {
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Index 0 reloads data through the two comic-type APIs, whose callbacks here are empty;
        // the latest and hot tabs restart paging instead.
        if (_fragmentIndex == 0) {
            comicGetTypeComicDataApi.getTypeComicData(this);// 获取推荐影片
            comicGetTypeByFeaturedApi.getComicsByFeatured(this);// 获取推荐图片和推荐
        } else {
            // Paging goes back to page 1, and the list is emptied so the response takes the
            // currPage == 1 path in getComicsListData() and builds a new adapter.
            currPage = 1;
            mPullingUp = false;
            list_comics.clear();
            // Requests page 1 with 10 items in the current sort, the same call the first load
            // makes.
            comicGetComicListApi.GetComicsData("0", currPage, 10, null, fpd_ll_pTRLVProduction, _sort, this);
        }
    }

    /**
     * 上拉加载下一页
     *
     * @param refreshView
     */
    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // The next page is requested and the page number is advanced when its response arrives,
        // so getComicsListData() sees currPage > 1 and appends instead of recreating the adapter.
        mPullingUp = true;
        comicGetComicListApi.GetComicsData("0", currPage + 1, 10, null, fpd_ll_pTRLVProduction, _sort, this);
    }

    /**
     * 滚动到时顶部显示置顶键
     *
     * @param scrollState
     */
    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {
        switch (scrollState) {
            // 停止状态
            case SCROLL_STATE_IDLE:
                scrollFlag = false;
                // List height is the screen height minus the tab height minus half the bottom bar
                // height, because the division applies only to the last term; for example 1920 −
                // 150 − 120/2 gives 1710 pixels.
                int listViewHeight = (int) (ScreenUtil.getHeightPixels() - getActivity().getResources().getDimension(R.dimen.gugu_tab_height) - getActivity().getResources().getDimension(R.dimen.gugu_bottom_height) / 2f);
                // When scrolling stops: show the button if the last item is visible and the list
                // is scrolled by at least one list height, hide it near the top, otherwise show it
                // once the offset passes that height.
                if (fpd_ll_pTRLVProduction.getRefreshableView().getLastVisiblePosition() == fpd_ll_pTRLVProduction.getRefreshableView().getCount() - 1 && ScreenUtil.getPullToRefreshListViewScrollY(fpd_ll_pTRLVProduction.getRefreshableView()) >= listViewHeight) {
                    imageViewToTop.setVisibility(View.VISIBLE);
                } else if (ScreenUtil.getPullToRefreshListViewScrollY(fpd_ll_pTRLVProduction.getRefreshableView()) == 0 || ScreenUtil.getPullToRefreshListViewScrollY(fpd_ll_pTRLVProduction.getRefreshableView()) < listViewHeight) {
                    imageViewToTop.setVisibility(View.GONE);
                } else if (ScreenUtil.getPullToRefreshListViewScrollY(fpd_ll_pTRLVProduction.getRefreshableView()) >= listViewHeight) {
                    imageViewToTop.setVisibility(View.VISIBLE);
                }

                break;
            // 滚动状态
            case SCROLL_STATE_TOUCH_SCROLL:
                scrollFlag = true;
                break;
            // 滑翔状态
            case SCROLL_STATE_FLING:
                scrollFlag = false;
                break;
        }

    }

    /**
     * 设置添加置顶控件
     *
     * @param absListView
     * @param firstVisibleItem
     * @param visibleItemCount
     * @param totalItemCount
     */
    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        CreateUtils.trace(this, "onScroll(AbsListView absListView, int firstVisibleItem,int visibleItemCount, int totalItemCount)");
        // The threshold here is the same sum as listViewHeight in onScrollStateChanged(), only
        // without truncation to int.
        if (scrollFlag) {// 判断滑动的时候再去隐藏Button的显示状态
            if (ScreenUtil.getPullToRefreshListViewScrollY(fpd_ll_pTRLVProduction.getRefreshableView()) >= ScreenUtil.getHeightPixels() - getActivity().getResources().getDimension(R.dimen.gugu_tab_height) - getActivity().getResources().getDimension(R.dimen.gugu_bottom_height) / 2f) {
                // A growing first visible index means the content moves down the list, so the
                // button is shown; a shrinking one hides it.
                if (firstVisibleItem > lastVisibleItemPosition) {// 向下滑动
                    imageViewToTop.setVisibility(View.VISIBLE);
                } else if (firstVisibleItem < lastVisibleItemPosition) {// 向上滑动
                    imageViewToTop.setVisibility(View.GONE);
                } else {
                    // Same first item: nothing changes and lastVisibleItemPosition is left as it
                    // was.
                    return;
                }
                lastVisibleItemPosition = firstVisibleItem;
            }
        }
        // At the very top the button is always hidden, whatever the drag state.
        if (ScreenUtil.getPullToRefreshListViewScrollY(fpd_ll_pTRLVProduction.getRefreshableView()) == 0) {
            imageViewToTop.setVisibility(View.GONE);
        }
    }

    /**
     * 初始化底部上拉加载，下拉刷新功能
     *
     * @param mode
     */
    private void initPullToRefreshListView(PullToRefreshBase.Mode mode) {
        fpd_ll_pTRLVProduction.setVerticalScrollBarEnabled(true);
        // The mode passed in is BOTH, which turns on both pull-down refresh and pull-up loading;
        // this fragment receives both refresh and scroll events.
        fpd_ll_pTRLVProduction.setMode(mode);
        fpd_ll_pTRLVProduction.setOnRefreshListener(this);
        fpd_ll_pTRLVProduction.setOnScrollListener(this);
        initIndicator();
    }

    /**
     * 首次进入最新、关注界面调用
     */
    private void setNewestAndFollowCommon(String sort) {
        // A fresh list and comment API are made for each setup, and the first request asks for
        // currPage, which starts at 1.
        list_comics = new ArrayList<>();
        _commentApi = new CommentApi(getActivity());
        _sort = sort;
        initPullToRefreshListView(PullToRefreshBase.Mode.BOTH);
        comicGetComicListApi.GetComicsData("0", currPage, 10, null, fpd_ll_pTRLVProduction, sort, this);
    }

    /**
     * 设置刷新标签
     */
    private void initIndicator() {
        /**
         * 初始化下拉标签
         */
        startLabels = fpd_ll_pTRLVProduction.getLoadingLayoutProxy(true, true);
    }

    /**
     * 在最“最新”或”关注“界面时更新数据
     *
     * @param list_comics
     */
    @Override
    public void onUpdateComicList(List<comics> list_comics) {
        // The adapter shares list_comics, so a refresh is enough to show its changes.
        newestListViewAdapter.notifyDataSetChanged();
    }

    @Override
    public void onUpdateComicList(boolean isUpdateSucceed, comics element) {
        CreateUtils.trace(this, "onUpdateComicList(boolean isUpdateSucceed, comics element)");
        // Stores the adapter's last share update; getComicsListData() applies it to a matching
        // comic in a later page.
        mIsUpdateSucceed = isUpdateSucceed;
        mElement = element;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imageViewColse:
                // Records the event, hides the banner and saves the dismissal that
                // initTasksAnnunciate() checks.
                UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A221);
                linearLayoutTasksAnnunciate.setVisibility(View.GONE);
                Settings.setVal(Constants.KEY_TASKS_ANNUNCIATE, Constants.FALSE);
                break;
            case R.id.imageViewToTop:
                // Jumps straight to the first row with no animation, then hides the button.
                fpd_ll_pTRLVProduction.getRefreshableView().setSelection(0);
                imageViewToTop.setVisibility(View.GONE);
                break;
        }

    }


    /**
     * Factory that stores the tab index in the arguments, where switchFragment() reads it.
     */
    public static ProductionFragmentDetails newInstence(int index) {
        ProductionFragmentDetails productionFragment_details = new ProductionFragmentDetails();
        Bundle b = new Bundle();
        b.putInt("index", index);
        productionFragment_details.setArguments(b);
        return productionFragment_details;
    }

    @Override
    public void getComicsListData(List<comics> list_data) {
        // The page counter moves forward only when a pull-up response arrives, matching the
        // currPage + 1 that onPullUpToRefresh() asked for.
        if (mPullingUp) {
            mPullingUp = false;
            currPage++;
        }
        if (list_data != null && list_data.size() > 0) {
            _listData = list_data;
            if (_commentApi == null) {
                _commentApi = new CommentApi(getActivity());
            }
            // 为每部作品获取评论
            int base = list_comics.size();
            for (int i = 0; i < list_data.size(); i++) {
                if (list_data.get(i) != null) {
                    // The item's position in list_comics is sent with each request so
                    // onCommentsData() can attach the returned comments to the matching item.
                    _commentApi.commentList(list_data.get(i).getComic_id() + "", 1, 10, base + i, this);
                }
            }
            // ArrayList.addAll copies references, so changes made later to list_data items also
            // show in list_comics.
            list_comics.addAll(_listData);
            // The type is set again on every item in the list, earlier pages included.
            for (comics xcomics : list_comics) {
                if (xcomics != null) {
                    xcomics.setType(_fragmentIndex);
                }
            }
            /**
             * 第一页时创建适配器
             */
            if (currPage == 1) {
                // The adapter is built over list_comics itself, so pages appended later appear
                // after notifyDataSetChanged().
                newestListViewAdapter = new NewestListViewAdapter(getActivity(), list_comics);
                newestListViewAdapter.set_shareMode("new");
                newestListViewAdapter.setCallBack(this);
                newestListViewAdapter.setListView(fpd_ll_pTRLVProduction.getRefreshableView());
                fpd_ll_pTRLVProduction.setAdapter(newestListViewAdapter);
            }

            if (currPage > 1) {
                /**
                 * 记录该项分享值，因为在适配器中不能记录该值，在新数据中添加该值
                 */
                if (mIsUpdateSucceed) {
                    for (int i = 0; i < list_data.size(); i++) {
                        if (list_data.get(i).getComic_id() == mElement.getComic_id()) {
                            int share = Integer.parseInt(mElement.getShare()) + 1;
                            list_data.get(i).setShare(share + "");
                            break;
                        }
                    }
                }
                newestListViewAdapter.notifyDataSetChanged();
            }

        } else {
            //等于0
            if (list_comics != null && list_comics.size() > 0) {
                CreateUtils.trace(this, "getData()", getResources().getString(R.string.toast_noone));
            } else {
                fpd_ll_pTRLVProduction.setVisibility(View.GONE);
                gugu_vdn_llContainer.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onUserTaskSuccess(UserNewTaskInfo userNewTaskInfo) {
        // The banner is rebuilt from each successful task response.
        initTasksAnnunciate(userNewTaskInfo);
    }

    @Override
    public void onUserTaskNetworkError(HttpException httpException, String s) {

    }

    @Override
    public void onUserTaskServiceError() {

    }
}
