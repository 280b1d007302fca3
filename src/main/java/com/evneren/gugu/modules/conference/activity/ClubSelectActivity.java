/*
 * ClubSelectActivity shows a three-column list screen whose data comes from an
 * AbsClubSerialsController subclass named in the launching Intent. Callers start it for a result
 * through open or openMember, which differ in the "mode" extra and, for openMember, an extra
 * "userId". onCreate rebuilds the controller, gives it a ClubSerialsViewHandler, registers it and
 * starts the first refresh. The controller pushes data and states back through the handler. The
 * handler's scroll listener asks the controller for the next page when scrolling stops with the
 * last item visible.
 */
package com.evneren.gugu.modules.conference.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.interfaces.OnLoadingAgainListener;
import com.evneren.gugu.common.manager.AbsActivityLife;
import com.evneren.gugu.common.utils.ControllerBuilder;
import com.evneren.gugu.common.widget.home.ComicLoadingWidget;
import com.evneren.gugu.common.widget.titlebar.BackTitleBar;
import com.evneren.gugu.modules.conference.adapter.ClubSerialsAdapter;
import com.evneren.gugu.modules.conference.interfaces.IClubSerialsController;
import com.evneren.gugu.modules.conference.interfaces.IClubSerialsViewHandler;
import com.evneren.gugu.modules.conference.model.ClubComic;
import com.evneren.gugu.modules.conference.model.ClubSerials;
import com.evneren.gugu.modules.create.game.CreateUtils;

import java.util.List;

public class ClubSelectActivity extends BaseActivity
{
    public static final int MODE_ALL = 0;
    public static final int MODE_MEMBER = 1;

    /**
     * The controller class is stored in the Intent so that ControllerBuilder.create can rebuild it
     * in onCreate. This entry point uses MODE_ALL.
     */
    public static void open(Activity activity, int requestCode, Class<? extends AbsClubSerialsController> clazz){
        Intent intent = ControllerBuilder.attachControllerToIntent(new Intent(), clazz);
        intent.putExtra("mode", MODE_ALL);
        intent.setClass(activity, ClubSelectActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Uses MODE_MEMBER and adds the user id, which the handler's getUserId reads back from the
     * Intent.
     */
    public static void openMember(Activity activity, String userId, int requestCode, Class<? extends AbsClubSerialsController> clazz){
        Intent intent = ControllerBuilder.attachControllerToIntent(new Intent(), clazz);
        intent.putExtra("mode", MODE_MEMBER);
        intent.putExtra("userId", userId);
        intent.setClass(activity, ClubSelectActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

    private AbsClubSerialsController controller;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_club_serials);
        BackTitleBar titleBar = (BackTitleBar) findViewById(R.id.title_bar);

        controller = (AbsClubSerialsController) ControllerBuilder.create(getIntent()).build();
        // The handler is attached and the controller registered before onRefresh, so the refresh
        // can report through the handler. The title is read from the controller afterwards.
        controller.setIClubSerialsViewHandler(new ClubSerialsViewHandler());
        addActivityLife(controller);
        controller.onRefresh();
        titleBar.setTitle(controller.setTitleRes());
        titleBar.setOnBackClickListener(new BackTitleBar.OnBackClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The title bar's back button finishes the activity directly, while the iv_back
                // view goes through onBackPressed.
                finish();
            }
        });
    }

    /**
     * Base for this screen's controllers. It stores the view handler and gives the click callbacks
     * empty bodies, so a subclass overrides only the ones it needs. backFlag starts at FINISH.
     */
    public static abstract class AbsClubSerialsController extends AbsActivityLife implements IClubSerialsController{
        public static final int FINISH = 0;
        public static final int BACK = 1;

        protected IClubSerialsViewHandler mViewHandler;
        protected int backFlag = FINISH;

        @Override
        public void setIClubSerialsViewHandler(IClubSerialsViewHandler iClubSerialsViewHandler)
        {
            mViewHandler = iClubSerialsViewHandler;
        }

        @Override
        public void onClickSerials(ClubSerials clubSerials){}

        @Override
        public void onClickComic(ClubComic clubComic){}
    }

    /**
     * Looks up views in its constructor, so it must be created after setContentView. It also reads
     * the activity's controller field, so that field must be assigned first.
     */
    public class ClubSerialsViewHandler implements IClubSerialsViewHandler{
        private View btnBack;
        private RecyclerView recyclerView;
        private ComicLoadingWidget comicLoadingWidget;
        private ClubSerialsAdapter adapter;

        public ClubSerialsViewHandler()
        {
            btnBack = findViewById(R.id.iv_back);
            recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
            comicLoadingWidget = (ComicLoadingWidget) findViewById(R.id.state_view);
            btnBack.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    onBackPressed();
                }
            });

            // The adapter gets the controller and the launch mode, which defaults to MODE_ALL when
            // the extra is missing.
            adapter = new ClubSerialsAdapter(ClubSelectActivity.this, controller, getIntent().getIntExtra("mode", MODE_ALL));
            final GridLayoutManager gridLayoutManager = new GridLayoutManager(ClubSelectActivity.this, 3);
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup()
            {
                @Override
                public int getSpanSize(int position)
                {
                    // View types 1 and 3 span all three columns, and every other type takes one
                    // cell.
                    return adapter.getItemViewType(position) == 1 || adapter.getItemViewType(position) == 3 ? gridLayoutManager.getSpanCount() : 1;
                }
            });
            recyclerView.setLayoutManager(gridLayoutManager);
            recyclerView.setAdapter(adapter);
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener()
            {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState)
                {
                    super.onScrollStateChanged(recyclerView, newState);
                    // The last visible index is made one-based once scrolling stops, so it equals
                    // the item count exactly when the final item is on screen. For example, with
                    // 30 items and index 29 visible, 30 == 30 triggers onLoadMore if the adapter
                    // has load-more enabled, or a trace message otherwise.
                    int lastVisibleItemPosition = 0;
                    if(recyclerView.getLayoutManager() instanceof GridLayoutManager){
                        lastVisibleItemPosition = ((GridLayoutManager)recyclerView.getLayoutManager()).findLastVisibleItemPosition();
                    }
                    if (newState == RecyclerView.SCROLL_STATE_IDLE){
                        ++lastVisibleItemPosition;
                        int totalItemCount = adapter.getItemCount();

                        if (lastVisibleItemPosition == totalItemCount) {
                            if ( adapter.ismLoadMoreEnabled() ) {
                                controller.onLoadMore();
                            }else {
                                CreateUtils.trace(ClubSelectActivity.this, "loadMore last page, 没有更多了", "没有更多了");
                            }
                        }
                    }

                }
            });
        }

        @Override
        public FragmentActivity getActivity()
        {
            return ClubSelectActivity.this;
        }

        @Override
        public String getUserId()
        {
            return getIntent().getStringExtra("userId");
        }

        /**
         * Replaces every item and shows the list in place of the loading widget, while
         * setLoadMoreList appends to the items already there.
         */
        @Override
        public void setRefreshList(List data)
        {
            recyclerView.setVisibility(View.VISIBLE);
            comicLoadingWidget.setVisibility(View.GONE);
            adapter.clear();
            adapter.addAll(data);
        }

        @Override
        public void setLoadMoreList(List data)
        {
            recyclerView.setVisibility(View.VISIBLE);
            comicLoadingWidget.setVisibility(View.GONE);
            adapter.addAll(data);
        }

        /**
         * Sets the adapter flag that the scroll listener checks before calling onLoadMore.
         */
        @Override
        public void setLoadMore(boolean loadMore)
        {
            if(loadMore){
                adapter.enableLoadMore();
            }else {
                adapter.disableLoadMore();
            }
        }

        @Override
        public void showEmptyView(int icon, int tip)
        {
            // Puts the loading widget in state 3 with the icon and tip resources from the caller,
            // and hides the list.
            comicLoadingWidget.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            comicLoadingWidget.setComicLoading(3, icon, tip);
        }

        @Override
        public void showErrorView()
        {
            comicLoadingWidget.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            // Puts the widget in state 1 and sets a new retry listener each time. Retrying starts
            // again from onRefresh rather than loading the next page.
            comicLoadingWidget.setComicLoading(1, 0, 0);
            comicLoadingWidget.setOnLoadingAgainClickListener(new OnLoadingAgainListener()
            {
                @Override
                public void onLoadingAgain(View v)
                {
                    controller.onRefresh();
                }
            });
        }

        /**
         * All four loading-dialog methods forward to the activity's own BaseActivity versions.
         */
        @Override
        public void showLoadingDialog()
        {
            ClubSelectActivity.this.showLoadingDialog();
        }

        @Override
        public void showLoadingDialog(String msg, boolean isCancelable)
        {
            ClubSelectActivity.this.showLoadingDialog(msg, isCancelable);
        }

        @Override
        public void showLoadingDialog(String msg, boolean isCancelable, boolean isCanceledOnTouchOutside)
        {
            ClubSelectActivity.this.showLoadingDialog(msg, isCancelable, isCanceledOnTouchOutside);
        }

        @Override
        public void dismissLoadingDialog()
        {
            ClubSelectActivity.this.dismissLoadingDialog();
        }
    }
}
