/*
 * A user page fragment that places HeaderUserFragmentView above a drag-to-refresh pager holding
 * UserProductionFragment and UserComicStripFragment. initData is the shared refresh path: it
 * reloads both child fragments, has the header fetch the profile, and requests the comic and group
 * counts, whose reply rewrites the two tab titles. initData runs when the activity is created, on
 * every resume, on pull-to-refresh and on receiver message 3, while message 4 refreshes only the
 * counts. The title bar shows a settings button to registered users and a login button to others,
 * plus a MessageView with the unread GeTui count. The fragment registers with ReceiverUtils in
 * onCreateView and unregisters in onDestroyView.
 */
package com.evneren.gugu.fragment.newuser;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.evneren.gugu.R;
import com.evneren.gugu.activity.SetActivity;
import com.evneren.gugu.activity.WelcomeActivity;
import com.evneren.gugu.analytics.UMActionId;
import com.evneren.gugu.analytics.UMAnalyticsManager;
import com.evneren.gugu.api.production.MyComicGroupCountApi;
import com.evneren.gugu.create.game.CreateUtils;
import com.evneren.gugu.db.DBManage;
import com.evneren.gugu.getui.GuGuPushReceiver;
import com.evneren.gugu.model.GeTui;
import com.evneren.gugu.model.production.MyComicGroupCount;
import com.evneren.gugu.testdropmy.STBaseDragTopPagerFragment;
import com.evneren.gugu.testdropmy.base.RefreshDragTopLayout;
import com.evneren.gugu.utils.ReceiverUtils;
import com.evneren.gugu.utils.Settings;
import com.evneren.gugu.widget.titlebar.TitleBarView;
import com.evneren.gugu.widget.user.MessageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 新的用户信息的fragment 头部和 viewpager
 */
public class NewUserFragment extends STBaseDragTopPagerFragment implements
        ViewPager.OnPageChangeListener, View.OnClickListener,
        ReceiverUtils.MessageReceiver, MyComicGroupCountApi.MyComicGroupCountCallback,
        GuGuPushReceiver.IGuGuPushReceiver {

    /**
     * 是否已经初始化
     */
    private boolean isPrepared = false;

    /**
     * Created in onCreateView with this fragment as callback; its reply arrives in
     * onMyComicGroupCountSuccess.
     */
    private MyComicGroupCountApi mMyComicGroupCountApi;

    HeaderUserFragmentView headerUserFragmentView;  //用户头部信息的 HeaderUserFragmentView  view
    private TitleBarView titleBarView;  //title
    private UserProductionFragment fragmentArguments;   //我的作品的界面 --->UserProductionFragment
    private UserComicStripFragment fragmentKLine;    //我的漫画的界面--->UserComicStripFragment
    private MessageView messageview;

    /**
     * Tab titles. getTitleArrays creates the array and onMyComicGroupCountSuccess overwrites it in
     * place, so getTitleArrays must run first.
     */
    private String[] arrays;

    /**
     * Used only by initNoticeHint to count GeTui rows; created in onCreateView.
     */
    private DBManage _dbManager; //谷谷消息（个推消息）读消息数量

    public NewUserFragment() {
    }

    public static NewUserFragment newInstence() {
        NewUserFragment fragment = new NewUserFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initView must run first because setTitleBar uses titleBarView. The MessageView is
        // appended only after the title bar has been set up.
        View view = inflater.inflate(R.layout.fragment_spacific_right_view, container, false);
        initView(view);
        ReceiverUtils.addReceiver(this);
        isPrepared = true;
        _dbManager = new DBManage(getActivity());
        mMyComicGroupCountApi = new MyComicGroupCountApi(getActivity(), this);
        setTitleBar();
        // Registers this fragment as the push callback, so each new notification goes to
        // onNotification and recounts the unread messages.
        GuGuPushReceiver.set_callBack(this);
        messageview = new MessageView(getActivity());
        titleBarView.addView(messageview);
        return view;
    }

    private void initView(View view) {
        titleBarView = (TitleBarView) view.findViewById(R.id.title_bar);
        headerUserFragmentView = (HeaderUserFragmentView) view.findViewById(R.id.headerview);
    }


    public void reFresh() {
        startRefreshState();
    }

    /**
     * 刷新数据、标题栏和消息数
     */
    @Override
    public void onResume() {
        // Every resume reloads all data, reapplies the title bar to match the current login state,
        // and recounts unread messages. initData dereferences the two child fragments created in
        // getFragmentList.
        super.onResume();
        initData();
        setTitleBar();
        initNoticeHint();
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The drag layout is bound before getDragTopLayout is used. The child fragments are bound
        // before initData touches them.
        RefreshDragTopLayout dragLayout = (RefreshDragTopLayout) getView().findViewById(R.id.drag_layout);
        bindRefreshDragTopAdapter(dragLayout);
        getDragTopLayout().setTopVisibility(View.VISIBLE);
        getDragTopLayout().setContentVisibily(View.VISIBLE);
        bindPagerFragment(getChildFragmentManager());
        initData();
        // The refresh indicator is stopped after one second, whether or not the requests have
        // finished.
        headerUserFragmentView.postDelayed(new Runnable() {
            @Override
            public void run() {
                stopRefreshState();
            }
        }, 1000);
    }

    /**
     * 设置titlebar
     */
    private void setTitleBar() {
        // Runs at creation and on every resume, so signing in or out changes the buttons the next
        // time the fragment is shown.
        titleBarView.getIconView().setVisibility(View.GONE);
        titleBarView.getTitleView().setText(R.string.setting4);
        if (Settings.isRegistered()) {
            titleBarView.setImageBtn(R.drawable.gugu_setbtn, this);
            titleBarView.getClickRightView().setVisibility(View.GONE);
        } else {
            titleBarView.setClickRight(getActivity().getResources().getString(R.string.uf_login), this);
            titleBarView.getIbtnRight().setVisibility(View.GONE);
        }
    }

    private void initData() {
        fragmentArguments.reReloadData();
        fragmentKLine.reReloadData();
        headerUserFragmentView.sendRequest();
        // The counts request is separate from the header request; the tab titles change only when
        // its reply arrives.
        mMyComicGroupCountApi.initData();
    }

    /***
     * 设置消息数
     *
     * @param msgCount
     */
    private void setMsgCount(int msgCount) {
        messageview.setMsgCount(msgCount);
    }

    @Override
    public List<Fragment> getFragmentList() {
        // Each call creates new child instances and reassigns both fields, so initData always
        // reloads the instances created last. The list order, production first and comic strip
        // second, matches getTitleArrays.
        List<Fragment> arrayList = new ArrayList<Fragment>();
        fragmentArguments = new UserProductionFragment();
        arrayList.add(fragmentArguments);
        fragmentKLine = new UserComicStripFragment();
        arrayList.add(fragmentKLine);
        return arrayList;
    }

    @Override
    public ArrayList<View> getViewList() {
        // The pages are fragments only, so no plain views are provided.
        return null;
    }

    @Override
    public String[] getTitleArrays() {
        // The titles start as the unformatted resource strings; the counts are added later by
        // onMyComicGroupCountSuccess.
        arrays = new String[]{getResources().getString(R.string.gugu_userfragment_production),
                getResources().getString(R.string.gugu_userfragment_comicstrip), };
        return arrays;
    }

    @Override
    public void onReload() {
        CreateUtils.trace(this, "onReload()");
        // Pull-to-refresh uses the same one-second stop as the first load, then reloads
        // everything.
        headerUserFragmentView.postDelayed(new Runnable() {
            @Override
            public void run() {
                stopRefreshState();
            }
        }, 1000);
        initData();
    }

    @Override
    public void loadMore() {

    }

    @Override
    public void onPageScrolled(int i, float v, int i2) {
    }

    @Override
    public void onPageSelected(int i) {
    }

    @Override
    public void onPageScrollStateChanged(int i) {
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ReceiverUtils.removeReceiver(this);
    }

    @Override
    public void onClick(View v) {
        // The clicks come from the title bar buttons that setTitleBar registered with this
        // fragment as listener.
        switch (v.getId()) {
            case R.id.navigation_right_ibtn:
                UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A146);
                SetActivity.open(getActivity());

                break;
            case R.id.navigation_right_btn:
                // Opens WelcomeActivity with a push-left animation.
                Intent intent = new Intent(getActivity(), WelcomeActivity.class);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
        }
    }

    @Override
    public void onMessage(int receiverType, Bundle bundle) {
        // Type 3 runs a full reload. Type 4 only refetches the tab counts; UserComicStripFragment
        // sends type 4 after its adapter reports an update.
        if (receiverType == 3) {
            initData();
        } else if (receiverType == 4) {
            CreateUtils.trace(this, "onMessage USER_FRAGMENT_TAB_UPDATA");
            mMyComicGroupCountApi.initData();
        }
    }

    private void initNoticeHint() {
        // The first query fetches all GeTui rows for the current user and serves only as a
        // non-null check. The second counts the rows whose flag is "0", and that count is
        // displayed. For example, 5 rows with 2 flagged "0" show 2. A DbException is printed and
        // leaves the old count in place.
        try {
            List<GeTui> _orderList = _dbManager.readTable(GeTui.class,
                    WhereBuilder.b("guguUserId", "=", Settings.getUserId()),
                    null, true);
            if (_orderList != null) {
                int _noticeHintNum = _dbManager.readTable(GeTui.class,
                        WhereBuilder.b("guguUserId", "=", Settings.getUserId()).and("flag", "=", "0"),
                        null, true).size();
                CreateUtils.trace(this, "_noticeHintNum = " + _noticeHintNum);
                setMsgCount(_noticeHintNum);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onNotification(int notificationNum) {
        // The number passed in is ignored; the count is always read again from the database.
        CreateUtils.trace(this, "onNotification()");
        initNoticeHint();
    }

    @Override
    public void onMyComicGroupCountSuccess(MyComicGroupCount.MyComicGroupCountData data) {
        // The reply can arrive after the fragment has been detached, and getResources would throw
        // then, so it is checked first.
        if (getActivity() != null && isAdded()) {
            // The same resource strings serve as format templates, each filled with its count;
            // index 0 is production and index 1 is comic strip.
            arrays[0] = String.format(getResources().getString(R.string.gugu_userfragment_production), data.getMycomic_count());
            arrays[1] = String.format(getResources().getString(R.string.gugu_userfragment_comicstrip), data.getMygroup_count());
            setTabTitle(arrays);
        }
    }

    /**
     * Count errors are ignored, and the tabs keep their previous titles.
     */
    @Override
    public void onMyComicGroupCountNetworkError(HttpException e, String errorMsg) {

    }

    @Override
    public void onComicGroupCountServiceError() {

    }
}
