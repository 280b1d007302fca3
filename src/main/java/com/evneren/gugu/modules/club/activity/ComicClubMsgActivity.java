/*
 * Hosts a tabbed message list whose pages, title and back handling come from a controller that
 * ControllerBuilder creates from the launching intent. The controller supplies the ViewPager
 * adapter, which is also the tab strip's custom tab provider, so each tab is a TabHolder view with
 * a title, a dot and a count. Red-point changes go from the activity's setShowRedPoint to the
 * controller, and the abstract adapter turns them into dot or count visibility on one tab.
 * Selecting a page clears that page's marker, and the starting page comes from the JUMP_PAGE
 * intent extra.
 */
package com.evneren.gugu.modules.club.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.interfaces.IActivityLife;
import com.evneren.gugu.common.interfaces.IShowRedPoint;
import com.evneren.gugu.common.utils.ControllerBuilder;
import com.evneren.gugu.common.widget.MPagerSlidingTabStrip;
import com.evneren.gugu.common.widget.titlebar.BackTitleBar;
import com.evneren.gugu.common.widget.titlebar.ImageActionTitleBar;
import com.evneren.gugu.modules.home.controller.NotAddComicClubSetActivityController;

/**
 * 漫画社消息（聊天列表页面）
 * */
public class ComicClubMsgActivity extends BaseActivity implements IShowRedPoint {

    /**
     * Intent extra key for the page index to open, read in onCreate; when it is absent the first
     * page (index 0) is shown.
     */
    public static final String JUMP_PAGE = "jump_page";
    /**
     * As a JUMP_PAGE value, index 2 opens the adapter's third page.
     */
    public static final int JUMP_PAGE_PLAN = 2;
    /**控制器*/
    private IComicClubMessageController mController;
    private int jumpPage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The controller is built and registered through addActivityLife before super.onCreate
        // runs, and initView reads the title and the pager adapter from it, so it must exist
        // before the layout is set up.
        mController = (IComicClubMessageController) ControllerBuilder.create(getIntent(), FragmentActivity.class)
                .build(this);

        jumpPage = getIntent().getIntExtra(JUMP_PAGE, 0);

        addActivityLife(mController);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comic_club_message);
        initView();
    }

    @SuppressWarnings("ConstantConditions")
    private void initView() {
        ImageActionTitleBar titleBar = (ImageActionTitleBar) findViewById(R.id.title_bar);
        titleBar.setOnBackClickListener(new BackTitleBar.OnBackClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // 设置标题
        titleBar.setTitle(mController.getTitleBarTitle());
        // 显示action
        titleBar.addImageButton(R.drawable.icon_tb_light_setting, ContextCompat.getColor(this, R.color.color_222222), new ImageActionTitleBar.OnActionClickListener() {
            @Override
            public void onClick(View v) {
                NotAddComicClubSetActivityController.open(ComicClubMsgActivity.this);
            }
        });

        MPagerSlidingTabStrip tabStrip = (MPagerSlidingTabStrip) findViewById(R.id.tab_strip);
        ViewPager viewPager = (ViewPager) findViewById(R.id.view_pager);
        // Keeps up to three pages on each side of the current one alive, so switching between
        // nearby tabs does not recreate their fragments.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(mController.getPagerAdapter());

        // The tab strip is bound before setCurrentItem so it reflects the jumpPage selection, and
        // ViewPager clamps a jumpPage outside the adapter's range to the nearest valid page.
        tabStrip.setViewPager(viewPager);
        viewPager.setCurrentItem(jumpPage);
        tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Opening a page clears its marker: showRedPoint false sends the adapter down the
                // branch that hides both the dot and the count.
                setShowRedPoint(position,0,false,false);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void onBackPressed() {
        // The controller gets the first chance at the back press, and the activity closes normally
        // only when it returns false.
        if (!mController.onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    public void setShowRedPoint(int position, int any, boolean showRedPoint, boolean isCount) {
        // Only forwards to the controller; this activity never touches the tab views itself.
        mController.setShowRedPoint(position, any, showRedPoint, isCount);
    }

    /**漫画社消息页面控制器*/
    public interface IComicClubMessageController extends IActivityLife, IShowRedPoint {

        /**获取漫画社消息列表页面适配器*/
        AbsComicClubMessageAdapter getPagerAdapter();

        /**获取标题栏文本*/
        String getTitleBarTitle();

        /**返回键事件回调*/
        @Override
        boolean onBackPressed();

        void setCurrentPage(int mCurrentPage);
    }

    /**消息列表适配器抽象*/
    public abstract static class AbsComicClubMessageAdapter extends FragmentStatePagerAdapter implements MPagerSlidingTabStrip.CustomTabProvider, IShowRedPoint {

        /**
         * One holder per page, created lazily by initTabHolders and indexed by page position.
         */
        protected TabHolder[] mTabHolders;

        protected FragmentActivity mAct;

        public AbsComicClubMessageAdapter(FragmentActivity act) {
            super(act.getSupportFragmentManager());
            this.mAct = act;
        }

        /**
         * Rebuilds every holder when the array is missing or its length no longer matches
         * getCount(), which keeps tabs aligned with pages; a rebuild creates new views and drops
         * any dot or count state set on the old ones.
         */
        protected void initTabHolders() {
            if (mTabHolders == null || mTabHolders.length != getCount()) {
                mTabHolders = new TabHolder[getCount()];
                for (int i = 0; i < mTabHolders.length; i++) {
                    mTabHolders[i] = new TabHolder(mAct.getLayoutInflater());
                    mTabHolders[i].tvTitle.setText(getPageTitle(i));
                }
            }
        }

        /**
         * Returns the same cached view for a position on each call, so position must be within 0
         * to getCount()-1.
         */
        @Override
        public View getCustomTabView(int position) {
            initTabHolders();
            return mTabHolders[position].rootView;
        }

        @Override
        public void setShowRedPoint(int position, int any, boolean showRedPoint, boolean isCount) {
            initTabHolders();
            // A marker appears only when it is requested and any is positive; an any of 0 or below
            // hides both views even if showRedPoint is true.
            if (showRedPoint && any > 0) {
                if (isCount) {
                    // Counts above 99 show the view_red_point_total string instead of the number,
                    // so 150 shows that string while 7 shows "7"; the dot is hidden so only one
                    // marker appears.
                    if (any > 99) {
                        mTabHolders[position].tvCount.setText(R.string.view_red_point_total);
                    } else {
                        mTabHolders[position].tvCount.setText(String.valueOf(any));
                    }
                    mTabHolders[position].ivPoint.setVisibility(View.GONE);
                    mTabHolders[position].tvCount.setVisibility(View.VISIBLE);
                }else{
                    mTabHolders[position].ivPoint.setVisibility(View.VISIBLE);
                    mTabHolders[position].tvCount.setVisibility(View.GONE);
                }
            } else {
                mTabHolders[position].ivPoint.setVisibility(View.GONE);
                mTabHolders[position].tvCount.setVisibility(View.GONE);
            }
        }

        public class TabHolder{
            public View rootView;
            public TextView tvTitle;
            public View ivPoint;
            public TextView tvCount;

            private TabHolder(LayoutInflater inflater) {
                // Inflated without a parent, so the layout params of the XML root are not applied
                // here and the tab strip attaches the view itself.
                rootView = inflater.inflate(R.layout.tab_title, null);
                tvTitle = (TextView) rootView.findViewById(R.id.tab_text);
                ivPoint = rootView.findViewById(R.id.iv_red_point);
                tvCount = (TextView)rootView.findViewById(R.id.tv_count);
            }
        }
    }
}
