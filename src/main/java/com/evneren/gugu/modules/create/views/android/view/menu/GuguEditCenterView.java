/*
 * Center panel of the character editor. show turns a menu pair into a resource category ID, and
 * the data manager fetches that category into a paged, refreshable grid. Tapping a grid item
 * either clears a part or requests the chosen resource's part data. Replies come back through the
 * data manager callbacks this view implements: they fill the grid, switch load-more on or off by
 * page size, or dispatch DIYEvent objects to the DIYController. Set the controller and the
 * character data before showing a menu, because the data manager comes from the controller and no
 * list is requested without a character.
 */
package com.evneren.gugu.modules.create.views.android.view.menu;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.evneren.gugu.R;
import com.evneren.gugu.common.db.QDIYDataManager;
import com.evneren.gugu.common.interfaces.OnLoadingAgainListener;
import com.evneren.gugu.common.model.packaget;
import com.evneren.gugu.common.model.res;
import com.evneren.gugu.common.utils.GuGuContextUtil;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.widget.home.ComicLoadingWidget;
import com.evneren.gugu.data.model.creation.Part;
import com.evneren.gugu.modules.create.controllers.DIYController;
import com.evneren.gugu.modules.create.events.DIYEvent;
import com.evneren.gugu.modules.create.game.CreateUtils;
import com.evneren.gugu.modules.create.game.data.CharacterData;
import com.evneren.gugu.modules.create.game.data.PartData;
import com.evneren.gugu.modules.create.views.android.adapter.BucketListAdapter;
import com.evneren.gugu.modules.create.views.android.inf.GuguEditorOperation;

import java.util.ArrayList;
import java.util.List;

public class GuguEditCenterView extends FrameLayout implements GuguEditGridsView.OnItemGridViewListener, GuguEditorOperation,
        OnLoadingAgainListener, QDIYDataManager.IGetResList, BucketListAdapter.LoadMoreListener
        , SwipeRefreshLayout.OnRefreshListener, QDIYDataManager.IGetPartDataList {

    /**
     * Holds the Part to clear, indexed by mMenu1, mMenu2 and grid index. The rows follow
     * setCreateQDIYCategryID: nine head entries, seven body entries and one hand-held entry. Every
     * innermost array has one element, so the clear entry is looked up at grid position 0.
     */
    private final Part[][][] QDIY_CREATE_CLEAR_ID = {
            { { Part.faces }, { Part.hairs }, { Part.facialsets }, { Part.eyesbrows }, { Part.eyes }, { Part.noses }, { Part.mouses }, { Part.features }, { Part.accessories } },
            { { Part.dresses }, { Part.tops }, { Part.pants }, { Part.skirts }, { Part.hairsets }, { Part.shoes }, { Part.socks }},
            { { Part.hands_items } }
    };
    private GuguResGridsView mGuguResGridsView;
    private SwipeRefreshLayout mRefreshLayout;

    private List<res> mResList;
    /**
     * Remembers the last pair passed to show, so a repeat tap on the same menu is ignored; the
     * starting value of -1 lets the first real pair through.
     */
    private int _menu1 = -1;
    private int _menu2 = -1;
    /**
     * Keeps its previous value when a menu pair has no mapping.
     */
    private int categoryID = -1;    // 服务器端获取资源列表中所需的字段
    /**
     * The pair whose category was last requested; set in onPackagetItemClick and read when a clear
     * entry is tapped.
     */
    private int mMenu1;
    private int mMenu2;
    private boolean _isTwoMenu = false;

    private ComicLoadingWidget mComicLoadingWidget;
    private CharacterData _chartData;
    private DIYController mDIYController;

    public GuguEditCenterView(Context context) {
        super(context);
        initView();
    }

    public GuguEditCenterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public DIYController getDIYController() {
        return mDIYController;
    }

    public void setDIYController(DIYController mDIYController) {
        CreateUtils.trace(this, "setDIYController() diy controller view is set here." + mDIYController);
        this.mDIYController = mDIYController;
    }

    /**
     * Returns null without a controller, and the methods below that fetch data call it directly,
     * so a controller must be set first.
     */
    public QDIYDataManager getEditDBManager() {
        return mDIYController != null ? mDIYController.getEditDBManager() : null;
    }

    /**
     * Registering this view as the grid's item listener routes every grid tap to onItemClick(View,
     * int, Object, int, int).
     */
    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_edit_value, this);
        mGuguResGridsView = (GuguResGridsView) findViewById(R.id.editGridsView);
        mRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh);
        mComicLoadingWidget = (ComicLoadingWidget) findViewById(R.id.comicLoadingWidget);
        mResList = new ArrayList<>();
        mGuguResGridsView.setOnItemGridViewListener(this);
    }

    /**
     * 添加下拉刷新和上拉加载事件
     */
    public void setRefreshAndLoadMoreListener() {
        // Load-more reaches onLoadMore and pull-to-refresh reaches onRefresh; both call the data
        // manager with the current categoryID.
        mGuguResGridsView.enableRefresh();
        mGuguResGridsView.openLoadMore();
        mGuguResGridsView.setOnLoadMoreListener(this);
        mGuguResGridsView.setIsRefresh(true);
        mRefreshLayout.setColorSchemeResources(R.color.color_fc6a70);
        mGuguResGridsView.setRefreshListener(this);
    }

    /**
     * 禁用下拉刷新和上拉加载事件
     */
    public void closeRefreshAndLoadMoreListener() {
        mGuguResGridsView.closeLoadMore();
        mGuguResGridsView.disableRefresh();
    }

    public int getMenu1() {
        return mMenu1;
    }

    public int getMenu2() {
        return mMenu2;
    }

    /**
     * 显示指定菜单的资源
     */
    @Override
    public void show(int menu1, int menu2) {
        CreateUtils.trace(this, "show() menu1==" + menu1 + ", menu2== " + menu2);
        // When the pair is the same as last time, the grid is left as it is and no request is
        // made.
        if (_menu1 == menu1 && _menu2 == menu2) {
            CreateUtils.trace(this, "show( 点击同一个菜单)");
            return;
        }
        _menu1 = menu1;
        _menu2 = menu2;

        _isTwoMenu = false;
        closeResGridsView();
        CreateUtils.trace(this, "show() create diy " + menu1 + ", menu2 " + menu2);

        onPackagetItemClick(menu1, menu2);
    }

    private FragmentActivity getActivity() {
        if (mDIYController != null) {
            return mDIYController.getActivity();
        }
        return null;
    }

    /**
     * Handles a tapped resource. It first shows a loading dialog on the controller's view. It then
     * either dispatches clearParts for the slot (db_id -1) or asks the data manager for the
     * resource's info, passing this view as the callback.
     */
    public void onItemClick(View view, int index, res _res, int menu1, int menu2) {
        CreateUtils.trace(this, "onItemClick() res " + _res.getId() + ", menu1 " + menu1 + ", menu2 " + menu2);
        CreateUtils.trace(this, "onItemClick() position " + index);
        if (mDIYController != null) {
            if (mDIYController.getView() != null) {
                mDIYController.getView().showLoadingDialog(GuGuContextUtil.getApplication().getString(R.string.common_please_wait), false);
            }
        }
        // db_id -1 marks the clear entry. The Part is looked up with mMenu1 and mMenu2, the pair
        // last loaded. For example, mMenu1 0, mMenu2 3 and index 0 give Part.eyesbrows.
        if (_res.getDb_id() == -1) {
            List mList = new ArrayList<>();
            if (mDIYController != null) {
                CreateUtils.trace(this, "onItemCreateDIYClick(mDIYController)");
                mList.add(QDIY_CREATE_CLEAR_ID[mMenu1][mMenu2][index]);
                mDIYController.dispatchEvent(new DIYEvent("clearParts", mList, this));
            } else if (mDIYController != null && mDIYController.getView() != null) {
                mDIYController.getView().dismissLoadingDialog();
            }
        } else {
            //控制newTag
            if (_res.isNewTag()) {
                // The flag is cleared before the view is touched, so the model stays updated even
                // when the view lookup below fails.
                _res.setNewTag(false);
                try {
                    // Walks the item layout by position: a LinearLayout, then its first
                    // FrameLayout child, then that child's first FrameLayout child, whose fifth
                    // child is the badge. Any other layout ends in the catch, which redraws the
                    // whole grid instead.
                    FrameLayout nlayout = (FrameLayout) ((FrameLayout) ((LinearLayout) view).getChildAt(0)).getChildAt(0);
                    nlayout.getChildAt(4).setVisibility(View.GONE);
                } catch (Exception e) {
                    CreateUtils.trace(this, "onItemCreateDIYClick(newTag的view转换异常)==" + e);
                    mGuguResGridsView.notifyDataSetChanged();
                }
            }
            // getEditDBManager returns null without a controller, so this call needs one to be
            // set.
            getEditDBManager().getResInfo(_res, _chartData, this);
        }
    }

    /**
     * Loads a menu pair's resources. It shows the loading widget, rebinds the grid and records the
     * pair. It then maps the pair to a category and requests the list with the same arguments
     * onRefresh uses.
     */
    public void onPackagetItemClick(int menu1, int menu2) {
        CreateUtils.trace(this, "onPackagetItemClick() menu1 " + menu1 + ", menu2 " + menu2);
        showLoadingWidget();
        setResGridViewData(mResList, mMenu1, mMenu2);
        mMenu1 = menu1;
        mMenu2 = menu2;
        // The current categoryID is passed in as the default, so an unmapped pair keeps the
        // previous category. For example, menu1 1 with menu2 2 gives 16, while menu1 1 with menu2
        // 9 leaves the value unchanged.
        categoryID = setCreateQDIYCategryID(menu1, menu2, categoryID);
        CreateUtils.trace(this, "onPackagetItemClick() type create qdiy menu1==" +
                mMenu1 + ", menu2 ==" + mMenu2 + "categoryID==" + categoryID);
        // Without character data no request is sent, and the loading widget stays visible.
        if (_chartData != null) {
            getEditDBManager().getResList(categoryID, _chartData, true, false, this);
        }
    }

    private void setResGridViewData(List<res> mResList, int menu1, int menu2) {
        CreateUtils.trace(this, "setResGridViewData() ");
        mGuguResGridsView.setAdapter(mResList, menu1, menu2);

        showResGridsView();
    }

    /**
     * Entry point for grid taps; a tap is dropped whenever TPUtil.isFastClick returns true.
     */
    @Override
    public void onItemClick(View view, int index, Object obj, int menu1, int menu2) {
        CreateUtils.trace(this, "onItemClick() " + menu1 + ", " + menu2);
        if (TPUtil.isFastClick()) {
            CreateUtils.trace(this, "onItemClick(点快了) " + menu1 + ", " + menu2);
            return;
        }

        // A res goes to the resource handler, a packaget reloads the grid for the given pair, and
        // any other object type is ignored.
        if (obj instanceof res) {
            onItemClick(view, index, (res) obj, menu1, menu2);
        } else if (obj instanceof packaget) {
            onPackagetItemClick(menu1, menu2);
        }
    }

    public void setCharacterData(CharacterData data) {
        this._chartData = data;
    }

    public boolean onBackPress() {
        if (_isTwoMenu) {
            return backMenu();
        }
        return false;
    }

    public void back() {
    }

    //返回键关闭资源列表
    private boolean backMenu() {
        closeResGridsView();
        _isTwoMenu = false;
        return true;
    }

    private void closeResGridsView() {
        mGuguResGridsView.setVisibility(GONE);
        mRefreshLayout.setVisibility(GONE);
    }

    private void showResGridsView() {
        mGuguResGridsView.setVisibility(VISIBLE);
        mRefreshLayout.setVisibility(VISIBLE);


    }

    /**
     * Shows the loading widget with this view as its retry listener and hides the grid.
     * onGetResListFail later calls setComicLoading with 1 instead of 0 as the first argument.
     */
    public void showLoadingWidget() {
        CreateUtils.trace(this, "showLoadingWidget()");
        mComicLoadingWidget.setVisibility(VISIBLE);
        mComicLoadingWidget.setOnLoadingAgainClickListener(this);
        mComicLoadingWidget.setComicLoading(0, 0, 0);
        mGuguResGridsView.setVisibility(GONE);
    }

    public void hideLoadingWidget() {
        CreateUtils.trace(this, "hideLoadingWidget()");
        mComicLoadingWidget.setVisibility(GONE);
        mGuguResGridsView.setVisibility(VISIBLE);
    }

    @Override
    public void onLoadingAgain(View view) {
        CreateUtils.trace(this, "onLoadingAgain()");
        showLoadingWidget();
        // Unlike onPackagetItemClick, this reads _chartData without a null check, so character
        // data must already be set. Nothing is requested when getSpdiy returns true.
        if (!_chartData.getSpdiy()) {//不是精灵创建
            getEditDBManager().getResList(categoryID, _chartData, true, false, this);
        }
    }

    @Override
    public void onGetResListSuccess(List<res> resList) {
        switchLoadMore(resList);
    }

    /**
     * Handles both first-page and load-more results. Load-more stays open only when at least a
     * full page came back: with a page size of 20, a reply of 20 keeps it open, while a reply of 7
     * or null closes it. Items are only ever appended.
     */
    private void switchLoadMore(List<res> resList) {
        CreateUtils.trace(this, "onGetResListSuccess()==" + (resList != null ? resList.size() : 0));
        hideLoadingWidget();
        mGuguResGridsView.closeRefresh();
        if (resList != null) {
            //如果返回的数据大于等于1页
            if (resList.size() >= mGuguResGridsView.getPageNumSize()) {
                //如果加载第二页时返回的数据没有超过1页，则说明没有更多的数据了
                mGuguResGridsView.openLoadMore();
            } else {
                mGuguResGridsView.closeLoadMore();
            }
            mGuguResGridsView.addData(resList);
        } else {
            mGuguResGridsView.closeLoadMore();
        }

    }

    @Override
    public void onGetResListLoadMoreSuccess(List<res> resList) {
        switchLoadMore(resList);
    }

    @Override
    public void onGetResListFail(String errorMsg) {
        // Puts the loading widget into its failure state, whose retry listener is this view; the
        // grid contents are left untouched.
        mComicLoadingWidget.setComicLoading(1, 0, 0);
        mGuguResGridsView.closeRefresh();

    }

    /**
     * 上拉加载
     */
    @Override
    public void onLoadMore() {
        // Passes false as the third argument, where the first load, the retry and refresh pass
        // true.
        getEditDBManager().getResList(categoryID, _chartData, false, false, this);
    }

    /**
     * 下拉刷新
     */
    @Override
    public void onRefresh() {
        // The grid is emptied first because switchLoadMore only appends.
        mGuguResGridsView.removeAll();
        getEditDBManager().getResList(categoryID, _chartData, true, false, this);
    }

    @Override
    public void onGetPartDataListSuccess(int diyType, List<PartData> dataList, List<PartData> backDataList) {
        CreateUtils.trace(this, "onGetPartDataListSuccess()==" + dataList.size());
        switch (diyType) {
            //更新换装
            case 2:
            case 4:
                if (mDIYController != null) {
                    CreateUtils.trace(this, "onGetPartDataListSuccess(mDIYController)");
                    mDIYController.dispatchEvent(new DIYEvent("partsChanged", dataList, backDataList, this));
                } else {
                    CreateUtils.trace(this, "onGetPartDataListSuccess() resatom not found.", getActivity(), R.string.gugu_data_exception);
                }
                break;
            //更新UI和数据
            case 3:
                if (mDIYController != null) {
                    CreateUtils.trace(this, "onGetPartDataListSuccess(mDIYController)");
                    mDIYController.dispatchEvent(new DIYEvent("partsChangedBody", dataList, backDataList, this));
                } else {
                    CreateUtils.trace(this, "onGetPartDataListSuccess() resatom not found.", getActivity(), R.string.gugu_data_exception);
                }
                break;
            default:
                if (mDIYController != null) {
                    if (mDIYController.getView() != null) {
                        mDIYController.getView().dismissLoadingDialog();
                    }
                }
                break;
        }
    }

    @Override
    public void onGetPartDataListFail(String errorMsg) {
        // On failure only the loading dialog is closed, and no event is dispatched.
        if (mDIYController != null) {
            if (mDIYController.getView() != null) {
                mDIYController.getView().dismissLoadingDialog();
            }
        }
    }

    /**
     * 根据菜单计算资源分类ID
     */
    private int setCreateQDIYCategryID(int menu1, int menu2, int categoryID) {
        // The head row maps menu2 0 to 8 onto 5 to 13, the body row maps 0 to 6 onto 14 to 20, and
        // menu1 2 gives 21 for any menu2. Any other input returns categoryID unchanged.
        if (menu1 == 0) {
            switch (menu2) {
                case 0:
                    categoryID = 5;
                    break;
                case 1:
                    categoryID = 6;
                    break;
                case 2:
                    categoryID = 7;
                    break;
                case 3://眉毛
                    categoryID = 8;
                    break;
                case 4://眼睛
                    categoryID = 9;
                    break;
                case 5://鼻子
                    categoryID = 10;
                    break;
                case 6:
                    categoryID = 11;
                    break;
                case 7:
                    categoryID = 12;
                    break;
                case 8:
                    categoryID = 13;
                    break;
            }
        } else if (menu1 == 1) {
            switch (menu2) {
                case 0:
                    categoryID = 14;
                    break;
                case 1:
                    categoryID = 15;
                    break;
                case 2:
                    categoryID = 16;
                    break;
                case 3:
                    categoryID = 17;
                    break;
                case 4:
                    categoryID = 18;
                    break;
                case 5:
                    categoryID = 19;
                    break;
                case 6:
                    categoryID = 20;
                    break;
            }
        } else if (menu1 == 2) {
            categoryID = 21;
        }

        return categoryID;
    }
}
