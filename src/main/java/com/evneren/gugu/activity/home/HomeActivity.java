/*
 * Main screen: it hides the base bar, clears the content margins and inflates a layout with a
 * bottom TabView, a fragment ViewPager and a creation panel. Tab clicks either toggle the creation
 * panel (tab 4), which loads characters into the shared characters data manager, or switch the
 * pager page. Pager swipes move the tab indicator back, keeping both in sync. When the launch
 * intent carries a push messageType, type 16 or 17 opens a cloud detail dialog and other types go
 * through notifyOpen. Back needs two presses within two seconds to leave the app.
 */
package com.evneren.gugu.activity.home;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.evneren.gugu.R;
import com.evneren.gugu.activity.getui.NewsActivity;
import com.evneren.gugu.activity.message.MessageActivity;
import com.evneren.gugu.activity.shop.ShopElementDetailActivity;
import com.evneren.gugu.activity.store.LeiLeiBaseActivity;
import com.evneren.gugu.activity.topic.TopicNewActivity;
import com.evneren.gugu.adapter.HomeViewPagerAdapter;
import com.evneren.gugu.analytics.UMAnalyticsManager;
import com.evneren.gugu.analytics.UMLocationKey;
import com.evneren.gugu.api.diy.CharacterListApi;
import com.evneren.gugu.cloud.view.CloudDIYDetailDialog;
import com.evneren.gugu.cloud.view.CloudDetailDialog;
import com.evneren.gugu.create.activity.CutImageActivity;
import com.evneren.gugu.create.game.CreateUtils;
import com.evneren.gugu.create.manager.data.CharactersDataManager;
import com.evneren.gugu.model.characters;
import com.evneren.gugu.utils.Constants;
import com.evneren.gugu.utils.ScreenUtil;
import com.evneren.gugu.utils.Settings;
import com.evneren.gugu.utils.TPUtil;
import com.evneren.gugu.widget.SignInDialog;
import com.evneren.gugu.widget.TabView;
import com.evneren.gugu.widget.home.ComicTabWidget;

import java.util.ArrayList;

/**
 * 主界面
 */
public class HomeActivity extends LeiLeiBaseActivity implements TabView.OnTabClickListener, ComicTabWidget.OnTabCreateClickListener, CharacterListApi.ICharacterListCallback {
    private static String KEY_CLOUD_ID;
    private View homeView;
    private ViewPager mViewPager;
    private TabView mTabView;
    private long _exitTime;
    private int messageType;
    private String getType_id;
    private ComicTabWidget comicTabWidget;
    private CharacterListApi mCharacterListApi;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.mInfo = UMAnalyticsManager.getInstance().setmInfo(UMLocationKey.UM_L999, false, true);
        this.mBaseBar.setVisibility(View.GONE);
        // The cast assumes mContent sits in a FrameLayout; margins are cleared so the home layout
        // fills the space now that the base bar is gone.
        FrameLayout.LayoutParams _layoutParams = (FrameLayout.LayoutParams) this.mContent.getLayoutParams();
        _layoutParams.setMargins(0, 0, 0, 0);
        this.mContent.setLayoutParams(_layoutParams);

        homeView = View.inflate(this, R.layout.activity_home, null);
        // initTabView below also looks up mViewPager, so it has to run before initViewpager, which
        // sets the adapter on that pager.
        this.setContentView(homeView);
        // 初始化滑动Tabview
        this.initTabView();
        // 初始化ViewPager
        this.initViewpager();
        TPUtil.startGetui(this);
        Intent intent = this.getIntent();
        if (intent != null) {
            // A messageType of 0 (the default when the extra is absent) means a normal launch, and
            // nothing is routed.
            messageType = intent.getIntExtra("messageType", 0);
            getType_id = intent.getStringExtra("getType_id");
            if (messageType != 0) {
                CreateUtils.trace(this, "messageType==" + messageType);
                CreateUtils.trace(this, "getType_id==" + getType_id);
                // For example, messageType 16 with getType_id "25" opens CloudDetailDialog for id
                // 25; messageType 2 goes to notifyOpen and starts NewsActivity.
                if (messageType == 16 || messageType == 17) {
                    this.showCloudDialog(messageType, getType_id);
                } else {
                    this.notifyOpen(messageType);
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The sign-in dialog is constructed only when the stored KEY_FIRST value equals
        // Constants.TRUE and the user is registered; it receives the two stored day strings as
        // they are.
        if (Constants.TRUE.equals(Settings.getVal(Constants.KEY_FIRST)) && Settings.isRegistered()) {
            String chumanDay = Settings.getVal(Constants.CHUMANDAY);
            String day = Settings.getVal(Constants.DAY);
            SignInDialog dialog = new SignInDialog(HomeActivity.this, chumanDay, day);
        }
    }

    /**
     * @param messageType 云图鉴:16   云定制:17
     */
    private void showCloudDialog(int messageType, String getType_id) {
        // A null id shows nothing. Type 16 parses the id with Integer.parseInt, so a non-numeric
        // id throws NumberFormatException, while type 17 passes the string through unchanged.
        if (getType_id != null) {
            if (messageType == 16) {
                CloudDetailDialog dialog = new CloudDetailDialog(this);
                dialog.show(Integer.parseInt(getType_id), 1, this);
            } else if (messageType == 17) {
                CloudDIYDetailDialog dialog = new CloudDIYDetailDialog(this);
                dialog.show(getType_id, 1);
            }
        }
    }

    // 获取Viewpager
    public ViewPager getmViewPager() {
        return mViewPager;
    }

    /**
     * 初始化ViewPager
     */
    private void initViewpager() {
        HomeViewPagerAdapter adapter = new HomeViewPagerAdapter(this.getSupportFragmentManager());
        mViewPager.setAdapter(adapter);
        // Keeps up to four pages on each side of the current one alive, so switching tabs does not
        // rebuild those fragments.
        mViewPager.setOffscreenPageLimit(4);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {

                // Swipes drive the tab indicator here; the opposite direction, tab click to page,
                // is handled in onTabItemClick.
                mTabView.selectTab(position);// Tabview指示标签的移动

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
     * 初始化TabView
     */
    private void initTabView() {
        mTabView = (TabView) homeView.findViewById(R.id.tabView);
        mViewPager = (ViewPager) homeView.findViewById(R.id.viewpager);
        comicTabWidget = (ComicTabWidget) homeView.findViewById(R.id.comicTabWidget);
        comicTabWidget.setOnTabCreateClickListener(this);
        mTabView.setOnTabClickListener(this); // Tabview监听接口

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    /*
     * 键盘按下监听(Activity)
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean back;
        // super is not called for back, so the default finish is skipped and exit() decides
        // whether the app closes.
        if (keyCode == KeyEvent.KEYCODE_BACK) { // 退出当前应用主页面
            this.exit();
            back = false;
        } else {
            back = super.onKeyDown(keyCode, event);
        }
        return back;
    }

    /**
     * 退出程序
     */
    private void exit() {
        // With _exitTime at 0, a press at 10000 ms passes the check, sends the exit prompt to
        // CreateUtils.trace and stores 10000. A second press at 11500 ms gives 1500, not over
        // 2000, so the activity finishes and the process exits.
        if ((System.currentTimeMillis() - _exitTime) > 2000) {
            CreateUtils.trace(HomeActivity.this, "exit()", TPUtil.parseResString(_baseContext, R.string.ma_exit));
            _exitTime = System.currentTimeMillis();
        } else {
            this.finish();
            System.exit(0);
        }
    }

    /**
     * @Description 消息分类
     * @category GET_UI推送进来的SPINNER的类型: 点赞(4): 关注(5) ..........
     *           评论(6):回复(7):分享8:新消息通知类型为:2
     */
    public void notifyOpen(int messageType) {
        Intent notificationIntent;
        // Type 2 opens news with the id, types 4 to 8 and 13 open MessageActivity, 14 opens shop
        // detail with the id, 15 opens topic detail with the id, and 3 or any other value reopens
        // HomeActivity.
        switch (messageType) {// 判断messageType
            case 2: // 新消息
                notificationIntent = new Intent(this, NewsActivity.class);
                notificationIntent.putExtra(Constants.KEY_WEB_ID, getType_id);
                break;
            default:
                notificationIntent = new Intent(this, HomeActivity.class);
                break;
            case 3:
                notificationIntent = new Intent(this, HomeActivity.class);
                break;
            case 13:
                notificationIntent = new Intent(this, MessageActivity.class);
                break;
            case 4: // 点赞
                notificationIntent = new Intent(this, MessageActivity.class);
                break;
            case 5: // 关注
                notificationIntent = new Intent(this, MessageActivity.class);
                break;
            case 6: // 评论
                notificationIntent = new Intent(this, MessageActivity.class);
                break;
            case 7: // 回复
                notificationIntent = new Intent(this, MessageActivity.class);
                break;
            case 8: // 分享
                notificationIntent = new Intent(this, MessageActivity.class);
                break;
            case 14:// 推送商品详情
                notificationIntent = new Intent(this, ShopElementDetailActivity.class);
                notificationIntent.putExtra(ShopElementDetailActivity.ITEM_ID, getType_id);
                break;

            case 15:// 推送话题详情
                notificationIntent = new Intent(this, TopicNewActivity.class);
                notificationIntent.putExtra("KEY_TOPIC_ID", getType_id);
                break;
        }
        this.startActivity(notificationIntent);
        // After the target screen is started, the pager jumps to page 4 without animation.
        mViewPager.setCurrentItem(4, false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A MYINFOACTIVITY_NONE result is ignored first. Only the photo request with RESULT_OK
        // goes on to the crop screen with a 70 by 70 dp target converted to pixels.
        if (resultCode == Constants.MYINFOACTIVITY_NONE) {
            /* 没有结果,不做处理 */

        } else if (requestCode == Constants.MYINFOACTIVITY_PHOTOHRAPH) {
            /* 拍照完成后，到切图界面 */
            if (requestCode == Constants.MYINFOACTIVITY_PHOTOHRAPH && resultCode == RESULT_OK) {
                int w = ScreenUtil.dpToPx(70);
                int h = ScreenUtil.dpToPx(70);
                CutImageActivity.open(this, CutImageActivity.CAPTURE_TEMPLE_FILE, w, h, "newtask");
            }
        }
    }

    @Override
    public void onTabItemClick(int state) {
        // Tab 4 toggles the creation panel instead of changing pages. The character API is created
        // lazily once and reused, and a fresh character fetch is made each time the panel opens.
        if (state == 4) {// 创作标签:切换创作面板
            if (comicTabWidget.getVisibility() == View.VISIBLE) {
                comicTabWidget.setVisibility(View.GONE);
                mTabView.finishAnimation();
            } else {
                mTabView.startAnimation();
                comicTabWidget.setVisibility(View.VISIBLE);
                if (mCharacterListApi == null) {
                    mCharacterListApi = new CharacterListApi(this, this);
                }
                mCharacterListApi.getCharacters();
            }
        } else {
            // Any other tab closes an open creation panel first, so it does not stay over the
            // newly selected page.
            if (comicTabWidget.getVisibility() == View.VISIBLE) {
                comicTabWidget.setVisibility(View.GONE);
                mTabView.finishAnimation();
            }
            mViewPager.setCurrentItem(state);
        }
    }

    @Override
    public void onTabCreateItemClick(View view) {
        // Picking an item in the creation panel closes it and reverses the tab animation started
        // when it opened.
        comicTabWidget.setVisibility(View.GONE);
        mTabView.finishAnimation();
    }

    @Override
    public void onCharacterListSuccess(ArrayList<characters> list) {
        // The fetched list is handed to the shared CharactersDataManager instance, which is the
        // only use this screen makes of the result.
        CharactersDataManager.getInstance().updateCharacterList(list);
    }

    @Override
    public void onRefresh(ArrayList<characters> list) {

    }

    @Override
    public void onLoadMore(ArrayList<characters> list) {

    }

    @Override
    public void onCharacterListNetworkError() {

    }

    @Override
    public void onCharacterListServiceError() {

    }
}
